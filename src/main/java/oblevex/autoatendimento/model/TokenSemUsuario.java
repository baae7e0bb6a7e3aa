/*
 * Device token record with no linked user, exchanged through Gson with device brand, model,
 * operating system and version, two Calendar dates and a product-type int.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

//Classe que representa o Token que não tem um Usuario vinculado a ele
public class TokenSemUsuario {
    @SerializedName("DS_TOKEN")
    public String sDsToken = "";
    @SerializedName("DS_MARCA_APARELHO")
    public String sDsMarcaAparelho = "";
    @SerializedName("DS_MODELO_APARELHO")
    public String sDsModeloAparelho = "";
    @SerializedName("DS_SO")
    public String sDsSo = "";
    @SerializedName("DS_SO_VERSAO")
    public String sDsSoVersao = "";
    @SerializedName("DT_CADASTRO")
    public Calendar calDtCadastro;
    @SerializedName("DT_ALTERACAO")
    public Calendar calDtAlteracao;
    /**
     * Lacks the type prefix the other fields use, but Gson binds it by the FL_TIPO_PRODUTO key.
     */
    @SerializedName("FL_TIPO_PRODUTO")
    public int FlTipoProduto = 0;
}
