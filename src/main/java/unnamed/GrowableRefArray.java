/*
 * A slot array of references that grows on demand. get returns null for any index past the current
 * end. put writes in place when the index fits; otherwise it copies every slot into a larger
 * AtomicReferenceArray and publishes that array through the volatile field.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class GrowableRefArray {
    private volatile AtomicReferenceArray<Object> array;

    public GrowableRefArray(int initialSize) {
        array = new AtomicReferenceArray<>(initialSize);
    }

    public final int size() {
        return this.array.length();
    }

    public final Object get(int index) {
        AtomicReferenceArray<Object> localArray = this.array;
        return index < localArray.length() ? localArray.get(index) : null;
    }

    public final void put(int index, SlotValue value) {
        AtomicReferenceArray<Object> localArray = this.array;
        int size = localArray.length();
        if (index < size) {
            localArray.set(index, value);
            return;
        }
        // Grow to at least double the size, or enough to hold the index.
        AtomicReferenceArray<Object> newArray = new AtomicReferenceArray<>(index + 1 < size * 2 ? size * 2 : index + 1);
        // Sizing example: from 4 slots, index 5 makes an array of 8 and index 10 makes one of 11.
        // The loop then copies the 4 old slots before the new value is set.
        for (int i = 0; i < size; i++) {
            newArray.set(i, localArray.get(i));
        }
        newArray.set(index, value);
        this.array = newArray;
    }
}
