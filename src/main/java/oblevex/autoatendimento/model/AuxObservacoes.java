/*
 * Serializable, Gson-mapped observation tied to a store and a material code. It is read from and
 * written to JSON with the keys named in its annotations.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuxObservacoes implements Serializable {

    @SerializedName( "CD_LOJA" )
    public int iCdLoja = 0;

    @SerializedName( "CD_MATERIAL" )
    public String sCdMaterial = "";

    @SerializedName( "DS_OBS" )
    public String sDsObs = "";

    @SerializedName( "DT_ALT" )
    public String sDtAlt = "";

    @SerializedName( "CD_OBS" )
    public int iCdObs = 0;

    @SerializedName( "FL_COMBO" )
    public int iFlCombo = 0;

    /**
     * Read as a JSON boolean, while FL_COMBO above is an int flag.
     */
    @SerializedName( "FL_SELECIONADO")
    public boolean bSelecionado = false;
}
