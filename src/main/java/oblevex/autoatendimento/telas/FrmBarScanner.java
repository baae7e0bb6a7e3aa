package oblevex.autoatendimento.telas;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.gson.Gson;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.constant.Const;
import oblevex.autoatendimento.model.LeituraQRCode;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.base64.Base64;
import oblevex.java.Oblevex;

/**
 * Reads a QR code with the back camera and recovers a protected JSON payload from it. With
 * ENTRADA_QR_CODE set, it stores the client, table and store, asking for a missing table or store.
 * Otherwise it only accepts a code matching the stored ones.
 */
public class FrmBarScanner extends OblevexActivity implements SurfaceHolder.Callback,Detector.Processor<Barcode>, Runnable {

    private SurfaceView cameraPreview = null;
    private Toolbar toolbar = null;
    private AlertDialog dlgErroLeitura = null;

    private BarcodeDetector barcodeDetector = null;
    private CameraSource cameraSource = null;

    /**
     * Written on the detector thread and read later on the UI thread by run().
     */
    private String sQRCodeLido = "";
    /**
     * Gate that lets only one detection be processed at a time. It is reset only on an empty frame
     * or when the invalid-code dialog is confirmed.
     */
    private boolean bExecutando = false;

    /**
     * False, the default, means verification mode against the stored client, table and store.
     */
    private boolean bEntrada = false;
    private GoogleSignInOptions googleSignIn = null;
    private GoogleSignInClient googleSignInClient = null;

    //Ciclo de vida da activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.frm_bar_scanner);

