/*
 * Plain holder for one menu entry: an id, a title, a quantity text and a drawable icon id. All
 * four are set by the constructor.
 */
package oblevex.autoatendimento.model;

public class ItensMenu {

    public int iIdMenu = 0;
    public String sPrimeiroTitulo = "";
    /**
     * Quantity is a string, so it can be shown as-is, including empty.
     */
    public String sQtde = "";
    public int iIcone = 0;

    public ItensMenu( int iIdMenu,
                      String sPrimeiroTitulo,
                      String sQtde,
                      int iIcone ) {

        this.iIdMenu = iIdMenu;
        this.sPrimeiroTitulo = sPrimeiroTitulo;
        this.sQtde = sQtde;
        this.iIcone = iIcone;
    }
}
