/*
 * Shows a regulation text, received as HTML in the EXTRA_REGULAMENTO extra, in a WebView under a
 * fixed toolbar title. obtemParametros stores the text and carregaDados then passes it to
 * carregaWebView, so the extra must be read before the data is loaded. The toolbar's home arrow
 * closes the screen with RESULT_CANCELED.
 */
package oblevex.autoatendimento.telas;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.CustomWebViewClient;
import oblevex.java.Oblevex;

public class FrmRegulamento extends OblevexActivity {

    private Toolbar toolbar = null;
    private WebView webViewRegulamento = null;

    private String sDsRegulamentoFidelizacao = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because iniciaControles looks views up by id,
        // and findViewById only finds them once a layout is in place.
        setContentView(R.layout.frm_regulamento);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        toolbar = findViewById(R.id.toolbar);
        webViewRegulamento = findViewById(R.id.webViewRegulamento);

        //Exibe o botão de voltar na ToolBar
        Apoio.carregaToolbarVoltar(toolbar, this);
    }

    @Override
    public void obtemParametros() throws Exception {
        Intent intent = getIntent();

        // getStringExtra returns null when the extra is absent, and that null replaces the empty
        // default.
        sDsRegulamentoFidelizacao = intent.getStringExtra("EXTRA_REGULAMENTO");
    }

    @Override
    public void carregaDados() throws Exception {
        toolbar.setTitle(R.string.toolbar_regulamento);

        carregaWebView(sDsRegulamentoFidelizacao);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        try {
            if (item.getItemId() == android.R.id.home){
                Apoio.finalizaActivity(this, RESULT_CANCELED);
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }

        return true;
    }

    /**
     * SuppressLint silences the lint warning raised by enabling JavaScript.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public  void carregaWebView(String sDsRegulamentoFidelizacao) throws Exception{
        webViewRegulamento.getSettings().setJavaScriptEnabled(true);
        webViewRegulamento.getSettings().setDefaultTextEncodingName("UTF-8");
        // A wide viewport with overview mode scales a page laid out wider than the screen down to
        // fit its width.
        webViewRegulamento.getSettings().setUseWideViewPort(true);
        webViewRegulamento.getSettings().setLoadWithOverviewMode(true);
        // Clearing the cache, including disk files, before each load stops earlier content from
        // being reused.
        webViewRegulamento.clearCache(true);
        // Page navigation events go to CustomWebViewClient instead of the default handling.
        webViewRegulamento.setWebViewClient(new CustomWebViewClient(this));
        // The HTML is loaded as UTF-8 with a fixed non-null base URL and an empty history URL.
        webViewRegulamento.loadDataWithBaseURL("blarg://ignored",sDsRegulamentoFidelizacao, "text/html", "UTF-8","");
    }
}
