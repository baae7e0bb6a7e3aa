/*
 * Requests FidelizacaoControleCarrinho entries from retornafidelizacoesidentificacao.ashx in the
 * background and reports them, or an error text, to the caller through IComunicacaoGeral.
 * AsyncTask runs onPreExecute, doInBackground and onPostExecute in order. As a result, the list or
 * message set on the worker thread is ready when the UI-thread callback reads it.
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
import oblevex.autoatendimento.model.FidelizacaoControleCarrinho;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

//----------------------------- TaskObtemFidelizacoesCarrinho ----------------------
public class TaskObtemFidelizacoesCarrinho extends AsyncTask<Void,Boolean,Boolean>
{
    private Context context;
    private IComunicacaoGeral comunicacaoGeral;
    private String sJsonEnvio, sMensagemErro = "";
    private AlertDialog alertDialog = null;
    /**
     * Holds the parsed list after success; stays null if the request fails.
     */
    private ArrayList<FidelizacaoControleCarrinho> arrFidelizacoesControle = null;

    // Construtor
    public TaskObtemFidelizacoesCarrinho(Context context, IComunicacaoGeral classe, String sJsonEnvio){
        this.context = context;
        comunicacaoGeral = classe;
        this.sJsonEnvio = sJsonEnvio;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        // Saved so onPostExecute can close it whatever the outcome.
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
                    Apoio.obtemUrlConexaoServidor(context) +  "retornafidelizacoesidentificacao.ashx",
                    "POST", sJsonEnvio, 20, "application/json", true, true, true, true);

            // Only a positive code is treated as success; for example, 1 parses the list while 0
            // forwards sMensagem.
            if (objOR.iCodigo > 0)
            {
                Gson gson = Apoio.criaGsonPadrao();
                // Gson needs the TypeToken to know the list holds FidelizacaoControleCarrinho,
                // since generic types are erased at runtime.
                Type type = new TypeToken<ArrayList<FidelizacaoControleCarrinho>>(){}.getType();
                arrFidelizacoesControle = gson.fromJson(objOR.sObjeto, type);
                bRetorno = true;
            }
            else
            {
                sMensagemErro = objOR.sMensagem;
            }
        }
        catch (Exception e)
        {
            // Covers the connection check, the call, a null reply and malformed JSON alike.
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
            if (aBoolean)
            {
                // Code 0 is passed on both branches; the receiver uses the flag to tell the list
                // from the error String.
                comunicacaoGeral.comunicaGeral(this.getClass(),0, aBoolean,arrFidelizacoesControle);
            }
            else
            {
                comunicacaoGeral.comunicaGeral(this.getClass(),0, aBoolean,sMensagemErro);
            }
        }
        catch (Exception e)
        {
            // Reached only if the callback throws; logs the error and shows the message in a
            // standard alert.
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
