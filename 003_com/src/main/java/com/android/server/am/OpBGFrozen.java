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
 * Facade that forwards each hook to OnePlusBackgroundFrozen or its policy classes, but only after
 * initInstance has run. Before that, every void hook does nothing, queries answer false, and
 * permission checks answer true, so callers are never blocked by an uninitialised instance.
 */
public class OpBGFrozen implements IOpBGFrozen {
    private static final String TAG = "OpBGFrozen";
    private static final boolean DEBUG_ONEPLUS = Build.DEBUG_ONEPLUS;

    private boolean mInited = false;

    private OnePlusBackgroundFrozen mOnePlusBackgroundFrozen;

    @Override
    public void initInstance(ActivityManagerService ams, ActivityTaskManagerService atms,
                IPackageManager packageManager) {
        Slog.d(TAG, "===initInstance=== Start");
        mOnePlusBackgroundFrozen = OnePlusBackgroundFrozen.initInstance(ams);
        OnePlusDeviceIdleController.initEnv(ams.mContext, ams);
        // Set only after both init steps return, so if either throws, the instance stays in the
        // pass-through state.
        mInited = true;
        Slog.d(TAG, "===initInstance=== End");
    }

    @Override
    public void addProc(int uid, int pid, ProcessRecord proc) {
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
        if (!mInited) {
            return false;
        }
        if ("OPBF".equals(cmd)) {
            mOnePlusBackgroundFrozen.dump(pw, argss);
            return true;
        }
        return false;
    }

    @Override
    public void receiveBroadcastEvent(int uid, int pid, boolean background, boolean processInFg, Intent intent) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.receiveBroadcastEvent(uid, pid, background, processInFg, intent);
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
    public void triggerForKernel(int event, int fromPid, int toUid, String rpcName, int rpcCode) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.triggerForKernel(event, fromPid, toUid, rpcName, rpcCode);
    }

    @Override
    public boolean isUidFrozen(int uid) {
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
    public void checkTimeoutBegin(int event, int pid, int uid) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.checkTimeoutBegin(event, pid, uid);
    }

    @Override
    public void bumpServiceEvent(int proc, int servicePid, boolean foreground, String packageName) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.bumpServiceEvent(proc, servicePid, foreground, packageName);
    }

    @Override
    public void clientConnectionRemoveEvent(int hostPid, int clientPid) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.clientConnectionRemoveEvent(hostPid, clientPid);
    }

    @Override
    public void serviceTimeoutEvent(int callPid, int uid, String reason) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.serviceTimeoutEvent(callPid, uid, reason);
    }

    @Override
    public boolean checkBroadcastIsPackageCanStart(BroadcastQueue queue, ResolveInfo get, BroadcastRecord r) {
        if (!mInited) {
            return true;
        }
        // Static policy call; it does not use mOnePlusBackgroundFrozen, only the init flag.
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
    public void removeDisplayCallback(int pid, int uid) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.removeDisplayCallback(pid, uid);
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
    public void permRequestDecEvent(int pid) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.permRequestDecEvent(pid);
    }

    @Override
    public void screenStateChangedEvent(boolean on) {
        if (!mInited) {
            return;
        }
        // Goes to the front-monitor singleton rather than mOnePlusBackgroundFrozen, yet is still
        // gated on init.
        OnePlusUtil.OnePlusFrontMonitor.getInstance().screenStateChangedEvent(on);
    }

    @Override
    public boolean checkProcessCanRestart(ProcessRecord app) {
        if (!mInited) {
            return true;
        }
        return OnePlusBackgroundFrozenPolicy.OnePlusProcessPolicy.checkProcessCanRestart(app);
    }

    @Override
    public void checkAppInLaunchingProviders(ProcessRecord app) {
        if (!mInited) {
            return;
        }
        // Runs only after init, like the restart check above it.
        OnePlusBackgroundFrozenPolicy.OnePlusProcessPolicy.checkAppInLaunchingProviders(app);
    }

    @Override
    public void contentNotifyResumeEvent(int pid, boolean stable) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.contentNotifyResumeEvent(pid, stable);
    }

    @Override
    public void mediaProjectionEvent(int pid, boolean started) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.mediaProjectionEvent(pid, started);
    }

    @Override
    public void virtualDeviceChangeEvent(int pid, boolean increase, String devName) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.virtualDeviceChangeEvent(pid, increase, devName);
    }

    @Override
    public void importantProviderChangeEvent(int uid, boolean increase, ProcessRecord proc) {
        if (!mInited) {
            return;
        }
        mOnePlusBackgroundFrozen.importantProviderChangeEvent(uid, increase, proc);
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
        if (!mInited) {
            return false;
        }
        // Calls a static method and does not use mOnePlusBackgroundFrozen, but still returns false
        // until init has run.
        return OnePlusBackgroundFrozen.isResStopServiceForIdle(uid, pkgName, serviceName);
    }
}
