/*
 * Drives the cart discount screen and checks what each discount does to the cart totals. Coupons,
 * customer loyalty offers, loyalty points spent on items and cashback are covered. abreDescontos
 * stores user 1 and the given items, opens the cart, and from it opens the discount screen. Tests
 * then pick offers by their visible name through fidelizacao. Each discount is confirmed and its
 * screen closed, so the cart screen underneath shows the resulting discount and total. Unless a
 * test changes the store, the service fee is 10 percent of the subtotal.
 */
package oblevex.autoatendimento.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static oblevex.autoatendimento.pedido.CarrinhoTest.confirmaDialogo;
import static oblevex.autoatendimento.pedido.CarrinhoTest.linha;
import static oblevex.autoatendimento.pedido.CarrinhoTest.reais;
import static oblevex.autoatendimento.pedido.CarrinhoTest.texto;
import static oblevex.autoatendimento.Hospedeiro.toca;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oblevex.autoatendimento.Hospedeiro;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.model.PedidoCarrinhoItem;
import oblevex.autoatendimento.telas.FrmCarrinhoDescontos;
import oblevex.autoatendimento.telas.FrmPedidoCarrinho;

/** Descontos do carrinho: cupom, fidelizações do cliente, pontos em itens e cashback, e os totais que dão. */
@RunWith(RobolectricTestRunner.class)
public class DescontosTest extends TesteComCenario {

    /** Abre o carrinho do usuário 1 com esses itens e dele a tela de descontos, já com as fidelizações do cliente. */
    private Activity[] abreDescontos(PedidoCarrinhoItem... itens) throws Exception {
        // The user and the cart go into preferences before the cart screen opens, because the
        // screen reads them when it starts.
        Cenario.usuario(inicio);
        Cenario.carrinho(inicio, itens);
        Activity carrinho = Hospedeiro.abre(new Intent(inicio, FrmPedidoCarrinho.class), inicio);
        Hospedeiro.aguardaTarefas(carrinho);
        toca(carrinho.findViewById(R.id.lnlAdicionarDesconto));
        Activity descontos = Hospedeiro.proximaTela(carrinho);
        Hospedeiro.aguardaTarefas(descontos);
        // Both screens are returned. Index 0 is the cart, which shows the totals, and index 1 is
        // the discount screen.
        return new Activity[]{carrinho, descontos};
    }

