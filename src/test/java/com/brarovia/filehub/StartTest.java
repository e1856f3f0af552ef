/*
 * Checks that a launched activity answers listStorageRoots through the engine with internal
 * storage first and without calling back into Dart, and that recreating the activity shuts down
 * the first instance's executor.
 */
package com.brarovia.filehub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchedActivityAnswersStorageRootsThroughTheEngine() {
        MainActivity activity = Dart.launch(new Intent(Intent.ACTION_MAIN));
        List roots = (List) Dart.call(activity, "listStorageRoots", null).value;
        Map internal = (Map) roots.get(0);
        // Internal storage comes first, at the path Dart.launch set as external storage.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), internal.get("path"));
        assertEquals("internal", internal.get("kind"));
        // Answering a call sends nothing to Dart on its own.
        assertTrue(activity.engine.sent.isEmpty());
    }

    @Test
    public void recreatedActivityEndsTheOldWorkerThread() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        MainActivity first = controller.get();
        // recreate destroys the first instance, which must shut down its executor.
        controller.recreate();
        assertTrue(first.executor.isShutdown());
    }
}
