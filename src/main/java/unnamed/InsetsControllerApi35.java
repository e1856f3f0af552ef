/*
 * Adds no behavior of its own and only inherits the API 30 appearance calls.
 */
package unnamed;

import android.view.Window;

/**
 * API 35 sets the appearance flags as API 30 does.
 */
public final class InsetsControllerApi35 extends InsetsControllerApi30 {
    public InsetsControllerApi35(Window window) {
        super(window);
    }
}
