/*
 * A state tagged with an index (-1 for none).
 */
package unnamed;

public class IndexedState {
    public final int index;

    public IndexedState(int index) {
        this.index = index;
    }
}
