/*
 * Shows the items of an order (ItemPedidoInfo) as a read-only RecyclerView list using
 * lst_itens_pedido, with no checkbox and no click handling. For each row it sets product, quantity
 * and price. When an item has notes or combo products, it fills nested lists with freshly built
 * adapters. Errors in creating or binding a row are logged and shown in the standard alert dialog.
 */
package oblevex.autoatendimento.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.model.ItemPedidoInfo;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class AdapterItensPedido extends RecyclerView.Adapter{

    private Context context;
    /**
     * Kept by reference, as passed to the constructor; binding and getItemCount read it directly.
     */
    private ArrayList<ItemPedidoInfo> arrItensPedido;

    public AdapterItensPedido(Context context, ArrayList<ItemPedidoInfo> arrItensPedido) {

        this.context = context;
        this.arrItensPedido = arrItensPedido;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        HolderItensPedido holder = null;
        try {
            // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
            View v = LayoutInflater.from(context).inflate(R.layout.lst_itens_pedido, viewGroup, false);

            holder = new HolderItensPedido(v);
        }
        catch (Exception ex)
        {
            //Exceção
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao));
        }

        // Null when inflation or a view lookup failed, after the error was logged and shown.
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vHolder, final int position) {

        try
        {
            // The cast holds because onCreateViewHolder only creates HolderItensPedido.
            HolderItensPedido holder = (HolderItensPedido) vHolder;

            ItemPedidoInfo item = arrItensPedido.get(position);

            holder.lblProduto.setText(item.sDsProduto);
            holder.lblQuantidade.setText(item.sDsQuantidade);

            //Regra para mostrar ou não observaçoes dos itens do pedido
            if (item.arrObservacoes != null)
            {
                // Only null hides the notes section; an empty list still shows it, with no rows.
                holder.lnlObservacoes.setVisibility(View.VISIBLE);

                // A new nested adapter and layout manager are set on each bind, so a reused holder
                // never keeps another item's notes.
                AdapterPedidoObservacoesResumo adapterPedidoObservacoesResumo = new AdapterPedidoObservacoesResumo(context, item.arrObservacoes);
                holder.rcvObservacoes.setLayoutManager(new LinearLayoutManager(context));
                holder.rcvObservacoes.setAdapter(adapterPedidoObservacoesResumo);
                adapterPedidoObservacoesResumo.notifyDataSetChanged();
            }
            else
                holder.lnlObservacoes.setVisibility(View.GONE);

            // Same rule for combo products: a null list hides the section and any other list shows
            // it.
            if (item.arrProdutosCombo != null)
            {
                holder.lnlCombo.setVisibility(View.VISIBLE);

                AdapterPedidoComboResumo adapterPedidoComboResumo = new AdapterPedidoComboResumo(context, item.arrProdutosCombo);
                holder.rcvCombo.setLayoutManager(new LinearLayoutManager(context));
                holder.rcvCombo.setAdapter(adapterPedidoComboResumo);
                adapterPedidoComboResumo.notifyDataSetChanged();
            }
            else
                holder.lnlCombo.setVisibility(View.GONE);

            // Price is formatted with the tipo_moeda currency string and 2 decimals.
            String sDsPreco = Apoio.formataNumeroComMoedaV2(item.dNrValor, context.getString(R.string.tipo_moeda), 2);
            holder.lblPreco.setText(sDsPreco);
        }
        catch (Exception ex)
        {
            //Exceção
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao));
        }
    }

    @Override
    public int getItemCount() {

        return arrItensPedido.size();
    }

    public class HolderItensPedido extends RecyclerView.ViewHolder
    {
        final TextView lblProduto, lblPreco, lblQuantidade;
        final LinearLayout lnlRecicleViewItemPedido, lnlCombo, lnlObservacoes;
        final RecyclerView rcvCombo, rcvObservacoes;

        /**
         * Each id must exist in lst_itens_pedido. A missing id leaves its field null, and binding
         * then throws into the catch.
         */
        public HolderItensPedido(@NonNull View itemView) {
            super(itemView);

            lblProduto = itemView.findViewById(R.id.lblProduto);
            lblPreco = itemView.findViewById(R.id.lblPreco);
            lblQuantidade = itemView.findViewById(R.id.lblQuantidade);
            lnlRecicleViewItemPedido = itemView.findViewById(R.id.lnlRecicleViewItemPedido);

            rcvCombo = itemView.findViewById(R.id.rcvCombo);
            rcvObservacoes = itemView.findViewById(R.id.rcvObservacoes);

            lnlCombo = itemView.findViewById(R.id.lnlCombo);
            lnlObservacoes = itemView.findViewById(R.id.lnlObservacoes);
        }
    }
}
