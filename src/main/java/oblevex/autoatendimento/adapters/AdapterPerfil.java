/*
 * Renders Configuracao entries as rows with an icon, title and description. Each icon is tinted
 * with the store's custom colour when the Loja has personalization enabled, and with the app's
 * default colour otherwise. A tap sends the tapped Configuracao object itself, not its position,
 * to the IComunicacaoGeral callback along with the view id. The store and the list are fixed at
 * construction, and exceptions in any step are logged and shown in a dialog.
 */
package oblevex.autoatendimento.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.stickyheadergrid.StickyHeaderGridAdapter;

import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.Configuracao;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class AdapterPerfil extends RecyclerView.Adapter implements View.OnClickListener {

    private OblevexClick oblevexClick = null;
    private Context context;
    private Loja loja;
    private ArrayList<Configuracao> arrConfiguracao;
    private IComunicacaoGeral comunicacaoGeral;

    /**
     * loja may be null; the bind step then falls back to the default icon colour.
     */
    public AdapterPerfil(Context c, IComunicacaoGeral cg, ArrayList<Configuracao> ic, Loja l) {
        this.context = c;
        this.arrConfiguracao = ic;
        this.comunicacaoGeral = cg;
        this.loja = l;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        try {
            View view = LayoutInflater.from(context).inflate(R.layout.lst_perfil, parent, false);
            // HolderItemCardapio can be returned here because, as this assignment to
            // RecyclerView.ViewHolder requires, StickyHeaderGridAdapter.ItemViewHolder is a
            // subtype of it.
            holder = new HolderItemCardapio(view);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this.context), Apoio.getArqErr());
            new AlertaPadrao(this.context, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), context.getString(R.string.atencao));
            holder = null;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {

            Configuracao c = this.arrConfiguracao.get(position);
            HolderItemCardapio h = (HolderItemCardapio) holder;
            // c.iIcone is a drawable resource id. An invalid id throws here, before any view of
            // the row is updated, and the catch reports it.
            Drawable img = ContextCompat.getDrawable(this.context, c.iIcone);

            h.lblTitulo.setText(c.sTitulo);
            h.lblDescricao.setText(c.sDescricao);

            // The checks run left to right, so loja and personalizacao are never dereferenced when
            // null. Only a flag value of exactly 1 enables the custom colour.
            if (this.loja != null && this.loja.personalizacao != null && this.loja.personalizacao.iFlPersonalizarAutoatend == 1) {
                // parseColor takes a string such as "#RRGGBB" and throws IllegalArgumentException
                // on anything malformed, which the catch handles. SRC_ATOP keeps the icon's shape
                // and paints it in the chosen colour, so "#FF0000" gives a red icon.
                img.setColorFilter(Color.parseColor(this.loja.personalizacao.sDsCorApp), PorterDuff.Mode.SRC_ATOP);
            } else {
                img.setColorFilter(ContextCompat.getColor(this.context, R.color.cor_app), PorterDuff.Mode.SRC_ATOP);
            }

            h.imgIcone.setImageDrawable(img);

            // A new click wrapper is created on every bind; the field holds only the latest one.
            oblevexClick = new OblevexClick(this);
            // The tag is the Configuracao entry, so the receiver gets the object rather than an
            // index.
            h.lnlPrincipal.setTag(c);
            h.lnlPrincipal.setOnClickListener(oblevexClick);

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this.context), Apoio.getArqErr());
            new AlertaPadrao(this.context, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), context.getString(R.string.atencao));
        }
    }

    @Override
    public int getItemCount() {
        return this.arrConfiguracao.size();
    }

    @Override
    public void onClick(View v) {
        try {
            // Forwards the class, the row container's view id, false and the Configuracao tag set
            // during binding.
            this.comunicacaoGeral.comunicaGeral(this.getClass(), v.getId(), false, v.getTag());

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this.context), Apoio.getArqErr());
            new AlertaPadrao(this.context, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), context.getString(R.string.atencao));
        }
    }

    /**
     * Caches the icon, the two labels and the clickable container of one row.
     */
    public class HolderItemCardapio extends StickyHeaderGridAdapter.ItemViewHolder {

        final ImageView imgIcone;
        final TextView lblTitulo;
        final TextView lblDescricao;
        final LinearLayout lnlPrincipal;

        public HolderItemCardapio(@NonNull View itemView) {
            super(itemView);

            this.imgIcone = itemView.findViewById(R.id.imgIcone);
            this.lblTitulo = itemView.findViewById(R.id.lblTitulo);
            this.lblDescricao = itemView.findViewById(R.id.lblDescricao);
            this.lnlPrincipal = itemView.findViewById(R.id.lnlPrincipal);
        }
    }

}
