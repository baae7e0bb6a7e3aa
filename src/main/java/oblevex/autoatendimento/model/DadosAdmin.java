/*
 * Gson-mapped admin data for one client. It holds a starting URL, two identifier strings and an
 * HTML description.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

public class DadosAdmin {

    @SerializedName( "CD_CLIENTE" )
    public int iCdCliente = 0;

    @SerializedName( "DS_URL_INICIAL_ACESSO_MESA" )
    public String sDsURLInicialAcessoMesa = "";

    @SerializedName( "DS_ID_ANDROID" )
    public String sDsIDAndroid = "";

    @SerializedName( "DS_ID_IOS" )
    public String sDsIDiOS = "";

    /**
     * Holds HTML markup as a plain string; nothing here renders or escapes it.
     */
    @SerializedName( "DS_HTML_DESCRICAO_CLIENTE" )
    public String sDsHTMLDescricaoCliente = "";
}
