/*
 * Prepares the app's folders. It runs the base directory setup first, then creates the database
 * backup folder and limits it to the owner. The other lifecycle hooks are overridden with empty
 * bodies, so the base versions do not run.
 */
package oblevex.autoatendimento.util;

import android.content.Context;

import java.io.File;

import oblevex.android.ApoioAndroid;
import oblevex.android.InfraEstruturaAppAndroid;
import oblevex.android.LogTrace;
import oblevex.java.Oblevex;

public class InfraEstruturaApp extends InfraEstruturaAppAndroid {

    @Override
    public boolean criaDiretorios(Context context, Class classe, String sLayout, String sMetodo) {

        boolean bRet;

        try{

            // The base result is ignored; this method reports true whenever nothing throws.
            super.criaDiretorios(context, classe, sLayout, sMetodo);

            //Pastas Específicas do Autoatendimento
            File file = new File(Apoio.getPathBackupDatabase(context));
            // 0700 is octal: read, write and execute for the owner only. mkdirs does
            // nothing if the folder already exists.
            file.mkdirs(); ApoioAndroid.chmod(file, 0700);

            bRet = true;

        } catch(Exception ex){

            LogTrace.escreve(Oblevex.localErro(InfraEstruturaApp.class, ex),
                    Apoio.getPathLogs(context),
                    Apoio.getArqErr());

            // Any exception is only logged, and the caller gets false with no dialog.
            bRet = false;
        }

        return bRet;
    }

    /**
     * Empty on purpose as an override: nothing extra is loaded into global variables here.
     */
    @Override
    public void alimentaVariaveisGlobais(Context context) {

    }

    @Override
    public void iniciaAplicacao(final Context context) {
    }

    @Override
    public void processaArqCnf(final Context context) {

    }
}
