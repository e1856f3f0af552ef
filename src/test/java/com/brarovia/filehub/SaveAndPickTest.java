/*
 * Checks the two document-picker flows as Dart sees them: saveAs copies a cached file to a URI the
 * user chooses, and pickFile copies a chosen document into the cache. Each test starts the call
 * without waiting, answers the started picker with result, and then reads the Reply. The last test
 * shows that only one save can be pending at a time and that a cancelled picker answers exactly
 * once.
 */
package com.brarovia.filehub;

import static android.app.Activity.*;
import static android.content.Intent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import io.flutter.embedding.engine.FlutterEngine.Reply;
import java.io.File;
import java.nio.file.*;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveAndPickTest {
    final byte[] b = {1, 2};
    MainActivity a = Dart.launch(new Intent());

    Reply call(String m, Object x) {
        // Unlike Dart.call, this does not wait, so the picker the app starts can be answered
        // first.
        return a.engine.call(a.CHANNEL, m, x);
    }

    // Answers the started activity; waits for r.
    void result(String action, int code, Uri data, Reply r) {
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(action, i.getAction());
        // receiveResult delivers the answer to the activity's onActivityResult, much as Android
        // would.
        shadowOf(a).receiveResult(i, code, new Intent().setData(data));
        Dart.waitFor(() -> r.done);
    }

    @Test
    public void saveAsWritesTheChosenUri() throws Exception {
        File src = Files.write(new File(a.getCacheDir(), "s").toPath(), b).toFile();
        File out = new File(a.getCacheDir(), "d");
        // A file URI stands as the chosen destination, so the written bytes can be read back from
        // disk.
        Uri dst = Uri.fromFile(out);
        Reply r = call("saveAs", Map.of("path", src.getPath(), "title", "t"));
        result(ACTION_CREATE_DOCUMENT, RESULT_OK, dst, r);
        assertEquals(true, r.value);
        assertArrayEquals(b, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void pickCopiesIntoTheCache() throws Exception {
        Files.write(new File(a.getCacheDir(), "p.txt").toPath(), b);
        Uri src = Uri.parse("content://com.brarovia.filehub.fileprovider/cache/p.txt");
        Reply r = call("pickFile", null);
        result(ACTION_OPEN_DOCUMENT, RESULT_OK, src, r);
        Map m = (Map) r.value;
        String p = (String) m.get("path");
        // The name and type come from the provider, and copied is true because the document was
        // copied into the cache.
        assertEquals(Map.of("name", "p.txt", "mime", "text/plain", "copied", true, "path", p), m);
        assertTrue(p.startsWith(a.getCacheDir().getPath()));
        assertArrayEquals(b, Files.readAllBytes(Path.of(p)));
    }

    @Test
    public void busyAndCancelled() {
        Map s = Map.of("path", "/s", "title", "t");
        // A second saveAs while the first picker is still open is refused at once with the busy
        // code.
        Reply save = call("saveAs", s), busy = call("saveAs", s);
        assertEquals("busy", busy.errorCode);
        // A cancelled save answers false; a cancelled pick answers null.
        result(ACTION_CREATE_DOCUMENT, RESULT_CANCELED, null, save);
        Reply pick = call("pickFile", null);
        result(ACTION_OPEN_DOCUMENT, RESULT_CANCELED, null, pick);
        // A second result finds no callback left.
        a.onActivityResult(a.SAVE_REQUEST, RESULT_OK, null);
        a.onActivityResult(a.PICK_FILE_REQUEST, RESULT_OK, null);
        assertEquals(false, save.value);
        assertNull(pick.value);
        // answers stays at 1, so the late results above did not answer again.
        assertEquals(1, save.answers);
        assertEquals(1, pick.answers);
    }
}
