/*
 * Displays a read-only list of ObservacaoItens, one text row per item, showing its sDsObservacao
 * with surrounding whitespace removed. Rows register no click listener and the adapter takes no
 * callback, so the list only presents data. Errors in inflating or binding a row are logged and
 * shown in a dialog.
 */
package oblevex.autoatendimento.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.model.ObservacaoItens;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class AdapterPedidoObservacoesResumo extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<ObservacaoItens> arrObservacoes;

    /**
     * Keeps the list reference as passed. It is read on every bind and size query, so it must be
     * non-null.
     */
    public AdapterPedidoObservacoesResumo(Context c, ArrayList<ObservacaoItens> arrObservacoes) {
        this.context = c;
        this.arrObservacoes = arrObservacoes;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        try {
            // Inflated without attaching to the parent. If this throws, the catch returns null as
            // the holder.
            View view = LayoutInflater.from(context).inflate(R.layout.lst_pedido_observacoes_resumo, parent, false);
            holder = new HolderResumo(view);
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

            HolderResumo h = (HolderResumo) holder;
            ObservacaoItens oi = this.arrObservacoes.get(position);

            // trim strips leading and trailing whitespace, so "  extra  " shows as "extra". A null
            // sDsObservacao throws here and lands in the catch, leaving the label with its
            // previous text.
            h.lblDescricao.setText(oi.sDsObservacao.trim());

        } catch (Exception e){
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this.context), Apoio.getArqErr());
            new AlertaPadrao(this.context, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), context.getString(R.string.atencao));
        }
    }

    @Override
    public int getItemCount() {
        return this.arrObservacoes.size();
    }

    /**
     * Holds only the description label found in the inflated row.
     */
    public class HolderResumo extends RecyclerView.ViewHolder {

        final TextView lblDescricao;

        public HolderResumo(@NonNull View itemView) {
            super(itemView);

            this.lblDescricao = itemView.findViewById(R.id.lblDescricao);

        }
    }

}
