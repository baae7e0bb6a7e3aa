/*
 * Shows one menu product or combo in detail, lets the customer choose a quantity and either
 * observations or combo parts, and writes the result into the cart kept in preferences.
 * obtemParametros reads either a fresh Material or a PedidoCarrinhoItem being edited, along with
 * its cart position. That choice sets bMaterialCombo, which iniciaControles and carregaDados use
 * to show either the observation list or the combo sections. Tasks, adapters and dialogs built
 * with this activity as listener report back through onReceiveData, which dispatches by source
 * class. On confirm, the store check, the maximum-sale check and confirmarInclusaoProduto run in
 * that order, merging into a matching cart line or adding a new one before closing with RESULT_OK.
 */
package oblevex.autoatendimento.telas;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.HashMap;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.adapters.AdapterCombo;
import oblevex.autoatendimento.adapters.AdapterPedidoItemObserv;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.AuxObservacoes;
import oblevex.autoatendimento.model.Cardapio;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.Material;
import oblevex.autoatendimento.model.PedidoCarrinho;
import oblevex.autoatendimento.model.PedidoCarrinhoItem;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.tasks.TaskAdicionaRemoveFavoritos;
import oblevex.autoatendimento.tasks.TaskListaPedidoObservacoes;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

/**
 * Serves as its own click listener for the quantity buttons and the heart, as the app bar offset
 * listener, and as a Glide RequestListener whose failure callback hides the photo area.
 */
public class FrmMaterialCardapio extends OblevexActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener, RequestListener<Drawable> {

    private Toolbar toolbar = null;
    private RecyclerView rcvObservacoes = null;
    private RecyclerView rcvCombos = null;
    private Button cmdConfirmar = null;
    private EditText txtObservacoes = null;
    private ImageView imgMaterialFoto = null;
    private TextView lblMaterialTitulo = null;
    private TextView lblMaterialDescricao = null;
    private TextView lblMaterialQtdTotal = null;
    private TextView lblTotal = null;
    private ImageView imgIncrementar = null;
    private ImageView imgDecrementar = null;
    private CollapsingToolbarLayout collapsingBarTitulo = null;
    private AppBarLayout appBarLayout = null;
    private LinearLayout lnlCombo = null;
    private LinearLayout lnlObservacaoPedido = null;
    private LinearLayout lnlObservacoesComplementares = null;
    private LinearLayout lnlCoracao = null;
    private ImageView imgCoracao = null;

    /**
     * Kept so onReceiveData can tell an answer to the empty-cart question apart from other
     * AlertaPadrao dialogs.
     */
    private AlertDialog dlgEsvaziarCarrinho = null;
    private AdapterPedidoItemObserv adapterPedidoItemObserv = null;
    private AdapterCombo adapterCombo = null;

    /**
     * Observation options returned by the task. It is null until that task answers, and it stays
     * null for combos because they never request it.
     */
    private ArrayList<AuxObservacoes> arrObservacoes = null;
    /**
     * Rebuilt on each confirm from the ticked options plus the free text, and used as the new cart
     * line's observation list.
     */
    private ArrayList<String> arrObservacoesResumo = null;
    /**
     * For combos this is the same list object as materialCardapio.arrProdutosCombo on both the
     * fresh and the edit path, so adapter changes are seen by the price helpers that read
     * materialCardapio.
     */
    private ArrayList<Cardapio> arrCombos = null;
    private Material materialCardapio = null;
    private OblevexClick oblevexClick = null;
    /**
     * Non-null only when the screen was opened to edit an existing cart line;
     * iPosicaoPedidoCarrinho is then that line's index.
     */
    private PedidoCarrinhoItem pedidoCarrinhoItem = null;

