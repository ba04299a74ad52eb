/*
 * Forwards app usage events from the activity manager side to the app usage registry registered as
 * oneplus_apprecord. These cover video and audio starts and stops, Bluetooth and RFCOMM use,
 * foreground package switches, user locks, notifications, floating windows and freezes. Each
 * static method looks the registry up afresh through OneplusContextStub.queryInterface and calls
 * the same-named method with the same arguments. Callers therefore hold no reference and need no
 * order of calls. When nothing is registered, the event is dropped without error.
 */
package com.android.server.am;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

/** Static entry to the app usage registry (IOpAppRecord) registered as oneplus_apprecord; no-op without it. */
public final class OpAppRecordInjector {
    /**
     * Private, so the class is used only through its static methods.
     */
    private OpAppRecordInjector() {
    }

    /**
     * The lookup runs on every call instead of being cached, so a registry that appears after the
     * first use is still reached. The cast assumes that whatever is registered under
     * oneplus_apprecord implements IOpAppRecord, and it throws ClassCastException otherwise.
     */
    private static IOpAppRecord get() {
        return (IOpAppRecord) OneplusContextStub.queryInterface(EStubType.oneplus_apprecord);
    }

    public static void noteStartVideo(int uid, int pid) {
        IOpAppRecord r = get();
        if (r != null) {
            r.noteStartVideo(uid, pid);
        }
    }

    public static void noteStopVideo(int uid, int pid) {
        IOpAppRecord r = get();
        if (r != null) {
            r.noteStopVideo(uid, pid);
        }
    }

    public static void noteStartAudio(int uid, int pid) {
        IOpAppRecord r = get();
        if (r != null) {
            r.noteStartAudio(uid, pid);
        }
    }

    public static void noteStopAudio(int uid, int pid) {
        IOpAppRecord r = get();
        if (r != null) {
            r.noteStopAudio(uid, pid);
        }
    }

    public static void noteBluetoothConnectedChanged(String packageName, boolean isConnected) {
        IOpAppRecord r = get();
        if (r != null) {
            r.noteBluetoothConnectedChanged(packageName, isConnected);
        }
    }

    public static void noteRfcommSocketToServiceRecord(int uid, int pid) {
        IOpAppRecord r = get();
        if (r != null) {
            r.noteRfcommSocketToServiceRecord(uid, pid);
        }
    }

    /**
     * The first triple is the package now in front and the second (lastPackageName, luid, lpid) is
     * the one it replaced. Both are passed through unchanged.
     */
    public static void noteFrontPackageChanged(String packageName, int uid, int pid,
            String lastPackageName, int luid, int lpid) {
        IOpAppRecord r = get();
        if (r != null) {
            r.noteFrontPackageChanged(packageName, uid, pid, lastPackageName, luid, lpid);
        }
    }

    public static void noteUserLockAppChanged(String packageName, int userid, boolean isUserLock) {
        IOpAppRecord r = get();
        if (r != null) {
            r.noteUserLockAppChanged(packageName, userid, isUserLock);
        }
    }

    public static void noteNotificationChanged(String packageName, int uid, int pid, boolean isNoClear) {
        IOpAppRecord r = get();
        if (r != null) {
            r.noteNotificationChanged(packageName, uid, pid, isNoClear);
        }
    }

    public static void noteFloatWindowChange(String packageName, int uid, int pid, boolean hasFloatWin) {
        IOpAppRecord r = get();
        if (r != null) {
            r.noteFloatWindowChange(packageName, uid, pid, hasFloatWin);
        }
    }

    /**
     * The uid and its new freeze flag go to the registry exactly as given. No state is kept here.
     */
    public static void noteFreezeStateChange(int uid, boolean isFreeze) {
        IOpAppRecord r = get();
        if (r != null) {
            r.noteFreezeStateChange(uid, isFreeze);
        }
    }
}
