/*
 * Fetches menu data from retornaprodutos.ashx in the background. One response holds a Cardapio
 * list and a list of Favoritos strings, and both are passed to the IComunicacaoGeral callback. The
 * usual AsyncTask order applies: the progress dialog opens in onPreExecute, the call and decoding
 * run in doInBackground, and the callback and dialog close happen in onPostExecute. Results cross
 * threads through arrCardapios, arrFavoritos and sMensagemErro.
 */
package oblevex.autoatendimento.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.model.Cardapio;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskListaProdutosCardapio extends AsyncTask<Void, Boolean, Boolean> {
    private Context context;
    private IComunicacaoGeral comunicacaoGeral;
    private String sJsonEnvio;
    private AlertDialog alertDialog;
    private String sMensagemErro = "";
    private ArrayList<Cardapio> arrCardapios = null;
    /**
     * Decoded as plain strings, in whatever format the server sends under Favoritos.
     */
    private ArrayList<String> arrFavoritos = null;

    public TaskListaProdutosCardapio(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio){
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
            // Passes 40 in the position where the other list tasks pass 20.
            ObjetoResposta oResposta = Comunicacao.chamaServico(Apoio.obtemUrlConexaoServidor(context) + "retornaprodutos.ashx", "POST", sJsonEnvio, 40, "application/json", true, true, true, true);
            if(oResposta.iCodigo > 0){
                Gson gson = Apoio.criaGsonPadrao();
                // sObjeto must be a JSON object with Cardapio and Favoritos keys; getString
                // returns each nested value as JSON text for Gson to decode.
                JSONObject oJsonObject = new JSONObject(oResposta.sObjeto);
                arrCardapios = gson.fromJson(oJsonObject.getString("Cardapio"), new TypeToken<ArrayList<Cardapio>>(){}.getType());
                // Example: if Favoritos is missing, arrCardapios is already filled but getString
                // throws, so the catch runs and the task reports false with only the message.
                arrFavoritos = gson.fromJson(oJsonObject.getString("Favoritos"), new TypeToken<ArrayList<String>>(){}.getType());
                bRetorno = true;
            }
            else sMensagemErro = oResposta.sMensagem;
        }
        catch(Exception ex){
            // Any exception is written to the error log and converted by getMsgErr, which leaves
            // bRetorno false.
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            sMensagemErro = Apoio.getMsgErr(context, ex);
        }
        return bRetorno;
    }

    @Override
    protected void onPostExecute(Boolean retorno) {
        super.onPostExecute(retorno);
        try{
            // The arguments follow the decode order above: arrCardapios first, then arrFavoritos.
            if(retorno) comunicacaoGeral.comunicaGeral(getClass(), 0, retorno, arrCardapios, arrFavoritos);
            else comunicacaoGeral.comunicaGeral(getClass(), 0, retorno, sMensagemErro);
        }
        catch(Exception ex){
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            AlertaPadrao alerta = new AlertaPadrao(context, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao));
        }
        finally{
            // Runs even if the callback or the alert throws, so the progress dialog is always
            // handed to escondeProgressBar.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
