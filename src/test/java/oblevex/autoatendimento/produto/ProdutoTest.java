/*
 * Tests single-product ordering against the test server. linhaDoCardapio finds a menu row by name
 * and abreProduto opens it and waits for it to load; other test classes reuse both. The tests
 * cover required and typed observations with quantity, the "ver mais" dialog, search and the way
 * back to it, and suggestions after adding. They also cover the cart rules: lines with equal
 * observations merge, a per-product maximum applies, an edit may not duplicate a line, and a cart
 * from another store must be emptied. Results are read from the cart in prefs and from the main
 * screen's cart bar.
 */
package oblevex.autoatendimento.produto;

import static oblevex.autoatendimento.pedido.CarrinhoTest.confirmaDialogo;
import static oblevex.autoatendimento.pedido.CarrinhoTest.linha;
import static oblevex.autoatendimento.pedido.CarrinhoTest.texto;
import static oblevex.autoatendimento.Hospedeiro.mensagem;
import static oblevex.autoatendimento.Hospedeiro.toca;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import oblevex.autoatendimento.Hospedeiro;
import oblevex.autoatendimento.TesteComServidor;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.cardapio.Entrada;
import oblevex.autoatendimento.fidelizacao.Sessao;
import oblevex.autoatendimento.model.PedidoCarrinho;
import oblevex.autoatendimento.model.PedidoCarrinhoItem;
import oblevex.autoatendimento.telas.FrmMaterialCardapio;
import oblevex.autoatendimento.util.Apoio;

/** Um produto do cardápio no carrinho: observações, texto livre, quantidade, "ver mais", pesquisa, sugestões e as checagens da linha do carrinho. */
@RunWith(RobolectricTestRunner.class)
public class ProdutoTest extends TesteComServidor {


    /** A linha do cardápio com esse nome (rolada até ela). */
    static View linhaDoCardapio(Activity principal, String sNome) {
        // Each position is brought into view with Sessao.item and searched for a clickable view
        // showing the name; the first match is returned, and null means no row has it.
        RecyclerView rcv = principal.findViewById(R.id.rcvItensCardapio);
        for (int i = 0; i < rcv.getAdapter().getItemCount(); i++) {
            View view = Entrada.clicavelCom(Sessao.item(rcv, i), sNome);
            if (view != null)
                return view;
        }
        return null;
    }

