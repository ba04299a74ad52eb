/*
 * Runs a binder service that sets the display panel's color modes and tint effects (night,
 * reading, paper color, custom temperature, fingerprint display mode) for the current user. Each
 * binder call stores the requested state in fields and posts a message code to one background
 * thread, so every change runs in order on that thread. The CDH handler passes the work to
 * OpColorTintManager and OpColorModeManager. revertStatus applies the stored color-mode settings
 * again, and resetStatus forces a fixed mode for fingerprint display and later resumes. A settings
 * observer, which runs on the same thread, re-applies the mode when the color-mode settings
 * change.
 */
package com.ixlalor.android.server.display;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.hardware.fingerprint.FingerprintManager;
import android.hardware.fingerprint.OpFingerprintManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.ServiceManager;
import android.os.ShellCallback;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.OpFeatures;
import android.util.Singleton;
import android.util.Slog;
import android.view.IOpWindowManager;
import android.view.OpSurfaceControl;
import android.view.SurfaceControl;

import com.android.internal.util.DumpUtils;
import com.android.server.display.color.DisplayTransformManager;
import com.android.server.wm.OpScreenModeServiceInjector;
import com.ixlalor.display.IOneplusColorDisplay;
import com.ixlalor.server.OIMCManager;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Binder stub for the color display service. publish registers it with ServiceManager, and
 * systemReady then registers the settings observer, so systemReady should run after construction.
 */
public final class OpColorDisplayService extends IOneplusColorDisplay.Stub {
    private static final String TAG = "OpColorDisplayService";
    private Context mContext;
    /**
     * Starts as the system user and is replaced by notifySetUp. Every per-user settings read and
     * write here uses this value.
     */
    private int mCurrentUser = UserHandle.USER_SYSTEM;
    /**
     * Backs both mCDHHandler and mHandler, so queued messages and settings callbacks run one at a
     * time on one looper.
     */
    private HandlerThread mColorDisplayThread;
    private final Handler mHandler;

    private ContentObserver mContentObserver;
    private OpColorTintManager mColorTintManager;
    private OpColorModeManager mOpColorModeManager;
    private KeyguardManager mKeyguardManager;
    private FingerprintManager mFpm;
    private boolean mHasFingerprint = false;

    /**
     * The mode flags below are written by binder methods on the caller's thread just before
     * sendMsg. The handler reads them when the message runs, so it sees the latest value written
     * by then.
     */
    private boolean mWBReadModeState = false;
    private boolean mNightModeState = false;
    private boolean mColorReadModeState = false;
    /**
     * Holds the last argument of disableColor. resetStatus only acts on DISABLE_COLOR_FAST (0) and
     * RESUME_COLOR (2); any other value is logged and ignored.
     */
    private int mDisableColorState = 0;
    private boolean mAdLtmStatus = false;

    private final CDH mCDHHandler;
    private final IBinder mDisplayToken;
    private DisplayTransformManager mDtm;

    private static final String LAUNCHER = "net.oneplus.launcher";

    /**
     * Message codes for the CDH switch. sendMsg removes any pending message with the same code, so
     * repeated requests of one kind collapse into one.
     */
    private static final int MSG_NIGHT_SWITCH = 0;
    private static final int MSG_READING_SWITCH = 1;
    private static final int MSG_NIGHT2READING = 2;
    private static final int MSG_READING2NIGHT = 3;
    private static final int MSG_DISABLECOLOR = 4;
    private static final int MSG_REVERTSTATUS = 5;
    private static final int MSG_SCREEN_ON = 6;
    private static final int MSG_SCREEN_OFF = 7;
    private static final int MSG_DCENABLE = 8;
    private static final int MSG_NIGHTSTRENGTH = 9;
    private static final int MSG_NIGHTBRIGHTNESS = 10;
    private static final int MSG_RECOVER_ONEPLUS_MATRIX = 11;
    private static final int MSG_CUSTOM_COLOR_TEMPERATURE = 12;
    private static final int MSG_COLORREAD2NIGHT = 13;
    private static final int MSG_NIGHT2COLOREEAD = 14;
    private static final int MSG_COLORREAD2READ = 15;
    private static final int MSG_READ2COLORREAD = 16;
    private static final int MSG_COLORREAD_SWITCH = 17;
    private static final int MSG_SETUP = 18;
    private static final int MSG_DISABLE_LIGHT_SENSOR = 19;
    private static final int MSG_UPDATE_AUTO_AD_STATUS = 20;
    private static final int MSG_ENTER_DOOGLE_MATRIX_MODE = 21;
    private static final int MSG_EXIT_DOOGLE_MATRIX_MODE = 22;
    private static final int MSG_FINGERPRINT_OFF = 26;
    private static final int MSG_RESUME_COLOR_MODE = 27;
    private static final int MSG_NOTIFY_UNLOCK_SUCCESS = 28;

    /**
     * Values of the stored color-mode setting as returned by getColorModeValue; revertStatus and
     * notifyResumeColorMode switch on them.
     */
    private static final int DEFAULT_MODE = 1;
    private static final int NATURAL_MODE = 10;
    private static final int CUSTOM_MODE = 3;

    /**
     * Sub-values from getCustomColorModeValue, only consulted when the color mode is CUSTOM_MODE.
     */
    private static final int CUSTOM_NTSC_MODE = 0;
    private static final int CUSTOM_SRGB_MODE = 1;
    private static final int CUSTOM_DISPLAYP3_MODE = 2;
    private static final int FACTORY_MODE = 20;
    private static final int PIXEL_COLOR_CALIBRATION_LOADING_OFF = 21;
    private static final int PIXEL_COLOR_CALIBRATION_LOADING_ON = 22;

    /**
     * Mode ids passed to setActiveModesId. The literal ids 9 and 10 used by the reading and
     * paper-color cases in CDH have the same values as SHARPNESS70 and SHARPNESS0.
     */
    private static final int VIVD = 0;
    private static final int NATURE = 1;
    private static final int ADVANCE_WIDE = 2;
    private static final int ADVANCE_SRGB = 3;
    private static final int ADVANCE_DISPLAYP3 = 4;
    private static final int NATIVE = 7;
    private static final int SHARPNESS70 = 9;
    private static final int SHARPNESS0 = 10;

