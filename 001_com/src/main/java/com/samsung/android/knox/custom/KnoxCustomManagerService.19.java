package com.samsung.android.knox.custom;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.android.server.enterprise.storage.SettingNotFoundException;
import com.samsung.android.app.SemMultiWindowManager;
import com.samsung.android.emergencymode.SemEmergencyManager;
import com.samsung.android.feature.SemCscFeature;
import com.samsung.android.knox.kiosk.KioskMode;
import java.util.List;

/**
 * Binder service that applies device customisations. Each setter checks the caller's permission,
 * validates its input, and then writes settings or calls system services with the calling identity
 * cleared. It returns 0 on success or a negative code on failure, and some paths keep the failing
 * exception in mPersistenceCause.
 */
public class KnoxCustomManagerService extends IKnoxCustomManager.Stub implements EnterpriseServiceCallback {
    private boolean mAmericanoUI;
    private final Context mContext;
    private EdmStorageProvider mEdmStorageProvider;
    private Exception mPersistenceCause;

    @Override
    public int setLockScreenShortcut(int position, String shortcut) {
        enforceSystemPermission();
        if (this.mAmericanoUI) {
            return -6;
        }
        if (position < 0 || position > 1) {
            return -50;
        }
        if (!checkPackageName(shortcut)) {
            return -33;
        }
        String[] packageComponents = getPackageComponents(shortcut);
        Log.d("KnoxCustomManagerService", "setLockScreenShortcut() to " + shortcut);
        long callingToken = Binder.clearCallingIdentity();
        int result;
        try {
            // The setting is a ';'-separated list. Positions 0 and 1 map to entries 1 and 3, so
            // "x;A;y;B;" with position 1 becomes "x;A;y;pkg/cls;". If the stored value is null or
            // has fewer than four entries, an exception is thrown and caught, and the method
            // returns -1.
            String[] shortcuts = Settings.System.getString(this.mContext.getContentResolver(), "lock_application_shortcut").split(";");
            // Positions 0 and 1 are stored at entries 1 and 3 of the separated list
            if (position == 0) {
                shortcuts[1] = packageComponents[0] + "/" + packageComponents[1];
            } else if (position == 1) {
                shortcuts[3] = packageComponents[0] + "/" + packageComponents[1];
            }
            // Every entry is rejoined with a trailing ';', so a value already ending in ';'
            // round-trips unchanged, because split drops trailing empty strings.
            String value = "";
            for (String item : shortcuts) {
                value = value + item + ";";
            }
            Settings.System.putString(this.mContext.getContentResolver(), "lock_application_shortcut", value);
            ((ActivityManager) this.mContext.getSystemService("activity")).forceStopPackage("com.android.settings");
            Intent refreshIntent = new Intent("com.sec.android.keyguard.REFRESH");
            // UserHandle(-2) targets the current foreground user.
            this.mContext.sendBroadcastAsUser(refreshIntent, new UserHandle(-2));
            Intent internalRefreshIntent = new Intent("com.samsung.android.knox.intent.action.KEYGUARD_REFRESH_INTERNAL");
            this.mContext.sendBroadcastAsUser(internalRefreshIntent, new UserHandle(-2));
            result = 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            result = -1;
        }
        Binder.restoreCallingIdentity(callingToken);
        return result;
    }

    @Override
    public int setLockscreenWallpaper(String path, int sim) {
        enforceSystemPermission();
        if (sim != 1 && sim != 2) {
            Log.w("KnoxCustomManagerService", "setLockscreenWallpaper: invalid SIM value");
            return -50;
        }
        if (path != null) {
            try {
                // The extension is taken from the last '.', and the comparison ignores case, so
                // "a/b.JPG" is accepted and "a.jpeg" returns -40. A path with no '.' makes
                // lastIndexOf return -1, so substring throws and the method returns -1 rather than
                // -40.
                String extension = path.substring(path.lastIndexOf("."), path.length());
                if (!extension.equalsIgnoreCase(".png") && !extension.equalsIgnoreCase(".jpg")) {
                    Log.w("KnoxCustomManagerService", "setLockscreenWallpaper: file must be a PNG or JPG");
                    return -40;
                }
            } catch (StringIndexOutOfBoundsException e) {
                return -1;
            }
        }
        String key;
        if (sim == 1) {
            key = "lockscreen_wallpaper_path";
        } else {
            key = "lockscreen_wallpaper_path_2";
        }
        long callingToken = Binder.clearCallingIdentity();
        int result;
        try {
            // A null path clears the wallpaper for that SIM by storing an empty string.
            if (path == null) {
                Settings.System.putString(this.mContext.getContentResolver(), key, "");
            } else {
                Settings.System.putString(this.mContext.getContentResolver(), key, path);
            }
            result = 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            result = -1;
        }
        Binder.restoreCallingIdentity(callingToken);
        return result;
    }

