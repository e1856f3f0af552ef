/*
 * Passes system-chrome requests from the platform channel into SystemBarsController's state. Every
 * change ends in reapply, so the window always matches the controller's latest fields.
 */
package unnamed;

/**
 * The SystemBarsController's side of the flutter/platform system-chrome calls.
 */
public final class IndexedCallback {
    public final int index;
    public final SystemBarsController controller;

    public IndexedCallback(int index, SystemBarsController controller) {
        this.index = index;
        this.controller = controller;
    }

    public final void setSystemUiOverlayStyle(BarStyle appearance) {
        // The style is passed as it is; any fields left unset are the controller's to ignore.
        this.controller.applyAppearance(appearance);
    }

    // Hidden bars (edge to edge) ignore the visibility flags, see SystemBarsController.reapply.
    public final void setSystemUiMode(boolean barsHidden, int uiVisibility) {
        this.controller.barsHidden = barsHidden;
        this.controller.uiVisibility = uiVisibility;
        this.controller.reapply();
    }

    public final void restoreSystemUiOverlays() {
        // Nothing is changed, so the last mode and flags are applied again.
        this.controller.reapply();
    }
}
