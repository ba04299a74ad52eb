/*
 * A Runnable that holds one AuthenticationClient and calls its createHandlerTask with no arguments
 * each time it is run.
 */
package com.android.server.fingerprint;

public final class AuthenticationClientHandlerTask implements Runnable {
    private final AuthenticationClient mClient;

    public AuthenticationClientHandlerTask(AuthenticationClient client) {
        mClient = client;
    }

    @Override
    public final void run() {
        mClient.createHandlerTask();
    }
}
