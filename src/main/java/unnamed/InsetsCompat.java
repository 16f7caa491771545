/*
 * WindowInsetsController helpers.
 */
package unnamed;

import android.view.WindowInsetsController;

public final class InsetsCompat {
    private InsetsCompat() {
    }

    /** Clears the appearance bits in mask and leaves the others. */
    public static void clearSystemBarsAppearance(WindowInsetsController controller, int mask) {
        controller.setSystemBarsAppearance(0, mask);
    }
}
