/*
 * Serializable, Gson-mapped store entry. Unlike most models here, its JSON keys are PascalCase,
 * such as DsNomeLoja.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DadosOndeUtilizar implements Serializable {

    @SerializedName( "DsNomeLoja" )
    public String sDsNomeLoja = "";

    @SerializedName( "DsEndereco" )
    public String sDsEndereco = "";

    @SerializedName( "DsTelefone" )
    public String sDsTelefone = "";

    @SerializedName( "DsFoto" )
    public String sDsFoto = "";
}
