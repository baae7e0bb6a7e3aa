/*
 * Gson-mapped card payment data. The card number, expiry date and document are kept as strings,
 * and the security code is kept as an int.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

public class DadosCartao {

    @SerializedName( "DS_NUMERO_CARTAO" )
    public String sDsNumeroCartao = "";

    @SerializedName( "DS_VALIDADE" )
    public String sDsValidade = "";

    @SerializedName( "NR_CVV" )
    public int iNrCVV = 0;

    @SerializedName( "DS_NOME_TITULAR" )
    public String sDsNomeTitular = "";

    /**
     * Int code telling which document type sDsCNPJCPF holds; its values are not defined here.
     */
    @SerializedName( "FL_TIPO_DOC" )
    public int iFlTipoDoc = 0;

    @SerializedName( "DS_CNPJ_CPF" )
    public String sDsCNPJCPF = "";
}
