/*
 * Checks combo ordering. Each section of a combo is its own screen started from the main screen,
 * and proxima confirms one section and takes the next, until a summary screen puts the combo in
 * the cart kept in prefs. The first two tests cover the minimum and maximum per section, a choice
 * that requires an observation, going back a section, and leaving with the discard dialog. The
 * last test calls Apoio.valorProdutosSelecionadosCombo directly on server combo 45, setting
 * quantities by hand.
 */
package oblevex.autoatendimento.produto;

import static oblevex.autoatendimento.pedido.CarrinhoTest.confirmaDialogo;
import static oblevex.autoatendimento.pedido.CarrinhoTest.linha;
import static oblevex.autoatendimento.pedido.CarrinhoTest.texto;
import static oblevex.autoatendimento.Hospedeiro.toca;
import static oblevex.autoatendimento.produto.ProdutoTest.linhaDoCardapio;
import static oblevex.autoatendimento.Hospedeiro.mensagem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import oblevex.autoatendimento.Hospedeiro;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.cardapio.Entrada;
import oblevex.autoatendimento.model.Cardapio;
import oblevex.autoatendimento.model.Material;
import oblevex.autoatendimento.model.PedidoCarrinho;
import oblevex.autoatendimento.util.Apoio;

/** O combo montado seção a seção (FrmSecaoCombo), com observações de uma escolha, voltar, sair, resumo (FrmConcluirCombo) e o preço por regra de seção. */
@RunWith(RobolectricTestRunner.class)
public class ComboTest {

    /** Confirma a seção e abre a seguinte (ou o resumo). */
    public static Activity proxima(Activity principal, Activity secao) throws Exception {
        // Confirming closes the section screen, and the next one is started from principal, not
        // from the section, so it is looked up there.
        toca(secao.findViewById(R.id.cmdConfirmar));
        Hospedeiro.fecha(secao);
        return Hospedeiro.proximaTela(principal);
    }

