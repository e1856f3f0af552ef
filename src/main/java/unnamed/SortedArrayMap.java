/*
 * Keeps a map ordered by the keys' natural order, split so the list entries holds up to maxEntries
 * of the smallest keys, found by binary search, while every larger key lives in the TreeMap
 * overflow. put and removeEntryAt move entries across that boundary so every list key stays below
 * every overflow key, and both call checkMutable first. entrySet is a live view whose iterator
 * comes from MergedEntryIterator over this map and whose size counts both parts. Keys must be
 * Comparable with one another, or search and the TreeMap throw ClassCastException.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A sorted map that keeps its smallest keys, up to maxEntries, in the sorted list entries and the
 * rest in overflow. Once immutable is set, every change throws.
 */
public final class SortedArrayMap extends AbstractMap {
    public final int maxEntries;
    public final ArrayList<Map.Entry> entries = new ArrayList<>();
    public final TreeMap overflow = new TreeMap();
    public boolean immutable;

    public SortedArrayMap(int maxEntries) {
        this.maxEntries = maxEntries;
    }

    public final void checkMutable() {
        if (this.immutable) {
            throw new UnsupportedOperationException();
        }
    }

    // The list index of key, or -(insertion point + 1) when it is not there.
    private int search(Object key) {
        int low = 0;
        int high = this.entries.size() - 1;
        while (low <= high) {
            // The unsigned shift halves the sum even if low + high overflows int.
            int mid = (low + high) >>> 1;
            int cmp = ((Comparable) key).compareTo(this.entries.get(mid).getKey());
            if (cmp == 0) return mid;
            if (cmp < 0) high = mid - 1;
            else low = mid + 1;
        }
        // For example, with list keys [1, 3], searching 2 ends with low 1 and returns -2.
        return -(low + 1);
    }

    @Override
    public Object put(Object key, Object value) {
        checkMutable();
        int index = search(key);
        if (index >= 0) {
            // An existing list key keeps its slot, and the old value is returned.
            return this.entries.get(index).setValue(value);
        }
        int insertAt = -(index + 1);
        // Only a full list can give an insertion point of maxEntries, so the key sorts after every
        // list key; a key already in overflow also lands here and is replaced.
        if (insertAt >= this.maxEntries) {
            return this.overflow.put(key, value);
        }
        // A full list hands its largest entry on to the overflow.
        if (this.entries.size() == this.maxEntries) {
            // Example with maxEntries 2 and list [1, 3]: put(2) moves 3 to overflow and leaves [1,
            // 2].
            Map.Entry last = this.entries.remove(this.maxEntries - 1);
            this.overflow.put(last.getKey(), last.getValue());
        }
        this.entries.add(insertAt, new AbstractMap.SimpleEntry(key, value));
        return null;
    }

    // The smallest overflow entry moves up into the freed list slot.
    public final Object removeEntryAt(int index) {
        checkMutable();
        Object value = this.entries.remove(index).getValue();
        if (!this.overflow.isEmpty()) {
            Map.Entry first = this.overflow.pollFirstEntry();
            // Appending keeps the list sorted, because every overflow key is larger than every
            // list key.
            this.entries.add(new AbstractMap.SimpleEntry(first.getKey(), first.getValue()));
        }
        return value;
    }

    @Override
    public Set entrySet() {
        return new AbstractSet() {
            @Override
            public Iterator iterator() {
                return new MergedEntryIterator(SortedArrayMap.this);
            }

            @Override
            public int size() {
                return entries.size() + overflow.size();
            }
        };
    }
}
