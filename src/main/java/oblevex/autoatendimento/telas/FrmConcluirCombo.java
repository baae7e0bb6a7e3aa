/*
 * Shows the items chosen for a combo so the customer can confirm them, set the quantity and add an
 * optional note, then saves the result into the shopping cart kept in preferences. The base class
 * lifecycle fills the screen: obtemParametros reads the combo and the optional cart item being
 * edited, iniciaControles binds views, and carregaDados builds the list and the total. onClick
 * sends confirm to validaAdicaoItensCarrinho, which checks the per-customer limit and then calls
 * confirmarInclusaoProduto. That method either merges into a matching cart entry or builds a new
 * one, then saves the cart and closes with RESULT_OK. Dialog answers return through onReceiveData.
 */
package oblevex.autoatendimento.telas;

import android.content.Intent;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.adapters.AdapterComboConclusao;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.Cardapio;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.Material;
import oblevex.autoatendimento.model.PedidoCarrinho;
import oblevex.autoatendimento.model.PedidoCarrinhoItem;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

/**
 * Implements OnClickListener itself so the quantity arrows can call onClick directly, while
 * confirm and back go through an OblevexClick wrapper.
 */
public class FrmConcluirCombo extends OblevexActivity implements View.OnClickListener
{

      private RecyclerView rcvCombos = null;
      private TextView lblMaterialQtdTotal = null;
      private Button cmdConfirmar = null;
      private Button cmdVoltar = null;
      private TextView lblTotal = null;
      private ImageView imgIncrementar = null;
      private ImageView imgDecrementar = null;
      private Material materialCardapio = null;
      private AdapterComboConclusao adapterCombo = null;
      /**
       * Total shown on screen, always the combo unit value times the current quantity; a new cart
       * entry takes it as its price total.
       */
      private double dValorTotal = 0;
      private EditText txtObservacoes = null;
      private LinearLayout lnlObservacoesComplementares = null;
      /**
       * Cart entry passed in when an existing item is being edited; null means the combo is being
       * added as a new entry, and most branches below depend on this.
       */
      private PedidoCarrinhoItem pedidoCarrinhoItem = null;
      private Toolbar toolbar = null;
      /**
       * Holds at most one entry, the trimmed note text, so the cart entry built from it also holds
       * zero or one note.
       */
      private  ArrayList<String> arrObservacoesResumo = null;
      private TextView lblNomeCombo = null;
      /**
       * Index of the edited entry in the cart item list; defaults to 0 when the extra is absent,
       * so it only matters when pedidoCarrinhoItem is non-null.
       */
      private int iPosicaoPedidoCarrinho = 0;
      /**
       * Confirm and back buttons are routed through this wrapper built around the activity.
       */
      private OblevexClick oblevexClick = null;

        /**
         *  Diálogos
         *
         *
         */
        private AlertDialog dlgEsvaziarCarrinho = null;
        /**
         * Kept so realizaRetornoAlertaPadrao can tell by identity which dialog the user answered.
         */
        private AlertDialog dlgPerguntaCancelar = null;
        private AlertDialog dlgErro = null;

      /**
       *
       * Quantidade original do material selecionado,
       * pode ser que o usuário tenha incrementado sua quantidade
       *
       */

      private int iQuantidadeMaterialOriginal = 0;
      private Loja lojaDados = null;


    /**
     *
     * Inicialização da tela
     *
     */

