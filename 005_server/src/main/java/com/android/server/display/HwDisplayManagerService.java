/*
 * Implements IHwDisplayManagerService. Resizing the primary display and registering an adapter
 * both take their arguments and do nothing.
 */
package com.android.server.display;

public class HwDisplayManagerService implements IHwDisplayManagerService {
    public void resizePrimaryDisplay(int mainWidth, int mainHeight) {
    }

    public HwDisplayManagerService(DisplayManagerService.SyncRoot syncRoot) {
    }

    public void registerDisplayAdapterLocked(LocalDisplayAdapter adapter) {
    }
}
