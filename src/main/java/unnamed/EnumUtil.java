/*
 * Turns a stored brightness value back into an enum ordinal; for example, 2 becomes 1.
 */
package unnamed;

public final class EnumUtil {
    // Stored values are the ordinal + 1, so that 0 can mean unset.
    public static int ordinal(int value) {
        return value - 1;
    }
}
