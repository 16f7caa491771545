/*
 * Declares folding with an Accumulator, chaining with andThen, and Key-based collect and filter.
 */
package unnamed;

public interface Operator {
    Object apply(Object initial, Accumulator accumulator);

    Operator andThen(Operator operator);

    Element collect(Key key);

    Operator filter(Key key);
}
