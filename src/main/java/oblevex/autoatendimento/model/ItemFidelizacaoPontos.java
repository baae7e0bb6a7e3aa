/*
 * Plain holder for one loyalty points item with no JSON mapping. Its fields are boxed types with
 * non-null defaults.
 */
package oblevex.autoatendimento.model;

public class ItemFidelizacaoPontos {

    public String sUrlImagem = "";
    public String sDescricao = "";
    public Double dValor = 0.0;
    public Integer iValorPontos = 0;
    public Boolean bItemSelecionado = false;
}
