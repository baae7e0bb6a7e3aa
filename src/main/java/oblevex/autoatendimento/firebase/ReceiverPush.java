/*
 * Forwards each received broadcast to the IComunicacaoGeral given to its constructor, passing its
 * own class, 0, true and an empty string, and ignoring the intent's contents.
 */
package oblevex.autoatendimento.firebase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import oblevex.autoatendimento.base.IComunicacaoGeral;

public class ReceiverPush extends BroadcastReceiver {

    private IComunicacaoGeral comunicacaoGeral = null;

    public ReceiverPush() {

    }
    public ReceiverPush( IComunicacaoGeral objIn ) {
        comunicacaoGeral = objIn;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The no-argument constructor leaves this null, and broadcasts are then ignored.
        if( comunicacaoGeral != null ) {
            comunicacaoGeral.comunicaGeral(getClass(), 0, true, "");
        }
    }
}
