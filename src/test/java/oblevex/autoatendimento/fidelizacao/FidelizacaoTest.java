/*
 * Checks the loyalty screens against programs and balances held in the stub server's data. It
 * covers the user's own programs, reached from the account list or opened directly, with their
 * progress bars and rules, and the programs a store offers. Rows are read by position in the
 * RecyclerView, and their texts are compared after texto turns non-breaking spaces into ordinary
 * ones. One test changes a balance on the server and pulls to refresh to see the new value.
 */
package oblevex.autoatendimento.fidelizacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oblevex.autoatendimento.Hospedeiro;
import oblevex.autoatendimento.TesteComServidor;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.telas.FrmFidelizacao;
import oblevex.autoatendimento.telas.FrmFidelizacaoLoja;
import oblevex.autoatendimento.telas.FrmMinhaConta;
import oblevex.autoatendimento.telas.FrmPontosProduto;
import oblevex.autoatendimento.telas.FrmRegulamento;

/** Os programas de fidelidade: os do usuário (pela Minha conta) e os da loja. */
@RunWith(RobolectricTestRunner.class)
public class FidelizacaoTest extends TesteComServidor {


    /**
     * Currency formatting can put a non-breaking space after R$; replacing it lets the texts match
     * literals written with an ordinary space.
     */
    private static String texto(View linha, int id) {
        return ((TextView) linha.findViewById(id)).getText().toString().replace('\u00a0', ' ');
    }

    @Test
    public void minhasFidelizacoesPelaMinhaContaExpandeALinha() throws Exception {
        Activity conta = Sessao.abre(FrmMinhaConta.class, 1);
        // Row 2 of the account list leads to the loyalty programs, and the tap goes to its
        // lnlPrincipal view.
        Hospedeiro.toca(Sessao.item(conta.findViewById(R.id.rcvMinhaConta), 2).findViewById(R.id.lnlPrincipal));
        Activity tela = Hospedeiro.proximaTela(conta);
        assertTrue(tela instanceof FrmFidelizacao);
        Hospedeiro.aguardaTarefas(tela);
        RecyclerView lista = tela.findViewById(R.id.rcvMinhasFidelizacoes);
        // User 1 has four programs on the server.
        assertEquals(4, lista.getAdapter().getItemCount());

        // After a tap on row 1, its complement is hidden and the label reads Mais informações.
        Hospedeiro.toca(Sessao.item(lista, 1));
        assertEquals(View.GONE, Sessao.item(lista, 1).findViewById(R.id.lnlComplemento).getVisibility());
        assertEquals("Mais informações", texto(Sessao.item(lista, 1), R.id.lblMaisInformacoes));
    }

    @Test
    public void puxarAtualizaOSaldoDasMinhasFidelizacoes() throws Exception {
        Activity tela = Sessao.abre(FrmFidelizacao.class, 1);
        RecyclerView lista = tela.findViewById(R.id.rcvMinhasFidelizacoes);
        // O usuário passa da meta do programa por valor; puxar a lista traz o novo saldo.
        JsonObject saldo = Hospedeiro.servidor().dados.getAsJsonArray("fidelizacaoSaldos").get(0).getAsJsonObject();
        // Raising the value from 150 to 250 passes the goal of 200. The screen caps the progress
        // it shows at the goal, giving 100% and R$ 200,00 de R$ 200,00.
        saldo.addProperty("VL_PEDIDO_QTDE", 250.0);
        // The refresh runs in the background, so the test waits for the percentage text to change
        // instead of checking at once.
        Sessao.puxa(tela.findViewById(R.id.swipeRefreshFidelizacoes));
        Hospedeiro.rodaAte(tela, () -> texto(Sessao.item(lista, 0), R.id.lblPorcentagemProgressBar).equals("100%"));
        assertEquals("R$ 200,00 de R$ 200,00", texto(Sessao.item(lista, 0), R.id.lblQtdProgressBar));
    }

