/*
 * A Runnable that captures a FingerprintServiceUpdateListener and a user id at construction. When
 * run, it calls handleUpdateTask with that same id.
 */
package com.android.server.fingerprint;

public final class FingerprintServiceUpdateTask implements Runnable {
    private final FingerprintServiceUpdateListener mListener;
    private final int userId;

    public FingerprintServiceUpdateTask(FingerprintServiceUpdateListener listener, int id) {
        mListener = listener;
        userId = id;
    }

    @Override
    public final void run() {
        mListener.handleUpdateTask(userId);
    }
}
