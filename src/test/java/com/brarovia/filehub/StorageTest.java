/*
 * Checks the storage roots MainActivity lists and the all-files access flow. Volumes are added to
 * the storage manager, and rows lists the roots after internal storage, cut to their first four
 * values. access sets the mode the app-ops service reports for this app, and perm feeds a
 * permission result into the activity through a fresh pending callback. The asserts then check
 * both the value Dart gets and any settings screen that opens.
 */
package com.brarovia.filehub;

import static android.app.AppOpsManager.*;
import static android.provider.Settings.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.net.Uri;
import android.os.*;
import android.os.storage.StorageManager;
import io.flutter.embedding.engine.FlutterEngine.Reply;
import java.io.File;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    MainActivity a = Dart.launch(new Intent());
    /**
     * An app-private directory stands as the SD card root, so its path exists on disk.
     */
    File sd = a.getDir("sd", 0); // the SD root
    List<Map> r;

    void vol(String path, String desc, String state) {
        // Each volume is added as non-primary, with the given description and mount state.
        shadowOf(a.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(path, new File(path),
                desc, UserHandle.of(0), state).setIsPrimary(false).build());
    }

    // other roots' first four values
    List rows() {
        ShadowEnvironment.setExternalStoragePublicDirectory(sd.toPath());
        r = (List) Dart.call(a, "listStorageRoots", null).value;
        // skip(1) drops internal storage; the first four values are taken in the order the app's
        // map iterates.
        return r.stream().skip(1).map(m -> List.copyOf(m.values()).subList(0, 4)).toList();
    }

    void access(int mode) {
        // The mode is set for this app's uid and package, which Dart.launch registered.
        shadowOf(a.getSystemService(AppOpsManager.class)).setMode(92, a.getApplicationInfo().uid, a.getPackageName(), mode);
    }

    Object perm(int code, boolean why) {
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE", why);
        // A fresh Reply catches the one answer the permission result gives.
        Reply c = new Reply();
        a.pendingPermissionCallback = c;
        // The request code decides whether the result is handled at all; the permission and grant
        // arrays are not needed here.
        a.onRequestPermissionsResult(code, null, null);
        return c.value;
    }

    @Test
    public void listsRoots() {
        vol("/V", "Blue USB Drive", "mounted");
        assertEquals(List.of(List.of("/V", "USB 儲存裝置（Blue）", "usb", false),
                List.of(sd.getPath(), "SD 卡", "sd", true)), rows());
        String p = Environment.getExternalStorageDirectory().getPath();
        StatFs f = new StatFs(p);
        assertEquals(Map.of("path", p, "label", "內部儲存空間", "kind", "internal", "removable", false,
                "total", f.getTotalBytes(), "free", f.getAvailableBytes()), r.get(0));
    }

    @Test
    public void volumeRules() {
        vol(sd.getPath(), "SD", "mounted_ro");
        vol("/gone", "x", "unmounted");
        vol("/s", "USB 隨身碟", "mounted");
        // An SD volume mounted read-only lists false as its fourth value, an unmounted volume is
        // left out, and a USB description gives the plain USB label.
        assertEquals(List.of(List.of(sd.getPath(), "SD 卡", "sd", false),
                List.of("/s", "USB 儲存裝置", "usb", false)), rows());
    }

    @Test
    public void mountSendsRoots() {
        a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///x")));
        // The broadcast reaches the receiver only after the main looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals("onStorageChanged", a.engine.sent.get(0).method);
    }

    @Test
    public void allFilesAccess() {
        access(MODE_ALLOWED);
        assertEquals(true, Dart.call(a, "requestAllFilesAccess", null).value);
        access(MODE_ERRORED);
        assertEquals(false, Dart.call(a, "hasAllFilesAccess", null).value);
        // When access is refused, the request answers false and opens the all-files settings
        // screen for this package.
        assertEquals(false, Dart.call(a, "requestAllFilesAccess", null).value);
        assertTrue(new Intent(ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + a.getPackageName()))
                .filterEquals(shadowOf(a).getNextStartedActivity()));
    }

    @Test
    public void permissionResult() {
        int q = a.PERMISSION_REQUEST;
        access(MODE_ALLOWED);
        // A result for some other request code leaves the callback unanswered.
        assertNull(perm(1, false));
        assertEquals(true, perm(q, false));
        access(MODE_ERRORED);
        // If a rationale should be shown, the answer is false and no settings screen opens.
        assertEquals(false, perm(q, true));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(false, perm(q, false));
        // With no rationale, a refusal opens the app's details settings.
        assertEquals(ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }
}
