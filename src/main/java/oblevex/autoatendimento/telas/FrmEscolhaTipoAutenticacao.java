/*
 * Lets the user choose how to receive an authentication token, either by the email card (type 1)
 * or by the crdAutenticacaoWhatsapp card (type 2), with type 1 preselected. The phone and email
 * come in as intent extras, and the store loaded in carregaDados supplies the highlight colour and
 * the store code. The confirm button sends these to TaskGeraTokenAutenticacao, whose result
 * arrives through onReceiveData. On success FrmAutenticacao opens with request 38, and when it
 * returns RESULT_OK this screen finishes with RESULT_OK too; on failure the server's message is
 * shown in a dialog.
 */
package oblevex.autoatendimento.telas;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.UsuarioAutenticacao;
import oblevex.autoatendimento.tasks.TaskGeraTokenAutenticacao;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class FrmEscolhaTipoAutenticacao extends OblevexActivity implements View.OnClickListener {

    private Toolbar toolbar = null;
    private MaterialCardView crdAutenticacaoEmail = null;
    private MaterialCardView crdAutenticacaoWhatsapp = null;
    private FloatingActionButton fabConfirmar = null;

    private OblevexClick oblevexClick = null;

    private String sTelefoneUsuario = "";
    private String sEmailUsuario = "";
    /**
     * Starts at 1 to match the email card, which carregaDados draws highlighted.
     */
    private int iCdTipoAutenticacao = 1;

    private AlertDialog dlgErro = null;

    private Loja loja = null;
    /**
     * Colour of the selected card's border, either the store's custom colour or the app default.
     */
    private int iCorBordaCardAutenticacao = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_escolha_tipo_autenticacao);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        toolbar = findViewById(R.id.toolbar);
        crdAutenticacaoEmail = findViewById(R.id.crdAutenticacaoEmail);
        crdAutenticacaoWhatsapp = findViewById(R.id.crdAutenticacaoWhatsapp);
        fabConfirmar = findViewById(R.id.fabConfirmar);

        Apoio.carregaToolbarVoltar(toolbar, this);

        oblevexClick = new OblevexClick(this);

        // The two cards only toggle the selection, while the confirm button goes through
        // oblevexClick; all three end up in onClick.
        crdAutenticacaoEmail.setOnClickListener(this);
        crdAutenticacaoWhatsapp.setOnClickListener(this);
        fabConfirmar.setOnClickListener(oblevexClick);
    }

    @Override
    public void carregaDados() throws Exception {
        loja = Apoio.retornaDadosLoja(this);

        // The store's colour is used only when personalisation exists and its flag equals 1.
        // sDsCorApp must be a string Color.parseColor accepts, such as "#FF5722"; otherwise
        // parseColor throws IllegalArgumentException.
        if (loja != null && loja.personalizacao != null && loja.personalizacao.iFlPersonalizarAutoatend == 1) {
            iCorBordaCardAutenticacao = Color.parseColor(loja.personalizacao.sDsCorApp);
        } else {
            iCorBordaCardAutenticacao = ContextCompat.getColor(this, R.color.cor_app);
        }

        // Only the email card is coloured here, which shows the default type 1 as selected.
        crdAutenticacaoEmail.setStrokeColor(iCorBordaCardAutenticacao);
    }

    @Override
    public void obtemParametros() throws Exception {
        // getStringExtra returns null when the caller omitted the extra, and that null replaces
        // the "" default.
        sTelefoneUsuario = getIntent().getStringExtra("TELEFONE_USUARIO");
        sEmailUsuario = getIntent().getStringExtra("EMAIL_USUARIO");
    }

    @Override
    public void onReceiveData(Class classe, int iTask, boolean bSucesso, Object... valores) {
        super.onReceiveData(classe, iTask, bSucesso, valores);

        // Only results of the token task are handled.
        if (classe == TaskGeraTokenAutenticacao.class) {
            retornaTaskGeraTokenAutenticacao(bSucesso, valores);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class is called first, and this method always returns true, so the menu event
        // counts as consumed.
        super.onOptionsItemSelected(item);

        try {
            // Respond to the action bar's Up/Home button
            if (item.getItemId() == android.R.id.home) {
                Apoio.finalizaActivity(this, RESULT_CANCELED);
            }
        } catch (Exception erro) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), erro), Apoio.getPathLogs(this), Apoio.getArqErr());

            AlertaPadrao alerta = new AlertaPadrao(this, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), erro),
                    getString(R.string.atencao));
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        try {
            if (v == crdAutenticacaoEmail) {
                // Selecting a card gives it the highlight colour and resets the other card to
                // colorPrimary, so only one card looks selected.
                iCdTipoAutenticacao = 1;

                crdAutenticacaoEmail.setStrokeColor(iCorBordaCardAutenticacao);
                crdAutenticacaoWhatsapp.setStrokeColor(ContextCompat.getColor(this, R.color.colorPrimary));
            } else if (v == crdAutenticacaoWhatsapp) {
                iCdTipoAutenticacao = 2;

                crdAutenticacaoWhatsapp.setStrokeColor(iCorBordaCardAutenticacao);
                crdAutenticacaoEmail.setStrokeColor(ContextCompat.getColor(this, R.color.colorPrimary));
            } else if (v == fabConfirmar) {
                geraTokenAutenticacao();
            }
        } catch (Exception erro) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), erro), Apoio.getPathLogs(this), Apoio.getArqErr());

            AlertaPadrao alerta = new AlertaPadrao(this, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), erro),
                    getString(R.string.atencao));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from FrmAutenticacao (request 38) closes this screen; a cancel
        // leaves the user here to choose again.
        if (resultCode == RESULT_OK && requestCode == 38) {
            try {
                Apoio.finalizaActivity(this, RESULT_OK);
            } catch (Exception erro) {
                LogTrace.escreve(Oblevex.localErro(this.getClass(), erro), Apoio.getPathLogs(this), Apoio.getArqErr());

                AlertaPadrao alerta = new AlertaPadrao(this, null);
                alerta.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), erro),
                        getString(R.string.atencao));
            }
        }
    }

    /**
     * Envia os parâmetros para a geração do token de autenticação.
     */
    private void geraTokenAutenticacao() throws Exception {
        HashMap<String, Object> mapEnvio = new HashMap<>();
        // TOKEN_INICIAL is always true on this screen. The phone and the store code are always
        // sent, and the store code requires carregaDados to have loaded loja.
        mapEnvio.put("TOKEN_INICIAL", true);
        mapEnvio.put("CD_TIPO_AUTENTICACAO", iCdTipoAutenticacao);
        mapEnvio.put("TELEFONE", sTelefoneUsuario);
        mapEnvio.put("CD_LOJA", loja.iCdLoja);

        // The email goes into the payload only for type 1; type 2 relies on the phone alone.
        if (iCdTipoAutenticacao == 1) {
            mapEnvio.put("EMAIL", sEmailUsuario);
        }

        String sJson = Apoio.montaObjetoEnvioJSON(mapEnvio);

        TaskGeraTokenAutenticacao task = new TaskGeraTokenAutenticacao(this, this, sJson);
        task.execute();
    }

    /**
     * Ação realizada após executar a task de geração do token de autenticação.
     *
     * @param bSucesso
     * @param valores
     */
    private void retornaTaskGeraTokenAutenticacao(boolean bSucesso, Object... valores) {
        // valores[0] is read as the message on both outcomes; on success valores[1] holds the
        // UsuarioAutenticacao.
        String sMensagem = (String) valores[0];

        if (bSucesso) {
            int iNrTempoExpiraTokenEmMillis;

            UsuarioAutenticacao usuarioAutenticacao = (UsuarioAutenticacao) valores[1];
            // The token lifetime in milliseconds is passed on unchanged for FrmAutenticacao to
            // use.
            iNrTempoExpiraTokenEmMillis = usuarioAutenticacao.iNrTempoExpiraTokenEmMillis;

            iniciaTelaAutenticacao(sMensagem, iNrTempoExpiraTokenEmMillis);
        } else {
            AlertaPadrao alerta = new AlertaPadrao(this, null);
            // The dialog is kept in dlgErro, and the user stays on this screen to retry.
            dlgErro = alerta.abreDialogoPadrao(sMensagem, getString(R.string.atencao));
        }
    }

    /**
     * Inicia para a Tela de Autenticacao.
     */
    private void iniciaTelaAutenticacao(String sMensagem, int iNrTempoExpiraTokenEmMillis) {
        // The phone, the chosen type, the server message, the expiry time and the store code are
        // forwarded; the email is not.
        Intent telaAutenticacao = new Intent(this, FrmAutenticacao.class);
        telaAutenticacao.putExtra("TELEFONE_USUARIO", sTelefoneUsuario);
        telaAutenticacao.putExtra("TIPO_AUTENTICACAO", iCdTipoAutenticacao);
        telaAutenticacao.putExtra("MENSAGEM_AUTENTICACAO", sMensagem);
        telaAutenticacao.putExtra("TEMPO_EXPIRACAO_TOKEN", iNrTempoExpiraTokenEmMillis);
        telaAutenticacao.putExtra("CODIGO_LOJA", loja.iCdLoja);

        // Request 38 is the code onActivityResult waits for to finish this screen.
        startActivityForResult(telaAutenticacao, 38);
    }
}
