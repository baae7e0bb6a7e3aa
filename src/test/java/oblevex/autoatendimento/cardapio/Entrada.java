package oblevex.autoatendimento.cardapio;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import oblevex.autoatendimento.Hospedeiro;
import oblevex.autoatendimento.telas.FrmPrincipal;

/** O estado que a cadeia de FrmInicio deixa ao entrar numa loja (QR code lido, URL e loja obtidas), e cliques de usuário. */
public class Entrada {

    /** Grava o que FrmBarScanner e FrmInicio gravam para a loja e a mesa, e abre FrmPrincipal como FrmInicio. */
    public static Activity entraNaLoja(Activity inicio, int iCdLoja, int iMesa) throws Exception {
        Hospedeiro.gravaLoja(inicio, iCdLoja, iMesa);
        Activity principal = Hospedeiro.abre(new Intent(inicio, FrmPrincipal.class), inicio);
        Hospedeiro.aguardaTarefas(principal);
        return principal;
    }

    /** A view com ouvinte de clique que contém o texto (a linha de uma lista, por exemplo). */
    public static View clicavelCom(View raiz, String sTexto) {
        View view = comTexto(raiz, sTexto);
        while (view != null && !view.hasOnClickListeners())
            view = (View) view.getParent();
        return view;
    }

    private static View comTexto(View view, String sTexto) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(sTexto))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View achada = comTexto(((ViewGroup) view).getChildAt(i), sTexto);
                if (achada != null)
                    return achada;
            }
        return null;
    }
}
