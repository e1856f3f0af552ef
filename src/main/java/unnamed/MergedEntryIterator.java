/*
 * Walks a SortedArrayMap's entries list by index, then the entry set of its overflow map, and can
 * remove the last returned element. index holds the last returned position, and a value at or past
 * entries.size() means that element came from overflow.
 */
package unnamed;

import java.util.Iterator;

public final class MergedEntryIterator implements Iterator {
    public boolean lastWasNext;
    public Iterator mapIterator;
    public final SortedArrayMap owner;
    public int index;

    public MergedEntryIterator(SortedArrayMap owner) {
        this.owner = owner;
        this.index = -1;
    }

    public final Iterator getMapIterator() {
        // The iterator is built on first need, and hasNext only asks for it when overflow is
        // non-empty.
        if (this.mapIterator == null) {
            this.mapIterator = this.owner.overflow.entrySet().iterator();
        }
        return this.mapIterator;
    }

    @Override
    public final boolean hasNext() {
        return this.index + 1 < this.owner.entries.size() || (!this.owner.overflow.isEmpty() && getMapIterator().hasNext());
    }

    @Override
    public final void remove() {
        if (!this.lastWasNext) {
            Throws.fail("remove() was called before next()");
            return;
        }
        this.lastWasNext = false;
        SortedArrayMap map = this.owner;
        map.checkMutable();
        if (this.index >= map.entries.size()) {
            getMapIterator().remove();
        } else {
            int current = this.index;
            // Stepping index back makes the next call read this slot again: removing at position 2
            // leaves index at 1, so next reads position 2.
            this.index = current - 1;
            map.removeEntryAt(current);
        }
    }

    @Override
    public final Object next() {
        this.lastWasNext = true;
        int i = this.index + 1;
        this.index = i;
        SortedArrayMap map = this.owner;
        return i < map.entries.size() ? map.entries.get(this.index) : getMapIterator().next();
    }
}
