/*
 * Retrieves the stores where something can be used from the retornalojasondeutilizar.ashx handler
 * on a background thread and delivers the result, or an error text, to an IComunicacaoGeral
 * listener. The base address comes from Apoio.obtemUrlConexaoServidorInicio(), which takes no
 * Context. onPreExecute shows a progress dialog. doInBackground posts sJsonEnvio and decodes
 * sObjeto into an ArrayList of DadosOndeUtilizar. onPostExecute passes the list or sMensagemErro
 * to the listener and hides the dialog.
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
import oblevex.autoatendimento.model.DadosOndeUtilizar;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskRetornaLojasOndeUtilizar extends AsyncTask<Void, Boolean, Boolean>
{
    private IComunicacaoGeral comunicacaoGeral;
    private Context context;
    /**
     * Sent as-is as the POST body to the handler.
     */
    private String sJsonEnvio;

    // Mensagem de erro no processo
    private String sMensagemErro = "";

    // Retorno a ser carregado da consulta
    private ArrayList<DadosOndeUtilizar> arrDadosOndeUtilizar = null;

    // Barra de progresso
    private AlertDialog alertDialog = null;

    public TaskRetornaLojasOndeUtilizar(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio) {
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
            String sUrl = Apoio.obtemUrlConexaoServidorInicio() + "retornalojasondeutilizar.ashx";
            ObjetoResposta objetoResposta = Comunicacao.chamaServico(sUrl, "POST", sJsonEnvio, 20, "application/json", true, true, true, true);

            // Only a positive iCodigo leads to decoding. For example, iCodigo 1 with sObjeto []
            // yields an empty list and bRetorno true, and a null payload yields a null list with
            // bRetorno still true.
            if (objetoResposta.iCodigo > 0) {
                // Without the TypeToken, Gson would not know the element type and would fill the
                // list with untyped maps rather than DadosOndeUtilizar objects.
                arrDadosOndeUtilizar = Apoio.criaGsonPadrao().fromJson(objetoResposta.sObjeto, new TypeToken<ArrayList<DadosOndeUtilizar>>(){}.getType());
                bRetorno = true;
            }
            else {
                // The server's message is kept so the listener can show why the request was
                // refused.
                sMensagemErro = objetoResposta.sMensagem;
            }
        }

        catch (Exception e) {
            // Any exception is logged and converted into a user-facing message. bRetorno remains
            // false, so the listener receives the failure branch.
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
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
                // The fourth argument's type depends on the third, a list on true and a String on
                // false, and the code is 0 in both cases.
                comunicacaoGeral.comunicaGeral(this.getClass(), 0, bRetorno, arrDadosOndeUtilizar);
            }
            else {
                comunicacaoGeral.comunicaGeral(this.getClass(), 0, bRetorno, sMensagemErro);
            }

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            AlertaPadrao alertaPadrao = new AlertaPadrao(context, null);
            alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), context.getString(R.string.atencao));
        }
        finally{
            // The dialog is dismissed whether or not the listener call threw.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
