/*
 * Device details tied to a user code held as a long and exchanged through Gson: brand, model,
 * operating system and version, screen size, carrier, connection type, token and two Calendar
 * dates.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

public class UsuarioAparelho {
    @SerializedName("CD_USUARIO")
    public long lCdUsuario = 0;
    @SerializedName("DS_MARCA_APARELHO")
    public String sDsMarcaAparelho = "";
    @SerializedName("DS_MODELO_APARELHO")
    public String sDsModeloAparelho = "";
    @SerializedName("DS_SO")
    public String sDsSo = "";
    @SerializedName("DS_SO_VERSAO")
    public String sDsSoVersao = "";
    @SerializedName("DS_DIMENSAO_TELA")
    public String sDsDimensaoTela = "";
    @SerializedName("DS_OPERADORA")
    public String sDsOperadora = "";
    @SerializedName("DS_TIPO_CONEXAO")
    public String sDsTipoConexao = "";
    /**
     * The Calendar fields have no initializer and stay null when the JSON omits them, while every
     * String starts empty.
     */
    @SerializedName("DT_CADASTRO")
    public Calendar calDtCadastro;
    @SerializedName("DT_ALTERACAO")
    public Calendar calDtAlteracao;
    @SerializedName("DS_TOKEN")
    public String sDsToken = "";
}
