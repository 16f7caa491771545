/*
 * Posted to the main looper to hand a loaded typeface to its FontCallback (kind 7, the only kind
 * the font loading posts).
 */
package unnamed;

import android.graphics.Typeface;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final FontCallback callback;
    public final Typeface typeface;

    public CallbackRunnable(int kind, FontCallback callback, Typeface typeface) {
        this.kind = kind;
        this.callback = callback;
        this.typeface = typeface;
    }

    @Override
    public void run() {
        callback.onLoaded(typeface);
    }
}
