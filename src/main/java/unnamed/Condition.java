/*
 * A test of a held value; invoke returns a Boolean.
 */
package unnamed;

public interface Condition {
    Object invoke(Object value);
}
