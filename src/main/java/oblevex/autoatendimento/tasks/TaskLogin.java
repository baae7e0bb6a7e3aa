/*
 * Validates a login against the server in the background and passes the returned UsuariosMobile,
 * or an error message, to the caller through IComunicacaoGeral. The flow follows AsyncTask order.
 * A progress dialog is shown on the UI thread, then sJsonEnvio is posted to validausuario.ashx on
 * a worker thread. Last comes a callback on the UI thread that also hides the dialog.
 */
package oblevex.autoatendimento.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import org.json.JSONObject;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

// -------------------------------- TaskLogin ---------------------------------
public class TaskLogin extends AsyncTask<Void, Boolean, Boolean>
{
    private Context context;
    private IComunicacaoGeral comunicacaoGeral;
    /**
     * Set only when the server reports a positive code; otherwise it stays null and sMensagemErro
     * is sent instead.
     */
    private UsuariosMobile usuariosLogado = null;
    private String sMensagemErro = "", sJsonEnvio;
    private AlertDialog alertDialog = null;

    // Construtor
    public TaskLogin(Context context, IComunicacaoGeral classe, String sJsonEnvio) {
        this.context = context;
        comunicacaoGeral = classe;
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
    protected Boolean doInBackground(Void...voids)
    {
        boolean bRetorno = false;

        try
        {
            // If this throws, the request is skipped and the catch reports the exception's
            // message.
            Apoio.verificaErroConexaoInternet(context);

            ObjetoResposta objOR = Comunicacao.chamaServico(Apoio.obtemUrlConexaoServidor(context) +
                            "validausuario.ashx", "POST", sJsonEnvio, 20,
                    "application/json", true, true, true, true);

            if (objOR.iCodigo > 0)
            {
                // The user object sits under the UsuariosMobile key of the response; if that key
                // is missing, getString throws and the login is reported as failed.
                JSONObject jsonObj = new JSONObject(objOR.sObjeto);
                // Obtem os dados do usuario retornados pelo servico

                Gson gson = Apoio.criaGsonPadrao();
                usuariosLogado = gson.fromJson(jsonObj.getString("UsuariosMobile"), UsuariosMobile.class);

                bRetorno = true;
            }
            else if (objOR.iCodigo == -1)
            {
                // Code -1 gets extra guidance. For example, server message M becomes M, then the
                // msg_erro_esqueci_minha_senha string, then a space and the esqueci_senha label in
                // double quotes followed by a period.
                sMensagemErro = objOR.sMensagem + context.getString(R.string.msg_erro_esqueci_minha_senha)
                        + " \"" + context.getString(R.string.esqueci_senha) + "\".";
            }
            else
            {
                // Any other non-positive code passes the server message through unchanged.
                sMensagemErro = objOR.sMensagem;
            }
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            sMensagemErro = Apoio.getMsgErr(context, e);
        }

        return  bRetorno;
    }

    @Override
    protected  void onPostExecute(Boolean aBoolean)
    {
        super.onPostExecute(aBoolean);

        try
        {
            if(aBoolean)
            {
                // Reporta o sucesso na validação
                comunicacaoGeral.comunicaGeral(this.getClass(), 0, aBoolean, usuariosLogado);
            }
            else
            {
                // Reporta o erro
                comunicacaoGeral.comunicaGeral(this.getClass(), 0, aBoolean, sMensagemErro);
            }
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());

            // Only reached if the receiver's callback throws; the failure is then shown in a
            // standard alert titled with the atencao string.
            AlertaPadrao alerta = new AlertaPadrao(context, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
        finally
        {
            Apoio.escondeProgressBar(alertDialog);
        }

    }
}
