/*
 * Shows a progress dialog while a WebView page loads and asks the user what to do with certificate
 * errors. onPageStarted opens the dialog only when none is held, and onPageFinished hides it and
 * clears the field, so the alertDialog field links the two callbacks. onReceivedSslError keeps the
 * handler and the question dialog in fields; the user's answer comes back through comunicaGeral,
 * which proceeds with or cancels that stored handler. Every callback catches Throwable and only
 * logs it.
 */
package oblevex.autoatendimento.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.java.Oblevex;

/**
 * Classe para implementar as atividades ao carregar informações no WebView
 */

public class CustomWebViewClient extends WebViewClient implements IComunicacaoGeral {

    private AlertDialog alertDialog = null;
    private AlertDialog dlgConfirmar = null;
    private Context context = null;
    private SslErrorHandler sslHandlerGeral = null;

    public CustomWebViewClient(Context c){
        this.context = c;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        try {
            // Repeated starts before a finish reuse the open dialog instead of stacking another
            // one.
            if (alertDialog == null) {
                alertDialog = Apoio.criarProgressBar(this.context);
                alertDialog.show();
            }
        }
        catch(Throwable e){
            LogTrace.escreve(Oblevex.localErro(this.getClass(),e), Apoio.getPathLogs(this.context), Apoio.getArqErr());
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        try {

            // Each new certificate error replaces the stored handler and dialog, so only the
            // latest dialog's answer reaches a handler.
            sslHandlerGeral = handler;

            final AlertaPadrao alertaPadrao = new AlertaPadrao(this.context,this);
            // AlertaPadrao gets this object as its callback, which is how the user's answer
            // reaches comunicaGeral.
            dlgConfirmar = alertaPadrao.abreDialogoPergunta(this.context.getString(R.string.msg_confirma_utilizacao_certificado),this.context.getString(R.string.atencao));

        }
        catch (Throwable e){
            LogTrace.escreve(Oblevex.localErro(this.getClass(),e), Apoio.getPathLogs(this.context), Apoio.getArqErr());
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        try{
            Apoio.escondeProgressBar(alertDialog);
            alertDialog = null;
        }
        catch(Throwable e){
            LogTrace.escreve(Oblevex.localErro(this.getClass(),e), Apoio.getPathLogs(this.context), Apoio.getArqErr());
        }
    }

    @Override
    public void comunicaGeral(Class classe, int iResultado, boolean isComSucesso, Object... objects) {
        try {
            // objects[0] is the button code and objects[1] the dialog that was answered; fewer
            // than two values or a null code throw, and the catch logs the error.
            int i_cont = (Integer) objects[0];
            AlertDialog dlg = (AlertDialog) objects[1];

            if (i_cont == 2){ //Dialogo confirmar

                // The reference comparison ignores answers from other dialogs that use this
                // callback; code 2 proceeds with the load, and code 3 cancels it.
                if (dlg == dlgConfirmar) {
                    sslHandlerGeral.proceed();
                }

            } else if (i_cont == 3){ //Dialogo cancelar

                if (dlg == dlgConfirmar)
                {
                    sslHandlerGeral.cancel();
                }

            }
        }
        catch(Throwable e){
            LogTrace.escreve(Oblevex.localErro(this.getClass(),e), Apoio.getPathLogs(this.context), Apoio.getArqErr());
        }
    }
}