    /**
     * Goes through the loyalty list rows, compares each row's name label with sNome, and touches
     * the first match. If no row matches, nothing is touched and no error is raised.
     */
    private static void fidelizacao(Activity descontos, String sNome) {
        RecyclerView lista = descontos.findViewById(R.id.rcvFidelizacoesControle);
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++)
            if (((TextView) linha(descontos, R.id.rcvFidelizacoesControle, i, R.id.lblNomeFidelizacao)).getText().toString().equals(sNome))
            {
                toca(linha(descontos, R.id.rcvFidelizacoesControle, i, R.id.lnlViewItemFidelizacaoControle));
                return;
            }
    }

    /** Sem conta, o botão de descontos pergunta se quer entrar; depois do login abrem os descontos, e o pedido não vai. */
    @Test
    public void semContaOsDescontosPedemOLogin() throws Exception {
        // No user is stored here, so the cart is anonymous. The server's order count is kept to
        // prove later that the login path sends nothing.
        Activity carrinho = EnvioTest.abreCarrinho(inicio, Cenario.produto(1, "X-Burguer", 25, 2));
        int iPedidos = Hospedeiro.servidor().dados.getAsJsonArray("pedidos").size();
        toca(carrinho.findViewById(R.id.lnlAdicionarDesconto));
        assertEquals(carrinho.getString(R.string.msg_deseja_logar), Hospedeiro.mensagem());
        confirmaDialogo();
        EnvioTest.entraNoLogin(carrinho);
        // After the login the discount screen opens on its own, without a second tap.
        assertTrue(Hospedeiro.proximaTela(carrinho) instanceof FrmCarrinhoDescontos);
        assertEquals(iPedidos, Hospedeiro.servidor().dados.getAsJsonArray("pedidos").size());
    }

    /** Quem entra sem telefone no cadastro vê os descontos sem fidelizações, e a tela não volta a pedir os dados dele. */
    @Test
    public void clienteSemTelefoneFicaSemFidelizacoes() throws Exception {
        // The phone is blanked on the server's first user before the login, so the customer data
        // the app receives has no phone.
        Hospedeiro.servidor().dados.getAsJsonArray("usuarios").get(0).getAsJsonObject().getAsJsonObject("CLIENTE").addProperty("DS_TELEFONE", "");
        Activity carrinho = EnvioTest.abreCarrinho(inicio, Cenario.produto(1, "X-Burguer", 25, 2));
        toca(carrinho.findViewById(R.id.lnlAdicionarDesconto));
        confirmaDialogo();
        EnvioTest.entraNoLogin(carrinho);
        Activity descontos = Hospedeiro.proximaTela(carrinho);
        Hospedeiro.aguardaTarefas(descontos);
        assertEquals(View.VISIBLE, descontos.findViewById(R.id.imgLogo).getVisibility());
        assertEquals(View.GONE, descontos.findViewById(R.id.lnlAreaFidelizacao).getVisibility());
    }

    @Test
    public void cupomPercentualDaDescontoNoTotal() throws Exception {
        Activity[] telas = abreDescontos(Cenario.produto(1, "X-Burguer", 25, 2));
        // User 1 has four loyalty offers, and the list shows every one of them.
        assertEquals(4, ((RecyclerView) telas[1].findViewById(R.id.rcvFidelizacoesControle)).getAdapter().getItemCount());

        ((EditText) telas[1].findViewById(R.id.txtCupom)).setText("dezporcento");
        toca(telas[1].findViewById(R.id.lnlAplicaRemoveCupom));
        Hospedeiro.aguardaTarefas(telas[1]);
        assertEquals("DEZPORCENTO", texto(telas[1], R.id.lblNomeCupomFidelizacao));
        toca(telas[1].findViewById(R.id.cmdConfirmar));
        Hospedeiro.fecha(telas[1]);

        // Two items at 25 give 50. The coupon takes 10 percent, which is 5, and the 10 percent fee
        // adds 5, so the total stays at 50.
        assertEquals(reais(-5), texto(telas[0], R.id.lblValorCupomDesconto));
        assertEquals(reais(50), texto(telas[0], R.id.lblTotal));
    }

    @Test
    public void cupomAbaixoDoMinimoEFidelidadePercentualComTaxaFixa() throws Exception {
        // A fixed fee of 4 replaces the percentage fee for this store.
        Cenario.loja(inicio, 1, "FL_AUTOATEND_TAXA_PERC_VALOR", 1, "NR_TAXA", 4);
        Activity[] telas = abreDescontos(Cenario.produto(1, "X-Burguer", 25, 1));

        ((EditText) telas[1].findViewById(R.id.txtCupom)).setText("BEMVINDO");
        toca(telas[1].findViewById(R.id.lnlAplicaRemoveCupom));
        Hospedeiro.aguardaTarefas(telas[1]);
        // One item at 25 is under the coupon's minimum of 30, so the coupon is refused and nothing
        // is applied.
        assertEquals("Este cupom vale para pedidos a partir de " + reais(30) + ".", Hospedeiro.mensagem());
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));

        // The loyalty card needs an order of at least 40, so it is refused for 25 as well.
        fidelizacao(telas[1], "Cartão fidelidade: R$ 8 de desconto");
        assertEquals(telas[1].getString(R.string.msg_erro_valor_minimo_fidelizacao).replace("{0}", reais(40)),
                Hospedeiro.mensagem());
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));

        fidelizacao(telas[1], "Aniversário: 15% de desconto");
        toca(telas[1].findViewById(R.id.cmdConfirmar));
        Hospedeiro.fecha(telas[1]);
        assertEquals(reais(4), texto(telas[0], R.id.lblTaxaServico));
        assertEquals(reais(-3.75), texto(telas[0], R.id.lblValorCupomDesconto));
        // The birthday offer takes 15 percent of 25, which is 3.75. The total is 25 plus the fixed
        // 4 minus 3.75, which is 25.25.
        assertEquals(reais(25.25), texto(telas[0], R.id.lblTotal));
    }

    @Test
    public void pontosEmComboValemCadaUnidade() throws Exception {
        // A combo with two units at 30 each, each unit costing 30 points. The combo list is left
        // empty because only the point price matters here.
        PedidoCarrinhoItem combo = Cenario.produto(9, "Combo Família", 30, 2);
        combo.material.bCombo = true;
        combo.material.arrProdutosCombo = new java.util.ArrayList<>();
        combo.material.iNrPontosConsumir = 30;
        Activity[] telas = abreDescontos(combo);

        fidelizacao(telas[1], "Troque seus pontos");
        Activity pontos = Hospedeiro.proximaTela(telas[1]);
        Hospedeiro.aguardaTarefas(pontos);
        // The user has 50 points. The list has one row for each combo unit, and each row is priced
        // at 30.
        assertEquals("50", texto(pontos, R.id.lblQtdePontosUsuario));
        assertEquals(reais(30), ((TextView) linha(pontos, R.id.rcvProdutosPontosCarrinho, 0, R.id.lblValorProduto)).getText().toString());
        toca(linha(pontos, R.id.rcvProdutosPontosCarrinho, 0, R.id.lnlItemProduto));
        // The first unit spends 30 of the 50 points. The second needs 30 but only 20 remain, so it
        // is refused and the balance stays at 20.
        toca(linha(pontos, R.id.rcvProdutosPontosCarrinho, 1, R.id.lnlItemProduto));
        assertEquals(pontos.getString(R.string.msg_menos_pontos_produto), Hospedeiro.mensagem());
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));
        assertEquals("20", texto(pontos, R.id.lblQtdePontosUsuario));
        toca(pontos.findViewById(R.id.cmdConfirmarPontuacao));
        Hospedeiro.fecha(pontos);
        Hospedeiro.fecha(telas[1]);

        assertEquals(reais(-30), texto(telas[0], R.id.lblValorCupomDesconto));
        // One unit paid with points takes 30 off. The total is 60 plus the 10 percent fee of 6
        // minus 30, which is 36.
        assertEquals(reais(36), texto(telas[0], R.id.lblTotal));
    }

    @Test
    public void cashbackRespeitaOPercentualDoSaldo() throws Exception {
        Activity[] telas = abreDescontos(Cenario.produto(1, "X-Burguer", 25, 2));

        fidelizacao(telas[1], "Cashback");
        Activity cashback = Hospedeiro.proximaTela(telas[1]);
        Hospedeiro.aguardaTarefas(cashback);
        EditText txtPontos = cashback.findViewById(R.id.txtPontosUtilizar);
        txtPontos.setText("30");
        toca(cashback.findViewById(R.id.cmdConfirmarCashback));
        // Asking for 30 is refused. The message limits the use to 20.00, with 50.0 as its second
        // value.
        assertEquals(cashback.getString(R.string.msg_erro_qtd_maxima).replace("{0}", "20.00").replace("{1}", "50.0"),
                Hospedeiro.mensagem());
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));
        txtPontos.setText("20");
        toca(cashback.findViewById(R.id.cmdConfirmarCashback));
        Hospedeiro.fecha(cashback);
        Hospedeiro.fecha(telas[1]);

        // Using 20 takes 10 off. The total is 50 plus the fee of 5 minus 10, which is 45.
        assertEquals(reais(-10), texto(telas[0], R.id.lblValorCupomDesconto));
        assertEquals(reais(45), texto(telas[0], R.id.lblTotal));
    }

    /** O cashback confirmado com um cupom aplicado entra no lugar do cupom. */
    @Test
    public void cashbackTiraOCupomAplicado() throws Exception {
        Activity[] telas = abreDescontos(Cenario.produto(1, "X-Burguer", 25, 2));
        ((EditText) telas[1].findViewById(R.id.txtCupom)).setText("dezporcento");
        toca(telas[1].findViewById(R.id.lnlAplicaRemoveCupom));
        Hospedeiro.aguardaTarefas(telas[1]);

        fidelizacao(telas[1], "Cashback");
        Activity cashback = Hospedeiro.proximaTela(telas[1]);
        Hospedeiro.aguardaTarefas(cashback);
        ((EditText) cashback.findViewById(R.id.txtPontosUtilizar)).setText("20");
        toca(cashback.findViewById(R.id.cmdConfirmarCashback));
        Hospedeiro.fecha(cashback);
        Hospedeiro.fecha(telas[1]);

        assertEquals(reais(-10), texto(telas[0], R.id.lblValorCupomDesconto));
        // The totals match the cashback-only test, 10 off and 45 in total. So the coupon's 5 is no
        // longer counted once the cashback is confirmed.
        assertEquals(reais(45), texto(telas[0], R.id.lblTotal));
    }
}
