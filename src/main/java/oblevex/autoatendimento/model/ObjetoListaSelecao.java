/*
 * Code, description and selection state for one entry of a list; the only constructor sets all
 * three, and no field has Gson annotations.
 */
package oblevex.autoatendimento.model;

import java.io.Serializable;

public class ObjetoListaSelecao implements Serializable {

    public String sCodigo;
    public String sDescricao;
    public boolean bSelecionado;

    public ObjetoListaSelecao(String sCodigo, String sDescricao, boolean bSelecionado)
    {

        this.sCodigo = sCodigo;
        this.sDescricao = sDescricao;

        this.bSelecionado = bSelecionado;
    }
}
