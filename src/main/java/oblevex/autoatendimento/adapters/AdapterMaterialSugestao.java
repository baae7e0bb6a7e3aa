/*
 * Shows suggested Material products as cards and forwards taps on a card, or on its lblVerMais
 * label, to an IComunicacaoGeral receiver. onBindViewHolder first styles the card as sold out or
 * available, then builds the price text. A promotion price, a combo flag and a hide-price flag are
 * applied in that order, so later steps override earlier ones. The product itself is stored as a
 * keyed tag on both clickable views. onClick returns the product to comunicaGeral along with the
 * id of the view that was tapped. Every callback catches Exception, logs it with LogTrace.escreve
 * and opens an AlertaPadrao dialog.
 */
package oblevex.autoatendimento.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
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
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.Material;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class AdapterMaterialSugestao extends RecyclerView.Adapter implements View.OnClickListener{
	
	/**
	 * Held by reference and read by position. getItemCount returns its size.
	 */
	private ArrayList<Material> arrProdutos;
	private Context context;
	private IComunicacaoGeral comunicacaoGeral;
	/**
	 * May be null; then the default cor_destaque and cor_destaque_texto colors are used for
	 * points.
	 */
	private Loja loja;
	/**
	 * Recreated on every bind and shared by both clickable views of that row.
	 */
	private OblevexClick oblevexClick = null;

   public AdapterMaterialSugestao(Context context, IComunicacaoGeral comunicacaoGeral, ArrayList<Material> arrProdutos, Loja loja){
		this.context = context;
		this.arrProdutos = arrProdutos;
		this.comunicacaoGeral = comunicacaoGeral;
		this.loja = loja;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		HolderItemCardapio pvh = null;
		
		try{
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.lst_material_sugestao, parent, false);
            
            pvh = new HolderItemCardapio(view);
            return pvh;
		}catch(Exception e){
			LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
			new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
		}
		
		return pvh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Becomes true only when a promotion price is shown. It stops combos from also showing the
		// lblAPartirDe label.
		boolean mostraValor = false;
		
		try{
			Material produto = arrProdutos.get(position);
			HolderItemCardapio hic = (HolderItemCardapio)holder;

			// A flag value of 1 marks the product sold out. The other branch resets the colors,
			// alpha and visibilities this one changes, so a recycled holder does not keep the
			// sold-out look.
			if(produto.iFlEsgotado == 1){
				hic.lblVerMais.setVisibility(View.GONE);
				
				int corCinza = ContextCompat.getColor(context, R.color.cor_cinza);
				hic.lblAPartirDe.setTextColor(corCinza);
				hic.lblTituloCardapio.setTextColor(corCinza);
				hic.lblDescricaoCardapio.setTextColor(corCinza);
				hic.lblValorCardapio.setTextColor(corCinza);

				// Dims the product image to 40% opacity. The available branch restores it to 1.0.
				hic.imgImagemProduto.setAlpha(0.4f);

				hic.lnlEsgotado.setVisibility(View.VISIBLE);
				hic.lnlPontosProduto.setVisibility(View.GONE);
				hic.lnlPontosGanhar.setVisibility(View.GONE);
			}else{
				hic.lblVerMais.setVisibility(View.VISIBLE);
				
				int cor = ContextCompat.getColor(context, R.color.colorAccent);
				hic.lblTituloCardapio.setTextColor(cor);
				hic.lblAPartirDe.setTextColor(cor);
				hic.lblValorCardapio.setTextColor(cor);
				
				int corCinzaEscura = ContextCompat.getColor(context, R.color.cor_cinza_mais_escuro);
				hic.lblDescricaoCardapio.setTextColor(corCinzaEscura);
				hic.imgImagemProduto.setAlpha(1.0f);

				hic.lnlEsgotado.setVisibility(View.GONE);
				// Each points block appears only for a count above zero. Both texts are set even
				// when the block is hidden.
				hic.lnlPontosProduto.setVisibility(produto.iNrPontos > 0 ? View.VISIBLE : View.GONE);

				hic.lnlPontosGanhar.setVisibility(produto.iNrPontosGanhar > 0 ? View.VISIBLE : View.GONE);
				hic.lblValorPontosProduto.setText(String.valueOf(produto.iNrPontos));
				hic.lblValorPontosGanhar.setText(String.valueOf(produto.iNrPontosGanhar));

				// Store colors apply only when personalizacao exists and its flag equals 1. Text
				// uses sDsCorDestaqueTexto and the backgrounds use sDsCorDestaque. A string that
				// Color.parseColor rejects throws into the catch.
				if(loja != null && loja.personalizacao != null && loja.personalizacao.iFlPersonalizarAutoatend == 1){
					hic.lblValorPontosProduto.setTextColor(Color.parseColor(loja.personalizacao.sDsCorDestaqueTexto));
					hic.lblTextoPontosProduto.setTextColor(Color.parseColor(loja.personalizacao.sDsCorDestaqueTexto));
					hic.lblValorPontosGanhar.setTextColor(Color.parseColor(loja.personalizacao.sDsCorDestaqueTexto));
					hic.lblTextoPontosGanhar.setTextColor(Color.parseColor(loja.personalizacao.sDsCorDestaqueTexto));
					hic.lnlPontosProduto.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(loja.personalizacao.sDsCorDestaque)));
					hic.lnlFundoPontosGanhar.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(loja.personalizacao.sDsCorDestaque)));
				}else{
					hic.lblValorPontosProduto.setTextColor(context.getResources().getColor(R.color.cor_destaque_texto));
					hic.lblTextoPontosProduto.setTextColor(context.getResources().getColor(R.color.cor_destaque_texto));
					hic.lblValorPontosGanhar.setTextColor(context.getResources().getColor(R.color.cor_destaque_texto));
					hic.lblTextoPontosGanhar.setTextColor(context.getResources().getColor(R.color.cor_destaque_texto));
					hic.lnlPontosProduto.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.cor_destaque)));
					hic.lnlFundoPontosGanhar.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.cor_destaque)));
				}
			}

			hic.lblTituloCardapio.setText(produto.sDescNome);
			hic.lblDescricaoCardapio.setText(produto.sDsDescricaoCompletaProduto);
			hic.lblValorCardapio.setVisibility(View.VISIBLE);

			// Reset before the price logic so that a recycled holder starts without the "from" or
			// strike-through labels.
			hic.lblAPartirDe.setVisibility(View.GONE);
			hic.lblValorPromocao.setVisibility(View.GONE);
			// Example: dNrPreco 20 and dNrPrecoPromocao 15. lblValorPromocao shows the
			// de_inical_maiusculo text followed by 20 formatted with tipo_moeda and 2 decimals,
			// struck through. lblValorCardapio shows the por text followed by 15. Any value of 0
			// or below takes the plain-price branch.
			if(produto.dNrPrecoPromocao > 0) {
				mostraValor = true;
				String textoDe = context.getString(R.string.de_inical_maiusculo).concat(" ").concat(Apoio.formataNumeroComMoedaV2(produto.dNrPreco, context.getString(R.string.tipo_moeda), 2));
				hic.lblValorPromocao.setText(textoDe);
				hic.lblValorPromocao.setPaintFlags(hic.lblValorPromocao.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				hic.lblValorPromocao.setVisibility(View.VISIBLE);

				textoDe = context.getString(R.string.por).concat(" ").concat(Apoio.formataNumeroComMoedaV2(produto.dNrPrecoPromocao, context.getString(R.string.tipo_moeda), 2));
				hic.lblValorCardapio.setText(textoDe);
			}else{
				hic.lblValorCardapio.setText(Apoio.formataNumeroComMoedaV2(produto.dNrPreco, context.getString(R.string.tipo_moeda), 2));
				// INVISIBLE keeps the label's space in the layout, unlike the GONE set above.
				hic.lblValorPromocao.setVisibility(View.INVISIBLE);
 			}

			// For example, a combo with no promotion shows lblAPartirDe next to its plain price. A
			// combo on promotion does not.
			if(produto.bCombo && !mostraValor){
				hic.lblAPartirDe.setVisibility(View.VISIBLE);
			}else{
				hic.lblAPartirDe.setVisibility(View.GONE);
			}

			// Runs last, so it overrides everything above. Example: a combo with no promotion had
			// lblAPartirDe made visible above, and here it is hidden again along with the price.
			// lnlPontosProduto keeps whatever visibility was set earlier.
			if(produto.iFlEscondePreco == 1){
				hic.lblValorCardapio.setVisibility(View.INVISIBLE);

				hic.lblAPartirDe.setVisibility(View.GONE);
				hic.lblValorPromocao.setVisibility(View.GONE);
				hic.lnlPontosGanhar.setVisibility(View.GONE);
			}
			
			Apoio.obtemImagemProduto(context, hic.imgImagemProduto, produto.sUrlImagemGrande, loja);
				
			oblevexClick = new OblevexClick(this);
			// Stored under the key R.id.tag_objeto, which onClick reads back. The card and the
			// label carry the same product.
			hic.lnlItem.setTag(R.id.tag_objeto, produto);
			hic.lnlItem.setOnClickListener(oblevexClick);
			
			hic.lblVerMais.setTag(R.id.tag_objeto, produto);
			hic.lblVerMais.setOnClickListener(oblevexClick);
		}catch(Exception e){
			LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
			new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
		}		
	}

	@Override
	public int getItemCount() {
		return arrProdutos.size();
	}

	@Override
	public void onClick(View v) {
		try {
			// Only these two ids are forwarded, so the receiver can tell a card tap from a "see
			// more" tap. Views with any other id are ignored.
			if(v.getId() == R.id.lnlItem || v.getId() == R.id.lblVerMais)
				comunicacaoGeral.comunicaGeral(getClass(), v.getId(), false, v.getTag(R.id.tag_objeto));
		} catch (Exception e) {
			LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
			new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
		}		
	}
	
	/*
	   View Holder
	*/
	public class HolderItemCardapio extends StickyHeaderGridAdapter.ItemViewHolder {
		final TextView lblTituloCardapio;
		final TextView lblDescricaoCardapio;
		final TextView lblVerMais;
		final TextView lblAPartirDe;
		final TextView lblValorCardapio;
		final TextView lblValorPromocao;
		final ImageView imgImagemProduto;
		final LinearLayout lnlItem;
		final LinearLayout lnlEsgotado;
		final LinearLayout lnlPontosProduto;
		final TextView lblValorPontosProduto;
		final TextView lblTextoPontosProduto;
		final LinearLayout lnlPontosGanhar;
		final TextView lblValorPontosGanhar;
		final TextView lblTextoPontosGanhar;
		final LinearLayout lnlFundoPontosGanhar;

		   public HolderItemCardapio(View itemView) {
			super(itemView);
			lblTituloCardapio = itemView.findViewById(R.id.lblTituloCardapio);
			lblDescricaoCardapio = itemView.findViewById(R.id.lblDescricaoCardapio);
			lblVerMais = itemView.findViewById(R.id.lblVerMais);
			lblAPartirDe = itemView.findViewById(R.id.lblAPartirDe);
			lblValorCardapio = itemView.findViewById(R.id.lblValorCardapio);
			lblValorPromocao = itemView.findViewById(R.id.lblValorPromocao);
			imgImagemProduto = itemView.findViewById(R.id.imgImagemProduto); 
			lnlItem = itemView.findViewById(R.id.lnlItem);
			lnlEsgotado = itemView.findViewById(R.id.lnlEsgotado);
			lnlPontosProduto = itemView.findViewById(R.id.lnlPontosProduto);
			lblValorPontosProduto = itemView.findViewById(R.id.lblValorPontosProduto);
			lblTextoPontosProduto = itemView.findViewById(R.id.lblTextoPontosProduto);
			lnlPontosGanhar = itemView.findViewById(R.id.lnlPontosGanhar);
			lblValorPontosGanhar = itemView.findViewById(R.id.lblValorPontosGanhar);
			lblTextoPontosGanhar = itemView.findViewById(R.id.lblTextoPontosGanhar);
			lnlFundoPontosGanhar = itemView.findViewById(R.id.lnlFundoPontosGanhar);
		}
	}
}
