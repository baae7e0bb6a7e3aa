/*
 * Counts down and, when given a TextView, writes the remaining time as minutes and seconds on each
 * tick, then calls the OnFinishCount callback when the time is up. Errors in either step are
 * written to the app's error log and passed to AlertaPadrao with the Context kept at construction.
 * configCount runs a setup Runnable at once and returns the timer, so it can be chained before
 * start.
 */
package oblevex.autoatendimento.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.java.Oblevex;

/**
 * Classe para implementar o contador automatico
 */

public class CustomCountDownTimer extends CountDownTimer {

    private TextView lblContador = null;
    private TextView lblTextViewEdicao = null;
    private OnFinishCount contador;
    private View.OnClickListener onClickListener = null;
    private Context context;

    private static final String FORMATO_TEMPO = "%02d:%02d";

    /**
     * Without a TextView, lblContador stays null, and ticks change nothing on screen.
     */
    public CustomCountDownTimer(Context c, long millisInFuture, long countDownInterval, OnFinishCount contador) {
        super(millisInFuture, countDownInterval);
        this.context = c;
        this.contador = contador;
    }

    public CustomCountDownTimer(Context c, final TextView textView, long millisInFuture, long countDownInterval, OnFinishCount contador) {
        super(millisInFuture, countDownInterval);
        this.context = c;
        this.lblContador = textView;
        this.contador = contador;
    }

    /**
     * Runs the Runnable synchronously on the calling thread; nothing is delayed or scheduled.
     */
    public CustomCountDownTimer configCount(Runnable runnable){
        runnable.run();
        return this;
    }

    @Override
    public void onTick(long l) {

        try {
            if (lblContador!=null) {
                // l is the time left in milliseconds; minutes are whole minutes and seconds the
                // remainder, so 125000 ms gives 2 and 125 − 120 = 5, shown as "02:05", while 100
                // minutes or more prints three digits.
                final String strFormato = String.format(Locale.getDefault(), FORMATO_TEMPO,
                        TimeUnit.MILLISECONDS.toMinutes(l),
                        (TimeUnit.MILLISECONDS.toSeconds(l) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l))));

                lblContador.setText(strFormato);
            }
        } catch(Exception e){
            LogTrace.escreve(Oblevex.localErro(this.getClass(),e), Apoio.getPathLogs(context), Apoio.getArqErr());
            final AlertaPadrao alertaPadrao = new AlertaPadrao(context,null);
            alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), context.getString(R.string.atencao));
        }

    }

    @Override
    public void onFinish() {

        try {
            // A null callback raises NullPointerException, which the catch below logs and reports.
            this.contador.onFinishCount();
        } catch(Exception e){
            LogTrace.escreve(Oblevex.localErro(this.getClass(),e), Apoio.getPathLogs(context), Apoio.getArqErr());
            final AlertaPadrao alertaPadrao = new AlertaPadrao(context,null);
            alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), context.getString(R.string.atencao));
        }

    }

    public interface OnFinishCount{
        void onFinishCount();
    }
}
