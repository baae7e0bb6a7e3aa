/*
 * Shows a combo's option groups in a sticky-header grid. Each Cardapio in the list is one section:
 * its header summarizes the group, and its items are the group's Material products. Headers show
 * the group name, a selected/maximum counter and an option label. They are colored from the
 * store's customization when that is enabled, and from the app color resources otherwise. Items
 * show sold-out state, price, a checkbox or a plus/minus stepper chosen by the group's maximum,
 * and an observation icon. Clickable controls carry the material, the group and the section index
 * as view tags, and clicks are passed to IComunicacaoGeral. The adapter itself changes no
 * quantities; it only reads them when binding.
 */
package oblevex.autoatendimento.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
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
 * Acts as its own click listener for the checkbox and the stepper buttons, so onClick is where
 * those controls are dispatched.
 */
public class AdapterCombo extends StickyHeaderGridAdapter implements View.OnClickListener
{
    private Context context;
    private IComunicacaoGeral comunicacaoGeral;
    /**
     * Held by reference, not copied, and read again on every count and bind call, so the caller
     * must notify the adapter after changing the groups or their products.
     */
    private ArrayList<Cardapio> arrCombosCardapio;
    /**
     * Replaced with a new OblevexClick wrapping this adapter on every item bind. Only the sold-out
     * overlay and the observation icon use it; the other controls use this adapter directly.
     */
    private OblevexClick oblevexClick = null;
    /**
     * May be null; header coloring then falls back to the default color resources.
     */
    private Loja loja;

    /**
     * Caches the views of one product row. layoutParamsOriginal keeps the inflated params so that
     * a row collapsed to 0x0 for a hidden group can be restored when the holder is reused for a
     * visible group.
     */
    public class HolderItemCombo extends ItemViewHolder
    {
        final LinearLayout lnlMaisMenos, lnlItem, lnlPrincipalCombo, lnlProdutoEsgotado;
        final ImageView imgMais, imgMenos, imgImagemProduto, imgObservacao;
        final TextView lblQuantidade, lblDescricaoProdCardapio, lblValorCardapio, lblDescricaoProdCompletaCardapio;
        final AppCompatCheckBox chkSelecionado;
        final ViewGroup.LayoutParams layoutParamsOriginal;

        public HolderItemCombo(View itemView)
        {
            super(itemView);

            lblDescricaoProdCompletaCardapio = itemView.findViewById(R.id.lblDescricaoProdCompletaCardapio);
            lblValorCardapio = itemView.findViewById(R.id.lblValorCardapio);
            lblDescricaoProdCardapio = itemView.findViewById(R.id.lblDescricaoProdCardapio);
            chkSelecionado = itemView.findViewById(R.id.chkSelecionado);
            lblQuantidade = itemView.findViewById(R.id.lblQuantidade);
            imgMenos = itemView.findViewById(R.id.imgMenos);
            imgMais = itemView.findViewById(R.id.imgMais);
            lnlMaisMenos = itemView.findViewById(R.id.lnlMaisMenos);
            lnlItem = itemView.findViewById(R.id.lnlItem);
            imgImagemProduto = itemView.findViewById(R.id.imgImagemProduto);
            lnlProdutoEsgotado = itemView.findViewById(R.id.lnlProdutoEsgotado);
            imgObservacao = itemView.findViewById(R.id.imgObservacao);
            lnlPrincipalCombo = itemView.findViewById(R.id.lnlPrincipalCombo);
            // Read here, before any bind can replace the params with 0x0 ones. Because the view
            // was inflated with a parent, these are the parent-generated params.
            layoutParamsOriginal = itemView.getLayoutParams();
        }
    }

    /**
     * Caches the views of one group header, with the same saved-params scheme as the item holder
     * for collapsing hidden groups.
     */
    public class HolderHeaderCombo extends HeaderViewHolder
    {
        final TextView lblDescricaoCombo, lblQuantidade, lblOpcaoCombo;
        final View viewLinhaSeparacao;
        final LinearLayout lnlPrincipalComboHeader;
        final ViewGroup.LayoutParams layoutParamsOriginal;

