/*
 * Creates a user account on the server in the background and delivers the created UsuariosMobile,
 * or an error text, to an IComunicacaoGeral listener. A progress dialog shown in onPreExecute
 * covers the whole call and is hidden in onPostExecute. doInBackground posts the stored JSON to
 * cadastrausuario.ashx and first unwraps the reply, so only its UsuariosMobile member is mapped by
 * Gson.
 */
package oblevex.autoatendimento.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import org.json.JSONObject;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskCadastrarUsuario extends AsyncTask<Void, Boolean, Boolean> {

	private Context context;
	private IComunicacaoGeral comunicacaoGeral;
	private String sJsonEnvio;
	private String sMensagemErro;
	private UsuariosMobile usuariosRetornado;
	private AlertDialog pd;

	public TaskCadastrarUsuario(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio) {
		this.context = context;
		this.comunicacaoGeral = comunicacaoGeral;
		this.sJsonEnvio = sJsonEnvio;
		this.sMensagemErro = "";
		this.usuariosRetornado = null;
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

			String sUrl = Apoio.obtemUrlConexaoServidor(context) + "cadastrausuario.ashx";

			// 20 is the timeout; success is a positive iCodigo, otherwise the server's sMensagem
			// becomes the error.
			ObjetoResposta objetoResposta = Comunicacao.chamaServico(sUrl, "POST", sJsonEnvio, 20, "application/json", true, true, true, true);

			if (objetoResposta.iCodigo > 0) {
				// Usa o Gson padrão para retornar a resposta
				JSONObject jsonResposta = new JSONObject(objetoResposta.sObjeto);
				// The user sits under the UsuariosMobile key of sObjeto; if that key is absent,
				// org.json throws a JSONException, so the task fails through the catch instead of
				// returning a null user.
				String sUsuarios = jsonResposta.getString("UsuariosMobile");
				Gson gson = Apoio.criaGsonPadrao();
				this.usuariosRetornado = gson.fromJson(sUsuarios, UsuariosMobile.class);
				bOk = true;
			} else {
				// Uma mensagem sinalizando que aconteceu algum erro
				this.sMensagemErro = objetoResposta.sMensagem;
			}

		} catch (Exception ex) {
			LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
			// Exceptions from the connection check, the call or the parsing all end here, leaving
			// bOk false and sMensagemErro set for the listener.
			this.sMensagemErro = Apoio.getMsgErr(context, ex);
		}

		return bOk;
	}

	@Override
	protected void onPostExecute(Boolean resultado) {
		super.onPostExecute(resultado);
		try {
			// Se o resultado for true devemos comunicar com a classe e enviar o usuariosRetornado
			if (resultado) comunicacaoGeral.comunicaGeral(getClass(), 0, resultado, this.usuariosRetornado);
			else comunicacaoGeral.comunicaGeral(getClass(), 0, resultado, this.sMensagemErro);

		} catch (Exception ex) {
			LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
			AlertaPadrao alertaPadrao = new AlertaPadrao(context, null);
			alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao));

		} finally {
			// Hidden in finally so a listener exception cannot leave the dialog open.
			Apoio.escondeProgressBar(pd);
		}
	}

}
