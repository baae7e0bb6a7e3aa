/*
 * Observation text tied to an order and an item by CD_PEDIDO and CD_ITEM_GERAL and exchanged
 * through Gson. FL_COMBO is an int flag that sits beside a separate combo observation string.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ObservacaoItens implements Serializable {
    @SerializedName("CD_PEDIDO")
    public int iCdPedido = 0;
    @SerializedName("CD_ITEM_GERAL")
    public int iCdItemGeral = 0;
    @SerializedName("DS_OBSERVACAO")
    public String sDsObservacao = "";
    @SerializedName("FL_COMBO")
    public int iFlCombo = 0;
    @SerializedName("DS_OBSERVACAO_COMBO")
    public String sDsObservacaoCombo = "";
}
