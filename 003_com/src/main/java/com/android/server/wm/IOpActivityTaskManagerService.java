package com.android.server.wm;

/**
 * The hooks the activity task manager calls on resumes and recents starts;
 * OpActivityTaskManagerService implements it.
 */
public interface IOpActivityTaskManagerService {
    void init(ActivityTaskManagerService atm);
    void setWindowManager(WindowManagerService wm);
    void setResumedActivityUncheckLocked(ActivityRecord r);
    void setStartActivityFromRecents(boolean flag);
    boolean getStartActivityFromRecents();
    boolean isKeyguardGoingAway();
    String getTopRunningPackageName();
}
