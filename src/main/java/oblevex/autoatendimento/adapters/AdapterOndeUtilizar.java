/*
 * Shows a RecyclerView list of stores. Each row has a logo handled by Apoio.obtemImagemLoja from
 * the store's photo value, plus the store's name, phone and address. Rows are inflated from
 * lst_onde_utilizar and filled from the list handed to the constructor, which is read by reference
 * on every bind and count. onClick forwards a clicked view's id and tag to comunicacaoGeral along
 * with this adapter's class. A failure in any of these steps is logged and shown in a dialog
 * instead of being thrown.
 */
package oblevex.autoatendimento.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.DadosOndeUtilizar;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class AdapterOndeUtilizar extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Reassigned during every bind to a new OblevexClick built around this adapter.
     */
    @SuppressWarnings("unused")
    private OblevexClick oblevexClick = null;
    private Context context;
    private IComunicacaoGeral comunicacaoGeral;
    /**
     * Shared with the caller, not copied, and its size is the row count.
     */
    private ArrayList<DadosOndeUtilizar> arrOndeUtilizar;

    // Construtor inicializando as variáveis externas.
    public AdapterOndeUtilizar(Context c, IComunicacaoGeral comm, ArrayList<DadosOndeUtilizar> arrOndeUtiliz) {
        context = c;
        comunicacaoGeral = comm;
        arrOndeUtilizar = arrOndeUtiliz;
    }

    /**
     * Inflation passes attachToRoot as false because RecyclerView adds the row itself. When it
     * throws, the error is logged, a dialog is shown and the method returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HolderOndeUtilizar holder = null;
        // View navegável.
        View view;

        try {

            // Faz carregamento de arquivo xml com os dados da view (item) e associa a um layout de recicleview.
            view = LayoutInflater.from(context).inflate(R.layout.lst_onde_utilizar, parent, false);

            // Descentraliza métodos da classe principal para uma classe "secundária".
            holder = new HolderOndeUtilizar(view);

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            AlertaPadrao alertaPadrao = new AlertaPadrao(context, null);
            alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {

            //-- inicializa elementos.
            HolderOndeUtilizar holderOndeUtilizar = (HolderOndeUtilizar) holder;
            // Read by position, so the position must lie within the list's bounds; an out-of-range
            // index throws and is handled by the catch below.
            DadosOndeUtilizar ondeUtilizar = arrOndeUtilizar.get(position);

            // The logo is delegated to Apoio.obtemImagemLoja, which gets the row's ImageView and
            // the store's sDsFoto value.
            Apoio.obtemImagemLoja(context, holderOndeUtilizar.imgLogo, ondeUtilizar.sDsFoto);

            // Every text is set on each bind, so a recycled row shows only this store's data.
            holderOndeUtilizar.lblEndereco.setText(ondeUtilizar.sDsEndereco);
            holderOndeUtilizar.lblNomeLoja.setText(ondeUtilizar.sDsNomeLoja);
            holderOndeUtilizar.lblTelefone.setText(ondeUtilizar.sDsTelefone);

            oblevexClick = new OblevexClick(this);

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            AlertaPadrao alertaPadrao = new AlertaPadrao(context, null);
            alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
    }

    @Override
    public int getItemCount() {
        return arrOndeUtilizar.size();
    }

    /**
     * Evento de click.
     * @param v Retorna view de click.
     */
    @Override
    public void onClick(View v) {
        // Sends the class, the view id, false and the view's tag. Exceptions from the receiver
        // stay inside this method.
        try {
            comunicacaoGeral.comunicaGeral(getClass(), v.getId(), false, v.getTag());
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            AlertaPadrao alertaPadrao = new AlertaPadrao(context, null);
            alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
    }

    // Descentralização da busca por componentes.
    public class HolderOndeUtilizar extends RecyclerView.ViewHolder {

        /**
         * Found once in the constructor, and bind reuses these references for every store shown in
         * the row.
         */
        final LinearLayout lnlRecicleViewOndeUtilizar;
        final ImageView imgLogo;
        final TextView lblNomeLoja;
        final TextView lblTelefone;
        final TextView lblEndereco;

        public HolderOndeUtilizar(View itemView) {
            super(itemView);
            lnlRecicleViewOndeUtilizar = itemView.findViewById(R.id.lnlRecicleViewOndeUtilizar);
            imgLogo = itemView.findViewById(R.id.imgLogo);
            lblNomeLoja = itemView.findViewById(R.id.lblNomeLoja);
            lblTelefone = itemView.findViewById(R.id.lblTelefone);
            lblEndereco = itemView.findViewById(R.id.lblEndereco);

        }
    }
}
