package oblevex.autoatendimento.util;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import oblevex.autoatendimento.telas.FrmPrincipal;

public final /* synthetic */ class Apoio$$ExternalSyntheticApiModelOutline0 {
    /**
     * Builds a notification channel from id, name and importance.
     */
    public static /* synthetic */ NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    /**
     * Registers the receiver on the given screen with the flags argument, returning any sticky
     * intent.
     */
    public static /* synthetic */ Intent m(FrmPrincipal framePrincipal, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return framePrincipal.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    public static /* synthetic */ void m() {
    }
}
