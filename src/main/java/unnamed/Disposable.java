/*
 * A handle whose resources are released by dispose.
 */
package unnamed;

public interface Disposable {
    void dispose();
}
