/*
 * Holds an AnnouncementAggregator and a List so that a list update can run later as a
 * TunerCallback.RunnableThrowingRemoteException. Its run passes both to
 * AnnouncementAggregator._lambda$onListUpdated$0 and lets any RemoteException propagate.
 */
package com.android.server.broadcastradio.hal2;

import android.os.RemoteException;

import java.util.List;

public final class AnnouncementAggregatorListUpdatedRunnable implements TunerCallback.RunnableThrowingRemoteException {
    private final AnnouncementAggregator f$0;
    private final List f$1;

    public AnnouncementAggregatorListUpdatedRunnable(AnnouncementAggregator announcementAggregator, List list) {
        this.f$0 = announcementAggregator;
        this.f$1 = list;
    }

    @Override
    public final void run() throws RemoteException {
        AnnouncementAggregator._lambda$onListUpdated$0(this.f$0, this.f$1);
    }
}
