/*
 * Turns a list of Material products into menu rows built from lst_item_cardapio, each showing
 * name, full description, price, promotion, sold-out state and product image. The adapter keeps
 * the list reference it is given and reads items by position on every bind, so the row count
 * follows whatever the list holds at the time. Clicks on a row or on its Ver mais label land in
 * onClick, which hands the Material stored on the tapped view to IComunicacaoGeral. Each callback
 * catches its own exceptions, writes them to the error log file and shows a standard alert with
 * the atencao title.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.stickyheadergrid.StickyHeaderGridAdapter;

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

public class AdapterCardapioPesquisa extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    /**
     * Rebuilt on every bind, so it only ever holds the listener created for the most recently
     * bound row.
     */
    private OblevexClick oblevexClick = null;
    private IComunicacaoGeral comunicacaoGeral;
    /**
     * Shared with the caller rather than copied. A position from RecyclerView indexes it directly,
     * so edits made by the caller appear once the adapter is notified.
     */
    private ArrayList<Material> arrProdutos;
    /**
     * Used only when loading the product image, through Apoio.obtemImagemProduto.
     */
    private Loja loja;
    /**
     * Only the row container and the Ver mais label are acted on. Their tag_objeto tag holds the
     * Material set in onBindViewHolder, and it is sent to comunicaGeral along with this class, the
     * clicked id and false. Clicks on any other id are ignored.
     */
    @Override
    public void onClick(View v) {
        try {
            int i = v.getId();
            if (i == R.id.lnlItem || i == R.id.lblVerMais) {
                comunicacaoGeral.comunicaGeral(getClass(), v.getId(), false, v.getTag(R.id.tag_objeto));
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            AlertaPadrao alerta = new AlertaPadrao(context, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
    }

    /**
     * Looks up every child view once, when the holder is created, so binding a row never searches
     * the view tree.
     */
    public class HolderItemCardapio extends StickyHeaderGridAdapter.ItemViewHolder {
        final TextView lblTituloCardapio, lblDescricaoCardapio, lblVerMais, lblAPartirDe, lblValorCardapio;
        final ImageView imgImagemProduto;

        final LinearLayout lnlItem, lnlEsgotado;
        final TextView lblValorPromocao;
        public HolderItemCardapio(View itemView) {
            super(itemView);
            this.lblTituloCardapio = (TextView) itemView.findViewById(R.id.lblTituloCardapio);
            this.lblDescricaoCardapio = (TextView) itemView.findViewById(R.id.lblDescricaoCardapio);
            this.lblVerMais = (TextView) itemView.findViewById(R.id.lblVerMais);
            this.lblAPartirDe = (TextView) itemView.findViewById(R.id.lblAPartirDe);
            this.lblValorCardapio = (TextView) itemView.findViewById(R.id.lblValorCardapio);
            this.imgImagemProduto = (ImageView) itemView.findViewById(R.id.imgImagemProduto);
            this.lnlItem = (LinearLayout) itemView.findViewById(R.id.lnlItem);
            this.lnlEsgotado = (LinearLayout) itemView.findViewById(R.id.lnlEsgotado);
            this.lblValorPromocao = (TextView) itemView.findViewById(R.id.lblValorPromocao);
        }
    }

    public AdapterCardapioPesquisa(Context context, IComunicacaoGeral _comunicacaoGeral, ArrayList<Material> _arrProdutos, Loja _loja) {
        this.context = context;
        this.arrProdutos = _arrProdutos;
        this.comunicacaoGeral = _comunicacaoGeral;
        this.loja = _loja;
    }

    /**
     * Every viewType gets the same row layout. It is inflated with attachToRoot false because
     * RecyclerView attaches the view itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HolderItemCardapio holderItemCardapio = null;
        try {

            //Inflar o layout
            View layoutView = LayoutInflater.from(context).inflate(R.layout.lst_item_cardapio, parent, false);
            holderItemCardapio = new HolderItemCardapio(layoutView);
            return holderItemCardapio;

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            AlertaPadrao alerta = new AlertaPadrao(context, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
        return holderItemCardapio;
    }

    /**
     * Writes the texts first, then the sold-out styling, then the price labels, then the
     * price-hiding override, then the image, and finally the click tags. Later steps deliberately
     * overwrite visibility set by earlier ones, so this order decides what the user sees.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Set only when the promotional branch fills the price, so a combo with a promotion
            // does not also get the a partir de label.
            boolean iFlMarcouPreco = false;
            //Obter produto
            final Material material = arrProdutos.get(position);

            //Preencher os textos
            HolderItemCardapio holderItemCardapio = (HolderItemCardapio) holder;

            holderItemCardapio.lblTituloCardapio.setText(material.sDescNome);
            holderItemCardapio.lblDescricaoCardapio.setText(material.sDsDescricaoCompletaProduto);

            /**
             * Valida, pelo iFlEsgotado, se o produto está esgotado; se sim, oculta o botão ver mais
             */
            if (material.iFlEsgotado == 1) {
                holderItemCardapio.lblVerMais.setVisibility(View.GONE);
            } else {
                holderItemCardapio.lblVerMais.setVisibility(View.VISIBLE);
            }

            //Validar se esta esgotado
            if (material.iFlEsgotado == 1) {
                // Both branches set the same four text colours, the image alpha and the
                // lnlEsgotado visibility. A recycled holder therefore never keeps the look of the
                // product it showed before.
                int corProduto = ContextCompat.getColor(context, R.color.cor_cinza);
                //esgotado - adicionar o esgotado e atualizar as cores do título, A partir de e do valor
                holderItemCardapio.lblAPartirDe.setTextColor(corProduto);
                holderItemCardapio.lblTituloCardapio.setTextColor(corProduto);
                holderItemCardapio.lblDescricaoCardapio.setTextColor(corProduto);
                holderItemCardapio.lblValorCardapio.setTextColor(corProduto);
                // Dims the image to 40% opacity for sold-out products. The other branch restores
                // it to fully opaque.
                holderItemCardapio.imgImagemProduto.setAlpha((float) 0.4);
                holderItemCardapio.lnlEsgotado.setVisibility(View.VISIBLE);
            } else {
                int corProduto = ContextCompat.getColor(context, R.color.colorAccent);
                holderItemCardapio.lblTituloCardapio.setTextColor(corProduto);
                holderItemCardapio.lblAPartirDe.setTextColor(corProduto);
                holderItemCardapio.lblValorCardapio.setTextColor(corProduto);
                corProduto = ContextCompat.getColor(context, R.color.cor_cinza_mais_escuro);
                holderItemCardapio.lblDescricaoCardapio.setTextColor(corProduto);
                holderItemCardapio.imgImagemProduto.setAlpha((float) 1);
                holderItemCardapio.lnlEsgotado.setVisibility(View.GONE);
            }

            // Baseline visibility for the three price labels. The promotion, combo and
            // hidden-price checks below adjust it from here.
            holderItemCardapio.lblValorCardapio.setVisibility(View.VISIBLE);
            holderItemCardapio.lblAPartirDe.setVisibility(View.GONE);
            //sem promoção
            holderItemCardapio.lblValorPromocao.setVisibility(View.GONE);
            /**
             * Produto em promoção: mostra o preço original riscado e o preço promocional
             */
            if (material.dNrPrecoPromocao > 0) {
                // Example: with dNrPreco 20 and dNrPrecoPromocao 15, the struck-through label
                // shows the de_inical_maiusculo text plus 20 formatted in the tipo_moeda currency
                // with 2 decimals. The main price label shows the por text plus 15 formatted the
                // same way.
                String sValorRiscado       = context.getString(R.string.de_inical_maiusculo) + " " + Apoio.formataNumeroComMoedaV2(material.dNrPreco, context.getString(R.string.tipo_moeda), 2);
                String sValor              = context.getString(R.string.por) + " " + Apoio.formataNumeroComMoedaV2(material.dNrPrecoPromocao, context.getString(R.string.tipo_moeda), 2);

                holderItemCardapio.lblValorPromocao.setText(sValorRiscado);
                // OR-ing the strike-through flag into the existing paint flags keeps the other
                // flags the TextView already has.
                holderItemCardapio.lblValorPromocao.setPaintFlags(holderItemCardapio.lblValorPromocao.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holderItemCardapio.lblValorPromocao.setVisibility(View.VISIBLE);

                holderItemCardapio.lblValorCardapio.setText(sValor);
                iFlMarcouPreco = true;
            } else {
                holderItemCardapio.lblValorCardapio.setText(Apoio.formataNumeroComMoedaV2(material.dNrPreco, context.getString(R.string.tipo_moeda), 2));
                // Replaces the GONE set above with INVISIBLE, so when there is no promotion the
                // promo label still takes up its space in the layout.
                holderItemCardapio.lblValorPromocao.setVisibility(View.INVISIBLE);
            }

            /**
             * Caso o Material seja um combo sem promoção, incluir junto ao valor o label: "a partir de".
             */
            if(material.bCombo && !iFlMarcouPreco) {
              //combo, produto
                holderItemCardapio.lblAPartirDe.setVisibility(View.VISIBLE);
            } else {
                holderItemCardapio.lblAPartirDe.setVisibility(View.GONE);
            }

            /**
             * Força retirar o valor do produto a ser vendido
             */
            if(material.iFlEscondePreco == 1) {
                // Runs after every other price step, so a hidden price wins over promotion and
                // combo. INVISIBLE keeps the value's space, while the other two labels are removed
                // entirely.
                holderItemCardapio.lblValorCardapio.setVisibility(View.INVISIBLE);
                holderItemCardapio.lblAPartirDe.setVisibility(View.GONE);
                holderItemCardapio.lblValorPromocao.setVisibility(View.GONE);
            }

            //Obter imagem do produto
            Apoio.obtemImagemProduto(context, holderItemCardapio.imgImagemProduto, material.sUrlImagemGrande, loja);

            //Inicializar o listener
            oblevexClick = new OblevexClick(this);

            //Add listener - toda a area
            holderItemCardapio.lnlItem.setTag(R.id.tag_objeto, material);
            // A new OblevexClick wrapping this adapter is created on every bind. The tags set here
            // replace those of whatever item the holder showed before.
            holderItemCardapio.lnlItem.setOnClickListener(oblevexClick);

            //Add listener view detalhes produto
            holderItemCardapio.lblVerMais.setTag(R.id.tag_objeto, material);
            holderItemCardapio.lblVerMais.setOnClickListener(oblevexClick);

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            AlertaPadrao alerta = new AlertaPadrao(context, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
    }

    /**
     * Reads the current size of the shared list on every call, with no cached count.
     */
    @Override
    public int getItemCount() {
        return arrProdutos.size();
    }
}
