package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

//Classe que representa o Objeto de resposta com o resultado.
public class ObjetoResposta {
    @SerializedName("Objeto")
    public String sObjeto = "";
    @SerializedName("Codigo")
    public int iCodigo = 0;
    @SerializedName("Mensagem")
    public String sMensagem = "";

    public ObjetoResposta(int iCodigo, String sMensagem, String sObjeto) {
        this.iCodigo = iCodigo;
        this.sMensagem = sMensagem;
        this.sObjeto = sObjeto;
    }
}
