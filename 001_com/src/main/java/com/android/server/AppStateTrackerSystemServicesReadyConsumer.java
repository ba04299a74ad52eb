/*
 * Consumer bound to one AppStateTracker. Each accepted value is cast to PowerSaveState and passed,
 * together with the tracker, to AppStateTracker._lambda$onSystemServicesReady$0.
 */
package com.android.server;

import android.os.PowerSaveState;

import java.util.function.Consumer;

public final class AppStateTrackerSystemServicesReadyConsumer implements Consumer {
    private final AppStateTracker tracker;

    public AppStateTrackerSystemServicesReadyConsumer(AppStateTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void accept(Object obj) {
        AppStateTracker._lambda$onSystemServicesReady$0(this.tracker, (PowerSaveState) obj);
    }
}
