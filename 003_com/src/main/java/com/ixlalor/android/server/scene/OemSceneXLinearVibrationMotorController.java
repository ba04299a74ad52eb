/*
 * Turns the haptic effect of a linear vibration motor on for the foreground game when the rule
 * engine starts this action, and off when it stops it. While on, it keeps the effect's volume in
 * step with the music stream. A single instance registers receivers for volume, headset, HDMI,
 * phone-state and Bluetooth A2DP changes, plus an observer on the game vibrate-feedback setting.
 * The setting and the Bluetooth state decide whether the function rule is added to or removed from
 * the rule manager. onStart and onStop then apply a mode per package, loaded from a resource
 * string array, to the static effect set through setHapticEffect.
 */
package com.ixlalor.android.server.scene;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.OpFeatures;
import android.util.Slog;

import com.android.internal.os.BackgroundThread;
import com.android.server.OnePlusUtil;
import com.ixlalor.core.gamevibrate.GameVibrateManager;
import com.ixlalor.core.oimc.IOIMCRemoteAction;
import com.ixlalor.core.oimc.OIMCRule;
import com.ixlalor.server.OIMCManager;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Implements the remote-action callbacks, so the rule engine drives this object only through
 * onStart, onStop and onConfig.
 */
public class OemSceneXLinearVibrationMotorController extends IOIMCRemoteAction.Stub {
    public static final String TAG = "XLVMotor";
    private static OemSceneXLinearVibrationMotorController sInstance;
    private Context mContext;
    /**
     * Holds the last onStart/onStop request; mReceiver ignores every broadcast while it is false,
     * so volume tracking only runs between a start and a stop.
     */
    private boolean mLastEnableAwinic = false;
    /**
     * Keyed by package name and filled once by loadConfig in the constructor; a later entry for
     * the same package replaces an earlier one.
     */
    private HashMap<String, AwinicConfig> configs = new HashMap<String, AwinicConfig>();
    public static boolean mDebug = Build.IS_DEBUGGABLE;
    /**
     * Shared by all paths that change mode, enable state or volume; setHapticEffect replaces it
     * for the whole class.
     */
    private static HapticEffect sAwinicEffect = null;
    public static void setHapticEffect(HapticEffect he) {
        sAwinicEffect = he;
    }
    /**
     * True while the A2DP active device is non-null; while it is true, settings changes update
     * mEnable but do not re-add the rule.
     */
    private boolean mGlobalBluetoothA2dpOn = false;
    private GameVibrateManager mGameVibrateManager;
    private AudioManager mAudioManager;
    /**
     * A missing setting counts as enabled, and only the value 1 means on, so a stored 2 reads as
     * off.
     */
    private static final int DEFAULT_ENABLED = 1;
    private TelephonyManager tManager = null;

    /**
     * Immutable entry parsed from one "package;mode;flag" string; only the mode is applied to the
     * effect, and the flag is reachable only through getFlag.
     */
    public static class AwinicConfig {
        final String mPkgName;
        final int mAwinicMode;
        final int mFlag;

        AwinicConfig(String pkgName, int awinicMode, int flag) {
            mPkgName = pkgName;
            mAwinicMode = awinicMode;
            mFlag = flag;
        }

        @Override
        public String toString() {
            return "{ pkg=" + mPkgName + ", awinic=" + mAwinicMode + ", flag=" + mFlag + " }";
        }

        public String getPkgName() {
            return mPkgName;
        }

        public int getAwinicMode() {
            return mAwinicMode;
        }

        public int getFlag(){
            return mFlag;
        }
    }

    /**
     * Listeners are registered before mEnable is read. Any exception is only logged, so
     * getInstance can still hand out an instance whose setup stopped partway.
     */
    private OemSceneXLinearVibrationMotorController(Context context) {
        try {
            mContext = context;
            mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            IntentFilter filterVolume = new IntentFilter();
            filterVolume.addAction(AudioManager.VOLUME_CHANGED_ACTION);
            filterVolume.addAction("android.media.action.HDMI_AUDIO_PLUG");
            filterVolume.addAction(Intent.ACTION_HEADSET_PLUG);
            filterVolume.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            mContext.registerReceiver(mReceiver, filterVolume);

            IntentFilter intentFilter = new IntentFilter(BluetoothA2dp.ACTION_ACTIVE_DEVICE_CHANGED);
            // Registered for all users so that A2DP device changes are seen whichever user is
            // current.
            mContext.registerReceiverAsUser(mBluetoothReceiver, UserHandle.ALL, intentFilter, null, null);

            mResolver = context.getContentResolver();
            mVibrateFeedbackModeObserver = new VibrateFeedbackModeObserver();
            mResolver.registerContentObserver(URI_OP_GAME_MODE_VIBRATE_FEEDBACK,
                    false, mVibrateFeedbackModeObserver, UserHandle.USER_ALL);

            mEnable = Settings.System.getIntForUser(mResolver,
                OP_GAME_MODE_VIBRATE_FEEDBACK, DEFAULT_ENABLED, UserHandle.USER_CURRENT) == DEFAULT_ENABLED;

            mGameVibrateManager = new GameVibrateManager();
            //init the config of X_LINEAR_VIBRATOR
            loadConfig();
        } catch (Exception e) {
            Slog.e(TAG, e.toString());
        }
    }

