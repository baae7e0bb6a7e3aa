/*
 * Shows cart suggestions as product rows built from the Material list and the Loja passed in at
 * construction. Each bind loads the image, sets the name and price text, shows or hides a loyalty
 * points badge, and colors that badge either from the store's customization or from the app's
 * color resources. The row's position goes into its tag. A tap forwards the tapped view's id and
 * that tag to the IComunicacaoGeral listener with true as the flag. Every callback catches
 * exceptions, logs them and opens a standard alert dialog.
 */
package oblevex.autoatendimento.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.Material;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class AdapterSugestaoCarrinho extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private ArrayList<Material> arrMaterialSugestao;
    private IComunicacaoGeral comunicacaoGeral;
    private OblevexClick oblevexClick = null;
    /**
     * The store is kept for the adapter's lifetime and used for both image loading and badge
     * colors, so a later change to the store is only seen if this same object is mutated.
     */
    private Loja loja;

    public AdapterSugestaoCarrinho(Context context, IComunicacaoGeral comunicacaoGeral, ArrayList<Material> arrMaterialSugestao, Loja loja) {
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.arrMaterialSugestao = arrMaterialSugestao;
        this.loja = loja;
    }

    /**
     * Holds the row's views, including the points badge container and its two labels, which get
     * their colors on every bind.
     */
    public class HolderItemSugestaoCarrinho extends RecyclerView.ViewHolder {

        final LinearLayout lnlRecicleViewItemSugestaoPedido;
        final ImageView imgProduto;
        final TextView lblDescSugestao;
        final LinearLayout lnlAreaPreco;
        final TextView lblValorPromocao;
        final TextView lblValorMaterial;
        final LinearLayout lnlPontosProdutoSugestao;
        final TextView lblValorPontosProdutoSugestao;
        final TextView lblTextoPontosProdutoSugestao;

        public HolderItemSugestaoCarrinho(@NonNull View itemView) {
            super(itemView);

            lnlRecicleViewItemSugestaoPedido = itemView.findViewById(R.id.lnlRecicleViewItemSugestaoPedido);
            imgProduto = itemView.findViewById(R.id.imgProduto);
            lblDescSugestao = itemView.findViewById(R.id.lblDescSugestao);
            lnlAreaPreco = itemView.findViewById(R.id.lnlAreaPreco);
            lblValorPromocao = itemView.findViewById(R.id.lblValorPromocao);
            lblValorMaterial = itemView.findViewById(R.id.lblValorMaterial);
            lnlPontosProdutoSugestao = itemView.findViewById(R.id.lnlPontosProdutoSugestao);
            lblValorPontosProdutoSugestao = itemView.findViewById(R.id.lblValorPontosProdutoSugestao);
            lblTextoPontosProdutoSugestao = itemView.findViewById(R.id.lblTextoPontosProdutoSugestao);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        HolderItemSugestaoCarrinho holderItemSugestaoCarrinho;

        try {

            // The row is inflated from lst_sugestao_carrinho without attaching it; RecyclerView
            // adds it to the parent.
            View view = LayoutInflater.from(this.context).inflate(R.layout.lst_sugestao_carrinho, parent, false);
            holderItemSugestaoCarrinho = new HolderItemSugestaoCarrinho(view);
        } catch (Exception ex) {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao));
            holderItemSugestaoCarrinho = null;
        }

        return holderItemSugestaoCarrinho;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        try {

            Material material = this.arrMaterialSugestao.get(position);

            HolderItemSugestaoCarrinho holderItemSugestaoCarrinho = (HolderItemSugestaoCarrinho) holder;
            Apoio.obtemImagemProduto(this.context, holderItemSugestaoCarrinho.imgProduto, material.sUrlImagemGrande, this.loja);

            holderItemSugestaoCarrinho.lblDescSugestao.setText(material.sDescNome);

            // The price rules match the promotions list: a promotional price above zero gives a
            // struck-through original plus the promotional price. This combo branch uses the
            // a_partir string rather than a_partir_de.
            if (material.dNrPrecoPromocao > 0) {

                String sValorClassico = context.getString(R.string.de_inical_maiusculo) + " " + Apoio.formataNumeroComMoedaV2(material.dNrPreco, context.getString(R.string.tipo_moeda), 2);
                holderItemSugestaoCarrinho.lblValorPromocao.setText(sValorClassico);
                // The strike-through flag is only ever added. Rows without a promotion rely on the
                // label being set to GONE.
                holderItemSugestaoCarrinho.lblValorPromocao.setPaintFlags(holderItemSugestaoCarrinho.lblValorPromocao.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holderItemSugestaoCarrinho.lblValorPromocao.setVisibility(View.VISIBLE);

                String sValorPromocional = context.getString(R.string.por) + " " + Apoio.formataNumeroComMoedaV2(material.dNrPrecoPromocao, context.getString(R.string.tipo_moeda), 2);
                holderItemSugestaoCarrinho.lblValorMaterial.setText(sValorPromocional);

            } else {

                if (material.bCombo) {
                    String sValorComBoFormatado = context.getString(R.string.a_partir) + " " + Apoio.formataNumeroComMoedaV2(material.dNrPreco, context.getString(R.string.tipo_moeda), 2);
                    holderItemSugestaoCarrinho.lblValorMaterial.setText(sValorComBoFormatado);
                } else {

                    String sValorFormatado = Apoio.formataNumeroComMoedaV2(material.dNrPreco, context.getString(R.string.tipo_moeda), 2);
                    holderItemSugestaoCarrinho.lblValorMaterial.setText(sValorFormatado);
                }

                holderItemSugestaoCarrinho.lblValorPromocao.setVisibility(View.GONE);
            }

            // The badge is shown only for a positive point count, such as 50 showing "50". A count
            // of 0 or below hides the whole container.
            if (material.iNrPontos > 0) {
                holderItemSugestaoCarrinho.lnlPontosProdutoSugestao.setVisibility(View.VISIBLE);
                holderItemSugestaoCarrinho.lblValorPontosProdutoSugestao.setText(String.valueOf(material.iNrPontos));

            } else {
                holderItemSugestaoCarrinho.lnlPontosProdutoSugestao.setVisibility(View.GONE);
            }

            // Store colors apply only when every link in the chain is non-null and the
            // customization flag is exactly 1. Any other value, or a missing store or
            // customization, falls back to the app's color resources.
            if (this.loja != null && this.loja.personalizacao != null && this.loja.personalizacao.iFlPersonalizarAutoatend == 1) {

                // Color.parseColor throws IllegalArgumentException on text it cannot parse. That
                // exception reaches the outer catch, which also skips the click wiring below for
                // this row.
                holderItemSugestaoCarrinho.lblValorPontosProdutoSugestao.setTextColor(Color.parseColor(this.loja.personalizacao.sDsCorDestaqueTexto));
                holderItemSugestaoCarrinho.lblTextoPontosProdutoSugestao.setTextColor(Color.parseColor(this.loja.personalizacao.sDsCorDestaqueTexto));
                // The badge background is tinted rather than replaced, so its drawable shape stays
                // and only its color changes.
                holderItemSugestaoCarrinho.lnlPontosProdutoSugestao.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(this.loja.personalizacao.sDsCorDestaque)));
            } else {
                // The colors are reapplied on every bind so a recycled row never keeps colors set
                // by another path.
                holderItemSugestaoCarrinho.lblValorPontosProdutoSugestao.setTextColor(this.context.getResources().getColor(R.color.cor_destaque_texto));
                holderItemSugestaoCarrinho.lblTextoPontosProdutoSugestao.setTextColor(this.context.getResources().getColor(R.color.cor_destaque_texto));
                holderItemSugestaoCarrinho.lnlPontosProdutoSugestao.setBackgroundTintList(ColorStateList.valueOf(this.context.getResources().getColor(R.color.cor_destaque)));
            }

            oblevexClick = new OblevexClick(this);

            // The row carries its bind-time adapter position as an Integer tag, which the listener
            // receives instead of the Material.
            holderItemSugestaoCarrinho.lnlRecicleViewItemSugestaoPedido.setTag(position);
            holderItemSugestaoCarrinho.lnlRecicleViewItemSugestaoPedido.setOnClickListener(oblevexClick);

        } catch (Exception ex) {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao));
        }
    }

    @Override
    public int getItemCount() {
        return this.arrMaterialSugestao.size();
    }

    @Override
    public void onClick(View view) {

        try {

            // Unlike the promotions adapter, the view id is not checked here; any view using this
            // listener forwards its id, its plain tag and true as the flag.
            this.comunicacaoGeral.comunicaGeral(getClass(), view.getId(), true, view.getTag());

        } catch (Exception ex) {
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(this.context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), this.context.getString(R.string.atencao));
        }
    }
}
