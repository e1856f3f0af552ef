/*
 * On every broadcast it gets, the activity's current storage roots from listStorageRoots are
 * pushed to the Dart side as onStorageChanged; nothing is sent while the activity has no channel.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brarovia.filehub.MainActivity;

/**
 * Type 0: a storage volume was mounted or removed; the Dart side gets the fresh roots.
 */
public final class StorageReceiver extends BroadcastReceiver {
    public final MainActivity activity;
    public final int type;

    public StorageReceiver(MainActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.activity.channel != null) {
            // The null result callback means the Dart side's answer is not awaited.
            this.activity.channel.invokeMethod("onStorageChanged", this.activity.listStorageRoots(), null);
        }
    }
}
