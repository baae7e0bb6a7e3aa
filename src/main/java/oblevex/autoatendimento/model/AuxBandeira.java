/*
 * Gson-mapped pair of a bandeira code and its description.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

public class AuxBandeira {

    @SerializedName( "CD_BANDEIRA" )
    public int iCdBandeira = 0;

    @SerializedName( "DS_BANDEIRA" )
    public String sDsBandeira = "";
}
