/*
 * The operator a flow applies to its upstream values.
 */
package unnamed;

public interface FlowOperator {
}
