/*
 * The key that names one element of an Operator context.
 */
package unnamed;

public interface Key {
}