    /**
     * Selectors for setPanelMode, which is always called with one of these and an on/off flag.
     */
    private static final int OP_DISPLAY_P3_COLOR_MODE = 16;
    private static final int OP_DISPLAY_WIDE_COLOR_MODE = 17;
    private static final int OP_DISPLAY_HALSRGB_COLOR_MODE = 18;
    private static final int OP_NATIVE_LOADING_EFFECT_MODE = 19;
    private static final int OP_NATIVE_CUSTOMER_SRGB_MODE = 20;
    private static final int OP_NATIVE_CUSTOMER_P3_MODE = 21;
    private static final int OP_DC_ENABLE = 22;
    private static final int OP_NOTIFY_DIMMING_SWITCH = 24;

    /**
     * States accepted by disableColor and passed on to resetStatus.
     */
    private static final int DISABLE_COLOR_FAST = 0;
    private static final int RESUME_COLOR = 2;

    private static final String SURFACE_FLINGER = "SurfaceFlinger";
    /**
     * Transaction code sent to SurfaceFlinger by notifyIrisFingerprintStatus, with the display
     * token and 0 or 1 as payload.
     */
    private static final int SURFACE_FLINGER_TRANSACTION_FINGERPRINT_STATUS = 20003;
    /**
     * Set when revertStatus enters FACTORY_MODE with soft iris support and turns fingerprint
     * status on. The next revertStatus for any other mode clears it and turns the status off.
     */
    private boolean mTempDisableSmoothSoftIris = false;

    private boolean mFingerprintStatus = false;

    private boolean mFodVivd = false;

    /**
     * The feature flags are read once when the class loads and never change afterwards.
     */
    private static final boolean SUPPORT_CUSTOM_FINGERPRINT = OpFeatures.isSupport(new int[]{60});

    private IBinder mSurfaceFlinger;
    private static final boolean SUPPORT_SOFTIRIS = OpFeatures.isSupport(new int[]{293});
    private static final boolean SUPPORT_IRISCHIP = OpFeatures.isSupport(new int[]{292});

    private static final boolean SUPPORT_LOADING = OpFeatures.isSupport(new int[]{7});
    private static final boolean SUPPORT_BRIGHTNESS_SMOOTH = OpFeatures.isSupport(new int[]{235});
    private static final boolean SUPPORT_LTM = OpFeatures.isSupport(new int[]{4});

    private static final boolean SUPPORT_DIMMING = OpFeatures.isSupport(new int[]{320});
    /**
     * Set when FACTORY_MODE switched dimming off. A later revertStatus outside FACTORY_MODE
     * switches dimming on again and clears the flag.
     */
    private boolean mTempDisableDimming = false;

    /**
     * True when setExitFingerPrintModeWay reported an exit by successful unlock.
     * setUnlockSuccessStatus and the RESUME_COLOR path clear it.
     */
    private boolean mExitFingerPrintModeReason = false;
    /**
     * Lets the unlock exit happen once per fast disable: DISABLE_COLOR_FAST sets it true, and the
     * unlock and resume exits set it false.
     */
    private boolean exittime = true;
    private IOpWindowManager mOpWm;

    private static final int SET_AUTO_AD = 12;
    private static final int SET_AUTO_LTM = 33;
    /**
     * Mirrors the last status passed to notifyIrisFingerprintStatus. It is updated even when the
     * SurfaceFlinger call is not made or fails.
     */
    private boolean isIrisClose = false;

    /**
     * Stays true until the first setExitFingerPrintModeWay call. While it is true, processScreenOn
     * resets the invert matrix even when a fingerprint is enrolled.
     */
    private boolean firstunlock = true;

