/*
 * Turns a list of Loja records into RecyclerView rows, each showing the store name, its bandeira
 * description, its image and an open/closed badge. onCreateViewHolder inflates
 * lst_estabelecimentos and caches its views in HolderTipoRestaurante, and onBindViewHolder fills
 * them from the Loja at that position. The bandeira text is found by matching the store's
 * iCdBandeira against the separate AuxBandeira list. A tap on a row is sent to the
 * IComunicacaoGeral given by the caller, with the row's position as its tag. Any exception in
 * these methods is written to the error log and shown in a dialog instead of being thrown.
 */
package oblevex.autoatendimento.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.AuxBandeira;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

// Descricao: Adaptar de lojas para tipos de restaurantes
public class AdapterEstabelecimentos extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    /**
     * The adapter keeps the caller's list objects, not copies, so whatever the caller later puts
     * in them is what gets counted and bound.
     */
    private ArrayList<Loja> arrEstabelecimentos;
    /**
     * Lookup table for bandeira descriptions, searched in order on every bind; it is not indexed
     * by code.
     */
    private ArrayList<AuxBandeira> arrBandeiras;
    private IComunicacaoGeral comunicacaoGeral = null;

    /**
     * Replaced by a new OblevexClick wrapping this adapter on every bind, so it only ever holds
     * the one made last.
     */
    private OblevexClick oblevexClick = null;

    public AdapterEstabelecimentos(Context context,
                                   IComunicacaoGeral comunicacaoGeral,
                                   ArrayList<Loja> arrEstabelecimentos,
                                   ArrayList<AuxBandeira> arrBandeiras) {

        this.context = context;
        this.arrEstabelecimentos = arrEstabelecimentos;
        this.comunicacaoGeral = comunicacaoGeral;
        this.arrBandeiras = arrBandeiras;
    }

    // Metodo principal. Onde o adapter ira inflar o layout principal e montar o ViewHolder do item
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HolderTipoRestaurante holder = null;

        try {
            View layoutDoItem = null;
            // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
            // only so the row's layout params are resolved.
            layoutDoItem = LayoutInflater.from(context).inflate(R.layout.lst_estabelecimentos, parent, false);
            holder = new HolderTipoRestaurante(layoutDoItem);
        }
        catch (Exception erro) {
            // Failures are logged and shown to the user but not rethrown, so holder is still null
            // here when inflating or the view lookups fail.
            LogTrace.escreve(Oblevex.localErro(getClass(), erro), Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), erro), context.getString(R.string.atencao));
        }

        return holder;
    }

    // Preenchimento do valores no item
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderOriginal, final int posicao) {
        try {
            Loja objLoja = null;
            AuxBandeira objBandeira = null;

            //1. Obtendo a lista a ser preenchida
            objLoja = arrEstabelecimentos.get(posicao);

            //2. Obtendo o objeto holder através do original
            HolderTipoRestaurante holder = (HolderTipoRestaurante) holderOriginal;

            // Linear search where the first AuxBandeira with an equal code wins. For iCdBandeira 3
            // and codes [1, 3, 3], the second entry is used and the loop stops.
            for (AuxBandeira bandeira : arrBandeiras) {
                if(objLoja.iCdBandeira == bandeira.iCdBandeira){
                    objBandeira = bandeira;
                    break;
                }
            }

            //3. Preenchendo os campos do layout
            holder.lblNomeEstabelecimento.setText(objLoja.sDsLoja);
            // With no matching code the label is cleared rather than left alone, so a recycled row
            // never keeps another store's bandeira.
            holder.lblBandeira.setText(objBandeira != null ? objBandeira.sDsBandeira : "");

            Apoio.obtemImagemLoja(context,
                                  holder.imgEstabelecimento,
                                  objLoja.sUrlImagemLoja);

            // Only iFlFechada == 1 counts as closed. Any other value, such as 0 or 2, paints the
            // badge green and shows the open text. Both branches set the tint and the text, so a
            // reused holder is always fully overwritten.
            if(objLoja.iFlFechada == 1) {
                holder.lnlEstado.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.cor_vermelho_escuro), PorterDuff.Mode.SRC_ATOP);
                holder.lblEstado.setText(context.getString(R.string.fechado));
            }else {
                holder.lnlEstado.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.cor_verde), PorterDuff.Mode.SRC_ATOP);
                holder.lblEstado.setText(context.getString(R.string.aberto));
            }

            //4. Definindo o click do item
            oblevexClick = new OblevexClick(this);
            // The tag carries the bind-time position as an Integer; onClick forwards it unchanged
            // as the payload.
            holder.lnlEstabelecimento.setTag(Integer.valueOf(posicao));
            holder.lnlEstabelecimento.setOnClickListener(oblevexClick);
        }
        catch (Exception erro) {
            LogTrace.escreve(Oblevex.localErro(getClass(), erro), Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), erro), context.getString(R.string.atencao));
        }
    }

    // Retorna a qtd de itens a serem exibidos do adapter
    @Override
    public int getItemCount() {
        // Counts the store list only; the bandeira list has no effect on how many rows are shown.
        return arrEstabelecimentos.size();
    }

    // Acoes para o click do item
    @Override
    public void onClick(View view) {
        try {
            int iCodigoTabela = view.getId();
            // The clicked view's id goes out as the code and its position tag as the payload, with
            // the boolean argument fixed to true.
            comunicacaoGeral.comunicaGeral(getClass(), iCodigoTabela, true, view.getTag());

        } catch (Exception erro) {
            LogTrace.escreve(Oblevex.localErro(getClass(), erro), Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), erro), context.getString(R.string.atencao));
        }
    }

    //region VIEWHOLDER - Classe interna para criacao do item

    public class HolderTipoRestaurante extends RecyclerView.ViewHolder {

        final TextView lblNomeEstabelecimento;
        final TextView lblBandeira;
        final TextView lblEstado;
        final ImageView imgEstabelecimento;
        final LinearLayout lnlEstabelecimento;
        final LinearLayout lnlEstado;

        /**
         * Looks up each child view once per inflated row so binds reuse the references; a view
         * whose type differs from its cast throws here and is caught in onCreateViewHolder.
         */
        public HolderTipoRestaurante(View itemDoLayout){
            super(itemDoLayout);

            this.lblBandeira           = (TextView) itemDoLayout.findViewById(R.id.lblBandeira);
            this.lblNomeEstabelecimento = (TextView) itemDoLayout.findViewById(R.id.lblNomeEstabelecimento);
            this.imgEstabelecimento    = (ImageView) itemDoLayout.findViewById(R.id.imgEstabelecimento);
            this.lnlEstabelecimento = (LinearLayout) itemDoLayout.findViewById(R.id.lnlEstabelecimento);
            this.lnlEstado = (LinearLayout) itemDoLayout.findViewById(R.id.lnlEstado);
            this.lblEstado = (TextView) itemDoLayout.findViewById(R.id.lblEstado);
        }

    }

    //endregion

}
