/*
 * Loads sharing data from the server in the background and gives an IComunicacaoGeral listener
 * either the parsed DadosAdmin or an error text. onPreExecute shows a progress dialog,
 * doInBackground posts the stored JSON to retornadadoscompartilhamento.ashx and maps sObjeto with
 * the default Gson, and onPostExecute reports the outcome and closes the dialog. dadosAdmin and
 * sMensagemErro are written on the background thread and read after it finishes.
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
import oblevex.autoatendimento.model.DadosAdmin;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskDadosCompartilhamento extends AsyncTask<Void, Boolean, Boolean> {

	private Context context;
	private IComunicacaoGeral comunicacaoGeral;
	private String sJsonEnvio;
	private String sMensagemErro;
	/**
	 * Stays null unless the server answered with a positive code and parsing succeeded.
	 */
	private DadosAdmin dadosAdmin;
	private AlertDialog pd;

	public TaskDadosCompartilhamento(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio) {
		this.context = context;
		this.comunicacaoGeral = comunicacaoGeral;
		this.sJsonEnvio = sJsonEnvio;
		this.sMensagemErro = "";
		this.dadosAdmin = null;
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

			String sUrl = Apoio.obtemUrlConexaoServidor(context) + "retornadadoscompartilhamento.ashx";

			// 20 is the timeout; the reply is judged by its iCodigo, with positive meaning
			// success.
			ObjetoResposta objetoResposta = Comunicacao.chamaServico(sUrl, "POST", sJsonEnvio, 20, "application/json", true, true, true, true);

			if (objetoResposta.iCodigo > 0) {
				// Usa o Gson padrão para retornar a resposta
				Gson gson = Apoio.criaGsonPadrao();
				// The TypeToken resolves to plain DadosAdmin, so this parse behaves as fromJson
				// with DadosAdmin.class.
				Type typeOpcao = new TypeToken<DadosAdmin>() {}.getType();
				this.dadosAdmin = gson.fromJson(objetoResposta.sObjeto, typeOpcao);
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
			// The boolean tells the listener how to read the last argument: a DadosAdmin on true,
			// a message string on false.
			if (resultado) comunicacaoGeral.comunicaGeral(getClass(), 0, resultado, this.dadosAdmin);
			else comunicacaoGeral.comunicaGeral(getClass(), 0, resultado, this.sMensagemErro);

		} catch (Exception ex) {
			LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
			AlertaPadrao alertaPadrao = new AlertaPadrao(context, null);
			alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao));

		} finally {
			// Closes the dialog even if the listener throws.
			Apoio.escondeProgressBar(pd);
		}
	}

}
