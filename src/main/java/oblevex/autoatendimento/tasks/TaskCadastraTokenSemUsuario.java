/*
 * Registers a token with cadastratokensemusuario.ashx in the background, without a progress
 * dialog. Like the token update, it picks the configured base URL when PREFS_URL_COMUNICACAO is
 * non-empty and the start-up URL otherwise. It reports only whether the response code was
 * positive, and logs any exception without showing it.
 */
package oblevex.autoatendimento.tasks;

import android.content.Context;
import android.os.AsyncTask;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.Comunicacao;
import oblevex.java.Oblevex;

public class TaskCadastraTokenSemUsuario extends AsyncTask<Void, Boolean, Boolean> {

	private Context context;

	private IComunicacaoGeral comunicacaoGeral;
	private String sJsonEnvio;
	
	public TaskCadastraTokenSemUsuario(Context context, IComunicacaoGeral comunicacaoGeral, String sJsonEnvio) {
		this.context = context;
		this.comunicacaoGeral = comunicacaoGeral;
		this.sJsonEnvio = sJsonEnvio;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... voids) {
		boolean bRetorno = false;

		try {

			Apoio.verificaErroConexaoInternet(context);
			
			String sUrlURL = Apoio.retornaPrefsValorString(context,
					"PREFS_URL_COMUNICACAO", "");

			ObjetoResposta objRetorno;

			// Both branches send the same body to the same endpoint; only the base address
			// changes.
			if (!sUrlURL.isEmpty()) {

				String sURL = Apoio.obtemUrlConexaoServidor(context) + "cadastratokensemusuario.ashx";

				objRetorno = Comunicacao.chamaServico(sURL, "POST",
						sJsonEnvio,
						20, "application/json",
						true, true, true, true);

			} else {

				String sURL = Apoio.obtemUrlConexaoServidorInicio() + "cadastratokensemusuario.ashx";

				objRetorno = Comunicacao.chamaServico(sURL, "POST",
						sJsonEnvio,
						20, "application/json",
						true, true, true, true);
			}


			// A code of zero or below leaves bRetorno false, and no message is kept.
			if (objRetorno.iCodigo > 0) {

				bRetorno = true;

			}

		} catch (Exception e) {

			LogTrace.escreve(Oblevex.localErro(getClass(), e),
					Apoio.getPathLogs(context), Apoio.getArqErr());

		}
		
		return bRetorno;
	}

	@Override
	protected void onPostExecute(Boolean bRetorno) {
		super.onPostExecute(bRetorno);

		try
		{

			// The listener is optional. When given, it receives the flag and an empty-string
			// payload.
			if (comunicacaoGeral != null)
				comunicacaoGeral.comunicaGeral(this.getClass(), 0, bRetorno, "");

		} catch (Exception e) {

			LogTrace.escreve(Oblevex.localErro(getClass(), e),
					Apoio.getPathLogs(context), Apoio.getArqErr());

		}

	}

}
