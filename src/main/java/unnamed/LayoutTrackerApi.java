/*
 * Window layout tracking: the flow of an activity's WindowLayoutState, the current one first and
 * then each change.
 */
package unnamed;

import android.app.Activity;

import kotlinx.coroutines.flow.Flow;

public interface LayoutTrackerApi {
    Flow<WindowLayoutState> windowLayoutInfo(Activity activity);
}
