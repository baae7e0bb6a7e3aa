/*
 * Serializable, Gson-mapped record of a loyalty program applied to a cart. Many of its keys repeat
 * those of Fidelizacao (CD_LOJA, DS_LOJA, DS_FIDELIZACAO, FL_TIPO_FIDELIZACAO, VL_PEDIDO_QTDE,
 * VL_DESCONTO_PEDIDO, URL_IMAGEM_LOJA, FL_TIPO_DESCONTO, VL_MINIMO_PEDIDO, DT_FIM_FIDELIZACAO), so
 * one JSON shape can fill either class. On top of those it adds the user, the material, usage and
 * cashback figures. The unannotated bSelecionado field defaults to false.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;

// Classe para controlar a fidelização no carrinho
public class FidelizacaoControleCarrinho implements Serializable {

    /**
     * Identifier of this control record, separate from the program's own code in CD_FIDELIZACAO.
     */
    @SerializedName( "CD_FIDELIZACAO_CONTROLE" )
    public int iCdFidelizacaoControle = 0;

    @SerializedName( "CD_LOJA" )
    public int iCdLoja = 0;

    @SerializedName( "DS_LOJA" )
    public String sDsLoja = "";

    @SerializedName( "CD_USUARIO" )
    public int iCdUsuario = 0;

    @SerializedName("CD_FIDELIZACAO" )
    public int iCdFidelizacao = 0;

    @SerializedName("DS_FIDELIZACAO" )
    public String sDsFidelizacao = "";

    /**
     * Material code is text and is paired with the int FL_COMBO flag below.
     */
    @SerializedName("CD_MATERIAL")
    public String sCdMaterial = "";

    @SerializedName("FL_COMBO")
    public int iFlCombo = 0;

    @SerializedName("VL_PEDIDO_QTDE")
    public double dNrValorPedidoQuantidade = 0.0;

    /**
     * Usage is an int flag, not a boolean.
     */
    @SerializedName("FL_UTILIZADO")
    public int iFlUtilizado = 0;

    @SerializedName("FL_TIPO_DESCONTO")
    public int iFlTipoDesconto = 0;

    @SerializedName("FL_TIPO_FIDELIZACAO")
    public int iFlTipoFidelizacao = 0;

    /**
     * Filled by Gson's Calendar handling, like the matching field in Fidelizacao, and null when
     * absent.
     */
    @SerializedName("DT_FIM_FIDELIZACAO" )
    public Calendar calDtValidade;

    @SerializedName("VL_DESCONTO_PEDIDO")
    public double dNrValorDesconto = 0.0;

    @SerializedName("URL_IMAGEM_LOJA")
    public String sUrlImagemLoja = "";

    @SerializedName("VL_MINIMO_PEDIDO")
    public double dValorMinimo = 0.0;

    /**
     * The value = form maps exactly like the single-argument annotations above.
     */
    @SerializedName(value = "DS_DADOS_EMPRESA")
    public String sDadosEmpresa = "";

    /**
     * Points used are whole numbers, while the cashback figures below are doubles.
     */
    @SerializedName(value = "VL_PONTOS_UTILIZADOS")
    public int iQtdePontosUtilizados = 0;

    /**
     * Cashback threshold and the voucher value it yields; this class does no arithmetic between
     * them.
     */
    @SerializedName(value = "NR_PONTOS_VALE_CASHBACK_ATINGIR_VALOR")
    public double dNrPontosValeCashbakAtingirValor = 0;

    @SerializedName(value = "VL_VALE_PONTOS_CASHBACK")
    public double dVlValePontosCasback = 0.0;

    /**
     * Percentage as sent; whether it is on a 0–1 or 0–100 scale is not fixed here.
     */
    @SerializedName(value = "NR_PERCENTUAL_USO_CASHBACK")
    public double dNrPercentualUsoCashBack = 0.0;

    @SerializedName(value = "VL_ATINGIR_GANHAR_PONTO")
    public double dVlAtingirGanharPonto = 0.0;

    @SerializedName(value = "VL_PONTOS_CASHBACK_UTILIZADOS")
    public double dVlPontosCashbackUtilizados = 0.0;

    @SerializedName(value = "VL_USO_PONTOS_CASHBACK")
    public double dVlUsoPontosCashback = 0.0;

    // Flag de diálogo de detalhamento
    public boolean bSelecionado = false;
}
