/*
 * One element of an Operator context.
 */
package unnamed;

public interface Element {
}
