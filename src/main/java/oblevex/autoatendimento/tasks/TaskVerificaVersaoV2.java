/*
 * Clears Glide's image disk cache, then asks the initial server endpoint for version information.
 * It delivers a parsed Versao or an error message to the listener. A progress dialog is shown in
 * onPreExecute and closed in onPostExecute, and the work between them runs on a worker thread.
 */
package oblevex.autoatendimento.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.model.Versao;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskVerificaVersaoV2 extends AsyncTask<Void, Boolean, Boolean> {
    private Context context;
    private String sMensagemErro = "", sJsonEnvio;
    private IComunicacaoGeral comunicacaoGeral;
    private AlertDialog alertDialog = null;
    /**
     * Null until a successful, parseable response arrives; the listener receives it only on
     * success.
     */
    private Versao versao = null;

    public TaskVerificaVersaoV2(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio){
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

            // Glide's clearDiskCache must run off the main thread, which is why it sits here. If
            // it throws, the connectivity check and the request are skipped and the task reports
            // failure.
            Glide.get(context).clearDiskCache();

            Apoio.verificaErroConexaoInternet(context);

            // Like the URL lookup task, this uses the initial base URL, which needs no Context.
            ObjetoResposta objetoResposta = Comunicacao.chamaServico(Apoio.obtemUrlConexaoServidorInicio()
                    + "verificarversaov2.ashx", "POST", sJsonEnvio, 20, "application/json", true, true, true, true);

            // A positive iCodigo is success; otherwise the server's message is forwarded.
            if (objetoResposta.iCodigo > 0) {
                versao = Apoio.criaGsonPadrao().fromJson(objetoResposta.sObjeto, Versao.class);
                retorno = true;
            } else
                sMensagemErro = objetoResposta.sMensagem;

        } catch (Exception ex) {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            sMensagemErro = Apoio.getMsgErr(context, ex);
        }

        return retorno;
    }

    @Override
    protected void onPostExecute(Boolean resposta) {
        super.onPostExecute(resposta);
        try {
            if (resposta)
                comunicacaoGeral.comunicaGeral(getClass(), 0, resposta, versao);
            else
                comunicacaoGeral.comunicaGeral(getClass(), 0, resposta, sMensagemErro);
        } catch (Exception ex) {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            // A throw from the listener is logged and shown as an alert, and the finally still
            // hides the dialog.
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao));
        } finally {
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
