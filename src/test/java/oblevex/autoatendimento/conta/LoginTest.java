/*
 * Robolectric tests of logging in from FrmEntrarCadastrar and FrmLogin. Each test opens the screen
 * from Conta.inicio, types with Conta.digita, taps and waits for tasks. It then reads the message
 * Hospedeiro.mensagem returns, the user Apoio stored or the Intent the screen started.
 * ContasSociais completes a social login after the button tap, and each result is awaited with
 * Hospedeiro.rodaAte.
 */
package oblevex.autoatendimento.conta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oblevex.autoatendimento.ContasSociais;
import oblevex.autoatendimento.Hospedeiro;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.telas.FrmCadastro;
import oblevex.autoatendimento.telas.FrmEntrarCadastrar;
import oblevex.autoatendimento.telas.FrmLogin;
import oblevex.autoatendimento.telas.FrmPrincipal;
import oblevex.autoatendimento.util.Apoio;

/** Entrar ou cadastrar e o login por e-mail e senha, pelo Facebook e pelo Google. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void entrarOuCadastrarAbreCadastroELogin() throws Exception {
        Activity entrar = Conta.abre(Conta.inicio(false), FrmEntrarCadastrar.class, 6);
        Hospedeiro.toca(entrar.findViewById(R.id.cmdCadastra));
        Hospedeiro.aguardaTarefas(entrar);
        // Each button only starts a screen. Conta.iniciada reads the recorded Intent without
        // opening it, so the entry screen stays current for the second tap.
        assertEquals(FrmCadastro.class.getName(), Conta.iniciada(entrar).getComponent().getClassName());
        Hospedeiro.toca(entrar.findViewById(R.id.cmdEntrar));
        Hospedeiro.aguardaTarefas(entrar);
        assertEquals(FrmLogin.class.getName(), Conta.iniciada(entrar).getComponent().getClassName());
    }

    @Test
    public void entraComEmailESenhaEVoltaAoInicio() throws Exception {
        Activity inicio = Conta.inicio(false);
        Activity entrar = Conta.abre(inicio, FrmEntrarCadastrar.class, 6);
        Hospedeiro.toca(entrar.findViewById(R.id.cmdEntrar));
        Hospedeiro.aguardaTarefas(entrar);
        Activity login = Hospedeiro.proximaTela(entrar);
        Conta.digita(login, R.id.txtEmail, "ana@autoatendimento.invalid");
        Conta.digita(login, R.id.txtSenha, "Senha123");
        Hospedeiro.toca(login.findViewById(R.id.cmdLogin));
        Hospedeiro.aguardaTarefas(login);
        // These credentials match user code 1 in the server data, and the login stores that user.
        assertEquals(1, Apoio.retornaUsuario(login).lCdUsuario);
        Hospedeiro.fecha(Hospedeiro.fecha(login));
        // Closing login and then the entry screen returns to FrmInicio, which then starts
        // FrmPrincipal.
        assertEquals(FrmPrincipal.class.getName(), Conta.iniciada(inicio).getComponent().getClassName());
    }

    @Test
    public void senhaErradaMostraAMensagemDoServidor() throws Exception {
        Activity login = Conta.abre(Conta.inicio(false), FrmLogin.class, 1);
        Conta.digita(login, R.id.txtEmail, "ana@autoatendimento.invalid");
        Conta.digita(login, R.id.txtSenha, "Senha999");
        Hospedeiro.toca(login.findViewById(R.id.cmdLogin));
        Hospedeiro.aguardaTarefas(login);
        // The server's text is followed by the forgot-password hint and the quoted link label; no
        // user is stored and the screen stays open.
        assertEquals("Senha incorreta." + login.getString(R.string.msg_erro_esqueci_minha_senha)
                + " \"" + login.getString(R.string.esqueci_senha) + "\".", Hospedeiro.mensagem());
        assertNull(Apoio.retornaUsuario(login));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void camposDoLogin() throws Exception {
        Activity login = Conta.abre(Conta.inicio(false), FrmLogin.class, 1);
        // Each case is an e-mail, a password and the expected message: a blank e-mail, an invalid
        // e-mail and a blank password.
        String[][] casos = {
                {"", "Senha123", login.getString(R.string.msg_erro_email_branco)},
                {"ana@invalido", "Senha123", login.getString(R.string.msg_erro_email_invalido)},
                {"ana@autoatendimento.invalid", "", login.getString(R.string.msg_erro_senha_branco)}};
        for (String[] caso : casos) {
            Conta.digita(login, R.id.txtEmail, caso[0]);
            Conta.digita(login, R.id.txtSenha, caso[1]);
            Hospedeiro.toca(login.findViewById(R.id.cmdLogin));
            Hospedeiro.aguardaTarefas(login);
            assertEquals(caso[2], Hospedeiro.mensagem());
        }
    }

    @Test
    public void googleDeContaNovaAbreOCadastroPreenchidoEDesistirSaiDoGoogle() throws Exception {
        Activity entrar = Conta.abre(Conta.inicio(false), FrmEntrarCadastrar.class, 6);
        Hospedeiro.toca(entrar.findViewById(R.id.cmdEntrarGoogle));
        Hospedeiro.aguardaTarefas(entrar);
        // ContasSociais completes the Google sign-in the tap began, using an account the server
        // does not have, so sign-up opens prefilled.
        ContasSociais.entraNoGoogle(entrar, "carla@autoatendimento.invalid", "Carla Dias");
        Activity cadastro = Hospedeiro.proximaTela(entrar);
        assertEquals(4, cadastro.getIntent().getIntExtra("CADASTRO_INICIO", 0));
        assertEquals("Carla Dias", ((TextView) cadastro.findViewById(R.id.txtNome)).getText().toString());
        assertEquals("carla@autoatendimento.invalid", ((TextView) cadastro.findViewById(R.id.txtEmail)).getText().toString());
        // The password section is hidden for a Google sign-up.
        assertEquals(View.GONE, cadastro.findViewById(R.id.lnlSenhaCadastro).getVisibility());

        // Leaving through the home button must sign out of Google and store no user.
        shadowOf(cadastro).clickMenuItem(android.R.id.home);
        Hospedeiro.fecha(cadastro);
        assertNull(GoogleSignIn.getLastSignedInAccount(entrar));
        assertNull(Apoio.retornaUsuario(entrar));
    }

    @Test
    public void facebookSemEmailAvisaEComEmailConhecidoEntra() throws Exception {
        Activity login = Conta.abre(Conta.inicio(false), FrmLogin.class, 1);
        Hospedeiro.toca(login.findViewById(R.id.cmdLoginFacebook));
        Hospedeiro.aguardaTarefas(login);
        // A Facebook account without an e-mail gives the error message in a dialog the test waits
        // for.
        ContasSociais.entraNoFacebook(login, "1001", "Ana Souza", null);
        Hospedeiro.rodaAte(login, () -> Hospedeiro.dialogoAberto() != null);
        assertEquals(login.getString(R.string.msg_erro_entrar_facebook), Hospedeiro.mensagem());

        Hospedeiro.toca(login.findViewById(R.id.cmdLoginFacebook));
        Hospedeiro.aguardaTarefas(login);
        // A second attempt with an e-mail the server knows finishes the screen with RESULT_OK and
        // stores user 1.
        ContasSociais.entraNoFacebook(login, "1001", "Ana Souza", "ana@autoatendimento.invalid");
        Hospedeiro.rodaAte(login, login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(1, Apoio.retornaUsuario(login).lCdUsuario);
    }
}
