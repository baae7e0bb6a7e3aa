/*
 * Asks the server's fecharconta.ashx endpoint to close an account using the given JSON, then
 * reports the outcome to an IComunicacaoGeral listener. onPreExecute shows a progress dialog on
 * the UI thread, and doInBackground makes the blocking call on a worker thread. Back on the UI
 * thread, onPostExecute forwards the flag and message and then hides the dialog. No response body
 * is parsed; only the code matters.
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

public class TaskFecharConta extends AsyncTask<Void, Boolean, Boolean>
{
    private Context context = null;
    private IComunicacaoGeral comunicacaoGeral = null;

    private String sJsonEnvio = "", sMensagemErro = "";
    private AlertDialog alertDialog = null;

    public TaskFecharConta(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio){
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
            objetoResposta = Comunicacao.chamaServico(Apoio.obtemUrlConexaoServidor(context) + "fecharconta.ashx", "POST", sJsonEnvio, 40, "application/json", true, true, true, true);
            // A positive code means success; a zero or negative code leaves the flag false.
            if(objetoResposta.iCodigo > 0)
                bRetorno = true;
            // Set on both paths, so the listener receives the server's text even when the call
            // succeeds.
            sMensagemErro = objetoResposta.sMensagem;
        }
        catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(getClass(), e),Apoio.getPathLogs(context), Apoio.getArqErr());
            // Exceptions end here, including one raised by the connection check. The task then
            // returns false with a message built from the exception.
            sMensagemErro = Apoio.getMsgErr(context, e);
        }
        return bRetorno;
    }

    @Override
    protected void onPostExecute(Boolean bStatus)
    {
        super.onPostExecute(bStatus);
        try {
            // The same call serves success and failure; bStatus tells the listener which one
            // happened.
            comunicacaoGeral.comunicaGeral(getClass(), 0, bStatus, sMensagemErro);
        }
        catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(getClass(), e),Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
        finally {
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
