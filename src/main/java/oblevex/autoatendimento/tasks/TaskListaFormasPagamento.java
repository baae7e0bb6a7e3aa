/*
 * Loads a UsuariosCartoes list from retornacartoes.ashx in the background and returns it, or a
 * failure message, to the IComunicacaoGeral callback. The progress dialog shown in onPreExecute
 * stays up during the request and is hidden in onPostExecute. Results travel between the two
 * threads through arrUsuariosCartoes and sMensagemErro, and the boolean result chooses which one
 * is sent.
 */
package oblevex.autoatendimento.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.model.UsuariosCartoes;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskListaFormasPagamento extends AsyncTask<Void, Boolean, Boolean> {
    private Context context;
    private IComunicacaoGeral comunicacaoGeral;
    private String sJsonEnvio;
    private AlertDialog alertDialog;
    private String sMensagemErro = "";
    /**
     * Stays null unless the response code is positive and decoding succeeds.
     */
    private ArrayList<UsuariosCartoes> arrUsuariosCartoes = null;

    public TaskListaFormasPagamento(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio){
        this.alertDialog = null;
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
        boolean bRetorno = false;
        try{
            Apoio.verificaErroConexaoInternet(context);
            // Uses the context-dependent server URL and posts the caller's JSON as given, passing
            // 20 where TaskListaProdutosCardapio passes 40.
            ObjetoResposta oResposta = Comunicacao.chamaServico(Apoio.obtemUrlConexaoServidor(context) + "retornacartoes.ashx", "POST", sJsonEnvio, 20, "application/json", true, true, true, true);
            if(oResposta.iCodigo > 0){
                Gson gson = Apoio.criaGsonPadrao();
                // The anonymous TypeToken subclass keeps the generic element type at runtime, so
                // Gson builds UsuariosCartoes objects rather than untyped maps.
                arrUsuariosCartoes = gson.fromJson(oResposta.sObjeto, new TypeToken<ArrayList<UsuariosCartoes>>(){}.getType());
                bRetorno = true;
            }
            else sMensagemErro = oResposta.sMensagem;
        }
        catch(Exception ex){
            // Whether the error comes from the connectivity check, the service call or decoding,
            // it is logged to the error file and mapped to a message, and bRetorno stays false.
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            sMensagemErro = Apoio.getMsgErr(context, ex);
        }
        return bRetorno;
    }

    @Override
    protected void onPostExecute(Boolean retorno) {
        super.onPostExecute(retorno);
        try{
            // The class object identifies the sender to the shared callback; on failure the
            // message string takes the list's place.
            if(retorno) comunicacaoGeral.comunicaGeral(getClass(), 0, retorno, arrUsuariosCartoes);
            else comunicacaoGeral.comunicaGeral(getClass(), 0, retorno, sMensagemErro);
        }
        catch(Exception ex){
            // If the callback itself throws, the error is logged and shown in a standard alert
            // titled with R.string.atencao.
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            AlertaPadrao alerta = new AlertaPadrao(context, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao));
        }
        finally{
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
