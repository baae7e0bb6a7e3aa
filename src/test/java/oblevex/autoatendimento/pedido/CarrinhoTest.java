/*
 * Drives the cart screen through its totals, payment choices, delivery place, change amount, and
 * editing or removing lines, using carts prepared by Cenario and EnvioTest. Some tests open the
 * cart directly; others enter the store first and reach the cart through the cart bar in
 * FrmPrincipal, keeping that screen in the principal field. Expected values go through the same
 * formatting helpers the app uses, so currency text matches exactly. The static helpers at the top
 * are shared with CartoesTest.
 */
package oblevex.autoatendimento.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static oblevex.autoatendimento.Hospedeiro.toca;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import oblevex.autoatendimento.Hospedeiro;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.cardapio.Entrada;
import oblevex.autoatendimento.telas.FrmPrincipal;
import oblevex.autoatendimento.fidelizacao.Sessao;
import oblevex.autoatendimento.model.CupomDesconto;
import oblevex.autoatendimento.model.PedidoCarrinho;
import oblevex.autoatendimento.model.PedidoCarrinhoItem;
import oblevex.autoatendimento.produto.ComboTest;
import oblevex.autoatendimento.produto.ProdutoTest;
import oblevex.autoatendimento.util.Apoio;

/** O carrinho: itens, taxa, total, formas de pagamento, sugestões, local de entrega, troco, remoção e edição de item, limpar itens; a barra do carrinho no FrmPrincipal. */
@RunWith(RobolectricTestRunner.class)
public class CarrinhoTest extends TesteComCenario {

    /**
     * Set only by carrinhoPelaBarra, so tests that open the cart another way leave it null.
     */
    private Activity principal;

    /**
     * Uses the app's own currency formatter, including its non-breaking space, so the expected
     * text compares equal to the labels.
     */
    public static String reais(double d) {
        return Apoio.formataNumeroComMoedaV2(d, "R$", 2);
    }

    public static String texto(Activity tela, int iId) {
        return ((TextView) tela.findViewById(iId)).getText().toString();
    }

    /**
     * An id of 0 returns the whole row, which is what a tap on the line itself needs.
     */
    public static View linha(Activity tela, int iLista, int iPosicao, int iId) {
        View item = Sessao.item(tela.findViewById(iLista), iPosicao);
        return iId == 0 ? item : item.findViewById(iId);
    }

