/*
 * Lists favourite Material items in a RecyclerView. Each row shows the product's name, price,
 * image and heart, and its look changes when the item is sold out, on promotion or a combo.
 * onCreateViewHolder inflates lst_favoritos into HolderItemFavoritos, and onBindViewHolder sets
 * every visual state from the Material at that position. The Loja passed in is handed to the
 * product image loader. Taps on the row and on the heart are forwarded to the IComunicacaoGeral
 * with the Material as payload, and exceptions are logged and shown in a dialog instead of being
 * thrown.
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

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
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

// Descricao: Adaptar de favoritos
public class AdapterFavoritos extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    private ArrayList<Material> arrFavoritos;
    /**
     * Passed unchanged to Apoio.obtemImagemProduto on every bind; the adapter reads nothing from
     * it.
     */
    private Loja loja;
    private IComunicacaoGeral comunicacaoGeral = null;

    /**
     * A new OblevexClick wrapping this adapter is made on each bind and shared by both the row and
     * the heart of that row.
     */
    private OblevexClick oblevexClick = null;

    public AdapterFavoritos(Context context,
                            IComunicacaoGeral comunicacaoGeral,
                            ArrayList<Material> arrFavoritos,
                            Loja loja) {

        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.arrFavoritos = arrFavoritos;
        this.loja = loja;
    }

    // Metodo principal. Onde o adapter ira inflar o layout principal e montar o ViewHolder do item
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HolderItemFavoritos holder = null;

        try {
            View layoutDoItem = null;
            // attachToRoot is false so that RecyclerView can add the row itself while the parent
            // still supplies the layout params.
            layoutDoItem = LayoutInflater.from(context).inflate(R.layout.lst_favoritos, parent, false);
            holder = new HolderItemFavoritos(layoutDoItem);
        }
        catch (Exception erro) {
            // The error log path here comes from Apoio.getPathLogsSDCard. After a failure the
            // method still returns, with holder left null.
            LogTrace.escreve(Oblevex.localErro(getClass(), erro), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), erro), context.getString(R.string.atencao));
        }

        return holder;
    }

    // Preenchimento do valores no item
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderOriginal, final int posicao) {
        try {
            Material objMaterial = null;

            //1. Obtendo a lista a ser preenchida
            objMaterial = arrFavoritos.get(posicao);

            //2. Obtendo o objeto holder através do original
            HolderItemFavoritos holder = (HolderItemFavoritos) holderOriginal;

            int iCorPrimaria = 0;
            // Only iFlEsgotado == 1 greys the row: grey text, 80% alpha on the product and heart
            // images, the sold-out overlay shown and a grey gradient. Any other value sets the
            // opposite of each of these, so a recycled holder never keeps the sold-out look.
            if(objMaterial.iFlEsgotado == 1) {
                iCorPrimaria = ContextCompat.getColor(context, R.color.cor_cinza_linhas);

                holder.lblAPartirDe.setTextColor(iCorPrimaria);
                holder.lblDescMaterial.setTextColor(iCorPrimaria);
                holder.lblValorCardapio.setTextColor(iCorPrimaria);
                holder.imgProduto.setAlpha(0.8f);
                holder.imgCoracao.setAlpha(0.8f);
                holder.lnlEsgotado.setVisibility(View.VISIBLE);

                holder.lnlGradiente.setBackgroundResource(R.drawable.alpha_gradiente_cinza);
            }else {
                iCorPrimaria = ContextCompat.getColor(context, R.color.colorPrimary);

                holder.lblDescMaterial.setTextColor(iCorPrimaria);
                holder.lblAPartirDe.setTextColor(iCorPrimaria);
                holder.lblValorCardapio.setTextColor(iCorPrimaria);
                holder.imgProduto.setAlpha(1f);
                holder.imgCoracao.setAlpha(1f);
                holder.lnlEsgotado.setVisibility(View.GONE);

                holder.lnlGradiente.setBackgroundResource(R.drawable.alpha_gradiente_promocoes);
            }

            //3. Preenchendo os campos do layout
            holder.lblDescMaterial.setText(objMaterial.sDescNome);
            // Records whether the promotional price layout was used, because the "a partir de"
            // label below is shown only for combos without a promotion.
            boolean bValorComPromocao = false;

            // Any promotional price above zero switches the row to two prices. For dNrPreco 20 and
            // dNrPrecoPromocao 15, lblValorPromocao shows the "de" label plus 20 formatted with 2
            // decimals in the tipo_moeda currency and struck through, and lblValorCardapio shows
            // the "por" label plus 15 formatted the same way.
            if(objMaterial.dNrPrecoPromocao > 0d) {
                bValorComPromocao = true;

                String sLabelDe = context.getString(R.string.de_inical_maiusculo).concat(" ");
                sLabelDe = sLabelDe.concat(Apoio.formataNumeroComMoedaV2(objMaterial.dNrPreco,
                        context.getString(R.string.tipo_moeda), 2));

                holder.lblValorPromocao.setText(sLabelDe);
                // The strike-through bit is ORed into the existing paint flags so that the other
                // flags on the TextView are kept.
                holder.lblValorPromocao.setPaintFlags(holder.lblValorPromocao.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.lblValorPromocao.setVisibility(View.VISIBLE);

                String sLabelPor = context.getString(R.string.por).concat(" ");
                sLabelPor = sLabelPor.concat(Apoio.formataNumeroComMoedaV2(objMaterial.dNrPrecoPromocao,
                        context.getString(R.string.tipo_moeda), 2));

                holder.lblValorCardapio.setText(sLabelPor);
            }else {
                // With no promotion the normal price fills the main label and the struck-through
                // label is hidden; its paint flags are left as they were.
                holder.lblValorCardapio.setText(Apoio.formataNumeroComMoedaV2(objMaterial.dNrPreco,
                        context.getString(R.string.tipo_moeda), 2));

                holder.lblValorPromocao.setVisibility(View.GONE);
            }

            // The combo label appears only when bCombo is true and no promotion applies. A combo
            // with dNrPrecoPromocao 0 shows it, and a combo with dNrPrecoPromocao 12 does not.
            if(objMaterial.bCombo && !bValorComPromocao) {
                holder.lblAPartirDe.setVisibility(View.VISIBLE);
            }else {
                holder.lblAPartirDe.setVisibility(View.GONE);
            }

            // Loads the large image URL, passing along the Loja supplied to the constructor.
            Apoio.obtemImagemProduto(context,
                                     holder.imgProduto,
                                     objMaterial.sUrlImagemGrande,
                                     this.loja);

            //4. Definindo o click do item
            oblevexClick = new OblevexClick(this);
            // The Material is stored under the R.id.tag_objeto key, not as the plain tag, and
            // onClick reads it back with that same key.
            holder.lnlItemFavoritos.setTag(R.id.tag_objeto, objMaterial);
            holder.lnlItemFavoritos.setOnClickListener(oblevexClick);

            //5. Definindo o click do coração para remover/ adicionar do favorito
            holder.lnlCoracao.setTag(R.id.tag_objeto, objMaterial);
            // The heart gets the same Material and the same listener instance, so onClick can tell
            // the two apart only by the view id.
            holder.lnlCoracao.setOnClickListener(oblevexClick);
        }
        catch (Exception erro) {
            LogTrace.escreve(Oblevex.localErro(getClass(), erro), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), erro), context.getString(R.string.atencao));
        }
    }

    // Retorna a qtd de itens a serem exibidos do adapter
    @Override
    public int getItemCount() {
        // Row count is the size of the caller's favourites list at the moment RecyclerView asks.
        return arrFavoritos.size();
    }

    // Acoes para o click do item
    @Override
    public void onClick(View view) {
        try {
            // Only these three view ids are forwarded, and clicks from any other view are ignored.
            // The boolean argument is false here, and the payload is the Material tagged under
            // R.id.tag_objeto.
            if(view.getId() == R.id.lnlItemFavoritos || view.getId() == R.id.lblVerMais || view.getId() == R.id.lnlCoracao) {
                comunicacaoGeral.comunicaGeral(getClass(), view.getId(), false, view.getTag(R.id.tag_objeto));
            }

        } catch (Exception erro) {
            LogTrace.escreve(Oblevex.localErro(getClass(), erro), Apoio.getPathLogsSDCard(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), erro), context.getString(R.string.atencao));
        }
    }

    //region VIEWHOLDER - Classe interna para criacao do item

    public class HolderItemFavoritos extends RecyclerView.ViewHolder {

        final TextView lblDescMaterial;
        final CardView cardFavoritos;
        final TextView lblAPartirDe;
        final TextView lblValorPromocao;
        final TextView lblValorCardapio;
        final LinearLayout lnlEsgotado;
        final LinearLayout lnlItemFavoritos;
        final LinearLayout lnlCoracao;
        final LinearLayout lnlGradiente;
        final ImageView imgProduto;
        final ImageView imgCoracao;

        /**
         * Resolves every child view once per inflated row so that binding reuses the references; a
         * cast that does not fit the layout throws here and is caught in onCreateViewHolder.
         */
        public HolderItemFavoritos(View itemDoLayout){
            super(itemDoLayout);

            this.lblDescMaterial      = (TextView) itemDoLayout.findViewById(R.id.lblDescMaterial);
            this.lblAPartirDe         = (TextView) itemDoLayout.findViewById(R.id.lblAPartirDe);
            this.cardFavoritos        = (CardView) itemDoLayout.findViewById(R.id.cardFavoritos);
            this.lblValorCardapio     = (TextView) itemDoLayout.findViewById(R.id.lblValorCardapio);
            this.imgProduto           = (ImageView) itemDoLayout.findViewById(R.id.imgProduto);
            this.lblValorPromocao     = (TextView) itemDoLayout.findViewById(R.id.lblValorPromocao);
            this.lnlEsgotado          = (LinearLayout) itemDoLayout.findViewById(R.id.lnlEsgotado);
            this.lnlItemFavoritos     = (LinearLayout) itemDoLayout.findViewById(R.id.lnlItemFavoritos);
            this.lnlCoracao           = (LinearLayout) itemDoLayout.findViewById(R.id.lnlCoracao);
            this.lnlGradiente         = (LinearLayout) itemDoLayout.findViewById(R.id.lnlGradiente);
            this.imgCoracao           = (ImageView) itemDoLayout.findViewById(R.id.imgCoracao);
        }

    }

    //endregion

}
