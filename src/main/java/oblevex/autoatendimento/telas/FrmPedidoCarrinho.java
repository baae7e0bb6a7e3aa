/*
 * Runs the cart screen of a self-service ordering app. The cart is read from preferences through
 * Apoio and shown with its items, service fee, one discount (coupon or loyalty), payment methods,
 * CPF, change, notes and delivery location. Almost every step reloads the cart from preferences
 * before using it, so the stored copy is the real state and the pedidoCarrinho field is a cache.
 * Async tasks, list adapters and dialogs report back through onReceiveData, and sub-screens report
 * back through onActivityResult by request code. Confirming runs the store's validation step, then
 * chained validators, then sends the order to the server or as WhatsApp text.
 */
package oblevex.autoatendimento.telas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.adapters.AdapterPedidoCarrinho;
import oblevex.autoatendimento.adapters.AdapterPedidoFormasPagamento;
import oblevex.autoatendimento.adapters.AdapterSugestaoCarrinho;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.AuxClientes;
import oblevex.autoatendimento.model.AuxMeiosPagamento;
import oblevex.autoatendimento.model.AuxObservacoes;
import oblevex.autoatendimento.model.Cardapio;
import oblevex.autoatendimento.model.CupomDesconto;
import oblevex.autoatendimento.model.FidelizacaoControleCarrinho;
import oblevex.autoatendimento.model.LocaisEntPreDefinidos;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.Material;
import oblevex.autoatendimento.model.ObjetoListaSelecao;
import oblevex.autoatendimento.model.PedidoCarrinho;
import oblevex.autoatendimento.model.PedidoCarrinhoItem;
import oblevex.autoatendimento.model.StatusPagamento;
import oblevex.autoatendimento.model.UsuariosCartoes;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.tasks.TaskAplicaCupomDesconto;
import oblevex.autoatendimento.tasks.TaskDadosCliente;
import oblevex.autoatendimento.tasks.TaskEnvioPedido;
import oblevex.autoatendimento.tasks.TaskListaMeiosPagamento;
import oblevex.autoatendimento.tasks.TaskListaSugestoesPedido;
import oblevex.autoatendimento.tasks.TaskRetornaLocaisEntrega;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

/**
 * onClick compares the clicked view against the views registered with oblevexClick as well as the
 * two summary rows registered directly, so every tap on this screen is routed through one method.
 */
public class FrmPedidoCarrinho extends OblevexActivity implements View.OnClickListener
{
    private Toolbar toolbar = null;
    private RecyclerView rcvCarrinho = null;
    private RecyclerView rcvFormasPagamento = null;

    private TextView lblTotal = null;
    private TextView lblSubTotal = null;
    private TextView lblTaxaServico = null;

    private TextView lblCPF = null;
    private TextView lblAdicionarCPF = null;

    private TextView lblObservacoesPedido = null;
    private TextView lblAdicionarObservacoesPedido = null;

    private TextView lblTroco = null;
    private TextView lblAdicionarTroco = null;

    private Button cmdConfirmarPedido = null;

    private OblevexClick oblevexClick = null;

    private LinearLayout lnlTroco = null;
    private LinearLayout lnlCPF = null;

    private AlertDialog dlgCancelarItem = null;
    private AlertDialog dlgSucesso = null;
    private AlertDialog dlgErro = null;
    private AlertDialog dlgLimparItens = null;
    private AlertDialog dlgTroco = null;
    private AlertDialog dlgValorMinimoCupom = null;
    private AlertDialog dlgValorMinimoCupomRemove = null;
    private AlertDialog dlgValorMinimoFidelidade = null;
    private AlertDialog dlgValorMinimoFidelidadeRemove = null;
    private AlertDialog dlgCancelarItemDesconto = null;
    private AlertDialog dlgCPFObrigatorio = null;

    private AlertDialog dlgLogin = null;

    private ImageView imgTipoCartao = null;
    private TextView lblNumeroCartao = null;
    private TextView lblAdicionarCartao = null;
    private LinearLayout lnlLegendaPagamento = null;
    private LinearLayout lnlAreaDadosPagamento = null;

    private LinearLayout lnlLegendaFormasPagamento = null;

    private LinearLayout lnlCupomDesconto = null;
    private TextView lblValorCupomDesconto = null;

    private LinearLayout lnlTituloLocalEntrega = null;
    private LinearLayout lnlAreaLocalEntrega = null;
    private EditText txtLocalEntrega = null;
    private TextView lblTituloLocalEntrega = null;

    private View viewLinhaLocalEntrega = null;
    private View viewLinhaObservacoesCompl = null;
    private LinearLayout lnlEnviarPedidoWhatsapp = null;

    private LinearLayout lnlResumoValores = null;
    private LinearLayout lnlTotalPedido = null;
    private ImageView imgMostraResumoValores = null;

    private LinearLayout lnlAreaSugestaoPedido = null;
    private RecyclerView rcvSugestao = null;

    private LinearLayout lnlAreaDesconto = null;

    private TextView lblCupomOuFidelidade = null;
    private LinearLayout lnlAdicionarDesconto = null;
    private TextView lblAdicionarDesconto = null;

    private Button cmdLocalEntrega = null;
    private AdapterPedidoCarrinho adapterPedidoCarrinho = null;
    private AdapterSugestaoCarrinho adapterSugestaoCarrinho = null;
    private AdapterPedidoFormasPagamento adapterPedidoFormasPagamento = null;

    /**
     * Index of the last clicked row, set by realizaCliqueListaPedido or
     * realizaCliqueSugestaoCarrinho. It points into pedidoCarrinho.arrItens when bMaterialSugestao
     * is false and into arrSugestaoPedido when it is true. It starts at -1, and the click handlers
     * ignore negative values.
     */
    private int iPosicaoAux = -1;
    /**
     * Cached cart, overwritten each time a method calls Apoio.obtemPedidoPrefs. Several methods
     * declare a local variable with the same name, so changes to that local copy reach this field
     * only after it is saved and reloaded.
     */
    private PedidoCarrinho pedidoCarrinho = null;
    private Loja lojaDados = null;

    /**
     * Text returned by the password screen (request 12) or the validation scanner (request 14).
     * The plain scanner path (request 11) resets it to empty. enviaPedido copies it into
     * sDsSenhaPedido.
     */
    private String sSenhaEnvioPedido = "";
    /**
     * Payment methods from TaskListaMeiosPagamento. Each element carries its own bSelecionado
     * flag, and marcaItemSelecionado keeps at most one of them selected.
     */
    private ArrayList<AuxMeiosPagamento> arrMeiosPagamento = new ArrayList<>();
    /**
     * Set by validaSelecao to the first selected method and read by enviaPedido,
     * retornaTaskEnvioPedido and chamaTelaPagamentoDigital. It stays null when the payment list is
     * not used, and enviaPedido then sends empty payment fields.
     */
    private AuxMeiosPagamento pagamentoSelecionado = null;
    
    /**
     * Combo being edited section by section. iItemAtualCombo is the index of the current section.
     * Both are reset together when the combo flow ends or is abandoned.
     */
    private Material materialCombo = null;
    private int iItemAtualCombo = 0;

    /**
     * Result of a successful send. It is handed to the final-ticket or digital-payment screens and
     * put into the result intent when this screen finishes with RESULT_OK.
     */
    private StatusPagamento statusPagamento = null;

    private ArrayList<Material> arrSugestaoPedido = new ArrayList<>();
    /**
     * True when the current product flow started from the suggestion strip rather than from a cart
     * row. It decides whether cart-item extras are sent and whether the favourite control is
     * hidden.
     */
    private boolean bMaterialSugestao = false;

    /**
     * Stays null until TaskRetornaLocaisEntrega succeeds. The location button becomes visible only
     * when this list is non-empty.
     */
    private ArrayList<LocaisEntPreDefinidos> arrLocaisEntrega = null;

    /**
     * Cleared after the discounts screen is opened from retornaTaskDadosCliente. It is also read
     * on the login return (request 1) to decide whether a mode-3 send resumes at once.
     */
    private boolean bVerFidelizacao = false;

