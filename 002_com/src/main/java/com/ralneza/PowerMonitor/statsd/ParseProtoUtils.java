/*
 * Turns a statsd ConfigMetricsReportList into per-bucket log items stored in a map that the caller
 * supplies, keyed by short type codes. getReportListInfo walks each report and works out a
 * wall-clock base time, then passes each count or duration metric to getCountMetricData or
 * getDurationMetricData, which switch on the metric id. For every time bucket, those methods build
 * start and end strings with getDateStr. They then either update the item already stored under
 * that key with the same two strings, or append a new item when the bucket's value is positive. As
 * a result, count and duration metrics that share a key merge into one item per bucket, whichever
 * arrives first. The map is the only state the methods share.
 */
package com.ralneza.PowerMonitor.statsd;

import android.text.format.DateFormat;
import android.util.Log;

import com.android.os.StatsLog.ConfigMetricsReport;
import com.android.os.StatsLog.ConfigMetricsReportList;
import com.android.os.StatsLog.CountBucketInfo;
import com.android.os.StatsLog.CountMetricData;
import com.android.os.StatsLog.DurationBucketInfo;
import com.android.os.StatsLog.DurationMetricData;
import com.android.os.StatsLog.StatsLogReport;
import com.android.os.StatsLog.StatsLogReport.CountMetricDataWrapper;
import com.android.os.StatsLog.StatsLogReport.DataCase;
import com.android.os.StatsLog.StatsLogReport.DurationMetricDataWrapper;
import com.ralneza.PowerMonitor.statsd.log.StatsdLog;
import com.ralneza.PowerMonitor.statsd.log.item.AudioStateChanged;
import com.ralneza.PowerMonitor.statsd.log.item.BleScanState;
import com.ralneza.PowerMonitor.statsd.log.item.BluetoothConnectionState;
import com.ralneza.PowerMonitor.statsd.log.item.MobileConnectionState;
import com.ralneza.PowerMonitor.statsd.log.item.MobileRadioPowerState;
import com.ralneza.PowerMonitor.statsd.log.item.PhoneSignalStrength;
import com.ralneza.PowerMonitor.statsd.log.item.WifiRadioPowerState;
import com.ralneza.PowerMonitor.statsd.log.item.WifiScanState;
import com.ralneza.PowerMonitor.statsd.log.item.WifiSignalStrength;
import com.ralneza.Utils.PwlConst;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and constants, so it keeps no state between calls. Every result is
 * written into the map argument, which each method both reads (to find existing items) and changes
 * (to add items or lists).
 */
public class ParseProtoUtils {
    /**
     * Log tag for the Log.d calls; each of those calls sits behind PwlConst.DEBUG.DBG, so nothing
     * is logged when that flag is false.
     */
    private static final String TAG = "ParseProtoUtils";

    // Count metric ids
    private static final int WIFISCAN_COUNT_ID = 100026;
    /**
     * Count-metric ids are compared with the int-cast metric id of a report inside
     * getCountMetricData. All five appear in its switch, and any other id reaching that method
     * falls to default and is ignored.
     */
    private static final int BLESCAN_COUNT_ID = 100045;
    private static final int MOBILERADIO_STATE_COUNT_ID = 100077;
    private static final int WIFIRADIO_STATE_COUNT_ID = 100107;
    private static final int MOBILE_CONNSTATE_COUNT_ID = 100245;

    // Duration metric ids
    private static final int WIFISCAN_DURATION_ID = 100027;
    /**
     * Each duration id picks both the map key and the field of that key's item that receives the
     * bucket's whole seconds. Ids in the same family share one item per bucket, and each id fills
     * its own field.
     */
    private static final int BLESCAN_DURATION_ID = 100046;
    private static final int MOBILERADIO_STATE_LOW_DURATION_ID = 100071;
    private static final int MOBILERADIO_STATE_MEDIUM_DURATION_ID = 100072;
    private static final int MOBILERADIO_STATE_HIGH_DURATION_ID = 100073;
    private static final int WIFIRADIO_STATE_LOW_DURATION_ID = 100101;
    private static final int WIFIRADIO_STATE_MEDIUM_DURATION_ID = 100102;
    private static final int WIFIRADIO_STATE_HIGH_DURATION_ID = 100103;
    /**
     * The five PHONESIGNAL ids feed the "PSS" item: setDuration1 through setDuration5, in the
     * order unknown, poor, moderate, good, great.
     */
    private static final int PHONESIGNAL_UNKNOWN_DURATION_ID = 100137;
    private static final int PHONESIGNAL_POOR_DURATION_ID = 100138;
    private static final int PHONESIGNAL_MODERATE_DURATION_ID = 100139;
    private static final int PHONESIGNAL_GOOD_DURATION_ID = 100140;
    private static final int PHONESIGNAL_GREAT_DURATION_ID = 100141;
    /**
     * The five WIFISIGNAL ids feed the "WSS" item, which is a different key from "WSC" used by the
     * scan items, in the same one-to-five order as the PHONESIGNAL ids.
     */
    private static final int WIFISIGNAL_UNKNOWN_DURATION_ID = 100177;
    private static final int WIFISIGNAL_POOR_DURATION_ID = 100178;
    private static final int WIFISIGNAL_MODERATE_DURATION_ID = 100179;
    private static final int WIFISIGNAL_GOOD_DURATION_ID = 100180;
    private static final int WIFISIGNAL_GREAT_DURATION_ID = 100181;
    /**
     * The audio and Bluetooth ids are the only duration cases that skip the lookup for an existing
     * bucket and always append a new item.
     */
    private static final int STATE_AUDIO_CHANGED_ID = 100205;
    private static final int STATE_BLUETOOTH_CONNECTED_ID = 100224;
    /**
     * Shares the "MCS" key with MOBILE_CONNSTATE_COUNT_ID, so a bucket's active duration and its
     * count end up on one MobileConnectionState.
     */
    private static final int MOBILECONNECTION_ACTIVE_ID = 100244;

