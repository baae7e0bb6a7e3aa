/*
 * Lets the user mark predefined observations for one product inside a combo and optionally type a
 * free-text note, then returns the updated Material to FrmMaterialCardapio as an activity result.
 * The product, an optional cart item and the combo group position arrive as intent extras. The
 * list shown is the product's own observation list, so taps toggle it in place. Confirming
 * validates mandatory observations, appends the typed note, writes the list into the cart item's
 * matching combo product when there is one, and finishes with RESULT_OK; back and the toolbar home
 * button finish with RESULT_CANCELED.
 */
package oblevex.autoatendimento.telas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.adapters.AdapterPedidoItemObserv;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.AuxObservacoes;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.Material;
import oblevex.autoatendimento.model.PedidoCarrinhoItem;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

@SuppressWarnings("all")
public class FrmAdicionarObservacoesCombo extends OblevexActivity implements View.OnClickListener {

    //Controles de tela

    private Toolbar toolbar = null;
    private RecyclerView rcvObservacoes = null;
    private EditText txtObservacoes = null;
    private LinearLayout lnlObservacoesComplementares = null;
    private LinearLayout lnlObservacao = null;
    private FloatingActionButton fabConfirmar = null;

    //Adapters

    private AdapterPedidoItemObserv adapterPedidoItemObserv = null;

    //Listas

    private ArrayList<AuxObservacoes> arrObservacoes = null;

    //Classes

    private Material materialCardapio = null;
    private OblevexClick oblevexClick = null;
    private PedidoCarrinhoItem pedidoCarrinhoItem = null;

    //Variaveis

    private int iPosicaoLista = 0;
    /**
     * Store settings; iFlObservacaoDigitada equal to 1 shows the free-text area.
     */
    private Loja lojaDados = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that any view work done during the base
        // class's onCreate finds the views already inflated.
        this.setContentView(R.layout.frm_adicionar_observacoes_combo);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        toolbar = this.findViewById(R.id.toolbar);
        rcvObservacoes = this.findViewById(R.id.rcvObservacoes);
        lnlObservacoesComplementares = this.findViewById(R.id.lnlObservacoesComplementares);
        fabConfirmar = this.findViewById(R.id.fabConfirmar);
        txtObservacoes = this.findViewById(R.id.txtObservacoes);
        lnlObservacao = this.findViewById(R.id.lnlObservacao);

        Apoio.carregaToolbarVoltar(toolbar, this);

