/*
 * Exercises the orders tab of the main screen against the test server. Setup enters the store,
 * stores a user and taps the account item, so each test starts with the order list loaded.
 * pedidoNoServidor returns a server order by CD_PEDIDO, and tests edit it in place so the app's
 * next fetch sees the change. The tests cover the list status and the details screen with totals
 * and a status picked up by a timed check. They also cover the items screen, rating from both the
 * details and the list, and a push that reloads the list.
 */
package oblevex.autoatendimento.pedido;

import static org.junit.Assert.assertEquals;
import static oblevex.autoatendimento.pedido.CarrinhoTest.linha;
import static oblevex.autoatendimento.pedido.CarrinhoTest.reais;
import static oblevex.autoatendimento.pedido.CarrinhoTest.texto;
import static oblevex.autoatendimento.Hospedeiro.toca;
import static oblevex.autoatendimento.Hospedeiro.mensagem;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import oblevex.autoatendimento.Hospedeiro;
import oblevex.autoatendimento.TesteComServidor;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.cardapio.Entrada;

/** A aba de pedidos: lista, detalhes com o status consultado, itens e avaliação. */
@RunWith(RobolectricTestRunner.class)
public class PedidosTest extends TesteComServidor {

    /**
     * Main screen showing the orders tab, set up again before every test.
     */
    private Activity principal;

    @Before
    public void prepara() throws Exception {
        Activity inicio = Cenario.inicio();
        principal = Entrada.entraNaLoja(inicio, 1, 12);
        Cenario.usuario(principal);
        toca(principal.findViewById(R.id.item_conta));
        // Wait for the order list fetch; without it the adapter counts below would read an empty
        // list.
        Hospedeiro.aguardaTarefas(principal);
    }

    /**
     * Returns the first object in the server's pedidos collection whose CD_PEDIDO matches; callers
     * add status entries to it directly.
     */
    static JsonObject pedidoNoServidor(int iCdPedido) throws Exception {
        return Hospedeiro.servidor().primeiro("pedidos", p -> p.get("CD_PEDIDO").getAsInt() == iCdPedido);
    }

    /**
     * A star reads as lit only when its drawable was created from icone_estrela_amarela; any other
     * drawable reads as unlit.
     */
    private static boolean estrelaAcesa(android.view.View estrela) {
        return shadowOf(((ImageView) estrela).getDrawable()).getCreatedFromResId() == R.drawable.icone_estrela_amarela;
    }

    /** Na tela de avaliação: escolhe a estrela (0 nenhuma), escreve o comentário e envia. */
    private static void avalia(Activity avaliacao, int iEstrela, String sComentario) throws Exception {
        // Stars are numbered from 1: iEstrela 4 taps imgEstrela4 at index 3, and 0 taps none so
        // the missing-star check can be reached.
        int[] estrelas = {R.id.imgEstrela1, R.id.imgEstrela2, R.id.imgEstrela3, R.id.imgEstrela4, R.id.imgEstrela5};
        if (iEstrela > 0)
            toca(avaliacao.findViewById(estrelas[iEstrela - 1]));
        ((EditText) avaliacao.findViewById(R.id.txtAvaliacao)).setText(sComentario);
        toca(avaliacao.findViewById(R.id.cmdEnviarAvaliacao));
        // Wait for the send task so the resulting message dialog is already showing when the
        // caller reads it.
        Hospedeiro.aguardaTarefas(avaliacao);
    }

    @Test
    public void detalhesDoPedidoComTotaisEStatus() throws Exception {
        // The scenario has two orders: row 0 is still awaiting confirmation, and row 1 is order
        // 201, whose details are opened.
        assertEquals(2, ((RecyclerView) principal.findViewById(R.id.rcvListaItensConta)).getAdapter().getItemCount());
        assertEquals(principal.getString(R.string.pedido_aguardando_confirmacao), ((TextView) linha(principal, R.id.rcvListaItensConta, 0, R.id.lblStatusPedido)).getText().toString());
        toca(linha(principal, R.id.rcvListaItensConta, 1, 0));
        Activity detalhes = Hospedeiro.proximaTela(principal);

        assertEquals(principal.getString(R.string.numero_pedido) + " 201", texto(detalhes, R.id.lblNumeroPedido));
        // The totals add up as 58 subtotal plus 5.8 delivery minus 10 discount, giving 53.8.
        assertEquals(reais(58), texto(detalhes, R.id.lblSubtotal));
        assertEquals(reais(5.8), texto(detalhes, R.id.lblTaxaEntrega));
        assertEquals(reais(-10), texto(detalhes, R.id.lblDesconto));
        assertEquals(reais(53.8), texto(detalhes, R.id.lblTotal));
        assertEquals(detalhes.getString(R.string.pedido_confirmado), texto(detalhes, R.id.lblStatusPedido));

        JsonObject pedido = pedidoNoServidor(4001);
        // The second status entry is deep-copied so the original stays unchanged; the copy gets
        // NR_STATUS 4 and is appended as a third entry.
        JsonObject status = pedido.getAsJsonArray("ARR_STATUS").get(1).getAsJsonObject().deepCopy();
        status.addProperty("NR_STATUS", 4);
        pedido.getAsJsonArray("ARR_STATUS").add(status);
        // 61 seconds of looper time lets the details screen check the status again and show the
        // appended entry as finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Hospedeiro.aguardaTarefas(detalhes);
        assertEquals(detalhes.getString(R.string.pedido_finalizado), texto(detalhes, R.id.lblStatusPedido));
        toca(detalhes.findViewById(R.id.rltDetalhesStatusPedido));
        // Tapping the status area expands the history, with one row for each of the three status
        // entries.
        assertEquals(3, ((RecyclerView) detalhes.findViewById(R.id.rcvDetalhesStatusPedido)).getAdapter().getItemCount());
        assertEquals("19:42", ((TextView) linha(detalhes, R.id.rcvDetalhesStatusPedido, 0, R.id.lblHoraStatusPedido)).getText().toString());
    }

