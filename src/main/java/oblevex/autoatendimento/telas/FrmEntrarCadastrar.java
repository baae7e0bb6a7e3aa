/*
 * Signs the user in, or sends them to registration, through one of four paths: the registration
 * screen (request 2), the email/password login screen (request 1), Facebook login, or Google
 * sign-in (request 29). Facebook and Google both resolve to an email, which realizarLoginPorTipo
 * sends to the server with TaskLogin, using type 2 for Facebook and 4 for Google and an empty
 * password. The task result comes back through onReceiveData to retornaTaskLogin. On success the
 * user is stored and the screen finishes with RESULT_OK. On failure registration opens pre-filled
 * with the provider's email and name, which sEmailFacebook and sNomeFacebook hold for both
 * providers.
 */
package oblevex.autoatendimento.telas;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.UsuarioAparelho;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.tasks.TaskLogin;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class FrmEntrarCadastrar extends OblevexActivity implements View.OnClickListener, FacebookCallback<LoginResult>,
        GraphRequest.GraphJSONObjectCallback {

    private Toolbar toolbar = null;
    private Button cmdEntrarFacebook = null;
    private Button cmdCadastrar = null;
    private Button cmdEntrar = null;
    private Button cmdEntrarGoogle = null;

    /**
     * Created in iniciaControles and fed every activity result in onActivityResult, which is how
     * the Facebook login result reaches onSuccess, onCancel or onError.
     */
    private CallbackManager callbackManagerFacebook = null;

    private OblevexClick oblevexClick = null;

    private String sEmailFacebook = "";
    private String sNomeFacebook = "";

    //Preenchimento: 2 - Facebook | 4 - Google
    private int iTipoLoginSistema = 0;

    // Configure sign-in to request the user's ID, email address, and basic
    // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
    private GoogleSignInOptions googleSignIn = null;
    private GoogleSignInClient googleSignInClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before the base onCreate runs, so any view lookup that the base
        // call triggers finds the controls.
        setContentView(R.layout.frm_entrar_cadastrar);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        toolbar = findViewById(R.id.toolbar);
        cmdEntrarFacebook = findViewById(R.id.cmdEntrarFacebook);
        cmdCadastrar = findViewById(R.id.cmdCadastra);
        cmdEntrar = findViewById(R.id.cmdEntrar);
        cmdEntrarGoogle = findViewById(R.id.cmdEntrarGoogle);

        Apoio.carregaToolbarVoltar(toolbar,this);

        oblevexClick = new OblevexClick(this);

        cmdEntrarFacebook.setOnClickListener(oblevexClick);
        cmdCadastrar.setOnClickListener(oblevexClick);
        cmdEntrar.setOnClickListener(oblevexClick);
        cmdEntrarGoogle.setOnClickListener(oblevexClick);

        // A single manager lives for the whole activity; onActivityResult must forward results to
        // it or the Facebook callbacks never fire.
        callbackManagerFacebook = CallbackManager.Factory.create();

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        googleSignIn = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified above.
        googleSignInClient = GoogleSignIn.getClient(this, googleSignIn);
    }

    @Override
    public void carregaDados() throws Exception {

    }

    @Override
    public void onClick(View v) {
        try {
            if (v == cmdEntrarFacebook) {
                // Logging out first clears any cached Facebook token, so every click runs a fresh
                // login that asks for the two permissions below.
                LoginManager.getInstance().logOut();

                LoginManager.getInstance().logInWithReadPermissions(
                        this,
                        Arrays.asList("public_profile", "email"));

                // The callback is registered on each click, after the login request; the result is
                // delivered later through callbackManagerFacebook in onActivityResult.
                LoginManager.getInstance().registerCallback(callbackManagerFacebook, this);
            } else if (v == cmdCadastrar) {
                chamaTelaCadastro();
            } else if (v == cmdEntrar) {
                chamaTelaLogin();
            } else if (v == cmdEntrarGoogle){
                chamaTelaLoginGoogle();
            }
        } catch (Exception erro) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), erro), Apoio.getPathLogs(this), Apoio.getArqErr());

            AlertaPadrao alerta = new AlertaPadrao(this, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), erro),
                    getString(R.string.atencao));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Respond to the action bar's Up/Home button
            if (item.getItemId() == android.R.id.home) {
                Apoio.finalizaActivity(this, RESULT_CANCELED);
            }
        } catch (Exception erro) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), erro), Apoio.getPathLogs(this), Apoio.getArqErr());

            AlertaPadrao alerta = new AlertaPadrao(this, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), erro),
                    getString(R.string.atencao));
        }

        // Runs after the Home handling, so the base class still sees every menu item, including
        // Home.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A cancelled Facebook login leaves the screen as it is, with no message and no login attempt.
     */
    @Override
    public void onCancel() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Called before the request-code checks for every result; the Facebook manager acts
            // only on its own results, so codes 1, 2 and 29 still fall through to the branches
            // below.
            callbackManagerFacebook.onActivityResult(requestCode, resultCode, data);

            // Request 2 is the registration screen, opened either directly or after a failed
            // provider login. If registration is cancelled after a Google attempt (type 4),
            // signing out clears the cached account, so the next Google click shows the account
            // picker instead of logging in again silently through verificaExistenciaLogin.
            if (requestCode == 2){
                if (resultCode == RESULT_OK) {
                    Apoio.finalizaActivity(this, RESULT_OK);
                } else if (resultCode == RESULT_CANCELED && iTipoLoginSistema == 4) {
                    googleSignInClient.signOut();
                }

            } else if (requestCode == 1){
                // Request 1 is the email/password login screen; only a successful login closes
                // this screen too.
                if (resultCode == RESULT_OK) {
                    Apoio.finalizaActivity(this, RESULT_OK);
                }

            } else if (requestCode == 29){
                // Request 29 is the Google sign-in intent; a cancelled picker is ignored and the
                // user stays here.
                if (resultCode == RESULT_OK) {
                    trataRetornoTelaGoogle(data);
                }
            }
        } catch (Exception erro) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), erro), Apoio.getPathLogs(this), Apoio.getArqErr());

            AlertaPadrao alerta = new AlertaPadrao(this, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), erro),
                    getString(R.string.atencao));
        }
    }

    @Override
    public void onReceiveData(Class classe, int iTask, boolean bSucesso, Object... valores) {
        super.onReceiveData(classe, iTask, bSucesso, valores);

        try {
            // Only TaskLogin results are handled here; they come from realizarLoginPorTipo.
            if (classe == TaskLogin.class) {
                retornaTaskLogin(bSucesso, valores);
            }
        } catch (Exception erro) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), erro), Apoio.getPathLogs(this), Apoio.getArqErr());

            AlertaPadrao alerta = new AlertaPadrao(this, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), erro),
                    getString(R.string.atencao));
        }
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        try {
            // Passing this as the callback makes the Graph response arrive in onCompleted.
            GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), this);

            Bundle parameters = new Bundle();
            // The email can be missing from the response, for example when the user declines that
            // permission; onCompleted checks for this before logging in.
            parameters.putString("fields", "id, name, email");
            graphRequest.setParameters(parameters);
            // Runs off the calling thread; nothing after this line may rely on the profile data.
            graphRequest.executeAsync();
        } catch (Exception erro) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), erro), Apoio.getPathLogs(this), Apoio.getArqErr());

            AlertaPadrao alerta = new AlertaPadrao(this, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), erro),
                    getString(R.string.atencao));
        }
    }

    @Override
    public void onError(FacebookException erro) {
        try {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), erro), Apoio.getPathLogs(this), Apoio.getArqErr());

            AlertaPadrao alerta = new AlertaPadrao(this, null);
            alerta.abreDialogoPadrao(getString(R.string.msg_erro_exception_facebook), getString(R.string.atencao));
        } catch (Exception erro1) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), erro1), Apoio.getPathLogs(this), Apoio.getArqErr());

            AlertaPadrao alerta = new AlertaPadrao(this, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), erro1),
                    getString(R.string.atencao));
        }
    }

    @Override
    public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
        try {
            // A Graph error is logged with the server's message and only a generic Facebook alert
            // is shown; no login is attempted.
            if (graphResponse.getError() != null) {
                LogTrace.escreve(graphResponse.getError().getErrorMessage(), Apoio.getPathLogs(this), Apoio.getArqErr());

                AlertaPadrao alerta = new AlertaPadrao(this, null);
                alerta.abreDialogoPadrao(getString(R.string.msg_erro_exception_facebook), getString(R.string.atencao));
            } else {
                // Without an email there is no identifier to send, so the user gets a message and
                // stays on this screen.
                if (!jsonObject.has("email")) {
                    AlertaPadrao alerta = new AlertaPadrao(this, null);
                    alerta.abreDialogoPadrao(getString(R.string.msg_erro_entrar_facebook),
                            getString(R.string.atencao));
                } else {
                    // Kept in fields so a failed server login can pre-fill registration through
                    // retornaTaskLogin.
                    sEmailFacebook = jsonObject.getString("email");
                    sNomeFacebook = jsonObject.getString("name");

                    // Type 2 marks a Facebook login, and the password stays empty.
                    realizarLoginPorTipo(2, sEmailFacebook, "");
                }
            }
        } catch (Exception erro) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), erro), Apoio.getPathLogs(this), Apoio.getArqErr());

            AlertaPadrao alerta = new AlertaPadrao(this, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), erro),
                    getString(R.string.atencao));
        }
    }

    /**
     * Abre a tela de Cadastro.
     *
     * @throws Exception
     */
    private void chamaTelaCadastro() throws Exception {
        Intent telaCadastro = new Intent(this, FrmCadastro.class);

        startActivityForResult(telaCadastro, 2);
    }

    /**
     * Abre a tela de Login.
     *
     * @throws Exception
     */
    private void chamaTelaLogin() throws Exception {
        Intent telaLogin = new Intent(this, FrmLogin.class);

        startActivityForResult(telaLogin, 1);
    }

    /**
     * Used for both providers: CADASTRO_INICIO carries iTipoLoginSistema (2 or 4), so the
     * registration screen knows where the email and name came from. It uses request code 2, like
     * plain registration.
     */
    private void chamaTelaCadastroFacebook(String emailFacebook, String nomeUsuarioFacebook) throws Exception {
        Intent telaCadastro = new Intent(this, FrmCadastro.class);
        telaCadastro.putExtra("CADASTRO_INICIO", iTipoLoginSistema);
        telaCadastro.putExtra("CADASTRO_EMAIL_FACEBOOK", emailFacebook);
        telaCadastro.putExtra("CADASTRO_NOME_FACEBOOK", nomeUsuarioFacebook);

        startActivityForResult(telaCadastro, 2);
    }

    /**
     * Trata o login do usuário com base no seu tipo.
     *
     * @throws Exception
     */
    private void realizarLoginPorTipo(int iTipoLogin, String sUsuario, String sSenha) throws Exception {
        // Recorded before the request so that retornaTaskLogin and the cancel branch in
        // onActivityResult know which provider started the attempt.
        iTipoLoginSistema = iTipoLogin;

        sUsuario = sUsuario.trim();
        sSenha = sSenha.trim();

        UsuariosMobile usuariosMobile = new UsuariosMobile();
        usuariosMobile.sDsUsuario = sUsuario;
        usuariosMobile.sDsSenha = sSenha;
        usuariosMobile.iFlTipoUsuario = iTipoLogin;

        // The device data is sent under the key "Token" next to the user object, and both are
        // serialised to one JSON string.
        UsuarioAparelho aparelho = Apoio.obtemAparelhoUsuario(this);

        HashMap<String, Object> mapEnvio = new HashMap<>();
        mapEnvio.put("UsuariosMobile", usuariosMobile);
        mapEnvio.put("Token", aparelho);

        String sEnvio = Apoio.montaObjetoEnvioJSON(mapEnvio);

        TaskLogin taskLogin = new TaskLogin(this, this, sEnvio);
        // The task runs asynchronously and reports back through onReceiveData with
        // TaskLogin.class.
        taskLogin.execute();
    }

    private void retornaTaskLogin(boolean bSucesso, Object... valores) throws Exception {
        if (bSucesso) {
            // These flags are set to true so that order and menu data are reloaded once the new
            // user is signed in.
            Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZAR_PEDIDOS", true);
            Apoio.gravaPrefsValorBoolean(this, "PREFS_ATUALIZAR_CARDAPIO", true);

            // On success valores[0] is expected to hold the UsuariosMobile returned by the server.
            UsuariosMobile usuariosMobile = (UsuariosMobile) valores[0];

            Apoio.armazenaUsuario(this, usuariosMobile);

            Apoio.finalizaActivity(this, RESULT_OK);
        } else {
            // Every unsuccessful login, whatever the reason, opens registration with the last
            // provider's email and name.
            chamaTelaCadastroFacebook(sEmailFacebook, sNomeFacebook);
        }
    }

    /**
     * Abre a tela de login utilizando o Google.
     *
     * @throws Exception
     */
    private void chamaTelaLoginGoogle() throws Exception {
        //Caso não exista uma conta conectada, então abre o intent para logar.
        if (!verificaExistenciaLogin()) {
            // Reached only when no Google account is cached; otherwise verificaExistenciaLogin has
            // already started the server login.
            Intent signInIntent = googleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, 29);
        }
    }

    /**
     * Verifica a existência de uma conta do Google logada em um aparelho.
     *
     * @return
     */
    private boolean verificaExistenciaLogin() throws Exception {
        // Despite reading like a check, this method also starts the server login when an account
        // is cached, and fills the shared name and email fields first.
        boolean bRetorno = false;

        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount conta = GoogleSignIn.getLastSignedInAccount(this);
        if (conta != null) {
            sNomeFacebook = conta.getDisplayName();
            sEmailFacebook = conta.getEmail();

            // Type 4 marks a Google login, and the email of the cached account is the user
            // identifier.
            realizarLoginPorTipo(4, conta.getEmail(), "");

            bRetorno = true;
        }

        return bRetorno;
    }

    /**
     * Trata o retorno da tela de autenticação do Google.
     *
     * @param dados
     */
    private void trataRetornoTelaGoogle(Intent dados) throws Exception {
        // The Task returned from this call is always completed, no need to attach
        // a listener.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(dados);

        // getResult throws ApiException when sign-in failed; it is caught here with a
        // Google-specific message, while any other exception propagates to the handler in
        // onActivityResult.
        try {
            // Google Sign In was successful, authenticate with your server
            GoogleSignInAccount account = task.getResult(ApiException.class);

            // Stored in the same fields Facebook uses, so a failed server login pre-fills
            // registration with the Google name and email.
            sEmailFacebook = account.getEmail();
            sNomeFacebook = account.getDisplayName();

            realizarLoginPorTipo(4, account.getEmail(), "");
        } catch (ApiException e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());

            AlertaPadrao alerta = new AlertaPadrao(this, null);
            alerta.abreDialogoPadrao(getString(R.string.msg_erro_login_google), getString(R.string.atencao));
        }
    }
}
