/*
 * Builds text summaries of data usage for each active SIM and for Wi-Fi. getSimInfo checks the
 * services and SIM state, then turns each active subscription's subscriber id into a mobile
 * network template. getDataUsageInfo(template) picks a period from the matching network policy,
 * falling back to the last 28 days. It sums received and sent bytes over that period and formats
 * them as "size:MMdd:MMdd". The stats session is opened lazily, shared by every query, and
 * released by close().
 */
package com.ralneza.Utils;

import static com.ralneza.Utils.PwlConst.DEBUG.DBG;

import android.content.Context;
import android.icu.util.Calendar;
import android.icu.util.GregorianCalendar;
import android.icu.util.TimeZone;
import android.icu.util.ULocale;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkPolicy;
import android.net.NetworkPolicyManager;
import android.net.NetworkStatsHistory;
import android.net.NetworkTemplate;
import android.net.TrafficStats;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.BidiFormatter;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.text.format.Time;
import android.util.Log;
import android.util.Pair;

import com.ralneza.PowerMonitor.R;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DataUsageInfoUtil implements Closeable {

    private static final String LOG_TAG = "DataUsageInfoUtil";

    // rx bytes and tx bytes
    private static final int FIELDS = 10;

    /**
     * A null context leaves every service field null; getSimInfo tests for this before any query.
     */
    private Context mContext;
    private TelephonyManager mTelephonyManager;
    private SubscriptionManager mSubscriptionManager;
    private NetworkPolicyManager mPolicyManager;
    private INetworkStatsService mStatsService;
    private INetworkStatsSession mSession;

    public DataUsageInfoUtil(Context context) {
        mContext = context;
        if (mContext != null) {
            mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            mStatsService = INetworkStatsService.Stub.asInterface(ServiceManager.getService(android.content.Context.NETWORK_STATS_SERVICE));
            mSubscriptionManager = SubscriptionManager.from(mContext);
            mPolicyManager = NetworkPolicyManager.from(mContext);
        }
    }

    /**
     * Works on a copy so the argument is unchanged. normalize rolls an out-of-range month into the
     * year, so December plus 1 becomes January of the next year.
     */
    private static Time addMonth(Time time, int month) {
        Time result = new Time(time);
        result.set(time.monthDay, time.month + month, time.year);
        result.normalize(false);
        return result;
    }
    /**
     * Returns the first policy whose template equals the given one. Returns null when the manager
     * or template is null, the policy list is null, or nothing matches.
     */
    private NetworkPolicy findNetworkPolicy(NetworkTemplate template) {
        NetworkPolicy policy = null;

        if (mPolicyManager != null && template != null) {
            NetworkPolicy[] policies = mPolicyManager.getNetworkPolicies();
            if (policies == null)
                return null;
            for (NetworkPolicy p : policies) {
                if (p != null && template.equals(p.template)) {
                    policy = p;
                    break;
                }
            }
        }
        return policy;
    }

    /**
     * Returns an empty string when there is no session, no history, no entry, or any exception;
     * callers use that to skip the network.
     */
    private String getDataUsageInfo(NetworkTemplate template) {
        String dataUsageInfo = "";
        final INetworkStatsSession statsSession = getSession();

        if (statsSession == null) {
            if (DBG) Log.i(LOG_TAG, "session == null");
            return dataUsageInfo;
        }

        NetworkStatsHistory history;
        final long end = System.currentTimeMillis();
        // The default window is the 28 days ending at the current time. It is used whenever no
        // billing cycle can be determined.
        final long start = end - (DateUtils.DAY_IN_MILLIS * 28);
        NetworkPolicy policy = findNetworkPolicy(template);

        try {
            // This call only tests for a null history; the history actually used is fetched again
            // on the next line.
            if (statsSession.getHistoryForNetwork(template, FIELDS) == null) {
                if (DBG) Log.i(LOG_TAG, "no entry data");
                return dataUsageInfo;
            }
            history = statsSession.getHistoryForNetwork(template, FIELDS);

            int cycleDayValue = -1;
            if (policy != null) {
                try {
                    // The field is read by reflection. Any failure leaves -1, which sends control
                    // to the cycle-iterator branch below.
                    Field cycleDayfield = NetworkPolicy.class.getField("cycleDay");
                    cycleDayValue = (int) cycleDayfield.get(policy);
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Exception e = " + e.toString());
                    e.printStackTrace();
                }
            }
            if (DBG) Log.i(LOG_TAG, "cycleDay = " + cycleDayValue);

            String cycleTimezoneValue = null;
            if (policy != null) {
                try {
                    Field cycleTimezonefield = NetworkPolicy.class.getField("cycleTimezone");
                    cycleTimezoneValue = (String) cycleTimezonefield.get(policy);
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Exception e = " + e.toString());
                    e.printStackTrace();
                }
            }
            if (DBG) Log.i(LOG_TAG, "cycleTimezone = " + cycleTimezoneValue);

            long startValue;
            long endValue;
            // The cycle-day path runs only when both reflective reads succeeded. A cycle day of 0
            // or less still falls back to the 28-day window.
            if (cycleDayValue != -1 && cycleTimezoneValue != null) {
                // use cycle day to calculate time interval
                if (policy != null && cycleDayValue > 0) {
                    final Time now = new Time(cycleTimezoneValue);
                    now.setToNow();

                    final Time cycleEnd = new Time(now);
                    // Sets the cycle boundary to the cycle day of the current month, and normalize
                    // rolls a day past the month's end into the next month. For example, with
                    // cycle day 15, a time of 20 March gives 15 March to 15 April, and 10 March
                    // gives 15 February to 15 March.
                    cycleEnd.set(cycleDayValue, cycleEnd.month, cycleEnd.year);
                    cycleEnd.normalize(false);

                    if (now.after(cycleEnd)) {
                        startValue = cycleEnd.toMillis(false);
                        endValue = addMonth(cycleEnd, 1).toMillis(false);
                    } else {
                        final Time cycleStart = addMonth(cycleEnd, -1);
                        startValue = cycleStart.toMillis(false);
                        endValue = cycleEnd.toMillis(false);
                    }
                } else { // list all the period
                    startValue = start;
                    endValue = end;
                }
            } else { // take the current cycle from the policy manager, else list all the period
                startValue = start;
                endValue = end;
                try {
                    if (policy != null) {
                        // The first pair from the policy manager's cycle iterator is taken as the
                        // current cycle. Any exception, including a missing method, keeps the
                        // 28-day window set just above.
                        Method mCycleIterator = NetworkPolicyManager.class.getDeclaredMethod("cycleIterator", NetworkPolicy.class);
                        Iterator<Pair<ZonedDateTime, ZonedDateTime>> iterator = (Iterator<Pair<ZonedDateTime, ZonedDateTime>>)mCycleIterator.invoke(mPolicyManager, policy);
                        Pair<ZonedDateTime, ZonedDateTime> pair = iterator.next();
                        startValue = pair.first.toInstant().toEpochMilli();
                        endValue = pair.second.toInstant().toEpochMilli();
                    }
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Exception e = " + e.toString());
                    e.printStackTrace();
                }
            }
            if (DBG) Log.i(LOG_TAG, "start=" + startValue);
            if (DBG) Log.i(LOG_TAG, "end=" + endValue);
            // Sums the history buckets between startValue and endValue, with end passed as the
            // current time; the null argument means no entry is reused.
            final NetworkStatsHistory.Entry entry = history.getValues(startValue, endValue, end, null);
            if (entry != null) {
                long totalBytes = entry.rxBytes + entry.txBytes;
                if(DBG)Log.i(LOG_TAG,"totalBytes = "+ totalBytes);

                // Format data size
                String formatBytes = formatDataUsage(totalBytes).toString();
                if(DBG)Log.i(LOG_TAG,"formatBytes = "+ formatBytes);

                String cutFormatBytes = formatBytes;
                // Drops the final character and removes every space. Without surrounding bidi
                // marks, "1.5 GB" would become "1.5G".
                if(formatBytes.length()>=1) {
                    cutFormatBytes = formatBytes.substring(0, formatBytes.length() - 1).replace(" ", "");
                }
                if(DBG)Log.i(LOG_TAG,"cutFormatBytes = "+ cutFormatBytes);

                // Append periodStart-periodEnd to dataUsageInfo.
                String periodStart = (String) DateFormat.format("MMdd", new Date(startValue));
                if(DBG)Log.i(LOG_TAG,"periodStart = "+ periodStart);

                final Calendar startCal = createIcuCalendar(TimeZone.getDefault(), ULocale.getDefault(), startValue);
                final Calendar endCal;
                if (startValue == endValue) {
                    endCal = startCal;
                } else {
                    endCal = createIcuCalendar(TimeZone.getDefault(), ULocale.getDefault(), endValue);
                }
                // An end exactly at midnight marks an exclusive boundary, so it is shown as the
                // previous day; a cycle ending 15 April 00:00 prints "0414". When start equals
                // end, endCal is the same object as startCal, the day distance is 0, and no shift
                // happens.
                if (isExactlyMidnight(endCal)) {
                    boolean diffOne = dayDistance(startCal, endCal) == 1;
                    if ((startValue != endValue) || (diffOne && !isDisplayMidnightUsingSkeleton(startCal))) {
                        endCal.add(Calendar.DATE, -1);
                    }
                }

                String periodEnd =  (String) DateFormat.format("MMdd", endCal.getTime());
                if(DBG)Log.i(LOG_TAG,"periodEnd = "+ periodEnd);

                // For example: "1.5G:0315:0414".
                dataUsageInfo = cutFormatBytes + ":" + periodStart +":" + periodEnd;
            } else {
                if (DBG) Log.i(LOG_TAG, "no entry data");
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception e = " + e.toString());
            e.printStackTrace();
        }
        return dataUsageInfo;
    }

    /**
     * A null subscriber id yields an empty string. Normalizing with the merged subscriber ids lets
     * usage recorded under merged ids match this template.
     */
    private String getDataUsageInfo(String subscriberId) {
        String dataUsageInfo = "";

        if (subscriberId == null) {
            if (DBG) Log.i(LOG_TAG, "no subscriber id");
            return dataUsageInfo;
        }

        final NetworkTemplate template = NetworkTemplate.normalize(NetworkTemplate.buildTemplateMobileAll(subscriberId), mTelephonyManager.getMergedSubscriberIds());
        dataUsageInfo = getDataUsageInfo(template);
        return dataUsageInfo;

    }

    /**
     * Opens the session once and then reuses it. A failed open leaves mSession null, so the next
     * call tries again. A null mStatsService raises a NullPointerException, which the
     * RuntimeException branch catches.
     */
    private INetworkStatsSession getSession() {
        if (mSession == null) {
            try {
                mSession = mStatsService.openSession();
            } catch (RemoteException e) {
                Log.w(LOG_TAG, "Failed to open stats session", e);
            } catch (RuntimeException e) {
                Log.w(LOG_TAG, "Failed to open stats session", e);
            }
        }
        return mSession;
    }

    /**
     * Unlike isDisplayMidnightUsingSkeleton, this also requires zero seconds and milliseconds.
     */
    private boolean isExactlyMidnight(Calendar cal) {
        return (cal.get(Calendar.HOUR_OF_DAY) == 0 && cal.get(Calendar.MINUTE) == 0 && cal.get(Calendar.SECOND) == 0 && cal.get(Calendar.MILLISECOND) == 0);
    }

    @Override
    public void close() throws IOException {
        if (mSession != null) {
            TrafficStats.closeQuietly(mSession);
        }
    }

    public Calendar createIcuCalendar(TimeZone timeZone, ULocale locale, long timeInMillis) {
        Calendar calendar = new GregorianCalendar(timeZone, locale);
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }

    /**
     * Positive when baseDay falls on a later calendar day than targetDay. Julian day numbers
     * ignore the time of day, so 23:59 and 00:01 on the next day are 1 apart.
     */
    public int dayDistance(Calendar targetDay, Calendar baseDay) {
        return baseDay.get(Calendar.JULIAN_DAY) - targetDay.get(Calendar.JULIAN_DAY);
    }

    /**
     * Formats with IEC units, then fills the value and units into the string resource whose id
     * ResourceUtils returns. The app's own fileSizeSuffix id is passed as the last argument.
     */
    public CharSequence formatDataUsage(long byteValue) {
        final Formatter.BytesResult res = Formatter.formatBytes(mContext.getResources(), byteValue, android.text.format.Formatter.FLAG_IEC_UNITS);
        final int id = ResourceUtils.getStringResID(mContext, "android", "fileSizeSuffix", R.string.fileSizeSuffix);
        return BidiFormatter.getInstance().unicodeWrap(mContext.getString(id, res.value, res.units));
    }

    /**
     * Covers every Wi-Fi network through a wildcard template. It returns the same "size:MMdd:MMdd"
     * form, or an empty string.
     */
    public String geWifiUsageInfo() {
        String dataUsageInfo = "";
        final NetworkTemplate template = NetworkTemplate.buildTemplateWifiWildcard();
        dataUsageInfo = getDataUsageInfo(template);
        return dataUsageInfo;
    }

    /**
     * Returns null, not an empty string, when the context or a service is missing, the SIM is not
     * ready, mobile data is off, or no subscription has usage.
     */
    public String getSimInfo() {
        String simInfo = null;

        if (mContext == null) {
            if (DBG) Log.i(LOG_TAG, "object null");
            return simInfo;
        }

        if (mTelephonyManager == null || mStatsService == null || mSubscriptionManager == null || mPolicyManager == null) {
            if (DBG) Log.i(LOG_TAG, "object null");
            return simInfo;
        }

        int simState = mTelephonyManager.getSimState();
        if (simState != TelephonyManager.SIM_STATE_READY) {
            if (DBG) Log.i(LOG_TAG, "sim state not ready");
            return simInfo;
        }

        boolean hasMobileData = PwlUtils.hasMobileData(mContext);
        int defaultDataId = PwlUtils.getDefaultSubscriptionId(mContext);

        // An invalid default subscription id disables the mobile-data path even if PwlUtils
        // reports mobile data.
        if (defaultDataId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            hasMobileData = false;
        }

        if (hasMobileData) {
            // Slot indexes start at 0, so 1 is added. The value stays 1 when there is no default
            // data subscription.
            int preferSimNo = 1;
            String tmpData = "";
            // Get preferred data sim.
            SubscriptionInfo preferredSub = mSubscriptionManager.getDefaultDataSubscriptionInfo();
            if (preferredSub != null) {
                preferSimNo = preferredSub.getSimSlotIndex() + 1;
                if (DBG) Log.i(LOG_TAG, "preferSimNo = " + preferSimNo);
            }

            List<SubscriptionInfo> subscriptions = mSubscriptionManager.getActiveSubscriptionInfoList();
            try {
                // An empty or null list is only logged; the loop condition then skips the loop,
                // and null is returned.
                if (subscriptions == null || subscriptions.size() == 0) {
                    if (DBG) Log.i(LOG_TAG, "subscriptions == null || subscriptions.size() == 0");
                }
                if (DBG && subscriptions != null)
                    Log.i(LOG_TAG, "subscriptions.size() = " + subscriptions.size());

                String dataUsageInfo = "";
                for (int i = 0; (subscriptions != null) && i < subscriptions.size(); i++) {
                    SubscriptionInfo subInfo = subscriptions.get(i);
                    if (DBG) Log.i(LOG_TAG, i + " subInfo = " + subInfo.toString());
                    dataUsageInfo = getDataUsageInfo(mTelephonyManager.getSubscriberId(subInfo.getSubscriptionId()));

                    if (DBG) Log.i(LOG_TAG, "dataUsageInfo = " + dataUsageInfo);
                    // Subscriptions without usage text are left out of the result.
                    if (dataUsageInfo.equals("")) {
                        continue;
                    }

                    int simNo = subInfo.getSimSlotIndex() + 1;
                    String carrierName = (String) subInfo.getDisplayName();
                    // Entries are joined by ";" after the preferred slot and a comma, for example
                    // "2,1:Home:1.5G:0315:0414;2:Work:300M:0301:0331".
                    if (tmpData.equals("")) {
                        tmpData = simNo + ":" + carrierName + ":" + dataUsageInfo;
                    } else {
                        tmpData = tmpData + ";" + simNo + ":" + carrierName + ":" + dataUsageInfo;
                    }
                }
                if (DBG) Log.i(LOG_TAG, "tmpData = " + tmpData);

                if (!tmpData.equals(""))
                    simInfo = preferSimNo + "," + tmpData;
            } catch (Exception e) {
                Log.e(LOG_TAG, "getSimInfo exception", e);
            }
        }
        if (DBG) Log.i(LOG_TAG, "simInfo = " + simInfo);
        return simInfo;
    }

    /**
     * Checks only hour and minute, so a time such as 00:00:30 still counts as displayed midnight.
     */
    public boolean isDisplayMidnightUsingSkeleton(Calendar calendar) {
        return (calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0);
    }
}
