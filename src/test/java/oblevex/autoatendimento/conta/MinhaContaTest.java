/*
 * Drives the account screens end to end against the test server inherited from TesteComServidor.
 * Each test creates or loads a user, stores it on the device the way login would, opens
 * FrmMinhaConta and taps rows of its list by position. Server-side effects are checked by reading
 * the user record again through Conta.usuario, and device-side effects through the Apoio getters.
 * The tests depend on the row positions: 0 my data, 3 change password, 4 sign out and 5 delete
 * account, so reordering that list breaks them.
 */
package oblevex.autoatendimento.conta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import oblevex.autoatendimento.ContasSociais;
import oblevex.autoatendimento.Hospedeiro;
import oblevex.autoatendimento.TesteComServidor;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.cardapio.Entrada;
import oblevex.autoatendimento.fidelizacao.Sessao;
import oblevex.autoatendimento.model.PedidoCarrinho;
import oblevex.autoatendimento.pedido.CarrinhoTest;
import oblevex.autoatendimento.model.UsuariosCartoes;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.telas.FrmMinhaConta;
import oblevex.autoatendimento.util.Apoio;

/** Minha conta: meus dados, alterar senha, excluir a conta e sair (pelo perfil da tela principal). */
@RunWith(RobolectricTestRunner.class)
public class MinhaContaTest extends TesteComServidor {


    /** FrmMinhaConta aberta com esse usuário logado (como o login o grava). */
    private static Activity minhaConta(long lCodigo) throws Exception {
        Activity inicio = Conta.inicio(false);
        // The server record is parsed with the app's default Gson, so the user stored on the
        // device matches the server record field for field.
        Apoio.armazenaUsuario(inicio, Apoio.criaGsonPadrao().fromJson(Conta.usuario(lCodigo), UsuariosMobile.class));
        Activity conta = Conta.abre(inicio, FrmMinhaConta.class, 34);
        RecyclerView lista = conta.findViewById(R.id.rcvMinhaConta);
        // The list is filled after the screen opens, so the helper waits until at least one row
        // exists; tapping a row earlier would find nothing.
        Hospedeiro.rodaAte(conta, () -> lista.getChildCount() > 0);
        return conta;
    }

    /** Abre Meus dados pela lista de Minha conta e espera os dados do cliente virem do servidor. */
    private static Activity meusDados(long lCodigo) throws Exception {
        Activity conta = minhaConta(lCodigo);
        // Row 0 is the personal data entry.
        clicaItem(conta, 0);
        Activity dados = Hospedeiro.proximaTela(conta);
        // The data screen loads the client from the server in the background; waiting here lets
        // callers read the fields filled by that load.
        Hospedeiro.aguardaTarefas(dados);
        return dados;
    }

    /** O usuário rola a lista até o item e toca nele. */
    private static void clicaItem(Activity conta, int iItem) throws Exception {
        Hospedeiro.toca(Sessao.item(conta.findViewById(R.id.rcvMinhaConta), iItem));
    }

    @Test
    public void meusDadosVemDoServidorESaoGravados() throws Exception {
        // The phone is passed as one string of area code plus number, 61 and 933332222 here.
        long lCodigo = Conta.criaUsuario("gabi@autoatendimento.invalid", "Gabi2024", "61933332222");
        Activity dados = meusDados(lCodigo);
        // The screen splits the stored phone: the first two digits, 61, go to the area code field,
        // and the remaining nine, 933332222, are shown as 93333-2222 with a hyphen after the fifth
        // digit.
        assertEquals("61", ((TextView) dados.findViewById(R.id.txtDDDMeusDados)).getText().toString());
        assertEquals("93333-2222", ((TextView) dados.findViewById(R.id.txtTelefoneMeusDados)).getText().toString());
        assertEquals("10/10/1980", ((TextView) dados.findViewById(R.id.txtDataNascMeusDados)).getText().toString());
        Conta.digita(dados, R.id.txtNomeMeusDados, "Gabriela Reis");
        Hospedeiro.toca(dados.findViewById(R.id.fabGravarMeusDados));
        Hospedeiro.aguardaTarefas(dados);
        assertEquals(dados.getString(R.string.msg_atualizado_sucesso), Hospedeiro.mensagem());
        // The new name must reach both sides: the server record under CLIENTE.DS_NOME and the
        // client copy kept on the device.
        assertEquals("Gabriela Reis", Conta.usuario(lCodigo).getAsJsonObject("CLIENTE").get("DS_NOME").getAsString());
        assertEquals("Gabriela Reis", Apoio.retornaCliente(dados).sDsNome);
    }

