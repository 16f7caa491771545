/*
 * The input connection of the host view's text input, editing its Editable. Arrow keys move the
 * selection (collapsed unless extend is set), and an editor action is sent to the Dart side as a
 * JSON "TextInputClient.performAction" call on "flutter/textinput". The field's editing state goes
 * the same way as "TextInputClient.updateEditingState": once when the outermost batch edit ends,
 * and for each selection change made outside a batch.
 */
package unnamed;

import android.text.DynamicLayout;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Connects the input method to the host view's Editable and reports changes to the Dart side over
 * "flutter/textinput". It counts nested batch edits so that the editing state is sent once, when
 * the outermost batch ends. Selection changes made outside any batch are sent at once.
 * moveVertically wraps its moves in its own batch, so its several selection changes produce a
 * single update.
 */
public final class TextConnection extends BaseInputConnection {
    public final HostView view;
    public final EditorInfo editorInfo;
    public final Editable editable;
    private final Layout layout;
    /**
     * Nesting depth of batch edits opened through this connection; zero means selection changes
     * are reported immediately.
     */
    private int batchDepth;

    public TextConnection(HostView view, Editable editable, EditorInfo editorInfo) {
        // The true flag marks this as a full editor, so the base class edits through getEditable.
        super(view, true);
        this.view = view;
        this.editable = editable;
        this.editorInfo = editorInfo;
        // Selection.moveUp/moveDown and extendUp/extendDown need a layout to find lines. With a
        // width of Integer.MAX_VALUE nothing wraps, so lines end only at the text's own line
        // breaks.
        this.layout = DynamicLayout.Builder.obtain(editable, new TextPaint(), Integer.MAX_VALUE).build();
    }

    @Override
    public Editable getEditable() {
        return editable;
    }

    @Override
    public boolean beginBatchEdit() {
        batchDepth++;
        return super.beginBatchEdit();
    }

    @Override
    public boolean endBatchEdit() {
        boolean result = super.endBatchEdit();
        // The positive check ignores an end call that has no matching begin, so depth never drops
        // below zero. For example, begin, begin, end, end sends exactly one update, after the
        // second end.
        if (batchDepth > 0 && --batchDepth == 0) {
            sendEditingState();
        }
        return result;
    }

    @Override
    public boolean setSelection(int start, int end) {
        boolean result = super.setSelection(start, end);
        // Inside a batch the update is deferred to the endBatchEdit that closes the outermost
        // batch.
        if (batchDepth == 0) {
            sendEditingState();
        }
        return result;
    }

    private void sendEditingState() {
        Map<String, Object> state = new HashMap<>();
        state.put("text", editable.toString());
        // Selection.getSelectionStart/End return -1 when the Editable has no selection span, and
        // those values are sent as they are.
        state.put("selectionBase", Selection.getSelectionStart(editable));
        state.put("selectionExtent", Selection.getSelectionEnd(editable));
        sendTextInputCall("TextInputClient.updateEditingState", state);
    }

    /** Sends a JSON method call with one argument to the Dart side on "flutter/textinput". */
    private void sendTextInputCall(String method, Object argument) {
        Map<String, Object> call = new HashMap<>();
        call.put("method", method);
        // The Dart side receives the argument wrapped in a one-element "args" list.
        call.put("args", Arrays.asList(argument));
        KeyEventChannel.send(view.binaryMessenger, "flutter/textinput", new JSONObject(call), null);
    }

    public boolean moveHorizontally(boolean left, boolean extend) {
        int start = Selection.getSelectionStart(editable);
        int end = Selection.getSelectionEnd(editable);
        // A negative offset means the Editable has no selection, so there is nothing to move and
        // the key is reported as unhandled.
        if (start < 0 || end < 0) {
            return false;
        }
        // The moved end steps by one character boundary and is clamped to [0, length]. For
        // example, with text "ab" and end 2, moving left gives 1, while moving right stays at 2.
        int newEnd = left ? Math.max(TextUtils.getOffsetBefore(editable, end), 0)
                : Math.min(TextUtils.getOffsetAfter(editable, end), editable.length());
        // A collapsed cursor without extend moves as a whole; otherwise start stays as the anchor
        // and only the end moves.
        if (start == end && !extend) {
            setSelection(newEnd, newEnd);
        } else {
            setSelection(start, newEnd);
        }
        return true;
    }

    public boolean moveVertically(boolean up, boolean extend) {
        int start = Selection.getSelectionStart(editable);
        int end = Selection.getSelectionEnd(editable);
        if (start < 0 || end < 0) {
            return false;
        }
        // The batch holds back the per-call updates, so the Selection move and the setSelection
        // below send one state at endBatchEdit.
        beginBatchEdit();
        if (start == end && !extend) {
            if (up) {
                Selection.moveUp(editable, layout);
            } else {
                Selection.moveDown(editable, layout);
            }
            // Reads back where moveUp/moveDown placed the cursor and applies it, collapsed,
            // through setSelection.
            int cursor = Selection.getSelectionStart(editable);
            setSelection(cursor, cursor);
        } else {
            if (up) {
                Selection.extendUp(editable, layout);
            } else {
                Selection.extendDown(editable, layout);
            }
            // Re-applies the span that extendUp/extendDown produced through this connection's
            // setSelection, still inside the batch.
            setSelection(Selection.getSelectionStart(editable), Selection.getSelectionEnd(editable));
        }
        endBatchEdit();
        return true;
    }

    @Override
    public boolean performEditorAction(int actionCode) {
        // The raw EditorInfo action code is sent unchanged, and returning true marks the action as
        // handled.
        sendTextInputCall("TextInputClient.performAction", actionCode);
        return true;
    }
}
