/*
 * Restricts network access for apps in the foreground while the device is in an idle period, when
 * the device has the "oem.dozeNetworkChange.control" feature or the doze_mode_policy setting is 1.
 * setDeviceIdleMode(true) opens the period and sets an exact alarm for 30 minutes later. When that
 * alarm's broadcast arrives, mAllowFGNetworkAccess is cleared and restrict-power rules are rebuilt
 * under the service's mUidRulesFirstLock. A screen-on broadcast goes through the handler to
 * updateScreenOn, which closes the period, cancels the alarm and re-evaluates foreground UIDs.
 * isProcStateAllowedWhileIdleOrPowerSaveMode combines these flags with a package blacklist and app
 * importance, and an online JSON config can replace both the blacklist and the feature switch.
 */
package com.android.server.net;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.NetworkPolicyManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.util.Slog;
import android.util.SparseIntArray;

import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.util.SparseIntArray;
import android.app.ActivityManager;

/**
 * Most state is static and so is shared by every instance. initInstance must run before the
 * receivers, handleMessage or the restriction methods are used, because they dereference mContext,
 * mHandler, mAlarmManager and the service.
 */
public class OpNetworkPolicy implements IOpNetworkPolicy {
    private static final boolean DEBUG_ONEPLUS = Build.IS_DEBUGGABLE;

    private static final String TAG = "OpNetworkPolicy";
    private static final int INVALID_UID = -1;
    private static final int DEFAULT_POLICY = 0;
    private static final int AGGRESSIVE_POLICY = 1;
    /**
     * Mirrors the doze_mode_policy setting. A value of 1 enables the restriction path even without
     * the system feature; any other value leaves that decision to isDozeChangeSupport.
     */
    private static int mPolicy = 0;
    /**
     * Set the first time a restricted check runs in a period, so the "Start to restrict" line is
     * logged once per period; updateScreenOn resets it.
     */
    private static boolean mFirstFGRestrictDebug = false;
    private static final String NETWORKPOLICY_CONFIG_NAME =
        "NetworkPolicyOnlineConfig";
    private ConfigObserver mNetworkPolicyConfigObserver;
    private static Object sConfigLock = new Object();

    private Context mContext;
    private NetworkPolicyManagerService mNetworkPolicyManagerService;
    private Handler mHandler;
    private static AlarmManager mAlarmManager;
    /**
     * True from the first qualifying setDeviceIdleMode(true) until the next screen-on. It gates
     * every restriction and stops the alarm from being armed again while a period is open.
     */
    private static boolean mFirstDeviceMode = false;
    private static PendingIntent mDozenNetworkPendingIntent = null;
    private static boolean isDozeChangeSupport = false;
    private static Intent mDozeNetworkIntent;
    /**
     * Milliseconds added to wall-clock time: 1800000 ms is 30 minutes after the period opens.
     */
    private static long screenOffCheckDelayTime = 1800000;
    /**
     * While true, foreground uids keep access unless they are blacklisted and not perceptible.
     * Once false (after the alarm, a test command or setEarlyRestriction), only perceptible uids
     * keep access.
     */
    private static boolean mAllowFGNetworkAccess = true;
    /**
     * Set from the online key config_FGNetworkRestrict. When false,
     * isProcStateAllowedWhileIdleOrPowerSaveMode always falls back to the platform rule.
     */
    private static boolean mEnableFGNetworkRestrictFeature = true; // enabling this feature
    private static final int MSG_SCREEN_ON_CHANGED = 8;
    private SettingsObserver mSettingsObserver;
    private static final String SCREEN_DOZE_NETWORKPOLICY = "com.ixlalor.android.checkDozeNetworkplicy";

    private static final int MSG_GET_ONLINECONFIG = 1000;

    private boolean mEnableLogDump = false;