    @Test
    public void alteraASenha() throws Exception {
        long lCodigo = Conta.criaUsuario("hugo@autoatendimento.invalid", "Hugo2024", "71922221111");
        Activity conta = minhaConta(lCodigo);
        // Row 3 opens the password change screen.
        clicaItem(conta, 3);
        Activity senha = Hospedeiro.proximaTela(conta);
        Conta.digita(senha, R.id.txtAlterarSenha, "Hugo2025x");
        Conta.digita(senha, R.id.txtConfAlterarSenha, "Hugo2025x");
        Hospedeiro.toca(senha.findViewById(R.id.fabGravar));
        Hospedeiro.aguardaTarefas(senha);
        assertEquals(senha.getString(R.string.msg_sucesso_atualizar_senha), Hospedeiro.mensagem());
        // The server record now holds the new password in DS_SENHA, which confirms the save
        // reached the server and did not only show the message.
        assertEquals("Hugo2025x", Conta.usuario(lCodigo).get("DS_SENHA").getAsString());
    }

    @Test
    public void excluiAContaNoServidor() throws Exception {
        long lCodigo = Conta.criaUsuario("iris@autoatendimento.invalid", "Iris2024", "81911110000");
        Activity conta = minhaConta(lCodigo);
        // Row 5 asks for confirmation before deleting; CarrinhoTest.confirmaDialogo accepts it.
        clicaItem(conta, 5);
        CarrinhoTest.confirmaDialogo();
        // Deletion finishes asynchronously, so the test waits for the screen to finish and then
        // checks that it returned RESULT_OK to its caller.
        Hospedeiro.rodaAte(conta, conta::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(conta).getResultCode());
        // A null record means the server no longer has this user.
        assertNull(Conta.usuario(lCodigo));
    }

    @Test
    public void regrasDeMeusDadosEDaSenha() throws Exception {
        long lCodigo = Conta.criaUsuario("lara@autoatendimento.invalid", "Lara2024", "11988887777");
        Activity dados = meusDados(lCodigo);
        // Each row is field, bad value and expected message, and each value breaks one rule:
        // 1010198 has seven digits instead of the eight of a full date, 10103000 falls in the year
        // 3000 and so after today, and a one-digit area code is too short.
        Object[][] casos = {
                {R.id.txtNomeMeusDados, "", R.string.msg_erro_nome_branco},
                {R.id.txtEmailMeusDados, "", R.string.msg_erro_email_branco},
                {R.id.txtEmailMeusDados, "lara@", R.string.msg_erro_email_invalido},
                {R.id.txtDataNascMeusDados, "1010198", R.string.msg_erro_data_nasc_invalida},
                {R.id.txtDataNascMeusDados, "10103000", R.string.msg_erro_data_nasc_maior_data_sistema},
                {R.id.txtDDDMeusDados, "", R.string.msg_erro_ddd_telefone_branco},
                {R.id.txtDDDMeusDados, "1", R.string.msg_erro_ddd_telefone_invalido},
                {R.id.txtTelefoneMeusDados, "", R.string.msg_erro_telefone_branco},
                {R.id.txtTelefoneMeusDados, "78888777", R.string.msg_erro_telefone_invalido},
                {R.id.txtCPFMeusDados, "12345678900", R.string.msg_erro_cpf_invalido}};
        for (Object[] caso : casos) {
            TextView campo = dados.findViewById((int) caso[0]);
            String sAntes = campo.getText().toString();
            campo.setText((String) caso[1]);
            Hospedeiro.toca(dados.findViewById(R.id.fabGravarMeusDados));
            Hospedeiro.aguardaTarefas(dados);
            assertEquals(dados.getString((int) caso[2]), Hospedeiro.mensagem());
            // Restoring the previous text keeps exactly one field invalid per case, so each
            // message can only come from the rule under test.
            campo.setText(sAntes);
        }

        // The toolbar home button closes the data screen, and Hospedeiro.fecha hands back the
        // account screen underneath so the password row can be tapped.
        shadowOf(dados).clickMenuItem(android.R.id.home);
        Activity conta = Hospedeiro.fecha(dados);
        clicaItem(conta, 3);
        Activity senha = Hospedeiro.proximaTela(conta);
        // Each row is password, confirmation and the name of the expected string resource, going
        // from empty up to valid. Lara20 has six characters, below the minimum of eight. lara2025
        // lacks an uppercase letter, LARA2025 lacks a lowercase one and LaraReis lacks a digit.
        // Lara2025 meets every password rule, so the blank confirmation is what fails, and
        // Lara2026 then differs from it.
        String[][] senhas = {{"", "", "msg_erro_senha_branco"}, {"Lara20", "", "msg_erro_senha_minimo_8"},
                {"lara2025", "", "msg_erro_senha_maiscula"}, {"LARA2025", "", "msg_erro_senha_minuscula"},
                {"LaraReis", "", "msg_erro_senha_numero"}, {"Lara2025", "", "msg_erro_conf_senha_branco"},
                {"Lara2025", "Lara2026", "msg_erro_conf_senha_invalido"}};
        for (String[] caso : senhas) {
            Conta.digita(senha, R.id.txtAlterarSenha, caso[0]);
            Conta.digita(senha, R.id.txtConfAlterarSenha, caso[1]);
            Hospedeiro.toca(senha.findViewById(R.id.fabGravar));
            Hospedeiro.aguardaTarefas(senha);
            // The message is looked up by resource name through getIdentifier, since the table
            // holds names rather than R.string ids.
            assertEquals(senha.getString(senha.getResources().getIdentifier(caso[2], "string", senha.getPackageName())), Hospedeiro.mensagem());
        }
    }

