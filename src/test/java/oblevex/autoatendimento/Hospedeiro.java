package oblevex.autoatendimento;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import oblevex.autoatendimento.constant.Const;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.util.Apoio;
import servidor.ServidorAutoAtendimento;

/**
 * O papel do Android, do usuário e do relógio nas corridas do app sob o Robolectric: abre o app
 * pelo manifesto, concede as permissões que ele pede, faz o tempo andar e abre cada tela que o
 * app inicia. O servidor stand-in sobe uma vez e o início do app aponta para ele (servidor.url).
 */
public class Hospedeiro {

    private static ServidorAutoAtendimento servidor;
    /** Os dados do servidor como ele subiu. */
    private static JsonObject dadosOriginais;
    private static ShadowActivity.PermissionsRequest ultimoPedido;
    private static final Map<Activity, ActivityController<? extends Activity>> controladores = new HashMap<>();
    private static final Map<Activity, Object[]> chamadas = new HashMap<>();

    public static ServidorAutoAtendimento servidor() throws Exception {
        if (servidor == null) {
            servidor = ServidorAutoAtendimento.inicia();
            dadosOriginais = servidor.dados.deepCopy();
            System.setProperty("servidor.url", servidor.getUrl());
        }
        return servidor;
    }

    /** Os dados do servidor voltam ao que eram quando ele subiu; cada teste que os muda chama ao fim. */
    public static void restauraDados() throws Exception {
        for (String sChave : dadosOriginais.keySet())
            servidor().dados.add(sChave, dadosOriginais.get(sChave).deepCopy());
    }

    /** Abre o app até FrmInicio e espera a conferência da versão. */
    public static Activity inicio() throws Exception {
        Activity inicio = proximaTela(iniciaApp());
        aguardaTarefas(inicio);
        return inicio;
    }

    /** Grava o endereço do servidor como FrmInicio grava a resposta de retornaurlcomunicacao.ashx. */
    public static void gravaUrlServidor(Context context) throws Exception {
        byte[] arrUrl = Apoio.protegeDados(servidor().getUrl().getBytes(StandardCharsets.UTF_8), true, false, Const.B_CHAVE_ARR_KEY, Const.B_CHAVE_ARR_IV);
        Apoio.gravaPrefsValorString(context, "PREFS_URL_COMUNICACAO", Base64.encodeToString(arrUrl, Base64.DEFAULT));
    }

    /**
     * Grava o que a cadeia da loja grava (FrmBarScanner e FrmInicio): o endereço do servidor, o
     * cliente, a loja do servidor e a mesa.
     */
    public static Loja gravaLoja(Context context, int iCdLoja, int iMesa) throws Exception {
        JsonObject loja = servidor().loja(iCdLoja);
        gravaUrlServidor(context);
        Apoio.gravaPrefsValorInt(context, "PREFS_COD_CLI_SERVIDOR", loja.get("CD_CLIENTE").getAsInt());
        Apoio.gravaPrefsValorInt(context, "PREFS_LOJA_ORIGINAL", iCdLoja);
        Apoio.gravaPrefsValorInt(context, "PREFS_LOJA", iCdLoja);
        Apoio.gravaPrefsValorInt(context, "PREFS_MESA_ORIGINAL", iMesa);
        Apoio.gravaPrefsValorInt(context, "PREFS_MESA", iMesa);
        Loja lojaApp = Apoio.criaGsonPadrao().fromJson(loja, Loja.class);
        Apoio.armazenaLoja(context, lojaApp);
        return lojaApp;
    }

    /**
     * Instala os provedores do manifesto (o FirebaseInitProvider inicia o Firebase) e abre a tela
     * de entrada do app, a que o manifesto marca como LAUNCHER.
     */
    public static Activity iniciaApp() throws Exception {
        servidor();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String sPacote = RuntimeEnvironment.getApplication().getPackageName();
        for (ProviderInfo provedor : pm.getPackageInfo(sPacote, PackageManager.GET_PROVIDERS).providers)
            Robolectric.setupContentProvider(Class.forName(provedor.name).asSubclass(ContentProvider.class), provedor.authority);
        return abre(pm.getLaunchIntentForPackage(sPacote), null);
    }

    /** Abre uma tela do app com esse intent, por cima da chamadora (que vai para segundo plano). */
    public static Activity abre(Intent intent, Activity chamadora) throws Exception {
        Class<? extends Activity> classe = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (chamadora != null && controladores.containsKey(chamadora))
            controladores.get(chamadora).pause().stop();
        // Como o Android, a tela recebe uma cópia do intent (os extras passam por um Parcel).
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ActivityController<? extends Activity> controlador = Robolectric.buildActivity(classe, Intent.CREATOR.createFromParcel(parcel)).setup();
        parcel.recycle();
        controladores.put(controlador.get(), controlador);
        chamadas.put(controlador.get(), new Object[]{chamadora, intent});
        criaSuperficies(controlador.get().getWindow().getDecorView());
        return controlador.get();
    }