    /*
    * iCdUsuarioMobile = -1 Não identificado, ou seja é a primeira vez que entrou
    * iCdUsuarioMobile > 0 Já logou e possui informações
    * iCdUsuarioMobile == 0 Já logou mas deseja seguir como Anonimo
     */

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before any findViewById call in iniciaControles, which is why it
        // comes before super.onCreate here.
        setContentView(R.layout.frm_pedido_carrinho);
        super.onCreate(savedInstanceState);
    }

    /**
     * Looks up every view once and wires the click targets. Views that start flows are registered
     * through an OblevexClick built on this activity.
     */
    @Override
    public void iniciaControles() throws Exception
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rcvCarrinho = (RecyclerView) findViewById(R.id.rcvCarrinho);
        rcvFormasPagamento = (RecyclerView) findViewById(R.id.rcvFormasPagamento);
        lblTotal = (TextView) findViewById(R.id.lblTotal);
        lblSubTotal = (TextView) findViewById(R.id.lblSubTotal);
        lblTaxaServico = (TextView) findViewById(R.id.lblTaxaServico);
        lblCPF = (TextView) findViewById(R.id.lblCPF);
        lblAdicionarCPF = (TextView) findViewById(R.id.lblAdicionarCPF);
        cmdConfirmarPedido = (Button) findViewById(R.id.cmdConfirmarPedido);

        lblObservacoesPedido = (TextView) findViewById(R.id.lblObservacoesPedido);
        lblAdicionarObservacoesPedido = (TextView) findViewById(R.id.lblAdicionarObservacoesPedido);

        lblTroco = (TextView) findViewById(R.id.lblTroco);
        lblAdicionarTroco = (TextView) findViewById(R.id.lblAdicionarTroco);

        lnlTroco = (LinearLayout) findViewById(R.id.lnlTroco);
        lnlCPF = (LinearLayout) findViewById(R.id.lnlCPF);

        imgTipoCartao = (ImageView) findViewById(R.id.imgTipoCartao);
        lblNumeroCartao = (TextView) findViewById(R.id.lblNumeroCartao);
        lblAdicionarCartao = (TextView) findViewById(R.id.lblAdicionarCartao);

        lnlLegendaPagamento = (LinearLayout) findViewById(R.id.lnlLegendaPagamento);
        lnlAreaDadosPagamento = (LinearLayout) findViewById(R.id.lnlAreaDadosPagamento);
        lnlLegendaFormasPagamento = (LinearLayout) findViewById(R.id.lnlLegendaFormasPagamento);
        lnlCupomDesconto = (LinearLayout) findViewById(R.id.lnlCupomDesconto);
        lblValorCupomDesconto = (TextView) findViewById(R.id.lblValorCupomDesconto);

        lnlTituloLocalEntrega = (LinearLayout) findViewById(R.id.lnlTituloLocalEntrega);
        lnlAreaLocalEntrega = (LinearLayout) findViewById(R.id.lnlAreaLocalEntrega);
        txtLocalEntrega = (EditText) findViewById(R.id.txtLocalEntrega);
        lblTituloLocalEntrega = (TextView) findViewById(R.id.lblTituloLocalEntrega);
        viewLinhaLocalEntrega = (View) findViewById(R.id.viewLinhaLocalEntrega);
        viewLinhaObservacoesCompl = (View) findViewById(R.id.viewLinhaObservacoesCompl);
        lnlEnviarPedidoWhatsapp = (LinearLayout) findViewById(R.id.lnlEnviarPedidoWhatsapp);

        lnlTotalPedido = (LinearLayout) findViewById(R.id.lnlTotalPedido);
        lnlResumoValores = (LinearLayout) findViewById(R.id.lnlResumoValores);
        imgMostraResumoValores = (ImageView) findViewById(R.id.imgMostraResumoValores);

        lnlAreaSugestaoPedido = (LinearLayout)findViewById(R.id.lnlAreaSugestaoPedido);
        rcvSugestao = (RecyclerView)findViewById(R.id.rcvSugestao);

        lnlAreaDesconto = (LinearLayout)findViewById(R.id.lnlAreaDesconto);

        lblCupomOuFidelidade = (TextView)findViewById(R.id.lblCupomOuFidelidade);
        lnlAdicionarDesconto = (LinearLayout)findViewById(R.id.lnlAdicionarDesconto);
        lblAdicionarDesconto = (TextView)findViewById(R.id.lblAdicionarDesconto);

        cmdLocalEntrega = (Button) findViewById(R.id.cmdLocalEntrega);

        // A tap on the toolbar's back arrow arrives in onOptionsItemSelected as android.R.id.home,
        // which finishes this screen with RESULT_CANCELED.
        Apoio.carregaToolbarVoltar(toolbar, FrmPedidoCarrinho.this);

        oblevexClick = new OblevexClick(FrmPedidoCarrinho.this);
        cmdConfirmarPedido.setOnClickListener(oblevexClick);
        cmdLocalEntrega.setOnClickListener(oblevexClick);
        lblAdicionarCPF.setOnClickListener(oblevexClick);
        lblAdicionarTroco.setOnClickListener(oblevexClick);
        lblAdicionarObservacoesPedido.setOnClickListener(oblevexClick);
        lblAdicionarCartao.setOnClickListener(oblevexClick);
        lnlEnviarPedidoWhatsapp.setOnClickListener(oblevexClick);
        lnlAdicionarDesconto.setOnClickListener(oblevexClick);

        // These two rows only toggle the value summary and go straight to onClick, not through
        // oblevexClick.
        lnlTotalPedido.setOnClickListener(FrmPedidoCarrinho.this);
        lnlResumoValores.setOnClickListener(FrmPedidoCarrinho.this);
    }

    /**
     * Builds the screen from store settings. The order is: store data and card icon tint, then the
     * cart from preferences, then visibility by store flags, then the card, item list and totals.
     * The last step starts the task chain of payment methods, then delivery locations, then
     * suggestions, each started from the previous task's callback.
     */
    @Override
    public void carregaDados() throws Exception
    {
        lojaDados = Apoio.retornaDadosLoja(FrmPedidoCarrinho.this);

        Drawable drawable = ContextCompat.getDrawable(FrmPedidoCarrinho.this, R.drawable.cartao_padrao);

        // The card icon uses the store's custom colour when personalization is on and the app
        // colour resource otherwise. Color.parseColor throws IllegalArgumentException for a
        // malformed colour string, and the exception propagates to the caller.
        if(lojaDados != null && lojaDados.personalizacao != null && lojaDados.personalizacao.iFlPersonalizarAutoatend == 1)
        {
            drawable.setColorFilter(Color.parseColor(lojaDados.personalizacao.sDsCorApp), PorterDuff.Mode.SRC_ATOP);
        }
        else
        {
            drawable.setColorFilter(ContextCompat.getColor(FrmPedidoCarrinho.this, R.color.cor_app), PorterDuff.Mode.SRC_ATOP);
        }

        imgTipoCartao.setImageDrawable(drawable);

        lnlLegendaPagamento.setVisibility(View.GONE);
        lnlAreaDadosPagamento.setVisibility(View.GONE);
        viewLinhaObservacoesCompl.setVisibility(View.GONE);

        // Later lines dereference this cart without a null check, so a cart must already be stored
        // in preferences when this screen opens.
        pedidoCarrinho = Apoio.obtemPedidoPrefs(FrmPedidoCarrinho.this);

        // Sale mode 0 puts the table number from PREFS_MESA into the title, using 0 when the key
        // is missing. Both branches show the payment list and CPF row under the same condition;
        // the other branch also toggles the delivery divider.
        if(lojaDados.iFlModoVenda == 0)
        {
            toolbar.setTitle(getString(R.string.toolbar_pedido) + " - " + getString(R.string.mesa_titulo) + " " + Apoio.retornaPrefsValorInt(FrmPedidoCarrinho.this, "PREFS_MESA", 0));

            if(lojaDados.iFlPagtoCarrinho == 1 && (lojaDados.iFlTipoUsoAutoAtend == 2 || lojaDados.iFlTipoUsoAutoAtend == 3))
            {
                lnlLegendaFormasPagamento.setVisibility(View.VISIBLE);
                rcvFormasPagamento.setVisibility(View.VISIBLE);
                lnlCPF.setVisibility(View.VISIBLE);
            }
            else
            {
                lnlLegendaFormasPagamento.setVisibility(View.GONE);
                rcvFormasPagamento.setVisibility(View.GONE);
                lnlCPF.setVisibility(View.GONE);
            }
        }
        else
        {
            toolbar.setTitle(getString(R.string.toolbar_pedido));

            if(lojaDados.iFlPagtoCarrinho == 1 && (lojaDados.iFlTipoUsoAutoAtend == 2 || lojaDados.iFlTipoUsoAutoAtend == 3))
            {
                lnlLegendaFormasPagamento.setVisibility(View.VISIBLE);
                viewLinhaLocalEntrega.setVisibility(View.GONE);
                rcvFormasPagamento.setVisibility(View.VISIBLE);
                lnlCPF.setVisibility(View.VISIBLE);
            }
            else
            {
                lnlLegendaFormasPagamento.setVisibility(View.GONE);
                viewLinhaLocalEntrega.setVisibility(View.VISIBLE);
                rcvFormasPagamento.setVisibility(View.GONE);
                lnlCPF.setVisibility(View.GONE);
            }
        }

        // The discount area is shown only when discounts or loyalty are enabled and cart payment
        // is on. In every other case the coupon is cleared and the cart is saved. A loyalty entry
        // already in the cart is not touched here.
        if(lojaDados.iFlDescontoHabilitado == 1 || lojaDados.iFlPermiteFidelizacao == 1)
        {
            if (lojaDados.iFlPagtoCarrinho != 1)
            {
                lnlAreaDesconto.setVisibility(View.GONE);
                lnlCupomDesconto.setVisibility(View.GONE);

                lblValorCupomDesconto.setText(Apoio.formataNumeroComMoedaV2(0.00, getString(R.string.tipo_moeda), 2));

                pedidoCarrinho.cupomDesconto = null;
                pedidoCarrinho.sDsCupom = "";
                Apoio.atualizaPedidoCarrinho(FrmPedidoCarrinho.this, pedidoCarrinho);
            }
            else
            {
                lnlAreaDesconto.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            lnlAreaDesconto.setVisibility(View.GONE);
            lnlCupomDesconto.setVisibility(View.GONE);

            lblValorCupomDesconto.setText(Apoio.formataNumeroComMoedaV2(0.00, getString(R.string.tipo_moeda), 2));

            pedidoCarrinho.cupomDesconto = null;
            pedidoCarrinho.sDsCupom = "";
            Apoio.atualizaPedidoCarrinho(FrmPedidoCarrinho.this, pedidoCarrinho);
        }

        // Usage mode 0 turns the confirm button into a clear-cart button, and
        // verificaOpcaoUtilizacaoAplicativo then asks to clear the items. Mode 3 replaces the
        // button with the WhatsApp row. Every other mode shows the normal confirm label.
        if(lojaDados.iFlTipoUsoAutoAtend == 0)
        {
            lnlEnviarPedidoWhatsapp.setVisibility(View.GONE);
            cmdConfirmarPedido.setVisibility(View.VISIBLE);
            cmdConfirmarPedido.setText(R.string.limpar_itens);
        }
        else if(lojaDados.iFlTipoUsoAutoAtend == 3)
        {
            lnlEnviarPedidoWhatsapp.setVisibility(View.VISIBLE);
            cmdConfirmarPedido.setVisibility(View.GONE);
        }
        else
        {
            lnlEnviarPedidoWhatsapp.setVisibility(View.GONE);
            cmdConfirmarPedido.setVisibility(View.VISIBLE);
            cmdConfirmarPedido.setText(R.string.confirmar_pedido);
        }

        // When the store uses a delivery location, the field and its title use the store's own
        // label text. The divider below it is shown only when cart payment is off, because the
        // payment list otherwise follows directly.
        if(lojaDados.iFlUtilizaLocalEntrega == 1)
        {
            lnlTituloLocalEntrega.setVisibility(View.VISIBLE);
            lnlAreaLocalEntrega.setVisibility(View.VISIBLE);
            viewLinhaObservacoesCompl.setVisibility(View.VISIBLE);
            lblTituloLocalEntrega.setText(lojaDados.sDsLocalEntrega);

            if(lojaDados != null && lojaDados.iFlPagtoCarrinho != 1)
            {
                viewLinhaLocalEntrega.setVisibility(View.VISIBLE);
            }
            else
            {
                viewLinhaLocalEntrega.setVisibility(View.GONE);
            }
        }
        else
        {
            lnlTituloLocalEntrega.setVisibility(View.GONE);
            lnlAreaLocalEntrega.setVisibility(View.GONE);
            viewLinhaLocalEntrega.setVisibility(View.GONE);

            if(lojaDados != null && lojaDados.iFlPagtoCarrinho != 1)
            {
                viewLinhaObservacoesCompl.setVisibility(View.VISIBLE);
            }
            else
            {
                viewLinhaObservacoesCompl.setVisibility(View.GONE);
            }
        }

        // Hiding prices removes the discount area and both value rows. It also hides whichever
        // divider the block above showed when cart payment is off.
        if(lojaDados.iFlEsconderPrecoCarrinhoAutoatend == 1)
        {
            lnlAreaDesconto.setVisibility(View.GONE);
            lnlTotalPedido.setVisibility(View.GONE);
            lnlResumoValores.setVisibility(View.GONE);

            if(lojaDados != null && lojaDados.iFlPagtoCarrinho != 1)
            {
                if(lojaDados.iFlUtilizaLocalEntrega == 1)
                {
                    viewLinhaLocalEntrega.setVisibility(View.GONE);
                }
                else
                {
                    viewLinhaObservacoesCompl.setVisibility(View.GONE);
                }
            }
        }

        // The card area is hidden again here. It becomes visible only from marcaItemSelecionado,
        // for payment type 3 in usage mode 2.
        lnlTroco.setVisibility(View.GONE);

        lnlLegendaPagamento.setVisibility(View.GONE);
        lnlAreaDadosPagamento.setVisibility(View.GONE);
        carregaDadosCartao();

        // carregaDadosPedido rebinds the list and computes the totals. obtemMeiosPagamento then
        // starts the chain of three tasks.
        carregaDadosPedido();
        obtemMeiosPagamento();

        // This final check overrides every earlier setting of viewLinhaObservacoesCompl in this
        // method. The notes divider follows only whether the delivery-location area ended up
        // visible.
        if(lnlAreaLocalEntrega.getVisibility() == View.VISIBLE)
        {
            viewLinhaObservacoesCompl.setVisibility(View.VISIBLE);
        }
        else
        {
            viewLinhaObservacoesCompl.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true for every menu item, so no item selection is passed on. Any exception is
     * written to the error log and shown in a dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);

        try
        {
            switch (item.getItemId())
            {
                case android.R.id.home:
                    Apoio.finalizaActivity(FrmPedidoCarrinho.this, Activity.RESULT_CANCELED);
                    break;
            }
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(FrmPedidoCarrinho.this), Apoio.getArqErr());
            new AlertaPadrao(FrmPedidoCarrinho.this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }

        return true;
    }

    /**
     * Dispatches taps by view identity. The confirm button and the WhatsApp row share one path, so
     * both run the store's validation step first.
     */
    @Override
    public void onClick(View v)
    {
        try
        {
            if(v == cmdConfirmarPedido)
            {
                verificaOpcaoUtilizacaoAplicativo();
            }
            else if(v == lblAdicionarCPF)
            {
                // Edit-text types are 1 for order notes, 2 for CPF and 3 for change. Request 9
                // returns the text to realizaTratamentoObservacoesPedido.
                chamaTelaGenericaObservacao(2, false, 9);
            }
            else if(v == lblAdicionarObservacoesPedido)
            {
                chamaTelaGenericaObservacao(1, false, 9);
            }
            else if(v == lblAdicionarTroco)
            {
                chamaTelaGenericaObservacao(3, false, 9);
            }
            else if(v == lblAdicionarCartao)
            {
                verificaUsuarioLogadoCartao();
            }
            else if(v == lnlEnviarPedidoWhatsapp)
            {
                verificaOpcaoUtilizacaoAplicativo();
            }
            else if(v == lnlResumoValores)
            {
                // Tapping the open summary hides it, and tapping the total row shows it again.
                mostraOuEscondeAreaResumoValores(false);
            }
            else if(v == lnlTotalPedido)
            {
                mostraOuEscondeAreaResumoValores(true);
            }
            else if(v == lnlAdicionarDesconto)
            {
                adicionaDescontosCarrinho();
            }
            else if(v == cmdLocalEntrega)
            {
                chamatTelaSelecaoLocal();
            }
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(FrmPedidoCarrinho.this), Apoio.getArqErr());
            new AlertaPadrao(FrmPedidoCarrinho.this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    /**
     * Single callback for adapters, tasks and dialogs. classe identifies the sender, b is the
     * task's success flag, and objects carries the payload: the result on success, or an error
     * message in objects[0] on failure.
     */
    @Override
    public void onReceiveData(Class classe, int iIdView, boolean b, Object... objects)
    {
        try
        {
            if(classe == AdapterPedidoCarrinho.class)
            {
                realizaCliqueListaPedido(iIdView, objects);
            }
            else if (classe == TaskEnvioPedido.class)
            {
                retornaTaskEnvioPedido(iIdView, b, objects);
            }
            else if(classe == AdapterPedidoFormasPagamento.class)
            {
                realizaCliqueListaFormasPagamento(iIdView, objects);
            }
            else if(classe == AdapterSugestaoCarrinho.class)
            {
                realizaCliqueSugestaoCarrinho(iIdView, objects);
            }
            else if(classe == TaskListaMeiosPagamento.class)
            {
                retornaTaskMeiosPagamento(b, objects);
            }
            else if(classe == TaskAplicaCupomDesconto.class)
            {
                retornaTaskAplicaCupomDesconto(b, objects);
            }
            else if(classe == AlertaPadrao.class)
            {
                realizaRetornoAlertaPadrao(objects);
            }
            else if(classe == TaskDadosCliente.class)
            {
                retornaTaskDadosCliente(b, objects);
            }
            else if(classe == TaskListaSugestoesPedido.class)
            {
                retornaTaskSugestoesPedido(b, objects);
            }
            else if(classe == TaskRetornaLocaisEntrega.class)
            {
                retornaTaskLocaisEntregaLoja(b, objects);
            }
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(FrmPedidoCarrinho.this), Apoio.getArqErr());
            new AlertaPadrao(FrmPedidoCarrinho.this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    /**
     * Request codes map to the screens this activity opens: 1 and 17 login, 7 product, 9 and 23
     * text entry, 11 and 14 scanners, 12 password, 16 cards, 22 digital payment, 25 location list,
     * 30 final ticket, 31 and 32 combo steps, 36 discounts, 40 phone identification.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        try
        {
            if(requestCode == 9)
            {
                if(resultCode == Activity.RESULT_OK)
                {
                    // On RESULT_OK the text-entry screen must return data with both extras; a
                    // missing TEXTO_PARAMETRO leaves a null string, which
                    // realizaTratamentoObservacoesPedido dereferences.
                    String sTexto = data.getStringExtra("TEXTO_PARAMETRO");
                    int iTipo = data.getIntExtra("TIPO_OBSERVACAO", 0);
                    realizaTratamentoObservacoesPedido(sTexto, iTipo);
                }
            }

            // This if starts a new chain, so after the request-9 branch the remaining codes are
            // still compared; none of them equals 9.
            if(requestCode == 23)
            {
                if(resultCode == Activity.RESULT_OK)
                {
                    String sTexto = data.getStringExtra("TEXTO_PARAMETRO");
                    int iTipo = data.getIntExtra("TIPO_OBSERVACAO", 0);
                    realizaTratamentoObservacoesPedido(sTexto, iTipo);
                    // Request 23 comes from the CPF-required dialog. After the CPF is stored,
                    // confirmation is retried with bSemValidarCliente true, as the validation
                    // screens do.
                    realizaCliqueConfirmacaoPedido(true);
                }
            }
            else if(requestCode == 7)
            {
                // Request 7 is the product screen opened from chamaTelaProduto for a non-combo
                // item. Its check runs for every result code, and it clears the favourite key
                // first.
                realizaVerificacaoValorMinimoCuponsFidelizacoes(resultCode, data);
            }
            else if(requestCode == 1)
            {
                if(resultCode == Activity.RESULT_OK)
                {
                    UsuariosMobile usuariosMobile = Apoio.retornaUsuario(FrmPedidoCarrinho.this);
                    // A send in mode 3 resumes with its checks at once: enviaPedido fetches the
                    // customer data for the WhatsApp text.
                    if(usuariosMobile != null && usuariosMobile.lCdUsuario != 0 && lojaDados.iFlTipoUsoAutoAtend == 3 && !bVerFidelizacao)
                    {
                        realizaCliqueConfirmacaoPedido(false);
                    }
                    else if(usuariosMobile != null && usuariosMobile.lCdUsuario != 0)
                    {
                        // For any other logged-in return, the customer data is fetched.
                        // retornaTaskDadosCliente then opens discounts or resumes the send,
                        // depending on bVerFidelizacao.
                        obtemMeusDados();
                    }
                }
            }
            else if(requestCode == 16)
            {
                // The card list screen is checked on any result, because a card may have been
                // added or removed there.
                carregaDadosCartao();
            }
            else if(requestCode == 17)
            {
                if(resultCode == Activity.RESULT_OK)
                {
                    UsuariosMobile usuariosMobile = Apoio.retornaUsuario(FrmPedidoCarrinho.this);
                    if(usuariosMobile != null && usuariosMobile.lCdUsuario != 0)
                    {
                        // Request 17 is the login opened from the card button. After a successful
                        // login the card list opens directly.
                        chamaTelaMinhasFormasPagamento();
                    }
                }
            }
            else if (requestCode == 11)
            {
                if(resultCode == Activity.RESULT_OK)
                {
                    // The plain scanner carries no password, so an earlier value is cleared before
                    // confirmation is retried.
                    sSenhaEnvioPedido = "";
                    realizaCliqueConfirmacaoPedido(true);
                }
            }
            else if (requestCode == 12 || requestCode == 14)
            {
                if(resultCode == Activity.RESULT_OK)
                {
                    // The password screen and the validation scanner both return text that is sent
                    // as the order password.
                    sSenhaEnvioPedido = data.getStringExtra("TEXTO_PARAMETRO");
                    realizaCliqueConfirmacaoPedido(true);
                }
            }
            else if (requestCode == 22)
            {
                Apoio.carregaToolbarVoltar(toolbar, FrmPedidoCarrinho.this);

                // The digital-payment screen must return data with ITEM_STATUS_PAGTO on every
                // result, because it is read before the result code is checked. Result 1 is
                // treated like success. Any other result shows the returned message in dlgErro,
                // and closing that dialog finishes this screen with result 1.
                statusPagamento = (StatusPagamento) data.getSerializableExtra("ITEM_STATUS_PAGTO");
                if(resultCode == Activity.RESULT_OK || resultCode == 1)
                {
                    chamaTelaFichaPedido(statusPagamento);
                }
                else {
                    dlgErro = new AlertaPadrao(FrmPedidoCarrinho.this, FrmPedidoCarrinho.this).abreDialogoPadrao(statusPagamento.sDsMensagem, getString(R.string.atencao));
                }
            }
            else if(requestCode == 31)
            {
                Cardapio cardapio = null;
                if(resultCode == Activity.RESULT_OK)
                {
                    // Only a successful section step carries the edited section. Cancel and result
                    // 1 pass null, which realizaRetornoSessaoCombo does not read in those cases.
                    cardapio = (Cardapio) data.getSerializableExtra("EXTRA_MATERIAL");
                }

                realizaRetornoSessaoCombo(resultCode, cardapio);
            }
            else if(requestCode == 32)
            {
                realizaRetornoConcluirCombo(resultCode, data);
            }
            else if(requestCode == 30)
            {
                Intent intent = new Intent(FrmPedidoCarrinho.this, FrmPedidoCarrinho.class);
                intent.putExtra("ITEM_STATUS_PAGTO", statusPagamento);

                // When the final-ticket screen returns with any result, this screen finishes with
                // RESULT_OK and hands the stored payment status back in the result intent.
                Apoio.finalizaActivity(FrmPedidoCarrinho.this, Activity.RESULT_OK, intent);
            }
            else if(requestCode == 36)
            {
                realizaRetornoCarinhoDescontos(resultCode);
            }
            else if(requestCode == 25)
            {
                preencheLocalEntregaSelecionado(resultCode, data);
            }
            else if(requestCode == 40)
            {
                if(resultCode == Activity.RESULT_OK)
                {
                    // The phone entered for split-table identification is kept in
                    // PREFS_TELEFONE_IDENTIFICACAO and attached to an order sent without a
                    // customer.
                    String sTelefoneIdentificacao = data.getStringExtra("TELEFONE_IDENTIFICACAO");
                    Apoio.gravaPrefsValorString(FrmPedidoCarrinho.this, "PREFS_TELEFONE_IDENTIFICACAO", sTelefoneIdentificacao);

                    montaPedidoSemClienteParaEnvio(sTelefoneIdentificacao);
                }
            }
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(FrmPedidoCarrinho.this), Apoio.getArqErr());
            new AlertaPadrao(FrmPedidoCarrinho.this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    private void preencheListaFormasPagamento() throws Exception
    {
        adapterPedidoFormasPagamento = new AdapterPedidoFormasPagamento(FrmPedidoCarrinho.this, this, arrMeiosPagamento);
        // A one-column vertical grid behaves as a simple list. Nested scrolling is turned off so
        // the list moves with the surrounding scroll view instead of scrolling on its own.
        rcvFormasPagamento.setLayoutManager(new GridLayoutManager(FrmPedidoCarrinho.this, 1, GridLayoutManager.VERTICAL, false));
        rcvFormasPagamento.setAdapter(adapterPedidoFormasPagamento);
        rcvFormasPagamento.setNestedScrollingEnabled(false);
        adapterPedidoFormasPagamento.notifyDataSetChanged();
    }

    private void carregaDadosPedido() throws Exception
    {
        // The adapter receives the item list of this freshly loaded copy. Later changes stored in
        // preferences appear only after this method runs again.
        pedidoCarrinho = Apoio.obtemPedidoPrefs(FrmPedidoCarrinho.this);
        adapterPedidoCarrinho = new AdapterPedidoCarrinho(FrmPedidoCarrinho.this, this, pedidoCarrinho.arrItens);
        rcvCarrinho.setLayoutManager(new GridLayoutManager(FrmPedidoCarrinho.this, 1, GridLayoutManager.VERTICAL, false));
        rcvCarrinho.setAdapter(adapterPedidoCarrinho);
        rcvCarrinho.setNestedScrollingEnabled(false);
        adapterPedidoCarrinho.notifyDataSetChanged();

        carregaTotaisPedido();
    }

    /**
     * The current label text is passed as the starting value for types 1, 2 and 3, and an empty
     * string for any other type. iIdentificador is the request code, 9 normally and 23 when the
     * CPF is mandatory.
     */
    private void chamaTelaGenericaObservacao(int iTipo, boolean bObrigatorio, int iIdentificador) throws Exception
    {
        Intent intent = new Intent(FrmPedidoCarrinho.this, FrmAdicionarObservacoesGenerico.class);
        intent.putExtra("TEXTO_PARAMETRO", iTipo == 1 ? lblObservacoesPedido.getText().toString().trim() : iTipo == 2 ? lblCPF.getText().toString().trim()  : iTipo == 3 ? lblTroco.getText().toString().trim() : "");
        intent.putExtra("TIPO_OBSERVACAO", iTipo);
        intent.putExtra("OBRIGATORIO", bObrigatorio);
        startActivityForResult(intent, iIdentificador);
    }

    /**
     * The first selected method wins and is stored in pagamentoSelecionado even when the card
     * check then fails. In usage mode 2 with cart payment, type 3 also needs a stored card. With
     * nothing selected, a dialog is shown and false is returned.
     */
    private boolean validaSelecao() throws Exception
    {
        for(AuxMeiosPagamento auxiliar : arrMeiosPagamento)
        {
            if(auxiliar.bSelecionado)
            {
                pagamentoSelecionado = auxiliar;

                if(lojaDados != null && lojaDados.iFlTipoUsoAutoAtend == 2 && lojaDados.iFlPagtoCarrinho == 1)
                {
                    UsuariosCartoes cartao = Apoio.retornaCartao(FrmPedidoCarrinho.this);

                    if(pagamentoSelecionado.iFlTipo == 3 && cartao == null)
                    {
                        new AlertaPadrao(FrmPedidoCarrinho.this, null).abreDialogoPadrao(getString(R.string.msg_erro_selecionar_cartao_pagamento), getString(R.string.atencao));
                        return false;
                    }
                }

                return true;
            }
        }

        new AlertaPadrao(FrmPedidoCarrinho.this, null).abreDialogoPadrao(getString(R.string.msg_erro_selecionar_forma_pagamento), getString(R.string.atencao));

        return false;
    }

    /**
     * Passes when the cart already has a user, or when a stored user is adopted into it. Otherwise
     * it opens login on request 1 and returns false. Login opened here clears bVerFidelizacao, so
     * the send resumes after it; the discounts button sets it again after calling this method, and
     * retornaTaskDadosCliente uses it to choose between opening discounts and resuming the send.
     */
    private boolean validaUsuarioLogado() throws Exception
    {
        boolean bResultado = true;
        PedidoCarrinho pedidoCarrinho = Apoio.obtemPedidoPrefs(FrmPedidoCarrinho.this);
        UsuariosMobile usuariosMobile = Apoio.retornaUsuario(FrmPedidoCarrinho.this);

        if(pedidoCarrinho.iCdUsuarioMobile == -1 || usuariosMobile == null || usuariosMobile.lCdUsuario == 0)
        {
            if(usuariosMobile != null && usuariosMobile.lCdUsuario != 0)
            {
                pedidoCarrinho.iCdUsuarioMobile = (int) Apoio.retornaUsuario(FrmPedidoCarrinho.this).lCdUsuario;
                Apoio.atualizaPedidoCarrinho(FrmPedidoCarrinho.this, pedidoCarrinho);
            }
            else
            {
                bResultado = false;
                chamaTelaLogin();
                bVerFidelizacao = false;
            }
        }

        return bResultado;
    }

    /**
     * Only applies when the store uses a delivery location. Text that is only whitespace counts as
     * empty.
     */
    private boolean validaLocalEntrega() throws Exception
    {
        boolean bResultado = true;

        if(lojaDados.iFlUtilizaLocalEntrega == 1)
        {
            if (txtLocalEntrega.getText().toString().trim().length() == 0)
            {
                bResultado = false;
                new AlertaPadrao(FrmPedidoCarrinho.this, null).abreDialogoPadrao(getString(R.string.msg_erro_local_entrega_obrigatorio), getString(R.string.atencao));
            }
        }

        return bResultado;
    }

    /**
     * Compares the subtotal dNrValor, before service fee and discount, with the store minimum; a
     * minimum of 0 disables the check. Example: minimum 30.00 and subtotal 25.50 fail, and the
     * message shows 30.00 formatted with the currency string.
     */
    private boolean validaValorPedidoMinimo() throws Exception
    {
        boolean bResultado = true;

        if(lojaDados.dNrPedidoMinimoAutoatendimento > 0)
        {
            PedidoCarrinho pedidoCarrinho = Apoio.obtemPedidoPrefs(FrmPedidoCarrinho.this);

            if(pedidoCarrinho.dNrValor < lojaDados.dNrPedidoMinimoAutoatendimento)
            {
                bResultado = false;

                String sMensagem = getString(R.string.msg_erro_valor_minimo_pedido).replace("{0}", Apoio.formataNumeroComMoedaV2(lojaDados.dNrPedidoMinimoAutoatendimento, getString(R.string.tipo_moeda), 2));

                new AlertaPadrao(FrmPedidoCarrinho.this, null).abreDialogoPadrao(sMensagem, getString(R.string.atencao));
            }
        }

        return bResultado;
    }

    /**
     * Same adoption rule as validaUsuarioLogado, but without opening login. False means no user is
     * stored, and the callers then take the path without a customer.
     */
    private boolean validaUsuarioLogadoSemLogin() throws Exception
    {
        boolean bResultado = true;
        PedidoCarrinho pedidoCarrinho = Apoio.obtemPedidoPrefs(FrmPedidoCarrinho.this);
        UsuariosMobile usuariosMobile = Apoio.retornaUsuario(FrmPedidoCarrinho.this);

        if(pedidoCarrinho.iCdUsuarioMobile == -1 || usuariosMobile == null || usuariosMobile.lCdUsuario == 0)
        {
            if(usuariosMobile != null && usuariosMobile.lCdUsuario != 0)
            {
                pedidoCarrinho.iCdUsuarioMobile = (int) Apoio.retornaUsuario(FrmPedidoCarrinho.this).lCdUsuario;
                Apoio.atualizaPedidoCarrinho(FrmPedidoCarrinho.this, pedidoCarrinho);
            }
            else
            {
                bResultado = false;
            }
        }
        return bResultado;
    }

    /**
     * Combos are edited one section at a time, starting at iItemAtualCombo. A hidden first section
     * is filled with its minimum quantity on its first product and skipped through
     * realizaRetornoSessaoCombo without being shown. This requires at least one section, and at
     * least one product in the hidden section.
     */
    private void chamaTelaProduto(Material materialClique) throws Exception
    {
        if(materialClique.bCombo)
        {
            materialCombo = materialClique;

            if(materialCombo.arrProdutosCombo.get(0).bFlEscondeNoCombo)
            {
                materialCombo.arrProdutosCombo.get(0).arrProdutos.get(0).iQuantidade = materialCombo.arrProdutosCombo.get(0).iNrQuantidadeMinima;
                realizaRetornoSessaoCombo(Activity.RESULT_OK, materialCombo.arrProdutosCombo.get(0));
            }
            else {
                Intent intent = new Intent(FrmPedidoCarrinho.this, FrmSecaoCombo.class);
                intent.putExtra("EXTRA_MATERIAL", materialClique);
                intent.putExtra("EXTRA_POSICAO_COMBO", iItemAtualCombo);
                intent.putExtra("EXIBE_MENSAGEM", true);
                intent.putExtra("ESCONDE_FAVORITO", !bMaterialSugestao);
                startActivityForResult(intent, 31);
            }
        }
        else
        {
            Intent intentMateriais = new Intent(FrmPedidoCarrinho.this, FrmMaterialCardapio.class);

            pedidoCarrinho = Apoio.obtemPedidoPrefs(FrmPedidoCarrinho.this);

            // A cart row sends the item and its position so the product screen can edit it in
            // place. A suggestion sends only the material, as a new product.
            if(!bMaterialSugestao)
            {
                intentMateriais.putExtra("PRODUTO_CARRINHO", pedidoCarrinho.arrItens.get(iPosicaoAux));
                intentMateriais.putExtra("POSICAO_PRODUTO_CARRINHO", iPosicaoAux);
            }

            intentMateriais.putExtra("ITEM_PEDIDO_MATERIAL", materialClique);
            intentMateriais.putExtra("ESCONDE_FAVORITO", !bMaterialSugestao);
            // ESCONDE_FAVORITO is true for cart items and false for suggestions. The result
            // returns as request 7 to realizaVerificacaoValorMinimoCuponsFidelizacoes.
            startActivityForResult(intentMateriais, 7);
        }
    }

    private void chamaTelaLogin() throws Exception
    {
        Intent intent = new Intent(FrmPedidoCarrinho.this, FrmLogin.class);
        // RETORNAR_COMPRA is set on the login screen for this flow. Request 1 is handled in
        // onActivityResult.
        intent.putExtra("RETORNAR_COMPRA", true);
        startActivityForResult(intent, 1);
    }

    /**
     * Keeps exactly one method selected. Example: a tap on index 2 of four sets the flags to
     * false, false, true, false. Type 1 then shows the change row and asks whether change is
     * needed, and a yes opens change entry. Every other type clears any stored change and saves
     * the cart.
     */
    private void marcaItemSelecionado(int iPosicaoItemClicado) throws Exception
    {
        int iQuantidade = arrMeiosPagamento.size();

        for(int iIndice = 0; iIndice < iQuantidade; iIndice++)
        {
            AuxMeiosPagamento auxiliar = arrMeiosPagamento.get(iIndice);

            if(iIndice != iPosicaoItemClicado)
            {
                auxiliar.bSelecionado = false;
            }
            else
            {
                auxiliar.bSelecionado = true;
            }

            arrMeiosPagamento.set(iIndice, auxiliar);
        }

        adapterPedidoFormasPagamento.notifyDataSetChanged();

        AuxMeiosPagamento meiosPagamento = arrMeiosPagamento.get(iPosicaoItemClicado);

        if(meiosPagamento.iFlTipo == 1)
        {
            lnlTroco.setVisibility(View.VISIBLE);

            lnlLegendaPagamento.setVisibility(View.GONE);
            lnlAreaDadosPagamento.setVisibility(View.GONE);

            if(lojaDados.iFlUtilizaLocalEntrega == 1)
            {
                viewLinhaLocalEntrega.setVisibility(View.VISIBLE);
            }
            else
            {
                viewLinhaLocalEntrega.setVisibility(View.GONE);
            }

            dlgTroco = new AlertaPadrao(FrmPedidoCarrinho.this, FrmPedidoCarrinho.this).abreDialogoPergunta(getString(R.string.msg_deseja_troco), getString(R.string.atencao));
        }
        else if(meiosPagamento.iFlTipo == 2)
        {
            lnlTroco.setVisibility(View.GONE);
            pedidoCarrinho = Apoio.obtemPedidoPrefs(FrmPedidoCarrinho.this);

            lblTroco.setText("");
            lblTroco.setVisibility(View.GONE);
            lblAdicionarTroco.setText(getString(R.string.adicionar));
            pedidoCarrinho.dNrValorTroco = 0.00;
            Apoio.atualizaPedidoCarrinho(FrmPedidoCarrinho.this, pedidoCarrinho);

            lnlLegendaPagamento.setVisibility(View.GONE);
            lnlAreaDadosPagamento.setVisibility(View.GONE);

            if(lojaDados.iFlUtilizaLocalEntrega == 1)
            {
                viewLinhaLocalEntrega.setVisibility(View.VISIBLE);
            }
            else
            {
                viewLinhaLocalEntrega.setVisibility(View.GONE);
            }
        }
        else if(meiosPagamento.iFlTipo == 3)
        {
            lnlTroco.setVisibility(View.GONE);
            pedidoCarrinho = Apoio.obtemPedidoPrefs(FrmPedidoCarrinho.this);

            lblTroco.setText("");
            lblTroco.setVisibility(View.GONE);
            lblAdicionarTroco.setText(getString(R.string.adicionar));
            pedidoCarrinho.dNrValorTroco = 0.00;
            Apoio.atualizaPedidoCarrinho(FrmPedidoCarrinho.this, pedidoCarrinho);

            // The card area appears only for type 3 in usage mode 2. Both branches set the
            // delivery divider the same way.
            if(lojaDados != null && lojaDados.iFlTipoUsoAutoAtend == 2)
            {
                lnlLegendaPagamento.setVisibility(View.VISIBLE);
                lnlAreaDadosPagamento.setVisibility(View.VISIBLE);
                if(lojaDados.iFlUtilizaLocalEntrega == 1)
                {
                    viewLinhaLocalEntrega.setVisibility(View.VISIBLE);
                }
                else
                {
                    viewLinhaLocalEntrega.setVisibility(View.GONE);
                }
            }
            else
            {
                lnlLegendaPagamento.setVisibility(View.GONE);
                lnlAreaDadosPagamento.setVisibility(View.GONE);
                if(lojaDados.iFlUtilizaLocalEntrega == 1)
                {
                    viewLinhaLocalEntrega.setVisibility(View.VISIBLE);
                }
                else
                {
                    viewLinhaLocalEntrega.setVisibility(View.GONE);
                }
            }
        }
        else if(meiosPagamento.iFlTipo == 4 || meiosPagamento.iFlTipo == 9)
        {
            lnlTroco.setVisibility(View.GONE);
            pedidoCarrinho = Apoio.obtemPedidoPrefs(FrmPedidoCarrinho.this);

            lblTroco.setText("");
            lblTroco.setVisibility(View.GONE);
            lblAdicionarTroco.setText(getString(R.string.adicionar));
            pedidoCarrinho.dNrValorTroco = 0.00;
            Apoio.atualizaPedidoCarrinho(FrmPedidoCarrinho.this, pedidoCarrinho);

            lnlLegendaPagamento.setVisibility(View.GONE);
            lnlAreaDadosPagamento.setVisibility(View.GONE);
        }
        else
        {
            lnlTroco.setVisibility(View.GONE);
            pedidoCarrinho = Apoio.obtemPedidoPrefs(FrmPedidoCarrinho.this);

            lblTroco.setText("");
            lblTroco.setVisibility(View.GONE);
            lblAdicionarTroco.setText(getString(R.string.adicionar));
            pedidoCarrinho.dNrValorTroco = 0.00;
            Apoio.atualizaPedidoCarrinho(FrmPedidoCarrinho.this, pedidoCarrinho);

            lnlLegendaPagamento.setVisibility(View.GONE);
            lnlAreaDadosPagamento.setVisibility(View.GONE);
        }
    }

    /**
     * Works on a fresh copy of the cart. The total is parsed back from lblTotal, so it already
     * includes fee and discount, is floored at zero, and depends on carregaTotaisPedido having
     * run.
     */
    private void enviaPedido() throws Exception
    {
        PedidoCarrinho pedidoCarrinho = Apoio.obtemPedidoPrefs(FrmPedidoCarrinho.this);
        double dNrTotalPedido = Apoio.converteNumeroFormatadoParaDouble(FrmPedidoCarrinho.this, lblTotal.getText().toString());

        pedidoCarrinho.sDsLocalEntrega = txtLocalEntrega.getText().toString();

        // A change value must be above the total, and 0 means no change. Example: with a total of
        // 42.50, change of 40.00 stops the send, while 50.00 passes.
        if (pedidoCarrinho.dNrValorTroco > 0.00 && pedidoCarrinho.dNrValorTroco <= dNrTotalPedido)
        {
            new AlertaPadrao(FrmPedidoCarrinho.this, null).abreDialogoPadrao(getString(R.string.msg_erro_valida_troco), getString(R.string.atencao));
            return;
        }

        // Only one discount is checked, and the coupon takes priority over loyalty. Below its
        // minimum, a question dialog opens. Confirming removes the discount in
        // realizaRetornoAlertaPadrao, and the user has to tap confirm again to send.
        if(pedidoCarrinho.cupomDesconto != null)
        {
            if(pedidoCarrinho.dNrValor < pedidoCarrinho.cupomDesconto.dNrValorMinimo)
            {
                String sMensagem = getString(R.string.msg_erro_valor_minimo).replace("{0}", Apoio.formataNumeroComMoedaV2(pedidoCarrinho.cupomDesconto.dNrValorMinimo, getString(R.string.tipo_moeda), 2));

                dlgValorMinimoCupom = new AlertaPadrao(FrmPedidoCarrinho.this, FrmPedidoCarrinho.this).abreDialogoPergunta(sMensagem, getString(R.string.atencao));
                return;
            }
        }
        else if (pedidoCarrinho.fidelizacaoControleCarrinho != null)
        {
            if(pedidoCarrinho.dNrValor < pedidoCarrinho.fidelizacaoControleCarrinho.dValorMinimo)
            {
                String sMensagem = getString(R.string.msg_erro_fidelizacao_valor_minimo).replace("{0}", Apoio.formataNumeroComMoedaV2(pedidoCarrinho.fidelizacaoControleCarrinho.dValorMinimo, getString(R.string.tipo_moeda), 2));

                dlgValorMinimoFidelidade = new AlertaPadrao(FrmPedidoCarrinho.this, FrmPedidoCarrinho.this).abreDialogoPergunta(sMensagem, getString(R.string.atencao));
                return;
            }
        }

        // Prunes empty combo products on this copy; the copy is saved to preferences only on the
        // mode-3 path with a logged-in user.
        preparacaoEnvioPedidoCarrinho(pedidoCarrinho);

        if(pagamentoSelecionado != null)
        {
            pedidoCarrinho.iCdMeioPagamentoId = pagamentoSelecionado.iCdMeioPagto;
            pedidoCarrinho.sDsCodigoExternoPagto = pagamentoSelecionado.sDsCodigoExterno;
            pedidoCarrinho.sDsMeioPagamento = pagamentoSelecionado.sDsNome;
        }
        else
        {
            pedidoCarrinho.iCdMeioPagamentoId = 0;
            pedidoCarrinho.sDsCodigoExternoPagto = "";
            pedidoCarrinho.sDsMeioPagamento = "";
        }

        pedidoCarrinho.iCdMesa = Apoio.retornaPrefsValorInt(FrmPedidoCarrinho.this, "PREFS_MESA", 0);
        pedidoCarrinho.sDsSenhaPedido = sSenhaEnvioPedido;

        // Cleared first so that a card id is attached only for usage mode 2 with cart payment and
        // type 3. On that path validaSelecao has already required a stored card.
        pedidoCarrinho.lCdCartao = 0l;
        if(lojaDados != null && lojaDados.iFlTipoUsoAutoAtend == 2 && lojaDados.iFlPagtoCarrinho == 1 && pagamentoSelecionado.iFlTipo == 3)
        {
            UsuariosCartoes cartao = Apoio.retornaCartao(FrmPedidoCarrinho.this);
            pedidoCarrinho.lCdCartao = cartao.lCdCartao;
        }

        if(lojaDados.iFlTipoUsoAutoAtend == 3)
        {
            UsuariosMobile usuariosMobile = Apoio.retornaUsuario(FrmPedidoCarrinho.this);
            if(usuariosMobile != null && usuariosMobile.lCdUsuario != 0)
            {
                // The cart is saved here because retornaTaskDadosCliente reloads it from
                // preferences before building the WhatsApp text with the customer's data.
                Apoio.atualizaPedidoCarrinho(FrmPedidoCarrinho.this, pedidoCarrinho);
                obtemMeusDados();
            }
            else {
                // Without a user, the text is sent with no customer section. The stored cart is
                // deleted and the screen finishes, so nothing goes to the server.
                Apoio.contatoViaWhatsapp(lojaDados.sDsTelefonePedidoWhatsapp, formataPedidoEnvioWhatsapp(pedidoCarrinho, null), FrmPedidoCarrinho.this);

                Apoio.excluiPrefsValorString(this, "PREFS_PEDIDO_CARRINHO");
                Apoio.finalizaActivity(FrmPedidoCarrinho.this, Activity.RESULT_OK);
            }
        }
        else
        {
            String sJSON = Apoio.montaObjetoEnvioJSON(pedidoCarrinho);

            // The server result arrives in retornaTaskEnvioPedido.
            TaskEnvioPedido taskEnvioPedido = new TaskEnvioPedido(FrmPedidoCarrinho.this, this, sJSON);
            taskEnvioPedido.execute();
        }
    }

    /**
     * Sends the user id, or 0 when no user is logged in, together with the store id.
     * retornaTaskMeiosPagamento receives the list.
     */
    private void obtemMeiosPagamento() throws Exception
    {
        UsuariosMobile usuariosMobile = Apoio.retornaUsuario(FrmPedidoCarrinho.this);
        HashMap objeto = new HashMap();

        if(usuariosMobile != null && usuariosMobile.lCdUsuario != 0)
        {
            objeto.put("CD_USUARIO_MOBILE", usuariosMobile.lCdUsuario);
        }
        else
        {
            objeto.put("CD_USUARIO_MOBILE", 0);
        }

        objeto.put("CD_LOJA", lojaDados.iCdLoja);

        String sJSON = Apoio.montaObjetoEnvioJSON(objeto);
        TaskListaMeiosPagamento taskListaMeiosPagamento = new TaskListaMeiosPagamento(FrmPedidoCarrinho.this, this, sJSON);
        taskListaMeiosPagamento.execute();
    }

    /**
     * Applies the text returned by the entry screen to its label and to the cart, then saves the
     * cart. An empty text resets the label and the stored value. A non-empty text switches the
     * link to the change caption.
     */
    private void realizaTratamentoObservacoesPedido(String sTexto, int iTipo) throws Exception
    {
        PedidoCarrinho pedidoCarrinho = Apoio.obtemPedidoPrefs(FrmPedidoCarrinho.this);
        if(iTipo == 2)
        {
            if(sTexto.length() == 0)
            {
                lblCPF.setText("");
                lblCPF.setVisibility(View.GONE);
                lblAdicionarCPF.setText(getString(R.string.adicionar));
                pedidoCarrinho.sDsCpf = "";
            }
            else
            {
                lblCPF.setText(sTexto);
                lblCPF.setVisibility(View.VISIBLE);
                lblAdicionarCPF.setText(getString(R.string.trocar));
                // The character class removes '.', ',', '/' and '-' (the comma is listed twice).
                // Example: 111.222.333-44 is stored as 11122233344, while the label keeps the
                // formatted text.
                pedidoCarrinho.sDsCpf = sTexto.replaceAll("[.,/,-]", "");
            }
        }
        else if(iTipo == 3)
        {
            if(sTexto.length() == 0)
            {
                lblTroco.setText("");
                lblTroco.setVisibility(View.GONE);
                lblAdicionarTroco.setText(getString(R.string.adicionar));
                pedidoCarrinho.dNrValorTroco = 0.00;
            }
            else
            {
                lblTroco.setText(sTexto);
                lblTroco.setVisibility(View.VISIBLE);
                lblAdicionarTroco.setText(getString(R.string.trocar));
                // The label keeps the formatted text, and the cart holds the parsed number that
                // enviaPedido compares against the total.
                pedidoCarrinho.dNrValorTroco = Apoio.converteNumeroFormatadoParaDouble(FrmPedidoCarrinho.this, sTexto.trim());
            }
        }
        else if(iTipo == 1)
        {
            if(sTexto.length() == 0)
            {
                lblObservacoesPedido.setText("");
                lblObservacoesPedido.setVisibility(View.GONE);
                lblAdicionarObservacoesPedido.setText(getString(R.string.adicionar));
                pedidoCarrinho.sDsObservacao = "";
            }
            else
            {
                lblObservacoesPedido.setText(sTexto);
                lblObservacoesPedido.setVisibility(View.VISIBLE);
                lblAdicionarObservacoesPedido.setText(getString(R.string.trocar));
                pedidoCarrinho.sDsObservacao = sTexto;
            }
        }

        Apoio.atualizaPedidoCarrinho(FrmPedidoCarrinho.this, pedidoCarrinho);
    }

    /**
     * For each combo section, keeps only products with quantity above 0 and tags each one with the
     * combo's iNrId. Example: a section whose products have quantities 0, 2 and 1 ends with two
     * products. The lists on this cart object are replaced.
     */
    private void preparacaoEnvioPedidoCarrinho(PedidoCarrinho pedidoCarrinho) throws Exception
    {
        for(PedidoCarrinhoItem item : pedidoCarrinho.arrItens)
        {
            if(item.material.arrProdutosCombo != null)
            {
                for (Cardapio combo : item.material.arrProdutosCombo)
                {
                    ArrayList<Material> arrProdutosAux = new ArrayList<>();

                    for (Material material : combo.arrProdutos)
                    {
                        if (material.iQuantidade > 0)
                        {
                            material.iCdCombo = item.material.iNrId;
                            arrProdutosAux.add(material);
                        }
                    }

                    combo.arrProdutos = new ArrayList<>(arrProdutosAux);
                }
            }
        }
    }

    /**
     * objetos[0] is the row position. When objetos is null, the previous iPosicaoAux is reused.
     */
    private void realizaCliqueListaPedido(int iIdView, Object... objetos) throws Exception
    {
        bMaterialSugestao = false;
        if(objetos != null)
        {
            iPosicaoAux = (int) objetos[0];
        }

        if(iPosicaoAux >= 0)
        {
            if (iIdView == R.id.imgEditar)
            {
                chamaTelaProduto(pedidoCarrinho.arrItens.get(iPosicaoAux).material);
            }
            else if(iIdView == R.id.imgExcluir)
            {
                // Subtotal that would remain after removing the row. Example: subtotal 50.00, an
                // item of 20.00 and a coupon minimum of 40.00 give 30.00, which is below 40.00, so
                // the warning dialog opens. Confirming it removes the discounts and then the item.
                double dValorExclusao = pedidoCarrinho.dNrValor - pedidoCarrinho.arrItens.get(iPosicaoAux).dNrPrecoTotal;
                CupomDesconto cupomDesconto = pedidoCarrinho.cupomDesconto;
                FidelizacaoControleCarrinho fidelizacaoControleCarrinho = pedidoCarrinho.fidelizacaoControleCarrinho;

                if(cupomDesconto != null && dValorExclusao < cupomDesconto.dNrValorMinimo)
                {
                    dlgCancelarItemDesconto = new AlertaPadrao(FrmPedidoCarrinho.this, FrmPedidoCarrinho.this).abreDialogoPergunta(getString(R.string.msg_excluir_item_pedido_desconto), getString(R.string.atencao));
                }
                else if(cupomDesconto != null && cupomDesconto.iFlTipoDesconto == 1 && cupomDesconto.dNrValorDesconto > dValorExclusao)
                {
                    dlgCancelarItemDesconto = new AlertaPadrao(FrmPedidoCarrinho.this, FrmPedidoCarrinho.this).abreDialogoPergunta(getString(R.string.msg_excluir_item_pedido_desconto), getString(R.string.atencao));
                }
                else if(fidelizacaoControleCarrinho != null && dValorExclusao < fidelizacaoControleCarrinho.dValorMinimo)
                {
                    dlgCancelarItemDesconto = new AlertaPadrao(FrmPedidoCarrinho.this, FrmPedidoCarrinho.this).abreDialogoPergunta(getString(R.string.msg_excluir_item_pedido_desconto), getString(R.string.atencao));
                }
                else if(fidelizacaoControleCarrinho != null && fidelizacaoControleCarrinho.iFlTipoDesconto == 1 && fidelizacaoControleCarrinho.dNrValorDesconto > dValorExclusao)
                {
                    dlgCancelarItemDesconto = new AlertaPadrao(FrmPedidoCarrinho.this, FrmPedidoCarrinho.this).abreDialogoPergunta(getString(R.string.msg_excluir_item_pedido_desconto), getString(R.string.atencao));
                }
                else if(fidelizacaoControleCarrinho != null && fidelizacaoControleCarrinho.iFlTipoFidelizacao == 3 && fidelizacaoControleCarrinho.dNrValorDesconto > dValorExclusao)
                {
                    dlgCancelarItemDesconto = new AlertaPadrao(FrmPedidoCarrinho.this, FrmPedidoCarrinho.this).abreDialogoPergunta(getString(R.string.msg_excluir_item_pedido_desconto), getString(R.string.atencao));
                }
                else if(fidelizacaoControleCarrinho != null && fidelizacaoControleCarrinho.iFlTipoFidelizacao == 2 && pedidoCarrinho.arrItens.get(iPosicaoAux).material.iNrPontosConsumir > 0)
                {
                    dlgCancelarItemDesconto = new AlertaPadrao(FrmPedidoCarrinho.this, FrmPedidoCarrinho.this).abreDialogoPergunta(getString(R.string.msg_excluir_item_pedido_desconto), getString(R.string.atencao));
                }
                else
                {
                    dlgCancelarItem = new AlertaPadrao(FrmPedidoCarrinho.this, FrmPedidoCarrinho.this).abreDialogoPergunta(getString(R.string.msg_confirma_exclusao_produto), getString(R.string.atencao));
                }
            }
        }
    }

    private void realizaCliqueListaFormasPagamento(int iIdView, Object... objetos) throws Exception
    {
        // Only a tap on the row layout itself selects a method.
        int iPosicao = (int) objetos[0];

        if(iPosicao >= 0)
        {
            if (iIdView == R.id.lnlRecicleViewItemFormasPagamento)
            {
                marcaItemSelecionado(iPosicao);
            }
        }
    }

    private void retornaTaskMeiosPagamento(boolean b, Object... objetos) throws Exception
    {
        if(b)
        {
            // The list is replaced only while empty, so a later callback keeps the existing list
            // and its selection.
            if(arrMeiosPagamento.size() == 0)
            {
                arrMeiosPagamento = (ArrayList<AuxMeiosPagamento>) objetos[0];
                preencheListaFormasPagamento();
            }

            // Success continues the chain with delivery locations. On failure only the message is
            // shown, so neither locations nor suggestions are requested.
            obtemLocaisEntregaLoja();
        }
        else
        {
            new AlertaPadrao(FrmPedidoCarrinho.this, null).abreDialogoPadrao(objetos[0].toString(), getString(R.string.atencao));
        }
    }

    private void retornaTaskEnvioPedido(int iIdView, boolean b, Object... objetos) throws Exception
    {
        if(b)
        {
            // On success the stored cart is deleted. In usage mode 2 with cart payment, types 4
            // and 9 go to the digital-payment screen (request 22); every other case goes straight
            // to the final ticket. pagamentoSelecionado is set on this path because validaSelecao
            // ran first.
            statusPagamento = (StatusPagamento) objetos[0];

            if(lojaDados.iFlPagtoCarrinho == 1 && lojaDados.iFlTipoUsoAutoAtend == 2)
            {
                Apoio.excluiPrefsValorString(this, "PREFS_PEDIDO_CARRINHO");

                if(pagamentoSelecionado.iFlTipo == 4 || pagamentoSelecionado.iFlTipo == 9)
                {
                    chamaTelaPagamentoDigital(statusPagamento);
                }
                else
                {
                    chamaTelaFichaPedido(statusPagamento);
                }
            }
            else
            {
                Apoio.excluiPrefsValorString(this, "PREFS_PEDIDO_CARRINHO");
                chamaTelaFichaPedido(statusPagamento);
            }
        }
        else
        {
            // The upper-cased error is compared with two fixed server messages, one about a coupon
            // already used and one about a loyalty reward already used, to drop the matching
            // discount. An iIdView of -1 drops both.
            if(objetos[0].toString().toUpperCase().equals("ESTE CUPOM DE DESCONTO JÁ FOI UTILIZADO!"))
            {
                removeCupomPedido();
            }
            else if(objetos[0].toString().toUpperCase().equals("ESTA FIDELIZAÇÃO JÁ FOI UTILIZADA. SUA FIDELIZAÇÃO SERÁ RETIRADA AUTOMATICAMENTE!"))
            {
                removeFidelizacaoPedido();
            }

            if(iIdView == -1)
            {
                removeCupomPedido();
                removeFidelizacaoPedido();
            }

            new AlertaPadrao(FrmPedidoCarrinho.this, null).abreDialogoPadrao(objetos[0].toString(), getString(R.string.atencao));
        }
    }

    private void retornaTaskAplicaCupomDesconto(boolean b, Object... objetos) throws Exception
    {
        if(b)
        {
            // Stores the coupon with its code upper-cased and saves the cart. Totals are then
            // recomputed, which also rewrites the description label.
            CupomDesconto cupomDesconto = (CupomDesconto) objetos[0];

            pedidoCarrinho = Apoio.obtemPedidoPrefs(FrmPedidoCarrinho.this);
            pedidoCarrinho.cupomDesconto = cupomDesconto;
            pedidoCarrinho.sDsCupom = cupomDesconto.sDsCupom.toUpperCase();

            Apoio.atualizaPedidoCarrinho(FrmPedidoCarrinho.this, pedidoCarrinho);

            lblValorCupomDesconto.setVisibility(View.VISIBLE);
            lnlCupomDesconto.setVisibility(View.VISIBLE);
            lblCupomOuFidelidade.setVisibility(View.VISIBLE);
            lblCupomOuFidelidade.setText(pedidoCarrinho.sDsCupom.toUpperCase());

            carregaTotaisPedido();
        }
        else
        {
            new AlertaPadrao(FrmPedidoCarrinho.this, null).abreDialogoPadrao(objetos[0].toString(), getString(R.string.atencao));
        }
    }

    /**
     * Validators are chained with &&, so they run in order and only the first failure shows its
     * dialog or opens login. Later validators never run on a failed earlier one. The mode-0 and
     * other branches are the same: the payment path needs iFlPagtoCarrinho == 1 and usage mode 2
     * or 3, as the payment list is shown only then.
     */
    private void realizaCliqueConfirmacaoPedido(boolean bSemValidarCliente) throws Exception
    {
        pedidoCarrinho = Apoio.obtemPedidoPrefs(FrmPedidoCarrinho.this);

        if(lojaDados.iFlModoVenda == 0)
        {
            if(lojaDados.iFlPagtoCarrinho == 1 && (lojaDados.iFlTipoUsoAutoAtend == 2 || lojaDados.iFlTipoUsoAutoAtend == 3))
            {
                if (validaUsuarioLogado() && validaSelecao() && validaLocalEntrega() && validaValorPedidoMinimo())
                {
                    // With a type-4 method, an empty CPF label blocks the send. Closing the dialog
                    // opens CPF entry as mandatory on request 23, which retries confirmation.
                    if(pagamentoSelecionado.iFlTipo == 4 && lblCPF.getText().toString().trim().isEmpty())
                    {
                        dlgCPFObrigatorio = new AlertaPadrao(FrmPedidoCarrinho.this, FrmPedidoCarrinho.this).abreDialogoPadrao(getString(R.string.msg_erro_cpf_obrigatorio), getString(R.string.atencao));
                    }
                    else
                    {
                        enviaPedido();
                    }
                }
            }
            else
            {
                // bSemValidarCliente is true when coming back from the validation screens. A
                // stored user sends normally. Otherwise the order goes out without a customer:
                // first phone identification when the store asks for it (request 40), or directly
                // with an empty identification.
                if(bSemValidarCliente)
                {
                    if(validaUsuarioLogadoSemLogin())
                    {
                        if(validaLocalEntrega() && validaValorPedidoMinimo())
                        {
                            enviaPedido();
                        }
                    }
                    else
                    {
                        if(validaLocalEntrega() && validaValorPedidoMinimo())
                        {
                            if(lojaDados.iFlSolicitaIdentDivisaoMesa == 1)
                            {
                                iniciaTelaTelefoneIdentificacao();
                            }
                            else
                            {
                                montaPedidoSemClienteParaEnvio("");
                            }
                        }
                    }
                }
                else
                {
                    // The false path comes from a login return or from customer data. Here
                    // validaUsuarioLogado may open login again.
                    if (validaUsuarioLogado() && validaLocalEntrega() && validaValorPedidoMinimo())
                    {
                        enviaPedido();
                    }
                }
            }
        }
        else
        {
            if(lojaDados.iFlPagtoCarrinho == 1 && (lojaDados.iFlTipoUsoAutoAtend == 2 || lojaDados.iFlTipoUsoAutoAtend == 3))
            {
                if (validaUsuarioLogado() && validaSelecao() && validaLocalEntrega() && validaValorPedidoMinimo())
                {
                    if(pagamentoSelecionado.iFlTipo == 4 && lblCPF.getText().toString().trim().isEmpty())
                    {
                        dlgCPFObrigatorio = new AlertaPadrao(FrmPedidoCarrinho.this, FrmPedidoCarrinho.this).abreDialogoPadrao(getString(R.string.msg_erro_cpf_obrigatorio), getString(R.string.atencao));
                    }
                    else
                    {
                        enviaPedido();
                    }
                }
            }
            else
            {
                if(bSemValidarCliente)
                {
                    if(validaUsuarioLogadoSemLogin())
                    {
                        if(validaLocalEntrega() && validaValorPedidoMinimo())
                        {
                            enviaPedido();
                        }
                    }
                    else
                    {
                        if(validaLocalEntrega() && validaValorPedidoMinimo())
                        {
                            if(lojaDados.iFlSolicitaIdentDivisaoMesa == 1)
                            {
                                iniciaTelaTelefoneIdentificacao();
                            }
                            else
                            {
                                montaPedidoSemClienteParaEnvio("");
                            }
                        }
                    }
                }
                else
                {
                    if (validaUsuarioLogado() && validaLocalEntrega() && validaValorPedidoMinimo())
                    {
                        enviaPedido();
                    }
                }
            }
        }
    }

    /**
     * Works on a fresh copy. Removes the row at iPosicaoAux, subtracts its price from the subtotal
     * and its quantity from the item count, then saves.
     */
    private void removeItemCarrinho() throws Exception
    {
        PedidoCarrinho pedidoCarrinho = Apoio.obtemPedidoPrefs(FrmPedidoCarrinho.this);
        PedidoCarrinhoItem item = pedidoCarrinho.arrItens.get(iPosicaoAux);

        pedidoCarrinho.dNrValor -= item.dNrPrecoTotal;
        pedidoCarrinho.iQuantidadeTotalItens -= item.material.iQuantidade;

        pedidoCarrinho.arrItens.remove(iPosicaoAux);
        Apoio.atualizaPedidoCarrinho(FrmPedidoCarrinho.this, pedidoCarrinho);

        // An empty cart drops both discounts and finishes the screen with RESULT_CANCELED. When
        // the coupon minimum is no longer met, the list is not refreshed here; closing the dialog
        // removes the coupon and reloads the list.
        if(pedidoCarrinho.arrItens.size() == 0)
        {
            removeFidelizacaoPedido();
            removeCupomPedido();
            Apoio.finalizaActivity(FrmPedidoCarrinho.this, Activity.RESULT_CANCELED);
        }
        else
        {
            if(pedidoCarrinho.cupomDesconto != null && pedidoCarrinho.dNrValor < pedidoCarrinho.cupomDesconto.dNrValorMinimo)
            {
                String sMensagem = getString(R.string.msg_erro_valor_minimo_remove).replace("{0}", Apoio.formataNumeroComMoedaV2(pedidoCarrinho.cupomDesconto.dNrValorMinimo, getString(R.string.tipo_moeda), 2));

                dlgValorMinimoCupomRemove = new AlertaPadrao(FrmPedidoCarrinho.this, FrmPedidoCarrinho.this).abreDialogoPadrao(sMensagem, getString(R.string.atencao));
            }
            else
            {
                carregaDadosPedido();
            }
        }
    }

    private void chamaTelaLeituraQRCode() throws Exception
    {
        Intent intent = new Intent(FrmPedidoCarrinho.this, FrmBarScanner.class);
        // A scan returns as request 11, which sends with an empty password.
        intent.putExtra("ENTRADA_QR_CODE", false);
        startActivityForResult(intent, 11);
    }

    private void chamaTelaLeituraQRCodeValidacao() throws Exception
    {
        Intent intent = new Intent(FrmPedidoCarrinho.this, FrmBarScannerValidacao.class);
        startActivityForResult(intent, 14);
    }

    /**
     * Usage mode 0 only asks to clear the cart. Any other mode opens the store's validation screen
     * by iFlTipoValidacaoAutoAtend (0, 1 or 2); other values open nothing.
     */
    private void verificaOpcaoUtilizacaoAplicativo() throws Exception
    {
        if(lojaDados.iFlTipoUsoAutoAtend == 0)
        {
            dlgLimparItens = new AlertaPadrao(FrmPedidoCarrinho.this, FrmPedidoCarrinho.this).abreDialogoPergunta(getString(R.string.msg_confirma_limpeza_itens), getString(R.string.atencao));
        }
        else
        {
            if(lojaDados.iFlTipoValidacaoAutoAtend == 0)
            {
                chamaTelaLeituraQRCode();
            }
            else if(lojaDados.iFlTipoValidacaoAutoAtend == 1)
            {
                chamaTelaSenhaEnvio();
            }
            else if(lojaDados.iFlTipoValidacaoAutoAtend == 2)
            {
                chamaTelaLeituraQRCodeValidacao();
            }
        }
    }

    private void limpaItensCarrinho() throws Exception
    {
        PedidoCarrinho pedidoCarrinho = Apoio.obtemPedidoPrefs(FrmPedidoCarrinho.this);
        PedidoCarrinhoItem auxItem = null;

        // Walks from the last index down so each removal by index leaves the indices still to
        // visit unchanged. Subtotal and item count drop with each removed row.
        for (int iIndice = pedidoCarrinho.arrItens.size() - 1; iIndice >= 0; iIndice--)
        {
            auxItem = pedidoCarrinho.arrItens.get(iIndice);
            pedidoCarrinho.dNrValor -= auxItem.dNrPrecoTotal;
            pedidoCarrinho.iQuantidadeTotalItens -= auxItem.material.iQuantidade;
            pedidoCarrinho.arrItens.remove(iIndice);
        }

        pedidoCarrinho.cupomDesconto = null;
        pedidoCarrinho.sDsCupom = "";

        Apoio.atualizaPedidoCarrinho(FrmPedidoCarrinho.this, pedidoCarrinho);
        // After the cleared cart is saved, the screen closes with RESULT_CANCELED.
        Apoio.finalizaActivity(FrmPedidoCarrinho.this, Activity.RESULT_CANCELED);
    }

    private void chamaTelaSenhaEnvio() throws Exception
    {
        Intent intent = new Intent(FrmPedidoCarrinho.this, FrmSenhaEnvio.class);
        startActivityForResult(intent, 12);
    }

    /**
     * objetos[0] is the dialog's button code and objetos[1] the dialog itself. Dialogs are matched
     * by identity against the fields, so each field must hold the dialog it last opened. Codes 2
     * and 3 come from question dialogs and code 1 from plain dialogs, as the matched fields show.
     */
    private void realizaRetornoAlertaPadrao(Object... objetos) throws Exception
    {
        int iIdView = (int) objetos[0];
        AlertDialog dialogo = (AlertDialog) objetos[1];

        if(iIdView == 2)
        {
            if(dialogo == dlgCancelarItem)
            {
                removeItemCarrinho();
            }
            else if(dialogo == dlgLimparItens)
            {
                limpaItensCarrinho();
            }
            else if(dialogo == dlgTroco)
            {
                chamaTelaGenericaObservacao(3, false, 9);
            }
            else if(dialogo == dlgValorMinimoCupom)
            {
                // Confirming removes the coupon and recomputes the totals without sending; the
                // user confirms the order again.
                removeCupomPedido();
            }
            else if(dialogo == dlgValorMinimoFidelidade)
            {
                removeFidelizacaoPedido();
            }
            else if(dialogo == dlgCancelarItemDesconto)
            {
                removeCupomPedido();
                removeFidelizacaoPedido();
                // The discounts are cleared first, so removeItemCarrinho finds no coupon minimum
                // to warn about.
                removeItemCarrinho();
            }
            else if(dialogo == dlgLogin)
            {
                // Choosing to log in from the discounts prompt runs the normal identification,
                // which opens login when needed; once identified, the discounts screen opens.
                validaUsuarioLogado();
                bVerFidelizacao = true;
            }
        }
        else if(iIdView == 1)
        {
            if(dialogo == dlgSucesso)
            {
                // The payment status goes back in the result data with RESULT_OK.
                Intent intent = new Intent(FrmPedidoCarrinho.this, FrmPedidoCarrinho.class);
                intent.putExtra("ITEM_STATUS_PAGTO", statusPagamento);
                Apoio.finalizaActivity(FrmPedidoCarrinho.this, Activity.RESULT_OK, intent);
            }
            else if(dialogo == dlgErro)
            {
                Apoio.finalizaActivity(FrmPedidoCarrinho.this, 1);
            }
            else if(dialogo == dlgValorMinimoCupomRemove)
            {
                // A plain notice about a discount that no longer applies removes it when closed.
                // The coupon case also reloads the item list, which removeItemCarrinho left stale.
                removeCupomPedido();
                carregaDadosPedido();
            }
            else if(dialogo == dlgValorMinimoFidelidadeRemove)
            {
                removeFidelizacaoPedido();
                carregaTotaisPedido();
            }
            else if(dialogo == dlgCPFObrigatorio)
            {
                chamaTelaGenericaObservacao(2, true, 23);
            }
        }
        else if(iIdView == 3)
        {
            if(dialogo == dlgLogin)
            {
                // Code 3 on the login prompt opens the discounts screen without logging in.
                chamaTelaCarrinhoDescontos();
            }
        }
    }

    private void montaPedidoSemClienteParaEnvio(String sIdentificacao) throws Exception
    {
        // The cart is marked as having no customer (0), the identification is attached, and the
        // cart is saved first, because enviaPedido reloads it from preferences.
        PedidoCarrinho pedidoCarrinhoAux = Apoio.obtemPedidoPrefs(FrmPedidoCarrinho.this);
        pedidoCarrinhoAux.iCdUsuarioMobile = 0;
        pedidoCarrinhoAux.sDsIdentificacao = sIdentificacao;
        Apoio.atualizaPedidoCarrinho(FrmPedidoCarrinho.this, pedidoCarrinhoAux);

        enviaPedido();
    }

    /**
     * Shows the stored card's brand image and text with a change caption. Without a card it shows
     * the default icon, tinted as in carregaDados, with the add prompt.
     */
    private void carregaDadosCartao() throws Exception
    {
        UsuariosCartoes cartao = Apoio.retornaCartao(FrmPedidoCarrinho.this);

        if(cartao != null)
        {
            Apoio.mostraImagemBandeiraCartao(cartao.iCdBandeiraCartao, imgTipoCartao, FrmPedidoCarrinho.this, lojaDados);
            lblNumeroCartao.setText(cartao.sDsCartao);
            lblAdicionarCartao.setText(getString(R.string.trocar));
        }
        else
        {
            Drawable drawable = ContextCompat.getDrawable(FrmPedidoCarrinho.this, R.drawable.cartao_padrao);

            if(lojaDados != null && lojaDados.personalizacao != null && lojaDados.personalizacao.iFlPersonalizarAutoatend == 1)
            {
                drawable.setColorFilter(Color.parseColor(lojaDados.personalizacao.sDsCorApp), PorterDuff.Mode.SRC_ATOP);
            }
            else
            {
                drawable.setColorFilter(ContextCompat.getColor(FrmPedidoCarrinho.this, R.color.cor_app), PorterDuff.Mode.SRC_ATOP);
            }

            imgTipoCartao.setImageDrawable(drawable);

            lblNumeroCartao.setText(getString(R.string.msg_adicione_forma_pagamento));
            lblAdicionarCartao.setText(getString(R.string.adicionar));

        }
    }

    /**
     * Without a logged-in user, login opens on request 17, and a successful login leads on to the
     * card list.
     */
    private void verificaUsuarioLogadoCartao() throws Exception
    {
        UsuariosMobile usuariosMobile = Apoio.retornaUsuario(FrmPedidoCarrinho.this);

        if(usuariosMobile != null && usuariosMobile.lCdUsuario != 0)
        {
            chamaTelaMinhasFormasPagamento();
        }
        else
        {
            Intent intent = new Intent(FrmPedidoCarrinho.this, FrmLogin.class);
            intent.putExtra("RETORNAR_COMPRA", true);
            startActivityForResult(intent, 17);
        }
    }

    private void chamaTelaMinhasFormasPagamento() throws Exception
    {
        Intent intent = new Intent(FrmPedidoCarrinho.this, FrmMinhasFormasPagamento.class);
        startActivityForResult(intent, 16);
    }

    /**
     * Recomputes fee, discount and total from fresh store and cart data. Fee flag 0 means a
     * percentage of the subtotal, so a subtotal of 80.00 at a rate of 10 gives 8.00; any other
     * flag uses dNrTaxa as a fixed amount. A coupon takes priority over loyalty. enviaPedido and
     * the WhatsApp text read these labels.
     */
    private void carregaTotaisPedido() throws Exception
    {
        lojaDados = Apoio.retornaDadosLoja(FrmPedidoCarrinho.this);
        pedidoCarrinho = Apoio.obtemPedidoPrefs(FrmPedidoCarrinho.this);

        double dNrTaxaCalculada = 0.00;
        double dNrTotal = 0.00;

        if(lojaDados.iFlAutoatendTaxaPercValor == 0)
        {
            dNrTaxaCalculada = (pedidoCarrinho.dNrValor * lojaDados.dNrTaxa)/100;
        }
        else
        {
            dNrTaxaCalculada = lojaDados.dNrTaxa;
        }

        if(pedidoCarrinho.cupomDesconto != null)
        {
            StringBuilder sDescricaoDesconto = new StringBuilder();

            lblValorCupomDesconto.setVisibility(View.VISIBLE);
            lnlCupomDesconto.setVisibility(View.VISIBLE);
            lblCupomOuFidelidade.setVisibility(View.VISIBLE);

            // Type 1 subtracts dNrValorDesconto as an amount. Any other type treats it as a
            // percentage of the subtotal.
            if(pedidoCarrinho.cupomDesconto.iFlTipoDesconto == 1){
                lblValorCupomDesconto.setText(Apoio.formataNumeroComMoedaV2(pedidoCarrinho.cupomDesconto.dNrValorDesconto * -1, getString(R.string.tipo_moeda), 2));
                dNrTotal = pedidoCarrinho.dNrValor - pedidoCarrinho.cupomDesconto.dNrValorDesconto + dNrTaxaCalculada;
                sDescricaoDesconto.append(pedidoCarrinho.cupomDesconto.sDsCupom.toUpperCase() + "\n");
                sDescricaoDesconto.append(Apoio.formataNumeroComMoedaV2(pedidoCarrinho.cupomDesconto.dNrValorDesconto, getString(R.string.tipo_moeda), 2));
                sDescricaoDesconto.append(" " + getString(R.string.de));
                sDescricaoDesconto.append(" " + getString(R.string.desconto));
            }
            else
            {
                // The percentage is formatted to two places and parsed back, so the shown and
                // subtracted values match. Example: 10 percent of 33.33 is 3.333, which becomes
                // 3.33, giving 30.00 before the fee.
                double dNrValorDesconto = Apoio.converteNumeroFormatadoParaDouble(FrmPedidoCarrinho.this,Apoio.formataNumeroComMoedaV2((pedidoCarrinho.dNrValor / 100) * pedidoCarrinho.cupomDesconto.dNrValorDesconto, "", 2));

                lblValorCupomDesconto.setText(Apoio.formataNumeroComMoedaV2(dNrValorDesconto * -1, getString(R.string.tipo_moeda), 2));
                dNrTotal = pedidoCarrinho.dNrValor - dNrValorDesconto + dNrTaxaCalculada;

                sDescricaoDesconto.append(pedidoCarrinho.cupomDesconto.sDsCupom.toUpperCase());
                sDescricaoDesconto.append(" - ");
                sDescricaoDesconto.append(pedidoCarrinho.cupomDesconto.dNrValorDesconto);
                sDescricaoDesconto.append("% " + getString(R.string.de));
                sDescricaoDesconto.append(" " + getString(R.string.desconto));
            }

            lblCupomOuFidelidade.setText(sDescricaoDesconto.toString());
            lblAdicionarDesconto.setText(getString(R.string.trocar));
        }
        else if (pedidoCarrinho.fidelizacaoControleCarrinho != null)
        {
            lblValorCupomDesconto.setVisibility(View.VISIBLE);
            lnlCupomDesconto.setVisibility(View.VISIBLE);
            lblCupomOuFidelidade.setVisibility(View.VISIBLE);
            StringBuilder sDescricaoDesconto = new StringBuilder();

            // Loyalty follows the same amount-or-percentage split. Fidelization types 3 and 2
            // subtract dNrValorDesconto as an amount and describe cashback value or points used.
            if(pedidoCarrinho.fidelizacaoControleCarrinho.iFlTipoDesconto == 1)
            {
                lblValorCupomDesconto.setText(Apoio.formataNumeroComMoedaV2(pedidoCarrinho.fidelizacaoControleCarrinho.dNrValorDesconto * -1, getString(R.string.tipo_moeda), 2));
                dNrTotal = pedidoCarrinho.dNrValor - pedidoCarrinho.fidelizacaoControleCarrinho.dNrValorDesconto + dNrTaxaCalculada;

                sDescricaoDesconto.append(pedidoCarrinho.fidelizacaoControleCarrinho.sDsFidelizacao.toUpperCase() + "\n");
                sDescricaoDesconto.append(Apoio.formataNumeroComMoedaV2(pedidoCarrinho.fidelizacaoControleCarrinho.dNrValorDesconto, getString(R.string.tipo_moeda), 2));
                sDescricaoDesconto.append(" " + getString(R.string.de));
                sDescricaoDesconto.append(" " + getString(R.string.desconto));
            }
            else if(pedidoCarrinho.fidelizacaoControleCarrinho.iFlTipoFidelizacao == 3)
            {
                lblValorCupomDesconto.setText(Apoio.formataNumeroComMoedaV2(pedidoCarrinho.fidelizacaoControleCarrinho.dNrValorDesconto * -1, getString(R.string.tipo_moeda), 2));
                dNrTotal = pedidoCarrinho.dNrValor + dNrTaxaCalculada - pedidoCarrinho.fidelizacaoControleCarrinho.dNrValorDesconto;

                sDescricaoDesconto.append(pedidoCarrinho.fidelizacaoControleCarrinho.sDsFidelizacao.toUpperCase() + "\n");
                sDescricaoDesconto.append(pedidoCarrinho.fidelizacaoControleCarrinho.dVlPontosCashbackUtilizados);
                sDescricaoDesconto.append(getString(R.string.pontos_sendo_utilizados) + " ");
                sDescricaoDesconto.append(getString(R.string.com_valor_de) + " ");
                sDescricaoDesconto.append(Apoio.formataNumeroComMoedaV2(pedidoCarrinho.fidelizacaoControleCarrinho.dNrValorDesconto, getString(R.string.tipo_moeda), 2));
            }
            else if(pedidoCarrinho.fidelizacaoControleCarrinho.iFlTipoFidelizacao == 2)
            {
                lblValorCupomDesconto.setText(Apoio.formataNumeroComMoedaV2(pedidoCarrinho.fidelizacaoControleCarrinho.dNrValorDesconto * -1, getString(R.string.tipo_moeda), 2));
                dNrTotal = pedidoCarrinho.dNrValor + dNrTaxaCalculada - pedidoCarrinho.fidelizacaoControleCarrinho.dNrValorDesconto;

                sDescricaoDesconto.append(pedidoCarrinho.fidelizacaoControleCarrinho.sDsFidelizacao.toUpperCase() + "\n");
                sDescricaoDesconto.append(pedidoCarrinho.fidelizacaoControleCarrinho.iQtdePontosUtilizados);
                sDescricaoDesconto.append(getString(R.string.pontos_sendo_utilizados));
            }
            else
            {
                double dNrValorDesconto = Apoio.converteNumeroFormatadoParaDouble(FrmPedidoCarrinho.this,Apoio.formataNumeroComMoedaV2((pedidoCarrinho.dNrValor / 100) * pedidoCarrinho.fidelizacaoControleCarrinho.dNrValorDesconto, "", 2));

                lblValorCupomDesconto.setText(Apoio.formataNumeroComMoedaV2(dNrValorDesconto * -1, getString(R.string.tipo_moeda), 2));
                dNrTotal = pedidoCarrinho.dNrValor - dNrValorDesconto + dNrTaxaCalculada;

                sDescricaoDesconto.append(pedidoCarrinho.fidelizacaoControleCarrinho.sDsFidelizacao.toUpperCase() + "\n");
                sDescricaoDesconto.append(pedidoCarrinho.fidelizacaoControleCarrinho.dNrValorDesconto);
                sDescricaoDesconto.append("%");
                sDescricaoDesconto.append(" " + getString(R.string.de));
                sDescricaoDesconto.append(" " + getString(R.string.desconto));
            }

            lblCupomOuFidelidade.setText(sDescricaoDesconto);
            lblAdicionarDesconto.setText(getString(R.string.trocar));
        }
        else
        {
            dNrTotal = pedidoCarrinho.dNrValor + dNrTaxaCalculada;
            lblValorCupomDesconto.setVisibility(View.GONE);
            lnlCupomDesconto.setVisibility(View.GONE);
            lblCupomOuFidelidade.setVisibility(View.GONE);
            lblValorCupomDesconto.setText(Apoio.formataNumeroComMoedaV2(0.00, getString(R.string.tipo_moeda), 2));
            lblCupomOuFidelidade.setText("");
            lblAdicionarDesconto.setText(getString(R.string.adicionar));
        }

        lblTaxaServico.setText(Apoio.formataNumeroComMoedaV2(dNrTaxaCalculada, getString(R.string.tipo_moeda), 2));
        lblSubTotal.setText(Apoio.formataNumeroComMoedaV2(pedidoCarrinho.dNrValor, getString(R.string.tipo_moeda), 2));
        // A negative total is shown as 0. Example: subtotal 10.00, no fee and a 15.00 amount
        // discount give -5.00, which is shown as 0.00.
        lblTotal.setText(Apoio.formataNumeroComMoedaV2(dNrTotal > 0.0 ? dNrTotal : 0, getString(R.string.tipo_moeda), 2));
    }

    /**
     * Called from retornaTaskEnvioPedido only for types 4 and 9. For any other type the intent
     * stays null. The result returns as request 22.
     */
    private void chamaTelaPagamentoDigital(StatusPagamento statusPagamento) throws Exception
    {
        Intent intent = null;

        if(pagamentoSelecionado.iFlTipo == 4)
        {
            intent = new Intent(FrmPedidoCarrinho.this, FrmPagtoPix.class);
        }
        else if(pagamentoSelecionado.iFlTipo == 9)
        {
            intent = new Intent(FrmPedidoCarrinho.this, FrmPagtoQlub.class);
        }

        intent.putExtra("ITEM_STATUS_PAGTO", statusPagamento);
        startActivityForResult(intent, 22);
    }

    /**
     * Builds the WhatsApp text, using asterisks for WhatsApp bold. It lists the header with store,
     * date and table, then customer and CPF, then the items with combo contents and notes, then
     * the totals read from the labels, payment, change and location. auxClientes null writes the
     * not-informed text. The cart's sDsObservacao and sDsLocalEntrega are trimmed, so they must be
     * non-null.
     */
    private String formataPedidoEnvioWhatsapp(PedidoCarrinho pedidoCarrinho, AuxClientes auxClientes) throws Exception
    {
        StringBuilder sbPedido = new StringBuilder();

        sbPedido.append("*" + getString(R.string.pedido_enviado_de) + " ");
        sbPedido.append(getString(R.string.app_name));
        sbPedido.append("*\n");

        sbPedido.append("*");
        sbPedido.append(getString(R.string.loja) + ": ");
        sbPedido.append(Apoio.retornaDadosLoja(FrmPedidoCarrinho.this).sDsLoja);
        sbPedido.append("*\n");
        sbPedido.append("*");
        sbPedido.append(getString(R.string.data_pedido) + ": ");
        sbPedido.append(Apoio.formataDataPadrao(FrmPedidoCarrinho.this, Calendar.getInstance()));
        sbPedido.append("*\n\n");

        sbPedido.append("*");
        sbPedido.append(getString(R.string.mesa_ficha) + ": ");
        sbPedido.append(pedidoCarrinho.iCdMesa);
        sbPedido.append("*\n");

        if(auxClientes != null)
        {
            sbPedido.append(getString(R.string.cliente) + ": " + auxClientes.sDsNome);
            sbPedido.append("\n");

            if(auxClientes.sDsTelefone != null && !auxClientes.sDsTelefone.trim().isEmpty())
            {
                sbPedido.append(getString(R.string.contato) + ": " + auxClientes.sDsTelefone);
                sbPedido.append("\n");
            }
        }
        else
        {
            sbPedido.append(getString(R.string.cliente) +  ": " + getString(R.string.msg_erro_nao_informado));
            sbPedido.append("\n");
        }

        if(pedidoCarrinho.sDsCpf != null && !pedidoCarrinho.sDsCpf.trim().isEmpty())
        {
            sbPedido.append(getString(R.string.cpf) + ": " + pedidoCarrinho.sDsCpf);
            sbPedido.append("\n");
        }
        else
        {
            sbPedido.append(getString(R.string.cpf) +  ": " + getString(R.string.msg_erro_nao_informado));
            sbPedido.append("\n");
        }

        sbPedido.append("\n");

        sbPedido.append("--------------------\n\n");

        // The plural heading is used only for more than one item.
        if(pedidoCarrinho.arrItens.size() > 1)
        {
            sbPedido.append(getString(R.string.itens_pedido));
            sbPedido.append("\n\n");
        }
        else
        {
            sbPedido.append(getString(R.string.item_pedido));
            sbPedido.append("\n\n");
        }

        for(PedidoCarrinhoItem pedidoCarrinhoItem : pedidoCarrinho.arrItens)
        {
            sbPedido.append(pedidoCarrinhoItem.material.iQuantidade);
            sbPedido.append(getString(R.string.letra_x));
            sbPedido.append(" ");
            sbPedido.append(pedidoCarrinhoItem.material.sDescNome);
            sbPedido.append(" " + getString(R.string.traco) + " ");
            sbPedido.append(Apoio.formataNumeroComMoedaV2(pedidoCarrinhoItem.dNrPrecoTotal, getString(R.string.tipo_moeda), 2));
            sbPedido.append("\n");

            // Lists each combo product with quantity above 0 and its selected notes in
            // parentheses.
            if(pedidoCarrinhoItem.material.bCombo)
            {
                for (Cardapio cardapio : pedidoCarrinhoItem.material.arrProdutosCombo)
                {
                    for (Material material : cardapio.arrProdutos)
                    {
                        if (material.iQuantidade > 0)
                        {
                            sbPedido.append(material.iQuantidade);
                            sbPedido.append(" - ");
                            sbPedido.append(material.sDescNome);
                            sbPedido.append("  ");

                            StringBuilder sbObservacao = new StringBuilder();

                            for(AuxObservacoes auxObservacoes : material.arrObservacao)
                            {
                                if(auxObservacoes.bSelecionado)
                                {
                                    sbObservacao.append(auxObservacoes.sDsObs);
                                    sbObservacao.append(", ");
                                }
                            }

                            if(sbObservacao.toString().length() > 0)
                            {
                                // Drops the trailing ", " and wraps the rest. Example: selected
                                // notes A and B build "A, B, ", which becomes "(A, B)".
                                sbObservacao.delete(sbObservacao.toString().length() - 2, sbObservacao.toString().length());
                                sbObservacao.append(")");
                                sbObservacao.insert(0,"(");
                                sbPedido.append(sbObservacao.toString());
                            }
                            sbPedido.append("\n");
                        }
                    }
                }
            }

            if(pedidoCarrinhoItem.arrObservacoes != null && pedidoCarrinhoItem.arrObservacoes.size() != 0)
            {
                StringBuilder sbObservacao = new StringBuilder();
                for (String s : pedidoCarrinhoItem.arrObservacoes)
                {
                    sbObservacao.append(s);
                    sbObservacao.append(", ");
                }

                if(sbObservacao.toString().length() > 0)
                {
                    sbObservacao.delete(sbObservacao.toString().length() - 2, sbObservacao.toString().length());
                    sbObservacao.append(")");
                    sbObservacao.insert(0,"(");
                    sbPedido.append(sbObservacao.toString());
                }
                sbPedido.append("\n");
            }

            sbPedido.append("\n");
        }

        if(!pedidoCarrinho.sDsObservacao.trim().isEmpty())
        {
            sbPedido.append("*" + getString(R.string.observações_pedido) + ":* ");
            sbPedido.append(pedidoCarrinho.sDsObservacao);
            sbPedido.append("\n\n");
        }
        else
        {
            sbPedido.append("\n");
        }

        sbPedido.append(getString(R.string.subtotal) + ": *");
        sbPedido.append(lblSubTotal.getText());
        sbPedido.append("*\n");

        sbPedido.append(getString(R.string.taxa_servico) + ": *");
        sbPedido.append(lblTaxaServico.getText());
        sbPedido.append("*\n");

        sbPedido.append("*" + getString(R.string.total) + ": ");
        sbPedido.append(lblTotal.getText());
        sbPedido.append("*\n\n");

        // The condition uses the field, but the printed name comes from the cart's
        // sDsMeioPagamento, which enviaPedido copies in.
        if(pagamentoSelecionado != null)
        {
            sbPedido.append(getString(R.string.forma_pagamento) + ": *");
            sbPedido.append(pedidoCarrinho.sDsMeioPagamento);
            sbPedido.append("*\n");
        }

        if(pedidoCarrinho.dNrValorTroco > 0)
        {
            sbPedido.append("\n");
            sbPedido.append(getString(R.string.trocar) + ": *");
            // The change line prints lblTroco's formatted text rather than the stored number.
            sbPedido.append(lblTroco.getText());
            sbPedido.append("*\n");
        }

        if(!pedidoCarrinho.sDsLocalEntrega.trim().isEmpty())
        {
            // The location line uses the store's own label, such as the title shown above the
            // field.
            sbPedido.append(Apoio.retornaDadosLoja(FrmPedidoCarrinho.this).sDsLocalEntrega + ": ");
            sbPedido.append(pedidoCarrinho.sDsLocalEntrega);
        }

        return sbPedido.toString();
    }

    /**
     * Joins the selected notes of every product in one section with ", ". bPrimeiro turns true
     * after the first note, so no separator is written before it.
     */
    private String retornaObsCombo(Cardapio cardapio)
    {
        StringBuilder observacaoCombo = new StringBuilder();
        boolean bPrimeiro = false;

        for (Material material : cardapio.arrProdutos)
        {
            for (AuxObservacoes obs : material.arrObservacao)
            {
                if (obs.bSelecionado)
                {
                    if(bPrimeiro)
                    {
                        observacaoCombo.append(", ");
                        observacaoCombo.append(obs.sDsObs);
                    }
                    else
                    {
                        observacaoCombo.append(obs.sDsObs);
                        bPrimeiro = true;
                    }
                }
            }
        }

        return observacaoCombo.toString();
    }

    /**
     * Needs a logged-in user, as the user is dereferenced without a check. The id is sent as a
     * string, and retornaTaskDadosCliente receives the customer.
     */
    public void obtemMeusDados() throws Exception
    {
        UsuariosMobile usuariosMobile =  Apoio.retornaUsuario(FrmPedidoCarrinho.this);

        String sJSON = Apoio.montaObjetoEnvioJSON(String.valueOf(usuariosMobile.lCdUsuario));
        TaskDadosCliente taskDadosCliente = new TaskDadosCliente(FrmPedidoCarrinho.this, this, sJSON);
        taskDadosCliente.execute();
    }

    private void retornaTaskDadosCliente(boolean b, Object... objetos) throws Exception
    {
        if(b)
        {
            AuxClientes auxClientes = (AuxClientes) objetos[0];
            // The customer is stored before branching, so both the discounts path and the send
            // path can use it.
            Apoio.armazenaCliente(FrmPedidoCarrinho.this, auxClientes);

            if(bVerFidelizacao)
            {
                adicionaDescontosCarrinho();
                bVerFidelizacao = false;
            }
            else
            {
                // In mode 3 the text is built with the customer from the cart saved by
                // enviaPedido. The stored cart is then deleted, PREFS_ATUALIZAR_CARDAPIO is set
                // and the screen finishes with RESULT_OK. Other modes resume confirmation through
                // the logged-in path.
                if(lojaDados.iFlTipoUsoAutoAtend == 3)
                {
                    pedidoCarrinho = Apoio.obtemPedidoPrefs(FrmPedidoCarrinho.this);
                    Apoio.contatoViaWhatsapp(lojaDados.sDsTelefonePedidoWhatsapp, formataPedidoEnvioWhatsapp(pedidoCarrinho, auxClientes), FrmPedidoCarrinho.this);

                    Apoio.excluiPrefsValorArray(FrmPedidoCarrinho.this, "PREFS_PEDIDO_CARRINHO");
                    Apoio.gravaPrefsValorBoolean(FrmPedidoCarrinho.this, "PREFS_ATUALIZAR_CARDAPIO", true);
                    Apoio.finalizaActivity(FrmPedidoCarrinho.this, Activity.RESULT_OK);
                }
                else
                {
                    realizaCliqueConfirmacaoPedido(false);
                }
            }
        }
        else
        {
            new AlertaPadrao(FrmPedidoCarrinho.this, null).abreDialogoPadrao(objetos[0].toString(), getString(R.string.atencao));
        }
    }

    /**
     * Advances or rewinds the combo walk. A favourite change is applied to materialCombo first, so
     * it must be set when the key exists. Example: with three sections and the middle one hidden,
     * an OK from section 0 fills section 1 with its minimum and opens section 2. An OK from
     * section 2 brings iItemAtualCombo to 3, equal to the size, which opens the conclusion screen.
     */
    private void realizaRetornoSessaoCombo(int iCodigoRetorno, Cardapio cardapioReturn) throws Exception
    {
        processaMudancaFavorito(true);

        if(iCodigoRetorno == Activity.RESULT_OK)
        {
            // The returned section replaces the one at the current index before the index moves
            // on.
            materialCombo.arrProdutosCombo.set(iItemAtualCombo, cardapioReturn);
            int iItemAnterior = iItemAtualCombo;
            iItemAnterior++;

            if(iItemAnterior < materialCombo.arrProdutosCombo.size() && materialCombo.arrProdutosCombo.get(iItemAnterior).bFlEscondeNoCombo)
            {
                materialCombo.arrProdutosCombo.get(iItemAnterior).arrProdutos.get(0).iQuantidade = materialCombo.arrProdutosCombo.get(iItemAnterior).iNrQuantidadeMinima;
                iItemAtualCombo++;
                realizaRetornoSessaoCombo(Activity.RESULT_OK, materialCombo.arrProdutosCombo.get(iItemAnterior));
            }
            else
            {
                iItemAtualCombo++;
                if (materialCombo.arrProdutosCombo.size() == iItemAtualCombo)
                {
                    Intent intent = new Intent(FrmPedidoCarrinho.this, FrmConcluirCombo.class);
                    intent.putExtra("EXTRA_MATERIAL", materialCombo);

                    // Editing a cart row also sends its item and position, so the conclusion
                    // screen can update that row.
                    if(!bMaterialSugestao)
                    {
                        intent.putExtra("EXTRA_PRODUTO_CARRINHO", pedidoCarrinho.arrItens.get(iPosicaoAux));
                        intent.putExtra("POSICAO_PRODUTO_CARRINHO", iPosicaoAux);
                    }

                    startActivityForResult(intent, 32);
                }
                else
                {
                    Intent intent = new Intent(FrmPedidoCarrinho.this, FrmSecaoCombo.class);
                    intent.putExtra("EXTRA_MATERIAL", materialCombo);
                    intent.putExtra("EXTRA_POSICAO_COMBO", iItemAtualCombo);
                    intent.putExtra("EXIBE_MENSAGEM", true);
                    intent.putExtra("ESCONDE_FAVORITO", !bMaterialSugestao);
                    startActivityForResult(intent, 31);
                }
            }
        }
        else if(iCodigoRetorno == Activity.RESULT_CANCELED)
        {
            // Going back steps over hidden sections the same way. The recursive call passes
            // RESULT_CANCELED, so it keeps moving back until a visible section or the start is
            // reached.
            if (iItemAtualCombo > 0 && materialCombo.arrProdutosCombo.get(iItemAtualCombo -1).bFlEscondeNoCombo)
            {
                iItemAtualCombo--;
                realizaRetornoSessaoCombo(Activity.RESULT_CANCELED, materialCombo.arrProdutosCombo.get(iItemAtualCombo));
            }
            else if(iItemAtualCombo > 0)
            {
                Intent intent = new Intent(FrmPedidoCarrinho.this, FrmSecaoCombo.class);
                iItemAtualCombo--;
                intent.putExtra("EXTRA_MATERIAL", materialCombo);
                intent.putExtra("EXTRA_POSICAO_COMBO", iItemAtualCombo);
                intent.putExtra("EXIBE_MENSAGEM", true);
                intent.putExtra("ESCONDE_FAVORITO", !bMaterialSugestao);
                startActivityForResult(intent, 31);
            }
            else
            {
                // Backing out of the first section ends the walk and clears the combo state.
                iItemAtualCombo = 0;
                materialCombo = null;
            }
        }
        else if(iCodigoRetorno == 1)
        {
            // Result 1 abandons the combo at once from any section.
            iItemAtualCombo = 0;
            materialCombo = null;
        }
    }

    /**
     * Cancel from the conclusion screen runs the backward step with iItemAtualCombo equal to the
     * section count, so the last visible section reopens.
     */
    public void realizaRetornoConcluirCombo(int iCodigoRetorno, Intent data) throws Exception
    {
        if(iCodigoRetorno == Activity.RESULT_CANCELED)
        {
            realizaRetornoSessaoCombo(Activity.RESULT_CANCELED, null);
        }
        else if(iCodigoRetorno == Activity.RESULT_OK)
        {
            // After a confirmed combo, the same discount checks as for a product run, in order,
            // and only the first match acts. A points-type loyalty is removed at once when the
            // combo consumes points. The list is reloaded and the combo state cleared.
            pedidoCarrinho = Apoio.obtemPedidoPrefs(FrmPedidoCarrinho.this);
            if(pedidoCarrinho.cupomDesconto != null && pedidoCarrinho.dNrValor < pedidoCarrinho.cupomDesconto.dNrValorMinimo)
            {
                String sMensagem = getString(R.string.msg_erro_valor_minimo_remove).replace("{0}", Apoio.formataNumeroComMoedaV2(pedidoCarrinho.cupomDesconto.dNrValorMinimo, getString(R.string.tipo_moeda), 2));

                dlgValorMinimoCupomRemove = new AlertaPadrao(FrmPedidoCarrinho.this, FrmPedidoCarrinho.this).abreDialogoPadrao(sMensagem, getString(R.string.atencao));
            }
            else if (pedidoCarrinho.fidelizacaoControleCarrinho != null && pedidoCarrinho.dNrValor < pedidoCarrinho.fidelizacaoControleCarrinho.dValorMinimo)
            {
                String sMensagem = getString(R.string.msg_erro_fidelizacao_valor_minimo_remove).replace("{0}", Apoio.formataNumeroComMoedaV2(pedidoCarrinho.fidelizacaoControleCarrinho.dValorMinimo, getString(R.string.tipo_moeda), 2));
                dlgValorMinimoFidelidadeRemove = new AlertaPadrao(FrmPedidoCarrinho.this, FrmPedidoCarrinho.this).abreDialogoPadrao(sMensagem, getString(R.string.atencao));
            }
            else if (pedidoCarrinho.fidelizacaoControleCarrinho != null && pedidoCarrinho.fidelizacaoControleCarrinho.iFlTipoFidelizacao == 3 && pedidoCarrinho.fidelizacaoControleCarrinho.dNrValorDesconto > pedidoCarrinho.dNrValor)
            {
                String sMensagem = getString(R.string.msg_erro_fidelizacao_valor_minimo_remove).replace("{0}", Apoio.formataNumeroComMoedaV2(pedidoCarrinho.fidelizacaoControleCarrinho.dValorMinimo, getString(R.string.tipo_moeda), 2));
                dlgValorMinimoFidelidadeRemove = new AlertaPadrao(FrmPedidoCarrinho.this, FrmPedidoCarrinho.this).abreDialogoPadrao(sMensagem, getString(R.string.atencao));
            }
            else if (pedidoCarrinho.fidelizacaoControleCarrinho != null && pedidoCarrinho.fidelizacaoControleCarrinho.iFlTipoFidelizacao == 2 && materialCombo.iNrPontosConsumir > 0)
            {
                removeFidelizacaoPedido();
                new AlertaPadrao(FrmPedidoCarrinho.this, FrmPedidoCarrinho.this).abreDialogoPadrao(getString(R.string.msg_pontos_removidos),getString(R.string.atencao));
            }

            carregaDadosPedido();

            iItemAtualCombo= 0;
            materialCombo = null;
        }
        else if(iCodigoRetorno == 1)
        {
            iItemAtualCombo = 0;
            materialCombo = null;
        }
    }

    /**
     * When the store shows a final ticket and the order has a POS id above 0, the ticket screen
     * opens on request 30. Otherwise a success dialog opens, and closing it finishes this screen
     * with RESULT_OK.
     */
    public void chamaTelaFichaPedido(StatusPagamento statusPagamento) throws Exception
    {
        if(lojaDados.iFlMostrarFichaFinalAutoatend == 1)
        {
            if(statusPagamento.iCdPedidoPOS > 0)
            {
                Intent intent = new Intent(FrmPedidoCarrinho.this, FrmFichaPedido.class);
                intent.putExtra("PEDIDO_FICHA", String.valueOf(statusPagamento.iCdPedidoPOS));
                intent.putExtra("MENSAGEM_SUCESSO_PEDIDO", statusPagamento.sDsMensagem);
                intent.putExtra("VEIO_TELA_PEDIDO_CARRINHO", true);
                startActivityForResult(intent, 30);
            }
            else
            {
                dlgSucesso = new AlertaPadrao(FrmPedidoCarrinho.this, FrmPedidoCarrinho.this).abreDialogoPadrao(statusPagamento.sDsMensagem, getString(R.string.atencao));
            }
        }
        else
        {
            dlgSucesso = new AlertaPadrao(FrmPedidoCarrinho.this, FrmPedidoCarrinho.this).abreDialogoPadrao(statusPagamento.sDsMensagem, getString(R.string.atencao));
        }
    }

    private void obtemSugestoesPedido() throws Exception
    {
        // Sends the user id, or 0 without a user, and the store id from PREFS_LOJA, defaulting to
        // 0. retornaTaskSugestoesPedido receives the list.
        long lCdUsuario = Apoio.retornaUsuario(FrmPedidoCarrinho.this) != null ? Apoio.retornaUsuario(FrmPedidoCarrinho.this).lCdUsuario : 0;

        HashMap hmObjeto = new HashMap();
        hmObjeto.put("CdUsuario", lCdUsuario);
        hmObjeto.put("CdLoja",Apoio.retornaPrefsValorInt(FrmPedidoCarrinho.this, "PREFS_LOJA", 0));

        String  sJSON = Apoio.montaObjetoEnvioJSON(hmObjeto);
        TaskListaSugestoesPedido taskListaSugestoesPedido = new TaskListaSugestoesPedido(FrmPedidoCarrinho.this, this, sJSON);
        taskListaSugestoesPedido.execute();
    }

    private void retornaTaskSugestoesPedido(boolean b, Object... objetos) throws Exception
    {
        // The strip is hidden first, so it becomes visible only with a non-empty list. A failure
        // leaves it hidden and shows the message.
        lnlAreaSugestaoPedido.setVisibility(View.GONE);

        if(b)
        {
            arrSugestaoPedido = (ArrayList<Material>) objetos[0];
            if(arrSugestaoPedido.size() > 0)
            {
                preencheListaSugestaoPedido();
                lnlAreaSugestaoPedido.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            new AlertaPadrao(FrmPedidoCarrinho.this, null).abreDialogoPadrao(objetos[0].toString(), getString(R.string.atencao));
        }
    }

    private void preencheListaSugestaoPedido() throws Exception
    {
        adapterSugestaoCarrinho = new AdapterSugestaoCarrinho(FrmPedidoCarrinho.this, this, arrSugestaoPedido, lojaDados);
        // A one-row horizontal grid lays the suggestions side by side.
        rcvSugestao.setLayoutManager(new GridLayoutManager(FrmPedidoCarrinho.this, 1, GridLayoutManager.HORIZONTAL, false));
        rcvSugestao.setAdapter(adapterSugestaoCarrinho);
        rcvSugestao.setNestedScrollingEnabled(false);
        adapterSugestaoCarrinho.notifyDataSetChanged();
    }

    private void realizaCliqueSugestaoCarrinho(int iIdView, Object... objetos) throws Exception
    {
        // From here on, iPosicaoAux indexes arrSugestaoPedido, which is why later handlers check
        // bMaterialSugestao before reading cart rows with it.
        bMaterialSugestao = true;

        if(objetos != null)
        {
            iPosicaoAux = (int) objetos[0];
        }

        if(iPosicaoAux >= 0)
        {
            chamaTelaProduto(arrSugestaoPedido.get(iPosicaoAux));
        }
    }

    /**
     * The arrow image is visible only while the summary is hidden, and it marks where the user
     * taps to reopen it.
     */
    private void mostraOuEscondeAreaResumoValores(boolean bValor)
    {
        if(bValor)
        {
            lnlResumoValores.setVisibility(View.VISIBLE);
            imgMostraResumoValores.setVisibility(View.GONE);
        }
        else
        {
            lnlResumoValores.setVisibility(View.GONE);
            imgMostraResumoValores.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A logged-in user goes straight to the discounts screen (request 36). Otherwise the login
     * question opens, and its two answers are handled in realizaRetornoAlertaPadrao.
     */
    private void adicionaDescontosCarrinho() throws Exception
    {
        UsuariosMobile usuariosMobile = Apoio.retornaUsuario(FrmPedidoCarrinho.this);

        if (usuariosMobile != null && usuariosMobile.lCdUsuario != 0)
        {
            chamaTelaCarrinhoDescontos();
        }
        else
        {
            dlgLogin = new AlertaPadrao(FrmPedidoCarrinho.this, FrmPedidoCarrinho.this).abreDialogoPergunta(getString(R.string.msg_deseja_logar), getString(R.string.atencao));
        }
    }

    /**
     * Only a confirmed return recomputes the totals. carregaTotaisPedido rereads the cart from
     * preferences, so a discount stored there is shown.
     */
    public void realizaRetornoCarinhoDescontos(int iCodigoRetorno) throws Exception
    {
        if(iCodigoRetorno == Activity.RESULT_OK)
        {
            carregaTotaisPedido();
        }
    }

    /**
     * Runs after the product screen. The favourite change is applied to the suggestion item first.
     * On RESULT_OK the checks run in order and only the first match acts. Example: a fixed coupon
     * of 20.00 with a subtotal of 15.00 after an edit fills {0} with 20.00 and {1} with 15.00.
     * Closing that notice removes the coupon.
     */
    private void realizaVerificacaoValorMinimoCuponsFidelizacoes(int resultCode, Intent data) throws Exception
    {
        processaMudancaFavorito(false);

        if(resultCode == Activity.RESULT_OK)
        {
            pedidoCarrinho = Apoio.obtemPedidoPrefs(FrmPedidoCarrinho.this);
            CupomDesconto cupomDesconto =  pedidoCarrinho.cupomDesconto;
            FidelizacaoControleCarrinho fidelizacaoControleCarrinho = pedidoCarrinho.fidelizacaoControleCarrinho;

            if(cupomDesconto != null && pedidoCarrinho.dNrValor < cupomDesconto.dNrValorMinimo)
            {
                String sMensagem = getString(R.string.msg_erro_valor_minimo_remove).replace("{0}", Apoio.formataNumeroComMoedaV2(pedidoCarrinho.cupomDesconto.dNrValorMinimo, getString(R.string.tipo_moeda), 2));
                dlgValorMinimoCupomRemove = new AlertaPadrao(FrmPedidoCarrinho.this, FrmPedidoCarrinho.this).abreDialogoPadrao(sMensagem, getString(R.string.atencao));
            }
            else if(cupomDesconto != null && cupomDesconto.iFlTipoDesconto == 1 && cupomDesconto.dNrValorDesconto > pedidoCarrinho.dNrValor)
            {
                String sMensagem = getString(R.string.msg_erro_valor_pedido_remove_desconto).replace("{0}", Apoio.formataNumeroComMoedaV2(cupomDesconto.dNrValorDesconto, getString(R.string.tipo_moeda), 2)).replace("{1}", Apoio.formataNumeroComMoedaV2(pedidoCarrinho.dNrValor, getString(R.string.tipo_moeda), 2));
                dlgValorMinimoCupomRemove = new AlertaPadrao(FrmPedidoCarrinho.this, FrmPedidoCarrinho.this).abreDialogoPadrao(sMensagem, getString(R.string.atencao));
            }
            else if(fidelizacaoControleCarrinho != null && pedidoCarrinho.dNrValor < fidelizacaoControleCarrinho.dValorMinimo)
            {
                String sMensagem = getString(R.string.msg_erro_fidelizacao_valor_minimo_remove).replace("{0}", Apoio.formataNumeroComMoedaV2(fidelizacaoControleCarrinho.dValorMinimo, getString(R.string.tipo_moeda), 2));
                dlgValorMinimoFidelidadeRemove = new AlertaPadrao(FrmPedidoCarrinho.this, FrmPedidoCarrinho.this).abreDialogoPadrao(sMensagem, getString(R.string.atencao));
            }
            else if(fidelizacaoControleCarrinho != null && fidelizacaoControleCarrinho.iFlTipoDesconto == 1 && fidelizacaoControleCarrinho.dNrValorDesconto > pedidoCarrinho.dNrValor)
            {
                String sMensagem = getString(R.string.msg_erro_valor_pedido_remove_desconto).replace("{0}", Apoio.formataNumeroComMoedaV2(fidelizacaoControleCarrinho.dNrValorDesconto, getString(R.string.tipo_moeda), 2)).replace("{1}", Apoio.formataNumeroComMoedaV2(pedidoCarrinho.dNrValor, getString(R.string.tipo_moeda), 2));
                dlgValorMinimoFidelidadeRemove = new AlertaPadrao(FrmPedidoCarrinho.this, FrmPedidoCarrinho.this).abreDialogoPadrao(sMensagem, getString(R.string.atencao));
            }
            else if(fidelizacaoControleCarrinho != null && fidelizacaoControleCarrinho.iFlTipoFidelizacao == 3 && fidelizacaoControleCarrinho.dNrValorDesconto > pedidoCarrinho.dNrValor)
            {
                String sMensagem = getString(R.string.msg_erro_valor_pedido_remove_desconto).replace("{0}", Apoio.formataNumeroComMoedaV2(fidelizacaoControleCarrinho.dNrValorDesconto, getString(R.string.tipo_moeda), 2)).replace("{1}", Apoio.formataNumeroComMoedaV2(pedidoCarrinho.dNrValor, getString(R.string.tipo_moeda), 2));
                dlgValorMinimoFidelidadeRemove = new AlertaPadrao(FrmPedidoCarrinho.this, FrmPedidoCarrinho.this).abreDialogoPadrao(sMensagem, getString(R.string.atencao));
            }
            else if(fidelizacaoControleCarrinho != null && fidelizacaoControleCarrinho.iFlTipoFidelizacao == 2 && !bMaterialSugestao && pedidoCarrinho.arrItens.get(iPosicaoAux).material.iNrPontosConsumir > 0)
            {
                removeFidelizacaoPedido();
                new AlertaPadrao(FrmPedidoCarrinho.this, FrmPedidoCarrinho.this).abreDialogoPadrao(getString(R.string.msg_pontos_removidos),getString(R.string.atencao));
            }

            carregaDadosPedido();
        }
    }

    /**
     * Clears the coupon on a fresh copy, saves it, then recomputes the totals; with no discount
     * left, that also hides the discount row.
     */
    private void removeCupomPedido() throws Exception
    {
        pedidoCarrinho = Apoio.obtemPedidoPrefs(FrmPedidoCarrinho.this);
        pedidoCarrinho.sDsCupom = "";
        pedidoCarrinho.cupomDesconto = null;
        lblCupomOuFidelidade.setText("");
        lblValorCupomDesconto.setText("");
        lblAdicionarDesconto.setText(getString(R.string.adicionar));
        Apoio.atualizaPedidoCarrinho(FrmPedidoCarrinho.this, pedidoCarrinho);
        carregaTotaisPedido();
    }

    /**
     * Clears the loyalty object together with both of its ids, saves the cart, then recomputes the
     * totals.
     */
    private void removeFidelizacaoPedido() throws Exception
    {
        pedidoCarrinho = Apoio.obtemPedidoPrefs(FrmPedidoCarrinho.this);
        pedidoCarrinho.iCdFidelizacaoControle = 0;
        pedidoCarrinho.iCdFidelizacao = 0;
        pedidoCarrinho.fidelizacaoControleCarrinho = null;
        lblCupomOuFidelidade.setText("");
        lblValorCupomDesconto.setText("");
        lblAdicionarDesconto.setText(getString(R.string.adicionar));
        Apoio.atualizaPedidoCarrinho(FrmPedidoCarrinho.this, pedidoCarrinho);
        carregaTotaisPedido();
    }

    /**
     * PREFS_FAVORITO holds -1 when nothing is stored. A value is applied to the combo when bCombo
     * is true and to the clicked suggestion when the flow started there. The key is always
     * deleted, so a later return cannot apply it twice.
     */
    private void processaMudancaFavorito(boolean bCombo) throws Exception
    {
        int  iFlFavoritoAux = Apoio.retornaPrefsValorInt(FrmPedidoCarrinho.this, "PREFS_FAVORITO", -1);

        if(iFlFavoritoAux != -1)
        {
            if(bCombo)
            {
                materialCombo.iFlFavorito = iFlFavoritoAux;
            }

            if(bMaterialSugestao)
            {
                arrSugestaoPedido.get(iPosicaoAux).iFlFavorito = iFlFavoritoAux;
            }
        }

        Apoio.excluiPrefsValorString(FrmPedidoCarrinho.this, "PREFS_FAVORITO");
    }

    private void obtemLocaisEntregaLoja () throws Exception
    {
        // Uses the store id from the cached cart, which carregaDados has loaded before this chain
        // starts. The JSON string is what gets sent.
        String lCdLoja = Apoio.montaObjetoEnvioJSON(pedidoCarrinho.iCdLoja);
        TaskRetornaLocaisEntrega taskRetornaLocaisEntrega = new TaskRetornaLocaisEntrega(FrmPedidoCarrinho.this, this, lCdLoja);
        taskRetornaLocaisEntrega.execute();
    }

    private void retornaTaskLocaisEntregaLoja(boolean b, Object... objetos) throws Exception
    {
        if(b)
        {
            arrLocaisEntrega = (ArrayList<LocaisEntPreDefinidos>) objetos[0];

            // The pick-location button shows only when the store has predefined locations.
            if(arrLocaisEntrega != null && arrLocaisEntrega.size() > 0)
            {
                cmdLocalEntrega.setVisibility(View.VISIBLE);
            }
            else
            {
                cmdLocalEntrega.setVisibility(View.GONE);
            }

            // Success continues the chain with the suggestions. A failure hides the button and
            // stops the chain there.
            obtemSugestoesPedido();
        }
        else
        {
            cmdLocalEntrega.setVisibility(View.GONE);
            new AlertaPadrao(FrmPedidoCarrinho.this, null).abreDialogoPadrao((String) objetos[0], getString(R.string.atencao));
        }
    }

    /**
     * Reached from the location button, which is visible only with a non-empty arrLocaisEntrega.
     * Each entry carries the location id as text and its label. The list screen validates the
     * choice and returns it on request 25.
     */
    private void chamatTelaSelecaoLocal() throws Exception
    {
        ArrayList<ObjetoListaSelecao> arrDadosRetornoResult = new ArrayList<ObjetoListaSelecao>();

        for (LocaisEntPreDefinidos localEnt : arrLocaisEntrega)
        {
            arrDadosRetornoResult.add(new ObjetoListaSelecao(String.valueOf(localEnt.iCdLocalEntrega), localEnt.sDsLocalEntrega, false));
        }

        Intent intent = new Intent(FrmPedidoCarrinho.this, FrmExibirListaSelecao.class);
        intent.putExtra("CLASSE_RETORNO", FrmPedidoCarrinho.class);
        intent.putExtra("VALIDA_LISTA_SELECAO", true);
        intent.putExtra("DADOS_LISTA_SELECAO", arrDadosRetornoResult);
        intent.putExtra("MENSAGEM_VALIDA_LISTA_SELECAO", getString(R.string.msg_erro_selecione_local));
        startActivityForResult(intent,25);
    }

    /**
     * The returned id is parsed as an int, and a non-numeric value throws NumberFormatException.
     * The label of the matching location is written into the text field, which validaLocalEntrega
     * reads. An empty id changes nothing.
     */
    private void preencheLocalEntregaSelecionado(int resultCode, Intent intent) throws Exception
    {
        if(resultCode == Activity.RESULT_OK)
        {
            String sCdLocalEntSelecionado = (String) intent.getSerializableExtra("ITEM_RETORNO");

            if(!sCdLocalEntSelecionado.isEmpty())
            {
                int iCdLocalEntSelecionado = Integer.parseInt(sCdLocalEntSelecionado);

                for(LocaisEntPreDefinidos localEnt : arrLocaisEntrega)
                {
                    if(localEnt.iCdLocalEntrega == iCdLocalEntSelecionado)
                    {
                        txtLocalEntrega.setText(localEnt.sDsLocalEntrega);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The entered phone returns on request 40 and is used to send the order without a customer.
     */
    private void iniciaTelaTelefoneIdentificacao()
    {
        Intent intent = new Intent(FrmPedidoCarrinho.this, FrmTelefoneIdentificacao.class);
        startActivityForResult(intent,40);
    }

    /**
     * Result returns on request 36 to realizaRetornoCarinhoDescontos.
     */
    private void chamaTelaCarrinhoDescontos() throws Exception
    {
        Intent intent = new Intent(FrmPedidoCarrinho.this, FrmCarrinhoDescontos.class);
        startActivityForResult(intent, 36);
    }
}
