/*
 * Loads a list of stores through TaskRetornaLojasOndeUtilizar and shows it as a one-column list,
 * with pull-to-refresh and a retry view for failed loads. carregaDados sends the first request and
 * every pull sends another. Each result arrives in onReceiveData, which fills the list on success
 * or shows the retry view inside lnlOndeUltilizar on failure. Pressing retry calls back
 * onReceiveData with LnlTentarNovamente as the class, and the request goes out again. The toolbar
 * home button finishes with RESULT_CANCELED.
 */
package oblevex.autoatendimento.telas;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.adapters.AdapterOndeUtilizar;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.model.DadosOndeUtilizar;
import oblevex.autoatendimento.tasks.TaskRetornaLojasOndeUtilizar;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.autoatendimento.util.LnlTentarNovamente;
import oblevex.java.Oblevex;

public class FrmOndeUtilizar extends OblevexActivity implements SwipeRefreshLayout.OnRefreshListener
{

    private Toolbar toolbar                                     = null;
    private RecyclerView rcvOndeUtlizar                         = null;
    private LinearLayout lnlOndeUltilizar                       = null;
    private SwipeRefreshLayout swipeRefreshOndeUtlizar          = null;

    private AdapterOndeUtilizar adapterOndeUtilizar             = null;

    /**
     * Set from every successful result, including an empty one, and the adapter is built over it.
     */
    private ArrayList<DadosOndeUtilizar> arrDados             = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before super.onCreate, so any view lookup the base class triggers from
        // its onCreate finds these views.
        setContentView(R.layout.frm_onde_utilizar);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception
    {
        toolbar = findViewById(R.id.toolbar);
        rcvOndeUtlizar = findViewById(R.id.rcvOndeUtlizar);
        lnlOndeUltilizar = findViewById(R.id.lnlOndeUltilizar);
        swipeRefreshOndeUtlizar = findViewById(R.id.swipeRefreshOndeUtlizar);

        Apoio.carregaToolbarVoltar(toolbar, this);
        // Without this listener a pull gesture sends no new request and onRefresh is never called.
        swipeRefreshOndeUtlizar.setOnRefreshListener(this);
    }

    @Override
    public void carregaDados() throws Exception
    {
        obtemDadosOndeUtilizar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);
        try
        {
            int id = item.getItemId();

            if (id == android.R.id.home)
            {
                // Other item ids do nothing, yet the method still returns true for them.
                Apoio.finalizaActivity(this, RESULT_CANCELED);
            }
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e),
                    getString(R.string.atencao));
        }

        return true;
    }

    @Override
    public void onReceiveData(Class oClass, int iReqc, boolean bOK, Object... oResult)
    {
        try
        {
            if(oClass == TaskRetornaLojasOndeUtilizar.class)
                retornaTaskRetornaLojasOndeUtilizar(bOK, oResult);

            else if (oClass == LnlTentarNovamente.class)
                executaNovaTentativaCarregamento((Class)oResult[0]);
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e),
                    getString(R.string.atencao));
        }
    }

    @Override
    public void onRefresh()
    {
        try
        {
            // Each pull sends a new request, and the spinner is turned off only when that result
            // reaches retornaTaskRetornaLojasOndeUtilizar.
            obtemDadosOndeUtilizar();
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e),
                    getString(R.string.atencao));
        }
    }

    private void obtemDadosOndeUtilizar() throws Exception
    {
        // The request carries no arguments of its own, because the body is built from an empty
        // string.
        String sObj = Apoio.montaObjetoEnvioJSON("");
        TaskRetornaLojasOndeUtilizar oTask = new TaskRetornaLojasOndeUtilizar(FrmOndeUtilizar.this, this, sObj);
        oTask.execute();
    }

    /**
     * Monta a lista de lojas
     *
     * @throws Exception Caso ocorra algum erro.
     */
    private void PreenhceListaLojas() throws Exception
    {
        // A new adapter is built on every fill, so each non-empty load replaces the whole list
        // instead of updating it.
        adapterOndeUtilizar = new AdapterOndeUtilizar(this, this, arrDados);
        // A vertical grid with span count 1 lays items out in a single column.
        rcvOndeUtlizar.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        rcvOndeUtlizar.setAdapter(adapterOndeUtilizar);
        rcvOndeUtlizar.setNestedScrollingEnabled(false);
        adapterOndeUtilizar.notifyDataSetChanged();
    }

    /**
     * Método que irá tratar o retorno da task TaskRetornaLojasOndeUtilizar
     * @param bOK Parâmetro que irá indicar se a task foi executada com Sucesso.
     * @param oResult Lista de objetos resultantes.
     * @throws Exception Caso ocorra algum erro.
     */
    private void retornaTaskRetornaLojasOndeUtilizar(boolean bOK, Object... oResult) throws Exception
    {
        // This runs for success and failure alike: the spinner stops and an earlier retry view is
        // hidden before the new outcome is shown.
        swipeRefreshOndeUtlizar.setRefreshing(false);
        LnlTentarNovamente.escondeViewErro(lnlOndeUltilizar);
        // On failure the text of the first result becomes the retry message, and the view is
        // tagged with the task class so that a retry names the load to repeat.
        if (bOK)
        {
            // The first result is the store list. With 3 stores the list is shown and rebuilt, but
            // with 0 nothing on screen changes, so a list shown earlier stays visible.
            arrDados = (ArrayList<DadosOndeUtilizar>) oResult[0];
            if(arrDados.size() > 0){
                rcvOndeUtlizar.setVisibility(View.VISIBLE);
                PreenhceListaLojas();
            }
        }else {

            // NÃO CONSEGIU RETORNAR OS DADOS
            new LnlTentarNovamente(this).mostrarViewErro(this, lnlOndeUltilizar, oResult[0].toString(), getString(R.string.tentar_novamente_maiusculo), TaskRetornaLojasOndeUtilizar.class);

        }
    }

    /**
     * Only the store task is re-run, so a retry tagged with any other class does nothing.
     */
    private void executaNovaTentativaCarregamento(Class oClass) throws Exception
    {
        if(oClass == TaskRetornaLojasOndeUtilizar.class)
            obtemDadosOndeUtilizar();
    }
}