    /**
     * Accepts whichever dialog is open through its positive button; callers must have triggered
     * one, or dialogoAberto has nothing to offer.
     */
    public static void confirmaDialogo() {
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdPositivo));
    }

    /** FrmPrincipal na loja 1 e o carrinho aberto pela barra dele. */
    private Activity carrinhoPelaBarra() throws Exception {
        // Enters store 1 through the normal entry chain, so the bar reflects the stored cart.
        principal = Entrada.entraNaLoja(inicio, 1, 12);
        toca(principal.findViewById(R.id.lnlCarrinhoPedido));
        Activity carrinho = Hospedeiro.proximaTela(principal);
        // The cart loads its lists asynchronously, so tasks are drained before returning it.
        Hospedeiro.aguardaTarefas(carrinho);
        return carrinho;
    }

    /** Com a Ana na conta o carrinho abre sem aviso e mostra subtotal, taxa, total, a observação da linha, as formas de pagamento e as sugestões. */
    @Test
    public void carrinhoMostraTotaisTaxaEListas() throws Exception {
        Cenario.usuario(inicio);
        // Subtotal is 25 × 2 + 8 × 1 = 58; a 10% service fee gives 5.8 and a total of 63.8.
        Activity carrinho = EnvioTest.abreCarrinho(inicio, Cenario.produto(1, "X-Burguer", 25, 2, "Sem cebola"), Cenario.produto(2, "Refrigerante", 8, 1));

        assertNull(Hospedeiro.dialogoAberto());
        assertEquals(reais(58), texto(carrinho, R.id.lblSubTotal));
        assertEquals(reais(5.8), texto(carrinho, R.id.lblTaxaServico));
        assertEquals(reais(63.8), texto(carrinho, R.id.lblTotal));
        assertEquals("Sem cebola", ((TextView) linha(carrinho, R.id.rcvCarrinho, 0, R.id.lblObservacoes)).getText().toString());
        // The row counts are the payment forms and suggestions that the server data provides for
        // this store.
        assertEquals(5, ((RecyclerView) carrinho.findViewById(R.id.rcvFormasPagamento)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) carrinho.findViewById(R.id.rcvSugestao)).getAdapter().getItemCount());
    }

    /** Na loja com local de entrega, o local escolhido na lista vai para o campo do carrinho. */
    @Test
    public void localDeEntregaEscolhidoNaLista() throws Exception {
        // Turns on the store flag that shows the delivery place field before the cart opens.
        Cenario.loja(inicio, 1, "FL_UTILIZA_LOCAL_ENTREGA", 1);
        Activity carrinho = EnvioTest.abreCarrinho(inicio, Cenario.produto(1, "X-Burguer", 25, 2));
        toca(carrinho.findViewById(R.id.cmdLocalEntrega));
        Activity lista = Hospedeiro.proximaTela(carrinho);
        // Picks the second place in the selection list; confirming and closing the list hands it
        // back to the cart.
        toca(linha(lista, R.id.rcvListaSelecao, 1, 0));
        toca(lista.findViewById(R.id.cmdConfirmar));
        Hospedeiro.fecha(lista);
        assertEquals("Salão principal", ((EditText) carrinho.findViewById(R.id.txtLocalEntrega)).getText().toString());
    }

    /** Pagando em dinheiro, o troco digitado aparece no carrinho e fica no pedido. */
    @Test
    public void trocoDoDinheiroFicaNoPedido() throws Exception {
        Activity carrinho = EnvioTest.abreCarrinho(inicio, Cenario.produto(1, "X-Burguer", 25, 2));
        // The first payment form asks for confirmation and then opens the change screen.
        toca(linha(carrinho, R.id.rcvFormasPagamento, 0, 0));
        confirmaDialogo();
        Activity troco = Hospedeiro.proximaTela(carrinho);
        EditText txtTroco = troco.findViewById(R.id.txtGenericoTroco);
        // Digits are appended one at a time as a keyboard would; "10000" is read as 100.00, so the
        // last two digits are the cents.
        for (char c : "10000".toCharArray())
            txtTroco.append(String.valueOf(c));
        // Typing alone must not raise any validation dialog.
        assertNull(Hospedeiro.dialogoAberto());
        toca(troco.findViewById(R.id.fabGenerico));
        Hospedeiro.fecha(troco);
        // Whitespace is stripped on both sides because the label and the formatter may space the
        // symbol differently.
        assertEquals(reais(100).replaceAll("\\s", ""), texto(carrinho, R.id.lblTroco).replaceAll("\\s", ""));
        assertEquals(100, Apoio.obtemPedidoPrefs(carrinho).dNrValorTroco, 0.001);
    }

    /** Remover uma linha tira o item do pedido e refaz subtotal e total. */
    @Test
    public void removeLinhaERefazOsTotais() throws Exception {
        Activity carrinho = EnvioTest.abreCarrinho(inicio, Cenario.produto(1, "X-Burguer", 25, 2), Cenario.produto(2, "Refrigerante", 8, 1));
        // Removes the second line, the 8.00 drink, after confirmation.
        toca(linha(carrinho, R.id.rcvCarrinho, 1, R.id.imgExcluir));
        confirmaDialogo();
        // Subtotal falls to 50 and the total to 55, which is 50 plus the 10% fee of 5.
        assertEquals(reais(50), texto(carrinho, R.id.lblSubTotal));
        assertEquals(reais(55), texto(carrinho, R.id.lblTotal));
        assertEquals(1, Apoio.obtemPedidoPrefs(carrinho).arrItens.size());
    }

    @Test
    public void barraDoCarrinhoLevaAoCarrinhoEOPedidoEnviadoAosDetalhes() throws Exception {
        // Puts a cart of 2 × 25 into preferences before entering, so the bar appears at once.
        Cenario.carrinho(inicio, Cenario.produto(1, "X-Burguer", 25, 2));
        Activity principal = Entrada.entraNaLoja(inicio, 1, 12);
        Cenario.usuario(principal);
        // The bar shows the item count and value of the stored cart: 2 units, 50.00.
        assertEquals("2", texto(principal, R.id.lblQtdTotalProdutos));
        assertEquals(reais(50), texto(principal, R.id.lblValorTotal));

        toca(principal.findViewById(R.id.lnlCarrinhoPedido));
        Activity carrinho = Hospedeiro.proximaTela(principal);
        Hospedeiro.aguardaTarefas(carrinho);
        toca(linha(carrinho, R.id.rcvFormasPagamento, 1, 0));
        // Confirming the order asks for the user's password; EnvioTest.confirmaComSenha supplies
        // it.
        EnvioTest.confirmaComSenha(carrinho, R.id.cmdConfirmarPedido);
        Hospedeiro.aguardaTarefas(carrinho);
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));
        Hospedeiro.fecha(carrinho);

        // After a successful send the cart is empty, so the bar hides.
        assertEquals(View.GONE, principal.findViewById(R.id.lnlCarrinhoPedido).getVisibility());
        Activity detalhes = Hospedeiro.proximaTela(principal);
        // The details screen shows the number that the server gave the last order it received.
        assertEquals(principal.getString(R.string.numero_pedido) + " " + EnvioTest.ultimoPedido().get("CD_PEDIDO_POS").getAsInt(), texto(detalhes, R.id.lblNumeroPedido));
        assertEquals(detalhes.getString(R.string.pedido_aguardando_confirmacao), texto(detalhes, R.id.lblStatusPedido));
        // The order total is 55: 50 plus the 10% fee.
        assertEquals(reais(55), texto(detalhes, R.id.lblTotal));
        assertEquals(3, ((RecyclerView) principal.findViewById(R.id.rcvListaItensConta)).getAdapter().getItemCount());
    }

    /** Editar a linha de um produto: FrmMaterialCardapio abre com ela e a linha muda no lugar (observação e quantidade), com os totais. */
    @Test
    public void editaLinhaDeProduto() throws Exception {
        // The first line is a 27.50 product with an observation already chosen, so editing must
        // restore that choice.
        Cenario.carrinho(inicio, Cenario.produto(102, "X-Salada", 27.5, 1, "Sem tomate"), Cenario.produto(2, "Refrigerante", 8, 1));
        Activity carrinho = carrinhoPelaBarra();
        toca(linha(carrinho, R.id.rcvCarrinho, 0, R.id.imgEditar));
        Activity produto = Hospedeiro.proximaTela(carrinho);
        Hospedeiro.aguardaTarefas(produto);
        // The editor opens with the line's observation already checked.
        assertTrue(((CheckBox) linha(produto, R.id.rcvObservacoes, 0, R.id.chkSelecionado)).isChecked());
        // Unchecks the first observation and checks the second, then raises the quantity from 1 to
        // 2.
        toca(linha(produto, R.id.rcvObservacoes, 0, 0));
        toca(linha(produto, R.id.rcvObservacoes, 1, 0));
        toca(produto.findViewById(R.id.imgIncrementar));
        toca(produto.findViewById(R.id.cmdConfirmar));
        Hospedeiro.fecha(produto);

        // The line is replaced in place: 2 × 27.50 = 55.00, with only the new observation shown.
        assertEquals("2x\nX-Salada\nSem alface\nR$\u00a055,00\n", Hospedeiro.textos(linha(carrinho, R.id.rcvCarrinho, 0, 0)));
        assertEquals(2, ((RecyclerView) carrinho.findViewById(R.id.rcvCarrinho)).getAdapter().getItemCount());
        // Subtotal 63 is 55 for the edited line plus 8 for the untouched drink, and 3 units in
        // total.
        assertEquals(reais(63), texto(carrinho, R.id.lblSubTotal));
        assertEquals(3, Apoio.obtemPedidoPrefs(carrinho).iQuantidadeTotalItens);
    }

    /** Editar a linha de um combo: as seções (FrmSecaoCombo) abrem com as escolhas dela e o resumo (FrmConcluirCombo) a grava no lugar; abaixo do mínimo do cupom, o cupom sai. */
    @Test
    public void editaLinhaDeCombo() throws Exception {
        PedidoCarrinhoItem combo = Cenario.combo(1, 0, 2, 0, 1, 0, 0, 0, 0);
        // Quantity and total price are doubled together so the stored line stays consistent at 2
        // combos.
        combo.material.iQuantidade = 2;
        combo.dNrPrecoTotal *= 2;
        PedidoCarrinho pedido = Cenario.carrinho(inicio, combo);
        pedido.cupomDesconto = new CupomDesconto();
        // A coupon with a 60.00 minimum is stored with the cart; it stays while the two combos are
        // above that minimum.
        pedido.cupomDesconto.dNrValorMinimo = 60;
        Apoio.atualizaPedidoCarrinho(inicio, pedido);
        Activity carrinho = carrinhoPelaBarra();
        assertEquals("1 - X-Burger\n2 - Batata frita\n1 - Refrigerante lata", ((TextView) linha(carrinho, R.id.rcvCarrinho, 0, R.id.lblObservacoes)).getText().toString());

        toca(linha(carrinho, R.id.rcvCarrinho, 0, R.id.imgEditar));
        Activity secao = Hospedeiro.proximaTela(carrinho);
        // The first section reopens with the line's earlier choice checked.
        assertTrue(((CheckBox) linha(secao, R.id.rcvCombos, 0, R.id.chkSelecionado)).isChecked());
        secao = ComboTest.proxima(carrinho, secao);
        // In the next section one unit moves from the first option to the second, giving one fries
        // and one onion rings.
        toca(linha(secao, R.id.rcvCombos, 0, R.id.cmdMenos));
        toca(linha(secao, R.id.rcvCombos, 1, R.id.cmdMais));
        // Four more advances run through the remaining sections to the summary screen.
        Activity resumo = ComboTest.proxima(carrinho, ComboTest.proxima(carrinho, ComboTest.proxima(carrinho, ComboTest.proxima(carrinho, secao))));
        assertEquals("2", texto(resumo, R.id.lblMaterialQtdTotal));
        // Lowers the combo count from 2 to 1, which drops the line to 37.90, below the 60.00
        // minimum.
        toca(resumo.findViewById(R.id.imgDecrementar));
        toca(resumo.findViewById(R.id.cmdConfirmar));
        Hospedeiro.fecha(resumo);

        // The warning fills the {0} placeholder with the formatted minimum.
        assertEquals(carrinho.getString(R.string.msg_erro_valor_minimo_remove).replace("{0}", reais(60)), Hospedeiro.mensagem());
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));
        // Acknowledging the warning removes the coupon from the stored order.
        assertNull(Apoio.obtemPedidoPrefs(carrinho).cupomDesconto);
        assertEquals(1, ((RecyclerView) carrinho.findViewById(R.id.rcvCarrinho)).getAdapter().getItemCount());
        assertEquals("1x\nCombo Burger\n1 - X-Burger\n1 - Batata frita\n1 - Onion rings\n1 - Refrigerante lata\nR$\u00a037,90\n", Hospedeiro.textos(linha(carrinho, R.id.rcvCarrinho, 0, 0)));
        assertEquals(reais(37.9), texto(carrinho, R.id.lblSubTotal));
        assertEquals(1, Apoio.obtemPedidoPrefs(carrinho).iQuantidadeTotalItens);
    }

    /** Na loja que só monta o pedido (uso 0) o botão limpa os itens: o carrinho fecha vazio e a barra some. */
    @Test
    public void limparItensEsvaziaOCarrinho() throws Exception {
        // Usage type 0 turns the confirm button into a clear-items button.
        Cenario.loja(inicio, 1, "FL_TIPO_USO_AUTO_ATEND", 0);
        Cenario.carrinho(inicio, Cenario.produto(1, "X-Burguer", 25, 2));
        Activity carrinho = carrinhoPelaBarra();
        Button cmdConfirmarPedido = carrinho.findViewById(R.id.cmdConfirmarPedido);
        assertEquals(carrinho.getString(R.string.limpar_itens), cmdConfirmarPedido.getText().toString());
        toca(cmdConfirmarPedido);
        confirmaDialogo();
        Hospedeiro.fecha(carrinho);

        // Items are cleared in preferences as well as on screen.
        assertEquals(0, Apoio.obtemPedidoPrefs(principal).arrItens.size());
        assertEquals(View.GONE, principal.findViewById(R.id.lnlCarrinhoPedido).getVisibility());

        // Com o carrinho vazio a loja muda (como em FrmLojaSelecao): o item seguinte é da loja nova.
        Cenario.loja(principal, 3);
        // Reopens FrmPrincipal so the screen loads the store that was just stored.
        Activity loja3 = Hospedeiro.abre(new Intent(principal, FrmPrincipal.class), principal);
        Hospedeiro.aguardaTarefas(loja3);
        Activity produto = ProdutoTest.abreProduto(loja3, "X-Burger");
        toca(produto.findViewById(R.id.cmdConfirmar));
        Hospedeiro.fecha(produto);
        // Because the cart was empty, the first item added belongs to store 3 and the order takes
        // that store's code.
        assertEquals(3, Apoio.obtemPedidoPrefs(loja3).iCdLoja);
    }
}
