/*
 * Asks for a password and hands it back to the screen that opened this one. iniciaControles wires
 * the confirm button through OblevexClick. onClick runs validaCampos, which rejects an empty or
 * blank entry with a dialog, and only then calls enviaTextoTelaAnterior. That method puts the
 * trimmed text in the TEXTO_PARAMETRO extra and finishes with RESULT_OK. The toolbar's home arrow
 * finishes with RESULT_CANCELED instead.
 */
package oblevex.autoatendimento.telas;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class FrmSenhaEnvio extends OblevexActivity implements View.OnClickListener {

    private Toolbar toolbar = null;
    private EditText txtSenhaEnvio = null;
    private FloatingActionButton fabConfirmarSenha = null;

    private OblevexClick oblevexClick = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because iniciaControles looks views up by id,
        // and findViewById only finds them once a layout is in place.
        setContentView(R.layout.frm_senha_envio);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        toolbar = findViewById(R.id.toolbar);
        txtSenhaEnvio = findViewById(R.id.txtSenhaEnvio);
        fabConfirmarSenha = findViewById(R.id.fabConfirmarSenha);

        //Exibe o botão de voltar na ToolBar
        Apoio.carregaToolbarVoltar(toolbar, this);

        oblevexClick = new OblevexClick(this);
        // The button's listener is an OblevexClick built around this activity rather than the
        // activity itself.
        fabConfirmarSenha.setOnClickListener(oblevexClick);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        try {
            // Only the home arrow closes the screen; every item returns true and counts as
            // handled.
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
    public void carregaDados() throws Exception {

    }

    @Override
    public void onClick(View v) {
        try {
            if (v == fabConfirmarSenha) {
                // The password is sent back only after validation passes; a failure leaves the
                // screen open with its error dialog.
                if(validaCampos()) enviaTextoTelaAnterior();
            }

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    private boolean validaCampos() throws Exception {
        String sSenha = txtSenhaEnvio.getText().toString().trim();

        // Trimming first means spaces alone count as empty: "   " fails and " abc " passes.
        if (sSenha.length() == 0) {
            new AlertaPadrao(this, null).abreDialogoPadrao(getString(R.string.msg_erro_senha_branco), getString(R.string.atencao));
            return false;
        }
        return true;
    }

    private void enviaTextoTelaAnterior() throws Exception {
        // The text is read and trimmed again, so the value sent equals what validaCampos checked.
        String sSenha = txtSenhaEnvio.getText().toString().trim();
        // This Intent names FrmPedidoCarrinho and serves as the result data that carries the
        // password.
        Intent intent = new Intent(this, FrmPedidoCarrinho.class);
        intent.putExtra("TEXTO_PARAMETRO", sSenha);

        Apoio.finalizaActivity(this, RESULT_OK, intent);
    }
}
