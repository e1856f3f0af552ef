/*
 * Copies an incoming Uri into the cache on the executor, then passes the result or the failure to
 * the main thread for delivery. Delivery uses MainActivity's shared fields pendingShare,
 * pendingResult and pendingIncoming, which the getInitialIncoming handler reads too. Because both
 * sides touch them only on the main thread, either order of the copy and the Dart request ends in
 * a single answer.
 */
package unnamed;

import android.net.Uri;
import android.util.Log;

import com.brarovia.filehub.MainActivity;

import java.util.Map;

/**
 * Type 0: copies a shared or opened file on the executor, then hands it on on the main thread.
 * A launch (deferred) result answers a waiting getInitialIncoming or waits in pendingIncoming; a
 * later one goes to the Dart side as onIncomingFile.
 */
public final class IncomingFileTask implements Runnable {
    public final MainActivity activity;
    public final Uri uri;
    public final String mime;
    public final boolean deferred;
    public final int type;

    public IncomingFileTask(MainActivity activity, Uri uri, String mime, boolean deferred, int type) {
        this.activity = activity;
        this.uri = uri;
        this.mime = mime;
        this.deferred = deferred;
        this.type = type;
    }

    @Override
    public void run() {
        // The outcomes are collected into locals, and the two final copies below are what the
        // lambda captures.
        Map copied = null;
        Exception failure = null;
        try {
            copied = this.activity.copyUriToCache(this.uri, this.mime);
        } catch (Exception e) {
            failure = e;
        }
        Map payload = copied;
        Exception error = failure;
        this.activity.mainHandler.post(() -> deliver(payload, error));
    }

    private void deliver(Map payload, Exception error) {
        MainActivity a = this.activity;
        // A failure is logged on both paths.
        if (error != null) Log.w("IncomingFileTask", "Copy failed: " + this.uri, error);
        if (!this.deferred) {
            // After launch, a failed copy or a missing channel is dropped without telling Dart.
            if (payload != null && a.channel != null) a.channel.invokeMethod("onIncomingFile", payload, null);
            return;
        }
        a.pendingShare = false;
        MethodResult waiting = a.pendingResult;
        a.pendingResult = null;
        if (waiting == null) {
            // Nobody is waiting yet, so the payload is parked; after a failed copy it is null, and
            // the later getInitialIncoming then answers null.
            a.pendingIncoming = payload;
        } else if (error != null) {
            waiting.error("error", error.getMessage(), null);
        } else {
            waiting.success(payload);
        }
    }
}
