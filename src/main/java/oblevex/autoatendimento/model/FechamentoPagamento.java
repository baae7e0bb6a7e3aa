/*
 * Gson-mapped payment closing for one store table. It holds the payment method, amount, change and
 * payer CPF.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

public class FechamentoPagamento {

    @SerializedName( "CD_LOJA" )
    public int iCdLoja = 0;

    @SerializedName( "CD_MESA" )
    public int iCdMesa = 0;

    @SerializedName( "CD_MEIO_PAGAMENTO_ID" )
    public int iCdMeioPagamentoId = 0;

    @SerializedName( "DS_CODIGO_EXTERNO_PAGTO" )
    public String sDsCodigoExternoPagto = "";

    @SerializedName( "NR_VALOR" )
    public double dNrValor = 0.0;

    /**
     * Card and user codes are long, wider than the int codes used elsewhere in these models.
     */
    @SerializedName( "CD_CARTAO" )
    public long lCdCartao = 0;

    @SerializedName( "CD_USUARIO" )
    public long lCdUsuario = 0;

    /**
     * Change amount as a double, alongside NR_VALOR; no relation between the two is enforced here.
     */
    @SerializedName( "NR_VALOR_TROCO" )
    public double dNrValorTroco = 0.0;

    @SerializedName( "DS_CPF" )
    public String sDsCPF = "";
}