    @Test
    public void comboMontadoSecaoASecaoVaiAoCarrinho() throws Exception {
        Activity principal = Entrada.entraNaLoja(Hospedeiro.inicio(), 1, 5);
        toca(linhaDoCardapio(principal, "Combo Burger"));
        Activity secao = Hospedeiro.proximaTela(principal);
        assertEquals("Escolha o lanche", texto(secao, R.id.lblMaterialTitulo));
        // Confirming an empty first section gives the minimum message, which names the section
        // title.
        toca(secao.findViewById(R.id.cmdConfirmar));
        assertEquals("Escolha no mínimo 1 item(ns) em Escolha o lanche", mensagem());
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));

        // Adding through the "ver mais" dialog also checks the row, as the checkbox assertion
        // shows.
        toca(linha(secao, R.id.rcvCombos, 0, R.id.lblVerMais));
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdAdicionar));
        assertTrue(((CheckBox) linha(secao, R.id.rcvCombos, 0, R.id.chkSelecionado)).isChecked());
        // The first observation picked here reappears as "Sem cebola" under X-Burger in the
        // summary.
        toca(linha(secao, R.id.rcvCombos, 0, R.id.lblObservacoes));
        Activity observacoes = Hospedeiro.proximaTela(secao);
        toca(linha(observacoes, R.id.rcvObservacoes, 0, 0));
        toca(observacoes.findViewById(R.id.fabConfirmar));
        Hospedeiro.fecha(observacoes);

        secao = proxima(principal, secao);
        assertEquals("Acompanhamentos", texto(secao, R.id.lblMaterialTitulo));
        // Two items are chosen in Acompanhamentos, one each from rows 0 and 1.
        toca(linha(secao, R.id.rcvCombos, 0, R.id.cmdMais));
        toca(linha(secao, R.id.rcvCombos, 1, R.id.cmdMais));
        secao = proxima(principal, secao);
        // Row 1 is checked in the third section, then Voltar reopens the second section, which
        // still shows 2/3.
        toca(linha(secao, R.id.rcvCombos, 1, R.id.chkSelecionado));
        toca(secao.findViewById(R.id.cmdVoltar));
        Hospedeiro.fecha(secao);
        secao = Hospedeiro.proximaTela(principal);
        assertEquals("2/3", texto(secao, R.id.lblQuantidade));
        secao = proxima(principal, secao);
        // Moving forward again shows the third section's row 1 unchecked, so going back drops the
        // later section's choice.
        assertFalse(((CheckBox) linha(secao, R.id.rcvCombos, 1, R.id.chkSelecionado)).isChecked());
        toca(linha(secao, R.id.rcvCombos, 1, R.id.chkSelecionado));
        secao = proxima(principal, secao);
        assertEquals("Molhos", texto(secao, R.id.lblMaterialTitulo));
        // Molhos and the section after it are confirmed with nothing chosen before the summary
        // opens.
        Activity resumo = proxima(principal, proxima(principal, secao));

        assertEquals("1x\nX-Burger\nSem cebola\n1x\nBatata frita\n1x\nOnion rings\n1x\nSuco natural\n", Hospedeiro.textos(resumo.findViewById(R.id.rcvCombos)));
        assertEquals("Total R$\u00a037,90", texto(resumo, R.id.lblTotal));
        toca(resumo.findViewById(R.id.cmdConfirmar));
        Hospedeiro.fecha(resumo);
        // The cart holds the combo as one item under its own name at 37.9, and the cart bar shows
        // one unit.
        PedidoCarrinho pedido = Apoio.obtemPedidoPrefs(principal);
        assertEquals("Combo Burger", pedido.arrItens.get(0).material.sDescNome);
        assertEquals(37.9, pedido.arrItens.get(0).dNrPrecoTotal, 0.001);
        assertEquals("1\nR$\u00a037,90\n", Hospedeiro.textos(principal.findViewById(R.id.lnlCarrinhoPedido)));
    }

    /** Observação obrigatória da escolha, máximo e mínimo da seção, e sair descartando o combo. */
    @Test
    public void limitesDaSecaoESairDoCombo() throws Exception {
        Activity principal = Entrada.entraNaLoja(Hospedeiro.inicio(), 1, 5);
        toca(linhaDoCardapio(principal, "Combo Burger"));
        Activity secao = Hospedeiro.proximaTela(principal);
        // Row 1 of the first section requires an observation: checking it opens the observations
        // screen, and backing out leaves the row unchecked.
        toca(linha(secao, R.id.rcvCombos, 1, R.id.chkSelecionado));
        Activity observacoes = Hospedeiro.proximaTela(secao);
        observacoes.onBackPressed();
        Hospedeiro.fecha(observacoes);
        assertFalse(((CheckBox) linha(secao, R.id.rcvCombos, 1, R.id.chkSelecionado)).isChecked());

        toca(linha(secao, R.id.rcvCombos, 0, R.id.chkSelecionado));
        secao = proxima(principal, secao);
        // Four taps on plus stop at the section maximum, shown as 3/3; two taps on minus leave 1,
        // below the minimum of 2.
        for (int i = 0; i < 4; i++)
            toca(linha(secao, R.id.rcvCombos, 0, R.id.cmdMais));
        assertEquals("3/3", texto(secao, R.id.lblQuantidade));
        toca(linha(secao, R.id.rcvCombos, 0, R.id.cmdMenos));
        toca(linha(secao, R.id.rcvCombos, 0, R.id.cmdMenos));
        toca(secao.findViewById(R.id.cmdConfirmar));
        assertEquals("Escolha no mínimo 2 item(ns) em Acompanhamentos", mensagem());
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));

        // Home asks msg_sair, and confirming discards the combo: reopening starts at the first
        // section with nothing checked, and prefs hold no cart.
        shadowOf(secao).clickMenuItem(android.R.id.home);
        assertEquals(secao.getString(R.string.msg_sair), mensagem());
        confirmaDialogo();
        Hospedeiro.fecha(secao);
        toca(linhaDoCardapio(principal, "Combo Burger"));
        secao = Hospedeiro.proximaTela(principal);
        assertEquals("Escolha o lanche", texto(secao, R.id.lblMaterialTitulo));
        assertFalse(((CheckBox) linha(secao, R.id.rcvCombos, 0, R.id.chkSelecionado)).isChecked());
        assertNull(Apoio.obtemPedidoPrefs(principal));
    }

    /** Regras de preço por seção: 0 soma os itens, 1 o maior (dividido pela quantidade quando quantificada), 3 o preço da seção, 2 a média e 4 nada. */
    @Test
    public void precoDoComboPelaRegraDeCadaSecao() throws Exception {
        Material combo = new Material();
        // The sections of combo 45 are read from the server data with the app's standard Gson, the
        // same shape the app uses for arrProdutosCombo.
        combo.arrProdutosCombo = Apoio.criaGsonPadrao().fromJson(Hospedeiro.servidor().dados.getAsJsonObject("combos").get("45"), new TypeToken<ArrayList<Cardapio>>() {}.getType());
        // quantidades[i][j] is the quantity of product j in section i, and valores[i] is what
        // section i must add under its pricing rule.
        int[][] quantidades = {{0, 1}, {2, 1}, {0, 1}, {1, 1}, {1}};
        double[] valores = {24.9, 10, 5, 2.5, 0};
        double dTotal = 0;
        for (int i = 0; i < quantidades.length; i++) {
            for (int j = 0; j < quantidades[i].length; j++)
                combo.arrProdutosCombo.get(i).arrProdutos.get(j).iQuantidade = quantidades[i][j];
            dTotal += valores[i];
            // The running total is checked after each section is filled, so a failure names the
            // first section whose rule gives a different amount.
            assertEquals("até a seção " + i, dTotal, Apoio.valorProdutosSelecionadosCombo(combo), 0.001);
        }
    }
}
