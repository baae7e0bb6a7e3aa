package oblevex.autoatendimento.telas;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.adapters.AdapterItensPedido;
import oblevex.autoatendimento.base.OblevexActivity;
import oblevex.autoatendimento.model.PedidoInfo;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

/**
 * Tela de visualização dos itens do pedido
 * 
 */
public class FrmDetalhesPedidoListaItens extends OblevexActivity
{
	// COMPONENTES DE TELA
	private Toolbar 	  toolbar 				 = null;		// Componente toolbar
	private TextView 	  lblSemRegistrosPedido  = null;		// Label sem registros
	private RecyclerView  rcvListaItens 	     = null;		// Lista de itens
	
	// ADAPTERS
	private AdapterItensPedido adapterItensPedido = null; // Adaptador para a lista de itens de pedido
		
	// CLASSES
	private PedidoInfo pedidoSelecionado = null; // Classe com dados do pedido selecionado
	
		
	/**
	 * setContentView must come before super.onCreate so the views exist if the base setup looks
	 * them up.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState)
	{
		// Define a view
		setContentView( R.layout.frm_detalhes_pedido_lista_itens);
		
		super.onCreate( savedInstanceState);
	}


	
	@Override
	public void iniciaControles() throws Exception
	{
		// Inicia componentes de tela
		toolbar                  = (Toolbar)findViewById( R.id.toolbar);
		lblSemRegistrosPedido    = (TextView)findViewById( R.id.lblSemRegistrosPedido);
		rcvListaItens            = (RecyclerView)findViewById( R.id.rcvListaItens);
		
		// Carrega a toolbar com o botão de voltar
		Apoio.carregaToolbarVoltar( toolbar, this);
	}


	
	/**
	 * Needs pedidoSelecionado from obtemParametros. If the "ITEM_PEDIDO_DETALHES" extra is absent,
	 * getSerializableExtra returns null and this throws NullPointerException. An empty item list
	 * shows the no-records label instead.
	 */
	@Override
	public void carregaDados() throws Exception
	{
		// Se existir itens de pedido
		if (pedidoSelecionado.arrItensPedido.size() > 0)
		{
			// Exibe a lista dos itens do pedido selecionado
			lblSemRegistrosPedido.setVisibility( View.GONE);
			// Exactly one of the list and the empty label is visible in each branch.
			rcvListaItens.setVisibility( View.VISIBLE);
			
			// Alimenta lista de itens de pedido
			preencheListaItensPedido();
		}
		else
		{
			// Exibe o label de que não existem itens
			lblSemRegistrosPedido.setVisibility( View.VISIBLE);
			rcvListaItens.setVisibility( View.GONE);
		}
	}
	


	/**
	 * The key must match the one the caller puts in the Intent.
	 */
	@Override
	public void obtemParametros() throws Exception
	{
		// Recupera o pedido passado como parâmetro
		pedidoSelecionado = (PedidoInfo)getIntent().getSerializableExtra( "ITEM_PEDIDO_DETALHES");
	}	
	


	/**
	 * Returns true for every item. The home arrow closes with RESULT_CANCELED since this screen
	 * only displays data.
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item)
	{
	    super.onOptionsItemSelected( item);
	    
	    try
	    {
			switch (item.getItemId())
			{
				case android.R.id.home:
						Apoio.finalizaActivity( this, Activity.RESULT_CANCELED); // canceled
					break;
			}
	    }
		catch (Exception e)
	    {
			// Trata e exibe possível erro
			LogTrace.escreve( Oblevex.localErro( getClass(), e), Apoio.getPathLogs( this), Apoio.getArqErr());
			new AlertaPadrao( this, null).abreDialogoPadrao( Apoio.getMsgErr( getClass(), e), getString( R.string.atencao));
	    }
		
	    return true;
	}


	
	/**
	 * Método que alimenta a lista de itens do pedido
	 */
	private void preencheListaItensPedido() throws Exception
	{
		// Alimenta itens
		adapterItensPedido = new AdapterItensPedido( this, pedidoSelecionado.arrItensPedido);

        // Define Layout de tipo de lista (vertical)
		rcvListaItens.setLayoutManager( new GridLayoutManager( this, 1, GridLayoutManager.VERTICAL, false));

        // Atribui o adapter no Recycler view
		rcvListaItens.setAdapter( adapterItensPedido);
		
		// Desativa a rolagem aninhada do recycler view
		rcvListaItens.setNestedScrollingEnabled( false);

		// Notifica a alteração 
		adapterItensPedido.notifyDataSetChanged();
	}


}
