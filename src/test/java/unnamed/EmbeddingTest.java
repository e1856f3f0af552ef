/*
 * Runs MainActivity under Robolectric and plays the Dart side of its engine's flutter/platform and
 * flutter/restoration channels, checking replies and window state. call() delivers a Dart call and
 * returns the Reply that records its answer, and light() masks the bar appearance down to the two
 * light-bar flags. Pause/resume and recreate cycles check that settings are put back.
 */
package unnamed;

import static android.view.WindowInsetsController.*;
import static org.junit.Assert.*;

import android.view.Window;
import com.brarovia.filehub.MainActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngine.Reply;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EmbeddingTest {
    static final int LIGHT = APPEARANCE_LIGHT_STATUS_BARS | APPEARANCE_LIGHT_NAVIGATION_BARS;
    /**
     * JUnit makes a new instance per test, so each test gets its own activity, already resumed by
     * setup().
     */
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
    Window w = c.get().getWindow();

    Reply call(String channel, String method, Object args) {
        return c.get().engine.call(channel, method, args);
    }

    Reply style(Map m) {
        return call("flutter/platform", "SystemChrome.setSystemUIOverlayStyle", m);
    }

    int light() {
        return w.getInsetsController().getSystemBarsAppearance() & LIGHT;
    }

    @Test
    public void restorationDataSurvivesRecreation() {
        byte[] b = {1, 2};
        call("flutter/restoration", "put", b);
        // After recreate() the get reaches the new activity's engine, so the data must pass
        // through saved state.
        c.recreate();
        Map m = (Map) call("flutter/restoration", "get", null).value;
        assertArrayEquals(b, (byte[]) m.get("data"));
        assertEquals(true, m.get("enabled"));
    }

    @Test
    public void overlayStyleSetsLightBarsNotColorsOn35() {
        int s = w.getStatusBarColor(), n = w.getNavigationBarColor();
        // Dark icons need both light-bar flags, while the colors sent must leave the captured
        // window colors unchanged.
        Reply r = style(Map.of("statusBarIconBrightness", "dark", "navigationBarIconBrightness", "dark",
                "statusBarColor", 0xFF112233, "navigationBarColor", 0xFF445566));
        assertTrue(r.done && r.errorCode == null);
        assertEquals(LIGHT, light());
        assertEquals(s, w.getStatusBarColor());
        assertEquals(n, w.getNavigationBarColor());
        // With the flags cleared directly, only a style reapplied on resume can restore them.
        w.getInsetsController().setSystemBarsAppearance(0, LIGHT);
        c.pause().resume();
        assertEquals(LIGHT, light());
        style(Map.of("statusBarIconBrightness", "light", "navigationBarIconBrightness", "light"));
        assertEquals(0, light());
    }

    @Test
    public void edgeToEdgeSurvivesResume() {
        call("flutter/platform", "SystemChrome.setEnabledSystemUIMode", "edgeToEdge");
        // Disturb both settings directly so the checks pass only if resume reapplies edge-to-edge.
        w.getDecorView().setSystemUiVisibility(1280);
        w.setDecorFitsSystemWindows(true);
        c.pause().resume();
        assertEquals(0, w.getDecorView().getSystemUiVisibility());
        assertFalse(w.decorFitsSystemWindows());
    }

    @Test
    public void earlyGetAnsweredOnceOnArrivalOrAtOnceWhenDisabled() {
        FlutterEngine e = new FlutterEngine();
        RestorationChannelHandler h = new RestorationChannelHandler(e, true);
        Reply r = e.call("flutter/restoration", "get", null);
        // With true, a get sent before any data stays pending instead of being answered empty.
        assertFalse(r.done);
        byte[] b = {3};
        h.setRestorationData(b);
        h.setRestorationData(null);
        // answers counts every success, error or notImplemented call, so 1 shows the null update
        // did not answer the get again.
        assertEquals(1, r.answers);
        assertArrayEquals(b, (byte[]) ((Map) r.value).get("data"));
        new RestorationChannelHandler(e, false);
        assertTrue(e.call("flutter/restoration", "get", null).done);
    }

    @Test
    public void absentBrightnessLeavesAppearance() {
        w.getInsetsController().setSystemBarsAppearance(LIGHT, LIGHT);
        // Absent brightness keys must count as neither dark nor light.
        style(Map.of());
        assertEquals(LIGHT, light());
    }
}
