/*
 * Fetches client configuration from the retornaconfiguracoescliente.ashx handler on a background
 * thread and hands it, or an error text, to an IComunicacaoGeral listener. The base address comes
 * from Apoio.obtemUrlConexaoServidorInicio(), which takes no Context, rather than from
 * obtemUrlConexaoServidor(context). onPreExecute shows a progress dialog. doInBackground posts
 * sJsonEnvio and decodes sObjeto into a ConfiguracoesCliente. onPostExecute passes either that
 * object or sMensagemErro to the listener before hiding the dialog.
 */
package oblevex.autoatendimento.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.model.ConfiguracoesCliente;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskRetornaConfiguracoesCliente extends AsyncTask<Void, Boolean, Boolean>
{
    private IComunicacaoGeral comunicacaoGeral;
    private Context context;
    private String sJsonEnvio;

    // Barra de progresso
    private AlertDialog alertDialog = null;

    // Mensagem de erro no processo
    private String sMensagemErro = "";

    // Retorno da consulta ao servidor
    private ConfiguracoesCliente configuracoesCliente = null;

    /**
     * The Context is kept for the task's lifetime and serves the dialog, the connectivity check,
     * the log path and string resources. As an AsyncTask, an instance can be executed only once.
     */
    public TaskRetornaConfiguracoesCliente(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio) {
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
    protected Boolean doInBackground(Void... params)
    {
        boolean bRetorno = false;

        try
        {
            // Verifica conectividade de rede
            Apoio.verificaErroConexaoInternet(context);

            // Envia requisicao ao servidor
            String sUrl = Apoio.obtemUrlConexaoServidorInicio() + "retornaconfiguracoescliente.ashx";
            ObjetoResposta objetoResposta = Comunicacao.chamaServico(sUrl, "POST", sJsonEnvio, 20, "application/json", true, true, true, true);

            // A positive iCodigo sets bRetorno true even if Gson decodes sObjeto to null, in which
            // case the listener receives a null configuration on the success branch.
            if (objetoResposta.iCodigo > 0) {
                configuracoesCliente = Apoio.criaGsonPadrao().fromJson(objetoResposta.sObjeto, ConfiguracoesCliente.class);
                bRetorno = true;
            }
            else {
                // A code of 0 or below means nothing is decoded and only the server's message is
                // kept for the listener.
                sMensagemErro = objetoResposta.sMensagem;
            }
        }

        catch (Exception e) {
            // The exception is logged and converted to a user-facing message. bRetorno was never
            // set to true, so onPostExecute takes the failure branch.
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
                // The listener gets code 0 in both branches and must check the third argument
                // before casting the fourth to ConfiguracoesCliente or String.
                comunicacaoGeral.comunicaGeral(this.getClass(), 0, bRetorno, configuracoesCliente);
            }
            else {
                comunicacaoGeral.comunicaGeral(this.getClass(), 0, bRetorno, sMensagemErro);
            }
        }

        catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            AlertaPadrao alertaPadrao = new AlertaPadrao(context, null);
            alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), context.getString(R.string.atencao));
        }

        finally {
            // Dismisses the progress dialog even when the listener call throws.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
