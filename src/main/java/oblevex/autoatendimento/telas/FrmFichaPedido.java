/*
 * Shows the order ticket screen: it reads the token and an optional success message from the
 * launching intent, puts the message and token into labels, and draws the token as a QR code
 * image. The base activity drives the steps. obtemParametros fills the three public fields, and
 * iniciaControles binds the views and then calls carregaDados, so the fields must be set before
 * the views are filled. The QR bitmap is generated locally with ZXing and handed to Glide, which
 * shows a spinner until the image is placed. The back arrow closes the screen with
 * RESULT_CANCELED.
 */
package oblevex.autoatendimento.telas;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class FrmFichaPedido extends OblevexActivity implements View.OnClickListener
{
     private Toolbar     toolbar         = null;
     private ImageView   imgQrCode       = null;
     private TextView    lblToken        = null;
     private LinearLayout lnlPrincipal   = null;
     private TextView lblMensagem        = null;

     private OblevexClick oblevexClick = null;

     // Indica se a activity foi aberta pela tela do pedido (carrinho)
    public boolean   bTelaPedidoCarrinho     = false;
    /**
     * Token carried by the PEDIDO_FICHA extra; it is shown as text and also encoded into the QR
     * image.
     */
    public String    sFichaToken             = "";
    /**
     * Text from the MENSAGEM_SUCESSO_PEDIDO extra, placed above the standard ticket message when
     * the screen was opened from the cart.
     */
    public String    sMensagemSucesso        = "";
     /**
      * Self reference used as the Context for the progress drawable inside carregaImagemQrCode.
      */
     private FrmFichaPedido frmFichaPedido   = this;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView( R.layout.frm_ficha_pedido );

        // The layout is set before super.onCreate so that any view lookups the base class triggers
        // during creation can resolve.
        super.onCreate( savedInstanceState );
    } // Fim - onCreate(Bundle savedInstanceState)

    @Override
    public void obtemParametros() throws Exception
    {
        // Obtem o intent que trouxe essa activity
        Intent intent = getIntent();

        // Each extra is read as a Serializable value and cast to its expected type; the flag is
        // unboxed from a Boolean.
        bTelaPedidoCarrinho = (Boolean) intent.getSerializableExtra( "VEIO_TELA_PEDIDO_CARRINHO" );
        sFichaToken         =             (String)  intent.getSerializableExtra( "PEDIDO_FICHA" );
        sMensagemSucesso    =             (String)  intent.getSerializableExtra( "MENSAGEM_SUCESSO_PEDIDO" );
    } // Fim - obtemParametros

    @Override
    public void iniciaControles() throws Exception
    {
        toolbar         = (Toolbar)         findViewById( R.id.toolbar );
        lblToken        = (TextView )       findViewById( R.id.lblToken );
        imgQrCode       = (ImageView )      findViewById( R.id.imgQrCode );
        lblMensagem     = (TextView)        findViewById( R.id.lblMensagem );
        lnlPrincipal    = (LinearLayout)    findViewById( R.id.lnlPrincipal );


        oblevexClick = new OblevexClick( this );

        Apoio.carregaToolbarVoltar( toolbar, this );

        carregaDados();
    } // Fim - iniciaControles()

    @Override
    public void carregaDados() throws Exception
    {

        // Se veio do pedido
        if ( bTelaPedidoCarrinho && !sMensagemSucesso.isEmpty() )
        {
            // Example: a success message of "Order sent" yields "Order sent", a newline, then the
            // msg_ficha_pedido text. The isEmpty check only runs when the cart flag is true,
            // because && short-circuits.
            lblMensagem.setText( sMensagemSucesso +"\n"+ getString( R.string.msg_ficha_pedido ) );
        }
        else
        {
            // Any other case, including an empty success message, shows only the standard text.
            lblMensagem.setText( R.string.msg_ficha_pedido );
        } // Fim - if

        lblToken.setText( sFichaToken );

        // Encoding errors thrown here propagate out of carregaDados to its caller.
        carregaImagemQrCode( sFichaToken );

    } // Fim - carregaDados()

    @Override
    public boolean onOptionsItemSelected( MenuItem item)
    {
        super.onOptionsItemSelected( item );

        try
        {
            switch( item.getItemId() )
            {
                // The toolbar's up arrow arrives as android.R.id.home; any other id falls through
                // with no action.
                case android.R.id.home: Apoio.finalizaActivity( this, RESULT_CANCELED ); break;
            } // Fim - switch
        } // Fim - try
        catch( Exception e )
        {
            // A failure while closing is logged to the error file and shown in a dialog instead of
            // being rethrown.
            LogTrace.escreve( Oblevex.localErro( getClass(), e ), Apoio.getPathLogs( this ), Apoio.getArqErr() );

            new AlertaPadrao( this, null ).abreDialogoPadrao( Apoio.getMsgErr( getClass(), e ), getString( R.string.atencao ) );
        } // Fim - catch

        // Returns true for every item, so the menu event is always reported as handled.
        return true;
    } // Fim - onOptionsItemSelected( MenuItem item)

    //=================================================================================

    public void carregaImagemQrCode( String sToken ) throws Exception
    {
        BitMatrix bitMatrix = null;

        // Encodes the token as a 210 by 210 pixel QR code matrix; MultiFormatWriter throws a
        // WriterException if the content cannot be encoded.
        bitMatrix = new MultiFormatWriter().encode( sToken, BarcodeFormat.QR_CODE, 210, 210 );

        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
        // Turns the matrix into a black and white Bitmap of the same 210 by 210 size.
        Bitmap bitmap = barcodeEncoder.createBitmap( bitMatrix );

        // Spinner drawable that Glide shows as its placeholder until the bitmap is set.
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable( frmFichaPedido );

        circularProgressDrawable.setStrokeWidth( 10f );
        circularProgressDrawable.setCenterRadius( 60f );
        circularProgressDrawable.start();



        RequestOptions options = new RequestOptions();

        options.placeholder( circularProgressDrawable );

        // If Glide fails to load the bitmap, the colored logo appears instead.
        options.error( R.drawable.imagem_logo_colorido );

        // Disk and memory caching are both turned off, so each call places the freshly generated
        // bitmap rather than a cached one.
        options.diskCacheStrategy( DiskCacheStrategy.NONE);

        options.skipMemoryCache( true );

        RequestOptions.signatureOf( new ObjectKey( String.valueOf( System.currentTimeMillis() ) ) );

        // Glide is bound to this activity's lifecycle, so the request is cleared when the activity
        // is destroyed.
        Glide.with( this ).
                load( bitmap ).
                apply( options ).
                into( imgQrCode );




    } // Fim - carregaImagemQrCode()

    //=================================================================================

    @Override
    public void onClick(View v) {}

    @Override
    public void onReceiveData(Class classe, int iAcao, boolean resultado, Object... dados) {}

} // Fim - FrmFichaPedido
