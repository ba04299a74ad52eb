/*
 * A Runnable that captures an UpdateClient and an ISecBiometricsFingerprint handle at
 * construction. When run, it passes that handle to startTask, so the handle used is the one given
 * when the task was built, not one fetched later.
 */
package com.android.server.fingerprint;

import vendor.samsung.hardware.biometrics.fingerprint.V2_1.ISecBiometricsFingerprint;

public final class UpdateClientStartTask implements Runnable {
    private final UpdateClient mClient;
    private final ISecBiometricsFingerprint mFingerprint;

    public UpdateClientStartTask(UpdateClient client, ISecBiometricsFingerprint fingerprint) {
        mClient = client;
        mFingerprint = fingerprint;
    }

    @Override
    public final void run() {
        mClient.startTask(mFingerprint);
    }

}
