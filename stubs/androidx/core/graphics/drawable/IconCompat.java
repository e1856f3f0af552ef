package androidx.core.graphics.drawable;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Parcelable;

/**
 * Stand-in for androidx.core's IconCompat, whose fields and DEFAULT_TINT_MODE are package-private
 * in the published library. Only the members the app sets and reads.
 */
public class IconCompat {
    public static final int TYPE_RESOURCE = 2;
    public static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;

    public int mType = -1;
    public Object mObj1;
    public byte[] mData;
    public Parcelable mParcelable;
    public int mInt1;
    public int mInt2;
    public ColorStateList mTintList;
    public PorterDuff.Mode mTintMode = DEFAULT_TINT_MODE;
    public String mTintModeStr;
    public String mString1;

    // Types 4 (URI) and 6 (adaptive bitmap URI) keep the URI string in mObj1.
    public Uri getUri() {
        // Type -1 throws here; the library reads the URI from a wrapped platform Icon on API 23
        // and up.
        if (mType != 4 && mType != 6) {
            throw new IllegalStateException("called getUri() on " + this);
        }
        return Uri.parse((String) mObj1);
    }
}
