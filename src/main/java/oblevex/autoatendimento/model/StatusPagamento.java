/*
 * Payment status for an order read through Gson, with its POS order code, a PIX key, an external
 * payment URL and a message.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//Classe que representa o Status do Pagamento
public class StatusPagamento implements Serializable {
    @SerializedName("CD_PEDIDO")
    public int iCdPedido = 0;
    @SerializedName("CD_PEDIDO_POS")
    public int iCdPedidoPOS = 0;
    @SerializedName("DS_CHAVE_PIX")
    public String sDsChavePix = "";
    @SerializedName("DS_URL_QLUB")
    public String sDsUrlQlub = "";
    /**
     * The JSON key is NR_STATUS_PAGTO_PIX although the field is named for digital payment; Gson
     * matches the key.
     */
    @SerializedName("NR_STATUS_PAGTO_PIX")
    public int iNrStatusPagtoDigital = 0;
    @SerializedName("DS_MENSAGEM")
    public String sDsMensagem = "";
}
