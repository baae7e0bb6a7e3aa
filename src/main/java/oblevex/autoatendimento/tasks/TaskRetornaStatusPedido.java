/*
 * Fetches an order's status update from the server and returns it to an IComunicacaoGeral
 * listener, with a progress dialog shown for the duration. onPreExecute opens the dialog on the UI
 * thread. doInBackground posts the JSON and parses a StatusPedidoAtualizacao. onPostExecute
 * reports the parsed object or the error text, then closes the dialog.
 */
package oblevex.autoatendimento.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.model.StatusPedidoAtualizacao;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskRetornaStatusPedido extends AsyncTask<Void, Boolean, Boolean> {
    private Context context;
    private String sMensagemErro = "", sJsonEnvio;
    private IComunicacaoGeral comunicacaoGeral;
    private StatusPedidoAtualizacao statusPedidoAtualizacao = null;
    /**
     * Kept as a field because the dialog is created in onPreExecute but must be dismissed in
     * onPostExecute.
     */
    private AlertDialog alertDialog = null;

    public TaskRetornaStatusPedido(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio){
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
        boolean retorno = false;
        try {

            Apoio.verificaErroConexaoInternet(context);

            ObjetoResposta objetoResposta = Comunicacao.chamaServico(Apoio.obtemUrlConexaoServidor(context) + "retornastatuspedido.ashx", "POST"
                    , sJsonEnvio, 20, "application/json", true, true, true, true);

            // Only a positive iCodigo leads to parsing the payload; otherwise the server's message
            // becomes the error.
            if (objetoResposta.iCodigo > 0){
                // If this parse throws, retorno is still false and the exception path supplies the
                // message.
                statusPedidoAtualizacao = Apoio.criaGsonPadrao().fromJson(objetoResposta.sObjeto, StatusPedidoAtualizacao.class);
                retorno = true;
            } else
                sMensagemErro = objetoResposta.sMensagem;

        } catch (Exception ex) {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            sMensagemErro = Apoio.getMsgErr(context, ex);
        }

        return retorno;
    }

    @Override
    protected void onPostExecute(Boolean resposta) {
        super.onPostExecute(resposta);
        try {
            // Success passes the parsed update and failure passes the message; the callback always
            // uses identifier 0.
            if (resposta)
                comunicacaoGeral.comunicaGeral(getClass(), 0, resposta, statusPedidoAtualizacao);
            else
                comunicacaoGeral.comunicaGeral(getClass(), 0, resposta, sMensagemErro);
        } catch (Exception ex) {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao));
        } finally {
            // Hiding the dialog in finally closes it whether the listener succeeds or throws.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
