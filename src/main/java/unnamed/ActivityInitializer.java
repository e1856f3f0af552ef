/*
 * Builds an ApkInfoReader over the activity's PackageManager whenever compute() is called. Because
 * it is a Computable, it can be handed to a LazyValue so that the reader is built once and then
 * kept.
 */
package unnamed;

import com.brarovia.filehub.MainActivity;

/**
 * Type 1: the ApkInfoReader for the activity's PackageManager.
 */
public final class ActivityInitializer implements Computable {
    public final MainActivity activity;
    public final int type;

    public ActivityInitializer(MainActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public Object compute() {
        return new ApkInfoReader(this.activity.getPackageManager());
    }
}
