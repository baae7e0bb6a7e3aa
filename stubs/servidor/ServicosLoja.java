/*
 * Serviços da entrada no restaurante, no stand-in: o endereço de comunicação, as configurações do
 * cliente, os dados e a lista das lojas, as bandeiras e o token sem usuário. O cliente vem no
 * envelope do pedido (CdCliente); as lojas, bandeiras e clientes de stubs/servidor/dados/lojas.json.
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oblevex.autoatendimento.constant.Const;
import oblevex.autoatendimento.model.AuxBandeira;
import oblevex.autoatendimento.model.ConfiguracoesCliente;
import oblevex.autoatendimento.model.DadosFiltroEstab;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.util.Apoio;

class ServicosLoja {

    static void registra(ServidorAutoAtendimento s) throws Exception {
        Gson gson = Apoio.criaGsonPadrao();

        // O endereço deste servidor, protegido como Apoio.obtemUrlConexaoServidor o lê.
        s.servico("retornaurlcomunicacao.ashx", objeto -> {
            if (lojaDoCliente(s, objeto.getAsInt()) == null)
                return ServidorAutoAtendimento.recusa("Loja não encontrada.");
            byte[] arrUrl = Apoio.protegeDados(s.getUrl().getBytes(StandardCharsets.UTF_8), true, false, Const.B_CHAVE_ARR_KEY, Const.B_CHAVE_ARR_IV);
            return new ObjetoResposta(1, "", Base64.getEncoder().encodeToString(arrUrl));
        });

        s.servico("retornaconfiguracoescliente.ashx", objeto -> {
            JsonObject cliente = cliente(s);
            return cliente == null ? ServidorAutoAtendimento.recusa("Cliente não encontrado.")
                    : ServidorAutoAtendimento.ok(gson.fromJson(cliente, ConfiguracoesCliente.class));
        });

        s.servico("retornainformacoeslojas.ashx", objeto -> {
            JsonObject loja = lojaDoCliente(s, objeto.getAsInt());
            return loja == null ? ServidorAutoAtendimento.recusa("Loja não encontrada.")
                    : ServidorAutoAtendimento.ok(loja(s, gson, loja));
        });

        // As lojas ativas do cliente que passam no filtro (nome e bandeira), com as bandeiras dele.
        s.servico("retornalojasv2.ashx", objeto -> {
            DadosFiltroEstab filtro = gson.fromJson(objeto, DadosFiltroEstab.class);
            List<Loja> arrLojas = new ArrayList<>();
            for (JsonElement e : s.dados.getAsJsonArray("lojas")) {
                Loja loja = loja(s, gson, e.getAsJsonObject());
                if (doCliente(s, e) && loja.iFlAtivo == 1
                        && loja.sDsLoja.toLowerCase().contains(filtro.sDsNomeEstab.toLowerCase())
                        && (filtro.iCdBandeira <= 0 || filtro.iCdBandeira == loja.iCdBandeira))
                    arrLojas.add(loja);
            }
            Map<String, Object> resposta = new LinkedHashMap<>();
            resposta.put("LOJAS", arrLojas);
            resposta.put("BANDEIRAS", bandeiras(s, gson));
            return ServidorAutoAtendimento.ok(resposta);
        });

        s.servico("listarbandeiras.ashx", objeto -> ServidorAutoAtendimento.ok(bandeiras(s, gson)));

        // Guarda o token do aparelho (um por DS_TOKEN) com o cliente do pedido.
        s.servico("cadastratokensemusuario.ashx", objeto -> {
            JsonObject token = objeto.getAsJsonObject().getAsJsonObject("Token");
            token.addProperty("CD_CLIENTE", s.envio.iCdCliente);
            s.dados.getAsJsonArray("tokensSemUsuario").asList()
                    .removeIf(t -> t.getAsJsonObject().get("DS_TOKEN").equals(token.get("DS_TOKEN")));
            s.dados.getAsJsonArray("tokensSemUsuario").add(token);
            return ServidorAutoAtendimento.ok(token);
        });
    }

    private static boolean doCliente(ServidorAutoAtendimento s, JsonElement e) {
        return e.getAsJsonObject().get("CD_CLIENTE").getAsInt() == s.envio.iCdCliente;
    }

    private static JsonObject cliente(ServidorAutoAtendimento s) {
        return s.primeiro("clientes", c -> doCliente(s, c));
    }

    private static JsonObject lojaDoCliente(ServidorAutoAtendimento s, int iCdLoja) {
        return s.primeiro("lojas", l -> doCliente(s, l) && l.get("CD_LOJA").getAsInt() == iCdLoja);
    }

    /** A loja como o app a lê, com as imagens da personalização em endereços deste servidor. */
    private static Loja loja(ServidorAutoAtendimento s, Gson gson, JsonObject json) {
        Loja loja = gson.fromJson(json, Loja.class);
        if (loja.personalizacao != null) {
            loja.personalizacao.sDsFotoPadrao = s.getUrl() + loja.personalizacao.sDsFotoPadrao;
            loja.personalizacao.sDsFotoBranco = s.getUrl() + loja.personalizacao.sDsFotoBranco;
        }
        return loja;
    }

    /** As bandeiras das lojas do cliente. */
    private static List<AuxBandeira> bandeiras(ServidorAutoAtendimento s, Gson gson) {
        List<AuxBandeira> arrBandeiras = new ArrayList<>();
        for (JsonElement b : s.dados.getAsJsonArray("bandeiras"))
            if (s.primeiro("lojas", l -> doCliente(s, l) && l.get("CD_BANDEIRA").equals(b.getAsJsonObject().get("CD_BANDEIRA"))) != null)
                arrBandeiras.add(gson.fromJson(b, AuxBandeira.class));
        return arrBandeiras;
    }
}
