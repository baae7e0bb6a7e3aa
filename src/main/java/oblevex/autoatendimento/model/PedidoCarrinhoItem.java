/*
 * One cart line exchanged through Gson: the chosen Material, its observation strings, and a total
 * price that defaults to 0.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PedidoCarrinhoItem implements Serializable {
    @SerializedName("MATERIAL")
    public Material material;
    /**
     * No initializer, so the list is null until it is assigned or deserialized.
     */
    @SerializedName("OBSERVACOES")
    public ArrayList<String> arrObservacoes;

    @SerializedName("NrPrecoTotal")
    public double dNrPrecoTotal = 0;
}
