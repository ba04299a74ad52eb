/*
 * A Runnable that holds one AuthenticationDialogListener and calls its notifyDialogDismissed each
 * time it runs, so the notification can be queued and run later.
 */
package com.android.server.fingerprint;

public final class AuthenticationDialogDismissNotifyTask implements Runnable {
    private final AuthenticationDialogListener mListener;

    public AuthenticationDialogDismissNotifyTask(AuthenticationDialogListener listener) {
        mListener = listener;
    }

    @Override
    public final void run() {
        mListener.notifyDialogDismissed();
    }
}
