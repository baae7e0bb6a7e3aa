/*
 * Lists Configuracao entries, each with an icon, a title and a description, and sends the tapped
 * entry to an IComunicacaoGeral receiver. onBindViewHolder loads each icon from its resource id,
 * applies a tint to it and stores the Configuracao object as the row's tag. onClick passes that
 * tag to comunicaGeral together with the view id, so the receiver gets the entry itself rather
 * than an index. Each callback catches Exception, logs it through LogTrace.escreve and shows
 * Apoio.getMsgErr in an AlertaPadrao dialog.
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

public class AdapterMinhaConta extends RecyclerView.Adapter implements View.OnClickListener{
	
	/**
	 * Read by position. Its order matters because onBindViewHolder treats index 5 differently.
	 */
	private ArrayList<Configuracao> arrConfiguracao;
	private Context context;
	private IComunicacaoGeral comunicacaoGeral;
	/**
	 * May be null; the default cor_app tint is used then.
	 */
	private Loja loja;
	/**
	 * Overwritten on each bind, so it only refers to the listener made for the last row bound.
	 */
	private OblevexClick oblevexClick = null;

   public AdapterMinhaConta(Context context, IComunicacaoGeral comunicacaoGeral, ArrayList<Configuracao> arrConfiguracao, Loja loja){
		this.context = context;
		this.arrConfiguracao = arrConfiguracao;
		this.comunicacaoGeral = comunicacaoGeral;
		this.loja = loja;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		HolderItemMinhaConta pvh = null;
		
		try{
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.lst_minha_conta, parent, false);
            
            pvh = new HolderItemMinhaConta(view);
            return pvh;
		}catch(Exception e){
			LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
			new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
		}
		
		return pvh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		
		try{
			Configuracao configuracao = arrConfiguracao.get(position);
			HolderItemMinhaConta hic = (HolderItemMinhaConta)holder;
			
			// iIcone must be a valid drawable resource id. If it is not, the lookup fails and the
			// catch below handles the error.
			Drawable d = ContextCompat.getDrawable(context, configuracao.iIcone);
			// The check uses the list index, not a property of the entry. Reordering or inserting
			// into arrConfiguracao therefore changes which icon stays untinted.
			if(position != 5){ // o ícone da posição 5 mantém a cor original
				// The store's sDsCorApp is used only when the flag is 1. SRC_ATOP paints the color
				// only over the icon's opaque pixels, so the icon's shape is kept.
				if(loja != null && loja.personalizacao != null && loja.personalizacao.iFlPersonalizarAutoatend == 1){
					d.setColorFilter(Color.parseColor(loja.personalizacao.sDsCorApp), PorterDuff.Mode.SRC_ATOP);
				}else{
					d.setColorFilter(ContextCompat.getColor(context, R.color.cor_app), PorterDuff.Mode.SRC_ATOP);
				}
			}

			hic.lblTitulo.setText(configuracao.sTitulo);	 	   
			hic.lblDescricao.setText(configuracao.sDescricao);
			hic.imgIcone.setImageDrawable(d);
				
			oblevexClick = new OblevexClick(this);
			// The tag is the Configuracao object, so the receiver gets the entry directly. This
			// stays correct even if positions shift.
			hic.lnlPrincipal.setTag(configuracao);
			hic.lnlPrincipal.setOnClickListener(oblevexClick);
			
		}catch(Exception e){
			LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
			new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
		}		
	}

	@Override
	public int getItemCount() {
		return arrConfiguracao.size();
	}

	@Override
	public void onClick(View v) {
		try {
			// Always forwards, sending this class, the lnlPrincipal id and the Configuracao tag.
			// false is passed unchanged.
			comunicacaoGeral.comunicaGeral(getClass(), v.getId(), false, v.getTag());
		} catch (Exception e) {
			LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
			new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
		}		
	}
	
	/*
	   View Holder
	*/
	public class HolderItemMinhaConta extends StickyHeaderGridAdapter.ItemViewHolder {
		final ImageView imgIcone;
		final TextView lblTitulo;
		final TextView lblDescricao;
		final LinearLayout lnlPrincipal;
		
		   public HolderItemMinhaConta(View itemView) {
			super(itemView);
			imgIcone = itemView.findViewById(R.id.imgIcone);
			lblTitulo = itemView.findViewById(R.id.lblTitulo);
			lblDescricao = itemView.findViewById(R.id.lblDescricao);
			lnlPrincipal = itemView.findViewById(R.id.lnlPrincipal);
		}
	}
}
