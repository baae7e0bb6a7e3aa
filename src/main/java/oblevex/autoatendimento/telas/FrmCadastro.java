/*
 * Runs the user sign-up screen: it binds the form views, reads the sign-up type and any prefilled
 * social-login data from the launching Intent, checks the input, and sends a registration request.
 * The base activity's hooks iniciaControles, obtemParametros and carregaDados prepare the screen,
 * and carregaDados depends on iTipoCadastro, so obtemParametros must already have run for a
 * social-login sign-up to show correctly. The fab or Enter in the confirmation field calls
 * validaCampos, and if every check passes it calls realizarCadastro. When two-factor
 * authentication is enabled in preferences, realizarCadastro first opens a verification screen,
 * and onActivityResult comes back into it with bEfetuouAutenticacao set. The registration task
 * reports back through onReceiveData, which stores the user and closes the screen or shows the
 * error.
 */
package oblevex.autoatendimento.telas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mask.MaskedEditText;

import java.util.HashMap;
import java.util.Map;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.AuxClientes;
import oblevex.autoatendimento.model.UsuarioAparelho;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.tasks.TaskCadastrarUsuario;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.ClickablePoliticas;
import oblevex.autoatendimento.util.ClickableTermos;
import oblevex.java.Oblevex;

//***************************************************************************************************************************************
//classe para as regras referentes à tela de cadastro de usuários
//***************************************************************************************************************************************
public class FrmCadastro extends OblevexActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnKeyListener {
    /**
     * These views are bound in iniciaControles and stay null until it runs, so no handler may
     * touch them before then.
     */
    private Toolbar         toolbar         = null;
    private EditText        txtNome         = null;
    private EditText        txtEmail        = null;
    private MaskedEditText  txtDataNasc     = null;
    private EditText        txtDDD          = null;
    private MaskedEditText  txtTelefone     = null;
    private MaskedEditText  txtCPF          = null;
    private EditText        txtSenha        = null;
    private EditText        txtConfSenha    = null;
    /**
     * While this box is unchecked the fab is disabled, and validaCampos checks the box again as
     * its last step.
     */
    private CheckBox        chkTermosUso    = null;

    private FloatingActionButton fabCadastrar = null;
    private LinearLayout lnlSenhaCadastro     = null;

    /**
     * Sign-up type, taken from the CADASTRO_INICIO extra with 1 as the default; the values 2 and 4
     * mark a social-login sign-up, which has no password block and skips every password check.
     */
    private int iTipoCadastro = 0;
    /**
     * These prefill email and name only for types 2 and 4; getStringExtra returns null when the
     * extra is absent, so either may be null.
     */
    private String sEmailFacebook = "";
    private String sNomeFacebook  = "";

    private OblevexClick oblevexClick = null;
    /**
     * Set only after the verification screen returns RESULT_OK, so the next realizarCadastro call
     * sends the request instead of asking for verification again; a failed registration clears it.
     */
    private boolean bEfetuouAutenticacao = false;

