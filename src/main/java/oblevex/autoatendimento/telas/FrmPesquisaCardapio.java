/*
 * Searches the products of every menu handed over by the caller and returns the chosen one.
 * obtemParametros loads the menu list from a preference and the previous query from the intent.
 * carregaDados replays that query into the SearchView, whose listeners call realizaBuscaItemPedido
 * on each keystroke and on submit, rebuilding the result list and its adapter. Taps from the
 * adapter and replies from the description dialog both arrive through onReceiveData and may end in
 * retornaMaterialTelaPrincipal. That method finishes with RESULT_OK, the product and the current
 * query.
 */
package oblevex.autoatendimento.telas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.adapters.AdapterCardapioPesquisa;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.model.Cardapio;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.Material;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class FrmPesquisaCardapio extends OblevexActivity implements SearchView.OnQueryTextListener {

    private Toolbar toolbar = null;
    private SearchView searchView = null;
    private RecyclerView rcvMaterial = null;

    private AdapterCardapioPesquisa adapterCardapioPesquisa = null;

    // Array existente
    private ArrayList<Material> arrProdutosAux = null;
    /**
     * Every menu to search, read once from preferences. It stays null when the preference is
     * missing, and then every search returns nothing.
     */
    private ArrayList<Cardapio> arrCardapio = null;

    // Texto digitado
    private String sTextoDigitado = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the views exist by the time the base class's
        // onCreate runs.
        setContentView(R.layout.frm_pesquisa_cardapio);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        this.toolbar = findViewById(R.id.toolbar);
        this.searchView = findViewById(R.id.searchView);
        this.rcvMaterial = findViewById(R.id.rcvMaterial);

        Apoio.carregaToolbarVoltar(toolbar, this);

        this.searchView.setOnQueryTextListener(this);
        // Expanded and not iconified by default, so the text field shows open at once instead of
        // as a search icon.
        this.searchView.setIconified(false);
        this.searchView.setIconifiedByDefault(false);
        this.searchView.setQueryHint(getString(R.string.hint_pesquisa));

        Apoio.requisitarFoco(this.searchView, this);
    }

    @Override
    public void carregaDados() throws Exception {
        // Relies on obtemParametros having set sTextoDigitado. Passing true also submits, so both
        // the text listener and the submit listener run realizaBuscaItemPedido and the previous
        // results reappear.
        if (!this.sTextoDigitado.isEmpty())
            this.searchView.setQuery(this.sTextoDigitado, true);
    }

    @Override
    public void obtemParametros() throws Exception {
        Intent intent = getIntent();
        // The menu list arrives through a preference, not the intent. It is deleted right after
        // reading, so it lives only in arrCardapio and must be saved again before the next launch.
        this.arrCardapio = retornaPrefsValorArrayCardapio("PREFS_CARDAPIO_PESQUISA");
        this.sTextoDigitado = intent.getStringExtra("TEXTO_CONSULTA_PRODUTO");

        Apoio.excluiPrefsValorArray(this, "PREFS_CARDAPIO_PESQUISA");
    }

    @Override
    public void onReceiveData(Class oOrigem, int iCodigo, boolean bErro, Object... parametros) {
        super.onReceiveData(oOrigem, iCodigo, bErro, parametros);
        try {
            // Dispatch by sender. Adapter taps carry the tapped view id as iCodigo and the
            // Material first in parametros; the description dialog sends back the product to
            // return.
            if (oOrigem == AdapterCardapioPesquisa.class)
                realizaCliqueListaPesquisa(iCodigo, parametros);
            else if (oOrigem == DlgBottomDescProduto.class)
                retornaMaterialTelaPrincipal(parametros);

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        try {
            this.sTextoDigitado = query;
            realizaBuscaItemPedido(query);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
        // Returning false leaves the SearchView's default submit handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            // Each keystroke stores the text, so the query sent back matches what is typed, and
            // redoes the whole search from arrCardapio.
            this.sTextoDigitado = newText;
            realizaBuscaItemPedido(newText);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        try {
            // The toolbar back arrow closes the screen with RESULT_CANCELED and no product.
            if (item.getItemId() == android.R.id.home)
                Apoio.finalizaActivity(this, RESULT_CANCELED);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new adapter over arrProdutosAux on every call instead of updating the old one, and
     * reads the store data again each time. A one-column vertical grid lays the results out as a
     * plain list.
     */
    private void carregaListaProdutos() throws Exception {

        // Obtem as informações da loja
        Loja loja = Apoio.retornaDadosLoja(this);

        // Cria o adapter com os dados
        this.adapterCardapioPesquisa = new AdapterCardapioPesquisa(this, this, this.arrProdutosAux, loja);

        // Layout em grade de uma coluna
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false);

        // Define o layout
        this.rcvMaterial.setLayoutManager(layoutManager);

        // Define o adapter
        this.rcvMaterial.setAdapter(this.adapterCardapioPesquisa);
        this.adapterCardapioPesquisa.notifyDataSetChanged();
    }

    public void realizaBuscaItemPedido(String sTextoDigitado) throws Exception {
        arrProdutosAux = new ArrayList<>();
        ArrayList<Material> arrMaterialLocal = new ArrayList<>();
        // Lowercased and trimmed for matching, while the emptiness check below uses the raw text.
        // A query of only spaces passes that check and trims to an empty string, which every name
        // contains, so every product is listed.
        String sTextoBusca = sTextoDigitado.toLowerCase().trim();

        if (!sTextoDigitado.equals("") && this.arrCardapio != null) {
            // Products are collected menu by menu in list order, and a product present in two
            // menus appears twice. Example: typing Suco matches Suco de Laranja and Suco de Uva,
            // since both lowercased names contain suco.
            for (Cardapio c : this.arrCardapio) {
                for (int i = 0; i < c.arrProdutos.size(); i++)
                    if (c.arrProdutos.get(i).sDescNome.toLowerCase().contains(sTextoBusca))
                        arrMaterialLocal.add(c.arrProdutos.get(i));
            }
            this.arrProdutosAux = new ArrayList<>(arrMaterialLocal);
        } else {
            // Empty text or no menus gives an empty result, which clears the list on screen.
            this.arrProdutosAux = new ArrayList<>();
        }
        carregaListaProdutos();
    }

    /**
     * Handles a tap from the result list, with the Material in parametros[0]. A tap on the row or
     * its image ignores sold-out items (iFlEsgotado 1). If the store has iFlTipoUsoAutoAtend 0 and
     * iFlBloqueiaAdicItemAutoatend 1, it opens the description dialog; otherwise it returns the
     * product at once. The see-more label always opens the dialog, with the last argument true
     * under that same store condition and false otherwise, and does not check the sold-out flag.
     */
    private void realizaCliqueListaPesquisa(int iCodigo, Object... parametros) throws Exception {

        Material oItemClicado;
        Loja loja = Apoio.retornaDadosLoja(this);
        oItemClicado = ((Material) parametros[0]);
        if (iCodigo == R.id.lnlItem || iCodigo == R.id.imgImagemProduto) {
            if (oItemClicado != null) {
                if (oItemClicado.iFlEsgotado != 1) {
                    if (loja.iFlTipoUsoAutoAtend == 0 && loja.iFlBloqueiaAdicItemAutoatend == 1)
                        new DlgBottomDescProduto(this, this, null, oItemClicado, parametros[0], true).show();
                    else
                        retornaMaterialTelaPrincipal(parametros);
                }
            }
        } else if (iCodigo == R.id.lblVerMais) {
            if (loja.iFlTipoUsoAutoAtend == 0 && loja.iFlBloqueiaAdicItemAutoatend == 1)
                new DlgBottomDescProduto(this, this, null, oItemClicado, parametros[0], true).show();
            else
                new DlgBottomDescProduto(this, this, null, oItemClicado, parametros[0], false).show();
        }
    }

    public ArrayList<Cardapio> retornaPrefsValorArrayCardapio(String sNomePreference) throws Exception {
        ArrayList<Cardapio> arrResult = null;
        // The TypeToken keeps the generic ArrayList<Cardapio> type, so Gson builds Cardapio
        // objects rather than maps. A missing preference yields null.
        Gson gson = Apoio.criaGsonPadrao();
        String json = Apoio.retornaPrefsValorString(this, sNomePreference, null);

        if (json != null) {
            Type type = new TypeToken<ArrayList<Cardapio>>() {
            }.getType();
            arrResult = gson.fromJson(json, type);
        }

        return arrResult;
    }

    private void retornaMaterialTelaPrincipal(Object... parametros) throws Exception {
        Material materialAux = (Material) parametros[0];

        // Sold-out products are never returned, including any that come back from the description
        // dialog.
        if (materialAux.iFlEsgotado == 1)
            return;

        Intent intent = new Intent(FrmPesquisaCardapio.this, FrmPrincipal.class);
        // Sent under the same key this screen reads at startup, so the caller can reopen the
        // search with the same text.
        intent.putExtra("TEXTO_CONSULTA_PRODUTO", this.sTextoDigitado);
        intent.putExtra("ITEM_RETORNO", materialAux);

        Apoio.finalizaActivity(this, Activity.RESULT_OK, intent);
    }
}
