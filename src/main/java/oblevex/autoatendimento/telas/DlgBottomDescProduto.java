/*
 * Shows a product's details in a bottom sheet: name, full description, price text, a points badge,
 * the large image and an optional add button. The constructor stores the data and inflates the
 * layout. onCreate then binds the views in iniciaControles before carregaDados fills them, and
 * that order must hold. The price label is built in stages: a promotion wins over menu or combo
 * pricing, and the visibility rules run last and can hide whatever text was written. Closing only
 * dismisses; adding dismisses and hands objectEnvio back through comunicacaoGeral with event 0 and
 * confirmation true.
 */
package oblevex.autoatendimento.telas;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.Cardapio;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.Material;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class DlgBottomDescProduto extends BottomSheetDialog implements View.OnClickListener {

    private TextView lblDescricao = null;
    private TextView lblTitulo = null;
    private TextView lblPreco = null;
    private TextView lblPrecoPromo = null;
    private Button cmdFechar = null;
    private Button cmdAdicionar = null;
    private ImageView imgProduto = null;
    private LinearLayout lnlAreaPontos = null;
    private LinearLayout lnlFundoPontos = null;
    private TextView lblValorPontosProduto = null;
    //Classes
    private OblevexClick oblevexClick = null;

    //Variáveis
    private Material material;
    private Cardapio cardapio;
    /**
     * Payload passed back unchanged to comunicacaoGeral when the add button is pressed; this class
     * never reads it.
     */
    private Object objectEnvio;
    private IComunicacaoGeral comunicacaoGeral;
    /**
     * When true the add button is hidden, leaving close as the only action.
     */
    private boolean bEscondeAdicionar;


    /**
     * The window feature is requested before setContentView because Android rejects feature
     * requests once content has been added. A failure here is written to the error log and
     * reported through AlertaPadrao.
     */
    public DlgBottomDescProduto(Context context, IComunicacaoGeral comunicacaoGeral, Cardapio cardapio, Material material, Object objectEnvio, boolean bEscondeAdicionar) {
        super(context);
        try {
            this.material = material;
            this.cardapio = cardapio;
            this.objectEnvio = objectEnvio;
            this.comunicacaoGeral = comunicacaoGeral;
            this.bEscondeAdicionar = bEscondeAdicionar;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(R.layout.dlg_bottom_desc_produto);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            (new AlertaPadrao(context, null)).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), context.getString(R.string.atencao));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Views are bound first because carregaDados writes into the fields that
            // iniciaControles fills. Any exception from either step is logged and shown as an
            // alert instead of escaping onCreate.
            super.onCreate(savedInstanceState);
            this.iniciaControles();
            this.carregaDados();
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this.getContext()), Apoio.getArqErr());
            (new AlertaPadrao(this.getContext(), null)).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), this.getContext().getString(R.string.atencao)).show();
        }
    }

    public void iniciaControles() throws Exception {
        lblDescricao = this.findViewById(R.id.lblDescricao);
        lblTitulo = this.findViewById(R.id.lblTitulo);
        cmdFechar = this.findViewById(R.id.cmdFechar);
        cmdAdicionar = this.findViewById(R.id.cmdAdicionar);
        imgProduto = this.findViewById(R.id.imgProduto);
        lblPreco = this.findViewById(R.id.lblPreco);
        lblPrecoPromo = this.findViewById(R.id.lblPrecoPromo);
        lnlAreaPontos = this.findViewById(R.id.lnlAreaPontos);
        lnlFundoPontos = this.findViewById(R.id.lnlFundoPontos);
        lblValorPontosProduto = this.findViewById(R.id.lblValorPontosProduto);

        // Once the sheet is on screen its real height is known, so the peek height is set to the
        // whole sheet height and the collapsed state shows the full content rather than a partial
        // strip. requestLayout on the coordinator's parent makes the new peek height take effect.
        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;

                FrameLayout bottomSheet = (FrameLayout) d.findViewById(com.google.android.material.R.id.design_bottom_sheet);

                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();

                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setPeekHeight(bottomSheet.getHeight());
                coordinatorLayout.getParent().requestLayout();
            }
        });


        //Seta o listener
        oblevexClick = new OblevexClick(this);
        // Both buttons share one listener wrapper; onClick tells them apart by reference.
        cmdFechar.setOnClickListener(oblevexClick);
        cmdAdicionar.setOnClickListener(oblevexClick);
        Apoio.realizaPersonalizacaoBotoes(this.getContext(), cmdAdicionar);
    }

    public void carregaDados() throws Exception {

        lblTitulo.setText(material.sDescNome);
        lblDescricao.setText(material.sDsDescricaoCompletaProduto);
        // Starts from a known state, with the regular price visible and the struck-through label
        // hidden; later branches switch on only what they need.
        lblPreco.setVisibility(View.VISIBLE);
        lblPrecoPromo.setVisibility(View.GONE);

        boolean bCarregouPreco = false;
        Loja loja = Apoio.retornaDadosLoja(this.getContext());

        // Promotion case, e.g. dNrPreco 30 and dNrPrecoPromocao 25: the upper label shows the
        // de_inical_maiusculo text plus 30, struck through, and the main label shows the por text
        // plus 25. bCarregouPreco then stops the menu and combo block from overwriting this.
        if (material.dNrPrecoPromocao > 0) {
            String s = this.getContext().getString(R.string.de_inical_maiusculo);
            String sPreco = Apoio.formataNumeroComMoedaV2(material.dNrPreco, this.getContext().getString(R.string.tipo_moeda), 2);
            lblPrecoPromo.setText(s + " " + sPreco);
            lblPrecoPromo.setPaintFlags(lblPrecoPromo.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            lblPrecoPromo.setVisibility(View.VISIBLE);

            bCarregouPreco = true;
            s = this.getContext().getString(R.string.por);
            sPreco = Apoio.formataNumeroComMoedaV2(material.dNrPrecoPromocao, this.getContext().getString(R.string.tipo_moeda), 2);
            lblPreco.setText(s + " " + sPreco);
        } else {
            lblPrecoPromo.setVisibility(View.GONE);
            // Without a promotion the main label shows NrPrecoCalculo, which the block below may
            // still replace for menu or combo items.
            lblPreco.setText(Apoio.formataNumeroComMoedaV2(material.NrPrecoCalculo(), this.getContext().getString(R.string.tipo_moeda), 2));
        }

        // Menu items and combos get their own price text unless a promotion was already written.
        if (cardapio != null || material.bCombo) {
            if (!bCarregouPreco) {
                bCarregouPreco = true;
                StringBuilder sCampoPreco = new StringBuilder();

                // Pricing mode 3 prefers the menu's price and falls back to the material's price
                // when the menu price is zero or negative.
                if (cardapio != null && cardapio.iFlPrecificacao == 3) {
                    if (this.cardapio.dNrPreco > 0) {
                        sCampoPreco.append(Apoio.formataNumeroComMoedaV2(this.cardapio.dNrPreco, this.getContext().getString(R.string.tipo_moeda), 2));
                    } else {
                        sCampoPreco.append(Apoio.formataNumeroComMoedaV2(material.dNrPreco, this.getContext().getString(R.string.tipo_moeda), 2));
                    }
                } else if (cardapio != null && cardapio.iFlPrecificacao == 4) {
                    // Pricing mode 4 leaves the label empty.
                    sCampoPreco.append("");
                } else {//Preço do ítem e no caso do combo, a partir de
                    // Any other mode shows the material price, prefixed for combos with the
                    // a_partir_de text, e.g. a combo with dNrPreco 20 shows that prefix followed
                    // by 20 formatted in the currency.
                    if (material.bCombo) {
                        sCampoPreco.append(this.getContext().getString(R.string.a_partir_de));
                        sCampoPreco.append(" ");
                    }

                    sCampoPreco.append(Apoio.formataNumeroComMoedaV2(material.dNrPreco, this.getContext().getString(R.string.tipo_moeda), 2));
                }

                lblPreco.setText(sCampoPreco.toString());
            }
        }

        // Visibility rules run after the text is set. INVISIBLE rather than GONE keeps the price's
        // space in the layout. A hidden price, or a regular dNrPreco of zero or less, also removes
        // the promotion label and the points area; the test uses dNrPreco even when the
        // promotional price was the one written.
        if (material.iFlEscondePreco == 1) {
            lblPreco.setVisibility(View.INVISIBLE);
            lblPrecoPromo.setVisibility(View.GONE);
            lnlAreaPontos.setVisibility(View.GONE);
        } else {
            if (material.dNrPreco <= 0) {
                lblPreco.setVisibility(View.INVISIBLE);
                lblPrecoPromo.setVisibility(View.GONE);
                lnlAreaPontos.setVisibility(View.GONE);
            } else {
                lblPreco.setVisibility(View.VISIBLE);
                // The points badge appears only with a visible price and at least one point to
                // earn, and its colours come from personalizaAreaPontos.
                if (material.iNrPontosGanhar > 0) {
                    lnlAreaPontos.setVisibility(View.VISIBLE);
                    lblValorPontosProduto.setText(String.valueOf(material.iNrPontosGanhar));
                    personalizaAreaPontos(loja);
                } else {
                    lnlAreaPontos.setVisibility(View.GONE);
                }
            }
        }
        if (bEscondeAdicionar) {
            cmdAdicionar.setVisibility(View.GONE);
        } else {
            cmdAdicionar.setVisibility(View.VISIBLE);
        }
        // The image is loaded from the large image URL, using the store data fetched above.
        Apoio.obtemImagemProduto(this.getContext(), imgProduto, material.sUrlImagemGrande, loja);
    }

    @Override
    public void onClick(View v) {
        try {
            if (v == cmdFechar) {
                dismiss();

            } else if (v == cmdAdicionar) {
                // The sheet is dismissed before notifying, so the receiver acts while the sheet is
                // closing. A null comunicacaoGeral makes add behave as a plain close.
                dismiss();
                if (comunicacaoGeral != null) {
                    comunicacaoGeral.comunicaGeral(this.getClass(), 0, true, objectEnvio);
                }
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this.getContext()), Apoio.getArqErr());
            (new AlertaPadrao(this.getContext(), null)).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), this.getContext().getString(R.string.atencao)).show();
        }
    }

    /**
     * Uses the store's highlight colours when the personalization flag equals 1, otherwise the
     * app's cor_destaque resources. Color.parseColor throws IllegalArgumentException on an
     * unparseable string, and that exception propagates out of carregaDados to the catch in
     * onCreate.
     */
    private void personalizaAreaPontos(Loja loja) {
        if (loja != null && loja.personalizacao != null && loja.personalizacao.iFlPersonalizarAutoatend == 1) {
            lnlFundoPontos.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(loja.personalizacao.sDsCorDestaque)));
            lblValorPontosProduto.setTextColor(Color.parseColor(loja.personalizacao.sDsCorDestaqueTexto));
        } else {
            lnlFundoPontos.setBackgroundTintList(ColorStateList.valueOf(this.getContext().getResources().getColor(R.color.cor_destaque)));
            lblValorPontosProduto.setTextColor(this.getContext().getResources().getColor(R.color.cor_destaque_texto));
        }
    }
}
