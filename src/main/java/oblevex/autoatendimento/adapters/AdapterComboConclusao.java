/*
 * Lists the products chosen in a combo as a flat RecyclerView summary. Each row shows the quantity
 * followed by a multiplier letter, the product name, and the selected observations, one per line.
 * No click listeners are attached in this file. Exceptions in creation and binding are logged and
 * shown as an alert.
 */
package oblevex.autoatendimento.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.model.AuxObservacoes;
import oblevex.autoatendimento.model.Material;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class AdapterComboConclusao extends RecyclerView.Adapter implements View.OnClickListener
{
    private Context context;
    private IComunicacaoGeral comunicacaoGeral;
    /**
     * Held by reference; getItemCount and bind read it directly, so the caller must notify the
     * adapter after changing it.
     */
    private ArrayList<Material> arrMateriais;

    public class HolderItemCombo extends RecyclerView.ViewHolder
    {
        final TextView lblDescricaoProdCardapio, lblQuantidade, lblObservacoes;
        final LinearLayout lnlItem, lnlObservacoes;

        public HolderItemCombo(View itemView)
        {
            super(itemView);

            lblQuantidade = itemView.findViewById(R.id.lblQuantidade);
            lblDescricaoProdCardapio = itemView.findViewById(R.id.lblDescricaoProdCardapio);
            lnlItem = itemView.findViewById(R.id.lnlItem);
            lnlObservacoes = itemView.findViewById(R.id.lnlObservacoes);
            lblObservacoes = itemView.findViewById(R.id.lblObservacoes);
        }
    }

    public AdapterComboConclusao(Context context, IComunicacaoGeral comunicacaoGeral, ArrayList<Material> arrMateriais)
    {
        this.context = context;
        this.comunicacaoGeral = comunicacaoGeral;
        this.arrMateriais = arrMateriais;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // If inflation fails, null is returned after the error is logged and the alert is shown.
        HolderItemCombo holderItemCombo = null;

        try
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.lst_pedido_combo_conclusao,parent,false);
            holderItemCombo = new HolderItemCombo(view);
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(),e), Apoio.getPathLogs(context),Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(),e),context.getString(R.string.atencao));
        }

        return holderItemCombo;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        try
        {
            Material material = arrMateriais.get(position);
            HolderItemCombo holderItemCombo = (HolderItemCombo) holder;

            // For example, an iQuantidade of 2 yields "2" followed by the letra_x string.
            holderItemCombo.lblQuantidade.setText(material.iQuantidade + context.getString(R.string.letra_x));
            holderItemCombo.lblDescricaoProdCardapio.setText(material.sDescNome);

            // The observations are copied into a new list before the loop.
            ArrayList<AuxObservacoes> arrAuxObservacoes = new ArrayList<>();
            arrAuxObservacoes.addAll(material.arrObservacao);

            String sObservacoes = "";

            if(arrAuxObservacoes.size() > 0)
            {
                for(AuxObservacoes auxObservacoes : arrAuxObservacoes)
                {
                    // Only selected observations are kept. For example, with "A" and "B" selected
                    // the loop builds "A\nB\n".
                    if(auxObservacoes.bSelecionado)
                    {
                        sObservacoes = sObservacoes + auxObservacoes.sDsObs + "\n";
                    }
                }

                if(sObservacoes.length() > 0)
                {
                    // Drops the final newline, turning "A\nB\n" into "A\nB".
                    sObservacoes = sObservacoes.substring(0,(sObservacoes.length() - 1));

                    holderItemCombo.lnlObservacoes.setVisibility(View.VISIBLE);
                    holderItemCombo.lblObservacoes.setText(sObservacoes);
                }
                else
                {
                    // Observations exist but none is selected. The block is hidden and its text
                    // cleared, so a recycled row does not show a previous product's notes.
                    holderItemCombo.lnlObservacoes.setVisibility(View.GONE);
                    holderItemCombo.lblObservacoes.setText("");
                }
            }
            else
            {
                // The product has no observations, so the block is hidden and cleared the same
                // way.
                holderItemCombo.lnlObservacoes.setVisibility(View.GONE);
                holderItemCombo.lblObservacoes.setText("");
            }
        }
        catch (Exception e)
        {
            LogTrace.escreve(Oblevex.localErro(getClass(),e), Apoio.getPathLogs(context),Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(),e),context.getString(R.string.atencao));
        }
    }

    @Override
    public int getItemCount()
    {
        // One row per chosen material.
        return arrMateriais.size();
    }

    @Override
    public void onClick(View v) {

    }
}
