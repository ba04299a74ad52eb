/*
 * Declares the single completion notification a supplicant hook must accept.
 */
package com.android.server.wifi;

public interface IHwSupplicantStaIfaceHal {
    void notifyComplete();
}
