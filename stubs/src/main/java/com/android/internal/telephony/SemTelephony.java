/*
 * Stand-in for the OEM member ITelephony.setTransmitPowerWithFlag(flag, enable): the modem's reduced
 * transmit power cases (e.g. 4096 while the phone is held to the head). The modem is not here: this
 * holds the flags that are on.
 */
package com.android.internal.telephony;

import android.os.RemoteException;

public final class SemTelephony {
    private static volatile int sFlags;

    private SemTelephony() {
    }

    public static synchronized void setTransmitPowerWithFlag(ITelephony phone, int flag, boolean enable) throws RemoteException {
        sFlags = enable ? sFlags | flag : sFlags & ~flag;
    }

    public static int getTransmitPowerFlags() {
        return sFlags;
    }
}
