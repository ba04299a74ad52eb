/*
 * Calls to register a local display adapter and to resize the primary display.
 */
package com.android.server.display;

public interface IHwDisplayManagerService {
    void registerDisplayAdapterLocked(LocalDisplayAdapter localDisplayAdapter);

    void resizePrimaryDisplay(int width, int height);
}