    /**
     * Runs every queued request on the color display thread, in the order posted. Codes that were
     * coalesced run once, with the fields as they are when handled.
     */
    private final class CDH extends Handler {
        public CDH(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NIGHT_SWITCH:
                    mColorTintManager.nightModeSwitch(mNightModeState);
                    break;
                case MSG_READING_SWITCH:
                    // Turning reading on selects id 9. Turning it off selects id 10 and re-applies
                    // the stored color mode before the tint manager switches reading mode.
                    if (mWBReadModeState) {
                        mOpColorModeManager.setActiveModesId(9);
                    } else {
                        mOpColorModeManager.setActiveModesId(10);
                        revertStatus(false);
                    }
                    mColorTintManager.readingModeSwitch(mWBReadModeState);
                    break;
                case MSG_NIGHT2READING:
                    mOpColorModeManager.setActiveModesId(9);
                    mColorTintManager.changeNight2Reading();
                    break;
                case MSG_READING2NIGHT:
                    mOpColorModeManager.setActiveModesId(10);
                    revertStatus(false);
                    mColorTintManager.changeReading2Night();
                    break;
                case MSG_DISABLECOLOR:
                    // Uses mDisableColorState as it is when the message runs. If disableColor(0)
                    // and then disableColor(2) are called before it runs, only state 2 is handled.
                    resetStatus(mDisableColorState);
                    break;
                case MSG_REVERTSTATUS:
                    revertStatus(false);
                    break;
                case MSG_SCREEN_ON:
                    processScreenOn(true);
                    break;
                case MSG_SCREEN_OFF:
                    processScreenOn(false);
                    break;
                case MSG_DCENABLE:
                    dcStatusChange();
                    break;
                case MSG_NIGHTSTRENGTH:
                    nightStrengthChanged();
                    break;
                case MSG_NIGHTBRIGHTNESS:
                    nightBrightnessChanged();
                    break;
                case MSG_RECOVER_ONEPLUS_MATRIX:
                    mColorTintManager.recoverOneplusColorMatrix();
                    break;
                case MSG_CUSTOM_COLOR_TEMPERATURE:
                    // Checked again here as well as in setCustomColorTemperature, so nothing
                    // happens with soft iris support whichever path posts this code.
                    if (!SUPPORT_SOFTIRIS) {
                        mColorTintManager.setCustomColorTemperature();
                    }
                    break;
                case MSG_COLORREAD2NIGHT:
                    mOpColorModeManager.setActiveModesId(10);
                    revertStatus(false);
                    mColorTintManager.changeColorRead2Night();
                    break;
                case MSG_NIGHT2COLOREEAD:
                    mOpColorModeManager.setActiveModesId(9);
                    mColorTintManager.changeNight2ColorRead();
                    break;
                case MSG_COLORREAD2READ:
                    mColorTintManager.changeColorRead2Read();
                    break;
                case MSG_READ2COLORREAD:
                    mColorTintManager.changeRead2ColorRead();
                    break;
                case MSG_COLORREAD_SWITCH:
                    if (mColorReadModeState) {
                        mOpColorModeManager.setActiveModesId(9);
                    } else {
                        mOpColorModeManager.setActiveModesId(10);
                        revertStatus(false);
                    }
                    mColorTintManager.colorReadModeSwitch(mColorReadModeState);
                    break;
                case MSG_SETUP:
                    setUp();
                    break;
                case MSG_UPDATE_AUTO_AD_STATUS:
                    // Picks the selector SET_AUTO_LTM (33) on devices with SUPPORT_LTM and
                    // SET_AUTO_AD (12) otherwise, and passes mAdLtmStatus as the on/off flag.
                    if (mAdLtmStatus) {
                        if (SUPPORT_LTM) {
                            mOpColorModeManager.setPanelMode(SET_AUTO_LTM, true);
                        } else {
                            mOpColorModeManager.setPanelMode(SET_AUTO_AD, true);
                        }
                    } else {
                        if (SUPPORT_LTM) {
                            mOpColorModeManager.setPanelMode(SET_AUTO_LTM, false);
                        } else {
                            mOpColorModeManager.setPanelMode(SET_AUTO_AD, false);
                        }
                    }
                    break;
                case MSG_ENTER_DOOGLE_MATRIX_MODE:
                    mColorTintManager.enterGoogleMatrixMode();
                    break;
                case MSG_EXIT_DOOGLE_MATRIX_MODE:
                    mColorTintManager.exitGoogleMatrixMode();
                    break;
                case MSG_FINGERPRINT_OFF:
                    notifyIrisFingerprintStatus(false);
                    break;
                case MSG_RESUME_COLOR_MODE:
                    notifyResumeColorMode();
                    break;
                case MSG_NOTIFY_UNLOCK_SUCCESS:
                    setUnlockSuccessStatus();
                    break;
            }
        }
    }

    /**
     * Client-side accessor: looks the service up by name in ServiceManager and wraps the binder as
     * an interface.
     */
    private static final Singleton<IOneplusColorDisplay> SCREATOR =
            new Singleton<IOneplusColorDisplay> () {
        protected IOneplusColorDisplay create() {
            IOneplusColorDisplay ret = null;
            IBinder b = ServiceManager.getService("oneplus_colordisplay_service");
            // A missing binder is only logged. It is still passed to asInterface, which yields
            // null for a null binder, so the second check logs too and null is returned.
            if (b == null) {
                Slog.d(TAG, "can't get service binder: IOneplusColorDisplay");
            }
            ret = IOneplusColorDisplay.Stub.asInterface(b);
            if (ret == null) {
                Slog.d(TAG, "can't get service interface: IOneplusColorDisplay");
            }
            return ret;
        }
    };

    public static IOneplusColorDisplay getDefault() {
        return SCREATOR.get();
    }

    private static final int UPDATE_BRIGHTNESS  = 20002;
    private static final String SURFACE_COMPOSER_INTERFACE_KEY = "android.ui.ISurfaceComposer";

    /**
     * Starts the worker thread and puts both handlers on its looper. It then creates the two
     * managers, caches the internal display token and reads the mFodVivd resource flag.
     */
    public OpColorDisplayService(Context context) {
        mContext = context;

        mColorDisplayThread = new HandlerThread("ColorDisplayThread");
        mColorDisplayThread.start();
        // This handler has to exist before any binder call arrives, because every public setter
        // posts through sendMsg.
        mCDHHandler = new CDH(mColorDisplayThread.getLooper());
        mHandler = new Handler(mColorDisplayThread.getLooper());
        mOpColorModeManager = new OpColorModeManager(context);
        // Built for the system user here; setUp builds it again for the user given to notifySetUp.
        mColorTintManager = new OpColorTintManager(mContext, mCurrentUser);

        mDisplayToken = OpSurfaceControl.getInternalDisplayToken();

        Resources resources = context.getResources();
        // Chooses which fixed mode is forced in FACTORY_MODE and fast disable: VIVD with the P3
        // panel mode when true, NATIVE with the wide panel mode when false.
        mFodVivd = resources.getBoolean(17891614);
    }

    /**
     * Replaces the stored context and registers the binder under the service name that getDefault
     * looks up.
     */
    public void publish(Context context) {
        Slog.d(TAG, "publish context = " + context);
        mContext = context;
        ServiceManager.addService("oneplus_colordisplay_service", asBinder());
    }

    /**
     * Creates the observer only on the first call and registers it for three settings keys for the
     * user current at this call.
     */
    public void systemReady() {
        if (mContentObserver == null) {
            // Callbacks are delivered on mHandler, which shares the color display thread with CDH,
            // so they never run alongside a queued message.
            mContentObserver = new ContentObserver(mHandler) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    // The settings key is the last path segment of the changed URI, and a null URI
                    // is ignored.
                    final String setting = uri == null ? null : uri.getLastPathSegment();
                    if (setting != null) {
                        switch (setting) {
                            case "screen_color_mode_settings_value":
                            case "screen_color_mode_advanced_settings_value":
                                // Passes true so that DEFAULT_MODE and NATURAL_MODE also restore
                                // the initialization matrix after a user changes the mode setting.
                                revertStatus(true);
                                break;
                            case "oem_screen_better_value":
                                if (!SUPPORT_SOFTIRIS) {
                                    mColorTintManager.setCustomColorTemperature();
                                }
                                break;
                        }
                    }
                }
            };
        }
        ContentResolver cr = mContext.getContentResolver();
        // The user is fixed at registration; a later notifySetUp changes mCurrentUser but does not
        // register again here.
        cr.registerContentObserver(Settings.System.getUriFor(
                "screen_color_mode_settings_value"),
                false, mContentObserver, mCurrentUser);
        cr.registerContentObserver(Settings.System.getUriFor(
                "screen_color_mode_advanced_settings_value"),
                false, mContentObserver, mCurrentUser);
        cr.registerContentObserver(Settings.System.getUriFor("oem_screen_better_value"),
                false, mContentObserver, mCurrentUser);

        Settings.System.getIntForUser(mContext.getContentResolver(),
                "screen_color_mode_settings_value", 1, mCurrentUser);
        Slog.d(TAG, "system ready");
    }

    /**
     * Runs on the handler after notifySetUp. It rebuilds the tint manager for the new user, turns
     * fingerprint status off on soft iris devices and re-applies the stored color mode.
     */
    private void setUp() {
        Slog.d(TAG, "setUp" );
        mColorTintManager = new OpColorTintManager(mContext, mCurrentUser);
        if (SUPPORT_SOFTIRIS) {
            notifyIrisFingerprintStatus(false);
        }
        revertStatus(false);
        //Recovery color mode grascale status when userSwitch.
        if (mCurrentUser != UserHandle.USER_SYSTEM) {
            // For a non-system user, writes 0 to the user's grayscale setting when
            // getGrayscaleStatus(0) reports true and 1 otherwise.
            if (mOpColorModeManager.getGrayscaleStatus(0)) {
                Settings.System.putIntForUser(mContext.getContentResolver(),
                        "accessibility_display_grayscale_enabled",
                        0, mCurrentUser);
            } else {
                Settings.System.putIntForUser(mContext.getContentResolver(),
                        "accessibility_display_grayscale_enabled",
                        1, mCurrentUser);
            }
        }
    }

    /**
     * Restores only the active mode id from the stored setting; unlike revertStatus it changes no
     * panel modes or matrices. For example, CUSTOM_MODE with custom value 1 selects ADVANCE_SRGB
     * (3).
     */
    private void notifyResumeColorMode() {
        Slog.d(TAG, "notifyResumeColorMode");
        switch (mOpColorModeManager.getColorModeValue(mCurrentUser)) {
            case DEFAULT_MODE:
                mOpColorModeManager.setActiveModesId(VIVD);
                break;
            case CUSTOM_MODE:
                // A custom value outside 0 to 2 matches no branch and leaves the active mode
                // unchanged.
                if (mOpColorModeManager.getCustomColorModeValue(mCurrentUser) == CUSTOM_NTSC_MODE) {
                    mOpColorModeManager.setActiveModesId(ADVANCE_WIDE);
                } else if (mOpColorModeManager.getCustomColorModeValue(mCurrentUser) ==
                        CUSTOM_SRGB_MODE) {
                    mOpColorModeManager.setActiveModesId(ADVANCE_SRGB);
                } else if (mOpColorModeManager.getCustomColorModeValue(mCurrentUser) ==
                        CUSTOM_DISPLAYP3_MODE) {
                    mOpColorModeManager.setActiveModesId(ADVANCE_DISPLAYP3);
                }
                break;
            case NATURAL_MODE:
                mOpColorModeManager.setActiveModesId(NATURE);
                break;
            case FACTORY_MODE:
                mOpColorModeManager.setActiveModesId(NATIVE);
                break;
            case PIXEL_COLOR_CALIBRATION_LOADING_OFF:
                Slog.d(TAG,"error, should not be this value");
                break;
            case PIXEL_COLOR_CALIBRATION_LOADING_ON:
                Slog.d(TAG,"error, should not be this value");
                break;
            default:
                Slog.d(TAG,"no one match");
                break;
        }
    }

    /**
     * First undoes temporary overrides left by an earlier FACTORY_MODE, then applies the stored
     * mode. Example: mode 20 with soft iris sets status on and the flag; after the setting changes
     * to 1, the flag is cleared, status goes off, then VIVD, P3 and loading effect on are applied.
     */
    private void revertStatus(boolean needMatrixInit) {
        Slog.d(TAG, "reverStatus needMatrixInit = " + needMatrixInit);
        if (mTempDisableSmoothSoftIris && mOpColorModeManager.getColorModeValue(mCurrentUser) !=
                FACTORY_MODE && SUPPORT_SOFTIRIS) {
            notifyIrisFingerprintStatus(false);
            mTempDisableSmoothSoftIris = false;
        }
        if (SUPPORT_DIMMING && mTempDisableDimming && mOpColorModeManager.getColorModeValue(
                mCurrentUser) != FACTORY_MODE) {
            mOpColorModeManager.setPanelMode(OP_NOTIFY_DIMMING_SWITCH,true);
            mTempDisableDimming = false;
        }
        // getColorModeValue is read again here, so a setting changed since the checks above
        // decides the branch.
        switch (mOpColorModeManager.getColorModeValue(mCurrentUser)) {
            case DEFAULT_MODE:
                mOpColorModeManager.setActiveModesId(VIVD);
                mOpColorModeManager.setPanelMode(OP_DISPLAY_P3_COLOR_MODE, true);
                // needMatrixInit only affects DEFAULT_MODE and NATURAL_MODE; FACTORY_MODE and both
                // calibration modes always restore the initialization matrix.
                if (needMatrixInit) {
                    mColorTintManager.recoverInitializatiionMatrix();
                }
                mOpColorModeManager.setPanelMode(OP_NATIVE_LOADING_EFFECT_MODE, true);
                break;
            case CUSTOM_MODE:
                if (mOpColorModeManager.getCustomColorModeValue(mCurrentUser) == CUSTOM_NTSC_MODE) {
                    mOpColorModeManager.setActiveModesId(ADVANCE_WIDE);
                    mOpColorModeManager.setPanelMode(OP_DISPLAY_WIDE_COLOR_MODE, true);
                    if (SUPPORT_SOFTIRIS) {
                        mOpColorModeManager.setPanelMode(OP_NATIVE_LOADING_EFFECT_MODE, true);
                    }
                } else if (mOpColorModeManager.getCustomColorModeValue(mCurrentUser) ==
                        CUSTOM_SRGB_MODE) {
                    mOpColorModeManager.setActiveModesId(ADVANCE_SRGB);
                    mOpColorModeManager.setPanelMode(OP_NATIVE_CUSTOMER_SRGB_MODE, true);
                    if (SUPPORT_SOFTIRIS) {
                        mOpColorModeManager.setPanelMode(OP_NATIVE_LOADING_EFFECT_MODE, false);
                    }
                } else if (mOpColorModeManager.getCustomColorModeValue(mCurrentUser) ==
                        CUSTOM_DISPLAYP3_MODE) {
                    mOpColorModeManager.setActiveModesId(ADVANCE_DISPLAYP3);
                    mOpColorModeManager.setPanelMode(OP_NATIVE_CUSTOMER_P3_MODE, true);
                    if (SUPPORT_SOFTIRIS) {
                        mOpColorModeManager.setPanelMode(OP_NATIVE_LOADING_EFFECT_MODE, false);
                    }
                }
                // Without soft iris support, custom mode also applies the custom color temperature
                // through the tint manager.
                if (!SUPPORT_SOFTIRIS) {
                    mColorTintManager.judgeSetCustomColorTemperature();
                }

                // Runs after the sub-mode branches, so on devices with SUPPORT_LOADING the loading
                // effect ends on even for sRGB and P3, which set it off just before.
                if(SUPPORT_LOADING){
                    mOpColorModeManager.setPanelMode(OP_NATIVE_LOADING_EFFECT_MODE, true);
                }
                break;
            case FACTORY_MODE:
                //Iris and fingerprint need do special process for some native
                // modes
                if (SUPPORT_SOFTIRIS) {
                    notifyIrisFingerprintStatus(true);
                    mTempDisableSmoothSoftIris = true;
                }
                if (mFodVivd) {
                    mOpColorModeManager.setActiveModesId(VIVD);
                    mOpColorModeManager.setPanelMode(OP_DISPLAY_P3_COLOR_MODE, true);
                } else {
                    mOpColorModeManager.setActiveModesId(NATIVE);
                    mOpColorModeManager.setPanelMode(OP_DISPLAY_WIDE_COLOR_MODE, true);
                }
                mColorTintManager.recoverInitializatiionMatrix();
                // Opposite of the other branches: the loading effect is switched off when
                // SUPPORT_LOADING is present and on otherwise.
                if (SUPPORT_LOADING) {
                    mOpColorModeManager.setPanelMode(OP_NATIVE_LOADING_EFFECT_MODE, false);
                } else {
                    mOpColorModeManager.setPanelMode(OP_NATIVE_LOADING_EFFECT_MODE, true);
                }
                if (SUPPORT_DIMMING) {
                    mOpColorModeManager.setPanelMode(OP_NOTIFY_DIMMING_SWITCH,false);
                    mTempDisableDimming = true;
                }
                break;
            // Both calibration values set the wide panel mode and restore the matrix without
            // changing the active mode id; they differ only in the loading-effect flag.
            case PIXEL_COLOR_CALIBRATION_LOADING_OFF:
                mOpColorModeManager.setPanelMode(OP_DISPLAY_WIDE_COLOR_MODE, true);
                mColorTintManager.recoverInitializatiionMatrix();
                mOpColorModeManager.setPanelMode(OP_NATIVE_LOADING_EFFECT_MODE, false);
                break;
            case NATURAL_MODE:
                mOpColorModeManager.setActiveModesId(NATURE);
                mOpColorModeManager.setPanelMode(OP_DISPLAY_HALSRGB_COLOR_MODE, true);
                if (needMatrixInit) {
                    mColorTintManager.recoverInitializatiionMatrix();
                }
                mOpColorModeManager.setPanelMode(OP_NATIVE_LOADING_EFFECT_MODE, false);
                break;
            case PIXEL_COLOR_CALIBRATION_LOADING_ON:
                mOpColorModeManager.setPanelMode(OP_DISPLAY_WIDE_COLOR_MODE, true);
                mColorTintManager.recoverInitializatiionMatrix();
                mOpColorModeManager.setPanelMode(OP_NATIVE_LOADING_EFFECT_MODE, true);
                break;
            default:
                Slog.d(TAG, "no one match");
                break;
        }
    }

    /**
     * Records the requested status in isIrisClose first, then sends it to SurfaceFlinger with the
     * display token and 1 or 0. The fod_mode setting is written only after transact returns
     * without throwing. If SurfaceFlinger cannot be found, nothing is sent or written.
     */
    private void notifyIrisFingerprintStatus(boolean fingerprint_status) {
        Slog.i(TAG, "notifyIrisFingerprintStatus fingerprint_status = " + fingerprint_status);

        isIrisClose = fingerprint_status;
        // Fetches a fresh token into a local that hides the field of the same name.
        IBinder mDisplayToken = OpSurfaceControl.getInternalDisplayToken();
        if (getSurfaceFlinger() != null) {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(SURFACE_COMPOSER_INTERFACE_KEY);
            data.writeStrongBinder(mDisplayToken);
            if (fingerprint_status) {
                data.writeInt(1);
            } else {
                data.writeInt(0);
            }
            try {
                // Flag 0 with a null reply makes a synchronous call whose reply is dropped.
                getSurfaceFlinger().transact(SURFACE_FLINGER_TRANSACTION_FINGERPRINT_STATUS,
                        data, null, 0);
                Settings.System.putIntForUser(mContext.getContentResolver(),
                            "fod_mode",fingerprint_status?1:0,mCurrentUser);
            } catch (RemoteException ex) {
                Slog.e(TAG, "Failed to notifyIrisFingerprintStatus", ex);
            } catch (SecurityException e) {
                Slog.e(TAG, "Failed to notifyIrisFingerprintStatus.");
            } catch (Exception e) {
                Slog.e(TAG, "Failed to notifyIrisFingerprintStatus: " + e.toString());
            } finally {
                // Recycles the parcel on every path, whether the call succeeded or threw.
                data.recycle();
            }
        }
    }



    /**
     * Called on the binder caller's thread. It permanently clears firstunlock, records the exit
     * reason and posts the work to the handler.
     */
    public void setExitFingerPrintModeWay(boolean isExitFingerPrintModeByUnlockSuccess) {
        firstunlock = false;
        mExitFingerPrintModeReason = isExitFingerPrintModeByUnlockSuccess;
        sendMsg(MSG_NOTIFY_UNLOCK_SUCCESS);
        Slog.d(TAG, "mExitFingerPrintModeReason = " + mExitFingerPrintModeReason);
    }

    /**
     * Acts only when an unlock exit was reported and exittime is still armed, so the exit runs at
     * most once after each fast disable.
     */
    private void setUnlockSuccessStatus(){
        if(mExitFingerPrintModeReason && exittime) {
            exittime = false;
            notifyIrisFingerprintStatus(false);
            revertStatus(false);
            mExitFingerPrintModeReason = false;
            // Switches dimming on again after revertStatus, which in FACTORY_MODE has just
            // switched it off.
            if (SUPPORT_DIMMING) {
                mOpColorModeManager.setPanelMode(OP_NOTIFY_DIMMING_SWITCH,true);
            }
            Slog.d(TAG,"KeyguardDone is finish by  set ExitFingerPrintModeByUnlockSuccess");
        }
    }

    /**
     * Normally run on the handler through MSG_DISABLECOLOR. Fast disable forces the fixed mode
     * chosen by mFodVivd; resume leaves fingerprint mode when allowed and applies the stored mode
     * again.
     */
    public void resetStatus(int state) {
        Slog.d(TAG, "resetStatus: " + state);
        switch (state) {
            case DISABLE_COLOR_FAST:
                // When status is not already on, sets the rate through the injector and then
                // pauses. Thread.sleep is static, so it pauses the calling thread for 20 ms, not
                // necessarily mColorDisplayThread.
                if (!isIrisClose) {
                    OpScreenModeServiceInjector.setRateDirectly(0,800);
                    try {
                        mColorDisplayThread.sleep(20);
                    } catch (Exception e) {
                        Slog.e(TAG, "Exception while wait 50ms to make sure frame switch " +
                                "complete" + e);
                    }
                }
                // Fingerprint status is turned on before the tint manager disables color and the
                // fixed mode is applied.
                if (SUPPORT_SOFTIRIS) {
                    notifyIrisFingerprintStatus(true);
                }
                mColorTintManager.disableColor();
                if (mFodVivd) {
                    mOpColorModeManager.setActiveModesId(VIVD);
                    mOpColorModeManager.setPanelMode(OP_DISPLAY_P3_COLOR_MODE, true);
                } else {
                    mOpColorModeManager.setActiveModesId(NATIVE);
                    mOpColorModeManager.setPanelMode(OP_DISPLAY_WIDE_COLOR_MODE, true);
                }
                if (SUPPORT_LOADING) {
                    mOpColorModeManager.setPanelMode(OP_NATIVE_LOADING_EFFECT_MODE, false);
                } else {
                    mOpColorModeManager.setPanelMode(OP_NATIVE_LOADING_EFFECT_MODE, true);
                }
                // Arms setUnlockSuccessStatus for the next unlock exit.
                exittime = true;
                break;
            case RESUME_COLOR:
                if (SUPPORT_SOFTIRIS) {
                    try {
                        // The window manager and fingerprint manager are looked up lazily and kept
                        // once found. The fingerprint manager is only looked up when the
                        // fingerprint feature exists.
                        if (mOpWm == null) {
                            mOpWm = IOpWindowManager.Stub.asInterface(ServiceManager.getService
                                    ("oneplus_windowmanagerservice"));
                        }
                        if (mFpm == null && mContext.getPackageManager().hasSystemFeature(
                                PackageManager.FEATURE_FINGERPRINT)) {
                            mFpm = (FingerprintManager) mContext.getSystemService(Context
                                    .FINGERPRINT_SERVICE);
                        }
                        // Another static Thread.sleep, pausing the calling thread for 10 ms before
                        // the keyguard check.
                        mColorDisplayThread.sleep(10);
                        // Leave fingerprint mode only once the keyguard is done and no enrollment runs.
                        if (mOpWm != null && mFpm != null && mOpWm.isKeyguardDone() && !OpFingerprintManager
                                .isEnrolling(mFpm)) {
                            exittime = false;
                            notifyIrisFingerprintStatus(false);
                            mExitFingerPrintModeReason = false;
                        } else {
                            Slog.d(TAG, "KeyguardDone is not finish");
                        }
                    } catch (Exception e) {
                        // Any exception skips the exit, but revertStatus below still runs.
                        Slog.e(TAG, "Exception while checking system app: " + e);
                    }
                }
                revertStatus(false);
                break;
            default:
                Slog.d(TAG, "no one match");
                break;
        }
    }

    public Context getContext(){
        return mContext;
    }

    /**
     * On screen on, waits 250 ms and works out whether fingerprint display mode should stay. If
     * not, it exits that mode and re-applies the stored color mode. On screen off, it only resets
     * the invert matrix.
     */
    private void processScreenOn(boolean screen_on) {
        Slog.d(TAG,"processScreenOn   " + screen_on);
        if (screen_on) {
            mColorTintManager.setMScreenOff(!screen_on);
            try {
                mColorDisplayThread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            boolean isKeyguard = true;
            mKeyguardManager = (KeyguardManager)mContext.getSystemService(Context
                    .KEYGUARD_SERVICE);
            // If the keyguard manager is missing, isKeyguard stays true, which keeps fingerprint
            // mode possible.
            if (mKeyguardManager == null) {
                Slog.e(TAG, "mKeyguardManager is null!");
            } else {
                isKeyguard = mKeyguardManager.isKeyguardLocked();
                Slog.i(TAG, "isKeyguard =  " + isKeyguard);
            }
            if (mFpm == null && mContext.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_FINGERPRINT)) {
                mFpm = (FingerprintManager)mContext.getSystemService(Context.FINGERPRINT_SERVICE);
            }
            // If mFpm is still null, mHasFingerprint keeps its previous value.
            if (mFpm != null) {
                // True only with custom fingerprint support, detected hardware, at least one
                // fingerprint enrolled for ActivityManager's current user, and a locked keyguard.
                mHasFingerprint = SUPPORT_CUSTOM_FINGERPRINT && mFpm.isHardwareDetected() && mFpm
                        .getEnrolledFingerprints(ActivityManager.getCurrentUser()).size() > 0 &&
                        isKeyguard;
            } else {
                Slog.i(TAG, "mFpm == null");
            }
            Slog.i(TAG, "mHasFingerprint = " + mHasFingerprint);
            if (mHasFingerprint && mExitFingerPrintModeReason) {
                mColorTintManager.resetInvertColorMatrix(screen_on);
            }

            // Without an active fingerprint, notifies OIMCManager when its ColorDisable status
            // reports 1, turns status off on soft iris devices, and applies the stored mode again.
            if(!mHasFingerprint) {
                if (OIMCManager.getRemoteFuncStatus("ColorDisable") == 1) {
                    OIMCManager.notifyModeChange("FingerPrintMode", 2, 0);
                }
                if (SUPPORT_SOFTIRIS) {
                    notifyIrisFingerprintStatus(false);
                }
                revertStatus(false);
                mColorTintManager.resetInvertColorMatrix(screen_on);
            } else if(firstunlock) {
                mColorTintManager.resetInvertColorMatrix(screen_on);
            }
        } else {
            mColorTintManager.resetInvertColorMatrix(screen_on);
        }
    }

    /**
     * Reads the DC dimming setting (default 0, enabled only when it equals 1) and mirrors it to
     * the system property as "1" or "0". It then either asks SurfaceFlinger to refresh brightness
     * or sets the OP_DC_ENABLE panel mode.
     */
    private void dcStatusChange() {
        boolean enable = Settings.System.getIntForUser(mContext.getContentResolver(),
                "oneplus_dc_dimming_value", 0, mCurrentUser) == 1;
        if (enable) {
            SystemProperties.set("persist.vendor.dc.enable", "1");
        } else {
            SystemProperties.set("persist.vendor.dc.enable", "0");
        }

        if (SUPPORT_BRIGHTNESS_SMOOTH) {
            Slog.i(TAG, "Update Screen Brightness.");
            int brightness = Settings.System.getIntForUser(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 0, mCurrentUser);
            // A brightness of 255 skips the refresh. A missing setting reads as 0, which still
            // triggers it.
            if (brightness < 255)
                updateScreenBrighness();
        } else {
            mOpColorModeManager.setPanelMode(OP_DC_ENABLE, enable);
        }
    }

    /**
     * Sends UPDATE_BRIGHTNESS with the cached display token. If SurfaceFlinger cannot be found,
     * the resulting exception is caught by the last clause and logged.
     */
    private void updateScreenBrighness() {
        try {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken("android.ui.ISurfaceComposer");
            data.writeStrongBinder(mDisplayToken);
            getSurfaceFlinger().transact(UPDATE_BRIGHTNESS, data, null, 0);
            data.recycle();
        } catch (RemoteException ex) {
            Slog.e(TAG, "Failed to update screen brightness.");
        } catch (SecurityException e) {
            Slog.e(TAG, "Failed to set screen brightness using Iris.");
        } catch (Exception e) {
            Slog.e(TAG, "Failed to communicate with SurfaceFlinger: " + e.toString());
        }
    }

    /**
     * Caches the SurfaceFlinger binder once found. A null lookup is retried on the next call.
     */
    private IBinder getSurfaceFlinger() {
        if (mSurfaceFlinger == null) {
            mSurfaceFlinger = ServiceManager.getService(SURFACE_FLINGER);
        }
        return mSurfaceFlinger;
    }

    private void nightStrengthChanged() {
        mColorTintManager.setNightTemperature();
    }

    private void nightBrightnessChanged() {
        mColorTintManager.setNightBrightness();
    }

    /**
     * The binder setters below update state fields where needed and post a message, so each
     * returns before the display change is applied.
     */
    @Override
    public void setColorTemperature() {
        Slog.d(TAG, "setColorTemperature");
        sendMsg(MSG_NIGHTSTRENGTH);
    }

    @Override
    public void setNightBrightness() {
        Slog.d(TAG, "setNightBrightness");
        sendMsg(MSG_NIGHTBRIGHTNESS);
    }

    @Override
    public void setGrayColorActivated(boolean activated) {
        Slog.d(TAG, "GrayColor  activated = " + activated);
        mWBReadModeState = activated;
        sendMsg(MSG_READING_SWITCH);
    }

    @Override
    public void setColorBalanceActivated(boolean activated) {
        Slog.d(TAG, "ColorBalance activated = " + activated);
        mNightModeState = activated;
        sendMsg(MSG_NIGHT_SWITCH);
    }

    /**
     * Both flags are set before posting, so later switch calls start from the reading-on,
     * night-off pair.
     */
    @Override
    public void setColorBalance2GrayColor() {
        Slog.d(TAG, "ColorBalance2GrayColor");
        mWBReadModeState = true;
        mNightModeState = false;
        sendMsg(MSG_NIGHT2READING);
    }

    @Override
    public void setGrayColor2ColorBalance() {
        Slog.d(TAG, "GrayColor2ColorBalance");
        mWBReadModeState = false;
        mNightModeState = true;
        sendMsg(MSG_READING2NIGHT);
    }

    /**
     * Rapid calls coalesce: only the state stored last before the handler runs is applied.
     */
    @Override
    public void disableColor(int state) {
        Slog.d(TAG, "DisableColor state: "+ state);
        mDisableColorState = state;
        sendMsg(MSG_DISABLECOLOR);
    }

    @Override
    public void screenColorModeChange() {
        Slog.d(TAG, "screenColorModeChange");
        sendMsg(MSG_REVERTSTATUS);
    }

    /**
     * State 1 posts screen off and 2 posts screen on; any other value only logs.
     */
    @Override
    public void screenStateChange(int state) {
        Slog.d(TAG, "screenStateChange");
        if (state == 1) {
            sendMsg(MSG_SCREEN_OFF);
        } else if (state == 2) {
            sendMsg(MSG_SCREEN_ON);
        }
    }

    @Override
    public void onDCEnable() {
        Slog.d(TAG, "onDCEnable");
        sendMsg(MSG_DCENABLE);
    }

    /**
     * mCurrentUser changes immediately on the caller's thread, so messages already queued before
     * setUp also use the new user.
     */
    @Override
    public void notifySetUp(int userId) {
        Slog.d(TAG, "notifySetUp");
        mCurrentUser = userId;
        sendMsg(MSG_SETUP);
    }

    @Override
    public void recoverOneplusColorMatrix() {
        Slog.d(TAG, "recoverOneplusColorMatrix");
        sendMsg(MSG_RECOVER_ONEPLUS_MATRIX);
    }

    @Override
    public void setCustomColorTemperature() {
        Slog.d(TAG, "setCustomColorTemperature");
        // Soft iris devices drop the request here, before posting.
        if (!SUPPORT_SOFTIRIS) {
            sendMsg(MSG_CUSTOM_COLOR_TEMPERATURE);
        }
    }

    @Override
    public void setPaperColor2GrayColor() {
        Slog.d(TAG, "setPaperColor2GrayColor");
        mColorReadModeState = false;
        mWBReadModeState = true;
        sendMsg(MSG_COLORREAD2READ);
    }

    @Override
    public void setGrayColor2PaperColor() {
        Slog.d(TAG, "setGrayColor2PaperColor");
        mWBReadModeState = false;
        mColorReadModeState = true;
        sendMsg(MSG_READ2COLORREAD);
    }

    @Override
    public void setPaperColorActivated(boolean activated) {
        Slog.d(TAG, "setPaperColorActivated");
        mColorReadModeState = activated;
        sendMsg(MSG_COLORREAD_SWITCH);
    }

    @Override
    public void setColorBalance2PaperColor() {
        Slog.d(TAG, "setColorBalance2PaperColor");
        mNightModeState = false;
        mColorReadModeState = true;
        sendMsg(MSG_NIGHT2COLOREEAD);
    }

    @Override
    public void setPaperColor2ColorBalance() {
        Slog.d(TAG, "setPaperColor2ColorBalance");
        mColorReadModeState = false;
        mNightModeState = true;
        sendMsg(MSG_COLORREAD2NIGHT);
    }

    @Override
    public void disablelightSensor() {
        Slog.d(TAG, "disablelightSensor");
        sendMsg(MSG_DISABLE_LIGHT_SENSOR);
    }

    @Override
    public void updateAutoAssertiveDisplayStatus(boolean switchStatus) {
        // Stored for MSG_UPDATE_AUTO_AD_STATUS, which maps it to the LTM or AD panel selector.
        mAdLtmStatus = switchStatus;
        sendMsg(MSG_UPDATE_AUTO_AD_STATUS);
    }

    @Override
    public void enterGoogleMatrix (){
        sendMsg(MSG_ENTER_DOOGLE_MATRIX_MODE);
    }

    @Override
    public void exitGoogleMatrix (){
        sendMsg(MSG_EXIT_DOOGLE_MATRIX_MODE);
    }

    public void adjustLightColorGamut(int brightness) {
    }

    @Override
    public void setColorGamutMode(int scenario, boolean immediate) {
        Slog.d(TAG,"setColorGamutMode scenario = "+scenario +" immediate = "+immediate);
    }

    @Override
    public void setMediaCodecState (boolean on) {
        Slog.d(TAG,"setMediaCodecState on = " + on);
    }

    @Override
    public void notifyCameraStatus(boolean activeCamera) {
        Slog.d(TAG,"notifyCameraStatus activeCamera = " + activeCamera);
    }

    /**
     * Unlike the other setters, this runs directly on the binder caller's thread instead of
     * through the handler.
     */
    @Override
    public void setActiveModesId(int modeId) {
        Slog.d(TAG,"setActiveModesId modeId = " + modeId);
        mOpColorModeManager.setActiveModesId(modeId);
    }

    @Override
    public void resumeColorMode() {
        // Posts notifyResumeColorMode, which restores only the active mode id.
        sendMsg(MSG_RESUME_COLOR_MODE);
    }

    @Override
    public void onShellCommand(FileDescriptor in, FileDescriptor out, FileDescriptor err,
                               String[] args, ShellCallback callback,
                               ResultReceiver resultReceiver) {
        (new OpColorDisplayShellCommand(this)).exec(this, in, out, err, args, callback, resultReceiver);
    }

    @Override
    public void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        if (!DumpUtils.checkDumpAndUsageStatsPermission(mContext, TAG, pw)) return;
    }

    /**
     * Removes any pending message with the same code before enqueueing. Several calls before the
     * handler runs therefore produce one run, which reads the fields as they are then.
     */
    public void sendMsg(int msgwhat) {
        Message msg = Message.obtain();
        msg.what = msgwhat;
        if (mCDHHandler != null) {
            mCDHHandler.removeMessages(msg.what);
            mCDHHandler.sendMessage(msg);
        }
    }

    /**
     * Records the flag. Only a false value on soft iris devices posts MSG_FINGERPRINT_OFF; a true
     * value posts nothing.
     */
    public void notifyQSExpanded(boolean fingerprintStatus) {
        Slog.d(TAG, "fingerprintStatus = " + fingerprintStatus);
        mFingerprintStatus = fingerprintStatus;
        if (SUPPORT_SOFTIRIS && !mFingerprintStatus) {
            sendMsg(MSG_FINGERPRINT_OFF);
        }
    }
}
