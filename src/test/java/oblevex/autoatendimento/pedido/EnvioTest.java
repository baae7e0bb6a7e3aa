/*
 * Runs the cart's send flow against the test server and checks the order it records. The flow
 * covers the store password or QR confirmation, the table phone, the final order slip and the
 * WhatsApp handoff. Each test sets store fields with Cenario.loja, opens the cart through
 * abreCarrinho and confirms with confirmaComSenha or the camera. When a login is asked for,
 * entraNoLogin answers it. ultimoPedido reads the server's newest order so its number, table and
 * total can be compared with the screen. The cart holds store 1 and table 12 from Cenario.inicio,
 * and the default fee is 10 percent.
 */
package oblevex.autoatendimento.pedido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static oblevex.autoatendimento.pedido.CarrinhoTest.linha;
import static oblevex.autoatendimento.pedido.CarrinhoTest.reais;
import static oblevex.autoatendimento.pedido.CarrinhoTest.texto;
import static oblevex.autoatendimento.Hospedeiro.mensagem;
import static oblevex.autoatendimento.Hospedeiro.toca;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oblevex.autoatendimento.Hospedeiro;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.entrada.EntradaTest;
import oblevex.autoatendimento.model.PedidoCarrinhoItem;
import oblevex.autoatendimento.telas.FrmFichaPedido;
import oblevex.autoatendimento.telas.FrmPedidoCarrinho;
import oblevex.autoatendimento.util.Apoio;

/** O envio do pedido: a confirmação da loja (senha), o telefone da mesa, o envio, a ficha e o WhatsApp. */
@RunWith(RobolectricTestRunner.class)
public class EnvioTest extends TesteComCenario {

    /**
     * The cart is written to preferences before the screen opens, and the wait lets the screen's
     * startup loads finish.
     */
    static Activity abreCarrinho(Activity inicio, PedidoCarrinhoItem... itens) throws Exception {
        Cenario.carrinho(inicio, itens);
        Activity carrinho = Hospedeiro.abre(new Intent(inicio, FrmPedidoCarrinho.class), inicio);
        Hospedeiro.aguardaTarefas(carrinho);
        return carrinho;
    }

    /** Toca em confirmar e passa pela senha da loja. */
    static void confirmaComSenha(Activity carrinho, int iIdBotao) throws Exception {
        toca(carrinho.findViewById(iIdBotao));
        Activity senha = Hospedeiro.proximaTela(carrinho);
        ((EditText) senha.findViewById(R.id.txtSenhaEnvio)).setText("4321");
        toca(senha.findViewById(R.id.fabConfirmarSenha));
        Hospedeiro.fecha(senha);
    }

    /** O carrinho abriu o login: a Ana entra e o login volta ao carrinho. */
    static void entraNoLogin(Activity carrinho) throws Exception {
        Activity login = Hospedeiro.proximaTela(carrinho);
        ((EditText) login.findViewById(R.id.txtEmail)).setText("ana@autoatendimento.invalid");
        ((EditText) login.findViewById(R.id.txtSenha)).setText("Senha123");
        toca(login.findViewById(R.id.cmdLogin));
        // The login screen is closed before the wait, so the cart receives the login result and
        // goes on with the step that needed it.
        Hospedeiro.fecha(login);
        Hospedeiro.aguardaTarefas(carrinho);
    }

    static JsonObject ultimoPedido() throws Exception {
        com.google.gson.JsonArray pedidos = Hospedeiro.servidor().dados.getAsJsonArray("pedidos");
        // Takes the last element of the orders array, so it assumes at least one order exists. On
        // an empty array Gson's get(-1) throws.
        return pedidos.get(pedidos.size() - 1).getAsJsonObject();
    }

