/*
 * Fetches an AuxMeiosPagamento list from retornameiospagamentosv2.ashx off the UI thread and
 * reports it, or an error text, through IComunicacaoGeral. A progress dialog covers the whole
 * request: it opens before doInBackground and closes after the callback. The background step and
 * the UI step share state only through the result fields, and the returned flag selects which
 * field is sent.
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
import oblevex.autoatendimento.model.AuxMeiosPagamento;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskListaMeiosPagamento extends AsyncTask<Void, Boolean, Boolean> {
    private Context context;
    private IComunicacaoGeral comunicacaoGeral;
    private String sJsonEnvio;
    /**
     * Set in onPreExecute and read in onPostExecute; AsyncTask runs the first before the second.
     */
    private AlertDialog alertDialog;
    private String sMensagemErro = "";
    private ArrayList<AuxMeiosPagamento> arrMeiosPagamento = null;

    public TaskListaMeiosPagamento(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio){
        this.alertDialog = null;
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.sJsonEnvio = sJsonEnvio;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        alertDialog = Apoio.criarProgressBar(context);
        alertDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean bRetorno = false;
        try{
            // Checked before the request is made; anything it throws goes to the catch below, the
            // same as a service failure.
            Apoio.verificaErroConexaoInternet(context);
            ObjetoResposta oResposta = Comunicacao.chamaServico(Apoio.obtemUrlConexaoServidor(context) + "retornameiospagamentosv2.ashx", "POST", sJsonEnvio, 20, "application/json", true, true, true, true);
            // A positive iCodigo means success; otherwise the list stays null and the response's
            // sMensagem becomes the error text.
            if(oResposta.iCodigo > 0){
                Gson gson = Apoio.criaGsonPadrao();
                arrMeiosPagamento = gson.fromJson(oResposta.sObjeto, new TypeToken<ArrayList<AuxMeiosPagamento>>(){}.getType());
                bRetorno = true;
            }
            else sMensagemErro = oResposta.sMensagem;
        }
        catch(Exception ex){
            // The full error location goes to the log file, while the user gets the text built by
            // getMsgErr.
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            sMensagemErro = Apoio.getMsgErr(context, ex);
        }
        return bRetorno;
    }

    @Override
    protected void onPostExecute(Boolean retorno) {
        super.onPostExecute(retorno);
        try{
            // retorno comes from a primitive boolean, so unboxing it here cannot throw a
            // NullPointerException.
            if(retorno) comunicacaoGeral.comunicaGeral(getClass(), 0, retorno, arrMeiosPagamento);
            else comunicacaoGeral.comunicaGeral(getClass(), 0, retorno, sMensagemErro);
        }
        catch(Exception ex){
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            AlertaPadrao alerta = new AlertaPadrao(context, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao));
        }
        finally{
            // Runs after either callback branch or the error alert, so the progress dialog is
            // passed to escondeProgressBar in every case.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
