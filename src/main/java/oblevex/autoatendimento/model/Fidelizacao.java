/*
 * Gson-mapped loyalty program for one store. It holds its type, target and discount values, rules
 * text, end date and the products that earn points. The unannotated bSelecionado field defaults to
 * true, unlike the false default in the other models.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;

public class Fidelizacao {

    @SerializedName( "CD_LOJA" )
    public int iCdLoja = 0;

    @SerializedName( "DS_LOJA" )
    public String sDsLoja = "";

    @SerializedName( "FL_TIPO_FIDELIZACAO" )
    public int iFlTipo = 0;

    /**
     * Amount to reach for the reward; the matching progress value is VL_PEDIDO_QTDE below.
     */
    @SerializedName( "VL_ATINGIR_PEDIDO_FIDELIZACAO" )
    public double dNrValorAtingirPedidoFidelizacao = 0.0;

    @SerializedName( "VL_PEDIDO_QTDE" )
    public double dNrValorPedidoQtdeUtilizado = 0.0;

    @SerializedName( "VL_DESCONTO_PEDIDO" )
    public double dNrDesconto = 0.0;

    @SerializedName( "URL_IMAGEM_LOJA" )
    public String sUrlImagemLoja = "";

    @SerializedName( "FL_TIPO_DESCONTO" )
    public int iFlTipoDesconto = 0;

    @SerializedName( "VL_MINIMO_PEDIDO" )
    public double dValorMinimo = 0.0;

    @SerializedName( "DS_FIDELIZACAO" )
    public String sDsFidelizacao = "";

    @SerializedName( "DS_REGULAMENTO_FIDELIZACAO" )
    public String sDsRegulamentoFidelizacao = "";

    /**
     * Gson's default Calendar adapter reads this from a JSON object with year, month, dayOfMonth,
     * hourOfDay, minute and second fields, not from a date string, unless the Gson instance
     * registers its own adapter. It stays null when the key is absent.
     */
    @SerializedName( "DT_FIM_FIDELIZACAO" )
    public Calendar calDtValidade;

    /**
     * The JSON key DS_NOME fills a field named sDsMaterial.
     */
    @SerializedName( "DS_NOME" )
    public String sDsMaterial = "";

    @SerializedName( "DS_INFORMACOES" )
    public String sDsInformacoes = "";

    /**
     * Null until the JSON supplies PRODUTOS_FIDELIZACOES.
     */
    @SerializedName( "PRODUTOS_FIDELIZACOES" )
    public ArrayList<FidelizacaoPontosProduto> arrProdutosFidelizacaoPontos = null;

    // Campo extra, para análise
    public boolean bSelecionado = true;
}
