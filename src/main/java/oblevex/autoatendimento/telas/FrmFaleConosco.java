/*
 * Sends a free-text message from the user to the server. A click on the floating button, wrapped
 * by OblevexClick, is checked by validaCampos and then turned into a map of message, user code and
 * store code. That map is serialized to JSON for TaskFaleConosco. The task's outcome returns
 * through onReceiveData, which either clears the field and shows a success notice or shows the
 * text the task supplied on failure. Nothing is loaded up front, so carregaDados is empty.
 */
package oblevex.autoatendimento.telas;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashMap;
import java.util.Map;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.tasks.TaskFaleConosco;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class FrmFaleConosco extends OblevexActivity implements View.OnClickListener {

    // Apresentacao
    private Toolbar toolbar;
    private EditText txtMensagem;
    private FloatingActionButton fabEnviarMensagem;

    // Dados
    private OblevexClick oblevexClick;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_fale_conosco);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void iniciaControles() throws Exception {
        this.toolbar = findViewById(R.id.toolbar);
        this.txtMensagem = findViewById(R.id.txtMensagem);
        this.fabEnviarMensagem = findViewById(R.id.fabEnviarMensagem);

        Apoio.carregaToolbarVoltar(this.toolbar, this);

        this.oblevexClick = new OblevexClick(this);
        this.fabEnviarMensagem.setOnClickListener(this.oblevexClick);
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
    public void onClick(View v) {
        try {
            // Only the send button is handled. A validation failure stops the send after showing
            // its own dialog.
            if (v == this.fabEnviarMensagem) {
                if (validaCampos())
                    enviarMensagem();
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
            // Results from other classes are ignored. super.onReceiveData runs first for every
            // call.
            if (classe == TaskFaleConosco.class)
                retornaTaskFaleConosco(bSucesso, obj);
        }catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
    }


    private void enviarMensagem() throws Exception {
        // The message is trimmed again here, matching the text validaCampos measured.
        String sMensagem = this.txtMensagem.getText().toString().trim();

        Map mapEnvio = new HashMap();
        mapEnvio.put("DsMensagem", sMensagem);
        // The user code comes from Apoio.retornaUsuario. The store comes from the PREFS_LOJA
        // preference, which yields 0 when unset.
        mapEnvio.put("CdUsuario", Apoio.retornaUsuario(this).lCdUsuario);
        mapEnvio.put("CdLoja", Apoio.retornaPrefsValorInt(this, "PREFS_LOJA", 0));

        // Gera o JSON de envio a partir do mapa
        String sJSONEnvio = Apoio.montaObjetoEnvioJSON(mapEnvio);
        new TaskFaleConosco(this, this, sJSONEnvio).execute();
    }


    private boolean validaCampos() throws Exception {
        String sMensagem = this.txtMensagem.getText().toString().trim();

        if (sMensagem.length() <= 0) {
            Apoio.requisitarFoco(this.txtMensagem, this);
            new AlertaPadrao(this, null).abreDialogoPadrao(getString(R.string.msg_erro_mensagem_branco), getString(R.string.atencao));
            return false;
        }

        // Together with the blank check, this requires at least 5 characters after trimming. For
        // example, "oi" (2) is rejected with the minimum-length message, while "hello" (5) passes.
        if ((sMensagem.length() > 0) && (sMensagem.length() <= 4)) {
            Apoio.requisitarFoco(this.txtMensagem, this);
            new AlertaPadrao(this, null).abreDialogoPadrao(getString(R.string.msg_erro_minimo_caracteres), getString(R.string.atencao));
            return false;
        }

        return true;
    }


    private void retornaTaskFaleConosco(boolean bSucesso, Object... obj) throws Exception {
        // On failure, obj[0] holds the message to display. On success, obj is not read.
        if (bSucesso) {
            // The field is emptied only on success, so a failed send keeps the text for another
            // try.
            this.txtMensagem.setText("");
            new AlertaPadrao(this, null).abreDialogoPadrao(getString(R.string.msg_sucesso_envio_mensagem), getString(R.string.atencao));
        }else
            new AlertaPadrao(this, null).abreDialogoPadrao(obj[0].toString(), getString(R.string.atencao));
    }
}
