/*
 * Tracks which activity is resumed and, after a short delay, writes per-user system settings that
 * switch game, e-sport, reading and gamut behaviour, based on app-op checks on the resumed app.
 * The outer class keeps one static OemSceneModeActivityStack and static helpers for keyguard,
 * user-switch and permission-dialog handling; the keyguard and user-switch helpers turn the
 * scene-changing monitor of an external service on or off. On resume, startEvaluateSceneModes
 * filters out keyguard, screen-off, same-app and already-evaluated cases, then queues delayed
 * messages on mH; stopEvaluateSceneModes removes those pending messages on pause, so a quick
 * switch writes nothing. The static fields sProactivePausedActivity and sSceneEvaluatedActivity
 * carry state from pause calls to resume calls. A read-mode reminder notification is scheduled
 * after a longer delay, and its actions come back through a broadcast receiver. init must run
 * before anything that uses mH or mContext.
 */
package com.android.server.wm;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.AppOpsManagerExt;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.OpFeatures;
import android.util.Slog;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.internal.statusbar.IStatusBarService;
import com.android.server.am.ActivityManagerService;
import com.ixlalor.R;
import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;
import com.ixlalor.android.server.scene.ESportMode;
import com.ixlalor.android.server.scene.OemSceneModeController;
import com.ixlalor.os.IOnePlusExService;

import java.util.ArrayList;
import java.util.List;

public final class OemSceneModeAmHelper {
    /**
     * Feature gate read once at class load. When it is false, every method that tests it returns
     * without writing settings, queuing messages or calling the external service.
     */
    private static final boolean IS_SCENE_MODES_FEATURED = OpFeatures.isSupport( new int[] { 24 });
    private static final String TAG = "OemSceneModeAmHelper";
    public static final boolean DBG = Build.IS_DEBUGGABLE;
    /**
     * Binder proxy looked up lazily by the keyguard and user-switch helpers on first use, then
     * reused by all three of them.
     */
    private static IOnePlusExService sOemExSvc;
    /**
     * Whether the monitor was last asked to run. handleShowOrOccludedChanged compares against it
     * so that a repeated keyguard state does not repeat the remote call.
     */
    private static boolean sSceneChangingMonitorStarted;

    /**
     * The single shared instance. The static helpers reach its state through
     * getSceneModeActivityStack, and its handler and context stay null until init is called on it.
     */
    static OemSceneModeActivityStack mSceneModeActivityStack = new OemSceneModeActivityStack();
    /**
     * Component names of every activity that answers a permission-request intent. Null means not
     * yet queried; the list is built on the first shouldIgnoreSceneEvaluation call and never
     * rebuilt.
     */
    private static ArrayList<ComponentName> sIgnoreSceneEvaluationApps = null;

    public static OemSceneModeActivityStack getSceneModeActivityStack() {
        return mSceneModeActivityStack;
    }

    /**
     * Holds the mutable scene state: the game and e-sport key lists, the current game, the
     * notification tag and the handler. The start and stop methods only queue or cancel messages,
     * and the settings writes they lead to run later on mH's looper through handleSceneMessage.
     * The gamut write is the exception: it happens inline.
     */
    public static class OemSceneModeActivityStack {

        private static final String TAG = "OemSceneModeActivityStack";
        private static final String OP_CAMERA_PACKAGE_NAME = "com.ixlalor.camera";
        private static final String OP_GALLERY_PACKAGE_NAME = "com.ixlalor.gallery";
        private static final String OP_PRIME_PACKAGE_NAME = "com.amazon.avod.thirdpartyclient";
        private static final String OP_NETFLIX_PACKAGE_NAME = "com.netflix.mediaclient";
        private static final String VALUE_FORCE_OFF = "force-off";
        private static final String VALUE_FORCE_ON = "force-on";
        private static final String VALUE_FORCE_ON_COLOR = "force-on-color";
        private static final String VALUE_OFF = "0";
        private static final String VALUE_ON = "1";
        /**
         * Codes written as a raw integer into temp_disable_scene_screen_effect. IGNORE (-1) means
         * no write is queued; NONE, ALL and READ are the values actually stored.
         */
        private static final int ARG_DISABLE_SCENE_SCREEN_EFFECT_IGNORE = -1;
        private static final int ARG_DISABLE_SCENE_SCREEN_EFFECT_NONE = 0;
        private static final int ARG_DISABLE_SCENE_SCREEN_EFFECT_ALL = 1;
        private static final int ARG_DISABLE_SCENE_SCREEN_EFFECT_READ = 2;
        /**
         * Delay in milliseconds before a queued game or read evaluation runs. A pause inside this
         * window removes it in stopEvaluateSceneModes, so a resume quickly followed by a pause
         * writes no setting.
         */
        private static final int EVALUATE_MODE_DELAYED = 500;
        private static final int EVALUATE_READ_MODE_MSG = 108;
        private static final int EVALUATE_GAME_MODE_MSG = 109;
        private static final int UPDATE_SCREEN_SCREEN_EFFECT_DISABLED_MSG = 110;
        /**
         * Public so that the outer handleStopMonitorPassive can remove a pending read-mode
         * reminder from mH.
         */
        public static final int EVALUATE_READ_MODE_NOTIFICATION_MSG = 111;
        private static IStatusBarService mStatusBarService;

        /**
         * Set when an activity pauses with nothing resuming in its place, and cleared by any other
         * pause. It lets a later resume inside the same app still be evaluated instead of being
         * skipped as an in-app jump.
         */
        private static ActivityRecord sProactivePausedActivity = null;
        /**
         * Last activity for which evaluation messages were queued. It is reset to null whenever
         * pending messages are removed or read mode is enabled from the notification, so the next
         * resume evaluates again.
         */
        private static ActivityRecord sSceneEvaluatedActivity = null;
        int mSceneMode = 0;

        public static final int ARG_SCENE_MODE_OFF = 0;
        public static final int ARG_SCENE_MODE_ON = 1;

        public static final int SCENE_MODE_NORMAL = 0;
        public static final int SCENE_MODE_GAME = 1;
        public static final int SCENE_MODE_ESPORTS = 2;

