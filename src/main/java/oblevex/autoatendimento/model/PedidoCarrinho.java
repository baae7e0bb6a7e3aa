/*
 * Cart object serialized by Gson, holding the item list, store, user, total, payment, table,
 * coupon, loyalty and identification data. Several fields lack @SerializedName; Gson still writes
 * them under their Java field names by default.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PedidoCarrinho implements Serializable {
    /**
     * No initializer, so the list is null until it is assigned or deserialized.
     */
    @SerializedName("ITENS")
    public ArrayList<PedidoCarrinhoItem> arrItens;
    @SerializedName("CD_LOJA")
    public int iCdLoja;
    @SerializedName("CD_USUARIO_MOBILE")
    public int iCdUsuarioMobile = 0;
    @SerializedName("NR_VALOR")
    public double dNrValor = 0;
    public double dNrValorTroco = 0;
    /**
     * Starts at 1 rather than 0, unlike the other counters in this class.
     */
    public int iItemIDProximoItem = 1;
    @SerializedName("DS_CPF")
    public String sDsCpf = "";
    @SerializedName("DS_OBSERVACAO")
    public String sDsObservacao = "";
    @SerializedName("CD_MEIO_PAGAMENTO_ID")
    public int iCdMeioPagamentoId = 0;
    @SerializedName("DS_CODIGO_EXTERNO_PAGTO")
    public String sDsCodigoExternoPagto = "";
    public int iQuantidadeTotalItens = 0;
    /**
     * CD_CARTAO is held as a long while the other codes here are ints.
     */
    @SerializedName("CD_CARTAO")
    public long lCdCartao = 0;
    @SerializedName("CD_MESA")
    public int iCdMesa = 0;
    @SerializedName("DS_SENHA_PEDIDO")
    public String sDsSenhaPedido = "";
    @SerializedName("DS_CUPOM")
    public String sDsCupom = "";
    @SerializedName("DS_LOCAL_ENTREGA")
    public String sDsLocalEntrega = "";
    @SerializedName("DS_MEIO_PAGAMENTO")
    public String sDsMeioPagamento = "";
    @SerializedName("FIDELIZACAO_CONTROLE")
    public FidelizacaoControleCarrinho fidelizacaoControleCarrinho;
    @SerializedName("CD_FIDELIZACAO_CONTROLE")
    public int iCdFidelizacaoControle = 0;
    @SerializedName("CD_FIDELIZACAO")
    public int iCdFidelizacao = 0;
    @SerializedName("DS_IDENTIFICACAO")
    public String sDsIdentificacao = "";
    public CupomDesconto cupomDesconto;
}
