package com.android.server.policy;
import android.app.Instrumentation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.FactoryTest;
import android.os.Handler;
import android.os.IVoIPInterface;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.util.Log;
import android.util.Slog;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.WindowManager;
import com.android.internal.widget.LockPatternUtils;
import com.android.server.pm.PersonaManagerService;
import com.samsung.android.emergencymode.SemEmergencyManager;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.SemPersonaManager;
import com.samsung.android.knox.custom.SystemManager;
import com.samsung.android.knox.devicesecurity.IPasswordPolicy;
import com.samsung.android.os.SemDvfsManager;
import java.io.FileWriter;
import java.io.IOException;

public class SamsungPhoneWindowManager implements SamsungWindowManagerPolicy {
    static final boolean SAFE_DEBUG = Debug.semIsProductDev();
    private static String mCameraId;
    private static CameraManager mCameraManager;
    private static SemDvfsManager sHomeBooster;
    private final Uri DEX_CONTENT_URI;
    private boolean bIsTorchOn;
    private boolean mActiveKeyTriggered;
    private boolean mBackKeyConsumed;
    boolean mBixbyEnabledOnDEX;
    private String mBixbyMsg;
    Context mContext;
    private WindowManagerPolicy.WindowState mCoverWindow;
    private EnterpriseDeviceManager mEDM;
    Handler mHandler;
    private boolean mIsDoublePressedUserKey;
    private boolean mIsLowBattery;
    private boolean mIsPackageEnabledForUserKey;
    private boolean mIsQDSetting;
    private boolean mIsTorchSetForUserKey;
    KeyCombinationManager mKeyCombinationPolicy;
    private Thread mKeyEventInjectionThread;
    private SystemManager mKnoxCustomSystemManager;
    final Object mLock = new Object();
    LockPatternUtils mLockPatternUtils;
    private SparseIntArray mLockTaskFeatures;
    private boolean mNeedTriggerQD;
    private SemPersonaManager mPersonaManager;
    PhoneWindowManager mPolicy;
    private IPasswordPolicy mPwdPolicy;
    SemEmergencyManager mSemEmergencyManager;
    private int[] mSupportedCpuFreqTable;
    private final CameraManager.TorchCallback mTorchCallback;
    private boolean mTorchlightOn;
    private final Runnable mTurnOffTorchlight;
    private UserManager mUm;
    private PersonaManagerService pService;

