/*
 * Sets whether the status bar and the navigation bar draw light (dark icons on a light bar).
 */
package unnamed;

public abstract class SystemBarAppearance {
    public abstract void setLightStatusBar(boolean light);

    public abstract void setLightNavigationBar(boolean light);
}
