/*
 * Retrieves favourite materials from obtemmateriaisfavoritos.ashx in the background and passes the
 * list, or an error message, to the caller through IComunicacaoGeral. Errors from both the worker
 * and the callback are logged to the directory returned by Apoio.getPathLogsSDCard. The dialog is
 * shown first, the request and parsing run off the UI thread, and then the callback runs and the
 * dialog is hidden on the UI thread.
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

// --------------------------- TaskObtemFavoritos ----------------------
public class TaskObtemFavoritos extends AsyncTask<Void,Boolean,Boolean>
{
    private Context context;
    private IComunicacaoGeral comunicacaoGeral;
    private String sJsonEnvio, sMensagemErro = "";
    private AlertDialog alertDialog = null;
    /**
     * Null until a response with a positive code is parsed; it is sent to the caller only when the
     * task returns true.
     */
    private ArrayList<Material> arrFavoritos = null;

    // Construtor
    public TaskObtemFavoritos(Context context, IComunicacaoGeral classe, String sJsonEnvio){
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
            // If this throws, no request is made and the catch turns the exception into
            // sMensagemErro.
            Apoio.verificaErroConexaoInternet(context);

            // Executa a chamada do servico
            ObjetoResposta objOR = Comunicacao.chamaServico(
                    Apoio.obtemUrlConexaoServidor(context) +  "obtemmateriaisfavoritos.ashx",
                    "POST", sJsonEnvio, 20, "application/json", true, true, true, true);

            // For example, iCodigo 1 parses the list, while iCodigo 0 forwards sMensagem.
            if (objOR.iCodigo > 0)
            {
                Gson gson = Apoio.criaGsonPadrao();
                // The TypeToken keeps the generic ArrayList<Material> type, so each element is
                // built as a Material.
                Type type = new TypeToken<ArrayList<Material>>(){}.getType();
                arrFavoritos = gson.fromJson(objOR.sObjeto, type);
                bRetorno = true;
            }
            else
            {
                sMensagemErro = objOR.sMensagem;
            }
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            sMensagemErro = Apoio.getMsgErr(context, e);
        }

        return  bRetorno;
    }

    @Override
    protected  void onPostExecute(Boolean aBoolean){

        super.onPostExecute(aBoolean);
        try
        {
            if (aBoolean)
            {
                // Success and failure both use code 0; the boolean tells the receiver whether the
                // last argument is the list or a String.
                comunicacaoGeral.comunicaGeral(this.getClass(),0, aBoolean,arrFavoritos);
            }
            else
            {
                comunicacaoGeral.comunicaGeral(this.getClass(),0, aBoolean,sMensagemErro);
            }
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());

            AlertaPadrao alerta = new AlertaPadrao(context, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
        finally
        {
            // Hidden on every path, including when the callback throws.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
