/*
 * Supplicant-interface hook that keeps neither constructor argument; the network list is always a
 * fresh empty list and completion notices are ignored.
 */
package com.android.server.wifi;

import java.util.ArrayList;

public class HwSupplicantStaIfaceHal implements IHwSupplicantStaIfaceHal {
    public HwSupplicantStaIfaceHal(SupplicantStaIfaceHal supplicantStaIfaceHal,
            ISupplicantStaIfaceHalInner supplicantStaIfaceHalInner) {
    }

    protected static ArrayList<Integer> getNetworksList() {
        return new ArrayList();
    }

    public void notifyComplete() {
    }
}
