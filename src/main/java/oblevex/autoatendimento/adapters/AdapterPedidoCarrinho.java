/*
 * Shows the cart's items in a RecyclerView, each row with a product name, quantity, price and a
 * block of observations. Binding builds the observation text from the combo's component lines,
 * when the material is a combo, followed by the item's own observations. It hides the price when
 * either the product or the store asks for it. The edit icon, the delete icon and the row
 * container all carry the row position as their tag and share one listener built around this
 * adapter, and onClick forwards the clicked view's id and tag to comunicacaoGeral with true as the
 * third argument.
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
import oblevex.autoatendimento.model.PedidoCarrinhoItem;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class AdapterPedidoCarrinho extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Reassigned to a new OblevexClick on every bind, and the three clickable views of a row share
     * the instance made for that bind.
     */
    @SuppressWarnings("unused")
    private OblevexClick oblevexClick = null;
    private Context context;
    /**
     * This is the caller's own list, so items the caller adds or removes show up after the adapter
     * is notified.
     */
    private ArrayList<PedidoCarrinhoItem> arrProdutosCarrinho;
    private IComunicacaoGeral comunicacaoGeral;

    // Construtor inicializando as variáveis externas.
    public AdapterPedidoCarrinho(Context c, IComunicacaoGeral comm, ArrayList<PedidoCarrinhoItem> arrProdCarrinho) {
        context = c;
        arrProdutosCarrinho = arrProdCarrinho;
        comunicacaoGeral = comm;
    }

    /**
     * Each row comes from lst_pedido_carrinho, inflated without attaching it to the parent. A
     * failure is logged, shown in a dialog and yields null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HolderPedidoCarrinho holder = null;
        // View navegável.
        View view;

        try {

            // Faz carregamento de arquivo xml com os dados da view (item) e associa a um layout de recicleview.
            // Tela de cada item do carrinho.
            view = LayoutInflater.from(context).inflate(R.layout.lst_pedido_carrinho, parent, false);

            // Descentraliza métodos da classe principal para uma classe "secundária".
            holder = new HolderPedidoCarrinho(view);

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            AlertaPadrao alertaPadrao = new AlertaPadrao(context, null);
            alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }

        return holder;
    }

    /**
     * Host do ViewHolder propriamente dito.
     *
     * @param holder   View holder
     * @param position Posição do array
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {

            double dNrPrecoTotal;
            String sObservacao;

            //-- inicializa elementos.
            HolderPedidoCarrinho holderPedidoCarrinho = (HolderPedidoCarrinho) holder;
            PedidoCarrinhoItem pedidoCarrinhoItem = arrProdutosCarrinho.get(position);

            ArrayList<String> arrObservacoesTotal = new ArrayList<>();

            // Uses the item's stored total as it is; no price is computed here from the quantity.
            dNrPrecoTotal = pedidoCarrinhoItem.dNrPrecoTotal;

            // The price is hidden when the material's flag is 1 or the store's cart flag is 1.
            // Both branches set visibility, so recycled rows don't keep the other state. The store
            // data is fetched from Apoio on every bind.
            if (pedidoCarrinhoItem.material.iFlEscondePreco == 1 || Apoio.retornaDadosLoja(context).iFlEsconderPrecoCarrinhoAutoatend == 1) {
                holderPedidoCarrinho.lblPrecoProduto.setVisibility(View.GONE);
            } else {
                holderPedidoCarrinho.lblPrecoProduto.setVisibility(View.VISIBLE);
            }

            //plota produto a produto em observacoesTotal
            if (pedidoCarrinhoItem.material.bCombo) {
                // Combo component lines come first, ahead of the item's own observations.
                arrObservacoesTotal.addAll(Apoio.montarArrayObservacoesCombo(pedidoCarrinhoItem.material));
            }

            //plota no campo observação tudo que estiver no array de observação
            arrObservacoesTotal.addAll(pedidoCarrinhoItem.arrObservacoes);

            // Example: with no combo and an empty arrObservacoes, the total list is empty and the
            // observation block is hidden.
            if (arrObservacoesTotal.size() > 0)
                holderPedidoCarrinho.lnlObservacoes.setVisibility(View.VISIBLE);
            else
                holderPedidoCarrinho.lnlObservacoes.setVisibility(View.GONE);

            // Each entry gets a newline after it. Example: entries A and B build A, newline, B,
            // newline, and the final newline is removed below so the text ends with B.
            sObservacao = "";
            for (String obs : arrObservacoesTotal) {
                sObservacao += obs + "\n";
            }
            // remove o ultimo \n do string
            if (sObservacao.length() > 0) {
                // Removes only the last character, which is always the newline added after the
                // last entry. An empty string is skipped by the check above.
                sObservacao = sObservacao.substring(0, sObservacao.length() - 1);
            }

            //-- coloca produto.
            holderPedidoCarrinho.lblProduto.setText(pedidoCarrinhoItem.material.sDescNome);

            //-- coloca quantidade do produto.
            holderPedidoCarrinho.lblQuantidadeProduto.setText(String.valueOf(pedidoCarrinhoItem.material.iQuantidade) + context.getString(R.string.letra_x));

            //-- coloca observação.
            holderPedidoCarrinho.lblObservacoes.setText(sObservacao);

            //-- Coloca total do produto.
            holderPedidoCarrinho.lblPrecoProduto.setText(Apoio.formataNumeroComMoedaV2(dNrPrecoTotal, context.getString(R.string.tipo_moeda), 2));

            oblevexClick = new OblevexClick(this);

            // The edit icon, the delete icon and the whole row get the same position tag, so
            // onClick tells them apart only by view id.
            holderPedidoCarrinho.imgEditar.setTag(position);
            holderPedidoCarrinho.imgEditar.setOnClickListener(oblevexClick);

            holderPedidoCarrinho.imgExcluir.setTag(position);
            holderPedidoCarrinho.imgExcluir.setOnClickListener(oblevexClick);

            holderPedidoCarrinho.lnlRecicleViewItemCarrinho.setTag(position);
            holderPedidoCarrinho.lnlRecicleViewItemCarrinho.setOnClickListener(oblevexClick);

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            AlertaPadrao alertaPadrao = new AlertaPadrao(context, null);
            alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
    }

    /**
     * The row count follows the caller's list size at the moment RecyclerView asks.
     */
    @Override
    public int getItemCount() {
        return arrProdutosCarrinho.size();
    }

    /**
     * Evento de click.
     * @param v Retorna view de click.
     */
    @Override
    public void onClick(View v) {
        // Passes true as the third argument, together with the tapped view's id and its position
        // tag.
        try {
            comunicacaoGeral.comunicaGeral(getClass(), v.getId(), true, v.getTag());
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            AlertaPadrao alertaPadrao = new AlertaPadrao(context, null);
            alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
    }

    // Descentralização da busca por componentes.
    public class HolderPedidoCarrinho extends RecyclerView.ViewHolder {

        /**
         * Found once for each inflated row. lnlObservacoes is the block that is shown or hidden
         * along with the observations.
         */
        final TextView lblProduto;
        final ImageView imgEditar;
        final ImageView imgExcluir;
        final TextView lblQuantidadeProduto;
        final TextView lblObservacoes;
        final TextView lblPrecoProduto;
        final LinearLayout lnlRecicleViewItemCarrinho;
        final LinearLayout lnlObservacoes;

        public HolderPedidoCarrinho(View itemView) {
            super(itemView);

            lblProduto = itemView.findViewById(R.id.lblProduto);
            imgEditar = itemView.findViewById(R.id.imgEditar);
            imgExcluir = itemView.findViewById(R.id.imgExcluir);
            lblQuantidadeProduto = itemView.findViewById(R.id.lblQuantidadeProduto);
            lblObservacoes = itemView.findViewById(R.id.lblObservacoes);
            lblPrecoProduto = itemView.findViewById(R.id.lblPrecoProduto);
            lnlRecicleViewItemCarrinho = itemView.findViewById(R.id.lnlRecicleViewItemCarrinho);
            lnlObservacoes = itemView.findViewById(R.id.lnlObservacoes);

        }
    }
}
