/*
 * Asks esqueciminhasenha.ashx, with the caller's JSON, to start password recovery. The server's
 * Boolean answer or an error message goes back through IComunicacaoGeral. onPreExecute shows the
 * progress dialog. doInBackground makes the call and fills bSucessoAtualizacao or sMensagemErro.
 * onPostExecute reads those fields on the UI thread and dismisses the dialog in its finally block.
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

public class TaskBuscaEmailRecuperarSenha extends AsyncTask<Void, Boolean, Boolean> {

	private String sMensagemErro = "";
	private Context context;

	private IComunicacaoGeral comunicacaoGeral;
	private String sJsonEnvio;
	/**
	 * Holds the body's Boolean, which is separate from whether the call succeeded. It is only read
	 * when doInBackground returned true.
	 */
	private boolean bSucessoAtualizacao = false;

	private AlertDialog alertDialog = null;
	
	public TaskBuscaEmailRecuperarSenha(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio) {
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

			String sURL = Apoio.obtemUrlConexaoServidor(context) + "esqueciminhasenha.ashx";

			ObjetoResposta objRetorno = Comunicacao.chamaServico(sURL,
					"POST", sJsonEnvio, 20,
					"application/json",
					true, true, true, true);

			// A positive code is success. Otherwise the server's message becomes the error
			// payload, for example when the request is rejected.
			if (objRetorno.iCodigo > 0) {
				
				this.bSucessoAtualizacao = Apoio.criaGsonPadrao().fromJson(objRetorno.sObjeto, Boolean.class);

				bRetorno = true;

			} else {

				sMensagemErro = objRetorno.sMensagem;

			}

		} catch (Exception e) {

			// Logged to the regular log path; the message built from the exception is what the
			// caller receives.
			LogTrace.escreve(Oblevex.localErro(getClass(), e),
					Apoio.getPathLogs(context), Apoio.getArqErr());

			this.sMensagemErro = Apoio.getMsgErr(context, e);

		}
		
		return bRetorno;
	}

	@Override
	protected void onPostExecute(Boolean bRetorno) {
		super.onPostExecute(bRetorno);

		try {

			if (bRetorno)
				comunicacaoGeral.comunicaGeral(this.getClass(), 0, bRetorno, bSucessoAtualizacao);
			else
				comunicacaoGeral.comunicaGeral(this.getClass(), 0, bRetorno, sMensagemErro);

		} catch (Exception e) {

			LogTrace.escreve(Oblevex.localErro(getClass(), e),
					Apoio.getPathLogs(context), Apoio.getArqErr());

			// If the callback throws, the user still sees the error in a standard alert titled
			// with the atencao string.
			AlertaPadrao alertaPadrao = new AlertaPadrao(context, null);
			alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));

		} finally {

			Apoio.escondeProgressBar(alertDialog);

		}

	}

}
