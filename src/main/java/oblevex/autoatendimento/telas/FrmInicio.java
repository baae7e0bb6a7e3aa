/*
 * Entry screen of the self-service app. It checks the app version with the server, then after a QR
 * scan runs a chain of server tasks before opening the main screen. Each task is started with this
 * activity as receiver, and every result arrives in onReceiveData, which picks the handler by the
 * task's class. Each handler starts the next task, so the steps run strictly in sequence:
 * communication URL, client settings, store data, store image, white store image, push token, then
 * screen choice. Child screens opened with request codes 3, 6 and 11 continue the flow through
 * onActivityResult.
 */
package oblevex.autoatendimento.telas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.HashMap;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.AuxClientes;
import oblevex.autoatendimento.model.ConfiguracoesCliente;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.TokenSemUsuario;
import oblevex.autoatendimento.model.UsuarioAparelho;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.model.Versao;
import oblevex.autoatendimento.tasks.TaskAtualizarToken;
import oblevex.autoatendimento.tasks.TaskCadastraTokenSemUsuario;
import oblevex.autoatendimento.tasks.TaskDownloadImagemLoja;
import oblevex.autoatendimento.tasks.TaskDownloadImagemLojaBranco;
import oblevex.autoatendimento.tasks.TaskInformacoesLojas;
import oblevex.autoatendimento.tasks.TaskRetornaConfiguracoesCliente;
import oblevex.autoatendimento.tasks.TaskRetornaURLComunicacao;
import oblevex.autoatendimento.tasks.TaskVerificaVersaoV2;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

/**
 * Raw HashMap and Class types are used for request payloads and for the onReceiveData origin,
 * hence the warning suppression.
 */
@SuppressWarnings("rawtypes")
public class FrmInicio extends OblevexActivity implements View.OnClickListener {

    private Button cmdLoginEntreCadastre = null;
    private Button cmdOndePossoUtilizar = null;
    private ImageView imgInfoSobre = null;
    private ImageView imgCompartilhar = null;
    /**
     * One OblevexClick instance, built with this activity, is set as listener on all four controls
     * in iniciaControles.
     */
    private OblevexClick oblevexClick = null;
    /**
     * Dialog shown for an outdated-version reply; realizaRetornoAlertaPadrao compares against it
     * by reference so its OK opens the app store and closes this screen.
     */
    private AlertDialog dlgErroVersao = null;
    /**
     * Dialog shown when the version check fails; its OK only closes this screen.
     */
    private AlertDialog dlgErroComunicacao = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fullscreen is set before the content view is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  // Tamanho da Tela
        setContentView(R.layout.frm_inicio);
        // Called after setContentView so the layout's views already exist while the base class's
        // onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        cmdLoginEntreCadastre = findViewById(R.id.cmdLoginEntreCadastre);
        cmdOndePossoUtilizar = findViewById(R.id.cmdOndePossoUtilizar);
        imgCompartilhar = findViewById(R.id.imgCompartilhar);
        imgInfoSobre = findViewById(R.id.imgInfoSobre);

