/*
 * Keeps an activity's system bars in the mode and style last requested; at construction the
 * PlatformBridge's handler is set to an IndexedCallback bound to this controller. applyAppearance
 * builds an insets controller for the API level, applies each style field that is set and
 * supported, and remembers the style. reapply restores either the hidden-bars mode or the
 * uiVisibility flags and then replays that style, so it can run whenever the window has lost them.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class SystemBarsController {
    public final Activity activity;
    public final BaseActivity callbacks;
    public boolean barsHidden = false;
    public BarStyle lastAppearance;
    public final PlatformBridge listener;
    public int uiVisibility;

    public SystemBarsController(BaseActivity activity, PlatformBridge listener, BaseActivity callbacks) {
        IndexedCallback callback = new IndexedCallback(21, this);
        this.activity = activity;
        this.listener = listener;
        listener.handler = callback;
        this.callbacks = callbacks;
        // By default content is laid out under the status bar, with stable insets.
        this.uiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }

    // Re-assert the requested system UI mode and the last appearance.
    public final void reapply() {
        if (this.barsHidden) {
            // Hidden mode clears all legacy flags and lets content extend behind the bars.
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
            WindowUtils.setDecorFitsSystemWindows(activity.getWindow(), false);
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(this.uiVisibility);
        }
        BarStyle appearance = this.lastAppearance;
        if (appearance != null) {
            applyAppearance(appearance);
        }
    }

    // Apply an appearance and retain it for re-application on resume.
    public final void applyAppearance(BarStyle appearance) {
        Window window = this.activity.getWindow();
        window.getDecorView();
        int sdk = Build.VERSION.SDK_INT;
        InsetsController controller;
        // API 35 and up, API 30 and up, and older releases each get their own controller, and the
        // icon calls below go through whichever one was chosen.
        if (sdk >= 35) {
            controller = new InsetsControllerApi35(window);
        } else if (sdk >= 30) {
            controller = new InsetsControllerApi30(window);
        } else {
            controller = new InsetsControllerBase(window);
        }
        if (Build.VERSION.SDK_INT < 30) {
            // Bar colors set below only show with this combination.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        int statusBarIconBrightness = appearance.statusBarIconBrightness;
        // Zero means unset. Ordinal 0 turns light-status-bar mode off (light icons), ordinal 1
        // turns it on (dark icons), and any other ordinal changes nothing.
        if (statusBarIconBrightness != 0) {
            int ordinal = EnumUtil.ordinal(statusBarIconBrightness);
            if (ordinal == 0) {
                controller.setLightStatusBars(false);
            } else if (ordinal == 1) {
                controller.setLightStatusBars(true);
            }
        }
        Integer statusBarColor = appearance.statusBarColor;
        // Bar colors are skipped from API 35 on, where these window color setters no longer take
        // effect.
        if (statusBarColor != null && Build.VERSION.SDK_INT < 35) {
            window.setStatusBarColor(statusBarColor);
        }
        Boolean statusBarContrastEnforced = appearance.statusBarContrastEnforced;
        // The contrast enforcement setters exist from API 29.
        if (statusBarContrastEnforced != null && Build.VERSION.SDK_INT >= 29) {
            window.setStatusBarContrastEnforced(statusBarContrastEnforced);
        }
        int navigationBarIconBrightness = appearance.navigationBarIconBrightness;
        if (navigationBarIconBrightness != 0) {
            int ordinal = EnumUtil.ordinal(navigationBarIconBrightness);
            if (ordinal == 0) {
                controller.setLightNavigationBars(false);
            } else if (ordinal == 1) {
                controller.setLightNavigationBars(true);
            }
        }
        Integer navigationBarColor = appearance.navigationBarColor;
        if (navigationBarColor != null && Build.VERSION.SDK_INT < 35) {
            window.setNavigationBarColor(navigationBarColor);
        }
        Integer navigationBarDividerColor = appearance.navigationBarDividerColor;
        // The divider color is applied only on API 28 through 34.
        if (navigationBarDividerColor != null && Build.VERSION.SDK_INT >= 28 && Build.VERSION.SDK_INT < 35) {
            window.setNavigationBarDividerColor(navigationBarDividerColor);
        }
        Boolean navigationBarContrastEnforced = appearance.navigationBarContrastEnforced;
        if (navigationBarContrastEnforced != null && Build.VERSION.SDK_INT >= 29) {
            window.setNavigationBarContrastEnforced(navigationBarContrastEnforced);
        }
        // The style is stored after it is applied, so reapply can replay it.
        this.lastAppearance = appearance;
    }
}
