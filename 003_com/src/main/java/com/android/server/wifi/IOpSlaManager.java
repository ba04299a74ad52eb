package com.android.server.wifi;

import android.content.Context;

/** The hook surface of OpSlaManager, as its host calls it. */
public interface IOpSlaManager {
    void initInstance(Context context);

    void enableVerboseLogging(int verbose);

    void sendWifiScoreToKernel(int score);
}
