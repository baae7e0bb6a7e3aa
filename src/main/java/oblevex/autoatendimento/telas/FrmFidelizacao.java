/*
 * Lists the logged-in user's loyalty programs in a single-column RecyclerView with
 * pull-to-refresh. obtemFidelizacoes hides both panels and starts TaskObtemFidelizacoes with the
 * user code as JSON. The task's answer and the adapter's item clicks both come back through
 * onReceiveData, which routes them by sending class. A non-empty result rebuilds the adapter over
 * arrFidelizacoes, which the click handler later indexes by position; an empty or failed result
 * shows the empty-state panel. Item clicks either open the regulation screen or flip the item's
 * selected flag.
 */
package oblevex.autoatendimento.telas;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.adapters.AdapterFidelizacao;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.model.Fidelizacao;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.tasks.TaskObtemFidelizacoes;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class FrmFidelizacao extends OblevexActivity implements SwipeRefreshLayout.OnRefreshListener
{
    private Toolbar                 toolbar                     = null;
    private LinearLayout            lnlPrincipal                = null;
    private RecyclerView            rcvMinhasFidelizacoes       = null;
    private LinearLayout            lnlSemFidelidade            = null;
    private SwipeRefreshLayout      swipeRefreshFidelizacoes    = null;
    /**
     * Created anew on each successful load rather than updated in place.
     */
    private AdapterFidelizacao      adapterFidelizacao          = null;
    /**
     * List received from the task; its indexes are the positions the adapter reports in click
     * events.
     */
    private ArrayList<Fidelizacao>  arrFidelizacoes             = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.frm_fidelizacao);

        // The layout is set before super.onCreate so that view lookups started by the base class
        // can resolve.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception
    {
        toolbar                     = (Toolbar) findViewById(R.id.toolbar);
        lnlPrincipal                = findViewById(R.id.lnlPrincipal);
        rcvMinhasFidelizacoes       = findViewById(R.id.rcvMinhasFidelizacoes);
        lnlSemFidelidade            = findViewById(R.id.lnlSemFidelidade);
        swipeRefreshFidelizacoes    = findViewById(R.id.swipeRefreshFidelizacoes);

        Apoio.carregaToolbarVoltar(toolbar, this);

        // This activity is the refresh listener, so a pull calls onRefresh and reloads the list.
        swipeRefreshFidelizacoes.setOnRefreshListener( this );
    } // Fim - iniciaControles()

    @Override
    public void carregaDados() throws Exception
    {
        // The first load uses the same request path as a pull-to-refresh.
        obtemFidelizacoes();
    } // Fim - carregaDados()

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);

        try
        {
            switch(item.getItemId())
            {
                // The toolbar's up arrow finishes the screen with RESULT_CANCELED; other ids do
                // nothing.
                case android.R.id.home:
                {
                    Apoio.finalizaActivity( this, RESULT_CANCELED );
                    break;
                }
            } // Fim - switch
        } // Fim - try
        catch( Exception e )
        {
            LogTrace.escreve( Oblevex.localErro( getClass(), e ), Apoio.getPathLogs( this ), Apoio.getArqErr() );

            new AlertaPadrao( this, null ).abreDialogoPadrao( Apoio.getMsgErr( getClass(), e ), getString( R.string.atencao ) );
        } // Fim - catch

        // Every item is reported as handled.
        return true;
    } // Fim - onOptionsItemSelected(MenuItem item)

    @Override
    public void onReceiveData(Class classe, int iAcao, boolean resultado, Object... dados)
    {
        super.onReceiveData(classe, iAcao, resultado, dados);

        try
        {
            // Callbacks are told apart by the class of the sender; callbacks from any other class
            // get no handling here beyond the base class call.
            if (classe == TaskObtemFidelizacoes.class)
            {
                retornaTaskObtemFidelizacoes( resultado, dados );
            } // Fim - if
            else if (classe == AdapterFidelizacao.class)
            {
                retornoAdapterFidelizacao( iAcao, dados );
            } // Fim - else if
        } // Fim - try
        catch (Exception e)
        {
            // Any exception from the handlers, such as a bad cast or index, is logged and shown in
            // a dialog rather than propagated.
            LogTrace.escreve( Oblevex.localErro( getClass(), e ), Apoio.getPathLogs( this ), Apoio.getArqErr() );

            new AlertaPadrao( this, null ).abreDialogoPadrao( Apoio.getMsgErr( getClass(), e ), getString( R.string.atencao ) );
        } // Fim - catch
    } // Fim - onReceiveData(Class classe, int iAcao, boolean resultado, Object... dados)

    @Override
    public void onRefresh()
    {
        try
        {
            obtemFidelizacoes();
        } // Fim - try
        catch (Exception e)
        {
            LogTrace.escreve( Oblevex.localErro( getClass(), e ), Apoio.getPathLogs( this ), Apoio.getArqErr() );

            new AlertaPadrao( this, null ).abreDialogoPadrao( Apoio.getMsgErr( getClass(), e ), getString( R.string.atencao ) );
        } // Fim - catch
    } // Fim - onRefresh()
    ////======================================================================================================================

    // Fim - Eventos

    public void atualizarListaFidelizacoes() throws Exception
    {
        // Store data passed to the adapter along with the list.
        Loja loja = Apoio.retornaDadosLoja(this);

        adapterFidelizacao = new AdapterFidelizacao( this, this, arrFidelizacoes, loja );

        // A grid with one column and vertical orientation, which lays the items out as a plain
        // vertical list.
        GridLayoutManager glmLista = new GridLayoutManager( this, 1, GridLayoutManager.VERTICAL, false );

        rcvMinhasFidelizacoes.setLayoutManager( glmLista );

        rcvMinhasFidelizacoes.setAdapter(adapterFidelizacao);
        // Overscroll glow is disabled and the list takes no focus.
        rcvMinhasFidelizacoes.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rcvMinhasFidelizacoes.setFocusable( false );
        adapterFidelizacao.notifyDataSetChanged();
    } // Fim - atualizarListaFidelizacoes()

    public void obtemFidelizacoes() throws Exception
    {
        // Both panels are hidden while the request runs, so neither a stale list nor the empty
        // message shows until the reply arrives.
        lnlSemFidelidade.setVisibility( View.GONE );
        lnlPrincipal.setVisibility( View.GONE );

        HashMap dados = new HashMap();

        // Only the user code is sent, under the key Usuario, in the JSON payload built by Apoio.
        dados.put("Usuario", Apoio.retornaUsuario( this ).lCdUsuario );

        String sObjJson = Apoio.montaObjetoEnvioJSON( dados );

        // The task runs asynchronously; its result arrives later through onReceiveData.
        new TaskObtemFidelizacoes( this, this, sObjJson ).execute();
    } // Fim - obtemFidelizacoes()

    public void retornaTaskObtemFidelizacoes( boolean resultado, Object... dados ) throws Exception
    {
        // The refresh spinner is stopped first, whatever the outcome.
        swipeRefreshFidelizacoes.setRefreshing( false );

        if ( resultado == true )
        {
            // On success the first payload element is expected to be the list of programs.
            arrFidelizacoes = (ArrayList<Fidelizacao>) dados[ 0 ];

            if ( arrFidelizacoes.size() > 0 )
            {
                atualizarListaFidelizacoes();
                lnlSemFidelidade.setVisibility( View.GONE );
                lnlPrincipal.setVisibility( View.VISIBLE );
                swipeRefreshFidelizacoes.setVisibility( View.VISIBLE );
            }
            else // Sem fidelidade
            {
                lnlSemFidelidade.setVisibility( View.VISIBLE );
                lnlPrincipal.setVisibility( View.GONE );
                // The refresh layout is also hidden when the list is empty, while the failure
                // branch below leaves its visibility unchanged.
                swipeRefreshFidelizacoes.setVisibility( View.GONE );
            } // Fim - else
        } // Fim - if
        else
        {
            lnlSemFidelidade.setVisibility( View.VISIBLE );
            lnlPrincipal.setVisibility( View.GONE );
        } // Fim - else
    } // Fim - retornaTaskObtemFidelizacoes( resultado, dados )

    private void retornoAdapterFidelizacao( int iAcao, Object... dados ) throws Exception
    {
        // The adapter passes the clicked position as the first payload value, and that position
        // indexes arrFidelizacoes.
        int iPosicao = (int) dados[ 0 ];

        Fidelizacao fidelizacaoRetornada = arrFidelizacoes.get( iPosicao );

        // iAcao carries the id of the view clicked inside the item.
        if( iAcao == R.id.lnlVerRegulamento )
            {
                Intent intFrmRegrasFidelizacao = new Intent( FrmFidelizacao.this, FrmRegulamento.class );

                // The regulation text travels as the EXTRA_REGULAMENTO extra.
                intFrmRegrasFidelizacao.putExtra( "EXTRA_REGULAMENTO", fidelizacaoRetornada.sDsRegulamentoFidelizacao );

                startActivity( intFrmRegrasFidelizacao );
            } // Fim - regulamento

            else
            {
                // Any other click inverts the item's selected flag, so false becomes true, and the
                // whole list is redrawn to show it.
                arrFidelizacoes.get( iPosicao ).bSelecionado = !arrFidelizacoes.get( iPosicao ).bSelecionado;

                arrFidelizacoes.set( iPosicao, fidelizacaoRetornada );

                adapterFidelizacao.notifyDataSetChanged();
            }
    } // Fim - retornoAdapterFidelizacao( iAcao, dados )
} // Fim - FrmFidelizacao
