/*
 * Shows the user's saved payment cards in a RecyclerView list, one card per row with a brand
 * image, a label and a delete icon. The adapter keeps the caller's list, the context, the
 * communication callback and the store, and reads them again on every bind. While binding, the
 * card returned by Apoio.retornaCartao is outlined in the store's personalized color or the app
 * color, and every other card in gray. The card and its delete icon get a listener built around
 * this adapter, and onClick forwards the clicked view's id and its tag, which is the row position,
 * to comunicacaoGeral.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.UsuariosCartoes;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class AdapterMinhasFormasPagto extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Replaced with a new OblevexClick on every bind, so only the latest instance stays referenced
     * here, while each bound view keeps the one it was given.
     */
    @SuppressWarnings("unused")
    private OblevexClick oblevexClick = null;
    private Context context;
    /**
     * Held by reference, not copied, so getItemCount and bind see the caller's later changes to
     * this list once the adapter is notified.
     */
    private ArrayList<UsuariosCartoes> arrMinhasFormasPagto;
    private IComunicacaoGeral comunicacaoGeral;
    /**
     * Store used for the brand image and the personalized highlight color. It may be null, which
     * bind checks before reading its personalization.
     */
    private Loja loja;

    public AdapterMinhasFormasPagto(Context c, IComunicacaoGeral comm, ArrayList<UsuariosCartoes> arrMinhasFormasPag, Loja loja) {
        context = c;
        arrMinhasFormasPagto = arrMinhasFormasPag;
        comunicacaoGeral = comm;
        this.loja = loja;
    }

    /**
     * Inflates one row from lst_minhas_formas_pagto without attaching it to the parent, because
     * RecyclerView attaches the row itself. If inflation throws, the error is logged and shown in
     * a dialog, and null is returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HolderMinhasFormasPagto holder = null;
        View view;
        try {
            view = LayoutInflater.from(context).inflate(R.layout.lst_minhas_formas_pagto, parent, false);
            holder = new HolderMinhasFormasPagto(view);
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
            HolderMinhasFormasPagto holderMinhasFormasPagto = (HolderMinhasFormasPagto) holder;
            UsuariosCartoes usersCartoes = arrMinhasFormasPagto.get(position);

            Apoio.mostraImagemBandeiraCartao(usersCartoes.iCdBandeiraCartao, holderMinhasFormasPagto.imgTipoCartao, context, loja);

            holderMinhasFormasPagto.lblCartao.setText(usersCartoes.sDsCartao);

            // The chosen card is read fresh on every bind. Example: if it has code 7, the row
            // whose card code is 7 gets the highlight color and a row with code 3 gets gray.
            UsuariosCartoes cartoesDadosPreReserva = Apoio.retornaCartao(context);
            if (cartoesDadosPreReserva != null) {
                if (usersCartoes.lCdCartao == cartoesDadosPreReserva.lCdCartao) {
                    // The custom color is used only when the store exists, has personalization and
                    // its flag is exactly 1. Color.parseColor throws on a malformed color string;
                    // that lands in the catch below and skips the rest of this row's bind.
                    if (loja != null && loja.personalizacao != null && loja.personalizacao.iFlPersonalizarAutoatend == 1) {
                        holderMinhasFormasPagto.crdMinhasFormasPagto.setStrokeColor(Color.parseColor(loja.personalizacao.sDsCorApp));
                    } else {
                        holderMinhasFormasPagto.crdMinhasFormasPagto.setStrokeColor(ContextCompat.getColor(context, R.color.cor_app));
                    }
                } else {
                    holderMinhasFormasPagto.crdMinhasFormasPagto.setStrokeColor(ContextCompat.getColor(context, R.color.cor_cinza));
                }
            } else {
                // When no card is chosen, the gray border drawable replaces the card's background
                // instead of a stroke color being set.
                holderMinhasFormasPagto.crdMinhasFormasPagto.setBackground(context.getResources().getDrawable(R.drawable.borda_meus_enderecos_cinza));
            }

            oblevexClick = new OblevexClick(this);

            // The tag holds the position at bind time, and onClick hands it to comunicacaoGeral to
            // identify the row.
            holderMinhasFormasPagto.crdMinhasFormasPagto.setTag(position);
            holderMinhasFormasPagto.crdMinhasFormasPagto.setOnClickListener(oblevexClick);

            holderMinhasFormasPagto.imgExcluir.setTag(position);
            holderMinhasFormasPagto.imgExcluir.setOnClickListener(oblevexClick);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            AlertaPadrao alertaPadrao = new AlertaPadrao(context, null);
            alertaPadrao.abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
    }

    @Override
    public int getItemCount() {
        return arrMinhasFormasPagto.size();
    }

    /**
     * Forwards this adapter's class, the clicked view's id, false and the view's tag to
     * comunicacaoGeral. The id lets the receiver tell the card from the delete icon.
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

    // Descentralização da busca por componentes.
    public class HolderMinhasFormasPagto extends RecyclerView.ViewHolder {
        /**
         * These views are found once when the holder is built, so each bind reuses them instead of
         * searching the row again.
         */
        final ImageView imgTipoCartao;
        final TextView lblCartao;
        final ImageView imgExcluir;
        final LinearLayout lnlRecicleViewItemMinhasFormasPagto;
        final MaterialCardView crdMinhasFormasPagto;

        public HolderMinhasFormasPagto(View itemView) {
            super(itemView);
            imgTipoCartao = itemView.findViewById(R.id.imgTipoCartao);
            lblCartao = itemView.findViewById(R.id.lblCartao);
            imgExcluir = itemView.findViewById(R.id.imgExcluir);
            lnlRecicleViewItemMinhasFormasPagto = itemView.findViewById(R.id.lnlRecicleViewItemMinhasFormasPagto);
            crdMinhasFormasPagto = itemView.findViewById(R.id.crdMinhasFormasPagto);
        }
    }
}
