/*
 * Carries one value, a token expiry time in milliseconds, as an int, so it can hold at most
 * 2,147,483,647 ms, about 24.8 days.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UsuarioAutenticacao implements Serializable {
    @SerializedName("NR_TEMPO_EXPIRA_TOKEN_MILLIS")
    public int iNrTempoExpiraTokenEmMillis = 0;
}
