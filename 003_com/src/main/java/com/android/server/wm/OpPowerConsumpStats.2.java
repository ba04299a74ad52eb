package com.android.server.wm;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.OpFeatures;
import android.util.Slog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Collects power consumption statistics and reacts to system broadcasts by posting numbered
 * messages to mConsumptionDetectorHandler. Message codes used here are 10 for time changes, 18 for
 * package replacement and 19 for BG CMDM readiness.
 */
public class OpPowerConsumpStats implements IOpPowerConsumpStats {
    //OPCS_ScreenONTimer
    private WatchTimer mScreenOnWatchTimer;

    // A tag for whether disable Q's 03:00 reporting.
    private boolean mDisableMDMReporting = false;

    /**
     * Static, so it is shared by every instance. Both receivers check it first and ignore every
     * broadcast while it is false.
     */
    private static boolean sENABLE = true;

    private Context mContext = null;
    private Handler mConsumptionDetectorHandler = null;

    private PowerManager mPowerManager = null;
    private PowerManager.WakeLock mWakeLock = null;

    private boolean mNewVersionFirstReport = false;

    class StatisticalData {
        String osVersion = "";
        long realStartTime = 0;
        long realEndTime = 0;
        long duration = 0;

        boolean firstReport = false;

        /* start header */
        /**
         * total
         */
        int totalDischarge = 0;
        /**
         * The int counters are kept next to these double fields. dump() logs the int value under
         * an "old" label and the double under the plain name.
         */
        double accurateTotalDischarge = 0;
        long totalDischargeDuration = 0;

        long totalChargeDuration = 0;

        /**
         * screenOn
         */
        int screenOnDischarge = 0;
        double accurateScreenOnDischarge = 0;
        long totalScreenOnDuration = 0;
        long screenOnDischargeDuration = 0;
        long screenOnChargeDuration = 0;

        /**
         * screenOff
         */
        int screenOffDischarge = 0;
        double accurateScreenOffDischarge = 0;
        long totalScreenOffDuration = 0;
        long screenOffDischargeDuration = 0;
        long screenOffChargeDuration = 0;
        /* end of the header */

        /**
         * Doze state
         */
        ArrayList<DozeFragment> dozeFragment = new ArrayList<DozeFragment>();

        /**
         * charge state
         */
        ArrayList<ChargeFragment> chargeFragment = new ArrayList<ChargeFragment>();

        /**
         * Each entry is printed as a plain line by dump().
         */
        ArrayList<String> errlist = new ArrayList<String>();

        /**
         * kernel wake locks and wakeup reasons
         */
        HashMap<String, TimerEntry> kernelWakeLocks= new HashMap<String, TimerEntry>();
        HashMap<String, TimerEntry> kernelWakeupReasons = new HashMap<String, TimerEntry>();

        /**
         * Popular items
         */
        ArrayList<TimerEntry> kernelWakeLocksTop = new ArrayList<TimerEntry>();
        ArrayList<TimerEntry> kernelWakeupReasonsTop = new ArrayList<TimerEntry>();

        /**
         * Keyed by package name, as the dump loop reads it.
         */
        HashMap<String, CapConsumption> capConsumptionList = new HashMap<String, CapConsumption>();

