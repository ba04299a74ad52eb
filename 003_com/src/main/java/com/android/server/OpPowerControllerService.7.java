package com.android.server;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryStats;
import android.os.Message;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Slog;
import com.android.server.am.OpStartAppControlInjector;
import com.android.server.power.OpPowerManagerInjector;
import com.android.server.power.utils.OPFirewallUtils;
import com.ixlalor.android.power.IOpPowerController;
import com.ixlalor.android.server.am.highpower.HighPowerDetectorInjector;
import com.ixlalor.android.server.am.highpower.IHighPowerDetector;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class OpPowerControllerService extends IOpPowerController.Stub {
    private static boolean mDebugOneplus = DEBUG_ONEPLUS;
    private enum TriggerType {
        RECHECK,
        UPDATE_ONLY
    }

    public enum PkgRestrictType {
        NA,
        ENABLE,
        DISABLE
    }

    public enum PurposeType {
        NORMAL,
        DEBUG
    }

    /**
     * Used by IdleItem.toString; LocalDateTime.MAX also formats with it.
     */
    public static final DateTimeFormatter SIMPLE_DATE_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Static, and shared by every instance; -1 means no MCC/MNC has been read yet.
     */
    private static int mFirstMcc = -1;
    private static int mFirstMnc = -1;

    private ConnectivityManager mConnectivityManager = null;
    private SubscriptionManager mSubscriptionManager = null;
    private Context mContext;
    private ContentResolver mResolver;
    private MyHandler mHandler;
    private boolean mIsWifiProbing = false;
    private boolean mIsNeedToReCheck = false;
    private long mLatestThreadTimeStamp;
    private boolean mIsConnected = false;
    private PkgRestrictType mIsUnderRestriction = PkgRestrictType.NA;
    private boolean mListenToConnEvent = true;
    private boolean mIsAfter1stLightIdle = false;

    /**
     * Rebuilds the connected and validated transport sets from the default networks. UPDATE_ONLY
     * refreshes mIsWifiProbing; RECHECK reposts message 11, but only while mIsNeedToReCheck is
     * set.
     */
    private void checkConnectivity(TriggerType type) {
        BitSet mValidatedTransports = new BitSet();
        BitSet mConnectedTransports = new BitSet();
        for (NetworkCapabilities nc : mConnectivityManager
                .getDefaultNetworkCapabilitiesForUser(UserHandle.myUserId())) {
            for (int transportType : nc.getTransportTypes()) {
                mConnectedTransports.set(transportType);
                // A transport is marked validated only if the network carrying it has
                // NET_CAPABILITY_VALIDATED. Connected is a superset of validated.
                if (nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    mValidatedTransports.set(transportType);
                }
            }
        }
        Slog.v("OpPowerControllerService", "[" + type + "] updateConnectivity: "
                + mConnectedTransports + " "
                + mValidatedTransports + " Re: "
                + mIsNeedToReCheck);
        if (type == TriggerType.UPDATE_ONLY) {
            // mIsWifiProbing follows Wi-Fi being connected, not validated.
            if (mConnectedTransports.get(NetworkCapabilities.TRANSPORT_WIFI)) {
                mIsWifiProbing = true;
            } else {
                mIsWifiProbing = false;
            }
            Slog.v("OpPowerControllerService", "update mIsWifiProbing to " + mIsWifiProbing);
        } else if (type == TriggerType.RECHECK && mIsNeedToReCheck) {
            Slog.v("OpPowerControllerService", "Try to probe public google domain again");
            mHandler.obtainMessage(11).sendToTarget();
        }
    }

    private SubscriptionManager.OnSubscriptionsChangedListener mSubscriptionChangedListener =
            new SubscriptionManager.OnSubscriptionsChangedListener() {
        @Override
        public void onSubscriptionsChanged() {
            if (mDebugOneplus) Slog.d("OpPowerControllerService", "subscription changed");
            List<SubscriptionInfo> subInfoList = mSubscriptionManager.getAllSubscriptionInfoList();
            // Schedule message 2 only when none is already pending, the confirm setting is not
            // "1.1", and at least one subscription exists. Repeated subscription callbacks
            // therefore collapse into one pending update.
            if (!mHandler.hasMessages(2)
                    && !"1.1".equals(Settings.System.getString(mResolver,
                            "doze_mode_policy_1st_sim_confirm"))
                    && !subInfoList.isEmpty()) {
                SubscriptionInfo subinfo = subInfoList.get(0);
                Slog.d("OpPowerControllerService", "SubscriptionId = " + subinfo.getSubscriptionId());
                setMccMncValue(subInfoList.get(0));
                // mFirstMcc starts at -1, so the update is scheduled only after setMccMncValue has
                // stored a positive MCC from the first subscription.
                if (mFirstMcc > 0) {
                    Slog.d("OpPowerControllerService",
                            "got 1st-Mcc, schedule 5 sec later of updating policy");
                    Message msg = mHandler.obtainMessage(2);
                    // The 5000 ms delay gives further subscription changes time to arrive before
                    // the policy update runs.
                    mHandler.sendMessageDelayed(msg, 5000L);
                }
            }
            if (mDebugOneplus) {
                Slog.d("OpPowerControllerService", "First subInfo: "
                        + (subInfoList.isEmpty() ? "null" : subInfoList.get(0).toString()));
                Slog.d("OpPowerControllerService",
                        "mFirstMcc = " + mFirstMcc + ", mFirstMnc = " + mFirstMnc);
            }
        }
    };

    private final class IdleItem {
        LocalDateTime mLocalStartTime = LocalDateTime.MAX;
        LocalDateTime mLocalEndTime = LocalDateTime.MAX;
        Duration mDuration = Duration.ZERO;

        IdleItem() {
        }

        /**
         * A null source leaves the defaults of MAX times and a ZERO duration.
         */
        IdleItem(IdleItem item) {
            if (item != null) {
                mLocalStartTime = item.getLocalStartTime();
                mLocalEndTime = item.getLocalEndTime();
                mDuration = item.getDuration();
            }
        }

        /**
         * Duration is computed only when both ends are given; otherwise it stays ZERO. If end is
         * before start, Duration.between yields a negative value.
         */
        IdleItem(LocalDateTime start, LocalDateTime end) {
            mLocalStartTime = start;
            mLocalEndTime = end;
            // The non-short-circuit & evaluates both null checks, with the same outcome as &&
            // here.
            if (start != null & end != null) {
                mDuration = Duration.between(start, end);
            }
        }

        LocalDateTime getLocalStartTime() {
            return mLocalStartTime;
        }

        LocalDateTime getLocalEndTime() {
            return mLocalEndTime;
        }

        Duration getDuration() {
            return mDuration;
        }

        void setLocalStartTime(LocalDateTime time) {
            mLocalStartTime = time;
        }

        void setLocalEndTime(LocalDateTime time) {
            mLocalEndTime = time;
        }

        void setDuration(Duration duration) {
            mDuration = duration;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(64);
            sb.append("IdleItem {");
            sb.append("start=" + mLocalStartTime.format(SIMPLE_DATE_FORMAT));
            sb.append(", end=" + mLocalEndTime.format(SIMPLE_DATE_FORMAT));
            sb.append(", duration=" + mDuration.toMillis() + " ms");
            sb.append(" }");
            return sb.toString();
        }

        void dump(PrintWriter pw) {
            pw.println(toString());
        }
    }

    /**
     * Each instance carries the timestamp it was started with, so its result can be matched
     * against mLatestThreadTimeStamp.
     */
    public class MyThread extends Thread {
        private long mTimeStamp;

        public MyThread(long timeStamp) {
            super("MyThread-" + Long.toString(timeStamp));
            mTimeStamp = timeStamp;
            if (mDebugOneplus) Slog.d("OpPowerControllerService", "Starting MyThread: " + this);
        }

        @Override
        public void run() {
            boolean isProbeOK = sendParallelHttpChinaH2Probes();
            Slog.d("OpPowerControllerService",
                    "isProbeOK=" + isProbeOK + " ["
                            + Thread.currentThread().getName() + "]");

            // Only the thread whose stamp still matches mLatestThreadTimeStamp may post its result
            // (17 on success, 18 on failure). An older thread that finishes late is dropped, so a
            // stale probe cannot overwrite a newer one.
            if (mTimeStamp == mLatestThreadTimeStamp) {
                mHandler.obtainMessage(isProbeOK ? 17 : 18,
                        Thread.currentThread().getName()).sendToTarget();
            } else {
                Slog.d("OpPowerControllerService",
                        "oops, this running is not the latst myThread, so skip ["
                                + Thread.currentThread().getName() + "]");
            }
        }
    }

    private ArrayList<FirewallInfo> mFirewallList = new ArrayList<>();

    private void dumpFirewallInfo(StringBuilder sb) {
        for (int i = 0; i < mFirewallList.size(); i++) {
            Slog.v("OpPowerControllerService", mFirewallList.get(i).toString());
            sb.append(mFirewallList.get(i).toString());
        }
    }

    // restrict info
    private long mRestrictTimeGap = 259200000L;
    private IHighPowerDetector.RestrictType mRestrictType = IHighPowerDetector.RestrictType.NA;

    /**
     * The Formatter writes into the shared buffer, so each println is followed by setLength(0).
     * Without that reset, every line would repeat all earlier output.
     */
    private void dumpRestrictInfo(boolean moreDetail, PrintWriter pw) {
        long latestPublicDomainReachable =
                Settings.System.getLong(mResolver, "latest_public_domain_reachable", 0L);
        StringBuilder buffer = new StringBuilder();
        Formatter formatter = new Formatter(buffer, Locale.US);

        if (moreDetail) {
            formatter.format("%-30s: %1b", "mIsConnected", mIsConnected);
            pw.println(formatter);
            buffer.setLength(0);

            formatter.format("%-30s: %1b", "mIsWifiProbing", mIsWifiProbing);
            pw.println(formatter);
            buffer.setLength(0);

            formatter.format("%-30s: %1b", "mIsNeedToReCheck", mIsNeedToReCheck);
            pw.println(formatter);
            buffer.setLength(0);

            formatter.format("%-30s: %1d", "mLatestThreadTimeStamp", mLatestThreadTimeStamp);
            pw.println(formatter);
            buffer.setLength(0);

            // The transport sets are recomputed live for the dump, not taken from the last
            // checkConnectivity call.
            BitSet mValidatedTransports = new BitSet();
            BitSet mConnectedTransports = new BitSet();
            for (NetworkCapabilities nc : mConnectivityManager
                    .getDefaultNetworkCapabilitiesForUser(UserHandle.myUserId())) {
                for (int transportType : nc.getTransportTypes()) {
                    mConnectedTransports.set(transportType);
                    if (nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                        mValidatedTransports.set(transportType);
                    }
                }
            }
            Slog.v("OpPowerControllerService", "[Captive] checkConnectivity: "
                    + mConnectedTransports + " "
                    + mValidatedTransports + " "
                    + mIsNeedToReCheck);
            formatter.format("%-30s: %1s %s", "[captive] updateConnectivity",
                    mConnectedTransports, mValidatedTransports);
            pw.println(formatter);
            buffer.setLength(0);
        }
        formatter.format("%-30s: %1s", "mHttpPublicGoogleAtChinaUrl", mHttpPublicGoogleAtChinaUrl);
        pw.println(formatter);
        buffer.setLength(0);

        formatter.format("%-30s: %1s", "mHttpsPublicGoogleAtChinaUrl", mHttpsPublicGoogleAtChinaUrl);
        pw.println(formatter);
        buffer.setLength(0);

        formatter.format("%-30s: %1s", "mIsUnderRestriction", mIsUnderRestriction);
        pw.println(formatter);
        buffer.setLength(0);

        formatter.format("%-30s: %1s", "mRestrictType", mRestrictType);
        pw.println(formatter);
        buffer.setLength(0);

        formatter.format("%-30s: %1s", "latestPublicDomainReachable", latestPublicDomainReachable);
        pw.println(formatter);
        buffer.setLength(0);

        StringBuilder sb = new StringBuilder();
        BatteryStats.formatTimeMs(sb, mRestrictTimeGap);
        formatter.format("%-30s: %1s", "mRestrictTimeGap", sb);
        pw.println(formatter);
        buffer.setLength(0);

        formatter.format("%-30s: %1b", "mListenToConnEvent", mListenToConnEvent);
        pw.println(formatter);
        buffer.setLength(0);

        // Firewall entries are appended to the same buffer, which was just cleared, so they print
        // together as one block.
        dumpFirewallInfo(buffer);
        pw.println(buffer);
        buffer.setLength(0);

        buffer.append(dumpFirewallRules(OPFirewallUtils.selectAllFirewallRules(mContext), "all"));
        pw.println(buffer);
        if (mDebugOneplus) {
            Slog.d("OpPowerControllerService", buffer.toString());
        }
    }

    private IHighPowerDetector.RestrictType isPartialRestrict() {
        long now = System.currentTimeMillis();
        long latestPublicDomainReachable =
                Settings.System.getLong(mResolver, "latest_public_domain_reachable", 0L);
        Slog.v("OpPowerControllerService", "now: " + now);
        Slog.v("OpPowerControllerService", "latestPublicDomainReachable: " + latestPublicDomainReachable);
        // FULLY applies when the last reachable time is older than mRestrictTimeGap (259200000 ms,
        // i.e. 72 hours). If the setting is absent it reads as 0, so now minus 0 always exceeds
        // the gap and the result is FULLY.
        if (now - latestPublicDomainReachable > mRestrictTimeGap) {
            Slog.v("OpPowerControllerService", "== fully restrict ==");
            return IHighPowerDetector.RestrictType.FULLY;
        }
        Slog.v("OpPowerControllerService", "== partial restrict ==");
        return IHighPowerDetector.RestrictType.PARTIAL;
    }

    private synchronized void enableRestriction(
            PkgRestrictType type, PurposeType purposeType) {
        Slog.v("OpPowerControllerService",
                "Update enableRestriction to : " + type.toString() + " " + purposeType);
        // Repeating the current state is a no-op, so the injector calls below run once per change.
        // A type of NA that differs from the current state matches neither branch and changes
        // nothing.
        if (mIsUnderRestriction == type) {
            Slog.v("OpPowerControllerService",
                    "already applied, just return....");
            return;
        }
        if (type == PkgRestrictType.ENABLE) {
            mIsUnderRestriction = PkgRestrictType.ENABLE;
            // DEBUG skips the reachability check and always forces FULLY.
            if (purposeType == PurposeType.DEBUG) {
                mRestrictType = IHighPowerDetector.RestrictType.FULLY;
            } else {
                mRestrictType = isPartialRestrict();
            }
            Slog.v("OpPowerControllerService", "Update mRestrictType to " + mRestrictType);
            if (mRestrictType == IHighPowerDetector.RestrictType.PARTIAL) {
                HighPowerDetectorInjector.enableAggressive(true, IHighPowerDetector.RestrictType.PARTIAL);
            } else {
                OpAlarmManagerInjector.setPkgNetworkAlarmRestriction(true);
                // Exclusive wake locks and the GMS restriction are applied only once the first
                // light idle has been reached. The other FULLY steps apply regardless.
                if (mIsAfter1stLightIdle) {
                    OpPowerManagerInjector.disableExclusiveWakeLocks(true);
                    OpStartAppControlInjector.updateGMSRestrict(true);
                }
                HighPowerDetectorInjector.enableAggressive(true, IHighPowerDetector.RestrictType.FULLY);
                applyGMSFirewallLocked(true);
            }
        } else if (type == PkgRestrictType.DISABLE) {
            // DISABLE undoes every FULLY and PARTIAL step unconditionally, whichever restrict type
            // was active, and resets mRestrictType to NA.
            mIsUnderRestriction = PkgRestrictType.DISABLE;
            mRestrictType = IHighPowerDetector.RestrictType.NA;
            OpAlarmManagerInjector.setPkgNetworkAlarmRestriction(false);
            OpPowerManagerInjector.enableExclusiveWakeLocks(true);
            HighPowerDetectorInjector.enableAggressive(
                    false, IHighPowerDetector.RestrictType.NA);
            applyGMSFirewallLocked(false);
            OpStartAppControlInjector.updateGMSRestrict(false);
        }
    }

    /* probe logic */
    private URL mHttpPublicGoogleAtChinaUrl = makeURL("http://www.google.com/gen_204");
    private URL mHttpsPublicGoogleAtChinaUrl = makeURL("https://www.google.com/generate_204");
    private static final String PUBLIC_HTTP = "http://www.google.com/gen_204";
    private static final String PUBLIC_HTTPS = "https://www.google.com/generate_204";
    private static final int SOCKET_TIMEOUT_MS = 10000;
    private static final int PROBE_TIMEOUT_MS = 3000;

    private static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) " +
            "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/60.0.3112.32 Safari/537.36";
    private static final String STANDBY_DIAGNOSIS_FILE = "/data/system/power/diagnosis_standby.txt";

    /**
     * Returns null for a null or malformed URL; the probe URL fields can therefore be null.
     */
    private URL makeURL(String url) {
        if (url != null) {
            try {
                return new URL(url);
            } catch (MalformedURLException e) {
                Slog.v("OpPowerControllerService", "Bad URL: " + url);
            }
        }
        return null;
    }

    /* run http/https probe logic */
    private boolean sendParallelHttpChinaH2Probes() {

        // Count 2 covers one count-down per probe thread.
        CountDownLatch latch = new CountDownLatch(2);

        final class ProbeThread extends Thread {
            private final int mHttpType;
            private boolean mIsProbeOK = false;
            private static final int PUBLIC_GOOGLE_AT_CHINA_HTTP = 0;
            private static final int PUBLIC_GOOGLE_AT_CHINA_HTTPS = 1;

            public ProbeThread(int type) {
                mHttpType = type;
            }

            public boolean result() {
                return mIsProbeOK;
            }

            @Override
            public void run() {
                if (mHttpType == PUBLIC_GOOGLE_AT_CHINA_HTTP) {
                    mIsProbeOK = sendHttpProbe(mHttpPublicGoogleAtChinaUrl);
                } else if (mHttpType == PUBLIC_GOOGLE_AT_CHINA_HTTPS) {
                    mIsProbeOK = sendHttpProbe(mHttpsPublicGoogleAtChinaUrl);
                }
                // On success, drain the latch to zero so the caller's await returns at once
                // without waiting for the other probe. The countDown below is then a no-op,
                // because the count is already zero.
                if (mIsProbeOK) {
                    while (latch.getCount() > 0) {
                        latch.countDown();
                    }
                }
                // On failure, count down only once. The latch reaches zero early only when both
                // probes have failed; otherwise the caller waits for the timeout.
                latch.countDown();
            }
        }

        // Start the probe threads
        ProbeThread httpPublicGoogleAtChinaProbe = new ProbeThread(ProbeThread.PUBLIC_GOOGLE_AT_CHINA_HTTP);
        ProbeThread httpsPublicGoogleAtChinaProbe = new ProbeThread(ProbeThread.PUBLIC_GOOGLE_AT_CHINA_HTTPS);

        // wait for threads to return results
        try {
            httpPublicGoogleAtChinaProbe.start();
            httpsPublicGoogleAtChinaProbe.start();
            // The wait is bounded by PROBE_TIMEOUT_MS (3000 ms). A probe still running at the
            // timeout is read as not OK.
            latch.await(PROBE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Slog.v("OpPowerControllerService", "Error: probes wait interrupted!");
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            Slog.v("OpPowerControllerService", "Error: array out of bound!");
            return false;
        }

        boolean httpPublicGoogleAtChinaResult = httpPublicGoogleAtChinaProbe.result();
        boolean httpsPublicGoogleAtChinaResult = httpsPublicGoogleAtChinaProbe.result();
        Slog.v("OpPowerControllerService", android.os.Process.myTid() +
                ", httpPublicGoogleAtChinaResult result [" + httpPublicGoogleAtChinaResult + "]");
        Slog.v("OpPowerControllerService", android.os.Process.myTid() +
                ", httpsPublicGoogleAtChinaResult result [" + httpsPublicGoogleAtChinaResult + "]");

        // Either probe succeeding counts as reachable. The result is false only when neither
        // reported success within the wait.
        if (httpPublicGoogleAtChinaResult) {
            return true;
        }else if (httpsPublicGoogleAtChinaResult) {
            return true;
        } else {
            return false;
        }
    }
}
