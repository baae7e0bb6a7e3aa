/*
 * Product record that Gson deserializes from camel-case keys, carrying prices, quantity limits,
 * combo contents, suggested products and selectable observations. Two fields without
 * @SerializedName come last; Gson still maps them under their Java names by default because they
 * are not transient. ObservacaoMarcada scans the observation list for a selected entry, and
 * NrPrecoCalculo chooses between the normal and promotional price.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Material implements Serializable {
    @SerializedName("NrId")
    public int iNrId = 0;
    @SerializedName("ItemId")
    public int iItemId = 0;
    @SerializedName("NrLocalImpressao")
    public int iNrLocalImpressao = 0;
    @SerializedName("NrQuantidadeMaxima")
    public int iNrQuantidadeMaxima = 0;
    @SerializedName("NrQuantidadeMinima")
    public int iNrQuantidadeMinima = 0;
    @SerializedName("QuantidadeClasseCombo")
    public int iQuantidadeClasseCombo = 0;
    @SerializedName("CorBotao")
    public String sCorBotao = "";
    @SerializedName("CorLetra")
    public String sCorLetra = "";
    @SerializedName("CdMaterial")
    public String sCdMaterial = "";
    @SerializedName("DescNome")
    public String sDescNome = "";
    @SerializedName("DescUnidade")
    public String sDescUnidade = "";
    @SerializedName("DtAlt")
    public String sDtAlt = "";
    @SerializedName("Imagem")
    public String sImagem = "";
    @SerializedName("Precificacao")
    public String sPrecificacao = "";
    @SerializedName("Quantificacao")
    public String sQuantificacao = "";
    @SerializedName("DescNomeOriginal")
    public String sDescNomeOriginal = "";
    @SerializedName("TipoMaterial")
    public String sTipoMaterial = "";
    @SerializedName("Classe")
    public boolean bClasse = false;
    @SerializedName("ChamaObs")
    public boolean bChamaObs = false;
    @SerializedName("Fracionado")
    public boolean bFracionado = false;
    @SerializedName("Combo")
    public boolean bCombo = false;
    @SerializedName("NrPreco")
    public double dNrPreco = 0;
    @SerializedName("NrPrecoPromocao")
    public double dNrPrecoPromocao = 0;
    @SerializedName("Quantidade")
    public int iQuantidade = 0;
    @SerializedName("CdCombo")
    public int iCdCombo = 0;
    @SerializedName("DsDescricaoCompletaProduto")
    public String sDsDescricaoCompletaProduto = "";
    /**
     * Combo contents are Cardapio objects while suggestions are Material itself, so a suggestion
     * can carry its own nested suggestions; both lists stay null when absent.
     */
    @SerializedName("ProdutosCombo")
    public ArrayList<Cardapio> arrProdutosCombo = null;
    @SerializedName("ProdutosSugestao")
    public ArrayList<Material> arrProdutosSugestao = null;
    @SerializedName("FlEsgotado")
    public int iFlEsgotado = 0;
    @SerializedName("FlEscondePreco")
    public int iFlEscondePreco = 0;
    @SerializedName("ArrObservacao")
    public ArrayList<AuxObservacoes> arrObservacao = null;
    @SerializedName("UrlImagemPequena")
    public String sUrlImagemPequena = "";
    @SerializedName("UrlImagemGrande")
    public String sUrlImagemGrande = "";
    /**
     * The JSON key is FlObsObrigatorio while the Java field ends in Obrigatoria; Gson matches the
     * key, not the field name.
     */
    @SerializedName("FlObsObrigatorio")
    public int iFlObsObrigatoria = 0;
    @SerializedName("FlFavorito")
    public int iFlFavorito = 0;
    @SerializedName("NrPontos")
    public int iNrPontos = 0;
    @SerializedName("NrPontosGanhar")
    public int iNrPontosGanhar = 0;
    @SerializedName("NrPontosConsumir")
    public int iNrPontosConsumir = 0;
    @SerializedName("NrQtdMaximaVenda")
    public double dNrQtdMaximaVenda = 0;

    //Para uso no aplicativo
    public int iFlPrecificacao = 0;
    public double dNrPrecoFixo = 0;

    /**
     * Returns true at the first observation whose bSelecionado is set and stops looping there; a
     * null or empty list gives false.
     */
    public boolean ObservacaoMarcada() {
        boolean bRetorno = false;
        if (arrObservacao != null) {
            for (AuxObservacoes obs : arrObservacao) {
                if (obs.bSelecionado) {
                    bRetorno = true;
                    break;
                }
            }
        }
        return bRetorno;
    }

    /**
     * The promotional price wins only when strictly positive: with dNrPreco 10.0 and
     * dNrPrecoPromocao 8.5 it returns 8.5, while the default promotion of 0 returns 10.0.
     */
    public double NrPrecoCalculo() {
        return (dNrPrecoPromocao > 0 ? dNrPrecoPromocao : dNrPreco);
    }
}
