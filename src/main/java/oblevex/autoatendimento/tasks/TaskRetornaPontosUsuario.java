/*
 * Requests the user's points from the retornapontosusuario.ashx handler on a background thread and
 * reports them, or an error text, to an IComunicacaoGeral listener. The result is decoded into the
 * same UsuarioMobilePontos type that TaskRetornaPontosCashbackUsuario uses. onPreExecute shows a
 * progress dialog, doInBackground posts sJsonEnvio and decodes the answer, and onPostExecute
 * forwards the object or sMensagemErro to the listener and then hides the dialog.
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

public class TaskRetornaPontosUsuario extends AsyncTask<Void, Boolean, Boolean>
{
    private IComunicacaoGeral comunicacaoGeral;
    private Context context;
    /**
     * Posted unchanged as the body of the request.
     */
    private String sJsonEnvio;

    // Mensagem de erro no processo
    private String sMensagemErro = "";

    // Carregamento do retorno do servidor
    UsuarioMobilePontos usuarioMobilePontos = null;

    // Barra de progresso
    private AlertDialog alertDialog = null;

    public TaskRetornaPontosUsuario(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio) {
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.sJsonEnvio = sJsonEnvio;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Opened before doInBackground runs and closed in the finally block of onPostExecute.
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
            String sUrl = Apoio.obtemUrlConexaoServidor(context) + "retornapontosusuario.ashx";
            ObjetoResposta objetoResposta = Comunicacao.chamaServico(sUrl, "POST", sJsonEnvio, 20, "application/json", true, true, true, true);

            // Decoding happens only for a positive iCodigo. For example, iCodigo 1 gives bRetorno
            // true even if sObjeto decodes to null, in which case the listener receives null as a
            // success.
            if (objetoResposta.iCodigo > 0) {
                usuarioMobilePontos = Apoio.criaGsonPadrao().fromJson(objetoResposta.sObjeto, UsuarioMobilePontos.class);
                bRetorno = true;
            }
            else {
                // A code of 0 or below leaves usuarioMobilePontos null and keeps the server's
                // message for the listener.
                sMensagemErro = objetoResposta.sMensagem;
            }
        }

        catch (Exception e) {
            // Any failure is logged and turned into a user-facing message. bRetorno is only set
            // after decoding, so it stays false here.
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
                // Same class and code 0 in both calls; the third argument tells the listener which
                // type the fourth argument has.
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
            // Ensures the dialog is dismissed even if the listener call throws.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
