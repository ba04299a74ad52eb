/*
 * A Runnable that holds one AuthenticationDialogListener and calls its dismissDialogCallback each
 * time it runs, so that call can be queued and run on another thread.
 */
package com.android.server.fingerprint;

public final class AuthenticationDialogDismissCallbackTask implements Runnable {
    private final AuthenticationDialogListener mListener;

    public AuthenticationDialogDismissCallbackTask(AuthenticationDialogListener listener) {
        mListener = listener;
    }

    @Override
    public final void run() {
        mListener.dismissDialogCallback();
    }
}
