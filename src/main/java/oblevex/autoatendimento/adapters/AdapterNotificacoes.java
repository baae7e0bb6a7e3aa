/*
 * Lists notifications in a RecyclerView. Each row shows a formatted date, a short title and a full
 * text that is visible only while the item's bEstaExpandido flag is set. Binding reads everything
 * from the list passed to the constructor, tags the row container with its position and gives it a
 * listener built around this adapter. onClick forwards the clicked view's id and that position to
 * comunicacaoGeral, with this adapter's class as the sender.
 */
package oblevex.autoatendimento.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.Notificacoes;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class AdapterNotificacoes extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Reassigned to a new OblevexClick each time a row is bound.
     */
    @SuppressWarnings("unused")
    private OblevexClick oblevexClick = null;
    private Context context;
    /**
     * Kept by reference, so bind and getItemCount read the caller's list directly.
     */
    private ArrayList<Notificacoes> arrNotificacoes;
    private IComunicacaoGeral comunicacaoGeral;

    public AdapterNotificacoes(Context c, IComunicacaoGeral comm, ArrayList<Notificacoes> arrNotificacoes) {
        context = c;
        this.arrNotificacoes = arrNotificacoes;
        comunicacaoGeral = comm;
    }

    /**
     * Inflates lst_notificacoes without attaching it to the parent. On failure it logs the error,
     * shows it in a dialog and returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HolderNotificacoes holder = null;
        View view;
        try {
            view = LayoutInflater.from(context).inflate(R.layout.lst_notificacoes, parent, false);
            holder = new HolderNotificacoes(view);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            AlertaPadrao alertaPadrao = new AlertaPadrao(context, null);
            alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
        return holder;
    }

    /**
     * @param holder   View Holder
     * @param position posição do array
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            HolderNotificacoes holderNotificacoes = (HolderNotificacoes) holder;
            Notificacoes not = arrNotificacoes.get(position);
            // The message date is turned into text by Apoio.formataDataExtensoPersonalizado using
            // this context.
            holderNotificacoes.lblDataHora.setText(Apoio.formataDataExtensoPersonalizado(context, not.calDtMensagem));
            holderNotificacoes.lblTitulo.setText(not.sDsMensagemCurta);
            holderNotificacoes.lblDescricao.setText(not.sDsMensagemCompleta);

            // Visibility is set in both branches, so a recycled row never keeps the expanded state
            // of the notification it showed before. A change to bEstaExpandido appears only after
            // the row is bound again.
            if (not.bEstaExpandido)
                holderNotificacoes.lblDescricao.setVisibility(View.VISIBLE);
            else
                holderNotificacoes.lblDescricao.setVisibility(View.GONE);

            oblevexClick = new OblevexClick(this);

            // onClick sends the position stored here as the tag, which lets the receiver find the
            // notification in arrNotificacoes.
            holderNotificacoes.lnlRecicleViewItemNotificacoes.setTag(position);
            holderNotificacoes.lnlRecicleViewItemNotificacoes.setOnClickListener(oblevexClick);

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            AlertaPadrao alertaPadrao = new AlertaPadrao(context, null);
            alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
    }

    @Override
    public int getItemCount() {
        return arrNotificacoes.size();
    }

    /**
     * Passes false as the third argument. Any exception from the receiver is logged and shown in a
     * dialog instead of being passed up.
     */
    @Override
    public void onClick(View v) {
        try {
            comunicacaoGeral.comunicaGeral(getClass(), v.getId(), false, v.getTag());
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            AlertaPadrao alertaPadrao = new AlertaPadrao(context, null);
            alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
    }

    // Descentralização de busca por componentes.
    public class HolderNotificacoes extends RecyclerView.ViewHolder {

        /**
         * Filled once in the holder constructor, so bind only sets text and visibility.
         */
        final TextView lblDataHora;
        final TextView lblTitulo;
        final TextView lblDescricao;
        final LinearLayout lnlRecicleViewItemNotificacoes;

        public HolderNotificacoes(View itemView) {
            super(itemView);
            lblDataHora = itemView.findViewById(R.id.lblDataHora);
            lblTitulo = itemView.findViewById(R.id.lblTitulo);
            lblDescricao = itemView.findViewById(R.id.lblDescricao);
            lnlRecicleViewItemNotificacoes = itemView.findViewById(R.id.lnlRecicleViewItemNotificacoes);

        }
    }
}
