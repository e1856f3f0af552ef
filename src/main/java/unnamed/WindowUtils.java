/*
 * Chooses whether the window's content is laid out inside the system bars or behind them, using
 * the platform call on API 30 and up.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;

public final class WindowUtils {
    // Below API 30 the layout flags let content draw behind the bars.
    public static void setDecorFitsSystemWindows(Window window, boolean fits) {
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(fits);
            return;
        }
        View decor = window.getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        int visibility = decor.getSystemUiVisibility();
        // Only the three layout flags change; any other visibility bits already set on the decor
        // view are kept.
        decor.setSystemUiVisibility(fits ? visibility & ~flags : visibility | flags);
    }
}
