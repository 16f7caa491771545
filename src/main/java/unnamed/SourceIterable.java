/*
 * Lets an ItemSource be used in for-each loops; every iterator() call starts a fresh
 * ItemSourceIterator over the same source.
 */
package unnamed;

import java.util.Iterator;

public final class SourceIterable implements Iterable {

    public final ItemSource source;

    public SourceIterable(ItemSource source) {
        this.source = source;
    }

    @Override
    public final Iterator iterator() {
        return new ItemSourceIterator(this.source);
    }
}
