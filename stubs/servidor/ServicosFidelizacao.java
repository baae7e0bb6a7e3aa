/*
 * Serviços de fidelização, notificações e fale conosco do stand-in: os programas de cada loja
 * (fidelizacaoProgramas), o que cada usuário acumulou em cada um (fidelizacaoSaldos), as
 * notificações de cada usuário (notificacoesUsuarios) e as mensagens recebidas (mensagensFaleConosco).
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;

import oblevex.autoatendimento.model.Fidelizacao;
import oblevex.autoatendimento.model.Notificacoes;
import oblevex.autoatendimento.util.Apoio;

public class ServicosFidelizacao {

    static void registra(ServidorAutoAtendimento s) {
        // As do usuário: os programas em que ele já acumulou algo.
        s.servico("retornafidelizacoes.ashx", objeto ->
                ServidorAutoAtendimento.ok(fidelizacoes(s, objeto.getAsJsonObject().get("Usuario").getAsLong(), 0)));
        // As da loja, com o que o usuário (0 sem login) acumulou em cada uma.
        s.servico("retornafidelizacoeslojav2.ashx", objeto -> ServidorAutoAtendimento.ok(fidelizacoes(s,
                objeto.getAsJsonObject().get("Usuario").getAsLong(), objeto.getAsJsonObject().get("Loja").getAsInt())));
        s.servico("retornanotificacaoes.ashx", objeto -> {
            Gson gson = Apoio.criaGsonPadrao();
            ArrayList<Notificacoes> lista = new ArrayList<>();
            for (JsonObject n : s.filtra("notificacoesUsuarios", n -> n.get("CD_USUARIO_MOBILE").getAsLong() == objeto.getAsLong()))
                lista.add(gson.fromJson(n, Notificacoes.class));
            lista.sort(Comparator.comparing((Notificacoes n) -> n.calDtMensagem).reversed());
            return ServidorAutoAtendimento.ok(lista);
        });
        s.servico("faleconosco.ashx", objeto -> {
            JsonObject mensagem = objeto.getAsJsonObject().deepCopy();
            mensagem.add("DT_MENSAGEM", Apoio.criaGsonPadrao().toJsonTree(Calendar.getInstance(), Calendar.class));
            s.dados.getAsJsonArray("mensagensFaleConosco").add(mensagem);
            return ServidorAutoAtendimento.ok(true);
        });
    }

    /** Os programas da loja (0: de todas as lojas, só os em que o usuário acumulou algo). */
    private static ArrayList<Fidelizacao> fidelizacoes(ServidorAutoAtendimento s, long lCdUsuario, int iCdLoja) throws Exception {
        Gson gson = Apoio.criaGsonPadrao();
        ArrayList<Fidelizacao> lista = new ArrayList<>();
        for (JsonElement p : s.dados.getAsJsonArray("fidelizacaoProgramas")) {
            JsonObject programa = p.getAsJsonObject();
            JsonObject loja = s.loja(programa.get("CD_LOJA").getAsInt());
            JsonElement saldo = saldo(s, lCdUsuario, programa.get("CD_FIDELIZACAO").getAsInt());
            if (iCdLoja != 0 ? loja.get("CD_LOJA").getAsInt() != iCdLoja : saldo == null)
                continue;
            Fidelizacao fidelizacao = gson.fromJson(programa, Fidelizacao.class);
            fidelizacao.sDsLoja = loja.get("DS_LOJA").getAsString();
            if (loja.has("LOJAS_PERSONALIZACAO"))
                fidelizacao.sUrlImagemLoja = s.getUrl() + loja.getAsJsonObject("LOJAS_PERSONALIZACAO").get("DS_FOTO_PADRAO").getAsString();
            fidelizacao.dNrValorPedidoQtdeUtilizado = saldo == null ? 0 : saldo.getAsDouble();
            lista.add(fidelizacao);
        }
        return lista;
    }

    private static JsonElement saldo(ServidorAutoAtendimento s, long lCdUsuario, int iCdFidelizacao) {
        JsonObject saldo = s.primeiro("fidelizacaoSaldos", o -> o.get("CD_USUARIO").getAsLong() == lCdUsuario && o.get("CD_FIDELIZACAO").getAsInt() == iCdFidelizacao);
        return saldo == null ? null : saldo.get("VL_PEDIDO_QTDE");
    }
}
