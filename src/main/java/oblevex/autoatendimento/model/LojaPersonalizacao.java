/*
 * Styling values nested under a store's LOJAS_PERSONALIZACAO key and read through Gson. Unlike
 * Loja, no field has an initializer, so each String is null and the int flag is 0 whenever the
 * JSON omits them.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LojaPersonalizacao implements Serializable {

    /**
     * Int flag sent beside the colours; nothing in this class checks it before the String fields
     * are read.
     */
    @SerializedName("FL_PERSONALIZAR_AUTOATEND")
    public int iFlPersonalizarAutoatend;
    @SerializedName("DS_COR_APP")
    public String sDsCorApp;
    @SerializedName("DS_COR_APP_TEXTO")
    public String sDsCorAppTexto;
    @SerializedName("DS_COR_BOTAO")
    public String sDsCorBotao;
    @SerializedName("DS_COR_CARRINHO")
    public String sDsCorCarrinho;
    @SerializedName("DS_COR_DESTAQUE")
    public String sDsCorDestaque;
    @SerializedName("DS_COR_DESTAQUE_TEXTO")
    public String sDsCorDestaqueTexto;
    @SerializedName("DS_COR_SPLASH")
    public String sDsCorSplash;
    @SerializedName("DS_COR_TRANSPARENTE_INICIO")
    public String sDsCorTransparenteInicio;
    @SerializedName("DS_FOTO_BRANCO")
    public String sDsFotoBranco;
    @SerializedName("DS_FOTO_PADRAO")
    public String sDsFotoPadrao;
}
