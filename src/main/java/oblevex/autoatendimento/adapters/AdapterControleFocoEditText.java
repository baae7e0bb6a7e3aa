/*
 * Moves keyboard focus between EditText fields. As a TextWatcher it acts as soon as a field holds
 * text; as a key listener it steps back when delete is pressed in an empty field. The one-argument
 * constructor sets the field to move to. The three-argument constructor sets the current field,
 * the context, and whether typing should toggle the keyboard instead.
 */
package oblevex.autoatendimento.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class AdapterControleFocoEditText implements TextWatcher, View.OnKeyListener {

    private EditText txtEditTextFoco = null;
    private EditText txtEditTextAtual = null;
    private Context context = null;
    private boolean bFechaTeclado = false;

    public AdapterControleFocoEditText(EditText txtEditTextFoco) {
        this.txtEditTextFoco = txtEditTextFoco;
    }

    public AdapterControleFocoEditText(EditText txtEditTextAtual, Context context, boolean bFechaTeclado) {

        this.txtEditTextAtual = txtEditTextAtual;
        this.context = context;
        this.bFechaTeclado = bFechaTeclado;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Any non-empty text triggers this. Either the soft keyboard is toggled and the current
        // field loses focus, or focus passes to the target field.
        if (s.length() >= 1) {

            if (this.bFechaTeclado) {

                InputMethodManager inputManager = (InputMethodManager)
                        this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
                txtEditTextAtual.clearFocus();
            }
            else { this.txtEditTextFoco.requestFocus(); }
        }
    }

    @Override
    public void afterTextChanged(Editable s) { }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {

        EditText txtEdit = (EditText) view;

        // Delete on an empty field acts on key down only, so one press acts once: it focuses the
        // target field and clears its text. Returning false lets the key still reach the default
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {

            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                if (txtEdit.getText().length() == 0) {

                    txtEditTextFoco.requestFocus();
                    txtEditTextFoco.getText().clear();
                }
            }
        }
        return false;
    }
}
