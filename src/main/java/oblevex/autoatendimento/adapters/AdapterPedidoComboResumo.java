/*
 * Lists the products inside a combo summary, one row per ItemPedidoInfo showing only its product
 * name. It has no click handling. Rows are inflated from lst_pedido_combo_resumo and filled from
 * the list passed to the constructor.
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
import oblevex.autoatendimento.model.ItemPedidoInfo;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class AdapterPedidoComboResumo extends RecyclerView.Adapter {

    /**
     * Context used to inflate rows, read strings and find the log path when an error is reported.
     */
    private Context context;
    /**
     * The caller's list is kept by reference, and its size is the row count.
     */
    private ArrayList<ItemPedidoInfo> arrProdutos;

    // Construtor inicializando as variáveis externas.
    public AdapterPedidoComboResumo(Context c, ArrayList<ItemPedidoInfo> arrProd) {
        context = c;
        arrProdutos = arrProd;
    }

    /**
     * Inflates without attaching to the parent. On failure it logs the error, shows a dialog and
     * returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HolderResumo holder = null;
        // View navegável.
        View view;

        try {

            // Faz carregamento de arquivo xml com os dados da view (item) e associa a um layout de recicleview.
            view = LayoutInflater.from(context).inflate(R.layout.lst_pedido_combo_resumo, parent, false);

            // Descentraliza métodos da classe principal para uma classe "secundária".
            holder = new HolderResumo(view);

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
            // Expects the holder to come from onCreateViewHolder. A holder of a different type
            // throws ClassCastException, which the catch logs and shows in a dialog.
            HolderResumo holderResumo = (HolderResumo) holder;

            ItemPedidoInfo itemPedidoInfo = arrProdutos.get(position);

            // Only the product name is bound; the row's other view is left as it was inflated.
            holderResumo.lblProduto.setText(itemPedidoInfo.sDsProduto);

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            AlertaPadrao alertaPadrao = new AlertaPadrao(context, null);
            alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
    }

    @Override
    public int getItemCount() {
        return arrProdutos.size();
    }

    // Descentralização da busca por componentes.
    public class HolderResumo extends RecyclerView.ViewHolder {

        /**
         * Found once when the holder is created.
         */
        final TextView lblProduto;
        final LinearLayout lnlPrincipal;

        public HolderResumo(View itemView) {
            super(itemView);

            lblProduto = itemView.findViewById(R.id.lblProduto);
            lnlPrincipal = itemView.findViewById(R.id.lnlPrincipal);

        }
    }
}
