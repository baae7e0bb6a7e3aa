/*
 * Shows a web page in a WebView, using the URL and screen type read from the intent extras set by
 * FrmSobre.chamaTelaTermosPolitica. obtemParametros fills sURLExibicao and iTipoTela, and
 * carregaDados uses both to pick the toolbar title and load the page. obtemParametros must
 * therefore run before carregaDados, or the defaults "" and 0 are used. The toolbar's home item
 * finishes with RESULT_CANCELED.
 */
package oblevex.autoatendimento.telas;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.CustomWebViewClient;
import oblevex.java.Oblevex;

public class FrmTermos extends OblevexActivity {
    private Toolbar toolbar = null;
    private WebView webViewTermos = null;

    private String sURLExibicao = "";
    private int iTipoTela = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.frm_termos);
        super.onCreate(savedInstanceState);
    }
    // onCreate()

    @Override
    public void iniciaControles() throws Exception {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.webViewTermos = (WebView) findViewById(R.id.webViewTermos);

        Apoio.carregaToolbarVoltar(this.toolbar, this);
    }
    // iniciaControles()


    @Override
    public void carregaDados() throws Exception {
        // 0 = política, 1 = termos, 2 = onde posso utilizar
        if (this.iTipoTela == 0) {
            // A type other than 0, 1 or 2 leaves the toolbar title as the layout set it.
            this.toolbar.setTitle(R.string.toolbar_politica);
        } else if (this.iTipoTela == 1) {
            this.toolbar.setTitle(R.string.toolbar_termos);
        } else if (this.iTipoTela == 2) {
            this.toolbar.setTitle(R.string.toolbar_onde_posso_utilizar);
        }
        this.carregaWebView(this.sURLExibicao);
    }
    // carregaDados()


    @Override
    public void obtemParametros() throws Exception {
        Intent it = this.getIntent();
        // getStringExtra returns null when the extra is absent, and that null is passed on to
        // loadUrl.
        this.sURLExibicao = it.getStringExtra("URL_TERMOS_TIPO_TELA");
        // A missing type defaults to 0, the policy title.
        this.iTipoTela = it.getIntExtra("DEFINE_TERMOS_TIPO_TELA", 0);
    }
    // obtemParametros()


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        try {
            if (item.getItemId() == android.R.id.home) {
                // Finaliza tela
                Apoio.finalizaActivity(this, RESULT_CANCELED); // Sem argumentos
            }
        } catch (Exception err) {
            LogTrace.escreve(Oblevex.localErro(getClass(), err), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), err), getString(R.string.atencao));
        }
        return true;
    }
    // onOptionsItemSelected()



    /**
     * Carrega a página url na webview.
     *
     * @param sURL String
     *
     * @exception Exception
     */
    public void carregaWebView(String sURL) throws Exception {
        // Configurações para a web view
        WebSettings wbConfiguracao = this.webViewTermos.getSettings();
        // JavaScript is enabled before loadUrl, so scripts run on the first page load.
        wbConfiguracao.setJavaScriptEnabled(true);

        this.webViewTermos.loadUrl(sURL);

        wbConfiguracao = this.webViewTermos.getSettings();
        // Wide viewport together with overview mode zooms out until the page's layout width fits
        // the screen.
        wbConfiguracao.setUseWideViewPort(true);
        wbConfiguracao.setLoadWithOverviewMode(true);
        // Passing true also deletes the cache files on disk, not only the in-memory cache.
        this.webViewTermos.clearCache(true);

        CustomWebViewClient cliente = new CustomWebViewClient(this);
        // The client is attached after loadUrl, so CustomWebViewClient receives navigation events
        // only from this point on.
        this.webViewTermos.setWebViewClient(cliente);
    }
    // carregaWebView()
}
