/*
 * Maps each FileProvider path name to a canonical directory, so that files can be matched to the
 * roots the provider exposes. All parsing happens in the constructor, and the results are stored
 * in roots.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.os.Environment;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.util.HashMap;

/**
 * The roots a FileProvider serves, by name, read from the provider's
 * android.support.FILE_PROVIDER_PATHS meta-data: root-path, external-path and cache-path.
 */
public final class PathRoots {
    public final String authority;
    public final HashMap roots = new HashMap();

    public PathRoots(Context context, String authority) {
        this.authority = authority;
        try {
            // GET_META_DATA is needed, or loadXmlMetaData finds no paths resource.
            ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
            XmlResourceParser parser = info.loadXmlMetaData(context.getPackageManager(), "android.support.FILE_PROVIDER_PATHS");
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                // Only start tags matter; text and end tags are skipped.
                if (event != XmlPullParser.START_TAG) continue;
                String tag = parser.getName();
                File base = "root-path".equals(tag) ? new File("/")
                        : "external-path".equals(tag) ? Environment.getExternalStorageDirectory()
                        : "cache-path".equals(tag) ? context.getCacheDir() : null;
                if (base == null) continue;
                String path = parser.getAttributeValue(null, "path");
                // For example, external-path with path "Download" becomes the Download folder of
                // external storage; without a path attribute the base itself is used.
                File root = path != null ? new File(base, path) : base;
                // getCanonicalFile resolves ".." and links so that paths can be compared. A
                // repeated name replaces the earlier root.
                this.roots.put(parser.getAttributeValue(null, "name"), root.getCanonicalFile());
            }
        } catch (Exception e) {
            // Any failure, such as an unknown authority or bad XML, ends up here with the
            // authority.
            Throws.failArgumentWith(authority, "Failed to read the paths of provider ");
        }
    }
}
