/*
 * Gson-mapped payment method. FL_TIPO and FL_ATIVO are int flags, not booleans. The unannotated
 * bSelecionado field is still matched by Gson under its own field name.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

public class AuxMeiosPagamento {

    @SerializedName( "CD_MEIO_PAGTO" )
    public int iCdMeioPagto = 0;

    @SerializedName( "CD_LOJA" )
    public int iCdLoja = 0;

    @SerializedName( "DS_NOME" )
    public String sDsNome = "";

    @SerializedName( "FL_TIPO" )
    public int iFlTipo = 0;

    @SerializedName( "FL_ATIVO" )
    public int iFlAtivo = 0;

    /**
     * External code kept as text and not converted.
     */
    @SerializedName( "DS_CODIGO_EXTERNO" )
    public String sDsCodigoExterno = "";

    // Campo extra, para ajudar nos filtros
    public boolean bSelecionado = false;
}
