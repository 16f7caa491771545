/*
 * Receives the deferred callback an IndexedRunnable picks by its kind.
 */
package unnamed;

public interface DispatchTarget {
    void onPrimary(boolean flag);

    void onSecondary();
}
