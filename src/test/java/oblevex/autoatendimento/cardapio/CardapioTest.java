/*
 * Robolectric tests of the store menu in FrmPrincipal, opened after Entrada.entraNaLoja records
 * store 1 and table 5. Each test first edits the server JSON or the stored preferences, then
 * enters the store and reads view texts, visibility and colors. TesteComServidor undoes these
 * edits after every test. Rendering that finishes later is awaited with Hospedeiro.rodaAte on a
 * condition rather than asserted at once.
 */
package oblevex.autoatendimento.cardapio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import oblevex.autoatendimento.Hospedeiro;
import oblevex.autoatendimento.TesteComServidor;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.model.PedidoCarrinho;
import oblevex.autoatendimento.model.PedidoCarrinhoItem;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.util.Apoio;

/** O cardápio da loja na tela principal: seções, promoções, abas, carrinho, cores e os caminhos de erro. */
@RunWith(RobolectricTestRunner.class)
public class CardapioTest extends TesteComServidor {


    /**
     * Money values may be formatted with non-breaking spaces, so these become ordinary spaces and
     * expected texts such as R$ 19,90 can be written plainly.
     */
    private static String textos(View view) {
        return Hospedeiro.textos(view).replace('\u00a0', ' ');
    }

    @Test
    public void cardapioDaLojaComPromocoes() throws Exception {
        Activity principal = Entrada.entraNaLoja(Hospedeiro.inicio(), 1, 5);
        assertNull(Hospedeiro.dialogoAberto());
        assertEquals("Cardápio", ((Toolbar) principal.findViewById(R.id.toolbar)).getTitle());
        // The table number 5 passed to entraNaLoja reappears here as the label text.
        assertEquals("Mesa 5", ((TextView) principal.findViewById(R.id.lblMesaFicha)).getText().toString());
        assertEquals("Pedidos", ((BottomNavigationView) principal.findViewById(R.id.bnvNavigationPrincipal)).getMenu().findItem(R.id.item_conta).getTitle());

        RecyclerView rcv = principal.findViewById(R.id.rcvItensCardapio);
        // The list is read only after the promotion row is bound and its image has the CENTER_CROP
        // scale type; before that, the assertion below could see a partial list.
        Hospedeiro.rodaAte(principal, () -> rcv.findViewById(R.id.imgProdutoPromocao) != null
                && ((ImageView) rcv.findViewById(R.id.imgProdutoPromocao)).getScaleType() == ImageView.ScaleType.CENTER_CROP);
        assertTrue(textos(rcv).startsWith("DESTAQUES E PROMOÇÕES\nX-Burger\nDe R$ 25,90\nPor R$ 19,90\nCombo Burger\nA partir de R$ 34,90\n"));
    }

    @Test
    public void abasQueSeguemARolagem() throws Exception {
        Activity principal = Entrada.entraNaLoja(Hospedeiro.inicio(), 1, 5);
        TabLayout tabLayout = principal.findViewById(R.id.tabLayout);
        assertEquals(3, tabLayout.getTabCount());
        // The tab bar has three tabs yet starts hidden; scrolling is what reveals it.
        assertEquals(View.GONE, tabLayout.getVisibility());

        RecyclerView rcv = principal.findViewById(R.id.rcvItensCardapio);
        // Scrolling to the last position must select the last tab, index 2, and show the bar.
        rcv.smoothScrollToPosition(rcv.getAdapter().getItemCount() - 1);
        Hospedeiro.rodaAte(principal, () -> tabLayout.getSelectedTabPosition() == 2);
        assertEquals("Bebidas", tabLayout.getTabAt(2).getText());
        assertEquals(View.VISIBLE, tabLayout.getVisibility());
        assertTrue(textos(rcv).endsWith("Cerveja long neck\nGarrafa de 355 ml.\nVer mais\nR$ 11,00\n"));
    }

    @Test
    public void barraDoCarrinhoComQuantidadeEValor() throws Exception {
        Activity inicio = Hospedeiro.inicio();
        PedidoCarrinho pedido = new PedidoCarrinho();
        pedido.arrItens = new ArrayList<>();
        pedido.arrItens.add(new PedidoCarrinhoItem());
        pedido.dNrValor = 45.8;
        pedido.iQuantidadeTotalItens = 2;
        // The cart is stored before entering the store: one item, value 45.8 and quantity 2, which
        // the bar shows as 2 and R$ 45,80.
        Apoio.atualizaPedidoCarrinho(inicio, pedido);
        Activity principal = Entrada.entraNaLoja(inicio, 1, 5);
        assertEquals(View.VISIBLE, principal.findViewById(R.id.lnlCarrinhoPedido).getVisibility());
        assertEquals("2\nR$ 45,80\n", textos(principal.findViewById(R.id.lnlCarrinhoPedido)));
    }

