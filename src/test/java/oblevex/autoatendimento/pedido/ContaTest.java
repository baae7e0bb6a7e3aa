/*
 * Checks the table bill tab of the main screen against the bill data held by the test server. Each
 * test opens the tab through abreConta and reads the totals shown. It then closes the bill, pays
 * the chosen items through the payment screen, or switches to a table that has no bill. Server
 * state is read back through contaNoServidor, which searches contasMesa by table number. Money
 * labels are compared with the same reais formatting the screens use.
 */
package oblevex.autoatendimento.pedido;

import static org.junit.Assert.assertEquals;
import static oblevex.autoatendimento.pedido.CarrinhoTest.linha;
import static oblevex.autoatendimento.pedido.CarrinhoTest.reais;
import static oblevex.autoatendimento.pedido.CarrinhoTest.texto;
import static oblevex.autoatendimento.Hospedeiro.toca;
import static oblevex.autoatendimento.Hospedeiro.mensagem;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oblevex.autoatendimento.Hospedeiro;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.cardapio.Entrada;
import oblevex.autoatendimento.util.Apoio;

/** A conta da mesa no FrmPrincipal: itens, taxa, total e pago; fechar a conta ou pagar itens escolhidos. */
@RunWith(RobolectricTestRunner.class)
public class ContaTest extends TesteComCenario {

    /** Entra na loja 1 pela mesa e abre a aba da conta (campos da loja em pares nome, valor). */
    static Activity abreConta(Activity inicio, int iMesa, Object... campos) throws Exception {
        // Four slots are reserved ahead of the caller's pairs for the two flags that make the bill
        // tab and its close button visible.
        Object[] todos = new Object[campos.length + 4];
        System.arraycopy(new Object[]{"FL_MOSTRA_AREA_CONTA_PEDIDO_AUTOATEND", 1, "FL_MOSTRA_BOTAO_FECHAR_CONTA", 1}, 0, todos, 0, 4);
        // The caller's pairs are copied after the defaults, and Cenario.loja applies pairs in
        // order. A caller that repeats one of the two flag names therefore overwrites the default
        // value.
        System.arraycopy(campos, 0, todos, 4, campos.length);
        Cenario.loja(inicio, 1, todos);
        Activity principal = Entrada.entraNaLoja(inicio, 1, iMesa);
        // The bill only loads when its tab is touched, so the asynchronous fetch has to finish
        // before any test reads the list or the totals.
        toca(principal.findViewById(R.id.item_conta));
        Hospedeiro.aguardaTarefas(principal);
        return principal;
    }

    static JsonObject contaNoServidor(int iMesa) throws Exception {
        // Returns the first bill whose CD_MESA matches, so a table with no bill yields whatever
        // primeiro gives for no match.
        return Hospedeiro.servidor().primeiro("contasMesa", c -> c.get("CD_MESA").getAsInt() == iMesa);
    }