        private Context mContext;
        private AlertDialog mReadModeAlertDialog;
        /**
         * Key made of the package name followed by the uid, e.g. package "pkg" with uid 10123
         * gives "pkg10123". It is null while the resumed app is not a game.
         */
        private String mCurrentGameMode = null;
        /**
         * True while e-sport mode should persist. putSceneMode sets it for apps launched from the
         * tool box package, and leaving to home or recents clears it.
         */
        private boolean mKeepESportMode = false;
        private String mESportModePackage = null;
        /**
         * Keys of games entered in game mode and not yet left. The contains check before each add
         * keeps the keys unique, so a single remove fully clears a key.
         */
        private ArrayList<String> mLastGameModePackages = new ArrayList<String>();
        /**
         * Keys of games resumed while e-sport mode was kept. When a key is removed here, the
         * e-sport exit toast is shown.
         */
        private ArrayList<String> mLastESportModePackages = new ArrayList<String>();
        private Task mActivityStack;
        private ActivityTaskSupervisor mActivityStackSupervisor;
        /** The scene messages' handler, on the activity task manager's H looper. */
        private Handler mH;
        /**
         * True while the guideline for that orientation has not been shown yet. It is loaded from
         * settings with a default of 1, and cleared in memory once a strong guide is sent.
         */
        private boolean mIsFirstShowPortToolBoxGuideline;
        private boolean mIsFirstShowLandToolBoxGuideline;
        /**
         * Makes sure the read-mode receiver is registered at most once. It is only read and
         * written inside the runnable posted to the task manager handler.
         */
        private boolean mReadModeReceiverRegistered = false;
        private String mCurrentGamePackage = null;
        /**
         * Fetched lazily in createNotificationChannel and null until the first reminder is built.
         * packageChanged checks for null; cancelNotification runs only after a reminder exists.
         */
        private static NotificationManager mNotificationManager;
        /**
         * Static and null-checked, so the content observer is created and registered only on the
         * first init. Its change callback reloads the flags of the instance that created it.
         */
        private static GameModeToolBoxContentObserver mGameModeObserver = null;

        /**
         * Must be called before any evaluation, because it creates mH and sets mContext. The
         * messages are handled on the looper of the task manager's handler.
         */
        public void init(Task acs, ActivityTaskSupervisor acss) {
            mActivityStack = acs;
            mActivityStackSupervisor = acss;
            mH = new Handler(mActivityStack.mAtmService.mH.getLooper(), this::handleSceneMessage);
            mContext = mActivityStackSupervisor.mService.mContext;
            if (mGameModeObserver == null) {
                mGameModeObserver = new GameModeToolBoxContentObserver(mContext, mActivityStack.mAtmService.mH);
                // The observer registration and the first load are posted, so they run on the task
                // manager handler's thread rather than the caller's.
                mActivityStack.mAtmService.mH.post(new Runnable() {
                    @Override
                    public void run() {
                        mContext.getContentResolver().registerContentObserver(
                                Settings.System.getUriFor(
                                    "first_show_port_tool_box_guideline"), false,
                                    mGameModeObserver, UserHandle.USER_ALL);

                        mContext.getContentResolver().registerContentObserver(
                                Settings.System.getUriFor(
                                    "first_show_land_tool_box_guideline"), false,
                                    mGameModeObserver, UserHandle.USER_ALL);

                        // Initial load, so that both flags match the settings before any change is
                        // reported.
                        loadToolBoxGuidelineParams();
                    }
                });
            }
        }

