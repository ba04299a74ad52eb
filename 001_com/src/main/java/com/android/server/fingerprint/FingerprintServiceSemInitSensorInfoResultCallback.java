/*
 * A HAL request callback that passes the result code and value list of a request to the
 * FingerprintService's semInitSensorInfoResult. Nothing is checked here, so any failure result or
 * empty list reaches the service unchanged.
 */
package com.android.server.fingerprint;

import java.util.ArrayList;

import vendor.samsung.hardware.biometrics.fingerprint.V2_1.ISecBiometricsFingerprint;

public final class FingerprintServiceSemInitSensorInfoResultCallback implements ISecBiometricsFingerprint.requestCallback {
    private final FingerprintService mService;

    public FingerprintServiceSemInitSensorInfoResultCallback(FingerprintService service) {
        mService = service;
    }

    @Override
    public final void onValues(int result, ArrayList values) {
        mService.semInitSensorInfoResult(result, values);
    }
}
