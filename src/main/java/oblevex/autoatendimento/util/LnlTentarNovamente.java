/*
 * Retry panel that is inflated from lnl_tentar_novamente and attached to a host LinearLayout.
 * mostrarViewErro removes any earlier panel from the host, stores the callback and the class to
 * report, and sets the message and button texts. It then inserts the panel at the top of the host
 * and makes the host visible. A click on the button calls comunicaGeral with this class, 0, true
 * and the stored class. escondeViewErro undoes the insertion and hides the host. mostrarViewErro
 * must run before a click can do anything, since comunicacaoGeral starts null.
 */
package oblevex.autoatendimento.util;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.java.Oblevex;

public class LnlTentarNovamente extends LinearLayout implements View.OnClickListener {

    private Context context;

    private Button cmdTentarNovamente=null;
    private TextView lblMensagem=null;

    /**
     * Class passed back to comunicaGeral so the receiver knows which communication to retry.
     */
    private Class classeComunicacaoAtual=null;
    private IComunicacaoGeral comunicacaoGeral=null;
    private OblevexClick oblevexClick=null;

    public LnlTentarNovamente(Context context){

        super(context);

        try{

            this.context=context;
            iniciaControles();

        } catch(Exception e1){

            LogTrace.escreve(Oblevex.localErro(this.getClass(),e1),
                    Apoio.getPathLogs(this.context),
                    Apoio.getArqErr());

            new AlertaPadrao(this.context, null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e1),this.context.getString(R.string.atencao));
        }
    }

    /**
     * Inflating with this as root attaches the layout's contents to this panel, so the lookups
     * below find views inside it.
     */
    public void iniciaControles() throws Exception{

        inflate(getContext(), R.layout.lnl_tentar_novamente, this);

        cmdTentarNovamente = (Button)findViewById(R.id.cmdTentarNovamente);
        lblMensagem = (TextView)findViewById(R.id.lblMensagem);

        Apoio.realizaPersonalizacaoBotoes(context, cmdTentarNovamente);

        // The button's click is registered through an OblevexClick built around this panel, not
        // with the panel directly.
        oblevexClick = new OblevexClick(this);
        cmdTentarNovamente.setOnClickListener(oblevexClick);
    }

    @Override
    public void onClick(View v) {

        try{

            // Compared by identity, so only this panel's own button triggers the retry.
            if (v == cmdTentarNovamente) {

                comunicacaoGeral.comunicaGeral(this.getClass()
                        ,0
                        ,true
                        ,classeComunicacaoAtual);
            }

        } catch(Exception e1){

            LogTrace.escreve(Oblevex.localErro(getClass(), e1),
                    Apoio.getPathLogs(context),
                    Apoio.getArqErr());

            new AlertaPadrao(context,null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e1),
                    context.getString(R.string.atencao));
        }
    }

    //Outros Métodos
    public void mostrarViewErro(IComunicacaoGeral comunicacaoGeral
            , LinearLayout lnlVazio
            , String msg1
            , String msg2
            , Class classeComunicacaoAtual
    ) throws Exception{

        //Escondendo a view preexistente
        escondeViewErro(lnlVazio);

        this.comunicacaoGeral=comunicacaoGeral;

        //Utilizada na Comunicação Geral
        this.classeComunicacaoAtual=classeComunicacaoAtual;

        lblMensagem.setText(msg1);
        cmdTentarNovamente.setText(msg2);

        lnlVazio.setVisibility(View.VISIBLE);
        // Index 0 places the panel before the host's other children, and MATCH_PARENT makes it
        // fill the host.
        lnlVazio.addView(this,0,new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Static so a caller can clear the error view without holding the panel. The view found by id
     * is the inflated layout root, and its parent is the LnlTentarNovamente panel, so removing the
     * parent removes the whole panel.
     */
    public static void escondeViewErro(LinearLayout lnlVazio) throws Exception{

        //Remove a view de erro existente (pai do layout lnlTentarNovamente)
        LinearLayout lnlTentarNovamente = (LinearLayout)lnlVazio.findViewById(R.id.lnlTentarNovamente);
            // If no panel is present the host is left as it is, visibility included.
            if(lnlTentarNovamente != null){

                lnlVazio.removeView((LinearLayout)lnlTentarNovamente.getParent());
                lnlVazio.setVisibility(View.GONE);
            }
    }
}
