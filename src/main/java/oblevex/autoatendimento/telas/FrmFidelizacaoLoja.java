/*
 * Lists the loyalty programs of one store, passed in as LOJA_SELECIONADA, with pull-to-refresh.
 * obtemParametros stores the store, and obtemFidelizacoes sends the user and store codes to
 * TaskObtemFidelizacoesLoja. onReceiveData routes the task's answer and the adapter's clicks by
 * sending class. A non-empty answer rebuilds the adapter over arrFidelizacoes, while an empty or
 * failed one shows the empty-state panel. Clicking an item opens the regulation screen, opens the
 * product screen for type 2 programs, or flips the item's selected flag.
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
import oblevex.autoatendimento.adapters.AdapterFidelizacaoLoja;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.model.Fidelizacao;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.tasks.TaskObtemFidelizacoesLoja;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class FrmFidelizacaoLoja extends OblevexActivity implements SwipeRefreshLayout.OnRefreshListener
{
    private Toolbar                     toolbar                         = null;
    private LinearLayout                lnlPrincipal                    = null;
    private RecyclerView                rcvFidelizacoesLoja             = null;
    private LinearLayout                lnlSemFidelidade                = null;
    private SwipeRefreshLayout          swipeRefreshFidelizacoesLoja    = null;
    private AdapterFidelizacaoLoja      adapterFidelizacaoLoja          = null;
    /**
     * Programs from the last successful load; click positions from the adapter index into it.
     */
    private ArrayList<Fidelizacao>      arrFidelizacoes                 = null;
    /**
     * Store taken from the intent; its code goes into the request, and the object itself goes to
     * the adapter and the product screen.
     */
    private Loja                        lojaSelecionada                 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.frm_fidelizacao_loja);

        // The layout is set before super.onCreate so that view lookups triggered by the base class
        // can resolve.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception
    {
        toolbar                         = (Toolbar) findViewById(R.id.toolbar);
        lnlPrincipal                    = findViewById(R.id.lnlPrincipal);
        rcvFidelizacoesLoja             = findViewById(R.id.rcvFidelizacoesLoja);
        lnlSemFidelidade                = findViewById(R.id.lnlSemFidelidade);
        swipeRefreshFidelizacoesLoja    = findViewById(R.id.swipeRefreshFidelizacoesLoja);

        Apoio.carregaToolbarVoltar(toolbar, this);

        // Pulling the list calls onRefresh, which repeats the load.
        swipeRefreshFidelizacoesLoja.setOnRefreshListener( this );
    } // Fim - iniciaControles()

    @Override
    public void carregaDados() throws Exception
    {
        // The initial load and a refresh share obtemFidelizacoes.
        obtemFidelizacoes();
    } // Fim - carregaDados()

    @Override
    public void obtemParametros() throws Exception
    {
        // The base class reads its own parameters before the store is read.
        super.obtemParametros();

        // The store arrives as a Serializable extra; obtemFidelizacoes reads its code, so it must
        // be set before the load starts.
        lojaSelecionada = (Loja) getIntent().getSerializableExtra( "LOJA_SELECIONADA" );
    } // Fim - obtemParametros();

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);

        try
        {
            switch(item.getItemId())
            {
                case android.R.id.home:
                {
                    // The toolbar's up arrow finishes the screen with RESULT_CANCELED.
                    Apoio.finalizaActivity( this, RESULT_CANCELED );

                    break;
                } // Fim - home
            } // Fim - switch
        } // Fim - try
        catch( Exception e )
        {
            LogTrace.escreve( Oblevex.localErro( getClass(), e ), Apoio.getPathLogs( this ), Apoio.getArqErr() );

            new AlertaPadrao( this, null ).abreDialogoPadrao( Apoio.getMsgErr( getClass(), e ), getString( R.string.atencao ) );
        } // Fim - catch

        // Every menu item is reported as handled.
        return true;
    } // Fim - onOptionsItemSelected(MenuItem item)

    @Override
    public void onReceiveData(Class classe, int iAcao, boolean resultado, Object... dados)
    {
        super.onReceiveData(classe, iAcao, resultado, dados);

        try
        {
            // Task results and adapter clicks are told apart by the sending class; other senders
            // get no handling here beyond the base class call.
            if (classe == TaskObtemFidelizacoesLoja.class)
            {
                retornaTaskObtemFidelizacoesLoja( resultado, dados );
            } // Fim - if
            else if (classe == AdapterFidelizacaoLoja.class)
            {
                retornoAdapterFidelizacaoLoja( iAcao, dados );
            } // Fim - else if
        } // Fim - try
        catch (Exception e)
        {
            // Errors from either handler are logged to the error file and shown in a dialog.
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

    // Fim - Eventos

    // Atualiza a lista quando há fidelizações
    public void atualizarListaFidelizacoes() throws Exception
    {
        // A new adapter is built on each successful load, receiving the list and the selected
        // store.
        adapterFidelizacaoLoja = new AdapterFidelizacaoLoja( this, this, arrFidelizacoes, lojaSelecionada );

        // One column in vertical orientation, so the grid behaves as a simple list.
        GridLayoutManager glmLista = new GridLayoutManager( this, 1, GridLayoutManager.VERTICAL, false );

        rcvFidelizacoesLoja.setLayoutManager( glmLista );

        rcvFidelizacoesLoja.setAdapter(adapterFidelizacaoLoja);

        adapterFidelizacaoLoja.notifyDataSetChanged();
    } // Fim - atualizarListaFidelizacoes()

    // Obtem todas as fidelizações da loja selecionada
    public void obtemFidelizacoes() throws Exception
    {
        // Both panels stay hidden until the task answers.
        lnlSemFidelidade.setVisibility( View.GONE );
        lnlPrincipal.setVisibility( View.GONE );

        UsuariosMobile usuarioLogado = Apoio.retornaUsuario( this );

        // Without a logged-in user the code sent is 0, so the request is still made for the store.
        long lCdUsuario = 0;

        if ( usuarioLogado != null )
        {
            lCdUsuario = usuarioLogado.lCdUsuario;
        }

        HashMap dados = new HashMap();

        dados.put("Usuario", lCdUsuario );
        // The payload holds two keys: Usuario with the user code and Loja with the store code.
        dados.put("Loja", lojaSelecionada.iCdLoja );

        String sObjJson = Apoio.montaObjetoEnvioJSON( dados );

        // Runs asynchronously; the reply comes back through onReceiveData.
        new TaskObtemFidelizacoesLoja( this, this, sObjJson ).execute();
    } // Fim - obtemFidelizacoes()

    public void retornaTaskObtemFidelizacoesLoja( boolean resultado, Object... dados ) throws Exception
    {
        // The refresh spinner stops before the result is checked, for success and failure alike.
        swipeRefreshFidelizacoesLoja.setRefreshing( false );

        if ( resultado == true )
        {
            // The first payload element is expected to hold the program list.
            arrFidelizacoes = (ArrayList<Fidelizacao>) dados[ 0 ];

            if ( arrFidelizacoes.size() > 0 )
            {
                // The refresh layout's visibility is never changed in this class, so only the two
                // panels switch.
                atualizarListaFidelizacoes();
                lnlSemFidelidade.setVisibility( View.GONE );
                lnlPrincipal.setVisibility( View.VISIBLE );
            }
            else // Sem fidelidade
            {
                lnlSemFidelidade.setVisibility( View.VISIBLE );
                lnlPrincipal.setVisibility( View.GONE );
            } // Fim - else
        } // Fim - if
        else
        {
            // A failed request shows the same empty-state panel as an empty list.
            lnlSemFidelidade.setVisibility( View.VISIBLE );
            lnlPrincipal.setVisibility( View.GONE );
        } // Fim - else
    } // Fim - retornaTaskObtemFidelizacoesLoja( resultado, dados )

    private void retornoAdapterFidelizacaoLoja( int iAcao, Object... dados ) throws Exception
    {
        // The adapter sends the clicked position first, and that position indexes arrFidelizacoes.
        int iPosicao = (int) dados[ 0 ];

        Fidelizacao fidelizacaoRetornada = arrFidelizacoes.get( iPosicao );

        // iAcao is the id of the view clicked within the item; the regulation link is checked
        // before the program type.
        if( iAcao == R.id.lnlVerRegulamento )
            {
                Intent intFrmRegrasFidelizacao = new Intent( FrmFidelizacaoLoja.this, FrmRegulamento.class );

                // The regulation text goes to FrmRegulamento as EXTRA_REGULAMENTO.
                intFrmRegrasFidelizacao.putExtra( "EXTRA_REGULAMENTO", fidelizacaoRetornada.sDsRegulamentoFidelizacao );

                startActivity( intFrmRegrasFidelizacao );
            } // Fim - regulamento

            else
            {
                // Para fidelizações por ponto, vai para a tela com os produtos da fidelização
                if ( fidelizacaoRetornada.iFlTipo == 2 )
                {
                    Intent intFrmPontosProduto = new Intent( FrmFidelizacaoLoja.this, FrmPontosProduto.class );

                    // The product screen receives both the store and the program's product list.
                    intFrmPontosProduto.putExtra( "LOJA_SELECIONADA", lojaSelecionada );
                    intFrmPontosProduto.putExtra( "EXTRA_FIDELIZACAO", fidelizacaoRetornada.arrProdutosFidelizacaoPontos );

                    startActivity( intFrmPontosProduto );
                }
                else
                {
                    // Other program types invert the selected flag, so true becomes false, and the
                    // full list is redrawn.
                    arrFidelizacoes.get( iPosicao ).bSelecionado = !arrFidelizacoes.get( iPosicao ).bSelecionado;

                    arrFidelizacoes.set( iPosicao, fidelizacaoRetornada );

                    adapterFidelizacaoLoja.notifyDataSetChanged();
                } // Fim - else
            } // Fim - default
    } // Fim - retornoAdapterFidelizacaoLoja( iAcao, dados )
} // Fim - FrmFidelizacaoLoja
