/*
 * Holds one EmergencyModeBlocker and, when run, passes it to
 * EmergencyModeBlocker._lambda$mucza0ugPOhwB7TJTYAiL5dFNys with no other arguments.
 */
package com.android.server.desktopmode;

public final class EmergencyModeBlockerRunnable implements Runnable {
    private final EmergencyModeBlocker f$0;

    public EmergencyModeBlockerRunnable(EmergencyModeBlocker emergencyModeBlocker) {
        this.f$0 = emergencyModeBlocker;
    }

    @Override // java.lang.Runnable
    public final void run() { EmergencyModeBlocker._lambda$mucza0ugPOhwB7TJTYAiL5dFNys(this.f$0); }
}
