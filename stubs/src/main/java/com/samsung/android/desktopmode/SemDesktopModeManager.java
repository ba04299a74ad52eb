/*
 * Stand-in for the OEM framework's com.samsung.android.desktopmode.SemDesktopModeManager, the client
 * of the desktop (DeX) mode service. That service is not rebuilt here: the manager holds the state
 * it last reported (disabled until then) and tells the registered listeners of each change.
 */
package com.samsung.android.desktopmode;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SemDesktopModeManager {
    private static volatile SemDesktopModeState sState = new SemDesktopModeState(SemDesktopModeState.DISABLED);
    private static volatile int sDockState;
    private static final List<DesktopModeListener> sStateListeners = new CopyOnWriteArrayList<>();
    private static final List<Listener> sDockListeners = new CopyOnWriteArrayList<>();

    public interface DesktopModeListener {
        void onDesktopModeStateChanged(SemDesktopModeState state);
    }

    /** Listener of the dock that the desktop mode runs on. */
    public abstract static class Listener {
        public void onDesktopDockStateChanged(int state) {
        }
    }

    public SemDesktopModeState getDesktopModeState() {
        return sState;
    }

    public void registerListener(DesktopModeListener listener) {
        sStateListeners.add(listener);
    }

    public static void registerListener(Listener listener) {
        sDockListeners.add(listener);
    }

    public static boolean isDesktopMode() {
        int enabled = sState.getEnabled();
        return enabled == SemDesktopModeState.ENABLED || enabled == SemDesktopModeState.ENABLING;
    }

    /** The service's report of a new state. */
    public static void onDesktopModeStateChanged(SemDesktopModeState state) {
        sState = state;
        for (DesktopModeListener l : sStateListeners) {
            l.onDesktopModeStateChanged(state);
        }
    }

    /** The service's report of a new dock state. */
    public static void onDesktopDockStateChanged(int state) {
        sDockState = state;
        for (Listener l : sDockListeners) {
            l.onDesktopDockStateChanged(state);
        }
    }

    /** Asks the service to write its settings of the given kind; none is held outside it here. */
    public static void updateSettings(Context context, int kind) {
    }
}
