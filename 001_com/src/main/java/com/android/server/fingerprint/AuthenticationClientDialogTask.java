/*
 * Wraps an AuthenticationClient as a Runnable, so that whichever thread runs it calls
 * createDialogTask on that client.
 */
package com.android.server.fingerprint;

public final class AuthenticationClientDialogTask implements Runnable {
    private final AuthenticationClient mClient;

    public AuthenticationClientDialogTask(AuthenticationClient client) {
        mClient = client;
    }

    @Override
    public final void run() {
        mClient.createDialogTask();
    }

}
