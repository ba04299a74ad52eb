/*
 * A Runnable that calls onTaskStackChangedTask on the FingerprintServiceTaskStackListener it
 * captured, so that handling can be queued and run later.
 */
package com.android.server.fingerprint;

public final class FingerprintServiceTaskStackTask implements Runnable {
    private final FingerprintServiceTaskStackListener mListener;

    public FingerprintServiceTaskStackTask(FingerprintServiceTaskStackListener listener) {
        mListener = listener;
    }

    @Override
    public final void run() {
        mListener.onTaskStackChangedTask();
    }

}
