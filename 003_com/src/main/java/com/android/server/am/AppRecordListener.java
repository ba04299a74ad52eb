/*
 * Supplies an empty implementation of every IAppRecord callback, so a listener can extend it and
 * override only the events it wants. Each method body is empty, so any callback that a subclass
 * does not override is dropped without effect. AppRecordTest builds its listeners this way and
 * registers them through AppRecordManager.registerListener with a ListenerType.
 */
package com.android.server.am;

/**
 * A subclass sees only the callbacks it overrides, so adding a method to IAppRecord needs an empty
 * body here as well, or every subclass would have to implement it.
 */
public class AppRecordListener implements IAppRecord {
    private final static String TAG = "AppRecordListener";

    @Override
    public void noteGpsChanged(int uid, String packageName, boolean using) {
    }

    @Override
    public void noteSensorChanged(int uid, boolean using) {
    }

    @Override
    public void noteRegPSensorChanged(int uid, boolean reg) {
    }

    /**
     * The two audio overloads are separate methods, one carrying the pid and one not, so a
     * subclass that wants both forms must override each; the video pair below works the same way.
     */
    @Override
    public void noteAudioChanged(int uid, int pid, boolean using) {
    }

    @Override
    public void noteAudioChanged(int uid, boolean using) {
    }

    @Override
    public void noteTrafficChanged(int uid, String packageName, boolean using) {
    }

    @Override
    public void noteTrafficHighChanged(int uid, String packageName, boolean using) {
    }

    @Override
    public void noteVideoChanged(int uid, int pid, boolean using) {
    }

    @Override
    public void noteVideoChanged(int uid, boolean using) {
    }

    @Override
    public void noteCameraChanged(int uid, boolean using) {
    }

    @Override
    public void noteFlashlightChanged(int uid, boolean using) {
    }

    @Override
    public void noteVibratorChanged(int uid, boolean using) {
    }

    @Override
    public void noteProcStateChanged(int uid, int procState) {
    }

    @Override
    public void noteUidStateChanged(int uid, int state) {
    }

    @Override
    public void notePSSChanged(int uid, int pid) {
    }

    @Override
    public void notePredctionAppChanged(String packageName, boolean isPredctionApp) {
    }

    @Override
    public void noteHighUsedAppChanged(String packageName, boolean isHighUsedApp) {
    }

    @Override
    public void noteFreezeStateChange(int uid, boolean isFreeze) {
    }

    /**
     * Reports a process starting or going away; isProcessStart tells which, and killReason and
     * diedAdj travel with it. This default ignores all of them.
     */
    @Override
    public void noteProcessStateChanged(int uid, int pid, String pkg, String procName,
                                        boolean isProcessStart, int killReason, int diedAdj) {
    }

    /**
     * Receives the package, uid and pid now in front together with a second set prefixed with l;
     * the default ignores both sets.
     */
    @Override
    public void noteFrontPackageChanged(
            String packageName, int uid, int pid,
            String lpackageName, int luid, int lpid) {
    }

    @Override
    public void noteUserLockAppChanged(String packageName, int uid, boolean isUserLock) {
    }

    @Override
    public void noteNotificationChanged(String packageName, int uid, int pid, boolean isNoClear) {
    }

    @Override
    public void noteFloatWindowChange(String packageName, int uid, int pid, boolean hasFloatWin) {
    }

    @Override
    public void noteBluetoothConnectedChanged(String packageName, boolean using) {
    }

    @Override
    public void noteFrontActivityChanged(final String activityName, final String packageName,
                                         int uid, int pid) {
    }
}
