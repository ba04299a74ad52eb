/*
 * A Runnable whose run method calls start on the AuthenticationClient passed to its constructor,
 * so the start can be queued and run later.
 */
package com.android.server.fingerprint;

public final class AuthenticationClientStartTask implements Runnable {
    private final AuthenticationClient mClient;

    public AuthenticationClientStartTask(AuthenticationClient client) {
        mClient = client;
    }

    @Override
    public final void run() {
        mClient.start();
    }
}
