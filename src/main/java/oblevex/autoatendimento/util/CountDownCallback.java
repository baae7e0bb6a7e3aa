/*
 * A countdown that ignores its ticks and, when time runs out, notifies an IComunicacaoGeral with
 * this class, result 0, success true and a null vararg. Any exception from that call is written to
 * the app's error log and shown in a standard alert built on the stored Context.
 */
package oblevex.autoatendimento.util;

import android.content.Context;
import android.os.CountDownTimer;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.java.Oblevex;

/**
 * Classe para implementar o contador automatico
 */

public class CountDownCallback extends CountDownTimer{

    private IComunicacaoGeral comunicacaoGeral;
    private Context context;

    public CountDownCallback(Context c, IComunicacaoGeral cg, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.comunicacaoGeral = cg;
        this.context = c;
    }

    /**
     * Intermediate ticks have no effect; only onFinish acts.
     */
    @Override
    public void onTick(long l) {

    }

    @Override
    public void onFinish() {

        try {
            // Passing null as the vararg gives the receiver a null objects array rather than an
            // empty one.
            this.comunicacaoGeral.comunicaGeral(this.getClass(),0,true,null);
        } catch(Exception e){
            LogTrace.escreve(Oblevex.localErro(this.getClass(),e), Apoio.getPathLogs(context), Apoio.getArqErr());
            final AlertaPadrao alertaPadrao = new AlertaPadrao(context,null);
            alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), context.getString(R.string.atencao)).show();
        }

    }
}
