package com.samsung.android.knox.custom;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import com.android.internal.widget.LockPatternUtils;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.android.server.enterprise.storage.SettingNotFoundException;
import com.samsung.android.knox.lockscreen.LockscreenOverlay;
import java.util.HashMap;

public class KnoxCustomManagerService extends IKnoxCustomManager.Stub implements EnterpriseServiceCallback {
    private static boolean mForceLcdBacklightOffEnabled;
    private static int mLockScreenOverrideMode;
    private boolean mAmericanoUI;
    private final Context mContext;
    private EdmStorageProvider mEdmStorageProvider;
    private final KioskHandler mHandler;
    private Exception mPersistenceCause;
    private HashMap<Integer, IKnoxCustomManagerSystemUiCallback> mSystemUiCallbacks;

    @Override
    public int setLcdBacklightState(boolean lcdBacklightOffState) {
        enforceSystemPermission();
        int result = -1;
        long id = Binder.clearCallingIdentity();
        try {
            if (lcdBacklightOffState != mForceLcdBacklightOffEnabled) {
                setScreenCurtainDirect();
                mForceLcdBacklightOffEnabled = lcdBacklightOffState;
            }
            result = 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
        }
        Binder.restoreCallingIdentity(id);
        return result;
    }

    @Override
    public int setKeyboardMode(int keyboardMode) {
        int callerUid = enforceSystemPermission();
        if (keyboardMode < 0 || keyboardMode > 2) {
            return -43;
        }
        long id = Binder.clearCallingIdentity();
        int result;
        try {
            if (keyboardMode == 0) {
                ContentValues prediction = new ContentValues();
                prediction.put("prediction_on", Boolean.valueOf(true));
                this.mContext.getContentResolver().update(Uri.parse("content://com.sec.android.inputmethod.implement.setting.provider.KeyboardSettingsProvider"), prediction, null, null);
                ContentValues cursive = new ContentValues();
                cursive.put("keyboard_setting_enable", Boolean.valueOf(true));
                this.mContext.getContentResolver().update(Uri.parse("content://com.sec.android.inputmethod.implement.setting.provider.KeyboardSettingsProvider"), cursive, null, null);
            }
            if (keyboardMode == 1) {
                ContentValues prediction = new ContentValues();
                prediction.put("prediction_on", Boolean.valueOf(false));
                this.mContext.getContentResolver().update(Uri.parse("content://com.sec.android.inputmethod.implement.setting.provider.KeyboardSettingsProvider"), prediction, null, null);
            }
            if (keyboardMode == 2) {
                ContentValues cursive = new ContentValues();
                cursive.put("keyboard_setting_enable", Boolean.valueOf(false));
                this.mContext.getContentResolver().update(Uri.parse("content://com.sec.android.inputmethod.implement.setting.provider.KeyboardSettingsProvider"), cursive, null, null);
            }
            this.mEdmStorageProvider.putInt(callerUid, "KNOX_CUSTOM", "keyboardMode", keyboardMode);
            result = 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            result = -1;
        }
        Binder.restoreCallingIdentity(id);
        return result;
    }

