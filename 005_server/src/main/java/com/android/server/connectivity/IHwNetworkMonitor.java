/*
 * A single callback, validatedState, that takes no arguments and returns nothing.
 */
package com.android.server.connectivity;

public interface IHwNetworkMonitor {
    void validatedState();
}
