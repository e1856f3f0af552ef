/*
 * Main screen of the app, bridging a method channel named by CHANNEL to Android features: incoming
 * share, view and shortcut intents, sharing and opening files through the system chooser, save-as,
 * file picking, APK install, pinned shortcuts, storage permissions and listing storage roots.
 * handleIntent turns an incoming intent into payload data. On a fresh launch it records the
 * payload in pendingIncoming or sets pendingShare instead of pushing it, because the channel may
 * not exist yet. Copy work runs on the single-thread executor. Flows that leave for system UI park
 * their MethodResult in a pending field, which onActivityResult or onRequestPermissionsResult
 * takes and clears before answering.
 */
package com.brarovia.filehub;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.IconCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import unnamed.ActivityInitializer;
import unnamed.ActivityResultTask;
import unnamed.BaseActivity;
import unnamed.ApkInfoReader;
import unnamed.ChannelCallHandler;
import unnamed.CollectionUtils;
import unnamed.CompatUtils;
import unnamed.FileWalk;
import unnamed.FileWalkIterator;
import unnamed.IconApi28;
import unnamed.IconApi30;
import unnamed.IncomingFileTask;
import unnamed.IntentApi33;
import unnamed.LazyValue;
import unnamed.MapUtils;
import unnamed.Messenger;
import unnamed.MethodCodecs;
import unnamed.MethodResult;
import unnamed.PlatformMethodChannel;
import unnamed.PathRoots;
import unnamed.ShortcutApi29;
import unnamed.ShortcutBuilderHelper;
import unnamed.StorageReceiver;
import unnamed.StringExtensions;
import unnamed.Throws;
import unnamed.ValuePair;

/**
 * 主 Activity:
 *   • 承接分享 / 開啟 Intent (ACTION_SEND / ACTION_VIEW) 與桌面捷徑
 *   • 透過 channel 把收到的檔案交給另一端
 *   • 提供 shareFiles / openWithChooser / saveAs / installApk / 儲存空間查詢等 action
 */
public final class MainActivity extends BaseActivity {

    public static final int DEFAULT_MODE = 0;

    public final String CHANNEL = "filehub/native";

    public PlatformMethodChannel channel;
    /**
     * One worker thread, so tasks queued here (incoming-file copies, pick and save results) run
     * one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 啟動時收到的捷徑開啟資料
    public Map pendingIncoming;
    // 啟動時是否收到分享 / 開啟的檔案
    public boolean pendingShare;
    public MethodResult pendingResult;

    // pending save-as (ACTION_CREATE_DOCUMENT) 的來源檔與回呼
    public File pendingSaveFile;
    /**
     * Set together with pendingSaveFile in saveAs and cleared together in onActivityResult; a
     * non-null value means a save-as is in flight and blocks another.
     */
    public MethodResult pendingSaveCallback;
    // pending permission: runtime permission API (Android < 11)
    public MethodResult pendingPermissionCallback;
    // 系統檔案選擇器的回呼
    public MethodResult pendingPickCallback;

    // request code 標識
    public final int SAVE_REQUEST = 4201;
    /**
     * The three request codes differ so onActivityResult and onRequestPermissionsResult can tell
     * which flow a result belongs to.
     */
    public final int PERMISSION_REQUEST = 4202;
    public final int PICK_FILE_REQUEST = 4203;

    /**
     * Registered in onStart and unregistered in onStop, so it only receives media broadcasts while
     * the activity is visible.
     */
    public final StorageReceiver mediaReceiver = new StorageReceiver(this, 0);

    /**
     * Built on first getValue(); installApk reads packageManager from the ApkInfoReader it yields.
     */
    public final LazyValue pmHolder = new LazyValue(new ActivityInitializer(this, 1));

    /**
     * Action put on pinned-shortcut launch intents by requestPinShortcut and recognised first in
     * handleIntent.
     */
    public final String OPEN_PATH_ACTION = "com.brarovia.filehub.OPEN_PATH";

    // 呼叫作業系統 Chooser 之前, 先以 MimeTypeMap + 副檔名兜出一個具體的 MIME
    public static String guessMimeType(File file, String mimeTypeCand) {
        // A non-null, non-blank candidate wins as given; only otherwise is the type derived from
        // the extension.
        String guessMime = mimeTypeCand;
        if (guessMime != null && !StringExtensions.isBlank(guessMime)) return guessMime;

        var name = file.getName();
        var lastIndex = name.lastIndexOf('.', name.length() - 1);
        var ext = lastIndex == -1 ?
                "" :
                name.substring(lastIndex + 1, name.length());
        ext = ext.toLowerCase(Locale.ROOT);

        String guess = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return guess != null ? guess : "*/*";
    }

