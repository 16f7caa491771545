/*
 * Comparison helper of the insets levels: two system UI visibility values match when equal.
 */
package unnamed;

public final class InsetsImplBase {
    private InsetsImplBase() {
    }

    public static boolean valuesMatch(int first, int second) {
        return first == second;
    }
}
