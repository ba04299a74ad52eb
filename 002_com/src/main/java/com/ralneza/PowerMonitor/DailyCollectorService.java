/*
 * Runs one daily collection pass on the IntentService worker thread. It parses the power log only
 * when a given package is installed, then packs logs for upload, optionally clears the pmix
 * directory and removes system logs. Each stage has its own catch, so a parsing failure still lets
 * packing run. The finally block runs even if both stages fail: it resets shared flags, restarts
 * LogService, re-arms the daily alarm and completes the wakeful intent.
 */
package com.ralneza.PowerMonitor;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralneza.Utils.PwlSystemLogger;
import com.ralneza.Utils.PwlUtils;
import com.ralneza.Utils.PwlConst;

public class DailyCollectorService extends IntentService {
    private static final String TAG = "DailyCollectorService";
    public static final String CLEAR_LOG = "clear_log";
    public static final String NEED_START = "need_start";

    public DailyCollectorService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean clearLog = intent.getBooleanExtra(CLEAR_LOG, false);
        // NEED_START defaults to true, so a caller that omits the extra still restarts LogService
        // at the end.
        boolean needStart = intent.getBooleanExtra(NEED_START, true);
        SharedPreferences prefs = getSharedPreferences("POWER_LOG_PREFERENCE", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Intent logIntent = new Intent(this, LogService.class);

        try {
            try {
                if (PwlUtils.isPackageExist(this, "com.ralneza.mobileassistant")) {
                    DailyCollector.parserPowlogForMa(DailyCollectorService.this);
                } else {
                    Log.i(TAG, "parserPowlogForMa without MobileAssistant");
                }
            } catch (Exception e) {
                Log.e(TAG, "parserPowlogForMa exception");
                e.printStackTrace();
            }

            try {
                // The time_change flag picks 5 instead of 1 as the third packForUpload argument;
                // the finally block removes the flag, so it affects one pass only.
                if (prefs.getBoolean("time_change", false))
                    DailyCollector.packForUpload(this,
                            String.valueOf(PwlUtils.getPMVersionCode(this)),
                            5);
                else
                    DailyCollector.packForUpload(this,
                            String.valueOf(PwlUtils.getPMVersionCode(this)),
                            1);
                if (clearLog) {
                    Log.i(TAG, "clear pmix");
                    PwlUtils.deleteFiles(PwlConst.PATHNAME.APP_DIR + "pmix/");
                }
                PwlSystemLogger.getInstance().removeLogs(-1L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }finally {
            editor.remove("time_change");
            editor.commit();
            if (needStart) {
                Log.i(TAG, "startService");
                startService(logIntent);
            }
            // SERVICE_LOCKED and DailyCollector.isUploading are reset only after LogService is
            // started, and inside finally, so a stage that throws still leaves them reset.
            editor.putBoolean("SERVICE_LOCKED", false);
            editor.commit();
            DailyCollector.isUploading = false;
            PwlUtils.setDailyCollectAlarm(this, true, true);
            DailyCollector.completeWakefulIntent(intent);
        }
    }
}
