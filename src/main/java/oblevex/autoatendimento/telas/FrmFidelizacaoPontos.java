package oblevex.autoatendimento.telas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.adapters.AdapterPontosProdutos;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.ItemFidelizacaoPontos;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.PedidoCarrinhoItem;
import oblevex.autoatendimento.model.UsuarioMobilePontos;
import oblevex.autoatendimento.tasks.TaskRetornaPontosUsuario;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

/**
 * <p>Descricao: Activity para a fidelização de pontos em produtos do carrinho</p>
 */
public class FrmFidelizacaoPontos extends OblevexActivity implements View.OnClickListener {

    private Toolbar toolbar = null;
    private RecyclerView rcvProdutosPontosCarrinho = null;
    private LinearLayout lnlSemPontosProdutos = null;
    private TextView lblQtdePontosUsuario = null;
    private TextView lblQtdePontosUtilizados = null;
    private Button cmdConfirmarPontuacao = null;
    private LinearLayout lnlAreaFidelizacaoPontos = null;
    private LinearLayout lnlQtdePontosUtilizados = null;

    private AlertDialog dlgSair = null;

    private AdapterPontosProdutos adapterPontosProdutos = null;
    private ArrayList<PedidoCarrinhoItem> arrItensCarrinho = null;
    private ArrayList<ItemFidelizacaoPontos> arrItensFidelizacaoPontos = new ArrayList<>();

    // Dados da loja recebidos por parâmetro
    private Loja lojaSelecionada = null;

    private OblevexClick oblevexClick = null;

    private int iPontosUtilizados = 0;
    private int iPontosAtuaisUsuario = 0;
    private double dValorDesconto = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because iniciaControles looks its views up with
        // findViewById, and those lookups would return null if the base class calls it before any
        // layout is in place.
        setContentView(R.layout.frm_fidelizacao_pontos);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        toolbar = findViewById(R.id.toolbar);
        rcvProdutosPontosCarrinho = findViewById(R.id.rcvProdutosPontosCarrinho);
        lnlSemPontosProdutos = findViewById(R.id.lnlSemPontosProdutos);
        lblQtdePontosUsuario = findViewById(R.id.lblQtdePontosUsuario);
        lblQtdePontosUtilizados = findViewById(R.id.lblQtdePontosUtilizados);
        cmdConfirmarPontuacao = findViewById(R.id.cmdConfirmarPontuacao);
        lnlAreaFidelizacaoPontos = findViewById(R.id.lnlAreaFidelizacaoPontos);
        lnlQtdePontosUtilizados = findViewById(R.id.lnlQtdePontosUtilizados);

        oblevexClick = new OblevexClick(this);

        cmdConfirmarPontuacao.setOnClickListener(oblevexClick);

