/*
 * Launch screen that refreshes the Firebase token, shows a full-bleed layout and wipes the cached
 * store and cart preferences. carregaDados posts HandlerSplash to run after 1500 ms.
 * setaPermissoesAplicacao picks a permission set by SDK level: if every permission is already
 * granted it starts SplashWorker toward FrmInicio, and otherwise it asks for them with request
 * code 1. onRequestPermissionsResult handles that code and either starts the same SplashWorker
 * call or finishes the activity with RESULT_CANCELED.
 */
package oblevex.autoatendimento.telas;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import oblevex.android.SplashWorker;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.firebase.FirebaseAutoAtendimentoOblevexInstanceIDService;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.HandlerSplash;
import oblevex.autoatendimento.util.InfraEstruturaApp;

public class FrmSplash extends OblevexActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Obtém a atualização do token de acesso do Firebase
            FirebaseAutoAtendimentoOblevexInstanceIDService fbOblevexInstanceID = new FirebaseAutoAtendimentoOblevexInstanceIDService();
            // The token refresh runs inside the try, so a failure here also skips setContentView
            // and ends in the toast.
            fbOblevexInstanceID.obtemAtualizacaoToken(this);

            // Implementação para a TELA TODA
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            // Without this layout the screen stays blank, though super.onCreate still runs.
            setContentView(R.layout.frm_splash);
        } catch (Exception err) {
            // A toast is used instead of a dialog, likely because no layout may be set at this
            // point.
            Toast.makeText(this, Apoio.getMsgErr(getClass(), err), Toast.LENGTH_LONG).show();
        } finally {
            // The finally block makes super.onCreate run on every path. Android raises an error
            // for an activity whose onCreate skips the super call.
            super.onCreate(savedInstanceState);
        }
    }
    // onCreate()

    @Override
    public void iniciaControles() throws Exception { }

    @Override
    public void carregaDados() throws Exception {
        HandlerSplash hs = new HandlerSplash(this);
        // HandlerSplash is passed as both the handler and the Runnable, so its own run method
        // fires on it about 1.5 seconds later.
        hs.postDelayed(hs, 1500); // Espera um tempo antes de prosseguir

        // Exclui os dados da loja para cache (vai ser necessário carregar novamente)
        Apoio.excluiPrefsValorString(this, "PREFS_LOJA");
        Apoio.excluiPrefsValorString(this, "PREFS_LOJA_ORIGINAL");
        Apoio.excluiPrefsValorString(this, "PREFS_LOJA_DADOS");

        // Exclui dados de PEDIDO de CARRINHO da LOJA
        Apoio.excluiPrefsValorString(this, "PREFS_PEDIDO_CARRINHO");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled; it is the code passed to both requestPermissions calls
        // below.
        if(requestCode == 1) {
            try {
                boolean bPermissaoConcedida = false;
                // An empty grantResults, as happens when the request is interrupted, leaves the
                // flag false and finishes the activity.
                if(grantResults.length > 0 ) {
                    // Se a versão SDK for >= 33
                    if(android.os.Build.VERSION.SDK_INT >= 33) {
                        // Only the first three results are checked. On SDK 33 and above, four
                        // permissions are requested, so a denied POST_NOTIFICATIONS in slot 3
                        // alone still counts as granted. The non-short-circuit & evaluates every
                        // comparison.
                        bPermissaoConcedida = grantResults[0] == PackageManager.PERMISSION_GRANTED
                                &
                                grantResults[1] == PackageManager.PERMISSION_GRANTED
                                &
                                grantResults[2] == PackageManager.PERMISSION_GRANTED ? true : false;
                    } else {
                        // Se a versão SDK for < 23
                        if(android.os.Build.VERSION.SDK_INT < 23) {
                            // Below SDK 23 permissions are granted at install time, so there is
                            // nothing to deny.
                            bPermissaoConcedida = true; // Sempre vai ser true
                        } else {
                            // Versão SDK entre 23 e 32
                            bPermissaoConcedida = grantResults[0] == PackageManager.PERMISSION_GRANTED
                                    &
                                    grantResults[1] == PackageManager.PERMISSION_GRANTED
                                    &
                                    grantResults[2] == PackageManager.PERMISSION_GRANTED ? true : false;
                        }
                    }
                }

                if (bPermissaoConcedida) {
                    // Prossegue com a aplicação
                    SplashWorker swk = new SplashWorker();
                    // This call must stay identical to the three SplashWorker calls in
                    // setaPermissoesAplicacao, since either path can start the app.
                    swk.execute(this, FrmInicio.class, "autoatendimentoOblevex.apk", new InfraEstruturaApp(), false);
                } else {
                    // Finaliza a aplicação
                    Apoio.finalizaActivity(this, RESULT_CANCELED);
                }
            } catch (Exception err) {
                Toast.makeText(this, Apoio.getMsgErr(getClass(), err), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Verifica as permissões necessárias para rodar o app.
     */
    public void setaPermissoesAplicacao() {
        try {
            // -1 equals PackageManager.PERMISSION_DENIED, so the variable starts in the
            // not-granted state.
            int iPermissao = -1;

            // if da versão 33
            if(android.os.Build.VERSION.SDK_INT >= 33) {
                // checkSelfPermission returns 0 for granted and -1 for denied, so the sum is 0
                // only when all four are granted. For example, with the camera denied the sum is 0
                // + 0 - 1 + 0 = -1, which leads to the request branch.
                iPermissao = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_IMAGES)
                        +
                        ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_VIDEO)
                        +
                        ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                        +
                        ActivityCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS); // Permissão de Push

                if (iPermissao == PackageManager.PERMISSION_GRANTED) {
                    // Prossegue com a aplicação
                    SplashWorker swk = new SplashWorker();
                    swk.execute(this, FrmInicio.class, "autoatendimentoOblevex.apk", new InfraEstruturaApp(), false);

                } else {
                    // Solicitando permissões para a aplicação
                    String[] arraysPermissoes = {
                            android.Manifest.permission.READ_MEDIA_IMAGES,
                            android.Manifest.permission.READ_MEDIA_VIDEO,
                            android.Manifest.permission.CAMERA,
                            android.Manifest.permission.POST_NOTIFICATIONS
                    };

                    // Code 1 sends the user's answer to onRequestPermissionsResult. All four
                    // permissions are requested again, even those already granted.
                    ActivityCompat.requestPermissions(this, arraysPermissoes, 1);
                }
            } else {
                if(android.os.Build.VERSION.SDK_INT >= 23) {
                    // On SDK 23 to 32 the set is the two external-storage permissions and the
                    // camera; the same sum-equals-zero test applies.
                    iPermissao = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            +
                            ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                            +
                            ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);

                    if (iPermissao == PackageManager.PERMISSION_GRANTED) { // Se a soma das verificações for igual a 0 (zero) está ok as permissões.
                        // Prossegue com a aplicação
                        SplashWorker swk = new SplashWorker();
                        swk.execute(this, FrmInicio.class, "autoatendimentoOblevex.apk", new InfraEstruturaApp(), false);

                    } else {
                        // Solicitando permissões para a aplicação
                        String[] arraysPermissoes = {
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                android.Manifest.permission.CAMERA
                        };

                        ActivityCompat.requestPermissions(this, arraysPermissoes, 1);
                    }
                } else {
                    // Versão Android abaixo da 6.0
                    // Prossegue com a aplicação
                    SplashWorker swk = new SplashWorker();
                    // Below SDK 23 there are no runtime permissions, so the app continues at once.
                    swk.execute(this, FrmInicio.class, "autoatendimentoOblevex.apk", new InfraEstruturaApp(), false);
                }
            }
        } catch (Exception err) {
            Toast.makeText(this, Apoio.getMsgErr(getClass(), err), Toast.LENGTH_LONG).show();
        }
    }
    // setaPermissoesAplicacao()
}
