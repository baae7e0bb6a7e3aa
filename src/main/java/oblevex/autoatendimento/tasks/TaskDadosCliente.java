/*
 * Fetches a customer's data from the server in the background and passes the parsed AuxClientes,
 * or an error text, to an IComunicacaoGeral listener. The progress dialog opened in onPreExecute
 * stays up while doInBackground posts the stored JSON to retornadadoscliente.ashx, and
 * onPostExecute reports the outcome and closes the dialog.
 */
package oblevex.autoatendimento.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.model.AuxClientes;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskDadosCliente extends AsyncTask<Void, Boolean, Boolean> {

	private Context context;
	private IComunicacaoGeral comunicacaoGeral;
	private String sJsonEnvio;
	private String sMensagemErro;
	private AuxClientes clientesRetornado;
	private AlertDialog pd;

	public TaskDadosCliente(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio) {
		this.context = context;
		this.comunicacaoGeral = comunicacaoGeral;
		this.sJsonEnvio = sJsonEnvio;
		this.sMensagemErro = "";
		this.clientesRetornado = null;
		pd = null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		pd = Apoio.criarProgressBar(context);
		pd.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean bOk = false;

		try {
			Apoio.verificaErroConexaoInternet(context);

			String sUrl = Apoio.obtemUrlConexaoServidor(context) + "retornadadoscliente.ashx";

			// 20 is the timeout; a positive iCodigo is the success test.
			ObjetoResposta objetoResposta = Comunicacao.chamaServico(sUrl, "POST", sJsonEnvio, 20, "application/json", true, true, true, true);

			if (objetoResposta.iCodigo > 0) {
				// Usa o Gson padrão para retornar a resposta
				Gson gson = Apoio.criaGsonPadrao();
				// sObjeto is mapped straight to AuxClientes with no wrapper key; a parse failure
				// throws into the catch below.
				this.clientesRetornado = gson.fromJson(objetoResposta.sObjeto, AuxClientes.class);
				bOk = true;
			} else {
				// Uma mensagem sinalizando que aconteceu algum erro
				this.sMensagemErro = objetoResposta.sMensagem;
			}

		} catch (Exception ex) {
			LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
			// Every failure path ends with bOk false and a message built from the exception.
			this.sMensagemErro = Apoio.getMsgErr(context, ex);
		}

		return bOk;
	}

	@Override
	protected void onPostExecute(Boolean resultado) {
		super.onPostExecute(resultado);
		try {
			// Se o resultado for true devemos comunicar com a classe e enviar o clientesRetornado
			if (resultado) comunicacaoGeral.comunicaGeral(getClass(), 0, resultado, this.clientesRetornado);
			else comunicacaoGeral.comunicaGeral(getClass(), 0, resultado, this.sMensagemErro);

		} catch (Exception ex) {
			// Here a listener failure is only logged; no alert is shown to the user.
			LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());

		} finally {
			// Closes the dialog whether the listener succeeded or threw.
			Apoio.escondeProgressBar(pd);
		}
	}

}
