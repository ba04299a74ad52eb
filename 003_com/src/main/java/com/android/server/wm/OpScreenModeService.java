/*
 * Chooses the display mode, a refresh rate and resolution pair, for the default display. It weighs
 * global settings, per-app requests, package rate lists and live conditions such as keyguard,
 * input method, audio recording and temporary direct rates. init() builds lookup tables from the
 * display's supported modes, reads settings, registers observers and calls publish last, which
 * sets mServiceReady so the guarded entry points stop returning early. App requests are stored on
 * each ActivityRecordExt and committed later by ScreenModeHandler messages. getPreferredModeId
 * maps one window to a mode id, updateGlobalModeId settles the final id, and many handler messages
 * end in requestTraversal so the mode is asked for again.
 */
package com.android.server.wm;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.OpFeatures;
import android.util.Slog;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.WindowManager;

import com.android.server.LocalServices;
import com.android.server.OnePlusUtil;
import com.android.server.backlight.OpBacklightManager;
import com.ixlalor.android.context.IOneplusContext;
import com.ixlalor.android.context.OneplusContext;
import com.ixlalor.android.screenmode.IOpScreenMode;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;
import com.ixlalor.iris.IOneplusIrisManager;
import com.ixlalor.iris.OpIrisWindowInfo;
import com.ixlalor.server.DynamicVsyncManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpScreenModeService extends IOpScreenMode.Stub implements IOpScreenModeService {
    /**
     * Verbose logging is on only for debuggable builds; the unconditional Slog calls below log
     * either way.
     */
    static final boolean DEBUG = Build.IS_DEBUGGABLE;
    static final String TAG = "ScreenModeService";

    /**
     * Global rate setting: FULLSPEED (0), SAVEPOWER (1) or AUTO (2). Any value other than AUTO
     * replaces per-app rates inside getModeRecord. The package receiver can force it to SAVEPOWER
     * for a while.
     */
    int mScreenRateSettings = REFRESH_RATE_AUTO;

    /**
     * Names whose configured rate also sets mFixedRate on the activity; filled only from the
     * forcemode online-config entry.
     */
    ArrayList<String> mForcedRateList = new ArrayList<>();
    /**
     * Rate overrides keyed by short component name or package name. Lookups and online-config
     * rewrites synchronize on the map itself.
     */
    HashMap<String, Integer> mFixedRatePackage = new HashMap<>();
    /**
     * Components that skip the delayed commit in setRefreshRate and apply their rate at once.
     */
    HashMap<String, Integer> mCtsRatePackage = new HashMap<>();

    Context mContext;
    WindowManagerService mService;
    ActivityTaskManagerService mAtmService;
    SettingsObserver mSettingsObserver;
    WindowManagerInternal mWindowManagerInternal;
    DisplayManager mDisplayManager;
    Display mDisplay;
    DisplayContent mDisplayContent;
    /**
     * One record per supported display mode, in getSupportedModes order.
     */
    ModeRecord[] mModeRecords;
    /**
     * Record for the display's mode at init; returned whenever no table entry matches a rate and
     * resolution pair.
     */
    ModeRecord mDefaultMode;
    /**
     * Key is (rateId << 4) | resolutionId. For example SAVEPOWER (1) at FHD (1) is key 17, and
     * FULLSPEED (0) at 2K (0) is key 0. Modes sharing both ids overwrite each other, so the last
     * one in getSupportedModes order wins.
     */
    private HashMap<Integer, ModeRecord> mParamsMap = new HashMap<>();
    /**
     * Mode id to record, used to read back the rate and resolution of a chosen mode id.
     */
    private HashMap<Integer, ModeRecord> mModeRecordMap = new HashMap<>();
    private final String deviceName = SystemProperties.get("vendor.product.device", "");
    /**
     * Panel default density; 450 and 600 select a different pair of DPI resource arrays in
     * ModeRecord.
     */
    private final int defaultDensity = SystemProperties.getInt("ro.sf.lcd_density", 450);
    /**
     * Density steps used as the FHD DPI list on some panels; adjustDensityForResolution maps
     * densities between lists by index, so the lists must line up position by position.
     */
    static final int[] DPI_FHD = {380, 420, 480, 500, 540};
    boolean mServiceReady = false;
    public static final int REFRESH_RATE_FULLSPEED = 0;
    public static final int REFRESH_RATE_SAVEPOWER = 1;
    public static final int REFRESH_RATE_AUTO = 2;
    private static final int RESOLUTION_2K = 0;
    private static final int RESOLUTION_FHD = 1;
    private static final int RESOLUTION_AUTO = 2;
    public static boolean sIsResolutionAuto = false;
    public static boolean sIsResolution2K = false;
    /**
     * Resolved resolution in use. setResolution replaces AUTO with mHighResolution, so after it
     * runs this never holds RESOLUTION_AUTO.
     */
    int mResolotionSettings = RESOLUTION_2K;
    // 0 for 2k, 1 for FHD
    int mHighResolution = 1;
    static final int WIDTH_720 = 720;
    static final int WIDTH_FHD = 1080;
    static final int WIDTH_2K = 1440;
    /**
     * Wait before committing a non-urgent app rate request: 500 ms unless the property overrides
     * it.
     */
    private static final int RECORD_MODE_DELAY = SystemProperties.getInt("persist.vendor.screenmode.delay", 500);
    /**
     * Wait for full-speed and home requests: 0 ms by default, so they commit on the next handler
     * turn.
     */
    private static final int RECORD_MODE_DELAY_SHORT = SystemProperties.getInt("persist.vendor.screenmode.shortdelay", 0);
    /**
     * Last activity whose pending rate updateRefreshRate committed.
     */
    ActivityRecord mCurrentAppToken;
    /**
     * Mode id last settled by updateGlobalModeId or by the resolution message; also copied into
     * the iris window info.
     */
    public int mCurrentModeId;
    /**
     * Hold time in ms used when setRateDirectly gets timeout 0; a value of 0 or less turns direct
     * rates off entirely.
     */
    private static final int KEEP_RATE_DELAY = SystemProperties.getInt("persist.vendor.screenmode.keepdelay", 1000);
    /**
     * Mode id forced by a direct rate, or 0 when none is active; the handler writes it under
     * mService.mGlobalLock.
     */
    int mDirectMode = 0;

    /**
     * Package and frame rate parsed from the tgpa_frame_rate system setting; applied only in auto
     * mode while that package has focus.
     */
    String mTgpaFrameRatePackage = "";
    int mTgpaFrameRate = 0;

    // config observer
    private ConfigObserver mScreenModeConfigObserver = null;
    private ScreenModeHandler mScreenModeHandler = null;
    private static final String CONFIG_NAME_SCREEN_MODE = "ScreenMode";

    private static BroadcastReceiver sPkgReceiver = null;
    /**
     * When the platform feature flag is present, updateGlobalModeId lets the iris manager adjust
     * the chosen mode.
     */
    private boolean mIirsChipEnable = OpFeatures.isSupport(new int[]{292});
    private IOneplusIrisManager mIrisManager = null;
    /**
     * Shared object taken from the default DisplayContentExt in init. updateIrisWindowInfo fills
     * it per window, and setIrisWindowInfo stamps it with mCurrentModeId.
     */
    OpIrisWindowInfo mOpIrisWindowInfo;

    /**
     * How long, in ms, a listed game's AUTO request waits before it commits: 15 s by default,
     * replaceable by online config.
     */
    private static int mDelayTimeForGameSpeed = 15 * 1000;
    private ArrayList<String> mHighFrameGamePkgs = new ArrayList<String>();
    private static final String GAME_SPEED_PROP_ENABLE = "persist.sys.gamespeed.enable";
    /**
     * Game launch delay switch, seeded from the property and written back to it by updateEnable.
     */
    private static boolean mGameLaunchSpeed = SystemProperties.getBoolean(GAME_SPEED_PROP_ENABLE, false);

    /**
     * Online-config switch for lowering the rate while the input method is shown.
     */
    private boolean mInputFeature = true;
    /**
     * Set by the handler two seconds after the input method appears; read by switchLowRefreshRate.
     */
    private boolean mInputMethodMode = false;
    private final Object mInputLock = new Object();

    /**
     * Forces full speed in getPreferredModeId while set; written even before the service is ready.
     */
    private boolean mKeepHighVsync = false;
    private final Object mKeepHighVsyncLock = new Object();

    /**
     * Registers with the backlight manager at construction; all other state stays unset until init
     * runs.
     */
    public OpScreenModeService() {
        if (DEBUG) Slog.d(TAG, "construct called");
        OpBacklightManager.getInstance().initOpScreenModeService(this);
    }

    /**
     * Exposes the binder and marks the service ready. init calls this last, so entry points
     * guarded by mServiceReady only ever see fully built mode tables.
     */
    public void publish() {
        if (DEBUG) Slog.d(TAG, "publish");
        ServiceManager.addService("opscreenmode", asBinder());
        mServiceReady = true;
    }

    /**
     * Binder entry for an app's own rate request. AUTO is stored as SAVEPOWER, while -1 marks a
     * request the app did not make. For -1, the activity's pending mTmpRefreshRate is applied
     * again and nothing is stored. The unmapped rate is forwarded so the game-speed check further
     * on can still see AUTO.
     */
    public void setRefreshRate(IBinder token, int rate) {
        if (!mServiceReady) return;
        ActivityRecord appToken = getAppToken(token);
        if (appToken != null) {
            int tmpRate = rate;
            if (rate == REFRESH_RATE_AUTO) rate = REFRESH_RATE_SAVEPOWER;
            if (rate != -1) { // Only record request rate which came from APP self.
                ActivityRecordExt.of(appToken).mTmpRequestRate = rate;
                ActivityRecordExt.of(appToken).mRawRefreshRate = rate;
            }
            // Example: rate 2 stores 1 as the request but forwards 2; rate -1 stores nothing and
            // forwards the last pending rate.
            setRefreshRate(appToken, rate == -1 ? ActivityRecordExt.of(appToken).mTmpRefreshRate : tmpRate);
            // The backlight manager gets the mapped rate, with AUTO already turned into SAVEPOWER
            // and -1 kept as is.
            OpBacklightManager.getInstance().attachView(appToken.packageName, rate);
        }
    }

    // Not hold any locks.
    public int getRawRefreshRate(String pkgName) {
        // Returns 0 before the service is ready, the focused activity's last app-requested rate
        // when the package has focus, and -99 when it does not.
        if (!mServiceReady || pkgName == null || mService == null) return 0;
        DisplayContent dc = mService.getDefaultDisplayContentLocked();
        if (dc.mFocusedApp != null && pkgName.equals(dc.mFocusedApp.packageName)) {
            return ActivityRecordExt.of(dc.mFocusedApp).mRawRefreshRate;
        }
        return -99;
    }

    /**
     * The handler's MSG_UPDATE_SCENARIO case only logs this rate.
     */
    public void updateScenario(int rate) {
        if (!mServiceReady) return;
        final Message message = mScreenModeHandler.obtainMessage(ScreenModeHandler.MSG_UPDATE_SCENARIO);
        message.arg1 = rate;
        mScreenModeHandler.sendMessage(message);
    }

    /**
     * True when the focused window's title contains NotificationShade; switchLowRefreshRate then
     * declines to lower the rate.
     */
    private boolean isPanelExpaned() {
        DisplayContent dc = mService.getDefaultDisplayContentLocked();
        WindowState focusedWindow = dc.mCurrentFocus;
        if (focusedWindow != null) {
            return focusedWindow.getAttrs().getTitle().toString().contains("NotificationShade");
        }
        return false;
    }

    /**
     * Showing the input method schedules MSC_UPDATE_NOW after 2 s, but only while the mode is
     * still off; each such call restarts the wait. Hiding it drops any pending switch and posts
     * MSC_UPDATE_FALSE at once. The low rate is therefore entered only after the keyboard stays up
     * for 2 s, but it is left immediately.
     */
    public void updateInputMethod(boolean state) {
        if (DEBUG) Slog.d(TAG, "updateInputMethod mode " + state);
        if (state) {
            synchronized (mInputLock) {
                if (!mInputMethodMode) {
                    mScreenModeHandler.removeMessages(ScreenModeHandler.MSC_UPDATE_NOW);
                    mScreenModeHandler.sendEmptyMessageDelayed(ScreenModeHandler.MSC_UPDATE_NOW, 2000);
                }
            }
        }

        if (!state) {
            synchronized (mInputLock) {
                mScreenModeHandler.removeMessages(ScreenModeHandler.MSC_UPDATE_NOW);
                mScreenModeHandler.removeMessages(ScreenModeHandler.MSC_UPDATE_FALSE);
                mScreenModeHandler.sendEmptyMessage(ScreenModeHandler.MSC_UPDATE_FALSE);
            }
        }
    }

    /**
     * Stores the flag before the readiness check, so a value set before publish still takes effect
     * in getPreferredModeId. Once ready, it also informs DynamicVsyncManager and replaces any
     * queued traversal request with a new one.
     */
    public void updateKeepHighVsync(boolean keep){
        synchronized (mKeepHighVsyncLock) {
            if (DEBUG) Slog.d(TAG, "updateKeepHighVsync keep " + keep);
            mKeepHighVsync = keep;
            if (!mServiceReady || mScreenModeHandler == null) return;
            DynamicVsyncManager.getInstance().updateKeepHighVsync(keep);
            mScreenModeHandler.removeMessages(ScreenModeHandler.MSC_UPDATE_KEEP_HIGH_VSYCN);
            mScreenModeHandler.sendEmptyMessage(ScreenModeHandler.MSC_UPDATE_KEEP_HIGH_VSYCN);
        }
    }

    /**
     * Reads the flag under the same lock its writer takes.
     */
    private boolean checkKeepHighVsync() {
        synchronized (mKeepHighVsyncLock) {
            return mKeepHighVsync;
        }
    }

    /**
     * Resolves a binder token to its ActivityRecord; callers check the result for null.
     */
    ActivityRecord getAppToken(IBinder token) {
        DisplayContent dc = mService.getDefaultDisplayContentLocked();
        ActivityRecord appToken = ActivityRecord.forTokenLocked(token);
        Slog.e(TAG, "getAppToken " + appToken);
        return appToken;
    }

    /**
     * Records a pending rate on the activity and schedules its commit. The package lists take
     * precedence over the requested rate. Components in mCtsRatePackage commit at once. Others
     * keep mRefreshRate at the rate now showing and commit through MSG_UPDATE_REFRESH_RATE after a
     * delay, so until then the display stays where it is.
     */
    public void setRefreshRate(ActivityRecord token, int rate) {
        if (!mServiceReady) return;
        int tmpRate = rate;
        // tmpRate keeps the raw value so invokeGameSpeedLogic can still recognise AUTO.
        if (rate == REFRESH_RATE_AUTO) rate = REFRESH_RATE_SAVEPOWER;
        Slog.e(TAG, "setRefreshRate token " + token + " rate " + rate + " tmpRate " + tmpRate);

        if (token != null) {
            ActivityRecordExt.of(token).mTmpRefreshRate = getPackageRate(rate, token);
            if (isCtsActivity(token)) {
                updateRefreshRate(token);
            } else {
                // Pins the effective rate to the current mode, so getPreferredModeId does not
                // switch before the delayed commit.
                ActivityRecordExt.of(token).mRefreshRate = mModeRecordMap.get(mCurrentModeId).rateId;
                // Example with default properties: a full-speed or home request commits after 0
                // ms, anything else after 500 ms.
                int delayMs = ((ActivityRecordExt.of(token).mTmpRefreshRate == REFRESH_RATE_FULLSPEED || token.isActivityTypeHome()) ? RECORD_MODE_DELAY_SHORT : RECORD_MODE_DELAY);
                // expand control for game speed
                delayMs = invokeGameSpeedLogic(token, tmpRate, delayMs);
                // Only this token's pending commit is replaced; other activities' queued commits
                // stay in place.
                mScreenModeHandler.removeMessages(ScreenModeHandler.MSG_UPDATE_REFRESH_RATE, token);
                mScreenModeHandler.sendMessageDelayed(mScreenModeHandler.obtainMessage(ScreenModeHandler.MSG_UPDATE_REFRESH_RATE, token), delayMs);
            }
        }
    }

    /**
     * Asks for a temporary rate regardless of the global setting. AUTO, negative timeouts and a
     * non-positive KEEP_RATE_DELAY are ignored, and a timeout of 0 uses KEEP_RATE_DELAY (1000 ms
     * by default). The handler then sets mDirectMode, which updateGlobalModeId returns until the
     * display reaches it or the timeout clears it.
     */
    public void setRateDirectly(int rate, int timeout) {
        if (!mServiceReady) return;
        if (rate != REFRESH_RATE_AUTO && timeout >= 0 && KEEP_RATE_DELAY > 0) {
            if (timeout == 0) timeout = KEEP_RATE_DELAY;
            Message message = mScreenModeHandler.obtainMessage(ScreenModeHandler.MSG_DIRECTRATE);
            message.arg1 = rate;
            message.arg2 = timeout;
            mScreenModeHandler.removeMessages(ScreenModeHandler.MSG_DIRECTRATE);
            mScreenModeHandler.sendMessage(message);
        }
    }

    /**
     * Maps one window to a mode id; the caller's candidate modeId uses 0 for none. Checks run in
     * priority order: keep-high-vsync, an AOD window at save power, a visible window of type 2306,
     * the status bar over a locked keyguard with the screen on, factory-mode windows, activity
     * windows, then all other windows. Returns 0 before readiness or when a non-activity window
     * has no reason to lower the rate.
     */
    public int getPreferredModeId(WindowState w, int modeId) {
        if (!mServiceReady) return 0;
        // Iris info is gathered for every window passed in, before any of the early returns below.
        updateIrisWindowInfo(w);
        if(checkKeepHighVsync()){
            if (DEBUG) Slog.e(TAG, "getPreferredModeId w " + w + " keep high vsync");
            // Ignores the global setting, so even a save-power setting yields full speed here.
            return (getModeRecordIgnoreSetting(REFRESH_RATE_FULLSPEED, mResolotionSettings)).mode.getModeId();
        }
        // AOD window
        if (w.mAttrs.type == 2303 && "OpAodQ".equals(w.mAttrs.getTitle())){
            // Reads the rate of the mode now in effect. The AOD case only applies when that rate
            // is already save power; otherwise checking falls through.
            int currentRate = mModeRecordMap.get(mCurrentModeId).rateId;
            // keep the low rate while AOD is shown
            if (currentRate == REFRESH_RATE_SAVEPOWER) {
                if(DEBUG) Slog.e(TAG, "getPreferredModeId w " + w + " if OpAodQ exists and current is save power keep save power");
                return (getModeRecord(REFRESH_RATE_SAVEPOWER, mResolotionSettings)).mode.getModeId();
            }
        }
        if (w.mAttrs.type == 2306
                && w.isVisible()){
            if (DEBUG) Slog.e(TAG, "getPreferredModeId w " + w + " full speed when OPFingerprintVDpressed showing");
            return (getModeRecordIgnoreSetting(REFRESH_RATE_FULLSPEED, mResolotionSettings)).mode.getModeId();
        }
        // On the keyguard, full speed overrides the user setting only when fingerprint is enabled;
        // otherwise a non-auto setting still wins inside getModeRecord.
        if (w.mAttrs.type == WindowManager.LayoutParams.TYPE_STATUS_BAR
                && mService.isKeyguardLocked()
                && mService.mPolicy.isScreenOn()){
            if (DEBUG) Slog.e(TAG, "getPreferredModeId w " + w + " full speed when keyguard showing");
            if (OpWindowManagerService.getInstance().isFingerprintEnabled()) {
                return (getModeRecordIgnoreSetting(REFRESH_RATE_FULLSPEED, mResolotionSettings)).mode.getModeId();
            } else {
                return (getModeRecord(REFRESH_RATE_FULLSPEED, mResolotionSettings)).mode.getModeId();
            }
        }
        // Factory-mode windows without an activity keep the caller's candidate in auto mode.
        if (mScreenRateSettings == REFRESH_RATE_AUTO
                && w.mActivityRecord == null
                && modeId != 0
                && "com.ixlalor.factorymode".equals(w.getOwningPackage())) {
            if (DEBUG) Slog.e(TAG, "getPreferredModeId w " + w + " for engineer " + modeId);
            return modeId;
        }
        // Activity windows other than starting windows use the activity's mRefreshRate: the
        // committed rate, or the current mode's rate while a commit is pending.
        if (w.mActivityRecord != null && w.getAttrs().type != WindowManager.LayoutParams.TYPE_APPLICATION_STARTING) {
            int refreshRate = ActivityRecordExt.of(w.mActivityRecord).mRefreshRate;
            // in auto mode, a window without a forced rate keeps the candidate mode
            if (mScreenRateSettings == REFRESH_RATE_AUTO && !ActivityRecordExt.of(w.mActivityRecord).mFixedRate && modeId != 0) {
                if (DEBUG) Slog.e(TAG, "getPreferredModeId w " + w + " use candidate mode " + modeId);
                return modeId;
            }
            if (DEBUG) Slog.e(TAG, "getPreferredModeId w " + w + " rate " + refreshRate);
            // Example: mRefreshRate SAVEPOWER with setting AUTO at 2K looks up key 16; with
            // setting FULLSPEED the lookup becomes key 0 instead.
            return (getModeRecord(refreshRate, mResolotionSettings)).mode.getModeId();
        } else {
            if (DEBUG) Slog.e(TAG, "getPreferredModeId w " + w + " TYPE_APPLICATION_STARTING mode 0");
            // Non-activity and starting windows get a mode only when switchLowRefreshRate applies;
            // otherwise 0 leaves the choice open.
            if (switchLowRefreshRate(w.getAttrs().type)) {
                return (getModeRecord(REFRESH_RATE_SAVEPOWER, mResolotionSettings)).mode.getModeId();
            } else {
                return 0;
            }
        }
    }

    /**
     * Decides whether a non-activity window forces save power. It applies only in auto mode, and
     * never while the notification shade has focus. It then holds either for an input method
     * window during input mode, or for any window while a listed foreground app is recording
     * audio.
     */
    private boolean switchLowRefreshRate(int type) {
        // only in auto refresh rate mode
        if (mScreenRateSettings != REFRESH_RATE_AUTO){
            return false;
        }
        //don't switch in panel
        if (isPanelExpaned()) {
            return false;
        }
        //input type and inputmethod mode
        if (mInputFeature && mInputMethodMode && type == WindowManager.LayoutParams.TYPE_INPUT_METHOD){
            if (DEBUG) Slog.d(TAG, "switchLowRefreshRate for input");
            return true;
        }
        //Audio type
        if (mAudioRecordFeature && mAudioRecordStatus && mCurAudioPackage != null) {
            if (DEBUG) Slog.d(TAG, "switchLowRefreshRate for audio");
            return true;
        }
        //other type
        return false;
    }

    /**
     * Settles the final mode id; before readiness the id passes straight through. A non-zero id is
     * moved to the configured resolution. In auto mode it is then raised to full speed during a
     * recents animation, or set from the tgpa rate for the focused package. The iris manager may
     * adjust it, and it is stored in mCurrentModeId. An id of 0 keeps the previous mCurrentModeId.
     * An active direct mode overrides the result until the current mode matches it.
     */
    public int updateGlobalModeId(int modeId) {
        if (!mServiceReady) {
            updateDynamicVsync(modeId);
            return modeId;
        }
        // Stamps the iris info with the mode id from the previous call, before it is recomputed
        // below.
        setIrisWindowInfo();
        if (modeId != 0) {
            ModeRecord modeRecord = mModeRecordMap.get(modeId);
            // Ids missing from mModeRecordMap skip this resolution correction.
            if (modeRecord != null && modeRecord.resolutionId != mResolotionSettings) {
                if (DEBUG) {
                    Slog.e(TAG, "request resolution " + modeRecord.resolutionId
                            + " not equal with setting " + mResolotionSettings);
                }
                // Keeps the requested rate but swaps in the configured resolution. For example, a
                // full-speed FHD request under a 2K setting becomes key 0.
                modeId = getModeRecord(modeRecord.rateId, mResolotionSettings).mode.getModeId();
            }
            if (mScreenRateSettings == REFRESH_RATE_AUTO) {
                if (mService.getRecentsAnimationController() != null) { // keep high fps for recent animation
                    if (DEBUG) Slog.e(TAG, "during recent animation keep high refresh rate");
                    modeId = getModeRecord(REFRESH_RATE_FULLSPEED,
                            mResolotionSettings).mode.getModeId();
                } else if (mTgpaFrameRate > 0 && mTgpaFrameRatePackage != null
                        && mDisplayContent.mFocusedApp != null
                        && mTgpaFrameRatePackage.equals(mDisplayContent.mFocusedApp.packageName)) {
                    // Example: a stored tgpa rate of 90 selects full speed, while 60 or below
                    // selects save power.
                    int tgpaRefreshRate = mTgpaFrameRate > 60 ?
                            REFRESH_RATE_FULLSPEED:REFRESH_RATE_SAVEPOWER;
                    if (DEBUG) Slog.e(TAG, "use tgpa refresh rate=" + mTgpaFrameRate);
                    modeId = getModeRecord(tgpaRefreshRate,
                            mResolotionSettings).mode.getModeId();
                }
            }
            if (mIirsChipEnable) {
                if (mIrisManager == null) {
                    mIrisManager = (IOneplusIrisManager) OneplusContext.queryInterface(IOneplusContext.EType.ONEPLUS_IRIS_SERVICE);
                }
                if (mIrisManager != null) {
                    modeId = mIrisManager.getPreferedModeId(modeId);
                }
            }
            mCurrentModeId = modeId;
        }
        // A direct mode wins until mCurrentModeId reaches it. Once they match, the override ends
        // and its timeout is cancelled, so the next call returns the normal choice.
        if (mDirectMode != 0) {
            if (mCurrentModeId != mDirectMode) {
                if (DEBUG) Slog.e(TAG, "updateGlobalModeId modeId " + modeId + " mDirectMode "
                        + mDirectMode);
                updateDynamicVsync(mDirectMode);
                return mDirectMode;
            } else {
                if (DEBUG) Slog.e(TAG, "setRateDirectly end");
                mDirectMode = 0;
                mScreenModeHandler.removeMessages(ScreenModeHandler.MSG_DIRECTRATE_TIMEOUT);
            }
        }
        if (DEBUG) Slog.e(TAG, "updateGlobalModeId modeId " + modeId + " mCurrentModeId "
                + mCurrentModeId);
        // Dynamic vsync follows the mode actually returned.
        updateDynamicVsync(mCurrentModeId);
        return mCurrentModeId;
    }

    /**
     * Enables dynamic vsync only for full-speed modes; ids not in mModeRecordMap, such as 0, leave
     * its state untouched.
     */
    private void updateDynamicVsync(int modeId) {
        if (!DynamicVsyncManager.FEATURE_ENABLE) {
            return;
        }
        ModeRecord modeRecord = mModeRecordMap.get(modeId);
        if (modeRecord != null) {
            DynamicVsyncManager.getInstance().updateDynamicVsyncEnabled(
                    modeRecord.rateId == REFRESH_RATE_FULLSPEED);
        }
    }

    /**
     * Forwards the duration only when the extreme dynamic vsync feature flag is on.
     */
    public void pokeDynamicVsyncAnimation(int duration) {
        if (!DynamicVsyncManager.FEATURE_EXTREME_ENABLE) {
            return;
        }
        DynamicVsyncManager.getInstance().doAnimation(duration);
    }

    /**
     * User 0 is ignored. For other users, the handler writes the resolution in effect into that
     * user's backup setting, which adjustDensityForUser reads later. A queued write is replaced,
     * so only the latest call is saved.
     */
    public void onSetDensityForUser(int density, int userId) {
        if (userId == 0) {
            return;
        }
        if (DEBUG) Slog.e(TAG, "onSetDensityForUser density "
                + density + " userId " + userId);
        mScreenModeHandler.removeMessages(ScreenModeHandler.MSG_UPDATE_DENSITY);
        mScreenModeHandler.sendMessage(mScreenModeHandler.obtainMessage(
                ScreenModeHandler.MSG_UPDATE_DENSITY,
                density, userId));
    }

    /**
     * User 0 gets the density back unchanged. For other users, the source is the resolution saved
     * in their backup setting, defaulting to the initial display mode's resolution, and the target
     * is mResolotionSettings.
     */
    public int adjustDensityForUser(int srcDensity, int userId) {
        if (userId == 0) {
            return srcDensity;
        }
        int oldResolution = Settings.Secure.getIntForUser(mContext.getContentResolver(),
                        "oneplus_screen_resolution_backup",
                        mDefaultMode.resolutionId, userId);
        if (DEBUG) Slog.e(TAG, "adjustDensityForUser oldResolution " + oldResolution
                + " mResolotionSettings " + mResolotionSettings);
        return adjustDensityForResolution(srcDensity, oldResolution, mResolotionSettings);
    }

    /**
     * Maps a density between the DPI lists of two resolutions by position: the index of srcDensity
     * in the old list picks the same index in the new list. Example: with old list {380, 420, 480,
     * 500, 540} and srcDensity 420, index 1 is found and the new list's second entry is returned.
     * An unmatched density falls back to index RESOLUTION_FHD (1) of the new list. Empty lists or
     * zero widths return the density unchanged.
     */
    int adjustDensityForResolution(int srcDensity, int oldResolution, int newResolution) {
        // Both records use the current rate setting, so only the resolution differs between them.
        ModeRecord oldMode = getModeRecord(mScreenRateSettings, oldResolution);
        ModeRecord newMode = getModeRecord(mScreenRateSettings, newResolution);
        if (oldMode != null && newMode != null) {
            int[] srcDpiList = new int[0], dstDpiList = new int[0];
            int srcWidth = 0, dstWidth = 0;
            srcWidth = oldMode.mode.getPhysicalWidth();
            srcDpiList = oldMode.sDpiList;
            dstWidth = newMode.mode.getPhysicalWidth();
            dstDpiList = newMode.sDpiList;
            if (srcDpiList.length != 0 && dstDpiList.length != 0 && srcWidth != 0 && dstWidth != 0) {
                for (int idx = 0; idx < srcDpiList.length; idx++) {
                    if (srcDensity == srcDpiList[idx]) {
                        if (DEBUG) Slog.e(TAG, "adjustDensityForUser from " + srcDensity +
                                " to " + dstDpiList[idx]);
                        return dstDpiList[idx];
                    }
                }
                if (DEBUG) Slog.e(TAG, "not match, adjustDensityForUser to default " +
                        dstDpiList[RESOLUTION_FHD]);
                return dstDpiList[RESOLUTION_FHD];
            }
        }
        return srcDensity;
    }

    /**
     * Any non-AUTO setting replaces the requested rate. For example, a SAVEPOWER setting turns a
     * full-speed request into key (1 << 4) | resolution.
     */
    ModeRecord getModeRecord(int refreshRate, int resolution) {
        if (mScreenRateSettings != REFRESH_RATE_AUTO) {
            refreshRate = mScreenRateSettings;
        }
        return getModeRecordIgnoreSetting(refreshRate, resolution);
    }

    /**
     * Looks up a record without the setting override. AUTO rate means full speed and AUTO
     * resolution means mHighResolution, so (AUTO, AUTO) on a 2K panel looks up key 0. A missing
     * key falls back to mDefaultMode.
     */
    ModeRecord getModeRecordIgnoreSetting(int refreshRate, int resolution) {
        if (refreshRate == REFRESH_RATE_AUTO) refreshRate = REFRESH_RATE_FULLSPEED;
        if (resolution == RESOLUTION_AUTO) resolution = mHighResolution;
        ModeRecord result = mParamsMap.get((refreshRate << 4) | resolution);
        if (result != null)
            return result;
        else
            return mDefaultMode;
    }

    /**
     * Commits an activity's pending rate by copying mTmpRefreshRate and mTmpRequestRate into the
     * live fields, then requests a traversal so getPreferredModeId sees them. A pending save-power
     * rate is retried every 200 ms while a window animation is scheduled, so the drop waits for
     * the animation; full-speed commits are not held back.
     */
    private void updateRefreshRate(ActivityRecord token) {
        if (token != null) {
            if (mService.mAnimator.isAnimationScheduled()
                    && ActivityRecordExt.of(token).mTmpRefreshRate == REFRESH_RATE_SAVEPOWER) {
                if (DEBUG) Slog.d(TAG, "delay update refresh rate due to window animating.");
                mScreenModeHandler.removeMessages(ScreenModeHandler.MSG_UPDATE_REFRESH_RATE, token);
                mScreenModeHandler.sendMessageDelayed(
                        mScreenModeHandler.obtainMessage(
                                ScreenModeHandler.MSG_UPDATE_REFRESH_RATE, token),
                        200);
                return;
            }
            mCurrentAppToken = token;
            ActivityRecordExt.of(token).mRefreshRate = ActivityRecordExt.of(token).mTmpRefreshRate;
            ActivityRecordExt.of(token).mRequestRate = ActivityRecordExt.of(token).mTmpRequestRate;
            if (DEBUG) Slog.d(TAG, "updateRefreshRate token " + token +
                    " rate=" + ActivityRecordExt.of(token).mRefreshRate);
            mService.requestTraversal();
        }
    }

    /**
     * Only logs; no scenario state is kept.
     */
    private void handleUpdateScenario(int refreshRate) {
        if (DEBUG) Slog.d(TAG, "handleUpdateScenario refreshRate" + refreshRate);
    }

    /**
     * Returns the configured rate for the activity, trying its short component name before its
     * package name, or autoRate when neither is listed. If a listed activity also appears in
     * mForcedRateList, mFixedRate is set. That makes getPreferredModeId use the rate instead of
     * the candidate in auto mode, and nothing here clears it again.
     */
    int getPackageRate(int autoRate, ActivityRecord token) {
        Integer rate;
        synchronized (mFixedRatePackage) {
            rate = mFixedRatePackage.get(token.shortComponentName);
            if (rate == null) {
                rate = mFixedRatePackage.get(token.packageName);
            }
        }
        if (rate == null) return autoRate;
        if (rate != null) {
            if (mForcedRateList.contains(token.packageName)
                    || mForcedRateList.contains(token.shortComponentName))
                ActivityRecordExt.of(token).mFixedRate = true; // force try change mode at packageRate updated
        }
        return rate != null ? rate : autoRate;
    }

    /**
     * Matches only the exact short component name, not the package.
     */
    boolean isCtsActivity(ActivityRecord token) {
        Integer rate = mCtsRatePackage.get(token.shortComponentName);
        if (rate != null) return true;
        return false;
    }

    /**
     * Watches the refresh-rate, resolution and tgpa settings for all users; a change to any of
     * them re-reads all three.
     */
    private final class SettingsObserver extends ContentObserver {
        private final Uri mOPScreenRateUri = Settings.Global.getUriFor(
                "oneplus_screen_refresh_rate");
        private final Uri mOPScreenResolutionUri = Settings.Global.getUriFor(
                "oneplus_screen_resolution_adjust");
        private final Uri mOPTgpaFrameRateUri = Settings.System.getUriFor(
                "tgpa_frame_rate");

        public SettingsObserver() {
            // Callbacks are delivered on the looper of the thread that constructs the observer,
            // which is the thread running init.
            super(new Handler());
            ContentResolver resolver = mContext.getContentResolver();
            resolver.registerContentObserver(mOPScreenRateUri, false, this, UserHandle.USER_ALL);
            resolver.registerContentObserver(mOPScreenResolutionUri, false, this, UserHandle.USER_ALL);
            resolver.registerContentObserver(mOPTgpaFrameRateUri, false, this, UserHandle.USER_ALL);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (uri == null) {
                return;
            }
            int refreshRateSettings = Settings.Global.getInt(
                    mContext.getContentResolver(),
                    "oneplus_screen_refresh_rate",
                    REFRESH_RATE_AUTO);
            // A new global rate cancels every queued per-activity commit, since no object filter
            // is given; the pending values stay stored on the activities.
            if (refreshRateSettings != mScreenRateSettings) {
                mScreenModeHandler.removeMessages(ScreenModeHandler.MSG_UPDATE_REFRESH_RATE);
                mScreenRateSettings = refreshRateSettings;
            }
            setResolution();
            updateTgpaFrameRate();
        }
    }

    /**
     * Parses the system user's tgpa_frame_rate setting as "package:rate", so "a.b:90" gives
     * package a.b and rate 90. A missing colon, an empty package, a rate of 0 or less, or an
     * unparsable rate leave the previous values in place. A changed pair is stored and triggers a
     * traversal so updateGlobalModeId applies it.
     */
    void updateTgpaFrameRate() {
        String tgpaFrameRateInfo = Settings.System.getStringForUser(mContext.getContentResolver(),
                        "tgpa_frame_rate", UserHandle.USER_SYSTEM);
        if (tgpaFrameRateInfo == null) return;
        int colonIndex = tgpaFrameRateInfo.indexOf(":");
        // indexOf gives -1 without a colon and 0 for an empty package name; both are rejected.
        if (colonIndex <= 0) return;
        String tgpaPackage = tgpaFrameRateInfo.substring(0, colonIndex);
        int tgapRate = 0;
        try {
            tgapRate = Integer.parseInt(tgpaFrameRateInfo.substring(colonIndex + 1));
        } catch (NumberFormatException ex) {
            // an unparsable rate is treated as 0
        }

        if (tgapRate > 0 && tgpaPackage != null) {
            if (tgapRate != mTgpaFrameRate || !tgpaPackage.equals(mTgpaFrameRatePackage)) {
                mTgpaFrameRate = tgapRate;
                mTgpaFrameRatePackage = tgpaPackage;
                mService.requestTraversal();
                Slog.i(TAG, "updateTgpaFrameRate package=" + mTgpaFrameRatePackage
                        + " rate=" + mTgpaFrameRate);
            }
        }
    }

    /**
     * Wires the service to the window manager and must run before any other entry point. The order
     * matters: mode tables are built before any getModeRecord call, the handler exists before
     * setResolution posts to it, and publish runs last so mServiceReady flips only after
     * everything is set up.
     */
    public void init(WindowManagerService service, Context context) {
        mContext = context;
        mService = service;
        mAtmService = mService.mAtmService;
        mSettingsObserver = new SettingsObserver();
        mDisplayManager = (DisplayManager)mContext.getSystemService(Context.DISPLAY_SERVICE);
        mDisplay = mDisplayManager.getDisplay(Display.DEFAULT_DISPLAY);
        mDisplayContent = mService.getDefaultDisplayContentLocked();
        mWindowManagerInternal = LocalServices.getService(WindowManagerInternal.class);
        // Each supported mode is classified once; the loop also moves mHighResolution to 2K when a
        // 1440-wide mode exists.
        Display.Mode[] modes = mDisplay.getSupportedModes();
        mModeRecords = new ModeRecord[modes.length];
        for(int i = 0; i < modes.length; i++) {
            mModeRecords[i] = new ModeRecord(modes[i]);
            int rate = mModeRecords[i].rateId;
            int resolution = mModeRecords[i].resolutionId;
            // Operator precedence makes this (rate << 4) | resolution, the same key
            // getModeRecordIgnoreSetting builds.
            mParamsMap.put(rate << 4 | resolution, mModeRecords[i]);
            mModeRecordMap.put(modes[i].getModeId(), mModeRecords[i]);
            Slog.i(TAG, "modeId " + modes[i]);
        }
        mDefaultMode = new ModeRecord(mDisplay.getMode());
        Slog.i(TAG, "default modeId " + mDefaultMode.mode);
        mScreenRateSettings = Settings.Global.getInt(
                mContext.getContentResolver(),
                "oneplus_screen_refresh_rate",
                REFRESH_RATE_AUTO);
        // Uses the default mode's resolution because the resolution setting has not been read yet.
        mCurrentModeId = getModeRecord(mScreenRateSettings,
                mDefaultMode.resolutionId).mode.getModeId();
        mScreenModeHandler = new ScreenModeHandler();
        setResolution();
        // Recomputed after setResolution so the requested mode matches the configured resolution.
        int desiredMode = getModeRecord(mScreenRateSettings,
                mResolotionSettings).mode.getModeId();
        // Pushes the desired mode id for the default display to the display manager.
        mService.mDisplayManagerInternal.setDisplayProperties(Display.DEFAULT_DISPLAY, true, 0f,
                desiredMode, 0f, 0f, false, false, true);
        updateTgpaFrameRate();
        initCtsRateList();
        initReceiver();
        initAudioFps();
        initOnlineConfig();
        mOpIrisWindowInfo = DisplayContentExt.of(mService.getDefaultDisplayContentLocked()).mOpIrisWindowInfo;
        publish();
    }

    /**
     * Registers one process-wide package receiver, and the static field stops a second
     * registration. When the device-info package is installed and the rate is not already save
     * power, the receiver saves the rate and the auto-resolution flag, then forces SAVEPOWER and
     * clears the flag. Removing the tradefed wifi package restores both saved values.
     */
    void initReceiver() {
        if (sPkgReceiver == null) {
            sPkgReceiver = new BroadcastReceiver() {
                // -1 means nothing has been saved. It is not reset after a restore, so later
                // removals restore the same values again.
                int systemDisplayMode = -1;
                boolean systemResolutionAuto = false;

                public void onReceive(Context context, Intent intent)
                {
                    try {
                        final String DEVICE_INFO_PKG
                            = "com.android.compatibility.common.deviceinfo";
                        final String TRADEFED_WIFI_PKG = "com.android.tradefed.utils.wifi";
                        String action = intent.getAction();

                        context.getContentResolver();
                        Uri data = intent.getData();
                        if (data == null) return;
                        String pkgName = data.getSchemeSpecificPart();
                        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                            if (DEVICE_INFO_PKG.equals(pkgName)) {
                                if (mScreenRateSettings != REFRESH_RATE_SAVEPOWER) {
                                    systemDisplayMode = mScreenRateSettings;
                                    mScreenRateSettings = REFRESH_RATE_SAVEPOWER;
                                    systemResolutionAuto = sIsResolutionAuto;
                                    sIsResolutionAuto = false;
                                }
                            }
                        } else if (TRADEFED_WIFI_PKG.equals(pkgName) && systemDisplayMode != -1) {
                            mScreenRateSettings = systemDisplayMode;
                            sIsResolutionAuto = systemResolutionAuto;
                        }
                    } catch (Exception ex) {
                        Slog.w(TAG, "sPkgReceiver error.", ex);
                    }
                }
            };
            IntentFilter pkgFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            pkgFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            pkgFilter.addDataScheme(IntentFilter.SCHEME_PACKAGE);
            mContext.registerReceiver(sPkgReceiver, pkgFilter);
        }
    }

    /**
     * Reads the resolution setting, defaulting to AUTO, and resolves AUTO to mHighResolution. When
     * the raw setting differs from the stored value, it records in persist.sys.resolution_change
     * whether the result is below the highest resolution. It then posts MSG_UPDATE_RESOLUTION to
     * recompute mCurrentModeId. Because the raw value is compared with the resolved one, an AUTO
     * setting takes that branch on every call.
     */
    void setResolution() {
        int resolotionSettings = Settings.Global.getInt(
                mContext.getContentResolver(),
                "oneplus_screen_resolution_adjust",
                RESOLUTION_AUTO);
        if (resolotionSettings != mResolotionSettings) {
            if (resolotionSettings == RESOLUTION_AUTO)
                mResolotionSettings = mHighResolution;
            else
                mResolotionSettings = resolotionSettings;
            if (mResolotionSettings != mHighResolution)
                SystemProperties.set("persist.sys.resolution_change", "1");
            else
                SystemProperties.set("persist.sys.resolution_change", "0");
            mScreenModeHandler.removeMessages(ScreenModeHandler.MSG_UPDATE_RESOLUTION);
            mScreenModeHandler.sendMessage(mScreenModeHandler.obtainMessage(
                    ScreenModeHandler.MSG_UPDATE_RESOLUTION));
        }
        // The static flags follow the raw setting: the 2K flag marks an explicit 2K choice, and
        // the auto flag covers AUTO or 2K. The auto flag only changes on panels whose highest
        // resolution is 2K.
        sIsResolution2K = (resolotionSettings == RESOLUTION_2K);
        boolean isAutoMode = (resolotionSettings == RESOLUTION_AUTO || sIsResolution2K);
        if (isAutoMode != sIsResolutionAuto && mHighResolution == RESOLUTION_2K) {
            sIsResolutionAuto = isAutoMode;
        }
        Slog.i(TAG, "current resolution settings:" + resolotionSettings);
    }

    /**
     * Seeds the fixed-rate table with the android.view.cts refresh-rate activity at save power. It
     * is also listed in mCtsRatePackage, so it commits immediately. The full-speed and save-power
     * resource lists are added after it. resolveConfigFromJSON calls this again after clearing, so
     * these built-in entries survive updates, though online entries put afterwards can override
     * them.
     */
    void initCtsRateList() {
        mFixedRatePackage.put("android.view.cts/.DisplayRefreshRateCtsActivity",
            REFRESH_RATE_SAVEPOWER);
        mCtsRatePackage.put("android.view.cts/.DisplayRefreshRateCtsActivity",
            REFRESH_RATE_SAVEPOWER);
        initLocalRateList(REFRESH_RATE_FULLSPEED);
        initLocalRateList(REFRESH_RATE_SAVEPOWER);
    }

    /**
     * Loads the string array resource for the given rate and maps each entry to that rate; other
     * rates are ignored. Names in both lists end up with the rate loaded last, which is save power
     * in initCtsRateList.
     */
    void initLocalRateList(int rate) {
        int resId = 0;

        if (rate == REFRESH_RATE_FULLSPEED) {
            resId = 84017193;
        } else if (rate == REFRESH_RATE_SAVEPOWER) {
            resId = 84017194;
        }
        if (resId == 0) return;
        String[] appArray = mContext.getResources().getStringArray(resId);
        if (appArray == null || appArray.length <= 0) return;
        try {
            for (int i = 0; i < appArray.length; i++) {
                mFixedRatePackage.put(appArray[i], rate);
            }
        } catch (Exception e) {
            Slog.e(TAG, "initLocalRateList put mFixedRatePackage fail: ", e);
        }
    }

    /**
     * Replaces mScreenModeHandler with a new handler. After 30 s it registers the config observer
     * and posts MSG_GET_ONLINECONFIG, so the stored config is applied once without waiting for a
     * change notification.
     */
    void initOnlineConfig() {
        Slog.d(TAG, "init ScreenMode OnlineConfig");
        mScreenModeHandler = new ScreenModeHandler();
        mScreenModeHandler.postDelayed(() -> {
            mScreenModeConfigObserver = new ConfigObserver(mContext, mScreenModeHandler,
                    new MyConfigUpdater(), CONFIG_NAME_SCREEN_MODE);
            mScreenModeConfigObserver.register();
            mScreenModeHandler.sendMessage(mScreenModeHandler.obtainMessage(ScreenModeHandler.MSG_GET_ONLINECONFIG));
        }, 30000);
    }

    /**
     * Fetches the current config array and applies it on the handler.
     */
    private void updateOnlineConfig() {
        Slog.d(TAG, "update ScreenMode OnlineConfig");
        ConfigGrabber configGrabber = new ConfigGrabber(mContext, CONFIG_NAME_SCREEN_MODE);
        resolveConfigFromJSON(configGrabber.grabConfig());
    }

    /**
     * Classifies a display mode. Physical width 1440 is RESOLUTION_2K and 1080 or 720 is
     * RESOLUTION_FHD. Rates within 0.1 Hz of 60 are SAVEPOWER, and rates near 90 or 120 are
     * FULLSPEED. Other widths or rates keep -1 and an empty DPI list. The DPI list comes from
     * resource arrays chosen by panel density, or DPI_FHD for two device names or a density of
     * 420.
     */
    private class ModeRecord {
        Display.Mode mode;
        int rateId = -1;
        int resolutionId = -1;
        int[] sDpiList = new int[0];

        ModeRecord(Display.Mode mode) {
            this.mode = mode;
            if (mode.getPhysicalWidth() == WIDTH_2K) {
                resolutionId = RESOLUTION_2K;
                // Side effect: building any 2K record marks 2K as the highest resolution.
                mHighResolution = RESOLUTION_2K;
                if (defaultDensity == 600 || defaultDensity == 450) {
                    sDpiList = mContext.getResources().getIntArray(84017191);
                } else {
                    sDpiList = mContext.getResources().getIntArray(84017188);
                }
            } else if (mode.getPhysicalWidth() == WIDTH_FHD
                    || mode.getPhysicalWidth() == WIDTH_720) {
                resolutionId = RESOLUTION_FHD;
                if (defaultDensity == 600 || defaultDensity == 450) {
                    sDpiList = mContext.getResources().getIntArray(84017190);
                } else if (deviceName.contains("guacamole") || deviceName.contains("hotdog")
                        || DPI_FHD[1] == defaultDensity) {
                    sDpiList = DPI_FHD;
                } else {
                    sDpiList = mContext.getResources().getIntArray(84017189);
                }
            }
            // Compared with a tolerance because the mode reports a float rate; for example 59.95
            // Hz still counts as 60.
            if (Math.abs(mode.getRefreshRate() - 60) < 0.1) {
                rateId = REFRESH_RATE_SAVEPOWER;
            } else if (Math.abs(mode.getRefreshRate() - 90) < 0.1
                    || Math.abs(mode.getRefreshRate() - 120) < 0.1) {
                rateId = REFRESH_RATE_FULLSPEED;
            }
        }
    }

    /**
     * Receives config pushes from ConfigObserver and applies them the same way as the initial
     * fetch.
     */
    class MyConfigUpdater implements ConfigObserver.ConfigUpdater {
        public void updateConfig(JSONArray configJSONArray) {
            Slog.d(TAG, "updateConfig ScreenMode");
            resolveConfigFromJSON(configJSONArray);
        }
    }

    /**
     * Collects per-window info for the iris chip. An activity window whose root task bounds equal
     * the display's logical size sets matchDisplaySize. It also records the package, the activity
     * and whether its last request was save power. While matchDisplaySize is false, some system
     * windows increment aboveWindowCount and clear fullScreenWindow. These are windows typed
     * strictly between FIRST_SYSTEM_WINDOW and FIRST_SYSTEM_WINDOW + 999, other than the gesture
     * and screen-decor overlays.
     */
    void updateIrisWindowInfo(WindowState w) {
        if (w.mActivityRecord != null) {
            final DisplayInfo displayInfo = w.getDisplayInfo();
            final Task stack = w.getRootTask();
            if (displayInfo != null && stack != null
            && displayInfo.logicalWidth == stack.getBounds().width()
            && displayInfo.logicalHeight == stack.getBounds().height()) {
                mOpIrisWindowInfo.matchDisplaySize = true;
                mOpIrisWindowInfo.packageName = w.mActivityRecord.packageName;
                mOpIrisWindowInfo.activityName = w.mActivityRecord.mActivityComponent.getClassName();
                mOpIrisWindowInfo.fullScreenContent =
                        (ActivityRecordExt.of(w.mActivityRecord).mRequestRate == REFRESH_RATE_SAVEPOWER);
                if (DEBUG) Slog.e(TAG, "updateIrisWindowInfo activity=" + w.mActivityRecord.mActivityComponent.getClassName()
                        + " bounds=" + stack.getBounds()
                        + " rate=" + ActivityRecordExt.of(w.mActivityRecord).mRequestRate
                        + " aboveWindowCount=" + mOpIrisWindowInfo.aboveWindowCount);
            }
        }
        WindowManager.LayoutParams attrs = w.getAttrs();
        if (!mOpIrisWindowInfo.matchDisplaySize) {
            if (attrs != null && attrs.type > WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW
            && attrs.type < WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW + 999
            && !"GestureButtonRegion".equals(attrs.getTitle())
            && !"ScreenDecorOverlayBottom".equals(attrs.getTitle())
            && !"ScreenDecorOverlay".equals(attrs.getTitle())
            && !"ScreenDecorOverlayExpand".equals(attrs.getTitle())) {
                mOpIrisWindowInfo.aboveWindowCount++;
                mOpIrisWindowInfo.fullScreenWindow = false;
            }
        }
    }

    /**
     * Only stamps the mode id from before updateGlobalModeId recomputes it, then logs; the info
     * object is shared with the display content.
     */
    void setIrisWindowInfo() {
        mOpIrisWindowInfo.modeId = mCurrentModeId;
        if (DEBUG) Slog.e(TAG, "setIrisWindowInfo activity=" + mOpIrisWindowInfo.activityName
                + " fullScreen=" + mOpIrisWindowInfo.fullScreenContent
                + " rate=" + mOpIrisWindowInfo.modeId
                + " aboveWindowCount=" + mOpIrisWindowInfo.aboveWindowCount);
    }


    /**
     * Runs deferred mode, input, audio, direct-rate and config work on the looper of the thread
     * that creates it.
     */
    public class ScreenModeHandler extends Handler {
        private static final int MSG_GET_ONLINECONFIG = 1;
        private static final int MSG_UPDATE_REFRESH_RATE = 2;
        private static final int MSG_UPDATE_RESOLUTION = 3;
        private static final int MSG_UPDATE_SCENARIO = 4;
        private static final int MSG_UPDATE_DENSITY = 5;
        private static final int MSG_DIRECTRATE_TIMEOUT = 6;
        private static final int MSG_DIRECTRATE = 7;
        /**
         * Input-mode and audio-recording switches plus the keep-high-vsync refresh; each state
         * change is followed by requestTraversal so the mode is asked for again.
         */
        private static final int MSC_UPDATE_NOW = 18;
        private static final int MSC_UPDATE_FALSE = 19;
        private static final int MSC_UPDATE_AUDIO_NOW = 20;
        private static final int MSC_UPDATE_AUDIO_FALSE = 21;
        private static final int MSC_UPDATE_KEEP_HIGH_VSYCN = 22;


        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_ONLINECONFIG: {
                    updateOnlineConfig();
                    break;
                }
                case MSG_UPDATE_REFRESH_RATE: {
                    updateRefreshRate((ActivityRecord) msg.obj);
                    break;
                }
                case MSG_UPDATE_RESOLUTION: {
                    // Picks the current mode again from the global rate and the new resolution; no
                    // traversal is requested here.
                    mCurrentModeId = getModeRecord(mScreenRateSettings,
                            mResolotionSettings).mode.getModeId();
                    Slog.d(TAG, "updateResolution to " + mResolotionSettings);
                    break;
                }
                case MSG_UPDATE_SCENARIO: {
                    handleUpdateScenario(msg.arg1);
                    break;
                }
                case MSG_UPDATE_DENSITY: {
                    // arg2 carries the user id; the value stored is the resolution in effect when
                    // the message runs.
                    Settings.Secure.putIntForUser(mContext.getContentResolver(),
                            "oneplus_screen_resolution_backup",
                            mResolotionSettings, msg.arg2);
                    break;
                }
                case MSG_DIRECTRATE_TIMEOUT: {
                    // Cleared under the same lock used when setting it; the traversal then lets
                    // updateGlobalModeId return to the normal mode.
                    synchronized (mService.mGlobalLock) {
                        mDirectMode = 0;
                    }
                    mService.requestTraversal();
                    if (DEBUG) Slog.e(TAG, "setRateDirectly end timeout");
                    break;
                }
                case MSG_DIRECTRATE: {
                    int rate = msg.arg1;
                    int timeout = msg.arg2;
                    synchronized (mService.mGlobalLock) {
                        // setRateDirectly filters out AUTO, and the global setting is bypassed
                        // here.
                        mDirectMode = getModeRecordIgnoreSetting(rate, mResolotionSettings).
                                mode.getModeId();
                        if (DEBUG) Slog.e(TAG, "setRateDirectly begin. rate " + rate
                                + " mDirectMode " + mDirectMode
                                + " mCurrentMode " + mCurrentModeId);
                    }
                    // A new direct rate restarts the timeout. The override lasts timeout ms from
                    // the latest request, unless updateGlobalModeId ends it earlier once the
                    // display reaches the mode.
                    mScreenModeHandler.removeMessages(MSG_DIRECTRATE_TIMEOUT);
                    mScreenModeHandler.sendMessageDelayed(mScreenModeHandler.obtainMessage(MSG_DIRECTRATE_TIMEOUT),timeout);

                    break;
                }
                case MSC_UPDATE_NOW: {
                    // When DynamicVsyncManager reports gray for argument 50, the flag stays false
                    // and no traversal is requested.
                    if (!DynamicVsyncManager.getInstance().isGrayNow(50)) {
                        synchronized (mInputLock) {
                            mInputMethodMode = true;
                        }
                        mService.requestTraversal();
                        if (DEBUG) Slog.d(TAG, " mInputMethodMode = true");
                    } else {
                        if (DEBUG) Slog.d(TAG,  " mInputMethodMode skip true by grayscale");
                    }
                    break;
                }
                case MSC_UPDATE_FALSE: {
                    synchronized (mInputLock) {
                        mInputMethodMode = false;
                    }
                    mService.requestTraversal();
                    if (DEBUG) Slog.d(TAG, " mInputMethodMode = false");
                    break;
                }
                case MSC_UPDATE_AUDIO_NOW: {
                    synchronized (mAudioRecordLock) {
                        mAudioRecordStatus = true;
                    }
                    mService.requestTraversal();
                    if (DEBUG) Slog.d(TAG, " mAudioRecordStatus = true");
                    break;
                }
                case MSC_UPDATE_AUDIO_FALSE: {
                    synchronized (mAudioRecordLock) {
                        mAudioRecordStatus = false;
                    }
                    mService.requestTraversal();
                    if (DEBUG) Slog.d(TAG, " mAudioRecordStatus = false");
                    break;
                }
                case MSC_UPDATE_KEEP_HIGH_VSYCN: {
                    mService.requestTraversal();
                    if (DEBUG) {
                        synchronized (mKeepHighVsyncLock) {
                            Slog.d(TAG, " KeepHighVsync = " + mKeepHighVsync);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Applies an online config array; a null array changes nothing. Otherwise the fixed-rate table
     * is reset to its built-in entries and the forced and game lists are emptied. Entries are then
     * read by their name field: fixmode pkg/mode pairs, forcemode, ratioconfig, input, audio,
     * audio_map, and three frame_game keys. audio_map drops the built-in audio activities. An
     * exception stops the loop, so earlier entries stay applied and later ones are skipped.
     */
    private void resolveConfigFromJSON(JSONArray jsonArray) {
        Slog.d(TAG, "resolvePerfConfigFromJSON ScreenMode " + jsonArray);
        if (jsonArray == null) {
            return;
        }
        synchronized (mFixedRatePackage) {
            mFixedRatePackage.clear();
            initCtsRateList();
        }
        mForcedRateList.clear();
        mHighFrameGamePkgs.clear();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                if (json.getString("name").equals("fixmode")){
                    JSONArray spkgInfoJsonArray = json.getJSONArray("value");
                    for (int j = 0; j < spkgInfoJsonArray.length(); j++) {
                        JSONObject spkgInfoJsonObject = spkgInfoJsonArray.getJSONObject(j);
                        String pkgName = spkgInfoJsonObject.getString("pkg");
                        String rateStr = spkgInfoJsonObject.getString("mode");
                        // A non-numeric mode throws NumberFormatException, which ends the whole
                        // update through the generic catch.
                        int rate = Integer.parseInt(rateStr);
                        synchronized (mFixedRatePackage) {
                            if(pkgName != null) {
                                mFixedRatePackage.put(pkgName, rate);
                            }
                        }
                    }
                } else if (json.getString("name").equals("forcemode")){
                    JSONArray spkgInfoJsonArray = json.getJSONArray("value");
                    for (int j = 0; j < spkgInfoJsonArray.length(); j++) {
                        synchronized (mForcedRateList){
                        mForcedRateList.add(spkgInfoJsonArray.getString(j));
                        }
                    }
                } else if (json.getString("name").equals("ratioconfig")) {
                    JSONArray ratioArray = json.getJSONArray("value");
                    String ratioConfig = ratioArray.getString(0);
                    SystemProperties.set("sys.debug.screenmode.ratio", ratioConfig);
                    Slog.i(TAG, "set sys.debug.screenmode.ratio " + ratioConfig);
                } else if (json.getString("name").equals("input")) {
                    mInputFeature = Boolean.parseBoolean(json.getString("value"));
                    Slog.i(TAG, "input feature " + mInputFeature);
                    // Turning the feature off while input mode is active leaves that mode at once.
                    if (!mInputFeature && mInputMethodMode) updateInputMethod(false);
                } else if (json.getString("name").equals("audio")) {
                    updateAudioFpsEnable(json.getBoolean("value"));
                } else if (json.getString("name").equals("audio_map")) {
                    JSONArray jsonList = json.getJSONArray("value");
                    synchronized (mAudioRecordLock) {
                        mAudioActivityMap.clear();
                        for (int j = 0; j < jsonList.length(); j++) {
                            JSONObject jsonPackage = jsonList.getJSONObject(j);
                            String packageName = jsonPackage.getString("pkg");
                            JSONArray activities = jsonPackage.getJSONArray("act");
                            for (int t = 0; t < activities.length(); t++) {
                                String activityName = activities.getString(t);
                                addAudioActivity(packageName, activityName);
                            }
                        }
                    }
                } else if (json.getString("name").equals("frame_game_speed_pkg")){
                    JSONArray spkgInfoJsonArray = json.getJSONArray("value");
                    for (int j = 0; j < spkgInfoJsonArray.length(); j++) {
                        synchronized (mHighFrameGamePkgs){
                            mHighFrameGamePkgs.add(spkgInfoJsonArray.getString(j));
                        }
                    }
                    Slog.i(TAG, "After update mHighFrameGamePkgs # " + mHighFrameGamePkgs);
                } else if (json.getString("name").equals("frame_game_mode_speed_enable")){
                    JSONArray array = json.getJSONArray("value");
                    String enableStr = array.getString(0);
                    boolean enable = Boolean.valueOf(enableStr);
                    updateEnable(enable);
                } else if (json.getString("name").equals("frame_game_mode_speed_delay")){
                    JSONArray array = json.getJSONArray("value");
                    String delayStr = array.getString(0);
                    // Taken as ms and used by invokeGameSpeedLogic for later requests only.
                    mDelayTimeForGameSpeed = Integer.valueOf(delayStr);
                    Slog.i(TAG, "After update mDelayTimeForGameSpeed # " + mDelayTimeForGameSpeed);
                }
            }
            Slog.v(TAG, "[OnlineConfig] ScreenMode config updated complete");
        } catch (JSONException e) {
            Slog.e(TAG, "[OnlineConfig] ScreenMode config JSONException:" + e.getMessage());
        } catch (Exception e) {
            Slog.e(TAG, "[OnlineConfig] ScreenMode config Exception:" + e.getMessage());
        }
    }

    /**
     * Lengthens the commit delay for listed games making an AUTO request. It applies only when the
     * raw rate is AUTO, the game switch is on and the delay is still RECORD_MODE_DELAY, which
     * excludes full-speed and home requests unless both delays are equal. Example with defaults: a
     * listed game's AUTO request waits 15000 ms instead of 500 ms.
     */
    private int invokeGameSpeedLogic(ActivityRecord token, int rate, int delayMs) {
        if (rate == REFRESH_RATE_AUTO && token.packageName != null&& (delayMs == RECORD_MODE_DELAY)
                && mGameLaunchSpeed) {
            synchronized(mHighFrameGamePkgs){
                if (mHighFrameGamePkgs.contains(token.packageName)){
                    delayMs = mDelayTimeForGameSpeed;
                }
                if (delayMs == mDelayTimeForGameSpeed) {
                    Slog.i(TAG, "setRefreshRate delay "
                            + mDelayTimeForGameSpeed + " ms for token {"
                            + token + "}");
                }

            }
        }
        return delayMs;
    }

    /**
     * Ignores repeats and writes the new state back to the persist property so it outlasts a
     * reboot.
     */
    private void updateEnable(boolean enable){
        if (mGameLaunchSpeed == enable) return;
        mGameLaunchSpeed = enable;
        setPropValue(GAME_SPEED_PROP_ENABLE, String.valueOf(enable));
    }

    /*
     * set a system property.
     */
    private void setPropValue(String key, String value) {
        String curValue = SystemProperties.get(key, "");
        Slog.i(TAG, "update:" + key + " |newValue:" + value
                + " |curValue:" + curValue);
        if (curValue.equals(value)) return;
        try {
            SystemProperties.set( key, value);
        } catch (Exception e) {
            Slog.d(TAG, "failed to set system property");
            e.printStackTrace();
        }
    }

    /**
     * Online-config switch for lowering the rate during audio recording.
     */
    private boolean mAudioRecordFeature = true;
    /**
     * True while a listed foreground app is recording; read by switchLowRefreshRate.
     */
    private boolean mAudioRecordStatus = false;
    private final Object mAudioRecordLock = new Object();
    private AudioManager mAudioManager;
    /**
     * Foreground package when its front activity is listed in mAudioActivityMap, otherwise null.
     */
    private String mCurAudioPackage = null;
    private AudioFpsFrontActivityListener mAudioFpsFrontMonitor = new AudioFpsFrontActivityListener();
    /**
     * Package name to the activity class names whose recording lowers the rate; seeded by
     * initAudioFps and replaced by audio_map config.
     */
    private final HashMap<String, HashSet<String>> mAudioActivityMap = new HashMap<String, HashSet<String>>();

    /**
     * Reports recording only when three things hold: a listed activity is in front, the audio mode
     * is MODE_NORMAL, and some recording config's client package matches it. Only a change from
     * the stored status is forwarded, so repeated callbacks with the same outcome post nothing.
     */
    public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
        synchronized (mAudioRecordLock) {
            if (!mAudioRecordFeature) {
                return;
            }
            // Fetched lazily on the first callback that passes the feature check.
            if (mAudioManager == null) {
                mAudioManager= (AudioManager)mContext.getSystemService(mContext.AUDIO_SERVICE);
            }

            boolean recording = false;
            if (mCurAudioPackage != null && mAudioManager.getMode() == AudioManager.MODE_NORMAL) {
                recording = (configs.stream()
                .filter((config) -> config.getClientPackageName().equals(mCurAudioPackage))
                .count() > 0);
            }

            if (recording != mAudioRecordStatus) {
                updateAudioRecordingLocked(recording);
            }
        }
    }

    /**
     * Must run under mAudioRecordLock. It sets the status right away so the next callback compares
     * against it, then posts the handler message that sets it again and requests a traversal.
     * Stopping cancels a queued start first.
     */
    private void updateAudioRecordingLocked(boolean recording) {
        if (DEBUG) Slog.d(TAG, "updateAudioRecording " + " " + recording);
        mAudioRecordStatus = recording;
        if (recording) {
            mScreenModeHandler.removeMessages(ScreenModeHandler.MSC_UPDATE_AUDIO_NOW);
            mScreenModeHandler.sendEmptyMessageDelayed(ScreenModeHandler.MSC_UPDATE_AUDIO_NOW,0);
        } else {
            mScreenModeHandler.removeMessages(ScreenModeHandler.MSC_UPDATE_AUDIO_NOW);
            mScreenModeHandler.removeMessages(ScreenModeHandler.MSC_UPDATE_AUDIO_FALSE);
            mScreenModeHandler.sendEmptyMessage(ScreenModeHandler.MSC_UPDATE_AUDIO_FALSE);
        }
    }

    /**
     * Keeps mCurAudioPackage pointing at the foreground package only while one of its listed
     * activities is in front.
     */
    class AudioFpsFrontActivityListener implements OnePlusUtil.OnePlusFrontMonitor.FrontActivityListener {
        @Override
        public void frontActivityChanged(String activityName, String packageName, int uid, int pid) {
            synchronized (mAudioRecordLock) {
                HashSet<String> tags = mAudioActivityMap.get(packageName);
                if (tags != null && tags.contains(activityName)) {
                    mCurAudioPackage = packageName;
                } else {
                    mCurAudioPackage = null;
                }
            }
        }
    }

    /**
     * Seeds three built-in package and activity pairs, then starts listening for foreground
     * changes.
     */
    private void initAudioFps() {
            addAudioActivity("com.tencent.mobileqq","com.tencent.mobileqq.activity.SplashActivity");
            addAudioActivity("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
            addAudioActivity("com.tencent.mm","com.tencent.mm.ui.chatting.ChattingUI");
            OnePlusUtil.OnePlusFrontMonitor.getInstance().registerFrontActivityListener(mAudioFpsFrontMonitor);
    }

    /**
     * Adds the activity to the package's set, creating the set on first use; the HashSet absorbs
     * duplicates. resolveConfigFromJSON calls this while already holding mAudioRecordLock, which
     * Java monitors allow.
     */
    private void addAudioActivity(String packageName, String activityName){
        synchronized (mAudioRecordLock) {
            if(mAudioActivityMap.containsKey(packageName)){
                HashSet<String> tags = mAudioActivityMap.get(packageName);
                tags.add(activityName);
                mAudioActivityMap.put(packageName, tags);
            }else{
                HashSet<String> tags = new HashSet<String>();
                tags.add(activityName);
                mAudioActivityMap.put(packageName, tags);
            }
        }
    }
    /**
     * Toggles audio-based lowering; repeating the current value does nothing. Enabling registers
     * the front-activity listener. Disabling unregisters it and, if recording was active, ends the
     * audio low-rate state.
     */
    private void updateAudioFpsEnable(boolean enable) {
        synchronized (mAudioRecordLock) {
            if (mAudioRecordFeature == enable) {
                return;
            }
            Slog.d(TAG, "updateAudioFpsEnable " + mAudioRecordFeature
                    + " to " + enable);
            mAudioRecordFeature = enable;
            if (enable) {
                OnePlusUtil.OnePlusFrontMonitor.getInstance().registerFrontActivityListener(mAudioFpsFrontMonitor);
            } else {
                OnePlusUtil.OnePlusFrontMonitor.getInstance().unregisterFrontActivityListener(mAudioFpsFrontMonitor);
                if (mAudioRecordStatus)
                    updateAudioRecordingLocked(false);
            }
        }

    }
}
