/*
 * Order rating exchanged through Gson: order code, user code held as a long, star count and
 * free-text remarks.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

//Classe que representa a Avaliação do Pedido
public class PedidoAvaliacao {
    @SerializedName("CD_PEDIDO")
    public int iCdPedido = 0;
    @SerializedName("CD_USUARIO")
    public long lCdUsuario = 0;
    @SerializedName("NR_QTDE_ESTRELAS")
    public int iNrQtdeEstrelas = 0;
    @SerializedName("DS_OBSERVACOES")
    public String sDsObservacoes = "";
}
