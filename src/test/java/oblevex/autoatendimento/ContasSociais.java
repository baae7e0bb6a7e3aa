package oblevex.autoatendimento;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.login.LoginClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Stand-in da Graph API do Facebook e do serviço de login do Google, que não se têm aqui. O SDK do
 * Facebook, iniciado pelo FacebookInitProvider, manda pedidos à Graph API em segundo plano
 * (configurações do app, gatekeepers, perfil): este shadow da execução deles (robolectric.properties)
 * os responde na máquina, "me" com a conta que entrou no Facebook e os demais com um resultado vazio.
 * As telas de login das plataformas (FacebookActivity, SignInHubActivity) não rodam: a pessoa entra
 * e a tela do app recebe o resultado como a plataforma o entregaria.
 */
@Implements(className = "com.facebook.GraphRequest$Companion")
public class ContasSociais {

    private static JSONObject contaFacebook = new JSONObject();

    @Implementation
    protected List<GraphResponse> executeBatchAndWait(GraphRequestBatch pedidos) {
        List<GraphResponse> respostas = new ArrayList<>();
        for (GraphRequest pedido : pedidos) {
            JSONObject objeto = "me".equals(pedido.getGraphPath()) ? contaFacebook : new JSONObject();
            respostas.add(new GraphResponse(pedido, null, objeto.toString(), objeto));
        }
        GraphRequest.Companion.runCallbacks$facebook_core_release(pedidos, respostas);
        return respostas;
    }

    /** Login do Facebook aceito (sEmail null: conta sem e-mail); a tela recebe o token, e "me" passa a ser essa conta. */
    public static void entraNoFacebook(Activity tela, String sId, String sNome, String sEmail) throws Exception {
        Intent pedido = shadowOf(tela).getNextStartedActivity();
        LoginClient.Request pedidoLogin = pedido.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        contaFacebook = new JSONObject().put("id", sId).put("name", sNome).putOpt("email", sEmail);
        AccessToken token = new AccessToken("token-" + sId, FacebookSdk.getApplicationId(), sId, pedidoLogin.getPermissions(),
                null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        Intent resultado = new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(pedidoLogin, token));
        shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK, resultado);
    }

    /** Login do Google aceito: a conta fica guardada no aparelho e a tela a recebe no resultado do intent de login. */
    public static void entraNoGoogle(Activity tela, String sEmail, String sNome) throws Exception {
        Intent pedido = shadowOf(tela).getNextStartedActivity();
        shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", contaGoogle(tela, sEmail, sNome)));
    }

    /** A conta do Google com que o aparelho está conectado, guardada como a SignInHubActivity a guarda. */
    public static GoogleSignInAccount contaGoogle(Context context, String sEmail, String sNome) {
        String sId = Integer.toString(Math.abs(sEmail.hashCode()));
        GoogleSignInAccount conta = GoogleSignInAccount.zaa(sId, null, sEmail, sNome, null, null, null,
                System.currentTimeMillis() / 1000 + 3600, sId, new HashSet<>());
        zbn.zbc(context).zbe(new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build(), conta);
        return conta;
    }
}
