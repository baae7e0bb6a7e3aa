/*
 * Order details returned through Gson, with totals, discount and service amounts, integration
 * status and its history, payment key and link, store contact data and the ordered items. Amounts
 * are doubles that default to 0, while lists and Calendar dates start null, so a missing key
 * leaves them null.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

//Classe que representa o Pedido
public class PedidoInfo implements Serializable {
    @SerializedName("CD_PEDIDO")
    public int iCdPedido = 0;
    @SerializedName("DT_PEDIDO")
    public Calendar calDtPedido;
    /**
     * This order number is held as a long, while CD_PEDIDO above is an int.
     */
    @SerializedName("NR_PEDIDO_COLIBRI")
    public long lNrPedidoColibri = 0;
    @SerializedName("NR_VALOR_TOTAL")
    public double dNrValorTotal = 0;
    @SerializedName("NR_DESCONTO")
    public double dNrDesconto = 0;
    @SerializedName("NR_SERVICO")
    public double dNrServico = 0; //Valor do Item Serviço(Taxa)
    /**
     * The field name mentions integration, but the JSON key is NR_STATUS, the same key
     * StatusPedido binds to NrStatus.
     */
    @SerializedName("NR_STATUS")
    public int iNrStatusIntegracao = 0;
    @SerializedName("DS_MOTIVO_STATUS")
    public String sDsMotivoStatus = "";
    @SerializedName("DS_FORMA_PAGAMENTO")
    public String sDsFormaPagamento = "";
    /**
     * History entries are StatusPedido objects; the list stays null when ARR_STATUS is absent.
     */
    @SerializedName("ARR_STATUS")
    public ArrayList<StatusPedido> arrStatusPedido = null;
    @SerializedName("DS_ESTADO_MESA")
    public String sDsEstadoMesa = "";
    @SerializedName("DS_CHAVE_PAGAMENTO")
    public String sDsChavePagamento = "";
    @SerializedName("DS_URL_PAGAMENTO")
    public String sDsUrlPagamento = "";
    @SerializedName("URL_IMAGEM_LOJA")
    public String sUrlImagemLoja = "";
    @SerializedName("NR_QTDE_ESTRELAS")
    public int iNrQtdeEstrelas = 0;
    @SerializedName("FL_CONTATO_VIA_WHATSAPP")
    public int iFlContatoViaWhatsapp = 0;
    @SerializedName("DS_TELEFONE_CONTATO_WHATSAPP")
    public String sDsTelefoneContatoWhatsapp = "";
    @SerializedName("DS_LOJA")
    public String sDsLoja = "";
    @SerializedName("FL_MOSTRAR_FICHA_FINAL_AUTOATEND")
    public int iFlMostrarFichaFinalAutoatend = 0;
    /**
     * Kept separate from NR_VALOR_TOTAL; nothing in this class derives one from the other.
     */
    @SerializedName("NR_VALOR_PAGO")
    public double dNrValorPago = 0;
    @SerializedName("DT_VENCTO_PAGAMENTO")
    public Calendar calDtVenctoPagamento;
    @SerializedName("ITENS_PEDIDO")
    public ArrayList<ItemPedidoInfo> arrItensPedido;
}
