/*
 * resizeLocked answers false for any width and height, and the traversal hook and constructor
 * ignore their inputs and keep no state.
 */
package com.android.server.display;

public class HwLocalDisplayDevice implements IHwLocalDisplayDevice {
    public boolean resizeLocked(int width, int height) {
        return false;
    }

    public void performTraversalInTransactionLocked() {
    }

    protected HwLocalDisplayDevice(DisplayDevice device, int width, int height) {
    }
}
