/*
 * Sets or clears a single appearance flag through the insets controller of the window, from API 30
 * on.
 */
package unnamed;

import android.view.Window;
import android.view.WindowInsetsController;

/**
 * From API 30: the window's WindowInsetsController appearance flags.
 */
public class InsetsControllerApi30 implements InsetsController {
    public final Window window;

    public InsetsControllerApi30(Window window) {
        this.window = window;
    }

    @Override
    public void setLightStatusBars(boolean light) {
        setAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, light);
    }

    @Override
    public void setLightNavigationBars(boolean light) {
        setAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, light);
    }

    private void setAppearance(int mask, boolean on) {
        // The second argument is the mask of bits to change, so only this flag moves. On passes
        // mask as the value, and off passes 0, which clears just that bit.
        this.window.getInsetsController().setSystemBarsAppearance(on ? mask : 0, mask);
    }
}
