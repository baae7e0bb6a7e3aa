/*
 * Pairs a status history list with the current status entry; both are null until Gson fills them.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StatusPedidoAtualizacao {
    @SerializedName("ARR_STATUS")
    public ArrayList<StatusPedido> arrStatusPedido = null;
    @SerializedName("STATUS_ATUAL")
    public StatusPedido statusAtual = null;
}
