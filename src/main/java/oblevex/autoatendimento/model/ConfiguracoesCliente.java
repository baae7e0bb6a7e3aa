/*
 * Serializable, Gson-mapped client settings with a single boolean flag that defaults to false when
 * the key is missing.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConfiguracoesCliente implements Serializable {

    @SerializedName( "FL_REALIZA_AUTENTICACAO_DOIS_FATORES" )
    public boolean bRealizaAutenticacaoDoisFatores = false;
}
