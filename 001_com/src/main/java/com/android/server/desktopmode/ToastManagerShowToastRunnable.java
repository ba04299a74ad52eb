/*
 * Captures a Context, a String and an int, then calls ToastManager._lambda$showToast$0 with all
 * three when run.
 */
package com.android.server.desktopmode;

import android.content.Context;

public final class ToastManagerShowToastRunnable implements Runnable {
    private final Context f$0;
    private final String f$1;
    private final int f$2;

    public ToastManagerShowToastRunnable(Context context, String str, int i) {
        this.f$0 = context;
        // The constructor does no checks, so a null String is passed on to the call unchanged.
        this.f$1 = str;
        this.f$2 = i;
    }

    @Override // java.lang.Runnable
    public final void run() { ToastManager._lambda$showToast$0(this.f$0, this.f$1, this.f$2); }
}
