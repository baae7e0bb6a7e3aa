/*
 * Tests how a customer enters a restaurant. A QR code is rendered to an image and left for the
 * camera, the app is started and the reader opened, and the tests follow what the reader does with
 * the client, table and store numbers encoded in the code. Results are checked in three places:
 * integer preferences read through prefs, the activity started next, and data the stub server
 * recorded. A table of 0 leads to asking for the table, a store of 0 to choosing a store, and
 * stores 2 and 3 to the closed and sign-in-required cases.
 */
package oblevex.autoatendimento.entrada;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

import oblevex.autoatendimento.Hospedeiro;
import oblevex.autoatendimento.TesteComServidor;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.cardapio.Entrada;
import oblevex.autoatendimento.constant.Const;
import oblevex.autoatendimento.model.AuxClientes;
import oblevex.autoatendimento.model.LeituraQRCode;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.telas.FrmEntrarCadastrar;
import oblevex.autoatendimento.telas.FrmExibirListaSelecao;
import oblevex.autoatendimento.telas.FrmFiltroEstabelecimentos;
import oblevex.autoatendimento.telas.FrmLojaSelecao;
import oblevex.autoatendimento.telas.FrmObtemMesaFicha;
import oblevex.autoatendimento.telas.FrmPrincipal;
import oblevex.autoatendimento.util.Apoio;
import servidor.ServidorAutoAtendimento;

/** A entrada no restaurante: o QR code da mesa, a escolha da mesa ou da loja e a carga da loja. */
@RunWith(RobolectricTestRunner.class)
public class EntradaTest extends TesteComServidor {


    @Test
    public void leituraDoQrCodeGuardaClienteMesaELoja() throws Exception {
        // Client 1, table 7 and store 1 all come back as stored preferences once the reader
        // finishes.
        Activity leitor = leitor(qrCodeDaMesa(1, 7, 1));
        Hospedeiro.rodaAte(leitor, leitor::isFinishing);
        assertEquals(RESULT_OK, shadowOf(leitor).getResultCode());
        assertEquals(1, prefs(leitor, "PREFS_COD_CLI_SERVIDOR"));
        assertEquals(7, prefs(leitor, "PREFS_MESA"));
        assertEquals(1, prefs(leitor, "PREFS_LOJA"));
    }

    @Test
    public void cadeiaDaLojaTerminaNaTelaPrincipal() throws Exception {
        ServidorAutoAtendimento servidor = Hospedeiro.servidor();
        // Replacing the server's token list with an empty one makes its first entry afterwards the
        // token sent during this entry.
        servidor.dados.add("tokensSemUsuario", new JsonArray());
        // Closing the reader returns the first screen, which then starts the next one.
        Activity inicio = Hospedeiro.fecha(leitor(qrCodeDaMesa(1, 7, 1)));
        assertEquals(FrmPrincipal.class, telaIniciada(inicio));
        assertEquals(servidor.getUrl(), Apoio.obtemUrlConexaoServidor(inicio));
        assertEquals("Central Burger - Centro", Apoio.retornaDadosLoja(inicio).sDsLoja);
        // The store images are compared by file size with the files the stub server serves, which
        // shows both were downloaded into the app's images folder.
        assertEquals(new File("stubs/servidor/arquivos/loja1.png").length(), new File(Apoio.getPathApp(inicio), "images/loja.png").length());
        assertEquals(new File("stubs/servidor/arquivos/loja1_branco.png").length(), new File(Apoio.getPathApp(inicio), "images/loja_branco.png").length());
        // With no stored user, the device token is recorded apart from any user and tagged with
        // client 1 from the QR code.
        assertEquals(1, servidor.dados.getAsJsonArray("tokensSemUsuario").get(0).getAsJsonObject().get("CD_CLIENTE").getAsInt());
    }

    @Test
    public void comUsuarioGuardadoOLeitorAbreSozinhoEOTokenVaiComOCliente() throws Exception {
        ServidorAutoAtendimento servidor = Hospedeiro.servidor();
        servidor.dados.add("tokensSemUsuario", new JsonArray());
        // The first server user is kept as the server's own JSON object, so changes the server
        // makes to it during the run are visible below.
        JsonObject usuario = servidor.dados.getAsJsonArray("usuarios").get(0).getAsJsonObject();
        Context app = RuntimeEnvironment.getApplication();
        // User, client, server client number and device token are stored before the app starts, as
        // after an earlier login.
        Apoio.armazenaUsuario(app, Apoio.criaGsonPadrao().fromJson(usuario, UsuariosMobile.class));
        Apoio.armazenaCliente(app, Apoio.criaGsonPadrao().fromJson(usuario.get("CLIENTE"), AuxClientes.class));
        Apoio.gravaPrefsValorInt(app, "PREFS_COD_CLI_SERVIDOR", 1);
        Apoio.gravaPrefsValorString(app, "prefs_token", "token-do-aparelho");
        camera(qrCodeDaMesa(1, 7, 1));
        // No tap on the sign-in button is needed: with a user stored, the first screen opens the
        // reader by itself, and closing the reader returns to it.
        Activity inicio = Hospedeiro.proximaTela(Hospedeiro.iniciaApp());
        Activity inicioDeVolta = Hospedeiro.fecha(Hospedeiro.proximaTela(inicio));
        assertEquals(FrmPrincipal.class, telaIniciada(inicioDeVolta));
        // The device token is attached to the user's TOKEN object, and the list of tokens without
        // a user stays empty.
        assertEquals("token-do-aparelho", usuario.getAsJsonObject("TOKEN").get("DS_TOKEN").getAsString());
        assertEquals(0, servidor.dados.getAsJsonArray("tokensSemUsuario").size());
    }

