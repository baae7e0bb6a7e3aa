/*
 * Sends a password-recovery request to the server's esqueciminhasenha.ashx handler on a background
 * thread and reports the outcome to an IComunicacaoGeral listener. onPreExecute shows a progress
 * dialog. doInBackground posts sJsonEnvio and keeps either the server's decoded boolean in
 * bSucessoAtualizacao or an error text in sMensagemErro. onPostExecute passes one of them to the
 * listener and then hides the dialog. The task result only says whether the server answered with a
 * positive code, and the server's own yes or no is sent separately as the callback's last
 * argument.
 */
package oblevex.autoatendimento.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskRecuperaSenhaTelefone extends AsyncTask<Void, Boolean, Boolean>
{
    private IComunicacaoGeral comunicacaoGeral;
    private Context context;
    private String sJsonEnvio;

    // Mensagem de erro no processo
    private String sMensagemErro = "";

    // Variavel de sucesso
    private boolean bSucessoAtualizacao = false;

    // Barra de progresso
    private AlertDialog alertDialog = null;

    public TaskRecuperaSenhaTelefone(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio) {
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

            String sUrl = Apoio.obtemUrlConexaoServidor(context) + "esqueciminhasenha.ashx";
            ObjetoResposta objetoResposta = Comunicacao.chamaServico(sUrl, "POST", sJsonEnvio, 20, "application/json", true, true, true, true);

            // A positive iCodigo counts as answered: iCodigo 1 with sObjeto true gives bRetorno
            // true and bSucessoAtualizacao true. A code of 0 or below skips decoding and keeps the
            // server's sMensagem instead.
            if (objetoResposta.iCodigo > 0) {
                // If Gson decodes the payload to null, unboxing into the boolean field throws,
                // control jumps to the catch and bRetorno stays false.
                bSucessoAtualizacao = Apoio.criaGsonPadrao().fromJson(objetoResposta.sObjeto, Boolean.class);
                bRetorno = true;
            }
            else {
                sMensagemErro = objetoResposta.sMensagem;
            }
        }

        catch (Exception e) {
            // Failures in the connectivity check, the call or the decoding are logged and turned
            // into a message for the user. bRetorno stays false because it is the last assignment
            // in the try.
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            sMensagemErro = Apoio.getMsgErr(context, e);
        }

        return bRetorno;
    }

    @Override
    protected void onPostExecute(Boolean bRetorno)
    {
        super.onPostExecute(bRetorno);

        try
        {
            if (bRetorno) {
                // Both branches pass the same class and code 0, so the listener must check the
                // third argument before treating the fourth as the server's boolean or as the
                // error text.
                comunicacaoGeral.comunicaGeral(this.getClass(), 0, bRetorno, bSucessoAtualizacao);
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
            // Runs even when the listener throws, so the dialog opened in onPreExecute is
            // dismissed either way.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
