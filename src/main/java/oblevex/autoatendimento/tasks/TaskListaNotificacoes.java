/*
 * Retrieves Notificacoes from retornanotificacaoes.ashx in the background and returns the decoded
 * list, or an error message, to the IComunicacaoGeral callback. AsyncTask fixes the order of
 * steps: show progress, call the service and decode, then notify and hide progress on the UI
 * thread. arrNotificacoes and sMensagemErro carry the result across that thread switch.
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
import oblevex.autoatendimento.model.Notificacoes;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskListaNotificacoes extends AsyncTask<Void, Boolean, Boolean> {
    private Context context;
    private IComunicacaoGeral comunicacaoGeral;
    private String sJsonEnvio;
    private AlertDialog alertDialog;
    private String sMensagemErro = "";
    /**
     * Remains null when the call fails; on success it holds whatever Gson decodes from sObjeto.
     */
    private ArrayList<Notificacoes> arrNotificacoes = null;

    public TaskListaNotificacoes(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio){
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
            Apoio.verificaErroConexaoInternet(context);
            // The endpoint name is appended to the context-based server URL exactly as written,
            // and the caller's JSON goes out unchanged.
            ObjetoResposta oResposta = Comunicacao.chamaServico(Apoio.obtemUrlConexaoServidor(context) + "retornanotificacaoes.ashx", "POST", sJsonEnvio, 20, "application/json", true, true, true, true);
            if(oResposta.iCodigo > 0){
                Gson gson = Apoio.criaGsonPadrao();
                // Gson returns null for a null sObjeto, so a positive code with no payload still
                // reports true, with a null list.
                arrNotificacoes = gson.fromJson(oResposta.sObjeto, new TypeToken<ArrayList<Notificacoes>>(){}.getType());
                bRetorno = true;
            }
            else sMensagemErro = oResposta.sMensagem;
        }
        catch(Exception ex){
            // Exceptions from the connectivity check, the service call or decoding are logged and
            // turned into a message, and the task returns false.
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            sMensagemErro = Apoio.getMsgErr(context, ex);
        }
        return bRetorno;
    }

    @Override
    protected void onPostExecute(Boolean retorno) {
        super.onPostExecute(retorno);
        try{
            // Success sends the list and failure sends sMensagemErro; the same callback method
            // receives both, and retorno tells them apart.
            if(retorno) comunicacaoGeral.comunicaGeral(getClass(), 0, retorno, arrNotificacoes);
            else comunicacaoGeral.comunicaGeral(getClass(), 0, retorno, sMensagemErro);
        }
        catch(Exception ex){
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            AlertaPadrao alerta = new AlertaPadrao(context, null);
            // Shown only when the callback throws, using a generic error text under the
            // R.string.atencao title.
            alerta.abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao));
        }
        finally{
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
