/*
 * Requests an authentication token from realizageracaotoken.ashx with the given JSON and reports
 * the result to an IComunicacaoGeral listener. A progress dialog is shown in onPreExecute and
 * hidden in onPostExecute. Between them, doInBackground runs on a worker thread and fills
 * usuarioAutenticacao and sMensagem. Unlike the sibling tasks, one callback always passes both the
 * message and the user object, whatever the outcome.
 */
package oblevex.autoatendimento.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.model.UsuarioAutenticacao;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskGeraTokenAutenticacao extends AsyncTask<Void, Boolean, Boolean>
{
    private Context context = null;
    private IComunicacaoGeral comunicacaoGeral = null;

    /**
     * sMensagem holds the server message on both outcomes, or the exception text, not only errors.
     */
    private String sJsonEnvio = "", sMensagem = "";

    private AlertDialog alertDialog = null;
    /**
     * Filled only when the code is positive; on failure the listener receives it as null.
     */
    private UsuarioAutenticacao usuarioAutenticacao = null;

    public TaskGeraTokenAutenticacao(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio) {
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

            // Chama serviço de geração do token
            ObjetoResposta objetoResposta;
            objetoResposta = Comunicacao.chamaServico(Apoio.obtemUrlConexaoServidor(context) + "realizageracaotoken.ashx", "POST", sJsonEnvio, 20, "application/json", true, true, true, true);

            if(objetoResposta.iCodigo > 0){
                usuarioAutenticacao = Apoio.criaGsonPadrao().fromJson(objetoResposta.sObjeto, UsuarioAutenticacao.class);
                // The success message is kept too, so the listener gets it alongside the token
                // data.
                sMensagem = objetoResposta.sMensagem;
                bRetorno = true;
            }
            else{
                sMensagem = objetoResposta.sMensagem;
            }
        }
        catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(getClass(), e),Apoio.getPathLogs(context), Apoio.getArqErr());
            sMensagem = Apoio.getMsgErr(context, e);
        }
        return bRetorno;
    }

    @Override
    protected void onPostExecute(Boolean bStatus)
    {
        super.onPostExecute(bStatus);
        try {
            // The message and the user object are passed on every call; the listener uses bStatus
            // to tell whether usuarioAutenticacao is null.
            comunicacaoGeral.comunicaGeral(getClass(), 0, bStatus, sMensagem, usuarioAutenticacao);
        } catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(getClass(), e),Apoio.getPathLogs(context), Apoio.getArqErr());
            // Exceptions thrown by the listener are logged and then shown in an alert titled with
            // the atencao string resource.
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
        finally {
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
