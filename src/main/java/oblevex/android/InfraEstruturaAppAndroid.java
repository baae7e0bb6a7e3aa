// Biblioteca Android da Oblevex, ausente do projeto: reescrita a partir dos chamadores do app.
package oblevex.android;

import android.content.Context;

import java.io.File;

import oblevex.java.Oblevex;

/**
 * Base da infraestrutura de inicialização de um app. O SplashWorker chama, fora da thread de
 * tela: criaDiretorios, processaArqCnf, alimentaVariaveisGlobais e iniciaAplicacao. Cada app
 * estende esta classe e implementa os ganchos.
 */
public abstract class InfraEstruturaAppAndroid {

    /**
     * Cria as pastas do app: a pasta do app, images/ e logs/ dentro dela, e logs/ no cartão.
     * Pastas que já existem ficam como estão. Retorna false (e grava o erro no log) se alguma
     * não puder ser criada; classe, sLayout e sMetodo identificam no log quem pediu.
     */
    @SuppressWarnings("rawtypes")
    public boolean criaDiretorios(Context context, Class classe, String sLayout, String sMetodo) {
        boolean bRet = true;
        try {
            String[] arrPastas = {
                    ApoioAndroid.getPathApp(context),
                    Oblevex.pathCombine(ApoioAndroid.getPathApp(context), ApoioAndroid.PASTA_IMAGENS),
                    ApoioAndroid.getPathLogs(context),
                    ApoioAndroid.getPathSDCard(context),
                    ApoioAndroid.getPathLogsSDCard(context)
            };
            for (String sPasta : arrPastas) {
                File pasta = new File(sPasta);
                if (!pasta.isDirectory() && !pasta.mkdirs())
                    bRet = false;
                ApoioAndroid.chmod(pasta, 0777);
            }
            if (!bRet) {
                LogTrace.escreve("Falha ao criar pastas do app (" + (classe != null ? classe.getName() : "?")
                                + " / " + sLayout + " / " + sMetodo + ")",
                        ApoioAndroid.getPathLogs(context), ApoioAndroid.getArqErr());
            }
        } catch (Exception ex) {
            LogTrace.escreve(Oblevex.localErro(classe != null ? classe : getClass(), ex),
                    ApoioAndroid.getPathLogs(context), ApoioAndroid.getArqErr());
            bRet = false;
        }
        return bRet;
    }

    /**
     * Lê o arquivo de configuração do app, se houver. Chamado logo depois de criaDiretorios.
     */
    public abstract void processaArqCnf(Context context);

    /**
     * Carrega as variáveis globais do app. Chamado depois de processaArqCnf.
     */
    public abstract void alimentaVariaveisGlobais(Context context);

    /**
     * Último passo da inicialização, antes de abrir a primeira tela.
     */
    public abstract void iniciaAplicacao(Context context);
}
