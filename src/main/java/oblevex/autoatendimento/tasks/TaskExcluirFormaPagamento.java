/*
 * Calls excluircartoes.ashx with the given JSON on a worker thread to delete cards, then reports a
 * success flag plus a message to an IComunicacaoGeral listener. A progress dialog is opened in
 * onPreExecute and closed in onPostExecute. Between them, doInBackground returns the flag and
 * leaves any error text in sMensagemErro. Only the response code decides the result; the response
 * body is never parsed.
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

public class TaskExcluirFormaPagamento extends AsyncTask<Void, Boolean, Boolean>
{
    private Context context = null;
    private IComunicacaoGeral comunicacaoGeral = null;

    private String  sJsonEnvio = "",
                    sMensagemErro = "";

    private AlertDialog alertDialog = null;

    public TaskExcluirFormaPagamento(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio) {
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

            // Chama serviço de exclusão dos cartões
            ObjetoResposta objetoResposta;
            // TaskFaleConosco, TaskFiltrarPedidos, TaskGeraTokenAutenticacao and
            // TaskInformacoesLojas also pass 20 here, while TaskEnviaAvaliacao, TaskEnvioPedido
            // and TaskFecharConta pass 40.
            objetoResposta = Comunicacao.chamaServico(Apoio.obtemUrlConexaoServidor(context) + "excluircartoes.ashx", "POST", sJsonEnvio, 20, "application/json", true, true, true, true);

            // Avalia retorno do serviço
            if(objetoResposta.iCodigo > 0){
                bRetorno = true;
            }
            else{
                // The server message is kept only on failure, so a successful call reaches the
                // listener with an empty string.
                sMensagemErro = objetoResposta.sMensagem;
            }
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
            // One callback covers both outcomes, so the listener must check bStatus to know
            // whether the message is an error.
            comunicacaoGeral.comunicaGeral(getClass(), 0, bStatus, sMensagemErro);
        } catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(getClass(), e),Apoio.getPathLogs(context), Apoio.getArqErr());
            // Exceptions thrown by the listener are logged and then shown to the user in a dialog
            // titled with the atencao string resource.
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
        finally {
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