    /** O Android cria a superfície de cada SurfaceView quando a tela aparece (a câmera desenha nela). */
    private static void criaSuperficies(View view) {
        if (view instanceof SurfaceView)
            for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())
                callback.surfaceCreated(((SurfaceView) view).getHolder());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                criaSuperficies(((ViewGroup) view).getChildAt(i));
    }

    /**
     * Roda até a tela se fechar e volta à que a abriu, entregando a ela o resultado (o
     * onActivityResult) como o Android faz. Devolve a tela que volta à frente.
     */
    public static Activity fecha(Activity tela) throws Exception {
        rodaAte(tela, tela::isFinishing);
        controladores.remove(tela).pause().stop().destroy();
        Object[] chamada = chamadas.remove(tela);
        Activity chamadora = (Activity) chamada[0];
        ActivityController<? extends Activity> controlador = controladores.get(chamadora);
        controlador.restart();
        shadowOf(chamadora).receiveResult((Intent) chamada[1], shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
        controlador.resume();
        return chamadora;
    }

    /** Roda o app até a condição valer, com o relógio andando como o real (no máximo 30 s). */
    public static void rodaAte(Activity atual, BooleanSupplier condicao) throws Exception {
        long limite = System.currentTimeMillis() + 30000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > limite)
                throw new AssertionError("O app não chegou ao estado esperado em " + atual.getClass().getSimpleName());
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            concedePermissoes(atual);
        }
    }

    /** O usuário concede as permissões que a tela pediu. */
    private static void concedePermissoes(Activity atual) {
        ShadowActivity.PermissionsRequest pedido = shadowOf(atual).getLastRequestedPermission();
        if (pedido == null || pedido == ultimoPedido)
            return;
        ultimoPedido = pedido;
        shadowOf(atual.getApplication()).grantPermissions(pedido.requestedPermissions);
        int[] resultados = new int[pedido.requestedPermissions.length];
        Arrays.fill(resultados, PackageManager.PERMISSION_GRANTED);
        atual.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, resultados);
    }

    /**
     * Roda até a tela atual iniciar outra tela do app, e abre essa como o Android abriria. Os
     * pedidos ao sistema (o de permissões, por exemplo) ficam de fora.
     */
    public static Activity proximaTela(Activity atual) throws Exception {
        Intent[] iniciada = new Intent[1];
        rodaAte(atual, () -> (iniciada[0] = shadowOf(atual).getNextStartedActivity()) != null
                && iniciada[0].getComponent() != null);
        return abre(iniciada[0], atual);
    }

    /** O usuário toca na view, passado o segundo em que o OblevexClick ignora toques repetidos. */
    public static void toca(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Entrega um push como o Firebase: ao serviço que o gerenciador de pacotes resolve para
     * MESSAGING_EVENT, pela tratativa de intents do próprio serviço.
     */
    public static Service entregaPush(String sTexto) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo resolvido = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        FirebaseMessagingService servico = (FirebaseMessagingService) Robolectric.buildService(
                Class.forName(resolvido.serviceInfo.name).asSubclass(Service.class)).create().get();
        servico.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("gcm.notification.e", "1").putExtra("gcm.notification.body", sTexto));
        return servico;
    }

    /** Roda até não haver diálogo de progresso aberto, isto é, até as tarefas terminarem. */
    public static void aguardaTarefas(Activity atual) throws Exception {
        rodaAte(atual, () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.isShowing() && d.findViewById(R.id.progressBar) != null));
    }

    /** O diálogo aberto por último, se ainda estiver aberto. */
    public static Dialog dialogoAberto() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        return dialogo != null && dialogo.isShowing() ? dialogo : null;
    }

    /** A mensagem do diálogo aberto: a de erro ou aviso (lblErro) ou a de pergunta. */
    public static String mensagem() {
        TextView lblMensagem = dialogoAberto().findViewById(R.id.lblErro);
        return (lblMensagem != null ? lblMensagem : (TextView) dialogoAberto().findViewById(R.id.lblMensagemDialogo)).getText().toString();
    }

    /** Os textos visíveis de uma árvore de views, um por linha. */
    public static String textos(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView)
            return ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() + "\n" : "";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(textos(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    /** Desenha a tela num PNG (precisa do modo gráfico nativo do Robolectric). */
    public static void salvaPng(View view, File arquivo) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        arquivo.getParentFile().mkdirs();
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
    }
}
