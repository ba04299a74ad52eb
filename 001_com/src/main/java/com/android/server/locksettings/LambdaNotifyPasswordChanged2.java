/*
 * Captures a LockSettingsService instance and an int; run passes both to the static
 * LockSettingsService._lambda$notifyPasswordChanged$2.
 */
package com.android.server.locksettings;

public final /* synthetic */ class LambdaNotifyPasswordChanged2 implements Runnable {

    private final /* synthetic */ LockSettingsService f$0;
    private final /* synthetic */ int f$1;

    /**
     * The service is passed explicitly because the forwarded method is static.
     */
    public /* synthetic */ LambdaNotifyPasswordChanged2(LockSettingsService lockSettingsService, int i) {
        this.f$0 = lockSettingsService;
        this.f$1 = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LockSettingsService._lambda$notifyPasswordChanged$2(this.f$0, this.f$1);
    }
}
