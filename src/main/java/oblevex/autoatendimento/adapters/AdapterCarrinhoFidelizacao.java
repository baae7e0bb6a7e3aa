/*
 * Shows the loyalty offers that can be applied to the cart as cards built from
 * lst_carrinho_fidelizacao, one per FidelizacaoControleCarrinho. Each bind paints the top and
 * bottom strips and the selected card's stroke in the store's personalised colour when
 * personalisation is on, and in the app colour otherwise. It then writes the offer name, the
 * discount (percentage or currency), the validity date and a complement text chosen by minimum
 * value and loyalty type. When a card is tapped, onClick reads the position stored on it during
 * bind and passes that index, not the object, to IComunicacaoGeral. Every callback logs any
 * exception and shows a standard alert.
 */
package oblevex.autoatendimento.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.FidelizacaoControleCarrinho;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class AdapterCarrinhoFidelizacao extends RecyclerView.Adapter implements View.OnClickListener{

    private Context context;
    /**
     * Rebuilt on each bind; only the latest instance stays in this field.
     */
    private OblevexClick oblevexClick = null;
    private IComunicacaoGeral comunicacaoGeral;
    /**
     * The caller's list, indexed by adapter position. The position sent on click refers to this
     * list.
     */
    private ArrayList<FidelizacaoControleCarrinho> arrFidelizacoesControle;
    /**
     * Read only for its personalisation settings, which decide the strip and stroke colours.
     */
    private Loja loja;


    /**
     * Resolves the card, its labels, the two coloured strips and the discount area once per
     * holder.
     */
    public class HolderCarrinhoFidelizacao extends RecyclerView.ViewHolder {

        final LinearLayout lnlViewItemFidelizacaoControle;
        final MaterialCardView crdFidelizacaoControle;
        final TextView lblNomeFidelizacao, lblDataValidade, lblPrecoDesconto, lblComplementoCarrinho;
        final View viewSuperiorCarrinhoFidelizacao, viewInferiorCarrinhoFidelizacao;
        final LinearLayout lnlAreaPrecoDesconto;

        public HolderCarrinhoFidelizacao(View itemView) {
            super(itemView);
            this.lnlViewItemFidelizacaoControle = (LinearLayout) itemView.findViewById(R.id.lnlViewItemFidelizacaoControle);
            this.crdFidelizacaoControle = (MaterialCardView) itemView.findViewById(R.id.crdFidelizacaoControle);
            this.lblNomeFidelizacao = (TextView) itemView.findViewById(R.id.lblNomeFidelizacao);
            this.lblDataValidade = (TextView) itemView.findViewById(R.id.lblDataValidade);
            this.lblPrecoDesconto = (TextView) itemView.findViewById(R.id.lblPrecoDesconto);
            this.lblComplementoCarrinho = (TextView) itemView.findViewById(R.id.lblComplementoCarrinho);
            this.viewSuperiorCarrinhoFidelizacao = (View) itemView.findViewById(R.id.viewSuperiorCarrinhoFidelizacao);
            this.viewInferiorCarrinhoFidelizacao = (View) itemView.findViewById(R.id.viewInferiorCarrinhoFidelizacao);
            this.lnlAreaPrecoDesconto = (LinearLayout) itemView.findViewById(R.id.lnlAreaPrecoDesconto);
        }
    }

    public AdapterCarrinhoFidelizacao(Context context, IComunicacaoGeral _comunicacaoGeral, ArrayList<FidelizacaoControleCarrinho> _arrFidelizacoesControle, Loja _loja) {
        this.context = context;
        this.arrFidelizacoesControle = _arrFidelizacoesControle;
        this.comunicacaoGeral = _comunicacaoGeral;
        this.loja = _loja;
    }

    /**
     * Uses one row layout for every viewType and lets RecyclerView attach the inflated view.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HolderCarrinhoFidelizacao holderCarrinhoFidelizacao = null;
        try {
            View layoutView = LayoutInflater.from(context).inflate(R.layout.lst_carrinho_fidelizacao, parent, false);
            holderCarrinhoFidelizacao = new HolderCarrinhoFidelizacao(layoutView);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            AlertaPadrao alerta = new AlertaPadrao(context, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
        return holderCarrinhoFidelizacao;
    }

    /**
     * The colour, discount, date, complement, stroke and click tag steps run in that order.
     * Visibility of the discount area can be changed by more than one step, and the last one to
     * run decides.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {

            HolderCarrinhoFidelizacao holderCarrinhoFidelizacao = (HolderCarrinhoFidelizacao) holder;

            // Personalisation applies only when the store, its personalizacao and the flag value 1
            // are all present. Color.parseColor throws on a string it cannot read, such as one
            // without the leading #, and the catch below then ends the bind early.
            if(loja != null && loja.personalizacao != null && loja.personalizacao.iFlPersonalizarAutoatend == 1) {
                holderCarrinhoFidelizacao.viewSuperiorCarrinhoFidelizacao.setBackgroundColor(Color.parseColor(loja.personalizacao.sDsCorApp));
                holderCarrinhoFidelizacao.viewInferiorCarrinhoFidelizacao.setBackgroundColor(Color.parseColor(loja.personalizacao.sDsCorApp));
            }
            else {
                holderCarrinhoFidelizacao.viewSuperiorCarrinhoFidelizacao.setBackgroundColor(context.getResources().getColor(R.color.cor_app));
                holderCarrinhoFidelizacao.viewInferiorCarrinhoFidelizacao.setBackgroundColor(context.getResources().getColor(R.color.cor_app));
            }

            FidelizacaoControleCarrinho fidelizacaoControleCarrinho = arrFidelizacoesControle.get(position);

            holderCarrinhoFidelizacao.lblNomeFidelizacao.setText(fidelizacaoControleCarrinho.sDsFidelizacao);

            // Type 2 never shows a discount area. Every other type shows it here, although the
            // complement step below may hide it again for type 3.
            if (fidelizacaoControleCarrinho.iFlTipoFidelizacao != 2) {

                holderCarrinhoFidelizacao.lnlAreaPrecoDesconto.setVisibility(View.VISIBLE);

                // Value 0 shows the raw number as a percentage and value 1 formats it as currency
                // with two decimals. Only these two values write lblPrecoDesconto.
                switch (fidelizacaoControleCarrinho.iFlTipoDesconto) {
                    case 0: {
                        holderCarrinhoFidelizacao.lnlAreaPrecoDesconto.setVisibility(View.VISIBLE);
                        holderCarrinhoFidelizacao.lblPrecoDesconto.setVisibility(View.VISIBLE);
                        // Example: dNrValorDesconto 10 is a double, so the concatenation gives
                        // 10.0% followed by the de and desconto strings.
                        holderCarrinhoFidelizacao.lblPrecoDesconto.setText(fidelizacaoControleCarrinho.dNrValorDesconto + "%" + " " + context.getString(R.string.de) + " " + context.getString(R.string.desconto));
                        break;
                    }

                    case 1: {
                        // Example: a value of 5 becomes the tipo_moeda currency with 2 decimals,
                        // followed by a space and the de string, then a space and the desconto
                        // string.
                        String sValorPreco = Apoio.formataNumeroComMoedaV2(fidelizacaoControleCarrinho.dNrValorDesconto, context.getString(R.string.tipo_moeda), 2);
                        String sDe = " " + context.getString(R.string.de);
                        String sDesc = " " + context.getString(R.string.desconto);
                        holderCarrinhoFidelizacao.lblPrecoDesconto.setText(sValorPreco + sDe + sDesc);
                        break;
                    }
                }

            } else {
                holderCarrinhoFidelizacao.lnlAreaPrecoDesconto.setVisibility(View.GONE);
            }

            // The validity date is formatted without the time of day, after the valido_ate prefix.
            holderCarrinhoFidelizacao.lblDataValidade.setText(context.getString(R.string.valido_ate) + " " + Apoio.formataDataSemHorario(context, fidelizacaoControleCarrinho.calDtValidade, false));

            /**
             * Caso exista valor mínimo, o campo lblComplementoCarrinho recebe o texto de valor mínimo para usar fidelidade, com {0} trocado por dValorMinimo
             */
            if (fidelizacaoControleCarrinho.dValorMinimo > 0) {

                holderCarrinhoFidelizacao.lblComplementoCarrinho.setVisibility(View.VISIBLE);
                String sTexto = context.getString(R.string.valor_minimo_fidelidade).replace("{0}", Apoio.formataNumeroComMoedaV2(fidelizacaoControleCarrinho.dValorMinimo, context.getString(R.string.tipo_moeda), 2));
                holderCarrinhoFidelizacao.lblComplementoCarrinho.setText(sTexto);
            } else {
                // Reached only when there is no minimum value. Types 2 and 3 get fixed point or
                // cashback messages and lose the discount area. Any other type hides the
                // complement entirely.
                if (fidelizacaoControleCarrinho.iFlTipoFidelizacao == 2) {
                    holderCarrinhoFidelizacao.lblComplementoCarrinho.setVisibility(View.VISIBLE);
                    holderCarrinhoFidelizacao.lnlAreaPrecoDesconto.setVisibility(View.GONE);
                    holderCarrinhoFidelizacao.lblComplementoCarrinho.setText(context.getString(R.string.msg_utilize_pontos_pedido));
                } else if (fidelizacaoControleCarrinho.iFlTipoFidelizacao == 3) {

                    // For type 3 the discount area was made visible above. It is hidden only here,
                    // so a type 3 offer with a minimum value keeps showing it.
                    holderCarrinhoFidelizacao.lnlAreaPrecoDesconto.setVisibility(View.GONE);
                    holderCarrinhoFidelizacao.lblComplementoCarrinho.setVisibility(View.VISIBLE);

                    holderCarrinhoFidelizacao.lblComplementoCarrinho.setText(context.getText(R.string.msg_utilize_pontos_cashback));
                }else{
                    holderCarrinhoFidelizacao.lblComplementoCarrinho.setVisibility(View.GONE);
                    // Clearing the text as well as hiding it means a recycled holder carries no
                    // message from its previous offer.
                    holderCarrinhoFidelizacao.lblComplementoCarrinho.setText("");
                }
            }

            /**
             * Verifica se a fidelização foi selecionada colocando a cor do stroke de acordo com a cor do aplicativo/lojista
             */
            if (fidelizacaoControleCarrinho.bSelecionado) {
                // Uses the same colour rule as the strips, so the selected card's border matches
                // them.
                if(loja != null && loja.personalizacao != null && loja.personalizacao.iFlPersonalizarAutoatend == 1) {
                    holderCarrinhoFidelizacao.crdFidelizacaoControle.setStrokeColor(Color.parseColor(loja.personalizacao.sDsCorApp));
                }
                else {
                    holderCarrinhoFidelizacao.crdFidelizacaoControle.setStrokeColor(context.getResources().getColor(R.color.cor_app));
                }
            } else {
                //Coloca a borda cinza
                holderCarrinhoFidelizacao.crdFidelizacaoControle.setStrokeColor(Color.TRANSPARENT);
                // An unselected card drops its stroke colour and uses the grey border drawable
                // instead.
                holderCarrinhoFidelizacao.crdFidelizacaoControle.setBackground(context.getResources().getDrawable(R.drawable.borda_meus_enderecos_cinza));
            }

            // Stores the bind-time position on the tapped container. onClick reads it back from
            // that same tag.
            oblevexClick = new OblevexClick(this);
            holderCarrinhoFidelizacao.lnlViewItemFidelizacaoControle.setTag(R.id.tag_posicao_item, position);
            holderCarrinhoFidelizacao.lnlViewItemFidelizacaoControle.setOnClickListener(oblevexClick);

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            AlertaPadrao alerta = new AlertaPadrao(context, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
    }

    /**
     * The count comes straight from the caller's list on every call.
     */
    @Override
    public int getItemCount() {
        return arrFidelizacoesControle.size();
    }

    /**
     * Unboxes the Integer position tag before checking the id. Only the card container's id is
     * forwarded, with that position as the payload.
     */
    @Override
    public void onClick(View v){
        try {
            int iPosicao = (Integer)v.getTag(R.id.tag_posicao_item);

            int i = v.getId();
            if (i == R.id.lnlViewItemFidelizacaoControle) {
                comunicacaoGeral.comunicaGeral(getClass(), v.getId(), false, iPosicao);
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            AlertaPadrao alerta = new AlertaPadrao(context, null);
            alerta.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
    }
}
