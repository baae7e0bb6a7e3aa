/*
 * Downloads the store's default image in the background into images/loja.png and reports to an
 * IComunicacaoGeral listener. The source URL is sDsFotoPadrao from the Loja's personalizacao; a
 * null loja or personalizacao throws inside doInBackground and is reported as an error. A progress
 * dialog covers the download.
 */
package oblevex.autoatendimento.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskDownloadImagemLoja extends AsyncTask<Void, Boolean, Boolean> {

	private Context context;
	private IComunicacaoGeral comunicacaoGeral;
	private String sMensagemErro;
	private Loja loja;
	private AlertDialog pd;

	public TaskDownloadImagemLoja(Context context, IComunicacaoGeral comunicacaoGeral, Loja loja) {
		this.context = context;
		this.comunicacaoGeral = comunicacaoGeral;
		this.sMensagemErro = "";
		this.loja = loja;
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

			// Baixa a imagem padrão da loja, a partir da URL da personalização, para images/loja.png
			ObjetoResposta objetoResposta = Comunicacao.chamaServicoDownload(context, this.loja.personalizacao.sDsFotoPadrao, "GET", "", 20, "application/json", true, true, "images/loja.png");

			// On success sMensagemErro is filled with the download's sObjeto, so the listener
			// receives reply text in both outcomes and must use the boolean to tell them apart.
			if (objetoResposta.iCodigo > 0) {
				this.sMensagemErro = objetoResposta.sObjeto;
				bOk = true;
			} else {
				this.sMensagemErro = objetoResposta.sMensagem;
			}

		} catch (Exception ex) {
			// The message is built before logging; both the null-field and the network cases end
			// here with bOk false.
			this.sMensagemErro = Apoio.getMsgErr(context, ex);
			LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
		}

		return bOk;
	}

	@Override
	protected void onPostExecute(Boolean resultado) {
		super.onPostExecute(resultado);
		try {
			// Sends sMensagemErro on both paths: it holds sObjeto on success and the error
			// otherwise.
			comunicacaoGeral.comunicaGeral(getClass(), 0, resultado, this.sMensagemErro);

		} catch (Exception ex) {
			LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
			AlertaPadrao alertaPadrao = new AlertaPadrao(context, null);
			alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao));

		} finally {
			// The dialog closes whatever the listener does.
			Apoio.escondeProgressBar(pd);
		}
	}

}
