/*
 * Posts a contact message JSON to faleconosco.ashx in the background and reports to an
 * IComunicacaoGeral listener. It keeps two separate outcomes. bStatus says the service answered
 * with a positive code, and bSucessoAtualizacao carries the boolean the service returned in its
 * body. onPreExecute opens a progress dialog and doInBackground fills the fields. onPostExecute
 * passes either the body flag or the error message, then closes the dialog.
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

public class TaskFaleConosco extends AsyncTask<Void, Boolean, Boolean>
{
    private Context context = null;
    private IComunicacaoGeral comunicacaoGeral = null;

    private String sJsonEnvio = "", sMensagemErro = "";
    /**
     * Meaningful only when the task result is true. Otherwise it stays false and is never sent.
     */
    private boolean bSucessoAtualizacao = false;
    private AlertDialog alertDialog = null;

    public TaskFaleConosco(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio){
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.sJsonEnvio = sJsonEnvio;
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

            // Chama serviço de fale conosco
            ObjetoResposta objetoResposta;
            objetoResposta = Comunicacao.chamaServico(Apoio.obtemUrlConexaoServidor(context) + "faleconosco.ashx", "POST", sJsonEnvio, 20, "application/json", true, true, true, true);
            // Avalia retorno do serviço
            if(objetoResposta.iCodigo > 0){
                // Parsed before bRetorno is set. If the body is JSON null, the unboxing
                // NullPointerException jumps to the catch, and the task reports failure instead of
                // success.
                bSucessoAtualizacao = Apoio.criaGsonPadrao().fromJson(objetoResposta.sObjeto, Boolean.class);
                // A positive code with a false body still counts as success here; the false value
                // reaches the listener through bSucessoAtualizacao.
                bRetorno = true;
            }
            else{
                // Error text is taken only when the code is zero or negative.
                sMensagemErro = objetoResposta.sMensagem;
            }
        }
        catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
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
                comunicacaoGeral.comunicaGeral(getClass(), 0, bStatus, bSucessoAtualizacao);
            else{
                comunicacaoGeral.comunicaGeral(getClass(), 0, bStatus, sMensagemErro);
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
