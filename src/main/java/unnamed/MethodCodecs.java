/*
 * Checks that a value can be sent before it goes out on a channel.
 */
package unnamed;

import java.util.List;
import java.util.Map;

/**
 * The values the engine's standard codec can carry: null, Boolean, Integer, Long, Double, String,
 * byte[], and Lists and Maps of these.
 */
public final class MethodCodecs {
    public static final MethodCodecs STANDARD = new MethodCodecs();

    // Returns the value itself once every part of it is known to the codec.
    public final Object encode(Object value) {
        if (value == null || value instanceof Boolean || value instanceof Integer || value instanceof Long
                || value instanceof Double || value instanceof String || value instanceof byte[]) {
            return value;
        }
        if (value instanceof List) {
            // List items and Map keys and values are checked at every depth; a List holding a File
            // fails on the File.
            for (Object item : (List) value) encode(item);
            return value;
        }
        if (value instanceof Map) {
            for (Object entry : ((Map) value).entrySet()) {
                encode(((Map.Entry) entry).getKey());
                encode(((Map.Entry) entry).getValue());
            }
            return value;
        }
        // Any other type is passed to Throws.failArgumentWith with its class name; the return
        // after it only satisfies the compiler.
        Throws.failArgumentWith(value.getClass().getName(), "Unsupported value: ");
        return null;
    }
}
