/*
 * Fetches order suggestions from the server and hands them to a caller through IComunicacaoGeral.
 * onPreExecute shows a progress dialog on the UI thread. doInBackground then posts sJsonEnvio to
 * retornalistasugestoespedido.ashx on a worker thread and fills either the Material list or the
 * error text. Finally, onPostExecute reports one of them back on the UI thread and hides the
 * dialog.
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
import oblevex.autoatendimento.model.Material;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

// ------------------------ TaskListaSugestoesPedido ----------------------
public class TaskListaSugestoesPedido extends AsyncTask<Void,Boolean, Boolean>
{
    private Context context;
    private IComunicacaoGeral comunicacaoGeral;
    private String sMensagemErro = "", sJsonEnvio;
    private ArrayList<Material> arrMaterialSugestao = null;
    private AlertDialog alertDialog = null;

    public TaskListaSugestoesPedido(Context context,IComunicacaoGeral classe, String sJsonEnvio){
        this.context = context;
        comunicacaoGeral = classe;
        this.sJsonEnvio = sJsonEnvio;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        // Kept in a field so the finally block in onPostExecute can hide it.
        alertDialog = Apoio.criarProgressBar(context);
        alertDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void...voids){
        boolean bRetorno = false;

        try
        {
            Apoio.verificaErroConexaoInternet(context);

            // Executa a chamada do servico
            ObjetoResposta objOR = Comunicacao.chamaServico(
                    Apoio.obtemUrlConexaoServidor(context) +  "retornalistasugestoespedido.ashx",
                    "POST", sJsonEnvio, 20, "application/json", true, true, true, true);

            // Any positive code is success; zero or a negative code, e.g. -1, forwards the
            // server's own message instead.
            if (objOR.iCodigo > 0)
            {
                Gson gson = Apoio.criaGsonPadrao();
                // The anonymous TypeToken keeps the generic element type, so Gson builds Material
                // objects rather than maps.
                Type type = new TypeToken<ArrayList<Material>>(){}.getType();
                arrMaterialSugestao = gson.fromJson(objOR.sObjeto, type);
                bRetorno = true;
            }
            else
            {
                sMensagemErro = objOR.sMensagem;
            }
        }
        catch (Exception e)
        {
            // Any failure here, including a null reply or malformed JSON, is logged and turned
            // into a user message, leaving bRetorno false.
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            sMensagemErro = Apoio.getMsgErr(context, e);
        }

        return  bRetorno;
    }

    @Override
    protected  void onPostExecute(Boolean aBoolean)
    {
        super.onPostExecute(aBoolean);
        try
        {
            // Both branches use code 0, so the receiver must check the flag before casting the
            // payload.
            if(aBoolean)
            {
                comunicacaoGeral.comunicaGeral(this.getClass(),0, aBoolean,arrMaterialSugestao);
            }
            else
            {
                // Aviso de erro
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
            // Runs on every path, so the dialog opened in onPreExecute is always hidden.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
