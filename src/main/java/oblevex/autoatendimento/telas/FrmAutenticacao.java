package oblevex.autoatendimento.telas;

import android.app.Activity;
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
import oblevex.autoatendimento.tasks.TaskGeraTokenAutenticacao;
import oblevex.autoatendimento.tasks.TaskValidaTokenAutenticacao;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.CustomCountDownTimer;
import oblevex.java.Oblevex;

/**
 * Screen where the user types a six-digit code sent to their phone, one digit per box. A countdown
 * holds back the resend link until it ends. The screen closes with RESULT_OK once the server
 * accepts the code, or with RESULT_CANCELED from the back arrow.
 */
public class FrmAutenticacao extends OblevexActivity implements View.OnClickListener, CustomCountDownTimer.OnFinishCount {

    private Toolbar toolbar                        = null;
    private TextView lblMensagemAutenticacao       = null;
    private TextView lblReenviarCodigo             = null;
    private EditText txtCodigoNumero1              = null;
    private EditText txtCodigoNumero2              = null;
    private EditText txtCodigoNumero3              = null;
    private EditText txtCodigoNumero4              = null;
    private EditText txtCodigoNumero5              = null;
    private EditText txtCodigoNumero6              = null;
    private Button   cmdEnviarAutenticacao         = null;
    private TextView lblContador                   = null;

    private OblevexClick oblevexClick                  = null;
    private String sMensagemAutenticacao           = "";
    private String sTelefoneUsuario                = "";
    private int iCdTipoAutenticacao                = 0;
    private int iNrTempoExpiraTokenEmMillis        = 0;
    private int iCdLoja                            = 0;
    private CustomCountDownTimer customCountDownTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be in place before super.onCreate, because every view this screen looks
        // up with findViewById comes from it.
        setContentView(R.layout.frm_autenticacao);

