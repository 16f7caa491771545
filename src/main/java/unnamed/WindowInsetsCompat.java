/*
 * Compat view of a platform WindowInsets. wrap builds it over the insets chain (PlatformInsetsImpl
 * <- WindowInsetsWithDisplayCutout <- WindowInsetsBaseImpl <- WindowInsetsApi30Impl), which
 * answers every query from the platform insets.
 */
package unnamed;

import android.view.WindowInsets;

public final class WindowInsetsCompat {
    public final WindowInsetsBaseImpl impl;

    private WindowInsetsCompat(WindowInsets insets) {
        this.impl = new WindowInsetsApi30Impl(this, insets);
    }

    public static WindowInsetsCompat wrap(WindowInsets insets) {
        return new WindowInsetsCompat(insets);
    }

    /** Insets of the InsetsTypes in typeMask, counting only visible ones. */
    public Insets getInsets(int typeMask) {
        return impl.getInsets(typeMask);
    }

    public Insets getInsetsIgnoringVisibility(int typeMask) {
        return impl.getInsetsIgnoringVisibility(typeMask);
    }

    public boolean isVisible(int typeMask) {
        return impl.isVisible(typeMask);
    }

    public DisplayCutoutWrapper getDisplayCutout() {
        return impl.getDisplayCutout();
    }

    public WindowInsetsCompat consumeDisplayCutout() {
        return impl.consumeDisplayCutout();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof WindowInsetsCompat && impl.equals(((WindowInsetsCompat) obj).impl);
    }

    @Override
    public int hashCode() {
        return impl.hashCode();
    }
}
