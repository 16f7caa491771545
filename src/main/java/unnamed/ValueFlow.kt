/*
 * A cold stream of values: collect passes each value to the collector and returns when the
 * stream ends.
 */
package unnamed

interface ValueFlow {
    suspend fun collect(collector: ValueCollector)
}