        super.onCreate(savedInstanceState);
    } //Final do onCreate

    @Override
    public void iniciaControles() throws Exception {
        toolbar                  = findViewById(R.id.toolbar);
        lblMensagemAutenticacao  = findViewById(R.id.lblMensagemAutenticacao);
        lblReenviarCodigo        = findViewById(R.id.lblReenviarCodigo);
        txtCodigoNumero1         = findViewById(R.id.txtCodigoNumero1);
        txtCodigoNumero2         = findViewById(R.id.txtCodigoNumero2);
        txtCodigoNumero3         = findViewById(R.id.txtCodigoNumero3);
        txtCodigoNumero4         = findViewById(R.id.txtCodigoNumero4);
        txtCodigoNumero5         = findViewById(R.id.txtCodigoNumero5);
        txtCodigoNumero6         = findViewById(R.id.txtCodigoNumero6);
        cmdEnviarAutenticacao    = findViewById(R.id.cmdEnviarAutenticacao);
        lblContador              = findViewById(R.id.lblContador);

        Apoio.carregaToolbarVoltar(toolbar, this);
        oblevexClick               = new OblevexClick(this);

        txtCodigoNumero1.requestFocus();

        defineListenersCamposTexto();

        // Only the submit button gets a listener here. lblReenviarCodigo is wired only in
        // onFinishCount, so a resend is impossible until the first countdown ends.
        cmdEnviarAutenticacao.setOnClickListener(oblevexClick);
    }

    @Override
    public void carregaDados() throws Exception {
        configuraMensagemAutenticacao(sMensagemAutenticacao);
        // The countdown length comes from the intent. If the extra is missing, 0 is passed on
        // unchanged.
        iniciaContadorReenvioToken(iNrTempoExpiraTokenEmMillis);
    }

    @Override
    public void obtemParametros() throws Exception {
        // A missing extra leaves the strings null and the ints 0. None of these values is checked
        // here.
        sTelefoneUsuario               = getIntent().getStringExtra("TELEFONE_USUARIO");
        iCdTipoAutenticacao            = getIntent().getIntExtra("TIPO_AUTENTICACAO", 0);
        sMensagemAutenticacao          = getIntent().getStringExtra("MENSAGEM_AUTENTICACAO");
        iNrTempoExpiraTokenEmMillis    = getIntent().getIntExtra("TEMPO_EXPIRACAO_TOKEN", 0);
        iCdLoja                        = getIntent().getIntExtra("CODIGO_LOJA", 0);
    }

    @Override
    public void onReceiveData(Class classTask, int flag, boolean sucesso, Object... params) {
        super.onReceiveData(classTask, flag, sucesso, params);

        // Results are routed by the task class. Any other task is handled only by the base class.
        if (classTask == TaskGeraTokenAutenticacao.class) {
            retornaTaskReenvioTokenAutenticacao(sucesso, params);
        } else if (classTask == TaskValidaTokenAutenticacao.class) {
            retornaTaskValidaTokenAutenticacao(sucesso, params);
        } //Fim do if (classTask == TaskGeraTokenAutenticacao.class)
    } //Final do onReceiveData

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so all items count as handled, not just the home arrow.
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
    public void onClick(View v) {
        try {
            // Views are compared by reference against the instances looked up in iniciaControles.
            if (v == lblReenviarCodigo) {
                reenviaTokenAutenticacao(); //Reenvia o token de autenticacao para o telefone do usuario
            } else if (v == cmdEnviarAutenticacao) {
                validaTokenAutenticacao(); //Valida o token de autenticação
            } //Fim do if (v == lblReenviarCodigo)
        } catch (Exception ex) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao));
        } //Fim do try .. catch (Exception ex)
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Cancelling keeps the timer from calling onFinishCount, which changes views of this
            // activity, after the activity is destroyed.
            customCountDownTimer.cancel(); //Cancela o contador de tempo restante para liberar o reenvio do token de validação
        } catch (Exception ex) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao));
        } //Final do try .. catch (Exception ex)
    }

    @Override
    public void onFinishCount() {
        try {
            // Reverses what the configCount callback set while counting, so the resend link is
            // clickable again.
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
                            // false marks this request as a resend. The type, phone and store are
                            // the ones this screen received in its intent.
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
        // params[0] is a message on both success and failure. params[1] is read only on success.
        String sMensagem = (String) params[0];

        if (sucesso) {
            UsuarioAutenticacao usuarioAutenticacao = (UsuarioAutenticacao) params[1];
            configuraMensagemAutenticacao(sMensagem);
            // The server's new expiry restarts the countdown, which hides and disables the resend
            // link again.
            iniciaContadorReenvioToken(usuarioAutenticacao.iNrTempoExpiraTokenEmMillis);
        } else {
            new AlertaPadrao(this, null).abreDialogoPadrao(sMensagem, getString(R.string.atencao));
        } //Fim do if (sucesso)
    } //Final do retornaTaskReenvioTokenAutenticacao

    //Efetua a validacao do Token de Autenticacao
    private void validaTokenAutenticacao() throws Exception {
        String sToken                = recuperaTokenDigitado();

        // Exactly six characters are required. For example, boxes 1, 2, (empty), 4, 5, 6 give
        // "12456", length 5. That shows the size error without calling the server.
        if (sToken.length() == 6) {
            Map<String, Object> mapParam    = new HashMap<>();
                                // Only the code and the phone are sent for validation; the store
                                // and the type code are not.
                                mapParam.put("DS_TOKEN",      sToken);
                                mapParam.put("TELEFONE",      sTelefoneUsuario);

            String sJsonEnvio               = Apoio.montaObjetoEnvioJSON(mapParam);

            TaskValidaTokenAutenticacao task = new TaskValidaTokenAutenticacao(this, this, sJsonEnvio);
                                        task.execute();
        } else {
            new AlertaPadrao(this, null).abreDialogoPadrao(getString(R.string.msg_erro_tamanho_codigo_autenticacao), getString(R.string.atencao));
        } //Final do if (sToken.length() == 6)
    } //Final da validaTokenAutenticacao

    //Tratamento do retorno da validacao do token de Autenticacao feito pelo Server
    private void retornaTaskValidaTokenAutenticacao(boolean sucesso, Object... params) {
        if (sucesso) {
            //Autenticação realizada com sucesso. Fecha a tela
            Apoio.finalizaActivity(this, Activity.RESULT_OK);
        } else {
            // On failure params[0] holds the message to show.
            String sMensagem = (String) params[0];
            new AlertaPadrao(this, null).abreDialogoPadrao(sMensagem, getString(R.string.atencao));
        } //Fim do if (sucesso)
    } //Final da retornaTaskValidaTokenAutenticacao

    //Recupera o token digitado para o servidor
    private String recuperaTokenDigitado() {
        // Boxes are joined in order and an empty box adds nothing, so a gap shortens the result
        // instead of leaving a placeholder.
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
        // Ticks every 1000 ms, so an expiry of 60000 ms counts down 60 seconds. The field is
        // replaced on each call, and onDestroy cancels whichever timer it holds at that moment.
        customCountDownTimer = new CustomCountDownTimer(this, lblContador, nrTempoExpiracaoToken, 1000, this);
                                 customCountDownTimer.configCount(() -> {
              lblContador.setVisibility(View.VISIBLE); //Exibe o contador
              lblReenviarCodigo.setTextColor(getResources().getColor(R.color.colorPrimaryDark)); //Altera a cor do label de reenvio
              lblReenviarCodigo.setOnClickListener(null); //Define que o label não poderá ser clicado novamente
        });
                           customCountDownTimer.start();
    } //Final do iniciaContadorReenvioToken

} //Final da classe FrmAutenticacao
