/*
 * One of three similar HAL request callbacks for UpdateClient. This one passes the result code and
 * value list, unchecked, to startCallbackTwo.
 */
package com.android.server.fingerprint;

import java.util.ArrayList;

import vendor.samsung.hardware.biometrics.fingerprint.V2_1.ISecBiometricsFingerprint;

public final class UpdateClientStartCallbackTwo implements ISecBiometricsFingerprint.requestCallback {
    private final UpdateClient mClient;

    public UpdateClientStartCallbackTwo(UpdateClient client) {
        mClient = client;
    }

    @Override
    public final void onValues(int result, ArrayList values) {
        mClient.startCallbackTwo(result, values);
    }
}