        /**
         * What the OEM ActivityTaskManagerService's H did with the scene messages, on its looper
         * (15's H has no case for them).
         */
        private boolean handleSceneMessage(Message msg) {
            switch (msg.what) {
                case EVALUATE_READ_MODE_MSG:
                    handleEvaluateReadMode(msg.arg1);
                    return true;
                case EVALUATE_GAME_MODE_MSG:
                    // E-sport mode is enabled only when game mode is on and arg2 asks for
                    // e-sports; an off message always passes false for both.
                    handleEvaluateGameMode(msg.arg1 == ARG_SCENE_MODE_ON,
                            msg.arg1 == ARG_SCENE_MODE_ON && msg.arg2 == SCENE_MODE_ESPORTS);
                    return true;
                case UPDATE_SCREEN_SCREEN_EFFECT_DISABLED_MSG:
                    updateDisableSceneScreenEffectFlag(msg.arg1);
                    return true;
                case EVALUATE_READ_MODE_NOTIFICATION_MSG:
                    sendReadModeNotification((ActivityRecord) msg.obj);
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Content observer whose change callback reloads both guideline flags. The context
         * argument is not used.
         */
        public class GameModeToolBoxContentObserver extends ContentObserver {
            public GameModeToolBoxContentObserver(Context context, Handler handler) {
                super(handler);
            }

            @Override
            public void onChange(boolean selfChange) {
                loadToolBoxGuidelineParams();
            }
        }

        /**
         * Reads the current user's values. A value of 1, or a missing setting (default 1), gives
         * true; any other value gives false. For example, a stored 0 makes
         * handleShowToolBoxGuideline send the weak guide for that orientation.
         */
        public void loadToolBoxGuidelineParams() {
            mIsFirstShowPortToolBoxGuideline = 1 ==  Settings.System.getIntForUser(
                    mContext.getContentResolver(), "first_show_port_tool_box_guideline",
                    1, UserHandle.USER_CURRENT);
            mIsFirstShowLandToolBoxGuideline = 1 ==  Settings.System.getIntForUser(
                    mContext.getContentResolver(), "first_show_land_tool_box_guideline",
                    1, UserHandle.USER_CURRENT);

            if (DBG) Slog.d(TAG, "loadToolBoxGuidelineParams(): port="
                    + mIsFirstShowPortToolBoxGuideline + ", land=" + mIsFirstShowLandToolBoxGuideline);
        }

        /**
         * Maps the resumed package to a disable mode and queues its write. The two video packages
         * disable all effects, the camera and gallery packages disable the read effect, and any
         * other package gets NONE. Nothing is written when the activity is a resolver or
         * permission-request screen, so such a dialog does not reset the flag of the app under it.
         */
        public void updateSceneScreenEffectFlag(ActivityManagerService ams, ActivityRecord r) {
            if (!IS_SCENE_MODES_FEATURED) return;
            if (r == null) return;
            if (ams == null) return;

            // Video apps disable all scene screen effects, camera and gallery disable the read effect
            int disableScreenEffectMode = ARG_DISABLE_SCENE_SCREEN_EFFECT_IGNORE;
            switch (r.packageName){
                case OP_PRIME_PACKAGE_NAME:
                case OP_NETFLIX_PACKAGE_NAME:
                    disableScreenEffectMode = ARG_DISABLE_SCENE_SCREEN_EFFECT_ALL;
                    break;
                case OP_CAMERA_PACKAGE_NAME:
                case OP_GALLERY_PACKAGE_NAME:
                    disableScreenEffectMode = ARG_DISABLE_SCENE_SCREEN_EFFECT_READ;
                    break;
                default:
                    disableScreenEffectMode = ARG_DISABLE_SCENE_SCREEN_EFFECT_NONE;
                    break;
            }

            boolean ignore = shouldIgnoreSceneEvaluation(ams.mActivityTaskManager, r);
            if (ignore) {
                if (DBG) {
                    Slog.d(TAG, "[scene] don't update the scene screen effect flag when permission dialog shown");
                }
                return;
            }

            if (disableScreenEffectMode != ARG_DISABLE_SCENE_SCREEN_EFFECT_IGNORE) {
                updateSceneScreenEffectFlag(disableScreenEffectMode);
            }
        }

        /**
         * Posted with no delay, so the integer write runs on mH's looper in order with the other
         * scene messages.
         */
        public void updateSceneScreenEffectFlag(int disableScreenEffectMode) {
            Message msg = mH.obtainMessage(UPDATE_SCREEN_SCREEN_EFFECT_DISABLED_MSG);
            msg.arg1 = disableScreenEffectMode;
            mH.sendMessage(msg);
        }

        /**
         * Called on pause. It records a pause that has no successor, then cancels pending game and
         * read evaluations unless the switch stays within the same package and uid. For example,
         * pausing A with toActivity null sets sProactivePausedActivity to A.
         */
        public void stopEvaluateSceneModes(ActivityRecord fromActivity, ActivityRecord toActivity) {
            if (!IS_SCENE_MODES_FEATURED) return;

            if (DBG) {
                Slog.d(TAG, "[scene] pause from = " + fromActivity + ", to = " + toActivity);
            }

            if (fromActivity != null && toActivity == null) {
                sProactivePausedActivity = fromActivity;
            } else {
                sProactivePausedActivity = null;
            }

            // A switch inside the same app keeps the pending evaluation, because the result would
            // be the same.
            if (isSamePackageAndUid(fromActivity, toActivity)) {
                if (DBG) {
                    Slog.d(TAG, "[scene] Don't ignore the scene evaluation for quickly activity transition inside app");
                }
                return;
            }

            // Clearing the evaluated marker along with the removed message makes the next resume
            // of the same app evaluate again, instead of being skipped at the already-evaluated
            // check.
            if (mH.hasMessages(EVALUATE_READ_MODE_MSG)) {
                mH.removeMessages(EVALUATE_READ_MODE_MSG);
                sSceneEvaluatedActivity = null;
            }
            if (mH.hasMessages(EVALUATE_GAME_MODE_MSG)) {
                mH.removeMessages(EVALUATE_GAME_MODE_MSG);
                sSceneEvaluatedActivity = null;
            }
        }

        /**
         * Gamut setting written inline. If op 1004 is allowed, the value is forced to 1. Otherwise
         * the current value is read and only a 1 is reset to 0, so other values are written back
         * unchanged. For example, 2 stays 2 and 1 becomes 0.
         */
        public void startEvaluateGamutMode(ActivityRecord prev, ActivityRecord r) {
            boolean isGameModeApp = AppOpsManagerExt.checkOpNoThrow(mActivityStackSupervisor.mService.getAppOpsManager(), 1004, r.info.applicationInfo.uid,
                    r.packageName) == AppOpsManager.MODE_ALLOWED;
            int mGamutMapping;
            if (isGameModeApp){
                ContentResolver resolver = mContext.getContentResolver();
                //enter gameMode, always 1
                Settings.Secure.putIntForUser(resolver, "op_gamut_mapping_mode", 1,
                        UserHandle.USER_CURRENT);
            } else {
                //exit gameMode, reset mode 1 to 0
               mGamutMapping = Settings.Secure.getIntForUser(mContext.getContentResolver(),
                        "op_gamut_mapping_mode", 0, UserHandle.USER_CURRENT);
                if (mGamutMapping == 1){
                   mGamutMapping = 0;
                }
                Settings.Secure.putIntForUser(mContext.getContentResolver(),
                        "op_gamut_mapping_mode", mGamutMapping, UserHandle.USER_CURRENT);
            }
            if (DBG) {
                Slog.d(TAG, "[scene] evaluateGamutMode : "  + r.packageName + ", isGameModeApp = "
                        + isGameModeApp);
            }
        }

        /**
         * Updates the game and e-sport key lists for the resumed app, picks at most one exit
         * toast, records the current game, and then queues the delayed game-mode message. All keys
         * are package name plus uid, so one package under two uids is tracked twice.
         */
        public void startEvaluateGameMode(ActivityRecord prev, ActivityRecord r) {
            boolean isGameModeApp = AppOpsManagerExt.checkOpNoThrow(mActivityStackSupervisor.mService.getAppOpsManager(), 1004, r.info.applicationInfo.uid,
                    r.packageName) == AppOpsManager.MODE_ALLOWED;

            boolean showExitGameModeToast = false;
            boolean showExitESportModeToast = false;

            if (isGameModeApp) {
                if (!mLastGameModePackages.contains(r.packageName + r.info.applicationInfo.uid)) {
                    mLastGameModePackages.add(r.packageName + r.info.applicationInfo.uid);
                }
            } else {
                // Going to home or recents ends any kept e-sport mode, so the message queued below
                // will carry SCENE_MODE_GAME.
                if (r.isActivityTypeHome() || r.isActivityTypeRecents()) {
                    mKeepESportMode = false;
                    mESportModePackage = null;
                }

                // remove returns true only if this key had entered game mode, so the exit toast
                // appears only when a known game is left for a non-game app.
                boolean hasPackage = mLastGameModePackages.remove(r.packageName + r.info.applicationInfo.uid);
                if (hasPackage) {
                    showExitGameModeToast = true;
                }
            }

            // While e-sport mode is kept, each game resumed joins the e-sport list. Any other
            // resume drops its key, and a drop triggers the e-sport exit toast.
            if (isGameModeApp && mKeepESportMode) {
                if (!mLastESportModePackages.contains(r.packageName + r.info.applicationInfo.uid)) {
                    mLastESportModePackages.add(r.packageName + r.info.applicationInfo.uid);
                }
            } else {
                boolean hasPackage = mLastESportModePackages.remove(r.packageName + r.info.applicationInfo.uid);
                if (hasPackage) {
                    showExitESportModeToast = true;
                }
            }

            // The e-sport toast takes precedence, so a single resume never shows both toasts.
            if (showExitESportModeToast) {
                showToast(SCENE_MODE_ESPORTS, isGameModeApp);
            } else if (showExitGameModeToast) {
                showToast(SCENE_MODE_GAME, isGameModeApp);
            }

            if (isGameModeApp) {
                mCurrentGameMode = r.packageName + r.info.applicationInfo.uid;
                mCurrentGamePackage = r.packageName;
            } else {
                mCurrentGameMode = null;
                mCurrentGamePackage = null;
            }

            Message gameMsg = mH.obtainMessage(EVALUATE_GAME_MODE_MSG);
            String gameMode = r.packageName + r.getUid();
            if (DBG) {
                Slog.d(TAG, "[scene] evaluateGameModes : isGameModeApp="+isGameModeApp);
            }
            gameMsg.arg1 = isGameModeApp ? ARG_SCENE_MODE_ON : ARG_SCENE_MODE_OFF;
            // arg2 reflects mKeepESportMode even when game mode is off; handleSceneMessage then
            // ignores it.
            gameMsg.arg2 = mKeepESportMode ? SCENE_MODE_ESPORTS : SCENE_MODE_GAME;
            Slog.d(TAG, "[scene] evaluateGameModes :  gameMsg.arg1="+gameMsg.arg1+" gameMsg.arg2="+gameMsg.arg2);
            // Delayed so that stopEvaluateSceneModes can remove it if the app is paused within
            // EVALUATE_MODE_DELAYED.
            mH.sendMessageDelayed(gameMsg, EVALUATE_MODE_DELAYED);
            if (DBG) {
                Slog.d(TAG, "[scene] evaluateGameModes : "  + r.packageName + ", isGameModeApp = "
                        + isGameModeApp);
            }
        }

        /**
         * The raw mode of op 1003 travels as arg1, and handleEvaluateReadMode maps it to a setting
         * string. The reminder timer is restarted only when the package differs from the last
         * evaluated one, so resuming the same package again leaves a pending reminder running.
         */
        public void startEvaluateReadingMode(ActivityRecord prev, ActivityRecord r) {
            if (shouldIgnoreSceneEvaluation(mActivityStackSupervisor.mService, r)) {
                if (DBG) {
                    Slog.d(TAG, "[scene] Ignore the read mode evaluation for: " + r.mActivityComponent);
                }
                return;
            }
            int readMode = AppOpsManagerExt.checkOpNoThrow(mActivityStackSupervisor.mService.getAppOpsManager(), 1003, r.info.applicationInfo.uid,
                    r.packageName);
            Message readMsg = mH.obtainMessage(EVALUATE_READ_MODE_MSG);
            readMsg.arg1 = readMode;
            mH.sendMessageDelayed(readMsg, EVALUATE_MODE_DELAYED);

            if (OemSceneModeController.IS_COLOR_READ_MODE_ENABLED
                    && (OemSceneModeController.sLastEvaluatePackage == null
                            || !OemSceneModeController.sLastEvaluatePackage.equals(r.packageName))) {
                OemSceneModeController.sLastEvaluatePackage = r.packageName;

                // Any reminder pending for the previous package is dropped before deciding whether
                // to schedule one for this package.
                mH.removeMessages(EVALUATE_READ_MODE_NOTIFICATION_MSG);
                // A reminder is scheduled only when the op is MODE_IGNORED, manual read mode is
                // off, and the package is on the read-mode app list. sendReadModeNotification
                // checks the first two conditions again when the reminder fires.
                if (readMode == AppOpsManager.MODE_IGNORED && !OemSceneModeController.isReadModeOn(
                            OemSceneModeController.getReadModeManualState())
                        && OemSceneModeController.sReadModeAppdList.contains(r.packageName)) {
                    Slog.d(TAG, "ReadMode2: start check for read mode app: " + r.packageName);
                    mH.sendMessageDelayed(
                            mH.obtainMessage(EVALUATE_READ_MODE_NOTIFICATION_MSG, r),
                            OemSceneModeController.READ_MODE_NOTIFICATION_DURATION);
                }
            }
            if (DBG) {
                Slog.d(TAG, "[scene] evaluateReadModes: "  + r.packageName +
                        ", readMode=" + readMode +
                        " sLastEvaluatePackage=" + OemSceneModeController.sLastEvaluatePackage);
            }
        }

        /**
         * Main resume entry point. setFront is reported first; then the keyguard, in-app jump,
         * screen-off, already-evaluated and quick-reply checks can each stop evaluation. Only if
         * all of them pass is the activity marked as evaluated and the three evaluations started.
         */
        public void startEvaluateSceneModes(ActivityRecord prev, ActivityRecord r) {
            if (!IS_SCENE_MODES_FEATURED) return;
            if (r == null) return;
            if (r.info != null && r.app != null && r.info.applicationInfo != null) {
                // Reported before any filtering, so it runs even for resumes that are skipped
                // below. It requires info, app and applicationInfo to be non-null.
                OpUtilInjector.setFront(r.info.name, r.packageName, r.info.applicationInfo.uid, r.app.getPid());
            }

            // Ignore the scene evaluation when lock screen showing
            if (mActivityStackSupervisor.getKeyguardController().isKeyguardShowing(
                    mActivityStack.getDisplayId() != -1 ? mActivityStack.getDisplayId() :  Display.DEFAULT_DISPLAY)) {
                if (DBG) {
                    Slog.d(TAG, "[scene] Ignore scene evaluation when lock screen showing");
                }
                return;
            }

            if (DBG) {
                Slog.d(TAG, "[scene] resume from : " + prev + ", to = " + r + ", proactive paused activity: " + sProactivePausedActivity
                        + ", ever evalated activity: " + sSceneEvaluatedActivity);
            }

            // Don't evaluate scene modes for cross-activity transition inside application
            if (prev != r && isSamePackageAndUid(prev, r) && prev != sProactivePausedActivity) {
                if (DBG) {
                    Slog.d(TAG, "[scene] Jump to the same application as last one, don't evaluate mode");
                }
                return;
            }

            // The global lock is held only for the sleep check. If the keyguard is going away,
            // evaluation proceeds even though the service still reports sleeping.
            synchronized (mActivityStackSupervisor.mService.mGlobalLockWithoutBoost) {
                if (mActivityStackSupervisor.mService.isSleepingLocked()
                        && !mActivityStackSupervisor.mService.mKeyguardController.isKeyguardGoingAway(Display.DEFAULT_DISPLAY)) {
                    if (DBG) {
                        Slog.d(TAG, "[scene] Ignore scene evaluation while screen off");
                    }
                    return;
                }
            }

            // If the same app was already evaluated, and that evaluation was not for the activity
            // paused with no successor, it is skipped. A null marker never matches, so a cleared
            // marker always lets evaluation through.
            if (sSceneEvaluatedActivity != sProactivePausedActivity && isSamePackageAndUid(sSceneEvaluatedActivity, r)) { // otherwise, no prev or proactively paused activity
                if (DBG) {
                    Slog.d(TAG, "[scene] Activity evaluated, don't evaluate mode");
                }
                return;
            }

            // Don't evaluate scene modes for QuickReply
            if (OpQuickReplyInjector.isQuickReplyRunning()) {
               if (DBG) {
                   Slog.d(TAG, "QuickReplyRunning, don't evaluate mode");
               }
               return;
            }

            // Marked before the messages are queued, so further resumes of the same app are
            // skipped until the marker is cleared.
            sSceneEvaluatedActivity = r;

            // Game and reading each queue a delayed message on mH, while gamut writes its setting
            // right away.
            startEvaluateGameMode(prev, r);
            startEvaluateReadingMode(prev, r);
            startEvaluateGamutMode(prev, r);
        }

        /**
         * False when either record is null or lacks application info; otherwise compares uid and
         * package name. Both records must have a non-null info.
         */
        private boolean isSamePackageAndUid(ActivityRecord r1, ActivityRecord r2) {
            return r1 != null && r2 != null
                    && r1.info.applicationInfo != null && r2.info.applicationInfo != null
                    && r1.info.applicationInfo.uid == r2.info.applicationInfo.uid
                    && r1.packageName.equals(r2.packageName);
        }

        /**
         * MODE_ALLOWED maps to force-on, and mode 2 maps to force-on-color only when color read
         * mode is enabled. Every other mode, including ignored and default, maps to force-off and
         * is written as a string for the current user.
         */
        public void handleEvaluateReadMode(int mode) {
            ContentResolver resolver = mContext.getContentResolver();
            String forceSettings = VALUE_FORCE_OFF;
            if (mode == AppOpsManager.MODE_ALLOWED) {
                forceSettings = VALUE_FORCE_ON;
            } else if (OemSceneModeController.IS_COLOR_READ_MODE_ENABLED &&
                    mode == 2) {
                forceSettings = VALUE_FORCE_ON_COLOR;
            }

            Settings.System.putStringForUser(resolver, "rading_mode_status_auto",
                    forceSettings, UserHandle.USER_CURRENT);

            if (DBG) {
                Slog.d(TAG, "[scene] handleEvaluateReadMode enabled: " + forceSettings);
            }
        }

        /**
         * Writes "1" or "0" for game mode, then sets e-sport mode with the second argument false.
         * gameModeShowToolBox later reads that same string.
         */
        public void handleEvaluateGameMode(boolean enabled, boolean enabledESportMode) {
            ContentResolver resolver = mContext.getContentResolver();
            Settings.System.putStringForUser(resolver, "game_mode_status",
                    enabled ? VALUE_ON : VALUE_OFF, UserHandle.USER_CURRENT);
            ESportMode.getInstance(mContext).setEnable(enabledESportMode, false);
            if (DBG) {
                Slog.d(TAG, "[scene] handleEvaluateGameMode enabled: " + enabled);
            }
        }

        /**
         * Rotations 0 and 180 count as portrait. The first show in each orientation sends the
         * strong guide and clears only the in-memory flag, so a later reload from settings can
         * restore it. With no display, nothing is sent.
         */
        public void handleShowToolBoxGuideline() {
            Display display = mContext.getDisplay();
            if (display != null) {
                final int rotation = display.getRotation();
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                    if (mIsFirstShowPortToolBoxGuideline) {
                        mIsFirstShowPortToolBoxGuideline = false;
                        showToolBoxGuideline(true);
                    } else {
                        showToolBoxGuideline(false);
                    }
                } else {
                    if (mIsFirstShowLandToolBoxGuideline) {
                        mIsFirstShowLandToolBoxGuideline = false;
                        showToolBoxGuideline(true);
                    } else {
                        showToolBoxGuideline(false);
                    }
                }
            }
        }

        /**
         * Starts the tool box remote service as the current user, with the strong or weak guide
         * action.
         */
        private void showToolBoxGuideline(boolean isStrong) {
            if (Build.IS_DEBUGGABLE) Slog.v(TAG, "gameModeShowToolBox(): handle showToolBoxGuideline, isStrong="+isStrong);
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.ixlalor.gamespace",
                    "com.ixlalor.gamespace.service.RemoteService"));
            intent.setAction(isStrong ?
                "oneplus.intent.action.TOOLBOX_STRONG_GUIDE" : "oneplus.intent.action.TOOLBOX_WEAK_GUIDE");
            mContext.startServiceAsUser(intent, UserHandle.CURRENT);
        }

