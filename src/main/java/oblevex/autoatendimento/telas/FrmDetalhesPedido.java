/*
 * Shows one order's details (store, date, number, status with a progress bar, amounts, payment
 * method, rating stars and a payment key or link) and keeps its status current by polling. The
 * order arrives as a serialized PedidoInfo under the intent extra ITEM_PEDIDO_DETALHES and is held
 * in pedidoSelecionado, the shared state that the handlers read and that the rating result and
 * each status poll replace or update. After the views are filled, a countdown timer calls
 * onFinishCount, which sends the order code to TaskRetornaStatusPedido. Its reply comes back
 * through onReceiveData, refreshes the status label and history list, and restarts the timer.
 * Leaving through Back or the toolbar's home button ends the screen with RESULT_CANCELED but still
 * returns the current order under EXTRA.
 */
package oblevex.autoatendimento.telas;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.adapters.AdapterDetalhesStatusPedido;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.PedidoInfo;
import oblevex.autoatendimento.model.StatusPedidoAtualizacao;
import oblevex.autoatendimento.tasks.TaskRetornaStatusPedido;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.CustomCountDownTimer;
import oblevex.java.Oblevex;

/**
 * Acts as its own click listener for some views and as the timer's finish callback, so click
 * dispatch and polling both end up in methods of this class.
 */
public class FrmDetalhesPedido extends OblevexActivity implements View.OnClickListener, CustomCountDownTimer.OnFinishCount {

    /*CONTROLES*/
    private Toolbar toolbar = null;
    private TextView lblNomeEstabelecimento = null;
    private TextView lblNumeroPedido = null;
    private TextView lblDataPedido = null;
    private TextView lblStatusPedido = null;
    private TextView lblSubtotal = null;
    private TextView lblTaxaEntrega = null;
    private TextView lblTotal = null;
    private TextView lblFormaPagamento = null;
    private CircleImageView imgLoja = null;
    private LinearLayout lnlItensPedido = null;

    /**
     * Tappable rating area; the five star images below are drawn by preencheEstrelas from the
     * order's star count.
     */
    private LinearLayout lnlAreaAvaliacao = null;
    private ImageView imgEstrela1 = null;
    private ImageView imgEstrela2 = null;
    private ImageView imgEstrela3 = null;
    private ImageView imgEstrela4 = null;
    private ImageView imgEstrela5 = null;
    private LinearLayout lnlAreaContatoViaWhatsapp = null;
    private LinearLayout lnlContatoViaWhatsapp = null;

    /**
     * PIX area with its code and due date, shown by carregaDados only for status 5 with a
     * non-empty PIX key.
     */
    private LinearLayout lnlAreaPix = null;
    private LinearLayout lnlAreaCodigoPagamento = null;
    private TextView lblCodigoPagamento = null;
    private ImageView imgCopiarCodigoPagamento = null;
    private TextView lblDataVencimentoPagamento = null;

    /**
     * Status history header, list, empty-state panel and backdrop, which exibeListaStatusPedido
     * opens and closes together.
     */
    private RelativeLayout rltDetalhesStatusPedido = null;
    private ImageView imgDetalhesStatusPedido = null;
    private RecyclerView rcvDetalhesStatusPedido = null;
    private LinearLayout lnlNenhumStatus = null;
    private ProgressBar pbStatusPedido = null;
    private LinearLayout lnlFundoListaStatusPedido = null;

    private LinearLayout lnlDesconto = null;
    private TextView lblDesconto = null;

    /**
     * Payment link area, used for status 5 only when there is no PIX key.
     */
    private LinearLayout lnlAreaUrl = null;
    private TextView lblUrlPagamento = null;
    private ImageView imgCopiarUrlPagamento = null;
    private TextView lblDataVencimentoPagamentoUrl = null;


    /*ATRIBUTOS*/
    private PedidoInfo pedidoSelecionado = null;
    private OblevexClick oblevexClick = null;
    /**
     * Read in carregaDados; atualizaStatusTela checks it and its personalizacao for null before
     * use and falls back to the app color.
     */
    private Loja lojaDados = null;
    /**
     * Replaced by a new instance on every atualizaListaStatusPedido call instead of being reused.
     */
    private AdapterDetalhesStatusPedido adapterDetalhesStatusPedido = null;

