/*
 * Covers saved cards: listing, adding with its field checks, deleting, choosing another card for a
 * payment, and paying an open table bill. Cards live in the fake server's "cartoes" array, and the
 * chosen card is kept through Apoio.armazenaCartao and read back with Apoio.retornaCartao. The
 * cadastra helper fills only the fields it is given, so in the checks test each call builds on the
 * values left by the previous ones.
 */
package oblevex.autoatendimento.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static oblevex.autoatendimento.pedido.CarrinhoTest.confirmaDialogo;
import static oblevex.autoatendimento.pedido.CarrinhoTest.linha;
import static oblevex.autoatendimento.pedido.CarrinhoTest.reais;
import static oblevex.autoatendimento.pedido.CarrinhoTest.texto;
import static oblevex.autoatendimento.Hospedeiro.toca;
import static oblevex.autoatendimento.Hospedeiro.mensagem;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import oblevex.autoatendimento.Hospedeiro;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.model.UsuariosCartoes;
import oblevex.autoatendimento.telas.FrmCadastroFormasPagto;
import oblevex.autoatendimento.telas.FrmMinhasFormasPagamento;
import oblevex.autoatendimento.util.Apoio;

/** Os cartões salvos: lista, cadastro com suas checagens, exclusão, escolha e o pagamento da conta com cartão. */
@RunWith(RobolectricTestRunner.class)
public class CartoesTest extends TesteComCenario {

    /**
     * Number of rows in the saved cards list.
     */
    private static int quantos(Activity cartoes) {
        return ((RecyclerView) cartoes.findViewById(R.id.rcvMinhasFormasPagto)).getAdapter().getItemCount();
    }

