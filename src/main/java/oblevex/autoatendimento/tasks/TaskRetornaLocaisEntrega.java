/*
 * Loads the list of predefined delivery locations from the retornalocaisentrega.ashx handler on a
 * background thread and delivers it, or an error text, to an IComunicacaoGeral listener.
 * onPreExecute shows a progress dialog. doInBackground posts sJsonEnvio and decodes sObjeto into
 * an ArrayList of LocaisEntPreDefinidos. onPostExecute hands either that list or sMensagemErro to
 * the listener and then hides the dialog. Errors here are logged under
 * Apoio.getPathLogsSDCard(context) instead of getPathLogs(context).
 */
package oblevex.autoatendimento.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.model.LocaisEntPreDefinidos;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskRetornaLocaisEntrega extends AsyncTask<Void, Boolean, Boolean>
{
    private IComunicacaoGeral comunicacaoGeral;
    private Context context;
    /**
     * Posted unchanged as the request body; the task neither builds nor checks it.
     */
    private String sJsonEnvio;

    // Mensagem de erro no processo
    private String sMensagemErro = "";

    // Retorno a ser carregado da consulta
    private ArrayList<LocaisEntPreDefinidos> arrLocaisEntPreDefinidos = null;

    // Barra de progresso
    private AlertDialog alertDialog = null;

    public TaskRetornaLocaisEntrega(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio) {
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
    protected Boolean doInBackground(Void... params) {

        boolean bRetorno = false;

        try
        {
            // Verifica conectividade de rede
            Apoio.verificaErroConexaoInternet(context);

            // Executar na thread atual
            String sUrl = Apoio.obtemUrlConexaoServidor(context) + "retornalocaisentrega.ashx";
            ObjetoResposta objetoResposta = Comunicacao.chamaServico(sUrl, "POST", sJsonEnvio, 20, "application/json", true, true, true, true);

            if (objetoResposta.iCodigo > 0) {
                // The TypeToken keeps the generic element type, so Gson builds
                // LocaisEntPreDefinidos objects instead of untyped maps. An empty JSON array gives
                // an empty list, while a null payload leaves the list null with bRetorno still
                // true.
                arrLocaisEntPreDefinidos = Apoio.criaGsonPadrao().fromJson(objetoResposta.sObjeto, new TypeToken<ArrayList<LocaisEntPreDefinidos>>(){}.getType());
                bRetorno = true;
            }
            else {
                // Code 0 or below: no decoding, and the server's message is kept for the listener.
                sMensagemErro = objetoResposta.sMensagem;
            }
        }

        catch (Exception e) {
            // Logged to the SD-card log path. The message replaces sMensagemErro, and bRetorno
            // stays false because it is assigned only after decoding succeeds.
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            sMensagemErro = Apoio.getMsgErr(context, e);
        }

        return bRetorno;
    }

    @Override
    protected void onPostExecute(Boolean bRetorno) {
        super.onPostExecute(bRetorno);

        try
        {
            if (bRetorno) {
                // Both calls pass code 0, so the listener tells the list apart from the error text
                // only by the third argument.
                comunicacaoGeral.comunicaGeral(this.getClass(), 0, bRetorno, arrLocaisEntPreDefinidos);
            }
            else {
                comunicacaoGeral.comunicaGeral(this.getClass(), 0, bRetorno, sMensagemErro);
            }

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            AlertaPadrao alertaPadrao = new AlertaPadrao(context, null);
            alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), context.getString(R.string.atencao));
        }
        finally{
            // Runs after the listener call even if it threw, so the dialog from onPreExecute is
            // dismissed either way.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
