package com.samsung.android.knox.custom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.knox.kiosk.KioskMode;
import java.util.HashMap;

// This file is one part of the KnoxCustomManagerService class. It holds the Binder methods for
// volume panel, Wi-Fi, zero page and ProKiosk control, plus a kiosk message handler and a
// death recipient for system UI callbacks. Members declared elsewhere in the class that this part uses:
//   private void closeLauncherApp()
//   private void closeSettingsApp()
//   private void configureWifi(Context context, String s, String s1)
//   private void configureWifi(Context context, String s, String s1, String s2)
//   private int enforceProKioskPermission() throws SecurityException
//   private int enforceSettingPermission() throws SecurityException
//   private int enforceSystemPermission() throws SecurityException
//   private EnterpriseDeviceManager getEDM()
//   private int getLauncherConfigurationResult(int i)
//   private void initialiseSystemUi()
//   private boolean isDeXMode()
//   private boolean isSystemUiApp()
//   private boolean launchProkioskHomeActivity()
//   private void startProKioskModeInternal()
//   private void stopProKioskModeInternal()
//   public List<String> getDexForegroundModePackageList()
//   public boolean getProKioskState()
//   public String hash(String s)
//   public int setHomeActivity(String s)
public class KnoxCustomManagerService extends IKnoxCustomManager.Stub implements EnterpriseServiceCallback {
    private final Context mContext;
    private EdmStorageProvider mEdmStorageProvider;
    private LauncherConfigurationInternal mLauncherConfiguration;
    private Exception mPersistenceCause;
    private boolean mPhoneStatusBarInit = false;
    private HashMap<Integer, IKnoxCustomManagerSystemUiCallback> mSystemUiCallbacks = null;
    private boolean isCallbackDied = false;
    /**
     * Static fields hold one pending network, used when Wi-Fi is off at request time; a newer
     * request overwrites it.
     */
    private static boolean mWifiConfigure = false;
    private static String mWifiSSID = null;
    private static String mWifiUsername = null;
    private static String mWifiPassword = null;
    private static boolean mWifiEap = false;

    public int setVolumePanelEnabledState(boolean state) {
        int userId = enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        int result = 0;
        try {
            // The state is stored before the callbacks run, so it stays stored even when no
            // callback exists or one throws and -1 is returned.
            this.mEdmStorageProvider.putBoolean(userId, "KNOX_CUSTOM", "volumePanelEnabledState", state);
            if (this.mSystemUiCallbacks == null) {
                Log.e("KnoxCustomManagerService", "mSystemUiCallback is not available in setVolumePanelEnabledState");
                result = -1;
            } else {
                // An exception from one callback ends the loop, so later callbacks are not told.
                for (Integer key : this.mSystemUiCallbacks.keySet()) {
                    IKnoxCustomManagerSystemUiCallback cb = (IKnoxCustomManagerSystemUiCallback) this.mSystemUiCallbacks.get(key);
                    if (cb != null) {
                        cb.setVolumePanelEnabledState(state);
                    }
                }
            }
        } catch (Exception e) {
            this.mPersistenceCause = e;
            result = -1;
        }
        Binder.restoreCallingIdentity(ident);
        return result;
    }

    public int setWifiAutoSwitchDelay(int delay) {
        // The Wi-Fi policy check runs before the permission check, so a disallowing policy returns
        // -7 first.
        if (!getEDM().getWifiPolicy().isWifiStateChangeAllowed()) {
            return -7;
        }
        int result;
        int userId = enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        // The delay must be in 1..600; anything else returns -50 and nothing is stored.
        if (delay <= 0 || delay > 600) {
            result = -50;
        } else {
            try {
                this.mEdmStorageProvider.putInt(userId, "KNOX_CUSTOM", "wifiAutoSwitchDelay", delay);
                result = 0;
            } catch (Exception e) {
                this.mPersistenceCause = e;
                result = -1;
            }
        }
        Binder.restoreCallingIdentity(ident);
        return result;
    }

