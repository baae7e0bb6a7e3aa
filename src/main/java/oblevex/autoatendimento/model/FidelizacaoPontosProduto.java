/*
 * Serializable, Gson-mapped product that earns loyalty points. It uses PascalCase keys such as
 * CdFidelizacao, unlike the upper-case keys in Fidelizacao.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FidelizacaoPontosProduto implements Serializable {

    @SerializedName("CdFidelizacaoPontosProd")
    public int iCdFidelizacaoPontosProd = 0;

    @SerializedName("CdFidelizacao")
    public int iCdFidelizacao = 0;

    @SerializedName("CdMaterial")
    public String sCdMaterial = "";

    @SerializedName("FlCombo")
    public int iFlCombo = 0;

    /**
     * Points to earn are whole numbers.
     */
    @SerializedName("NrPontosGanhar")
    public int iNrPontosGanhar = 0;

    /**
     * The key DsImagemMaterial fills sDsUrlImagemMaterial.
     */
    @SerializedName("DsImagemMaterial")
    public String sDsUrlImagemMaterial = "";

    @SerializedName("DsNomeMaterial")
    public String sDsNomeMaterial = "";
}
