/*
 * Routes activity-manager hooks for background freezing to a backend that is built only when
 * initInstance runs. Until then every hook does nothing, and every query returns a fixed default.
 * After that, most calls go to the shared OnePlusBackgroundFrozen instance. Broadcast, display and
 * process decisions go to static members of OnePlusBackgroundFrozenPolicy, screen state goes to
 * the front-monitor singleton, and the idle-service check goes to a static OnePlusBackgroundFrozen
 * method. Callers must run initInstance before any other hook if they want it to take effect.
 */
package com.android.server.am;

import android.content.Intent;
import android.content.pm.IPackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.display.IDisplayManagerCallback;
import android.os.Build;
import android.util.Slog;

import com.android.server.OnePlusUtil;
import com.android.server.wm.ActivityTaskManagerService;
import com.ixlalor.server.OnePlusDeviceIdleController;

import java.io.PrintWriter;

/**
 * Stateless apart from the init flag and the backend reference: each override is a guard on
 * mInited followed by one delegation, so behaviour lives in the delegates.
 */
public class OpBGFrozen implements IOpBGFrozen {
    private static final String TAG = "OpBGFrozen";
    private static final boolean DEBUG_ONEPLUS = Build.IS_DEBUGGABLE;

    /**
     * Written only by initInstance and read by every other method. While false, nothing below
     * touches mOnePlusBackgroundFrozen or the policy classes.
     */
    private boolean mInited = false;

    /**
     * Obtained from the static OnePlusBackgroundFrozen.initInstance. Read only after mInited is
     * true, when it has been assigned.
     */
    private OnePlusBackgroundFrozen mOnePlusBackgroundFrozen;

    @Override
    public void initInstance(ActivityManagerService ams, ActivityTaskManagerService atms,
                IPackageManager packageManager) {
        Slog.d(TAG, "===initInstance=== Start");
        // The backend is created from the activity manager before the idle controller is given the
        // context, so both exist by the time the flag is raised.
        mOnePlusBackgroundFrozen = OnePlusBackgroundFrozen.initInstance(ams);
        OnePlusDeviceIdleController.initEnv(ams.mContext, ams);
        // Set last, after both setup calls return. If either call throws, the flag stays false and
        // all hooks keep their uninitialised defaults.
        mInited = true;
        Slog.d(TAG, "===initInstance=== End");
    }

    @Override
    public void addProc(int uid, int pid, ProcessRecord proc) {
        // Void hooks like this one return silently before init, so process add and remove events
        // sent earlier are never recorded by the backend.
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.addProc(uid, pid, proc);
    }