    //TASK AUTO REST
    private int iTempoBuscaStatusPedidoMillis = 60000; //1minuto
    /**
     * Created and started in carregaDados with iTempoBuscaStatusPedidoMillis (60000 ms, one
     * minute) and a 1000 ms step, with this activity as the finish listener; started again after
     * each status reply and cancelled in onDestroy.
     */
    private CustomCountDownTimer customCountDownTimer = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the layout is already inflated when
        // the base class's onCreate runs; swapping these two lines changes that order.
        setContentView(R.layout.frm_detalhes_pedido);
        super.onCreate(savedInstanceState);
    }

    /**
     * Looks up every view and wires the click listeners; carregaDados and the handlers use these
     * fields, so this has to run before them.
     */
    public void iniciaControles() throws Exception{
        toolbar = findViewById(R.id.toolbar);
        lblNomeEstabelecimento = findViewById(R.id.lblNomeEstabelecimento);
        lblNumeroPedido = findViewById(R.id.lblNumeroPedido);
        lblDataPedido = findViewById(R.id.lblDataPedido);
        lblStatusPedido = findViewById(R.id.lblStatusPedido);
        lblSubtotal = findViewById(R.id.lblSubtotal);
        lblTaxaEntrega = findViewById(R.id.lblTaxaEntrega);
        lblTotal = findViewById(R.id.lblTotal);
        lnlItensPedido = findViewById(R.id.lnlItensPedido);
        lblFormaPagamento = findViewById(R.id.lblFormaPagamento);
        imgLoja = findViewById(R.id.imgLoja);

        lnlAreaAvaliacao = findViewById(R.id.lnlAreaAvaliacao);
        imgEstrela1 = findViewById(R.id.imgEstrela1);
        imgEstrela2 = findViewById(R.id.imgEstrela2);
        imgEstrela3 = findViewById(R.id.imgEstrela3);
        imgEstrela4 = findViewById(R.id.imgEstrela4);
        imgEstrela5 = findViewById(R.id.imgEstrela5);
        lnlAreaContatoViaWhatsapp = findViewById(R.id.lnlAreaContatoViaWhatsapp);
        lnlContatoViaWhatsapp = findViewById(R.id.lnlContatoViaWhatsapp);

        lnlAreaPix = findViewById(R.id.lnlAreaPix);
        lnlAreaCodigoPagamento = findViewById(R.id.lnlAreaCodigoPagamento);
        lblCodigoPagamento = findViewById(R.id.lblCodigoPagamento);
        imgCopiarCodigoPagamento = findViewById(R.id.imgCopiarCodigoPagamento);
        lblDataVencimentoPagamento = findViewById(R.id.lblDataVencimentoPagamento);

        rltDetalhesStatusPedido = findViewById(R.id.rltDetalhesStatusPedido);
        imgDetalhesStatusPedido = findViewById(R.id.imgDetalhesStatusPedido);
        rcvDetalhesStatusPedido = findViewById(R.id.rcvDetalhesStatusPedido);
        lnlNenhumStatus = findViewById(R.id.lnlNenhumStatus);
        pbStatusPedido = findViewById(R.id.pbStatusPedido);
        lnlFundoListaStatusPedido = findViewById(R.id.lnlFundoListaStatusPedido);
        lnlDesconto = findViewById(R.id.lnlDesconto);
        lblDesconto = findViewById(R.id.lblDesconto);

        lnlAreaUrl = findViewById(R.id.lnlAreaUrl);
        lblUrlPagamento = findViewById(R.id.lblUrlPagamento);
        imgCopiarUrlPagamento = findViewById(R.id.imgCopiarUrlPagamento);
        lblDataVencimentoPagamentoUrl = findViewById(R.id.lblDataVencimentoPagamentoUrl);


        Apoio.carregaToolbarVoltar(toolbar, this);

        // Rating, WhatsApp contact, item list and PIX copy go through OblevexClick, while the status
        // list and URL views use this listener directly.
        oblevexClick = new OblevexClick(this);
        lnlAreaAvaliacao.setOnClickListener(oblevexClick);
        lnlContatoViaWhatsapp.setOnClickListener(oblevexClick);
        lnlItensPedido.setOnClickListener(oblevexClick);
        lnlAreaCodigoPagamento.setOnClickListener(oblevexClick);

        // Clicks on the status header and on the backdrop behind the open list both reach
        // exibeListaStatusPedido, which toggles, so either one closes an open list.
        rltDetalhesStatusPedido.setOnClickListener(this);
        lnlFundoListaStatusPedido.setOnClickListener(this);

        // Tapping the link text opens it through Apoio.executaURL, while the copy icon puts it on
        // the clipboard.
        lblUrlPagamento.setOnClickListener(this);
        imgCopiarUrlPagamento.setOnClickListener(this);
    }

    /**
     * Fills the screen from pedidoSelecionado and then starts the polling timer; the timer is
     * started whether or not an order was passed in.
     */
    public void carregaDados() throws Exception{
        if(pedidoSelecionado != null) {
            // Loaded before atualizaStatusTela runs below, because that method reads lojaDados to
            // pick the progress bar color.
            lojaDados = Apoio.retornaDadosLoja(this);

            Apoio.obtemImagemLoja(this, imgLoja, pedidoSelecionado.sUrlImagemLoja);
            lblNomeEstabelecimento.setText(pedidoSelecionado.sDsLoja);

            //DATA PEDIDO
            String sRealizadoEm = getString(R.string.realizado_em);
            String sDataPedido = Apoio.formataDataExtensoPersonalizado(this, pedidoSelecionado.calDtPedido);
            lblDataPedido.setText(sRealizadoEm + " " + sDataPedido);

            //NUMERO PEDIDO
            if(pedidoSelecionado.lNrPedidoColibri > 0) {
                // The order number line appears only for a positive lNrPedidoColibri; zero or a
                // negative value hides the label.
                String sNumPedido = getString(R.string.numero_pedido);
                long lNrPedidoColibri = pedidoSelecionado.lNrPedidoColibri;
                lblNumeroPedido.setText(sNumPedido + " " + lNrPedidoColibri);
            }
            else{
                lblNumeroPedido.setVisibility(View.GONE);
            }

            //STATUS PEDIDO
            atualizaStatusTela(pedidoSelecionado.iNrStatusIntegracao);

            //VALORES
            lblSubtotal.setText(Apoio.formataNumeroComMoedaV2(pedidoSelecionado.dNrValorTotal, getString(R.string.tipo_moeda),2));
            // Both amounts use the currency string and 2 decimals; the service value dNrServico is
            // what appears in the delivery-fee label.
            lblTaxaEntrega.setText(Apoio.formataNumeroComMoedaV2(pedidoSelecionado.dNrServico, getString(R.string.tipo_moeda),2));

            // The discount row appears only for a positive discount and shows it negated, so 10.0
            // is formatted as -10.0 with the currency; otherwise the row keeps its layout
            // visibility.
            if(pedidoSelecionado.dNrDesconto > 0){
                lnlDesconto.setVisibility(View.VISIBLE);
                lblDesconto.setText(Apoio.formataNumeroComMoedaV2(pedidoSelecionado.dNrDesconto * -1, getString(R.string.tipo_moeda),2));
            }

            lblFormaPagamento.setText(pedidoSelecionado.sDsFormaPagamento);

            // Total is service plus items minus discount, floored at zero for display: 50.00 +
            // 5.00 - 60.00 = -5.00 shows as 0, while 50.00 + 5.00 - 10.00 shows 45.00.
            double dTotal = (pedidoSelecionado.dNrServico + pedidoSelecionado.dNrValorTotal) - pedidoSelecionado.dNrDesconto;
            String sTotal = Apoio.formataNumeroComMoedaV2((dTotal < 0) ? 0 : dTotal, getString(R.string.tipo_moeda),2);
            lblTotal.setText(sTotal);


            // The WhatsApp area needs the flag equal to 1 and a phone that is not blank after
            // trimming; a phone made only of spaces hides it.
            if (pedidoSelecionado.iFlContatoViaWhatsapp == 1 && (!pedidoSelecionado.sDsTelefoneContatoWhatsapp.trim().isEmpty())) {
                lnlAreaContatoViaWhatsapp.setVisibility(View.VISIBLE);
            } else {
                lnlAreaContatoViaWhatsapp.setVisibility(View.GONE);
            }


            //5 = aguardando pagamento
            if(pedidoSelecionado.iNrStatusIntegracao == 5){
                // For status 5 at most one payment area is shown: a non-empty PIX key wins over
                // the URL, so with both present only the PIX area appears. With both empty,
                // neither area's visibility is changed here.
                if(!pedidoSelecionado.sDsChavePagamento.equals("")){
                    lblCodigoPagamento.setText(pedidoSelecionado.sDsChavePagamento);

                    if(pedidoSelecionado.calDtVenctoPagamento != null){

                        String msg = getString(R.string.msg_vencimento_pedido) + " " + Apoio.formataDataPadrao(this,pedidoSelecionado.calDtVenctoPagamento);

                        lblDataVencimentoPagamento.setText(msg);
                    }else{
                        lblDataVencimentoPagamento.setText("");
                        lblDataVencimentoPagamento.setVisibility(View.GONE);

                    }

                    lnlAreaPix.setVisibility(View.VISIBLE);
                    lnlAreaUrl.setVisibility(View.GONE);

                }else if(!pedidoSelecionado.sDsUrlPagamento.equals("")){
                    lblUrlPagamento.setText(pedidoSelecionado.sDsUrlPagamento);

                    if(pedidoSelecionado.calDtVenctoPagamento != null){
                        String msg = getString(R.string.msg_vencimento_pedido) + " " + Apoio.formataDataPadrao(this,pedidoSelecionado.calDtVenctoPagamento);
                        lblDataVencimentoPagamentoUrl.setVisibility(View.VISIBLE);
                        lblDataVencimentoPagamentoUrl.setText(msg);
                    }else{
                        lblDataVencimentoPagamentoUrl.setText("");
                        lblDataVencimentoPagamentoUrl.setVisibility(View.GONE);
                    }

                    lnlAreaUrl.setVisibility(View.VISIBLE);
                    lnlAreaPix.setVisibility(View.GONE);
                }


            }else{
                // Any other status clears the code, link and due-date texts and hides both payment
                // areas.
                lblCodigoPagamento.setText("");
                lblUrlPagamento.setText("");

                lblDataVencimentoPagamento.setText("");
                lblDataVencimentoPagamentoUrl.setText("");

                lnlAreaPix.setVisibility(View.GONE);
                lnlAreaUrl.setVisibility(View.GONE);
            }

            preencheEstrelas();
        }

        // The timer starts here once per carregaDados call; the only later restarts happen in
        // retornaTaskRetornaStatusPedido.
        customCountDownTimer = new CustomCountDownTimer(this, iTempoBuscaStatusPedidoMillis, 1000, this);
        customCountDownTimer.start();
    }

    public void obtemParametros() throws Exception {
        // The extra is cast to PedidoInfo; if it is absent, pedidoSelecionado stays null and
        // carregaDados skips filling the views.
        pedidoSelecionado = (PedidoInfo) getIntent().getSerializableExtra("ITEM_PEDIDO_DETALHES");
    }

    /**
     * Always returns true after the base class has seen the item; only the home button finishes
     * the screen, handing back the order under EXTRA with RESULT_CANCELED so the caller can pick
     * up a new rating or status.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();

        super.onOptionsItemSelected(item);
        try {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                intent.putExtra("EXTRA", pedidoSelecionado);
                Apoio.finalizaActivity(this, RESULT_CANCELED, intent);
            }
        }catch(Exception erro) {
            LogTrace.escreve(Oblevex.localErro(getClass(), erro),Apoio.getPathLogs(this),Apoio.getArqErr());
            new AlertaPadrao(this,null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), erro),getString(R.string.atencao));
        }

        return true;
    }

    /**
     * Back does the same as the toolbar home button in place of the default finish, so the current
     * order is returned under EXTRA.
     */
    public void onBackPressed() {
        try {
            Intent intent = new Intent();
            intent.putExtra("EXTRA", pedidoSelecionado);
            Apoio.finalizaActivity(this, RESULT_CANCELED, intent);
        }catch(Exception erro) {
            LogTrace.escreve(Oblevex.localErro(getClass(), erro),Apoio.getPathLogs(this),Apoio.getArqErr());
            new AlertaPadrao(this,null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), erro),getString(R.string.atencao));
        }
    }

    /**
     * Task callback: only TaskRetornaStatusPedido results are handled and other task classes are
     * ignored; an exception while handling is logged and shown in a dialog, as in the other
     * handlers.
     */
    public void onReceiveData(Class taskExecuada,int identificador, boolean retornoOK, Object... parametros) {
        try {
            if(taskExecuada == TaskRetornaStatusPedido.class){
                retornaTaskRetornaStatusPedido(retornoOK, parametros);
            }

        }catch(Exception erro) {
            LogTrace.escreve(Oblevex.localErro(getClass(), erro),Apoio.getPathLogs(this),Apoio.getArqErr());
            new AlertaPadrao(this,null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), erro),getString(R.string.atencao));
        }

    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer keeps a pending countdown from starting another status request
        // after the screen is destroyed.
        super.onDestroy();
        try {
            customCountDownTimer.cancel();
        }catch (Exception erro){
            LogTrace.escreve(Oblevex.localErro(getClass(), erro),Apoio.getPathLogs(this),Apoio.getArqErr());
            new AlertaPadrao(this,null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), erro),getString(R.string.atencao));
        }
    }

    @Override
    public void onClick(View v) {
        // Handles clicks for the views wired in iniciaControles, matched by view identity; an
        // exception in any action is logged and reported in a dialog instead of escaping.
        try{
            if (v == lnlAreaAvaliacao) {
                chamaTelaAvaliacao();

            }else if (v == lnlContatoViaWhatsapp) {
                abreUrlWhatsapp();

            }else if (v == lnlItensPedido) {
                chamaTelaDetalhesItensPedido();

            }else if(v == lnlAreaCodigoPagamento){
                // Copies the PIX key; the copy icon has no listener of its own here, so the whole
                // code area is the tap target.
                realizaCopiaPagamento(pedidoSelecionado.sDsChavePagamento,"PIX");

            }else if(v == rltDetalhesStatusPedido) {
                exibeListaStatusPedido();

            }else if(v == lnlFundoListaStatusPedido) {
                exibeListaStatusPedido();
            }else if(v == lblUrlPagamento) {
                Apoio.executaURL(this,pedidoSelecionado.sDsUrlPagamento);
            }else if(v == imgCopiarUrlPagamento){
                realizaCopiaPagamento(pedidoSelecionado.sDsUrlPagamento,"URL");
            }
        }catch (Exception erro){
            LogTrace.escreve(Oblevex.localErro(getClass(), erro),Apoio.getPathLogs(this),Apoio.getArqErr());
            new AlertaPadrao(this,null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), erro),getString(R.string.atencao));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            //27 = retorno da tela de avaliacao
            if(requestCode == 27 && resultCode == RESULT_OK){
                // Request code 27 is the one chamaTelaAvaliacao uses. The rating screen returns
                // the updated order under EXTRA, which replaces the held one so the stars are
                // redrawn, and a result other than RESULT_OK leaves everything unchanged.
                pedidoSelecionado = (PedidoInfo) data.getSerializableExtra("EXTRA");
                preencheEstrelas();
            }
        }catch (Exception erro){
            LogTrace.escreve(Oblevex.localErro(getClass(), erro),Apoio.getPathLogs(this),Apoio.getArqErr());
            new AlertaPadrao(this,null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), erro),getString(R.string.atencao));
        }
    }

    @Override
    public void onFinishCount() {
        try {
            // Each countdown end sends one status request; the timer restarts from the reply
            // handler and not here, so requests do not overlap as long as each task reports back.
            buscaStatusPedidoAtual();
        }catch (Exception erro){
            LogTrace.escreve(Oblevex.localErro(getClass(), erro),Apoio.getPathLogs(this),Apoio.getArqErr());
            new AlertaPadrao(this,null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), erro),getString(R.string.atencao));
        }
    }

    private void chamaTelaAvaliacao() throws Exception{
        // Rating opens only for statuses 1, 3 and 4 (confirmed, out for delivery and finished in
        // atualizaStatusTela) and only when no stars were given yet; otherwise a dialog explains
        // why. It starts with request code 27, which onActivityResult checks.
        if(pedidoSelecionado.iNrStatusIntegracao == 1 ||
           pedidoSelecionado.iNrStatusIntegracao == 3 ||
           pedidoSelecionado.iNrStatusIntegracao == 4) {
            if(pedidoSelecionado.iNrQtdeEstrelas <= 0) {
                Intent intent = new Intent(this, FrmAvaliacao.class);
                intent.putExtra("PEDIDO_INFO", pedidoSelecionado);
                startActivityForResult(intent, 27);
            }else{
                String msg = getString(R.string.msg_pedido_ja_tem_avaliacao);
                new AlertaPadrao(this, null).abreDialogoPadrao(msg, getString(R.string.atencao));
            }

        }else{
            String msg = getString(R.string.msg_pedido_avaliacao);
            new AlertaPadrao(this, null).abreDialogoPadrao(msg, getString(R.string.atencao));
        }
    }

    private void chamaTelaDetalhesItensPedido() throws Exception{
        // The item list opens as a plain activity with no result expected, under the same extra
        // key this screen reads.
        Intent intent = new Intent(this, FrmDetalhesPedidoListaItens.class);
        intent.putExtra("ITEM_PEDIDO_DETALHES", pedidoSelecionado);
        startActivity(intent);
    }

    /**
     * Redraws the five stars from iNrQtdeEstrelas: all turn grey first, then the first N turn
     * yellow.
     */
    public void preencheEstrelas() throws Exception{
        ArrayList<ImageView> arrEstrelas = new ArrayList<>();
        arrEstrelas.add(imgEstrela1);
        arrEstrelas.add(imgEstrela2);
        arrEstrelas.add(imgEstrela3);
        arrEstrelas.add(imgEstrela4);
        arrEstrelas.add(imgEstrela5);

        //Desmarca todas as estrelas
        for(int i=0; i < arrEstrelas.size(); i++){
            // Resetting to grey first matters when redrawing after a rating, since stars drawn
            // yellow earlier would otherwise stay yellow.
            arrEstrelas.get(i).setImageResource(R.drawable.icone_estrela_cinza);
        }

        if(pedidoSelecionado.iNrQtdeEstrelas > 0) {

            //Marca as estrelas conforme nota da avaliacao
            for (int i = 0; i < arrEstrelas.size(); i++) {
                ImageView img = arrEstrelas.get(i);

                // Index i is filled while i <= stars - 1: with 3 stars, indexes 0, 1 and 2 turn
                // yellow and i = 3 breaks. A value above 5 fills all five, and zero or less skips
                // this loop entirely.
                if (i > (pedidoSelecionado.iNrQtdeEstrelas - 1)) {
                    break;
                }else{
                    img.setImageResource(R.drawable.icone_estrela_amarela);
                }
            }
        }
    }

    private void abreUrlWhatsapp() throws Exception{
        // With a positive order number, the prefilled message is the string resource, a space and
        // the number (for 1234, the text followed by 1234); otherwise an empty message is sent.
        if(pedidoSelecionado.lNrPedidoColibri > 0) {
            String sMsgPadraoZapAtendimento = getString(R.string.contato_whatsapp_numero_pedido);
            long iNrPedidoRestaurrante = pedidoSelecionado.lNrPedidoColibri;
            Apoio.contatoViaWhatsapp(pedidoSelecionado.sDsTelefoneContatoWhatsapp, sMsgPadraoZapAtendimento + " " + iNrPedidoRestaurrante, this);
        }else {
            Apoio.contatoViaWhatsapp(pedidoSelecionado.sDsTelefoneContatoWhatsapp, "",this);
        }
    }

    private void realizaCopiaPagamento(String texto, String tipo) throws Exception{
        // Puts the text on the system clipboard as plain text, then confirms with a dialog whose
        // message depends on tipo being "PIX" or "URL"; any other tipo shows an empty message.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", texto);
        clipboard.setPrimaryClip(clip);

        String sMsg = "";
        if(tipo.equals("PIX")) {
            sMsg = getString(R.string.msg_pix_copiado_sucesso);
        }else if(tipo.equals("URL")){
            sMsg = getString(R.string.msg_url_qlub_copiada_sucesso);
        }

        new AlertaPadrao(this, null).abreDialogoPadrao(sMsg, getString(R.string.atencao));
    }

    private void exibeListaStatusPedido(){
        // Works as a toggle: the list counts as closed only when the RecyclerView and the
        // empty-state panel are both GONE. Opening shows the down arrow, the backdrop and either
        // the list or the empty panel; closing hides all three and shows the up arrow.
        if(rcvDetalhesStatusPedido.getVisibility() == View.GONE && lnlNenhumStatus.getVisibility() == View.GONE) {
            imgDetalhesStatusPedido.setImageResource(R.drawable.ic_seta_baixo);
            // The adapter is rebuilt on each open from the current arrStatusPedido, which a poll
            // may have replaced in the meantime.
            if(pedidoSelecionado.arrStatusPedido.size() > 0) {
                atualizaListaStatusPedido();
                rcvDetalhesStatusPedido.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
                rcvDetalhesStatusPedido.setFocusable(false);
                rcvDetalhesStatusPedido.setVisibility(View.VISIBLE);
            }else{
                lnlNenhumStatus.setVisibility(View.VISIBLE);
            }

            lnlFundoListaStatusPedido.setVisibility(View.VISIBLE);
        }else{
            lnlFundoListaStatusPedido.setVisibility(View.GONE);
            imgDetalhesStatusPedido.setImageResource(R.drawable.ic_seta_cima);
            lnlNenhumStatus.setVisibility(View.GONE);
            rcvDetalhesStatusPedido.setVisibility(View.GONE);

        }
    }

    private void buscaStatusPedidoAtual() throws Exception{
        // The request body is a JSON object built from a single CD_PEDIDO entry holding the order
        // code; the activity is passed to the task twice, and the reply is matched in
        // onReceiveData by the task class.
        HashMap hash = new HashMap<String, Object>();
        hash.put("CD_PEDIDO",pedidoSelecionado.iCdPedido);

        String sJson = Apoio.montaObjetoEnvioJSON(hash);
        TaskRetornaStatusPedido task = new TaskRetornaStatusPedido(this, this, sJson);
        task.execute();
    }


    private void retornaTaskRetornaStatusPedido(boolean retornoOK, Object[] parametros){
        if(retornoOK) {
            // parametros[0] is cast to StatusPedidoAtualizacao. Its history list and current
            // status replace those in pedidoSelecionado, so a later Back hands the fresh status to
            // the caller and a later rating check uses it.
            StatusPedidoAtualizacao obj = (StatusPedidoAtualizacao) parametros[0];

            pedidoSelecionado.arrStatusPedido = obj.arrStatusPedido;

            pedidoSelecionado.iNrStatusIntegracao = obj.statusAtual.NrStatus;

            // The list adapter is rebuilt even while the list is hidden, and the status label and
            // progress bar follow the new status.
            atualizaListaStatusPedido();
            atualizaStatusTela(obj.statusAtual.NrStatus);

            //5 = aguardando pagamento
            if(obj.statusAtual.NrStatus != 5){
                // Once the order is no longer in status 5, both payment areas are hidden.
                lnlAreaPix.setVisibility(View.GONE);
                lnlAreaUrl.setVisibility(View.GONE);
            }
        }

        // Restarted whether or not the request succeeded, so a failed poll simply waits for the
        // next round.
        customCountDownTimer.start();

    }

    /**
     * Maps a status code to its label, progress value and text color. The bar color comes from the
     * store's personalization when iFlPersonalizarAutoatend is 1, otherwise from cor_app.
     */
    private void atualizaStatusTela(int iNrStatusPedido){
        String sDsStatusPedido = "";

        int corLetra = ContextCompat.getColor(this, R.color.colorAccent);
        // Color.parseColor needs sDsCorApp in a form it accepts, such as #RRGGBB; the filter tints
        // the progress drawable in place with SRC_ATOP.
        if(lojaDados != null && lojaDados.personalizacao != null && lojaDados.personalizacao.iFlPersonalizarAutoatend == 1){
            pbStatusPedido.getProgressDrawable().setColorFilter(Color.parseColor(lojaDados.personalizacao.sDsCorApp), PorterDuff.Mode.SRC_ATOP);
        }else{
            pbStatusPedido.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.cor_app), PorterDuff.Mode.SRC_ATOP);
        }

        // Progress runs 20, 40, 60 and 80 for awaiting confirmation, awaiting payment, confirmed
        // and out for delivery. Finished, scheduled, ready for pickup, both cancel codes (-1 and
        // 2) and any unknown code fill the bar to 100. Only the cancel codes change the text
        // color, to dark red; the rest keep colorAccent.
        switch (iNrStatusPedido){
            case -1:
                sDsStatusPedido = getString(R.string.pedido_cancelado);
                pbStatusPedido.setProgress(100);
                corLetra = ContextCompat.getColor(this, R.color.cor_vermelho_escuro);
                break;
            case 0:
                sDsStatusPedido = getString(R.string.pedido_aguardando_confirmacao);
                pbStatusPedido.setProgress(20);
                break;
            case 1:
                sDsStatusPedido = getString(R.string.pedido_confirmado);
                pbStatusPedido.setProgress(60);
                break;
            case 2:
                sDsStatusPedido = getString(R.string.pedido_cancelado);
                pbStatusPedido.setProgress(100);
                corLetra = ContextCompat.getColor(this, R.color.cor_vermelho_escuro);
                break;
            case 3:
                sDsStatusPedido = getString(R.string.pedido_saiu_entrega);
                pbStatusPedido.setProgress(80);
                break;
            case 4:
                sDsStatusPedido = getString(R.string.pedido_finalizado);
                pbStatusPedido.setProgress(100);
                break;
            case 5:
                sDsStatusPedido = getString(R.string.pedido_aguardando_pagto);
                pbStatusPedido.setProgress(40);
                break;
            case 6:
                sDsStatusPedido = getString(R.string.pedido_agendado);
                pbStatusPedido.setProgress(100);
                break;
            case 7:
                sDsStatusPedido = getString(R.string.pedido_pronto_para_retirada);
                pbStatusPedido.setProgress(100);
                break;
            default:
                sDsStatusPedido = getString(R.string.pedido_outros);
                pbStatusPedido.setProgress(100);
                break;
        }

        lblStatusPedido.setTextColor(corLetra);
        lblStatusPedido.setText(sDsStatusPedido);
    }

    private void atualizaListaStatusPedido(){
        // Creates a fresh adapter and layout manager on each call over the current
        // arrStatusPedido, passing lojaDados along to the adapter.
        adapterDetalhesStatusPedido = new AdapterDetalhesStatusPedido(this, this, pedidoSelecionado.arrStatusPedido, lojaDados);
        rcvDetalhesStatusPedido.setLayoutManager(new LinearLayoutManager(this));
        rcvDetalhesStatusPedido.setAdapter(adapterDetalhesStatusPedido);
        adapterDetalhesStatusPedido.notifyDataSetChanged();
    }

}
