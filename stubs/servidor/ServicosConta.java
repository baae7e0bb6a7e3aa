/*
 * Serviços de contas do stand-in: os usuários do app e os dados de cliente de cada um (chave
 * "usuarios" de dados/usuarios.json, cada usuário com seu CLIENTE), os códigos de confirmação e a
 * recuperação de senha. O que o servidor real mandaria por e-mail ou WhatsApp vai para a caixa de
 * saída (target/caixa-de-saida.txt), uma linha por mensagem.
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.Random;

import oblevex.autoatendimento.model.AuxClientes;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.model.UsuarioAutenticacao;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.util.Apoio;

class ServicosConta {

    /** A caixa de saída: as mensagens que o usuário receberia, uma por linha. */
    static final Path CAIXA_DE_SAIDA = Paths.get("target", "caixa-de-saida.txt");

    private static final Random sorteio = new Random();

    static void registra(ServidorAutoAtendimento s) {
        JsonObject codigos = new JsonObject(); // por telefone: CODIGO, EXPIRA, DESTINO, TIPO

        s.servico("validausuario.ashx", objeto -> {
            Gson gson = Apoio.criaGsonPadrao();
            UsuariosMobile pedido = gson.fromJson(objeto.getAsJsonObject().get("UsuariosMobile"), UsuariosMobile.class);
            JsonObject usuario = porEmail(s, pedido.sDsUsuario);
            if (usuario == null)
                return ServidorAutoAtendimento.recusa("Não há conta com o e-mail " + pedido.sDsUsuario + ".");
            if (pedido.iFlTipoUsuario == 1 && !pedido.sDsSenha.equals(usuario.get("DS_SENHA").getAsString()))
                return new ObjetoResposta(-1, "Senha incorreta.", null);
            usuario.add("TOKEN", objeto.getAsJsonObject().get("Token"));
            return ServidorAutoAtendimento.ok(Collections.singletonMap("UsuariosMobile", gson.fromJson(usuario, UsuariosMobile.class)));
        });

        s.servico("cadastrausuario.ashx", objeto -> {
            Gson gson = Apoio.criaGsonPadrao();
            UsuariosMobile novo = gson.fromJson(objeto.getAsJsonObject().get("UsuariosMobile"), UsuariosMobile.class);
            AuxClientes cliente = gson.fromJson(objeto.getAsJsonObject().get("Cliente"), AuxClientes.class);
            if (porEmail(s, novo.sDsUsuario) != null)
                return ServidorAutoAtendimento.recusa("Já existe uma conta com o e-mail " + novo.sDsUsuario + ".");
            // O código de uma conta excluída não volta: a conta nova não herda os dados dela (cartões).
            novo.lCdUsuario = s.dados.get("proximoUsuario").getAsLong();
            s.dados.addProperty("proximoUsuario", novo.lCdUsuario + 1);
            cliente.iCdIdExterno = (int) novo.lCdUsuario;
            JsonObject usuario = gson.toJsonTree(novo).getAsJsonObject();
            usuario.add("CLIENTE", gson.toJsonTree(cliente));
            usuario.add("TOKEN", objeto.getAsJsonObject().get("Token"));
            s.dados.getAsJsonArray("usuarios").add(usuario);
            return ServidorAutoAtendimento.ok(Collections.singletonMap("UsuariosMobile", novo));
        });

        s.servico("realizageracaotoken.ashx", objeto -> {
            JsonObject pedido = objeto.getAsJsonObject();
            String sTelefone = pedido.get("TELEFONE").getAsString();
            JsonObject anterior = codigos.getAsJsonObject(sTelefone);
            int iTipo = pedido.get("CD_TIPO_AUTENTICACAO").getAsInt();
            String sDestino = iTipo == 2 ? sTelefone
                    : pedido.has("EMAIL") ? pedido.get("EMAIL").getAsString()
                    : anterior != null ? anterior.get("DESTINO").getAsString() : null;
            if (sDestino == null)
                return ServidorAutoAtendimento.recusa("Solicite um novo código.");
            int iTempo = s.dados.get("tempoExpiraCodigoMillis").getAsInt();
            String sCodigo = String.format("%06d", sorteio.nextInt(1000000));
            JsonObject codigo = new JsonObject();
            codigo.addProperty("CODIGO", sCodigo);
            codigo.addProperty("EXPIRA", System.currentTimeMillis() + iTempo);
            codigo.addProperty("DESTINO", sDestino);
            codigos.add(sTelefone, codigo);
            String sMeio = iTipo == 2 ? "WhatsApp" : "e-mail";
            envia(sDestino, sMeio, "Seu código de confirmação: " + sCodigo);
            UsuarioAutenticacao autenticacao = new UsuarioAutenticacao();
            autenticacao.iNrTempoExpiraTokenEmMillis = iTempo;
            return new ObjetoResposta(1, "Enviamos um código por " + sMeio + " para " + sDestino + ". Digite-o abaixo.",
                    Apoio.criaGsonPadrao().toJson(autenticacao));
        });

        s.servico("validatokenautenticacao.ashx", objeto -> {
            ObjetoResposta recusa = confereCodigo(codigos, objeto.getAsJsonObject());
            return recusa != null ? recusa : ServidorAutoAtendimento.ok(true);
        });

        s.servico("validatokenesquecisenha.ashx", objeto -> {
            ObjetoResposta recusa = confereCodigo(codigos, objeto.getAsJsonObject());
            if (recusa != null)
                return recusa;
            String sTelefone = objeto.getAsJsonObject().get("TELEFONE").getAsString();
            JsonObject usuario = s.primeiro("usuarios", u -> sTelefone.equals(u.getAsJsonObject("CLIENTE").get("DS_TELEFONE").getAsString()));
            return usuario == null ? ServidorAutoAtendimento.recusa("Não há conta com o telefone " + sTelefone + ".")
                    : ServidorAutoAtendimento.ok(Apoio.criaGsonPadrao().fromJson(usuario, UsuariosMobile.class));
        });

        s.servico("esqueciminhasenha.ashx", objeto -> {
            JsonObject usuario = porEmail(s, objeto.getAsString());
            if (usuario == null)
                return ServidorAutoAtendimento.ok(false);
            String sSenha = String.format("Nova%04dx", sorteio.nextInt(10000));
            usuario.addProperty("DS_SENHA", sSenha);
            envia(objeto.getAsString(), "e-mail", "Sua nova senha: " + sSenha);
            return ServidorAutoAtendimento.ok(true);
        });

        s.servico("retornadadoscliente.ashx", objeto -> {
            JsonObject usuario = porCodigo(s, objeto.getAsLong());
            return usuario == null ? ServidorAutoAtendimento.recusa("Usuário não encontrado.")
                    : ServidorAutoAtendimento.ok(usuario.get("CLIENTE"));
        });

        // Troca de senha (UsuarioMobile preenchido) ou dados do cliente com o token do aparelho.
        s.servico("manutencaocliente.ashx", objeto -> {
            JsonObject pedido = objeto.getAsJsonObject();
            Gson gson = Apoio.criaGsonPadrao();
            if (pedido.get("UsuarioMobile").isJsonObject()) {
                UsuariosMobile dados = gson.fromJson(pedido.get("UsuarioMobile"), UsuariosMobile.class);
                JsonObject usuario = porCodigo(s, dados.lCdUsuario);
                if (usuario == null)
                    return ServidorAutoAtendimento.recusa("Usuário não encontrado.");
                usuario.addProperty("DS_SENHA", dados.sDsSenha);
            } else {
                AuxClientes cliente = gson.fromJson(pedido.get("Cliente"), AuxClientes.class);
                JsonObject usuario = porCodigo(s, cliente.iCdIdExterno);
                if (usuario == null)
                    return ServidorAutoAtendimento.recusa("Usuário não encontrado.");
                usuario.add("CLIENTE", gson.toJsonTree(cliente));
                usuario.add("TOKEN", pedido.get("Token"));
            }
            return ServidorAutoAtendimento.ok(true);
        });

        s.servico("removeusuario.ashx", objeto -> {
            JsonObject usuario = porCodigo(s, objeto.getAsJsonObject().get("CdUsuario").getAsLong());
            if (usuario == null)
                return ServidorAutoAtendimento.recusa("Usuário não encontrado.");
            s.dados.getAsJsonArray("usuarios").remove(usuario);
            return ServidorAutoAtendimento.ok(true);
        });
    }

    private static JsonObject porEmail(ServidorAutoAtendimento s, String sEmail) {
        return s.primeiro("usuarios", u -> u.get("DS_USUARIO").getAsString().equalsIgnoreCase(sEmail.trim()));
    }

    private static JsonObject porCodigo(ServidorAutoAtendimento s, long lCodigo) {
        return s.primeiro("usuarios", u -> u.get("CD_USUARIO").getAsLong() == lCodigo);
    }

    /** Confere o código enviado ao telefone; um código aceito não vale de novo. Null quando aceito. */
    private static ObjetoResposta confereCodigo(JsonObject codigos, JsonObject pedido) {
        JsonObject codigo = codigos.getAsJsonObject(pedido.get("TELEFONE").getAsString());
        if (codigo == null || !codigo.get("CODIGO").getAsString().equals(pedido.get("DS_TOKEN").getAsString()))
            return ServidorAutoAtendimento.recusa("Código inválido.");
        if (System.currentTimeMillis() > codigo.get("EXPIRA").getAsLong())
            return ServidorAutoAtendimento.recusa("Código expirado. Peça um novo código.");
        codigos.remove(pedido.get("TELEFONE").getAsString());
        return null;
    }

    private static synchronized void envia(String sDestino, String sMeio, String sTexto) throws Exception {
        Files.createDirectories(CAIXA_DE_SAIDA.getParent());
        Files.write(CAIXA_DE_SAIDA, ("Para: " + sDestino + " (" + sMeio + ") | " + sTexto + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}
