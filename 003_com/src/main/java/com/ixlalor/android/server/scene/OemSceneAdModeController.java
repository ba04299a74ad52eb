/*
 * Switches a display enhancement on and off as a remote action tied to the "GameMode" rule.
 * onStart either asks the color display manager for mode id 12 or ramps the strength up through
 * mDaemon, and onStop reverses whichever path was taken. A settings observer re-reads
 * op_game_mode_ad_enable and adds or removes the function rule, so the rule is registered only
 * while that setting reads 1. A broadcast that only senders holding DUMP can deliver lets callers
 * toggle flags, write raw mode values and tune the ramp.
 */
package com.ixlalor.android.server.scene;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.OpFeatures;
import android.util.Slog;

import com.ixlalor.android.context.IOneplusContext;
import com.ixlalor.android.context.OneplusContext;
import com.ixlalor.core.oimc.IOIMCRemoteAction;
import com.ixlalor.core.oimc.OIMCRule;
import com.ixlalor.display.IOneplusColorDisplayManager;
import com.ixlalor.server.OIMCManager;

import vendor.oneplus.hardware.display.V1_0.IOneplusDisplay;

public class OemSceneAdModeController extends IOIMCRemoteAction.Stub {

    /**
     * Set by setModeByDefault to the last requested on/off state, even when the daemon write is
     * then skipped.
     */
    public static boolean mManualAdStatus = false;

    public static final boolean GAME_COLOR_PLUS = OpFeatures.isSupport(new int[]{264});
    /**
     * True when either feature check passes, so it is always true whenever GAME_COLOR_PLUS is.
     */
    public static final boolean IN_USING = GAME_COLOR_PLUS ||
            OpFeatures.isSupport(new int[]{108});

    /** Whether or not Ad Mode should be enabled by default. */
    public static final int DEFAULT_AD_ENABLED = 0;

    /** Whether or not Ad Mode is enabled in game mode. Values are [0,1]. */
    public static final String OP_GAME_MODE_AD_ENABLE = "op_game_mode_ad_enable";
    private static final Uri URI_GAME_MODE_AD_ENABLE = Settings.System
            .getUriFor(OP_GAME_MODE_AD_ENABLE);

    public final static String TAG = "OemSceneAdModeController";
    public boolean mDebug = Build.IS_DEBUGGABLE;

    private static OemSceneAdModeController sInstance = null;

    public boolean mEnable = false;
    private IOneplusDisplay mDaemon = null;

    private Context mContext;
    private ContentResolver mResolver;

    private IOneplusColorDisplayManager mOneplusColorDisplayManager;

    private AdModeObserver mAdModeObserver;

    private CountDownTimer mTimer;
    /**
     * Tick period in ms and number of ramp steps. They are read only when a timer is built, so a
     * change through the test broadcast affects the next ramp, not one already running.
     */
    private int mInterval = 20;
    private int mTimes = 60;

    private boolean mLastEnabled = false;

    /**
     * Mode ids passed to mDaemon. The ramp writes 1 to the manual mode before each strength value
     * and 0 to it when a disable ramp finishes. The default strength must lie in 1..1023 to pass
     * the check in setModeByDefault.
     */
    public final int mOpAdModeManual = 13;
    public final int mOpAdModeStrength = 14;
    public int mOpAdStrengthDefault = 300;
    /**
     * Rule named "AdModeController" keyed on "GameMode". updateFunctionRule adds it with -2 and
     * removes it with -2.
     */
    public static final OIMCRule RULE_ADMODE_CONTROLLER = new OIMCRule("AdModeController",
            1, new String[]{"GameMode"}, 0);

