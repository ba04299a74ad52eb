/*
 * Wraps one CoverStateManager.Authenticator so that
 * CoverStateManager.Authenticator._lambda$initialize$0 can later be called with it by whatever
 * executes this Runnable.
 */
package com.android.server.desktopmode;

public final class CoverStateManagerAuthenticatorRunnable implements Runnable {
    private final CoverStateManager.Authenticator f$0;

    public CoverStateManagerAuthenticatorRunnable(CoverStateManager.Authenticator authenticator) {
        this.f$0 = authenticator;
    }

    @Override // java.lang.Runnable
    public final void run() { CoverStateManager.Authenticator._lambda$initialize$0(this.f$0); }
}
