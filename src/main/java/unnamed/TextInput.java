/*
 * The host view's text input: its InputMethodManager and the input connection last given to the
 * input method (null before one was made); the edited text lives in `editable`, with the
 * cursor at its start at first.
 */
package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.view.inputmethod.InputMethodManager;

public final class TextInput {
    public final InputMethodManager inputMethodManager;
    public TextConnection lastInputConnection;
    public final Editable editable = Editable.Factory.getInstance().newEditable("");

    public TextInput(Context context) {
        this.inputMethodManager = context.getSystemService(InputMethodManager.class);
        Selection.setSelection(editable, 0);
    }
}
