/*
 * A Binder service that relays display-enhancement requests to one of two managers. The
 * constructor picks the manager once, from a platform feature check: a chip-backed one or a
 * software one. Callers reach the service through the name it publishes with ServiceManager. Most
 * binder methods only log on debuggable builds and forward to the manager. On a user switch, the
 * handler on the main looper re-registers the settings observer and the screen broadcast receiver
 * for the new user, then pushes every current value to the manager. mCurrentUser is the shared
 * state, and userSwitch must set it before setUp reads settings with it.
 */
package com.ixlalor.android.server.iris;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManagerInternal;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.OpFeatures;
import android.util.Singleton;
import android.util.Slog;

import com.android.internal.util.DumpUtils;
import com.android.server.LocalServices;
import com.ixlalor.iris.IOnePlusIris;
import com.ixlalor.iris.OpIrisWindowInfo;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Map;

public final class OpIrisService extends IOnePlusIris.Stub {
    /**
     * Per-call logging happens only on debuggable builds, while userSwitch, setUp and publish log
     * unconditionally.
     */
    private static final boolean DEBUG = Build.IS_DEBUGGABLE; //open for debug

    private static final String TAG = "OpIrisService";
    /**
     * These Settings.System keys are watched in setUp, and each drives one manager switch. A
     * stored 1 means on, and any other value means off, including the default 0 when the key is
     * unset.
     */
    private static final String OP_VIDEO_MEMC_SWITCH = "op_iris_video_memc_status";
    private static final String OP_VIDEO_MEMC_EXTREME_SWITCH = "op_iris_video_memc_extreme_status";
    private static final String OP_GAME_MEMC_SWITCH = "op_iris_game_memc_status";
    private static final String OP_GAME_SDR2HDR_SWITCH = "op_iris_game_sdr2hdr_status";
    private static final String OP_VIDEO_SDR2HDR_SWITCH = "op_iris_video_sdr2hdr_status";

    /**
     * This is the only message IrisHandler acts on, and posting it moves user-switch work off the
     * binder thread onto the main looper.
     */
    private static final int MSG_USER_SWITCH = 0;

    /**
     * Both are created on the first setUp and reused for every later user; they are re-registered
     * for each user rather than rebuilt.
     */
    private ContentObserver mContentObserver;
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Fixed at construction, this flag decides which manager is built and whether handleUserSwitch
     * does anything at all.
     */
    private boolean mIirsChipEnable = OpFeatures.isSupport(new int[] {
            292
    });
    private PowerManagerInternal mPowerManagerInternal;
    private OpIrisManager mIrisManager;

    /**
     * Starts as USER_NULL and is changed only by userSwitch, which always precedes the setUp that
     * reads settings with it.
     */
    private int mCurrentUser = UserHandle.USER_NULL;
    private final Handler mHandler;
    private final Context mContext;

    public OpIrisService(Context context) {
        mContext = context;
        // The main looper is used because the content observer is built on this handler, so its
        // callbacks and the user-switch work share one thread.
        mHandler = new IrisHandler(Looper.getMainLooper());
        if (mIirsChipEnable) {
            mIrisManager = new OpIrisChipManager(context);
        }else {
            mIrisManager = new OpSoftIrisManager();
        }
        init(context);
    }

    /**
     * Looks the service up by the same name that publish registers. Both null checks only log, so
     * a failed lookup returns null instead of throwing.
     */
    private static final Singleton<IOnePlusIris> SCREATOR
            = new Singleton<IOnePlusIris>() {
        @Override
        protected IOnePlusIris create() {
            IOnePlusIris ret = null;
            IBinder b = ServiceManager.getService("op_iris_service");
            if (b == null) {
                Slog.d(TAG, "can't get service binder: IOnePlusIris");
            }
            ret = IOnePlusIris.Stub.asInterface(b);
            if (ret == null) {
                Slog.d(TAG, "can't get service interface: IOnePlusIris");
            }
            return ret;
        }
    };
    public static IOnePlusIris getDefault() {
        return SCREATOR.get();
    }

