/*
 * Android screen that loads the signed-in user's customer record from a server task, fills the
 * form with it, validates edits and sends them back. carregaDados calls obtemMeusDados, which
 * starts TaskDadosCliente. The result comes back through onReceiveData, and
 * retornaTaskDadosCliente splits the stored phone into DDD and number before it fills the fields.
 * Saving starts from either the floating button or the Enter key on the CPF field. Both paths run
 * validaCampos and call atualizarDadosUsuario only when it returns true; on success,
 * retornaTaskAtualizaDadosCliente rebuilds the record from the fields and stores it locally
 * through Apoio.armazenaCliente.
 */
package oblevex.autoatendimento.telas;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mask.MaskedEditText;

import java.util.HashMap;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.AuxClientes;
import oblevex.autoatendimento.model.UsuarioAparelho;
import oblevex.autoatendimento.tasks.TaskAtualizarDadosCliente;
import oblevex.autoatendimento.tasks.TaskDadosCliente;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

/**
 * The activity is the key listener itself, while the save button's listener is an OblevexClick
 * built on it; onClick picks out the button by comparing the view reference.
 */
public class FrmMeusDados extends OblevexActivity implements View.OnClickListener, View.OnKeyListener {
    private Toolbar toolbar = null;
    private EditText txtNomeMeusDados = null;
    private EditText txtEmailMeusDados = null;
    private MaskedEditText txtDataNascMeusDados = null;
    private EditText txtDDDMeusDados = null;
    private MaskedEditText txtTelefoneMeusDados = null;
    private MaskedEditText txtCPFMeusDados = null;
    private FloatingActionButton fabGravarMeusDados = null;
    /**
     * Written only when TaskDadosCliente succeeds; the save path never reads it and builds a fresh
     * AuxClientes from the field text instead.
     */
    private AuxClientes clientesDados = null;
    private OblevexClick oblevexClick = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any findViewById reached from the base
        // class's onCreate already finds these views.
        setContentView(R.layout.frm_meus_dados);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.txtNomeMeusDados = (EditText) findViewById(R.id.txtNomeMeusDados);
        this.txtEmailMeusDados = (EditText) findViewById(R.id.txtEmailMeusDados);
        this.txtDataNascMeusDados = (MaskedEditText) findViewById(R.id.txtDataNascMeusDados);
        this.txtDDDMeusDados = (EditText) findViewById(R.id.txtDDDMeusDados);
        this.txtTelefoneMeusDados = (MaskedEditText) findViewById(R.id.txtTelefoneMeusDados);
        this.txtCPFMeusDados = (MaskedEditText) findViewById(R.id.txtCPFMeusDados);
        this.fabGravarMeusDados = (FloatingActionButton) findViewById(R.id.fabGravarMeusDados);

        Apoio.carregaToolbarVoltar(this.toolbar, this);

        // The save button is routed through an OblevexClick wrapping this activity instead of
        // registering the activity directly.
        this.oblevexClick = new OblevexClick(this);
        this.fabGravarMeusDados.setOnClickListener(this.oblevexClick);

