/*
 * Turns light status-bar and navigation-bar requests into flag changes on the window's decor view
 * and into appearance changes through its WindowInsetsController.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public class WindowInsetsControllerImpl extends SystemBarAppearance {
    public final WindowInsetsController insetsController;
    public final Window window;

    public WindowInsetsControllerImpl(Window window) {
        super();
        WindowInsetsController insetsController = window.getInsetsController();
        this.insetsController = insetsController;
        this.window = window;
    }

    /**
     * i is a decor-view visibility bit that is set by OR or cleared by AND-NOT, for example 0 |
     * 8192 gives 8192 and 8192 & ~8192 gives 0; i2 is the appearance mask that is then set or
     * cleared through the insets controller as well.
     */
    public final void applyVisibilityFlags(boolean z, int i, int i2) {
        if (this.window != null) {
            View decorView = this.window.getDecorView();
            if (z) {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | i);
            } else {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~i);
            }
        }
        if (z) {
            this.insetsController.setSystemBarsAppearance(i2, i2);
        } else {
            InsetsCompat.clearSystemBarsAppearance(this.insetsController, i2);
        }
    }

    @Override
    public void setLightStatusBar(boolean z) {
        applyVisibilityFlags(z, 8192, 8);
    }

    @Override
    public void setLightNavigationBar(boolean z) {
        // Here the same value, 16, serves as both the visibility bit and the appearance mask.
        applyVisibilityFlags(z, 16, 16);
    }
}
