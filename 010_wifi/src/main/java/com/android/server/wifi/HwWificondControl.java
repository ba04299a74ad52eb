/*
 * Each call yields a new, default-constructed signal poll result.
 */
package com.android.server.wifi;

public class HwWificondControl {
    protected static WifiNative.SignalPollResult getPollResult() {
        return new WifiNative.SignalPollResult();
    }
}
