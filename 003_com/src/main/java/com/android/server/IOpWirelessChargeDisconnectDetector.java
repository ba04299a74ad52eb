package com.android.server;

import android.content.Context;
import android.content.Intent;

/** The hook surface of WirelessChargeDisconnectDetector, as its host calls it. */
public interface IOpWirelessChargeDisconnectDetector {
    void initInstance(Context context);

    boolean shouldAbortPowerConnectedBroadcast(int chargeType);

    void fakeBatteryChangedBroadcast(Intent intent);

    boolean shouldDeferWirelessDisconnection();

    void copyPowerDisconnectedBroadcast(Intent intent);

    boolean isFakingWirelessCharging();
}
