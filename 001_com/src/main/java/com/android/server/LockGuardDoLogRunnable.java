/*
 * Runnable that passes the captured Throwable to LockGuard._lambda$doLog$0 when run.
 */
package com.android.server;

public final class LockGuardDoLogRunnable implements Runnable {
    private final Throwable throwable;

    public LockGuardDoLogRunnable(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public final void run() {
        LockGuard._lambda$doLog$0(this.throwable);
    }
}
