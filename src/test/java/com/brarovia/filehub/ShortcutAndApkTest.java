/*
 * Checks pinned shortcuts and APK reading through the method channel. pin asks the app to request
 * a pinned shortcut, and pinned finds it among the shortcut manager's pinned list by the id the
 * app derives from the path, then checks its icon, launch Intent and labels. readsApkDetails reads
 * a real resource package copied into the cache next to a missing path, and checks the fields of
 * each answer.
 */
package com.brarovia.filehub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import java.io.File;
import java.nio.file.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShortcutAndApkTest {
    MainActivity a = Dart.launch(new Intent(Intent.ACTION_MAIN));
    ShortcutManager sm = a.getSystemService(ShortcutManager.class);

    Object pin(String path, String label, boolean dir) {
        return Dart.call(a, "requestPinShortcut", Map.of("path", path, "label", label, "isDir", dir)).value;
    }

    ShortcutInfo pinned(String path, String label, int icon) {
        // The app derives the id from the path's hashCode, so the test rebuilds it the same way to
        // find the shortcut.
        String id = "path:" + path.hashCode();
        // get throws if no pinned shortcut has that id.
        ShortcutInfo s = sm.getPinnedShortcuts().stream().filter(i -> i.getId().equals(id)).findAny().get();
        // Folders and files get different icons from the app's own package.
        assertEquals(icon, s.getIcon().getResId());
        assertEquals(a.getPackageName(), s.getIcon().getResPackage());
        assertEquals("com.brarovia.filehub.OPEN_PATH", s.getIntent().getAction());
        assertEquals(path, s.getIntent().getStringExtra("path"));
        assertEquals(label, s.getLongLabel().toString());
        return s;
    }

    @Test
    public void pinsFolderAndFileShortcuts() {
        String label = "Documents and photos"; // 20 chars: kept whole
        assertEquals(true, pin("/x/Docs", label, true));
        assertEquals(true, pin("/x/a.txt", "a.txt", false));
        assertEquals(label, pinned("/x/Docs", label, R.mipmap.ic_shortcut_folder).getShortLabel().toString());
        pinned("/x/a.txt", "a.txt", R.mipmap.ic_shortcut_file);
    }

    @Test
    public void shortLabelIsCutAfter20Chars() {
        String label = "Documents and photos!";
        pin("/x", label, false);
        // 21 characters are too many: the first 19 are kept and an ellipsis makes the 20th.
        assertEquals("Documents and photo…", pinned("/x", label, R.mipmap.ic_shortcut_file).getShortLabel().toString());
    }

    @Test
    public void unsupportedLauncherAnswersFalse() {
        shadowOf(sm).setIsRequestPinShortcutSupported(false);
        // A launcher that cannot pin answers false, and nothing is pinned.
        assertEquals(false, pin("/x", "x", true));
        assertTrue(sm.getPinnedShortcuts().isEmpty());
    }

    @Test
    public void readsApkDetails() throws Exception {
        // The installed copy of the app reports version code 7, so installedVersionCode comes from
        // the installed app and not from the archive.
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).setLongVersionCode(7);
        // The build's resource package, copied: at its own path Robolectric answers the installed app
        String apk = new File(a.getCacheDir(), "x.apk").getPath();
        Files.copy(Path.of("target/resources.ap_"), Path.of(apk));
        List<Map> infos = (List) Dart.call(a, "readApkInfo", Map.of("paths", List.of(apk, "/nope"))).value;
        Map info = infos.get(0);
        assertEquals(true, info.get("valid"));
        assertEquals("com.brarovia.filehub", info.get("package"));
        assertEquals("File Hub", info.get("label"));
        // The resource package carries no versionName, and its version code reads as 0.
        assertNull(info.get("versionName"));
        assertEquals(0L, info.get("versionCode"));
        assertEquals(7L, info.get("installedVersionCode"));
        // Bytes 1 to 3 of a PNG signature spell PNG, so the icon is returned as encoded PNG data.
        assertEquals("PNG", new String((byte[]) info.get("icon"), 1, 3));
        // A path that cannot be read gives only its path and valid false.
        assertEquals(Map.of("path", "/nope", "valid", false), infos.get(1));
    }
}