    /**
     * Holds -1 when the intent carries no POSICAO_PRODUTO_CARRINHO, as happens for a fresh
     * product.
     */
    private int iPosicaoPedidoCarrinho = 0;
    private boolean bMaterialCombo = false;
    /**
     * Price shown in lblTotal: the unit price, or the combo selection value, times the quantity in
     * lblMaterialQtdTotal. A new cart line stores this value as its total.
     */
    private double dValorTotal = 0.0;
    private Loja lojaDados = null;
    /**
     * Quantity of the line when the screen opened, or 1 for a fresh product. On confirm it is
     * subtracted from the cart's item count before the new quantity is added.
     */
    private int iQuantidadeMaterialOriginal = 0;
    private boolean bEscondeFavorito = false;
    private AlertDialog dlgFavoritoLogin = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView comes before super.onCreate so the layout already exists during the base
        // class's creation work.
        setContentView(R.layout.frm_material_cardapio);
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds views and listeners and picks which panel to show. It relies on bMaterialCombo having
     * been set by obtemParametros; if not, the field keeps its default false and the observation
     * panel appears.
     */
    @Override
    public void iniciaControles() throws Exception {
        toolbar = findViewById(R.id.toolbar);
        rcvObservacoes = findViewById(R.id.rcvObservacoes);
        cmdConfirmar = findViewById(R.id.cmdConfirmar);
        txtObservacoes = findViewById(R.id.txtObservacoes);
        imgMaterialFoto = findViewById(R.id.imgMaterialFoto);
        lblMaterialTitulo = findViewById(R.id.lblMaterialTitulo);
        lblMaterialDescricao = findViewById(R.id.lblMaterialDescricao);
        lblMaterialQtdTotal = findViewById(R.id.lblMaterialQtdTotal);
        lblTotal = findViewById(R.id.lblTotal);
        imgIncrementar = findViewById(R.id.imgIncrementar);
        imgDecrementar = findViewById(R.id.imgDecrementar);
        collapsingBarTitulo = findViewById(R.id.collapsingBarTitulo);
        appBarLayout = findViewById(R.id.appBarTitulo);
        lnlCombo = findViewById(R.id.lnlCombo);
        lnlObservacaoPedido = findViewById(R.id.lnlObservacaoPedido);
        rcvCombos = findViewById(R.id.rcvCombos);
        lnlObservacoesComplementares = findViewById(R.id.lnlObservacoesComplementares);
        lnlCoracao = findViewById(R.id.lnlCoracao);
        imgCoracao = findViewById(R.id.imgCoracao);

        Apoio.carregaToolbarVoltar(toolbar, this);
        collapsingBarTitulo.setCollapsedTitleTypeface(ResourcesCompat.getFont(this, R.font.montmedio));
        collapsingBarTitulo.setExpandedTitleTypeface(ResourcesCompat.getFont(this, R.font.montmedio));

        // cmdConfirmar is routed through an OblevexClick built on this activity, while the other
        // views use this activity as their listener directly.
        oblevexClick = new OblevexClick(this);
        cmdConfirmar.setOnClickListener(oblevexClick);
        appBarLayout.addOnOffsetChangedListener(this);
        imgDecrementar.setOnClickListener(this);
        imgIncrementar.setOnClickListener(this);
        lnlCoracao.setOnClickListener(this);

        if (bMaterialCombo) {
            lnlObservacaoPedido.setVisibility(View.GONE);
            lnlCombo.setVisibility(View.VISIBLE);
        } else {
            lnlCombo.setVisibility(View.GONE);
            lnlObservacaoPedido.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the screen from either the cart line being edited or the fresh product. For combos it
     * wires the section list; for plain items it starts the observation request, whose answer
     * arrives later in onReceiveData. It reads materialCardapio, pedidoCarrinhoItem and the bound
     * views, so obtemParametros and iniciaControles must have run first.
     */
    @Override
    public void carregaDados() throws Exception {
        lojaDados = Apoio.retornaDadosLoja(this);

        if (bMaterialCombo) {

            if (pedidoCarrinhoItem != null) {

                // When editing, the line's own material becomes materialCardapio, so the saved
                // selections reappear and arrCombos shares its section list.
                arrCombos = pedidoCarrinhoItem.material.arrProdutosCombo;
                materialCardapio = pedidoCarrinhoItem.material;

            } else {

                // For a fresh combo, every product quantity is zeroed so nothing starts selected.
                arrCombos = materialCardapio.arrProdutosCombo;

                for (Cardapio cardapio : arrCombos) {
                    zerarItensListaCombo(cardapio);
                }

            }

            // Starts at -1 because it is incremented before use, which gives 0 for the first
            // section.
            int iPosicao = -1;

            for (Cardapio cardapio : materialCardapio.arrProdutosCombo) {
                iPosicao += 1;
                // Hidden sections are not offered for choice, so their first product is forced to
                // quantity 1. Both writes reach the same object because arrCombos is the same
                // list, and an empty product list here would throw.
                if (cardapio.bFlEscondeNoCombo) {

                    materialCardapio.arrProdutosCombo.get(iPosicao).arrProdutos.get(0).iQuantidade = 1;
                    arrCombos.get(iPosicao).arrProdutos.get(0).iQuantidade = 1;

                }
            }

            atualizaListaCardapio();
            rcvCombos.setEnabled(true);

        } else {
            obtemObservacoes();
        }

        String sDescNome = null;
        String sDsDescricaoCompletaProduto = null;

        if (pedidoCarrinhoItem != null){
            sDescNome = pedidoCarrinhoItem.material.sDescNome;
            sDsDescricaoCompletaProduto = pedidoCarrinhoItem.material.sDsDescricaoCompletaProduto;
            iQuantidadeMaterialOriginal = pedidoCarrinhoItem.material.iQuantidade;

            // A combo total is recomputed from the current selections times the saved quantity;
            // for example, selections worth 18.00 at quantity 2 give 36.00. A plain line reuses
            // its stored total.
            if (pedidoCarrinhoItem.material.bCombo){
                dValorTotal = (Apoio.valorProdutosSelecionadosCombo(pedidoCarrinhoItem.material) * pedidoCarrinhoItem.material.iQuantidade);
            } else {
                dValorTotal = pedidoCarrinhoItem.dNrPrecoTotal;
            }

        } else {
            sDescNome = materialCardapio.sDescNome;
            sDsDescricaoCompletaProduto = materialCardapio.sDsDescricaoCompletaProduto;

            // A fresh product always starts at quantity 1, so the initial total is the price of
            // one unit.
            materialCardapio.iQuantidade = 1;
            iQuantidadeMaterialOriginal = 1;

            if (!bMaterialCombo){
                dValorTotal = materialCardapio.NrPrecoCalculo();
            } else {
                dValorTotal = Apoio.valorProdutosSelecionadosCombo(materialCardapio);
            }
        }

        lblMaterialDescricao.setText(sDsDescricaoCompletaProduto);
        lblMaterialTitulo.setText(sDescNome);
        lblTotal.setText(this.getString(R.string.total) + " " + Apoio.formataNumeroComMoedaV2(dValorTotal,
                getString(R.string.tipo_moeda), 2));
        lblMaterialQtdTotal.setText(String.valueOf(iQuantidadeMaterialOriginal));

        Apoio.obtemImagemProduto(this, imgMaterialFoto, materialCardapio.sUrlImagemGrande, lojaDados);

        // The free-text observation box appears only when the store's iFlObservacaoDigitada is 1;
        // any other value hides it.
        if (lojaDados.iFlObservacaoDigitada == 1){
            lnlObservacoesComplementares.setVisibility(View.VISIBLE);
        } else {
            lnlObservacoesComplementares.setVisibility(View.GONE);
        }

        // An iFlEscondePreco of 1 hides the total label; the total is still computed and stored on
        // confirm.
        if (materialCardapio.iFlEscondePreco == 1){
            lblTotal.setVisibility(View.GONE);
        } else {
            lblTotal.setVisibility(View.VISIBLE);
        }

        // Any positive iFlFavorito shows the red heart; zero or a negative value shows the grey
        // one.
        if (materialCardapio.iFlFavorito > 0) {
            imgCoracao.setImageResource(R.drawable.ic_coracao_vermelho);
        } else {
            imgCoracao.setImageResource(R.drawable.ic_coracao_cinza);
        }

        if (!bEscondeFavorito) {
            lnlCoracao.setVisibility(View.VISIBLE);
        } else {
            lnlCoracao.setVisibility(View.GONE);
        }

        // The toolbar title is blanked here; onOffsetChanged sets the collapsing title once the
        // bar is fully collapsed.
        toolbar.setTitle("");
    }

    /**
     * Reads the launch extras. ITEM_PEDIDO_MATERIAL is the product for a fresh add, while
     * PRODUTO_CARRINHO and POSICAO_PRODUTO_CARRINHO identify a cart line being edited. The combo
     * flag comes from the cart line when present and otherwise from the product, so at least one
     * of the two must be supplied.
     */
    @Override
    public void obtemParametros() throws Exception {
        Intent intent = getIntent();
        materialCardapio = (Material) intent.getSerializableExtra("ITEM_PEDIDO_MATERIAL");
        pedidoCarrinhoItem = (PedidoCarrinhoItem)intent.getSerializableExtra("PRODUTO_CARRINHO");
        iPosicaoPedidoCarrinho = intent.getIntExtra("POSICAO_PRODUTO_CARRINHO", -1);
        bEscondeFavorito = intent.getBooleanExtra("ESCONDE_FAVORITO", false);

        if (pedidoCarrinhoItem != null){
            bMaterialCombo = pedidoCarrinhoItem.material.bCombo;
        } else {
            bMaterialCombo = materialCardapio.bCombo;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);

        try {

            int id = item.getItemId();

            // The home arrow closes with RESULT_CANCELED and leaves the stored cart untouched.
            if (id == android.R.id.home) {
                // This method always reports the item as handled.
                Apoio.finalizaActivity(this, RESULT_CANCELED);
            }

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            AlertaPadrao alertaPadrao = new AlertaPadrao(this, null);
            alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString((R.string.atencao)));
        }

        return true;
    }

    /**
     * Routes taps to confirm, quantity change or favorite toggle. Toggling the favorite needs a
     * user whose lCdUsuario is non-zero; otherwise a login prompt opens instead. Any exception is
     * logged and shown in a dialog.
     */
    @Override
    public void onClick(View v) {
        try {

            if (v == cmdConfirmar) {
                adicionaItemCarrinho();
            }
            else if (v == imgIncrementar){
                incrementaDecrementaQuantidadeProduto(true);
            }
            else if (v == imgDecrementar){
                incrementaDecrementaQuantidadeProduto(false);
            }
            else if (v == lnlCoracao) {
                if (Apoio.retornaUsuario(this) != null && Apoio.retornaUsuario(this).lCdUsuario != 0) { // Usuário está logado
                    adicionaRemoveMaterialFavoritos();
                } else {
                    AlertaPadrao alertaPadrao = new AlertaPadrao(this, this);
                    dlgFavoritoLogin = alertaPadrao.abreDialogoPadrao(getString(R.string.msg_fazer_login_favoritos), getString(R.string.atencao));
                }
            }

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            AlertaPadrao alertaPadrao = new AlertaPadrao(this, null);
            alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    /**
     * Single callback for asynchronous results: the observation and favorite tasks, clicks from
     * both adapters, and AlertaPadrao answers, told apart by classe. iCaller carries the clicked
     * view id for adapter clicks, and arr carries the payload.
     */
    @Override
    public void onReceiveData(Class classe, int iCaller, boolean bRetorno, Object... arr) {

        try {

            if (classe == AdapterPedidoItemObserv.class) {
                realizaCliquePedidoItemObserv(iCaller, arr);
            }

            else if (classe == TaskListaPedidoObservacoes.class) {
                retornaTaskPedidoObservacoes(bRetorno, arr);
            }

            else if (classe == AdapterCombo.class) {
                realizaCliqueListaCombo(iCaller, arr);
            }

            else if (classe == TaskAdicionaRemoveFavoritos.class) {
                retornaTaskAdicionaRemoveFavoritos(bRetorno, arr);
            }

            // Answer 2 to dlgEsvaziarCarrinho empties the other store's cart and adds this item.
            else if (classe == AlertaPadrao.class && (int) arr[0] == 2 && arr[1] == dlgEsvaziarCarrinho) {
                // Removes the stored cart under PREFS_PEDIDO_CARRINHO before the add runs again,
                // so the other store's items are not merged with this one.
                Apoio.excluiPrefsValorString(this, "PREFS_PEDIDO_CARRINHO");
                validaAdicaoItensCarrinho();
            }

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            AlertaPadrao alertaPadrao = new AlertaPadrao(this, null);
            alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {

            // Request 21 comes from chamaTelaObservacaoCombo. A RESULT_OK under request 4 closes
            // this screen with RESULT_OK as well.
            if (requestCode == 4) {

                if (resultCode == Activity.RESULT_OK) {
                    Apoio.finalizaActivity(this, Activity.RESULT_OK);
                }

            } else if (requestCode == 21) {

                if (resultCode == Activity.RESULT_OK) {
                    recebeAtualizacaoObservacao(data);
                }
            }

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            AlertaPadrao alertaPadrao = new AlertaPadrao(this, null);
            alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    /**
     * Restores an edited line's observations. Each saved text ticks the first option whose text
     * matches ignoring case, and a text that matches none goes to the free-text box. For example,
     * saved "sem gelo" and "bem passado" with the single option "SEM GELO" ticks that option and
     * puts "bem passado" in the box. If several texts match nothing, the last one wins because
     * each setText replaces the previous.
     */
    private void preencheListaObservacoes() throws Exception {

        if (pedidoCarrinhoItem != null) {
            if (pedidoCarrinhoItem.arrObservacoes.size() > 0){

                for (String s : pedidoCarrinhoItem.arrObservacoes){
                    int iCont = 0;

                    for (AuxObservacoes auxObservacoes : arrObservacoes){
                        iCont += 1;

                        if (auxObservacoes.sDsObs.equalsIgnoreCase(s)){
                            auxObservacoes.bSelecionado = true;
                            break;
                        } else {
                            // iCont equals the list size only when the last option was checked
                            // without a match. With an empty option list this loop never runs,
                            // which is why the block below handles that case.
                            if (iCont == arrObservacoes.size()) {
                                txtObservacoes.setText(s.trim());
                            }
                        }
                    }
                }

            }
        }

        // With no options, a single saved text is restored to the box; two or more saved texts
        // leave the box empty.
        if (arrObservacoes.size() == 0){
            if (pedidoCarrinhoItem != null) {
                if (pedidoCarrinhoItem.arrObservacoes.size() == 1){
                    txtObservacoes.setText(pedidoCarrinhoItem.arrObservacoes.get(0).trim());
                }
            }
        }

        // Uses a one-column vertical grid with nested scrolling off, so the list scrolls together
        // with the page.
        adapterPedidoItemObserv = new AdapterPedidoItemObserv(this, this, arrObservacoes);
        rcvObservacoes.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        rcvObservacoes.setAdapter(adapterPedidoItemObserv);
        rcvObservacoes.setNestedScrollingEnabled(false);
        adapterPedidoItemObserv.notifyDataSetChanged();
    }

    /**
     * Applies the product's maximum sale quantity before adding. A maximum of 0 means no limit.
     * Otherwise the count from retornaQtdItensAdicionados must not exceed it: a maximum of 5.0
     * with a count of 6 shows the limit message with "5", because ".0" is stripped for display.
     */
    private void validaAdicaoItensCarrinho() throws Exception {
        int iQtdItensCarrinho = Apoio.retornaQtdItensAdicionados(this, materialCardapio, iPosicaoPedidoCarrinho, pedidoCarrinhoItem);

        if (materialCardapio.dNrQtdMaximaVenda == 0){
            confirmarInclusaoProduto();
        } else {

            if (iQtdItensCarrinho > materialCardapio.dNrQtdMaximaVenda){
                String sMsg = getString(R.string.msg_erro_limite_itens_carrinho).replace("{0}", String.valueOf(materialCardapio.dNrQtdMaximaVenda).replace(".0", ""));
                AlertaPadrao alertaPadrao = new AlertaPadrao(this, this);
                alertaPadrao.abreDialogoPadrao(sMsg, getString(R.string.atencao));
            } else {
                confirmarInclusaoProduto();
            }

        }
    }

    /**
     * A cart holds items from one store. A non-empty cart whose iCdLoja differs from this store
     * triggers the question about emptying it, and the answer returns through onReceiveData. An
     * empty or missing cart, or one from the same store, goes straight to the limit check.
     */
    private void adicionaItemCarrinho() throws Exception {
        PedidoCarrinho pedidoCarrinho = Apoio.obtemPedidoPrefs(this);

        if (pedidoCarrinho != null && pedidoCarrinho.arrItens != null && pedidoCarrinho.arrItens.size() > 0) {
            if (pedidoCarrinho.iCdLoja != lojaDados.iCdLoja){
                AlertaPadrao alertaPadrao = new AlertaPadrao(this, this);
                dlgEsvaziarCarrinho = alertaPadrao.abreDialogoPergunta (getString(R.string.msg_esvaziar_carrinho), getString(R.string.atencao));
            } else {
                validaAdicaoItensCarrinho();
            }

        } else {
            validaAdicaoItensCarrinho();
        }
    }

    /**
     * The request body carries the store code from PREFS_LOJA (0 if unset), the product code, and
     * the combo flag as 1 or 0. The task answers through onReceiveData.
     */
    private void obtemObservacoes() throws Exception {
        AuxObservacoes auxObservacoes = new AuxObservacoes();
        auxObservacoes.iCdLoja = Apoio.retornaPrefsValorInt(this, "PREFS_LOJA", 0);
        auxObservacoes.sCdMaterial = materialCardapio.sCdMaterial;
        auxObservacoes.iFlCombo = materialCardapio.bCombo ? 1: 0;

        String sDados = Apoio.montaObjetoEnvioJSON(auxObservacoes);
        TaskListaPedidoObservacoes taskListaPedidoObservacoes = new TaskListaPedidoObservacoes(this, this, sDados);
        taskListaPedidoObservacoes.execute();
    }

    /**
     * Toggles one option, writes the same object back, and redraws the whole list.
     */
    private void marcaObservacaoSelecionada(final int iPosicao) throws Exception {
        AuxObservacoes auxObservacoes = arrObservacoes.get(iPosicao);
        auxObservacoes.bSelecionado = !auxObservacoes.bSelecionado;
        arrObservacoes.set(iPosicao, auxObservacoes);
        adapterPedidoItemObserv.notifyDataSetChanged();
    }

    /**
     * The label text is the source of truth for quantity: it is parsed, changed, and the total is
     * recomputed from the unit value. Decrementing never goes below 1, so 1 stays 1 and 3 becomes
     * 2; incrementing 2 to 3 at a price of 12.50 gives 37.50.
     */
    private void incrementaDecrementaQuantidadeProduto(boolean bIncrementa) throws Exception {
        int iQuantidade = Apoio.tryParse(lblMaterialQtdTotal.getText().toString().trim());

        if (bIncrementa) {
            iQuantidade += 1;

            if (materialCardapio.bCombo) {
                dValorTotal =  Apoio.valorProdutosSelecionadosCombo(materialCardapio) * iQuantidade;
            } else {
                dValorTotal =  materialCardapio.NrPrecoCalculo() * iQuantidade;
            }

        } else {
            if (iQuantidade > 1) {
                iQuantidade -= 1;
            } else {
                iQuantidade = 1;
            }

            if (materialCardapio.bCombo) {
                dValorTotal =  Apoio.valorProdutosSelecionadosCombo(materialCardapio) * iQuantidade;
            } else {
                dValorTotal =  materialCardapio.NrPrecoCalculo() * iQuantidade;
            }
        }

        lblTotal.setText(this.getString(R.string.total) + " " + Apoio.formataNumeroComMoedaV2(dValorTotal,
                getString(R.string.tipo_moeda), 2));
        lblMaterialQtdTotal.setText(String.valueOf(iQuantidade));
        // The new quantity is also kept in materialCardapio.iQuantidade.
        materialCardapio.iQuantidade = iQuantidade;
    }

    /**
     * Builds the line's observation list and comparison key, then merges into the stored cart. A
     * line with the same product code, combo flag, observation key and, for combos, identical
     * parts is updated in place; otherwise a copy of the product becomes a new line or replaces
     * the edited one. The cart is then saved and the screen closes with RESULT_OK. A failed combo
     * or mandatory-observation check returns earlier without saving.
     */
    private void confirmarInclusaoProduto() throws Exception {
        // validaCampos returns true when a section falls short of its minimum, so true here means
        // stop.
        if (materialCardapio.bCombo) {
            if (validaCampos()) {
                return;
            }
        }

        if (!validaObservacaoObrigatoria()) {
            return;
        }

        boolean bAdiciona = true;
        StringBuilder sObservacoes = new StringBuilder();
        // Ticked options come first, in list order, followed by the free text when it is not
        // blank.
        arrObservacoesResumo = new ArrayList<>();

        if (arrObservacoes != null) {
            for (AuxObservacoes auxObservacoes : arrObservacoes) {
                if (auxObservacoes.bSelecionado) {
                    arrObservacoesResumo.add(auxObservacoes.sDsObs);
                }
            }
        }

        if (!txtObservacoes.getText().toString().trim().equals("")) {
            arrObservacoesResumo.add(txtObservacoes.getText().toString().trim());
        }

        // The quantity is read from the label again, not from materialCardapio.
        int iQuantidadeMaterial = Apoio.tryParse(lblMaterialQtdTotal.getText().toString().trim());

        // Gerando Observações:
        for (String sObservacao : arrObservacoesResumo) {
            // For example, options "sem sal" and "bem passado" become "SEM SAL" and "BEM PASSADO",
            // each followed by the ponto_virgula string. Cart lines are compared by this exact
            // text, so order and content must both match.
            sObservacoes.append(sObservacao.toUpperCase());
            sObservacoes.append(getString(R.string.ponto_virgula));
        }

        // Verificando se Produto já existe, se existir apenas soma a quantidade
        PedidoCarrinho pedidoCarrinho = Apoio.obtemPedidoPrefs(this);

        // A missing cart is created and then read back, so the rest of the method always has a
        // cart to work on.
        if (pedidoCarrinho == null) {
            Apoio.iniciaPedidoCarrinho(this);
            pedidoCarrinho = Apoio.obtemPedidoPrefs(this);
        }

        // A store code of 0 means not set, and an emptied cart belongs to no store yet: the stored
        // PREFS_LOJA value fills it.
        if (pedidoCarrinho.iCdLoja == 0 || pedidoCarrinho.arrItens.isEmpty()){
            pedidoCarrinho.iCdLoja = Apoio.retornaPrefsValorInt(this, "PREFS_LOJA", 0);
        }

        // -1 marks a cart with no user. It takes the logged-in user's code when one exists and
        // otherwise stays -1; the long code is narrowed to int.
        if (pedidoCarrinho.iCdUsuarioMobile == -1){
            UsuariosMobile mobile = Apoio.retornaUsuario(this);

            if (mobile != null && mobile.lCdUsuario != 0) {
                pedidoCarrinho.iCdUsuarioMobile = (int) mobile.lCdUsuario;
            } else {
                pedidoCarrinho.iCdUsuarioMobile = -1;
            }
        }

        // Se existe o Material já no Carrinho, só soma a qtd
        int iItem = -1;

        // iItem tracks the index of itemCarrinho, so an edit can tell whether the match is the
        // line being edited.
        for (PedidoCarrinhoItem itemCarrinho : pedidoCarrinho.arrItens){
            iItem += 1;

            if (itemCarrinho.material.sCdMaterial.equals(materialCardapio.sCdMaterial) && (itemCarrinho.material.bCombo == materialCardapio.bCombo)) {

                StringBuilder sObservacoesCompara = new StringBuilder();
                for (String sObservacao : itemCarrinho.arrObservacoes) {
                    sObservacoesCompara.append(sObservacao.toUpperCase());
                    sObservacoesCompara.append(getString(R.string.ponto_virgula));
                }

                if (sObservacoesCompara.toString().equals(sObservacoes.toString())) {

                    if (!itemCarrinho.material.bCombo || compararCombos(materialCardapio, itemCarrinho.material)) {

                        // A fresh add merges into the matching line: a line of 2 plus 3 chosen
                        // becomes 5, and the cart count grows by 3.
                        if (pedidoCarrinhoItem == null){
                            itemCarrinho.material.iQuantidade += iQuantidadeMaterial;
                            pedidoCarrinho.iQuantidadeTotalItens += iQuantidadeMaterial;
                        } else {
                            // Editing the same line swaps the old quantity for the new one: a cart
                            // count of 7 with the line changed from 2 to 5 becomes 7 - 2 + 5 = 10.
                            if (iItem == iPosicaoPedidoCarrinho){
                                pedidoCarrinho.iQuantidadeTotalItens -= iQuantidadeMaterialOriginal;
                                itemCarrinho.material.iQuantidade = iQuantidadeMaterial;
                                pedidoCarrinho.iQuantidadeTotalItens += iQuantidadeMaterial;
                            } else {
                                // Editing a line so it duplicates a different existing line is
                                // refused, and nothing is saved.
                                AlertaPadrao alertaPadrao = new AlertaPadrao(this, null);
                                alertaPadrao.abreDialogoPadrao (getString(R.string.msg_erro_item_ja_existe_carrinho), getString(R.string.atencao));
                                return;
                            }
                        }

                        bAdiciona = false;
                        double dNrValor;

                        if (itemCarrinho.material.bCombo){
                            dNrValor =  Apoio.valorProdutosSelecionadosCombo(itemCarrinho.material);
                        } else {
                            dNrValor = itemCarrinho.material.NrPrecoCalculo();
                        }

                        // The line total is recomputed from the line's whole quantity, while the
                        // cart value changes only as shown below.
                        itemCarrinho.dNrPrecoTotal = itemCarrinho.material.iQuantidade * dNrValor;
                        double dNrTotal = iQuantidadeMaterial * dNrValor;

                        // With a unit value of 10.00, a fresh add of 3 raises the cart value by
                        // 30.00. An edit from a line total of 20.00 to quantity 5 turns a cart
                        // value of 70.00 into 70 - 20 + 50 = 100.00.
                        if (pedidoCarrinhoItem == null){
                            pedidoCarrinho.dNrValor += dNrTotal;
                        } else {
                            pedidoCarrinho.dNrValor -= pedidoCarrinhoItem.dNrPrecoTotal;
                            pedidoCarrinho.dNrValor += dNrTotal;
                        }

                    }
                }
            }
        }


        // Reached when no line matched, including an edited line whose observations or parts now
        // differ; the edited slot is then replaced rather than merged.
        if (bAdiciona) {
            PedidoCarrinhoItem novoItem = new PedidoCarrinhoItem();

            novoItem.material = new Material();
            // Each new line takes the cart's next item id, and the counter is advanced after this
            // block.
            novoItem.material.iItemId = pedidoCarrinho.iItemIDProximoItem;
            novoItem.material.iNrId = materialCardapio.iNrId;
            novoItem.material.iNrLocalImpressao = materialCardapio.iNrLocalImpressao;
            novoItem.material.iNrQuantidadeMaxima = materialCardapio.iNrQuantidadeMaxima;
            novoItem.material.iNrQuantidadeMinima = materialCardapio.iNrQuantidadeMinima;
            novoItem.material.iQuantidadeClasseCombo = materialCardapio.iQuantidadeClasseCombo;
            novoItem.material.sCorBotao = materialCardapio.sCorBotao;
            novoItem.material.sCorLetra = materialCardapio.sCorLetra;
            novoItem.material.sCdMaterial = materialCardapio.sCdMaterial;
            novoItem.material.sDescNome = materialCardapio.sDescNome;
            novoItem.material.sDsDescricaoCompletaProduto = materialCardapio.sDsDescricaoCompletaProduto;
            novoItem.material.sDescUnidade = materialCardapio.sDescUnidade;
            novoItem.material.sDtAlt = materialCardapio.sDtAlt;
            novoItem.material.sImagem = materialCardapio.sImagem;
            novoItem.material.sPrecificacao = materialCardapio.sPrecificacao;
            novoItem.material.sQuantificacao = materialCardapio.sQuantificacao;
            novoItem.material.sDescNomeOriginal = materialCardapio.sDescNomeOriginal;
            novoItem.material.sTipoMaterial = materialCardapio.sTipoMaterial;
            novoItem.material.bClasse = materialCardapio.bClasse;
            novoItem.material.bChamaObs = materialCardapio.bChamaObs;
            novoItem.material.bFracionado = materialCardapio.bFracionado;
            novoItem.material.bCombo = materialCardapio.bCombo;
            novoItem.material.dNrPreco = materialCardapio.dNrPreco;
            novoItem.material.dNrPrecoPromocao = materialCardapio.dNrPrecoPromocao;
            novoItem.material.iQuantidade = iQuantidadeMaterial;
            novoItem.material.iFlEscondePreco = materialCardapio.iFlEscondePreco;
            novoItem.material.iFlObsObrigatoria = materialCardapio.iFlObsObrigatoria;
            novoItem.arrObservacoes = arrObservacoesResumo;
            // The screen total, unit value times quantity, becomes the line total and is added to
            // the cart value just below.
            novoItem.dNrPrecoTotal = dValorTotal;
            novoItem.material.sUrlImagemGrande = materialCardapio.sUrlImagemGrande;
            novoItem.material.iFlFavorito = materialCardapio.iFlFavorito;
            novoItem.material.iNrPontos = materialCardapio.iNrPontos;
            novoItem.material.iNrPontosGanhar = materialCardapio.iNrPontosGanhar;
            novoItem.material.iNrPontosConsumir = materialCardapio.iNrPontosConsumir;
            novoItem.material.dNrQtdMaximaVenda = materialCardapio.dNrQtdMaximaVenda;

            pedidoCarrinho.dNrValor += novoItem.dNrPrecoTotal;
            pedidoCarrinho.iQuantidadeTotalItens += iQuantidadeMaterial;

            //append combos
            if (materialCardapio.bCombo) {
                // Sections and their products are copied field by field into new Cardapio and
                // Material objects, while observation and suggestion lists are assigned by
                // reference.
                novoItem.material.arrProdutosCombo = new ArrayList<>();

                for (Cardapio cardapio : materialCardapio.arrProdutosCombo) {
                    Cardapio aluno1 = new Cardapio();

                    aluno1.bFlEscondeNoCombo = cardapio.bFlEscondeNoCombo;
                    aluno1.iNrQuantidadeMaxima = cardapio.iNrQuantidadeMaxima;
                    aluno1.iNrQuantidadeMinima = cardapio.iNrQuantidadeMinima;
                    aluno1.iFlPrecificacao = cardapio.iFlPrecificacao;
                    aluno1.iFlQuantificacao = cardapio.iFlQuantificacao;
                    aluno1.dNrPreco = cardapio.dNrPreco;
                    aluno1.sDescCardapio = cardapio.sDescCardapio;

                    aluno1.arrProdutos = new ArrayList<>();

                    for (Material aluno2 : cardapio.arrProdutos) {
                        Material item = new Material();

                        item.iItemId = pedidoCarrinho.iItemIDProximoItem;
                        item.iNrId = aluno2.iNrId;
                        item.iNrLocalImpressao = aluno2.iNrLocalImpressao;
                        item.iNrQuantidadeMaxima = aluno2.iNrQuantidadeMaxima;
                        item.iNrQuantidadeMinima = aluno2.iNrQuantidadeMinima;
                        item.iQuantidadeClasseCombo = aluno2.iQuantidadeClasseCombo;
                        item.sCorBotao = aluno2.sCorBotao;
                        item.sCorLetra = aluno2.sCorLetra;
                        item.sCdMaterial = aluno2.sCdMaterial;
                        item.sDescNome = aluno2.sDescNome;
                        item.sDsDescricaoCompletaProduto = aluno2.sDsDescricaoCompletaProduto;
                        item.sDescUnidade = aluno2.sDescUnidade;
                        item.sDtAlt = aluno2.sDtAlt;
                        item.sImagem = aluno2.sImagem;
                        item.sPrecificacao = aluno2.sPrecificacao;
                        item.sQuantificacao = aluno2.sQuantificacao;
                        item.sDescNomeOriginal = aluno2.sDescNomeOriginal;
                        item.sTipoMaterial = aluno2.sTipoMaterial;
                        item.bClasse = aluno2.bClasse;
                        item.bChamaObs = aluno2.bChamaObs;
                        item.bFracionado = aluno2.bFracionado;
                        item.bCombo = aluno2.bCombo;
                        item.iQuantidade = aluno2.iQuantidade;
                        item.iFlEsgotado = aluno2.iFlEsgotado;
                        item.arrProdutosSugestao = aluno2.arrProdutosSugestao;
                        item.arrObservacao = aluno2.arrObservacao;
                        item.sUrlImagemGrande = aluno2.sUrlImagemGrande;
                        item.dNrPreco = aluno2.dNrPreco;
                        item.dNrPrecoPromocao = aluno2.dNrPrecoPromocao;
                        item.iFlEscondePreco = aluno2.iFlEscondePreco;
                        item.iFlObsObrigatoria = aluno2.iFlObsObrigatoria;
                        item.iFlFavorito = aluno2.iFlFavorito;
                        item.dNrQtdMaximaVenda = materialCardapio.dNrQtdMaximaVenda;

                        // Preço Dif
                        double dQuantDivisao = 1.0;

                        if (cardapio.iFlQuantificacao == 1){ // Combo é quantificado
                            // For example, two units chosen in a quantified section give a factor
                            // of 0.5 per unit.
                            dQuantDivisao = (double)1 / (double)Apoio.quantidadeSelecionadaCombo(cardapio);
                        }

                        double dNrPrecoDif = 0.0;

                        if (cardapio.iFlPrecificacao == 1) { // Preço é baseado no maior
                            dNrPrecoDif = Apoio.retornaMaiorValorCombo(cardapio.arrProdutos);
                        } else if (cardapio.iFlPrecificacao == 2) { // Preço é baseado na media
                            dNrPrecoDif = Apoio.retornaMediaValorCombo(cardapio.arrProdutos);
                        } else if (cardapio.iFlPrecificacao == 4) { // Sem calculo
                            dNrPrecoDif = 0.0;
                        } else { // Preço é baseado no combo
                            if (cardapio.dNrPreco > 0) {
                                dNrPrecoDif = cardapio.dNrPreco;
                            } else {
                                dNrPrecoDif = aluno2.dNrPreco; // Pega preco do item
                            }
                        }

                        // Adds dNrPrecoDif times the factor once per chosen unit of this product;
                        // a price of 6.00, a factor of 0.5 and a quantity of 2 add 6.00.
                        for (int i = 0; i < aluno2.iQuantidade; i++){
                            dValorTotal += (dNrPrecoDif * dQuantDivisao);
                        }

                        aluno1.arrProdutos.add(item);
                    }

                    novoItem.material.arrProdutosCombo.add(aluno1);
                }
            }

            // When editing, the new line takes the old slot, and the old line's quantity and total
            // are backed out of the cart counters.
            if (pedidoCarrinhoItem != null){
                pedidoCarrinho.arrItens.set(iPosicaoPedidoCarrinho, novoItem);
                pedidoCarrinho.iQuantidadeTotalItens -= iQuantidadeMaterialOriginal;
                pedidoCarrinho.dNrValor -= pedidoCarrinhoItem.dNrPrecoTotal;
            } else {
                pedidoCarrinho.arrItens.add(novoItem);
            }

        }

        // Advanced on every saved confirm, whether a line was added or merged.
        pedidoCarrinho.iItemIDProximoItem += 1;

        // The cart is persisted before finishing, so the calling screen reads the updated cart.
        Apoio.atualizaPedidoCarrinho(this, pedidoCarrinho);
        Apoio.finalizaActivity(this, Activity.RESULT_OK);
    }

    /**
     * Compares two combos position by position. They need the same number of sections, the same
     * number of products per section, and for each product the same quantity, code, and
     * observation flags and texts in the same order. Any difference gives false, so the same
     * choices listed in a different order count as different.
     */
    private boolean compararCombos(Material material, Material item) throws Exception {
        boolean bCombo = true;

        if (item.arrProdutosCombo.size() == material.arrProdutosCombo.size()) {

            for (int i = 0; i < item.arrProdutosCombo.size(); i++) {
                Cardapio c1 = item.arrProdutosCombo.get(i);
                Cardapio c2 = material.arrProdutosCombo.get(i);

                if (c1.arrProdutos.size() == c2.arrProdutos.size()) {
                    for (int j = 0; j < c1.arrProdutos.size(); j++) {
                        Material m1 = c1.arrProdutos.get(j);
                        Material m2 = c2.arrProdutos.get(j);

                        if (m1.iQuantidade != m2.iQuantidade){
                            bCombo = false;
                            break;
                        }

                        if (!m1.sCdMaterial.equals(m2.sCdMaterial)) {
                            bCombo = false;
                            break;
                        }

                        if (m1.arrObservacao.size() == m2.arrObservacao.size()){
                            for (int k = 0; k < m1.arrObservacao.size(); k++){
                                if (m1.arrObservacao.get(k).bSelecionado != m2.arrObservacao.get(k).bSelecionado){
                                    bCombo = false;
                                    break;
                                }

                                if (!m1.arrObservacao.get(k).sDsObs.equals(m2.arrObservacao.get(k).sDsObs)){
                                    bCombo = false;
                                    break;
                                }
                            }
                        } else {
                            bCombo = false;
                            break;
                        }

                    }
                } else {
                    bCombo = false;
                    break;
                }
            }

        } else {
            bCombo = false;
        }

        return bCombo;
    }

    /**
     * Sets every product in the section to quantity 0.
     */
    public void zerarItensListaCombo(Cardapio cardapio) throws Exception {

        for (Material aluno : cardapio.arrProdutos) {
            aluno.iQuantidade = 0;
        }

    }

    /**
     * Builds a new AdapterCombo over arrCombos and the store data. It uses a one-column vertical
     * grid without nested scrolling or focus, so the sections scroll with the page.
     */
    public void atualizaListaCardapio()  throws Exception {

        adapterCombo = new AdapterCombo(this, this, arrCombos, lojaDados);
        rcvCombos.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        rcvCombos.setNestedScrollingEnabled(false);
        rcvCombos.setAdapter(adapterCombo);
        rcvCombos.setFocusable(false);
        adapterCombo.notifyDataSetChanged();
    }

    /**
     * Removes one unit from a combo product without going below 0. It then recomputes the total
     * using the current quantity, where a label of 0 counts as 1, and refreshes only that section.
     */
    public void deselecionaMaterialCombo(Material material, int iPosicao) throws Exception {
        material.iQuantidade -= 1;

        if (material.iQuantidade <= 0) {
            material.iQuantidade = 0;
        }

        int iQuantidade = Apoio.tryParse(lblMaterialQtdTotal.getText().toString().trim());

        if (iQuantidade == 0) {
            iQuantidade = 1;
        }

        dValorTotal = Apoio.valorProdutosSelecionadosCombo(materialCardapio) * iQuantidade;

        atualizaValorTotalPedido(iPosicao);
    }

    /**
     * Works in two modes, chosen by the section maximum. Above 1, products gain units until the
     * section total reaches the maximum: with a maximum of 3, two chosen allows one more, and
     * three chosen changes nothing. At 1 or less it acts as a single choice: tapping the chosen
     * product clears it, and tapping another clears the section and picks that one.
     */
    public void selecionaMaterialCombo(Cardapio cardapio, Material material, int iPosicao) throws Exception {

        if (cardapio.iNrQuantidadeMaxima > 1) {
            int iCont = 0;

            for (Material aluno : cardapio.arrProdutos) {
                iCont += aluno.iQuantidade;
            }

            if (iCont < cardapio.iNrQuantidadeMaxima) {
                material.iQuantidade += 1;
            }
        } else if (material.iQuantidade > 0){
            material.iQuantidade = 0;
        } else {

            for (Material aluno : cardapio.arrProdutos) {
                aluno.iQuantidade = 0;
            }

            material.iQuantidade = 1;
        }

        int iQuantidade = Apoio.tryParse(lblMaterialQtdTotal.getText().toString().trim());

        if (iQuantidade == 0){
            iQuantidade = 1;
        }

        dValorTotal = Apoio.valorProdutosSelecionadosCombo(materialCardapio) * iQuantidade;

        atualizaValorTotalPedido(iPosicao);
    }

    /**
     * Redraws the total and then only the section at iPosicao, through the adapter's section
     * notify.
     */
    private void atualizaValorTotalPedido(int iPosicao) throws Exception {

        lblTotal.setText(this.getString(R.string.total) + " " + Apoio.formataNumeroComMoedaV2(dValorTotal,
                getString(R.string.tipo_moeda), 2));

        adapterCombo.notifySectionDataSetChanged(iPosicao);
    }

    /**
     * Checks each section with a positive minimum: the sum of its product quantities must reach
     * that minimum. For example, a minimum of 2 with one unit chosen shows the message naming the
     * section. Returns true on the first failure and false when all sections pass; sections with a
     * minimum of 0 are skipped.
     */
    private boolean validaCampos() throws Exception {
        int iQtdProdutos = 0;

        for (Cardapio cardapio : arrCombos) {

            if (cardapio.iNrQuantidadeMinima > 0) {
                iQtdProdutos = 0;

                for (Material material : cardapio.arrProdutos) {
                    iQtdProdutos += material.iQuantidade;
                }

                if (iQtdProdutos < cardapio.iNrQuantidadeMinima) {
                    AlertaPadrao alertaPadrao = new AlertaPadrao(this, null);
                    alertaPadrao.abreDialogoPadrao(getString(R.string.msg_erro_validacao_combo_parte1) + " " +
                                            cardapio.iNrQuantidadeMinima + " " + getString(R.string.msg_erro_validacao_combo_parte2) + " " +
                                            cardapio.sDescCardapio, getString(R.string.atencao));
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * Only taps on lnlRecicleViewItemObservacao at a non-negative position toggle an option.
     */
    private void realizaCliquePedidoItemObserv(int iCaller, Object... arr) throws Exception {
        int iPosicao = (int) arr[0];

        if (iPosicao >= 0) {
            if (iCaller == R.id.lnlRecicleViewItemObservacao) {
                marcaObservacaoSelecionada(iPosicao);
            }
        }
    }

    /**
     * On success, the observation panel shows only if options came back. On failure, arr[0]
     * carries the message that is shown.
     */
    private void retornaTaskPedidoObservacoes(boolean bRetorno, Object... arr) throws Exception {
        if (bRetorno) {
            arrObservacoes = (ArrayList<AuxObservacoes>) arr[0];
            preencheListaObservacoes();

            if (arrObservacoes.size() > 0) {
                lnlObservacaoPedido.setVisibility(View.VISIBLE);
            } else {
                lnlObservacaoPedido.setVisibility(View.GONE);
            }

        } else {
            AlertaPadrao alertaPadrao = new AlertaPadrao(this, null);
            alertaPadrao.abreDialogoPadrao(arr[0].toString(), getString(R.string.atencao));
        }
    }

    /**
     * arr holds the section, the product and the section position. chkSelecionado and imgMais add
     * a unit, imgMenos removes one, and imgObservacao opens the observation screen; a null product
     * is ignored.
     */
    private void realizaCliqueListaCombo(int iCaller, Object... arr) throws Exception {

        Cardapio cardapio = (Cardapio) arr[0];
        Material material = (Material) arr[1];
        int iPosicao = (int) arr[2];

        if (material != null) {
            if (iCaller == R.id.chkSelecionado || iCaller == R.id.imgMais) {
                selecionaMaterialCombo(cardapio, material, iPosicao);
            } else if (iCaller == R.id.imgMenos) {
                deselecionaMaterialCombo(material, iPosicao);
            } else if (iCaller == R.id.imgObservacao) {
                chamaTelaObservacaoCombo(material, iPosicao);
            }
        }
    }

    /**
     * Starts FrmAdicionarObservacoesCombo with the product, its section position and the edited
     * line. The reply comes back to onActivityResult under request 21.
     */
    private void chamaTelaObservacaoCombo(Material arrMateriais, int iPosicao) {
        Intent intent = new Intent(FrmMaterialCardapio.this, FrmAdicionarObservacoesCombo.class);
        intent.putExtra("ITEM_MATERIAL_OBSERVACAO_COMBO", arrMateriais);
        intent.putExtra("ITEM_POSICAO_CARDAPIO_OBSERVACAO_COMBO", iPosicao);
        intent.putExtra("PRODUTO_CARRINHO", pedidoCarrinhoItem);
        startActivityForResult(intent, 21);
    }

    /**
     * Puts the returned product back into its section in place of the first product with the same
     * code; the section position defaults to 0 if missing.
     */
    private void recebeAtualizacaoObservacao(Intent data) {
        Material material = (Material) data.getSerializableExtra("ITEM_MATERIAL_OBSERVACAO_COMBO");
        int iPosicaoCardapio = (int) data.getIntExtra("ITEM_POSICAO_CARDAPIO_OBSERVACAO_COMBO", 0);

        for (int i = 0; i < arrCombos.get(iPosicaoCardapio).arrProdutos.size(); i++) {
            if (arrCombos.get(iPosicaoCardapio).arrProdutos.get(i).sCdMaterial.equals(material.sCdMaterial)) {
                arrCombos.get(iPosicaoCardapio).arrProdutos.set(i, material);
                break;
            }
        }

        adapterCombo.notifyDataSetChanged();
    }

    /**
     * Applies only when iFlObsObrigatoria is 1 and options exist: a ticked option or non-blank
     * free text is then required. With no options the rule passes even when the flag is set.
     */
    private boolean validaObservacaoObrigatoria() throws Exception {

        if (materialCardapio.iFlObsObrigatoria == 1){

            if (arrObservacoes != null && arrObservacoes.size() > 0){

                boolean bClicou = false;

                for (AuxObservacoes auxObservacoes : arrObservacoes){
                    if (auxObservacoes.bSelecionado == true){
                        bClicou = true;
                        break;
                    }
                }

                if (!bClicou){
                    if (txtObservacoes.getText().toString().trim().equals("")){
                        AlertaPadrao alertaPadrao = new AlertaPadrao(this, null);
                        alertaPadrao.abreDialogoPadrao(getString(R.string.msg_erro_observacao_obrigatoria), getString(R.string.atencao));
                        return false;
                    }
                }

            }

        }

        return true;
    }

    /**
     * Sends an insert when the product is not a favorite (iFlFavorito 0 or less) and a removal
     * otherwise, with the user, store, product code and combo flag. The result arrives in
     * onReceiveData. A logged-in user is assumed, as checked in onClick.
     */
    private void adicionaRemoveMaterialFavoritos() throws Exception {

        UsuariosMobile usuariosMobile = Apoio.retornaUsuario(this);
        int iCombo = materialCardapio.bCombo ? 1 : 0;
        boolean bInsere = true;

        if (materialCardapio.iFlFavorito > 0) {
            bInsere = false;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("CD_USUARIO", usuariosMobile.lCdUsuario);
        map.put("CD_LOJA", lojaDados.iCdLoja);
        map.put("CD_MATERIAL", materialCardapio.sCdMaterial);
        map.put("FL_COMBO", iCombo);
        map.put("INSERE_MATERIAL", bInsere);
        String sDados = Apoio.montaObjetoEnvioJSON(map);
        TaskAdicionaRemoveFavoritos taskAdicionaRemoveFavoritos = new TaskAdicionaRemoveFavoritos(this, this, sDados);
        taskAdicionaRemoveFavoritos.execute();
    }

    private void retornaTaskAdicionaRemoveFavoritos(boolean bRetorno, Object... arr) throws Exception {
        if (bRetorno) {

            // On success, the flag flips between 1 and 0 and is stored under PREFS_FAVORITO.
            this.materialCardapio.iFlFavorito = this.materialCardapio.iFlFavorito == 1 ? 0 : 1;
            Apoio.gravaPrefsValorInt(this, "PREFS_FAVORITO", this.materialCardapio.iFlFavorito);

            // Altera o ícone do coração conforme o favorito
            if (materialCardapio.iFlFavorito > 0) {
                imgCoracao.setImageResource(R.drawable.ic_coracao_vermelho);
            } else {
                imgCoracao.setImageResource(R.drawable.ic_coracao_cinza);
            }

        } else {
            AlertaPadrao alertaPadrao = new AlertaPadrao(this, this);
            alertaPadrao.abreDialogoPadrao((String) arr[0], getString(R.string.atencao));
        }
    }

    /**
     * The bar counts as collapsed when the absolute offset equals the total scroll range, for
     * example a range of 400 with an offset of -400. The product name then moves into the bar
     * title, tinted with the store's custom color when personalization is 1 and with cor_app
     * otherwise, and the body title is hidden. In any other state the bar title is a single space
     * and the body title shows.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        try {

            if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
                toolbar.setNavigationIcon(R.drawable.icone_fechar);
                collapsingBarTitulo.setTitle(materialCardapio.sDescNome);

                if (lojaDados != null && lojaDados.personalizacao != null) {
                    if (lojaDados.personalizacao.iFlPersonalizarAutoatend == 1) {
                        // Color.parseColor throws IllegalArgumentException on an unparsable color
                        // string, and that exception lands in the catch below.
                        collapsingBarTitulo.setCollapsedTitleTextColor(ColorStateList.valueOf(Color.parseColor(lojaDados.personalizacao.sDsCorApp)));
                        collapsingBarTitulo.setExpandedTitleTextColor(ColorStateList.valueOf(Color.parseColor(lojaDados.personalizacao.sDsCorApp)));
                    } else {
                        collapsingBarTitulo.setCollapsedTitleTextColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.cor_app)));
                        collapsingBarTitulo.setExpandedTitleTextColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.cor_app)));
                    }
                } else {
                    collapsingBarTitulo.setCollapsedTitleTextColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.cor_app)));
                    collapsingBarTitulo.setExpandedTitleTextColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.cor_app)));
                }

                lblMaterialTitulo.setVisibility(View.INVISIBLE);
            } else {
                toolbar.setNavigationIcon(R.drawable.icone_fechar);
                collapsingBarTitulo.setTitle(" ");
                lblMaterialTitulo.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            AlertaPadrao alertaPadrao = new AlertaPadrao(this, null);
            alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    /**
     * When a photo load reported to this listener fails, the photo view is hidden, the collapsing
     * title is turned off, and the product name goes on the action bar instead. Returning false
     * lets Glide continue its normal failure handling.
     */
    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        imgMaterialFoto.setVisibility(View.GONE);
        collapsingBarTitulo.setTitleEnabled(false);

        if (pedidoCarrinhoItem != null) {
            getSupportActionBar().setTitle(pedidoCarrinhoItem.material.sDescNome);
        } else {
            getSupportActionBar().setTitle(materialCardapio.sDescNome);
        }

        return false;
    }

    /**
     * Returning false leaves Glide to set the loaded image on its target as usual.
     */
    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
