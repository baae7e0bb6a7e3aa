/*
 * Shows the Qlub payment URL of an order, passes it to Apoio.executaURL on load, and polls the
 * server until the digital payment reaches a final status. It then finishes through
 * Apoio.finalizaActivity with a result code and an intent carrying that status. obtemParametros
 * reads the StatusPagamento extra, and carregaDados shows its sDsUrlQlub and sends the first
 * TaskRetornaStatusPagtoDigital request. Each result either finishes the screen or posts this
 * Runnable on handlerPoll to ask again 15000 ms later. Home or back sets bSaiuTela so that late
 * results are dropped, and onDestroy also cancels the pending poll.
 */
package oblevex.autoatendimento.telas;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.StatusPagamento;
import oblevex.autoatendimento.tasks.TaskRetornaStatusPagtoDigital;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

/**
 * The activity is its own Runnable, so it is the poll step posted to handlerPoll, and run() sends
 * one more status request.
 */
public class FrmPagtoQlub extends OblevexActivity implements View.OnClickListener, Runnable
{
    private Toolbar                           toolbar                 = null;
    /**
     * Copy, share and the executaURL calls all read the URL from this label, not from
     * statusPagamento.
     */
    private TextView                          lblUrlQlub              = null;
    private Button                            cmdCopiar               = null;
    private Button                            cmdCompartilhar         = null;
    private ImageView                         imgCopiarUrl            = null;

    private OblevexClick                        oblevexClick              = null;

    /**
     * Comes first from the intent extra and is then replaced by each successful poll result. Its
     * iCdPedido keys every status request.
     */
    private StatusPagamento                   statusPagamento         = null;

    /**
     * Set once the user leaves or the screen is destroyed. After that, task results are dropped and
     * no new poll is scheduled. A poll already posted may still send one request, and its result is
     * dropped.
     */
    private boolean                           bSaiuTela               = false;