    @Override
    public int setMobileDataState(boolean enableState) {
        if (this.mContext.getPackageManager().hasSystemFeature("android.hardware.telephony") || ((ConnectivityManager) this.mContext.getSystemService("connectivity")).isNetworkSupported(0)) {
            TelephonyManager tm = (TelephonyManager) this.mContext.getSystemService("phone");
            try {
                // Only GSM phones (type 1) require the SIM to be ready (state 5); other phone
                // types skip this check.
                if (tm.getPhoneType() == 1 && tm.getSimState() != 5) {
                    return -56;
                }
            } catch (Exception e2) {
                Log.w("KnoxCustomManagerService", "setMobileDataState() failed " + e2);
                return -1;
            }
            enforceSettingPermission();
            long callingToken = Binder.clearCallingIdentity();
            // The restriction policy is queried with the identity cleared, and every return below
            // restores it before leaving.
            if (!getEDM().getRestrictionPolicy().isCellularDataAllowed()) {
                Log.w("KnoxCustomManagerService", "setMobileDataState() - eSDK isCellularDataAllowed() disabled");
                Binder.restoreCallingIdentity(callingToken);
                return -7;
            }
            try {
                tm.setDataEnabled(enableState);
                Binder.restoreCallingIdentity(callingToken);
                return 0;
            } catch (Exception e) {
                Log.w("KnoxCustomManagerService", "setMobileDataState() failed " + e);
                Binder.restoreCallingIdentity(callingToken);
                return -1;
            }
        } else {
            return -6;
        }
    }

    @Override
    public int setMobileDataRoamingState(boolean enableState) {
        int result2;
        enforceSettingPermission();
        if (!this.mContext.getPackageManager().hasSystemFeature("android.hardware.telephony") && !((ConnectivityManager) this.mContext.getSystemService("connectivity")).isNetworkSupported(0)) {
            return -6;
        }
        TelephonyManager tm = (TelephonyManager) this.mContext.getSystemService("phone");
        // Continues when the phone is not GSM or the SIM is ready; otherwise returns -56, the same
        // rule as setMobileDataState.
        if (tm.getPhoneType() != 1 || tm.getSimState() == 5) {
            long callingToken = Binder.clearCallingIdentity();
            boolean roamingPermission = getEDM().getRoamingPolicy().isRoamingDataEnabled();
            Binder.restoreCallingIdentity(callingToken);
            if (!roamingPermission) {
                Log.w("KnoxCustomManagerService", "setMobileDataRoamingState() - eSDK Roaming Data disabled");
                return -7;
            }
            long callingToken2 = Binder.clearCallingIdentity();
            try {
                Settings.Global.putInt(this.mContext.getContentResolver(), "data_roaming", enableState ? 1 : 0);
                // A failed broadcast is only logged; the setting is already written, so the result
                // stays 0.
                try {
                    if (enableState) {
                        Intent enabledDataRoamingIntent = new Intent("com.android.settings.ACTION_DATA_ROAMING_POSITIVE");
                        this.mContext.sendBroadcastAsUser(enabledDataRoamingIntent, UserHandle.OWNER);
                    } else {
                        Intent disabledDataRoamingIntent = new Intent("com.android.settings.ACTION_DATA_ROAMING_NEGATIVE");
                        this.mContext.sendBroadcastAsUser(disabledDataRoamingIntent, UserHandle.OWNER);
                    }
                } catch (Exception e2) {
                    Log.w("KnoxCustomManagerService", "Failed to send setMobileDataRoamingState broadcast." + e2);
                }
                result2 = 0;
            } catch (Exception e) {
                Log.w("KnoxCustomManagerService", "setMobileDataRoamingState() failed" + e);
                result2 = -1;
            }
            Binder.restoreCallingIdentity(callingToken2);
            return result2;
        } else {
            return -56;
        }
    }

