/*
 * Runs off the main thread and turns a finished picker or save request into exactly one answer on
 * the callback. Any exception from the copy or the write becomes an error answer. The success
 * value is sent only when no step threw. Both answers are posted to mainHandler, so the callback
 * is only ever invoked on the main thread.
 */
package unnamed;

import android.net.Uri;

import com.brarovia.filehub.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Finishes an activity result on the executor. Type 1: copies the picked Uri into the cache (extra
 * is its MIME) and answers the copy's map. Type 2: writes the File in extra to the chosen Uri and
 * answers true. Failures answer an error; every answer goes out on the main thread.
 */
public final class ActivityResultTask implements Runnable {
    public final MainActivity activity;
    public final Uri uri;
    public final Object extra;
    public final MethodResult callback;
    public final int type;

    public ActivityResultTask(MainActivity activity, Uri uri, Object extra, MethodResult callback, int type) {
        this.activity = activity;
        this.uri = uri;
        this.extra = extra;
        this.callback = callback;
        this.type = type;
    }

    @Override
    public void run() {
        Object answer;
        try {
            // Only type 1 copies; every other type value takes the write branch, so extra must
            // then be a File.
            switch (this.type) {
                case 1:
                    answer = this.activity.copyUriToCache(this.uri, (String) this.extra);
                    break;
                default:
                    // Try-with-resources closes both streams, even when the copy fails; a close
                    // failure lands in the same catch and becomes an error answer.
                    try (InputStream in = new FileInputStream((File) this.extra);
                         OutputStream out = this.activity.getContentResolver().openOutputStream(this.uri)) {
                        if (out == null) Throws.failArgumentWith(this.uri, "Cannot write to ");
                        CompatUtils.copyStream(in, out);
                    }
                    answer = Boolean.TRUE;
                    break;
            }
        } catch (Exception e) {
            // The message is read here so that the posted lambda captures a plain String and not
            // the exception.
            String message = e.getMessage();
            this.activity.mainHandler.post(() -> this.callback.error("error", message, null));
            return;
        }
        // A copy into an effectively final local, which the lambda below needs because answer is
        // assigned in several branches.
        Object result = answer;
        this.activity.mainHandler.post(() -> this.callback.success(result));
    }
}
