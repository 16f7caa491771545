/*
 * The fold operation an Operator applies to each of its elements.
 */
package unnamed;

public interface Accumulator {
}
