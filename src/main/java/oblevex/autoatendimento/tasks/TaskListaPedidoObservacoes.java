/*
 * Loads AuxObservacoes from retornaobservacoes.ashx on a background thread and hands the list, or
 * a failure message, to the IComunicacaoGeral callback. A progress dialog is shown before the
 * request and hidden after the callback in a finally block. The work step and the UI step exchange
 * results only through arrObservacoes and sMensagemErro.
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
import oblevex.autoatendimento.model.AuxObservacoes;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskListaPedidoObservacoes extends AsyncTask<Void, Boolean, Boolean> {
    private Context context;
    private IComunicacaoGeral comunicacaoGeral;
    private String sJsonEnvio;
    private AlertDialog alertDialog;
    /**
     * Every failure path writes this, either from the server message or from getMsgErr, before
     * onPostExecute reads it.
     */
    private String sMensagemErro = "";
    private ArrayList<AuxObservacoes> arrObservacoes = null;

    public TaskListaPedidoObservacoes(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio){
        this.alertDialog = null;
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.sJsonEnvio = sJsonEnvio;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        alertDialog = Apoio.criarProgressBar(context);
        // Shown before doInBackground starts, so the user sees progress for the whole call.
        alertDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean bRetorno = false;
        try{
            Apoio.verificaErroConexaoInternet(context);
            ObjetoResposta oResposta = Comunicacao.chamaServico(Apoio.obtemUrlConexaoServidor(context) + "retornaobservacoes.ashx", "POST", sJsonEnvio, 20, "application/json", true, true, true, true);
            // An iCodigo above zero is the only success case; otherwise the server's sMensagem is
            // kept.
            if(oResposta.iCodigo > 0){
                Gson gson = Apoio.criaGsonPadrao();
                // The anonymous TypeToken keeps ArrayList<AuxObservacoes> as the target type at
                // runtime, which Gson needs to decode generic lists.
                arrObservacoes = gson.fromJson(oResposta.sObjeto, new TypeToken<ArrayList<AuxObservacoes>>(){}.getType());
                bRetorno = true;
            }
            else sMensagemErro = oResposta.sMensagem;
        }
        catch(Exception ex){
            // Logged with its class and error location, then converted to a user message; bRetorno
            // is still false here.
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            sMensagemErro = Apoio.getMsgErr(context, ex);
        }
        return bRetorno;
    }

    @Override
    protected void onPostExecute(Boolean retorno) {
        super.onPostExecute(retorno);
        try{
            if(retorno) comunicacaoGeral.comunicaGeral(getClass(), 0, retorno, arrObservacoes);
            else comunicacaoGeral.comunicaGeral(getClass(), 0, retorno, sMensagemErro);
        }
        catch(Exception ex){
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            AlertaPadrao alerta = new AlertaPadrao(context, null);
            // Built with the context and a null second argument, the alert shows the callback's
            // error under the R.string.atencao title.
            alerta.abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao));
        }
        finally{
            // Reached on every path out of the try, so the dialog opened in onPreExecute is passed
            // on for hiding.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
