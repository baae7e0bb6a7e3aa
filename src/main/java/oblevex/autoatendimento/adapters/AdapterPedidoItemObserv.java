/*
 * Lists AuxObservacoes entries as selectable rows, each with a checkbox set from bSelecionado and
 * the sDsObs text. A tap on a row forwards the adapter's class, the container's view id and the
 * row position to the IComunicacaoGeral receiver. The adapter itself never changes bSelecionado,
 * so the ticks change only when the list is updated and rebound. Exceptions in inflation, binding
 * or click handling are logged to the error file and reported in a dialog.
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
import oblevex.autoatendimento.model.AuxObservacoes;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class AdapterPedidoItemObserv extends RecyclerView.Adapter implements View.OnClickListener{

    /**
     * Overwritten at each bind with a new wrapper; rows already bound keep their own listener
     * instance.
     */
    private OblevexClick oblevexClick = null;
    private Context context;
    private ArrayList<AuxObservacoes> arrObservacoesAux;
    private IComunicacaoGeral comunicacaoGeral;

    /**
     * Stores the given list by reference. It must be non-null because getItemCount calls size on
     * it directly.
     */
    public AdapterPedidoItemObserv(Context c, IComunicacaoGeral cg, ArrayList<AuxObservacoes> ao) {
        this.context = c;
        this.arrObservacoesAux = ao;
        this.comunicacaoGeral = cg;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        try {
            // Not attached to the parent here, since RecyclerView attaches rows itself. A failure
            // falls through to the catch, which returns a null holder.
            View view = LayoutInflater.from(context).inflate(R.layout.lst_pedido_item_observ, parent, false);
            holder = new HolderObservacoes(view);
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

            HolderObservacoes h = (HolderObservacoes) holder;
            AuxObservacoes ao = this.arrObservacoesAux.get(position);

            // Sets the checkbox in both cases so a recycled holder cannot show the tick of the
            // entry it displayed before.
            if (ao.bSelecionado){
                h.chkSelecionado.setChecked(true);
            } else {
                h.chkSelecionado.setChecked(false);
            }
            h.lblDescricao.setText(ao.sDsObs);

            oblevexClick = new OblevexClick(this);
            // Holds the adapter position at bind time, for example 0 for the first observation,
            // and onClick reads it back.
            h.lnlRecicleViewItemObservacao.setTag(position);
            h.lnlRecicleViewItemObservacao.setOnClickListener(oblevexClick);

        } catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this.context), Apoio.getArqErr());
            new AlertaPadrao(this.context, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), context.getString(R.string.atencao));
        }
    }

    @Override
    public int getItemCount() {
        return this.arrObservacoesAux.size();
    }

    @Override
    public void onClick(View v) {
        try {
            // The tag arrives as an Object holding the Integer position stored during binding, and
            // is forwarded unchanged with the view id and false.
            this.comunicacaoGeral.comunicaGeral(this.getClass(), v.getId(), false, v.getTag());

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this.context), Apoio.getArqErr());
            new AlertaPadrao(this.context, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), context.getString(R.string.atencao));
        }
    }

    /**
     * Caches the checkbox, label and clickable container of one row.
     */
    public class HolderObservacoes extends RecyclerView.ViewHolder {

        final AppCompatCheckBox chkSelecionado;
        final TextView lblDescricao;
        final LinearLayout lnlRecicleViewItemObservacao;

        public HolderObservacoes(@NonNull View itemView) {
            super(itemView);

            this.chkSelecionado = itemView.findViewById(R.id.chkSelecionado);
            this.lblDescricao = itemView.findViewById(R.id.lblDescricao);
            this.lnlRecicleViewItemObservacao = itemView.findViewById(R.id.lnlRecicleViewItemObservacao);

        }
    }

}
