/*
 * Shared channel receive results.
 */
package unnamed;

public final class ResultMarkers {
    private ResultMarkers() {
    }

    /** Nothing could be received. */
    public static final FailedResult FAILED = new FailedResult();
}