    @Test
    public void coresDaLojaPersonalizadaOuPadrao() throws Exception {
        Activity inicio = Hospedeiro.inicio();
        View barra = Entrada.entraNaLoja(inicio, 1, 5).findViewById(R.id.lnlCarrinhoPedido);
        assertEquals(Color.parseColor("#F9A825"), ((ColorDrawable) barra.getBackground()).getColor());

        // With personalisation on, the bar takes the store's configured color; once
        // FL_PERSONALIZAR_AUTOATEND is set to 0, the same entry falls back to the cor_carrinho
        // resource.
        Hospedeiro.servidor().loja(1).getAsJsonObject("LOJAS_PERSONALIZACAO").addProperty("FL_PERSONALIZAR_AUTOATEND", 0);
        barra = Entrada.entraNaLoja(inicio, 1, 5).findViewById(R.id.lnlCarrinhoPedido);
        assertEquals(ContextCompat.getColor(inicio, R.color.cor_carrinho), ((ColorDrawable) barra.getBackground()).getColor());
    }

    @Test
    public void falhaAoCarregarMostraTentarNovamenteQueCarregaDeNovo() throws Exception {
        // An inactive store makes loading fail: the menu panel is hidden and the main panel shows
        // the error text and a retry button.
        Hospedeiro.servidor().loja(1).addProperty("FL_ATIVO", 0);
        Activity principal = Entrada.entraNaLoja(Hospedeiro.inicio(), 1, 5);
        View lnlPrincipal = principal.findViewById(R.id.lnlPrincipal);
        assertEquals(View.GONE, principal.findViewById(R.id.lnlCardapio).getVisibility());
        assertEquals("Loja não encontrada ou inativa.\nTENTAR NOVAMENTE\n", textos(lnlPrincipal));

        // The store is reactivated before retry is tapped, so the second load succeeds; an item
        // text appears and the error panel goes away.
        Hospedeiro.servidor().loja(1).addProperty("FL_ATIVO", 1);
        Hospedeiro.toca(principal.findViewById(R.id.cmdTentarNovamente));
        Hospedeiro.rodaAte(principal, () -> textos(principal.findViewById(R.id.lnlCardapio)).contains("X-Burger"));
        assertEquals(View.GONE, lnlPrincipal.getVisibility());
    }

    @Test
    public void cardapioVazioMostraSemRegistros() throws Exception {
        // An empty SECOES array on the first menu must show the no-records label instead of the
        // list.
        Hospedeiro.servidor().dados.getAsJsonArray("cardapios").get(0).getAsJsonObject().add("SECOES", new JsonArray());
        Activity principal = Entrada.entraNaLoja(Hospedeiro.inicio(), 1, 5);
        assertEquals(View.VISIBLE, principal.findViewById(R.id.lblSemRegistrosCardapio).getVisibility());
        assertEquals(View.GONE, principal.findViewById(R.id.rcvItensCardapio).getVisibility());
    }

    @Test
    public void usuarioQueOServidorNaoTemMostraOErroECarregaOCardapio() throws Exception {
        Activity inicio = Hospedeiro.inicio();
        UsuariosMobile usuario = new UsuariosMobile();
        // This code is not in the server data; the menu still loads, an error dialog shows the
        // server's message and no customer is stored.
        usuario.lCdUsuario = 999999;
        Apoio.armazenaUsuario(inicio, usuario);
        Activity principal = Entrada.entraNaLoja(inicio, 1, 5);
        Hospedeiro.rodaAte(principal, () -> textos(principal.findViewById(R.id.lnlCardapio)).contains("X-Burger"));
        // Picks the first showing dialog that holds an lblErro view; get() throws if no such
        // dialog was shown.
        Dialog erro = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.lblErro) != null).findFirst().get();
        assertEquals("Usuário não encontrado.", ((TextView) erro.findViewById(R.id.lblErro)).getText().toString());
        assertNull(Apoio.retornaCliente(principal));
    }
}
