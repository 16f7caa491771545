/*
 * Receives the values of a ValueFlow, one suspending call per value. Java implements it as
 * Object invoke(Object, Continuation).
 */
package unnamed

interface ValueCollector {
    suspend fun invoke(value: Any?)
}
