/*
 * Captures a LockSettingsService instance, a PasswordMetrics and an int so that run, which takes
 * no arguments, can pass all three to the static
 * LockSettingsService._lambda$notifyActivePasswordMetricsAvailable$1.
 */
package com.android.server.locksettings;

import android.app.admin.PasswordMetrics;

public final /* synthetic */ class LambdaNotifyActivePasswordMetricsAvailable1 implements Runnable {

    private final /* synthetic */ LockSettingsService f$0;
    private final /* synthetic */ PasswordMetrics f$1;
    private final /* synthetic */ int f$2;

    /**
     * Every value is fixed at construction, so the Runnable can run later or on another thread
     * with the same inputs.
     */
    public /* synthetic */ LambdaNotifyActivePasswordMetricsAvailable1(LockSettingsService lockSettingsService, PasswordMetrics passwordMetrics, int i) {
        this.f$0 = lockSettingsService;
        this.f$1 = passwordMetrics;
        this.f$2 = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LockSettingsService._lambda$notifyActivePasswordMetricsAvailable$1(this.f$0, this.f$1, this.f$2);
    }
}
