/*
 * Reads a shared stream Uri through the typed getParcelableExtra, which needs API 33.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

public final class IntentApi33 {
    // API 33+: a non-Uri EXTRA_STREAM gives null.
    public static Uri getStreamExtra(Intent intent) {
        return intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
    }
}
