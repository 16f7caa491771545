/*
 * Iterates the entries of an ArrayBackedMap in two phases: first the entries list by position,
 * then the overflow map through its entry iterator, which is created only when first needed. index
 * keeps counting past the list size, and remove uses it to pick which store to change.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class MapEntryIterator implements Iterator {
    public boolean hasCurrent;
    public int index = -1;
    public Iterator mapIterator_;
    public final ArrayBackedMap owner;

    public MapEntryIterator(ArrayBackedMap owner) {
        this.owner = owner;
    }

    public final Iterator mapIterator() {
        if (this.mapIterator_ == null) {
            this.mapIterator_ = this.owner.overflow.entrySet().iterator();
        }
        return this.mapIterator_;
    }

    @Override
    public final boolean hasNext() {
        if (this.index + 1 < this.owner.entries.size()) {
            return true;
        }
        return !this.owner.overflow.isEmpty() && mapIterator().hasNext();
    }

    @Override
    public final Object next() {
        this.hasCurrent = true;
        int i = this.index + 1;
        this.index = i;
        return i < this.owner.entries.size() ? (Map.Entry) this.owner.entries.get(this.index) : (Map.Entry) mapIterator().next();
    }

    @Override
    public final void remove() {
        if (!this.hasCurrent) {
            Logger.stateError("remove() was called before next()");
            return;
        }
        this.hasCurrent = false;
        this.owner.ensureMutable();
        if (this.index < this.owner.entries.size()) {
            ArrayBackedMap map = this.owner;
            int i = this.index;
            // Moving index back after removing a list slot makes next return the entry that
            // shifted into that slot; with entries A, B, C, removing B at index 1 leaves index 0,
            // so next reads C at index 1.
            this.index = i - 1;
            map.removeEntryAt(i);
            return;
        }
        mapIterator().remove();
    }
}
