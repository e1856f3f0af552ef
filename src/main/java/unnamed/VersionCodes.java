/*
 * Returns the full 64-bit version code that PackageInfo reports.
 */
package unnamed;

import android.content.pm.PackageInfo;

public final class VersionCodes {
    // API 28+
    public static long getLongVersionCode(PackageInfo info) {
        return info.getLongVersionCode();
    }
}