    /**
     * The resource id the image's drawable was built from, so card-type icons can be compared with
     * R.drawable ids.
     */
    private static int imagem(Activity tela, int iId) {
        return shadowOf(((ImageView) tela.findViewById(iId)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Two-digit expiry year counted from the current year; a year ending in 25 with iAnos 1 gives
     * "26".
     */
    private static String validade(int iAnos) {
        return String.valueOf((Calendar.getInstance().get(Calendar.YEAR) + iAnos) % 100);
    }

    /** Preenche o cadastro (null deixa o campo como está), toca em salvar e devolve a mensagem, se houver. */
    private static String cadastra(Activity cadastro, String sNumero, String sValidade, String sCvv, String sTitular, String sDocumento) throws Exception {
        String[] valores = {sNumero, sValidade, sCvv, sTitular, sDocumento};
        // The document field is whichever of CPF or CNPJ is on screen at that moment, so a tap on
        // lblCNPJ switches where the fifth value goes.
        int[] campos = {R.id.txtNumeroCartao, R.id.txtValidade, R.id.txtCVV, R.id.txtNomeTitular,
                cadastro.findViewById(R.id.txtCPF).isShown() ? R.id.txtCPF : R.id.txtCNPJ};
        for (int i = 0; i < campos.length; i++)
            if (valores[i] != null)
                ((EditText) cadastro.findViewById(campos[i])).setText(valores[i]);
        toca(cadastro.findViewById(R.id.fabCadastrarCartao));
        Hospedeiro.aguardaTarefas(cadastro);
        // No dialog means the card was accepted and nothing is returned.
        if (Hospedeiro.dialogoAberto() == null)
            return null;
        String sMensagem = mensagem();
        // The dialog is dismissed here so the next call starts with none open.
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));
        return sMensagem;
    }

    /** A Ana entrou e abre a tela dos cartões salvos. */
    private Activity abreCartoes() throws Exception {
        Cenario.usuario(inicio);
        Activity cartoes = Hospedeiro.abre(new Intent(inicio, FrmMinhasFormasPagamento.class), inicio);
        Hospedeiro.aguardaTarefas(cartoes);
        return cartoes;
    }

    /** A Ana entra e abre o pagamento da conta aberta em principal, com a forma cartão de crédito. */
    private static Activity pagamentoComCartao(Activity principal) throws Exception {
        Cenario.usuario(principal);
        toca(principal.findViewById(R.id.fabPagarFecharConta));
        Activity pagamento = Hospedeiro.proximaTela(principal);
        Hospedeiro.aguardaTarefas(pagamento);
        // The third payment form row is the one tapped, and it is left selected on the returned
        // screen.
        toca(linha(pagamento, R.id.rcvFormasPagamento, 2, 0));
        return pagamento;
    }

    /** Guarda como o cartão escolhido o cartão com esse código nos dados do servidor. */
    private static void guardaCartao(Activity tela, long lCdCartao) throws Exception {
        // Looks the card up by its code in the server data, so the stored card matches what the
        // server lists.
        JsonObject cartao = Hospedeiro.servidor().primeiro("cartoes", c -> c.get("CD_CARTAO").getAsLong() == lCdCartao);
        Apoio.armazenaCartao(tela, Apoio.criaGsonPadrao().fromJson(cartao, UsuariosCartoes.class));
    }

    @Test
    public void listaOsCartoesSalvos() throws Exception {
        Activity cartoes = abreCartoes();
        assertEquals(2, quantos(cartoes));
    }

    @Test
    public void cadastraCartaoNaLista() throws Exception {
        Activity cartoes = abreCartoes();
        shadowOf(cartoes).clickMenuItem(R.id.mnuAdicionarFormasPagto);
        Activity cadastro = Hospedeiro.proximaTela(cartoes);
        // Valid number, December of next year, a three-digit code and a CPF pass every check, so
        // no message comes back.
        assertEquals(null, cadastra(cadastro, "4532015112830366", "12" + validade(1), "123", "ANA SOUZA", "52998224725"));
        Hospedeiro.fecha(cadastro);
        Hospedeiro.aguardaTarefas(cartoes);
        assertEquals(3, quantos(cartoes));
        // Adding a card also makes it the chosen card, stored masked with the first six and last
        // four digits kept.
        assertEquals("4532 01** **** 0366", Apoio.retornaCartao(cartoes).sDsCartao);
    }

    @Test
    public void excluiCartaoEscolhidoEPassaAoPrimeiro() throws Exception {
        guardaCartao(inicio, 22);
        Activity cartoes = abreCartoes();
        // With card 22 chosen, the second row is deleted; the chosen card moves to the one left,
        // card 21.
        toca(linha(cartoes, R.id.rcvMinhasFormasPagto, 1, R.id.imgExcluir));
        confirmaDialogo();
        Hospedeiro.aguardaTarefas(cartoes);
        assertEquals(1, quantos(cartoes));
        assertEquals(1, Hospedeiro.servidor().dados.getAsJsonArray("cartoes").size());
        assertEquals(21, Apoio.retornaCartao(cartoes).lCdCartao);
    }

    @Test
    public void escolheOutroCartaoParaOPagamento() throws Exception {
        guardaCartao(inicio, 21);
        Activity pagamento = pagamentoComCartao(ContaTest.abreConta(inicio, 12, "FL_TIPO_USO_AUTO_ATEND", 2, "FL_PAGTO_CARRINHO", 0));
        toca(pagamento.findViewById(R.id.lblAdicionarCartao));
        Activity cartoes = Hospedeiro.proximaTela(pagamento);
        Hospedeiro.aguardaTarefas(cartoes);
        // Tapping the card view of the second row chooses that card once the dialog is confirmed.
        toca(linha(cartoes, R.id.rcvMinhasFormasPagto, 1, R.id.crdMinhasFormasPagto));
        confirmaDialogo();
        Hospedeiro.fecha(cartoes);
        // Back on the payment screen, the masked number and the cartao_master icon show the new
        // choice.
        assertEquals("5555 55** **** 4444", texto(pagamento, R.id.lblNumeroCartao));
        assertEquals(R.drawable.cartao_master, imagem(pagamento, R.id.imgTipoCartao));
    }

    @Test
    public void pagaAContaDaMesaComCartao() throws Exception {
        guardaCartao(inicio, 22);
        Activity principal = ContaTest.abreConta(inicio, 12, "FL_TIPO_USO_AUTO_ATEND", 2, "FL_PAGTO_CARRINHO", 0);
        Activity pagamento = pagamentoComCartao(principal);
        toca(pagamento.findViewById(R.id.cmdRealizarPagamento));
        Hospedeiro.aguardaTarefas(pagamento);
        // The server declines the first charge; the flag set on the next line makes the second one
        // succeed.
        assertEquals("Pagamento recusado pela operadora do cartão.", mensagem());
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));
        Hospedeiro.servidor().dados.addProperty("cobrancaPaga", true);
        toca(pagamento.findViewById(R.id.cmdRealizarPagamento));
        Hospedeiro.aguardaTarefas(pagamento);
        assertEquals("Pagamento de " + reais(79.2) + " aprovado.", mensagem());
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));
        Hospedeiro.fecha(pagamento);
        toca(principal.findViewById(R.id.item_conta));
        Hospedeiro.aguardaTarefas(principal);
        // The bill's paid total shows the approved amount after returning to the bill view.
        assertEquals(reais(79.2), texto(principal, R.id.lblTotalPagoConta));
    }

    @Test
    public void checagensDoCadastroDoCartao() throws Exception {
        Cenario.usuario(inicio);
        Activity cadastro = Hospedeiro.abre(new Intent(inicio, FrmCadastroFormasPagto.class), inicio);

        // Each call keeps the values set by earlier calls, so the checks run in order, number
        // first.
        assertEquals(cadastro.getString(R.string.msg_erro_numero_cartao_branco), cadastra(cadastro, null, null, null, null, null));
        // Differs from the accepted number only in its last digit and is rejected.
        assertEquals(cadastro.getString(R.string.msg_erro_numero_cartao_invalido), cadastra(cadastro, "4532015112830367", null, null, null, null));
        assertEquals(cadastro.getString(R.string.msg_erro_numero_cartao_invalido), cadastra(cadastro, "9999999999999995", null, null, null, null));
        // Once the number is accepted, the icon switches to cartao_amex and the next missing field
        // is the expiry.
        assertEquals(cadastro.getString(R.string.msg_erro_validade_branco), cadastra(cadastro, "378282246310005", null, null, null, null));
        assertEquals(R.drawable.cartao_amex, imagem(cadastro, R.id.imgTipoCartao));
        // Month 13 is rejected, as is December of last year; December of this year passes.
        assertEquals(cadastro.getString(R.string.msg_erro_validade_invalida), cadastra(cadastro, null, "13" + validade(1), null, null, null));
        assertEquals(cadastro.getString(R.string.msg_erro_validade_invalida), cadastra(cadastro, null, "12" + validade(-1), null, null, null));
        assertEquals(cadastro.getString(R.string.msg_erro_cvv_branco), cadastra(cadastro, null, "12" + validade(0), null, null, null));
        // With the cartao_amex number the security code must have four digits, so "123" fails.
        assertEquals(cadastro.getString(R.string.msg_erro_cvv_quatro_digitos), cadastra(cadastro, null, null, "123", null, null));
        assertEquals(cadastro.getString(R.string.msg_erro_nome_titular_branco), cadastra(cadastro, null, null, "1234", null, null));
        // The CPF differs from the accepted one only in its last check digit.
        assertEquals(cadastro.getString(R.string.msg_erro_cpf_invalido), cadastra(cadastro, null, null, null, "ANA SOUZA", "52998224724"));
        // A cartao_master number then asks for three digits; "12" fails.
        assertEquals(cadastro.getString(R.string.msg_erro_cvv_tres_digitos), cadastra(cadastro, "5555555555554444", null, "12", null, null));

        // Switches the document to CNPJ, so cadastra now fills txtCNPJ.
        toca(cadastro.findViewById(R.id.lblCNPJ));
        assertEquals(R.drawable.cartao_master, imagem(cadastro, R.id.imgTipoCartao));
        // The three-digit code is accepted, so the CNPJ check is the next to fail; this CNPJ is
        // rejected.
        assertEquals(cadastro.getString(R.string.msg_erro_cnpj_invalido), cadastra(cadastro, null, null, "123", null, "11222333000180"));
        // With every field valid, the save reaches the server, which reports the number as already
        // saved.
        assertEquals("Este cartão já está cadastrado.", cadastra(cadastro, null, null, null, null, "11222333000181"));
        // Going back to the cartao_amex number with a four-digit code saves it and closes the
        // screen.
        assertEquals(null, cadastra(cadastro, "378282246310005", null, "1234", null, null));
        assertTrue(cadastro.isFinishing());
        // This card is masked in groups of 4, 6 and 5, keeping the first four and last four
        // digits.
        assertEquals("3782 ****** *0005", Apoio.retornaCartao(cadastro).sDsCartao);
    }
}
