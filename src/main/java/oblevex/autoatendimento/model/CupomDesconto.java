/*
 * Serializable, Gson-mapped discount coupon with its store, value, minimum order and validity
 * window.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CupomDesconto implements Serializable {

    @SerializedName( "CD_LOJA" )
    public int iCdLoja = 0;

    @SerializedName( "DS_CUPOM" )
    public String sDsCupom = "";

    @SerializedName( "NR_VALOR_DESCONTO" )
    public double dNrValorDesconto = 0.0;

    /**
     * Int type code for the discount, stored apart from its value; this class does not apply
     * either one.
     */
    @SerializedName( "FL_TIPO_DESCONTO" )
    public int iFlTipoDesconto = 0;

    @SerializedName( "NR_VALOR_MINIMO" )
    public double dNrValorMinimo = 0.0;

    /**
     * Start and end dates stay raw strings, so any comparison must parse them first.
     */
    @SerializedName( "DT_INICIO" )
    public String sDtInicio = "";

    @SerializedName( "DT_FIM" )
    public String sDtFim = "";

    @SerializedName( "FL_ATIVO" )
    public int iFlAtivo = 0;
}