    @Test
    public void principalTrazOClienteDoUsuarioESairPeloPerfilApagaTudoESaiDoGoogleEDoFacebook() throws Exception {
        Activity inicio = Hospedeiro.inicio();
        // User 1 already exists on the test server and is stored here along with an empty card and
        // cart, so sign-out has something to clear for each kind of saved data.
        Apoio.armazenaUsuario(inicio, Apoio.criaGsonPadrao().fromJson(Conta.usuario(1), UsuariosMobile.class));
        Apoio.armazenaCartao(inicio, new UsuariosCartoes());
        Apoio.atualizaPedidoCarrinho(inicio, new PedidoCarrinho());
        ContasSociais.contaGoogle(inicio, "ana@autoatendimento.invalid", "Ana Souza");
        // A Google account and a Facebook access token are also present, so signing out has to end
        // both sessions.
        AccessToken.setCurrentAccessToken(new AccessToken("token-1001", FacebookSdk.getApplicationId(), "1001",
                Collections.singleton("email"), null, null, null, null, null, null));
        // The main screen must expose the client of the stored user; user 1's client is named Ana
        // Souza.
        Activity principal = Entrada.entraNaLoja(inicio, 1, 5);
        assertEquals("Ana Souza", Apoio.retornaCliente(principal).sDsNome);
        Hospedeiro.toca(principal.findViewById(R.id.item_perfil));
        RecyclerView rcvPerfil = principal.findViewById(R.id.rcvConfiguracoes);
        // The profile list is built after the tab is shown, so the test waits until a clickable
        // row with the text Minha conta exists before tapping it.
        Hospedeiro.rodaAte(principal, () -> Entrada.clicavelCom(rcvPerfil, "Minha conta") != null);
        Hospedeiro.toca(Entrada.clicavelCom(rcvPerfil, "Minha conta"));
        Activity conta = Hospedeiro.proximaTela(principal);
        // Row 4 is sign out, which also asks for confirmation.
        clicaItem(conta, 4);
        CarrinhoTest.confirmaDialogo();
        Hospedeiro.fecha(conta);

        // Signing out finishes the main screen with RESULT_OK and leaves no user, client, card,
        // cart, Google account or Facebook token behind.
        assertTrue(principal.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(principal).getResultCode());
        assertNull(Apoio.retornaUsuario(principal));
        assertNull(Apoio.retornaCliente(principal));
        assertNull(Apoio.retornaCartao(principal));
        assertNull(Apoio.obtemPedidoPrefs(principal));
        assertNull(GoogleSignIn.getLastSignedInAccount(principal));
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
