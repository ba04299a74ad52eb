/*
 * Decides whether apps run limited to a maximum aspect ratio or stretched to the full display,
 * keeps each user's per-package choice, and places the resulting window frames. Callers ask
 * isMaxAspectPackage or isMaxAspectComponent for a state and updateMaxAspectRatioIfNeeded for a
 * ratio. Both classify the app with getMaxAspectCase and then read the per-user map that
 * setMaxAspectPackage edits. Each edit queues its user id, a handler debounces the edits for two
 * seconds, and a background writer thread, woken through this object's monitor, serializes each
 * queued user's map to disk. init must run first to load saved maps and start the writer, and
 * onInitialDisplaySize and onConfigurationChanged supply the display aspect, margin, cutout flag
 * and GUI sizes that the other methods read.
 */
package com.android.server.wm;

import android.app.ActivityTaskManager;
import android.app.AppGlobals;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Slog;
import android.view.DisplayCutout;
import android.view.DisplayInfo;

import com.android.server.policy.SemWindowState;

import com.samsung.android.game.GamePkgData;
import com.samsung.android.game.GamePkgDataHelper;
import com.samsung.android.rune.CoreRune;
import com.samsung.android.view.ConventionalModeBar.Info;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AspectRatioController {
    /**
     * Classification codes returned by getMaxAspectCase. The order of checks there decides which
     * code wins, not the numeric value. maxAspectCaseToString gives their names for dumps.
     */
    private static final int CASE_A = 2;
    private static final int CASE_F = 0;
    private static final int CASE_G = 1;
    private static final int CASE_T = 3;
    private static final int CASE_T_FOR_TARGET_SDK = 4;
    /**
     * This value is the display-aspect threshold at or below which every app is case T. It is also
     * the fallback limit returned by updateMaxAspectRatioIfNeeded.
     */
    private static final float DEFAULT_PRE_O_MAX_ASPECT_RATIO = 1.86f;
    private static final int FORCE_DISPLAY_CUTOUT_MODE_OFF = -1;
    private static final int MARGIN_FOR_CENTER_ALIGN_HEIGHT = 2960;
    private static final String METADATA_MAX_ASPECT_RATIO = "android.max_aspect";
    static final String TAG = "AspectRatioController";
    private final int BASE_PADDING_SIZE = 6;
    /**
     * Root of the saved maps. Each user's map lives at DIR_PATH/<userId>/PackageMap, prefixed by
     * the program.root system property when that property is set.
     */
    private final String DIR_PATH = (System.getProperty("program.root", "") + Environment.getDataDirectory() + "/system/conventionalmode");
    private final int EQUAL_COMPARED_TO_BASE_DENSITY = 1;
    private final int FHD_INITIAL_RESOLUTION_DEVICE = 1;
    private final String FILE_NAME = "PackageMap";
    private final int HD_INITIAL_RESOLUTION_DEVICE = 2;
    private final int LARGE_COMPARED_TO_BASE_DENSITY = 0;
    private final int SMALL_COMPARED_TO_BASE_DENSITY = 2;
    /**
     * Resource ids of text dimensions. The first index is the display class from
     * getInitialDisplayResolution (0, 1 or 2), and the second is the density comparison column
     * chosen in getTextSize.
     */
    private final int[][] TEXT_SIZE_RES_ID_MAP = {new int[]{17106081, 17106080, 17106082}, new int[]{17105084, 17105083, 17105085}, new int[]{17105119, 17105118, 17105120}};
    private final int UNKNOWN_RESOLUTION_DEVICE = -1;
    private final int WQHD_INITIAL_RESOLUTION_DEVICE = 0;
    /**
     * Created with no looper argument, so it runs on the looper of the thread that constructs this
     * controller.
     */
    private final MessageHandler handler = new MessageHandler();
    /**
     * Minimum bar size below which getConventionalModeInfo hides the bars. It is 0 whenever a
     * display cutout is present.
     */
    private int mConventionalModeBarLimit = 0;
    /**
     * Long side over short side of the initial display, rounded to four decimals by
     * onInitialDisplaySize. canApplyMaxAspectRatio compares app ratios against it.
     */
    private float mCurrentDisplayAspect;
    /**
     * Debug override set through dump. -1 means unset, and the getters report it only for modes 0
     * to 2 on a cutout display.
     */
    private int mForceDisplayCutoutMode = -1;
    private String mForceDisplayCutoutPackage = null;
    private boolean mHasDisplayCutout = false;
    private GamePkgDataHelper mGamePkgDataHelper = null;
    private LazyAspectRatioWriterThread mLazyAspectRatioWriterThread;
    /**
     * Offset used when a window is center-aligned next to the navigation bar. onInitialDisplaySize
     * scales it to the display height.
     */
    private int mMarginForCenterAlign;
    /**
     * Maps a user id to that user's package map, whose values are 1 for enabled and 0 for disabled
     * as written by setMaxAspect. getMaxAspectPackageForUser creates entries on demand.
     */
    private Map<Integer, AspectRatioPackageMap> mMaxAspectMapsForUser = new ConcurrentHashMap();
    private int mPaddingSizeForGUI = 0;
    /**
     * Relaunches mRestartTaskId from recents. The id is read when the runnable runs, so a later
     * killApplication call before it runs changes which task opens.
     */
    private final Runnable mRelaunchTaskRunnable = new Runnable() {
        public void run() {
            try {
                // Android 15: the task comes back through the task manager; its shell transitions
                // animate the launch (the Android 9 app transition TRANSIT_TASK_OPEN is gone).
                ActivityTaskManager.getService().startActivityFromRecents(AspectRatioController.this.mRestartTaskId, null);
            } catch (Exception e) {
                // A failed relaunch is only logged, and mRestartTaskId keeps the failed id.
                StringBuilder sb = new StringBuilder();
                sb.append("Can not open this task id=");
                sb.append(AspectRatioController.this.mRestartTaskId);
                Slog.e(AspectRatioController.TAG, sb.toString());
                e.printStackTrace();
            }
        }
    };
    /**
     * -1 means there is no task to relaunch. killApplication sets it.
     */
    private int mRestartTaskId = -1;
    private SamsungWindowManagerService mSamsungWindowManager;
    /**
     * User ids whose maps need writing. The list is guarded by this object's monitor, which the
     * writer thread also holds while draining it.
     */
    private ArrayList<Integer> mSavePackageQueue = new ArrayList();
    /**
     * Scratch rects reused across adjustAspectRatioFrameLocked calls, so their contents mean
     * nothing between calls.
     */
    private final Rect mTmpCenterFrame = new Rect();
    private final Rect mTmpStableInsets = new Rect();
    private int mTextSizeForGUI = 0;

    /**
     * Delivers the debounced save signal: schedulePackageSave posts message 1, and handling it
     * wakes the writer thread that waits on the controller's monitor.
     */
    final class MessageHandler extends Handler {
        private static final int MSG_SAVE_PACKAGES_NOW = 1;
        private static final int TIME_FOR_SAVE_PACKAGES = 2000;

        MessageHandler() {
        }

        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Once the writer is running, it holds this same monitor except while inside
                // wait(). This notify can therefore only run while the writer waits, so a queued
                // save is not missed during a write in progress.
                synchronized (AspectRatioController.this) {
                    AspectRatioController.this.notifyAll();
                }
            }
        }
    }

    /**
     * Loops forever: it drains the queue, saving each listed user's whole map, then waits for the
     * next notify. Saving happens under the monitor, so setMaxAspectPackage blocks on queueing
     * while a write is in progress.
     */
    private class LazyAspectRatioWriterThread extends Thread {
        LazyAspectRatioWriterThread(String name) {
            super(name);
        }

        public void run() {
            // Lowers the thread's scheduling priority so disk writes yield to foreground work.
            android.os.Process.setThreadPriority(10);
            while (true) {
                synchronized (AspectRatioController.this) {
                    Iterator it = AspectRatioController.this.mSavePackageQueue.iterator();
                    while (it.hasNext()) {
                        AspectRatioController.this.saveAspectRatioPackageMap(((Integer) it.next()).intValue());
                    }
                    AspectRatioController.this.mSavePackageQueue.clear();
                    try {
                        // An interrupt just causes another pass over a possibly empty queue.
                        AspectRatioController.this.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    /**
     * Case T test. It is true when the app's own limit already covers the display, the display is
     * no wider than 1.86, the app counts as resizeable, or the package is excluded. Example: a
     * display of 2.0556 with an app limit of 2.1 passes on the first check.
     */
    private boolean canApplyMaxAspectRatio(String packageName, float appMaxAspectRatio, boolean isResizeable) {
        return appMaxAspectRatio >= this.mCurrentDisplayAspect || DEFAULT_PRE_O_MAX_ASPECT_RATIO >= this.mCurrentDisplayAspect || isResizeable || excludeAspectRatio(packageName);
    }

    private boolean canApplyMaxAspectRatioForGame(GamePkgData gamePkgData) {
        return gamePkgData != null;
    }

    /**
     * True for target SDK 26 or higher. isResizeableApp also uses it to gate its second flag.
     */
    private boolean canApplyMaxAspectRatioForNonGame(int targetSdkVersion) {
        return targetSdkVersion >= 26;
    }

    /**
     * A ratio of 0 means the app declared none.
     */
    private boolean canApplyMaxAspectRatioOfApp(float maxAspectRatioOfApp) {
        return maxAspectRatioOfApp != 0.0f;
    }

    /**
     * With a package name, prints that package once per stored user. Without one, prints every
     * package in every user's map.
     */
    private void dumpMaxAspectMaps(PrintWriter pw, String prefix, String pkgName) {
        for (Integer num : this.mMaxAspectMapsForUser.keySet()) {
            int userId = num.intValue();
            if (pkgName != null) {
                dumpMaxAspectPackage(pw, prefix, userId, pkgName);
            } else {
                for (String packageName : this.mMaxAspectMapsForUser.get(Integer.valueOf(userId)).keySet()) {
                    dumpMaxAspectPackage(pw, prefix, userId, packageName);
                }
            }
        }
    }

    private void dumpMaxAspectPackage(PrintWriter pw, String prefix, int userId, String packageName) {
        pw.print(prefix);
        pw.print("UserId=");
        pw.print(userId);
        pw.print(" PackageName=");
        pw.print(packageName);
        try {
            // 128 asks the package manager to include meta-data, which getMaxAspectRatio may read.
            ApplicationInfo appInfo = AppGlobals.getPackageManager().getApplicationInfo(packageName, 128, userId);
            if (appInfo != null) {
                pw.print(" MaxAspectState=");
                pw.print(maxAspectStateToString(isMaxAspectInner(appInfo)));
                if (CoreRune.SAFE_DEBUG) {
                    float maxAspectRatioOfApp = getMaxAspectRatio(appInfo);
                    int targetSdkVersion = appInfo.targetSdkVersion;
                    boolean isResizeableApp = isResizeableApp(appInfo.privateFlags, targetSdkVersion);
                    // The same resizeable flag is passed for both the app and the mode, as in
                    // isMaxAspectInner. updateMaxAspectRatioIfNeeded instead uses the activity's
                    // resize mode.
                    int maxAspectCase = getMaxAspectCase(packageName, maxAspectRatioOfApp, isResizeableApp, isResizeableApp, targetSdkVersion);
                    pw.print(" MaxAspectCase=");
                    pw.print(maxAspectCaseToString(maxAspectCase));
                    pw.print(" maxAspectRatioOfApp=");
                    pw.print(maxAspectRatioOfApp);
                    pw.print(" isResizeableApp=");
                    pw.print(isResizeableApp);
                    pw.print(" targetSdkVersion=");
                    pw.print(appInfo.targetSdkVersion);
                }
            } else {
                pw.print(" ApplicationInfo is null");
            }
        } catch (RemoteException e) {
        }
        pw.println();
    }

    /**
     * Packages listed here always fall into case T in canApplyMaxAspectRatio.
     */
    private boolean excludeAspectRatio(String packageName) {
        return "android".equals(packageName) || "com.google.android.gms".equals(packageName) || "com.google.android.packageinstaller".equals(packageName);
    }

    /**
     * Picks one bar edge: right when bottom is 0 and right is positive, otherwise bottom if
     * nonzero, otherwise left if positive. Example: (left 120, right 0, bottom 0) gives 120, and
     * all zero gives 0 from bottom.
     */
    private int getConventionalModeBarSize(Rect barSizes) {
        if (barSizes.bottom == 0 && barSizes.right > 0) {
            return barSizes.right;
        }
        if (barSizes.bottom != 0 || barSizes.left <= 0) {
            return barSizes.bottom;
        }
        return barSizes.left;
    }

    /**
     * Fetches the helper lazily and retries on every call while it stays null. When none is
     * available, it logs the caller chain and returns null.
     */
    private GamePkgData getGamePkgData(String packageName) {
        if (this.mGamePkgDataHelper == null) {
            this.mGamePkgDataHelper = GamePkgDataHelper.getInstance();
        }
        if (this.mGamePkgDataHelper == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("GamePkgDataHelper is null. Caller=");
            sb.append(Debug.getCallers(6));
            Slog.w(TAG, sb.toString());
            return null;
        }
        return this.mGamePkgDataHelper.getGamePkgData(packageName);
    }

    /**
     * Classifies the initial panel by width and height bands. 720-1079 by 1080-1919 gives 2,
     * 1080-1439 by 1920-2559 gives 1, 1440-2159 by 2560-3839 gives 0, and anything else gives -1.
     * Example: 1080x2220 gives 1, 1440x2960 gives 0, and 2220x1080 gives -1 because width is
     * checked first.
     */
    private int getInitialDisplayResolution(int orgDisplayWidth, int orgDisplayHeight) {
        if (orgDisplayWidth < 720 || orgDisplayWidth >= 1080 || orgDisplayHeight < 1080 || orgDisplayHeight >= 1920) {
            if (orgDisplayWidth < 1080 || orgDisplayWidth >= 1440 || orgDisplayHeight < 1920 || orgDisplayHeight >= 2560) {
                if (orgDisplayWidth < 1440 || orgDisplayWidth >= 2160 || orgDisplayHeight < 2560 || orgDisplayHeight >= 3840) {
                    return -1;
                }
                return 0;
            }
            return 1;
        }
        return 2;
    }

    /**
     * The first match wins, in this order: T; then A when the app declares a ratio; then G for a
     * non-resizeable game with data; then T_FOR_TARGET_SDK for target SDK 26 or higher; otherwise
     * F. Example: display 2.0556, app ratio 1.86 and not resizeable fails T and lands in A.
     */
    private int getMaxAspectCase(String packageName, float maxAspectRatioOfApp, boolean isResizeableApp, boolean isResizeableMode, int targetSdkVersion) {
        // For case T, the app counts as resizeable only when both the app and its mode are. The
        // game check below looks at the app flag alone.
        boolean isResizeableModeOfApp = isResizeableApp && isResizeableMode;
        if (canApplyMaxAspectRatio(packageName, maxAspectRatioOfApp, isResizeableModeOfApp)) {
            return 3;
        }
        if (canApplyMaxAspectRatioOfApp(maxAspectRatioOfApp)) {
            return 2;
        }
        if (!isResizeableApp && canApplyMaxAspectRatioForGame(getGamePkgData(packageName))) {
            return 1;
        }
        if (canApplyMaxAspectRatioForNonGame(targetSdkVersion)) {
            return 4;
        }
        return 0;
    }

    /**
     * Creates and stores an empty map for an unseen user. Even read-only lookups therefore leave
     * an entry that later dumps will list.
     */
    private AspectRatioPackageMap getMaxAspectPackageForUser(int userId) {
        AspectRatioPackageMap maxAspectMap = this.mMaxAspectMapsForUser.get(Integer.valueOf(userId));
        if (maxAspectMap != null) {
            return maxAspectMap;
        }
        AspectRatioPackageMap maxAspectMap2 = new AspectRatioPackageMap();
        this.mMaxAspectMapsForUser.put(Integer.valueOf(userId), maxAspectMap2);
        return maxAspectMap2;
    }

    /**
     * Falls back to the android.max_aspect meta-data float when the manifest field is 0. This
     * needs the info to have been fetched with meta-data.
     */
    private float getMaxAspectRatio(ApplicationInfo appInfo) {
        float maxAspectRatioOfApp = appInfo.maxAspectRatio;
        if (maxAspectRatioOfApp == 0.0f && appInfo.metaData != null) {
            return appInfo.metaData.getFloat(METADATA_MAX_ASPECT_RATIO, maxAspectRatioOfApp);
        }
        return maxAspectRatioOfApp;
    }

    /**
     * Returns 1 only when the user's map holds a nonzero value for the package. A missing entry
     * reads as 0.
     */
    private int getMaxAspectRatioSetValue(int uid, String packageName) {
        AspectRatioPackageMap maxAspectMap = getMaxAspectPackageForUser(UserHandle.getUserId(uid));
        if (maxAspectMap.containsKey(packageName) && maxAspectMap.get(packageName).intValue() != 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Scales 6 dp by the current density. Example: 480 dpi gives 480/160*6 = 18 pixels.
     */
    private int getPaddingSize() {
        return (int) (((float) this.mSamsungWindowManager.mContext.getResources().getConfiguration().densityDpi) / 160.0f * 6.0f);
    }

    /**
     * Chooses a text dimension by display class and by comparing density against 160 per 360
     * pixels of the short side. It then scales that dimension by the ratio of the base short side
     * to the initial short side.
     */
    private int getTextSize(DisplayContent displayContent) {
        int i;
        int initialDisplayResolution = getInitialDisplayResolution(displayContent.mInitialDisplayWidth, displayContent.mInitialDisplayHeight);
        int initialDisplayIndex = initialDisplayResolution;
        if (initialDisplayResolution == -1) {
            StringBuilder sb = new StringBuilder();
            sb.append("initialDisplayResolution is unknown, size=");
            sb.append(displayContent.mInitialDisplayWidth);
            sb.append("x");
            sb.append(displayContent.mInitialDisplayHeight);
            Slog.w(TAG, sb.toString());
            // An unknown panel falls back to the row for class 0.
            initialDisplayIndex = 0;
        }
        int basePixelSize = Math.min(displayContent.mBaseDisplayWidth, displayContent.mBaseDisplayHeight);
        // Integer division comes first. Example: a short side of 1080 gives 3*160 = 480, so
        // density 420 picks column 0 and density 560 picks column 2.
        if ((basePixelSize / 360) * 160 < displayContent.mBaseDisplayDensity) {
            i = 2;
        } else if ((basePixelSize / 360) * 160 > displayContent.mBaseDisplayDensity) {
            i = 0;
        } else {
            i = 1;
        }
        // Example: a base short side of 1080 on a 1440 initial panel scales the dimension by 0.75
        // before truncating to int.
        return (int) (((float) basePixelSize) / ((float) Math.min(displayContent.mInitialDisplayWidth, displayContent.mInitialDisplayHeight)) * ((float) this.mSamsungWindowManager.mContext.getResources().getDimensionPixelSize(this.TEXT_SIZE_RES_ID_MAP[initialDisplayIndex][i])));
    }

    /**
     * Turns the case into a state. T or T_FOR_TARGET_SDK give FIXED_ON (2) without a cutout, but
     * the user's stored choice decides when a cutout exists. A gives FIXED_OFF (3), and the other
     * cases use the stored choice, 1 or 0. A null info gives OFF (0).
     */
    private int isMaxAspectInner(ApplicationInfo appInfo) {
        if (appInfo != null) {
            String packageName = appInfo.packageName;
            int targetSdkVersion = appInfo.targetSdkVersion;
            boolean isResizeableApp = isResizeableApp(appInfo.privateFlags, targetSdkVersion);
            int maxAppCase = getMaxAspectCase(packageName, getMaxAspectRatio(appInfo), isResizeableApp, isResizeableApp, targetSdkVersion);
            if (maxAppCase == 3 || maxAppCase == 4) {
                if (this.mHasDisplayCutout) {
                    return getMaxAspectRatioSetValue(appInfo.uid, packageName);
                }
                return 2;
            } else if (maxAppCase == 2) {
                return 3;
            } else {
                return getMaxAspectRatioSetValue(appInfo.uid, packageName);
            }
        }
        return 0;
    }

    /**
     * The app is resizeable here when bit 1024 is set, or when bit 4096 is set and the app targets
     * SDK 26 or higher.
     */
    private boolean isResizeableApp(int privateFlags, int targetSdkVersion) {
        return (privateFlags & 1024) != 0 || (canApplyMaxAspectRatioForNonGame(targetSdkVersion) && (privateFlags & 4096) != 0);
    }

    /**
     * Rebuilds the in-memory maps from disk. A user whose file is missing or unreadable is skipped
     * silently and gets an empty map on first use.
     */
    private void loadAllAspectRatioPackageMaps() {
        File[] files = new File(this.DIR_PATH).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Each per-user directory is named after its user id
                    int userId = Integer.parseInt(file.getName());
                    StringBuilder sb = new StringBuilder();
                    sb.append(file.getPath());
                    sb.append("/");
                    sb.append(this.FILE_NAME);
                    File mapFile = new File(sb.toString());
                    FileInputStream fis = null;
                    ObjectInputStream ois = null;
                    try {
                        fis = new FileInputStream(mapFile);
                        ois = new ObjectInputStream(fis);
                        // The cast expects a serialized package map. Any failure is swallowed by
                        // the catch below and leaves that user out.
                        AspectRatioPackageMap maxAspectMap = (AspectRatioPackageMap) ois.readObject();
                        this.mMaxAspectMapsForUser.put(Integer.valueOf(userId), maxAspectMap);
                    } catch (Exception e) {
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                            }
                        }
                        if (ois != null) {
                            try {
                                ois.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        }
    }

    private static String maxAspectCaseToString(int maxAspectCase) {
        if (maxAspectCase == 0) {
            return "CASE_F";
        }
        if (maxAspectCase == 1) {
            return "CASE_G";
        }
        if (maxAspectCase == 2) {
            return "CASE_A";
        }
        if (maxAspectCase == 3) {
            return "CASE_T";
        }
        if (maxAspectCase == 4) {
            return "CASE_T_FOR_TARGET_SDK";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Unknown=");
        sb.append(maxAspectCase);
        return sb.toString();
    }

    /**
     * Names for the values isMaxAspectInner returns; only dumpMaxAspectPackage uses them.
     */
    private static String maxAspectStateToString(int maxAspectState) {
        if (maxAspectState == 0) {
            return "OFF";
        }
        if (maxAspectState == 1) {
            return "ON";
        }
        if (maxAspectState == 2) {
            return "FIXED_ON";
        }
        if (maxAspectState == 3) {
            return "FIXED_OFF";
        }
        if (maxAspectState == 4) {
            return "CUTOUT_OFF";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Unknown=");
        sb.append(maxAspectState);
        return sb.toString();
    }

    /**
     * Shifts r, without resizing it, so that it lies within the safe area; safeInsets must already
     * hold absolute right and bottom edges. Left is checked before right and top before bottom.
     * Example: r.left 0 with a safe left of 80 moves r right by 80.
     */
    private void offsetForDisplayCutoutIfNeeded(Rect r, Rect safeInsets) {
        if (r != null && safeInsets != null) {
            int offsetX;
            int offsetY;
            if (r.left < safeInsets.left) {
                offsetX = safeInsets.left - r.left;
            } else if (r.right > safeInsets.right) {
                offsetX = safeInsets.right - r.right;
            } else {
                offsetX = 0;
            }
            if (r.top < safeInsets.top) {
                offsetY = safeInsets.top - r.top;
            } else if (r.bottom > safeInsets.bottom) {
                offsetY = safeInsets.bottom - r.bottom;
            } else {
                offsetY = 0;
            }
            r.offset(offsetX, offsetY);
        }
    }

    /**
     * Writes the whole map for one user and replaces the previous file. Failures are only logged,
     * and the writer clears the queue entry anyway.
     */
    private void saveAspectRatioPackageMap(int userId) {
        StringBuilder sb = new StringBuilder();
        sb.append(this.DIR_PATH);
        sb.append("/");
        sb.append(Integer.toString(userId));
        String userDirPath = sb.toString();
        File userDir = new File(userDirPath);
        if (!userDir.exists()) {
            userDir.mkdirs();
        }
        AspectRatioPackageMap maxAspectMap = getMaxAspectPackageForUser(userId);
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(userDirPath);
        pathBuilder.append("/");
        pathBuilder.append(this.FILE_NAME);
        String filePath = pathBuilder.toString();
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(filePath);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(maxAspectMap);
        } catch (Exception e) {
            StringBuilder errorBuilder = new StringBuilder();
            errorBuilder.append("Failed to saveAspectRatioPackageMap id=");
            errorBuilder.append(userId);
            Slog.e(TAG, errorBuilder.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Debounces saves: each call moves the wake-up to 2000 ms after the latest change. Example:
     * edits at 0 and 1500 ms produce one write near 3500 ms.
     */
    private void schedulePackageSave() {
        if (this.handler.hasMessages(1)) {
            this.handler.removeMessages(1);
        }
        this.handler.sendMessageDelayed(this.handler.obtainMessage(1), 2000);
    }

    /**
     * Stores 1 or 0 and reports a change when the package had no entry or held the opposite value.
     * Example: a stored 1 with enable true is compared with 0, so no change is reported.
     */
    private boolean setMaxAspect(AspectRatioPackageMap maxAspectMap, String packageName, boolean enableMaxAspect) {
        StringBuilder sb = new StringBuilder();
        sb.append("setMaxAspect: ");
        sb.append(enableMaxAspect ? "enable" : "disable");
        sb.append(" package=");
        sb.append(packageName);
        Slog.d(TAG, sb.toString());
        boolean isChanged = !maxAspectMap.containsKey(packageName) || maxAspectMap.get(packageName).intValue() == (enableMaxAspect ? 0 : 1);
        maxAspectMap.put(packageName, Integer.valueOf(enableMaxAspect ? 1 : 0));
        return isChanged;
    }

    /**
     * Builds a centered candidate frame. Non-immersive app windows are then aligned against the
     * navigation bar, other windows stay centered, and the frame is finally shifted into the
     * cutout safe area. When a cutout exists, the incoming frame is first replaced with the
     * window's app bounds.
     */
    public void adjustAspectRatioFrameLocked(SemWindowState win, Rect frame) {
        DisplayInfo displayInfo = win.getDisplayInfo();
        int displayWidth = displayInfo.logicalWidth;
        int displayHeight = displayInfo.logicalHeight;
        boolean isPortrait = displayWidth < displayHeight;
        Rect safeInsets = null;
        if (this.mHasDisplayCutout) {
            frame.set(win.getAppBounds());
            DisplayCutout displayCutout = win.getDisplayCutout();
            if (displayCutout != null) {
                safeInsets = displayCutout.getSafeInsets();
                // Convert right/bottom insets into absolute edge coordinates
                safeInsets.right = displayWidth - safeInsets.right;
                safeInsets.bottom = displayHeight - safeInsets.bottom;
            }
        }
        // Example: portrait 1080x2220 with a 1080x2009 frame gives left 0 and top 105, so
        // mTmpCenterFrame is (0,105,1080,2114). Landscape centers the frame horizontally and keeps
        // top 0.
        int centerLeft = (displayWidth - frame.width()) / 2;
        int centerTop = (displayHeight - frame.height()) / 2;
        if (isPortrait) {
            centerLeft = 0;
        }
        int top = isPortrait ? centerTop : 0;
        this.mTmpCenterFrame.set(centerLeft, top, frame.width() + centerLeft, frame.height() + top);
        // Flags and visibility come from the main window when there is one, so child windows
        // follow their main window's layout.
        SemWindowState mainWindow = win.findMainWindow();
        if (mainWindow == null) {
            mainWindow = win;
        }
        int flags = mainWindow.getAttrs().flags;
        int systemUiVisibility = mainWindow.getSystemUiVisibility();
        // Application windows that are not in immersive mode
        if (win.getBaseType() < 2000 && (systemUiVisibility & 6144) == 0) {
            // With the navigation bar hidden, app windows keep the frame as set above and are not
            // marked center-aligned.
            if (this.mSamsungWindowManager.mSamsungPolicy.isNavigationBarVisibleLw()) {
                // Compares the frame's own ratio, rounded to four decimals, with 1.86. Example:
                // 2009/1080 = 1.86018 rounds to 1.8602, which is within 0.001, so it counts as the
                // default aspect.
                boolean isDefaultAspect = Math.abs(Math.round((float) Math.max(frame.width(), frame.height()) / Math.min(frame.width(), frame.height()) * 10000.0f) / 10000.0f - DEFAULT_PRE_O_MAX_ASPECT_RATIO) <= 0.001f;
                int navBarPosition = this.mSamsungWindowManager.mPolicy.getNavBarPosition();
                // 1: left, 2: right, 4: bottom
                if (navBarPosition != 4) {
                    switch (navBarPosition) {
                        case 1:
                            if (isDefaultAspect) {
                                // Pushes the frame to the right display edge. Example: a 2009-wide
                                // frame on a 2220-wide display gets left 211.
                                this.mTmpCenterFrame.offsetTo(displayWidth - this.mTmpCenterFrame.width(), 0);
                                frame.set(this.mTmpCenterFrame);
                            } else {
                                frame.set(this.mTmpCenterFrame);
                                // The offset is added to the already centered left, so the final
                                // left is twice the center left minus the margin. Example: a
                                // center left of 105 and a margin of 75 give 135.
                                frame.offset(this.mTmpCenterFrame.left - this.mMarginForCenterAlign, 0);
                                win.setCenterAlign(true);
                            }
                            break;
                        case 2:
                            if (isDefaultAspect) {
                                this.mTmpCenterFrame.offsetTo(0, 0);
                                frame.set(this.mTmpCenterFrame);
                            } else {
                                frame.set(this.mTmpCenterFrame);
                                // Places the frame the margin's distance from the left edge.
                                frame.offsetTo(this.mMarginForCenterAlign, 0);
                                win.setCenterAlign(true);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (isDefaultAspect) {
                    this.mTmpCenterFrame.offsetTo(0, 0);
                    frame.set(this.mTmpCenterFrame);
                } else {
                    // When neither flag bit is set, the frame stays centered and, without a
                    // cutout, moves up by half the stable top inset. Otherwise it is placed at the
                    // left edge, the margin down from the top.
                    if ((flags & 1024) == 0 && (systemUiVisibility & 4) == 0) {
                        frame.set(this.mTmpCenterFrame);
                        if (!this.mHasDisplayCutout) {
                            this.mSamsungWindowManager.mPolicy.getStableInsetsLw(displayInfo.rotation, displayWidth, displayHeight, displayInfo.displayCutout, this.mTmpStableInsets);
                            frame.offset(0, -(this.mTmpStableInsets.top / 2));
                        }
                    } else {
                        frame.set(this.mTmpCenterFrame);
                        frame.offsetTo(0, this.mMarginForCenterAlign);
                    }
                    win.setCenterAlign(true);
                }
                // Runs after alignment for every bar position, so cutout avoidance decides the
                // final position.
                if (safeInsets != null) {
                    offsetForDisplayCutoutIfNeeded(frame, safeInsets);
                }
            }
            return;
        }
        // Windows that are not applications, or that are immersive, get the plain centered frame.
        frame.set(this.mTmpCenterFrame);
        if (safeInsets != null) {
            offsetForDisplayCutoutIfNeeded(frame, safeInsets);
        }
        win.setCenterAlign(true);
    }

    /**
     * Prints state and then the stored choices, and dumpPackage also acts as a subcommand.
     * 'conventionalmode' or 'cm' prints all packages, or only those named in args from start.
     * 'forcedisplaycutoutmode' or 'fdcm' sets the debug cutout override, so this dump can change
     * state.
     */
    public void dump(PrintWriter pw, String[] args, int start, String dumpPackage, String prefix) {
        String pkgName;
        PrintWriter printWriter = pw;
        printWriter.print(prefix);
        printWriter.print("mCurrentDisplayAspect=");
        printWriter.print(this.mCurrentDisplayAspect);
        printWriter.print(" mMarginForCenterAlign=");
        printWriter.print(this.mMarginForCenterAlign);
        printWriter.println();
        printWriter.print(prefix);
        printWriter.print("mPaddingSizeForGUI=");
        printWriter.print(this.mPaddingSizeForGUI);
        printWriter.print(" mTextSizeForGUI=");
        printWriter.print(this.mTextSizeForGUI);
        if (this.mConventionalModeBarLimit != 0) {
            printWriter.print(" mConventionalModeBarLimit=");
            printWriter.print(this.mConventionalModeBarLimit);
        }
        printWriter.println();
        if (this.mHasDisplayCutout) {
            printWriter.print(prefix);
            printWriter.print("mHasDisplayCutout=true");
            printWriter.println();
        }
        if (this.mGamePkgDataHelper == null) {
            printWriter.print(prefix);
            printWriter.print("mGamePkgDataHelper is null");
            printWriter.println();
        }
        int mapSize = this.mMaxAspectMapsForUser.size();
        if (mapSize == 0) {
            printWriter.print(prefix);
            printWriter.print("mMaxAspectMaps is empty");
            printWriter.println();
        }
        if (dumpPackage == null) {
            dumpMaxAspectMaps(printWriter, prefix, null);
        } else {
            pkgName = null;
            if ("conventionalmode".equals(dumpPackage) || "cm".equals(dumpPackage)) {
                if (start == args.length) {
                    dumpMaxAspectMaps(printWriter, prefix, null);
                } else {
                    for (int index = start; index < args.length; index++) {
                        pkgName = args[index];
                        if (mapSize != 0) {
                            dumpMaxAspectMaps(printWriter, prefix, pkgName);
                        } else {
                            // With no stored maps, the package is still looked up, under user 0.
                            dumpMaxAspectPackage(printWriter, prefix, 0, pkgName);
                        }
                    }
                }
            } else if (CoreRune.FW_FORCE_DISPLAY_CUTOUT_MODE && this.mHasDisplayCutout && ("forcedisplaycutoutmode".equals(dumpPackage) || "fdcm".equals(dumpPackage))) {
                int mode;
                try {
                    // Accepts modes 0 to 2, optionally followed by a package argument. A missing,
                    // out-of-range or unparsable mode resets both values to unset. Example: 'fdcm
                    // 1 pkg' stores mode 1 for pkg, while 'fdcm 5' clears the override.
                    mode = start < args.length ? Integer.parseInt(args[start]) : -1;
                    if (mode < 0 || mode > 2) {
                        mode = -1;
                    } else {
                        start++;
                        if (start < args.length) {
                            pkgName = args[start];
                        }
                    }
                } catch (Exception e) {
                    mode = -1;
                    pkgName = null;
                }
                this.mForceDisplayCutoutMode = mode;
                this.mForceDisplayCutoutPackage = pkgName;
            }
        }
        if (this.mForceDisplayCutoutMode != -1) {
            printWriter.print(prefix);
            printWriter.print("mForceDisplayCutoutMode=");
            printWriter.print(this.mForceDisplayCutoutMode);
            if (this.mForceDisplayCutoutPackage != null) {
                printWriter.print(" mForceDisplayCutoutPackage=");
                printWriter.print(this.mForceDisplayCutoutPackage);
            }
            printWriter.println();
        }
    }

    /**
     * Hides the bars by emptying the caller's barSizes when a cutout exists or the chosen bar edge
     * is below the limit. Example: a 40-pixel bar against a limit of 50 is hidden.
     */
    public void getConventionalModeInfo(Info info, Rect barSizes) {
        if (hasDisplayCutout() || getConventionalModeBarSize(barSizes) < this.mConventionalModeBarLimit) {
            barSizes.setEmpty();
        }
        info.setBarSizes(barSizes);
        info.paddingSize = this.mPaddingSizeForGUI;
        info.textSize = this.mTextSizeForGUI;
    }

    /**
     * Reports the override only on cutout displays and for modes 0 to 2, and returns -1 otherwise.
     * The package getter below applies the same test and returns null.
     */
    int getForceDisplayCutoutMode() {
        if (!this.mHasDisplayCutout || this.mForceDisplayCutoutMode < 0 || this.mForceDisplayCutoutMode > 2) {
            return -1;
        }
        return this.mForceDisplayCutoutMode;
    }

    String getForceDisplayCutoutPackage() {
        if (!this.mHasDisplayCutout || this.mForceDisplayCutoutMode < 0 || this.mForceDisplayCutoutMode > 2) {
            return null;
        }
        return this.mForceDisplayCutoutPackage;
    }

    public boolean hasDisplayCutout() {
        return this.mHasDisplayCutout;
    }

    /**
     * Must run before any lookups. It creates the directory when absent and loads every saved
     * user's map before the writer thread starts.
     */
    public void init(SamsungWindowManagerService samsungWindowManagerService) {
        this.mSamsungWindowManager = samsungWindowManagerService;
        this.mLazyAspectRatioWriterThread = new LazyAspectRatioWriterThread("LazyAspectRatioWriterThread");
        File directory = new File(this.DIR_PATH);
        if (!directory.exists()) {
            StringBuilder sb = new StringBuilder();
            sb.append("Create directory : ");
            sb.append(directory);
            Slog.i(TAG, sb.toString());
            directory.mkdirs();
        }
        loadAllAspectRatioPackageMaps();
        if (!this.mLazyAspectRatioWriterThread.isAlive()) {
            this.mLazyAspectRatioWriterThread.start();
        }
    }

    /**
     * Prefers the activity's application info and falls back to a package lookup when the activity
     * is not found. A failed binder call counts as OFF.
     */
    public int isMaxAspectComponent(ComponentName componentName, int uid) {
        try {
            int isMaxAspectMode;
            ActivityInfo aInfo = AppGlobals.getPackageManager().getActivityInfo(componentName, 128, UserHandle.getUserId(uid));
            if (aInfo != null) {
                isMaxAspectMode = isMaxAspectInner(aInfo.applicationInfo);
            } else {
                isMaxAspectMode = isMaxAspectPackage(componentName.getPackageName(), uid);
            }
            return isMaxAspectMode;
        } catch (RemoteException re) {
            StringBuilder sb = new StringBuilder();
            sb.append("isMaxAspectComponent: failed to get ActivityInfo for ");
            sb.append(componentName);
            Slog.e(TAG, sb.toString());
            return 0;
        }
    }

    public int isMaxAspectPackage(String packageName, int uid) {
        try {
            // A null info gives OFF (0) through isMaxAspectInner.
            return isMaxAspectInner(AppGlobals.getPackageManager().getApplicationInfo(packageName, 128, UserHandle.getUserId(uid)));
        } catch (RemoteException re) {
            StringBuilder sb = new StringBuilder();
            sb.append("isMaxAspectPackage: failed to get ApplicationInfo for ");
            sb.append(packageName);
            Slog.e(TAG, sb.toString());
            return 0;
        }
    }

    /**
     * Stops the package's process and remembers a task to reopen, with callingTaskId overriding
     * the id returned by the kill when it is not -1. Only a repackag call with a known task posts
     * the relaunch, replacing any relaunch still pending.
     */
    void killApplication(String packageName, int uid, int callingTaskId, boolean repackag) {
        this.mRestartTaskId = this.mSamsungWindowManager.killPackageProcess(packageName, UserHandle.getAppId(uid), UserHandle.getUserId(uid), "aspectratio", repackag);
        if (callingTaskId != -1) {
            this.mRestartTaskId = callingTaskId;
        }
        if (repackag && this.mRestartTaskId != -1) {
            this.handler.removeCallbacks(this.mRelaunchTaskRunnable);
            this.handler.post(this.mRelaunchTaskRunnable);
        }
    }

    /**
     * Returns false when no game data exists or the helper is unavailable.
     */
    public boolean needsBlackBackground(String packageName) {
        GamePkgData gamePkgData = getGamePkgData(packageName);
        boolean needsBlackBackground = gamePkgData != null ? gamePkgData.isBlackSurfaceNeeded() : false;
        if (CoreRune.SAFE_DEBUG && needsBlackBackground) {
            StringBuilder sb = new StringBuilder();
            sb.append("needsBlackBackground: package=");
            sb.append(packageName);
            Slog.d(TAG, sb.toString());
        }
        return needsBlackBackground;
    }

    /**
     * Refreshes cutout presence and the GUI bar limit, padding and text sizes from the default
     * display. Nothing changes when there is no default display.
     */
    void onConfigurationChanged() {
        try {
            DisplayContent defaultDisplayContent = this.mSamsungWindowManager.mService.getDefaultDisplayContentLocked();
            if (defaultDisplayContent != null) {
                boolean hasDisplayCutout = true;
                if (defaultDisplayContent.getDisplayInfo().displayCutout == null) {
                    hasDisplayCutout = false;
                }
                this.mHasDisplayCutout = hasDisplayCutout;
                // The bar limit depends on mHasDisplayCutout, so it is computed after that flag.
                // On an exception, the earlier values stay.
                this.mConventionalModeBarLimit = this.mHasDisplayCutout ? 0 : this.mSamsungWindowManager.mContext.getResources().getDimensionPixelSize(17105001);
                this.mPaddingSizeForGUI = getPaddingSize();
                this.mTextSizeForGUI = getTextSize(defaultDisplayContent);
            }
        } catch (Exception e) {
            Slog.e(TAG, "Failed to onConfigurationChanged for AspectRatioController", e);
        }
    }

    /**
     * Stores the rounded long-over-short aspect and the center-align margin. Example: 1080x2220
     * gives 2.0555…, which rounds to 2.0556.
     */
    void onInitialDisplaySize(int width, int height, int displayResolution, int marginForCenterAlign) {
        this.mCurrentDisplayAspect = ((float) Math.max(width, height)) / ((float) Math.min(width, height));
        this.mCurrentDisplayAspect = ((float) Math.round(this.mCurrentDisplayAspect * 10000.0f)) / 10000.0f;
        this.mMarginForCenterAlign = marginForCenterAlign;
        if (!(displayResolution == 0 || height == 2960)) {
            // Multiplies before dividing in integer math. Example: a margin of 100 with a nonzero
            // displayResolution and height 2220 becomes 75. Height 2960 or displayResolution 0
            // keeps the margin as given.
            this.mMarginForCenterAlign = (this.mMarginForCenterAlign * height) / 2960;
        }
    }

    /**
     * Passes -1 as callingTaskId, so the relaunch target comes from the kill.
     */
    public void setMaxAspectPackage(String packageName, int uid, boolean enableMaxAspect, boolean isSettings) {
        setMaxAspectPackage(packageName, uid, enableMaxAspect, isSettings, -1);
    }

    public void setMaxAspectPackage(String packageName, int uid, boolean enableMaxAspect, boolean isSettings, int callingTaskId) {
        // Clears the binder caller identity so that the work below runs with this process's
        // identity; it is restored at the end.
        long identity = Binder.clearCallingIdentity();
        int userId = UserHandle.getUserId(uid);
        // The map is edited before the user is queued, so the writer sees the new value when it
        // drains.
        boolean isChanged = setMaxAspect(getMaxAspectPackageForUser(userId), packageName, enableMaxAspect);
        synchronized (this) {
            if (!this.mSavePackageQueue.contains(Integer.valueOf(userId))) {
                this.mSavePackageQueue.add(Integer.valueOf(userId));
            }
        }
        schedulePackageSave();
        // Only settings-initiated changes that actually flip the stored value restart the app.
        if (isSettings && isChanged) {
            killApplication(packageName, uid, callingTaskId, true);
        }
        Binder.restoreCallingIdentity(identity);
    }

    /**
     * Returns the limit to apply, where 0 means no limit. T gives 0, A the activity's own ratio,
     * and a stored ON choice 0. G gives the game's ratio when data exists. After that comes the
     * activity's own nonzero ratio, then 0 for T_FOR_TARGET_SDK, and otherwise 1.86.
     */
    public float updateMaxAspectRatioIfNeeded(ActivityInfo aInfo) {
        String packageName = aInfo.applicationInfo.packageName;
        int targetSdkVersion = aInfo.applicationInfo.targetSdkVersion;
        // Here the mode's resizeability comes from the activity's resizeMode, so reaching case T
        // through resizeability needs both the app and the activity to be resizeable.
        int maxAspectCase = getMaxAspectCase(packageName, getMaxAspectRatio(aInfo.applicationInfo), isResizeableApp(aInfo.applicationInfo.privateFlags, targetSdkVersion), ActivityInfo.isResizeableMode(aInfo.resizeMode), targetSdkVersion);
        if (maxAspectCase == CASE_T) {
            return 0.0f;
        }
        if (maxAspectCase == CASE_A) {
            return aInfo.getMaxAspectRatio();
        }
        if (getMaxAspectRatioSetValue(aInfo.applicationInfo.uid, packageName) == 1) {
            return 0.0f;
        }
        if (maxAspectCase == CASE_G) {
            GamePkgData gamePkgData = getGamePkgData(packageName);
            if (gamePkgData != null) {
                float aspectRatio = gamePkgData.getAspectRatio();
                StringBuilder sb = new StringBuilder();
                sb.append("updateMaxAspectRatioIfNeeded: package=");
                sb.append(packageName);
                sb.append("(game) ratio=");
                sb.append(aspectRatio);
                Slog.i(TAG, sb.toString());
                return aspectRatio;
            }
        }
        if (aInfo.getMaxAspectRatio() != 0.0f) {
            return aInfo.getMaxAspectRatio();
        }
        if (maxAspectCase == CASE_T_FOR_TARGET_SDK) {
            return 0.0f;
        }
        // Example: on a display wider than 1.86, a non-resizeable pre-26 non-game app with no
        // declared ratio and no stored choice ends here and is limited to 1.86.
        return DEFAULT_PRE_O_MAX_ASPECT_RATIO;
    }
}
