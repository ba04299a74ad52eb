/*
 * Gate checks and state updates for component starts. Each can...Go method answers for one kind of
 * start: activity, service, receiver, provider, instrumentation, notification listener, process or
 * job. The other methods report state: accessibility services, widgets, the current IME and
 * wallpaper, high power usage packages, the GMS action set and app deaths.
 */
package com.android.server.am;

import android.app.IApplicationThread;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManagerInternal;
import android.util.ArrayMap;
import android.view.WindowManager;
import com.android.server.pm.pkg.AndroidPackage;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The auto-start control hooks as the activity manager, ActiveServices, the job scheduler and the
 * window manager call them before a component may start; OnePlusStartAppControl implements it.
 */
public interface IOpStartAppControl {
    /**
     * initAms and initPackages take the activity manager, and the package manager together with
     * its package map.
     */
    void initAms(ActivityManagerService ams);
    void initPackages(PackageManagerInternal pms, ArrayMap<String, AndroidPackage> packages);
    void updateGMSActionSet(List<String> actionList);
    void updateGMSRestrict(boolean enable);
    boolean canActivityGo(String callerPackage, int callerUid, Intent intent, ActivityInfo callee);
    boolean canServiceGo(String callerPackage, int callerUid, Intent intent, ServiceRecord callee);
    boolean canReceiverGo(BroadcastRecord r, ProcessRecord calleeProcess);
    boolean canProviderGo(String callerPackage, int callerUid, String auth, ContentProviderRecord callee);
    boolean isInSyncList(String name);
    boolean canInstrumentationGo(ComponentName name, int callerUid);
    boolean canNotificationListenerServiceGo(ComponentName compName);
    boolean canProcGo(ProcessRecord app, String hostingType);
    void addAccessibilityService(ComponentName name);
    void removeAccessibilityService(ComponentName name);
    void updateWidgetComponent(ComponentName component, boolean add);
    /**
     * Job methods type the job and the job context as Object, so the interface names no job
     * scheduler class; getJobTimeout returns a long.
     */
    boolean canJobSchedulerGo(Object job);
    void reportRestrictJob(Object job, long waitTime);
    boolean isJobRestrict(Object job);
    void startJobMonitoring(Object jsc, Object job);
    void stopJobMonitoring(Object jsc, Object job);
    long getJobTimeout();
    boolean canScheduleServiceRestart(ProcessRecord r);
    void handleAppKilledLocked(ProcessRecord r);
    boolean skipBroadcast(String callerPackage, int callerUid, Intent intent);
    void dispatchBlockedAuthes(IApplicationThread thread, String callerPackage);
    /**
     * High power usage packages and accessibility services each come as a single-item update and
     * as a bulk one taking a collection or set.
     */
    void updateHighPowerUsagePackage(String packageName);
    void updateHighPowerUsagePackages(Collection<String> packages);
    boolean isOnePixelWindow(WindowManager.LayoutParams params);
    void appBecomeVisible(int uid);
    void activityFinished(ActivityInfo activity);
    void setCurrentIME(String packageName);
    void setCurrentWallpaper(String packageName);
    void updateAccessibilityService(Set<ComponentName> names);
}