        oblevexClick = new OblevexClick(this);
        fabConfirmar.setOnClickListener(oblevexClick);
    }

    @Override
    public void carregaDados() throws Exception {
        // Requires obtemParametros to have run first, because preencheListaObservacoes reads
        // materialCardapio. It also expects retornaDadosLoja to return a store.
        lojaDados = Apoio.retornaDadosLoja(this);
        if (lojaDados.iFlObservacaoDigitada == 1) {
            lnlObservacoesComplementares.setVisibility(View.VISIBLE);
        } else {
            lnlObservacoesComplementares.setVisibility(View.GONE);
        }
        preencheListaObservacoes();
     }

    @Override
    public void obtemParametros() throws Exception {
        Intent it = this.getIntent();
        // getSerializableExtra returns null for a missing extra, so an absent PRODUTO_CARRINHO
        // leaves pedidoCarrinhoItem null. A missing position defaults to 0.
        materialCardapio = (Material) it.getSerializableExtra("ITEM_MATERIAL_OBSERVACAO_COMBO");
        pedidoCarrinhoItem = (PedidoCarrinhoItem) it.getSerializableExtra("PRODUTO_CARRINHO");
        iPosicaoLista = it.getIntExtra("ITEM_POSICAO_CARDAPIO_OBSERVACAO_COMBO", 0);

     }

    private void preencheListaObservacoes() throws Exception {
        // Assigns the material's own list reference, so selections and the typed note change
        // materialCardapio directly. An empty list hides the section and leaves the adapter unset.
        arrObservacoes = materialCardapio.arrObservacao;
        if (arrObservacoes.size() == 0) {
            lnlObservacao.setVisibility(View.GONE);
        } else {
            lnlObservacao.setVisibility(View.VISIBLE);
            adapterPedidoItemObserv = new AdapterPedidoItemObserv(this, this, arrObservacoes);
            // A one-column vertical grid behaves as a plain list. Nested scrolling is off so that
            // the list moves with its parent container instead of scrolling on its own.
            rcvObservacoes.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
            rcvObservacoes.setAdapter(adapterPedidoItemObserv);
            rcvObservacoes.setNestedScrollingEnabled(false);
            adapterPedidoItemObserv.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v == fabConfirmar) {
                confirmaObservacoes();
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            (new AlertaPadrao(this, null)).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), this.getString(R.string.atencao));
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back returns the material as it stands, including any toggles already made in place,
            // but with RESULT_CANCELED; the typed note is not added.
            Intent it = new Intent(this, FrmMaterialCardapio.class);
            it.putExtra("ITEM_MATERIAL_OBSERVACAO_COMBO", materialCardapio);
            it.putExtra("ITEM_POSICAO_CARDAPIO_OBSERVACAO_COMBO", iPosicaoLista);
            Apoio.finalizaActivity(this, Activity.RESULT_CANCELED, it);

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            (new AlertaPadrao(this, null)).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), this.getString(R.string.atencao));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true, so every menu item counts as handled; only the home item finishes
        // the screen.
        super.onOptionsItemSelected(item);
        try {
            if (item.getItemId() == android.R.id.home) {
                Intent it = new Intent(this, FrmMaterialCardapio.class);
                it.putExtra("ITEM_MATERIAL_OBSERVACAO_COMBO", materialCardapio);
                it.putExtra("ITEM_POSICAO_CARDAPIO_OBSERVACAO_COMBO", iPosicaoLista);
                Apoio.finalizaActivity(this, Activity.RESULT_CANCELED, it);
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            (new AlertaPadrao(this, null)).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), this.getString(R.string.atencao));
        }
        return true;
    }

    private void confirmaObservacoes() {

        // Mandatory case: confirmation passes if any observation is selected or the trimmed typed
        // text is non-blank. Otherwise an alert is shown and the screen stays open.
        if (materialCardapio.iFlObsObrigatoria == 1) {
            boolean bMarcouObservacao = false;
            for (AuxObservacoes auxObservacoes : materialCardapio.arrObservacao) {
                if (auxObservacoes.bSelecionado) {
                    bMarcouObservacao = true;
                    break;
                }
            }
            if (!bMarcouObservacao) {
                if (this.txtObservacoes.getText().toString().trim().equals("")) {
                    (new AlertaPadrao(this, this)).abreDialogoPadrao(getString(R.string.msg_erro_observacao_obrigatoria_combo), this.getString(R.string.atencao));
                    return;
                }
            }
        }

        // The typed note becomes a new entry, already selected, at the end of the shared list;
        // e.g. two predefined items plus a note gives three entries.
        if (!this.txtObservacoes.getText().toString().trim().equals("")) {
            AuxObservacoes auxObservacoes = new AuxObservacoes();
            auxObservacoes.bSelecionado = true;
            auxObservacoes.sDsObs = this.txtObservacoes.getText().toString().trim();
            arrObservacoes.add(auxObservacoes);
        }

        // With a cart item, the combo group at iPosicaoLista is scanned for the product with the
        // same sCdMaterial, and that product is given the list. The result intent carries only the
        // material and the position, not pedidoCarrinhoItem.
        if (pedidoCarrinhoItem != null) {
            for (int i = 0; i < pedidoCarrinhoItem.material.arrProdutosCombo.get(iPosicaoLista).arrProdutos.size(); i++) {
                if (pedidoCarrinhoItem.material.arrProdutosCombo.get(iPosicaoLista).arrProdutos.get(i).sCdMaterial.equals(materialCardapio.sCdMaterial)) {
                    pedidoCarrinhoItem.material.arrProdutosCombo.get(iPosicaoLista).arrProdutos.get(i).arrObservacao = arrObservacoes;
                    materialCardapio.arrObservacao = arrObservacoes;
                    break;
                }
            }
        } else {
            materialCardapio.arrObservacao = arrObservacoes;
        }

        Intent it = new Intent(this, FrmMaterialCardapio.class);
        it.putExtra("ITEM_MATERIAL_OBSERVACAO_COMBO", materialCardapio);
        it.putExtra("ITEM_POSICAO_CARDAPIO_OBSERVACAO_COMBO", iPosicaoLista);
        Apoio.finalizaActivity(this, Activity.RESULT_OK, it);
    }

    @Override
    public void onReceiveData(Class classe, int iEvento, boolean bConfirmou, Object... obj) {
        try {
            if (classe == AdapterPedidoItemObserv.class) {
                realizaCliqueComboItemObserv(iEvento, obj);
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            (new AlertaPadrao(this, null)).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), this.getString(R.string.atencao));
        }
    }

    private void realizaCliqueComboItemObserv(int iEvento, Object... obj) throws Exception {
        // obj[0] carries the tapped row position. Negative positions, such as
        // RecyclerView.NO_POSITION (-1), are ignored, and only taps on the row layout id toggle a
        // row.
        int iPosicao = (int) obj[0];
        if (iPosicao >= 0) {

            if (iEvento == R.id.lnlRecicleViewItemObservacao) {
                marcaObservacaoSelecionada(iPosicao);
            }
        }
    }

    private void marcaObservacaoSelecionada(int iPosicaoSelecionada) throws Exception {
        // Flips the flag on the shared object, so a first tap on an unselected row selects it and
        // a second tap clears it. set writes the same object back, and notifyDataSetChanged
        // redraws every row.
        AuxObservacoes auxObservacoes = arrObservacoes.get(iPosicaoSelecionada);
        auxObservacoes.bSelecionado = !auxObservacoes.bSelecionado;
        arrObservacoes.set(iPosicaoSelecionada, auxObservacoes);
        adapterPedidoItemObserv.notifyDataSetChanged();
    }
}