    public void initInstance(NetworkPolicyManagerService networkPolicyManagerService,
                             Context context, Handler handler) {
        mNetworkPolicyManagerService = networkPolicyManagerService;
        mContext = context;
        mHandler = handler;

        // This feature alone enables restriction, whatever mPolicy holds.
        isDozeChangeSupport = mContext.getPackageManager().hasSystemFeature("oem.dozeNetworkChange.control");

        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        //register a receiver for the delayed doze network check
        mDozeNetworkIntent = new Intent(SCREEN_DOZE_NETWORKPOLICY);
        // The same context, request code 0 and the same action give the same PendingIntent
        // identity, so cancel() elsewhere removes the alarm armed in setDeviceIdleMode.
        mDozenNetworkPendingIntent =
            PendingIntent.getBroadcast(mContext, 0, mDozeNetworkIntent, PendingIntent.FLAG_IMMUTABLE);

        IntentFilter dozeNetworkPolicyFilter = new IntentFilter(SCREEN_DOZE_NETWORKPOLICY);
        // Delivered on mHandler's thread; the receiver still takes the service lock before
        // changing rules.
        mContext.registerReceiver(mDozeChangeReceiver, dozeNetworkPolicyFilter, null, mHandler);

        mSettingsObserver = new SettingsObserver(mHandler);
        mSettingsObserver.observe();

        {
            // Built-in defaults. Field initializers have already created the list, although it is
            // declared further down. A config_FGNetworkBlacklist entry from the online config
            // replaces the whole list.
            mFGNetworkBlacklist.add("com.duowan.mobile");
            mFGNetworkBlacklist.add("com.qq.reader");
            mFGNetworkBlacklist.add("com.moji.mjweather");
        }

        initOnlineConfig();


        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        mContext.registerReceiver(mScreenReceiver, screenFilter, null, mHandler);

        if (DEBUG_ONEPLUS) {
            registerGeneralReceiver();
        }
    }

    public void initOnlineConfig() {
        mNetworkPolicyConfigObserver = new ConfigObserver(mContext, mHandler,
                new NetworkPolicyConfigUpdater(), NETWORKPOLICY_CONFIG_NAME);
        mNetworkPolicyConfigObserver.register();
        // Schedules one direct read of the config after 10000 ms; the MSG_GET_ONLINECONFIG case of
        // handleMessage serves it.
        mHandler.sendEmptyMessageDelayed(MSG_GET_ONLINECONFIG, 10000);
    }

    class NetworkPolicyConfigUpdater implements ConfigObserver.ConfigUpdater {

