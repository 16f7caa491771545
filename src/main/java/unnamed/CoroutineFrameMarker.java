/*
 * Names the artificial stack frame that CoroutineDebugNames builds ("_COROUTINE." + its simple name).
 */
package unnamed;

public final class CoroutineFrameMarker {
}