    //******************************************************************************************
    //Inicia processos
    //******************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the view tree already exists when the base
        // class setup runs.
        setContentView(R.layout.frm_cadastro);
        super.onCreate(savedInstanceState);
    }

    //******************************************************************************************
    //Inicia e detalha os controles da tela
    //******************************************************************************************
    @Override
    public void iniciaControles() throws Exception {
        toolbar     = findViewById(R.id.toolbar);
        txtNome     = findViewById(R.id.txtNome);
        txtEmail    = findViewById(R.id.txtEmail);
        txtDataNasc = findViewById(R.id.txtDataNasc);
        txtDDD      = findViewById(R.id.txtDDD);
        txtTelefone = findViewById(R.id.txtTelefone);
        txtCPF      = findViewById(R.id.txtCPF);
        txtSenha    = findViewById(R.id.txtSenha);
        txtConfSenha = findViewById(R.id.txtConfSenha);
        chkTermosUso = findViewById(R.id.chkTermosUso);

        fabCadastrar  = findViewById(R.id.fabCadastrar);
        lnlSenhaCadastro = findViewById(R.id.lnlSenhaCadastro);

        // Sets up the toolbar with a back action, whose home tap is handled in
        // onOptionsItemSelected.
        Apoio.carregaToolbarVoltar(toolbar,this);
        // Needs lblTermos from the layout, so it must run after setContentView.
        alteraTextoParcialmente();

        Apoio.setaFonte(this,txtSenha,R.font.montmedio,false,false);
        // Both password fields get a font first and then password masking, so their characters are
        // never shown as typed.
        txtSenha.setTransformationMethod(new PasswordTransformationMethod());

        Apoio.setaFonte(this,txtConfSenha,R.font.montmedio,false,false);
        txtConfSenha.setTransformationMethod(new PasswordTransformationMethod());

        // The fab gets an OblevexClick built around this activity as its listener, not the
        // activity itself.
        oblevexClick = new OblevexClick(this);
        fabCadastrar.setOnClickListener(oblevexClick);
        chkTermosUso.setOnCheckedChangeListener(this);
        // The key listener on the confirmation field lets Enter submit the form, as handled in
        // onKey.
        txtConfSenha.setOnKeyListener(this);
    }

    //******************************************************************************************
    //Carrega os dados do objeto na tela
    //******************************************************************************************
    @Override
    public void carregaDados() throws Exception {
        //tipos 2 e 4: cadastro vindo de login social, sem senha
        if(iTipoCadastro == 2
                || iTipoCadastro == 4) {
            // Social-login data fills the form, and the email is locked below so the registered
            // account matches the social identity.
            txtEmail.setText(sEmailFacebook);
            txtNome.setText(sNomeFacebook);

            // GONE hides the password block and also removes its space from the layout.
            lnlSenhaCadastro.setVisibility(View.GONE);
            txtEmail.setEnabled(false);
        }
        else{
            lnlSenhaCadastro.setVisibility(View.VISIBLE);
            txtEmail.setEnabled(true);
        }
    }

    //******************************************************************************************
    //obtem os parâmetros da tela através da Intent
    //******************************************************************************************
    @Override
    public void obtemParametros() throws Exception {
        Intent i = getIntent();
        // Any type other than 2 or 4, including the default 1, shows the normal form with a
        // password.
        iTipoCadastro = i.getIntExtra("CADASTRO_INICIO", 1);
        sEmailFacebook = i.getStringExtra("CADASTRO_EMAIL_FACEBOOK");
        sNomeFacebook  = i.getStringExtra("CADASTRO_NOME_FACEBOOK");
    }

    //******************************************************************************************
    //métodos da action bar
    //******************************************************************************************
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, the toolbar back arrow, closes the screen with RESULT_CANCELED so the caller knows
        // no user was registered. The method returns true for every item, even when the close
        // fails.
        super.onOptionsItemSelected(item);

        try{
            if (item.getItemId() == android.R.id.home)
                Apoio.finalizaActivity(FrmCadastro.this,Activity.RESULT_CANCELED);
        }
        catch (Exception e){
            String sPath = Oblevex.localErro(this.getClass(),e);
            LogTrace.escreve(sPath, Apoio.getPathLogs(this),Apoio.getArqErr());

            new AlertaPadrao(this,null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(),e),getString(R.string.atencao));
        }

        return true;
    }

    //******************************************************************************************
    //evento disparado quando alguma tarefa retorna ao seu esquema principal
    //executa comandos quando a tarefa finaliza
    //******************************************************************************************
    @Override
    @SuppressWarnings("rawtypes")
    public void onReceiveData(Class nameClass, int resultCode, boolean bSucesso, Object... results) {
        super.onReceiveData(nameClass, resultCode, bSucesso, results);

        try{
            // Only results from TaskCadastrarUsuario are handled here; results from any other
            // class are left to the superclass call.
            if(nameClass == TaskCadastrarUsuario.class)
                retornaTaskCadastrarUsuario(bSucesso, results);
         }
        catch (Exception e){
            String sPath = Oblevex.localErro(this.getClass(),e);
            LogTrace.escreve(sPath, Apoio.getPathLogs(this),Apoio.getArqErr());

            new AlertaPadrao(this,null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(),e),getString(R.string.atencao));
        }
     }

    //******************************************************************************************
    //evento disparado quando algum componente é clicado
    //******************************************************************************************
    @Override
    public void onClick(View v) {
        try{
            // The request is sent only when the fab was the clicked view and validaCampos passed;
            // a failed check has already shown its own dialog.
            if(v == fabCadastrar)
                if(validaCampos())
                    realizarCadastro();
        }
        catch (Exception e){
            String sPath = Oblevex.localErro(this.getClass(),e);
            LogTrace.escreve(sPath, Apoio.getPathLogs(this),Apoio.getArqErr());

            new AlertaPadrao(this,null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(),e),getString(R.string.atencao));
        }
    }

    //******************************************************************************************
    //Método que obtem o resultado de uma Activity iniciada
    //******************************************************************************************
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 37 is the request code passed by iniciaTelaEscolhaTipoAutenticacao, so only a successful
        // return from that screen resumes the sign-up.
        if (resultCode == Activity.RESULT_OK &&
                requestCode == 37) {
            try {
                // The flag is set before the call so realizarCadastro takes its sending branch;
                // the form fields are read again from the screen at that point.
                bEfetuouAutenticacao = true;
                realizarCadastro();
            } catch (Exception e) {
                String sPath = Oblevex.localErro(this.getClass(), e);
                LogTrace.escreve(sPath, Apoio.getPathLogs(this), Apoio.getArqErr());

                new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
            }
        }
    }

    //******************************************************************************************
    //evento disparado ao marcar check-box
    //******************************************************************************************
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try{
            if(buttonView == chkTermosUso) {
                // The fab is enabled or disabled to match the checkbox on every change.
                fabCadastrar.setEnabled(isChecked);
            }
        }
        catch (Exception e){
            String sPath = Oblevex.localErro(this.getClass(),e);
            LogTrace.escreve(sPath, Apoio.getPathLogs(this),Apoio.getArqErr());

            new AlertaPadrao(this,null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(),e),getString(R.string.atencao));
        }
    }

    //******************************************************************************************
    //evento disparado quando alguma tecla é pressionada
    //******************************************************************************************
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        try{
            // Enter on the confirmation field acts like the fab, but only on ACTION_DOWN, so one
            // key press does not submit twice when the key is released.
            if(v == txtConfSenha && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                if (validaCampos()) {
                    realizarCadastro();
                }
                // Enter is consumed even when validation fails, so it does nothing else in that
                // field.
                return true;
            }
        }
        catch (Exception e){
            String sPath = Oblevex.localErro(this.getClass(),e);
            LogTrace.escreve(sPath, Apoio.getPathLogs(this),Apoio.getArqErr());

            new AlertaPadrao(this,null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(),e),getString(R.string.atencao));
        }

        // All other keys, and the case where an exception was caught, return false so normal text
        // input goes on.
        return false;
    }


    //******************************************************************************************
    //formata apenas parcialmente o texto exibido
    //******************************************************************************************
    public void alteraTextoParcialmente() throws Exception{
        // Both spans use the same color resource, but each setSpan needs its own span instance, so
        // one is made per clickable range.
        ForegroundColorSpan foregroundColorSpanTermos   = new ForegroundColorSpan(getResources().getColor(R.color.cor_azul_facebook));
        ForegroundColorSpan foregroundColorSpanPoliticas = new ForegroundColorSpan(getResources().getColor(R.color.cor_azul_facebook));
        SpannableString spanne = new SpannableString( getString(R.string.msg_leitura_termos) );

        // The spans are placed at fixed character offsets in msg_leitura_termos: 15 to 28 and 34
        // to 59, end exclusive in setSpan. They must be kept in step with that string's text in
        // every translation, or the wrong words become links, or setSpan throws if the text is
        // shorter than 59.
        ClickableTermos clickableTermos          = new ClickableTermos(FrmCadastro.this);
        ClickablePoliticas clickablePoliticas    = new ClickablePoliticas(FrmCadastro.this);

        // (start_index, end_index, flags)  end_index - Exclusivo
        spanne.setSpan(clickableTermos,  15,  28, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spanne.setSpan(foregroundColorSpanTermos, 15, 28, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        spanne.setSpan(clickablePoliticas,    34,  59, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spanne.setSpan(foregroundColorSpanPoliticas, 34, 59, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        TextView tv = findViewById(R.id.lblTermos);
        tv.setText(spanne);
        // LinkMovementMethod is needed for the ClickableSpan ranges to get taps. A transparent
        // highlight keeps a colored box from flashing over a link when it is tapped.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setHighlightColor(Color.TRANSPARENT);
    }

    //******************************************************************************************
    //faz a validação dos campos na tela
    //******************************************************************************************
    private boolean validaCampos() throws Exception{
        // Checks run in a fixed order and stop at the first failure. That failure focuses the
        // field, shows one dialog and returns false, so the user fixes one problem at a time.
        String sNome        = txtNome.getText().toString().trim();
        String sEmail       = txtEmail.getText().toString().trim();
        String sDDD         = txtDDD.getText().toString().trim();
        String sTelefone    = txtTelefone.getText().toString().trim();
        String sCPF         = txtCPF.getText().toString().trim();
        String sSenha       = txtSenha.getText().toString().trim();
        String sConfSenha   = txtConfSenha.getText().toString().trim();
        String sDataNasc    = txtDataNasc.getText().toString().trim();
        // Dots and dashes from the CPF mask are removed before checking, so 123.456.789-09 is
        // checked as 12345678909; an empty result means the optional CPF was left blank.
        String sCPFSemMascara = sCPF.replace(".","").replace("-","");

        if(sNome.length() <= 0){
            Apoio.requisitarFoco(txtNome,this);
            new AlertaPadrao(this,null).abreDialogoPadrao(getString(R.string.msg_erro_nome_branco),getString(R.string.atencao));
            return false;
        }
        else if(sEmail.length() <= 0){
            Apoio.requisitarFoco(txtEmail,this);
            new AlertaPadrao(this,null).abreDialogoPadrao(getString(R.string.msg_erro_email_branco),getString(R.string.atencao));
            return false;
        }
        else if(!sEmail.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")){
            Apoio.requisitarFoco(txtEmail,this);
            new AlertaPadrao(this,null).abreDialogoPadrao(getString(R.string.msg_erro_email_invalido),getString(R.string.atencao));
            return false;
        }
        else if(sDataNasc.length() >  0 && (sDataNasc.length() != 10 || !Apoio.dataValida(sDataNasc))){
            // The birth date is optional. When filled it must be exactly 10 characters long and
            // pass Apoio.dataValida.
            Apoio.requisitarFoco(txtDataNasc,this);
            new AlertaPadrao(this,null).abreDialogoPadrao(getString(R.string.msg_erro_data_nasc_invalida),getString(R.string.atencao));
            return false;
        }
        else if(sDataNasc.length() >  0 && !Apoio.validaDataNascimento(sDataNasc)){
            // After it passes the format check, the date must also pass
            // Apoio.validaDataNascimento, which has its own error message about the system date.
            Apoio.requisitarFoco(txtDataNasc,this);
            new AlertaPadrao(this,null).abreDialogoPadrao(getString(R.string.msg_erro_data_nasc_maior_data_sistema),getString(R.string.atencao));
            return false;
        }
        else if(sDDD.length() <= 0){
            // The DDD must be present and have at least two characters. A longer value is not
            // rejected here.
            Apoio.requisitarFoco(txtDDD,this);
            new AlertaPadrao(this,null).abreDialogoPadrao(getString(R.string.msg_erro_ddd_telefone_branco),getString(R.string.atencao));
            return false;
        }
        else if(sDDD.length() < 2){
            Apoio.requisitarFoco(txtDDD,this);
            new AlertaPadrao(this,null).abreDialogoPadrao(getString(R.string.msg_erro_ddd_telefone_invalido),getString(R.string.atencao));
            return false;
        }
        else if(sTelefone.length() <= 0){
            Apoio.requisitarFoco(txtTelefone,this);
            new AlertaPadrao(this,null).abreDialogoPadrao(getString(R.string.msg_erro_telefone_branco),getString(R.string.atencao));
            return false;
        }
        else if(!sTelefone.matches("(?:9[0-9]{1}|[1-5]{1})[0-9]{3}-?[0-9]{4}")){
            // The whole phone number must match. 91234-5678 passes: 9 then 1, then 234, an
            // optional dash, then 5678. 3234-5678 passes because it starts with 1 to 5 followed by
            // seven digits. 61234567 fails because its first digit is 6 to 8.
            Apoio.requisitarFoco(txtTelefone,this);
            new AlertaPadrao(this,null).abreDialogoPadrao(getString(R.string.msg_erro_telefone_invalido),getString(R.string.atencao));
            return false;
        }
        else if(sCPFSemMascara.length() > 0 && !Apoio.verificaCPFValido(sCPFSemMascara)){
            // A CPF is checked only when something was typed, so a blank CPF is accepted.
            Apoio.requisitarFoco(txtCPF,this);
            new AlertaPadrao(this,null).abreDialogoPadrao(getString(R.string.msg_erro_cpf_invalido),getString(R.string.atencao));
            return false;
        }
        else if(sSenha.length() <= 0 && iTipoCadastro != 2
                && iTipoCadastro != 4){
            // Every password rule from here to the confirmation match is skipped for types 2 and
            // 4, whose password block is hidden.
            Apoio.requisitarFoco(txtSenha,this);
            new AlertaPadrao(this,null).abreDialogoPadrao(getString(R.string.msg_erro_senha_branco),getString(R.string.atencao));
            return false;
        }
        else if(sSenha.length() < 8 && iTipoCadastro != 2
                && iTipoCadastro != 4){
            // The length counts the trimmed text, so spaces around the password do not count
            // toward the 8 characters.
            Apoio.requisitarFoco(txtSenha,this);
            new AlertaPadrao(this,null).abreDialogoPadrao(getString(R.string.msg_erro_senha_minimo_8),getString(R.string.atencao));
            return false;
        }
        else if(!Apoio.verificaCaracteresValidos(sSenha,1)  && iTipoCadastro != 2
                && iTipoCadastro != 4){
            // verificaCaracteresValidos is called with modes 1, 2 and 3, each paired with its own
            // error message. All three must pass.
            Apoio.requisitarFoco(txtSenha,this);
            new AlertaPadrao(this,null).abreDialogoPadrao(getString(R.string.msg_erro_senha_maiscula),getString(R.string.atencao));
            return false;
        }
        else if(!Apoio.verificaCaracteresValidos(sSenha,2)  && iTipoCadastro != 2
                && iTipoCadastro != 4){
            Apoio.requisitarFoco(txtSenha,this);
            new AlertaPadrao(this,null).abreDialogoPadrao(getString(R.string.msg_erro_senha_minuscula),getString(R.string.atencao));
            return false;
        }
        else if(!Apoio.verificaCaracteresValidos(sSenha,3)  && iTipoCadastro != 2
                && iTipoCadastro != 4){
            Apoio.requisitarFoco(txtSenha,this);
            new AlertaPadrao(this,null).abreDialogoPadrao(getString(R.string.msg_erro_senha_numero),getString(R.string.atencao));
            return false;
        }
        else if(sConfSenha.length() <= 0 && iTipoCadastro != 2
                && iTipoCadastro != 4){
            Apoio.requisitarFoco(txtConfSenha,this);
            new AlertaPadrao(this,null).abreDialogoPadrao(getString(R.string.msg_erro_conf_senha_branco),getString(R.string.atencao));
            return false;
        }
        else if(!sConfSenha.equals(sSenha)  && iTipoCadastro != 2
                && iTipoCadastro != 4){
            // Both values are trimmed before the comparison, so they match even when only the
            // spaces around them differ.
            Apoio.requisitarFoco(txtConfSenha,this);
            new AlertaPadrao(this,null).abreDialogoPadrao(getString(R.string.msg_erro_conf_senha_invalido),getString(R.string.atencao));
            return false;
        }
        else if(!chkTermosUso.isChecked()){
            // There is no field to focus here, so only the dialog is shown.
            new AlertaPadrao(this,null).abreDialogoPadrao(getString(R.string.msg_erro_termos_nao_selecionado),getString(R.string.atencao));
            return false;
        }

        return true;
    }

    //******************************************************************************************
    //Método para executar o cadastro de um novo usuário no sistema
    //******************************************************************************************
    private void realizarCadastro() throws Exception{
        // Every field is read again from the screen instead of being passed by validaCampos, which
        // lets onActivityResult call this method directly.
        String sNome        = txtNome.getText().toString().trim();
        String sEmail       = txtEmail.getText().toString().trim();
        String sDDD         = txtDDD.getText().toString().trim();
        String sTelefone    = txtTelefone.getText().toString().trim();
        String sCPF         = txtCPF.getText().toString().trim();
        String sSenha       = txtSenha.getText().toString().trim();
        String sDataNasc    = txtDataNasc.getText().toString().trim();
        String sCPFSemMascara = sCPF.replace(".","").replace("-","");
        // DDD and number are joined after the dash is removed: 11 with 91234-5678 becomes
        // 11912345678. The joined value is used as both telephone and identification.
        String sTelefoneCompleto = sDDD.concat(sTelefone.replace("-",""));

        //Verifica se deve ativar o processo de autenticação e ainda não efetuou o fluxo
        if(Apoio.retornaPrefsValorBoolean(this, "PREFS_AUTENTICACAO_DOIS_FATORES_HABILITADA")
                && !bEfetuouAutenticacao){
            // The request is not sent on this path; the sign-up continues in onActivityResult if
            // the verification screen returns RESULT_OK.
            iniciaTelaEscolhaTipoAutenticacao(sTelefoneCompleto,sEmail);
        }
        else {
            //Cria os objetos necessários para o envio do cadastro
            UsuariosMobile usuariosMobile = new UsuariosMobile();
            // The sign-up type goes to the server as the user type, and the email serves as the
            // user name. For types 2 and 4 the hidden password field gives whatever text it holds.
            usuariosMobile.iFlTipoUsuario = iTipoCadastro;
            usuariosMobile.sDsUsuario = sEmail;
            usuariosMobile.sDsSenha = sSenha;

            AuxClientes auxClientes = new AuxClientes();
            auxClientes.sDsNome = sNome;
            auxClientes.sDsTelefone = sTelefoneCompleto;
            auxClientes.sDsCnpjCpf = sCPFSemMascara;
            auxClientes.sDsEmail = sEmail;
            auxClientes.sDtNascimento = sDataNasc;
            auxClientes.sDsIdentificacao = sTelefoneCompleto;

            //obtem o aparelho do usuário
            UsuarioAparelho usuarioAparelho = Apoio.obtemAparelhoUsuario(this);

            // The map keys UsuariosMobile, Cliente and Token name the parts of the JSON request
            // body, so they must match what the server expects.
            Map<String, Object> map = new HashMap<>();
            map.put("UsuariosMobile", usuariosMobile);
            map.put("Cliente", auxClientes);
            map.put("Token", usuarioAparelho);

            //monta o objeto global para ser enviado como parâmetro para a Task de cadastro
            String sObjetoEnvio = Apoio.montaObjetoEnvioJSON(map);

            // This activity is passed as both context and listener; the outcome comes back through
            // onReceiveData with this task's class.
            TaskCadastrarUsuario taskCadastrarUsuario = new TaskCadastrarUsuario(this,this,sObjetoEnvio);
            taskCadastrarUsuario.execute();
        }
    }

    //******************************************************************************************
    //Método que retorna dos processos da Task
    //******************************************************************************************
    private void retornaTaskCadastrarUsuario(boolean bSucesso,Object... results) throws Exception{
        if (bSucesso) {
            // On success the first result must be the registered UsuariosMobile; the cast throws
            // otherwise, and onReceiveData catches it and shows a dialog.
            UsuariosMobile usuariosMobile = (UsuariosMobile) results[0];

            //armazena as informações do usuário conectado
            Apoio.armazenaUsuario(this,usuariosMobile);

            // RESULT_OK tells the caller that a user is now stored.
            Apoio.finalizaActivity(FrmCadastro.this,Activity.RESULT_OK);
        } else {
            // Clearing the flag means a new attempt goes through verification again when
            // two-factor is enabled.
            bEfetuouAutenticacao = false;
            // On failure the first result carries the message shown to the user.
            new AlertaPadrao(this,null).abreDialogoPadrao(results[0].toString(),getString(R.string.atencao));
        }
    }

    //******************************************************************************************
    //encaminha o usuário para a tela de escolha de tipo de autenticação
    //******************************************************************************************
    private void iniciaTelaEscolhaTipoAutenticacao(String sTelefone, String sEmail){
        Intent iNovaTela = new Intent(this,FrmEscolhaTipoAutenticacao.class);

        // Full phone number and email are passed so the verification screen can use them.
        iNovaTela.putExtra("TELEFONE_USUARIO",sTelefone);
        iNovaTela.putExtra("EMAIL_USUARIO",sEmail);
        // The request code 37 must match the check in onActivityResult, or the sign-up never
        // resumes after verification.
        startActivityForResult(iNovaTela,37);
    }
}
