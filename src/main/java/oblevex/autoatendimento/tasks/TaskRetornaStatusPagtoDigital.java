/*
 * Asks the server for the status of a digital payment on a worker thread and delivers the result
 * to an IComunicacaoGeral listener on the UI thread. doInBackground fills either the
 * statusPagamento field or the sMensagemErro field, and onPostExecute reads whichever one matches
 * the returned flag. No progress dialog is shown while it runs.
 */
package oblevex.autoatendimento.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.model.StatusPagamento;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskRetornaStatusPagtoDigital extends AsyncTask<Void, Boolean, Boolean> {
    private Context context;
    private String sMensagemErro = "", sJsonEnvio;
    private IComunicacaoGeral comunicacaoGeral;
    private StatusPagamento statusPagamento = null;

    public TaskRetornaStatusPagtoDigital(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio){
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.sJsonEnvio = sJsonEnvio;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean retorno = false;
        try {

            Apoio.verificaErroConexaoInternet(context);

            ObjetoResposta objetoResposta = Comunicacao.chamaServico(Apoio.obtemUrlConexaoServidor(context) + "retornastatuspagtopix.ashx", "POST"
                    , sJsonEnvio, 20, "application/json", true, true, true, true);

            // A positive iCodigo means success; zero or a negative code keeps retorno false and
            // forwards the server's message instead.
            if (objetoResposta.iCodigo > 0){
                // retorno is set only after parsing, so malformed JSON falls into the catch and is
                // reported as a failure.
                statusPagamento = (StatusPagamento) Apoio.criaGsonPadrao().fromJson(objetoResposta.sObjeto,
                        new TypeToken<StatusPagamento>() {}.getType());
                retorno = true;
            } else
                sMensagemErro = objetoResposta.sMensagem;

        } catch (Exception ex) {
            // Connectivity, request and parse errors are logged and turned into a readable message
            // for the listener.
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            sMensagemErro = Apoio.getMsgErr(context, ex);
        }

        return retorno;
    }

    @Override
    protected void onPostExecute(Boolean resposta) {
        super.onPostExecute(resposta);
        try {
            // The listener always gets identifier 0. A throw inside it is logged and shown in an
            // alert instead of escaping on the UI thread.
            if (resposta)
                comunicacaoGeral.comunicaGeral(getClass(), 0, resposta, statusPagamento);
            else
                comunicacaoGeral.comunicaGeral(getClass(), 0, resposta, sMensagemErro);
        } catch (Exception ex) {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao));
        }
    }
}
