/*
 * One responder of the keyboard dispatcher: sends a key event to the Dart side and answers through
 * the callback whether the framework handled it.
 */
package unnamed;

import android.view.KeyEvent;

public interface KeyResponder {
    void handleEvent(KeyEvent event, KeyEventResponseHandler callback);
}
