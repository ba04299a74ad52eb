/*
 * Declares what the power host calls on its fast-charge hook: setup with a Context and Handler,
 * health-info updates, current and last status queries, and Intent extras.
 */
package com.ixlalor.android.server.power;

import android.content.Context;
import android.content.Intent;
import android.hardware.health.HealthInfo;
import android.os.Handler;

/** The hook surface of OpFastCharge, as its host calls it. */
public interface IOpFastCharge {
    void init(Context context, Handler handler);

    void registerObserver(int phase, Handler mHandler);

    void update(HealthInfo info);

    boolean updateLastFastChargeStatus();

    boolean getFastChargeStatus();

    boolean getLastFastChargeStatus();

    void addIntentExtra(Intent intent);

    void chargeVibration();
}
