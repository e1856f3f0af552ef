/*
 * Lets the light-bar setting be changed without knowing which API level is running.
 */
package unnamed;

/**
 * Light (dark-icon) system bars, set the way the running API level supports.
 */
public interface InsetsController {
    void setLightStatusBars(boolean light);

    void setLightNavigationBars(boolean light);
}
