/*
 * Loads a store's information from retornainformacoeslojas.ashx using the given JSON and hands a
 * Loja object or an error message to an IComunicacaoGeral listener. A progress dialog is shown in
 * onPreExecute and the call runs in doInBackground on a worker thread. onPostExecute picks the
 * payload according to the returned flag and closes the dialog.
 */
package oblevex.autoatendimento.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskInformacoesLojas extends AsyncTask<Void, Boolean, Boolean>
{
    private Context context = null;
    private IComunicacaoGeral comunicacaoGeral = null;

    private String sJsonEnvio = "", sMensagemErro = "";

    private Loja loja = null;
    private AlertDialog alertDialog = null;

    public TaskInformacoesLojas(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio){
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
    protected Boolean doInBackground(Void... voids) {
        boolean bRetorno = false;

        try {
            // Checked before the request; any exception it raises is handled by the catch below,
            // which leaves the result false.
            Apoio.verificaErroConexaoInternet(context);

            ObjetoResposta objetoResposta;
            objetoResposta = Comunicacao.chamaServico(Apoio.obtemUrlConexaoServidor(context) + "retornainformacoeslojas.ashx", "POST", sJsonEnvio, 20, "application/json", true, true, true, true);
            // Only a positive code leads to parsing. The Loja is then sent as a success even if
            // the body was JSON null, in which case it is null.
            if(objetoResposta.iCodigo > 0){
                loja = Apoio.criaGsonPadrao().fromJson(objetoResposta.sObjeto, Loja.class);
                bRetorno = true;
            }
            else{
                // The server message is kept only on failure.
                sMensagemErro = objetoResposta.sMensagem;
            }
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
                comunicacaoGeral.comunicaGeral(getClass(), 0, bStatus, loja);
            else{
                comunicacaoGeral.comunicaGeral(getClass(), 0, bStatus, sMensagemErro);
            }
        } catch (Exception e){
            // Unlike the other tasks, a failure inside the listener is only logged here, and no
            // alert dialog is shown to the user.
            LogTrace.escreve(Oblevex.localErro(getClass(), e),Apoio.getPathLogs(context), Apoio.getArqErr());
        }
        finally {
            // finally makes sure the progress dialog closes whether or not the listener throws.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
