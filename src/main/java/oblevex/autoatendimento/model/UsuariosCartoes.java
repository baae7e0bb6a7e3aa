/*
 * Describes one stored card of a user, read from JSON whose upper-case keys Gson maps onto these
 * fields.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

public class UsuariosCartoes {

	@SerializedName("CD_CARTAO")
	public long lCdCartao;

	@SerializedName("CD_USUARIO")
	public long lCdUsuario;

	@SerializedName("DS_CARTAO")
	public String sDsCartao;

	@SerializedName("CD_BANDEIRA_CARTAO")
	public int iCdBandeiraCartao;

	public UsuariosCartoes() {
		super();

		lCdCartao = 0;
		lCdUsuario = 0;
		// The description starts as empty text rather than null.
		sDsCartao = "";

		iCdBandeiraCartao = 0;
	}

}
