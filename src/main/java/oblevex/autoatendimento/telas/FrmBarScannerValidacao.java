/*
 * Scans a code with the back camera and hands its text back to the calling screen. carregaDados
 * builds a barcode detector and a camera source, and registers this activity to hear surface
 * events and detections. Once the preview surface exists, iniciaCamera starts the camera, or asks
 * for camera permission and tries again when it is granted. Detections arrive off the main thread.
 * A busy flag lets one reading through, and it is processed on the UI thread. A 4-character
 * reading finishes the screen with RESULT_OK. Any other reading opens an error dialog, and its
 * button re-enables scanning.
 */
package oblevex.autoatendimento.telas;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

/**
 * The activity is its own surface callback, detection processor and UI-thread task, so all three
 * paths share the fields below.
 */
public class FrmBarScannerValidacao extends OblevexActivity implements
        SurfaceHolder.Callback,
        Detector.Processor<Barcode>,
        Runnable {

    private SurfaceView cameraPreviewValidacao;
    private Toolbar toolbar;
    private AlertDialog dlgErroLeitura;
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    /**
     * Last accepted reading, written on the detector thread and read in run on the UI thread.
     */
    private String sQRCodeLido;
    /**
     * Busy flag. While true, new detections are ignored. It is set in receiveDetections and
     * cleared on an empty frame or by button 1 of the read-error dialog.
     */
    private boolean bExecutando;

    public FrmBarScannerValidacao() {
        super();
        cameraPreviewValidacao = null;
        toolbar = null;
        dlgErroLeitura = null;
        barcodeDetector = null;
        cameraSource = null;
        sQRCodeLido = "";
        bExecutando = false;
    }

    //------MÉTODOS DE EVENTOS
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.frm_bar_scanner_validacao);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        cameraPreviewValidacao = (SurfaceView) findViewById(R.id.cameraPreviewValidacao);

        Apoio.carregaToolbarVoltar(toolbar, this);
    }

    @Override
    public void carregaDados() throws Exception {

        // No format filter is set, so any barcode type the detector supports is reported, not only
        // QR codes.
        barcodeDetector = new BarcodeDetector.Builder(this).build();

        // The preview size is only a request; CameraSource picks the closest size the camera
        // supports.
        cameraSource = new CameraSource
                .Builder(this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(1600, 1024)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .build();

        // The camera is not started here. It starts from surfaceCreated, once the holder can take
        // a preview.
        cameraPreviewValidacao.getHolder().addCallback(this);
        barcodeDetector.setProcessor(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        try {

            // The toolbar's up arrow behaves exactly like the back button.
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            }
        } catch (Exception ex) {

            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(
                    Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao)
            );
        }

        // Returns true for every item, so all menu selections count as handled here.
        return true;
    }

    @Override
    protected void onPause() {
        // Stopping frees the camera while the screen is hidden. It starts again only through
        // surfaceCreated when the surface is rebuilt.
        super.onPause();

        try {
            if (cameraSource != null)
                cameraSource.stop();
        } catch (Exception ex) {

            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            if (cameraSource != null)
                cameraSource.stop();
        } catch (Exception ex) {

            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Releasing the camera source also releases the detector behind it.
            if (cameraSource != null)
                cameraSource.release();
            else if (barcodeDetector != null)
                barcodeDetector.release();
        } catch (Exception ex) {

            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
        }
    }

    @Override
    public void onBackPressed() {
        // Stops the preview, then finishes with RESULT_CANCELED so the caller knows no code was
        // returned.
        super.onBackPressed();

        try {
            if (cameraSource != null)
                cameraSource.stop();

            Apoio.finalizaActivity(this, RESULT_CANCELED);
        } catch (Exception ex) {

            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(
                    Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao)
            );
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        try {
            iniciaCamera();
        } catch (Exception ex) {

            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        try {
            if (cameraSource != null) {
                cameraSource.stop();
            }
        } catch (Exception ex) {

            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(
                    Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao)
            );
        }
    }

    @Override
    public void receiveDetections(Detector.Detections<Barcode> detections) {

        try {

            // The detector calls this for every frame. Without the flag, each frame holding a code
            // would post another run, opening repeated dialogs or finishing twice.
            if (!bExecutando) {

                bExecutando = true;

                SparseArray<Barcode> barcodeList = detections.getDetectedItems();

                if (barcodeList.size() > 0) {
                    // When several codes are in view, only the first entry of the SparseArray is
                    // used.
                    sQRCodeLido = barcodeList.valueAt(0).displayValue;

                    // Dialogs and finishing the activity must happen on the main thread, so the
                    // result is handled in run.
                    runOnUiThread(this);
                } else {
                    // An empty frame clears the flag at once, so scanning goes on.
                    bExecutando = false;
                }
            }
        } catch (Exception ex) {

            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(
                    Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao)
            );
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void run() {
        try {
            processaRetornoLeituraQRCode(sQRCodeLido);
        } catch (Exception ex) {

            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());

            // A failure while handling the reading shows the same invalid-code dialog. It is kept
            // in dlgErroLeitura so its button can re-enable scanning.
            dlgErroLeitura = new AlertaPadrao(this, this)
                    .abreDialogoPadrao(
                            getString(R.string.msg_erro_qr_code_invalido),
                            getString(R.string.atencao)
                    );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // 2 is the request code passed to requestPermissions in iniciaCamera.
        if (requestCode == 2) {

            try {

                boolean bEhPermitido = false;

                // An empty result, as when the request is interrupted, counts as denied. One
                // non-granted entry makes the whole result false; for example {GRANTED, DENIED}
                // gives false. When denied, the camera stays off and no message is shown.
                if (grantResults.length > 0) {

                    bEhPermitido = true;

                    for (int i = 0; i < grantResults.length; i++) {
                        bEhPermitido &= (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                    }
                }

                if (bEhPermitido) {
                    iniciaCamera();
                }
            } catch (Exception ex) {

                LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
            }
        }
    }

    @Override
    public void onReceiveData(Class classeOrigem, int codigo, boolean bSucesso, Object... params) {

        try {

            // Only callbacks from AlertaPadrao dialogs are acted on here.
            if (classeOrigem == AlertaPadrao.class) {
                realizaRetornoAlertaPadrao(params);
            }
        } catch (Exception ex) {

            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(
                    Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao)
            );
        }
    }

    //------MÉTODOS PRIVADOS
    private void iniciaCamera() throws Exception {

        // If permission is missing, the request is made and onRequestPermissionsResult calls this
        // method again after a grant.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            cameraSource.start(cameraPreviewValidacao.getHolder());
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, 2);
        }
    }

    private void processaRetornoLeituraQRCode(String sCodigoLido) throws Exception {

        // Only the length is checked, not the characters. "1234" is accepted, while "123" or
        // "12345" opens the error dialog and leaves the busy flag set until its button is pressed.
        if (sCodigoLido.length() != 4) {

            dlgErroLeitura = new AlertaPadrao(this, this)
                    .abreDialogoPadrao(
                            getString(R.string.msg_erro_qr_code_invalido),
                            getString(R.string.atencao)
                    );
        } else {
            Intent intent = new Intent(this, FrmPedidoCarrinho.class);
            // The reading travels under the key "TEXTO_PARAMETRO" in the intent given to
            // finalizaActivity with RESULT_OK.
            intent.putExtra("TEXTO_PARAMETRO", sCodigoLido);

            Apoio.finalizaActivity(this, RESULT_OK, intent);
        }
    }

    private void realizaRetornoAlertaPadrao(Object... params) throws Exception {

        // Expects params[0] to be the pressed button's index as an Integer and params[1] to be the
        // dialog that raised it. Other types fail the cast and reach the caller's catch.
        final int botaoPressionado = (Integer) params[0];
        final AlertDialog dialogoChamador = (AlertDialog) params[1];

        if (botaoPressionado == 1) {

            // Only the read-error dialog re-enables scanning. Dialogs opened with a null listener
            // never report here, so other errors leave the flag as it was.
            if (dialogoChamador == dlgErroLeitura) {
                bExecutando = false;
            }
        }
    }
}
