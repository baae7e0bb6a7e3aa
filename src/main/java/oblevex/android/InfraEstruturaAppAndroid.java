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
     * Pastas que já existem ficam como estão. Retorna false se alguma não existir ao final.
     */
    @SuppressWarnings("rawtypes")
    public boolean criaDiretorios(Context context, Class classe, String sLayout, String sMetodo) {
        boolean bRet = true;
        for (String sPasta : new String[]{
                Oblevex.pathCombine(ApoioAndroid.getPathApp(context), ApoioAndroid.PASTA_IMAGENS),
                ApoioAndroid.getPathLogs(context),
                ApoioAndroid.getPathLogsSDCard(context)}) {
            File pasta = new File(sPasta);
            pasta.mkdirs();
            ApoioAndroid.chmod(pasta, 0777);
            bRet &= pasta.isDirectory();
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
