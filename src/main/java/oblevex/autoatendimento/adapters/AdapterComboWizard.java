/*
 * Shows the products of one combo as RecyclerView rows, where the customer picks each product by
 * checkbox or by a plus/minus stepper. onBindViewHolder takes the product at the row position from
 * the combo's product list and styles the row as sold out or available. It then chooses the price
 * and quantity controls from the combo's settings and tags each clickable view with product, combo
 * and position. onClick reads those tags back and passes them, with the view id, to the
 * IComunicacaoGeral given to the constructor. Exceptions in create, bind and click are written to
 * the error log and shown in a warning dialog instead of being thrown.
 */
package oblevex.autoatendimento.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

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

/**
 * The adapter is itself the click listener for the stepper buttons, so the onClick below handles
 * those taps directly.
 */
public class AdapterComboWizard extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Used to inflate rows, resolve colors and strings, load product images and show error
     * dialogs.
     */
    private Context context = null;

    /**
     * Receives every forwarded click. The adapter never changes quantities or selection itself; it
     * only redraws what the products already hold.
     */
    private IComunicacaoGeral comunicacaoGeral = null;
    /**
     * A new instance replaces this on each bind. Each row keeps the instance it was given, so the
     * field only holds the most recent one.
     */
    private OblevexClick oblevexClick = null;

    // combo em exibicao
    private Cardapio materialCombo = null;
    /**
     * May be null. Then default colors are used, and the observations link appears only for
     * products that have observation entries.
     */
    private Loja loja = null;

    /**
     * Only keeps references. The combo's product list is read again on every bind and count, so
     * changes to it appear once the adapter is notified.
     */
    public AdapterComboWizard(Context context, IComunicacaoGeral comunicacaoGeral, Cardapio materialCombo, Loja loja) {

        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.materialCombo = materialCombo;
        this.loja = loja;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        HolderItemCombo holderItemCombo = null;

        try {

            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(context).inflate(R.layout.lst_pedido_combo_wizard , viewGroup, false);
            holderItemCombo = new HolderItemCombo(view);
        }
        catch (Exception e) {

            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), context.getString(R.string.atencao));
        }
        // Null when inflation failed; the error has already been logged and shown by then.
        return holderItemCombo;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        try {

            // Position i indexes the same list that getItemCount sizes, so it stays in range while
            // the list matches the last notified state.
            Material material = materialCombo.arrProdutos.get(i);
            HolderItemCombo holderItemCombo = (HolderItemCombo) viewHolder;

            holderItemCombo.lblDescricaoProdCardapio.setText(material.sDescNome);
            holderItemCombo.lblDescricaoProdCompletaCardapio.setText(material.sDsDescricaoCompletaProduto);

            // Flag 1 marks the product as sold out. The texts turn grey, the points badges and the
            // see-more link are hidden, and the checkbox is disabled and dimmed. The stepper
            // buttons and the image are only dimmed to 40% opacity.
            if (material.iFlEsgotado == 1) {
                holderItemCombo.lblVerMais.setVisibility(View.GONE);
                int iCor = ContextCompat.getColor(context, R.color.cor_cinza);
                holderItemCombo.lblDescricaoProdCardapio.setTextColor(iCor);

                holderItemCombo.lblDescricaoProdCompletaCardapio.setTextColor(iCor);
                holderItemCombo.lblValorCardapio.setTextColor(iCor);
                holderItemCombo.lblQuantidade.setTextColor(iCor);
                holderItemCombo.lblObservacoes.setTextColor(iCor);
                holderItemCombo.cmdMais.setAlpha((float) 0.4);
                holderItemCombo.cmdMenos.setAlpha((float) 0.4);
                holderItemCombo.imgImagemProduto.setAlpha((float) 0.4);
                holderItemCombo.lnlEsgotado.setVisibility(View.VISIBLE);
                holderItemCombo.lnlPontosProdutoCombo.setVisibility(View.GONE);
                holderItemCombo.lnlPontosGanhar.setVisibility(View.GONE);
                holderItemCombo.chkSelecionado.setEnabled(false);
                holderItemCombo.chkSelecionado.setAlpha((float) 0.4);
            } else {

                // Rows are recycled, so this branch restores every property the sold-out branch
                // changed. Leaving one out would let a reused row keep the grey look of a sold-out
                // product.
                holderItemCombo.lblVerMais.setVisibility(View.VISIBLE);

                int iCorAccent = ContextCompat.getColor(context, R.color.colorAccent);

                holderItemCombo.lblDescricaoProdCardapio.setTextColor(iCorAccent);
                holderItemCombo.lblValorCardapio.setTextColor(iCorAccent);
                holderItemCombo.lblQuantidade.setTextColor(iCorAccent);
                holderItemCombo.lblObservacoes.setTextColor(ContextCompat.getColor(context, R.color.cor_azul));
                holderItemCombo.cmdMais.setAlpha((float) 1.0);
                holderItemCombo.cmdMenos.setAlpha((float) 1.0);
                holderItemCombo.lblDescricaoProdCompletaCardapio.setTextColor(ContextCompat.getColor(context, R.color.cor_cinza_mais_escuro));
                holderItemCombo.imgImagemProduto.setAlpha((float) 1.0);
                holderItemCombo.lnlEsgotado.setVisibility(View.GONE);
                // Each points badge shows only when its count is positive. For example, 0 points
                // to spend and 15 to earn shows only the earn badge, with the text 15.
                holderItemCombo.lnlPontosProdutoCombo.setVisibility(material.iNrPontos > 0 ? View.VISIBLE : View.GONE);
                holderItemCombo.lnlPontosGanhar.setVisibility(material.iNrPontosGanhar > 0 ? View.VISIBLE : View.GONE);
                holderItemCombo.lblValorPontosProdutoCombo.setText(String.valueOf(material.iNrPontos));
                holderItemCombo.lblValorPontosGanhar.setText(String.valueOf(material.iNrPontosGanhar));

                // Store colors apply only when the store and its personalization exist and the
                // flag is 1. The color strings go through Color.parseColor, which throws
                // IllegalArgumentException on an unparseable value, so the bind ends in the catch
                // block below.
                if (this.loja != null && this.loja.personalizacao != null && this.loja.personalizacao.iFlPersonalizarAutoatend == 1) {

                    holderItemCombo.lblValorPontosProdutoCombo.setTextColor(Color.parseColor(this.loja.personalizacao.sDsCorDestaqueTexto));
                    holderItemCombo.lblTextoPontosProdutoCombo.setTextColor(Color.parseColor(this.loja.personalizacao.sDsCorDestaqueTexto));
                    holderItemCombo.lblValorPontosGanhar.setTextColor(Color.parseColor(this.loja.personalizacao.sDsCorDestaqueTexto));
                    holderItemCombo.lblTextoPontosGanhar.setTextColor(Color.parseColor(this.loja.personalizacao.sDsCorDestaqueTexto));
                    holderItemCombo.lnlPontosProdutoCombo.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(this.loja.personalizacao.sDsCorDestaque)));
                    holderItemCombo.lnlFundoPontosGanhar.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(this.loja.personalizacao.sDsCorDestaque)));

                }
                else {

                    // Without personalization, the app's own highlight colors from resources are
                    // used for the same labels and badge backgrounds.
                    holderItemCombo.lblValorPontosProdutoCombo.setTextColor(context.getResources().getColor(R.color.cor_destaque_texto));
                    holderItemCombo.lblTextoPontosProdutoCombo.setTextColor(context.getResources().getColor(R.color.cor_destaque_texto));
                    holderItemCombo.lblValorPontosGanhar.setTextColor(context.getResources().getColor(R.color.cor_destaque_texto));
                    holderItemCombo.lblTextoPontosGanhar.setTextColor(context.getResources().getColor(R.color.cor_destaque_texto));
                    holderItemCombo.lnlPontosProdutoCombo.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.cor_destaque)));
                    holderItemCombo.lnlFundoPontosGanhar.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.cor_destaque)));
                }

                holderItemCombo.chkSelecionado.setEnabled(true);
                holderItemCombo.chkSelecionado.setAlpha((float) 1.0);
            }

            // Pricing mode 3 shows the combo price on every row when that price is positive, and
            // otherwise the product's own price. For example, a combo at 25.00 with a product at
            // 8.00 shows 25.00, while a combo at 0 shows 8.00. Every other mode shows the product
            // price.
            if (materialCombo.iFlPrecificacao == 3) {

                if (materialCombo.dNrPreco > 0) {
                    holderItemCombo.lblValorCardapio.setText(Apoio.formataNumeroComMoedaV2(materialCombo.dNrPreco, context.getString(R.string.tipo_moeda), 2));
                }
                else {
                    holderItemCombo.lblValorCardapio.setText(Apoio.formataNumeroComMoedaV2(material.dNrPreco, context.getString(R.string.tipo_moeda), 2));
                }
            }
            else {
                holderItemCombo.lblValorCardapio.setText(Apoio.formataNumeroComMoedaV2(material.dNrPreco, context.getString(R.string.tipo_moeda), 2));
            }

            // A combo that allows at most one unit per product uses a checkbox, checked when the
            // quantity is above zero. A higher maximum shows the stepper with the current quantity
            // as its text.
            if (materialCombo.iNrQuantidadeMaxima <= 1) {

                holderItemCombo.lnlMaisMenos.setVisibility(View.GONE);
                holderItemCombo.chkSelecionado.setVisibility(View.VISIBLE);
                holderItemCombo.chkSelecionado.setChecked((material.iQuantidade > 0));
            }
            else {
                holderItemCombo.lnlMaisMenos.setVisibility(View.VISIBLE);
                holderItemCombo.chkSelecionado.setVisibility(View.GONE);
                holderItemCombo.lblQuantidade.setVisibility(View.VISIBLE);
                holderItemCombo.lblQuantidade.setText(String.valueOf(material.iQuantidade));
                holderItemCombo.cmdMenos.setVisibility(View.VISIBLE);
            }

            // Mode 4 hides the price. A product price of zero or less also hides it, even in mode
            // 3 after the combo price was set as the text. INVISIBLE rather than GONE keeps the
            // label's space, so the row layout does not shift.
            if (materialCombo.iFlPrecificacao == 4) {
                holderItemCombo.lblValorCardapio.setVisibility(View.INVISIBLE);
            }
            else if (material.dNrPreco <= 0){ holderItemCombo.lblValorCardapio.setVisibility(View.INVISIBLE); }
            else { holderItemCombo.lblValorCardapio.setVisibility(View.VISIBLE); }

            // The observations link is hidden only when the product has no observation entries and
            // the store does not set flag 1 for typed observations.
            if (material.arrObservacao.isEmpty() && (this.loja == null || this.loja.iFlObservacaoDigitada != 1)) {
                holderItemCombo.lblObservacoes.setVisibility(View.GONE);
            }
            else {

                holderItemCombo.lblObservacoes.setVisibility(View.VISIBLE);
                SpannableString spannableString = new SpannableString(context.getString(R.string.hint_observacoes_html));
                // The underline spans the whole hint text, from index 0 to its length.
                spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
                holderItemCombo.lblObservacoes.setText(spannableString);
            }

            // The image comes from the product's large-image address, and the store is passed
            // along with it.
            Apoio.obtemImagemProduto(context, holderItemCombo.imgImagemProduto, material.sUrlImagemGrande, this.loja);

            oblevexClick = new OblevexClick(this);

            // Every clickable view carries the product, the combo and the position as tags,
            // because onClick receives only the view. The tags are rewritten on every bind, so
            // they always match the row currently shown. The stepper buttons use this adapter as
            // their listener directly; the other views go through a OblevexClick built around it.
            holderItemCombo.cmdMenos.setTag(R.id.tag_material_id, material);
            holderItemCombo.cmdMenos.setTag(R.id.tag_combo_id, materialCombo);
            holderItemCombo.cmdMenos.setTag(R.id.tag_posicao_item, i);
            holderItemCombo.cmdMenos.setOnClickListener(this);

            holderItemCombo.cmdMais.setTag(R.id.tag_material_id, material);
            holderItemCombo.cmdMais.setTag(R.id.tag_combo_id, materialCombo);
            holderItemCombo.cmdMais.setTag(R.id.tag_posicao_item, i);
            holderItemCombo.cmdMais.setOnClickListener(this);

            holderItemCombo.chkSelecionado.setTag(R.id.tag_material_id, material);
            holderItemCombo.chkSelecionado.setTag(R.id.tag_combo_id, materialCombo);
            holderItemCombo.chkSelecionado.setTag(R.id.tag_posicao_item, i);
            holderItemCombo.chkSelecionado.setOnClickListener(oblevexClick);

            holderItemCombo.lblObservacoes.setTag(R.id.tag_material_id, material);
            holderItemCombo.lblObservacoes.setTag(R.id.tag_combo_id, materialCombo);
            holderItemCombo.lblObservacoes.setTag(R.id.tag_posicao_item, i);
            holderItemCombo.lblObservacoes.setOnClickListener(oblevexClick);

            holderItemCombo.lblDescricaoProdCompletaCardapio.setTag(R.id.tag_material_id, material);
            holderItemCombo.lblDescricaoProdCompletaCardapio.setTag(R.id.tag_combo_id, materialCombo);
            holderItemCombo.lblDescricaoProdCompletaCardapio.setTag(R.id.tag_posicao_item, i);
            holderItemCombo.lblDescricaoProdCompletaCardapio.setOnClickListener(oblevexClick);

            holderItemCombo.lblVerMais.setTag(R.id.tag_material_id, material);
            holderItemCombo.lblVerMais.setTag(R.id.tag_combo_id, materialCombo);
            holderItemCombo.lblVerMais.setTag(R.id.tag_posicao_item, i);
            holderItemCombo.lblVerMais.setOnClickListener(oblevexClick);

        } catch (Exception e) {

            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());

            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), context.getString(R.string.atencao));
        }
    }

    @Override
    public void onClick(View view) {

        try {

            // Reads back the tags set in onBindViewHolder; each cast matches the type stored
            // there.
            Cardapio combo = (Cardapio) view.getTag(R.id.tag_combo_id);
            Material material = (Material) view.getTag(R.id.tag_material_id);
            Integer iPosicaoItem = (Integer) view.getTag(R.id.tag_posicao_item);

            iPosicaoItem.intValue();


            // Only these view ids are forwarded. The receiver tells the action apart by the id,
            // and gets the tagged combo, product and position unchanged, with false as the flag
            // argument.
            if (view.getId() == R.id.lnlItem || view.getId() == R.id.cmdMais || view.getId() == R.id.cmdMenos
                    || view.getId() == R.id.lblObservacoes || view.getId() == R.id.chkSelecionado
                    || view.getId() == R.id.lblDescricaoProdCompletaCardapio || view.getId() == R.id.lblVerMais) {

                this.comunicacaoGeral.comunicaGeral(this.getClass(), view.getId(),false, combo, material, iPosicaoItem);
            }

        } catch (Exception e) {

            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());

            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), context.getString(R.string.atencao));
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the combo's product count, from the same list that onBindViewHolder
        // indexes.
        return materialCombo.arrProdutos.size();
    }

    /**
     * Looks up each row view once, when the row is created, so binding only sets values. A view
     * missing from the layout leaves its field null and makes the bind fail into its catch block.
     */
    public class HolderItemCombo extends RecyclerView.ViewHolder {

        final LinearLayout lnlMaisMenos;
        final LinearLayout cmdMais;
        final LinearLayout cmdMenos;
        final TextView lblQuantidade;
        final AppCompatCheckBox chkSelecionado;

        final TextView lblDescricaoProdCardapio;
        final TextView lblValorCardapio;
        final LinearLayout lnlItem;
        final ImageView imgImagemProduto;
        final LinearLayout lnlEsgotado;
        final TextView lblObservacoes;

        final TextView lblDescricaoProdCompletaCardapio;
        final TextView lblVerMais;
        final LinearLayout lnlPontosProdutoCombo;
        final TextView lblValorPontosProdutoCombo;
        final TextView lblTextoPontosProdutoCombo;
        final LinearLayout lnlPontosGanhar;
        final LinearLayout lnlFundoPontosGanhar;
        final TextView lblValorPontosGanhar;
        final TextView lblTextoPontosGanhar;

        public HolderItemCombo(View view) {

            super(view);

            lnlMaisMenos = view.findViewById(R.id.lnlMaisMenos);
            cmdMais = view.findViewById(R.id.cmdMais);
            cmdMenos = view.findViewById(R.id.cmdMenos);
            lblQuantidade = view.findViewById(R.id.lblQuantidade);
            chkSelecionado = view.findViewById(R.id.chkSelecionado);

            lblDescricaoProdCardapio = view.findViewById(R.id.lblDescricaoProdCardapio);
            lblValorCardapio = view.findViewById(R.id.lblValorCardapio);
            lnlItem = view.findViewById(R.id.lnlItem);

            imgImagemProduto = view.findViewById(R.id.imgImagemProduto);
            lnlEsgotado = view.findViewById(R.id.lnlEsgotado);
            lblObservacoes = view.findViewById(R.id.lblObservacoes);

            lblDescricaoProdCompletaCardapio = view.findViewById(R.id.lblDescricaoProdCompletaCardapio);
            lblVerMais = view.findViewById(R.id.lblVerMais);

            lnlPontosProdutoCombo = view.findViewById(R.id.lnlPontosProdutoCombo);
            lblValorPontosProdutoCombo = view.findViewById(R.id.lblValorPontosProdutoCombo);
            lblTextoPontosProdutoCombo = view.findViewById(R.id.lblTextoPontosProdutoCombo);

            lnlPontosGanhar = view.findViewById(R.id.lnlPontosGanhar);
            lnlFundoPontosGanhar = view.findViewById(R.id.lnlFundoPontosGanhar);
            lblValorPontosGanhar = view.findViewById(R.id.lblValorPontosGanhar);
            lblTextoPontosGanhar = view.findViewById(R.id.lblTextoPontosGanhar);
        }

    }
}
