/*
 * Request envelope serialized by Gson: sObjeto carries a payload as a String next to client code,
 * version, platform, language and product-type values, each bound to its key by @SerializedName.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

//Classe que representa o Objeto de envio
public class ObjetoEnvio {
    @SerializedName("Objeto")
    public String sObjeto = "";
    @SerializedName("CdCliente")
    public int iCdCliente = 0;
    @SerializedName("Versao")
    public String sVersao = "";
    @SerializedName("Plataforma")
    public int iPlataforma = 0;
    @SerializedName("FlIdioma")
    public int iIdioma = 0;
    @SerializedName("FlTipoProduto")
    public int iFlTipoProduto = 0;
}
