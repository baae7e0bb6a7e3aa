/*
 * Lists the items of a bill (ItemPedidoInfo) in a RecyclerView, each with product, quantity, price
 * and optional nested lists of notes and combo products. onBindViewHolder builds fresh nested
 * adapters for those lists on every bind. bMostraCheck decides both whether a selection checkbox
 * appears and whether row taps are reported to comunicacaoGeral. Errors in creating or binding a
 * row are logged and shown in the standard alert dialog.
 */
package oblevex.autoatendimento.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.ItemPedidoInfo;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class AdapterItensConta extends RecyclerView.Adapter implements View.OnClickListener
{
    private Context context;
    private IComunicacaoGeral comunicacaoGeral;
    private ArrayList<ItemPedidoInfo> arrItensConta;
    /**
     * Fixed for the adapter's life; false turns the list into a read-only display with no checkbox
     * and no reported taps.
     */
    private boolean bMostraCheck;
    private OblevexClick oblevexClick = null;

    public AdapterItensConta(Context context, IComunicacaoGeral comunicacaoGeral, ArrayList<ItemPedidoInfo> arrItensConta, boolean bMostraCheck)
    {
        this.context = context;
        this.arrItensConta = arrItensConta;
        this.comunicacaoGeral = comunicacaoGeral;
        this.bMostraCheck = bMostraCheck;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

        HolderItensConta holder = null;
        try
        {
            // Inflated with attachToRoot false so RecyclerView can attach the item view itself.
            View v = LayoutInflater.from(context).inflate(R.layout.lst_itens_conta, viewGroup, false);

            holder = new HolderItensConta(v);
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
    public void onBindViewHolder(RecyclerView.ViewHolder vHolder, final int position)
    {
        try
        {
            // The cast holds because onCreateViewHolder only creates HolderItensConta.
            HolderItensConta holder = (HolderItensConta) vHolder;

            ItemPedidoInfo item = arrItensConta.get(position);

            holder.lblProduto.setText(item.sDsProduto);
            // sDsQuantidade is already a formatted string and is shown as is.
            holder.lblQuantidade.setText(item.sDsQuantidade);

            //Regra para mostrar ou não observaçoes dos itens do pedido
            if (item.arrObservacoes != null)
            {
                // Only null hides the notes section; an empty list still shows it, with no rows.
                holder.lnlObservacoes.setVisibility(View.VISIBLE);

                // A new nested adapter and layout manager are set on each bind, so a reused holder
                // shows only the current item's notes.
                AdapterPedidoObservacoesResumo adapterPedidoObservacoesResumo = new AdapterPedidoObservacoesResumo(context, item.arrObservacoes);
                holder.rcvObservacoes.setLayoutManager(new LinearLayoutManager(context));
                holder.rcvObservacoes.setAdapter(adapterPedidoObservacoesResumo);
                adapterPedidoObservacoesResumo.notifyDataSetChanged();
            }
            else
                holder.lnlObservacoes.setVisibility(View.GONE);

            if (bMostraCheck)
            {
                holder.chkSelecionado.setVisibility(View.VISIBLE);

                // The checked state mirrors item.bSelecionado on every bind, so the box only
                // changes when that flag changes and the row is bound again.
                if (item.bSelecionado)
                    holder.chkSelecionado.setChecked(true);
                else
                    holder.chkSelecionado.setChecked(false);
            }
            else
            {
                holder.chkSelecionado.setVisibility(View.GONE);
            }

            if (item.arrProdutosCombo != null)
            {
                // Same rule as for the notes: only a null combo list hides the section.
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

            //Tratamento de clique dos itens
            oblevexClick = new OblevexClick(this);

            // Uses the plain unkeyed tag, so onClick reads it with getTag() and no key.
            holder.lnlRecicleViewItemConta.setTag(position);
            holder.lnlRecicleViewItemConta.setOnClickListener(oblevexClick);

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

        return arrItensConta.size();
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            // When bMostraCheck is false, taps are ignored and nothing is reported.
            if (bMostraCheck)
                comunicacaoGeral.comunicaGeral(getClass(), v.getId(), false, v.getTag());
        }
        catch (Exception ex)
        {
            //Exceção
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao));
        }
    }

    /**
     * Caches the view lookups for lst_itens_conta. A missing id leaves its field null, and binding
     * then throws into the catch.
     */
    public class HolderItensConta extends RecyclerView.ViewHolder
    {
        final TextView lblProduto, lblPreco, lblQuantidade;
        final LinearLayout lnlRecicleViewItemConta, lnlCombo, lnlObservacoes;
        final RecyclerView rcvCombo, rcvObservacoes;
        final AppCompatCheckBox chkSelecionado;

        public HolderItensConta(@NonNull View itemView) {
            super(itemView);

            lblProduto = itemView.findViewById(R.id.lblProduto);
            lblPreco = itemView.findViewById(R.id.lblPreco);
            lblQuantidade = itemView.findViewById(R.id.lblQuantidade);
            lnlRecicleViewItemConta = itemView.findViewById(R.id.lnlRecicleViewItemConta);

            rcvCombo = itemView.findViewById(R.id.rcvCombo);
            rcvObservacoes = itemView.findViewById(R.id.rcvObservacoes);

            lnlCombo = itemView.findViewById(R.id.lnlCombo);
            lnlObservacoes = itemView.findViewById(R.id.lnlObservacoes);

            chkSelecionado = itemView.findViewById(R.id.chkSelecionado);
        }
    }
}
