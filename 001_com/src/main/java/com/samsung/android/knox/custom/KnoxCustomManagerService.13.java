package com.samsung.android.knox.custom;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IBinder.DeathRecipient;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings.Global;
import android.provider.Settings.System;
import android.text.TextUtils.SimpleStringSplitter;
import android.text.TextUtils.StringSplitter;
import android.util.Log;
import android.util.Patterns;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.android.server.enterprise.storage.SettingNotFoundException;
import com.android.server.power.ShutdownThread;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class KnoxCustomManagerService extends IKnoxCustomManager.Stub implements EnterpriseServiceCallback {
    private boolean isCallbackDied;
    private final Context mContext;
    private EdmStorageProvider mEdmStorageProvider;
    private final KioskHandler mHandler;
    private LauncherConfigurationInternal mLauncherConfiguration;
    private Exception mPersistenceCause;
    private int mRegistedCount;
    private HashMap<Integer, IKnoxCustomManagerSystemUiCallback> mSystemUiCallbacks;

    class SystemUIAdapterCallbackDeathRecipient implements DeathRecipient {
        private int key;

        public SystemUIAdapterCallbackDeathRecipient(int k) {
            this.key = 0;
            this.key = k;
        }

        public void binderDied() {
            if (KnoxCustomManagerService.this.mSystemUiCallbacks != null) {
                if (KnoxCustomManagerService.this.mSystemUiCallbacks.containsKey(Integer.valueOf(this.key))) {
                    ((IKnoxCustomManagerSystemUiCallback) KnoxCustomManagerService.this.mSystemUiCallbacks.get(Integer.valueOf(this.key))).asBinder().unlinkToDeath(this, 0);
                    KnoxCustomManagerService.this.mSystemUiCallbacks.remove(Integer.valueOf(this.key));
                }
                if (KnoxCustomManagerService.this.mSystemUiCallbacks.size() == 0) {
                    KnoxCustomManagerService.this.isCallbackDied = true;
                }
            }
        }
    }

    public List<String> getUltraPowerSavingPackages() {
        Exception e;
        List<String> appList = new ArrayList<>();
        try {
            String appsFromDb = this.mEdmStorageProvider.getString(1000, "KNOX_CUSTOM", "upsmAppLists");
            if (appsFromDb != null && !appsFromDb.isEmpty()) {
                String[] names = appsFromDb.split(";");
                int nameCount = names.length;
                for (int i = 0; i < nameCount; i++) {
                    String name = names[i];
                    try {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("package name from DB is ");
                        stringBuilder.append(name);
                        Log.d("KnoxCustomManagerService", stringBuilder.toString());
                        appList.add(name);
                    } catch (Exception e2) {
                        e = e2;
                        this.mPersistenceCause = e;
                        appList.clear();
                        return appList;
                    }
                }
            }
        } catch (Exception e3) {
            e = e3;
            this.mPersistenceCause = e;
            appList.clear();
            return appList;
        }
        return appList;
    }

    public boolean getUnlockSimOnBootState() {
        boolean result = false;
        try {
            result = this.mEdmStorageProvider.getBoolean(1000, "KNOX_CUSTOM", "simUnlockOnBoot");
        } catch (SettingNotFoundException se) {
            this.mPersistenceCause = se;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getUnlockSimPin() {
        String simPin = null;
        enforceSystemPermission();
        try {
            simPin = this.mEdmStorageProvider.getString(1000, "KNOX_CUSTOM", "simUnlockPin");
        } catch (Exception e) {
            this.mPersistenceCause = e;
        }
        return simPin;
    }

    public int getUsbConnectionType() {
        int result = 0;
        long token = Binder.clearCallingIdentity();
        try {
            UsbManager manager = (UsbManager) this.mContext.getSystemService("usb");
            if (manager != null) {
                // Map the active USB function bits to a connection type
                long functions = manager.getCurrentFunctions();
                if ((4 & functions) != 0) {
                    result = 1;
                    Log.d("KnoxCustomManagerService", "getUsbConnectionType() is 1");
                } else if ((16 & functions) != 0) {
                    result = 2;
                    Log.d("KnoxCustomManagerService", "getUsbConnectionType() is 2");
                } else if ((8 & functions) != 0) {
                    result = 3;
                    Log.d("KnoxCustomManagerService", "getUsbConnectionType() is 3");
                } else if ((262144 & functions) != 0) {
                    result = 4;
                    Log.d("KnoxCustomManagerService", "getUsbConnectionType() is 4");
                } else if ((32 & functions) != 0) {
                    result = 5;
                    Log.d("KnoxCustomManagerService", "getUsbConnectionType() is 5");
                }
            }
        } catch (Exception e) {
            this.mPersistenceCause = e;
        } finally {
            Binder.restoreCallingIdentity(token);
        }
        return result;
    }

    public int getUsbConnectionTypeInternal() {
        try {
            return this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "usbConnectionType");
        } catch (SettingNotFoundException e) {
            this.mPersistenceCause = e;
            return 0;
        } catch (Exception e2) {
            e2.printStackTrace();
            return 0;
        }
    }

    public boolean getUsbMassStorageState() {
        if (getUsbNetStateInternal()) {
            return false;
        }
        try {
            return this.mEdmStorageProvider.getBoolean(1000, "KNOX_CUSTOM", "usbMassStorageStateIndependentSealed");
        } catch (SettingNotFoundException se) {
            this.mPersistenceCause = se;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public String getUsbNetAddress(int addressType) {
        String nacAddress = null;
        switch (addressType) {
            case 331:
                try {
                    nacAddress = this.mEdmStorageProvider.getString(1000, "KNOX_CUSTOM", "usbNetSource");
                    break;
                } catch (Exception e) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("getUsbNetAddress(sourceAddress) failed - persistence problem ");
                    stringBuilder.append(e);
                    Log.w("KnoxCustomManagerService", stringBuilder.toString());
                    break;
                }
            case 332:
                try {
                    nacAddress = this.mEdmStorageProvider.getString(1000, "KNOX_CUSTOM", "usbNetDest");
                    break;
                } catch (Exception e) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("getUsbNetAddress(destinationAddress) failed - persistence problem ");
                    stringBuilder.append(e);
                    Log.w("KnoxCustomManagerService", stringBuilder.toString());
                    break;
                }
            default:
                Log.w("KnoxCustomManagerService", "getUsbNetAddress() failed - invalid address type ");
                return "";
        }
        return nacAddress;
    }

    public boolean getUsbNetState() {
        Exception e;
        try {
            ConnectivityManager cm = (ConnectivityManager) this.mContext.getSystemService("connectivity");
            String[] tethered = cm.getTetheredIfaces();
            boolean usbSharing = false;
            for (String tether : tethered) {
                if (matchRegex(cm.getTetherableUsbRegexs(), tether)) {
                    usbSharing = true;
                }
            }
            return usbSharing;
        } catch (Exception e2) {
            e = e2;
            e.printStackTrace();
            return false;
        }
    }

    public boolean getUsbNetStateInternal() {
        boolean result = false;
        try {
            result = this.mEdmStorageProvider.getBoolean(1000, "KNOX_CUSTOM", "usbNetState");
            if (result) {
                if (System.getInt(this.mContext.getContentResolver(), "adb_enabled", 1) == 1) {
                    result = false;
                }
            }
        } catch (SettingNotFoundException se) {
            this.mPersistenceCause = se;
            result = false;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public int getUserInactivityTimeout() {
        int timeout = 0;
        try {
            timeout = System.getInt(this.mContext.getContentResolver(), "user_activity_timeout", 0);
            if (timeout > 0) {
                timeout /= 1000;
            }
            return timeout;
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("getUserInactivityTimeout() failed");
            stringBuilder.append(e);
            Log.w("KnoxCustomManagerService", stringBuilder.toString());
            return timeout;
        }
    }

    public int getVibrationIntensity(int definition) {
        int intensity = 0;
        switch (definition) {
            case 0:
                try {
                    intensity = System.getInt(this.mContext.getContentResolver(), "VIB_RECVCALL_MAGNITUDE", 5);
                    break;
                } catch (Exception e) {
                    this.mPersistenceCause = e;
                    break;
                }
            case 1:
                try {
                    intensity = System.getInt(this.mContext.getContentResolver(), "SEM_VIBRATION_NOTIFICATION_INTENSITY", 5);
                    break;
                } catch (Exception e2) {
                    this.mPersistenceCause = e2;
                    break;
                }
            case 2:
                try {
                    intensity = System.getInt(this.mContext.getContentResolver(), "VIB_FEEDBACK_MAGNITUDE", 5);
                    break;
                } catch (Exception e3) {
                    this.mPersistenceCause = e3;
                    break;
                }
        }
        return intensity;
    }

    public boolean getVolumeButtonRotationState() {
        boolean getState = false;
        try {
            return this.mEdmStorageProvider.getBoolean(1000, "KNOX_CUSTOM", "volumeButtonRotationState");
        } catch (SettingNotFoundException e) {
            this.mPersistenceCause = e;
            return getState;
        } catch (Exception e2) {
            e2.printStackTrace();
            return getState;
        }
    }

    public int getVolumeControlStream() {
        int stream = 0;
        try {
            return this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "volumeControlStream");
        } catch (SettingNotFoundException e) {
            this.mPersistenceCause = e;
            return stream;
        } catch (Exception e2) {
            e2.printStackTrace();
            return stream;
        }
    }

    public boolean getVolumeKeyAppState() {
        boolean state = false;
        try {
            return this.mEdmStorageProvider.getBoolean(1000, "KNOX_CUSTOM", "volumeKeyAppState");
        } catch (SettingNotFoundException e) {
            this.mPersistenceCause = e;
            return state;
        } catch (Exception e2) {
            e2.printStackTrace();
            return state;
        }
    }

    public List<String> getVolumeKeyAppsList() {
        List<String> list = null;
        try {
            String savedList = this.mEdmStorageProvider.getString(1000, "KNOX_CUSTOM", "volumeKeyAppsList");
            if (savedList != null) {
                list = new ArrayList<>();
                StringSplitter splitter = new SimpleStringSplitter(' ');
                splitter.setString(savedList);
                Iterator<String> it = splitter.iterator();
                while (it.hasNext()) {
                    list.add(it.next());
                }
            }
        } catch (Exception e) {
            this.mPersistenceCause = e;
        }
        return list;
    }

    public boolean getVolumePanelEnabledState() {
        boolean result = true;
        try {
            return this.mEdmStorageProvider.getBoolean(1000, "KNOX_CUSTOM", "volumePanelEnabledState");
        } catch (SettingNotFoundException e) {
            this.mPersistenceCause = e;
            return result;
        } catch (Exception e2) {
            e2.printStackTrace();
            return result;
        }
    }

    public int getWifiAutoSwitchDelay() {
        int wifiAutoSwitchDelay = -1;
        try {
            return this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "wifiAutoSwitchDelay");
        } catch (SettingNotFoundException e) {
            this.mPersistenceCause = e;
            return wifiAutoSwitchDelay;
        } catch (Exception e2) {
            e2.printStackTrace();
            return wifiAutoSwitchDelay;
        }
    }

    public boolean getWifiAutoSwitchState() {
        boolean result = false;
        try {
            return this.mEdmStorageProvider.getBoolean(1000, "KNOX_CUSTOM", "wifiAutoSwitchState");
        } catch (SettingNotFoundException e) {
            this.mPersistenceCause = e;
            return result;
        } catch (Exception e2) {
            e2.printStackTrace();
            return result;
        }
    }

    public int getWifiAutoSwitchThreshold() {
        int threshold = -1;
        try {
            return this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "wifiAutoSwitchThreshold");
        } catch (SettingNotFoundException e) {
            this.mPersistenceCause = e;
            return threshold;
        } catch (Exception e2) {
            e2.printStackTrace();
            return threshold;
        }
    }

    public boolean getWifiConnectionMonitorState() {
        boolean z = false;
        try {
            int result = Global.getInt(this.mContext.getContentResolver(), "wifi_watchdog_poor_network_test_enabled", 0);
            if (result != 0) {
                z = true;
            }
            return z;
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("getWifiConnectionMonitorState failed");
            stringBuilder.append(e);
            Log.w("KnoxCustomManagerService", stringBuilder.toString());
            return false;
        }
    }

    public int getWifiFrequencyBand() {
        return 0;
    }

    public int getWifiHotspotEnabledState() {
        int state = 0;
        try {
            int wifiApState = ((WifiManager) this.mContext.getSystemService("wifi")).getWifiApState();
            int wifiApState2 = wifiApState;
            if (wifiApState != 12) {
                if (wifiApState2 != 13) {
                    return 0;
                }
            }
            state = 1;
            return state;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return 0;
        }
    }

    public boolean getWifiState() {
        return false;
    }

    public int getZeroPageState() {
        int state = 1;
        try {
            if (this.mLauncherConfiguration.getSupplementServicePageVisibility()) {
                state = 2;
            } else {
                state = 3;
            }
            return state;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        }
    }

    public String hash(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(input.getBytes("UTF-8"), 0, input.length());
            return asHex(digest.digest());
        } catch (Exception e) {
            return input;
        }
    }

    public int isDexAutoOpenLastAppAllowed() {
        int isDexAutoOpenLastApp = -1;
        try {
            return this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "dexAutoOpenLastApp");
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("isDexAutoOpenLastAppAllowed() failed");
            stringBuilder.append(e);
            Log.w("KnoxCustomManagerService", stringBuilder.toString());
            return isDexAutoOpenLastApp;
        }
    }

    public void notifyToAddSystemService(String name, IBinder service) {
    }

    public void onAdminAdded(int i) {
    }

    public void onAdminRemoved(int i) {
    }

    public void onPreAdminRemoval(int i) {
    }

    public int powerOff() {
        int result;
        enforceSystemPermission();
        if (getEDM().getRestrictionPolicy().isPowerOffAllowed()) {
            try {
                new Thread(new Runnable() {
                    public void run() {
                        Looper.prepare();
                        long token = Binder.clearCallingIdentity();
                        ShutdownThread.systemShutdown(KnoxCustomManagerService.this.mContext);
                        Binder.restoreCallingIdentity(token);
                        Looper.loop();
                    }
                }).start();
                result = 0;
            } catch (Exception e) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("powerOff() failed ");
                stringBuilder.append(e);
                Log.w("KnoxCustomManagerService", stringBuilder.toString());
                result = -1;
            }
            return result;
        }
        Log.w("KnoxCustomManagerService", "powerOff() - eSDK Power Off disabled");
        return -7;
    }

    public boolean registerSystemUiCallback(IKnoxCustomManagerSystemUiCallback callback) {
        try {
            this.mRegistedCount++;
            this.mSystemUiCallbacks.put(Integer.valueOf(this.mRegistedCount), callback);
            callback.asBinder().linkToDeath(new SystemUIAdapterCallbackDeathRecipient(this.mRegistedCount), 0);
        } catch (Exception e) {
        }
        this.isCallbackDied = false;
        Message m = new Message();
        m.what = 3;
        this.mHandler.sendMessage(m);
        return true;
    }

    public int removeAutoCallNumber(String number) {
        if (this.mContext.getPackageManager().hasSystemFeature("android.hardware.telephony") || ((ConnectivityManager) this.mContext.getSystemService("connectivity")).isNetworkSupported(0)) {
            if (number != null) {
                if (!number.isEmpty()) {
                    if (Patterns.PHONE.matcher(number).matches()) {
                        boolean numberExist = false;
                        String saved_list = "";
                        int adminUid = enforceSystemPermission();
                        try {
                            String savedList = this.mEdmStorageProvider.getString(1000, "KNOX_CUSTOM", "autoCallNumberList");
                            if (!(savedList == null || savedList.isEmpty())) {
                                for (String number_conf : savedList.split(":")) {
                                    if (compareAutoCallNumbers(number_conf.split(",")[0], number)) {
                                        numberExist = true;
                                    } else {
                                        StringBuilder stringBuilder = new StringBuilder();
                                        stringBuilder.append(saved_list);
                                        stringBuilder.append(number_conf);
                                        stringBuilder.append(":");
                                        saved_list = stringBuilder.toString();
                                    }
                                }
                            }
                            if (!numberExist) {
                                return -54;
                            }
                            if (saved_list.length() != 0) {
                                saved_list = saved_list.substring(0, saved_list.length() - 1);
                            }
                            this.mEdmStorageProvider.putString(adminUid, "KNOX_CUSTOM", "autoCallNumberList", saved_list);
                            return 0;
                        } catch (Exception e) {
                            this.mPersistenceCause = e;
                            return -1;
                        }
                    }
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("removeAutoCallNumber() failed - invalid number: ");
                    stringBuilder2.append(number);
                    Log.w("KnoxCustomManagerService", stringBuilder2.toString());
                    return -50;
                }
            }
            Log.w("KnoxCustomManagerService", "removeAutoCallNumber() failed - number is null or empty");
            return -50;
        }
        return -6;
    }
}
