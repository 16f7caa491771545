/*
 * Indexed state with no extra data; NO_INDEX is a shared instance with index -1.
 */
package unnamed;

public final class EmptyState extends IndexedState {
    public static final EmptyState NO_INDEX = new EmptyState(-1);

    public EmptyState(int index) {
        super(index);
    }
}
