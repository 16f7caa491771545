/*
 * A major.minor.patch API version. bigInteger packs the three parts into one comparable number
 * (major, then minor, then patch, 32 bits each), computed on first use.
 */
package unnamed;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class ApiVersion {
    /** The oldest legacy interface version the layout backend uses. */
    public static final ApiVersion MINIMUM = new ApiVersion(0, 1, 0);
    private static final Pattern FORMAT = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)(-.*)?");

    public final int major;
    public final int minor;
    public final int patch;
    public final Lazy bigInteger;

    public ApiVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.bigInteger = LazyKt.lazy(() -> BigInteger.valueOf(major).shiftLeft(32).or(BigInteger.valueOf(minor))
                .shiftLeft(32).or(BigInteger.valueOf(patch)));
    }

    /** The version "major.minor.patch" (an optional "-suffix" is ignored), or null for other text. */
    public static ApiVersion parse(String text) {
        Matcher matcher = text == null ? null : FORMAT.matcher(text);
        if (matcher == null || !matcher.matches()) {
            return null;
        }
        return new ApiVersion(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
                Integer.parseInt(matcher.group(3)));
    }
}
