/*
 * A base for custom view state that saves and restores the superclass state through AbsSavedState.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

/**
 * A view's saved state that carries its superclass's state.
 */
public abstract class ParcelableViewState extends AbsSavedState {
    public ParcelableViewState(Parcelable superState) {
        super(superState);
    }

    public ParcelableViewState(Parcel source, ClassLoader loader) {
        super(source, loader);
    }
}
