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
        this.insetsController = window.getInsetsController();
        this.window = window;
    }

    /**
     * visibilityFlag is a decor-view visibility bit that is set by OR or cleared by AND-NOT;
     * appearanceMask is the appearance mask that is then set or cleared through the insets
     * controller as well.
     */
    public final void applyVisibilityFlags(boolean enabled, int visibilityFlag, int appearanceMask) {
        if (this.window != null) {
            View decorView = this.window.getDecorView();
            if (enabled) {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | visibilityFlag);
            } else {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~visibilityFlag);
            }
        }
        if (enabled) {
            this.insetsController.setSystemBarsAppearance(appearanceMask, appearanceMask);
        } else {
            InsetsCompat.clearSystemBarsAppearance(this.insetsController, appearanceMask);
        }
    }

    @Override
    public void setLightStatusBar(boolean light) {
        applyVisibilityFlags(light, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    @Override
    public void setLightNavigationBar(boolean light) {
        applyVisibilityFlags(light, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
