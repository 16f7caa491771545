/*
 * The insets level that answers queries by inset type; the platform level below it
 * (WindowInsetsApi30Impl) gives the answers.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public abstract class WindowInsetsBaseImpl extends WindowInsetsWithDisplayCutout {
    public WindowInsetsBaseImpl(WindowInsetsCompat host, WindowInsets platformInsets) {
        super(host, platformInsets);
    }

    public abstract Insets getInsets(int typeMask);

    public abstract Insets getInsetsIgnoringVisibility(int typeMask);

    /** Takes the root view's visible insets where the platform does not report them. */
    public abstract void copyRootViewBounds(View rootView);

    public abstract boolean isVisible(int typeMask);
}