    /**
     * Modes 0 and 1 write both psm_switch and low_power. Mode 2 requests ultra power saving by
     * broadcast, and mode 3 turns it off. The policy check runs first, so an invalid mode on a
     * device where power saving is disallowed returns -7, not -50.
     */
    @Override
    public int setPowerSavingMode(int mode) {
        enforceSettingPermission();
        long callingToken = Binder.clearCallingIdentity();
        if (!getEDM().getRestrictionPolicy().isPowerSavingModeAllowed()) {
            Log.w("KnoxCustomManagerService", "setPowerSavingMode() - eSDK Power Saving Mode disabled");
            Binder.restoreCallingIdentity(callingToken);
            return -7;
        }
        int result;
        if (mode == 0) {
            try {
                Settings.System.putInt(this.mContext.getContentResolver(), "psm_switch", 0);
                Settings.Global.putInt(this.mContext.getContentResolver(), "low_power", 0);
                result = 0;
            } catch (Exception e) {
                this.mPersistenceCause = e;
                result = -1;
            }
        } else if (mode == 1) {
            try {
                Settings.System.putInt(this.mContext.getContentResolver(), "psm_switch", 1);
                Settings.Global.putInt(this.mContext.getContentResolver(), "low_power", 1);
                result = 0;
            } catch (Exception e) {
                this.mPersistenceCause = e;
                result = -1;
            }
        } else if (mode == 2) {
            try {
                SemEmergencyManager.getInstance(this.mContext);
                // Preset to -6 so that a device without ultra power saving support returns -6
                // without sending any broadcast.
                result = -6;
                if (SemEmergencyManager.isUltraPowerSavingModeSupported()) {
                    Intent intent2 = new Intent("com.samsung.intent.action.EMERGENCY_START_SERVICE_BY_ORDER");
                    intent2.putExtra("enabled", true);
                    intent2.putExtra("flag", 512);
                    intent2.putExtra("skipdialog", true);
                    this.mContext.sendBroadcastAsUser(intent2, UserHandle.OWNER);
                    result = 0;
                }
            } catch (Exception e2) {
                Log.w("KnoxCustomManagerService", "setPowerSavingMode() failed - ultra power mode not supported");
                result = -6;
            }
        } else if (mode != 3) {
            result = -50;
        } else {
            try {
                // The off broadcast is sent only when ultra power saving is currently on; if it is
                // already off, the method returns 0 with nothing sent.
                int ret = Settings.System.getInt(this.mContext.getContentResolver(), "ultra_powersaving_mode", 0);
                boolean isUltraPowermodeOn = true;
                if (ret == 0) {
                    isUltraPowermodeOn = false;
                }
                if (isUltraPowermodeOn) {
                    Intent intent3 = new Intent("com.samsung.intent.action.EMERGENCY_START_SERVICE_BY_ORDER");
                    intent3.putExtra("enabled", false);
                    intent3.putExtra("flag", 512);
                    intent3.putExtra("skipdialog", true);
                    this.mContext.sendBroadcastAsUser(intent3, UserHandle.OWNER);
                }
                result = 0;
            } catch (Exception e3) {
                Log.w("KnoxCustomManagerService", "setPowerSavingMode() Ultra_Off - ultra power mode not supported");
                result = -6;
            }
        }
        Binder.restoreCallingIdentity(callingToken);
        return result;
    }

    @Override
    public int setMotionControlState(int key, boolean value) {
        enforceSettingPermission();
        // key is a bit mask in 1..3. Bit 1 covers the motion settings, bit 2 covers the palm and
        // surface settings, and 3 sets both. The writes are not atomic, so an exception part way
        // through leaves the earlier settings written and returns -1.
        if (key < 1 || key > 3) {
            return -50;
        }
        long callingToken = Binder.clearCallingIdentity();
        int result;
        try {
            if ((key & 1) != 0) {
                Settings.System.putInt(this.mContext.getContentResolver(), "motion_pick_up", value ? 1 : 0);
                Settings.System.putInt(this.mContext.getContentResolver(), "motion_pick_up_to_call_out", value ? 1 : 0);
                Settings.System.putInt(this.mContext.getContentResolver(), "motion_engine", value ? 1 : 0);
                Settings.System.putInt(this.mContext.getContentResolver(), "master_motion", value ? 1 : 0);
            }
            if ((key & 2) != 0) {
                Settings.System.putInt(this.mContext.getContentResolver(), "motion_merged_mute_pause", value ? 1 : 0);
                Settings.System.putInt(this.mContext.getContentResolver(), "surface_palm_swipe", value ? 1 : 0);
                Settings.System.putInt(this.mContext.getContentResolver(), "surface_palm_touch", value ? 1 : 0);
                Settings.System.putInt(this.mContext.getContentResolver(), "surface_motion_engine", value ? 1 : 0);
            }
            result = 0;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setMotionControlState() failed" + e);
            result = -1;
        }
        Binder.restoreCallingIdentity(callingToken);
        return result;
    }

