/*
 * Submits a payment to the server in the background and forwards the server's message, with a
 * success flag, to an IComunicacaoGeral listener. A progress dialog stays up from onPreExecute
 * until onPostExecute has reported. doInBackground posts the stored JSON to efetuapagamento.ashx.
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

public class TaskEfetuaPagamento extends AsyncTask<Void, Boolean, Boolean> {

	private Context context;
	private IComunicacaoGeral comunicacaoGeral;
	private String sJsonEnvio;
	private String sMensagemErro;
	private AlertDialog pd;

	public TaskEfetuaPagamento(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio) {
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

			String sUrl = Apoio.obtemUrlConexaoServidor(context) + "efetuapagamento.ashx";

			// O Timeout aqui eh maior que nas demais chamadas
			ObjetoResposta objetoResposta = Comunicacao.chamaServico(sUrl, "POST", sJsonEnvio, 40, "application/json", true, true, true, true);

			// Success is a positive iCodigo; the reply's sObjeto is not read, so the listener gets
			// only the flag and the server's sMensagem.
			if (objetoResposta.iCodigo > 0) bOk = true;

			// Independente do resultado, a mensagem retornada é repassada
			this.sMensagemErro = objetoResposta.sMensagem;

		} catch (Exception ex) {
			LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
			// Exceptions, including one from the connection check, yield bOk false and a message
			// derived from the exception.
			this.sMensagemErro = Apoio.getMsgErr(context, ex);
		}

		return bOk;
	}

	@Override
	protected void onPostExecute(Boolean resultado) {
		super.onPostExecute(resultado);
		try {
			// The same string field goes to the listener on success and on failure, so the boolean
			// decides whether it is a confirmation or an error.
			comunicacaoGeral.comunicaGeral(getClass(), 0, resultado, this.sMensagemErro);

		} catch (Exception ex) {
			LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
			AlertaPadrao alertaPadrao = new AlertaPadrao(context, null);
			alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao));

		} finally {
			// Closes the dialog whether or not the listener threw.
			Apoio.escondeProgressBar(pd);
		}
	}

}
