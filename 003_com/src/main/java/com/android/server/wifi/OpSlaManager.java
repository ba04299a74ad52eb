/*
 * Creates the netlink helper and the low-latency Wi-Fi controller in initInstance, then forwards
 * verbose-logging changes and Wi-Fi scores to that helper. Calls made before initInstance do
 * nothing because the helper is still null.
 */
package com.android.server.wifi;

import android.content.Context;

public class OpSlaManager implements IOpSlaManager {
    private static final String TAG = "OpSlaManager";
    private Context mContext;
    private OpSlaNetlinkHelper mSlaNetlinkHelper;
    private OpWifiLowLatency mOpWifiLowLatency;

    public OpSlaManager() {
    }

    @Override
    public void initInstance(Context context) {
        mContext = context;
        mSlaNetlinkHelper = new OpSlaNetlinkHelper(mContext);
        mOpWifiLowLatency = new OpWifiLowLatency(mContext);
    }

    @Override
    public void enableVerboseLogging(int verbose) {
        // Any positive level turns verbose logging on; zero or a negative level turns it off.
        boolean enable = verbose > 0 ? true : false;
        if (mSlaNetlinkHelper != null) {
            mSlaNetlinkHelper.enableVerboseLogging(enable);
        }
    }

    @Override
    public void sendWifiScoreToKernel(int score) {
        if (mSlaNetlinkHelper != null) {
            mSlaNetlinkHelper.sendWifiScoreToKernel(score);
        }
    }
}
