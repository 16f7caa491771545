/*
 * The device's legacy window-layout interface: the vendor sidecar library
 * (androidx.window.sidecar.SidecarProvider) when the device ships one, reached by reflection. It
 * reports the display features that cross an activity's window.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public final class LegacyLayoutInterface {
    /** The vendor's sidecar implementation, or null when the device has none. */
    public final Object sidecar;

    public LegacyLayoutInterface(Context context) {
        Object impl;
        try {
            impl = Class.forName("androidx.window.sidecar.SidecarProvider")
                    .getMethod("getSidecarImpl", Context.class).invoke(null, context.getApplicationContext());
        } catch (ReflectiveOperationException | LinkageError e) {
            impl = null;
        }
        this.sidecar = impl;
    }

    public boolean isSupported() {
        return sidecar != null;
    }

    /** The bounds of the display features in the activity's window; none while it has no window token. */
    public WindowLayoutState getLayoutState(Activity activity) {
        ArrayList<Rect> bounds = new ArrayList<>();
        IBinder token = activity.getWindow().getAttributes().token;
        try {
            Object info = token == null ? null
                    : sidecar.getClass().getMethod("getWindowLayoutInfo", IBinder.class).invoke(sidecar, token);
            List<?> features = info == null ? null : (List<?>) info.getClass().getField("displayFeatures").get(info);
            if (features != null) {
                for (Object feature : features) {
                    bounds.add((Rect) feature.getClass().getMethod("getRect").invoke(feature));
                }
            }
        } catch (ReflectiveOperationException e) {
            bounds.clear();
        }
        return new WindowLayoutState(bounds);
    }
}
