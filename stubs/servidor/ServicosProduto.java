/*
 * Serviços do pedido pelo cardápio do stand-in (área pedido_cardapio): as observações de um produto
 * (retornaobservacoes.ashx), os favoritos do usuário na loja (adicionarremoverfavoritos.ashx,
 * obtemmateriaisfavoritos.ashx) e a chamada do garçom à mesa (chamargarcom.ashx). Dados:
 * observacoes, favoritos e chamadosGarcom de dados/cardapio.json; os produtos vêm do cardápio da
 * loja (ServicosCardapio.secoes).
 */
package servidor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import oblevex.autoatendimento.model.AuxObservacoes;
import oblevex.autoatendimento.model.Cardapio;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.Material;
import oblevex.autoatendimento.util.Apoio;

class ServicosProduto {

    static void registra(ServidorAutoAtendimento s) {
        s.servico("retornaobservacoes.ashx", objeto -> {
            AuxObservacoes pedido = Apoio.criaGsonPadrao().fromJson(objeto, AuxObservacoes.class);
            return ServidorAutoAtendimento.ok(observacoes(s, pedido.iCdLoja, pedido.sCdMaterial, pedido.iFlCombo));
        });

        // Insere (INSERE_MATERIAL true) ou remove o produto (código|combo) dos favoritos do usuário na loja.
        s.servico("adicionarremoverfavoritos.ashx", objeto -> {
            JsonObject pedido = objeto.getAsJsonObject();
            if (pedido.get("CD_USUARIO").getAsLong() <= 0)
                return ServidorAutoAtendimento.recusa("Usuário não identificado.");
            JsonObject favorito = new JsonObject();
            for (String sCampo : new String[]{"CD_USUARIO", "CD_LOJA", "CD_MATERIAL", "FL_COMBO"})
                favorito.addProperty(sCampo, pedido.get(sCampo).getAsString());
            s.dados.getAsJsonArray("favoritos").asList().removeIf(favorito::equals);
            if (pedido.get("INSERE_MATERIAL").getAsBoolean())
                s.dados.getAsJsonArray("favoritos").add(favorito);
            return ServidorAutoAtendimento.ok(true);
        });

        // Os produtos do cardápio da loja que estão nos favoritos do usuário, marcados como favoritos.
        s.servico("obtemmateriaisfavoritos.ashx", objeto -> {
            JsonObject pedido = objeto.getAsJsonObject();
            ArrayList<Material> arrFavoritos = new ArrayList<>();
            ArrayList<String> arrChaves = new ArrayList<>();
            for (Cardapio secao : ServicosCardapio.secoes(s, pedido.get("CD_LOJA").getAsInt()))
                for (Material material : secao.arrProdutos) {
                    JsonObject chave = new JsonObject();
                    chave.addProperty("CD_USUARIO", pedido.get("CD_USUARIO").getAsString());
                    chave.addProperty("CD_LOJA", pedido.get("CD_LOJA").getAsString());
                    chave.addProperty("CD_MATERIAL", material.bCombo ? String.valueOf(material.iNrId) : material.sCdMaterial);
                    chave.addProperty("FL_COMBO", material.bCombo ? "1" : "0");
                    if (s.dados.getAsJsonArray("favoritos").contains(chave) && !arrChaves.contains(chave.toString())) {
                        arrChaves.add(chave.toString());
                        material.iFlFavorito = 1;
                        arrFavoritos.add(material);
                    }
                }
            return ServidorAutoAtendimento.ok(arrFavoritos);
        });

        // O garçom é chamado à mesa quando a loja ativa permite a chamada.
        s.servico("chamargarcom.ashx", objeto -> {
            JsonObject pedido = objeto.getAsJsonObject();
            Loja loja = Apoio.criaGsonPadrao().fromJson(s.loja(pedido.get("CD_LOJA").getAsInt()), Loja.class);
            if (loja == null || loja.iFlAtivo != 1 || loja.iFlChamarGarcom != 1)
                return ServidorAutoAtendimento.recusa("Esta loja não atende chamadas de garçom.");
            if (pedido.get("CD_MESA").getAsInt() <= 0)
                return ServidorAutoAtendimento.recusa("Mesa não informada.");
            s.dados.getAsJsonArray("chamadosGarcom").add(pedido);
            return ServidorAutoAtendimento.ok(true);
        });
    }

    /** As observações da loja para o produto (FL_COMBO 1: as do combo como um todo). */
    static ArrayList<AuxObservacoes> observacoes(ServidorAutoAtendimento s, int iCdLoja, String sCdMaterial, int iFlCombo) throws Exception {
        ArrayList<AuxObservacoes> arrObservacoes = new ArrayList<>();
        for (JsonElement e : s.dados.getAsJsonArray("observacoes")) {
            AuxObservacoes observacao = Apoio.criaGsonPadrao().fromJson(e, AuxObservacoes.class);
            if (observacao.iCdLoja == iCdLoja && observacao.sCdMaterial.equals(sCdMaterial) && observacao.iFlCombo == iFlCombo)
                arrObservacoes.add(observacao);
        }
        return arrObservacoes;
    }
}
