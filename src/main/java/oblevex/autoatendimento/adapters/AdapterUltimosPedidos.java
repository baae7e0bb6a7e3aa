/*
 * Binds a list of past orders (PedidoInfo) into RecyclerView rows. Each row gets a status text and
 * color, the order number, store name, date, store image, a star rating and, for status 5 only, a
 * payment area shown either as a key or as a URL. Every clickable view in a row is tagged with its
 * list position and given a listener built around this adapter. onClick passes the clicked view's
 * id and that tag to the IComunicacaoGeral callback, which decides what to do. Errors while
 * creating, binding or clicking are logged and shown to the user in a dialog.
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.model.PedidoInfo;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

/**
 * The adapter is also the click listener for its rows, so every click from every row comes into
 * the single onClick below.
 */
public class AdapterUltimosPedidos extends RecyclerView.Adapter implements View.OnClickListener {

    private Context context;
    /**
     * The constructor stores the caller's list as given, so the adapter reads it directly. Changes
     * made to it show on screen only after the caller notifies the adapter.
     */
    private ArrayList<PedidoInfo> arrUltimosPedidos;
    private IComunicacaoGeral comunicacaoGeral;
    /**
     * Replaced on every bind, so this field only holds the listener created by the most recent
     * onBindViewHolder call.
     */
    private OblevexClick oblevexClick = null;

    /**
     * May be null. When it is, or when its customization is off, rows use the default app color
     * resource.
     */
    private Loja loja;

