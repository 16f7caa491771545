/*
 * Stand-in for what Robolectric lacks (not app code): Robolectric's InputMethodManager never serves
 * an input connection, so isAcceptingText is always false. Here restartInput(view) asks the view
 * for its connection, as the platform's startInput does, and isAcceptingText tells whether one is
 * served. Registered with @Config(shadows = ServedInputShadow.class).
 */
package unnamed;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

@Implements(InputMethodManager.class)
public class ServedInputShadow extends ShadowInputMethodManager {
    private InputConnection served;

    @Implementation
    @Override
    protected void restartInput(View view) {
        served = view.onCreateInputConnection(new EditorInfo());
    }

    @Implementation
    protected boolean isAcceptingText() {
        return served != null;
    }
}
