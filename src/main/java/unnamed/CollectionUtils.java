/*
 * Gives a starting capacity for building a list from any Iterable, without walking it first.
 */
package unnamed;

import java.util.Collection;

public final class CollectionUtils {
    // A size hint: the collection's size, or 10 for any other Iterable.
    public static int sizeOrDefault(Iterable iterable) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }
}
