/*
 * RecyclerView adapter that turns each element of a list of Fidelizacao objects into one inflated
 * row, reading the list by index on every bind. Accents take the store's own color when the Loja
 * passed in has personalization switched on, and fall back to the app color resource otherwise.
 * Each row shows either a points total (types 2 and 3) or a progress bar toward a target (any
 * other type), plus a complement text built from minimum value, material and validity date, shown
 * only while the item is selected. Clicks on the row or its regulation area come back to this
 * adapter's onClick, which forwards the clicked view id and the bound position to the
 * IComunicacaoGeral given at construction. Every callback catches its own exceptions, writes them
 * to the log file and shows a warning dialog instead of rethrowing.
 */
package oblevex.autoatendimento.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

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
 * The adapter is its own click listener; bind hands it to an OblevexClick wrapper, and the
 * wrapper's clicks end in onClick below.
 */
public class AdapterFidelizacao extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private ArrayList<Fidelizacao> arrFidelizacoes;
    private IComunicacaoGeral comunicacaoGeral;
    /**
     * Starts null and is replaced with a new wrapper on every bind, so it only ever holds the
     * wrapper from the latest bind.
     */
    private OblevexClick oblevexClick = null;
    /**
     * May be null; bind checks it before reading any personalization fields.
     */
    private Loja loja;

    /**
     * The list is kept by reference, so getItemCount and bind always read its current contents
     * rather than a snapshot taken here.
     */
    public AdapterFidelizacao(Context context,
                              IComunicacaoGeral comunicacaoGeral,
                              ArrayList<Fidelizacao> arrFidelizacoes,
                              Loja loja) {
        this.context = context;
        this.arrFidelizacoes = arrFidelizacoes;
        this.comunicacaoGeral = comunicacaoGeral;
        this.loja = loja;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {
        HolderFidelizacao holder = null;
        try {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // passed only so the layout params resolve against it.
            View view = LayoutInflater.from(context).inflate(R.layout.lst_fidelizacao,
                    parent,
                    false);
            holder = new HolderFidelizacao(view);
        } catch (Exception exc) {
            // On failure the error is logged and shown, and the method returns the holder variable
            // as it was, still null.
            LogTrace.escreve(Oblevex.localErro(getClass(), exc), Apoio.getPathLogs(context),
                    Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), exc),
                    context.getString(R.string.atencao));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            HolderFidelizacao holderFidelizacao = (HolderFidelizacao) holder;

            // Personalization counts only when loja and its personalizacao are both non-null and
            // the flag is exactly 1; any other flag value uses the app color. Color.parseColor
            // throws IllegalArgumentException on a color string it cannot parse, which lands in
            // the catch at the end of this method.
            boolean bLojaPersonalizada = (loja != null
                    && loja.personalizacao != null
                    && loja.personalizacao.iFlPersonalizarAutoatend == 1);

            //Se tiver personalizacao de Loja
            if (bLojaPersonalizada) {
                // The same store color is applied to both link labels and to the progress bar tint
                // so the row's accents match.
                holderFidelizacao.lblMaisInformacoes
                        .setTextColor(Color.parseColor(loja.personalizacao.sDsCorApp));

                holderFidelizacao.lblVerRegulamento
                        .setTextColor(Color.parseColor(loja.personalizacao.sDsCorApp));

                //ProgressBar
                holderFidelizacao
                        .progressBar
                        .setProgressTintList(
                        ColorStateList.valueOf(Color.parseColor(loja.personalizacao.sDsCorApp)));
            } else {
                holderFidelizacao.lblMaisInformacoes
                        .setTextColor(ContextCompat.getColor(context, R.color.cor_app));

                holderFidelizacao.lblVerRegulamento
                        .setTextColor(ContextCompat.getColor(context, R.color.cor_app));

                //ProgressBar
                holderFidelizacao
                        .progressBar
                        .setProgressTintList(
                        ColorStateList.valueOf(context.getResources().getColor(R.color.cor_app)));
            }

            // The position comes from RecyclerView and lies below getItemCount, which is the size
            // of this same list.
            Fidelizacao fidelizacao = arrFidelizacoes.get(position);

            //Carrega imagem
            Apoio.obtemImagemLoja(context,
                    holderFidelizacao.imgLoja,
                    fidelizacao.sUrlImagemLoja);

            holderFidelizacao.lblNomeFidelizacao.setText(fidelizacao.sDsFidelizacao);

            holderFidelizacao.lblLoja.setText(fidelizacao.sDsLoja);

            //Se for tipo de pontos de fidelidade - Quantidades de pedidos ou Valor pedidos
            if (fidelizacao.iFlTipo == 2 || fidelizacao.iFlTipo == 3) {

                holderFidelizacao
                        .lnlAreaProgressoFidelizacao.setVisibility(View.GONE);

                holderFidelizacao
                        .lnlAreaPontosUsuario.setVisibility(View.VISIBLE);

                // Type 2 truncates toward zero before concatenating: 12.9 becomes "12" followed by
                // the pontos string.
                if (fidelizacao.iFlTipo == 2) {
                    holderFidelizacao
                            .lblQtdePontosUsuario
                            .setText(
                                    ((int) fidelizacao.dNrValorPedidoQtdeUtilizado) +
                                            context.getString(R.string.pontos));
                } else if (fidelizacao.iFlTipo == 3) {
                    // %.2f follows the default locale, so in a comma-decimal locale 7.5 first
                    // formats as "7,50"; the replace turns it into "7.50" so the separator is
                    // always a dot.
                    holderFidelizacao
                            .lblQtdePontosUsuario
                            .setText(
                                    String.format(
                                            "%.2f",
                                            (float) fidelizacao.dNrValorPedidoQtdeUtilizado)
                                            .replace(",", ".") +
                                            context.getString(R.string.pontos));
                }

                //Atualiza cor da linha
                holderFidelizacao
                        .viewLinha
                        .setBackgroundColor(
                                bLojaPersonalizada
                                        ? Color.parseColor(loja.personalizacao.sDsCorApp)
                                        : context.getResources().getColor(R.color.cor_app));

            } else {//Se for tipo de valores - Progressbar
                // Every type other than 2 and 3, including 1, reaches this progress-bar branch.
                String sTextoProgressBar;

                //Se desconto for em dinheiro
                if (fidelizacao.iFlTipoDesconto == 1) {
                    // Only iFlTipoDesconto 1 is formatted as money with two decimals; every other
                    // value is treated as a percentage.
                    sTextoProgressBar = (Apoio.formataNumeroComMoedaV2(fidelizacao.dNrDesconto,
                            context.getString(R.string.tipo_moeda),
                            2) + " " + context.getString(R.string.de) + " " +
                            context.getString(R.string.desconto));
                } else { //Se for porcentagem
                    // The percentage concatenates the raw double, so a discount of 10 renders as
                    // "10.0%" followed by the de and desconto strings.
                    sTextoProgressBar = (fidelizacao.dNrDesconto + "% " +
                            context.getString(R.string.de) + " " +
                            context.getString(R.string.desconto));
                }

                //Atualiza texto
                holderFidelizacao
                        .lblPrecoDesconto
                        .setText(sTextoProgressBar);

                // The bar below uses ceil of both target and used amounts as max and progress, so
                // a target of 49.2 gives a max of 50; ProgressBar caps progress at max when the
                // used amount passes the target.
                holderFidelizacao
                        .lnlAreaProgressoFidelizacao.setVisibility(View.VISIBLE);

                holderFidelizacao
                        .lnlAreaPontosUsuario.setVisibility(View.GONE);

                //Se o pedido for maior ou igual ao atingido do planto da Fidelizaçao
                if (fidelizacao.dNrValorPedidoQtdeUtilizado >=
                        fidelizacao.dNrValorAtingirPedidoFidelizacao) {
                    // Reaching or passing the target always reads 100%, which keeps the label from
                    // going above 100 and skips the division below when the target is 0 and the
                    // used amount is not negative.
                    holderFidelizacao
                            .lblPorcentagemProgressBar.setText(
                                    "100%");
                } else {
                    //Porcentagem de completo
                    int iPorcentagem =
                            (int) Math.floor((fidelizacao.dNrValorPedidoQtdeUtilizado * 100)
                                    / fidelizacao.dNrValorAtingirPedidoFidelizacao);

                    // The percentage is floored, so 37.5 of 50 gives floor(3750 / 50) = 75%, and
                    // 49.9 of 50 shows 99%; 100% comes only from the branch above.
                    holderFidelizacao
                            .lblPorcentagemProgressBar
                            .setText(iPorcentagem +
                                    context.getString(R.string.porcetagem_character));
                }
                //Atualiza maximo
                holderFidelizacao
                        .progressBar
                        .setMax((int) Math.ceil(fidelizacao.dNrValorAtingirPedidoFidelizacao));

                //Atualiza progresso
                holderFidelizacao
                        .progressBar
                        .setProgress((int) Math.ceil(fidelizacao.dNrValorPedidoQtdeUtilizado));

                //Se o valor do pedido for maior que o necessario
                double dValorSeguro =
                        fidelizacao.dNrValorPedidoQtdeUtilizado > fidelizacao.dNrValorAtingirPedidoFidelizacao
                                ? fidelizacao.dNrValorAtingirPedidoFidelizacao
                                : fidelizacao.dNrValorPedidoQtdeUtilizado;

                //Se for quantidade de pedidos
                if (fidelizacao.iFlTipo == 1) {
                    // dValorSeguro clamps the used amount to the target, so 12 orders against a
                    // target of 10 shows 10, the de string, 10, and the pedidos string; both
                    // numbers are rounded to the nearest whole value.
                    holderFidelizacao.lblQtdProgressBar
                            .setText(((int) Math.round(dValorSeguro) +
                                    " " + context.getString(R.string.de) + " " +
                                    ((int) Math.round(fidelizacao.dNrValorAtingirPedidoFidelizacao)) +
                                    " " + context.getString(R.string.pedidos)));
                } else { //Se for valor
                    // For value-based programs both the clamped used amount and the target are
                    // shown as money with two decimals.
                    holderFidelizacao.lblQtdProgressBar
                            .setText(Apoio.formataNumeroComMoedaV2(dValorSeguro,
                                    context.getString(R.string.tipo_moeda),
                                    2) +
                                    " " + context.getString(R.string.de) + " " +
                                    Apoio.formataNumeroComMoedaV2(
                                            fidelizacao.dNrValorAtingirPedidoFidelizacao,
                                            context.getString(R.string.tipo_moeda),
                                            2));
                }

                // The progress branch always uses the grey line color, even for a personalized
                // store; only the points branch tints the line with the store color.
                holderFidelizacao
                        .viewLinha
                        .setBackgroundColor(context
                                .getResources()
                                .getColor(R.color.cor_cinza_linhas));

            }

            //Atualiza complemento
            String sTextoMaterialNecessario;
            //Se tiver material necessario e valor minimo
            if (!fidelizacao.sDsMaterial.isEmpty() &&
                    fidelizacao.dValorMinimo > 0) {
                {
                    // Four cases are chosen by whether sDsMaterial is non-empty and dValorMinimo
                    // is positive; here both hold, and placeholders {0}, {1} and {2} take the
                    // validity date, the trimmed material and the minimum amount. sDsMaterial must
                    // not be null, since isEmpty on null throws into the outer catch.
                    sTextoMaterialNecessario =
                            context.getString(R.string.valor_minimo_fidelidade_por_material_validade)
                                    .replace("{0}",
                                            Apoio.formataDataSemHorario(context,
                                                    fidelizacao.calDtValidade,
                                                    false))
                                    .replace("{1}", fidelizacao.sDsMaterial.trim())
                                    .replace("{2}",
                                            Apoio.formataNumeroComMoedaV2(fidelizacao.dValorMinimo,
                                                    context.getString(R.string.tipo_moeda),
                                                    2));
                }
            } else if (fidelizacao.dValorMinimo > 0) {
                {
                    // With only a minimum amount, {1} holds the formatted minimum rather than a
                    // material.
                    sTextoMaterialNecessario =
                            context.getString(R.string.valor_minimo_fidelidade_validade)
                                    .replace("{0}",
                                            Apoio.formataDataSemHorario(context,
                                                    fidelizacao.calDtValidade,
                                                    false))
                                    .replace("{1}",
                                            Apoio.formataNumeroComMoedaV2(fidelizacao.dValorMinimo,
                                                    context.getString(R.string.tipo_moeda),
                                                    2));
                }
            } else if (!fidelizacao.sDsMaterial.isEmpty()) {
                {
                    // With only material, {1} holds the trimmed material and no amount appears.
                    sTextoMaterialNecessario =
                            context.getString(R.string.material_necessario_fidelidade_validade)
                                    .replace("{0}",
                                            Apoio.formataDataSemHorario(context,
                                                    fidelizacao.calDtValidade,
                                                    false))
                                    .replace("{1}", fidelizacao.sDsMaterial.trim());
                }
            } else {
                {
                    // With neither, the text is just the valido_ate string and the date, joined by
                    // a space.
                    sTextoMaterialNecessario = (context.getString(R.string.valido_ate) + " " +
                            Apoio.formataDataSemHorario(context,
                                    fidelizacao.calDtValidade,
                                    false));
                }
            }
            holderFidelizacao
                    .lblComplemento
                    .setText(sTextoMaterialNecessario);

            //Se tiver regulmento de fidelizacao
            if (!fidelizacao.sDsRegulamentoFidelizacao.isEmpty()) {
                // The regulation link shows only for a non-empty regulation text, and that field
                // must not be null.
                holderFidelizacao
                        .lnlVerRegulamento
                        .setVisibility(View.VISIBLE);
            } else {
                holderFidelizacao
                        .lnlVerRegulamento
                        .setVisibility(View.GONE);
            }

            //Se tiver seleciondo exibe o complemento
            if (fidelizacao.bSelecionado) {
                // A selected item opens the complement area and the label offers to hide it; an
                // unselected one shows the mais_informacoes text instead.
                holderFidelizacao.lnlComplemento.setVisibility(View.VISIBLE);
                holderFidelizacao
                        .lblMaisInformacoes
                        .setText(context.getString(R.string.ocultar));
            } else {
                holderFidelizacao.lnlComplemento.setVisibility(View.GONE);
                holderFidelizacao
                        .lblMaisInformacoes
                        .setText(context.getString(R.string.mais_informacoes));
            }


            // A new wrapper is made on each bind and is given to both clickable views of this row.
            oblevexClick = new OblevexClick(this);
            //Identiticação dos componentes
            holderFidelizacao.
                    lnlRecicleViewItemFidelizacao.setTag(R.id.tag_posicao_item, position);
            // The position tag is rewritten on every bind, so a recycled row reports the position
            // it now shows; onClick reads it back under the same key.
            holderFidelizacao.
                    lnlRecicleViewItemFidelizacao.setOnClickListener(oblevexClick);

            // The row and the regulation area share the same tag key, so onClick tells them apart
            // only by view id.
            holderFidelizacao.
                    lnlVerRegulamento.setTag(R.id.tag_posicao_item, position);
            holderFidelizacao.
                    lnlVerRegulamento.setOnClickListener(oblevexClick);

        } catch (Exception exc) {
            // A failure part-way through leaves the row with whatever was already set on it,
            // possibly data from an earlier recycled item.
            LogTrace.escreve(Oblevex.localErro(getClass(), exc),
                    Apoio.getPathLogs(context),
                    Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), exc),
                    context.getString(R.string.atencao));
        }
    }

    @Override
    public int getItemCount() {
        // The count is read from the shared list each time, so it follows changes made to that
        // list.
        return arrFidelizacoes.size();
    }

    @Override
    public void onClick(View v) {
        // The receiver gets this class, the clicked view's id, the literal false, and the position
        // tag as an Object, which bind stored as an Integer.
        try {
            //envia posição do clique
            comunicacaoGeral
                    .comunicaGeral(
                            getClass(),
                            v.getId(),
                            false,
                            v.getTag(R.id.tag_posicao_item));

        } catch (Exception exc) {
            // Errors in the receiver are caught here too, so a click never throws out of the
            // listener.
            LogTrace.escreve(Oblevex.localErro(getClass(), exc),
                    Apoio.getPathLogs(context),
                    Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), exc),
                    context.getString(R.string.atencao));
        }
    }


    /**
     * Each lookup runs once per inflated row, so repeated binds of a recycled row reuse these
     * references instead of searching the view tree again.
     */
    public class HolderFidelizacao extends RecyclerView.ViewHolder {
        final LinearLayout lnlRecicleViewItemFidelizacao;
        final CircleImageView imgLoja;
        final TextView lblLoja;
        final ProgressBar progressBar;
        final TextView lblQtdProgressBar;
        final TextView lblComplemento;
        final LinearLayout lnlComplemento;
        final TextView lblPrecoDesconto;
        final TextView lblMaisInformacoes;
        final LinearLayout lnlMaisInformacoes;
        final LinearLayout lnlVerRegulamento;
        final TextView lblVerRegulamento;
        final TextView lblPorcentagemProgressBar;
        final TextView lblNomeFidelizacao;
        final LinearLayout lnlAreaProgressoFidelizacao;
        final LinearLayout lnlAreaPontosUsuario;
        final TextView lblQtdePontosUsuario;
        final View viewLinha;

        /**
         * findViewById returns null for an id the layout lacks; the field would then stay null,
         * and the first bind touching it throws into bind's catch.
         */
        public HolderFidelizacao(@NonNull View itemView) {
            super(itemView);

            lnlRecicleViewItemFidelizacao = itemView.findViewById(R.id.lnlRecicleViewItemFidelizacao);
            imgLoja = itemView.findViewById(R.id.imgLoja);
            lblLoja = itemView.findViewById(R.id.lblLoja);
            progressBar = itemView.findViewById(R.id.progressBar);
            lblQtdProgressBar = itemView.findViewById(R.id.lblQtdProgressBar);
            lblComplemento = itemView.findViewById(R.id.lblComplemento);
            lnlComplemento = itemView.findViewById(R.id.lnlComplemento);
            lblPrecoDesconto = itemView.findViewById(R.id.lblPrecoDesconto);
            lblMaisInformacoes = itemView.findViewById(R.id.lblMaisInformacoes);
            lnlMaisInformacoes = itemView.findViewById(R.id.lnlMaisInformacoes);
            lnlVerRegulamento = itemView.findViewById(R.id.lnlVerRegulamento);
            lblVerRegulamento = itemView.findViewById(R.id.lblVerRegulamento);
            lblPorcentagemProgressBar = itemView.findViewById(R.id.lblPorcentagemProgressBar);
            lblNomeFidelizacao = itemView.findViewById(R.id.lblNomeFidelizacao);
            lnlAreaProgressoFidelizacao = itemView.findViewById(R.id.lnlAreaProgressoFidelizacao);
            lnlAreaPontosUsuario = itemView.findViewById(R.id.lnlAreaPontosUsuario);
            lblQtdePontosUsuario = itemView.findViewById(R.id.lblQtdePontosUsuario);
            viewLinha = itemView.findViewById(R.id.viewLinha);
        }
    }
}
