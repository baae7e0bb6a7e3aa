/*
 * Plain holder for one settings entry with no JSON mapping. Its constructor copies all four
 * arguments. iIcone holds a drawable resource id.
 */
package oblevex.autoatendimento.model;

public class Configuracao {

    public String sTitulo = "";
    public String sDescricao = "";
    public int iIcone = 0;                      // Drawable
    /**
     * Type code kept as given; this class attaches no meaning to it.
     */
    public int iTipoConfiguracao = 0;

    public Configuracao(String sTitulo,
                        String sDescricao,
                        int iIcone,
                        int iTipoConfiguracao) {

        this.sTitulo = sTitulo;
        this.sDescricao = sDescricao;
        this.iIcone = iIcone;
        this.iTipoConfiguracao = iTipoConfiguracao;
    }
}
