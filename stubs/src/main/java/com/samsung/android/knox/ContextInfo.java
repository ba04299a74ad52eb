package com.samsung.android.knox;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.UserHandle;

/**
 * Stand-in for the knox SDK's ContextInfo: who calls an enterprise policy (the caller's uid) and for
 * which container (user) the call is meant. It travels with each binder call as a Parcelable.
 */
public class ContextInfo implements Parcelable {
    public final int mCallerUid;
    public final int mContainerId;

    public ContextInfo() {
        this(android.os.Process.myUid());
    }

    public ContextInfo(int callerUid) {
        this(callerUid, 0);
    }

    public ContextInfo(int callerUid, int containerId) {
        mCallerUid = callerUid;
        mContainerId = containerId;
    }

    private ContextInfo(Parcel in) {
        mCallerUid = in.readInt();
        mContainerId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mCallerUid);
        out.writeInt(mContainerId);
    }

    @Override
    public String toString() {
        return "ContextInfo{mCallerUid=" + mCallerUid + ", mContainerId=" + mContainerId
                + ", user=" + UserHandle.getUserId(mCallerUid) + "}";
    }

    public static final Parcelable.Creator<ContextInfo> CREATOR = new Parcelable.Creator<ContextInfo>() {
        @Override
        public ContextInfo createFromParcel(Parcel in) {
            return new ContextInfo(in);
        }

        @Override
        public ContextInfo[] newArray(int size) {
            return new ContextInfo[size];
        }
    };
}
