/*
 * Lists the status history of an order as RecyclerView rows, each with a status label, the hour
 * and minute the status was reached, and a tinted check icon. onBindViewHolder maps the numeric
 * status of the entry at the row position to a string resource. It tints the icon with the store's
 * personalized colors or with the app defaults. Errors in create or bind are written to the error
 * log and shown in a warning dialog.
 */
package oblevex.autoatendimento.adapters;

import android.content.Context;
import android.graphics.Color;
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
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.StatusPedido;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class AdapterDetalhesStatusPedido extends RecyclerView.Adapter {

    private Context context = null;

    private IComunicacaoGeral comunicacaoGeral = null;

    /**
     * May be null; then the default app colors are used.
     */
    private Loja loja = null;
    // lista de status do pedido
    private ArrayList<StatusPedido> arrStatusPedido = null;

    /**
     * Stores the list by reference. getItemCount and the bind read it directly, so it must not be
     * null.
     */
    public AdapterDetalhesStatusPedido(Context context, IComunicacaoGeral comunicacaoGeral,
                                       ArrayList<StatusPedido> arrStatusPedido, Loja loja) {

        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.arrStatusPedido = arrStatusPedido;
        this.loja = loja;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        HolderDetalhesStatusPedido holderDetalhesStatusPedido = null;

        try {

            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(context).inflate(R.layout.lst_detalhes_status_pedido , viewGroup, false);
            holderDetalhesStatusPedido = new HolderDetalhesStatusPedido(view);
        }
        catch (Exception e) {

            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), context.getString(R.string.atencao));
        }

        // Null if inflation failed, after the error was logged and shown.
        return holderDetalhesStatusPedido;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        try {

            HolderDetalhesStatusPedido holderDetalhesStatusPedido = (HolderDetalhesStatusPedido) viewHolder;
            String sStatusPedido = "";

            // Codes 0 to 7 each have their own text, except that 2 and -1 both map to the
            // cancelled text. Any other code falls to the generic pedido_outros string; for
            // example, 8 shows that text.
            switch (arrStatusPedido.get(i).NrStatus) {

                case 0:
                    sStatusPedido = context.getString(R.string.pedido_aguardando_confirmacao);
                    break;

                case 1:
                    sStatusPedido = context.getString(R.string.pedido_confirmado);
                    break;

                case 3:
                    sStatusPedido = context.getString(R.string.pedido_saiu_entrega);
                    break;

                case 4:
                    sStatusPedido = context.getString(R.string.pedido_finalizado);
                    break;

                case 6:
                    sStatusPedido = context.getString(R.string.pedido_agendado);
                    break;

                case 2:
                    sStatusPedido = context.getString(R.string.pedido_cancelado);
                    break;

                case 5:
                    sStatusPedido = context.getString(R.string.pedido_aguardando_pagto);
                    break;

                case 7:
                    sStatusPedido = context.getString(R.string.pedido_pronto_para_retirada);
                    break;

                case -1:
                    sStatusPedido = context.getString(R.string.pedido_cancelado);
                    break;

                default:
                    sStatusPedido = context.getString(R.string.pedido_outros);
                    break;
            }

            // Store colors apply only when the store and its personalization exist and the flag is
            // 1. The circle background gets the app color and the check icon gets the app text
            // color. SRC_ATOP tints only the opaque pixels, so each shape keeps its outline.
            // Color.parseColor throws on an unparseable string, which lands in the catch block.
            if (this.loja != null && this.loja.personalizacao != null && this.loja.personalizacao.iFlPersonalizarAutoatend == 1) {

                holderDetalhesStatusPedido.lnlIconeCheck.getBackground().setColorFilter(Color.parseColor(this.loja.personalizacao.sDsCorApp), PorterDuff.Mode.SRC_ATOP);
                holderDetalhesStatusPedido.imgCheck.setColorFilter(Color.parseColor(this.loja.personalizacao.sDsCorAppTexto), PorterDuff.Mode.SRC_ATOP);
            }
            else {

                // Both branches set both tints, so a recycled row never keeps the colors of the
                // row it showed before.
                holderDetalhesStatusPedido.lnlIconeCheck.getBackground().setColorFilter(
                        ContextCompat.getColor(context, R.color.cor_app), PorterDuff.Mode.SRC_ATOP
                );

                holderDetalhesStatusPedido.imgCheck.setColorFilter(
                        ContextCompat.getColor(context, R.color.cor_app_texto), PorterDuff.Mode.SRC_ATOP
                );
            }

            holderDetalhesStatusPedido.lblStatusPedido.setText(sStatusPedido);
            // Shows only hour and minute in 24-hour form; for example, a status reached at 2:05 PM
            // shows 14:05.
            holderDetalhesStatusPedido.lblHoraStatusPedido.setText(Apoio.calendarToString(arrStatusPedido.get(i).dtStatus, "HH:mm"));

        } catch (Exception e) {

            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());

            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), context.getString(R.string.atencao));
        }
    }

    @Override
    public int getItemCount() {
        // One row per status entry.
        return arrStatusPedido.size();
    }

    /**
     * Finds the four row views once per inflated row, so each bind only sets text and tints.
     */
    public class HolderDetalhesStatusPedido extends RecyclerView.ViewHolder {

        final TextView lblStatusPedido;
        final TextView lblHoraStatusPedido;
        final LinearLayout lnlIconeCheck;
        final ImageView imgCheck;

        public HolderDetalhesStatusPedido(View view) {

            super(view);

            lblStatusPedido = view.findViewById(R.id.lblStatusPedido);
            lblHoraStatusPedido = view.findViewById(R.id.lblHoraStatusPedido);
            lnlIconeCheck = view.findViewById(R.id.lnlIconeCheck);
            imgCheck = view.findViewById(R.id.imgCheck);
        }
    }
}
