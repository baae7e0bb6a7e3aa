/*
 * Asks the server's removeusuario.ashx handler, on a background thread, to remove the account
 * described by the caller's JSON, and reports the result to an IComunicacaoGeral listener. A
 * progress dialog is shown in onPreExecute. doInBackground posts sJsonEnvio and takes the server's
 * decoded boolean directly as the task result. onPostExecute calls the listener and hides the
 * dialog. Success therefore depends on the decoded value as well as a positive code, and the
 * success callback carries no fourth argument.
 */
package oblevex.autoatendimento.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskRemoverConta extends AsyncTask<Void, Boolean, Boolean>
{
    private IComunicacaoGeral comunicacaoGeral;
    private Context context;
    private String sJsonEnvio;

    // Mensagem de erro no processo
    private String sMensagemErro = "";

    // Barra de progresso
    private AlertDialog alertDialog = null;

    public TaskRemoverConta(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio) {
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.sJsonEnvio = sJsonEnvio;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        alertDialog = Apoio.criarProgressBar(context);
        alertDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        boolean bRetorno = false;

        try
        {
            // Verifica conectividade de rede
            Apoio.verificaErroConexaoInternet(context);

            String sUrl = Apoio.obtemUrlConexaoServidor(context) + "removeusuario.ashx";
            ObjetoResposta objetoResposta = Comunicacao.chamaServico(sUrl, "POST", sJsonEnvio, 20, "application/json", true, true, true, true);

            // With a positive iCodigo the result is whatever boolean sObjeto holds, so sObjeto
            // false yields false and the listener gets the failure branch. A null payload throws
            // on unboxing and is handled by the catch.
            if (objetoResposta.iCodigo > 0) {
                bRetorno = Apoio.criaGsonPadrao().fromJson(objetoResposta.sObjeto, Boolean.class);
            }
            // Copied after every answered call, including successful ones, so a decoded false
            // still reaches the listener with the server's sMensagem rather than the initial
            // value.
            sMensagemErro = objetoResposta.sMensagem;
        }

        catch (Exception e) {
            // Any exception, from the connectivity check through decoding, is logged and replaced
            // by a user-facing message. bRetorno keeps its last value, which is false unless
            // decoding had already succeeded.
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            sMensagemErro = Apoio.getMsgErr(context, e);
        }

        return bRetorno;
    }

    @Override
    protected void onPostExecute(Boolean bRetorno)
    {
        super.onPostExecute(bRetorno);

        try
        {
            if (bRetorno) {
                // Success sends only the class, code 0 and true. Failure adds sMensagemErro as a
                // fourth argument, so the listener must branch on the third argument.
                comunicacaoGeral.comunicaGeral(this.getClass(), 0, bRetorno);
            }
            else {
                comunicacaoGeral.comunicaGeral(this.getClass(), 0, bRetorno, sMensagemErro);
            }
        }
        catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            AlertaPadrao alertaPadrao = new AlertaPadrao(context, null);
            alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), context.getString(R.string.atencao));
        }
        finally{
            // Dismisses the dialog from onPreExecute even when the listener call throws.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
