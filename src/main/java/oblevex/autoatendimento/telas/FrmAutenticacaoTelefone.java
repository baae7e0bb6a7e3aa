package oblevex.autoatendimento.telas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;
import java.util.Map;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.adapters.AdapterControleFocoEditText;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.UsuarioAutenticacao;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.tasks.TaskGeraTokenAutenticacao;
import oblevex.autoatendimento.tasks.TaskValidaTokenEsqueciSenha;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.CustomCountDownTimer;
import oblevex.java.Oblevex;

/**
 * Same six-box code entry as FrmAutenticacao, but for the forgotten-password path. An accepted
 * code closes the screen with RESULT_OK and an intent that carries the user's data.
 */
public class FrmAutenticacaoTelefone extends OblevexActivity implements View.OnClickListener, CustomCountDownTimer.OnFinishCount {

    private Toolbar toolbar                         = null;
    private TextView lblMensagemAutenticacao        = null;
    private TextView lblReenviarCodigo              = null;
    private EditText txtCodigoNumero1               = null;
    private EditText txtCodigoNumero2               = null;
    private EditText txtCodigoNumero3               = null;
    private EditText txtCodigoNumero4               = null;
    private EditText txtCodigoNumero5               = null;
    private EditText txtCodigoNumero6               = null;
    private Button   cmdEnviarAutenticacao          = null;
    private TextView lblContador                    = null;
    private OblevexClick oblevexClick                   = null;

    private String sMensagemAutenticacao            = "";
    private String sTelefoneUsuario                 = "";
    private int iCdTipoAutenticacao                 = 0;
    private int iNrTempoExpiraTokenEmMillis         = 0;
    private CustomCountDownTimer customCountDownTimer = null;
    private UsuariosMobile dadosUsuario             = null;
    private int iCdLoja                             = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before super.onCreate, because every view looked up with
        // findViewById in iniciaControles comes from it.
        setContentView(R.layout.frm_autenticacao_telefone);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        toolbar                 = findViewById(R.id.toolbar);
        lblMensagemAutenticacao = findViewById(R.id.lblMensagemAutenticacao);
        lblReenviarCodigo       = findViewById(R.id.lblReenviarCodigo);
        txtCodigoNumero1        = findViewById(R.id.txtCodigoNumero1);
        txtCodigoNumero2        = findViewById(R.id.txtCodigoNumero2);
        txtCodigoNumero3        = findViewById(R.id.txtCodigoNumero3);
        txtCodigoNumero4        = findViewById(R.id.txtCodigoNumero4);
        txtCodigoNumero5        = findViewById(R.id.txtCodigoNumero5);
        txtCodigoNumero6        = findViewById(R.id.txtCodigoNumero6);
        cmdEnviarAutenticacao   = findViewById(R.id.cmdEnviarAutenticacao);
        lblContador             = findViewById(R.id.lblContador);

        Apoio.carregaToolbarVoltar(toolbar, this);
        oblevexClick               = new OblevexClick(this);

        defineListenersCamposTexto();

        txtCodigoNumero1.requestFocus();

