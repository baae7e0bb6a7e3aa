/*
 * Represents a mobile user account as exchanged in JSON: user code, name, password text, a type
 * flag, and registration and change dates. It can also be Java-serialized.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;

public class UsuariosMobile implements Serializable {

	@SerializedName("CD_USUARIO")
    public long lCdUsuario;

	@SerializedName("DS_USUARIO")
	public String sDsUsuario;

	@SerializedName("DS_SENHA")
    public String sDsSenha;

	@SerializedName("FL_TIPO_USUARIO")
    public int iFlTipoUsuario;

	@SerializedName("DT_CADASTRO")
	public Calendar calDtCadastro;

	@SerializedName("DT_ALTERACAO")
	public Calendar calDtAlteracao;

	/**
	 * The two Calendar fields are not set here, so they stay null until assigned or filled from
	 * JSON.
	 */
	public UsuariosMobile() {
		super();

		lCdUsuario = 0;
		sDsUsuario = "";
		sDsSenha = "";

		iFlTipoUsuario = 0;

	}

}
