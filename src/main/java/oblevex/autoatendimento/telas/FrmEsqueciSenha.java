/*
 * Lets a user request password recovery by e-mail. The typed address is trimmed, checked for being
 * blank and checked against an e-mail pattern, and only then sent to TaskBuscaEmailRecuperarSenha
 * as a JSON payload. A button click (through an OblevexClick wrapper) and the Enter key on the
 * field both lead to the same validate-then-send path. Task results and dialog results come back
 * through onReceiveData, which routes them by the sending class. Closing the confirmation dialog
 * kept in dlgSucesso is what ends the screen with RESULT_OK.
 */
package oblevex.autoatendimento.telas;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.tasks.TaskBuscaEmailRecuperarSenha;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class FrmEsqueciSenha extends OblevexActivity implements
        View.OnClickListener,
        View.OnKeyListener {

    // Apresentacao
    private Toolbar toolbar;
    private EditText txtEmail;
    private Button cmdRecuperarSenha;
    /**
     * Set only when the server confirms the send. realizaRetornoAlertaPadrao compares it by
     * reference, so no other dialog can close the screen.
     */
    private AlertDialog dlgSucesso;

    private OblevexClick oblevexClick;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_esqueci_senha);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void iniciaControles() throws Exception {
        this.toolbar = findViewById(R.id.toolbar);
        this.txtEmail = findViewById(R.id.txtEmailRecuperarSenha);
        this.cmdRecuperarSenha = findViewById(R.id.cmdRecuperarSenha);

        Apoio.carregaToolbarVoltar(this.toolbar, this);

        this.oblevexClick = new OblevexClick(this);
        this.cmdRecuperarSenha.setOnClickListener(this.oblevexClick);

        this.txtEmail.setOnKeyListener(this);
    }


    @Override
    public void carregaDados() throws Exception {
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        super.onOptionsItemSelected(item);

        try {
            int id = item.getItemId();

            if (id == android.R.id.home)
                Apoio.finalizaActivity(this, RESULT_CANCELED);
        }catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }

        // Every menu item is reported as handled, even after an error dialog.
        return true;
    }


    @Override
    public void onClick(View view) {
        try {
            if (view == this.cmdRecuperarSenha) {
                if (validaCampos()) {
                    String sEmail = this.txtEmail.getText().toString().trim();
                    recuperaSenha(sEmail);
                }
            }
        }catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
    }


    @Override
    public void onReceiveData(Class classe, int metodo, boolean bSucesso, Object... obj) {
        super.onReceiveData(classe, metodo, bSucesso, obj);

        try {
            // Tasks and dialogs both report through this one callback, so the sending class picks
            // the handler. Other senders are ignored.
            if (classe == TaskBuscaEmailRecuperarSenha.class)
                retornaTaskBuscaEmailRecuperarSenha(bSucesso, obj);
            else if (classe == AlertaPadrao.class)
                realizaRetornoAlertaPadrao(obj);
        }catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
    }


    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        try {
            if (view == this.txtEmail) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (validaCampos()) {
                                String sEmail = this.txtEmail.getText().toString().trim();
                                recuperaSenha(sEmail);
                            }
                            // Enter is consumed on key-down even when validation fails. Enter
                            // key-up and every other key return false and reach the field.
                            return true;
                    }
                }
            }
        }catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }

        return false;
    }


    private boolean validaCampos() throws Exception {
        String sRegex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        String sEmail = this.txtEmail.getText().toString().trim();

        // A blank field gets its own message before the pattern check. Both failures move focus
        // back to the field.
        if (sEmail.length() <= 0) {
            Apoio.requisitarFoco(this.txtEmail, this);
            new AlertaPadrao(this, null).abreDialogoPadrao(getString(R.string.msg_erro_email_branco), getString(R.string.atencao));
            return false;
        }

        Pattern oPattern = Pattern.compile(sRegex);
        Matcher oMatcher = oPattern.matcher(sEmail);

        if (!oMatcher.matches()) {
            Apoio.requisitarFoco(this.txtEmail, this);
            new AlertaPadrao(this, null).abreDialogoPadrao(getString(R.string.msg_erro_email_invalido), getString(R.string.atencao));
            return false;
        }

        return true;
    }


    private void recuperaSenha(String sEmail) throws Exception {
        // The outcome arrives later in onReceiveData, not as a return value.
        String sJSONEnvio = Apoio.montaObjetoEnvioJSON(sEmail);
        new TaskBuscaEmailRecuperarSenha(this, this, sJSONEnvio).execute();
    }


    private void retornaTaskBuscaEmailRecuperarSenha(boolean bSucesso, Object... obj) throws Exception {
        if (bSucesso) {
            // On success, obj[0] is a boolean. If it is true, the success dialog opens with this
            // activity as its listener, so its closing is reported back. If it is false, a generic
            // failure message is shown. On failure, obj[0] carries the text to display.
            if (((boolean)obj[0]))
                this.dlgSucesso = new AlertaPadrao(this, this).abreDialogoPadrao(getString(R.string.msg_envio_senha_sucesso), getString(R.string.atencao));
            else
                new AlertaPadrao(this, null).abreDialogoPadrao(getString(R.string.msg_erro_esqueci_senha_falha), getString(R.string.atencao));
        }else
            new AlertaPadrao(this, null).abreDialogoPadrao(obj[0].toString(), getString(R.string.atencao));
    }


    private void realizaRetornoAlertaPadrao(Object[] obj) throws Exception {
        // obj[0] is the dialog's return code and obj[1] is the dialog itself. Only code 1 coming
        // from dlgSucesso finishes the screen with RESULT_OK; any other dialog result leaves it
        // open.
        int iRetorno = (int)obj[0];
        AlertDialog alertDialog = (AlertDialog)obj[1];

        if ((iRetorno == 1) && (alertDialog == this.dlgSucesso))
            Apoio.finalizaActivity(this, RESULT_OK);
    }
}