    @Test
    public void itensDoPedido() throws Exception {
        toca(linha(principal, R.id.rcvListaItensConta, 1, 0));
        Activity detalhes = Hospedeiro.proximaTela(principal);
        toca(detalhes.findViewById(R.id.lnlItensPedido));
        Activity itens = Hospedeiro.proximaTela(detalhes);
        // The item row text holds quantity 2, the name, the chosen observation and the line price
        // of 50.
        assertEquals("2\nX-Burguer\nSem cebola\n" + reais(50) + "\n", Hospedeiro.textos(linha(itens, R.id.rcvListaItens, 0, 0)));
        // The home button in the action bar closes the items screen.
        shadowOf(itens).clickMenuItem(android.R.id.home);
        Hospedeiro.fecha(itens);
    }

    @Test
    public void avaliacaoPelosDetalhesDoPedido() throws Exception {
        toca(linha(principal, R.id.rcvListaItensConta, 1, 0));
        Activity detalhes = Hospedeiro.proximaTela(principal);
        toca(detalhes.findViewById(R.id.lnlAreaAvaliacao));
        Activity avaliacao = Hospedeiro.proximaTela(detalhes);
        avalia(avaliacao, 4, "Chegou quente e rápido.");
        assertEquals(avaliacao.getString(R.string.msg_sucesso_envia_avaliacao), mensagem());
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));
        Hospedeiro.fecha(avaliacao);
        // After the success dialog the details screen reflects the rating: star 4 is lit and star
        // 5 is not, and the server order holds the count and comment.
        assertEquals(true, estrelaAcesa(detalhes.findViewById(R.id.imgEstrela4)));
        assertEquals(false, estrelaAcesa(detalhes.findViewById(R.id.imgEstrela5)));
        JsonObject pedido = pedidoNoServidor(4001);
        assertEquals(4, pedido.get("NR_QTDE_ESTRELAS").getAsInt());
        assertEquals("Chegou quente e rápido.", pedido.get("DS_AVALIACAO").getAsString());
    }

    @Test
    public void pushComATelaPrincipalAbertaRecarregaOsPedidos() throws Exception {
        // Order 4002 gets a copy of its first status with NR_STATUS 1 before the push arrives, so
        // a reload must show it as confirmed.
        JsonObject pedido = pedidoNoServidor(4002);
        JsonObject status = pedido.getAsJsonArray("ARR_STATUS").get(0).getAsJsonObject().deepCopy();
        status.addProperty("NR_STATUS", 1);
        pedido.getAsJsonArray("ARR_STATUS").add(status);

        Hospedeiro.entregaPush("Seu pedido foi confirmado");
        // Looping until row 0 exists and shows pedido_confirmado means the test passes only after
        // the push has reloaded the list.
        Hospedeiro.rodaAte(principal, () -> {
            RecyclerView.ViewHolder item = ((RecyclerView) principal.findViewById(R.id.rcvListaItensConta)).findViewHolderForAdapterPosition(0);
            return item != null && principal.getString(R.string.pedido_confirmado).equals(((TextView) item.itemView.findViewById(R.id.lblStatusPedido)).getText().toString());
        });
    }

    @Test
    public void avaliacaoSoDePedidoConfirmadoEUmaVez() throws Exception {
        // Row 0's order is not confirmed, so its rating area answers with msg_pedido_avaliacao and
        // no rating screen opens.
        toca(linha(principal, R.id.rcvListaItensConta, 0, R.id.lnlAreaAvaliacao));
        assertEquals(principal.getString(R.string.msg_pedido_avaliacao), mensagem());
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));

        toca(linha(principal, R.id.rcvListaItensConta, 1, R.id.lnlAreaAvaliacao));
        Activity avaliacao = Hospedeiro.proximaTela(principal);
        // No star gives the missing-star error first; then 3 stars with a comment of a single
        // space gives the blank-comment error.
        avalia(avaliacao, 0, "Bom");
        assertEquals(avaliacao.getString(R.string.msg_erro_estrela_avaliacao_branco), mensagem());
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));
        avalia(avaliacao, 3, " ");
        assertEquals(avaliacao.getString(R.string.msg_erro_comentario_avaliacao_branco), mensagem());
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));
        // Star 3 stays selected from the previous attempt, so calling with 0 and "Bom" sends the
        // rating, and OK dismisses the success dialog.
        avalia(avaliacao, 0, "Bom");
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));
        Hospedeiro.fecha(avaliacao);

        assertEquals(true, estrelaAcesa(linha(principal, R.id.rcvListaItensConta, 1, R.id.imgEstrela3)));
        assertEquals(false, estrelaAcesa(linha(principal, R.id.rcvListaItensConta, 1, R.id.imgEstrela4)));
        // A second rating of the same order is refused with msg_pedido_ja_tem_avaliacao.
        toca(linha(principal, R.id.rcvListaItensConta, 1, R.id.lnlAreaAvaliacao));
        assertEquals(principal.getString(R.string.msg_pedido_ja_tem_avaliacao), mensagem());
    }
}
