package com.samsung.android.knox.net.vpn;

/**
 * Stand-in for the knox SDK's answer of a knox VPN policy call: the call's data, and its status
 * (0 success, 1 failure) with the failure's reason.
 */
public class EnterpriseResponseData<T> {
    private T mData;
    private int mStatus;
    private int mFailureReason;

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
    }

    public void setStatus(int status, int failureReason) {
        mStatus = status;
        mFailureReason = failureReason;
    }
}
