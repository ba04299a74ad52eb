package com.samsung.android.knox.custom;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.UserHandle;
import android.provider.Settings.Global;
import android.provider.Settings.Secure;
import android.provider.Settings.System;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import com.android.internal.widget.LockPatternUtils;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.android.server.enterprise.storage.SettingNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Binder service for Knox custom settings. Values come from EdmStorageProvider under the
 * "KNOX_CUSTOM" section or from system settings. A missing stored value is kept in
 * mPersistenceCause, and a default is returned instead of an exception.
 */
public class KnoxCustomManagerService extends IKnoxCustomManager.Stub implements EnterpriseServiceCallback {
    private boolean mAmericanoUI = false;
    private final Context mContext;
    private EdmStorageProvider mEdmStorageProvider;
    private Exception mPersistenceCause;
    private static boolean mForceLcdBacklightOffEnabled = false;

    // Returns 0 when prediction is on, 1 when it is off and 2 when the keyboard setting is not enabled.
    @Override
    public int getKeyboardMode() {
        int keyboardMode = 0;
        int predictionOn = 0;
        Cursor cursorKeyboardSettings = null;
        Cursor cursorKeyboardPrediction = null;
        try {
            cursorKeyboardSettings = this.mContext.getContentResolver().query(Uri.parse("content://com.sec.android.inputmethod.implement.setting.provider.KeyboardSettingsProvider"), null, null, new String[]{"keyboard_setting_enable"}, null);
            if (cursorKeyboardSettings != null) {
                while (cursorKeyboardSettings.moveToNext()) {
                    if (cursorKeyboardSettings.getString(cursorKeyboardSettings.getColumnIndex("keyboard_setting_enable")).equals("1")) {
                        cursorKeyboardPrediction = this.mContext.getContentResolver().query(Uri.parse("content://com.sec.android.inputmethod.implement.setting.provider.KeyboardSettingsProvider"), null, null, new String[]{"prediction_on"}, null);
                        if (cursorKeyboardPrediction != null) {
                            while (cursorKeyboardPrediction.moveToNext()) {
                                if (cursorKeyboardPrediction.getString(cursorKeyboardPrediction.getColumnIndex("prediction_on")).equals("1")) {
                                    predictionOn = 0;
                                } else {
                                    predictionOn = 1;
                                }
                            }
                        } else {
                            Log.d("KnoxCustomManagerService", "getKeyboardMode() failed - cursorKeyboardPrediction is null");
                        }
                    } else {
                        predictionOn = 2;
                    }
                }
                // Only the last row of each cursor decides the result. If the keyboard setting is
                // enabled but the prediction cursor is null, predictionOn keeps its earlier value,
                // which starts at 0.
                keyboardMode = predictionOn;
            } else {
                Log.d("KnoxCustomManagerService", "getKeyboardMode() failed - cursorKeyboardSettings is null");
            }
            return keyboardMode;
        } catch (Exception e) {
            // The exception path returns predictionOn as reached so far, not keyboardMode.
            Log.d("KnoxCustomManagerService", "getKeyboardMode(" + predictionOn + ") failed" + e);
            return predictionOn;
        } finally {
            if (cursorKeyboardSettings != null) {
                cursorKeyboardSettings.close();
            }
            if (cursorKeyboardPrediction != null) {
                cursorKeyboardPrediction.close();
            }
        }
    }

    @Override
    public boolean getKeyboardModeOverriden(int paramMode) {
        String keyboard_setting_enable = "";
        String keyboard_prediction = "";
        Cursor cursorKeyboardSettings = null;
        Cursor cursorKeyboardPrediction = null;
        try {
            cursorKeyboardSettings = this.mContext.getContentResolver().query(Uri.parse("content://com.sec.android.inputmethod.implement.setting.provider.KeyboardSettingsProvider"), null, null, new String[]{"keyboard_setting_enable"}, null);
            if (cursorKeyboardSettings != null) {
                while (cursorKeyboardSettings.moveToNext()) {
                    keyboard_setting_enable = cursorKeyboardSettings.getString(cursorKeyboardSettings.getColumnIndex("keyboard_setting_enable"));
                    // Mode 2 returns as soon as any row shows the keyboard setting is not "1", so
                    // the prediction query is never made. The finally block still closes the
                    // cursor.
                    if (!keyboard_setting_enable.equals("1") && paramMode == 2) {
                        return true;
                    }
                }
            } else {
                Log.d("KnoxCustomManagerService", "getKeyboardModeOverriden(paramMode) failed - cursor is null");
            }
            cursorKeyboardPrediction = this.mContext.getContentResolver().query(Uri.parse("content://com.sec.android.inputmethod.implement.setting.provider.KeyboardSettingsProvider"), null, null, new String[]{"prediction_on"}, null);
            if (cursorKeyboardPrediction != null) {
                while (cursorKeyboardPrediction.moveToNext()) {
                    keyboard_prediction = cursorKeyboardPrediction.getString(cursorKeyboardPrediction.getColumnIndex("prediction_on"));
                    // Mode 1 is overridden when any prediction row is not "1".
                    if (!keyboard_prediction.equals("1") && paramMode == 1) {
                        return true;
                    }
                }
            } else {
                Log.d("KnoxCustomManagerService", "getKeyboardModeOverriden(paramMode) failed - cursor is null");
            }
        } catch (Exception e) {
            Log.d("KnoxCustomManagerService", "getKeyboardModeOverriden(" + paramMode + ") failed" + e);
        } finally {
            if (cursorKeyboardSettings != null) {
                cursorKeyboardSettings.close();
            }
            if (cursorKeyboardPrediction != null) {
                cursorKeyboardPrediction.close();
            }
        }
        // Mode 0 counts as overridden only when both values read are "1". A null cursor or a
        // caught exception leaves them as empty strings, which gives false.
        if (paramMode != 0 || !keyboard_prediction.equals(keyboard_setting_enable) || !keyboard_prediction.equals("1")) {
            return false;
        }
        return true;
    }

