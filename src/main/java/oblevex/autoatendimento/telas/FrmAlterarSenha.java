/*
 * Changes the signed-in user's password. The user types the new password twice and submits either
 * with the floating button or with Enter in the confirmation field. Both paths run validaCampos
 * and, if it passes, realizarAtualizacao, which packs the user code, new password and device
 * record into a JSON payload and starts TaskAtualizarSenhaCliente. The task's answer comes back
 * through onReceiveData, which hands it to retornaTaskAtualizarSenhaCliente to either clear the
 * form and confirm success or show the message the task returned. The back arrow closes the screen
 * with RESULT_CANCELED.
 */
package oblevex.autoatendimento.telas;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.UsuarioAparelho;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.tasks.TaskAtualizarSenhaCliente;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class FrmAlterarSenha extends OblevexActivity implements View.OnClickListener, View.OnKeyListener {

    private Toolbar toolbar = null;

    private EditText txtAlterarSenha = null;
    private EditText txtConfAlterarSenha = null;

    private FloatingActionButton fabGravar = null;

    private TextInputLayout inputSenha = null;

    private OblevexClick oblevexClick = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_alterar_senha);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void carregaDados() throws Exception {

    }

    @Override
    public void iniciaControles() throws Exception {
        toolbar = findViewById(R.id.toolbar);
        txtAlterarSenha = findViewById(R.id.txtAlterarSenha);
        txtConfAlterarSenha = findViewById(R.id.txtConfAlterarSenha);
        fabGravar = findViewById(R.id.fabGravar);
        inputSenha = findViewById(R.id.inputSenha);
        Apoio.carregaToolbarVoltar(toolbar, this);
        Apoio.setaFonte(this, txtAlterarSenha, R.font.montmedio, false, false);
        // Both fields are masked after their font is set; masking changes only what is displayed,
        // not the text read back by getText.
        txtAlterarSenha.setTransformationMethod(new PasswordTransformationMethod());
        Apoio.setaFonte(this, txtConfAlterarSenha, R.font.montmedio, false, false);
        txtConfAlterarSenha.setTransformationMethod(new PasswordTransformationMethod());
        oblevexClick = new OblevexClick(this);
        fabGravar.setOnClickListener(oblevexClick);
        // Only the confirmation field listens for keys, so Enter submits from there but not from
        // the first field.
        txtConfAlterarSenha.setOnKeyListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            if (v == fabGravar) {
                if(validaCampos()) {
                    realizarAtualizacao();
                }
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            AlertaPadrao alerta = new AlertaPadrao(this, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    @Override
    public void onReceiveData(Class classe, int iMetodo, boolean bOK, Object... parametros) {
        // The superclass sees every result first; this screen only reacts to results tagged with
        // TaskAtualizarSenhaCliente's class and ignores the rest.
        super.onReceiveData(classe, iMetodo, bOK, parametros);
        try {
            if (classe == TaskAtualizarSenhaCliente.class) {
                retornaTaskAtualizarSenhaCliente(bOK, parametros);
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            AlertaPadrao alerta = new AlertaPadrao(this, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true, so every menu item counts as handled; only the home arrow does
        // something.
        super.onOptionsItemSelected(item);
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    Apoio.finalizaActivity(this, RESULT_CANCELED);
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            AlertaPadrao alerta = new AlertaPadrao(this, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
        return true;
    }

    private void realizarAtualizacao() throws Exception {
        // The password is trimmed here just as in validaCampos, so the value that was checked is
        // the value that is sent.
        String sSenha = txtAlterarSenha.getText().toString().trim();

        UsuariosMobile user = new UsuariosMobile();
        // Only the user code and the password are filled in; the code is read straight from the
        // stored user, so a stored user is assumed.
        user.lCdUsuario = Apoio.retornaUsuario(this).lCdUsuario;
        user.sDsSenha = sSenha;

        UsuarioAparelho token = Apoio.obtemAparelhoUsuario(this);

        // The payload has three keys: the user under UsuarioMobile, an empty string under Cliente
        // and the device record under Token, joined by Apoio.montaObjetoEnvioJSON.
        HashMap<String, Object> mapObjEnvioJSON = new HashMap<String, Object>();
        mapObjEnvioJSON.put("UsuarioMobile", user);
        mapObjEnvioJSON.put("Cliente", "");
        mapObjEnvioJSON.put("Token", token);
        String sJSON = Apoio.montaObjetoEnvioJSON(mapObjEnvioJSON);

        // The task runs asynchronously: this method returns at once and the outcome arrives later
        // in onReceiveData.
        new TaskAtualizarSenhaCliente(this, this, sJSON).execute();
    }

    private boolean validaCampos() throws Exception {
        // Checks run in a fixed order and stop at the first failure, which moves focus to the
        // field at fault and shows one dialog, so the user sees one problem at a time.
        String sSenha = txtAlterarSenha.getText().toString().trim();
        String sConfirmarSenha = txtConfAlterarSenha.getText().toString().trim();

        if(sSenha.length() <= 0) {
            Apoio.requisitarFoco(txtAlterarSenha, this);
            AlertaPadrao alerta = new AlertaPadrao(this, null);
            alerta.abreDialogoPadrao(getString(R.string.msg_erro_senha_branco), getString(R.string.atencao));
            return false;
        } else if(sSenha.length() < 8) {
            Apoio.requisitarFoco(txtAlterarSenha, this);
            AlertaPadrao alerta = new AlertaPadrao(this, null);
            alerta.abreDialogoPadrao(getString(R.string.msg_erro_senha_minimo_8), getString(R.string.atencao));
            return false;
        } else if(!Apoio.verificaCaracteresValidos(sSenha, 1)) {
            Apoio.requisitarFoco(txtAlterarSenha, this);
            AlertaPadrao alerta = new AlertaPadrao(this, null);
            alerta.abreDialogoPadrao(getString(R.string.msg_erro_senha_maiscula), getString(R.string.atencao));
            return false;
        } else if(!Apoio.verificaCaracteresValidos(sSenha, 2)) {
            Apoio.requisitarFoco(txtAlterarSenha, this);
            AlertaPadrao alerta = new AlertaPadrao(this, null);
            alerta.abreDialogoPadrao(getString(R.string.msg_erro_senha_minuscula), getString(R.string.atencao));
            return false;
        } else if(!Apoio.verificaCaracteresValidos(sSenha, 3)) {
            Apoio.requisitarFoco(txtAlterarSenha, this);
            AlertaPadrao alerta = new AlertaPadrao(this, null);
            alerta.abreDialogoPadrao(getString(R.string.msg_erro_senha_numero), getString(R.string.atencao));
            return false;
        } else if(sConfirmarSenha.length() <= 0) {
            Apoio.requisitarFoco(txtConfAlterarSenha, this);
            AlertaPadrao alerta = new AlertaPadrao(this, null);
            alerta.abreDialogoPadrao(getString(R.string.msg_erro_conf_senha_branco), getString(R.string.atencao));
            return false;
        } else if(!sConfirmarSenha.equals(sSenha)) {
            Apoio.requisitarFoco(txtConfAlterarSenha, this);
            AlertaPadrao alerta = new AlertaPadrao(this, null);
            alerta.abreDialogoPadrao(getString(R.string.msg_erro_conf_senha_invalido), getString(R.string.atencao));
            return false;
        }
        return true;
    }

    private void retornaTaskAtualizarSenhaCliente(boolean bOK, Object[] parametros) throws Exception {
        if(bOK) {
            // After success both fields are emptied and focus returns to the first, ready for
            // another change; the screen stays open.
            txtAlterarSenha.setText("");
            txtConfAlterarSenha.setText("");
            Apoio.requisitarFoco(txtAlterarSenha, this);
            AlertaPadrao alerta = new AlertaPadrao(this, null);
            alerta.abreDialogoPadrao(getString(R.string.msg_sucesso_atualizar_senha), getString(R.string.atencao));
        } else {
            AlertaPadrao alerta = new AlertaPadrao(this, null);
            // On failure the task's first parameter holds the message to show, and its toString is
            // used as is.
            alerta.abreDialogoPadrao(parametros[0].toString(), getString(R.string.atencao));
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Stays false, so every key other than the Enter press on the confirmation field,
        // including the Enter release, goes on to normal handling; it is also the result after an
        // exception.
        boolean bRetorno = false;
        try {
            if(v == txtConfAlterarSenha) {
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    if(keyCode == KeyEvent.KEYCODE_ENTER) {
                        if(validaCampos()) {
                            realizarAtualizacao();
                        }
                        // The Enter press is consumed whether or not validation passes, so the
                        // field's default handling of that press does not run.
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            AlertaPadrao alerta = new AlertaPadrao(this, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
        return bRetorno;
    }
}