    @Override
    public int setPackageVerifierState(boolean control) {
        enforceSettingPermission();
        long callingToken = Binder.clearCallingIdentity();
        try {
            Settings.Global.putInt(this.mContext.getContentResolver(), "package_verifier_enable", control ? 1 : 0);
            Binder.restoreCallingIdentity(callingToken);
            return 0;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setPackageVerifierState() failed" + e);
            Binder.restoreCallingIdentity(callingToken);
            return -1;
        }
    }

    @Override
    public int setMultiWindowState(boolean control) {
        enforceSystemPermission();
        // The kiosk check runs with the identity cleared, and the identity is restored before the
        // -7 return.
        long id = Binder.clearCallingIdentity();
        boolean z = KioskMode.getInstance(this.mContext).isMultiWindowModeAllowed();
        Binder.restoreCallingIdentity(id);
        if (!z) {
            Log.w("KnoxCustomManagerService", "setMultiWindowState() - eSDK multi window mode not allowed");
            return -7;
        }
        int retVal = -1;
        long identity = Binder.clearCallingIdentity();
        SemMultiWindowManager mSemMultiWindowManager = new SemMultiWindowManager();
        try {
            // The value is persisted under uid 1000 before it is applied. If setMultiWindowEnabled
            // then throws, the stored value is already updated but the method returns -1.
            this.mEdmStorageProvider.putBoolean(1000, "KNOX_CUSTOM", "multiWindowDynamicEnabled", control);
            mSemMultiWindowManager.setMultiWindowEnabled("KnoxCustom", control);
            retVal = 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
        }
        Binder.restoreCallingIdentity(identity);
        return retVal;
    }

    @Override
    public int setMobileNetworkType(int networkType) {
        int result;
        int i;
        enforceSystemPermission();
        if (!this.mContext.getPackageManager().hasSystemFeature("android.hardware.telephony") && !((ConnectivityManager) this.mContext.getSystemService("connectivity")).isNetworkSupported(0)) {
            return -6;
        } else if (networkType == 0) {
            i = 0;
        } else if (networkType == 1) {
            i = 1;
        } else if (networkType == 2) {
            i = 2;
        } else if (networkType == 9) {
            i = 9;
        } else if (networkType != 11) {
            return -50;
        } else {
            if (getLTESettingState() || "LTEONLY".equals(SemCscFeature.getInstance().getString("CscFeature_Setting_CustNetworkSelMenu4"))) {
                i = 11;
            } else {
                return -50;
            }
        }
        long callingToken = Binder.clearCallingIdentity();
        boolean retVal = false;
        try {
            TelephonyManager tm = (TelephonyManager) this.mContext.getSystemService("phone");
            // This applies to the default subscription only. If the call returns false or throws,
            // data is not toggled and the result is -1.
            retVal = tm.setPreferredNetworkType(SubscriptionManager.getDefaultSubscriptionId(), i);
            if (retVal) {
                // Toggle mobile data so the new network type takes effect
                closeSettingsApp();
                tm.setDataEnabled(false);
                tm.setDataEnabled(true);
            }
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setMobileNetworkType() failed " + e);
        }
        Binder.restoreCallingIdentity(callingToken);
        result = retVal ? 0 : -1;
        return result;
    }