    @Test
    public void verRegulamentoMostraORegulamentoDoPrograma() throws Exception {
        Activity tela = Sessao.abre(FrmFidelizacao.class, 1);
        RecyclerView lista = tela.findViewById(R.id.rcvMinhasFidelizacoes);
        Hospedeiro.toca(Sessao.item(lista, 0).findViewById(R.id.lnlVerRegulamento));
        Activity regulamento = Hospedeiro.proximaTela(tela);
        assertTrue(regulamento instanceof FrmRegulamento);
        String sHtml = Hospedeiro.servidor().dados.getAsJsonArray("fidelizacaoProgramas").get(0).getAsJsonObject()
                .get("DS_REGULAMENTO_FIDELIZACAO").getAsString();
        // The regulation HTML of the first program is compared with the data last passed to the
        // WebView's loadDataWithBaseURL.
        assertEquals(sHtml, shadowOf((WebView) regulamento.findViewById(R.id.webViewRegulamento)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void progressoDeCadaTipoDePrograma() throws Exception {
        Activity tela = Sessao.abre(FrmFidelizacao.class, 1);
        RecyclerView lista = tela.findViewById(R.id.rcvMinhasFidelizacoes);
        // Por valor dos pedidos
        View valor = Sessao.item(lista, 0);
        // Progress is the balance over the goal: 150 of 200 is 75%.
        assertEquals("R$ 150,00 de R$ 200,00", texto(valor, R.id.lblQtdProgressBar));
        assertEquals("75%", texto(valor, R.id.lblPorcentagemProgressBar));
        assertEquals("R$ 20,00 de desconto", texto(valor, R.id.lblPrecoDesconto));
        assertEquals("Válido até 31/12/2027 em pedidos a partir de R$ 30,00.", texto(valor, R.id.lblComplemento));
        // Por quantidade de pedidos
        View quantidade = Sessao.item(lista, 1);
        // Three of ten orders gives 30%.
        assertEquals("3 de 10 Pedidos", texto(quantidade, R.id.lblQtdProgressBar));
        assertEquals("30%", texto(quantidade, R.id.lblPorcentagemProgressBar));
        // The discount percentage is shown from a decimal value, hence 15.0.
        assertEquals("15.0% de desconto", texto(quantidade, R.id.lblPrecoDesconto));
        assertEquals("Válido até 30/06/2027 na compra de X-Burger.", texto(quantidade, R.id.lblComplemento));
        // Pontos por produto e cashback
        assertEquals("120 pontos", texto(Sessao.item(lista, 2), R.id.lblQtdePontosUsuario));
        assertEquals("12.50 pontos", texto(Sessao.item(lista, 3), R.id.lblQtdePontosUsuario));
        assertEquals(View.GONE, Sessao.item(lista, 3).findViewById(R.id.lnlAreaProgressoFidelizacao).getVisibility());
    }

    @Test
    public void semProgramasMostraAviso() throws Exception {
        // User 2 has no programs, so the empty-state panel replaces the main one.
        Activity tela = Sessao.abre(FrmFidelizacao.class, 2);
        assertEquals(View.VISIBLE, tela.findViewById(R.id.lnlSemFidelidade).getVisibility());
        assertEquals(View.GONE, tela.findViewById(R.id.lnlPrincipal).getVisibility());
    }

    @Test
    public void programasDaLojaEProdutosDoProgramaDePontos() throws Exception {
        // The store screen receives the selected store, Sessao.loja(1), under the LOJA_SELECIONADA
        // extra.
        Activity tela = Sessao.abre(FrmFidelizacaoLoja.class, 1, "LOJA_SELECIONADA", Sessao.loja(1));
        RecyclerView lista = tela.findViewById(R.id.rcvFidelizacoesLoja);
        assertEquals(4, lista.getAdapter().getItemCount());
        // Hospedeiro.textos gives the row's texts, each followed by a newline. The discount text
        // is appended the same way so the whole instruction reads as one string.
        assertEquals("Complete\nR$ 200,00 \nem pedidos e ganhe:\nR$ 20,00 de desconto\n", (Hospedeiro.textos(Sessao.item(lista, 0)
                .findViewById(R.id.lnlAreaMensagemInstrucao)) + texto(Sessao.item(lista, 0), R.id.lblPrecoDesconto) + "\n").replace('\u00a0', ' '));
        assertEquals("Faça\n10 \npedidos e ganhe:\n", Hospedeiro.textos(Sessao.item(lista, 1).findViewById(R.id.lnlAreaMensagemInstrucao)));
        // The cashback row, position 3, shows the fixed message about using cashback points.
        assertEquals(tela.getString(R.string.msg_utilize_pontos_cashback), texto(Sessao.item(lista, 3), R.id.lblComplementoFidelizacao));

        // Tapping the points program row opens that program's products, each listed with its
        // points.
        Hospedeiro.toca(Sessao.item(lista, 2).findViewById(R.id.lnlViewItemFidelizacaoControle));
        Activity produtos = Hospedeiro.proximaTela(tela);
        assertTrue(produtos instanceof FrmPontosProduto);
        RecyclerView rcvProdutos = produtos.findViewById(R.id.rcvProdutosPontosCardapio);
        assertEquals("X-Burger\n10\n", Hospedeiro.textos(Sessao.item(rcvProdutos, 0)));
        assertEquals("Combo Central\n25\n", Hospedeiro.textos(Sessao.item(rcvProdutos, 1)));
    }
}