    @Override
    public void removeProc(int uid, int pid) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.removeProc(uid, pid);
    }

    @Override
    public boolean shellCommand(String cmd, int opti, String[] argss, PrintWriter pw) {
        // Reporting false before init lets the caller treat the command as unhandled.
        if (!mInited) {
            return false;
        }
        // Only the exact command "OPBF" is handled: it dumps backend state with the remaining
        // arguments. Any other command returns false so the caller can look for another handler.
        if ("OPBF".equals(cmd)) {
            mOnePlusBackgroundFrozen.dump(pw, argss);
            return true;
        }
        return false;
    }

    @Override
    public void receiveBroadcastEvent(int uid, int pid, boolean performReceive, boolean hasTimeout, Intent intent) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.receiveBroadcastEvent(uid, pid, performReceive, hasTimeout, intent);
    }

    @Override
    public void updateImportantUids(ConnectionRecord cr, ProcessRecord app) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.updateImportantUids(cr, app);
    }

    @Override
    public void updateImportantUids(ProcessRecord client, ProcessRecord host) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.updateImportantUids(client, host);
    }

    @Override
    public void clearImportantUids() {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.clearImportantUids();
    }

    @Override
    public void updateLastImportantUidsIfNeeded() {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.updateLastImportantUidsIfNeeded();
    }

    @Override
    public void startProcessEvent(ProcessRecord app, int uid) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.startProcessEvent(app, uid);
    }

    @Override
    public void triggerResume(int uid, String reason) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.triggerResume(uid, reason);
    }

    @Override
    public void triggerForKernel(int type, int callingPid, int callingUid, String data, int code) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.triggerForKernel(type, callingPid, callingUid, data, code);
    }

    @Override
    public boolean isUidFrozen(int uid) {
        // Before init no uid counts as frozen, so callers go on as if freezing were off.
        if (!mInited) {
            return false;
        }
        return mOnePlusBackgroundFrozen.isUidFrozen(uid);
    }

    @Override
    public boolean isUidImperceptible(int uid) {
        if (!mInited) {
            return false;
        }
        return mOnePlusBackgroundFrozen.isUidImperceptible(uid);
    }

    @Override
    public void checkTimeoutBegin(int errCode, int uid, int pid) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.checkTimeoutBegin(errCode, uid, pid);
    }

    @Override
    public void bumpServiceEvent(int uid, int pid, boolean executing, String why) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.bumpServiceEvent(uid, pid, executing, why);
    }

    @Override
    public void clientConnectionRemoveEvent(int provider, int clientUid) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.clientConnectionRemoveEvent(provider, clientUid);
    }

    @Override
    public void serviceTimeoutEvent(int uid, int pid, String why) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.serviceTimeoutEvent(uid, pid, why);
    }

    @Override
    public boolean checkBroadcastIsPackageCanStart(BroadcastQueue queue, ResolveInfo get, BroadcastRecord r) {
        // Permission-style checks default to true before init: here the broadcast may start its
        // target package. After init the answer comes from the static broadcast policy, not the
        // backend instance.
        if (!mInited) {
            return true;
        }
        return OnePlusBackgroundFrozenPolicy.OnePlusBroadcastPolicy.checkBroadcastIsPackageCanStart(queue, get, r);
    }

    @Override
    public void broadcastTimeoutEvent(int uid, int pid, Intent intent) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.broadcastTimeoutEvent(uid, pid, intent);
    }

    @Override
    public boolean getEnable() {
        // False before init, matching isUidFrozen and isUidImperceptible, so the feature reads as
        // off until the backend exists.
        if (!mInited) {
            return false;
        }
        return mOnePlusBackgroundFrozen.getEnable();
    }

    @Override
    public void addDisplayCallback(int uid, int pid, IDisplayManagerCallback callback) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.addDisplayCallback(uid, pid, callback);
    }

    @Override
    public void removeDisplayCallback(int uid, int pid) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.removeDisplayCallback(uid, pid);
    }

    @Override
    public void updateDisplayEvent(int displayId, int displayState) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.updateDisplayEvent(displayId, displayState);
    }

    @Override
    public boolean isDeliverDisplayChange(int group) {
        // True before init, so display changes are always delivered. Afterwards the static display
        // policy decides per group.
        if (!mInited) {
            return true;
        }
        return OnePlusBackgroundFrozenPolicy.OnePlusDisplayPolicy.isDeliverDisplayChange(group);
    }

    @Override
    public void checkTimeoutEnd(int event) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.checkTimeoutEnd(event);
    }

    @Override
    public void permRequestDecEvent(int uid) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.permRequestDecEvent(uid);
    }

    @Override
    public void screenStateChangedEvent(boolean on) {
        if (!mInited) {
            return;
        }
        // Screen state goes to the front-monitor singleton, not the backend, but it is still held
        // back until init like every other hook.
        OnePlusUtil.OnePlusFrontMonitor.getInstance().screenStateChangedEvent(on);
    }

    @Override
    public boolean checkProcessCanRestart(ProcessRecord app) {
        if (!mInited) {
            // Process restarts are allowed before init. After init the static process policy
            // decides.
            return true;
        }
        return OnePlusBackgroundFrozenPolicy.OnePlusProcessPolicy.checkProcessCanRestart(app);
    }

    @Override
    public void checkAppInLaunchingProviders(ProcessRecord app) {
        if (!mInited) {
            return;
        }
        // Handled by the static process policy rather than the instance, and skipped entirely
        // before init.
        OnePlusBackgroundFrozenPolicy.OnePlusProcessPolicy.checkAppInLaunchingProviders(app);
    }

    @Override
    public void contentNotifyResumeEvent(int uid, boolean onObserver) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.contentNotifyResumeEvent(uid, onObserver);
    }

    @Override
    public void mediaProjectionEvent(int uid, boolean on) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.mediaProjectionEvent(uid, on);
    }

    @Override
    public void virtualDeviceChangeEvent(int uid, boolean on, String uniqueId) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.virtualDeviceChangeEvent(uid, on, uniqueId);
    }

    @Override
    public void importantProviderChangeEvent(int provider, boolean isAdd, ProcessRecord client) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.importantProviderChangeEvent(provider, isAdd, client);
    }

    @Override
    public void bindServiceLockedEvent(ProcessRecord g, Intent intent, ServiceRecord s, String callingPackage) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.bindServiceLockedEvent(g, intent, s, callingPackage);
    }

    @Override
    public boolean isResStopServiceForIdle(int uid, String pkgName, String serviceName) {
        // Calls a static method on OnePlusBackgroundFrozen, so it does not use
        // mOnePlusBackgroundFrozen. It is still gated by the flag and returns false until
        // initInstance has run.
        if (!mInited) {
            return false;
        }
        return OnePlusBackgroundFrozen.isResStopServiceForIdle(uid, pkgName, serviceName);
    }
}
