/*
 * Static runtime helpers: reading a numeric system property within bounds.
 */
package unnamed;

public final class RuntimeUtils {
    private RuntimeUtils() {
    }

    /**
     * The long value of the system property, or defaultValue when it is not set. A value that is
     * not a number, or lies outside minValue..maxValue, is an IllegalStateException.
     */
    public static long systemProp(String name, long defaultValue, long minValue, long maxValue) {
        String text = System.getProperty(name);
        if (text == null) {
            return defaultValue;
        }
        long value = defaultValue;
        try {
            value = Long.parseLong(text);
        } catch (NumberFormatException e) {
            Logger.stateError("System property '" + name + "' has unrecognized value '" + text + "'");
        }
        if (value < minValue || value > maxValue) {
            Logger.stateError("System property '" + name + "' should be in range " + minValue + ".."
                    + maxValue + ", but is '" + value + "'");
        }
        return value;
    }
}
