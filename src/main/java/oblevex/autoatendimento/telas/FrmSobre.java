/*
 * Shows an about screen with the app's version name and build date, an underlined e-mail label and
 * web-site label, two rows that open FrmTermos, and a phone row. iniciaControles looks up the
 * views and sends every click through one shared listener. carregaDados fills the texts and fonts
 * and decides whether lnlProcon is shown. onClick picks the action by comparing the clicked view
 * with the stored fields. The web-site and e-mail actions start external apps through intents, and
 * the policy and terms rows start FrmTermos with a screen-type code and a URL.
 */
package oblevex.autoatendimento.telas;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class FrmSobre extends OblevexActivity implements View.OnClickListener {
    private Toolbar toolbar = null;

    private TextView lblVersaoApp = null;
    private TextView lblDataVersaoApp = null;
    private TextView lblDesenvolvedorWebSite = null;
    private TextView lblDesenvolvedorEmail = null;
    private TextView lblNomeApp = null;
    private TextView lblDesenvolvido = null;

    private LinearLayout lnlAreaTermos = null;
    private LinearLayout lnlAreaPolitica = null;

    private TextView lblTelefoneProcon = null;
    private LinearLayout lnlProcon = null;

    private OblevexClick oblevexClick = null;

    private Loja lojaDados = null; // Dados da Loja

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before the layout is inflated, so the status bar is hidden
        // from the first frame.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout is set before super.onCreate, and this order must be kept: every findViewById
        // in iniciaControles returns null until a content view exists.
        super.setContentView(R.layout.frm_sobre);
        super.onCreate(savedInstanceState);
    }
    // onCreate()


    @Override
    public void iniciaControles() throws Exception {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.lblVersaoApp = (TextView) findViewById(R.id.lblVersaoApp);
        this.lblDataVersaoApp = (TextView) findViewById(R.id.lblDataVersaoApp);
        this.lblDesenvolvedorWebSite = (TextView) findViewById(R.id.lblDesenvolvedorWebSite);
        this.lblDesenvolvedorEmail = (TextView) findViewById(R.id.lblDesenvolvedorEmail);
        this.lblNomeApp = (TextView) findViewById(R.id.lblNomeApp);
        this.lblDesenvolvido = (TextView) findViewById(R.id.lblDesenvolvido);
        this.lnlAreaPolitica = (LinearLayout) findViewById(R.id.lnlAreaPolitica);
        this.lnlAreaTermos = (LinearLayout) findViewById(R.id.lnlAreaTermos);
        this.lblTelefoneProcon = (TextView) super.findViewById(R.id.lblTelefoneProcon);
        this.lnlProcon = (LinearLayout) super.findViewById(R.id.lnlProcon);

        Apoio.carregaImagemVoltarSobre(this.toolbar, this);

        // A single OblevexClick wraps this activity for all four clickable views. onClick then tells
        // them apart by comparing the view reference.
        this.oblevexClick = new OblevexClick(this);
        this.lblDesenvolvedorEmail.setOnClickListener(this.oblevexClick);
        this.lblDesenvolvedorWebSite.setOnClickListener(this.oblevexClick);
        this.lnlAreaPolitica.setOnClickListener(this.oblevexClick);
        this.lnlAreaTermos.setOnClickListener(this.oblevexClick);

        // Deixar com sublinhado
        this.lblDesenvolvedorWebSite.setPaintFlags(this.lblDesenvolvedorWebSite.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        this.lblDesenvolvedorEmail.setPaintFlags(this.lblDesenvolvedorEmail.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
    // iniciaControles()

    @Override
    public void carregaDados() throws Exception {
        String sVersao = getString(R.string.versao); // Versão
        // Flags 0 asks only for basic package data, which is enough for versionName; a lookup
        // failure is a checked exception and leaves carregaDados through its throws clause.
        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        String versaoAplicativo = pInfo.versionName; // Versão do APP

        // The label reads as the localized "version" word, a space, and the package versionName,
        // for example "Versão 2.4.1".
        this.lblVersaoApp.setText(sVersao + " " + versaoAplicativo);
        this.lblDataVersaoApp.setText(Apoio.getDataHoraCompilacao()); // Data da versão

        // Setando fonte personalizada
        Apoio.setaFonte(this, this.lblNomeApp, R.font.montmedio, false, false);
        Apoio.setaFonte(this, this.lblDataVersaoApp, R.font.montmedio, false, false);
        Apoio.setaFonte(this, this.lblDesenvolvedorEmail, R.font.montmedio, false, false);
        Apoio.setaFonte(this, this.lblDesenvolvedorWebSite, R.font.montmedio, false, false);
        Apoio.setaFonte(this, this.lblVersaoApp, R.font.montmedio, false, false);
        Apoio.setaFonte(this, this.lblDesenvolvido, R.font.montmedio, false, false);
        // The phone label is the only call that passes true as the fourth argument; every other
        // label uses false, false.
        Apoio.setaFonte(this, this.lblTelefoneProcon, R.font.montmedio, true, false);

        this.lojaDados = Apoio.retornaDadosLoja(this);
        // The || short-circuits, so the isEmpty check runs only when lojaDados is non-null. Both a
        // missing store and an empty phone hide the row and skip the setText below.
        if (this.lojaDados == null || this.lojaDados.sDsTelefoneProcon.isEmpty()) {
            // Não exibe o telefone do Procon
            this.lnlProcon.setVisibility(View.GONE);
            return;
        }

        this.lblTelefoneProcon.setText(this.lojaDados.sDsTelefoneProcon);
        // The row is set VISIBLE explicitly, so it shows even when the layout declares it hidden.
        this.lnlProcon.setVisibility(View.VISIBLE);
    }
    // carregaDados()


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored and the method always returns true, which consumes
        // every menu item, not only home.
        super.onOptionsItemSelected(item);

        try {
            if (item.getItemId() == android.R.id.home) {
                // Finaliza tela
                Apoio.finalizaActivity(this, RESULT_CANCELED); // Sem argumentos
            }
        } catch (Exception err) {
            // Failures are logged to the app's error file first and then shown to the user in a
            // dialog, so the activity stays open.
            LogTrace.escreve(Oblevex.localErro(getClass(), err), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), err), getString(R.string.atencao));
        }
        return true;
    }
    // onOptionsItemSelected()


    @Override
    public void onClick(View v) {
        try {
            // Views are matched by reference, so only the four views wired in iniciaControles
            // trigger an action. Any other view falls through silently.
            if (v == this.lblDesenvolvedorWebSite) {
                this.abreLinkSiteOblevex();
            } else if (v == this.lblDesenvolvedorEmail) {
                this.enviaEmailDesenvolvedor();
            } else if (v == this.lnlAreaPolitica) {
                // The codes 0 and 1 select the policy URL and the terms URL inside
                // chamaTelaTermosPolitica.
                this.chamaTelaTermosPolitica(0);
            } else if (v == this.lnlAreaTermos) {
                this.chamaTelaTermosPolitica(1);
            }
        } catch (Exception err) {
            LogTrace.escreve(Oblevex.localErro(getClass(), err), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), err), getString(R.string.atencao));
        }
    }
    // onClick()


    private void enviaEmailDesenvolvedor() throws Exception {
        // ACTION_SENDTO with a mailto URI limits the handlers to e-mail apps. The same address is
        // also put in EXTRA_EMAIL for apps that read the recipient from there.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.oblevex_email), null));
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.oblevex_email)});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.oblevex_contato_desenvolvedor));
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_corpo_email));

        // The chooser is shown every time. If no app can handle the intent, startActivity throws,
        // and onClick catches it and shows the dialog.
        this.startActivity(Intent.createChooser(sendIntent, getString(R.string.enviar_email)));
    }
    // enviaEmailDesenvolvedor()


    private void abreLinkSiteOblevex() throws Exception {
        // The URL comes from a string resource and opens in whichever app handles ACTION_VIEW for
        // it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.oblevex_site_completo)));
        this.startActivity(intent);
    }
    // abreLinkSiteOblevex()


    private void chamaTelaTermosPolitica(int iTipoTela) throws Exception {
        // 0 = política, 1 = termos, outro valor = onde posso utilizar
        Intent it = new Intent(this, FrmTermos.class);
        // These extra keys must match those read in FrmTermos.obtemParametros. Any code other than
        // 0 or 1 gets the "onde posso utilizar" URL, and FrmTermos gives a title only to 0, 1 and
        // 2.
        it.putExtra("DEFINE_TERMOS_TIPO_TELA", iTipoTela);
        if (iTipoTela == 0) {
            it.putExtra("URL_TERMOS_TIPO_TELA", this.getString(R.string.url_politica));
        } else if (iTipoTela == 1) {
            it.putExtra("URL_TERMOS_TIPO_TELA", this.getString(R.string.url_termos));
        } else {
            it.putExtra("URL_TERMOS_TIPO_TELA", this.getString(R.string.url_onde_posso_utilizar));
        }
        this.startActivity(it);
    }
    // chamaTelaTermosPolitica()
}
