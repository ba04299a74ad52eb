/*
 * Holds bookkeeping for one app process: identity fixed at construction (uid, pid, process and
 * package name, owning AppRecord), a bitmask of state flags, a cached PSS value, and two counters
 * for notifications and floating windows. The flag word is changed with a plain read-modify-write
 * and takes no lock. PSS is guarded by its own lock object and both counters by this object's
 * monitor, so the three kinds of state never share a lock. hasNoClearNotify and hasFloatWin read
 * flag bits, not the counters.
 */
package com.android.server.am;

import android.os.Debug;

class ProcRecord {

    // persistent Application
    boolean mIsPersist = false;

    // process pid
    public final int mPid; // this process pid

    //is using Audio
    public final static int FLAG_USING_AUDIO = 1 << 1;

    //is using Video
    public final static int FLAG_USING_VIDEO = 1 << 2;

    //is main process
    public final static int FLAG_MAIN_PROCESS = 1 << 3;

    //is front process
    public final static int FLAG_IS_FRONT_PROCESS = 1 << 11;

    //has no clear notification
    public final static int FLAG_HAS_NO_CLEAR_NOTIFICATION_PROCESS = 1 << 13;

    //has float window
    public final static int FLAG_HAS_FLOAT_WIN_PROCESS = 1 << 19;

    //front activity
    public final static int FLAG_IS_FRONT_ACTIVITY = 1 << 29;

    //this is isolated pid
    public final static int FLAG_IS_ISOLATED = 1 << 30;

    /**
     * Bitmask of the FLAG_ constants, and several may be set at once; for example, audio plus main
     * process gives 2 | 8 = 10.
     */
    public int mFlag;

    public final AppRecord mAppRecord;

    public long mPss;

    //process uid
    public final int mUid;

    //application's process name
    public final String mProcName;

    //application's packageName
    public final String mPackageName;

    private int mNotifyCount = 0;

    private int mFloatWinCount = 0;

    /**
     * Guards mPss only. It is kept apart from this object's monitor, so a PSS refresh does not
     * hold the lock the counter methods use.
     */
    private final Object mPssLock = new Object();

    public ProcRecord(int uid, int pid, String pname, String packageName, boolean isPersist, AppRecord ar) {
        mUid = uid;
        mPid = pid;
        mProcName = pname;
        mIsPersist = isPersist;
        mAppRecord = ar;
        mPackageName =  packageName;
    }

    /**
     * Takes the uid from ar.mUid, so ar must not be null here.
     */
    public ProcRecord(int pid, String pname,  String packageName, boolean isPersist, AppRecord ar) {
        this(ar.mUid, pid, pname, packageName,  isPersist, ar);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ProcRecord { ").append("uid=").append(mUid).append(", pkg=").append(mPackageName)
          .append(", pid=").append(mPid).append(", procName=").append(mProcName).append(" }");
        return sb.toString();
    }

    /**
     * get mPid
     */
    public int getPid() {
        return mPid;
    }

    /**
     * get Process's Flag
     */
    public int getFlag() {
        return mFlag;
    }

    /**
     * get Process's Pss
     */
    public long getPss() {
        synchronized (mPssLock) {
            return mPss;
        }
    }

    /**
     * Sets the given bits without touching the others and without locking; for example, mFlag 8
     * with FLAG_USING_AUDIO (2) becomes 10.
     */
    void addFlagLocked(int flag) {
        this.mFlag |= flag;
    }

    /**
     * Clears only the given bits: with mFlag 10, removing FLAG_MAIN_PROCESS (8) leaves 2. Clearing
     * a bit that is not set changes nothing.
     */
    void removeFlagLocked(int flag) {
        this.mFlag &= ~flag;
    }

    /**
     * Re-reads the PSS for mPid from the system and stores it under mPssLock. getPss returns this
     * cached value until the next call.
     */
    public void notePSSChanged() {
        synchronized (mPssLock) {
            mPss = Debug.getPss(mPid, null, null);
        }
    }

    public String getPackageName(){
        return mPackageName;
    }

    void addNotifyCount() {
        synchronized (this) {
            mNotifyCount++;
        }
    }

    /**
     * Not clamped, so a call at zero leaves -1; resetShowingCount is the only way back to zero.
     */
    void minuesNotifyCount() {
        synchronized (this) {
            mNotifyCount--;
        }
    }

    int getNotifyCount() {
        synchronized (this) {
            return mNotifyCount;
        }
    }

    void resetShowingCount() {
        synchronized (this) {
            mNotifyCount = 0;
        }
    }

    /**
     * Tests the flag bit only and is independent of mNotifyCount.
     */
    boolean hasNoClearNotify() {
        return (mFlag & FLAG_HAS_NO_CLEAR_NOTIFICATION_PROCESS) != 0;
    }

    void addFloatWinCount() {
        synchronized (this) {
            mFloatWinCount++;
        }
    }

    void minuesFloatWinCount() {
        synchronized (this) {
            mFloatWinCount--;
        }
    }

    int getFloatWinCount() {
        synchronized (this) {
            return mFloatWinCount;
        }
    }

    void resetFloatWinCount() {
        synchronized (this) {
            mFloatWinCount = 0;
        }
    }

    /**
     * Tests the flag bit only and is independent of mFloatWinCount.
     */
    boolean hasFloatWin() {
        return (mFlag & FLAG_HAS_FLOAT_WIN_PROCESS) != 0;
    }
}