    /**
     * Positive offms turns the rear flash on and schedules it off after offms ms. Zero or negative
     * turns it off at once and cancels any pending off.
     */
    private void TorchModeFlashSet(int offms) {
        if (SAFE_DEBUG) {
            Log.i("SamsungPhoneWindowManager", "Torch Time Out ==> " + offms);
        }
        String sOnOff = new String();
        FileWriter fsysFlash = null;
        // Removing the callback first means only the latest timeout counts. A call with 5000 then
        // one with 3000 leaves the flash on for 3000 ms after the second call.
        if (offms > 0) {
            this.mTorchlightOn = true;
            sOnOff = "1";
            this.mHandler.removeCallbacks(this.mTurnOffTorchlight);
            this.mHandler.postDelayed(this.mTurnOffTorchlight, (long) offms);
        } else {
            this.mTorchlightOn = false;
            sOnOff = "0";
            this.mHandler.removeCallbacks(this.mTurnOffTorchlight);
        }
        // mTorchlightOn is already set at this point, so it records the request even if this write
        // fails. A failure is only logged.
        try {
            fsysFlash = new FileWriter("/sys/class/camera/flash/rear_flash");
            fsysFlash.write(sOnOff, 0, sOnOff.length());
        } catch (IOException e) {
            Log.i("SamsungPhoneWindowManager", "exception occurred. /sys/class/camera/flash/rear_flash");
        } finally {
            if (fsysFlash != null) {
                try {
                    fsysFlash.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void boostHome() {
        synchronized (this.mLock) {
            if (this.mSupportedCpuFreqTable != null) {
                try {
                    sHomeBooster.acquire(100);
                } catch (Exception e) {
                    Log.d("SamsungPhoneWindowManager", "sHomeBooster is failed");
                    e.printStackTrace();
                }
            }
        }
    }

    private void broadcastHardKeyIntent(KeyEvent event) {
        if (this.mKnoxCustomSystemManager != null && this.mKnoxCustomSystemManager.getHardKeyIntentState() == 1) {
            int keyCode = event.getKeyCode();
            // Broadcast only on the first key-down, never on repeats. The codes are the KeyEvent
            // home, back, volume up, volume down, power, menu and app switch keys.
            if (event.getAction() == 0 && event.getRepeatCount() == 0) {
                switch (keyCode) {
                    case 3:
                    case 4:
                    case 24:
                    case 25:
                    case 26:
                    case 82:
                    case 187:
                        Intent intent = new Intent("com.samsung.android.knox.intent.action.HARD_KEY_PRESS");
                        intent.setFlags(16777216);
                        intent.putExtra("com.samsung.android.knox.intent.extra.KEY_CODE", keyCode);
                        this.mContext.sendBroadcast(intent);
                        return;
                }
            }
        }
    }

    private boolean canApplyAllUnrestricted(int type, int behavior) {
        // Both conditions are required: the navigation bar must be hideable and behavior must have
        // bit 512 set.
        if (this.mPolicy.canHideNavigationBar() && (behavior & 512) != 0) {
            switch (type) {
                case 2227:
                case 2228:
                case 2406:
                case 2412:
                case 2414:
                case 2440:
                case 2441:
                case 2442:
                    return true;
            }
        }
        return false;
    }

    private boolean canApplyOverscan(int type) {
        switch (type) {
            case 2099:
            case 2273:
            case 2274:
            case 2401:
            case 2404:
            case 2407:
            case 2408:
            case 2409:
            case 2410:
            case 2420:
            case 2431:
            case 2600:
            case 2601:
                return true;
            default:
                return false;
        }
    }

    /**
     * behavior is ignored. Only type 2430 qualifies.
     */
    private boolean canApplyStableFullscreen(int type, int behavior) {
        return type == 2430;
    }

    private boolean canApplyUnrestricted(int type) {
        return type == 2009 || type == 2095 || type == 2226 || type == 2280 || type == 2405 || type == 2411 || type == 2415;
    }

    /**
     * Cover mode 1 or 10 is never hidden. Mode 2 is spared while willBeHideSViewCoverOnce() holds.
     * In mode 0 the listed types are spared, and type 2009 is hidden when the cover window is
     * drawn. Every other case falls through to the layer test below.
     */
    private boolean canBeForceHiddenByViewCoverLw(WindowManagerPolicy.WindowState win) {
        int coverMode = win.getCoverMode();
        WindowManager.LayoutParams attrs = win.getAttrs();
        if (coverMode == 0) {
            switch (attrs.type) {
                case 2000:
                case 2004:
                case 2005:
                case 2013:
                case 2019:
                case 2020:
                case 2099:
                    return false;
                // There is no return after this if, so an undrawn cover window falls out of the
                // switch into the layer comparison.
                case 2009:
                    if (this.mCoverWindow != null && this.mCoverWindow.isDrawnLw()) {
                        return true;
                    }
            }
        } else if (coverMode == 10) {
            return false;
        } else {
            if (coverMode == 2) {
                if (win.willBeHideSViewCoverOnce()) {
                    return false;
                }
            } else if (coverMode == 1) {
                return false;
            }
        }
        // A window is hidden when its layer is strictly below the layer for type 2000.
        if (this.mPolicy.getWindowLayerLw(win) < this.mPolicy.getWindowLayerFromTypeLw(2000)) {
            return true;
        }
        return false;
    }

    private boolean canBeForceShownByViewCoverLw(WindowManagerPolicy.WindowState win) {
        // Only a window on the default display, with a supported cover attached, can be forced
        // shown.
        if (!isSupportAndAttachedViewCover() || !win.isDefaultDisplay()) {
            return false;
        }
        int coverMode = win.getCoverMode();
        if (coverMode == 2) {
            if (win.willBeHideSViewCoverOnce()) {
                return true;
            }
        } else if (coverMode == 1 || coverMode == 10) {
            return true;
        } else {
            if (coverMode != 0) {
                return false;
            }
            switch (win.getAttrs().type) {
                case 2005:
                case 2020:
                case 2021:
                case 2099:
                    return true;
            }
        }
        return false;
    }

    /**
     * The checks run in order and the first match sets the message. A null mBixbyMsg means no
     * condition applied.
     */
    private void checkBixbyToast(int deviceId) {
        if (this.mSemEmergencyManager == null) {
            this.mSemEmergencyManager = SemEmergencyManager.getInstance(this.mContext);
        }
        if (this.mSemEmergencyManager != null && this.mSemEmergencyManager.checkModeType(1536)) {
            this.mBixbyMsg = String.format(this.mContext.getResources().getString(17039671));
        } else if (this.mSemEmergencyManager != null && this.mSemEmergencyManager.checkModeType(16)) {
            this.mBixbyMsg = String.format(this.mContext.getResources().getString(17039668));
        } else if (isKidsModeRunning()) {
            this.mBixbyMsg = String.format(this.mContext.getResources().getString(17039669));
        } else if (isCarModeNotSupportBixby()) {
            this.mBixbyMsg = String.format(this.mContext.getResources().getString(17039665));
        } else if (isMirrorLinkEnabled()) {
            this.mBixbyMsg = String.format(this.mContext.getResources().getString(17039670));
        } else if ((isInputEventForDexModeTi(deviceId) && !this.mBixbyEnabledOnDEX) || (this.mPolicy.mMultiDisplayPolicy.getDexModeTi() == 2 && !this.mBixbyEnabledOnDEX)) {
            this.mBixbyMsg = String.format(this.mContext.getResources().getString(17039666));
        } else if (this.mPolicy.mCurrentUserId != 0) {
            this.mBixbyMsg = String.format(this.mContext.getResources().getString(17039672));
        } else if (SemPersonaManager.isKioskModeEnabled(this.mContext)) {
            this.mBixbyMsg = String.format(this.mContext.getResources().getString(17040533));
        } else {
            this.mBixbyMsg = null;
        }
    }

    private int checkLaunchSetting() {
        int mSetting = Settings.System.getInt(this.mContext.getContentResolver(), "active_key_on_lockscreen", 0);
        Slog.d("SamsungPhoneWindowManager", "checkLaunchSetting state = " + mSetting);
        return mSetting;
    }

    /**
     * Triggers only when the keyguard is on, the QD setting is enabled, and the biometric
     * lockscreen value for this user is 0. The result is also kept in mNeedTriggerQD.
     */
    private boolean checkTriggerQD(boolean keyguardOn) {
        if (keyguardOn && this.mIsQDSetting && this.mLockPatternUtils.getBiometricLockscreen(1, UserHandle.myUserId()) == 0) {
            this.mNeedTriggerQD = true;
        } else {
            this.mNeedTriggerQD = false;
        }
        return this.mNeedTriggerQD;
    }

    /**
     * Returns the first id, in getCameraIdList() order, that has a flash and faces back
     * (LENS_FACING 1). Returns null when no camera matches.
     */
    private String getCameraId() throws CameraAccessException {
        for (String id : mCameraManager.getCameraIdList()) {
            CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(id);
            Boolean flashAvailable = (Boolean) characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            Integer lensDirection = (Integer) characteristics.get(CameraCharacteristics.LENS_FACING);
            if (flashAvailable != null && flashAvailable.booleanValue() && lensDirection != null && lensDirection.intValue() == 1) {
                return id;
            }
        }
        return null;
    }

    /**
     * A null bundle yields def. A bundle without the key yields null, not def. Only
     * IllegalArgumentException is caught, so other failures reach the caller.
     */
    final String getDexSettings(ContentResolver resolver, String key, String def) {
        Bundle arg = new Bundle(2);
        arg.putString("key", key);
        arg.putString("def", def);
        try {
            Bundle result = resolver.call(this.DEX_CONTENT_URI, "getSettings", null, arg);
            if (result == null) {
                return def;
            }
            return result.getString(key);
        } catch (IllegalArgumentException e) {
            Log.e("SamsungPhoneWindowManager", "Failed to get settings", e);
            return def;
        }
    }

    /**
     * The lookup is cached only once it returns non-null, so a null result is retried on the next
     * call.
     */
    private EnterpriseDeviceManager getEDM() {
        if (this.mEDM == null) {
            this.mEDM = (EnterpriseDeviceManager) this.mContext.getSystemService("enterprise_policy_new");
        }
        return this.mEDM;
    }

    private long getKeyCombinationTime(int keyCode) {
        return this.mKeyCombinationPolicy.getKeyCombinationTime(keyCode);
    }

    /**
     * A user with no entry gets 0.
     */
    private int getLockTaskFeaturesForUser(int userId) {
        return this.mLockTaskFeatures.get(userId, 0);
    }

    private IPasswordPolicy getPasswordPolicy() {
        if (this.mPwdPolicy == null) {
            this.mPwdPolicy = IPasswordPolicy.Stub.asInterface(ServiceManager.getService("password_policy"));
        }
        return this.mPwdPolicy;
    }

    private SemPersonaManager getPersonaManager() {
        if (this.mPersonaManager == null) {
            this.mPersonaManager = (SemPersonaManager) this.mContext.getSystemService("persona");
        }
        return this.mPersonaManager;
    }

    private PersonaManagerService getPersonaService() {
        if (this.pService == null) {
            this.pService = (PersonaManagerService) ServiceManager.getService("persona");
        }
        return this.pService;
    }

    private UserManager getUserManager() {
        if (this.mUm == null) {
            this.mUm = (UserManager) this.mContext.getSystemService("user");
        }
        return this.mUm;
    }

    /**
     * This lookup is not cached, and it returns null when the service is not registered.
     */
    private IVoIPInterface getVoIPInterfaceService() {
        IVoIPInterface ivipi = IVoIPInterface.Stub.asInterface(ServiceManager.checkService("voip"));
        if (ivipi == null) {
            Log.w("SamsungPhoneWindowManager", "Unable to find IVoIPInterface interface.");
        }
        return ivipi;
    }

    private void handleTorchKey() {
        if (FactoryTest.isFactoryMode() || FactoryTest.isAutomaticTestMode(this.mContext) || FactoryTest.isRunningFactoryApp()) {
            Slog.d("SamsungPhoneWindowManager", "No Torch light, becuase Factory mode");
            return;
        }
        if (this.mIsLowBattery && !this.bIsTorchOn) {
            return;
        }
    }

    private boolean handleTorchKeyForUserKey() {
        boolean isDispatched = false;
        // An unset property reads as "0". Any other value means the camera is in use, so the torch
        // is left alone.
        if (!SystemProperties.get("service.camera.running", "0").equals("0")) {
            this.mIsTorchSetForUserKey = false;
            return false;
        }
        if (!this.mPolicy.isKeyguardLocked()) {
            handleTorchKey();
            isDispatched = true;
        }
        // Cleared on every path, so a torch request never outlives one handling.
        this.mIsTorchSetForUserKey = false;
        return isDispatched;
    }

    /**
     * Read-and-clear: after a true result, the next call returns false until the flag is set
     * again.
     */
    private boolean isBackKeyConsumed() {
        if (!this.mBackKeyConsumed) {
            return false;
        }
        this.mBackKeyConsumed = false;
        return true;
    }

    /**
     * sendKeyDownUpSync blocks until the event is handled, so it runs on its own thread. A
     * still-running earlier thread is interrupted before a new one starts.
     */
    private void injectionKeyEvent(final int paramKey) {
        if (this.mKeyEventInjectionThread != null && this.mKeyEventInjectionThread.isAlive()) {
            this.mKeyEventInjectionThread.interrupt();
        }
        this.mKeyEventInjectionThread = new Thread(new Runnable() {
            public void run() {
                try {
                    new Instrumentation().sendKeyDownUpSync(paramKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.mKeyEventInjectionThread.start();
    }

    private boolean isAppInstalled(String packageName) {
        PackageManager packageManager = this.mContext.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 1);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Support is reported only once the manager instance exists. Otherwise this returns false.
     */
    private boolean isBatteryConversingModeSupported() {
        if (this.mSemEmergencyManager != null) {
            return SemEmergencyManager.isBatteryConversingModeSupported();
        }
        Slog.e("SamsungPhoneWindowManager", "emergencyManager instance is null");
        return false;
    }

    /**
     * Returns true only when a long press sends the battery-conserving broadcast. The torch path
     * returns the torch dispatch result, and every other path returns false.
     */
    private boolean handleUserKey(boolean longPress) {
        String className;
        String appName;
        // This stays -1 when no emergency manager is available.
        int emergency_mode = -1;
        if (this.mSemEmergencyManager == null) {
            this.mSemEmergencyManager = SemEmergencyManager.getInstance(this.mContext);
        }
        if (this.mSemEmergencyManager != null) {
            emergency_mode = this.mSemEmergencyManager.getModeType();
        }
        if (longPress) {
            if (isBatteryConversingModeSupported()) {
                if (SAFE_DEBUG) {
                    Log.i("SamsungPhoneWindowManager", "now mode=" + emergency_mode);
                }
                Intent intent = new Intent("com.samsung.intent.action.EMERGENCY_START_SERVICE_BY_ORDER");
                intent.putExtra("flag", 2048);
                intent.addFlags(268435456);
                // -1 requests enabling and 2 requests disabling. Any other mode sends the
                // broadcast with no "enabled" extra.
                if (emergency_mode == -1) {
                    intent.putExtra("enabled", true);
                } else if (emergency_mode == 2) {
                    intent.putExtra("enabled", false);
                }
                this.mContext.sendBroadcastAsUser(intent, UserHandle.CURRENT);
                return true;
            }
            appName = Settings.System.getString(this.mContext.getContentResolver(), "long_press_app");
        } else if (!isBatteryConversingModeSupported() || emergency_mode != 2) {
            appName = Settings.System.getString(this.mContext.getContentResolver(), "short_press_app");
        } else {
            appName = Settings.System.getString(this.mContext.getContentResolver(), "short_press_app_battery_conserve");
        }
        // A double press overrides whichever setting was read above.
        if (this.mIsDoublePressedUserKey) {
            appName = Settings.System.getString(this.mContext.getContentResolver(), "double_press_app");
        }
        String packageName = null;
        if (appName != null) {
            // The setting holds "package/class"
            try {
                // "com.a/.Main" gives package "com.a" and class ".Main". Without a '/', indexOf
                // gives -1, substring throws, and both names become null.
                int index = appName.indexOf('/', 0);
                packageName = appName.substring(0, index);
                className = appName.substring(index + 1, appName.length());
            } catch (IndexOutOfBoundsException e) {
                Slog.e("SamsungPhoneWindowManager", "Invalid user key app defined");
                packageName = null;
                className = null;
            }
        } else {
            className = null;
        }
        if (SAFE_DEBUG) {
            Slog.i("SamsungPhoneWindowManager", "Found pkg=" + packageName + ", cls=" + className + " longPress = " + longPress);
        }
        // The pair "torch"/"torch" is a torch request, not a package, so no enabled-state lookup
        // is made.
        if (packageName == null || ("torch".equals(packageName) && "torch".equals(className))) {
            this.mIsPackageEnabledForUserKey = false;
        } else {
            switch (this.mContext.getPackageManager().getApplicationEnabledSetting(packageName)) {
                // 0 (default) and 1 (enabled) count as enabled. Any other state blocks launching.
                case 0:
                case 1:
                    this.mIsPackageEnabledForUserKey = true;
                    break;
                default:
                    this.mIsPackageEnabledForUserKey = false;
                    break;
            }
            this.mIsTorchSetForUserKey = false;
        }
        if ("torch".equals(packageName) && "torch".equals(className)) {
            if (!isSupportActiveDouble()) {
                return handleTorchKeyForUserKey();
            }
            this.mIsTorchSetForUserKey = true;
            return false;
        } else if (isBatteryConversingModeSupported() || isSupportActiveDouble() || this.mActiveKeyTriggered || !this.mIsPackageEnabledForUserKey || packageName == null || className == null) {
            return false;
        } else {
            this.mPolicy.dismissKeyguardLw(null, "SamsungPhoneWindowManager");
            return false;
        }
    }

    private void initCameraManager() {
        if (mCameraManager == null) {
            mCameraManager = (CameraManager) this.mContext.getSystemService("camera");
        }
        if (mCameraManager != null) {
            String cameraId = null;
            try {
                cameraId = getCameraId();
            } catch (Throwable e) {
                Log.e("SamsungPhoneWindowManager", "Couldn't initialize.", e);
            } finally {
                // This is assigned in finally, so a failed lookup leaves mCameraId null. The torch
                // callback is then registered only when a flash camera exists.
                mCameraId = cameraId;
            }
            if (mCameraId != null) {
                mCameraManager.registerTorchCallback(this.mTorchCallback, this.mHandler);
            }
        } else {
            Log.e("SamsungPhoneWindowManager", "camera service is not availabled");
        }
    }

    /**
     * sHomeBooster is static and shared across instances. boostHome() only acquires it when a
     * frequency table was returned.
     */
    private void initHomeBooster() {
        sHomeBooster = SemDvfsManager.createInstance(this.mContext, "HOME_BOOSTER", 12);
        this.mSupportedCpuFreqTable = sHomeBooster.getSupportedFrequency();
        if (this.mSupportedCpuFreqTable != null) {
            // The boost value is the supported frequency closest to the 0.7 fraction passed here.
            sHomeBooster.setDvfsValue(sHomeBooster.getApproximateFrequencyByPercent(0.7d));
        }
    }
}
