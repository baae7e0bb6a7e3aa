/*
 * Fetches a filtered order history from retornahistoricopedidosv2.ashx using the given filter JSON
 * and hands a list of PedidoInfo to an IComunicacaoGeral listener. onPreExecute opens a progress
 * dialog. doInBackground calls the service on a worker thread and deserializes the list into
 * arrPedidos, but only when the service code is positive. onPostExecute passes either the list or
 * sMensagemErro, then closes the dialog.
 */
package oblevex.autoatendimento.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.model.PedidoInfo;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskFiltrarPedidos extends AsyncTask<Void, Boolean, Boolean>
{
    private Context context = null;
    private IComunicacaoGeral comunicacaoGeral = null;

    private String sJsonEnvio = "", sMensagemErro = "";

    /**
     * Stays null until a successful response is parsed, and is sent to the listener only when the
     * task result is true.
     */
    private ArrayList<PedidoInfo> arrPedidos = null;
    private AlertDialog alertDialog = null;

    public TaskFiltrarPedidos(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio){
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

            // Chama serviço de histórico de pedidos
            ObjetoResposta objetoResposta;
            objetoResposta = Comunicacao.chamaServico(Apoio.obtemUrlConexaoServidor(context) + "retornahistoricopedidosv2.ashx", "POST", sJsonEnvio, 20, "application/json", true, true, true, true);

            // Avalia retorno do serviço
            if(objetoResposta.iCodigo > 0){
                // The anonymous TypeToken subclass keeps the generic type ArrayList<PedidoInfo> at
                // runtime, which a plain class literal cannot do because of type erasure. Without
                // it, Gson would fill the list with generic maps instead of PedidoInfo objects.
                Type pedidosInfoType = new TypeToken<ArrayList<PedidoInfo>>() { }.getType();
                // An empty JSON array gives an empty list and still counts as success. A JSON null
                // body leaves arrPedidos null, yet bRetorno still becomes true.
                arrPedidos = Apoio.criaGsonPadrao().fromJson(objetoResposta.sObjeto, pedidosInfoType);
                bRetorno = true;
            }
            else{
                // The message is kept only when the code is zero or negative, so on success
                // sMensagemErro stays empty.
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
            // bStatus decides which kind of payload the listener receives, a list or a String, so
            // the listener has to check it before casting.
            if(bStatus)
                comunicacaoGeral.comunicaGeral(getClass(), 0, bStatus, arrPedidos);
            else{
                comunicacaoGeral.comunicaGeral(getClass(), 0, bStatus, sMensagemErro);
            }
        } catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
        finally {
            Apoio.escondeProgressBar(alertDialog);
        }
    }
}
