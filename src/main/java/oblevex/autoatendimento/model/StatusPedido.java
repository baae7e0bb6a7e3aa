/*
 * One status entry of an order read through Gson: order code, status number and the Calendar when
 * it was set, which stays null if absent.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;

//Classe que representa o Status do Pedido
public class StatusPedido implements Serializable {
    @SerializedName("CD_PEDIDO")
    public int CdPedido = 0;
    @SerializedName("NR_STATUS")
    public int NrStatus = 0;
    @SerializedName("DT_STATUS")
    public Calendar dtStatus;
}
