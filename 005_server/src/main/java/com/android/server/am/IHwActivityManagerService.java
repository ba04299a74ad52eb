/*
 * Hooks that the activity manager calls around activity resume, process start and death,
 * instrumentation, OOM adjustment and message handling, plus a su white list of package names.
 */
package com.android.server.am;

import android.content.pm.ApplicationInfo;
import android.content.pm.InstrumentationInfo;
import android.os.Handler;
import android.os.Message;

public interface IHwActivityManagerService {
    /**
     * In HwActivityManagerService, add, remove and clear are posted to the given Handler rather
     * than run at once. So a getAllPackageNamesOfSuWhiteList or isInWhiteList call made right
     * after them may not see the change yet.
     */
    void addPackageNameToSuWhiteList(Handler handler, String packageName);

    void clearSuWhiteList(Handler handler);

    void forceStopPackageLocked(int appId);

    /**
     * HwActivityManagerService joins the names with commas under the list's lock.
     */
    String getAllPackageNamesOfSuWhiteList();

    void handleAppDiedLocked(ProcessRecord processRecord);

    void handleMessage(Message message);

    boolean isInWhiteList(String packageName);

    void removePackageNameFromSuWhiteList(Handler handler, String packageName);

    void resumeTopActivityInnerLocked(ActivityRecord activityRecord);

    void resumeTopActivityUncheckedLocked(boolean result, ActivityRecord activityRecord);

    void start(Handler handler);

    boolean startProcessLocked(ProcessRecord processRecord);

    void startInstrumentation(ApplicationInfo applicationInfo, InstrumentationInfo instrumentationInfo);

    void updateOomAdjLocked();
}