        public void dump(String from) {
            Slog.d("OPCS" ,"# dump # StatisticalData # from:" + from);
            Slog.d("OPCS" ,"# dump # StatisticalData # Begin");
            Slog.d("OPCS" ,"# dump # StatisticalData # osVersion:" + osVersion);
            Slog.d("OPCS" ,"# dump # StatisticalData # realStartTime:" + realStartTime);
            Slog.d("OPCS" ,"# dump # StatisticalData # realEndTime:" + realEndTime);
            Slog.d("OPCS" ,"# dump # StatisticalData # duration:" + duration);

            Slog.d("OPCS", "# dump # StatisticalData # firstReport:" + mNewVersionFirstReport);
            /* start header */
            Slog.d("OPCS", "# dump # StatisticalData # oldTotalDischarge:" + totalDischarge);
            Slog.d("OPCS", "# dump # StatisticalData # totalDischarge:" + accurateTotalDischarge);
            Slog.d("OPCS", "# dump # StatisticalData # totalDischargeDuration:" + totalDischargeDuration);
            Slog.d("OPCS", "# dump # StatisticalData # totalChargeDuration:" + totalChargeDuration);

            /**
             * screenOn
             */
            Slog.d("OPCS", "# dump # StatisticalData # oldScreenOnDischarge:" + screenOnDischarge);
            Slog.d("OPCS", "# dump # StatisticalData # screenOnDischarge:" + accurateScreenOnDischarge);
            Slog.d("OPCS", "# dump # StatisticalData # totalScreenOnDuration:" + totalScreenOnDuration);
            Slog.d("OPCS", "# dump # StatisticalData # screenOnDischargeDuration:" + screenOnDischargeDuration);
            Slog.d("OPCS", "# dump # StatisticalData # screenOnChargeDuration:" + screenOnChargeDuration);

            /**
             * screenOff
             */
            Slog.d("OPCS", "# dump # StatisticalData # oldScreenOffDischarge:" + screenOffDischarge);
            Slog.d("OPCS", "# dump # StatisticalData # screenOffDischarge:" + accurateScreenOffDischarge);
            Slog.d("OPCS", "# dump # StatisticalData # totalScreenOffDuration:" + totalScreenOffDuration);
            Slog.d("OPCS", "# dump # StatisticalData # screenOffDischargeDuration:" + screenOffDischargeDuration);
            Slog.d("OPCS", "# dump # StatisticalData # screenOffChargeDuration:" + screenOffChargeDuration);
            /* end of the header */

            /**
             * Doze state
             */
            Slog.d("OPCS", "# dump # StatisticalData # dozeFragment # size:" + dozeFragment.size());
            DozeFragment df = null;
            for(int i = 0;i < dozeFragment.size();i++) {
                df = dozeFragment.get(i);
                Slog.d("OPCS", "# dump # StatisticalData # dozeFragment # i:" + i + " |" + df.toString());
            }

            /**
             * charge state
             */
            Slog.d("OPCS", "# dump # StatisticalData # chargeFragment # size:" + chargeFragment.size());
            ChargeFragment cf = null;
            for(int i = 0;i < chargeFragment.size();i++) {
                cf = chargeFragment.get(i);
                Slog.d("OPCS", "# dump # StatisticalData # chargeFragment # i:" + i + " |" + cf.toString());
            }

            Slog.d("OPCS", "# dump # StatisticalData # errlist # size:" + errlist.size());
            for (int i =0; i<errlist.size(); i++ ) {
                Slog.d("OPCS", "# dump # StatisticalData # errlist # i:" + i + " |" + errlist.get(i));
            }

            /**
             * kernel wake locks
             */
            Slog.d("OPCS", "# dump # StatisticalData # kernelWakeLocks # size:" + kernelWakeLocks.size());
            int n = 0;
            TimerEntry te = null;
            // HashMap iteration order is unspecified, so the index printed for an entry can change
            // between dumps. The index also counts null entries, so it ends at the map size.
            for (String s : kernelWakeLocks.keySet()) {
                te = kernelWakeLocks.get(s);
                if (te != null) {
                    Slog.d("OPCS", "# dump # StatisticalData # kernelWakeLocks # i:" + n + " |wakeLock:" + te.toString());
                }
                n++;
            }


            /**
             * kernel_wakeup_reason
             */
            Slog.d("OPCS", "# dump # StatisticalData # kernelWakeupReasons # size:" + kernelWakeupReasons.size());
            te = null;
            n = 0;
            for (String s : kernelWakeupReasons.keySet()) {
                te = kernelWakeupReasons.get(s);
                if (te != null) {
                    Slog.d("OPCS", "# dump # StatisticalData # kernelWakeupReasons # i:" + n + " |wakeupReason:" + te.toString());
                }
                n++;
            }

            Iterator<Map.Entry<String, CapConsumption>> iterator = capConsumptionList.entrySet().iterator();
            CapConsumption targetCC = null;
            int index = 0;
            // Unlike the loops above, the index only advances for non-null values. It can
            // therefore end below capConsumptionList.size().
            while (iterator.hasNext()) {
                Map.Entry<String, CapConsumption> entry = iterator.next();
                String targetPkgName = entry.getKey();
                targetCC = entry.getValue();
                if (targetCC != null) {
                    Slog.d("OPCS", "# dump # StatisticalData # capConsumptionList # i:" + index + " |cc:" + targetCC.toString());
                    index++;
                }
            }
            Slog.d("OPCS", "# dump # StatisticalData # End");
        }
    }