    @Test
    public void lojaQuePedeIdentificacaoAbreEntrarCadastrar() throws Exception {
        // Store 3 requires identification, so the entry ends on the sign-in or sign-up screen.
        Activity inicio = Hospedeiro.fecha(leitor(qrCodeDaMesa(1, 7, 3)));
        assertEquals(FrmEntrarCadastrar.class, telaIniciada(inicio));
    }

    @Test
    public void qrCodeDeOutroAppEInvalido() throws Exception {
        // A plain URL without the encoded payload is refused: an error dialog appears and the
        // reader stays open.
        Activity leitor = leitor("https://autoatendimento.invalid/cardapio?id=1234");
        Hospedeiro.rodaAte(leitor, () -> Hospedeiro.dialogoAberto() != null);
        assertEquals(leitor.getString(R.string.msg_erro_qr_code_invalido), Hospedeiro.mensagem());
        assertFalse(leitor.isFinishing());
    }

    @Test
    public void lojaFechadaParaNaMensagem() throws Exception {
        Activity inicio = Hospedeiro.fecha(leitor(qrCodeDaMesa(1, 7, 2)));
        // The wait looks for a dialog holding lblErro, not just any dialog, so the check reads the
        // closed-store error.
        Hospedeiro.rodaAte(inicio, () -> Hospedeiro.dialogoAberto() != null && Hospedeiro.dialogoAberto().findViewById(R.id.lblErro) != null);
        assertEquals(inicio.getString(R.string.msg_estab_fechado), Hospedeiro.mensagem());
        // Once background work settles, no further screen has been started, so the entry stops at
        // the message.
        Hospedeiro.aguardaTarefas(inicio);
        assertNull(shadowOf(inicio).getNextStartedActivity());
    }

    @Test
    public void mesaZeroPedeAMesa() throws Exception {
        // Table 0 makes the reader start the table screen first.
        Activity leitor = leitor(qrCodeDaMesa(1, 0, 1));
        Activity mesa = Hospedeiro.proximaTela(leitor);
        assertEquals(FrmObtemMesaFicha.class, mesa.getClass());
        ((EditText) mesa.findViewById(R.id.txtMesaFicha)).setText("12");
        Hospedeiro.toca(mesa.findViewById(R.id.fabConfirmarMesaFicha));
        Hospedeiro.fecha(mesa);
        Hospedeiro.rodaAte(leitor, leitor::isFinishing);
        assertEquals(RESULT_OK, shadowOf(leitor).getResultCode());
        assertEquals(12, prefs(leitor, "PREFS_MESA"));
    }

    @Test
    public void lojaZeroEscolheALojaFiltradaPelaBandeira() throws Exception {
        // Store 0 opens store selection, where the stub server's five stores are listed.
        Activity leitor = leitor(qrCodeDaMesa(1, 7, 0));
        Activity lojas = Hospedeiro.proximaTela(leitor);
        assertEquals(FrmLojaSelecao.class, lojas.getClass());
        Hospedeiro.aguardaTarefas(lojas);
        RecyclerView rcvLojas = lojas.findViewById(R.id.rcvEstabelecimentos);
        assertEquals(5, rcvLojas.getAdapter().getItemCount());

        // The first search filters by name; Sushi matches no store, so the empty-list label shows
        // instead of rows.
        shadowOf(lojas).clickMenuItem(R.id.mnuPesquisar);
        Activity filtro = Hospedeiro.proximaTela(lojas);
        assertEquals(FrmFiltroEstabelecimentos.class, filtro.getClass());
        Hospedeiro.aguardaTarefas(filtro);
        ((EditText) filtro.findViewById(R.id.txtNomeFiltro)).setText("Sushi");
        Hospedeiro.toca(filtro.findViewById(R.id.fabLocalizar));
        Hospedeiro.fecha(filtro);
        Hospedeiro.aguardaTarefas(lojas);
        TextView lblSemRegistros = lojas.findViewById(R.id.lblSemRegistrosEstab);
        assertEquals(View.VISIBLE, lblSemRegistros.getVisibility());
        assertEquals("Nenhum estabelecimento encontrado.", lblSemRegistros.getText().toString());

        shadowOf(lojas).clickMenuItem(R.id.mnuPesquisar);
        filtro = Hospedeiro.proximaTela(lojas);
        Hospedeiro.aguardaTarefas(filtro);
        ((EditText) filtro.findViewById(R.id.txtNomeFiltro)).setText("");
        Hospedeiro.toca(filtro.findViewById(R.id.txtTipoFiltro));
        Activity lista = Hospedeiro.proximaTela(filtro);
        assertEquals(FrmExibirListaSelecao.class, lista.getClass());
        Hospedeiro.toca(Entrada.clicavelCom(lista.findViewById(R.id.rcvListaSelecao), "Central Burger"));
        Hospedeiro.toca(lista.findViewById(R.id.cmdConfirmar));
        Hospedeiro.fecha(lista);
        Hospedeiro.toca(filtro.findViewById(R.id.fabLocalizar));
        Hospedeiro.fecha(filtro);

        Hospedeiro.aguardaTarefas(lojas);
        rcvLojas = lojas.findViewById(R.id.rcvEstabelecimentos);
        assertEquals(2, rcvLojas.getAdapter().getItemCount());
        // Choosing the Centro store closes selection and lets the reader finish with store 1.
        Hospedeiro.toca(Entrada.clicavelCom(rcvLojas, "Central Burger - Centro"));
        Hospedeiro.fecha(lojas);
        Hospedeiro.rodaAte(leitor, leitor::isFinishing);
        assertEquals(RESULT_OK, shadowOf(leitor).getResultCode());
        assertEquals(1, prefs(leitor, "PREFS_LOJA"));
    }

