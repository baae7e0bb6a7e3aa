package oblevex.autoatendimento.conta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.List;

import oblevex.autoatendimento.Hospedeiro;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.util.Apoio;

/**
 * As telas de conta abertas como o app as abre: FrmInicio com as preferências que a cadeia da loja
 * deixa (URL de comunicação protegida, cliente, loja 1 gravada, código em dois fatores ou não); a
 * caixa de saída do servidor lida como o usuário leria a mensagem.
 */
class Conta {

    /** FrmInicio depois da leitura do QR code da loja 1. */
    static Activity inicio(boolean bDoisFatores) throws Exception {
        Activity inicio = Hospedeiro.inicio();
        Context app = RuntimeEnvironment.getApplication();
        Hospedeiro.gravaLoja(app, 1, 0);
        Apoio.gravaPrefsValorBoolean(app, "PREFS_AUTENTICACAO_DOIS_FATORES_HABILITADA", bDoisFatores);
        return inicio;
    }

    /** A chamadora abre a tela com esse código de pedido, como o app faz. */
    static Activity abre(Activity chamadora, Class<? extends Activity> tela, int iPedido) throws Exception {
        chamadora.startActivityForResult(new Intent(chamadora, tela), iPedido);
        return Hospedeiro.proximaTela(chamadora);
    }

    static void digita(Activity tela, int id, String sTexto) {
        ((TextView) tela.findViewById(id)).setText(sTexto);
    }

    /** O que vem depois de ": " na última mensagem da caixa de saída para esse destino. */
    static String ultimaMensagem(String sDestino) throws Exception {
        List<String> linhas = Files.readAllLines(java.nio.file.Paths.get("target", "caixa-de-saida.txt"));
        for (int i = linhas.size() - 1; i >= 0; i--)
            if (linhas.get(i).startsWith("Para: " + sDestino + " "))
                return linhas.get(i).substring(linhas.get(i).lastIndexOf(": ") + 2);
        throw new AssertionError("Nada enviado para " + sDestino);
    }

    /** O usuário digita o código, um número em cada caixa, e envia. */
    static void digitaCodigo(Activity tela, String sCodigo) throws Exception {
        int[] ids = {R.id.txtCodigoNumero1, R.id.txtCodigoNumero2, R.id.txtCodigoNumero3,
                R.id.txtCodigoNumero4, R.id.txtCodigoNumero5, R.id.txtCodigoNumero6};
        for (int i = 0; i < 6; i++)
            digita(tela, ids[i], i < sCodigo.length() ? sCodigo.substring(i, i + 1) : "");
        Hospedeiro.toca(tela.findViewById(R.id.cmdEnviarAutenticacao));
        Hospedeiro.aguardaTarefas(tela);
    }

    /** Um usuário novo no servidor (e-mail e senha), com o cliente; devolve o código dele. */
    static long criaUsuario(String sEmail, String sSenha, String sTelefone) throws Exception {
        JsonArray usuarios = Hospedeiro.servidor().dados.getAsJsonArray("usuarios");
        long lCodigo = 100 + usuarios.size() + (long) (Math.random() * 100000);
        JsonObject usuario = JsonParser.parseString("{FL_TIPO_USUARIO: 1, CLIENTE: {DT_NASCIMENTO: '10/10/1980', DS_CNPJ_CPF: ''}}").getAsJsonObject();
        usuario.addProperty("CD_USUARIO", lCodigo);
        usuario.addProperty("DS_USUARIO", sEmail);
        usuario.addProperty("DS_SENHA", sSenha);
        JsonObject cliente = usuario.getAsJsonObject("CLIENTE");
        cliente.addProperty("CD_ID_EXTERNO", lCodigo);
        cliente.addProperty("DS_NOME", sEmail.substring(0, sEmail.indexOf('@')));
        cliente.addProperty("DS_EMAIL", sEmail);
        cliente.addProperty("DS_TELEFONE", sTelefone);
        cliente.addProperty("DS_IDENTIFICACAO", sTelefone);
        usuarios.add(usuario);
        return lCodigo;
    }

    /** O usuário do servidor com esse código, ou null. */
    static JsonObject usuario(long lCodigo) throws Exception {
        return Hospedeiro.servidor().primeiro("usuarios", u -> u.get("CD_USUARIO").getAsLong() == lCodigo);
    }

    /** A próxima tela do app que a atual iniciou, sem abri-la. */
    static Intent iniciada(Activity tela) {
        return shadowOf(tela).getNextStartedActivity();
    }
}
