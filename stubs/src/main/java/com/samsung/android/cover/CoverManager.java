package com.samsung.android.cover;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the OEM cover manager client (outside the project): listeners of the flip cover's
 * state. The cover (a device) is absent: its changes come in through onCoverStateChanged, as the
 * cover service would report them.
 */
public class CoverManager {
    /** Told of each cover state change. */
    public abstract static class StateListener {
        public void onCoverStateChanged(CoverState state) {
        }
    }

    private static final List<StateListener> LISTENERS = new CopyOnWriteArrayList<>();

    public CoverManager(Context context) {
    }

    public void registerListener(StateListener listener) {
        LISTENERS.add(listener);
    }

    public void unregisterListener(StateListener listener) {
        LISTENERS.remove(listener);
    }

    /** A change reported by the cover service. */
    public static void onCoverStateChanged(CoverState state) {
        for (StateListener listener : LISTENERS) {
            listener.onCoverStateChanged(state);
        }
    }
}
