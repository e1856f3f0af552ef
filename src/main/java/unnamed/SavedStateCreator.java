/*
 * Both createFromParcel overloads build a SearchViewSavedState straight from the parcel, and
 * newArray gives the parcel framework typed arrays; the type field is stored but no method here
 * reads it.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Type 1: the CREATOR of SearchViewSavedState.
 */
public final class SavedStateCreator implements Parcelable.ClassLoaderCreator<SearchViewSavedState> {
    public final int type;

    public SavedStateCreator(int type) {
        this.type = type;
    }

    @Override
    public SearchViewSavedState createFromParcel(Parcel source, ClassLoader loader) {
        return new SearchViewSavedState(source, loader);
    }

    @Override
    public SearchViewSavedState createFromParcel(Parcel source) {
        // With no loader given, null is passed on as the class loader.
        return new SearchViewSavedState(source, null);
    }

    @Override
    public SearchViewSavedState[] newArray(int size) {
        return new SearchViewSavedState[size];
    }
}
