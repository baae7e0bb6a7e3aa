/*
 * Retrieves a list of Fidelizacao records from retornafidelizacoes.ashx in the background and
 * reports it, or an error text, to the caller through IComunicacaoGeral. The progress dialog is
 * shown in onPreExecute while doInBackground runs off the UI thread. onPostExecute then delivers
 * the result on the UI thread and hides the dialog in its finally block.
 */
package oblevex.autoatendimento.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.model.Fidelizacao;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

// ---------------------------TaskObtemFidelizacoes --------------------------------
public class TaskObtemFidelizacoes extends AsyncTask<Void,Boolean,Boolean>
{
    private Context context;
    private IComunicacaoGeral comunicacaoGeral;
    private String sJsonEnvio, sMensagemErro = "";
    private AlertDialog alertDialog = null;
    /**
     * Left null on any failure; the callback then receives sMensagemErro instead.
     */
    private ArrayList<Fidelizacao> arrFidelizacoes = null;

    // Construtor
    public TaskObtemFidelizacoes(Context context, IComunicacaoGeral classe, String sJsonEnvio){
        this.context = context;
        comunicacaoGeral = classe;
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
    protected Boolean doInBackground(Void...voids){
        boolean bRetorno = false;

        try
        {
            // Any exception here skips the request and lands in the catch below.
            Apoio.verificaErroConexaoInternet(context);

            // Executa a chamada do servico
            ObjetoResposta objOR = Comunicacao.chamaServico(
                    Apoio.obtemUrlConexaoServidor(context) +  "retornafidelizacoes.ashx",
                    "POST", sJsonEnvio, 20, "application/json", true, true, true, true);

            // Positive codes mean success; for example, a code of 0 or -1 takes the else branch
            // with the server's message.
            if (objOR.iCodigo > 0)
            {
                Gson gson = Apoio.criaGsonPadrao();
                // TypeToken preserves the ArrayList<Fidelizacao> element type, which Gson needs to
                // build Fidelizacao objects.
                Type type = new TypeToken<ArrayList<Fidelizacao>>(){}.getType();
                arrFidelizacoes = gson.fromJson(objOR.sObjeto, type);
                bRetorno = true;
            }
            else
            {
                sMensagemErro = objOR.sMensagem;
            }
        }
        catch (Exception e)
        {
            // Logs the failure and converts it to a user message; bRetorno stays false, so
            // onPostExecute reports an error.
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            sMensagemErro = Apoio.getMsgErr(context, e);
        }

        return  bRetorno;
    }

    @Override
    protected  void onPostExecute(Boolean aBoolean){
        super.onPostExecute(aBoolean);
        try
        {
            // The receiver learns which task finished from this.getClass() and tells the outcome
            // apart by the flag.
            if (aBoolean)
            {
                comunicacaoGeral.comunicaGeral(this.getClass(),0, aBoolean,arrFidelizacoes);
            }
            else
            {
                comunicacaoGeral.comunicaGeral(this.getClass(),0, aBoolean,sMensagemErro);
            }
        }
        catch (Exception e)
        {
            // Only reached when the receiver's callback throws; the message is shown in a standard
            // alert instead.
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());

            AlertaPadrao alerta = new AlertaPadrao(context, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
        finally
        {
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
