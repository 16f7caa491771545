/*
 * Static helpers PlatformBridge calls: checks of a secure store's existing data for the wrapped
 * key recovery (kind 9), and font family parsing.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.fonts.FontStyle;
import android.util.Base64;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

public final class CompatHelpers {
    /** The first encrypted value (Base64-decoded) under the alias' key prefix in `namespace`, or null. */
    public static byte[] readStoredData(Context context, String namespace, String keyAlias) {
        String prefix = StorageKeys.prefix(keyAlias);
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(namespace, Context.MODE_PRIVATE).getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof String) {
                return Base64.decode((String) entry.getValue(), Base64.DEFAULT);
            }
        }
        return null;
    }

    /** True when the AES key `encoded` decrypts the stored value readStoredData finds. */
    public static boolean keyDecryptsStoredData(Context context, String namespace, String keyAlias, byte[] encoded) {
        byte[] stored = readStoredData(context, namespace, keyAlias);
        if (stored == null) {
            return false;
        }
        try {
            new StorageCipher(new SecretKeySpec(encoded, "AES")).decrypt(stored);
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /**
     * Reads a font-family resource: each <font> child gives android:font, android:fontWeight
     * (default 400) and android:fontStyle (1 = italic). Null when the root is not <font-family>.
     */
    public static FontFamily parseFontFamily(XmlResourceParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        int type;
        do {
            type = parser.next();
        } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
        if (type != XmlPullParser.START_TAG || !"font-family".equals(parser.getName())) {
            return null;
        }
        FontFamily family = new FontFamily();
        int depth = parser.getDepth();
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
            if (type == XmlPullParser.START_TAG && parser.getDepth() == depth + 1 && "font".equals(parser.getName())) {
                // Sorted by attribute id, as obtainAttributes requires: font, fontWeight, fontStyle.
                TypedArray attributes = resources.obtainAttributes(Xml.asAttributeSet(parser),
                        new int[] {android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle});
                family.fonts.add(new FontFamily.Font(attributes.getResourceId(0, 0),
                        attributes.getInt(1, FontStyle.FONT_WEIGHT_NORMAL), attributes.getInt(2, 0) == 1));
                attributes.recycle();
            }
        }
        return family;
    }
}
