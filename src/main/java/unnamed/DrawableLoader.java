/*
 * The one loader of drawable resources for attribute lookups: it resolves a resource id against
 * the given context's theme.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class DrawableLoader {
    private static DrawableLoader instance;

    private DrawableLoader() {
    }

    public static synchronized DrawableLoader getInstance() {
        if (instance == null) {
            instance = new DrawableLoader();
        }
        return instance;
    }

    public Drawable getDrawable(Context context, int resourceId) {
        return context.getDrawable(resourceId);
    }
}
