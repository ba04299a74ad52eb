/*
 * Provides static helpers for a push-driven client: building server URLs, detecting which push
 * clients are installed, resolving storage paths, reading the client's version, and scheduling or
 * cancelling retry alarms with growing delays. URL helpers first consult getRlcDebugProp, which
 * yields values only on debuggable builds, and otherwise fall back to stored preferences or a
 * built-in domain. retryBackoff is the stateful part: it keeps a first-retry timestamp and a
 * current delay per retry type in PreferencesUtil, arms an AlarmManager broadcast, and stores the
 * doubled delay for the next call. retryCancel removes an alarm armed by retryBackoff when given
 * an intent with the same action.
 */
package com.samsung.android.rlc.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.samsung.android.rlc.common.Extra;
import com.samsung.android.rlc.receiver.GCMReceiver;
import com.samsung.android.rlc.service.RmmTask;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class PushUtil {

    public static final String TAG = PushUtil.class.getName();
    /**
     * Retry type codes 10 to 18: each selects a broadcast action and a delay preference key in
     * retryBackoff, and forms the "retry_<type>" key that stores that type's first-retry
     * timestamp.
     */
    public static final String RET_TYPE = "retType";
    public static final int RETRY_SPP = 10;
    public static final int RETRY_GCM = 11;
    public static final int RETRY_SPP_MG = 12;
    public static final int RETRY_GCM_MG = 13;
    public static final int RETRY_CHECK_DVC = 14;
    public static final int RETRY_RESULT_REPORT = 15;
    public static final int RETRY_DELIVERY_REPORT = 16;
    public static final int RETRY_UNLOCK_REPORT = 17;
    public static final int RETRY_THEFT_REPORT = 18;
    /**
     * Number of whole days after the first stored retry timestamp beyond which retryBackoff
     * applies its expiry handling.
     */
    public static final int maxDate = 365;

    public static String messageId;

    /**
     * Evaluated once at class load: true on API 16 and later, where getPrimaryStoragePath may take
     * the StorageManager-based route.
     */
    private static final boolean SUPPORT_STORAGE_MANAGER = Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT;

    /**
     * Storage selectors for getStoragePath; STORAGE_NONE and any other unlisted value yield a null
     * path.
     */
    public static final int STORAGE_NONE = -1;
    public static final int STORAGE_PRIMARY = 0;
    public static final int STORAGE_SECONDARY = 1;

    /**
     * add intent flag to include stopped packages.
     *
     * @param intent
     */
    public static Intent addIntentFlagStoppedPackages(Intent intent) {
        Log.i(TAG, "[addIntentFlag]");

        if (intent != null) {
            if (Build.VERSION_CODES.HONEYCOMB_MR1 <= Build.VERSION.SDK_INT) {
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                Log.d(TAG, "add Intent.FLAG_INCLUDE_STOPPED_PACKAGES");
            }
        }
        return intent;
    }

    /**
     * The debug property, when present, overrides the built-in domain; on non-debuggable builds
     * getRlcDebugProp returns null, so the default is always used.
     */
    public static String getDMDomain(Context context) {
        String domain = getRlcDebugProp(context, "rlc.dm.url");
        if (domain == null) {
            domain = "rmm.example";
        }
        return domain;
    }


    public static String getDMURL(Context context, String url) {
        return String.format(url, getDMDomain(context));
    }

    public static String getMGRegisterURL(Context context) {
        return String.format("https://%s/dm/v1/dev/register", getDMDomain(context));
    }

    /**
     * Returns null unless a debuggable build supplies rlc.mg.url; getDeliveryURL handles that
     * null.
     */
    public static String getMGDomain(Context context) {
        String domain = getRlcDebugProp(context, "rlc.mg.url");
        return domain;
    }

    /**
     * Resolution order: a non-empty stored gateway value is returned as a complete URL; otherwise
     * the debug host, or the stored value, is formatted into the delivery-report path, and the
     * built-in domain is used when neither gives a non-empty host.
     */
    public static String getDeliveryURL(Context context) {
        String url = "";

        if (!TextUtils.isEmpty(PreferencesUtil.getMessageGatewayURL(context))) {
            url = PreferencesUtil.getMessageGatewayURL(context);
        } else {
            String domain = getMGDomain(context);
            if (domain == null) {
                domain = PreferencesUtil.getMessageGatewayURL(context);
            }

            if (!TextUtils.isEmpty(domain)) {
                url = String.format("https://%s/mg/v1/push/deliveryreport", domain);
            } else {
                url = String.format("https://%s/mg/v1/push/deliveryreport", "rmm.example");
            }
        }
        return url;
    }


    /**
     * Check SPP Push client is installed in Device
     *
     * @param context
     * @return : return true is installed, otherwise return false.
     */
    public static boolean isSPPClientInstalled(Context context) {
        boolean isInstalled = false;

        Intent sppRequestIntent = new Intent();
        sppRequestIntent.setAction("com.sec.spp.action.SPP_REQUEST");

        if (context != null) {
            List<ResolveInfo> list = context.getPackageManager().queryBroadcastReceivers(
                    sppRequestIntent, 0);
            if (list.size() > 0) {
                isInstalled = true;
            }
        }

        Log.i(TAG, "SPPPushClient is installed : " + isInstalled);
        return isInstalled;
    }

    /**
     * Check GCM Push client is installed in Device
     *
     * @param context : return true is installed, otherwise return false.
     */
    public static boolean isGCMClientInstalled(Context context) {

        boolean isInstalled = GCMReceiver.isInstalled(context) && GCMReceiver.isSignatureMatch(context);

        Log.i(TAG, "GCMPushClient is installed : " + isInstalled);
        return isInstalled;
    }

    /**
     * Returns the default push types whose clients are installed, in default order.
     *
     * @param context
     * @return
     */
    public static String[] getPushTypeList(Context context) {

        String[] preferredPushTypeList = Extra.PushInfo.DEFAULT_PUSH_TYPE_LIST;
        List<String> checkedPushTypeList = new ArrayList<String>();

        int length = preferredPushTypeList.length;
        for (int i = 0; i < length; i++) {
            if ("SPP" == preferredPushTypeList[i]) {

                if (true == isSPPClientInstalled(context)) {
                    checkedPushTypeList.add(preferredPushTypeList[i]);
                }

            } else if ("GCM" == preferredPushTypeList[i]) {

                if (true == isGCMClientInstalled(context)) {
                    checkedPushTypeList.add(preferredPushTypeList[i]);
                }
            }
        }

        String[] resultPushTypeList = checkedPushTypeList.toArray(new String[checkedPushTypeList.size()]);
        Log.i(TAG, "getPushTypeList : " + Arrays.toString(resultPushTypeList));
        return resultPushTypeList;
    }

    /**
     * Dispatches on STORAGE_PRIMARY or STORAGE_SECONDARY; any other type, including STORAGE_NONE,
     * returns null.
     */
    public static String getStoragePath(Context context, int type) {


        String storagePath = null;

        switch (type) {
            case STORAGE_PRIMARY:
                storagePath = getPrimaryStoragePath(context);
                break;

            case STORAGE_SECONDARY:
                storagePath = getSecondaryStoragePath(context);
                break;

            default:
                break;

        }
        Log.i(TAG, "storagePath: " + storagePath);
        return storagePath;
    }

    /**
     * Returns null unless external storage reports MEDIA_MOUNTED; on API 16+ a process running as
     * the system uid goes through getExternalStorageDirectory(context) instead of the Environment
     * path.
     */
    public static String getPrimaryStoragePath(Context context) {
        String path = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (SUPPORT_STORAGE_MANAGER) {
                if (Process.myUid() == Process.SYSTEM_UID) {
                    path = getExternalStorageDirectory(context);
                } else {
                    path = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
            } else {
                path = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
        }
        return path;
    }

    public static String getSecondaryStoragePath(Context context) {

        String storagePath = getExternalSDCardStoragePath(context);
        return storagePath;
    }


    public static String getExternalSDCardStoragePath(Context context) {

        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        String path = null;

        return path;
    }


    public static String getExternalStorageDirectory(Context context) {

        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        String path = null;

        return path;
    }

    /**
     * Looks up the fixed package name rather than the caller's own package; "NONE" is returned for
     * a null context, a missing package, or a null PackageInfo.
     */
    public static String getRLCClientVersionName(Context context) {
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo rPackageInfo = pm.getPackageInfo("com.samsung.android.rlc", PackageManager.GET_META_DATA);
                if (rPackageInfo != null) {
                    Log.i(TAG, "[getRLCClientVersionName]Version : " + rPackageInfo.versionName);
                    return rPackageInfo.versionName;
                } else {
                    return "NONE";
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Logs the calling context's package name, not the package that was looked up.
                Log.i(TAG, "NameNotFoundException in getRLCClientVersionName : " + context.getPackageName());
                return "NONE";
            }
        } else {
            return "NONE";
        }
    }

    /**
     * Reads a key from rlc.prop only on debuggable builds; the "program.root" system property,
     * empty by default, is prefixed to the absolute file path. Returns null on non-debuggable
     * builds, when the file is missing or unreadable, when it has no entries, or when the key is
     * absent.
     */
    public static String getRlcDebugProp(Context mContext, String url_type) {
        String url = null;

        if (Build.IS_DEBUGGABLE) {
            Properties props = new Properties();
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(System.getProperty("program.root", "") + "/data/data/com.samsung.android.rlc/files/rlc.prop");
                props.load(fin);
                if (!props.isEmpty()) {
                    url = props.getProperty(url_type);
                    Log.i(TAG, url_type + " : " + url);
                }
            } catch (IOException e) {
                Log.i(TAG, "NO RLC Pro file ");
            } finally {
                if (null != fin) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return url;
    }

    /**
     * Schedules one retry alarm for the given type and returns the delay stored for the next call,
     * not the one just used. The first call for a type records the current time; later calls
     * compare calendar days against it. Example: a stored delay of 180000 ms arms an alarm in 3
     * minutes and saves 360000.
     */
    public static int retryBackoff(Context context, Bundle extras, int type) {

        Intent intent = null;
        // Only an initial value; every listed type overwrites it with the stored delay.
        int back_off_time = Integer.valueOf("180000");
        String preference_value = "";
        String retry_app_key = "retry_" + type;

        String current_time = PreferencesUtil.getString(context, retry_app_key);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");


        if (!TextUtils.isEmpty(current_time)) {
            Date start = null;
            try {
                // Formatting to yyyy-MM-dd and parsing back drops the time of day, so the
                // difference counts calendar days, not 24-hour spans since the exact timestamp.
                start = sdf.parse(sdf.format(Long.valueOf(current_time)));
                Date end = sdf.parse(sdf.format(Long.valueOf(System.currentTimeMillis())));

                long diff = end.getTime() - start.getTime();
                long diffDays = diff / (24 * 60 * 60 * 1000);

                // After more than 365 days: SPP and GCM only log; delivery reports return 0
                // without arming an alarm or touching the stored delay; device checks set the
                // "callcheckapi" flag and start task 12 with clearOp false, then still schedule
                // the retry below.
                if (diffDays > maxDate) {
                    if (type == RETRY_SPP || type == RETRY_GCM) {
                        Log.d(TAG, "Save Retry Time : " + current_time);
                    } else if (type == RETRY_DELIVERY_REPORT) {
                        Log.d(TAG, "Retry Time is expired");
                        return 0;

                    } else if (type == RETRY_CHECK_DVC) {
                        Log.d(TAG, "Check retry Time is expired");

                        //add for checkApi
                        PreferencesUtil.setString(context, "callcheckapi", "Y");

                        Log.d(TAG, "CheckDeviceStatusManager : not supported device ");

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("clearOp", false);
                        RmmTask.startTask(context, bundle, 12);
                    }
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else {
            Log.d(TAG, "Save Retry Time : " + type);
            current_time = String.valueOf(System.currentTimeMillis());

            String preference_key = "retry_" + type;
            PreferencesUtil.setString(context, preference_key, current_time);
        }


        // Each type maps to its own broadcast action and its own delay key, so the delays of
        // different retry types grow independently.
        switch (type) {
            case RETRY_SPP:
                intent = new Intent("com.samsung.android.rlc.SPP_REGISTRATION_RETRY");
                back_off_time = PreferencesUtil.getRetryBackoff(context, "spp_backoff");
                preference_value = "spp_backoff";
                break;
            case RETRY_GCM:
                intent = new Intent("com.samsung.android.rlc.GCM_REGISTRATION_RETRY");
                back_off_time = PreferencesUtil.getRetryBackoff(context, "gcm_backoff");
                preference_value = "gcm_backoff";
                break;
            case RETRY_SPP_MG:
                intent = new Intent("com.samsung.android.rlc.SPP_MG_REGISTRATION_REQUEST_RETRY");
                back_off_time = PreferencesUtil.getRetryBackoff(context, "spp_mg_registration_backoff");
                preference_value = "spp_mg_registration_backoff";
                break;
            case RETRY_GCM_MG:
                intent = new Intent("com.samsung.android.rlc.GCM_MG_REGISTRATION_REQUEST_RETRY");
                back_off_time = PreferencesUtil.getRetryBackoff(context, "gcm_mg_registration_backoff");
                preference_value = "gcm_mg_registration_backoff";
                break;
            case RETRY_CHECK_DVC:
                intent = new Intent("com.samsung.android.rlc.CHECK_DEVICE_STATUS_RETRY");
                back_off_time = PreferencesUtil.getRetryBackoff(context, "check_backoff");
                preference_value = "check_backoff";
                break;
            case RETRY_RESULT_REPORT:
                intent = new Intent("com.samsung.android.rlc.REPORT_RETRY");
                back_off_time = PreferencesUtil.getRetryBackoff(context, "report_backoff");
                preference_value = "report_backoff";
                break;
            case RETRY_DELIVERY_REPORT:
                intent = new Intent("com.samsung.android.rlc.DELIVERY_REQUEST_RETRY");
                back_off_time = PreferencesUtil.getRetryBackoff(context, "delivery_backoff");
                preference_value = "delivery_backoff";
                break;
            case RETRY_UNLOCK_REPORT:
                intent = new Intent("com.samsung.android.rlc.UNLOCK_REPORT_RETRY");
                back_off_time = PreferencesUtil.getRetryBackoff(context, "unlock_backoff");
                preference_value = "unlock_backoff";
                break;
            case RETRY_THEFT_REPORT:
                intent = new Intent("com.samsung.android.rlc.THEFT_PROTECTION_RETRY");
                back_off_time = PreferencesUtil.getRetryBackoff(context, "theft_backoff");
                preference_value = "theft_backoff";
                break;
            default:
                break;
        }

        // The caller's extras ride along on the alarm broadcast so the retry receiver gets the
        // original request data.
        intent.putExtras(extras);
        Log.d(TAG, "Scheduling retry , back off time : " + back_off_time + "(" + intent.getAction() + ")");

        // Request code 0 with FLAG_UPDATE_CURRENT means a later call with the same action replaces
        // the pending alarm and its extras rather than adding a second one.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot including sleep but does not wake the device, so a due
        // alarm may fire only once the device wakes.
        alarmManager.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + back_off_time, sender);

        // Doubling happens after scheduling, so this call used the old delay and the doubled value
        // applies next time.
        back_off_time *= 2;

        // Cap of 72000000 ms, i.e. 20 hours. From 180000, nine doublings reach 92160000, which is
        // clamped. Once the stored value is the cap, each later call arms a 20-hour alarm and, for
        // the device-check and both gateway-registration types, registers the connectivity
        // receiver again.
        if (back_off_time >= 72000000) {
            back_off_time = 72000000;

            if (type == RETRY_CHECK_DVC) {
                Log.d(TAG, "Retry back off for check api is max value");
                RmmTask.regConnReceiver(context.getApplicationContext());
            } else if (type == RETRY_SPP_MG) {
                Log.d(TAG, "Retry back off for check api is max value");
                RmmTask.regConnReceiver(context.getApplicationContext());
            } else if (type == RETRY_GCM_MG) {
                Log.d(TAG, "Retry back off for check api is max value");
                RmmTask.regConnReceiver(context.getApplicationContext());
            }
        }

        // Written under the key chosen in the switch; this persisted value is what the next call
        // for the same type reads.
        PreferencesUtil.setRetryBackoff(context, preference_value, back_off_time);

        return back_off_time;
    }


    /**
     * Any pushType other than exactly "SPP", including null, is treated as GCM.
     */
    public static void retryMgBackOff(Context context, Intent intent, String pushType) {

        if ("SPP".equals(pushType)) {
            retryBackoff(context, intent.getExtras(), RETRY_SPP_MG);
        } else {
            retryBackoff(context, intent.getExtras(), RETRY_GCM_MG);
        }

    }


    /**
     * Rebuilds the PendingIntent with the same request code and flags as retryBackoff; the alarm
     * is found only if the intent matches the scheduled one by action and other filter fields,
     * since extras are ignored when matching.
     */
    public static void retryCancel(Context context, Intent intent) {
        synchronized (PushUtil.class) {
            Log.w(TAG, "action canceled (" + intent.getAction() + ")");

            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(sender);
        }
    }
}