        /**
         * Used as both the channel id and the notification tag. Each new reminder overwrites it.
         */
        private String mNotificationTag;
        /**
         * Used by the reminder's content intent and by the receiver's go-to-settings branch. It
         * holds the intent built by the most recent reminder.
         */
        private Intent mSettingsIntent;
        /**
         * Runs when the reminder delay ends. It checks again that the op is still ignored and
         * manual read mode is still off, then resets the op to default and posts the reminder. The
         * tag is the fixed READ_MODE prefix plus package and uid, e.g. package "pkg" with uid
         * 10123 ends in "pkg10123".
         */
        public void sendReadModeNotification(ActivityRecord r) {
            if (!OemSceneModeController.IS_COLOR_READ_MODE_ENABLED) {
                // Don't show read mode notification when the feature is disabled
                return;
            }

            int readMode = AppOpsManagerExt.checkOpNoThrow(mActivityStackSupervisor.mService.getAppOpsManager(), 1003, r.info.applicationInfo.uid,
                    r.packageName);
            if (readMode != AppOpsManager.MODE_IGNORED) {
                Slog.i(TAG, "ReadMode2: skip notification due to read mode is changed:" + readMode);
                return;
            }
            if (OemSceneModeController.isReadModeOn(
                    OemSceneModeController.getReadModeManualState())) {
                Slog.i(TAG, "ReadMode2: skip notification due to read mode is manually on:"
                        + readMode);
                return;
            }

            Slog.i(TAG, "ReadMode2: START send read mode notification for " + r + " mode=" + readMode);

            // Once the op is MODE_DEFAULT rather than MODE_IGNORED, later evaluations of this app
            // fail the scheduling check, so this reminder is not scheduled for it again.
            AppOpsManagerExt.setMode(mActivityStackSupervisor.mService.getAppOpsManager(), 1003,
                    r.info.applicationInfo.uid, r.packageName, AppOpsManager.MODE_DEFAULT);

            mNotificationTag = "com.ixlalor.android.server.scene.READ_MODE - " + r.packageName + r.getUid();
            mSettingsIntent = new Intent("android.settings.OP_READING_MODE_SETTINGS");
            mSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);

