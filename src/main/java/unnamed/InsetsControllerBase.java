/*
 * Sets or clears one light-bar flag in the decor view's visibility bits, which is the route used
 * before API 30.
 */
package unnamed;

import android.view.View;
import android.view.Window;

/**
 * Below API 30: the decor view's LIGHT_STATUS_BAR / LIGHT_NAVIGATION_BAR visibility flags.
 */
public class InsetsControllerBase implements InsetsController {
    public final Window window;

    public InsetsControllerBase(Window window) {
        this.window = window;
    }

    @Override
    public void setLightStatusBars(boolean light) {
        setFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
    }

    @Override
    public void setLightNavigationBars(boolean light) {
        setFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light);
    }

    private void setFlag(int flag, boolean on) {
        View decor = this.window.getDecorView();
        int visibility = decor.getSystemUiVisibility();
        // Read-modify-write keeps every other flag. For example, clearing LIGHT_STATUS_BAR leaves
        // FULLSCREEN set if it was set.
        decor.setSystemUiVisibility(on ? visibility | flag : visibility & ~flag);
    }
}
