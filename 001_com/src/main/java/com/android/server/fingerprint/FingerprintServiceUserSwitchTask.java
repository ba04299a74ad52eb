/*
 * A Runnable that holds one FingerprintServiceUserSwitchListener and calls its
 * onUserSwitchCompleteTask each time it runs, so the call can be queued.
 */
package com.android.server.fingerprint;

public final class FingerprintServiceUserSwitchTask implements Runnable {
    private final FingerprintServiceUserSwitchListener mListener;

    public FingerprintServiceUserSwitchTask(FingerprintServiceUserSwitchListener listener) {
        mListener = listener;
    }

    @Override
    public final void run() {
        mListener.onUserSwitchCompleteTask();
    }
}
