/*
 * Gson-mapped client record. The implicit no-argument constructor runs first, so a key missing
 * from the JSON leaves its field at the initializer (empty string or zero). An explicit JSON null
 * still sets a String field to null. Being Serializable, it can be passed whole between
 * components.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuxClientes implements Serializable {
    /**
     * CD_ID is kept as text, while CD_ID_EXTERNO below is an int.
     */
    @SerializedName( "CD_ID" )
    public String sCdId = "";

    @SerializedName( "CD_ID_EXTERNO" )
    public int iCdIdExterno = 0;

    @SerializedName( "DS_IDENTIFICACAO" )
    public String sDsIdentificacao = "";

    @SerializedName( "DS_NOME" )
    public String sDsNome = "";

    /**
     * Kept as the raw JSON string; no date parsing happens here.
     */
    @SerializedName( "DT_NASCIMENTO" )
    public String sDtNascimento = "";

    @SerializedName( "DS_CNPJ_CPF" )
    public String sDsCnpjCpf = "";

    @SerializedName( "DS_INSCRICAO_RG" )
    public String sDsInscricaoRg = "";

    @SerializedName( "DS_TELEFONE" )
    public String sDsTelefone = "";

    @SerializedName( "DS_EMAIL" )
    public String sDsEmail = "";

    @SerializedName( "DS_FAX" )
    public String sDsFax = "";

    @SerializedName( "NR_TAXA_ENTREGA" )
    public double dNrTaxaEntrega = 0.0;

    @SerializedName( "DT_ALT" )
    public String sDtAlt = "";

    /**
     * Numeric code taken as sent; no mapping to labels is done in this class.
     */
    @SerializedName( "NR_SEXO" )
    public int iNrSexo = 0;

    @SerializedName( "DS_OBSERVACAO" )
    public String sDsObservacao = "";

    @SerializedName( "NR_DESCONTO" )
    public double dNrDesconto = 0.0;
}
