/*
 * Runs the login screen, offering email and password, Facebook and Google sign-in, and sends every
 * path into realizarLoginPorTipo, which packs a UsuariosMobile plus the device's UsuarioAparelho
 * into JSON and runs TaskLogin. The task's outcome comes back through onReceiveData to
 * retornaTaskLogin, which either stores the user and closes with RESULT_OK or shows an error or
 * opens registration. iTipoLoginSistema, sEmailFacebook and sNomeFacebook are shared state: they
 * are set before a login runs and read afterwards to choose the failure path and fill the
 * registration screen. Child screens are told apart in onActivityResult by request codes 2
 * (registration), 29 (Google picker), 42 (phone recovery) and 10 (email recovery).
 */
package oblevex.autoatendimento.telas;

import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import oblevex.autoatendimento.util.ClickableTermos;
import oblevex.java.Oblevex;

/**
 * Implements DialogInterface only through the empty cancel and dismiss below, so the screen can be
 * handed to DlgEsqueciSenha as both context and dialog listener.
 */
public class FrmLogin extends OblevexActivity implements View.OnClickListener, DialogInterface, FacebookCallback<LoginResult>, GraphRequest.GraphJSONObjectCallback, View.OnKeyListener
{
    //region VARIAVEIS

    private Toolbar toolbar = null;
    private TextView lblNaoTenhoCadastro = null;
    private TextView lblEsqueciSenha = null;
    private EditText txtEmail = null;
    private EditText txtSenha = null;
    private Button cmdLoginGoogle = null;
    private Button cmdLogin = null;
    private Button cmdLoginFacebook = null;
    /**
     * Receives Facebook login results, which onActivityResult forwards to it for every request
     * code.
     */
    private CallbackManager callbackManagerFacebook = null;
    private OblevexClick oblevexClick = null;
    /**
     * Despite the name, holds the email of either the Facebook or the Google account, and is
     * reused by the registration fallback in retornaTaskLogin.
     */
    private String sEmailFacebook = "";
    /**
     * Display name of the Facebook or Google account, passed to registration alongside the email.
     */
    private String sNomeFacebook = "";
    //TIPOS DE LOGIN: 1 = EMAIL E SENHA, 2 = FACEBOOK, 4 = GOOGLE
    private int iTipoLoginSistema = 0;
    private GoogleSignInOptions googleSignIn = null;
    private GoogleSignInClient googleSignInClient = null;
    /**
     * Filled only from the phone recovery screen's result (request 42) and then used to log in.
     */
    private UsuariosMobile usuarioDados = null;

    //endregion

    //region EVENTOS

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is inflated before super.onCreate, so the views already exist when the base
        // activity's creation runs.
        setContentView(R.layout.frm_login);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception
    {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        lblNaoTenhoCadastro = (TextView)findViewById(R.id.lblNaoTenhoCadastro);
        lblEsqueciSenha = (TextView)findViewById(R.id.lblEsqueciSenha);
        cmdLogin = (Button)findViewById(R.id.cmdLogin);
        cmdLoginFacebook = (Button)findViewById(R.id.cmdLoginFacebook);
        cmdLoginGoogle = (Button)findViewById(R.id.cmdLoginGoogle);
        txtEmail = (EditText)findViewById(R.id.txtEmail);
        txtSenha = (EditText)findViewById(R.id.txtSenha);

        Apoio.carregaToolbarVoltar(toolbar, FrmLogin.this);
        alteraTextoParcialmente();
        // All five clickable controls share this one OblevexClick, which is built around this
        // activity.
        oblevexClick = new OblevexClick(this);

        lblNaoTenhoCadastro.setOnClickListener(oblevexClick);
        lblEsqueciSenha.setOnClickListener(oblevexClick);
        cmdLogin.setOnClickListener(oblevexClick);
        cmdLoginFacebook.setOnClickListener(oblevexClick);
        cmdLoginGoogle.setOnClickListener(oblevexClick);

        // Must exist before any result reaches onActivityResult, which calls it unconditionally.
        callbackManagerFacebook = CallbackManager.Factory.create();

        //SOLICITA O EMAIL DO USUARIO NO LOGIN DO GOOGLE
        googleSignIn = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).
                requestEmail().
                build();

