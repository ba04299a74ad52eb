/*
 * Picks the display chip's processing mode and sends the matching string commands through
 * mIrisConfigController. The modes are bypass, PT, MEMC only, SDR2HDR only, or SDR2HDR with MEMC.
 * Window-mode callbacks, front package/activity listeners and settings setters write shared state
 * under this object's monitor. Most reactions are queued to IrisCommandHandler on the command
 * thread, which re-runs checkWhiteList and updateIrisMode. updateIrisMode folds the match flags
 * and system conditions into a mode number, and changeIrisStatus applies it now or through a
 * delayed message. Under timing V2 the display mode id also gates MEMC and can be raised from FHD
 * 60 Hz to 120 Hz. That drives the MEMC timer and a one-time toast.
 */
package com.ixlalor.android.server.iris;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Slog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.server.OnePlusUtil;
import com.ixlalor.android.context.IOneplusContext;
import com.ixlalor.android.context.OneplusContext;
import com.ixlalor.display.IOneplusColorDisplayManager;
import com.ixlalor.iris.OpIrisWindowInfo;
import com.ixlalor.server.DynamicVsyncManager;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

import vendor.pixelworks.hardware.display.V1_1.IIrisCallback;

public class OpIrisChipManager extends OpIrisManager
        implements OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener,
        OnePlusUtil.OnePlusFrontMonitor.FrontActivityListener {

    private static final String LOG_TAG                     = "OpIrisManager";

    /**
     * Inside the gallery package, only these two activity names count as video for SDR2HDR
     * matching in checkWhiteList, even though the package itself is whitelisted.
     */
    private static final String ONEPLUS_GALLERY_PACKAGE     = "com.ixlalor.gallery";
    private static final String ONEPLUS_GALLERY_ACTIVITY    = "com.ixlalor.gallery/com.ixlalor.gallery2.VideoPlayerActivity";
    private static final String ONEPLUS_GALLERY_ACTIVITY_ALIAS
                                                            = "com.ixlalor.gallery/com.ixlalor.gallery.VideoPlayerActivity";

    /**
     * The front listeners skip queuing a rescan for this package or activity.
     * prepareDisplayModeChange whitelists the incoming window instead of the stored one while the
     * stored activity equals PIP_MENUA_ACTIVITY.
     */
    private static final String PIP_MENUA_PACKAGE           = "com.android.systemui";
    private static final String PIP_MENUA_ACTIVITY          = "com.android.systemui/com.android.systemui.pip.phone.PipMenuActivity";
    /**
     * Compared with the stored package name in prepareDisplayModeChange. For a non-owner user it
     * makes the incoming window's names be whitelisted instead of the stored ones.
     */
    private static final String SCREEN_OFF_PACKAGE          = "SCREEN OFF";

    /**
     * Under timing V2 this package matches video MEMC whenever a video MEMC switch is on, whatever
     * the whitelist says, and switchMEMC sends it a fixed command.
     */
    private static final String NETFLIX_PACAKGE             = "com.netflix.mediaclient";

    /**
     * Color mode id handed to mOCDM.setActiveModesId just before the SDR2HDR command is sent.
     */
    private static final int SDR2HDR_MODE                   = 11;
    private static final int USER_OWNER                     = 0;
    /**
     * Values parsed from the MEMC rate map. getVideoMemcMode returns OP_MEMC_120 only when the
     * stored rate is "1" and the extreme switch is on, otherwise 0.
     */
    private static final int OP_MEMC_120                    = 1;
    private static final int OP_MEMC_60                     = 0;
    /**
     * App type codes, stored as the strings "0" and "1" in the whitelist maps. checkWhiteList
     * treats every type other than VIDEO_APP as a game.
     */
    private static final int GAME_APP                       = 0;
    private static final int VIDEO_APP                      = 1;

    /**
     * Message codes dispatched by IrisCommandHandler on the command thread.
     */
    private static final int MSG_FEATURE_CHANGE             = 0;
    private static final int MSG_SWITCH_TO_SDR_MEMC         = 1;
    private static final int MSG_BATTERY_SAVER_CHANGE       = 2;
    private static final int MSG_SHOW_TOAST                 = 3;
    private static final int MSG_SYSTEM_SCENE_CHANGE        = 4;
    private static final int MSG_MEMC_EXTREM_PLAY_CHANGE    = 5;

    private static final int MEMC_DEPLAY_TIME               = 32;    // used to switch sdr and memc at the same time.
    /**
     * Used in place of MEMC_DEPLAY_TIME under timing V2 while extreme play is active, so a
     * deferred switch waits 500 ms instead of 32 ms.
     */
    private static final int EXTREME_MEMC_DEPLAY_TIME       = 500;

    /**
     * Display mode ids as carried in OpIrisWindowInfo.modeId and passed to getPreferedModeId and
     * postDisplayModeChange.
     */
    private static final int FHD_60HZ                       = 1;
    private static final int QHD_120HZ                      = 2;
    private static final int QHD_60HZ                       = 3;
    private static final int FHD_120HZ                      = 4;

    /**
     * Milliseconds before the toast runnable fires when not requested immediately.
     */
    private static final long MEMC_STATUS_CHECK_TIME        = 8000;
    /**
     * Debounce before the end of a recents animation is applied, so a new start within this window
     * cancels it.
     */
    private static final long GESTURE_EVENT_DELAY_TIME      = 1000;

    /**
     * Top offset in dp, multiplied by display density when the toast is placed.
     */
    private static final int TOAST_MARGIN_TOP               = 24;

    /**
     * Serializes the actual switch calls in changeIrisStatus and handleSwitchSdrAndMEMC.
     * updateIrisMode calls changeIrisStatus while holding this, so the lock order is always this
     * then mStatusLock.
     */
    private final Object mStatusLock = new Object();

    private final Context mContext;

    private final IrisCallback mIrisCallback;

    private OpIrisWhiteListBean mIrisWhiteListBean;
    private OpIrisWhiteListManager mIrisWhiteListManager;
    private IrisCommandHandler mHandler;
    private Handler mServiceHandler;
    private KeyguardManager mKeyguardManager;
    private WindowManager mWindowManager;

    /**
     * Last applied mode from 0 to 4 (names in getFormatIrisMode). switchBypass, switchSDR2HDR and
     * switchMEMC read it to refuse stale requests.
     */
    private int mIrisMode = 0;

    /**
     * Chip state as last commanded. Each switch method compares against its flag and returns early
     * when nothing would change, so repeated requests send no command.
     */
    private boolean mBypassEnable = false;
    private boolean mSdr2HdrEnable = false;
    private boolean mMemcEnable = false;

    /**
     * Aggregates of the video and game match flags below, recomputed at the end of each
     * checkWhiteList.
     */
    private boolean mMatchSdr2Hdr = false;
    private boolean mMatchMEMC = false;

    /**
     * User settings switches. Any one being true makes isIrisFeatureEnable true; the setters only
     * store them.
     */
    private boolean mVideoMemcSwitch = false;
    private boolean mVideoMemcExtremeSwitch = false;
    private boolean mGameMemcSwitch = false;
    private boolean mVideoSdr2HdrSwitch = false;
    private boolean mGameSdr2HdrSwitch = false;

    private boolean mBatterySaverEnable = false;
    private boolean mIsAdvancedNative = false;
    private boolean mIsDisplayInversion = false;

    /**
     * Whitelist matches for the current app, each already combined with its settings switch.
     */
    private boolean mMatchVideoSdr2Hdr = false;
    private boolean mMatchGameSdr2Hdr = false;
    private boolean mMatchVideoMemc = false;
    private boolean mMatchGameMemc = false;
    /**
     * mDebugPT is set only by dump with "-pt" and turns an unmatched app's mode 0 into mode 1.
     * mHasShown limits the toast to once per activity.
     */
    private boolean mDebugPT = false;
    private boolean mHasShown = false;

    private boolean mUserPresent = true;
    private boolean mIsRecentAnimating = false;
    /**
     * True while an FHD 60 Hz request was raised to FHD 120 Hz. It is changed only through
     * setMEMCExtremePlayStatus.
     */
    private boolean mPlayVideoExtremeMode = false;
    /**
     * Last value passed on by updateIrisStatus, so DynamicVsyncManager only hears about
     * transitions.
     */
    private boolean mEnableIris = false;
    private boolean mIsDualMIPISupported = false;
    private boolean mScreenOn = true;
    /**
     * Timing V2 gate. It is cleared by each named prepareDisplayModeChange and set by
     * postDisplayModeChange for a suitable mode id. mModeChange marks a pending mode id change
     * until updateIrisMode consumes it.
     */
    private boolean mAllowMEMC  = false;
    private boolean mModeChange = false;

    private int mUserHandle = USER_OWNER;

    private IOneplusColorDisplayManager mOCDM;

    /**
     * mCurrent* are the names last passed to checkWhiteList and used to pick commands. mToken*
     * keep the last named window from prepareDisplayModeChange so setUserPresent can write them
     * back into mIrisWindowInfo.
     */
    private String mCurrentPackageName;
    private String mCurrentActivityName;
    private String mTokenPackageName;
    private String mTokenActivityName;

    private Runnable mToastRunnable = null;
    /**
     * The single mutable copy of the latest window state. setWindowInfo copies layout fields into
     * it, while the front listeners and setUserPresent overwrite its names.
     */
    private OpIrisWindowInfo mIrisWindowInfo;
    /**
     * One reused instance, so notifyRecentAnimatorStatus can cancel a pending post before
     * scheduling another.
     */
    private RecentAnimRunnable mRecentAnimRunnable = null;

    private OpIrisMEMCTimer mTimer;

    /**
     * Builds both handlers, the whitelist, the callback and the timer, then registers listeners.
     * mKeyguardManager, mOCDM and mWindowManager stay null until systemReady assigns them.
     */
    public OpIrisChipManager(Context context) {
        mContext = context;
        mServiceHandler = new Handler(Looper.getMainLooper());
        mHandler = new IrisCommandHandler(OpIrisCommandThread.get().getLooper());
        mIrisWhiteListManager = new OpIrisWhiteListManager(context);
        mIrisWhiteListBean = mIrisWhiteListManager.getIrisWhiteListBean();
        mIrisCallback = new IrisCallback();
        mRecentAnimRunnable = new RecentAnimRunnable();

        mIrisWindowInfo = new OpIrisWindowInfo();
        mTimer = new OpIrisMEMCTimer(context);

        init();
    }

    /**
     * Listener and chip callbacks can start arriving from here on, before systemReady has run.
     */
    private void init() {
        OnePlusUtil.OnePlusFrontMonitor.getInstance().registerFrontActivityListener(this);
        OnePlusUtil.OnePlusFrontMonitor.getInstance().registerFrontPackageListener(this);
        mIrisConfigController.registerCallback(mIrisCallback);
    }

    /**
     * The dual MIPI query is made only here and cached; switchMEMC uses the cached value to prefer
     * the dual command map.
     */
    @Override
    public void systemReady() {
        mKeyguardManager = (KeyguardManager)
                mContext.getSystemService(Context.KEYGUARD_SERVICE);
        mOCDM = (IOneplusColorDisplayManager)
                OneplusContext.queryInterface(IOneplusContext.EType.ONEPLUS_COLORDISPLAY_MANAGER);
        mWindowManager = (WindowManager)
            mContext.getSystemService(Context.WINDOW_SERVICE);
        mTimer.systemReady();
        mIsDualMIPISupported = isDualMIPISupported();
    }

    @Override
    public void onBootComplete() {
        mIrisWhiteListManager.onBootComplete();
    }

    /**
     * Entry point for each window-mode change. It records layout fields and detects a mode id
     * change under timing V2. For named windows it stores the token names, clears mAllowMEMC,
     * re-runs the whitelist check and recomputes when needed; otherwise later steps wait for
     * postDisplayModeChange.
     */
    @Override
    public void prepareDisplayModeChange(OpIrisWindowInfo windowInfo) {
        if (DEBUG) {
            Slog.d(LOG_TAG, "prepareDisplayModeChange modeId: " + windowInfo.modeId +
                            " aboveWindowCount: " + windowInfo.aboveWindowCount +
                            " splitScreenMode: " + windowInfo.splitScreenMode +
                            " fullScreenWindow: " + windowInfo.fullScreenWindow +
                            " fullScreenContent: " + windowInfo.fullScreenContent +
                            " matchDisplaySize: " + windowInfo.matchDisplaySize +
                            " activityName: " + windowInfo.activityName +
                            " packageName: " + windowInfo.packageName);
        }

        // With all five switches off it returns before setWindowInfo, so the stored mode id is not
        // updated until a switch is turned on.
        if (!isIrisFeatureEnable()) return;

        // Must run before setWindowInfo, which overwrites the stored modeId this compares against.
        if (getTimmingV2() && (mIrisWindowInfo.modeId != windowInfo.modeId)) {
            mModeChange = true;
        }
        setWindowInfo(windowInfo);

        // Layout fields are already stored above; windows without names leave the tokens and
        // whitelist result untouched.
        if (windowInfo.packageName.equals("") || windowInfo.activityName.equals(""))
            return;

        synchronized (this) {
            mAllowMEMC = false;
            mTokenPackageName = windowInfo.packageName;
            mTokenActivityName = windowInfo.activityName;
            // When the PIP menu is the stored activity, or a non-owner user has the screen-off
            // marker stored, the incoming window's names are checked instead of the stored ones.
            if (PIP_MENUA_ACTIVITY.equals(mIrisWindowInfo.activityName) ||
                    (mUserHandle != USER_OWNER && SCREEN_OFF_PACKAGE.equals(mIrisWindowInfo.packageName))) {
                checkWhiteList(windowInfo.activityName, windowInfo.packageName);
            } else {
                checkWhiteList(mIrisWindowInfo.activityName, mIrisWindowInfo.packageName);
            }

            // Example: mMemcEnable true and both MEMC match flags false gives isMemcStatusChange
            // true and isMatchMEMC false, so MEMC is switched off right away. A pending mode
            // change always forces a recompute.
            if ((isMemcStatusChange() && !isMatchMEMC()) || mModeChange) {
                updateIrisMode();
            }
        }
    }

    @Override
    public void postDisplayModeChange(int modeId) {
        if (DEBUG) {
            Slog.d(LOG_TAG, "postDisplayModeChange modeId: " + modeId +
                    " mVideoMemcExtremeSwitch: " + mVideoMemcExtremeSwitch);
        }
        if (!isIrisFeatureEnable()) return;

        // Only timing V2 grants MEMC here. Without the extreme switch the target must be FHD_60HZ
        // or QHD_60HZ; with it, FHD_120HZ or QHD_60HZ. mAllowMEMC is never cleared here, only by a
        // later named prepareDisplayModeChange.
        if (getTimmingV2()) {
            if (!mVideoMemcExtremeSwitch) {
                if (modeId == FHD_60HZ || modeId == QHD_60HZ) {
                    mAllowMEMC = true;
                }
            } else {
                if (modeId == FHD_120HZ || modeId == QHD_60HZ) {
                    mAllowMEMC = true;
                }
            }
        }
        // Recomputes on every call, with or without timing V2.
        updateIrisMode();
    }

    /**
     * Delayed application of the "not animating" state. The isAnimating field is written by
     * notifyRecentAnimatorStatus just before each post.
     */
    class RecentAnimRunnable implements Runnable {

        public boolean isAnimating = false;

        public RecentAnimRunnable () {}
        public RecentAnimRunnable(boolean isAnimating) {
            this.isAnimating = isAnimating;
        }

        @Override
        public void run() {
            if(DEBUG) Slog.d(LOG_TAG, "RecentAnimRunnable isAnimating: " + isAnimating);
            synchronized (OpIrisChipManager.this) {
                mIsRecentAnimating = isAnimating;
            }
            // Queues a rescan only here; starting an animation just records the flag.
            notifySystemSceneChange();
        }
    }

    /**
     * A start takes effect at once. An end is delayed by GESTURE_EVENT_DELAY_TIME (1000 ms) and
     * then triggers a rescan. Any pending end is removed first, so a start within that second
     * keeps the animating state without a rescan.
     */
    @Override
    public void notifyRecentAnimatorStatus(boolean isAnimating) {
        if(DEBUG) Slog.d(LOG_TAG, "notifyRecentAnimatorStatus mIsRecentAnimating: "
                + mIsRecentAnimating + " isAnimating: " + isAnimating);
        mHandler.removeCallbacks(mRecentAnimRunnable);
        if(!isAnimating) {
            mRecentAnimRunnable.isAnimating = isAnimating;
            mHandler.postDelayed(mRecentAnimRunnable, GESTURE_EVENT_DELAY_TIME);
        } else {
            synchronized (this) {
                mIsRecentAnimating = isAnimating;
            }
        }
    }

    /**
     * Returns the display mode to request. It is unchanged when no MEMC switch is on or mIrisMode
     * is 0. Example: user present, MEMC matched, modeId 1 (FHD_60HZ) and rate "1" with the extreme
     * switch on returns 4 (FHD_120HZ) and starts extreme play. Any other case in the second step
     * ends extreme play.
     */
    @Override
    public int getPreferedModeId(int modeId) {
        synchronized (this) {
            if (!mVideoMemcSwitch && !mVideoMemcExtremeSwitch && !mGameMemcSwitch) {
                return modeId;
            }
            if (mIrisMode == 0) {
                return modeId;
            }
            if (mUserPresent && mMatchMEMC &&
                    modeId == FHD_60HZ && getVideoMemcMode(mCurrentPackageName) == OP_MEMC_120) {
                modeId = FHD_120HZ;
                setMEMCExtremePlayStatus(true);
            } else {
                setMEMCExtremePlayStatus(false);
            }
            if (DEBUG) Slog.d(LOG_TAG, "getPreferedModeId mUserPresent : " + mUserPresent + " modeId: " + modeId +
                    " VideoMemcMode: " + getVideoMemcMode(mCurrentPackageName));
            return modeId;
        }
    }

    /**
     * Timing V2 variant. It ignores mIrisMode and requires the extreme switch directly, so its
     * only rewrite is FHD_60HZ to FHD_120HZ; every other result ends extreme play.
     */
    @Override
    public int getPreferedModeIdV2(int modeId) {
        synchronized (this) {
            if (DEBUG) Slog.d(LOG_TAG, "getPreferedModeIdV2 modeId: " + modeId +
                    " mIrisMode: " + mIrisMode +
                    " mUserPresent: " + mUserPresent +
                    " mVideoMemcSwitch: " + mVideoMemcSwitch +
                    " mGameMemcSwitch: " + mGameMemcSwitch +
                    " mVideoMemcExtremeSwitch: " + mVideoMemcExtremeSwitch +
                    " mCurrentPackageName: " + mCurrentPackageName +
                    " VideoMemcMode: " + getVideoMemcMode(mCurrentPackageName));

            if (mUserPresent && mMatchMEMC && mVideoMemcExtremeSwitch &&
                modeId == FHD_60HZ && getVideoMemcMode(mCurrentPackageName) == OP_MEMC_120) {
                modeId = FHD_120HZ;
                if(DEBUG) Slog.d(LOG_TAG, "Extreme change mode id: " + modeId);
                setMEMCExtremePlayStatus(true);
            } else {
                setMEMCExtremePlayStatus(false);
            }
        }
        return modeId;
    }

    /**
     * Per-package MEMC rate strings from the whitelist; "1" is read as 120 by getVideoMemcMode.
     */
    @Override
    public HashMap<String, String> getMemcRateMap() {
        return mIrisWhiteListBean.getMemcRateMap();
    }

    @Override
    public HashMap<String, String> getMemcAppTypeMap() {
        return mIrisWhiteListBean.getMemcAppTypeMap();
    }

    /**
     * Only STATE_OFF is acted on here; the screen coming back on is recorded by setScreenStatus.
     */
    @Override
    public void screenStateChange(int state) {
        Slog.d(LOG_TAG, "screenStateChange state: " + state);
        synchronized (this) {
            if (state == Display.STATE_OFF) {
                mScreenOn = false;
            }
        }
    }

    @Override
    public String getUrl() {
        return mIrisWhiteListBean.getUrl();
    }

    /**
     * Restores the last named window into mIrisWindowInfo, replacing names the front listeners may
     * have written meanwhile, then queues a rescan.
     */
    @Override
    public void setUserPresent() {
        Slog.d(LOG_TAG, "setUserPresent");
        synchronized (this) {
            mUserPresent = true;
            mIrisWindowInfo.packageName = mTokenPackageName;
            mIrisWindowInfo.activityName = mTokenActivityName;
        }
        notifySystemSceneChange();
    }

    /**
     * Read by updateIrisMode. For a non-owner user, absence with an unlocked keyguard is turned
     * into presence.
     */
    @Override
    public void setUserSwitch(int userHandle) {
        mUserHandle = userHandle;
        mTimer.setUserSwitch(userHandle);
    }

    /**
     * Screen off marks the user absent. Screen on marks them present only when the keyguard is
     * unlocked; otherwise presence waits for setUserPresent. The queued rescan needs this monitor,
     * so it runs after mScreenOn is updated below.
     */
    @Override
    public void setScreenStatus(boolean on) {
        Slog.d(LOG_TAG, "setScreenStatus on: " + on);
        synchronized (this) {
            if (!on) {
                mUserPresent = false;
                notifySystemSceneChange();
            } else {
                boolean iskeyguardLocked = isKeyguardLocked();
                Slog.d(LOG_TAG, "setScreenStatus iskeyguardLocked: " + iskeyguardLocked);
                if (!iskeyguardLocked){
                    mUserPresent = true;
                    notifySystemSceneChange();
                }
            }
            mScreenOn = on;
        }
    }

    /**
     * Re-derives every match flag from a package and activity, and stores them as the current
     * names. Null names leave all state unchanged. A different activity name re-arms the toast.
     * Results land in mMatchSdr2Hdr and mMatchMEMC, which updateIrisMode reads.
     */
    private void checkWhiteList(String activityName, String pkgName) {

        if (activityName == null || pkgName == null) return;

        if (DEBUG) Slog.d(LOG_TAG, "checkWhiteList "
                + " package: " + pkgName
                + " activity: " + activityName
                + " containsSdr2HdrKey: " + containsSdr2HdrKey(pkgName)
                + " containMEMCPackage: " + containMEMCPackage(pkgName)
                + " containsMEMCKey: " + containsMEMCKey(activityName));

        synchronized (this) {
            if (!activityName.equals(mCurrentActivityName)) {
                mHasShown = false;
            }
            mCurrentActivityName = activityName;
            mCurrentPackageName = pkgName;

            if (containsSdr2HdrKey(pkgName) && (mVideoSdr2HdrSwitch || mGameSdr2HdrSwitch)) {
                if (getSdr2HdrAppType(pkgName) == VIDEO_APP) {
                    mMatchVideoSdr2Hdr = mVideoSdr2HdrSwitch;
                } else {
                    mMatchGameSdr2Hdr = mGameSdr2HdrSwitch;
                }

                // For the gallery package, video SDR2HDR additionally requires one of the two
                // video player activities.
                if (pkgName.equals(ONEPLUS_GALLERY_PACKAGE)) {
                    mMatchVideoSdr2Hdr = mVideoSdr2HdrSwitch && (activityName.equals(ONEPLUS_GALLERY_ACTIVITY) ||
                                         activityName.equals(ONEPLUS_GALLERY_ACTIVITY_ALIAS));
                }
            } else {
                mMatchVideoSdr2Hdr = false;
                mMatchGameSdr2Hdr = false;
            }

            // MEMC needs the package in the MEMC package list and the activity in the command map,
            // in full or abbreviated form.
            if (containMEMCPackage(pkgName) && containsMEMCKey(activityName)
                    && (mVideoMemcSwitch || mGameMemcSwitch || mVideoMemcExtremeSwitch)) {
                if (getMemcAppType(pkgName) == VIDEO_APP) {
                    mMatchVideoMemc = mVideoMemcSwitch || mVideoMemcExtremeSwitch;
                } else {
                    mMatchGameMemc = mGameMemcSwitch;
                }
            } else {
                mMatchVideoMemc = false;
                mMatchGameMemc = false;
            }

            // Overrides the whitelist result above for this package under timing V2.
            if (getTimmingV2() && NETFLIX_PACAKGE.equals(pkgName)) {
                mMatchVideoMemc = mVideoMemcSwitch || mVideoMemcExtremeSwitch;
            }

            mMatchSdr2Hdr = isMatchSdr2Hdr();
            mMatchMEMC = isMatchMEMC();
        }
    }

    /**
     * Only records the switch; it takes effect at the next rescan or window callback. The same
     * holds for the other plain switch setters below.
     */
    @Override
    public void setGameMemcSwitch(boolean enable) {
        Slog.d(LOG_TAG, "setGameMemcSwitch enable : " + enable);
        synchronized (this) {
            mGameMemcSwitch = enable;
        }
    }

    @Override
    public void setVideoMemcSwitch(boolean enable) {
        Slog.d(LOG_TAG, "setVideoMemcSwitch enable : " + enable);
        synchronized (this) {
            mVideoMemcSwitch = enable;
        }
    }

    /**
     * Unlike the other switch setters, this also toggles the MEMC timer and queues a rescan right
     * away.
     */
    @Override
    public void setVideoMemcExtremeSwitch(boolean enable) {
        Slog.d(LOG_TAG, "setVideoMemcExtremeSwitch enable: " + enable);
        synchronized (this) {
            mVideoMemcExtremeSwitch = enable;
        }
        mTimer.setTimerEnable(enable);
        notifySystemSceneChange();
    }

    @Override
    public void setVideoSdr2HdrSwitch(boolean enable) {
        Slog.d(LOG_TAG, "setVideoSdr2HdrSwitch enable : " + enable);
        synchronized (this) {
            mVideoSdr2HdrSwitch = enable;
        }
    }

    @Override
    public void setGameSdr2HdrSwitch(boolean enable) {
        Slog.d(LOG_TAG, "setGameSdr2HdrSwitch enable : " + enable);
        synchronized (this) {
            mGameSdr2HdrSwitch = enable;
        }
    }

    /**
     * Stored at once so the next updateIrisMode forces bypass. The handler then decides whether a
     * rescan is needed and informs the timer.
     */
    @Override
    public void setBatterySaverEnable(boolean enable) {
        Slog.d(LOG_TAG, "setBatterySaverEnable enable: " + enable);
        synchronized (this) {
            mBatterySaverEnable = enable;
        }
        Message message = mHandler.obtainMessage(MSG_BATTERY_SAVER_CHANGE);
        message.obj = enable;
        mHandler.sendMessage(message);
    }

    @Override
    public void setAdvancedNativeStatus(boolean enable){
        Slog.d(LOG_TAG, "setAdvancedNativeStatus enable: " + enable);
        synchronized (this) {
            mIsAdvancedNative = enable;
        }
    }

    /**
     * Forces bypass in updateIrisMode; the rescan is queued while this monitor is still held.
     */
    @Override
    public void setDisplayInversionEnable(boolean enable) {
        Slog.d(LOG_TAG, "setDisplayInversionEnable enable: " + enable);
        synchronized (this) {
            mIsDisplayInversion = enable;
            notifySystemSceneChange();
        }
    }

    /**
     * Only real transitions post a message, and a pending one is replaced, so the timer sees the
     * latest state. Callers in getPreferedModeId hold this monitor, and the synchronized here
     * re-enters it.
     */
    private void setMEMCExtremePlayStatus(boolean isPlaying){
        synchronized (this) {
            if (mPlayVideoExtremeMode == isPlaying){
                return;
            }
            mPlayVideoExtremeMode = isPlaying;
        }

        mHandler.removeMessages(MSG_MEMC_EXTREM_PLAY_CHANGE);
        Message message = mHandler.obtainMessage(MSG_MEMC_EXTREM_PLAY_CHANGE);
        message.obj = isPlaying;
        mHandler.sendMessage(message);
    }

    /**
     * True when any of the five settings switches is on.
     */
    private boolean isIrisFeatureEnable() {
        return mGameMemcSwitch || mGameSdr2HdrSwitch || mVideoMemcExtremeSwitch ||
               mVideoMemcSwitch || mVideoSdr2HdrSwitch;
    }

    /**
     * False before systemReady assigns mKeyguardManager.
     */
    private boolean isKeyguardLocked() {
        return mKeyguardManager != null && mKeyguardManager.isKeyguardLocked();
    }

    private boolean containsSdr2HdrKey(String pkg) {
        return mIrisWhiteListBean.getSdr2HdrCommandMap().containsKey(pkg);
    }

    /**
     * The second lookup expands the activity with mCurrentPackageName, not with the activity's own
     * package prefix.
     */
    private boolean containsMEMCKey(String activity) {
        return mIrisWhiteListBean.getMEMCCommandMap().containsKey(activity) ||
                mIrisWhiteListBean.getMEMCCommandMap().containsKey(convertAbbreviationActivityName(activity));
    }

    private boolean containMEMCPackage(String pkg) {
        return mIrisWhiteListBean.getMemcPackages().contains(pkg);
    }

    /**
     * Moves the chip into or out of bypass. Each refusal returns before mBypassEnable changes, so
     * a later call retries it. Leaving bypass is refused at QHD_120HZ or while mIrisMode is 0.
     * Entering it is recorded even with the screen off, when no command is sent.
     */
    private void switchBypass(boolean enable) {
        Slog.d(LOG_TAG, "switchBypass changes from: "
                + mBypassEnable
                + " to: "
                + enable);

        if (mBypassEnable == enable) {
            return;
        }

        if (!enable && mIrisWindowInfo.modeId == QHD_120HZ) {
            Slog.w(LOG_TAG, "Can't switch to PT in QHD 120HZ!");
            return;
        }

        if (!enable && mIrisMode == 0) {
            Slog.w(LOG_TAG, "PT status has changed!");
            return;
        }

        mBypassEnable = enable;
        if (enable) {
            if (mScreenOn) {
                mIrisConfigController.setIrisCommand("56-1");
            }
        } else {
            mIrisConfigController.setIrisCommand("56-0");
        }
    }

    /**
     * Turns SDR2HDR on or off. Enabling is refused at QHD_120HZ, or unless mIrisMode is 3 or 4.
     * That second check also drops a delayed MSG_SWITCH_TO_SDR_MEMC that arrives after the mode
     * moved on.
     */
    private void switchSDR2HDR(boolean enable) {
        Slog.d(LOG_TAG, "switchSDR2HDR changes from: "
                + mSdr2HdrEnable
                + " to: "
                + enable
                + " in "
                + getFormatModeId(mIrisWindowInfo.modeId));

        if (mSdr2HdrEnable == enable) {
            return;
        }

        if (enable && mIrisWindowInfo.modeId == QHD_120HZ) {
            Slog.w(LOG_TAG, "Can't switch to SDR2HDR in QHD 120HZ!");
            return;
        }

        if (enable && !(mIrisMode == 4 || mIrisMode == 3)) {
            Slog.w(LOG_TAG, "SDR2HDR status has changed!");
            return;
        }

        mSdr2HdrEnable = enable;
        if (enable) {
            // The color mode is switched before the package's command is looked up by
            // mCurrentPackageName in the SDR2HDR map.
            mOCDM.setActiveModesId(SDR2HDR_MODE);
            String cmd = mIrisWhiteListBean.getSdr2HdrCommandMap().get(mCurrentPackageName);
            mIrisConfigController.setIrisCommand(cmd);
        } else {
            // The color mode is always restored, but the chip command is sent only while the
            // screen is on.
            mOCDM.resumeColorMode();
            if (mScreenOn) {
                mIrisConfigController.setIrisCommand("267-3-0");
            }
        }
    }

    /**
     * Turns MEMC on or off, with the same refusals as switchSDR2HDR except that modes 2 and 4
     * qualify. The command comes from the dual map when dual MIPI is supported, else from the
     * standard map. Each lookup tries the exact name, then the abbreviated form. The timing V2
     * package override is applied last.
     */
    private void switchMEMC(boolean enable) {
        Slog.d(LOG_TAG, "switchMEMC changes from: "
                + mMemcEnable
                + " to: "
                + enable
                + " in "
                + getFormatModeId(mIrisWindowInfo.modeId));

        if (mMemcEnable == enable) {
            return;
        }

        if (enable && mIrisWindowInfo.modeId == QHD_120HZ) {
            Slog.w(LOG_TAG, "Can't switch to MEMC in QHD 120HZ!");
            return;
        }

        if (enable && !(mIrisMode == 4 || mIrisMode == 2)) {
            Slog.w(LOG_TAG, "MEMC status has changed!");
            return;
        }

        mMemcEnable = enable;
        if (enable) {
            String cmd = null;
            if (mIsDualMIPISupported) {
                cmd = getMEMCCommand(mIrisWhiteListBean.getDualMEMCCommandMap(), mCurrentActivityName);
            }

            if (cmd == null) {
                cmd = getMEMCCommand(mIrisWhiteListBean.getMEMCCommandMap(),mCurrentActivityName);
            }

            if (getTimmingV2() && NETFLIX_PACAKGE.equals(mCurrentPackageName)) {
                cmd = "258-74-0";
            }

            mIrisConfigController.setIrisCommand(cmd);
        } else {
            if (mScreenOn) {
                mIrisConfigController.setIrisCommand("258-0");
            }
        }

        // Ending extreme play here stops the timer through the queued message.
        if (!enable && mPlayVideoExtremeMode) {
            setMEMCExtremePlayStatus(false);
        }
    }

    /**
     * Folds every condition into one mode 0 to 4 and applies it when it differs from mIrisMode.
     * The match flags give the base; each later check can only lower it. Example: both matched
     * gives 4; advanced native lowers it to 2; under timing V2 with mAllowMEMC and mMemcEnable
     * false it drops to 0.
     */
    private void updateIrisMode() {
        if (mIrisWindowInfo == null) return;

        synchronized (this) {
            int modeId = mIrisWindowInfo.modeId;
            int irisMode = 0;

            // Base: MEMC match only gives 2, SDR2HDR only gives 3, both give 4, neither gives 0,
            // or 1 when mDebugPT is set.
            if (!mMatchMEMC && !mMatchSdr2Hdr) {
                irisMode = 0;
            }

            if (mMatchMEMC && !mMatchSdr2Hdr) {
                irisMode = 2;
            }

            if (!mMatchMEMC && mMatchSdr2Hdr) {
                irisMode = 3;
            }

            if (mMatchMEMC && mMatchSdr2Hdr) {
                irisMode = 4;
            }

            if (!mMatchMEMC && !mMatchSdr2Hdr && mDebugPT) {
                irisMode = 1;
            }

            // Mode id 2 (QHD_120HZ) and -1 both force bypass.
            if (modeId == 2 || modeId == -1) {
                irisMode = 0;
            }

            if (mBatterySaverEnable) {
                irisMode = 0;
            }

            if (mIrisWindowInfo != null && mIrisWindowInfo.splitScreenMode) {
                irisMode = 0;
            }

            if (mIsRecentAnimating) {
                irisMode = 0;
            }

            // For a non-owner user, an absent user with an unlocked keyguard is marked present
            // here as a side effect.
            if (mUserHandle == USER_OWNER) {
                if (!mUserPresent) {
                    irisMode = 0;
                }
            } else {
                if (!mUserPresent) {
                    if (isKeyguardLocked()) {
                        irisMode = 0;
                    } else {
                        mUserPresent = true;
                    }
                }
            }

            // Advanced native drops SDR2HDR only: 4 becomes 2 and 3 becomes 0.
            if (mIsAdvancedNative) {
                if (irisMode == 4) {
                    irisMode = 2;
                }
                if (irisMode == 3) {
                    irisMode = 0;
                }
            }

            if (mIsDisplayInversion) {
                irisMode = 0;
            }

            if (!mScreenOn) {
                irisMode = 0;
            }

            // MEMC is stripped (4 to 3, 2 to 0) unless postDisplayModeChange allowed it or it is
            // already running. It is also stripped while a mode change is pending and MEMC is
            // running, which turns MEMC off across the change.
            if (getTimmingV2()) {
                if(!mAllowMEMC && !mMemcEnable) {
                    if (irisMode == 4) {
                        irisMode = 3;
                    }
                    if (irisMode == 2) {
                        irisMode = 0;
                    }
                }

                if(mModeChange && mMemcEnable) {
                    if (irisMode == 4) {
                        irisMode = 3;
                    }
                    if (irisMode == 2) {
                        irisMode = 0;
                    }
                }
            }

            if (DEBUG) Slog.d(LOG_TAG, "modeId: " + modeId
                    + " irisMode: " + irisMode
                    + " mIrisMode: " + mIrisMode
                    + " mDebugPT: " + mDebugPT
                    + " mMatchMEMC: " + mMatchMEMC
                    + " mMatchSdr2Hdr: " + mMatchSdr2Hdr
                    + " mVideoSdr2HdrSwitch: " + mVideoSdr2HdrSwitch
                    + " mVideoMemcSwitch: " + mVideoMemcSwitch
                    + " mVideoMemcExtremeSwitch: " + mVideoMemcExtremeSwitch
                    + " mGameMemcSwitch: " + mGameMemcSwitch
                    + " mGameSdr2HdrSwitch: " + mGameSdr2HdrSwitch
                    + " mIsRecentAnimating:" + mIsRecentAnimating
                    + " mBatterySaverEnable: " + mBatterySaverEnable
                    + " mUserHandle: " + mUserHandle
                    + " isKeyguardLocked: " + isKeyguardLocked()
                    + " mUserPresent: " + mUserPresent
                    + " mIsAdvancedNative: " + mIsAdvancedNative
                    + " mIsDisplayInversion: " + mIsDisplayInversion
                    + " mScreenOn: " + mScreenOn
                    + " mMemcEnable: " + mMemcEnable
                    + " mAllowMEMC: " + mAllowMEMC
                    + " mModeChange: " + mModeChange
                    + " splitScreenMode: " + (mIrisWindowInfo != null && mIrisWindowInfo.splitScreenMode));

            // Consumed by every recompute, even when the resulting mode is unchanged.
            mModeChange = false;

            if (mIrisMode == irisMode) return;

            Slog.d(LOG_TAG, "IrisMode changes from: "
                + getFormatIrisMode(mIrisMode)
                + " to: "
                + getFormatIrisMode(irisMode)
                + " in "
                + getFormatModeId(modeId)
                + "\n current package: "
                + mCurrentPackageName
                + " activity: "
                + mCurrentActivityName);

            // Cancels a pending toast. The toast runnable also checks mIrisMode itself before
            // showing.
            mServiceHandler.removeCallbacks(mToastRunnable);
            // Timing V2 delays only when MEMC is turning on from off. Otherwise it delays whenever
            // the current mode id is QHD_60HZ.
            boolean needDelay = false;
            if(getTimmingV2()) {
                boolean isMEMCStatus = (irisMode == 4 || irisMode == 2) ? true : false;
                if(!mMemcEnable && isMEMCStatus) needDelay = true;
             } else {
                needDelay = modeId == QHD_60HZ;
             }

            // Must be set before changeIrisStatus, because the switch methods refuse to enable
            // features unless mIrisMode already names them.
            mIrisMode = irisMode;
            switch (irisMode) {
                case 0:
                    changeIrisStatus(true, false, false, false);
                    break;
                case 1:
                    changeIrisStatus(false, false, false, false);
                    break;
                case 2:
                    changeIrisStatus(false, false, true, needDelay);
                    break;
                case 3:
                    changeIrisStatus(false, true, false, needDelay);
                    break;
                case 4:
                    changeIrisStatus(false, true, true, needDelay);
                    break;
            }
        }
    }

    /**
     * Replaces any pending scene change, so a burst of triggers collapses into one rescan.
     */
    private void notifySystemSceneChange() {
        mHandler.removeMessages(MSG_SYSTEM_SCENE_CHANGE);
        Message message = mHandler.obtainMessage(MSG_SYSTEM_SCENE_CHANGE);
        mHandler.sendMessage(message);
    }

    /**
     * Applies one target state. A pending delayed switch is dropped first, so only the latest
     * target wins. When the chip turns on, bypass is left before features start; when it turns
     * off, features stop before bypass. updateIrisStatus runs at once even if the switches are
     * deferred.
     */
    private void changeIrisStatus(boolean bypassEnable, boolean sdr2hdrEnable,
                                  boolean memcEnable, boolean needDelay) {
        synchronized (mStatusLock) {
            mHandler.removeMessages(MSG_SWITCH_TO_SDR_MEMC);
            boolean turnOnChip = sdr2hdrEnable | memcEnable;

            Slog.d(LOG_TAG, "changeIrisStatus bypassEnable: " + bypassEnable +
                    " sdr2hdrEnable: " + sdr2hdrEnable + " memcEnable: " + memcEnable +
                    " needDelay: " + needDelay + " turnOnChip: " + turnOnChip);

            if (needDelay) {
                // 32 ms normally, 500 ms under timing V2 during extreme play.
                long delayTime = (long) MEMC_DEPLAY_TIME;
                if (getTimmingV2() && mPlayVideoExtremeMode){
                    delayTime = (long) EXTREME_MEMC_DEPLAY_TIME;
                }
                Slog.d(LOG_TAG, " switchSdrAndMEMC delayTime: " + delayTime);
                Message message = mHandler.obtainMessage(MSG_SWITCH_TO_SDR_MEMC);
                message.arg1 = sdr2hdrEnable ? 1 : 0;
                message.arg2 = memcEnable ? 1 : 0;
                mHandler.sendMessageDelayed(message, delayTime);
            } else {
                if (turnOnChip) {
                    switchBypass(bypassEnable);
                    switchSDR2HDR(sdr2hdrEnable);
                    switchMEMC(memcEnable);
                } else {
                    switchMEMC(memcEnable);
                    switchSDR2HDR(sdr2hdrEnable);
                    switchBypass(bypassEnable);
                }
            }
            updateIrisStatus(turnOnChip);
        }
    }

    /**
     * Routes through the command handler so handleShowToast runs on the command thread.
     */
    private void showToast(boolean immediate) {
        Message message = mHandler.obtainMessage(MSG_SHOW_TOAST);
        message.obj = immediate;
        mHandler.sendMessage(message);
    }

    /**
     * The deferred path always leaves bypass first, then applies both feature flags from the
     * message arguments.
     */
    private void handleSwitchSdrAndMEMC(boolean sdr2hdrEnable, boolean memcEnable) {
        synchronized (mStatusLock) {
            switchBypass(false);
            switchSDR2HDR(sdr2hdrEnable);
            switchMEMC(memcEnable);
        }
    }

    /**
     * Only type 13 with a first value of 255 triggers an immediate toast request; other reports
     * are logged only. onFeatureChanged forwards only non-empty lists, so index 0 exists.
     */
    private void handleFeatureChange(Bundle bundle) {
        int type = bundle.getInt("type");
        ArrayList<Integer> values = bundle.getIntegerArrayList("values");
        Slog.d(LOG_TAG,
                "handleFeatureChange type: " + type + " values[0]: "
                        + values.get(0));

        if (type == 13) {
            int value = values.get(0);
            if (value == 255) {
                showToast(true);
            }
        }
    }

    /**
     * Chip callback; only feature changes are forwarded. It copies type and values into a Bundle
     * on the command handler, and empty value lists are logged and dropped.
     */
    class IrisCallback extends IIrisCallback.Stub {

        @Override
        public int onCalibratePatternChanged(long display, int pattern) {
            return 0;
        }

        @Override
        public void onRefreshRequested(long display) {

        }

        @Override
        public void onDisplayPowerChanged(long display, int mode) {

        }

        @Override
        public void onFeatureChanged(int type, ArrayList<Integer> values) throws RemoteException {
            if (values.size() > 0) {
                Slog.d(LOG_TAG,
                        "onFeatureChanged: " + type + "=" + values.get(0));
                Message message = mHandler.obtainMessage(MSG_FEATURE_CHANGE);
                Bundle bundle = new Bundle();
                bundle.putInt("type", type);
                bundle.putIntegerArrayList("values", values);
                message.setData(bundle);
                mHandler.sendMessage(message);
            } else {
                Slog.d(LOG_TAG,
                        "onFeatureChanged: " + type);
            }
        }
    }

    /**
     * Rescans only when saver turns on while MEMC or SDR2HDR is active. Turning saver off does not
     * rescan, so features return at the next scene change.
     */
    private void handleBatterySaverChange(boolean enable) {
        if (DEBUG) Slog.d(LOG_TAG, "handleBatterySaverChange enable: " + enable + " mMemcEnable: " + mMemcEnable + " mSdr2HdrEnable: " + mSdr2HdrEnable);
        if (enable) {
            synchronized (this) {
                if (mMemcEnable || mSdr2HdrEnable) {
                    notifySystemSceneChange();
                }
            }
        }
        mTimer.setBatterySaverEnable(enable);
    }

    /**
     * Shows the MEMC toast at most once per activity, after 0 ms or 8000 ms. The runnable is
     * created once and reused so removeCallbacks in updateIrisMode can cancel it on the main
     * looper handler.
     */
    private void handleShowToast(boolean immediate) {
        if (mHasShown) return;
        long delayTime = immediate ? 0 : MEMC_STATUS_CHECK_TIME;
        if (DEBUG) Slog.d(LOG_TAG, "mHasShown: " + mHasShown + " immediate: " + immediate);

        if (mToastRunnable == null) {
            mToastRunnable = new Runnable() {
                @Override
                public void run() {
                    Slog.d(LOG_TAG, "showToast mIrisMode: " + getFormatIrisMode(mIrisMode));
                    // only while MEMC is active (MEMC_ONLY or SDR_AND_MEMC)
                    if (mIrisMode == 2 || mIrisMode == 4) {
                        // mHasShown is set only when a toast really shows. If the mode left MEMC
                        // before the delay ran out, a later request can still show one.
                        Toast toast = new Toast(mContext, null);
                        LayoutInflater inflate = (LayoutInflater)
                                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        View v = inflate.inflate(84607095, null);
                        TextView tv = (TextView) v.findViewById(android.R.id.message);
                        int textResId = 84869239;
                        if (mPlayVideoExtremeMode) {
                            textResId = 84869224;
                        }
                        tv.setText(mContext.getText(textResId));
                        toast.setView(v);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        // Offset is dp times density; for example 24 at density 2.75 gives 66 px.
                        toast.setGravity(Gravity.TOP, 0,
                                (int) (TOAST_MARGIN_TOP * mContext.getResources().getDisplayMetrics().density));
                        toast.show();
                        mHasShown = true;
                    }
                }
            };
        }

        mServiceHandler.removeCallbacks(mToastRunnable);
        mServiceHandler.postDelayed(mToastRunnable, delayTime);
    }

    /**
     * Re-derives the matches from the stored window names, then recomputes the mode. Every queued
     * rescan from setters and listeners ends here.
     */
    private void handleSystemSceneChange() {
        synchronized (this) {
            if (mIrisWindowInfo != null) {
                checkWhiteList(mIrisWindowInfo.activityName, mIrisWindowInfo.packageName);
                updateIrisMode();
            }
        }
    }

    /**
     * Forwards the extreme state to the timer and starts or stops its video timing to match.
     */
    private void handleMEMCExtremePlayStatusChange(boolean isPlaying) {
        mTimer.setExtremeMEMCStatus(isPlaying);
        if (isPlaying) {
            mTimer.startVideoTiming();
        } else {
            mTimer.stopVideoTiming();
        }
    }

    /**
     * Runs every queued message on the command thread's looper. The third constructor argument
     * makes it asynchronous.
     */
    private final class IrisCommandHandler extends Handler {
        private IrisCommandHandler(Looper looper) {
            super(looper, null, true);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FEATURE_CHANGE:
                    handleFeatureChange(msg.getData());
                    break;
                case MSG_SWITCH_TO_SDR_MEMC:
                    handleSwitchSdrAndMEMC(msg.arg1 == 1, msg.arg2 == 1);
                    break;
                case MSG_BATTERY_SAVER_CHANGE:
                    handleBatterySaverChange((boolean) msg.obj);
                    break;
                case MSG_SHOW_TOAST:
                    handleShowToast((boolean) msg.obj);
                    break;
                case MSG_SYSTEM_SCENE_CHANGE:
                    handleSystemSceneChange();
                    break;
                case MSG_MEMC_EXTREM_PLAY_CHANGE:
                    handleMEMCExtremePlayStatusChange((boolean) msg.obj);
                    break;
            }
        }
    }

    /**
     * Stores the new package and clears the activity name until frontActivityChanged fills it. A
     * rescan is queued without removing pending ones, unless the package is the PIP menu package.
     * It is queued only while the chip is out of bypass, SDR2HDR is on, or MEMC matched.
     */
    @Override
    public void frontPackageChanged(String packageName, int uid, int pid, String lpackageName, int luid,
            int lpid) {
        if (DEBUG) Slog.d(LOG_TAG, "frontPackageChanged packageName = " + packageName);
        synchronized (this) {
            if (mIrisWindowInfo != null) {
                mIrisWindowInfo.packageName = packageName;
                mIrisWindowInfo.activityName = "";
                Slog.d(LOG_TAG, "frontPackageChanged packageName = " + mIrisWindowInfo.packageName +
                    " activityName = " + mIrisWindowInfo.activityName);
            }

            if ((!mBypassEnable || mSdr2HdrEnable || mMatchMEMC) && !PIP_MENUA_PACKAGE.equals(packageName)) {
                Message message = mHandler.obtainMessage(MSG_SYSTEM_SCENE_CHANGE);
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Builds "package/activity" from the package stored by frontPackageChanged, so that listener
     * must have run first for the same app. Rescans follow the same condition as
     * frontPackageChanged, excluding the PIP menu activity.
     */
    @Override
    public void frontActivityChanged(String activityName, String packageName, int uid,
            int pid) {
        if (DEBUG) Slog.d(LOG_TAG, "frontActivityChanged activityName = " + activityName);
        synchronized (this) {
            if (mIrisWindowInfo != null) {
                mIrisWindowInfo.activityName = mIrisWindowInfo.packageName + "/" + activityName;
                Slog.d(LOG_TAG, "frontActivityChanged packageName = " + mIrisWindowInfo.packageName +
                    " activityName = " + mIrisWindowInfo.activityName);
            }

            if ((!mBypassEnable || mSdr2HdrEnable || mMatchMEMC) && !PIP_MENUA_ACTIVITY.equals(mIrisWindowInfo.activityName)) {
                Message message = mHandler.obtainMessage(MSG_SYSTEM_SCENE_CHANGE);
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * False when no whitelist bean exists.
     */
    @Override
    public boolean getTimmingV2() {
        return mIrisWhiteListBean != null && mIrisWhiteListBean.getTimmingV2();
    }

    /**
     * Copies only layout fields; names are left to the front listeners and setUserPresent.
     */
    private void setWindowInfo(OpIrisWindowInfo windowInfo) {
        if(mIrisWindowInfo.modeId != windowInfo.modeId) {
            Slog.d(LOG_TAG, "modeId changes from: " +
                getFormatModeId(mIrisWindowInfo.modeId) + " to: " +
                getFormatModeId(windowInfo.modeId));
        }
        mIrisWindowInfo.modeId = windowInfo.modeId;
        mIrisWindowInfo.aboveWindowCount = windowInfo.aboveWindowCount;
        mIrisWindowInfo.splitScreenMode = windowInfo.splitScreenMode;
        mIrisWindowInfo.fullScreenContent = windowInfo.fullScreenContent;
        mIrisWindowInfo.fullScreenWindow = windowInfo.fullScreenWindow;
        mIrisWindowInfo.matchDisplaySize = windowInfo.matchDisplaySize;
    }

    private boolean isMatchMEMC() {
        return mMatchVideoMemc || mMatchGameMemc;
    }

    private boolean isMatchSdr2Hdr() {
        return mMatchVideoSdr2Hdr || mMatchGameSdr2Hdr;
    }

    /**
     * True only when mMemcEnable differs from both match flags. Example: false, true, false gives
     * false, since MEMC is off and the video flag matches.
     */
    private boolean isMemcStatusChange(){
        return mMemcEnable != mMatchGameMemc &&  mMemcEnable != mMatchVideoMemc;
    }

    /**
     * Expands the short form after the slash with the current package. Example: "pkg/.Player" with
     * mCurrentPackageName "pkg" gives "pkg/pkg.Player". Without a slash, the whole string is
     * appended.
     */
    private String convertAbbreviationActivityName(String activityName) {
        return mCurrentPackageName + "/" + mCurrentPackageName + activityName.substring(activityName.indexOf("/") + 1, activityName.length());
    }

    /**
     * Parses the app type string stored for the package, "0" or "1" in the shown maps.
     */
    private int getMemcAppType(String pkg) {
        return Integer.parseInt(mIrisWhiteListBean.getMemcAppTypeMap().get(pkg));
    }

    private int getSdr2HdrAppType(String pkg) {
        return Integer.parseInt(mIrisWhiteListBean.getSdr2HdrAppTypeMap().get(pkg));
    }

    /**
     * Returns OP_MEMC_120 only for a stored rate of "1" with the extreme switch on. A null or
     * empty package or rate returns 0 after a warning.
     */
    private int getVideoMemcMode(String pkg){
        int memcRate = 0;
        if (pkg == null || pkg.length() == 0) {
            Slog.w(LOG_TAG, "PKG:" + pkg);
            return 0;
        }
        String smr = mIrisWhiteListBean.getMemcRateMap().get(pkg);
        if(smr == null || smr.length() == 0) {
            Slog.w(LOG_TAG, "smr:" + smr);
            return 0;
        }
        memcRate = Integer.parseInt(smr);
        if (DEBUG) Slog.d(LOG_TAG, "getVideoMemcMode pkg : " + pkg
                + " memcRate : " + memcRate);
        if (memcRate == OP_MEMC_120 && mVideoMemcExtremeSwitch) {
            return OP_MEMC_120;
        } else {
            return 0;
        }
    }

    /**
     * Reports chip on/off to DynamicVsyncManager on transitions only, and only when its extreme
     * feature flag is set.
     */
    private void updateIrisStatus(boolean enable) {
        if (mEnableIris == enable) return;

        mEnableIris = enable;
        if (DynamicVsyncManager.FEATURE_EXTREME_ENABLE) {
            DynamicVsyncManager.getInstance().updateMemcMode(enable);
        }
    }

    /**
     * Queries item 268 from the chip; a result of 1 means supported.
     */
    private boolean isDualMIPISupported() {
        int status = mIrisConfigController.getIrisCommand(268);
        return status == 1;
    }

    private boolean isDualMIPICmd(String cmd) {
        return "258-40-0-0".equals(cmd);
    }

    /**
     * Tries the exact activity, then the abbreviated expansion; returns null when neither is in
     * the map.
     */
    private String getMEMCCommand(HashMap<String, String> cmdMap, String activity) {
        String cmd = cmdMap.get(activity);
        if (cmd == null){
            cmd = cmdMap.get(convertAbbreviationActivityName(activity));
        }
        return cmd;
    }

    /**
     * "-whitelist" prints the whitelist tables. "-pt" sets mDebugPT and sends the PT command at
     * once. Any other first argument prints nothing; no arguments prints the live status and the
     * timer dump.
     */
    @Override
    public void dump(PrintWriter pw, String[] args) {
        if (args != null && args.length > 0) {
            Slog.d(LOG_TAG, " args[0]: " + args[0]);
            if (args[0].equals("-whitelist")) {
                pw.println("------------WhitList Version----------------");

                long version = mIrisWhiteListBean.getVersion();

                pw.println("");
                pw.println(" version: " + version);
                pw.println(" url: " + mIrisWhiteListBean.getUrl());
                pw.println(" timmingv2: " + mIrisWhiteListBean.getTimmingV2());
                pw.println("------------Sdr2Hdr App Info----------------");
                ArrayList<String> sdr2HdrPkgList = mIrisWhiteListBean.getSdr2HdrPackages();
                HashMap<String, String> sdr2hdrAppTypeMap = mIrisWhiteListBean.getSdr2HdrAppTypeMap();
                HashMap<String, String> sdr2hdrCMDMap = mIrisWhiteListBean.getSdr2HdrCommandMap();
                for (int i = 0; i < sdr2HdrPkgList.size(); i++) {
                    String pkg = sdr2HdrPkgList.get(i);
                    String appType = sdr2hdrAppTypeMap.get(pkg);
                    String cmd = sdr2hdrCMDMap.get(pkg);
                    pw.println(" package: " + pkg
                            + " appType: " + appType
                            + " cmd: " + cmd);
                }

                pw.println("");
                pw.println("------------Memc App Info----------------");
                ArrayList<String> memcPkgList = mIrisWhiteListBean.getMemcPackages();
                HashMap<String, String> memcAppTypeMap = mIrisWhiteListBean.getMemcAppTypeMap();
                HashMap<String, String> memcRateMap = mIrisWhiteListBean.getMemcRateMap();
                pw.println("package info: ");
                for (int i = 0; i < memcPkgList.size(); i++) {
                    String pkg = memcPkgList.get(i);
                    String appType = memcAppTypeMap.get(pkg);
                    String effect = memcRateMap.get(pkg);
                    pw.println(" package: " + pkg
                            + " appType: " + appType
                            + " effect: " + effect);
                }

                pw.println("activity info: ");
                ArrayList<String> activityList = mIrisWhiteListBean.getMemcActivities();

                for(int i = 0; i < activityList.size(); i++) {
                    String activity = activityList.get(i);
                    String cmd = mIrisWhiteListBean.getMEMCCommandMap().get(activity);
                    pw.println(" activity: " + activity
                            + " cmd: " + cmd);
                }

                pw.println("Dual MEMC activity info: ");
                activityList = mIrisWhiteListBean.getDualMemcActivities();

                for(int i = 0; i < activityList.size(); i++){
                    String activity = activityList.get(i);
                    String cmd = mIrisWhiteListBean.getDualMEMCCommandMap().get(activity);
                    pw.println(" activity: " + activity
                            + " cmd: " + cmd);
                }
            }
            if (args[0].equals("-pt")) {
                mDebugPT = true;
                mIrisConfigController.setIrisCommand("56-0");
            }
        } else {
            pw.println("Iris Status Manager:");
            pw.println("");
            pw.println("------------App Info----------------");
            pw.println(" current package: " + mCurrentPackageName);
            pw.println(" current activity: " + mCurrentActivityName);
            pw.println(" match sdr2hdr whitelist: " + containsSdr2HdrKey(mCurrentPackageName));
            pw.println(" match memc whitelist: " + containsMEMCKey(mCurrentActivityName));
            pw.println(" app type: " + getFormatAppType(mCurrentPackageName));
            pw.println(" memc effect: " + getFormatMEMCEffect(mCurrentPackageName));
            pw.println("");
            pw.println("------------Iris Status----------------");
            pw.println(" iris mode: " + getFormatIrisMode(mIrisMode));
            pw.println(" video memc enable: " + mMatchVideoMemc);
            pw.println(" game memc enable: " + mMatchGameMemc);
            pw.println(" video sdr2hdr enable: " + mMatchVideoSdr2Hdr);
            pw.println(" game sdr2hdr enable: " + mMatchGameSdr2Hdr);
            pw.println(" Dual MIPI Supported: " + mIsDualMIPISupported);
            pw.println(" timmingv2: " + getTimmingV2());
            pw.println("");
            pw.println("------------System Status----------------");
            pw.println(" userHandle: " + mUserHandle);
            pw.println(" userPresent: " + mUserPresent);
            pw.println(" keyguard locked: " + isKeyguardLocked());
            pw.println(" battery saver enable: " + mBatterySaverEnable);
            pw.println(" rencent is animating: " + mIsRecentAnimating);
            pw.println(" display inversion enable: " + mIsDisplayInversion);
            pw.println("");
            pw.println("------------Settings Value----------------");
            pw.println(" video memc 60HZ switch: " + mVideoMemcSwitch);
            pw.println(" video memc 120Hz switch: " + mVideoMemcExtremeSwitch);
            pw.println(" video sdr2hdr switch: " + mVideoSdr2HdrSwitch);
            pw.println(" game memc switch: " + mGameMemcSwitch);
            pw.println(" game sdr2hdr switch: " + mGameSdr2HdrSwitch);
            pw.println("");
            mTimer.dump(pw);
        }
    }

    /**
     * Mode numbers outside 0 to 4 print as "unknown".
     */
    private String getFormatIrisMode(int mode) {
        String irisMode = "unknown";
        switch (mode) {
            case 0:
                irisMode = "Bypass";
                break;
            case 1:
                irisMode = "PT";
                break;
            case 2:
                irisMode = "MEMC_ONLY";
                break;
            case 3:
                irisMode = "SDR2HDR_ONLY";
                break;
            case 4:
                irisMode = "SDR_AND_MEMC";
                break;
            default:
                break;
        }
        return irisMode;
    }

    /**
     * Ids other than the four known modes print as "unknown".
     */
    private String getFormatModeId(int modeId) {
        String modeName = "unknown";
        if (modeId == QHD_120HZ) {
            modeName = "QHD_120HZ";
        }
        if (modeId == QHD_60HZ) {
            modeName = "QHD_60HZ";
        }
        if (modeId == FHD_120HZ) {
            modeName = "FHD_120HZ";
        }
        if (modeId == FHD_60HZ) {
            modeName = "FHD_60HZ";
        }
        return modeName;
    }

    /**
     * When both features matched, the SDR2HDR type replaces the MEMC one. "1" prints as video, "0"
     * as game, and any other stored value as itself.
     */
    private String getFormatAppType(String pkg){
        String appType = "unknown";
        if (pkg != null) {
            if (mMatchMEMC) {
                appType = mIrisWhiteListBean.getMemcAppTypeMap().get(pkg);
            }
            if (mMatchSdr2Hdr) {
                appType = mIrisWhiteListBean.getSdr2HdrAppTypeMap().get(pkg);
            }
        }
        if (appType == null) {
            appType = "unknown";
        }
        switch (appType) {
            case "1":
                appType = "video";
                break;
            case "0":
                appType = "game";
                break;
        }
        return appType;
    }

    /**
     * A stored "1" prints as extreme and any other stored value as smooth. A package missing from
     * the rate map returns null.
     */
    private String getFormatMEMCEffect(String pkg) {
        String appType = "no effect";
        if (pkg == null || !mMatchMEMC) {
            return appType;
        }

        appType = mIrisWhiteListBean.getMemcRateMap().get(pkg);
        if (appType != null) {
            appType = "1".equals(appType) ? "extreme" : "smooth";
        }
        return appType;
    }
}
