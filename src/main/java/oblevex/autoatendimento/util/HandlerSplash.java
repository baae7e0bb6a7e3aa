/*
 * Runnable, also a Handler, that calls the splash screen's permission setup step when it runs.
 */
package oblevex.autoatendimento.util;

import android.os.Handler;

import oblevex.autoatendimento.telas.FrmSplash;

public class HandlerSplash extends Handler implements Runnable {

    private FrmSplash frmSplash;

    public HandlerSplash(FrmSplash frmSplash){

        this.frmSplash = frmSplash;
    }

    @Override
    public void run() {

        frmSplash.setaPermissoesAplicacao();
    }
}
