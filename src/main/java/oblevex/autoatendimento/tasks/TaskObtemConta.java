/*
 * Loads an order's account data from retornapedido.ashx in the background and delivers it as a
 * PedidoInfo, or an error text, to the caller through IComunicacaoGeral. The progress dialog
 * opened in onPreExecute is hidden in the finally block of onPostExecute, after the callback runs
 * on the UI thread.
 */
package oblevex.autoatendimento.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.model.PedidoInfo;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

// --------------------------- TaskObtemConta ---------------------------
public class TaskObtemConta extends AsyncTask<Void,Boolean,Boolean>
{
    private Context context;
    private IComunicacaoGeral comunicacaoGeral;
    private String sJsonEnvio, sMensagemErro = "";
    private AlertDialog alertDialog = null;
    /**
     * Filled in doInBackground and read in onPostExecute; AsyncTask runs these in order, so the
     * result is in place before the callback.
     */
    private PedidoInfo pedidoConta = null;

    // Construtor
    public TaskObtemConta(Context context, IComunicacaoGeral classe, String sJsonEnvio){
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
    protected Boolean doInBackground(Void...voids){
        boolean bRetorno = false;

        try
        {
            Apoio.verificaErroConexaoInternet(context);

            // Executa a chamada do servico
            ObjetoResposta objOR = Comunicacao.chamaServico(
                    Apoio.obtemUrlConexaoServidor(context) +  "retornapedido.ashx",
                    "POST", sJsonEnvio, 20, "application/json", true, true, true, true);

            // A positive iCodigo marks success; zero or a negative value reports sMensagem
            // instead.
            if (objOR.iCodigo > 0)
            {
                // Converte o objeto JSON do servidor em objeto info de Pedido
                Gson gson = Apoio.criaGsonPadrao();
                // The TypeToken resolves to the plain PedidoInfo class, so Gson maps the response
                // object's fields directly.
                Type type = new TypeToken<PedidoInfo>(){}.getType();
                pedidoConta = gson.fromJson(objOR.sObjeto, type);
                bRetorno = true;
            }
            else
            {
                sMensagemErro = objOR.sMensagem;
            }
        }
        catch (Exception e)
        {
            // Connection check failures, a null reply and JSON errors all end here, so the task
            // returns false with a readable message.
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            sMensagemErro = Apoio.getMsgErr(context, e);
        }

        return  bRetorno;
    }

    @Override
    protected  void onPostExecute(Boolean aBoolean){
        super.onPostExecute(aBoolean);
        try
        {
            // The payload type depends on this flag: PedidoInfo when true, String when false.
            if (aBoolean)
            {
                // Informa o sucesso passando a conta
                comunicacaoGeral.comunicaGeral(this.getClass(),0, aBoolean,pedidoConta);
            }
            else
            {
                // Avisa o erro
                comunicacaoGeral.comunicaGeral(this.getClass(),0, aBoolean,sMensagemErro);
            }
        }
        catch (Exception e)
        {
            // Reached only if comunicaGeral throws; the error is logged and shown in a standard
            // alert titled with the atencao string.
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());

            AlertaPadrao alerta = new AlertaPadrao(context, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
        finally
        {
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
