/*
 * A HAL request callback that passes the result code and value list it receives to the
 * FingerprintService's semGetSensorStatusCallback. It does no checking, so the service must cope
 * with any failure result or empty list.
 */
package com.android.server.fingerprint;

import java.util.ArrayList;

import vendor.samsung.hardware.biometrics.fingerprint.V2_1.ISecBiometricsFingerprint;

public final class FingerprintServiceGetSensorStatusCallback implements ISecBiometricsFingerprint.requestCallback {
    private final FingerprintService mService;

    public FingerprintServiceGetSensorStatusCallback(FingerprintService service) {
        mService = service;
    }

    @Override
    public final void onValues(int result, ArrayList values) {
        mService.semGetSensorStatusCallback(result, values);
    }
}