    @Override
    public int setPassCode(String oldPassCode, String newPassCode) {
        int callingUid = enforceProKioskPermission();
        long callingToken = Binder.clearCallingIdentity();
        int result;
        try {
            // Passcodes can be changed only in the sealed state; otherwise the method returns -2.
            if (this.mEdmStorageProvider.getBoolean(callingUid, "KNOX_CUSTOM", "sealedState")) {
                String storedPinHash = this.mEdmStorageProvider.getString(callingUid, "KNOX_CUSTOM", "prokioskPinCode");
                // The old code is accepted if its hash matches the stored hash. Failing that, it
                // is accepted if it equals sealedPinCode exactly as given.
                boolean isValid = storedPinHash != null && storedPinHash.equals(hash(oldPassCode));
                if (!isValid) {
                    String sealedPin = this.mEdmStorageProvider.getString(callingUid, "KNOX_CUSTOM", "sealedPinCode");
                    isValid = sealedPin != null && sealedPin.equals(oldPassCode);
                }
                // A null or empty new code makes the request fail with -32 even when the old code
                // matched.
                if (newPassCode == null || newPassCode.length() == 0) {
                    isValid = false;
                }
                if (isValid) {
                    this.mEdmStorageProvider.putString(callingUid, "KNOX_CUSTOM", "prokioskPinCode", hash(newPassCode));
                    // sealedPinCode is cleared on success, so from then on only the hashed code is
                    // accepted.
                    this.mEdmStorageProvider.putString(callingUid, "KNOX_CUSTOM", "sealedPinCode", null);
                    result = 0;
                } else {
                    Log.w("KnoxCustomManagerService", "setPassCode() - Invalid passcode");
                    result = -32;
                }
            } else {
                Log.w("KnoxCustomManagerService", "setPassCode() - Not in ProKiosk Mode ");
                result = -2;
            }
        } catch (SettingNotFoundException e) {
            this.mPersistenceCause = e;
            result = -1;
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        Binder.restoreCallingIdentity(callingToken);
        return result;
    }

    @Override
    public int setPowerDialogCustomItems(List<PowerItem> items) {
        // The uid returned by the permission check is passed on, so items are kept per caller.
        return setPowerDialogCustomItemsLocal(items, enforceProKioskOrSystemPermission());
    }

    @Override
    public int setPowerDialogCustomItemsState(boolean state) {
        return setPowerDialogCustomItemsStateLocal(state, enforceProKioskOrSystemPermission());
    }

    @Override
    public int setPowerDialogItems(int items) {
        enforceProKioskPermission();
        long callingToken = Binder.clearCallingIdentity();
        int result;
        // items is taken as up to ten bit flags: 1023 is 2^10 - 1, and anything outside 0..1023
        // returns -50. The value is stored under uid 1000 instead of the caller's uid. A false
        // result from putInt returns -1.
        if (items >= 0 && items <= 1023) {
            try {
                result = this.mEdmStorageProvider.putInt(1000, "KNOX_CUSTOM", "sealedPowerDialogItems", items) ? 0 : -1;
            } catch (Exception e) {
                Log.w("KnoxCustomManagerService", "setPowerDialogItems() failed - persistence problem " + e);
                result = -1;
            }
        } else {
            result = -50;
        }
        Binder.restoreCallingIdentity(callingToken);
        return result;
    }

    @Override
    public int setPowerDialogOptionMode(int mode) {
        int callingUid = enforceProKioskPermission();
        long callingToken = Binder.clearCallingIdentity();
        int result;
        // Only modes 0, 2 and 3 are accepted; mode 1 and all other values return -43.
        if (mode != 2 && mode != 3 && mode != 0) {
            result = -43;
        } else {
            try {
                this.mEdmStorageProvider.putInt(callingUid, "KNOX_CUSTOM", "sealedPowerDialogOptionMode", mode);
                result = 0;
            } catch (Exception e) {
                Log.w("KnoxCustomManagerService", "setPowerDialogOptionMode() failed - persistence problem " + e);
                result = -1;
            }
        }
        Binder.restoreCallingIdentity(callingToken);
        return result;
    }

    @Override
    public int setPowerMenuLockedState(boolean state) {
        int callingUid = enforceSystemPermission();
        long callingToken = Binder.clearCallingIdentity();
        int result;
        try {
            // The state is stored under the uid returned by enforceSystemPermission.
            this.mEdmStorageProvider.putBoolean(callingUid, "KNOX_CUSTOM", "powerMenuLockedState", state);
            result = 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            result = -1;
        }
        Binder.restoreCallingIdentity(callingToken);
        return result;
    }
}