    /**
     * One continuous doze period, with its timestamps and power levels at both ends, plus the
     * reason it ended.
     */
    class DozeFragment {
        long relativeBeginTime = 0;
        long relativeEndTime = 0;
        long realBeginTime = 0;
        long duration = 0;
        int beginPowerLevel = 0;
        int endPowerLevel = 0;
        String exitReason = "";

        public DozeFragment(){}

        /*
         * Copy constructor
         */
        public DozeFragment(DozeFragment d){
            this.relativeBeginTime = d.relativeBeginTime;
            this.relativeEndTime = d.relativeEndTime;
            this.realBeginTime = d.realBeginTime;
            this.duration = d.duration;
            this.beginPowerLevel = d.beginPowerLevel;
            this.endPowerLevel = d.endPowerLevel;
            this.exitReason = d.exitReason;
        }

        /**
         * Resets every field to the same defaults a new DozeFragment starts with, so one instance
         * can be reused.
         */
        private void clear() {
            this.relativeBeginTime = 0;
            this.relativeEndTime = 0;
            this.realBeginTime = 0;
            this.duration = 0;
            this.beginPowerLevel = 0;
            this.endPowerLevel = 0;
            this.exitReason = "";
        }

        /**
         * Builds one JSON object in a fixed key order, with every value written as a quoted
         * string. For example, seq 3 with a duration of 1200 gives
         * {"seq":"3",...,"duration":"1200",...}. Values are appended without escaping.
         */
        private String toMDM(int seq) {
            StringBuilder sbfmt = new StringBuilder();
            sbfmt.append("{")
            .append("\"seq\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(seq))
            .append("\"");

            sbfmt.append(",")
            .append("\"relativeBeginTime\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.relativeBeginTime))
            .append("\"");

            sbfmt.append(",")
            .append("\"relativeEndTime\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.relativeEndTime))
            .append("\"");

            sbfmt.append(",")
            .append("\"duration\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.duration))
            .append("\"");

            sbfmt.append(",")
            .append("\"realBeginTime\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.realBeginTime))
            .append("\"");

            sbfmt.append(",")
            .append("\"beginPowerLevel\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.beginPowerLevel))
            .append("\"");

            sbfmt.append(",")
            .append("\"endPowerLevel\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.endPowerLevel))
            .append("\"");

            sbfmt.append(",")
            .append("\"exitReason\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.exitReason))
            .append("\"")
            .append("}");
            String result = sbfmt.toString();

            return sbfmt.toString();
        }

        @Override
        public String toString() {
            String result = "DozeFragment relativeBeginTime:" + relativeBeginTime + " |relativeEndTime:" + relativeEndTime + " |realBeginTime:" + realBeginTime +
                    " |beginPowerLevel:" + beginPowerLevel + " |endPowerLevel:" + endPowerLevel +
                    " |duration:" + duration + " |exitReason:" + exitReason;
            return result;
        }
    }

    /**
     * One continuous charging period. screenOnDuration is the part of it spent with the screen on.
     */
    class ChargeFragment {
        long relativeBeginTime = 0;
        long relativeEndTime = 0;
        long realBeginTime = 0;
        int beginPowerLevel = 0;
        int endPowerLevel = 0;
        long duration = 0;
        long screenOnDuration = 0;
        // Duration time from begin needs charge to first full.
        long firstFullTimeToRelativeBeginTime = 0;
        String plugType = "";

        public ChargeFragment(){}

        /*
         * Copy constructor.
         */
        public ChargeFragment(ChargeFragment c) {
            this.relativeBeginTime = c.relativeBeginTime;
            this.relativeEndTime = c.relativeEndTime;
            this.realBeginTime = c.realBeginTime;
            this.beginPowerLevel = c.beginPowerLevel;
            this.endPowerLevel = c.endPowerLevel;
            this.duration = c.duration;
            this.screenOnDuration = c.screenOnDuration;
            this.firstFullTimeToRelativeBeginTime = c.firstFullTimeToRelativeBeginTime;
            this.plugType = c.plugType;
        }

        /**
         * Resets every field to the constructor defaults so the instance can be reused.
         */
        private void clear() {
            this.relativeBeginTime = 0;
            this.relativeEndTime = 0;
            this.realBeginTime = 0;
            this.beginPowerLevel = 0;
            this.endPowerLevel = 0;
            this.duration = 0;
            this.screenOnDuration = 0;
            this.firstFullTimeToRelativeBeginTime = 0;
            this.plugType = "";
        }

        /**
         * Same layout as DozeFragment.toMDM: a flat JSON object whose values are all quoted
         * strings, ending with plugType.
         */
        private String toMDM(int seq) {
            StringBuilder sbfmt = new StringBuilder();
            sbfmt.append("{")
            .append("\"seq\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(seq))
            .append("\"");

            sbfmt.append(",")
            .append("\"relativeBeginTime\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.relativeBeginTime))
            .append("\"");

            sbfmt.append(",")
            .append("\"relativeEndTime\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.relativeEndTime))
            .append("\"");

            sbfmt.append(",")
            .append("\"duration\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.duration))
            .append("\"");

            sbfmt.append(",")
            .append("\"realBeginTime\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.realBeginTime))
            .append("\"");

            sbfmt.append(",")
            .append("\"beginPowerLevel\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.beginPowerLevel))
            .append("\"");

            sbfmt.append(",")
            .append("\"endPowerLevel\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.endPowerLevel))
            .append("\"");

            sbfmt.append(",")
            .append("\"screenOnDuration\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.screenOnDuration))
            .append("\"");

            sbfmt.append(",")
            .append("\"firstFullTimeToRelativeBeginTime\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.firstFullTimeToRelativeBeginTime))
            .append("\"");

            sbfmt.append(",")
            .append("\"plugType\"")
            .append(":")
            .append("\"")
            .append(String.valueOf(this.plugType))
            .append("\"")
            .append("}");
            String result = sbfmt.toString();

            return sbfmt.toString();
        }

        @Override
        public String toString() {
            String result = "ChargeFragment relativeBeginTime:" + relativeBeginTime + " |relativeEndTime:" + relativeEndTime + " |realBeginTime:" + realBeginTime +
                    " |beginPowerLevel:" + beginPowerLevel + " |endPowerLevel:" + endPowerLevel + " |duration:" + duration +
                    " |screenOnDuration:" + screenOnDuration + " |firstFullTimeToRelativeBeginTime:" + firstFullTimeToRelativeBeginTime +
                    " |plugType:" + plugType;
            return result;
        }
    }

    /**
     * The PowerManager and the wake lock are created lazily on first use and then reused.
     */
    private void acquireWakeLock() {
        myLog("acquireWakeLock");
        if (mPowerManager == null) {
            mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        }
        if (mWakeLock == null && mPowerManager != null) {
            mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OPCS");
            // With reference counting, each acquire needs its own release. Acquiring only when the
            // lock is not held keeps this path at a count of one.
            mWakeLock.setReferenceCounted(true);
        }

        // The 3000 ms timeout lets the lock drop on its own even if releaseWakeLock() is never
        // reached.
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            // Released automatically after 3s.
            mWakeLock.acquire(3000L);
        }
    }

    private void releaseWakeLock() {
        myLog("releaseWakeLock");
        // The timeout may already have released the lock. A reference-counted wake lock throws
        // when released while not held, so isHeld() is checked first.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }


    /**
     * Forwards package replacement to the handler thread as message 18, with the package name as
     * the message object.
     */
    private BroadcastReceiver mPkgReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (sENABLE == false) {
                Slog.d("OPCS", "# mReceiver # onReceive # sENABLE false, return");
                return;
            }

            if (intent == null) {
                Slog.d("OPCS", "# mReceiver # onReceive # intent is null, return");
                return;
            }

            String action = intent.getAction();
            Slog.d("OPCS", "# mReceiver # onReceive # action=" + action);

            if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                Uri data = intent.getData();
                myLog("ACTION_PACKAGE_REPLACED, getEncodedSchemeSpecificPart= " + data.getEncodedSchemeSpecificPart());
                String pkgName = data.getEncodedSchemeSpecificPart();
                // A replacement broadcast with no package name is dropped, not posted.
                if (pkgName != null) {
                    // 18: package replaced
                    Message msg = mConsumptionDetectorHandler.obtainMessage(18, pkgName);
                    mConsumptionDetectorHandler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * Handles report, time, timezone and shutdown broadcasts. Every broadcast except shutdown is
     * ignored until the base timer has started.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (sENABLE == false) {
                Slog.d("OPCS", "# mReceiver # onReceive # sENABLE false, return");
                return;
            }

            if (intent == null) {
                Slog.d("OPCS", "# mReceiver # onReceive # intent is null, return");
                return;
            }

            String action = intent.getAction();
            Slog.d("OPCS", "# mReceiver # onReceive # action=" + action);

            // Before the base timer runs, only shutdown does any work, and only when feature 81 is
            // supported. In that case it stops the screen-on timer and writes it to disk, so the
            // time already counted is kept.
            if (!isBaseTimerInited()) {
                myLog("BaseTimer not yet timing, return");
                if (OpFeatures.isSupport(new int[]{81})) {
                    if (Intent.ACTION_SHUTDOWN.equals(action)) {
                        mScreenOnWatchTimer.stop();
                        mScreenOnWatchTimer.flushToDisk();
                    }
                }
                return;
            }
            if ("com.ixlalor.intent.OPCS_REPORT".equals(action)) {
                // While mDisableMDMReporting is set, the scheduled report broadcast is ignored.
                if (!mDisableMDMReporting) {
                    // With feature 80, the report is posted to the handler thread. Without it,
                    // notifyBGCMDMReady runs directly on the thread delivering the broadcast.
                    if (OpFeatures.isSupport(new int[]{80})) {
                        Message msg;
                        // 19: notify BG CMDM ready
                        if (mConsumptionDetectorHandler.hasMessages(19)) {
                            mConsumptionDetectorHandler.removeMessages(19);
                        }
                        // The Boolean false goes along as the message object. It matches the false
                        // passed to the direct call in the other branch.
                        msg = mConsumptionDetectorHandler.obtainMessage(19, Boolean.valueOf(false));
                        mConsumptionDetectorHandler.sendMessage(msg);
                    } else {
                        notifyBGCMDMReady(new StringBuilder(), false);
                    }
                } else {
                    Slog.d("OPCS", "Under Q testing mode, skip react to 03:00AM ACTION_REPORT event.");
                }
            } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)) {
                // 10: time changed
                if (mConsumptionDetectorHandler.hasMessages(10)) {
                    mConsumptionDetectorHandler.removeMessages(10);
                }
                mConsumptionDetectorHandler.sendEmptyMessage(10);
            } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
                // Persisting here, instead of posting to the handler, writes the data before the
                // receiver returns. It does not wait behind messages already queued.
                Slog.d("OPCS", "# mReceiver # onReceive # shutdown to persist data immediately");
                /* Shutdown: persist data immediately */
                handlePersist(true, OrderType.BY_DROP);
            }
        }
    };

}
