/*
 * Swaps a font app-wide by loading a font resource and writing it, through reflection, into a
 * static Typeface field named by the caller. Only text that reads that field afterwards picks up
 * the new font.
 */
package oblevex.autoatendimento.util;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import java.lang.reflect.Field;

public class TypefaceUtil {

    /*
    Substitui a fonte padrão no programa inteiro.
    */
    public static void trocaFonteControlesTela(Context context, String sTipoControle, int idFont) throws Exception {

        Typeface novaFonte = ResourcesCompat.getFont(context, idFont);

        // sTipoControle must be the name of a field declared on Typeface, such as DEFAULT or
        // SERIF; otherwise NoSuchFieldException is thrown to the caller.
        Field field = Typeface.class.getDeclaredField(sTipoControle);
        field.setAccessible(true);
        // The null receiver works because the field is static.
        field.set(null, novaFonte);
    }
}
