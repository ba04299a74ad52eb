/*
 * Runnable wrapping another Runnable. run passes the description string and the wrapped runnable
 * to SystemServerInitThreadPool._lambda$submit$0 rather than calling the inner run itself.
 */
package com.android.server;

public final class SystemServerInitThreadPoolSubmitRunnable implements Runnable {
    private final String description;
    private final Runnable runnable;

    public SystemServerInitThreadPoolSubmitRunnable(String description, Runnable runnable) {
        this.description = description;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        SystemServerInitThreadPool._lambda$submit$0(this.description, this.runnable);
    }
}
