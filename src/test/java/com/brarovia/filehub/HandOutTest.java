/*
 * Checks what MainActivity does when the Dart side hands files out to other apps: sharing one or
 * several files, opening a file with another app, and installing an APK. Each check reads the
 * started Intent back from the shadow activity and opens its content URIs through the content
 * resolver, to show they resolve to the right bytes. The remaining tests call toContentUri and
 * guessMimeType directly to pin down how paths map to URIs and how the MIME fallback is chosen.
 */
package com.brarovia.filehub;

import static android.content.Intent.*;
import static com.brarovia.filehub.MainActivity.guessMimeType;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.Uri;
import io.flutter.embedding.engine.FlutterEngine.Reply;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandOutTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a freshly launched activity.
     */
    MainActivity a = Dart.launch(new Intent(ACTION_MAIN));

    String file(String n) throws Exception {
        File f = new File(a.getCacheDir(), n);
        // Each file holds its own name as its text, so reading a URI back shows which file it
        // points to.
        Files.writeString(f.toPath(), n);
        return f.getPath();
    }

    Reply call(String method, String k, Object v) {
        return Dart.call(a, method, Map.of(k, v));
    }

    /**
     * Takes the next started activity off the queue and, for a chooser, unwraps the Intent inside
     * it; every handed-out Intent must grant read permission on its URIs.
     */
    Intent next(String outer, String action) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(outer, i.getAction());
        if (outer == ACTION_CHOOSER) i = i.getParcelableExtra(EXTRA_INTENT);
        assertEquals(action, i.getAction());
        assertTrue((i.getFlags() & FLAG_GRANT_READ_URI_PERMISSION) > 0);
        return i;
    }

    String read(Uri u) throws Exception {
        // Opening through the content resolver shows that the URI resolves through the app's
        // provider.
        return new String(a.getContentResolver().openInputStream(u).readAllBytes());
    }

    @Test
    public void sharesFiles() throws Exception {
        String x = file("a.txt"), y = file("b");
        call("shareFiles", "paths", List.of(x));
        Intent one = next(ACTION_CHOOSER, ACTION_SEND);
        // A single file is sent with ACTION_SEND, and its type comes from the .txt extension.
        assertEquals("text/plain", one.getType());
        assertEquals("a.txt", read(one.getParcelableExtra(EXTRA_STREAM)));
        call("shareFiles", "paths", List.of(x, y));
        Intent two = next(ACTION_CHOOSER, ACTION_SEND_MULTIPLE);
        // With two files the action becomes ACTION_SEND_MULTIPLE and the type becomes the
        // wildcard.
        assertEquals("*/*", two.getType());
        assertEquals(2, two.getParcelableArrayListExtra(EXTRA_STREAM).size());
        // ClipData carries the same URIs in the order the paths were given.
        assertEquals("a.txt", read(two.getClipData().getItemAt(0).getUri()));
        assertEquals("b", read(two.getClipData().getItemAt(1).getUri()));
    }

    @Test
    public void opensWithOtherAppsOnly() throws Exception {
        String x = file("a.txt");
        call("openWithChooser", "path", x);
        // peekNextStartedActivity leaves the Intent queued, so next can still consume it; the
        // app's own component is excluded from the chooser.
        assertEquals(a.getComponentName(), shadowOf(a).peekNextStartedActivity().getParcelableArrayExtra(EXTRA_EXCLUDE_COMPONENTS)[0]);
        assertEquals("a.txt", read(next(ACTION_CHOOSER, ACTION_VIEW).getData()));
        // From here on, starting an activity that nothing resolves throws, which the app reports
        // as an error to Dart.
        shadowOf(a.getApplication()).checkActivities(true);
        assertEquals("沒有可以開啟這個檔案的 App", call("openWithChooser", "path", x).errorMessage);
    }

    @Test
    public void installsApkOnceAllowed() throws Exception {
        String apk = file("x.apk");
        // Without the install permission, the answer is need_permission and the app-specific
        // unknown-sources settings screen opens.
        assertEquals("need_permission", call("installApk", "path", apk).value);
        assertEquals("package:com.brarovia.filehub#Intent;action=android.settings.MANAGE_UNKNOWN_APP_SOURCES;end", shadowOf(a).getNextStartedActivity().toUri(0));
        shadowOf(a.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals("started", call("installApk", "path", apk).value);
        Intent v = next(ACTION_VIEW, ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", v.getType());
        // The data URI maps the cache directory to the cache root segment of the provider path.
        assertEquals("/cache/x.apk", v.getData().getPath());
    }

    @Test
    public void longestRootWinsNotRootItself() {
        // The cache root is chosen over root, and the space in the name is percent-encoded.
        assertEquals("/cache/d/a%20b", a.toContentUri(new File(a.getCacheDir(), "d/a b")).getEncodedPath());
        // A path under no narrower root falls under the root segment.
        assertEquals("/root/etc/x", a.toContentUri(new File("/etc/x")).getEncodedPath());
        // The filesystem root itself has no URI form and is rejected.
        assertThrows(IllegalArgumentException.class, () -> a.toContentUri(new File("/")));
    }

    @Test
    public void blankMimeFallsBack() {
        // A given non-blank type wins over the extension.
        assertEquals("a/b", guessMimeType(new File("x.txt"), "a/b"));
        // A blank hint counts as missing, so the upper-case PNG extension still gives image/png.
        assertEquals("image/png", guessMimeType(new File("x.PNG"), " "));
        assertEquals("*/*", guessMimeType(new File("x"), null));
    }
}
