package oblevex.autoatendimento.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.autoatendimento.telas.FrmTermos;
import oblevex.java.Oblevex;

/**
 * Implementa um click e ação especial para ser utilizado em clique de TextView
 */
public class ClickablePoliticas extends ClickableSpan {
    private Context context;

    public ClickablePoliticas(Context context) {
        this.context = context;
    }

    /**
     * Método usado quando o usuário clica em uma TextView especial
     * Quando clicado, abre a tela de termos definindo a URL de Política
     *
     * @param view A ser usado para identificar a origem
     */
    @Override
    public void onClick(View view) {
        try {
            Intent intent = new Intent(context, FrmTermos.class);
            // 0 marks the policy screen and ClickableTermos sends 1 under the same key. Both send
            // the URL under URL_TERMOS_TIPO_TELA.
            intent.putExtra("DEFINE_TERMOS_TIPO_TELA", 0);
            intent.putExtra("URL_TERMOS_TIPO_TELA", context.getString(R.string.url_politica));
            // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK
            // throws. That error is caught below.
            context.startActivity(intent);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            // No listener is passed, so the error dialog only closes itself.
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
    }

    /**
     * Método chamado para definir as características (textura) do TextPaint de acordo com o Span
     *
     * @param tp TextPaint a ser utilizado
     */
    @Override
    public void updateDrawState(TextPaint tp) {
        try {
            // super applies the standard link color and underline first, and the calls after it
            // adjust that result.
            super.updateDrawState(tp);
            tp.setUnderlineText(true);
            tp.setFakeBoldText(true);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
    }
}
