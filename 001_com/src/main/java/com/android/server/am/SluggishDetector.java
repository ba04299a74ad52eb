/*
 * Measures activity launches and per-process memory on a background handler thread, and sends the
 * results as detail strings through the HqmManagerService system service, with dumpsys output for
 * inspection. setLaunch posts a SetLaunchInfo that snapshots memory-related info and I/O counters
 * and then samples the app's network traffic until the launch ends. reportLaunch posts a
 * ReportLaunchInfo, which the handler pairs with that pending start to compute deltas, and each
 * paired launch then goes through OccurredReport, PeriodicLaunchReport and PeriodicMemoryReport,
 * each holding its own AgingDataQueue of per-key histories. OccurredReport sends at once when a
 * launch is more than 2000 ms slower than its average, while the periodic reporters send their top
 * entries after timer messages raise flags. The volatile isReady flags, set on the caller's
 * thread, end the traffic sampling on the handler thread, and nothing is recorded until the
 * handler enables itself 30 minutes after it starts.
 */
package com.android.server.am;

import android.app.ActivityManager;
import android.app.ActivityManagerExt;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.DebugExt;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SemHqmManager;
import android.os.SemSystemProperties;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.util.DisplayMetrics;
import android.util.Slog;
import android.view.WindowManager;

import com.android.internal.app.MemDumpInfo;
import com.android.server.ServiceThread;
import com.samsung.android.feature.SemFloatingFeature;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class SluggishDetector {
    private static final boolean BIGDATA_ENABLE;
    /**
     * Header printed above each dump section; the bracketed names follow the order in which
     * Element.toDumpString writes its ten fields, with average PSS and swap already divided by
     * 1024.
     */
    private static final String DATA_FORMAT = "[shortComponentName] [runCount] [averageLaunchTime] [averagePss] [averageSwapUsed] [averageBeforeSlgInfoData] [averageAfterSlgInfoData] [averageIoInfoData] [averageThroughputInfoData][launchTimeStandardDeviation]";
    private static final boolean DEBUG = false;
    /**
     * Copied from BIGDATA_ENABLE in the static initializer and not changed afterwards. The
     * package-level entry points and each reporter's init test it, so when it is false no queue,
     * handler thread or timer is created.
     */
    public static final boolean ENABLE;
    /**
     * Stored as the screen state by LockContentionInfo.updateLCD when no PowerManager is returned,
     * which keeps that case apart from 0 (not interactive) and 1 (interactive).
     */
    private static final int NO_CONTEXT = -99;
    private static final int NO_VALUE = -1;
    private static final boolean SecProductFeature = true;
    private static final String TAG = SluggishDetector.class.getSimpleName();
    private static final String VERSION_NAME = "1.2.0";
    /**
     * Set through setContext and read by LockContentionInfo, which needs it for the PowerManager
     * lookup and for sending; launch reports carry their own context taken from the ActivityRecord
     * instead.
     */
    private static Context mContext;

    /**
     * Per-key store of recent samples in recency order. mElementMap finds an Element by short
     * component name or process name, and mElementList holds the same Elements with the most
     * recently updated first, so eviction takes the tail. Both collections must hold the same set
     * of Elements, and each add, eviction and clear updates them together. Each reporter owns its
     * own instance.
     */
    private static class AgingDataQueue {
        private static final String TAG = (SluggishDetector.TAG + "_" + AgingDataQueue.class.getSimpleName());
        private LinkedList<Element> mElementList;
        private HashMap<String, Element> mElementMap;

        /**
         * Rolling history for one key. Each list is newest-first and trimmed to a maximum length,
         * while the average fields are recomputed after each add so that dumps and reports can
         * read them without iterating. mRunCount counts every add since the Element was created,
         * not just the samples still kept.
         */
        private static class Element {
            private static final String TAG = (SluggishDetector.TAG + "_" + Element.class.getSimpleName());
            private LinkedList<SluggishInfo.SimpleSluggishInfo> mAfterSlgInfoDataList;
            private String mAverageAfterSlgInfoData;
            private String mAverageBeforeSlgInfoData;
            private String mAverageIoInfoData;
            private long mAverageLaunchTime;
            private long mAveragePss;
            private long mAverageSwapPss;
            private String mAverageThroughputInfoData;
            private LinkedList<SluggishInfo.SimpleSluggishInfo> mBeforeSlgInfoDataList;
            private LinkedList<IoInfo.IoInfoData> mIoInfoDataList;
            private LinkedList<Long> mLaunchTimeList;
            private double mLaunchTimeStandardDeviation;
            private LinkedList<Long> mPssList;
            private double mPssSlope;
            private long mRunCount;
            private String mShortComponentName = "null";
            private LinkedList<Long> mSwapUsedList;
            private LinkedList<ThroughputInfo.ThroughputInfoData> mThroughputInfoDataList;

            /**
             * Averages start at 0 and the string averages at "null", so an Element created by the
             * memory-only add still prints its launch columns as 0 and "null" in dumps.
             */
            private Element(String shortComponentName) {
                this.mRunCount = 0;
                this.mPssSlope = 0.0d;
                this.mAverageLaunchTime = 0;
                this.mAveragePss = 0;
                this.mAverageSwapPss = 0;
                this.mAverageBeforeSlgInfoData = "null";
                this.mAverageAfterSlgInfoData = "null";
                this.mAverageIoInfoData = "null";
                this.mAverageThroughputInfoData = "null";
                this.mLaunchTimeStandardDeviation = 0.0d;
                this.mShortComponentName = shortComponentName;
                init();
            }

            /**
             * Launch-path add: pushes one sample into each of the seven lists, then recomputes all
             * averages with refresh. Example with maximum 10 and minimum 5: after the fourth
             * launch every average is still 0 because the lists hold fewer than five entries; on
             * the fifth they become real averages, and from the eleventh on the oldest sample
             * drops out.
             */
            private void add(long launchTime, long pss, long swapUsed, SluggishInfo.SimpleSluggishInfo beforeSlgInfoData, SluggishInfo.SimpleSluggishInfo afterSlgInfoData, IoInfo.IoInfoData ioInfoData, ThroughputInfo.ThroughputInfoData throughputInfoData, int maximum_element_count, int minimum_element_count) {
                if (!checkStatus()) {
                    init();
                }
                this.mRunCount++;
                add(this.mLaunchTimeList, launchTime, maximum_element_count);
                add(this.mPssList, pss, maximum_element_count);
                add(this.mSwapUsedList, swapUsed, maximum_element_count);
                add(this.mBeforeSlgInfoDataList, beforeSlgInfoData, maximum_element_count);
                add(this.mAfterSlgInfoDataList, afterSlgInfoData, maximum_element_count);
                add(this.mIoInfoDataList, ioInfoData, maximum_element_count);
                add(this.mThroughputInfoDataList, throughputInfoData, maximum_element_count);
                refresh(minimum_element_count);
            }

            /**
             * Memory-path add used by PeriodicMemoryReport: only the PSS and swap lists grow, and
             * refreshPss recomputes just those two averages, leaving launch time and the info-data
             * averages untouched. Because both lists grow together here and in the launch-path
             * add, refreshPssSlope can index them at the same position.
             */
            private void add(long pss, long swapUsed, int maximum_element_count, int minimum_element_count) {
                if (!checkStatus()) {
                    init();
                }
                this.mRunCount++;
                add(this.mPssList, pss, maximum_element_count);
                add(this.mSwapUsedList, swapUsed, maximum_element_count);
                refreshPss(minimum_element_count);
            }

            /**
             * The newest value goes to the head and the oldest values are dropped from the tail
             * until the size is within the limit; a limit of zero or below keeps all values.
             * Example: limit 3, list [5,4,3] and new value 6 give [6,5,4]. The three overloads
             * below apply the same rule to the other element types.
             */
            private void add(LinkedList<Long> data, long value, int maximum_element_count) {
                data.addFirst(Long.valueOf(value));
                if (maximum_element_count > 0) {
                    while (data.size() > maximum_element_count) {
                        data.removeLast();
                    }
                }
            }

            private void add(LinkedList<SluggishInfo.SimpleSluggishInfo> data, SluggishInfo.SimpleSluggishInfo value, int maximum_element_count) {
                data.addFirst(value);
                if (maximum_element_count > 0) {
                    while (data.size() > maximum_element_count) {
                        data.removeLast();
                    }
                }
            }

            private void add(LinkedList<IoInfo.IoInfoData> data, IoInfo.IoInfoData value, int maximum_element_count) {
                data.addFirst(value);
                if (maximum_element_count > 0) {
                    while (data.size() > maximum_element_count) {
                        data.removeLast();
                    }
                }
            }

            private void add(LinkedList<ThroughputInfo.ThroughputInfoData> data, ThroughputInfo.ThroughputInfoData value, int maximum_element_count) {
                data.addFirst(value);
                if (maximum_element_count > 0) {
                    while (data.size() > maximum_element_count) {
                        data.removeLast();
                    }
                }
            }

            /**
             * True just when all seven lists exist; callers re-create them with init otherwise,
             * which discards any kept samples.
             */
            private boolean checkStatus() {
                return (this.mLaunchTimeList == null || this.mPssList == null || this.mSwapUsedList == null || this.mBeforeSlgInfoDataList == null || this.mAfterSlgInfoDataList == null || this.mIoInfoDataList == null || this.mThroughputInfoDataList == null) ? false : true;
            }

            /**
             * Integer mean of the kept samples, truncated toward zero. An empty list or one
             * shorter than the minimum yields 0 rather than a partial average. Example:
             * [300,200,100] gives 200 with a minimum of 3 or -1, but 0 with a minimum of 5.
             */
            private long getAverage(LinkedList<Long> data, int minimum_element_count) {
                if (data.size() <= 0 || data.size() < minimum_element_count) {
                    return 0;
                }
                long sum = 0;
                Iterator<Long> it = data.iterator();
                while (it.hasNext()) {
                    sum += it.next().longValue();
                }
                return sum / ((long) data.size());
            }

            /**
             * Sums the read and write bytes of each entry into a fresh IoInfoData and divides by
             * the count; below the minimum the zero-filled object is returned, which prints as
             * "0/0".
             */
            private IoInfo.IoInfoData getAverageForIoInfoData(LinkedList<IoInfo.IoInfoData> data, int minimum_element_count) {
                IoInfo.IoInfoData ret = new IoInfo.IoInfoData();
                if (data.size() <= 0 || data.size() < minimum_element_count) {
                    return ret;
                }
                Iterator<IoInfo.IoInfoData> it = data.iterator();
                while (it.hasNext()) {
                    ret.add(it.next());
                }
                ret.divide(data.size());
                return ret;
            }

            /**
             * Averages the first three mMeminfo values and the first two mDha values field by
             * field, each by truncating integer division. The dha sums are ints and the others
             * longs. Below the minimum, a SimpleSluggishInfo built from five zeros is returned.
             */
            private SluggishInfo.SimpleSluggishInfo getAverageForSlgInfoData(LinkedList<SluggishInfo.SimpleSluggishInfo> data, int minimum_element_count) {
                if (data.size() <= 0 || data.size() < minimum_element_count) {
                    return new SluggishInfo.SimpleSluggishInfo(0, 0, 0, 0, 0);
                }
                long sum0 = 0;
                long sum1 = 0;
                long sum2 = 0;
                int sum_dha0 = 0;
                int sum_dha1 = 0;
                Iterator<SluggishInfo.SimpleSluggishInfo> it = data.iterator();
                while (it.hasNext()) {
                    SluggishInfo.SimpleSluggishInfo theSSI = it.next();
                    sum0 += theSSI.mMeminfo[0];
                    sum1 += theSSI.mMeminfo[1];
                    sum2 += theSSI.mMeminfo[2];
                    sum_dha0 += theSSI.mDha[0];
                    sum_dha1 += theSSI.mDha[1];
                }
                long val0 = sum0 / ((long) data.size());
                long val1 = sum1 / ((long) data.size());
                long val2 = sum2 / ((long) data.size());
                int dha0 = sum_dha0 / data.size();
                int dha1 = sum_dha1 / data.size();
                return new SluggishInfo.SimpleSluggishInfo(val0, val1, val2, dha0, dha1);
            }

            /**
             * Same averaging as for IoInfoData, relying on ThroughputInfoData.add and divide to
             * handle all eight counters; below the minimum the zero-filled object is returned.
             */
            private ThroughputInfo.ThroughputInfoData getAverageForThroughputInfoData(LinkedList<ThroughputInfo.ThroughputInfoData> data, int minimum_element_count) {
                ThroughputInfo.ThroughputInfoData ret = new ThroughputInfo.ThroughputInfoData();
                if (data.size() <= 0 || data.size() < minimum_element_count) {
                    return ret;
                }
                Iterator<ThroughputInfo.ThroughputInfoData> it = data.iterator();
                while (it.hasNext()) {
                    ret.add(it.next());
                }
                ret.divide(data.size());
                return ret;
            }

            /**
             * Population standard deviation around the supplied average, which refresh takes from
             * getAverage on the same list. Example: [3000,1000] with average 2000 gives squared
             * differences of 1e6 each, a mean of 1e6 and a result of 1000.0. Returns 0.0 for an
             * empty list or one shorter than the minimum.
             */
            private double getStandardDeviation(LinkedList<Long> data, long avg, int minimum_element_count) {
                double ret = 0.0d;
                if (data.size() > 0) {
                    if (data.size() < minimum_element_count) {
                        return 0.0d;
                    }
                    long sum = 0;
                    Iterator<Long> it = data.iterator();
                    while (it.hasNext()) {
                        long diff = it.next().longValue() - avg;
                        sum += diff * diff;
                    }
                    try {
                        // rounded to three decimal places
                        return ((double) Math.round(Math.sqrt(((double) sum) / ((double) data.size())) * 1000.0d)) / 1000.0d;
                    } catch (Exception e) {
                        return ret;
                    }
                }
                return 0.0d;
            }

            /**
             * Replaces all seven lists with empty ones, discarding any stored samples.
             */
            private void init() {
                this.mLaunchTimeList = new LinkedList<>();
                this.mPssList = new LinkedList<>();
                this.mSwapUsedList = new LinkedList<>();
                this.mBeforeSlgInfoDataList = new LinkedList<>();
                this.mAfterSlgInfoDataList = new LinkedList<>();
                this.mIoInfoDataList = new LinkedList<>();
                this.mThroughputInfoDataList = new LinkedList<>();
            }

            /**
             * Recomputes every average from the current lists and then stores them together, with
             * the PSS and swap averages divided by 1024. Example: PSS samples 204800 and 102400
             * average to 153600, which is stored as 150. The standard deviation uses the undivided
             * launch-time average.
             */
            private void refresh(int minimum_element_count) {
                if (!checkStatus()) {
                    init();
                }
                long avgLaunchTime = getAverage(this.mLaunchTimeList, minimum_element_count);
                long avgPss = getAverage(this.mPssList, minimum_element_count);
                long avgSwapUsed = getAverage(this.mSwapUsedList, minimum_element_count);
                SluggishInfo.SimpleSluggishInfo avgBeforeSlgInfoData = getAverageForSlgInfoData(this.mBeforeSlgInfoDataList, minimum_element_count);
                SluggishInfo.SimpleSluggishInfo avgAfterSlgInfoData = getAverageForSlgInfoData(this.mAfterSlgInfoDataList, minimum_element_count);
                IoInfo.IoInfoData avgIoInfoData = getAverageForIoInfoData(this.mIoInfoDataList, minimum_element_count);
                ThroughputInfo.ThroughputInfoData avgThroughputInfoData = getAverageForThroughputInfoData(this.mThroughputInfoDataList, minimum_element_count);
                double launchTimeStandardDeviation = getStandardDeviation(this.mLaunchTimeList, avgLaunchTime, minimum_element_count);
                this.mAverageLaunchTime = avgLaunchTime;
                this.mAveragePss = avgPss / 1024;
                this.mAverageSwapPss = avgSwapUsed / 1024;
                this.mAverageBeforeSlgInfoData = avgBeforeSlgInfoData.toString();
                this.mAverageAfterSlgInfoData = avgAfterSlgInfoData.toString();
                this.mAverageIoInfoData = avgIoInfoData.toString();
                this.mAverageThroughputInfoData = avgThroughputInfoData.toString();
                this.mLaunchTimeStandardDeviation = launchTimeStandardDeviation;
            }

            /**
             * Recomputes only the PSS and swap averages, divided by 1024 as in refresh, for the
             * memory-only path.
             */
            private void refreshPss(int minimum_element_count) {
                if (!checkStatus()) {
                    init();
                }
                this.mAveragePss = getAverage(this.mPssList, minimum_element_count) / 1024;
                this.mAverageSwapPss = getAverage(this.mSwapUsedList, minimum_element_count) / 1024;
            }

            /**
             * Called just before sorting in getElementListForPeriodicMemoryReport, so mPssSlope is
             * current only for the elements picked there; other Elements keep whatever value was
             * last computed for them.
             */
            private void refreshPssSlope() {
                long sum = 0;
                // Each pass adds the newer sample i-1 and subtracts sample i, since lists are
                // newest first. The sum telescopes to the newest total minus the oldest, divided
                // by the sample count. Example: totals 300, 200, 100 from newest to oldest give
                // (300 - 100) / 3 = 66.67. One sample gives 0. This relies on the swap list being
                // as long as the PSS list; every add appends to both.
                for (int i = this.mPssList.size() - 1; i > 0; i--) {
                    sum -= this.mPssList.get(i).longValue() + this.mSwapUsedList.get(i).longValue();
                    sum += this.mPssList.get(i - 1).longValue() + this.mSwapUsedList.get(i - 1).longValue();
                }
                this.mPssSlope = ((double) sum) / ((double) this.mPssList.size());
            }

            /**
             * One dump line in DATA_FORMAT order, with each value in brackets followed by a space,
             * including after the last field.
             */
            private String toDumpString() {
                StringBuilder sb = new StringBuilder();
                sb.append("[").append(this.mShortComponentName).append("] ");
                sb.append("[").append(this.mRunCount).append("] ");
                sb.append("[").append(this.mAverageLaunchTime).append("] ");
                sb.append("[").append(this.mAveragePss).append("] ");
                sb.append("[").append(this.mAverageSwapPss).append("] ");
                sb.append("[").append(this.mAverageBeforeSlgInfoData).append("] ");
                sb.append("[").append(this.mAverageAfterSlgInfoData).append("] ");
                sb.append("[").append(this.mAverageIoInfoData).append("] ");
                sb.append("[").append(this.mAverageThroughputInfoData).append("] ");
                sb.append("[").append(this.mLaunchTimeStandardDeviation).append("] ");
                return sb.toString();
            }
        }

        private AgingDataQueue() {
            init();
        }

        /**
         * Finds or creates the Element for the key, moves it to the head of the recency list and
         * adds the sample. It then evicts from the tail until the queue fits maximum_queue_count,
         * removing evicted keys from the map as well. Example: with a limit of 100 and 100 keys
         * stored, a new key evicts the least recently updated key together with its whole history.
         * Exceptions are swallowed without logging.
         */
        private void add(String shortComponentName, long launchTime, long pss, long swapUsed, SluggishInfo.SimpleSluggishInfo beforeSlgInfoData, SluggishInfo.SimpleSluggishInfo afterSlgInfoData, IoInfo.IoInfoData ioInfoData, ThroughputInfo.ThroughputInfoData throughputInfoData, int maximum_queue_count, int maximum_element_count, int minimum_element_count) {
            if (!checkStatus()) {
                init();
            }
            try {
                Element item;
                if (this.mElementMap.containsKey(shortComponentName)) {
                    item = this.mElementMap.get(shortComponentName);
                    // Removing before addFirst keeps each Element in the list once, so re-adding
                    // an existing key moves it to the front instead of duplicating it.
                    this.mElementList.remove(item);
                } else {
                    item = new Element(shortComponentName);
                    this.mElementMap.put(shortComponentName, item);
                }
                item.add(launchTime, pss, swapUsed, beforeSlgInfoData, afterSlgInfoData, ioInfoData, throughputInfoData, maximum_element_count, minimum_element_count);
                this.mElementList.addFirst(item);
                if (maximum_queue_count > 0) {
                    while (this.mElementList.size() > maximum_queue_count) {
                        this.mElementMap.remove(this.mElementList.removeLast().mShortComponentName);
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Same recency and eviction rules as the launch overload, but feeds only PSS and swap into
         * the Element; the keys here are process names from the memory dump. Unlike the other
         * overload, a failure is logged.
         */
        private void add(String shortComponentName, long pss, long swapUsed, int maximum_queue_count, int maximum_element_count, int minimum_element_count) {
            if (!checkStatus()) {
                init();
            }
            try {
                Element item;
                if (this.mElementMap.containsKey(shortComponentName)) {
                    item = this.mElementMap.get(shortComponentName);
                    this.mElementList.remove(item);
                } else {
                    item = new Element(shortComponentName);
                    this.mElementMap.put(shortComponentName, item);
                }
                item.add(pss, swapUsed, maximum_element_count, minimum_element_count);
                this.mElementList.addFirst(item);
                if (maximum_queue_count > 0) {
                    while (this.mElementList.size() > maximum_queue_count) {
                        this.mElementMap.remove(this.mElementList.removeLast().mShortComponentName);
                    }
                }
            } catch (Exception e) {
                Slog.e(TAG, "add() - Exception");
            }
        }

        private boolean checkStatus() {
            return (this.mElementMap == null || this.mElementList == null) ? false : true;
        }

        private void clear() {
            if (!checkStatus()) {
                init();
            }
            this.mElementMap.clear();
            this.mElementList.clear();
        }

        /**
         * Writes one line per Element, most recently updated first.
         */
        private void dump(PrintWriter pw) {
            if (!checkStatus()) {
                init();
            }
            Iterator<Element> it = this.mElementList.iterator();
            while (it.hasNext()) {
                pw.println(it.next().toDumpString());
            }
        }

        /**
         * Returns null for an unknown key and does not create an Element.
         */
        private Element get(String shortComponentName) {
            if (!checkStatus()) {
                init();
            }
            return this.mElementMap.containsKey(shortComponentName) ? this.mElementMap.get(shortComponentName) : null;
        }

        /**
         * Returns 0 both for an unknown key and for a key with too few samples, and
         * OccurredReport.checkSluggish treats 0 as having no baseline.
         */
        private long getAverageLaunchTime(String shortComponentName) {
            Element item = get(shortComponentName);
            return item != null ? item.mAverageLaunchTime : 0;
        }

        /**
         * Sorts a copy so that the recency order of mElementList, which drives eviction, is left
         * as it is, then keeps the first entries up to the limit.
         */
        private LinkedList<Element> getElementListForPeriodicLaunchReport(long maximum_element_count) {
            LinkedList<Element> elementList = new LinkedList<>();
            elementList.addAll(this.mElementList);
            // most launched first
            Collections.sort(elementList, new Comparator<Element>() {
                @Override
                public int compare(Element o1, Element o2) {
                    // Both run counts are cast to int before subtracting, giving descending order
                    // by run count.
                    return (int) o2.mRunCount - (int) o1.mRunCount;
                }
            });
            LinkedList<Element> ret = new LinkedList<>();
            Iterator<Element> it = elementList.iterator();
            while (it.hasNext()) {
                ret.add(it.next());
                if (((long) ret.size()) >= maximum_element_count) {
                    break;
                }
            }
            return ret;
        }

        /**
         * Two-stage choice: take up to maximum_element_count elements with the largest average PSS
         * plus swap, compute their growth slope, then keep the pssCompareCount steepest. With the
         * caller's 18 and 9, an app must be among the 18 biggest to be considered and among the 9
         * fastest-growing of those to be reported.
         */
        private LinkedList<Element> getElementListForPeriodicMemoryReport(long pssCompareCount, long maximum_element_count) {
            LinkedList<Element> elementList = new LinkedList<>();
            elementList.addAll(this.mElementList);
            // largest memory usage first
            Collections.sort(elementList, new Comparator<Element>() {
                @Override
                public int compare(Element o1, Element o2) {
                    // Compares the sum of the two averages, both already divided by 1024, and
                    // casts the difference to int.
                    return (int) ((o2.mAveragePss + o2.mAverageSwapPss) - (o1.mAveragePss + o1.mAverageSwapPss));
                }
            });
            LinkedList<Element> compareElementList = new LinkedList<>();
            for (int i = 0; i < elementList.size() && ((long) i) < maximum_element_count; i++) {
                Element theE = elementList.get(i);
                theE.refreshPssSlope();
                compareElementList.add(theE);
            }
            // steepest memory growth first
            Collections.sort(compareElementList, new Comparator<Element>() {
                @Override
                public int compare(Element o1, Element o2) {
                    // Differences are scaled by 1000 and truncated, so slopes closer than 0.001
                    // compare equal and keep their earlier relative order, since Collections.sort
                    // is stable.
                    return (int) ((o2.mPssSlope - o1.mPssSlope) * 1000.0d);
                }
            });
            LinkedList<Element> ret = new LinkedList<>();
            Iterator<Element> it = compareElementList.iterator();
            while (it.hasNext()) {
                ret.add(it.next());
                if (((long) ret.size()) >= pssCompareCount) {
                    break;
                }
            }
            return ret;
        }

        private void init() {
            this.mElementMap = new HashMap<>();
            this.mElementList = new LinkedList<>();
        }
    }

    /**
     * Snapshot handed to the handler for sending. The constructors copy the values they need out
     * of the ReportLaunchInfo and the Elements into strings and arrays, so later changes to a
     * queue, including the clear that follows a periodic report, do not alter what is sent. Array
     * fields hold one entry per reported Element, in the same order.
     */
    private static final class DetectInfo {
        /**
         * Written as DTYP in the detail string; sendToHqm uses the state "ph" for type 1 and "sm"
         * for types 2 and 3.
         */
        private static final int DETECT_TYPE_AVERAGE_OVER = 1;
        private static final int DETECT_TYPE_PERIODIC_LAUNCH_REPORT = 2;
        private static final int DETECT_TYPE_PERIODIC_MEMORY_REPORT = 3;
        private static final String DIV = "|";
        private static final String DIV_EXP = "\\|";
        private static final String TAG = (SluggishDetector.TAG + "_" + DetectInfo.class.getSimpleName());
        private String mAfterSlgInfoData;
        private String[] mAverageAfterSlgInfoData;
        private String[] mAverageBeforeSlgInfoData;
        private String[] mAverageIoInfoData;
        private long[] mAverageLaunchTime;
        private long[] mAveragePss;
        private long[] mAverageSwapPss;
        private String[] mAverageThroughputInfoData;
        private String mBeforeSlgInfoData;
        private Context mContext = null;
        private int mDetectType = -1;
        private int mInstalledPackageCount;
        private String mIoInfoData;
        private long mLastLMKTime;
        private long mLaunchTime;
        private double[] mLaunchTimeStandardDeviation;
        private String mMeminfo;
        private String mMeminfoExtra;
        private int mPerformanceMode;
        private int mPowerSavingMode;
        private long mPss;
        private int mPst;
        private String mResolution;
        private long[] mRunCount;
        private String[] mShortComponentName = null;
        private String[] mShortComponentVersionName = null;
        private long mSwapPss;
        private String mThroughputInfoData;
        private long mUptime;

        /**
         * Single-launch constructor used by OccurredReport: refreshes both the report-time system
         * snapshot and the settings fields on reportLaunchInfo, then combines this launch's own
         * values with the Element's averages. The Element is read before the current launch is
         * added to it, so the averages describe earlier launches only.
         */
        private DetectInfo(int detectType, ReportLaunchInfo reportLaunchInfo, AgingDataQueue.Element theElement) {
            // The sentinel defaults (-1, "null", -9999 and null arrays) are all overwritten below;
            // the list constructor keeps several of them for fields that do not apply to periodic
            // reports.
            this.mRunCount = null;
            this.mLaunchTime = -1;
            this.mAverageLaunchTime = null;
            this.mPss = -1;
            this.mAveragePss = null;
            this.mSwapPss = -1;
            this.mAverageSwapPss = null;
            this.mPowerSavingMode = -1;
            this.mBeforeSlgInfoData = "null";
            this.mAfterSlgInfoData = "null";
            this.mAverageBeforeSlgInfoData = null;
            this.mAverageAfterSlgInfoData = null;
            this.mPerformanceMode = -1;
            this.mResolution = "null";
            this.mPst = -9999;
            this.mIoInfoData = "null";
            this.mAverageIoInfoData = null;
            this.mThroughputInfoData = "null";
            this.mAverageThroughputInfoData = null;
            this.mUptime = -1;
            this.mInstalledPackageCount = -1;
            this.mMeminfo = "null";
            this.mMeminfoExtra = "null";
            this.mLaunchTimeStandardDeviation = null;
            this.mLastLMKTime = -1;
            // refreshForReport does its file and package reads just once per ReportLaunchInfo, so
            // several DetectInfo objects built from the same launch share one snapshot.
            reportLaunchInfo.refreshForReport();
            reportLaunchInfo.refreshForOccurredReport();
            this.mContext = reportLaunchInfo.mContext;
            this.mDetectType = detectType;
            this.mShortComponentName = new String[]{reportLaunchInfo.mShortComponentName};
            this.mRunCount = new long[]{theElement.mRunCount};
            this.mLaunchTime = reportLaunchInfo.mLaunchTime;
            this.mAverageLaunchTime = new long[]{theElement.mAverageLaunchTime};
            this.mPss = reportLaunchInfo.mPss;
            this.mAveragePss = new long[]{theElement.mAveragePss};
            this.mSwapPss = reportLaunchInfo.mSwapPss;
            this.mAverageSwapPss = new long[]{theElement.mAverageSwapPss};
            this.mPowerSavingMode = reportLaunchInfo.mPowerSavingMode;
            // These toString calls rely on ReportLaunchInfo.refresh having filled the info-data
            // fields, which reportLaunch does before any reporter step runs.
            this.mBeforeSlgInfoData = reportLaunchInfo.mBeforeSlgInfoData.toString();
            this.mAfterSlgInfoData = reportLaunchInfo.mAfterSlgInfoData.toString();
            this.mAverageBeforeSlgInfoData = new String[]{theElement.mAverageBeforeSlgInfoData};
            this.mAverageAfterSlgInfoData = new String[]{theElement.mAverageAfterSlgInfoData};
            this.mPerformanceMode = reportLaunchInfo.mPerformanceMode;
            this.mResolution = reportLaunchInfo.mResolution;
            this.mPst = reportLaunchInfo.mPst;
            this.mIoInfoData = reportLaunchInfo.mIoInfoData.toString();
            this.mAverageIoInfoData = new String[]{theElement.mAverageIoInfoData};
            this.mThroughputInfoData = reportLaunchInfo.mThroughputInfoData.toString();
            this.mAverageThroughputInfoData = new String[]{theElement.mAverageThroughputInfoData};
            this.mUptime = reportLaunchInfo.mUptime;
            this.mInstalledPackageCount = reportLaunchInfo.mInstalledPackageCount;
            this.mMeminfo = reportLaunchInfo.mMeminfo.toString();
            this.mMeminfoExtra = reportLaunchInfo.mMeminfoExtra.toString();
            this.mLaunchTimeStandardDeviation = new double[]{theElement.mLaunchTimeStandardDeviation};
            this.mLastLMKTime = reportLaunchInfo.mLastLMKTime;
        }

        /**
         * List constructor for the periodic reports: per-launch fields stay at their sentinels,
         * and only the system snapshot from refreshForReport plus the per-Element averages are
         * filled. Example: three Elements give three-entry arrays, which toString joins with "|".
         */
        private DetectInfo(int detectType, ReportLaunchInfo reportLaunchInfo, List<AgingDataQueue.Element> targetList) {
            this.mRunCount = null;
            this.mLaunchTime = -1;
            this.mAverageLaunchTime = null;
            this.mPss = -1;
            this.mAveragePss = null;
            this.mSwapPss = -1;
            this.mAverageSwapPss = null;
            this.mPowerSavingMode = -1;
            this.mBeforeSlgInfoData = "null";
            this.mAfterSlgInfoData = "null";
            this.mAverageBeforeSlgInfoData = null;
            this.mAverageAfterSlgInfoData = null;
            this.mPerformanceMode = -1;
            this.mResolution = "null";
            this.mPst = -9999;
            this.mIoInfoData = "null";
            this.mAverageIoInfoData = null;
            this.mThroughputInfoData = "null";
            this.mAverageThroughputInfoData = null;
            this.mUptime = -1;
            this.mInstalledPackageCount = -1;
            this.mMeminfo = "null";
            this.mMeminfoExtra = "null";
            this.mLaunchTimeStandardDeviation = null;
            this.mLastLMKTime = -1;
            reportLaunchInfo.refreshForReport();
            String[] shortComponentName = new String[targetList.size()];
            long[] runCount = new long[targetList.size()];
            long[] averageLaunchTime = new long[targetList.size()];
            long[] averagePss = new long[targetList.size()];
            long[] averageSwapPss = new long[targetList.size()];
            String[] averageBeforeSlgInfoData = new String[targetList.size()];
            String[] averageAfterSlgInfoData = new String[targetList.size()];
            String[] averageIoInfoData = new String[targetList.size()];
            String[] averageThroughputInfoData = new String[targetList.size()];
            double[] launchTimeStandardDeviation = new double[targetList.size()];
            for (int i = 0; i < targetList.size(); i++) {
                AgingDataQueue.Element theElement = targetList.get(i);
                shortComponentName[i] = theElement.mShortComponentName;
                runCount[i] = theElement.mRunCount;
                averageLaunchTime[i] = theElement.mAverageLaunchTime;
                averagePss[i] = theElement.mAveragePss;
                averageSwapPss[i] = theElement.mAverageSwapPss;
                averageBeforeSlgInfoData[i] = theElement.mAverageBeforeSlgInfoData;
                averageAfterSlgInfoData[i] = theElement.mAverageAfterSlgInfoData;
                averageIoInfoData[i] = theElement.mAverageIoInfoData;
                averageThroughputInfoData[i] = theElement.mAverageThroughputInfoData;
                launchTimeStandardDeviation[i] = theElement.mLaunchTimeStandardDeviation;
            }
            this.mContext = reportLaunchInfo.mContext;
            this.mDetectType = detectType;
            this.mShortComponentName = shortComponentName;
            this.mRunCount = runCount;
            this.mLaunchTime = -1;
            this.mAverageLaunchTime = averageLaunchTime;
            this.mPss = -1;
            this.mAveragePss = averagePss;
            this.mSwapPss = -1;
            this.mAverageSwapPss = averageSwapPss;
            this.mPowerSavingMode = -1;
            this.mBeforeSlgInfoData = "null";
            this.mAfterSlgInfoData = "null";
            this.mAverageBeforeSlgInfoData = averageBeforeSlgInfoData;
            this.mAverageAfterSlgInfoData = averageAfterSlgInfoData;
            this.mPerformanceMode = -1;
            this.mResolution = "null";
            this.mPst = -9999;
            this.mIoInfoData = "null";
            this.mAverageIoInfoData = averageIoInfoData;
            this.mThroughputInfoData = "null";
            this.mAverageThroughputInfoData = averageThroughputInfoData;
            this.mUptime = reportLaunchInfo.mUptime;
            this.mInstalledPackageCount = reportLaunchInfo.mInstalledPackageCount;
            this.mMeminfo = reportLaunchInfo.mMeminfo.toString();
            this.mMeminfoExtra = reportLaunchInfo.mMeminfoExtra.toString();
            this.mLaunchTimeStandardDeviation = launchTimeStandardDeviation;
            this.mLastLMKTime = -1;
        }

        /**
         * Looks up each component's package version through PackageManager and writes "null" for
         * any lookup that fails, so the version array lines up index by index with
         * mShortComponentName. If the whole step fails, SVER prints as "null". Runs on the handler
         * thread just before formatting.
         */
        private void process() {
            if (this.mContext == null) {
                Slog.e(TAG, "process() - mContext is null");
                return;
            }
            try {
                List<String> shortComponentVersionName = new LinkedList<>();
                PackageManager pm = this.mContext.getPackageManager();
                for (String shortComponent : this.mShortComponentName) {
                    try {
                        // package name is the part before "/" and any ":" process suffix
                        shortComponentVersionName.add(pm.getPackageInfo(shortComponent.split("/")[0].split(":")[0], 128).versionName);
                    } catch (Exception e) {
                        shortComponentVersionName.add("null");
                    }
                }
                this.mShortComponentVersionName = shortComponentVersionName.toArray(new String[this.mShortComponentName.length]);
            } catch (Exception e2) {
                this.mShortComponentVersionName = null;
            }
        }

        /**
         * Sends only when ENABLE is set and a context exists; the detail string is this object's
         * toString after process() has filled in the version names, and nothing is sent if the
         * HqmManagerService lookup returns null.
         */
        private void sendToHqm() {
            if (SluggishDetector.ENABLE && this.mContext != null) {
                process();
                String detailString = toString();
                String statusChoiceState = "ph";
                if (this.mDetectType == 2 || this.mDetectType == 3) {
                    statusChoiceState = "sm";
                }
                SemHqmManager hqmManager = (SemHqmManager) this.mContext.getSystemService("HqmManagerService");
                if (hqmManager != null) {
                    hqmManager.sendHWParamToHQM(0, "Sluggish", "AGIN", statusChoiceState, "0.0", "sec", "", detailString, "");
                }
            }
        }

        /**
         * Builds comma-separated "KEY":"value" pairs without surrounding braces, starting with the
         * version constant. Array fields are joined by prepending "|" to each value and then
         * removing the first "|", so ["a","b"] becomes "a|b"; an empty array becomes an empty
         * string and a null array the text "null".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("\"SDVR\":").append("\"").append(SluggishDetector.VERSION_NAME).append("\"");
            sb.append(",\"DTYP\":").append("\"").append(this.mDetectType).append("\"");
            sb.append(",\"SNAM\":").append("\"");
            if (this.mShortComponentName != null) {
                StringBuilder sb2 = new StringBuilder();
                for (String tmp : this.mShortComponentName) {
                    sb2.append(DIV).append(tmp);
                }
                // replaceFirst takes a regex, hence the escaped DIV_EXP; only the leading
                // separator added by the loop is removed.
                sb.append(sb2.toString().replaceFirst(DIV_EXP, ""));
            } else {
                sb.append("null");
            }
            sb.append("\"");
            sb.append(",\"SVER\":").append("\"");
            if (this.mShortComponentVersionName != null) {
                StringBuilder sb3 = new StringBuilder();
                for (String tmp2 : this.mShortComponentVersionName) {
                    sb3.append(DIV).append(tmp2);
                }
                sb.append(sb3.toString().replaceFirst(DIV_EXP, ""));
            } else {
                sb.append("null");
            }
            sb.append("\"");
            sb.append(",\"RCNT\":").append("\"");
            if (this.mRunCount != null) {
                StringBuilder sb4 = new StringBuilder();
                for (long tmp3 : this.mRunCount) {
                    sb4.append(DIV).append(tmp3);
                }
                sb.append(sb4.toString().replaceFirst(DIV_EXP, ""));
            } else {
                sb.append("null");
            }
            sb.append("\"");
            // Single-valued fields such as LANT print their sentinel (-1, "null" or -9999) in
            // periodic reports, where the list constructor leaves them unset.
            sb.append(",\"LANT\":").append("\"").append(this.mLaunchTime).append("\"");
            sb.append(",\"ALNT\":").append("\"");
            if (this.mAverageLaunchTime != null) {
                StringBuilder sb5 = new StringBuilder();
                for (long tmp4 : this.mAverageLaunchTime) {
                    sb5.append(DIV).append(tmp4);
                }
                sb.append(sb5.toString().replaceFirst(DIV_EXP, ""));
            } else {
                sb.append("null");
            }
            sb.append("\"");
            sb.append(",\"PSSV\":").append("\"").append(this.mPss).append("\"");
            sb.append(",\"APSS\":").append("\"");
            if (this.mAveragePss != null) {
                StringBuilder sb6 = new StringBuilder();
                for (long tmp5 : this.mAveragePss) {
                    sb6.append(DIV).append(tmp5);
                }
                sb.append(sb6.toString().replaceFirst(DIV_EXP, ""));
            } else {
                sb.append("null");
            }
            sb.append("\"");
            sb.append(",\"SWPS\":").append("\"").append(this.mSwapPss).append("\"");
            sb.append(",\"ASWP\":").append("\"");
            if (this.mAverageSwapPss != null) {
                StringBuilder sb7 = new StringBuilder();
                for (long tmp6 : this.mAverageSwapPss) {
                    sb7.append(DIV).append(tmp6);
                }
                sb.append(sb7.toString().replaceFirst(DIV_EXP, ""));
            } else {
                sb.append("null");
            }
            sb.append("\"");
            sb.append(",\"PSMD\":").append("\"").append(this.mPowerSavingMode).append("\"");
            sb.append(",\"BSLD\":").append("\"").append(this.mBeforeSlgInfoData).append("\"");
            sb.append(",\"ASLD\":").append("\"").append(this.mAfterSlgInfoData).append("\"");
            sb.append(",\"ABSL\":").append("\"");
            if (this.mAverageBeforeSlgInfoData != null) {
                StringBuilder sb8 = new StringBuilder();
                for (String tmp7 : this.mAverageBeforeSlgInfoData) {
                    sb8.append(DIV).append(tmp7);
                }
                sb.append(sb8.toString().replaceFirst(DIV_EXP, ""));
            } else {
                sb.append("null");
            }
            sb.append("\"");
            sb.append(",\"AASL\":").append("\"");
            if (this.mAverageAfterSlgInfoData != null) {
                StringBuilder sb9 = new StringBuilder();
                for (String tmp8 : this.mAverageAfterSlgInfoData) {
                    sb9.append(DIV).append(tmp8);
                }
                sb.append(sb9.toString().replaceFirst(DIV_EXP, ""));
            } else {
                sb.append("null");
            }
            sb.append("\"");
            sb.append(",\"PFMD\":").append("\"").append(this.mPerformanceMode).append("\"");
            sb.append(",\"RESO\":").append("\"").append(this.mResolution).append("\"");
            sb.append(",\"PSTV\":").append("\"").append(this.mPst).append("\"");
            sb.append(",\"IOAM\":").append("\"").append(this.mIoInfoData).append("\"");
            sb.append(",\"AIOA\":").append("\"");
            if (this.mAverageIoInfoData != null) {
                StringBuilder sb10 = new StringBuilder();
                for (String tmp9 : this.mAverageIoInfoData) {
                    sb10.append(DIV).append(tmp9);
                }
                sb.append(sb10.toString().replaceFirst(DIV_EXP, ""));
            } else {
                sb.append("null");
            }
            sb.append("\"");
            sb.append(",\"TPID\":").append("\"").append(this.mThroughputInfoData).append("\"");
            sb.append(",\"ATPD\":").append("\"");
            if (this.mAverageThroughputInfoData != null) {
                StringBuilder sb11 = new StringBuilder();
                for (String tmp10 : this.mAverageThroughputInfoData) {
                    sb11.append(DIV).append(tmp10);
                }
                sb.append(sb11.toString().replaceFirst(DIV_EXP, ""));
            } else {
                sb.append("null");
            }
            sb.append("\"");
            sb.append(",\"UTIM\":").append("\"").append(this.mUptime).append("\"");
            sb.append(",\"PKGC\":").append("\"").append(this.mInstalledPackageCount).append("\"");
            sb.append(",\"MINF\":").append("\"").append(this.mMeminfo).append("\"");
            sb.append(",\"MIEX\":").append("\"").append(this.mMeminfoExtra).append("\"");
            sb.append(",\"LTSD\":").append("\"");
            if (this.mLaunchTimeStandardDeviation != null) {
                StringBuilder sb12 = new StringBuilder();
                for (double tmp11 : this.mLaunchTimeStandardDeviation) {
                    sb12.append(DIV).append(tmp11);
                }
                sb.append(sb12.toString().replaceFirst(DIV_EXP, ""));
            } else {
                sb.append("null");
            }
            sb.append("\"");
            sb.append(",\"LMKT\":").append("\"").append(this.mLastLMKTime).append("\"");
            return sb.toString();
        }
    }

    /**
     * Reads cumulative read and write byte counters from /proc/iostats under the program root,
     * summing all lines; ReportLaunchInfo subtracts the value taken at setLaunch to get the bytes
     * moved during a launch.
     */
    private static final class IoInfo {
        private static final String IOSTATS_PATH = "/proc/iostats";
        private static final String TAG = (SluggishDetector.TAG + "_" + IoInfo.class.getSimpleName());

        /**
         * Mutable pair of byte counters, used both as a snapshot and, through add, sub and divide,
         * as an accumulator for deltas and averages.
         */
        private static final class IoInfoData {
            private long mReadByte = 0;
            private long mWriteByte = 0;

            private void add(IoInfoData theIoInfoData) {
                this.mReadByte += theIoInfoData.mReadByte;
                this.mWriteByte += theIoInfoData.mWriteByte;
            }

            /**
             * A zero count leaves the totals unchanged instead of dividing; division truncates, so
             * 7 bytes over 2 samples gives 3.
             */
            private void divide(int dividend) {
                if (dividend != 0) {
                    this.mReadByte /= (long) dividend;
                    this.mWriteByte /= (long) dividend;
                }
            }

            private void sub(IoInfoData theIoInfoData) {
                this.mReadByte -= theIoInfoData.mReadByte;
                this.mWriteByte -= theIoInfoData.mWriteByte;
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append(this.mReadByte).append("/").append(this.mWriteByte);
                return sb.toString();
            }
        }

        /**
         * Returns 0/0 when the file cannot be read, since getLinesFromFile then yields null and
         * the loop is skipped.
         */
        private static IoInfoData getIoInfoData() {
            IoInfoData ret = new IoInfoData();
            String[] ioStatsLineArray = SluggishDetector.getLinesFromFile(IOSTATS_PATH);
            if (ioStatsLineArray != null) {
                for (String ioStatsLine : ioStatsLineArray) {
                    ret.add(getIoInfoDataLineValue(ioStatsLine));
                }
            }
            return ret;
        }

        /**
         * Splitting on a single space leaves empty strings where spaces repeat, and skipping them
         * makes count follow the visible columns. Example: "a  b" splits into "a", "" and "b", and
         * b is counted as field 2. The method returns after field 10, so a line with fewer fields
         * leaves the missing counter at 0, and an unparsable field is logged and left at 0.
         */
        private static IoInfoData getIoInfoDataLineValue(String ioStatsLine) {
            IoInfoData ret = new IoInfoData();
            int count = 0;
            String[] ioStatsLineValues = ioStatsLine.split(" ");
            for (String theIoStatsLineValue : ioStatsLineValues) {
                if (!"".equals(theIoStatsLineValue)) {
                    count++;
                    // the 6th and 10th non-empty fields hold the read and written bytes
                    if (count == 6 || count == 10) {
                        try {
                            if (count == 6) {
                                ret.mReadByte = Long.parseLong(theIoStatsLineValue);
                            } else {
                                ret.mWriteByte = Long.parseLong(theIoStatsLineValue);
                            }
                        } catch (NumberFormatException e) {
                            Slog.e(TAG, "getValue() - parseLong : " + theIoStatsLineValue);
                        }
                    }
                    if (count == 10) {
                        return ret;
                    }
                }
            }
            return ret;
        }
    }

    /**
     * Parsed form of a lock contention string passed to setLockContentionInfo, laid out as
     * thread/wait/file/line/method separated by "/". A string with fewer than five parts or
     * non-numeric wait or line values throws from the constructor, and handleMessage's catch
     * absorbs it, so that message is dropped.
     */
    private static final class LockContentionInfo {
        private static final String TAG = (SluggishDetector.TAG + "_" + LockContentionInfo.class.getSimpleName());
        /**
         * Static, so the time window in checkTime is shared by all instances: one timestamp
         * throttles all lock reports, whatever the thread or lock.
         */
        private static long prevTime = -1;
        private int LcdOnValue;
        private int mOwnerFileLine;
        private String mOwnerFileName;
        private String mOwnerMethod;
        private String mThreadName;
        private int mWaitTime;

        public LockContentionInfo(String infoString) {
            String[] infos = infoString.split("/");
            this.mThreadName = infos[0];
            this.mWaitTime = Integer.parseInt(infos[1]);
            this.mOwnerFileName = infos[2];
            this.mOwnerFileLine = Integer.parseInt(infos[3]);
            this.mOwnerMethod = infos[4];
            this.LcdOnValue = -1;
        }

        /**
         * Sends only with ENABLE set and a context stored through setContext.
         */
        private void sendToHqm() {
            if (SluggishDetector.ENABLE) {
                String detailString = toString();
                if (SluggishDetector.mContext != null) {
                    SemHqmManager hqmManager = (SemHqmManager) SluggishDetector.mContext.getSystemService("HqmManagerService");
                    if (hqmManager != null) {
                        hqmManager.sendHWParamToHQM(0, "Sluggish", "LOCK", "ph", "0.0", "sec", "", detailString, "");
                    }
                }
            }
        }

        // allows at most one report every 5 seconds
        public boolean checkTime() {
            long currentTime = SystemClock.elapsedRealtime();
            // Integer division makes this a whole-second check: with prevTime 10000, a time of
            // 14999 gives 4 and is rejected, while 15000 gives 5 and passes. A rejected call
            // leaves prevTime unchanged, so the window is measured from the last accepted report.
            if (prevTime == -1 || (currentTime - prevTime) / 1000 >= 5) {
                prevTime = currentTime;
                return true;
            }
            return false;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("\"SDVR\":").append("\"").append(SluggishDetector.VERSION_NAME).append("\"");
            sb.append(",\"THNM\":").append("\"").append(this.mThreadName).append("\"");
            sb.append(",\"OMTD\":").append("\"").append(this.mOwnerMethod).append("\"");
            sb.append(",\"OFNM\":").append("\"").append(this.mOwnerFileName).append("\"");
            sb.append(",\"OFLN\":").append("\"").append(this.mOwnerFileLine).append("\"");
            sb.append(",\"WTTM\":").append("\"").append(this.mWaitTime).append("\"");
            sb.append(",\"LCDV\":").append("\"").append(this.LcdOnValue).append("\"");
            return sb.toString();
        }

        /**
         * Records 1 if the device is interactive and 0 if not, or NO_CONTEXT when no PowerManager
         * is returned. It reads the static context, so setContext must have run first.
         * handleMessage calls it only after checkTime accepts.
         */
        public void updateLCD() {
            int LcdOnValue;
            PowerManager pm = (PowerManager) SluggishDetector.mContext.getSystemService("power");
            if (pm != null) {
                LcdOnValue = pm.isInteractive() ? 1 : 0;
            } else {
                LcdOnValue = SluggishDetector.NO_CONTEXT;
            }
            this.LcdOnValue = LcdOnValue;
        }
    }

    /**
     * Snapshots two pairs of system memory counters from /proc files under the program root; each
     * value is parsed from its matching "Name: N kB" line and divided by 1024.
     */
    private static final class MemoryInfo {
        private static final String TAG = (SluggishDetector.TAG + "_" + MemoryInfo.class.getSimpleName());

        private static final class Meminfo {
            private static final String MEMINFO_PATH = "/proc/meminfo";
            private static final String MEMINFO_SHMEM = "Shmem:";
            private static final String MEMINFO_SLAB = "Slab:";
            private static final String TAG = (SluggishDetector.TAG + "_" + MemoryInfo.class.getSimpleName());
            private long mShmem;
            private long mSlab;

            private Meminfo() {
                this.mShmem = -1;
                this.mSlab = -1;
            }

            /**
             * Parses a line such as "Shmem:    2048 kB" by stripping the label and "kB" and
             * trimming, giving 2048 / 1024 = 2. A missing line, an unparsable value or an
             * unreadable file leaves the field at -1, and integer division turns any value below
             * 1024 into 0.
             */
            private void refresh() {
                String[] meminfoLineArray = SluggishDetector.getLinesFromFile(MEMINFO_PATH);
                if (meminfoLineArray != null) {
                    for (String meminfoLine : meminfoLineArray) {
                        if (meminfoLine.startsWith(MEMINFO_SHMEM)) {
                            String valueString = meminfoLine.replace(MEMINFO_SHMEM, "").replace("kB", "").trim();
                            try {
                                this.mShmem = Long.parseLong(valueString);
                                this.mShmem /= 1024;
                            } catch (NumberFormatException e) {
                            }
                        } else if (meminfoLine.startsWith(MEMINFO_SLAB)) {
                            String valueString2 = meminfoLine.replace(MEMINFO_SLAB, "").replace("kB", "").trim();
                            try {
                                this.mSlab = Long.parseLong(valueString2);
                                this.mSlab /= 1024;
                            } catch (NumberFormatException e2) {
                            }
                        }
                    }
                }
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append(this.mShmem).append("/").append(this.mSlab);
                return sb.toString();
            }
        }

        private static final class MeminfoExtra {
            private static final String MEMINFO_EXTRA_PATH = "/proc/meminfo_extra";
            private static final String MEMINFO_SYSTEMHEAP = "SystemHeap:";
            private static final String MEMINFO_ZSWAPDEVICE = "ZSwapDevice:";
            private long mSystemHeap;
            private long mZSwapDevice;

            private MeminfoExtra() {
                this.mSystemHeap = -1;
                this.mZSwapDevice = -1;
            }

            /**
             * Same parsing as Meminfo.refresh, applied to the SystemHeap and ZSwapDevice lines of
             * /proc/meminfo_extra.
             */
            private void refresh() {
                String[] meminfoExtraLineArray = SluggishDetector.getLinesFromFile(MEMINFO_EXTRA_PATH);
                if (meminfoExtraLineArray != null) {
                    for (String meminfoExtraLine : meminfoExtraLineArray) {
                        if (meminfoExtraLine.startsWith(MEMINFO_SYSTEMHEAP)) {
                            String valueString = meminfoExtraLine.replace(MEMINFO_SYSTEMHEAP, "").replace("kB", "").trim();
                            try {
                                this.mSystemHeap = Long.parseLong(valueString);
                                this.mSystemHeap /= 1024;
                            } catch (NumberFormatException e) {
                            }
                        } else if (meminfoExtraLine.startsWith(MEMINFO_ZSWAPDEVICE)) {
                            String valueString2 = meminfoExtraLine.replace(MEMINFO_ZSWAPDEVICE, "").replace("kB", "").trim();
                            try {
                                this.mZSwapDevice = Long.parseLong(valueString2);
                                this.mZSwapDevice /= 1024;
                            } catch (NumberFormatException e2) {
                            }
                        }
                    }
                }
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append(this.mSystemHeap).append("/").append(this.mZSwapDevice);
                return sb.toString();
            }
        }

        private static Meminfo getMeminfo() {
            Meminfo meminfo = new Meminfo();
            meminfo.refresh();
            return meminfo;
        }

        private static MeminfoExtra getMeminfoExtra() {
            MeminfoExtra meminfoExtra = new MeminfoExtra();
            meminfoExtra.refresh();
            return meminfoExtra;
        }
    }

    /**
     * Both helpers return -1 when anything fails. getSignalStrength reads the level of a newly
     * constructed SignalStrength object; getWifiStrength returns the RSSI of the current Wi-Fi
     * connection through the application context's WifiManager.
     */
    private static final class NetworkInfo {
        private static final String TAG = (SluggishDetector.TAG + "_" + NetworkInfo.class.getSimpleName());

        private static int getSignalStrength() {
            int ret = -1;
            try {
                return new SignalStrength().getLevel();
            } catch (Exception e) {
                return ret;
            }
        }

        private static int getWifiStrength(Context context) {
            int ret = -1;
            try {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
                if (wifiManager != null) {
                    return wifiManager.getConnectionInfo().getRssi();
                }
                return -1;
            } catch (Exception e) {
                return ret;
            }
        }
    }

    /**
     * Flags single launches that are much slower than the component's history. The queue keeps up
     * to 100 components, each with its last 10 samples, and averages only once 5 samples exist;
     * step passes these as literals with the same values as the constants here.
     */
    private static final class OccurredReport {
        /**
         * Not final, but in this class it is only read, by checkSluggish.
         */
        private static int DETECT_OVER_TIME = 2000;
        private static final int MAXIMUM_ELEMENT_COUNT_FOR_OCCURRED = 10;
        private static final int MAXIMUM_QUEUE_COUNT_FOR_OCCURRED = 100;
        private static final int MINIMUM_ELEMENT_COUNT_FOR_OCCURRED = 5;
        private static final String TAG = (SluggishDetector.TAG + "_" + OccurredReport.class.getSimpleName());
        private static AgingDataQueue sQueue;

        private static boolean check() {
            return sQueue != null;
        }

        // a launch is sluggish when it takes DETECT_OVER_TIME ms longer than its average
        private static boolean checkSluggish(long value, long avgValue) {
            // Example: with an average of 1500 ms, a launch of 3500 ms is not flagged and one of
            // 3501 ms is. A zero average, which getAverageLaunchTime returns for unknown
            // components and for those with fewer than five samples, never flags.
            return avgValue > 0 && value > avgValue + ((long) DETECT_OVER_TIME);
        }

        private static void clear() {
            if (!check()) {
                init();
            }
            sQueue.clear();
        }

        private static void clear(PrintWriter pw) {
            clear();
            if (pw != null) {
                pw.println("CLEAR SLUGGISH DETECTOR - OCCURRED REPORT");
            }
        }

        /**
         * Reads the Element again, which still holds only earlier launches, and queues a type 1
         * DetectInfo for immediate sending; sendDataToHandler drops it if the handler is not yet
         * enabled.
         */
        private static void detectedSluggish(ReportLaunchInfo reportLaunchInfo) {
            AgingDataQueue.Element theElement = sQueue.get(reportLaunchInfo.mShortComponentName);
            if (theElement != null) {
                SluggishDetectorHandler.sendDataToHandler(2, new DetectInfo(1, reportLaunchInfo, theElement));
            }
        }

        private static void dump(PrintWriter pw) {
            if (pw == null) {
                Slog.e(TAG, "dump() - pw is null");
                return;
            }
            if (!check()) {
                init();
            }
            try {
                pw.println();
                pw.println("SLUGGISH DETECTOR - OCCURRED REPORT (dumpsys activity slgdetect or dumpsys activity slgdetect_occurred)");
                pw.println("======================================================================");
                pw.println(" DataFormat : " + SluggishDetector.DATA_FORMAT);
                pw.println("======================================================================");
                sQueue.dump(pw);
                pw.println("======================================================================");
                pw.println("END OF SLUGGISH DETECTOR - OCCURRED REPORT");
            } catch (Exception e) {
                Slog.e(TAG, "dump() - Exception");
            }
        }

        /**
         * Any non-null command routed here just dumps this section; the command text is not parsed
         * further. The two periodic classes behave the same way.
         */
        private static void executeCommand(PrintWriter pw, String cmd) {
            if (pw == null || cmd == null) {
                Slog.e(TAG, "executeCommand() - pw or cmd is null");
            } else {
                dump(pw);
            }
        }

        /**
         * Leaves sQueue null when ENABLE is false.
         */
        private static void init() {
            if (SluggishDetector.ENABLE) {
                sQueue = new AgingDataQueue();
            }
        }

        /**
         * Order matters: the slowness check uses the average from before this launch is added, so
         * a slow launch is compared with earlier launches only and then becomes part of the
         * baseline for later ones.
         */
        private static void step(ReportLaunchInfo reportLaunchInfo) {
            if (!check()) {
                init();
            }
            long avgLaunchTime = sQueue.getAverageLaunchTime(reportLaunchInfo.mShortComponentName);
            if (checkSluggish(reportLaunchInfo.mLaunchTime, avgLaunchTime)) {
                detectedSluggish(reportLaunchInfo);
            }
            sQueue.add(reportLaunchInfo.mShortComponentName, reportLaunchInfo.mLaunchTime, reportLaunchInfo.mPss, reportLaunchInfo.mSwapPss, reportLaunchInfo.mBeforeSlgInfoData, reportLaunchInfo.mAfterSlgInfoData, reportLaunchInfo.mIoInfoData, reportLaunchInfo.mThroughputInfoData, 100, 10, 5);
        }
    }

    /**
     * Collects all launches into a 200-component queue keeping up to 500 samples each, and
     * averages any non-empty list because the minimum is -1. Once a day, the first launch after
     * the report flag is raised sends the nine most-launched components and starts a new period
     * with an emptied queue.
     */
    private static final class PeriodicLaunchReport {
        private static final int MAXIMUM_ELEMENT_COUNT_FOR_PERIODIC = 500;
        private static final int MAXIMUM_QUEUE_COUNT_FOR_PERIODIC = 200;
        private static final int MINIMUM_ELEMENT_COUNT_FOR_PERIODIC = -1;
        private static final int REPORT_COUNT_FOR_PERIODIC = 9;
        private static final int REPORT_COUNT_IN_MESSAGE_FOR_PERIODIC = 3;
        private static boolean REPORT_FLAG_FOR_PERIODIC = false;
        /**
         * Not final; used as the delay for message 1001, which raises the report flag.
         */
        private static long REPORT_INTERVAL_FOR_PERIODIC = 86400000;
        private static final long REPORT_WAIT_INTERVAL_FOR_PERIODIC = 30000;
        private static final String TAG = (SluggishDetector.TAG + "_" + PeriodicLaunchReport.class.getSimpleName());
        private static AgingDataQueue sQueue;

        private static boolean check() {
            return sQueue != null;
        }

        private static void clear() {
            if (!check()) {
                init();
            }
            sQueue.clear();
        }

        private static void clear(PrintWriter pw) {
            clear();
            if (pw != null) {
                pw.println("CLEAR SLUGGISH DETECTOR - PERIODIC LAUNCH REPORT");
            }
        }

        private static void dump(PrintWriter pw) {
            if (pw == null) {
                Slog.e(TAG, "dump() - pw is null");
                return;
            }
            if (!check()) {
                init();
            }
            try {
                pw.println();
                pw.println("SLUGGISH DETECTOR - PERIODIC LAUNCH REPORT (dumpsys activity slgdetect or dumpsys activity slgdetect_periodic_launch)");
                pw.println("======================================================================");
                pw.println(" DataFormat : " + SluggishDetector.DATA_FORMAT);
                pw.println("======================================================================");
                sQueue.dump(pw);
                pw.println("======================================================================");
                pw.println("END OF SLUGGISH DETECTOR - PERIODIC LAUNCH REPORT");
            } catch (Exception e) {
                Slog.e(TAG, "dump() - Exception");
            }
        }

        private static void executeCommand(PrintWriter pw, String cmd) {
            if (pw == null || cmd == null) {
                Slog.e(TAG, "executeCommand() - pw or cmd is null");
            } else {
                dump(pw);
            }
        }

        private static void init() {
            if (SluggishDetector.ENABLE) {
                sQueue = new AgingDataQueue();
            }
        }

        /**
         * The DetectInfo objects built by sendPeriodicReportToHandler copy the values they need,
         * so clearing the queue right afterwards does not change the queued reports.
         */
        private static void makePeriodicReport(ReportLaunchInfo reportLaunchInfo) {
            sendPeriodicReportToHandler(reportLaunchInfo);
            clear();
        }

        // sends the top entries in messages of up to three elements each
        private static void sendPeriodicReportToHandler(ReportLaunchInfo reportLaunchInfo) {
            List<AgingDataQueue.Element> targetList;
            LinkedList<AgingDataQueue.Element> targetLinkedList = sQueue.getElementListForPeriodicLaunchReport(9);
            // Example with 7 entries: chunks [0,3), [3,6) and [6,7) give three messages of 3, 3
            // and 1 Elements; an empty queue sends nothing. Each message waits 30 seconds and,
            // unlike immediate sends, does not depend on the handler having been enabled.
            for (int i = 0; i < targetLinkedList.size(); i += 3) {
                if (i + 3 < targetLinkedList.size()) {
                    // subList returns views backed by targetLinkedList, but the DetectInfo
                    // constructor copies their contents at once, so the views are not read after
                    // this loop.
                    targetList = targetLinkedList.subList(i, i + 3);
                } else {
                    targetList = targetLinkedList.subList(i, targetLinkedList.size());
                }
                SluggishDetectorHandler.sendDataToHandlerWithDelay(2, new DetectInfo(2, reportLaunchInfo, targetList), REPORT_WAIT_INTERVAL_FOR_PERIODIC);
            }
        }

        private static void setReportFlagForPeriodic() {
            REPORT_FLAG_FOR_PERIODIC = true;
        }

        /**
         * Re-arms the 24 hour timer. The message only raises the flag, so the report itself waits
         * for the next launch after it fires, and the next period is timed from that launch.
         */
        private static void setReportFlagForPeriodicWithDelay() {
            SluggishDetectorHandler.sendMessageToHandlerDelayed(1001, REPORT_INTERVAL_FOR_PERIODIC);
        }

        /**
         * Handles the report before adding the current launch, so the triggering launch becomes
         * the first sample of the new period rather than part of the report.
         */
        private static void step(ReportLaunchInfo reportLaunchInfo) {
            if (!check()) {
                init();
            }
            if (REPORT_FLAG_FOR_PERIODIC) {
                REPORT_FLAG_FOR_PERIODIC = false;
                setReportFlagForPeriodicWithDelay();
                makePeriodicReport(reportLaunchInfo);
            }
            sQueue.add(reportLaunchInfo.mShortComponentName, reportLaunchInfo.mLaunchTime, reportLaunchInfo.mPss, reportLaunchInfo.mSwapPss, reportLaunchInfo.mBeforeSlgInfoData, reportLaunchInfo.mAfterSlgInfoData, reportLaunchInfo.mIoInfoData, reportLaunchInfo.mThroughputInfoData, 200, 500, -1);
        }
    }

    /**
     * Samples the memory of all processes at most once an hour and reports once a day; both are
     * driven by flags that timers raise and that the next launch consumes. Samples are keyed by
     * process name and go into a 200-entry queue with up to 500 samples each.
     */
    private static final class PeriodicMemoryReport {
        /**
         * Starts true so the first launch that reaches step takes a sample at once; afterwards
         * message 101 raises it again an hour after the previous collection began.
         */
        private static boolean COLLECT_FLAG_FOR_PERIODIC = true;
        private static long COLLECT_INTERVAL_FOR_PERIODIC = 3600000;
        private static final int MAXIMUM_ELEMENT_COUNT_FOR_PERIODIC = 500;
        private static final int MAXIMUM_QUEUE_COUNT_FOR_PERIODIC = 200;
        private static final int MINIMUM_ELEMENT_COUNT_FOR_PERIODIC = -1;
        private static final int REPORT_COUNT_FOR_PERIODIC = 9;
        private static final int REPORT_COUNT_IN_MESSAGE_FOR_PERIODIC = 3;
        private static boolean REPORT_FLAG_FOR_PERIODIC = false;
        private static long REPORT_INTERVAL_FOR_PERIODIC = 86400000;
        private static final long REPORT_WAIT_INTERVAL_FOR_PERIODIC = 30000;
        private static final String TAG = (SluggishDetector.TAG + "_" + PeriodicMemoryReport.class.getSimpleName());
        private static AgingDataQueue sQueue;

        private static boolean check() {
            return sQueue != null;
        }

        private static void clear() {
            if (!check()) {
                init();
            }
            sQueue.clear();
        }

        private static void clear(PrintWriter pw) {
            clear();
            if (pw != null) {
                pw.println("CLEAR SLUGGISH DETECTOR - PERIODIC MEMORY REPORT");
            }
        }

        private static void dump(PrintWriter pw) {
            if (pw == null) {
                Slog.e(TAG, "dump() - pw is null");
                return;
            }
            if (!check()) {
                init();
            }
            try {
                pw.println();
                pw.println("SLUGGISH DETECTOR - PERIODIC MEMORY REPORT (dumpsys activity slgdetect or dumpsys activity slgdetect_periodic_memory)");
                pw.println("======================================================================");
                pw.println(" DataFormat : " + SluggishDetector.DATA_FORMAT);
                pw.println("======================================================================");
                sQueue.dump(pw);
                pw.println("======================================================================");
                pw.println("END OF SLUGGISH DETECTOR - PERIODIC MEMORY REPORT");
            } catch (Exception e) {
                Slog.e(TAG, "dump() - Exception");
            }
        }

        private static void executeCommand(PrintWriter pw, String cmd) {
            if (pw == null || cmd == null) {
                Slog.e(TAG, "executeCommand() - pw or cmd is null");
            } else {
                dump(pw);
            }
        }

        private static void init() {
            if (SluggishDetector.ENABLE) {
                sQueue = new AgingDataQueue();
            }
        }

        private static void makePeriodicReport(ReportLaunchInfo reportLaunchInfo) {
            sendPeriodicReportToHandler(reportLaunchInfo);
            clear();
        }

        // sends the top entries in messages of up to three elements each
        private static void sendPeriodicReportToHandler(ReportLaunchInfo reportLaunchInfo) {
            List<AgingDataQueue.Element> targetList;
            // Chooses the 9 steepest growers among the 18 largest average users, then splits them
            // into chunks of three exactly as PeriodicLaunchReport does.
            LinkedList<AgingDataQueue.Element> targetLinkedList = sQueue.getElementListForPeriodicMemoryReport(9, 18);
            for (int i = 0; i < targetLinkedList.size(); i += 3) {
                if (i + 3 < targetLinkedList.size()) {
                    targetList = targetLinkedList.subList(i, i + 3);
                } else {
                    targetList = targetLinkedList.subList(i, targetLinkedList.size());
                }
                SluggishDetectorHandler.sendDataToHandlerWithDelay(2, new DetectInfo(3, reportLaunchInfo, targetList), REPORT_WAIT_INTERVAL_FOR_PERIODIC);
            }
        }

        private static void setCollectFlagForPeriodic() {
            COLLECT_FLAG_FOR_PERIODIC = true;
        }

        private static void setCollectFlagForPeriodicWithDelay() {
            SluggishDetectorHandler.sendMessageToHandlerDelayed(101, COLLECT_INTERVAL_FOR_PERIODIC);
        }

        private static void setReportFlagForPeriodic() {
            REPORT_FLAG_FOR_PERIODIC = true;
        }

        private static void setReportFlagForPeriodicWithDelay() {
            SluggishDetectorHandler.sendMessageToHandlerDelayed(1002, REPORT_INTERVAL_FOR_PERIODIC);
        }

        /**
         * The report is sent before this launch's collection, so a day's report does not include
         * the sample taken here. Each flag's timer is re-armed before its work starts, so the
         * chain continues even if the work fails.
         */
        private static void step(ReportLaunchInfo reportLaunchInfo) {
            if (!check()) {
                init();
            }
            if (REPORT_FLAG_FOR_PERIODIC) {
                REPORT_FLAG_FOR_PERIODIC = false;
                setReportFlagForPeriodicWithDelay();
                makePeriodicReport(reportLaunchInfo);
            }
            if (COLLECT_FLAG_FOR_PERIODIC) {
                COLLECT_FLAG_FOR_PERIODIC = false;
                setCollectFlagForPeriodicWithDelay();
                List<MemDumpInfo> list = null;
                try {
                    // If the memory dump call fails remotely, no sample is taken this hour,
                    // although the timer is already re-armed. Processes whose PSS is zero or
                    // negative are skipped.
                    list = ActivityManagerExt.getDumpProcessMemoryInfo(ActivityManager.getService(), false);
                } catch (RemoteException e) {
                }
                if (list != null) {
                    for (MemDumpInfo info : list) {
                        String procName = info.procName;
                        long pss = info.pss;
                        long swap_out = info.swap_out;
                        if (pss > 0) {
                            sQueue.add(procName, pss, swap_out, 200, 500, -1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Created on the caller's thread when a launch finishes and processed on the handler thread,
     * where reportLaunch pairs it with the pending SetLaunchInfo and feeds all three reporters.
     * Fields stay at their sentinels until refresh, refreshForReport and refreshForOccurredReport
     * fill them at the stage that needs them.
     */
    private static final class ReportLaunchInfo {
        private static final String TAG = (SluggishDetector.TAG + "_" + ReportLaunchInfo.class.getSimpleName());
        /**
         * Set true as soon as any instance is constructed and false when the handler starts
         * processing one. ThroughputInfo's sampling loop polls it, so a finished launch stops the
         * ongoing traffic sampling within about 100 ms. Volatile because the writer and the
         * polling loop run on different threads.
         */
        private static volatile boolean isReady = false;
        private boolean isRefreshedForReport = false;
        private SluggishInfo.SimpleSluggishInfo mAfterSlgInfoData;
        private SluggishInfo.SimpleSluggishInfo mBeforeSlgInfoData;
        private Context mContext;
        private long mCurTime = -1;
        private int mInstalledPackageCount;
        private IoInfo.IoInfoData mIoInfoData;
        private long mLastLMKTime;
        private long mLastPss;
        private long mLastSwapPss;
        private long mLaunchTime;
        private MemoryInfo.Meminfo mMeminfo;
        private MemoryInfo.MeminfoExtra mMeminfoExtra;
        private int mPerformanceMode;
        private int mPid;
        private int mPowerSavingMode;
        private long mPss;
        private int mPst;
        private String mResolution;
        private SetLaunchInfo mSetLaunchInfo = null;
        private String mShortComponentName;
        private long mSwapPss;
        private ThroughputInfo.ThroughputInfoData mThroughputInfoData;
        private long mUptime;

        /**
         * Captures the finish time and the process's last known PSS and swap, which serve as
         * fallbacks if refresh cannot read fresh values. mLastLMKTime is the modification time of
         * the lowmemorykiller count file in seconds; File.lastModified returns 0 for a missing
         * file, giving 0.
         */
        private ReportLaunchInfo(Context context, int pid, String shortComponentName, long launchTime, long lastPss, long lastSwapPss) {
            this.mCurTime = -1;
            this.mContext = null;
            this.mPid = -1;
            this.mShortComponentName = "null";
            this.mLaunchTime = -1;
            this.mPss = -1;
            this.mLastPss = -1;
            this.mSwapPss = -1;
            this.mLastSwapPss = -1;
            this.mPowerSavingMode = -1;
            this.mBeforeSlgInfoData = null;
            this.mAfterSlgInfoData = null;
            this.mPerformanceMode = -1;
            this.mResolution = "null";
            this.mPst = -9999;
            this.mIoInfoData = null;
            this.mThroughputInfoData = null;
            this.mUptime = -1;
            this.mInstalledPackageCount = -1;
            this.mMeminfo = null;
            this.mMeminfoExtra = null;
            this.mLastLMKTime = -1;
            this.mCurTime = SystemClock.elapsedRealtime();
            this.mContext = context;
            this.mPid = pid;
            this.mShortComponentName = shortComponentName;
            this.mLaunchTime = launchTime;
            this.mLastPss = lastPss;
            this.mPss = lastPss;
            this.mLastSwapPss = lastSwapPss;
            this.mSwapPss = lastSwapPss;
            this.mLastLMKTime = new File(System.getProperty("program.root", "") + "/sys/module/lowmemorykiller/parameters/lmkd_count").lastModified() / 1000;
            synchronized (SluggishDetector.class) {
                isReady = true;
            }
        }

        /**
         * Must run on the handler thread after the matching SetLaunchInfo has been refreshed,
         * since it reads that object's snapshots. PSS excludes swap: memInfo 150000 with swap
         * 30000 gives mPss 120000 and mSwapPss 30000, and if the DebugExt call throws the
         * constructor's values remain. The I/O data becomes the bytes moved since setLaunch, e.g.
         * 1600/900 minus 1000/500 gives 600/400.
         */
        private void refresh() {
            try {
                long[] memInfo = new long[1];
                long[] swapInfo = new long[1];
                DebugExt.getPssSwapPss(this.mPid, memInfo, swapInfo);
                this.mPss = memInfo[0] - swapInfo[0];
                this.mSwapPss = swapInfo[0];
            } catch (Exception e) {
            }
            // mSetLaunchInfo is non-null here because reportLaunch checks it before calling
            // refresh.
            this.mBeforeSlgInfoData = this.mSetLaunchInfo.mSlgInfoData;
            this.mAfterSlgInfoData = SluggishInfo.getCurrentSimpleSluggishInfo();
            this.mIoInfoData = IoInfo.getIoInfoData();
            this.mIoInfoData.sub(this.mSetLaunchInfo.mIoInfoData);
            this.mThroughputInfoData = this.mSetLaunchInfo.mThroughputInfo.mThroughputInfoData;
        }

        /**
         * Reads settings that only single-launch reports use. With a null context the content
         * resolver is null, so both modes become -1, and getPst falls back to -9999 when the
         * property is unset.
         */
        private void refreshForOccurredReport() {
            ContentResolver cr = SettingInfo.getContentResolver(this.mContext);
            this.mPowerSavingMode = SettingInfo.getPowerSavingMode(cr);
            this.mPerformanceMode = SettingInfo.getPerformanceMode(cr);
            this.mResolution = SettingInfo.getResolution(this.mContext);
            this.mPst = SystemPropertyInfo.getPst();
        }

        /**
         * Guarded by isRefreshedForReport, so a launch that produces several DetectInfo objects
         * reads the package count and memory files once and shares the results. Uptime is the
         * construction time in whole seconds since boot.
         */
        private void refreshForReport() {
            if (!this.isRefreshedForReport) {
                this.isRefreshedForReport = true;
                this.mUptime = this.mCurTime / 1000;
                this.mInstalledPackageCount = SettingInfo.getInstalledPackageCount(this.mContext);
                this.mMeminfo = MemoryInfo.getMeminfo();
                this.mMeminfoExtra = MemoryInfo.getMeminfoExtra();
            }
        }

        /**
         * Clearing isReady first lets a later launch signal again. Nothing is recorded unless the
         * component names match and the set launch time precedes this report, so a pending start
         * for another component or an already consumed one is ignored. Exceptions from any step
         * are swallowed, and a failure in one reporter skips the reporters after it.
         */
        private void reportLaunch(SetLaunchInfo setLaunchInfo) {
            synchronized (SluggishDetector.class) {
                isReady = false;
            }
            this.mSetLaunchInfo = setLaunchInfo;
            // only report when the pending launch is the same component and started earlier
            if (!(this.mContext == null || this.mShortComponentName == null || this.mSetLaunchInfo == null || this.mSetLaunchInfo.mShortComponentName == null || !this.mSetLaunchInfo.mShortComponentName.equals(this.mShortComponentName) || this.mSetLaunchInfo.mCurTime >= this.mCurTime)) {
                try {
                    refresh();
                    OccurredReport.step(this);
                    PeriodicLaunchReport.step(this);
                    PeriodicMemoryReport.step(this);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("mPid:").append(this.mPid);
            sb.append(", mShortComponentName:").append(this.mShortComponentName);
            sb.append(", mLaunchTime:").append(this.mLaunchTime);
            sb.append(", mPss:").append(this.mPss);
            sb.append(", mLastPss:").append(this.mLastPss);
            sb.append(", mSwapPss:").append(this.mSwapPss);
            sb.append(", mLastSwapPss:").append(this.mLastSwapPss);
            sb.append(", mPowerSavingMode:").append(this.mPowerSavingMode);
            sb.append(", mBeforeSlgInfoData:").append(this.mBeforeSlgInfoData);
            sb.append(", mAfterSlgInfoData:").append(this.mAfterSlgInfoData);
            sb.append(", mPerformanceMode:").append(this.mPerformanceMode);
            sb.append(", mResolution:").append(this.mResolution);
            sb.append(", mPst:").append(this.mPst);
            sb.append(", mIoInfoData:").append(this.mIoInfoData);
            sb.append(", mThroughputInfoData:").append(this.mThroughputInfoData);
            sb.append(", mUptime:").append(this.mUptime);
            sb.append(", mInstalledPackageCount:").append(this.mInstalledPackageCount);
            sb.append(", mMeminfo:").append(this.mMeminfo);
            sb.append(", mMeminfoExtra:").append(this.mMeminfoExtra);
            sb.append(", mLastLMKTime:").append(this.mLastLMKTime);
            sb.append(", ");
            return sb.toString();
        }
    }

    /**
     * Created when a launch starts and kept by the handler until the matching ReportLaunchInfo
     * arrives. On the handler thread it snapshots the sluggish info and I/O counters and then
     * samples the uid's network traffic, which blocks the handler until sampling ends.
     */
    private static final class SetLaunchInfo {
        private static final String TAG = (SluggishDetector.TAG + "_" + SetLaunchInfo.class.getSimpleName());
        /**
         * Same signalling as ReportLaunchInfo.isReady: the start of a new launch stops the traffic
         * sampling of the previous one.
         */
        private static volatile boolean isReady = false;
        private long mCurTime = -1;
        private IoInfo.IoInfoData mIoInfoData;
        private String mShortComponentName = "null";
        private SluggishInfo.SimpleSluggishInfo mSlgInfoData;
        private ThroughputInfo mThroughputInfo;
        private int mUid = -1;

        private SetLaunchInfo(String shortComponentName, int uid) {
            this.mSlgInfoData = null;
            this.mIoInfoData = null;
            this.mThroughputInfo = null;
            this.mShortComponentName = shortComponentName;
            this.mUid = uid;
            synchronized (SluggishDetector.class) {
                isReady = true;
            }
        }

        /**
         * mCurTime is taken before the snapshots and the sampling, so it marks the start of
         * processing; ReportLaunchInfo.reportLaunch requires it to be earlier than the report's
         * own construction time.
         */
        private void refresh() {
            this.mCurTime = SystemClock.elapsedRealtime();
            this.mSlgInfoData = SluggishInfo.getCurrentSimpleSluggishInfo();
            this.mIoInfoData = IoInfo.getIoInfoData();
            this.mThroughputInfo = new ThroughputInfo(this.mUid);
            this.mThroughputInfo.refresh();
        }

        /**
         * isReady is cleared before refresh so that the sampling loop started by refresh is not
         * stopped at once by this object's own signal from its constructor.
         */
        private void setLaunch() {
            synchronized (SluggishDetector.class) {
                isReady = false;
            }
            refresh();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("mShortComponentName:").append(this.mShortComponentName);
            sb.append(", mSlgInfoData:").append(this.mSlgInfoData);
            sb.append(", mIoInfoData:").append(this.mIoInfoData);
            sb.append(", mThroughputInfo:").append(this.mThroughputInfo);
            sb.append(", ");
            return sb.toString();
        }
    }

    /**
     * Each getter returns -1 (or "-1x-1" for the resolution) when the context or resolver is
     * missing or, for the package count and resolution, when a call throws; settings absent from
     * the store read as 0.
     */
    private static final class SettingInfo {
        private static final String PERFORMANCE_MODE_URI_STR = "sem_perfomance_mode";
        private static final String POWER_SAVING_MODE_URI_STR = "low_power";
        private static final String TAG = (SluggishDetector.TAG + "_" + SettingInfo.class.getSimpleName());

        private static ContentResolver getContentResolver(Context context) {
            if (context != null) {
                return context.getContentResolver();
            }
            return null;
        }

        /**
         * Size of the list returned by getInstalledPackages; -1 if the call throws, including when
         * the context is null.
         */
        private static int getInstalledPackageCount(Context context) {
            int ret = -1;
            try {
                ret = context.getPackageManager().getInstalledPackages(128).size();
            } catch (Exception e) {
            }
            return ret;
        }

        private static int getPerformanceMode(ContentResolver cr) {
            if (cr != null) {
                return Settings.Secure.getInt(cr, PERFORMANCE_MODE_URI_STR, 0);
            }
            return -1;
        }

        private static int getPowerSavingMode(ContentResolver cr) {
            if (cr != null) {
                return Settings.Global.getInt(cr, POWER_SAVING_MODE_URI_STR, 0);
            }
            return -1;
        }

        /**
         * Width and height come from the default display's metrics and are formatted as, for
         * example, "1080x2340"; any failure leaves both at -1.
         */
        private static String getResolution(Context context) {
            int height = -1;
            int width = -1;
            try {
                DisplayMetrics dm = new DisplayMetrics();
                ((WindowManager) context.getApplicationContext().getSystemService("window")).getDefaultDisplay().getMetrics(dm);
                width = dm.widthPixels;
                height = dm.heightPixels;
            } catch (Exception e) {
            }
            StringBuilder sb = new StringBuilder();
            sb.append(width).append("x").append(height);
            return sb.toString();
        }
    }

    /**
     * Single background thread that serializes the work: launch start and end messages, lock
     * contention reports, sends, and the timer messages that raise the periodic flags. Message
     * codes: 1 enables, 2 sends a DetectInfo, 11 starts a launch, 12 reports a launch, 13 carries
     * lock contention, 101 raises the memory collection flag, and 1001 and 1002 raise the two
     * daily report flags.
     */
    private static final class SluggishDetectorHandler extends Handler {
        private static final long ENABLE_DELAY_AFTER_BOOT = 1800000;
        /**
         * Stays false for the first 30 minutes after init; until message 1 arrives,
         * sendDataToHandler drops everything, so no launch is recorded and no immediate report is
         * sent during that time. Delayed sends do not check it.
         */
        private static boolean ENABLE_HANDLER = false;
        private static final int MSG_ENABLE_HANDLER = 1;
        private static final int MSG_REPORT_LAUNCH = 12;
        private static final int MSG_REPORT_LOCK_CONTENTION = 13;
        private static final int MSG_SEND_TO_HQM = 2;
        private static final int MSG_SET_COLLECT_FLAG_FOR_PERIODIC_MEMORY = 101;
        private static final int MSG_SET_LAUNCH = 11;
        private static final int MSG_SET_REPORT_FLAG_FOR_PERIODIC_LAUNCH = 1001;
        private static final int MSG_SET_REPORT_FLAG_FOR_PERIODIC_MEMORY = 1002;
        private static final String TAG = (SluggishDetector.TAG + "_" + SluggishDetectorHandler.class.getSimpleName());
        private static SluggishDetectorHandler sHandler = null;
        private static ServiceThread sHandlerThread = null;
        /**
         * Start of the launch currently awaiting its report; replaced by each new setLaunch and
         * cleared when a report takes it. Accessed from handleMessage's callees on the handler
         * thread.
         */
        private SetLaunchInfo mCurSetLaunchInfo = null;

        private SluggishDetectorHandler(Looper looper) {
            super(looper, null, true);
        }

        private static boolean check() {
            return (sHandlerThread == null || sHandler == null) ? false : true;
        }

        /**
         * Creates and starts the thread before the handler so that its looper exists, then
         * schedules the two daily report timers and the 30 minute enable timer; with ENABLE false
         * nothing is created.
         */
        private static void init() {
            if (SluggishDetector.ENABLE) {
                sHandlerThread = new ServiceThread(SluggishDetectorHandler.class.getSimpleName(), 10, true);
                sHandlerThread.start();
                sHandler = new SluggishDetectorHandler(sHandlerThread.getLooper());
                PeriodicLaunchReport.setReportFlagForPeriodicWithDelay();
                PeriodicMemoryReport.setReportFlagForPeriodicWithDelay();
                setEnableWithDelay();
            }
        }

        /**
         * Takes the pending SetLaunchInfo and clears the field before processing, so each launch
         * start is matched with at most one report, even if processing fails.
         */
        private void reportLaunch(ReportLaunchInfo reportLaunchInfo) {
            SetLaunchInfo setLaunchInfo = this.mCurSetLaunchInfo;
            this.mCurSetLaunchInfo = null;
            reportLaunchInfo.reportLaunch(setLaunchInfo);
        }

        /**
         * Drops the message silently when disabled or when data is null, and re-creates the thread
         * and handler through init if they are missing.
         */
        private static void sendDataToHandler(int txType, Object data) {
            if (SluggishDetector.ENABLE && ENABLE_HANDLER) {
                if (data == null) {
                    return;
                }
                if (!check()) {
                    init();
                }
                Message msg = sHandler.obtainMessage(txType, data);
                sHandler.sendMessage(msg);
            }
        }

        /**
         * Used for the periodic reports; ignores ENABLE_HANDLER, so these are delivered even when
         * queued before the handler is enabled.
         */
        private static void sendDataToHandlerWithDelay(int txType, Object data, long delay) {
            if (SluggishDetector.ENABLE && data != null) {
                if (!check()) {
                    init();
                }
                Message msg = sHandler.obtainMessage(txType, data);
                sHandler.sendMessageDelayed(msg, delay);
            }
        }

        private static void sendMessageToHandlerDelayed(int txType, long delay) {
            if (SluggishDetector.ENABLE) {
                if (!check()) {
                    init();
                }
                sHandler.sendEmptyMessageDelayed(txType, delay);
            }
        }

        private void sendToHqm(DetectInfo detectInfo) {
            detectInfo.sendToHqm();
        }

        private void sendToHqmForLockContention(LockContentionInfo info) {
            info.sendToHqm();
        }

        /**
         * removeMessages drops any other pending collection timer so that only one hourly chain
         * exists; the next timer is scheduled by the launch that consumes the flag.
         */
        private void setCollectFlagForPeriodicMemory() {
            removeMessages(101);
            PeriodicMemoryReport.setCollectFlagForPeriodic();
        }

        private static void setEnable() {
            ENABLE_HANDLER = true;
        }

        private static void setEnableWithDelay() {
            sendMessageToHandlerDelayed(1, ENABLE_DELAY_AFTER_BOOT);
        }

        /**
         * Stores the object before calling setLaunch, which blocks this thread while traffic is
         * sampled; a second setLaunch replaces the first, and the next report is checked against
         * the newer one.
         */
        private void setLaunch(SetLaunchInfo setLaunchInfo) {
            this.mCurSetLaunchInfo = setLaunchInfo;
            this.mCurSetLaunchInfo.setLaunch();
        }

        private void setReportFlagForPeriodicLaunch() {
            // Same as the memory collection timer: removing pending 1001 messages keeps a single
            // daily chain, re-armed by the launch that sends the report.
            removeMessages(1001);
            PeriodicLaunchReport.setReportFlagForPeriodic();
        }

        private void setReportFlagForPeriodicMemory() {
            removeMessages(1002);
            PeriodicMemoryReport.setReportFlagForPeriodic();
        }

        /**
         * Dispatches by message code and ignores objects of the wrong type; exceptions are
         * swallowed so that one bad message cannot end the thread's loop. For code 13 the raw
         * string is parsed here and sent only if the shared time window allows it.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            try {
                switch (msg.what) {
                    case 1:
                        Slog.e(TAG, "case MSG_ENABLE_HANDLER");
                        setEnable();
                        return;
                    case 2:
                        if (msg.obj != null && (msg.obj instanceof DetectInfo)) {
                            sendToHqm((DetectInfo) msg.obj);
                            return;
                        }
                        return;
                    case 11:
                        if (msg.obj != null && (msg.obj instanceof SetLaunchInfo)) {
                            setLaunch((SetLaunchInfo) msg.obj);
                            return;
                        }
                        return;
                    case 12:
                        if (msg.obj != null && (msg.obj instanceof ReportLaunchInfo)) {
                            reportLaunch((ReportLaunchInfo) msg.obj);
                            return;
                        }
                        return;
                    case 13:
                        if (msg.obj != null) {
                            LockContentionInfo lockContentionInfo = new LockContentionInfo(msg.obj.toString());
                            if (lockContentionInfo.checkTime()) {
                                lockContentionInfo.updateLCD();
                                sendToHqmForLockContention(lockContentionInfo);
                                return;
                            }
                            return;
                        }
                        return;
                    case 101:
                        setCollectFlagForPeriodicMemory();
                        return;
                    case 1001:
                        setReportFlagForPeriodicLaunch();
                        return;
                    case 1002:
                        setReportFlagForPeriodicMemory();
                        return;
                    default:
                        return;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * getPst returns -9999 when the property is missing, the same sentinel that ReportLaunchInfo
     * and DetectInfo use for an unknown value.
     */
    private static final class SystemPropertyInfo {
        private static final String SYS_PROPERTY_PST = "dev.ssrm.pst";
        private static final String TAG = (SluggishDetector.TAG + "_" + SystemPropertyInfo.class.getSimpleName());

        private static int getPst() {
            return SemSystemProperties.getInt(SYS_PROPERTY_PST, -9999);
        }
    }

    /**
     * Measures a uid's network traffic during a launch by polling the per-uid byte counters in
     * /proc/net/xt_qtaguid/stats under the program root, then summarizes how quickly the bytes
     * arrived.
     */
    private static final class ThroughputInfo {
        private static final String TAG = (SluggishDetector.TAG + "_" + ThroughputInfo.class.getSimpleName());
        private static final long TP_INTERVAL = 100;
        private static final int TP_INTERVAL_COUNT = 5;
        private static final int TP_MAXIMUM_CHECK_COUNT = 20;
        private static final String XT_QTAGUID_STATS_PATH = "/proc/net/xt_qtaguid/stats";
        private ThroughputInfoData mThroughputInfoData;
        private int mUid;

        private static final class ThroughputInfoData {
            /**
             * Fractions of the total traffic whose arrival times are recorded; the array length
             * also sets the number of time slots in each direction.
             */
            private static final double[] percent = {0.1d, 0.3d, 0.6d};
            private long[] rx_times;
            private long rx_total_bytes;
            private long[] tx_times;
            private long tx_total_bytes;

            private ThroughputInfoData() {
                this.rx_times = new long[percent.length];
                this.rx_total_bytes = 0;
                this.tx_times = new long[percent.length];
                this.tx_total_bytes = 0;
            }

            private void add(ThroughputInfoData theThroughputInfoData) {
                for (int i = 0; i < percent.length; i++) {
                    this.rx_times[i] += theThroughputInfoData.rx_times[i];
                    this.tx_times[i] += theThroughputInfoData.tx_times[i];
                }
                this.rx_total_bytes += theThroughputInfoData.rx_total_bytes;
                this.tx_total_bytes += theThroughputInfoData.tx_total_bytes;
            }

            // records how long it took to reach each fraction in percent of the total traffic
            private void calcThroughputInfoData(LinkedList<ThroughputInfoElement> throughputInfoList) {
                ThroughputInfoElement first = throughputInfoList.getFirst();
                ThroughputInfoElement last = throughputInfoList.getLast();
                if (first != null && last != null) {
                    if (first != last) {
                        // Example: rx samples at 0, 500, 1000 and 1500 ms with cumulative bytes 0,
                        // 100, 400 and 1000 give a total of 1000 and thresholds of 100, 300 and
                        // 600; the sample at 500 ms meets the first, 1000 ms the second and 1500
                        // ms the third, so rx_times becomes 500, 1000, 1500. Thresholds that are
                        // not reached keep a time of 0, and a single sample leaves all fields at
                        // 0.
                        this.rx_total_bytes = last.rx_bytes - first.rx_bytes;
                        if (this.rx_total_bytes > 0) {
                            long[] rx_bytes = new long[percent.length];
                            for (int i = 0; i < percent.length; i++) {
                                rx_bytes[i] = (long) (((double) this.rx_total_bytes) * percent[i]);
                            }
                            int checkCount = 0;
                            ThroughputInfoElement[] throughputInfoArray = throughputInfoList.toArray(new ThroughputInfoElement[throughputInfoList.size()]);
                            for (int i2 = 1; i2 < throughputInfoArray.length; i2++) {
                                // The while lets one sample meet several thresholds at once: a
                                // jump from 0 to 700 of 1000 bytes at 300 ms sets all three times
                                // to 300.
                                while (checkCount < percent.length && throughputInfoArray[i2].rx_bytes - first.rx_bytes >= rx_bytes[checkCount]) {
                                    this.rx_times[checkCount] = throughputInfoArray[i2].time - first.time;
                                    checkCount++;
                                }
                                if (checkCount >= percent.length) {
                                    break;
                                }
                            }
                        }
                        this.tx_total_bytes = last.tx_bytes - first.tx_bytes;
                        if (this.tx_total_bytes > 0) {
                            long[] tx_bytes = new long[percent.length];
                            for (int i3 = 0; i3 < percent.length; i3++) {
                                tx_bytes[i3] = (long) (((double) this.tx_total_bytes) * percent[i3]);
                            }
                            int checkCount2 = 0;
                            ThroughputInfoElement[] throughputInfoArray2 = throughputInfoList.toArray(new ThroughputInfoElement[throughputInfoList.size()]);
                            for (int i4 = 1; i4 < throughputInfoArray2.length; i4++) {
                                while (checkCount2 < percent.length && throughputInfoArray2[i4].tx_bytes - first.tx_bytes >= tx_bytes[checkCount2]) {
                                    this.tx_times[checkCount2] = throughputInfoArray2[i4].time - first.time;
                                    checkCount2++;
                                }
                                if (checkCount2 >= percent.length) {
                                    // This return only ends the tx scan; the rx pass has already
                                    // finished above it.
                                    return;
                                }
                            }
                        }
                    }
                }
            }

            /**
             * Integer division of each time and each total, used to average summed samples; a zero
             * count is ignored.
             */
            private void divide(int dividend) {
                if (dividend != 0) {
                    for (int i = 0; i < percent.length; i++) {
                        this.rx_times[i] /= (long) dividend;
                        this.tx_times[i] /= (long) dividend;
                    }
                    this.rx_total_bytes /= (long) dividend;
                    this.tx_total_bytes /= (long) dividend;
                }
            }

            /**
             * Eight values separated by "/": three rx times, the rx total, three tx times and the
             * tx total.
             */
            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                for (long tmp : this.rx_times) {
                    sb.append(tmp).append("/");
                }
                sb.append(this.rx_total_bytes).append("/");
                for (long tmp2 : this.tx_times) {
                    sb.append(tmp2).append("/");
                }
                sb.append(this.tx_total_bytes);
                return sb.toString();
            }
        }

        /**
         * One poll: elapsed realtime and the uid's cumulative rx and tx bytes at that moment.
         */
        private static final class ThroughputInfoElement {
            private long rx_bytes;
            private long time;
            private long tx_bytes;

            private ThroughputInfoElement() {
                this.time = -1;
                this.rx_bytes = -1;
                this.tx_bytes = -1;
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append("time:").append(this.time).append(", ");
                sb.append("rx_bytes:").append(this.rx_bytes).append(", ");
                sb.append("tx_bytes:").append(this.tx_bytes);
                return sb.toString();
            }
        }

        private ThroughputInfo(int uid) {
            this.mUid = -1;
            this.mThroughputInfoData = null;
            this.mUid = uid;
        }

        private ThroughputInfoData calcThroughputInfoData(LinkedList<ThroughputInfoElement> throughputLst) {
            ThroughputInfoData throughputInfoData = new ThroughputInfoData();
            throughputInfoData.calcThroughputInfoData(throughputLst);
            return throughputInfoData;
        }

        // samples the uid's traffic until the next launch event arrives or the check count runs out
        private ThroughputInfoData getThroughputInfoData(int uid) {
            LinkedList<ThroughputInfoElement> throughputInfoList = new LinkedList<>();
            throughputInfoList.add(getThroughputInfoElement(uid));
            // Sampling timeline: one sample at once, then up to 20 more, each after up to five 100
            // ms sleeps, so at most about 10 seconds and 21 samples. Either flag cuts the wait
            // short, after which one last sample is taken before the loop ends.
            for (int i = 20; i > 0 && !SetLaunchInfo.isReady && !ReportLaunchInfo.isReady; i--) {
                try {
                    int checkTime = 5;
                    while (checkTime > 0 && !SetLaunchInfo.isReady && !ReportLaunchInfo.isReady) {
                        Thread.sleep(TP_INTERVAL);
                        checkTime--;
                    }
                } catch (InterruptedException e) {
                }
                throughputInfoList.add(getThroughputInfoElement(uid));
            }
            return calcThroughputInfoData(throughputInfoList);
        }

        private ThroughputInfoElement getThroughputInfoElement(int uid) {
            ThroughputInfoElement theThroughputInfoElement = new ThroughputInfoElement();
            long rxBytes = 0;
            long txBytes = 0;
            String[] throughputInfoLineArray = SluggishDetector.getLinesFromFile(XT_QTAGUID_STATS_PATH);
            // The time is taken after the file has been read, so it marks the end of each poll.
            theThroughputInfoElement.time = SystemClock.elapsedRealtime();
            if (throughputInfoLineArray != null) {
                for (String throughputInfoLine : throughputInfoLineArray) {
                    if (!throughputInfoLine.startsWith("idx")) {
                        String[] theThroughputInfoLine = throughputInfoLine.split(" ");
                        try {
                            // Columns come from splitting on single spaces: index 3 is the uid, 5
                            // rx bytes and 7 tx bytes. The header line starting "idx" is skipped.
                            // Byte counts are parsed as long. A value that fails to parse leaves
                            // that line out. An unreadable file gives 0 for both.
                            if (Integer.parseInt(theThroughputInfoLine[3]) == uid) {
                                rxBytes += Long.parseLong(theThroughputInfoLine[5]);
                                txBytes += Long.parseLong(theThroughputInfoLine[7]);
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }
            theThroughputInfoElement.rx_bytes = rxBytes;
            theThroughputInfoElement.tx_bytes = txBytes;
            return theThroughputInfoElement;
        }

        /**
         * Blocks the calling thread for the whole sampling period.
         */
        private void refresh() {
            this.mThroughputInfoData = getThroughputInfoData(this.mUid);
        }

        @Override
        public String toString() {
            // Without data this prints "-1/-1/-1/-1".
            if (this.mThroughputInfoData != null) {
                return this.mThroughputInfoData.toString();
            }
            StringBuilder sb = new StringBuilder();
            for (double d : ThroughputInfoData.percent) {
                sb.append("-1/");
            }
            sb.append("-1");
            return sb.toString();
        }
    }

    static {
        // The feature flag is read once at class load. With it set, the three reporters' queues
        // are created first, and then the handler thread is started and its timers scheduled.
        BIGDATA_ENABLE = SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE");
        mContext = null;
        ENABLE = BIGDATA_ENABLE;
        if (ENABLE) {
            OccurredReport.init();
            PeriodicLaunchReport.init();
            PeriodicMemoryReport.init();
            SluggishDetectorHandler.init();
        }
    }

    /**
     * Clears all three queues; the launch pending in the handler and the scheduled timers are not
     * affected.
     */
    private static void clear(PrintWriter pw) {
        OccurredReport.clear();
        PeriodicLaunchReport.clear();
        PeriodicMemoryReport.clear();
        if (pw != null) {
            pw.println("CLEAR SLUGGISH DETECTOR");
        }
    }

    /**
     * Prints the three sections in a fixed order: occurred, periodic launch, periodic memory.
     */
    static void dump(PrintWriter pw) {
        if (ENABLE) {
            if (pw == null) {
                Slog.e(TAG, "dump() - pw is null");
                return;
            }
            OccurredReport.dump(pw);
            PeriodicLaunchReport.dump(pw);
            PeriodicMemoryReport.dump(pw);
        }
    }

    /**
     * Commands are matched by prefix in this order, so "slgdetect_periodic_launch_x" still goes to
     * the launch report; anything unmatched, such as plain "slgdetect", dumps all three sections.
     */
    static void executeCommand(PrintWriter pw, String cmd) {
        if (ENABLE) {
            if (pw == null || cmd == null) {
                Slog.e(TAG, "executeCommand() - pw or cmd is null");
            } else if (cmd.startsWith("slgdetect_occurred")) {
                OccurredReport.executeCommand(pw, cmd);
            } else if (cmd.startsWith("slgdetect_periodic_launch")) {
                PeriodicLaunchReport.executeCommand(pw, cmd);
            } else if (cmd.startsWith("slgdetect_periodic_memory")) {
                PeriodicMemoryReport.executeCommand(pw, cmd);
            } else {
                dump(pw);
            }
        }
    }

    /**
     * Returns all lines or null; a read error discards the lines already read instead of returning
     * a partial result.
     */
    private static String[] getLinesFromBufferedReader(BufferedReader br) {
        if (br == null) {
            return null;
        }
        try {
            LinkedList<String> lineList = new LinkedList<>();
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                lineList.add(line);
            }
            return lineList.toArray(new String[lineList.size()]);
        } catch (IOException e) {
            return null;
        } catch (Exception e2) {
            return null;
        }
    }

    /**
     * Any failure to open or read returns null, which callers treat as no data: IoInfo and the
     * throughput sampler give zero counters, and the memory readers keep -1.
     */
    private static String[] getLinesFromFile(String path) {
        try {
            // Device files are read below the program root.
            FileReader fileReader = new FileReader(System.getProperty("program.root", "") + path);
            BufferedReader br = new BufferedReader(fileReader);
            String[] ret = getLinesFromBufferedReader(br);
            br.close();
            fileReader.close();
            return ret;
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e2) {
            return null;
        } catch (Exception e3) {
            return null;
        }
    }

    /**
     * Called when a launch has finished; the pid and the last PSS and swap come from the process
     * record at this moment. The ReportLaunchInfo constructor runs, and so raises isReady, even
     * when the handler is not yet enabled and drops the message.
     */
    static void reportLaunch(ActivityRecord activityRecord, long launchTime) {
        if (ENABLE) {
            if (activityRecord == null || activityRecord.service.mContext == null || activityRecord.app == null || activityRecord.shortComponentName == null) {
                return;
            }
            try {
                SluggishDetectorHandler.sendDataToHandler(12, new ReportLaunchInfo(activityRecord.service.mContext, activityRecord.app.pid, activityRecord.shortComponentName, launchTime, activityRecord.app.lastPss, activityRecord.app.lastSwapPss));
            } catch (Exception e) {
            }
        }
    }

    static void setContext(Context context) {
        mContext = context;
    }

    /**
     * Called when a launch starts. As in reportLaunch, constructing the SetLaunchInfo raises its
     * isReady flag on this thread before the handler sees the object.
     */
    static void setLaunch(ActivityRecord activityRecord) {
        if (ENABLE && activityRecord != null && activityRecord.shortComponentName != null) {
            try {
                SluggishDetectorHandler.sendDataToHandler(11, new SetLaunchInfo(activityRecord.shortComponentName, activityRecord.getUid()));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Passes the raw string on; parsing and the time-window check happen on the handler thread,
     * and the message is dropped before the handler is enabled.
     */
    private static void setLockContentionInfo(String lockInfo) {
        if (ENABLE) {
            try {
                SluggishDetectorHandler.sendDataToHandler(13, lockInfo);
            } catch (Exception e) {
            }
        }
    }
}
