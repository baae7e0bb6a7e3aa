/*
 * Asks for a number in txtMesaFicha, checks it, and returns it to the calling screen. The confirm
 * button goes through OblevexClick to onClick, where validaCampos rejects any value not above zero
 * and enviaTextoTelaAnterior finishes with RESULT_OK and the number under ITEM_RETORNO; the back
 * arrow finishes with RESULT_CANCELED.
 */
package oblevex.autoatendimento.telas;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class FrmObtemMesaFicha extends OblevexActivity implements View.OnClickListener
{

    private Toolbar toolbar = null;

    private EditText txtMesaFicha = null;

    private FloatingActionButton fabConfirmarMesaFicha = null;

    private OblevexClick oblevexClick = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.frm_obtem_mesa_ficha);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception
    {
        toolbar = (Toolbar)findViewById(R.id.toolbar);

        txtMesaFicha = (EditText)findViewById(R.id.txtMesaFicha);

        fabConfirmarMesaFicha = (FloatingActionButton)findViewById(R.id.fabConfirmarMesaFicha);

        Apoio.carregaToolbarVoltar(toolbar, this);

        oblevexClick = new OblevexClick(this);

        // OblevexClick wraps this activity as the listener. onClick matches the button by reference.
        fabConfirmarMesaFicha.setOnClickListener(oblevexClick);
    }

    /**
     * Nothing needs loading; the screen only reads user input.
     */
    @Override
    public void carregaDados() throws Exception{}

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);

        try
        {
            int menuItem = item.getItemId();

            switch(menuItem)
            {
                case android.R.id.home:
                {
                    // Finishing with RESULT_CANCELED tells the caller no number was entered.
                    Apoio.finalizaActivity(this, RESULT_CANCELED);
                } break;
            }
        }
        catch(Exception ex)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao));
        }

        return true;
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            if(v == fabConfirmarMesaFicha)
            {
                if(validaCampos())
                {
                    enviaTextoTelaAnterior();
                }
            }
        }
        catch(Exception ex)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao));
        }
    }

    private boolean validaCampos() throws Exception
    {
        // Text that does not parse gives the fallback 0, so empty or non-numeric input is rejected
        // along with negatives; e.g. " 12 " trims to 12 and passes, while "abc" gives 0 and shows
        // the error.
        int iMesaFicha = Apoio.tryParse(txtMesaFicha.getText().toString().trim(), 0);

        if(iMesaFicha <= 0)
        {
            new AlertaPadrao(this, null).abreDialogoPadrao(getString(R.string.msg_erro_mesa_ficha_invalido), getString(R.string.atencao));
            return false;
        }

        return true;
    }

    private void enviaTextoTelaAnterior() throws Exception
    {
        // Parsed again the same way; validaCampos has already made sure the value is above zero.
        int iMesaFicha = Apoio.tryParse(txtMesaFicha.getText().toString().trim(), 0);

        Intent inMesaFicha = new Intent(this, FrmBarScanner.class);

        // The caller reads the number under the ITEM_RETORNO key.
        inMesaFicha.putExtra("ITEM_RETORNO", iMesaFicha);

        // The intent goes back as the result data with RESULT_OK.
        Apoio.finalizaActivity(this, RESULT_OK, inMesaFicha);
    }
}