    @Test
    public void produtoComObservacaoTextoEQuantidadeVaiAoCarrinho() throws Exception {
        // The flag is set before entering so the product screen keeps the typed text as an extra
        // observation.
        Hospedeiro.servidor().loja(1).addProperty("FL_OBSERVACAO_DIGITADA", 1);
        Activity principal = Entrada.entraNaLoja(Hospedeiro.inicio(), 1, 5);
        Activity produto = abreProduto(principal, "X-Salada");
        assertEquals("X-Salada", texto(produto, R.id.lblMaterialTitulo));
        assertEquals("Sem tomate\nSem alface\n", Hospedeiro.textos(produto.findViewById(R.id.rcvObservacoes)));

        // X-Salada requires an observation, so confirming with none selected shows the
        // required-observation error.
        toca(produto.findViewById(R.id.cmdConfirmar));
        assertEquals(produto.getString(R.string.msg_erro_observacao_obrigatoria), mensagem());
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));

        // Row 1 is "Sem alface", and the typed text is stored after it as the second observation.
        toca(linha(produto, R.id.rcvObservacoes, 1, 0));
        ((EditText) produto.findViewById(R.id.txtObservacoes)).setText("bem passado");
        // One increment makes 2 units, and a total of 55 means 27.50 per unit.
        toca(produto.findViewById(R.id.imgIncrementar));
        assertEquals("Total R$\u00a055,00", texto(produto, R.id.lblTotal));
        toca(produto.findViewById(R.id.cmdConfirmar));
        Hospedeiro.fecha(produto);

        PedidoCarrinho pedido = Apoio.obtemPedidoPrefs(principal);
        PedidoCarrinhoItem item = pedido.arrItens.get(0);
        assertEquals(1, pedido.iCdLoja);
        assertEquals(Arrays.asList("Sem alface", "bem passado"), item.arrObservacoes);
        assertEquals(2, item.material.iQuantidade);
        assertEquals(55, item.dNrPrecoTotal, 0.001);
        assertEquals("2\nR$\u00a055,00\n", Hospedeiro.textos(principal.findViewById(R.id.lnlCarrinhoPedido)));

        // The "ver mais" dialog shows the description, and Adicionar opens the product screen;
        // after confirming, the bar goes from 2 units and 55 to 3 units and 64, so Suco natural
        // adds 9.
        toca(linhaDoCardapio(principal, "Suco natural").findViewById(R.id.lblVerMais));
        assertEquals("Copo de 400 ml.", ((TextView) Hospedeiro.dialogoAberto().findViewById(R.id.lblDescricao)).getText().toString());
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdAdicionar));
        Activity suco = Hospedeiro.proximaTela(principal);
        Hospedeiro.aguardaTarefas(suco);
        toca(suco.findViewById(R.id.cmdConfirmar));
        Hospedeiro.fecha(suco);
        assertEquals("3\nR$\u00a064,00\n", Hospedeiro.textos(principal.findViewById(R.id.lnlCarrinhoPedido)));
    }

    /** Toca na linha do cardápio com esse nome e espera a tela do produto carregar. */
    public static Activity abreProduto(Activity principal, String sNome) throws Exception {
        toca(linhaDoCardapio(principal, sNome));
        Activity produto = Hospedeiro.proximaTela(principal);
        Hospedeiro.aguardaTarefas(produto);
        return produto;
    }

    @Test
    public void pesquisaAbreOProdutoEncontradoECancelarVoltaAPesquisa() throws Exception {
        Activity principal = Entrada.entraNaLoja(Hospedeiro.inicio(), 1, 5);
        shadowOf(principal).clickMenuItem(R.id.mnuPesquisar);
        Activity pesquisa = Hospedeiro.proximaTela(principal);
        ((SearchView) pesquisa.findViewById(R.id.searchView)).setQuery("SUCO", false);
        // The query "SUCO" in capitals still matches "Suco natural", and it matches exactly one
        // row.
        assertEquals("Suco natural\nCopo de 400 ml.\nVer mais\nR$\u00a09,00\n", Hospedeiro.textos(linha(pesquisa, R.id.rcvMaterial, 0, 0)));
        assertEquals(1, ((RecyclerView) pesquisa.findViewById(R.id.rcvMaterial)).getAdapter().getItemCount());
        toca(linha(pesquisa, R.id.rcvMaterial, 0, 0));
        Hospedeiro.fecha(pesquisa);

        Activity produto = Hospedeiro.proximaTela(principal);
        assertEquals("Suco natural", texto(produto, R.id.lblMaterialTitulo));
        // Closing the product with home returns to the search screen with its query kept.
        shadowOf(produto).clickMenuItem(android.R.id.home);
        Hospedeiro.fecha(produto);
        pesquisa = Hospedeiro.proximaTela(principal);
        assertEquals("SUCO", ((SearchView) pesquisa.findViewById(R.id.searchView)).getQuery().toString());
    }

    @Test
    public void sugestoesDoProdutoAdicionadoLevamAoSugerido() throws Exception {
        Activity principal = Entrada.entraNaLoja(Hospedeiro.inicio(), 1, 5);
        Activity produto = abreProduto(principal, "X-Burger");
        // Confirming X-Burger closes its screen and opens a suggestion screen from principal with
        // two suggestions.
        toca(produto.findViewById(R.id.cmdConfirmar));
        Hospedeiro.fecha(produto);

        Activity sugestao = Hospedeiro.proximaTela(principal);
        RecyclerView rcv = sugestao.findViewById(R.id.rcvMaterialSugestao);
        assertEquals(2, rcv.getAdapter().getItemCount());
        toca(Entrada.clicavelCom(rcv, "Suco natural"));
        Hospedeiro.fecha(sugestao);

        Activity suco = Hospedeiro.proximaTela(principal);
        Hospedeiro.aguardaTarefas(suco);
        // A product opened from a suggestion hides the heart.
        assertEquals(View.GONE, suco.findViewById(R.id.lnlCoracao).getVisibility());
        toca(suco.findViewById(R.id.cmdConfirmar));
        Hospedeiro.fecha(suco);
        // The bar holds 2 units for 28.90; less 9 for Suco natural, X-Burger costs 19.90.
        assertEquals("2\nR$\u00a028,90\n", Hospedeiro.textos(principal.findViewById(R.id.lnlCarrinhoPedido)));
    }

    /** Com as mesmas observações a linha soma a quantidade; o limite do produto, a linha já existente ao editar e o carrinho de outra loja. */
    @Test
    public void linhaDoCarrinhoSomaEChecagens() throws Exception {
        Activity principal = Entrada.entraNaLoja(Hospedeiro.inicio(), 1, 5);
        // With observation rows 0, 0 and 1, the two equal picks merge into one line of 2 units
        // priced 55, and the third makes a second line; the cart is 82.5, which is 3 × 27.5.
        for (int iObs : new int[]{0, 0, 1}) {
            Activity produto = abreProduto(principal, "X-Salada");
            toca(linha(produto, R.id.rcvObservacoes, iObs, 0));
            toca(produto.findViewById(R.id.cmdConfirmar));
            Hospedeiro.fecha(produto);
        }
        PedidoCarrinho pedido = Apoio.obtemPedidoPrefs(principal);
        assertEquals(2, pedido.arrItens.size());
        assertEquals(2, pedido.arrItens.get(0).material.iQuantidade);
        assertEquals(55, pedido.arrItens.get(0).dNrPrecoTotal, 0.001);
        assertEquals(82.5, pedido.dNrValor, 0.001);

        // Three X-Salada are already in the cart across both lines, so one more breaks the maximum
        // of 3; this screen stays open and is used again below.
        Activity produto = abreProduto(principal, "X-Salada");
        toca(linha(produto, R.id.rcvObservacoes, 0, 0));
        toca(produto.findViewById(R.id.cmdConfirmar));
        assertEquals("Você pode pedir no máximo 3 unidade(s) deste produto.", mensagem());

        Intent edicao = new Intent(principal, FrmMaterialCardapio.class).putExtra("PRODUTO_CARRINHO", pedido.arrItens.get(1)).putExtra("POSICAO_PRODUTO_CARRINHO", 1)
                .putExtra("ITEM_PEDIDO_MATERIAL", pedido.arrItens.get(1).material);
        Activity edita = Hospedeiro.abre(edicao, principal);
        Hospedeiro.aguardaTarefas(edita);
        toca(linha(edita, R.id.rcvObservacoes, 1, 0));
        toca(linha(edita, R.id.rcvObservacoes, 0, 0));
        toca(edita.findViewById(R.id.cmdConfirmar));
        assertEquals(edita.getString(R.string.msg_erro_item_ja_existe_carrinho), mensagem());

        // Rewriting the stored cart under store 2 makes the still-open product screen find a cart
        // from another store when it confirms.
        pedido.iCdLoja = 2;
        Apoio.atualizaPedidoCarrinho(principal, pedido);
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));
        toca(produto.findViewById(R.id.cmdConfirmar));
        assertEquals(produto.getString(R.string.msg_esvaziar_carrinho), mensagem());
        confirmaDialogo();
        Hospedeiro.fecha(produto);
        // After emptying, the cart is back under store 1 with only the new X-Salada carrying "Sem
        // tomate".
        pedido = Apoio.obtemPedidoPrefs(principal);
        assertEquals(1, pedido.iCdLoja);
        assertEquals(1, pedido.arrItens.size());
        assertEquals(Arrays.asList("Sem tomate"), pedido.arrItens.get(0).arrObservacoes);
    }
}
