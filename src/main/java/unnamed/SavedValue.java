/*
 * A value a StateLoader keeps across a suspension.
 */
package unnamed;

public interface SavedValue {
}