        Apoio.carregaToolbarVoltar(toolbar, this);
    }

    @Override
    public void obtemParametros() throws Exception {
        lojaSelecionada = (Loja) getIntent().getSerializableExtra("LOJA_SELECIONADA");
    }

    /**
     * The points request is started before the cart is read. recuperaPontosItensCarrinho loops
     * over arrItensCarrinho when the task answers, so the cart must be loaded before that callback
     * arrives.
     */
    @Override
    public void carregaDados() throws Exception {
        // Recupera a quantidade de pontos atual do usuário
        recuperaQuantidadePontosUsuario();

        // Without the default animator, notifyItemChanged redraws a toggled row in place instead
        // of cross-fading it on every click.
        rcvProdutosPontosCarrinho.setItemAnimator(null);

        // Recupera a lista de produtos do carrinho do usuário
        arrItensCarrinho = Apoio.obtemPedidoPrefs(this).arrItens;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        super.onOptionsItemSelected(pItem);

        try {
            if (pItem.getItemId() == android.R.id.home) {
                // Finaliza a activity
                Apoio.finalizaActivity(this, Activity.RESULT_CANCELED);
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }

        return true;
    }

    @Override
    public void onClick(View vClick) {
        try {
            if (vClick == cmdConfirmarPontuacao) {
                // The screen only returns a result when points are used and the discount is
                // positive. Otherwise it asks the user. A confirmation there leaves with
                // RESULT_CANCELED, and the caller gets no extras.
                if (iPontosUtilizados > 0 && dValorDesconto > 0) {

                    Intent intRetorno = new Intent();
                    // The caller reads PONTOS_UTILIZADOS as an int and VALOR_DESCONTO as a double,
                    // so these keys and types must stay in step.
                    intRetorno.putExtra("PONTOS_UTILIZADOS", iPontosUtilizados);
                    intRetorno.putExtra("VALOR_DESCONTO", dValorDesconto);

                    Apoio.finalizaActivity(this, Activity.RESULT_OK, intRetorno);
                } else {
                    // Trata exibição do diálogo
                    dlgSair = new AlertaPadrao(this, this).abreDialogoPergunta(
                            getString(R.string.msg_sem_produtos_selecionados),
                            getString(R.string.atencao));
                }
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    @Override
    public void onReceiveData(Class classeOrigem, int iIdCall, boolean bSucesso, Object... arrParam) {
        super.onReceiveData(classeOrigem, iIdCall, bSucesso, arrParam);

        try {
            if (classeOrigem == TaskRetornaPontosUsuario.class) {
                // Realizar o retorno da Task para obter os pontos do usuário
                retornaTaskPontosUsuario(bSucesso, arrParam);

                // This runs on both success and failure, so the cart list is still built if the
                // balance request fails. On failure the balance stays 0, and any item worth points
                // is refused by the check in realizaCliqueItemAdapterPontosProdutos.
                recuperaPontosItensCarrinho();
            } else if (classeOrigem == AdapterPontosProdutos.class) {
                realizaCliqueItemAdapterPontosProdutos(arrParam);
            } else if (classeOrigem == AlertaPadrao.class) {
                realizaRetornoAlertaPadrao(arrParam);
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    /**
     * <p>Descricao: Realiza o retorno do clique em algum item da caixa de diálogo padrão</p>
     *
     * @param arrParam 0 - Botão clicado / 1 - Instância do Dialog
     */
    private void realizaRetornoAlertaPadrao(Object[] arrParam) {
        // Recupera o item clicado
        int iBotaoClicado = (Integer) arrParam[0];

        // Recupera a instância do diálogo
        AlertDialog dlgInstancia = (AlertDialog) arrParam[1];

        // Several dialogs use this activity as listener, including the error dialog from
        // retornaTaskPontosUsuario. Only the answer to the exit question is acted on.
        if (dlgInstancia == dlgSair) {
            // Se confirmou (botão 2), finaliza a activity sem retorno
            if (iBotaoClicado == 2) {
                Apoio.finalizaActivity(this, Activity.RESULT_CANCELED);
            }
        }
    }

    /**
     * <p>Descricao: Realiza a montagem da estrutura para envio do JSON e chama a classe
     * TaskRetornaPontosUsuario</p>
     *
     * @throws Exception caso ocorra algum erro
     */
    private void recuperaQuantidadePontosUsuario() throws Exception {
        // Estrutura em formato JSON para envio
        String sObjEnvio;

        // Estrutura em modo chave / valor com objetos
        HashMap<String, Object> hmDados = new HashMap<>();

        // Preenche o objeto de envio com o código do usuário logado
        hmDados.put("CdUsuario", Apoio.retornaUsuario(this).lCdUsuario);

        // Gera o objeto em JSON com os dados recebidos por parâmetro
        sObjEnvio = Apoio.montaObjetoEnvioJSON(hmDados);

        // Chama a task para recuperação dos pontos do usuário
        new TaskRetornaPontosUsuario(this, this, sObjEnvio).execute();
    }

    /**
     * <p>Descricao: Realiza o retorno da Task que obteve os pontos do usuário</p>
     *
     * @param bSucesso Se a execução foi feita com sucesso
     * @param arrParam Parâmetro(s) de retorno. Caso tenha sucesso, o parâmetro será um objeto com
     *                 os dados dos pontos do usuário. Se não, o parâmetro conterá a string com a
     *                 mensagem de retorno para apresentar para o usuário
     * @throws Exception em caso de algum erro na execução
     */
    private void retornaTaskPontosUsuario(boolean bSucesso, Object[] arrParam) throws Exception {
        if (bSucesso) {
            UsuarioMobilePontos usuarioPontos = (UsuarioMobilePontos) arrParam[0];

            // The balance shown is net of points already picked. For example, 120 points on the
            // server with 30 used shows 90. On first load iPontosUtilizados is 0, so the server
            // value is shown as is.
            iPontosAtuaisUsuario = usuarioPontos.iNrPontos - iPontosUtilizados;

            defineValorPontos(lblQtdePontosUsuario, iPontosAtuaisUsuario);

            // The used-points label is only updated when something is already selected. Otherwise
            // it keeps its layout default.
            if (iPontosUtilizados > 0) {
                lblQtdePontosUtilizados.setVisibility(View.VISIBLE);

                defineValorPontos(lblQtdePontosUtilizados, iPontosUtilizados);
            }
        } else {
            // Trata exibição do diálogo
            new AlertaPadrao(this, this).abreDialogoPadrao((String) arrParam[0],
                    getString(R.string.atencao));
        }
    }

    /**
     * <p>Descricao: Recupera as informações referentes aos pontos no carrinho</p>
     */
    private void recuperaPontosItensCarrinho() {
        ItemFidelizacaoPontos itemFidelizar;

        // Percorre os itens do carrinho
        for (PedidoCarrinhoItem itemCarrinho : arrItensCarrinho) {

            // Items that cost no points never become rows, so a cart without them shows
            // lnlSemPontosProdutos instead of the list.
            if (itemCarrinho.material.iNrPontosConsumir > 0) {

                // Percorre a quantidade do item deste carrinho
                for (int iContQtde = 0; iContQtde < itemCarrinho.material.iQuantidade; iContQtde++) {
                    itemFidelizar = new ItemFidelizacaoPontos();

                    itemFidelizar.sUrlImagem = itemCarrinho.material.sUrlImagemGrande;
                    itemFidelizar.sDescricao = itemCarrinho.material.sDescNome;
                    itemFidelizar.iValorPontos = itemCarrinho.material.iNrPontosConsumir;
                    // A combo row is worth its unit share of the cart line total, and any other row
                    // is worth the material unit price.
                    itemFidelizar.dValor = itemCarrinho.material.bCombo ?
                            itemCarrinho.dNrPrecoTotal / itemCarrinho.material.iQuantidade : itemCarrinho.material.dNrPreco;

                    arrItensFidelizacaoPontos.add(itemFidelizar);
                }
            }
        }

        // Verifica se recuperou os pontos do carrinho
        if (arrItensFidelizacaoPontos.isEmpty()) {
            // Exibe a mensagem informativa
            lnlSemPontosProdutos.setVisibility(View.VISIBLE);
        } else {
            // Popula a lista de itens do carrinho que possuem pontos
            populaListaPontosProdutosCarrinho();
        }
    }

    /**
     * <p>Descricao: Popula a lista com o recycler view para seleção dos produtos do carrinho de
     * compras que deseja utilizar os pontos</p>
     */
    private void populaListaPontosProdutosCarrinho() {
        // Exibe as informações da quantidade de pontos do usuário e que poderá fidelizar
        lnlQtdePontosUtilizados.setVisibility(View.VISIBLE);
        // The list area and confirm button only become visible here, so they stay hidden when no
        // item costs points.
        lnlAreaFidelizacaoPontos.setVisibility(View.VISIBLE);
        cmdConfirmarPontuacao.setVisibility(View.VISIBLE);

        adapterPontosProdutos = new AdapterPontosProdutos(this, this, lojaSelecionada,
                arrItensFidelizacaoPontos);

        rcvProdutosPontosCarrinho.setAdapter(adapterPontosProdutos);
        rcvProdutosPontosCarrinho.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * <p>Descricao: Realiza o tratamento de uma seleção para uso de pontos do produto selecionado</p>
     *
     * @param arrParam 0 - Posição clicada
     */
    private void realizaCliqueItemAdapterPontosProdutos(Object[] arrParam) throws Exception {
        // The position indexes arrItensFidelizacaoPontos directly. This only works because the
        // adapter is built over this same list.
        int iPosClicado = (Integer) arrParam[0];

        // Recupera as informações de pontos do carrinho
        ItemFidelizacaoPontos itemClicado = arrItensFidelizacaoPontos.get(iPosClicado);

        // The balance check only blocks selecting an item. Deselecting is always allowed, because
        // it gives the points back.
        if (iPontosAtuaisUsuario < itemClicado.iValorPontos && !itemClicado.bItemSelecionado) {
            new AlertaPadrao(this, null).abreDialogoPadrao(
                    getString(R.string.msg_menos_pontos_produto), getString(R.string.atencao));
        } else {
            // Marca ou desmarca a seleção do usuário
            if (itemClicado.bItemSelecionado) {
                // The three totals move together, so iPontosAtuaisUsuario plus iPontosUtilizados
                // always equals the server balance. For example, with 100 points, picking an item
                // of 40 points and 12.50 gives 60 left, 40 used and a discount of 12.50. Unpicking
                // it restores 100, 0 and 0.0.
                dValorDesconto -= itemClicado.dValor;
                iPontosUtilizados -= itemClicado.iValorPontos;
                iPontosAtuaisUsuario += itemClicado.iValorPontos;
            } else {
                dValorDesconto += itemClicado.dValor;
                iPontosUtilizados += itemClicado.iValorPontos;
                iPontosAtuaisUsuario -= itemClicado.iValorPontos;
            }

            // The flag is flipped only after the totals, because the branch above reads its old
            // value.
            itemClicado.bItemSelecionado = !itemClicado.bItemSelecionado;

            defineValorPontos(lblQtdePontosUtilizados, iPontosUtilizados);
            defineValorPontos(lblQtdePontosUsuario, iPontosAtuaisUsuario);

            // Atualiza o item selecionado
            adapterPontosProdutos.notifyItemChanged(iPosClicado);
        }
    }

    /**
     * <p>Descricao: Define o valor dos pontos a ser exibido para o usuário</p>
     *
     * @param txtCampo    objeto de exibição
     * @param iValorPonto valor dos pontos
     */
    private void defineValorPontos(TextView txtCampo, int iValorPonto) {
        // The default locale decides which digits are used to format the number.
        txtCampo.setText(String.format(Locale.getDefault(), "%d", iValorPonto));
    }

}
