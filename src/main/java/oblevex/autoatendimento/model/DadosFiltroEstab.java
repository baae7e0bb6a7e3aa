/*
 * Serializable, Gson-mapped set of establishment search filters: a name, a bandeira code, a CEP
 * and an address number.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DadosFiltroEstab implements Serializable {

    @SerializedName( "DS_NOME_ESTAB" )
    public String sDsNomeEstab = "";

    @SerializedName( "CD_BANDEIRA" )
    public int iCdBandeira = 0;

    /**
     * The CEP and the address number are text, so leading zeros and letters are kept.
     */
    @SerializedName( "DS_CEP" )
    public String sDsCEP = "";

    @SerializedName( "DS_NUMERO" )
    public String sDsNumero = "";
}
