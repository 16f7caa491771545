/*
 * The layout of an activity's window as the window-layout backend reports it: the bounds of the
 * display features (folds, hinges) that cross the window; none on a plain screen.
 */
package unnamed;

import android.graphics.Rect;

import java.util.List;

public final class WindowLayoutState {
    public final List<Rect> displayFeatures;

    public WindowLayoutState(List<Rect> displayFeatures) {
        this.displayFeatures = displayFeatures;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof WindowLayoutState && displayFeatures.equals(((WindowLayoutState) obj).displayFeatures);
    }

    @Override
    public int hashCode() {
        return displayFeatures.hashCode();
    }

    @Override
    public String toString() {
        return "WindowLayoutState{displayFeatures=" + displayFeatures + "}";
    }
}