    /**
     * Reads one count-metric report and, for each bucket, writes its count into the map under the
     * key chosen by the metric id. curLogStartNanoSeconds is the wall-clock base computed by
     * getReportListInfo; bucket times are measured from it.
     */
    public static void getCountMetricData(StatsLogReport cm, long curLogStartNanoSeconds,
            Map<String, ArrayList<StatsdLog>> statsdLogMap) {
        if (PwlConst.DEBUG.DBG) {
            Log.d(TAG, "getCountMetricData()");
        }
        // A protobuf getter for a oneof case that isn't set returns the default instance, whose
        // data list is empty, so the loop below would run zero times. getReportListInfo only calls
        // this method for COUNT_METRICS.
        CountMetricDataWrapper cmw = cm.getCountMetrics();

        // One bucket size covers every bucket in this report. If it were zero, every bucket's
        // start and end strings would be equal to the base time.
        long bucketSizeNanos = cm.getBucketSizeNanoSeconds();
        // The proto id is a long; the cast keeps it unchanged because every id listed above fits
        // in an int.
        int metricId = (int) cm.getMetricId();

        if (PwlConst.DEBUG.DBG) {
            Log.d(TAG, "metricId = " + metricId);
        }

        // A report can hold several data entries, each with its own bucket list. The switch below
        // takes the same branch for all of them because metricId is fixed for the report.
        Iterator datalist = cmw.getDataList().iterator();
        while (datalist.hasNext()) {
            CountMetricData cmd = (CountMetricData) datalist.next();
            switch (metricId) {
                // Wi-Fi scan counts go to the "WSC" items, which WIFISCAN_DURATION_ID also
                // updates.
                case WIFISCAN_COUNT_ID: {
                    List<CountBucketInfo> cbil = cmd.getBucketInfoList();
                    for (CountBucketInfo cbi : cbil) {
                        // Bucket start is the base plus bucketNum whole buckets. For example, with
                        // base 4,000 s, size 3,600 s and bucket 2, start is 4,000 + 7,200 = 11,200
                        // s after the epoch, formatted by getDateStr.
                        String startTime = getDateStr(curLogStartNanoSeconds + cbi.getBucketNum() * bucketSizeNanos);
                        // The end is the start of the next bucket. With the same numbers, bucket 3
                        // gives 14,800 s, so buckets touch without gaps.
                        String endTime   = getDateStr(curLogStartNanoSeconds + (cbi.getBucketNum() + 1) * bucketSizeNanos);

                        // The proto count is a long; casting to int keeps its low 32 bits, so
                        // counts above Integer.MAX_VALUE would wrap.
                        int count = (int)cbi.getCount();

                        // Stays true unless an existing item with the same start and end strings
                        // is found and updated in place.
                        boolean insertNeeded = true;
                        // Returns null when neither count nor duration data has yet produced a
                        // "WSC" item in this map.
                        ArrayList<StatsdLog> statsdLogList = statsdLogMap.get("WSC");
                        if (statsdLogList != null) {
                            Iterator logIter = statsdLogList.iterator();
                            while (logIter.hasNext()) {
                                StatsdLog sl = (StatsdLog)logIter.next();
                                // Items are matched by their formatted strings, not by numbers.
                                // Those strings have one-second resolution and no year, so any two
                                // buckets that share month, day and time of day match.
                                if (sl.getStartTime().equals(startTime) &&
                                   (sl.getEndTime().equals(endTime))) {
                                    // Everything stored under "WSC" is a WifiScanState here; the
                                    // cast would throw ClassCastException if another type had been
                                    // put under this key.
                                    WifiScanState wss = (WifiScanState)sl;
                                    // The count replaces whatever was stored, rather than being
                                    // added to it. If two data entries cover the same bucket, the
                                    // later entry's count wins.
                                    wss.setCount(count);
                                    insertNeeded = false;
                                    if (PwlConst.DEBUG.DBG) {
                                        Log.d(TAG, "statsdLogMap setCount for startTime=" + startTime);
                                    }
                                    // Stops at the first match, so only one item per bucket is
                                    // ever updated even if the list somehow held more.
                                    break;
                                }
                            }
                        }
                        else {
                            // This fresh list reaches the map only if the insert below runs, so a
                            // bucket with count 0 leaves no empty list behind.
                            statsdLogList = new ArrayList<StatsdLog>();
                        }

                        // A zero count never creates an item, but it does overwrite an existing
                        // item's count in the branch above.
                        if (insertNeeded && (count > 0)) {
                            // The count goes in the third argument and 0 in the fourth; the
                            // WIFISCAN duration case later fills that fourth value through
                            // setDuration on the same item.
                            WifiScanState wss = new WifiScanState(startTime, endTime, count, 0);
                            statsdLogList.add(wss);
                            // Needed when the list was just created. For a list that was already
                            // in the map, this stores the same reference again.
                            statsdLogMap.put("WSC", statsdLogList);
                            if (PwlConst.DEBUG.DBG) {
                                Log.d(TAG, "statsdLogMap add WifiScanState item");
                            }
                        }
                    }
                    break;
                }
                // Same merge-or-insert flow as Wi-Fi scan, using the "BSC" key and BleScanState,
                // which BLESCAN_DURATION_ID also updates.
                case BLESCAN_COUNT_ID: {
                    List<CountBucketInfo> cbil = cmd.getBucketInfoList();
                    for (CountBucketInfo cbi : cbil) {
                        String startTime = getDateStr(curLogStartNanoSeconds + cbi.getBucketNum() * bucketSizeNanos);
                        String endTime   = getDateStr(curLogStartNanoSeconds + (cbi.getBucketNum() + 1) * bucketSizeNanos);

                        int count = (int)cbi.getCount();

                        boolean insertNeeded = true;
                        // Looked up again for every bucket, so an item created for an earlier
                        // bucket in this loop is visible to later ones.
                        ArrayList<StatsdLog> statsdLogList = statsdLogMap.get("BSC");
                        if (statsdLogList != null) {
                            Iterator logIter = statsdLogList.iterator();
                            while (logIter.hasNext()) {
                                StatsdLog sl = (StatsdLog)logIter.next();
                                if (sl.getStartTime().equals(startTime) &&
                                   (sl.getEndTime().equals(endTime))) {
                                    BleScanState bss = (BleScanState)sl;
                                    // Replaces the count; a duration already set on this item by
                                    // BLESCAN_DURATION_ID is kept.
                                    bss.setCount(count);
                                    insertNeeded = false;
                                    if (PwlConst.DEBUG.DBG) {
                                        Log.d(TAG, "statsdLogMap setCount for startTime=" + startTime);
                                    }
                                    break;
                                }
                            }
                        }
                        else {
                            statsdLogList = new ArrayList<StatsdLog>();
                        }

                        if (insertNeeded && (count > 0)) {
                            // Argument order matches the Wi-Fi scan item: count third, duration 0
                            // fourth.
                            BleScanState bss = new BleScanState(startTime, endTime, count, 0);
                            statsdLogList.add(bss);
                            statsdLogMap.put("BSC", statsdLogList);
                            if (PwlConst.DEBUG.DBG) {
                                Log.d(TAG, "statsdLogMap add BleScanState item");
                            }
                        }
                    }
                    break;
                }
                // Mobile connection counts use the "MCS" key, shared with
                // MOBILECONNECTION_ACTIVE_ID durations.
                case MOBILE_CONNSTATE_COUNT_ID: {
                    List<CountBucketInfo> cbil = cmd.getBucketInfoList();
                    for (CountBucketInfo cbi : cbil) {
                        String startTime = getDateStr(curLogStartNanoSeconds + cbi.getBucketNum() * bucketSizeNanos);
                        String endTime   = getDateStr(curLogStartNanoSeconds + (cbi.getBucketNum() + 1) * bucketSizeNanos);

                        int count = (int)cbi.getCount();

                        boolean insertNeeded = true;
                        ArrayList<StatsdLog> statsdLogList = statsdLogMap.get("MCS");
                        if (statsdLogList != null) {
                            Iterator logIter = statsdLogList.iterator();
                            while (logIter.hasNext()) {
                                StatsdLog sl = (StatsdLog)logIter.next();
                                if (sl.getStartTime().equals(startTime) &&
                                        (sl.getEndTime().equals(endTime))) {
                                    MobileConnectionState mcs = (MobileConnectionState)sl;
                                    // Only the count is changed; an active duration stored earlier
                                    // on the same item stays.
                                    mcs.setCount(count);
                                    insertNeeded = false;
                                    if (PwlConst.DEBUG.DBG) {
                                        Log.d(TAG, "statsdLogMap setCount for startTime=" + startTime);
                                    }
                                    break;
                                }
                            }
                        }
                        else {
                            statsdLogList = new ArrayList<StatsdLog>();
                        }

                        if (insertNeeded && (count > 0)) {
                            // The argument order is reversed compared with the scan items:
                            // duration comes first (0 here) and count second.
                            // MOBILECONNECTION_ACTIVE_ID creates items with the duration first as
                            // well.
                            MobileConnectionState mcs = new MobileConnectionState(startTime, endTime, 0, count);
                            statsdLogList.add(mcs);
                            statsdLogMap.put("MCS", statsdLogList);
                            if (PwlConst.DEBUG.DBG) {
                                Log.d(TAG, "statsdLogMap add MobileConnectionState item");
                            }
                        }
                    }
                    break;
                }
                // Wi-Fi radio counts go to "WRP", whose items also carry three durations from the
                // WIFIRADIO_STATE_*_DURATION_ID cases.
                case WIFIRADIO_STATE_COUNT_ID: {
                    List<CountBucketInfo> cbil = cmd.getBucketInfoList();
                    for (CountBucketInfo cbi : cbil) {
                        String startTime = getDateStr(curLogStartNanoSeconds + cbi.getBucketNum() * bucketSizeNanos);
                        String endTime   = getDateStr(curLogStartNanoSeconds + (cbi.getBucketNum() + 1) * bucketSizeNanos);

                        int count = (int)cbi.getCount();

                        boolean insertNeeded = true;
                        ArrayList<StatsdLog> statsdLogList = statsdLogMap.get("WRP");
                        if (statsdLogList != null) {
                            Iterator logIter = statsdLogList.iterator();
                            while (logIter.hasNext()) {
                                StatsdLog sl = (StatsdLog)logIter.next();
                                if (sl.getStartTime().equals(startTime) &&
                                        (sl.getEndTime().equals(endTime))) {
                                    WifiRadioPowerState wrps = (WifiRadioPowerState)sl;
                                    // The count is written through setCount1, leaving the three
                                    // duration fields as the duration cases set them.
                                    wrps.setCount1(count);
                                    insertNeeded = false;
                                    if (PwlConst.DEBUG.DBG) {
                                        Log.d(TAG, "statsdLogMap setCount1 for startTime=" + startTime);
                                    }
                                    break;
                                }
                            }
                        }
                        else {
                            statsdLogList = new ArrayList<StatsdLog>();
                        }

                        if (insertNeeded && (count > 0)) {
                            // The count is the sixth argument; the three duration slots before it
                            // start at 0 and are filled by the LOW, MEDIUM and HIGH duration
                            // cases.
                            WifiRadioPowerState wrps = new WifiRadioPowerState(startTime, endTime, 0, 0, 0, count);
                            statsdLogList.add(wrps);
                            statsdLogMap.put("WRP", statsdLogList);

                            if (PwlConst.DEBUG.DBG) {
                                Log.d(TAG, "statsdLogMap add WifiRadioPowerState item");
                            }
                        }
                    }
                    break;
                }
                // Mobile radio counts go to "MRP", with the same layout as the Wi-Fi radio items:
                // three durations followed by one count.
                case MOBILERADIO_STATE_COUNT_ID: {
                    List<CountBucketInfo> cbil = cmd.getBucketInfoList();
                    for (CountBucketInfo cbi : cbil) {
                        String startTime = getDateStr(curLogStartNanoSeconds + cbi.getBucketNum() * bucketSizeNanos);
                        String endTime   = getDateStr(curLogStartNanoSeconds + (cbi.getBucketNum() + 1) * bucketSizeNanos);

                        int count = (int)cbi.getCount();

                        boolean insertNeeded = true;
                        ArrayList<StatsdLog> statsdLogList = statsdLogMap.get("MRP");
                        if (statsdLogList != null) {
                            Iterator logIter = statsdLogList.iterator();
                            while (logIter.hasNext()) {
                                StatsdLog sl = (StatsdLog)logIter.next();
                                if (sl.getStartTime().equals(startTime) &&
                                        (sl.getEndTime().equals(endTime))) {
                                    MobileRadioPowerState mrps = (MobileRadioPowerState)sl;
                                    // Only the count field changes; low, medium and high durations
                                    // already recorded are kept.
                                    mrps.setCount1(count);
                                    insertNeeded = false;
                                    if (PwlConst.DEBUG.DBG) {
                                        Log.d(TAG, "statsdLogMap setCount1 for startTime=" + startTime);
                                    }
                                    break;
                                }
                            }
                        }
                        else {
                            statsdLogList = new ArrayList<StatsdLog>();
                        }

                        if (insertNeeded && (count > 0)) {
                            // Count in the sixth position; the three duration arguments start at 0
                            // until the MOBILERADIO duration cases update this item.
                            MobileRadioPowerState mrps = new MobileRadioPowerState(startTime, endTime, 0, 0, 0, count);
                            statsdLogList.add(mrps);
                            statsdLogMap.put("MRP", statsdLogList);

                            if (PwlConst.DEBUG.DBG) {
                                Log.d(TAG, "statsdLogMap add MobileRadioPowerState item");
                            }
                        }
                    }
                    break;
                }
                // Any metric id not listed above, including a duration id, adds nothing to the
                // map.
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Converts an absolute wall-clock time in nanoseconds into a "MMddHHmmss" string in the
     * device's default time zone. For example, 1,500,000,000 ns becomes 1,500 ms, which in a UTC
     * zone formats as "0101000001".
     */
    public static String getDateStr(long timeinNanos) {
        // Integer division drops sub-millisecond nanoseconds, and the pattern then drops
        // milliseconds and the year. Two times in the same second therefore give the same string.
        CharSequence dateStr = DateFormat.format("MMddHHmmss", timeinNanos / 1000000);
        return dateStr.toString();
    }

    /**
     * Reads one duration-metric report and, for each bucket, turns its nanoseconds into whole
     * seconds. The id decides the map key and which field of that key's item receives the seconds;
     * the audio and Bluetooth ids instead always append a new item.
     */
    public static void getDurationMetricData(StatsLogReport cm, long curLogStartNanoSeconds,
            Map<String, ArrayList<StatsdLog>> statsdLogMap) {
        if (PwlConst.DEBUG.DBG) {
            Log.d(TAG, "getDurationMetricData()");
        }
        // Only reached for DURATION_METRICS reports in this class; for any other case, the default
        // wrapper's empty list would make the loop run zero times.
        DurationMetricDataWrapper dmw = cm.getDurationMetrics();

        // The same bucket size applies to every bucket of this report, and matching the count
        // items depends on both metrics producing identical start and end strings.
        long bucketSizeNanos = cm.getBucketSizeNanoSeconds();
        // Same long-to-int narrowing as in the count path; all duration ids above fit in an int.
        int metricId = (int) cm.getMetricId();

        if (PwlConst.DEBUG.DBG) {
            Log.d(TAG, "metricId = " + metricId);
        }

        // Each data entry is processed in turn. Entries that cover the same bucket overwrite one
        // another's value on the shared item, so the last one processed wins.
        Iterator datalist = dmw.getDataList().iterator();
        while (datalist.hasNext()) {
            DurationMetricData dmd = (DurationMetricData) datalist.next();
            switch (metricId) {
                // Wi-Fi scan durations fill the duration part of the "WSC" items created or
                // updated by WIFISCAN_COUNT_ID.
                case WIFISCAN_DURATION_ID: {
                    if (PwlConst.DEBUG.DBG) {
                        // getBucketInfoCount is the number of buckets in this data entry, logged
                        // only when debugging is on.
                        Log.d(TAG, "duration WIFISCAN log size = " + dmd.getBucketInfoCount());
                    }
                    List<DurationBucketInfo> cbil = dmd.getBucketInfoList();
                    for (DurationBucketInfo cbi : cbil) {
                        // Same start and end arithmetic as the count path, so a count bucket and a
                        // duration bucket with the same number give identical strings and merge.
                        String startTime = getDateStr(curLogStartNanoSeconds + cbi.getBucketNum() * bucketSizeNanos);
                        String endTime   = getDateStr(curLogStartNanoSeconds + (cbi.getBucketNum() + 1) * bucketSizeNanos);

                        boolean insertNeeded = true;
                        // Shares "WSC" with the count case, so the order of the two metrics in a
                        // report does not change the final item.
                        ArrayList<StatsdLog> statsdLogList = statsdLogMap.get("WSC");
                        if (statsdLogList != null) {
                            Iterator logIter = statsdLogList.iterator();
                            while (logIter.hasNext()) {
                                StatsdLog sl = (StatsdLog)logIter.next();
                                if (sl.getStartTime().equals(startTime) &&
                                   (sl.getEndTime().equals(endTime))) {
                                    WifiScanState wss = (WifiScanState)sl;
                                    // Nanoseconds are cut down to whole seconds: 5,999,999,999 ns
                                    // gives 5 and 999,999,999 ns gives 0. A 0 still overwrites the
                                    // stored duration here.
                                    wss.setDuration((int) (cbi.getDurationNanos() / 1000000000));
                                    insertNeeded = false;
                                    if (PwlConst.DEBUG.DBG) {
                                        Log.d(TAG, "statsdLogMap setDuration for startTime=" + startTime);
                                    }
                                    break;
                                }
                            }
                        }
                        else {
                            statsdLogList = new ArrayList<StatsdLog>();
                        }

                        // Recomputed here for the insert test, giving the same value as the update
                        // branch.
                        int duration = (int) (cbi.getDurationNanos() / 1000000000);
                        // Buckets under one second are dropped unless an item for that bucket
                        // already exists. For example, 999,999,999 ns gives 0, so nothing is
                        // added.
                        if (insertNeeded && (duration > 0)) {
                            // Count 0 in the third position and the seconds in the fourth;
                            // WIFISCAN_COUNT_ID later sets the count on this same item.
                            WifiScanState wss = new WifiScanState(startTime, endTime, 0, duration);
                            statsdLogList.add(wss);
                            statsdLogMap.put("WSC", statsdLogList);
                            if (PwlConst.DEBUG.DBG) {
                                Log.d(TAG, "statsdLogMap add WifiScanState item");
                            }
                        }
                    }
                    break;
                }
                // BLE scan durations complete the "BSC" items shared with BLESCAN_COUNT_ID.
                case BLESCAN_DURATION_ID: {
                    if (PwlConst.DEBUG.DBG) {
                        Log.d(TAG, "duration BLESCAN log size = " + dmd.getBucketInfoCount());
                    }
                    List<DurationBucketInfo> cbil = dmd.getBucketInfoList();
                    for (DurationBucketInfo cbi : cbil) {
                        String startTime = getDateStr(curLogStartNanoSeconds + cbi.getBucketNum() * bucketSizeNanos);
                        String endTime   = getDateStr(curLogStartNanoSeconds + (cbi.getBucketNum() + 1) * bucketSizeNanos);

                        boolean insertNeeded = true;
                        ArrayList<StatsdLog> statsdLogList = statsdLogMap.get("BSC");
                        if (statsdLogList != null) {
                            Iterator logIter = statsdLogList.iterator();
                            while (logIter.hasNext()) {
                                StatsdLog sl = (StatsdLog)logIter.next();
                                if (sl.getStartTime().equals(startTime) &&
                                   (sl.getEndTime().equals(endTime))) {
                                    BleScanState bss = (BleScanState)sl;
                                    // Whole seconds replace any earlier duration; the count on the
                                    // item is left unchanged.
                                    bss.setDuration((int) (cbi.getDurationNanos() / 1000000000));
                                    insertNeeded = false;
                                    if (PwlConst.DEBUG.DBG) {
                                        Log.d(TAG, "statsdLogMap setDuration for startTime=" + startTime);
                                    }
                                    break;
                                }
                            }
                        }
                        else {
                            statsdLogList = new ArrayList<StatsdLog>();
                        }

                        int duration = (int) (cbi.getDurationNanos() / 1000000000);
                        if (insertNeeded && (duration > 0)) {
                            // Same layout as the Wi-Fi scan item: count 0 third, seconds fourth.
                            BleScanState bss = new BleScanState(startTime, endTime, 0, duration);
                            statsdLogList.add(bss);
                            statsdLogMap.put("BSC", statsdLogList);
                            if (PwlConst.DEBUG.DBG) {
                                Log.d(TAG, "statsdLogMap add BleScanState item");
                            }
                        }
                    }
                    break;
                }
                // The first of five phone-signal levels, all stored on one "PSS" item per bucket.
                case PHONESIGNAL_UNKNOWN_DURATION_ID: {
                    if (PwlConst.DEBUG.DBG) {
                        Log.d(TAG, "duration PHONESIGNAL_UNKNOWN log size = " + dmd.getBucketInfoCount());
                    }
                    List<DurationBucketInfo> cbil = dmd.getBucketInfoList();
                    for (DurationBucketInfo cbi : cbil) {
                        String startTime = getDateStr(curLogStartNanoSeconds + cbi.getBucketNum() * bucketSizeNanos);
                        String endTime   = getDateStr(curLogStartNanoSeconds + (cbi.getBucketNum() + 1) * bucketSizeNanos);

                        boolean insertNeeded = true;
                        ArrayList<StatsdLog> statsdLogList = statsdLogMap.get("PSS");
                        if (statsdLogList != null) {
                            Iterator logIter = statsdLogList.iterator();
                            while (logIter.hasNext()) {
                                StatsdLog sl = (StatsdLog)logIter.next();
                                if (sl.getStartTime().equals(startTime) &&
                                        (sl.getEndTime().equals(endTime))) {
                                    PhoneSignalStrength pss = (PhoneSignalStrength)sl;
                                    // setDuration1 receives the unknown-level seconds; the other
                                    // four levels on the same item are kept.
                                    pss.setDuration1((int) (cbi.getDurationNanos() / 1000000000));
                                    insertNeeded = false;
                                    if (PwlConst.DEBUG.DBG) {
                                        Log.d(TAG, "statsdLogMap setDuration1 for startTime=" + startTime);
                                    }
                                    break;
                                }
                            }
                        }
                        else {
                            statsdLogList = new ArrayList<StatsdLog>();
                        }

                        int duration = (int) (cbi.getDurationNanos() / 1000000000);
                        if (insertNeeded && (duration > 0)) {
                            // For a new item the seconds go in the first of five numeric
                            // positions, with the other four at 0 until the sibling ids update
                            // them.
                            PhoneSignalStrength pss = new PhoneSignalStrength(startTime, endTime, duration, 0, 0, 0, 0);
                            statsdLogList.add(pss);
                            statsdLogMap.put("PSS", statsdLogList);
                            if (PwlConst.DEBUG.DBG) {
                                Log.d(TAG, "statsdLogMap add PhoneSignalStrength item");
                            }
                        }
                    }
                    break;
                }
                // Second phone-signal level; it updates the same "PSS" item as the unknown level
                // when the strings match.
                case PHONESIGNAL_POOR_DURATION_ID: {
                    if (PwlConst.DEBUG.DBG) {
                        Log.d(TAG, "duration PHONESIGNAL_POOR log size = " + dmd.getBucketInfoCount());
                    }
                    List<DurationBucketInfo> cbil = dmd.getBucketInfoList();
                    for (DurationBucketInfo cbi : cbil) {
                        String startTime = getDateStr(curLogStartNanoSeconds + cbi.getBucketNum() * bucketSizeNanos);
                        String endTime   = getDateStr(curLogStartNanoSeconds + (cbi.getBucketNum() + 1) * bucketSizeNanos);

                        boolean insertNeeded = true;
                        ArrayList<StatsdLog> statsdLogList = statsdLogMap.get("PSS");
                        if (statsdLogList != null) {
                            Iterator logIter = statsdLogList.iterator();
                            while (logIter.hasNext()) {
                                StatsdLog sl = (StatsdLog)logIter.next();
                                if (sl.getStartTime().equals(startTime) &&
                                        (sl.getEndTime().equals(endTime))) {
                                    PhoneSignalStrength pss = (PhoneSignalStrength)sl;
                                    // setDuration2 holds this level, so the order in which the
                                    // five levels arrive does not matter.
                                    pss.setDuration2((int) (cbi.getDurationNanos() / 1000000000));
                                    insertNeeded = false;
                                    if (PwlConst.DEBUG.DBG) {
                                        Log.d(TAG, "statsdLogMap setDuration2 for startTime=" + startTime);
                                    }
                                    break;
                                }
                            }
                        }
                        else {
                            statsdLogList = new ArrayList<StatsdLog>();
                        }

                        int duration = (int) (cbi.getDurationNanos() / 1000000000);
                        if (insertNeeded && (duration > 0)) {
                            // Seconds in the second of the five numeric positions; the rest start
                            // at 0.
                            PhoneSignalStrength pss = new PhoneSignalStrength(startTime, endTime, 0, duration, 0, 0, 0);
                            statsdLogList.add(pss);
                            statsdLogMap.put("PSS", statsdLogList);
                            if (PwlConst.DEBUG.DBG) {
                                Log.d(TAG, "statsdLogMap add PhoneSignalStrength item");
                            }
                        }
                    }
                    break;
                }
                // Third phone-signal level, merged into the shared "PSS" item for the bucket.
                case PHONESIGNAL_MODERATE_DURATION_ID: {
                    if (PwlConst.DEBUG.DBG) {
                        Log.d(TAG, "duration PHONESIGNAL_MODERATE log size = " + dmd.getBucketInfoCount());
                    }
                    List<DurationBucketInfo> cbil = dmd.getBucketInfoList();
                    for (DurationBucketInfo cbi : cbil) {
                        String startTime = getDateStr(curLogStartNanoSeconds + cbi.getBucketNum() * bucketSizeNanos);
                        String endTime   = getDateStr(curLogStartNanoSeconds + (cbi.getBucketNum() + 1) * bucketSizeNanos);

                        boolean insertNeeded = true;
                        ArrayList<StatsdLog> statsdLogList = statsdLogMap.get("PSS");
                        if (statsdLogList != null) {
                            Iterator logIter = statsdLogList.iterator();
                            while (logIter.hasNext()) {
                                StatsdLog sl = (StatsdLog)logIter.next();
                                if (sl.getStartTime().equals(startTime) &&
                                        (sl.getEndTime().equals(endTime))) {
                                    PhoneSignalStrength pss = (PhoneSignalStrength)sl;
                                    // Only the third duration changes; any other level already on
                                    // the item is kept.
                                    pss.setDuration3((int) (cbi.getDurationNanos() / 1000000000));
                                    insertNeeded = false;
                                    if (PwlConst.DEBUG.DBG) {
                                        Log.d(TAG, "statsdLogMap setDuration3 for startTime=" + startTime);
                                    }
                                    break;
                                }
                            }
                        }
                        else {
                            statsdLogList = new ArrayList<StatsdLog>();
                        }

                        int duration = (int) (cbi.getDurationNanos() / 1000000000);
                        if (insertNeeded && (duration > 0)) {
                            // Seconds in the middle of the five numeric positions, with zeros
                            // around it.
                            PhoneSignalStrength pss = new PhoneSignalStrength(startTime, endTime, 0, 0, duration, 0, 0);
                            statsdLogList.add(pss);
                            statsdLogMap.put("PSS", statsdLogList);
                            if (PwlConst.DEBUG.DBG) {
                                Log.d(TAG, "statsdLogMap add PhoneSignalStrength item");
                            }
                        }
                    }
                    break;
                }
                // Fourth phone-signal level on the "PSS" item.
                case PHONESIGNAL_GOOD_DURATION_ID: {
                    if (PwlConst.DEBUG.DBG) {
                        Log.d(TAG, "duration PHONESIGNAL_GOOD log size = " + dmd.getBucketInfoCount());
                    }
                    List<DurationBucketInfo> cbil = dmd.getBucketInfoList();
                    for (DurationBucketInfo cbi : cbil) {
                        String startTime = getDateStr(curLogStartNanoSeconds + cbi.getBucketNum() * bucketSizeNanos);
                        String endTime   = getDateStr(curLogStartNanoSeconds + (cbi.getBucketNum() + 1) * bucketSizeNanos);

                        boolean insertNeeded = true;
                        ArrayList<StatsdLog> statsdLogList = statsdLogMap.get("PSS");
                        if (statsdLogList != null) {
                            Iterator logIter = statsdLogList.iterator();
                            while (logIter.hasNext()) {
                                StatsdLog sl = (StatsdLog)logIter.next();
                                if (sl.getStartTime().equals(startTime) &&
                                        (sl.getEndTime().equals(endTime))) {
                                    PhoneSignalStrength pss = (PhoneSignalStrength)sl;
                                    // setDuration4 holds this level's whole seconds for the
                                    // bucket.
                                    pss.setDuration4((int) (cbi.getDurationNanos() / 1000000000));
                                    insertNeeded = false;
                                    if (PwlConst.DEBUG.DBG) {
                                        Log.d(TAG, "statsdLogMap setDuration4 for startTime=" + startTime);
                                    }
                                    break;
                                }
                            }
                        }
                        else {
                            statsdLogList = new ArrayList<StatsdLog>();
                        }

                        int duration = (int) (cbi.getDurationNanos() / 1000000000);
                        if (insertNeeded && (duration > 0)) {
                            // Seconds in the fourth numeric position; a bucket where only this
                            // level ran longer than a second produces an item with just this field
                            // non-zero.
                            PhoneSignalStrength pss = new PhoneSignalStrength(startTime, endTime, 0, 0, 0, duration, 0);
                            statsdLogList.add(pss);
                            statsdLogMap.put("PSS", statsdLogList);
                            if (PwlConst.DEBUG.DBG) {
                                Log.d(TAG, "statsdLogMap add PhoneSignalStrength item");
                            }
                        }
                    }
                    break;
                }
                // Fifth and last phone-signal level.
                case PHONESIGNAL_GREAT_DURATION_ID: {
                    if (PwlConst.DEBUG.DBG) {
                        Log.d(TAG, "duration PHONESIGNAL_GREAT log size = " + dmd.getBucketInfoCount());
                    }
                    List<DurationBucketInfo> cbil = dmd.getBucketInfoList();
                    for (DurationBucketInfo cbi : cbil) {
                        String startTime = getDateStr(curLogStartNanoSeconds + cbi.getBucketNum() * bucketSizeNanos);
                        String endTime   = getDateStr(curLogStartNanoSeconds + (cbi.getBucketNum() + 1) * bucketSizeNanos);

                        boolean insertNeeded = true;
                        ArrayList<StatsdLog> statsdLogList = statsdLogMap.get("PSS");
                        if (statsdLogList != null) {
                            Iterator logIter = statsdLogList.iterator();
                            while (logIter.hasNext()) {
                                StatsdLog sl = (StatsdLog)logIter.next();
                                if (sl.getStartTime().equals(startTime) &&
                                        (sl.getEndTime().equals(endTime))) {
                                    PhoneSignalStrength pss = (PhoneSignalStrength)sl;
                                    // setDuration5 receives this level, which completes the five
                                    // fields that may be filled on one item.
                                    pss.setDuration5((int) (cbi.getDurationNanos() / 1000000000));
                                    insertNeeded = false;
                                    if (PwlConst.DEBUG.DBG) {
                                        Log.d(TAG, "statsdLogMap setDuration5 for startTime=" + startTime);
                                    }
                                    break;
                                }
                            }
                        }
                        else {
                            statsdLogList = new ArrayList<StatsdLog>();
                        }

                        int duration = (int) (cbi.getDurationNanos() / 1000000000);
                        if (insertNeeded && (duration > 0)) {
                            // Seconds in the last numeric position; all earlier levels start at 0.
                            PhoneSignalStrength pss = new PhoneSignalStrength(startTime, endTime, 0, 0, 0, 0, duration);
                            statsdLogList.add(pss);
                            statsdLogMap.put("PSS", statsdLogList);
                            if (PwlConst.DEBUG.DBG) {
                                Log.d(TAG, "statsdLogMap add PhoneSignalStrength item");
                            }
                        }
                    }
                    break;
                }
                // Wi-Fi signal levels use the "WSS" key, kept apart from the "WSC" scan items so
                // that the casts below always find WifiSignalStrength.
                case WIFISIGNAL_UNKNOWN_DURATION_ID: {
                    if (PwlConst.DEBUG.DBG) {
                        Log.d(TAG, "duration WIFISIGNAL_UNKNOWN log size = " + dmd.getBucketInfoCount());
                    }
                    List<DurationBucketInfo> cbil = dmd.getBucketInfoList();
                    for (DurationBucketInfo cbi : cbil) {
                        String startTime = getDateStr(curLogStartNanoSeconds + cbi.getBucketNum() * bucketSizeNanos);
                        String endTime   = getDateStr(curLogStartNanoSeconds + (cbi.getBucketNum() + 1) * bucketSizeNanos);

                        boolean insertNeeded = true;
                        ArrayList<StatsdLog> statsdLogList = statsdLogMap.get("WSS");
                        if (statsdLogList != null) {
                            Iterator logIter = statsdLogList.iterator();
                            while (logIter.hasNext()) {
                                StatsdLog sl = (StatsdLog)logIter.next();
                                if (sl.getStartTime().equals(startTime) &&
                                        (sl.getEndTime().equals(endTime))) {
                                    WifiSignalStrength wss = (WifiSignalStrength)sl;
                                    // The unknown level goes to setDuration1, mirroring the
                                    // phone-signal layout.
                                    wss.setDuration1((int) (cbi.getDurationNanos() / 1000000000));
                                    insertNeeded = false;
                                    if (PwlConst.DEBUG.DBG) {
                                        Log.d(TAG, "statsdLogMap setDuration1 for startTime=" + startTime);
                                    }
                                    break;
                                }
                            }
                        }
                        else {
                            statsdLogList = new ArrayList<StatsdLog>();
                        }

                        int duration = (int) (cbi.getDurationNanos() / 1000000000);
                        if (insertNeeded && (duration > 0)) {
                            // Seconds in the first of the five numeric positions, with the other
                            // levels at 0.
                            WifiSignalStrength wss = new WifiSignalStrength(startTime, endTime, duration, 0, 0, 0, 0);
                            statsdLogList.add(wss);
                            statsdLogMap.put("WSS", statsdLogList);
                            if (PwlConst.DEBUG.DBG) {
                                Log.d(TAG, "statsdLogMap add WifiSignalStrength item");
                            }
                        }
                    }
                    break;
                }
                // Second Wi-Fi signal level, merged into the same "WSS" item by matching start and
                // end strings.
                case WIFISIGNAL_POOR_DURATION_ID: {
                    if (PwlConst.DEBUG.DBG) {
                        Log.d(TAG, "duration WIFISIGNAL_POOR log size = " + dmd.getBucketInfoCount());
                    }
                    List<DurationBucketInfo> cbil = dmd.getBucketInfoList();
                    for (DurationBucketInfo cbi : cbil) {
                        String startTime = getDateStr(curLogStartNanoSeconds + cbi.getBucketNum() * bucketSizeNanos);
                        String endTime   = getDateStr(curLogStartNanoSeconds + (cbi.getBucketNum() + 1) * bucketSizeNanos);

                        boolean insertNeeded = true;
                        ArrayList<StatsdLog> statsdLogList = statsdLogMap.get("WSS");
                        if (statsdLogList != null) {
                            Iterator logIter = statsdLogList.iterator();
                            while (logIter.hasNext()) {
                                StatsdLog sl = (StatsdLog)logIter.next();
                                if (sl.getStartTime().equals(startTime) &&
                                        (sl.getEndTime().equals(endTime))) {
                                    WifiSignalStrength wss = (WifiSignalStrength)sl;
                                    // Only the second duration changes on the matched item.
                                    wss.setDuration2((int) (cbi.getDurationNanos() / 1000000000));
                                    insertNeeded = false;
                                    if (PwlConst.DEBUG.DBG) {
                                        Log.d(TAG, "statsdLogMap setDuration2 for startTime=" + startTime);
                                    }
                                    break;
                                }
                            }
                        }
                        else {
                            statsdLogList = new ArrayList<StatsdLog>();
                        }

                        int duration = (int) (cbi.getDurationNanos() / 1000000000);
                        if (insertNeeded && (duration > 0)) {
                            // Seconds in the second numeric position.
                            WifiSignalStrength wss = new WifiSignalStrength(startTime, endTime, 0, duration, 0, 0, 0);
                            statsdLogList.add(wss);
                            statsdLogMap.put("WSS", statsdLogList);
                            if (PwlConst.DEBUG.DBG) {
                                Log.d(TAG, "statsdLogMap add WifiSignalStrength item");
                            }
                        }
                    }
                    break;
                }
                // Third Wi-Fi signal level.
                case WIFISIGNAL_MODERATE_DURATION_ID: {
                    if (PwlConst.DEBUG.DBG) {
                        Log.d(TAG, "duration WIFISIGNAL_MODERATE log size = " + dmd.getBucketInfoCount());
                    }
                    List<DurationBucketInfo> cbil = dmd.getBucketInfoList();
                    for (DurationBucketInfo cbi : cbil) {
                        String startTime = getDateStr(curLogStartNanoSeconds + cbi.getBucketNum() * bucketSizeNanos);
                        String endTime   = getDateStr(curLogStartNanoSeconds + (cbi.getBucketNum() + 1) * bucketSizeNanos);

                        boolean insertNeeded = true;
                        ArrayList<StatsdLog> statsdLogList = statsdLogMap.get("WSS");
                        if (statsdLogList != null) {
                            Iterator logIter = statsdLogList.iterator();
                            while (logIter.hasNext()) {
                                StatsdLog sl = (StatsdLog)logIter.next();
                                if (sl.getStartTime().equals(startTime) &&
                                        (sl.getEndTime().equals(endTime))) {
                                    WifiSignalStrength wss = (WifiSignalStrength)sl;
                                    // setDuration3 stores this level; the other four are kept.
                                    wss.setDuration3((int) (cbi.getDurationNanos() / 1000000000));
                                    insertNeeded = false;
                                    if (PwlConst.DEBUG.DBG) {
                                        Log.d(TAG, "statsdLogMap setDuration3 for startTime=" + startTime);
                                    }
                                    break;
                                }
                            }
                        }
                        else {
                            statsdLogList = new ArrayList<StatsdLog>();
                        }

                        int duration = (int) (cbi.getDurationNanos() / 1000000000);
                        if (insertNeeded && (duration > 0)) {
                            // Seconds in the third numeric position.
                            WifiSignalStrength wss = new WifiSignalStrength(startTime, endTime, 0, 0, duration, 0, 0);
                            statsdLogList.add(wss);
                            statsdLogMap.put("WSS", statsdLogList);
                            if (PwlConst.DEBUG.DBG) {
                                Log.d(TAG, "statsdLogMap add WifiSignalStrength item");
                            }
                        }
                    }
                    break;
                }
                // Fourth Wi-Fi signal level.
                case WIFISIGNAL_GOOD_DURATION_ID: {
                    if (PwlConst.DEBUG.DBG) {
                        Log.d(TAG, "duration WIFISIGNAL_GOOD log size = " + dmd.getBucketInfoCount());
                    }
                    List<DurationBucketInfo> cbil = dmd.getBucketInfoList();
                    for (DurationBucketInfo cbi : cbil) {
                        String startTime = getDateStr(curLogStartNanoSeconds + cbi.getBucketNum() * bucketSizeNanos);
                        String endTime   = getDateStr(curLogStartNanoSeconds + (cbi.getBucketNum() + 1) * bucketSizeNanos);

                        boolean insertNeeded = true;
                        ArrayList<StatsdLog> statsdLogList = statsdLogMap.get("WSS");
                        if (statsdLogList != null) {
                            Iterator logIter = statsdLogList.iterator();
                            while (logIter.hasNext()) {
                                StatsdLog sl = (StatsdLog)logIter.next();
                                if (sl.getStartTime().equals(startTime) &&
                                        (sl.getEndTime().equals(endTime))) {
                                    WifiSignalStrength wss = (WifiSignalStrength)sl;
                                    // setDuration4 stores this level's whole seconds.
                                    wss.setDuration4((int) (cbi.getDurationNanos() / 1000000000));
                                    insertNeeded = false;
                                    if (PwlConst.DEBUG.DBG) {
                                        Log.d(TAG, "statsdLogMap setDuration4 for startTime=" + startTime);
                                    }
                                    break;
                                }
                            }
                        }
                        else {
                            statsdLogList = new ArrayList<StatsdLog>();
                        }

                        int duration = (int) (cbi.getDurationNanos() / 1000000000);
                        if (insertNeeded && (duration > 0)) {
                            // Seconds in the fourth numeric position.
                            WifiSignalStrength wss = new WifiSignalStrength(startTime, endTime, 0, 0, 0, duration, 0);
                            statsdLogList.add(wss);
                            statsdLogMap.put("WSS", statsdLogList);
                            if (PwlConst.DEBUG.DBG) {
                                Log.d(TAG, "statsdLogMap add WifiSignalStrength item");
                            }
                        }
                    }
                    break;
                }
                // Fifth Wi-Fi signal level.
                case WIFISIGNAL_GREAT_DURATION_ID: {
                    if (PwlConst.DEBUG.DBG) {
                        Log.d(TAG, "duration WIFISIGNAL_GREAT log size = " + dmd.getBucketInfoCount());
                    }
                    List<DurationBucketInfo> cbil = dmd.getBucketInfoList();
                    for (DurationBucketInfo cbi : cbil) {
                        String startTime = getDateStr(curLogStartNanoSeconds + cbi.getBucketNum() * bucketSizeNanos);
                        String endTime   = getDateStr(curLogStartNanoSeconds + (cbi.getBucketNum() + 1) * bucketSizeNanos);

                        boolean insertNeeded = true;
                        ArrayList<StatsdLog> statsdLogList = statsdLogMap.get("WSS");
                        if (statsdLogList != null) {
                            Iterator logIter = statsdLogList.iterator();
                            while (logIter.hasNext()) {
                                StatsdLog sl = (StatsdLog)logIter.next();
                                if (sl.getStartTime().equals(startTime) &&
                                        (sl.getEndTime().equals(endTime))) {
                                    WifiSignalStrength wss = (WifiSignalStrength)sl;
                                    // setDuration5 completes the per-bucket Wi-Fi signal item.
                                    wss.setDuration5((int) (cbi.getDurationNanos() / 1000000000));
                                    insertNeeded = false;
                                    if (PwlConst.DEBUG.DBG) {
                                        Log.d(TAG, "statsdLogMap setDuration5 for startTime=" + startTime);
                                    }
                                    break;
                                }
                            }
                        }
                        else {
                            statsdLogList = new ArrayList<StatsdLog>();
                        }

                        int duration = (int) (cbi.getDurationNanos() / 1000000000);
                        if (insertNeeded && (duration > 0)) {
                            // Seconds in the last numeric position; the four earlier levels start
                            // at 0.
                            WifiSignalStrength wss = new WifiSignalStrength(startTime, endTime, 0, 0, 0, 0, duration);
                            statsdLogList.add(wss);
                            statsdLogMap.put("WSS", statsdLogList);
                            if (PwlConst.DEBUG.DBG) {
                                Log.d(TAG, "statsdLogMap add WifiSignalStrength item");
                            }
                        }
                    }
                    break;
                }

                // Active mobile-connection time goes to the "MCS" items that
                // MOBILE_CONNSTATE_COUNT_ID also fills with counts.
                case MOBILECONNECTION_ACTIVE_ID: {
                    if (PwlConst.DEBUG.DBG) {
                        Log.d(TAG, "duration MOBILECONNECTION_ACTIVE log size = " + dmd.getBucketInfoCount());
                    }
                    List<DurationBucketInfo> cbil = dmd.getBucketInfoList();
                    for (DurationBucketInfo cbi : cbil) {
                        String startTime = getDateStr(curLogStartNanoSeconds + cbi.getBucketNum() * bucketSizeNanos);
                        String endTime   = getDateStr(curLogStartNanoSeconds + (cbi.getBucketNum() + 1) * bucketSizeNanos);

                        boolean insertNeeded = true;
                        ArrayList<StatsdLog> statsdLogList = statsdLogMap.get("MCS");
                        if (statsdLogList != null) {
                            Iterator logIter = statsdLogList.iterator();
                            while (logIter.hasNext()) {
                                StatsdLog sl = (StatsdLog)logIter.next();
                                if (sl.getStartTime().equals(startTime) &&
                                        (sl.getEndTime().equals(endTime))) {
                                    MobileConnectionState mcs = (MobileConnectionState)sl;
                                    // Sets the duration while keeping the count the count case may
                                    // already have written.
                                    mcs.setDuration((int) (cbi.getDurationNanos() / 1000000000));
                                    insertNeeded = false;
                                    if (PwlConst.DEBUG.DBG) {
                                        Log.d(TAG, "statsdLogMap setDuration for startTime=" + startTime);
                                    }
                                    break;
                                }
                            }
                        }
                        else {
                            statsdLogList = new ArrayList<StatsdLog>();
                        }

                        int duration = (int) (cbi.getDurationNanos() / 1000000000);
                        if (insertNeeded && (duration > 0)) {
                            // The duration comes first and the count is 0, the reverse of the
                            // order the count case uses for its value.
                            MobileConnectionState mcs = new MobileConnectionState(startTime, endTime, duration, 0);
                            statsdLogList.add(mcs);
                            statsdLogMap.put("MCS", statsdLogList);
                            if (PwlConst.DEBUG.DBG) {
                                Log.d(TAG, "statsdLogMap add MobileConnectionState item");
                            }
                        }
                    }
                    break;
                }

                // The first of three Wi-Fi radio levels on the shared "WRP" item.
                case WIFIRADIO_STATE_LOW_DURATION_ID: {
                    if (PwlConst.DEBUG.DBG) {
                        Log.d(TAG, "duration WIFIRADIO_STATE_LOW log size = " + dmd.getBucketInfoCount());
                    }
                    List<DurationBucketInfo> cbil = dmd.getBucketInfoList();
                    for (DurationBucketInfo cbi : cbil) {
                        String startTime = getDateStr(curLogStartNanoSeconds + cbi.getBucketNum() * bucketSizeNanos);
                        String endTime   = getDateStr(curLogStartNanoSeconds + (cbi.getBucketNum() + 1) * bucketSizeNanos);

                        boolean insertNeeded = true;
                        ArrayList<StatsdLog> statsdLogList = statsdLogMap.get("WRP");
                        if (statsdLogList != null) {
                            Iterator logIter = statsdLogList.iterator();
                            while (logIter.hasNext()) {
                                StatsdLog sl = (StatsdLog)logIter.next();
                                if (sl.getStartTime().equals(startTime) &&
                                        (sl.getEndTime().equals(endTime))) {
                                    WifiRadioPowerState wrps = (WifiRadioPowerState)sl;
                                    // setDuration1 stores the low level; the medium, high and
                                    // count fields are kept.
                                    wrps.setDuration1((int) (cbi.getDurationNanos() / 1000000000));
                                    insertNeeded = false;
                                    if (PwlConst.DEBUG.DBG) {
                                        Log.d(TAG, "statsdLogMap setDuration1 for startTime=" + startTime);
                                    }
                                    break;
                                }
                            }
                        }
                        else {
                            statsdLogList = new ArrayList<StatsdLog>();
                        }

                        int duration = (int) (cbi.getDurationNanos() / 1000000000);
                        if (insertNeeded && (duration > 0)) {
                            // Seconds in the first of four numeric positions; the last position is
                            // the count that WIFIRADIO_STATE_COUNT_ID sets.
                            WifiRadioPowerState wrps = new WifiRadioPowerState(startTime, endTime, duration, 0, 0, 0);
                            statsdLogList.add(wrps);
                            statsdLogMap.put("WRP", statsdLogList);

                            if (PwlConst.DEBUG.DBG) {
                                Log.d(TAG, "statsdLogMap add WifiRadioPowerState item");
                            }
                        }
                    }
                    break;
                }
                // Second Wi-Fi radio level.
                case WIFIRADIO_STATE_MEDIUM_DURATION_ID: {
                    if (PwlConst.DEBUG.DBG) {
                        Log.d(TAG, "duration WIFIRADIO_STATE_MEDIUM log size = " + dmd.getBucketInfoCount());
                    }
                    List<DurationBucketInfo> cbil = dmd.getBucketInfoList();
                    for (DurationBucketInfo cbi : cbil) {
                        String startTime = getDateStr(curLogStartNanoSeconds + cbi.getBucketNum() * bucketSizeNanos);
                        String endTime   = getDateStr(curLogStartNanoSeconds + (cbi.getBucketNum() + 1) * bucketSizeNanos);

                        boolean insertNeeded = true;
                        ArrayList<StatsdLog> statsdLogList = statsdLogMap.get("WRP");
                        if (statsdLogList != null) {
                            Iterator logIter = statsdLogList.iterator();
                            while (logIter.hasNext()) {
                                StatsdLog sl = (StatsdLog)logIter.next();
                                if (sl.getStartTime().equals(startTime) &&
                                        (sl.getEndTime().equals(endTime))) {
                                    WifiRadioPowerState wrps = (WifiRadioPowerState)sl;
                                    // setDuration2 stores the medium level on the matched item.
                                    wrps.setDuration2((int) (cbi.getDurationNanos() / 1000000000));
                                    insertNeeded = false;
                                    if (PwlConst.DEBUG.DBG) {
                                        Log.d(TAG, "statsdLogMap setDuration2 for startTime=" + startTime);
                                    }
                                    break;
                                }
                            }
                        }
                        else {
                            statsdLogList = new ArrayList<StatsdLog>();
                        }

                        int duration = (int) (cbi.getDurationNanos() / 1000000000);
                        if (insertNeeded && (duration > 0)) {
                            // Seconds in the second numeric position, with the count still 0.
                            WifiRadioPowerState wrps = new WifiRadioPowerState(startTime, endTime, 0, duration, 0, 0);
                            statsdLogList.add(wrps);
                            statsdLogMap.put("WRP", statsdLogList);

                            if (PwlConst.DEBUG.DBG) {
                                Log.d(TAG, "statsdLogMap add WifiRadioPowerState item");
                            }
                        }
                    }
                    break;
                }
                // Third Wi-Fi radio level.
                case WIFIRADIO_STATE_HIGH_DURATION_ID: {
                    if (PwlConst.DEBUG.DBG) {
                        Log.d(TAG, "duration WIFIRADIO_STATE_HIGH log size = " + dmd.getBucketInfoCount());
                    }
                    List<DurationBucketInfo> cbil = dmd.getBucketInfoList();
                    for (DurationBucketInfo cbi : cbil) {
                        String startTime = getDateStr(curLogStartNanoSeconds + cbi.getBucketNum() * bucketSizeNanos);
                        String endTime   = getDateStr(curLogStartNanoSeconds + (cbi.getBucketNum() + 1) * bucketSizeNanos);

                        boolean insertNeeded = true;
                        ArrayList<StatsdLog> statsdLogList = statsdLogMap.get("WRP");
                        if (statsdLogList != null) {
                            Iterator logIter = statsdLogList.iterator();
                            while (logIter.hasNext()) {
                                StatsdLog sl = (StatsdLog)logIter.next();
                                if (sl.getStartTime().equals(startTime) &&
                                        (sl.getEndTime().equals(endTime))) {
                                    WifiRadioPowerState wrps = (WifiRadioPowerState)sl;
                                    // setDuration3 stores the high level.
                                    wrps.setDuration3((int) (cbi.getDurationNanos() / 1000000000));
                                    insertNeeded = false;
                                    if (PwlConst.DEBUG.DBG) {
                                        Log.d(TAG, "statsdLogMap setDuration3 for startTime=" + startTime);
                                    }
                                    break;
                                }
                            }
                        }
                        else {
                            statsdLogList = new ArrayList<StatsdLog>();
                        }

                        int duration = (int) (cbi.getDurationNanos() / 1000000000);
                        if (insertNeeded && (duration > 0)) {
                            // Seconds in the third numeric position; the fourth stays 0 because it
                            // holds the count, not a duration.
                            WifiRadioPowerState wrps = new WifiRadioPowerState(startTime, endTime, 0, 0, duration, 0);
                            statsdLogList.add(wrps);
                            statsdLogMap.put("WRP", statsdLogList);

                            if (PwlConst.DEBUG.DBG) {
                                Log.d(TAG, "statsdLogMap add WifiRadioPowerState item");
                            }
                        }
                    }
                    break;
                }

                // The first of three mobile-radio levels on the shared "MRP" item.
                case MOBILERADIO_STATE_LOW_DURATION_ID: {
                    if (PwlConst.DEBUG.DBG) {
                        Log.d(TAG, "duration MOBILERADIO_STATE_LOW log size = " + dmd.getBucketInfoCount());
                    }
                    List<DurationBucketInfo> cbil = dmd.getBucketInfoList();
                    for (DurationBucketInfo cbi : cbil) {
                        String startTime = getDateStr(curLogStartNanoSeconds + cbi.getBucketNum() * bucketSizeNanos);
                        String endTime   = getDateStr(curLogStartNanoSeconds + (cbi.getBucketNum() + 1) * bucketSizeNanos);

                        boolean insertNeeded = true;
                        ArrayList<StatsdLog> statsdLogList = statsdLogMap.get("MRP");
                        if (statsdLogList != null) {
                            Iterator logIter = statsdLogList.iterator();
                            while (logIter.hasNext()) {
                                StatsdLog sl = (StatsdLog)logIter.next();
                                if (sl.getStartTime().equals(startTime) &&
                                        (sl.getEndTime().equals(endTime))) {
                                    MobileRadioPowerState mrps = (MobileRadioPowerState)sl;
                                    // setDuration1 stores the low level, leaving the count from
                                    // MOBILERADIO_STATE_COUNT_ID intact.
                                    mrps.setDuration1((int) (cbi.getDurationNanos() / 1000000000));
                                    insertNeeded = false;
                                    if (PwlConst.DEBUG.DBG) {
                                        Log.d(TAG, "statsdLogMap setDuration1 for startTime=" + startTime);
                                    }
                                    break;
                                }
                            }
                        }
                        else {
                            statsdLogList = new ArrayList<StatsdLog>();
                        }

                        int duration = (int) (cbi.getDurationNanos() / 1000000000);
                        if (insertNeeded && (duration > 0)) {
                            // Seconds first, then two more duration slots, then the count slot at
                            // 0.
                            MobileRadioPowerState mrps = new MobileRadioPowerState(startTime, endTime, duration, 0, 0, 0);
                            statsdLogList.add(mrps);
                            statsdLogMap.put("MRP", statsdLogList);

                            if (PwlConst.DEBUG.DBG) {
                                Log.d(TAG, "statsdLogMap add MobileRadioPowerState item");
                            }
                        }
                    }
                    break;
                }
                // Second mobile-radio level.
                case MOBILERADIO_STATE_MEDIUM_DURATION_ID: {
                    if (PwlConst.DEBUG.DBG) {
                        Log.d(TAG, "duration MOBILERADIO_STATE_MEDIUM log size = " + dmd.getBucketInfoCount());
                    }
                    List<DurationBucketInfo> cbil = dmd.getBucketInfoList();
                    for (DurationBucketInfo cbi : cbil) {
                        String startTime = getDateStr(curLogStartNanoSeconds + cbi.getBucketNum() * bucketSizeNanos);
                        String endTime   = getDateStr(curLogStartNanoSeconds + (cbi.getBucketNum() + 1) * bucketSizeNanos);

                        boolean insertNeeded = true;
                        ArrayList<StatsdLog> statsdLogList = statsdLogMap.get("MRP");
                        if (statsdLogList != null) {
                            Iterator logIter = statsdLogList.iterator();
                            while (logIter.hasNext()) {
                                StatsdLog sl = (StatsdLog)logIter.next();
                                if (sl.getStartTime().equals(startTime) &&
                                        (sl.getEndTime().equals(endTime))) {
                                    MobileRadioPowerState mrps = (MobileRadioPowerState)sl;
                                    // setDuration2 stores the medium level.
                                    mrps.setDuration2((int) (cbi.getDurationNanos() / 1000000000));
                                    insertNeeded = false;
                                    if (PwlConst.DEBUG.DBG) {
                                        Log.d(TAG, "statsdLogMap setDuration2 for startTime=" + startTime);
                                    }
                                    break;
                                }
                            }
                        }
                        else {
                            statsdLogList = new ArrayList<StatsdLog>();
                        }

                        int duration = (int) (cbi.getDurationNanos() / 1000000000);
                        if (insertNeeded && (duration > 0)) {
                            // Seconds in the second numeric position.
                            MobileRadioPowerState mrps = new MobileRadioPowerState(startTime, endTime, 0, duration, 0, 0);
                            statsdLogList.add(mrps);
                            statsdLogMap.put("MRP", statsdLogList);

                            if (PwlConst.DEBUG.DBG) {
                                Log.d(TAG, "statsdLogMap add MobileRadioPowerState item");
                            }
                        }
                    }
                    break;
                }
                // Third mobile-radio level.
                case MOBILERADIO_STATE_HIGH_DURATION_ID: {
                    if (PwlConst.DEBUG.DBG) {
                        Log.d(TAG, "duration MOBILERADIO_STATE_HIGH log size = " + dmd.getBucketInfoCount());
                    }
                    List<DurationBucketInfo> cbil = dmd.getBucketInfoList();
                    for (DurationBucketInfo cbi : cbil) {
                        String startTime = getDateStr(curLogStartNanoSeconds + cbi.getBucketNum() * bucketSizeNanos);
                        String endTime   = getDateStr(curLogStartNanoSeconds + (cbi.getBucketNum() + 1) * bucketSizeNanos);

                        boolean insertNeeded = true;
                        ArrayList<StatsdLog> statsdLogList = statsdLogMap.get("MRP");
                        if (statsdLogList != null) {
                            Iterator logIter = statsdLogList.iterator();
                            while (logIter.hasNext()) {
                                StatsdLog sl = (StatsdLog)logIter.next();
                                if (sl.getStartTime().equals(startTime) &&
                                        (sl.getEndTime().equals(endTime))) {
                                    MobileRadioPowerState mrps = (MobileRadioPowerState)sl;
                                    // setDuration3 stores the high level on the matched item.
                                    mrps.setDuration3((int) (cbi.getDurationNanos() / 1000000000));
                                    insertNeeded = false;
                                    if (PwlConst.DEBUG.DBG) {
                                        Log.d(TAG, "statsdLogMap setDuration3 for startTime=" + startTime);
                                    }
                                    break;
                                }
                            }
                        }
                        else {
                            statsdLogList = new ArrayList<StatsdLog>();
                        }

                        int duration = (int) (cbi.getDurationNanos() / 1000000000);
                        if (insertNeeded && (duration > 0)) {
                            // Seconds in the third numeric position, with the count slot still 0.
                            MobileRadioPowerState mrps = new MobileRadioPowerState(startTime, endTime, 0, 0, duration, 0);
                            statsdLogList.add(mrps);
                            statsdLogMap.put("MRP", statsdLogList);

                            if (PwlConst.DEBUG.DBG) {
                                Log.d(TAG, "statsdLogMap add MobileRadioPowerState item");
                            }
                        }
                    }
                    break;
                }

                // Audio durations are appended without looking for an existing item, so each
                // qualifying bucket adds a new entry every time it is processed.
                case STATE_AUDIO_CHANGED_ID: {
                    if (PwlConst.DEBUG.DBG) {
                        Log.d(TAG, "duration AUDIO_STATE_CHANGED log size = " + dmd.getBucketInfoCount());
                    }
                    List<DurationBucketInfo> cbil = dmd.getBucketInfoList();
                    for (DurationBucketInfo cbi : cbil) {
                        String startTime = getDateStr(curLogStartNanoSeconds + cbi.getBucketNum() * bucketSizeNanos);
                        String endTime   = getDateStr(curLogStartNanoSeconds + (cbi.getBucketNum() + 1) * bucketSizeNanos);

                        // No match is searched for, so a bucket that reappears in a later report
                        // is stored twice under "ASC".
                        ArrayList<StatsdLog> statsdLogList = statsdLogMap.get("ASC");
                        if (statsdLogList == null) {
                            // As in the merge cases, the new list reaches the map only if an item
                            // is added.
                            statsdLogList = new ArrayList<StatsdLog>();
                        }

                        int duration = (int) (cbi.getDurationNanos() / 1000000000);
                        // Buckets under one whole second are skipped, and there is no existing
                        // item for them to update.
                        if (duration > 0) {
                            // Carries only the two time strings and the seconds; there is no count
                            // field to merge.
                            AudioStateChanged asc = new AudioStateChanged(startTime, endTime, duration);
                            statsdLogList.add(asc);
                            statsdLogMap.put("ASC", statsdLogList);

                            if (PwlConst.DEBUG.DBG) {
                                Log.d(TAG, "statsdLogMap add AudioStateChanged item");
                            }
                        }
                    }
                    break;
                }
                // Bluetooth connection durations follow the same append-only flow as audio, under
                // the "BCS" key.
                case STATE_BLUETOOTH_CONNECTED_ID: {
                    if (PwlConst.DEBUG.DBG) {
                        Log.d(TAG, "duration BLUETOOTH_CONNECTED log size = " + dmd.getBucketInfoCount());
                    }
                    List<DurationBucketInfo> cbil = dmd.getBucketInfoList();
                    for (DurationBucketInfo cbi : cbil) {
                        String startTime = getDateStr(curLogStartNanoSeconds + cbi.getBucketNum() * bucketSizeNanos);
                        String endTime   = getDateStr(curLogStartNanoSeconds + (cbi.getBucketNum() + 1) * bucketSizeNanos);

                        // An existing list is extended in place; nothing in it is matched or
                        // replaced.
                        ArrayList<StatsdLog> statsdLogList = statsdLogMap.get("BCS");
                        if (statsdLogList == null) {
                            statsdLogList = new ArrayList<StatsdLog>();
                        }

                        int duration = (int) (cbi.getDurationNanos() / 1000000000);
                        // For example, 2,400,000,000 ns gives 2 s and adds an item; 800,000,000 ns
                        // gives 0 and adds nothing.
                        if (duration > 0) {
                            // One item per qualifying bucket, holding only start, end and seconds.
                            BluetoothConnectionState bcs = new BluetoothConnectionState(startTime, endTime, duration);
                            statsdLogList.add(bcs);
                            statsdLogMap.put("BCS", statsdLogList);

                            if (PwlConst.DEBUG.DBG) {
                                Log.d(TAG, "statsdLogMap add BluetoothConnectionState item");
                            }
                        }
                    }
                    break;
                }
                // Duration ids not handled above, and any count id reaching this method, are
                // ignored.
                default: {
                    break;
                }
            }
        }
    }

    public static void getEventMetricData(StatsLogReport cm,
            Map<String, ArrayList<StatsdLog>> statsdLogMap) {
    }

    /**
     * Entry point: walks every report in the list and sends each metric to the parser for its data
     * case, all writing into the same map. Because the map keeps items from earlier reports, later
     * reports with matching bucket strings update those items instead of adding new ones.
     */
    public static void getReportListInfo(ConfigMetricsReportList confMetriscReportList,
            Map<String, ArrayList<StatsdLog>> statsdLogMap) {
        // An empty report list leaves the map unchanged.
        List<ConfigMetricsReport> cml = confMetriscReportList.getReportsList();
        Iterator reportIter = cml.iterator();
        while (reportIter.hasNext()) {
            ConfigMetricsReport cm = (ConfigMetricsReport)reportIter.next();

            // Subtracting the elapsed time from the wall-clock time gives the wall-clock instant
            // at which the elapsed counter read zero. For example, wall 5,000 s minus elapsed
            // 1,000 s gives a base of 4,000 s, which the bucket arithmetic adds to.
            long curLogStartNanoSeconds = cm.getCurrentReportWallClockNanos() - cm.getCurrentReportElapsedNanos();

            // Every metric in one report shares the same base time, so buckets from different
            // metrics with the same number line up.
            List<StatsLogReport> smll = cm.getMetricsList();
            Iterator metricIter = smll.iterator();
            while (metricIter.hasNext()) {
                StatsLogReport sml = (StatsLogReport)metricIter.next();
                // The data case tells which oneof field of the StatsLogReport is filled, and
                // therefore which parser can read it.
                DataCase dc = sml.getDataCase();

                switch (dc) {
                    case EVENT_METRICS:
                        getEventMetricData(sml, statsdLogMap);
                        break;
                    case COUNT_METRICS:
                        // Counts use the base time to place buckets and then merge with any
                        // duration items already present for the same key.
                        getCountMetricData(sml, curLogStartNanoSeconds, statsdLogMap);
                        break;
                    case DURATION_METRICS:
                        // Duration data uses the same base, so the order in which count and
                        // duration metrics appear does not change the merged items.
                        getDurationMetricData(sml, curLogStartNanoSeconds, statsdLogMap);
                        break;
                    // Reports with any other data case add nothing to the map.
                    default:
                        break;
                }
            }
        }
    }
}
