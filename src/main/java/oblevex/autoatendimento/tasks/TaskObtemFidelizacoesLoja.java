/*
 * Fetches Fidelizacao records from retornafidelizacoeslojav2.ashx in the background and hands the
 * list, or an error text, to the caller through IComunicacaoGeral. The request body is the
 * sJsonEnvio given to the constructor. The progress dialog is shown before the worker starts and
 * hidden after the callback in onPostExecute.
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

// ---------------------------  TaskObtemFidelizacoesLoja -------------------------------------
public class TaskObtemFidelizacoesLoja extends AsyncTask<Void,Boolean,Boolean>
{
    private Context context;
    private IComunicacaoGeral comunicacaoGeral;
    private String sJsonEnvio, sMensagemErro = "";
    private AlertDialog alertDialog = null;
    /**
     * Filled only on a positive response code; otherwise it stays null while sMensagemErro carries
     * the reason.
     */
    private ArrayList<Fidelizacao> arrFidelizacoes = null;

    // Construtor
    public TaskObtemFidelizacoesLoja(Context context, IComunicacaoGeral classe, String sJsonEnvio){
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
            // Exceptions from here onward go to the catch, which sets sMensagemErro and keeps the
            // result false.
            Apoio.verificaErroConexaoInternet(context);

            // Executa a chamada do servico
            ObjetoResposta objOR = Comunicacao.chamaServico(
                    Apoio.obtemUrlConexaoServidor(context) +  "retornafidelizacoeslojav2.ashx",
                    "POST", sJsonEnvio, 20, "application/json", true, true, true, true);

            // For example, iCodigo 3 counts as success, while iCodigo 0 sends the server message
            // to the caller.
            if (objOR.iCodigo > 0)
            {
                Gson gson = Apoio.criaGsonPadrao();
                // The TypeToken keeps the generic ArrayList<Fidelizacao> type, so each element is
                // parsed as a Fidelizacao.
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
            // Logs the failure before replacing it with a user-facing message.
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
            // Both outcomes use code 0 with this class, so the receiver checks the flag before
            // casting the payload.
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
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());

            AlertaPadrao alerta = new AlertaPadrao(context, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
        finally
        {
            // Runs after either branch or the catch, so the dialog is closed even if the callback
            // throws.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
