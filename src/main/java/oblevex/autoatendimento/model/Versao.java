/*
 * Holds the single boolean the server returns under the key VERSAO.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

public class Versao {

	@SerializedName("VERSAO")
	public boolean bVersao;

	public Versao() {
		super();

		bVersao = false;
	}

}
