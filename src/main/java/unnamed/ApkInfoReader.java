/*
 * Turns the icon drawables of archives into PNG bytes that a method channel can carry as byte[].
 */
package unnamed;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

public final class ApkInfoReader {
    public final PackageManager packageManager;

    public ApkInfoReader(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    // PNG bytes of the drawable; one without a size of its own is drawn at 1x1.
    public static byte[] drawableToBytes(ApkInfoReader reader, Drawable drawable) {
        Bitmap bitmap;
        // A BitmapDrawable whose bitmap is not null is compressed as it is, with no redraw; every
        // other drawable is painted into a new ARGB_8888 bitmap of its intrinsic size.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Intrinsic sizes are -1 for drawables such as color fills, so max with 1 keeps the
            // bitmap valid; for example a -1 by 48 drawable gives a 1x48 bitmap.
            bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
