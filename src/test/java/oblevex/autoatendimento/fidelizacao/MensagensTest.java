/*
 * Exercises the user-facing messages end to end against the fake server behind Hospedeiro: the
 * notifications list, a failed load with retry, the push token, an incoming push, and the contact
 * form. Each screen test goes through Sessao.abre, which stores store 1 and the given user code
 * before opening the screen. Several tests change Hospedeiro.servidor().dados before or during a
 * test and then check what the screen or the server data holds afterwards.
 */
package oblevex.autoatendimento.fidelizacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import oblevex.autoatendimento.Hospedeiro;
import oblevex.autoatendimento.TesteComServidor;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.firebase.FirebaseAutoAtendimentoOblevexInstanceIDService;
import oblevex.autoatendimento.telas.FrmFaleConosco;
import oblevex.autoatendimento.telas.FrmNotificacoes;
import oblevex.autoatendimento.telas.FrmSplash;
import oblevex.autoatendimento.util.Apoio;

/** Notificações do usuário, push e fale conosco. */
@RunWith(RobolectricTestRunner.class)
public class MensagensTest extends TesteComServidor {


    /**
     * Expanding a row reveals its description, and a pull-to-refresh picks up a notification added
     * on the server after the screen opened.
     */
    @Test
    public void notificacoesExpandemEAtualizam() throws Exception {
        Activity tela = Sessao.abre(FrmNotificacoes.class, 1);
        RecyclerView lista = tela.findViewById(R.id.rcvNotificacoes);
        assertEquals(2, lista.getAdapter().getItemCount());
        // Collapsed, the row shows only the formatted date and the short message, joined one per
        // line by Hospedeiro.textos; the description is not in that text yet.
        assertEquals("10 de dezembro de 2026 às 19:42\nSeu pedido está pronto\n", Hospedeiro.textos(Sessao.item(lista, 0)));
        // The tap expands the first row, so lblDescricao must become visible with the full text.
        Hospedeiro.toca(Sessao.item(lista, 0));
        assertEquals("Retire o pedido 1234 no balcão.", ((TextView) Sessao.item(lista, 0).findViewById(R.id.lblDescricao)).getText().toString());
        assertEquals(View.VISIBLE, Sessao.item(lista, 0).findViewById(R.id.lblDescricao).getVisibility());

        JsonArray notificacoes = Hospedeiro.servidor().dados.getAsJsonArray("notificacoesUsuarios");
        // Copying an existing record keeps every field the list needs; only the short message and
        // the date are changed, to a later date than the others.
        JsonObject nova = notificacoes.get(1).getAsJsonObject().deepCopy();
        nova.addProperty("DS_MENSAGEM_CURTA", "Cupom liberado");
        nova.addProperty("DT_MENSAGEM", "2026-12-15 08:00:00.000");
        notificacoes.add(nova);
        // A simulated drag on the refresh layout, since Robolectric does not run the animation end
        // that fires the listener.
        Sessao.puxa(tela.findViewById(R.id.swipeRefreshNotificacoes));
        // The reload is asynchronous, so the test waits until the adapter holds the third row
        // before reading it.
        Hospedeiro.rodaAte(tela, () -> lista.getAdapter().getItemCount() == 3);
        // The new record, with the latest date, ends up at position 0, so the list is ordered
        // newest first.
        assertEquals("Cupom liberado", ((TextView) Sessao.item(lista, 0).findViewById(R.id.lblTitulo)).getText().toString());
    }

    @Test
    public void falhaAoCarregarNotificacoesOfereceTentarNovamente() throws Exception {
        // Removing the array makes the first load fail; the finally block puts it back even when
        // opening the screen throws, so the retry and later tests see the data.
        JsonElement notificacoes = Hospedeiro.servidor().dados.remove("notificacoesUsuarios");
        Activity tela;
        try {
            tela = Sessao.abre(FrmNotificacoes.class, 1);
        } finally {
            Hospedeiro.servidor().dados.add("notificacoesUsuarios", notificacoes);
        }
        assertEquals(View.VISIBLE, tela.findViewById(R.id.lnlPrincipal).getVisibility());
        Hospedeiro.toca(tela.findViewById(R.id.cmdTentarNovamente));
        Hospedeiro.aguardaTarefas(tela);
        // After a successful retry the button is gone from the view tree, not just hidden, which
        // is why findViewById returns null.
        assertNull(tela.findViewById(R.id.cmdTentarNovamente));
        assertEquals(2, ((RecyclerView) tela.findViewById(R.id.rcvNotificacoes)).getAdapter().getItemCount());
    }

