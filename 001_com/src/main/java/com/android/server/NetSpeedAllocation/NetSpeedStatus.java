/*
 * Holds one uid's network-speed state: package name, current and limit speed, last traffic total,
 * and text fields for a dump row. A priority counter ties removal to activity. setLimitSpeed
 * raises it to at most 2, setCurSpeed with zero lowers it to no less than 0, and canRemove reports
 * true once it is 0. Equality and hash code use only the uid.
 */
package com.android.server.NetSpeedAllocation;

public class NetSpeedStatus {
    public String mPackageName;
    public String mStartTime;
    public String mEndtime;
    public String mDroppedPackage;
    public String mDroppedBytes;

    private int mUid;
    private int mCurSpeed;
    private int mLimitSpeed;
    private long mLastTrafs;
    /**
     * Kept within 0..2 by setLimitSpeed and setCurSpeed. For example, two limits followed by two
     * zero-speed reports move it 0→1→2→1→0, which makes canRemove true.
     */
    private int mPriority;

    /**
     * Only the no-argument constructor sets these three fields to empty strings; the other
     * constructors leave them null.
     */
    public String mCommand;
    public String mLimitedReason;
    public String mReleasedReason;

    public NetSpeedStatus(int uid, String name) {
        mPackageName = "";
        mStartTime = "";
        mEndtime = "";
        mDroppedPackage = "";
        mDroppedBytes = "";
        mUid = uid;
        mPackageName = name;
    }
    public NetSpeedStatus(int uid, int curSpeed) {
        mPackageName = "";
        mStartTime = "";
        mEndtime = "";
        mDroppedPackage = "";
        mDroppedBytes = "";
        mUid = uid;
        mCurSpeed = curSpeed;
        mLastTrafs = 0;
    }

    public NetSpeedStatus(int uid) {
        mPackageName = "";
        mStartTime = "";
        mEndtime = "";
        mDroppedPackage = "";
        mDroppedBytes = "";
        mUid = uid;
        mLastTrafs =  0;
    }

    public NetSpeedStatus() {
        mPackageName = "";
        mStartTime = "";
        mEndtime = "";
        mDroppedPackage = "";
        mDroppedBytes = "";
        mUid = 0;
        mCurSpeed = 0;
        mLimitSpeed = 0;
        mLastTrafs =  0;
        mPriority = 0;
        mCommand = "";
        mLimitedReason = "";
        mReleasedReason = "";
    }

    public int getCurSpeed() {
        return mCurSpeed;
    }

    public int getLimitSpeed() {
        return mLimitSpeed;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public long getTrafs() {
        return mLastTrafs;
    }

    public int getUid() {
        return mUid;
    }

    public void setCurSpeed(int curSpeed) {
        mCurSpeed = curSpeed;
        // A nonzero speed leaves the priority unchanged, so only zero-speed reports count toward
        // removal.
        if (0 == mCurSpeed && mPriority > 0) {
            mPriority--;
        }
    }

    public void setLimitSpeed(int limitSpeed) {
        mLimitSpeed = limitSpeed;
        if (mPriority < 2) {
            mPriority++;
        }
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    // Stores the new traffic total and returns the difference to the previous one.
    public int setTrafs(long trafs) {
        long tmp = mLastTrafs;
        mLastTrafs = trafs;
        // mLastTrafs starts at 0, so the first call returns the whole total. For example, a total
        // of 1000 followed by 1500 returns 500. The long difference is narrowed to int.
        return (int)(mLastTrafs - tmp);
    }

    public void setUid(int uid) {
        mUid = uid;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("uid:");
        buffer.append(mUid);
        buffer.append(" curSpeed:");
        buffer.append(mCurSpeed);
        buffer.append(" limitSpeed:");
        buffer.append(mLimitSpeed);
        buffer.append(" lastTrafs:");
        buffer.append(mLastTrafs);
        return new String(buffer.toString());
    }

    public boolean canRemove() {
        return mPriority <= 0 ? true : false;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof NetSpeedStatus) {
            NetSpeedStatus state = (NetSpeedStatus) o;
            // Only the uid is compared, matching hashCode, so two records for one uid with
            // different speeds are equal.
            return mUid == state.mUid;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return mUid;
    }

    public String dumpNetSpeedStatus() {
        StringBuilder buffer = new StringBuilder();
        // Each column is left-aligned to a fixed width so that rows line up; a null text field is
        // printed as "null".
        buffer.append(String.format("%-40s", mPackageName));
        buffer.append("  ");
        buffer.append(String.format("%-22s", mStartTime));
        buffer.append(String.format("%-22s", mEndtime));
        buffer.append(String.format("%-10s", mLimitSpeed));
        buffer.append(String.format("%-10s", mDroppedPackage));
        buffer.append(String.format("%-10s", mDroppedBytes));
        buffer.append(String.format("%-30s", mCommand));
        buffer.append(String.format("%-65s", mLimitedReason));
        buffer.append(String.format("%-30s", mReleasedReason));
        return new String(buffer.toString());
    }
}
