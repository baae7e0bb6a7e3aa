/*
 * Lets a user request a password-recovery code by phone. validaCampos checks the DDD and number
 * fields and builds the digit string kept in sTelefoneUsuario. A button click or Enter in the
 * number field then sends that phone, the store code and authentication type 2 to
 * TaskGeraTokenAutenticacao. A successful reply opens FrmAutenticacaoTelefone with request code
 * 43, and when that screen returns RESULT_OK its Intent is passed straight on as this screen's
 * result. Each callback logs any exception and shows it in a dialog.
 */
package oblevex.autoatendimento.telas;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.UsuarioAutenticacao;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.tasks.TaskGeraTokenAutenticacao;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class FrmRecuperarSenhaTelefone extends OblevexActivity implements View.OnClickListener, View.OnKeyListener {

    private Toolbar toolbar = null;
    private EditText txtDDDTelefoneRecuperarSenha = null;
    private EditText txtTelefoneRecuperarSenha = null;
    private Button cmdRecuperarSenha = null;

    private AlertDialog dlgSucesso = null;

    private OblevexClick oblevexClick = null;

    /**
     * Fixed at 2 in this class; it goes into the token request and into the authentication
     * screen's extras, and selects the phone branch in geraTokenAutenticacao.
     */
    private int iCdTipoAutenticacao = 2;
    /**
     * DDD plus number without hyphens. It is rebuilt on every validation and read later when the
     * request and the next screen's extras are built.
     */
    private String sTelefoneUsuario = "";

    private AlertDialog dlgErro = null;

    private UsuariosMobile usuarioDados = null;

    /**
     * Loaded in carregaDados; its iCdLoja is read when building the request and the next Intent,
     * so both need carregaDados to have run first.
     */
    private Loja loja = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because iniciaControles looks views up by id,
        // and findViewById only finds them once a layout is in place.
        setContentView(R.layout.frm_recuperar_senha_telefone);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        toolbar = findViewById(R.id.toolbar);
        txtDDDTelefoneRecuperarSenha = findViewById(R.id.txtDDDTelefoneRecuperarSenha);
        txtTelefoneRecuperarSenha = findViewById(R.id.txtTelefoneRecuperarSenha);
        cmdRecuperarSenha = findViewById(R.id.cmdRecuperarSenha);

        //Exibe o botão de voltar na ToolBar
        Apoio.carregaToolbarVoltar(toolbar, this);

        oblevexClick = new OblevexClick(this);
        cmdRecuperarSenha.setOnClickListener(oblevexClick);
        // Enter in the number field triggers the same validation and request as the button; see
        // onKey.
        txtTelefoneRecuperarSenha.setOnKeyListener(this);
    }

    @Override
    public void obtemParametros() throws Exception {

    }

    @Override
    public void carregaDados() throws Exception {
        loja = Apoio.retornaDadosLoja(this);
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

    @Override
    public void onClick(View v) {
        try {
            if (v == cmdRecuperarSenha) {
                // The token is requested only when every field passes; otherwise validaCampos has
                // already shown its own error dialog.
                if (validaCampos()) geraTokenAutenticacao();
            }

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    @Override
    public void onReceiveData(Class classe, int iNroSolicitacao, boolean bSucesso, Object... objs) {
        super.onReceiveData(classe, iNroSolicitacao, bSucesso, objs);

        try {

            // Dispatches on the class that produced the callback: a dialog button press or the
            // token task's reply.
            if (classe == AlertaPadrao.class) realizaRetornoAlertaPadrao(objs);
            else if (classe == TaskGeraTokenAutenticacao.class) retornaTaskGeraTokenAutenticacao(bSucesso, objs);

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    @Override
    protected void onActivityResult(int iRequestCode, int iResultCode, Intent data) {
        super.onActivityResult(iRequestCode, iResultCode, data);

        // 43 matches the request code used in chamaTelaAutenticacaoTelefone; a cancelled or other
        // result leaves this screen open.
        if (iRequestCode == 43 && iResultCode == RESULT_OK) {
            try {
                usuarioDados = (UsuariosMobile) data.getSerializableExtra("DADOS_USUARIO_AUTENTICACAO");

                // The authentication screen's Intent is forwarded unchanged, so its
                // DADOS_USUARIO_AUTENTICACAO extra reaches this screen's caller.
                Apoio.finalizaActivity(this, RESULT_OK, data);
            } catch (Exception e) {
                LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
                new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
            }
        }
    }

    @Override
    public boolean onKey(View v, int iCode, KeyEvent event) {
        try {
            // Only the key-down of Enter on the number field acts, so one press sends one request;
            // the key-up and other keys return false and keep their normal handling.
            if (v == txtTelefoneRecuperarSenha && event.getAction() == KeyEvent.ACTION_DOWN && iCode == KeyEvent.KEYCODE_ENTER) {
                if(validaCampos()) geraTokenAutenticacao();

                return true;
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }

        return false;
    }

    private boolean validaCampos() throws Exception {
        String sTelefone = txtTelefoneRecuperarSenha.getText().toString().trim();
        String sDDD = txtDDDTelefoneRecuperarSenha.getText().toString().trim();

        // For example, DDD "11" and number "91234-5678" give "11912345678". The field is set
        // before the checks, so it changes even when validation then fails.
        sTelefoneUsuario = sDDD + sTelefone;
        sTelefoneUsuario = sTelefoneUsuario.replace("-", "");

        // The checks run in order and stop at the first failure, focusing the offending field and
        // showing one message.
        if (sDDD.length() <= 0) {
            Apoio.requisitarFoco(txtDDDTelefoneRecuperarSenha, this);
            new AlertaPadrao(this, null).abreDialogoPadrao(getString(R.string.msg_erro_ddd_telefone_branco), getString(R.string.atencao));
            return false;
        }
        else if (sDDD.length() < 2) {
            Apoio.requisitarFoco(txtDDDTelefoneRecuperarSenha, this);
            new AlertaPadrao(this, null).abreDialogoPadrao(getString(R.string.msg_erro_ddd_telefone_invalido), getString(R.string.atencao));
            return false;
        } else if (sTelefone.length() <= 0) {
            Apoio.requisitarFoco(txtTelefoneRecuperarSenha, this);
            new AlertaPadrao(this, null).abreDialogoPadrao(getString(R.string.msg_erro_telefone_branco), getString(R.string.atencao));
            return false;
        } else if(!sTelefone.matches("(?:9[0-9]{1}|[1-5]{1})[0-9]{3}-?[0-9]{4}")){
            Apoio.requisitarFoco(txtTelefoneRecuperarSenha, this);
            new AlertaPadrao(this, null).abreDialogoPadrao(getString(R.string.msg_erro_telefone_invalido), getString(R.string.atencao));
            return false;
        }

        return true;
    }

    /**
     * Packs the phone, authentication type, server message, token lifetime in milliseconds and
     * store code as extras for the authentication screen.
     */
    private void chamaTelaAutenticacaoTelefone(int iCdTipoAutenticacao, String sDsMsgTokenEnviado, int iNrTempoExpiraTokenEmMillis) {
        Intent intent = new Intent(this, FrmAutenticacaoTelefone.class);
        intent.putExtra("TELEFONE_USUARIO", sTelefoneUsuario);
        intent.putExtra("TIPO_AUTENTICACAO", iCdTipoAutenticacao);
        intent.putExtra("MENSAGEM_AUTENTICACAO", sDsMsgTokenEnviado);
        intent.putExtra("TEMPO_EXPIRACAO_TOKEN", iNrTempoExpiraTokenEmMillis);
        intent.putExtra("CODIGO_LOJA", loja.iCdLoja);

        startActivityForResult(intent,43);
    }

    private void retornaTaskGeraTokenAutenticacao(boolean bSucesso, Object... objs) {
        // The first slot holds the server's message on both success and failure.
        String sMsgRetorno = (String) objs[0];

        if (bSucesso) {
            // On success the second slot carries the token's expiry time, which is passed on to
            // the next screen in milliseconds.
            UsuarioAutenticacao usuarioAutenticacao = (UsuarioAutenticacao) objs[1];
            chamaTelaAutenticacaoTelefone(iCdTipoAutenticacao, sMsgRetorno, usuarioAutenticacao.iNrTempoExpiraTokenEmMillis);

        } else {
            dlgErro = new AlertaPadrao(this, null).abreDialogoPadrao(sMsgRetorno, getString(R.string.atencao));
        }
    }

    private void geraTokenAutenticacao() throws Exception {
        HashMap<String, Object> params = new HashMap<>();

        // Marks this as the initial token request; the store code ties the request to the current
        // store.
        params.put("TOKEN_INICIAL", true);
        params.put("CD_TIPO_AUTENTICACAO", iCdTipoAutenticacao);
        params.put("TELEFONE", sTelefoneUsuario);
        params.put("CD_LOJA", loja.iCdLoja);

        if (iCdTipoAutenticacao == 2) params.put("TELEFONE", sTelefoneUsuario);

        String sJsonEnvio = Apoio.montaObjetoEnvioJSON(params);
        new TaskGeraTokenAutenticacao(this, this, sJsonEnvio).execute();
    }

    private void realizaRetornoAlertaPadrao(Object... objs) throws Exception {
        // The dialog callback passes the pressed button as an int and the dialog that raised it;
        // only button 1 on the dialog held in dlgSucesso acts.
        int botao = (int) objs[0];
        AlertDialog dialog = (AlertDialog) objs[1];

        if (botao == 1 && dialog == dlgSucesso) {

            // Returns RESULT_OK with the user data kept from the authentication result.
            Intent intent = new Intent(this, FrmLogin.class);
            intent.putExtra("DADOS_USUARIO_AUTENTICACAO", usuarioDados);
            Apoio.finalizaActivity(this, RESULT_OK, intent);
        }
    }
}
