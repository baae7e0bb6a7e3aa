/*
 * Shows one section of a combo-meal wizard: the product's photo, title and description, plus a
 * list of the options the customer can pick for the section at iPosicaoCombo. The calling screen
 * passes the whole Material with its list of sections, and the selections are kept by changing the
 * quantities of the Material objects inside that list. Setup runs in three steps: obtemParametros
 * reads the extras and picks the current section, iniciaControles binds the views, and
 * carregaDados fills them and builds the adapter. Clicks on list rows, dialog answers and the
 * favorites task all come back through onReceiveData. The screen then finishes with RESULT_OK,
 * RESULT_CANCELED or result code 1, as described on each exit path.
 */
package oblevex.autoatendimento.telas;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.HashMap;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.adapters.AdapterComboWizard;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.AuxObservacoes;
import oblevex.autoatendimento.model.Cardapio;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.Material;
import oblevex.autoatendimento.model.UsuariosMobile;
import oblevex.autoatendimento.tasks.TaskAdicionaRemoveFavoritos;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class FrmSecaoCombo extends OblevexActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {

    private RecyclerView rcvCombos = null;
    private ImageView imgMaterial = null;
    private Button cmdConfirmar = null;
    private Button cmdVoltar = null;
    private TextView lblQuantidade = null;
    private TextView lblOpcaoCombo = null;
    private TextView lblMaterialTitulo = null;
    private Toolbar toolbar = null;
    private CollapsingToolbarLayout collapsingBarTitulo = null;
    private AppBarLayout appBarLayout = null;
    private TextView lblSemProdutos = null;
    private TextView lblMaterialDesc = null;
    private RelativeLayout lnlAreaOpcaoCombo = null;
    private View viewlinhaOpcaoCombo = null;
    private AlertDialog dlgPerguntaSair = null;
    private AlertDialog dlgPerguntaCancelar = null;
    private LinearLayout lnlCoracao = null;
    private ImageView imgCoracao = null;

    /**
     * Product being assembled, received as EXTRA_MATERIAL; its arrProdutosCombo holds every
     * section of the combo.
     */
    private Material materialCardapio = null;
    /**
     * Section shown on this screen, taken from materialCardapio.arrProdutosCombo at iPosicaoCombo;
     * it is the same entry that arrCombos.get(iPosicaoCombo) returns.
     */
    private Cardapio materialCombo = null;
    private AdapterComboWizard adapterCombo = null;
    private ArrayList<Cardapio> arrCombos = null;
    /**
     * Index of the current section inside arrProdutosCombo; read from EXTRA_POSICAO_COMBO and 0
     * when that extra is absent.
     */
    private int iPosicaoCombo = 0;
    private OblevexClick oblevexClick = null;
    /**
     * From EXIBE_MESSAGEM-style extra EXIBE_MENSAGEM; when false, the back button leaves without
     * asking for confirmation.
     */
    private boolean bExibeMensagem = false;
    private Loja lojaDados = null;
    private boolean bEscondeFavorito = false;
    private AlertDialog dlgFavoritoLogin = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because iniciaControles looks views up with
        // findViewById, which finds nothing until a content view is in place.
        setContentView(R.layout.frm_secao_combo);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void iniciaControles() throws Exception {
        rcvCombos = findViewById(R.id.rcvCombos);
        cmdConfirmar = findViewById(R.id.cmdConfirmar);
        lblQuantidade = findViewById(R.id.lblQuantidade);
        lblOpcaoCombo = findViewById(R.id.lblOpcaoCombo);
        toolbar = findViewById(R.id.toolbar);
        collapsingBarTitulo = findViewById(R.id.collapsingBarTitulo);
        appBarLayout = findViewById(R.id.appBarTitulo);
        imgMaterial = findViewById(R.id.imgMaterialFoto);
        lblMaterialTitulo = findViewById(R.id.lblMaterialTitulo);
        cmdVoltar = findViewById(R.id.cmdVoltar);
        lblSemProdutos = findViewById(R.id.lblSemProdutos);
        lnlAreaOpcaoCombo = findViewById(R.id.lnlAreaOpcaoCombo);
        viewlinhaOpcaoCombo = findViewById(R.id.viewlinhaOpcaoCombo);
        lblMaterialDesc = findViewById(R.id.lblMaterialDesc);
        lnlCoracao = findViewById(R.id.lnlCoracao);
        imgCoracao = findViewById(R.id.imgCoracao);

        Apoio.setaFonte(this, cmdConfirmar, R.font.montmedio, false, false);

        // cmdConfirmar and cmdVoltar are listened to through an OblevexClick built on this
        // activity, while the heart area uses this activity as its listener directly.
        oblevexClick = new OblevexClick(this);
        cmdConfirmar.setOnClickListener(oblevexClick);
        cmdVoltar.setOnClickListener(oblevexClick);
        lnlCoracao.setOnClickListener(this);
        appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    public void carregaDados() throws Exception {
        // Needs both obtemParametros and iniciaControles to have run already, since it reads
        // materialCardapio and materialCombo and writes to the bound views.
        lojaDados = Apoio.retornaDadosLoja(this);
        atualizaQtdMaxima();
        arrCombos = materialCardapio.arrProdutosCombo;

        collapsingBarTitulo.setCollapsedTitleTypeface(ResourcesCompat.getFont(this, R.font.montmedio));
        collapsingBarTitulo.setExpandedTitleTypeface(ResourcesCompat.getFont(this, R.font.montmedio));

        // The section title comes from the current section, while the description and photo come
        // from the product as a whole.
        lblMaterialTitulo.setText(materialCardapio.arrProdutosCombo.get(iPosicaoCombo).sDescCardapio);

        // Valida se é primeira seção ou, se for a segunda seção depois da Lista, verifica se deve exibir detalhes ainda.
        if (iPosicaoCombo == 0 || (iPosicaoCombo-1 == 0 && arrCombos.get(iPosicaoCombo-1).bFlEscondeNoCombo)) {
            // For example, position 0 always shows the description and heart, position 1 shows
            // them only when section 0 is hidden, and position 2 or later never shows them.
            lblMaterialDesc.setVisibility(View.VISIBLE);
            lblMaterialDesc.setText(materialCardapio.sDsDescricaoCompletaProduto);

            if (!bEscondeFavorito) {
                lnlCoracao.setVisibility(View.VISIBLE);
            } else {
                lnlCoracao.setVisibility(View.GONE);
            }

            if (materialCardapio.iFlFavorito > 0) {
                imgCoracao.setImageResource(R.drawable.ic_coracao_vermelho);
            } else {
                imgCoracao.setImageResource(R.drawable.ic_coracao_cinza);
            }
        } else {
            lblMaterialDesc.setVisibility(View.GONE);
            lnlCoracao.setVisibility(View.GONE);
        }

        // Builds the adapter, so anything that calls adapterCombo must happen after this point.
        atualizaListaCardapio();

        rcvCombos.setEnabled(true);

        Apoio.obtemImagemProduto(this, imgMaterial, materialCardapio.sUrlImagemGrande, lojaDados);

        Apoio.carregaToolbarVoltar(toolbar, this);
    }

    @Override
    public void obtemParametros() throws Exception {
        Intent it = getIntent();
        Bundle params = it.getExtras();

        materialCardapio = (Material) params.getSerializable("EXTRA_MATERIAL");
        iPosicaoCombo = params.getInt("EXTRA_POSICAO_COMBO", 0);

        bExibeMensagem = params.getBoolean("EXIBE_MENSAGEM", false);

        bEscondeFavorito = params.getBoolean("ESCONDE_FAVORITO", false);

        // Throws IndexOutOfBoundsException if EXTRA_POSICAO_COMBO is outside the section list;
        // that exception propagates out of this method.
        materialCombo = materialCardapio.arrProdutosCombo.get(iPosicaoCombo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 21 is the one chamaTelaObservacaoCombo uses to open the notes screen.
        if (requestCode == 21) {
            try {
                if (resultCode == RESULT_OK) {
                    recebeAtualizacaoObservacao(data);
                } else if (resultCode == RESULT_CANCELED) {
                    // A cancelled notes screen may need to undo the selection that opened it; see
                    // retonaTelaObservacaoCancelado.
                    retonaTelaObservacaoCancelado(data);
                }
            } catch (Exception e) {
                LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
                new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
            }
        }
    }

    @Override
    public void onReceiveData(Class antecessor, int id, boolean sucesso, Object... objetos) {
        try {
            // Dispatches on the class that sent the callback; each sender packs its own payload
            // layout into objetos.
            if (antecessor == AdapterComboWizard.class) {
                realizaCliqueListaCombo(id, objetos);
            } else if(antecessor == AlertaPadrao.class) {
                realizaRetornoAlertaPadrao(objetos);
            } else if (antecessor == DlgBottomDescProduto.class) {
                // Only objetos[0] is forwarded; DlgBottomDescProduto sends back the payload array
                // it was built with as that first element.
                retornaDlgBottomDescProduto(sucesso, objetos[0]);
            } else if (antecessor == TaskAdicionaRemoveFavoritos.class) {
                retornaTaskAdicionaRemoveFavoritos(sucesso, objetos);
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (view == cmdConfirmar) {
                // validaCampos returns true when a rule fails and it has already shown the error,
                // so the screen only finishes when it returns false.
                if (!validaCampos()) {
                    Intent it = new Intent();
                    // The returned extra is the current section with its updated quantities, not
                    // the whole product.
                    it.putExtra("EXTRA_MATERIAL", materialCombo);
                    Apoio.finalizaActivity(this, RESULT_OK, it);
                }
            } else if (view == cmdVoltar) {
                realizaCliqueVoltar(false);
            } else if (view == lnlCoracao) {
                // Favorites need a logged-in user with a nonzero id; otherwise a login hint is
                // shown instead.
                if (Apoio.retornaUsuario(this) != null && Apoio.retornaUsuario(this).lCdUsuario != 0) {
                    adicionaRemoveMaterialFavoritos();
                } else {
                    // The dialog reference is kept, but realizaRetornoAlertaPadrao only reacts to
                    // the two question dialogs, so answering this hint leads to no further action.
                    dlgFavoritoLogin = new AlertaPadrao(this, this).abreDialogoPadrao(getString(R.string.msg_fazer_login_favoritos), getString(R.string.atencao));
                }
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        try {
            if (item.getItemId() == android.R.id.home) {
                // The toolbar home arrow takes the "leave the whole combo" path, unlike the back
                // key and cmdVoltar, which step back one section.
                realizaCliqueVoltar(true);
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }

        // Always reports the item as handled, whatever its id.
        return true;
    }

    @Override
    public void onBackPressed() {
        try {
            // super.onBackPressed is not called, so the activity only closes through
            // realizaCliqueVoltar.
            realizaCliqueVoltar(false);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        try {
            // The offset is 0 when the bar is fully expanded and grows negative while it
            // collapses. With a scroll range of 400, an offset of -400 means fully collapsed, and
            // only then is the product name shown as the title.
            if (Math.abs(i) - appBarLayout.getTotalScrollRange() == 0) {
                toolbar.setNavigationIcon(R.drawable.icone_fechar);

                collapsingBarTitulo.setTitle(materialCardapio.sDescNome);

                if (lojaDados != null && lojaDados.personalizacao != null && lojaDados.personalizacao.iFlPersonalizarAutoatend == 1) {
                    // Color.parseColor throws IllegalArgumentException for a malformed color
                    // string; the catch below logs it and shows an error dialog.
                    collapsingBarTitulo.setCollapsedTitleTextColor(ColorStateList.valueOf(Color.parseColor(lojaDados.personalizacao.sDsCorApp)));
                    collapsingBarTitulo.setExpandedTitleTextColor(ColorStateList.valueOf(Color.parseColor(lojaDados.personalizacao.sDsCorApp)));
                } else {
                    collapsingBarTitulo.setCollapsedTitleTextColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.cor_app)));
                    collapsingBarTitulo.setExpandedTitleTextColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.cor_app)));
                }
            } else {
                toolbar.setNavigationIcon(R.drawable.icone_fechar);
                // While expanded or partly collapsed, the title is set to a single space, which
                // leaves it blank so it does not overlap the photo and title label.
                collapsingBarTitulo.setTitle(" ");
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this), Apoio.getArqErr());
            new AlertaPadrao(this, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), getString(R.string.atencao));
        }
    }

    private void realizaCliqueListaCombo(int idView, Object... objetos) throws Exception {
        // Payload sent by AdapterComboWizard and forwarded by DlgBottomDescProduto: [0] the
        // section, [1] the tapped option, [2] its row position. The local materialCombo hides the
        // field of the same name.
        Cardapio cardapio = (Cardapio) objetos[0];
        Material materialCombo = (Material) objetos[1];
        int iPosicao = (int) objetos[2];

        // A null option or one flagged as sold out ignores every kind of tap, including opening
        // its notes or description.
        if (materialCombo == null || materialCombo.iFlEsgotado == 1) {
            return;
        }

        if (idView == R.id.lnlItem
                || idView == R.id.cmdMais
                || idView == R.id.imgImagemProduto
                || idView == R.id.chkSelecionado) {
            // Tapping the row, the plus button, the image or the checkbox all mean "select one
            // more".
            selecionaMaterialCombo(cardapio, materialCombo, iPosicao);
        } else if (idView == R.id.cmdMenos) {
            deselecionaMaterialCombo(materialCombo, iPosicao);
        } else if (idView == R.id.lblObservacoes) {
            chamaTelaObservacaoCombo(materialCombo, iPosicao);
        } else if (idView == R.id.lblDescricaoProdCompletaCardapio
                || idView == R.id.lblVerMais) {
            new DlgBottomDescProduto(this, this, cardapio, materialCombo, objetos, false).show();
        }
    }

    public void selecionaMaterialCombo(Cardapio cardapio, Material materialCombo, int iPosicao) throws Exception {
        // A section allowing more than one item counts the total quantity across all its options.
        // It adds one only while that total is below the maximum. For example, with a maximum of 3
        // and quantities 1 and 1, a tap raises the total to 3, and a further tap does nothing.
        if (cardapio.iNrQuantidadeMaxima > 1) {
            int iQtdSelecionados = 0;

            for (Material mat : cardapio.arrProdutos) {
                iQtdSelecionados += mat.iQuantidade;
            }

            if (iQtdSelecionados < cardapio.iNrQuantidadeMaxima) {
                materialCombo.iQuantidade++;
                atualizaQtdMaxima();

                // The notes screen opens only on the first unit of an option, when notes are
                // required or requested by bChamaObs, and when none is already selected.
                if ((materialCombo.iQuantidade == 1
                        && (materialCombo.iFlObsObrigatoria == 1 || materialCombo.bChamaObs))
                        && !verificaExistenciaObservacaoSelecionada(materialCombo.arrObservacao)) {
                    realizaCliqueListaCombo(R.id.lblObservacoes, cardapio, materialCombo, cardapio.arrProdutos.indexOf(materialCombo));
                }
            }
        } else {
            // A section with a maximum of one works like a radio button: tapping the selected
            // option clears it, and tapping another clears all options of the section shown and
            // selects the tapped one.
            if (materialCombo.iQuantidade > 0) {
                materialCombo.iQuantidade = 0;
            } else {
                for (Material mat : this.materialCombo.arrProdutos) {
                    mat.iQuantidade = 0;
                }

                materialCombo.iQuantidade = 1;

                // In this branch only a required note opens the notes screen; bChamaObs is not
                // consulted.
                if (materialCombo.iFlObsObrigatoria == 1) {
                    if (!verificaExistenciaObservacaoSelecionada(materialCombo.arrObservacao)) {
                        realizaCliqueListaCombo(R.id.lblObservacoes, cardapio, materialCombo, cardapio.arrProdutos.indexOf(materialCombo));
                    }
                }
            }
        }

        adapterCombo.notifyDataSetChanged();
    }

    /**
     * Returns true as soon as one note is selected; an empty list yields false.
     */
    private boolean verificaExistenciaObservacaoSelecionada(ArrayList<AuxObservacoes> arrObs) {
        for (AuxObservacoes obs : arrObs) {
            if (obs.bSelecionado) {
                return true;
            }
        }

        return false;
    }

    public void deselecionaMaterialCombo(Material materialCombo, int iPosicao) throws Exception {
        // Clamped at zero so repeated minus taps never produce a negative quantity.
        materialCombo.iQuantidade -= 1;
        if (materialCombo.iQuantidade <= 0) {
            materialCombo.iQuantidade = 0;
        }

        atualizaQtdMaxima();

        // Only the tapped row is redrawn, because the other options are unaffected.
        adapterCombo.notifyItemChanged(iPosicao);
    }

    /**
     * The position travels with the request so a cancelled result can locate the option again in
     * retonaTelaObservacaoCancelado.
     */
    private void chamaTelaObservacaoCombo(Material materialCombo, int iPosicao) throws Exception {
        Intent it = new Intent(this, FrmAdicionarObservacoesCombo.class);
        it.putExtra("ITEM_MATERIAL_OBSERVACAO_COMBO", materialCombo);
        it.putExtra("ITEM_POSICAO_CARDAPIO_OBSERVACAO_COMBO", iPosicao);
        startActivityForResult(it, 21);
    }

    private void recebeAtualizacaoObservacao(Intent data) {
        Material materialObservacao = (Material) data.getSerializableExtra("ITEM_MATERIAL_OBSERVACAO_COMBO");

        // Matches the returned option by sCdMaterial and puts the returned object in that slot of
        // the current section, stopping at the first match; if no code matches, the list is left
        // unchanged.
        for (int iPos = 0; iPos < arrCombos.get(iPosicaoCombo).arrProdutos.size(); iPos++) {
            if (arrCombos.get(iPosicaoCombo).arrProdutos.get(iPos).sCdMaterial.equals(materialObservacao.sCdMaterial)) {
                arrCombos.get(iPosicaoCombo).arrProdutos.set(iPos, materialObservacao);
                break;
            }
        }

        adapterCombo.notifyDataSetChanged();
    }

    /**
     * Creates a new adapter over the current section each time it is called. The empty-section
     * message and the list are mutually exclusive.
     */
    public void atualizaListaCardapio() throws Exception {
        if (this.materialCombo.arrProdutos.size() == 0) {
            lblSemProdutos.setVisibility(View.VISIBLE);
            rcvCombos.setVisibility(View.GONE);
        } else {
            lblSemProdutos.setVisibility(View.GONE);
            rcvCombos.setVisibility(View.VISIBLE);
        }

        adapterCombo = new AdapterComboWizard(this, this, this.materialCombo, lojaDados);

        // A grid with a single column lays the options out as a vertical list.
        rcvCombos.setLayoutManager(new GridLayoutManager(this, 1, LinearLayoutManager.VERTICAL, false));
        // Nested scrolling is turned off so the list does not scroll on its own inside the
        // collapsing app bar layout.
        rcvCombos.setNestedScrollingEnabled(false);
        rcvCombos.setAdapter(adapterCombo);
        rcvCombos.setFocusable(false);
        adapterCombo.notifyDataSetChanged();
    }

    /**
     * Refreshes the header of the section from its limits. A minimum above zero shows the option
     * label, and a maximum above one shows the counter. Either one shows the whole area and its
     * divider.
     */
    public void atualizaQtdMaxima() throws Exception {
        if (this.materialCombo.iNrQuantidadeMinima > 0) {
            lblOpcaoCombo.setVisibility(View.VISIBLE);
            lblQuantidade.setEnabled(true);
        } else {
            lblOpcaoCombo.setVisibility(View.GONE);
        }

        if (this.materialCombo.iNrQuantidadeMaxima > 1) {
            lblQuantidade.setVisibility(View.VISIBLE);
        } else {
            lblQuantidade.setVisibility(View.GONE);
        }

        if (this.materialCombo.iNrQuantidadeMaxima > 1 || this.materialCombo.iNrQuantidadeMinima > 0) {
            lnlAreaOpcaoCombo.setVisibility(View.VISIBLE);
            viewlinhaOpcaoCombo.setVisibility(View.VISIBLE);
        } else {
            lnlAreaOpcaoCombo.setVisibility(View.GONE);
            viewlinhaOpcaoCombo.setVisibility(View.GONE);
        }

        // Counter text is the amount selected over the maximum, such as "2/3".
        String sTexto = Apoio.quantidadeSelecionadaCombo(this.materialCombo) + "/" + this.materialCombo.iNrQuantidadeMaxima;

        lblQuantidade.setText(sTexto);
    }

    /**
     * Returns true when a rule fails, after showing the matching alert; false means the section
     * may be confirmed.
     */
    private boolean validaCampos() throws Exception {
        Cardapio cardapio = arrCombos.get(iPosicaoCombo);

        if (cardapio.iNrQuantidadeMinima > 0) {
            int iQtdSelecionados = 0;

            for (Material material : cardapio.arrProdutos) {
                iQtdSelecionados += material.iQuantidade;
            }

            // For example, with a minimum of 2 and only 1 unit chosen, the alert reads part one,
            // then 2, then part two, then the section name.
            if (iQtdSelecionados < cardapio.iNrQuantidadeMinima) {
                String sMensagem = getString(R.string.msg_erro_validacao_combo_parte1)
                        + " " + cardapio.iNrQuantidadeMinima
                        + " " + getString(R.string.msg_erro_validacao_combo_parte2)
                        + " " + cardapio.sDescCardapio;

                new AlertaPadrao(this, null).abreDialogoPadrao(sMensagem, getString(R.string.atencao));

                return true;
            }
        }

        // Only single-choice sections are checked here: the chosen option must have at least one
        // note selected if notes are required for it.
        if (this.materialCombo.iNrQuantidadeMaxima == 1) {
            for (Material material : this.materialCombo.arrProdutos) {
                if (material.iQuantidade == 1 && material.iFlObsObrigatoria == 1) {
                    boolean bSelecionado = false;

                    for (AuxObservacoes obs : material.arrObservacao) {
                        if (obs.bSelecionado) {
                            bSelecionado = true;
                            break;
                        }
                    }

                    if (!bSelecionado) {
                        new AlertaPadrao(this, null).abreDialogoPadrao(getString(R.string.msg_erro_observacao_obrigatoria_combo), getString(R.string.atencao));
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public void retonaTelaObservacaoCancelado(Intent data) throws Exception {
        // Uses the position sent with the request, or 0 if it is missing, to find the option in
        // the current section.
        int iPosicao = data.getIntExtra("ITEM_POSICAO_CARDAPIO_OBSERVACAO_COMBO", 0);
        Material materialObs  = arrCombos.get(iPosicaoCombo).arrProdutos.get(iPosicao);

        boolean bSemSelecionado = true;
        for (int z = 0; z < materialObs.arrObservacao.size(); z++) {
            if (materialObs.arrObservacao.get(z).bSelecionado) {
                bSemSelecionado = false;
                break;
            }
        }

        // Rolls back a first-unit selection whose required note was never picked, so cancelling
        // the notes screen also leaves the option unselected.
        if (materialObs.iFlObsObrigatoria == 1 && materialObs.iQuantidade == 1 && bSemSelecionado) {
            materialObs.iQuantidade = 0;
            arrCombos.get(iPosicaoCombo).arrProdutos.set(iPosicao, materialObs);
        }

        adapterCombo.notifyDataSetChanged();
        atualizaQtdMaxima();
    }

    /**
     * Payload from AlertaPadrao: [0] the code of the button pressed, [1] the dialog that was
     * answered, compared by reference with the stored dialogs.
     */
    private void realizaRetornoAlertaPadrao(Object... objeto) throws Exception {
        int iBotaoClicado = (int) objeto[0];
        AlertDialog dlg = (AlertDialog) objeto[1];

        if (dlg == this.dlgPerguntaSair) {
            if (iBotaoClicado == 2) {
                // Button code 2 on the step-back question returns RESULT_CANCELED, while the same
                // code on the leave-combo question returns result code 1.
                Apoio.finalizaActivity(this, RESULT_CANCELED);
            }
        } else if (dlg == this.dlgPerguntaCancelar) {
            if (iBotaoClicado == 2) {
                Apoio.finalizaActivity(this, 1);
            }
        }
    }

    /**
     * True when any option with a quantity above zero exists in a section that is not hidden. The
     * break only leaves the inner loop, so remaining sections are still scanned, but the result
     * can no longer change.
     */
    private boolean verificaSelecaoCombo() {
        boolean bSelecao = false;

        for (Cardapio cardapio : materialCardapio.arrProdutosCombo) {
            for (Material material : cardapio.arrProdutos) {
                if (material.iQuantidade > 0 && !cardapio.bFlEscondeNoCombo) {
                   bSelecao = true;
                   break;
                }
            }
        }

        return bSelecao;
    }

    /**
     * With false (back key or cmdVoltar), the screen asks before stepping back only if
     * EXIBE_MENSAGEM was set, something is selected, and every earlier section is hidden. For
     * example, at position 2 with section 0 hidden and section 1 visible, it finishes at once with
     * RESULT_CANCELED.
     */
    private void realizaCliqueVoltar(boolean bVoltarSair) {
        if (!bVoltarSair) {
            boolean bOcultaMessage = true;
            for (int i = 0; i < iPosicaoCombo; i++) {
                bOcultaMessage &= materialCardapio.arrProdutosCombo.get(i).bFlEscondeNoCombo;
            }

            if (iPosicaoCombo == 0) {
                bOcultaMessage = true;
            }

            if (bExibeMensagem && verificaSelecaoCombo() && bOcultaMessage) {
                dlgPerguntaSair = new AlertaPadrao(this, this).abreDialogoPergunta(getString(R.string.msg_voltar_combo), getString(R.string.atencao));
            } else {
                Apoio.finalizaActivity(this, RESULT_CANCELED);
            }
        } else {
            // With true (toolbar home), it asks before leaving the whole combo when anything is
            // selected; otherwise it finishes with result code 1.
            if (verificaSelecaoCombo()) {
                dlgPerguntaCancelar = new AlertaPadrao(this, this).abreDialogoPergunta(getString(R.string.msg_sair), getString(R.string.atencao));
            } else {
                Apoio.finalizaActivity(this, 1);
            }
        }
    }

    public void retornaDlgBottomDescProduto(boolean bSucesso, Object... objetos) throws Exception {
        // objetos[0] is the original row payload, so it unpacks to the same section and option
        // that realizaCliqueListaCombo received.
        Cardapio cardapio = (Cardapio) ((Object[]) objetos[0])[0];
        Material materialCombo = (Material) ((Object[]) objetos[0])[1];

        if (bSucesso) {
            // Confirming from the description sheet acts like the plus button, except on an option
            // that is already chosen in a single-choice section, where a second select would clear
            // it.
            if (materialCombo.iQuantidade == 0 || cardapio.iNrQuantidadeMaxima > 1) {
                realizaCliqueListaCombo(R.id.cmdMais, (Object[]) objetos[0]);
            }
        }
    }

    private void adicionaRemoveMaterialFavoritos() throws Exception {
        UsuariosMobile usuario = Apoio.retornaUsuario(this);

        int iFlCombo = materialCardapio.bCombo ? 1 : 0;
        // Inserts when the product is not yet a favorite, meaning iFlFavorito is zero or below,
        // and removes it otherwise.
        boolean bInsere = materialCardapio.iFlFavorito <= 0;

        HashMap<String, Object> vars = new HashMap<>();
        vars.put("CD_USUARIO", usuario.lCdUsuario);
        vars.put("CD_LOJA", lojaDados.iCdLoja);
        vars.put("CD_MATERIAL", materialCardapio.iNrId);
        vars.put("FL_COMBO", iFlCombo);
        vars.put("INSERE_MATERIAL", bInsere);

        String sParams = Apoio.montaObjetoEnvioJSON(vars);

        // The request runs as a task, and its outcome arrives in
        // retornaTaskAdicionaRemoveFavoritos via onReceiveData.
        new TaskAdicionaRemoveFavoritos(this, this, sParams).execute();
    }

    private void retornaTaskAdicionaRemoveFavoritos(boolean bSucesso, Object... objetos) throws Exception {
        if (bSucesso) {
            // Toggles the flag after a successful call: 1 becomes 0, and any other value becomes
            // 1.
            materialCardapio.iFlFavorito = materialCardapio.iFlFavorito != 1 ? 1 : 0;

            // The new flag is saved under PREFS_FAVORITO in preferences.
            Apoio.gravaPrefsValorInt(this, "PREFS_FAVORITO", materialCardapio.iFlFavorito);

            if (materialCardapio.iFlFavorito > 0) {
                imgCoracao.setImageResource(R.drawable.ic_coracao_vermelho);
            } else {
                imgCoracao.setImageResource(R.drawable.ic_coracao_cinza);
            }
        } else {
            // On failure, objetos[0] is expected to carry the message text shown to the user.
            new AlertaPadrao(this, this).abreDialogoPadrao((String) objetos[0], getString(R.string.atencao));
        }
    }
}
