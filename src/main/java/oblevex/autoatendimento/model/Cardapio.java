/*
 * Serializable, Gson-mapped menu group holding its own limits and price, plus the list of products
 * it contains. bCelulaAberta has no annotation and defaults to false.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Cardapio implements Serializable {

    @SerializedName( "DS_CARDAPIO" )
    public String sDescCardapio = "";   // Descrição do Cardapio

    /**
     * Minimum and maximum quantity come straight from the JSON; this class does not check that
     * minimum ≤ maximum.
     */
    @SerializedName( "NR_QUANTIDADE_MINIMA" )
    public int iNrQuantidadeMinima = 0;

    @SerializedName( "NR_QUANTIDADE_MAXIMA" )
    public int iNrQuantidadeMaxima = 0;

    @SerializedName( "FL_PRECIFICACAO" )
    public int iFlPrecificacao = 0;

    @SerializedName( "FL_QUANTIFICACAO" )
    public int iFlQuantificacao = 0;

    @SerializedName( "NR_PRECO" )
    public double dNrPreco = 0.0;

    /**
     * Stays null when PRODUTOS is absent, so readers must null-check before iterating.
     */
    @SerializedName( "PRODUTOS" )
    public ArrayList<Material> arrProdutos = null;   // Lista de produtos

    /**
     * Boxed Boolean: an explicit JSON null sets it to null, which the primitive fields here cannot
     * become.
     */
    @SerializedName( "FL_ESCONDE_NO_COMBO" )
    public Boolean bFlEscondeNoCombo = false;

    // Campo extra, interno
    public boolean bCelulaAberta;
}
