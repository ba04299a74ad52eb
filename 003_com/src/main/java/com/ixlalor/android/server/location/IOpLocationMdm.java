/*
 * Declares the calls the location host makes into OpLocationMdm. They report or save location data
 * keyed by package, request, provider or time values. Four setters and one getter deal with the
 * provider in use.
 */
package com.ixlalor.android.server.location;

import android.content.Context;

/** The hook surface of OpLocationMdm, as its host calls it. */
public interface IOpLocationMdm {
    /**
     * It returns nothing; like initInstance in the sibling hook interfaces, it only takes the
     * Context.
     */
    void getInstance(Context context);
    String mdmLocationModeListener();
    void mdmReportLocSwitchData();
    boolean mdmGetLocSwitchData();
    boolean mdmReportProviderData(int l);
    boolean mdmReportOtherData(String enevttag, String label, String reportData);
    void mdmSetLossLevel(long reportsystemTime);
    void mdmAbortReport();
    void mdmCacheClear();
    void mdmSaveRequestInfo(String packageName, String identityHashCode, String requesterName, long startRequestSystemTime);
    boolean mdmSaveOnLocationChanged(String locationType, long ttffSystemTime);
    void mdmTtffReport(int level, int provider);
    void mdmRequestTimeCount(String identityHashCode, long reportSystemTime);
    void setGnssProvider();
    void setNetworkProvider();
    void setFusedProvider();
    void setPassiveProvider();
    void mdmPrReport();
    int getProviderFlag();
}
