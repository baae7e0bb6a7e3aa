/*
 * Plain data record exchanged as JSON through Gson, with each public field bound to an upper-case
 * key by @SerializedName.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

public class LocaisEntPreDefinidos {
    @SerializedName("CD_LOCAL_ENTREGA")
    public int iCdLocalEntrega = 0;
    @SerializedName("DS_LOCAL_ENTREGA")
    public String sDsLocalEntrega = "";
    /**
     * Both Calendar fields start null and stay null when the JSON omits them, so callers must
     * check before reading dates.
     */
    @SerializedName("DT_ALTERACAO")
    public Calendar dtAlteracao = null;
    @SerializedName("DT_INCLUSAO")
    public Calendar dtInclusao = null;
    @SerializedName("FL_ATIVO")
    public int iFlAtivo = 0;
}
