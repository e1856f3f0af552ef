package unnamed;

import android.content.pm.ShortcutInfo;

/**
 * setExcludedFromSurfaces exists only from API 33; callers must check first.
 */
public abstract class ShortcutBuilderHelper {
    // 0: the shortcut is not excluded from any surface
    public static void excludeFromSurfaces(ShortcutInfo.Builder builder) {
        builder.setExcludedFromSurfaces(0);
    }
}
