/*
 * Serves as the IWeaver read callback: onValues passes the captured VerifyCredentialResponse array
 * and int, then the status int and WeaverReadResponse it receives, to the static
 * SyntheticPasswordManager._lambda$weaverVerify$1.
 */
package com.android.server.locksettings;

import android.hardware.weaver.V1_0.IWeaver;
import android.hardware.weaver.V1_0.WeaverReadResponse;

import com.android.internal.widget.VerifyCredentialResponse;

public final /* synthetic */ class SpmWeaverVerify1 implements IWeaver.readCallback {

    private final /* synthetic */ VerifyCredentialResponse[] f$0;
    private final /* synthetic */ int f$1;

    /**
     * The array is held by reference, so any element the forwarded method writes into it is
     * visible to the code that created this callback with the same array.
     */
    public /* synthetic */ SpmWeaverVerify1(VerifyCredentialResponse[] responses, int i) {
        this.f$0 = responses;
        this.f$1 = i;
    }

    @Override // android.hardware.weaver.V1_0.IWeaver.readCallback
    public final void onValues(int i, WeaverReadResponse weaverReadResponse) {
        SyntheticPasswordManager._lambda$weaverVerify$1(this.f$0, this.f$1, i, weaverReadResponse);
    }
}
