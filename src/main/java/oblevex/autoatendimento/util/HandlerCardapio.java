/*
 * Runnable that puts the menu tab strip back at its start: it scrolls the TabLayout to x = 0 and
 * asks FrmPrincipal to select item 0. The class extends Handler so a single object can post
 * itself. Failures are logged and reported in a dialog on the same screen.
 */
package oblevex.autoatendimento.util;

import android.os.Handler;

import com.google.android.material.tabs.TabLayout;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.telas.FrmPrincipal;
import oblevex.java.Oblevex;

public class HandlerCardapio extends Handler implements Runnable {

    private FrmPrincipal frmPrincipal;
    private TabLayout tabLayout;

    public HandlerCardapio(FrmPrincipal frmPrincipal, TabLayout tabLayout){

        this.frmPrincipal = frmPrincipal;
        this.tabLayout = tabLayout;
    }

    @Override
    public void run() {

        try{

            this.tabLayout.setScrollX(0);
            frmPrincipal.atualizaSelecaoItemTablayout(0);

        } catch(Exception e1){

            LogTrace.escreve(Oblevex.localErro(this.getClass(), e1),
                    Apoio.getPathLogs(this.frmPrincipal),
                    Apoio.getArqErr());

            new AlertaPadrao(this.frmPrincipal,null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e1),
                    this.frmPrincipal.getString(R.string.atencao));
        }
    }
}
