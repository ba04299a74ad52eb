/*
 * Runnable that carries its target object and a boolean into the static
 * _lambda$onDesktopModeChanged$0, so the flag seen at run time is the one given at construction.
 */
package com.android.server.policy;

public final class SamsungPhoneWindowManager25DesktopModeChangedRunnable implements Runnable {
    private final SamsungPhoneWindowManager$25 target;
    private final boolean value;

    public SamsungPhoneWindowManager25DesktopModeChangedRunnable(SamsungPhoneWindowManager$25 samsungPhoneWindowManager$25, boolean value) {
        this.target = samsungPhoneWindowManager$25;
        this.value = value;
    }

    @Override
    public final void run() {
        SamsungPhoneWindowManager$25._lambda$onDesktopModeChanged$0(this.target, this.value);
    }
}
