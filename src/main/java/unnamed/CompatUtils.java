/*
 * Wraps version checks for registering receivers, and a plain stream copy used by the file
 * transfers.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CompatUtils {
    // From API 33 a receiver must say whether other apps may reach it; system broadcasts need
    // it exported.
    public static void registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Loops until read returns -1, and neither stream is closed, so the caller keeps ownership; a
     * 20000-byte input is written as 8192, 8192 and then 3616 bytes.
     */
    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }
}
