/*
 * Drives the payment screens that follow order submission. Setup stores a user and opens the cart
 * from the inherited inicio screen. Each test then picks a payment row, confirms with the password
 * and follows the screens started from the cart. The Pix test checks that the shown, copied and
 * shared key all equal DS_CHAVE_PAGAMENTO on the last order. It also checks that the screen stays
 * open while the server is unpaid and closes once the server data is flagged paid. The Qlub test
 * checks the shown and launched URL, and that backing out leaves the order waiting.
 */
package oblevex.autoatendimento.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static oblevex.autoatendimento.pedido.CarrinhoTest.linha;
import static oblevex.autoatendimento.pedido.CarrinhoTest.texto;
import static oblevex.autoatendimento.Hospedeiro.toca;
import static oblevex.autoatendimento.pedido.EnvioTest.confirmaComSenha;
import static oblevex.autoatendimento.Hospedeiro.mensagem;
import static oblevex.autoatendimento.pedido.EnvioTest.ultimoPedido;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import oblevex.autoatendimento.Hospedeiro;
import oblevex.autoatendimento.R;

/** Pagamento por Pix e Qlub depois do envio: a chave ou o link, copiar, compartilhar e o status consultado. */
@RunWith(RobolectricTestRunner.class)
public class PagamentoDigitalTest extends TesteComCenario {

    /**
     * Cart screen opened anew before each test; every payment screen is looked up as the next
     * screen started from it.
     */
    private Activity carrinho;

    @Before
    public void abreCarrinho() throws Exception {
        Cenario.usuario(inicio);
        carrinho = EnvioTest.abreCarrinho(inicio, Cenario.produto(1, "X-Burguer", 25, 2));
    }

    @Test
    public void pixAguardaEFechaQuandoPago() throws Exception {
        // Row 3 of the payment list is the Pix option here, so the test depends on the list order.
        toca(linha(carrinho, R.id.rcvFormasPagamento, 3, 0));
        confirmaComSenha(carrinho, R.id.cmdConfirmarPedido);
        // Pix shows a dialog first, then a CPF screen that must be filled and closed before the
        // Pix screen can be taken as the next one.
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));
        Activity cpf = Hospedeiro.proximaTela(carrinho);
        ((EditText) cpf.findViewById(R.id.txtGenericoCPF)).setText("529.982.247-25");
        toca(cpf.findViewById(R.id.fabGenerico));
        Hospedeiro.fecha(cpf);
        Activity pix = Hospedeiro.proximaTela(carrinho);
        // Wait for background tasks so the order's key is already on screen and on the server when
        // it is read.
        Hospedeiro.aguardaTarefas(pix);

        String sChave = ultimoPedido().get("DS_CHAVE_PAGAMENTO").getAsString();
        assertEquals(sChave, texto(pix, R.id.lblCodigoPix));
        toca(pix.findViewById(R.id.cmdCopiar));
        assertEquals(sChave, ((ClipboardManager) pix.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(pix.getString(R.string.msg_pix_copiado_sucesso), mensagem());
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));
        toca(pix.findViewById(R.id.cmdCompartilhar));
        Intent escolha = shadowOf(pix).getNextStartedActivity();
        // Sharing starts a chooser, so the key is read from the wrapped EXTRA_INTENT rather than
        // from the chooser itself.
        assertEquals(sChave, ((Intent) escolha.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Advancing the main looper 15 seconds lets the status check run while the charge is
        // unpaid, so the screen must stay open and NR_STATUS_PAGTO_PIX stay 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Hospedeiro.aguardaTarefas(pix);
        assertFalse(pix.isFinishing());
        assertEquals(0, ultimoPedido().get("NR_STATUS_PAGTO_PIX").getAsInt());

        // Once cobrancaPaga is set, another 15 seconds closes the Pix screen; the cart then shows
        // the message with the POS order number, and the order has two status entries.
        Hospedeiro.servidor().dados.addProperty("cobrancaPaga", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Hospedeiro.fecha(pix);
        Hospedeiro.aguardaTarefas(carrinho);
        assertEquals("Pagamento confirmado! Pedido " + ultimoPedido().get("CD_PEDIDO_POS").getAsInt() + " enviado.", mensagem());
        assertEquals(2, ultimoPedido().getAsJsonArray("ARR_STATUS").size());
    }

    @Test
    public void qlubNaoPagoFicaAguardandoNaLista() throws Exception {
        // Row 4 is Qlub; unlike Pix, no dialog or CPF screen comes before the payment screen.
        toca(linha(carrinho, R.id.rcvFormasPagamento, 4, 0));
        confirmaComSenha(carrinho, R.id.cmdConfirmarPedido);
        Activity qlub = Hospedeiro.proximaTela(carrinho);
        Hospedeiro.aguardaTarefas(qlub);

        String sUrl = ultimoPedido().get("DS_URL_PAGAMENTO").getAsString();
        assertEquals(sUrl, texto(qlub, R.id.lblUrlQlub));
        // The same URL is also opened through a view intent as soon as the screen loads.
        assertEquals(sUrl, shadowOf(qlub).getNextStartedActivity().getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Hospedeiro.aguardaTarefas(qlub);
        assertFalse(qlub.isFinishing());

        // Backing out while unpaid closes the screen, and the cart reports the order as sent to
        // the list with the Pix status still 0.
        qlub.onBackPressed();
        Hospedeiro.fecha(qlub);
        assertEquals(carrinho.getString(R.string.msg_pedido_lista), mensagem());
        assertEquals(0, ultimoPedido().get("NR_STATUS_PAGTO_PIX").getAsInt());
    }
}
