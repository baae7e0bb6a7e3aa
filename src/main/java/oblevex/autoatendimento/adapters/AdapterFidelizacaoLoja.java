/*
 * Shows one card per loyalty program (Fidelizacao) of a store in a RecyclerView and reports taps
 * on those cards back to the screen that owns the list. onCreateViewHolder inflates
 * lst_fidelizacao_loja into a HolderFidelizacaoLoja. onBindViewHolder fills that holder from
 * arrFidelizacoes at the given position. onClick forwards the clicked view id and the stored row
 * position to comunicacaoGeral. Colors come from the store's customization when it is switched on,
 * otherwise from the app color resource. A failure in any of these steps is logged to the error
 * file and shown in the standard alert dialog instead of being thrown.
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

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.Fidelizacao;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

/**
 * Uses the raw RecyclerView.Adapter type, so holders are cast back to HolderFidelizacaoLoja when
 * bound. The adapter is also the click listener that the clickable card views report to.
 */
public class AdapterFidelizacaoLoja extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    /**
     * Receives every click together with this class, the clicked view id and the row position.
     */
    private IComunicacaoGeral comunicacaoGeral;
    /**
     * Kept by reference, as passed to the constructor; binding and getItemCount read it directly.
     */
    private ArrayList<Fidelizacao> arrFidelizacoes;
    /**
     * May be null, in which case every row uses the default app color.
     */
    private Loja loja;
    /**
     * Replaced on each bind and shared by both clickable views of the row being bound.
     */
    private OblevexClick oblevexClick = null;

    public AdapterFidelizacaoLoja(Context context, IComunicacaoGeral comunicacaoGeral, ArrayList<Fidelizacao> arrFidelizacoes, Loja loja) {
        this.context = context;
        this.arrFidelizacoes = arrFidelizacoes;
        this.comunicacaoGeral = comunicacaoGeral;
        this.loja = loja;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        HolderFidelizacaoLoja holder = null;
        try {
            // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
            View v = LayoutInflater.from(context).inflate(R.layout.lst_fidelizacao_loja, viewGroup, false);

            holder = new HolderFidelizacaoLoja(v);
        } catch (Exception ex)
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
            // The cast holds because onCreateViewHolder only creates HolderFidelizacaoLoja.
            HolderFidelizacaoLoja holder = (HolderFidelizacaoLoja) vHolder;

            //verifica se a loja deve ser personalizada
            if (loja != null && loja.personalizacao != null && loja.personalizacao.iFlPersonalizarAutoatend == 1)
            {
                // sDsCorApp must be a string Color.parseColor accepts, such as "#FF5722". An
                // unparseable value throws into the catch below and leaves the rest of this row
                // unbound.
                holder.lblMaisInformacoes.setTextColor(Color.parseColor(loja.personalizacao.sDsCorApp));
                holder.lblVerRegulamento.setTextColor(Color.parseColor(loja.personalizacao.sDsCorApp));
                holder.viewSuperiorFidelizacaoLoja.setBackgroundColor(Color.parseColor(loja.personalizacao.sDsCorApp));
                holder.viewInferiorFidelizacaoLoja.setBackgroundColor(Color.parseColor(loja.personalizacao.sDsCorApp));
            }
            else
            {
                // Default branch, used when loja or its personalizacao is null or the
                // customization flag is not 1.
                holder.lblMaisInformacoes.setTextColor(ContextCompat.getColor(context, R.color.cor_app));
                holder.lblVerRegulamento.setTextColor(ContextCompat.getColor(context, R.color.cor_app));
                holder.viewSuperiorFidelizacaoLoja.setBackgroundColor(ContextCompat.getColor(context, R.color.cor_app));
                holder.viewInferiorFidelizacaoLoja.setBackgroundColor(ContextCompat.getColor(context, R.color.cor_app));
            }

            Fidelizacao fidelizacao = arrFidelizacoes.get(position);

            holder.lblNomeFidelizacao.setText(fidelizacao.sDsFidelizacao);

            // Picks the instruction line by program type. Each branch sets the instruction area's
            // visibility because holders are reused and would otherwise keep the previous row's
            // state.
            switch (fidelizacao.iFlTipo)
            {
                case 1://Quantidade de pedidos

                    holder.lnlAreaMensagemInstrucao.setVisibility(View.VISIBLE);

                    //Esconde o campo
                    holder.lblComplementoFidelizacao.setVisibility(View.GONE);

                    String sFrasePontuarProdutos = context.getString(R.string.faca);
                    holder.lblCompleteFaca.setText(sFrasePontuarProdutos);

                    // The cast truncates the goal, so 4.9 becomes 4 and the label reads "4 "
                    // before the pedidos text.
                    int iQtdProduto = (int)fidelizacao.dNrValorAtingirPedidoFidelizacao;

                    String sProduto = iQtdProduto + " ";

                    holder.lblQtdTotalProdutos.setText(sProduto);

                    String sPed = context.getString(R.string.pedidos_minusculo);
                    String sFrasePontuarProdutos2 = context.getString(R.string.e_ganhe_dois_pontos);
                    String sCompleteQtdProd = sPed + " " + sFrasePontuarProdutos2;
                    holder.lblCompletentoQtdTotal.setText(sCompleteQtdProd);

                    break;
                // lblComplementoFidelizacao is not hidden in this case; the else branch after the
                // switch hides it for this type.
                case 0: //Valor total

                    holder.lnlAreaMensagemInstrucao.setVisibility(View.VISIBLE);

                    String sFrasePontuar = context.getString(R.string.complete);
                    holder.lblCompleteFaca.setText(sFrasePontuar);

                    // Formats the goal as money with 2 decimals using the tipo_moeda string. A
                    // trailing space is added so it does not touch the "em ..." text in the next
                    // label.
                    String sValorPedido = Apoio.formataNumeroComMoedaV2(fidelizacao.dNrValorAtingirPedidoFidelizacao, context.getString(R.string.tipo_moeda), 2);
                    sValorPedido = sValorPedido + " ";

                    holder.lblQtdTotalProdutos.setText(sValorPedido);

                    String sPedido = context.getString(R.string.pedidos_minusculo);
                    String sFrasePontuarDois = context.getString(R.string.e_ganhe_dois_pontos);
                    // The "em " prefix is a literal here, while the remaining words come from
                    // string resources.
                    String sComplete = "em " + sPedido + " " + sFrasePontuarDois;
                    holder.lblCompletentoQtdTotal.setText(sComplete);


                    break;
                // Cashback shows only the informational text, with no goal line and no discount.
                case 3://Cashback

                    //não mostra campo
                    holder.lnlAreaMensagemInstrucao.setVisibility(View.GONE);

                    //Esconde o campo desconto
                    holder.lnlAreaPrecoDesconto.setVisibility(View.GONE);

                    //Mostra o campo informativo
                    holder.lblComplementoFidelizacao.setText(context.getString(R.string.msg_utilize_pontos_cashback));

                    //Mostra o campo
                    holder.lblComplementoFidelizacao.setVisibility(View.VISIBLE);

                    break;
                // Any other type, including 2 and -1, shows neither the instruction line nor the
                // informational text.
                default:

                    //não mostra campo
                    holder.lnlAreaMensagemInstrucao.setVisibility(View.GONE);
                    holder.lblComplementoFidelizacao.setVisibility(View.GONE);
                    break;
            }

            // Types 2, -1 and 3 never show a discount. Every other type goes on to the discount
            // switch, including an unknown type that fell to default above.
            if (fidelizacao.iFlTipo == 2 || fidelizacao.iFlTipo == -1 || fidelizacao.iFlTipo == 3)
                holder.lnlAreaPrecoDesconto.setVisibility(View.GONE);
            else
            {
                //Esconde o campo
                holder.lblComplementoFidelizacao.setVisibility(View.GONE);

                // iFlTipoDesconto 0 means a percentage and 1 means a currency amount; any other
                // value hides the discount area.
                switch (fidelizacao.iFlTipoDesconto)
                {
                    case 0:

                        holder.lnlAreaPrecoDesconto.setVisibility(View.VISIBLE);
                        double dDesconto = fidelizacao.dNrDesconto;
                        // Concatenating a double keeps the decimal, so a discount of 10 shows as
                        // "10.0%" followed by the de and desconto texts.
                        String sDesconto = dDesconto + "%";
                        String sDe = context.getString(R.string.de);
                        String sDescontoo = context.getString(R.string.desconto);
                        holder.lblPrecoDesconto.setText(sDesconto + " " + sDe + " " + sDescontoo);

                        break;
                    case 1:

                        holder.lnlAreaPrecoDesconto.setVisibility(View.VISIBLE);
                        // A discount of 5 is shown with the tipo_moeda currency and 2 decimals,
                        // followed by the de and desconto texts.
                        String sDescontoo1 = Apoio.formataNumeroComMoedaV2(fidelizacao.dNrDesconto,context.getString(R.string.tipo_moeda), 2);
                        String sDee = context.getString(R.string.de);
                        String sDescontoo2 = context.getString(R.string.desconto);
                        holder.lblPrecoDesconto.setText(sDescontoo1 + " " + sDee + " " + sDescontoo2);

                        break;
                    default:
                        holder.lnlAreaPrecoDesconto.setVisibility(View.GONE);
                        break;
                }
            }

            // The server text marks line breaks with "<br/>", which become newlines for the
            // TextView. A null sDsInformacoes throws into the catch.
            String sComplemento = fidelizacao.sDsInformacoes.replace("<br/>", "\n");
            holder.lblComplemento.setText(sComplemento);

                // The regulation link appears only when the regulation text is non-empty; a null
                // value throws into the catch.
                if (!fidelizacao.sDsRegulamentoFidelizacao.isEmpty())
                {
                    holder.lnlVerRegulamento.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.lnlVerRegulamento.setVisibility(View.GONE);
                }

            // bSelecionado is the row's expanded state. When expanded, the toggle label reads
            // ocultar, or produtos_inclusos for type 2; when collapsed, it reads mais_informacoes.
            if (fidelizacao.bSelecionado)
            {
                holder.lnlComplemento.setVisibility(View.VISIBLE);
                if (fidelizacao.iFlTipo == 2)
                    holder.lblMaisInformacoes.setText(context.getString(R.string.produtos_inclusos)); //Quando for fidelização por produto não mostra "informaçoes"
                else
                    holder.lblMaisInformacoes.setText(context.getString(R.string.ocultar));
            }
            else
            {
                holder.lnlComplemento.setVisibility(View.GONE);
                holder.lblMaisInformacoes.setText(context.getString(R.string.mais_informacoes));
            }

            //Tratamento de clique dos itens
            oblevexClick = new OblevexClick(this);

            //LinearLayout
            holder.lnlViewItemFidelizacaoControle.setTag(R.id.tag_posicao_item, position);
            // The position stored in the tag is the one at bind time, and onClick reads it back
            // under the same key.
            holder.lnlViewItemFidelizacaoControle.setOnClickListener(oblevexClick);

            //LinearLayout mostrar regulamento
            holder.lnlVerRegulamento.setTag(R.id.tag_posicao_item, position);
            // The regulation link uses the same listener; the receiver tells the two views apart
            // by the view id passed from onClick.
            holder.lnlVerRegulamento.setOnClickListener(oblevexClick);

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

        // The count follows the list directly, with no filtering.
        return arrFidelizacoes.size();
    }

    @Override
    public void onClick(View v) {
        try
        {
            // The third argument is always false here, and the tag carries the row position set
            // during bind.
            comunicacaoGeral.comunicaGeral(getClass(), v.getId(), false, v.getTag(R.id.tag_posicao_item));
        }
        catch (Exception ex)
        {
            //Exceção
            LogTrace.escreve(Oblevex.localErro(getClass(), ex), Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), ex), context.getString(R.string.atencao));
        }
    }

    /**
     * An inner class, so each holder references this adapter. It caches the view lookups once per
     * inflated item.
     */
    public class HolderFidelizacaoLoja extends RecyclerView.ViewHolder
    {
        final LinearLayout lnlViewItemFidelizacaoControle;
        final CardView crdFidelizacaoControle;
        final ImageView imgDesconto;
        final TextView lblNomeFidelizacao, lblQtdTotalProdutos, lblPrecoDesconto, lblComplemento, lblCompleteFaca, lblCompletentoQtdTotal,
                       lblMaisInformacoes, lblPorcentagemProgressBar, lblVerRegulamento, lblComplementoFidelizacao;
        final LinearLayout lnlAreaMensagemInstrucao, lnlAreaPrecoDesconto, lnlComplemento, lnlMaisInformacoes, lnlVerRegulamento;
        final View viewSuperiorFidelizacaoLoja, viewInferiorFidelizacaoLoja;

        /**
         * Each id must exist in lst_fidelizacao_loja. A missing id leaves its field null, and
         * binding then throws into the catch.
         */
        public HolderFidelizacaoLoja(@NonNull View itemView) {
            super(itemView);

            lnlViewItemFidelizacaoControle = itemView.findViewById(R.id.lnlViewItemFidelizacaoControle);
            crdFidelizacaoControle = itemView.findViewById(R.id.crdFidelizacaoControle);
            imgDesconto = itemView.findViewById(R.id.imgDesconto);
            lblQtdTotalProdutos = itemView.findViewById(R.id.lblQtdTotalProdutos);
            lblNomeFidelizacao = itemView.findViewById(R.id.lblNomeFidelizacao);
            lblComplemento = itemView.findViewById(R.id.lblComplemento);
            lnlComplemento = itemView.findViewById(R.id.lnlComplemento);
            lblPrecoDesconto = itemView.findViewById(R.id.lblPrecoDesconto);
            lblCompleteFaca = itemView.findViewById(R.id.lblCompleteFaca);
            lblCompletentoQtdTotal = itemView.findViewById(R.id.lblCompletentoQtdTotal);
            lblMaisInformacoes = itemView.findViewById(R.id.lblMaisInformacoes);
            lnlMaisInformacoes = itemView.findViewById(R.id.lnlMaisInformacoes);
            lnlVerRegulamento = itemView.findViewById(R.id.lnlVerRegulamento);
            lblVerRegulamento = itemView.findViewById(R.id.lblVerRegulamento);
            lblPorcentagemProgressBar = itemView.findViewById(R.id.lblPorcentagemProgressBar);
            viewSuperiorFidelizacaoLoja = itemView.findViewById(R.id.viewSuperiorFidelizacaoLoja);
            viewInferiorFidelizacaoLoja = itemView.findViewById(R.id.viewInferiorFidelizacaoLoja);
            lnlAreaMensagemInstrucao = itemView.findViewById(R.id.lnlAreaMensagemInstrucao);
            lnlAreaPrecoDesconto = itemView.findViewById(R.id.lnlAreaPrecoDesconto);
            lblComplementoFidelizacao = itemView.findViewById(R.id.lblComplementoFidelizacao);

        }
    }
}
