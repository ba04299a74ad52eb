/*
 * A callback for a vendor fingerprint HAL request. onValues passes the request's result code and
 * value list to handleStartValues on the AuthenticationClient given at construction, without
 * reading or checking either value.
 */
package com.android.server.fingerprint;

import java.util.ArrayList;

import vendor.samsung.hardware.biometrics.fingerprint.V2_1.ISecBiometricsFingerprint;

public final class AuthenticationClientStartCallback implements ISecBiometricsFingerprint.requestCallback {
    private final AuthenticationClient mClient;

    public AuthenticationClientStartCallback(AuthenticationClient client) {
        mClient = client;
    }

    @Override
    public final void onValues(int result, ArrayList values) {
        mClient.handleStartValues(result, values);
    }
}
