/*
 * Serializable, Gson-mapped order line with a description, quantity text and value. It can nest
 * further lines of the same type for combo items.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemPedidoInfo implements Serializable {

    @SerializedName( "DS_PRODUTO" )
    public String sDsProduto = "";

    /**
     * Quantity is kept as display text, not a number.
     */
    @SerializedName( "DS_QUANTIDADE" )
    public String sDsQuantidade = "";

    @SerializedName( "NR_VALOR" )
    public double dNrValor = 0.0;

    /**
     * Recursive list of the same type. It stays null without ITENS_COMBO, so traversals must
     * null-check each level.
     */
    @SerializedName( "ITENS_COMBO" )
    public ArrayList<ItemPedidoInfo> arrProdutosCombo = null;

    @SerializedName( "OBSERVACOES" )
    public ArrayList<ObservacaoItens> arrObservacoes = null;

    // Campo filter
    public boolean bSelecionado = true;
}
