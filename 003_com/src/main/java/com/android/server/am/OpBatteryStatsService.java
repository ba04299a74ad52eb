/*
 * Watches battery state updates and, when the device is unplugged after a full charge or at level
 * 90 or more, reports on a battery stats period older than a set length. It captures a checkin
 * dump of battery stats and posts it to a background handler. The handler builds a header from
 * build properties and a pid map, and in full mode adds the complete batterystats dump and kernel
 * wakeup sources. It then rewrites the trailing name part of checkin lines that match three
 * patterns and adds the text to DropBox. Online config, first fetched one minute after
 * construction and applied again on each update, sets whether reports are made, whether they are
 * full, and the period.
 */
package com.android.server.am;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.os.DropBoxManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.OpBatteryStatsInjector;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Slog;

import com.android.internal.os.BackgroundThread;
import com.android.server.power.stats.BatteryStatsImpl;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;
import com.ixlalor.os.IOnePlusExService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpBatteryStatsService implements IOpBatteryStatsService {

    static final String TAG = "OpBatteryStatsService";

    private Context mContext;
    /**
     * The box and tag are taken from the first dumpLightBugreport call and then kept, so later
     * calls with other values do not change where reports go.
     */
    private DropBoxManager mDropbox;
    private String mTag;

    private ConfigObserver mConfigObserver;
    /**
     * Stays off until online config sets "bugreport", or "bugreport_beta" on beta or alpha builds.
     */
    private boolean mEnabledBugreport = false;
    private static final String ONLINECONFIG_PROJECT_NAME = "OpBatteryStatsService";
    private MyHandler mHandler;
    private MyConfigUpdater mConfigUpdater;

    private IOnePlusExService mIOnePlusExService;

    /**
     * True when ro.build.beta or ro.build.alpha is 1; only then is the "bugreport_beta" config key
     * honoured.
     */
    public static final boolean BETA_OR_ALPHA_ROM =
            android.os.SystemProperties.getInt("ro.build.beta", 0) == 1 || android.os.SystemProperties.getInt("ro.build.alpha", 0) == 1;

    // default reset happens more than two hours will collect bugreport (bugreport-type=light)
    private long mPeriod = 2*60*60*1000;

    private static final boolean DEBUG_ONEPLUS = Build.IS_DEBUGGABLE;

    static final String DROPBOX_TAG = "battery_reset";
    /**
     * When true, the report also carries the full batterystats dump and the kernel wakeup sources.
     */
    private boolean mFullBugreport = false;
    /**
     * Opened as the "program.root" system property (empty by default) followed by this path.
     */
    private static final String KERNEL_WAKEUP_SOURCES = "/d/wakeup_sources";

    /**
     * Stats start time of the last reported period, so one period is never reported twice.
     */
    long mLastResetTime = 0;

    /**
     * Starts as unknown, so the first update can never count as leaving a full charge.
     */
    private int mLastStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;

    // checkin lines whose trailing name part may carry PII
    private Pattern mhspPattern = Pattern.compile("(\\d*,hsp,\\d*,\\d*,\".*/.*/)(.*)\"");
    /**
     * Group 2 is the name after the last slash; group 3 keeps the ",digits,f,..." tail unchanged.
     */
    private Pattern mwlPattern = Pattern.compile("(.*,wl,.*/.*/.*/)(.*)(,\\d*,f,.*)");
    /**
     * Covers checkin lines of type sy, jb or jbc; group 3 keeps the closing quote and the rest of
     * the line.
     */
    private Pattern mrestPattern = Pattern.compile("(\\d*,\\d*,.*,(?:sy|jb|jbc),\".*/.*/)(.*)(\",.*)");

    public OpBatteryStatsService(Context context) {
        mContext = context;
        // Runs on the shared background looper, so config fetching and scrubbing never block the
        // caller.
        mHandler = new MyHandler(BackgroundThread.getHandler().getLooper());
        Message msg = mHandler.obtainMessage(MyHandler.GET_ONLINECONFIG);
        mHandler.sendMessageDelayed(msg, MyHandler.ONLINE_CONFIG_DELAY);
    }


    @Override
	public void collectBatteryStats(BatteryStatsImpl mStats, int plugType, int status, int level, boolean mNoAutoReset) {

        // On battery means no plug type and a known status.
        final boolean onBattery = plugType == 0 && status != BatteryManager.BATTERY_STATUS_UNKNOWN;
        // The status the stats hold until this update.
        final int lastStatus = mLastStatus;
        // Saved before any check, so the next call sees this status whatever this call decides.
        mLastStatus = status;
        // Acts only on a transition; for example, stats still marked as charging with plugType 0
        // and a discharging status gives a change to battery.
        if (onBattery != mStats.getIsOnBattery()) {
            if (onBattery) {
                // Example: unplugging at level 85 qualifies only if the previous status was FULL,
                // while level 92 qualifies on its own; mNoAutoReset blocks both.
                if (!mNoAutoReset && (lastStatus == BatteryManager.BATTERY_STATUS_FULL || level >= 90)) {
                    if (DEBUG_ONEPLUS) Slog.d(TAG, "batteryStatus:" + lastStatus + ", mStats.getStatsStartRealtime():" + mStats.getStatsStartRealtime());

                    long resetTime = mStats.getStatsStartRealtime();
                    // A zero start time means the stats hold no period yet, so nothing is
                    // reported.
                    if (resetTime != 0) {
                        // With the default mPeriod of 7,200,000 ms, stats started three hours ago
                        // give 10,800,000 ms, which is more than the period, so a report follows.
                        if (((SystemClock.elapsedRealtime() - resetTime) > mPeriod)) {
                            if (mEnabledBugreport && resetTime != mLastResetTime) {
                                final DropBoxManager dbox = (DropBoxManager) mContext
                                        .getSystemService(Context.DROPBOX_SERVICE);

                                StringBuilder s = new StringBuilder(4096);
                                dumpLightBugreport(DROPBOX_TAG, dbox);
                                // Remembering this start time makes a second unplug in the same
                                // stats period skip the report.
                                mLastResetTime = mStats.getStatsStartRealtime();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
	public void dumpLightBugreport(String tag, DropBoxManager dropbox){

        Slog.e(TAG, "dumpLightBugreport : " + tag);
        if (mDropbox == null) {
            mDropbox = dropbox;
        }
        if (mTag == null) {
            mTag = tag;
        }

        // The single "-c" argument makes the dump use the checkin format that the scrubbing
        // patterns expect.
        String[] args = new String[1];
        args[0] = "-c";
        StringBuilder piiSb = new StringBuilder(4096);
        BatteryOutlierInjector.dumpBatteryStats(piiSb, args);

        /* S: handle the PII scrubing */
        Message msg = mHandler.obtainMessage(MyHandler.PROCESS_PII_SCRUBING, piiSb);
        // The dump buffer is handed to the handler thread, where the slow scrubbing and the
        // DropBox write happen.
        mHandler.sendMessage(msg);
        Slog.d(TAG, "dumpLightBugreport finish");
    }

    /* S: implement the PII scrubing before submitting DropBoxManager */
    private void processPIIScrubing(StringBuilder piiSb) {

        Slog.d(TAG, "processPIIScrubing start");
        StringBuilder sb = new StringBuilder(4096);
        boolean bufferWasEmpty = sb.length() == 0;
        // Wall-clock start for the duration line at the end of the report.
        long elapsedStartTime = System.currentTimeMillis();
        Date date = new Date();
        SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String buildId = SystemProperties.get("ro.build.display.id");
        String fingerprint = SystemProperties.get("ro.build.fingerprint");
        String sdkVersion = SystemProperties.get("ro.build.version.sdk");
        String modelName = SystemProperties.get("ro.product.model");
        String timeZone = SystemProperties.get("persist.sys.timezone");

        sb.append("========================================================\n");
        sb.append("== dumpstate: " + sdf.format(date) + '\n');
        sb.append("========================================================\n");
        sb.append("Build: " + buildId + '\n');
        sb.append("Build fingerprint: '" + fingerprint + '\'' + '\n');
        sb.append("DeviceID: null\n");
        sb.append("[ro.build.version.sdk]: [" + sdkVersion + ']' + '\n');
        sb.append("[ro.product.model]: [" + modelName + ']' + '\n');
        sb.append("[persist.sys.timezone]: [" + timeZone + ']' + '\n');
        sb.append("-------------------------------------------------------------------------------\n");

        /* S: catch service pid in DUMP OF PID MAP */
        BatteryOutlierInjector.getPidMap(sb);
        /* E: catch service pid in DUMP OF PID MAP */

        if (mFullBugreport) {
            sb.append("-------------------------------------------------------------------------------\n");
            sb.append("DUMP OF SERVICE batterystats:\n");
            BatteryOutlierInjector.dumpBatteryStats(sb, null);

            sb.append("-------------------------------------------------------------------------------\n");
            sb.append("DUMP OF SERVICE sensorservice:\n");

            /* S: catch sensorservice in DUMP OF SERVICE */
            sb.append("------ KERNEL WAKE SOURCES (/d/wakeup_sources) ------\n");
            BufferedReader reader = null;
            try {
                String line = null;
                // Each line of the wakeup sources file is copied into the report as read.
                reader = new BufferedReader(new FileReader(new File(System.getProperty("program.root", "") + KERNEL_WAKEUP_SOURCES)));
                if (reader != null) {
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                        sb.append('\n');
                    }
                }
            } catch (IOException e) {
                // A read failure is logged and the report goes on with whatever lines were already
                // copied.
                Slog.e(TAG, "IOException : " + e);
            } finally {
                try {
                    if (reader != null) reader.close();
                } catch (IOException e) {
					Slog.e(TAG, "IOException : " + e);
                }
            }
        }

        sb.append("========================================================\n");
        sb.append("== Checkins\n");
        sb.append("========================================================\n");

        sb.append("------ CHECKIN BATTERYSTATS (dumpsys -t 30 batterystats -c) ------\n");
        long startTime = System.currentTimeMillis();

        /* S: catch PII field for batterystats */
        String[] lines = piiSb.toString().split("\\n");
        if (lines != null) {
            Matcher ma;
            for (int i = 0; i < lines.length; i++) {
                String wippedStr = null, piiStr = null;
                String oneLine = lines[i];

                ma = mhspPattern.matcher(oneLine);
                // Example: a line ending in "a/b/name" gives group 2 "name", which is replaced by
                // the scrubbed string and closed with the quote again.
                if (ma.matches()) {
                    piiStr = ma.group(2);
                    wippedStr = OpBatteryStatsInjector.getScrubPIIStr(piiStr,true,5);
                    oneLine = ma.group(1) + wippedStr + "\"";
                    if (DEBUG_ONEPLUS) Slog.e(TAG, "After replaced, lines[" + i + "]: " + oneLine);
                }

                // ma still holds the previous matcher, so the next pattern is tried only when the
                // earlier one did not match, and at most one rewrite is applied per line.
                if (!ma.matches()) {
                    ma = mwlPattern.matcher(oneLine);
                    if (ma.matches()) {
                        piiStr = ma.group(2);
                        wippedStr = OpBatteryStatsInjector.getScrubPIIStr(piiStr,true,5);
                        oneLine = ma.group(1) + wippedStr + ma.group(3);
                        if (DEBUG_ONEPLUS) Slog.e(TAG, "After replaced, lines[" + i + "]: " + oneLine);
                    }
                }

                if (!ma.matches()) {
                    ma = mrestPattern.matcher(oneLine);
                    if (ma.matches()) {
                        piiStr = ma.group(2);
                        wippedStr = OpBatteryStatsInjector.getScrubPIIStr(piiStr,true,5);
                        oneLine = ma.group(1) + wippedStr + ma.group(3);
                        if (DEBUG_ONEPLUS) Slog.e(TAG, "After replaced, lines[" + i + "]: " + oneLine);
                    }
                }
                // Lines matching no pattern are copied unchanged.
                sb.append(oneLine);
                sb.append("\n");
            }
        }

        if (DEBUG_ONEPLUS) Slog.e(TAG, "Cost: " + (System.currentTimeMillis() - startTime) + " ms to scrub PII");
        /* E: catch PII field for batterystats */

        long elapsedEndTime = System.currentTimeMillis();
        // Covers the whole report build, including the file read and the scrubbing.
        double elapsedSeconds = (elapsedEndTime - elapsedStartTime) / 1000.0;
        sb.append("--------- " + elapsedSeconds + "s was the duration of dumpLightBugreport");

        // A null DropBoxManager passed to the first dumpLightBugreport call leaves every report
        // unsent.
        if (mDropbox != null && mTag != null) {
            mDropbox.addText(mTag, sb.toString());
        } else {
            Slog.e(TAG, "mDropbox / mTag is still null");
        }
        Slog.d(TAG, "processPIIScrubing finish");
    }

    /**
     * Runs the delayed config setup and the scrubbing jobs on the background looper.
     */
    private class MyHandler extends Handler {

        public static final int GET_ONLINECONFIG = 0;
        public static final int PROCESS_PII_SCRUBING = 1;
        /**
         * 60,000 ms, one minute.
         */
        public static final int ONLINE_CONFIG_DELAY = 1*60*1000;

        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_ONLINECONFIG:
                    mConfigUpdater = new MyConfigUpdater();
                    mConfigObserver = new ConfigObserver(mContext, this, mConfigUpdater, ONLINECONFIG_PROJECT_NAME);
                    // Registered before the first fetch, so later config changes are applied
                    // through updateConfig.
                    mConfigObserver.register();
                    // first fetching to replace local config
                    ConfigGrabber grabber = new ConfigGrabber(mContext, ONLINECONFIG_PROJECT_NAME);
                    // Applies the config already stored, replacing the built-in defaults.
                    mConfigUpdater.resolveConfigFromJSON(grabber.grabConfig());
                    break;
                case PROCESS_PII_SCRUBING:
                    StringBuilder piiSb = (StringBuilder)msg.obj;
                    processPIIScrubing(piiSb);
                    break;
            }
        }
    }

    private class MyConfigUpdater implements ConfigObserver.ConfigUpdater {
        public void updateConfig(JSONArray config) {
            resolveConfigFromJSON(config);
        }

        public void resolveConfigFromJSON(JSONArray config) {
            if (config == null) {
                Slog.w(TAG, "[OnlineConfig] config is null!");
                return;
            }
            try {
                if (config.length() > 0) {
                    // Only the first object of the array is read; an empty array changes nothing.
                    JSONObject json = config.getJSONObject(0);
                    if (json.has("full_bugreport")) {
                        mFullBugreport = json.getBoolean("full_bugreport");
                        Slog.d(TAG, "[OnlineConfig] mFullBugreport: " + mFullBugreport);
                    }
                    if (json.has("bugreport")) {
                        mEnabledBugreport = json.getBoolean("bugreport");
                        Slog.d(TAG, "[OnlineConfig] mEnabledBugreport: " + mEnabledBugreport);
                    }
                    if (json.has("bugreport_beta") && BETA_OR_ALPHA_ROM) {
                        // Read after "bugreport", so on beta or alpha builds this key wins when
                        // both are present.
                        mEnabledBugreport = json.getBoolean("bugreport_beta");
                        Slog.d(TAG, "[OnlineConfig] mEnabledBugreport: " + mEnabledBugreport);
                    }
                    if (json.has("mPeriod")) {
                        // Milliseconds, compared against the elapsed realtime since stats started.
                        mPeriod = json.getLong("mPeriod");
                        Slog.d(TAG, "[OnlineConfig] mPeriod: " + mPeriod);
                    }
                }
            } catch (JSONException e) {
                // Keys read before the failing one keep their new values.
                Slog.w(TAG, "[OnlineConfig] Failed to process onlineconfig! \n" + e);
            }
        }
    }
}
