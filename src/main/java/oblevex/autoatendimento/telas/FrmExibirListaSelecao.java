/*
 * Shows a single-column list of ObjetoListaSelecao items received through the Intent and lets the
 * user pick one before confirming. obtemParametros supplies the list and the class to return to,
 * and carregaDados binds them to an AdapterListaSelecao. Taps on rows come back from the adapter
 * through onReceiveData. Each tap marks exactly one item as selected and remembers its sCodigo.
 * The confirm button then finishes with RESULT_OK and an Intent carrying that code under
 * ITEM_RETORNO.
 */
package oblevex.autoatendimento.telas;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.adapters.AdapterListaSelecao;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.ObjetoListaSelecao;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class FrmExibirListaSelecao extends OblevexActivity implements View.OnClickListener {

    // Apresentacao
    private RecyclerView rcvListaSelecao;
    private Button cmdConfirmar;
    private Toolbar toolbar;

    // Dados
    private ArrayList<ObjetoListaSelecao> arrDados;
    private AdapterListaSelecao adapterListaSelecao;
    /**
     * Holds the code of the last tapped item. Confirming before any tap returns this initial
     * value.
     */
    private String sRetornoSelecao = "";
    private OblevexClick oblevexClick;
    private Class classeRetorno;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_exibir_lista_selecao);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void iniciaControles() throws Exception {
        // Apresentacao
        this.toolbar = findViewById(R.id.toolbar);
        this.rcvListaSelecao = findViewById(R.id.rcvListaSelecao);
        this.cmdConfirmar = findViewById(R.id.cmdConfirmar);

        Apoio.carregaToolbarVoltar(this.toolbar, this);

        // Dados
        this.oblevexClick = new OblevexClick(this);
        this.cmdConfirmar.setOnClickListener(this.oblevexClick);
    }


    @Override
    public void carregaDados() throws Exception {
        preencheListaSelecao();
    }


    @Override
    public void obtemParametros() throws Exception {
        // Pega parametros enviados para esta activity
        Intent intent = getIntent();
        // Both extras are cast unchecked, so callers must put a Class under CLASSE_RETORNO and an
        // ArrayList of ObjetoListaSelecao under DADOS_LISTA_SELECAO.
        this.classeRetorno = (Class) intent.getSerializableExtra("CLASSE_RETORNO");
        this.arrDados = (ArrayList<ObjetoListaSelecao>) intent.getSerializableExtra("DADOS_LISTA_SELECAO");
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        super.onOptionsItemSelected(item);

        try {
            int id = item.getItemId();

            if (id == android.R.id.home)
                Apoio.finalizaActivity(this, RESULT_CANCELED);

        }catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }

        return true;
    }


    @Override
    public void onReceiveData(Class classe, int metodo, boolean bErro, Object... obj) {
        try {
            if (classe == AdapterListaSelecao.class)
                realizaClickListaSelecao(obj);

        }catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
    }


    @Override
    public void onClick(View view) {
        try {
            if (view == this.cmdConfirmar)
                realizaCliqueConfirmacaoListaSelecao();

        }catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
    }


    private void preencheListaSelecao() throws Exception {
        // The activity is passed as listener, which is how row taps reach onReceiveData. arrDados
        // must already be filled by obtemParametros.
        this.adapterListaSelecao = new AdapterListaSelecao(this, this.arrDados, this, Apoio.retornaDadosLoja(this));
        // A span count of 1 in vertical orientation makes the grid a plain one-item-per-row list.
        this.rcvListaSelecao.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        this.rcvListaSelecao.setAdapter(this.adapterListaSelecao);
        this.rcvListaSelecao.setNestedScrollingEnabled(false);
        this.adapterListaSelecao.notifyDataSetChanged();
    }


    public void realizaClickListaSelecao(Object... objects) throws Exception {
        // objects[0] is the tapped row's position. It is used both to mark the item and to index
        // arrDados afterwards.
        int iPosicao = (int)objects[0];

        // Marca o item selecionado e desmarca os demais
        for (int i=0; i < this.arrDados.size(); i++) {
            // Example: with three items and position 1, items 0 and 2 end up false and item 1
            // true, so a previous selection is cleared.
            ObjetoListaSelecao objetoListaSelecao = this.arrDados.get(i);

            if (i == iPosicao)
                objetoListaSelecao.bSelecionado = true;
            else
                objetoListaSelecao.bSelecionado = false;

            // set writes back the same object it read, so the list keeps its size and order.
            this.arrDados.set(i, objetoListaSelecao);
        }

        // The whole list is redrawn because any row's flag may have changed.
        this.adapterListaSelecao.notifyDataSetChanged();
        // A position outside the list makes this get throw, and the error is shown by
        // onReceiveData's handler.
        this.sRetornoSelecao = this.arrDados.get(iPosicao).sCodigo;
    }


    private void realizaCliqueConfirmacaoListaSelecao() throws Exception {
        // Retorna para quem chamou
        Intent intent = new Intent(this, this.classeRetorno);
        // The Intent targets classeRetorno and is handed, together with RESULT_OK, to
        // Apoio.finalizaActivity.
        intent.putExtra("ITEM_RETORNO", this.sRetornoSelecao);
        Apoio.finalizaActivity(this, RESULT_OK, intent);
    }
}
