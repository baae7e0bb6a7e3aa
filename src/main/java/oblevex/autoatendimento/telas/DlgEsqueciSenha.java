/*
 * Shows a popup with two choice cards, one for e-mail and one for phone, plus a close icon. The
 * constructor sets up the window and layout. onCreate binds the views and then tints both card
 * icons from the store's personalization. Choosing a card dismisses the dialog and reports the
 * clicked card's view id to comunicacaoGeral, so the caller tells the two options apart by that
 * id; the close icon only dismisses.
 */
package oblevex.autoatendimento.telas;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.base.IComunicacaoGeral;
import oblevex.autoatendimento.base.OblevexClick;
import oblevex.autoatendimento.model.Loja;
import oblevex.autoatendimento.util.AlertaPadrao;
import oblevex.autoatendimento.util.Apoio;
import oblevex.java.Oblevex;

public class DlgEsqueciSenha extends Dialog implements View.OnClickListener {

    //Controles de tela

    private ImageView  imgFechar  = null;
    private TextView   lblTitulo = null;
    private CardView   crdAutenticacaoEmail = null;
    private CardView   crdAutenticacaoTelefone = null;
    private ImageView  imgCardEmail = null;
    private ImageView  imgCardTelefone = null;

    //Variáveis Globais

    private IComunicacaoGeral comunicacaoGeral = null;
    private OblevexClick        oblevexClick = null;
    private Loja              loja = null;
    /**
     * Icon tint resolved in recuperaPersonalizacaoLoja and applied to both card icons.
     */
    private int               iCorCardIcone = 0;

    public DlgEsqueciSenha(Context context, IComunicacaoGeral comunicacaoGeral ) {
        super(context);
        try {

            // requestFeature must come before setContentView. The transparent window background
            // means only what the layout itself draws is visible, without the default dialog
            // frame.
            this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(R.layout.dlg_esqueci_senha);
            // Back presses and outside touches do not close the dialog; only the close icon or a
            // card choice does.
            setCancelable(false);
            this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            this.comunicacaoGeral = comunicacaoGeral;

        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(),e), Apoio.getPathLogs(context), Apoio.getArqErr());
            (new AlertaPadrao(context, null)).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(),e), context.getString(R.string.atencao));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            this.iniciaControles();
            // Tinting needs imgCardEmail and imgCardTelefone, so it runs after the views are
            // bound.
            this.recuperaPersonalizacaoLoja();
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(),e), Apoio.getPathLogs(this.getContext()), Apoio.getArqErr());
            (new AlertaPadrao(this.getContext(), null)).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(),e), this.getContext().getString(R.string.atencao));
        }
    }

    public void iniciaControles() throws Exception {
        imgFechar = this.findViewById(R.id.imgFechar);
        lblTitulo = this.findViewById(R.id.lblTitulo);
        crdAutenticacaoEmail = this.findViewById(R.id.crdAutenticacaoEmail);
        crdAutenticacaoTelefone = this.findViewById(R.id.crdAutenticacaoTelefone);
        imgCardEmail = this.findViewById(R.id.imgCardEmail);
        imgCardTelefone = this.findViewById(R.id.imgCardTelefone);

        Apoio.setaFonte(this.getContext(), lblTitulo, R.font.montmedio, true, false);

        //Seta o listener
        oblevexClick = new OblevexClick(this);
        // The close icon goes through the OblevexClick wrapper, while the cards register this
        // directly; onClick handles all three.
        imgFechar.setOnClickListener(oblevexClick);
        crdAutenticacaoEmail.setOnClickListener(this);
        crdAutenticacaoTelefone.setOnClickListener(this);
    }

    public void recuperaPersonalizacaoLoja() throws Exception {
        loja = Apoio.retornaDadosLoja(this.getContext());
        // The store colour sDsCorApp is used only when the personalization flag equals 1. A
        // malformed colour string makes Color.parseColor throw, and the catch in onCreate reports
        // it.
        if(loja != null && loja.personalizacao != null && loja.personalizacao.iFlPersonalizarAutoatend == 1) {
           iCorCardIcone = Color.parseColor(loja.personalizacao.sDsCorApp);
        } else {
           iCorCardIcone = ContextCompat.getColor(this.getContext(), R.color.cor_app);
        }
        imgCardEmail.setColorFilter(iCorCardIcone);
        imgCardTelefone.setColorFilter(iCorCardIcone);
    }

    @Override
    public void onClick(View v) {
        try {
            if (v == imgFechar) {
                dismiss();

            } else if (v == crdAutenticacaoEmail || v == crdAutenticacaoTelefone) {
                dismiss();
                // comunicacaoGeral must be non-null here. The event passed is the card's view id,
                // e.g. R.id.crdAutenticacaoEmail for the e-mail card.
                comunicacaoGeral.comunicaGeral(this.getClass(), v.getId(), true);
            }
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(this.getClass(), e), Apoio.getPathLogs(this.getContext()), Apoio.getArqErr());
            (new AlertaPadrao(this.getContext(), null)).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e), this.getContext().getString(R.string.atencao));
        }
    }
}