    /**
     * Bound to the main looper, so run() and the requests it starts execute on the UI thread, the
     * same thread as the click and lifecycle code.
     */
    private final Handler                     handlerPoll             = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.frm_pagto_qlub);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        // The flag is set before the pending poll is cancelled, because a request already in
        // flight still delivers its result and the flag makes it ignored.
        bSaiuTela               = true;
        handlerPoll.removeCallbacks(this);
        super.onDestroy();
    }

    @Override
    public void iniciaControles() throws Exception
    {
        toolbar                                      = findViewById(R.id.toolbar);
        lblUrlQlub                                   = findViewById(R.id.lblUrlQlub);
        cmdCopiar                                    = findViewById(R.id.cmdCopiar);
        cmdCompartilhar                              = findViewById(R.id.cmdCompartilhar);
        imgCopiarUrl                                 = findViewById(R.id.imgCopiarUrl);

        // The toolbar is set up with the Qlub variant of the back toolbar, while home is still
        // handled in onOptionsItemSelected.
        Apoio.carregaToolbarVoltarQlub(toolbar, this);

        // One OblevexClick, built on this activity, is set on all four clickable views.
        oblevexClick                                   = new OblevexClick(this);
        cmdCopiar                   .setOnClickListener(oblevexClick);
        cmdCompartilhar             .setOnClickListener(oblevexClick);
        imgCopiarUrl                .setOnClickListener(oblevexClick);
        lblUrlQlub                  .setOnClickListener(oblevexClick);
    }

    @Override
    public void carregaDados() throws Exception
    {
        preencheCamposTela();
        verificaStatusPedido();
        // Passes the URL just shown to Apoio.executaURL after the first status request has been
        // sent, so the status check is already under way.
        Apoio.executaURL(this, lblUrlQlub.getText().toString());
    }

    @Override
    public void obtemParametros() throws Exception
    {
        // The screen depends on this extra, because preencheCamposTela, every status request and
        // every exit path read or write its fields.
        statusPagamento     = (StatusPagamento) getIntent().getSerializableExtra("ITEM_STATUS_PAGTO");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);
        try
        {
            int id = item.getItemId();

            // Home behaves like back, and both leave through retornaAvisaPedidoLista instead of a
            // plain finish.
            if (id == android.R.id.home)
                retornaAvisaPedidoLista();
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e),
                    getString(R.string.atencao));
        }

        // True is returned for every item, so the menu event counts as handled.
        return true;
    }

    @Override
    public void onBackPressed()
    {
        try
        {
            // super.onBackPressed is not called, so back closes the screen only through the finish
            // in retornaAvisaPedidoLista.
            retornaAvisaPedidoLista();
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e),
                    getString(R.string.atencao));
        }
    }

    @Override
    public void onClick(View view)
    {
        try
        {
            // The button and the icon copy the URL and cmdCompartilhar shares it. Tapping the
            // label passes the URL to executaURL again instead of copying it.
            if(view == cmdCopiar)
                realizaCopiaUrl();
            else if(view == cmdCompartilhar)
                realizaCompartilhamentoUrl();
            else if(view == imgCopiarUrl)
                realizaCopiaUrl();
            else if(view == lblUrlQlub)
                Apoio.executaURL(this, lblUrlQlub.getText().toString());
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e),
                    getString(R.string.atencao));
        }

    }

    @Override
    public void onReceiveData(Class oClass, int iReqc, boolean bOK, Object... oResult)
    {
        // The base class sees every result first, and only status results are handled here.
        super.onReceiveData(oClass, iReqc, bOK, oResult);
        try
        {
            if (oClass == TaskRetornaStatusPagtoDigital.class)
                retornaTaskRetornaStatusPagtoDigital(bOK, oResult);
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e),
                    getString(R.string.atencao));
        }
    }

    @Override
    public void run()
    {
        try
        {
            // Runs on the main thread 15000 ms after a pending status. Each run sends exactly one
            // request, and the next run is posted only from that request's result.
            verificaStatusPedido();
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e),
                    getString(R.string.atencao));
        }
    }

    /**
     * Realiza a cópia da url do qlub
     *
     * @throws Exception Caso ocorra algum erro.
     */
    private void realizaCopiaUrl() throws Exception
    {
        ClipboardManager clipboard                              = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is whatever the label shows, which preencheCamposTela set from
        // sDsUrlQlub. "label" is only the description of the clip.
        ClipData clip                                           = android.content.ClipData.newPlainText("label", lblUrlQlub.getText().toString());
        clipboard                                               .setPrimaryClip(clip);
        // The confirmation dialog opens only after the clipboard has been set.
        new AlertaPadrao(this, null).abreDialogoPadrao(getString(R.string.msg_url_qlub_copiada_sucesso),
                getString(R.string.atencao));

    }

    /**
     * Realiza o compartilhamento do link do qlub
     * @throws Exception Caso ocorra algum erro.
     */
    private void realizaCompartilhamentoUrl() throws Exception
    {
        String sTextoUrl                                        = lblUrlQlub.getText().toString();

        Intent oIntent                                          = new Intent();
        // A plain-text ACTION_SEND shown through a chooser lets the user pick any app that takes
        // text, and the chooser title comes from R.string.pagto_qlub.
        oIntent                                                 .setAction(Intent.ACTION_SEND);
        oIntent                                                 .putExtra(Intent.EXTRA_TEXT, "" + sTextoUrl);
        oIntent                                                 .setType("text/plain");
        startActivity                                           (Intent.createChooser(oIntent, getString(R.string.pagto_qlub)));
    }

    /**
     * Preenche os campos da tela.
     * @throws Exception Caso ocorra algum erro.
     */
    private void preencheCamposTela() throws Exception
    {
        // Shows the URL received in the intent. Successful polls replace statusPagamento but never
        // rewrite this label, so the URL passed to executaURL stays the original one.
        lblUrlQlub.setText(statusPagamento.sDsUrlQlub);
    }

    /**
     * Inicializa a Task de verificação do status de determinado pedido
     * @throws Exception Caso ocorra algum erro.
     */
    private void verificaStatusPedido() throws Exception
    {
        HashMap<String, Object> mapRetorno                      = new HashMap<>();
        // The order code, under the key CdPedido, is the only value put in the request map.
        mapRetorno.put("CdPedido", statusPagamento.iCdPedido);
        String sObj                                             = Apoio.montaObjetoEnvioJSON(mapRetorno);
        TaskRetornaStatusPagtoDigital oTask                     = new TaskRetornaStatusPagtoDigital(this, this, sObj);
        oTask                                                   .execute();
    }

    /**
     * Método que irá tratar o retorno da task TaskRetornaStatusPagtoDigital
     * @param bOK Parâmetro que irá indicar se a task foi executada com Sucesso.
     * @param oResult Lista de objetos resultantes.
     * @throws Exception Caso ocorra algum erro.
     */
    private void retornaTaskRetornaStatusPagtoDigital(boolean bOK, Object... oResult) throws Exception
    {
        // After the user has left, results are discarded, so no finish and no new poll happen
        // after the exit.
        if(!bSaiuTela)
        {
            if (bOK)
            {
                // The returned status replaces the one received, so the result intent carries it.
                // Status 1 finishes with RESULT_OK, and 2 or 3 finish with RESULT_CANCELED. Any
                // other value polls again after 15000 ms.
                this.statusPagamento                = (StatusPagamento) oResult[0];
                // Built for every successful result, though only the final statuses 1, 2 and 3
                // pass it on.
                Intent oIntent                      = new Intent(this, FrmPedidoCarrinho.class);
                oIntent.putExtra("ITEM_STATUS_PAGTO", statusPagamento);

                if (statusPagamento.iNrStatusPagtoDigital == 1)
                    Apoio.finalizaActivity(this, Activity.RESULT_OK, oIntent);
                else if(statusPagamento.iNrStatusPagtoDigital == 2)
                    Apoio.finalizaActivity(this, Activity.RESULT_CANCELED, oIntent);
                else if(statusPagamento.iNrStatusPagtoDigital == 3)
                    Apoio.finalizaActivity(this, Activity.RESULT_CANCELED, oIntent);
                else if(!bSaiuTela)
                    handlerPoll.postDelayed(this, 15000);
            }
            else
            {
                // A failed request ends the screen with no retry. The last known status gets the
                // Qlub communication error message, and the result code is RESULT_CANCELED.
                Intent oIntent                              = new Intent(this, FrmPedidoCarrinho.class);
                // If the first request fails, this is the status received in the intent. After
                // earlier successes, it is the last status returned by the server.
                statusPagamento.sDsMensagem                 = getString(R.string.msg_erro_qlub_comunicacao);
                oIntent.putExtra("ITEM_STATUS_PAGTO", statusPagamento);
                Apoio.finalizaActivity(this, Activity.RESULT_CANCELED, oIntent);
            }
        }
    }

    /**
     * Avisa o usuário que ele pode verificar o pedido através da lista de pedidos.
     * @throws Exception Caso ocorra algum erro.
     */
    private void retornaAvisaPedidoLista() throws Exception
    {
        // Set before finishing, so a status result already on its way is dropped and schedules
        // nothing.
        bSaiuTela               = true;
        Intent oIntent                              = new Intent(this, FrmPedidoCarrinho.class);
        statusPagamento.sDsMensagem                 = getString(R.string.msg_pedido_lista);
        oIntent.putExtra("ITEM_STATUS_PAGTO", statusPagamento);
        // Result code 1 equals Activity.RESULT_FIRST_USER, which differs from RESULT_OK (-1) and
        // RESULT_CANCELED (0), so the caller can tell a user exit from a final payment status.
        Apoio.finalizaActivity(this, 1, oIntent);
    }
}