    @Test
    public void tokenNovoVaiNoRegistroDoAparelho() throws Exception {
        FirebaseAutoAtendimentoOblevexInstanceIDService servico =
                Robolectric.buildService(FirebaseAutoAtendimentoOblevexInstanceIDService.class).create().get();
        // The new token is stored on the device even though no user is logged in, and
        // obtemTokenSemUsuario reads it back.
        servico.onNewToken("token-do-aparelho");
        assertEquals("token-do-aparelho", Apoio.obtemTokenSemUsuario(servico).sDsToken);
    }

    @Test
    public void pushSemATelaPrincipalMostraNotificacaoQueAbreOApp() throws Exception {
        // The notification id comes from the clock as month, day, hour and minute; at most
        // 12312359, it fits in an int.
        SimpleDateFormat formato = new SimpleDateFormat("MMddHHmm");
        int iAntes = Integer.parseInt(formato.format(new Date()));
        Service servico = Hospedeiro.entregaPush("Seu pedido está pronto");
        int iDepois = Integer.parseInt(formato.format(new Date()));

        NotificationManager nm = servico.getSystemService(NotificationManager.class);
        ShadowNotificationManager snm = shadowOf(nm);
        Notification notificacao = snm.getNotification(iAntes) != null ? snm.getNotification(iAntes) : snm.getNotification(iDepois);
        assertNotNull(notificacao);
        assertEquals("Seu pedido está pronto", notificacao.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.icone_notificacao, notificacao.getSmallIcon().getResId());
        // The channel must exist as well, or the notification would not show on newer Android
        // versions.
        assertNotNull(nm.getNotificationChannel(notificacao.getChannelId()));
        // Tapping the notification starts FrmSplash, so the app opens through its normal start
        // chain.
        assertEquals(FrmSplash.class.getName(), shadowOf(notificacao.contentIntent).getSavedIntent().getComponent().getClassName());
        // Besides the notification, the service sends an app broadcast that open screens can react
        // to.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "oblevex.autoatendimento.EVENTO_PUSH".equals(intent.getAction())));
    }

    @Test
    public void faleConoscoConfereEEnviaAMensagem() throws Exception {
        Activity tela = Sessao.abre(FrmFaleConosco.class, 1);
        EditText txtMensagem = tela.findViewById(R.id.txtMensagem);
        View fab = tela.findViewById(R.id.fabEnviarMensagem);
        int iEnviadas = Hospedeiro.servidor().dados.getAsJsonArray("mensagensFaleConosco").size();

        // Spaces only count as blank and give the blank error before the length check.
        txtMensagem.setText("   ");
        Hospedeiro.toca(fab);
        assertEquals(tela.getString(R.string.msg_erro_mensagem_branco), Hospedeiro.mensagem());
        txtMensagem.setText("Oi!!");
        Hospedeiro.toca(fab);
        assertEquals(tela.getString(R.string.msg_erro_minimo_caracteres), Hospedeiro.mensagem());
        assertEquals(iEnviadas, Hospedeiro.servidor().dados.getAsJsonArray("mensagensFaleConosco").size());

        txtMensagem.setText(" Adorei o lanche ");
        Hospedeiro.toca(fab);
        Hospedeiro.aguardaTarefas(tela);
        assertEquals(tela.getString(R.string.msg_sucesso_envio_mensagem), Hospedeiro.mensagem());
        assertEquals("", txtMensagem.getText().toString());
        JsonArray enviadas = Hospedeiro.servidor().dados.getAsJsonArray("mensagensFaleConosco");
        JsonObject ultima = enviadas.get(enviadas.size() - 1).getAsJsonObject();
        // The sent text is trimmed; the user and store codes come from the session that
        // Sessao.abre stored.
        assertEquals("Adorei o lanche", ultima.get("DsMensagem").getAsString());
        assertEquals(1, ultima.get("CdUsuario").getAsInt());
        assertEquals(1, ultima.get("CdLoja").getAsInt());
    }
}