        // The same client launches the sign-in picker and signs out when registration is cancelled
        // after a Google login.
        googleSignInClient = GoogleSignIn.getClient(this, googleSignIn);

        Apoio.setaFonte(FrmLogin.this, txtSenha, R.font.montmedio, false, false);

        // Masks the password, and the key listener lets Enter in this field submit the form like
        // cmdLogin.
        txtSenha.setTransformationMethod(new PasswordTransformationMethod());
        txtSenha.setOnKeyListener(FrmLogin.this);
    }

    @Override
    public void carregaDados() throws Exception
    {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);

        try
        {
            // The toolbar back arrow closes the screen with RESULT_CANCELED; every menu item is
            // reported as handled by returning true.
            if (item.getItemId() == android.R.id.home)
            {
                Apoio.finalizaActivity(FrmLogin.this, RESULT_CANCELED);
            }
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(FrmLogin.this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }

        return true;
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            if (v == lblNaoTenhoCadastro)
            {
                chamaTelaCadastro();
            }
            else if (v == lblEsqueciSenha)
            {
                (new DlgEsqueciSenha(FrmLogin.this, FrmLogin.this)).show();
            }
            else if(v == cmdLogin)
            {
                if (validaCampos())
                {
                    // Raw field text is passed; realizarLoginPorTipo trims it, matching the
                    // trimmed values validaCampos checked.
                    realizarLoginPorTipo(1, txtEmail.getText().toString(), txtSenha.getText().toString());
                }
            }
            else if (v == cmdLoginFacebook)
            {
                // Logging out first drops any earlier Facebook session, so the login with
                // public_profile and email permissions starts fresh.
                LoginManager.getInstance().logOut();
                LoginManager.getInstance().logInWithReadPermissions(FrmLogin.this, Arrays.asList("public_profile", "email"));
                // The callback is registered on each tap; the result only arrives later through
                // onActivityResult, so it is in place in time.
                LoginManager.getInstance().registerCallback(callbackManagerFacebook, this);
            }
            else if(v == cmdLoginGoogle)
            {
                chamaTelaLoginGoogle();
            }
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(FrmLogin.this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    @Override
    public void cancel()
    {

    }

    @Override
    public void dismiss()
    {

    }

    @Override
    public void onReceiveData(Class classeOrigem, int idControle, boolean bSucess, Object... params)
    {
        super.onReceiveData(classeOrigem, idControle, bSucess, params);

        try
        {
            // The task and the password recovery dialog report back here, told apart by their
            // class.
            if (classeOrigem == TaskLogin.class)
            {
                retornaTaskLogin(bSucess, params);
            }
            else if(classeOrigem == DlgEsqueciSenha.class)
            {
                retornaDialogEsqueciSenha(idControle);
            }
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(FrmLogin.this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        try
        {
            //region Facebook

            callbackManagerFacebook.onActivityResult(requestCode, resultCode, data);

            // Request 2 is the registration screen, opened either from the "no account" link or as
            // the social-login fallback. A successful registration sets the refresh flags and
            // closes this screen as logged in.
            if (requestCode == 2)
            {
                if (resultCode == RESULT_OK)
                {
                    //AVISA A TELA QUE UM NOVO USUARIO FOI INSERIDO E PRECISA CARREGAR TODOS OS PEDIDOS DO BANCO
                    Apoio.gravaPrefsValorBoolean(FrmLogin.this, "PREFS_ATUALIZAR_PEDIDOS", true);
                    //OBRIGA A TELA DO CARDAPIO A ATUALIZAR A LISTA DE TODOS OS ITENS
                    Apoio.gravaPrefsValorBoolean(FrmLogin.this, "PREFS_ATUALIZAR_CARDAPIO", true);
                    Apoio.finalizaActivity(FrmLogin.this, RESULT_OK);
                }
                else if (resultCode == RESULT_CANCELED)
                {
                    // After a cancelled registration that followed a Google login, signing out
                    // makes the next Google tap show the picker again instead of reusing the last
                    // account in verificaExistenciaLogin.
                    if (iTipoLoginSistema == 4)
                    {
                        //FAZ O LOGOUT NO GOOGLE
                        googleSignInClient.signOut();
                    }
                }
            }
            //endregion
            else if (requestCode == 29)
            {
                // Request 29 is the Google sign-in picker; a cancelled picker is ignored.
                if (resultCode == RESULT_OK)
                {
                    //region Google

                    trataRetornoTelaGoogle(data);

                    //endregion
                }
            }
            else if (requestCode == 42)
            {
                // Request 42 is phone recovery, whose result carries a UsuariosMobile; login is
                // retried with its stored type, user and password. Request 10 has no branch, so
                // the email recovery result is ignored.
                if (resultCode == RESULT_OK)
                {
                    usuarioDados = (UsuariosMobile)data.getSerializableExtra("DADOS_USUARIO_AUTENTICACAO");
                    realizarLoginPorTipo(usuarioDados.iFlTipoUsuario, usuarioDados.sDsUsuario, usuarioDados.sDsSenha);
                }
            }
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(FrmLogin.this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    @Override
    public void onSuccess(LoginResult loginResult)
    {
        try
        {
            // Asks the Graph "me" endpoint for id, name and email; the answer arrives
            // asynchronously in onCompleted, which this class implements.
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), this);
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id, name, email");
            request.setParameters(parameters);
            request.executeAsync();
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(FrmLogin.this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    @Override
    public void onCancel()
    {

    }

    @Override
    public void onError(FacebookException error)
    {
        try
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), error), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(FrmLogin.this, null).abreDialogoPadrao(getString(R.string.msg_erro_exception_facebook), getString(R.string.atencao));
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(FrmLogin.this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response)
    {
        try
        {
            if (response.getError() != null)
            {
                LogTrace.escreve(response.getError().getErrorMessage(), Apoio.getPathLogs(this), Apoio.getArqErr());
                new AlertaPadrao(FrmLogin.this, null).abreDialogoPadrao(getString(R.string.msg_erro_exception_facebook), getString(R.string.atencao));
            }
            else
            {
                // Without an email there is nothing to log in with, so only a message is shown and
                // no task runs.
                if (!object.has("email"))
                {
                    new AlertaPadrao(FrmLogin.this, null).abreDialogoPadrao(getString(R.string.msg_erro_entrar_facebook), getString(R.string.atencao));
                }
                else
                {
                    sEmailFacebook = object.getString("email");
                    // getString throws JSONException if name is missing, which the catch below
                    // reports.
                    sNomeFacebook = object.getString("name");
                    // Type 2 sends an empty password; the account is identified by the email
                    // alone.
                    realizarLoginPorTipo(2, sEmailFacebook, "");
                }
            }
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(FrmLogin.this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    public void alteraTextoParcialmente() throws Exception
    {
        // Character offset where the clickable, coloured part of the terms text begins and runs to
        // the end. The string resource must be at least this long, or setSpan throws
        // IndexOutOfBoundsException.
        int posicaoInicial = 75;
        ForegroundColorSpan cor = new ForegroundColorSpan(getResources().getColor(R.color.cor_azul_facebook));
        SpannableString termos = new SpannableString(getString(R.string.msg_termo_condicao_uso));

        termos.setSpan(new ClickableTermos(this), posicaoInicial, termos.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        termos.setSpan(cor, posicaoInicial, termos.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        TextView lblTermosUso = (TextView)findViewById(R.id.lblTermos);
        lblTermosUso.setText(termos);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableTermos span.
        lblTermosUso.setMovementMethod(LinkMovementMethod.getInstance());
        // Hides the highlight a tapped span would otherwise show.
        lblTermosUso.setHighlightColor(Color.TRANSPARENT);
    }

    public void retornaDialogEsqueciSenha(int idControle) throws Exception
    {
        // The id of the card chosen in DlgEsqueciSenha picks email recovery or phone recovery; any
        // other id does nothing.
        if (idControle == R.id.crdAutenticacaoEmail)
        {
            chamaTelaEsqueciSenha();
        }
        else if(idControle ==  R.id.crdAutenticacaoTelefone)
        {
            chamaTelaRecuperarSenhaTelefone();
        }
    }

    //endregion

    //region METODOS

    private boolean validaCampos() throws Exception
    {
        // Both values are trimmed, so input made only of spaces counts as blank.
        String email = txtEmail.getText().toString().trim();
        String senha = txtSenha.getText().toString().trim();

        // Checks run in order: blank email, malformed email, blank password. Only the first
        // failure is reported, with focus moved to the field at fault, and true is returned only
        // when all three pass.
        if (email.length() > 0)
        {
            // Accepts a local part starting with a letter, digit, underscore, hyphen or plus,
            // optional dot-separated segments, an @, domain labels, and a final dot segment of two
            // or more letters. For example "a@b" fails because it has no final dot segment.
            String MATCH_EMAIL = "^[_A-Za-z0-9-\\+]" +
                    "+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

            if (email.matches(MATCH_EMAIL))
            {
                if (senha.length() > 0)
                {
                    return true;
                }
                else
                {
                    Apoio.requisitarFoco(txtSenha, FrmLogin.this);
                    new AlertaPadrao(FrmLogin.this, null).abreDialogoPadrao(getString(R.string.msg_erro_senha_branco), getString(R.string.atencao));
                }
            }
            else
            {
                Apoio.requisitarFoco(txtEmail, FrmLogin.this);
                new AlertaPadrao(FrmLogin.this, null).abreDialogoPadrao(getString(R.string.msg_erro_email_invalido), getString(R.string.atencao));
            }
        }
        else
        {
            Apoio.requisitarFoco(txtEmail, FrmLogin.this);
            new AlertaPadrao(FrmLogin.this, null).abreDialogoPadrao(getString(R.string.msg_erro_email_branco), getString(R.string.atencao));
        }

        return false;
    }

    private void chamaTelaCadastro() throws Exception
    {
        Intent iCadastro = new Intent(this, FrmCadastro.class);
        startActivityForResult(iCadastro, 2);
    }

    private void chamaTelaRecuperarSenhaTelefone() throws Exception
    {
        Intent iRecuperarSenhaTelefone = new Intent(this, FrmRecuperarSenhaTelefone.class);
        startActivityForResult(iRecuperarSenhaTelefone, 42);
    }

    private void realizarLoginPorTipo(int iTipoLogin, String sLogin, String sSenha) throws Exception
    {
        // Stored before the task runs because retornaTaskLogin reads it to choose the failure
        // path. Per the field's comment, 1 is email and password, 2 Facebook, 4 Google.
        iTipoLoginSistema = iTipoLogin;

        sLogin = sLogin.trim();
        sSenha = sSenha.trim();

        //CRIA E PREENCHE O USUARIO
        UsuariosMobile usuario = new UsuariosMobile();
        usuario.sDsUsuario = sLogin;
        usuario.sDsSenha = sSenha;
        usuario.iFlTipoUsuario = iTipoLogin;

        //CRIA O OBJETO TOKEN
        UsuarioAparelho usuarioAparelho = Apoio.obtemAparelhoUsuario(FrmLogin.this);

        //CRIA O MAP E INCLUI A ENTIDADE
        HashMap<String, Object> mEntidades = new HashMap<>();
        // The map keys "UsuariosMobile" and "Token" name the entities inside the JSON sent by
        // TaskLogin.
        mEntidades.put("UsuariosMobile", usuario);
        mEntidades.put("Token", usuarioAparelho);

        //FORMATA PARA JSON
        String sDados = Apoio.montaObjetoEnvioJSON(mEntidades);

        //EXECUTA A TASK
        (new TaskLogin(FrmLogin.this, FrmLogin.this, sDados)).execute();
    }

    private void retornaTaskLogin(boolean bSucess, Object... params) throws Exception
    {
        // On success params[0] is the logged-in UsuariosMobile; on failure it holds the message to
        // show.
        if (bSucess)
        {
            //AVISA A TELA QUE UM NOVO USUARIO FOI INSERIDO E PRECISA CARREGAR TODOS OS PEDIDOS DO BANCO
            Apoio.gravaPrefsValorBoolean(FrmLogin.this, "PREFS_ATUALIZAR_PEDIDOS", true);
            //OBRIGA A TELA DO CARDAPIO A ATUALIZAR A LISTA DE TODOS OS ITENS
            Apoio.gravaPrefsValorBoolean(FrmLogin.this, "PREFS_ATUALIZAR_CARDAPIO", true);
            Apoio.armazenaUsuario(FrmLogin.this, (UsuariosMobile)params[0]);
            Apoio.finalizaActivity(FrmLogin.this, RESULT_OK);
        }
        else
        {
            // Only email and password logins show the error. Every other type, including 2, 4 and
            // whatever type phone recovery returned, opens registration prefilled with the social
            // account's email and name, for any failure.
            if (iTipoLoginSistema == 1)
            {
                new AlertaPadrao(FrmLogin.this, null).abreDialogoPadrao(params[0].toString(), getString(R.string.atencao));
            }
            else
            {
                //CASO AINDA NAO ESTEJA CADASTRADO
                //CHAMA A TELA DE CADASTRO
                chamaTelaCadastroFacebook(sEmailFacebook, sNomeFacebook);
            }
        }
    }

    private void chamaTelaCadastroFacebook(String sEmail, String sNome) throws Exception
    {
        Intent iCadastro = new Intent(FrmLogin.this, FrmCadastro.class);
        // Carries the login type so registration can tell which account the email and name came
        // from; the extras keep their Facebook names for Google data as well.
        iCadastro.putExtra("CADASTRO_INICIO", iTipoLoginSistema);
        iCadastro.putExtra("CADASTRO_EMAIL_FACEBOOK", sEmail);
        iCadastro.putExtra("CADASTRO_NOME_FACEBOOK", sNome);
        startActivityForResult(iCadastro, 2);
    }

    private void chamaTelaEsqueciSenha() throws Exception
    {
        Intent iEsqueci = new Intent(FrmLogin.this, FrmEsqueciSenha.class);
        startActivityForResult(iEsqueci, 10);
    }

    //endregion

    //region LISTENERS

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        try
        {
            if (v == txtSenha)
            {
                // Reacting only to ACTION_DOWN keeps one Enter press from submitting twice, since
                // the key-up event also reaches this listener.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    if (validaCampos())
                    {
                        realizarLoginPorTipo(1, txtEmail.getText().toString(), txtSenha.getText().toString());
                    }

                    // The Enter press is consumed even when validation fails; every other key or
                    // view returns false so normal handling continues.
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(FrmLogin.this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }

        return false;
    }

    //endregion

    //region GOOGLE

    private void chamaTelaLoginGoogle() throws Exception
    {
        // If a Google account is already signed in, login runs at once with it and the picker is
        // skipped.
        if (!verificaExistenciaLogin())
        {
            startActivityForResult(googleSignInClient.getSignInIntent(), 29);
        }
    }

    private boolean verificaExistenciaLogin() throws Exception
    {
        // Copies the account's name and email into the shared fields before logging in, so the
        // registration fallback can use them.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(FrmLogin.this);

        if (account != null)
        {
            sNomeFacebook = account.getDisplayName();
            sEmailFacebook = account.getEmail();
            realizarLoginPorTipo(4, account.getEmail(), "");
            return true;
        }

        return false;
    }

    private void trataRetornoTelaGoogle(Intent data) throws Exception
    {
        try
        {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // getResult throws ApiException when sign-in failed; only that is caught here, and
            // anything else propagates to onActivityResult's handler.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            sEmailFacebook = account.getEmail();
            sNomeFacebook = account.getDisplayName();
            // The Google email becomes the login with an empty password, like the Facebook path.
            realizarLoginPorTipo(4, account.getEmail(), "");
        }
        catch (ApiException e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(FrmLogin.this, null).abreDialogoPadrao(getString(R.string.msg_erro_login_google), getString(R.string.atencao));
        }
    }

    //endregion

}