        oblevexClick = new OblevexClick(this);
        cmdLoginEntreCadastre.setOnClickListener(oblevexClick);
        cmdOndePossoUtilizar.setOnClickListener(oblevexClick);
        imgCompartilhar.setOnClickListener(oblevexClick);
        imgInfoSobre.setOnClickListener(oblevexClick);
    }

    @Override
    public void carregaDados() throws Exception {

        // Obter a versão do App
        String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        // The version name string is turned into a number by Apoio so it can be sent for
        // comparison.
        long nrVersao = Apoio.converteVersaoParaLong(versionName);

        // Guarda versão do aplicativo
        HashMap objEnvio = new HashMap();
        objEnvio.put("NR_VERSAO", nrVersao);
        // Sent as a short next to the numeric version; the reply's bVersao flag then tells whether
        // an update is required.
        objEnvio.put("FL_TIPO_SISTEMA", (short) 0);

        // Verifica versão v2 servidor
        String strEnvio = Apoio.montaObjetoEnvioJSON(objEnvio);
        TaskVerificaVersaoV2 taskVerificaVersaoV2 = new TaskVerificaVersaoV2(this, this, strEnvio);
        // Runs asynchronously; the answer comes back through onReceiveData to
        // retornaTaskVerificaVersao.
        taskVerificaVersaoV2.execute();

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onReceiveData(Class origem, int iCdErro, boolean bSucesso, Object... objData) {
        try {
            // Dispatch is by identity of the reporting class; an origin not listed here is
            // ignored.
            if (origem == TaskVerificaVersaoV2.class) {
                retornaTaskVerificaVersao(bSucesso, objData);
            } else if (origem == TaskInformacoesLojas.class) {
                retornaTaskInformacoesLojas(bSucesso, objData);
            } else if (origem == TaskRetornaURLComunicacao.class) {
                retornaTaskURLComunicacao(bSucesso, objData);
            } else if (origem == TaskDownloadImagemLoja.class){
                retornaTaskDownloadImagemLoja(bSucesso, objData);
            } else if (origem == TaskDownloadImagemLojaBranco.class){
                retornaTaskDownloadImagemLojaBranco(bSucesso);
            } else if( origem == TaskAtualizarToken.class){
                // Both token tasks lead to the same step whatever bSucesso says, so a failed token
                // registration does not block entry.
                executaProcessoAberturaTelaPrincipal();
            } else if( origem == TaskCadastraTokenSemUsuario.class){
                executaProcessoAberturaTelaPrincipal();
            } else if ( origem == AlertaPadrao.class ) {
                // Only dialogs created with this activity as listener report here.
                realizaRetornoAlertaPadrao(objData);
            } else if ( origem == TaskRetornaConfiguracoesCliente.class ) {
                retornaTaskConfiguracoesCliente(bSucesso, objData);
            }
        } catch (Exception e) {
            // Any exception in a handler is logged and shown in a dialog with no listener, so no
            // callback follows and the chain stops at that step.
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    @Override
    public void onClick(View v) {
        try {

            // Click botão entrar / cadastrar
            if (v == cmdLoginEntreCadastre) {
                // Starts the scan flow; a successful scan comes back under request 11.
                this.chamaTelaCodigoBarras();
            }

            // Click botão onde posso utilizar
            else if (v == cmdOndePossoUtilizar) {
                chamaTelaOndePossoUtilizar();
            }

            // Imagem compartilhar
            else if (v == imgCompartilhar) {
                Apoio.abreTelaCompartilhar(this, getString(R.string.msg_compartilhe), getString(R.string.compartilhar));

            }

            // Imagem sobre
            else if (v == imgInfoSobre) {
                chamaTelaSobre();
            }

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

		// Continua acesso ao sistema
		if( requestCode == 3) {
			// Request 3 is the main screen opened by chamaTelaPrincipal; its OK result closes this
			// screen with OK as well.
			if( resultCode == RESULT_OK ) {
			    try {
                        Apoio.finalizaActivity(this, RESULT_OK);
                    } catch (Exception e) {
                        LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
                        new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
                    }
			}

		}

		// Tela entre-cadastre e leitor de código de barras
        try {
            // Request 6 is the sign-in or registration screen; only an OK result goes on to the
            // main screen, otherwise this screen stays open.
            if (requestCode == 6) {
                if (resultCode == RESULT_OK) {
                    this.chamaTelaPrincipal();
                }

            }

            if (requestCode == 11) {
                if (resultCode == RESULT_OK) {
                   // Request 11 is the scanner; an OK result starts the server chain at the
                   // communication URL step.
                   obtemURLComunicacao();
                }

            }

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }

    }

    /**
     * Opened without a request code, so its return is not handled in onActivityResult.
     */
    private void chamaTelaOndePossoUtilizar() throws Exception {
        Intent iCodigoBarras = new Intent(this, FrmOndeUtilizar.class);
        startActivity(iCodigoBarras);
    }

    private void chamaTelaSobre() throws Exception {
        Intent iSobre = new Intent(this, FrmSobre.class);
        startActivity(iSobre);
    }

    private void chamaTelaCodigoBarras() throws Exception {
        Intent iCodigoBarras = new Intent(this, FrmBarScanner.class);
        iCodigoBarras.putExtra("ENTRADA_QR_CODE", true);
        startActivityForResult(iCodigoBarras, 11);
    }

    private void chamaTelaEntreCadastre() throws Exception {
        Intent iEntre = new Intent(this, FrmEntrarCadastrar.class);
        startActivityForResult(iEntre, 6);
    }

    /**
     * Request 3 lets onActivityResult close this screen when the main screen returns OK.
     */
    private void chamaTelaPrincipal() throws Exception {
        Intent iPrincipal = new Intent(this, FrmPrincipal.class);
        startActivityForResult(iPrincipal, 3);
    }

    private void realizaRetornoAlertaPadrao(Object... objData) throws Exception {

        // objData carries the clicked button as an int at index 0 and the shown dialog at index 1;
        // only button 1 is acted on, any other value does nothing here.
        int iBotao = (int) objData[0];          // Qual o botão clicado
        AlertDialog dlgExibido = (AlertDialog) objData[1];   // Qual dialogo exibido

        if (iBotao == 1) {  // Ok Click

            // Dialogs are matched by reference, so a dialog not held in one of the two fields
            // falls through with no action.
            if (dlgExibido == dlgErroVersao) {
                Apoio.abreLojaApp(this);
                Apoio.finalizaActivity(this, RESULT_OK);
            } else if ( dlgExibido == dlgErroComunicacao ) {
                Apoio.finalizaActivity(this, RESULT_OK);
            }

        }

    }

    private void retornaTaskVerificaVersao(boolean bSucesso, Object... objData) throws Exception {
        if (bSucesso) {
            Versao objVersao = (Versao) objData[0];

            // When bVersao is true the flow stops at this dialog; its OK is handled in
            // realizaRetornoAlertaPadrao.
            if (objVersao.bVersao) {   // Necessário atualizar o aplicativo

                // Cria dialog
                AlertaPadrao alerta = new AlertaPadrao(this, this);
                dlgErroVersao = alerta.abreDialogoPadrao(getString(R.string.msg_aplicativo_atualizacao),
                        getString(R.string.atencao));
            } else {    // Versão em dia
                // Se existe usuário logado
                UsuariosMobile objUsuario = Apoio.retornaUsuario(this);
                // A stored user with a non-zero code skips the button and goes straight to the
                // scanner; otherwise the screen waits for a click.
                if (objUsuario != null && objUsuario.lCdUsuario != 0) {
                    this.chamaTelaCodigoBarras();
                }

            }
        } else {        // Erro ao comunicar com o servidor
            // Cria dialog
            AlertaPadrao alerta = new AlertaPadrao(this, this);
            // On failure objData[0] holds the message text shown to the user.
            dlgErroComunicacao = alerta.abreDialogoPadrao(objData[0].toString(),
                    getString(R.string.atencao));
        }
    }

    private void obtemURLComunicacao() throws Exception {
        // The store code is read from the PREFS_LOJA preference, 0 when none is stored, and sent
        // as the request body.
        int iCdLoja = Apoio.retornaPrefsValorInt(this, "PREFS_LOJA", 0);
        String strEnvio = Apoio.montaObjetoEnvioJSON(iCdLoja);
        TaskRetornaURLComunicacao taskObtemURLComom = new TaskRetornaURLComunicacao(this, this, strEnvio);
        taskObtemURLComom.execute();
    }

    private void retornaTaskURLComunicacao(boolean bSucesso, Object... objData ) throws Exception {
        if ( bSucesso ) {
            // The URL is stored under PREFS_URL_COMUNICACAO before the next request starts.
            Apoio.gravaPrefsValorString(this, "PREFS_URL_COMUNICACAO", objData[0].toString());
            retornaConfiguracoesCliente();
        } else {
            // A failure shows the message without a listener, ending the chain here.
            new AlertaPadrao(this, null).abreDialogoPadrao(objData[0].toString(), getString(R.string.atencao));
        }
    }

    private void obtemDadosLoja() throws Exception {
        int iCdLoja = Apoio.retornaPrefsValorInt(this, "PREFS_LOJA", 0);
        String strEnvio = Apoio.montaObjetoEnvioJSON(iCdLoja);
        TaskInformacoesLojas taskInformacoesLoja = new TaskInformacoesLojas(this, this, strEnvio);
        taskInformacoesLoja.execute();
    }

    private void retornaTaskInformacoesLojas(boolean bSucesso, Object... objData) throws Exception {
        if (bSucesso) {

            Loja loja = (Loja) objData[0];

            // The store is saved through Apoio before the closed check, so later steps such as the
            // white image download and executaProcessoAberturaTelaPrincipal read it back with
            // retornaDadosLoja.
            Apoio.armazenaLoja(this, loja);
            // iFlFechada equal to 1 stops the chain with a notice; any other value continues with
            // the image download.
            if (loja.iFlFechada == 1) {
                AlertaPadrao alerta = new AlertaPadrao(this, null);
                alerta.abreDialogoPadrao(getString(R.string.msg_estab_fechado), getString(R.string.atencao));
            } else {

                // The download reports back through onReceiveData with the store object passed in.
                new TaskDownloadImagemLoja(this, this, loja).execute();

            }

        } else {
            AlertaPadrao alerta = new AlertaPadrao(this, null);
            alerta.abreDialogoPadrao(objData[0].toString(), getString(R.string.atencao));
        }

    }

    /**
     * Whether or not the download worked, the white image download is started next with the store
     * read back from Apoio.
     */
    public void retornaTaskDownloadImagemLoja(boolean bSucesso, Object... objData) throws Exception {
        // Apagar imagem carregado anteriormente
        if( ! bSucesso ) {
            // On a failed download the previously saved images/loja.png under the app path is
            // deleted; on success nothing is removed.
            String strPathImages = Apoio.getPathApp(this);
            File arqApagar = new File(strPathImages, "images/loja.png");
            if (arqApagar.exists()) {
                arqApagar.delete();
            }
        }
        // Obter imagem branca da loja
        new TaskDownloadImagemLojaBranco(this, this, Apoio.retornaDadosLoja(this)).execute();
    }

    private void retornaTaskDownloadImagemLojaBranco(boolean bSucesso) throws Exception {
        // Apagar imagem carregado anteriormente
        if( ! bSucesso ) {
            // Same cleanup for images/loja_branco.png; the token step then runs either way.
            String strPathImages = Apoio.getPathApp(this);
            File arqApagar = new File(strPathImages, "images/loja_branco.png");
            if (arqApagar.exists()) {
                arqApagar.delete();
            }
        }
        enviaTokenServidorAposObterCliente();
    }

    private void executaProcessoAberturaTelaPrincipal() throws Exception {
        Loja objLoja = Apoio.retornaDadosLoja(this);
        // A value of 0 opens the main screen directly; any other value needs a stored user with a
        // non-zero code, else the sign-in or registration screen opens first under request 6.
        if (objLoja.iFlLoginInicioAutoAtend == 0) {
            // Chamar tela principal
            this.chamaTelaPrincipal();
        } else {
            // Verificar se existe usuário logado
            UsuariosMobile objUsuario = Apoio.retornaUsuario(this);
            if (objUsuario == null || objUsuario.lCdUsuario == 0) {
                this.chamaTelaEntreCadastre();
            } else {
                // Chamar tela principal
                this.chamaTelaPrincipal();
            }
        }
    }

    private void enviaTokenServidorAposObterCliente() throws Exception {
        // The token is tied to the user only when there is a user with a non-zero code and a
        // client with a non-empty name; otherwise the token generated on the device is registered.
        UsuariosMobile objUser = Apoio.retornaUsuario(getApplicationContext());
        AuxClientes objCliente = Apoio.retornaCliente(getApplicationContext());
        // Cadastrar token no servidor
        if (objUser != null && objUser.lCdUsuario != 0 && objCliente != null && !"".equals(objCliente.sDsNome)) {
            // Atualizar token com o código do usuário como id externo
            this.atualizarToken(getApplicationContext());
        } else {
            this.atualizarTokenSemUsuario(getApplicationContext());
        }
    }

    /**
     * Client data is copied into a fresh AuxClientes with the user code as external id; the phone
     * number fills both sDsTelefone and sDsIdentificacao, and address fields are left out.
     */
    private void atualizarToken(Context context) throws Exception {
        AuxClientes objCli = Apoio.retornaCliente(context);
        AuxClientes objEnvio = new AuxClientes();
        // The user code is a long narrowed to int, so only its low 32 bits are kept.
        objEnvio.iCdIdExterno = (int) Apoio.retornaUsuario(context).lCdUsuario;
        objEnvio.sDsNome = objCli.sDsNome;
        objEnvio.sDsTelefone = objCli.sDsTelefone;
        objEnvio.sDsCnpjCpf = objCli.sDsCnpjCpf;
        objEnvio.sDsIdentificacao = objCli.sDsTelefone;
        objEnvio.sDsEmail = objCli.sDsEmail;
        objEnvio.sDtNascimento = objCli.sDtNascimento;
        // Endereço desconsiderado
        UsuarioAparelho objFCMSend = Apoio.obtemAparelhoUsuario(context);

        HashMap objTask = new HashMap();
        // The payload has three keys: UsuarioMobile as an empty string, Cliente, and Token holding
        // the device record from Apoio.
        objTask.put("UsuarioMobile", "");
        objTask.put("Cliente", objEnvio);
        objTask.put("Token", objFCMSend);

        String objEnv = Apoio.montaObjetoEnvioJSON(objTask);
        TaskAtualizarToken taskToken = new TaskAtualizarToken(context, this, objEnv);
        taskToken.execute();
    }

    private void atualizarTokenSemUsuario(Context context) throws Exception {
        // Atualizar token passando o id gerado no smartphone
        TokenSemUsuario objToken = Apoio.obtemTokenSemUsuario(context);
        HashMap objTask = new HashMap();
        objTask.put("Token", objToken);

        String objEnv = Apoio.montaObjetoEnvioJSON(objTask);
        // The result returns through onReceiveData and continues exactly as after
        // TaskAtualizarToken.
        TaskCadastraTokenSemUsuario taskToken = new TaskCadastraTokenSemUsuario(context, this, objEnv);
        taskToken.execute();
    }

    private void retornaConfiguracoesCliente() throws Exception {
        // The request body is built from an empty string; the settings come only from the server's
        // reply.
        String strEnvio = Apoio.montaObjetoEnvioJSON("");
        TaskRetornaConfiguracoesCliente taskRetornaConfiguracoesCliente = new TaskRetornaConfiguracoesCliente(this, this, strEnvio);
        taskRetornaConfiguracoesCliente.execute();
    }

    private void retornaTaskConfiguracoesCliente(boolean bSucesso, Object... objData ) throws Exception {
        if ( bSucesso ) {
            ConfiguracoesCliente objRetorno = (ConfiguracoesCliente) objData[0];
            // The two-factor flag is persisted before the store data request starts.
            Apoio.gravaPrefsValorBoolean(this, "PREFS_AUTENTICACAO_DOIS_FATORES_HABILITADA",
                    objRetorno.bRealizaAutenticacaoDoisFatores);

            // Next step of the chain: store data, image downloads, token and screen choice.
            obtemDadosLoja();
        } else {
            new AlertaPadrao(this, null).abreDialogoPadrao(objData[0].toString(), getString(R.string.atencao));
        }
    }
}
