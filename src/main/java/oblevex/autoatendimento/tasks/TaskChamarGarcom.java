/*
 * Sends a waiter call request to the server in the background and tells an IComunicacaoGeral
 * listener whether it was accepted. It shows a progress dialog before the request, posts the
 * stored JSON to chamargarcom.ashx and reports in onPostExecute; no reply body is read, only the
 * status code and the message.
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

public class TaskChamarGarcom extends AsyncTask<Void, Boolean, Boolean> {

	private Context context;
	private IComunicacaoGeral comunicacaoGeral;
	private String sJsonEnvio;
	private String sMensagemErro;
	private AlertDialog pd;

	public TaskChamarGarcom(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio) {
		this.context = context;
		this.comunicacaoGeral = comunicacaoGeral;
		this.sJsonEnvio = sJsonEnvio;
		this.sMensagemErro = "";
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

			String sUrl = Apoio.obtemUrlConexaoServidor(context) + "chamargarcom.ashx";

			ObjetoResposta objetoResposta = Comunicacao.chamaServico(sUrl, "POST", sJsonEnvio, 20, "application/json", true, true, true, true);

			// Only a positive iCodigo counts as accepted; the reply's sObjeto is ignored.
			if (objetoResposta.iCodigo > 0) {
				bOk = true;
			} else {
				this.sMensagemErro = objetoResposta.sMensagem;
			}

		} catch (Exception ex) {
			LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
			// Any exception, including one from the connection check, leaves bOk false and is
			// turned into a readable message.
			this.sMensagemErro = Apoio.getMsgErr(context, ex);
		}

		return bOk;
	}

	@Override
	protected void onPostExecute(Boolean resultado) {
		super.onPostExecute(resultado);
		// On success the payload is just the Boolean true, so listeners get no data from this
		// task; on failure the payload is the message string.
		try {
			// Se o resultado for true devemos comunicar com a classe e enviar o próprio resultado
			if (resultado) comunicacaoGeral.comunicaGeral(getClass(), 0, resultado, resultado);
			else comunicacaoGeral.comunicaGeral(getClass(), 0, resultado, this.sMensagemErro);

		} catch (Exception ex) {
			LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
			AlertaPadrao alertaPadrao = new AlertaPadrao(context, null);
			alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao));

		} finally {
			// Runs in every case so the dialog closes.
			Apoio.escondeProgressBar(pd);
		}
	}

}
