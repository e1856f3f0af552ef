/*
 * Holds one parsed SystemChrome overlay request. The platform channel handler fills it in, and the
 * system-bars controller applies it.
 */
package unnamed;

/**
 * A system overlay style. Brightness: 0 unset, else the Brightness ordinal + 1 (light = 1,
 * dark = 2). A null color or flag leaves that part untouched.
 */
public final class BarStyle {
    public int statusBarIconBrightness;
    public int navigationBarIconBrightness;
    public Integer statusBarColor;
    public Integer navigationBarColor;
    public Integer navigationBarDividerColor;
    public Boolean statusBarContrastEnforced;
    public Boolean navigationBarContrastEnforced;
}
