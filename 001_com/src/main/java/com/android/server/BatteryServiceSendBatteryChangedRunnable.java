/*
 * Runnable that hands the Intent captured at construction to
 * BatteryService._lambda$sendBatteryChangedIntentLocked$0. The same Intent object is used on every
 * run.
 */
package com.android.server;

import android.content.Intent;

public final class BatteryServiceSendBatteryChangedRunnable implements Runnable {
    private final Intent intent;

    public BatteryServiceSendBatteryChangedRunnable(Intent intent) {
        this.intent = intent;
    }

    @Override
    public final void run() {
        BatteryService._lambda$sendBatteryChangedIntentLocked$0(this.intent);
    }
}