    public static final boolean IN_USING = OpFeatures.isSupport(
            new int[]{97});

    public void disableFeatureWhenException() {
        Slog.d(TAG, "disableFeatureWhenException!");
        mContext.unregisterReceiver(mReceiver);
        mContext.unregisterReceiver(mBluetoothReceiver);
        mContext.getContentResolver().unregisterContentObserver(mVibrateFeedbackModeObserver);
        if (mEnable)
            updateFunctionRule(false);
    }

    /**
     * Any non-null device in the extra means an A2DP sink is active; a missing device means none
     * is.
     */
    BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            if (intent.getAction().equals(BluetoothA2dp.ACTION_ACTIVE_DEVICE_CHANGED)) {
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                mGlobalBluetoothA2dpOn = btDevice != null;
                if(mDebug)
                    Slog.i(TAG, "mGlobalBluetoothA2dpOn " + mGlobalBluetoothA2dpOn);

                if (!mEnable) return;

                // Connecting removes the rule; disconnecting re-adds it according to mEnable and
                // schedules a volume refresh 2500 ms later on the background handler.
                if (mGlobalBluetoothA2dpOn) {
                    //close when connect to Bluetooth
                    updateFunctionRule(false);
                } else {
                    //open when disconnect from Bluetooth
                    updateFunctionRule();
                    BackgroundThread.getHandler().postDelayed(
                        updateVolumeRunnable, 2500);
                }
            }
        }
    };

    Runnable updateVolumeRunnable = new Runnable() {
        public void run() {
            if (mEnable) updateVolume();
        }
    };
    /**
     * Only a reading of exactly 0.0 dB is sent to the effect. Any other reading waits 200 ms and
     * reads again, for at most 26 reads (i from 0 to 25, about 5.2 s of sleeping). If no read is
     * 0.0 the effect volume is left unchanged, and a mid-loop switch-off stops it. It is started
     * on its own thread, so these sleeps do not block the background handler.
     */
    Runnable updateVolumeRunnableForDP = new Runnable() {
        @Override
        public void run() {
            if (!mEnable) return;
            try {
                int i = 0;
                while (i++ <= 25) {
                    final int mCurrentVolumeIndex = mAudioManager.getStreamVolume(
                            AudioManager.STREAM_MUSIC);
                    final int device = mAudioManager.getDevicesForStream(
                            AudioManager.STREAM_MUSIC);
                    int type = AudioDeviceInfo.convertInternalDeviceToDeviceType(device);
                    float decibels = mAudioManager.getStreamVolumeDb(AudioManager.STREAM_MUSIC,
                            mCurrentVolumeIndex, type);
                    if (decibels != 0.0f) {
                        Thread.sleep(200);
                        if (!mEnable) return;
                        continue;
                    }
                    if (mDebug) Slog.d(TAG, "updateVolume device:" + device + " type:" + type
                            + "decibels=" + decibels + " mCurrentVolumeIndex=" + mCurrentVolumeIndex);
                    sAwinicEffect.setVolume(decibels);
                    break;
                }
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void loadConfig() {
        // Each entry is "package;mode;flag", e.g. "pkg.a;3;0" maps pkg.a to mode 3 and flag 0.
        // Entries that do not split into exactly three parts are skipped. A non-numeric field
        // throws out of the loop, keeping the entries added before it and dropping the rest.
        String[] list = mContext.getResources().getStringArray(84017172);
		if (list == null || list.length <= 0) {
            return;
        }
        try {
            for (int i = 0; i < list.length; i++) {
                String[] _split = list[i].split(";");
                if (_split != null && _split.length == 3) {
                    configs.put(_split[0], new AwinicConfig( _split[0],
                        Integer.parseInt(_split[1]), Integer.parseInt(_split[2])));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the map itself rather than a copy.
     */
    public HashMap<String, AwinicConfig> getSupportList() {
        synchronized (configs) {
            return configs;
        }
    }

    private static final Uri URI_OP_GAME_MODE_VIBRATE_FEEDBACK =
            Settings.System.getUriFor(OemSceneXLinearVibrationMotorController.OP_GAME_MODE_VIBRATE_FEEDBACK);

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both checks come before reading the action, so nothing is done unless the effect was
            // last enabled.
            if (!mLastEnableAwinic) return;
            if (intent == null) return;
            String action = intent.getAction();
            if (action.equals(AudioManager.VOLUME_CHANGED_ACTION)) {
                // Only STREAM_MUSIC changes matter, because that stream's level is the one mapped
                // onto the effect; a missing extra reads as -1 and is ignored.
                int streamType = intent.getIntExtra(AudioManager.EXTRA_VOLUME_STREAM_TYPE, -1);
                if (streamType == AudioManager.STREAM_MUSIC) updateVolume();
            } else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                updateVolume();
            } else if (action.equals("android.media.action.HDMI_AUDIO_PLUG")) {
                // Plug state 1 means plugged. A plug starts the polling runnable on a new thread,
                // while an unplug schedules the normal refresh 2500 ms later.
                boolean plugged = (intent.getIntExtra("android.media.extra.AUDIO_PLUG_STATE", 0) == 1);
                if (mEnable) {
                    if (plugged) {
                        new Thread(updateVolumeRunnableForDP).start();
                    } else {
                        BackgroundThread.getHandler().postDelayed(updateVolumeRunnable, 2500);
                    }
                }
            } else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                if (!mEnable) return;
                // The telephony service is fetched on the first phone-state broadcast and cached
                // for later ones.
                if (tManager == null) tManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
                int callState = tManager.getCallState();
                // Idle and ringing schedule a refresh 1000 ms later; the off-hook state schedules
                // nothing.
                if (callState == TelephonyManager.CALL_STATE_IDLE
                    || callState == TelephonyManager.CALL_STATE_RINGING) {
                    BackgroundThread.getHandler().postDelayed(updateVolumeRunnable, 1000);
                }
            }
        }
    };

    /**
     * Reads the music index, converts the internal device bitmask to a device type, asks for the
     * dB level of that index on that device, and passes it to the effect. Any failure is printed
     * and the effect keeps its previous volume.
     */
    private void updateVolume() {
        try {
            final int mCurrentVolumeIndex = mAudioManager.getStreamVolume(
                AudioManager.STREAM_MUSIC);
            final int device = mAudioManager.getDevicesForStream(
                AudioManager.STREAM_MUSIC);
            int type = AudioDeviceInfo.convertInternalDeviceToDeviceType(device);
            float decibels = mAudioManager.getStreamVolumeDb(AudioManager.STREAM_MUSIC,
                mCurrentVolumeIndex, type);
            if (mDebug) Slog.d(TAG, "updateVolume device:" + device + " type:" + type
                + "decibels=" + decibels + " mCurrentVolumeIndex=" + mCurrentVolumeIndex);
            sAwinicEffect.setVolume(decibels);
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily creates the single instance; the context is used only by the first call, and later
     * calls return the same instance whatever they pass.
     */
    public static OemSceneXLinearVibrationMotorController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OemSceneXLinearVibrationMotorController(context);
        }
        return sInstance;
    }

    /**
     * The string arguments are ignored and 0 is returned in every case.
     */
    @Override
    public int onStart(String[] p) {
        if (mDebug) Slog.d(TAG, "[scene] XLVMotor: start");
        enableAwinicHaptic(true);
        return 0;
    }

    @Override
    public int onStop(String[] p) {
        if (mDebug) Slog.d(TAG, "[scene] XLVMotor: stop");
        enableAwinicHaptic(false);
        return 0;
    }

    @Override
    public int onConfig(String filepath) {
        if (mDebug) Slog.d(TAG, "[scene] XLVMotor: config");
        return 0;
    }

    /**
     * Rule the manager runs this action under; it lists the single name GameMode.
     */
    public static final OIMCRule RULE_XLVMOTOR_CONTROLLER = new OIMCRule("XLVMotorController", 1,
            new String[] { "GameMode"}, 0);

    private void enableAwinicHaptic(boolean enableAwinic) {
        // Recorded before any effect call, so mReceiver follows the requested state even if a
        // later step throws.
        mLastEnableAwinic = enableAwinic;
        String pkg;
        try {
            if (!enableAwinic) {
                if (mDebug) Slog.d(TAG, "enableXLinearVibrator: " + enableAwinic);
                sAwinicEffect.setMode((short)0);
                sAwinicEffect.setEnabled(false);
                // The game vibrate manager saves its zone info and is released only when feature
                // 203 is present, a game has started and online config is enabled.
                if (OpFeatures.isSupport(
                        new int[]{203})
                        && mGameVibrateManager.getGameStartFlag()
                        && mGameVibrateManager.isOnlineConfigEnable()) {
                    mGameVibrateManager.saveZoneInfo(false, true);
                    mGameVibrateManager.release();
                }
                return;
            }

            pkg = OnePlusUtil.OnePlusFrontMonitor.getInstance().getFrontPackageName();
            // Mode 0 is also what an unlisted package gets, so a package listed with mode 0 is
            // handled like an unlisted one, and the effect is not touched.
            int config = getParametersFromConfig(pkg);
            if (config != 0) {
                if (mDebug) Slog.d(TAG, "enableXLinearVibrator: " + enableAwinic
                    + ", " + pkg + ", parameters: " + config);
                sAwinicEffect.setEnabled(true);
                // The mode is narrowed to 16 bits, so e.g. 65537 would be applied as 1. Enabling
                // and setting the mode come before the volume sync.
                sAwinicEffect.setMode((short)config);
                updateVolume();
                // The game manager is only set up for packages in its supported list, and only
                // under the same feature and online-config checks as the stop path.
                if (mGameVibrateManager.getSupportedGame() != null &&
                        Arrays.asList(mGameVibrateManager.getSupportedGame()).contains(pkg) &&
                        OpFeatures.isSupport(new int[]{203}) &&
                        mGameVibrateManager.isOnlineConfigEnable()) {
                    mGameVibrateManager.init(pkg);
                    mGameVibrateManager.setZoneInfo(mGameVibrateManager.getZoneInfo());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the package under the map's lock and returns its mode, or 0 when it has no entry,
     * including when pkg is null.
     */
    private int getParametersFromConfig(String pkg) {
        synchronized (configs) {
            AwinicConfig ac = configs.get(pkg);
            if (ac != null) return ac.mAwinicMode;
        }
        return 0;
    }

    /**
     * Passes the key-value string to the audio system; failures are logged, not thrown.
     */
    private void setParameters(String option) {
        try {
            if (mDebug) Slog.d(TAG, "setParameters: " + option);
            AudioSystem.setParameters(option);
        } catch (Exception e) {
            Slog.e(TAG, "Exceptions during setParameters: " + e.toString());
        }
    }

    private VibrateFeedbackModeObserver mVibrateFeedbackModeObserver;
    private ContentResolver mResolver;
    public static final String OP_GAME_MODE_VIBRATE_FEEDBACK = "op_game_mode_vibrate_feedback";
    private boolean mEnable = false;
    /**
     * new Handler() binds to the looper of the thread running the constructor, and onChange is
     * delivered there.
     */
    private class VibrateFeedbackModeObserver extends ContentObserver {
        public VibrateFeedbackModeObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            updateVibrateFeedbackEnabled();
        }
    }

    /**
     * Synchronized so that overlapping change callbacks read and apply mEnable one at a time.
     * While A2DP is active only mEnable changes, and the rule stays as the Bluetooth receiver left
     * it.
     */
    private synchronized void updateVibrateFeedbackEnabled() {
        mEnable = Settings.System.getIntForUser(mResolver,
            OP_GAME_MODE_VIBRATE_FEEDBACK, 1, UserHandle.USER_CURRENT) == 1;
        if (mDebug) Slog.d(TAG, "Feedback enabled: " + mEnable);
        if (!mGlobalBluetoothA2dpOn)
            updateFunctionRule(mEnable);
    }

    /**
     * Re-applies the rule from the current mEnable value.
     */
    public void updateFunctionRule() {
        updateFunctionRule(mEnable);
    }

    private void updateFunctionRule(boolean enable) {
        // Does nothing when the feature check made at class load failed, so no rule is ever added
        // or removed in that case.
        if (!IN_USING) return;
        if (enable) {
           OIMCManager.addFuncRule(RULE_XLVMOTOR_CONTROLLER, -2);
        } else {
           OIMCManager.removeFuncRule(RULE_XLVMOTOR_CONTROLLER, -2);
        }
    }
}
