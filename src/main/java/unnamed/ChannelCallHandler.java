/*
 * Sends each incoming method call to one of three static routines, chosen by type, with owner cast
 * to the matching class. Restoration calls read and write the fields of RestorationChannelHandler.
 * Native calls either answer at once, or store the MethodResult on MainActivity or pass it along
 * to be answered later. Platform calls turn Dart's system-chrome arguments into BarStyle values or
 * visibility flags for IndexedCallback. Every path answers each call once, or keeps the result for
 * one later answer.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.brarovia.filehub.MainActivity;

import java.util.List;
import java.util.Map;

/**
 * Answers the calls that arrive on one channel, picked by type: 0 = flutter/restoration (owner
 * RestorationChannelHandler), 1 = filehub/native (owner MainActivity), 2 = flutter/platform
 * (owner PlatformBridge).
 */
public final class ChannelCallHandler {
    public final int type;
    public final Object owner;

    /**
     * owner must match type. A mismatch throws ClassCastException, which onMethodCall's catch
     * answers as an error.
     */
    public ChannelCallHandler(int type, Object owner) {
        this.type = type;
        this.owner = owner;
    }

    // A RuntimeException thrown while handling is answered as an error with its message.
    public final void onMethodCall(String method, Object arguments, MethodResult result) {
        try {
            switch (type) {
                case 0:
                    onRestorationCall((RestorationChannelHandler) owner, method, arguments, result);
                    break;
                case 1:
                    onNativeCall((MainActivity) owner, method, arguments, result);
                    break;
                // Every type other than 0 and 1 is treated as the platform channel.
                default:
                    onPlatformCall((PlatformBridge) owner, method, arguments, result);
                    break;
            }
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
    }

    // A "get" before the data has arrived is kept and answered by setRestorationData.
    private static void onRestorationCall(RestorationChannelHandler handler, String method, Object arguments, MethodResult result) {
        if ("get".equals(method)) {
            handler.dataRequested = true;
            // A disabled handler never waits. It answers at once with whatever data it holds,
            // which may be null.
            if (handler.dataReceived || !handler.enabled) {
                result.success(RestorationChannelHandler.createRestorationMessage(handler.data));
            } else {
                handler.pendingReply = result;
            }
        } else if ("put".equals(method)) {
            // The new bytes replace the old ones, with no merge; the next onSaveInstanceState
            // stores them.
            handler.data = (byte[]) arguments;
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    private static void onNativeCall(MainActivity activity, String method, Object arguments, MethodResult result) {
        // Arguments that are not a Map, including null, leave args null.
        Map args = arguments instanceof Map ? (Map) arguments : null;
        switch (method) {
            case "getInitialIncoming":
                // A launch copy that is still running answers through pendingResult when it ends.
                if (activity.pendingIncoming != null) {
                    Map incoming = activity.pendingIncoming;
                    // Cleared before answering, so a second getInitialIncoming does not get the
                    // same file again.
                    activity.pendingIncoming = null;
                    result.success(incoming);
                } else if (activity.pendingShare) {
                    activity.pendingResult = result;
                } else {
                    result.success(null);
                }
                break;
            case "shareFiles":
                activity.shareFiles((List<String>) args.get("paths"), (String) args.get("mime"));
                result.success(null);
                break;
            case "openWithChooser":
                activity.openWithChooser((String) args.get("path"), (String) args.get("mime"));
                result.success(null);
                break;
            case "saveAs":
                // saveAs receives the result and answers it itself, so nothing is answered here.
                activity.saveAs((String) args.get("path"), (String) args.get("title"), (String) args.get("mime"), result);
                break;
            case "pickFile": {
                String mime = args != null ? (String) args.get("mime") : null;
                // The result is stored, not answered, and waits for the picker's activity result
                // under PICK_FILE_REQUEST.
                activity.pendingPickCallback = result;
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(mime != null ? mime : "*/*");
                activity.startActivityForResult(intent, activity.PICK_FILE_REQUEST);
                break;
            }
            case "installApk":
                result.success(activity.installApk((String) args.get("path")));
                break;
            case "listStorageRoots":
                result.success(activity.listStorageRoots());
                break;
            case "hasAllFilesAccess":
                result.success(activity.hasAllFilesAccess());
                break;
            case "requestAllFilesAccess":
                // requestAllFilesAccess owns the result, so this branch sends no answer.
                activity.requestAllFilesAccess(result);
                break;
            case "requestPinShortcut":
                result.success(activity.requestPinShortcut((String) args.get("path"), (String) args.get("label"),
                        Boolean.TRUE.equals(args.get("isDir"))));
                break;
            case "openAppSettings":
                activity.openAppSettings((String) args.get("action"));
                result.success(null);
                break;
            case "readApkInfo": {
                // Archives are parsed on the executor; the answer goes out on the main thread.
                List<String> paths = (List<String>) args.get("paths");
                activity.executor.execute(() -> {
                    // CallableTask type 0 does the parsing on the executor thread, and the answer
                    // is posted back because results are answered on the main thread.
                    Object infos = new CallableTask(activity, paths, 0).compute();
                    activity.mainHandler.post(() -> result.success(infos));
                });
                break;
            }
            default:
                result.notImplemented();
                break;
        }
    }

    private static void onPlatformCall(PlatformBridge bridge, String method, Object arguments, MethodResult result) {
        IndexedCallback callback = bridge.handler;
        switch (method) {
            case "SystemChrome.setSystemUIOverlayStyle": {
                Map style = (Map) arguments;
                BarStyle appearance = new BarStyle();
                appearance.statusBarIconBrightness = brightness(style.get("statusBarIconBrightness"));
                appearance.navigationBarIconBrightness = brightness(style.get("navigationBarIconBrightness"));
                appearance.statusBarColor = color(style.get("statusBarColor"));
                appearance.navigationBarColor = color(style.get("navigationBarColor"));
                appearance.navigationBarDividerColor = color(style.get("navigationBarDividerColor"));
                // The two flags are cast as they arrive, so a missing key stays null and leaves
                // that setting untouched.
                appearance.statusBarContrastEnforced = (Boolean) style.get("statusBarContrastEnforced");
                appearance.navigationBarContrastEnforced = (Boolean) style.get("navigationBarContrastEnforced");
                callback.setSystemUiOverlayStyle(appearance);
                break;
            }
            case "SystemChrome.setEnabledSystemUIMode": {
                String mode = (String) arguments;
                // LAYOUT_STABLE | LAYOUT_HIDE_NAVIGATION | LAYOUT_FULLSCREEN | HIDE_NAVIGATION | FULLSCREEN,
                // plus IMMERSIVE or IMMERSIVE_STICKY.
                int leanBack = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
                // For example, "immersive" gives the five lean-back flags OR'ed with
                // SYSTEM_UI_FLAG_IMMERSIVE. "edgeToEdge" marks the bars hidden and sends 0, which
                // IndexedCallback's comment says is ignored.
                switch (mode) {
                    case "edgeToEdge":
                        callback.setSystemUiMode(true, 0);
                        break;
                    case "leanBack":
                        callback.setSystemUiMode(false, leanBack);
                        break;
                    case "immersive":
                        callback.setSystemUiMode(false, leanBack | View.SYSTEM_UI_FLAG_IMMERSIVE);
                        break;
                    case "immersiveSticky":
                        callback.setSystemUiMode(false, leanBack | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        break;
                    default:
                        Throws.failArgumentWith(mode, "Unknown system UI mode: ");
                }
                break;
            }
            case "SystemChrome.restoreSystemUIOverlays":
                callback.restoreSystemUiOverlays();
                break;
            default:
                result.notImplemented();
                // return, not break, so the success(null) below is skipped after notImplemented.
                return;
        }
        // All three handled system-chrome calls answer null on success.
        result.success(null);
    }

    // 0 unset, else the Brightness ordinal + 1 (light = 1, dark = 2).
    private static int brightness(Object name) {
        // For example, "dark" gives 2, while null or any unknown name gives 0, meaning unset.
        return "light".equals(name) ? 1 : "dark".equals(name) ? 2 : 0;
    }

    private static Integer color(Object value) {
        // Colors above Integer.MAX_VALUE can arrive as Long, so intValue keeps the low 32 bits;
        // 0xFF000000L becomes the ARGB int -16777216.
        return value == null ? null : ((Number) value).intValue();
    }
}
