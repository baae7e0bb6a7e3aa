/*
 * Renders a store menu in a sticky-header grid, with one section per Cardapio in arrCardapio. A
 * section whose description is exactly "Promoções" gets a promotions header and a single item that
 * holds a horizontal nested RecyclerView fed by AdapterPromocoes. Every other section gets a menu
 * header and one item per product. The view-type methods pick the layout by comparing the section
 * description. The create methods inflate that layout, and the bind methods fill the holders,
 * including sold-out, promotion, points and store-colour states. Taps on a product row or its "ver
 * mais" label go through OblevexClick to onClick, which passes the tagged Material to
 * comunicacaoGeral.
 */
package oblevex.autoatendimento.adapters;

import android.annotation.SuppressLint;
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stickyheadergrid.StickyHeaderGridAdapter;

import java.util.ArrayList;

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
 * Acts as its own click listener, so the bind step can wrap this instance in OblevexClick and
 * route product taps back to onClick.
 */
public class AdapterCardapio extends StickyHeaderGridAdapter implements View.OnClickListener {

    /**
     * Used both as the header type and as the item type for the promotions section, so the create
     * and bind switches read the same constants for headers and items.
     */
    private final int LAYOUT_PROMOCOES = 1;
    /**
     * The type for ordinary menu sections; any description other than "Promoções" maps to it.
     */
    private final int LAYOUT_PRODUTOS = 2;
    /**
     * Replaced with a new wrapper on every product bind. It is only a holder for the listener most
     * recently set, not shared state that callers depend on.
     */
    private OblevexClick oblevexClick = null;

    /**
     * Used for inflation, string and colour lookups, image loading and error dialogs.
     */
    private Context context;
    /**
     * Receives product taps from onClick and is handed to each nested AdapterPromocoes, so
     * promotion taps reach the same receiver.
     */
    private IComunicacaoGeral comunicacaoGeral;
    /**
     * Held by reference, not copied, and every section, header and item index reads from it
     * directly. Changes made by the owner need a notify call before the grid sees them.
     */
    private ArrayList<Cardapio> arrCardapio;
    /**
     * May be null. Every personalization check tests it and its personalizacao for null first,
     * then falls back to the app's resource colours.
     */
    private Loja loja;

    /**
     * Stores the four collaborators as given; nothing is validated here.
     */
    public AdapterCardapio(Context context, IComunicacaoGeral comunicacaoGeral, ArrayList<Cardapio> arrCardapio, Loja loja) {
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.arrCardapio = arrCardapio;
        this.loja = loja;
    }

    @Override
    public int getSectionCount() {
        // One section per Cardapio, so an empty list yields a grid with no sections at all.
        return arrCardapio.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        // sDescCardapio must be non-null, because a switch on a null String throws
        // NullPointerException, and this method sits outside any try block.
        Cardapio objCardapio = arrCardapio.get(section);

        // the promotions section shows all its products in a single horizontal list item
        switch (arrCardapio.get(section).sDescCardapio) {
            // For example, a "Promoções" section with 5 products reports 1 item, while a "Lanches"
            // section with 3 products reports 3. The match is exact and case-sensitive.
            case "Promoções":
                return 1;
            default:
                return objCardapio.arrProdutos.size();
        }

    }

    @Override
    public int getSectionHeaderViewType(int section) {
        // Must agree with getSectionItemCount and getSectionItemViewType, otherwise a promotions
        // section would get a product layout for its single item, or the reverse.
        if (arrCardapio.get(section).sDescCardapio.equals("Promoções")) {
            return LAYOUT_PROMOCOES;
        }

        return LAYOUT_PRODUTOS;

    }

