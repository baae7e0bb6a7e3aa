/*
 * Calls retornalojasv2.ashx in the background and splits its single response into a Loja list and
 * an AuxBandeira list, which it hands together to the IComunicacaoGeral callback. onPreExecute
 * shows a progress dialog. doInBackground fills arrLojas and arrBandeiras, or sMensagemErro.
 * onPostExecute forwards whichever data matches the result and hides the dialog.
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
import oblevex.autoatendimento.model.AuxBandeira;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskListaLojas extends AsyncTask<Void, Boolean, Boolean> {
    private Context context;
    private IComunicacaoGeral comunicacaoGeral;
    private String sJsonEnvio;
    private AlertDialog alertDialog;
    private String sMensagemErro = "";
    private ArrayList<Loja> arrLojas = null;
    private ArrayList<AuxBandeira> arrBandeiras = null;


    public TaskListaLojas(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio){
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
            // Like TaskListaBandeiras, this uses the context-free obtemUrlConexaoServidorInicio as
            // its base URL.
            ObjetoResposta oResposta = Comunicacao.chamaServico(Apoio.obtemUrlConexaoServidorInicio() + "retornalojasv2.ashx", "POST", sJsonEnvio, 20, "application/json", true, true, true, true);
            if(oResposta.iCodigo > 0) {
                Gson gson = Apoio.criaGsonPadrao();
                // sObjeto must be a JSON object, not an array, because it carries the two lists
                // under the keys LOJAS and BANDEIRAS.
                JSONObject oJsonObject = new JSONObject(oResposta.sObjeto);
                // getString returns the nested array as JSON text, which Gson then decodes; a
                // missing key throws JSONException and sends control to the catch block.
                arrLojas = gson.fromJson(oJsonObject.getString("LOJAS"), new TypeToken<ArrayList<Loja>>() {}.getType());
                // Example: if BANDEIRAS is absent, arrLojas is already decoded but bRetorno stays
                // false, so the caller gets only the error message.
                arrBandeiras = gson.fromJson(oJsonObject.getString("BANDEIRAS"), new TypeToken<ArrayList<AuxBandeira>>(){}.getType());
                bRetorno = true;
            }
            else sMensagemErro = oResposta.sMensagem;
        }
        catch(Exception ex){
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            sMensagemErro = Apoio.getMsgErr(context, ex);
        }
        return bRetorno;
    }

    @Override
    protected void onPostExecute(Boolean retorno) {
        super.onPostExecute(retorno);
        try{
            // On success both lists go out in one call, in the order arrLojas then arrBandeiras.
            if(retorno) comunicacaoGeral.comunicaGeral(getClass(), 0, retorno, arrLojas, arrBandeiras);
            else comunicacaoGeral.comunicaGeral(getClass(), 0, retorno, sMensagemErro);
        }
        catch(Exception ex){
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            AlertaPadrao alerta = new AlertaPadrao(context, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao));
        }
        finally{
            // Reached whether or not the callback threw, so the dialog opened in onPreExecute is
            // always handed over for hiding.
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