    // Construtor
    public AdapterUltimosPedidos( Context context, IComunicacaoGeral comunicacaoGeral, ArrayList<PedidoInfo> arrUltimosPedidos, Loja loja )
    {
        this.context = context;
        this.arrUltimosPedidos = arrUltimosPedidos;
        this.comunicacaoGeral = comunicacaoGeral;

        this.loja = loja;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType )
    {
        // If inflating or building the holder throws, the catch logs the error and shows a dialog,
        // and this null is what gets returned.
        HolderUltimosPedidos holder = null;
        try
        {
            // infla o xml do item da lista
            LayoutInflater inflater = LayoutInflater.from( context );
            // attachToRoot is false because RecyclerView attaches item views itself. Passing
            // parent still gives the row the layout params of the list.
            View itemUltimoPedido = inflater.inflate( R.layout.lst_ultimos_pedidos , parent, false );
            holder = new HolderUltimosPedidos( itemUltimoPedido );
        }
        catch( Exception e )
        {
            LogTrace.escreve( Oblevex.localErro( getClass(), e ), Apoio.getPathLogs( context ), Apoio.getArqErr() );
            new AlertaPadrao( context, null ).abreDialogoPadrao( Apoio.getMsgErr( getClass(), e ), context.getString( R.string.atencao ) );
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderUltimosPedidos, int position )
    {
        try
        {
            // The cast holds because onCreateViewHolder only ever creates HolderUltimosPedidos
            // instances.
            HolderUltimosPedidos holder = (HolderUltimosPedidos) holderUltimosPedidos;

            PedidoInfo pedidoInfo = arrUltimosPedidos.get( position );

            StringBuilder 	sDsStatusPedido = new StringBuilder();
            // Starts as the accent color. Only the two cancelled cases below change it, to dark
            // red.
            int  			iCorStatus = ContextCompat.getColor( context, R.color.colorAccent );

            // Status 2 and -1 both show the cancelled text in dark red. Codes 0, 1 and 3 to 7 each
            // have their own text. Any other code, for example 9, shows the generic "others" text
            // in the accent color.
            switch ( pedidoInfo.iNrStatusIntegracao )
            {
                case 0:
                    sDsStatusPedido.append( context.getString( R.string.pedido_aguardando_confirmacao ) );
                    break;
                case 1:
                    sDsStatusPedido.append( context.getString( R.string.pedido_confirmado ) );
                    break;
                case 2:
                    sDsStatusPedido.append( context.getString( R.string.pedido_cancelado ) );
                    iCorStatus = ContextCompat.getColor( context, R.color.cor_vermelho_escuro );
                    break;
                case 3:
                    sDsStatusPedido.append( context.getString( R.string.pedido_saiu_entrega ) );
                    break;
                case 4:
                    sDsStatusPedido.append( context.getString( R.string.pedido_finalizado ) );
                    break;
                case 5:
                    sDsStatusPedido.append( context.getString( R.string.pedido_aguardando_pagto ) );
                    break;
                case 6:
                    sDsStatusPedido.append( context.getString( R.string.pedido_agendado ) );
                    break;
                case 7:
                    sDsStatusPedido.append( context.getString( R.string.pedido_pronto_para_retirada ) );
                    break;
                case -1:
                    sDsStatusPedido.append( context.getString( R.string.pedido_cancelado ) );
                    iCorStatus = ContextCompat.getColor( context, R.color.cor_vermelho_escuro );
                    break;
                default:
                    sDsStatusPedido.append(context.getString( R.string.pedido_outros ));
                    break;
            }

            // carrega nas views
            holder.lblStatusPedido.setText( sDsStatusPedido.toString() );
            holder.lblStatusPedido.setTextColor( iCorStatus );

            // Holders are reused across positions, so visibility is set in both branches. GONE on
            // zero or negative numbers keeps a label hidden on a previous row from reappearing,
            // and it takes no space.
            if ( pedidoInfo.lNrPedidoColibri > 0 )
            {
                holder.lblPedido.setVisibility( View.VISIBLE );
                holder.lblPedido.setText( context.getString(R.string.pedido) + " " + pedidoInfo.lNrPedidoColibri );
            }
            else
                holder.lblPedido.setVisibility( View.GONE );

            holder.lblLoja.setText( pedidoInfo.sDsLoja);
            holder.lblDataHora.setText( Apoio.formataDataExtensoPersonalizado( context, pedidoInfo.calDtPedido ) );

            // Status 5 is the one labelled as waiting for payment. Both payment areas are hidden
            // first, and at most one is then shown. A non-empty key wins over the URL, and when
            // both strings are empty neither area appears. Both strings must be non-null, since
            // equals is called on them.
            if ( pedidoInfo.iNrStatusIntegracao == 5 )
            {
                holder.lnlAreaPagamentoPix.setVisibility( View.GONE );
                holder.lnlAreaPagamentoUrl.setVisibility( View.GONE );

                // Pix
                if ( ! pedidoInfo.sDsChavePagamento.equals( "" ) )
                {
                    // In the key branch the due-date label stays visible with empty text when
                    // there is no date. The URL branch below hides its label instead.
                    if ( pedidoInfo.calDtVenctoPagamento != null )
                        holder.lblDataVencimentoPagamento.setText( context.getString(R.string.msg_vencimento_pedido) + " " + Apoio.formataDataPadrao( context, pedidoInfo.calDtVenctoPagamento ) );
                    else
                        holder.lblDataVencimentoPagamento.setText( "" );

                    holder.lblCodigoPagamentoPix.setText( pedidoInfo.sDsChavePagamento);
                    holder.lnlAreaPagamentoPix.setVisibility( View.VISIBLE );
                }
                else if ( ! pedidoInfo.sDsUrlPagamento.equals( "" ) )
                {
                    // Url de pagamento
                    holder.lblUrlPagamento.setText( pedidoInfo.sDsUrlPagamento );

                    // Same due-date text as the key branch, but here the label is also made GONE
                    // when there is no date, so the URL area does not keep a blank line.
                    if ( pedidoInfo.calDtVenctoPagamento != null )
                    {
                        holder.lblDataVencimentoUrlPagamento.setVisibility( View.VISIBLE );

                        holder.lblDataVencimentoUrlPagamento.setText( context.getString(R.string.msg_vencimento_pedido) + " " + Apoio.formataDataPadrao( context, pedidoInfo.calDtVenctoPagamento ) );
                    }
                    else
                    {
                        holder.lblDataVencimentoUrlPagamento.setText( "" );
                        holder.lblDataVencimentoUrlPagamento.setVisibility( View.GONE );
                    }

                    holder.lnlAreaPagamentoUrl.setVisibility( View.VISIBLE );
                }
            }
            else
            {
                // retira os valores das tag de pagamento
                holder.lblCodigoPagamentoPix.setText( "" );
                // Clearing the texts as well as hiding the areas keeps a recycled row from holding
                // a previous order's payment key or URL, which the click receiver could otherwise
                // read from the view.
                holder.lblUrlPagamento.setText( "" );
                holder.lblDataVencimentoPagamento.setText( "" );
                holder.lblDataVencimentoUrlPagamento.setText( "" );

                holder.lnlAreaPagamentoPix.setVisibility( View.GONE );
                holder.lnlAreaPagamentoUrl.setVisibility( View.GONE );
            }

            // rating
            ArrayList<ImageView> arrImagens = new ArrayList<>();
            // The list order gives the fill order: star 1 is index 0, through star 5 at index 4.
            arrImagens.add( holder.imgEstrela1 );
            arrImagens.add( holder.imgEstrela2 );
            arrImagens.add( holder.imgEstrela3 );
            arrImagens.add( holder.imgEstrela4 );
            arrImagens.add( holder.imgEstrela5 );

            // seta as imagens com as estrelas cinza padrão
            for( int i = 0; i < arrImagens.size(); i++ )
                arrImagens.get( i ).setImageResource( R.drawable.icone_estrela_cinza );

            // verifica se tem alguma estrela para setar
            if ( pedidoInfo.iNrQtdeEstrelas > 0 )
            {
                // Fills from the left. With iNrQtdeEstrelas = 3, indexes 0, 1 and 2 turn yellow,
                // and at i = 3 the test 3 > 2 stops the loop. Values of 5 or more fill all five
                // stars, and 0 or less leave them all gray from the reset above.
                for ( int i = 0; i < arrImagens.size(); i++ )
                {
                    ImageView imgStar = arrImagens.get( i );
                    if ( i > pedidoInfo.iNrQtdeEstrelas - 1 )
                        break;
                    else
                        imgStar.setImageResource( R.drawable.icone_estrela_amarela );
                }
            }

            // The ficha label and its area show only when the order has the ficha flag set to 1
            // and status is 1, the confirmed status. Any other status hides them even when the
            // flag is set.
            if ( pedidoInfo.iFlMostrarFichaFinalAutoatend == 1 && pedidoInfo.iNrStatusIntegracao == 1 )
            {
                holder.viewAreaFicha.setVisibility( View.VISIBLE );
                holder.lblFicha.setVisibility( View.VISIBLE );
            }
            else
            {
                holder.viewAreaFicha.setVisibility( View.GONE );
                holder.lblFicha.setVisibility( View.GONE );
            }

            // carrega a imagem da loja
            Apoio.obtemImagemLoja( context, holder.imgLoja, pedidoInfo.sUrlImagemLoja );

            // color app
            if ( loja != null && loja.personalizacao != null && loja.personalizacao.iFlPersonalizarAutoatend == 1 )
            {
                // parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException
                // otherwise. That exception lands in the catch below, which skips the listener
                // setup that follows for this row.
                holder.lblDetalhes.setTextColor( Color.parseColor( loja.personalizacao.sDsCorApp ) );
                holder.lblFicha.setTextColor( Color.parseColor( loja.personalizacao.sDsCorApp ) );
            }
            else
            {
                holder.lblDetalhes.setTextColor( ContextCompat.getColor(context, R.color.cor_app) );
                holder.lblFicha.setTextColor( ContextCompat.getColor(context, R.color.cor_app) );
            }

            // seta os listeners de click
            oblevexClick = new OblevexClick( this );

            // listener textView numero do pedido Pix
            holder.lblCodigoPagamentoPix.setTag( position );
            holder.lblCodigoPagamentoPix.setOnClickListener( oblevexClick );

            // listener image copiar codigo pedido Pix
            holder.imgCopiarCodigoPagamento.setTag( position );
            holder.imgCopiarCodigoPagamento.setOnClickListener( oblevexClick );

            // listener do item da lista
            holder.lnlRecicleViewItemUltimosPedidos.setTag( position );
            holder.lnlRecicleViewItemUltimosPedidos.setOnClickListener( oblevexClick );

            // listener area de avaliacao
            holder.lnlAreaAvaliacao.setTag( position );
            holder.lnlAreaAvaliacao.setOnClickListener( oblevexClick );

            // listener lbl Ficha
            holder.lblFicha.setTag( position );
            holder.lblFicha.setOnClickListener( oblevexClick );

            // listener textView url pagamento
            holder.lblUrlPagamento.setTag( position );
            holder.lblUrlPagamento.setOnClickListener( oblevexClick );

            // listener image copiar codigo pedido url
            holder.imgCopiarUrlPagamento.setTag( position );
            holder.imgCopiarUrlPagamento.setOnClickListener( oblevexClick );
        }
        catch ( Exception e )
        {
            // Logs the error to the app's error file and shows it in a dialog, so a failing row
            // does not crash the list. Views set before the failure keep their values.
            LogTrace.escreve( Oblevex.localErro( getClass(), e ), Apoio.getPathLogs( context ), Apoio.getArqErr() );
            new AlertaPadrao( context, null ).abreDialogoPadrao( Apoio.getMsgErr( getClass(), e ), context.getString( R.string.atencao ) );
        }
    }

    @Override
    public int getItemCount() {

        // The list passed to the constructor must not be null, since its size is read here on
        // every layout pass.
        return arrUltimosPedidos.size();
    }

    @Override
    public void onClick( View view )
    {
        try
        {
            // repassa o id e a tag do objeto que foi clicado
            comunicacaoGeral.comunicaGeral( getClass(), view.getId(), false, view.getTag() );
        }
        catch ( Exception e )
        {
            LogTrace.escreve( Oblevex.localErro( getClass(), e ), Apoio.getPathLogs( context ), Apoio.getArqErr() );
            new AlertaPadrao( context, null ).abreDialogoPadrao( Apoio.getMsgErr( getClass(), e ), context.getString( R.string.atencao ) );
        }
    }

    /**
     * Finds each row view once, when the holder is built, so binding only sets values. It is an
     * inner class, so each holder keeps a reference to the adapter instance that made it.
     */
    public class HolderUltimosPedidos extends RecyclerView.ViewHolder
    {
        /**
         * Each of these fields holds what findViewById returned for the inflated row layout.
         * Binding calls methods on them without null checks, so every id must exist in
         * lst_ultimos_pedidos.
         */
        final TextView          lblStatusPedido;
        final TextView          lblPedido;
        final TextView          lblLoja;
        final TextView          lblDataHora;
        final CircleImageView   imgLoja;
        final LinearLayout      lnlRecicleViewItemUltimosPedidos;

        // pagamento por chave
        final LinearLayout lnlAreaPagamentoPix;
        final TextView     lblCodigoPagamentoPix;
        final ImageView    imgCopiarCodigoPagamento;
        final TextView     lblDataVencimentoPagamento;

        // avaliacao
        final LinearLayout lnlAreaAvaliacao;
        final ImageView    imgEstrela1;
        final ImageView    imgEstrela2;
        final ImageView    imgEstrela3;
        final ImageView    imgEstrela4;
        final ImageView    imgEstrela5;
        final View         viewAreaFicha;
        final TextView     lblFicha;

        final TextView     lblDetalhes;

        // pagamento url
        final LinearLayout lnlAreaPagamentoUrl;
        final TextView     lblUrlPagamento;
        final ImageView    imgCopiarUrlPagamento;
        final TextView     lblDataVencimentoUrlPagamento;

        public HolderUltimosPedidos( View itemUltimoPedido )
        {
            // The item view must reach the superclass first so RecyclerView can track and reuse
            // this holder.
            super( itemUltimoPedido );

            lblStatusPedido                  = (TextView) itemUltimoPedido.findViewById( R.id.lblStatusPedido );
            lblPedido                        = (TextView) itemUltimoPedido.findViewById( R.id.lblPedido );
            lblLoja                          = (TextView) itemUltimoPedido.findViewById( R.id.lblLoja );
            lblDataHora                      = (TextView) itemUltimoPedido.findViewById( R.id.lblDataHora );
            imgLoja                          = (CircleImageView) itemUltimoPedido.findViewById( R.id.imgLoja );
            lnlRecicleViewItemUltimosPedidos = (LinearLayout) itemUltimoPedido.findViewById( R.id.lnlRecicleViewItemUltimosPedidos );
            
            // Pix
            lnlAreaPagamentoPix          = (LinearLayout) itemUltimoPedido.findViewById( R.id.lnlAreaPagamentoPix );
            // This field is looked up by the layout id lblCodigoPagamento, so that is the view id
            // the click receiver sees for it.
            lblCodigoPagamentoPix        = (TextView) itemUltimoPedido.findViewById( R.id.lblCodigoPagamento );
            imgCopiarCodigoPagamento     = (ImageView) itemUltimoPedido.findViewById( R.id.imgCopiarCodigoPagamento );
            lblDataVencimentoPagamento   = (TextView) itemUltimoPedido.findViewById( R.id.lblDataVencimentoPagamento );
            
            // Avaliação
            lnlAreaAvaliacao = (LinearLayout) itemUltimoPedido.findViewById( R.id.lnlAreaAvaliacao );
            imgEstrela1      = (ImageView) itemUltimoPedido.findViewById( R.id.imgEstrela1 );
            imgEstrela2      = (ImageView) itemUltimoPedido.findViewById( R.id.imgEstrela2 );
            imgEstrela3      = (ImageView) itemUltimoPedido.findViewById( R.id.imgEstrela3 );
            imgEstrela4      = (ImageView) itemUltimoPedido.findViewById( R.id.imgEstrela4 );
            imgEstrela5      = (ImageView) itemUltimoPedido.findViewById( R.id.imgEstrela5 );

            // Kept as a plain View because it is only shown or hidden, never given text or an
            // image.
            viewAreaFicha  = itemUltimoPedido.findViewById( R.id.viewAreaFicha );
            lblFicha       = (TextView) itemUltimoPedido.findViewById( R.id.lblFicha );

            lblDetalhes = (TextView) itemUltimoPedido.findViewById( R.id.lblDetalhes );

            // URL
            lnlAreaPagamentoUrl          = (LinearLayout) itemUltimoPedido.findViewById( R.id.lnlAreaPagamentoUrl );
            lblUrlPagamento              = (TextView) itemUltimoPedido.findViewById( R.id.lblUrlPagamento );
            imgCopiarUrlPagamento        = (ImageView) itemUltimoPedido.findViewById( R.id.imgCopiarUrlPagamento );
            lblDataVencimentoUrlPagamento = (TextView) itemUltimoPedido.findViewById( R.id.lblDataVencimentoUrlPagamento ); 
        }
    }
}