        public void updateConfig(JSONArray configJSONArray) {
            resolveNetworkPolicyConfigFromJSON(configJSONArray);
        }
    }
    /**
     * Expects an array of objects, each with "name" and a "value" array; other names are ignored.
     * Example: [{"name":"config_FGNetworkRestrict","value":["false"]}] sets the feature to false.
     * Boolean.valueOf gives true only for "true" in any case, so any other string disables the
     * feature. A JSON error stops the loop at that entry, and entries already applied stay in
     * effect.
     */
    private void resolveNetworkPolicyConfigFromJSON(JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }
        try {
            synchronized (sConfigLock) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    if (json.getString("name").equals("config_FGNetworkRestrict")) {
                        JSONArray enableFGNetworkRestrictJsonArray = json.getJSONArray("value");
                        mEnableFGNetworkRestrictFeature = Boolean.valueOf(enableFGNetworkRestrictJsonArray.getString(0));
                        Slog.v(TAG, "[OnlineConfig] mEnableFGNetworkRestrictFeature: " + mEnableFGNetworkRestrictFeature);
                    } else if (json.getString("name").equals("config_FGNetworkBlacklist")) {
                        synchronized (mFGNetworkBlacklist) {
                            JSONArray jArray= json.getJSONArray("value");
                            // Cleared before it is refilled, so an empty value array leaves no
                            // blacklisted packages; duplicate names in the array are stored once.
                            mFGNetworkBlacklist.clear();
                            for (int j = 0; j < jArray.length(); j++) {
                                String value = jArray.getString(j);
                                if (!mFGNetworkBlacklist.contains(value)) {
                                    mFGNetworkBlacklist.add(value);
                                }
                            }

                            Slog.d(TAG, "[OnlineConfig] mFGNetworkBlacklist: " + mFGNetworkBlacklist);
                        }
                    }
                }
            }
            Slog.v(TAG, "[OnlineConfig] NetworkPolicy updated complete");
        } catch (JSONException e) {
            Slog.e(TAG, "[OnlineConfig] resolveConfigFromJSON, error message:" +  e.getMessage());
        } catch (Exception e) {
            Slog.e(TAG, "[OnlineConfig] resolveConfigFromJSON, error message:" +  e.getMessage());
        }
    }

    private final static String ACTION_TEST_COMPRESS_FG_RESTRICT = "com.test.compress.fg.restrict";

    /**
     * Called only on debuggable builds. Senders need the DUMP permission, and the filter has the
     * highest priority.
     */
    private void registerGeneralReceiver(){
        if (mContext == null) {
            Slog.e(TAG, "Fatal Exception # registerGeneralReceiver # mContext=null");
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction(ACTION_TEST_COMPRESS_FG_RESTRICT);
        mContext.registerReceiver(mGeneralReceiver, filter, android.Manifest.permission.DUMP, null);
    }

    private BroadcastReceiver mGeneralReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Slog.e(TAG, "# mGeneralReceiver # onReceive # action=" + action);

            if (ACTION_TEST_COMPRESS_FG_RESTRICT.equals(action)) {
                String code = intent.getStringExtra("code");
                Slog.e(TAG, "# mGeneralReceiver # onReceive # code = " + code);
                // Test commands act only while a period is open and restriction is enabled; at
                // other times they are ignored. restrict_on also cancels the pending alarm, since
                // the restriction it would apply is already in force.
                if ((isDozeChangeSupport || 1 == mPolicy) && mFirstDeviceMode) {
                if("restrict_on".equals(code)){
                        if (mDozenNetworkPendingIntent != null) {
                            mAlarmManager.cancel(mDozenNetworkPendingIntent);
                        }

                        // The flag is changed and the rules rebuilt under the service's lock, so
                        // the rebuild and other rule updates see one consistent value.
                        synchronized (mNetworkPolicyManagerService.mUidRulesFirstLock) {
                            Log.e(TAG, "Force update mAllowFGNetworkAccess to false");
                            mAllowFGNetworkAccess = false;
                            OpNetworkPolicyManagerService.opUpdateRulesForRestrictPowerUL(mNetworkPolicyManagerService);
                        }
                    } else if ("restrict_off".equals(code)){
                        synchronized (mNetworkPolicyManagerService.mUidRulesFirstLock) {
                            Log.e(TAG, "Force update mAllowFGNetworkAccess to true");
                            mAllowFGNetworkAccess = true;
                            OpNetworkPolicyManagerService.opUpdateRulesForRestrictPowerUL(mNetworkPolicyManagerService);
                        }
                    }
                }
            }
        }
    };


    private List<String> mFGNetworkBlacklist = new ArrayList<String>();

    /**
     * Watches doze_mode_policy for all users, but updateSettings reads only the current user's
     * value.
     */
    private final class SettingsObserver extends ContentObserver {
        SettingsObserver(Handler handler) {
            super(handler);
        }

        void observe() {
            final ContentResolver resolver = mContext.getContentResolver();
            resolver.registerContentObserver(Settings.System.getUriFor(
                    "doze_mode_policy"),
                    false, this, UserHandle.USER_ALL);

            // Reads the setting once at registration, so mPolicy is set before any change
            // notification arrives.
            updateSettings();
        }

        @Override
        public void onChange(boolean selfChange) {
            updateSettings();
        }
    }

    public void updateSettings() {
        ContentResolver resolver = mContext.getContentResolver();
        // A missing setting gives DEFAULT_POLICY (0), which leaves only isDozeChangeSupport able
        // to enable restriction.
        mPolicy = Settings.System.getIntForUser(resolver,
                "doze_mode_policy", DEFAULT_POLICY,
                UserHandle.USER_CURRENT);
        if (DEBUG_ONEPLUS) {
            Slog.e(TAG, "mPolicy updated to " + mPolicy);
        }
    }

    private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // The receiver only posts a message; the screen-on work runs later through
            // handleMessage and updateScreenOn.
            mHandler.obtainMessage(MSG_SCREEN_ON_CHANGED).sendToTarget();
        }
    };

    /**
     * Does nothing unless a period is open. It resets all three flags and cancels the alarm before
     * re-evaluating foreground uids under the service lock, so a delayed alarm broadcast finds
     * mFirstDeviceMode false and changes nothing.
     */
    private void updateScreenOn() {
        if (mFirstDeviceMode) {
            mFirstDeviceMode = false;

            Log.d(TAG, "setDeviceIdleMode stop");
            mFirstFGRestrictDebug = false;
            Log.d(TAG, "Update mAllowFGNetworkAccess to true");
            mAllowFGNetworkAccess = true;
            if (mDozenNetworkPendingIntent != null) {
                mAlarmManager.cancel(mDozenNetworkPendingIntent);
            }

            synchronized (mNetworkPolicyManagerService.mUidRulesFirstLock) {
                updateRulesForScreenUL();
            }
        }
    }

    /**
     * Target of the delayed alarm. The conditions are checked again because the screen may have
     * turned on or the policy changed during the 30 minutes; in that case it does nothing.
     */
    final private BroadcastReceiver mDozeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "setDeviceIdleMode PolicyHandler ");
            synchronized (mNetworkPolicyManagerService.mUidRulesFirstLock) {
                if ((isDozeChangeSupport || 1 == mPolicy) && mFirstDeviceMode) {
                    Log.e(TAG, "Update mAllowFGNetworkAccess to false");
                    mAllowFGNetworkAccess = false;
                    OpNetworkPolicyManagerService.opUpdateRulesForRestrictPowerUL(mNetworkPolicyManagerService);
                }
            }
        }
    };

    /**
     * Only uids whose stored state value is 4 or less are re-evaluated. The caller must hold
     * mUidRulesFirstLock, as updateScreenOn does.
     */
    private void updateRulesForScreenUL() {
        // Look for foreground UIDs and update their network access.
        final SparseIntArray uidState = OpNetworkPolicyManagerService.getUidProcStates(mNetworkPolicyManagerService);
        final int size = uidState.size();
        for (int i = 0; i < size; i++) {
            // process states up to 4 count as foreground
            if (uidState.valueAt(i)
                        <= 4) {
                final int uid = uidState.keyAt(i);
                OpNetworkPolicyManagerService.opUpdateRestrictionRulesForUidUL(mNetworkPolicyManagerService, uid);
            }
        }
    }


    /**
     * Only the change to enabled does any work; enabled == false is ignored here, because a period
     * ends only on screen-on. Example: a qualifying call at wall time T arms the alarm for T +
     * 1800000, and further calls before screen-on are skipped.
     */
    public void setDeviceIdleMode(boolean enabled) {
        Log.d(TAG, "setDeviceIdleMode enabled = " + enabled);
        Log.d(TAG, "mDozenChange = " + isDozeChangeSupport + ", mPolicy = " + mPolicy);
        if (enabled && (isDozeChangeSupport || 1 == mPolicy) && !mFirstDeviceMode) {
            mFirstDeviceMode = true;
            Log.d(TAG, "setDeviceIdleMode start");
            // RTC_WAKEUP with setExactAndAllowWhileIdle lets the alarm fire on time even while the
            // device is dozing.
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    (System.currentTimeMillis() + screenOffCheckDelayTime),
                    mDozenNetworkPendingIntent);
        }
    }

    /** Whether the uid runs something the user perceives (importance perceptible or higher). */
    private boolean processAppreciable(int uid) {
        // Lower importance values mean more important, so values up to IMPORTANCE_PERCEPTIBLE
        // count. Returns false if the service is unavailable.
        ActivityManager am = mContext.getSystemService(ActivityManager.class);
        return am != null && am.getUidImportance(uid)
                <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE;
    }

    /**
     * Looks up the name the package manager gives for the uid and matches it exactly against the
     * blacklist. Returns false when the package manager is null.
     */
    private boolean isFGNetworkBlackListed(int uid) {
        if (mContext.getPackageManager() == null) {
            return false;
        }
        String packageName = mContext.getPackageManager().getNameForUid(uid);
        synchronized (mFGNetworkBlacklist) {
            if (mFGNetworkBlacklist != null && mFGNetworkBlacklist.contains(packageName)) {
                Slog.d(TAG, "isFGNetworkBlackListed:true, uid:" + uid);
                return true;
            }
        }

        return false;
    }

    /**
     * Example: in an open period with the feature enabled, a uid with procState 2 is denied when
     * it is blacklisted with importance above perceptible and access is allowed, and is also
     * denied after the alarm unless it is perceptible; procState 5 is always denied.
     */
    public boolean isProcStateAllowedWhileIdleOrPowerSaveMode(
            int uid, int procState) {
        if (mEnableFGNetworkRestrictFeature && (isDozeChangeSupport || 1 == mPolicy) && mFirstDeviceMode) {
            if (!mAllowFGNetworkAccess && !mFirstFGRestrictDebug) {
                if (DEBUG_ONEPLUS) {
                    Slog.e(TAG, "Start to restrict FG network access");
                }
                mFirstFGRestrictDebug = true;
            }

            // process states up to 4 count as foreground
            if (procState <= 4) {
                if (mAllowFGNetworkAccess) {
                    if (isFGNetworkBlackListed(uid) && !processAppreciable(uid)) {
                    // Return false to disable application network access
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    if (processAppreciable(uid)) {
                        return true;
                    }
                }
            }
            return false;
        }
        // Outside an open, enabled period the platform rule decides, with 0 passed as its second
        // argument.
        return NetworkPolicyManager.isProcStateAllowedWhileIdleOrPowerSaveMode(procState, 0);
    }

    /**
     * Returns false for message types it does not handle, so the caller can route them elsewhere.
     */
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        switch(msg.what) {
            case MSG_SCREEN_ON_CHANGED:
                updateScreenOn();
                break;
            case MSG_GET_ONLINECONFIG: {
                // Reads the stored config on the handler thread and applies it through the same
                // parser the observer uses.
                ConfigGrabber configGrabber = new ConfigGrabber(mContext, NETWORKPOLICY_CONFIG_NAME);
                resolveNetworkPolicyConfigFromJSON(configGrabber.grabConfig());
                break;
            }
            default:
                handled = false;
        }

        return handled;
    }

    /**
     * Changes the array it is passed and returns that same instance. For chain 2 it keeps only
     * entries whose value is 2; other chains pass through unchanged. Walking backwards keeps
     * removeAt from shifting entries not yet visited. Example: {1000:1, 1001:2} becomes {1001:2}.
     */
    public SparseIntArray adjustUidRulesForStandby(int chain, SparseIntArray uidRules) {
        SparseIntArray uidRulesTemp = uidRules;
        // chain 2 is the standby chain; only rules with value 2 are kept
        if (2 == chain) {
            for (int i = uidRulesTemp.size() - 1; i >= 0; i--) {
                if (uidRulesTemp.valueAt(i) != 2) {
                    uidRulesTemp.removeAt(i);
                }
            }
            Log.e(TAG, "setUidFirewallRules uidRulesTemp " + uidRulesTemp);
        }
        return uidRulesTemp;
    }

    /* Dynamically configurate NetworkPolicyManagerService log output */
    public boolean dynamicallyConfigNetworkPolicyManagerServiceLogTag(FileDescriptor fd,
        PrintWriter pw, String[] args) {
        /* args[0-2] is "log [logCategoryTag] [on]"
         */
        if (args.length >= 1) {
            String cmd = args[0]; // first parse "log"
            if (!"log".equals(cmd)) {
                // mismatch, direct return
                return false;
            }

            // Wrong argument counts print the help and still return true, so the command is
            // treated as consumed.
            if (args.length != 3) {
                // mismatch
                pw.println("Invalid argument! Get detail help as bellow:");
                logOutNetworkPolicyManagerServiceLogTagHelp(pw);
                return true;
            }

            // match first, continue parse others
            pw.println("dynamicallyConfigNetworkPolicyManagerServiceLogTag, args.length:"
                + args.length);

            for (int i = 0; i < args.length; i++) {
                pw.println("dynamicallyConfigNetworkPolicyManagerServiceLogTag, args[" + i
                    + "]:" + args[i]);
            }

            // parse config log category tag
            String logCategoryTag = args[1];

            // parse config log on (or turn off)
            boolean on = "1".equals(args[2]) ? true : false;

            pw.println("dynamicallyConfigNetworkPolicyManagerServiceLogTag"
                + ", logCategoryTag:" + logCategoryTag
                + ", on:" + on);

            // get logCategoryTag, turn on/off corresponding module's debug log output switch @{
            if ("netpolicy".equals(logCategoryTag)) {
                // Only the "netpolicy" tag changes anything, and only "1" turns it on; values such
                // as "on" or "true" turn it off.
                mEnableLogDump = on;
            }
            // @}

            /** success return true here, whether or not logCategoryTag matched. */
            return true;
        } else {
            // arglen < 1, mismatch, direct return
            return false;
        }

    }

    protected void logOutNetworkPolicyManagerServiceLogTagHelp(PrintWriter pw) {
        pw.println("********************** Help begin:**********************");
        pw.println("1 All NetworkPolicyManagerService log");
        pw.println("cmd: dumpsys power log all 0/1");
        pw.println("2 All needed log when oem log is on");
        pw.println("cmd: dumpsys networkpolicy log switch 0/1");
        pw.println("----------------------------------");
        pw.println("********************** Help end.  **********************");
    }

    /**
     * Reflects the last "log netpolicy" command; it is false until one is received.
     */
    public boolean ifEnableLogDump() {
        return mEnableLogDump;
    }

    /**
     * Clears access even when no period is open, so a period that opens later is restricted from
     * the start instead of after the alarm. Rules are rebuilt immediately only when a period is
     * already open.
     */
    public void setEarlyRestriction() {
        //Doze is about to enter, set early restriction rules
        synchronized (mNetworkPolicyManagerService.mUidRulesFirstLock) {
            if (isDozeChangeSupport || 1 == mPolicy) {
                Log.e(TAG, "Update mAllowFGNetworkAccess to false [deep sleep early restriction] ");
                mAllowFGNetworkAccess = false;
                //not in doze yet, and there's still a pending doze check
                //rules would be updated when pending doze timer expires and we enter doze
                if (mFirstDeviceMode) {
                    OpNetworkPolicyManagerService.opUpdateRulesForRestrictPowerUL(mNetworkPolicyManagerService);
                }
            }
        }
    }
}