    public int setWifiAutoSwitchState(boolean state) {
        if (!getEDM().getWifiPolicy().isWifiStateChangeAllowed()) {
            return -7;
        }
        int result;
        int userId = enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putBoolean(userId, "KNOX_CUSTOM", "wifiAutoSwitchState", state);
            result = 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            result = -1;
        }
        Binder.restoreCallingIdentity(ident);
        return result;
    }

    public int setWifiAutoSwitchThreshold(int threshold) {
        if (!getEDM().getWifiPolicy().isWifiStateChangeAllowed()) {
            return -7;
        }
        int result;
        int userId = enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        // The threshold must be in -200..-1; zero, positive values or below -200 return -50.
        if (threshold >= 0 || threshold < -200) {
            result = -50;
        } else {
            try {
                this.mEdmStorageProvider.putInt(userId, "KNOX_CUSTOM", "wifiAutoSwitchThreshold", threshold);
                result = 0;
            } catch (Exception e) {
                this.mPersistenceCause = e;
                result = -1;
            }
        }
        Binder.restoreCallingIdentity(ident);
        return result;
    }

    public int setWifiConnectionMonitorState(boolean state) {
        enforceSettingPermission();
        int result = 0;
        long ident = Binder.clearCallingIdentity();
        try {
            // Writes 1 for true and 0 for false to the global setting.
            Settings.Global.putInt(this.mContext.getContentResolver(), "wifi_watchdog_poor_network_test_enabled", state ? 1 : 0);
        } catch (Exception e) {
            result = -1;
            Log.w("KnoxCustomManagerService", "setWifiConnectionMonitorState() failed" + e);
        }
        Binder.restoreCallingIdentity(ident);
        return result;
    }

    public int setWifiFrequencyBand(int band) {
        enforceSettingPermission();
        long ident = Binder.clearCallingIdentity();
        // The band is ignored and -6 is always returned.
        int result = -6;
        Binder.restoreCallingIdentity(ident);
        return result;
    }

    public int setWifiHotspotEnabledState(int state) {
        if (!getEDM().getWifiPolicy().isOpenWifiApAllowed()) {
            return -7;
        }
        int result;
        enforceSystemPermission();
        if (!this.mContext.getPackageManager().hasSystemFeature("android.hardware.telephony") && !((ConnectivityManager) this.mContext.getSystemService("connectivity")).isNetworkSupported(0)) {
            return -6;
        }
        TelephonyManager tm = (TelephonyManager) this.mContext.getSystemService("phone");
        // A GSM phone must have a ready SIM before the hotspot can be switched; any other state
        // returns -56.
        if (tm.getPhoneType() == 1 && tm.getSimState() != 5) {
            return -56;
        }
        if (!(state == 1 || state == 0)) {
            return -43;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            WifiManager mSecWifi = (WifiManager) this.mContext.getSystemService("wifi");
            WifiConfiguration config = mSecWifi.getWifiApConfiguration();
            int wifiHotspotState = mSecWifi.getWifiApState();
            if (state == 1) {
                // Enabling while the hotspot is already enabling or enabled sends the current AP
                // configuration through the vendor message instead of toggling the hotspot.
                if (wifiHotspotState == 12 || wifiHotspotState == 13) {
                    Message msg = new Message();
                    msg.what = 197;
                    msg.obj = config;
                    mSecWifi.callSECApi(msg);
                } else {
                    mSecWifi.semSetWifiApEnabled(config, true);
                    int wifiState = mSecWifi.getWifiState();
                    // Wi-Fi station mode is turned off while the hotspot runs, and
                    // wifi_saved_state=1 records that it was on so disabling the hotspot can turn
                    // it back on.
                    if (wifiState == 2 || wifiState == 3) {
                        mSecWifi.setWifiEnabled(false);
                        Settings.Global.putInt(this.mContext.getContentResolver(), "wifi_saved_state", 1);
                    }
                }
            } else if (wifiHotspotState == 12 || wifiHotspotState == 13) {
                mSecWifi.semSetWifiApEnabled(null, false);
                int wifiSavedState = 0;
                try {
                    // A missing wifi_saved_state counts as 0, so Wi-Fi is left off.
                    wifiSavedState = Settings.Global.getInt(this.mContext.getContentResolver(), "wifi_saved_state");
                } catch (Settings.SettingNotFoundException e) {
                }
                if (wifiSavedState == 1) {
                    mSecWifi.setWifiEnabled(true);
                    Settings.Global.putInt(this.mContext.getContentResolver(), "wifi_saved_state", 0);
                }
            }
            result = 0;
        } catch (Exception e2) {
            this.mPersistenceCause = e2;
            result = -1;
        }
        Binder.restoreCallingIdentity(ident);
        return result;
    }

    public int setWifiState(boolean enable, String ssid, String password) {
        if (!getEDM().getWifiPolicy().isWifiStateChangeAllowed()) {
            return -7;
        }
        int userId = enforceSettingPermission();
        long ident = Binder.clearCallingIdentity();
        // The restriction check runs with the caller identity cleared, and the identity is
        // restored before the early -7 return.
        boolean state = getEDM().getRestrictionPolicy().isWiFiEnabled(false);
        Binder.restoreCallingIdentity(ident);
        if (!state) {
            Log.w("KnoxCustomManagerService", "setWifiState() - eSDK wifi disabled");
            return -7;
        }
        ident = Binder.clearCallingIdentity();
        int result;
        try {
            WifiManager wm = (WifiManager) this.mContext.getSystemService("wifi");
            // Any pending configuration from an earlier call is dropped before this request is
            // handled.
            mWifiConfigure = false;
            if (wm == null) {
                result = -1;
            } else {
                if (enable) {
                    // A password without an SSID returns -40; with neither, Wi-Fi is only switched
                    // on.
                    if (ssid == null && password != null) {
                        Log.w("KnoxCustomManagerService", "setWifiState() - ssid == null && password != null");
                        result = -40;
                    } else {
                        if (ssid != null) {
                            boolean mwifiWasEnabled = wm.isWifiEnabled();
                            if (mwifiWasEnabled) {
                                configureWifi(this.mContext, ssid, password);
                            } else {
                                // Wi-Fi is off: keep the network to configure once it is enabled
                                mWifiConfigure = true;
                                mWifiEap = false;
                                mWifiSSID = ssid;
                                mWifiUsername = null;
                                mWifiPassword = password;
                            }
                        }
                        wm.setWifiEnabled(true);
                        result = 0;
                    }
                } else {
                    wm.setWifiEnabled(false);
                    result = 0;
                }
                this.mEdmStorageProvider.putBoolean(userId, "KNOX_CUSTOM", "WifiState", enable);
            }
        } catch (Exception e) {
            this.mPersistenceCause = e;
            result = -1;
        }
        Binder.restoreCallingIdentity(ident);
        return result;
    }

    public int setWifiStateEap(boolean enable, String ssid, String identity, String password) {
        int result = 0;
        enforceSettingPermission();
        long ident = Binder.clearCallingIdentity();
        boolean state = getEDM().getRestrictionPolicy().isWiFiEnabled(false);
        Binder.restoreCallingIdentity(ident);
        if (!state) {
            Log.w("KnoxCustomManagerService", "setWifiState() - eSDK wifi disabled");
            return -7;
        }
        ident = Binder.clearCallingIdentity();
        try {
            WifiManager wm = (WifiManager) this.mContext.getSystemService("wifi");
            // Any pending configuration from an earlier call is dropped before this request is
            // handled.
            mWifiConfigure = false;
            if (wm == null) {
                result = -1;
            } else if (enable) {
                // Either all credentials are given or none of them
                boolean input;
                // SSID, identity and password must all be given or all be null; a partial set
                // returns -40, and none only switches Wi-Fi on.
                if (ssid == null || identity == null || password == null) {
                    if (ssid == null && identity == null && password == null) {
                        input = true;
                    } else {
                        input = false;
                    }
                } else {
                    input = true;
                }
                if (!input) {
                    result = -40;
                } else {
                    if (ssid != null && password != null) {
                        boolean mwifiWasEnabled = wm.isWifiEnabled();
                        if (mwifiWasEnabled) {
                            configureWifi(this.mContext, ssid, identity, password);
                        } else {
                            // Wi-Fi is off: keep the network to configure once it is enabled
                            mWifiConfigure = true;
                            mWifiEap = true;
                            mWifiSSID = ssid;
                            mWifiUsername = identity;
                            mWifiPassword = password;
                        }
                    }
                    wm.setWifiEnabled(true);
                }
            } else {
                wm.setWifiEnabled(false);
            }
        } catch (Exception e) {
            this.mPersistenceCause = e;
            result = -1;
        }
        Binder.restoreCallingIdentity(ident);
        return result;
    }

    public int setZeroPageState(int state) {
        int result;
        enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        boolean systemBarEnabled = false;
        // State 2 shows the page and 3 hides it; every other value returns -43 with the identity
        // restored.
        if (state == 2) {
            systemBarEnabled = true;
        } else if (state != 3) {
            try {
                Binder.restoreCallingIdentity(ident);
                return -43;
            } catch (Exception e) {
                this.mPersistenceCause = e;
                Binder.restoreCallingIdentity(ident);
                return -1;
            }
        }
        try {
            result = getLauncherConfigurationResult(this.mLauncherConfiguration.setSupplementServicePageVisibility(systemBarEnabled));
        } catch (Exception e) {
            this.mPersistenceCause = e;
            result = -1;
        }
        Binder.restoreCallingIdentity(ident);
        return result;
    }

    public int startProKioskMode(String premiumHomeActivity, String pinCode) {
        int userId;
        int result;
        Binder.getCallingUid();
        // The system UI caller skips the permission check and uses the fixed value 1000 as the
        // storage user.
        if (isSystemUiApp()) {
            userId = 1000;
        } else {
            userId = enforceProKioskPermission();
        }
        // ProKiosk cannot start in desktop mode; -8 is returned before any state is read.
        if (isDeXMode()) {
            Log.e("KnoxCustomManagerService", "Desktop mode is enabled.");
            return -8;
        }
        long ident = Binder.clearCallingIdentity();
        // The kiosk state is read with the caller identity cleared and restored right after, so
        // the later storage writes run under the caller identity.
        boolean kioskModeSet = KioskMode.getInstance(this.mContext).isKioskModeEnabled();
        Binder.restoreCallingIdentity(ident);
        if (kioskModeSet) {
            Log.w("KnoxCustomManagerService", "setProKioskState() - eSDK kiosk mode already enabled");
            return -7;
        }
        try {
            // A second start is refused with -3 so the stored pin is never overwritten while kiosk
            // mode is active.
            if (getProKioskState()) {
                Log.w("KnoxCustomManagerService", "startProkioskMode() - Already in ProKiosk mode - Passcode not changed");
                return -3;
            }
            // The home activity is set before the pin is checked, so an empty pin returns -32
            // after the home activity has already changed.
            result = setHomeActivity(premiumHomeActivity);
            if (result != 0) {
                return result;
            }
            if (pinCode == null || pinCode.length() == 0) {
                Log.w("KnoxCustomManagerService", "setProKioskState() - Invalid passcode");
                return -32;
            }
            // Only the hash of the pin is kept; sealedPinCode is cleared so an earlier plain pin
            // no longer unlocks.
            this.mEdmStorageProvider.putBoolean(userId, "KNOX_CUSTOM", "sealedState", true);
            this.mEdmStorageProvider.putString(userId, "KNOX_CUSTOM", "prokioskPinCode", hash(pinCode));
            this.mEdmStorageProvider.putString(userId, "KNOX_CUSTOM", "sealedPinCode", null);
            startProKioskModeInternal();
            closeSettingsApp();
            // With no home activity given, nothing is launched and the call succeeds.
            if (premiumHomeActivity != null && !launchProkioskHomeActivity()) {
                return -1;
            }
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            e.printStackTrace();
            return -1;
        }
    }

    public boolean stayInDexForegroundMode(ComponentName componentName) {
        try {
            // Only the package name is compared; a null component throws inside the try and yields
            // false.
            if (getDexForegroundModePackageList().contains(componentName.getPackageName())) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "stayInDexForegroundMode() failed" + e);
            return false;
        }
    }

    public int stopProKioskMode(String password) {
        int result;
        try {
            int userId;
            Binder.getCallingUid();
            // The system UI caller skips the permission check and uses the fixed value 1000 as the
            // storage user.
            if (isSystemUiApp()) {
                userId = 1000;
            } else {
                userId = enforceProKioskPermission();
            }
            if (getProKioskState()) {
                boolean validPin = false;
                String storedHash = this.mEdmStorageProvider.getString(userId, "KNOX_CUSTOM", "prokioskPinCode");
                if (storedHash != null && storedHash.equals(hash(password))) {
                    validPin = true;
                }
                // Unlocks with either the hashed ProKiosk pin or the plain sealedPinCode; a null
                // stored value never matches.
                if (!validPin) {
                    // Fall back to the plain sealed pin code
                    String pinCode = this.mEdmStorageProvider.getString(userId, "KNOX_CUSTOM", "sealedPinCode");
                    if (pinCode == null) {
                        validPin = false;
                    } else {
                        validPin = pinCode.equals(password);
                    }
                }
                if (validPin) {
                    this.mEdmStorageProvider.putBoolean(userId, "KNOX_CUSTOM", "sealedState", false);
                    stopProKioskModeInternal();
                    result = 0;
                } else {
                    Log.w("KnoxCustomManagerService", "setProKioskState() - Invalid passcode");
                    result = -32;
                }
            } else {
                Log.w("KnoxCustomManagerService", "setProKioskState() - Not in ProKiosk Mode");
                result = -2;
            }
        } catch (Exception e) {
            this.mPersistenceCause = e;
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    public void systemReady() {
    }

    /**
     * Runs kiosk work on the given looper: 1 closes the launcher, 2 broadcasts airplane mode on, 3
     * initialises system UI.
     */
    class KioskHandler extends Handler {
        public KioskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                KnoxCustomManagerService.this.closeLauncherApp();
            } else if (msg.what == 2) {
                Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
                // FLAG_RECEIVER_REPLACE_PENDING lets a newer airplane mode broadcast replace one
                // still queued.
                intent.addFlags(536870912);
                intent.putExtra("state", true);
                // UserHandle(-2) is the current user, so the broadcast reaches whichever user is
                // in the foreground.
                KnoxCustomManagerService.this.mContext.sendBroadcastAsUser(intent, new UserHandle(-2));
            } else if (msg.what == 3 && KnoxCustomManagerService.this.mPhoneStatusBarInit) {
                KnoxCustomManagerService.this.initialiseSystemUi();
            }
        }
    }

    /**
     * Removes the dead system UI callback stored under this key from the callback map.
     */
    class SystemUIAdapterCallbackDeathRecipient implements IBinder.DeathRecipient {
        private int key = 0;

        public SystemUIAdapterCallbackDeathRecipient(int key) {
            this.key = key;
        }

        public void binderDied() {
            if (KnoxCustomManagerService.this.mSystemUiCallbacks == null) {
                return;
            }
            if (KnoxCustomManagerService.this.mSystemUiCallbacks.containsKey(this.key)) {
                // Unlinks before removing, while the map entry still gives the binder.
                KnoxCustomManagerService.this.mSystemUiCallbacks.get(this.key).asBinder().unlinkToDeath(this, 0);
                KnoxCustomManagerService.this.mSystemUiCallbacks.remove(Integer.valueOf(this.key));
            }
            // When the last callback is gone, isCallbackDied records that no system UI callback
            // remains.
            if (KnoxCustomManagerService.this.mSystemUiCallbacks.size() == 0) {
                KnoxCustomManagerService.this.isCallbackDied = true;
            }
        }
    }
}
