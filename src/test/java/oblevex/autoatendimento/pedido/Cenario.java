package oblevex.autoatendimento.pedido;


import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;

import oblevex.autoatendimento.Hospedeiro;
import oblevex.autoatendimento.model.AuxClientes;
import oblevex.autoatendimento.model.Cardapio;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.Material;
import oblevex.autoatendimento.model.PedidoCarrinho;
import oblevex.autoatendimento.model.PedidoCarrinhoItem;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.util.Apoio;

/**
 * O app como a cadeia da loja o deixa (URL de comunicação protegida, cliente do servidor, loja dos
 * dados do servidor, mesa), com usuário e carrinho quando o teste pede. Os dados do servidor mudados
 * por um teste voltam ao que eram em Hospedeiro.restauraDados().
 */
public class Cenario {

    /** Abre o app até FrmInicio e grava as preferências da loja 1, mesa 12. */
    static Activity inicio() throws Exception {
        Activity inicio = Hospedeiro.inicio();
        Hospedeiro.gravaLoja(inicio, 1, 12);
        return inicio;
    }

    /** Muda campos da loja nos dados do servidor (pares nome, valor) e a grava no app. */
    static Loja loja(Activity tela, int iCdLoja, Object... campos) throws Exception {
        JsonObject loja = Hospedeiro.servidor().loja(iCdLoja);
        for (int i = 0; i < campos.length; i += 2)
            if (campos[i + 1] instanceof Number)
                loja.addProperty((String) campos[i], (Number) campos[i + 1]);
            else
                loja.addProperty((String) campos[i], (String) campos[i + 1]);
        Loja lojaApp = Apoio.criaGsonPadrao().fromJson(loja, Loja.class);
        Apoio.armazenaLoja(tela, lojaApp);
        Apoio.gravaPrefsValorInt(tela, "PREFS_LOJA", iCdLoja);
        return lojaApp;
    }

    /** Usuário 1 entrou na conta (e os dados de cliente dele já vieram). */
    static void usuario(Activity tela) throws Exception {
        UsuariosMobile usuario = new UsuariosMobile();
        usuario.lCdUsuario = 1;
        usuario.sDsUsuario = "ana@autoatendimento.invalid";
        Apoio.armazenaUsuario(tela, usuario);
        AuxClientes cliente = new AuxClientes();
        cliente.sDsNome = "Ana Souza";
        cliente.sDsTelefone = "11912345678";
        cliente.sDsCnpjCpf = "52998224725";
        Apoio.armazenaCliente(tela, cliente);
    }

    public static PedidoCarrinhoItem produto(int iNrId, String sNome, double dPreco, int iQuantidade, String... obs) {
        PedidoCarrinhoItem item = new PedidoCarrinhoItem();
        item.material = new Material();
        item.material.iNrId = iNrId;
        item.material.sCdMaterial = String.valueOf(iNrId);
        item.material.sDescNome = sNome;
        item.material.dNrPreco = dPreco;
        item.material.iQuantidade = iQuantidade;
        item.material.arrObservacao = new ArrayList<>();
        item.arrObservacoes = new ArrayList<>(Arrays.asList(obs));
        item.dNrPrecoTotal = dPreco * iQuantidade;
        return item;
    }

    /** A linha do Combo Burger (seções de dados/combos) com as quantidades das escolhas, seção a seção, e o preço que o app calcula. */
    public static PedidoCarrinhoItem combo(int... quantidades) throws Exception {
        PedidoCarrinhoItem item = produto(45, "Combo Burger", 34.9, 1);
        item.material.sCdMaterial = "";
        item.material.bCombo = true;
        item.material.arrProdutosCombo = Apoio.criaGsonPadrao().fromJson(Hospedeiro.servidor().dados.getAsJsonObject("combos").get("45"), new TypeToken<ArrayList<Cardapio>>() {}.getType());
        int i = 0;
        for (Cardapio secao : item.material.arrProdutosCombo)
            for (Material escolha : secao.arrProdutos) {
                escolha.iQuantidade = quantidades[i++];
                escolha.arrObservacao = new ArrayList<>();
            }
        item.dNrPrecoTotal = Apoio.valorProdutosSelecionadosCombo(item.material);
        return item;
    }

    /** Grava o carrinho da loja gravada como o app o grava, com o subtotal e a quantidade dos itens. */
    public static PedidoCarrinho carrinho(Activity tela, PedidoCarrinhoItem... itens) throws Exception {
        Apoio.iniciaPedidoCarrinho(tela);
        PedidoCarrinho pedido = Apoio.obtemPedidoPrefs(tela);
        pedido.iCdLoja = Apoio.retornaPrefsValorInt(tela, "PREFS_LOJA", 0);
        for (PedidoCarrinhoItem item : itens) {
            pedido.arrItens.add(item);
            pedido.dNrValor += item.dNrPrecoTotal;
            pedido.iQuantidadeTotalItens += item.material.iQuantidade;
        }
        Apoio.atualizaPedidoCarrinho(tela, pedido);
        return pedido;
    }
}
