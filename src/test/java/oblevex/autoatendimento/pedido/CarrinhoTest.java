package oblevex.autoatendimento.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static oblevex.autoatendimento.pedido.Cenario.toca;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import oblevex.autoatendimento.Hospedeiro;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.cardapio.Entrada;
import oblevex.autoatendimento.telas.FrmPedidoCarrinho;
import oblevex.autoatendimento.util.Apoio;

/** O carrinho: itens, taxa, total, formas de pagamento, sugestões, local de entrega, troco e remoção de item; a barra do carrinho no FrmPrincipal. */
@RunWith(RobolectricTestRunner.class)
public class CarrinhoTest {

    private Activity inicio;

    @Before
    public void prepara() throws Exception {
        inicio = Cenario.inicio();
    }

    @After
    public void restaura() throws Exception {
        Cenario.restaura();
    }

    public static String reais(double d) {
        return Apoio.formataNumeroComMoedaV2(d, "R$", 2);
    }

    public static String texto(Activity tela, int iId) {
        return ((TextView) tela.findViewById(iId)).getText().toString();
    }

    public static View linha(Activity tela, int iLista, int iPosicao, int iId) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView lista = tela.findViewById(iLista);
        View item = lista.findViewHolderForAdapterPosition(iPosicao).itemView;
        return iId == 0 ? item : item.findViewById(iId);
    }

    public static void confirmaDialogo() {
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdPositivo));
    }

    @Test
    public void carrinhoComTaxaLocalTrocoERemocao() throws Exception {
        Cenario.loja(inicio, 1, "FL_TIPO_USO_AUTO_ATEND", 2, "FL_PAGTO_CARRINHO", 1, "FL_UTILIZA_LOCAL_ENTREGA", 1, "DS_LOCAL_ENTREGA", "Onde entregar");
        Cenario.usuario(inicio);
        Cenario.carrinho(inicio, Cenario.produto(1, "X-Burguer", 25, 2, "Sem cebola"), Cenario.produto(2, "Refrigerante", 8, 1));
        Activity carrinho = Hospedeiro.abre(new Intent(inicio, FrmPedidoCarrinho.class), inicio);
        Hospedeiro.aguardaTarefas(carrinho);

        assertNull(Hospedeiro.dialogoAberto());
        assertEquals(reais(58), texto(carrinho, R.id.lblSubTotal));
        assertEquals(reais(5.8), texto(carrinho, R.id.lblTaxaServico));
        assertEquals(reais(63.8), texto(carrinho, R.id.lblTotal));
        assertEquals("Sem cebola", ((TextView) linha(carrinho, R.id.rcvCarrinho, 0, R.id.lblObservacoes)).getText().toString());
        assertEquals(5, ((RecyclerView) carrinho.findViewById(R.id.rcvFormasPagamento)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) carrinho.findViewById(R.id.rcvSugestao)).getAdapter().getItemCount());

        toca(carrinho.findViewById(R.id.cmdLocalEntrega));
        Activity lista = Hospedeiro.proximaTela(carrinho);
        toca(linha(lista, R.id.rcvListaSelecao, 1, 0));
        toca(lista.findViewById(R.id.cmdConfirmar));
        Hospedeiro.fecha(lista);
        assertEquals("Salão principal", ((EditText) carrinho.findViewById(R.id.txtLocalEntrega)).getText().toString());

        toca(linha(carrinho, R.id.rcvFormasPagamento, 0, 0));
        confirmaDialogo();
        Activity troco = Hospedeiro.proximaTela(carrinho);
        EditText txtTroco = troco.findViewById(R.id.txtGenericoTroco);
        for (char c : "10000".toCharArray())
            txtTroco.append(String.valueOf(c));
        assertNull(Hospedeiro.dialogoAberto());
        toca(troco.findViewById(R.id.fabGenerico));
        Hospedeiro.fecha(troco);
        assertEquals(reais(100).replaceAll("\\s", ""), texto(carrinho, R.id.lblTroco).replaceAll("\\s", ""));
        assertEquals(100, Apoio.obtemPedidoPrefs(carrinho).dNrValorTroco, 0.001);

        toca(linha(carrinho, R.id.rcvCarrinho, 1, R.id.imgExcluir));
        confirmaDialogo();
        assertEquals(reais(50), texto(carrinho, R.id.lblSubTotal));
        assertEquals(reais(55), texto(carrinho, R.id.lblTotal));
        assertEquals(1, Apoio.obtemPedidoPrefs(carrinho).arrItens.size());
    }

    @Test
    public void barraDoCarrinhoLevaAoCarrinhoEOPedidoEnviadoAosDetalhes() throws Exception {
        Cenario.loja(inicio, 1, "FL_TIPO_USO_AUTO_ATEND", 2, "FL_PAGTO_CARRINHO", 1, "FL_TIPO_VALIDACAO_AUTO_ATEND", 1, "FL_MOSTRA_AREA_CONTA_PEDIDO_AUTOATEND", 1);
        Cenario.carrinho(inicio, Cenario.produto(1, "X-Burguer", 25, 2));
        Activity principal = Entrada.entraNaLoja(inicio, 1, 12);
        Cenario.usuario(principal);
        assertEquals("2", texto(principal, R.id.lblQtdTotalProdutos));
        assertEquals(reais(50), texto(principal, R.id.lblValorTotal));

        toca(principal.findViewById(R.id.lnlCarrinhoPedido));
        Activity carrinho = Hospedeiro.proximaTela(principal);
        Hospedeiro.aguardaTarefas(carrinho);
        toca(linha(carrinho, R.id.rcvFormasPagamento, 1, 0));
        EnvioTest.confirmaComSenha(carrinho, R.id.cmdConfirmarPedido);
        Hospedeiro.aguardaTarefas(carrinho);
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));
        Hospedeiro.fecha(carrinho);

        assertEquals(View.GONE, principal.findViewById(R.id.lnlCarrinhoPedido).getVisibility());
        Activity detalhes = Hospedeiro.proximaTela(principal);
        assertEquals(principal.getString(R.string.numero_pedido) + " " + EnvioTest.ultimoPedido().get("CD_PEDIDO_POS").getAsInt(), texto(detalhes, R.id.lblNumeroPedido));
        assertEquals(detalhes.getString(R.string.pedido_aguardando_confirmacao), texto(detalhes, R.id.lblStatusPedido));
        assertEquals(reais(55), texto(detalhes, R.id.lblTotal));
        assertEquals(3, ((RecyclerView) principal.findViewById(R.id.rcvListaItensConta)).getAdapter().getItemCount());
    }
}
