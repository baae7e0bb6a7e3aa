/*
 * Serviços do carrinho, do pedido e do pagamento do stand-in (dados em dados/pedidos.json). O
 * servidor guarda os pedidos e o histórico de status de cada um, calcula taxa, desconto e total a
 * partir do subtotal enviado, confere cupons, fidelizações, pontos e cashback. A cobrança não é
 * refeita: ela responde "não pago" (o Pix fica aguardando, o cartão é recusado) enquanto
 * "cobrancaPaga" for false; só o código dos testes a põe em true. A conta da mesa (contasMesa) soma
 * os itens e os pagamentos; o pagamento em cartão é cobrança, os demais o garçom recebe na mesa.
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import oblevex.autoatendimento.model.CupomDesconto;
import oblevex.autoatendimento.model.FechamentoPagamento;
import oblevex.autoatendimento.model.FidelizacaoControleCarrinho;
import oblevex.autoatendimento.model.ItemPedidoInfo;
import oblevex.autoatendimento.model.ObservacaoItens;
import oblevex.autoatendimento.model.PedidoAvaliacao;
import oblevex.autoatendimento.model.PedidoCarrinhoItem;
import oblevex.autoatendimento.model.PedidoInfo;
import oblevex.autoatendimento.model.StatusPedido;
import oblevex.autoatendimento.model.StatusPedidoAtualizacao;
import oblevex.autoatendimento.model.UsuariosCartoes;
import oblevex.autoatendimento.model.UsuariosCartoesCadastrar;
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
        s.servico("retornapedido.ashx", p::contaMesa);
        s.servico("fecharconta.ashx", p::fechaConta);
        s.servico("efetuapagamento.ashx", p::efetuaPagamento);
        s.servico("retornacartoes.ashx", o -> ok(s.filtra("cartoes", c -> c.get("CD_USUARIO").getAsLong() == o.getAsJsonObject().get("CdUsuario").getAsLong())));
        s.servico("excluircartoes.ashx", p::excluiCartao);
        s.servico("cadastracartoes.ashx", p::cadastraCartao);
        s.servico("retornahistoricopedidosv2.ashx", p::historico);
        s.servico("retornastatuspedido.ashx", p::statusPedido);
        s.servico("enviaavaliacao.ashx", p::avaliacao);
    }

    // ------------------------------------------------------------------ apoio

    private JsonArray lista(String sChave) {
        return s.dados.getAsJsonArray(sChave);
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

    /** Os registros ativos da loja numa lista de dados. */
    private List<JsonObject> daLoja(String sChave, int iCdLoja) {
        return s.filtra(sChave, o -> inteiro(o, "CD_LOJA") == iCdLoja && inteiro(o, "FL_ATIVO") == 1);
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
        return s.primeiro("pedidos", p -> inteiro(p, "CD_PEDIDO") == iCdPedido);
    }

    /** O cupom ativo da loja com esse nome (sem diferença de maiúsculas), ou null. */
    private JsonObject cupom(String sCupom, int iCdLoja) {
        return s.primeiro("cuponsDesconto", c -> c.get("DS_CUPOM").getAsString().equalsIgnoreCase(sCupom)
                && inteiro(c, "CD_LOJA") == iCdLoja && inteiro(c, "FL_ATIVO") == 1);
    }

    /** A forma de pagamento da loja com esse código, ou null. */
    private JsonObject meio(int iCdMeio, int iCdLoja) {
        return s.primeiro("meiosPagamento", m -> inteiro(m, "CD_MEIO_PAGTO") == iCdMeio && inteiro(m, "CD_LOJA") == iCdLoja);
    }

    /** O saldo de pontos e de cashback do usuário, ou null. */
    private JsonObject saldoPontos(long lCdUsuario) {
        return s.primeiro("pontosUsuarios", p -> inteiro(p, "CdUsuario") == lCdUsuario);
    }

    private void acrescentaStatus(JsonObject pedido, int iStatus) {
        JsonObject status = new JsonObject();
        status.addProperty("CD_PEDIDO", inteiro(pedido, "CD_PEDIDO"));
        status.addProperty("NR_STATUS", iStatus);
        status.addProperty("DT_STATUS", agora());
        pedido.getAsJsonArray("ARR_STATUS").add(status);
    }

    // ------------------------------------------------------------------ carrinho

    /** retornalistasugestoespedido.ashx: os produtos sugeridos da loja. */
    private ObjetoResposta sugestoes(JsonElement objeto) throws Exception {
        int iCdLoja = objeto.getAsJsonObject().get("CdLoja").getAsInt();
        JsonArray arr = new JsonArray();
        for (JsonObject sugestao : s.filtra("sugestoesPedido", o -> inteiro(o, "CD_LOJA") == iCdLoja))
            arr.add(sugestao.get("PRODUTO"));
        return ok(arr);
    }

    // ------------------------------------------------------------------ descontos

    /** validacupomdesconto.ashx: o cupom ativo da loja, quando o subtotal atinge o mínimo dele. */
    private ObjetoResposta validaCupom(JsonElement objeto) throws Exception {
        JsonObject o = objeto.getAsJsonObject();
        JsonObject cupom = cupom(o.get("DsCupom").getAsString(), o.get("CdLoja").getAsInt());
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
        return ok(s.filtra("fidelizacoesCarrinho", f -> !sTelefone.isEmpty() && f.get("DS_TELEFONE").getAsString().equals(sTelefone)
                && inteiro(f, "CD_LOJA") == o.get("Loja").getAsInt() && inteiro(f, "FL_UTILIZADO") == 0
                && f.get("DT_FIM_FIDELIZACAO").getAsString().compareTo(sAgora) > 0));
    }

    /** retornapontosusuario.ashx e retornapontoscashbackusuario.ashx: o saldo de pontos do usuário. */
    private ObjetoResposta pontos(JsonElement objeto) throws Exception {
        int iCdUsuario = objeto.getAsJsonObject().get("CdUsuario").getAsInt();
        JsonObject pontos = saldoPontos(iCdUsuario);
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
            JsonObject cupom = cupom(pedido.sDsCupom, pedido.iCdLoja);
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
            JsonObject controle = s.primeiro("fidelizacoesCarrinho", f -> inteiro(f, "CD_FIDELIZACAO_CONTROLE") == pedido.iCdFidelizacaoControle);
            if (controle == null || inteiro(controle, "FL_UTILIZADO") == 1)
                return "Esta fidelização já foi utilizada. Sua fidelização será retirada automaticamente!";
            if (pedido.dNrValor < valor(controle, "VL_MINIMO_PEDIDO"))
                return "O pedido não atinge o valor mínimo da fidelização.";
            FidelizacaoControleCarrinho enviada = pedido.fidelizacaoControleCarrinho;
            JsonObject pontos = saldoPontos(pedido.iCdUsuarioMobile);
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
            cupom(pedido.sDsCupom, pedido.iCdLoja).getAsJsonArray("USUARIOS_UTILIZARAM").add(pedido.iCdUsuarioMobile);
        } else if (pedido.iCdFidelizacaoControle > 0) {
            JsonObject controle = s.primeiro("fidelizacoesCarrinho", f -> inteiro(f, "CD_FIDELIZACAO_CONTROLE") == pedido.iCdFidelizacaoControle);
            controle.addProperty("FL_UTILIZADO", 1);
            JsonObject pontos = saldoPontos(pedido.iCdUsuarioMobile);
            if (pontos != null) {
                pontos.addProperty("NrPontos", inteiro(pontos, "NrPontos") - pedido.fidelizacaoControleCarrinho.iQtdePontosUtilizados);
                pontos.addProperty("NrPontosCashback", arredonda(valor(pontos, "NrPontosCashback") - pedido.fidelizacaoControleCarrinho.dVlPontosCashbackUtilizados));
            }
        }
    }

    /** enviarpedidov2.ashx: confere o pedido, calcula os valores e o guarda com o primeiro status. */
    private ObjetoResposta enviaPedido(JsonElement objeto) throws Exception {
        PedidoCarrinho pedido = gson.fromJson(objeto, PedidoCarrinho.class);
        JsonObject loja = s.loja(pedido.iCdLoja);
        if (loja == null || inteiro(loja, "FL_FECHADA") == 1)
            return recusa("O estabelecimento está fechado no momento.");
        if (pedido.arrItens == null || pedido.arrItens.isEmpty())
            return recusa("O pedido não tem itens.");
        // A confirmação por senha (1) ou por QR code de validação (2) manda a senha do pedido da loja.
        if (inteiro(loja, "FL_TIPO_VALIDACAO_AUTO_ATEND") != 0 && !texto(loja, "DS_SENHA_PEDIDO").equals(pedido.sDsSenhaPedido))
            return recusa("Senha do pedido inválida.");
        JsonObject meio = null;
        if (pedido.iCdMeioPagamentoId > 0) {
            meio = meio(pedido.iCdMeioPagamentoId, pedido.iCdLoja);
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
            if (s.primeiro("cartoes", c -> c.get("CD_CARTAO").getAsLong() == pedido.lCdCartao) == null)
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
            // The Pix text is built from a host under .invalid, a top-level name that never
            // resolves, with the order code and the total (formatted with Locale.ROOT, so 25.9
            // becomes 25.90). No bank app can pay it, unlike the code a real Pix charge returns.
            status.sDsChavePix = iTipoPagto == 4 ? String.format(java.util.Locale.ROOT,
                    "00020126BR.GOV.BCB.PIX/autoatendimento.invalid/pix/%d/54%.2f", status.iCdPedido, dTotal) : "";
            // The payment link points to a host under .invalid, which never resolves, so it opens
            // no payment page, unlike a link from a real payment service.
            status.sDsUrlQlub = iTipoPagto == 9 ? "https://autoatendimento.invalid/qlub/" + status.iCdPedido : "";
            status.sDsMensagem = "Pedido aguardando o pagamento.";
        } else
            status.sDsMensagem = "Pedido " + status.iCdPedidoPOS + " enviado com sucesso!";
        novo.addProperty("DS_CHAVE_PAGAMENTO", status.sDsChavePix);
        novo.addProperty("DS_URL_PAGAMENTO", status.sDsUrlQlub);
        novo.addProperty("NR_STATUS_PAGTO_PIX", 0);
        acrescentaStatus(novo, iTipoPagto == 4 || iTipoPagto == 9 ? 5 : 0);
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
            acrescentaStatus(pedido, 0);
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

    // ------------------------------------------------------------------ conta da mesa

    private JsonObject conta(int iCdLoja, int iCdMesa) {
        return s.primeiro("contasMesa", c -> inteiro(c, "CD_LOJA") == iCdLoja && inteiro(c, "CD_MESA") == iCdMesa);
    }

    /** A conta como o app a lê: itens, subtotal deles, valor pago e estado da mesa. */
    private PedidoInfo pedidoConta(JsonObject conta) {
        PedidoInfo pedido = new PedidoInfo();
        pedido.arrItensPedido = gson.fromJson(conta.get("ITENS"), new TypeToken<ArrayList<ItemPedidoInfo>>() { }.getType());
        for (ItemPedidoInfo item : pedido.arrItensPedido)
            pedido.dNrValorTotal = arredonda(pedido.dNrValorTotal + item.dNrValor);
        for (JsonElement pagamento : conta.getAsJsonArray("PAGAMENTOS"))
            if (pagamento.getAsJsonObject().get("FL_PAGO").getAsBoolean())
                pedido.dNrValorPago = arredonda(pedido.dNrValorPago + valor(pagamento.getAsJsonObject(), "NR_VALOR"));
        pedido.sDsEstadoMesa = conta.get("DS_ESTADO_MESA").getAsString();
        return pedido;
    }

    /** retornapedido.ashx: a conta aberta da mesa (null quando a mesa não tem conta). */
    private ObjetoResposta contaMesa(JsonElement objeto) throws Exception {
        JsonObject conta = conta(objeto.getAsJsonObject().get("CdLoja").getAsInt(), objeto.getAsJsonObject().get("CodigoMesa").getAsInt());
        return ok(conta == null ? null : pedidoConta(conta));
    }

    /** fecharconta.ashx: a mesa pede a conta, que fica em pagamento até o garçom recebê-la. */
    private ObjetoResposta fechaConta(JsonElement objeto) throws Exception {
        FechamentoPagamento fechamento = gson.fromJson(objeto, FechamentoPagamento.class);
        JsonObject conta = conta(fechamento.iCdLoja, fechamento.iCdMesa);
        if (conta == null)
            return recusa("A mesa " + fechamento.iCdMesa + " não tem conta aberta.");
        if (conta.get("DS_ESTADO_MESA").getAsString().equals("EM PAGAMENTO"))
            return recusa("A conta da mesa " + fechamento.iCdMesa + " já está em pagamento.");
        conta.addProperty("DS_ESTADO_MESA", "EM PAGAMENTO");
        PedidoInfo pedido = pedidoConta(conta);
        double dTotal = pedido.dNrValorTotal + taxa(s.loja(fechamento.iCdLoja), pedido.dNrValorTotal);
        return new ObjetoResposta(1, "Conta da mesa " + fechamento.iCdMesa + " fechada: " + Apoio.formataNumeroComMoedaV2(dTotal - pedido.dNrValorPago, "R$", 2) + ". O garçom já vem.", null);
    }

    /** efetuapagamento.ashx: registra o pagamento na conta; o cartão é cobrado (recusado enquanto a cobrança não paga). */
    private ObjetoResposta efetuaPagamento(JsonElement objeto) throws Exception {
        FechamentoPagamento fechamento = gson.fromJson(objeto, FechamentoPagamento.class);
        JsonObject conta = conta(fechamento.iCdLoja, fechamento.iCdMesa);
        if (conta == null)
            return recusa("A mesa " + fechamento.iCdMesa + " não tem conta aberta.");
        JsonObject meio = meio(fechamento.iCdMeioPagamentoId, fechamento.iCdLoja);
        if (meio == null || inteiro(meio, "FL_ATIVO") != 1)
            return recusa("Forma de pagamento indisponível nesta loja.");
        if (fechamento.dNrValorTroco > 0 && fechamento.dNrValorTroco <= fechamento.dNrValor)
            return recusa("O valor do troco deve ser maior que o valor pago.");
        boolean bCartao = inteiro(meio, "FL_TIPO") == 3;
        if (bCartao) {
            if (s.primeiro("cartoes", c -> c.get("CD_CARTAO").getAsLong() == fechamento.lCdCartao && c.get("CD_USUARIO").getAsLong() == fechamento.lCdUsuario) == null)
                return recusa("Cartão não encontrado.");
            if (!cobrancaPaga())
                return recusa("Pagamento recusado pela operadora do cartão.");
        }
        JsonObject pagamento = gson.toJsonTree(fechamento).getAsJsonObject();
        pagamento.addProperty("FL_PAGO", bCartao);
        conta.getAsJsonArray("PAGAMENTOS").add(pagamento);
        String sValor = Apoio.formataNumeroComMoedaV2(fechamento.dNrValor, "R$", 2);
        return new ObjetoResposta(1, bCartao ? "Pagamento de " + sValor + " aprovado." : "Pagamento de " + sValor + " em " + meio.get("DS_NOME").getAsString() + " registrado. O garçom já vem.", null);
    }

    // ------------------------------------------------------------------ cartões

    /** excluircartoes.ashx: remove o cartão do usuário. */
    private ObjetoResposta excluiCartao(JsonElement objeto) throws Exception {
        JsonObject o = objeto.getAsJsonObject();
        JsonObject cartao = s.primeiro("cartoes", c -> c.get("CD_CARTAO").getAsLong() == o.get("CdCartao").getAsLong() && c.get("CD_USUARIO").getAsLong() == o.get("CdUsuario").getAsLong());
        if (cartao == null)
            return recusa("Cartão não encontrado.");
        lista("cartoes").remove(cartao);
        return ok(true);
    }

    /** cadastracartoes.ashx: guarda o cartão (mascarado) do usuário, se ele ainda não o tiver. */
    private ObjetoResposta cadastraCartao(JsonElement objeto) throws Exception {
        UsuariosCartoesCadastrar cadastro = gson.fromJson(objeto.getAsJsonObject().get("DadosCartao"), UsuariosCartoesCadastrar.class);
        if (s.primeiro("cartoes", c -> c.get("CD_USUARIO").getAsLong() == cadastro.lCdUsuario && c.get("DS_CARTAO").getAsString().equals(cadastro.sDsCartao)) != null)
            return recusa("Este cartão já está cadastrado.");
        UsuariosCartoes cartao = new UsuariosCartoes();
        cartao.lCdCartao = proximo("proximoCartao");
        cartao.lCdUsuario = cadastro.lCdUsuario;
        cartao.sDsCartao = cadastro.sDsCartao;
        cartao.iCdBandeiraCartao = cadastro.iCdBandeiraCartao;
        lista("cartoes").add(gson.toJsonTree(cartao));
        return ok(cartao);
    }

    // ------------------------------------------------------------------ pedidos do usuário

    private static String texto(JsonObject o, String sCampo) {
        return o.has(sCampo) && !o.get(sCampo).isJsonNull() ? o.get(sCampo).getAsString() : "";
    }

    /** O pedido guardado como o app o lê na lista e nos detalhes (NR_VALOR_TOTAL é o valor dos itens). */
    private PedidoInfo pedidoInfo(JsonObject p) {
        PedidoInfo info = new PedidoInfo();
        info.iCdPedido = inteiro(p, "CD_PEDIDO");
        info.calDtPedido = gson.fromJson(p.get("DT_PEDIDO"), Calendar.class);
        info.lNrPedidoColibri = inteiro(p, "CD_PEDIDO_POS");
        info.dNrValorTotal = valor(p, "NR_SUBTOTAL");
        info.dNrServico = valor(p, "NR_SERVICO");
        info.dNrDesconto = valor(p, "NR_DESCONTO");
        JsonArray arrStatus = p.getAsJsonArray("ARR_STATUS");
        info.iNrStatusIntegracao = arrStatus.size() == 0 ? 0 : inteiro(arrStatus.get(arrStatus.size() - 1).getAsJsonObject(), "NR_STATUS");
        info.sDsFormaPagamento = texto(p, "DS_FORMA_PAGAMENTO");
        info.arrStatusPedido = gson.fromJson(p.get("ARR_STATUS"), new TypeToken<ArrayList<StatusPedido>>() { }.getType());
        info.sDsChavePagamento = texto(p, "DS_CHAVE_PAGAMENTO");
        info.sDsUrlPagamento = texto(p, "DS_URL_PAGAMENTO");
        info.sDsLoja = texto(p, "DS_LOJA");
        info.iNrQtdeEstrelas = inteiro(p, "NR_QTDE_ESTRELAS");
        info.arrItensPedido = new ArrayList<>();
        for (JsonElement e : p.getAsJsonArray("ITENS")) {
            PedidoCarrinhoItem item = gson.fromJson(e, PedidoCarrinhoItem.class);
            ItemPedidoInfo itemInfo = new ItemPedidoInfo();
            itemInfo.sDsProduto = item.material.sDescNome;
            itemInfo.sDsQuantidade = String.valueOf(item.material.iQuantidade);
            itemInfo.dNrValor = item.dNrPrecoTotal;
            if (item.arrObservacoes != null && !item.arrObservacoes.isEmpty()) {
                itemInfo.arrObservacoes = new ArrayList<>();
                for (String sObservacao : item.arrObservacoes) {
                    ObservacaoItens observacao = new ObservacaoItens();
                    observacao.iCdPedido = info.iCdPedido;
                    observacao.sDsObservacao = sObservacao;
                    itemInfo.arrObservacoes.add(observacao);
                }
            }
            info.arrItensPedido.add(itemInfo);
        }
        return info;
    }

    /** retornahistoricopedidosv2.ashx: os pedidos do usuário, do mais novo ao mais antigo. */
    private ObjetoResposta historico(JsonElement objeto) throws Exception {
        long lCdUsuario = Long.parseLong(objeto.getAsJsonObject().get("CdCliente").getAsString());
        List<PedidoInfo> arr = new ArrayList<>();
        for (JsonObject p : s.filtra("pedidos", p -> p.get("CD_USUARIO").getAsLong() == lCdUsuario))
            arr.add(0, pedidoInfo(p));
        return ok(arr);
    }

    /** retornastatuspedido.ashx: o histórico de status do pedido e o atual (o último). */
    private ObjetoResposta statusPedido(JsonElement objeto) throws Exception {
        JsonObject pedido = pedido(objeto.getAsJsonObject().get("CD_PEDIDO").getAsInt());
        if (pedido == null)
            return recusa("Pedido não encontrado.");
        StatusPedidoAtualizacao atualizacao = new StatusPedidoAtualizacao();
        atualizacao.arrStatusPedido = pedidoInfo(pedido).arrStatusPedido;
        atualizacao.statusAtual = atualizacao.arrStatusPedido.get(atualizacao.arrStatusPedido.size() - 1);
        return ok(atualizacao);
    }

    /** enviaavaliacao.ashx: guarda a avaliação do pedido do usuário, uma só por pedido. */
    private ObjetoResposta avaliacao(JsonElement objeto) throws Exception {
        PedidoAvaliacao avaliacao = gson.fromJson(objeto.getAsJsonObject().get("PedidoAvaliacao"), PedidoAvaliacao.class);
        JsonObject pedido = pedido(avaliacao.iCdPedido);
        if (pedido == null || pedido.get("CD_USUARIO").getAsLong() != avaliacao.lCdUsuario)
            return recusa("Pedido não encontrado.");
        if (inteiro(pedido, "NR_QTDE_ESTRELAS") > 0)
            return recusa("Este pedido já foi avaliado.");
        pedido.addProperty("NR_QTDE_ESTRELAS", avaliacao.iNrQtdeEstrelas);
        pedido.addProperty("DS_AVALIACAO", avaliacao.sDsObservacoes);
        return ok(true);
    }
}
