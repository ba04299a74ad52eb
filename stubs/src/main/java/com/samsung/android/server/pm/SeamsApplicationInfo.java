/*
 * Stand-in for the OEM fields on android.content.pm.ApplicationInfo that the SEAMS part of the
 * package manager fills from the mac_permissions policy: the app's container space, the spaces it
 * may join (allowSpace, containerAllowSpace) and the users whose app permission monitor lets it
 * run (apmWL).
 */
package com.samsung.android.server.pm;

import android.content.pm.ApplicationInfo;

public class SeamsApplicationInfo extends ApplicationInfo {
    public int space;
    public String allowSpace;
    public String allowContainerSpace;
    public String apmWL;

    public SeamsApplicationInfo() {
    }

    public SeamsApplicationInfo(ApplicationInfo orig) {
        super(orig);
    }
}
