/*
 * Stand-in for the MaskedEditText library (com.mask.MaskedEditText), written from the app's
 * callers (telas/FrmCadastro, FrmCadastroFormasPagto, FrmAdicionarObservacoesGenerico, FrmMeusDados,
 * FrmTelefoneIdentificacao) and the layouts' attributes, mask and allowed_chars. The attributes
 * (values/attrs.xml) are read by name from the AttributeSet: Debian's aapt cannot give attrs the ids
 * R.java has, so R.styleable finds nothing.
 *
 * The text of the view is always the mask with its placeholder positions ('#') filled, in order,
 * by the accepted characters typed or set, up to the last filled placeholder: with mask
 * "(##) #####-####", typing 1191 gives "(11) 91". Nothing accepted gives "". Characters outside
 * allowed_chars (when given) are dropped.
 */
package com.mask;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MaskedEditText extends AppCompatEditText {

    private static final char CHAR_REPRESENTATION = '#';

    private String mask;
    private String allowedChars;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        mask = atributo(context, attrs, "mask");
        allowedChars = atributo(context, attrs, "allowed_chars");

        if (mask != null && mask.length() > 0) {
            addTextChangedListener(new MaskWatcher());
            CharSequence initial = getText();
            if (initial != null && initial.length() > 0) {
                setText(initial.toString()); // formatted by the watcher
            }
        } else {
            mask = null; // no mask: behaves as a plain EditText
        }
    }

    /** The attribute of that name (any namespace), a string resource resolved; null when absent. */
    private static String atributo(Context context, AttributeSet attrs, String nome) {
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if (nome.equals(attrs.getAttributeName(i))) {
                int id = attrs.getAttributeResourceValue(i, 0);
                return id != 0 ? context.getString(id) : attrs.getAttributeValue(i);
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ masking

    private boolean isPlaceholder(int maskIndex) {
        return mask.charAt(maskIndex) == CHAR_REPRESENTATION;
    }

    private boolean accepts(char c) {
        return allowedChars == null || allowedChars.indexOf(c) >= 0;
    }

    /** A punctuation character of the mask found out of place: formatting, not input. */
    private boolean isStrayLiteral(char c) {
        if (Character.isLetterOrDigit(c) || (allowedChars != null && allowedChars.indexOf(c) >= 0)) {
            return false;
        }
        for (int m = 0; m < mask.length(); m++) {
            if (!isPlaceholder(m) && mask.charAt(m) == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lays {@code in} over the mask. out[0] = masked text; cursor[0] in = cursor in {@code in}
     * (or -1), out = cursor in the masked text.
     */
    private String format(CharSequence in, int[] cursor) {
        StringBuilder out = new StringBuilder();
        int m = 0;
        int filledLength = 0;     // length of out up to the last filled placeholder
        int rawBeforeCursor = 0;
        int filled = 0;
        for (int i = 0; i < in.length() && m < mask.length(); i++) {
            char c = in.charAt(i);
            if (!isPlaceholder(m) && c == mask.charAt(m)) {
                out.append(c); // literal already in place
                m++;
                continue;
            }
            if (isStrayLiteral(c) || !accepts(c)) {
                continue;
            }
            while (m < mask.length() && !isPlaceholder(m)) {
                out.append(mask.charAt(m++));
            }
            if (m >= mask.length()) {
                break;
            }
            out.append(c);
            m++;
            filled++;
            filledLength = out.length();
            if (i < cursor[0]) {
                rawBeforeCursor = filled;
            }
        }
        out.setLength(filledLength);

        if (cursor[0] >= 0) {
            int pos = 0;
            for (int k = 0; k < rawBeforeCursor; pos++) {
                if (isPlaceholder(pos)) {
                    k++;
                }
            }
            cursor[0] = Math.min(pos, out.length());
        }
        return out.toString();
    }

    private class MaskWatcher implements TextWatcher {
        private boolean editing;
        private int deleteStart = -1;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (editing) {
                return;
            }
            // A pure deletion of mask literals only (e.g. backspace over "-"): remember it so the
            // character typed before them is deleted too; otherwise the literal would come back.
            deleteStart = -1;
            if (count > 0 && after == 0) {
                boolean onlyLiterals = true;
                for (int i = start; i < start + count; i++) {
                    if (i >= mask.length() || isPlaceholder(i) || s.charAt(i) != mask.charAt(i)) {
                        onlyLiterals = false;
                        break;
                    }
                }
                if (onlyLiterals) {
                    deleteStart = start;
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (editing) {
                return;
            }
            editing = true;
            try {
                StringBuilder in = new StringBuilder(s);
                int[] cursor = {Selection.getSelectionEnd(s)};
                if (deleteStart > 0) {
                    for (int j = Math.min(deleteStart, in.length()) - 1; j >= 0; j--) {
                        if (j < mask.length() && isPlaceholder(j)) {
                            in.deleteCharAt(j);
                            if (cursor[0] > j) {
                                cursor[0]--;
                            }
                            break;
                        }
                    }
                }
                deleteStart = -1;

                String masked = format(in, cursor);
                if (!masked.contentEquals(s)) {
                    s.replace(0, s.length(), masked);
                }
                if (cursor[0] >= 0) {
                    Selection.setSelection(s, Math.min(cursor[0], s.length()));
                }
            } finally {
                editing = false;
            }
        }
    }
}
