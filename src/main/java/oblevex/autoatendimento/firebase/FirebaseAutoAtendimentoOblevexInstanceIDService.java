/*
 * Keeps the Firebase Cloud Messaging registration token stored through Apoio.gravaPrefsValorString
 * under the key prefs_token. Two paths write it: onNewToken, when the platform hands the service a
 * new token, and obtemAtualizacaoToken, which asks FirebaseMessaging for the current token and
 * saves it once the asynchronous task completes. Any exception on either path goes to the error
 * log instead of reaching the caller.
 */
package oblevex.autoatendimento.firebase;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class FirebaseAutoAtendimentoOblevexInstanceIDService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseIDService";

    /**
     * Set by obtemAtualizacaoToken and read later inside the completion callback. A second call
     * before the first callback fires replaces the context that the pending callback will use.
     */
    private Context context = null;

    @Override
    public void onNewToken( String sToken ) {

        try {
            Apoio.gravaPrefsValorString(getApplicationContext(), "prefs_token", sToken );
        }
        catch( Exception ex ) {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex),
                    Apoio.getPathLogs(getApplicationContext()),
                    Apoio.getArqErr());
        }
    }

    public void obtemAtualizacaoToken( Context contextMain ) throws Exception {
        context = contextMain;
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {

                try {
                    // A failed task is dropped without logging, so the previously stored token
                    // stays in place.
                    if (!task.isSuccessful()) return;

                    // Obtem novo Token para o App
                    String token = task.getResult();
                    Apoio.gravaPrefsValorString(context, "prefs_token", token);
                }
                catch( Exception ex ) {
                    // getClass() here is the anonymous listener's class, so the logged location
                    // names that inner class.
                    LogTrace.escreve(Oblevex.localErro(getClass(), ex),
                            Apoio.getPathLogs(context),
                            Apoio.getArqErr());
                }
            }
        });
    }
}
