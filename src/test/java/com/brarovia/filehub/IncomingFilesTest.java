/*
 * Checks how MainActivity copies incoming content into a folder under cache/incoming and hands the
 * result to Dart: as the launch share answered by getInitialIncoming, as an onIncomingFile call
 * when a view Intent arrives while running, or as a plain path for a shortcut launch. copied
 * checks the map each route returns, and rules calls copyUriToCache directly for its naming,
 * rejection and cleanup cases.
 */
package com.brarovia.filehub;

import static android.content.Intent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import io.flutter.embedding.engine.FlutterEngine.Reply;
import java.io.*;
import java.nio.file.Files;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IncomingFilesTest {
    final byte[] b = {1, 2};
    final File cache = RuntimeEnvironment.getApplication().getCacheDir(), in = new File(cache, "incoming");
    /**
     * Points at cache/a.txt through the app's own file provider; the file is written before each
     * test.
     */
    final Uri u = Uri.parse("content://com.brarovia.filehub.fileprovider/cache/a.txt");

    @Before
    public void file() throws IOException {
        Files.write(new File(cache, "a.txt").toPath(), b);
    }

    // Serves b under a Uri that no provider names.
    Uri serve(String s) {
        Uri v = Uri.parse(s);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(v, () -> new ByteArrayInputStream(b));
        return v;
    }

    void copied(Object o) throws IOException {
        Map m = (Map) o;
        File f = new File((String) m.get("path"));
        // Each copy sits one folder below incoming, not directly inside it.
        assertEquals(in, f.getParentFile().getParentFile());
        assertEquals("a.txt", f.getName());
        assertEquals(m.get("name"), f.getName());
        assertEquals("text/plain", m.get("mime"));
        assertArrayEquals(b, Files.readAllBytes(f.toPath()));
    }

    @Test
    public void sharedAtLaunch() throws IOException {
        Intent send = new Intent(ACTION_SEND).putExtra(EXTRA_STREAM, u);
        MainActivity a = Dart.launch(send);
        // The share is copied on the executor; pendingShare clears once that copy is done.
        Dart.waitFor(() -> !a.pendingShare);
        copied(Dart.call(a, "getInitialIncoming", null).value);
        // The call comes while the copy is held back: it waits in pendingResult.
        var c = Robolectric.buildActivity(MainActivity.class, send);
        Reply r;
        // While the test holds this monitor, the queued task blocks on it, so work queued behind
        // it on that executor cannot finish.
        synchronized (this) {
            // The activity is taken before setup, so this blocker is queued ahead of whatever
            // setup starts.
            c.get().executor.execute(() -> { synchronized (this) {} });
            r = c.setup().get().engine.call(a.CHANNEL, "getInitialIncoming", null);
            assertFalse(r.done);
        }
        // Leaving the synchronized block frees the blocker, the copy completes, and the waiting
        // reply is answered.
        Dart.waitFor(() -> r.done);
        copied(r.value);
    }

    @Test
    public void openedWhileRunning() throws IOException {
        MainActivity a = Dart.launch(new Intent());
        // An Intent that arrives while the app runs is pushed to Dart instead of being kept for
        // getInitialIncoming.
        a.onNewIntent(new Intent(ACTION_VIEW, u));
        Dart.waitFor(() -> !a.engine.sent.isEmpty());
        assertEquals("onIncomingFile", a.engine.sent.get(0).method);
        copied(a.engine.sent.get(0).arguments);
    }

    @Test
    public void shortcutAtLaunch() {
        MainActivity a = Dart.launch(new Intent("com.brarovia.filehub.OPEN_PATH").putExtra("path", cache.getPath()));
        // A shortcut launch is answered with the path itself, with no copy made.
        assertEquals(Map.of("path", cache.getPath(), "name", "cache", "shortcut", true, "isDir", true), Dart.call(a, "getInitialIncoming", null).value);
        // The initial item is handed out only once, so a second ask gets null.
        assertNull(Dart.call(a, "getInitialIncoming", null).value);
    }

    @Test
    public void rules() throws IOException {
        MainActivity a = Dart.launch(new Intent());
        // A file URI is refused outright instead of being copied.
        assertThrows(IllegalArgumentException.class, () -> a.copyUriToCache(Uri.fromFile(cache), null));
        File old = new File(in, "old/sub"), young = new File(in, "young");
        old.mkdirs();
        young.mkdirs();
        long now = System.currentTimeMillis();
        // A folder 25 hours old is past the cleanup age and is removed together with its
        // subfolder; one 23 hours old stays, as the asserts after the next copy show.
        old.getParentFile().setLastModified(now - 25 * 3600_000L);
        young.setLastModified(now - 23 * 3600_000L);
        // Uri.encode turns the slash into %2F, so the decoded last segment is d/a\:*?"<>|.txt;
        // only the part after the slash is kept, and each of the eight characters \ : * ? " < > |
        // becomes an underscore.
        assertEquals("a________.txt", name(a, "content://x/" + Uri.encode("d/a\\:*?\"<>|.txt")));
        assertFalse(old.getParentFile().exists());
        assertTrue(young.exists());
        // A URI with no path gets a fallback base name, and its extension comes from the
        // image/jpeg hint.
        assertEquals("檔案.jpg", name(a, "content://x"));
    }

    String name(MainActivity a, String uri) throws IOException {
        return (String) a.copyUriToCache(serve(uri), "image/jpeg").get("name");
    }
}
