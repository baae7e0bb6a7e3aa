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
public class ClickableTermos extends ClickableSpan {
    private Context context;

    public ClickableTermos(Context context) {
        this.context = context;
    }

    /**
     * Método usado quando o usuário clica em uma TextView especial
     * Quando clicado, abre a tela de termos definindo a URL de Termos de Uso
     *
     * @param view A ser usado para identificar a origem
     */
    @Override
    public void onClick(View view) {
        try {
            Intent intent = new Intent(context, FrmTermos.class);
            // 1 marks the terms-of-use screen, while ClickablePoliticas sends 0 under the same
            // key.
            intent.putExtra("DEFINE_TERMOS_TIPO_TELA", 1);
            intent.putExtra("URL_TERMOS_TIPO_TELA", context.getString(R.string.url_termos));
            // A non-Activity context without FLAG_ACTIVITY_NEW_TASK makes this throw. The
            // exception is logged and shown to the user.
            context.startActivity(intent);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            // A null listener means pressing OK just dismisses the error dialog.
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
            // The link color and underline from super are applied first, and the bold flag is then
            // added on top.
            super.updateDrawState(tp);
            tp.setUnderlineText(true);
            tp.setFakeBoldText(true);
        } catch (Exception e) {
            LogTrace.escreve(Oblevex.localErro(getClass(), e), Apoio.getPathLogs(context), Apoio.getArqErr());
            new AlertaPadrao(context, null).abreDialogoPadrao(Apoio.getMsgErr(getClass(), e), context.getString(R.string.atencao));
        }
    }
}
