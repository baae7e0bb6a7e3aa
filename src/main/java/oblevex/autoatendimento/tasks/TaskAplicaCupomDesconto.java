/*
 * Sends a coupon-validation request as JSON to validacupomdesconto.ashx in the background and
 * passes the decoded CupomDesconto, or an error message, to the caller through IComunicacaoGeral.
 * A progress dialog opens in onPreExecute and closes in onPostExecute's finally block, whether or
 * not the callback throws. doInBackground fills either cupomDesconto or sMensagemErro, and
 * onPostExecute uses the returned flag to choose which one to send.
 */
package oblevex.autoatendimento.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.model.CupomDesconto;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskAplicaCupomDesconto extends AsyncTask<Void, Boolean, Boolean> {

	private String sMensagemErro = "";
	private Context context;

	private IComunicacaoGeral comunicacaoGeral;
	private String sJsonEnvio;
	/**
	 * Stays null unless the server answered with a positive code.
	 */
	private CupomDesconto cupomDesconto = null;

	private AlertDialog alertDialog = null;
	
	public TaskAplicaCupomDesconto(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio) {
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
			
			String sURL = Apoio.obtemUrlConexaoServidor(context) + "validacupomdesconto.ashx";

			ObjetoResposta objRetorno = Comunicacao.chamaServico(sURL, "POST",
					sJsonEnvio,
					20, "application/json",
					true, true, true, true);

			// Example: iCodigo 1 decodes sObjeto into a coupon and returns true. iCodigo 0 leaves
			// the coupon null and returns false with the server's message.
			if (objRetorno.iCodigo > 0) {

				this.cupomDesconto = Apoio.criaGsonPadrao().fromJson(objRetorno.sObjeto, CupomDesconto.class);											

				bRetorno = true;

			} else {

				sMensagemErro = objRetorno.sMensagem;

			}

		} catch (Exception e) {

			// Any exception, including one from the connectivity check or from decoding, is logged
			// and turned into a user message for the callback.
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
				comunicacaoGeral.comunicaGeral(this.getClass(), 0, bRetorno, cupomDesconto);
			else
				comunicacaoGeral.comunicaGeral(this.getClass(), 0, bRetorno, sMensagemErro);

		} catch (Exception e) {

			LogTrace.escreve(Oblevex.localErro(getClass(), e),
					Apoio.getPathLogs(context), Apoio.getArqErr());

			// If the callback itself fails, the error is logged and shown in a standard alert
			// titled with the atencao string.
			AlertaPadrao alertaPadrao = new AlertaPadrao(context, null);
			alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));

		} finally {

			Apoio.escondeProgressBar(alertDialog);

		}

	}

}
