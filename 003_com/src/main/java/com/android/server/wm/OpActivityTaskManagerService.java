/*
 * Holds the activity task manager and window manager references and acts on resumed activities.
 * setResumedActivityUncheckLocked reads the options that OpActivityStarter.updateOutActivity left
 * on a record and pushes a remote-input draft flag to the display content stub; it needs
 * setWindowManager first, or the flag is never pushed. isKeyguardGoingAway and
 * getTopRunningPackageName read through the stored task manager, so init must have run before
 * either.
 */
package com.android.server.wm;

import android.app.ActivityOptions;
import android.os.Build;
import android.util.OpFeatures;
import android.util.Slog;
import android.view.Display;

import com.android.server.am.ActivityManagerServiceInjector;
import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;

public class OpActivityTaskManagerService implements IOpActivityTaskManagerService {
    private static final String TAG = "OpActivityTaskManagerService";
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;

    private ActivityTaskManagerService mActivityTaskManager = null;

    private WindowManagerService mWindowManager = null;
    /**
     * Plain flag set and read through the two recents accessors; nothing else here changes it.
     */
    private boolean isStartActivityFromRecents = false;

    public void init(ActivityTaskManagerService atm) {
        mActivityTaskManager = atm;
    }

    public void setWindowManager(WindowManagerService wm) {
        mWindowManager = wm;
    }

    public void setResumedActivityUncheckLocked(ActivityRecord r) {
        // Under feature 39 the component is reported in short flattened form, such as
        // "com.example/.Main".
        if (OpFeatures.isSupport(new int[]{39}) && r.mActivityComponent != null) {
            ActivityManagerServiceInjector.getInstance().setPCBVisibility(r.mActivityComponent.flattenToShortString());
        }
        if (mWindowManager != null) {
            // Every resume pushes a value, so a record without the marker resets the flag to
            // false; it is true only when the pending options' package name equals the marker
            // string.
            boolean bNDraft = false;
            if (ActivityRecordExt.of(r).mPendingOptionsFromNewActivityRecord != null) {
                ActivityOptions curOptions = ActivityRecordExt.of(r).mPendingOptionsFromNewActivityRecord;
                String packageName = curOptions.getPackageName();
                if (DEBUG) {
                    Slog.v(TAG, "setResumedActivityUncheckLocked(): getPackageName=" + packageName);
                }
                if ("OP_EXTRA_REMOTE_INPUT_DRAFT".equals(packageName)) {
                    bNDraft = true;
                }
                setBooleanNotificationRemoteInputeDraft(bNDraft);
            } else {
                if (DEBUG) {
                    Slog.v(TAG, "setResumedActivityUncheckLocked(): pendingOptions=null");
                }
                setBooleanNotificationRemoteInputeDraft(bNDraft);
            }
        }
    }

    /** What the window manager did with the flag: the display content keeps it on its focused app. */
    private static void setBooleanNotificationRemoteInputeDraft(boolean value) {
        // If the stub lookup yields null, the value is dropped without any log.
        IOpDisplayContent dc = (IOpDisplayContent) OneplusContextStub.queryInterface(
                IOneplusContextStub.EStubType.oneplus_displaycontent);
        if (dc != null) {
            dc.setBooleanNotificationRemoteInputeDraft(value);
        }
    }

    public void setStartActivityFromRecents(boolean flag) {
        if (DEBUG) {
            Slog.v(TAG, "setStartActivityFromRecents(): flag=" + flag);
        }
        this.isStartActivityFromRecents = flag;
    }

    public boolean getStartActivityFromRecents() {
        if (DEBUG) {
            Slog.v(TAG, "getStartActivityFromRecents(): isStartActivityFromRecents=" + this.isStartActivityFromRecents);
        }
        return this.isStartActivityFromRecents;
    }

    public boolean isKeyguardGoingAway() {
        // Asks about the default display only.
        return mActivityTaskManager.mTaskSupervisor
                   .getKeyguardController().isKeyguardGoingAway(Display.DEFAULT_DISPLAY);
    }

    public String getTopRunningPackageName() {
        ActivityRecord topActivity = mActivityTaskManager.getTopDisplayFocusedRootTask().topRunningActivity();
        // Null when the focused root task has no running activity on top.
        return (topActivity == null) ? null : topActivity.packageName;
    }
}
