/*
 * Shows a list of promotional products as rows: for each position it inflates a row, loads the
 * product image, writes the name and picks one of three price layouts. A promotion shows a
 * struck-through original price above the promotional one; a combo shows a "starting from" price;
 * anything else shows the plain price. Tapping a row hands the bound Material to the
 * IComunicacaoGeral listener given to the constructor. Each callback catches its own exceptions,
 * writes them to the error log and shows a standard alert dialog instead of propagating them.
 */
package oblevex.autoatendimento.adapters;

import android.content.Context;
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

/**
 * The adapter is its own click listener, so every row tap comes back to onClick in this class.
 */
public class AdapterPromocoes extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private IComunicacaoGeral comunicacaoGeral;
    /**
     * Replaced with a new wrapper on every bind, so it only holds the wrapper from the most recent
     * bind.
     */
    private OblevexClick oblevexClick = null;
    /**
     * Backs both getItemCount and the position lookup in onBindViewHolder; the adapter reads it
     * but never changes it.
     */
    private ArrayList<Material> arrMaterialPromocoes;

    public AdapterPromocoes(Context context, IComunicacaoGeral comunicacaoGeral, ArrayList<Material> arrMaterialPromocoes) {
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.arrMaterialPromocoes = arrMaterialPromocoes;
    }

    /**
     * Caches the row's views once per inflated row, so rebinding does not repeat findViewById.
     */
    public class HolderPromocoes extends RecyclerView.ViewHolder {

        final LinearLayout lnlItemPromocao;
        final ImageView imgProduto;
        final TextView lblDescSugestao;
        final LinearLayout lnlAreaPreco;
        final TextView lblValorPromocao;
        final TextView lblValorMaterial;

        public HolderPromocoes(@NonNull View itemView) {
            super(itemView);

            lnlItemPromocao = itemView.findViewById(R.id.lnlItemPromocao);
            imgProduto = itemView.findViewById(R.id.imgProdutoPromocao);
            lblDescSugestao = itemView.findViewById(R.id.lblDescPromocao);
            lnlAreaPreco = itemView.findViewById(R.id.lnlAreaPrecoPromocao);
            lblValorPromocao = itemView.findViewById(R.id.lblValorPromocao);
            lblValorMaterial = itemView.findViewById(R.id.lblValorMaterial);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        HolderPromocoes holderItemFavoritos;

        try {

            // Passing false for attachToRoot lets RecyclerView attach the row itself while the
            // parent's layout params still apply.
            View view = LayoutInflater.from(this.context).inflate(R.layout.lst_destaques_promocoes, parent, false);
            holderItemFavoritos = new HolderPromocoes(view);

        } catch (Exception ex) {

            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao));
            holderItemFavoritos = null;
        }

        return holderItemFavoritos;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        try {

            HolderPromocoes holderItemFavoritos = (HolderPromocoes) holder;

            // The store data is fetched again on every bind and passed to the image loader with
            // the product's large image URL.
            Loja loja = Apoio.retornaDadosLoja(context);

            Material material = this.arrMaterialPromocoes.get(position);
            Apoio.obtemImagemProduto(this.context, holderItemFavoritos.imgProduto, material.sUrlImagemGrande, loja);

            holderItemFavoritos.lblDescSugestao.setText(material.sDescNome);


            // A promotional price above zero selects the two-line layout. For example, price 10.0
            // with promotion 7.5 shows the "from" label and 10.0 struck through, then the "for"
            // label and 7.5. With a promotion of 0, the else branch runs.
            if (material.dNrPrecoPromocao > 0) {

                String sValorClassico = context.getString(R.string.de_inical_maiusculo) + " " + Apoio.formataNumeroComMoedaV2(material.dNrPreco, context.getString(R.string.tipo_moeda), 2);
                holderItemFavoritos.lblValorPromocao.setText(sValorClassico);
                // The strike-through flag is OR-ed in and never cleared here. The else branch
                // hides the label instead of removing the flag.
                holderItemFavoritos.lblValorPromocao.setPaintFlags(holderItemFavoritos.lblValorPromocao.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holderItemFavoritos.lblValorPromocao.setVisibility(View.VISIBLE);

                String sValorPromocional = context.getString(R.string.por) + " " + Apoio.formataNumeroComMoedaV2(material.dNrPrecoPromocao, context.getString(R.string.tipo_moeda), 2);
                holderItemFavoritos.lblValorMaterial.setText(sValorPromocional);

            } else {

                if (material.bCombo) {
                    String sValorComBoFormatado = context.getString(R.string.a_partir_de) + " " + Apoio.formataNumeroComMoedaV2(material.dNrPreco, context.getString(R.string.tipo_moeda), 2);
                    holderItemFavoritos.lblValorMaterial.setText(sValorComBoFormatado);
                } else {

                    String sValorFormatado = Apoio.formataNumeroComMoedaV2(material.dNrPreco, context.getString(R.string.tipo_moeda), 2);
                    holderItemFavoritos.lblValorMaterial.setText(sValorFormatado);
                }

                // Hiding the label is needed on recycled rows, which may still show a promotion
                // from an earlier bind.
                holderItemFavoritos.lblValorPromocao.setVisibility(View.GONE);
            }

            oblevexClick = new OblevexClick(this);

            // The material goes in a keyed tag, so onClick can forward the object itself rather
            // than a position.
            holderItemFavoritos.lnlItemPromocao.setTag(R.id.tag_objeto, material);
            holderItemFavoritos.lnlItemPromocao.setOnClickListener(oblevexClick);

        } catch (Exception ex) {

            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao));
        }
    }

    @Override
    public int getItemCount() {
        return this.arrMaterialPromocoes.size();
    }

    @Override
    public void onClick(View view) {

        try {

            // Only taps on the row container are forwarded, with false as the flag and the tagged
            // Material as the payload.
            if (view.getId() == R.id.lnlItemPromocao)
                this.comunicacaoGeral.comunicaGeral(getClass(), view.getId(), false, view.getTag(R.id.tag_objeto));

        } catch (Exception ex) {

            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(this.context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), this.context.getString(R.string.atencao));
        }
    }
}