    @Override
    public boolean setKnoxCustomQSTileList(String tileList) {
        int[] showArray = new int[23];
        if (!(tileList == null || tileList.isEmpty())) {
            for (String tileName : tileList.split(",")) {
                int tileId = getQuickPanelItemId(tileName);
                if (tileId != 0) {
                    showArray[tileId - 1] = 1;
                }
            }
        }
        StringBuffer sb = new StringBuffer();
        for (int element = 1; element <= 23; element++) {
            if (showArray[element - 1] != 1 && (element == 1 || element == 2 || element == 4 || element == 5 || element == 8)) {
                sb.append(getQuickPanelItemString(element));
                sb.append(",");
            }
        }
        long id = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putString(1000, "KNOX_CUSTOM", "quickPanelTileList", sb.toString());
            Binder.restoreCallingIdentity(id);
            return true;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            Binder.restoreCallingIdentity(id);
            return false;
        }
    }

    @Override
    public int setLTESettingState(boolean ltestate) {
        int callerUid = enforceSettingPermission();
        int result = -1;
        if (this.mContext.getPackageManager().hasSystemFeature("android.hardware.telephony") || ((ConnectivityManager) this.mContext.getSystemService("connectivity")).isNetworkSupported(0)) {
            long id = Binder.clearCallingIdentity();
            if (getEDM().getRestrictionPolicy().isCellularDataAllowed()) {
                try {
                    this.mEdmStorageProvider.putBoolean(callerUid, "KNOX_CUSTOM", "LTESettingState", ltestate);
                    result = 0;
                } catch (Exception e) {
                    this.mPersistenceCause = e;
                }
                Binder.restoreCallingIdentity(id);
                return result;
            }
            Log.w("KnoxCustomManagerService", "setPowerSavingMode() - eSDK Cellular Data Connection is disabled");
            Binder.restoreCallingIdentity(id);
            return -7;
        }
        result = -6;
        return result;
    }

    @Override
    public int setInputMethod(String inputMethod, boolean makeAvailable) {
        enforceSettingPermission();
        if (!checkPackageName(inputMethod)) {
            return -48;
        }
        int result = -48;
        boolean settingStatus = false;
        try {
            for (InputMethodInfo imi : ((InputMethodManager) this.mContext.getSystemService("input_method")).getEnabledInputMethodList()) {
                String tempId = imi.toString();
                // The id sits between '{' and ',' in the InputMethodInfo description
                if (inputMethod.equals(tempId.substring(tempId.indexOf(123) + 1, tempId.indexOf(44)))) {
                    settingStatus = true;
                    break;
                }
            }
            if (settingStatus) {
                long id = Binder.clearCallingIdentity();
                result = -48;
                try {
                    if (!inputMethod.isEmpty()) {
                        String enabledInputMethodList = Settings.Secure.getString(this.mContext.getContentResolver(), "enabled_input_methods");
                        if (enabledInputMethodList.contains(inputMethod)) {
                            result = 0;
                            Settings.Secure.getString(this.mContext.getContentResolver(), "default_input_method");
                            Settings.Secure.putString(this.mContext.getContentResolver(), "default_input_method", inputMethod);
                            Settings.Secure.getString(this.mContext.getContentResolver(), "default_input_method");
                        } else if (makeAvailable) {
                            Settings.Secure.putString(this.mContext.getContentResolver(), "enabled_input_methods", enabledInputMethodList + ":" + inputMethod);
                            Settings.Secure.putString(this.mContext.getContentResolver(), "default_input_method", inputMethod);
                            result = 0;
                        }
                    }
                } catch (Exception e) {
                    this.mPersistenceCause = e;
                    result = -1;
                }
                Binder.restoreCallingIdentity(id);
                return result;
            }
            return -48;
        } catch (Exception e2) {
            Log.w("KnoxCustomManagerService", "InputMethodManager failed " + e2);
            return -1;
        }
    }

    @Override
    public int setInputMethodRestrictionState(boolean enable) {
        int callerUid = enforceProKioskPermission();
        long id = Binder.clearCallingIdentity();
        int result = -1;
        try {
            this.mEdmStorageProvider.putBoolean(callerUid, "KNOX_CUSTOM", "inputRestrictionState", enable);
            result = 0;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setInputMethodRestrictionState() failed - persistence problem " + e);
        }
        Binder.restoreCallingIdentity(id);
        return result;
    }

    @Override
    public int setLockScreenHiddenItems(boolean toHide, int features) {
        int callerUid = enforceSystemPermission();
        if (features < 0 || features > 1023) {
            return -50;
        }
        long id = Binder.clearCallingIdentity();
        int result = -1;
        if (LockscreenOverlay.getInstance(this.mContext).canConfigure()) {
            try {
                int currentValue = this.mEdmStorageProvider.getInt(callerUid, "KNOX_CUSTOM", "lockScreenItems");
                if (getLockScreenHideOwnerInfo() == 1) {
                    currentValue |= 32;
                    this.mEdmStorageProvider.putInt(callerUid, "KNOX_CUSTOM", "ownerInfoHide", 0);
                    new LockPatternUtils(this.mContext).setOwnerInfoEnabled(true, UserHandle.getCallingUserId());
                }
                // Items handled by the keyguard versus items that live in Settings
                int systemUiBindingFeatures = features & 46;
                int settingsBindingFeatures = features & 960;
                if (this.mAmericanoUI) {
                    settingsBindingFeatures |= features & 17;
                } else {
                    systemUiBindingFeatures |= features & 17;
                }
                int hideFeatures = systemUiBindingFeatures;
                if (toHide) {
                    hideFeatures = currentValue | hideFeatures;
                } else {
                    hideFeatures = hideFeatures & currentValue;
                }
                if (hideFeatures != currentValue) {
                    this.mEdmStorageProvider.putInt(callerUid, "KNOX_CUSTOM", "lockScreenItems", hideFeatures);
                }
                if (this.mAmericanoUI) {
                    if ((features & 1) == 1) {
                        Settings.System.putInt(this.mContext.getContentResolver(), "lock_screen_show_clock", toHide ? 0 : 1);
                    }
                    if ((features & 16) == 16) {
                        Settings.System.putInt(this.mContext.getContentResolver(), "lock_screen_date_and_year", toHide ? 0 : 1);
                    }
                }
                if ((features & 64) == 64) {
                    String applicationsToLaunch = Settings.System.getString(this.mContext.getContentResolver(), "lock_application_shortcut");
                    if (!this.mAmericanoUI) {
                        try {
                            String[] shortcuts = applicationsToLaunch.split(";");
                            shortcuts[0] = toHide ? "0" : "1";
                            shortcuts[2] = toHide ? "0" : "1";
                            String result2 = "";
                            for (String item : shortcuts) {
                                result2 = result2 + item + ";";
                            }
                            Settings.System.putString(this.mContext.getContentResolver(), "lock_application_shortcut", result2);
                        } catch (Exception e) {
                            this.mPersistenceCause = e;
                            Binder.restoreCallingIdentity(id);
                            return -1;
                        }
                    } else if (applicationsToLaunch == null) {
                        Settings.System.putInt(this.mContext.getContentResolver(), "set_shortcuts_mode", toHide ? 0 : 1);
                    }
                }
                if ((features & 128) == 128) {
                    Settings.System.putInt(this.mContext.getContentResolver(), "lock_additional_info", toHide ? 0 : 1);
                    if (this.mAmericanoUI) {
                        Settings.System.putInt(this.mContext.getContentResolver(), "lock_additional_weather", toHide ? 0 : 1);
                        setLockscreenWeatherHiddenForLegacy(toHide);
                        Settings.System.putInt(this.mContext.getContentResolver(), "lock_additional_steps", toHide ? 0 : 1);
                    }
                }
                if ((features & 256) == 256) {
                    Settings.System.putInt(this.mContext.getContentResolver(), "unlock_text", toHide ? 0 : 1);
                }
                if ((features & 512) == 512) {
                    Settings.Secure.putInt(this.mContext.getContentResolver(), "lock_screen_show_notifications", toHide ? 0 : 1);
                }
                if (settingsBindingFeatures != 0) {
                    ((ActivityManager) this.mContext.getSystemService("activity")).forceStopPackage("com.android.settings");
                }
                if (systemUiBindingFeatures != 0) {
                    Intent restartKeyguardIntent = new Intent("com.sec.android.keyguard.REFRESH");
                    this.mContext.sendBroadcastAsUser(restartKeyguardIntent, new UserHandle(-2));
                    restartKeyguardIntent = new Intent("com.samsung.android.knox.intent.action.KEYGUARD_REFRESH_INTERNAL");
                    this.mContext.sendBroadcastAsUser(restartKeyguardIntent, new UserHandle(-2));
                }
                if (this.mSystemUiCallbacks == null) {
                    Log.e("KnoxCustomManagerService", "mSystemUiCallback is not available in setLockScreenHiddenItems");
                } else {
                    int flags = getLockScreenHiddenItems();
                    for (Integer id2 : this.mSystemUiCallbacks.keySet()) {
                        IKnoxCustomManagerSystemUiCallback systemUiCallback = this.mSystemUiCallbacks.get(id2);
                        if (systemUiCallback != null) {
                            systemUiCallback.setLockScreenHiddenItems(flags);
                        }
                    }
                    result = 0;
                }
            } catch (SettingNotFoundException e3) {
                this.mPersistenceCause = e3;
                result = -1;
            } catch (Exception e2) {
                e2.printStackTrace();
                result = -1;
            }
            Binder.restoreCallingIdentity(id);
            return result;
        }
        Log.w("KnoxCustomManagerService", "setLockScreenHiddenItems() - eSDK Lockscreen Customization is disabled");
        Binder.restoreCallingIdentity(id);
        return -7;
    }

    @Override
    public int setLockScreenOverrideMode(int enabled) {
        int callerUid = enforceSystemPermission();
        if (enabled == 0 || enabled == 1 || enabled == 2) {
            long id = Binder.clearCallingIdentity();
            int result = -1;
            if (getEDM().getRestrictionPolicy().isLockScreenEnabled(false)) {
                try {
                    mLockScreenOverrideMode = enabled;
                    if (enabled != 2) {
                        new LockPatternUtils(this.mContext).requireCredentialEntry(-1);
                        try {
                            WindowManagerGlobal.getWindowManagerService().lockNow(null);
                        } catch (Exception e) {
                            Log.e("KnoxCustomManagerService", "Error while trying to lock device: ", e);
                        }
                    }
                    if (enabled != 0) {
                        KeyguardManager km = (KeyguardManager) this.mContext.getSystemService("keyguard");
                        if (km != null && km.isKeyguardLocked()) {
                            Intent screenEnableIntent = new Intent("android.intent.action.SCREEN_OFF");
                            this.mContext.sendBroadcastAsUser(screenEnableIntent, new UserHandle(-2));
                            this.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    KnoxCustomManagerService.this.mContext.sendBroadcastAsUser(new Intent("android.intent.action.SCREEN_ON"), new UserHandle(-2));
                                }
                            }, 500L);
                        }
                    }
                    if (this.mSystemUiCallbacks != null) {
                        for (Integer id2 : this.mSystemUiCallbacks.keySet()) {
                            IKnoxCustomManagerSystemUiCallback systemUiCallback = this.mSystemUiCallbacks.get(id2);
                            if (systemUiCallback != null) {
                                systemUiCallback.setLockScreenOverrideMode(mLockScreenOverrideMode);
                            }
                        }
                        this.mEdmStorageProvider.putInt(callerUid, "KNOX_CUSTOM", "lockScreenOverrideMode", mLockScreenOverrideMode);
                        result = 0;
                    } else {
                        Log.e("KnoxCustomManagerService", "mSystemUiCallback is not available in setLockScreenOverrideMode");
                    }
                } catch (Exception e2) {
                    this.mPersistenceCause = e2;
                }
                Binder.restoreCallingIdentity(id);
                return result;
            }
            Log.w("KnoxCustomManagerService", "setPowerSavingMode() - eSDK Lockscreen is not enabled");
            Binder.restoreCallingIdentity(id);
            return -7;
        }
        return -43;
    }
}