            PackageManager pm = mContext.getPackageManager();
            ApplicationInfo aInfo = null;
            try {
                aInfo = pm.getApplicationInfo(r.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Slog.i(TAG, "ReadMode2: sendReadModeNotification get app info failed for " + r);
            }
            String appName = aInfo != null ?
                    pm.getApplicationLabel(aInfo).toString() : r.packageName;
            if (UserHandle.getUserId(r.getUid()) == 999) {
                appName = mContext.getString(R.string.display_app_name_in_dual_app_mode, appName);
            }
            final String message = mContext.getString(R.string.read_mode_notification_summary, appName);
            // Because the channel id equals the tag, each package and uid pair gets its own
            // channel, named after the app.
            createNotificationChannel(appName);

            // enable now
            Intent intent = new Intent("com.oem.intent.action.ENABLE_READ_MODE_NOW");
            intent.putExtra("packageName", r.packageName);
            intent.putExtra("uid", r.getUid());
            // Each PendingIntent takes a fresh request code from the shared counter, so with
            // FLAG_UPDATE_CURRENT one reminder's actions do not overwrite the extras of another's.
            PendingIntent pendingIntent  = PendingIntent.getBroadcast(mContext,
                    OemSceneModeController.sNextRequestCode++, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Action actionEnableReadModeNow =
                    new Notification.Action.Builder(com.android.internal.R.drawable.ic_settings,
                            mContext.getString(R.string.read_mode_enable_now), pendingIntent).build();

            // go read mode setting
            intent = new Intent("com.oem.intent.action.GO_READ_MODE_SETTINGS");
            intent.putExtra("packageName", r.packageName);
            intent.putExtra("uid", r.getUid());
            pendingIntent  = PendingIntent.getBroadcast(mContext, OemSceneModeController.sNextRequestCode++, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Action actionGoReadModeSettings =
                    new Notification.Action.Builder(com.android.internal.R.drawable.ic_settings,
                            mContext.getString(R.string.read_mode_go_setting), pendingIntent).build();
            final Notification.Builder builder = new Notification.Builder(mContext, mNotificationTag)
                    .setContentTitle(mContext.getString(R.string.read_mode_notification_title_hint))
                    .setContentText(message)
                    .setSmallIcon(R.drawable.ic_intl_notify_read)
                    .setColor(
                            mContext.getColor(com.android.internal.R.color.system_notification_accent_color))
                    .setStyle(new Notification.BigTextStyle().bigText(message))
                    .setAutoCancel(true)
                    .addAction(actionEnableReadModeNow)
                    .addAction(actionGoReadModeSettings)
                    .setContentIntent(PendingIntent.getActivity(mContext, 0,
                            mSettingsIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            // Receiver registration and posting run on the task manager handler.
            // mNotificationManager was already set by createNotificationChannel above, so it is
            // non-null here.
            mActivityStack.mAtmService.mH.post(new Runnable() {
                @Override
                public void run() {
                    IntentFilter intentfilter = new IntentFilter();
                    intentfilter.addAction("com.oem.intent.action.ENABLE_READ_MODE_NOW");
                    intentfilter.addAction("com.oem.intent.action.GO_READ_MODE_SETTINGS");
                    intentfilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    intentfilter.addAction(Intent.ACTION_SCREEN_OFF);
                    if (!mReadModeReceiverRegistered) {
                        mContext.registerReceiver(mBroadcastReceiver, intentfilter,
                                Context.RECEIVER_NOT_EXPORTED);
                        mReadModeReceiverRegistered = true;
                    }
                    mNotificationManager.notifyAsUser(mNotificationTag, 1023,
                            builder.build(), UserHandle.CURRENT);
                }
            });
            Slog.i(TAG, "ReadMode2: END send read mode notification for "  + readMode);
        }

        /**
         * Every action it receives, including close-system-dialogs and screen-off, dismisses an
         * open mode-choice dialog. Only the two reminder actions do more than that.
         */
        final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                Slog.d(TAG, "ReadMode2: onReceive: " + intent.getAction());
                if (mReadModeAlertDialog != null) {
                    mReadModeAlertDialog.dismiss();
                }

                if ("com.oem.intent.action.ENABLE_READ_MODE_NOW".equals(intent.getAction())) {
                    final String packageName = intent.getStringExtra("packageName");
                    // A missing uid extra reads as 0.
                    final int uid = intent.getIntExtra("uid", 0);
                    if (packageName == null) {
                        return;
                    }

                    cancelNotification(packageName, uid);

                    int readModeOptionManual = Settings.System.getIntForUser(
                            mContext.getContentResolver(),
                            "reading_mode_option_manual",
                            0,
                            UserHandle.USER_CURRENT);
                    // A manual option of 0 asks the user through a dialog, 1 enables MODE_ALLOWED,
                    // and 2 enables mode 2. Any other value does nothing beyond cancelling the
                    // reminder.
                    if (readModeOptionManual == 0) {
                        String[] items = { mContext.getString(R.string.read_mode_color),
                                mContext.getString(R.string.read_mode_common_mode) };

                        mReadModeAlertDialog = new AlertDialog.Builder(context,
                                R.style.OnePlus_Theme_Dialog_Alert)
                                .setTitle(mContext.getString(R.string.read_mode_title))
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Slog.i(TAG, "ReadMode2: dialog cancelled pkg=" + packageName);
                                    }
                                })
                                .setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The 'which' argument contains the index position
                                        // of the selected item
                                        if (which == 0) {
                                            enableReadModeNow(2, packageName, uid);
                                        } else if (which == 1) {
                                            enableReadModeNow(AppOpsManager.MODE_ALLOWED, packageName, uid);
                                        }
                                    }
                                }).create();
                        // A system dialog window type lets the dialog show from this non-activity
                        // context without an activity window token.
                        mReadModeAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
                        mReadModeAlertDialog.show();
                    } else if (readModeOptionManual == 1) {
                        enableReadModeNow(AppOpsManager.MODE_ALLOWED, packageName, uid);
                    } else if (readModeOptionManual == 2) {
                        enableReadModeNow(2, packageName, uid);
                    }
                } else if ("com.oem.intent.action.GO_READ_MODE_SETTINGS"
                        .equals(intent.getAction())) {
                    final String packageName = intent.getStringExtra("packageName");
                    final int uid = intent.getIntExtra("uid", 0);
                    cancelNotification(packageName, uid);

                    // mSettingsIntent was set by the sendReadModeNotification that built the
                    // reminder carrying this action.
                    context.startActivityAsUser(mSettingsIntent, UserHandle.CURRENT);
                }
            }
        };

        /**
         * Sets the op for the given uid and package, then clears the evaluated marker and
         * evaluates the last resumed activity with prev null. A null prev fails the in-app jump
         * check, so the resumed app gets a fresh read-mode write.
         */
        private void enableReadModeNow(int mode, String packageName, int uid) {
            Slog.i(TAG, "ReadMode2: enableReadModeNow pkg=" + packageName + " mode="  + mode);
            ActivityRecord resumedActivity = mActivityStackSupervisor.mService.mLastResumedActivity;
            AppOpsManagerExt.setMode(mActivityStackSupervisor.mService.getAppOpsManager(), 1003, uid, packageName, mode);
            // Make AMS to evaluate the read mode for resumed activity
            sSceneEvaluatedActivity = null;
            startEvaluateSceneModes(null, resumedActivity);
        }

        /**
         * Collapses the status bar panel, then cancels the reminder by the same tag format and id
         * 1023 that sendReadModeNotification used. The status bar proxy is looked up once and
         * cached. A collapse failure is only logged, and the cancel still happens.
         */
        private void cancelNotification(String packageName, int uid) {
            Slog.i(TAG, "ReadMode2: cancelNotification pkg=" + packageName + " uid="  + uid);

            if (mStatusBarService == null) {
                mStatusBarService = IStatusBarService.Stub.asInterface(
                    ServiceManager.getService(Context.STATUS_BAR_SERVICE));
            }

            try {
                mStatusBarService.collapsePanels();
            } catch (RemoteException ex) {
                Slog.w(TAG, "Failed to collapse notification panel, " + ex);
            }
            mNotificationManager.cancelAsUser("com.ixlalor.android.server.scene.READ_MODE - "
                    + packageName + uid, 1023, UserHandle.CURRENT);
        }

        /**
         * Reuses the channel if one already exists under the current tag. Otherwise it creates a
         * high-importance channel with no sound and no vibration. mNotificationManager is fetched
         * here on first use.
         */
        private void createNotificationChannel(String appName) {
            // Set channel info
            if (mNotificationManager == null) {
                mNotificationManager = (NotificationManager) mContext.getSystemService(
                        Context.NOTIFICATION_SERVICE);
            }

            NotificationChannel channel =
                    mNotificationManager.getNotificationChannel(mNotificationTag);
            if (channel != null) {
                channel.setBlockable(true);
            } else {
                final String nameChannel = "Enable Read Mode Notification for " + appName;
                channel = new NotificationChannel(mNotificationTag,
                        nameChannel, NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(false);
                channel.setSound(null, null);
                channel.setBlockable(true);
                mNotificationManager.createNotificationChannel(channel);
            }
        }

        /**
         * Writes the raw code (0, 1 or 2) for the current user; it runs on mH's looper.
         */
        public void updateDisableSceneScreenEffectFlag(int toDisableMode) {
            ContentResolver resolver = mContext.getContentResolver();
            Settings.System.putIntForUser(resolver, "temp_disable_scene_screen_effect", toDisableMode,
                    UserHandle.USER_CURRENT);
            if (DBG) {
                Slog.d(TAG, "[scene] updateDisableSceneScreenEffectFlag toDisableMode: " + toDisableMode);
            }
        }

        /**
         * Cancels any reminder for that package and uid. Before the first reminder,
         * mNotificationManager is null and nothing happens.
         */
        public void packageChanged(String packageName, int uid) {
            if (!OemSceneModeController.IS_COLOR_READ_MODE_ENABLED) return;

            if (mNotificationManager != null) {
                Slog.d(TAG, "ReadMode2: packageChanged pkg=" + packageName + " uid=" + uid);
                mNotificationManager.cancelAsUser("com.ixlalor.android.server.scene.READ_MODE - "
                        + packageName + uid, 1023, UserHandle.CURRENT);
            }
        }

        /**
         * Only x is checked, and y is ignored. The edge width comes from a portrait or landscape
         * dimension, and x must fall within that width of the left or right edge. Example: width
         * 1080 and edge 40 give true for x ≤ 40 or x ≥ 1040. With no display, it returns false.
         */
        private boolean isWithinGameModeToolBoxRegion(int x, int y) {
            int assistamtGestureWidth;
            Display display = mContext.getDisplay();
            if (display != null) {
                final int rotation = display.getRotation();
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                    assistamtGestureWidth = mContext.getResources().getDimensionPixelSize(
                            R.dimen.config_showRegionWidthWhenGameMode);
                } else {
                    assistamtGestureWidth = mContext.getResources().getDimensionPixelSize(
                            R.dimen.config_showRegionWidthWhenGameMode_L);
                }

                if (x <= assistamtGestureWidth
                    || x >= (display.getWidth() - assistamtGestureWidth)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Starts the game space tool box when game mode is on and the touch is near a screen edge.
         */
        public boolean gameModeShowToolBox(int positionX, int positionY) {
            ContentResolver resolver = mContext.getContentResolver();
            // Reads the string that handleEvaluateGameMode writes. An unset value is null and does
            // not match "1".
            String isOpen = Settings.System.getStringForUser(resolver, "game_mode_status", UserHandle.USER_CURRENT);
            if ("1".equals(isOpen) && isWithinGameModeToolBoxRegion(positionX, positionY)) {
                if (Build.IS_DEBUGGABLE) Slog.v(TAG, "gameModeShowToolBox(): startService for gamespace tool box");
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.ixlalor.gamespace",
                        "com.ixlalor.gamespace.service.RemoteService"));
                intent.setAction("oneplus.intent.action.FLOAT_TOOLBOX");
                intent.putExtra("RawX", positionX);
                intent.putExtra("RawY", positionY);
                mContext.startServiceAsUser(intent, UserHandle.CURRENT);
                return true;
            }
            return false;
        }

        /**
         * For an e-sport exit, the message differs depending on whether the new app is a game; a
         * game exit always uses the escape message. Any other exitMode leaves the title empty, and
         * nothing is shown. The toast is posted to the task manager handler, which gives Toast a
         * looper thread.
         */
        void showToast(int exitMode, boolean isGameMode) {
            String title = "";
            switch (exitMode) {
                case SCENE_MODE_ESPORTS:
                    title = mContext.getString(R.string.esport_mode_exit_by_game);
                    if (!isGameMode) {
                        title = mContext.getString(R.string.esport_mode_exit_by_escape);
                    }
                    break;
                case SCENE_MODE_GAME:
                    title = mContext.getString(R.string.esport_mode_exit_by_escape);
                    break;
            }

            final String toastText = title;
            mActivityStack.mAtmService.mH.post(new Runnable() {
                @Override
                public void run() {
                    if (!"".equals(toastText)) {
                        Toast toast = Toast.makeText(mContext, toastText, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            });
        }

        /**
         * Enabling adds the current game key and turns keep mode on only if the key is not already
         * listed. Disabling removes the key and always clears keep mode and its package.
         */
        public void updateESportModePackage (boolean enable) {
            if (enable) {
                if (!mLastESportModePackages.contains(mCurrentGameMode)) {
                    mLastESportModePackages.add(mCurrentGameMode);
                    mKeepESportMode = true;
                    mESportModePackage = mCurrentGamePackage;
                }
            } else {
                mLastESportModePackages.remove(mCurrentGameMode);
                mKeepESportMode = false;
                mESportModePackage = null;
            }
        }

        /**
         * Drops the current game from both lists, so the next resume of a non-game app shows no
         * exit toast, and clears all e-sport keep state.
         */
        public void exitGameModeByNotification() {
            mLastGameModePackages.remove(mCurrentGameMode);
            mLastESportModePackages.remove(mCurrentGameMode);
            mCurrentGameMode = null;
            mCurrentGamePackage = null;
            mKeepESportMode = false;
            mESportModePackage = null;
        }

        /**
         * When the tool box package launched the target, keep mode follows
         * esport_mode_gamingspace_enabled == 1. Otherwise, if keep mode is on and the target is
         * not that package, it stays on only when the target is the kept package or was launched
         * from it. Example: with G kept, an activity of G stays kept, while another app clears it.
         */
        public void putSceneMode(ActivityRecord target, ActivityRecord source) {
            ContentResolver resolver = mContext.getContentResolver();
            int eSportEnabled = Settings.System.getIntForUser(resolver, "esport_mode_gamingspace_enabled", 0, UserHandle.USER_CURRENT);

            // Keep e-sport mode for apps launched from game space, drop it when leaving that app
            if ("com.ixlalor.gamespace".equals(target.launchedFromPackage)) {
                if (eSportEnabled == 1) {
                    mKeepESportMode = true;
                    mESportModePackage = target.packageName;
                } else {
                    mKeepESportMode = false;
                    mESportModePackage = null;
                }
            } else if (!("com.ixlalor.gamespace".equals(target.packageName))
                    && mKeepESportMode) {
                if (mESportModePackage == null
                        || (!mESportModePackage.equals(target.packageName) && !mESportModePackage.equals(target.launchedFromPackage))) {
                    mKeepESportMode = false;
                    mESportModePackage = null;
                }
            }
        }
    }

    /**
     * The monitor should run whenever the keyguard is hidden or occluded: showing with no
     * occlusion gives false, and every other pair gives true. The remote call is made only when
     * that value changes.
     */
    public static void handleShowOrOccludedChanged(KeyguardController kc, boolean shoing, boolean occluded, ActivityTaskSupervisor acss) {
        if (IS_SCENE_MODES_FEATURED) {
            Slog.i(TAG, "[scene] handleShowOrOccludedChanged showing " + shoing + ", occluded " + occluded);

            boolean toMonitorSceneChanging = !shoing || occluded;
            if (toMonitorSceneChanging != sSceneChangingMonitorStarted) {
                try {
                    if (sOemExSvc == null) {
                        sOemExSvc = (IOnePlusExService) OneplusContextStub.queryInterface(
                                IOneplusContextStub.EStubType.oneplus_exservice);
                    }
                    sOemExSvc.monitorSceneChanging(!shoing || occluded);
                } catch (RemoteException e) {
                    Slog.e(TAG, "[scene] error while operating the scene mode controller: " + e);
                }
            }

            // Updated even when the remote call threw, so a failed call is not retried until the
            // keyguard state flips again.
            sSceneChangingMonitorStarted = toMonitorSceneChanging;

            if (kc.isKeyguardShowing(Display.DEFAULT_DISPLAY)) {
                // Passes ARG_SCENE_MODE_OFF, which is 0, whenever the default display's keyguard
                // is showing.
                OnePlusSceneManagerInjector.updateSceneScreenEffectFlag(OemSceneModeActivityStack.ARG_SCENE_MODE_OFF);
            }
        }
    }

    /**
     * The ignore list is built on the first call, even when r is null. It returns true for a
     * resolver activity class or for an exact component match with a permission-request handler,
     * and false for null.
     */
    public static boolean shouldIgnoreSceneEvaluation(ActivityTaskManagerService ams,
            ActivityRecord r) {
        if (sIgnoreSceneEvaluationApps == null) {
            sIgnoreSceneEvaluationApps = new ArrayList<ComponentName>();
            Intent permissionIntent = new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS);
            List<ResolveInfo> ris = ams.mContext.getPackageManager().queryIntentActivities(
                permissionIntent, 1114112);
            if (ris != null && !ris.isEmpty()) {
                for (ResolveInfo ri : ris) {
                    sIgnoreSceneEvaluationApps.add(ri.activityInfo.getComponentName());
                }
            }

            if (Build.IS_DEBUGGABLE) {
                Slog.d(TAG, "[scene] scene evaluation ignore list: ");
                if (!sIgnoreSceneEvaluationApps.isEmpty()) {
                    for (final ComponentName cn : sIgnoreSceneEvaluationApps) {
                        Slog.d(TAG, "[scene]    " + cn);
                    }
                } else {
                    Slog.d(TAG, "[scene]     Empty");
                }
            }
        }

        if (r == null) {
            return false;
        }

        if (ActivityRecord.isResolverActivity(r.mActivityComponent.getClassName())) {
            return true;
        }

        // If the activity is not treated as resolver, check if it is a permission dialog
        for (final ComponentName cn : sIgnoreSceneEvaluationApps) {
            if (cn != null && cn.equals(r.mActivityComponent)) {
                return true;
            }
        }

        return false;
    }

    // Disable scene button function which is used to lock apps
    public static void disableSceneButtonLockFeature(Context ctx, boolean toDisable) {
        if (IS_SCENE_MODES_FEATURED) {
            ContentResolver resolver = ctx.getContentResolver();
            Settings.System.putStringForUser(resolver, "temp_disable_scene_button_lcok_feature",
                toDisable ? "1" : "0", UserHandle.USER_CURRENT);
            if (DBG) {
                Slog.d(TAG, "[scene] updateSceneButtonLockFeature toDisable: " + toDisable);
            }
        }
    }

    // Switch to another user, so stop to monitor the scene changing
    public static void startUserSwitching() {
        // Asks the service to stop monitoring but leaves sSceneChangingMonitorStarted as it was.
        if (IS_SCENE_MODES_FEATURED) {
            Slog.i(TAG, "[scene] start switching user");
            try {
                if (sOemExSvc == null) {
                    sOemExSvc = (IOnePlusExService) OneplusContextStub.queryInterface(
                            IOneplusContextStub.EStubType.oneplus_exservice);
                }
                sOemExSvc.monitorSceneChanging(false);
            } catch (RemoteException e) {
                Slog.e(TAG, "[scene] error while operating the scene mode controller: " + e);
            }
        }
    }

    /**
     * Reloads the guideline flags for the new current user first, then asks the service to resume
     * monitoring. A RemoteException is only logged.
     */
    public static void endUserSwitching(ActivityManagerService ams) {
        if (IS_SCENE_MODES_FEATURED) {
            Slog.i(TAG, "[scene] end switching user");
            try {
                mSceneModeActivityStack.loadToolBoxGuidelineParams();

               if (sOemExSvc == null) {
                    sOemExSvc = (IOnePlusExService) OneplusContextStub.queryInterface(
                            IOneplusContextStub.EStubType.oneplus_exservice);
                }
                sOemExSvc.monitorSceneChanging(true);
            } catch (RemoteException e) {
                Slog.e(TAG, "[scene] error while operating the scene mode controller: " + e);
            }
        }
    }

    /**
     * Delegates to the shared instance, so it clears that instance's game and e-sport state.
     */
    public static void exitGameModeByNotification() {
        if (DBG) Slog.d(TAG, "clearGameModeRecord");
        getSceneModeActivityStack().exitGameModeByNotification();
    }

    /**
     * Removes any pending reminder and forgets the last evaluated package, so the next resume of
     * any package, even the same one, can schedule a new reminder. init must have run, because
     * this uses mH.
     */
    public static void handleStopMonitorPassive() {
        if (DBG) Slog.d(TAG, "ReadMode2: handleStopMonitorPassive");
        getSceneModeActivityStack().mH
            .removeMessages(OemSceneModeActivityStack.EVALUATE_READ_MODE_NOTIFICATION_MSG);
        OemSceneModeController.sLastEvaluatePackage = null;
    }

}
