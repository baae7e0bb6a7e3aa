/*
 * Shows the products that earn loyalty points at the selected store. obtemParametros takes the
 * product list and the store from the intent. When the list has entries, carregaDados converts
 * each one into an ItemFidelizacaoPontos with its name, points to earn and image URL, and lists
 * them through AdapterPontosProdutos. When the list is missing or empty, it hides the list and
 * shows the no-products panel instead. The screen only displays data and closes with
 * RESULT_CANCELED from the back arrow.
 */
package oblevex.autoatendimento.telas;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.adapters.AdapterPontosProdutos;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.model.FidelizacaoPontosProduto;
import oblevex.autoatendimento.model.ItemFidelizacaoPontos;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class FrmPontosProduto extends OblevexActivity {

    private Toolbar toolbar = null;
    private LinearLayout lnlAreaFidelizacaoPontos = null;
    private RecyclerView rcvProdutosPontosCardapio = null;
    private LinearLayout lnlSemPontosProdutos = null;

    // Array list dos produtos
    private ArrayList<FidelizacaoPontosProduto> arrProdutosFidelizados = null;
    private ArrayList<ItemFidelizacaoPontos> arrProdutosInclusos = null;

    // Dados da loja selecionada
    private Loja lojaSelecionada = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_pontos_produto);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        toolbar = findViewById(R.id.toolbar);
        lnlAreaFidelizacaoPontos = findViewById(R.id.lnlAreaFidelizacaoPontos);
        rcvProdutosPontosCardapio = findViewById(R.id.rcvProdutosPontosCardapio);
        lnlSemPontosProdutos = findViewById(R.id.lnlSemPontosProdutos);

        Apoio.carregaToolbarVoltar(toolbar, this);
    }

    @Override
    public void obtemParametros() throws Exception {
        // Both extras are Serializable. The list cast is unchecked and gives null when the extra
        // is absent, a case carregaDados handles.
        Intent intent = getIntent();

        // Resgata os produtos fidelizados
        arrProdutosFidelizados = (ArrayList<FidelizacaoPontosProduto>) intent.getSerializableExtra("EXTRA_FIDELIZACAO");

        // Dados da loja selecionada
        lojaSelecionada = (Loja) intent.getSerializableExtra("LOJA_SELECIONADA");
    }

    @Override
    public void carregaDados() throws Exception {
        // Null and empty lists both lead to the no-products panel; a single entry is enough to
        // show the list area.
        if (arrProdutosFidelizados != null && arrProdutosFidelizados.size() > 0)
            populaListaProdutosInclusos();
        else
            exibeMensagemSemProdutos();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        try {
            if (item.getItemId() == android.R.id.home)
                Apoio.finalizaActivity(this, RESULT_CANCELED);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
        // Reports every menu item as handled.
        return true;
    }

    private void populaListaProdutosInclusos() {
        // A new list is built on each call, one item per incoming product and in the same order.
        arrProdutosInclusos = new ArrayList<>();

        // Exibe a região
        this.lnlAreaFidelizacaoPontos.setVisibility(View.VISIBLE);

        // Percorre pelos itens, adicionando ao array de produtos a fidelizar
        for (FidelizacaoPontosProduto item : arrProdutosFidelizados) {
            ItemFidelizacaoPontos itemPontosCardapio = new ItemFidelizacaoPontos();
            itemPontosCardapio.sDescricao = item.sDsNomeMaterial;
            itemPontosCardapio.iValorPontos = item.iNrPontosGanhar;
            itemPontosCardapio.sUrlImagem = item.sDsUrlImagemMaterial;
            arrProdutosInclusos.add(itemPontosCardapio);
        }

        // The store is passed to the adapter along with the items.
        AdapterPontosProdutos adapterPontosProdutos = new AdapterPontosProdutos(this, this, lojaSelecionada, arrProdutosInclusos);
        this.rcvProdutosPontosCardapio.setAdapter(adapterPontosProdutos);
        this.rcvProdutosPontosCardapio.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * The area lnlAreaFidelizacaoPontos is not changed here, so its visibility stays as the layout
     * sets it.
     */
    private void exibeMensagemSemProdutos() {
        // Oculta a recycler view e exibo a mensagem de sem produto
        this.rcvProdutosPontosCardapio.setVisibility(View.GONE);
        this.lnlSemPontosProdutos.setVisibility(View.VISIBLE);
    }
}
