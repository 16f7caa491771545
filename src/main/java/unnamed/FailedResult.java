/*
 * A receive result that carries no element: nothing was there to take (ResultMarkers.FAILED) or
 * the channel is closed (ClosedResult).
 */
package unnamed;

public class FailedResult {
}
