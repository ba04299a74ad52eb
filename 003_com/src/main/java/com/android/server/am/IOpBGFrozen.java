/*
 * Entry points that the activity manager feeds with process lifecycle, broadcast, service,
 * provider, display and screen events, mostly keyed by uid and pid. It asks for decisions through
 * boolean queries such as isUidFrozen, checkProcessCanRestart and checkBroadcastIsPackageCanStart.
 * initInstance takes the activity manager, the task manager and the package manager.
 */
package com.android.server.am;

import android.content.Intent;
import android.content.pm.IPackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.display.IDisplayManagerCallback;
import com.android.server.wm.ActivityTaskManagerService;
import java.io.PrintWriter;

/**
 * The background freezer hooks as the activity manager calls them (process, broadcast, service,
 * provider and display events, queries); OpBGFrozen implements it.
 */
public interface IOpBGFrozen {
    void initInstance(ActivityManagerService ams, ActivityTaskManagerService atms, IPackageManager packageManager);
    /**
     * addProc and removeProc pair on the same uid and pid; removeProc takes no process record.
     */
    void addProc(int uid, int pid, ProcessRecord proc);
    void removeProc(int uid, int pid);
    boolean shellCommand(String cmd, int opti, String[] argss, PrintWriter pw);
    void receiveBroadcastEvent(int uid, int pid, boolean performReceive, boolean hasTimeout, Intent intent);
    /**
     * There are two ways to report an important uid link: from a service connection record and its
     * app, or from a client and host process. clearImportantUids and
     * updateLastImportantUidsIfNeeded take no arguments.
     */
    void updateImportantUids(ConnectionRecord cr, ProcessRecord app);
    void updateImportantUids(ProcessRecord client, ProcessRecord host);
    void clearImportantUids();
    void updateLastImportantUidsIfNeeded();
    void startProcessEvent(ProcessRecord app, int uid);
    void triggerResume(int uid, String reason);
    void triggerForKernel(int type, int callingPid, int callingUid, String data, int code);
    boolean isUidFrozen(int uid);
    boolean isUidImperceptible(int uid);
    /**
     * checkTimeoutBegin takes an error code, uid and pid, while checkTimeoutEnd further down takes
     * only an event code.
     */
    void checkTimeoutBegin(int errCode, int uid, int pid);
    void bumpServiceEvent(int uid, int pid, boolean executing, String why);
    void clientConnectionRemoveEvent(int provider, int clientUid);
    void serviceTimeoutEvent(int uid, int pid, String why);
    boolean checkBroadcastIsPackageCanStart(BroadcastQueue queue, ResolveInfo get, BroadcastRecord r);
    void broadcastTimeoutEvent(int uid, int pid, Intent intent);
    boolean getEnable();
    /**
     * Display callbacks are added per uid and pid together with the callback, and removed by uid
     * and pid alone.
     */
    void addDisplayCallback(int uid, int pid, IDisplayManagerCallback callback);
    void removeDisplayCallback(int uid, int pid);
    void updateDisplayEvent(int displayId, int displayState);
    boolean isDeliverDisplayChange(int group);
    void checkTimeoutEnd(int event);
    void permRequestDecEvent(int uid);
    void screenStateChangedEvent(boolean on);
    boolean checkProcessCanRestart(ProcessRecord app);
    void checkAppInLaunchingProviders(ProcessRecord app);
    void contentNotifyResumeEvent(int uid, boolean onObserver);
    void mediaProjectionEvent(int uid, boolean on);
    void virtualDeviceChangeEvent(int uid, boolean on, String uniqueId);
    void importantProviderChangeEvent(int provider, boolean isAdd, ProcessRecord client);
    void bindServiceLockedEvent(ProcessRecord g, Intent intent, ServiceRecord s, String callingPackage);
    boolean isResStopServiceForIdle(int uid, String pkgName, String serviceName);
}
