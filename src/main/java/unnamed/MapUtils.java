/*
 * Builds insertion-ordered maps, sized ahead so that they never grow while being filled.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class MapUtils {
    // Keeps the pairs' order; a later pair with the same key replaces the earlier value.
    public static LinkedHashMap mapOf(ValuePair[] pairs) {
        LinkedHashMap map = new LinkedHashMap(mapCapacity(pairs.length));
        for (ValuePair pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }

    // A capacity that holds the given count under the default load factor without a rehash.
    public static int mapCapacity(int expectedSize) {
        if (expectedSize < 3) {
            // Small maps get one spare slot; for example, 2 gives 3.
            return expectedSize + 1;
        }
        // For example, 12 gives 12 / 0.75 + 1 = 17. From 2^30 on, the largest int is returned.
        return expectedSize < (1 << 30) ? (int) (expectedSize / 0.75f + 1.0f) : Integer.MAX_VALUE;
    }
}
