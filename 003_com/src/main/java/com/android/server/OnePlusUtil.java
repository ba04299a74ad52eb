/*
 * Tracks which apps own touchable windows and which app is in the foreground, and relays changes
 * to registered listeners; it also routes the activity-manager log dump command. Window reports
 * arrive through addUidtoTouchWindowUids during a pass and collect in mTouchWindow.
 * onFindFocusedWindow ends the pass: it compares that pass with the previous one in
 * mLastTouchWindow, announces removals, and rotates the two maps. Foreground reports arrive
 * through setFront, which stores the activity, package, uid and pid, notifies listeners, and
 * writes the new top uid to a kernel file. Both trackers are lazily created singletons, and the
 * static sDebug flag controls their verbose logging.
 */
package com.android.server;

import static com.ixlalor.android.server.DevicePaths.onDevice;

import android.os.Build;
import android.os.SystemProperties;
import android.util.Slog;
import android.view.WindowManager;

import com.android.server.am.ActivityManagerServiceDynamicLogConfig;
import com.android.server.display.DisplayManagerServiceDynamicLogConfig;
import com.android.server.pm.PackageManagerServiceDynamicLogConfig;
import com.android.server.wm.IOpUtil;
import com.android.server.wm.WindowManagerServiceDynamicLogConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class OnePlusUtil implements IOpUtil {

    /**
     * Gates the add, remove and package-change logs separately from sDebug, so they appear on
     * debuggable builds even when the property is off.
     */
    private static final boolean DEBUG_ONEPLUS = Build.IS_DEBUGGABLE;

    private static final String PROP_DEBUG = "persist.sys.oputil.debug";
    /**
     * Static, so the value read by the constructor governs logging in both nested trackers.
     */
    private static boolean sDebug = false;

    public OnePlusUtil() {
        // The current value is the default, so a missing property keeps whatever an earlier
        // construction set.
        sDebug = SystemProperties.getBoolean(PROP_DEBUG, sDebug);
    }

    // Add for front monitor
    public void setFront(String activityName, String packageName, int uid, int pid) {
        OnePlusFrontMonitor.getInstance().setFront(activityName, packageName, uid, pid);
    }

    // Add for touch window monitor
    public void addUidtoTouchWindowUids(int uid, int pid, String pkgName, int w, int h, int type) {
        OnePlusTouchWinJudge.getInstance().addUidtoTouchWindowUids(uid, pid, pkgName, w, h, type);
    }

    public void onFindFocusedWindow() {
        // Marks the end of a window pass; the tracker rotates its pass maps here.
        OnePlusTouchWinJudge.getInstance().onFindFocusedWindow();
    }

    public static class OnePlusTouchWinJudge {
        private static final String TAG = "OnePlusTouchWinJudge";
        private static OnePlusTouchWinJudge sInstance = null;

        public static final OnePlusTouchWinJudge getInstance() {
            if (sInstance == null) {
                sInstance = new OnePlusTouchWinJudge();
            }
            return sInstance;
        }

        private OnePlusTouchWinJudge() {
        }

        /**
         * Windows reported in the current pass, keyed by uid; static, so every instance shares it.
         */
        private static HashMap<Integer, AppWindowList> mTouchWindow = new HashMap<>();
        /**
         * Snapshot of the previous completed pass; the queries consult both maps, so a window
         * stays visible after the maps rotate.
         */
        private static HashMap<Integer, AppWindowList> mLastTouchWindow = new HashMap<>();

        private static Object mLock = new Object();
        // Listener
        private ArrayList<TouchWindowListener> touchWindowListeners = new ArrayList<>();
        private ArrayList<TouchWindowForUidListener> touchWindowForUidListeners = new ArrayList<>();

        public void addUidtoTouchWindowUids(int uid, int pid, String pkgName, int w, int h,
                                            int type) {
            if (sDebug) {
                Slog.d(TAG, "addUidtoTouchWindowUids: " + pkgName + " uid:" + uid + " pid:" + pid
                        + " w*h: " + w + "*" + h + " type:" + type);
            }
            // Zero-sized windows are ignored, so a window reported as 0x1080 neither enters the
            // maps nor triggers callbacks.
            if (w == 0 || h == 0) {
                return;
            }

            // Input method windows are excluded from tracking altogether.
            if ((type == WindowManager.LayoutParams.TYPE_INPUT_METHOD) ||
                    (type == WindowManager.LayoutParams.TYPE_INPUT_METHOD_DIALOG)) {
                if (sDebug) {
                    Slog.d(TAG, "window type is input method!");
                }
                return;
            }

            boolean notify = false;
            boolean notifyPid = false;
            synchronized (mLock) {
                if (mTouchWindow.containsKey(uid)) {
                    // Windows match by pid only, so a second report from the same pid with a
                    // different size or type counts as already present and returns here.
                    if (mTouchWindow.get(uid).isContainWindow(pid, w, h, type)) {
                        if (sDebug) {
                            Slog.d(TAG, "has already put in: " + mTouchWindow.get(uid).toString());
                        }
                        return;
                    }
                    // addWindow returns true only when the pid is new for this uid, so only then
                    // does a per-pid add go out.
                    notifyPid = mTouchWindow.get(uid).addWindow(pid, w, h, type);
                } else {
                    // Only the first window of a uid in the current pass can trigger the uid-level
                    // notification. If uid 10050 arrives with pid 100 and then with pid 101, both
                    // pids are announced, but the uid only once.
                    notify = true;
                    mTouchWindow.put(uid, new AppWindowList(uid, pid, pkgName, w, h, type));
                }
                // A pid already present in the previous pass was announced then. It is recorded
                // for this pass, but its callbacks are suppressed.
                if (canSkipNotifyLocked(uid, pid)) {
                    return;
                }
            }

            // Callbacks run after mLock is released. notify takes precedence because
            // notifyAddTouchWindows also sends the per-pid callback.
            if (notify) {
                notifyAddTouchWindows(uid, pid, pkgName);
            } else if (notifyPid) {
                notifyTouchWindowForPid(uid, pid, pkgName, true /* add */);
            }
        }

        /**
         * Needs mLock held by the caller. It looks only in mLastTouchWindow and returns true when
         * any uid's previous-pass windows include the pid, whichever uid is asking.
         */
        private boolean canSkipNotifyLocked(int uid, int pid) {
            if (mLastTouchWindow.isEmpty() && mTouchWindow.isEmpty()) {
                return false;
            }

            Iterator<Integer> mit = mLastTouchWindow.keySet().iterator();
            while (mit.hasNext()) {
                if (mLastTouchWindow.get(mit.next()).isContainPid(pid)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Hands back the map object held in mLastTouchWindow, that is, the previous completed pass
         * rather than the one being built.
         */
        public HashMap<Integer, AppWindowList> getTouchWindow() {
            synchronized (mLock) {
                return mLastTouchWindow;
            }
        }

        /**
         * Checks the previous pass first, then the current one, so a pid counts as present if it
         * had a touchable window in either.
         */
        public boolean isContainPid(int pid) {
            synchronized (mLock) {
                if (mLastTouchWindow.isEmpty() && mTouchWindow.isEmpty()) {
                    return false;
                }

                Iterator<Integer> mit = mLastTouchWindow.keySet().iterator();
                while (mit.hasNext()) {
                    if (mLastTouchWindow.get(mit.next()).isContainPid(pid)) {
                        return true;
                    }
                }
                mit = mTouchWindow.keySet().iterator();
                while (mit.hasNext()) {
                    if (mTouchWindow.get(mit.next()).isContainPid(pid)) {
                        return true;
                    }
                }
            }
            return false;
        }

        public boolean isContainUid(int uid) {
            synchronized (mLock) {
                if (sDebug)
                    Slog.d(TAG, "isContainUid:" + uid + " |mLastTouchWindow:" + mLastTouchWindow
                            + " |mLastTouchWindow.contains(uid):" + mLastTouchWindow.containsKey(uid)
                            + "|mTouchWindow:" + mTouchWindow
                            + " |mTouchWindow.contains(uid):" + mTouchWindow.containsKey(uid));

                // True when the uid has at least one window in either pass.
                return mLastTouchWindow.containsKey(uid) || mTouchWindow.containsKey(uid);
            }
        }

        /**
         * Order matters. Removals must be computed before rotation, because they compare the
         * ending pass in mTouchWindow with the one before it in mLastTouchWindow. Afterwards
         * mLastTouchWindow holds a shallow clone of the ending pass, and mTouchWindow starts empty
         * for the next pass.
         */
        public void onFindFocusedWindow() {
            synchronized (mLock) {
                notifyIfWindowRemovedLocked();
                mLastTouchWindow.clear();
                mLastTouchWindow = (HashMap<Integer, AppWindowList>) mTouchWindow.clone();
                mTouchWindow.clear();
            }
        }

        /**
         * Runs with mLock held, so the removal callbacks fire under that lock. Example: the last
         * pass had uid 10050 with pids 100 and 101, and the current pass has uid 10050 with pid
         * 100 only. Pid 101 gets a per-pid removal, and no uid-level removal is sent. A uid
         * missing entirely from the current pass takes the whole-list path instead.
         */
        private void notifyIfWindowRemovedLocked() {
            if (sDebug) {
                Slog.d(TAG, "notifyIfWindowRemovedLocked: mLastTouchWindow->" +
                        mLastTouchWindow + " mTouchWindow->" + mTouchWindow);
            }
            Iterator<Integer> it = mLastTouchWindow.keySet().iterator();
            while (it.hasNext()) {
                int uid = it.next();
                AppWindowList lastWinList = mLastTouchWindow.get(uid);
                if (!mTouchWindow.containsKey(uid)) {
                    notifyRemoveTouchWindows(lastWinList);
                    continue;
                }

                AppWindowList curWinList = mTouchWindow.get(uid);
                for (Window win : lastWinList.mWindows) {
                    if (!curWinList.isContainWindow(win)) {
                        notifyRemoveTouchWindows(win, lastWinList.mUid, lastWinList.mPkgName);
                    }
                }
            }
        }

        /**
         * Duplicates are ignored. The list is guarded by its own monitor rather than mLock, so
         * registration does not contend with window updates.
         */
        public void registerTouchWindowListener(TouchWindowListener twl) {
            synchronized (touchWindowListeners) {
                if (!touchWindowListeners.contains(twl)) {
                    touchWindowListeners.add(twl);
                }
            }
        }

        public void unregisterTouchWindowListener(TouchWindowListener twl) {
            synchronized (touchWindowListeners) {
                touchWindowListeners.remove(twl);
            }
        }

        public void registerTouchWindowForUidListener(TouchWindowForUidListener twl) {
            synchronized (touchWindowForUidListeners) {
                if (!touchWindowForUidListeners.contains(twl)) {
                    touchWindowForUidListeners.add(twl);
                }
            }
        }

        public void unregisterTouchWindowForUidListener(TouchWindowForUidListener twl) {
            synchronized (touchWindowForUidListeners) {
                touchWindowForUidListeners.remove(twl);
            }
        }

        /**
         * Per-pid listeners always hear the add. Uid-level listeners hear it only when the uid had
         * no windows in the previous pass, so an app that kept a window across passes is not
         * announced again.
         */
        private void notifyAddTouchWindows(int uid, int pid, String pkgName) {
            if (DEBUG_ONEPLUS) {
                Slog.d(TAG, "notify add window [" + pkgName + ", " + pid + "]");
            }

            synchronized (touchWindowListeners) {
                for (TouchWindowListener twl : touchWindowListeners) {
                    twl.touchWindowChanged(uid, pid, pkgName, true /* add */);
                }
            }

            synchronized (mLock) {
                if (mLastTouchWindow.containsKey(uid)) {
                    return;
                }
            }

            synchronized (touchWindowForUidListeners) {
                for (TouchWindowForUidListener twl : touchWindowForUidListeners) {
                    twl.appTouchWindowChanged(uid, pkgName, true /* add */);
                }
            }
        }

        /**
         * Mirrors the add path: the uid-level removal is sent only when the uid has no windows in
         * the current pass. When called from notifyIfWindowRemovedLocked, the uid is already known
         * to be in mTouchWindow, so only the per-pid removal goes out there.
         */
        private void notifyRemoveTouchWindows(Window win, int uid, String pkgName) {
            if (DEBUG_ONEPLUS) {
                Slog.d(TAG, "notify remove window [" + pkgName + ", " + win.mPid + "]");
            }

            synchronized (touchWindowListeners) {
                for (TouchWindowListener twl : touchWindowListeners) {
                    twl.touchWindowChanged(uid, win.mPid, pkgName, false /* remove */);
                }
            }

            synchronized (mLock) {
                if (mTouchWindow.containsKey(uid)) {
                    return;
                }
            }

            synchronized (touchWindowForUidListeners) {
                for (TouchWindowForUidListener twl : touchWindowForUidListeners) {
                    twl.appTouchWindowChanged(uid, pkgName, false /* remove */);
                }
            }
        }

        /**
         * Sends only the per-pid callback; uid-level listeners are not involved.
         */
        private void notifyTouchWindowForPid(int uid, int pid, String pkgName, boolean add) {
            if (DEBUG_ONEPLUS) {
                Slog.d(TAG, "notify " + (add ? "add" : "remove") + " window [" + pkgName + ", "
                        + pid + "]");
            }

            synchronized (touchWindowListeners) {
                for (TouchWindowListener twl : touchWindowListeners) {
                    twl.touchWindowChanged(uid, pid, pkgName, add);
                }
            }
        }

        /**
         * Each window gets its own callback. Because the uid is absent from mTouchWindow on this
         * path, the uid-level removal is sent once for the uid.
         */
        private void notifyRemoveTouchWindows(AppWindowList appWindowList) {
            for (Window win : appWindowList.mWindows) {
                notifyTouchWindowForPid(appWindowList.mUid, win.mPid, appWindowList.mPkgName,
                        false /* remove */);
            }

            synchronized (touchWindowForUidListeners) {
                for (TouchWindowForUidListener twl : touchWindowForUidListeners) {
                    twl.appTouchWindowChanged(appWindowList.mUid, appWindowList.mPkgName,
                            false /* remove */);
                }
            }
        }

        /**
         * Immutable record of one reported window. Only the pid takes part in matching; size and
         * type are kept for display, for example Win{100, 1080x2400, 2}.
         */
        public static class Window {
            public final int mPid;
            public final int mW;
            public final int mH;
            public final int mType;

            public Window(int pid, int w, int h, int type) {
                mPid = pid;
                mW = w;
                mH = h;
                mType = type;
            }

            /**
             * Size and type are accepted but ignored; only the pid is compared.
             */
            public boolean isSameWindow(int pid, int w, int h, int type) {
                return mPid == pid;
            }

            public boolean isSameWindow(Window win) {
                return mPid == win.mPid;
            }

            public String toString() {
                StringBuilder sb = new StringBuilder("Win{").append(mPid).append(", ")
                        .append(mW).append("x").append(mH).append(", ")
                        .append(mType).append("}");
                return sb.toString();
            }
        }

        /**
         * Windows of one uid. It is created with its first window, and addWindow keeps the pids
         * distinct.
         */
        public static class AppWindowList {
            public final int mUid;
            public final String mPkgName;
            public final ArrayList<Window> mWindows = new ArrayList<Window>();

            public AppWindowList(int uid, int pid, String pkgName, int w, int h, int type) {
                mUid = uid;
                mPkgName = pkgName;
                Window win = new Window(pid, w, h, type);
                mWindows.add(win);
            }

            public boolean isContainWindow(Window w) {
                for (Window win : mWindows) {
                    if (win.isSameWindow(w)) {
                        return true;
                    }
                }
                return false;
            }

            public boolean isContainPid(int pid) {
                for (Window win : mWindows) {
                    if (win.mPid == pid) {
                        return true;
                    }
                }
                return false;
            }

            public boolean isContainWindow(int pid, int w, int h, int type) {
                for (Window win : mWindows) {
                    if (win.isSameWindow(pid, w, h, type)) {
                        return true;
                    }
                }
                return false;
            }

            /**
             * Returns false and leaves the list unchanged when the pid is already listed.
             */
            public boolean addWindow(int pid, int w, int h, int type) {
                if (isContainWindow(pid, w, h, type)) {
                    return false;
                }

                mWindows.add(new Window(pid, w, h, type));
                return true;
            }

            public boolean removeWindow(Window win) {
                return removeWindow(win.mPid, win.mW, win.mH, win.mType);
            }

            /**
             * Removes at most one entry, the first whose pid matches.
             */
            public boolean removeWindow(int pid, int w, int h, int type) {
                Iterator<Window> it = mWindows.iterator();
                while (it.hasNext()) {
                    Window win = it.next();
                    if (win.isSameWindow(pid, w, h, type)) {
                        it.remove();
                        return true;
                    }
                }
                return false;
            }

            public String toString() {
                StringBuilder sb = new StringBuilder("AppWindowList {")
                        .append(" uid:").append(mUid)
                        .append(" pkg:").append(mPkgName)
                        .append(" ").append(mWindows)
                        .append(" }");
                return sb.toString();
            }
        }

        /**
         * Both maps are printed under mLock so the sizes and contents come from the same moment.
         */
        public void dump(PrintWriter pw) {
            pw.println("Floating Window Monitor:");
            synchronized (mLock) {
                pw.println("  mTouchWindow size=" + mTouchWindow.size());
                pw.println("    mTouchWindow=" + mTouchWindow);
                pw.println("  ------------------------------  ");
                pw.println("  mLastTouchWindow size=" + mLastTouchWindow.size());
                pw.println("    mLastTouchWindow=" + mLastTouchWindow);
                pw.println("  ------------------------------  ");
                pw.println("  Listeners size=" + touchWindowListeners.size());
                pw.println("  UidListeners size=" + touchWindowForUidListeners.size());
            }
        }

        /**
         * Per-window callback, fired for each pid added or removed; add is false on removal.
         */
        public interface TouchWindowListener {
            void touchWindowChanged(int uid, int pid, String pkgName, boolean add);
        }

        /**
         * Per-app callback, fired when a uid gains its first touchable window or loses its last
         * one across passes.
         */
        public interface TouchWindowForUidListener {
            void appTouchWindowChanged(int uid, String pkgName, boolean add);
        }
    }

    /**
     * Holds the foreground activity and package with its uid and pid, all guarded by mLock. It
     * notifies activity listeners on every report and package listeners on package changes.
     */
    public static class OnePlusFrontMonitor {
        private static final String TAG = "OnePlusFrontMonitor";

        private static OnePlusFrontMonitor sInstance = null;

        /**
         * Used as both the activity and the package name while the screen is off, so the next real
         * package always differs and is announced.
         */
        public static final String SCREENOFF = "SCREEN OFF";
        private Object mLock = new Object();
        /**
         * Starts empty rather than null so the equals call in setFront works on the first call.
         * The first real package therefore fires a package change with an empty previous name and
         * uid and pid 0.
         */
        private String mPackageName = "";
        private String mActivityName;
        private int mUid;
        private int mPid;

        // Listener
        private ArrayList<FrontActivityListener> activityListeners = new ArrayList<>();
        private ArrayList<FrontPackageListener> packageListeners = new ArrayList<>();

        public static OnePlusFrontMonitor getInstance() {
            if (sInstance == null) {
                sInstance = new OnePlusFrontMonitor();
            }

            return sInstance;
        }

        public void screenStateChangedEvent(boolean flag) {
            // Only screen-off is acted on; a true flag does nothing here.
            if (!flag) {
                setFront(SCREENOFF, SCREENOFF, 0, 0);
            }
        }

        // Add for front activity monitor
        public void setFront(String activityName, String packageName, int uid, int pid) {
            synchronized (mLock) {
                mActivityName = activityName;
                // Package listeners and the kernel write fire only on a package change. A switch
                // between two activities of one app updates mActivityName and notifies only
                // activity listeners.
                if (!mPackageName.equals(packageName)) {
                    mActivityName = activityName;
                    // Called before the fields are overwritten, so listeners receive the outgoing
                    // package, uid and pid as the last values.
                    notifyPackageChangedLocked(packageName, uid, pid, mPackageName, mUid, mPid);
                    mPackageName = packageName;
                    mUid = uid;
                    mPid = pid;
                    // The screen-off pseudo-package carries uid 0 and is not written to the kernel
                    // file.
                    if (!SCREENOFF.equals(packageName)) {
                        updataKernelTopUid(packageName, uid);
                    }
                }
                // Activity listeners hear every call. All listeners run with mLock held, so a slow
                // listener delays the getters.
                notifyActivityChangedLocked(activityName, packageName, uid, pid);
            }

            if (sDebug) {
                Slog.d(TAG,"getFrontActivityName="+
                                  getFrontActivityName());
                Slog.d(TAG,"getFrontUid="+
                                  getFrontUid());
                Slog.d(TAG,"getFrontPackageName="+
                                  getFrontPackageName());
            }
        }
        /**
         * Writes the uid as decimal text, with no newline; for example 10050 becomes "10050".
         * FileWriter opens without append, so the file's content is replaced. Failures are only
         * logged, and the front state already stored by setFront stays as it is.
         */
        private void updataKernelTopUid(String packageName,int uid){
            if(sDebug)
                Slog.d(TAG,"updataKernelTopUid TOP_APP is "+ packageName + " uid is "+uid);
            File file = null;
            FileWriter writer = null;
            String appUid = Integer.toString(uid);
            try {
                file = new File(onDevice("/proc/fg_info/fg_uids"));
                writer = new FileWriter(file);
                writer.write(appUid);
            } catch (IOException e) {
                Slog.d(TAG,"FileWriter  IOException:"+e.getMessage());
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                        writer = null;
                    } catch (IOException e) {
                        Slog.d(TAG,"writer close IOException:"+e.getMessage());
                    }
                }
            }
        }

        public String getFrontActivityName() {
            synchronized (mLock) {
                return mActivityName;
            }
        }

        public String getFrontPackageName() {
            synchronized (mLock) {
                return mPackageName;
            }
        }

        public int getFrontUid() {
            synchronized (mLock) {
                return mUid;
            }
        }

        /**
         * Registration and notification share mLock, so the listener lists cannot change while
         * setFront iterates them.
         */
        public void registerFrontPackageListener(FrontPackageListener pl) {
            synchronized (mLock) {
                if (!packageListeners.contains(pl)) {
                    packageListeners.add(pl);
                }
            }
        }

        public void registerFrontActivityListener(FrontActivityListener al) {
            synchronized (mLock) {
                if (!activityListeners.contains(al)) {
                    activityListeners.add(al);
                }
            }
        }

        public void unregisterFrontPackageListener(FrontPackageListener pl) {
            synchronized (mLock) {
                packageListeners.remove(pl);
            }
        }

        public void unregisterFrontActivityListener(FrontActivityListener al) {
            synchronized (mLock) {
                activityListeners.remove(al);
            }
        }

        private void notifyPackageChangedLocked(String packageName, int uid, int pid,
                String lpackageName, int luid, int lpid) {
            if (DEBUG_ONEPLUS) {
                Slog.d(TAG, "notifyPackageChange " + lpackageName + " -> " + packageName);
            }
            for (FrontPackageListener pl : packageListeners) {
                pl.frontPackageChanged(packageName, uid, pid, lpackageName, luid, lpid);
            }
        }

        private void notifyActivityChangedLocked(String activityName, String packageName,
                int uid, int pid) {
            for (FrontActivityListener al : activityListeners) {
                al.frontActivityChanged(activityName, packageName, uid, pid);
            }
        }

        public interface FrontPackageListener {
            void frontPackageChanged(String packageName, int uid, int pid,
                    String lastPackageName, int lastUid, int lastPid);
        }

        public interface FrontActivityListener {
            void frontActivityChanged(String activityName, String packageName, int uid, int pid);
        }

        /**
         * Prints the stored front state and listener counts under mLock for a consistent snapshot.
         */
        public void dump(PrintWriter pw) {
            pw.println("FrontMonitor:");
            synchronized (mLock) {
                pw.println("  front info: " + mPackageName);
                pw.println("    Uid=" + mUid + ", Pid=" + mPid);
                pw.println("    frontActivity=" + mActivityName);
                pw.println("  activityListeners size=" + activityListeners.size());
                pw.println("  packageListeners size=" + packageListeners.size());
            }
        }
    }

    // dumpsys activity log util help
    private void dumpUtil(PrintWriter pw, String[] args) {
        // Depends on the caller having checked that args has exactly three entries. args[2] picks
        // the section, and any other value prints the help text.
        if ("fw".equals(args[2])) {
            OnePlusTouchWinJudge.getInstance().dump(pw);
        } else if ("front".equals(args[2])) {
            OnePlusFrontMonitor.getInstance().dump(pw);
        } else {
            pw.println("********************** Help begin:**********************");
            pw.println("1 dump all floating windows");
            pw.println("cmd: dumpsys activity log util fw");
            pw.println("----------------------------------");
            pw.println("2 dump front monitor");
            pw.println("cmd: dumpsys activity log util front");
            pw.println("********************** Help end.  **********************");
        }
    }

    /**
     * Intercepts three-argument commands whose second argument is util, such as log util fw, and
     * hands every other command to the activity manager log configuration.
     */
    public void dynamicallyConfigAMSLogTag(PrintWriter pw, String[] args, int opti) {
        if (args.length == 3 && "util".equals(args[1])) {
            dumpUtil(pw, args);
            return;
        }

        ActivityManagerServiceDynamicLogConfig.dynamicallyConfigLogTag(pw, args, opti);
    }

    /**
     * Returns the display configuration's own result.
     */
    public boolean dynamicallyConfigDisplayLogTag(PrintWriter pw, String[] args) {
        return DisplayManagerServiceDynamicLogConfig.dynamicallyConfigLogTag(pw, args);
    }

    public void dynamicallyConfigPMSLogTag(PrintWriter pw, String[] args, int opti) {
        PackageManagerServiceDynamicLogConfig.dynamicallyConfigLogTag(pw, args, opti);
    }

    public void dynamicallyConfigWMSLogTag(PrintWriter pw, String[] args, int opti) {
        WindowManagerServiceDynamicLogConfig.dynamicallyConfigLogTag(pw, args, opti);
    }
}