    /**
     * Lazily builds one shared instance. Only the first caller's context is kept; later contexts
     * are ignored.
     */
    public static OemSceneAdModeController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OemSceneAdModeController(context);
        }
        return sInstance;
    }

    private OemSceneAdModeController(Context context) {
        initEnv(context);
        try {
            // If the lookup throws, mDaemon stays null; setMode and setModeByDefault then log and
            // return without writing.
            mDaemon = IOneplusDisplay.getService();
        } catch (Exception e) {
            Slog.e(TAG, e.toString());
        }
    }

    private static final String ACTION_TEST = "com.admode.action.test";

    private void initEnv(Context context) {
        mContext = context;

        // 初始化中间变量
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_TEST);
        // Registered with the DUMP permission, so only senders holding it reach mTestReceiver.
        mContext.registerReceiver(mTestReceiver, filter, android.Manifest.permission.DUMP, null);
        mResolver = context.getContentResolver();

        mAdModeObserver = new AdModeObserver();
        // The observer listens for changes from every user, but each read below is for the current
        // user.
        mResolver.registerContentObserver(URI_GAME_MODE_AD_ENABLE, false, mAdModeObserver, UserHandle.USER_ALL);

        // Only seeds mEnable; the function rule is not touched until updateFunctionRule runs.
        mEnable = Settings.System.getIntForUser(mResolver, OP_GAME_MODE_AD_ENABLE, DEFAULT_AD_ENABLED, UserHandle.USER_CURRENT) == 1;
    }


    @Override
    public int onStart(String[] args) {
        if (mDebug) {
            Slog.d(TAG, "[scene] AdModeController: start");
        }
        // The color-manager path uses a fixed mode id and never starts the strength ramp.
        if (GAME_COLOR_PLUS) {
            if (mOneplusColorDisplayManager == null) {
                mOneplusColorDisplayManager = (IOneplusColorDisplayManager)
                       OneplusContext.queryInterface(IOneplusContext.EType.ONEPLUS_COLORDISPLAY_MANAGER);
              }
              if (mOneplusColorDisplayManager != null) {
                  mOneplusColorDisplayManager.setActiveModesId(12);
              } else {
                  Slog.w(TAG, "can't get color display service");
              }
        } else {
            // Ramps to mOpAdStrengthDefault, 300 unless changed by an "@ad4@default@" broadcast.
            setModeByDefault(true, mOpAdStrengthDefault);
        }
        return 0;
    }

    @Override
    public int onStop(String[] args) {
        if (mDebug) {
            Slog.d(TAG, "[scene] AdModeController: stop");
        }
        if (GAME_COLOR_PLUS) {
            if (mOneplusColorDisplayManager == null) {
                 mOneplusColorDisplayManager = (IOneplusColorDisplayManager)
                       OneplusContext.queryInterface(IOneplusContext.EType.ONEPLUS_COLORDISPLAY_MANAGER);
            }
            if (mOneplusColorDisplayManager != null) {
                // Undoes the mode id chosen in onStart; the other path ramps the strength back
                // down to 0.
                mOneplusColorDisplayManager.resumeColorMode();
            } else {
                Slog.w(TAG, "can't get color display service");
            }
        } else {
            setModeByDefault(false, mOpAdStrengthDefault);
        }
        return 0;
    }

    @Override
    public int onConfig(String config) {
        if (mDebug) {
            Slog.d(TAG, "[scene] AdModeController: config");
        }
        return 0;
    }

    /**
     * Single direct write with no ramp and no range check; only the test receiver uses it.
     */
    private void setMode(int mode, int value) {
        if (mDebug)
            Slog.d(TAG, "setMode m=" + mode + " v=" + value);
        if (mDaemon == null) {
            Slog.e(TAG, "OneplusDisplay is null!");
            return;
        }
        try {
            mDaemon.setMode(mode, value);
        } catch (RemoteException e) {
            Slog.e(TAG, "RemoteException! " + e);
        }
    }

    private void setModeByDefault(final boolean enable, int strength) {
        // Both flags are recorded before the null and range checks, so they hold the request even
        // when nothing is sent.
        mLastEnabled = enable;
        mManualAdStatus = enable;
        if (mDaemon == null) {
            Slog.e(TAG, "OneplusDisplay is null!");
            return;
        }
        if (strength < 1 || strength > 1023) {
            Slog.e(TAG, "error ad strength " + strength);
            return;
        }

        if (mDebug) {
            Slog.d(TAG, "setModeByDefault enable=" + enable + " strength=" + strength);
        }
        final int adStrength = strength;
        // The timer is built on the main looper because CountDownTimer needs a Looper thread. This
        // also keeps every cancel and replace of mTimer on one thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                setModeSmoothly(enable, adStrength);
            }
        });
    }

    /**
     * Ramps the Ad strength up or down in mTimes steps of mInterval ms.
     */
    private void setModeSmoothly(final boolean enable,  final int strength) {
        // Cancelling the previous ramp stops two timers from interleaving strength writes.
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
        // Total time is steps times period plus 50 ms of slack. With the defaults that is 60 * 20
        // + 50 = 1250 ms, ticking about every 20 ms.
        mTimer = new CountDownTimer(mTimes * mInterval + 50, mInterval) {

            // Per-tick step uses integer division: 300 / 60 = 5. A strength below mTimes gives 0,
            // so the ramp stays flat and only onFinish applies the value. Math.max keeps mTimes of
            // 0 or less from dividing by zero.
            int degree = strength / Math.max(mTimes, 1);
            int decStrength = strength;
            int incStrength = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    mDaemon.setMode(mOpAdModeManual, 1);
                    if (enable) {
                        incStrength += degree;
                        // The step count is not exact, so the running value is capped at the 1023
                        // ceiling. The exact target is written in onFinish.
                        mDaemon.setMode(mOpAdModeStrength, incStrength > 1023 ? 1023 : incStrength);
                     } else {
                        decStrength -= degree;
                        // A disable ramp from 300 drops by 5 each tick and is floored at 0 if
                        // extra ticks overshoot.
                        int s = decStrength < 0 ? 0 : decStrength;
                        mDaemon.setMode(mOpAdModeStrength, s);
                    }
                } catch (RemoteException e) {
                    Slog.e(TAG, "RemoteException! " + e);
                }
            }

            @Override
            public void onFinish() {
                // Finish writes the exact target strength when enabling, or turns the manual mode
                // off when disabling.
                try {
                    if (enable) {
                        mDaemon.setMode(mOpAdModeManual, 1);
                        mDaemon.setMode(mOpAdModeStrength, strength);
                    } else {
                        mDaemon.setMode(mOpAdModeManual, 0);
                    }
                } catch (RemoteException e) {
                    Slog.e(TAG, "RemoteException! " + e);
                }
            }
        }.start();
    }

    private class AdModeObserver extends ContentObserver {
        public AdModeObserver() {
            // The Handler binds to the looper of the thread that builds the controller, so
            // onChange is delivered there.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            updateAdEnabled();
        }
    }

    /**
     * Synchronized so that concurrent change callbacks read the setting and update the rule one at
     * a time.
     */
    private synchronized void updateAdEnabled() {
        mEnable = Settings.System.getIntForUser(mResolver, OP_GAME_MODE_AD_ENABLE, DEFAULT_AD_ENABLED, UserHandle.USER_CURRENT) == 1;
        if (mDebug)
            Slog.d(TAG, "Ad enabled:" + mEnable);
        updateFunctionRule();
    }

    public void updateFunctionRule() {
        // Adds or removes the rule from the current mEnable value; callers must set mEnable first.
        if (mEnable) {
            OIMCManager.addFuncRule(RULE_ADMODE_CONTROLLER, -2);
        } else {
            OIMCManager.removeFuncRule(RULE_ADMODE_CONTROLLER, -2);
        }
    }

    private BroadcastReceiver mTestReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            if (mDebug)
                Slog.d(TAG, "mAppReceiver recevie: " + intent.getAction());
            // Other actions and intents without a "code" extra are ignored.
            if (ACTION_TEST.equals(intent.getAction())) {
                String code = intent.getStringExtra("code");
                if (code == null) {
                    return;
                }

                try {
                    if ("on".equals(code)) {
                        // "on" and "off" change only mEnable; the rule follows only after
                        // updateFunctionRule runs again.
                        mEnable = true;
                    } else if ("off".equals(code)) {
                        mEnable = false;
                    } else if ("debug_on".equals(code)) {
                        mDebug = true;
                    } else if ("debug_off".equals(code)) {
                        mDebug = false;
                    } else if (code.startsWith("@ad4")) {
                        // "@ad4@" codes carry a trailing integer. For example, "@ad4@strength@500"
                        // writes 500 straight to the strength mode, and "@ad4@default@" replaces
                        // the strength used by onStart and onStop.
                        if (code.startsWith("@ad4@manual@")) {
                            String value = code.substring("@ad4@manual@".length());
                            setMode(mOpAdModeManual, Integer.parseInt(value));
                        } else if (code.startsWith("@ad4@strength@")) {
                            String value = code.substring("@ad4@strength@".length());
                            setMode(mOpAdModeStrength, Integer.parseInt(value));
                        } else if (code.startsWith("@ad4@default@")) {
                            String value = code.substring("@ad4@default@".length());
                            mOpAdStrengthDefault = Integer.parseInt(value);
                        }
                    } else if (code.startsWith("@interval@")) {
                        // A new interval or step count is picked up by the next ramp, as noted on
                        // the fields.
                        String value = code.substring("@interval@".length());
                        mInterval = Integer.parseInt(value);
                    } else if (code.startsWith("@times@")) {
                        String value = code.substring("@times@".length());
                        mTimes = Integer.parseInt(value);
                    } else if ("dump".equals(code)) {
                        Slog.d(TAG, " mInterval = " + mInterval + "ms"
                                + ", mTimes = " + mTimes);
                    }
                } catch (NumberFormatException e) {
                    Slog.e(TAG, "invalid code " + code);
                }
            }
        }
    };
}
