/*
 * Root of the insets chain behind a WindowInsetsCompat: it keeps the compat host and the platform
 * WindowInsets it wraps. visibleInsets holds the root view's visible insets where a level copies
 * them (API 30 and later leave it null).
 */
package unnamed;

import android.view.WindowInsets;

public abstract class PlatformInsetsImpl {
    public final WindowInsetsCompat host;
    public final WindowInsets platformInsets;
    public Insets visibleInsets;

    public PlatformInsetsImpl(WindowInsetsCompat host, WindowInsets platformInsets) {
        this.host = host;
        this.platformInsets = platformInsets;
    }

    public abstract WindowInsetsCompat consumeDisplayCutout();

    public abstract DisplayCutoutWrapper getDisplayCutout();
}
