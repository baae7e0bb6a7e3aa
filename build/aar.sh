#!/usr/bin/env bash
# Chamado pelo Maven (generate-sources). Desempacota os AAR que o Maven copiou para target/aar:
# o classes.jar de cada um vai para target/classes (os de teste para target/test-classes). Os
# recursos deles, reescritos numa cópia nas três formas que o aapt do Debian não lê, vão com os do
# app para o aapt, que gera target/resources.ap_ e as classes R das bibliotecas; o R do app é o
# R.java versionado.
set -eo pipefail
cd "$(dirname "$0")/.."
alvo=target
for tipo in main test; do
    destino=$alvo/classes; [ $tipo = test ] && destino=$alvo/test-classes
    mkdir -p $destino
    for aar in $alvo/aar/$tipo/*.aar; do
        dir=${aar%.aar}
        [ -d $dir ] && [ $dir -nt $aar ] && continue
        rm -rf $dir; unzip -q -o $aar -d $dir
        for jar in $dir/classes.jar $dir/libs/*.jar; do
            [ -f $jar ] && unzip -q -o $jar -d $destino -x 'META-INF/MANIFEST.MF'
        done
    done
done

manifesto=src/main/AndroidManifest.xml
[ -f $manifesto ] || exit 0
recursos=(); pacotes=()
for dir in $alvo/aar/main/*/; do
    pacotes+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -n 1))
    [ -n "$(ls -A $dir/res 2>/dev/null)" ] || continue
    if [ ! -d $dir/res-aapt ]; then
        cp -r $dir/res $dir/res-aapt
        find $dir/res-aapt -path '*/values*/*.xml' -exec sed -i \
            -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
            -e 's/<attr format="[^"]*" name="android:\([^"]*\)"/<attr name="android:\1"/g' {} +
        find $dir/res-aapt -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    fi
    recursos+=(-S $dir/res-aapt)
done
gerados=$alvo/generated-sources/aapt
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p $gerados $alvo/aapt-simbolos
rm -rf $alvo/res-app; cp -r src/main/res $alvo/res-app
# 1ª passagem: quais recursos existem; cada um que o R.java versionado também nomeia recebe ali o
# id dele (res/values/public.xml), e a 2ª passagem gera a tabela com esses ids. Os attr ficam de
# fora: o aapt do Debian exige attr como primeiro tipo (0x7f01), e o R.java os tem em 0x7f03.
aapt package -f -m -M $manifesto -S $alvo/res-app "${recursos[@]}" --auto-add-overlay -I $framework \
    -J $alvo/aapt-simbolos --output-text-symbols $alvo/aapt-simbolos 2>&1 | { grep -v 'nothing matches overlay' || true; }
{
    echo '<resources>'
    awk -v estilos="$(grep -rhoE '<style name="[^"]+"' src/main/res | sed 's/<style name="//; s/"$//')" '
        BEGIN { n = split(estilos, e, "\n"); for (i = 1; i <= n; i++) { k = e[i]; gsub(/\./, "_", k); estilo[k] = e[i] } }
        FNR == NR { if ($1 == "int" && $2 != "attr" && $2 != "styleable") existe[$2 " " $3] = 1; next }
        / class / { tipo = $5 }
        $3 == "int" && $5 == "=" && existe[tipo " " $4] {
            nome = (tipo == "style" && $4 in estilo) ? estilo[$4] : $4
            printf "    <public type=\"%s\" name=\"%s\" id=\"0x%x\"/>\n", tipo, nome, $6
            if (tipo == "id") printf "    <item type=\"id\" name=\"%s\"/>\n", nome
        }' $alvo/aapt-simbolos/R.txt src/main/java/oblevex/autoatendimento/R.java
    echo '</resources>'
} > $alvo/res-app/values/public.xml
aapt package -f -m -M $manifesto -S $alvo/res-app "${recursos[@]}" --auto-add-overlay -I $framework \
    -J $gerados -F $alvo/resources.ap_ --extra-packages "$(IFS=:; echo "${pacotes[*]}")" 2>&1 | { grep -v 'nothing matches overlay' || true; }
rm -f $gerados/oblevex/autoatendimento/R.java
mkdir -p $alvo/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=oblevex.autoatendimento\n' \
    "$PWD/$alvo/resources.ap_" "$PWD/$manifesto" > $alvo/test-classes/com/android/tools/test_config.properties
