/*
 * A HAL request callback that passes a request's result code and value list to
 * setGestureModeCallback on a FingerprintService.SemGestureManager. It neither reads nor checks
 * either value itself, so any parsing or error handling belongs to the gesture manager.
 */
package com.android.server.fingerprint;

import java.util.ArrayList;

import vendor.samsung.hardware.biometrics.fingerprint.V2_1.ISecBiometricsFingerprint;

public final class FingerprintServiceGestureModeCallback implements ISecBiometricsFingerprint.requestCallback {
    private final FingerprintService.SemGestureManager mGestureManager;

    public FingerprintServiceGestureModeCallback(FingerprintService.SemGestureManager gestureManager) {
        mGestureManager = gestureManager;
    }

    @Override
    public final void onValues(int result, ArrayList values) {
        mGestureManager.setGestureModeCallback(result, values);
    }
}
