/*
 * Loads font resources into Typefaces and caches them by resources, id, path, asset cookie and
 * style. compatImpl creates a typeface from a font file resource by copying it to a temporary file
 * in the cache directory.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FontLoader {
    public static final LruCache<String, Typeface> typefaceCache = new LruCache<>(16);
    public static final FontLoader compatImpl = new FontLoader();

    private FontLoader() {
    }

    public static String createCacheKey(Resources resources, int id, String path, int cookie, int style) {
        return resources.hashCode() + "-" + path + "-" + cookie + "-" + id + "-" + style;
    }

    /**
     * Loads the family's entry that best matches style, caches it under the family's key and
     * posts it to the callback; with no loadable entry the callback fails.
     */
    public static Typeface loadFromFamily(Context context, FontFamily family, Resources resources, int id,
                                          String path, int cookie, int style, FontCallback callback) {
        FontFamily.Font font = family.bestMatch(style);
        Typeface typeface = font == null ? null
                : compatImpl.createFromFontFile(context, resources, font.resourceId, path, style);
        if (typeface == null) {
            callback.onFailed();
            return null;
        }
        typefaceCache.put(createCacheKey(resources, id, path, cookie, style), typeface);
        new Handler(Looper.getMainLooper()).post(new CallbackRunnable(7, callback, typeface));
        return typeface;
    }

    /** The typeface of the font file resource id in style, or null when it cannot be read. */
    public Typeface createFromFontFile(Context context, Resources resources, int id, String path, int style) {
        File file = null;
        try {
            file = File.createTempFile(".font", null, context.getCacheDir());
            try (InputStream in = resources.openRawResource(id); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            Typeface typeface = Typeface.createFromFile(file);
            return style == Typeface.NORMAL ? typeface : Typeface.create(typeface, style);
        } catch (IOException | RuntimeException e) {
            Log.e("FontLoader", "Failed to load font " + path, e);
            return null;
        } finally {
            if (file != null) {
                file.delete();
            }
        }
    }
}