    // storage volume 路徑解析; getPathFile / getPath 是隱藏 API
    public static File getVolumeDirectory(StorageVolume vol) {
        // API 30 and up expose getDirectory publicly; older versions go through reflection below.
        if (Build.VERSION.SDK_INT >= 30) {
            return vol.getDirectory();
        }
        File result = null;
        try {
            // A getPathFile result that is not a File gives null without trying getPath; only an
            // exception from the first lookup leads to the getPath attempt.
            Object f = vol.getClass().getMethod("getPathFile").invoke(vol);
            if (f instanceof File) return (File) f;
            return null;
        } catch (Exception e) {
            // Any failure here leaves result null, so callers must skip a null directory, as
            // listStorageRoots does.
            try {
                Object p = vol.getClass().getMethod("getPath").invoke(vol);
                String path = p instanceof String ? (String) p : null;
                if (path != null) result = new File(path);
            } catch (Exception ignored) {}
            return result;
        }
    }

    // deferIfNoChannel 為 true 時 (Activity 剛建立), 捷徑資料先存進 pendingIncoming
    public final void handleIntent(Intent intent, boolean deferIfNoChannel) {
        // Handles three shapes: the shortcut action, ACTION_SEND with a stream extra, and
        // ACTION_VIEW with data; any other action, or one lacking a URI, is ignored.
        if (intent == null) return;
        String action = intent.getAction();

        if (OPEN_PATH_ACTION.equals(action)) {
            String path = intent.getStringExtra("path");
            if (path != null) {
                File f = new File(path);
                // isDir is read from the file system now, so a path that no longer exists reports
                // false.
                Map payload = MapUtils.mapOf(new ValuePair[]{
                    new ValuePair("path", path),
                    new ValuePair("name", f.getName()),
                    new ValuePair("shortcut", Boolean.TRUE),
                    new ValuePair("isDir", f.isDirectory())
                });
                // When not deferring and channel is still null, the shortcut payload is dropped
                // rather than stored.
                if (deferIfNoChannel) {
                    pendingIncoming = payload;
                } else if (channel != null) {
                    channel.invokeMethod("onIncomingFile", payload, null);
                }
            }
            return;
        }

        // API 33 replaces the untyped getParcelableExtra, hence the split; on older versions a
        // stream extra that is not a Uri is treated as absent.
        Uri uri = null;
        if (Intent.ACTION_SEND.equals(action)) {
            if (Build.VERSION.SDK_INT >= 33) {
                uri = IntentApi33.getStreamExtra(intent);
            } else {
                Parcelable stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (stream instanceof Uri) uri = (Uri) stream;
            }
        } else if (Intent.ACTION_VIEW.equals(action)) {
            uri = intent.getData();
        }
        if (uri == null) return;

        // The intent's declared type wins; the content resolver's type is only asked for when the
        // sender gave none, and may itself be null.
        String mime = intent.getType();
        if (mime == null) mime = getContentResolver().getType(uri);

        // Set before the background task is queued, so the flag is already true while the copy is
        // still running.
        if (deferIfNoChannel) pendingShare = true;

        // The URI, type and defer flag go to a background task on the executor; nothing here waits
        // for it.
        executor.execute(new IncomingFileTask(this, uri, mime, deferIfNoChannel, 0));
    }

    public final boolean hasAllFilesAccess() {
        // Below API 30 only WRITE_EXTERNAL_STORAGE is checked, even though requestAllFilesAccess
        // asks for read and write together.
        return Build.VERSION.SDK_INT >= 30
            ? Environment.isExternalStorageManager()
            : checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    // ========= APK 安裝 =========
    // 沒有「安裝未知應用程式」權限時, 先帶使用者到設定頁
    public final String installApk(String path) {
        // Without install permission the user is sent to the per-app unknown-sources page and the
        // caller gets "need_permission"; the install itself must be requested again after the user
        // grants it.
        if (!((ApkInfoReader) pmHolder.getValue()).packageManager.canRequestPackageInstalls()) {
            openAppSettings("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
            return "need_permission";
        }
        Intent view = new Intent(Intent.ACTION_VIEW);
        // The APK is exposed through this app's FileProvider, so the path must sit under one of
        // its configured roots; the read grant lets the installer open it.
        view.setDataAndType(toContentUri(new File(path)), "application/vnd.android.package-archive");
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(view);
        return "started";
    }

    @Override public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ── 分派 A：選檔 (pick source file) ──
        if (requestCode == PICK_FILE_REQUEST && pendingPickCallback != null) {
            // The callback is taken and cleared before any work, so a repeated result for this
            // request code finds null and falls through.
            MethodResult cb = pendingPickCallback;
            pendingPickCallback = null;
            final Uri src = data != null ? data.getData() : null;
            // Cancellation or a missing URI answers the picker call with null rather than an
            // error.
            if (resultCode != Activity.RESULT_OK || src == null) { cb.success(null); return; }
            final String srcMime = getContentResolver().getType(src);
            // The selected URI and its resolver type are handed to the worker with the callback,
            // which then answers it off the main thread.
            executor.execute(new ActivityResultTask(this, src, srcMime, cb, 1));
            return;
        }
        // ── 分派 B：另存檔 (save-as) ──
        if (requestCode != SAVE_REQUEST || pendingSaveCallback == null) return;
        // Both pending fields are copied to locals and cleared at once, letting saveAs accept a
        // new request even while this copy is still queued.
        MethodResult cb      = pendingSaveCallback;
        File         temp    = pendingSaveFile;
        pendingSaveCallback = null; pendingSaveFile = null;
        final Uri dst = data != null ? data.getData() : null;
        // A cancelled picker, missing destination URI or lost source file all answer false.
        if (resultCode != Activity.RESULT_OK || dst == null || temp == null) {
            cb.success(Boolean.FALSE); return;
        }
        // Destination URI and source file go to the worker together with the callback.
        executor.execute(new ActivityResultTask(this, dst, temp, cb, 2));
    }

    // 開啟 filehub/native channel; 呼叫由 ChannelCallHandler type 1 分派
    @Override public final void configureChannels(Messenger messenger) {
        // Assigns channel, which handleIntent checks before invoking onIncomingFile on an already
        // running activity.
        channel = new PlatformMethodChannel(messenger, CHANNEL, MethodCodecs.STANDARD);
        channel.setHandler(new ChannelCallHandler(1, this));
    }

    // 僅在新建 Activity 時處理初始 Intent
    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity was recreated with the same launch intent, so
        // handling it again would deliver the same file twice.
        if (savedInstanceState == null) handleIntent(getIntent(), true);
    }

