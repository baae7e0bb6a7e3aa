/*
 * Hosts a restaurant-ordering screen whose menu, favorites, account/orders and profile panes live
 * in one activity and are switched by toggling layout visibility from a bottom navigation.
 * carregaDados reads the store settings and chooses the bottom menu, whether the account pane
 * shows a table bill (bTipoConta) or the customer's order list, and which pane opens first.
 * Network work runs in tasks that report back through onReceiveData, which also receives adapter
 * clicks, dialog answers, scroll events, push broadcasts and the waiter countdown, and routes each
 * by sender class. Child screens start with numeric request codes, and onActivityResult continues
 * each flow by code, including a multi-screen combo flow driven by materialCombo and
 * iItemAtualCombo.
 */
package oblevex.autoatendimento.telas;

import android.animation.LayoutTransition;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.adapters.AdapterCardapio;
import oblevex.autoatendimento.adapters.AdapterFavoritos;
import oblevex.autoatendimento.adapters.AdapterItensConta;
import oblevex.autoatendimento.adapters.AdapterPerfil;
import oblevex.autoatendimento.adapters.AdapterPromocoes;
import oblevex.autoatendimento.adapters.AdapterUltimosPedidos;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.firebase.ReceiverPush;
import oblevex.autoatendimento.model.AuxClientes;
import oblevex.autoatendimento.model.AuxObservacoes;
import oblevex.autoatendimento.model.Cardapio;
import oblevex.autoatendimento.model.Configuracao;
import oblevex.autoatendimento.model.FechamentoPagamento;
import oblevex.autoatendimento.model.ItemPedidoInfo;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.LojaPersonalizacao;
import oblevex.autoatendimento.model.Material;
import oblevex.autoatendimento.model.PedidoCarrinho;
import oblevex.autoatendimento.model.PedidoInfo;
import oblevex.autoatendimento.model.StatusPagamento;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.tasks.TaskAdicionaRemoveFavoritos;
import oblevex.autoatendimento.tasks.TaskChamarGarcom;
import oblevex.autoatendimento.tasks.TaskDadosCliente;
import oblevex.autoatendimento.tasks.TaskFecharConta;
import oblevex.autoatendimento.tasks.TaskFiltrarPedidos;
import oblevex.autoatendimento.tasks.TaskListaProdutosCardapio;
import oblevex.autoatendimento.tasks.TaskObtemConta;
import oblevex.autoatendimento.tasks.TaskObtemFavoritos;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.CardapioScrollListener;
import oblevex.autoatendimento.util.CountDownCallback;
import oblevex.autoatendimento.util.HandlerCardapio;
import oblevex.autoatendimento.util.LnlTentarNovamente;
import oblevex.java.Oblevex;

/**
 * Implements the listener interfaces itself, so tabs, swipe refreshes, the bottom navigation and
 * plain views all call back into this one activity; the pay button and both login buttons instead
 * reach onClick through oblevexClick.
 */
