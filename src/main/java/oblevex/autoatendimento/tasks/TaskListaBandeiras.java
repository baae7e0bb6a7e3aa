/*
 * Fetches an AuxBandeira list from listarbandeiras.ashx off the UI thread and passes it, or an
 * error message, to the IComunicacaoGeral callback. AsyncTask runs onPreExecute, doInBackground
 * and onPostExecute in that order, so the progress dialog opened first is closed last.
 * doInBackground leaves its outcome in arrBandeira or sMensagemErro, and onPostExecute reads the
 * one that matches the returned flag.
 */
package oblevex.autoatendimento.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.model.AuxBandeira;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskListaBandeiras extends AsyncTask<Void, Boolean, Boolean> {
    private Context context;
    private IComunicacaoGeral comunicacaoGeral;
    private String sJsonEnvio;
    private AlertDialog alertDialog;
    private String sMensagemErro = "";
    private ArrayList<AuxBandeira> arrBandeira = null;

    public TaskListaBandeiras(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio){
        this.alertDialog = null;
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.sJsonEnvio = sJsonEnvio;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Opened on the UI thread before the request starts; onPostExecute needs this field set so
        // it can hide the dialog.
        alertDialog = Apoio.criarProgressBar(context);
        alertDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean bRetorno = false;
        try{
            Apoio.verificaErroConexaoInternet(context);
            // The base URL comes from obtemUrlConexaoServidorInicio, which takes no context,
            // unlike the tasks that call obtemUrlConexaoServidor(context).
            ObjetoResposta oResposta = Comunicacao.chamaServico(Apoio.obtemUrlConexaoServidorInicio() + "listarbandeiras.ashx", "POST", sJsonEnvio, 20, "application/json", true, true, true, true);
            // Only a positive iCodigo counts as success; zero or below leaves the list null and
            // forwards the server's own message.
            if(oResposta.iCodigo > 0){
                Gson gson = Apoio.criaGsonPadrao();
                arrBandeira = gson.fromJson(oResposta.sObjeto, new TypeToken<ArrayList<AuxBandeira>>(){}.getType());
                bRetorno = true;
            }
            else sMensagemErro = oResposta.sMensagem;
        }
        catch(Exception ex){
            // Any exception from the connectivity check, the service call or decoding is logged
            // and turned into a user message, and the task reports false.
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            sMensagemErro = Apoio.getMsgErr(context, ex);
        }
        return bRetorno;
    }

    @Override
    protected void onPostExecute(Boolean retorno) {
        super.onPostExecute(retorno);
        try{
            if(retorno) comunicacaoGeral.comunicaGeral(getClass(), 0, retorno, arrBandeira);
            else comunicacaoGeral.comunicaGeral(getClass(), 0, retorno, sMensagemErro);
        }
        catch(Exception ex){
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            AlertaPadrao alerta = new AlertaPadrao(context, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao));
        }
        finally{
            // Runs even when the callback throws, so escondeProgressBar is reached in every
            // outcome.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
