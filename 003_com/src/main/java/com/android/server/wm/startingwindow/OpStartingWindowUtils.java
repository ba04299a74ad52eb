/*
 * Static helpers for the starting-window code: logging and tracing that run only when the online
 * config's debug switch is on, lookups of package names and tokens in lists, and a sampling check
 * for whether a bitmap holds any visible content. The white-list and black-token lookups prefer a
 * list from the online config and fall back to a built-in constant list when that list is null or
 * empty.
 */
package com.android.server.wm.startingwindow;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Debug;
import android.os.Trace;
import android.text.TextUtils;
import android.util.Slog;

import java.util.List;

public class OpStartingWindowUtils {
    private static final String TAG = "OpStartingWindowManager";

    public static void logD(String msg) {
        if (OpStartingWindowOnlineConfigUpdater.isStartingWindowDebugEnable()) {
            Slog.d(TAG, msg);
        }
    }

    public static void logE(String msg) {
        if (OpStartingWindowOnlineConfigUpdater.isStartingWindowDebugEnable()) {
            Slog.e(TAG, msg);
        }
    }

    /**
     * Goes through logD, so the caller chain is built but printed only when debugging is enabled.
     * The chain is limited to 12 frames.
     */
    public static void logBackTrace(String msg) {
        logD(msg + " called by \n" + Debug.getCallers(12, " "));
    }

    public static void traceBegin(String name) {
        if (OpStartingWindowOnlineConfigUpdater.isStartingWindowDebugEnable()) {
            Trace.traceBegin(32, name);
        }
    }

    public static void traceEnd() {
        if (OpStartingWindowOnlineConfigUpdater.isStartingWindowDebugEnable()) {
            Trace.traceEnd(32);
        }
    }

    /**
     * The answer comes entirely from the third-party white-list check, with no other condition.
     */
    public static boolean supportSnapshotSplash(String packageName) {
        return isWhiteThirdApp(packageName);
    }

    public static boolean isWhiteThirdApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        List<String> whiteList = OpStartingWindowOnlineConfigUpdater.getWhiteThirdAppList();
        boolean result = false;
        // A non-empty online list fully replaces the built-in list; the two lists are never
        // merged.
        if (whiteList == null || whiteList.size() == 0) {
            result = OpStartingWindowContants.SPLASH_SNAPSHOT_WHITE_THIRD_PARTY_APP.contains(packageName);
        } else {
            result = whiteList.contains(packageName);
        }
        return result;
    }

    /**
     * A null or empty token counts as black-listed and returns true. isWhiteThirdApp does the
     * opposite and returns false for an empty name.
     */
    public static boolean isSplashBlackTokenStartFromLauncher(String token) {
        if (TextUtils.isEmpty(token)) {
            return true;
        }
        List<String> blackList = OpStartingWindowOnlineConfigUpdater.getBlackTokenList();
        boolean result = false;
        if (blackList == null || blackList.size() == 0) {
            result = OpStartingWindowContants.SPLASH_BLACK_LIST_TOKENS_START_FROM_LAUNCHER.contains(token);
        } else {
            result = blackList.contains(token);
        }
        return result;
    }

    /**
     * Only the built-in constant list is checked here, with no online override. A null or empty
     * name is treated as blocked.
     */
    public static boolean blockSplashSnapshotWhenProcessRunning(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }
        return OpStartingWindowContants.SPLASH_SNAPSHOT_BLACK_PACKAGES_FOR_PROCESSRUNNING.contains(packageName);
    }

    public static boolean supportSnapshotSplashForCallingApp(String callingPackage) {
        return "net.oneplus.launcher".equals(callingPackage);
    }

    /**
     * Samples a grid over the middle third of the width and the full height. It returns true on
     * the first pixel that is transparent or not near-black. For a 1000x2000 bitmap, the row step
     * is 2000/30 = 66. The columns run from 330 up to 670, with a step of (670-330)/15 = 22.
     */
    public static boolean checkBitmapValid(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == 0 || height == 0) {
            return false;
        }
        // Both steps are clamped to at least 1, so small bitmaps still advance the loops.
        int cellWidth = Math.max(1, height / 30);
        float lumValidValue = 5.0E-4f;
        int leftBound = (int) (((float) width) * 0.330000f);
        int rightBound = (int) (((float) width) * 0.670000f);
        int cellHeight = Math.max(1, (rightBound - leftBound) / 15);
        for (int x = leftBound; x < rightBound; x += cellHeight) {
            for (int y = 0; y < height; y += cellWidth) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) == 0) {
                    return true;
                }
                if (Color.luminance(pixel) > lumValidValue) {
                    return true;
                }
            }
        }
        // Reached only when every sampled pixel is opaque and has luminance at or below 5e-4.
        return false;
    }
}
