/*
 * Shows products that can be obtained with loyalty points. Each row has an image, a title, an
 * optional money value, the points value and a border that marks the selected item. Selection is
 * read from bItemSelecionado, and a tap only reports the row position to the IComunicacaoGeral
 * callback without changing anything here. The adapter is its own click listener and filters
 * clicks by view id. The Loja's personalization decides the colour of the selected border, and the
 * same Loja is passed to the image loader.
 */
package oblevex.autoatendimento.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.model.ItemFidelizacaoPontos;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class AdapterPontosProdutos extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private IComunicacaoGeral comunicacaoGeral;
    private Loja loja;
    private ArrayList<ItemFidelizacaoPontos> arrItensFidelizacaoPontos;

    /**
     * Stores the list by reference. loja may be null, in which case the selected border keeps its
     * drawable's own colour.
     */
    public AdapterPontosProdutos(Context c, IComunicacaoGeral cg, Loja l,
                                 ArrayList<ItemFidelizacaoPontos> arrIFP) {
        this.context = c;
        this.comunicacaoGeral = cg;
        this.loja = l;
        this.arrItensFidelizacaoPontos = arrIFP;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        try {
            // Inflated without attaching to the parent; on failure the catch returns a null
            // holder.
            View view = LayoutInflater.from(this.context).inflate(R.layout.lst_item_fidelizacao_pontos, parent, false);
            holder = new HolderPontosProdutos(view);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this.context), Apoio.getArqErr());
            new AlertaPadrao(this.context, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), this.context.getString(R.string.atencao));
            holder = null;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {

            ItemFidelizacaoPontos ifp = this.arrItensFidelizacaoPontos.get(position);
            HolderPontosProdutos h = (HolderPontosProdutos) holder;

            h.lblTituloProduto.setText(ifp.sDescricao);

            // Only positive values are shown. Zero or a negative value hides the label with GONE,
            // so it takes no space. The amount is formatted with the currency string resource and
            // 2 decimal places.
            if (ifp.dValor > 0){

                h.lblValorProduto.setVisibility(View.VISIBLE);
                String sValor = "";
                sValor = sValor.concat(Apoio.formataNumeroComMoedaV2(ifp.dValor, this.context.getString(R.string.tipo_moeda), 2));
                h.lblValorProduto.setText(sValor);
            } else {
                h.lblValorProduto.setVisibility(View.GONE);
            }

            String sValorPontos = "";
            // iValorPontos is an object and may be null; a null value leaves the points label
            // empty, so it does not keep the previous row's text.
            if (ifp.iValorPontos != null) {
                sValorPontos = sValorPontos.concat(ifp.iValorPontos.toString());
            }
            h.lblPontosProduto.setText(sValorPontos);

            // Image loading is delegated together with the store, which may be null at this point.
            Apoio.obtemImagemProduto(this.context, h.imgProduto, ifp.sUrlImagem, this.loja);

            // Each branch sets both the background and the padding, so a recycled card never keeps
            // the other state's border or inset.
            if (ifp.bItemSelecionado){

                Drawable borda = AppCompatResources.getDrawable(this.context, R.drawable.borda_meus_enderecos_app);

                if (this.loja != null && this.loja.personalizacao != null && this.loja.personalizacao.iFlPersonalizarAutoatend == 1) {
                    // Without personalization the border keeps the colour defined in its drawable.
                    // parseColor throws on a malformed colour string, and the catch reports it.
                    borda.setColorFilter(Color.parseColor(loja.personalizacao.sDsCorApp), PorterDuff.Mode.SRC_ATOP);
                }

                h.crdFidelizacaoPontos.setBackground(borda);
                // The 3 px content padding leaves the card's coloured border background visible
                // around the content; the unselected branch resets the padding to 0.
                h.crdFidelizacaoPontos.setContentPadding(3, 3, 3, 3);

            } else {
                h.crdFidelizacaoPontos.setContentPadding(0, 0, 0, 0);
                h.crdFidelizacaoPontos.setBackground(AppCompatResources.getDrawable(this.context, R.drawable.borda_meus_enderecos_cinza));
            }

            // The adapter itself is the listener here, with no OblevexClick wrapper. The tag
            // carries the position, for example 4 for the fifth product.
            h.lnlItemProduto.setTag(position);
            h.lnlItemProduto.setOnClickListener(this);

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this.context), Apoio.getArqErr());
            new AlertaPadrao(this.context, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), this.context.getString(R.string.atencao));

        }
    }

    @Override
    public int getItemCount() {
        return this.arrItensFidelizacaoPontos.size();
    }

    @Override
    public void onClick(View v) {
        try {
            // Only clicks on the row container are forwarded; any other view id is ignored.
            if (v.getId() == R.id.lnlItemProduto) {
                this.comunicacaoGeral.comunicaGeral(this.getClass(), v.getId(), false, v.getTag());
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this.context), Apoio.getArqErr());
            new AlertaPadrao(this.context, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), this.context.getString(R.string.atencao));
        }

    }

    /**
     * Static, so holders keep no reference to the adapter. It caches the image, three labels,
     * container and card of one row.
     */
    public static class HolderPontosProdutos extends RecyclerView.ViewHolder {

        final ImageView imgProduto;
        final TextView lblTituloProduto, lblValorProduto, lblPontosProduto;
        final LinearLayout lnlItemProduto;
        final CardView crdFidelizacaoPontos;

        public HolderPontosProdutos(@NonNull View itemView) {
            super(itemView);

            this.imgProduto = itemView.findViewById(R.id.imgProdutoPontos);
            this.lblTituloProduto = itemView.findViewById(R.id.lblTituloProduto);
            this.lblValorProduto = itemView.findViewById(R.id.lblValorProduto);
            this.lblPontosProduto = itemView.findViewById(R.id.lblPontosProduto);
            this.lnlItemProduto = itemView.findViewById(R.id.lnlItemProduto);
            this.crdFidelizacaoPontos = itemView.findViewById(R.id.crdFidelizacaoPontos);

        }
    }
}
