/*
 * Reads the resource package of an Icon, which needs API 28.
 */
package unnamed;

import android.graphics.drawable.Icon;

public final class IconApi28 {
    // API 28+
    public static String getResPackage(Object icon) {
        return ((Icon) icon).getResPackage();
    }
}
