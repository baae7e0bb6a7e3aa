/*
 * Shows ObjetoListaSelecao entries as rows, each with a description and a check icon, and reports
 * taps to an IComunicacaoGeral receiver. onBindViewHolder fills a HolderListaSelecao from the
 * entry at that position and stores the position as the row's tag. onClick hands the tapped view's
 * id and that tag to comunicaGeral, so the receiver gets back an index into the list it supplied.
 * Each callback catches Exception, passes it to LogTrace.escreve and shows Apoio.getMsgErr in an
 * AlertaPadrao dialog.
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

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.ObjetoListaSelecao;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class AdapterListaSelecao extends RecyclerView.Adapter implements View.OnClickListener {

	/**
	 * The caller's list is kept as is and read by position, so edits made to it later appear on
	 * the next bind once the adapter is notified.
	 */
	private ArrayList<ObjetoListaSelecao> arrListaSelecao;
	private Context context;
	private IComunicacaoGeral comunicacaoGeral;
	/**
	 * May be null; onBindViewHolder then falls back to the cor_app tint.
	 */
	private Loja loja;
	/**
	 * Replaced with a new OblevexClick on every bind, so it only refers to the one made for the
	 * row bound last.
	 */
	private OblevexClick oblevexClick = null;

   public AdapterListaSelecao(Context context, ArrayList<ObjetoListaSelecao> arrListaSelecao, IComunicacaoGeral comunicacaoGeral, Loja loja){
		this.context = context;
		this.arrListaSelecao = arrListaSelecao;
		this.comunicacaoGeral = comunicacaoGeral;
		this.loja = loja;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		HolderListaSelecao pvh = null;
		
		try{
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.lst_item_lista_selecao, parent, false);
            
            pvh = new HolderListaSelecao(view);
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
			HolderListaSelecao pv = (HolderListaSelecao)holder;			

			ObjetoListaSelecao objeto = arrListaSelecao.get(position);
			
			pv.lblDescricaoItemSelecao.setText(objeto.sDescricao);
			if(objeto.bSelecionado){
				pv.imgCheck.setImageResource(R.drawable.icone_opcao_selecionado);
				// The store color is used only when the store, its personalizacao and a flag value
				// of exactly 1 are all present. A sDsCorApp that Color.parseColor rejects throws
				// and ends in the catch below.
				if(loja != null && loja.personalizacao != null && loja.personalizacao.iFlPersonalizarAutoatend == 1){
					pv.imgCheck.setColorFilter(Color.parseColor(loja.personalizacao.sDsCorApp));
				}else{
					pv.imgCheck.setColorFilter(context.getResources().getColor(R.color.cor_app));
				}
			}else{
				pv.imgCheck.setImageResource(R.drawable.icone_opcao_desmarcado);
				// The transparent filter also clears any tint a recycled holder still carries from
				// a selected entry.
				pv.imgCheck.setColorFilter(context.getResources().getColor(R.color.cor_transparente));
			}

			oblevexClick = new OblevexClick(this);
			// The tag is the position at bind time, boxed as an Integer. After items are inserted
			// or removed, rows must be rebound, or taps report old indexes.
			pv.lnlPrincipalListaSelecao.setTag(position);
			pv.lnlPrincipalListaSelecao.setOnClickListener(oblevexClick);
		}catch(Exception e){
			LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
			new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
		}		
	}
	@Override
	public int getItemCount() {
		return arrListaSelecao.size();
	}

	@Override
	public void onClick(View v) {
		try{
			// The receiver gets this class, the id of lnlPrincipalListaSelecao and the Integer
			// position tag. false is passed unchanged.
			comunicacaoGeral.comunicaGeral(getClass(), v.getId(), false, v.getTag());
		}catch(Exception e){
			LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
			new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
		}		
	}

	/*
      View Holder
   */
    public class HolderListaSelecao extends RecyclerView.ViewHolder {
        final TextView lblDescricaoItemSelecao;
        final ImageView imgCheck;
        final LinearLayout lnlPrincipalListaSelecao;

        public HolderListaSelecao(View itemView) {
            super(itemView);
            lblDescricaoItemSelecao = itemView.findViewById(R.id.lblDescricaoItemSelecao);
            imgCheck = itemView.findViewById(R.id.imgCheck);
            lnlPrincipalListaSelecao = itemView.findViewById(R.id.lnlPrincipalListaSelecao);
        }
    }
}
