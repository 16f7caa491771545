/*
 * A parent job that its children can cancel.
 */
package unnamed;

public interface CancellableParent {
}
