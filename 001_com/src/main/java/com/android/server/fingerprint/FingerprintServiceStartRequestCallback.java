/*
 * A HAL request callback whose onValues passes the result code and value list to the
 * FingerprintService's semStartRequestCallback. Neither value is inspected here, so the service
 * decides how to treat failures.
 */
package com.android.server.fingerprint;

import java.util.ArrayList;

import vendor.samsung.hardware.biometrics.fingerprint.V2_1.ISecBiometricsFingerprint;

public final class FingerprintServiceStartRequestCallback implements ISecBiometricsFingerprint.requestCallback {
    private final FingerprintService mService;

    public FingerprintServiceStartRequestCallback(FingerprintService service) {
        mService = service;
    }

    @Override
    public final void onValues(int result, ArrayList values) {
        mService.semStartRequestCallback(result, values);
    }
}
