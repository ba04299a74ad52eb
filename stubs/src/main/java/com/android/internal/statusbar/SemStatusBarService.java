/*
 * Stand-in for the OEM members of IStatusBarService: the forced-immersive button, the settings panel
 * of a display type (0 phone, 1/2 desktop) and keys sent to the desktop task bar. The settings panel
 * opens through Android's own call; the rest is held for the OEM system UI, which is not here.
 */
package com.android.internal.statusbar;

import android.os.RemoteException;
import android.view.KeyEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SemStatusBarService {
    private static volatile boolean sForceImmersiveBtnVisible;
    public static final List<KeyEvent> DESKTOP_TASKBAR_KEYS = new CopyOnWriteArrayList<>();

    private SemStatusBarService() {
    }

    public static void setForceImmersiveBtnVisibility(IStatusBarService bar, boolean visible) throws RemoteException {
        sForceImmersiveBtnVisible = visible;
    }

    public static boolean isForceImmersiveBtnVisible() {
        return sForceImmersiveBtnVisible;
    }

    public static void expandSettingsPanelToType(IStatusBarService bar, String subPanel, int displayType) throws RemoteException {
        bar.expandSettingsPanel(subPanel);
    }

    public static void sendKeyEventToDesktopTaskbarToType(IStatusBarService bar, KeyEvent event, int displayType) throws RemoteException {
        DESKTOP_TASKBAR_KEYS.add(event);
    }
}
