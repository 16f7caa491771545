/*
 * The collector an operator flow (PlatformBridge.collect) hands upstream: it passes each upstream
 * value on to the downstream collector, and carries the operator and its state for that collection.
 */
package unnamed

class ForwardingCollector(
    @JvmField val downstream: ValueCollector,
    @JvmField val operator: FlowOperator,
    @JvmField val state: OperatorState
) : ValueCollector {
    override suspend fun invoke(value: Any?) {
        downstream.invoke(value)
    }
}
