/*
 * Posts an order JSON to enviarpedidov2.ashx in the background and hands the result to an
 * IComunicacaoGeral listener. On success the listener gets a StatusPagamento object; on failure it
 * gets the server's return code and message. onPreExecute shows a progress dialog on the UI
 * thread. doInBackground makes the call on a worker thread and fills the statusPagamento,
 * iCodigoRetorno and sMensagemErro fields. onPostExecute reads those fields, calls the listener
 * and closes the dialog.
 */
package oblevex.autoatendimento.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.model.StatusPagamento;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskEnvioPedido extends AsyncTask<Void, Boolean, Boolean> {

    private Context context = null;
    private IComunicacaoGeral comunicacaoGeral = null;

    private String  sMensagemErro   = "",
                    sJsonEnvio      = "";

    private AlertDialog alertDialog = null;
    private StatusPagamento statusPagamento = null;
    /**
     * Starts at 0 and keeps that value when an exception is thrown before the service answers, so
     * a failed connection check reports code 0.
     */
    private int iCodigoRetorno = 0;

    public TaskEnvioPedido(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio) {
        this.context            = context;
        this.comunicacaoGeral   = comunicacaoGeral;
        this.sJsonEnvio         = sJsonEnvio;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        alertDialog = Apoio.criarProgressBar(context);
        alertDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids)
    {
        boolean bRetorno = false;
        try{
            // Verifica se tem erro de conexão com a internet
            Apoio.verificaErroConexaoInternet(context);

            // Chama serviço de envio do pedido
            ObjetoResposta objetoResposta;
            objetoResposta = Comunicacao.chamaServico(Apoio.obtemUrlConexaoServidor(context) + "enviarpedidov2.ashx", "POST", sJsonEnvio, 40, "application/json", true, true, true, true);
            // Avalia retorno do serviço
            iCodigoRetorno = objetoResposta.iCodigo;
            if(objetoResposta.iCodigo > 0){
                statusPagamento = Apoio.criaGsonPadrao().fromJson(objetoResposta.sObjeto, StatusPagamento.class);
                // Success depends on the code alone. If the body is JSON null, statusPagamento
                // stays null and is still delivered as a success.
                bRetorno = true;
            }
            sMensagemErro = objetoResposta.sMensagem;
        }
        catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(getClass(), e),Apoio.getPathLogs(context), Apoio.getArqErr());
            sMensagemErro = Apoio.getMsgErr(context, e);
        }
        return bRetorno;
    }

    @Override
    protected void onPostExecute(Boolean bStatus)
    {
        super.onPostExecute(bStatus);
        try {
            if(bStatus)
                comunicacaoGeral.comunicaGeral(getClass(), 0, bStatus, statusPagamento);
            else{
                // The success path always passes 0, while this path passes the code kept from the
                // response.
                comunicacaoGeral.comunicaGeral(getClass(), iCodigoRetorno, bStatus, sMensagemErro);
            }
        } catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(getClass(), e),Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
        finally {
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
