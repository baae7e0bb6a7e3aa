/*
 * Queries the retornapontoscashbackusuario.ashx handler on a background thread for the user's
 * cashback points and reports them, or an error text, to an IComunicacaoGeral listener.
 * onPreExecute shows a progress dialog. doInBackground posts sJsonEnvio and decodes sObjeto into a
 * UsuarioMobilePontos. onPostExecute passes either that object or sMensagemErro to the listener
 * before hiding the dialog.
 */
package oblevex.autoatendimento.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.model.UsuarioMobilePontos;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskRetornaPontosCashbackUsuario extends AsyncTask<Void, Boolean, Boolean>
{
    private IComunicacaoGeral comunicacaoGeral;
    private Context context;
    /**
     * Request body forwarded unchanged to the handler.
     */
    private String sJsonEnvio;

    // Mensagem de erro no processo
    private String sMensagemErro = "";

    // Carregamento do retorno do servidor
    UsuarioMobilePontos usuarioMobilePontos = null;

    // Barra de progresso
    private AlertDialog alertDialog = null;

    public TaskRetornaPontosCashbackUsuario(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio) {
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.sJsonEnvio = sJsonEnvio;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shown on the UI thread before the request starts. It is closed only by the finally block
        // in onPostExecute.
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

            // Envia requisicao ao servidor
            String sUrl = Apoio.obtemUrlConexaoServidor(context) + "retornapontoscashbackusuario.ashx";
            ObjetoResposta objetoResposta = Comunicacao.chamaServico(sUrl, "POST", sJsonEnvio, 20, "application/json", true, true, true, true);

            // A positive iCodigo sets bRetorno true after decoding. A null payload decodes to a
            // null usuarioMobilePontos that still reaches the listener as a success.
            if (objetoResposta.iCodigo > 0) {
                usuarioMobilePontos = Apoio.criaGsonPadrao().fromJson(objetoResposta.sObjeto, UsuarioMobilePontos.class);
                bRetorno = true;
            }
            else {
                // With a code of 0 or below, usuarioMobilePontos stays null and only the server's
                // message is kept.
                sMensagemErro = objetoResposta.sMensagem;
            }
        }

        catch (Exception e) {
            // Exceptions from the connectivity check, the call or decoding are logged and
            // converted into a message for the user. bRetorno stays false.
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
            if (bRetorno){
                // The listener receives code 0 in both branches and must use the third argument to
                // decide whether the fourth is a UsuarioMobilePontos or a String.
                comunicacaoGeral.comunicaGeral(this.getClass(), 0, bRetorno, usuarioMobilePontos);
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
            // Dismisses the dialog even when the listener throws.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
