/*
 * Carries the fields sent to register a card for a user. Unlike UsuariosCartoes, it has no
 * CD_CARTAO field and adds a DS_OBSERVACOES notes field.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

public class UsuariosCartoesCadastrar {

	@SerializedName("CD_USUARIO")
	public long lCdUsuario;

	@SerializedName("DS_CARTAO")
	public String sDsCartao;

	@SerializedName("CD_BANDEIRA_CARTAO")
	public int iCdBandeiraCartao;

	@SerializedName("DS_OBSERVACOES")
	public String sDsObservacoes;

	/**
	 * All fields get zero or empty-text defaults, so none of them is null when the object is
	 * serialized.
	 */
	public UsuariosCartoesCadastrar() {
		super();

		lCdUsuario = 0;
		sDsCartao = "";

		iCdBandeiraCartao = 0;

		sDsObservacoes = "";
	}

}
