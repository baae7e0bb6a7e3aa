/*
 * Store settings object that Gson fills from JSON whose upper-case keys are bound by
 * @SerializedName. Most switches arrive as int flags rather than booleans, money values as
 * doubles, and one nested LojaPersonalizacao carries styling values. Loja implements Serializable,
 * and LojaPersonalizacao does too, so a whole Loja including its styling can be written with Java
 * serialization. Every primitive starts at 0 and every String at an empty string, so a key missing
 * from the JSON leaves those defaults rather than null.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//Classe Dados da Loja
public class Loja implements Serializable {
    /**
     * Numeric store code; it stays 0 when CD_LOJA is absent, so 0 cannot be told apart from a
     * missing key.
     */
    @SerializedName("CD_LOJA")
    public int iCdLoja = 0;
    @SerializedName("DS_LOJA")
    public String sDsLoja = "";
    @SerializedName("DS_ENDERECO_COLIBRI")
    public String sDsEnderecoColibri = "";
    @SerializedName("CD_PERFIL")
    public int iCdPerfil = 0;
    @SerializedName("CD_LAYOUT")
    public int iCdLayout = 0;
    @SerializedName("FL_ATIVO")
    public int iFlAtivo = 0;
    @SerializedName("FL_FECHADA")
    public int iFlFechada = 0;
    @SerializedName("NR_QUANTIDADE_PEDIDOS")
    public int iNrQuantidadePedidos = 0;
    @SerializedName("CD_BANDEIRA")
    public int iCdBandeira = 0;
    /**
     * Held as a double; the int flag FL_AUTOATEND_TAXA_PERC_VALOR further down arrives as a
     * separate value beside it.
     */
    @SerializedName("NR_TAXA")
    public double dNrTaxa = 0;
    @SerializedName("FL_TIPO_USO_AUTO_ATEND")
    public int iFlTipoUsoAutoAtend = 0;
    @SerializedName("FL_TIPO_GATEWAY_PAGTO")
    public int iFlTipoGatewayPagto = 0;
    @SerializedName("FL_TIPO_VALIDACAO_AUTO_ATEND")
    public int iFlTipoValidacaoAutoAtend = 0;
    @SerializedName("FL_OBSERVACAO_DIGITADA")
    public int iFlObservacaoDigitada = 0;
    @SerializedName("FL_LOGIN_INICIO_AUTO_ATEND")
    public int iFlLoginInicioAutoAtend = 0;
    @SerializedName("FL_MODO_VENDA")
    public int iFlModoVenda = 0;
    @SerializedName("FL_PAGTO_CARRINHO")
    public int iFlPagtoCarrinho = 0;
    @SerializedName("FL_FALECONOSCO_HABILITADO")
    public int iFlFaleConoscoHabilitado = 0;
    @SerializedName("FL_DESCONTO_HABILITADO")
    public int iFlDescontoHabilitado = 0;
    @SerializedName("FL_UTILIZA_LOCAL_ENTREGA")
    public int iFlUtilizaLocalEntrega = 0;
    @SerializedName("FL_MOSTRA_BOTAO_FECHAR_CONTA")
    public int iFlMostraBotaoFecharConta = 0;
    /**
     * Minimum order amount as a double, left at 0 when the key is missing.
     */
    @SerializedName("NR_PEDIDO_MINIMO_AUTOATENDIMENTO")
    public double dNrPedidoMinimoAutoatendimento = 0;
    /**
     * DS_LOCAL_ENTREGA is also a String key in PedidoCarrinho and LocaisEntPreDefinidos, so the
     * same text can move between them unchanged.
     */
    @SerializedName("DS_LOCAL_ENTREGA")
    public String sDsLocalEntrega = "";
    @SerializedName("URL_IMAGEM_BANDEIRA")
    public String sUrlImagemBandeira = "";
    @SerializedName("FL_ESCONDER_PRECO_CARRINHO_AUTOATEND")
    public int iFlEsconderPrecoCarrinhoAutoatend = 0;
    @SerializedName("FL_CONTATO_VIA_WHATSAPP")
    public int iFlContatoViaWhatsapp = 0;
    @SerializedName("DS_TELEFONE_CONTATO_WHATSAPP")
    public String sDsTelefoneContatoWhatsapp = "";
    @SerializedName("DS_TELEFONE_PEDIDO_WHATSAPP")
    public String sDsTelefonePedidoWhatsapp = "";
    @SerializedName("URL_IMAGEM_LOJA")
    public String sUrlImagemLoja = "";
    /**
     * The only field here with no non-null default: it stays null when LOJAS_PERSONALIZACAO is
     * missing or null, so check it before reading any colour.
     */
    @SerializedName("LOJAS_PERSONALIZACAO")
    public LojaPersonalizacao personalizacao = null;
    @SerializedName("FL_CHAMAR_GARCOM")
    public int iFlChamarGarcom = 0;
    @SerializedName("FL_MOSTRAR_FICHA_FINAL_AUTOATEND")
    public int iFlMostrarFichaFinalAutoatend = 0;
    @SerializedName("FL_BLOQUEIA_ADIC_ITEM_AUTOATEND")
    public int iFlBloqueiaAdicItemAutoatend = 0;
    @SerializedName("FL_ABRE_CONTA_AUTOATEND")
    public int iFlAbreContaAutoatend = 0;
    @SerializedName("FL_AUTOATEND_TAXA_PERC_VALOR")
    public int iFlAutoatendTaxaPercValor = 0;
    @SerializedName("FL_MOSTRA_AREA_CONTA_PEDIDO_AUTOATEND")
    public int iFlMostraAreaContaPedidoAutoAtend = 0;
    @SerializedName("FL_PERMITE_FIDELIZACAO")
    public int iFlPermiteFidelizacao = 0;
    @SerializedName("FL_SOLICITA_IDENT_DIVISAO_MESA")
    public int iFlSolicitaIdentDivisaoMesa = 0;
    /**
     * Last field of the record, a String that defaults to empty like the other contact numbers
     * above.
     */
    @SerializedName("DS_TELEFONE_PROCON")
    public String sDsTelefoneProcon = "";
}