    // 已在前景時重送的 Intent 進這裡，需先 setIntent 覆寫
    @Override public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps later getIntent() calls in step with the one just
        // delivered.
        setIntent(intent);
        handleIntent(intent, false);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant status is re-read with hasAllFilesAccess instead of from grantResults, so the
        // answer matches what later checks will see.
        if (requestCode == PERMISSION_REQUEST) {
            MethodResult callback = pendingPermissionCallback;
            pendingPermissionCallback = null;
            if (callback != null) {
                boolean granted = hasAllFilesAccess();
                // 使用者選了「不再詢問」時改開 App 設定頁
                if (!granted && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Reached when access is still missing and Android will not show a rationale,
                    // the case where the dialog can no longer be shown; the user gets the app's
                    // details page instead.
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.parse("package:" + getPackageName())));
                }
                callback.success(granted);
            }
        }
    }

    // 監聽外接儲存裝置掛載 / 卸載
    @Override public final void onStart() {
        super.onStart();
        // The five actions cover both a volume appearing and the ways it can go away.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media broadcasts carry a file: data URI, and a filter with no data scheme would not
        // match intents that have data.
        filter.addDataScheme("file");
        // Registration goes through CompatUtils rather than calling registerReceiver directly.
        CompatUtils.registerReceiverCompat(this, mediaReceiver, filter);
    }

    @Override public final void onStop() {
        try {
            // Unregistering a receiver that was never registered throws; swallowing it keeps
            // onStop from failing and super.onStop() always runs.
            unregisterReceiver(mediaReceiver);
        } catch (Exception ignored) {}
        super.onStop();
    }

    // Each instance has its own worker; queued copies still finish before it ends.
    @Override public final void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    // 組裝 ACTION_VIEW Intent 交系統 Chooser;
    //   用 EXTRA_EXCLUDE_COMPONENTS 排除自身
    public final void openWithChooser(String path, String mimeTypeCand) {
        File file = new File(path);
        // The type is passed along or derived from the extension, so the chooser never receives a
        // null type.
        var guessMime = guessMimeType(file, mimeTypeCand);

        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(toContentUri(file), guessMime);
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The chooser wraps the view intent; the read grant on the inner intent lets the picked
        // app open the FileProvider URI.
        Intent chooser = Intent.createChooser(view, "選擇開啟方式");
        chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS,
                new ComponentName[] { new ComponentName(this, MainActivity.class) });

        try {
            // With no app able to handle the file, the failure is reported through Throws.fail
            // with a user-facing message.
            startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Throws.fail("沒有可以開啟這個檔案的 App");
        }
    }

    public final void openAppSettings(String action) {
        try {
            // First tries the page for this package; if that start throws, the same action is
            // started without data, and that second start is not guarded.
            startActivity(new Intent(action).setData(Uri.parse("package:" + getPackageName())));
        } catch (Exception e) {
            // Fallback for settings screens that do not accept a package: URI.
            startActivity(new Intent(action));
        }
    }

    // ========= 桌面捷徑 =========
    // 捷徑 id 跟路徑 hash 綁定
    public final boolean requestPinShortcut(String path, String label, boolean isDir) {
        // Returns false early on launchers that cannot pin shortcuts, before any icon or intent is
        // built.
        if (!getSystemService(ShortcutManager.class).isRequestPinShortcutSupported()) return false;

        // CLEAR_TOP together with NEW_TASK brings this activity to the front, where the intent
        // arrives in onNewIntent if it already exists.
        Intent launch = new Intent(this, MainActivity.class)
                .setAction(OPEN_PATH_ACTION)
                .putExtra("path", path)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Folder and file shortcuts differ only in the mipmap used.
        int iconResId = isDir ? R.mipmap.ic_shortcut_folder
                                       : R.mipmap.ic_shortcut_file;
        Resources res = getResources();
        String pkg = getPackageName();

        // 資源型 icon
        IconCompat icon = new IconCompat();
        // The icon is filled in field by field as a resource icon with no tint, so the conversion
        // switch below takes the resource branch.
        icon.mData = null;
        icon.mParcelable = null;
        icon.mInt2 = 0;
        icon.mTintList = null;
        icon.mTintMode = IconCompat.DEFAULT_TINT_MODE;
        icon.mTintModeStr = null;
        // TYPE_RESOURCE makes mType 2, which selects case 2 in the switch.
        icon.mType = IconCompat.TYPE_RESOURCE;
        icon.mInt1 = iconResId;
        if (res != null) {
            try {
                // mObj1 gets the full resource name such as "package:type/entry"; a name that
                // cannot be resolved stops the pin and returns false.
                icon.mObj1 = res.getResourceName(iconResId);
            } catch (Resources.NotFoundException e) {
                Throws.failArgument("Icon resource cannot be found");
                return false;
            }
        } else {
            icon.mObj1 = pkg;
        }
        // Package stored in mString1 is what case 2 later prefers when building the platform icon.
        icon.mString1 = pkg;

        // The id comes from String.hashCode of the path, so pinning the same path again always
        // reuses the same id.
        String key = "path:" + path.hashCode();
        // 桌面短標籤太長時截斷加上省略號
        var safeLabel = label.length() > 20
                ? label.substring(0, Math.min(19, label.length())).concat("…") : label;
        // Worked example: a 25-character label becomes its first 19 characters plus "…", 20 in
        // total; a label of exactly 20 is kept whole.
        Intent[] intents = { launch };
        if (TextUtils.isEmpty(safeLabel)) {
            Throws.failArgument("Shortcut must have a non-empty label");
            return false;
        }
        if (intents.length == 0) {
            Throws.failArgument("Shortcut must have an intent");
            return false;
        }

        int sdkInt = Build.VERSION.SDK_INT;
        ShortcutManager sm = getSystemService(ShortcutManager.class);
        // Uses the truncated label as the short label; the full label is set as the long label
        // further down.
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(this, key)
                .setShortLabel(safeLabel)
                .setIntents(intents);

        // IconCompat → 平台 Icon
        int type = icon.mType;
        // Converts the IconCompat into a platform Icon by type; for the icon built above only the
        // resource case and the tint steps are reached.
        Icon platformIcon;
        if (type == -1) {
            platformIcon = (Icon) icon.mObj1;
        } else {
            switch (type) {
                case 1:
                    platformIcon = Icon.createWithBitmap((Bitmap) icon.mObj1);
                    break;
                case 2: {
                    String resPackage;
                    if (type == -1) {
                        Object obj = icon.mObj1;
                        if (sdkInt >= 28) {
                            resPackage = IconApi28.getResPackage(obj);
                        } else {
                            try {
                                resPackage = (String) obj.getClass().getMethod("getResPackage").invoke(obj);
                            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                                Log.e("IconCompat", "Unable to get icon package", e);
                                resPackage = null;
                            }
                        }
                    } else {
                        if (type != 2) {
                            Throws.failStateWith(icon, "called getResPackage() on ");
                            return false;
                        }
                        String iconPackage = icon.mString1;
                        // mString1 holds the package name. Without it, mObj1 is a full resource
                        // name such as "com.brarovia.filehub:mipmap/ic_shortcut_file", and the text
                        // before ':' is used.
                        resPackage = iconPackage != null && !TextUtils.isEmpty(iconPackage) ? icon.mString1
                                : ((String) icon.mObj1).split(":", -1)[0];
                    }
                    // With mString1 set to this package, the icon is created from the package and
                    // the mipmap id in mInt1.
                    platformIcon = Icon.createWithResource(resPackage, icon.mInt1);
                    break;
                }
                case 3:
                    platformIcon = Icon.createWithData((byte[]) icon.mObj1, icon.mInt1, icon.mInt2);
                    break;
                case 4:
                    platformIcon = Icon.createWithContentUri((String) icon.mObj1);
                    break;
                case 5:
                    platformIcon = Icon.createWithAdaptiveBitmap((Bitmap) icon.mObj1);
                    break;
                case 6: {
                    // Adaptive icons from a URI: API 30 has a direct factory, while older versions
                    // open a stream and decode a bitmap.
                    if (sdkInt >= 30) {
                        platformIcon = IconApi30.createWithAdaptiveBitmapContentUri(icon.getUri());
                        break;
                    }
                    Uri iconUri = icon.getUri();
                    String scheme = iconUri.getScheme();
                    InputStream stream;
                    // Schemes other than content and file are read as a plain path taken from
                    // mObj1.
                    if (!"content".equals(scheme) && !"file".equals(scheme)) {
                        try {
                            stream = new FileInputStream(new File((String) icon.mObj1));
                        } catch (FileNotFoundException e) {
                            Log.w("IconCompat", "Unable to load image from path: " + iconUri, e);
                            stream = null;
                        }
                    } else {
                        try {
                            stream = getContentResolver().openInputStream(iconUri);
                        } catch (Exception e) {
                            Log.w("IconCompat", "Unable to load image from URI: " + iconUri, e);
                            stream = null;
                        }
                    }
                    // An unreadable adaptive icon source throws instead of returning false, unlike
                    // the other failure paths here.
                    if (stream == null) {
                        throw new IllegalStateException("Cannot load adaptive icon from uri: " + icon.getUri());
                    }
                    platformIcon = Icon.createWithAdaptiveBitmap(BitmapFactory.decodeStream(stream));
                    break;
                }
                default:
                    Throws.failArgument("Unknown type");
                    return false;
            }
            // Tint list and mode are applied only when set; the icon here has neither, so both are
            // skipped.
            ColorStateList tintList = icon.mTintList;
            if (tintList != null) {
                platformIcon.setTintList(tintList);
            }
            PorterDuff.Mode tintMode = icon.mTintMode;
            if (tintMode != IconCompat.DEFAULT_TINT_MODE) {
                platformIcon.setTintMode(tintMode);
            }
        }
        builder.setIcon(platformIcon);
        // Long label carries the untruncated text when it is non-empty.
        if (!TextUtils.isEmpty(label)) {
            builder.setLongLabel(label);
        }
        if (!TextUtils.isEmpty(null)) {
            builder.setDisabledMessage(null);
        }
        builder.setRank(0);
        // Long-lived is turned off on both paths: through a helper from API 29, through an extras
        // flag before that.
        if (sdkInt >= 29) {
            ShortcutApi29.disableLongLived(builder);
        } else {
            PersistableBundle extras = new PersistableBundle();
            extras.putBoolean("extraLongLived", false);
            builder.setExtras(extras);
        }
        // From API 33 the helper may also exclude the shortcut from some surfaces.
        if (sdkInt >= 33) {
            ShortcutBuilderHelper.excludeFromSurfaces(builder);
        }
        // Pin 請求一次, 系統回傳 boolean 即可
        return sm.requestPinShortcut(builder.build(), null);
    }

    // Android 11+ 導向「所有檔案存取權」設定頁並回傳 false;
    //   更舊的版本走 runtime permission, 結果在 onRequestPermissionsResult 回傳
    public final void requestAllFilesAccess(MethodResult callback) {
        // Already granted answers true at once without showing any UI.
        if (hasAllFilesAccess()) {
            callback.success(Boolean.TRUE);
            return;
        }

        // From API 30 the app-specific settings page is tried first, then the general all-files
        // list if that fails to start.
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                        .setData(Uri.parse("package:" + getPackageName()))
                );
            } catch (Exception e) {
                startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
            }
            // Answered false right away because the settings page returns no result; the caller
            // must check again later.
            callback.success(Boolean.FALSE);
            return;
        }

        // A previous caller still waiting is answered false before being replaced, so each
        // callback is answered no more than once.
        if (pendingPermissionCallback != null) pendingPermissionCallback.success(Boolean.FALSE);
        pendingPermissionCallback = callback;
        requestPermissions(
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                             Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PERMISSION_REQUEST);
    }

    // file:// 直接回傳實體路徑; 其餘 URI 拷貝到 getCacheDir()/incoming
    public final Map copyUriToCache(Uri uri, String mime) throws IOException {
        // file: URIs are not copied; the canonical path is checked and returned as is with
        // copied=false.
        if ("file".equals(uri.getScheme())) {
            File canonicalFile;
            try {
                // Canonicalising resolves ".." and symlinks before the data-dir check; on failure
                // the raw path is used, and isInsideAppDataDir rejects any raw path that still
                // holds a ".." segment.
                canonicalFile = new File(Objects.requireNonNull(uri.getPath())).getCanonicalFile();
            } catch (Exception e) {
                canonicalFile = new File(Objects.requireNonNull(uri.getPath()));
            }
            // Rejects paths into this app's private data directory with the same generic message
            // as an unreadable stream.
            if (isInsideAppDataDir(canonicalFile)) {
                throw new IllegalArgumentException("無法讀取檔案");
            }
            return MapUtils.mapOf(new ValuePair[]{
                    new ValuePair("path", canonicalFile.getAbsolutePath()),
                    new ValuePair("name", canonicalFile.getName()),
                    new ValuePair("mime", mime),
                    new ValuePair("copied", Boolean.FALSE)
            });
        }

        // 1. 查詢實體檔名
        String displayName = null;
        // DISPLAY_NAME is read from the first row only; a null cursor, an empty result or a query
        // that throws all leave the name null.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                displayName = null;
            } else {
                int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                displayName = idx >= 0 ? cursor.getString(idx) : null;
            }
        } catch (Exception ignored) {}
        // Fallback is the text after the last '/' of the last path segment; e.g. "docs/report.txt"
        // gives "report.txt".
        if (displayName == null || StringExtensions.isBlank(displayName)) {
            String lp = uri.getLastPathSegment();
            String fallback = null;
            if (lp != null) {
                int idx = lp.lastIndexOf('/', lp.length() - 1);
                fallback = (idx == -1) ? lp : lp.substring(idx + 1, lp.length());
            }
            displayName = fallback;
        }
        // Last resort name when both the provider and the URI give nothing usable.
        if (displayName == null || StringExtensions.isBlank(displayName)) displayName = "檔案";

        // 2. 清理非法檔名字元
        Pattern p = Pattern.compile("[\\\\/:*?\"<>|]");
        // Each of \ / : * ? " < > | becomes '_'; e.g. "a:b?.txt" becomes "a_b_.txt".
        displayName = p.matcher(displayName).replaceAll("_");

        // 3. 沒有副檔名時依 MIME 補上
        int dotIdx = displayName.indexOf('.', 0);
        // Only a name with no dot at all gets an extension; "report" with "image/png" becomes
        // "report.png", while ".hidden" keeps its name, and an unknown or null MIME leaves it
        // unchanged.
        if (dotIdx < 0) {
            if (mime != null) {
                String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
                if (ext != null) displayName = displayName + "." + ext;
            }
        }

        // 4. 時效性清理 (24 小時)
        File tempDir = new File(getCacheDir(), "incoming");
        // listFiles returns null when the folder does not exist yet, as on the first copy, and the
        // sweep is then skipped.
        File[] files = tempDir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Entries older than a day are walked and deleted together with their contents.
                if (System.currentTimeMillis() - file.lastModified() > DateUtils.DAY_IN_MILLIS) {
                    FileWalkIterator walk = new FileWalkIterator(new FileWalk(file));
                    boolean deleted = true;
                    while (walk.hasNext()) {
                        File child = (File) walk.next();
                        deleted = (child.delete() || !child.exists()) && deleted;
                    }
                }
            }
        }

        // 5. 拷貝到以時間戳命名的子目錄
        File dir = new File(tempDir, String.valueOf(System.currentTimeMillis()));
        // Runs after the sweep, so the new folder is never a candidate for deletion in this call;
        // the mkdirs result is not checked.
        dir.mkdirs();
        // Each copy gets its own millisecond-named folder, so the cleaned display name can be kept
        // without clashing with older copies of the same name.
        File out = new File(dir, displayName);

        // A null stream from the resolver is reported as IllegalArgumentException, while read and
        // write failures propagate as IOException.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IllegalArgumentException("無法讀取檔案");
            try (OutputStream os = new FileOutputStream(out)) {
                CompatUtils.copyStream(in, os);
            }
        }

        // Unlike the file: case, the path points at the cached copy and name is the cleaned
        // display name.
        return MapUtils.mapOf(new ValuePair[]{
                new ValuePair("path", out.getAbsolutePath()),
                new ValuePair("name", displayName),
                new ValuePair("mime", mime),
                new ValuePair("copied", Boolean.TRUE)
        });
    }

    // 判斷檔案是否位於本 App 的私有資料目錄之下
    private boolean isInsideAppDataDir(File file) {
        // A null dataDir counts as not inside, so the file is allowed.
        String dataDir = getApplicationInfo().dataDir;
        if (dataDir == null) return false;
        File base;
        try {
            base = new File(dataDir).getCanonicalFile();
        } catch (IOException e) {
            base = new File(dataDir);
        }
        // Trailing slash is removed so the separator appended below is not doubled.
        String basePath = FileProvider.removeTrailingSlash(base.getPath());
        String filePath = file.getPath();
        // Matches the data dir itself and anything under it. The separator check keeps
        // ".../com.brarovia.filehub2" from counting as inside ".../com.brarovia.filehub". Any path still
        // holding a ".." segment, such as one whose canonicalization failed, is also treated as
        // inside.
        return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator)
                || filePath.contains(File.separator + ".." + File.separator)
                || filePath.endsWith(File.separator + "..");
    }

    // 另存：以 ACTION_CREATE_DOCUMENT 讓使用者選擇目的地, 結果在 onActivityResult 處理
    public final void saveAs(String path, String title, String mime, MethodResult callback) {
        // Only one save-as can be outstanding; a second call fails with "busy" and leaves the
        // first one untouched.
        if (this.pendingSaveCallback != null) {
            callback.error("busy", "另存作業進行中", null);
            return;
        }
        // The source file is remembered for onActivityResult, which pairs it with the destination
        // URI the user picks.
        File file = pendingSaveFile = new File(path);
        this.pendingSaveCallback = callback;
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(guessMimeType(file, mime));
        intent.putExtra(Intent.EXTRA_TITLE, title);
        // EXTRA_TITLE is the suggested file name in the system picker, and the type comes from
        // guessMimeType so it is never null.
        startActivityForResult(intent, SAVE_REQUEST);
    }

    public final void shareFiles(List<String> paths, String mime) {
        // Paths are turned into FileProvider URIs in list order; the list must hold at least one
        // path, since files.get(0) and uris.get(0) are read unconditionally.
        ArrayList<File> files = new ArrayList<File>(CollectionUtils.sizeOrDefault(paths));
        for (String path : paths) files.add(new File(path));
        ArrayList uris = new ArrayList(CollectionUtils.sizeOrDefault(files));
        for (File file : files) uris.add(toContentUri(file));

        if (files.size() == 1) mime = guessMimeType(files.get(0), mime);
        else if (mime == null) mime = "*/*";

        Intent intent;
        // One URI uses ACTION_SEND with a single stream extra; more than one uses
        // ACTION_SEND_MULTIPLE with an ArrayList extra.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, (Parcelable) uris.get(0)); intent.setType(mime);
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris); intent.setType(mime);
        }
        // ClipData 讓每個 URI 都拿到讀取授權
        ClipData clip = ClipData.newRawUri(files.get(0).getName(), (Uri) uris.get(0));
        // Items after the first are appended so the ClipData holds every URI in the same order as
        // the stream extra.
        for (int i = 1, size = uris.size(); i < size; i++) {
            clip.addItem(new ClipData.Item((Uri) uris.get(i)));
        }
        intent.setClipData(clip);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The chooser wraps the share intent, and the clip data and read flag travel with it.
        startActivity(Intent.createChooser(intent, "分享"));
    }

    // 列出所有可用儲存根目錄；以 seen 去重，並附上 total / free 空間
    public final ArrayList listStorageRoots() {
        // Result order is the internal root, then mounted secondary volumes, then roots derived
        // from app-specific external dirs.
        ArrayList roots = new ArrayList();
        // Holds absolute paths already added, so a volume found by two of the three sources shows
        // up once.
        Set       seen  = new LinkedHashSet();

        // 1. 內部儲存空間（主共用儲存空間）
        File internal = Environment.getExternalStorageDirectory();
        ValuePair[] internalPairs = {
                new ValuePair("path", internal.getAbsolutePath()),
                new ValuePair("label", "內部儲存空間"),
                new ValuePair("kind", "internal"),
                new ValuePair("removable", Boolean.FALSE)
        };
        // A single capacity value is shared by every four-entry map built below.
        int capacity = MapUtils.mapCapacity(4);
        Map internalRoot = new LinkedHashMap(capacity);
        for (int i = 0; i < 4; i++) {
            ValuePair pair = internalPairs[i];
            internalRoot.put(pair.first, pair.second);
        }
        roots.add(internalRoot);
        // The internal path is recorded first, so the primary entry from getExternalFilesDirs is
        // normally skipped when it resolves to the same root.
        seen.add(internal.getAbsolutePath());

        // 2. 已掛載的非主要 StorageVolume（SD 卡 / USB）
        try {
            // Any exception while querying volumes abandons the remaining volumes but keeps roots
            // already added.
            StorageManager sm = getSystemService(StorageManager.class);
            List<StorageVolume> volumes = sm.getStorageVolumes();
            for (var vol : volumes) {
                // The primary volume is skipped because step 1 already covers it.
                if (vol.isPrimary()) continue;
                String state = vol.getState();
                // Read-only volumes are listed together with writable ones.
                if (!("mounted".equals(state) || "mounted_ro".equals(state))) continue;

                // A volume whose directory cannot be resolved is skipped.
                File dir = getVolumeDirectory(vol);
                if (dir == null) continue;

                var path = dir.getAbsolutePath();
                // Checked before adding, so duplicates are skipped without building a map.
                if (seen.contains(path)) continue;
                seen.add(path);
                String desc = null;
                try { desc = vol.getDescription(this); } catch (Exception ignored) {}
                // && binds tighter than ||, so either a description check (only when one exists)
                // or a path check marks the volume as USB.
                boolean isUsb = desc != null && StringExtensions.mentionsUsb(desc.toLowerCase(Locale.ROOT), false)
                        || StringExtensions.mentionsUsb(path, true);

                String label;
                if (isUsb) {
                    String detail;
                    if (desc != null) {
                        // Generic words are removed so only the distinctive part stays; e.g.
                        // "SanDisk USB Drive" leaves "SanDisk  ", trimmed below to "SanDisk".
                        Pattern usbWords = Pattern.compile("(?i)usb|隨身碟|drive|儲存裝置");
                        String cleaned = usbWords.matcher(desc).replaceAll("");
                        // 去掉前後空白 (含 Unicode 空白字元)
                        int start = 0;
                        // Trimming also drops Unicode space characters that isWhitespace misses;
                        // text made only of spaces, or an empty string, ends up as "".
                        int end = cleaned.length() - 1;
                        while (start <= end && (Character.isWhitespace(cleaned.charAt(start))
                                || Character.isSpaceChar(cleaned.charAt(start)))) start++;
                        while (end >= start && (Character.isWhitespace(cleaned.charAt(end))
                                || Character.isSpaceChar(cleaned.charAt(end)))) end--;
                        detail = cleaned.substring(start, end + 1);
                    } else {
                        detail = null;
                    }
                    // An empty detail, as from "USB drive", gives the plain label without
                    // brackets.
                    label = detail != null && detail.length() != 0
                            ? "USB 儲存裝置（" + detail + "）"
                            : "USB 儲存裝置";
                } else {
                    label = "SD 卡";
                }

                // Kind follows the same USB decision as the label; everything else is reported as
                // "sd".
                var kind = isUsb ? "usb" : "sd";
                ValuePair[] volumePairs = {
                        new ValuePair("path", path),
                        new ValuePair("label", label),
                        new ValuePair("kind", kind),
                        new ValuePair("removable", vol.isRemovable())
                };
                Map volumeRoot = new LinkedHashMap(capacity);
                for (int i = 0; i < 4; i++) {
                    ValuePair pair = volumePairs[i];
                    volumeRoot.put(pair.first, pair.second);
                }
                roots.add(volumeRoot);
            }
        } catch (Exception ignored) {}

        // 3. 從 App 專屬外部目錄反推 SD 卡根目錄
        File[] bases = getExternalFilesDirs(null);
        // Only non-null entries are used; getExternalFilesDirs can return null for a volume that
        // is not available.
        for (File base : bases) {
            if (base == null) continue;

            String path = base.getAbsolutePath();
            // Position of "/Android/data/" in the path; e.g.
            // "/storage/1A2B-3C4D/Android/data/pkg/files" gives the root "/storage/1A2B-3C4D".
            int i = StringExtensions.indexOf(path, "/Android/data/", false, 6);
            // A non-positive index is skipped; position 0 would leave an empty root.
            if (i <= 0) continue;

            // Derived roots are always labelled removable SD cards.
            String root = path.substring(0, i);
            if (seen.contains(root)) continue;
            seen.add(root);
            ValuePair[] sdPairs = {
                    new ValuePair("path", root),
                    new ValuePair("label", "SD 卡"),
                    new ValuePair("kind", "sd"),
                    new ValuePair("removable", Boolean.TRUE)
            };
            Map sdRoot = new LinkedHashMap(capacity);
            for (int j = 0; j < 4; j++) {
                ValuePair pair = sdPairs[j];
                sdRoot.put(pair.first, pair.second);
            }
            roots.add(sdRoot);
        }
        // 統計空間 total / free
        for (Object o : roots) {
            Map    m = (Map) o;
            String p = (String) m.get("path");
            long   total;
            long   free;
            // Space is measured for every root after all three sources are merged.
            try {
                StatFs sfs = new StatFs(p);
                total = sfs.getTotalBytes();
                free = sfs.getAvailableBytes();
            } catch (Exception e) {
                // A path StatFs cannot read reports 0 for both total and free instead of failing
                // the whole list.
                total = free = 0L;
            }
            m.put("total", total);
            m.put("free",  free);
        }
        // Each map holds path, label, kind, removable, total and free.
        return roots;
    }

    // 把 File 轉成本 App FileProvider 的 content:// URI;
    //   檔案不在任何已設定的 root 之下時回傳 null
    public final Uri toContentUri(File file) {
        // Reads the roots configured for the "<package>.fileprovider" authority; each entry maps a
        // root name to a directory.
        PathRoots roots = FileProvider.getPathStrategy(this, getPackageName() + ".fileprovider", 0);
        String pathCan;
        // Canonical form resolves symlinks and "..", so the prefix test below compares real
        // locations.
        try { pathCan = file.getCanonicalPath(); } catch (IOException e) {
            Throws.failArgumentWith(file, "Failed to resolve canonical path for ");
            return null;
        }
        // 找出包含此檔案、路徑最長的 root
        Map.Entry mostSpecific = null;
        // The longest matching root wins; e.g. with "files" at /data/.../files and "incoming" at
        // /data/.../files/incoming, a file in incoming maps to "incoming".
        for (Map.Entry rootEntry : (Set<Map.Entry>) roots.roots.entrySet()) {
            String rootPath = ((File) rootEntry.getValue()).getPath();
            // The "/" after the root means the file must lie strictly below it; the root directory
            // itself, or a sibling such as ".../files2", does not match.
            if (FileProvider.removeTrailingSlash(pathCan).startsWith(FileProvider.removeTrailingSlash(rootPath) + "/")
                    && (mostSpecific == null || rootPath.length() > ((File) mostSpecific.getValue()).getPath().length())) {
                mostSpecific = rootEntry;
            }
        }
        // No match leads to the failure call and a null return; callers pass this URI into intents
        // without checking it.
        if (mostSpecific == null) {
            Throws.failArgumentWith(pathCan, "Failed to find configured root that contains ");
            return null;
        }
        // 以 root 名稱 + 相對路徑組出 URI
        String mostSpecificPath = ((File) mostSpecific.getValue()).getPath();
        // Strips the root prefix and the following slash; a root stored with a trailing slash
        // already includes it.
        String strippedPath = mostSpecificPath.endsWith("/") ? pathCan.substring(mostSpecificPath.length()) : pathCan.substring(mostSpecificPath.length() + 1);
        // Worked example: root "cache" at /data/.../cache and file /data/.../cache/incoming/1/a
        // b.txt give "cache/incoming/1/a%20b.txt", with '/' kept unencoded.
        String encodedPath = Uri.encode((String) mostSpecific.getKey()) + "/" + Uri.encode(strippedPath, "/");
        // Authority comes from the strategy rather than being rebuilt from the package name here.
        return new Uri.Builder().scheme("content").authority(roots.authority).encodedPath(encodedPath).build();
    }
}