        super.onCreate(savedInstanceState);

    }

    //Inicia controles
    @Override
    public void iniciaControles() throws Exception {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        cameraPreview = (SurfaceView) findViewById(R.id.cameraPreview);

        Apoio.carregaToolbarVoltar(toolbar, this);

    }

    //Carrega dados
    @Override
    public void carregaDados() throws Exception {

        //Inicia o QR Code
        barcodeDetector = new BarcodeDetector.Builder(FrmBarScanner.this)
                .build();

        //Configura a camera
        cameraSource = new CameraSource.Builder(FrmBarScanner.this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(1600, 1024)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .build();

        //Setup, seta os eventos
        cameraPreview.getHolder().addCallback(FrmBarScanner.this);

        //Inicia o findQR code
        barcodeDetector.setProcessor(FrmBarScanner.this);

        //Inicia o Google Sign In client
        googleSignIn = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Needed only to clear the login when a code from a different client is read.
        googleSignInClient = GoogleSignIn.getClient(this, googleSignIn);

    }

    //Obtem parâmetros
    @Override
    public void obtemParametros() throws Exception {

        bEntrada = getIntent().getBooleanExtra("ENTRADA_QR_CODE", false);

    }

    //Retorno da home da toolbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);

        try {

            if (item.getItemId() == android.R.id.home) {
                // Home behaves exactly like back: it stops the camera and cancels.
                onBackPressed();
            }

        } catch (Exception ex) {

            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(FrmBarScanner.this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao));

        }

        return true;

    }

    @Override
    protected void onPause() {

        super.onPause();

        //Desliga a câmera ao pausar
        try {

            if (cameraSource != null) {
                // The camera is stopped both here and in onStop, each behind a null check, since
                // carregaDados may not have built it.
                cameraSource.stop();
            }

        } catch (Exception ex) {

            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());

        }

    }

    @Override
    protected void onStop() {

        super.onStop();

        //Desliga a câmera ao parar a activity
        try {

            if (cameraSource != null) {
                cameraSource.stop();
            }

        } catch (Exception ex) {

            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());

        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        //Libera a câmera e o detector ao destruir a activity
        try {

            if (cameraSource != null) {
                // Releasing the camera source also releases its detector.
                cameraSource.release();
            } else if (barcodeDetector != null) {
                barcodeDetector.release();
            }

        } catch (Exception ex) {

            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());

        }

    }

    //Events
    //Botão Volta
    @Override
    public void onBackPressed() {

        super.onBackPressed();

        try {

            if (cameraSource != null) {
                cameraSource.stop();
            }

            Apoio.finalizaActivity(FrmBarScanner.this, RESULT_CANCELED);

        } catch (Exception ex) {

            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(FrmBarScanner.this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao));

        }

    }

    //Surface da pré-visualização da câmera
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        try {

            // May only request the permission. The camera then starts from
            // onRequestPermissionsResult with request code 2.
            iniciaCamera();

        } catch (Exception ex) {

            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());

        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

        try {

            if (cameraSource != null) {
                cameraSource.stop();
            }

        } catch (Exception ex) {

            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(FrmBarScanner.this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao));

        }

    }

    //Método para Leitura de QR Code
    @Override
    public void receiveDetections(Detector.Detections<Barcode> detections) {

        try {

            // Frames arriving while a code is being handled are dropped.
            if (!bExecutando) {

                //Realiza o tratamento de retorno do código de barras/ QR Code
                bExecutando = true;
                SparseArray<Barcode> barcodeSparseArray = detections.getDetectedItems();

                if (barcodeSparseArray.size() > 0) {

                    //O valor na posição 0, é o valor lido
                    sQRCodeLido = barcodeSparseArray.valueAt(0).displayValue;

                    //Executa
                    runOnUiThread(this);

                } else {

                    // An empty frame releases the gate at once, so the next frame is tried.
                    bExecutando = false;

                }

            }

        } catch (Exception ex) {

            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(FrmBarScanner.this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao));

        }

    }

    @Override
    public void release() {
        //Solicitação se é necessário realizar ação de release
    }

    @Override
    public void run() {

        try {

            processaRetornoLeituraQRCode(sQRCodeLido);

        } catch (Exception ex) {

            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
            // Any failure while decoding, decrypting or parsing shows the invalid-code dialog with
            // this listener, so confirming it resumes scanning.
            dlgErroLeitura = new AlertaPadrao(FrmBarScanner.this, this).abreDialogoPadrao(getString(R.string.msg_erro_qr_code_invalido), getString(R.string.atencao));

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        //Trata o retorno ao solicitar pemissões
        switch (requestCode) {

            // Must match the request code used in iniciaCamera.
            case 2: {

                try {

                    // An empty result, such as a cancelled request, counts as denied. Any denial
                    // leaves the camera off with no message and no retry.
                    boolean bTodasPermissoesAceitas = false;

                    if(grantResults.length > 0){
                        bTodasPermissoesAceitas = true;

                        for(int i = 0;i < grantResults.length;i++){

                            int iValor = grantResults[i];
                            bTodasPermissoesAceitas &= (iValor == PackageManager.PERMISSION_GRANTED);
                        }

                    }

                    if (bTodasPermissoesAceitas) {

                        //Ele aceitou as permissões
                        iniciaCamera();
                    }

                } catch (Exception ex) {

                    LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());

                }

                break;

            }

            default:
                //DO nothing
        }

    }

    //Resultado de uma chamada o callActivity, para obter o resultado
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        try{

            // 20 is FrmObtemMesaFicha. The table comes back in ITEM_RETORNO, and 0 is stored if
            // the extra is missing.
            if (requestCode == 20) {

                //Informação da tela  de obter mesa ficha código foi enviada de volta a esta tela
                if(resultCode == RESULT_OK){

                    //Aqui deve já pegar a mesa a coloca numa PreferencesKey
                    Apoio.gravaPrefsValorInt(FrmBarScanner.this, "PREFS_MESA",data.getIntExtra("ITEM_RETORNO",0));

                    int iCodLoja = Apoio.retornaPrefsValorInt(FrmBarScanner.this,"PREFS_LOJA",0);//Código da loja se não coloca 0

                    // A store of 0 means the QR code had none, so store selection still has to
                    // follow the table choice.
                    if(iCodLoja == 0){

                        //Abre a tela de obter loja
                        chamaTelaObtemLoja();

                    }else{

                        //Encerra esta activivy com sucesso, já tem a loja e a mesa
                        Apoio.finalizaActivity(FrmBarScanner.this,RESULT_OK);

                    }

                }else{

                    // Cancelling the table screen cancels the scanner too.
                    Apoio.finalizaActivity(FrmBarScanner.this,RESULT_CANCELED);
                }

            }else if(requestCode == 26){//Solicitação feita para a tela obter loja selecionar uma loja

                if(resultCode == RESULT_OK){

                    //Aqui deve já pegar a loja e colocar numa PreferencesKey
                    Apoio.gravaPrefsValorInt(FrmBarScanner.this, "PREFS_LOJA",data.getIntExtra("ITEM_RETORNO",0));
                    Apoio.finalizaActivity(FrmBarScanner.this,RESULT_OK);

                }else{

                    Apoio.finalizaActivity(FrmBarScanner.this,RESULT_CANCELED);

                }

            }


        }catch (Exception ex){

            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(FrmBarScanner.this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao));

        }

    }

    //Eventos de tarefas
    @Override
    public void onReceiveData(Class classeOrigem, int iRequisicao, boolean bErro, Object... parametros) {

        try {

            // Only dialog results are handled. The parameter name bErro does not change the
            // meaning of the flag passed by the caller.
            if (classeOrigem == AlertaPadrao.class) {

                realizaRetornoAlertaPadrao(parametros);

            }

        } catch (Exception ex) {

            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(FrmBarScanner.this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao));

        }

    }

    //Métodos privados
    //Método auxiliar para iniciar a câmera
    private void iniciaCamera() throws Exception {


        if (ActivityCompat.checkSelfPermission(FrmBarScanner.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

            //Ok, o usuário já aceitou a permissão de usar a câmera
            cameraSource.start(cameraPreview.getHolder());

        } else {

            //A permissão não foi aceita ainda, nesse caso deve solicitar ao usuário
            ActivityCompat.requestPermissions(FrmBarScanner.this, new String[]{Manifest.permission.CAMERA}, 2);

        }

    }

    //Obtem o valor digitado no QR Code
    private void processaRetornoLeituraQRCode(String sQRCodeTexto) throws Exception {

        // A valid code needs text after '?' with at least 4 characters, because the first 3 are
        // skipped and at least one must remain. For example, "0011A2" keeps "1A2".
        String[] sPartes = Oblevex.split(sQRCodeTexto,'?');//Obtem os 2 possíveis textos

        //Um QR code válido tem o tipo antes do separador e os dados depois
        if(sPartes == null || sPartes.length <= 1 || sPartes[1].length() < 4){

            dlgErroLeitura = new AlertaPadrao(FrmBarScanner.this, FrmBarScanner.this).abreDialogoPadrao(getString(R.string.msg_erro_qr_code_invalido), getString(R.string.atencao));
            return;//deu erro

        }

        String sDadosLeitura = sPartes[1].substring(3);//Ignora os 3 primeiros caracteres

        //Decodifica o Base64 e recupera o dado protegido
        byte[] bArrValor = Apoio.recuperaDadoProtegido(Base64.decode(Apoio.stringHexaParaBase64(sDadosLeitura)), true, false, Const.B_CHAVE_ARR_KEY, Const.B_CHAVE_ARR_IV);

        //Converte o valor para uma String JSON
        String sJSON = new String(bArrValor);

        //Converte pra um objetoNome
        Gson gson = Apoio.criaGsonPadrao();
        // Gson returns null for empty input. The null then fails on the next line and is reported
        // by run() as an invalid code.
        LeituraQRCode leituraQRCode = gson.fromJson(sJSON, LeituraQRCode.class);

        // A client code of 0 is always rejected. In verification mode this also means nothing
        // matches while no client is saved.
        if(leituraQRCode.iCodCliente == 0){

            dlgErroLeitura = new AlertaPadrao(FrmBarScanner.this, FrmBarScanner.this).abreDialogoPadrao(getString(R.string.msg_erro_qr_code_invalido), getString(R.string.atencao));
            return;//deu erro

        }else{

            //Verifica se é o mesmo cliente
            if(bEntrada){

                int iCodClienteSalvo = Apoio.retornaPrefsValorInt(FrmBarScanner.this,"PREFS_COD_CLI_SERVIDOR",0);//Código do cliente salvo

                //Não é o mesmo cliente, limpa o cartão
                if(iCodClienteSalvo != leituraQRCode.iCodCliente){

                    //Limpa o cartão que está salvo
                    Apoio.removeDadosLogin(FrmBarScanner.this,googleSignInClient);
                    Apoio.excluiPrefsValorString(FrmBarScanner.this,"PREFS_CARTAO");

                }

                //Grava o código do cliente
                Apoio.gravaPrefsValorInt(FrmBarScanner.this, "PREFS_COD_CLI_SERVIDOR", leituraQRCode.iCodCliente);

                //grava o número da mesa
                Apoio.gravaPrefsValorInt(FrmBarScanner.this,"PREFS_MESA_ORIGINAL",leituraQRCode.iNumMesa);

                //Grava o número da loja
                Apoio.gravaPrefsValorInt(this,"PREFS_LOJA_ORIGINAL",leituraQRCode.iCodLoja);
                // May store 0 here. onActivityResult for request 20 reads that 0 and opens store
                // selection after the table.
                Apoio.gravaPrefsValorInt(this,"PREFS_LOJA",leituraQRCode.iCodLoja);


                // The table is asked first. PREFS_MESA is not written here because the table
                // screen's result sets it.
                if(leituraQRCode.iNumMesa == 0){//Solicita a mesa

                    //É uma mesa com 0, ou seja sem mesa e sem ficha
                    chamaTelaObtemMesaFicha();

                }else if(leituraQRCode.iCodLoja == 0){

                    //Grava o número da mesa
                    Apoio.gravaPrefsValorInt(this, "PREFS_MESA",leituraQRCode.iNumMesa);

                    //Chama a tela de obter loja
                    chamaTelaObtemLoja();

                }else{

                    //Grava o número da mesa
                    Apoio.gravaPrefsValorInt(FrmBarScanner.this, "PREFS_MESA",leituraQRCode.iNumMesa);
                    Apoio.finalizaActivity(this, RESULT_OK);//Espera o retorno

                }

            }else{

                // Each defaults to 0 when nothing was stored.
                int iLoja = Apoio.retornaPrefsValorInt(this,"PREFS_LOJA_ORIGINAL",0);
                int iMesa = Apoio.retornaPrefsValorInt(this,"PREFS_MESA_ORIGINAL",0);
                int iCodCli = Apoio.retornaPrefsValorInt(this,"PREFS_COD_CLI_SERVIDOR",0);

                //Não estão na mesma loja, mesa e com o mesmo cliente
                if(iLoja != leituraQRCode.iCodLoja ||
                        iMesa != leituraQRCode.iNumMesa ||
                        iCodCli != leituraQRCode.iCodCliente){

                    dlgErroLeitura = new AlertaPadrao(FrmBarScanner.this, FrmBarScanner.this).abreDialogoPadrao(getString(R.string.msg_erro_qr_code_invalido), getString(R.string.atencao));
                    return;//deu erro

                }else{

                    //É igual, ele pode sair da tela passando por cima da mesa
                    Apoio.finalizaActivity(this,RESULT_OK);//Finaliza

                }

            }

        }


    }

    //Tarefa feita após o AlertDialog Padrão
    private void realizaRetornoAlertaPadrao(Object... objects) throws Exception {

        int iCodRetorno = (int) objects[0];
        AlertDialog alertDialog = (AlertDialog) objects[1];

        // Only code 1 on the invalid-code dialog re-arms scanning. Any other combination leaves
        // the gate closed.
        if (iCodRetorno == 1) {

            if(alertDialog == dlgErroLeitura){

                bExecutando = false;
            }

        }

    }

    //Mostra Tela de Obter Mesa Ficha
    private void chamaTelaObtemMesaFicha() throws Exception{

        Intent intentMesaFicha = new Intent(FrmBarScanner.this,FrmObtemMesaFicha.class);
        // Request code 20 must match the branch in onActivityResult.
        startActivityForResult(intentMesaFicha,20);//Solicitação 20 - FrmObtemMesaFicha

    }

    //Mostra tela de obter Loja
    private void chamaTelaObtemLoja() throws Exception{

        //Chama a tela de obter loja, onde o usuário pode ser
        Intent intentLoja = new Intent(FrmBarScanner.this,FrmLojaSelecao.class);
        // Request code 26 must match the branch in onActivityResult.
        startActivityForResult(intentLoja,26);//Solicitação 26 - FrmLojaSelecao

    }
}
