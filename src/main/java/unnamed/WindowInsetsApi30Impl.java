/*
 * Answers the compat insets queries on API 30 by translating compat type masks with
 * InsetsTypes.toPlatformTypes, delegating to the wrapped platform WindowInsets and wrapping
 * results through Insets.toCompatInsets.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public class WindowInsetsApi30Impl extends WindowInsetsBaseImpl {
    /**
     * Always 0; it is assigned in the static block next to the WindowInsetsCompat.wrap call on
     * WindowInsets.CONSUMED.
     */
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        WindowInsetsCompat.wrap(WindowInsets.CONSUMED);
    }

    public WindowInsetsApi30Impl(WindowInsetsCompat windowInsetsCompat,
                                 WindowInsets windowInsets) {
        super(windowInsetsCompat, windowInsets);
    }

    @Override
    public Insets getInsets(int typeMask) {
        android.graphics.Insets insets = platformInsets.getInsets(InsetsTypes.toPlatformTypes(typeMask));
        return Insets.toCompatInsets(insets);
    }

    @Override
    public Insets getInsetsIgnoringVisibility(int typeMask) {
        android.graphics.Insets insets = platformInsets.getInsetsIgnoringVisibility(InsetsTypes.toPlatformTypes(typeMask));
        return Insets.toCompatInsets(insets);
    }

    /**
     * Empty and final, so no subclass can copy root view bounds through this method.
     */
    @Override
    public final void copyRootViewBounds(View view) { }

    @Override
    public boolean isVisible(int typeMask) {
        return platformInsets.isVisible(InsetsTypes.toPlatformTypes(typeMask));
    }
}