    @Test
    public void contaDaMesaMostraTotaisEFecha() throws Exception {
        // Table 12 with usage type 1 shows three bill lines. Their subtotal is 72, the service fee
        // is 7.2 (10 percent) and the total is 79.2.
        Activity principal = abreConta(inicio, 12, "FL_TIPO_USO_AUTO_ATEND", 1);

        assertEquals(3, ((RecyclerView) principal.findViewById(R.id.rcvListaItensConta)).getAdapter().getItemCount());
        assertEquals("Sem cebola", Hospedeiro.textos(linha(principal, R.id.rcvListaItensConta, 0, R.id.rcvObservacoes)).trim());
        assertEquals(reais(72), texto(principal, R.id.lblSubtotalConta));
        assertEquals(reais(7.2), texto(principal, R.id.lblTaxaServicoConta));
        assertEquals(reais(79.2), texto(principal, R.id.lblTotalConta));
        // Nothing has been paid on this bill yet, so the paid label stays hidden.
        assertEquals(View.GONE, principal.findViewById(R.id.lblTotalPagoConta).getVisibility());

        toca(principal.findViewById(R.id.fabPagarFecharConta));
        Hospedeiro.aguardaTarefas(principal);
        assertEquals("Conta da mesa 12 fechada: " + reais(79.2) + ". O garçom já vem.", mensagem());
        // Closing the bill changes the table state on the server, not only the message on screen.
        assertEquals("EM PAGAMENTO", contaNoServidor(12).get("DS_ESTADO_MESA").getAsString());
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));

        // The tab is reopened and reloaded so the app reads the new state. No wait follows the
        // second tap on the button, because the refusal message comes without a server call.
        toca(principal.findViewById(R.id.item_conta));
        Hospedeiro.aguardaTarefas(principal);
        toca(principal.findViewById(R.id.fabPagarFecharConta));
        assertEquals(principal.getString(R.string.msg_mesa_ficha_aguardando_pagamento), mensagem());
    }

    @Test
    public void pagaItensEscolhidosEmDinheiroComTroco() throws Exception {
        // With usage type 2 and no payment in the cart, the bill button opens the payment screen.
        // That screen needs a logged-in user, so one is stored right after the tab opens.
        Activity principal = abreConta(inicio, 12, "FL_TIPO_USO_AUTO_ATEND", 2, "FL_PAGTO_CARRINHO", 0);
        Cenario.usuario(principal);
        toca(linha(principal, R.id.rcvListaItensConta, 2, 0));
        toca(principal.findViewById(R.id.fabPagarFecharConta));
        Activity pagamento = Hospedeiro.proximaTela(principal);
        Hospedeiro.aguardaTarefas(pagamento);

        // After the tap on the third bill line, the payment screen lists two items. Their subtotal
        // is 58 (72 minus 14), the 10 percent fee is 5.8 and the total is 63.8.
        assertEquals(2, ((RecyclerView) pagamento.findViewById(R.id.rcvMeusItens)).getAdapter().getItemCount());
        assertEquals(reais(58), texto(pagamento, R.id.lblSubTotal));
        assertEquals(reais(5.8), texto(pagamento, R.id.lblTaxaServico));
        assertEquals(reais(63.8), texto(pagamento, R.id.lblTotal));

        toca(linha(pagamento, R.id.rcvFormasPagamento, 0, 0));
        CarrinhoTest.confirmaDialogo();
        Activity troco = Hospedeiro.proximaTela(pagamento);
        EditText txtTroco = troco.findViewById(R.id.txtGenericoTroco);
        // The digits are appended one at a time, as typing would. The field reads them as cents,
        // so 10000 becomes change for 100, as the server record later shows.
        for (char c : "10000".toCharArray())
            txtTroco.append(String.valueOf(c));
        toca(troco.findViewById(R.id.fabGenerico));
        Hospedeiro.fecha(troco);
        toca(pagamento.findViewById(R.id.cmdRealizarPagamento));
        Hospedeiro.aguardaTarefas(pagamento);

        assertEquals("Pagamento de " + reais(63.8) + " em Dinheiro registrado. O garçom já vem.", mensagem());
        JsonObject pago = contaNoServidor(12).getAsJsonArray("PAGAMENTOS").get(0).getAsJsonObject();
        assertEquals(63.8, pago.get("NR_VALOR").getAsDouble(), 0.001);
        // The cash payment is stored with the amount paid and the change asked for.
        assertEquals(100, pago.get("NR_VALOR_TROCO").getAsDouble(), 0.001);
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));
        Hospedeiro.fecha(pagamento);
        // Closing the payment screen brings the main screen back with the menu area visible.
        assertEquals(View.VISIBLE, principal.findViewById(R.id.lnlCardapio).getVisibility());
    }

    @Test
    public void contaComTaxaFixaValorPagoEMesaSemConta() throws Exception {
        // Table 7 with a fixed fee of 6 gives 68 plus 6, which is 74. Part of this bill is already
        // paid, so the paid label shows 25.
        Activity principal = abreConta(inicio, 7, "FL_TIPO_USO_AUTO_ATEND", 1, "FL_AUTOATEND_TAXA_PERC_VALOR", 1, "NR_TAXA", 6);
        assertEquals(reais(68), texto(principal, R.id.lblSubtotalConta));
        assertEquals(reais(6), texto(principal, R.id.lblTaxaServicoConta));
        assertEquals(reais(74), texto(principal, R.id.lblTotalConta));
        assertEquals(reais(25), texto(principal, R.id.lblTotalPagoConta));
        assertEquals(View.VISIBLE, principal.findViewById(R.id.lblTotalPagoConta).getVisibility());

        // Switching the stored table to 5 and reloading the tab shows the empty-bill state. A
        // table with no bill lists nothing, shows a zero total and refuses payment.
        Apoio.gravaPrefsValorInt(principal, "PREFS_MESA", 5);
        toca(principal.findViewById(R.id.item_conta));
        Hospedeiro.aguardaTarefas(principal);
        assertEquals(principal.getString(R.string.msg_sem_conta), texto(principal, R.id.lblSemRegistrosConta));
        assertEquals(principal.getString(R.string.valor_zerado), texto(principal, R.id.lblTotalConta));
        toca(principal.findViewById(R.id.fabPagarFecharConta));
        assertEquals(principal.getString(R.string.msg_erro_nao_ha_itens_conta), mensagem());
    }
}
