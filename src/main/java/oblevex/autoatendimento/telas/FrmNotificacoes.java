/*
 * Shows the signed-in user's notifications in a list with pull-to-refresh, where tapping an item
 * expands or collapses it. Loads start from carregaDados, from a swipe or from the retry view, and
 * each one calls obtemNotificacoes, which runs TaskListaNotificacoes. Its reply, like item clicks
 * and retry taps, comes back through onReceiveData and is routed by sender class. The reply
 * handler stops the refresh spinner and shows either the list, the empty label, or a retry view on
 * failure.
 */
package oblevex.autoatendimento.telas;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.adapters.AdapterNotificacoes;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.model.Notificacoes;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.tasks.TaskListaNotificacoes;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.LnlTentarNovamente;
import oblevex.java.Oblevex;

public class FrmNotificacoes extends OblevexActivity implements SwipeRefreshLayout.OnRefreshListener {

    private Toolbar toolbar = null;

    private TextView lblSemRegistrosNotificacoes = null;

    private RecyclerView rcvNotificacoes = null;

    private LinearLayout lnlPrincipal = null;
    private SwipeRefreshLayout swipeRefreshNotificacoes = null;

    private AdapterNotificacoes adapterNotificacoes = null;
    /**
     * Replaced only when a reply has items; click positions index into it, and each item's
     * expanded flag lasts until the list is replaced.
     */
    private ArrayList<Notificacoes> arrNotificacoes = null;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.frm_notificacoes);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onReceiveData(Class classeTask, int idRetorno, boolean bRealizouTask, Object... parametros)
    {
        try
        {
            if(classeTask == AdapterNotificacoes.class)
            {
                realizaCliqueNotificacoes(idRetorno, parametros);
            }
            else
            {
                if(classeTask == TaskListaNotificacoes.class)
                {
                    retornaTaskListaNotificacoes(bRealizouTask, parametros);
                }
                else
                {
                    if(classeTask == LnlTentarNovamente.class)
                    {
                        executaNovaTentativaCarregamento((Class<?>) parametros[0]);
                    }
                }
            }
        }
        catch(Exception ex)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), getString(R.string.atencao));
        }
    }

    @Override
    public void iniciaControles() throws Exception
    {
        toolbar = (Toolbar)findViewById(R.id.toolbar);

        lblSemRegistrosNotificacoes = (TextView)findViewById(R.id.lblSemRegistrosNotificacoes);

        rcvNotificacoes = (RecyclerView) findViewById(R.id.rcvNotificacoes);

        lnlPrincipal = (LinearLayout)findViewById(R.id.lnlPrincipal);
        swipeRefreshNotificacoes = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshNotificacoes);

        //Carrega Toolbar
        Apoio.carregaToolbarVoltar(toolbar, this);

        // Swipe gestures reach this activity through onRefresh.
        swipeRefreshNotificacoes.setOnRefreshListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);

        try
        {
            int idMenu = item.getItemId();

            switch (idMenu)
            {
                case android.R.id.home:
                    Apoio.finalizaActivity(FrmNotificacoes.this, RESULT_CANCELED);
                    break;
            }
        }
        catch (Exception ex)
        {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), ex), getString(R.string.atencao));
        }

        return true;
    }

    /**
     * The body is the user code as a string; with no user or a code of 0 no request is sent, so
     * the spinner is stopped here because no reply will come to stop it.
     */
    private void obtemNotificacoes() throws Exception
    {
        UsuariosMobile usuarios = Apoio.retornaUsuario(this);

        if(usuarios != null && usuarios.lCdUsuario != 0)
        {
            String sMsgJson = Apoio.montaObjetoEnvioJSON(String.valueOf(usuarios.lCdUsuario));

            new TaskListaNotificacoes(this, this, sMsgJson).execute();
        }
        else
        {
            swipeRefreshNotificacoes.setRefreshing(false);
        }
    }

    private void preencheListaNotificacoes() throws Exception
    {
        // A new adapter is built on every reload; one vertical column gives a plain list, and
        // nested scrolling is turned off.
        adapterNotificacoes = new AdapterNotificacoes(this, this, arrNotificacoes);

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        rcvNotificacoes.setLayoutManager(layoutManager);
        rcvNotificacoes.setAdapter(adapterNotificacoes);
        rcvNotificacoes.setNestedScrollingEnabled(false);

        adapterNotificacoes.notifyDataSetChanged();
    }

    /**
     * Flips the item's expanded flag; set writes the same object back, and notifyDataSetChanged
     * redraws every row so the tapped item shows its new state.
     */
    private void marcaNotificacaoSelecionada(int iPosicao) throws Exception
    {
        Notificacoes notificacao = arrNotificacoes.get(iPosicao);

        notificacao.bEstaExpandido = !notificacao.bEstaExpandido;

        arrNotificacoes.set(iPosicao, notificacao);

        adapterNotificacoes.notifyDataSetChanged();
    }

    private void realizaCliqueNotificacoes(int idRetorno, Object... parametros) throws Exception
    {
        int iPosicao = (int)parametros[0];

        // Negative positions such as -1 are ignored, so no list index is read.
        if(iPosicao >= 0)
        {
            if(idRetorno == R.id.lnlRecicleViewItemNotificacoes)
            {
                marcaNotificacaoSelecionada(iPosicao);
            }
        }
    }

    private void retornaTaskListaNotificacoes(boolean bRealizouTask, Object... parametros) throws Exception
    {
        // The spinner is stopped first, whatever the outcome, since a swipe may have started this
        // load.
        swipeRefreshNotificacoes.setRefreshing(false);

        LnlTentarNovamente.escondeViewErro(lnlPrincipal);

        if(bRealizouTask)
        {
            // An empty reply shows the label and leaves arrNotificacoes as it was.
            ArrayList<Notificacoes> arrNotificacoesTemp = (ArrayList<Notificacoes>) parametros[0];

            if(arrNotificacoesTemp.size() > 0)
            {
                lblSemRegistrosNotificacoes.setVisibility(View.GONE);
                rcvNotificacoes.setVisibility(View.VISIBLE);

                this.arrNotificacoes = arrNotificacoesTemp;

                preencheListaNotificacoes();
            }
            else
            {
                lblSemRegistrosNotificacoes.setVisibility(View.VISIBLE);
                rcvNotificacoes.setVisibility(View.GONE);
            }
        }
        else
        {
            // On failure parametros[0] holds the message; the retry view is tagged with the task
            // class so executaNovaTentativaCarregamento reloads.
            new LnlTentarNovamente(this).mostrarViewErro(this, lnlPrincipal, parametros[0].toString(), getString(R.string.tentar_novamente_maiusculo), TaskListaNotificacoes.class);
        }
    }

    private void executaNovaTentativaCarregamento(Class<?> classeTask) throws Exception
    {
        if (classeTask == TaskListaNotificacoes.class)
        {
            obtemNotificacoes();
        }
    }

    @Override
    public void carregaDados() throws Exception
    {
        obtemNotificacoes();
    }

    /**
     * The listener cannot throw checked exceptions, so failures are logged and shown in an alert
     * here.
     */
    @Override
    public void onRefresh()
    {
        try
        {
            obtemNotificacoes();
        }
        catch (Exception ex)
        {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), ex), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), ex), getString(R.string.atencao));
        }
    }
}
