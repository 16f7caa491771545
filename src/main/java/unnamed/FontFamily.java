/*
 * A parsed <font-family> resource: its <font> entries, each a font file resource with a weight and
 * a slant.
 */
package unnamed;

import android.graphics.Typeface;
import android.graphics.fonts.FontStyle;

import java.util.ArrayList;

public final class FontFamily {
    public final ArrayList<Font> fonts = new ArrayList<>();

    public static final class Font {
        public final int resourceId;
        public final int weight;
        public final boolean italic;

        public Font(int resourceId, int weight, boolean italic) {
            this.resourceId = resourceId;
            this.weight = weight;
            this.italic = italic;
        }
    }

    /**
     * The entry closest to a Typeface style: bold asks for weight 700, otherwise 400; the weight
     * distance counts double and a differing slant adds one. Null for an empty family.
     */
    public Font bestMatch(int style) {
        int weight = (style & Typeface.BOLD) != 0 ? FontStyle.FONT_WEIGHT_BOLD : FontStyle.FONT_WEIGHT_NORMAL;
        boolean italic = (style & Typeface.ITALIC) != 0;
        Font best = null;
        int bestScore = Integer.MAX_VALUE;
        for (Font font : fonts) {
            int score = Math.abs(font.weight - weight) * 2 + (font.italic == italic ? 0 : 1);
            if (score < bestScore) {
                best = font;
                bestScore = score;
            }
        }
        return best;
    }
}