    @Override

    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is inflated before the base onCreate runs, so any view lookup made during
        // that call finds the views.
        this.setContentView(R.layout.frm_concluir_combo);
        super.onCreate(savedInstanceState);
    }


    /**
     *
     * Inicializa os components da tela
     *
     */

    @Override

    public void iniciaControles() throws Exception
    {
        rcvCombos = findViewById(R.id.rcvCombos);
        cmdConfirmar = findViewById(R.id.cmdConfirmar);
        cmdVoltar = findViewById(R.id.cmdVoltar);
        lblMaterialQtdTotal = findViewById(R.id.lblMaterialQtdTotal);
        lblTotal = findViewById(R.id.lblTotal);
        imgIncrementar = findViewById(R.id.imgIncrementar);
        imgDecrementar = findViewById(R.id.imgDecrementar);
        lnlObservacoesComplementares = findViewById(R.id.lnlObservacoesComplementares);
        txtObservacoes = findViewById(R.id.txtObservacoes);
        toolbar = findViewById(R.id.toolbar);
        lblNomeCombo = findViewById(R.id.lblNomeCombo);
        Apoio.setaFonte(this, lblTotal, R.font.montmedio, true, false);
        Apoio.setaFonte(this, lblMaterialQtdTotal, R.font.montmedio, true, false);
        Apoio.setaFonte(this, cmdConfirmar, R.font.montmedio, false, false);
        // Confirm and back use the OblevexClick wrapper, while the increment and decrement arrows
        // register this activity as the listener directly.
        oblevexClick = new OblevexClick(this);
        cmdConfirmar.setOnClickListener(oblevexClick);
        cmdVoltar.setOnClickListener(oblevexClick);
        imgDecrementar.setOnClickListener(this);
        imgIncrementar.setOnClickListener(this);
        Apoio.carregaToolbarVoltar(toolbar, this);
    }



    /** Carrega os dados

     *
     */

    @Override

    public void carregaDados() throws Exception
    {
        // Builds the list first; this also copies each group's price and pricing flag onto the
        // selected materials before the unit value is computed below.
        preencheListaCombo();

        lblNomeCombo.setText(materialCardapio.sDescNome);

        //** Valor e quantidade do combo


        iQuantidadeMaterialOriginal = (pedidoCarrinhoItem == null ? 1 : pedidoCarrinhoItem.material.iQuantidade);

        // Unit value of the combo from its selected products; the total is that times the
        // quantity, for example 12.5 with quantity 2 gives 25.0.
        double dValorUnitario = Apoio.valorProdutosSelecionadosCombo(materialCardapio);

        //** calcula o valor total

        dValorTotal = (dValorUnitario * iQuantidadeMaterialOriginal);

        // The quantity label is the source of truth afterwards: the arrows and the confirm step
        // read the quantity back from its text.
        lblMaterialQtdTotal.setText(String.valueOf(iQuantidadeMaterialOriginal));

        StringBuilder s = new StringBuilder();
        s.append(getString(R.string.total));
        s.append(" ");

        // Formatted with the currency string from resources and two decimal places, after the
        // localized "total" prefix.
        s.append(Apoio.formataNumeroComMoedaV2(dValorTotal, getString(R.string.tipo_moeda), 2));
        lblTotal.setText(s.toString());

        // Store settings decide whether the free-text note field appears; a flag of 1 shows it,
        // any other value hides it.
        Loja lojaDados = Apoio.retornaDadosLoja(this);

        if (lojaDados.iFlObservacaoDigitada == 1)
            lnlObservacoesComplementares.setVisibility(View.VISIBLE);
        else
            lnlObservacoesComplementares.setVisibility(View.GONE);


        // A combo flagged with iFlEscondePreco 1 hides the total label, though the total is still
        // computed and saved.
        if (materialCardapio.iFlEscondePreco == 1)
            lblTotal.setVisibility(View.GONE);
        else
            lblTotal.setVisibility(View.VISIBLE);

        // An entry saved by this screen carries zero or one note, so the note is prefilled only in
        // the single-note case.
        if (pedidoCarrinhoItem != null && pedidoCarrinhoItem.arrObservacoes.size() == 1)
            txtObservacoes.setText(pedidoCarrinhoItem.arrObservacoes.get(0));

            toolbar.setNavigationIcon(R.drawable.icone_fechar);

            toolbar.setTitle(getString(R.string.confira_seu_combo));

            setSupportActionBar(toolbar);
      }


    /**
     *
     * Obtém os parâmetros recebidos pela tela
     *
     */


    @Override

    public void obtemParametros() throws Exception
    {
        // EXTRA_MATERIAL must be present, since carregaDados and the confirm step use
        // materialCardapio without a null check.
        Intent i = getIntent();
        Bundle it = i.getExtras();
        materialCardapio = (Material)it.getSerializable("EXTRA_MATERIAL");
        iPosicaoPedidoCarrinho = it.getInt("POSICAO_PRODUTO_CARRINHO", 0);
        pedidoCarrinhoItem = (PedidoCarrinhoItem)it.getSerializable("EXTRA_PRODUTO_CARRINHO");
    }

    /**
     *
     * Callback de eventos
     *
     */

    @Override

    public void onClick(View view)
    {
        try
        {
            // Each click is matched by view identity; any exception is written to the error log
            // and shown in a standard alert instead of crashing.
            if (view == cmdConfirmar)
                validaAdicaoItensCarrinho();
            else
            if (view == imgIncrementar)
                incrementaDecrementaQuantidadeProduto(true);
            else
            if (view == imgDecrementar)
                incrementaDecrementaQuantidadeProduto(false);
            else
                if (view == cmdVoltar)
                    realizaRetornoVoltar();
       }
       catch (Exception e)
       {
           LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
           new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao)).show();
       }
    }

    /**
     *
     * Tratamento do botão voltar padrão
     *
     */

    @Override

    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar home button asks for confirmation; the method returns true for every menu
        // item, marking the event as handled.
        super.onOptionsItemSelected(item);
        try
        {
            if (item.getItemId() == android.R.id.home)
            {
                dlgPerguntaCancelar = new AlertaPadrao(this, this).abreDialogoPergunta(getString(R.string.msg_sair), getString(R.string.atencao));
            }
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
        return true;
    }

    /**
     *
     * Recebimento de dados
     *
     */

    @Override

    public void onReceiveData(
                              Class classe,
                              @SuppressWarnings("unused") int iAction,
                              @SuppressWarnings("unused") boolean bSucesso,
                              Object... args
                             )
    {
        try
        {
            // Only answers from AlertaPadrao dialogs are handled; the action and success arguments
            // are ignored.
            if (classe == AlertaPadrao.class)
                realizaRetornoAlertaPadrao(args);
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
    }

    /**
     *
     * Preenche lista do combo
     *
     */

    public void preencheListaCombo() throws Exception
    {

        // agrupa os materiais todos em uma lista

        ArrayList<Material> arrMateriais = new ArrayList<>();

        // Flattens every group of the combo into one list holding only materials with a quantity
        // above zero; these objects are shared with materialCardapio, so the price fields set here
        // persist on the combo.
        for (Cardapio cardapio : materialCardapio.arrProdutosCombo) {
            for (Material m : cardapio.arrProdutos)
                if (m.iQuantidade > 0) {
                    // **
                    // ** depois vai ser utilizado para preenchimento da tela
                    // **
                    m.dNrPrecoFixo = cardapio.dNrPreco;
                    m.iFlPrecificacao = cardapio.iFlPrecificacao;
                    arrMateriais.add(m);
                }
        }

        // One-column vertical grid with nested scrolling off, so the list sizes inside the outer
        // layout.
        adapterCombo = new AdapterComboConclusao(this, this, arrMateriais);
        rcvCombos.setLayoutManager(new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false));
        rcvCombos.setNestedScrollingEnabled(false);
        rcvCombos.setAdapter(adapterCombo);
        rcvCombos.setFocusable(false);
        adapterCombo.notifyDataSetChanged();
    }

    /**
     *
     * Incrementa e decrementa a quantidade do produto
     *
     */

    private void incrementaDecrementaQuantidadeProduto(boolean bIncrementar) throws Exception
    {
        // Reads the current quantity from the label; decrementing never goes below 1, so "1" stays
        // 1, while incrementing "3" gives 4 and a total of four times the unit value.
        int iQuantidadeAtual = Apoio.tryParse(lblMaterialQtdTotal.getText().toString().trim());
        int iQuantidadeMaterial = 1;

        if (bIncrementar)
        {
            iQuantidadeMaterial = iQuantidadeAtual + 1;
            dValorTotal = (Apoio.valorProdutosSelecionadosCombo(materialCardapio) * iQuantidadeMaterial);
        }
        else
        {
            iQuantidadeMaterial = (iQuantidadeAtual > 1) ? (iQuantidadeAtual - 1) : 1;
            dValorTotal = (Apoio.valorProdutosSelecionadosCombo(materialCardapio) * iQuantidadeMaterial);
        }

        //** formata string

        StringBuilder s = new StringBuilder();
        s.append(getString(R.string.total));
        s.append(" ");
        s.append(Apoio.formataNumeroComMoedaV2(dValorTotal, getString(R.string.tipo_moeda), 2));
        lblTotal.setText(s.toString());

        //** atualiza quantidade

        lblMaterialQtdTotal.setText(String.valueOf(iQuantidadeMaterial));

        // Writes the new quantity back onto the combo itself as well as the label.
        materialCardapio.iQuantidade = iQuantidadeMaterial;

    }

    /**
     *
     * Confirma a inclusão do produto no carrinho de compras
     *
     */

    private void confirmarInclusaoProduto() throws Exception
    {
        // Observations are turned into a comparison key: each note upper-cased and followed by the
        // ponto_virgula string; cart entries are compared by the same key.
        StringBuilder sb = new StringBuilder();

        boolean bExisteNoCarrinho = false;

        arrObservacoesResumo = new ArrayList<>();

        if (!txtObservacoes.getText().toString().trim().equals(""))
        {
            arrObservacoesResumo.add(txtObservacoes.getText().toString().trim());
        }

        int iQuantidadeProduto = Apoio.tryParse(lblMaterialQtdTotal.getText().toString().trim());

        for (String sObservacao : arrObservacoesResumo)
        {
            sb.append(sObservacao.toUpperCase());
            sb.append(getString(R.string.ponto_virgula));
        }

        String sObservacoes = sb.toString();

        // A missing cart is created and then reloaded from preferences, so pedidoCarrinho is
        // expected to be non-null from here on.
        PedidoCarrinho pedidoCarrinho = Apoio.obtemPedidoPrefs(this);

        if (pedidoCarrinho == null)
        {
            Apoio.iniciaPedidoCarrinho(this);
            pedidoCarrinho = Apoio.obtemPedidoPrefs(this);
        }

        // A store code of 0, or an emptied cart's, is replaced by the store saved in preferences.
        if (pedidoCarrinho.iCdLoja == 0 || pedidoCarrinho.arrItens.isEmpty())
            pedidoCarrinho.iCdLoja = Apoio.retornaPrefsValorInt(this, "PREFS_LOJA", 0);

        // A user code of -1 means the cart has no user yet; it is set from the logged user when
        // that user has a non-zero code, and stays -1 otherwise.
        if (pedidoCarrinho.iCdUsuarioMobile == -1)
        {
            UsuariosMobile usuariosMobile = Apoio.retornaUsuario(this);
            if (usuariosMobile != null)
            {
                if (usuariosMobile.lCdUsuario != 0L)
                    pedidoCarrinho.iCdUsuarioMobile = (int)usuariosMobile.lCdUsuario;
                else
                    pedidoCarrinho.iCdUsuarioMobile = -1;
            }
            else
                pedidoCarrinho.iCdUsuarioMobile = -1;

        }

        // Counts positions in the cart so a match can be compared with the position of the entry
        // being edited.
        int iIndice = 0;

        //**
        //** Verifica se cada objeto existe no pedido carrinho
        //**


        for (PedidoCarrinhoItem p : pedidoCarrinho.arrItens) {
            // A cart entry matches only on the same material code and combo flag, then the same
            // note key, and, for combos, the same selected contents per compararCombos.
            if (
                    (p.material.sCdMaterial.equals(materialCardapio.sCdMaterial)) &&
                            (p.material.bCombo == materialCardapio.bCombo)
            ) {


                StringBuilder sb2 = new StringBuilder();

                // **
                // ** carrinho de compras
                // **
                for (String sObs : p.arrObservacoes) {
                    sb2.append(sObs.toUpperCase());
                    sb2.append(getString(R.string.ponto_virgula));
                }
                if (
                        (sb2.toString().equals(sObservacoes)) &&
                                (
                                        !p.material.bCombo ||
                                                (compararCombos(materialCardapio, p.material))
                                )
                )
                {
                    // When adding, the chosen quantity is merged into the matching entry and the
                    // cart item count grows by the same amount.
                    if (pedidoCarrinhoItem == null)
                    {
                        p.material.iQuantidade += iQuantidadeProduto;
                        pedidoCarrinho.iQuantidadeTotalItens += iQuantidadeProduto;
                    }

                        // **
                        // ** Editar pedido carrinho - Verifica índice do produto no carrinho de compras
                        // **

                    else {
                        // When editing, a match at a different position means the edited combo now
                        // equals another entry; an alert is shown and the method returns before
                        // anything is saved or the screen closed.
                        if (iIndice != iPosicaoPedidoCarrinho) {
                            new AlertaPadrao(this, null).abreDialogoPadrao(getString(R.string.msg_erro_item_ja_existe_carrinho), getString(R.string.atencao));
                            return;
                        } else {
                            // Swaps the old quantity for the new one in the cart count: with 10
                            // items, original 2 and new 3, the count becomes 10 - 2 + 3 = 11.
                            pedidoCarrinho.iQuantidadeTotalItens -= iQuantidadeMaterialOriginal;
                            p.material.iQuantidade = iQuantidadeProduto;
                            pedidoCarrinho.iQuantidadeTotalItens += iQuantidadeProduto;
                        }
                    }

                    // Unit value comes from the selected combo products for combos and from
                    // NrPrecoCalculo for plain products.
                    double dValorMaterialCarrinho = 0.0;

                    if (p.material.bCombo)
                        dValorMaterialCarrinho = Apoio.valorProdutosSelecionadosCombo(p.material);
                    else
                        dValorMaterialCarrinho = p.material.NrPrecoCalculo();

                        // The entry's total is recomputed from its full quantity after the merge
                        // or edit.
                        p.dNrPrecoTotal = (p.material.iQuantidade * dValorMaterialCarrinho);

                    // Only the chosen quantity is valued here: when adding, the cart grows by that
                    // amount; when editing, the old entry total is removed first, so unit 10, old
                    // total 20 and new quantity 3 turn a cart of 50 into 60.
                    double dNrValorTemp = (dValorMaterialCarrinho * iQuantidadeProduto);

                    // **
                    // ** Apaga valor total do item anteriormente e soma o valor total do item atual
                    // **

                    if (pedidoCarrinhoItem == null)
                        pedidoCarrinho.dNrValor = pedidoCarrinho.dNrValor + dNrValorTemp;
                    else {
                        pedidoCarrinho.dNrValor -= pedidoCarrinhoItem.dNrPrecoTotal;
                        pedidoCarrinho.dNrValor += dNrValorTemp;
                    }
                    // The loop does not stop at the first match, so every matching entry is
                    // updated the same way.
                    bExisteNoCarrinho = true;
                }
            }
            iIndice++;
        }

        // ** Produto que não existe no carrinho de compras

        if (!bExisteNoCarrinho)
        {
            // **
            // ** Pega o conteúdo do cardapio
            // **

            PedidoCarrinhoItem p = new PedidoCarrinhoItem();

            // No match: a new entry is built by copying the combo's fields field by field and
            // tagging it with the cart's next item id.
            p.material = new Material();

            p.material.iItemId = pedidoCarrinho.iItemIDProximoItem;
            p.material.iNrId = materialCardapio.iNrId;
            p.material.iNrLocalImpressao = materialCardapio.iNrLocalImpressao;
            p.material.iNrQuantidadeMaxima = materialCardapio.iNrQuantidadeMaxima;
            p.material.iNrQuantidadeMinima = materialCardapio.iNrQuantidadeMinima;
            p.material.iQuantidadeClasseCombo = materialCardapio.iQuantidadeClasseCombo;
            p.material.sCorBotao = materialCardapio.sCorBotao;
            p.material.sCorLetra = materialCardapio.sCorLetra;
            p.material.sCdMaterial = materialCardapio.sCdMaterial;
            p.material.sDescNome = materialCardapio.sDescNome;
            p.material.sDsDescricaoCompletaProduto = materialCardapio.sDsDescricaoCompletaProduto;
            p.material.sDescUnidade = materialCardapio.sDescUnidade;
            p.material.sDtAlt = materialCardapio.sDtAlt;
            p.material.sImagem = materialCardapio.sImagem;
            p.material.sPrecificacao = materialCardapio.sPrecificacao;
            p.material.sQuantificacao = materialCardapio.sQuantificacao;
            p.material.sDescNomeOriginal = materialCardapio.sDescNomeOriginal;
            p.material.sTipoMaterial = materialCardapio.sTipoMaterial;
            p.material.bClasse = materialCardapio.bClasse;
            p.material.bChamaObs = materialCardapio.bChamaObs;
            p.material.bFracionado = materialCardapio.bFracionado;
            p.material.bCombo = materialCardapio.bCombo;
            p.material.dNrPreco = materialCardapio.dNrPreco;
            p.material.dNrPrecoPromocao = materialCardapio.dNrPrecoPromocao;
            p.material.iQuantidade = iQuantidadeProduto;
            p.material.iFlEscondePreco = materialCardapio.iFlEscondePreco;
            p.arrObservacoes = arrObservacoesResumo;
            // Uses the on-screen total, which is unit value times quantity as last computed by
            // carregaDados or the arrows.
            p.dNrPrecoTotal = dValorTotal;
            p.material.sUrlImagemGrande = materialCardapio.sUrlImagemGrande;
            p.material.iFlFavorito = materialCardapio.iFlFavorito;
            p.material.dNrQtdMaximaVenda = materialCardapio.dNrQtdMaximaVenda;

            // The cart value and item count grow before the combo contents are copied; an edit
            // reverses the old entry's share further down.
            pedidoCarrinho.dNrValor = pedidoCarrinho.dNrValor + p.dNrPrecoTotal;
            pedidoCarrinho.iQuantidadeTotalItens += iQuantidadeProduto;

            // **
            // ** Se é combo, preenche a lista de cardápios do combo com os produtos selecionados
            // **

            if (materialCardapio.bCombo)
            {
                // Accumulators for points: sum of points-to-gain, units that carry them, and sum
                // of points, all weighted by each product's quantity.
                int iNomePontoGanharTemp = 0;
                int iQuantidadePontoGanharTemp = 0;
                int iNomePontoTemp = 0;

                // Rebuilds the group and product lists so the cart entry gets its own objects; the
                // suggestion and observation lists are assigned by reference and stay shared with
                // the source materials.
                p.material.arrProdutosCombo = new ArrayList<>();

                for (Cardapio cardapio : materialCardapio.arrProdutosCombo)
                {
                    Cardapio cardapioTemp = new Cardapio();

                    cardapioTemp.bFlEscondeNoCombo = cardapio.bFlEscondeNoCombo;
                    cardapioTemp.iNrQuantidadeMaxima = cardapio.iNrQuantidadeMaxima;
                    cardapioTemp.iNrQuantidadeMinima = cardapio.iNrQuantidadeMinima;
                    cardapioTemp.iFlPrecificacao = cardapio.iFlPrecificacao;
                    cardapioTemp.iFlQuantificacao = cardapio.iFlQuantificacao;
                    cardapioTemp.dNrPreco = cardapio.dNrPreco;

                    cardapioTemp.sDescCardapio = cardapio.sDescCardapio;

                    cardapioTemp.arrProdutos = new ArrayList<>();

                    for (Material m : cardapio.arrProdutos) {

                        Material materialTemp = new Material();


                        // Every product inside the combo gets the same item id as the parent
                        // entry.
                        materialTemp.iItemId = pedidoCarrinho.iItemIDProximoItem;
                        materialTemp.iNrId = m.iNrId;
                        materialTemp.iNrLocalImpressao = m.iNrLocalImpressao;
                        materialTemp.iNrQuantidadeMaxima = m.iNrQuantidadeMaxima;
                        materialTemp.iNrQuantidadeMinima = m.iNrQuantidadeMinima;
                        materialTemp.iQuantidadeClasseCombo = m.iQuantidadeClasseCombo;
                        materialTemp.sCorBotao = m.sCorBotao;
                        materialTemp.sCorLetra = m.sCorLetra;
                        materialTemp.sCdMaterial = m.sCdMaterial;
                        materialTemp.sDescNome = m.sDescNome;
                        materialTemp.sDsDescricaoCompletaProduto = m.sDsDescricaoCompletaProduto;
                        materialTemp.sDescUnidade = m.sDescUnidade;
                        materialTemp.sDtAlt = m.sDtAlt;
                        materialTemp.sImagem = m.sImagem;
                        materialTemp.sPrecificacao = m.sPrecificacao;
                        materialTemp.sQuantificacao = m.sQuantificacao;
                        materialTemp.sDescNomeOriginal = m.sDescNomeOriginal;
                        materialTemp.sTipoMaterial = m.sTipoMaterial;
                        materialTemp.bClasse = m.bClasse;
                        materialTemp.bChamaObs = m.bChamaObs;
                        materialTemp.bFracionado = m.bFracionado;
                        materialTemp.bCombo = m.bCombo;
                        materialTemp.iQuantidade = m.iQuantidade;
                        materialTemp.iFlEsgotado = m.iFlEsgotado;
                        materialTemp.arrProdutosSugestao = m.arrProdutosSugestao;
                        materialTemp.arrObservacao = m.arrObservacao;
                        materialTemp.sUrlImagemGrande = m.sUrlImagemGrande;
                        materialTemp.dNrPreco = m.dNrPreco;
                        materialTemp.iFlObsObrigatoria = m.iFlObsObrigatoria;
                        materialTemp.iFlFavorito = m.iFlFavorito;
                        materialTemp.iNrPontosGanhar = m.iNrPontosGanhar;
                        materialTemp.iNrPontos = m.iNrPontos;
                        // The sales limit is taken from the combo, not from the individual
                        // product.
                        materialTemp.dNrQtdMaximaVenda = materialCardapio.dNrQtdMaximaVenda;

                        // With quantity rules on a group, each unit counts as a fraction: 2 items
                        // selected in the group gives 1.0 / 2 = 0.5 per unit.
                        double dAcrescimo = 1.0;

                        // ** Acrescimo

                        if (cardapio.iFlQuantificacao == 1)
                            dAcrescimo = 1.0 / (double)(Apoio.quantidadeSelecionadaCombo(cardapio));

                        double dValorTemp = 0;

                        // Pricing flag 1 takes the value returned by retornaMaiorValorCombo and 2
                        // the one from retornaMediaValorCombo, both over the group's products; 4
                        // makes the product free; otherwise the group price wins when above zero,
                        // else the product's own price.
                        if (cardapio.iFlPrecificacao == 1)
                            dValorTemp = Apoio.retornaMaiorValorCombo(cardapio.arrProdutos);
                        else
                            if (cardapio.iFlPrecificacao == 2)
                                dValorTemp =  Apoio.retornaMediaValorCombo(cardapio.arrProdutos);
                            else
                                if (cardapio.iFlPrecificacao == 4)
                                    dValorTemp = 0;
                                else
                                    if (cardapio.dNrPreco > 0)
                                        dValorTemp = cardapio.dNrPreco;
                                    else
                                        dValorTemp = m.dNrPreco;


                        // Adds the unit value once per selected unit into dValorTotal, for example
                        // price 10, fraction 0.5 and quantity 2 add 10.
                        for (int i = 0; i < m.iQuantidade; i++)
                                dValorTotal += (dValorTemp * dAcrescimo);

                        // Only products with a positive points-to-gain total feed the averages, so
                        // the unit counter is above zero whenever either sum is.
                        if (materialTemp.iQuantidade > 0)
                        {
                            int iNrPontosGanharTemp =  (materialTemp.iNrPontosGanhar * materialTemp.iQuantidade);

                            if (iNrPontosGanharTemp > 0)
                            {
                                iNomePontoGanharTemp += iNrPontosGanharTemp;
                                iQuantidadePontoGanharTemp += materialTemp.iQuantidade;
                                iNomePontoTemp  += materialTemp.iNrPontos * materialTemp.iQuantidade;
                            }
                        }
                        cardapioTemp.arrProdutos.add(materialTemp);
                    }
                    p.material.arrProdutosCombo.add(cardapioTemp);
                }

                // When adding, the combo's own points are used if it has any; otherwise, including
                // every edit, the per-unit averages apply with integer division, for example 2
                // units at 10 and 1 at 40 give 60 / 3 = 20.
                if (
                        (materialCardapio.iNrPontos > 0 || materialCardapio.iNrPontosGanhar > 0) &&
                                pedidoCarrinhoItem == null
                )
                {
                    p.material.iNrPontosConsumir = materialCardapio.iNrPontosGanhar;
                    p.material.iNrPontos = materialCardapio.iNrPontos;
                }
                else
                {
                    if (iNomePontoGanharTemp > 0)
                        p.material.iNrPontosConsumir = (int)(iNomePontoGanharTemp / iQuantidadePontoGanharTemp);

                    if (iNomePontoTemp > 0)
                        p.material.iNrPontos = (int)(iNomePontoTemp / iQuantidadePontoGanharTemp);
                }
            }

            // Editing replaces the entry at its original position and removes the old quantity and
            // old total, which had been counted in the cart before the new values were added
            // above.
            if (pedidoCarrinhoItem != null)
            {
                pedidoCarrinho.arrItens.set(iPosicaoPedidoCarrinho, p);
                pedidoCarrinho.iQuantidadeTotalItens -= iQuantidadeMaterialOriginal;
                pedidoCarrinho.dNrValor = pedidoCarrinho.dNrValor - pedidoCarrinhoItem.dNrPrecoTotal;
            }
            else
                pedidoCarrinho.arrItens.add(p);
        }

        // The next item id advances on every confirmation, including merges into an existing
        // entry.
        pedidoCarrinho.iItemIDProximoItem++;

        // ** Preferências

        Apoio.atualizaPedidoCarrinho(this, pedidoCarrinho);

        // ** Fecha a janela

        Apoio.finalizaActivity(this, RESULT_OK);
    }

    /**
     *
     * Compara os combos: Original do carrinho e o item selecionado
     *
     * @param matOriginal Material selecionado
     *
     * @param matCarrinho Material do item do pedido carrinho
     *
     * @return Os combos são iguais ou não
     */

    private boolean compararCombos(Material matOriginal, Material matCarrinho) throws Exception
    {
        // Compares by position: groups and products must be in the same order, with equal
        // quantity, material code and observation list; any mismatch makes the result false and
        // nothing sets it back to true.
        boolean bIgual = true;
        // ** Produto combo

        if (matCarrinho.arrProdutosCombo.size() == matOriginal.arrProdutosCombo.size())
        {
            // **
            // ** Cardápio
            // **

            for (int i = 0; i < matCarrinho.arrProdutosCombo.size(); i++)
            {
                Cardapio cardCarrinho = matCarrinho.arrProdutosCombo.get(i);
                Cardapio cardOriginal = matOriginal.arrProdutosCombo.get(i);

                // **
                // ** Produtos
                // **

                if (cardCarrinho.arrProdutos.size() == cardOriginal.arrProdutos.size())
                {
                    for (int j = 0; j < cardCarrinho.arrProdutos.size(); j++)
                    {
                        Material mCarrinho = cardCarrinho.arrProdutos.get(j);
                        Material mOriginal = cardOriginal.arrProdutos.get(j);


                        if (
                                (mCarrinho.iQuantidade == mOriginal.iQuantidade &&
                                        (mCarrinho.sCdMaterial.equals(mOriginal.sCdMaterial)))
                        )
                        {
                            // Observations are compared one by one on the selected flag and the
                            // text; the first difference ends the inner loop.
                            if (mCarrinho.arrObservacao.size() == mOriginal.arrObservacao.size())
                            {
                                for (int k = 0; k < mCarrinho.arrObservacao.size(); k++)
                                {
                                    if (
                                            !(mCarrinho.arrObservacao.get(k).bSelecionado == mOriginal.arrObservacao.get(k).bSelecionado &&
                                                    mCarrinho.arrObservacao.get(k).sDsObs.equals(mOriginal.arrObservacao.get(k).sDsObs)))
                                    {
                                        // **
                                        // ** Não é igual
                                        // **

                                        bIgual = false;
                                        break;
                                    }
                                }
                            }
                            else
                            {
                                bIgual = false;
                            }
                        }
                        else
                            bIgual = false;
                    }
                }
                else
                    bIgual = false;
            }
        }
        else
            bIgual = false;

        return bIgual;

    }

    /**
     *
     * Valida a quantidade de produtos que podem ser adicionados ao carrinho
     *
     */

    private void validaAdicaoItensCarrinho() throws Exception
    {
        // ** Existe limite de itens a serem adicionados por cliente ?

        int iQuantidadeItensAdicionadosCarrinho = Apoio.retornaQtdItensAdicionados(this, materialCardapio, iPosicaoPedidoCarrinho, pedidoCarrinhoItem);

        // A maximum of 0 means no limit, so the item is added without counting.
        if (materialCardapio.dNrQtdMaximaVenda == 0)
            confirmarInclusaoProduto();
                            else
        {
            // The count comes from Apoio.retornaQtdItensAdicionados for this combo and position;
            // above the maximum, a message replaces {0} with the limit minus ".0", so 5.0 shows as
            // 5.
            if (iQuantidadeItensAdicionadosCarrinho > materialCardapio.dNrQtdMaximaVenda)
            {
                String sMensagem = getString(R.string.msg_erro_limite_itens_carrinho).
                        replace("{0}", String.valueOf(materialCardapio.dNrQtdMaximaVenda).replace(".0", ""));
                new AlertaPadrao(this, this).abreDialogoPadrao(sMensagem, getString(R.string.atencao));
            }
            else
                confirmarInclusaoProduto();
        }
    }


    /**
     *
     * Realiza retorno do alerta padrão
     *
     */

    @SuppressWarnings("unchecked")

    private void realizaRetornoAlertaPadrao(Object...args) throws Exception
    {
        // args[0] is the chosen option and args[1] the dialog that produced it; option 1 on the
        // error dialog cancels, option 2 on the empty-cart dialog clears the saved cart before
        // adding, and option 2 on the exit question closes with result 1.
        int iOpcao = (int)args[0];
        AlertDialog dlg = (AlertDialog)args[1];
        if (iOpcao == 1)
        {
            if (dlg == dlgErro)
                finalizaJanelaComRetorno(RESULT_CANCELED);
        }
        else if (iOpcao == 2)
        {
            if (dlg == dlgEsvaziarCarrinho)
            {
                // **
                // ** Limpa carrinho de compras
                // **

                Apoio.excluiPrefsValorString(this, "PREFS_PEDIDO_CARRINHO");

                confirmarInclusaoProduto();

                finalizaJanelaComRetorno(RESULT_OK);

            }
            else
                if ((dlg == dlgPerguntaCancelar) && (iOpcao == 2))
                    Apoio.finalizaActivity(this, 1);         }
    }

    /**
     *
     * Finaliza a janela com o retorno especificado
     *
     * @param resultado Código de retorno
     *
     * @exception Exception Erro inesperado
     *
     */

    private void finalizaJanelaComRetorno(int resultado) throws Exception
    {

        // Closes with the given result, passing an intent that names FrmPrincipal.
        Intent intent = new Intent(this, FrmPrincipal.class);

        Apoio.finalizaActivity(this, resultado, intent);
    }


    /**
     *
     * Realiza retorno do botão voltar
     *
     */

    private void realizaRetornoVoltar() throws Exception
    {

        //** Todos os cardapios do produto combo

        boolean bFlEscondido = true;

        // ANDs the hidden flag of every group; all hidden, or no groups at all, leaves true and
        // asks before leaving, otherwise the screen closes with RESULT_CANCELED at once.
        for (int i = 0; i < materialCardapio.arrProdutosCombo.size(); i++)
        {
            bFlEscondido &= materialCardapio.arrProdutosCombo.get(i).bFlEscondeNoCombo;
        }

        //** Se todos os cardápios forem escondidos no combo, informa que o usuário vai cancelar a venda de todo o combo

        if (bFlEscondido)
            dlgPerguntaCancelar = new AlertaPadrao(this, this).abreDialogoPergunta(getString(R.string.msg_sair), getString(R.string.atencao));
        else
            Apoio.finalizaActivity(this, RESULT_CANCELED);
    }


}