    /** O texto do QR code da mesa: "?", três caracteres e o hexa do Base64 de {cliente, mesa, loja} protegido. */
    public static String qrCodeDaMesa(int iCliente, int iMesa, int iLoja) throws Exception {
        // The payload is the default-Gson JSON of LeituraQRCode, encoded as UTF-8 and passed
        // through Apoio.protegeDados with the fixed key and IV from Const.
        String sJson = Apoio.criaGsonPadrao().toJson(new LeituraQRCode(iCliente, iMesa, iLoja));
        byte[] arrProtegido = Apoio.protegeDados(sJson.getBytes(StandardCharsets.UTF_8), true, false, Const.B_CHAVE_ARR_KEY, Const.B_CHAVE_ARR_IV);
        StringBuilder sb = new StringBuilder("https://autoatendimento.invalid/mesa?q=1");
        // Each Base64 character is written as two lowercase hex digits of its code: A, code 65,
        // becomes 41 and = becomes 3d. The hex part is therefore always twice as long as the
        // Base64 text.
        for (char c : Base64.getEncoder().encodeToString(arrProtegido).toCharArray())
            sb.append(String.format("%02x", (int) c));
        return sb.toString();
    }

    /** Põe o QR code do texto diante da câmera, abre o app e toca em "entrar / cadastre-se". */
    private static Activity leitor(String sTexto) throws Exception {
        camera(sTexto);
        Activity inicio = Hospedeiro.proximaTela(Hospedeiro.iniciaApp());
        Hospedeiro.aguardaTarefas(inicio);
        // With no stored user, the reader opens only after the sign-in or register button is
        // tapped.
        Hospedeiro.toca(inicio.findViewById(R.id.cmdLoginEntreCadastre));
        return Hospedeiro.proximaTela(inicio);
    }

    /** O QR code do texto diante da câmera. */
    public static void camera(String sTexto) throws Exception {
        // The text is encoded at 400 by 400 pixels; each dark module becomes a black pixel, 0, and
        // each light one white, 0xFFFFFF.
        BitMatrix matriz = new QRCodeWriter().encode(sTexto, BarcodeFormat.QR_CODE, 400, 400);
        BufferedImage imagem = new BufferedImage(matriz.getWidth(), matriz.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matriz.getWidth(); x++)
            for (int y = 0; y < matriz.getHeight(); y++)
                imagem.setRGB(x, y, matriz.get(x, y) ? 0 : 0xFFFFFF);
        // The file name carries the hash of the text in hex, so different texts usually go to
        // different files. The absolute path is set as the camera.imagem system property, which
        // lasts for the rest of the JVM run until it is replaced.
        File arquivo = new File("target/qrcode-" + Integer.toHexString(sTexto.hashCode()) + ".png");
        ImageIO.write(imagem, "png", arquivo);
        System.setProperty("camera.imagem", arquivo.getAbsolutePath());
    }

    private static Class<?> telaIniciada(Activity tela) throws Exception {
        // The lambda can capture only effectively final locals, so the intent is kept in a
        // one-element array. It must be kept when it is found, because getNextStartedActivity
        // removes it from the queue of started intents.
        Intent[] iniciada = new Intent[1];
        Hospedeiro.rodaAte(tela, () -> (iniciada[0] = shadowOf(tela).getNextStartedActivity()) != null);
        return Class.forName(iniciada[0].getComponent().getClassName());
    }

    private static int prefs(Activity tela, String sChave) throws Exception {
        // The default of -1 tells a missing key apart from a stored 0, which matters for the table
        // and store values used here.
        return Apoio.retornaPrefsValorInt(tela, sChave, -1);
    }
}
