/*
 * Serviços do carrinho, do pedido e do pagamento (dados em dados/pedidos.json). O servidor guarda
 * os pedidos e o histórico de status de cada um, calcula taxa, desconto e total a partir do
 * subtotal enviado, confere cupons, fidelizações, pontos e cashback. A cobrança não é refeita: ela
 * responde "não pago" (o Pix fica aguardando, o cartão é recusado) enquanto "cobrancaPaga" for
 * false; só o código dos testes a põe em true.
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import oblevex.autoatendimento.model.CupomDesconto;
import oblevex.autoatendimento.model.FidelizacaoControleCarrinho;
import oblevex.autoatendimento.model.ObjetoResposta;
import oblevex.autoatendimento.model.PedidoCarrinho;
import oblevex.autoatendimento.model.StatusPagamento;
import oblevex.autoatendimento.util.Apoio;

import static servidor.ServidorAutoAtendimento.ok;
import static servidor.ServidorAutoAtendimento.recusa;

public class ServicosPedido {

    private final ServidorAutoAtendimento s;
    private final Gson gson;

    private ServicosPedido(ServidorAutoAtendimento s) throws Exception {
        this.s = s;
        this.gson = Apoio.criaGsonPadrao();
    }

    static void registra(ServidorAutoAtendimento s) throws Exception {
        ServicosPedido p = new ServicosPedido(s);
        s.servico("retornameiospagamentosv2.ashx", o -> ok(p.daLoja("meiosPagamento", o.getAsJsonObject().get("CD_LOJA").getAsInt())));
        s.servico("retornalocaisentrega.ashx", o -> ok(p.daLoja("locaisEntrega", o.getAsInt())));
        s.servico("retornalistasugestoespedido.ashx", p::sugestoes);
        s.servico("enviarpedidov2.ashx", p::enviaPedido);
        s.servico("retornastatuspagtopix.ashx", p::statusPagamento);
        s.servico("validacupomdesconto.ashx", p::validaCupom);
        s.servico("retornafidelizacoesidentificacao.ashx", p::fidelizacoesCarrinho);
        s.servico("retornapontosusuario.ashx", p::pontos);
        s.servico("retornapontoscashbackusuario.ashx", p::pontos);
    }

    // ------------------------------------------------------------------ apoio

    private JsonArray lista(String sChave) {
        return s.dados.getAsJsonArray(sChave);
    }

    private List<JsonObject> filtra(String sChave, Predicate<JsonObject> condicao) {
        List<JsonObject> arr = new ArrayList<>();
        for (JsonElement e : lista(sChave))
            if (condicao.test(e.getAsJsonObject()))
                arr.add(e.getAsJsonObject());
        return arr;
    }

    private JsonObject primeiro(String sChave, Predicate<JsonObject> condicao) {
        List<JsonObject> arr = filtra(sChave, condicao);
        return arr.isEmpty() ? null : arr.get(0);
    }

    private static int inteiro(JsonObject o, String sCampo) {
        return o.has(sCampo) ? o.get(sCampo).getAsInt() : 0;
    }

    private static double valor(JsonObject o, String sCampo) {
        return o.has(sCampo) ? o.get(sCampo).getAsDouble() : 0;
    }

    private static double arredonda(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static String agora() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
    }

    private JsonObject loja(int iCdLoja) {
        return primeiro("lojas", l -> inteiro(l, "CD_LOJA") == iCdLoja);
    }

    /** Os registros ativos da loja numa lista de dados. */
    private List<JsonObject> daLoja(String sChave, int iCdLoja) {
        return filtra(sChave, o -> inteiro(o, "CD_LOJA") == iCdLoja && inteiro(o, "FL_ATIVO") == 1);
    }

    private boolean cobrancaPaga() {
        return s.dados.get("cobrancaPaga").getAsBoolean();
    }

    private int proximo(String sChave) {
        int i = s.dados.get(sChave).getAsInt();
        s.dados.addProperty(sChave, i + 1);
        return i;
    }

    /** Taxa de serviço da loja: percentual do subtotal (FL_AUTOATEND_TAXA_PERC_VALOR 0) ou valor fixo. */
    double taxa(JsonObject loja, double dSubtotal) {
        return inteiro(loja, "FL_AUTOATEND_TAXA_PERC_VALOR") == 0 ? arredonda(dSubtotal * valor(loja, "NR_TAXA") / 100) : valor(loja, "NR_TAXA");
    }

    private JsonObject pedido(int iCdPedido) {
        return primeiro("pedidos", p -> inteiro(p, "CD_PEDIDO") == iCdPedido);
    }

    private void acrescentaStatus(JsonObject pedido, int iStatus) {
        JsonObject status = new JsonObject();
        status.addProperty("CD_PEDIDO", inteiro(pedido, "CD_PEDIDO"));
        status.addProperty("NR_STATUS", iStatus);
        status.addProperty("DT_STATUS", agora());
        pedido.getAsJsonArray("ARR_STATUS").add(status);
        pedido.addProperty("NR_STATUS", iStatus);
    }

    // ------------------------------------------------------------------ carrinho

    /** retornalistasugestoespedido.ashx: os produtos sugeridos da loja. */
    private ObjetoResposta sugestoes(JsonElement objeto) throws Exception {
        int iCdLoja = objeto.getAsJsonObject().get("CdLoja").getAsInt();
        JsonArray arr = new JsonArray();
        for (JsonObject sugestao : filtra("sugestoesPedido", o -> inteiro(o, "CD_LOJA") == iCdLoja))
            arr.add(sugestao.get("PRODUTO"));
        return ok(arr);
    }

    // ------------------------------------------------------------------ descontos

    /** validacupomdesconto.ashx: o cupom ativo da loja, quando o subtotal atinge o mínimo dele. */
    private ObjetoResposta validaCupom(JsonElement objeto) throws Exception {
        JsonObject o = objeto.getAsJsonObject();
        String sCupom = o.get("DsCupom").getAsString();
        JsonObject cupom = primeiro("cuponsDesconto", c -> c.get("DS_CUPOM").getAsString().equalsIgnoreCase(sCupom)
                && inteiro(c, "CD_LOJA") == o.get("CdLoja").getAsInt() && inteiro(c, "FL_ATIVO") == 1);
        if (cupom == null)
            return recusa("Cupom de desconto inválido!");
        CupomDesconto cupomDesconto = gson.fromJson(cupom, CupomDesconto.class);
        if (o.get("NrValorMinimo").getAsDouble() < cupomDesconto.dNrValorMinimo)
            return recusa("Este cupom vale para pedidos a partir de " + Apoio.formataNumeroComMoedaV2(cupomDesconto.dNrValorMinimo, "R$", 2) + ".");
        return ok(cupomDesconto);
    }

    /** retornafidelizacoesidentificacao.ashx: as fidelizações do telefone na loja, não usadas e válidas. */
    private ObjetoResposta fidelizacoesCarrinho(JsonElement objeto) throws Exception {
        JsonObject o = objeto.getAsJsonObject();
        String sTelefone = o.get("Telefone").getAsString();
        String sAgora = agora();
        return ok(filtra("fidelizacoesCarrinho", f -> !sTelefone.isEmpty() && f.get("DS_TELEFONE").getAsString().equals(sTelefone)
                && inteiro(f, "CD_LOJA") == o.get("Loja").getAsInt() && inteiro(f, "FL_UTILIZADO") == 0
                && f.get("DT_FIM_FIDELIZACAO").getAsString().compareTo(sAgora) > 0));
    }

    /** retornapontosusuario.ashx e retornapontoscashbackusuario.ashx: o saldo de pontos do usuário. */
    private ObjetoResposta pontos(JsonElement objeto) throws Exception {
        int iCdUsuario = objeto.getAsJsonObject().get("CdUsuario").getAsInt();
        JsonObject pontos = primeiro("pontosUsuarios", p -> inteiro(p, "CdUsuario") == iCdUsuario);
        if (pontos == null) {
            pontos = new JsonObject();
            pontos.addProperty("CdUsuario", iCdUsuario);
        }
        return ok(pontos);
    }

    // ------------------------------------------------------------------ envio

    /** Desconto do pedido (cupom ou fidelização) conferido com os dados; null quando recusado. */
    private String confereDesconto(PedidoCarrinho pedido, JsonObject loja, double[] dDesconto) {
        if (pedido.sDsCupom != null && !pedido.sDsCupom.isEmpty()) {
            JsonObject cupom = primeiro("cuponsDesconto", c -> c.get("DS_CUPOM").getAsString().equalsIgnoreCase(pedido.sDsCupom)
                    && inteiro(c, "CD_LOJA") == pedido.iCdLoja && inteiro(c, "FL_ATIVO") == 1);
            if (cupom == null)
                return "Cupom de desconto inválido!";
            for (JsonElement u : cupom.getAsJsonArray("USUARIOS_UTILIZARAM"))
                if (u.getAsInt() == pedido.iCdUsuarioMobile)
                    return "Este cupom de desconto já foi utilizado!";
            if (pedido.dNrValor < valor(cupom, "NR_VALOR_MINIMO"))
                return "O pedido não atinge o valor mínimo do cupom.";
            dDesconto[0] = inteiro(cupom, "FL_TIPO_DESCONTO") == 1 ? valor(cupom, "NR_VALOR_DESCONTO")
                    : arredonda(pedido.dNrValor * valor(cupom, "NR_VALOR_DESCONTO") / 100);
        } else if (pedido.iCdFidelizacaoControle > 0) {
            JsonObject controle = primeiro("fidelizacoesCarrinho", f -> inteiro(f, "CD_FIDELIZACAO_CONTROLE") == pedido.iCdFidelizacaoControle);
            if (controle == null || inteiro(controle, "FL_UTILIZADO") == 1)
                return "Esta fidelização já foi utilizada. Sua fidelização será retirada automaticamente!";
            if (pedido.dNrValor < valor(controle, "VL_MINIMO_PEDIDO"))
                return "O pedido não atinge o valor mínimo da fidelização.";
            FidelizacaoControleCarrinho enviada = pedido.fidelizacaoControleCarrinho;
            JsonObject pontos = primeiro("pontosUsuarios", p -> inteiro(p, "CdUsuario") == pedido.iCdUsuarioMobile);
            if (inteiro(controle, "FL_TIPO_DESCONTO") == 1)
                dDesconto[0] = valor(controle, "VL_DESCONTO_PEDIDO");
            else if (inteiro(controle, "FL_TIPO_FIDELIZACAO") == 2) {
                if (pontos == null || enviada.iQtdePontosUtilizados > inteiro(pontos, "NrPontos"))
                    return "Pontos insuficientes.";
                dDesconto[0] = enviada.dNrValorDesconto;
            } else if (inteiro(controle, "FL_TIPO_FIDELIZACAO") == 3) {
                if (pontos == null || enviada.dVlPontosCashbackUtilizados > valor(pontos, "NrPontosCashback") * valor(controle, "NR_PERCENTUAL_USO_CASHBACK") / 100)
                    return "Pontos de cashback insuficientes.";
                dDesconto[0] = arredonda(enviada.dVlPontosCashbackUtilizados * valor(controle, "VL_USO_PONTOS_CASHBACK"));
            } else
                dDesconto[0] = arredonda(pedido.dNrValor * valor(controle, "VL_DESCONTO_PEDIDO") / 100);
        }
        return null;
    }

    /** Marca o cupom ou a fidelização como usados e desconta os pontos gastos. */
    private void consomeDesconto(PedidoCarrinho pedido) {
        if (pedido.sDsCupom != null && !pedido.sDsCupom.isEmpty()) {
            primeiro("cuponsDesconto", c -> c.get("DS_CUPOM").getAsString().equalsIgnoreCase(pedido.sDsCupom))
                    .getAsJsonArray("USUARIOS_UTILIZARAM").add(pedido.iCdUsuarioMobile);
        } else if (pedido.iCdFidelizacaoControle > 0) {
            JsonObject controle = primeiro("fidelizacoesCarrinho", f -> inteiro(f, "CD_FIDELIZACAO_CONTROLE") == pedido.iCdFidelizacaoControle);
            controle.addProperty("FL_UTILIZADO", 1);
            JsonObject pontos = primeiro("pontosUsuarios", p -> inteiro(p, "CdUsuario") == pedido.iCdUsuarioMobile);
            if (pontos != null) {
                pontos.addProperty("NrPontos", inteiro(pontos, "NrPontos") - pedido.fidelizacaoControleCarrinho.iQtdePontosUtilizados);
                pontos.addProperty("NrPontosCashback", arredonda(valor(pontos, "NrPontosCashback") - pedido.fidelizacaoControleCarrinho.dVlPontosCashbackUtilizados));
            }
        }
    }

    /** enviarpedidov2.ashx: confere o pedido, calcula os valores e o guarda com o primeiro status. */
    private ObjetoResposta enviaPedido(JsonElement objeto) throws Exception {
        PedidoCarrinho pedido = gson.fromJson(objeto, PedidoCarrinho.class);
        JsonObject loja = loja(pedido.iCdLoja);
        if (loja == null || inteiro(loja, "FL_FECHADA") == 1)
            return recusa("O estabelecimento está fechado no momento.");
        if (pedido.arrItens == null || pedido.arrItens.isEmpty())
            return recusa("O pedido não tem itens.");
        JsonObject meio = null;
        if (pedido.iCdMeioPagamentoId > 0) {
            meio = primeiro("meiosPagamento", m -> inteiro(m, "CD_MEIO_PAGTO") == pedido.iCdMeioPagamentoId && inteiro(m, "CD_LOJA") == pedido.iCdLoja);
            if (meio == null || inteiro(meio, "FL_ATIVO") != 1)
                return recusa("Forma de pagamento indisponível nesta loja.");
        }
        int iTipoPagto = meio == null ? 0 : inteiro(meio, "FL_TIPO");
        double[] dDesconto = {0};
        String sRecusa = confereDesconto(pedido, loja, dDesconto);
        if (sRecusa != null)
            return recusa(sRecusa);
        double dTaxa = taxa(loja, pedido.dNrValor);
        double dTotal = Math.max(0, arredonda(pedido.dNrValor - dDesconto[0] + dTaxa));
        if (pedido.dNrValorTroco > 0 && pedido.dNrValorTroco <= dTotal)
            return recusa("O valor do troco deve ser maior que o total do pedido.");
        if (iTipoPagto == 3 && pedido.lCdCartao > 0) {
            if (primeiro("cartoes", c -> c.get("CD_CARTAO").getAsLong() == pedido.lCdCartao) == null)
                return recusa("Cartão não encontrado.");
            if (!cobrancaPaga())
                return recusa("Pagamento recusado pela operadora do cartão.");
        }
        consomeDesconto(pedido);

        JsonObject novo = new JsonObject();
        novo.addProperty("CD_PEDIDO", proximo("proximoPedido"));
        novo.addProperty("CD_PEDIDO_POS", proximo("proximoPedidoPOS"));
        novo.addProperty("CD_LOJA", pedido.iCdLoja);
        novo.addProperty("DS_LOJA", loja.get("DS_LOJA").getAsString());
        novo.addProperty("CD_USUARIO", pedido.iCdUsuarioMobile);
        novo.addProperty("CD_MESA", pedido.iCdMesa);
        novo.addProperty("DS_IDENTIFICACAO", pedido.sDsIdentificacao);
        novo.addProperty("DT_PEDIDO", agora());
        novo.addProperty("NR_SUBTOTAL", pedido.dNrValor);
        novo.addProperty("NR_SERVICO", dTaxa);
        novo.addProperty("NR_DESCONTO", dDesconto[0]);
        novo.addProperty("NR_VALOR_TOTAL", dTotal);
        novo.addProperty("FL_TIPO_PAGTO", iTipoPagto);
        novo.addProperty("DS_FORMA_PAGAMENTO", pedido.sDsMeioPagamento);
        novo.add("ITENS", gson.toJsonTree(pedido.arrItens));
        novo.add("ARR_STATUS", new JsonArray());
        StatusPagamento status = new StatusPagamento();
        status.iCdPedido = inteiro(novo, "CD_PEDIDO");
        status.iCdPedidoPOS = inteiro(novo, "CD_PEDIDO_POS");
        if (iTipoPagto == 4 || iTipoPagto == 9) {
            status.sDsChavePix = iTipoPagto == 4 ? String.format(java.util.Locale.ROOT,
                    "00020126BR.GOV.BCB.PIX/autoatendimento.invalid/pix/%d/54%.2f", status.iCdPedido, dTotal) : "";
            status.sDsUrlQlub = iTipoPagto == 9 ? "https://autoatendimento.invalid/qlub/" + status.iCdPedido : "";
            status.sDsMensagem = "Pedido aguardando o pagamento.";
        } else
            status.sDsMensagem = "Pedido " + status.iCdPedidoPOS + " enviado com sucesso!";
        novo.addProperty("DS_CHAVE_PAGAMENTO", status.sDsChavePix);
        novo.addProperty("DS_URL_PAGAMENTO", status.sDsUrlQlub);
        novo.addProperty("NR_STATUS_PAGTO_PIX", 0);
        acrescentaStatus(novo, 1);
        lista("pedidos").add(novo);
        return ok(status);
    }

    // ------------------------------------------------------------------ pagamento digital

    /** retornastatuspagtopix.ashx: o Pix/Qlub do pedido fica aguardando (0) até a cobrança ser paga (1). */
    private ObjetoResposta statusPagamento(JsonElement objeto) throws Exception {
        JsonObject pedido = pedido(objeto.getAsJsonObject().get("CdPedido").getAsInt());
        if (pedido == null)
            return recusa("Pedido não encontrado.");
        if (inteiro(pedido, "NR_STATUS_PAGTO_PIX") == 0 && cobrancaPaga()) {
            pedido.addProperty("NR_STATUS_PAGTO_PIX", 1);
            acrescentaStatus(pedido, 2);
        }
        StatusPagamento status = new StatusPagamento();
        status.iCdPedido = inteiro(pedido, "CD_PEDIDO");
        status.iCdPedidoPOS = inteiro(pedido, "CD_PEDIDO_POS");
        status.sDsChavePix = pedido.get("DS_CHAVE_PAGAMENTO").getAsString();
        status.sDsUrlQlub = pedido.get("DS_URL_PAGAMENTO").getAsString();
        status.iNrStatusPagtoDigital = inteiro(pedido, "NR_STATUS_PAGTO_PIX");
        status.sDsMensagem = status.iNrStatusPagtoDigital == 1 ? "Pagamento confirmado! Pedido " + status.iCdPedidoPOS + " enviado." : "Aguardando o pagamento.";
        return ok(status);
    }
}
