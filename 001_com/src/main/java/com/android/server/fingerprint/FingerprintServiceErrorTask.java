/*
 * A Runnable that stores an error code and an extra value at construction. When run, it passes
 * both, in that order, to the listener's semHandleInternalErrorTask, so the values it delivers are
 * the ones captured at build time.
 */
package com.android.server.fingerprint;

public final class FingerprintServiceErrorTask implements Runnable {
    private final FingerprintServiceErrorListener mListener;
    private final int errorCode;
    private final int extra;

    public FingerprintServiceErrorTask(FingerprintServiceErrorListener listener, int err, int ex) {
        mListener = listener;
        errorCode = err;
        extra = ex;
    }

    @Override
    public final void run() {
        mListener.semHandleInternalErrorTask(errorCode, extra);
    }
}
