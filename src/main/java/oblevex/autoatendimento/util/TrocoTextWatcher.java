/*
 * Currency input mask for a change field. On each edit it strips the currency symbol, the
 * separators and no-break spaces, and reads the remaining digits as cents. It then rewrites the
 * field as a formatted amount with two decimals. For example, the digits 1, 2, 3 give 123 / 100 =
 * 1.23. Input longer than five digits is rejected by restoring the last accepted digits. The
 * bAlterar flag makes the handler skip the change event that its own setText fires.
 */
package oblevex.autoatendimento.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import oblevex.android.LogTrace;
import oblevex.autoatendimento.R;
import oblevex.java.Oblevex;

public class TrocoTextWatcher implements TextWatcher {

    private EditText txtEditText;
    /**
     * Last digit string of at most five characters that was accepted, used to undo longer input.
     */
    private String sTextoAposLimite = "";
    private boolean bAlterar;
    private Context context;

    public TrocoTextWatcher(EditText txtEditText, Context context){

        this.txtEditText = txtEditText;
        this.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        try {

            if (bAlterar) {
                bAlterar = false;
                return;
            } else {

                String txt = s.toString().replace(context.getString(R.string.tipo_moeda),"")
                        .replace(context.getString(R.string.virgula),"")
                        .replace(context.getString(R.string.ponto),"").replace("\u00A0", "");

                // When no digits remain, the numero_zero string is used so that parsing has a
                // value.
                txt = (txt.length()==0) ? context.getString(R.string.numero_zero) : txt;

                if(txt.length()>5){

                    // This setText is made without bAlterar set, so it re-enters the watcher,
                    // which formats the restored digits. For example, a sixth digit on 12345
                    // brings back 12345, shown as 123.45.
                    this.txtEditText.setText(sTextoAposLimite);

                } else {


                    sTextoAposLimite = txt;
                    // Whitespace is removed before parsing. Any other leftover character makes
                    // parseDouble throw, which ends up in the error dialog.
                    double d = Double.parseDouble(txt.replaceAll("\\s+", "")) / 100;

                    // Set before setText because setText fires onTextChanged at once, and that
                    // nested call must be ignored.
                    bAlterar = true;

                    if (d != 0) {
                        this.txtEditText.setText(Apoio.formataNumeroComMoedaV2(d, context.getString(R.string.tipo_moeda).replaceAll("\\s+", ""), 2).replaceAll("\\s+", ""));
                        txtEditText.setSelection(txtEditText.getText().length());
                    } else {
                        // A zero amount empties the field, and the nested event from that setText
                        // is skipped by the flag.
                        this.txtEditText.setText("");
                        txtEditText.setSelection(txtEditText.getText().length());
                    }
                }
            }

        } catch(Exception e1){

            LogTrace.escreve(Oblevex.localErro(this.getClass(), e1),
                    Apoio.getPathLogs(this.context),
                    Apoio.getArqErr());

            new AlertaPadrao(this.context,null).abreDialogoPadrao(Apoio.getMsgErr(this.getClass(), e1),
                    this.context.getString(R.string.atencao));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
