/*
 * Iterates an ItemSource from its first item to its last.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks an ItemSource by index from 0 upward, rereading size on each hasNext. Calling next past
 * the end throws NoSuchElementException.
 */
public final class ItemSourceIterator implements Iterator {
    private final ItemSource source;
    private int index;

    public ItemSourceIterator(ItemSource source) {
        this.source = source;
    }

    @Override
    public boolean hasNext() {
        return index < source.size();
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return source.get(index++);
    }
}
