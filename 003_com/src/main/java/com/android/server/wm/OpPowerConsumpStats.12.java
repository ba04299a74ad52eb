package com.android.server.wm;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.OpFeatures;
import android.util.Slog;
import android.util.SparseArray;
import android.view.Display;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OpPowerConsumpStats implements IOpPowerConsumpStats {
    private static boolean sDEBUGONEPLUS = Build.DEBUG_ONEPLUS;
    private static boolean sDEBUGVERIFY = false;

    private Handler mConsumptionDetectorHandler = null;
    private StringBuilder mBGCMDMBuilder = null;

    /**
     * Read when an event snapshot is built in makeBaseRecordPoint, which stores it with each
     * recorded point.
     */
    volatile private boolean mScreenState = true;    //Screen State(on or off)
    private boolean mPlugState = false;              //Charge State(Plug or unplug)
    private boolean mIdleState = false;
    private int mPowerLevel = -1;
    private String mFrontPkg = "none";
    private boolean mNewVersionFirstReport = false;
    private DecimalFormat mDf = new DecimalFormat("0.00");

    private int mCurrentTotalSeq = 0;
    private int mCurrentPowerLevelSeq = 0;
    private int mCurrentScreenSeq = 0;
    private int mCurrentPlugSeq = 0;
    private int mCurrentDozeSeq = 0;
    private int mCurrentPkgSeq = 0;
    /**
     * Keyed by totalSeq. Writers go through mBaseEventListLock.
     */
    private SparseArray<BaseRecordPoint> mBaseEventList = new SparseArray<BaseRecordPoint>();
    private Object mBaseEventListLock = new Object();

    private WatchTimer mScreenOnWatchTimer;

    private ConnectivityManager mConnectivityManager;
    
    private Map<String,String> makeDataToString(StatisticalData data) {
        myLog("makeDataToString");
        StringBuilder sb = new StringBuilder();
        Map<String,String> mdmData = new HashMap<String,String>();

        try {
            mdmData.put("os_version", data.osVersion);
            mdmData.put("realStartTime", Long.toString(data.realStartTime));
            mdmData.put("realEndTime", Long.toString(data.realEndTime));
            mdmData.put("duration", Long.toString(data.duration));
            // This value comes from the field, not from the passed data.
            mdmData.put("firstReport", Boolean.toString(mNewVersionFirstReport));

            mdmData.put("oldTotalDischarge", Integer.toString(data.totalDischarge));
            // The accurate values are formatted with two decimals, so 3.5 becomes "3.50". The
            // integer value is sent alongside under the "old" key.
            mdmData.put("totalDischarge",mDf.format(data.accurateTotalDischarge));
            mdmData.put("totalDischargeDuration", Long.toString(data.totalDischargeDuration));
            mdmData.put("totalChargeDuration", Long.toString(data.totalChargeDuration));
            mdmData.put("oldScreenOnDischarge", Integer.toString(data.screenOnDischarge));
            mdmData.put("screenOnDischarge",mDf.format(data.accurateScreenOnDischarge));
            mdmData.put("totalScreenOnDuration", Long.toString(data.totalScreenOnDuration));
            mdmData.put("screenOnDischargeDuration", Long.toString(data.screenOnDischargeDuration));
            mdmData.put("screenOnChargeDuration", Long.toString(data.screenOnChargeDuration));
            mdmData.put("oldScreenOffDischarge", Integer.toString(data.screenOffDischarge));
            mdmData.put("screenOffDischarge",mDf.format(data.accurateScreenOffDischarge));
            mdmData.put("totalScreenOffDuration", Long.toString(data.totalScreenOffDuration));
            mdmData.put("screenOffDischargeDuration", Long.toString(data.screenOffDischargeDuration));
            mdmData.put("screenOffChargeDuration", Long.toString(data.screenOffChargeDuration));
            sb = new StringBuilder();
            // An empty list yields an empty string, not "[]". The same rule holds for every list
            // key built below.
            if (data.dozeFragment.size() > 0) {
                sb.append("[");
                for(int index = 0;  index < data.dozeFragment.size(); index ++ ) {
                    sb.append(data.dozeFragment.get(index).toMDM(index));
                    if(index != (data.dozeFragment.size() - 1)) {
                        sb.append(",");
                    }
                }
                sb.append("]");
            }
            mdmData.put("dozeFragment", sb.toString());

            sb = new StringBuilder();
            if (data.chargeFragment.size() > 0) {
                sb.append("[");
                for(int index = 0; index < data.chargeFragment.size(); index ++) {
                    sb.append(data.chargeFragment.get(index).toMDM(index));
                    if(index != (data.chargeFragment.size() - 1)) {
                        sb.append(",");
                    }
                }
                sb.append("]");
            }
            mdmData.put("chargeFragment", sb.toString());
            sb = new StringBuilder();
            if (data.errlist.size() > 0) {
                sb.append("[");
                for(int index = 0; index < data.errlist.size(); index ++) {
                    // The index is written as a quoted string, matching the other list entries.
                    sb.append("{\"seq\":\"").append(index);
                    sb.append("\",\"des\":\"").append(data.errlist.get(index));
                    sb.append("\"}");
                    if(index != (data.errlist.size() - 1)) {
                        sb.append(",");
                    }
                }
                sb.append("]");
            }
            mdmData.put("errlist", sb.toString());
            //Add for capacity monitor for mdm
            int fullCharge = readIntFromFile("/sys/class/power_supply/bms/charge_full", -1);
            mdmData.put("fullCharge", Integer.toString(fullCharge));
            //Add for capacity monitor for mdm
            int capDropSummary  = 0;
            long capRuningMsSummary = 0;
            ArrayList<CapConsumption> tempCapList = new ArrayList<CapConsumption>();
            if (data.capConsumptionList.size() > 0) {
                for (Map.Entry<String, CapConsumption> entry : data.capConsumptionList.entrySet()) {
                    String targetPkgName = entry.getKey();
                    CapConsumption targetCC = entry.getValue();

                    // Only packages with positive accumulated running time are kept, and
                    // capacity_drop and capacity_run are summed over those same entries only.
                    if (targetCC.mAccRunningMs > 0) {
                        tempCapList.add(targetCC);
                    }
                }
            }

            // When no package qualifies, the "capacity", "capacity_drop" and "capacity_run" keys
            // are left out entirely. The fragment and wakelock keys are always put, even when
            // their value is empty.
            if (tempCapList.size() > 0) {
                Collections.sort(tempCapList, mCapDropCptor);
                sb = new StringBuilder();
                sb.append("[");
                for(int index = 0; index < tempCapList.size(); index ++) {
                    capDropSummary += tempCapList.get(index).mAccDrop;
                    capRuningMsSummary += tempCapList.get(index).mAccRunningMs;
                    sb.append(tempCapList.get(index).toMDM(index));
                    if(index != (tempCapList.size() - 1) ) {
                        sb.append(",");
                    }
                }
                sb.append("]");
                myLog("[Cap] MDM-Capacity: " + sb);
                mdmData.put("capacity",sb.toString());
                mdmData.put("capacity_drop",Integer.toString(capDropSummary));
                myLog("[Cap] MDM-Capacity-Drop: " + capDropSummary);
                mdmData.put("capacity_run",Long.toString(capRuningMsSummary));
                myLog("[Cap] MDM-Capacity-Run: " + capRuningMsSummary);
            }
            // BGC daily upload
            if (mBGCMDMBuilder != null) {
                myLog("[BGC] BGC_Daily: " + mBGCMDMBuilder);
                if (mBGCMDMBuilder.length() > 0) {
                    mdmData.put("bgc",mBGCMDMBuilder.toString());
                }
            }

            sb = new StringBuilder();
            if(data.kernelWakeLocksTop.size() > 0) {
                sb.append("[");
                for(int index = 0; index < data.kernelWakeLocksTop.size(); index ++) {
                    sb.append(data.kernelWakeLocksTop.get(index).toMDM(index));
                    if(index != (data.kernelWakeLocksTop.size() - 1) ) {
                        sb.append(",");
                    }
                }
                sb.append("]");
            }
            mdmData.put("kernelWakeLocks", sb.toString());
            sb = new StringBuilder();
            if(data.kernelWakeupReasonsTop.size() > 0) {
                sb.append("[");
                for(int index = 0; index < data.kernelWakeupReasonsTop.size(); index ++) {
                    sb.append(data.kernelWakeupReasonsTop.get(index).toMDM(index));
                    if(index != (data.kernelWakeupReasonsTop.size() - 1) ) {
                        sb.append(",");
                    }
                }
                sb.append("]");
            }
            mdmData.put("kernelWakeupReasons", sb.toString());
            if(sDEBUGVERIFY) {
                sb = new StringBuilder();
                // SparseArray keeps its keys in ascending order, so the events come out in
                // totalSeq order. With sDEBUGVERIFY off, makeBaseRecordPoint records nothing and
                // this list stays empty.
                if (mBaseEventList.size() > 0) {
                    sb.append("[");
                    for(int index = 0;  index < mBaseEventList.size(); index ++) {
                        sb.append(mBaseEventList.valueAt(index).toMDM());
                        if(index != (mBaseEventList.size() - 1)) {
                            sb.append(",");
                        }
                    }
                    sb.append("]");
                }
                mdmData.put("baseEvent", sb.toString());
            }
        }catch(Exception e) {
            Slog.e("OPCS", "makeDataToString Exception e:" + e);
            e.printStackTrace();
            // On any exception the map is returned with only the keys put before the failure, so a
            // consumer cannot assume every key is present.
            return mdmData;
        }
        Slog.d("OPCS", "mdmData:" + mdmData.toString());
        return mdmData;
    }

    /**
     * Only packages with a positive gap-touch count are reported, largest count first. "period"
     * and "awake_notouch" are put only when at least one package qualifies, so the map can come
     * back empty.
     */
    private Map<String,String> makeDataToGapTouchString(StatisticalData data) {
        myLog("makeDataToGapTouchString");
        StringBuilder sb = new StringBuilder();
        Map<String,String> mdmData = new HashMap<String,String>();
        try {
            ArrayList<CapConsumption> tempCapList = new ArrayList<CapConsumption>();
            myLog("[GapTouch] data.capConsumptionList.size(): " + data.capConsumptionList.size());
            if (data.capConsumptionList.size() > 0) {
                for (Map.Entry<String, CapConsumption> entry : data.capConsumptionList.entrySet()) {
                    String targetPkgName = entry.getKey();
                    CapConsumption targetCC = entry.getValue();

                    myLog("[GapTouch] " + targetCC.toString());
                    if (targetCC.mAccGapTouchCount > 0) {
                        tempCapList.add(targetCC);
                    }
                }
            }
            myLog("[GapTouch] tempCapList.size(): " + tempCapList.size());
            if (tempCapList.size() > 0) {
                Collections.sort(tempCapList, mGapTouchCntCptor);
                sb = new StringBuilder();
                sb.append("[");
                for(int index = 0; index < tempCapList.size(); index ++) {
                    sb.append(tempCapList.get(index).toGapTouchMDM(index));
                    if(index != (tempCapList.size() - 1) ) {
                        sb.append(",");
                    }
                }
                sb.append("]");
                myLog("[GapTouch] GapTouchPeriod: " + mGapTouchPeriod);
                mdmData.put("period", Integer.toString(mGapTouchPeriod));
                myLog("[GapTouch] GapTouch: " + sb);
                mdmData.put("awake_notouch",sb.toString());
            }
        }catch(Exception e) {
            Slog.e("OPCS", "makeDataToGapTouchString Exception e:" + e);
            e.printStackTrace();
            return mdmData;
        }
        Slog.d("OPCS", "mdmData:" + mdmData.toString());
        return mdmData;
    }

    /**
     * Only STATE_OFF stops and only STATE_ON starts the timer. Every other display state leaves it
     * as it was, and mScreenState is not touched here.
     */
    public void updateScreenState(int newScreenState) {
        if (sDEBUGONEPLUS)
            Slog.d("OPCS", "updateScreenState to " + Display.stateToString(newScreenState));
        if (OpFeatures.isSupport(new int[] { 81 })) {
            if (newScreenState == Display.STATE_OFF) {
                mScreenOnWatchTimer.stop();
            } else if (newScreenState == Display.STATE_ON) {
                mScreenOnWatchTimer.start();
            }
        }
    }

    /**
     * A snapshot of the tracked state at the moment an event was recorded, keyed in mBaseEventList
     * by totalSeq.
     */
    class BaseRecordPoint {
        int totalSeq;
        int typeSeq;
        String eventType;
        long relativeTime;
        long realTime;

        boolean screenState;
        boolean plugState;
        boolean idleState;
        int powerlevelState;
        String frontPkg = "none";

        String description = "";

        BaseRecordPoint() {
        }

        BaseRecordPoint(int tTotalSeq, int tTypeSeq, String tEventType, long tRelativeTime, long tRealTime, boolean tScreenState, boolean tPlugState, boolean tIdleState, int tPowerlevelState, String tFrontPkg, String tDescription  ) {
            totalSeq = tTotalSeq;
            typeSeq = tTypeSeq;
            eventType = tEventType;
            relativeTime = tRelativeTime;
            realTime = tRealTime;
            screenState = tScreenState;
            plugState = tPlugState;
            idleState = tIdleState;
            powerlevelState = tPowerlevelState;
            frontPkg = tFrontPkg;
            description = tDescription;
        }

        public String toString() {
            return "BaseRecordPoint totalSeq:" + totalSeq + " |typeSeq:" + typeSeq + " |eventType:" + eventType + " |screenState:" + screenState + " |plugState:" + plugState + " |idleState:" + idleState + " |powerlevelState:" + powerlevelState + " |frontPkg:" + frontPkg + " |description:" + description + " |relativeTime:" + relativeTime + " |realTime:" + realTime;
        }

        /**
         * Every value, numbers and booleans included, is written as a quoted JSON string.
         */
        private String toMDM() {
            StringBuilder sb = new StringBuilder();
            sb.append("{\"totalSeq\":\"").append(totalSeq);
            sb.append("\",\"typeSeq\":\"").append(typeSeq);
            sb.append("\",\"eventType\":\"").append(eventType);
            sb.append("\",\"relativeTime\":\"").append(relativeTime);
            sb.append("\",\"realTime\":\"").append(realTime);
            sb.append("\",\"screenState\":\"").append(screenState);
            sb.append("\",\"plugState\":\"").append(plugState);
            sb.append("\",\"idleState\":\"").append(idleState);
            sb.append("\",\"powerlevelState\":\"").append(powerlevelState);
            sb.append("\",\"frontPkg\":\"").append(frontPkg);
            sb.append("\",\"description\":\"").append(description);
            sb.append("\"}");
            sb.toString();
            return sb.toString();
        }
    }

    // This overload records nothing.
    private void makeBaseRecordPoint(String eventType) {
    }

    //Record Current data to List (screenStateNow, plugStateNow, powerlevelNow) (sDEBUGVERIFY)
    private synchronized void makeBaseRecordPoint(String eventType, String description) {
        myLog("makeBaseRecordPoint eventType:" + eventType);
        if (!sDEBUGVERIFY) {
            myLog("makeBaseRecordPoint sDEBUGVERIFY is false, return");
            return;
        }
        long relativeTime = getCurrentPoint();
        long realTime = System.currentTimeMillis();
        int totalSeq = mCurrentTotalSeq;
        int typeSeq = 0;
        if("powerLevel".equals(eventType)  ) {
            typeSeq = mCurrentPowerLevelSeq;
            mCurrentPowerLevelSeq ++;
        } else if ("screen".equals(eventType) ) {
            typeSeq = mCurrentScreenSeq;
            mCurrentScreenSeq ++;
        } else if ("plug".equals(eventType) ) {
            typeSeq = mCurrentPlugSeq;
            mCurrentPlugSeq ++;
        } else if ("doze".equals(eventType) ) {
            typeSeq = mCurrentDozeSeq;
            mCurrentDozeSeq ++;
        } else if ("frontPkg".equals(eventType) ) {
            typeSeq = mCurrentPkgSeq;
            mCurrentPkgSeq ++;
        }
        mCurrentTotalSeq ++;
        baseEventListPut(new BaseRecordPoint(totalSeq,
                typeSeq,
                eventType,
                relativeTime,
                realTime,
                mScreenState,
                mPlugState,
                mIdleState,
                mPowerLevel,
                mFrontPkg,
                description));

    }

    private void baseEventListPut(BaseRecordPoint brp) {
        synchronized(mBaseEventListLock) {
            // An entry with the same totalSeq is replaced, not duplicated.
            mBaseEventList.put(brp.totalSeq, brp);
        }
    }

    private BaseRecordPoint baseEventListGet(int totalSeq) {
        synchronized(mBaseEventListLock) {
            return mBaseEventList.get(totalSeq);
        }
    }

    /**
     * This swaps in a new array instead of clearing the old one. The sequence counters are not
     * reset, so totalSeq keys continue from where they were.
     */
    private void baseEventListClear() {
        synchronized(mBaseEventListLock) {
            mBaseEventList = new SparseArray<BaseRecordPoint>();
        }
    }

    /**
     * fromValue returns null for any id outside 0 to 2.
     */
    public enum NetworkType {
        WIFI(0), CELLULAR(1), NO_NETWORK(2);

        private int id;

        private NetworkType(int value) {
            id = value;
        }

        public static NetworkType fromValue(int value) {
            for (NetworkType type : NetworkType.values()) {
                if (type.id == value) {
                    return type;
                }
            }

            return null;
        }
    }

    // Sends the current network type to the consumption detector handler.
    private class MyNetworkCallback extends ConnectivityManager.NetworkCallback {

        public MyNetworkCallback() {
        }

        /**
         * Wi-Fi is reported whenever the transport is present, even without the internet
         * capability. Cellular counts only with NET_CAPABILITY_INTERNET. Anything else is reported
         * as NO_NETWORK.
         */
        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties newLp) {
            NetworkCapabilities capabilities = mConnectivityManager.getNetworkCapabilities(network);

            // With no capabilities nothing is sent, so the last reported network type stays in
            // effect.
            if (capabilities == null) {
                myLog("capabilities is null, network: " + network);
                return;
            }

            boolean isWifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            boolean isCellular = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            boolean hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            myLog("onLinkPropertiesChanged, network: " + network + " newLp: " + newLp);
            myLog("capabilities:" + capabilities);
            myLog("[isWifi: " + isWifi + " | isCellular: " + isCellular + "| hasInternet: " + hasInternet + "]");

            Message msg = null;
            if (isWifi) {
                msg = mConsumptionDetectorHandler
                      .obtainMessage(15,
                                     OpPowerConsumpStats.NetworkType.WIFI);

            } else if (isCellular && hasInternet) {
                msg = mConsumptionDetectorHandler
                      .obtainMessage(15,
                                     OpPowerConsumpStats.NetworkType.CELLULAR);
            } else {
                msg = mConsumptionDetectorHandler
                      .obtainMessage(15,
                                     OpPowerConsumpStats.NetworkType.NO_NETWORK);
            }
            mConsumptionDetectorHandler.sendMessage(msg);
        }

        @Override
        public void onAvailable(Network network) {
            myLog("Network - onAvailable, " + Thread.currentThread().getName());
        }

        @Override
        public void onUnavailable() {
            myLog("Network - onUnavailable, " + Thread.currentThread().getName());
        }

        /**
         * Reports NO_NETWORK whatever network was lost. If another network is still up, that is
         * not reflected until its next link-properties change.
         */
        @Override
        public void onLost(Network network) {
            myLog("Network - onLost, " + Thread.currentThread().getName());
            Message msg = mConsumptionDetectorHandler
                          .obtainMessage(15,
                                         OpPowerConsumpStats.NetworkType.NO_NETWORK);
            mConsumptionDetectorHandler.sendMessage(msg);
        }
    }

    /**
     * The brightness level and network type are fixed at construction and never summed. Only
     * running time and drop accumulate, and reset clears just those two.
     */
    private class CapSummary {
        private int mBrightnessLevel;
        private NetworkType mNetworkType = NetworkType.NO_NETWORK;
        private long mTopRunningMs;
        private int mCapacityDrop;

        CapSummary (int brightnessLevel, NetworkType type, long topRunning, int capacityDrop) {
            this.mBrightnessLevel = brightnessLevel;
            this.mNetworkType = type;
            this.mTopRunningMs = topRunning;
            this.mCapacityDrop = capacityDrop;
        }

        public void add(long topRunning, int capacityDrop) {
            this.mTopRunningMs += topRunning;
            this.mCapacityDrop += capacityDrop;
        }

        /**
         * Only the other item's time and drop are added. Its brightness level and network type are
         * ignored, so the caller decides which summaries belong together.
         */
        public void add(CapSummary newItem) {
            this.mTopRunningMs += newItem.mTopRunningMs;
            this.mCapacityDrop += newItem.mCapacityDrop;
        }

        public void reset() {
            this.mTopRunningMs = 0;
            this.mCapacityDrop = 0;
        }

        @Override
        public String toString() {
            StringBuilder result = new StringBuilder();
            result.append("[Cap] ")
                  .append(" CapSummary")
                  .append(" [")
                  .append(this.mBrightnessLevel)
                  .append(" ")
                  .append(this.mNetworkType)
                  .append("] ")
                  .append("Drop= ")
                  .append(this.mCapacityDrop)
                  .append(" ")
                  .append("Run= ")
                  .append(formatTimeMs(this.mTopRunningMs))
                  .append("\n");
            return result.toString();
        }
    }

    /**
     * Reported as-is under the "period" key alongside the gap-touch list.
     */
    private int mGapTouchPeriod = 3000;

    /**
     * All four comparators sort in descending order. For example, drops of 3, 7 and 5 are ordered
     * 7, 5, 3. Collections.sort is stable, so ties keep the order in which entries were collected.
     */
    Comparator<CapConsumption> mGapTouchCntCptor = new Comparator<CapConsumption>() {
        @Override
        public int compare(CapConsumption cc1, CapConsumption cc2) {
            /* Descending order */
            return Integer.compare(cc2.mAccGapTouchCount, cc1.mAccGapTouchCount);
        }
    };
    Comparator<CapConsumption> mCapDropCptor = new Comparator<CapConsumption>() {
        @Override
        public int compare(CapConsumption cc1, CapConsumption cc2) {
            /* Descending order */
            return Integer.compare(cc2.mAccDrop, cc1.mAccDrop);
        }
    };
    Comparator<CapConsumption> mCapRunCptor = new Comparator<CapConsumption>() {
        @Override
        public int compare(CapConsumption cc1, CapConsumption cc2) {
            /* Descending order */
            return Long.compare(cc2.mAccRunningMs, cc1.mAccRunningMs);
        }
    };
    Comparator<CapConsumption> mCapAcCptor = new Comparator<CapConsumption>() {
        @Override
        public int compare(CapConsumption cc1, CapConsumption cc2) {
            /* Descending order */
            return Double.compare(cc2.mAccAverageCurrent, cc1.mAccAverageCurrent);
        }
    };
    private static final int KEYGUARD_UNLOCKED = 0;
    private static final int KEYGUARD_LOCKED = 1;
    private static final int NO_OCCLUDED = 0;
    private static final int HAVE_OCCLUDED = 1;
}
