/*
 * Gson-mapped table location with the lowercase keys cliente, mesa and loja. It can also be built
 * directly through its three-argument constructor. Any key missing from the JSON leaves its int
 * field at 0.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

public class LeituraQRCode {

    @SerializedName( "cliente" )
    public int iCodCliente = 0;

    @SerializedName( "mesa" )
    public int iNumMesa = 0;

    @SerializedName( "loja" )
    public int iCodLoja = 0;

    public LeituraQRCode(int iCodCliente,
                         int iNumMesa,
                         int iCodLoja ) {
        this.iCodCliente = iCodCliente;
        this.iNumMesa = iNumMesa;
        this.iCodLoja = iCodLoja;
    }
}
