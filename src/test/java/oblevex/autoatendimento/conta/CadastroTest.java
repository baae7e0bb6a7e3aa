/*
 * Robolectric tests of sign-up through FrmCadastro. preenche fills valid fields, and pedeCodigo
 * goes from the register button through the choice screen to the authentication screen. The code
 * the server wrote to target/caixa-de-saida.txt is read back with Conta.ultimaMensagem and typed
 * in. Hospedeiro.fecha closes screens to come back to each caller, and the last caller is checked
 * to have started FrmPrincipal. TesteComServidor restores server data edited here after each test.
 */
package oblevex.autoatendimento.conta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oblevex.autoatendimento.Hospedeiro;
import oblevex.autoatendimento.TesteComServidor;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.telas.FrmAutenticacao;
import oblevex.autoatendimento.telas.FrmCadastro;
import oblevex.autoatendimento.telas.FrmEntrarCadastrar;
import oblevex.autoatendimento.telas.FrmPrincipal;
import oblevex.autoatendimento.telas.FrmTermos;
import oblevex.autoatendimento.util.Apoio;

/** O cadastro, suas regras, os links dos termos e o código de confirmação. */
@RunWith(RobolectricTestRunner.class)
public class CadastroTest extends TesteComServidor {


    /**
     * Fills every field with values that pass validation and ticks the terms box, so a test can
     * then break one field at a time.
     */
    private static void preenche(Activity cadastro, String sEmail) {
        Conta.digita(cadastro, R.id.txtNome, "Carla Dias");
        Conta.digita(cadastro, R.id.txtEmail, sEmail);
        // The date of birth is typed as eight digits, day, month and year, with no separators.
        Conta.digita(cadastro, R.id.txtDataNasc, "02071995");
        Conta.digita(cadastro, R.id.txtDDD, "31");
        Conta.digita(cadastro, R.id.txtTelefone, "998887777");
        Conta.digita(cadastro, R.id.txtCPF, "52998224725");
        Conta.digita(cadastro, R.id.txtSenha, "Carla2024");
        Conta.digita(cadastro, R.id.txtConfSenha, "Carla2024");
        ((CheckBox) cadastro.findViewById(R.id.chkTermosUso)).setChecked(true);
    }

    /**
     * Registers, picks e-mail delivery on the next screen and confirms, waiting for tasks at each
     * step; it returns the authentication screen opened after that.
     */
    private static Activity pedeCodigo(Activity cadastro) throws Exception {
        Hospedeiro.toca(cadastro.findViewById(R.id.fabCadastrar));
        Hospedeiro.aguardaTarefas(cadastro);
        Activity escolha = Hospedeiro.proximaTela(cadastro);
        escolha.findViewById(R.id.crdAutenticacaoEmail).performClick();
        Hospedeiro.toca(escolha.findViewById(R.id.fabConfirmar));
        Hospedeiro.aguardaTarefas(escolha);
        return Hospedeiro.proximaTela(escolha);
    }

    @Test
    public void cadastraComCodigoPorEmailEVoltaAoInicio() throws Exception {
        // A conta 2, a de código mais alto, foi excluída (removeusuario) com um cartão salvo.
        Hospedeiro.servidor().dados.getAsJsonArray("usuarios").remove(Conta.usuario(2));
        // A card owned by code 2 is left behind; if the new account got code 2 again, the check
        // below would find this card as its own.
        Hospedeiro.servidor().dados.getAsJsonArray("cartoes").add(JsonParser.parseString("{CD_CARTAO: 99, CD_USUARIO: 2, DS_CARTAO: '4111 11** **** 1111'}"));
        Activity inicio = Conta.inicio(true);
        Activity entrar = Conta.abre(inicio, FrmEntrarCadastrar.class, 6);
        Hospedeiro.toca(entrar.findViewById(R.id.cmdCadastra));
        Hospedeiro.aguardaTarefas(entrar);
        Activity cadastro = Hospedeiro.proximaTela(entrar);
        preenche(cadastro, "carla@autoatendimento.invalid");
        Activity autenticacao = pedeCodigo(cadastro);
        assertTrue(Hospedeiro.textos(autenticacao.getWindow().getDecorView()).contains("carla@autoatendimento.invalid"));
        // The code typed is the last message the server sent to that e-mail.
        Conta.digitaCodigo(autenticacao, Conta.ultimaMensagem("carla@autoatendimento.invalid"));
        // Closing the authentication screen returns the choice screen, and closing that returns to
        // sign-up, where the stored user is read.
        Activity escolha = Hospedeiro.fecha(autenticacao);
        Hospedeiro.aguardaTarefas(Hospedeiro.fecha(escolha));
        UsuariosMobile usuario = Apoio.retornaUsuario(cadastro);
        assertEquals("carla@autoatendimento.invalid", usuario.sDsUsuario);
        assertTrue(Hospedeiro.servidor().filtra("cartoes", c -> c.get("CD_USUARIO").getAsLong() == usuario.lCdUsuario).isEmpty());
        // Closing sign-up and then the entry screen brings back FrmInicio, whose next started
        // Intent must target FrmPrincipal.
        Hospedeiro.fecha(Hospedeiro.fecha(cadastro));
        assertEquals(FrmPrincipal.class.getName(), Conta.iniciada(inicio).getComponent().getClassName());
    }

