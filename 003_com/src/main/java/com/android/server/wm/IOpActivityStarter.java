/*
 * Declares nine methods with no bodies that the implementing class must supply; any state, such as
 * what storeCallingRelation records for getBackUserIdFromStoredCallingRelation to read, lives
 * there.
 */
package com.android.server.wm;

import android.app.IApplicationThread;
import android.content.Intent;
import android.content.pm.ActivityInfo;

/**
 * The parallel (dual) app hooks as the activity starter calls them; OpActivityStarter implements it.
 */
public interface IOpActivityStarter {
    void storeCallingRelation(String targetPackageName, String callingPackageName, int callingUserId);
    ActivityInfo resolveIntentActivity(Intent intent, int resolveUserId, ActivityTaskSupervisor acitivityStackSupervisor, int startFlags, int callingUid);
    Intent toChooserActivity(Intent intent, int requestCode);
    Intent maybeAddUserIdtoIntent(int callingUid, Intent intent, int destAppUserId);
    int getBackUserIdFromStoredCallingRelation(String callingPackage, String realCallingPackage);
    /**
     * The widest signature here: the caller, the target and calling packages with their user ids,
     * the resolved ActivityInfo, the intent and the options all go in, and one boolean comes out.
     */
    boolean checkParallelAppControl(IApplicationThread caller, int requestCode, String targetPkgName, int targetUserId, String callingPackage, int callingUserId, ActivityInfo aInfo, Intent intent, SafeActivityOptions options);
    ActivityRecord updateOutActivity(ActivityRecord outActivity, ActivityRecord r);
    Intent getSourceIntent();
    void setSourceIntent(Intent source);
}
