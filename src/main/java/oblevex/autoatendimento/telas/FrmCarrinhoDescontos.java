/*
 * Lets the user pick one discount for the cart order: either a typed coupon that a server task
 * checks, or a loyalty program chosen from a list fetched for the logged-in client. The order is
 * read from preferences, its current discount is shown, and all edits stay on the in-memory order
 * until confirmarDesconto writes it and closes with RESULT_OK; the back arrow closes with
 * RESULT_CANCELED without writing. Coupon and loyalty exclude each other: applying one removes the
 * other, after a confirmation dialog when one is already set. Task results, taps on loyalty rows
 * and dialog buttons all arrive through onReceiveData and are routed by the sender's class. Points
 * and cashback programs open another screen whose result fills in the selection before it is
 * applied.
 */
package oblevex.autoatendimento.telas;

import android.content.Intent;
import android.graphics.Color;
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
import java.util.HashMap;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.adapters.AdapterCarrinhoFidelizacao;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.AuxClientes;
import oblevex.autoatendimento.model.CupomDesconto;
import oblevex.autoatendimento.model.FidelizacaoControleCarrinho;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.PedidoCarrinho;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.tasks.TaskAplicaCupomDesconto;
import oblevex.autoatendimento.tasks.TaskDadosCliente;
import oblevex.autoatendimento.tasks.TaskObtemFidelizacoesCarrinho;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class FrmCarrinhoDescontos extends OblevexActivity implements
        View.OnClickListener {

    private Toolbar toolbar = null;
    private RecyclerView rcvFidelizacoesControle = null;
    private LinearLayout lnlAreaCupomDesconto = null;
    private EditText txtCupom = null;
    private LinearLayout lnlAreaFidelizacao = null;
    private LinearLayout lnlTotalPedido = null;
    private LinearLayout lnlAplicaRemoveCupom = null;
    private TextView lblAplicaRemoveCupom = null;
    private TextView lblNomeCupomFidelizacao = null;
    private TextView lblTotalDesconto = null;
    private LinearLayout lnlRodape = null;
    private Button cmdConfirmar = null;
    private ImageView imgLogo = null;
    private LinearLayout lnlSemFidelidade = null;

    private AdapterCarrinhoFidelizacao adapterCarrinhoFidelizacao = null;
    /**
     * Null until the loyalty task succeeds; positions reported by the adapter index into this
     * list, and each item's bSelecionado flag drives how its row is drawn.
     */
    private ArrayList<FidelizacaoControleCarrinho> arrFidelizacoesControle = null;
    /**
     * Working copy of the order loaded in carregaDados; every apply or remove step edits it in
     * memory, and only confirmarDesconto persists it.
     */
    private PedidoCarrinho pedidoCarrinho = null;
    private Loja lojaDados = null;

    private OblevexClick oblevexClick = null;

    /**
     * Each question dialog is kept in its own field so realizaRetornoAlertaPadrao can tell which
     * one the user answered by comparing instances.
     */
    private AlertDialog dlgTrocaFidelidadePorCupom = null;
    private AlertDialog dlgRemoveFidelidade = null;
    private AlertDialog dlgRemoveCupom = null;
    private AlertDialog dlgTrocaCupomPorFidelidade = null;

    /**
     * Coupon returned by the server that is waiting to be applied; it becomes the order's coupon
     * only once aplicarCupomDesconto accepts it.
     */
    private CupomDesconto cupomDescontoSelecionado = null;
    /**
     * Last loyalty item tapped, or the order's own item after carregaDados;
     * validaFidelidadeAplicada, aplicarFidelidade and the results for requests 39 and 41 all read
     * it.
     */
    private FidelizacaoControleCarrinho fidelidadeSelecionado = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The findViewById calls in iniciaControles only find this screen's views after this
        // layout has been set.
        setContentView(R.layout.frm_carrinho_descontos);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        toolbar = findViewById(R.id.toolbar);
        rcvFidelizacoesControle = findViewById(R.id.rcvFidelizacoesControle);
        lnlAreaCupomDesconto = findViewById(R.id.lnlAreaCupomDesconto);
        txtCupom = findViewById(R.id.txtCupom);
        lnlAreaFidelizacao = findViewById(R.id.lnlAreaFidelizacao);
        lnlTotalPedido = findViewById(R.id.lnlTotalPedido);
        lnlRodape = findViewById(R.id.lnlRodape);
        lblNomeCupomFidelizacao = findViewById(R.id.lblNomeCupomFidelizacao);
        lblTotalDesconto = findViewById(R.id.lblTotalDesconto);
        cmdConfirmar = findViewById(R.id.cmdConfirmar);
        imgLogo = findViewById(R.id.imgLogo);
        lnlSemFidelidade = findViewById(R.id.lnlSemFidelidade);
        lnlAplicaRemoveCupom = findViewById(R.id.lnlAplicaRemoveCupom);
        lblAplicaRemoveCupom = findViewById(R.id.lblAplicaRemoveCupom);

        toolbar.setTitle(getString(R.string.descontos));

        Apoio.carregaToolbarVoltar(toolbar, this);
        // Only the coupon toggle and the confirm button use this listener; taps on loyalty rows
        // come back through onReceiveData with AdapterCarrinhoFidelizacao as the sender class.
        oblevexClick = new OblevexClick(this);
        lnlAplicaRemoveCupom.setOnClickListener(oblevexClick);
        cmdConfirmar.setOnClickListener(oblevexClick);
    }

    @Override
    public void carregaDados() throws Exception {
        // Both values are read again on each load, so this screen always starts from the order
        // most recently saved to preferences.
        lojaDados = Apoio.retornaDadosLoja(this);
        pedidoCarrinho = Apoio.obtemPedidoPrefs(this);

        //exibe a área de fidelidade somente se a loja permite e existe usuário logado
        if (lojaDados.iFlPermiteFidelizacao == 1 && Apoio.retornaUsuario(this) != null) {
            lnlAreaFidelizacao.setVisibility(View.VISIBLE);
            imgLogo.setVisibility(View.GONE);
            obtemFidelizacoesControle();
        } else {
            lnlAreaFidelizacao.setVisibility(View.GONE);
            imgLogo.setVisibility(View.VISIBLE);
        }

        if (lojaDados.iFlDescontoHabilitado == 1) {
            lnlAreaCupomDesconto.setVisibility(View.VISIBLE);
        } else {
            lnlAreaCupomDesconto.setVisibility(View.GONE);
        }
        // A coupon is checked before loyalty, so if the saved order somehow held both, only the
        // coupon would be shown here.
        if (pedidoCarrinho.cupomDesconto != null) {
            // Prepara os dados do desconto
            StringBuilder sbTextoDesconto = new StringBuilder();

            // Type 1 is a fixed amount shown in currency; any other type prints the raw double, so
            // a value of 10.0 is shown as "10.0%" followed by the "de" and "desconto" strings.
            if (pedidoCarrinho.cupomDesconto.iFlTipoDesconto == 1) {
                sbTextoDesconto.append(Apoio.formataNumeroComMoedaV2(pedidoCarrinho.cupomDesconto.dNrValorDesconto, getString(R.string.tipo_moeda), 2));
                sbTextoDesconto.append(" " + getString(R.string.de));
                sbTextoDesconto.append(" " + getString(R.string.desconto));
            } else {
                sbTextoDesconto.append(pedidoCarrinho.cupomDesconto.dNrValorDesconto);
                sbTextoDesconto.append("%");
                sbTextoDesconto.append(" " + getString(R.string.de));
                sbTextoDesconto.append(" " + getString(R.string.desconto));
            }

            cupomDescontoSelecionado = pedidoCarrinho.cupomDesconto;
            lblTotalDesconto.setText(sbTextoDesconto.toString());
            lblNomeCupomFidelizacao.setText(pedidoCarrinho.sDsCupom.toUpperCase());
            lnlTotalPedido.setVisibility(View.VISIBLE);
            lblAplicaRemoveCupom.setText(getString(R.string.remover));
            txtCupom.setText(pedidoCarrinho.sDsCupom.toUpperCase());
            // The field is filled and locked while a coupon is applied; removeCupomPedido unlocks
            // and clears it.
            desabilitaEditText(true);

        } else if (pedidoCarrinho.fidelizacaoControleCarrinho != null) {
            // Prepara os dados do desconto
            StringBuilder sbTextoDesconto = new StringBuilder();
            // A fixed-amount loyalty discount is shown in currency whatever its program type;
            // otherwise points (type 2) show the points used, cashback (type 3) shows the points
            // used and their value, and the rest are shown as a percentage.
            if (pedidoCarrinho.fidelizacaoControleCarrinho.iFlTipoDesconto == 1) {
                sbTextoDesconto.append(Apoio.formataNumeroComMoedaV2(pedidoCarrinho.fidelizacaoControleCarrinho.dNrValorDesconto, getString(R.string.tipo_moeda), 2));
                sbTextoDesconto.append(" " + getString(R.string.de));
                sbTextoDesconto.append(" " + getString(R.string.desconto));
            } else if (pedidoCarrinho.fidelizacaoControleCarrinho.iFlTipoFidelizacao == 2) {
                sbTextoDesconto.append(pedidoCarrinho.fidelizacaoControleCarrinho.iQtdePontosUtilizados);
                sbTextoDesconto.append(getString(R.string.pontos_sendo_utilizados));
            } else if (pedidoCarrinho.fidelizacaoControleCarrinho.iFlTipoFidelizacao == 3) {

                sbTextoDesconto.append(pedidoCarrinho.fidelizacaoControleCarrinho.dVlPontosCashbackUtilizados);
                sbTextoDesconto.append(getString(R.string.pontos_sendo_utilizados) + " ");
                sbTextoDesconto.append(getString(R.string.com_valor_de) + " ");
                sbTextoDesconto.append(Apoio.formataNumeroComMoedaV2(pedidoCarrinho.fidelizacaoControleCarrinho.dNrValorDesconto, getString(R.string.tipo_moeda), 2));
            } else {
                sbTextoDesconto.append(pedidoCarrinho.fidelizacaoControleCarrinho.dNrValorDesconto);
                sbTextoDesconto.append("%");
                sbTextoDesconto.append(" " + getString(R.string.de));
                sbTextoDesconto.append(" " + getString(R.string.desconto));
            }

            fidelidadeSelecionado = pedidoCarrinho.fidelizacaoControleCarrinho;
            // The flag is set on the order's own object; the matching entry in the fetched list is
            // marked separately in retornaTaskObtemFidelizacoesCarrinho.
            fidelidadeSelecionado.bSelecionado = true;
            lblTotalDesconto.setText(sbTextoDesconto.toString());
            lblNomeCupomFidelizacao.setText(pedidoCarrinho.fidelizacaoControleCarrinho.sDsFidelizacao.toUpperCase());
            lnlTotalPedido.setVisibility(View.VISIBLE);
        }

        // This must run after the label text is settled, because the colour is chosen by comparing
        // that text with the remover string.
        personalizaBotaoAdicionarRemover();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        super.onOptionsItemSelected(item);

        try {
            //Captura o evento de click do botão voltar
            if (item.getItemId() == android.R.id.home) {
                // Closing here skips Apoio.atualizaPedidoCarrinho, so anything applied on this
                // screen and not yet confirmed is dropped.
                Apoio.finalizaActivity(this, RESULT_CANCELED);
            }

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }

        // True is returned for every item, including ones this screen does not handle.
        return true;
    }

    @Override
    public void onClick(final View v) {

        try {
            // Views are matched by identity against the two fields that got the shared listener;
            // clicks from any other view are ignored.
            if (v == lnlAplicaRemoveCupom) {
                realizaCliqueAplicaRemoveCupom();
            } else if (v == cmdConfirmar) {
                confirmarDesconto();
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        try {

            if (resultCode == RESULT_OK) {

                switch (requestCode) {
                    // 39: fidelização por pontos, 41: fidelização por cashback
                    case 39:
                    case 41:

                        // Missing extras fall back to zero, so a result without VALOR_DESCONTO
                        // leaves the selection with a discount of 0.0.
                        fidelidadeSelecionado.dVlPontosCashbackUtilizados = i.getDoubleExtra("PONTOS_CASHBACK_UTILIZADOS", 0.00);
                        fidelidadeSelecionado.iQtdePontosUtilizados = i.getIntExtra("PONTOS_UTILIZADOS", 0);
                        fidelidadeSelecionado.dNrValorDesconto = i.getDoubleExtra("VALOR_DESCONTO", 0.00);
                        // The order is saved only when validaFidelidadeAplicada accepts the
                        // selection; aplicarFidelidade then takes the place of an applied coupon.
                        if (validaFidelidadeAplicada()) {
                            aplicarFidelidade();
                            confirmarDesconto();
                        }
                        break;

                    default:
                        break;
                }
            }
            // This runs after any result, including a cancel. It reloads the loyalty list for the
            // order held on this screen, keeping changes that confirmarDesconto has not yet saved.
            obtemFidelizacoesControle();

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
    }

    @Override
    public void onReceiveData(final Class taskClass, final int nrId, final boolean bResult, final Object... vArgs) {
        // Each branch casts vArgs according to its sender: task results carry the payload or an
        // error message at index 0, the adapter sends a list position, and AlertaPadrao sends the
        // button number and the dialog.
        super.onReceiveData(taskClass, nrId, bResult, vArgs);
        try {
            if (taskClass == TaskObtemFidelizacoesCarrinho.class) {
                retornaTaskObtemFidelizacoesCarrinho(bResult, vArgs);
            } else if (taskClass == TaskAplicaCupomDesconto.class) {
                retornaTaskAplicaCupomDesconto(bResult, vArgs);
            } else if (taskClass == AdapterCarrinhoFidelizacao.class) {
                retornoAdapterCarrinhoFidelizacao(vArgs);
            } else if (taskClass == AlertaPadrao.class) {
                realizaRetornoAlertaPadrao(vArgs);
            } else if (taskClass == TaskDadosCliente.class) {
                realizaRetornoDadosCliente(bResult, vArgs);
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
    }

    private void realizaRetornoAlertaPadrao(Object... vArgs) throws Exception {

        // Index 0 is the number of the button that was pressed and index 1 is the dialog instance
        // that was answered; any button other than 2 does nothing.
        int nrBtnClick = (int) vArgs[0];
        AlertDialog dlgRetorno = (AlertDialog) vArgs[1];

        // 2: confirmação do diálogo de pergunta
        if (nrBtnClick == 2) {
            // Dialogs are told apart by instance, so each question dialog must be kept in its own
            // field when opened. In a swap, aplicarFidelidade and aplicarCupomDesconto remove the
            // old discount only when the new one passes its checks, so only one discount stays on
            // the order.
            if (dlgRetorno == dlgTrocaCupomPorFidelidade) {
                aplicarFidelidade();
            } else if (dlgRetorno == dlgTrocaFidelidadePorCupom) {
                aplicarCupomDesconto();
            } else if (dlgRetorno == dlgRemoveCupom) {
                removeCupomPedido();
            } else if (dlgRetorno == dlgRemoveFidelidade) {
                removeFidelizacao();
            }
        }
    }

    /**
     * Atualiza pedidoCarrinho com os dados selecionados e finaliza activity
     */
    private void confirmarDesconto() throws Exception {
        // The intent is passed to finalizaActivity along with RESULT_OK, and the order is written
        // first, so it is already saved when the screen closes.
        Intent i = new Intent(this, FrmPedidoCarrinho.class);

        Apoio.atualizaPedidoCarrinho(this, pedidoCarrinho);
        Apoio.finalizaActivity(this, RESULT_OK, i);
    }

    /**
     * Chama task para buscar fidelizacoes de controle disponiveis pro usuario
     */
    public void obtemFidelizacoesControle() throws Exception {
        UsuariosMobile usuario = Apoio.retornaUsuario(this);
        AuxClientes cliente = Apoio.retornaCliente(this);
        // A client with no phone is fetched first. realizaRetornoDadosCliente stores it and calls
        // back here only if the fetched client has a phone. This path reads usuario.lCdUsuario,
        // so a logged-in user is needed when no client is stored.
        if (cliente != null && !(cliente.sDsTelefone.isEmpty())) {
            // Both the logo and the loyalty area stay hidden while the request runs;
            // retornaTaskObtemFidelizacoesCarrinho decides which one to show.
            imgLogo.setVisibility(View.GONE);
            lnlAreaFidelizacao.setVisibility(View.GONE);
            HashMap<String, Object> hmDados = new HashMap<>();
            // The phone is sent only for a logged-in user with a non-zero code; otherwise an empty
            // phone goes out, with the store code and the order total.
            if (usuario != null && usuario.lCdUsuario != 0) {
                hmDados.put("Telefone", cliente.sDsTelefone);
            } else {
                hmDados.put("Telefone", "");
            }
            hmDados.put("Loja", lojaDados.iCdLoja);
            hmDados.put("ValorPedido", pedidoCarrinho.dNrValor);

            String sParametros = Apoio.montaObjetoEnvioJSON(hmDados);
            new TaskObtemFidelizacoesCarrinho(this, this, sParametros).execute();
        } else {
            obtemDadosCliente(usuario);
        }
    }

    private void obtemDadosCliente(UsuariosMobile usuarios) throws Exception {
        // Only the user code is sent, as a string, so usuarios must not be null here.
        String sParametros = Apoio.montaObjetoEnvioJSON(String.valueOf(usuarios.lCdUsuario));
        new TaskDadosCliente(this, this, sParametros).execute();
    }

    private void realizaRetornoDadosCliente(boolean bResult, Object[] vArgs) throws Exception {

        if (bResult) {
            // The fetched client is stored before its phone is checked, so the next call to
            // obtemFidelizacoesControle finds it through Apoio.retornaCliente.
            AuxClientes cliente = (AuxClientes) vArgs[0];
            Apoio.armazenaCliente(this, cliente);
            if (cliente != null && !(cliente.sDsTelefone.isEmpty())) {
                obtemFidelizacoesControle();
            } else {
                // A client with no phone gets the same layout as a failed loyalty fetch: the
                // coupon-only view or the no-loyalty panel.
                retornaTaskObtemFidelizacoesCarrinho(false);
            }
        } else {
            // On failure index 0 carries the message to show, and the loyalty area stays hidden as
            // obtemFidelizacoesControle left it.
            new AlertaPadrao(this, null).abreDialogoPadrao(vArgs[0].toString(), getString(R.string.atencao));
        }

    }

    /**
     * Retorno da task TaskObtemFidelizacoesCarrinho
     */
    public void retornaTaskObtemFidelizacoesCarrinho(boolean bResult, Object... vArgs) throws Exception {
        if (bResult) {
            arrFidelizacoesControle = (ArrayList<FidelizacaoControleCarrinho>) vArgs[0];

            if (arrFidelizacoesControle.size() > 0) {
                imgLogo.setVisibility(View.GONE);
                lnlAreaFidelizacao.setVisibility(View.VISIBLE);

                // A positive loyalty code on the order means
                // pedidoCarrinho.fidelizacaoControleCarrinho is read in the loop, so it must be
                // set whenever that code is positive.
                if (pedidoCarrinho.iCdFidelizacaoControle > 0) {
                    // Items before the match are cleared, the match is set and the loop stops,
                    // leaving later items as the server sent them; with ids 7, 9 and 12 and an
                    // order on 9, item 7 becomes false, 9 becomes true and 12 is left unchanged.
                    for (FidelizacaoControleCarrinho item : arrFidelizacoesControle) {
                        if (item.iCdFidelizacaoControle == pedidoCarrinho.fidelizacaoControleCarrinho.iCdFidelizacaoControle) {
                            item.bSelecionado = true;
                            break;
                        }
                        item.bSelecionado = false;
                    }
                }

                this.atualizarListaFidelizacoes();
            } else if (lojaDados.iFlDescontoHabilitado == 1) {
                imgLogo.setVisibility(View.VISIBLE);
                lnlAreaFidelizacao.setVisibility(View.GONE);
                lnlSemFidelidade.setVisibility(View.GONE);
                lnlRodape.setVisibility(View.VISIBLE);
            } else {
                imgLogo.setVisibility(View.GONE);
                lnlAreaFidelizacao.setVisibility(View.GONE);
                lnlSemFidelidade.setVisibility(View.VISIBLE);
                lnlRodape.setVisibility(View.GONE);


            }
        } else {
            // A failed fetch follows the same two layouts as an empty list, chosen by whether the
            // store allows coupons.
            if (lojaDados.iFlDescontoHabilitado == 1) {
                imgLogo.setVisibility(View.VISIBLE);
                lnlAreaFidelizacao.setVisibility(View.GONE);
                lnlSemFidelidade.setVisibility(View.GONE);
                lnlRodape.setVisibility(View.VISIBLE);
            } else {
                imgLogo.setVisibility(View.GONE);
                lnlAreaFidelizacao.setVisibility(View.GONE);
                lnlSemFidelidade.setVisibility(View.VISIBLE);
                lnlRodape.setVisibility(View.GONE);

            }

        }
    }

    public void atualizarListaFidelizacoes() throws Exception {
        // A new adapter is built on every call, with store data read again, so each change to
        // bSelecionado is redrawn by swapping in a fresh adapter rather than by item updates.
        adapterCarrinhoFidelizacao = new AdapterCarrinhoFidelizacao(this, this, arrFidelizacoesControle, Apoio.retornaDadosLoja(this));
        // A one-column vertical grid lists the programs one per row; nested scrolling is turned
        // off so the list scrolls along with the rest of the screen.
        rcvFidelizacoesControle.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        rcvFidelizacoesControle.setAdapter(adapterCarrinhoFidelizacao);
        rcvFidelizacoesControle.setNestedScrollingEnabled(false);
        adapterCarrinhoFidelizacao.notifyDataSetChanged();
    }

    /**
     * Método de evento de clique nos itens fidelizacao
     */
    private void retornoAdapterCarrinhoFidelizacao(Object... vArgs) throws Exception {
        // Index 0 is the position of the tapped row in arrFidelizacoesControle.
        int nrAcao = (int) vArgs[0];
        // The tapped item is stored before any dialog or screen opens, because the dialog answer,
        // aplicarFidelidade and the results for requests 39 and 41 all act on this field.
        fidelidadeSelecionado = arrFidelizacoesControle.get(nrAcao);

        // Tapping a row that is already selected asks whether to remove it; a removal that is
        // declined leaves the selection field pointing at that row.
        if (fidelidadeSelecionado != null && fidelidadeSelecionado.iCdFidelizacaoControle == fidelidadeSelecionado.iCdFidelizacaoControle &&
                fidelidadeSelecionado.bSelecionado) {
            dlgRemoveFidelidade = new AlertaPadrao(this, this).abreDialogoPergunta(getString(R.string.msg_remover_fidelidade), getString(R.string.atencao));
        } else if (fidelidadeSelecionado.iFlTipoFidelizacao == 2) {

            Intent i = new Intent(this, FrmFidelizacaoPontos.class);
            i.putExtra("LOJA_SELECIONADA", lojaDados);
            // Request code 39 is handled in onActivityResult, which copies the points used and the
            // discount into the selection before it is applied.
            startActivityForResult(i, 39);
        } else if (fidelidadeSelecionado.iFlTipoFidelizacao == 3) {

            Intent i = new Intent(this, FrmPontosCashback.class);
            i.putExtra("PEDIDO_INFO", pedidoCarrinho);
            i.putExtra("FIDELIZACAO_CASHBACK_SELECIONADA", fidelidadeSelecionado);
            // Request code 41 gets both the order and the chosen program; its result fills the
            // same three fields as request 39.
            startActivityForResult(i, 41);
        } else {
            fidelidadeSelecionado = arrFidelizacoesControle.get(nrAcao);
            //Verifica se existe um cupom de desconto aplicado
            if (pedidoCarrinho.cupomDesconto != null) {
                dlgTrocaCupomPorFidelidade = new AlertaPadrao(this, this).abreDialogoPergunta
                        (getString(R.string.deseja_trocar_cupom), getString(R.string.atencao));
            } else {
                aplicarFidelidade();
            }
        }
    }

    /**
     * Aplica a fidelidade no pedido e exibe a mesma na tela
     */
    private void aplicarFidelidade() throws Exception {
        // Nothing changes on the order or the screen unless validation passes, so a rejected
        // program leaves the current coupon in place.
        if (this.validaFidelidadeAplicada()) {
            // An applied coupon gives way to the loyalty discount.
            if (pedidoCarrinho.cupomDesconto != null) {
                removeCupomPedido();
            }
            lnlTotalPedido.setVisibility(View.VISIBLE);
            // The object and both of its codes are copied onto the order, and removeFidelizacao
            // clears the same three fields.
            pedidoCarrinho.fidelizacaoControleCarrinho = fidelidadeSelecionado;
            pedidoCarrinho.iCdFidelizacaoControle = fidelidadeSelecionado.iCdFidelizacaoControle;
            pedidoCarrinho.iCdFidelizacao = fidelidadeSelecionado.iCdFidelizacao;

            // Prepara os dados do desconto
            StringBuilder sbTextoDesconto = new StringBuilder();
            // Here cashback (type 3) is checked before points and is shown as a currency amount of
            // dVlPontosCashbackUtilizados, while a fixed-amount loyalty is shown as currency
            // whatever its type.
            if (pedidoCarrinho.fidelizacaoControleCarrinho.iFlTipoDesconto == 1) {
                sbTextoDesconto.append(Apoio.formataNumeroComMoedaV2(pedidoCarrinho.fidelizacaoControleCarrinho.dNrValorDesconto, getString(R.string.tipo_moeda), 2));
                sbTextoDesconto.append(" " + getString(R.string.de));
                sbTextoDesconto.append(" " + getString(R.string.desconto));
            } else if (pedidoCarrinho.fidelizacaoControleCarrinho.iFlTipoFidelizacao == 3) {
                sbTextoDesconto.append(Apoio.formataNumeroComMoedaV2(pedidoCarrinho.fidelizacaoControleCarrinho.dVlPontosCashbackUtilizados, getString(R.string.tipo_moeda), 2));
                sbTextoDesconto.append(" " + getString(R.string.de));
                sbTextoDesconto.append(" " + getString(R.string.desconto));
            } else if (pedidoCarrinho.fidelizacaoControleCarrinho.iFlTipoFidelizacao == 2) {
                sbTextoDesconto.append(pedidoCarrinho.fidelizacaoControleCarrinho.iQtdePontosUtilizados);
                sbTextoDesconto.append(getString(R.string.pontos_sendo_utilizados));
            } else {
                sbTextoDesconto.append(pedidoCarrinho.fidelizacaoControleCarrinho.dNrValorDesconto);
                sbTextoDesconto.append("%");
                sbTextoDesconto.append(" " + getString(R.string.de));
                sbTextoDesconto.append(" " + getString(R.string.desconto));
            }

            lblTotalDesconto.setText(sbTextoDesconto.toString());
            lblNomeCupomFidelizacao.setText(pedidoCarrinho.fidelizacaoControleCarrinho.sDsFidelizacao.toUpperCase());

            // Exactly one row ends up selected: every item whose code differs from the chosen one
            // is cleared before the list is redrawn.
            for (FidelizacaoControleCarrinho item : arrFidelizacoesControle) {
                if (item.iCdFidelizacaoControle == fidelidadeSelecionado.iCdFidelizacaoControle) {
                    item.bSelecionado = true;
                } else {
                    item.bSelecionado = false;
                }
            }
            this.atualizarListaFidelizacoes();
        }
    }

    /**
     * valida se a fidelidade pode ser aplicada caso ela tenha um valor de desconto fixo
     * maior que o valor do pedido nao e possivel realizar o desconto
     */
    private boolean validaFidelidadeAplicada() {
        // A fixed-amount discount larger than the order total is refused; for example 30.00 off an
        // order of 25.00 fails, while an equal 25.00 passes because the comparison is strict.
        if (fidelidadeSelecionado.iFlTipoDesconto == 1
                && fidelidadeSelecionado.dNrValorDesconto > pedidoCarrinho.dNrValor) {
            // The {0} and {1} placeholders in the resource message are replaced with the discount
            // and the order total, both in currency.
            String msg = getString(R.string.msg_erro_valor_pedido_fidelizacao)
                    .replace("{0}", Apoio.formataNumeroComMoedaV2(fidelidadeSelecionado.dNrValorDesconto, getString(R.string.tipo_moeda), 2))
                    .replace("{1}", Apoio.formataNumeroComMoedaV2(pedidoCarrinho.dNrValor, getString(R.string.tipo_moeda), 2));
            new AlertaPadrao(this, null).abreDialogoPadrao(msg, getString(R.string.atencao));
            return false;
        } else if (fidelidadeSelecionado.dValorMinimo > pedidoCarrinho.dNrValor) {
            String msg = getString(R.string.msg_erro_valor_minimo_fidelizacao)
                    .replace("{0}", Apoio.formataNumeroComMoedaV2(fidelidadeSelecionado.dValorMinimo, getString(R.string.tipo_moeda), 2));
            new AlertaPadrao(this, null).abreDialogoPadrao(msg, getString(R.string.atencao));
            return false;
        }
        return true;
    }

    /**
     * Remove a fidelidade aplicada do pedido
     */
    private void removeFidelizacao() throws Exception {
        // Zero and null mark the order as having no loyalty; unlike removeCupomPedido, this leaves
        // lnlTotalPedido visible and only empties its labels.
        pedidoCarrinho.iCdFidelizacao = 0;
        pedidoCarrinho.iCdFidelizacaoControle = 0;
        pedidoCarrinho.fidelizacaoControleCarrinho = null;
        lblTotalDesconto.setText("");
        lblNomeCupomFidelizacao.setText("");
        fidelidadeSelecionado = null;
        // The list is null when loyalty was never fetched, such as when the store has no loyalty;
        // then only the order fields and the labels change.
        if (arrFidelizacoesControle != null) {
            for (FidelizacaoControleCarrinho item : arrFidelizacoesControle) {
                item.bSelecionado = false;
            }
            atualizarListaFidelizacoes();
        }
    }

    /**
     * Chama task para aplicar o cupom de desconto inserido no texto editor
     */
    private void chamaTaskAplicarCupom() throws Exception {
        //captura o cupom digitado pelo usuario e realiza a validação minima
        String sCupomDesconto = txtCupom.getText().toString().trim().toUpperCase();

        // Checked after trimming and upper-casing, so " ab1 " becomes "AB1" and its three
        // characters are rejected without calling the server.
        if (sCupomDesconto.length() < 4) {
            new AlertaPadrao(this, null).abreDialogoPadrao(getString(R.string.msg_erro_valida_cupom), getString(R.string.atencao));
            return;
        }


        //realiza chamada de web service via task
        HashMap<String, Object> hmDados = new HashMap<>();
        hmDados.put("DsCupom", sCupomDesconto);
        hmDados.put("CdLoja", lojaDados.iCdLoja);
        // The order total goes as NrValorMinimo, along with the items, so the server can check the
        // coupon against this order.
        hmDados.put("NrValorMinimo", pedidoCarrinho.dNrValor);
        hmDados.put("ItensPedido", pedidoCarrinho.arrItens);
        String sJsonAplicaCupom = Apoio.montaObjetoEnvioJSON(hmDados);

        new TaskAplicaCupomDesconto(this, this, sJsonAplicaCupom).execute();
    }

    /**
     * Retorno da task TaskAplicaCupomDesconto
     */
    private void retornaTaskAplicaCupomDesconto(boolean bResult, Object... vArgs) throws Exception {
        if (bResult) {
            // The coupon is only kept as pending here; it reaches the order through
            // aplicarCupomDesconto, either right away or after the swap dialog is confirmed.
            cupomDescontoSelecionado = (CupomDesconto) vArgs[0];

            //Verifica se existe uma fidelizacao aplicada
            if (pedidoCarrinho.fidelizacaoControleCarrinho != null) {
                dlgTrocaFidelidadePorCupom = new AlertaPadrao(this, this).abreDialogoPergunta(getString(R.string.deseja_trocar_fidelidade), getString(R.string.atencao));
            } else {
                aplicarCupomDesconto();
            }

        } else {
            // On failure index 0 carries the server's message, and any coupon already applied
            // stays as it was.
            new AlertaPadrao(this, null).abreDialogoPadrao(vArgs[0].toString(), getString(R.string.atencao));
        }
    }

    /**
     * Aplica o cupom no pedido e exibe ele no rodape da tela
     */
    private void aplicarCupomDesconto() throws Exception {
        // A fixed-amount coupon larger than the order total is refused with a message and nothing
        // changes; percentage coupons skip this check.
        if (cupomDescontoSelecionado.iFlTipoDesconto == 1 && cupomDescontoSelecionado.dNrValorDesconto > pedidoCarrinho.dNrValor) {
            String msg = getString(R.string.msg_erro_valor_pedido_remove)
                    .replace("{0}", Apoio.formataNumeroComMoedaV2(cupomDescontoSelecionado.dNrValorDesconto, getString(R.string.tipo_moeda), 2))
                    .replace("{1}", Apoio.formataNumeroComMoedaV2(pedidoCarrinho.dNrValor, getString(R.string.tipo_moeda), 2));
            new AlertaPadrao(this, null).abreDialogoPadrao(msg, getString(R.string.atencao));
        }

        //Aplica o desconto na tela
        else {
            // An applied loyalty discount gives way to the coupon.
            if (pedidoCarrinho.fidelizacaoControleCarrinho != null) {
                // The loyalty discount is removed only once the coupon has passed its check, so a
                // refused coupon leaves the loyalty discount applied.
                removeFidelizacao();
            }
            // Aplica o cupom e exibe a área de total
            lnlTotalPedido.setVisibility(View.VISIBLE);
            pedidoCarrinho.cupomDesconto = cupomDescontoSelecionado;
            // The name is upper-cased once on the order, so the label and the locked field show
            // the same text.
            pedidoCarrinho.sDsCupom = cupomDescontoSelecionado.sDsCupom.toUpperCase();

            // Prepara os dados do desconto
            StringBuilder sbTextoDesconto = new StringBuilder();
            if (pedidoCarrinho.cupomDesconto.iFlTipoDesconto == 1) {
                sbTextoDesconto.append(Apoio.formataNumeroComMoedaV2(pedidoCarrinho.cupomDesconto.dNrValorDesconto, getString(R.string.tipo_moeda), 2));
                sbTextoDesconto.append(" " + getString(R.string.de));
                sbTextoDesconto.append(" " + getString(R.string.desconto));

            } else {
                sbTextoDesconto.append(pedidoCarrinho.cupomDesconto.dNrValorDesconto);
                sbTextoDesconto.append("%");
                sbTextoDesconto.append(" " + getString(R.string.de));
                sbTextoDesconto.append(" " + getString(R.string.desconto));
            }

            lblTotalDesconto.setText(sbTextoDesconto.toString());
            lblNomeCupomFidelizacao.setText(pedidoCarrinho.sDsCupom.toUpperCase());
            // The label has to change before personalizaBotaoAdicionarRemover runs, because the
            // colour is chosen from this text.
            lblAplicaRemoveCupom.setText(getString(R.string.remover));
            this.personalizaBotaoAdicionarRemover();
            txtCupom.setText(pedidoCarrinho.sDsCupom.toUpperCase());
            // The field is locked so the applied code cannot be edited; the toggle now opens the
            // removal dialog instead of calling the server.
            desabilitaEditText(true);
        }
    }


    /**
     * Remove o cupom aplicado no pedido carrinho e desabilita cupom
     */
    private void removeCupomPedido() throws Exception {
        // Remove o cupom e oculta a área do total
        pedidoCarrinho.sDsCupom = "";
        // Clearing cupomDesconto makes realizaCliqueAplicaRemoveCupom call the server again on the
        // next tap.
        pedidoCarrinho.cupomDesconto = null;
        lnlTotalPedido.setVisibility(View.GONE);
        lblNomeCupomFidelizacao.setText("");
        // The total label is reset to a zero currency amount while its area is hidden, so it is
        // ready if the area is shown again.
        lblTotalDesconto.setText(Apoio.formataNumeroComMoedaV2(0.00, getString(R.string.tipo_moeda), 2));
        lblAplicaRemoveCupom.setText(getString(R.string.adicionar));
        this.personalizaBotaoAdicionarRemover();
        txtCupom.setText("");
        desabilitaEditText(false);
    }

    /**
     * Relizar o click do botão de Remover cupom e adicionar
     */
    private void realizaCliqueAplicaRemoveCupom() throws Exception {
        //Se nao existe nenhum cupom aplicado
        if (pedidoCarrinho.cupomDesconto == null) {
            // A tap with no coupon sends the typed code to the server; a tap with a coupon asks
            // for confirmation before removing it.
            chamaTaskAplicarCupom();
        } else {
            dlgRemoveCupom = new AlertaPadrao(this, this).abreDialogoPergunta(getString(R.string.msg_remover_cupom), getString(R.string.atencao));
        }
    }

    /**
     * Habilita e desabilita o campo de texto (Editext) de cupom conforme argumento passado
     */
    private void desabilitaEditText(boolean bDesabilita) {
        if (bDesabilita) {
            // While locked, the field is greyed out with cor_cinza_claro; unlocking restores
            // colorAccent and selects its text, which is empty after a removal.
            txtCupom.setEnabled(false);
            txtCupom.setTextColor(getResources().getColor(R.color.cor_cinza_claro));
        } else {
            txtCupom.setEnabled(true);
            txtCupom.setTextColor(getResources().getColor(R.color.colorAccent));
            txtCupom.selectAll();
        }
    }

    /**
     * Se for cliente possua a configuração de personalização de cores pinta os botoes do app com
     * suas respectivas cores, CASO CONTRÁRIO CARREGA AS CORES PADRÕES
     */
    private void personalizaBotaoAdicionarRemover() {
        // Store colours are used only when the store has a personalization with
        // iFlPersonalizarAutoatend set to 1; otherwise the app's default colour applies.
        if (lojaDados != null && lojaDados.personalizacao != null && lojaDados.personalizacao.iFlPersonalizarAutoatend == 1) {


            // The choice depends on the label text: anything other than the remover string gets
            // the add colour, and remover is always dark red in both branches.
            if (!lblAplicaRemoveCupom.getText().toString().equals(getString(R.string.remover))) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // and each caller passes that exception on.
                lblAplicaRemoveCupom.setTextColor(Color.parseColor(lojaDados.personalizacao.sDsCorApp));
            } else {
                lblAplicaRemoveCupom.setTextColor(ContextCompat.getColor(this, R.color.cor_vermelho_escuro));
            }
        } else {

            if (!lblAplicaRemoveCupom.getText().toString().equals(getString(R.string.remover))) {
                lblAplicaRemoveCupom.setTextColor(ContextCompat.getColor(this, R.color.cor_app));
            } else {
                lblAplicaRemoveCupom.setTextColor(ContextCompat.getColor(this, R.color.cor_vermelho_escuro));
            }
        }
    }
}
