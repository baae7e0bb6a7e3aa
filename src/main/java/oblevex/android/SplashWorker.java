// Biblioteca Android da Oblevex, ausente do projeto: reescrita a partir dos chamadores do app.
package oblevex.android;

import android.app.Activity;
import android.content.Intent;

import oblevex.java.Oblevex;

/**
 * Trabalho da tela de abertura: prepara o app fora da thread de tela e depois abre a próxima
 * tela, fechando a de abertura.
 */
public class SplashWorker {

    /**
     * Em uma thread separada: cria as pastas e chama processaArqCnf, alimentaVariaveisGlobais e
     * iniciaAplicacao. Depois, na thread de tela, abre clsProxima e fecha a activity. sNomeApk e
     * bFlParametro não são usados pelo app.
     */
    public void execute(final Activity activity, final Class<?> clsProxima, String sNomeApk,
                        final InfraEstruturaAppAndroid infra, boolean bFlParametro) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    infra.criaDiretorios(activity, activity.getClass(), activity.getClass().getSimpleName(), "execute");
                    infra.processaArqCnf(activity);
                    infra.alimentaVariaveisGlobais(activity);
                    infra.iniciaAplicacao(activity);
                } catch (Exception ex) {
                    LogTrace.escreve(Oblevex.localErro(getClass(), ex), ApoioAndroid.getPathLogs(activity), ApoioAndroid.getArqErr());
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivity(new Intent(activity, clsProxima));
                        activity.finish();
                    }
                });
            }
        }, "SplashWorker").start();
    }
}
