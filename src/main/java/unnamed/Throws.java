/*
 * Helpers that always throw: two use the message as given, and the With variants append value to
 * prefix by string concatenation, so a null value shows as null.
 */
package unnamed;

/**
 * Each method throws; callers may still write a return after the call.
 */
public final class Throws {
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void failArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void failArgumentWith(Object value, String prefix) {
        throw new IllegalArgumentException(prefix + value);
    }

    public static void failStateWith(Object value, String prefix) {
        throw new IllegalStateException(prefix + value);
    }
}
