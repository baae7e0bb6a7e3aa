/*
 * Holds a user's point count and cashback balance read from JSON, with Gson mapping the
 * capitalised keys onto these fields.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

public class UsuarioMobilePontos {

    @SerializedName("CdUsuario")
    public int iCdUsuario;

    @SerializedName("NrPontos")
    public int iNrPontos;

    @SerializedName("NrPontosCashback")
    public double dNrPontosCashback;

    /**
     * Sets every field to zero, so JSON that omits a key still leaves a defined value.
     */
    public UsuarioMobilePontos() {
        super();

        iCdUsuario = 0;
        iNrPontos = 0;

        dNrPontosCashback = 0.0;
    }
}