    @Test
    public void mesaPedeTelefoneEEnviaSemConta() throws Exception {
        // The flag for table-split identification makes the send ask for a phone number after the
        // password.
        Cenario.loja(inicio, 1, "FL_TIPO_USO_AUTO_ATEND", 1, "FL_SOLICITA_IDENT_DIVISAO_MESA", 1);
        Activity carrinho = abreCarrinho(inicio, Cenario.produto(1, "X-Burguer", 25, 2));
        confirmaComSenha(carrinho, R.id.cmdConfirmarPedido);
        Activity telefone = Hospedeiro.proximaTela(carrinho);
        ((EditText) telefone.findViewById(R.id.txtTelefone)).setText("(11) 98765-4321");
        toca(telefone.findViewById(R.id.fabConfirmar));
        Hospedeiro.fecha(telefone);
        Hospedeiro.aguardaTarefas(carrinho);

        JsonObject pedido = ultimoPedido();
        assertEquals("Pedido " + pedido.get("CD_PEDIDO_POS").getAsInt() + " enviado com sucesso!", mensagem());
        // The phone is typed with a mask but stored as digits only.
        assertEquals("11987654321", pedido.get("DS_IDENTIFICACAO").getAsString());
        assertEquals(12, pedido.get("CD_MESA").getAsInt());
        // Two items at 25 give 50, plus the 10 percent fee of 5, which is 55.
        assertEquals(55, pedido.get("NR_VALOR_TOTAL").getAsDouble(), 0.001);
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));
        assertTrue(carrinho.isFinishing());
        // Once the order is accepted, the cart is removed from preferences and the screen
        // finishes.
        assertNull(Apoio.obtemPedidoPrefs(carrinho));
    }

    @Test
    public void qrCodeDaMesaConfirmaOPedido() throws Exception {
        Cenario.loja(inicio, 1, "FL_TIPO_USO_AUTO_ATEND", 1, "FL_TIPO_VALIDACAO_AUTO_ATEND", 0);
        Activity carrinho = abreCarrinho(inicio, Cenario.produto(1, "X-Burguer", 25, 1));
        // A table QR for table 7 is queued before the tap. It does not match the stored table 12,
        // so the scanner reports it as invalid.
        EntradaTest.camera(EntradaTest.qrCodeDaMesa(1, 7, 1));
        toca(carrinho.findViewById(R.id.cmdConfirmarPedido));
        Activity leitor = Hospedeiro.proximaTela(carrinho);
        Hospedeiro.rodaAte(leitor, () -> Hospedeiro.dialogoAberto() != null);
        assertEquals(leitor.getString(R.string.msg_erro_qr_code_invalido), mensagem());

        // The camera is given table 12 before the error dialog is dismissed, so the scanner reads
        // the right code on its next pass.
        EntradaTest.camera(EntradaTest.qrCodeDaMesa(1, 12, 1));
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));
        Hospedeiro.fecha(leitor);
        Hospedeiro.aguardaTarefas(carrinho);
        assertEquals(12, ultimoPedido().get("CD_MESA").getAsInt());
    }

    @Test
    public void qrCodeDeValidacaoConfirmaOPedido() throws Exception {
        // No fields change, so this only switches the app to store 4, which confirms the order
        // with a scanned code.
        Cenario.loja(inicio, 4);
        Activity carrinho = abreCarrinho(inicio, Cenario.produto(1, "X-Burguer", 25, 1));
        EntradaTest.camera("1234");
        toca(carrinho.findViewById(R.id.cmdConfirmarPedido));
        // The scanner screen closes right after reading, and the send result appears on the cart.
        Hospedeiro.fecha(Hospedeiro.proximaTela(carrinho));
        Hospedeiro.aguardaTarefas(carrinho);
        assertEquals("Senha do pedido inválida.", mensagem());
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));

        EntradaTest.camera("4321");
        toca(carrinho.findViewById(R.id.cmdConfirmarPedido));
        Hospedeiro.fecha(Hospedeiro.proximaTela(carrinho));
        Hospedeiro.aguardaTarefas(carrinho);
        assertEquals("Pedido " + ultimoPedido().get("CD_PEDIDO_POS").getAsInt() + " enviado com sucesso!", mensagem());
    }

    @Test
    public void fichaMostraONumeroDoPedido() throws Exception {
        Cenario.loja(inicio, 1, "FL_MOSTRAR_FICHA_FINAL_AUTOATEND", 1);
        Cenario.usuario(inicio);
        Activity carrinho = abreCarrinho(inicio, Cenario.produto(1, "X-Burguer", 25, 2));
        // A payment method is picked first, and the flag makes a successful send open the order
        // slip screen.
        toca(linha(carrinho, R.id.rcvFormasPagamento, 1, 0));
        confirmaComSenha(carrinho, R.id.cmdConfirmarPedido);
        Activity ficha = Hospedeiro.proximaTela(carrinho);

        assertTrue(ficha instanceof FrmFichaPedido);
        String sNumero = ultimoPedido().get("CD_PEDIDO_POS").getAsString();
        // The slip's token is the order number the server assigned.
        assertEquals(sNumero, texto(ficha, R.id.lblToken));
        assertEquals("Pedido " + sNumero + " enviado com sucesso!\n" + ficha.getString(R.string.msg_ficha_pedido), texto(ficha, R.id.lblMensagem));
        assertEquals(1, ultimoPedido().get("CD_USUARIO").getAsInt());
    }

    /** Fora da mesa, sem pagamento no carrinho, a lista de formas de pagamento fica escondida e o pedido segue sem ela. */
    @Test
    public void foraDaMesaSemPagamentoNoCarrinhoEnvia() throws Exception {
        // Sale mode 1 with no payment in the cart sends straight after the password, without
        // asking for a payment method.
        Cenario.loja(inicio, 1, "FL_MODO_VENDA", 1, "FL_PAGTO_CARRINHO", 0);
        Cenario.usuario(inicio);
        Activity carrinho = abreCarrinho(inicio, Cenario.produto(1, "X-Burguer", 25, 2));
        confirmaComSenha(carrinho, R.id.cmdConfirmarPedido);
        Hospedeiro.aguardaTarefas(carrinho);
        assertEquals("Pedido " + ultimoPedido().get("CD_PEDIDO_POS").getAsInt() + " enviado com sucesso!", mensagem());
    }

    @Test
    public void whatsappLevaOTextoDoPedido() throws Exception {
        Cenario.loja(inicio, 1, "FL_TIPO_USO_AUTO_ATEND", 3, "FL_PAGTO_CARRINHO", 0, "DS_TELEFONE_PEDIDO_WHATSAPP", "5511999990000");
        // The second item carries a note with an ampersand, to check that the text survives the
        // link encoding.
        Activity carrinho = abreCarrinho(inicio, Cenario.produto(1, "X-Burguer", 25, 2), Cenario.produto(2, "Suco", 9, 1, "Sem gelo & limão"));
        confirmaComSenha(carrinho, R.id.lnlEnviarPedidoWhatsapp);

        Intent whatsapp = shadowOf(carrinho).getNextStartedActivity();
        String sUrl = whatsapp.getData().toString();
        assertTrue(sUrl, sUrl.startsWith("https://wa.me/5511999990000?text="));
        // getQueryParameter decodes the text parameter, so plain text is compared, line breaks and
        // the ampersand included.
        String sTexto = whatsapp.getData().getQueryParameter("text");
        assertTrue(sTexto, sTexto.contains("2x X-Burguer - " + reais(50) + "\n\n1x Suco - " + reais(9) + "\n(Sem gelo & limão)\n\n"));
        // 50 plus 9 gives 59, and the 10 percent fee of 5.9 makes 64.9.
        assertTrue(sTexto.contains("*Total: " + reais(64.9) + "*"));
        assertTrue(carrinho.isFinishing());
    }

    /** Com pagamento no carrinho o WhatsApp pede a conta: depois do login o envio segue com as checagens e o texto leva o cliente e a mesa. */
    @Test
    public void whatsappComLoginRetomaOEnvio() throws Exception {
        Cenario.loja(inicio, 1, "FL_TIPO_USO_AUTO_ATEND", 3, "DS_TELEFONE_PEDIDO_WHATSAPP", "5511999990000");
        Activity carrinho = abreCarrinho(inicio, Cenario.produto(1, "X-Burguer", 25, 2));
        // Choosing a payment method with no user logged in makes the WhatsApp send ask for a login
        // after the password.
        toca(linha(carrinho, R.id.rcvFormasPagamento, 1, 0));
        confirmaComSenha(carrinho, R.id.lnlEnviarPedidoWhatsapp);
        entraNoLogin(carrinho);

        String sTexto = shadowOf(carrinho).getNextStartedActivity().getData().getQueryParameter("text");
        // After the login, the message includes the table number and the customer's name from the
        // login.
        assertTrue(sTexto, sTexto.contains("*" + carrinho.getString(R.string.mesa_ficha) + ": 12*") && sTexto.contains("Ana Souza"));
        assertTrue(carrinho.isFinishing());
    }

    @Test
    public void checagensDeFormaDePagamentoCartaoLocalEMinimo() throws Exception {
        // A delivery spot is required, and the minimum order is 60 against a cart of 50.
        Cenario.loja(inicio, 1, "FL_UTILIZA_LOCAL_ENTREGA", 1, "NR_PEDIDO_MINIMO_AUTOATENDIMENTO", 60);
        Cenario.usuario(inicio);
        Activity carrinho = abreCarrinho(inicio, Cenario.produto(1, "X-Burguer", 25, 2));
        int iPedidos = Hospedeiro.servidor().dados.getAsJsonArray("pedidos").size();

        confirmaComSenha(carrinho, R.id.cmdConfirmarPedido);
        // The checks run one at a time. Each attempt fixes the previous error and stops at the
        // next one: payment method, then card, then delivery spot, then minimum value.
        assertEquals(carrinho.getString(R.string.msg_erro_selecionar_forma_pagamento), mensagem());
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));

        toca(linha(carrinho, R.id.rcvFormasPagamento, 2, 0));
        confirmaComSenha(carrinho, R.id.cmdConfirmarPedido);
        assertEquals(carrinho.getString(R.string.msg_erro_selecionar_cartao_pagamento), mensagem());
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));

        toca(linha(carrinho, R.id.rcvFormasPagamento, 1, 0));
        confirmaComSenha(carrinho, R.id.cmdConfirmarPedido);
        assertEquals(carrinho.getString(R.string.msg_erro_local_entrega_obrigatorio), mensagem());
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));

        ((EditText) carrinho.findViewById(R.id.txtLocalEntrega)).setText("Varanda");
        confirmaComSenha(carrinho, R.id.cmdConfirmarPedido);
        assertEquals(carrinho.getString(R.string.msg_erro_valor_minimo_pedido).replace("{0}", reais(60)), mensagem());
        // No attempt reached the server, so the order count is unchanged.
        assertEquals(iPedidos, Hospedeiro.servidor().dados.getAsJsonArray("pedidos").size());
    }

    @Test
    public void trocoAbaixoDoTotalECpfDoPix() throws Exception {
        Cenario.usuario(inicio);
        Activity carrinho = abreCarrinho(inicio, Cenario.produto(1, "X-Burguer", 25, 2));

        toca(linha(carrinho, R.id.rcvFormasPagamento, 0, 0));
        CarrinhoTest.confirmaDialogo();
        Activity troco = Hospedeiro.proximaTela(carrinho);
        ((EditText) troco.findViewById(R.id.txtGenericoTroco)).setText("5000");
        toca(troco.findViewById(R.id.fabGenerico));
        Hospedeiro.fecha(troco);
        confirmaComSenha(carrinho, R.id.cmdConfirmarPedido);
        assertEquals(carrinho.getString(R.string.msg_erro_valida_troco), mensagem());
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));

        // The fourth method requires a CPF. Once the error is dismissed, a CPF screen opens, and
        // it refuses a number that does not validate.
        toca(linha(carrinho, R.id.rcvFormasPagamento, 3, 0));
        confirmaComSenha(carrinho, R.id.cmdConfirmarPedido);
        assertEquals(carrinho.getString(R.string.msg_erro_cpf_obrigatorio), mensagem());
        toca(Hospedeiro.dialogoAberto().findViewById(R.id.cmdOk));
        Activity cpf = Hospedeiro.proximaTela(carrinho);
        ((EditText) cpf.findViewById(R.id.txtGenericoCPF)).setText("12345678900");
        toca(cpf.findViewById(R.id.fabGenerico));
        assertEquals(carrinho.getString(R.string.msg_erro_cpf_invalido), mensagem());
    }
}
