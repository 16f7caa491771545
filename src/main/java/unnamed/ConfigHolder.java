/*
 * Holds a Context and six untyped public fields as a plain mutable record implementing Callback.
 */
package unnamed;

import android.content.Context;

public final class ConfigHolder implements Callback {
    public Context context;
    public Object payload;
    public Object callback;
    public Object packageName;
    public Object sessionId;
    public Object extras;
    public Object hash;
}
