/*
 * Drives the cardápio screen's toolbar menu under Robolectric against the test server that
 * TesteComServidor provides. Each test enters store 1 at table 5 through Entrada.entraNaLoja,
 * clicks menu items through the activity's shadow, and waits with Hospedeiro.aguardaTarefas for
 * the background requests to finish. It then checks the message shown and what the server recorded
 * in Hospedeiro.servidor().dados.
 */
package oblevex.autoatendimento.produto;

import static oblevex.autoatendimento.pedido.CarrinhoTest.confirmaDialogo;
import static oblevex.autoatendimento.Hospedeiro.toca;
import static oblevex.autoatendimento.Hospedeiro.mensagem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import oblevex.autoatendimento.Hospedeiro;
import oblevex.autoatendimento.TesteComServidor;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.cardapio.Entrada;
import oblevex.autoatendimento.pedido.Cenario;
import oblevex.autoatendimento.util.Apoio;

/** Os itens da barra do cardápio: chamar o garçom (e a espera de 10 s entre chamadas) e mudar de loja. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarTest extends TesteComServidor {


    /**
     * Waiter calls the test server has received, read from its data under "chamadosGarcom"; the
     * tests read it after each click to compare the content or count the calls.
     */
    private static JsonArray chamados() throws Exception {
        return Hospedeiro.servidor().dados.getAsJsonArray("chamadosGarcom");
    }

    @Test
    public void garcomChamadoAMesaQuandoALojaPermite() throws Exception {
        Activity principal = Entrada.entraNaLoja(Hospedeiro.inicio(), 1, 5);
        // The click sends the call; waiting for tasks lets the request finish before the dialog
        // message and the server record are checked, and the record carries the store and table
        // given to entraNaLoja.
        shadowOf(principal).clickMenuItem(R.id.mnuChamarGarcom);
        Hospedeiro.aguardaTarefas(principal);
        assertEquals(principal.getString(R.string.msg_garcom_chamado), mensagem());
        assertEquals("[{\"CD_LOJA\":1,\"CD_MESA\":5}]", chamados().toString());

        // Setting the store's FL_CHAMAR_GARCOM to 0 on the server only takes effect on a new
        // entry, which is why the store is entered again before the item is checked as hidden.
        Hospedeiro.servidor().loja(1).addProperty("FL_CHAMAR_GARCOM", 0);
        principal = Entrada.entraNaLoja(Hospedeiro.inicio(), 1, 5);
        assertFalse(((Toolbar) principal.findViewById(R.id.toolbar)).getMenu().findItem(R.id.mnuChamarGarcom).isVisible());
    }

    @Test
    public void novaChamadaSoDepoisDe10Segundos() throws Exception {
        Activity principal = Entrada.entraNaLoja(Hospedeiro.inicio(), 1, 5);
        shadowOf(principal).clickMenuItem(R.id.mnuChamarGarcom);
        Hospedeiro.aguardaTarefas(principal);
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));
        // After 8 s on the main looper clock, still short of the 10 s gap, the second click is
        // refused with a message and sends nothing, so the server keeps 1 call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        shadowOf(principal).clickMenuItem(R.id.mnuChamarGarcom);
        assertEquals(principal.getString(R.string.msg_erro_intervalo_chamada), mensagem());
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));
        assertEquals(1, chamados().size());

        // These 2 s bring the total since the first call to 10 s, so this click goes through and
        // the server reaches 2 calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(principal).clickMenuItem(R.id.mnuChamarGarcom);
        Hospedeiro.aguardaTarefas(principal);
        assertEquals(principal.getString(R.string.msg_garcom_chamado), mensagem());
        assertEquals(2, chamados().size());
    }

    @Test
    public void mudarDeLojaEsvaziaOCarrinhoECarregaOCardapioECoresDaNova() throws Exception {
        Activity inicio = Hospedeiro.inicio();
        // The cart gets a product before the store is entered, so the test can show that switching
        // stores empties it.
        Cenario.carrinho(inicio, Cenario.produto(101, "X-Burger", 25.9, 1));
        Activity principal = Entrada.entraNaLoja(inicio, 1, 5);
        // With PREFS_LOJA_ORIGINAL set to 0, rebuilding the menu and idling the looper makes the
        // store-switch item visible.
        Apoio.gravaPrefsValorInt(principal, "PREFS_LOJA_ORIGINAL", 0);
        principal.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Toolbar) principal.findViewById(R.id.toolbar)).getMenu().findItem(R.id.mnuRestaurantes).isVisible());

        shadowOf(principal).clickMenuItem(R.id.mnuRestaurantes);
        Activity lojas = Hospedeiro.proximaTela(principal);
        Hospedeiro.aguardaTarefas(lojas);
        toca(Entrada.clicavelCom(lojas.findViewById(R.id.rcvEstabelecimentos), "Central Burger - Shopping"));
        assertEquals(lojas.getString(R.string.msg_mudou_loja), mensagem());
        // Confirming the change, closing the list screen and waiting for the main screen's tasks
        // reloads it for store 3.
        confirmaDialogo();
        Hospedeiro.fecha(lojas);
        Hospedeiro.aguardaTarefas(principal);

        assertNull(Hospedeiro.dialogoAberto());
        assertEquals(3, Apoio.retornaDadosLoja(principal).iCdLoja);
        assertEquals("LANCHES\nX-Burger\nPão, hambúrguer de 150 g e queijo.\nVer mais\nR$\u00a026,90\n",
                Hospedeiro.textos(principal.findViewById(R.id.rcvItensCardapio)));
        assertNull(Apoio.obtemPedidoPrefs(principal));
        View barra = principal.findViewById(R.id.lnlCarrinhoPedido);
        assertEquals(View.GONE, barra.getVisibility());
        assertEquals(ContextCompat.getColor(principal, R.color.cor_carrinho), ((ColorDrawable) barra.getBackground()).getColor());
    }
}
