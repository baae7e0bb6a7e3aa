/*
 * Exercises password recovery from the login screen through the test server. One test gets a new
 * password by e-mail and another a code sent to the phone, and both then sign in with what the
 * server sent, read back through Conta.ultimaMensagem. A third test feeds invalid entries to both
 * recovery screens and checks each rejection message.
 */
package oblevex.autoatendimento.conta;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oblevex.autoatendimento.Hospedeiro;
import oblevex.autoatendimento.TesteComServidor;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.telas.FrmEsqueciSenha;
import oblevex.autoatendimento.telas.FrmLogin;
import oblevex.autoatendimento.telas.FrmRecuperarSenhaTelefone;
import oblevex.autoatendimento.util.Apoio;

/** "Esqueci minha senha" por e-mail e por telefone. */
@RunWith(RobolectricTestRunner.class)
public class RecuperaSenhaTest extends TesteComServidor {


    /**
     * Tapping the forgot-password label opens a dialog with one card per recovery method. The card
     * with the given id is clicked directly, and the screen it starts is returned.
     */
    private static Activity escolhe(Activity login, int idCartao) throws Exception {
        Hospedeiro.toca(login.findViewById(R.id.lblEsqueciSenha));
        Hospedeiro.aguardaTarefas(login);
        Hospedeiro.dialogoAberto().findViewById(idCartao).performClick();
        return Hospedeiro.proximaTela(login);
    }

    @Test
    public void novaSenhaPorEmailEntraNoLogin() throws Exception {
        long lCodigo = Conta.criaUsuario("elisa@autoatendimento.invalid", "Elisa2024", "41955554444");
        Activity login = Conta.abre(Conta.inicio(false), FrmLogin.class, 1);
        Activity esqueci = escolhe(login, R.id.crdAutenticacaoEmail);
        // The address matches the one the user was created with.
        Conta.digita(esqueci, R.id.txtEmailRecuperarSenha, "elisa@autoatendimento.invalid");
        Hospedeiro.toca(esqueci.findViewById(R.id.cmdRecuperarSenha));
        Hospedeiro.aguardaTarefas(esqueci);
        assertEquals(esqueci.getString(R.string.msg_envio_senha_sucesso), Hospedeiro.mensagem());
        // The success message stays in a dialog until its OK button is tapped, and only then is
        // the recovery screen closed back to login.
        Hospedeiro.toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));
        Hospedeiro.fecha(esqueci);
        Conta.digita(login, R.id.txtEmail, "elisa@autoatendimento.invalid");
        // The password typed is the last message sent to that address, so a successful login shows
        // that the server stored the same password it mailed.
        Conta.digita(login, R.id.txtSenha, Conta.ultimaMensagem("elisa@autoatendimento.invalid"));
        Hospedeiro.toca(login.findViewById(R.id.cmdLogin));
        Hospedeiro.aguardaTarefas(login);
        // A stored user whose code equals the created one shows that the login went through.
        assertEquals(lCodigo, Apoio.retornaUsuario(login).lCdUsuario);
    }

    @Test
    public void codigoPorWhatsAppEntraNoLogin() throws Exception {
        long lCodigo = Conta.criaUsuario("fabio@autoatendimento.invalid", "Fabio2024", "51944443333");
        Activity login = Conta.abre(Conta.inicio(false), FrmLogin.class, 1);
        Activity recupera = escolhe(login, R.id.crdAutenticacaoTelefone);
        // Area code and number are typed separately, 51 and 94444-3333, and together they match
        // the 51944443333 the user was registered with.
        Conta.digita(recupera, R.id.txtDDDTelefoneRecuperarSenha, "51");
        Conta.digita(recupera, R.id.txtTelefoneRecuperarSenha, "94444-3333");
        Hospedeiro.toca(recupera.findViewById(R.id.cmdRecuperarSenha));
        Hospedeiro.aguardaTarefas(recupera);
        Activity autenticacao = Hospedeiro.proximaTela(recupera);
        // The code comes from the last message sent to that phone number.
        Conta.digitaCodigo(autenticacao, Conta.ultimaMensagem("51944443333"));
        // Two screens are closed in turn to get back to login, which then runs its pending tasks.
        Hospedeiro.fecha(Hospedeiro.fecha(autenticacao));
        Hospedeiro.aguardaTarefas(login);
        assertEquals(lCodigo, Apoio.retornaUsuario(login).lCdUsuario);
        // After storing the user, the login screen finishes on its own.
        Hospedeiro.rodaAte(login, login::isFinishing);
    }

    @Test
    public void regrasDaRecuperacao() throws Exception {
        Activity inicio = Conta.inicio(false);
        Activity esqueci = Conta.abre(inicio, FrmEsqueciSenha.class, 10);
        // The e-mail cases cover a blank field, an address with nothing after the @, and a
        // well-formed address with no account, which gets the recovery failure message.
        String[][] emails = {{"", esqueci.getString(R.string.msg_erro_email_branco)},
                {"elisa@", esqueci.getString(R.string.msg_erro_email_invalido)},
                {"ninguem@autoatendimento.invalid", esqueci.getString(R.string.msg_erro_esqueci_senha_falha)}};
        for (String[] caso : emails) {
            Conta.digita(esqueci, R.id.txtEmailRecuperarSenha, caso[0]);
            Hospedeiro.toca(esqueci.findViewById(R.id.cmdRecuperarSenha));
            Hospedeiro.aguardaTarefas(esqueci);
            assertEquals(caso[1], Hospedeiro.mensagem());
        }
        Activity recupera = Conta.abre(inicio, FrmRecuperarSenhaTelefone.class, 42);
        String[][] telefones = {{"", "94444-3333", recupera.getString(R.string.msg_erro_ddd_telefone_branco)},
                {"5", "94444-3333", recupera.getString(R.string.msg_erro_ddd_telefone_invalido)},
                {"51", "", recupera.getString(R.string.msg_erro_telefone_branco)},
                {"51", "84444-3333", recupera.getString(R.string.msg_erro_telefone_invalido)}};
        // Both fields are typed in every case, so no value carries over from the previous one;
        // each row keeps one field valid and breaks the other.
        for (String[] caso : telefones) {
            Conta.digita(recupera, R.id.txtDDDTelefoneRecuperarSenha, caso[0]);
            Conta.digita(recupera, R.id.txtTelefoneRecuperarSenha, caso[1]);
            Hospedeiro.toca(recupera.findViewById(R.id.cmdRecuperarSenha));
            Hospedeiro.aguardaTarefas(recupera);
            assertEquals(caso[2], Hospedeiro.mensagem());
        }
    }
}