        // Only the submit button gets a listener here. lblReenviarCodigo is wired only in
        // onFinishCount, so a resend waits for the first countdown to end.
        cmdEnviarAutenticacao.setOnClickListener(oblevexClick);
    }

    @Override
    public void carregaDados() throws Exception {
        configuraMensagemAutenticacao(sMensagemAutenticacao);
        // The countdown length comes from the intent. A missing extra gives 0, which is passed on
        // unchanged.
        iniciaContadorReenvioToken(iNrTempoExpiraTokenEmMillis);
    }

    @Override
    public void obtemParametros() throws Exception {
        // A missing extra leaves the strings null and the ints 0. Nothing here checks them.
        sTelefoneUsuario               = getIntent().getStringExtra("TELEFONE_USUARIO");
        iCdTipoAutenticacao            = getIntent().getIntExtra("TIPO_AUTENTICACAO", 0);
        sMensagemAutenticacao          = getIntent().getStringExtra("MENSAGEM_AUTENTICACAO");
        iNrTempoExpiraTokenEmMillis    = getIntent().getIntExtra("TEMPO_EXPIRACAO_TOKEN", 0);
        iCdLoja                        = getIntent().getIntExtra("CODIGO_LOJA", 0);
    }

    @Override
    public void onReceiveData(Class classTask, int flag, boolean sucesso, Object... params) {
        super.onReceiveData(classTask, flag, sucesso, params);

        // Results are routed by the task class. Other tasks reach only the base class handler.
        if (classTask == TaskGeraTokenAutenticacao.class) {
            retornaTaskReenvioTokenAutenticacao(sucesso, params);
        } else if (classTask == TaskValidaTokenEsqueciSenha.class) {
            retornaTaskValidaTokenEsqueciSenha(sucesso, params);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, not only for the home arrow.
        super.onOptionsItemSelected(item);
        try {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                Apoio.finalizaActivity(this, Activity.RESULT_CANCELED);
            } //Fim do if (id == android.R.id.home)
        } catch (Exception ex) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao));
        } //Final do catch (Exception ex)
        return true;
    }

    @Override
    public void onClick(View view) {
        try {
            // Views are compared by reference with the instances found in iniciaControles.
            if (view == lblReenviarCodigo) {
                reenviaTokenAutenticacao(); //Reenvia o token de autenticacao para o telefone do usuario
            } else if (view == cmdEnviarAutenticacao) {
                validaTokenEsqueciSenha(); //Valida o token de autenticação
            } //Fim do if (view == lblReenviarCodigo)
        } catch (Exception ex) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao));
        } //Fim do try .. catch (Exception ex)
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Cancelling keeps the timer from calling onFinishCount and touching this activity's
            // views after it is destroyed.
            customCountDownTimer.cancel(); //Cancela o contador de tempo restante para liberar o reenvio do token de validação
        } catch (Exception ex) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao));
        } //Final do try .. catch (Exception ex)
    }

    @Override
    public void onFinishCount() {
        try {
            // Reverses the configCount callback, so the resend link is clickable again.
            lblReenviarCodigo.setTextColor(getResources().getColor(R.color.colorAccent)); //Altera a cor do label de reenvio
            lblReenviarCodigo.setOnClickListener(this); //Define que o label poderá ser clicado novamente
            lblContador.setVisibility(View.GONE); //Oculta o contador
        } catch (Exception ex) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao));
        } //Fim do try .. catch (Exception ex)
    }

    //Solicita o reenvio do Token de Autenticação ao Server
    private void reenviaTokenAutenticacao() throws Exception {
        Map<String, Object> mapParam = new HashMap<>();
                            // false marks this as a resend. The type, phone and store are the
                            // values received in the intent.
                            mapParam.put("TOKEN_INICIAL",          false);
                            mapParam.put("CD_TIPO_AUTENTICACAO",   iCdTipoAutenticacao);
                            mapParam.put("TELEFONE",               sTelefoneUsuario);
                            mapParam.put("CD_LOJA",                iCdLoja);

        String sJsonEnvio = Apoio.montaObjetoEnvioJSON(mapParam);

        TaskGeraTokenAutenticacao task = new TaskGeraTokenAutenticacao(this, this, sJsonEnvio);
                                  task.execute();
    } //Final do reenviaTokenAutenticacao

    //Tratamento do reenvio do Token de Autenticacao ao Server
    private void retornaTaskReenvioTokenAutenticacao(boolean sucesso, Object... params) {
        // params[0] is a message on both outcomes. params[1] is read only on success.
        String sMensagem = (String) params[0];

        if (sucesso) {
            UsuarioAutenticacao usuarioAutenticacao = (UsuarioAutenticacao) params[1];
            configuraMensagemAutenticacao(sMensagem);
            // The server's new expiry restarts the countdown and disables the resend link again.
            iniciaContadorReenvioToken(usuarioAutenticacao.iNrTempoExpiraTokenEmMillis);
        } else {
            new AlertaPadrao(this, null).abreDialogoPadrao(sMensagem, getString(R.string.atencao));
        } //Fim do if (sucesso)
    } //Final do retornaTaskReenvioTokenAutenticacao

    //Efetua a validacao do Token de Autenticacao
    private void validaTokenEsqueciSenha() throws Exception {
        String sToken                    = recuperaTokenDigitado();

        // Exactly six characters are required. For example, boxes 1, 2, (empty), 4, 5, 6 give
        // "12456", length 5, and only the size error is shown.
        if (sToken.length() == 6) {
            Map<String, Object> mapParam    = new HashMap<>();
                                mapParam.put("DS_TOKEN",      sToken);
                                // Only the code and the phone are sent; the store and the type
                                // code are not.
                                mapParam.put("TELEFONE",      sTelefoneUsuario);

            String sJsonEnvio               = Apoio.montaObjetoEnvioJSON(mapParam);

            TaskValidaTokenEsqueciSenha task = new TaskValidaTokenEsqueciSenha(this, this, sJsonEnvio);
            task.execute();
        } else {
            new AlertaPadrao(this, null).abreDialogoPadrao(getString(R.string.msg_erro_tamanho_codigo_autenticacao), getString(R.string.atencao));
        } //Final do if (sToken.length() == 6)
    } //Final da validaTokenEsqueciSenha

    //Tratamento do retorno da validacao do token feito pelo Server
    private void retornaTaskValidaTokenEsqueciSenha(boolean sucesso, Object... params) {
        if (sucesso) {
            //Autenticação realizada com sucesso. Fecha a tela devolvendo os dados do usuario
            dadosUsuario            = (UsuariosMobile) params[0];

            Intent intent = new Intent(this, FrmRecuperarSenhaTelefone.class);
                   // putExtra accepts this object only because UsuariosMobile is Serializable or
                   // Parcelable. Whoever reads the result must use the key
                   // DADOS_USUARIO_AUTENTICACAO.
                   intent.putExtra("DADOS_USUARIO_AUTENTICACAO", dadosUsuario);

            Apoio.finalizaActivity(this, Activity.RESULT_OK, intent);
        } else {
            // On failure params[0] holds the message to show.
            String sMensagem = (String) params[0];
            new AlertaPadrao(this, null).abreDialogoPadrao(sMensagem, getString(R.string.atencao));
        } //Fim do if (sucesso)
    } //Final da retornaTaskValidaTokenEsqueciSenha

    //Recupera o token digitado para o servidor
    private String recuperaTokenDigitado() {
        // Boxes are joined in order and an empty box adds nothing, so a gap shortens the result.
        String sToken = txtCodigoNumero1.getText().toString()  +
                        txtCodigoNumero2.getText().toString()  +
                        txtCodigoNumero3.getText().toString()  +
                        txtCodigoNumero4.getText().toString()  +
                        txtCodigoNumero5.getText().toString()  +
                        txtCodigoNumero6.getText().toString();

        return sToken;
    } //Final do recuperaTokenDigitado

    //Define os listeners para cada campo de digitacao, para fornecer uma experiencia mais amigavel ao usuario.
    private void defineListenersCamposTexto() {
        //Quando efetuar a digitacao, mudar para a proxima caixa texto do lado
        txtCodigoNumero1.addTextChangedListener(new AdapterControleFocoEditText(txtCodigoNumero2));
        txtCodigoNumero2.addTextChangedListener(new AdapterControleFocoEditText(txtCodigoNumero3));
        txtCodigoNumero3.addTextChangedListener(new AdapterControleFocoEditText(txtCodigoNumero4));
        txtCodigoNumero4.addTextChangedListener(new AdapterControleFocoEditText(txtCodigoNumero5));
        txtCodigoNumero5.addTextChangedListener(new AdapterControleFocoEditText(txtCodigoNumero6));
        // The last box has no box after it, so it points at itself. It is the only one given this
        // activity and the true flag.
        txtCodigoNumero6.addTextChangedListener(new AdapterControleFocoEditText(txtCodigoNumero6, this, true));

        //Quando tecla BACKSPACE, mover para o proximo campo de texto, na esquerda
        txtCodigoNumero2.setOnKeyListener(new AdapterControleFocoEditText(txtCodigoNumero1));
        txtCodigoNumero3.setOnKeyListener(new AdapterControleFocoEditText(txtCodigoNumero2));
        txtCodigoNumero4.setOnKeyListener(new AdapterControleFocoEditText(txtCodigoNumero3));
        txtCodigoNumero5.setOnKeyListener(new AdapterControleFocoEditText(txtCodigoNumero4));
        txtCodigoNumero6.setOnKeyListener(new AdapterControleFocoEditText(txtCodigoNumero5));
    } //Final do defineListenersCamposTexto

    //Exibe a mensagem de autenticacao na tela
    private void configuraMensagemAutenticacao(String sMensagemAutenticacao) {
        lblMensagemAutenticacao.setText(sMensagemAutenticacao);
        // Focus moves to the message label each time the text is set, including after a resend.
        lblMensagemAutenticacao.requestFocus();
    } //Final do configuraMensagemAutenticacao

    //Controla o contador de reenvio do codigo de autenticacao, para liberar o processo quando expirar o tempo
    private void iniciaContadorReenvioToken(int nrTempoExpiracaoToken) {
        // Ticks every 1000 ms, so an expiry of 60000 ms counts down 60 seconds. Each call cancels
        // the previous timer before replacing the field.
        if (customCountDownTimer != null) {
            customCountDownTimer.cancel();
        }
        customCountDownTimer = new CustomCountDownTimer(this, lblContador, nrTempoExpiracaoToken, 1000, this);
                                 customCountDownTimer.configCount(() -> {
                                     lblContador.setVisibility(View.VISIBLE); //Exibe o contador
                                     lblReenviarCodigo.setTextColor(getResources().getColor(R.color.colorPrimaryDark)); //Altera a cor do label de reenvio
                                     lblReenviarCodigo.setOnClickListener(null); //Define que o label não poderá ser clicado novamente
                                 });
                           customCountDownTimer.start();
    } //Final do iniciaContadorReenvioToken


} //Final da FrmAutenticacaoTelefone
