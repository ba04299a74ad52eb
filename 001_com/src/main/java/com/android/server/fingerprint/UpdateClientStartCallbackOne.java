/*
 * One of three similar HAL request callbacks for UpdateClient. This one passes the result code and
 * value list, unchecked, to startCallbackOne.
 */
package com.android.server.fingerprint;

import java.util.ArrayList;

import vendor.samsung.hardware.biometrics.fingerprint.V2_1.ISecBiometricsFingerprint;

public final class UpdateClientStartCallbackOne implements ISecBiometricsFingerprint.requestCallback {
    private final UpdateClient mClient;

    public UpdateClientStartCallbackOne(UpdateClient client) {
        mClient = client;
    }

    @Override
    public final void onValues(int result, ArrayList values) {
        mClient.startCallbackOne(result, values);
    }
}
