/*
 * Captures a session and one int in a Runnable that passes both to
 * VSSession._lambda$onShowVirtualKeyboard$6 when run; the int is fixed at construction.
 */
package com.samsung.android.server.virtualspace;

public final class VSSessionShowVirtualKeyboard implements Runnable {
    private final VSSession session;
    private final int value;

    public VSSessionShowVirtualKeyboard(VSSession session, int value) {
        this.session = session;
        this.value = value;
    }

    @Override
    public final void run() {
        VSSession._lambda$onShowVirtualKeyboard$6(this.session, this.value);
    }
}
