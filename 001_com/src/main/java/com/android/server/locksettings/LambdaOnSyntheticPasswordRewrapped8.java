/*
 * Captures two strings and two ints in interleaved order; accept forwards them, then the
 * SdpManagerService argument, to LockSettingsService._lambda$onSyntheticPasswordRewrapped$8.
 */
package com.android.server.locksettings;

import com.android.server.SdpManagerService;

import java.util.function.Consumer;

public final /* synthetic */ class LambdaOnSyntheticPasswordRewrapped8 implements Consumer {

    private final /* synthetic */ String f$0;
    private final /* synthetic */ int f$1;
    private final /* synthetic */ String f$2;
    private final /* synthetic */ int f$3;

    /**
     * The order is string, int, string, int: constructing with ("a", 1, "b", 2) forwards "a", 1,
     * "b", 2, so each int stays paired after its string.
     */
    public /* synthetic */ LambdaOnSyntheticPasswordRewrapped8(String first, int i, String second, int j) {
        this.f$0 = first;
        this.f$1 = i;
        this.f$2 = second;
        this.f$3 = j;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        LockSettingsService._lambda$onSyntheticPasswordRewrapped$8(this.f$0, this.f$1, this.f$2, this.f$3, (SdpManagerService) obj);
    }
}
