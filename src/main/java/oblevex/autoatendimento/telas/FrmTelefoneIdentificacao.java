/*
 * Lets the user type a phone number into a masked field, prefilled from the
 * PREFS_TELEFONE_IDENTIFICACAO preference. On the confirm button, validaCampos strips the input to
 * digits, splits off a two-digit area code and pattern-checks the rest, showing a dialog for each
 * failure. On success the keyboard is hidden and the cleaned number goes back in the
 * TELEFONE_IDENTIFICACAO extra with RESULT_OK. The toolbar's home item finishes with
 * RESULT_CANCELED.
 */
package oblevex.autoatendimento.telas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mask.MaskedEditText;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class FrmTelefoneIdentificacao extends OblevexActivity implements View.OnClickListener {
    private Toolbar toolbar = null;
    private MaskedEditText txtTelefone = null;
    private FloatingActionButton fabConfirmar = null;

    private OblevexClick oblevexClick = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.frm_telefone_identificacao);
        // The layout is set before super.onCreate, so the views exist by the time the lookups in
        // iniciaControles run.
        super.onCreate(savedInstanceState);
    }
    // onCreate()

    @Override
    public void iniciaControles() throws Exception {
        // Associação
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.txtTelefone = (MaskedEditText) findViewById(R.id.txtTelefone);
        this.fabConfirmar = (FloatingActionButton) findViewById(R.id.fabConfirmar);

        // Configurando o toolbar.
        Apoio.carregaToolbarVoltar(this.toolbar, this);

        // Implementação do click
        this.oblevexClick = new OblevexClick(this);
        this.fabConfirmar.setOnClickListener(this.oblevexClick);
    }
    // iniciaControles()


    @Override
    public void carregaDados() throws Exception {
        // The default "" covers a missing preference, so the field keeps its empty mask unless a
        // number was saved.
        String sTelefone = Apoio.retornaPrefsValorString(this, "PREFS_TELEFONE_IDENTIFICACAO", "");
        if(!sTelefone.isEmpty()) {
            this.txtTelefone.setText(sTelefone);
        }
    }
    // carregaDados()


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



    @Override
    public void onClick(View v) {
        try {
            // Only the confirm button is wired to this listener, so every other view is ignored.
            if(v == this.fabConfirmar) {
                if(this.validaCampos()) {
                    // The keyboard is hidden before the screen finishes, so it does not linger
                    // over the previous screen.
                    fechaTeclado(this.txtTelefone);

                    String sTelefone = this.recuperaTelefoneFormatado();

                    // Argumentos de retorno
                    Intent it = new Intent(this, FrmPedidoCarrinho.class);
                    // The value holds only digits and periods; for example "(11) 91234-5678"
                    // becomes "11912345678".
                    it.putExtra("TELEFONE_IDENTIFICACAO", sTelefone);


                    // Finaliza tela
                    Apoio.finalizaActivity(this, RESULT_OK, it);
                }
            }
        } catch (Exception err) {
            LogTrace.escreve(Oblevex.localErro(getClass(), err), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), err), getString(R.string.atencao));
        }
    }
    // onClick()


    private String recuperaTelefoneFormatado() {
        // The character class keeps digits and '.', so mask characters such as parentheses, spaces
        // and dashes are removed.
        return this.txtTelefone.getText().toString().trim().replaceAll("[^\\d.]", "");
    }


    /**
     * Método responsável por fazer as validações necessárias do telefone informado.
     *
     * @return boolean
     * @exception Exception
     */
    private boolean validaCampos()throws Exception {
        // The area-code length is kept as a string and parsed with Integer.parseInt at each use.
        final String sMax_Numeros_Dd = "2";

        String sDDD = "";
        String sFone = "";

        String sTelefone = this.txtTelefone.getText().toString();
        sTelefone = sTelefone.replaceAll("[^\\d.]", ""); // Removendo todos os caracters especiais para validação

        // The input is split only when it has at least 2 digits. With fewer, sDDD stays
        // empty and the area-code-blank message is shown. For example "11912345678" splits into
        // "11" and "912345678".
        if (sTelefone.length() >= Integer.parseInt(sMax_Numeros_Dd)) {
            // DDD
            sDDD = sTelefone.substring(0, Integer.parseInt(sMax_Numeros_Dd));
            sFone = sTelefone.substring(Integer.parseInt(sMax_Numeros_Dd));

        }

        if (sDDD.length() > 0) {
            if (sDDD.length() < Integer.parseInt(sMax_Numeros_Dd)) {
                new AlertaPadrao(this, null).abreDialogoPadrao(getString(R.string.msg_erro_ddd_telefone_invalido), getString(R.string.atencao));
                return false;
            }
            // Input with only the two area-code digits, for example "11", leaves sFone empty and
            // shows the blank-phone message.
            if (sFone.length() > 0) {
                // Valida o número do telefone sem o DDD
                if (sFone.matches("(?:9[0-9]{1}|[1-5]{1})[0-9]{3}-?[0-9]{4}")) {
                    return true;
                } else {
                    new AlertaPadrao(this, null).abreDialogoPadrao(getString(R.string.msg_erro_telefone_invalido), getString(R.string.atencao));
                    return false;
                }
            } else {
                new AlertaPadrao(this, null).abreDialogoPadrao(getString(R.string.msg_erro_telefone_branco), getString(R.string.atencao));
                return false;
            }
        } else {
            new AlertaPadrao(this, null).abreDialogoPadrao(getString(R.string.msg_erro_ddd_telefone_branco), getString(R.string.atencao));
            return false;
        }
    }
    // validaCampos()

    private void fechaTeclado(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Flags 0 hides the keyboard no matter how it was opened. The window token comes from the
        // field that holds focus.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
