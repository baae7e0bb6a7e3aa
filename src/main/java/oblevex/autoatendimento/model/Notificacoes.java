/*
 * Notification record read through Gson, holding user and notification codes, short and full
 * message texts, and two Calendar timestamps that stay null when absent.
 */
package oblevex.autoatendimento.model;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

//Classe que representa as Notificações do usuário
public class Notificacoes {
    @SerializedName("CD_USUARIO_MOBILE")
    public int iCdUsuarioMobile = 0;
    @SerializedName("CD_NOTIFICACAO")
    public int iCdNotificacao = 0;
    @SerializedName("DS_MENSAGEM_CURTA")
    public String sDsMensagemCurta = "";
    @SerializedName("DS_MENSAGEM_COMPLETA")
    public String sDsMensagemCompleta = "";
    @SerializedName("DT_MENSAGEM")
    public Calendar calDtMensagem;
    @SerializedName("DT_MENSAGEM_LIDA")
    public Calendar calDtMensagemLida;
    public boolean bEstaExpandido = false;
}