    @Override
    public boolean getLTESettingState() {
        boolean retState = false;
        try {
            // A missing value returns false and is recorded in mPersistenceCause.
            retState = this.mEdmStorageProvider.getBoolean(1000, "KNOX_CUSTOM", "LTESettingState");
        } catch (SettingNotFoundException snfe) {
            this.mPersistenceCause = snfe;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retState;
    }

    @Override
    public boolean getLcdBacklightState() {
        // Returns the static flag as held in memory, without reading storage. The flag is shared
        // by every instance of this class.
        return mForceLcdBacklightOffEnabled;
    }

    @Override
    public String getLoadingLogoPath() {
        String loadingLogoPath = null;
        // Clears the caller's identity so the storage read runs as this process. It is restored
        // before returning.
        long id = Binder.clearCallingIdentity();
        try {
            loadingLogoPath = this.mEdmStorageProvider.getString(1000, "KNOX_CUSTOM", "loadingLogoPath");
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "getBASturnoffFlag() failed - persistence problem " + e);
        }
        Binder.restoreCallingIdentity(id);
        return loadingLogoPath;
    }

    @Override
    public int getLockScreenHiddenItems() {
        int retVal = 0;
        long callingId = Binder.clearCallingIdentity();
        try {
            retVal = this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "lockScreenItems");
            if (this.mAmericanoUI) {
                if (System.getInt(this.mContext.getContentResolver(), "lock_screen_show_clock", 0) == 0) {
                    // Hidden-item bits are 1 for clock, 16 for date, 32 for owner info, 64 for
                    // shortcuts, 128 for additional info, 256 for unlock text and 512 for
                    // notifications. These are ORed onto the stored mask. For example, a stored
                    // value of 0 with the clock off and notifications hidden gives 1|512 = 513.
                    retVal |= 1;
                }
                if (System.getInt(this.mContext.getContentResolver(), "lock_screen_date_and_year", 0) == 0) {
                    retVal |= 16;
                }
            }
            new LockPatternUtils(this.mContext);
            UserHandle.getCallingUserId();
            if (getLockScreenHideOwnerInfo() == 1) {
                retVal |= 32;
            }
            String lock_shortcut = System.getString(this.mContext.getContentResolver(), "lock_application_shortcut");
            if (this.mAmericanoUI) {
                if (lock_shortcut == null) {
                    if (System.getInt(this.mContext.getContentResolver(), "set_shortcuts_mode", 1) == 0) {
                        retVal |= 64;
                    }
                }
            } else {
                try {
                    // The shortcut setting is a ';'-separated list. Fields 0 and 2 are compared
                    // with "0" here, and fields 1 and 3 are read by getLockScreenShortcut. For
                    // example, "0;a;0;b" sets bit 64. A null or too-short string throws, and the
                    // whole method then returns 0 rather than a partial mask.
                    if (lock_shortcut.split(";")[0].equals("0") && lock_shortcut.split(";")[2].equals("0")) {
                        retVal |= 64;
                    }
                } catch (Exception e) {
                    this.mPersistenceCause = e;
                    // Restores the identity before this early return, because the restore at the
                    // end of the method is skipped on this path.
                    Binder.restoreCallingIdentity(callingId);
                    return 0;
                }
            }
            if (System.getInt(this.mContext.getContentResolver(), "lock_additional_info", 1) == 0) {
                retVal |= 128;
            }
            if (System.getInt(this.mContext.getContentResolver(), "unlock_text", 1) == 0) {
                retVal |= 256;
            }
            if (Secure.getInt(this.mContext.getContentResolver(), "lock_screen_show_notifications", 0) == 0) {
                retVal |= 512;
            }
        } catch (SettingNotFoundException snfe) {
            this.mPersistenceCause = snfe;
            // Any failure gives 0, and never a partly built mask.
            retVal = 0;
        } catch (Exception e) {
            e.printStackTrace();
            retVal = 0;
        }
        Binder.restoreCallingIdentity(callingId);
        return retVal;
    }

    @Override
    public int getLockScreenOverrideMode() {
        int retVal = 0;
        try {
            // A missing value leaves the result at 0.
            retVal = this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "lockScreenOverrideMode");
        } catch (SettingNotFoundException snfe) {
            this.mPersistenceCause = snfe;
        } catch (Exception e) {
            e.printStackTrace();
            retVal = 0;
        }
        return retVal;
    }

    @Override
    public String getLockScreenShortcut(int position) {
        String shortcut = null;
        String[] shortcutsNamePkg;
        try {
            String lock_shortcut = System.getString(this.mContext.getContentResolver(), "lock_application_shortcut");
            if (this.mAmericanoUI) {
                return "";
            }
            shortcutsNamePkg = lock_shortcut.split(";");
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return "";
        }
        // Positions other than 0 and 1 give null.
        if (position == 0) {
            shortcut = shortcutsNamePkg[1];
        } else if (position == 1) {
            shortcut = shortcutsNamePkg[3];
        }
        if (shortcut == null) {
            return null;
        }
        try {
            Log.d("KnoxCustomManagerService", "getLockScreenShortcut() from " + shortcut);
            return shortcut;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return "";
        }
    }

    @Override
    public String getMacAddress() {
        // This default is returned when WifiManager or its connection info is unavailable, or when
        // an exception is thrown.
        String macAddr = "02:00:00:00:00:00";
        enforceSystemPermission();
        try {
            long id = Binder.clearCallingIdentity();
            WifiManager wm = (WifiManager) this.mContext.getSystemService("wifi");
            if (wm == null || wm.getConnectionInfo() == null) {
                Log.e("KnoxCustomManagerService", "getMacAddress is failed. wm : " + wm);
            } else {
                macAddr = wm.getConnectionInfo().getMacAddress();
            }
            Binder.restoreCallingIdentity(id);
        } catch (Exception e) {
            this.mPersistenceCause = e;
        }
        return macAddr;
    }

    @Override
    public int getMobileNetworkType() {
        if (!(this.mContext.getPackageManager().hasSystemFeature("android.hardware.telephony") || ((ConnectivityManager) this.mContext.getSystemService("connectivity")).isNetworkSupported(0))) {
            // Returns -6 when the device has neither the telephony feature nor mobile network
            // support (network type 0).
            return -6;
        }
        long token = Binder.clearCallingIdentity();
        // Stays 0 if reading the preferred network type throws.
        int networkType = 0;
        try {
            networkType = ((TelephonyManager) this.mContext.getSystemService("phone")).getPreferredNetworkType(SubscriptionManager.getDefaultSubscriptionId());
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "getMobileNetworkType() failed " + e);
        }
        Binder.restoreCallingIdentity(token);
        return networkType;
    }

    @Override
    public boolean getMotionControlState(int motionCtrlType) {
        boolean z = true;
        try {
            if (motionCtrlType == 1) {
                // For type 1, either pick-up setting being nonzero counts as on. For type 2,
                // merged mute/pause or palm swipe counts as on. Any other type is false.
                if (System.getInt(this.mContext.getContentResolver(), "motion_pick_up", 0) != 0 || System.getInt(this.mContext.getContentResolver(), "motion_pick_up_to_call_out", 0) != 0) {
                    return true;
                }
                return false;
            } else if (motionCtrlType != 2) {
                return false;
            } else {
                if (System.getInt(this.mContext.getContentResolver(), "motion_merged_mute_pause", 0) != 0) {
                    return true;
                }
                if (System.getInt(this.mContext.getContentResolver(), "surface_palm_swipe", 0) == 0) {
                    z = false;
                }
                return z;
            }
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "getMotionControlState failed" + e);
            return false;
        }
    }

    @Override
    public boolean getPackageVerifierState() {
        try {
            // An unset value defaults to 1, so a missing setting reads as enabled. An exception
            // also reports enabled.
            if (Global.getInt(this.mContext.getContentResolver(), "package_verifier_enable", 1) == 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "getPackageVerifierState failed" + e);
            return true;
        }
    }

    @Override
    public List<PowerItem> getPowerDialogCustomItems() {
        List<PowerItem> powerCustomItems = new ArrayList();
        try {
            byte[] powerCustomItemsByteArray = this.mEdmStorageProvider.getBlob(1000, "KNOX_CUSTOM", "powerCustomItems");
            // A null blob gives an empty list. A deserialization failure is caught below and also
            // gives an empty list.
            if (powerCustomItemsByteArray != null) {
                return deserializeObject(powerCustomItemsByteArray);
            }
            return powerCustomItems;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "getPowerDialogCustomItems() failed");
            return powerCustomItems;
        }
    }

    @Override
    public boolean getPowerDialogCustomItemsState() {
        try {
            // Only a stored value of exactly 1 counts as on. A missing value or an error gives
            // false.
            if (1 == this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "powerCustomItemsState")) {
                return true;
            }
            return false;
        } catch (SettingNotFoundException snfe) {
            this.mPersistenceCause = snfe;
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
