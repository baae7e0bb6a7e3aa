/*
 * Runs the payment step for a self-service order. It receives the chosen order items through the
 * intent, totals the selected ones, adds the store's service fee and shows subtotal, fee and
 * total. It then asks a task for the store's payment methods and lets the user pick one, enter a
 * CPF or a change amount on a generic text screen, and pick a saved card. A login is required
 * before the payment is sent to the server as JSON. Task, list and dialog results come back
 * through onReceiveData, keyed by the sender's class, and child screens return through
 * onActivityResult, keyed by request codes 9, 1, 16 and 17.
 */
package oblevex.autoatendimento.telas;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.adapters.AdapterItensConta;
import oblevex.autoatendimento.adapters.AdapterPedidoFormasPagamento;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.AuxMeiosPagamento;
import oblevex.autoatendimento.model.FechamentoPagamento;
import oblevex.autoatendimento.model.ItemPedidoInfo;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.UsuariosCartoes;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.tasks.TaskEfetuaPagamento;
import oblevex.autoatendimento.tasks.TaskListaMeiosPagamento;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

/**
 * Each click goes through one OblevexClick and arrives in onClick. The screen also acts as the
 * listener for the adapters, the tasks and the question dialogs, and gets their results in
 * onReceiveData.
 */
public class FrmFechamentoPagamento extends OblevexActivity implements View.OnClickListener {

    //region Atributos

    private Toolbar toolbar = null;
    private RecyclerView rcvMeusItens = null;
    private RecyclerView rcvFormasPagamento = null;
    private TextView lblTotal = null;
    private TextView lblSubTotal = null;
    private TextView lblTaxaServico = null;
    private TextView lblCPF = null;
    private TextView lblAdicionarCPF = null;
    private TextView lblTroco = null;
    private TextView lblAdicionarTroco = null;
    private Button cmdRealizarPagamento = null;
    private LinearLayout lnlTroco = null;
    private AlertDialog dlgSucesso = null;
    private AlertDialog dlgTroco = null;
    private ImageView imgTipoCartao = null;
    private TextView lblNumeroCartao = null;
    private TextView lblAdicionarCartao = null;
    private LinearLayout lnlLegendaPagamento = null;
    private LinearLayout lnlAreaDadosPagamento = null;
    private OblevexClick oblevexClick = null;

    /**
     * Built in preencheListaFormasPagamento once the payment methods arrive. marcaItemSelecionado
     * calls notifyDataSetChanged on it, so it must exist before any selection.
     */
    private AdapterPedidoFormasPagamento adapterPedidoFormasPagamento = null;
    private AdapterItensConta adapterItensConta = null;

    /**
     * Stays null until TaskListaMeiosPagamento succeeds. The list is filled from the task result,
     * and the adapter, validaSelecao and marcaItemSelecionado all work on this same list.
     */
    private ArrayList<AuxMeiosPagamento> arrMeiosPagamento = null;
    /**
     * Every item the previous screen sent, selected or not. Only items with bSelecionado set are
     * counted and listed.
     */
    private ArrayList<ItemPedidoInfo> arrItensPedido = null;

    /**
     * Set only by validaSelecao, to the first method flagged as selected, and read by
     * enviaPagamentoServidor straight after the validation passes.
     */
    private AuxMeiosPagamento pagamentoSelecionado = null;

    private Loja lojaDados = null;

    /**
     * CPF as it is sent to the server, with dots, commas, slashes and hyphens removed. It is empty
     * when no CPF was given.
     */
    private String sDsCpf = "";
    /**
     * Change amount requested for a cash payment. Zero means no change. It is reset to zero
     * whenever a non-cash method is picked.
     */
    private double dNrValorTroco = 0d;
    /**
     * Subtotal plus service fee, worked out in carregaDadosItens. It is the amount sent with the
     * payment and the lower bound for a valid change amount.
     */
    private double dNrValorTotal = 0d;

