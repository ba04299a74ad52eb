/*
 * Per-device calls to resize, returning a boolean, and to run a traversal.
 */
package com.android.server.display;

public interface IHwLocalDisplayDevice {
    void performTraversalInTransactionLocked();

    boolean resizeLocked(int width, int height);
}
