/*
 * A fixed run of items read by position.
 */
package unnamed;

public interface ItemSource {
    int size();

    Object get(int index);
}
