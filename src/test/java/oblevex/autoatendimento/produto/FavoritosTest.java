/*
 * Tests favorites against the server's favoritos array. entraComUsuario enters the store and
 * stores a user with code 7. favorito seeds server rows for that user in store 1. The tests check
 * that the heart writes a row and that the tab lists seeded rows and reloads on a pull. They also
 * check that removal from the tab asks first, that a favorite opens the product screen in a store
 * that opens on the account, and that without a user both the heart and the tab ask for login.
 */
package oblevex.autoatendimento.produto;

import static oblevex.autoatendimento.pedido.CarrinhoTest.confirmaDialogo;
import static oblevex.autoatendimento.pedido.CarrinhoTest.linha;
import static oblevex.autoatendimento.pedido.CarrinhoTest.texto;
import static oblevex.autoatendimento.Hospedeiro.toca;
import static oblevex.autoatendimento.produto.ProdutoTest.abreProduto;
import static oblevex.autoatendimento.Hospedeiro.mensagem;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oblevex.autoatendimento.Hospedeiro;
import oblevex.autoatendimento.TesteComServidor;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.cardapio.Entrada;
import oblevex.autoatendimento.fidelizacao.Sessao;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.telas.FrmLogin;
import oblevex.autoatendimento.telas.FrmMaterialCardapio;
import oblevex.autoatendimento.util.Apoio;

/** Favoritos: o coração do produto, a aba de favoritos, puxar para atualizar, a remoção pela aba e o pedido de login sem usuário. */
@RunWith(RobolectricTestRunner.class)
public class FavoritosTest extends TesteComServidor {


    /**
     * Selecting the bottom navigation item switches tabs, and waiting lets the favorites fetch
     * fill the list.
     */
    private static void abaFavoritos(Activity principal) throws Exception {
        ((BottomNavigationView) principal.findViewById(R.id.bnvNavigationPrincipal)).setSelectedItemId(R.id.item_favoritos);
        Hospedeiro.aguardaTarefas(principal);
    }

    /**
     * Only lCdUsuario is set; 7 matches CD_USUARIO in the seeded rows, so the server returns them
     * for this user.
     */
    private static Activity entraComUsuario() throws Exception {
        Activity principal = Entrada.entraNaLoja(Hospedeiro.inicio(), 1, 5);
        UsuariosMobile usuario = new UsuariosMobile();
        usuario.lCdUsuario = 7;
        Apoio.armazenaUsuario(principal, usuario);
        return principal;
    }

    /**
     * All values go in as strings; tests use FL_COMBO "1" for combo 45 and "0" for the products.
     */
    private static void favorito(String sCdMaterial, String sFlCombo) throws Exception {
        Hospedeiro.servidor().dados.getAsJsonArray("favoritos").add(JsonParser.parseString("{\"CD_USUARIO\":\"7\",\"CD_LOJA\":\"1\",\"CD_MATERIAL\":\"" + sCdMaterial + "\",\"FL_COMBO\":\"" + sFlCombo + "\"}"));
    }

    @Test
    public void coracaoMarcaOFavorito() throws Exception {
        Activity produto = abreProduto(entraComUsuario(), "Suco natural");
        toca(produto.findViewById(R.id.lnlCoracao));
        Hospedeiro.aguardaTarefas(produto);
        // The whole array equals one new row, so a single heart tap adds exactly one entry for
        // material 202.
        assertEquals("[{\"CD_USUARIO\":\"7\",\"CD_LOJA\":\"1\",\"CD_MATERIAL\":\"202\",\"FL_COMBO\":\"0\"}]", Hospedeiro.servidor().dados.get("favoritos").toString());
    }

    @Test
    public void abaMostraOsFavoritosEPuxarAtualiza() throws Exception {
        favorito("202", "0");
        Activity principal = entraComUsuario();
        abaFavoritos(principal);
        assertEquals("Suco natural\nR$\u00a09,00\n", Hospedeiro.textos(principal.findViewById(R.id.rcvFavoritos)));

        // The combo is seeded after the tab loaded, so only the pull shows it, listed first with
        // its "A partir de" price.
        favorito("45", "1");
        Sessao.puxa(principal.findViewById(R.id.swipeRefreshFavoritos));
        Hospedeiro.aguardaTarefas(principal);
        assertEquals("Combo Burger\nA partir de\nR$\u00a034,90\nSuco natural\nR$\u00a09,00\n", Hospedeiro.textos(principal.findViewById(R.id.rcvFavoritos)));
    }

    @Test
    public void remocaoPelaAbaDeFavoritos() throws Exception {
        favorito("202", "0");
        favorito("45", "1");
        Activity principal = entraComUsuario();
        abaFavoritos(principal);
        // Removing row 0 asks for confirmation; afterwards only Suco natural remains, so row 0
        // held the combo.
        toca(linha(principal, R.id.rcvFavoritos, 0, R.id.lnlCoracao));
        assertEquals(principal.getString(R.string.msg_deseja_excluir_favoritos), mensagem());
        confirmaDialogo();
        Hospedeiro.aguardaTarefas(principal);
        assertEquals("Suco natural\nR$\u00a09,00\n", Hospedeiro.textos(principal.findViewById(R.id.rcvFavoritos)));
    }

    /** Na loja que abre na conta o cardápio não carrega, e o favorito com sugestões abre o produto mesmo assim. */
    @Test
    public void favoritoAbreOProdutoNaLojaQueAbreNaConta() throws Exception {
        favorito("101", "0");
        // Both store flags are set before entering, so the store starts in this mode.
        Hospedeiro.servidor().loja(1).addProperty("FL_TIPO_USO_AUTO_ATEND", 0);
        Hospedeiro.servidor().loja(1).addProperty("FL_ABRE_CONTA_AUTOATEND", 1);
        Activity principal = entraComUsuario();
        abaFavoritos(principal);
        toca(linha(principal, R.id.rcvFavoritos, 0, R.id.lnlItemFavoritos));
        assertEquals(FrmMaterialCardapio.class, Hospedeiro.proximaTela(principal).getClass());
    }

    @Test
    public void semUsuarioPedeLogin() throws Exception {
        Activity principal = Entrada.entraNaLoja(Hospedeiro.inicio(), 1, 5);
        Activity produto = abreProduto(principal, "Suco natural");
        toca(produto.findViewById(R.id.lnlCoracao));
        // Without a user the heart only shows the login message, and the server array stays empty.
        assertEquals(produto.getString(R.string.msg_fazer_login_favoritos), mensagem());
        assertEquals("[]", Hospedeiro.servidor().dados.get("favoritos").toString());
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));
        shadowOf(produto).clickMenuItem(android.R.id.home);
        Hospedeiro.fecha(produto);

        abaFavoritos(principal);
        assertEquals(principal.getString(R.string.msg_sem_usuario_logado_favoritos), texto(principal, R.id.lblSemFavoritos));
        toca(principal.findViewById(R.id.cmdEfetuarLoginFavoritos));
        // The login button starts FrmLogin, checked through the class name of the started intent.
        assertEquals(FrmLogin.class.getName(), shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
    }
}
