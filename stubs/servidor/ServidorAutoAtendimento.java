/*
 * Stand-in do servidor do app (os serviços .ashx), que não pode ser tido aqui. Um servidor HTTP em
 * 127.0.0.1 que fala o protocolo de util/Comunicacao: o corpo do POST é um ObjetoEnvio protegido
 * por Apoio.protegeDados com a chave de Const; a resposta, um ObjetoResposta protegido do mesmo
 * jeito (Codigo 0 ou menos, com mensagem, quando recusa). O estado fica em memória, carregado dos
 * arquivos de stubs/servidor/dados/ (as chaves de cada um juntas num só objeto); cada serviço
 * calcula a resposta a partir dele e do pedido. Os serviços de cada área ficam numa classe Servicos*
 * deste pacote, registrados no construtor. GET /arquivos/NOME serve stubs/servidor/arquivos/NOME.
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import oblevex.autoatendimento.constant.Const;
import oblevex.autoatendimento.model.ObjetoEnvio;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.model.Versao;
import oblevex.autoatendimento.util.Apoio;

public class ServidorAutoAtendimento {

    /** Um serviço .ashx: recebe o objeto enviado (o campo Objeto do ObjetoEnvio, já lido). */
    public interface Servico {
        ObjetoResposta atende(JsonElement objeto) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Servico> servicos = new HashMap<>();
    private final Path pasta;
    public final JsonObject dados;
    /** O envelope do pedido em atendimento (o cliente vem em CdCliente). */
    public ObjetoEnvio envio;

    private ServidorAutoAtendimento(Path pasta) throws Exception {
        dados = new JsonObject();
        try (DirectoryStream<Path> arquivos = Files.newDirectoryStream(pasta.resolve("dados"), "*.json")) {
            for (Path arquivo : arquivos)
                JsonParser.parseString(Files.readString(arquivo)).getAsJsonObject().entrySet()
                        .forEach(e -> dados.add(e.getKey(), e.getValue()));
        }
        this.pasta = pasta;
        servico("verificarversaov2.ashx", this::verificaVersao);
        ServicosProduto.registra(this);
        ServicosFidelizacao.registra(this);
        ServicosLoja.registra(this);
        ServicosCardapio.registra(this);
        ServicosPedido.registra(this);
        ServicosConta.registra(this);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::trata);
        http.start();
    }

    /** Sobe o servidor numa porta livre com os dados de stubs/servidor/dados/. */
    public static ServidorAutoAtendimento inicia() throws Exception {
        return new ServidorAutoAtendimento(Paths.get("stubs/servidor"));
    }

    /** Registra um serviço .ashx. */
    public void servico(String sNome, Servico servico) {
        servicos.put(sNome, servico);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private void trata(HttpExchange troca) throws java.io.IOException {
        try {
            String sServico = troca.getRequestURI().getPath().substring(1);
            Path arquivo = pasta.resolve(sServico).normalize();
            if (sServico.startsWith("arquivos/") && arquivo.startsWith(pasta.resolve("arquivos")) && Files.isRegularFile(arquivo)) {
                troca.sendResponseHeaders(200, Files.size(arquivo));
                try (OutputStream saida = troca.getResponseBody()) {
                    Files.copy(arquivo, saida);
                }
                return;
            }
            Servico servico = servicos.get(sServico);
            if (servico == null) {
                troca.sendResponseHeaders(404, -1);
                return;
            }
            byte[] arrPedido = Apoio.recuperaDadoProtegido(troca.getRequestBody().readAllBytes(), true, true, Const.B_CHAVE_ARR_KEY, Const.B_CHAVE_ARR_IV);
            Gson gson = Apoio.criaGsonPadrao();
            envio = gson.fromJson(new String(arrPedido, StandardCharsets.UTF_8), ObjetoEnvio.class);
            ObjetoResposta resposta;
            try {
                resposta = servico.atende(JsonParser.parseString(envio.sObjeto));
            } catch (Exception ex) {
                resposta = new ObjetoResposta(-1, "Erro no serviço " + sServico + ": " + ex.getMessage(), null);
            }
            byte[] arrResposta = Apoio.protegeDados(gson.toJson(resposta).getBytes(StandardCharsets.UTF_8), true, true, Const.B_CHAVE_ARR_KEY, Const.B_CHAVE_ARR_IV);
            troca.sendResponseHeaders(200, arrResposta.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(arrResposta);
            }
        } catch (Exception ex) {
            troca.sendResponseHeaders(500, -1);
        } finally {
            troca.close();
        }
    }

    /** Os registros da lista sChave dos dados que atendem à condição. */
    public List<JsonObject> filtra(String sChave, Predicate<JsonObject> condicao) {
        List<JsonObject> arr = new ArrayList<>();
        for (JsonElement e : dados.getAsJsonArray(sChave))
            if (condicao.test(e.getAsJsonObject()))
                arr.add(e.getAsJsonObject());
        return arr;
    }

    /** O primeiro registro da lista sChave dos dados que atende à condição, ou null. */
    public JsonObject primeiro(String sChave, Predicate<JsonObject> condicao) {
        List<JsonObject> arr = filtra(sChave, condicao);
        return arr.isEmpty() ? null : arr.get(0);
    }

    /** A loja com esse código (ativa ou não), ou null. */
    public JsonObject loja(int iCdLoja) {
        return primeiro("lojas", l -> l.get("CD_LOJA").getAsInt() == iCdLoja);
    }

    /** Resposta de sucesso com o objeto em JSON. */
    public static ObjetoResposta ok(Object objeto) throws Exception {
        return new ObjetoResposta(1, "", Apoio.criaGsonPadrao().toJson(objeto));
    }

    /** Recusa do pedido, com a mensagem que o app mostra. */
    public static ObjetoResposta recusa(String sMensagem) {
        return new ObjetoResposta(0, sMensagem, null);
    }

    /** verificarversaov2.ashx: pede atualização quando NR_VERSAO está abaixo da versão mínima. */
    private ObjetoResposta verificaVersao(JsonElement objeto) throws Exception {
        Versao versao = new Versao();
        versao.bVersao = objeto.getAsJsonObject().get("NR_VERSAO").getAsLong() < dados.get("versaoMinima").getAsLong();
        return ok(versao);
    }
}