public class FrmPrincipal extends OblevexActivity implements
    View.OnClickListener,
    BottomNavigationView.OnNavigationItemSelectedListener,
    ViewPager.OnPageChangeListener,
    TabLayout.OnTabSelectedListener,
    SwipeRefreshLayout.OnRefreshListener,
    MenuItemCompat.OnActionExpandListener {
  private Toolbar toolbar;
  private BottomNavigationView bnvNavigationPrincipal;
  private LinearLayout lnlCarrinhoPedido;
  private LinearLayout lnlCardapio;
  private LinearLayout lnlPerfil;
  private LinearLayout lnlFavoritos;
  /**
   * Container that hosts the retry view of LnlTentarNovamente; the task result handlers check its
   * visibility to decide whether a failure replaces the panes with that view.
   */
  private LinearLayout lnlPrincipal;
  private LinearLayout lnlFidelizacaoLoja;
  private LinearLayout lnlAreaFidelizacoesLoja;
  private TextView lblQtdTotalProdutos;
  private TextView lblValorTotal;
  private TextView lblSemRegistrosCardapio;
  private TextView lblMesaFicha;
  private CoordinatorLayout cdlConta;
  private CoordinatorLayout coordinatorAreaTela;
  private RecyclerView rcvItensCardapio;
  private TabLayout tabLayout;
  private SwipeRefreshLayout swipeRefreshCardapio;
  private RelativeLayout rtlDadosCardapio;
  private View viewMesaFicha;
  /**
   * Full menu from the last product load, including any section titled "Promoções"; it feeds the
   * list adapter, the scroll listener and the search screen.
   */
  private ArrayList<Cardapio> arrCardapio;
  /**
   * Menu sections other than promotions, in the order received; the tab tagged i names the section
   * at index i of this list.
   */
  private ArrayList<Cardapio> arrCardapioProdutos;
  /**
   * Sections titled "Promoções"; when non-empty, the tab layout starts hidden and tab tags are
   * shifted by one when scrolling to a section.
   */
  private ArrayList<Cardapio> arrCardapioPromocao;
  private LinearLayoutManager linearLayoutManager;
  /**
   * Set just before a tab is selected from code because the list scrolled, so onTabSelected
   * consumes the flag and does not scroll the list back.
   */
  private boolean bSelecaoViaScroll;
  private CardapioScrollListener cardapioScrollListener;
  private AdapterCardapio adapterCardapio;
  /**
   * Set to the first product section after each successful menu load, and that section is marked
   * open.
   */
  private Cardapio cardapioSelecionadoAnteriorAux;
  /**
   * Product last tapped in the menu or favorites list; cleared after a favorites tap and on a
   * store change.
   */
  private Material materialSelecionadoAux;
  /**
   * Product whose screen was opened from a list; when that screen returns OK under code 4, its
   * suggestion list, if any, opens next. Cleared when the suggestion screen returns.
   */
  private Material materialSelecionadoSugestao;
  /**
   * True only while the menu tab is active, as set in defineItensMenuToolbar; while false,
   * onPrepareOptionsMenu hides the search, call-waiter and store-change items.
   */
  private boolean bMostraMenus = true;

  /* Variáveis para o combo */
  private Material materialCombo;
  /**
   * Index into materialCombo.arrProdutosCombo of the section being answered; materialCombo is null
   * when no combo flow is active. The index may equal the section count, meaning all sections are
   * answered and the conclude screen is open, and it is reset to 0 whenever the flow ends.
   */
  private int iItemAtualCombo;

  /* Chamar garçom */
  private boolean bPodeChamarGarcom = true;
  /**
   * Created on the first successful waiter call and restarted on later ones; bPodeChamarGarcom
   * stays false until this countdown reports back through onReceiveData.
   */
  private CountDownTimer countDownChamarGarcom;

  /**
   * Search text to restore; with bVoltouPelaPesquisa it lets a cancelled product or combo screen
   * reopen the search screen with what the user had typed.
   */
  private String sTextoPesquisaDigitado = "";
  private boolean bVoltouPelaPesquisa;
  /**
   * Passed as ESCONDE_FAVORITO to each combo section screen; true when the combo was opened from
   * the suggestion screen.
   */
  private boolean bVoltouSugestao;
  /**
   * While true, the next tab selection is treated as the automatic one caused by rebuilding the
   * tabs and does not scroll the list; it also turns off tab show/hide animation. Set again before
   * each menu reload.
   */
  private boolean bInteracaoInicialTabLayout = true;
  /**
   * Store settings loaded in carregaDados; the handlers below read its flags, so carregaDados must
   * have run before any of them.
   */
  private Loja lojaDados;
  private TextView lblTotalConta;
  private TextView lblTotalPagoConta;

  private TextView lblTituloTotalPagoConta;
  private RecyclerView rcvListaItensConta;
  private TextView lblSemRegistrosConta;
  private SwipeRefreshLayout swipeRefreshConta;
  private FloatingActionButton fabPagarFecharConta;
  private LinearLayout lnlLegendaConta;
  private LinearLayout lnlAreaTotalConta;
  private LinearLayout lnlSemRegistrosConta;
  private Button cmdEfetuarLogin;
  private TextView lblSubtotalConta;
  private LinearLayout lnlAreaTaxaServicoConta;
  private TextView lblTaxaServicoConta;
  /**
   * Records that login was started from the orders pane, so a successful login returns there;
   * bLoginAbaFavoritos does the same for favorites. Both are cleared when login is cancelled.
   */
  private boolean bLoginAbaPedidos;
  private AdapterUltimosPedidos adapterUltimosPedidos;
  /**
   * Orders shown in the account pane when it lists orders; replaced by each successful load and
   * patched in place after a rating.
   */
  private ArrayList<PedidoInfo> arrUltimosPedidos;
  private AdapterItensConta adapterItensConta;
  /**
   * Table bill from the last successful account load; its items carry the bSelecionado flags
   * toggled by taps, and at least one must be set before the bill can be closed.
   */
  private PedidoInfo pedidoConta;

  /* Dialog */
  private AlertDialog dlgLogout;
  private AlertDialog dlgErro;
  private AlertDialog dlgSucessoFechamentoConta;
  private AlertDialog dlgOpiniao;

  /* Click */
  private OblevexClick oblevexClick;

  /* Receiver de PUSH */
  private ReceiverPush receiverPush;

  /* Verifica o tipo da conta */
  private boolean bTipoConta;

  /* Status pagamento para qlub */
  private StatusPagamento statusPagamento;

  /* Adapter Perfil */
  private AdapterPerfil adapterPerfil;
  private RecyclerView rcvConfiguracoes;

  /* Login google */
  private GoogleSignInClient googleSignInClient;
  private GoogleSignInOptions googleSignIn;

  /* Variáveis para os favoritos */
  private SwipeRefreshLayout swipeRefreshFavoritos;
  private RecyclerView rcvFavoritos;
  private LinearLayout lnlSemFavoritos;
  private TextView lblSemFavoritos;
  private Button cmdEfetuarLoginFavoritos;
  private AdapterFavoritos adapterFavoritos;
  /**
   * Favorites as returned by the favorites task, displayed in the favorites pane.
   */
  private ArrayList<Material> arrMateriaisFavoritos;
  private AlertDialog dlgRemoveFavoritos;
  /**
   * Favorite whose heart was tapped; kept until the removal question is answered.
   */
  private Material materialFavSelecionado;
  private boolean bLoginAbaFavoritos;
  /**
   * True when the current product flow started from the favorites pane; processaMudancaFavorito
   * then reloads favorites instead of patching the menu list.
   */
  private boolean bMaterialFavoritos;
  /**
   * Menu product last tapped, used afterwards to find and update its favorite icon when the
   * product or combo screen reports a change.
   */
  private Material materialFavAux;
  /**
   * Favorite keys returned with the menu, each an id, a bar and 1 for combos or 0 otherwise; for
   * example combo 45 gives "45|1" and material code 123 gives "123|0".
   */
  private ArrayList<String> arrFavoritosAux;

  @Override
  protected void onCreate(Bundle bundle) {
    // The layout is set before the base onCreate runs, so the view hierarchy already exists during
    // that call.
    this.setContentView(R.layout.frm_principal);
    super.onCreate(bundle);
  }

  @Override
  public void iniciaControles() throws Exception {
    // Binds every view once; later methods only toggle visibility and swap adapters on these
    // references.
    toolbar = findViewById(R.id.toolbar);
    bnvNavigationPrincipal = findViewById(R.id.bnvNavigationPrincipal);
    lblQtdTotalProdutos = findViewById(R.id.lblQtdTotalProdutos);
    lblValorTotal = findViewById(R.id.lblValorTotal);
    lnlCarrinhoPedido = findViewById(R.id.lnlCarrinhoPedido);
    lnlCardapio = findViewById(R.id.lnlCardapio);
    lnlFavoritos = findViewById(R.id.lnlFavoritos);
    cdlConta = findViewById(R.id.cdlConta);
    lnlPerfil = findViewById(R.id.lnlPerfil);
    lnlPrincipal = findViewById(R.id.lnlPrincipal);
    lblSemRegistrosCardapio = findViewById(R.id.lblSemRegistrosCardapio);
    coordinatorAreaTela = findViewById(R.id.coordinatorAreaTela);
    fabPagarFecharConta = findViewById(R.id.fabPagarFecharConta);
    rcvItensCardapio = findViewById(R.id.rcvItensCardapio);
    tabLayout = findViewById(R.id.tabLayout);
    swipeRefreshCardapio = findViewById(R.id.swipeRefreshCardapio);
    lblMesaFicha = findViewById(R.id.lblMesaFicha);
    rtlDadosCardapio = findViewById(R.id.rtlDadosCardapio);
    lnlFidelizacaoLoja = findViewById(R.id.lnlFidelizacoesLoja);
    lnlAreaFidelizacoesLoja = findViewById(R.id.lnlAreaFidelizacoesLoja);
    viewMesaFicha = findViewById(R.id.viewMesaFicha);
    rcvListaItensConta = findViewById(R.id.rcvListaItensConta);
    lblTotalConta = findViewById(R.id.lblTotalConta);
    lblTotalPagoConta = findViewById(R.id.lblTotalPagoConta);
    lblTituloTotalPagoConta = findViewById(R.id.lblTituloTotalPagoConta);
    lblSemRegistrosConta = findViewById(R.id.lblSemRegistrosConta);
    swipeRefreshConta = findViewById(R.id.swipeRefreshConta);
    lnlLegendaConta = findViewById(R.id.lnlLegendaConta);
    lnlAreaTotalConta = findViewById(R.id.lnlAreaTotalConta);
    lnlSemRegistrosConta = findViewById(R.id.lnlSemRegistrosConta);
    cmdEfetuarLogin = findViewById(R.id.cmdEfetuarLogin);
    lblSubtotalConta = findViewById(R.id.lblSubtotalConta);
    lnlAreaTaxaServicoConta = findViewById(R.id.lnlAreaTaxaServicoConta);
    lblTaxaServicoConta = findViewById(R.id.lblTaxaServicoConta);
    rcvConfiguracoes = findViewById(R.id.rcvConfiguracoes);
    rcvFavoritos = findViewById(R.id.rcvFavoritos);
    swipeRefreshFavoritos = findViewById(R.id.swipeRefreshFavoritos);
    lnlSemFavoritos = findViewById(R.id.lnlSemFavoritos);
    lblSemFavoritos = findViewById(R.id.lblSemFavoritos);
    cmdEfetuarLoginFavoritos = findViewById(R.id.cmdEfetuarLoginFavoritos);

    setSupportActionBar(toolbar);
    // Wraps this activity and serves below as the click listener for the pay button and both login
    // buttons.
    oblevexClick = new OblevexClick(this);

    /* Listeners */
    bnvNavigationPrincipal.setOnNavigationItemSelectedListener(this);
    lnlCarrinhoPedido.setOnClickListener(this);
    lnlAreaFidelizacoesLoja.setOnClickListener(this);
    lnlFidelizacaoLoja.setOnClickListener(this);

    tabLayout.addOnTabSelectedListener(this);

    // Its broadcasts arrive in onReceiveData as ReceiverPush.class. From API 33 the receiver is
    // registered as not exported, so only broadcasts from this app reach it; onDestroy unregisters
    // it.
    receiverPush = new ReceiverPush(this);
    IntentFilter intentFilter = new IntentFilter("oblevex.autoatendimento.EVENTO_PUSH");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
      registerReceiver(receiverPush, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    else registerReceiver(receiverPush, intentFilter);

    swipeRefreshCardapio.setOnRefreshListener(this);
    swipeRefreshConta.setOnRefreshListener(this);
    swipeRefreshFavoritos.setOnRefreshListener(this);

    fabPagarFecharConta.setOnClickListener(oblevexClick);
    cmdEfetuarLogin.setOnClickListener(oblevexClick);
    cmdEfetuarLoginFavoritos.setOnClickListener(oblevexClick);

    /* Variáveis para dados do google */
    googleSignIn = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
    // The Google sign-in client asks for the e-mail; in this class it is only passed to
    // Apoio.removeDadosLogin on logout.
    googleSignInClient = GoogleSignIn.getClient(this, googleSignIn);
  }

  @Override
  public void carregaDados() throws Exception {
    // The stored received-notification list is cleared on every load; obtemDadosCliente clears it
    // again.
    Apoio.excluiPrefsValorArray(this, "PREFS_NOTIFICACOES_RECEBIDAS");

    lojaDados = Apoio.retornaDadosLoja(this);

    // Reset so the tab selection caused by the coming menu load does not scroll the list.
    bInteracaoInicialTabLayout = true;

    // Sale mode 0 is table mode and shows the table number from PREFS_MESA. Three layouts follow:
    // use type 0 shows the bill with no close button; cart payment with use type 2 or 3 shows an
    // order list; any other case shows the bill with the close button only if the store enables
    // it. bTipoConta records bill (true) or order list (false).
    if (lojaDados.iFlModoVenda == 0) {
      toolbar.setTitle(getString(R.string.cardapio));
      /* Pega a mesa da loja */
      lblMesaFicha.setText(getString(R.string.mesa_titulo) + " " + Apoio.retornaPrefsValorInt(this, "PREFS_MESA", 0));
      lblMesaFicha.setVisibility(View.VISIBLE);
      viewMesaFicha.setVisibility(View.VISIBLE);

      if (lojaDados != null && lojaDados.iFlTipoUsoAutoAtend == 0) {
        fabPagarFecharConta.hide();
        lnlLegendaConta.setVisibility(View.VISIBLE);
        lnlAreaTotalConta.setVisibility(View.VISIBLE);
        bTipoConta = true;

        // The menu is cleared before inflating, so a store change does not add a second set of
        // items.
        bnvNavigationPrincipal.getMenu().clear();
        bnvNavigationPrincipal.inflateMenu(R.menu.mnu_bottom_navigation);
      } else if (lojaDados.iFlPagtoCarrinho == 1 && (lojaDados.iFlTipoUsoAutoAtend == 2 || lojaDados.iFlTipoUsoAutoAtend == 3)) {
        fabPagarFecharConta.hide();
        lnlLegendaConta.setVisibility(View.GONE);
        lnlAreaTotalConta.setVisibility(View.GONE);
        bTipoConta = false;

        bnvNavigationPrincipal.getMenu().clear();
        bnvNavigationPrincipal.inflateMenu(R.menu.mnu_bottom_navigation_pedido);
      } else {
        if (lojaDados.iFlMostraBotaoFecharConta == 1) {
          fabPagarFecharConta.show();
        } else {
          fabPagarFecharConta.hide();
        }
        lnlLegendaConta.setVisibility(View.VISIBLE);
        lnlAreaTotalConta.setVisibility(View.VISIBLE);
        bTipoConta = true;

        bnvNavigationPrincipal.getMenu().clear();
        bnvNavigationPrincipal.inflateMenu(R.menu.mnu_bottom_navigation);
      }
    } else {
      // Any other sale mode has no table: the table label is hidden and the account tab always
      // lists orders.
      toolbar.setTitle(getString(R.string.cardapio));
      fabPagarFecharConta.hide();
      lnlLegendaConta.setVisibility(View.GONE);
      lnlAreaTotalConta.setVisibility(View.GONE);
      lblMesaFicha.setVisibility(View.GONE);
      viewMesaFicha.setVisibility(View.GONE);
      bTipoConta = false;

      bnvNavigationPrincipal.getMenu().clear();
      bnvNavigationPrincipal.inflateMenu(R.menu.mnu_bottom_navigation_pedido);
    }

    // The cart total is hidden for stores that hide prices in the cart.
    if (lojaDados.iFlEsconderPrecoCarrinhoAutoatend == 1)
      lblValorTotal.setVisibility(View.GONE);
    else
      lblValorTotal.setVisibility(View.VISIBLE);

    // Both are rebuilt on every load, including after a store change, so they match the current
    // user and stored cart.
    carregaListaConfiguracoes();
    carregaBarraPedido();

    /* Obtem dados do cliente */
    obtemDadosCliente();

    /* Realiza a navegação na conta - verifica se já abre a conta ao iniciar a activity */
    if (bTipoConta && lojaDados.iFlAbreContaAutoatend == 1) {
      // Stores in bill mode with iFlAbreContaAutoatend 1 open on the account tab: every pane is
      // hidden, the item at index 2 is checked and the bill is requested. obtemDadosCliente skips
      // the menu load in this same case.
      lnlCardapio.setVisibility(View.GONE);
      lnlPerfil.setVisibility(View.GONE);
      cdlConta.setVisibility(View.GONE);
      lnlFavoritos.setVisibility(View.GONE);
      defineItensMenuToolbar(R.id.item_conta);
      bnvNavigationPrincipal.getMenu().getItem(2).setChecked(true);
      carregaDadosConta();
    }

    // Hides the account/orders item; it keeps index 2, which other code still checks by position.
    if (lojaDados.iFlMostraAreaContaPedidoAutoAtend == 0) {
      bnvNavigationPrincipal.getMenu().getItem(2).setVisible(false);
    }

    if (lojaDados.iFlPermiteFidelizacao == 1) {
      lnlFidelizacaoLoja.setVisibility(View.VISIBLE);
      lnlAreaFidelizacoesLoja.setVisibility(View.VISIBLE);
    } else {
      lnlFidelizacaoLoja.setVisibility(View.GONE);
      lnlAreaFidelizacoesLoja.setVisibility(View.GONE);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    try {
      this.getMenuInflater().inflate(R.menu.mnu_principal, menu);
    } catch (Exception ex) {
      // Every callback in this activity ends with this pattern: the exception goes to the error
      // log file and into a dialog, so no callback throws back to the framework.
      LogTrace.escreve(Oblevex.localErro(this.getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
      AlertaPadrao alertaPadrao = new AlertaPadrao(this, null);
      alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), ex), getString(R.string.atencao));
    }
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    try {
      // Items are looked up by id on every prepare, which runs again after each
      // supportInvalidateOptionsMenu call in defineItensMenuToolbar.
      MenuItem mnuPesquisar = menu.findItem(R.id.mnuPesquisar);
      MenuItem mnuChamarGarcom = menu.findItem(R.id.mnuChamarGarcom);
      MenuItem mnuRestaurantes = menu.findItem(R.id.mnuRestaurantes);

      // Search shows on the menu tab; call-waiter also needs iFlChamarGarcom 1. A flag value other
      // than 0 or 1 hides both, as leaving the menu tab does.
      if (bMostraMenus && lojaDados.iFlChamarGarcom == 1) {
        mnuPesquisar.setVisible(true);
        mnuChamarGarcom.setVisible(true);
      } else if (bMostraMenus && lojaDados.iFlChamarGarcom == 0) {
        mnuPesquisar.setVisible(true);
        mnuChamarGarcom.setVisible(false);
      } else {
        mnuPesquisar.setVisible(false);
        mnuChamarGarcom.setVisible(false);
      }

      // Store change is offered on the menu tab only when PREFS_LOJA_ORIGINAL is 0 or unset.
      if (bMostraMenus && Apoio.retornaPrefsValorInt(this, "PREFS_LOJA_ORIGINAL", 0) == 0) {
        mnuRestaurantes.setVisible(true);
      } else {
        mnuRestaurantes.setVisible(false);
      }

      /* Mudanças com a personalização do app */
      if (lojaDados.personalizacao != null && lojaDados.personalizacao.iFlPersonalizarAutoatend == 1) {
        // Color.parseColor throws IllegalArgumentException on a malformed color string; the catch
        // below then logs and reports it, and the remaining icons keep their tint.
        Apoio.trocaCorIconeMenu(mnuPesquisar, Color.parseColor(lojaDados.personalizacao.sDsCorApp));
        Apoio.trocaCorIconeMenu(mnuChamarGarcom, Color.parseColor(lojaDados.personalizacao.sDsCorApp));
        Apoio.trocaCorIconeMenu(mnuRestaurantes, Color.parseColor(lojaDados.personalizacao.sDsCorApp));
      }
    } catch (Exception ex) {
      LogTrace.escreve(Oblevex.localErro(this.getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
      AlertaPadrao alertaPadrao = new AlertaPadrao(this, null);
      alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), ex), getString(R.string.atencao));
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // The base handler runs first; its return value is ignored and this method always reports the
    // item as handled.
    super.onOptionsItemSelected(item);
    try {
      if (item.getItemId() == R.id.mnuPesquisar) {
        // Opens search with an empty query, unlike the reopen paths that pass the saved text.
        chamaTelaPesquisarCardapio("");
      } else if (item.getItemId() == R.id.mnuChamarGarcom) {
        taskChamaGarcom();
      } else if (item.getItemId() == R.id.mnuRestaurantes) {
        chamaTelaObtemLoja();
      }
    } catch (Exception ex) {
      LogTrace.escreve(Oblevex.localErro(this.getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
      AlertaPadrao alertaPadrao = new AlertaPadrao(this, null);
      alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), ex), getString(R.string.atencao));
    }
    return true;
  }

  @Override
  public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
    try {
      // Items stay disabled until the chosen pane finishes loading; each branch's load, or its
      // result handler, enables them again, so a second tap cannot start an overlapping load.
      habilitaCliqueItemBottomNavigation(false);
      final int intIdMenuItem = menuItem.getItemId();
      // The toolbar and checked item change before any loading starts, so the title updates at
      // once.
      defineItensMenuToolbar(menuItem.getItemId());
      if (intIdMenuItem == R.id.item_cardapio) {
        realizaNavegacaoCardapio();
      } else if (intIdMenuItem == R.id.item_conta) {
        // Same condition as bTipoConta in carregaDados: in table mode the bill loads unless cart
        // payment with use type 2 or 3 applies; then, and outside table mode, orders load.
        if (lojaDados.iFlModoVenda == 0) {
          if (lojaDados.iFlPagtoCarrinho == 1 && (lojaDados.iFlTipoUsoAutoAtend == 2 || lojaDados.iFlTipoUsoAutoAtend == 3)) {
            realizaNavegacaoUltimosPedidos();
          } else {
            carregaDadosConta();
          }
        } else {
          realizaNavegacaoUltimosPedidos();
        }
      } else if (intIdMenuItem == R.id.item_perfil) {
        realizaNavegacaoPerfil();
      } else if (intIdMenuItem == R.id.item_favoritos) {
        realizaNavegacaoFavoritos();
      }
    } catch (Exception ex) {
      LogTrace.escreve(Oblevex.localErro(this.getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
      AlertaPadrao alertaPadrao = new AlertaPadrao(this, null);
      alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), ex), getString(R.string.atencao));
    }
    return true;
  }

  @Override
  public void onReceiveData(Class classe, int idTELAOrigem, boolean bSucesso, Object... objRetorno) {
    try {
      // Dispatch is by the sender's class. Adapters pass the tapped view id as idTELAOrigem and
      // the item or position in objRetorno[0]; tasks pass success and their payload.
      if (classe == AdapterCardapio.class) {
        realizaCliqueCardapio(idTELAOrigem, false, "", objRetorno);
      } else if (classe == AdapterPromocoes.class) {
        realizaCliqueCardapio(idTELAOrigem, false, "", objRetorno);
      } else if (classe == TaskListaProdutosCardapio.class) {
        retornaTaskListaProdutos(bSucesso, objRetorno);
      } else if (classe == TaskObtemConta.class) {
        retornaTaskObtemConta(bSucesso, objRetorno);
      } else if (classe == TaskFiltrarPedidos.class) {
        retornaTaskListaUltimosPedidos(bSucesso, objRetorno);
      } else if (classe == LnlTentarNovamente.class) {
        // The retry view sends back the task class it was created with, so the matching load is
        // repeated.
        executaNovaTentativaCarregamento((Class) objRetorno[0]);
      } else if (classe == AdapterItensConta.class) {
        realizaCliqueListaConta(idTELAOrigem, objRetorno);
      } else if (classe == AdapterUltimosPedidos.class) {
        realizaCliqueUltimosPedidos(idTELAOrigem, (int) objRetorno[0]);
      } else if (classe == AdapterPerfil.class) {
        realizaCliquePerfil((Configuracao) objRetorno[0]);
      } else if (classe == AdapterFavoritos.class) {
        realizaCliqueFavoritos(idTELAOrigem, objRetorno);
      } else if (classe == CardapioScrollListener.class) {
        // The scroll listener sends a Boolean to show or hide the tabs, or an Integer tab index to
        // follow the visible section.
        if (objRetorno[0] instanceof Boolean)
          controlaExibicaoTabLayout((Boolean) objRetorno[0]);
        else if (objRetorno[0] instanceof Integer) atualizaSelecaoItemTablayout((Integer) objRetorno[0]);
      } else if (classe == AlertaPadrao.class) {
        realizaRetornoAlertaPadrao(objRetorno);
      } else if (classe == TaskDadosCliente.class) {
        retornaTaskDadosCliente(bSucesso, objRetorno);
      } else if (classe == TaskFecharConta.class) {
        retornaTaskFecharConta(bSucesso, objRetorno);
      } else if (classe == TaskChamarGarcom.class) {
        retornoTaskChamarGarcom(bSucesso, objRetorno);
      } else if (classe == TaskObtemFavoritos.class) {
        retornaTaskObtemFavoritos(bSucesso, objRetorno);
      } else if (classe == TaskAdicionaRemoveFavoritos.class) {
        retornaTaskAdicionaRemoveFavoritos(bSucesso, objRetorno);
      } else if (classe == CountDownCallback.class) {
        // The waiter countdown has finished, so a new call is allowed.
        bPodeChamarGarcom = true;
      } else if (classe == DlgBottomDescProduto.class) {
        // A choice in the product description dialog is handled like a tap on the item row.
        realizaCliqueCardapio(R.id.lnlItem, false, "", objRetorno);
      } else if (classe == ReceiverPush.class) {
        // A push refreshes the order list only while it is on screen, and only in table mode with
        // cart payment and use type 2 or 3.
        if (lojaDados.iFlModoVenda == 0 && lojaDados.iFlPagtoCarrinho == 1 && (lojaDados.iFlTipoUsoAutoAtend == 2 || lojaDados.iFlTipoUsoAutoAtend == 3) && bnvNavigationPrincipal.getSelectedItemId() == R.id.item_conta) {
          defineItensMenuToolbar(R.id.item_conta);
          filtrarPedidos();
        }
      }
    } catch (Exception ex) {
      LogTrace.escreve(Oblevex.localErro(this.getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
      AlertaPadrao alertaPadrao = new AlertaPadrao(this, null);
      alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), ex), getString(R.string.atencao));
    }
  }

  @Override
  public void onDestroy() {
    // Runs after the base teardown; if unregistering throws, for example because the receiver is
    // not registered, the error is logged and shown like the others.
    super.onDestroy();
    try {
      unregisterReceiver(receiverPush);
    } catch (Exception ex) {
      LogTrace.escreve(Oblevex.localErro(this.getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
      AlertaPadrao alertaPadrao = new AlertaPadrao(this, null);
      alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), ex), getString(R.string.atencao));
    }
  }

  @Override
  public void onClick(final View view) {
    try {
      // Views are compared by reference against the stored fields; the pay and login buttons reach
      // here through oblevexClick.
      if (view == lnlCarrinhoPedido) {
        chamaTelaCarrinhoPedido();
      } else if (view == fabPagarFecharConta) {
        realizaFechamentoConta();
      } else if (view == cmdEfetuarLogin) {
        // The flag decides where a successful login returns in the code 1 branch of
        // onActivityResult.
        bLoginAbaPedidos = true;
        chamaTelaLogin();
      } else if (view == cmdEfetuarLoginFavoritos) {
        bLoginAbaFavoritos = true;
        chamaTelaLogin();
      } else if (view == lnlFidelizacaoLoja || view == lnlAreaFidelizacoesLoja) {
        chamaTelaFidelizacoesLoja();
      }
    } catch (Exception ex) {
      LogTrace.escreve(Oblevex.localErro(this.getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
      AlertaPadrao alertaPadrao = new AlertaPadrao(this, null);
      alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), ex), getString(R.string.atencao));
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Each request code matches one startActivityForResult call in this class: 5 cart, 4 and 19
    // product screen, 8 search, 1 login, 18 suggestions, 15 payment, 27 rating, 28 order details,
    // 31 combo section, 32 combo conclusion, 26 store selection, 34 my account.
    super.onActivityResult(requestCode, resultCode, data);
    try {
      if (requestCode == 5) {
        // The cart bar refreshes for every cart result, since the stored cart may have changed
        // even when cancelled.
        carregaBarraPedido();
        if (resultCode == RESULT_OK) {
          // After an order with the orders area enabled and order-list mode, a stored user goes to
          // the order list, and the returned payment status picks which order's details open once
          // the list loads; every other case lands back on the menu.
          if (data != null && (lojaDados.iFlMostraAreaContaPedidoAutoAtend == 1) && !bTipoConta) {
            if (Apoio.retornaUsuario(this) != null) {
              defineItensMenuToolbar(R.id.item_conta);

              mostraSucessoPedido();

              /* Pega o status pagamento do qlub */
              statusPagamento = (StatusPagamento) data.getSerializableExtra("ITEM_STATUS_PAGTO");

              /* Chama a task */
              filtrarPedidos();
            } else {
              mostraSucessoPedido();

              defineItensMenuToolbar(R.id.item_cardapio);
              realizaNavegacaoCardapio();
            }
          } else {
            mostraSucessoPedido();

            defineItensMenuToolbar(R.id.item_cardapio);
            realizaNavegacaoCardapio();
          }
        } else if (resultCode == 1) {
          defineItensMenuToolbar(R.id.item_conta);
          filtrarPedidos();
        }

        // Profile entries are rebuilt because they depend on whether a user is stored.
        carregaListaConfiguracoes();
      } else if (requestCode == 4) {
        // A favorite toggled inside the product screen is applied first; then the pref and the
        // favorites-origin flag are reset for the next flow.
        processaMudancaFavorito(false);
        Apoio.excluiPrefsValorString(this, "PREFS_FAVORITO");
        bMaterialFavoritos = false;
        if (resultCode == RESULT_OK) {
          atualizaListaCardapio();
          carregaBarraPedido();

          // Only an item added from a list (code 4) goes on to its suggestion screen; code 19
          // skips this step.
          if (materialSelecionadoSugestao != null && materialSelecionadoSugestao.arrProdutosSugestao != null && materialSelecionadoSugestao.arrProdutosSugestao.size() > 0) {
            realizaNavegacaoMaterialSugestao(materialSelecionadoSugestao);
          }
        } else {
          // A cancelled product screen that was opened from search returns to search with the
          // typed text.
          if (bVoltouPelaPesquisa)
            chamaTelaPesquisarCardapio(sTextoPesquisaDigitado);
        }
      } else if (requestCode == 8) {
        if (resultCode == RESULT_OK) {
          // The search screen returns the picked product and its query; passing true records that
          // the flow began in search, so a later cancel returns there.
          Material materialRetorno = (Material) data.getSerializableExtra("ITEM_RETORNO");
          String sTextoConsulta = data.getStringExtra("TEXTO_CONSULTA_PRODUTO");

          realizaCliqueCardapio(R.id.lnlItem, true, sTextoConsulta, materialRetorno);
        }
      } else if (requestCode == 19) {
        if (resultCode == RESULT_OK) {
          carregaBarraPedido();
        } else {
          if (bVoltouPelaPesquisa)
            chamaTelaPesquisarCardapio(sTextoPesquisaDigitado);
        }
      } else if (requestCode == 1) {
        if (resultCode == RESULT_OK) {
          carregaListaConfiguracoes();
          // Only the pane that asked for login reloads; otherwise just the profile list reflects
          // the new user.
          if (bLoginAbaPedidos) {
            cmdEfetuarLogin.setVisibility(View.GONE);
            lnlSemRegistrosConta.setVisibility(View.GONE);

            realizaNavegacaoUltimosPedidos();
          } else if (bLoginAbaFavoritos) {
            realizaNavegacaoFavoritos();
          }
        } else {
          bLoginAbaPedidos = false;
          bLoginAbaFavoritos = false;
        }
      } else if (requestCode == 18) {
        if (resultCode == RESULT_OK) {
          // A product picked on the suggestion screen opens as not-from-list, so it uses code 19
          // or the combo flow, with the favorite control hidden.
          Material materialRetorno = (Material) data.getSerializableExtra("ITEM_RETORNO");

          if (materialRetorno != null)
            realizaNavegacaoItemPedido(materialRetorno, false, true);
        }
        // Cleared whatever the result, so the suggestion step cannot repeat.
        materialSelecionadoSugestao = null;
      } else if (requestCode == 15) {
        // A completed payment returns to the menu; anything else reloads the bill.
        if (resultCode == RESULT_OK) realizaNavegacaoCardapio();
        else carregaDadosConta();
      } else if (requestCode == 27) {
        if (resultCode == RESULT_OK) retornaTelaAvaliacao(data);
      } else if (requestCode == 28) filtrarPedidos();
      else if (requestCode == 31) {
        // cardapioSecao is the answered section on OK and null otherwise, since the combo state
        // machine reads it only on OK.
        Cardapio cardapioSecao = null;
        if (resultCode == RESULT_OK)
          cardapioSecao = (Cardapio) data.getSerializableExtra("EXTRA_MATERIAL");

        realizaRetornoSessaoCombo(resultCode, cardapioSecao);
        // When a cancel ended the combo, leaving materialCombo null, and the flow began in search,
        // search reopens.
        if (resultCode != RESULT_OK && materialCombo == null && bVoltouPelaPesquisa)
          chamaTelaPesquisarCardapio(sTextoPesquisaDigitado);
      } else if (requestCode == 32) {
        realizaRetornoConcluirCombo(resultCode, data);
      } else if (requestCode == 26) retornaTelaSelecaoLoja(resultCode);
      else if (requestCode == 34 && resultCode == RESULT_OK)
        realizaLogout();
    } catch (Exception ex) {
      LogTrace.escreve(Oblevex.localErro(this.getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
      AlertaPadrao alertaPadrao = new AlertaPadrao(this, null);
      alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), ex), getString(R.string.atencao));
    }
  }

  @Override
  public void onPageScrollStateChanged(int i) {
    /* Nao utilizado */
  }

  @Override
  public void onPageScrolled(int i, float v, int i1) {
    /* Nao utilizado */
  }

  @Override
  public void onPageSelected(int position) {
    try {
      // All four items are unchecked first; a position outside 0-3 leaves idToolbar at 0, which
      // defineItensMenuToolbar ignores.
      bnvNavigationPrincipal.getMenu().getItem(0).setChecked(false);
      bnvNavigationPrincipal.getMenu().getItem(1).setChecked(false);
      bnvNavigationPrincipal.getMenu().getItem(2).setChecked(false);
      bnvNavigationPrincipal.getMenu().getItem(3).setChecked(false);
      int idToolbar = 0;

      switch (position) {
        case 0: {
          bnvNavigationPrincipal.getMenu().getItem(0).setChecked(true);
          idToolbar = R.id.item_cardapio;
          break;
        }
        case 1: {
          bnvNavigationPrincipal.getMenu().getItem(1).setChecked(true);
          idToolbar = R.id.item_favoritos;
          break;
        }
        case 2: {
          bnvNavigationPrincipal.getMenu().getItem(2).setChecked(true);
          idToolbar = R.id.item_conta;
          break;
        }
        case 3: {
          bnvNavigationPrincipal.getMenu().getItem(3).setChecked(true);
          idToolbar = R.id.item_perfil;
          break;
        }
      }

      this.defineItensMenuToolbar(idToolbar);
    } catch (Exception ex) {
      LogTrace.escreve(Oblevex.localErro(this.getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
      AlertaPadrao alertaPadrao = new AlertaPadrao(this, null);
      alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), ex), getString(R.string.atencao));
    }
  }

  @Override
  public void onBackPressed() {
    // Back always finishes this screen with RESULT_OK through Apoio.
    Apoio.finalizaActivity(this, RESULT_OK);
  }

  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    try {
      // A selection made by atualizaSelecaoItemTablayout while scrolling is consumed here so the
      // list is not scrolled a second time.
      if (bSelecaoViaScroll) {
        bSelecaoViaScroll = false;
        return;
      }

      // The first selection after the tabs are rebuilt comes from addTab selecting the first tab;
      // it only clears the flag.
      if (!bInteracaoInicialTabLayout) {
        /* Clicou pela tab */
        cardapioScrollListener.clicouPelaTab(true);

        int iTagTab;
        // Tags index arrCardapioProdutos, but the adapter's sections follow arrCardapio, which
        // also holds the promotions section, so the tag is shifted by one when promotions exist.
        // Example: with promotions, tapping the tab tagged 2 scrolls to section 3.
        if (arrCardapioPromocao != null && arrCardapioPromocao.size() != 0) {
          iTagTab = ((int) tab.getTag()) + 1;
        } else {
          iTagTab = ((int) tab.getTag());
        }

        // SNAP_TO_START aligns the target with the top of the list instead of the nearest edge.
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(this) {
          @Override
          protected int getVerticalSnapPreference() {
            return LinearSmoothScroller.SNAP_TO_START;
          }
        };
        // Targets item 0 of the chosen section, so the list lands on the section's start.
        smoothScroller.setTargetPosition(adapterCardapio.getSectionItemPosition(iTagTab, 0));
        rcvItensCardapio.getLayoutManager().startSmoothScroll(smoothScroller);
      } else {
        bInteracaoInicialTabLayout = false;
      }
    } catch (Exception ex) {
      LogTrace.escreve(Oblevex.localErro(this.getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
      AlertaPadrao alertaPadrao = new AlertaPadrao(this, null);
      alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), ex), getString(R.string.atencao));
    }
  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {
    /* Nao utilizado */
  }

  @Override
  public void onTabReselected(TabLayout.Tab tab) {
    /* Nao utilizado */
  }

  @Override
  public void onRefresh() {
    try {
      // Pull-to-refresh reloads the pane of the selected bottom item; the profile pane has no
      // branch.
      if (bnvNavigationPrincipal.getSelectedItemId() == R.id.item_cardapio) {
        obtemProdutos();

        // Set right after starting the load; the task result arrives later, so the flag is in
        // place before the tabs are rebuilt.
        bInteracaoInicialTabLayout = true;
      } else if (bnvNavigationPrincipal.getSelectedItemId() == R.id.item_conta) {
        if (lojaDados.iFlModoVenda == 0) {
          if (lojaDados.iFlPagtoCarrinho == 1 && (lojaDados.iFlTipoUsoAutoAtend == 2 || lojaDados.iFlTipoUsoAutoAtend == 3))
            filtrarPedidos();
          else carregaDadosConta();
        } else {
          filtrarPedidos();
        }
      } else if (bnvNavigationPrincipal.getSelectedItemId() == R.id.item_favoritos) {
        obtemFavoritos();

        bInteracaoInicialTabLayout = true;
      }
    } catch (Exception ex) {
      LogTrace.escreve(Oblevex.localErro(this.getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
      AlertaPadrao alertaPadrao = new AlertaPadrao(this, null);
      alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), ex), getString(R.string.atencao));
    }
  }

  /**
   * Método utilizado para abrir a tela do carrinho de pedido
   *
   * @throws Exception Gera a exceção
   */
  private void chamaTelaCarrinhoPedido() throws Exception {
    // The code 5 result refreshes the cart bar and may move to the order list.
    Intent frmCarrinho = new Intent(this, FrmPedidoCarrinho.class);
    startActivityForResult(frmCarrinho, 5);
  }

  /**
   * Método utilizado para abrir a tela de pesquisa do cardápio.
   *
   * @throws Exception Gera a exceção
   */
  private void chamaTelaPesquisarCardapio(String textoConsulta) throws Exception {
    Intent frmPesquisaCardapio = new Intent(this, FrmPesquisaCardapio.class);
    // The whole menu is stored in prefs under PREFS_CARDAPIO_PESQUISA for the search screen rather
    // than passed in the intent.
    Apoio.gravaPrefsValorArray(this, "PREFS_CARDAPIO_PESQUISA", arrCardapio);
    frmPesquisaCardapio.putExtra("TEXTO_CONSULTA_PRODUTO", textoConsulta);
    startActivityForResult(frmPesquisaCardapio, 8);
  }

  /**
   * Método que realiza a chamada do serviço para obter o cardápio.
   *
   * @throws Exception Gera a exceção
   */
  public void obtemProdutos() throws Exception {
    // The menu pane stays hidden until the task result shows it or the retry view.
    lnlCardapio.setVisibility(View.GONE);

    LnlTentarNovamente.escondeViewErro(lnlPrincipal);

    // User code 0 is sent when no user is stored.
    long lCdUsuario = 0;
    if (Apoio.retornaUsuario(this) != null)
      lCdUsuario = Apoio.retornaUsuario(this).lCdUsuario;

    HashMap<String, Object> arrInfos = new HashMap<>();
    arrInfos.put("CdUsuario", lCdUsuario);
    // Store code from PREFS_LOJA, 0 when missing.
    arrInfos.put("CdLoja", Apoio.retornaPrefsValorInt(FrmPrincipal.this, "PREFS_LOJA", 0));

    /* Monta o objeto a ser enviado */
    String sDadosJSON = Apoio.montaObjetoEnvioJSON(arrInfos);

    /* Chama a task para obter os dados */
    TaskListaProdutosCardapio taskListaProdutosCardapio = new TaskListaProdutosCardapio(this, this, sDadosJSON);
    // The result arrives in onReceiveData as TaskListaProdutosCardapio.class.
    taskListaProdutosCardapio.execute();
  }

  /**
   * Método que realiza o preenchimento das abas do cardápio.
   *
   * @throws Exception Gera a exceção
   */
  public void preencheAbasCardapio() throws Exception {
    /* Preenche as abas do tablayout */
    tabLayout.removeAllTabs();

    // Only the first tab is added selected, which fires the initial onTabSelected that
    // bInteracaoInicialTabLayout absorbs; with no product sections no tab is added.
    boolean bFirstTab = true;
    for (int i = 0; i < arrCardapioProdutos.size(); i++) {
      Cardapio cardapio = arrCardapioProdutos.get(i);
      TabLayout.Tab newTab = tabLayout.newTab();
      newTab.setText(cardapio.sDescCardapio);
      // The tag is the index into arrCardapioProdutos that onTabSelected uses to find the section.
      newTab.setTag(i);

      tabLayout.addTab(newTab, bFirstTab);
      if (bFirstTab) {
        bFirstTab = false;
      }
    }
  }

  /**
   * Método que realiza a atualização da lista dos itens do cardápio.
   *
   * @throws Exception Gera a exceção
   */
  public void atualizaListaCardapio() throws Exception {
    /* Adapter cardapio */
    adapterCardapio = new AdapterCardapio(this, this, arrCardapio, lojaDados);
    rcvItensCardapio.setAdapter(adapterCardapio);

    // A fresh adapter and layout manager replace the old ones on every call, so the list always
    // reflects arrCardapio as it is now.
    linearLayoutManager = new LinearLayoutManager(this);
    rcvItensCardapio.setLayoutManager(linearLayoutManager);

    // The previous scroll listener is removed first; otherwise each reload would add another and
    // its callbacks would fire several times.
    if (cardapioScrollListener != null)
      rcvItensCardapio.removeOnScrollListener(cardapioScrollListener);
    cardapioScrollListener = new CardapioScrollListener(this, linearLayoutManager, arrCardapio, this);
    rcvItensCardapio.addOnScrollListener(cardapioScrollListener);

    adapterCardapio.notifyDataSetChanged();

    HandlerCardapio tabLayoutHandler = new HandlerCardapio(this, tabLayout);
    // Runs 150 ms later, after the new adapter is attached.
    tabLayoutHandler.postDelayed(tabLayoutHandler, 150L);
  }

  /**
   * Método que atualiza a seleção do itens no tablayout.
   *
   * @param iPosicao Informa a posição do item a ser selcionado
   * @throws Exception Gera a exceção
   */
  public void atualizaSelecaoItemTablayout(int iPosicao) throws Exception {
    // getTabAt returns null for an index past the last tab, and that case is ignored.
    TabLayout.Tab tabSelecionado = tabLayout.getTabAt(iPosicao);

    if (tabSelecionado != null && !tabSelecionado.isSelected()) {
      // Set only when the tab actually changes, because select() on the selected tab goes to
      // onTabReselected and would leave the flag set.
      bSelecaoViaScroll = true;
      tabSelecionado.select();
    }
  }

  /**
   * Método responsável por controlar a exibição do tablayout no cardápio.
   *
   * @param bExibe Informa se o tablayout deve ser exibido
   */
  public void controlaExibicaoTabLayout(boolean bExibe) {
    // Show/hide is animated only after the first interaction; during an initial load the change is
    // instant.
    if (!bInteracaoInicialTabLayout)
      rtlDadosCardapio.setLayoutTransition(new LayoutTransition());
    else
      rtlDadosCardapio.setLayoutTransition(null);

    if (bExibe) tabLayout.setVisibility(View.VISIBLE);
    else tabLayout.setVisibility(View.GONE);
  }

  /**
   * Método que realiza a navegação para a tela de observações do item selecionado;
   *
   * @param bVeioDaLista Indica se está vindo da lista
   * @throws Exception Gera a exceção
   */
  public void realizaNavegacaoItemPedido(Material materialSelecionado, boolean bVeioDaLista, boolean bFechou) throws Exception {
    // Combos go through the section screens; other products open the product screen.
    if (materialSelecionado.bCombo) {
      // bFechou is true when the product came from the suggestion screen; it hides the favorite
      // control on every combo section.
      bVoltouSugestao = bFechou;

      /* Zerar itens */
      for (Cardapio itemCardapio : materialSelecionado.arrProdutosCombo)
        zerarItensListaCombo(itemCardapio);

      // When section 0 is hidden in the combo, its first product takes the section's minimum
      // quantity and the state machine receives an OK for section 0 with no screen shown; this
      // relies on iItemAtualCombo being 0 at the start of a combo.
      if (materialSelecionado.arrProdutosCombo.get(0).bFlEscondeNoCombo) {
        /* Pré seleciona */
        materialSelecionado.arrProdutosCombo.get(0).arrProdutos.get(0).iQuantidade = materialSelecionado.arrProdutosCombo.get(0).iNrQuantidadeMinima;

        // materialCombo must be set before the state machine runs, since it reads and replaces its
        // sections.
        materialCombo = materialSelecionado;
        realizaRetornoSessaoCombo(RESULT_OK, materialSelecionado.arrProdutosCombo.get(0));
      } else {
        materialCombo = materialSelecionado;

        Intent frmSecaoCombo = new Intent(this, FrmSecaoCombo.class);
        frmSecaoCombo.putExtra("EXTRA_MATERIAL", materialSelecionado);
        // Starts at iItemAtualCombo, which is 0 when no combo flow is active.
        frmSecaoCombo.putExtra("EXTRA_POSICAO_COMBO", iItemAtualCombo);
        frmSecaoCombo.putExtra("EXIBE_MENSAGEM", true);
        frmSecaoCombo.putExtra("ESCONDE_FAVORITO", bFechou);
        startActivityForResult(frmSecaoCombo, 31);
      }
    } else {
      Intent frmMaterial = new Intent(this, FrmMaterialCardapio.class);
      frmMaterial.putExtra("ITEM_PEDIDO_MATERIAL", materialSelecionado);
      frmMaterial.putExtra("ESCONDE_FAVORITO", bFechou);

      // Code 4 continues to suggestions on success; code 19 only refreshes the cart bar.
      if (bVeioDaLista) startActivityForResult(frmMaterial, 4);
      else startActivityForResult(frmMaterial, 19);
    }
  }

  /**
   * Método responsável por exibir a tela do material sugestao caso não seja combo
   *
   * @param materialSelecionado Material clicado
   * @throws Exception Gera a exceção
   */
  public void realizaNavegacaoMaterialSugestao(Material materialSelecionado) throws Exception {
    Intent frmMaterialSugestao = new Intent(this, FrmMaterialSugestao.class);

    // A product picked on the suggestion screen comes back under code 18.
    frmMaterialSugestao.putExtra("PRODUTO_SUGESTAO", materialSelecionado.arrProdutosSugestao);
    startActivityForResult(frmMaterialSugestao, 18);
  }

  /**
   * Método responsável por realizar a chamada da tela minha conta.
   *
   * @throws Exception Gera a exceção
   */
  private void chamaTelaMinhaConta() throws Exception {
    Intent frmConta = new Intent(this, FrmMinhaConta.class);
    // Code 34 returns OK when the user should be logged out, and onActivityResult then runs
    // realizaLogout.
    startActivityForResult(frmConta, 34);
  }

  /**
   * Método responsável por realizar a chamada da tela notificação.
   *
   * @throws Exception Gera a exceção
   */
  private void chamaTelaNotificacoes() throws Exception {
    Intent frmNotificacao = new Intent(this, FrmNotificacoes.class);
    startActivity(frmNotificacao);
  }

  /**
   * Método responsável por realizar a chamada da tela fale conosco.
   *
   * @throws Exception Gera a exceção
   */
  private void chamaTelaFaleConosco() throws Exception {
    Intent frmFaleConsoco = new Intent(this, FrmFaleConosco.class);
    startActivity(frmFaleConsoco);
  }

  /**
   * Método responsável por realizar a chamada da tela termos e politica.
   *
   * @throws Exception Gera a exceção
   */
  private void chamaTelaTermosPolitica(int iTipoInformacao) throws Exception {
    Intent frmTermos = new Intent(this, FrmTermos.class);
    // Type 0 sends the policy URL, 1 the terms URL and any other value the where-to-use URL; the
    // type itself is also passed.
    frmTermos.putExtra("DEFINE_TERMOS_TIPO_TELA", iTipoInformacao);

    if (iTipoInformacao == 0)
      frmTermos.putExtra("URL_TERMOS_TIPO_TELA", getString(R.string.url_politica));
    else if (iTipoInformacao == 1)
      frmTermos.putExtra("URL_TERMOS_TIPO_TELA", getString(R.string.url_termos));
    else
      frmTermos.putExtra("URL_TERMOS_TIPO_TELA", getString(R.string.url_onde_posso_utilizar));

    startActivity(frmTermos);
  }

  /**
   * Método responsável por realizar a chamada da tela onde posso utilizar.
   *
   * @throws Exception Gera a exceção
   */
  private void chamaTelaOndePossoUtilizar() throws Exception {
    Intent frmOnde = new Intent(this, FrmOndeUtilizar.class);
    startActivity(frmOnde);
  }

  /**
   * Método responsável por realizar a chamada da tela porque comprar conosco.
   *
   * @throws Exception Gera a exceção
   */
  private void chamaTelaComprarConosco() throws Exception {
    Intent frmPorqueComprarConosco = new Intent(this, FrmPorqueComprarConosco.class);
    frmPorqueComprarConosco.putExtra("CdLoja", lojaDados.iCdLoja);
    startActivity(frmPorqueComprarConosco);
  }

  /**
   * Método responsável por realizar a chamada da tela sobre.
   *
   * @throws Exception Gera a exceção
   */
  private void chamaTelaSobre() throws Exception {
    Intent frmSobre = new Intent(this, FrmSobre.class);
    startActivity(frmSobre);
  }

  /**
   * Método responsável por realizar a chamada da tela de fazer login.
   *
   * @throws Exception Gera a exceção
   */
  private void chamaTelaLogin() throws Exception {
    Intent frmLogin = new Intent(this, FrmLogin.class);
    // Code 1; where the result goes depends on bLoginAbaPedidos and bLoginAbaFavoritos.
    startActivityForResult(frmLogin, 1);
  }

  /**
   * Método responsável por realizar a chamada da tela detalhes pedido.
   *
   * @param pedidoSelecionado Objeto pedido selecionado
   * @throws Exception Obtem a exceção
   */
  private void chamaTelaDetalhesPedido(PedidoInfo pedidoSelecionado) throws Exception {
    // Cleared so the payment status that opened an order automatically does it only once.
    statusPagamento = null;
    Intent frmDetalhesPedido = new Intent(this, FrmDetalhesPedido.class);
    frmDetalhesPedido.putExtra("ITEM_PEDIDO_DETALHES", pedidoSelecionado);
    startActivityForResult(frmDetalhesPedido, 28);
  }

  /**
   * Método responsável por obter as seleções do recicleview da lista dos itens da conta.
   *
   * @param idTELAOrigem Origem tela
   * @param objRetorno   Objeto Array
   * @throws Exception Gera a exceção
   */
  private void realizaCliqueListaConta(int idTELAOrigem, Object... objRetorno) throws Exception {
    // Negative positions are ignored, and only taps on the item row toggle selection.
    int posicao = (int) objRetorno[0];

    if (posicao >= 0) {
      if (idTELAOrigem == R.id.lnlRecicleViewItemConta) {
        marcaItemSelecionado(posicao);
      }
    }
  }

  /**
   * Método responsável por realizar a ação do clique ultimos pedidos.
   *
   * @param idTELAOrigem Origem tela
   * @param posicao      int selecionado
   * @throws Exception Gera a exceção
   */
  private void realizaCliqueUltimosPedidos(int idTELAOrigem, int posicao) throws Exception {
    // The position indexes arrUltimosPedidos, so the adapter must have been built from this same
    // list.
    PedidoInfo pedidoSelecionado = arrUltimosPedidos.get(posicao);

    // The tapped view id picks the action; any other view in the row opens the order details.
    if (idTELAOrigem == R.id.imgCopiarCodigoPagamento || idTELAOrigem == R.id.lblCodigoPagamento) {
      /* Copia o código pix - qlub */
      realizaCopiaPagamento(pedidoSelecionado.sDsChavePagamento, "PIX");
    } else if (idTELAOrigem == R.id.lnlAreaAvaliacao) {
      chamaTelaAvaliacao(pedidoSelecionado);
    } else if (idTELAOrigem == R.id.lblFicha) {
      /* Exibe ficha */
      chamaTelaVerFicha(false, pedidoSelecionado);
    } else if (idTELAOrigem == R.id.imgCopiarUrlPagamento) {
      /* Copia a URL - qlub */
      realizaCopiaPagamento(pedidoSelecionado.sDsUrlPagamento, "URL");
    } else if (idTELAOrigem == R.id.lblUrlPagamento) {
      /* Abre no navegador */
      Apoio.executaURL(this, pedidoSelecionado.sDsUrlPagamento);
    } else {
      chamaTelaDetalhesPedido(pedidoSelecionado);
    }
  }

  /**
   * Método usado para o marcar o item selecionado da conta pelo gerar mesa ou ficha.
   *
   * @param iPosicao Posição do selecionado
   * @throws Exception Gera a exceção
   */
  private void marcaItemSelecionado(int iPosicao) throws Exception {
    // Toggles the item's selection and redraws the list; validaItemSelecionado later needs at
    // least one selected item before the bill can be closed.
    ItemPedidoInfo item = pedidoConta.arrItensPedido.get(iPosicao);
    if (item.bSelecionado) item.bSelecionado = false;
    else item.bSelecionado = true;

    // The same object goes back into its slot, so the list size does not change.
    pedidoConta.arrItensPedido.set(iPosicao, item);
    adapterItensConta.notifyDataSetChanged();
  }

  /**
   * Método que realiza a ação do perfil.
   *
   * @param configuracao Informa a configuração que foi selecionada
   * @throws Exception Gera a exceção
   */
  private void realizaCliquePerfil(Configuracao configuracao) throws Exception {
    // Type codes are the last argument given to each Configuracao in carregaListaConfiguracoes;
    // type 9 asks for confirmation, and realizaRetornoAlertaPadrao handles the answer.
    if (configuracao.iTipoConfiguracao == 9) {
      AlertaPadrao dialogo = new AlertaPadrao(this, this);
      // The dialog is kept so realizaRetornoAlertaPadrao can recognize the answer by reference.
      dlgLogout = dialogo.abreDialogoPergunta(getString(R.string.msg_deseja_sair), getString(R.string.atencao));
    } else if (configuracao.iTipoConfiguracao == 0) {
      chamaTelaMinhaConta();
    } else if (configuracao.iTipoConfiguracao == 1) {
      chamaTelaNotificacoes();
    } else if (configuracao.iTipoConfiguracao == 2) {
      chamaTelaFaleConosco();
    } else if (configuracao.iTipoConfiguracao == 3) {
      chamaTelaOndePossoUtilizar();
    } else if (configuracao.iTipoConfiguracao == 4) {
      chamaTelaTermosPolitica(0);
    } else if (configuracao.iTipoConfiguracao == 5) {
      chamaTelaTermosPolitica(1);
    } else if (configuracao.iTipoConfiguracao == 6) {
      chamaTelaComprarConosco();
    } else if (configuracao.iTipoConfiguracao == 7) {
      Apoio.abreTelaCompartilhar(this, getString(R.string.msg_compartilhe), getString(R.string.compartilhar));
    } else if (configuracao.iTipoConfiguracao == 8) {
      chamaTelaSobre();
    } else if (configuracao.iTipoConfiguracao == 10) {
      chamaTelaLogin();
    }
  }

  /**
   * Método usado para carregar a lista de configurações da aba perfil.
   *
   * @throws Exception Gera a exceção
   */
  private void carregaListaConfiguracoes() throws Exception {
    final UsuariosMobile usuariosMobile = Apoio.retornaUsuario(this);

    ArrayList<Configuracao> arrConfiguracao = new ArrayList<>();

    // A stored user with a non-zero code gets account (0), notifications (1), contact (2, only
    // when the store enables it) and types 3 to 8: nine entries, or eight. Otherwise the list is
    // login (10), types 3 to 8 and type 9: eight entries.
    if (usuariosMobile != null && usuariosMobile.lCdUsuario != 0) {
      /* Minha conta */
      Configuracao configuracaoMinhaConta = new Configuracao(getString(R.string.toolbar_minha_conta), getString(R.string.msg_informacoes_minha_conta), R.drawable.menu_lateral_minha_conta, 0);
      arrConfiguracao.add(configuracaoMinhaConta);

      /* Notificações */
      Configuracao configuracaoNotificacoes = new Configuracao(getString(R.string.notificacoes), getString(R.string.msg_informacoes_notificacoes), R.drawable.menu_lateral_notificacoes, 1);
      arrConfiguracao.add(configuracaoNotificacoes);

      /* Fale conosco */
      if (lojaDados != null && lojaDados.iFlFaleConoscoHabilitado == 1) {
        Configuracao configuracaoFaleConosco = new Configuracao(getString(R.string.toolbar_fale_conosco), getString(R.string.msg_informacoes_fale_conosco), R.drawable.menu_lateral_fale_conosco, 2);
        arrConfiguracao.add(configuracaoFaleConosco);
      }

      /* Onde posso utilizar */
      Configuracao configuracaoOpcoesUtilizar = new Configuracao(getString(R.string.toolbar_onde_posso_utilizar), getString(R.string.msg_onde_posso_utilizar), R.drawable.menu_lateral_onde_posso_utilizar, 3);
      arrConfiguracao.add(configuracaoOpcoesUtilizar);

      /* Política */
      Configuracao configuracaoPolitica = new Configuracao(getString(R.string.toolbar_politica), getString(R.string.msg_informacoes_politica), R.drawable.menu_lateral_politica, 4);
      arrConfiguracao.add(configuracaoPolitica);

      /* Termos de uso */
      Configuracao configuracaoTermoUso = new Configuracao(getString(R.string.toolbar_termos), getString(R.string.msg_informacoes_termo_uso), R.drawable.menu_lateral_termos_uso, 5);
      arrConfiguracao.add(configuracaoTermoUso);

      /* Porque comprar conosco */
      Configuracao configuracaoComprarConosco = new Configuracao(getString(R.string.toolbar_porque_comprar_conosco), getString(R.string.msg_informacoes_porque_comprar_conosco), R.drawable.menu_lateral_comprar_conosco, 6);
      arrConfiguracao.add(configuracaoComprarConosco);

      /* Compartilhar */
      Configuracao configuracaoCompartilhar = new Configuracao(getString(R.string.toolbar_compartilhar), getString(R.string.msg_informacoes_compartilhar), R.drawable.menu_lateral_compartilhar, 7);
      arrConfiguracao.add(configuracaoCompartilhar);

      /* Sobre */
      Configuracao configuracaoSobre = new Configuracao(getString(R.string.toolbar_sobre), getString(R.string.msg_informacoes_sobre), R.drawable.menu_lateral_sobre, 8);
      arrConfiguracao.add(configuracaoSobre);
    } else {
      /* Login */
      Configuracao configuracaoLogar = new Configuracao(getString(R.string.efetuar_login), getString(R.string.msg_informacoes_efetuar_login), R.drawable.menu_lateral_efetuar_login, 10);
      arrConfiguracao.add(configuracaoLogar);

      /* Onde posso utilizar */
      Configuracao configuracaoOpcoesUtilizar = new Configuracao(getString(R.string.toolbar_onde_posso_utilizar), getString(R.string.msg_onde_posso_utilizar), R.drawable.menu_lateral_onde_posso_utilizar, 3);
      arrConfiguracao.add(configuracaoOpcoesUtilizar);

      /* Política */
      Configuracao configuracaoPolitica = new Configuracao(getString(R.string.toolbar_politica), getString(R.string.msg_informacoes_politica), R.drawable.menu_lateral_politica, 4);
      arrConfiguracao.add(configuracaoPolitica);

      /* Termos de uso */
      Configuracao configuracaoTermoUso = new Configuracao(getString(R.string.toolbar_termos), getString(R.string.msg_informacoes_termo_uso), R.drawable.menu_lateral_termos_uso, 5);
      arrConfiguracao.add(configuracaoTermoUso);

      /* Porque comprar conosco */
      Configuracao configuracaoComprarConosco = new Configuracao(getString(R.string.toolbar_porque_comprar_conosco), getString(R.string.msg_informacoes_porque_comprar_conosco), R.drawable.menu_lateral_comprar_conosco, 6);
      arrConfiguracao.add(configuracaoComprarConosco);

      /* Compartilhar */
      Configuracao configuracaoCompartilhar = new Configuracao(getString(R.string.toolbar_compartilhar), getString(R.string.msg_informacoes_compartilhar), R.drawable.menu_lateral_compartilhar, 7);
      arrConfiguracao.add(configuracaoCompartilhar);

      /* Sobre */
      Configuracao configuracaoSobre = new Configuracao(getString(R.string.toolbar_sobre), getString(R.string.msg_informacoes_sobre), R.drawable.menu_lateral_sobre, 8);
      arrConfiguracao.add(configuracaoSobre);

      /* Sair */
      Configuracao configuracaoSair = new Configuracao(getString(R.string.sair), getString(R.string.msg_informacoes_sair), R.drawable.menu_lateral_sair, 9);
      arrConfiguracao.add(configuracaoSair);
    }

    // A new adapter and a one-column grid replace the list each time it is rebuilt.
    adapterPerfil = new AdapterPerfil(this, this, arrConfiguracao, lojaDados);
    rcvConfiguracoes.setLayoutManager(new GridLayoutManager(this, 1));
    rcvConfiguracoes.setAdapter(adapterPerfil);
    adapterPerfil.notifyDataSetChanged();
  }

  /**
   * Método responsável por carregar os itens que tem no pedido do cliente.
   *
   * @throws Exception Obtem a exceção
   */
  public void carregaBarraPedido() throws Exception {
    /* Pega o pedido do usuário */
    PedidoCarrinho pedido = Apoio.obtemPedidoPrefs(this);

    // A missing cart, a missing item list and an empty one all hide the bar and reset both labels
    // to zero.
    if (pedido == null || pedido.arrItens == null || pedido.arrItens.size() == 0) {
      lnlCarrinhoPedido.setVisibility(View.GONE);
      lblValorTotal.setText(getString(R.string.valor_zerado));
      lblQtdTotalProdutos.setText(getString(R.string.numero_zero));
    } else {
      lnlCarrinhoPedido.setVisibility(View.VISIBLE);
      // Formatted with the currency string and two decimals.
      lblValorTotal.setText(Apoio.formataNumeroComMoedaV2(pedido.dNrValor, getString(R.string.tipo_moeda), 2));
      lblQtdTotalProdutos.setText(String.valueOf(pedido.iQuantidadeTotalItens));
    }
  }

  /**
   * Método que realiza a busca dos dados da conta de uma mesa/ficha.
   *
   * @throws Exception Obtem a exceção
   */
  private void carregaDadosConta() throws Exception {
    // All panes are hidden while the bill loads; retornaTaskObtemConta shows the account pane or
    // the retry view.
    lnlCardapio.setVisibility(View.GONE);
    cdlConta.setVisibility(View.GONE);
    lnlPerfil.setVisibility(View.GONE);
    lnlFavoritos.setVisibility(View.GONE);

    UsuariosMobile usuariosMobile = Apoio.retornaUsuario(this);

    // Sale mode 1 needs a stored user; without one the no-account message shows at once and
    // navigation is re-enabled here, since no task will do it.
    if (lojaDados.iFlModoVenda == 1) {
      if (usuariosMobile != null) {
        HashMap<String, Object> arrInfos = new HashMap<>();
        arrInfos.put("CdUsuario", usuariosMobile.lCdUsuario);
        arrInfos.put("CdLoja", Apoio.retornaPrefsValorInt(
            FrmPrincipal.this,
            "PREFS_LOJA", 0));
        // Table number from PREFS_MESA, 0 when missing.
        arrInfos.put("CodigoMesa", Apoio.retornaPrefsValorInt(this, "PREFS_MESA", 0));
        /* Monta o objeto a ser enviado */
        String sDadosJSON = Apoio.montaObjetoEnvioJSON(arrInfos);

        /* Chama a task para obter os dados */
        TaskObtemConta taskObtemConta = new TaskObtemConta(this, this, sDadosJSON);
        taskObtemConta.execute();
      } else {
        LnlTentarNovamente.escondeViewErro(lnlPrincipal);

        cdlConta.setVisibility(View.VISIBLE);
        lnlSemRegistrosConta.setVisibility(View.VISIBLE);
        lblSemRegistrosConta.setText(getString(R.string.msg_sem_conta));
        rcvListaItensConta.setVisibility(View.GONE);
        lblTotalConta.setText(getString(R.string.valor_zerado));
        lblTotalPagoConta.setText(getString(R.string.valor_zerado));
        lblTituloTotalPagoConta.setVisibility(View.GONE);
        lblTotalPagoConta.setVisibility(View.GONE);
        habilitaCliqueItemBottomNavigation(true);
      }
    } else {
      HashMap<String, Object> arrInfos = new HashMap<>();
      // Table mode requests the bill anonymously, with user code 0.
      arrInfos.put("CdUsuario", 0);
      arrInfos.put("CdLoja", Apoio.retornaPrefsValorInt(
          FrmPrincipal.this,
          "PREFS_LOJA", 0));

      arrInfos.put("CodigoMesa", Apoio.retornaPrefsValorInt(this, "PREFS_MESA", 0));
      /* Monta o objeto a ser enviado */
      String sDadosJSON = Apoio.montaObjetoEnvioJSON(arrInfos);

      /* Chama a task para obter os dados */
      TaskObtemConta taskObtemConta = new TaskObtemConta(this, this, sDadosJSON);
      taskObtemConta.execute();
    }
  }

  /**
   * Método que realiza a busca dos ultimos pedidos do cliente.
   *
   * @throws Exception Obtem a exceção
   */
  private void filtrarPedidos() throws Exception {
    // All panes are hidden; the result handler shows the account pane again.
    lnlCardapio.setVisibility(View.GONE);
    cdlConta.setVisibility(View.GONE);
    lnlPerfil.setVisibility(View.GONE);
    lnlFavoritos.setVisibility(View.GONE);
    final UsuariosMobile usuariosMobile = Apoio.retornaUsuario(this);

    LnlTentarNovamente.escondeViewErro(lnlPrincipal);

    // Needs a stored user with a non-zero code; otherwise the login button and message show and
    // navigation is re-enabled here.
    if (usuariosMobile != null && usuariosMobile.lCdUsuario != 0) {
      String cdCliente = String.valueOf(usuariosMobile.lCdUsuario);

      // The list is emptied before the request, so orders from an earlier load are not shown while
      // waiting.
      lblSemRegistrosConta.setText(getString(R.string.msg_sem_ultimos_pedidos));
      arrUltimosPedidos = new ArrayList<>();
      atualizaListaPedidos();

      HashMap<String, Object> arrInfos = new HashMap<>();
      // The user code is sent as a string under CdCliente.
      arrInfos.put("CdCliente", cdCliente);

      /* Monta o objeto a ser enviado */
      String sDadosJSON = Apoio.montaObjetoEnvioJSON(arrInfos);

      /* Chama a task para obter os dados */
      TaskFiltrarPedidos taskFiltrarPedidos = new TaskFiltrarPedidos(this, this, sDadosJSON);
      taskFiltrarPedidos.execute();
    } else {
      cmdEfetuarLogin.setVisibility(View.VISIBLE);
      lnlSemRegistrosConta.setVisibility(View.VISIBLE);
      rcvListaItensConta.setVisibility(View.GONE);
      lblSemRegistrosConta.setText(getString(R.string.msg_solicitacao_login));
      habilitaCliqueItemBottomNavigation(true);
    }
  }

  /**
   * Método utilizado para obter o retorno da task obter conta da mesa/ficha.
   *
   * @param bSucesso   Informa se a task teve sucesso
   * @param objRetorno Retorno da Task
   * @throws Exception Obtem a exceção
   */
  private void retornaTaskObtemConta(boolean bSucesso, Object... objRetorno) throws Exception {
    // The refresh spinner stops on success and on failure.
    swipeRefreshConta.setRefreshing(false);
    if (bSucesso) {
      LnlTentarNovamente.escondeViewErro(lnlPrincipal);

      cdlConta.setVisibility(View.VISIBLE);

      // A null bill, a missing item list and an empty one all show the no-account message with
      // zero totals.
      pedidoConta = (PedidoInfo) objRetorno[0];
      if (pedidoConta != null && pedidoConta.arrItensPedido != null && pedidoConta.arrItensPedido.size() > 0) {
        lnlSemRegistrosConta.setVisibility(View.GONE);
        rcvListaItensConta.setVisibility(View.VISIBLE);
        atualizaListaConta();

        /* Pega a taxa do serviço */
        double dVlTaxa;
        // Flag 0 applies dNrTaxa as a percentage of the bill total, any other value as a fixed
        // amount. Example: total 80.00 with rate 10 gives a fee of 8.00 and 88.00 shown as the
        // total; a fee of 0 hides the fee row.
        if (lojaDados.iFlAutoatendTaxaPercValor == 0) { /* porcentagem */
          dVlTaxa = (pedidoConta.dNrValorTotal * lojaDados.dNrTaxa / 100);
        } else { /* valor */
          dVlTaxa = lojaDados.dNrTaxa;
        }

        if (dVlTaxa > 0) {
          lnlAreaTaxaServicoConta.setVisibility(View.VISIBLE);
          lblTaxaServicoConta.setText(Apoio.formataNumeroComMoedaV2(dVlTaxa, getString(R.string.tipo_moeda), 2));
        } else {
          lnlAreaTaxaServicoConta.setVisibility(View.GONE);
        }
        lblSubtotalConta.setText(Apoio.formataNumeroComMoedaV2(pedidoConta.dNrValorTotal, getString(R.string.tipo_moeda), 2));

        lblTotalConta.setText(Apoio.formataNumeroComMoedaV2((pedidoConta.dNrValorTotal + dVlTaxa), getString(R.string.tipo_moeda), 2));
        lblTotalPagoConta.setText(Apoio.formataNumeroComMoedaV2(pedidoConta.dNrValorPago, getString(R.string.tipo_moeda), 2));
        // The paid amount and its title show only when something has been paid.
        if (pedidoConta.dNrValorPago > 0) {
          lblTituloTotalPagoConta.setVisibility(View.VISIBLE);
          lblTotalPagoConta.setVisibility(View.VISIBLE);
        } else {
          lblTituloTotalPagoConta.setVisibility(View.GONE);
          lblTotalPagoConta.setVisibility(View.GONE);
        }
      } else {
        lnlSemRegistrosConta.setVisibility(View.VISIBLE);
        lblSemRegistrosConta.setText(R.string.msg_sem_conta);
        rcvListaItensConta.setVisibility(View.GONE);
        lblTotalConta.setText(getString(R.string.valor_zerado));
        lblTotalPagoConta.setText(getString(R.string.valor_zerado));
        lblTituloTotalPagoConta.setVisibility(View.GONE);
        lblTotalPagoConta.setVisibility(View.GONE);
      }
    } else {
      // On failure the retry view replaces the panes only while lnlPrincipal is hidden; otherwise
      // the screen stays as it was.
      if (lnlPrincipal.getVisibility() != View.VISIBLE) {
        LnlTentarNovamente lnl = new LnlTentarNovamente(this);
        lnl.mostrarViewErro(this, lnlPrincipal, objRetorno[0].toString(), getString(R.string.tentar_novamente_maiusculo), TaskObtemConta.class);

        lnlCardapio.setVisibility(View.GONE);
        cdlConta.setVisibility(View.GONE);
        lnlPerfil.setVisibility(View.GONE);
        lnlFavoritos.setVisibility(View.GONE);
      }
    }
    // Runs on every outcome, ending the lock set in onNavigationItemSelected.
    habilitaCliqueItemBottomNavigation(true);
  }

  /**
   * Método utilizado para montar a lista da conta.
   *
   * @throws Exception Obtem a exceção
   */
  private void atualizaListaConta() throws Exception {
    // Use type 2 hides the remove control on each item; without store data it stays visible.
    boolean bEscondeRemover = lojaDados != null ? lojaDados.iFlTipoUsoAutoAtend == 2 : false;
    adapterItensConta = new AdapterItensConta(this, this, pedidoConta.arrItensPedido, bEscondeRemover);

    rcvListaItensConta.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
    rcvListaItensConta.setAdapter(adapterItensConta);
    rcvListaItensConta.setNestedScrollingEnabled(false);

    adapterItensConta.notifyDataSetChanged();
  }

  /**
   * Método utilizado para obter o retorno da task listar ultimos pedidos.
   *
   * @param bSucesso   Informa se a task teve sucesso
   * @param objRetorno Retorno da Task
   * @throws Exception Obtem a exceção
   */
  private void retornaTaskListaUltimosPedidos(boolean bSucesso, Object... objRetorno) throws Exception {
    swipeRefreshConta.setRefreshing(false);
    if (bSucesso) {
      LnlTentarNovamente.escondeViewErro(lnlPrincipal);

      lnlCardapio.setVisibility(View.GONE);
      cdlConta.setVisibility(View.VISIBLE);
      lnlPerfil.setVisibility(View.GONE);
      lnlFavoritos.setVisibility(View.GONE);

      // Cleared after a successful load; mostraSucessoPedido sets it again after a new order.
      Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZAR_PEDIDOS", false);

      // Unchecked cast of the task payload; an empty list shows the no-orders message instead.
      ArrayList<PedidoInfo> arrPedidos = (ArrayList<PedidoInfo>) objRetorno[0];
      if (arrPedidos.size() > 0) {
        lnlSemRegistrosConta.setVisibility(View.GONE);
        rcvListaItensConta.setVisibility(View.VISIBLE);
        arrUltimosPedidos = arrPedidos;

        atualizaListaPedidos();

        /* Qlub */
        if (statusPagamento != null && statusPagamento.iCdPedido > 0 && !bTipoConta) {
          // When an order returned with a payment status, the first matching order's details open;
          // chamaTelaDetalhesPedido then clears the status.
          for (PedidoInfo item : arrUltimosPedidos) {
            if (item.iCdPedido == statusPagamento.iCdPedido) {
              chamaTelaDetalhesPedido(item);
              break;
            }
          }
        }
      } else {
        lnlSemRegistrosConta.setVisibility(View.VISIBLE);
        lblSemRegistrosConta.setText(R.string.msg_sem_ultimos_pedidos);
        rcvListaItensConta.setVisibility(View.GONE);
      }
    } else {
      if (lnlPrincipal.getVisibility() != View.VISIBLE) {
        LnlTentarNovamente lnl = new LnlTentarNovamente(this);
        lnl.mostrarViewErro(this, lnlPrincipal, objRetorno[0].toString(), getString(R.string.tentar_novamente_maiusculo), TaskFiltrarPedidos.class);

        lnlCardapio.setVisibility(View.GONE);
        cdlConta.setVisibility(View.GONE);
        lnlPerfil.setVisibility(View.GONE);
        lnlFavoritos.setVisibility(View.GONE);
      }
    }
    habilitaCliqueItemBottomNavigation(true);
  }

  /**
   * Método utilizado para montar a lista dos pedidos.
   *
   * @throws Exception Obtem a exceção
   */
  private void atualizaListaPedidos() throws Exception {
    // Shares rcvListaItensConta with the bill list; whichever adapter was set last is the one
    // shown.
    adapterUltimosPedidos = new AdapterUltimosPedidos(this, this, arrUltimosPedidos, lojaDados);

    rcvListaItensConta.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
    rcvListaItensConta.setAdapter(adapterUltimosPedidos);
    rcvListaItensConta.setNestedScrollingEnabled(false);

    adapterUltimosPedidos.notifyDataSetChanged();
  }

  /**
   * Método que realiza a modificação dos itens da toolbar.
   *
   * @param idMenuNavigation Informa a id do menu
   * @throws Exception Gera a exceção
   */
  private void defineItensMenuToolbar(int idMenuNavigation) throws Exception {
    // Sets the checked item and the title for one bottom item; only the menu branch sets
    // bMostraMenus true, and every branch invalidates the options menu so onPrepareOptionsMenu
    // reapplies visibility. The menu and account branches leave pane visibility to their callers,
    // and an unknown id changes nothing.
    if (idMenuNavigation == R.id.item_cardapio) {
      bnvNavigationPrincipal.getMenu().getItem(0).setChecked(true);

      if (lojaDados.iFlModoVenda == 0) {
        toolbar.setTitle(getString(R.string.cardapio));
        /* Pega a mesa da loja */
        lblMesaFicha.setText(getString(R.string.mesa_titulo) + " " + Apoio.retornaPrefsValorInt(this, "PREFS_MESA", 0));
        lblMesaFicha.setVisibility(View.VISIBLE);
        viewMesaFicha.setVisibility(View.VISIBLE);
      } else {
        toolbar.setTitle(getString(R.string.cardapio));
        lblMesaFicha.setVisibility(View.GONE);
        viewMesaFicha.setVisibility(View.GONE);
      }

      bMostraMenus = true;
      supportInvalidateOptionsMenu();
    } else if (idMenuNavigation == R.id.item_favoritos) {
      bnvNavigationPrincipal.getMenu().getItem(1).setChecked(true);

      lnlFavoritos.setVisibility(View.VISIBLE);
      toolbar.setTitle(getString(R.string.toolbar_favoritos));

      bMostraMenus = false;
      supportInvalidateOptionsMenu();
    } else if (idMenuNavigation == R.id.item_conta) {
      bnvNavigationPrincipal.getMenu().getItem(2).setChecked(true);

      if (lojaDados.iFlModoVenda == 0) {
        // The account title follows the same cases as bTipoConta: an orders title, the bill with
        // the table number, or a single-order title outside table mode.
        if (lojaDados.iFlPagtoCarrinho == 1 && (lojaDados.iFlTipoUsoAutoAtend == 2 || lojaDados.iFlTipoUsoAutoAtend == 3)) {
          toolbar.setTitle(getString(R.string.pedidos));
          lnlLegendaConta.setVisibility(View.GONE);
          lnlAreaTotalConta.setVisibility(View.GONE);
        } else {
          toolbar.setTitle(getString(R.string.conta) + " - " + getString(R.string.mesa_titulo) + " " + Apoio.retornaPrefsValorInt(this, "PREFS_MESA", 0));
          lnlLegendaConta.setVisibility(View.VISIBLE);
          lnlAreaTotalConta.setVisibility(View.VISIBLE);
        }
      } else {
        toolbar.setTitle(getString(R.string.pedido));
        lnlLegendaConta.setVisibility(View.GONE);
        lnlAreaTotalConta.setVisibility(View.GONE);
      }

      bMostraMenus = false;
      supportInvalidateOptionsMenu();
    } else if (idMenuNavigation == R.id.item_perfil) {
      bnvNavigationPrincipal.getMenu().getItem(3).setChecked(true);

      lnlPerfil.setVisibility(View.VISIBLE);
      toolbar.setTitle(getString(R.string.perfil));

      bMostraMenus = false;
      supportInvalidateOptionsMenu();
    }
  }

  /**
   * Realiza o clique do item do cardapio.
   *
   * @param idTELAOrigem             Origem tela
   * @param bVoltouPelaPesquisa      Indica se estava na pesquisa
   * @param sTextoPesquisaDigitadoQD Texto digitado na pesquisa do cardapio
   * @param objRetorno               Objeto Array
   * @throws Exception Gera a exceção
   */
  private void realizaCliqueCardapio(int idTELAOrigem, boolean bVoltouPelaPesquisa, String sTextoPesquisaDigitadoQD, Object... objRetorno) throws Exception {
    // The same item fills both fields: one drives navigation, the other later favorite updates.
    materialSelecionadoAux = (Material) objRetorno[0];
    materialFavAux = (Material) objRetorno[0];

    // Taps on sold-out products do nothing further.
    if (materialSelecionadoAux.iFlEsgotado == 1) return;

    // Row, image and promotion-card taps open the product and save the search state, so a cancel
    // can return to search.
    if (idTELAOrigem == R.id.lnlItem || idTELAOrigem == R.id.imgImagemProduto || idTELAOrigem == R.id.lnlItemPromocao) {
      this.sTextoPesquisaDigitado = sTextoPesquisaDigitadoQD;
      this.bVoltouPelaPesquisa = bVoltouPelaPesquisa;

      // Stores with use type 0 that block adding items only show the description dialog, with its
      // last argument true.
      if (lojaDados.iFlTipoUsoAutoAtend == 0 && (lojaDados.iFlBloqueiaAdicItemAutoatend == 1)) {
        /* Descrição produto */
        new DlgBottomDescProduto(this, this, null, materialSelecionadoAux, objRetorno[0], true).show();
      } else {
        // Remembered so a successful add can go on to its suggestions.
        materialSelecionadoSugestao = materialSelecionadoAux;
        realizaNavegacaoItemPedido(materialSelecionadoSugestao, true, false);
      }
    } else if (idTELAOrigem == R.id.lblVerMais) {
      /* Vai direto para a descrição do produto */
      if (lojaDados.iFlTipoUsoAutoAtend == 0 && (lojaDados.iFlBloqueiaAdicItemAutoatend == 1)) {
        /* Descrição produto */
        new DlgBottomDescProduto(this, this, null, materialSelecionadoAux, objRetorno[0], true).show();
      } else {
        /* Descrição produto */
        new DlgBottomDescProduto(this, this, null, materialSelecionadoAux, objRetorno[0], false).show();
      }
    }
  }

  /**
   * Método que realiza o tratamento do retorno da task de listagem dos produtos.
   *
   * @param bSucesso   Informa se a task teve sucesso
   * @param objRetorno Retorno da Task
   * @throws Exception Gera a exceção
   */
  private void retornaTaskListaProdutos(boolean bSucesso, Object... objRetorno) throws Exception {
    swipeRefreshCardapio.setRefreshing(false);
    if (bSucesso) {
      LnlTentarNovamente.escondeViewErro(lnlPrincipal);

      lnlCardapio.setVisibility(View.VISIBLE);
      cdlConta.setVisibility(View.GONE);
      lnlPerfil.setVisibility(View.GONE);
      lnlFavoritos.setVisibility(View.GONE);

      // objRetorno[0] is the menu and objRetorno[1] the user's favorite keys; both are raw lists
      // cast without checks.
      arrCardapio = (ArrayList) objRetorno[0];
      arrFavoritosAux = (ArrayList) objRetorno[1];
      arrCardapioProdutos = new ArrayList<>();
      arrCardapioPromocao = new ArrayList<>();

      long lCdUsuario = 0;
      if (Apoio.retornaUsuario(this) != null)
        lCdUsuario = Apoio.retornaUsuario(this).lCdUsuario;

      for (Cardapio itemCardapio : arrCardapio) {
        // Flags are set only for a logged-in user with at least one favorite; otherwise products
        // keep the flag they arrived with. Each product's key, built as in arrFavoritosAux, is
        // looked up in that list.
        if (lCdUsuario > 0 && arrFavoritosAux.size() > 0) {
          for (int i = 0; i != itemCardapio.arrProdutos.size(); i++) {
            Material materialAux = itemCardapio.arrProdutos.get(i);
            String sIdMaterial = materialAux.bCombo ? String.valueOf(materialAux.iNrId) : materialAux.sCdMaterial;
            String sIdItem = sIdMaterial + "|" + (materialAux.bCombo ? "1" : "0");

            if (arrFavoritosAux.contains(sIdItem))
              itemCardapio.arrProdutos.get(i).iFlFavorito = 1;
            else
              itemCardapio.arrProdutos.get(i).iFlFavorito = 0;
          }
        }

        // Sections titled exactly "Promoções" go to the promotions list and get no tab; all others
        // become tabs.
        if (itemCardapio.sDescCardapio.equals("Promoções")) {
          arrCardapioPromocao.add(itemCardapio);
        } else {
          arrCardapioProdutos.add(itemCardapio);
        }
      }

      // With promotions the tabs start hidden; the scroll listener can toggle them later through
      // onReceiveData.
      if (arrCardapioPromocao.size() > 0) {
        controlaExibicaoTabLayout(false);
      } else {
        controlaExibicaoTabLayout(true);
      }

      // The empty label depends only on product sections, so a menu made only of promotions shows
      // it.
      if (arrCardapioProdutos.size() <= 0) {
        rcvItensCardapio.setVisibility(View.GONE);
        lblSemRegistrosCardapio.setVisibility(View.VISIBLE);
      } else {
        rcvItensCardapio.setVisibility(View.VISIBLE);
        lblSemRegistrosCardapio.setVisibility(View.GONE);
      }

      // The adapter is rebuilt before the tabs, so onTabSelected always has a current adapter to
      // scroll.
      atualizaListaCardapio();

      if (arrCardapioProdutos.size() > 0) {
        cardapioSelecionadoAnteriorAux = arrCardapioProdutos.get(0);
        cardapioSelecionadoAnteriorAux.bCelulaAberta = true;
      }

      preencheAbasCardapio();
    } else {
      // A failure while the retry host is hidden empties all three lists and refreshes the adapter
      // before showing the retry view.
      if (lnlPrincipal.getVisibility() != View.VISIBLE) {
        arrCardapio = new ArrayList<>();
        arrCardapioProdutos = new ArrayList<>();
        arrCardapioPromocao = new ArrayList<>();

        if (adapterCardapio != null) adapterCardapio.notifyAllSectionsDataSetChanged();

        LnlTentarNovamente lnl = new LnlTentarNovamente(this);
        lnl.mostrarViewErro(this, lnlPrincipal, objRetorno[0].toString(), getString(R.string.tentar_novamente_maiusculo), TaskListaProdutosCardapio.class);

        lnlCardapio.setVisibility(View.GONE);
        cdlConta.setVisibility(View.GONE);
        lnlPerfil.setVisibility(View.GONE);
        lnlFavoritos.setVisibility(View.GONE);
      }
    }
    habilitaCliqueItemBottomNavigation(true);
  }

  /**
   * Método que realiza a nova tentativa de carregamento.
   *
   * @param classeTask Informa a task a ser novamente chamada
   * @throws Exception Gera a exceção
   */
  private void executaNovaTentativaCarregamento(Class classeTask) throws Exception {
    if (classeTask == TaskListaProdutosCardapio.class) {
      obtemProdutos();
    } else if (classeTask == TaskObtemConta.class) {
      carregaDadosConta();
    } else if (classeTask == TaskFiltrarPedidos.class) {
      filtrarPedidos();
    }
  }

  /**
   * Método que realiza a navegação do cardapio.
   *
   * @throws Exception Gera a exceção
   */
  private void realizaNavegacaoCardapio() throws Exception {
    LnlTentarNovamente.escondeViewErro(lnlPrincipal);

    // Set before loading so the tab selection after the reload does not scroll. The pane is shown
    // right after obtemProdutos hides it, so it stays visible with its old content while the task
    // runs.
    bInteracaoInicialTabLayout = true;
    obtemProdutos();
    lnlCardapio.setVisibility(View.VISIBLE);
    lnlPerfil.setVisibility(View.GONE);
    cdlConta.setVisibility(View.GONE);
    lnlFavoritos.setVisibility(View.GONE);
  }

  /**
   * Método que realiza a navegação dos ultimos pedidos.
   *
   * @throws Exception Gera a exceção
   */
  private void realizaNavegacaoUltimosPedidos() throws Exception {
    UsuariosMobile usuariosMobile = Apoio.retornaUsuario(this);

    if (lnlPrincipal.getVisibility() == View.VISIBLE && usuariosMobile == null)
      LnlTentarNovamente.escondeViewErro(lnlPrincipal);

    // cdlConta is shown after filtrarPedidos hid it, so the pane stays visible during the load or
    // with the login prompt.
    filtrarPedidos();
    lnlCardapio.setVisibility(View.GONE);
    lnlPerfil.setVisibility(View.GONE);
    cdlConta.setVisibility(View.VISIBLE);
    lnlFavoritos.setVisibility(View.GONE);
  }

  /**
   * Método que realiza a navegação dos perfil.
   *
   * @throws Exception Gera a exceção
   */
  private void realizaNavegacaoPerfil() throws Exception {
    if (lnlPrincipal.getVisibility() == View.VISIBLE)
      LnlTentarNovamente.escondeViewErro(lnlPrincipal);

    lnlCardapio.setVisibility(View.GONE);
    lnlPerfil.setVisibility(View.VISIBLE);
    cdlConta.setVisibility(View.GONE);
    lnlFavoritos.setVisibility(View.GONE);
    habilitaCliqueItemBottomNavigation(true);
  }

  /**
   * Método que realiza o tratamento do retorno do alerta padrão.
   *
   * @param objRetorno Array de retorno
   * @throws Exception Gera a exceção
   */
  private void realizaRetornoAlertaPadrao(Object... objRetorno) throws Exception {
    // objRetorno[0] is the chosen option and objRetorno[1] the dialog, compared by reference with
    // the stored dialogs. Option 1 acts on the error and bill-closed dialogs; option 2 confirms
    // logout, the opinion question or favorite removal.
    int intOpcaoSelecionada = (int) objRetorno[0];
    AlertDialog dialog = (AlertDialog) objRetorno[1];

    if (intOpcaoSelecionada == 1) {
      if (dialog == dlgErro) {
        Apoio.finalizaActivity(this, RESULT_CANCELED);
      } else if (dialog == dlgSucessoFechamentoConta) {
        realizaNavegacaoCardapio();
      }
    } else if (intOpcaoSelecionada == 2) {
      if (dialog == dlgLogout) {
        realizaLogout();
      } else if (dialog == dlgOpiniao) {
        Apoio.abreLojaApp(this);
      } else if (dialog == dlgRemoveFavoritos) {
        removeMaterialFavoritos(materialFavSelecionado);
      }
    }
  }

  /**
   * Método responsável por obter os dados de um cliente.
   *
   * @throws Exception Obtem a exceção
   */
  private void obtemDadosCliente() throws Exception {
    Apoio.excluiPrefsValorArray(this, "PREFS_NOTIFICACOES_RECEBIDAS");

    final UsuariosMobile usuariosMobile = Apoio.retornaUsuario(this);

    // For a logged-in user the client data loads first and the menu load follows in its result
    // handler; otherwise the menu loads now. Either way the menu is skipped when the account opens
    // first.
    if (usuariosMobile != null && usuariosMobile.lCdUsuario != 0) {
      // Only the user code is sent, as a string.
      String sDadosJSON = Apoio.montaObjetoEnvioJSON(String.valueOf(usuariosMobile.lCdUsuario));

      /* Chama a task para obter os dados */
      TaskDadosCliente taskDadosCliente = new TaskDadosCliente(this, this, sDadosJSON);
      taskDadosCliente.execute();
    } else {
      if (!bTipoConta || lojaDados.iFlAbreContaAutoatend != 1) obtemProdutos();
    }
  }

  /**
   * Tratamento de retorno da task de dados do cliente.
   *
   * @param bSucesso   Informa se a task teve sucesso
   * @param objRetorno Retorno
   * @throws Exception Obtem a exceção
   */
  private void retornaTaskDadosCliente(boolean bSucesso, Object... objRetorno) throws Exception {
    if (bSucesso) {
      AuxClientes clienteConsulta = (AuxClientes) objRetorno[0];
      // The client data is stored through Apoio; a failure shows an error dialog but still lets
      // the menu load below.
      Apoio.armazenaCliente(this, clienteConsulta);
    } else {
      dlgErro = new AlertaPadrao(this, null).abreDialogoPadrao(objRetorno[0].toString(), getString(R.string.atencao));
    }

    if (!bTipoConta || lojaDados.iFlAbreContaAutoatend != 1) obtemProdutos();
  }

  /**
   * Método que mostra a mensagem de opinião.
   *
   * @throws Exception Obtem a exceção
   */
  private void mostraSucessoPedido() throws Exception {
    // Marks the order list as needing a refresh; a successful order load clears it.
    Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZAR_PEDIDOS", true);

    // Apoio decides whether the opinion question appears; option 2 on it calls Apoio.abreLojaApp.
    if (Apoio.mostraMensagemOpiniaoLoja(this)) {
      AlertaPadrao dialogo = new AlertaPadrao(this, this);
      dlgOpiniao = dialogo.abreDialogoPergunta(getString(R.string.msg_opiniao_loja), getString(R.string.atencao));
    }
  }

  /**
   * Método responsável por realizar o fechamento da conta de um cliente.
   *
   * @throws Exception Obtem a exceção
   */
  private void realizaFechamentoConta() throws Exception {
    // At least one bill item must be selected.
    if (!validaItemSelecionado()) {
      new AlertaPadrao(this, null).abreDialogoPadrao(getString(R.string.msg_erro_nao_ha_itens_conta), getString(R.string.atencao));
    } else {
      // Use type 1 closes the bill on the server unless the table is already in payment; other
      // types open the payment screen with all bill items under code 15.
      if (lojaDados != null && lojaDados.iFlTipoUsoAutoAtend == 1) {
        // Compared after upper-casing, so any letter case of the state matches.
        if (pedidoConta.sDsEstadoMesa.toUpperCase().equals("EM PAGAMENTO")) {
          new AlertaPadrao(this, null).abreDialogoPadrao(getString(R.string.msg_mesa_ficha_aguardando_pagamento), getString(R.string.atencao));
        } else {
          FechamentoPagamento fechamentoPagamento = new FechamentoPagamento();
          fechamentoPagamento.iCdLoja = lojaDados.iCdLoja;
          fechamentoPagamento.iCdMesa = Apoio.retornaPrefsValorInt(this, "PREFS_MESA", 0);

          UsuariosMobile usuariosMobile = Apoio.retornaUsuario(this);
          if (usuariosMobile != null && usuariosMobile.lCdUsuario != 0) {
            fechamentoPagamento.lCdUsuario = usuariosMobile.lCdUsuario;
          } else {
            // -1 is sent when no user is logged in.
            fechamentoPagamento.lCdUsuario = -1;
          }

          String sObjEnvio = Apoio.montaObjetoEnvioJSON(fechamentoPagamento);

          TaskFecharConta taskFecharConta = new TaskFecharConta(this, this, sObjEnvio);
          taskFecharConta.execute();
        }
      } else {
        Intent frmPagamento = new Intent(this, FrmFechamentoPagamento.class);
        frmPagamento.putExtra("PRODUTOS_FECHAMENTO", pedidoConta.arrItensPedido);
        startActivityForResult(frmPagamento, 15);
      }
    }
  }

  /**
   * Método responsável por realizar a consistencia de um item realmente selecionado na conta.
   *
   * @return Retorno com informações
   * @throws Exception Obtem a exceção
   */
  private boolean validaItemSelecionado() throws Exception {
    // False when no bill is loaded or no item is selected; the loop stops at the first selected
    // item.
    boolean bValida = false;

    if (pedidoConta != null) {
      for (int i = 0; i < pedidoConta.arrItensPedido.size(); i++) {
        if (pedidoConta.arrItensPedido.get(i).bSelecionado) {
          bValida = true;
          break;
        }
      }
    }

    return bValida;
  }

  /**
   * Método que realiza o tratamento do retorno do retorno da task de fechar conta.
   *
   * @param bSucesso   Informa se a task teve sucesso
   * @param objRetorno Retorno da Task
   * @throws Exception Gera a exceção
   */
  private void retornaTaskFecharConta(boolean bSucesso, Object... objRetorno) throws Exception {
    if (bSucesso) {
      // The server message appears in a dialog that reports back, so option 1 on it returns to the
      // menu.
      String sMensagemRetorno = (String) objRetorno[0];
      dlgSucessoFechamentoConta = new AlertaPadrao(this, this).abreDialogoPadrao(sMensagemRetorno, getString(R.string.atencao));
    } else {
      new AlertaPadrao(this, null).abreDialogoPadrao(objRetorno[0].toString(), getString(R.string.atencao));
    }
  }

  /**
   * Método responsável por realizar a chamada da tela de avaliação.
   *
   * @throws Exception Obtem a exceção
   */
  private void chamaTelaAvaliacao(PedidoInfo pedidoSelecionado) throws Exception {
    /* Verifica o status antes de abrir a tela de avaliacao */
    if (pedidoSelecionado.iNrStatusIntegracao == 1 || pedidoSelecionado.iNrStatusIntegracao == 3 || pedidoSelecionado.iNrStatusIntegracao == 4) {
      // Only statuses 1, 3 and 4 allow rating, and a star count above zero means the order is
      // already rated.
      if (pedidoSelecionado.iNrQtdeEstrelas <= 0) {
        Intent frmAvaliacao = new Intent(this, FrmAvaliacao.class);
        frmAvaliacao.putExtra("PEDIDO_INFO", pedidoSelecionado); // Envia o pedido
        startActivityForResult(frmAvaliacao, 27);
      } else {
        new AlertaPadrao(this, null).abreDialogoPadrao(getString(R.string.msg_pedido_ja_tem_avaliacao), getString(R.string.atencao));
      }
    } else {
      new AlertaPadrao(this, null).abreDialogoPadrao(getString(R.string.msg_pedido_avaliacao), getString(R.string.atencao));
    }
  }

  /**
   * Método responsável por preencher a estrela selecionada.
   *
   * @param data Objeto retorno da tela avaliação
   * @throws Exception Obtem a exceção
   */
  public void retornaTelaAvaliacao(Intent data) throws Exception {
    // Updates only the first order with the same code and redraws that row; nothing happens before
    // any order list exists.
    PedidoInfo pedidoRetornoAvaliacao = (PedidoInfo) data.getSerializableExtra("EXTRA");

    if (arrUltimosPedidos == null) return;

    /* Atualiza a quantidade de estrelas do pedido na lista */
    for (int i = 0; i < arrUltimosPedidos.size(); i++) {
      if (arrUltimosPedidos.get(i).iCdPedido == pedidoRetornoAvaliacao.iCdPedido) {
        PedidoInfo pedidoItem = arrUltimosPedidos.get(i);
        pedidoItem.iNrQtdeEstrelas = pedidoRetornoAvaliacao.iNrQtdeEstrelas;
        arrUltimosPedidos.set(i, pedidoItem);
        adapterUltimosPedidos.notifyItemChanged(i);
        break;
      }
    }
  }

  /**
   * Método usado para mostrar o status do pedido.
   *
   * @param veioTelaPedidoCarrinho Indica se está vindo da tela de pedido carrinho
   * @throws Exception Obtem a exceção
   */
  private void chamaTelaVerFicha(boolean veioTelaPedidoCarrinho, PedidoInfo pedidoSelecionado) throws Exception {
    Intent frmFichaPedido = new Intent(this, FrmFichaPedido.class);
    // The only caller shown, the order list, passes false here.
    frmFichaPedido.putExtra("VEIO_TELA_PEDIDO_CARRINHO", veioTelaPedidoCarrinho);
    frmFichaPedido.putExtra("PEDIDO_FICHA", String.valueOf(pedidoSelecionado.lNrPedidoColibri));
    startActivityForResult(frmFichaPedido, 30);
  }

  /**
   * Método responsável por controlar o fluxo após o retorno do combo.
   *
   * @throws Exception Gera a exceção
   */
  private void realizaRetornoSessaoCombo(int resultCode, Cardapio cardapioRetorno) throws Exception {
    /* Processa favoritos */
    processaMudancaFavorito(true);
    // Each step first applies any favorite change from the previous screen to materialCombo and
    // clears the pref; on a recursive step nothing is left to apply.
    Apoio.excluiPrefsValorString(this, "PREFS_FAVORITO");
    bMaterialFavoritos = false;

    // This is a state machine over materialCombo.arrProdutosCombo, with iItemAtualCombo as the
    // section being answered. RESULT_OK stores the section and moves forward, RESULT_CANCELED
    // moves back, and 1 (RESULT_FIRST_USER) ends the combo. cardapioRetorno is only read on
    // RESULT_OK; the other paths pass null.
    if (resultCode == RESULT_OK) {
      // Example with three sections where section 1 is hidden: OK on 0 stores it, presets section
      // 1 and recurses with index 1, which stores it and opens section 2; OK on 2 makes the index
      // 3, equal to the size, so the conclude screen opens.
      materialCombo.arrProdutosCombo.set(iItemAtualCombo, cardapioRetorno);

      if ((iItemAtualCombo + 1) < materialCombo.arrProdutosCombo.size() && materialCombo.arrProdutosCombo.get(iItemAtualCombo + 1).bFlEscondeNoCombo) {
        /* Pré seleciona */
        materialCombo.arrProdutosCombo.get(iItemAtualCombo + 1).arrProdutos.get(0).iQuantidade = materialCombo.arrProdutosCombo.get(iItemAtualCombo + 1).iNrQuantidadeMinima;

        // A hidden section is answered with no screen: its first product takes the minimum
        // quantity and the step repeats for it.
        iItemAtualCombo++;
        realizaRetornoSessaoCombo(RESULT_OK, materialCombo.arrProdutosCombo.get(iItemAtualCombo));
      } else {
        iItemAtualCombo++;
        /* Checar itens selecionados */
        if (materialCombo.arrProdutosCombo.size() == iItemAtualCombo) {
          // All sections answered; the index stays at the size, so a cancel from the conclude
          // screen steps back from the last section.
          Intent frmConcluirCombo = new Intent(this, FrmConcluirCombo.class);
          frmConcluirCombo.putExtra("EXTRA_MATERIAL", materialCombo);
          startActivityForResult(frmConcluirCombo, 32);
        } else { /* Vai para próxima seção */
          Intent frmSecaoCombo = new Intent(this, FrmSecaoCombo.class);
          frmSecaoCombo.putExtra("EXTRA_MATERIAL", materialCombo);
          frmSecaoCombo.putExtra("EXTRA_POSICAO_COMBO", iItemAtualCombo);
          frmSecaoCombo.putExtra("EXIBE_MENSAGEM", true);
          frmSecaoCombo.putExtra("ESCONDE_FAVORITO", bVoltouSugestao);
          startActivityForResult(frmSecaoCombo, 31);
        }
      }
    } else if (resultCode == RESULT_CANCELED) {
      /* Verifica o item anterior */
      if (iItemAtualCombo > 0 && materialCombo.arrProdutosCombo.get(iItemAtualCombo - 1).bFlEscondeNoCombo) {
        // Going back skips hidden sections the same way: from index 2 with section 1 hidden it
        // moves to 1, recurses and opens section 0.
        iItemAtualCombo--;
        realizaRetornoSessaoCombo(RESULT_CANCELED, materialCombo.arrProdutosCombo.get(iItemAtualCombo));
      } else {
        // At index 0 there is nothing to go back to, so the combo flow ends.
        if (iItemAtualCombo > 0) {
          /* Voltar */
          iItemAtualCombo--;

          Intent frmSecaoCombo = new Intent(this, FrmSecaoCombo.class);
          frmSecaoCombo.putExtra("EXTRA_MATERIAL", materialCombo);
          frmSecaoCombo.putExtra("EXTRA_POSICAO_COMBO", iItemAtualCombo);
          frmSecaoCombo.putExtra("EXIBE_MENSAGEM", true);
          frmSecaoCombo.putExtra("ESCONDE_FAVORITO", bVoltouSugestao);
          startActivityForResult(frmSecaoCombo, 31);
        } else {
          /* Inicia zerando */
          iItemAtualCombo = 0;
          materialCombo = null;
          bVoltouSugestao = false;
        }
      }
    } else if (resultCode == 1) {
      /* Fecha rodando tudo */
      iItemAtualCombo = 0;
      // Result 1 ends the flow from any section, with the same reset as a cancel at index 0.
      materialCombo = null;
      bVoltouSugestao = false;
    }
  }

  /**
   * Método responsável por controlar o fluxo após o retorno da tela concluir combo.
   *
   * @param resultCode Codigo retorno
   * @param data       Objeto retorno
   * @throws Exception Gera a exceção
   */
  public void realizaRetornoConcluirCombo(int resultCode, Intent data) throws Exception {
    // A cancel on the conclude screen counts as going back from the last section.
    if (resultCode == RESULT_CANCELED) {
      /* Não adicionou material no carrinho */
      realizaRetornoSessaoCombo(RESULT_CANCELED, null);
    } else if (resultCode == RESULT_OK) {
      /* Inclusão do combo no carrinho */
      atualizaListaCardapio();
      carregaBarraPedido();

      // Suggestions are read before materialCombo is cleared below.
      if (materialCombo.arrProdutosSugestao != null && materialCombo.arrProdutosSugestao.size() > 0)
        realizaNavegacaoMaterialSugestao(materialCombo);

      iItemAtualCombo = 0;
      materialCombo = null;
      bVoltouSugestao = false;
    } else if (resultCode == 1) {
      /* Fechou */
      iItemAtualCombo = 0;
      materialCombo = null;
      bVoltouSugestao = false;
      // Closing a combo that began in search reopens search with the typed text.
      if (bVoltouPelaPesquisa)
        chamaTelaPesquisarCardapio(sTextoPesquisaDigitado);
    }
  }

  /**
   * Método responsável por zerar os itens do combo.
   *
   * @param cardapioItem Itens combo
   * @throws Exception Gera a exceção
   */
  public void zerarItensListaCombo(Cardapio cardapioItem) throws Exception {
    /* Zera itens do combo */
    for (Material materialCombo : cardapioItem.arrProdutos) {
      // The loop variable shadows the materialCombo field; only the products of this section are
      // reset.
      materialCombo.iQuantidade = 0;

      if (materialCombo.arrObservacao != null) {
        for (AuxObservacoes obs : materialCombo.arrObservacao) {
          obs.bSelecionado = false;
        }
      }
    }
  }

  /**
   * Método que realiza a chamada da task chamar garçom.
   *
   * @throws Exception Obtem a exceção
   */
  public void taskChamaGarcom() throws Exception {
    // Calls are blocked while the countdown runs; the result handler decides whether to block
    // again.
    if (bPodeChamarGarcom) {
      HashMap<String, Object> arrInfos = new HashMap<>();
      arrInfos.put("CD_LOJA", lojaDados.iCdLoja);
      arrInfos.put("CD_MESA", Apoio.retornaPrefsValorInt(this, "PREFS_MESA", 0));
      String sDadosJSON = Apoio.montaObjetoEnvioJSON(arrInfos);

      TaskChamarGarcom taskChamarGarcom = new TaskChamarGarcom(this, this, sDadosJSON);
      taskChamarGarcom.execute();
    } else
      new AlertaPadrao(this, null).abreDialogoPadrao(getString(R.string.msg_erro_intervalo_chamada), getString(R.string.atencao));
  }

  /**
   * Método que realiza o retorno da task de chama garcom.
   *
   * @param bSucesso   Informa se a task teve sucesso
   * @param objRetorno Retorno da Task
   * @throws Exception Gera a exceção
   */
  public void retornoTaskChamarGarcom(boolean bSucesso, Object... objRetorno) throws Exception {
    if (bSucesso) {
      // Success blocks further calls until CountDownCallback reports back after 10 seconds; a
      // failure leaves calls allowed.
      bPodeChamarGarcom = false;
      /* Inicia contado de 10s */
      iniciaContadorGarcom();
      new AlertaPadrao(this, null).abreDialogoPadrao(getString(R.string.msg_garcom_chamado), getString(R.string.atencao));
    } else {
      bPodeChamarGarcom = true;
      new AlertaPadrao(this, this).abreDialogoPadrao((String) objRetorno[0], getString(R.string.atencao));
    }
  }

  /**
   * Método responsável por iniciar o cronometro de validação sobre chamada do garçom.
   */
  public void iniciaContadorGarcom() {
    // One timer is reused; start() restarts it, with a 10000 ms span and 1000 ms ticks.
    if (countDownChamarGarcom == null) {
      countDownChamarGarcom = new CountDownCallback(this, this, 10000L, 1000L);
    }
    countDownChamarGarcom.start();
  }

  /**
   * Método utilizado para realizar a cópia do pagamento qlub.
   *
   * @param sTextoCopia Texo a ser copiado
   * @throws Exception Gera a exceção {@link Exception}
   */
  private void realizaCopiaPagamento(String sTextoCopia, String tipoPagto) throws Exception {
    /* Método copiar qualquer coisa para a memória */
    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    // The clip label is fixed; only the text matters.
    ClipData clip = ClipData.newPlainText("label", sTextoCopia);
    clipboard.setPrimaryClip(clip);

    // A type other than PIX or URL shows an empty message.
    String sMsgMostrar = "";
    if (tipoPagto.equals("PIX")) {
      sMsgMostrar = getString(R.string.msg_pix_copiado_sucesso);
    } else if (tipoPagto.equals("URL")) {
      sMsgMostrar = getString(R.string.msg_url_qlub_copiada_sucesso);
    }

    new AlertaPadrao(this, null).abreDialogoPadrao(sMsgMostrar, getString(R.string.atencao));
  }

  /**
   * Método responsável por realizar a chamada da tela obter loja.
   *
   * @throws Exception Obtem a exceção
   */
  private void chamaTelaObtemLoja() throws Exception {
    Intent frmLoja = new Intent(this, FrmLojaSelecao.class);
    frmLoja.putExtra("EXTRA", true); // Indica que está abrindo pelo menu mudar estabelecimento
    startActivityForResult(frmLoja, 26);
  }

  /**
   * Método responsável por preparar a tela principal para a troca de loja pelo menu mudar estabelecimento.
   *
   * @param resultCode Código retorno
   * @throws Exception Gera a exceção
   */
  private void retornaTelaSelecaoLoja(int resultCode) throws Exception {
    // Only OK resets anything; a cancel keeps the current store and screen.
    if (resultCode == RESULT_OK) {
      /* Reseta todos os dados */
      materialCombo = null;
      materialSelecionadoAux = null;
      materialSelecionadoSugestao = null;

      // The old menu is cleared from the list before carregaDados reloads the store settings,
      // menus and products.
      arrCardapio = new ArrayList<>();
      atualizaListaCardapio();

      carregaDados();

      setSupportActionBar(toolbar);
      if (lojaDados != null && lojaDados.personalizacao != null && lojaDados.personalizacao.iFlPersonalizarAutoatend == 1) {
        // The store's colors are applied to the whole window; without customization a Loja
        // carrying the app's default colors from resources is applied instead, replacing the
        // previous store's colors.
        definePersonalizacaoActivity((ViewGroup) getWindow().getDecorView(), lojaDados.personalizacao);
      } else {
        /* Valores padrões */
        Loja loja = new Loja();
        loja.personalizacao = new LojaPersonalizacao();
        loja.personalizacao.sDsCorApp = getResources().getString(R.color.cor_app);
        loja.personalizacao.sDsCorAppTexto = getResources().getString(R.color.cor_app_texto);
        loja.personalizacao.sDsCorBotao = getResources().getString(R.color.cor_botao_branco);
        loja.personalizacao.sDsCorCarrinho = getResources().getString(R.color.cor_carrinho);
        loja.personalizacao.sDsCorSplash = getResources().getString(R.color.cor_splash);
        definePersonalizacaoActivity((ViewGroup) getWindow().getDecorView(), loja.personalizacao);
      }
    }
  }

  /**
   * Método responsável por realizar o logout do usuário.
   *
   * @throws Exception Obtem a exceção
   */
  private void realizaLogout() throws Exception {
    // Clears the notification list, the stored cart and card, and the login data, passing the
    // Google sign-in client, then finishes with RESULT_OK.
    Apoio.excluiPrefsValorArray(this, "PREFS_NOTIFICACOES_RECEBIDAS");
    Apoio.excluiPrefsValorString(this, "PREFS_PEDIDO_CARRINHO");
    Apoio.removeDadosLogin(this, googleSignInClient);
    Apoio.excluiPrefsValorString(this, "PREFS_CARTAO");
    Apoio.finalizaActivity(this, RESULT_OK);
  }

  /**
   * Método responsável por realizar a chamada da tela fidelizações loja.
   *
   * @throws Exception Obtem a exceção
   */
  private void chamaTelaFidelizacoesLoja() throws Exception {
    Intent frmFidelizacao = new Intent(this, FrmFidelizacaoLoja.class);
    frmFidelizacao.putExtra("LOJA_SELECIONADA", lojaDados);
    startActivityForResult(frmFidelizacao, 35);
  }

  /**
   * Método que habilita/desabilita o clique no item do bottom navigation.
   *
   * @param habilitar Informa se deve habilitar/desabilitar
   */
  private void habilitaCliqueItemBottomNavigation(boolean habilitar) {
    // Applies to every item in the current menu, hidden ones included.
    for (int i = 0; i < bnvNavigationPrincipal.getMenu().size(); i++)
      bnvNavigationPrincipal.getMenu().getItem(i).setEnabled(habilitar);
  }

  @Override
  public boolean onMenuItemActionExpand(MenuItem item) {
    // Returning true lets the action view expand; the collapse callback below does the same.
    return true;
  }

  @Override
  public boolean onMenuItemActionCollapse(MenuItem item) {
    return true;
  }

  /**
   * Método responsável por realizar a navegação da tela de favoritos.
   *
   * @throws Exception Obtem a exceção
   */
  private void realizaNavegacaoFavoritos() throws Exception {
    UsuariosMobile usuariosMobile = Apoio.retornaUsuario(this);

    if (lnlPrincipal.getVisibility() == View.VISIBLE)
      LnlTentarNovamente.escondeViewErro(lnlPrincipal);

    // With a user the list loads and the login prompt hides; without one only the login prompt
    // shows. Navigation is re-enabled right away, without waiting for the favorites task.
    if (usuariosMobile != null) {
      lnlSemFavoritos.setVisibility(View.GONE);
      cmdEfetuarLoginFavoritos.setVisibility(View.GONE);
      swipeRefreshFavoritos.setVisibility(View.VISIBLE);
      obtemFavoritos();
    } else {
      /* Exibe a mensagem indicando que não há usuário logado */
      lnlSemFavoritos.setVisibility(View.VISIBLE);
      swipeRefreshFavoritos.setVisibility(View.GONE);
      cmdEfetuarLoginFavoritos.setVisibility(View.VISIBLE);
      lblSemFavoritos.setText(getString(R.string.msg_sem_usuario_logado_favoritos));
    }

    lnlCardapio.setVisibility(View.GONE);
    lnlPerfil.setVisibility(View.GONE);
    cdlConta.setVisibility(View.GONE);
    lnlFavoritos.setVisibility(View.VISIBLE);
    habilitaCliqueItemBottomNavigation(true);
  }

  /**
   * Método responsável por realizar a chamada da task para obter os favoritos do cliente.
   *
   * @throws Exception Obtem a exceção
   */
  private void obtemFavoritos() throws Exception {
    UsuariosMobile usuariosMobile = Apoio.retornaUsuario(this);

    // Needs both store data and a user; otherwise the no-user message shows.
    if (lojaDados != null && usuariosMobile != null) {
      HashMap<String, Object> arrInfos = new HashMap<>();
      arrInfos.put("CD_USUARIO", usuariosMobile.lCdUsuario);
      arrInfos.put("CD_LOJA", lojaDados.iCdLoja);

      String sDadosJSON = Apoio.montaObjetoEnvioJSON(arrInfos);

      TaskObtemFavoritos taskObtemFavoritos = new TaskObtemFavoritos(this, this, sDadosJSON);
      taskObtemFavoritos.execute();
    } else {
      lblSemFavoritos.setText(getString(R.string.msg_sem_usuario_logado_favoritos));
      lnlSemFavoritos.setVisibility(View.VISIBLE);
      swipeRefreshFavoritos.setVisibility(View.GONE);
    }
  }

  /**
   * Método responsável por realizar o tratamento do retorno task obtem favoritos.
   *
   * @param bSucesso   Informa se a task teve sucesso
   * @param objRetorno Retorno
   * @throws Exception Obtem a exceção
   */
  private void retornaTaskObtemFavoritos(boolean bSucesso, Object... objRetorno) throws Exception {
    swipeRefreshFavoritos.setRefreshing(false);
    if (bSucesso) {
      // Unchecked cast; an empty list shows the no-favorites message instead of the list.
      arrMateriaisFavoritos = (ArrayList<Material>) objRetorno[0];
      carregaListaFavoritos();
      if (arrMateriaisFavoritos.size() > 0) {
        lnlSemFavoritos.setVisibility(View.GONE);
        swipeRefreshFavoritos.setVisibility(View.VISIBLE);
      } else {
        lblSemFavoritos.setText(getString(R.string.msg_erro_sem_favoritos));
        lnlSemFavoritos.setVisibility(View.VISIBLE);
        swipeRefreshFavoritos.setVisibility(View.GONE);
      }
    } else {
      // A failure keeps the current list and shows the message in a dialog.
      new AlertaPadrao(this, this).abreDialogoPadrao((String) objRetorno[0], getString(R.string.atencao));
    }
  }

  /**
   * Método responsável por realizar a montagem da lista dos produtos favoritos.
   */
  private void carregaListaFavoritos() {
    adapterFavoritos = new AdapterFavoritos(this, this, arrMateriaisFavoritos, lojaDados);

    rcvFavoritos.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
    rcvFavoritos.setAdapter(adapterFavoritos);
    rcvFavoritos.setNestedScrollingEnabled(false);

    adapterFavoritos.notifyDataSetChanged();
  }

  /**
   * Método responsável por realizar o tratamento de retorno do clique da lista de favoritos.
   *
   * @param idTELAOrigem Informa o id da tela
   * @param objRetorno   Objeto de retorno
   * @throws Exception Obtem a exceção
   */
  private void realizaCliqueFavoritos(int idTELAOrigem, Object... objRetorno) throws Exception {
    // Set first, so any product flow started from here reloads favorites when it returns.
    bMaterialFavoritos = true;
    if (idTELAOrigem == R.id.lnlItemFavoritos) {
      materialSelecionadoAux = (Material) objRetorno[0];

      // Sold-out favorites are ignored and the field cleared.
      if (materialSelecionadoAux.iFlEsgotado == 1) {
        materialSelecionadoAux = null;
        return;
      }

      if (materialSelecionadoAux != null) {
        materialSelecionadoSugestao = materialSelecionadoAux;

        /* Verifica se os produtos estão marcados como favoritos */
        if (materialSelecionadoSugestao.arrProdutosSugestao != null && arrFavoritosAux != null)
        for (int i = 0; i != materialSelecionadoSugestao.arrProdutosSugestao.size(); i++) {
          // Suggestions are flagged from arrFavoritosAux, the keys loaded with the menu, using the
          // same id-bar-type key; this is skipped while those keys are missing.
          Material materialAux = materialSelecionadoSugestao.arrProdutosSugestao.get(i);
          String sIdMaterial = materialAux.bCombo ? String.valueOf(materialAux.iNrId) : materialAux.sCdMaterial;
          String sIdItem = sIdMaterial + "|" + (materialAux.bCombo ? "1" : "0");

          if (arrFavoritosAux.contains(sIdItem))
            materialSelecionadoSugestao.arrProdutosSugestao.get(i).iFlFavorito = 1;
          else
            materialSelecionadoSugestao.arrProdutosSugestao.get(i).iFlFavorito = 0;
        }

        realizaNavegacaoItemPedido(materialSelecionadoAux, true, false);
      }

      // Cleared after navigating; materialSelecionadoSugestao keeps the product for the suggestion
      // step.
      materialSelecionadoAux = null;
    } else if (idTELAOrigem == R.id.lnlCoracao) {
      // The heart tap only asks; removal runs when realizaRetornoAlertaPadrao gets option 2 on
      // this dialog.
      materialFavSelecionado = (Material) objRetorno[0];
      AlertaPadrao dialogo = new AlertaPadrao(this, this);
      dlgRemoveFavoritos = dialogo.abreDialogoPergunta(getString(R.string.msg_deseja_excluir_favoritos), getString(R.string.atencao));
    }
  }

  /**
   * Método responsável por realizar a chamada da task para deletar o favorito selecionado.
   *
   * @param materialFavorito Material selecionado
   * @throws Exception Obtem a exceção
   */
  private void removeMaterialFavoritos(Material materialFavorito) throws Exception {
    // The favorites list only loads for a stored user, so a user is expected here.
    UsuariosMobile usuariosMobile = Apoio.retornaUsuario(this);
    // Combos are keyed by iNrId and others by sCdMaterial, with FL_COMBO 1 or 0; INSERE_MATERIAL
    // false asks the task for removal.
    int iFlCombo = materialFavorito.bCombo ? 1 : 0;
    String sCdMaterial = iFlCombo > 0 ? String.valueOf(materialFavorito.iNrId) : materialFavorito.sCdMaterial;

    HashMap<String, Object> arrInfos = new HashMap<>();
    arrInfos.put("CD_USUARIO", usuariosMobile.lCdUsuario);
    arrInfos.put("CD_LOJA", lojaDados.iCdLoja);
    arrInfos.put("CD_MATERIAL", sCdMaterial);
    arrInfos.put("FL_COMBO", iFlCombo);
    arrInfos.put("INSERE_MATERIAL", false);

    String sDadosJSON = Apoio.montaObjetoEnvioJSON(arrInfos);

    TaskAdicionaRemoveFavoritos taskRemoveFavoritos = new TaskAdicionaRemoveFavoritos(this, this, sDadosJSON);
    taskRemoveFavoritos.execute();
  }

  /**
   * Método responsável por realizar o tratamento do retorno do a task de adicionar remover favoritos.
   *
   * @param bSucesso   Informa se a task teve sucesso
   * @param objRetorno Objeto retorno
   * @throws Exception Obtem a exceção
   */
  private void retornaTaskAdicionaRemoveFavoritos(boolean bSucesso, Object... objRetorno) throws Exception {
    // On success the list is fetched again rather than edited locally.
    if (bSucesso) {
      /* Atualiza a lista de favoritos */
      obtemFavoritos();
    } else {
      new AlertaPadrao(this, this).abreDialogoPadrao((String) objRetorno[0], getString(R.string.atencao));
    }
  }

  /**
   * Método responsável por realizar a atualização dos icones favoritos de acordo com os dados processados nas sessões de obs, material e combo.
   *
   * @throws Exception Obtem a exceção
   */
  private void processaMudancaFavorito(boolean bAtualizaCombo) throws Exception {
    // The default -1 means the last screen recorded no favorite change.
    int iRetornoFavorito = Apoio.retornaPrefsValorInt(this, "PREFS_FAVORITO", -1);

    if (iRetornoFavorito != -1) {
      /* Atualiza o valor do combo */
      if (bAtualizaCombo)
        materialCombo.iFlFavorito = iRetornoFavorito;

      // From the menu, the first section whose products contain materialFavAux (by equals) gets
      // the new flag and the list redraws; later sections are not searched. From favorites the
      // list is reloaded instead.
      if (!bMaterialFavoritos) {
        for (int i = 1; i <= arrCardapio.size(); i++) {
          if (arrCardapio.get(i - 1).arrProdutos.contains(materialFavAux)) {
            int materialInd = arrCardapio.get(i - 1).arrProdutos.indexOf(materialFavAux);
            arrCardapio.get(i - 1).arrProdutos.get(materialInd).iFlFavorito = iRetornoFavorito;
            adapterCardapio.notifyDataSetChanged();
            break;
          }
        }
      } else
        obtemFavoritos();
    }

    // The pref and materialFavAux are always cleared, so a change is applied only once.
    Apoio.excluiPrefsValorString(this, "PREFS_FAVORITO");
    materialFavAux = null;
  }
}
