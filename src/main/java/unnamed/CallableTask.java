/*
 * Depending on type, either describes APK archives or locates a preferences store. For type 0 it
 * walks a List<String> of paths and asks the PackageManager held by the activity's ApkInfoReader
 * about each archive and about the installed copy of its package. It returns one map per path, in
 * input order. Any other type returns the File where the Flutter shared-preferences DataStore
 * would live, without touching the disk.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.brarovia.filehub.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CallableTask implements Computable {
    public final int type; // 0 = read APK archive info for a list of paths, otherwise = preferences file location
    public final Object source;
    public final Context context;

    public CallableTask(Context context, Object source, int type) {
        this.type = type;
        this.context = context;
        this.source = source;
    }

    @Override
    public Object compute() {
        switch (type) {
            case 0:
                break;
            // The cast throws when source is not a PreferencesSpec, and getClass throws
            // NullPointerException when source is null.
            default:
                ((PreferencesSpec) source).getClass();
                String DS_NAME = "FlutterSharedPreferences".concat(".preferences_pb");
                // The result is <filesDir>/datastore/FlutterSharedPreferences.preferences_pb under
                // the application context's files directory.
                return new File(context.getApplicationContext().getFilesDir(), "datastore/" + DS_NAME);
        }

        // Type 0 requires a MainActivity context and a List<String> source, and these casts throw
        // otherwise.
        MainActivity activity = (MainActivity) context;
        List<String> paths = (List<String>) source;

        // A malformed archive must not crash the batch; an unreadable path
        // simply reports `valid: false`.
        ApkInfoReader manager = (ApkInfoReader) activity.pmHolder.getValue();
        PackageManager packageManager = manager.packageManager;
        ArrayList infos = new ArrayList(CollectionUtils.sizeOrDefault(paths));
        for (String path : paths) {
            Map map;
            try {
                PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, 0);
                if (packageInfo == null) {
                    map = MapUtils.mapOf(new ValuePair[]{new ValuePair("path", path), new ValuePair("valid", Boolean.FALSE)});
                } else {
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    String label = null;
                    byte[] iconBytes = null;
                    if (applicationInfo != null) {
                        // getPackageArchiveInfo leaves these source paths unset, so pointing both
                        // at the file lets loadLabel and loadIcon read the archive's own
                        // resources.
                        applicationInfo.sourceDir = path;
                        applicationInfo.publicSourceDir = path;
                        label = applicationInfo.loadLabel(packageManager).toString();
                        iconBytes = ApkInfoReader.drawableToBytes(manager, applicationInfo.loadIcon(packageManager));
                    }
                    // From API 28 the long version code is read, which includes the major part;
                    // older releases widen the int versionCode.
                    long archiveVersionCode = Build.VERSION.SDK_INT >= 28 ? VersionCodes.getLongVersionCode(packageInfo) : packageInfo.versionCode;
                    ValuePair pathEntry = new ValuePair("path", path);
                    ValuePair validEntry = new ValuePair("valid", Boolean.TRUE);
                    String packageName = packageInfo.packageName;
                    ValuePair packageEntry = new ValuePair("package", packageName);
                    // This only happens when applicationInfo was null: an archive of package
                    // com.example then gets the label com.example.
                    if (label == null) {
                        packageName.getClass();
                        label = packageName;
                    }
                    ValuePair labelEntry = new ValuePair("label", label);
                    String versionName = packageInfo.versionName;
                    ValuePair versionNameEntry = new ValuePair("versionName", versionName);
                    ValuePair versionCodeEntry = new ValuePair("versionCode", Long.valueOf(archiveVersionCode));
                    packageName.getClass();
                    // This stays null when the package is not installed, so the key is still
                    // present with a null value.
                    Long installedVersionCode = null;
                    try {
                        PackageInfo installedInfo = manager.packageManager.getPackageInfo(packageName, 0);
                        installedVersionCode = Build.VERSION.SDK_INT >= 28 ? VersionCodes.getLongVersionCode(installedInfo) : installedInfo.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        // not installed
                    }
                    ValuePair installedEntry = new ValuePair("installedVersionCode", installedVersionCode);
                    ValuePair iconEntry = new ValuePair("icon", iconBytes);
                    // A readable archive gives eight keys, while a failed one gives only path and
                    // valid.
                    map = MapUtils.mapOf(new ValuePair[]{pathEntry, validEntry, packageEntry, labelEntry, versionNameEntry, versionCodeEntry, installedEntry, iconEntry});
                }
            } catch (Exception e) {
                // This is the same two-key result as an unparsable archive, for example when icon
                // conversion fails.
                map = MapUtils.mapOf(new ValuePair[]{new ValuePair("path", path), new ValuePair("valid", Boolean.FALSE)});
            }
            infos.add(map);
        }
        return infos;
    }
}
