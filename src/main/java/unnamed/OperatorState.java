/*
 * The state a FlowOperator keeps while a collection runs.
 */
package unnamed;

public interface OperatorState {
}
