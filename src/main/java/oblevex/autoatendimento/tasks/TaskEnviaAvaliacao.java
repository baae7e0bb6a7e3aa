/*
 * Sends an evaluation JSON to the server's enviaavaliacao.ashx endpoint and reports the outcome to
 * an IComunicacaoGeral listener. AsyncTask runs onPreExecute on the UI thread, then doInBackground
 * on a worker thread, then onPostExecute back on the UI thread. The progress dialog opened in the
 * first step is closed in the last. doInBackground hands its result to onPostExecute through the
 * returned flag and the sMensagemErro field.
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

public class TaskEnviaAvaliacao extends AsyncTask<Void, Boolean, Boolean>
{
    private Context context = null;
    private IComunicacaoGeral comunicacaoGeral = null;

    /**
     * sMensagemErro is written on the worker thread and read later in onPostExecute, which
     * AsyncTask runs only after doInBackground has returned.
     */
    private String sJsonEnvio = "", sMensagemErro = "";
    private AlertDialog alertDialog = null;

    public TaskEnviaAvaliacao(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio){
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.sJsonEnvio = sJsonEnvio;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        alertDialog = Apoio.criarProgressBar(context);
        alertDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids)
    {
        boolean bRetorno = false;
        try{
            // Verifica se tem erro de conexão com a internet
            Apoio.verificaErroConexaoInternet(context);

            // Chama serviço
            ObjetoResposta objetoResposta;
            objetoResposta = Comunicacao.chamaServico(Apoio.obtemUrlConexaoServidor(context) + "enviaavaliacao.ashx", "POST", sJsonEnvio, 40, "application/json", true, true, true, true);
            // Only a positive iCodigo is read as an answer. The flag then comes from the response
            // body, so a reply with a positive code and a body of false still ends in the failure
            // callback. A JSON null body unboxes to a NullPointerException, and the catch below
            // turns that into an error message.
            if(objetoResposta.iCodigo > 0){
                bRetorno = Apoio.criaGsonPadrao().fromJson(objetoResposta.sObjeto, Boolean.class);
            }
            // The server message is kept on both paths, but only the failure callback passes it
            // on.
            sMensagemErro = objetoResposta.sMensagem;
        }
        catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(getClass(), e),Apoio.getPathLogs(context), Apoio.getArqErr());
            sMensagemErro = Apoio.getMsgErr(context, e);
        }
        return bRetorno;
    }

    @Override
    protected void onPostExecute(Boolean bStatus)
    {
        super.onPostExecute(bStatus);
        try {
            if(bStatus)
                comunicacaoGeral.comunicaGeral(getClass(), 0, bStatus);
            else{
                comunicacaoGeral.comunicaGeral(getClass(), 0, bStatus, sMensagemErro);
            }
        } catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(getClass(), e),Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
        finally {
            // This sits in finally so the dialog closes even when the listener throws.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
