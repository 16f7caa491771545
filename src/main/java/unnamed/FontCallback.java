/*
 * Receives the outcome of a font load: the typeface on the main looper, or a failure.
 */
package unnamed;

import android.graphics.Typeface;

public interface FontCallback {
    void onLoaded(Typeface typeface);

    void onFailed();
}
