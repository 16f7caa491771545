/*
 * Display-cutout level of the insets wrapper. It delegates to the platform WindowInsets to consume
 * the cutout or expose it, and wraps the results back into compat types.
 */
package unnamed;

import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.Objects;

public class WindowInsetsWithDisplayCutout extends PlatformInsetsImpl {
    public WindowInsetsWithDisplayCutout(WindowInsetsCompat windowInsetsCompat, WindowInsets windowInsets) {
        super(windowInsetsCompat, windowInsets);
    }

    @Override
    public WindowInsetsCompat consumeDisplayCutout() {
        return WindowInsetsCompat.wrap(this.platformInsets.consumeDisplayCutout());
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || ((obj instanceof WindowInsetsWithDisplayCutout) && Objects.equals(this.platformInsets, ((WindowInsetsWithDisplayCutout) obj).platformInsets)) && Objects.equals(this.visibleInsets, ((WindowInsetsWithDisplayCutout) obj).visibleInsets) && InsetsImplBase.valuesMatch(0, 0);
    }

    @Override
    public DisplayCutoutWrapper getDisplayCutout() {
        DisplayCutout displayCutout = this.platformInsets.getDisplayCutout();
        // Insets without a cutout give null rather than an empty wrapper.
        if (displayCutout == null) {
            return null;
        }
        return new DisplayCutoutWrapper(displayCutout);
    }

    /**
     * Only platformInsets is hashed. Equal objects share platformInsets, so their hashes agree.
     */
    @Override
    public int hashCode() {
        return this.platformInsets.hashCode();
    }
}
