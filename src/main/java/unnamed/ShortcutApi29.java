/*
 * Clears the long-lived flag on a shortcut builder before it is built.
 */
package unnamed;

import android.content.pm.ShortcutInfo;

public final class ShortcutApi29 {
    // API 29+
    public static void disableLongLived(ShortcutInfo.Builder builder) {
        builder.setLongLived(false);
    }
}
