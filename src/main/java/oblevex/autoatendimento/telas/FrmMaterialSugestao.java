/*
 * Shows the list of suggested materials that the caller passes in and sends the user's choice
 * back. obtemParametros reads the list from the intent, and preencheListaSugestao, run from
 * carregaDados, either fills the RecyclerView or shows the empty label. Taps from the adapter, and
 * from the description sheet via DlgBottomDescProduto, arrive in onReceiveData and go to
 * realizaCliqueMaterialSugestao. That method either finishes with RESULT_OK and the material, or
 * opens a description sheet, depending on the store's flags. The "no thanks" button and the
 * toolbar back arrow finish with RESULT_CANCELED.
 */
package oblevex.autoatendimento.telas;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.adapters.AdapterMaterialSugestao;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.Material;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class FrmMaterialSugestao extends OblevexActivity implements View.OnClickListener {

    private Toolbar toolbar = null;

    private TextView lblSemRegistrosProdutos = null;

    private RecyclerView rcvMaterialSugestao = null;

    private LinearLayout lnlTituloMaterialSugestao = null;
    private LinearLayout lnlNaoObrigado = null;

    private Button cmdNaoObrigado = null;

    private OblevexClick oblevexClick = null;

    private AdapterMaterialSugestao adapterMaterialSugestao = null;

    // Lista com os materiais a serem sugeridos
    private ArrayList<Material> arrProdutosSugestao = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.frm_material_sugestao);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void iniciaControles() throws Exception {
        toolbar = findViewById(R.id.toolbar);
        lblSemRegistrosProdutos = findViewById(R.id.lblSemRegistrosProdutos);
        rcvMaterialSugestao = findViewById(R.id.rcvMaterialSugestao);
        lnlTituloMaterialSugestao = findViewById(R.id.lnlTituloMaterialSugestao);
        lnlNaoObrigado = findViewById(R.id.lnlNaoObrigado);
        cmdNaoObrigado = findViewById(R.id.cmdNaoObrigado);

        Apoio.carregaToolbarVoltar(toolbar, this);

        // The button's clicks reach onClick through an OblevexClick built around this activity,
        // not by registering the activity directly.
        oblevexClick = new OblevexClick(this);

        cmdNaoObrigado.setOnClickListener(oblevexClick);
    }

    @Override
    public void carregaDados() throws Exception {
        preencheListaSugestao();
    }

    @Override
    public void obtemParametros() throws Exception {
        // The extra is cast unchecked. If it is absent the field stays null, and the size() call
        // in preencheListaSugestao throws a NullPointerException.
        arrProdutosSugestao =(ArrayList<Material>) getIntent().getSerializableExtra("PRODUTO_SUGESTAO");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The return value is always true, whichever item was selected and whether or not handling
        // threw.
        super.onOptionsItemSelected(item);
        try {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                Apoio.finalizaActivity(this, RESULT_CANCELED);
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e) ,Apoio.getPathLogs(this),Apoio.getArqErr());
            new AlertaPadrao(this,null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
        return true;
    }

    @Override
    public void onReceiveData(Class classe, int tag, boolean bSucesso, Object... objects) {
        try{
            // For adapter clicks the tag holds the id of the tapped view, which selects the branch
            // in realizaCliqueMaterialSugestao.
            if(classe == AdapterMaterialSugestao.class){
                realizaCliqueMaterialSugestao(tag,objects);
            } else if(classe == DlgBottomDescProduto.class){
                // A callback from the description sheet is treated as a tap on the item row, so it
                // takes the same add-or-block path as R.id.lnlItem.
                realizaCliqueMaterialSugestao(R.id.lnlItem,objects);
            }
        }catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(getClass(), e) ,Apoio.getPathLogs(this),Apoio.getArqErr());
            new AlertaPadrao(this,null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Compared by reference with the stored button, so any other view passed in is
            // ignored.
            if (v == cmdNaoObrigado) {
                Apoio.finalizaActivity(this, RESULT_CANCELED);
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e) ,Apoio.getPathLogs(this),Apoio.getArqErr());
            new AlertaPadrao(this,null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), getString(R.string.atencao));
        }
    }

    /**
     * Assumes obtemParametros has already set arrProdutosSugestao. With zero items, the title,
     * list and "no thanks" row are all hidden together, leaving only the empty label.
     */
    private void preencheListaSugestao() throws Exception{
        // Preenche o recycler view com as sugestões
        if(arrProdutosSugestao.size() >0){
            lblSemRegistrosProdutos.setVisibility(View.GONE);
            lnlTituloMaterialSugestao.setVisibility(View.VISIBLE);
            rcvMaterialSugestao.setVisibility(View.VISIBLE);
            lnlNaoObrigado.setVisibility(View.VISIBLE);
            final Loja loja = Apoio.retornaDadosLoja(this);
            adapterMaterialSugestao = new AdapterMaterialSugestao(this, this, arrProdutosSugestao, loja);
            rcvMaterialSugestao.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
            rcvMaterialSugestao.setAdapter(adapterMaterialSugestao);
            rcvMaterialSugestao.setNestedScrollingEnabled(false);
            adapterMaterialSugestao.notifyDataSetChanged();
        }else {
            lnlTituloMaterialSugestao.setVisibility(View.GONE);
            rcvMaterialSugestao.setVisibility(View.GONE);
            lnlNaoObrigado.setVisibility(View.GONE);
            lblSemRegistrosProdutos.setVisibility(View.VISIBLE);
        }
    }

    /**
     * objects[0] is the tapped Material. A sold-out item (iFlEsgotado == 1) is ignored before the
     * store flags are read, so the store lookup is only dereferenced for available items; if
     * retornaDadosLoja returns null, those reads throw. Any idView other than the three ids
     * checked below does nothing.
     */
    private void realizaCliqueMaterialSugestao(int idView, Object... objects )throws Exception{
        final Loja loja = Apoio.retornaDadosLoja(this);

        final Material material = (Material) objects[0];

        if(material.iFlEsgotado == 1) {
            return;
        }

        if (idView == R.id.lnlItem || idView == R.id.imgImagemProduto)
        {   // Se a loja bloquear a adição de itens, apenas exibe a descrição do produto
            // Blocking needs both flags. For example, tipo 0 with bloqueia 1 opens the sheet,
            // while tipo 1 with bloqueia 1, or tipo 0 with bloqueia 0, returns the material.
            if (loja.iFlTipoUsoAutoAtend == 0 && loja.iFlBloqueiaAdicItemAutoatend == 1) {
                new DlgBottomDescProduto(this, this, null, material, objects[0], true).show();
            } else {
                // Se não estiver entra no tratamento normal
                Intent it = new Intent(this, FrmPrincipal.class);
                // Both extras travel back to the caller in the result intent; the material is sent
                // whole as ITEM_RETORNO.
                it.putExtra("ESCONDE_FAVORITO", true);
                it.putExtra("ITEM_RETORNO", material);
                Apoio.finalizaActivity(this, RESULT_OK, it);
            }
        } else if(idView == R.id.lblVerMais) {
            // Se a loja bloquear a adição de itens, exibe a descrição sem permitir adicionar
            if (loja.iFlTipoUsoAutoAtend == 0 && loja.iFlBloqueiaAdicItemAutoatend == 1) {
                // This branch passes true as the final argument, while the unblocked "see more"
                // branch below passes false; the row-tap branch above passes true.
                new DlgBottomDescProduto(this, this, null, material, objects[0], true).show();
            } else {
                // Se não estiver entra no tratamento normal
                new DlgBottomDescProduto(this, this, null, material, objects[0], false).show();
            }
        }
    }
}