    @Override
    public int getSectionItemViewType(int section, int offset) {
        // The type chosen here decides which holder class the bind step casts to, so it must stay
        // in step with the header type and with the item count.
        if (arrCardapio.get(section).sDescCardapio.equals("Promoções")) {
            return LAYOUT_PROMOCOES;
        }

        return LAYOUT_PRODUTOS;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {

        // Any inflation failure is logged to the error file and shown in an alert. The method then
        // falls through and returns null.
        try {
            switch (headerType) {
                case LAYOUT_PROMOCOES:

                    @SuppressLint("InflateParams") View holderViewPromocoes = LayoutInflater.from(context).inflate(R.layout.lst_item_detalhes_promocoes_cabecalho, parent, false);
                    return new HolderHeaderPromocoes(holderViewPromocoes);

                case LAYOUT_PRODUTOS:

                    @SuppressLint("InflateParams") View holderViewCardapio = LayoutInflater.from(context).inflate(R.layout.lst_item_cardapio_cabecalho, parent, false);
                    return new HolderHeaderCardapio(holderViewCardapio);

            }

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }

        // Reached only when an exception was caught, since the switch returns for both known
        // types.
        return null;
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        // Same error handling as the header factory: log the error, show the dialog, then return
        // null.
        try {
            switch (itemType) {
                case LAYOUT_PROMOCOES:
                    @SuppressLint("InflateParams")View holderViewPromocoes = LayoutInflater.from(context).inflate(R.layout.lst_item_detalhes_promocoes, parent, false);
                    return new HolderItemPromocoes(holderViewPromocoes);

                case LAYOUT_PRODUTOS:
                    @SuppressLint("InflateParams")View holderView = LayoutInflater.from(context).inflate(R.layout.lst_item_cardapio, parent, false);
                    return new HolderItemCardapio(holderView);

            }

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }

        return null;
    }

    @Override
    public void onBindHeaderViewHolder(StickyHeaderGridAdapter.HeaderViewHolder holder, int section) {

        try {

            // The holder's view type decides the cast below, so it must match the holder class the
            // create step built for that type.
            switch (holder.getSectionItemViewType()) {
                case LAYOUT_PROMOCOES :
                    HolderHeaderPromocoes holderPromocoes = (HolderHeaderPromocoes) holder;
                    // The promotions header always shows the fixed destaques_promocoes string in
                    // upper case, not the section's own description.
                    holderPromocoes.lblDescPromocoesCabecalho.setText(context.getString(R.string.destaques_promocoes).toUpperCase());
                    break;

                case LAYOUT_PRODUTOS :
                    Cardapio objCardapio = arrCardapio.get(section);
                    HolderHeaderCardapio holderCardapio = (HolderHeaderCardapio) holder;
                    holderCardapio.lblDescCardapioCabecalho.setText(objCardapio.sDescCardapio.toUpperCase());

                    // Store colours apply only when personalization exists and its flag is exactly
                    // 1.
                    if (loja != null &&
                        loja.personalizacao != null &&
                        loja.personalizacao.iFlPersonalizarAutoatend == 1) {

                        // Color.parseColor throws IllegalArgumentException on text it cannot
                        // parse. That exception lands in the catch below, so the header line keeps
                        // whatever colour it had before.
                        holderCardapio.viewLinhaCardapioCabecalho.setBackgroundColor(
                                Color.parseColor(loja.personalizacao.sDsCorApp));
                    } else {
                        holderCardapio.viewLinhaCardapioCabecalho.setBackgroundColor(ContextCompat.getColor(context, R.color.cor_app));
                    }
                    break;
            }

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }

    }

    @Override
    public void onBindItemViewHolder(StickyHeaderGridAdapter.ItemViewHolder holder, int section, int position) {
        try {
            Material objMaterial;

            switch (holder.getSectionItemViewType()) {

                case LAYOUT_PROMOCOES:

                    // A fresh AdapterPromocoes is built on every bind, replacing any adapter left
                    // on a recycled holder, and it receives the section's whole product list.
                    HolderItemPromocoes hlderPromocoes = (HolderItemPromocoes) holder;
                    Cardapio objPromocao = arrCardapio.get(section);
                    hlderPromocoes.adapterPromocoes = new AdapterPromocoes(context, comunicacaoGeral, objPromocao.arrProdutos);
                    hlderPromocoes.rcvListaMateriaisPromocao.setAdapter(hlderPromocoes.adapterPromocoes);
                    // A span count of 1 with horizontal orientation lays all promotion products
                    // out in one row that scrolls sideways.
                    hlderPromocoes.rcvListaMateriaisPromocao.setLayoutManager(new GridLayoutManager(context,1, GridLayoutManager.HORIZONTAL,false));
                    hlderPromocoes.adapterPromocoes.notifyDataSetChanged();

                    break;

                case LAYOUT_PRODUTOS:
                    // position is the item's index inside its section, so it indexes arrProdutos
                    // directly.
                    objMaterial = arrCardapio.get(section).arrProdutos.get(position);
                    HolderItemCardapio hlder = (HolderItemCardapio) holder;

                    // Holders are recycled, so each property this branch changes (colours, alpha,
                    // overlay, points rows) is set again in the other branch. Otherwise a sold-out
                    // look would leak onto the next product shown in that holder.
                    if (objMaterial.iFlEsgotado == 1){

                        hlder.lblVerMais.setVisibility(View.GONE);
                        int cinzaClaro = ContextCompat.getColor(context,R.color.cor_cinza);
                        hlder.lblAPartirDe.setTextColor(cinzaClaro);
                        hlder.lblTituloCardapio.setTextColor(cinzaClaro);
                        hlder.lblDescricaoCardapio.setTextColor(cinzaClaro);
                        hlder.lblValorCardapio.setTextColor(cinzaClaro);
                        // The image is dimmed to 40% opacity, and the sold-out overlay is shown in
                        // place of both points rows.
                        hlder.imgImagemProduto.setAlpha(0.40f);
                        hlder.lnlEsgotado.setVisibility(View.VISIBLE);
                        hlder.lnlPontosProduto.setVisibility(View.GONE);
                        hlder.lnlPontosGanhar.setVisibility(View.GONE);

                    }else{

                        hlder.lblVerMais.setVisibility(View.VISIBLE);
                        int corAzulSaturacao = ContextCompat.getColor(context,R.color.colorAccent);
                        hlder.lblTituloCardapio.setTextColor(corAzulSaturacao);
                        hlder.lblAPartirDe.setTextColor(corAzulSaturacao);
                        hlder.lblValorCardapio.setTextColor(corAzulSaturacao);
                        int corCinzaEscuro = ContextCompat.getColor(context,R.color.cor_cinza_mais_escuro);
                        hlder.lblDescricaoCardapio.setTextColor(corCinzaEscuro);
                        hlder.imgImagemProduto.setAlpha(1.0f);
                        hlder.lnlEsgotado.setVisibility(View.GONE);

                        // A points row shows only for a positive count, so 0 or a negative value
                        // hides it. The text is still set either way.
                        hlder.lnlPontosProduto.setVisibility(objMaterial.iNrPontos > 0 ? View.VISIBLE : View.GONE);
                        hlder.lnlPontosGanhar.setVisibility(objMaterial.iNrPontosGanhar > 0 ? View.VISIBLE : View.GONE);

                        hlder.lblValorPontosProduto.setText(String.valueOf(objMaterial.iNrPontos));
                        hlder.lblValorPontosGanhar.setText(String.valueOf(objMaterial.iNrPontosGanhar));

                        // Same personalization rule as the header. Text uses sDsCorDestaqueTexto
                        // and the badge backgrounds use sDsCorDestaque, and an unparsable value
                        // aborts the rest of this bind through the catch.
                        if (loja != null &&
                            loja.personalizacao != null &&
                            loja.personalizacao.iFlPersonalizarAutoatend == 1) {

                            hlder.lblValorPontosProduto.setTextColor(
                                    Color.parseColor(loja.personalizacao.sDsCorDestaqueTexto));
                            hlder.lblTextoPontosProduto.setTextColor(
                                    Color.parseColor(loja.personalizacao.sDsCorDestaqueTexto));

                            hlder.lblValorPontosGanhar.setTextColor(
                                    Color.parseColor(loja.personalizacao.sDsCorDestaqueTexto));
                            hlder.lblTextoPontosGanhar.setTextColor(
                                    Color.parseColor(loja.personalizacao.sDsCorDestaqueTexto));


                            // For "pontos ganhar", the tint goes on lnlFundoPontosGanhar, not on
                            // the lnlPontosGanhar row whose visibility is toggled above.
                            hlder.lnlPontosProduto.setBackgroundTintList(
                                    ColorStateList.valueOf(
                                            Color.parseColor(loja.personalizacao.sDsCorDestaque)));

                            hlder.lnlFundoPontosGanhar.setBackgroundTintList(
                                    ColorStateList.valueOf(
                                            Color.parseColor(loja.personalizacao.sDsCorDestaque)));



                        } else {
                            // Fallback with no store personalization: the app's cor_destaque_texto
                            // and cor_destaque resource colours.
                            hlder.lblValorPontosProduto.setTextColor(context.getResources().getColor(R.color.cor_destaque_texto));
                            hlder.lblTextoPontosProduto.setTextColor(context.getResources().getColor(R.color.cor_destaque_texto));

                            hlder.lblValorPontosGanhar.setTextColor(context.getResources().getColor(R.color.cor_destaque_texto));
                            hlder.lblTextoPontosGanhar.setTextColor(context.getResources().getColor(R.color.cor_destaque_texto));


                            hlder.lnlPontosProduto.setBackgroundTintList(
                                    ColorStateList.valueOf(
                                            context.getResources().getColor(R.color.cor_destaque)));

                            hlder.lnlFundoPontosGanhar.setBackgroundTintList(
                                    ColorStateList.valueOf(
                                            context.getResources().getColor(R.color.cor_destaque)));


                        }

                    }

                    // Resets the price labels to a baseline before the promotion, combo and
                    // hidden-price rules below adjust them.
                    hlder.lblValorCardapio.setVisibility(View.VISIBLE);
                    hlder.lblAPartirDe.setVisibility(View.GONE);
                    hlder.lblValorPromocao.setVisibility(View.GONE);

                    hlder.lblTituloCardapio.setText(objMaterial.sDescNome);
                    hlder.lblDescricaoCardapio.setText(objMaterial.sDsDescricaoCompletaProduto);



                    boolean bPossuiPromocao = false;

                    // Example: dNrPreco 20 and dNrPrecoPromocao 15. lblValorPromocao shows the
                    // de_inical_maiusculo text plus the formatted 20 with a strike-through, and
                    // lblValorCardapio shows the por text plus the formatted 15. Both values use
                    // the tipo_moeda currency and 2 decimals.
                    if (objMaterial.dNrPrecoPromocao > 0){
                        bPossuiPromocao = true;
                        String sDe = context.getString(R.string.de_inical_maiusculo).concat(" ").concat(Apoio.formataNumeroComMoedaV2(objMaterial.dNrPreco, context.getString(R.string.tipo_moeda), 2));

                        hlder.lblValorPromocao.setText(sDe);
                        // The strike-through flag is OR-ed into the existing paint flags, so the
                        // label's other paint settings are kept.
                        hlder.lblValorPromocao.setPaintFlags(hlder.lblValorPromocao.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                        hlder.lblValorPromocao.setVisibility(View.VISIBLE);

                        String sPor = context.getString(R.string.por).concat(" ").concat(Apoio.formataNumeroComMoedaV2(objMaterial.dNrPrecoPromocao, context.getString(R.string.tipo_moeda), 2));
                        hlder.lblValorCardapio.setText(sPor);
                    }else{
                        hlder.lblValorCardapio.setText(Apoio.formataNumeroComMoedaV2(objMaterial.dNrPreco, context.getString(R.string.tipo_moeda), 2));
                        // INVISIBLE keeps the label's space in the layout, whereas the earlier
                        // reset used GONE.
                        hlder.lblValorPromocao.setVisibility(View.INVISIBLE);
                    }

                    // The "a partir de" label appears only for combos without a promotion, so it
                    // never sits beside a "de/por" pair.
                    if (objMaterial.bCombo && !bPossuiPromocao){
                        hlder.lblAPartirDe.setVisibility(View.VISIBLE);
                    }else{
                        hlder.lblAPartirDe.setVisibility(View.GONE);
                    }

                    // Runs after the price rules so that it overrides them. Price, promotion and
                    // "a partir de" labels and the earned-points row are hidden, but the
                    // product-points row keeps whatever state was set above.
                    if (objMaterial.iFlEscondePreco == 1) {
                        hlder.lblValorCardapio.setVisibility(View.INVISIBLE);
                        hlder.lblAPartirDe.setVisibility(View.GONE);
                        hlder.lblValorPromocao.setVisibility(View.GONE);
                        hlder.lnlPontosGanhar.setVisibility(View.GONE);
                    }

                    // Uses the large image URL; the store is passed along with it.
                    Apoio.obtemImagemProduto(context, hlder.imgImagemProduto, objMaterial.sUrlImagemGrande, loja);

                    // Both tappable views get the same listener and the same Material tag, which
                    // is how onClick knows which product was tapped without needing the adapter
                    // position.
                    oblevexClick = new OblevexClick(this);
                    hlder.lnlItem.setTag(R.id.tag_objeto, objMaterial);
                    hlder.lnlItem.setOnClickListener(oblevexClick);

                    hlder.lblVerMais.setTag(R.id.tag_objeto, objMaterial);
                    hlder.lblVerMais.setOnClickListener(oblevexClick);

                    break;
            }

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }

    }

    @Override
    public void onClick(View v) {
        try{
            // Only the row and the "ver mais" label are forwarded, with this adapter's class, the
            // view id, false, and the Material stored under tag_objeto. Other ids are ignored.
            if (v.getId() == R.id.lblVerMais || v.getId() == R.id.lnlItem)
                comunicacaoGeral.comunicaGeral(getClass(), v.getId(), false, v.getTag(R.id.tag_objeto));
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
    }



    /**
     * Header holder for the promotions section. Only the label is written during binding.
     */
    public class HolderHeaderPromocoes extends StickyHeaderGridAdapter.HeaderViewHolder{
        final LinearLayout lnlDescPromocoesCabecalho;
        final TextView lblDescPromocoesCabecalho;

        public HolderHeaderPromocoes(View itemView){
            super(itemView);
            lnlDescPromocoesCabecalho = itemView.findViewById(R.id.lnlDescPromocoesCabecalho);
            lblDescPromocoesCabecalho = itemView.findViewById(R.id.lblDescPromocoesCabecalho);
        }
    }

    /**
     * Item holder for the promotions section. adapterPromocoes is replaced on each bind rather
     * than reused.
     */
    public class HolderItemPromocoes extends StickyHeaderGridAdapter.ItemViewHolder{
        final RecyclerView rcvListaMateriaisPromocao;
        AdapterPromocoes adapterPromocoes = null;

        public HolderItemPromocoes(View itemView){
            super(itemView);

            rcvListaMateriaisPromocao = itemView.findViewById(R.id.rcvListaMateriaisPromocao);
        }
    }

    /**
     * Header holder for menu sections. The line view's colour follows the store personalization.
     */
    public class HolderHeaderCardapio extends StickyHeaderGridAdapter.HeaderViewHolder{
        final LinearLayout lnlDescCardapioCabecalho;
        final TextView lblDescCardapioCabecalho;
        final View viewLinhaCardapioCabecalho;

        public HolderHeaderCardapio(View itemView){
            super(itemView);
            lnlDescCardapioCabecalho = itemView.findViewById(R.id.lnlDescCardapioCabecalho);
            lblDescCardapioCabecalho = itemView.findViewById(R.id.lblDescCardapioCabecalho);
            viewLinhaCardapioCabecalho = itemView.findViewById(R.id.viewLinhaCardapioCabecalho);
        }
    }

    /**
     * Item holder for one product. The bind step writes every visibility and colour on it each
     * time, because holders are recycled between products.
     */
    public class HolderItemCardapio extends StickyHeaderGridAdapter.ItemViewHolder{
        final TextView lblTituloCardapio, lblDescricaoCardapio, lblVerMais, lblAPartirDe, lblValorCardapio, lblValorPromocao;
        final ImageView imgImagemProduto;
        final LinearLayout lnlItem;
        final LinearLayout lnlEsgotado;
        final LinearLayout lnlPontosProduto;
        final TextView lblValorPontosProduto;
        final TextView lblTextoPontosProduto;
        final LinearLayout lnlPontosGanhar;
        final TextView lblValorPontosGanhar;
        final TextView lblTextoPontosGanhar;

        /**
         * The background that receives the tint for earned points. It is separate from
         * lnlPontosGanhar, which controls visibility.
         */
        final LinearLayout lnlFundoPontosGanhar;

        public HolderItemCardapio(View itemView){
            super(itemView);
            lblTituloCardapio = (TextView)itemView.findViewById(R.id.lblTituloCardapio);
            lblDescricaoCardapio = (TextView)itemView.findViewById(R.id.lblDescricaoCardapio);
            lblVerMais = (TextView)itemView.findViewById(R.id.lblVerMais);
            lblAPartirDe = itemView.findViewById(R.id.lblAPartirDe);
            lblValorCardapio = (TextView)itemView.findViewById(R.id.lblValorCardapio);
            imgImagemProduto = itemView.findViewById(R.id.imgImagemProduto);
            lnlItem = itemView.findViewById(R.id.lnlItem);
            lnlEsgotado = itemView.findViewById(R.id.lnlEsgotado);
            lblValorPromocao = itemView.findViewById(R.id.lblValorPromocao);
            lnlPontosProduto = itemView.findViewById(R.id.lnlPontosProduto);

            lblValorPontosProduto = itemView.findViewById(R.id.lblValorPontosProduto);
            lblTextoPontosProduto = itemView.findViewById(R.id.lblTextoPontosProduto);
            lnlPontosGanhar = itemView.findViewById(R.id.lnlPontosGanhar);
            lblValorPontosGanhar = itemView.findViewById(R.id.lblValorPontosGanhar);
            lblTextoPontosGanhar = itemView.findViewById(R.id.lblTextoPontosGanhar);

            lnlFundoPontosGanhar = itemView.findViewById(R.id.lnlFundoPontosGanhar);
        }
    }

}
