/*
 * Posts a prepared JSON body to adicionarremoverfavoritos.ashx on a worker thread and hands the
 * outcome back to the caller through IComunicacaoGeral. onPreExecute shows a progress dialog.
 * doInBackground performs the request and stores either the decoded Boolean or an error message in
 * fields. onPostExecute runs on the UI thread, reads those fields, and hides the dialog in its
 * finally block. These fields are the only link between the background step and the UI step.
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

public class TaskAdicionaRemoveFavoritos extends AsyncTask<Void, Boolean, Boolean> {

	private String sMensagemErro = "";
	private Context context;

	private IComunicacaoGeral comunicacaoGeral;
	private String sJsonEnvio;
	/**
	 * Holds the server's decoded answer. It is separate from the local bRetorno in doInBackground,
	 * which only says whether the call itself succeeded.
	 */
	private boolean bRetorno = false;

	private AlertDialog alertDialog = null;

	public TaskAdicionaRemoveFavoritos(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio) {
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

		try {

			Apoio.verificaErroConexaoInternet(context);

			String sURL = Apoio.obtemUrlConexaoServidor(context) + "adicionarremoverfavoritos.ashx";

			ObjetoResposta objRetorno = Comunicacao.chamaServico(sURL, "POST",
					sJsonEnvio,
					20, "application/json",
					true, true, true, true);

			// A positive iCodigo counts as success. Zero or below takes the server's own message
			// as the error text.
			if (objRetorno.iCodigo > 0) {

				this.bRetorno = Apoio.criaGsonPadrao().fromJson(objRetorno.sObjeto, Boolean.class);

				bRetorno = true;

			} else {

				sMensagemErro = objRetorno.sMensagem;

			}

		} catch (Exception e) {

			// This task writes its error log under the SD-card log path, while the other tasks use
			// getPathLogs.
			LogTrace.escreve(Oblevex.localErro(getClass(), e),
					Apoio.getPathLogsSDCard(context), Apoio.getArqErr());

			this.sMensagemErro = Apoio.getMsgErr(context, e);

		}

		return bRetorno;
	}

	@Override
	protected void onPostExecute(Boolean bRetorno) {
		super.onPostExecute(bRetorno);

		try {

			// The receiver gets the class as sender id, code 0, the success flag, and then either
			// the server's Boolean or the error message as payload.
			if (bRetorno)
				comunicacaoGeral.comunicaGeral(this.getClass(), 0, bRetorno, this.bRetorno);
			else
				comunicacaoGeral.comunicaGeral(this.getClass(), 0, bRetorno, sMensagemErro);

		} catch (Exception e) {

			LogTrace.escreve(Oblevex.localErro(getClass(), e),
					Apoio.getPathLogsSDCard(context), Apoio.getArqErr());

			AlertaPadrao alertaPadrao = new AlertaPadrao(context, null);
			alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));

		} finally {

			Apoio.escondeProgressBar(alertDialog);

		}

	}

}
