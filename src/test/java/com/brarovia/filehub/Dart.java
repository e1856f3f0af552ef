/*
 * Prepares the storage and package state that MainActivity's storage code queries, starts the
 * activity through the full setup lifecycle, and sends it method calls as the Dart side would.
 * launch must run first; call then hands a method to activity.engine on the activity's CHANNEL and
 * polls the returned Reply with waitFor. waitFor alternates between draining the main looper and
 * short sleeps, so answers posted from the executor thread get delivered before the test reads
 * them.
 */
package com.brarovia.filehub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Test helpers: launch MainActivity as Android does and play the Dart side through the engine stand-in. */
public final class Dart {
    public static MainActivity launch(Intent intent) {
        // Android knows the app's uid (Environment.isExternalStorageManager asks), and the app's
        // external files lie under the primary shared storage, whose StatFs gives the disk's space.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        ShadowEnvironment.addExternalDir("primary");
        // getExternalFilesDir lies at <storage>/Android/data/<package>/files, so going three
        // parents up reaches the shared storage root.
        File primary = app.getExternalFilesDir(null).getParentFile().getParentFile().getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(primary.toPath());
        int block = ShadowStatFs.BLOCK_SIZE;
        // StatFs works in blocks, so each byte figure from the real disk is divided by the
        // shadow's block size.
        ShadowStatFs.registerStats(primary, (int) (primary.getTotalSpace() / block), (int) (primary.getFreeSpace() / block), (int) (primary.getUsableSpace() / block));
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** One call on filehub/native, answered (also when the answer comes from the executor). */
    public static FlutterEngine.Reply call(MainActivity activity, String method, Object arguments) {
        FlutterEngine.Reply reply = activity.engine.call(activity.CHANNEL, method, arguments);
        waitFor(() -> reply.done);
        return reply;
    }

    /** Runs the main looper until the condition holds, while the executor works; 10 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checking right after idling skips the 5 ms sleep when running the looper alone was
            // enough.
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A condition that became true during the last sleep still passes here.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
