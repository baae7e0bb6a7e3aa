package oblevex.autoatendimento.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.telas.FrmSplash;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

/**
 * Shows each incoming push as a system notification and broadcasts
 * oblevex.autoatendimento.EVENTO_PUSH for the badge.
 */
public class FirebaseAutoAtendimentoOblevexMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseDeliveryOblevexMessagingService";
    private String channelId = "channelId";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        try {

            // Only messages with a notification payload get past here. Otherwise getNotification()
            // is null, and the exception is logged before any broadcast or notification.
            String sMensagem = remoteMessage.getNotification().getBody();

            // Define NotificationManager
            NotificationManager objNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Envia broadcast para mostrar o Badge
            Intent intent = new Intent("oblevex.autoatendimento.EVENTO_PUSH");
            // Sent before the notification is built, so the badge event still goes out if building
            // or posting fails.
            sendBroadcast(intent);

            // Definição de Channel para APIs >= 26... necessário criar o ID para cada Channel criado
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel ID is TAG and must match the ID given to NotificationCompat.Builder;
                // channelId is only the visible name. Calling this again for an existing ID does
                // not create a second channel.
                objNotificationManager.createNotificationChannel(
                        new NotificationChannel(TAG, channelId, NotificationManager.IMPORTANCE_HIGH));
            }

            mostraNotificacao(sMensagem, objNotificationManager);
        }
        catch(Exception ex) {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this),
                    Apoio.getArqErr());
        }
    }

    /**
     * Mostra Notificação na Barra de Notificações
     * @param sMensagem Mensagem a ser exibida (Corpo da Notificação)
     * @param objNotificationManager Manager de Notificações
     */
    private void mostraNotificacao(String sMensagem,
                                   NotificationManager objNotificationManager)
            throws Exception {

        // Intent de abertura do aplicativo que será chamada pela Notificação
        Intent intAppAberto = new Intent(this, FrmSplash.class);
        intAppAberto.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // This value is both the notification ID and the PendingIntent request code. Two pushes in
        // the same minute get the same ID, so the second replaces the first notification.
        int iIDNotificacao = geraIDNotificacao();
        // API 31 and later require FLAG_IMMUTABLE or FLAG_MUTABLE. FLAG_UPDATE_CURRENT refreshes
        // an existing PendingIntent with the same request code.
        PendingIntent objPendingIntent =
                PendingIntent.getActivity(this, iIDNotificacao, intAppAberto,
                        PendingIntent.FLAG_UPDATE_CURRENT |
                                PendingIntent.FLAG_IMMUTABLE);

        // Define o som da Notificação
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Define a notificação
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, TAG);
        builder.setContentTitle(getString(R.string.app_name));              // Título da Notificação
        builder.setContentText(sMensagem);                                  // Corpo da Notificação
        builder.setContentIntent(objPendingIntent);                         // Define a Intent a ser lançada
        builder.setSmallIcon(R.drawable.icone_notificacao);                 // Icone
        builder.setVibrate(new long[] { 500, 500, 500, 500, 500 });         // Vibração
        builder.setSound(sound);                                            // Som de notificação padrão do aparelho
        builder.setAutoCancel(true);                                        // autocancel = true
        builder.setColor(getResources().getColor(R.color.cor_app));

        // Envia a notificação
        Notification objNotification = builder.build();

        // Força a Flag de autocancel a TRUE
        objNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        objNotificationManager.notify( iIDNotificacao,        // ID da notificação
                objNotification);    // Notification
    }

    /**
     * Gera ID para a Notificação. Essa ID servirá posteriormente para identificar a Notificação.
     * A ID contém mês, dia, hora e minuto do sistema (com o ano, passaria do limite do int).
     * @return Valor da Notificação gerado a partir do horário do aparelho
     */
    private int geraIDNotificacao() throws Exception {
        Locale objLocale = null;

        int iIdioma = Apoio.idiomaAplicativo();
        if( iIdioma == 2 )
            objLocale = new Locale("pt", "BR");
        else if( iIdioma == 3 ) {
            objLocale = new Locale("pt", "BR");
        }
        else if( iIdioma == 1 )
            objLocale = new Locale("pt", "BR");

        // Read once so all four parts come from the same instant. Separate reads could straddle a
        // minute or day boundary.
        Calendar objCal = Calendar.getInstance();

        // Eight digits in MMddHHmm order, so a 14:05 timestamp ends in ...1405. 0 is the fallback
        // passed to tryParse.
        String sData = "";
        sData += new SimpleDateFormat("MM", objLocale).format(objCal.getTime());    // Mes
        sData += new SimpleDateFormat("dd", objLocale).format(objCal.getTime());    // Dia
        sData += new SimpleDateFormat("HH", objLocale).format(objCal.getTime());    // Hora
        sData += new SimpleDateFormat("mm", objLocale).format(objCal.getTime());    // Minuto

        return Apoio.tryParse(sData, 0);
    }
}
