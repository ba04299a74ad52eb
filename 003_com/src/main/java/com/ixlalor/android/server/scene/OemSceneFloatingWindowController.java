/*
 * Gates picture-in-picture and app-op visibility requests on a shared block flag, which a remote
 * action turns on or off through start/stop or config calls. getInstance creates the singleton
 * lazily, and until it exists the static check methods allow every request. When blocking turns
 * on, the processes owning currently tracked touch windows are killed, except those of whitelisted
 * packages. When blocking turns off, the processes recorded as refused at visibility init are
 * killed and the record is cleared. mLock guards the flag, and the static pid set is guarded by
 * its own monitor.
 */
package com.ixlalor.android.server.scene;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.android.server.OnePlusUtil;
import com.ixlalor.core.oimc.IOIMCRemoteAction;

import java.util.HashMap;
import java.util.HashSet;

public class OemSceneFloatingWindowController  {
    public static final boolean DEBUG = Build.IS_DEBUGGABLE;
    public static final String TAG = "OemSceneFloatingWindowController";

    /**
     * While this is null, canEnterPictureInPicture and canSetAppOpVisibilityLw return true, so
     * nothing is blocked before the first getInstance call.
     */
    private static OemSceneFloatingWindowController sInstance = null;
    private FloatingWindowController mFloatingWindowController;
    private Object mLock = new Object();
    /**
     * True means block mode is on; both check methods return its negation.
     */
    private boolean mBlock = false;
    private Context mContext = null;

    /**
     * Holds pids whose first visibility check was refused. It is static and shared across callers,
     * and it is emptied only when block mode turns off.
     */
    private static HashSet<Integer> processesWithFloatingWindow = new HashSet<Integer>();

    /**
     * Only the first call's context is kept; later calls return the existing instance and ignore
     * ctx.
     */
    public static OemSceneFloatingWindowController getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new OemSceneFloatingWindowController(ctx);
        }

        return sInstance;
    }

    public OemSceneFloatingWindowController(Context ctx) {
        mContext = ctx;
    }

    public FloatingWindowController getFloatingWindowController() {
		if (mFloatingWindowController == null) {
			mFloatingWindowController = new FloatingWindowController();
		}

		return mFloatingWindowController;
	}

    /**
     * onStart and config "start" enable block mode, while onStop and config "stop" disable it. Any
     * other config string is ignored, and every method returns 0.
     */
    public class FloatingWindowController extends IOIMCRemoteAction.Stub {
        @Override
        public int onStart(String[] args) {
            if (DEBUG) Log.d(TAG, "[scene] FloatingWindowController: start");
            updateFloatingWindowMode(true);

            return 0;
        }

        @Override
        public int onStop(String[] args) {
            if (DEBUG) Log.d(TAG, "[scene] FloatingWindowController: stop");
            updateFloatingWindowMode(false);

            return 0;
        }

        @Override
        public int onConfig(String config) {
            if (DEBUG) Log.d(TAG, "[scene] FloatingWindowController: config => " + config);

            switch (config) {
                case "start":
                    updateFloatingWindowMode(true);
                    break;
                case "stop":
                    updateFloatingWindowMode(false);
                    break;
                default:

                    break;
            }

            return 0;
        }
    }

    /**
     * Requests are allowed when there is no instance yet, when the package is whitelisted, or when
     * the uid is below the first application uid. For example, uid 1000 passes even while blocking
     * is on; only other apps fall through to the block flag.
     */
    public static boolean canEnterPictureInPicture(String packageName, int uid) {
        if (sInstance != null) {
            if (ZenModeObserver.whiteListInZenMode.contains(packageName)
                || uid < Process.FIRST_APPLICATION_UID) {
                return true;
            }

            return sInstance.canEnterPictureInPictureInModes(packageName, uid);
        }

        return true;
    }

    private boolean canEnterPictureInPictureInModes(String packageName, int uid) {
        boolean pinResult;
        synchronized (mLock) {
            pinResult = !mBlock;
        }
        return pinResult;
    }

    /**
     * A refused pid is remembered so it can be killed once block mode is switched off.
     */
    public static boolean canInitAppOpVisibilityLw(String packageName, int uid, int pid) {
        boolean ret = canSetAppOpVisibilityLw(packageName, uid);
        if (!ret) {
            synchronized (processesWithFloatingWindow) {
                processesWithFloatingWindow.add(pid);
            }
        }
        return ret;
    }

    public static boolean canSetAppOpVisibilityLw(String packageName, int uid) {
        // A null package name skips every check and is allowed.
        if (sInstance != null && packageName != null) {
            if (ZenModeObserver.whiteListInZenMode.contains(packageName)
                || uid < Process.FIRST_APPLICATION_UID) {
                return true;
            }

            // Fnatic mode takes precedence over the block flag: only the foreground package
            // passes, whatever mBlock holds.
            if (ESportMode.isFnaticModeOn()) {
               if (packageName.equals(com.android.server.OnePlusUtil.OnePlusFrontMonitor.getInstance().getFrontPackageName())) { // in Fnatic mode only the foreground package is allowed
                   return true;
               }
               Log.d(TAG, "Reject setAppOpVisibility in FnaticMode: "+packageName+", "+uid);
               return false;
            }

            return sInstance.canSetAppOpVisibilityLwInModes(packageName, uid);
        }

        return true;
    }

    private boolean canSetAppOpVisibilityLwInModes(String packageName, int uid) {
        boolean ret;
        synchronized (mLock) {
            ret = !mBlock;
        }
        return ret;
    }

    private void updateFloatingWindowMode(boolean on) {
        synchronized (mLock) {
            // The flag is set before any kills, so requests arriving during the loop are already
            // judged under the new mode.
            mBlock = on;
        }

        if (on) {
            // A clone is iterated rather than the live touch-window map, so the loop walks a copy
            // of the map.
            HashMap<Integer, OnePlusUtil.OnePlusTouchWinJudge.AppWindowList> visiblePids
                    = (HashMap<Integer, OnePlusUtil.OnePlusTouchWinJudge.AppWindowList>) OnePlusUtil.OnePlusTouchWinJudge.getInstance().getTouchWindow().clone();

            if (visiblePids == null) return;

            for (OnePlusUtil.OnePlusTouchWinJudge.AppWindowList list : visiblePids.values()) {
                if (ZenModeObserver.whiteListInZenMode.contains(list.mPkgName)) continue;
                for(OnePlusUtil.OnePlusTouchWinJudge.Window win : list.mWindows){ //kill the processes owning the visible windows
                    killProcess(win.mPid);

                    Log.d(TAG, "uid:"+list.mUid+" pid:"+win.mPid + " pkg:"+list.mPkgName+" w*h="+win.mW+"*"+win.mH+", kill by zen mode");
                }
            }
        } else {
            synchronized (processesWithFloatingWindow) {
                for (Integer pid : processesWithFloatingWindow) {
                    killProcess(pid);
                    Log.d(TAG, "kill "+pid+" by zen mode!");
                }

                // Clearing under the same monitor means a pid added after this point is kept for
                // the next switch-off.
                processesWithFloatingWindow.clear();
            }
        }
    }

    /**
     * Always returns 0; a failure to kill is logged and does not stop the caller's loop.
     */
    private int killProcess(int pid) {
        try{
            Process.killProcess(pid);
        }catch(Exception e){
            Log.e(TAG, "Exception# forceStopPkg: error :" + e.getMessage());
            e.printStackTrace();
        }
        return 0;
    }

}
