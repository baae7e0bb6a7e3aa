/*
 * Lets the user edit one extra field of an order, picked by the TIPO_OBSERVACAO extra: free-text
 * notes (1), a CPF (2) or a change amount (3). obtemParametros reads the incoming text, type and
 * required flag into fields that iniciaControles and carregaDados then use to show the one
 * matching input and prefill it, so it has to run before them. Tapping the button validates only
 * that input and, if it passes, closes the screen with RESULT_OK and an intent carrying the
 * trimmed text and the type. The back arrow closes it with RESULT_CANCELED.
 */
package oblevex.autoatendimento.telas;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mask.MaskedEditText;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.AuxClientes;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.TrocoTextWatcher;
import oblevex.java.Oblevex;

public class FrmAdicionarObservacoesGenerico extends OblevexActivity implements View.OnClickListener {

    private Toolbar toolbar = null;

    private EditText txtGenericoObservacao = null;
    private MaskedEditText txtGenericoCPF = null;
    private EditText txtGenericoTroco = null;
    private FloatingActionButton fabGenerico = null;
    private TextView lblTituloCampoComplemento = null;

    /**
     * Incoming text from TEXTO_PARAMETRO; in the change case carregaDados overwrites it with the
     * scaled value it puts into the field.
     */
    private String sTextoParametro = "";
    /**
     * Selects the input. 0, the default when the extra is missing, matches no branch, so nothing
     * is shown, prefilled or checked, and an empty text is returned.
     */
    private int iTipoObservacao = 0;
    /**
     * When false, an empty field passes validation in every mode; when true, an empty field stops
     * the return and shows a dialog.
     */
    private boolean bObrigatorio = false;

