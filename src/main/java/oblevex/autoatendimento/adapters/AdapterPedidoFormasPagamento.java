/*
 * Shows a list of AuxMeiosPagamento entries in a RecyclerView. Each row has a checkbox that
 * mirrors bSelecionado and shows the entry's sDsNome as text. Tapping a row sends this adapter's
 * class, the tapped view's id and the row position to the IComunicacaoGeral callback. Failures
 * while creating, binding or handling a click are written to the error log and shown in a dialog
 * rather than thrown.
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
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.AuxMeiosPagamento;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class AdapterPedidoFormasPagamento extends RecyclerView.Adapter implements View.OnClickListener{

    /**
     * Reassigned on every bind. Each row keeps the OblevexClick it was handed, so this field only
     * refers to the most recently created one.
     */
    private OblevexClick oblevexClick = null;
    private Context context;
    private ArrayList<AuxMeiosPagamento> arrMeiosPagamento;
    private IComunicacaoGeral comunicacaoGeral;

    /**
     * Keeps the caller's list itself rather than a copy, and getItemCount and onBindViewHolder
     * read it on every call. It must therefore be non-null, and later changes to it appear only
     * after the adapter is notified.
     */
    public AdapterPedidoFormasPagamento(Context c, IComunicacaoGeral cg, ArrayList<AuxMeiosPagamento> amp) {
        this.context = c;
        this.arrMeiosPagamento = amp;
        this.comunicacaoGeral = cg;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        try {
            // Inflated with attachToRoot false because RecyclerView adds the row to the parent
            // itself. On any exception the catch returns a null holder.
            View view = LayoutInflater.from(context).inflate(R.layout.lst_pedido_formas_pagamento, parent, false);
            holder = new HolderPedidoFormasPagamento(view);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this.context), Apoio.getArqErr());
            new AlertaPadrao(this.context, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), context.getString(R.string.atencao));
            holder = null;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {

            HolderPedidoFormasPagamento h = (HolderPedidoFormasPagamento) holder;
            AuxMeiosPagamento amp = this.arrMeiosPagamento.get(position);

            // Both states are set explicitly because holders are recycled; without the false
            // branch a reused row would keep the previous entry's tick.
            if (amp.bSelecionado){
                h.chkSelecionado.setChecked(true);
            } else {
                h.chkSelecionado.setChecked(false);
            }
            h.lblDescricao.setText(amp.sDsNome);

            oblevexClick = new OblevexClick(this);
            // The position tag is what onClick passes on, so the callback receives 2 when the
            // third row is tapped.
            h.lnlRecicleViewItemFormasPagamento.setTag(position);
            h.lnlRecicleViewItemFormasPagamento.setOnClickListener(oblevexClick);

        } catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this.context), Apoio.getArqErr());
            new AlertaPadrao(this.context, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), context.getString(R.string.atencao));
        }
    }

    @Override
    public int getItemCount() {
        return this.arrMeiosPagamento.size();
    }

    @Override
    public void onClick(View v) {
        try {
            // Passes this adapter's class, the clicked container's id, the constant false and the
            // Integer position stored as its tag during binding.
            this.comunicacaoGeral.comunicaGeral(this.getClass(), v.getId(), false, v.getTag());

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this.context), Apoio.getArqErr());
            new AlertaPadrao(this.context, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), context.getString(R.string.atencao));
        }
    }

    /**
     * Looks up the row's three views once when the holder is created, so binding only sets values
     * on them.
     */
    public class HolderPedidoFormasPagamento extends RecyclerView.ViewHolder {

        final AppCompatCheckBox chkSelecionado;
        final TextView lblDescricao;
        final LinearLayout lnlRecicleViewItemFormasPagamento;

        public HolderPedidoFormasPagamento(@NonNull View itemView) {
            super(itemView);

            this.chkSelecionado = itemView.findViewById(R.id.chkSelecionado);
            this.lblDescricao = itemView.findViewById(R.id.lblDescricao);
            this.lnlRecicleViewItemFormasPagamento = itemView.findViewById(R.id.lnlRecicleViewItemFormasPagamento);

        }
    }

}