    //endregion

    //region Eventos de Tela

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_fechamento_pagamento);
        super.onCreate(savedInstanceState);

    }

    /**
     * Binds the layout's views and sends the four tappable controls through one shared
     * OblevexClick. The view fields stay null until this runs.
     */
    @Override
    public void iniciaControles() throws Exception {
        toolbar = findViewById(R.id.toolbar);
        rcvMeusItens = findViewById(R.id.rcvMeusItens);
        rcvFormasPagamento = findViewById(R.id.rcvFormasPagamento);
        lblTotal = findViewById(R.id.lblTotal);
        lblSubTotal = findViewById(R.id.lblSubTotal);
        lblTaxaServico = findViewById(R.id.lblTaxaServico);
        lblCPF = findViewById(R.id.lblCPF);
        lblAdicionarCPF = findViewById(R.id.lblAdicionarCPF);
        cmdRealizarPagamento = findViewById(R.id.cmdRealizarPagamento);
        lblTroco = findViewById(R.id.lblTroco);
        lblAdicionarTroco = findViewById(R.id.lblAdicionarTroco);
        lnlTroco = findViewById(R.id.lnlTroco);
        imgTipoCartao = findViewById(R.id.imgTipoCartao);
        lblNumeroCartao = findViewById(R.id.lblNumeroCartao);
        lblAdicionarCartao = findViewById(R.id.lblAdicionarCartao);
        lnlLegendaPagamento = findViewById(R.id.lnlLegendaPagamento);
        lnlAreaDadosPagamento = findViewById(R.id.lnlAreaDadosPagamento);

        Apoio.carregaToolbarVoltar(toolbar, this);

        oblevexClick = new OblevexClick(this);
        cmdRealizarPagamento.setOnClickListener(oblevexClick);
        lblAdicionarCPF.setOnClickListener(oblevexClick);
        lblAdicionarTroco.setOnClickListener(oblevexClick);
        lblAdicionarCartao.setOnClickListener(oblevexClick);

    }

    /**
     * Loads the store, prepares the card area, then loads the items. Loading the items also starts
     * the request for payment methods, so the methods list fills in later, asynchronously.
     */
    @Override
    public void carregaDados() throws Exception {

        // The store is read before anything else because both the card tint and the fee
        // calculation depend on it.
        lojaDados = Apoio.retornaDadosLoja(this);

        // Default card icon, tinted with the store's own color when its personalisation flag is 1,
        // or with the app color otherwise.
        Drawable cartaoDrawable = ContextCompat.getDrawable(this, R.drawable.cartao_padrao);
        if (lojaDados != null && lojaDados.personalizacao != null && lojaDados.personalizacao.iFlPersonalizarAutoatend == 1) {
            cartaoDrawable.setColorFilter(Color.parseColor(lojaDados.personalizacao.sDsCorApp), PorterDuff.Mode.SRC_ATOP);
        }else{
            cartaoDrawable.setColorFilter(ContextCompat.getColor(this, R.color.cor_app), PorterDuff.Mode.SRC_ATOP);
        }
        imgTipoCartao.setImageDrawable(cartaoDrawable);

        // The card legend and card area start hidden. marcaItemSelecionado shows them only when a
        // credit card method (type 3) is chosen.
        lnlLegendaPagamento.setVisibility(View.GONE);
        lnlAreaDadosPagamento.setVisibility(View.GONE);
        // carregaDadosCartao repeats the default icon tint when no card is saved, and replaces the
        // image with the card brand when one is saved.
        carregaDadosCartao();
        carregaDadosItens();
    }

    @Override
    public void obtemParametros() throws Exception {
        // Unchecked cast. The extra must hold an ArrayList of ItemPedidoInfo, because
        // carregaDadosItens iterates it directly.
        arrItensPedido = (ArrayList<ItemPedidoInfo>) getIntent().getSerializableExtra("PRODUTOS_FECHAMENTO");
    }

    /**
     * The toolbar's home button closes the screen with RESULT_CANCELED. The method returns true
     * for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        try {
            if (item.getItemId() == android.R.id.home) {
                Apoio.finalizaActivity(this, RESULT_CANCELED);
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(FrmFechamentoPagamento.this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        try {
            // Views are matched by reference, because one OblevexClick routes every tracked click to
            // this method.
            if (v == cmdRealizarPagamento) {
                enviaPagamentoServidor();
            }
            else if (v == lblAdicionarCPF) {
                // 2 = CPF
                chamaTelaGenericaObservacao(2);
            }
            else if (v == lblAdicionarTroco) {
                // 3 = troco
                chamaTelaGenericaObservacao(3);
            }
            else if (v == lblAdicionarCartao) {
                verificaUsuarioLogadoCartao();
            }

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(FrmFechamentoPagamento.this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
    }

    /**
     * Sends each callback to a handler according to the class that raised it. In all of them,
     * params[0] carries the main value: a position, a result list, a message or a dialog action.
     */
    @Override
    public void onReceiveData(Class origem, int identificador, boolean sucesso, Object... params) {
        try{
            // A tap on a row of the payment methods list.
            if(origem == AdapterPedidoFormasPagamento.class){
                realizaCliqueListaFormasPagamento(identificador, params);
            }
            else if(origem == TaskListaMeiosPagamento.class){
                retornaTaskMeiosPagamento(sucesso, params);
            }
            else if(origem == TaskEfetuaPagamento.class){
                retornaTaskEnvioPagamento(sucesso, params);
            }
            else if(origem == AlertaPadrao.class){
                realizaRetornoAlertaPadrao(params);
            }

        }catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(FrmFechamentoPagamento.this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
    }

    /**
     * Each branch acts only on RESULT_OK, so a cancelled child screen leaves the current state
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            // 9 = observações, 1 = login para pagamento, 16 = minhas formas de pagamento, 17 = login para formas de pagamento
            if(requestCode == 9 && resultCode == RESULT_OK){
                // A missing TIPO_OBSERVACAO falls back to 0, which matches neither CPF (2) nor
                // change (3), so nothing is updated.
                realizaTratamentoObservacoesPedido(data.getStringExtra("TEXTO_PARAMETRO"), data.getIntExtra("TIPO_OBSERVACAO", 0));
            }
            else if(requestCode == 1 && resultCode == RESULT_OK){
                // After a login started from the pay button, the user is read again, and the
                // payment is retried only if a real user id (non-zero) is now stored. The retry
                // runs every validation again from the start.
                UsuariosMobile usuariosMobile = Apoio.retornaUsuario(this);

                if(usuariosMobile != null && usuariosMobile.lCdUsuario != 0){
                    enviaPagamentoServidor();
                }
            }
            else if(requestCode == 16 && resultCode == RESULT_OK){
                // Returning from the saved payment methods screen refreshes the card shown,
                // because a different card may have been chosen there.
                carregaDadosCartao();
            }
            else if(requestCode == 17 && resultCode == RESULT_OK){
                // Login started from the card link; once it succeeds, the flow continues to the
                // saved payment methods screen.
                UsuariosMobile usuariosMobile = Apoio.retornaUsuario(this);

                if(usuariosMobile != null && usuariosMobile.lCdUsuario != 0){
                    chamaTelaMinhasFormasPagamento();
                }
            }
        }catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(FrmFechamentoPagamento.this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
    }

    //endregion

    //region Outros

    private void preencheListaFormasPagamento() throws Exception{
        // Rebuilt each time the methods list arrives. It uses a one-column vertical grid, with
        // nested scrolling off so the list scrolls along with the rest of the page.
        adapterPedidoFormasPagamento = new AdapterPedidoFormasPagamento(FrmFechamentoPagamento.this, FrmFechamentoPagamento.this, arrMeiosPagamento);
        rcvFormasPagamento.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        rcvFormasPagamento.setAdapter(adapterPedidoFormasPagamento);
        rcvFormasPagamento.setNestedScrollingEnabled(false);
        adapterPedidoFormasPagamento.notifyDataSetChanged();
    }

    /**
     * Needs arrItensPedido and lojaDados to be set. Only selected items are listed and added to
     * the subtotal, and dNrValorTotal is written here before any payment can be sent.
     */
    private void carregaDadosItens() throws Exception {
        ArrayList<ItemPedidoInfo> itensSelecionados = new ArrayList<>();
        double dNrValorSubtotal = 0d;

        // Example: items worth 20.00 (selected), 30.00 (selected) and 15.00 (not selected) give a
        // subtotal of 50.00.
        for (ItemPedidoInfo item : arrItensPedido){
            if(item.bSelecionado){
                itensSelecionados.add(item);
                dNrValorSubtotal += item.dNrValor;
            }
        }

        adapterItensConta = new AdapterItensConta(FrmFechamentoPagamento.this, FrmFechamentoPagamento.this, itensSelecionados, false);
        rcvMeusItens.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        rcvMeusItens.setAdapter(adapterItensConta);
        rcvMeusItens.setNestedScrollingEnabled(false);
        adapterItensConta.notifyDataSetChanged();

        // 0 = taxa percentual sobre o subtotal; caso contrário, valor fixo
        double dTaxa = 0d;
        // With a subtotal of 50.00 and dNrTaxa 10: flag 0 gives 50.00 * 10 / 100 = 5.00 and a
        // total of 55.00. Any other flag adds 10.00 as a fixed fee, for a total of 60.00.
        if(lojaDados.iFlAutoatendTaxaPercValor == 0){
            dTaxa = dNrValorSubtotal * lojaDados.dNrTaxa / 100;
        }
        else{
            dTaxa = lojaDados.dNrTaxa;
        }

        dNrValorTotal = dNrValorSubtotal + dTaxa;

        // All three amounts are formatted with the currency string and two decimal places.
        lblTaxaServico.setText(Apoio.formataNumeroComMoedaV2(dTaxa, getString(R.string.tipo_moeda), 2));
        lblSubTotal.setText(Apoio.formataNumeroComMoedaV2(dNrValorSubtotal, getString(R.string.tipo_moeda), 2));
        lblTotal.setText(Apoio.formataNumeroComMoedaV2(dNrValorTotal, getString(R.string.tipo_moeda), 2));

        // The payment methods are requested only after the total is known. The answer comes back
        // through onReceiveData.
        obtemMeiosPagamento();

    }

    /**
     * Opens the shared text-entry screen with request code 9, prefilled with the value shown now
     * (an empty label gives an empty field). The type, 2 for CPF or 3 for change, is sent along
     * and comes back with the result, so realizaTratamentoObservacoesPedido knows which field to
     * update.
     */
    private void chamaTelaGenericaObservacao(int iFlTipo)  throws Exception{
        Intent itTelaAdicionarObs = new Intent(this, FrmAdicionarObservacoesGenerico.class);

        String sConteudo = "";

        if(iFlTipo == 2){
            sConteudo = lblCPF.getText().toString().trim();
        }
        else if(iFlTipo == 3) {
            sConteudo = lblTroco.getText().toString().trim();
        }

        itTelaAdicionarObs.putExtra("TEXTO_PARAMETRO", sConteudo);
        itTelaAdicionarObs.putExtra("TIPO_OBSERVACAO", iFlTipo);

        startActivityForResult(itTelaAdicionarObs, 9);
    }

    /**
     * Returns true at the first method flagged as selected and stores it in pagamentoSelecionado.
     * With none selected it shows an error and returns false. It iterates arrMeiosPagamento
     * without a null check, so it relies on the methods list having loaded.
     */
    private boolean validaSelecao() throws Exception {
        for (AuxMeiosPagamento pagamentos : arrMeiosPagamento){
            if(pagamentos.bSelecionado){
                pagamentoSelecionado = pagamentos;

                // The saved-card check applies only when the store's self-service mode is 2. In
                // any other mode a credit card method passes with no card chosen.
                if(lojaDados != null && lojaDados.iFlTipoUsoAutoAtend == 2) {
                    UsuariosCartoes cartaoSelecionado = Apoio.retornaCartao(this);

                    // 3 = cartão de crédito
                    if (pagamentoSelecionado.iFlTipo == 3 && cartaoSelecionado == null) {
                        new AlertaPadrao(FrmFechamentoPagamento.this, null).abreDialogoPadrao(getString(R.string.msg_erro_selecionar_cartao_pagamento), getString(R.string.atencao));
                        return false;
                    }
                }

                return true;
            }
        }

        new AlertaPadrao(FrmFechamentoPagamento.this, null).abreDialogoPadrao(getString(R.string.msg_erro_selecionar_forma_pagamento), getString(R.string.atencao));

        return false;
    }

    /**
     * A missing user, or one whose id is 0, counts as not logged in. In that case the login screen
     * opens and false is returned, so the caller stops here and resumes from onActivityResult with
     * request code 1.
     */
    private boolean validaUsuarioLogado() throws Exception {
        boolean bLogado = true;
        UsuariosMobile usuariosMobile = Apoio.retornaUsuario(this);

        if(usuariosMobile == null || usuariosMobile.lCdUsuario == 0){
            bLogado = false;
            chamaTelaLogin();
        }

        return bLogado;
    }

    private void chamaTelaLogin() throws Exception {
        Intent itTelaLogin = new Intent(this, FrmLogin.class);
        // RETORNAR_COMPRA is also set by verificaUsuarioLogadoCartao; only the request code (1
        // here, 17 there) decides what happens after login.
        itTelaLogin.putExtra("RETORNAR_COMPRA", true);
        startActivityForResult(itTelaLogin, 1);
    }

    /**
     * Keeps exactly one method selected. With four methods and a tap on position 2, only index 2
     * ends up with bSelecionado true. The panels are then shown or hidden for that method's type.
     */
    private void marcaItemSelecionado(int posicao) throws Exception {
        AuxMeiosPagamento pagamento;
        for (int i = 0; i< arrMeiosPagamento.size(); i++){
            pagamento = arrMeiosPagamento.get(i);

            if(i != posicao){
               pagamento.bSelecionado = false;
            }
            else{
               pagamento.bSelecionado = true;
            }

            arrMeiosPagamento.set(i, pagamento);
        }

        // The whole list is refreshed because the previously selected row also changed.
        adapterPedidoFormasPagamento.notifyDataSetChanged();

        pagamento = arrMeiosPagamento.get(posicao);

        // 1 = dinheiro, 2 = voucher, 3 = cartão de crédito, 4 = online
        if(pagamento.iFlTipo == 1){
            // Cash shows the change panel and asks whether change is needed. A "Yes" on this
            // dialog, answered through realizaRetornoAlertaPadrao, opens the change entry. Any
            // change amount already entered is kept.
            lnlTroco.setVisibility(View.VISIBLE);
            lnlLegendaPagamento.setVisibility(View.GONE);
            lnlAreaDadosPagamento.setVisibility(View.GONE);
            // The dialog is kept in dlgTroco so its answer can be told apart by reference from
            // other dialogs.
            dlgTroco = new AlertaPadrao(FrmFechamentoPagamento.this, this).abreDialogoPergunta(getString(R.string.msg_deseja_troco), getString(R.string.atencao));
        }
        else if(pagamento.iFlTipo == 2){
            // For every non-cash type, the change label is cleared and dNrValorTroco is reset to
            // 0, so an amount entered for cash is never sent with another method.
            lnlTroco.setVisibility(View.GONE);
            lblTroco.setText("");
            lblTroco.setVisibility(View.GONE);
            lblAdicionarTroco.setText(getString(R.string.adicionar));
            dNrValorTroco = 0d;
            lnlLegendaPagamento.setVisibility(View.GONE);
            lnlAreaDadosPagamento.setVisibility(View.GONE);
        }
        else if(pagamento.iFlTipo == 3){
            lnlTroco.setVisibility(View.GONE);
            lblTroco.setText("");
            lblTroco.setVisibility(View.GONE);
            lblAdicionarTroco.setText(getString(R.string.adicionar));
            dNrValorTroco = 0d;
            // Only the credit card type (3) shows the saved-card legend and the card area.
            lnlLegendaPagamento.setVisibility(View.VISIBLE);
            lnlAreaDadosPagamento.setVisibility(View.VISIBLE);
        }
        else if(pagamento.iFlTipo == 4){
            lnlTroco.setVisibility(View.GONE);
            lblTroco.setText("");
            lblTroco.setVisibility(View.GONE);
            lblAdicionarTroco.setText(getString(R.string.adicionar));
            dNrValorTroco = 0d;
            lnlLegendaPagamento.setVisibility(View.GONE);
            lnlAreaDadosPagamento.setVisibility(View.GONE);
        }
        else{
            lnlTroco.setVisibility(View.GONE);
            lblTroco.setText("");
            lblTroco.setVisibility(View.GONE);
            lblAdicionarTroco.setText(getString(R.string.adicionar));
            dNrValorTroco = 0d;
            lnlLegendaPagamento.setVisibility(View.GONE);
            lnlAreaDadosPagamento.setVisibility(View.GONE);
        }

    }

    /**
     * Order matters: first a selected method, then a logged-in user, then a valid change amount.
     * Only after all three pass is the request built. Each failed check shows its own message, or
     * opens the login screen, and returns without sending anything.
     */
    private void enviaPagamentoServidor() throws Exception {
        if(!validaSelecao()){
            return;
        }

        if(!validaUsuarioLogado()){
            return;
        }

        // o valor informado para troco deve ser maior que o total
        if(dNrValorTroco > 0d && dNrValorTroco <= dNrValorTotal){
            // With a total of 55.00, a change amount of 50.00 or 55.00 is rejected and 100.00 is
            // accepted. A change amount of 0 skips this check.
            new AlertaPadrao(FrmFechamentoPagamento.this, null).abreDialogoPadrao(getString(R.string.msg_erro_valida_troco), getString(R.string.atencao));
            return;
        }

        FechamentoPagamento fechamentoPagamento = new FechamentoPagamento();

        fechamentoPagamento.iCdLoja = lojaDados.iCdLoja;
        // The table number comes from the PREFS_MESA preference and defaults to 0 when it was
        // never saved.
        fechamentoPagamento.iCdMesa = Apoio.retornaPrefsValorInt(this, "PREFS_MESA", 0);
        fechamentoPagamento.iCdMeioPagamentoId = pagamentoSelecionado.iCdMeioPagto;
        fechamentoPagamento.sDsCodigoExternoPagto = pagamentoSelecionado.sDsCodigoExterno;
        fechamentoPagamento.dNrValor = dNrValorTotal;
        // The user is read again here; validaUsuarioLogado has just confirmed a non-zero id.
        fechamentoPagamento.lCdUsuario = Apoio.retornaUsuario(this).lCdUsuario;
        fechamentoPagamento.sDsCPF = sDsCpf;
        fechamentoPagamento.dNrValorTroco = dNrValorTroco;
        // Card id 0 is sent unless the store uses mode 2 and the method is a credit card. In that
        // case validaSelecao has already checked that a saved card exists.
        fechamentoPagamento.lCdCartao = 0;

        if(lojaDados != null && lojaDados.iFlTipoUsoAutoAtend == 2) {
            if (pagamentoSelecionado.iFlTipo == 3) {
                UsuariosCartoes cartaoSelecionado = Apoio.retornaCartao(this);
                fechamentoPagamento.lCdCartao = cartaoSelecionado.lCdCartao;
            }
        }

        // The request body is the serialised FechamentoPagamento. The server's reply reaches
        // retornaTaskEnvioPagamento.
        String sJsonContent = Apoio.montaObjetoEnvioJSON(fechamentoPagamento);
        new TaskEfetuaPagamento(FrmFechamentoPagamento.this, FrmFechamentoPagamento.this, sJsonContent).execute();

    }

    /**
     * Asks for the store's payment methods, sending user id 0 together with the store code.
     */
    private void obtemMeiosPagamento() throws Exception {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("CD_USUARIO_MOBILE", 0);
        hashMap.put("CD_LOJA", lojaDados.iCdLoja);

        String sJsonContent = Apoio.montaObjetoEnvioJSON(hashMap);
        new TaskListaMeiosPagamento(FrmFechamentoPagamento.this, FrmFechamentoPagamento.this, sJsonContent).execute();
    }

    /**
     * Applies the text returned from the entry screen. Empty text clears the field and sets the
     * link back to "add"; other text shows the value and sets the link to "change".
     */
    private void realizaTratamentoObservacoesPedido(String sConteudo, int iFlTipo) throws Exception {
        if(iFlTipo == 2){
            if(sConteudo.length() == 0){
                lblCPF.setText("");
                lblCPF.setVisibility(View.GONE);
                lblAdicionarCPF.setText(getString(R.string.adicionar));
                sDsCpf = "";
            }
            else{
                lblCPF.setText(sConteudo);
                lblCPF.setVisibility(View.VISIBLE);
                lblAdicionarCPF.setText(getString(R.string.trocar));
                // Example: "123.456.789-09" is stored as "12345678909", while the label keeps the
                // punctuation.
                sDsCpf = sConteudo.replaceAll("[.,/,-]", "");
            }
        }
        else if(iFlTipo == 3){
            if(sConteudo.length() == 0){
                lblTroco.setText("");
                lblTroco.setVisibility(View.GONE);
                lblAdicionarTroco.setText(getString(R.string.adicionar));
                dNrValorTroco = 0d;
            }
            else{
                lblTroco.setText(sConteudo);
                lblTroco.setVisibility(View.VISIBLE);
                lblAdicionarTroco.setText(getString(R.string.trocar));
                // The formatted text is parsed to a number, and that value is the one checked
                // against the total and sent.
                dNrValorTroco = Apoio.converteNumeroFormatadoParaDouble(this, sConteudo.trim());
            }
        }
    }

    /**
     * A negative position, such as RecyclerView.NO_POSITION (-1), is ignored. Only taps on the row
     * layout change the selection.
     */
    private void realizaCliqueListaFormasPagamento(int identificador, Object... params) throws Exception{
        int iPosicao = (int) params[0];
        if(iPosicao < 0){
            return;
        }

        if(identificador == R.id.lnlRecicleViewItemFormasPagamento){
            marcaItemSelecionado(iPosicao);
        }
    }

    /**
     * On success params[0] is the methods list and replaces arrMeiosPagamento. On failure
     * params[0] holds a message that is shown.
     */
    private void retornaTaskMeiosPagamento(boolean sucesso, Object... params)throws Exception{
        if(sucesso){
            arrMeiosPagamento = (ArrayList<AuxMeiosPagamento>) params[0];

            preencheListaFormasPagamento();
        }
        else{
            new AlertaPadrao(FrmFechamentoPagamento.this, null).abreDialogoPadrao(params[0].toString(), getString(R.string.atencao));
        }
    }

    /**
     * Only the success dialog gets this screen as listener and is kept in dlgSucesso. Its OK
     * button is what closes the screen. The error dialog has no listener, so the user stays and
     * can try again.
     */
    private void retornaTaskEnvioPagamento(boolean sucesso, Object... params)throws Exception{
        if(sucesso){
            String sMensagem = (String) params[0];

            dlgSucesso = new AlertaPadrao(this, this).abreDialogoPadrao(sMensagem, getString(R.string.atencao));
        }
        else{
            new AlertaPadrao(FrmFechamentoPagamento.this, null).abreDialogoPadrao(params[0].toString(), getString(R.string.atencao));
        }
    }

    /**
     * params[0] is the button pressed and params[1] is the dialog. Each dialog is matched by
     * reference to the one kept in a field, so a button from any other dialog is ignored.
     */
    private void realizaRetornoAlertaPadrao(Object... params)throws Exception{
        int acao = (int) params[0];
        AlertDialog dialog = (AlertDialog) params[1];
        // 1 = botão OK, 2 = botão Sim
        if (acao == 1){
            // OK on the success dialog closes the screen with RESULT_OK.
            if(dialog == dlgSucesso){
                Apoio.finalizaActivity(FrmFechamentoPagamento.this, RESULT_OK);
            }
        }
        else if (acao == 2){
            if(dialog == dlgTroco){
                chamaTelaGenericaObservacao(3);
            }
        }
    }

    /**
     * Shows the saved card's brand and label with a "change" link. With no saved card it shows the
     * tinted default icon, a prompt to add a payment method and an "add" link. It runs on load and
     * again after returning from the saved payment methods screen.
     */
    private void carregaDadosCartao() throws Exception{
        UsuariosCartoes cartaoSelecionado = Apoio.retornaCartao(this);
        if(cartaoSelecionado != null){
            Apoio.mostraImagemBandeiraCartao(cartaoSelecionado.iCdBandeiraCartao, imgTipoCartao, this, lojaDados);
            lblNumeroCartao.setText(cartaoSelecionado.sDsCartao);
            lblAdicionarCartao.setText(getString(R.string.trocar));
        }
        else{
            Drawable cartaoDrawable = ContextCompat.getDrawable(this, R.drawable.cartao_padrao);
            if (lojaDados != null && lojaDados.personalizacao != null && lojaDados.personalizacao.iFlPersonalizarAutoatend == 1) {
                cartaoDrawable.setColorFilter(Color.parseColor(lojaDados.personalizacao.sDsCorApp), PorterDuff.Mode.SRC_ATOP);
            }else{
                cartaoDrawable.setColorFilter(ContextCompat.getColor(this, R.color.cor_app), PorterDuff.Mode.SRC_ATOP);
            }

            imgTipoCartao.setImageDrawable(cartaoDrawable);
            lblNumeroCartao.setText(getString(R.string.msg_adicione_forma_pagamento));
            lblAdicionarCartao.setText(getString(R.string.adicionar));
        }
    }

    /**
     * Without a logged-in user (null or id 0), login opens with request code 17, and
     * onActivityResult opens the payment methods screen once login succeeds. Otherwise that screen
     * opens right away.
     */
    private void verificaUsuarioLogadoCartao() throws Exception {
        UsuariosMobile usuariosMobile = Apoio.retornaUsuario(this);
        if(usuariosMobile == null || usuariosMobile.lCdUsuario == 0){
            Intent itTelaLogin = new Intent(this, FrmLogin.class);
            itTelaLogin.putExtra("RETORNAR_COMPRA", true);
            startActivityForResult(itTelaLogin, 17);
        }
        else{
            chamaTelaMinhasFormasPagamento();
        }
    }

    /**
     * Request code 16 makes onActivityResult refresh the card area on return.
     */
    private void chamaTelaMinhasFormasPagamento() throws Exception {
        Intent itTelaMinhasFormasPagto = new Intent(this, FrmMinhasFormasPagamento.class);
        startActivityForResult(itTelaMinhasFormasPagto, 16);
    }

    //endregion
}
