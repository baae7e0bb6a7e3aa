/*
 * Shows HTML content fetched for a store in a WebView with a transparent background.
 * obtemParametros reads the store code from the Intent, carregaDados passes it to
 * TaskDadosCompartilhamento, and the task's reply comes back through onReceiveData, which hands it
 * to retornaTaskDadosCompartilhamento. On success that method loads the HTML held in the returned
 * DadosAdmin, first replacing the word white with the store's configured colour when one is set.
 * On failure it shows the task's message in a dialog.
 */
package oblevex.autoatendimento.telas;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.model.DadosAdmin;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.tasks.TaskDadosCompartilhamento;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class FrmPorqueComprarConosco extends OblevexActivity {

    private Toolbar toolbar = null;
    private WebView webViewPorqueComprar = null;

    private DadosAdmin dadosAdmin = null;

    /**
     * Store code read from the CdLoja extra and serialised into the task request; it stays 0 until
     * obtemParametros runs.
     */
    private int iCdLoja = 0;
    private Loja loja = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because iniciaControles looks views up by id,
        // and findViewById only finds them once a layout is in place.
        setContentView(R.layout.frm_porque_comprar_conosco);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        toolbar = findViewById(R.id.toolbar);
        webViewPorqueComprar = findViewById(R.id.webViewPorqueComprar);

        // Exibe botão de voltar na toolbar
        Apoio.carregaImagemVoltarSobre(toolbar,this);

        //Seta o fundo como transparente
        webViewPorqueComprar.setBackgroundColor(Color.TRANSPARENT);

        //Habilita JavaScript no webView
        webViewPorqueComprar.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void carregaDados() throws Exception {
        obtemDadosPorqueComprar();
    }

    @Override
    public void obtemParametros() throws Exception {
        Intent intent = getIntent();
        // The caller must supply CdLoja as an Integer extra; the cast unboxes it into iCdLoja.
        iCdLoja = (int) intent.getSerializableExtra("CdLoja");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        try {
            // Only the toolbar's home arrow closes the screen, with RESULT_CANCELED; every item
            // still returns true below, so each event counts as handled.
            if (item.getItemId() == android.R.id.home){
                Apoio.finalizaActivity(this, RESULT_CANCELED);
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }

        return true;
    }

    @Override
    public void onReceiveData(Class classe, int iNroSolicitacao, boolean bSucesso, Object... objs) {
        super.onReceiveData(classe, iNroSolicitacao, bSucesso, objs);

        try {
            // Callbacks from any other sender are ignored here once the base class has seen them.
            if (classe == TaskDadosCompartilhamento.class) retornaTaskDadosCompartilhamento(bSucesso, objs);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    private void obtemDadosPorqueComprar() throws Exception {
        // Only the store code goes into the request JSON.
        String sJsonEnvio = Apoio.montaObjetoEnvioJSON(iCdLoja);
        new TaskDadosCompartilhamento(this, this, sJsonEnvio).execute();
    }

    private void retornaTaskDadosCompartilhamento(boolean bSucesso, Object... objs) throws Exception {
        if (bSucesso) {

            // On success the task puts a DadosAdmin in the first slot, and its
            // sDsHTMLDescricaoCliente field supplies the page body.
            dadosAdmin = (DadosAdmin) objs[0];
            loja = Apoio.retornaDadosLoja(this);

            // A store without personalisation, or a null or empty color, leaves the HTML untouched.
            // Otherwise every literal, case-sensitive "white" is replaced, including inside text or
            // longer words. For example, "color:white" becomes "color:" followed by the configured
            // value.
            if (loja.personalizacao != null && loja.personalizacao.sDsCorTransparenteInicio != null && !loja.personalizacao.sDsCorTransparenteInicio.equals("")) {
                String sTexto = dadosAdmin.sDsHTMLDescricaoCliente.replace("white", loja.personalizacao.sDsCorTransparenteInicio);
                // With a null base URL the WebView gives the page about:blank as its origin, so
                // relative links in the HTML do not resolve against any site.
                webViewPorqueComprar.loadDataWithBaseURL(null,sTexto, "text/html", "UTF-8", null);
            }
            else {
                webViewPorqueComprar.loadDataWithBaseURL(null,dadosAdmin.sDsHTMLDescricaoCliente, "text/html", "UTF-8", null);
            }

        } else {
            // On failure the first slot holds the message to show, so toString() displays it as it
            // is.
            new AlertaPadrao(this, null).abreDialogoPadrao(objs[0].toString(), getString(R.string.atencao));
        }
    }
}
