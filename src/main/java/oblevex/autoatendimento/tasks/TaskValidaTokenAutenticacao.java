/*
 * Sends an authentication token to the server for validation and reports only pass or fail to the
 * listener, with a progress dialog shown during the call. No response payload is read, because a
 * positive code is the whole answer. State passes from the worker thread to onPostExecute through
 * sMensagemErro alone.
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

public class TaskValidaTokenAutenticacao extends AsyncTask<Void, Boolean, Boolean> {
    private Context context;
    private String sMensagemErro = "", sJsonEnvio;
    private IComunicacaoGeral comunicacaoGeral;
    private AlertDialog alertDialog = null;

    public TaskValidaTokenAutenticacao(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio){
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
    protected Boolean doInBackground(Void... voids) {
        boolean retorno = false;
        try {

            Apoio.verificaErroConexaoInternet(context);

            ObjetoResposta objetoResposta = Comunicacao.chamaServico(Apoio.obtemUrlConexaoServidor(context) +
                    "validatokenautenticacao.ashx", "POST", sJsonEnvio, 20, "application/json", true, true, true, true);

            // Success depends solely on iCodigo being positive; sObjeto is ignored.
            if (objetoResposta.iCodigo > 0)
                retorno = true;
            else
                sMensagemErro = objetoResposta.sMensagem;

        } catch (Exception ex) {
            // Any exception from the connectivity check or the request is caught here and produces
            // a message, so no exception escapes doInBackground.
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            sMensagemErro = Apoio.getMsgErr(context, ex);
        }

        return retorno;
    }

    @Override
    protected void onPostExecute(Boolean resposta) {
        super.onPostExecute(resposta);
        try {
            // On success the listener receives an empty string, since there is no data to hand
            // over. Failures carry the message.
            if (resposta)
                comunicacaoGeral.comunicaGeral(getClass(), 0, resposta, "");
            else
                comunicacaoGeral.comunicaGeral(getClass(), 0, resposta, sMensagemErro);
        } catch (Exception ex) {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao));
        } finally {
            // Dismissal sits in finally, so a throw from the listener or from the alert still
            // closes the dialog.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
