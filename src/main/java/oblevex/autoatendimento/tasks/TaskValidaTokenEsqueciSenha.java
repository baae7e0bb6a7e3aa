/*
 * Validates a password-recovery token with the server and, on success, returns the user data the
 * server sends back as a UsuariosMobile. A progress dialog covers the request. doInBackground
 * stores the parsed user or the error text in fields, and onPostExecute forwards whichever applies
 * to the listener before closing the dialog.
 */
package oblevex.autoatendimento.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskValidaTokenEsqueciSenha extends AsyncTask<Void, Boolean, Boolean> {
    private Context context;
    private String sMensagemErro = "", sJsonEnvio;
    private IComunicacaoGeral comunicacaoGeral;
    private AlertDialog alertDialog = null;
    /**
     * Stays null unless the response has a positive code and its JSON parses.
     */
    private UsuariosMobile dadosUsuario = null;

    public TaskValidaTokenEsqueciSenha(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio){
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

            ObjetoResposta objetoResposta = Comunicacao.chamaServico(Apoio.obtemUrlConexaoServidor(context) +
                    "validatokenesquecisenha.ashx", "POST", sJsonEnvio, 20, "application/json", true, true, true, true);

            // A positive iCodigo is success; zero or a negative code uses the server's message as
            // the error.
            if (objetoResposta.iCodigo > 0){
                // Parsing comes before retorno is set to true, so bad JSON reaches the catch and
                // is reported as a failure.
                dadosUsuario = Apoio.criaGsonPadrao().fromJson(objetoResposta.sObjeto, UsuariosMobile.class);
                retorno = true;
            } else
                sMensagemErro = objetoResposta.sMensagem;

        } catch (Exception ex) {
            // The exception is logged to the error log path and mapped to a message the listener
            // can show.
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            sMensagemErro = Apoio.getMsgErr(context, ex);
        }

        return retorno;
    }

    @Override
    protected void onPostExecute(Boolean resposta) {
        super.onPostExecute(resposta);
        try {
            // The listener gets identifier 0 and either the user object or the error string.
            if (resposta)
                comunicacaoGeral.comunicaGeral(getClass(), 0, resposta, dadosUsuario);
            else
                comunicacaoGeral.comunicaGeral(getClass(), 0, resposta, sMensagemErro);
        } catch (Exception ex) {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao));
        } finally {
            // Runs whether or not the listener threw.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
