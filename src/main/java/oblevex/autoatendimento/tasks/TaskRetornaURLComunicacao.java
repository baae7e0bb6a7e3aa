/*
 * Asks the initial server endpoint which URL the app should use for further communication, then
 * passes that URL string or an error message to the listener. A progress dialog is shown around
 * the request. The response body is used as-is and is not parsed from JSON.
 */
package oblevex.autoatendimento.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskRetornaURLComunicacao extends AsyncTask<Void, Boolean, Boolean> {
    private Context context;
    /**
     * sURLComunicacao starts empty and receives the raw sObjeto text on success.
     */
    private String sMensagemErro = "", sJsonEnvio, sURLComunicacao = "";
    private IComunicacaoGeral comunicacaoGeral;
    private AlertDialog alertDialog = null;

    public TaskRetornaURLComunicacao(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio){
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

            // Uses obtemUrlConexaoServidorInicio, which takes no Context, instead of the
            // per-context base URL used by the other tasks.
            ObjetoResposta objetoResposta = Comunicacao.chamaServico(Apoio.obtemUrlConexaoServidorInicio() +
                    "retornaurlcomunicacao.ashx", "POST", sJsonEnvio, 20, "application/json", true, true, true, true);

            // Zero or a negative iCodigo keeps retorno false and forwards the server's message.
            if (objetoResposta.iCodigo > 0){
                sURLComunicacao = objetoResposta.sObjeto;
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
                comunicacaoGeral.comunicaGeral(getClass(), 0, resposta, sURLComunicacao);
            else
                comunicacaoGeral.comunicaGeral(getClass(), 0, resposta, sMensagemErro);
        } catch (Exception ex) {
            // Unlike the sibling tasks, a listener failure is only logged here; no alert is
            // opened.
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
        } finally {
            // The finally closes the dialog even after a listener exception.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
