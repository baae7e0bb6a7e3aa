/*
 * Registers payment cards on the server off the UI thread and reports the result to an
 * IComunicacaoGeral listener. onPreExecute shows a progress dialog, doInBackground posts the
 * stored JSON to cadastracartoes.ashx and parses a successful reply into a UsuariosCartoes, and
 * onPostExecute hands that object or the error text to the listener and hides the dialog. The
 * fields carry state from the background step to onPostExecute.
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
import oblevex.autoatendimento.model.UsuariosCartoes;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskCadastrarFormasPagamento extends AsyncTask<Void, Boolean, Boolean> {

	private Context context;
	private IComunicacaoGeral comunicacaoGeral;
	private String sJsonEnvio;
	private String sMensagemErro;
	private UsuariosCartoes usuariosCartoes;
	private AlertDialog pd;

	public TaskCadastrarFormasPagamento(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio) {
		this.context = context;
		this.comunicacaoGeral = comunicacaoGeral;
		this.sJsonEnvio = sJsonEnvio;
		this.sMensagemErro = "";
		this.usuariosCartoes = null;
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

			String sUrl = Apoio.obtemUrlConexaoServidor(context) + "cadastracartoes.ashx";

			// 20 is the timeout; a positive iCodigo means success, while zero or negative means
			// the server refused and its sMensagem is kept.
			ObjetoResposta objetoResposta = Comunicacao.chamaServico(sUrl, "POST", sJsonEnvio, 20, "application/json", true, true, true, true);

			if (objetoResposta.iCodigo > 0) {
				// Usa o Gson padrão para retornar a resposta
				Gson gson = Apoio.criaGsonPadrao();
				// A malformed sObjeto makes Gson throw, which the catch turns into an error
				// message with bOk still false.
				Type typeOpcao = new TypeToken<UsuariosCartoes>() {}.getType();
				this.usuariosCartoes = gson.fromJson(objetoResposta.sObjeto, typeOpcao);
				bOk = true;
			} else {
				this.sMensagemErro = objetoResposta.sMensagem;
			}

		} catch (Exception ex) {
			LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
			this.sMensagemErro = Apoio.getMsgErr(context, ex);
		}

		return bOk;
	}

	@Override
	protected void onPostExecute(Boolean resultado) {
		super.onPostExecute(resultado);
		try {
			// The listener tells the outcomes apart by the boolean: true brings the
			// UsuariosCartoes, false brings the error string.
			if (resultado) comunicacaoGeral.comunicaGeral(getClass(), 0, resultado, this.usuariosCartoes);
			else comunicacaoGeral.comunicaGeral(getClass(), 0, resultado, this.sMensagemErro);

		} catch (Exception ex) {
			LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
			AlertaPadrao alertaPadrao = new AlertaPadrao(context, null);
			alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao));

		} finally {
			// In finally so the dialog is hidden even when the listener throws.
			Apoio.escondeProgressBar(pd);
		}
	}

}
