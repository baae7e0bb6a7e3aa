/*
 * Serviços do cardápio (área cardapio): o cardápio da loja (retornaprodutos.ashx), as lojas onde o
 * app pode ser usado (retornalojasondeutilizar.ashx) e o texto "por que comprar conosco" do cliente
 * dono da loja (retornadadoscompartilhamento.ashx). Dados: dados/cardapio.json e as lojas de
 * dados/lojas.json; as imagens ficam em arquivos/ e vão ao app com o endereço completo.
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import oblevex.autoatendimento.model.Cardapio;
import oblevex.autoatendimento.model.DadosAdmin;
import oblevex.autoatendimento.model.DadosOndeUtilizar;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.Material;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.util.Apoio;

public class ServicosCardapio {

    static void registra(ServidorAutoAtendimento s) {
        s.servico("retornaprodutos.ashx", objeto -> retornaProdutos(s, objeto.getAsJsonObject().get("CdLoja").getAsInt()));
        s.servico("retornalojasondeutilizar.ashx", objeto -> retornaLojasOndeUtilizar(s));
        s.servico("retornadadoscompartilhamento.ashx", objeto -> retornaDadosCompartilhamento(s, objeto.getAsInt()));
    }

    /** A loja ativa com esse código, ou null. */
    private static JsonObject loja(ServidorAutoAtendimento s, int iCdLoja) {
        for (JsonElement e : s.dados.getAsJsonArray("lojas")) {
            JsonObject loja = e.getAsJsonObject();
            if (loja.get("CD_LOJA").getAsInt() == iCdLoja && loja.get("FL_ATIVO").getAsInt() == 1)
                return loja;
        }
        return null;
    }

    /** As seções do cardápio da loja que têm produtos, com as imagens no endereço do servidor; sem usuário não há favoritos. */
    private static ObjetoResposta retornaProdutos(ServidorAutoAtendimento s, int iCdLoja) throws Exception {
        if (loja(s, iCdLoja) == null)
            return ServidorAutoAtendimento.recusa("Loja não encontrada ou inativa.");
        Gson gson = Apoio.criaGsonPadrao();
        ArrayList<Cardapio> arrSecoes = new ArrayList<>();
        for (JsonElement e : s.dados.getAsJsonArray("cardapios")) {
            JsonObject cardapio = e.getAsJsonObject();
            if (cardapio.get("CD_LOJA").getAsInt() != iCdLoja)
                continue;
            ArrayList<Cardapio> arr = gson.fromJson(cardapio.get("SECOES"), new TypeToken<ArrayList<Cardapio>>() {}.getType());
            for (Cardapio secao : arr) {
                if (secao.arrProdutos == null || secao.arrProdutos.isEmpty())
                    continue;
                for (Material material : secao.arrProdutos)
                    material.sUrlImagemGrande = s.getUrl() + material.sUrlImagemGrande;
                arrSecoes.add(secao);
            }
        }
        HashMap<String, Object> resposta = new HashMap<>();
        resposta.put("Cardapio", arrSecoes);
        resposta.put("Favoritos", new ArrayList<String>());
        return ServidorAutoAtendimento.ok(resposta);
    }

    /** As lojas ativas, com o nome, o endereço, o telefone e a imagem de cada uma. */
    private static ObjetoResposta retornaLojasOndeUtilizar(ServidorAutoAtendimento s) throws Exception {
        ArrayList<DadosOndeUtilizar> arrLojas = new ArrayList<>();
        for (JsonElement e : s.dados.getAsJsonArray("lojas")) {
            Loja loja = Apoio.criaGsonPadrao().fromJson(e, Loja.class);
            if (loja.iFlAtivo != 1)
                continue;
            DadosOndeUtilizar dados = new DadosOndeUtilizar();
            dados.sDsNomeLoja = loja.sDsLoja;
            dados.sDsEndereco = loja.sDsEnderecoColibri;
            dados.sDsTelefone = loja.sDsTelefoneContatoWhatsapp;
            if (loja.personalizacao != null && loja.personalizacao.sDsFotoPadrao != null)
                dados.sDsFoto = s.getUrl() + loja.personalizacao.sDsFotoPadrao;
            arrLojas.add(dados);
        }
        return ServidorAutoAtendimento.ok(arrLojas);
    }

    /** Os dados de compartilhamento do cliente dono da loja. */
    private static ObjetoResposta retornaDadosCompartilhamento(ServidorAutoAtendimento s, int iCdLoja) throws Exception {
        JsonObject loja = loja(s, iCdLoja);
        if (loja != null)
            for (JsonElement e : s.dados.getAsJsonArray("dadosCompartilhamento"))
                if (e.getAsJsonObject().get("CD_CLIENTE").getAsInt() == loja.get("CD_CLIENTE").getAsInt())
                    return ServidorAutoAtendimento.ok(Apoio.criaGsonPadrao().fromJson(e, DadosAdmin.class));
        return ServidorAutoAtendimento.recusa("Não há informações desta loja.");
    }
}