    /**
     * Registers this stub under "op_iris_service", the name getDefault looks up; the context is
     * only logged.
     */
    public void publish(Context context) {
        Slog.d(TAG, "publish context = " + context);
        ServiceManager.addService("op_iris_service", asBinder());
    }

    private void init(Context context) {
    }

    /**
     * Only forwards the call, and init is empty, so no observers or receivers exist until the
     * first userSwitch.
     */
    public void systemReady(Context context) {
        mIrisManager.systemReady();
    }

    /**
     * Called only from handleUserSwitch, right after tearDown, so the previous user's
     * registrations are already dropped. It registers everything for mCurrentUser and then reads
     * each watched value once, so the manager matches the new user without waiting for a change.
     */
    private void setUp() {
        Slog.d(TAG, "setUp");
        if (mContentObserver == null) {
            mContentObserver = new ContentObserver(mHandler) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    // A settings URI ends with the setting name, so the last path segment selects
                    // the case. For example, a change to op_iris_game_memc_status arrives as
                    // .../system/op_iris_game_memc_status. A null uri or an unlisted name changes
                    // nothing.
                    String setting = uri == null ? null : uri.getLastPathSegment();
                    Slog.d(TAG, "onChange setting : " + setting);
                    int status = 0;
                    if (setting != null) {
                        switch (setting) {
                            case OP_GAME_MEMC_SWITCH:
                                status = Settings.System.getIntForUser(mContext.getContentResolver(),
                                        OP_GAME_MEMC_SWITCH, 0, mCurrentUser);
                                mIrisManager.setGameMemcSwitch(status == 1);
                                break;
                            case OP_VIDEO_MEMC_SWITCH:
                                status = Settings.System.getIntForUser(mContext.getContentResolver(),
                                        OP_VIDEO_MEMC_SWITCH, 0, mCurrentUser);
                                mIrisManager.setVideoMemcSwitch(status == 1);
                                break;
                            case OP_GAME_SDR2HDR_SWITCH:
                                status = Settings.System.getIntForUser(mContext.getContentResolver(),
                                        OP_GAME_SDR2HDR_SWITCH, 0, mCurrentUser);
                                mIrisManager.setGameSdr2HdrSwitch(status == 1);
                                break;
                            case OP_VIDEO_SDR2HDR_SWITCH:
                                status = Settings.System.getIntForUser(mContext.getContentResolver(),
                                        OP_VIDEO_SDR2HDR_SWITCH, 0, mCurrentUser);
                                mIrisManager.setVideoSdr2HdrSwitch(status == 1);
                                break;
                            case OP_VIDEO_MEMC_EXTREME_SWITCH:
                                status = Settings.System.getIntForUser(mContext.getContentResolver(),
                                        OP_VIDEO_MEMC_EXTREME_SWITCH, 0, mCurrentUser);
                                mIrisManager.setVideoMemcExtremeSwitch(status == 1);
                                break;
                            // Both color-mode keys feed one derived flag, so a change to either
                            // one recomputes it from both stored values.
                            case "screen_color_mode_settings_value":
                                updateColorMode();
                                break;
                            case "screen_color_mode_advanced_settings_value":
                                updateColorMode();
                                break;
                            // This is a Secure setting, so it is read through Settings.Secure
                            // while the other keys use Settings.System.
                            case Settings.Secure.ACCESSIBILITY_DISPLAY_INVERSION_ENABLED:
                                status = Settings.Secure.getIntForUser(mContext.getContentResolver() ,
                                        Settings.Secure.ACCESSIBILITY_DISPLAY_INVERSION_ENABLED, 0 , mCurrentUser);
                                mIrisManager.setDisplayInversionEnable(status == 1);
                                break;
                        }
                    }
                }
            };
        }
        ContentResolver cr = mContext.getContentResolver();
        // With notifyForDescendants false, only the exact key URI triggers onChange.
        cr.registerContentObserver(
                Settings.System.getUriFor(OP_GAME_MEMC_SWITCH),
                false, mContentObserver, mCurrentUser);
        cr.registerContentObserver(
                Settings.System.getUriFor(OP_GAME_SDR2HDR_SWITCH),
                false, mContentObserver, mCurrentUser);
        cr.registerContentObserver(
                Settings.System.getUriFor(OP_VIDEO_SDR2HDR_SWITCH),
                false, mContentObserver, mCurrentUser);
        cr.registerContentObserver(
                Settings.System.getUriFor(OP_VIDEO_MEMC_SWITCH),
                false, mContentObserver, mCurrentUser);
        cr.registerContentObserver(
                Settings.System.getUriFor(OP_VIDEO_MEMC_EXTREME_SWITCH),
                false, mContentObserver, mCurrentUser);
        cr.registerContentObserver(
                Settings.System.getUriFor("screen_color_mode_settings_value"),
                false, mContentObserver, mCurrentUser);
        cr.registerContentObserver(
                Settings.System.getUriFor("screen_color_mode_advanced_settings_value"),
                false, mContentObserver, mCurrentUser);
        cr.registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.ACCESSIBILITY_DISPLAY_INVERSION_ENABLED),
                false, mContentObserver, mCurrentUser);
        // These reads and conversions match onChange, because registering an observer does not
        // report the value already stored.
        int status = 0;

        status = Settings.System.getIntForUser(mContext.getContentResolver(),
                OP_GAME_MEMC_SWITCH, 0, mCurrentUser);
        mIrisManager.setGameMemcSwitch(status == 1);

        status = Settings.System.getIntForUser(mContext.getContentResolver(),
                OP_VIDEO_MEMC_SWITCH, 0, mCurrentUser);
        mIrisManager.setVideoMemcSwitch(status == 1);

        status = Settings.System.getIntForUser(mContext.getContentResolver(),
                OP_GAME_SDR2HDR_SWITCH, 0, mCurrentUser);
        mIrisManager.setGameSdr2HdrSwitch(status == 1);

        status = Settings.System.getIntForUser(mContext.getContentResolver(),
                OP_VIDEO_SDR2HDR_SWITCH, 0, mCurrentUser);
        mIrisManager.setVideoSdr2HdrSwitch(status == 1);

        status = Settings.System.getIntForUser(mContext.getContentResolver(),
                OP_VIDEO_MEMC_EXTREME_SWITCH, 0, mCurrentUser);
        mIrisManager.setVideoMemcExtremeSwitch(status == 1);

        updateColorMode();

        status = Settings.Secure.getIntForUser(mContext.getContentResolver(),
                Settings.Secure.ACCESSIBILITY_DISPLAY_INVERSION_ENABLED, 0, mCurrentUser);
        mIrisManager.setDisplayInversionEnable(status == 1);

        // The null guard adds the low-power observer once for the life of the service; later setUp
        // calls reuse it and only push the current state.
        if (mPowerManagerInternal == null) {
            mPowerManagerInternal = LocalServices.getService(PowerManagerInternal.class);
            mPowerManagerInternal.registerLowPowerModeObserver(11, (state)->{
                mIrisManager.setBatterySaverEnable(state.batterySaverEnabled);
            });
        }
        // Pushed on every setUp because the observer only reports changes made after registration.
        mIrisManager.setBatterySaverEnable(mPowerManagerInternal.getLowPowerState(11).batterySaverEnabled);
        if (mBroadcastReceiver == null) {
            // Maps USER_PRESENT and screen on/off to manager calls, and ignores any other action.
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (Intent.ACTION_USER_PRESENT.equals(action)) {
                        mIrisManager.setUserPresent();
                    } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        mIrisManager.setScreenStatus(false);
                    } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                        mIrisManager.setScreenStatus(true);
                    }
                }
            };
        }
        // The receiver is registered on every setUp, and tearDown unregisters the previous
        // registration before this runs again.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        mContext.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onBootComplete() {
        mIrisManager.onBootComplete();
    }

    @Override
    public int getIrisCommand(int type) {
        if (DEBUG) {
            Slog.d(TAG, "getIrisCommand type : " + type);
        }
        return mIrisManager.getIrisCommand(type);
    }

    /**
     * The command string is passed through unchanged; setColorTemperatureMode and its siblings
     * build strings in the same "<id>-<value>" form.
     */
    @Override
    public void setIrisCommand(String cmd) {
        if (DEBUG) {
            Slog.d(TAG, "setIrisCommand cmd : " + cmd);
        }
        mIrisManager.setIrisCommand(cmd);
    }

    @Override
    public void prepareDisplayModeChange(OpIrisWindowInfo windowInfo) {
        if (DEBUG) {
            Slog.d(TAG, "prepareModeIdChange");
        }
        mIrisManager.prepareDisplayModeChange(windowInfo);
    }

    @Override
    public void postDisplayModeChange(int modeId) {
        if (DEBUG) {
            Slog.d(TAG, "postModeIdChange modeId : " + modeId);
        }
        mIrisManager.postDisplayModeChange(modeId);
    }

    @Override
    public void notifyRecentAnimatorStatus(boolean isAnimating) {
        if (DEBUG) {
            Slog.d(TAG, "notifyRecentAnimatorStatus isAnimating : " + isAnimating);
        }
        mIrisManager.notifyRecentAnimatorStatus(isAnimating);
    }

    /**
     * Runs on the binder thread: it stores the user and posts the rest to the handler, so tearDown
     * and setUp run on the main looper in the order switches arrive.
     */
    @Override
    public void userSwitch(int userId) {
        Slog.d(TAG, "userSwitch userId : " + userId);
        mCurrentUser = userId;
        mHandler.sendEmptyMessage(MSG_USER_SWITCH);
    }

    /**
     * The manager's timing flag chooses the lookup: when it is true the V2 mapping answers,
     * otherwise the original one does.
     */
    @Override
    public int getPreferedModeId(int modeId) {
        if (DEBUG) {
            Slog.d(TAG, "getPreferedModeId modeId : " + modeId);
        }
        if (mIrisManager.getTimmingV2()) {
            return mIrisManager.getPreferedModeIdV2(modeId);
        } else {
            return mIrisManager.getPreferedModeId(modeId);
        }
    }

    @Override
    public Map<String, String> getMemcRateMap() {
        if (DEBUG) {
            Slog.d(TAG, "getMemcRateMap");
        }

        return mIrisManager.getMemcRateMap();
    }

    @Override
    public Map<String, String> getMemcAppTypeMap() {
        if (DEBUG) {
            Slog.d(TAG, "getMemcAppTypeMap");
        }

        return mIrisManager.getMemcAppTypeMap();
    }

    @Override
    public String getUrl() {
        if (DEBUG) {
            Slog.d(TAG, "getUrl");
        }
        return mIrisManager.getUrl();
    }

    public void screenStateChange(int state) {
        if (DEBUG) {
            Slog.d(TAG, "screenStateChange state: " + state);
        }
        mIrisManager.screenStateChange(state);
    }

    @Override
    public void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        // Without the dump and usage-stats permissions the helper writes its own message, and
        // nothing else is printed.
        if (!DumpUtils.checkDumpAndUsageStatsPermission(mContext, TAG, pw)) return;
        dumpInternal(pw, args);
    }

    /**
     * Handles messages on the main looper and ignores any unknown message code.
     */
    private final class IrisHandler extends Handler {
        public IrisHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_USER_SWITCH:
                    handleUserSwitch();
                    break;
            }
        }
    }

    /**
     * On the first user switch both fields are still null, so nothing is unregistered.
     */
    private void tearDown() {
        if (mBroadcastReceiver != null) {
            mContext.getContentResolver().unregisterContentObserver(mContentObserver);
        }

        if (mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * Without the chip nothing happens here: setUp is never reached, so the software manager gets
     * no settings, broadcasts or user id through this path.
     */
    private void handleUserSwitch() {
        if (mIirsChipEnable) {
            tearDown();
            setUp();
            mIrisManager.setUserSwitch(mCurrentUser);
        }
    }

    /**
     * The native status is true only when colorMode is 3 and the advanced value is 0. With nothing
     * stored, the defaults 1 and 0 give false, and 3 with advanced 1 also gives false.
     */
    private void updateColorMode() {
        int colorMode = Settings.System.getIntForUser(mContext.getContentResolver(),
                "screen_color_mode_settings_value", 1, mCurrentUser);
        int advanceMode = Settings.System.getIntForUser(mContext.getContentResolver(),
                "screen_color_mode_advanced_settings_value", 0, mCurrentUser);
        mIrisManager.setAdvancedNativeStatus(colorMode == 3 && advanceMode == 0);
    }

    /**
     * These are command ids for the "<id>-<value>" strings sent to setIrisCommand. The manual and
     * mode ids are offsets from the 0x200 base, giving 517 and 515.
     */
    private static final int SETTING_COMMAND_COLOR_TEMPERATURE_MODE_BASE = 0x200;
    private static final int SETTING_COMMAND_AUTO_COLOR_TEMPERATURE_ENABLE = 35;
    private static final int SETTING_COMMAND_MANUAL_COLOR_TEMPERATURE = SETTING_COMMAND_COLOR_TEMPERATURE_MODE_BASE + 0x5;
    private static final int SETTING_COMMAND_COLOR_TEMPERATURE_MODE = SETTING_COMMAND_COLOR_TEMPERATURE_MODE_BASE + 0x3;

    @Override
    public void setColorTemperatureMode(int mode) {
        if (DEBUG) {
            Slog.d(TAG, "setColorTemperatureMode: " + mode);
        }
        // For example, mode 2 is sent as "515-2".
        mIrisManager.setIrisCommand(SETTING_COMMAND_COLOR_TEMPERATURE_MODE + "-" + mode);
    }

    @Override
    public int getColorTemperatureMode() {
        if (DEBUG) {
            Slog.d(TAG, "getColorTemperatureMode");
        }
        // Reads back through the same id, 515, that setColorTemperatureMode writes.
        return mIrisManager.getIrisCommand(SETTING_COMMAND_COLOR_TEMPERATURE_MODE);
    }

    @Override
    public void setManualColorTemperature(int value) {
        if (DEBUG) {
            Slog.d(TAG, "setManualColorTemperature: " + value);
        }
        // For example, value 40 is sent as "517-40".
        mIrisManager.setIrisCommand(SETTING_COMMAND_MANUAL_COLOR_TEMPERATURE + "-" + value);
    }

    @Override
    public void setAutoColorTemperature(int value) {
        if (DEBUG) {
            Slog.d(TAG, "setAutoColorTemperature: " + value);
        }
        // For example, value 1 is sent as "35-1"; unlike the other two ids, this one is not based
        // on 0x200.
        mIrisManager.setIrisCommand(SETTING_COMMAND_AUTO_COLOR_TEMPERATURE_ENABLE + "-" + value);
    }

    /**
     * Prints the header and acts on a flag in args[0] only. It then always passes the full args to
     * the manager's dump, so -h output is followed by the manager's own output.
     */
    private void dumpInternal(PrintWriter pw, String[] args) {
        pw.println("ONEPLUS IRIS MANAGER dumpsys (op_iris_service)");
        if (args != null && args.length > 0) {
            if (args[0].equals("-h") || args[0].equals("-help")) {
                pw.println(" -whitelist");
                pw.println("     List all whitelists");
                pw.println(" -log");
                pw.println("     open full log");
                pw.println(" -pt");
                pw.println("     switch to pt mode");
            }
            if (args[0].equals("-log")) {
                // The -log flag sets a persistent system property and then still continues to the
                // manager dump.
                SystemProperties.set("persist.sys.assert.panic", "true");
            }
        }
        pw.println("");
        mIrisManager.dump(pw, args);
    }
}