    @Test
    public void codigoCurtoEReenvio() throws Exception {
        // O reenvio fica disponível quando o código expira.
        Hospedeiro.servidor().dados.addProperty("tempoExpiraCodigoMillis", 1);
        // Because the code expires after 1 ms, the resend link is available right away.
        Activity cadastro = Conta.abre(Conta.inicio(true), FrmCadastro.class, 2);
        preenche(cadastro, "davi@autoatendimento.invalid");
        Activity autenticacao = pedeCodigo(cadastro);
        String sCodigo = Conta.ultimaMensagem("davi@autoatendimento.invalid");
        // Five digits leave the sixth box empty in digitaCodigo, which gives the code-size error.
        Conta.digitaCodigo(autenticacao, "12345");
        assertEquals(autenticacao.getString(R.string.msg_erro_tamanho_codigo_autenticacao), Hospedeiro.mensagem());

        // A longer expiry is set before resending, so the new code is still valid when typed.
        Hospedeiro.servidor().dados.addProperty("tempoExpiraCodigoMillis", 60000);
        Hospedeiro.toca(autenticacao.findViewById(R.id.lblReenviarCodigo));
        Hospedeiro.aguardaTarefas(autenticacao);
        String sNovo = Conta.ultimaMensagem("davi@autoatendimento.invalid");
        assertNotEquals(sCodigo, sNovo);
        Conta.digitaCodigo(autenticacao, sNovo);
        // A correct code finishes the authentication screen.
        assertTrue(autenticacao.isFinishing());
    }

    @Test
    public void regrasDoCadastroELinksDosTermos() throws Exception {
        Activity cadastro = Conta.abre(Conta.inicio(false), FrmCadastro.class, 2);
        // Each row holds a field id, the value typed into it and the expected message resource;
        // the CPF row, for example, differs from preenche's value only in its last digit.
        Object[][] casos = {
                {R.id.txtNome, "", R.string.msg_erro_nome_branco},
                {R.id.txtEmail, "", R.string.msg_erro_email_branco},
                {R.id.txtEmail, "carla@", R.string.msg_erro_email_invalido},
                {R.id.txtDataNasc, "31021995", R.string.msg_erro_data_nasc_invalida},
                {R.id.txtDataNasc, "01013000", R.string.msg_erro_data_nasc_maior_data_sistema},
                {R.id.txtDDD, "", R.string.msg_erro_ddd_telefone_branco},
                {R.id.txtDDD, "3", R.string.msg_erro_ddd_telefone_invalido},
                {R.id.txtTelefone, "", R.string.msg_erro_telefone_branco},
                {R.id.txtTelefone, "61234567", R.string.msg_erro_telefone_invalido},
                {R.id.txtCPF, "52998224726", R.string.msg_erro_cpf_invalido},
                {R.id.txtSenha, "", R.string.msg_erro_senha_branco},
                {R.id.txtSenha, "Carla20", R.string.msg_erro_senha_minimo_8},
                {R.id.txtSenha, "carla2024", R.string.msg_erro_senha_maiscula},
                {R.id.txtSenha, "CARLA2024", R.string.msg_erro_senha_minuscula},
                {R.id.txtSenha, "CarlaDias", R.string.msg_erro_senha_numero},
                {R.id.txtConfSenha, "", R.string.msg_erro_conf_senha_branco},
                {R.id.txtConfSenha, "Carla2025", R.string.msg_erro_conf_senha_invalido}};
        for (Object[] caso : casos) {
            // Refilling before each case keeps every other field valid, so the one wrong value
            // alone decides the message.
            preenche(cadastro, "carla@autoatendimento.invalid");
            Conta.digita(cadastro, (int) caso[0], (String) caso[1]);
            Hospedeiro.toca(cadastro.findViewById(R.id.fabCadastrar));
            Hospedeiro.aguardaTarefas(cadastro);
            assertEquals(cadastro.getString((int) caso[2]), Hospedeiro.mensagem());
        }
        preenche(cadastro, "carla@autoatendimento.invalid");
        ((CheckBox) cadastro.findViewById(R.id.chkTermosUso)).setChecked(false);
        // With the terms unticked the button is disabled, yet Enter on the last field still runs
        // validation and reports the missing terms.
        assertTrue(!cadastro.findViewById(R.id.fabCadastrar).isEnabled());
        cadastro.findViewById(R.id.txtConfSenha).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(cadastro.getString(R.string.msg_erro_termos_nao_selecionado), Hospedeiro.mensagem());

        Spanned termos = (Spanned) ((TextView) cadastro.findViewById(R.id.lblTermos)).getText();
        // The first clickable span of the terms label must open the terms URL and the second the
        // policy URL, each in FrmTermos through the URL_TERMOS_TIPO_TELA extra.
        ClickableSpan[] links = termos.getSpans(0, termos.length(), ClickableSpan.class);
        int[] urls = {R.string.url_termos, R.string.url_politica};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(cadastro.findViewById(R.id.lblTermos));
            android.content.Intent termo = Conta.iniciada(cadastro);
            assertEquals(FrmTermos.class.getName(), termo.getComponent().getClassName());
            assertEquals(cadastro.getString(urls[i]), termo.getStringExtra("URL_TERMOS_TIPO_TELA"));
        }
    }
}
