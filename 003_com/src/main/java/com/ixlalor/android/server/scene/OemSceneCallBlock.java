/*
 * Decides whether calls, sounds, vibrations, overlays and notifications from configured
 * instant-messaging apps are suppressed while e-sport, game or driving mode is active, and shows a
 * heads-up prompt in place of a blocked call screen. Package-to-component maps come from three
 * resource arrays and are later extended by an online JSON config fetched on a private handler
 * thread. Each decision combines Settings values, an OIMC remote function status, screen and
 * keyguard state, and a process snapshot that a process observer keeps refreshed. The uid of the
 * prompted app is stored in a Settings key so later calls can tell which app is on screen.
 * systemReady must run first, since almost every path uses mContext or mHandler.
 */
package com.ixlalor.android.server.scene;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.app.IProcessObserver;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Configuration;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.util.OpFeatures;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.server.wm.OpQuickReplyInjector;
import com.ixlalor.airview.AirViewObserverManager;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;
import com.ixlalor.core.oimc.IOIMCRemoteAction;
import com.ixlalor.server.OIMCManager;
import com.ixlalor.util.MultiMap;
import com.ixlalor.util.notification.SimpleHeadsUpController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OemSceneCallBlock extends IOIMCRemoteAction.Stub {
    private static final String TAG = "OemSceneCallBlock";

    /**
     * Config name used both by the ConfigObserver that pushes updates and by the one-time delayed
     * ConfigGrabber fetch.
     */
    private static final String IM_CONFIG_NAME = "GameModeImComponents";

    private static final boolean DBG = Build.IS_DEBUGGABLE;
    /**
     * Both flags are static finals read once when the class loads, so changing the property later
     * has no effect until the process restarts.
     */
    private static final boolean DBG_LOGV = SystemProperties.getBoolean("persist.debug.scene.imcall",  false);
    private static final boolean DBG_DUMP = SystemProperties.getBoolean("persist.debug.scene.dump",  false);
    private static final String ONEPLUS_CARMODE_SHIELD_THIRD_CALL = "oneplus_carmode_shield_third_call";
    private Context mContext;
    /**
     * Message codes for the handler built in initHandler. Code 1 rechecks a tapped app after
     * CLICK_TIMEOUT, code 2 hides the prompt after its timeout, and code 3 fetches the online
     * config once.
     */
    private static final int CMD_CLICK_INCALL = 1;
    private static final int CMD_POP_REMOVE = 2;
    private static final int CMD_FETCH_CONFIG = 3;

    private static final int NOTIFICATION_ID = 54088;
    /**
     * All delays are in milliseconds: one second before rechecking a tapped app, and thirty
     * seconds for both the prompt lifetime and the first config fetch.
     */
    private static final long SEC = 1000L;
    private static final long CLICK_TIMEOUT = 1 * SEC;
    private static final long INCALL_TIMEOUT = 30 * SEC;
    private Handler mHandler;
    /**
     * Set in the finally block of resolveImConfigFromJSON after the first parse, whatever its
     * outcome; its only effect is the one-time debug dump of the maps.
     */
    private boolean mIsFetched = false;
    /**
     * Written only by blockerEnabled under the instance lock. When e-sport or driving mode sets
     * it, isCallBlocked still reports the launch as blocked but shows no prompt.
     */
    private boolean mIsNotifyBlocked = false;

    private ConfigObserver mSceneCallBlockConfigObserver;

    /**
     * Values of the game_mode_block_notification setting. Heads-up (0) leaves notifications alone.
     * Block (1) and text-only (2) both count as blocking wherever the setting is checked.
     */
    private static final int GAME_MODE_NOTIFY_TYPE_HEADS_UP = 0;
    private static final int GAME_MODE_NOTIFY_TYPE_BLOCK = 1;
    private static final int GAME_MODE_NOTIFY_TYPE_TEXT_ONLY = 2;

    /**
     * Created on the first getInstance call, which uses no locking.
     */
    private static OemSceneCallBlock sOemSceneCallBlock = null;
    /**
     * Created by the first popNotify and reused after that; hideView does nothing while it is
     * still null.
     */
    private SimpleHeadsUpController mOemSceneCallBlock = null;
    /**
     * Keys are package names and values are ComponentName short strings. containsValue matches
     * launch targets, and containsKey matches calling or vibrating packages.
     */
    private MultiMap<String, String> mImComponentLists = new MultiMap<String, String>();
    private MultiMap<String, String> mImSpecialIntents = new MultiMap<String, String>();
    /**
     * Maps a package to intent actions. For a listed package, isCallBlocked lets through a launch
     * whose action is not found as a value.
     */
    private MultiMap<String, String> mImSpecialActions = new MultiMap<String, String>();
    /**
     * Component of the last prompt built. Together with the stored popped uid, it stops the same
     * component from being prompted twice.
     */
    private String mPoppedComponentName = null;
    /**
     * Package whose prompt was just tapped. popNotify skips it until CMD_CLICK_INCALL clears it
     * one second later, or until showView clears it when the next prompt appears.
     */
    private String mInCallClickedPackage = null;
    /**
     * Brick-mode allow list, checked against both the binder caller and the package whose sound is
     * being played.
     */
    private ArrayList<String> whiteListInBreathMode = new ArrayList<String>(Arrays.asList(
        "com.ixlalor.dialer",
        "com.android.phone",
        "com.ixlalor.camera",
        "com.ixlalor.gallery",
        "com.android.emergency",
        "com.android.server.telecom",
        "com.ixlalor.brickmode"));
    /**
     * The only package whose notifications stay unmuted in e-sport mode.
     */
    private static ArrayList<String> whiteListInESportMode = new ArrayList<String>(Arrays.asList(
        "com.ixlalor.deskclock"));
    /**
     * Notification tags that stay unmuted in e-sport mode, but only when the notification comes
     * from the systemui package.
     */
    private static ArrayList<String> whiteListTagInSystemUI = new ArrayList<String>(Arrays.asList(
        "low_battery",
        "high_temp",
        "auto_saver"));

    /**
     * Called by the registered ConfigObserver with new config. Entries are merged into the three
     * maps and only ever added, never removed.
     */
    class SceneCallBlockConfigUpdater implements ConfigObserver.ConfigUpdater {
        @Override
        public void updateConfig(JSONArray configJSONArray) {
            resolveImConfigFromJSON(configJSONArray);
        }
    }

    /**
     * Static snapshot of running processes, replaced as a whole by updatePis.
     * isForegroundAppWithUid reads only this snapshot, so the muting checks refresh it before
     * asking about foreground state.
     */
    private static List<ActivityManager.RunningAppProcessInfo> mPis = new ArrayList<ActivityManager.RunningAppProcessInfo>();

    /**
     * Registered with the activity manager in systemReady. Each change in foreground activities
     * refreshes mPis, so later foreground checks see the new process importance.
     */
    private class ProcessObserver extends IProcessObserver.Stub {
        @Override
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
            if (DBG) {
                String packgeName = mContext.getPackageManager().getNameForUid(uid);
                Log.i(TAG, "onForegroundActivitiesChanged: " +
                        "packgeName: " + packgeName + ", pid: " + pid + ", uid: " + uid + ", foregroundActivities: " + foregroundActivities);
            }
            updatePis();
        }

        @Override
        public void onProcessDied(int pid, int uid) {
            if (DBG) {
                Log.i(TAG, "onProcessDied: pid " + pid + " uid " + uid);
            }
        }

        @Override
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) { }

        @Override
        public void onProcessStarted(int pid, int processUid, int packageUid, String packageName,
                String processName) { }
    }

    /**
     * Uid of the app in the last prompt popNotify built. If a prompt window still exists for the
     * same uid, popNotify only rebinds the click handler to the newer intent.
     */
    private int mCurrentAppUid;
    private final AirViewObserverManager mAirViewObserverManager = AirViewObserverManager.getInstance();

    private OemSceneCallBlock() {
    }

    public static OemSceneCallBlock getInstance() {
        if (sOemSceneCallBlock == null) {
            sOemSceneCallBlock = new OemSceneCallBlock();
        }
        return sOemSceneCallBlock;
    }

    /**
     * Order matters here. initHandler creates mHandler, which initOnlineConfig needs for the
     * observer and the delayed fetch. loadDefaultConfigs fills the maps before any online config
     * is merged into them. The popped uid is reset only when the context belongs to the android
     * package, which clears a uid left over from an earlier run.
     */
    public void systemReady(Context context) {
        mContext = context;
        initHandler();
        loadDefaultConfigs();
        initOnlineConfig();
        try {
            IActivityManager am = ActivityManagerNative.getDefault();
            am.registerProcessObserver(new ProcessObserver());
        } catch (RemoteException e) {
            Log.e(TAG, "am.registerProcessObserver fail: " + e);
        }
        if ("android".equals(context.getPackageName())) {
            Log.d(TAG, "getInstance from: " + context.getPackageName());
            resetPopedStatus(mContext.getUserId());
        }
        // Air view system observers are registered only when the manager reports air view enabled
        // and the platform feature check passes.
        if (mAirViewObserverManager.isAirViewEnabled(mContext) && OpFeatures.isSupport(new int [] {
        		310 })) {
        	mAirViewObserverManager.registerSystemObservers(mContext);
        }
    }

    /**
     * The observer delivers updates on mHandler. The delayed CMD_FETCH_CONFIG then runs
     * resolveAdditionalConfig once, thirty seconds later, on a background thread.
     */
    private void initOnlineConfig() {
        mSceneCallBlockConfigObserver = new ConfigObserver(mContext,
                mHandler, new SceneCallBlockConfigUpdater(), IM_CONFIG_NAME);
        mSceneCallBlockConfigObserver.register();
        mHandler.sendMessageDelayed(mHandler.obtainMessage(CMD_FETCH_CONFIG), INCALL_TIMEOUT);
    }

    // IOIMCRemoteAction stub implements
    @Override
    public int onStart(String[] params) {
        if (DBG) Log.d(TAG, "OemSceneCallBlock: start");
        // Both starting and stopping the remote action clear the stored popped uid to "-1", so a
        // stale value cannot suppress the next prompt. 0 is returned in every case.
        if (mContext != null) {
            resetPopedStatus(mContext.getUserId());
        }
        return 0;
    }

    @Override
    public int onStop(String[] params) {
        if (DBG) Log.d(TAG, "OemSceneCallBlock: stop");
        if (mContext != null) {
            resetPopedStatus(mContext.getUserId());
        }
        return 0;
    }

    @Override
    public int onConfig(String config) {
        // The config string is ignored; only a debug log is written.
        if (DBG) Log.d(TAG, "OemSceneCallBlock: config");
        return 0;
    }

    public boolean isCallBlockedWithUid(String pkgName, int userId, Intent intent,  ResolveInfo rInfo,
                                                int callingUid,  boolean isFromSystemUI) {
        if (DBG) Log.d(TAG, "isCallBlockedWithUid" + intent + ", " + rInfo + ", " + isFromSystemUI);

        // Starts made by the system uid, or flagged as coming from system UI, are never blocked.
        // Every other start goes to isCallBlocked with the caller's package and user.
        if (callingUid == Process.SYSTEM_UID || isFromSystemUI) {
            //system starts this activity, don't deal with it
            if (DBG) Log.d(TAG, "isCallBlockedWithUid: system starting activity or call from system ui: "
                        + intent + ", " + isFromSystemUI);
            return false;
        }

        return isCallBlocked(pkgName, userId, intent, rInfo);

    }

    /**
     * Returns true only when every check passes: a blocking mode is on for the target's user, that
     * user is current, the intent's component is a configured IM component, the target app is not
     * in the foreground, the start is not a MAIN launch from a launcher or home, and it passes the
     * special-action filter. In that case a prompt is also shown, unless mIsNotifyBlocked is set.
     */
    private boolean isCallBlocked(String pkgName, int contextUserId, Intent intent,  ResolveInfo rInfo) {
        if (rInfo == null || intent == null) {
            return false;
        }

        if (DBG) Log.d(TAG, "isQuickReplyRunning: " + OpQuickReplyInjector.isQuickReplyRunning() +
               ", isQuickReplyIM: " + OpQuickReplyInjector.isQuickReplyIM(rInfo.activityInfo.packageName) +
               ", " + rInfo.activityInfo.packageName);

        // A start from an IM package handled by quick reply, while quick reply is running, is
        // always allowed.
        if (OpQuickReplyInjector.isQuickReplyIM(rInfo.activityInfo.packageName) && OpQuickReplyInjector.isQuickReplyRunning()) {
            if (DBG) Log.d(TAG, "launching from quick reply IM, do not block");
            return false;
        }

        // The user comes from the target app's uid, not from the caller. For example, uid 1010123
        // gives user 10, because UserHandle divides by the per-user range of 100000.
        int userId = 0;
        if (rInfo.activityInfo != null) {
            userId = UserHandle.getUserId(rInfo.activityInfo.applicationInfo.uid);
        }
        final boolean isBlockedOn;
        final boolean isNotifyBlocked;
        // Both values are read under the lock that blockerEnabled holds while writing
        // mIsNotifyBlocked. This keeps the flag consistent with the mode evaluated in this call.
        synchronized (this) {
            isBlockedOn = isCallBlockedOnForUser(userId);
            isNotifyBlocked = mIsNotifyBlocked;
        }
        if (isBlockedOn) {
            if (isValidUserId(userId)) {
                boolean ret = true;
                if (DBG) Log.d(TAG, "isCallBlocked: intent = " + intent);
                if (DBG) Log.d(TAG, "isCallBlocked: rInfo = " + rInfo.toString());
                // The configured component values are short strings, so the intent's component is
                // matched in the same form.
                final String componentName = intent.getComponent().toShortString();
                if (mImComponentLists.containsValue(componentName)) {
                    if (DBG) Log.d(TAG, "isCallBlocked: " + componentName);

                    // Prepare to check if the app is running foreground
                    String rPkgName = rInfo.activityInfo.packageName;
                    if (rPkgName != null) {
                        try {
                            int appUid = 0;
                            if (rInfo.activityInfo != null) {
                                appUid = rInfo.activityInfo.applicationInfo.uid;
                            } else {
                                appUid = mContext.getPackageManager().getApplicationInfo(rPkgName, 0).uid;
                            }
                            // If the IM app already owns the foreground, its own call screen is
                            // allowed to open.
                            if (isForegroundAppWithUid(pkgName, rPkgName, appUid)) {
                                if (DBG) Log.v(TAG, "isCallBlocked: '" + rPkgName + "'(" + appUid + ") is running in the foreground.");

                                // We shouldn't block this activity if it is running foreground.
                                return false;
                            } else if (DBG_LOGV) {
                                Log.v(TAG, "isCallBlocked: '" + rPkgName + "'(" + appUid + ") is running in the background.");
                            }
                        } catch (PackageManager.NameNotFoundException ex) {
                            Log.w(TAG, "Error on checking uid of '" + rPkgName + "':" + ex);
                        }
                    }

                    String pkg_name = intent.getComponent().getPackageName();
                    final String action = intent.getAction();
                    //Check if it is launched from the launcher
                    if (action != null) {
                        // A MAIN action with a LAUNCHER or HOME category is treated as the user
                        // opening the app, which is never blocked. checkLaunchedApp relies on this
                        // when it relaunches an app.
                        if (Intent.ACTION_MAIN.equals(action)) {
                            final Set<String> categories = intent.getCategories();
                            if (categories != null &&
                                    (categories.contains(Intent.CATEGORY_LAUNCHER) ||
                                    categories.contains(Intent.CATEGORY_HOME))) {
                                if (DBG) {
                                    Log.d(TAG, "isCallBlocked: '" + componentName + "' is launched from launcher.");
                                }

                                // Launches from the launcher are not blocked
                                return false;
                            }
                        }
                        // Example: package P is keyed in mImSpecialActions and starts with action
                        // B. If getKeyFromValue finds no key for B, the start is skipped and not
                        // blocked.
                        if (mImSpecialActions.containsKey(pkg_name) && mImSpecialActions.getKeyFromValue(action) == null) {
                            if (DBG) Log.v(TAG, "isCallBlocked: " +
                                    "Skip action '" + action + "' of " + pkg_name);
                            return false;
                        }
                    }

                    // A prompt is shown only when mIsNotifyBlocked is false. Prompt errors are
                    // caught and logged, so the start is still reported as blocked.
                    if (!isNotifyBlocked) {
                        try {
                            popNotify(pkgName, contextUserId, intent, rInfo);
                        } catch (Exception ex) {
                            Log.w(TAG, "isCallBlocked error:", ex);
                        }
                    }
                    return ret;
                } else if (DBG) {
                    Log.v(TAG, "isCallBlocked: '" + componentName + "' is not handled.");
                }
            }
        }
        return false;
    }

    /**
     * userId -1 means the binder caller's user, and 999 is folded into the owner user. E-sport
     * mode returns true at once. Game mode needs OIMC status 1 plus the third-party-calls setting
     * "1" for calls, or block/text-only for non-calls. Driving mode forces true. Example: isCall
     * false, status 1 and setting 2 give true, with mIsNotifyBlocked left false.
     */
    private synchronized boolean blockerEnabled(int userId, boolean isCall) {
        // If the platform feature check fails, no mode blocks anything and mIsNotifyBlocked keeps
        // its previous value.
        if (!OpFeatures.isSupport(new int[] { 24 })) {
            return false;
        }
        if (userId == -1) userId = UserHandle.getCallingUserId();
        if (userId == 999) userId = UserHandle.USER_OWNER;
        boolean ret = false;

        //For ESport mode
        boolean esportModeStatus = false;
        esportModeStatus = "1".equals(Settings.System.getStringForUser(
                mContext.getContentResolver(), "esport_mode_enabled",
                userId));
        if (DBG_DUMP) Log.v(TAG, "esportModeStatus :" + esportModeStatus);
        // E-sport mode blocks everything and suppresses prompts, so the game and driving checks
        // are skipped.
        if (esportModeStatus) {
            mIsNotifyBlocked = true;
            return true;
        }
        mIsNotifyBlocked = false; //clear mIsNotifyBlocked for other situation

        //For game mode
        try {
            mIsNotifyBlocked = false; //clear mIsNotifyBlocked for game mode.
            int GameCallBlockerOimcStatus = OIMCManager.getRemoteFuncStatus("NotifyFor3PtyCallsBlocking");
            String GAME_MODE_NOTIFICATIONS_3RD_CALLS = Settings.System
                    .getStringForUser(mContext.getContentResolver(),
                            "game_mode_notifications_3rd_calls", userId);
            int GAME_MODE_BLOCK_NOTIFICATION = Settings.System
                    .getIntForUser(mContext.getContentResolver(),
                            "game_mode_block_notification",
                            GAME_MODE_NOTIFY_TYPE_HEADS_UP, userId);

            if (DBG_LOGV) Log.d(TAG, "blockerEnabled: userId = " + userId +
                    ", gameCallBlockerOimcStatus = " + GameCallBlockerOimcStatus +
                    ", GAME_MODE_NOTIFICATIONS_3RD_CALLS = " + GAME_MODE_NOTIFICATIONS_3RD_CALLS +
                    ", GAME_MODE_BLOCK_NOTIFICATION = " + GAME_MODE_BLOCK_NOTIFICATION +
                    ", isCall = " + isCall);

            // Call path: the OIMC function must be active and the third-party-calls setting must
            // read exactly "1".
            if (GameCallBlockerOimcStatus == 1 && "1".equals(GAME_MODE_NOTIFICATIONS_3RD_CALLS) && isCall) {
                ret = true;
            }
            // Non-call path: the OIMC function must be active and the notification setting must be
            // block or text-only. A missing setting defaults to heads-up here, which does not
            // block.
            if (GameCallBlockerOimcStatus == 1 && (GAME_MODE_BLOCK_NOTIFICATION == GAME_MODE_NOTIFY_TYPE_BLOCK
                    || GAME_MODE_BLOCK_NOTIFICATION == GAME_MODE_NOTIFY_TYPE_TEXT_ONLY) && !isCall) {
                ret = true;
            }
        } catch (Exception ex) {
            Log.w(TAG, "blockerEnabled error:", ex);
        }

        //For car mode
        try {
            // Driving mode is checked after game mode and can only turn the result on, never off.
            // It also suppresses prompts.
            boolean isDrivingMode = DrivingMode.isInDrivingMode(mContext);
            if (DBG_LOGV) {
                Log.d(TAG, "blockerEnabled(car mode): userId = " + userId
                    + ", isInDrivingMode = " + isDrivingMode);
            }
            if (isDrivingMode) {
                mIsNotifyBlocked = true;
                ret = true;
            }
        } catch (Exception ex) {
            Log.w(TAG, "blockerEnabled error(car mode):", ex);
        }

        return ret;
    }

    private boolean isCallBlockedOnForUser(int userId) {
        return isCallBlockedOnForUser(userId, true);
    }

    // Use whether the Game mode IM config is enabled as guideline
    private boolean isCallBlockedOnForUser(int userId, boolean isCall) {
        if (DBG_DUMP) Log.v(TAG, "isCallBlockedForUser:", new Throwable());
        boolean isBlockerEnabled = blockerEnabled(userId, isCall);
        if (DBG_LOGV) Log.d(TAG, "isBlockerEnabled = " + isBlockerEnabled);
        return (isBlockerEnabled && isScreenAwake() && !isScreenLocked());
    }

    /**
     * Brick mode is on only when the OIMC ZenModeObserver function reports status 1.
     */
    private boolean isBrickModeOn() {
        int oimcStatus = OIMCManager.getRemoteFuncStatus("ZenModeObserver");
        if (oimcStatus == 1) {
            return true;
        }
        return false;
    }

    /**
     * Used by the muting checks. It evaluates the binder caller's user on the non-call path, so
     * game mode blocks only under the block or text-only setting.
     */
    private boolean isCallBlockedOn() {
        return isCallBlockedOnForUser(-1, false);
    }

    /**
     * For shared-uid apps, getNameForUid returns "sharedUserName:uid", so the part before ":" is
     * compared. This is how systemui is matched by its shared user name.
     */
    private boolean isHandledByBrickMode(String pkgName) {
        int callingUid = Binder.getCallingUid();
        String callingPkg = mContext.getPackageManager().getNameForUid(callingUid);
        if (callingPkg != null && callingPkg.contains(":")) {
            callingPkg = callingPkg.split(":")[0];
        }
        boolean isHandled = ("android.uid.systemui".equals(callingPkg) ||
                whiteListInBreathMode.contains(callingPkg) ||
                whiteListInBreathMode.contains(pkgName));
        if (DBG_LOGV) Log.v(TAG, "isHandledByBrickMode: '" + callingPkg + "' pkg '" + pkgName + "' is"
                    + (isHandled ? " " : " not ") + "handled on brick mode.");
        return isHandled;
    }

    /**
     * Processes are refreshed first. forceCheck is set for "OpNotification" when the binder caller
     * is not a foreground IM app; the systemui argument only feeds the focused-task check. Call
     * muting needs a mode on and either a configured, non-foreground IM caller or forceCheck.
     * Brick mode is checked independently afterwards.
     */
    public boolean isMutedByCallBlocker(String pkgName, AudioAttributes aa) {
        if (aa != null) {
            if (DBG_DUMP) Log.v(TAG, "isMutedByCallBlocker: aa = " + aa.toString(), new Throwable());
            boolean  forceCheck = false;
            updatePis();
            if ("OpNotification".equals(pkgName) && !isForegroundCalling("com.android.systemui")) {
                forceCheck = true;
            }

            // When no prompt is showing (stored uid "-1"), systemui sounds always play.
            if ("-1".equals(getPopedStatus()) && "com.android.systemui".equals(pkgName)) {
                if (DBG) Log.i(TAG, "isMutedByCallBlock: don't block systemui sounds");
                return false;
            }

            // Because of operator precedence, forceCheck bypasses both the caller and foreground
            // tests but still requires a blocking mode to be on.
            if (isCallBlockedOn() && (isHandledByCallBlocker() && !isForegroundCalling(pkgName) || forceCheck)) {
                int audioUsage = aa.getUsage();
                int audioStream = AudioAttributes.toLegacyStreamType(aa);

                // Only ringtone and notification usages, and the voice-call, ring and notification
                // legacy streams, are muted. Media and alarms keep playing.
                if (audioUsage == AudioAttributes.USAGE_NOTIFICATION_RINGTONE
                        || audioUsage == AudioAttributes.USAGE_NOTIFICATION
                        || audioStream == AudioManager.STREAM_VOICE_CALL
                        || audioStream == AudioManager.STREAM_RING
                        || audioStream == AudioManager.STREAM_NOTIFICATION) {
                    Log.i(TAG, "isMutedByCallBlock: sound(" + aa.toString() + ") will be blocked here");
                    return true;
                }
            }
            if (isBrickModeOn() && !isHandledByBrickMode(pkgName)) {
                Log.i(TAG, "isMutedByBrickMode: sound(" + aa.toString() + ") will be blocked here");
                return true;
            }
        }

        return false;
    }

    // pkgName is the package who is performing the vibration
    public boolean isVibratorUsageMutedByCallBlocker(String contextPkgName, int usageHint, String pkgName) {
        if (DBG_DUMP) Log.v(TAG, "isVibratorUsageMutedByCallBlocker: usageHint = " + usageHint, new Throwable());

        //Updating list in order to get whether the application is in foreground
        updatePis();
        if (isCallBlockedOn() && mImComponentLists.containsKey(pkgName) &&
                !isForegroundCalling(contextPkgName)) {
            if(usageHint == 0
                    || usageHint == 33
                    || usageHint == 65
                    || usageHint == 49) {
                Log.i(TAG, "isVibratorUsageMutedByCallBlocker: vibrator usage("
                            + usageHint + ") will be blocked here");
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike isMutedByCallBlocker, this mutes media usage along with notification ringtones. Brick
     * mode is checked only if the call-blocker branch did not match.
     */
    public boolean isUsageMutedByCallBlocker(String pkgName, int audioUsage) {
        if (DBG_DUMP) Log.v(TAG, "isUsageMutedByCallBlocker: audioUsage = " + audioUsage, new Throwable());

        //Updating list in order to get whether the application is in foreground
        updatePis();
        if (isCallBlockedOn() && isHandledByCallBlocker() &&
                (audioUsage == AudioAttributes.USAGE_NOTIFICATION_RINGTONE ||
                audioUsage == AudioAttributes.USAGE_MEDIA) &&
                !isForegroundCalling(pkgName)) {
            Log.i(TAG, "isUsageMutedByCallBlocker: sound usage(" + audioUsage + ") will be blocked here");
            return true;
        } else if (isBrickModeOn() && !isHandledByBrickMode(pkgName)) {
            Log.i(TAG, "isMutedByBrickMode: sound(" + audioUsage + ") will be blocked here");
            return true;
        }

        return false;
    }

    /**
     * Voice call, music, ring and notification streams are muted. The systemui exemption applies
     * only while no prompt uid is stored.
     */
    public boolean isStreamMutedByCallBlocker(String pkgName, int streamType) {
        if (DBG_DUMP) Log.v(TAG, "isStreamMutedByCallBlock: streamType = " + streamType, new Throwable());

        //Updating list in order to get whether the application is in foreground
        updatePis();

        if ("-1".equals(getPopedStatus()) && "com.android.systemui".equals(pkgName)) {
            if (DBG) Log.i(TAG, "isMutedByCallBlock: don't block systemui sounds");
            return false;
        }

        if (isCallBlockedOn() && isHandledByCallBlocker() && !isForegroundCalling(pkgName) &&
                (streamType == AudioManager.STREAM_VOICE_CALL
                        || streamType == AudioManager.STREAM_MUSIC
                        || streamType == AudioManager.STREAM_RING
                        || streamType == AudioManager.STREAM_NOTIFICATION)) {
            Log.i(TAG, "isStreamMutedByCallBlocker: sound stream(" + streamType + ") will be blocked here");
            return true;
        } else if (isBrickModeOn() && !isHandledByBrickMode(pkgName)) {
            Log.i(TAG, "isMutedByBrickMode: sound(" + streamType + ") will be blocked here");
            return true;
        }
        return false;
    }

    /**
     * A caller is handled if its shared user name is systemui or its package is a key of
     * mImComponentLists.
     */
    private boolean isHandledByCallBlocker() {
        int callingUid = Binder.getCallingUid();
        String callingPkg = mContext.getPackageManager().getNameForUid(callingUid);
        if (callingPkg != null && callingPkg.contains(":")) {
            callingPkg = callingPkg.split(":")[0];
        }
        boolean isHandled = ("android.uid.systemui".equals(callingPkg) || mImComponentLists.containsKey(callingPkg));
        if (DBG_LOGV) Log.v(TAG, "isHandledByCallBlocker: '" + callingPkg + "' is" + (isHandled ? " " : " not ") + "handled on call blocker.");
        return isHandled;
    }

    /**
     * A type of -1 is treated like an application overlay window. All other window types are never
     * blocked.
     */
    public boolean isBlockDisplayOverApp(int type, String pkgName) {
        if (type == -1) {
            return isBlockDisplayOverApp(pkgName);
        }
        if (type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
            return isBlockDisplayOverApp(pkgName);
        }
        return false;
    }

    /**
     * Only one hard-coded messaging package is affected. The notification setting defaults to
     * block here, so an unset value blocks that package's overlays while the OIMC function is
     * active.
     */
    private boolean isBlockDisplayOverApp(String pkgName) {
        final int GameCallBlockerOimcStatus = OIMCManager.getRemoteFuncStatus("NotifyFor3PtyCallsBlocking");
        final int GAME_MODE_BLOCK_NOTIFICATION = Settings.System
                .getIntForUser(mContext.getContentResolver(),
                        "game_mode_block_notification",
                        GAME_MODE_NOTIFY_TYPE_BLOCK, UserHandle.USER_CURRENT);
        final String fnaticModeStatus = Settings.System.getStringForUser(
                mContext.getContentResolver(), "esport_mode_enabled",
                UserHandle.USER_CURRENT);
        if ("com.facebook.orca".equals(pkgName) && GameCallBlockerOimcStatus == 1) {
            if ("1".equals(fnaticModeStatus)) {
                Log.d(TAG, "Need block fb msg: esportmode is on");
                return true;
            }
            if (GAME_MODE_BLOCK_NOTIFICATION == GAME_MODE_NOTIFY_TYPE_BLOCK
                        || GAME_MODE_BLOCK_NOTIFICATION == GAME_MODE_NOTIFY_TYPE_TEXT_ONLY) {
                Log.d(TAG, "Need block fb msg: " + GAME_MODE_BLOCK_NOTIFICATION);
                return true;
            }
        }
        return false;
    }

    /**
     * Every notification is muted while the OIMC function is active and the setting is block or
     * text-only. Otherwise, when a mode is on, call notifications are routed through
     * isCallBlocked, which may also show a prompt. With no mode on, one hard-coded messaging
     * package is muted under the game-mode settings.
     */
    public boolean isNotificationMutedByCallBlocker(String pkgName, int userId, StatusBarNotification sbn) {
        if (DBG_DUMP) {
            Log.v(TAG, "isNotificationMutedByCallBlocker: sbn = " + sbn.toString(), new Throwable());
        }

        final int GameCallBlockerOimcStatus = OIMCManager.getRemoteFuncStatus("NotifyFor3PtyCallsBlocking");
        final int GAME_MODE_BLOCK_NOTIFICATION = Settings.System
                .getIntForUser(mContext.getContentResolver(),
                        "game_mode_block_notification",
                        GAME_MODE_NOTIFY_TYPE_HEADS_UP, userId);
        if (GameCallBlockerOimcStatus == 1 &&
                (GAME_MODE_BLOCK_NOTIFICATION == GAME_MODE_NOTIFY_TYPE_BLOCK
                        || GAME_MODE_BLOCK_NOTIFICATION == GAME_MODE_NOTIFY_TYPE_TEXT_ONLY)) {
            return true;
        }

        if (isCallBlockedOn() && sbn != null) {
            final Notification notify = sbn.getNotification();
            final String comingPkgName = sbn.getPackageName();
            if (DBG) {
                Log.d(TAG, "isNotificationMutedByCallBlocker: " + sbn.toString());
            }
            try {
                final PendingIntent pending = notify.contentIntent;
                // A call is recognised by category "call", or by having no category and using a
                // channel id of "call" or "notification". A content intent is also required.
                if (pending != null && ("call".equals(notify.category) ||
                        (notify.category == null && ("call".equals(notify.getChannelId())
                                || "notification".equals(notify.getChannelId()))))) {
                    Intent notificationIntent = pending.getIntent();
                    if (DBG_LOGV) Log.v(TAG, "isNotificationMutedByCallBlocker: notificationIntent = " + notificationIntent);
                    // The notification's intent is resolved to an activity so the same checks used
                    // for activity starts can be applied to it.
                    ResolveInfo resolveInfo = mContext.getPackageManager().resolveActivity(notificationIntent, 0);
                    if (resolveInfo != null && notificationIntent != null) {
                        return isCallBlocked(pkgName, userId, notificationIntent, resolveInfo);
                    }
                }
            } catch (Exception ex) {
                Log.w(TAG, "isNotificationMutedByCallBlocker error", ex);
            }
        } else if (sbn != null) {
            final String packageName = sbn.getPackageName();

            // -2 is UserHandle.USER_CURRENT. The block setting counts as blocking unless it reads
            // exactly "0", so a missing value blocks too.
            if ("com.facebook.orca".equals(packageName)
                    && "1".equals(Settings.System.getStringForUser(
                            mContext.getContentResolver(), "game_mode_status", -2))
                    && !"0".equals(Settings.System.getStringForUser(
                            mContext.getContentResolver(), "game_mode_block_notification", -2))
                    && isScreenAwake() && !isScreenLocked()) {
                Log.v(TAG,"fb msg is blocked");
                return true;
            }
        }
        return false;
    }

    /**
     * Each resource entry has the form "package;value". Entries with fewer than two parts are
     * skipped, and anything after the second part is ignored. For example,
     * "com.example.im;{com.example.im/.CallActivity}" maps that package to that component.
     */
    private void loadDefaultConfigs() {
        // Load IM components from default config
        final ArrayList<String> arrayList = new ArrayList<String>(
                Arrays.asList(mContext.getResources().getStringArray(com.ixlalor.internal.R.array.config_game_mode_im_components)));
        for (String defaultString : arrayList) {
            String[] split = defaultString.split(";");
            if (split.length >= 2) {
                if (DBG_LOGV) Log.v(TAG, "defaultString(" + split.length + ") : " + split[0] + " : " + split[1]);
                mImComponentLists.put(split[0], split[1]);
            }
        }
        // Load special intent meta from default config
        final ArrayList<String> intentList = new ArrayList<String>(
                Arrays.asList(mContext.getResources().getStringArray(com.ixlalor.internal.R.array.config_game_im_components_special_intents)));
        for (String intentString : intentList) {
            String[] split = intentString.split(";");
            if (split.length >= 2) {
                if (DBG_LOGV) Log.v(TAG, "intentString(" + split.length + ") : " + split[0] + " : " + split[1]);
                mImSpecialIntents.put(split[0], split[1]);
            }
        }
        // Load special action meta from default config
        final ArrayList<String> actionList = new ArrayList<String>(
                Arrays.asList(mContext.getResources().getStringArray(com.ixlalor.internal.R.array.config_game_im_components_special_actions)));
        for (String actionString : actionList) {
            String[] split = actionString.split(";");
            if (split.length >= 2) {
                if (DBG_LOGV) Log.v(TAG, "actionString(" + split.length + ") : " + split[0] + " : " + split[1]);
                mImSpecialActions.put(split[0], split[1]);
            }
        }
    }

    /**
     * Returns true only when the binder caller is a configured IM package in the foreground. The
     * system uid, systemui, and a caller whose uid equals the stored popped uid all give false.
     * Example: caller uid 10123 with stored "10123" is treated as background, so its sounds can
     * still be muted.
     */
    private boolean isForegroundCalling(String pkgName) {
        int callingUid = Binder.getCallingUid();
        String callingPkg = mContext.getPackageManager().getNameForUid(callingUid);
        if (callingPkg != null && callingPkg.contains(":")) {
            callingPkg = callingPkg.split(":")[0];
        }

        boolean ret = false;
        final String popUid = getPopedStatus();
        if (!mImComponentLists.containsKey(callingPkg)) {
            if (DBG_LOGV) Log.d(TAG, "isForegroundCalling: Skip to check the calling from '" + callingPkg + "'");
            return ret;
        }
        if (DBG) Log.d(TAG, "isForegroundCalling: Calling from '" + callingPkg + "' (" + callingUid + "), popUid = " + popUid);
        try {
            if (callingUid != Process.SYSTEM_UID &&
                    !"android.uid.systemui".equals(callingPkg) &&
                    !Integer.toString(callingUid).equals(popUid)) {
                ret = isForegroundAppWithUid(pkgName, callingPkg, callingUid);
            }
        } catch (Exception ex) {
            Log.w(TAG, "isForegroundCalling error:", ex);
        } finally {
            if (DBG) {
                Log.d(TAG, "isForegroundCalling: '" + callingPkg + "(" + callingUid + ")'" +
                        " is calling in " + (ret ? "foreground." : "background."));
            }
            if (ret && DBG_DUMP) Log.d(TAG, "isForegroundCalling stack: ", new Throwable());
        }

        return ret;
    }

    /**
     * Scans the mPis snapshot for a process with foreground importance and the given uid. When
     * pkgName is "android", it also checks the focused root task: a top activity from another
     * package, other than a package installer, makes the result false. If the focus check fails,
     * the snapshot result stands.
     */
    private boolean isForegroundAppWithUid(String pkgName, String callingPkgName, int uid) {
        boolean ret = false;
        try {
            final IActivityManager iAm = ActivityManager.getService();
            for (ActivityManager.RunningAppProcessInfo e : mPis) {
                if (e != null && e.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                                        e.uid == uid) {
                    ret = true;
                    break;
                }
            }

            //Considering that multi-window might be enabled
            //We check the focused activity within the app for the second check
            try {
                if (ret && "android".equals(pkgName)) {
                    ActivityTaskManager.RootTaskInfo stackInfo = ActivityTaskManager.getService().getFocusedRootTaskInfo();
                    if (stackInfo != null) {
                        String focusedPkgName = stackInfo.topActivity.getPackageName();
                        if (focusedPkgName != null
                                && !focusedPkgName.equals(callingPkgName)
                                && !focusedPkgName.contains("packageinstaller")) {
                            if (DBG) Log.d(TAG, "isForegroundAppWithUid: focusedPkgName = " + focusedPkgName);
                            return false;
                        } else if (DBG_LOGV){
                            Log.v(TAG, "isForegroundAppWithUid: focusedPkgName = " + focusedPkgName);
                        }
                    }
                }
            } catch (Throwable ex) {
                if (DBG_LOGV) Log.w(TAG, "isForegroundAppWithUid: Checking focused app failed.", ex);
            }
            return ret;
        } catch (Exception ex) {
            Log.w(TAG, "isForegroundAppWithUid error:", ex);
        } finally {
            if (DBG_LOGV) Log.v(TAG, "isForegroundAppWithUid(" + uid + "): '"
                                + callingPkgName + "' is running " + (ret ? "foreground" : "background"));
        }
        return ret;
    }

    /**
     * The popped uid is reset before the view is hidden, so checks running at the same time see no
     * prompt. The pending auto-remove is cancelled, since the view is already going away.
     */
    private void hideView(final int userId, final String pkgName) {
        resetPopedStatus(userId);
        if (mHandler != null) {
            mHandler.removeMessages(CMD_POP_REMOVE);
        }
        if (pkgName == null || null == mOemSceneCallBlock) {
            if (DBG) Log.v(TAG, "hideView: unable to hide");
            return;
        }
        if (DBG_LOGV) Log.v(TAG, "hideView: hide from " + pkgName);
        mOemSceneCallBlock.hide(pkgName);
    }

    /**
     * Does nothing if the view is already attached or the same uid is already prompted. The uid is
     * stored before the view is shown. The finally block always schedules CMD_POP_REMOVE after the
     * timeout, even after an early return or a failure, so the stored uid is eventually reset by
     * hideView.
     */
    private void showView(View view, String pkgName, long timeout, int userId) {
        if (DBG_LOGV) Log.v(TAG, "showView+: pkgName = " + pkgName + ", userId = " + userId);
        if (mContext == null || view == null || view.getParent() != null) {
            Log.e(TAG, "showView failed.");
            return;
        }
        try {
            final String popUid = getPopedStatus();
            final int uid = mContext.getPackageManager().getApplicationInfoAsUser(pkgName, 0, userId).uid;
            final String imUid = Integer.toString(uid);
            if (imUid.equals(popUid)) {
                if (DBG) Log.v(TAG, "showView: '" + pkgName + "'(" + uid + ") is already existed. Skip to pop.");
                return;
            }
            putPopedStatus(imUid, userId);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        Gravity.TOP);
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            if (mOemSceneCallBlock != null) {
                mOemSceneCallBlock.showView(view, layoutParams, timeout);
                mInCallClickedPackage = null;
            }
        } catch (Exception e) {
            Log.w(TAG, "showView failed.", e);
        } finally {
            if (mHandler != null) {
                mHandler.removeMessages(CMD_POP_REMOVE);
                Message msg = mHandler.obtainMessage();
                msg.what = CMD_POP_REMOVE;
                msg.arg1 = userId;
                Bundle bundle = new Bundle();
                bundle.putString("PKG", pkgName);
                msg.setData(bundle);
                mHandler.sendMessageDelayed(msg, timeout);
            }
        }

        if (DBG_LOGV) Log.v(TAG, "showView-: " + pkgName);
    }

    /**
     * Builds the prompt from the incall layout. If a prompt for the same uid is still open, only
     * its click target is updated. The prompt is skipped if the same component is already shown,
     * the app is in the foreground, or it was just tapped. Otherwise the old prompt is hidden and
     * the new one is filled with icon and label, styled for night mode, and shown for thirty
     * seconds.
     */
    private void popNotify(final String pkgName, final int contextId,
                    final Intent intent, final ResolveInfo rInfo) throws Exception {
        if (DBG_LOGV) Log.d(TAG, "popNotify+ :" + intent);
        String strTitle;
        String appLabel;
        if (mOemSceneCallBlock == null) {
            mOemSceneCallBlock = new SimpleHeadsUpController(mContext, Looper.getMainLooper());
        }

        final View inCallView = LayoutInflater.from(mContext).inflate(
                com.ixlalor.internal.R.layout.incall_notification, null);

        final String intentPkgName = intent.getComponent().getPackageName();

        appLabel = getAppNameFromPkgName(intentPkgName, rInfo);
        strTitle = mContext.getResources().getString(
            com.ixlalor.internal.R.string.in_call_notification_title, appLabel);
        int appUid = 0;
        if (rInfo.activityInfo != null) {
            appUid = rInfo.activityInfo.applicationInfo.uid;
        } else {
            appUid = mContext.getPackageManager().getApplicationInfo(intentPkgName, 0).uid;
        }
        // set to correct user id
        final int userId = UserHandle.getUserId(appUid);
        // Reusing the open prompt means a newer intent from the same app replaces the click target
        // without redrawing.
        if (mOemSceneCallBlock.getDialog().getContentWindowView() != null
                && mCurrentAppUid == appUid) {
            setOnClickListenerView(mOemSceneCallBlock.getCurrentView(),
                                   intent, userId, contextId, pkgName, intentPkgName);
            return;
        }
        mCurrentAppUid = appUid;
        if (DBG) {
            Log.d(TAG, "popNotify: strTitle  = " + strTitle);
            Log.d(TAG, "popNotify: appLabel = " + appLabel);
            Log.d(TAG, "popNotify: intentPkgName = " + intentPkgName);
            Log.d(TAG, "popNotify: userId = " + userId);
        }
        inCallView.setTag(intentPkgName);

        final String popUid = getPopedStatus();
        if (DBG) Log.d(TAG, "popNotify: uid: " + appUid + "/" + popUid);
        final String comingComponentName = intent.getComponent().toShortString();
        if (DBG) {
            Log.d(TAG, "popNotify: comingComponentName = " + comingComponentName);
            Log.d(TAG, "popNotify: mPoppedComponentName = " + mPoppedComponentName);
        }
        final String imUid = Integer.toString(appUid);
        // Any one of these conditions skips the prompt. The just-tapped check stops the app's own
        // launch, which follows a tap, from prompting again.
        if ((imUid.equals(popUid) && comingComponentName.equals(mPoppedComponentName)) ||
                    isForegroundAppWithUid(pkgName, intentPkgName, appUid) ||
                    intentPkgName.equals(mInCallClickedPackage)) {
            if (DBG) {
                Log.v(TAG, "popNotify: '" + intentPkgName + "'(" + imUid + ") is already existed or " +
                        "in the foreground. Skip to pop.");
            }
            return;
        }
        mPoppedComponentName = comingComponentName;

        // Hiding first resets the stored uid, so showView does not mistake the new prompt for one
        // that already exists.
        hideView(contextId, intentPkgName);

        final Drawable iconDraw = rInfo.loadIcon(mContext.getPackageManager());
        final Bitmap iconBitmap = drawableToBitmap(iconDraw);
        final TextView tv = (TextView) inCallView.findViewById(com.ixlalor.internal.R.id.in_call_notification_text);
        tv.setText(strTitle);
        final ImageView iv =
                (ImageView) inCallView.findViewById(com.ixlalor.internal.R.id.in_call_notification_icon);
        iv.setImageBitmap(iconBitmap);
        final Button btn =
                (Button) inCallView.findViewById(com.ixlalor.internal.R.id.in_call_notification_button);

        // The ignore button only dismisses the prompt; the call screen stays blocked.
        btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (DBG) Log.d(TAG," ignore button clicked");
                hideView(contextId, intentPkgName);
            }});

        setOnClickListenerView(inCallView, intent, userId, contextId, pkgName, intentPkgName);

        // Losing focus counts as dismissal and resets the stored popped uid.
        inCallView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (DBG) Log.d(TAG," view onFocusChange: " + hasFocus);
                if (!hasFocus) {
                    hideView(contextId, intentPkgName);
                }
            }});

        // In night mode, the root background and title colour are swapped for the dark resources.
        boolean isBlackTheme = (mContext.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        if (isBlackTheme) {
            RelativeLayout rl = (RelativeLayout) inCallView.findViewById(com.ixlalor.internal.R.id.in_call_notification_root);
            rl.setBackground(mContext.getResources().getDrawable(com.ixlalor.internal.R.drawable.sco_notification_layout_bg));
            tv.setTextColor(mContext.getResources().getColor(com.ixlalor.internal.R.color.sco_text_color_primary, null));
        }

        showView(inCallView, intentPkgName, INCALL_TIMEOUT, userId);
        if (DBG_LOGV) Log.d(TAG, "popNotify- :" + intent);
    }

    /**
     * A tap starts the original intent as a new task for the target user. It then records the
     * package and schedules CMD_CLICK_INCALL one second later to confirm the app came to the
     * front, and hides the prompt. The recorded package makes popNotify ignore the resulting
     * start.
     */
    private void setOnClickListenerView(View view, final Intent intent,
                    final int userId, final int contextId, final String pkgName, final String intentPkgName) {
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (DBG) Log.d(TAG," view clicked");

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivityAsUser(intent, new UserHandle(userId));
                if (mHandler != null) {
                    mInCallClickedPackage = intentPkgName;
                    mHandler.removeMessages(CMD_CLICK_INCALL);
                    Message msg = mHandler.obtainMessage();
                    msg.what = CMD_CLICK_INCALL;
                    msg.arg1 = userId;
                    Bundle bundle = new Bundle();
                    bundle.putString("CONTEXT_PKG", pkgName);
                    bundle.putString("PKG", intentPkgName);
                    msg.setData(bundle);
                    mHandler.sendMessageDelayed(msg, CLICK_TIMEOUT);
                }
                hideView(contextId, intentPkgName);
            }});
    }

    /**
     * If the tapped app did not reach the foreground, it is relaunched through its launch intent
     * with MAIN and HOME. isCallBlocked treats that as a launcher start and lets it through.
     * Errors are logged and the relaunch is dropped.
     */
    private void checkLaunchedApp(String pkgName, String callingPkgName, int userId) {
        try {
            final int pkgUid = mContext.getPackageManager().getApplicationInfoAsUser(callingPkgName, 0, userId).uid;

            if (DBG_LOGV) Log.d(TAG, " checkLaunchedApp: '" + callingPkgName + "'("+pkgUid+"), userId = " + userId);
            if (isForegroundAppWithUid(pkgName, callingPkgName, pkgUid)) {
                if (DBG_LOGV) Log.v(TAG, " checkLaunchedApp: '" + callingPkgName + "' has been launched");
            } else {
                if (DBG) Log.d(TAG, " launch '" + callingPkgName + "'(" + pkgUid + ") again");
                final Intent newintent = mContext.getPackageManager().getLaunchIntentForPackage(callingPkgName);
                if (newintent != null) {
                    newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    newintent.setAction(Intent.ACTION_MAIN);
                    newintent.addCategory(Intent.CATEGORY_HOME);
                    mContext.startActivityAsUser(newintent, new UserHandle(userId));
                } else {
                    Log.w(TAG, "Could not get launch intent for package: " + callingPkgName);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "checkLaunchedApp exception: " + ex);
        }
    }

    private boolean isScreenLocked() {
        KeyguardManager myKM = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard restricts input, which makes isCallBlockedOnForUser report no
        // blocking.
        final boolean isScreenLocked = myKM.inKeyguardRestrictedInputMode();
        if (DBG_LOGV) Log.v(TAG, "isScreenLocked: " + isScreenLocked);
        return isScreenLocked;
    }

    private boolean isScreenAwake() {
        final PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        final boolean isScreenAwake = powerManager.isInteractive();
        if (DBG_LOGV) Log.v(TAG, "isScreenAwake: " + isScreenAwake);
        return isScreenAwake;
    }

    /**
     * Bitmap drawables are returned directly. Other drawables are drawn at their intrinsic size,
     * with non-positive sizes clamped to 1, so a drawable reporting -1 becomes a 1x1 bitmap.
     */
    private Bitmap drawableToBitmap(Drawable drawable){
        if (drawable instanceof BitmapDrawable){
            return ((BitmapDrawable)drawable).getBitmap();
        } else{
            int width = drawable.getIntrinsicWidth();
            width = width > 0 ? width : 1;
            int height = drawable.getIntrinsicHeight();
            height = height > 0 ? height : 1;
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = Bitmap.createBitmap(width, height, config);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    /**
     * Grabs the named config on an AsyncTask thread and merges it. It is skipped with a log line
     * if systemReady has not set mContext.
     */
    private void resolveAdditionalConfig(final String cfgName) {
        if (DBG) Log.d(TAG, "resolveAdditionalConfig: " + cfgName);
        if (mContext != null) {
            AsyncTask.execute(new Runnable(){
                @Override
                public void run() {
                    final ConfigGrabber configGrabber =
                            new ConfigGrabber(mContext, cfgName);
                    final JSONArray jsonArray = configGrabber.grabConfig();
                    if (jsonArray != null) {
                        resolveImConfigFromJSON(jsonArray);
                    }
                }
            });
        } else {
            Log.i(TAG, "resolveAdditionalConfig: mContext is null");
        }
    }

    /**
     * Expects an array of objects, each with a "name" of im_components, im_special_intents or
     * im_special_actions and a "value" array of {pkg, name}. For example,
     * {"name":"im_components","value":[{"pkg":"p","name":"{p/.C}"}]} adds p to {p/.C}. Values
     * already present are skipped, and empty names are skipped only for components. An error stops
     * parsing, but entries added so far are kept.
     */
    private void resolveImConfigFromJSON(JSONArray jsonArray) {
        if (jsonArray == null) {
            Log.e(TAG, "resolveCompatConfigFromJSON: jsonArray is null");
            return;
        }
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                JSONArray configListJsonArray = json.getJSONArray("value");

                for (int j = 0; j < configListJsonArray.length(); j++) {
                    final JSONObject pkgInfoJsonObject = configListJsonArray.getJSONObject(j);
                    final String cPkg = pkgInfoJsonObject.getString("pkg");
                    final String cName = pkgInfoJsonObject.getString("name");
                    if (json.getString("name").equals("im_components")) {
                        if (!mImComponentLists.containsValue(cName) && cName.length() > 0) {
                            if (DBG) Log.d(TAG, "resolveImConfigFromJSON: add mImComponentLists '" + cPkg + "," + cName + "'");
                            mImComponentLists.put(cPkg, cName);
                        }
                    }
                    if (json.getString("name").equals("im_special_intents")) {
                        if (!mImSpecialIntents.containsValue(cName)) {
                            if (DBG) Log.d(TAG, "resolveImConfigFromJSON: add mImSpecialIntents '" + cPkg + "," + cName + "'");
                            mImSpecialIntents.put(cPkg, cName);
                        }
                    }
                    if (json.getString("name").equals("im_special_actions")) {
                        if (!mImSpecialActions.containsValue(cName)) {
                            if (DBG) Log.d(TAG, "resolveImConfigFromJSON: add mImSpecialActions '" + cPkg + "," + cName + "'");
                            mImSpecialActions.put(cPkg, cName);
                        }
                    }
                }
            }
        }  catch (JSONException ex) {
          Log.w(TAG, "resolveCompatConfigFromJSON JSONException:", ex);
        } catch (Exception e) {
            Log.w(TAG, "resolveCompatConfigFromJSON error:", e);
        } finally {
            if (!mIsFetched) {
                mIsFetched = true;
                if (DBG) {
                    Log.v(TAG, "resolveImConfigFromJSON: mImComponentLists = " + mImComponentLists.toString());
                    Log.v(TAG, "resolveImConfigFromJSON: mImSpecialIntents = " + mImSpecialIntents.toString());
                    Log.v(TAG, "resolveImConfigFromJSON: mImSpecialActions = " + mImSpecialActions.toString());
                }
            }
        }
    }

    /**
     * Tries the application label first and falls back to the resolved activity's label when the
     * lookup fails or gives an empty label.
     */
    private String getAppNameFromPkgName(String packageName, ResolveInfo rInfo) {
        String appNama = null;
        try {
            PackageManager packageManager = mContext.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(packageName,
                            PackageManager.GET_META_DATA);
            appNama = (String) packageManager.getApplicationLabel(info);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (appNama == null || appNama.isEmpty()) {
                appNama = (String)rInfo.loadLabel(mContext.getPackageManager());
            }
            return appNama;
        }
    }

    /**
     * Only the current user is accepted, except that user 999 is also accepted while the owner
     * user is current.
     */
    private boolean isValidUserId(int userId) {
        if (DBG)Log.d(TAG, "isValidUserId: userId = " + userId);
        boolean ret = false;
        int currentUserId = ActivityManager.getCurrentUser();
        if (DBG) Log.d(TAG, "isValidUserId: currentUserId = " + currentUserId);
        if (userId == currentUserId) {
            ret = true;
        } else if (userId == 999 && currentUserId == UserHandle.USER_OWNER) {
            ret = true;
        }
        return ret;
    }

    /**
     * "-1" is the marker meaning no prompt is showing, which the systemui sound exemptions check
     * for.
     */
    private void resetPopedStatus(int userId) {
        putPopedStatus("-1", userId);
    }

    /**
     * Takes the user from the given context, with 999 folded into the owner, and writes nothing
     * when the context is null.
     */
    private void putPopedStatus(Context context, String imUid) {
        if (DBG_LOGV) Log.d(TAG, "putPopedStatus: " + imUid);
        if (context != null) {
            int userId = context.getUserId();
            if (999 == userId) {
                userId = UserHandle.USER_OWNER;
            }
            if (DBG_LOGV) Log.d(TAG, "putPopedStatus: userId = " + userId);
            Settings.System.putStringForUser(mContext.getContentResolver(),
                "game_mode_notifications_3rd_calls_uid", imUid, userId);
        }

    }

    /**
     * User 999 is stored under the owner user, matching how blockerEnabled and isValidUserId treat
     * it.
     */
    private void putPopedStatus(String imUid, int userId) {
        if (DBG_LOGV) {
            Log.d(TAG, "putPopedStatus: imUid=" + imUid + ", userId=" + userId);
        }
        if (999 == userId) {
            userId = UserHandle.USER_OWNER;
        }
        Settings.System.putStringForUser(mContext.getContentResolver(),
                "game_mode_notifications_3rd_calls_uid", imUid, userId);
    }

    /**
     * Always reads the value for the current user. It returns null if the key was never written,
     * and the "-1" comparisons then treat the state as not reset.
     */
    private String getPopedStatus() {
        String popUid = "-1";
        if (mContext != null) {
            popUid = Settings.System.getStringForUser(mContext.getContentResolver(),
                    "game_mode_notifications_3rd_calls_uid", UserHandle.USER_CURRENT);
            if (DBG_LOGV) Log.d(TAG, "getPopedStatus: " + popUid);
        }

        return popUid;
    }

    /**
     * @param sbn notification to check
     */
    public boolean isNotificationMutedByESport(StatusBarNotification sbn) {
        // A notification is muted by default. Only the allow-listed package, or systemui
        // notifications with an allow-listed tag, pass.
        if (sbn == null) {
            return false;
        }
        boolean muted = true;
        final String pkgName = sbn.getPackageName();
        final String tag = sbn.getTag();
        if (whiteListInESportMode.contains(pkgName)) {
            if (DBG) Log.d(TAG, "not mute in esport pkg: " + pkgName);
            muted = false;
        } else if ("com.android.systemui".equals(pkgName) &&
                whiteListTagInSystemUI.contains(tag)) {
            if (DBG) Log.d(TAG, "not mute in esport tag: " + tag);
            muted = false;
        }
        return muted;
    }

    /**
     * Messages are handled one at a time on a dedicated thread. arg1 carries the user id, and the
     * Bundle keys "PKG" and "CONTEXT_PKG" carry the target and caller packages.
     */
    private void initHandler() {
        if (DBG_LOGV) Log.v(TAG,"initHandler");
        HandlerThread onePlusCallBlockManagerThread = new HandlerThread("onePlusCallBlockManagerThread");
        onePlusCallBlockManagerThread.start();
        mHandler = new Handler(onePlusCallBlockManagerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String pkgName = null;
                String contextPkgName = null;
                Bundle arguments = msg.getData();
                if (arguments != null) {
                    pkgName = arguments.getString("PKG");
                    contextPkgName = arguments.getString("CONTEXT_PKG");
                }

                switch (msg.what) {
                    case CMD_POP_REMOVE:
                        hideView(msg.arg1, pkgName);
                        break;
                    case CMD_CLICK_INCALL:
                        // The tapped marker is cleared before the relaunch check, so a later start
                        // from the same app can prompt again.
                        mInCallClickedPackage = null;
                        checkLaunchedApp(contextPkgName, pkgName, msg.arg1);
                        break;
                    case CMD_FETCH_CONFIG:
                        resolveAdditionalConfig(IM_CONFIG_NAME);
                        break;
                }
            }
        };
    }

    /**
     * Replaces the shared snapshot. On failure the previous snapshot stays in use.
     */
    public void updatePis() {
        if (DBG) Log.i(TAG, "updatePis");
        try {
            final IActivityManager iAm = ActivityManager.getService();
            mPis = iAm.getRunningAppProcesses();
        } catch (Exception ex) {
            Log.w(TAG, "updatePis error:", ex);
        }
    }

    /**
     * Only intents with an explicit component can match. Implicit intents always return false.
     */
    public boolean needUpdate(Intent intent) {
        if (intent.getComponent() != null)
            return mImComponentLists.containsValue(intent.getComponent().toShortString());
        else
            return false;
    }

    /**
     * The three state constants name values of driving_mode_state, but isInDrivingMode only tests
     * for a value above zero. A null context counts as not driving.
     */
    private static class DrivingMode {

        public static final int STATE_DRIVING_MODE_OFF = 0;
        public static final int STATE_DRIVING_MODE_ON_HOME = 1;
        public static final int STATE_DRIVING_MODE_ON_FLOAT = 2;

        private static final String DRIVING_STATE_SETTINGS_KEY = "driving_mode_state";

        public static boolean isInDrivingMode(Context context) {
            if (null == context) {
                return false;
            }

            return (Settings.Secure.getInt(context.getContentResolver(),
                    DRIVING_STATE_SETTINGS_KEY, 0) > 0);
        }

    }
}