        public HolderHeaderCombo(View itemView)
        {
            super(itemView);
            lblDescricaoCombo = itemView.findViewById(R.id.lblDescricaoCombo);
            lblQuantidade = itemView.findViewById(R.id.lblQuantidade);
            lblOpcaoCombo = itemView.findViewById(R.id.lblOpcaoCombo);
            viewLinhaSeparacao = itemView.findViewById(R.id.viewLinhaSeparacao);
            lnlPrincipalComboHeader = itemView.findViewById(R.id.lnlPrincipalComboHeader);
            layoutParamsOriginal = itemView.getLayoutParams();
        }
    }

    public AdapterCombo(Context context, IComunicacaoGeral comunicacaoGeral, ArrayList<Cardapio> arrCombosCardapio, Loja loja)
    {
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.arrCombosCardapio = arrCombosCardapio;
        this.loja = loja;
    }

    @Override
    public int getSectionCount() {
        // One section per group, so section indexes map directly to positions in
        // arrCombosCardapio.
        return arrCombosCardapio.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        // A section has exactly as many items as its group has products, and item positions index
        // arrProdutos.
        return arrCombosCardapio.get(section).arrProdutos.size();
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType)
    {
        // If inflation fails, this stays null and is returned as-is after the error is logged and
        // the alert is shown.
        HolderHeaderCombo holderHeaderCombo = null;

        try
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.lst_pedido_combo_header, parent, false);
            holderHeaderCombo = new HolderHeaderCombo(view);
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(),e), Apoio.getPathLogs(context),Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(),e),context.getString(R.string.atencao));
        }

        return holderHeaderCombo;
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType)
    {
        // As with headers, a failed inflation returns null after logging and alerting.
        HolderItemCombo holderItemCombo = null;

        try
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.lst_pedido_combo,parent,false);
            holderItemCombo = new HolderItemCombo(view);
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(),e), Apoio.getPathLogs(context),Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(),e),context.getString(R.string.atencao));
        }

        return holderItemCombo;
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int section)
    {
        try
        {
            // Assumes the holder came from onCreateHeaderViewHolder.
            HolderHeaderCombo holderHeaderCombo = (HolderHeaderCombo) viewHolder;
            Cardapio cardapio = arrCombosCardapio.get(section);

            holderHeaderCombo.lblDescricaoCombo.setText(cardapio.sDescCardapio);

            // Hiding only the inner layout would still leave the row's space, so the header is
            // also given 0x0 RecyclerView params. Together with the item rows, this makes a hidden
            // group take no room.
            if(cardapio.bFlEscondeNoCombo)
            {
                holderHeaderCombo.lnlPrincipalComboHeader.setVisibility(View.GONE);
                holderHeaderCombo.itemView.setLayoutParams(new RecyclerView.LayoutParams(0,0));
            }
            else
            {
                holderHeaderCombo.lnlPrincipalComboHeader.setVisibility(View.VISIBLE);
                // Holders are recycled, so a header that was collapsed for a hidden group must get
                // its saved params back here.
                holderHeaderCombo.itemView.setLayoutParams(holderHeaderCombo.layoutParamsOriginal);
            }

           // A group with a minimum above zero shows the option label and enables the counter
           // text; a group with minimum 0 hides the label and disables the counter.
           if(cardapio.iNrQuantidadeMinima > 0)
           {
               holderHeaderCombo.lblOpcaoCombo.setVisibility(View.VISIBLE);
               holderHeaderCombo.lblQuantidade.setEnabled(true);
           }
           else
           {
               holderHeaderCombo.lblOpcaoCombo.setVisibility(View.GONE);
               holderHeaderCombo.lblQuantidade.setEnabled(false);
           }

           // The counter is shown only when more than one product can be chosen. For a
           // single-choice group the checkbox state alone shows the selection.
           if(cardapio.iNrQuantidadeMaxima > 1)
           {
               holderHeaderCombo.lblQuantidade.setVisibility(View.VISIBLE);
           }
           else
           {
               holderHeaderCombo.lblQuantidade.setVisibility(View.GONE);
           }

           // For example, if the selected count is 2 and iNrQuantidadeMaxima is 3, the counter
           // reads "2/3".
           String sSelecionados = Apoio.quantidadeSelecionadaCombo(cardapio) + "";
           String sTotal = cardapio.iNrQuantidadeMaxima + "";

           holderHeaderCombo.lblQuantidade.setText(sSelecionados + "/" + sTotal);

           // Custom colors apply only when loja is present, personalizacao is present and
           // iFlPersonalizarAutoatend is 1. All other paths use cor_app and cor_app_texto. A
           // malformed color string makes Color.parseColor throw, and the catch below handles it
           // after the text has already been set.
           if(loja != null)
           {
               if(loja.personalizacao != null)
               {
                   if(loja.personalizacao.iFlPersonalizarAutoatend == 1)
                   {
                       holderHeaderCombo.lblQuantidade.setBackgroundColor(Color.parseColor(loja.personalizacao.sDsCorApp));
                       holderHeaderCombo.lblQuantidade.setTextColor(Color.parseColor(loja.personalizacao.sDsCorAppTexto));

                       holderHeaderCombo.lblOpcaoCombo.setBackgroundColor(Color.parseColor(loja.personalizacao.sDsCorApp));
                       holderHeaderCombo.lblOpcaoCombo.setTextColor(Color.parseColor(loja.personalizacao.sDsCorAppTexto));

                       holderHeaderCombo.viewLinhaSeparacao.setBackgroundColor(Color.parseColor(loja.personalizacao.sDsCorApp));
                   }
                   else
                   {
                       holderHeaderCombo.lblQuantidade.setBackgroundColor(ContextCompat.getColor(context,R.color.cor_app));
                       holderHeaderCombo.lblQuantidade.setTextColor(ContextCompat.getColor(context,R.color.cor_app_texto));

                       holderHeaderCombo.lblOpcaoCombo.setBackgroundColor(ContextCompat.getColor(context,R.color.cor_app));
                       holderHeaderCombo.lblOpcaoCombo.setTextColor(ContextCompat.getColor(context,R.color.cor_app_texto));

                       holderHeaderCombo.viewLinhaSeparacao.setBackgroundColor(ContextCompat.getColor(context,R.color.cor_app));
                   }
               }
               else
               {
                   holderHeaderCombo.lblQuantidade.setBackgroundColor(ContextCompat.getColor(context,R.color.cor_app));
                   holderHeaderCombo.lblQuantidade.setTextColor(ContextCompat.getColor(context,R.color.cor_app_texto));

                   holderHeaderCombo.lblOpcaoCombo.setBackgroundColor(ContextCompat.getColor(context,R.color.cor_app));
                   holderHeaderCombo.lblOpcaoCombo.setTextColor(ContextCompat.getColor(context,R.color.cor_app_texto));

                   holderHeaderCombo.viewLinhaSeparacao.setBackgroundColor(ContextCompat.getColor(context,R.color.cor_app));
               }
           }
           else
           {
               holderHeaderCombo.lblQuantidade.setBackgroundColor(ContextCompat.getColor(context,R.color.cor_app));
               holderHeaderCombo.lblQuantidade.setTextColor(ContextCompat.getColor(context,R.color.cor_app_texto));

               holderHeaderCombo.lblOpcaoCombo.setBackgroundColor(ContextCompat.getColor(context,R.color.cor_app));
               holderHeaderCombo.lblOpcaoCombo.setTextColor(ContextCompat.getColor(context,R.color.cor_app_texto));

               holderHeaderCombo.viewLinhaSeparacao.setBackgroundColor(ContextCompat.getColor(context,R.color.cor_app));
           }
        }
        catch (Exception e)
        {
            // Any failure while binding is logged and shown as an alert instead of being thrown to
            // the RecyclerView.
            LogTrace.escreve(Oblevex.localErro(getClass(),e), Apoio.getPathLogs(context),Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(),e),context.getString(R.string.atencao));
        }
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, int section, int position)
    {
        try
        {
            Cardapio cardapioCombo = arrCombosCardapio.get(section);
            Material material = cardapioCombo.arrProdutos.get(position);
            HolderItemCombo holderItemCombo = (HolderItemCombo) viewHolder;

            // Same collapse as the header, so every row of a hidden group takes no space. The
            // saved params are restored for visible groups because holders are reused across
            // sections.
            if(cardapioCombo.bFlEscondeNoCombo)
            {
                holderItemCombo.lnlPrincipalCombo.setVisibility(View.GONE);
                holderItemCombo.itemView.setLayoutParams(new RecyclerView.LayoutParams(0,0));
            }
            else
            {
                holderItemCombo.lnlPrincipalCombo.setVisibility(View.VISIBLE);
                holderItemCombo.itemView.setLayoutParams(holderItemCombo.layoutParamsOriginal);
            }

            //---------------------Esgotado----------------------------------------------
            if(material.iFlEsgotado == 1)
            {
                // A sold-out product shows its overlay and fades the row to 20% opacity. The
                // overlay gets its own click listener further down.
                holderItemCombo.lnlProdutoEsgotado.setVisibility(View.VISIBLE);
                holderItemCombo.lnlItem.setAlpha(0.2f);
            }
            else
            {
                holderItemCombo.lnlProdutoEsgotado.setVisibility(View.GONE);
                holderItemCombo.lnlItem.setAlpha(1f);
            }
            //--------------------------------------------------------------------------

            holderItemCombo.lblDescricaoProdCardapio.setText(material.sDescNome);
            // Both texts are reset on every bind, so a recycled row never keeps another product's
            // name.
            holderItemCombo.lblDescricaoProdCompletaCardapio.setText(material.sDsDescricaoCompletaProduto);

            // In pricing mode 3, a positive group price replaces each product's price. For
            // example, with a group price of 5.00 every product shows 5.00; with a group price of
            // 0 each product shows its own dNrPreco. In every other mode the product price is
            // shown.
            if(cardapioCombo.iFlPrecificacao == 3)
            {
                double preco = cardapioCombo.dNrPreco;

                if(preco > 0)
                    holderItemCombo.lblValorCardapio.setText(Apoio.formataNumeroComMoedaV2(cardapioCombo.dNrPreco,context.getString(R.string.tipo_moeda),2));
                else
                    holderItemCombo.lblValorCardapio.setText(Apoio.formataNumeroComMoedaV2(material.dNrPreco,context.getString(R.string.tipo_moeda),2));
            }
            else
            {
               holderItemCombo.lblValorCardapio.setText(Apoio.formataNumeroComMoedaV2(material.dNrPreco,context.getString(R.string.tipo_moeda),2));
            }

            // With a maximum above 1, the row shows the stepper and the current iQuantidade.
            // Otherwise it shows a checkbox, which is checked when iQuantidade is above 0; for
            // example, a maximum of 1 and a quantity of 1 gives a checked box.
            if(cardapioCombo.iNrQuantidadeMaxima > 1)
            {
                holderItemCombo.lnlMaisMenos.setVisibility(View.VISIBLE);
                holderItemCombo.chkSelecionado.setVisibility(View.GONE);

                holderItemCombo.lblQuantidade.setVisibility(View.VISIBLE);
                holderItemCombo.lblQuantidade.setText(String.valueOf(material.iQuantidade));
                holderItemCombo.imgMenos.setVisibility(View.VISIBLE);
            }
            else
            {
                holderItemCombo.lnlMaisMenos.setVisibility(View.GONE);
                holderItemCombo.chkSelecionado.setVisibility(View.VISIBLE);

                if(material.iQuantidade > 0)
                    holderItemCombo.chkSelecionado.setChecked(true);
                else
                    holderItemCombo.chkSelecionado.setChecked(false);
            }

            //Caso o valor seja do combo esconde o valor do produto
            if(cardapioCombo.iFlPrecificacao == 4)
            {
                // The price text was already set above, so only its visibility changes here.
                holderItemCombo.lblValorCardapio.setVisibility(View.GONE);
            }
            else
            {
                holderItemCombo.lblValorCardapio.setVisibility(View.VISIBLE);
            }

            // The observation icon is the green variant when ObservacaoMarcada returns true, and
            // the plain clip otherwise.
            if(material.ObservacaoMarcada())
                holderItemCombo.imgObservacao.setImageResource(R.drawable.icone_clipe_verde);
            else
                holderItemCombo.imgObservacao.setImageResource(R.drawable.icone_clipe);

            // The image is loaded by the Apoio helper, which also receives the store.
            Apoio.obtemImagemProduto(context,holderItemCombo.imgImagemProduto, material.sUrlImagemGrande,loja);

            // A new wrapper is created on each bind and overwrites the field. Each holder keeps
            // the instance it received in its listeners.
            oblevexClick = new OblevexClick(this);

            // tag_posicao_item holds the section index, not the product's position within the
            // section. onClick reads all three tags back and passes them on.
            holderItemCombo.lnlProdutoEsgotado.setTag(R.id.tag_material_id,material);
            holderItemCombo.lnlProdutoEsgotado.setTag(R.id.tag_combo_id,cardapioCombo);
            holderItemCombo.lnlProdutoEsgotado.setTag(R.id.tag_posicao_item,section);
            holderItemCombo.lnlProdutoEsgotado.setOnClickListener(oblevexClick);

            holderItemCombo.imgMenos.setTag(R.id.tag_material_id,material);
            holderItemCombo.imgMenos.setTag(R.id.tag_combo_id,cardapioCombo);
            holderItemCombo.imgMenos.setTag(R.id.tag_posicao_item,section);
            // The stepper buttons and the checkbox send clicks straight to this adapter's onClick.
            holderItemCombo.imgMenos.setOnClickListener(this);

            holderItemCombo.imgMais.setTag(R.id.tag_material_id,material);
            holderItemCombo.imgMais.setTag(R.id.tag_combo_id,cardapioCombo);
            holderItemCombo.imgMais.setTag(R.id.tag_posicao_item,section);
            holderItemCombo.imgMais.setOnClickListener(this);

            holderItemCombo.chkSelecionado.setTag(R.id.tag_material_id,material);
            holderItemCombo.chkSelecionado.setTag(R.id.tag_combo_id,cardapioCombo);
            holderItemCombo.chkSelecionado.setTag(R.id.tag_posicao_item,section);
            holderItemCombo.chkSelecionado.setOnClickListener(this);

            holderItemCombo.imgObservacao.setTag(R.id.tag_material_id,material);
            holderItemCombo.imgObservacao.setTag(R.id.tag_combo_id,cardapioCombo);
            holderItemCombo.imgObservacao.setTag(R.id.tag_posicao_item,section);
            // Like the sold-out overlay, the observation icon listens through the OblevexClick
            // wrapper instead of directly through this adapter.
            holderItemCombo.imgObservacao.setOnClickListener(oblevexClick);
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(),e), Apoio.getPathLogs(context),Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(),e),context.getString(R.string.atencao));
        }
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            // These are the tags set during bind. The casts assume the view was bound by
            // onBindItemViewHolder.
            Cardapio cardapioCombo = (Cardapio) v.getTag(R.id.tag_combo_id);
            Material material = (Material) v.getTag(R.id.tag_material_id);
            Integer posicaoItem = (Integer) v.getTag(R.id.tag_posicao_item);

            // Only the checkbox, plus, minus and observation ids are forwarded. lnlProdutoEsgotado
            // is not in the list, so a click that reaches here from it does nothing. The receiver
            // gets this class, the control id, false, the group, the material and the section
            // index.
            if(v.getId() == R.id.chkSelecionado || v.getId() == R.id.imgMais || v.getId() == R.id.imgMenos || v.getId() == R.id.imgObservacao)
                comunicacaoGeral.comunicaGeral(getClass(),v.getId(),false,cardapioCombo,material,posicaoItem);
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(),e), Apoio.getPathLogs(context),Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(),e),context.getString(R.string.atencao));
        }
    }
}