    private OblevexClick oblevexClick = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_adicionar_observacoes_generico);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        toolbar = findViewById(R.id.toolbar);
        txtGenericoObservacao = findViewById(R.id.txtGenericoObservacao);
        txtGenericoCPF = findViewById(R.id.txtGenericoCPF);
        txtGenericoTroco = findViewById(R.id.txtGenericoTroco);
        fabGenerico = findViewById(R.id.fabGenerico);
        lblTituloCampoComplemento = findViewById(R.id.lblTituloCampoComplemento);
        Apoio.carregaToolbarVoltar(toolbar, this);
        // Exactly one of the three inputs is made visible and the label gets the matching suffix;
        // for any other type the layout's own label and visibility are left as they are.
        if(iTipoObservacao == 1) {
            lblTituloCampoComplemento.setText(getString(R.string.complemento) + " - " + getString(R.string.observacoes));
            txtGenericoObservacao.setVisibility(View.VISIBLE);
            txtGenericoCPF.setVisibility(View.GONE);
            txtGenericoTroco.setVisibility(View.GONE);
        } else if(iTipoObservacao == 2) {
            lblTituloCampoComplemento.setText(getString(R.string.complemento) + " - " + getString(R.string.cpf));
            txtGenericoObservacao.setVisibility(View.GONE);
            txtGenericoCPF.setVisibility(View.VISIBLE);
            txtGenericoTroco.setVisibility(View.GONE);
        } else if(iTipoObservacao == 3) { // Troco
            lblTituloCampoComplemento.setText(getString(R.string.complemento) + " - " + getString(R.string.hint_troco));
            // The watcher is attached only in the change mode, so the note and CPF inputs get no
            // formatting from it.
            TrocoTextWatcher trocoTextWatcher = new TrocoTextWatcher(txtGenericoTroco, this);
            txtGenericoTroco.addTextChangedListener(trocoTextWatcher);
            txtGenericoObservacao.setVisibility(View.GONE);
            txtGenericoCPF.setVisibility(View.GONE);
            txtGenericoTroco.setVisibility(View.VISIBLE);
        }
        oblevexClick = new OblevexClick(this);
        fabGenerico.setOnClickListener(oblevexClick);
    }

    @Override
    public void carregaDados() throws Exception {
        if(iTipoObservacao == 3) {
            // Example: if the incoming text converts to 12.5, the field gets
            // String.valueOf(125.0), which is "125.0".
            double dbValor = Apoio.converteNumeroFormatadoParaDouble(this, sTextoParametro.trim());
            sTextoParametro = String.valueOf(dbValor * 10);
            txtGenericoTroco.setText(sTextoParametro);
        } else if(iTipoObservacao == 1) {
            txtGenericoObservacao.setText(sTextoParametro.trim());
        } else if(iTipoObservacao == 2){
            // The saved customer is looked up up front but only used when no CPF was passed in.
            AuxClientes auxCliente = Apoio.retornaCliente(this);
            // A passed-in CPF wins and is stripped of dots and dashes before going into the masked
            // field, e.g. "111.222.333-44" becomes "11122233344".
            if(sTextoParametro.length() > 0) {
                txtGenericoCPF.setText(sTextoParametro.replace("-", "").replace(".", ""));
            } else {
                // Otherwise the customer's stored document fills the field as stored; the field
                // stays empty when there is no customer or that value is blank.
                if(auxCliente != null) {
                    if (auxCliente.sDsCnpjCpf.length() > 0) {
                        txtGenericoCPF.setText(auxCliente.sDsCnpjCpf);
                    }
                }
            }
        }
    }

    @Override
    public void obtemParametros() throws Exception {
        Intent intent = getIntent();
        sTextoParametro = intent.getStringExtra("TEXTO_PARAMETRO");
        iTipoObservacao = intent.getIntExtra("TIPO_OBSERVACAO", 0);
        bObrigatorio = intent.getBooleanExtra("OBRIGATORIO", false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled by returning true; only the home arrow acts, closing
        // without a result intent.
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

    @Override
    public void onClick(View v) {
        try {
            // Only the floating button is handled; when validation fails nothing is sent back,
            // since validaCampos has already shown its dialog.
            if(v == fabGenerico) {
                if(validaCampos()) {
                    enviaTextoTelaAnterior();
                }
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            AlertaPadrao alertaPadrao = new AlertaPadrao(this, null);
            alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    private boolean validaCampos() throws Exception {
        // Stays false and serves as the failure result; every passing path returns true directly.
        boolean bRetorno = false;

        if(iTipoObservacao == 2) { // CPF
            // Commas, dots, slashes and dashes are removed before the length is counted, so
            // "111.222.333-44" counts as 11 characters.
            String sCampoCPF = txtGenericoCPF.getText().toString().trim().replaceAll("[.,/,-]", "");

            if(sCampoCPF.length() == 0) {
                if(!bObrigatorio)
                    return true;
                AlertaPadrao alerta = new AlertaPadrao(this, null);
                alerta.abreDialogoPadrao(getString(R.string.msg_erro_cpf_em_branco), getString(R.string.atencao));
                return bRetorno;
            } else { // Há um CPF
                // Only strings shorter than 12 characters go through the CPF checks; 12 or more
                // pass this branch unchecked. Apoio.verificaCPFValido runs first, and a string it
                // accepts is still rejected when shorter than 11, e.g. 10 digits.
                if(sCampoCPF.length() < 12) { // é cpf
                    if(!Apoio.verificaCPFValido(sCampoCPF)) { // CPF é inválido
                        AlertaPadrao alerta = new AlertaPadrao(this, null);
                        alerta.abreDialogoPadrao(getString(R.string.msg_erro_cpf_invalido), getString(R.string.atencao));
                        return bRetorno;
                    } else if (sCampoCPF.length() < 11) {
                        AlertaPadrao alert = new AlertaPadrao(this, null);
                        alert.abreDialogoPadrao(getString(R.string.msg_erro_cpf_invalido), getString(R.string.atencao));
                        return bRetorno;
                    }
                }
            }
        } else if(iTipoObservacao == 1) { // observacao
            // Note and change only test for emptiness; any non-blank content is accepted.
            String sCampoObservacao = txtGenericoObservacao.getText().toString().trim();
            if(sCampoObservacao.length() == 0) {
                if(bObrigatorio) {
                    AlertaPadrao alerta = new AlertaPadrao(this, null);
                    alerta.abreDialogoPadrao(getString(R.string.msg_erro_observacao_em_branco), getString(R.string.atencao));
                    return bRetorno;
                }
            }
        } else if(iTipoObservacao == 3) { // troco
            String sCampoTroco = txtGenericoTroco.getText().toString().trim();
            if(sCampoTroco.length() == 0) {
                if(bObrigatorio) {
                    AlertaPadrao alerta = new AlertaPadrao(this, null);
                    alerta.abreDialogoPadrao(getString(R.string.msg_erro_troco_em_branco), getString(R.string.atencao));
                    return bRetorno;
                }
            }
        }

        // Also reached for types outside 1 to 3, which have nothing to validate.
        return true;
    }

    private void enviaTextoTelaAnterior() throws Exception {
        String sTextoRetorno = "";
        // The CPF is returned as the field's trimmed text, not stripped of punctuation as it was
        // for validation; type 0 returns an empty string.
        if(iTipoObservacao == 1)
            sTextoRetorno = txtGenericoObservacao.getText().toString().trim();
        else if(iTipoObservacao == 2)
            sTextoRetorno = txtGenericoCPF.getText().toString().trim();
        else if(iTipoObservacao == 3)
            sTextoRetorno = txtGenericoTroco.getText().toString().trim();

        // The reply reuses the TEXTO_PARAMETRO and TIPO_OBSERVACAO keys this screen reads, so the
        // receiver can tell which field came back; FrmPedidoCarrinho is named as the explicit
        // target class.
        Intent intent = new Intent(this, FrmPedidoCarrinho.class);
        intent.putExtra("TEXTO_PARAMETRO", sTextoRetorno);
        intent.putExtra("TIPO_OBSERVACAO", iTipoObservacao); // 1 - Observacoes | 2 - CPF | 3 - Troco
        Apoio.finalizaActivity(this, RESULT_OK, intent);
    }
}