        // Only the CPF field gets the key listener, so pressing Enter there runs the same
        // validate-then-save path as the button.
        this.txtCPFMeusDados.setOnKeyListener(this);
    }

    @Override
    public void carregaDados() throws Exception {
        // Loading is asynchronous: the fields stay as laid out until TaskDadosCliente reports back
        // through onReceiveData.
        this.obtemMeusDados();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        try {
            // The toolbar's home arrow closes the screen with RESULT_CANCELED.
            if (item.getItemId() == android.R.id.home) {
                Apoio.finalizaActivity(this, RESULT_CANCELED);
            }
        } catch (Exception e) {
            // Exceptions are written to the error log file and shown in a dialog, so a failing
            // handler does not end the activity.
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        try {
            // Other views that reach this listener are ignored.
            if (v == this.fabGravarMeusDados) {
                if (this.validaCampos()) {
                    this.atualizarDadosUsuario();
                }
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    @Override
    public void onReceiveData(Class OblevexClass, int OblevexCode, boolean bSucess, Object... objects) {
        // The base handling runs first, and then the sender class decides which handler receives
        // the task result; results from any other class are left to the base class.
        super.onReceiveData(OblevexClass, OblevexCode, bSucess, objects);
        try {
            if (OblevexClass == TaskAtualizarDadosCliente.class) {
                this.retornaTaskAtualizaDadosCliente(bSucess, objects);
            } else if (OblevexClass == TaskDadosCliente.class) {
                this.retornaTaskDadosCliente(bSucess, objects);
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    /**
     * Método responsável por validar todos os campos
     *
     * @return Indica se todos os dados são validos
     */
    private boolean validaCampos() throws Exception {
        // Starts true and becomes false at the first failing check. Fields are checked in the
        // order name, e-mail, birth date, DDD, phone, CPF. Because the checks are nested, at most
        // one dialog opens and focus moves to the first bad field.
        boolean bRet = true;

        String sNome = this.txtNomeMeusDados.getText().toString().trim();
        String sEmail = this.txtEmailMeusDados.getText().toString().trim();
        String sDDD = this.txtDDDMeusDados.getText().toString().trim();
        String sTelefone = this.txtTelefoneMeusDados.getText().toString().trim();
        String sCPF = this.txtCPFMeusDados.getText().toString().trim();
        String sDataNascimento = this.txtDataNascMeusDados.getText().toString().trim();

        // Removes the characters held in R.string.ponto and R.string.traco, so the CPF check sees
        // only what is left after the mask separators are gone.
        String sCPFModificado = sCPF.replace(FrmMeusDados.this.getString(R.string.ponto), "").replace(FrmMeusDados.this.getString(R.string.traco), "");

        if (sNome.length() > 0) {
            if (sEmail.length() > 0) {
                if (sEmail.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                    // Birth date is optional: an empty field skips both date checks.
                    if (sDataNascimento.length() > 0) {
                        // A date of any length other than 10 characters, for example one still
                        // being typed, or one refused by Apoio.dataValida, gets the invalid-date
                        // message. A date that is well formed but refused by
                        // Apoio.validaDataNascimento gets its own message.
                        if (sDataNascimento.length() == 10 && Apoio.dataValida(sDataNascimento)) {
                            if (!Apoio.validaDataNascimento(sDataNascimento)) {
                                bRet = false;
                                Apoio.requisitarFoco(this.txtDataNascMeusDados, this);
                                new AlertaPadrao(FrmMeusDados.this, null).abreDialogoPadrao(FrmMeusDados.this.getString(R.string.msg_erro_data_nasc_maior_data_sistema), FrmMeusDados.this.getString(R.string.atencao));
                            }
                        } else {
                            bRet = false;
                            Apoio.requisitarFoco(this.txtDataNascMeusDados, this);
                            new AlertaPadrao(FrmMeusDados.this, null).abreDialogoPadrao(FrmMeusDados.this.getString(R.string.msg_erro_data_nasc_invalida), FrmMeusDados.this.getString(R.string.atencao));
                        }
                    }
                    // DDD and phone are checked only when the date checks passed, which keeps the
                    // rule of one dialog at a time.
                    if (bRet) {
                        if (sDDD.length() > 0) {
                            // A blank DDD and a one-character DDD such as "1" get different
                            // messages; this method sets no upper length limit.
                            if (sDDD.length() >= 2) {
                                if (sTelefone.length() > 0) {
                                    // The phone must be either 9 and any digit, or a single digit
                                    // from 1 to 5, then three digits, an optional dash and four
                                    // digits. So "91234-5678" and "3234-5678" pass, while
                                    // "6234-5678" fails.
                                    if (sTelefone.matches("(?:9[0-9]{1}|[1-5]{1})[0-9]{3}-?[0-9]{4}")) {
                                        // CPF is optional: if nothing is left after stripping, the
                                        // check is skipped.
                                        if (sCPFModificado.length() > 0) {
                                            if (!Apoio.verificaCPFValido(sCPFModificado)) {
                                                bRet = false;
                                                Apoio.requisitarFoco(this.txtCPFMeusDados, this);
                                                new AlertaPadrao(FrmMeusDados.this, null).abreDialogoPadrao(FrmMeusDados.this.getString(R.string.msg_erro_cpf_invalido), FrmMeusDados.this.getString(R.string.atencao));
                                            }
                                        }
                                    } else {
                                        bRet = false;
                                        Apoio.requisitarFoco(this.txtTelefoneMeusDados, this);
                                        new AlertaPadrao(FrmMeusDados.this, null).abreDialogoPadrao(FrmMeusDados.this.getString(R.string.msg_erro_telefone_invalido), FrmMeusDados.this.getString(R.string.atencao));
                                    }
                                } else {
                                    bRet = false;
                                    Apoio.requisitarFoco(this.txtTelefoneMeusDados, this);
                                    new AlertaPadrao(FrmMeusDados.this, null).abreDialogoPadrao(FrmMeusDados.this.getString(R.string.msg_erro_telefone_branco), FrmMeusDados.this.getString(R.string.atencao));
                                }
                            } else {
                                bRet = false;
                                Apoio.requisitarFoco(this.txtDDDMeusDados, this);
                                new AlertaPadrao(FrmMeusDados.this, null).abreDialogoPadrao(FrmMeusDados.this.getString(R.string.msg_erro_ddd_telefone_invalido), FrmMeusDados.this.getString(R.string.atencao));
                            }
                        } else {
                            bRet = false;
                            Apoio.requisitarFoco(this.txtDDDMeusDados, this);
                            new AlertaPadrao(FrmMeusDados.this, null).abreDialogoPadrao(FrmMeusDados.this.getString(R.string.msg_erro_ddd_telefone_branco), FrmMeusDados.this.getString(R.string.atencao));
                        }
                    }
                } else {
                    bRet = false;
                    Apoio.requisitarFoco(this.txtEmailMeusDados, this);
                    new AlertaPadrao(FrmMeusDados.this, null).abreDialogoPadrao(FrmMeusDados.this.getString(R.string.msg_erro_email_invalido), FrmMeusDados.this.getString(R.string.atencao));
                }
            } else {
                bRet = false;
                Apoio.requisitarFoco(this.txtEmailMeusDados, this);
                new AlertaPadrao(FrmMeusDados.this, null).abreDialogoPadrao(FrmMeusDados.this.getString(R.string.msg_erro_email_branco), FrmMeusDados.this.getString(R.string.atencao));
            }
        } else {
            bRet = false;
            Apoio.requisitarFoco(this.txtNomeMeusDados, this);
            new AlertaPadrao(FrmMeusDados.this, null).abreDialogoPadrao(FrmMeusDados.this.getString(R.string.msg_erro_nome_branco), FrmMeusDados.this.getString(R.string.atencao));
        }

        return bRet;
    }

    /**
     * Método responsável por atualizar os dados do usuário
     *
     * @throws Exception Propaga quaisquer erros
     */
    private void atualizarDadosUsuario() throws Exception {

        // Reads and trims the fields again in the same way as validaCampos, which both callers run
        // first.
        String sNome = this.txtNomeMeusDados.getText().toString().trim();
        String sEmail = this.txtEmailMeusDados.getText().toString().trim();
        String sDDD = this.txtDDDMeusDados.getText().toString().trim();
        String sTelefone = this.txtTelefoneMeusDados.getText().toString().trim();
        String sCPF = this.txtCPFMeusDados.getText().toString().trim();
        String sDataNascimento = this.txtDataNascMeusDados.getText().toString().trim();

        String sCPFModificado = sCPF.replace(FrmMeusDados.this.getString(R.string.ponto), "").replace(FrmMeusDados.this.getString(R.string.traco), "");
        // The DDD is joined to the phone with the dash removed; for example "11" and "91234-5678"
        // become "11912345678".
        String sTelefoneModificado = sDDD + sTelefone.replace(FrmMeusDados.this.getString(R.string.traco), "");

        AuxClientes auxClientes = new AuxClientes();
        auxClientes.sDsNome = sNome;
        auxClientes.sDsTelefone = sTelefoneModificado;
        auxClientes.sDsCnpjCpf = sCPFModificado;
        auxClientes.sDsEmail = sEmail;
        // The long user code is narrowed to int for iCdIdExterno.
        auxClientes.iCdIdExterno = (int) Apoio.retornaUsuario(this).lCdUsuario;
        // The identification field carries the same joined DDD and phone string as the telephone
        // field.
        auxClientes.sDsIdentificacao = sTelefoneModificado;
        auxClientes.sDtNascimento = sDataNascimento;

        UsuarioAparelho usuarioAparelho = Apoio.obtemAparelhoUsuario(this);

        // The request body is a map with the keys "UsuarioMobile" (empty), "Cliente" and "Token"
        // (the device record), serialized by Apoio.montaObjetoEnvioJSON.
        HashMap<Object, Object> hashMap = new HashMap<>();
        hashMap.put("UsuarioMobile", "");
        hashMap.put("Cliente", auxClientes);
        hashMap.put("Token", usuarioAparelho);
        String sJson = Apoio.montaObjetoEnvioJSON(hashMap);

        // The task's answer arrives later through onReceiveData, where
        // retornaTaskAtualizaDadosCliente handles it.
        new TaskAtualizarDadosCliente(this, this, sJson).execute();
    }

    /**
     * Método responsável por obter os dados do cliente
     *
     * @throws Exception Propaga quaisquer erros
     */
    public void obtemMeusDados() throws Exception {
        // The request body is only the user's code as a string, serialized to JSON.
        String sJSon = Apoio.montaObjetoEnvioJSON(String.valueOf(Apoio.retornaUsuario(this).lCdUsuario));
        new TaskDadosCliente(FrmMeusDados.this, FrmMeusDados.this, sJSon).execute();
    }

    /**
     * Método responsável gerenciar o retorno da TaskAtualizaDadosCliente
     *
     * @param sucess Indica se o código de retorno foi de sucesso ou erro
     * @param values Objetos retornados pela task
     */
    private void retornaTaskAtualizaDadosCliente(boolean sucess, Object... values) throws Exception {
        // On success the stored record is rebuilt from the current field text, stripped and joined
        // in the same way as the request, so the local copy holds the values that were sent.
        if (sucess) {
            String sDDD = this.txtDDDMeusDados.getText().toString().trim();
            String sTelefone = this.txtTelefoneMeusDados.getText().toString().trim();
            String sNome = this.txtNomeMeusDados.getText().toString().trim();
            String sCPF = this.txtCPFMeusDados.getText().toString().trim();
            String sEmail = this.txtEmailMeusDados.getText().toString().trim();
            String sDataNascimento = this.txtDataNascMeusDados.getText().toString().trim();

            String sCPFModificado = sCPF.replace(FrmMeusDados.this.getString(R.string.ponto), "").replace(FrmMeusDados.this.getString(R.string.traco), "");
            String sTelefoneModificado = sTelefone.replace(FrmMeusDados.this.getString(R.string.traco), "");

            StringBuilder sDDDTelefone = new StringBuilder();
            sDDDTelefone.append(sDDD);
            sDDDTelefone.append(sTelefoneModificado);

            AuxClientes auxClientes = new AuxClientes();
            auxClientes.iCdIdExterno = (int) Apoio.retornaUsuario(this).lCdUsuario;
            auxClientes.sDsEmail = sEmail;
            auxClientes.sDsNome = sNome;
            auxClientes.sDsTelefone = sDDDTelefone.toString();
            auxClientes.sDsCnpjCpf = sCPFModificado;
            auxClientes.sDsIdentificacao = sDDDTelefone.toString();
            auxClientes.sDtNascimento = sDataNascimento;

            Apoio.armazenaCliente(this, auxClientes);

            new AlertaPadrao(FrmMeusDados.this, null).abreDialogoPadrao(FrmMeusDados.this.getString(R.string.msg_atualizado_sucesso), FrmMeusDados.this.getString(R.string.atencao));
        } else {
            // On failure values[0] is shown as the message, so the task has to supply at least one
            // value.
            new AlertaPadrao(FrmMeusDados.this, null).abreDialogoPadrao(values[0].toString(), FrmMeusDados.this.getString(R.string.atencao));
        }
    }

    /**
     * Método responsável gerenciar o retorno da TaskDadosCliente
     *
     * @param sucess Indica se o código de retorno foi de sucesso ou erro
     * @param values Objetos retornados pela task
     */
    private void retornaTaskDadosCliente(boolean sucess, Object... values) throws Exception {
        if (sucess) {
            // values[0] must be an AuxClientes. It is stored locally before the fields are filled.
            this.clientesDados = (AuxClientes) values[0];
            Apoio.armazenaCliente(FrmMeusDados.this, clientesDados);
            // The stored phone is split by Apoio helpers into the part shown in the DDD field and
            // the part shown in the phone field.
            String telefoneTotal = Apoio.recuperarDDDTelefone(this.clientesDados.sDsTelefone);
            String DDD = telefoneTotal;
            String telefone = Apoio.removerDDDTelefone(this.clientesDados.sDsTelefone);

            this.txtNomeMeusDados.setText(this.clientesDados.sDsNome);
            this.txtEmailMeusDados.setText(this.clientesDados.sDsEmail);
            this.txtDDDMeusDados.setText(DDD);
            this.txtTelefoneMeusDados.setText(telefone);
            this.txtCPFMeusDados.setText(this.clientesDados.sDsCnpjCpf);

            // Characters from R.string.barra are removed before the date goes into the masked
            // field. A null sDtNascimento throws here, and onReceiveData catches the exception and
            // shows it.
            String sDtNascimentoTratado = this.clientesDados.sDtNascimento.replace(FrmMeusDados.this.getString(R.string.barra), "");
            this.txtDataNascMeusDados.setText(sDtNascimentoTratado);
        } else {
            new AlertaPadrao(FrmMeusDados.this, null).abreDialogoPadrao(values[0].toString(), FrmMeusDados.this.getString(R.string.atencao));
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        try {
            if (v == this.txtCPFMeusDados) {
                // Only the ACTION_DOWN of Enter is handled, so one keypress saves once. Returning
                // true consumes Enter even when validation fails; other keys return false and stay
                // with the field.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (this.validaCampos()) {
                        this.atualizarDadosUsuario();
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
        return false;
    }
}
