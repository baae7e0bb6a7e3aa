/*
 * Serviços do cardápio do stand-in (área cardapio): o cardápio da loja (retornaprodutos.ashx), as
 * lojas onde o app pode ser usado (retornalojasondeutilizar.ashx) e o texto "por que comprar
 * conosco" do cliente dono da loja (retornadadoscompartilhamento.ashx). Dados: dados/cardapio.json
 * (seções por loja, combos, sugestões, observações e favoritos) e as lojas de dados/lojas.json; as
 * imagens ficam em arquivos/ e vão ao app com o endereço completo.
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import oblevex.autoatendimento.model.Cardapio;
import oblevex.autoatendimento.model.DadosAdmin;
import oblevex.autoatendimento.model.DadosOndeUtilizar;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.Material;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.util.Apoio;

public class ServicosCardapio {

    static void registra(ServidorAutoAtendimento s) {
        s.servico("retornaprodutos.ashx", objeto -> retornaProdutos(s, objeto.getAsJsonObject().get("CdLoja").getAsInt(), objeto.getAsJsonObject().get("CdUsuario").getAsLong()));
        s.servico("retornalojasondeutilizar.ashx", objeto -> retornaLojasOndeUtilizar(s));
        s.servico("retornadadoscompartilhamento.ashx", objeto -> retornaDadosCompartilhamento(s, objeto.getAsInt()));
    }

    /** A loja ativa com esse código, ou null. */
    private static JsonObject loja(ServidorAutoAtendimento s, int iCdLoja) {
        JsonObject loja = s.loja(iCdLoja);
        return loja != null && loja.get("FL_ATIVO").getAsInt() == 1 ? loja : null;
    }

    /** As seções do cardápio da loja que têm produtos e as chaves (código|combo) dos favoritos do usuário na loja. */
    private static ObjetoResposta retornaProdutos(ServidorAutoAtendimento s, int iCdLoja, long lCdUsuario) throws Exception {
        if (loja(s, iCdLoja) == null)
            return ServidorAutoAtendimento.recusa("Loja não encontrada ou inativa.");
        ArrayList<String> arrFavoritos = new ArrayList<>();
        for (JsonObject favorito : s.filtra("favoritos", f -> f.get("CD_USUARIO").getAsLong() == lCdUsuario && f.get("CD_LOJA").getAsInt() == iCdLoja))
            arrFavoritos.add(favorito.get("CD_MATERIAL").getAsString() + "|" + favorito.get("FL_COMBO").getAsInt());
        HashMap<String, Object> resposta = new HashMap<>();
        resposta.put("Cardapio", secoes(s, iCdLoja));
        resposta.put("Favoritos", arrFavoritos);
        return ServidorAutoAtendimento.ok(resposta);
    }

    /**
     * As seções da loja com produtos, cada produto com a imagem no endereço do servidor, as
     * sugestões (produtos da loja de dados/sugestoes) e, no combo, as seções de dados/combos com as
     * observações de cada escolha.
     */
    static ArrayList<Cardapio> secoes(ServidorAutoAtendimento s, int iCdLoja) throws Exception {
        Gson gson = Apoio.criaGsonPadrao();
        Type tipoSecoes = new TypeToken<ArrayList<Cardapio>>() {}.getType();
        ArrayList<Cardapio> arrSecoes = new ArrayList<>();
        for (JsonObject cardapio : s.filtra("cardapios", c -> c.get("CD_LOJA").getAsInt() == iCdLoja))
            for (Cardapio secao : gson.<ArrayList<Cardapio>>fromJson(cardapio.get("SECOES"), tipoSecoes))
                if (secao.arrProdutos != null && !secao.arrProdutos.isEmpty())
                    arrSecoes.add(secao);
        for (Cardapio secao : arrSecoes)
            for (Material material : secao.arrProdutos) {
                material.sUrlImagemGrande = s.getUrl() + material.sUrlImagemGrande;
                material.arrProdutosSugestao = new ArrayList<>();
                JsonElement sugestoes = s.dados.getAsJsonObject("sugestoes").get(material.sCdMaterial);
                if (sugestoes != null)
                    for (JsonElement sCdSugestao : sugestoes.getAsJsonArray())
                        material.arrProdutosSugestao.add(produto(arrSecoes, sCdSugestao.getAsString(), s.getUrl()));
                if (material.bCombo) {
                    material.arrProdutosCombo = gson.fromJson(s.dados.getAsJsonObject("combos").get(String.valueOf(material.iNrId)), tipoSecoes);
                    for (Cardapio secaoCombo : material.arrProdutosCombo)
                        for (Material escolha : secaoCombo.arrProdutos)
                            escolha.arrObservacao = ServicosProduto.observacoes(s, iCdLoja, escolha.sCdMaterial, 0);
                }
            }
        return arrSecoes;
    }

    /** Uma cópia do produto da loja com esse código, a imagem no endereço do servidor. */
    private static Material produto(ArrayList<Cardapio> arrSecoes, String sCdMaterial, String sUrl) throws Exception {
        Gson gson = Apoio.criaGsonPadrao();
        for (Cardapio secao : arrSecoes)
            for (Material material : secao.arrProdutos)
                if (!material.bCombo && material.sCdMaterial.equals(sCdMaterial)) {
                    Material copia = gson.fromJson(gson.toJson(material), Material.class);
                    if (!copia.sUrlImagemGrande.startsWith(sUrl))
                        copia.sUrlImagemGrande = sUrl + copia.sUrlImagemGrande;
                    return copia;
                }
        return null;
    }

    /** As lojas ativas, com o nome, o endereço, o telefone e a imagem de cada uma. */
    private static ObjetoResposta retornaLojasOndeUtilizar(ServidorAutoAtendimento s) throws Exception {
        ArrayList<DadosOndeUtilizar> arrLojas = new ArrayList<>();
        for (JsonElement e : s.dados.getAsJsonArray("lojas")) {
            Loja loja = Apoio.criaGsonPadrao().fromJson(e, Loja.class);
            if (loja.iFlAtivo != 1)
                continue;
            DadosOndeUtilizar dados = new DadosOndeUtilizar();
            dados.sDsNomeLoja = loja.sDsLoja;
            dados.sDsEndereco = loja.sDsEnderecoColibri;
            dados.sDsTelefone = loja.sDsTelefoneContatoWhatsapp;
            if (loja.personalizacao != null && loja.personalizacao.sDsFotoPadrao != null)
                dados.sDsFoto = s.getUrl() + loja.personalizacao.sDsFotoPadrao;
            arrLojas.add(dados);
        }
        return ServidorAutoAtendimento.ok(arrLojas);
    }

    /** Os dados de compartilhamento do cliente dono da loja. */
    private static ObjetoResposta retornaDadosCompartilhamento(ServidorAutoAtendimento s, int iCdLoja) throws Exception {
        JsonObject loja = loja(s, iCdLoja);
        JsonObject dados = loja == null ? null
                : s.primeiro("dadosCompartilhamento", d -> d.get("CD_CLIENTE").getAsInt() == loja.get("CD_CLIENTE").getAsInt());
        return dados == null ? ServidorAutoAtendimento.recusa("Não há informações desta loja.")
                : ServidorAutoAtendimento.ok(Apoio.criaGsonPadrao().fromJson(dados, DadosAdmin.class));
    }
}
