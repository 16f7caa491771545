/*
 * Immutable left, top, right and bottom insets in pixels.
 */
package unnamed;

/**
 * Holds four edge values fixed at construction, and equals and hashCode both use all four, so
 * instances with the same edges act as the same key in hash maps and sets.
 */
public final class Insets {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public Insets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /** The compat copy of platform insets. */
    public static Insets toCompatInsets(android.graphics.Insets insets) {
        return new Insets(insets.left, insets.top, insets.right, insets.bottom);
    }

    @Override
    public boolean equals(Object obj) {
        // Null and platform android.graphics.Insets fail this check, so a compat copy never equals
        // its source.
        if (!(obj instanceof Insets)) {
            return false;
        }
        Insets other = (Insets) obj;
        return left == other.left && top == other.top && right == other.right && bottom == other.bottom;
    }

    @Override
    public int hashCode() {
        // For left 1, top 2, right 3, bottom 4: ((31+2)*31+3)*31+4 = 31810.
        return ((left * 31 + top) * 31 + right) * 31 + bottom;
    }

    @Override
    public String toString() {
        return "Insets{left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + "}";
    }
}
