package com.samsung.android.knox.custom;

import com.android.internal.widget.LockscreenCredential;
import android.net.OemEthernetManager;
import android.os.OemBuild;
import android.app.OemUiModeManager;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.application.ApplicationPolicy;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.knox.EnterpriseDeviceManager;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import android.database.Cursor;
import android.net.wifi.WifiEnterpriseConfig;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import com.android.server.enterprise.storage.SettingNotFoundException;
import android.app.ActivityManagerNative;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.ServiceManager;
import com.android.internal.statusbar.IStatusBarService;
import java.util.Iterator;
import android.net.ConnectivityManager;
import android.os.Build.VERSION;
import android.provider.Settings.Global;
import android.provider.Settings.System;
import com.android.server.policy.PolicyControl;
import com.samsung.android.hardware.display.SemMdnieManager;
import com.samsung.android.knox.kiosk.KioskMode;
import android.graphics.Point;
import android.util.Patterns;
import com.samsung.android.emergencymode.SemEmergencyManager;
import java.io.BufferedWriter;
import java.io.FileWriter;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import java.io.PrintWriter;
import android.app.backup.IBackupManager;
import android.hardware.ConsumerIrManager;
import android.hardware.display.DisplayManager;
import android.net.EthernetManager;
import android.provider.Settings.Secure;
import com.android.server.LocalServices;
import com.samsung.android.desktopmode.DesktopModeManagerInternal;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import com.android.internal.widget.LockPatternUtils;
import android.text.TextUtils;
import com.samsung.android.desktopmode.SemDesktopModeManager;
import android.hardware.usb.UsbManager;
import android.os.IBinder.DeathRecipient;
import android.text.TextUtils.SimpleStringSplitter;
import android.text.TextUtils.StringSplitter;
import com.android.server.power.ShutdownThread;
import java.security.MessageDigest;
import android.telecom.Call;
import com.samsung.android.knox.incallui.TelecomAdapter;
import android.bluetooth.BluetoothAdapter;
import android.view.IWindowManager;
import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.feature.SemCscFeature;
import java.util.Collections;
import android.net.EthernetDevInfo;
import android.app.KeyguardManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import com.samsung.android.knox.lockscreen.LockscreenOverlay;
import com.samsung.android.app.SemMultiWindowManager;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.EnterpriseKnoxManager;
import com.samsung.android.knox.container.ContainerConfigurationPolicy;
import com.samsung.android.knox.container.KnoxContainerManager;
import android.media.RingtoneManager;
import com.android.internal.app.LocalePicker;
import java.util.Locale;
import java.util.StringTokenizer;
import android.hardware.usb.IUsbManager;
import android.hardware.usb.UsbDevice;

/**
 * Binder service for the Knox custom API. It keeps settings and launcher state, and posts
 * launcher, airplane-mode and system UI work to a private handler thread.
 */
public class KnoxCustomManagerService extends IKnoxCustomManager.Stub implements EnterpriseServiceCallback {
    private static final String ACTION_AIR_COMMAND_STATUS_CHANGED = "com.samsung.android.knox.intent.action.AIR_COMMAND_STATUS_CHANGED";
    private static final String ACTION_BIND_WIDGET = "com.sec.android.launcher.action.BIND_WIDGET";
    private static final String ACTION_BIND_WIDGET_LEGACY = "com.android.launcher.action.BIND_WIDGET";
    private static final String ACTION_CUSTOM_DEVICE_SPEAKER_ENABLED = "com.samsung.android.knox.intent.action.SET_DEVICE_SPEAKER_ENABLED";
    private static final String ACTION_KEYGUARD_REFRESH = "com.sec.android.keyguard.REFRESH";
    private static final String ACTION_QUICKSETTING_REFRESH = "com.sec.android.quicksetting.REFRESH";
    private static final String APPWIDGET_ID = "appWidgetId";
    private static final String AUTHORITY = "com.sec.android.app.launcher.settings";
    private static final String AUTHORITY_ZERO = "com.sec.android.app.launcher.providers.LauncherProvider";
    private static final String CELLX = "cellX";
    private static final String CELLY = "cellY";
    private static final String CONTAINER = "container";
    private static final int CONTAINER_DESKTOP = -100;
    private static final int CONTAINER_DESKTOP_ZERO = 0;
    private static final String CONTAINER_ID_ZERO = "containerId";
    private static final Uri CONTENT_URI;
    private static final Uri CONTENT_URI_ZERO;
    public static final int DB_UID = 1000;
    private static final int DOCK_SHORTCUT_CONTAINER_ID = -101;
    private static final int DOCK_SHORTCUT_CONTAINER_ID_ZERO = 1;
    private static final int ENABLE_PROKIOSK = 4;
    private static final String EXTRA_COMPONENT = "componentName";
    private static final char[] HEX_CHARS;
    private static final int HIDE_SEALED = 4;
    private static final String ICON = "icon";
    private static final String ICON_TYPE = "iconType";
    private static final String ID = "_id";
    private static final String INTENT = "intent";
    private static final int INVALID_STATUS_BAR_VALUE = -1;
    private static final String ITEM_TYPE = "itemType";
    private static final int ITEM_TYPE_APPLICATION = 0;
    private static final int ITEM_TYPE_APPLICATION_ZERO = 1;
    private static final int ITEM_TYPE_FILE = 1;
    private static final int ITEM_TYPE_FILE_ZERO = 2;
    private static final int ITEM_TYPE_FOLDER = 2;
    private static final int ITEM_TYPE_FOLDER_ZERO = 3;
    private static final String KEYBOARD_PREDICTION_OFF_STATE = "0";
    private static final String KEYBOARD_PREDICTION_ON = "prediction_on";
    private static final String KEYBOARD_PREDICTION_ON_STATE = "1";
    private static final String KEYBOARD_SETTING_DISABLE_STATE = "0";
    private static final String KEYBOARD_SETTING_ENABLE = "keyboard_setting_enable";
    private static final String KEYBOARD_SETTING_ENABLE_STATE = "1";
    private static final String KNOX_CUSTOM_DEX_PERMISSION = "com.samsung.android.knox.permission.KNOX_CUSTOM_DEX";
    private static final String KNOX_CUSTOM_FORCE_OTG_CHARGING_SYSFS_PATH = "/sys/class/power_supply/battery/knox_custom_force_otg_charging";
    private static final String KNOX_CUSTOM_FORCE_USB_CHARGING_SYSFS_PATH = "/sys/class/power_supply/battery/knox_custom_force_usb_charging";
    public static final String KNOX_CUSTOM_MANAGER_SERVICE = "knoxcustom";
    private static final String KNOX_CUSTOM_PROKIOSK_PERMISSION_LEGACY = "com.sec.enterprise.knox.permission.CUSTOM_PROKIOSK";
    private static final String KNOX_CUSTOM_PROKIOSK_PERMISSION_ONESDK = "com.samsung.android.knox.permission.KNOX_CUSTOM_PROKIOSK";
    private static final String KNOX_CUSTOM_SEALEDMODE_PERMISSION_LEGACY = "com.sec.enterprise.knox.permission.CUSTOM_SEALEDMODE";
    private static final String KNOX_CUSTOM_SEALEDMODE_PERMISSION_ONESDK = "com.samsung.android.knox.permission.KNOX_CUSTOM_SEALEDMODE";
    private static final String KNOX_CUSTOM_SETTING_PERMISSION_LEGACY = "com.sec.enterprise.knox.permission.CUSTOM_SETTING";
    private static final String KNOX_CUSTOM_SETTING_PERMISSION_ONESDK = "com.samsung.android.knox.permission.KNOX_CUSTOM_SETTING";
    private static final String KNOX_CUSTOM_SYSTEM_PERMISSION_LEGACY = "com.sec.enterprise.knox.permission.CUSTOM_SYSTEM";
    private static final String KNOX_CUSTOM_SYSTEM_PERMISSION_ONESDK = "com.samsung.android.knox.permission.KNOX_CUSTOM_SYSTEM";
    private static final String KNOX_DEX_PERMISSION = "com.samsung.android.knox.permission.KNOX_DEX";
    private static final long KNOX_ID = 200;
    private static final String LAUNCHER_PACKAGE = "com.sec.android.app.launcher";
    private static final String PARAMETER_NOTIFY = "Notify";
    private static final String PROVIDER = "content://com.sec.android.app.launcher.settings/favorites";
    private static final String PROVIDER_ZERO = "content://com.sec.android.app.launcher.providers.LauncherProvider/favorites";
    private static final String SAMSUNG_KEYPAD_SETTINGS_PROVIDER = "content://com.sec.android.inputmethod.implement.setting.provider.KeyboardSettingsProvider";
    private static final String SBROWSER_CHAMELEON_PACKAGE_NAME = "com.sec.android.app.sbrowser";
    private static final String SBROWSER_CHAMELEON_SET_HOMEPAGE_URL = "android.intent.action.CSC_BROWSER_SET_HOMEPAGE";
    private static final String SBROWSER_CSC_PACKAGE_NAME = "com.samsung.sec.android.application.csc";
    private static final String SBROWSER_CSC_UPDATE_HOME_URL = "com.samsung.intent.action.CSC_UPDATE_HOMEURL";
    private static final String SCREEN = "screen";
    private static final String SEALED_STATUS_BAR_CLOCK_STATE = "sealedStatusBarClockState";
    private static final String SEALED_STATUS_BAR_ICONS_STATE = "sealedStatusBarIconsState";
    private static final String SEALED_STATUS_BAR_STATE = "sealedStatusBarMode";
    private static final int SHORTCUT_INFOLDER = 0;
    private static final String SHORTCUT_TITLE = "title";
    private static final String SHOW = "show";
    private static final String SPANX = "spanX";
    private static final String SPANY = "spanY";
    private static final String TABLE_FAVORITES = "favorites";
    private static final String TAG = "KnoxCustomManagerService";
    static final String[] dependencyPackages;
    private static BroadcastReceiver mBootReceiver = null;
    private static boolean mForceLcdBacklightOffEnabled;
    private static boolean mIsDesktopMode;
    private static BroadcastReceiver mKnoxCustomReceiver = null;
    private static int mLockScreenOverrideMode = 0;
    private static boolean mSetupCompleted = false;
    private static boolean mUsbPlugged;
    private static boolean mWifiConfigure;
    private static boolean mWifiEap;
    private static String mWifiPassword;
    private static String mWifiSSID;
    private static String mWifiUsername;
    private final boolean DEBUG;
    private final int KNOX_INITIALISE_SYSTEM_UI_MESSAGE;
    private final int KNOX_UPDATE_FLIGHT_MODE;
    private final int KNOX_UPDATE_HOME_SCREEN_MESSAGE;
    private final String carrierId;
    private final String customBootDirectory;
    private final String efsPropertyPath;
    private boolean isCallbackDied;
    private final boolean isNotSupported;
    private boolean mAmericanoUI;
    private ApplicationPolicy mAppPolicy;
    private final Context mContext;
    private DeXLauncherConfigurationInternal mDeXLauncherConfiguration;
    private EnterpriseDeviceManager mEDM;
    private EdmStorageProvider mEdmStorageProvider;
    private int mFlag;
    private boolean mGraceUI;
    private boolean mGraceUIGraceView;
    private final KioskHandler mHandler;
    private final HandlerThread mHandlerThread;
    private boolean mIsTablet;
    private String mKey;
    private boolean mKnoxCustomCurtainModeIsRunning;
    private LauncherConfigurationInternal mLauncherConfiguration;
    private Exception mPersistenceCause;
    private boolean mPhoneStatusBarInit;
    private int mRegistedCount;
    private HashMap<Integer, IKnoxCustomManagerSystemUiCallback> mSystemUiCallbacks;
    private Context mTempContext;
    private IBinder mToken;
    private final int maxDelay;
    private final String salesCode;

    class KioskHandler extends Handler {
        public KioskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The message codes match the constants set in the constructor: 1 closes the launcher,
            // 2 broadcasts airplane mode on, and 3 sets up the system UI.
            if (msg.what == 1) {
                KnoxCustomManagerService.this.closeLauncherApp();
            } else if (msg.what == 2) {
                Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
                intent.addFlags(536870912);
                intent.putExtra("state", true);
                KnoxCustomManagerService.this.mContext.sendBroadcastAsUser(intent, new UserHandle(-2));
            } else if (msg.what == 3 && KnoxCustomManagerService.this.mPhoneStatusBarInit) {
                KnoxCustomManagerService.this.initialiseSystemUi();
            }
        }
    }

    static {
        mWifiConfigure = false;
        mWifiEap = false;
        mWifiSSID = null;
        mWifiUsername = null;
        mWifiPassword = null;
        mForceLcdBacklightOffEnabled = true;
        mUsbPlugged = false;
        mIsDesktopMode = false;
        HEX_CHARS = "0123456789abcdef".toCharArray();
        dependencyPackages = new String[]{"com.samsung.android.app.cocktailbarservice",
                "com.samsung.android.app.appsedge", "com.samsung.android.app.taskedge",
                "com.samsung.android.service.peoplestripe", "com.samsung.android.bixby.agent",
                "com.samsung.android.bixby.bridge", "com.samsung.android.bixby.es.globalaction",
                "com.samsung.android.bixby.voiceinput", "com.samsung.android.bixby.wakeup",
                "com.samsung.android.bixby.plmsync", "com.samsung.android.app.spage"};
        // The Notify=true query parameter is part of the URI given to the launcher provider.
        CONTENT_URI = Uri.parse("content://com.sec.android.app.launcher.settings/favorites?Notify=true");
        CONTENT_URI_ZERO = Uri.parse("content://com.sec.android.app.launcher.providers.LauncherProvider/favorites?Notify=true");
    }

    public KnoxCustomManagerService(Context context) {
        this.DEBUG = false;
        this.KNOX_UPDATE_HOME_SCREEN_MESSAGE = 1;
        this.KNOX_UPDATE_FLIGHT_MODE = 2;
        this.KNOX_INITIALISE_SYSTEM_UI_MESSAGE = 3;
        this.mAppPolicy = null;
        this.mToken = new Binder();
        this.mEDM = null;
        this.mLauncherConfiguration = null;
        this.mDeXLauncherConfiguration = null;
        this.mFlag = 0;
        this.mKey = "key_knoxcustommanagerservice";
        this.mPhoneStatusBarInit = false;
        this.customBootDirectory = "/data/b2b";
        this.efsPropertyPath = "/efs/knoxcustom";
        this.maxDelay = Integer.MAX_VALUE;
        this.salesCode = SystemProperties.get("ro.csc.sales_code");
        this.carrierId = SystemProperties.get("ro.boot.carrierid");
        // This is a substring test on the joined list, not an exact match, so any part of the list
        // counts as contained.
        this.isNotSupported = "ATT/AIO/CRI/VZW/TMB/TMK/USC/LRA/ACG/SPR/BST/VMU/XAS/XAR/MTR/SPT/CSP/BNN/TFN/TFV/TFO/TFA/CCT/XAA"
                .contains(this.salesCode);
        this.mEdmStorageProvider = null;
        this.mIsTablet = false;
        this.mAmericanoUI = false;
        this.mGraceUI = false;
        this.mGraceUIGraceView = false;
        this.mKnoxCustomCurtainModeIsRunning = false;
        this.mSystemUiCallbacks = new HashMap<>();
        this.mRegistedCount = 0;
        this.isCallbackDied = true;
        this.mPersistenceCause = null;
        this.mContext = context;
        this.mEdmStorageProvider = new EdmStorageProvider(this.mContext);
        this.mLauncherConfiguration = new LauncherConfigurationInternal(this.mContext);
        this.mDeXLauncherConfiguration = new DeXLauncherConfigurationInternal(this.mContext);
        // Handler work runs on this dedicated thread, off the binder threads that call in.
        this.mHandlerThread = new HandlerThread(TAG);
        this.mHandlerThread.start();
        this.mHandler = new KioskHandler(this.mHandlerThread.getLooper());
        String characteristics = SystemProperties.get("ro.build.characteristics");
        this.mIsTablet = characteristics != null && characteristics.contains("tablet");
        String scafe = SystemProperties.get("ro.build.scafe");
        if (scafe.equals("americano") || scafe.equals("mocha")) {
            this.mAmericanoUI = true;
        }
        if (!this.mAmericanoUI) {
            String scafeVersion = SystemProperties.get("ro.build.scafe.version");
            try {
                int year = Integer.parseInt(scafeVersion.substring(0, 4));
                String revision = scafeVersion.substring(4);
                // The first four characters are read as a year and the rest as a revision. "2016A"
                // keeps the defaults, while "2016B" and "2017A" both turn on the Grace UI. A value
                // shorter than four characters or with a non-numeric year throws and leaves every
                // flag false.
                if ((year == 2016 && !revision.equals("A")) || year > 2016) {
                    this.mGraceUI = true;
                    // The Grace view follows the Grace UI except on the VZW sales code.
                    this.mGraceUIGraceView = !"VZW".equals(this.salesCode);
                }
            } catch (Exception e) {
                // version property missing or malformed: keep the defaults
            }
        }
        registerBootReceiver();
        // These flags are static, so the setup state read here is shared by every instance.
        mSetupCompleted = Settings.Secure.getInt(this.mContext.getContentResolver(), "user_setup_complete", 0) != 0;
        // Before setup completes, any leftover boot flag file is removed. The directory is made
        // owner-writable first so that the delete can succeed.
        if (!mSetupCompleted) {
            File customBootDir = new File(java.lang.System.getProperty("program.root", "") + "/efs/knoxcustom");
            File bootFlagFile = new File(java.lang.System.getProperty("program.root", "") + "/efs/knoxcustom/KnoxCustomBootEnable.txt");
            if (bootFlagFile.exists()) {
                customBootDir.setWritable(true, true);
                bootFlagFile.delete();
            }
            setForceAutoStartUpState(0);
        }
    }

    private String asHex(byte[] buf) {
        // Two hex characters per input byte, so a 16-byte buffer becomes a 32-character string.
        char[] chars = new char[(buf.length * 2)];
        for (int i = 0; i < buf.length; i++) {
            // Masking with 240 before the unsigned shift keeps a negative byte from sign-extending
            // into the index. A byte of -81 (0xAF) gives 'a' here and 'f' below.
            chars[i * 2] = HEX_CHARS[(buf[i] & 240) >>> 4];
            chars[(i * 2) + 1] = HEX_CHARS[buf[i] & 15];
        }
        return new String(chars);
    }

    private boolean checkDotString(String value) {
        boolean result = true;
        if (value == null) {
            return false;
        }
        if (!value.contains(".")) {
            return false;
        }
        if (value.contains(" ")) {
            return false;
        }
        // A leading or trailing dot is rejected, so "a.b" passes but ".ab" and "ab." do not. A
        // null value, a value with no dot, or any space also fails.
        if (value.startsWith(".") || value.endsWith(".")) {
            result = false;
        }
        return result;
    }

    private boolean checkIpAddressString(String value) {
        if (value == null) {
            return false;
        }
        String[] ipNumber = value.split("\\.");
        if (ipNumber.length != 4) {
            return false;
        }
        // String.split drops trailing empty strings, so "1.2.3.4." still yields four parts; this
        // check is what rejects the trailing dot.
        if (value.endsWith(".")) {
            return false;
        }
        for (String n : ipNumber) {
            try {
                if (n.length() <= 3) {
                    // An empty part such as in "1..2.3" makes parseInt throw and is rejected by
                    // the catch. A sign is caught too: "-1" passes the length test but fails the
                    // range check.
                    int octet = Integer.parseInt(n);
                    if (octet < 0 || octet > 255) {
                        return false;
                    }
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Applies the same rules as checkDotString to package names.
     */
    private boolean checkPackageDots(String value) {
        boolean valid = true;
        if (value == null) {
            return false;
        }
        if (!value.contains(".")) {
            return false;
        }
        if (value.contains(" ")) {
            return false;
        }
        if (value.startsWith(".") || value.endsWith(".")) {
            valid = false;
        }
        return valid;
    }

    private boolean checkPackageName(String packageName) {
        if (!checkPackageDots(packageName)) {
            return false;
        }
        String[] packageInfo = getPackageComponents(packageName);
        // The package name needs a non-empty first component as well as passing the dot rules.
        if (packageInfo[0] == null || packageInfo[0].isEmpty()) {
            return false;
        }
        return true;
    }

    private boolean checkSupportForBootingAndShuttingDownAnimation() {
        // Returns false only when the sales code and carrier ID are both present, the carrier ID
        // is neither XAA nor N14, and the sales code is in the unsupported list. Any missing
        // property counts as supported.
        if (!(this.salesCode == null || this.salesCode.isEmpty() || this.carrierId == null || this.carrierId.isEmpty() || "XAA".equals(this.carrierId) || "N14".equals(this.carrierId) || !this.isNotSupported)) {
            return false;
        }
        return true;
    }

    private void closeLauncherApp() {
        // Clearing the calling identity makes the force-stop run as this service and not as the
        // binder caller.
        long identity = Binder.clearCallingIdentity();
        ((ActivityManager) this.mContext.getSystemService("activity")).forceStopPackage(LAUNCHER_PACKAGE);
        Binder.restoreCallingIdentity(identity);
    }

    private void closeSettingsApp() {
        long identity = Binder.clearCallingIdentity();
        ((ActivityManager) this.mContext.getSystemService("activity")).forceStopPackage("com.android.settings");
        // After Settings is stopped, both refresh broadcasts are sent so quick settings redraw
        // with the current policy state.
        Intent intent = new Intent("com.sec.android.quicksetting.REFRESH");
        this.mContext.sendBroadcastAsUser(intent, new UserHandle(-2));
        intent = new Intent("com.samsung.android.knox.intent.action.QUICKSETTING_REFRESH_INTERNAL");
        this.mContext.sendBroadcastAsUser(intent, new UserHandle(-2));
        Binder.restoreCallingIdentity(identity);
    }

    private boolean compareAutoCallNumbers(String num1, String num2) {
        // Null or empty numbers never match, even when both are empty.
        if (num1 == null || num2 == null || num1.isEmpty() || num2.isEmpty()) {
            return false;
        }
        // Formatting is stripped before comparing, so "(555) 123-4567" and "5551234567" compare as
        // equal.
        return PhoneNumberUtils.compare(PhoneNumberUtils.normalizeNumber(num1), PhoneNumberUtils.normalizeNumber(num2));
    }

    /**
     * Adds the SSID as a new saved network, or raises an existing one to the top priority, then
     * reconnects. Any exception is logged and the network state is left as it was at that point.
     */
    private void configureWifi(Context context, String SSID, String password) {
        WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
        int maxPriority = 0;
        boolean newNetwork = true;
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        try {
            if (configuredNetworks != null) {
                for (WifiConfiguration config : configuredNetworks) {
                    if (maxPriority < config.priority) {
                        maxPriority = config.priority;
                    }
                    // Saved SSIDs are kept in double quotes, so the bare SSID argument is quoted
                    // before comparing.
                    if (config.SSID != null && config.SSID.equals("\"" + SSID + "\"")) {
                        newNetwork = false;
                    }
                }
            }
            if (newNetwork) {
                WifiConfiguration _wifiConfig = new WifiConfiguration();
                _wifiConfig.SSID = "\"" + SSID + "\"";
                // With no password the network is saved without a pre-shared key; otherwise the
                // quoted password becomes the pre-shared key.
                if (password == null || password.length() <= 0) {
                    _wifiConfig.allowedKeyManagement.set(0);
                } else {
                    _wifiConfig.preSharedKey = "\"" + password + "\"";
                    _wifiConfig.allowedKeyManagement.set(1);
                }
                // One above the highest saved priority, so the new network ranks first. With saved
                // priorities 3 and 7 it gets 8.
                _wifiConfig.priority = maxPriority + 1;
                int newId = wifiManager.addNetwork(_wifiConfig);
                wifiManager.saveConfiguration();
                // Disconnecting first and enabling with the second argument true makes the device
                // move to this network instead of staying on the current one.
                wifiManager.disconnect();
                wifiManager.enableNetwork(newId, true);
                wifiManager.reconnect();
                return;
            }
            // This loop is reached only when a saved network matched, so the list is non-null
            // here. The matching entry is moved to the top priority and connected.
            for (WifiConfiguration config2 : configuredNetworks) {
                if (config2.SSID != null && config2.SSID.equals("\"" + SSID + "\"")) {
                    config2.priority = maxPriority + 1;
                    wifiManager.updateNetwork(config2);
                    wifiManager.disconnect();
                    wifiManager.enableNetwork(config2.networkId, true);
                    wifiManager.reconnect();
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Warning: could not configureWifi: " + e);
        }
    }


    private void configureWifi(Context context, String SSID, String username, String password) {
        WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
        boolean addNetwork = true;
        int priority = 0;
        List<WifiConfiguration> existingNetworks = wifiManager.getConfiguredNetworks();
        try {
            if (existingNetworks != null) {
                // Walk every network so that the highest existing priority is found
                for (WifiConfiguration existNetwork : existingNetworks) {
                    if (priority < existNetwork.priority) {
                        priority = existNetwork.priority;
                    }
                    // Configured networks keep their SSID wrapped in double quotes, so the plain
                    // SSID is quoted before comparing.
                    if (existNetwork.SSID != null && existNetwork.SSID.equals("\"" + SSID + "\"")) {
                        addNetwork = false;
                    }
                }
            }
            int networkId;
            if (addNetwork) {
                WifiEnterpriseConfig enterpriseConfig = new WifiEnterpriseConfig();
                enterpriseConfig.setIdentity(username);
                enterpriseConfig.setPassword(password);
                enterpriseConfig.setEapMethod(0);
                WifiConfiguration config = new WifiConfiguration();
                config.SSID = SSID;
                config.allowedKeyManagement.set(2);
                config.allowedKeyManagement.set(3);
                config.enterpriseConfig = enterpriseConfig;
                // The new network ranks one above the highest existing priority, e.g. highest 5
                // gives 6; with no networks it gets 1.
                config.priority = priority + 1;
                networkId = wifiManager.addNetwork(config);
                wifiManager.saveConfiguration();
                wifiManager.disconnect();
                // Passing true disables the other networks, so after the disconnect the reconnect
                // goes to this network.
                wifiManager.enableNetwork(networkId, true);
                wifiManager.reconnect();
                return;
            }
            // Reached only when a match was found above, so the list is not null here.
            for (WifiConfiguration existNetwork2 : existingNetworks) {
                if (existNetwork2.SSID != null && existNetwork2.SSID.equals("\"" + SSID + "\"")) {
                    // Every network with a matching SSID is raised and reconnected, not just the
                    // first.
                    existNetwork2.priority = priority + 1;
                    wifiManager.updateNetwork(existNetwork2);
                    wifiManager.disconnect();
                    wifiManager.enableNetwork(existNetwork2.networkId, true);
                    wifiManager.reconnect();
                }
            }
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "Warning: could not configureWifi: " + e);
        }
    }


    /**
     * The given file lists one path per line. Each listed path that exists is deleted, and then
     * the list file itself.
     */
    private void deleteExistingFile(File file) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            // Each line of the list file is the path of a file to delete
            while (true) {
                String currentLine = br.readLine();
                if (currentLine == null) {
                    break;
                }
                File existFile = new File(currentLine);
                if (existFile.exists()) {
                    existFile.delete();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The list file is removed even when reading it failed part way.
        if (file != null) {
            file.delete();
        }
    }


    /**
     * Deletes every launcher item whose container equals id. The old and new providers name the
     * container column differently and use different delete URIs.
     */
    private void deleteFolderItems(Uri uri, long id, boolean oldVersion) {
        Cursor c = this.mContext.getContentResolver().query(uri, null, null, null, null);
        if (c != null) {
            boolean restartRequired = false;
            int idIndex = c.getColumnIndex("_id");
            long itemId = 0;
            int containerIndex = 0;
            if (oldVersion) {
                containerIndex = c.getColumnIndex("containerId");
            } else {
                containerIndex = c.getColumnIndex("container");
            }
            while (c.moveToNext()) {
                itemId = c.getLong(idIndex);
                // The container is read as an int and widened before comparing with the long id.
                if (id == ((long) c.getInt(containerIndex))) {
                    String idPath;
                    if (oldVersion) {
                        idPath = "content://com.sec.android.app.launcher.providers.LauncherProvider/favorites";
                    } else {
                        idPath = "content://com.sec.android.app.launcher.settings/favorites";
                    }
                    this.mContext.getContentResolver().delete(Uri.parse(idPath + "/" + itemId + "?" + "Notify" + "=true"), null, null);
                }
            }
            if (restartRequired) {
                this.mContext.getContentResolver().notifyChange(uri, null);
            }
            c.close();
        }
    }


    /**
     * Deletes the first item whose cells cover (gridX, gridY) on the given screen. The old
     * provider keeps the screen in containerId.
     */
    private void deleteShortcutAtPosition(Uri uri, int gridX, int gridY, int screen, boolean oldVersion) {
        Cursor cursor = this.mContext.getContentResolver().query(uri, null, null, null, null);
        int idIndex = cursor.getColumnIndex("_id");
        int containerIndex = cursor.getColumnIndex("container");
        int screenIndex;
        if (oldVersion) {
            screenIndex = cursor.getColumnIndex("containerId");
        } else {
            screenIndex = cursor.getColumnIndex("screen");
        }
        int cellXIndex = cursor.getColumnIndex("cellX");
        int cellYIndex = cursor.getColumnIndex("cellY");
        int spanXIndex = cursor.getColumnIndex("spanX");
        int spanYIndex = cursor.getColumnIndex("spanY");
        String itemWhereClause = null;
        while (cursor.moveToNext()) {
            int itemId = cursor.getInt(idIndex);
            int itemContainer = cursor.getInt(containerIndex);
            int itemScreen = cursor.getInt(screenIndex);
            int itemCellX = cursor.getInt(cellXIndex);
            int itemCellY = cursor.getInt(cellYIndex);
            int itemSpanX = cursor.getInt(spanXIndex);
            int itemSpanY = cursor.getInt(spanYIndex);
            // The container value that marks a matching item is 0 for the old provider and -100 otherwise
            if ((oldVersion || itemContainer != -100) && (!oldVersion || itemContainer != 0)
                    || itemScreen != screen
                    || gridX < itemCellX || gridX > (itemCellX + itemSpanX) - 1
                    || gridY < itemCellY || gridY > (itemCellY + itemSpanY) - 1) {
                continue;
            }
            itemWhereClause = "_id=" + itemId;
            // Only the first covering item is deleted.
            break;
        }
        cursor.close();
        if (itemWhereClause != null) {
            this.mContext.getContentResolver().delete(uri, itemWhereClause, null);
        }
    }


    /**
     * Never returns null. Malformed bytes yield an empty list, because nothing is added before the
     * array is read.
     */
    private ArrayList<PowerItem> deserializeObject(byte[] data) {
        ArrayList<PowerItem> arrayList = new ArrayList<>();
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the position at the end of the data, so it is reset before
            // reading.
            parcel.setDataPosition(0);
            PowerItem[] p = parcel.createTypedArray(PowerItem.CREATOR);
            for (PowerItem pi : p) {
                arrayList.add(pi);
            }
        } catch (Exception e) {
            Log.e("deserializeObject", e.getMessage());
        } finally {
            parcel.recycle();
        }
        return arrayList;
    }


    /**
     * Returns null when the bytes cannot be read as a StatusbarIconItem.
     */
    private StatusbarIconItem deserializeStatusbarIconItem(byte[] data) {
        Parcel parcel = Parcel.obtain();
        StatusbarIconItem item = null;
        try {
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            item = (StatusbarIconItem) parcel.readValue(StatusbarIconItem.class.getClassLoader());
            return item;
        } catch (Exception e) {
            Log.e("deserializeStatusbarIconItem", e.getMessage());
            return null;
        } finally {
            parcel.recycle();
        }
    }


    /**
     * Throws SecurityException when the caller lacks the permission. The returned value is
     * constant.
     */
    private int enforceCustomDexPermission() throws SecurityException {
        getEDM().enforceActiveAdminPermission(new ArrayList(Arrays.asList(new String[]{"com.samsung.android.knox.permission.KNOX_CUSTOM_DEX"})));
        return 1000;
    }


    private int enforceKnoxDexPermission() throws SecurityException {
        getEDM().enforceActiveAdminPermission(new ArrayList(Arrays.asList(new String[]{"com.samsung.android.knox.permission.KNOX_DEX"})));
        return 1000;
    }


    /**
     * The ProKiosk permissions are tried first. If that check throws, the system permissions are
     * required instead, and a second SecurityException reaches the caller.
     */
    private int enforceProKioskOrSystemPermission() throws SecurityException {
        try {
            getEDM().enforceActiveAdminPermission(new ArrayList(Arrays.asList(new String[]{"com.samsung.android.knox.permission.KNOX_CUSTOM_PROKIOSK", "com.sec.enterprise.knox.permission.CUSTOM_PROKIOSK"})));
        } catch (SecurityException e) {
            getEDM().enforceActiveAdminPermission(new ArrayList(Arrays.asList(new String[]{"com.samsung.android.knox.permission.KNOX_CUSTOM_SYSTEM", "com.sec.enterprise.knox.permission.CUSTOM_SYSTEM"})));
        }
        return 1000;
    }


    /**
     * Falls back to the sealed mode permissions when the ProKiosk check throws.
     */
    private int enforceProKioskPermission() throws SecurityException {
        try {
            getEDM().enforceActiveAdminPermission(new ArrayList(Arrays.asList(new String[]{"com.samsung.android.knox.permission.KNOX_CUSTOM_PROKIOSK", "com.sec.enterprise.knox.permission.CUSTOM_PROKIOSK"})));
        } catch (SecurityException e) {
            getEDM().enforceActiveAdminPermission(new ArrayList(Arrays.asList(new String[]{"com.samsung.android.knox.permission.KNOX_CUSTOM_SEALEDMODE", "com.sec.enterprise.knox.permission.CUSTOM_SEALEDMODE"})));
        }
        return 1000;
    }


    private int enforceSettingPermission() throws SecurityException {
        getEDM().enforceActiveAdminPermission(new ArrayList(Arrays.asList(new String[]{"com.samsung.android.knox.permission.KNOX_CUSTOM_SETTING", "com.sec.enterprise.knox.permission.CUSTOM_SETTING"})));
        return 1000;
    }


    private int enforceSystemPermission() throws SecurityException {
        getEDM().enforceActiveAdminPermission(new ArrayList(Arrays.asList(new String[]{"com.samsung.android.knox.permission.KNOX_CUSTOM_SYSTEM", "com.sec.enterprise.knox.permission.CUSTOM_SYSTEM"})));
        return 1000;
    }


    /**
     * Returns null if the directory cannot be created. Permissions are applied only to a directory
     * created here, not to one that already exists.
     */
    private File existedOrCreatedB2BDirectory() {
        File customDir = new File(java.lang.System.getProperty("program.root", "") + "/data/b2b");
        if (!customDir.exists()) {
            if (customDir.mkdirs()) {
                setPermission(customDir);
            } else {
                Log.d("KnoxCustomManagerService", "/data/b2b directory creating fail");
                return null;
            }
        }
        return customDir;
    }


    /**
     * Copies the descriptor's content to targetFile in 1024-byte chunks. Returns true only after
     * the whole stream was copied, and only then makes the target world readable.
     */
    private boolean fileCopy(ParcelFileDescriptor pFD, String targetFile) {
        boolean result = false;
        FileInputStream fileInput = null;
        FileOutputStream fileOutput = null;
        try {
            File target = new File(targetFile);
            FileDescriptor originFD = pFD.getFileDescriptor();
            fileInput = new FileInputStream(originFD);
            // Opening the output creates or truncates the target before the descriptor is checked.
            fileOutput = new FileOutputStream(target);
            if (originFD != null) {
                byte[] buf = new byte[1024];
                while (true) {
                    int bytesRead = fileInput.read(buf, 0, buf.length);
                    if (bytesRead == -1) {
                        break;
                    }
                    fileOutput.write(buf, 0, bytesRead);
                }
                result = true;
                setPermissionWorldReadable(target);
            } else {
                Log.d("KnoxCustomManagerService", "originFD is null");
            }
        } catch (Exception e) {
            Log.e("KnoxCustomManagerService", e.getMessage());
        } finally {
            try {
                fileInput.close();
                fileOutput.close();
            } catch (Exception e2) {
                Log.e("KnoxCustomManagerService", e2.getMessage());
            }
        }
        return result;
    }


    /**
     * Copies source to destination byte-for-byte and makes the copy world-readable. Returns true
     * only when the copy finished; a missing source or any error returns false.
     */
    private boolean fileCopy(String source, String destination) {
        boolean copied = false;
        File sourceFile = new File(source);
        File destinationFile = new File(destination);
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        byte[] buffer = new byte[1024];
        try {
            if (sourceFile.exists()) {
                byte[] sourceBuffer = new byte[1024];
                fileInputStream = new FileInputStream(sourceFile);
                fileOutputStream = new FileOutputStream(destinationFile);
                while (true) {
                    int length = fileInputStream.read(sourceBuffer, 0, sourceBuffer.length);
                    if (length == -1) {
                        break;
                    }
                    fileOutputStream.write(sourceBuffer, 0, length);
                }
                // Permission is changed only after all bytes are written.
                setPermissionWorldReadable(destinationFile);
                copied = true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return copied;
    }


    // Returns the trimmed last segment of a '/'-separated path.
    private String filePathSplit(String path) {
        String result = "";
        if (path == null || path.isEmpty()) {
            return result;
        }
        // Trailing empty parts are dropped by split, so "a/b/" gives "b" and " /x/y.png " gives
        // "y.png".
        for (String name : path.split("\\/")) {
            result = name.trim();
        }
        return result;
    }


    private String getAutoCallNumberRecord(String number) {
        try {
            String records = this.mEdmStorageProvider.getString(1000, "KNOX_CUSTOM", "autoCallNumberList");
            if (records == null || records.isEmpty()) {
                return null;
            }
            // Records are ':'-separated, and the first ','-separated field of each is the number.
            // The first matching record is returned whole.
            for (String record : records.split(":")) {
                if (compareAutoCallNumbers(record.split(",")[0], number)) {
                    return record;
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Maps a DeX launcher result to this service's result code. -6/-3 and -5/-2 each collapse to
     * one value, and anything unlisted becomes 0.
     */
    private int getDeXLauncherConfigurationResult(int result) {
        switch (result) {
            case -100:
                return -4;
            case -6:
            case -3:
                return -54;
            case -5:
            case -2:
                return -1;
            case -4:
                return -50;
            case -1:
                return -6;
            default:
                return 0;
        }
    }


    /**
     * Looked up on first use and cached. A null lookup is retried on the next call.
     */
    private EnterpriseDeviceManager getEDM() {
        if (this.mEDM == null) {
            this.mEDM = (EnterpriseDeviceManager) this.mContext.getSystemService("enterprise_policy_new");
        }
        return this.mEDM;
    }


    /**
     * An absent setting gives 0 and is recorded in mPersistenceCause. Other errors also give 0 but
     * are only printed.
     */
    private int getKeyboardModeInternal() {
        int ret = 0;
        try {
            return this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "keyboardMode");
        } catch (SettingNotFoundException e) {
            this.mPersistenceCause = e;
            return ret;
        } catch (Exception e2) {
            e2.printStackTrace();
            return ret;
        }
    }


    /**
     * Negative codes map as in the DeX variant except -5 and -6, which become 0 here. Codes 1 to 5
     * map to -6, 0, 1, 2, 3, and all others map to 0.
     */
    private int getLauncherConfigurationResult(int result) {
        switch (result) {
            case -100:
                return -4;
            case -4:
                return -50;
            case -3:
                return -54;
            case -2:
                return -1;
            case -1:
                return -6;
            default:
                switch (result) {
                    case 1:
                        return -6;
                    case 2:
                        return 0;
                    case 3:
                        return 1;
                    case 4:
                        return 2;
                    case 5:
                        return 3;
                    default:
                        return 0;
                }
        }
    }


    /**
     * Gives 0 when the setting is absent and records the cause in mPersistenceCause.
     */
    private int getLockScreenHideOwnerInfo() {
        int i = 0;
        // Clears the binder caller so the storage read runs as this service. The finally restores
        // the caller even if the read throws.
        long ident = Binder.clearCallingIdentity();
        try {
            i = this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "ownerInfoHide");
        } catch (SettingNotFoundException e) {
            this.mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
        return i;
    }


    /**
     * Largest "_id" across all rows. A null cursor or no rows gives -1.
     */
    private long getMaxId(Uri uri) {
        long max = -1;
        Cursor c = this.mContext.getContentResolver().query(uri, null, null, null, null);
        if (c == null) {
            return -1;
        }
        int index = c.getColumnIndex("_id");
        while (c.moveToNext()) {
            long tmp = c.getLong(index);
            if (tmp > max) {
                max = tmp;
            }
        }
        c.close();
        return max;
    }


    /**
     * Same scan over "appWidgetId". A null cursor or an empty result gives -1.
     */
    private int getMaxWidgetId(Uri uri) {
        int max = -1;
        Cursor c = this.mContext.getContentResolver().query(uri, null, null, null, null);
        if (c == null) {
            return -1;
        }
        int index = c.getColumnIndex("appWidgetId");
        while (c.moveToNext()) {
            int tmp = c.getInt(index);
            if (tmp > max) {
                max = tmp;
            }
        }
        c.close();
        return max;
    }


    /**
     * Resolves "package" or "package/class" into {package, class}. Both parts come back empty when
     * the target can't be used.
     */
    private String[] getPackageComponents(String input) {
        String[] result = new String[2];
        PackageManager pm = this.mContext.getPackageManager();
        try {
            int idx = input.indexOf('/', 0);
            if (idx == -1) {
                result[0] = input;
                // With no '/', the class comes from the package's launch intent. A package without
                // one keeps an empty class and can then pass only through the receiver, service or
                // home checks below.
                Intent launchIntent = pm.getLaunchIntentForPackage(input);
                if (launchIntent != null) {
                    result[1] = launchIntent.getComponent().getClassName();
                } else {
                    result[1] = "";
                }
            } else {
                result[0] = input.substring(0, idx);
                result[1] = input.substring(idx + 1);
                // A short class name is expanded against the package, e.g. "com.a/.Main" becomes
                // "com.a" and "com.a.Main".
                if (result[1].startsWith(".")) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(result[0]);
                    stringBuilder.append(result[1]);
                    result[1] = stringBuilder.toString();
                }
            }
            boolean isValidComponent = false;
            Intent componentIntent = new Intent();
            componentIntent.setClassName(result[0], result[1]);
            // The pair is kept as given only if an activity matches. Otherwise receivers and
            // services are tried, then the package's home activity, and both parts are cleared if
            // none matches.
            if (pm.queryIntentActivities(componentIntent, 0).isEmpty()) {
                // 6 = GET_RECEIVERS | GET_SERVICES
                PackageInfo pi = pm.getPackageInfo(result[0], 6);
                if (pi.receivers != null) {
                    for (ActivityInfo receiver : pi.receivers) {
                        if (receiver.name.equals(result[1])) {
                            isValidComponent = true;
                            break;
                        }
                    }
                }
                if (!isValidComponent && pi.services != null) {
                    for (ServiceInfo service : pi.services) {
                        if (service.name.equals(result[1])) {
                            isValidComponent = true;
                            break;
                        }
                    }
                }
                if (!isValidComponent) {
                    Intent mainIntent = new Intent("android.intent.action.MAIN");
                    mainIntent.addCategory("android.intent.category.HOME");
                    boolean foundLauncher = false;
                    List<ResolveInfo> resolveInfo = pm.queryIntentActivities(mainIntent, 0);
                    if (resolveInfo.isEmpty()) {
                        result[0] = "";
                        result[1] = "";
                    } else {
                        for (ResolveInfo resInfo : resolveInfo) {
                            if (resInfo.activityInfo.applicationInfo.packageName.equals(result[0])) {
                                result[0] = resInfo.activityInfo.applicationInfo.packageName;
                                result[1] = resInfo.activityInfo.applicationInfo.className;
                                foundLauncher = true;
                            }
                        }
                        if (!foundLauncher) {
                            result[0] = "";
                            result[1] = "";
                        }
                    }
                }
            }
            if (!result[0].isEmpty()) {
                int state = pm.getApplicationEnabledSetting(result[0]);
                // 2 and 3 are PackageManager's DISABLED and DISABLED_USER states, so a disabled
                // package yields two empty strings even after a component matched.
                if (state == 2 || state == 3) {
                    result[0] = "";
                    result[1] = "";
                }
            }
        } catch (Exception e) {
            result[0] = "";
            result[1] = "";
        }
        return result;
    }


    /**
     * Expects the number after the first ':', e.g. "CDM_SCREEN_NUMBER:2" gives 2. Without the
     * marker the result is -1.
     */
    private int getParentScreenNumber(String autoCallPackageName) {
        int parentScreenNumber = -1;
        if (!autoCallPackageName.contains("CDM_SCREEN_NUMBER")) {
            return -1;
        }
        String[] autoCallPackageNames = autoCallPackageName.split(":");
        if (autoCallPackageNames != null) {
            // A marker with no ':' after it, or non-numeric text there, throws.
            parentScreenNumber = Integer.parseInt(autoCallPackageNames[1]);
        }
        return parentScreenNumber;
    }


    /**
     * Matching is case-sensitive. Aliases share an id, and any other name gives 0.
     */
    private int getQuickPanelItemId(String item) {
        if (item.equals("Wifi")) {
            return 1;
        }
        if (item.equals("Location")) {
            return 2;
        }
        if (item.equals("SilentMode")) {
            return 3;
        }
        if (item.equals("SoundMode")) {
            return 3;
        }
        if (item.equals("RotationLock")) {
            return 4;
        }
        if (item.equals("AutoRotate")) {
            return 4;
        }
        if (item.equals("Bluetooth")) {
            return 5;
        }
        if (item.equals("MobileData")) {
            return 6;
        }
        if (item.equals("PowerSaving")) {
            return 7;
        }
        if (item.equals("AirplaneMode")) {
            return 8;
        }
        if (item.equals("DormantMode")) {
            return 9;
        }
        if (item.equals("Dnd")) {
            return 9;
        }
        if (item.equals("Flashlight")) {
            return 10;
        }
        if (item.equals("TorchLight")) {
            return 10;
        }
        if (item.equals("UltraPowerSaving")) {
            return 11;
        }
        if (item.equals("WiFiHotspot")) {
            return 12;
        }
        if (item.equals("WifiHotspot")) {
            return 12;
        }
        if (item.equals("Hotspot")) {
            return 12;
        }
        if (item.equals("SmartStay")) {
            return 13;
        }
        if (item.equals("PersonalMode")) {
            return 14;
        }
        if (item.equals("AllShareCast")) {
            return 15;
        }
        if (item.equals("Nfc")) {
            return 16;
        }
        if (item.equals("Sync")) {
            return 17;
        }
        if (item.equals("MultiWindow")) {
            return 18;
        }
        if (item.equals("SFinder")) {
            return 19;
        }
        if (item.equals("DeviceVisibility")) {
            return 20;
        }
        if (item.equals("BlueLightFilter")) {
            return 21;
        }
        if (item.equals("Aod")) {
            return 22;
        }
        if (item.equals("BatteryMode")) {
            return 23;
        }
        return 0;
    }


    /**
     * Reverse of getQuickPanelItemId. It returns one name per id, so aliases don't round-trip:
     * "SilentMode" gives 3, which comes back as "SoundMode". Unknown ids give "".
     */
    private String getQuickPanelItemString(int item) {
        String result = "";
        switch (item) {
            case 1:
                result = "Wifi";
                break;
            case 2:
                result = "Location";
                break;
            case 3:
                result = "SoundMode";
                break;
            case 4:
                // Ids 4, 10 and 12 each have two names, and mAmericanoUI picks which one is
                // returned. These names must stay among the aliases getQuickPanelItemId accepts.
                if (this.mAmericanoUI) {
                    result = "AutoRotate";
                    break;
                }
                result = "RotationLock";
                break;
            case 5:
                result = "Bluetooth";
                break;
            case 6:
                result = "MobileData";
                break;
            case 7:
                result = "PowerSaving";
                break;
            case 8:
                result = "AirplaneMode";
                break;
            case 9:
                result = "Dnd";
                break;
            case 10:
                if (this.mAmericanoUI) {
                    result = "TorchLight";
                    break;
                }
                result = "Flashlight";
                break;
            case 11:
                result = "UltraPowerSaving";
                break;
            case 12:
                if (this.mAmericanoUI) {
                    result = "WiFiHotspot";
                    break;
                }
                result = "Hotspot";
                break;
            case 13:
                result = "SmartStay";
                break;
            case 14:
                result = "PersonalMode";
                break;
            case 15:
                result = "AllShareCast";
                break;
            case 16:
                result = "Nfc";
                break;
            case 17:
                result = "Sync";
                break;
            case 18:
                result = "MultiWindow";
                break;
            case 19:
                result = "SFinder";
                break;
            case 20:
                result = "DeviceVisibility";
                break;
            case 21:
                result = "BlueLightFilter";
                break;
            case 22:
                result = "Aod";
                break;
            case 23:
                result = "BatteryMode";
                break;
        }
        return result;
    }


    /**
     * Unlike the other readers, storage errors are not caught here.
     */
    private String getQuickPanelRemovedItems() {
        return this.mEdmStorageProvider.getString(1000, "KNOX_CUSTOM", "quickPanelTileList");
    }


    /**
     * Reads the timeout either from the desktop mode settings provider or from the system property
     * with the same key. A null bundle from the provider gives 0.
     */
    private int getScreenTimeoutForDesktopMode(boolean isMain) {
        String key = screenTimeoutKey(isMain);
        int result = 0;
        Uri CONTENT_URI = Uri.parse("content://com.sec.android.desktopmode.uiservice.SettingsProvider/");
        if (useSettingDbForScreenTimeout()) {
            Bundle extras = new Bundle();
            extras.putString("key", key);
            extras.putString("def", "0");
            try {
                Bundle args = this.mContext.getContentResolver().call(CONTENT_URI, "getSettings", null, extras);
                if (args == null) {
                    return 0;
                }
                // NumberFormatException is an IllegalArgumentException, so a non-numeric provider
                // value is logged below and 0 is returned.
                result = Integer.parseInt(args.getString(key));
            } catch (IllegalArgumentException e) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("IllegalArgumentException :: getDeXSettings ");
                stringBuilder.append(key);
                Log.e("KnoxCustomManagerService", stringBuilder.toString());
            }
        } else {
            // Unlike the provider branch, a value that does not parse here propagates out of this
            // method.
            result = Integer.parseInt(SystemProperties.get(key));
        }
        return result;
    }


  /**
   * Pushes the stored policy to the status bar service and to every registered SystemUI callback.
   * When there is no callback map it only logs. Any exception is caught once around everything, so
   * one failing getter or callback skips all the work after it.
   */
  private void initialiseSystemUi()
  {
    if (this.mSystemUiCallbacks != null) {
      try
      {
        // In pro-kiosk mode the kiosk start path takes the place of the status bar disable and the
        // notification and icon pushes. The second loop below still runs in both modes.
        if (getProKioskState()) {
          startProKioskModeInternal();
        } else {
          Binder.clearCallingIdentity();
          IStatusBarService sb = IStatusBarService.Stub.asInterface(ServiceManager.checkService("statusbar"));
          if (sb != null)
          {
            // Bits are only ever ORed into mFlag and never cleared here, so a later call keeps the
            // earlier bits. disable() is sent only when some bit is set.
            if (!getStatusBarClockState())
              this.mFlag |= 8388608;
            if (!getStatusBarNotificationsState())
              this.mFlag |= 196608;
            if (this.mFlag != 0)
              sb.disable(this.mFlag, this.mToken, this.mKey);
          }
          else
          {
            Log.d("KnoxCustomManagerService", "initialiseSystemUi() failed. Can't get statusBarService.");
          }
          Iterator callbackIter = this.mSystemUiCallbacks.keySet().iterator();
          while (callbackIter.hasNext())
          {
            Integer uid = (Integer)callbackIter.next();
            IKnoxCustomManagerSystemUiCallback cb = this.mSystemUiCallbacks.get(uid);
            if (cb != null)
            {
              cb.setStatusBarNotificationsState(getStatusBarNotificationsState());
              cb.setStatusBarIconsState(getStatusBarIconsState());
            }
          }
        }
        Iterator callbackIter = this.mSystemUiCallbacks.keySet().iterator();
        while (callbackIter.hasNext())
        {
          Integer uid = (Integer)callbackIter.next();
          IKnoxCustomManagerSystemUiCallback cb = this.mSystemUiCallbacks.get(uid);
          if (cb != null)
          {
            // Bit 0x80 of the settings-hidden state also hides the quick panel user button.
            if ((getSettingsHiddenState() & 0x80) == 128)
              cb.setQuickPanelButtonUsers(false);
            cb.setStatusBarTextInfo(getStatusBarText(), getStatusBarTextStyle(), getStatusBarTextSize(), getStatusBarTextScrollWidth());
            cb.setLockScreenHiddenItems(getLockScreenHiddenItems());
            cb.setLockScreenOverrideMode(getLockScreenOverrideMode());
            cb.setQuickPanelButtons(getQuickPanelButtons());
            cb.setQuickPanelEditMode(getQuickPanelEditMode());
            cb.setQuickPanelItems(getQuickPanelRemovedItems());
            cb.setScreenOffOnStatusBarDoubleTapState(getScreenOffOnStatusBarDoubleTapState());
            cb.setBatteryLevelColourItem(getBatteryLevelColourItem());
            cb.setHideNotificationMessages(getHideNotificationMessages());
            cb.setUnlockSimOnBootState(getUnlockSimOnBootState());
            cb.setUnlockSimPin(getUnlockSimPin());
            cb.setVolumePanelEnabledState(getVolumePanelEnabledState());
          }
        }
      }
      catch (Exception e)
      {
        Log.w("KnoxCustomManagerService", "initialiseSystemUi() failed - persistence problem " + e);
      }
    }
    else
    {
      Log.e("KnoxCustomManagerService", "mSystemUiCallback is not available in initialiseSystemUi");
    }
  }


  private int invertNetMask(String mask)
  {
    Log.d("KnoxCustomManagerService", "invertNetMask:" + mask);
    if (mask.equals("255.0.0.0")) {
      return 8;
    }
    if (mask.equals("255.255.0.0")) {
      return 16;
    }
    if (mask.equals("255.255.255.0")) {
      return 24;
    }
    if (mask.equals("255.255.255.255")) {
      return 32;
    }
    return 0;
  }


  private boolean isDeXMode()
  {
    return SemDesktopModeManager.isDesktopMode();
  }


  /**
   * Returns the enabled flag, so a package that is installed but disabled also gives false.
   */
  private boolean isPackageInstalled(String packagename)
  {
     PackageManager pm;
    try
    {
      pm = this.mContext.getPackageManager();
      return pm.getApplicationInfo(packagename, 0).enabled;
    }
    catch (PackageManager.NameNotFoundException e)
    {
    }
    return false;
  }


  /**
   * True only when the caller's UID resolves to the "android.uid.systemui" shared name and its app
   * id equals SystemUI's UID in user 0. If SystemUI's UID cannot be resolved, packageUid stays -1,
   * no app id can match, and the result is false.
   */
  private boolean isSystemUiApp() {
    boolean permitted = false;
    PackageManager pm;
    int packageUid = -1;
    String caller;
    String name;
    int appid;
    int callerUid = Binder.getCallingUid();
    try {
      pm = this.mContext.getPackageManager();
      packageUid = pm.getPackageUidAsUser("com.android.systemui", 0);
    } catch (PackageManager.NameNotFoundException e) {
      Log.w("KnoxCustomManagerService", "Unable to resolve SystemUI's UID.", e);
    }

    appid = UserHandle.getAppId(callerUid);
    caller = this.mContext.getPackageManager().getNameForUid(callerUid);
    if (caller != null) {
      // A shared-UID name can carry a ":<uid>" suffix, which is stripped before comparing. For
      // example, "android.uid.systemui:10050" becomes "android.uid.systemui". A name without a
      // colon is used as is.
      int pkgIndex = caller.lastIndexOf(":");
      if (pkgIndex != -1) {
        name = caller.substring(0, pkgIndex);
      } else {
        name = caller;
      }
      if (name.equals("android.uid.systemui") && appid == packageUid) {
        permitted = true;
      }
    }
    return permitted;
  }


  /**
   * Acts only when pro-kiosk is on and a home activity is stored. It removes up to 1000 recent
   * tasks, force-stops every package that answers the HOME intent, and then starts the stored
   * component. The calling identity is cleared so these calls run as the system, and it is
   * restored after the catch.
   */
  private boolean launchProkioskHomeActivity()
  {
    boolean ret = false;
    long id = Binder.clearCallingIdentity();
    try {
      if ((getProKioskState()) && (getHomeActivity() != null))
      {
        Iterator i$ = ActivityManagerNative.getDefault().getRecentTasks(1000, 0, UserHandle.getCallingUserId()).getList().iterator();
        ActivityManager.RecentTaskInfo task;
        Intent i;
        List resInfos;
        ActivityManager am;
        ResolveInfo info;
        Intent intent;
        while (i$.hasNext())
        {
          task = (ActivityManager.RecentTaskInfo)i$.next();
          ActivityManagerNative.getDefault().removeTask(task.id);
        }
        intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        resInfos = this.mContext.getPackageManager().queryIntentActivities(intent, 0);
        am = (ActivityManager)this.mContext.getSystemService("activity");
        i$ = resInfos.iterator();
        while (i$.hasNext()) {
          info = (ResolveInfo)i$.next();
          am.forceStopPackage(info.activityInfo.applicationInfo.packageName);
        }
        // The stored value must be "package/class". Without a slash, reading index 1 throws, the
        // catch logs it, and the method returns false.
        String[] homeActivity = getHomeActivity().split("/");
        ComponentName cn = new ComponentName(homeActivity[0], homeActivity[1]);
        i = new Intent("android.intent.action.MAIN");
        i.addCategory("android.intent.category.LAUNCHER");
        i.setComponent(cn);
        i.addFlags(276856832);
        this.mContext.startActivity(i);
        ret = true;
      }
    }
    catch (Exception e)
    {
      Log.d("KnoxCustomManagerService", "launchProkioskHomeActivity() failed. " + e);
    }
    Binder.restoreCallingIdentity(id);
    return ret;
  }


  /**
   * Returns true on the first pattern that matches the whole of data (String.matches). An empty
   * pattern array gives false, and an invalid pattern throws PatternSyntaxException.
   */
  private boolean matchRegex(String[] pattern, String data)
  {
    String arr$[] = pattern;
    int len$ = arr$.length;
    for (int i$ = 0; i$ < len$; i$++)
    {
      String regexVal = arr$[i$];
      if (data.matches(regexVal))
        return true;
    }
    return false;
  }


  /**
   * The boot receiver is registered once, with mHandler, so onReceive runs on that handler's
   * thread. The custom receiver is registered afterwards even if this registration failed.
   */
  private void registerBootReceiver()
  {
    try
    {
      if (mBootReceiver == null)
      {
        IntentFilter filter = new IntentFilter("android.intent.action.BOOT_COMPLETED");
        mBootReceiver = new BroadcastReceiver()
        {
          public void onReceive(Context context, Intent intent)
          {
            if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
            {
              boolean currState = false;
              try
              {
                if (!KnoxCustomManagerService.this.mEdmStorageProvider.getBoolean(1000, "KNOX_CUSTOM", "multiWindowDynamicEnabled"))
                  KnoxCustomManagerService.this.setMultiWindowState(false);
              }
              catch (SettingNotFoundException e)
              {
                KnoxCustomManagerService.this.mPersistenceCause = e;
              }
              catch (Exception e)
              {
                Log.e("KnoxCustomManagerService", "Exception for multi-window state" + e);
              }
              try
              {
                // currState stays false when the setting is missing or unreadable, so the speaker
                // is forced on only when true is stored.
                currState = KnoxCustomManagerService.this.mEdmStorageProvider.getBoolean(1000, "KNOX_CUSTOM", "deviceSpeakerEnabledState");
              }
              catch (SettingNotFoundException e)
              {
                KnoxCustomManagerService.this.mPersistenceCause = e;
              }
              catch (Exception e)
              {
                e.printStackTrace();
              }
              if (currState)
              {
                AudioManager audioManager = (AudioManager)KnoxCustomManagerService.this.mContext.getSystemService("audio");
                audioManager.setSpeakerphoneOn(true);
              }
              if ((KnoxCustomManagerService.this.getProKioskState()) && (KnoxCustomManagerService.this.getUsbMassStorageState())) {
                KnoxCustomManagerService.this.setUsbMassStorageState(true);
              }

              try
              {
                // A sealed value is turned into its live setting with value 4 once at boot, and
                // the seal is then reset to -1 so it is not applied again. A missing setting
                // throws, and that is ignored.
                if (KnoxCustomManagerService.this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "sealedStatusBarMode") == 3)
                {
                  KnoxCustomManagerService.this.mEdmStorageProvider.putInt(1000, "KNOX_CUSTOM", "statusBarMode", 4);
                  KnoxCustomManagerService.this.mEdmStorageProvider.putInt(1000, "KNOX_CUSTOM", "sealedStatusBarMode", -1);
                }
              }
              catch (Exception e) {
              }
              try {
                if (KnoxCustomManagerService.this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "sealedStatusBarClockState") == 0)
                {
                  KnoxCustomManagerService.this.mEdmStorageProvider.putInt(1000, "KNOX_CUSTOM", "statusBarClockState", 4);
                  KnoxCustomManagerService.this.mEdmStorageProvider.putInt(1000, "KNOX_CUSTOM", "sealedStatusBarClockState", -1);
                }
              }
              catch (Exception e) {
              }
              try {
                if (KnoxCustomManagerService.this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "sealedStatusBarIconsState") == 0)
                {
                  KnoxCustomManagerService.this.mEdmStorageProvider.putInt(1000, "KNOX_CUSTOM", "statusBarIconsState", 4);
                  KnoxCustomManagerService.this.mEdmStorageProvider.putInt(1000, "KNOX_CUSTOM", "sealedStatusBarIconsState", -1);
                }
              }
              catch (Exception e) {
              }
              try {
                if (KnoxCustomManagerService.this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "sealedHardKeyIntentState") == 1)
                {
                  KnoxCustomManagerService.this.mEdmStorageProvider.putInt(1000, "KNOX_CUSTOM", "hardKeyIntentMode", 4);
                  KnoxCustomManagerService.this.mEdmStorageProvider.putInt(1000, "KNOX_CUSTOM", "sealedHardKeyIntentState", -1);
                }
              }
              catch (Exception e) {
              }
              // Only applies under the grace view, and only when bit 0x40 of the settings-hidden
              // state is set.
              if ((KnoxCustomManagerService.this.mGraceUIGraceView) && ((KnoxCustomManagerService.this.getSettingsHiddenState() & 0x40) != 0))
                KnoxCustomManagerService.this.setSettingsHiddenState(true, 6144);
              try
              {
                // The value read here is not used. The read only tests whether the setting exists,
                // and when it is missing adminUid defaults to 1000.
                KnoxCustomManagerService.this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "adminUid");
              }
              catch (SettingNotFoundException ex)
              {
                Log.d("KnoxCustomManagerService", "initializing KNOX_CUSTOM with default values");
                KnoxCustomManagerService.this.mEdmStorageProvider.putInt(1000, "KNOX_CUSTOM", "adminUid", 1000);
              }
            }
          }
        };
        this.mContext.registerReceiver(mBootReceiver, filter, null, this.mHandler);
      }
    }
    catch (Exception e)
    {
      Log.d("KnoxCustomManagerService", "Cannot register mBootReceiver");
    }
    registerKnoxCustomReceiver();
  }


  private void registerKnoxCustomReceiver()
  {
    try
    {
      if (mKnoxCustomReceiver == null)
      {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.hardware.usb.action.USB_STATE");
        filter.addAction("com.samsung.systemui.statusbar.STARTED");
        filter.addAction("android.intent.action.BATTERY_CHANGED");
        filter.addAction(OemUiModeManager.SEM_ACTION_ENTER_KNOX_DESKTOP_MODE);
        filter.addAction(OemUiModeManager.SEM_ACTION_EXIT_KNOX_DESKTOP_MODE);
        mKnoxCustomReceiver = new BroadcastReceiver()
        {
          public void onReceive(Context context, Intent intent)
          {
            if (intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED"))
            {
              // A missing extra defaults to 4. Only state 3 applies the pending Wi-Fi setup. It
              // runs once, after which mWifiConfigure is cleared. mWifiEap picks the overload that
              // takes a username.
              int wifiStatus = intent.getIntExtra("wifi_state", 4);
              if ((wifiStatus == 3) && (KnoxCustomManagerService.mWifiConfigure)) {
                if (!KnoxCustomManagerService.mWifiEap) {
                  KnoxCustomManagerService.this.configureWifi(context, KnoxCustomManagerService.mWifiSSID, KnoxCustomManagerService.mWifiPassword);
                } else {
                  KnoxCustomManagerService.this.configureWifi(context, KnoxCustomManagerService.mWifiSSID, KnoxCustomManagerService.mWifiUsername, KnoxCustomManagerService.mWifiPassword);
                }
                KnoxCustomManagerService.mWifiConfigure = false;
              }
            }
            else if (intent.getAction().equals("android.hardware.usb.action.USB_STATE"))
            {
              Bundle extras = intent.getExtras();
              boolean connected = extras.getBoolean("connected");
              if ((connected) && (KnoxCustomManagerService.this.getUsbNetStateInternal())) {
                KnoxCustomManagerService.this.startStopUsbNet(context);
              }
            }
            else if (intent.getAction().equals("com.samsung.systemui.statusbar.STARTED"))
            {
              if (!KnoxCustomManagerService.this.mPhoneStatusBarInit)
              {
                KnoxCustomManagerService.this.mPhoneStatusBarInit = true;
                KnoxCustomManagerService.this.initialiseSystemUi();
              }
            }
            else if (intent.getAction().equals("android.intent.action.BATTERY_CHANGED"))
            {
              Bundle extras = intent.getExtras();
              int plugged = extras.getInt("plugged");
              // Any nonzero plugged value counts as plugged. A change from plugged to unplugged
              // while auto shutdown state is 1 powers the device off. The flag is cleared on every
              // unplugged broadcast.
              if (plugged != 0)
              {
                KnoxCustomManagerService.mUsbPlugged = true;
              }
              else
              {
                if ((KnoxCustomManagerService.mUsbPlugged) && (KnoxCustomManagerService.this.getForceAutoShutDownState() == 1))
                {
                  KnoxCustomManagerService.mUsbPlugged = false;
                  KnoxCustomManagerService.this.powerOff();
                }
                KnoxCustomManagerService.mUsbPlugged = false;
              }
            }
            else if (intent.getAction().equals(OemUiModeManager.SEM_ACTION_ENTER_KNOX_DESKTOP_MODE))
            {
              KnoxCustomManagerService.mIsDesktopMode = true;
            }
            else if (intent.getAction().equals(OemUiModeManager.SEM_ACTION_EXIT_KNOX_DESKTOP_MODE))
              KnoxCustomManagerService.mIsDesktopMode = false;
          }
        };
        this.mContext.registerReceiver(mKnoxCustomReceiver, filter, null, this.mHandler);
      }
    }
    catch (Exception e)
    {
      Log.d("KnoxCustomManagerService", "Cannot register mKnoxCustomReceiver");
    }
  }


  /**
   * Uses settings-database keys when useSettingDbForScreenTimeout() is true, and system property
   * names otherwise. In each case there is one key for DeX and one backup key.
   */
  private String screenTimeoutKey(boolean dex)
  {
    if (useSettingDbForScreenTimeout())
    {
      if (dex)
        return "timeout_dex";
      return "timeout_backup";
    }
    if (dex)
      return "persist.service.dex.timeout";

    return "persist.service.dex.timeout_b";
  }


  /**
   * Returns null when writing fails. The parcel is recycled on every path.
   */
  private byte[] serializeObject(ArrayList<PowerItem> powerWhiteList)
  {
    Parcel p = Parcel.obtain();
    try
    {
      p.writeTypedList(powerWhiteList);
      return p.marshall();
    }
    catch (Exception e)
    {
      Log.e("serializeObject", e.getMessage());
    }
    finally
    {
      p.recycle();
    }
    return null;
  }


  private byte[] serializeStatusbarIconItem(StatusbarIconItem item)
  {
    Parcel p = Parcel.obtain();
    try
    {
      p.writeValue(item);
      return p.marshall();
    }
    catch (Exception e)
    {
      Log.e("serializeStatusbarIconItem", e.getMessage());
    }
    finally
    {
      p.recycle();
    }
    return null;
  }


  /**
   * Writes the value as decimal UTF-8 text, for example 42 becomes the two bytes "42". Returns
   * false if the path cannot be opened or the write fails.
   */
  private boolean setKnoxSysFsIntValue(String path, int value)
  {
    Log.d("KnoxCustomManagerService", "setKnoxSysFsIntValue Path " + path + " IntValue " + value);
    FileOutputStream fos = null;
    try
    {
      File myFile = new File(path);
      fos = new FileOutputStream(myFile);
      fos.write(Integer.toString(value).getBytes("UTF-8"));
      fos.close();
      return true;
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
      try
      {
        if (fos != null)
          fos.close();
      }
      catch (Exception e1)
      {
        e1.printStackTrace();
      }
    }
    return false;
  }


  private boolean setLockscreenWeatherHiddenForLegacy(boolean exitState)
  {
    int rc = 0;
    Uri weatherUri = Uri.parse("content://com.sec.android.daemonapp.ap.accuweather.provider/settings");
    ContentResolver cr = this.mContext.getContentResolver();
    if (cr != null) {
      try {
        ContentValues values = new ContentValues();
        // exitState true stores 0, otherwise 1. Returns true only when the provider reports at
        // least one updated row. A missing resolver or any exception gives false.
        values.put("LOCKSCREEN_AND_S_VIEW_COVER", exitState ? 0 : 1);
        rc = cr.update(weatherUri, values, null, null);
      }
      catch (Exception e)
      {
      }
    }
    return rc > 0;
  }


  /**
   * The ownerOnly=false calls first clear the read, write and execute bits for everyone, and then
   * the owner gets read, write and execute. Reversing the order would clear the owner bits again.
   */
  private void setPermission(File file)
  {
    file.setReadable(false, false);
    file.setWritable(false, false);
    file.setExecutable(false, false);
    file.setReadable(true, true);
    file.setWritable(true, true);
    file.setExecutable(true, true);
  }


  /**
   * The result is owner read, execute for everyone, and write for no one.
   */
  private void setPermissionWorldExecutable(File file)
  {
    file.setReadable(false, false);
    file.setWritable(false, false);
    file.setExecutable(false, false);
    file.setReadable(true, true);
    file.setExecutable(true, false);
  }


  /**
   * The result is read for everyone, execute for the owner only, and write for no one.
   */
  private void setPermissionWorldReadable(File file)
  {
    file.setReadable(false, false);
    file.setWritable(false, false);
    file.setExecutable(false, false);
    file.setReadable(true, false);
    file.setExecutable(true, true);
  }


    /**
     * Stores at most five items as one serialized blob under user 1000, whatever userId is. Null
     * or empty input stores an empty list rather than removing the entry. More than five gives
     * -51; a failed store or serialization gives -1.
     */
    private int setPowerDialogCustomItemsLocal(List<PowerItem> mappings, int userId) {
        long callingId = Binder.clearCallingIdentity();
        byte[] data;
        try {
            ArrayList<PowerItem> list;
            if (mappings != null && mappings.size() != 0) {
                if (mappings.size() > 5) {
                    Binder.restoreCallingIdentity(callingId);
                    return -51;
                }
                // Copies into an ArrayList, so the serialized object has the same type whatever
                // List the caller passes.
                list = new ArrayList<>(mappings);
            } else {
                list = new ArrayList<>();
            }
            data = serializeObject(list);
            if (this.mEdmStorageProvider.updateBlob(1000, "KNOX_CUSTOM", "powerCustomItems", data)) {
                Binder.restoreCallingIdentity(callingId);
                return 0;
            }
            Binder.restoreCallingIdentity(callingId);
            return -1;
        } catch (Exception e) {
            Log.e("KnoxCustomManagerService", e.getMessage());
            Binder.restoreCallingIdentity(callingId);
            return -1;
        }
    }


    /**
     * Stored under user 1000 regardless of userId; 1 means on, 0 off.
     */
    private int setPowerDialogCustomItemsStateLocal(boolean state, int userId) {
        long callingId = Binder.clearCallingIdentity();
        try {
            if (this.mEdmStorageProvider.putInt(1000, "KNOX_CUSTOM", "powerCustomItemsState", state ? 1 : 0)) {
                Binder.restoreCallingIdentity(callingId);
                return 0;
            }
            Binder.restoreCallingIdentity(callingId);
            return -1;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setPowerDialogCustomItemsState() failed - persistence problem" + e);
            Binder.restoreCallingIdentity(callingId);
            return -1;
        }
    }


    /**
     * Platform level 80200 and above writes through the desktop mode settings provider; older
     * levels write a system property under the same key. Only an IllegalArgumentException from the
     * provider call gives false, and the property path always returns true.
     */
    private boolean setScreenTimeoutForDesktopMode(boolean local, int timeout) {
        String key = screenTimeoutKey(local);
        if (useSettingDbForScreenTimeout()) {
            Bundle bundle = new Bundle();
            bundle.putString("key", key);
            bundle.putString("val", Integer.toString(timeout));
            try {
                this.mContext.getContentResolver().call(Uri.parse("content://com.sec.android.desktopmode.uiservice.SettingsProvider/"), "setSettings", null, bundle);
                return true;
            } catch (IllegalArgumentException e) {
                Log.e("KnoxCustomManagerService", "IllegalArgumentException :: setScreenTimeoutForDesktopMode - setSettings " + key);
                return false;
            }
        }
        SystemProperties.set(key, Integer.toString(timeout));
        return true;
    }


    private boolean useSettingDbForScreenTimeout() {
        if (OemBuild.SEM_PLATFORM_INT < 80200) {
            return false;
        }
        return true;
    }


    /**
     * Returns -7 if kiosk mode already hides the status bar. Only modes 2, 3 and 4 are accepted,
     * otherwise -43. The mode is stored per userId and applied at once.
     */
    private int setStatusBarModeLocal(int mode, int userId) {
        long callingId = Binder.clearCallingIdentity();
        boolean statusBarHidden = KioskMode.getInstance(this.mContext).isStatusBarHidden();
        // Identity is restored before the early return so it is never left cleared.
        Binder.restoreCallingIdentity(callingId);
        if (statusBarHidden) {
            Log.w("KnoxCustomManagerService", "setStatusBarMode() - eSDK status bar already hidden");
            return -7;
        }
        callingId = Binder.clearCallingIdentity();
        int result;
        if (mode == 2 || mode == 3 || mode == 4) {
            try {
                this.mEdmStorageProvider.putInt(userId, "KNOX_CUSTOM", "statusBarMode", mode);
                updateStatusBarLocal();
                result = 0;
            } catch (Exception ex) {
                Log.w("KnoxCustomManagerService", "setStatusBarMode() failed - persistence problem " + ex);
                result = -1;
            }
        } else {
            result = -43;
        }
        Binder.restoreCallingIdentity(callingId);
        return result;
    }


    /**
     * Returns -7 while the restriction policy disables the USB media player. Unlike the check, the
     * store runs with the caller's identity.
     */
    private int setUsbMassStorageStateLocal(boolean state, int userId) {
        long token = Binder.clearCallingIdentity();
        boolean usbMediaPlayerAvailable = getEDM().getRestrictionPolicy().isUsbMediaPlayerAvailable(false);
        Binder.restoreCallingIdentity(token);
        if (!usbMediaPlayerAvailable) {
            Log.w("KnoxCustomManagerService", "setUsbMassStorageState() - eSDK USB media player disabled");
            return -7;
        }
        try {
            this.mEdmStorageProvider.putBoolean(userId, "KNOX_CUSTOM", "usbMassStorageStateIndependentSealed", state);
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "setUsbMassStorageState() failed - persistence problem " + ex);
            return -1;
        }
        return 0;
    }


    /**
     * Both addresses are checked before either is stored, so invalid input (-36) leaves the stored
     * pair unchanged. If the second write fails, the source value is already stored.
     */
    private int setUsbNetAddressesLocal(String sourceIPAddress, String destIPAddress, int userId) {
        if (!checkIpAddressString(sourceIPAddress) || !checkIpAddressString(destIPAddress)) {
            return -36;
        }
        long token = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putString(userId, "KNOX_CUSTOM", "usbNetSource", sourceIPAddress);
            this.mEdmStorageProvider.putString(userId, "KNOX_CUSTOM", "usbNetDest", destIPAddress);
            Binder.restoreCallingIdentity(token);
            return 0;
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "setUsbNetAddresses() failed - persistence problem " + ex);
            Binder.restoreCallingIdentity(token);
            return -1;
        }
    }


    /**
     * Only enabling is checked: it needs both stored addresses and USB debugging off. A missing
     * adb_enabled setting counts as on, which gives -43. Disabling always reaches the store.
     */
    private int setUsbNetStateLocal(boolean state, int userId) {
        long token = Binder.clearCallingIdentity();
        try {
            if (getUsbNetAddress(331) == null || getUsbNetAddress(332) == null) {
                if (state) {
                    Log.w("KnoxCustomManagerService", "setUsbNetState() failed - invalid IP addresses ");
                    Binder.restoreCallingIdentity(token);
                    return -36;
                }
            }
            if (System.getInt(this.mContext.getContentResolver(), "adb_enabled", 1) == 1) {
                if (state) {
                    Log.w("KnoxCustomManagerService", "setUsbNetState() failed - USB debugging mode");
                    Binder.restoreCallingIdentity(token);
                    return -43;
                }
            }
            this.mEdmStorageProvider.putBoolean(userId, "KNOX_CUSTOM", "usbNetState", state);
            // Called after the state is stored, because the worker thread reads the stored state
            // through getUsbNetStateInternal.
            startStopUsbNet(this.mContext);
            Binder.restoreCallingIdentity(token);
            return 0;
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "setUsbNetState() failed - persistence problem " + ex);
            Binder.restoreCallingIdentity(token);
            return -1;
        }
    }


    private void setScreenCurtainDirect() {
        boolean powerSaving = false;
        // The flag flips before any mDNIe call, so it changes even if a later call throws.
        this.mKnoxCustomCurtainModeIsRunning = !this.mKnoxCustomCurtainModeIsRunning;
        SemMdnieManager mSemMdnieManager = (SemMdnieManager) this.mContext.getSystemService("mDNIe");
        if (this.mKnoxCustomCurtainModeIsRunning) {
            mSemMdnieManager.setmDNIeScreenCurtain(this.mKnoxCustomCurtainModeIsRunning);
            return;
        }
        // Leaving curtain mode: restore whichever accessibility screen mode is active
        int highContrast;
        int mode;
        boolean grayscale;
        boolean grayscaleBlack;
        // -2 reads the setting for the current user.
        if (System.getIntForUser(this.mContext.getContentResolver(), "high_contrast", 0, -2) == 1) {
            highContrast = 1;
        } else {
            highContrast = 0;
        }
        if (System.getIntForUser(this.mContext.getContentResolver(), "color_blind", 0, -2) == 1) {
            mode = 1;
        } else {
            mode = 0;
        }
        if (System.getIntForUser(this.mContext.getContentResolver(), "greyscale_mode", 0, -2) == 1) {
            grayscale = true;
        } else {
            grayscale = false;
        }
        if (System.getIntForUser(this.mContext.getContentResolver(), "powersaving_switch", 0, -2) == 1) {
            powerSaving = true;
        }
        if (System.getIntForUser(this.mContext.getContentResolver(), "blackgrey_powersaving_mode", 0, -2) == 1) {
            grayscaleBlack = true;
        } else {
            grayscaleBlack = false;
        }
        // Order of precedence: high contrast with grayscale, then power saving with black grey,
        // grayscale, high contrast alone, colour blind, and otherwise plain curtain off. Only the
        // last branch passes false to setmDNIeScreenCurtain.
        if (highContrast != 0 && grayscale) {
            mSemMdnieManager.setmDNIeAccessibilityMode(5, true);
        } else if (powerSaving && grayscaleBlack) {
            try {
                mSemMdnieManager.setmDNIeColorBlind(true, new int[]{19635, 19635, 19635, 38505, 38505, 38505, 7650, 7650, 7650});
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (grayscale) {
            mSemMdnieManager.setmDNIeAccessibilityMode(4, true);
        } else if (highContrast != 0) {
            mSemMdnieManager.setmDNIeNegative(true);
        } else if (mode != 0) {
            // Colour blind mode is turned on by a broadcast to all users rather than through
            // mDNIe.
            Intent intent = new Intent("com.samsung.android.app.colorblind.ACTION_COLORBLIND_SWITCH_ON");
            this.mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
        } else {
            mSemMdnieManager.setmDNIeScreenCurtain(this.mKnoxCustomCurtainModeIsRunning);
        }
    }


    /**
     * Runs every step with the service's identity, in this order: status bar flags, SystemUI
     * callbacks, status bar policy, dependency packages, edge settings, USB mass storage, safe
     * mode.
     */
    private void startProKioskModeInternal() {
        long callingId = Binder.clearCallingIdentity();
        try {
            IStatusBarService bar = IStatusBarService.Stub.asInterface(ServiceManager.checkService("statusbar"));
            if (bar != null) {
                // Adds 0x1030000 to the bits already in mFlag; mFlag keeps the combined value so
                // the stop path can clear bits one by one.
                int flag = this.mFlag | 0x1030000;
                // 0x800000 also hides the clock
                if (this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "statusBarClockState") == 4) {
                    flag = flag | 0x800000;
                }
                this.mFlag = flag;
                bar.disable(flag, this.mToken, this.mKey);
            }
            if (this.mSystemUiCallbacks != null) {
                for (Integer intValue : this.mSystemUiCallbacks.keySet()) {
                    int id = intValue.intValue();
                    IKnoxCustomManagerSystemUiCallback callback = this.mSystemUiCallbacks.get(Integer.valueOf(id));
                    if (callback != null) {
                        callback.setStatusBarNotificationsState(false);
                        // Icons are hidden only when their stored state is 4.
                        if (this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "statusBarIconsState") == 4) {
                            callback.setStatusBarIconsState(false);
                        }
                    }
                }
            } else {
                Log.e("KnoxCustomManagerService", "mSystemUiCallback is not available in startProKioskMode");
            }
        } catch (SettingNotFoundException e) {
            this.mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        updateStatusBarLocal();
        // Only packages that are currently enabled are disabled. A SecurityException for one
        // package does not stop the rest.
        for (String pkgName : dependencyPackages) {
            if (getEDM().getApplicationPolicy().getApplicationStateEnabled(pkgName)) {
                try {
                    getEDM().getApplicationPolicy().setDisableApplication(pkgName);
                } catch (SecurityException ex) {
                    Log.w("KnoxCustomManagerService", "Warning: could not disable " + pkgName);
                }
            }
        }
        System.putInt(this.mContext.getContentResolver(), "people_stripe", 0);
        System.putInt(this.mContext.getContentResolver(), "task_edge", 0);
        setUsbMassStorageState(false);
        getEDM().getRestrictionPolicy().allowSafeMode(false);
        Binder.restoreCallingIdentity(callingId);
    }


    /**
     * Tethering changes on a new thread, so the caller returns before it is applied. mTempContext
     * is a single field, so a later call replaces the context an earlier thread has not yet read.
     */
    private void startStopUsbNet(Context context) {
        this.mTempContext = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager connectivityManager = (ConnectivityManager) KnoxCustomManagerService.this.mTempContext.getSystemService("connectivity");
                // Tethering stays off while USB debugging is enabled
                if (KnoxCustomManagerService.this.getUsbNetStateInternal()
                        && System.getInt(KnoxCustomManagerService.this.mContext.getContentResolver(), "adb_enabled", 1) != 1) {
                    connectivityManager.setUsbTethering(true);
                } else {
                    connectivityManager.setUsbTethering(false);
                }
            }
        }).start();
    }


    /**
     * Reverses the start path: the clock bit is cleared only when the clock state is 4, 0x30000
     * follows the notifications setting, and 0x1000000 is always cleared. The dependency packages,
     * edge settings, USB mass storage and safe mode are then turned back on, whatever their state
     * was before start.
     */
    private void stopProKioskModeInternal() {
        long callingId = Binder.clearCallingIdentity();
        try {
            IStatusBarService bar = IStatusBarService.Stub.asInterface(ServiceManager.checkService("statusbar"));
            if (bar != null) {
                int flag = this.mFlag;
                if (this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "statusBarClockState") == 4) {
                    flag = flag & ~0x800000;
                }
                if (getStatusBarNotificationsState()) {
                    flag = flag & ~0x30000;
                } else {
                    flag = flag | 0x30000;
                }
                flag = flag & ~0x1000000;
                this.mFlag = flag;
                bar.disable(flag, this.mToken, this.mKey);
            }
            if (this.mSystemUiCallbacks != null) {
                for (Integer intValue : this.mSystemUiCallbacks.keySet()) {
                    int id = intValue.intValue();
                    IKnoxCustomManagerSystemUiCallback callback = this.mSystemUiCallbacks.get(Integer.valueOf(id));
                    if (callback != null) {
                        callback.setStatusBarNotificationsState(getStatusBarNotificationsState());
                        if (this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "statusBarIconsState") == 4) {
                            callback.setStatusBarIconsState(true);
                        }
                    }
                }
            } else {
                Log.e("KnoxCustomManagerService", "mSystemUiCallback is not available in stopProKioskModeInternal");
            }
        } catch (SettingNotFoundException e) {
            this.mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        updateStatusBarLocal();
        for (String pkgName : dependencyPackages) {
            if (!getEDM().getApplicationPolicy().getApplicationStateEnabled(pkgName)) {
                try {
                    getEDM().getApplicationPolicy().setEnableApplication(pkgName);
                } catch (SecurityException ex) {
                    Log.w("KnoxCustomManagerService", "Warning: could not enable " + pkgName);
                }
            }
        }
        try {
            Intent service = new Intent("android.intent.action.MAIN");
            service.setClassName("com.samsung.android.app.cocktailbarservice", "com.samsung.android.app.cocktailbarservice.CocktailBarService");
            this.mContext.startService(service);
        } catch (Exception ex2) {
            Log.w("KnoxCustomManagerService", "Warning: could not start cocktail bar");
        }
        System.putInt(this.mContext.getContentResolver(), "people_stripe", 1);
        System.putInt(this.mContext.getContentResolver(), "task_edge", 1);
        setUsbMassStorageState(true);
        getEDM().getRestrictionPolicy().allowSafeMode(true);
        Binder.restoreCallingIdentity(callingId);
    }


    /**
     * Removing pending message 1 first means repeated calls leave only the latest one. Delay is
     * 400 ms for home screen 0, otherwise 30 s.
     */
    private void updateHomeScreen(int homeScreen) {
        this.mHandler.removeMessages(1);
        Message message = new Message();
        message.what = 1;
        if (homeScreen == 0) {
            this.mHandler.sendMessageDelayed(message, 400L);
        } else {
            this.mHandler.sendMessageDelayed(message, 30000L);
        }
    }


    /**
     * When the caller has cleared the binder identity, as both kiosk paths do, getCallingUid
     * returns the service's own uid, so pkgName names the service rather than the client.
     */
    private void updateStatusBarLocal() {
        String policy = null;
        String pkgName = this.mContext.getPackageManager().getNameForUid(Binder.getCallingUid());
        // Status bar mode 3 puts all apps into full immersive mode
        if (getStatusBarMode() == 3) {
            policy = "immersive.full=apps," + pkgName;
        }
        // A null policy removes the immersive rule; -2 stands for the current user.
        Global.putStringForUser(this.mContext.getContentResolver(), "policy_control", policy, -2);
        // Reloads so PolicyControl uses the new value at once.
        PolicyControl.reloadFromSetting(this.mContext);
    }


    /**
     * Moves the first row whose appWidgetId is above lowerWidId to the given cell, screen and
     * span. Returns 0 once an update has been issued; returns -1 when the query gives no cursor or
     * no row matches.
     */
    private int updateWidget(int lowerWidId, long lastId, int placeX, int placeY, int screenNum, int spanX, int spanY, int homeScreen, Uri seukUri) {
        int ret = -1;
        Cursor cursor = this.mContext.getContentResolver().query(seukUri, null, null, null, null);
        if (cursor == null) {
            return -1;
        }
        boolean finish = false;
        try {
            int idx_wid = cursor.getColumnIndex("appWidgetId");
            int idx_id = cursor.getColumnIndex("_id");
            while (!finish && cursor.moveToNext()) {
                try {
                    long _delId = cursor.getLong(idx_id);
                    int _wid = cursor.getInt(idx_wid);
                    if (_wid > lowerWidId) {
                        ContentValues cv = new ContentValues();
                        // Rows with an id below 200 are moved to a new id above 200
                        if (_delId < 200) {
                            if (lastId < 200) {
                                // Example: lastId 150 is raised to 200, giving _id 201; lastId 250
                                // gives 251.
                                lastId = 200;
                            }
                            cv.put("_id", Long.valueOf(lastId + 1));
                        }
                        cv.put("cellX", Integer.valueOf(placeX));
                        cv.put("cellY", Integer.valueOf(placeY));
                        cv.put("screen", Integer.valueOf(screenNum));
                        cv.put("spanX", Integer.valueOf(spanX));
                        cv.put("spanY", Integer.valueOf(spanY));
                        // Only the first matching widget is updated, whether or not the update succeeds
                        finish = true;
                        // The where clause uses the row's own id, read before any change to _id.
                        this.mContext.getContentResolver().update(seukUri, cv, "_id=" + _delId, null);
                        this.mContext.getContentResolver().notifyChange(seukUri, null);
                        updateHomeScreen(homeScreen);
                        ret = 0;
                    }
                } catch (Exception e) {
                    Log.w("KnoxCustomManagerService", "Launcher Database Error:", e);
                }
            }
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "updateWidget() failed " + ex);
        } finally {
            // The cursor is closed on every path after a successful query.
            cursor.close();
        }
        return ret;
    }


    @Override
    public int addAutoCallNumber(String number, int delay, int answerMode) {
        // Without the telephony feature, the call is still allowed if network type 0 is supported;
        // otherwise -6 is returned.
        if (!mContext.getPackageManager().hasSystemFeature("android.hardware.telephony")) {
            ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService("connectivity");
            if (!connMgr.isNetworkSupported(0)) {
                return -6;
            }
        }
        if (number != null && !number.isEmpty()) {
            if (!Patterns.PHONE.matcher(number).matches()) {
                Log.w("KnoxCustomManagerService", "addAutoCallNumber() failed - invalid number: " + number);
                return -50;
            }
            // The delay must lie between 0 and 30 inclusive, and answerMode must be 0 or 1.
            if (delay < 0 || delay > 30) {
                Log.w("KnoxCustomManagerService", "addAutoCallNumber() failed - invalid delay: " + delay);
                return -50;
            }
            if (answerMode != 0 && answerMode != 1) {
                Log.w("KnoxCustomManagerService", "addAutoCallNumber() failed - invalid answer mode: " + answerMode);
                return -50;
            }
            int ret = enforceSystemPermission();
            try {
                String value = number + "," + delay + "," + answerMode;
                String autoCallNumberList = this.mEdmStorageProvider.getString(1000, "KNOX_CUSTOM", "autoCallNumberList");
                boolean update = false;
                String addAutoCallNumberList = "";
                if (autoCallNumberList != null && !autoCallNumberList.isEmpty()) {
                    // Only the number before the first ',' of each entry is compared; the delay
                    // and mode are ignored.
                    for (String tmp : autoCallNumberList.split(":")) {
                        String subtmp = tmp.split(",")[0];
                        if (compareAutoCallNumbers(subtmp, number)) {
                            addAutoCallNumberList = addAutoCallNumberList + value + ":";
                            update = true;
                        } else {
                            addAutoCallNumberList = addAutoCallNumberList + tmp + ":";
                        }
                    }
                }
                if (!update) {
                    addAutoCallNumberList = addAutoCallNumberList + value + ":";
                }
                // Every entry is written with a trailing ':', so the last character is dropped.
                // The list is never empty here, because the new value is always in it.
                this.mEdmStorageProvider.putString(ret, "KNOX_CUSTOM", "autoCallNumberList", addAutoCallNumberList.substring(0, addAutoCallNumberList.length() - 1));
                return 0;
            } catch (Exception e) {
                this.mPersistenceCause = e;
                return -1;
            }
        }
        Log.w("KnoxCustomManagerService", "addAutoCallNumber() failed - number is null or empty");
        return -50;
    }


    @Override
    public int addDexShortcut(int page, int position, ComponentName activity) {
        enforceCustomDexPermission();
        // The launcher calls run under this service's identity. Every return path below restores
        // the caller's identity first.
        long callingToken = Binder.clearCallingIdentity();
        // A null activity or a rejected package name gives -33, while bad positions or class names
        // give -50.
        if (activity == null || !checkPackageName(activity.getPackageName())) {
            Binder.restoreCallingIdentity(callingToken);
            return -33;
        }
        if (page < 0 || position < 0) {
            Binder.restoreCallingIdentity(callingToken);
            return -50;
        }
        try {
            String className = activity.getClassName();
            if (className == null) {
                Binder.restoreCallingIdentity(callingToken);
                return -33;
            }
            if (className.isEmpty() || !checkDotString(className)) {
                Binder.restoreCallingIdentity(callingToken);
                return -50;
            }
            Point gridPos = new Point();
            gridPos.set(page, position);
            Point spans = new Point();
            spans.set(1, 1);
            int ret = getDeXLauncherConfigurationResult(this.mDeXLauncherConfiguration.makeEmptyPosition(gridPos));
            // -54 from makeEmptyPosition still lets the add go ahead; any other failure code is
            // returned as is.
            if (ret == 0 || ret == -54) {
                ret = getDeXLauncherConfigurationResult(this.mDeXLauncherConfiguration.addShortcut(gridPos, activity));
            }
            Binder.restoreCallingIdentity(callingToken);
            return ret;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            Binder.restoreCallingIdentity(callingToken);
            return -1;
        }
    }


    @Override
    public int addDexURLShortcut(int page, int position, String name, String urlLink, ComponentName component) {
        enforceCustomDexPermission();
        long callingToken = Binder.clearCallingIdentity();
        int ret;
        try {
            // Any invalid argument gives -50; this check runs before the install check, so -54
            // only means the package is not installed.
            if (page < 0 || position < 0 || name == null || name.isEmpty() || urlLink == null || urlLink.isEmpty() || !Patterns.WEB_URL.matcher(urlLink).matches() || component == null || component.getPackageName() == null || component.getPackageName().isEmpty() || !checkPackageDots(component.getPackageName()) || component.getClassName() == null || component.getClassName().isEmpty() || !checkPackageDots(component.getClassName())) {
                Binder.restoreCallingIdentity(callingToken);
                return -50;
            }
            if (!isPackageInstalled(component.getPackageName())) {
                Binder.restoreCallingIdentity(callingToken);
                return -54;
            }
            Point gridPos = new Point();
            gridPos.set(page, position);
            ret = getDeXLauncherConfigurationResult(this.mDeXLauncherConfiguration.makeEmptyPosition(gridPos));
            if (ret == 0 || ret == -54) {
                // This variant has no icon, so an empty image path is stored.
                ret = getDeXLauncherConfigurationResult(this.mDeXLauncherConfiguration.addURLShortcut(gridPos, name, urlLink, "", component));
            }
        } catch (Exception e) {
            this.mPersistenceCause = e;
            ret = -1;
        }
        Binder.restoreCallingIdentity(callingToken);
        return ret;
    }


    @Override
    public int addDexURLShortcutExtend(int page, int position, String name, String urlLink, String imagePath, ComponentName component, ParcelFileDescriptor image) {
        enforceCustomDexPermission();
        long callingToken = Binder.clearCallingIdentity();
        try {
            // The image name must end in ".bmp", compared without regard to case.
            if (page < 0 || position < 0 || name == null || name.isEmpty() || urlLink == null || urlLink.isEmpty() || !Patterns.WEB_URL.matcher(urlLink).matches() || imagePath == null || imagePath.isEmpty() || !imagePath.toLowerCase().endsWith(".bmp") || component == null || image == null || component.getPackageName() == null || component.getPackageName().isEmpty() || !checkPackageDots(component.getPackageName()) || component.getClassName() == null || component.getClassName().isEmpty() || !checkPackageDots(component.getClassName())) {
                Binder.restoreCallingIdentity(callingToken);
                return -50;
            }
            if (!isPackageInstalled(component.getPackageName())) {
                Binder.restoreCallingIdentity(callingToken);
                return -54;
            }
            // If the sending side reported an error on the descriptor, this throws IOException,
            // which maps to -57.
            image.checkError();
            File imageDir = new File(java.lang.System.getProperty("program.root", "") + "/data/b2b");
            if (!imageDir.exists() && !imageDir.mkdirs()) {
                Binder.restoreCallingIdentity(callingToken);
                return -50;
            }
            String iconPath = "/data/b2b/" + imagePath;
            File iconFile = new File(java.lang.System.getProperty("program.root", "") + iconPath);
            // The separator is appended so that a sibling such as "/data/b2bX" fails the prefix
            // test. A name like "../x.bmp" resolves outside the directory and is rejected with
            // -50.
            String imageDirPath = imageDir.getCanonicalPath() + File.separator;
            if (!iconFile.getCanonicalPath().startsWith(imageDirPath)) {
                Binder.restoreCallingIdentity(callingToken);
                return -50;
            }
            // An existing file is kept and not overwritten, even if the new image differs.
            if (!iconFile.exists()) {
                setPermission(imageDir);
                if (!fileCopy(image, java.lang.System.getProperty("program.root", "") + iconPath)) {
                    Binder.restoreCallingIdentity(callingToken);
                    return -57;
                }
            }
            setPermissionWorldExecutable(imageDir);
        } catch (IOException e) {
            Binder.restoreCallingIdentity(callingToken);
            return -57;
        } catch (Exception e) {
            Binder.restoreCallingIdentity(callingToken);
            return -1;
        }
        int ret;
        try {
            Point gridPos = new Point();
            gridPos.set(page, position);
            ret = getDeXLauncherConfigurationResult(this.mDeXLauncherConfiguration.makeEmptyPosition(gridPos));
            if (ret == 0 || ret == -54) {
                ret = getDeXLauncherConfigurationResult(this.mDeXLauncherConfiguration.addURLShortcut(gridPos, name, urlLink, imagePath, component));
            }
        } catch (Exception e) {
            this.mPersistenceCause = e;
            ret = -1;
        }
        Binder.restoreCallingIdentity(callingToken);
        return ret;
    }


    @Override
    public int addPackagesToUltraPowerSaving(List<String> packages) {
        int ret = enforceSystemPermission();
        try {
            // Any package that fails checkPackageName rejects the whole list with -50. An empty or
            // null list gives -40.
            SemEmergencyManager.getInstance(mContext);
            if (!SemEmergencyManager.isUltraPowerSavingModeSupported()) {
                return -6;
            }
            if (packages == null || packages.isEmpty()) {
                return -40;
            }
            Iterator<String> iterator = packages.iterator();
            while (iterator.hasNext()) {
                if (!checkPackageName(iterator.next())) {
                    return -50;
                }
            }
            String addPackageList = new String();
            String ultraPowerSavingPackageList = this.mEdmStorageProvider.getString(ret, "KNOX_CUSTOM", "upsmAppLists");
            List<String> installedUPSPackges = getUltraPowerSavingPackages();
            // New packages are put first, each followed by ';', and then the stored list is
            // appended. For example, stored "a;b;" plus [c] gives "c;a;b;". Packages that
            // getUltraPowerSavingPackages already reports are skipped.
            for (String mAddedPackage : packages) {
                if (!installedUPSPackges.contains(mAddedPackage)) {
                    addPackageList = addPackageList.concat(mAddedPackage).concat(";");
                }
            }
            if (ultraPowerSavingPackageList != null && !ultraPowerSavingPackageList.isEmpty()) {
                addPackageList = addPackageList.concat(ultraPowerSavingPackageList);
            }
            this.mEdmStorageProvider.putString(ret, "KNOX_CUSTOM", "upsmAppLists", addPackageList);
            Log.d("KnoxCustomManagerService", "added PackageList is " + addPackageList);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        }
    }


    @Override
    public int addShortcut(int screen, int cellX, int cellY, String fullComponent) {
        enforceSystemPermission();
        long callingToken = Binder.clearCallingIdentity();
        if (!checkPackageName(fullComponent)) {
            Binder.restoreCallingIdentity(callingToken);
            return -33;
        }
        if (screen < 0 || cellX < 0 || cellY < 0) {
            Binder.restoreCallingIdentity(callingToken);
            return -50;
        }
        try {
            // The two parts of fullComponent are used as the package name and the class name of
            // the shortcut.
            String[] packageComponents = getPackageComponents(fullComponent);
            Point gridPos = new Point();
            // The point holds the cell column and row; the screen is passed separately.
            gridPos.set(cellX, cellY);
            Point spans = new Point();
            spans.set(1, 1);
            int ret = getLauncherConfigurationResult(this.mLauncherConfiguration.makeEmptyPosition(screen, gridPos, spans));
            if (ret == 0 || ret == -54) {
                ret = getLauncherConfigurationResult(this.mLauncherConfiguration.addShortcut(screen, gridPos, new ComponentName(packageComponents[0], packageComponents[1])));
            }
            Binder.restoreCallingIdentity(callingToken);
            return ret;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            Binder.restoreCallingIdentity(callingToken);
            return -1;
        }
    }


    private boolean writePathToFile(File outfile, String rootPath) {
        BufferedWriter writer = null;
        try {
            // Appends the path as a new line to the file
            writer = new BufferedWriter(new FileWriter(outfile.getAbsoluteFile(), true));
            StringBuilder sb = new StringBuilder();
            sb.append(rootPath);
            sb.append("\r\n");
            String rpath = sb.toString();
            writer.write(rpath);
            // The finally block still closes the writer. Errors on close are only printed and do
            // not change the result.
            return true;
        } catch (IOException e) {
            Log.e("KnoxCustomManagerService", "InfoFile write failed");
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public int addShortcutToHomeScreen(ShortcutItem item) {
        enforceSystemPermission();
        if (item == null) {
            return -1;
        }
        int shortcutType = item.getShortcutType();
        String shortcutTitle = item.getName();
        Intent shortcutIntent = item.getIntent();
        String shortcutParent = item.getParent();
        int shortcutX = item.getCellX();
        int shortcutY = item.getCellY();
        int colorIndex = item.getColour();
        int moreItem = item.getMoreItems();
        BitmapDrawable bitmap = item.getIcon();
        int position = item.getFolderPosition();
        if (shortcutType != 1 && shortcutType != 2 && shortcutType != 3) {
            return -43;
        }
        if (shortcutTitle == null || shortcutTitle.length() == 0 || shortcutTitle.length() > 32) {
            return -40;
        }
        if (shortcutParent == null || shortcutParent.length() == 0 || shortcutParent.length() > 32) {
            return -41;
        }
        if (moreItem != 1 && moreItem != 0) {
            return -50;
        }
        String shortcutUri;
        if (shortcutType == 3) {
            shortcutUri = null;
            // A colour of 0 means none is stored. 1 to 5 are kept zero-based below, so colour 3 is
            // written as 2.
            if (colorIndex != 0 && (colorIndex < 1 || colorIndex > 5)) {
                return -50;
            }
        } else {
            if (shortcutIntent == null) {
                return -33;
            }
            shortcutUri = shortcutIntent.toUri(0);
        }
        // A positive result names a home screen, which uses cellX and cellY. Otherwise the parent
        // is looked up by title, and only the 1-based folder position is used.
        int parent = getParentScreenNumber(shortcutParent);
        if (parent > 0) {
            if (shortcutX < 0 || shortcutX > 5) {
                return -50;
            }
            if (shortcutY < 0 || shortcutY > 5) {
                return -50;
            }
        } else if (position < 0 || position > 11) {
            return -50;
        }
        if (shortcutType == 2 && bitmap == null) {
            return -57;
        }
        // Falls back to the second launcher provider, whose items use a "containerId" column
        boolean zeroProvider = false;
        Uri contentUri = CONTENT_URI;
        Cursor c = mContext.getContentResolver().query(contentUri, null, null, null, null);
        if (c == null) {
            zeroProvider = true;
            contentUri = CONTENT_URI_ZERO;
            c = mContext.getContentResolver().query(contentUri, null, null, null, null);
            if (c == null) {
                return -54;
            }
        }
        // The two providers number item types differently. Type 3 maps to the value the parent
        // lookup below matches (2 here, 3 in the zero provider), so items of type 3 are what later
        // calls find as parents.
        int itemType;
        if (zeroProvider) {
            if (shortcutType == 1) {
                itemType = 1;
            } else if (shortcutType == 3) {
                itemType = 3;
            } else {
                itemType = 2;
            }
        } else if (shortcutType == 1) {
            itemType = 0;
        } else if (shortcutType == 3) {
            itemType = 2;
        } else {
            itemType = 1;
        }
        try {
            // This runs before any parent check, so whatever sits at cellX/cellY on the resolved
            // parent is removed even when the call then fails with -41 or -54.
            deleteShortcutAtPosition(contentUri, shortcutX, shortcutY, parent, zeroProvider);
            int idIndex = c.getColumnIndex("_id");
            int titleIndex = c.getColumnIndex("title");
            int screenIndex = c.getColumnIndex("screen");
            int itemTypeIndex = c.getColumnIndex("itemType");
            int cellXIndex = c.getColumnIndex("cellX");
            int cellYIndex = c.getColumnIndex("cellY");
            // New ids never go below 201. A max id of 57 gives 201, and a max id of 350 gives 351.
            long maxId = getMaxId(contentUri);
            if (maxId < 200) {
                maxId = 200;
            }
            long newId = maxId + 1;
            long siblingId = -1;
            int columnIdIndex;
            if (zeroProvider) {
                columnIdIndex = c.getColumnIndex("containerId");
            } else {
                columnIdIndex = c.getColumnIndex("container");
            }
            long parentContainerId = -1;
            int maxPosition = -1;
            if (parent > 0) {
                // Only screens 1 to 7 are accepted.
                if (parent > 7) {
                    return -41;
                }
            } else {
                // An item of type 3 can only be placed on a screen, never inside a named parent.
                if (shortcutType == 3) {
                    return -41;
                }
                boolean parentFound = false;
                // A single pass over the cursor. Until the parent row is seen, parentContainerId
                // is still -1, so children read before it are neither counted in maxPosition nor
                // picked as the sibling.
                while (c.moveToNext()) {
                    try {
                        String title = c.getString(titleIndex);
                        int itemTypefromDB = c.getInt(itemTypeIndex);
                        if (!parentFound && shortcutParent.equals(title)) {
                            if (zeroProvider) {
                                if (itemTypefromDB == 3) {
                                    parentContainerId = c.getLong(idIndex);
                                    parentFound = true;
                                }
                            } else if (itemTypefromDB == 2) {
                                parentContainerId = c.getLong(idIndex);
                                parentFound = true;
                            }
                        } else if (!zeroProvider) {
                            if (c.getInt(columnIdIndex) == parentContainerId) {
                                long id = c.getLong(idIndex);
                                int itemScreen = c.getInt(screenIndex);
                                if (itemScreen > maxPosition) {
                                    maxPosition = itemScreen;
                                }
                                if (position != 0 && itemScreen == position - 1) {
                                    siblingId = id;
                                }
                            }
                        } else if (c.getInt(columnIdIndex) == parentContainerId) {
                            long id = c.getLong(idIndex);
                            int itemCellX = c.getInt(cellXIndex);
                            int itemCellY = c.getInt(cellYIndex);
                            // The zero provider keeps folder slots as a 3-wide grid. cellX 2,
                            // cellY 1 is slot 5.
                            int tempCellNo = itemCellY * 3 + itemCellX;
                            if (tempCellNo > maxPosition) {
                                maxPosition = tempCellNo;
                            }
                            if (position != 0 && tempCellNo == position - 1) {
                                siblingId = id;
                            }
                        }
                    } catch (Exception e) {
                        Log.w("KnoxCustomManagerService", "Launcher Database Error:", e);
                    }
                }
            }
            // A named parent with no row of the matching type has no container id to insert under.
            if (parentContainerId <= 0 && parent <= 0) {
                return -54;
            }
            ContentValues values = new ContentValues();
            values.put("_id", Long.valueOf(newId));
            values.put("title", shortcutTitle);
            if (parent > 0) {
                values.put("cellX", Integer.valueOf(shortcutX));
                values.put("cellY", Integer.valueOf(shortcutY));
            }
            values.put("spanX", Integer.valueOf(1));
            values.put("spanY", Integer.valueOf(1));
            values.put("appWidgetId", Integer.valueOf(-1));
            values.put("itemType", Integer.valueOf(itemType));
            if (shortcutType == 3) {
                if (colorIndex != 0) {
                    values.put("color", Integer.valueOf(colorIndex - 1));
                }
                if (zeroProvider) {
                    values.put("container", Integer.valueOf(0));
                }
            } else {
                values.put("intent", shortcutUri);
                if (zeroProvider) {
                    values.put("container", Integer.valueOf(3));
                }
                if (shortcutType == 2) {
                    values.put("iconType", Integer.valueOf(1));
                    values.put("icon", item.getIconArray());
                }
            }
            if (zeroProvider) {
                values.put("show", Integer.valueOf(1));
                if (parent > 0) {
                    values.put("containerId", Integer.valueOf(parent));
                } else {
                    values.put("containerId", Long.valueOf(parentContainerId));
                    int cellNo;
                    // Position is 1-based, and 0 or anything past the end appends. With
                    // maxPosition 4, position 3 gives slot 2 (cellX 2, cellY 0), and position 9
                    // gives slot 5 (cellX 2, cellY 1).
                    if (position != 0 && position <= maxPosition + 1) {
                        cellNo = position - 1;
                    } else {
                        cellNo = maxPosition + 1;
                    }
                    values.put("cellX", Integer.valueOf(cellNo % 3));
                    values.put("cellY", Integer.valueOf(cellNo / 3));
                }
            } else if (parent > 0) {
                values.put("screen", Integer.valueOf(parent));
                values.put("container", Integer.valueOf(-100));
            } else {
                values.put("container", Long.valueOf(parentContainerId));
                int cellNo;
                // Same slot rule as the zero provider, but the slot number is stored directly in
                // "screen".
                if (position != 0 && position <= maxPosition + 1) {
                    cellNo = position - 1;
                } else {
                    cellNo = maxPosition + 1;
                }
                values.put("screen", Integer.valueOf(cellNo));
            }
            mContext.getContentResolver().insert(contentUri, values);
            if (siblingId != -1) {
                // the item that held the requested position moves to the end of the folder
                ContentValues siblingValues = new ContentValues();
                if (zeroProvider) {
                    siblingValues.put("cellX", Integer.valueOf((maxPosition + 1) % 3));
                    siblingValues.put("cellY", Integer.valueOf((maxPosition + 1) / 3));
                } else {
                    siblingValues.put("screen", Integer.valueOf(maxPosition + 1));
                }
                mContext.getContentResolver().update(contentUri, siblingValues, "_id=" + siblingId, null);
            }
            mContext.getContentResolver().notifyChange(contentUri, null);
            // Refreshes the launcher only after the insert, the sibling move and the change
            // notification have all happened.
            updateHomeScreen(moreItem);
            return 0;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "addShortcutToHomeScreen() failed " + e);
            return 0;
        } finally {
            // Also covers the early -41 and -54 returns inside the try, so the cursor is closed on
            // every path after it was opened.
            c.close();
        }
    }


    @Override
    public int addWidget(int screenId, int cellX, int cellY, int spanX, int spanY, String pkgName) {
        enforceSystemPermission();
        int value = -1;
        long identity = Binder.clearCallingIdentity();
        if (!checkPackageDots(pkgName)) {
            Binder.restoreCallingIdentity(identity);
            return -33;
        } else if (screenId < 0 || cellX < 0 || cellY < 0 || spanX < 0 || spanY < 0) {
            Binder.restoreCallingIdentity(identity);
            return -50;
        } else {
            try {
                String[] tokens = getPackageComponents(pkgName);
                Point cellPosition = new Point(cellX, cellY);
                Point cellDimensions = new Point(spanX, spanY);
                // The target area is emptied first. Result -54 is treated like success here, and
                // any other code is returned without adding the widget.
                int value2 = getLauncherConfigurationResult(mLauncherConfiguration.makeEmptyPosition(screenId, cellPosition, cellDimensions));
                if (value2 == 0 || value2 == -54) {
                    value = getLauncherConfigurationResult(mLauncherConfiguration.addWidget(screenId, cellPosition, cellDimensions, new ComponentName(tokens[0], tokens[1])));
                } else {
                    value = value2;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.w("KnoxCustomManagerService", "addWidget() invalid package " + e);
                value = -33;
            } catch (Exception e2) {
                // The cause is kept in mPersistenceCause and the caller only sees -1.
                mPersistenceCause = e2;
                value = -1;
            }
            Binder.restoreCallingIdentity(identity);
            return value;
        }
    }


    @Override
    public int addWidgetToHomeScreen(WidgetItem item) {
        enforceSystemPermission();
        if (item == null) {
            return -1;
        }
        int widgetType = item.getWidgetType();
        Intent widgetIntent = item.getIntent();
        String widgetParent = item.getParent();
        int cellX = item.getCellX();
        int cellY = item.getCellY();
        int sizeX = item.getSizeX();
        int sizeY = item.getSizeY();
        int moreItem = item.getMoreItems();
        if (widgetIntent == null) {
            return -33;
        }
        ComponentName component = widgetIntent.getComponent();
        if (component == null) {
            return -33;
        }
        String widgetUri = widgetIntent.toUri(0);
        if (widgetType != 5 && widgetType != 7) {
            return -43;
        }
        if (moreItem != 1 && moreItem != 0) {
            return -50;
        }
        if (widgetUri == null || widgetUri.length() == 0 || widgetIntent == null) {
            return -33;
        }
        String packageName = component.flattenToString();
        if (widgetParent == null || widgetParent.length() == 0 || widgetParent.length() > 32) {
            return -41;
        }
        if (cellX < 0 || cellX > 5) {
            return -50;
        }
        if (cellY < 0 || cellY > 5) {
            return -50;
        }
        if (sizeX < 1 || sizeX > 5) {
            return -50;
        }
        if (sizeY < 1 || sizeY > 5) {
            return -50;
        }
        int parent = getParentScreenNumber(widgetParent);
        if (parent <= 0 || parent > 7) {
            return -41;
        }
        boolean zeroProvider = false;
        long identity = Binder.clearCallingIdentity();
        Uri contentUri = CONTENT_URI;
        Cursor c = mContext.getContentResolver().query(contentUri, null, null, null, null);
        int value = 0;
        try {
            // The query only tells which provider answers, so a non-null cursor is closed at once.
            if (c == null) {
                contentUri = CONTENT_URI_ZERO;
                zeroProvider = true;
            } else {
                c.close();
            }
            deleteShortcutAtPosition(contentUri, cellX, cellY, parent, zeroProvider);
            // The widget id is read before the bind broadcast is sent.
            int appWidgetId = getMaxWidgetId(contentUri);
            Intent bindIntent;
            if (mAmericanoUI) {
                bindIntent = new Intent("com.android.launcher.action.BIND_WIDGET");
            } else {
                bindIntent = new Intent("com.sec.android.launcher.action.BIND_WIDGET");
            }
            bindIntent.putExtra("componentName", packageName);
            bindIntent.putExtra("spanX", sizeX);
            bindIntent.putExtra("spanY", sizeY);
            // Sent to user 0, and the launcher action differs when mAmericanoUI is set.
            mContext.sendBroadcastAsUser(bindIntent, new UserHandle(0));
            // The fixed 300 ms pause sits between the bind broadcast and reading getMaxId, so
            // updateWidget sees rows written within that time.
            SystemClock.sleep(300);
            value = updateWidget(appWidgetId, getMaxId(contentUri), cellX, cellY, parent, sizeX, sizeY, moreItem, contentUri);
            updateHomeScreen(moreItem);
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "addWidgetToHomeScreen() failed " + e);
        }
        Binder.restoreCallingIdentity(identity);
        return value;
    }


    @Override
    public int allowDexAutoOpenLastApp(int useLastApp) {
        Log.d("KnoxCustomManagerService", "allowDexAutoOpenLastApp(" + useLastApp + ")");
        // The uid is taken before the identity is cleared, so the value is stored under the
        // caller's uid.
        int callingUid = enforceCustomDexPermission();
        int result = -1;
        long ident = Binder.clearCallingIdentity();
        if (useLastApp == 9 || useLastApp == 8) {
            Uri allowDexAutoOpenLastApp = Uri.parse("content://com.sec.knox.provider2/KnoxCustomManagerService2/isDexAutoOpenLastApp");
            try {
                mEdmStorageProvider.putInt(callingUid, "KNOX_CUSTOM", "dexAutoOpenLastApp", useLastApp);
                // Observers of this provider URI are told to re-read the value after it is stored.
                mContext.getContentResolver().notifyChange(allowDexAutoOpenLastApp, null);
                result = 0;
            } catch (Exception e) {
                Log.w("KnoxCustomManagerService", "allowDexAutoOpenLastApp() failed" + e);
            }
            Binder.restoreCallingIdentity(ident);
            return result;
        }
        Binder.restoreCallingIdentity(ident);
        return -50;
    }


    @Override
    public boolean checkEnterprisePermission(String permission) {
        try {
            getEDM().enforceActiveAdminPermission(permission);
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }


    @Override
    public int clearAnimation(int anim) {
        int temp = -1;
        enforceSystemPermission();
        if (anim == 0 || anim == 1) {
            long ident = Binder.clearCallingIdentity();
            try {
                File directory = new File(java.lang.System.getProperty("program.root", "") + "/data/b2b");
                File efsDirectory = new File(java.lang.System.getProperty("program.root", "") + "/efs/knoxcustom");
                // A missing /data/b2b means there is nothing to clear, which counts as success.
                if (!directory.exists()) {
                    Binder.restoreCallingIdentity(ident);
                    return 0;
                }
                setPermission(directory);
                try {
                    if (anim == 0) {
                        File bootFile = new File(java.lang.System.getProperty("program.root", "") + "/data/b2b/BootFileInfo.txt");
                        File soundFile = new File(java.lang.System.getProperty("program.root", "") + "/data/b2b/SoundFileInfo.txt");
                        File delayFile = new File(java.lang.System.getProperty("program.root", "") + "/data/b2b/DelayInfo.txt");
                        File kbootFile = new File(java.lang.System.getProperty("program.root", "") + "/efs/knoxcustom/KnoxCustomBootEnable.txt");
                        if (bootFile.exists()) {
                            deleteExistingFile(bootFile);
                        }
                        if (soundFile.exists()) {
                            deleteExistingFile(soundFile);
                        }
                        if (delayFile.exists()) {
                            deleteExistingFile(delayFile);
                        }
                        // The boot enable flag lives under /efs/knoxcustom. Permissions are set on
                        // the directory and the file before deleting it.
                        if (efsDirectory.exists()) {
                            setPermission(efsDirectory);
                            if (kbootFile.exists()) {
                                setPermission(kbootFile);
                                // Failing to delete the flag makes the call return -1.
                                if (!kbootFile.delete()) {
                                    Binder.restoreCallingIdentity(ident);
                                    return -1;
                                }
                            }
                        }
                    } else {
                        File shutdownFile = new File(java.lang.System.getProperty("program.root", "") + "/data/b2b/ShutdownFileInfo.txt");
                        if (shutdownFile.exists()) {
                            deleteExistingFile(shutdownFile);
                        }
                        // Only mode 1 makes the directory world-executable, and it does so after
                        // the shutdown file is removed.
                        setPermissionWorldExecutable(directory);
                    }
                } catch (Exception e) {
                    Binder.restoreCallingIdentity(ident);
                    return -1;
                }
                temp = 0;
            } catch (Exception e) {
                Log.w("KnoxCustomManagerService", "clearAnimation() failed" + e);
            }
            Binder.restoreCallingIdentity(ident);
            return temp;
        }
        return -43;
    }


    @Override
    public int clearDexLoadingLogo() {
        enforceCustomDexPermission();
        long token = Binder.clearCallingIdentity();
        int returnValue = -1;
        try {
            File dexLogo = new File(java.lang.System.getProperty("program.root", "") + "/data/b2b");
            if (dexLogo.exists()) {
                setPermission(dexLogo);
                dexLogo = new File(java.lang.System.getProperty("program.root", "") + "/data/b2b/DexLogo.png");
                if (dexLogo.exists()) {
                    setPermission(dexLogo);
                    // A failed delete returns -1. An exception instead falls through to the shared
                    // restore with returnValue still -1.
                    if (!dexLogo.delete()) {
                        Binder.restoreCallingIdentity(token);
                        return -1;
                    }
                }
                returnValue = 0;
            } else {
                // A missing /data/b2b directory means there is no logo to clear, so this counts as
                // success.
                Binder.restoreCallingIdentity(token);
                return 0;
            }
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("clearDexLoadingLogo() failed");
            stringBuilder.append(e);
            Log.w(TAG, stringBuilder.toString());
        }
        Binder.restoreCallingIdentity(token);
        return returnValue;
    }


    @Override
    public int deleteHomeScreenPage(int index) {
        enforceSystemPermission();
        long token = Binder.clearCallingIdentity();
        // A negative index is rejected with -50 before the launcher configuration is touched.
        if (index < 0) {
            Binder.restoreCallingIdentity(token);
            return -50;
        }
        int returnValue;
        try {
            returnValue = getLauncherConfigurationResult(this.mLauncherConfiguration.removePageFromHome(index));
        } catch (Exception e) {
            // The cause is kept in mPersistenceCause while the caller only receives -1.
            this.mPersistenceCause = e;
            returnValue = -1;
        }
        Binder.restoreCallingIdentity(token);
        return returnValue;
    }


    @Override
    public int dialEmergencyNumber(String phoneNumber) {
        int returnValue;
        enforceSystemPermission();
        // The caller's identity is cleared so that the call intent starts under this service's
        // identity; every path restores it before returning.
        long token = Binder.clearCallingIdentity();
        try {
            if (this.mContext.getPackageManager().hasSystemFeature("android.hardware.telephony")) {
                // The checks run in a fixed order: no telephony gives -6, kiosk off gives -2, null
                // or empty number gives -40, and a non-emergency number gives -49.
                if (!getProKioskState()) {
                    returnValue = -2;
                } else if (phoneNumber == null || phoneNumber.length() == 0) {
                    returnValue = -40;
                } else if (PhoneNumberUtils.isEmergencyNumber(phoneNumber)) {
                    StringBuilder number = new StringBuilder();
                    number.append("tel:");
                    number.append(phoneNumber);
                    Intent intent = new Intent("android.intent.action.CALL_EMERGENCY", Uri.parse(number.toString()));
                    // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which startActivity requires
                    // when called from a non-activity Context such as this service.
                    intent.addFlags(268435456);
                    this.mContext.startActivity(intent);
                    returnValue = 0;
                } else {
                    returnValue = -49;
                }
            } else {
                returnValue = -6;
            }
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("dialEmergencyNumber() failed");
            stringBuilder.append(e);
            Log.w(TAG, stringBuilder.toString());
            returnValue = -1;
        }
        Binder.restoreCallingIdentity(token);
        return returnValue;
    }


    /**
     * Writes one line per setting, with each line tagged by the manager that owns it. None of the
     * getters is wrapped in a try block, so an exception from any of them ends the dump at that
     * point and no later lines are written.
     */
    public void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        // A nonzero result means the permission is not granted, so the dump stops here before any
        // getter runs. The denial line records the Binder caller's pid and uid.
        if (this.mContext.checkCallingOrSelfPermission("android.permission.DUMP") != 0) {
            pw.println("Permission Denial: can't dump KnoxCustomManagerService from pid=" + Binder.getCallingPid() + ", uid=" + Binder.getCallingUid());
            return;
        }
        pw.println(KnoxCustomManagerService.class.getSimpleName() + " state:");
        // This field stays null unless a persistence failure was recorded. Only the stack frames
        // are printed, through Arrays.toString, and the exception message is left out.
        if (this.mPersistenceCause != null) {
            pw.println("cSDK persistence problems : ");
            pw.println(Arrays.toString(this.mPersistenceCause.getStackTrace()));
        }
        pw.println("  ProKioskManager: " + getProKioskState());
        // The two values are fetched with different arguments and joined by a colon on a single
        // line.
        pw.println("  ProKioskManager:ExitUI: " + getExitUI(221) + ":" + getExitUI(222));
        pw.println("  ProKioskManager:HardKeyIntentState: " + getHardKeyIntentState());
        pw.println("  ProKioskManager:HomeActivity: " + getHomeActivity());
        pw.println("  ProKioskManager:InputMethodRestrictionState: " + getInputMethodRestrictionState());
        pw.println("  ProKioskManager:NotificationMessagesState: " + getProKioskNotificationMessagesState());
        pw.println("  ProKioskManager:PowerDialogOptionMode: " + getPowerDialogOptionMode());
        pw.println("  ProKioskManager:PowerDialogCustomItemsState: " + getProKioskPowerDialogCustomItemsState());
        List powerDialogCustomItemList = getProKioskPowerDialogCustomItems();
        // This null check is required because calling size() on a null list would throw and cut
        // the dump short. Unlike the SystemManager list further down, this line shows only the
        // item count and not the items.
        if (powerDialogCustomItemList == null) {
            pw.println("  ProKioskManager:PowerDialogCustomItems: null");
        } else {
            pw.println("  ProKioskManager:PowerDialogCustomItems: " + powerDialogCustomItemList.size() + " items");
        }
        pw.println("  ProKioskManager:StatusBarMode: " + getProKioskStatusBarMode());
        pw.println("  ProKioskManager:StatusBarClockState: " + getProKioskStatusBarClockState());
        pw.println("  ProKioskManager:StatusBarIconState: " + getProKioskStatusBarIconsState());
        pw.println("  ProKioskManager:SettingsEnabledItems: " + getSettingsEnabledItems());
        pw.println("  ProKioskManager:Strings: " + getProKioskString(111) + ", " + getProKioskString(112) + ", " + getProKioskString(113));
        pw.println("  ProKioskManager:UsbMassStorageState: " + getProKioskUsbMassStorageState());
        pw.println("  ProKioskManager:UsbNetState: " + getProKioskUsbNetState());
        // The same two arguments are passed to the SystemManager address getter further down, so
        // the two lines can be compared directly.
        pw.println("  ProKioskManager:UsbNetAddresses: " + getProKioskUsbNetAddress(331) + ", " + getProKioskUsbNetAddress(332));
        pw.println("  SystemManager:AccessibilitySettingsItems: " + getAccessibilitySettingsItems());
        List autoCalls = getAutoCallNumberList();
        // A null list prints its own line, while an empty list prints as "[]". This keeps the two
        // cases apart in the output.
        if (autoCalls == null) {
            pw.println("  SystemManager:AutoCallNumberList is null");
        } else {
            pw.println("  SystemManager:AutoCallNumberList: " + autoCalls);
        }
        pw.println("  SystemManager:AutoCallPickupState: " + getAutoCallPickupState());
        StatusbarIconItem statusbarIconItem = getBatteryLevelColourItem();
        if (statusbarIconItem == null) {
            pw.println("  SystemManager:BatteryLevelColour is null");
        } else {
            pw.println("  SystemManager:BatteryLevelColour: " + statusbarIconItem);
        }
        pw.println("  SystemManager:CallScreenDisabledItems: " + getCallScreenDisabledItems());
        pw.println("  SystemManager:DeviceSpeakerEnabledState: " + getDeviceSpeakerEnabledState());
        pw.println("  SystemManager:DisplayMirroringState: " + getDisplayMirroringState());
        pw.println("  SystemManager:ExtendedCallInfoState: " + getExtendedCallInfoState());
        pw.println("  SystemManager:ForceAutoStartUp: " + getForceAutoStartUpState());
        pw.println("  SystemManager:GearNotificationState: " + getGearNotificationState());
        pw.println("  SystemManager:HardKeyIntentState: " + getHardKeyIntentMode());
        pw.println("  SystemManager:InfraredState:" + getInfraredState());
        pw.println("  SystemManager:KeyboardMode: " + getKeyboardModeInternal());
        pw.println("  SystemManager:LcdBacklightState: " + getLcdBacklightState());
        pw.println("  SystemManager:LockScreenHiddenItems: " + getLockScreenHiddenItems());
        pw.println("  SystemManager:LockScreenOverrideMode: " + getLockScreenOverrideMode());
        pw.println("  SystemManager:LockScreenShortcuts: " + getLockScreenShortcut(0) + ", " + getLockScreenShortcut(1));
        pw.println("  SystemManager:MobileNetworkType: " + getMobileNetworkType());
        pw.println("  SystemManager:PowerDialogItems: " + getPowerDialogItems());
        pw.println("  SystemManager:PowerDialogCustomItemsState: " + getPowerDialogCustomItemsState());
        // Here the full list is printed, unlike the ProKiosk list, which prints only its size.
        List powerDialogList = getPowerDialogCustomItems();
        if (powerDialogList == null) {
            pw.println("  SystemManager:PowerDialogCustomItems: null");
        } else {
            pw.println("  SystemManager:PowerDialogCustomItems: " + powerDialogList);
        }
        pw.println("  SystemManager:PowerMenuLockedState: " + getPowerMenuLockedState());
        pw.println("  SystemManager:QuickPanelEditMode: " + getQuickPanelEditMode());
        pw.println("  SystemManager:QuickPanelButtons: " + getQuickPanelButtons());
        pw.println("  SystemManager:QuickPanelItems:" + getQuickPanelItems());
        pw.println("  SystemManager:RecentLongPressMode: " + getRecentLongPressMode());
        pw.println("  SystemManager:RecentLongPressActivity: " + getRecentLongPressActivity());
        pw.println("  SystemManager:ScreenOffOnHomeLongPressState: " + getScreenOffOnHomeLongPressState());
        pw.println("  SystemManager:ScreenOffOnStatusBarDoubleTapState: " + getScreenOffOnStatusBarDoubleTapState());
        pw.println("  SystemManager:ScreenWakeupOnPowerState: " + getScreenWakeupOnPowerState());
        pw.println("  SystemManager:SensorDisabled: " + getSensorDisabled());
        pw.println("  SystemManager:StatusBarClockState: " + getStatusBarClockState());
        pw.println("  SystemManager:StatusBarIconsState: " + getStatusBarIconsState());
        pw.println("  SystemManager:StatusBarMode: " + getStatusBarMode());
        pw.println("  SystemManager:StatusBarNotificationsState: " + getStatusBarNotificationsState());
        // The text, style, size and scroll width come from four separate getters and share one
        // comma-separated line.
        pw.println("  SystemManager:StatusBarText: " + getStatusBarText() + ", " + getStatusBarTextStyle() + ", " + getStatusBarTextSize() + ", " + getStatusBarTextScrollWidth());
        pw.println("  SystemManager:SystemSoundsEnabledState: " + getSystemSoundsEnabledState());
        pw.println("  SystemManager:ToastGravityEnabledState: " + getToastGravityEnabledState());
        // The gravity is printed with its x and y offsets on the same line, each labelled.
        pw.println("  SystemManager:ToastGravity: " + getToastGravity() + ", x: " + getToastGravityXOffset() + ", y: " + getToastGravityYOffset());
        pw.println("  SystemManager:ToastEnabledState: " + getToastEnabledState());
        pw.println("  SystemManager:ToastShowPackageNameState: " + getToastShowPackageNameState());
        pw.println("  SystemManager:VolumePanelEnabledState: " + getVolumePanelEnabledState());
        pw.println("  SystemManager:VolumeControlStream: " + getVolumeControlStream());
        pw.println("  SystemManager:VolumeButtonRotationState: " + getVolumeButtonRotationState());
        pw.println("  SystemManager:VolumeKeyAppState: " + getVolumeKeyAppState());
        List volumeKeyApps = getVolumeKeyAppsList();
        if (volumeKeyApps == null) {
            pw.println("  SystemManager:VolumeKeyAppsList is null");
        } else {
            pw.println("  SystemManager:VolumeKeyAppsList: " + volumeKeyApps);
        }
        List ultraPowerSavingApps = getUltraPowerSavingPackages();
        if (ultraPowerSavingApps == null) {
            pw.println("  SystemManager:UltraPowerSavingPackages is null");
        } else {
            pw.println("  SystemManager:UltraPowerSavingPackages: " + ultraPowerSavingApps);
        }
        pw.println("  SystemManager:UnlockSimOnBootState: " + getUnlockSimOnBootState());
        pw.println("  SystemManager:UsbConnectionType: " + getUsbConnectionType());
        pw.println("  SystemManager:UsbMassStorageState: " + getUsbMassStorageState());
        pw.println("  SystemManager:UsbNetState: " + getUsbNetStateInternal());
        pw.println("  SystemManager:UsbNetAddresses: " + getUsbNetAddress(331) + ", " + getUsbNetAddress(332));
        pw.println("  SystemManager:UserInactivityTimeout: " + getUserInactivityTimeout());
        // The arguments are passed in the order 2, 0, 1 so that they line up with the labels
        // system, call and notification. When editing, keep each argument next to its own label.
        pw.println("  SystemManager:VibrationIntensity: system: " + getVibrationIntensity(2) + ", call: " + getVibrationIntensity(0) + ", notification: " + getVibrationIntensity(1));
        pw.println("  SystemManager:WifiAutoSwitchState: " + getWifiAutoSwitchState());
        pw.println("  SystemManager:WifiAutoSwitchThreshold: " + getWifiAutoSwitchThreshold());
        pw.println("  SystemManager:WifiAutoSwitchDelay: " + getWifiAutoSwitchDelay());
        pw.println("  SystemManager:WifiHotspotEnabledState: " + getWifiHotspotEnabledState());
        // The two values follow the argument order 1 then 0, with no labels, so the first value
        // printed belongs to argument 1.
        pw.println("  SettingsManager:AirGestureOptionState: " + getAirGestureOptionState(1) + ", " + getAirGestureOptionState(0));
        // The two values follow the argument order 1 then 2, with no labels.
        pw.println("  SettingsManager:BackupRestoreState: " + getBackupRestoreState(1) + ", " + getBackupRestoreState(2));
        pw.println("  SettingsManager:EthernetState: " + getEthernetStateInternal());
        pw.println("  SettingsManager:EthernetConfigurationType: " + getEthernetConfigurationType());
        pw.println("  SettingsManager:LTESettingState: " + getLTESettingState());
        // The value is printed as eight zero-padded hex digits. For example, 5 prints as
        // 0x00000005, and -1 prints as 0xFFFFFFFF.
        pw.println("  SettingsManager:SettingsHiddenState: " + String.format("0x%08X", new Object[]{Integer.valueOf(getSettingsHiddenState())}));
        pw.println("  SettingsManager:WifiFrequencyBand: " + getWifiFrequencyBand());
        pw.println("  DexManager:DexScreenTimeout: " + getDexScreenTimeout());
        pw.println("  DexManager:DexHomeAlignment: " + getDexHomeAlignment());
        List foregroundModePackageList = getDexForegroundModePackageList();
        if (foregroundModePackageList == null) {
            pw.println("  DexManager:ForegroundModePackageList is null");
        } else {
            pw.println("  DexManager:ForegroundModePackageList: " + foregroundModePackageList);
        }
        pw.println("  DexManager:DexAutoOpenLastAppAllowed: " + isDexAutoOpenLastAppAllowed());
        pw.println("  DexManager:HDMIAutoEnterState: " + getDexHDMIAutoEnterState());
        pw.println("  DexManager:ShowIMEWithHardKeyboard: " + getShowIMEWithHardKeyboard());
    }


    @Override
    public boolean getDisplayMirroringState() {
        boolean mirroring = false;
        try {
            // Only active display state 2 counts as mirroring. Any other state, or any failure,
            // gives false.
            if (((DisplayManager) this.mContext.getSystemService("display")).getWifiDisplayStatus().getActiveDisplayState() == 2) {
                mirroring = true;
            }
            return mirroring;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return false;
        }
    }


    @Override
    public boolean getInfraredState() {
        try {
            ConsumerIrManager irManager = (ConsumerIrManager) this.mContext.getSystemService("consumer_ir");
            // Without an IR emitter the answer is false whatever is stored. An unset value or a
            // storage failure gives true.
            if (irManager == null || !irManager.hasIrEmitter()) {
                return false;
            }
            return this.mEdmStorageProvider.getBoolean(1000, "KNOX_CUSTOM", "infraredState");
        } catch (SettingNotFoundException e) {
            this.mPersistenceCause = e;
            return true;
        } catch (Exception e2) {
            e2.printStackTrace();
            return true;
        }
    }


    @Override
    public String getFavoriteApp(int favoriteID) {
        // Returns "package/class", or "" when the slot is empty or the lookup fails.
        String hotseatString = "";
        try {
            ComponentName item = this.mLauncherConfiguration.getHotseatItem(favoriteID);
            if (item != null) {
                StringBuilder append = new StringBuilder().append(item.getPackageName()).append("/");
                String className = item.getClassName();
                hotseatString = append.append(className).toString();
            }
            return hotseatString;
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "getFavoriteApp() failed " + ex);
            return hotseatString;
        }
    }


    @Override
    public int getAutoCallNumberDelay(String phoneNumber) {
        // -50 means null, empty or not matching Patterns.PHONE. -54 means no stored record for the
        // number.
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return -50;
        }
        if (!Patterns.PHONE.matcher(phoneNumber).matches()) {
            return -50;
        }
        String autoCallRecord = getAutoCallNumberRecord(phoneNumber);
        if (autoCallRecord != null) {
            // Records are comma-separated with the delay in field 1 and the answer mode in field
            // 2. There is no try here, so a record with fewer than three fields or a non-numeric
            // field throws out of this method instead of returning a code.
            return Integer.parseInt(autoCallRecord.split(",")[1]);
        }
        return -54;
    }


    @Override
    public int getAutoCallNumberAnswerMode(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return -50;
        }
        if (!Patterns.PHONE.matcher(phoneNumber).matches()) {
            return -50;
        }
        String autoCallRecord = getAutoCallNumberRecord(phoneNumber);
        if (autoCallRecord != null) {
            return Integer.parseInt(autoCallRecord.split(",")[2]);
        }
        return -54;
    }


    @Override
    public int getAutoCallPickupState() {
        int autoCallPickupState = 0;
        try {
            return this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "autoCallPickupState");
        } catch (SettingNotFoundException e) {
            this.mPersistenceCause = e;
            return autoCallPickupState;
        } catch (Exception e2) {
            e2.printStackTrace();
            return autoCallPickupState;
        }
    }


    @Override
    public int getForceAutoShutDownState() {
        int ret = 0;
        try {
            return this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "AutoShutDownState");
        } catch (SettingNotFoundException ex) {
            this.mPersistenceCause = ex;
            return ret;
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return ret;
        }
    }


    @Override
    public boolean getChargingLEDState() {
        int ret;
        try {
            // Defaults to 1, so an unset setting reads as on. A read failure reads as off.
            ret = System.getInt(this.mContext.getContentResolver(), "led_indicator_charing", 1);
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "getChargingLEDState failed" + ex);
            return false;
        }
        return ret != 0;
    }


    @Override
    public boolean getDeviceSpeakerEnabledState() {
        try {
            return ((AudioManager) this.mContext.getSystemService("audio")).isSpeakerphoneOn();
        } catch (Exception ex) {
            this.mPersistenceCause = ex;
            return false;
        }
    }


    @Override
    public boolean getAppBlockDownloadState() {
        boolean appBlockDownloadState = false;
        try {
            return this.mEdmStorageProvider.getBoolean(1000, "KNOX_CUSTOM", "blockDownloadState");
        } catch (SettingNotFoundException ex) {
            this.mPersistenceCause = ex;
            return appBlockDownloadState;
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return appBlockDownloadState;
        }
    }


    @Override
    public List<String> getAppBlockDownloadNamespaces() {
        List<String> list = new ArrayList();
        try {
            String listString = this.mEdmStorageProvider.getString(1000, "KNOX_CUSTOM", "blockDownloadNamespaces");
            if (!(listString == null || listString.isEmpty())) {
                // String.split drops trailing empty strings. For example, "a,,b," gives ["a", "",
                // "b"].
                for (String item : listString.split(",")) {
                    list.add(item);
                }
            }
        } catch (Exception ex) {
            this.mPersistenceCause = ex;
        }
        return list;
    }


    @Override
    public List<String> getAutoCallNumberList() {
        List<String> list = new ArrayList();
        try {
            String listString = this.mEdmStorageProvider.getString(1000, "KNOX_CUSTOM", "autoCallNumberList");
            if (!(listString == null || listString.isEmpty())) {
                // Stored records are joined by ':' and the number is the first comma field of
                // each. For example, "111,5,1:222,0,2" gives ["111", "222"].
                for (String item : listString.split(":")) {
                    list.add(item.split(",")[0]);
                }
            }
        } catch (Exception ex) {
            this.mPersistenceCause = ex;
        }
        return list;
    }


    @Override
    public boolean getAirGestureOptionState(int gestureCommand) {
        // Command 0 reads the stored flag, command 1 reads pen_hovering, and any other command
        // gives true. Failures in both cases also give true.
        boolean enabled = true;
        switch (gestureCommand) {
            case 0:
                try {
                    return this.mEdmStorageProvider.getBoolean(1000, "KNOX_CUSTOM", "gestureAirCommand");
                } catch (SettingNotFoundException ex) {
                    this.mPersistenceCause = ex;
                    return true;
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                    return true;
                }
            case 1:
                int airMotionSetting;
                try {
                    airMotionSetting = System.getInt(this.mContext.getContentResolver(), "pen_hovering", 0);
                } catch (Exception ex3) {
                    this.mPersistenceCause = ex3;
                    Log.w("KnoxCustomManagerService", "getAirGestureOptionState() failed - persistence problem " + ex3);
                    return true;
                }
                // Only exactly 1 counts as on.
                if (airMotionSetting != 1) {
                    enabled = false;
                }
                return enabled;
            default:
                return true;
        }
    }


    @Override
    public int getCallScreenDisabledItems() {
        int callScreenDisabledItems = 0;
        try {
            return this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "callScreenItems");
        } catch (SettingNotFoundException ex) {
            this.mPersistenceCause = ex;
            return callScreenDisabledItems;
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return callScreenDisabledItems;
        }
    }


    @Override
    public int getDexScreenTimeout() {
        try {
            // A failure gives 0.
            return getScreenTimeoutForDesktopMode(true);
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "getDexScreenTimeout failed" + ex);
            return 0;
        }
    }


    @Override
    public int getDexHomeAlignment() {
        int order = -1;
        // This check sits outside the try, so its exception reaches the caller instead of being
        // turned into -1.
        enforceCustomDexPermission();
        try {
            return mDeXLauncherConfiguration.getOrder();
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "getDexHomeAlignment() failed : " + ex);
            return order;
        }
    }


    @Override
    public int getDexHDMIAutoEnterState() {
        try {
            LocalServices.getService(DesktopModeManagerInternal.class).getDexHDMIAutoEnterState();
            return mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "dexHDMIAutoEnter");
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "getDexHDMIAutoEnterState() failed" + ex);
            return -1;
        }
    }


    @Override
    public int getHardKeyIntentMode() {
        int mode = 0;
        try {
            int privilegedMode = mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "hardKeyIntentMode");
            // Stored mode 4 gives 1 only while getProKioskState() is true. Stored mode 1 always
            // gives 1, and every other stored value gives 0.
            if (privilegedMode == 4) {
                return getProKioskState() ? 1 : mode;
            } else {
                if (privilegedMode == 1) {
                    return 1;
                }
                return mode;
            }
        } catch (SettingNotFoundException ex) {
            this.mPersistenceCause = ex;
            return mode;
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return mode;
        }
    }


    @Override
    public boolean getHardKeyIntentState() {
        // True only for mode 1, which also covers stored mode 4 while pro kiosk is on.
        if (getHardKeyIntentMode() == 1) {
            return true;
        }
        return false;
    }


    @Override
    public int getHomeScreenMode() {
        int homeScreenMode = -1;
        try {
            // -1 when the launcher configuration cannot be read.
            homeScreenMode = getLauncherConfigurationResult(this.mLauncherConfiguration.getHomeMode());
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "getHomeScreenMode() failed : " + ex);
        }
        return homeScreenMode;
    }


    @Override
    public String getHomeActivity() {
        String homeActivity = "";
        // Only an exception gives ""; the stored value is returned as is.
        try {
            return this.mEdmStorageProvider.getString(1000, "KNOX_CUSTOM", "sealedHomeActivity");
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "getHomeActivity() failed - persistence problem " + ex);
            return homeActivity;
        }
    }


    @Override
    public String getExitUI(int packageOrClass) {
        String exitUI = "";
        // 221 selects the package and 222 the class. Any other value logs and gives "".
        switch (packageOrClass) {
            case 221:
                try {
                    return this.mEdmStorageProvider.getString(1000, "KNOX_CUSTOM", "sealedExitUiPackage");
                } catch (Exception ex) {
                    Log.w("KnoxCustomManagerService", "getExitUI() failed - persistence problem " + ex);
                    return exitUI;
                }
            case 222:
                try {
                    return this.mEdmStorageProvider.getString(1000, "KNOX_CUSTOM", "sealedExitUiClass");
                } catch (Exception ex2) {
                    Log.w("KnoxCustomManagerService", "getExitUI() failed - persistence problem " + ex2);
                    return exitUI;
                }
            default:
                Log.w("KnoxCustomManagerService", "getExitUI() called with invalid stringType");
                return exitUI;
        }
    }


    @Override
    public boolean getGearNotificationState() {
        // An unset value reads as enabled.
        boolean ret = true;
        try {
            return this.mEdmStorageProvider.getBoolean(1000, "KNOX_CUSTOM", "gearNotificationState");
        } catch (SettingNotFoundException ex) {
            this.mPersistenceCause = ex;
            return ret;
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return ret;
        }
    }


    @Override
    public boolean getBackupRestoreState(int type) {
        boolean enabled = true;
        if (type == 1) {
            // The backup manager is queried under this service's own identity. The identity is
            // restored below on both branches, because exceptions from isBackupEnabled are caught
            // rather than leaving the method early.
            long ident = Binder.clearCallingIdentity();
            boolean backupRestoreState = false;
            IBackupManager backupManager = IBackupManager.Stub.asInterface(ServiceManager.getService("backup"));
            if (backupManager == null) {
                Log.w("KnoxCustomManagerService", "Failed to get BackupManager");
            } else {
                try {
                    backupRestoreState = backupManager.isBackupEnabled();
                } catch (Exception ex) {
                    Log.w("KnoxCustomManagerService", "isBackupEnabled exception:" + ex);
                }
            }
            Binder.restoreCallingIdentity(ident);
            return backupRestoreState;
        } else if (type != 2) {
            return false;
        } else {
            // The setting defaults to 1, so auto restore reads as enabled when it was never
            // written. Types other than 1 and 2 give false.
            if (Secure.getInt(this.mContext.getContentResolver(), "backup_auto_restore", 1) == 0) {
                enabled = false;
            }
            return enabled;
        }
    }


    @Override
    public int getFavoriteAppsMaxCount() {
        try {
            return this.mLauncherConfiguration.getHotseatMaxItemCount();
        } catch (Exception ex) {
            this.mPersistenceCause = ex;
            return -1;
        }
    }


    @Override
    public int getHideNotificationMessages() {
        int hideNotifications = 0;
        try {
            // Bit 4 is always cleared from the stored mask. For example, a stored 7 is returned as
            // 3.
            return this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "notificationMessagesMask") & -5;
        } catch (SettingNotFoundException ex) {
            this.mPersistenceCause = ex;
            return hideNotifications;
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return hideNotifications;
        }
    }


    @Override
    public int getForceAutoStartUpState() {
        int forceAutoStartUp = 0;
        try {
            // 1 when auto start up is enabled, otherwise 0, including on failure.
            if (PrivateKnoxCustom.getInstance(this.mContext).isKnoxCustomAutoStartUpEnabled()) {
                forceAutoStartUp = 1;
            }
            return forceAutoStartUp;
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "getForceAutoStartUp() failed " + ex);
            return forceAutoStartUp;
        }
    }


    @Override
    public boolean getInputMethodRestrictionState() {
        boolean inputMethodRestriction = false;
        try {
            return this.mEdmStorageProvider.getBoolean(1000, "KNOX_CUSTOM", "inputRestrictionState");
        } catch (SettingNotFoundException ex) {
            this.mPersistenceCause = ex;
            return inputMethodRestriction;
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return inputMethodRestriction;
        }
    }


    @Override
    public int getAccessibilitySettingsItems() {
        int ret = 0;
        try {
            if (System.getInt(this.mContext.getContentResolver(), "anykey_mode", 0) != 0) {
                ret = 0 | 1;
            }
            if (System.getInt(this.mContext.getContentResolver(), "voice_input_control_incomming_calls", 0) != 0) {
                ret |= 2;
            }
            if (Secure.getInt(this.mContext.getContentResolver(), "incall_power_button_behavior", 1) == 2) {
                ret |= 4;
            }
            if (System.getInt(this.mContext.getContentResolver(), "easy_interaction", 0) != 0) {
                ret |= 16;
            }
            // mAmericanoUI picks which of the two settings decides bit 8. On an exception, the
            // bits gathered so far are returned. For example, anykey on plus easy interaction on
            // gives 1 | 16 = 17.
            if (!this.mAmericanoUI ? System.getInt(this.mContext.getContentResolver(), "notification_reminder_selectable", 0) != 0 : System.getInt(this.mContext.getContentResolver(), "notification_reminder", 0) != 0) {
                ret |= 8;
            }
            return ret;
        } catch (Exception ex) {
            this.mPersistenceCause = ex;
            return ret;
        }
    }


    @Override
    public int getAppsButtonState() {
        int visibilityFlag;
        try {
            boolean visibilityState = this.mLauncherConfiguration.getAppsButtonVisibility();
            // Visible maps to 2, hidden to 3, and failure to -1.
            if (visibilityState) {
                visibilityFlag = 2;
            } else {
                visibilityFlag = 3;
            }
            return visibilityFlag;
        } catch (Exception ex) {
            this.mPersistenceCause = ex;
            return -1;
        }
    }


    @Override
    public int getEthernetConfigurationType() {
        int ethernetConfigurationType = 0;
        try {
            return this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "ethernetConnectionType");
        } catch (SettingNotFoundException ex) {
            this.mPersistenceCause = ex;
            return ethernetConfigurationType;
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return ethernetConfigurationType;
        }
    }


    @Override
    public boolean getExtendedCallInfoState() {
        try {
            return this.mEdmStorageProvider.getBoolean(1000, "KNOX_CUSTOM", "extendedCallInfoState");
        } catch (SettingNotFoundException ex) {
            this.mPersistenceCause = ex;
            return false;
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return false;
        }
    }


    @Override
    public StatusbarIconItem getBatteryLevelColourItem() {
        StatusbarIconItem item = null;
        try {
            byte[] items = this.mEdmStorageProvider.getBlob(1000, "KNOX_CUSTOM", "batteryLevelColourItems");
            // A missing blob or any failure gives null.
            if (items != null) {
                item = deserializeStatusbarIconItem(items);
            }
            return item;
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "getPermissions() failed");
            return item;
        }
    }


    @Override
    public boolean getAutoRotationState() {
        int autoRotationState;
        try {
            // An unset setting reads as off, but a read failure reads as on.
            autoRotationState = System.getInt(this.mContext.getContentResolver(), "accelerometer_rotation", 0);
            if (autoRotationState == 1) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "getAutoRotationState failed" + e);
            return true;
        }
    }


    @Override
    public boolean getChargerConnectionSoundEnabledState() {
        int ret;
        try {
            // Only exactly 1 counts as enabled. An unset setting gives false, while a read failure
            // gives true.
            ret = Global.getInt(this.mContext.getContentResolver(), "charging_sounds_enabled", 0);
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "getChargerConnectionSoundEnabledState failed" + ex);
            return true;
        }
        return ret == 1;
    }


    @Override
    public boolean getEthernetState() {
        boolean ethernetState = false;
        try {
            EthernetManager manager = (EthernetManager) this.mContext.getSystemService("ethernet");
            if (manager == null) {
                return false;
            }
            // Reports the live link and is false when ethernet is unavailable, unlike
            // getEthernetStateInternal, which returns the stored flag.
            if (manager.isAvailable()) {
                ethernetState = OemEthernetManager.isConnected("eth0");
            }
            return ethernetState;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }


    /**
     * Stored flag only, defaulting to false when unset or unreadable.
     */
    public boolean getEthernetStateInternal() {
        boolean ethernetState = false;
        try {
            return this.mEdmStorageProvider.getBoolean(1000, "KNOX_CUSTOM", "ethernetState");
        } catch (SettingNotFoundException ex) {
            this.mPersistenceCause = ex;
            return ethernetState;
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return ethernetState;
        }
    }


    @Override
    public List<String> getDexForegroundModePackageList() {
        Log.d("KnoxCustomManagerService", "getDexForegroundModePackageList()");
        List<String> dexForegroundModePkgList = new ArrayList();
        try {
            String packageListString = this.mEdmStorageProvider.getString(1000, "KNOX_CUSTOM", "dexForegroundModeList");
            if (packageListString == null || packageListString.isEmpty()) {
                return dexForegroundModePkgList;
            }
            // Arrays.asList gives a fixed-size list, while the empty case gives an ArrayList.
            // Callers can only add or remove on the empty result.
            return Arrays.asList(packageListString.split(";"));
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "getDexForegroundModePackageList() failed" + ex);
            return dexForegroundModePkgList;
        }
    }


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
        boolean enabled = true;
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
                    enabled = false;
                }
                return enabled;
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


    @Override
    public int getPowerDialogItems() {
        // -1 is returned when no power dialog items are stored.
        int dialog = -1;
        try {
            dialog = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "sealedPowerDialogItems");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }


    @Override
    public int getPowerDialogOptionMode() {
        // Defaults to 2 when nothing is stored.
        int optionMode = 2;
        try {
            optionMode = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "sealedPowerDialogOptionMode");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return optionMode;
    }


    @Override
    public boolean getPowerMenuLockedState() {
        // The menu is reported locked unless a stored value says otherwise.
        boolean menuLockState = true;
        try {
            menuLockState = mEdmStorageProvider.getBoolean(1000,
                    "KNOX_CUSTOM", "powerMenuLockedState");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return menuLockState;
    }


    @Override
    public int getPowerSavingMode() {
        try {
            // Ultra power saving is checked first, so it wins over low_power: 2 for ultra, 1 for
            // low power only, 0 for neither or on failure.
            if (Settings.System.getInt(mContext.getContentResolver(), "ultra_powersaving_mode", 0) != 0) {
                return 2;
            }
            
            return Settings.Global.getInt(mContext.getContentResolver(), "low_power", 0) == 0 ? 0 : 1;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "Failed to get CustomDeviceManager", e);
            
            return 0;
        }
    }


    @Override
    public boolean getProKioskState() {
        // Pro kiosk is reported off when the state is missing or unreadable; the status bar
        // getters depend on this.
        boolean proKioskState = false;
        try {
            proKioskState = mEdmStorageProvider.getBoolean(1000,
                    "KNOX_CUSTOM", "sealedState");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return proKioskState;
    }


    @Override
    public boolean getProKioskNotificationMessagesState() {
        boolean state = true;
        try {
            // Reports false only when the hidden notification value is exactly 31; any other
            // value, or a failure, reports true.
            state = getHideNotificationMessages() != 31;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "getProKioskNotificationMessagesState() failed - persistence problem " + e);
        }
        return state;
    }


    @Override
    public List<PowerItem> getProKioskPowerDialogCustomItems() {
        // Pro kiosk variants return the same values as the general getters they call.
        return getPowerDialogCustomItems();
    }


    @Override
    public boolean getProKioskPowerDialogCustomItemsState() {
        return getPowerDialogCustomItemsState();
    }


    @Override
    public int getProKioskStatusBarMode() {
        return getStatusBarMode();
    }


    @Override
    public boolean getProKioskStatusBarClockState() {
        return getStatusBarClockState();
    }


    @Override
    public boolean getProKioskStatusBarIconsState() {
        return getStatusBarIconsState();
    }


    @Override
    public String getProKioskString(int type) {
        String str = "";
        // Types 111, 112 and 113 pick the option, on and off strings. An unknown type or a failed
        // read returns "".
        switch (type) {
            case 111:
                try {
                    str = mEdmStorageProvider.getString(1000,
                            "KNOX_CUSTOM", "sealedModeStringOption");
                    break;
                } catch (Exception e) {
                    Log.w("KnoxCustomManagerService", "getProKioskString() failed - persistence problem (PRO_KIOSK_OPTION_STRING) " + e);
                    break;
                }
            case 112:
                try {
                    str = mEdmStorageProvider.getString(1000,
                            "KNOX_CUSTOM", "sealedModeStringOn");
                    break;
                } catch (Exception e2) {
                    Log.w("KnoxCustomManagerService", "getProKioskString() failed - persistence problem (PRO_KIOSK_ON_STRING) " + e2);
                    break;
                }
            case 113:
                try {
                    str = mEdmStorageProvider.getString(1000,
                            "KNOX_CUSTOM", "sealedModeStringOff");
                    break;
                } catch (Exception e3) {
                    Log.w("KnoxCustomManagerService", "getProKioskString() failed - persistence problem (PRO_KIOSK_OFF_STRING) " + e3);
                    break;
                }
            default:
                Log.w("KnoxCustomManagerService", "getProKioskString() failed - unrecognized type");
                break;
        }
        return str;
    }


    @Override
    public boolean getProKioskUsbMassStorageState() {
        return getUsbMassStorageState();
    }


    @Override
    public String getProKioskUsbNetAddress(int type) {
        return getUsbNetAddress(type);
    }


    @Override
    public boolean getProKioskUsbNetState() {
        return getUsbNetStateInternal();
    }


    @Override
    public int getQuickPanelButtons() {
        // Bit 2: quick connect, bit 1: S Finder, bit 4: brightness
        int mode = 0;
        try {
            // Each flag counts only when stored as exactly 1. With quick connect and brightness
            // on, the result is 2 | 4 = 6.
            if (mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "quickPanelQuickConnect") == 1) {
                mode = 0 | 2;
            }
            if (mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "quickPanelSFinder") == 1) {
                mode |= 1;
            }
            if (mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "quickPanelBrightness") == 1) {
                mode |= 4;
            }
            return mode;
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
            return 7;
        } catch (Exception e2) {
            e2.printStackTrace();
            Log.w("KnoxCustomManagerService", "current buttons is : " + mode + ", return will be : " + 7);
            return 7;
        }
    }


    @Override
    public int getQuickPanelEditMode() {
        // Defaults to 1 when nothing is stored.
        int editMode = 1;
        try {
            editMode = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "quickPanelEditMode");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return editMode;
    }


    @Override
    public String getQuickPanelItems() {
        StringBuffer sb = new StringBuffer();
        try {
            int i;
            String quickPanelItems = mEdmStorageProvider.getString(1000,
                    "KNOX_CUSTOM", "quickPanelTileList");
            // Slot i holds item ID i + 1, so IDs must lie in 1..23; 0 from getQuickPanelItemId is
            // skipped. Any exception ends the loop and returns whatever was appended so far.
            int[] check = new int[23];
            // Items stored in the tile list are marked and left out of the result
            if (!(quickPanelItems == null || quickPanelItems.isEmpty())) {
                for (String s : quickPanelItems.split(",")) {
                    int itemId = getQuickPanelItemId(s);
                    if (itemId != 0) {
                        check[itemId - 1] = -1;
                    }
                }
            }
            // Output lists the IDs not stored, each followed by a comma. If only IDs 3 and 5 are
            // stored the result is "1,2,4,6,...,23,"; an empty tile list yields all 23.
            for (i = 0; i < 23; i++) {
                if (check[i] != -1) {
                    sb.append(String.valueOf(i + 1)).append(",");
                }
            }
        } catch (Exception e) {
            Log.e("KnoxCustomManagerService", "getQuickPanelItems() failed " + e);
        }
        return sb.toString();
    }


    @Override
    public String getRecentLongPressActivity() {
        String recentKey = "";
        try {
            // Any failure, not only a missing setting, is kept in mPersistenceCause, and "" is
            // returned.
            recentKey = mEdmStorageProvider.getString(1000,
                    "KNOX_CUSTOM", "recentLongPressActivity");
        } catch (Exception e) {
            mPersistenceCause = e;
        }
        return recentKey;
    }


    @Override
    public int getRecentLongPressMode() {
        // -1 means no long-press mode is stored.
        int mode = -1;
        try {
            mode = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "recentLongPressMode");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return mode;
    }


    @Override
    public boolean getScreenOffOnHomeLongPressState() {
        boolean off = false;
        try {
            off = mEdmStorageProvider.getBoolean(1000,
                    "KNOX_CUSTOM", "screenOffOnHomeLongPressState");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return off;
    }


    @Override
    public boolean getScreenOffOnStatusBarDoubleTapState() {
        boolean off = false;
        try {
            off = mEdmStorageProvider.getBoolean(1000,
                    "KNOX_CUSTOM", "screenOffOnStatusBarDoubleTapState");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return off;
    }


    @Override
    public int getScreenTimeout() {
        try {
            // Desktop mode takes its own timeout path; otherwise the system screen-off timeout is
            // returned, or 0 when absent or on failure.
            if (SemDesktopModeManager.isDesktopMode()) {
                return getScreenTimeoutForDesktopMode(false);
            }
            return Settings.System.getInt(mContext.getContentResolver(), "screen_off_timeout", 0);
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "getScreenTimeout failed" + e);
            return 0;
        }
    }


    @Override
    public boolean getScreenWakeupOnPowerState() {
        // Wakeup on power is reported on unless a stored value says otherwise.
        boolean state = true;
        try {
            state = mEdmStorageProvider.getBoolean(1000,
                    "KNOX_CUSTOM", "screenWakeupOnPowerState");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return state;
    }


    @Override
    public int getSensorDisabled() {
        try {
            // Returns 0 when the value is missing or cannot be read.
            return mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "sensorDisabled");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return 0;
    }


    @Override
    public String getSerialNumber() {
        // Calling identity is cleared so the property reads run as this service; the catch
        // swallows every exception, so the restore below is always reached.
        long ident = Binder.clearCallingIdentity();
        String serial = "";
        try {
            // Falls back to the boot serial when the radio serial is missing or all zeros
            String radioSerial = SystemProperties.get("ril.serialnumber");
            // The radio serial is used unless it is empty or exactly eleven zeros, in which case
            // the boot serial property is read instead; the chosen key is read a second time
            // rather than reusing radioSerial.
            serial = SystemProperties.get(TextUtils.isEmpty(radioSerial)
                    || "00000000000".equals(radioSerial)
                            ? "ro.boot.serialno" : "ril.serialnumber");
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "getSerialNumber() failed - persistence problem " + e);
        }
        Binder.restoreCallingIdentity(ident);
        return serial;
    }


    @Override
    public int getSettingsEnabledItems() {
        int result = 0;
        try {
            result = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "sealedModeSettingsState");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return result;
    }


    @Override
    public int getSettingsHiddenState() {
        int hidden = 0;
        try {
            hidden = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "settingsState");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return hidden;
    }


    @Override
    public int getShowIMEWithHardKeyboard() {
        int show = -1;
        try {
            int def = 1;
            String buildFeature = SystemProperties.get("ro.build.characteristics");
            // The default is 0 only when the build characteristics contain "tablet", else 1. -1
            // means the read itself failed.
            if (!(buildFeature == null || !buildFeature.contains("tablet"))) {
                def = 0;
            }
            show = Settings.Secure.getInt(mContext.getContentResolver(), "show_ime_with_hard_keyboard", def);
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "getShowIMEWithHardKeyboard() failed" + e);
        }
        return show;
    }


    @Override
    public boolean getStatusBarClockState() {
        boolean proKioskState = false;
        boolean state = true;
        try {
            int clockState = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "statusBarClockState");
            // 3 hides the clock outright; 4 hides it only while pro kiosk is on. Any other stored
            // value, or a missing one, reports it shown.
            if (clockState == 3) {
                state = false;
            } else if (clockState == 4) {
                proKioskState = getProKioskState();
                state = !proKioskState;
            }
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return state;
    }


    @Override
    public boolean getStatusBarIconsState() {
        boolean proKioskState = false;
        boolean state = true;
        try {
            int iconsState = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "statusBarIconsState");
            // Same rule as the clock: 3 hides, 4 follows the inverse of the pro kiosk state,
            // anything else shows.
            if (iconsState == 3) {
                state = false;
            } else if (iconsState == 4) {
                proKioskState = getProKioskState();
                state = !proKioskState;
            }
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return state;
    }


    @Override
    public int getStatusBarMode() {
        int resultStatusBarModeInBackup = 2;
        try {
            resultStatusBarModeInBackup = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "statusBarMode");
            // A stored 4 is never returned: it resolves to 3 while pro kiosk is on and to 2
            // otherwise. A missing setting also yields 2.
            if (resultStatusBarModeInBackup == 4) {
                boolean isProKioskOn = getProKioskState();
                resultStatusBarModeInBackup = isProKioskOn ? 3 : 2;
            }
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return resultStatusBarModeInBackup;
    }


    @Override
    public boolean getStatusBarNotificationsState() {
        // Notifications are reported shown when nothing is stored.
        boolean state = true;
        try {
            state = mEdmStorageProvider.getBoolean(1000,
                    "KNOX_CUSTOM", "statusBarNotificationsState");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return state;
    }


    @Override
    public String getStatusBarText() {
        String statusBarText = "";
        try {
            statusBarText = mEdmStorageProvider.getString(1000,
                    "KNOX_CUSTOM", "statusBarText");
        } catch (Exception e) {
            // As with the recent activity, every failure is kept and "" is returned.
            mPersistenceCause = e;
        }
        return statusBarText;
    }


    @Override
    public int getStatusBarTextScrollWidth() {
        int statusBarTextScroll = 0;
        try {
            statusBarTextScroll = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "statusBarTextScroll");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return statusBarTextScroll;
    }


    @Override
    public int getStatusBarTextSize() {
        int statusBarTextSize = 0;
        try {
            statusBarTextSize = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "statusBarTextSize");
            // A stored 0 is reported as 12, but a missing setting throws before this check and
            // returns 0.
            if (statusBarTextSize == 0) {
                statusBarTextSize = 12;
            }
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return statusBarTextSize;
    }


    @Override
    public int getStatusBarTextStyle() {
        int statusBarTextStyle = 0;
        try {
            statusBarTextStyle = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "statusBarTextStyle");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return statusBarTextStyle;
    }


    @Override
    public int getSystemSoundsEnabledState() {
        int sounds = 0;
        try {
            // getInt without a default throws when a key is missing, which skips every later check
            // and keeps only the bits already set. With dtmf and haptic feedback on and nothing
            // else, the result is 1 | 8 = 9.
            if (Settings.System.getInt(mContext.getContentResolver(), "dtmf_tone") != 0) {
                sounds = 0 | 1;
            }
            sounds = Settings.System.getInt(mContext.getContentResolver(), "sound_effects_enabled") != 0 ? sounds | 2 : sounds;
            sounds = Settings.System.getInt(mContext.getContentResolver(), "lockscreen_sounds_enabled") != 0 ? sounds | 4 : sounds;
            sounds = Settings.System.getInt(mContext.getContentResolver(), "haptic_feedback_enabled") != 0 ? sounds | 8 : sounds;
            sounds = Settings.System.getInt(mContext.getContentResolver(), "sip_key_feedback_sound") != 0 ? sounds | 16 : sounds;
            // Bit 32 is set for any non-empty value, whatever its content; null or "" leaves it
            // clear.
            String penDetNotification = Settings.System.getString(mContext.getContentResolver(), "pen_detachment_notification");
            if (penDetNotification != null && !penDetNotification.isEmpty()) {
                sounds |= 32;
            }
        } catch (Exception e) {
            mPersistenceCause = e;
        }
        return sounds;
    }


    @Override
    public boolean getToastEnabledState() {
        // Toasts are reported enabled when nothing is stored.
        boolean state = true;
        try {
            state = mEdmStorageProvider.getBoolean(1000,
                    "KNOX_CUSTOM", "toastEnabledState");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return state;
    }


    @Override
    public int getToastGravity() {
        int gravity = 0;
        try {
            gravity = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "toastGravity");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return gravity;
    }


    @Override
    public boolean getToastGravityEnabledState() {
        boolean state = false;
        try {
            state = mEdmStorageProvider.getBoolean(1000,
                    "KNOX_CUSTOM", "toastGravityEnabledState");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return state;
    }


    @Override
    public int getToastGravityXOffset() {
        int xOffset = 0;
        try {
            xOffset = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "toastGravityXOffset");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return xOffset;
    }


    @Override
    public int getToastGravityYOffset() {
        int yOffset = 0;
        try {
            yOffset = mEdmStorageProvider.getInt(1000,
                    "KNOX_CUSTOM", "toastGravityYOffset");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return yOffset;
    }


    @Override
    public boolean getToastShowPackageNameState() {
        boolean show = false;
        try {
            show = mEdmStorageProvider.getBoolean(1000,
                    "KNOX_CUSTOM", "toastShowPackageNameState");
        } catch (SettingNotFoundException e) {
            mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return show;
    }


    @Override
    public boolean getTorchOnVolumeButtonsState() {
        boolean torchLightButtonsState = false;
        try {
            // Any nonzero value counts as enabled; a missing key or a failure reports false.
            if (!(Settings.System.getInt(mContext.getContentResolver(), "torchlight_enable", 0) == 0)) {
                torchLightButtonsState = true;
            }
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "getTorchOnVolumeButtonsState failed" + e);
        }
        return torchLightButtonsState;
    }


    class SystemUIAdapterCallbackDeathRecipient implements DeathRecipient {
        private int key;

        public SystemUIAdapterCallbackDeathRecipient(int key) {
            this.key = 0;
            this.key = key;
        }

        public void binderDied() {
            if (KnoxCustomManagerService.this.mSystemUiCallbacks != null) {
                if (KnoxCustomManagerService.this.mSystemUiCallbacks.containsKey(Integer.valueOf(this.key))) {
                    KnoxCustomManagerService.this.mSystemUiCallbacks.get(Integer.valueOf(this.key)).asBinder().unlinkToDeath(this, 0);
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
        boolean enabled = false;
        try {
            int result = Global.getInt(this.mContext.getContentResolver(), "wifi_watchdog_poor_network_test_enabled", 0);
            if (result != 0) {
                enabled = true;
            }
            return enabled;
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
        // The state the last setWifiState stored; false before any.
        try {
            return this.mEdmStorageProvider.getBoolean(1000, "KNOX_CUSTOM", "WifiState");
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return false;
        }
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


    public void onAdminAdded(int uid) {
    }


    public void onAdminRemoved(int uid) {
    }


    public void onPreAdminRemoval(int uid) {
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
                        ShutdownThread.shutdown(KnoxCustomManagerService.this.mContext, "knoxcustom", false);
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


    @Override // com.samsung.android.knox.custom.IKnoxCustomManager
    public int removeDexShortcut(ComponentName compName) {
        enforceCustomDexPermission();
        int result = -1;
        // Calling identity is cleared so the launcher configuration runs as this service. Every
        // return path restores it first.
        long token = Binder.clearCallingIdentity();
        if (compName == null || !checkPackageName(compName.getPackageName())) {
            Binder.restoreCallingIdentity(token);
            return -33;
        }
        try {
            if (compName.getClassName() == null) {
                Binder.restoreCallingIdentity(token);
                return -33;
            }
            result = getDeXLauncherConfigurationResult(this.mDeXLauncherConfiguration.removeShortcut(compName));
        } catch (Exception e) {
            this.mPersistenceCause = e;
        }
        Binder.restoreCallingIdentity(token);
        return result;
    }


    @Override // com.samsung.android.knox.custom.IKnoxCustomManager
    public int removeDexURLShortcut(String uri, ComponentName compName) {
        enforceCustomDexPermission();
        int result = -1;
        long token = Binder.clearCallingIdentity();
        try {
            // The URL must match Patterns.WEB_URL, and the package and class must be non-empty and
            // pass checkPackageDots; otherwise -50. A package that is not installed gives -54.
            if (uri == null || uri.isEmpty() || !Patterns.WEB_URL.matcher(uri).matches() || compName == null || compName.getPackageName().isEmpty() || !checkPackageDots(compName.getPackageName()) || compName.getClassName() == null || compName.getClassName().isEmpty() || !checkPackageDots(compName.getClassName())) {
                Binder.restoreCallingIdentity(token);
                return -50;
            } else if (isPackageInstalled(compName.getPackageName())) {
                result = getDeXLauncherConfigurationResult(this.mDeXLauncherConfiguration.removeURLShortcut(uri, compName));
            } else {
                Binder.restoreCallingIdentity(token);
                return -54;
            }
        } catch (Exception e) {
            this.mPersistenceCause = e;
        }
        Binder.restoreCallingIdentity(token);
        return result;
    }


    @Override // com.samsung.android.knox.custom.IKnoxCustomManager
    public int removeFavoriteApp(int order) {
        enforceSystemPermission();
        int result = -1;
        long token = Binder.clearCallingIdentity();
        // order must lie in [0, getFavoriteAppsMaxCount()); an empty slot at a valid order gives
        // -54.
        if (order >= getFavoriteAppsMaxCount() || order < 0) {
            Binder.restoreCallingIdentity(token);
            return -50;
        } else if (getFavoriteApp(order).isEmpty()) {
            Binder.restoreCallingIdentity(token);
            return -54;
        } else {
            try {
                result = getLauncherConfigurationResult(this.mLauncherConfiguration.removeHotseatItem(order));
            } catch (Exception e) {
                this.mPersistenceCause = e;
            }
            Binder.restoreCallingIdentity(token);
            return result;
        }
    }


    @Override // com.samsung.android.knox.custom.IKnoxCustomManager
    public int removeKnoxCustomShortcutsFromHomeScreen() {
        int ret = -1;
        enforceSystemPermission();
        boolean is_zero = false;
        // The first launcher provider is tried first. A null cursor means it is absent, so the
        // query falls back to CONTENT_URI_ZERO, and is_zero switches every item-type and container
        // number below to that provider's layout.
        Uri zero = CONTENT_URI;
        Cursor c = this.mContext.getContentResolver().query(zero, null, null, null, null);
        if (c == null) {
            is_zero = true;
            zero = CONTENT_URI_ZERO;
            c = this.mContext.getContentResolver().query(zero, null, null, null, null);
            if (c == null) {
                return -1;
            }
        }
        List<Integer> folderInAllList = new ArrayList<>();
        int folder_type_idx;
        if (is_zero) {
            // A folder row has itemType 3 in the fallback layout and 2 otherwise. Its container
            // value is 1 in the fallback layout and -101 otherwise.
            folder_type_idx = 3;
        } else {
            folder_type_idx = 2;
        }
        int container_idx;
        if (is_zero) {
            container_idx = 1;
        } else {
            container_idx = -101;
        }
        Cursor ca = this.mContext.getContentResolver().query(zero, new String[]{"_id"}, new StringBuilder(String.valueOf("itemType = " + folder_type_idx + " AND " + "container" + " = " + container_idx)).toString(), null, null);
        int idx;
        try {
            idx = ca.getColumnIndex("_id");
            while (ca.moveToNext()) {
                folderInAllList.add(Integer.valueOf(ca.getInt(idx)));
            }
        } catch (Exception e) {
            Log.d("KnoxCustomManagerService", "fail get AllFavoriteFolderIds");
            return -1;
        }
        // The delete removes every row whose container is not container_idx. The folder ids
        // collected above do not narrow it.
        String strwhere = new StringBuilder(String.valueOf("container != ")).append(container_idx).toString();
        try {
            if (!folderInAllList.isEmpty()) {
                int listsize = folderInAllList.size();
                String folderwhere = "";
                for (idx = 0; idx < listsize; idx++) {
                    folderwhere = new StringBuilder(String.valueOf(new StringBuilder(String.valueOf(folderwhere)).append("container != ").toString())).append(folderInAllList.get(idx)).append(" AND ").toString();
                }
                // the combined clause is built but the delete below uses strwhere alone
                new StringBuilder(String.valueOf(folderwhere)).append(strwhere).toString();
            }
        } catch (Exception e3) {
            Log.d("KnoxCustomManagerService", "fail get Where for delete");
            return -1;
        }
        try {
            // ret becomes 0 only once the delete, notify and home screen refresh have all run.
            // Both cursors are closed in the finally block.
            this.mContext.getContentResolver().delete(zero, strwhere, null);
            this.mContext.getContentResolver().notifyChange(zero, null);
            updateHomeScreen(0);
            ret = 0;
        } catch (Exception e2) {
            Log.d("KnoxCustomManagerService", "fail delete shortcut");
        } finally {
            c.close();
            ca.close();
        }
        return ret;
    }


    @Override // com.samsung.android.knox.custom.IKnoxCustomManager
    public int removeLockScreen() {
        int result = -1;
        enforceSystemPermission();
        long token = Binder.clearCallingIdentity();
        // Refused with -7 while the restriction policy reports the lock screen as disabled.
        if (!getEDM().getRestrictionPolicy().isLockScreenEnabled(false)) {
            Log.w("KnoxCustomManagerService", "removeLockScreen() - eSDK isLockScreenEnabled() disabled");
            Binder.restoreCallingIdentity(token);
            return -7;
        }
        try {
            LockPatternUtils lockPatternUtils = new LockPatternUtils(this.mContext);
            int userId = UserHandle.getCallingUserId();
            // The lock credential is cleared before the lock screen is disabled. The secure
            // settings are written only after both calls succeed.
            lockPatternUtils.setLockCredential(LockscreenCredential.createNone(), LockscreenCredential.createNone(), userId);
            lockPatternUtils.setLockScreenDisabled(true, userId);
            Settings.Secure.putLong(this.mContext.getContentResolver(), "lock_pattern_autolock", 0);
            Settings.Secure.putLong(this.mContext.getContentResolver(), "lockscreen.disabled", 1);
            Settings.Secure.putLong(this.mContext.getContentResolver(), "lockscreen.password_type", 65536);
            Settings.Secure.putLong(this.mContext.getContentResolver(), "lockscreen.password_type_alternate", 0);
            result = 0;
        } catch (Exception e) {
        }
        Binder.restoreCallingIdentity(token);
        return result;
    }


    @Override // com.samsung.android.knox.custom.IKnoxCustomManager
    public int removePackagesFromUltraPowerSaving(List<String> packageList) {
        // The uid returned by the permission check keys the stored list.
        int uid = enforceSystemPermission();
        try {
            SemEmergencyManager.getInstance(this.mContext);
            if (SemEmergencyManager.isUltraPowerSavingModeSupported()) {
                // A null or empty list gives -40. Any invalid name gives -50 before the stored
                // list is touched.
                if (packageList == null || packageList.isEmpty()) {
                    return -40;
                }
                for (String pkgName : packageList) {
                    if (!checkPackageName(pkgName)) {
                        return -50;
                    }
                }
                String pkgNames = "";
                List<String> pkgList = getUltraPowerSavingPackages();
                // A name missing from the stored list returns -54 before putString, so nothing is
                // persisted. A list with a duplicate name fails here on its second removal.
                for (String pkgName2 : packageList) {
                    if (pkgList.contains(pkgName2)) {
                        pkgList.remove(pkgName2);
                    } else {
                        return -54;
                    }
                }
                // Each remaining name is stored followed by ';'. For example, ["a.b", "c.d"] is
                // stored as "a.b;c.d;".
                for (String packageName : pkgList) {
                    pkgNames = pkgNames.concat(packageName).concat(";");
                }
                this.mEdmStorageProvider.putString(uid, "KNOX_CUSTOM", "upsmAppLists", pkgNames);
                return 0;
            }
            // -6 means ultra power saving mode is not supported on the device.
            return -6;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        }
    }


    @Override // com.samsung.android.knox.custom.IKnoxCustomManager
    public int removeShortcut(String packageName) {
        enforceSystemPermission();
        int result = -1;
        long token = Binder.clearCallingIdentity();
        if (!checkPackageName(packageName)) {
            Binder.restoreCallingIdentity(token);
            return -33;
        }
        try {
            String[] comps = getPackageComponents(packageName);
            // A name yielding fewer than two components throws here. That lands in the generic
            // catch, so the result is -1.
            result = getLauncherConfigurationResult(this.mLauncherConfiguration.removeShortcut(new ComponentName(comps[0], comps[1])));
        } catch (Exception e) {
            this.mPersistenceCause = e;
        }
        Binder.restoreCallingIdentity(token);
        return result;
    }


    @Override // com.samsung.android.knox.custom.IKnoxCustomManager
    public int removeShortcutFromHomeScreen(int type, String label, int screenType) {
        enforceSystemPermission();
        int folder_type_idx = 2;
        int item_type_idx;
        // type must be 1, 2 or 3; label must be 1 to 32 characters; screenType must be 0 or 1.
        if (type != 1 && type != 2 && type != 3) {
            return -43;
        }
        if (label == null || label.length() == 0 || label.length() > 32) {
            return -40;
        }
        if (screenType != 1 && screenType != 0) {
            return -50;
        }
        int ret = -54;
        boolean is_zero = false;
        Uri zero = CONTENT_URI;
        Cursor c = this.mContext.getContentResolver().query(zero, null, null, null, null);
        if (c == null) {
            is_zero = true;
            zero = CONTENT_URI_ZERO;
            c = this.mContext.getContentResolver().query(zero, null, null, null, null);
            if (c == null) {
                return -54;
            }
        }
        // The two layouts number item types differently. Type 3 always maps to the layout's folder
        // type (3 in the fallback, 2 otherwise), so only type 3 reaches deleteFolderItems.
        if (is_zero) {
            if (type == 1) {
                item_type_idx = 1;
            } else if (type == 2) {
                item_type_idx = 2;
            } else {
                folder_type_idx = 3;
                item_type_idx = 3;
            }
        } else if (type == 1) {
            item_type_idx = 0;
        } else if (type == 2) {
            item_type_idx = 1;
        } else {
            item_type_idx = 2;
        }
        try {
            int id_idx = c.getColumnIndex("_id");
            int title_idx = c.getColumnIndex("title");
            int itemType_idx = c.getColumnIndex("itemType");
            // Keeps the highest _id among rows whose title and itemType both match. If ids 4 and 9
            // share the label, 9 is deleted.
            long id_last = -1;
            while (c.moveToNext()) {
                long id = c.getLong(id_idx);
                int type_idx = c.getInt(itemType_idx);
                long id_last2 = id_last;
                if (label.equals(c.getString(title_idx)) && item_type_idx == type_idx && id > id_last) {
                    id_last2 = id;
                }
                id_last = id_last2;
            }
            if (id_last != -1) {
                String PKGNAME_LAUNCHER_URI2;
                if (is_zero) {
                    PKGNAME_LAUNCHER_URI2 = "content://com.sec.android.app.launcher.providers.LauncherProvider/favorites";
                } else {
                    PKGNAME_LAUNCHER_URI2 = "content://com.sec.android.app.launcher.settings/favorites";
                }
                // The row is deleted by id on the authority that matches the queried layout. The
                // Notify=true parameter is part of the row URI.
                this.mContext.getContentResolver().delete(Uri.parse(PKGNAME_LAUNCHER_URI2 + "/" + id_last + "?" + "Notify" + "=true"), null, null);
                if (item_type_idx == folder_type_idx) {
                    deleteFolderItems(zero, id_last, is_zero);
                }
                this.mContext.getContentResolver().notifyChange(zero, null);
                updateHomeScreen(screenType);
                ret = 0;
            }
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "removeShortcutFromHomeScreen() failed " + e);
            ret = -54;
        } finally {
            c.close();
        }
        return ret;
    }


    @Override // com.samsung.android.knox.custom.IKnoxCustomManager
    public int removeWidget(String packageName) {
        enforceSystemPermission();
        int result = -1;
        long token = Binder.clearCallingIdentity();
        // Only checkPackageDots is applied here. An ArrayIndexOutOfBoundsException from splitting
        // the name reports -33 rather than -1.
        if (!checkPackageDots(packageName)) {
            Binder.restoreCallingIdentity(token);
            return -33;
        }
        try {
            String[] comps = getPackageComponents(packageName);
            result = getLauncherConfigurationResult(this.mLauncherConfiguration.removeWidget(new ComponentName(comps[0], comps[1])));
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.w("KnoxCustomManagerService", "removeWidget() invalid package " + e);
            result = -33;
        } catch (Exception e2) {
            this.mPersistenceCause = e2;
        }
        Binder.restoreCallingIdentity(token);
        return result;
    }


    @Override // com.samsung.android.knox.custom.IKnoxCustomManager
    public int removeWidgetFromHomeScreen(String packageName, int appWidgetId, int screenType, Intent target) {
        enforceSystemPermission();
        int res;
        boolean is_zero = false;
        Uri zero = CONTENT_URI;
        Cursor c = this.mContext.getContentResolver().query(zero, null, null, null, null);
        if (c == null) {
            is_zero = true;
            zero = CONTENT_URI_ZERO;
            c = this.mContext.getContentResolver().query(zero, null, null, null, null);
            if (c == null) {
                return -54;
            }
        }
        // screenType must be 0 or 1.
        if (screenType != 1 && screenType != 0) {
            return -50;
        }
        boolean done = false;
        long id_last = -1;
        try {
            int id_idx = c.getColumnIndex("_id");
            int intent_idx = c.getColumnIndex("intent");
            int appwidget_idx = c.getColumnIndex("appWidgetId");
            // stops at the first row holding the requested widget id
            while (!done && c.moveToNext()) {
                long id = c.getLong(id_idx);
                String intentstr = c.getString(intent_idx);
                int widgetId = c.getInt(appwidget_idx);
                if (widgetId == appWidgetId) {
                    done = true;
                    id_last = id;
                }
                if (packageName != null && packageName.equals(intentstr) && id > id_last) {
                    id_last = id;
                }
            }
            if (id_last != -1) {
                String PKGNAME_LAUNCHER_URI2;
                if (is_zero) {
                    PKGNAME_LAUNCHER_URI2 = "content://com.sec.android.app.launcher.providers.LauncherProvider/favorites";
                } else {
                    PKGNAME_LAUNCHER_URI2 = "content://com.sec.android.app.launcher.settings/favorites";
                }
                this.mContext.getContentResolver().delete(Uri.parse(PKGNAME_LAUNCHER_URI2 + "/" + id_last + "?" + "Notify" + "=true"), null, null);
                this.mContext.getContentResolver().notifyChange(zero, null);
                res = 0;
            } else {
                res = -54;
            }
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "removeWidgetFromHomeScreen() failed " + e);
            res = -54;
        } catch (Throwable th) {
            c.close();
            throw th;
        }
        c.close();
        // Runs even when nothing was deleted (res -54).
        updateHomeScreen(screenType);
        return res;
    }


    @Override // com.samsung.android.knox.custom.IKnoxCustomManager
    public int sendDtmfTone(char c, int duration) {
        enforceSystemPermission();
        long token = Binder.clearCallingIdentity();
        // Accepts only 12-key characters: digits, '*' and '#'. Duration is in milliseconds, 100 to
        // 5000 inclusive; anything outside that range gives -50.
        if (PhoneNumberUtils.is12Key(c)) {
            if (duration < 100 || duration > 5000) {
                Log.d("KnoxCustomManagerService", "sendDtmf: invalid duration");
                Binder.restoreCallingIdentity(token);
                return -50;
            }
            // Needs an outgoing or active call; without one the result is -50.
            final Call call = TelecomAdapter.getInstance().getOutgoingOrActiveCall();
            if (call == null) {
                Log.d("KnoxCustomManagerService", "sendDtmf: call is null");
                Binder.restoreCallingIdentity(token);
                return -50;
            }
            TelecomAdapter.getInstance().playDtmfTone(call, c);
            // The tone is stopped on the main looper after duration ms. This method returns 0 at
            // once, without waiting for the tone to end.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    TelecomAdapter.getInstance().stopDtmfTone(call);
                }
            }, (long) duration);
            Binder.restoreCallingIdentity(token);
            return 0;
        }
        Log.d("KnoxCustomManagerService", "sendDtmf: invalid key");
        Binder.restoreCallingIdentity(token);
        return -50;
    }

    private static final String AIR_COMMAND_PKG = "com.samsung.android.service.aircommand";

    private static final String AIR_COMMAND_STATUS_CHANGED_INTENT = "com.samsung.android.knox.intent.action.AIR_COMMAND_STATUS_CHANGED";

    private static final int ERROR_API_FAILED = -1;

    private static final int ERROR_ARGUMENT_INVALID = -43;

    private static final int ERROR_ARRAY_LENGTH_OUT_OF_RANGE = -51;

    private static final int ERROR_INVALID_ARGUMENT = -50;

    private static final int ERROR_NOT_PERMITTED_BY_EDM = -7;

    private static final int ERROR_RESOURCE_BUSY = -39;

    private static final String KEY_NAMESPACE = "KNOX_CUSTOM";


    @Override
    public int setAccessibilitySettingsItems(int state, int types) {
        enforceSystemPermission();
        int ret = ERROR_API_FAILED;
        if (state == 1 || state == 0) {
            // types is a bit mask of the settings items to change
            if (types >= 0 && types <= 31) {
                long callingId = Binder.clearCallingIdentity();
                try {
                    // Each set bit changes one item. For example, types = 5 (bits 1 and 4) sets
                    // anykey_mode and incall_power_button_behavior. types = 0 changes nothing but
                    // still closes Settings and returns 0.
                    if ((types & 1) == 1) {
                        Settings.System.putInt(mContext.getContentResolver(), "anykey_mode", state == 1 ? 1 : 0);
                    }
                    if ((types & 2) == 2) {
                        Settings.System.putInt(mContext.getContentResolver(), "voice_input_control_incomming_calls", state == 1 ? 1 : 0);
                    }
                    if ((types & 4) == 4) {
                        ContentResolver contentResolver = mContext.getContentResolver();
                        // This item is not a plain on/off flag: enabling stores 2 and disabling
                        // stores 1.
                        int behavior = state == 1 ? 2 : 1;
                        Settings.Secure.putInt(contentResolver, "incall_power_button_behavior", behavior);
                    }
                    if ((types & 8) == 8) {
                        // The setting key for bit 8 depends on mAmericanoUI, so only one of the
                        // two keys is written per call.
                        if (mAmericanoUI) {
                            Settings.System.putInt(mContext.getContentResolver(), "notification_reminder", state == 1 ? 1 : 0);
                        } else {
                            Settings.System.putInt(mContext.getContentResolver(), "notification_reminder_selectable", state == 1 ? 1 : 0);
                        }
                    }
                    if ((types & 16) == 16) {
                        Settings.System.putInt(mContext.getContentResolver(), "easy_interaction", state == 1 ? 1 : 0);
                    }
                    closeSettingsApp();
                    ret = 0;
                } catch (Exception e) {
                    // On failure the error is kept rather than logged and -1 is returned. Writes
                    // made before the exception stay in place.
                    mPersistenceCause = e;
                }
                Binder.restoreCallingIdentity(callingId);
                return ret;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("setAccessibilitySettingsItems() failed - Invalid Settings type ");
            sb.append(types);
            Log.w(TAG, sb.toString());
            return ERROR_INVALID_ARGUMENT;
        }
        return ERROR_ARGUMENT_INVALID;
    }


    @Override
    public int setAdbState(boolean enabled) {
        enforceSettingPermission();
        int ret = 0;
        long callingId = Binder.clearCallingIdentity();
        // Identity is cleared only for the restriction query and restored before the permission
        // decision.
        boolean isAdbAllowed = getEDM().getRestrictionPolicy().isUsbDebuggingEnabled();
        Binder.restoreCallingIdentity(callingId);
        if (isAdbAllowed) {
            callingId = Binder.clearCallingIdentity();
            try {
                Settings.Global.putInt(mContext.getContentResolver(), "adb_enabled", enabled ? 1 : 0);
                // Enabling also writes the auto-confirm flag. Disabling leaves that flag as it
                // was.
                if (enabled) {
                    Settings.System.putString(mContext.getContentResolver(), "persist.sys.auto_confirm", "1");
                }
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder();
                sb.append("setAdbState() failed ");
                sb.append(e);
                Log.w(TAG, sb.toString());
            }
            Binder.restoreCallingIdentity(callingId);
            return ret;
        }
        Log.w(TAG, "setAdbState() - eSDK USB debugging disabled");
        return ERROR_NOT_PERMITTED_BY_EDM;
    }


    @Override
    public int setAirGestureOptionState(int id, boolean enabled) {
        int callingUserId = enforceSettingPermission();
        // result stays -6 when the device lacks the S Pen hovering feature, so an unsupported
        // device is reported as -6 rather than as a bad argument.
        int result = -6;
        long callingId = Binder.clearCallingIdentity();
        boolean isAirCommandModeAllowed = KioskMode.getInstance(mContext).isAirCommandModeAllowed();
        Binder.restoreCallingIdentity(callingId);
        if (isAirCommandModeAllowed) {
            if (id >= 0 && id <= 1) {
                callingId = Binder.clearCallingIdentity();
                try {
                    if (SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_SETTINGS_SUPPORT_S_PEN_HOVERING_N_DETACHMENT")) {
                        String key;
                        switch (id) {
                            case 0:
                                key = "gestureAirCommand";
                                // Option 0 is kept in EDM storage under the caller's user id. The
                                // broadcast is limited to the air command package and to receivers
                                // holding the Knox custom setting permission.
                                mEdmStorageProvider.putBoolean(callingUserId, KEY_NAMESPACE, key, enabled);
                                Intent intent = new Intent(AIR_COMMAND_STATUS_CHANGED_INTENT);
                                intent.setPackage(AIR_COMMAND_PKG);
                                // -2 addresses the current user
                                mContext.sendBroadcastAsUser(intent, new UserHandle(-2), "com.samsung.android.knox.permission.KNOX_CUSTOM_SETTING");
                                break;
                            case 1:
                                key = "pen_hovering";
                                ContentResolver contentResolver = mContext.getContentResolver();
                                // Option 1 is written straight to the system setting and sends no
                                // broadcast.
                                Settings.System.putInt(contentResolver, key, enabled ? 1 : 0);
                                break;
                            default:
                                break;
                        }
                        result = 0;
                    }
                } catch (Exception e) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("setAirGestureOptionState() failed ");
                    sb.append(e);
                    Log.w(TAG, sb.toString());
                    result = -6;
                }
                Binder.restoreCallingIdentity(callingId);
                return result;
            }
            return ERROR_INVALID_ARGUMENT;
        }
        Log.w(TAG, "setAirGestureOptionState() - eSDK Air Command not allowed");
        return ERROR_NOT_PERMITTED_BY_EDM;
    }


    @Override
    public int setAppBlockDownloadNamespaces(List<String> namespaces) {
        // A null list is rejected. An empty list stores an empty string.
        if (namespaces == null) {
            return ERROR_INVALID_ARGUMENT;
        }
        String list = "";
        // A "*" anywhere in the list replaces the whole list, and the other entries are then not
        // checked.
        if (namespaces.contains("*")) {
            list = "*";
        } else {
            // Entries are joined with commas and no trailing comma, so ["a.b", "c.d"] is stored as
            // "a.b,c.d". If one entry fails checkDotString, -50 is returned and nothing is stored.
            for (int idx = 0; idx < namespaces.size(); idx++) {
                String ns = namespaces.get(idx);
                if (checkDotString(ns)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(list);
                    sb.append(ns);
                    list = sb.toString();
                    if (idx < namespaces.size() - 1) {
                        sb = new StringBuilder();
                        sb.append(list);
                        sb.append(",");
                        list = sb.toString();
                    }
                } else {
                    return ERROR_INVALID_ARGUMENT;
                }
            }
        }
        int callingUserId = enforceSystemPermission();
        long callingId = Binder.clearCallingIdentity();
        int ret;
        try {
            mEdmStorageProvider.putString(callingUserId, KEY_NAMESPACE, "blockDownloadNamespaces", list);
            ret = 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            ret = -1;
        }
        Binder.restoreCallingIdentity(callingId);
        return ret;
    }


    @Override
    public int setAppBlockDownloadState(boolean state) {
        int callingUserId = enforceSystemPermission();
        long callingId = Binder.clearCallingIdentity();
        int ret = -1;
        try {
            mEdmStorageProvider.putBoolean(callingUserId, KEY_NAMESPACE, "blockDownloadState", state);
            ret = 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
        }
        Binder.restoreCallingIdentity(callingId);
        return ret;
    }


    @Override
    public int setAppsButtonState(int state) {
        enforceSystemPermission();
        // Returns -1 when getHomeScreenMode() is 0, before state is checked.
        if (getHomeScreenMode() == 0) {
            return -1;
        }
        boolean visible;
        int ret;
        long callingId = Binder.clearCallingIdentity();
        try {
            this.mLauncherConfiguration.getAppsButtonVisibility();
            // Only 2 (show) and 3 (hide) are accepted. Any other value returns -43 with nothing
            // changed.
            if (state == 2) {
                visible = true;
            } else if (state != 3) {
                ret = ERROR_ARGUMENT_INVALID;
                Binder.restoreCallingIdentity(callingId);
                return ret;
            } else {
                visible = false;
            }
            if (visible) {
                // the apps button takes the last hotseat slot, so free it first
                int favoriteAppsCnt = getFavoriteAppsMaxCount();
                String app = getFavoriteApp(favoriteAppsCnt - 1);
                if (!app.equals("")) {
                    int errCode = getLauncherConfigurationResult(this.mLauncherConfiguration.removeHotseatItem(favoriteAppsCnt - 1));
                    // If the hotseat slot cannot be freed, its error code is returned and the
                    // button visibility is left unchanged.
                    if (errCode != 0) {
                        Binder.restoreCallingIdentity(callingId);
                        return errCode;
                    }
                }
            }
            ret = getLauncherConfigurationResult(this.mLauncherConfiguration.setAppsButtonVisibility(visible));
        } catch (Exception e) {
            this.mPersistenceCause = e;
            ret = -1;
        }
        Binder.restoreCallingIdentity(callingId);
        return ret;
    }


    @Override
    public int setAudioVolume(int type, int value) {
        enforceSystemPermission();
        int result = -6;
        // A negative type returns -38 without querying AudioManager. A null AudioManager gives -6,
        // and a type above 5 gives -38.
        if (type >= 0) {
            long callingId = Binder.clearCallingIdentity();
            AudioManager audioManager = (AudioManager) mContext.getSystemService("audio");
            if (audioManager != null) {
                if (type <= 5) {
                    try {
                        int maxVol = audioManager.getStreamMaxVolume(type);
                        // value is clamped to 0..max rather than rejected. With a maximum of 15,
                        // 20 becomes 15 and -3 becomes 0.
                        if (value > maxVol) {
                            value = maxVol;
                        }
                        if (value < 0) {
                            value = 0;
                        }
                        // Flags 0 sets the volume without showing the volume UI.
                        audioManager.setStreamVolume(type, value, 0);
                        result = 0;
                    } catch (Exception e) {
                        result = -38;
                    }
                } else {
                    result = -38;
                }
            }
            Binder.restoreCallingIdentity(callingId);
            return result;
        }
        return -38;
    }


    @Override
    public int setAutoCallPickupState(int state) {
        int callingUserId = enforceSystemPermission();
        // A device without telephony is still accepted if it supports the mobile network type.
        // Otherwise -6 is returned before state is checked.
        if (!mContext.getPackageManager().hasSystemFeature("android.hardware.telephony")) {
            ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService("connectivity");
            if (!connManager.isNetworkSupported(0)) {
                return -6;
            }
        }
        if (state != 1 && state != 0) {
            return ERROR_ARGUMENT_INVALID;
        }
        long callingId = Binder.clearCallingIdentity();
        int ret = -1;
        try {
            mEdmStorageProvider.putInt(callingUserId, KEY_NAMESPACE, "autoCallPickupState", state);
            ret = 0;
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("setAutoCallPickupState() failed ");
            sb.append(e);
            Log.e(TAG, sb.toString());
        }
        Binder.restoreCallingIdentity(callingId);
        return ret;
    }


    @Override
    public int setAutoRotationState(boolean enabled, int state) {
        int ret;
        enforceSystemPermission();
        long callingId = Binder.clearCallingIdentity();
        try {
            IWindowManager wm = IWindowManager.Stub.asInterface(ServiceManager.getService("window"));
            // When enabling, state is ignored and rotation is thawed.
            if (enabled) {
                wm.thawRotation("KnoxCustomManagerService");
            } else {
                // When disabling, only -1..3 is accepted. Anything else returns -39 and the
                // rotation is not frozen.
                boolean inAlignment = state <= 3 && state >= -1;
                if (inAlignment) {
                    wm.freezeRotation(state, "KnoxCustomManagerService");
                } else {
                    Log.w(TAG, "setAutoRotationState() failed - Invalid Rotation");
                    ret = ERROR_RESOURCE_BUSY;
                    Binder.restoreCallingIdentity(callingId);
                    return ret;
                }
            }
            ret = 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            ret = -1;
        }
        Binder.restoreCallingIdentity(callingId);
        return ret;
    }


    @Override
    public int setBackupRestoreState(int type, boolean enabled) {
        enforceSettingPermission();
        int result = 0;
        long callingId = Binder.clearCallingIdentity();
        boolean isBackupAllowed = getEDM().getRestrictionPolicy().isBackupAllowed(false);
        Binder.restoreCallingIdentity(callingId);
        if (isBackupAllowed) {
            // type is a bit mask: 1 = backup, 2 = auto restore, 3 = both. Values outside 1..3
            // return -50.
            if (type >= 1 && type <= 3) {
                if ((1 & type) != 0) {
                    callingId = Binder.clearCallingIdentity();
                    IBackupManager bmgr = IBackupManager.Stub.asInterface(ServiceManager.getService("backup"));
                    if (bmgr == null) {
                        Log.w(TAG, "Failed to get BackupManager");
                        result = -1;
                    } else {
                        try {
                            bmgr.setBackupEnabled(enabled);
                        } catch (Exception e) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("setBackupEnabled exception:");
                            sb.append(e);
                            Log.w(TAG, sb.toString());
                            result = -1;
                        }
                    }
                    Binder.restoreCallingIdentity(callingId);
                    // If enabling backup fails, the call returns before auto restore is touched.
                    if (result != 0) {
                        return result;
                    }
                }
                if ((2 & type) != 0) {
                    callingId = Binder.clearCallingIdentity();
                    try {
                        Settings.Secure.putInt(mContext.getContentResolver(), "backup_auto_restore", enabled ? 1 : 0);
                    } catch (Exception e2) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("setBackupEnabled exception:");
                        sb2.append(e2);
                        Log.w(TAG, sb2.toString());
                    }
                    Binder.restoreCallingIdentity(callingId);
                }
                return result;
            }
            return ERROR_INVALID_ARGUMENT;
        }
        Log.w(TAG, "setBackupRestoreState() - eSDK backup is disabled");
        return ERROR_NOT_PERMITTED_BY_EDM;
    }


    @Override
    public int setBatteryLevelColourItem(StatusbarIconItem item) {
        enforceSystemPermission();
        long callingId = Binder.clearCallingIdentity();
        int result = -1;
        byte[] data = null;
        try {
            if (item != null) {
                // Only icon type 2 is accepted here.
                if (item.getIcon() != 2) {
                    Binder.restoreCallingIdentity(callingId);
                    return ERROR_INVALID_ARGUMENT;
                }
                StatusbarIconItem.AttributeColour[] batteryLevel = item.getAttributeColourArray();
                if (batteryLevel != null && batteryLevel.length > 0) {
                    // At most 5 colour entries are allowed. A null entry returns -1.
                    if (batteryLevel.length > 5) {
                        Binder.restoreCallingIdentity(callingId);
                        return ERROR_ARRAY_LENGTH_OUT_OF_RANGE;
                    }
                    int batteryLevelId = -1;
                    for (StatusbarIconItem.AttributeColour a : batteryLevel) {
                        if (a == null) {
                            Binder.restoreCallingIdentity(callingId);
                            return -1;
                        }
                        // levels must lie in 0..100 and rise strictly
                        if (a.getAttribute() >= 0 && a.getAttribute() <= 100 && a.getAttribute() > batteryLevelId) {
                            batteryLevelId = a.getAttribute();
                        } else {
                            Binder.restoreCallingIdentity(callingId);
                            return ERROR_INVALID_ARGUMENT;
                        }
                    }
                    data = serializeStatusbarIconItem(item);
                }
            }
            // A null item, or one with a null or empty colour array, stores null data and still
            // passes the item to the callbacks. Unlike the writers that use callingUserId, this
            // blob is stored under a fixed id, so every caller shares one entry.
            if (!mEdmStorageProvider.updateBlob(1000, KEY_NAMESPACE, "batteryLevelColourItems", data)) {
                Binder.restoreCallingIdentity(callingId);
                return -1;
            } else if (mSystemUiCallbacks == null) {
                Log.e(TAG, "mSystemUiCallback is not available in setBatteryLevelColourItem");
            } else {
                // Every registered System UI callback gets the item. Null entries in the map are
                // skipped.
                for (Integer next : mSystemUiCallbacks.keySet()) {
                    IKnoxCustomManagerSystemUiCallback listener = mSystemUiCallbacks.get(next);
                    if (listener != null) {
                        listener.setBatteryLevelColourItem(item);
                    }
                }
                result = 0;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            result = -1;
        }
        Binder.restoreCallingIdentity(callingId);
        return result;
    }


    @Override
    public int setBluetoothState(boolean enabled) {
        enforceSettingPermission();
        // result stays -1 when there is no Bluetooth adapter.
        int result = -1;
        long callingId = Binder.clearCallingIdentity();
        boolean isBluetoothEnabled = getEDM().getRestrictionPolicy().isBluetoothEnabled(false);
        Binder.restoreCallingIdentity(callingId);
        if (isBluetoothEnabled) {
            try {
                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                if (btAdapter != null) {
                    // The adapter is toggled only when its state differs, so asking for the
                    // current state returns 0 with no change.
                    if (enabled && !btAdapter.isEnabled()) {
                        btAdapter.enable();
                    } else if (!enabled && btAdapter.isEnabled()) {
                        btAdapter.disable();
                    }
                    result = 0;
                }
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder();
                sb.append("setBluetoothState() failed ");
                sb.append(e);
                Log.w(TAG, sb.toString());
            }
            return result;
        }
        Log.w(TAG, "setBluetoothState() - eSDK bluetooth disabled");
        return -7;
    }


    @Override
    public int setBootingAnimation(ParcelFileDescriptor bootAnimationDescriptor, ParcelFileDescriptor bootAnimationLoopDescriptor, ParcelFileDescriptor bootAnimationSoundDescriptor, int bootingDelayTimeInmilliseconds) {
        File bootEnableFile;
        enforceSystemPermission();
        long callingIdentity = Binder.clearCallingIdentity();
        if (!checkSupportForBootingAndShuttingDownAnimation()) {
            Binder.restoreCallingIdentity(callingIdentity);
            return -6;
        }
        // The delay must be within 0..Integer.MAX_VALUE - 1. All three descriptors are required.
        if (bootAnimationDescriptor == null || bootAnimationLoopDescriptor == null || bootAnimationSoundDescriptor == null || bootingDelayTimeInmilliseconds >= Integer.MAX_VALUE || bootingDelayTimeInmilliseconds < 0) {
            Log.d("KnoxCustomManagerService", "FileDescriptor is null or Delay is invalid");
            Binder.restoreCallingIdentity(callingIdentity);
            return -50;
        }
        try {
            int result = 0;
            File b2bFolder = existedOrCreatedB2BDirectory();
            if (b2bFolder == null) {
                Binder.restoreCallingIdentity(callingIdentity);
                return -1;
            }
            setPermission(b2bFolder);
            File bootFileInfo = new File(java.lang.System.getProperty("program.root", "") + "/data/b2b/BootFileInfo.txt");
            File soundFileInfo = new File(java.lang.System.getProperty("program.root", "") + "/data/b2b/SoundFileInfo.txt");
            File delayInfo = new File(java.lang.System.getProperty("program.root", "") + "/data/b2b/DelayInfo.txt");
            // Each info file is deleted and recreated empty, so nothing from an earlier call is
            // left in it. An IOException here does not abort: result becomes -1 and the later
            // writes and copies still run.
            try {
                if (bootFileInfo.exists()) {
                    deleteExistingFile(bootFileInfo);
                }
                if (soundFileInfo.exists()) {
                    deleteExistingFile(soundFileInfo);
                }
                if (delayInfo.exists()) {
                    deleteExistingFile(delayInfo);
                }
                bootFileInfo.createNewFile();
                setPermission(bootFileInfo);
                soundFileInfo.createNewFile();
                setPermission(soundFileInfo);
                delayInfo.createNewFile();
                setPermission(delayInfo);
            } catch (IOException ie) {
                Log.e("KnoxCustomManagerService", ie.getMessage());
                result = -1;
            }
            // The animation path and the loop path both go into BootFileInfo.txt, animation first.
            // The sound path and the delay each have a file of their own.
            if (!writePathToFile(bootFileInfo, "/data/b2b/bootanimation.qmg")) {
                Binder.restoreCallingIdentity(callingIdentity);
                return -1;
            } else if (!writePathToFile(bootFileInfo, "/data/b2b/bootloop.qmg")) {
                Binder.restoreCallingIdentity(callingIdentity);
                return -1;
            } else if (!writePathToFile(soundFileInfo, "/data/b2b/bootsound.ogg")) {
                Binder.restoreCallingIdentity(callingIdentity);
                return -1;
            } else if (!writePathToFile(delayInfo, Integer.toString(bootingDelayTimeInmilliseconds))) {
                Binder.restoreCallingIdentity(callingIdentity);
                return -1;
            } else if (fileCopy(bootAnimationDescriptor, java.lang.System.getProperty("program.root", "") + "/data/b2b/bootanimation.qmg")) {
                if (!fileCopy(bootAnimationLoopDescriptor, java.lang.System.getProperty("program.root", "") + "/data/b2b/bootloop.qmg")) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("LoopTargetpath = ");
                    sb.append("/data/b2b/bootloop.qmg");
                    Log.d("KnoxCustomManagerService", sb.toString());
                    Binder.restoreCallingIdentity(callingIdentity);
                    return -1;
                } else if (!fileCopy(bootAnimationSoundDescriptor, java.lang.System.getProperty("program.root", "") + "/data/b2b/bootsound.ogg")) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("SoundTargetPath = ");
                    sb2.append("/data/b2b/bootsound.ogg");
                    Log.d("KnoxCustomManagerService", sb2.toString());
                    Binder.restoreCallingIdentity(callingIdentity);
                    return -1;
                } else {
                    // The folder and info files are opened to other readers only after all three
                    // copies succeed.
                    setPermissionWorldExecutable(b2bFolder);
                    setPermissionWorldReadable(bootFileInfo);
                    setPermissionWorldReadable(soundFileInfo);
                    setPermissionWorldReadable(delayInfo);
                    // The /efs enable flag is written only when recreating the info files raised
                    // no IOException and the animation copy exists. After an IOException, the
                    // copies are still made but the method returns -1 and the flag stays unset.
                    if (result == 0) {
                        File mBootAnimBin = new File(java.lang.System.getProperty("program.root", "") + "/data/b2b/bootanimation.qmg");
                        if (mBootAnimBin.exists()) {
                            File efsDir = new File(java.lang.System.getProperty("program.root", "") + "/efs/knoxcustom");
                            if (!efsDir.exists()) {
                                efsDir.mkdirs();
                            }
                            if (efsDir.exists()) {
                                setPermission(efsDir);
                                bootEnableFile = new File(java.lang.System.getProperty("program.root", "") + "/efs/knoxcustom/KnoxCustomBootEnable.txt");
                                try {
                                    if (bootEnableFile.exists()) {
                                        bootEnableFile.delete();
                                    }
                                    bootEnableFile.createNewFile();
                                    setPermission(bootEnableFile);
                                } catch (Exception eee) {
                                    Log.e("KnoxCustomManagerService", eee.getMessage());
                                    result = -1;
                                }
                                if (!writePathToFile(bootEnableFile, "true")) {
                                    Binder.restoreCallingIdentity(callingIdentity);
                                    return -1;
                                }
                                setPermissionWorldExecutable(efsDir);
                                setPermissionWorldReadable(bootEnableFile);
                            }
                        }
                    }
                    Binder.restoreCallingIdentity(callingIdentity);
                    return result;
                }
            } else {
                StringBuilder sb3 = new StringBuilder();
                sb3.append("AnimTargetPath = ");
                sb3.append("/data/b2b/bootanimation.qmg");
                Log.d("KnoxCustomManagerService", sb3.toString());
                Binder.restoreCallingIdentity(callingIdentity);
                return -1;
            }
        } catch (Exception e) {
            StringBuilder sb4 = new StringBuilder();
            sb4.append("setBootAnimation() failed");
            sb4.append(e);
            Log.w("KnoxCustomManagerService", sb4.toString());
            Binder.restoreCallingIdentity(callingIdentity);
            return -1;
        }
    }


    @Override
    public int setBrightness(int brightness) {
        enforceSettingPermission();
        // -1 selects automatic brightness (mode 1). 0..255 selects manual mode and sets that
        // level; the mode is written before the level.
        if (brightness < -1 || brightness > 255) {
            return -50;
        }
        // Validation happens before the identity is cleared, so the early return has nothing to
        // restore.
        long callingIdentity = Binder.clearCallingIdentity();
        int result = 0;
        if (brightness == -1) {
            try {
                Settings.System.putInt(this.mContext.getContentResolver(), "screen_brightness_mode", 1);
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder();
                sb.append("setBrightness() failed");
                sb.append(e);
                Log.w("KnoxCustomManagerService", sb.toString());
                result = -1;
            }
        } else {
            try {
                Settings.System.putInt(this.mContext.getContentResolver(), "screen_brightness_mode", 0);
                Settings.System.putInt(this.mContext.getContentResolver(), "screen_brightness", brightness);
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder();
                sb.append("setBrightness() failed");
                sb.append(e);
                Log.w("KnoxCustomManagerService", sb.toString());
                result = -1;
            }
        }
        Binder.restoreCallingIdentity(callingIdentity);
        return result;
    }


    @Override
    public int setBrowserHomepage(String url) {
        enforceSystemPermission();
        if (url == null || url.length() == 0) {
            Log.w("KnoxCustomManagerService", "setBrowserHomepage() failed - blank URL");
            return -40;
        } else if (!Patterns.WEB_URL.matcher(url).matches()) {
            Log.w("KnoxCustomManagerService", "setBrowserHomepage() failed - invalid URL");
            return -50;
        } else {
            long callingIdentity = Binder.clearCallingIdentity();
            int result = 0;
            try {
                // The CSC flag defaults to true, so without it the URL is sent to the CSC package
                // rather than to the browser. UserHandle(-2) targets the current user.
                if (SemCscFeature.getInstance().getBoolean("CscFeature_Web_EnableAutoSimHomeUrlInProfile", true)) {
                    Intent intent = new Intent("com.samsung.intent.action.CSC_UPDATE_HOMEURL");
                    intent.putExtra("homeurl", url);
                    intent.setPackage("com.samsung.sec.android.application.csc");
                    this.mContext.sendBroadcastAsUser(intent, new UserHandle(-2));
                } else {
                    Intent intent2 = new Intent("android.intent.action.CSC_BROWSER_SET_HOMEPAGE");
                    intent2.putExtra("homepage", url);
                    intent2.setPackage("com.sec.android.app.sbrowser");
                    this.mContext.sendBroadcastAsUser(intent2, new UserHandle(-2));
                }
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder();
                sb.append("setBrowserHomepage() failed");
                sb.append(e);
                Log.w("KnoxCustomManagerService", sb.toString());
                result = -1;
            }
            Binder.restoreCallingIdentity(callingIdentity);
            return result;
        }
    }


    @Override
    public int setCallScreenDisabledItems(boolean enabled, int settingsType) {
        int userId = enforceSystemPermission();
        // Supported only with the telephony feature or network type 0. Otherwise -6 is returned
        // without checking settingsType.
        if (this.mContext.getPackageManager().hasSystemFeature("android.hardware.telephony") || ((ConnectivityManager) this.mContext.getSystemService("connectivity")).isNetworkSupported(0)) {
            int result = 0;
            // settingsType is a bit mask limited to the low 8 bits (0..255).
            if (settingsType < 0 || settingsType > 255) {
                StringBuilder sb = new StringBuilder();
                sb.append("setCallScreenDisabledItems() failed - Invalid Settings type ");
                sb.append(settingsType);
                Log.w("KnoxCustomManagerService", sb.toString());
                return -50;
            }
            long callingIdentity = Binder.clearCallingIdentity();
            try {
                int oldSettings = this.mEdmStorageProvider.getInt(userId, "KNOX_CUSTOM", "callScreenItems");
                // Bitwise update of the stored mask. With old 0b0101 and settingsType 0b0011,
                // enabling gives 0b0111 and disabling gives 0b0100. A settingsType of 0 leaves the
                // mask unchanged, so nothing is written.
                int newSettings = enabled ? oldSettings | settingsType : (~settingsType) & oldSettings;
                if (newSettings != oldSettings) {
                    this.mEdmStorageProvider.putInt(userId, "KNOX_CUSTOM", "callScreenItems", newSettings);
                }
            } catch (SettingNotFoundException er) {
                // A missing stored value is recorded as the persistence cause and reported as -1.
                this.mPersistenceCause = er;
                result = -1;
            } catch (Exception e) {
                e.printStackTrace();
                result = -1;
            }
            Binder.restoreCallingIdentity(callingIdentity);
            return result;
        }
        return -6;
    }


    @Override
    public int setChargerConnectionSoundEnabledState(boolean enabled) {
        enforceSystemPermission();
        long callingIdentity = Binder.clearCallingIdentity();
        int result = 0;
        try {
            ContentResolver contentResolver = this.mContext.getContentResolver();
            int value = 1;
            if (!enabled) {
                value = 0;
            }
            Settings.Global.putInt(contentResolver, "charging_sounds_enabled", value);
        } catch (Exception er) {
            this.mPersistenceCause = er;
            result = -1;
        }
        Binder.restoreCallingIdentity(callingIdentity);
        return result;
    }


    @Override
    public int setChargingLEDState(boolean state) {
        enforceSettingPermission();
        long callingIdentity = Binder.clearCallingIdentity();
        int result = 0;
        if (state) {
            try {
                Settings.System.putInt(this.mContext.getContentResolver(), "led_indicator_charing", 1);
            } catch (Exception er) {
                this.mPersistenceCause = er;
                result = -1;
            }
        } else {
            try {
                Settings.System.putInt(this.mContext.getContentResolver(), "led_indicator_charing", 0);
            } catch (Exception er) {
                this.mPersistenceCause = er;
                result = -1;
            }
        }
        Binder.restoreCallingIdentity(callingIdentity);
        return result;
    }


    @Override
    public int setCpuPowerSavingState(boolean state) {
        // The CPU part of power saving mode, switched like setPowerSavingMode switches the mode.
        enforceSettingPermission();
        long callingToken = Binder.clearCallingIdentity();
        try {
            if (!getEDM().getRestrictionPolicy().isPowerSavingModeAllowed()) {
                return -7;
            }
            Settings.System.putInt(this.mContext.getContentResolver(), "psm_cpu_clock", state ? 1 : 0);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(callingToken);
        }
    }


    @Override
    public int setDeveloperOptionsHidden() {
        // The identity is cleared only for the restriction query. The hidden-state change then
        // runs under the caller's identity. Returns -7 when developer mode is not allowed.
        long callingIdentity = Binder.clearCallingIdentity();
        boolean isDeveloperModeAllowed = getEDM().getRestrictionPolicy().isDeveloperModeAllowed();
        Binder.restoreCallingIdentity(callingIdentity);
        if (!isDeveloperModeAllowed) {
            Log.w("KnoxCustomManagerService", "setDeveloperOptionsHidden() - eSDK isDeveloperModeAllowed() disabled");
            return -7;
        }
        return setSettingsHiddenState(true, 256);
    }


    @Override
    public int setDeviceSpeakerEnabledState(boolean isEnabled) {
        enforceSystemPermission();
        int result = -1;
        long callingIdentity = Binder.clearCallingIdentity();
        // Returns -7 without changing the speaker when the restriction policy reports headphones
        // disabled.
        if (!getEDM().getRestrictionPolicy().isHeadphoneEnabled(false)) {
            Log.w("KnoxCustomManagerService", "setDeviceSpeakerEnabledState() - eSDK isHeadphoneEnabled() disabled");
            Binder.restoreCallingIdentity(callingIdentity);
            return -7;
        }
        try {
            AudioManager audioManager = (AudioManager) this.mContext.getSystemService("audio");
            if (isEnabled) {
                audioManager.setSpeakerphoneOn(true);
            } else {
                audioManager.setSpeakerphoneOn(false);
            }
            // The state is stored under the fixed id 1000, not the caller's user id. result turns
            // 0 only after the speaker change, the store and the broadcast all succeed.
            this.mEdmStorageProvider.putBoolean(1000, "KNOX_CUSTOM", "deviceSpeakerEnabledState", isEnabled);
            Intent intent = new Intent("com.samsung.android.knox.intent.action.SET_DEVICE_SPEAKER_ENABLED");
            intent.putExtra("state", isEnabled);
            this.mContext.sendBroadcastAsUser(intent, new UserHandle(-2));
            result = 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
        }
        Binder.restoreCallingIdentity(callingIdentity);
        return result;
    }


    @Override
    public int setDexForegroundModePackageList(int addMode, List<String> packageList) {
        int result;
        int userId = enforceKnoxDexPermission();
        long callingIdentity = Binder.clearCallingIdentity();
        try {
            // Mode 7 clears the list and ignores packageList, which may then be null. Modes 5 and
            // 6 need a non-empty list. Because the list is checked before the mode, an unknown
            // mode with an empty list returns -50 rather than -43.
            if (addMode != 7) {
                if (packageList == null || packageList.isEmpty()) {
                    Binder.restoreCallingIdentity(callingIdentity);
                    return -50;
                }
            }
            List<String> appList = new ArrayList<>();
            appList.addAll(getDexForegroundModePackageList());
            // Mode 5 removes before adding, so each name appears once, and the merged list is
            // sorted. Mode 6 removes the given names.
            if (5 == addMode) {
                appList.removeAll(packageList);
                appList.addAll(packageList);
                Collections.sort(appList);
            } else if (6 == addMode) {
                appList.removeAll(packageList);
            } else if (7 == addMode) {
                appList.clear();
            } else {
                Binder.restoreCallingIdentity(callingIdentity);
                return -43;
            }
            // Stored as names each followed by ';', e.g. ["a.b", "c.d"] becomes "a.b;c.d;". An
            // empty list is stored as "".
            String pkgListInStr = new String();
            if (!appList.isEmpty()) {
                for (String packageName : appList) {
                    pkgListInStr = pkgListInStr.concat(packageName).concat(";");
                }
            }
            this.mEdmStorageProvider.putString(userId, "KNOX_CUSTOM", "dexForegroundModeList", pkgListInStr);
            result = 0;
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("setDexForegroundModePackageList() failed");
            sb.append(e);
            Log.w("KnoxCustomManagerService", sb.toString());
            result = -1;
        }
        Binder.restoreCallingIdentity(callingIdentity);
        return result;
    }


    @Override
    public int setDexHDMIAutoEnterState(int DexHDMIAutoEnter) {
        StringBuilder sb = new StringBuilder();
        sb.append("setDexHDMIAutoEnterState(");
        sb.append(DexHDMIAutoEnter);
        sb.append(")");
        Log.d("KnoxCustomManagerService", sb.toString());
        int userId = enforceCustomDexPermission();
        int result;
        long callingIdentity = Binder.clearCallingIdentity();
        // The identity is already cleared here, so this early return must restore it.
        if (DexHDMIAutoEnter != 0 && DexHDMIAutoEnter != 1 && DexHDMIAutoEnter != 2) {
            Binder.restoreCallingIdentity(callingIdentity);
            return -50;
        }
        ContentResolver contentResolver = this.mContext.getContentResolver();
        try {
            // The returned code comes from the desktop mode service. The value is persisted and
            // observers of the provider URI are notified even when that code is non-zero.
            int serviceResult = LocalServices.getService(DesktopModeManagerInternal.class).setDexHDMIAutoEnterState(DexHDMIAutoEnter);
            this.mEdmStorageProvider.putInt(userId, "KNOX_CUSTOM", "dexHDMIAutoEnter", DexHDMIAutoEnter);
            Uri uri = Uri.parse("content://com.sec.knox.provider2/KnoxCustomManagerService2/getDexHDMIAutoEnter");
            contentResolver.notifyChange(uri, null);
            result = serviceResult;
        } catch (Exception e) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("setDexHDMIAutoEnterState() failed");
            sb2.append(e);
            Log.w("KnoxCustomManagerService", sb2.toString());
            result = -1;
        }
        Binder.restoreCallingIdentity(callingIdentity);
        return result;
    }


    @Override
    public int setDexHomeAlignment(int alignment) {
        enforceCustomDexPermission();
        long callingIdentity = Binder.clearCallingIdentity();
        // Defaults to -50, so any alignment outside 0..2 is rejected. Mapping: 0 custom_order, 1
        // alphabetical_order, 2 type_order.
        int result = -50;
        if (alignment >= 0) {
            if (alignment <= 2) {
                String mOrderType = "";
                if (alignment != 0) {
                    if (alignment != 1) {
                        if (alignment == 2) {
                            mOrderType = "type_order";
                        }
                    } else {
                        mOrderType = "alphabetical_order";
                    }
                } else {
                    mOrderType = "custom_order";
                }
                try {
                    result = getDeXLauncherConfigurationResult(this.mDeXLauncherConfiguration.changeOrder(mOrderType));
                } catch (Exception er) {
                    this.mPersistenceCause = er;
                    result = -1;
                }
                Binder.restoreCallingIdentity(callingIdentity);
                return result;
            }
        }
        Binder.restoreCallingIdentity(callingIdentity);
        return result;
    }


    @Override
    public int setDexLoadingLogo(ParcelFileDescriptor loadingLogoDescriptor) {
        int result = -1;
        int userId = enforceCustomDexPermission();
        long callingIdentity = Binder.clearCallingIdentity();
        String logoPath = null;
        if (loadingLogoDescriptor == null) {
            Log.d("KnoxCustomManagerService", "FileDescriptor is null");
            Binder.restoreCallingIdentity(callingIdentity);
            return -50;
        }
        // The current logo is cleared before copying, so a failed copy leaves no logo set.
        clearDexLoadingLogo();
        try {
            File b2bFolder = new File(java.lang.System.getProperty("program.root", "") + "/data/b2b");
            boolean mkDir = false;
            if (!b2bFolder.exists()) {
                mkDir = b2bFolder.mkdirs();
                if (!mkDir) {
                    Log.d("KnoxCustomManagerService", "/data/b2b directory creating fail");
                    Binder.restoreCallingIdentity(callingIdentity);
                    return -1;
                }
                setPermission(b2bFolder);
            }
            // The folder gets its own permissions before the copy and is made world-executable
            // only afterwards.
            if (b2bFolder.exists() || mkDir) {
                setPermission(b2bFolder);
                logoPath = "/data/b2b/DexLogo.png";
                if (!fileCopy(loadingLogoDescriptor, java.lang.System.getProperty("program.root", "") + logoPath)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("logoTargetPath = ");
                    sb.append(logoPath);
                    Log.d("KnoxCustomManagerService", sb.toString());
                    Binder.restoreCallingIdentity(callingIdentity);
                    return -1;
                }
                setPermissionWorldExecutable(b2bFolder);
            }
            // The path is persisted only after a successful copy.
            this.mEdmStorageProvider.putString(userId, "KNOX_CUSTOM", "loadingLogoPath", logoPath);
            result = 0;
        } catch (Exception e) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("setDexLoadingLogo() failed");
            sb2.append(e);
            Log.w("KnoxCustomManagerService", sb2.toString());
        }
        Binder.restoreCallingIdentity(callingIdentity);
        return result;
    }


    @Override
    public int setDexScreenTimeout(int seconds) {
        enforceKnoxDexPermission();
        // Accepts 5 to 2147482 seconds, otherwise -45. The largest accepted value gives 2147482 *
        // 1000 = 2,147,482,000 ms, which still fits in an int.
        if (seconds >= 2147483 || seconds < 5) {
            return -45;
        }
        long callingIdentity = Binder.clearCallingIdentity();
        int milliseconds = seconds * 1000;
        int result;
        try {
            setScreenTimeoutForDesktopMode(true, milliseconds);
            // The DeX timeout is always saved through setScreenTimeoutForDesktopMode. The system
            // timeout and the change broadcast are applied only while desktop mode is active.
            if (mIsDesktopMode) {
                Settings.System.putInt(this.mContext.getContentResolver(), "screen_off_timeout", milliseconds);
                Intent intent = new Intent("android.settings.SCREENTIMEOUT_CHANGED");
                this.mContext.sendBroadcastAsUser(intent, new UserHandle(-2));
            }
            result = 0;
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("setDexScreenTimeout() failed");
            sb.append(e);
            Log.w("KnoxCustomManagerService", sb.toString());
            result = -1;
        }
        Binder.restoreCallingIdentity(callingIdentity);
        return result;
    }


    @Override
    public int setDisplayMirroringState(boolean state) {
        enforceSystemPermission();
        long callingIdentity = Binder.clearCallingIdentity();
        int result = 0;
        try {
            DisplayManager mDisplayManager = (DisplayManager) this.mContext.getSystemService("display");
            // true starts a Wi-Fi display scan and opens the casting dialog; false disconnects the
            // current Wi-Fi display.
            if (state) {
                mDisplayManager.startWifiDisplayScan();
                ComponentName componentName = new ComponentName("com.samsung.android.smartmirroring", "com.samsung.android.smartmirroring.CastingDialog");
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.setComponent(componentName);
                intent.putExtra("show_dialog_once", true);
                intent.putExtra("tag_write_if_success", false);
                // These flags are Intent.FLAG_ACTIVITY_NEW_TASK, FLAG_ACTIVITY_CLEAR_TOP and
                // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS. NEW_TASK is required when starting an
                // activity from a service context.
                intent.addFlags(268435456);
                intent.addFlags(67108864);
                intent.addFlags(8388608);
                this.mContext.startActivity(intent);
            } else {
                mDisplayManager.disconnectWifiDisplay();
            }
        } catch (Exception er) {
            this.mPersistenceCause = er;
            result = -1;
        }
        Binder.restoreCallingIdentity(callingIdentity);
        return result;
    }


    @Override
    public int setEthernetConfiguration(int opMode, String ipAddr, String netmask, String dns, String route) {
        int callingUid = enforceSettingPermission();
        EthernetManager mgr = (EthernetManager) this.mContext.getSystemService("ethernet");
        if (mgr == null) {
            return -6;
        }
        if (!mgr.isAvailable()) {
            return -6;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            if (this.mContext.getSystemService("ethernet") == null) {
                return -6;
            }
            EthernetDevInfo ethInfo = new EthernetDevInfo();
            // The interface is always "eth0"; no other name is configured or stored.
            ethInfo.setIfName("eth0");
            // 0 is DHCP and clears all static fields. 1 is manual and needs every field non-null,
            // with ip and dns passing checkIpAddressString. Netmask and route are only
            // null-checked. Other modes return -43.
            if (opMode == 0) {
                ethInfo.setConnectMode("dhcp");
                ethInfo.setIpAddress(null);
                ethInfo.setRouteAddr(null);
                ethInfo.setDnsAddr(null);
                ethInfo.setNetMask(0);
            } else if (opMode != 1) {
                return -43;
            } else if (ipAddr == null || !checkIpAddressString(ipAddr) || netmask == null || dns == null || !checkIpAddressString(dns) || route == null) {
                return -50;
            } else {
                ethInfo.setConnectMode("manual");
                ethInfo.setIpAddress(ipAddr);
                ethInfo.setRouteAddr(route);
                ethInfo.setDnsAddr(dns);
                // The device receives the inverted form of netmask, but the string is stored
                // exactly as passed.
                ethInfo.setNetMask(invertNetMask(netmask));
            }
            // The device is reconfigured before persistence, so a storage failure returns -1 with
            // the new setting already applied.
            EthernetDevInfo.update(mgr, ethInfo);
            this.mEdmStorageProvider.putInt(callingUid, "KNOX_CUSTOM", "ethernetConnectionType", opMode);
            this.mEdmStorageProvider.putString(callingUid, "KNOX_CUSTOM", "ethernetInterfaceName", "eth0");
            // In DHCP mode the static values are stored exactly as passed, including null.
            this.mEdmStorageProvider.putString(callingUid, "KNOX_CUSTOM", "ethernetStaticIpAddr", ipAddr);
            this.mEdmStorageProvider.putString(callingUid, "KNOX_CUSTOM", "ethernetStaticDfltRouter", route);
            this.mEdmStorageProvider.putString(callingUid, "KNOX_CUSTOM", "ethernetStaticDnsAddr", dns);
            this.mEdmStorageProvider.putString(callingUid, "KNOX_CUSTOM", "ethernetStaticNetMask", netmask);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


    @Override
    public int setEthernetState(boolean enable) {
        int callingUid = enforceSettingPermission();
        EthernetManager mgr = (EthernetManager) this.mContext.getSystemService("ethernet");
        if (mgr == null) {
            return -6;
        }
        if (!mgr.isAvailable()) {
            return -6;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            // Stored before applying. Enabling maps to setUserDisabled(false).
            this.mEdmStorageProvider.putBoolean(callingUid, "KNOX_CUSTOM", "ethernetState", enable);
            if (enable) {
                mgr.setEthernetEnabled(true);
                return 0;
            }
            mgr.setEthernetEnabled(false);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


    @Override
    public int setExitUI(String packageName, String serviceName) {
        int callingUid = enforceProKioskPermission();
        // Both null clears the exit UI. If either is given, both must pass checkDotString.
        if ((packageName != null || serviceName != null) && (!checkDotString(packageName) || !checkDotString(serviceName))) {
            return -33;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putString(callingUid, "KNOX_CUSTOM", "sealedExitUiPackage", packageName);
            this.mEdmStorageProvider.putString(callingUid, "KNOX_CUSTOM", "sealedExitUiClass", serviceName);
            return 0;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setExitUI() failed - persistence problem " + e);
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


    @Override
    public int setExtendedCallInfoState(boolean mode) {
        // Capability is checked before the permission, so a device without telephony or network
        // type 0 answers -6 to any caller. This check runs under the caller's identity.
        if (!this.mContext.getPackageManager().hasSystemFeature("android.hardware.telephony") && !((ConnectivityManager) this.mContext.getSystemService("connectivity")).isNetworkSupported(0)) {
            return -6;
        }
        int callingUid = enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putBoolean(callingUid, "KNOX_CUSTOM", "extendedCallInfoState", mode);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


    @Override
    public int setFavoriteApp(String appID, int index) {
        enforceSystemPermission();
        // Identity is cleared before validation, so each early return restores it itself.
        long ident = Binder.clearCallingIdentity();
        if (!checkPackageName(appID)) {
            Binder.restoreCallingIdentity(ident);
            return -33;
        } else if (index >= getFavoriteAppsMaxCount() || index < 0) {
            Binder.restoreCallingIdentity(ident);
            return -50;
        } else {
            try {
                int result;
                String[] components = getPackageComponents(appID);
                // In home mode 0, every hotseat entry of the same package is removed first, so the
                // app appears only once. The first failed removal is returned immediately.
                if (getHomeScreenMode() == 0) {
                    result = -1;
                    for (int i = 0; i < getFavoriteAppsMaxCount(); i++) {
                        ComponentName hotSeatItem = this.mLauncherConfiguration.getHotseatItem(i);
                        if (hotSeatItem != null && appID.equals(hotSeatItem.getPackageName())) {
                            result = getLauncherConfigurationResult(this.mLauncherConfiguration.removeHotseatItem(i));
                            if (result != 0) {
                                return result;
                            }
                        }
                    }
                } else {
                    result = -1;
                }
                // With apps-button state 2, the occupancy probe uses slot max-2 instead of the
                // last slot.
                if (getAppsButtonState() == 2) {
                    String returnedPackage = getFavoriteApp(getFavoriteAppsMaxCount() - 2);
                    // A null probe places nothing and returns the earlier result, which is -1
                    // outside home mode 0. An empty probe means a free slot and places directly.
                    // Otherwise the item at index is removed before placing.
                    if (returnedPackage != null) {
                        if (returnedPackage.equals("")) {
                            result = getLauncherConfigurationResult(this.mLauncherConfiguration.setHotseatItem(index, new ComponentName(components[0], components[1])));
                        } else {
                            // The last slot is not cleared before placing in this mode.
                            if (index != getFavoriteAppsMaxCount() - 1) {
                                result = getLauncherConfigurationResult(this.mLauncherConfiguration.removeHotseatItem(index));
                            }
                            if (result == 0) {
                                result = getLauncherConfigurationResult(this.mLauncherConfiguration.setHotseatItem(index, new ComponentName(components[0], components[1])));
                            }
                        }
                    }
                } else {
                    String lastFavoriteApp = getFavoriteApp(getFavoriteAppsMaxCount() - 1);
                    if (lastFavoriteApp != null) {
                        if (lastFavoriteApp.equals("")) {
                            result = getLauncherConfigurationResult(this.mLauncherConfiguration.setHotseatItem(index, new ComponentName(components[0], components[1])));
                        } else {
                            result = getLauncherConfigurationResult(this.mLauncherConfiguration.removeHotseatItem(index));
                            if (result == 0) {
                                result = getLauncherConfigurationResult(this.mLauncherConfiguration.setHotseatItem(index, new ComponentName(components[0], components[1])));
                            }
                        }
                    }
                }
                return result;
            } catch (Exception e) {
                this.mPersistenceCause = e;
                return -1;
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
        }
    }


    @Override
    public int setFlightModeState(int state) {
        enforceSettingPermission();
        long idAfterClearingCallingId = Binder.clearCallingIdentity();
        // The restriction policy is read under the service identity. The caller identity is
        // restored before the argument check, and a fresh clear follows.
        boolean esdkFlightMode = getEDM().getRestrictionPolicy().isAirplaneModeAllowed();
        Binder.restoreCallingIdentity(idAfterClearingCallingId);
        if (!esdkFlightMode) {
            Log.w("KnoxCustomManagerService", "setFlightModeState() - eSDK flight mode disabled");
            return -7;
        } else if (state != 1 && state != 0) {
            return -43;
        } else {
            long ident = Binder.clearCallingIdentity();
            try {
                Settings.Global.putInt(this.mContext.getContentResolver(), "airplane_mode_on", state == 1 ? 1 : 0);
                // With VoLTE enabled, turning flight mode on sends the IMS broadcast and posts
                // message 2 to the handler after 1000 ms instead of the standard airplane-mode
                // broadcast. Turning it off always uses the standard broadcast.
                if (!SemCscFeature.getInstance().getBoolean("CscFeature_IMS_EnableVoLTE") || state != 1) {
                    Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
                    // 0x20000000 is Intent.FLAG_RECEIVER_REPLACE_PENDING, so a queued, undelivered
                    // airplane-mode broadcast is replaced by this one.
                    intent.addFlags(536870912);
                    int state2 = 0;
                    if (state == 1) {
                        state2 = 1;
                    }
                    intent.putExtra("state", state2);
                    // User -2 is UserHandle.USER_CURRENT, the foreground user.
                    this.mContext.sendBroadcastAsUser(intent, new UserHandle(-2));
                } else {
                    this.mContext.sendBroadcastAsUser(new Intent("com.sec.android.internal.ims.FLIGHT_MODE"), new UserHandle(-2));
                    Message msg = new Message();
                    msg.what = 2;
                    this.mHandler.sendMessageDelayed(msg, 1000);
                }
                return 0;
            } catch (Exception e) {
                Log.w("KnoxCustomManagerService", "setFlightModeState() failed" + e);
                return -1;
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
        }
    }


    @Override
    public int setForceAutoShutDownState(int state) {
        int callingUid = enforceSystemPermission();
        if (state != 0 && state != 1 && state != 2) {
            return -43;
        }
        long ident = Binder.clearCallingIdentity();
        // The restriction is read under the service identity, so identity is restored by hand on
        // this early return.
        if (!getEDM().getRestrictionPolicy().isPowerOffAllowed()) {
            Log.w("KnoxCustomManagerService", "setForceAutoShutDownState() - eSDK isPowerOffAllowed() disabled");
            Binder.restoreCallingIdentity(ident);
            return -7;
        }
        try {
            this.mEdmStorageProvider.putInt(callingUid, "KNOX_CUSTOM", "AutoShutDownState", state);
            if (state == 2) {
                // State 2 is persisted first, then the device is powered off at once, and the
                // result of powerOff is returned.
                return powerOff();
            }
            return 0;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setForceAutoShutDownState() failed " + e);
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


    @Override
    public int setForceAutoStartUpState(int state) {
        int callingUid = enforceSystemPermission();
        if (state != 1 && state != 0) {
            return -43;
        }
        long ident = Binder.clearCallingIdentity();
        boolean desiredState = state == 1;
        try {
            PrivateKnoxCustom kcMgr = PrivateKnoxCustom.getInstance(this.mContext);
            // Persisted before PrivateKnoxCustom is updated. A failure there returns -1 with the
            // new value already stored.
            this.mEdmStorageProvider.putBoolean(callingUid, "KNOX_CUSTOM", "AutoStartUpState", desiredState);
            kcMgr.setKnoxCustomAutoStartUp(desiredState);
            return 0;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setForceAutoStartUpState() failed " + e);
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


    @Override
    public int setGearNotificationState(boolean state) {
        int callingUid = enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putBoolean(callingUid, "KNOX_CUSTOM", "gearNotificationState", state);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


    @Override
    public int setGpsState(boolean state) {
        enforceSettingPermission();
        long idAfterClearingCallingId = Binder.clearCallingIdentity();
        boolean esdkGps = getEDM().getLocationPolicy().isGPSStateChangeAllowed();
        Binder.restoreCallingIdentity(idAfterClearingCallingId);
        if (!esdkGps) {
            Log.w("KnoxCustomManagerService", "setGpsState() - eSDK GPS state change not allowed");
            return -7;
        }
        long idAfterClearingCallingId2 = Binder.clearCallingIdentity();
        try {
            // A failure here is only logged; the method still returns 0.
            Settings.Secure.setLocationProviderEnabled(this.mContext.getContentResolver(), "gps", state);
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setGpsState() failed " + e);
        }
        Binder.restoreCallingIdentity(idAfterClearingCallingId2);
        return 0;
    }


    @Override
    public int setHardKeyIntentMode(int state) {
        int callingUid = enforceProKioskPermission();
        if (state != 1 && state != 0) {
            return -43;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putInt(callingUid, "KNOX_CUSTOM", "hardKeyIntentMode", state);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


    @Override
    public int setHardKeyIntentState(boolean state) {
        int mode = 0;
        int callingUid = enforceProKioskPermission();
        long ident = Binder.clearCallingIdentity();
        if (state) {
            // Shares the "hardKeyIntentMode" key with setHardKeyIntentMode. true stores 4, a value
            // that setHardKeyIntentMode itself never accepts (it only takes 0 or 1).
            mode = 4;
        }
        try {
            this.mEdmStorageProvider.putInt(callingUid, "KNOX_CUSTOM", "hardKeyIntentMode", mode);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


    @Override
    public int setHideNotificationMessages(int messages) {
        int callingUid = enforceProKioskPermission();
        // Only the five low bits (0..31) are accepted as notification types.
        if (messages > 31 || messages < 0) {
            Log.w("KnoxCustomManagerService", "setHideNotificationMessages() failed - Invalid Notifications type " + messages);
            return -50;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            int oldValue = getHideNotificationMessages();
            if (this.mSystemUiCallbacks == null) {
                Log.e("KnoxCustomManagerService", "mSystemUiCallback is not available in setHideNotificationMessages");
                return -1;
            }
            // An unchanged mask writes nothing and notifies no one. A missing callback map returns
            // -1 before anything is stored.
            if (messages != oldValue) {
                // Bit 4 is cleared before storing, so the stored mask can differ from what
                // callbacks receive: 31 is stored as 27 while every callback still gets 31.
                this.mEdmStorageProvider.putInt(callingUid, "KNOX_CUSTOM", "notificationMessagesMask", messages & -5);
                for (Integer num : this.mSystemUiCallbacks.keySet()) {
                    IKnoxCustomManagerSystemUiCallback mCallback = this.mSystemUiCallbacks.get(num);
                    if (mCallback != null) {
                        mCallback.setHideNotificationMessages(messages);
                    }
                }
            }
            return 0;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setHideNotificationMessages() failed - persistence problem " + e);
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


    @Override
    public int setHomeActivity(String activity) {
        int callingUid = enforceProKioskPermission();
        if (activity != null && !checkPackageName(activity)) {
            return -33;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            String oldHomeActivityName = getHomeActivity();
            if (!(oldHomeActivityName == null || oldHomeActivityName.isEmpty())) {
                // 47 is '/'. Stored values have the form "package/class", so "a.b/a.b.Home" stops
                // package "a.b". The old package is stopped even when the same activity is set
                // again.
                int idx = oldHomeActivityName.indexOf(47);
                if (idx != -1) {
                    oldHomeActivityName = oldHomeActivityName.substring(0, idx);
                    ActivityManager am = (ActivityManager) this.mContext.getSystemService("activity");
                    am.forceStopPackage(oldHomeActivityName);
                }
            }
            String str;
            EdmStorageProvider edmStorageProvider = this.mEdmStorageProvider;
            if (activity != null) {
                String[] components = getPackageComponents(activity);
                // Stored as "package/class", the form parsed above when the next home activity
                // replaces this one.
                str = components[0] + "/" + components[1];
            } else {
                str = null;
            }
            edmStorageProvider.putString(callingUid, "KNOX_CUSTOM", "sealedHomeActivity", str);
            return 0;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setHomeActivity() failed - persistence problem " + e);
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


    @Override
    public int setHomeScreenMode(int mode) {
        int result;
        enforceSystemPermission();
        if (mode < 0 || mode > 1) {
            return -43;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            switch (mode) {
                case 0:
                    // Mode 0 maps to launcher home mode 2 and mode 1 to 3. The default branch
                    // cannot run after the range check.
                    result = getLauncherConfigurationResult(this.mLauncherConfiguration.switchHomeMode(2));
                    break;
                case 1:
                    result = getLauncherConfigurationResult(this.mLauncherConfiguration.switchHomeMode(3));
                    break;
                default:
                    result = 0;
                    break;
            }
            return result;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setHomeScreenMode() failed : " + e);
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


    @Override
    public int setInfraredState(boolean state) {
        int callingUid = enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        try {
            ConsumerIrManager manager = (ConsumerIrManager) this.mContext.getSystemService("consumer_ir");
            // A missing IR manager or emitter returns -6 without storing anything.
            if (manager == null || !manager.hasIrEmitter()) {
                return -6;
            }
            this.mEdmStorageProvider.putBoolean(callingUid, "KNOX_CUSTOM", "infraredState", state);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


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
                    hideFeatures = ~hideFeatures & currentValue;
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
        boolean multiWindowAllowed = KioskMode.getInstance(this.mContext).isMultiWindowModeAllowed();
        Binder.restoreCallingIdentity(id);
        if (!multiWindowAllowed) {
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
        int preferredNetworkType;
        enforceSystemPermission();
        if (!this.mContext.getPackageManager().hasSystemFeature("android.hardware.telephony") && !((ConnectivityManager) this.mContext.getSystemService("connectivity")).isNetworkSupported(0)) {
            return -6;
        } else if (networkType == 0) {
            preferredNetworkType = 0;
        } else if (networkType == 1) {
            preferredNetworkType = 1;
        } else if (networkType == 2) {
            preferredNetworkType = 2;
        } else if (networkType == 9) {
            preferredNetworkType = 9;
        } else if (networkType != 11) {
            return -50;
        } else {
            if (getLTESettingState() || "LTEONLY".equals(SemCscFeature.getInstance().getString("CscFeature_Setting_CustNetworkSelMenu4"))) {
                preferredNetworkType = 11;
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
            retVal = tm.setPreferredNetworkType(SubscriptionManager.getDefaultSubscriptionId(), preferredNetworkType);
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


    @Override
    public int setProKioskNotificationMessagesState(boolean show)
    {
        enforceProKioskPermission();
        try {
            // Hiding passes 31 and showing passes 0. Any exception from the setter becomes -1.
            return setHideNotificationMessages(!show ? 31 : 0);
        }  catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setProKioskNotificationMessagesState() failed - persistence problem " + e);
            return -1;
        }
    }


    @Override
    public int setProKioskPowerDialogCustomItems(List<PowerItem> powerDialogCustomItems) {
        int callingUid = enforceProKioskPermission();
        return setPowerDialogCustomItemsLocal(powerDialogCustomItems, callingUid);
    }


    @Override
    public int setProKioskPowerDialogCustomItemsState(boolean enable) {
        int callingUid = enforceProKioskPermission();
        return setPowerDialogCustomItemsStateLocal(enable, callingUid);
    }


    @Override
    public int setProKioskState(boolean state, String pkg)
    {
        ContentResolver contentResolver;
        Binder.getCallingUid();
        int callingUid;

        // SystemUI callers skip the ProKiosk permission check and act as uid 1000. They therefore
        // read and write the storage rows kept for uid 1000, not rows for their own uid.
        if (isSystemUiApp())
        {
            callingUid = 1000;
        }
        else
        {
            callingUid = enforceProKioskPermission();
        }

        if (isDeXMode())
        {
            Log.e("KnoxCustomManagerService", "Desktop mode is enabled.");
            return -1;
        }

        int ret = -1;
        // The kiosk mode query runs under the service's own identity. The caller's identity is
        // restored right after. An enabled eSDK kiosk mode blocks ProKiosk changes with -7.
        final long origId = Binder.clearCallingIdentity();
        boolean kioskModeEnabled = KioskMode.getInstance(this.mContext).isKioskModeEnabled();
        Binder.restoreCallingIdentity(origId);

        if (kioskModeEnabled)
        {
            Log.w("KnoxCustomManagerService", "setProKioskState() - eSDK kiosk mode already enabled");
            return -7;
        }
        try
        {
            // The sealed flag decides every branch below. Sealing twice returns -3 and keeps the
            // old passcode. Unsealing when not sealed returns -2. A missing setting is kept in
            // mPersistenceCause, and the call returns -1.
            boolean sealed = this.mEdmStorageProvider.getBoolean(callingUid, "KNOX_CUSTOM", "sealedState");
            if (state)
            {
                if (sealed)
                {
                    Log.w("KnoxCustomManagerService", "setProKioskState() - Already in ProKiosk mode - Passcode not changed");
                    return -3;
                }
                if ((pkg == null) || (pkg.length() == 0))
                {
                    Log.w("KnoxCustomManagerService", "setProKioskState() - Invalid passcode");
                    return -32;
                }
                // The sealed flag and passcode are persisted before startProKioskModeInternal()
                // runs. If the start throws, the stored state already says sealed, and the call
                // still returns -1.
                this.mEdmStorageProvider.putBoolean(callingUid, "KNOX_CUSTOM", "sealedState", state);
                // Only the hash of the passcode is stored. Writing null to sealedPinCode next
                // means the plain passcode from an earlier seal no longer unlocks; only the new
                // passcode does.
                this.mEdmStorageProvider.putString(callingUid, "KNOX_CUSTOM", "prokioskPinCode", hash(pkg));
                this.mEdmStorageProvider.putString(callingUid, "KNOX_CUSTOM", "sealedPinCode", null);
                startProKioskModeInternal();
                ret = 0;

                closeSettingsApp();
                Uri uri = Uri.parse("content://com.sec.knox.provider2/KnoxCustomManagerService1");
                contentResolver = this.mContext.getContentResolver();
                ContentValues valuesSettings = new ContentValues();
                // Inserting empty ContentValues into the provider URI carries no data. It only
                // signals the provider that the ProKiosk state changed. The same insert follows a
                // successful unseal.
                contentResolver.insert(uri, valuesSettings);
            }
            else
            {
                if (sealed)
                {
                    // Accept either the hashed ProKiosk passcode or the plain sealed passcode
                    String pinCode = this.mEdmStorageProvider.getString(callingUid, "KNOX_CUSTOM", "prokioskPinCode");
                    boolean isPasscorrect = false;
                    // The passcode is checked against two stored forms in turn: first the hash in
                    // prokioskPinCode, then the plain value in sealedPinCode. Either match
                    // unseals. If both keys are null, unsealing returns -32.
                    if ((pinCode != null) && (pinCode.equals(hash(pkg))))
                    {
                        isPasscorrect = true;
                    }
                    if (!isPasscorrect)
                    {
                        pinCode = this.mEdmStorageProvider.getString(callingUid, "KNOX_CUSTOM", "sealedPinCode");
                        if ((pinCode != null) && (pinCode.equals(pkg)))
                        {
                            isPasscorrect = true;
                        }
                    }
                    if (isPasscorrect)
                    {
                        this.mEdmStorageProvider.putBoolean(callingUid, "KNOX_CUSTOM", "sealedState", state);
                        stopProKioskModeInternal();
                        ret = 0;

                        Uri uri = Uri.parse("content://com.sec.knox.provider2/KnoxCustomManagerService1");
                        contentResolver = this.mContext.getContentResolver();
                        ContentValues valuesSettings = new ContentValues();
                        contentResolver.insert(uri, valuesSettings);
                    }
                    else
                    {
                        Log.w("KnoxCustomManagerService", "setProKioskState() - Invalid passcode");
                        ret = -32;
                    }
                }
                else
                {
                    Log.w("KnoxCustomManagerService", "setProKioskState() - Not in ProKiosk Mode");
                    ret = -2;
                }
            }
        } catch (SettingNotFoundException snfe) {
            this.mPersistenceCause = snfe;
            ret = -1;
        } catch (Exception e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }


    @Override
    public int setProKioskStatusBarClockState(boolean state) {
        int callingUid = enforceProKioskPermission();
        int val = state ? 2 : 4;
        // ret stays -6 when the status bar service is not available. The clock value is still
        // persisted in that case, so it can take effect later.
        int ret = -6;

        final long origId = Binder.clearCallingIdentity();
        try {
            // 2 is stored for a shown clock and 4 for a hidden one. getStatusBarClockState()
            // re-reads the stored value to choose the flag bit.
            this.mEdmStorageProvider.putInt(callingUid, "KNOX_CUSTOM", "statusBarClockState", val);
            IStatusBarService statusBarService = IStatusBarService.Stub.asInterface(ServiceManager.checkService(Context.STATUS_BAR_SERVICE));

            if (statusBarService != null) {
                // mFlag holds the status bar disable flags last sent with mToken and mKey. Only
                // the clock bit is changed here, so other bits set earlier are sent again
                // unchanged.
                int flag = mFlag;

                // 0x800000 is the status bar flag that hides the clock
                if (getStatusBarClockState()) {
                    flag &= ~0x800000;
                } else {
                    flag |= 0x800000;
                }
                mFlag = flag;

                statusBarService.disable(flag, mToken, mKey);
                ret = 0;
            }
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setStatusBarClockState() failed - persistence problem " + e);
            ret = -1;
        }
        Binder.restoreCallingIdentity(origId);

        return ret;
    }


    @Override
    public int setProKioskStatusBarIconsState(boolean isHide) {
        int callingUid = enforceProKioskPermission();
        // Hidden icons are stored as 2 and shown icons as 4. Every registered SystemUI callback
        // then gets the re-read state. If no callback map exists, the value stays persisted but
        // the call returns -1.
        int val = isHide ? 2 : 4;
        long ident = Binder.clearCallingIdentity();
        int ret = -1;
        try {
            this.mEdmStorageProvider.putInt(callingUid, "KNOX_CUSTOM", "statusBarIconsState", val);
            ret = 0;
            if (this.mSystemUiCallbacks == null) {
                Log.e("KnoxCustomManagerService", "mSystemUiCallback is not available in setProKioskStatusBarIconsState");
                ret = -1;
            } else {
                Iterator<Integer> it = this.mSystemUiCallbacks.keySet().iterator();
                while (it.hasNext()) {
                    IKnoxCustomManagerSystemUiCallback cb = this.mSystemUiCallbacks.get(it.next());
                    if (cb != null) {
                        cb.setStatusBarIconsState(getStatusBarIconsState());
                    }
                }
            }
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setStatusBarIconsState() failed - persistence problem " + e);
            ret = -1;
        }
        Binder.restoreCallingIdentity(ident);
        return ret;
    }


    @Override
    public int setProKioskStatusBarMode(int statusBarColor) {
        int callingUid = enforceProKioskPermission();
        // Status bar mode 3 is stored and applied as mode 4. All other values pass through
        // unchanged.
        if (statusBarColor == 3) {
            statusBarColor = 4;
        }
        return setStatusBarModeLocal(statusBarColor, callingUid);
    }


    @Override
    public int setProKioskString(int type, String val) {
        int callingUid = enforceProKioskPermission();
        long ident = Binder.clearCallingIdentity();
        int ret = -1;
        String tag = null;
        String typeName = null;
        // Only types 111, 112 and 113 map to storage keys. Any other type returns -41 and stores
        // nothing. A null val is stored as given.
        switch (type) {
            case 111:
                tag = "sealedModeStringOption";
                typeName = "PRO_KIOSK_OPTION_STRING";
                break;
            case 112:
                tag = "sealedModeStringOn";
                typeName = "PRO_KIOSK_ON_STRING";
                break;
            case 113:
                tag = "sealedModeStringOff";
                typeName = "PRO_KIOSK_OFF_STRING";
                break;
            default:
                Log.w("KnoxCustomManagerService", "setProKioskString() failed - unrecognized type");
                ret = -41;
                break;
        }
        if (tag != null) {
            try {
                this.mEdmStorageProvider.putString(callingUid, "KNOX_CUSTOM", tag, val);
                ret = 0;
            } catch (Exception e) {
                Log.w("KnoxCustomManagerService", "setProKioskString() failed - persistence problem (" + typeName + ") " + e);
                ret = -1;
            }
        }
        Binder.restoreCallingIdentity(ident);
        return ret;
    }


    @Override
    public int setProKioskUsbMassStorageState(boolean enable) {
        boolean check = true;
        try {
            int userId = UserHandle.getCallingUserId();
            int containerUid = new EdmStorageProvider(this.mContext).getMUMContainerOwnerUid(userId);
            ContextInfo ci = new ContextInfo(containerUid, userId);
            KnoxContainerManager kcm = EnterpriseKnoxManager.getInstance().getKnoxContainerManager(this.mContext, ci);
            if (kcm != null) {
                ContainerConfigurationPolicy ccp = kcm.getContainerConfigurationPolicy();
                if (ccp != null) {
                    // USB mass storage is refused with -7 only when the container policy disables
                    // USB access. Any exception while querying the container policy is logged, and
                    // the call goes on to set the state.
                    if (!ccp.isUsbAccessEnabled()) {
                        check = false;
                    }
                    if (!check) {
                        return -7;
                    }
                }
            }
        } catch (Exception e2) {
            Log.w("KnoxCustomManagerService", "setProKioskUsbMassStorageState() failed - eSDK policy failed " + e2);
        }
        return setUsbMassStorageStateLocal(enable, enforceProKioskPermission());
    }


    @Override
    public int setProKioskUsbNetAddresses(String ipAddress, String netmask) {
        int callingUid = enforceProKioskPermission();
        return setUsbNetAddressesLocal(ipAddress, netmask, callingUid);
    }


    @Override
    public int setProKioskUsbNetState(boolean enable) {
        int callingUid = enforceProKioskPermission();
        return setUsbNetStateLocal(enable, callingUid);
    }


    @Override
    public int setQuickPanelButtons(int buttons) {
        int ret = -1;
        int callingUid = enforceSystemPermission();
        // buttons is a 3-bit mask: 1 enables SFinder, 2 QuickConnect, 4 Brightness. Example: 5
        // turns on SFinder and Brightness and turns off QuickConnect. Values outside 0..7 return
        // -50.
        if (buttons < 0 || buttons > 7) {
            return -50;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putBoolean(callingUid, "KNOX_CUSTOM", "quickPanelQuickConnect", (buttons & 2) != 0);
            this.mEdmStorageProvider.putBoolean(callingUid, "KNOX_CUSTOM", "quickPanelSFinder", (buttons & 1) != 0);
            this.mEdmStorageProvider.putBoolean(callingUid, "KNOX_CUSTOM", "quickPanelBrightness", (buttons & 4) != 0);
            ret = 0;
            if (this.mSystemUiCallbacks == null) {
                Log.e("KnoxCustomManagerService", "mSystemUiCallback is not available in setQuickPanelButtons");
                ret = -1;
            } else {
                Iterator<Integer> it = this.mSystemUiCallbacks.keySet().iterator();
                while (it.hasNext()) {
                    IKnoxCustomManagerSystemUiCallback cb = this.mSystemUiCallbacks.get(it.next());
                    if (cb != null) {
                        cb.setQuickPanelButtons(getQuickPanelButtons());
                    }
                }
            }
        } catch (Exception e) {
            this.mPersistenceCause = e;
            ret = -1;
        }
        Binder.restoreCallingIdentity(ident);
        return ret;
    }


    @Override
    public int setQuickPanelEditMode(int state) {
        int ret = -1;
        int callingUid = enforceSystemPermission();
        // The edit mode must be exactly 0 or 1. Other values return -43.
        if (state != 1 && state != 0) {
            return -43;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putInt(callingUid, "KNOX_CUSTOM", "quickPanelEditMode", state);
            ret = 0;
            if (this.mSystemUiCallbacks == null) {
                Log.e("KnoxCustomManagerService", "mSystemUiCallback is not available in setQuickPanelEditMode");
                ret = -1;
            } else {
                Iterator<Integer> it = this.mSystemUiCallbacks.keySet().iterator();

                while (it.hasNext()) {
                    IKnoxCustomManagerSystemUiCallback cb = this.mSystemUiCallbacks.get(it.next());
                    if (cb != null) {
                        cb.setQuickPanelEditMode(state);
                    }
                }
            }
        } catch (Exception e) {
            this.mPersistenceCause = e;
            ret = -1;
        }
        Binder.restoreCallingIdentity(ident);
        return ret;
    }


    @Override
    public int setQuickPanelItems(String enabledList) {
        int i;
        int callingUid = enforceSystemPermission();
        boolean[] items = new boolean[23];
        if (!(enabledList == null || enabledList.isEmpty())) {
            String[] enabledArray = enabledList.split(",");
            int length = enabledArray.length;

            for (int i2 = 0; i2 < length; i2++) {
                int index = Integer.parseInt(enabledArray[i2]);
                if (index != 0) {
                    if (index < 1 || index > 23) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("setQuickPanelItems return ERROR_INVALID_VALUE index ");
                        stringBuilder.append(index);
                        Log.e("KnoxCustomManagerService", stringBuilder.toString());
                        return -50;
                    }
                    // Each index is 1-based, so item n marks slot n-1. Index 0 entries are
                    // skipped. Duplicates are harmless. Any index outside 1..23 returns -50 before
                    // anything is stored. A non-numeric entry throws NumberFormatException out of
                    // this method.
                    items[Integer.parseInt(enabledArray[i2]) - 1] = true;
                }
            }
        }
        // The stored tile list holds the items that were not named in enabledList
        StringBuffer buffer = new StringBuffer();
        int i3 = 0;
        // i4 is the 1-based item number. Example: enabledList "1,3" stores the strings for items 2
        // and 4 through 23, each followed by a comma, so the list ends with a comma. A null or
        // empty list stores all 23 items.
        while (true) {
            i = i3;
            if (i < 23) {
                int i4 = i + 1;
                if (!items[i]) {
                    buffer.append(getQuickPanelItemString(i4));
                    buffer.append(",");
                }
                i3 = i4;
            } else {
                long ident = Binder.clearCallingIdentity();
                int ret = -1;
                try {
                    this.mEdmStorageProvider.putString(callingUid, "KNOX_CUSTOM", "quickPanelTileList", buffer.toString());
                    ret = 0;
                    if (this.mSystemUiCallbacks == null) {
                        Log.e("KnoxCustomManagerService", "mSystemUiCallback is not available in setQuickPanelItems");
                        ret = -1;
                    } else {
                        Iterator<Integer> it = this.mSystemUiCallbacks.keySet().iterator();
                        while (it.hasNext()) {
                            IKnoxCustomManagerSystemUiCallback cb = this.mSystemUiCallbacks.get(it.next());
                            if (cb != null) {
                                cb.setQuickPanelItems(buffer.toString());
                            }
                        }
                    }
                } catch (Exception e) {
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("setQuickPanelItems() failed ");
                    stringBuilder2.append(e);
                    Log.d("KnoxCustomManagerService", stringBuilder2.toString());
                    ret = -1;
                }
                Binder.restoreCallingIdentity(ident);
                return ret;
            }
        }
    }


    @Override
    public int setRecentLongPressActivity(String pkg) {
        StringBuilder stringBuilder;
        int callingUid = enforceSystemPermission();
        if (pkg != null) {
            if (!checkPackageName(pkg)) {
                return -33;
            }
            // A valid name is stored normalized as "package/activity", built from the first two
            // components. A null pkg is stored as null. A name rejected by checkPackageName
            // returns -33.
            String[] components = getPackageComponents(pkg);
            stringBuilder = new StringBuilder();
            stringBuilder.append(components[0]);
            stringBuilder.append("/");
            stringBuilder.append(components[1]);
            pkg = stringBuilder.toString();
        }
        long ident = Binder.clearCallingIdentity();
        int ret = -1;
        try {
            this.mEdmStorageProvider.putString(callingUid, "KNOX_CUSTOM", "recentLongPressActivity", pkg);
            ret = 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
        }
        Binder.restoreCallingIdentity(ident);
        return ret;
    }


    @Override
    public int setRecentLongPressMode(int mode)
    {
        int callingUid = enforceSystemPermission();
        // Only modes 0, 1 and 2 are accepted. Anything else returns -43 before storage is touched.
        if ((mode < 0) || (mode > 2))
        {
            Log.w("KnoxCustomManagerService", "setRecentLongPressMode() failed - Invalid Mode " + mode);

            return -43;
        }
        long origId = Binder.clearCallingIdentity();
        int ret = -1;
        try
        {
            this.mEdmStorageProvider.putInt(callingUid, "KNOX_CUSTOM", "recentLongPressMode", mode);
            ret = 0;
        }
        catch (Exception e)
        {
            this.mPersistenceCause = e;
        }
        Binder.restoreCallingIdentity(origId);
        return ret;
    }


    @Override
    public int setScreenOffOnHomeLongPressState(boolean isEnabled)
    {
        int callingUid = enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        int ret = -1;
        // Refused with -7 while the Home key is disabled by the restriction policy. The caller
        // identity is restored before that early return.
        if (!getEDM().getRestrictionPolicy().isHomeKeyEnabled())
        {
            Log.w("KnoxCustomManagerService", "setScreenOffOnHomeLongPressState() - eSDK Home Key is disabled");
            Binder.restoreCallingIdentity(ident);
            return -7;
        }
        try
        {
            this.mEdmStorageProvider.putBoolean(callingUid, "KNOX_CUSTOM", "screenOffOnHomeLongPressState", isEnabled);
            ret = 0;
        }
        catch (Exception e)
        {
            this.mPersistenceCause = e;
        }
        Binder.restoreCallingIdentity(ident);
        return ret;
    }


    @Override
    public int setScreenOffOnStatusBarDoubleTapState(boolean isEnabled)
    {
        int callingUid = enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        int ret = -1;
        // Refused with -7 while the eSDK kiosk mode hides the status bar. Otherwise the value is
        // persisted and then pushed to every SystemUI callback.
        if (KioskMode.getInstance(this.mContext).isStatusBarHidden())
        {
            Log.w("KnoxCustomManagerService", "setProKioskState() - eSDK Status bar is hidden");
            Binder.restoreCallingIdentity(ident);
            return -7;
        }
        try
        {
            this.mEdmStorageProvider.putBoolean(callingUid, "KNOX_CUSTOM", "screenOffOnStatusBarDoubleTapState", isEnabled);
            ret = 0;
            if (this.mSystemUiCallbacks == null) {
                Log.e("KnoxCustomManagerService", "mSystemUiCallback is not available in setScreenOffOnStatusBarDoubleTapState");
                ret = -1;
            }
            else
            {
                Iterator<Integer> it = this.mSystemUiCallbacks.keySet().iterator();
                while (it.hasNext())
                {
                    IKnoxCustomManagerSystemUiCallback cb = this.mSystemUiCallbacks.get(it.next());
                    if (cb != null) {
                        cb.setScreenOffOnStatusBarDoubleTapState(isEnabled);
                    }
                }
            }
        }
        catch (Exception e)
        {
            this.mPersistenceCause = e;
            ret = -1;
        }
        Binder.restoreCallingIdentity(ident);
        return ret;
    }


    @Override
    public int setScreenPowerSavingState(boolean enable) {
        // Always returns -1, performs no permission check, and stores nothing.
        return -1;
    }


    @Override
    public int setScreenTimeout(int timeout)
    {
        enforceSystemPermission();
        // The timeout is given in seconds and must lie in 5..2147482. The upper bound keeps
        // timeout * 1000 within int range, e.g. 2147482 s becomes 2147482000 ms. Values outside
        // the range return -45.
        if (timeout >= 2147483) {
            return -45;
        }
        if (timeout < 5) {
            return -45;
        }
        // A nonzero maximum time-to-lock from the EDM policy caps the timeout. A larger value
        // returns -7, and nothing is written.
        if ((getEDM().getMaximumTimeToLock() != 0L) && (timeout > getEDM().getMaximumTimeToLock())) {
            return -7;
        }
        long token = Binder.clearCallingIdentity();
        try
        {
            if (isDeXMode()) {
                setScreenTimeoutForDesktopMode(false, timeout * 1000);
            } else {
                Settings.System.putInt(this.mContext.getContentResolver(), "screen_off_timeout", timeout * 1000);
                Intent timeoutChangedIntent = new Intent("android.settings.SCREENTIMEOUT_CHANGED");
                // UserHandle(-2) sends the broadcast to the current foreground user.
                this.mContext.sendBroadcastAsUser(timeoutChangedIntent, new UserHandle(-2));
            }
            return 0;
        }
        catch (Exception e)
        {
            Log.w("KnoxCustomManagerService", "setScreenTimeout() failed" + e);
            return -1;
        }
        finally
        {
            Binder.restoreCallingIdentity(token);
        }
    }


    @Override
    public int setScreenWakeupOnPowerState(boolean enabled) {
        int callingUid = enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        int ret = -1;
        try {
            // A storage failure is kept in mPersistenceCause, and the call returns -1.
            this.mEdmStorageProvider.putBoolean(callingUid, "KNOX_CUSTOM", "screenWakeupOnPowerState", enabled);
            ret = 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
        }
        Binder.restoreCallingIdentity(ident);
        return ret;
    }

    private static final String B2B_SHUTTING_DOWN_ANIMATION_PATH = "/data/b2b/shutdownanimation.qmg";

    private static final String B2B_SHUTTING_DOWN_INFO_PATH = "/data/b2b/ShutdownFileInfo.txt";

    private static final String B2B_SHUTTING_DOWN_SOUND_PATH = "/data/b2b/shutdownsound.ogg";

    private static final String KNOX_SETTINGS_FLAG = "settingsState";

    private static final String KNOX_STATE = "KNOX_CUSTOM";

    private static final String KNOX_STATUSBAR_CLOCK_VAR = "statusBarClockState";

    private static final String KNOX_STATUSBAR_ICONS_VAR = "statusBarIconsState";

    private static final String KNOX_STATUSBAR_NOTIFICATION_VAR = "statusBarNotificationsState";

    private static final String KNOX_STATUSBAR_TEXT_STATUSBAR_TEXT_VAR = "statusBarText";

    private static final String KNOX_STATUSBAR_TEXT_VAR = "statusBarTextStyle";

    private static final String LOG_TAG = "KnoxCustomManagerService";


    @Override
    public int setSensorDisabled(boolean disabled, int sensor) {
        int adminUid = enforceSystemPermission();
        // The range 0..127 allows only the low seven bits. Setting and clearing are bitwise, so
        // several sensors can change in one call. Example: stored 5 with disabled and sensor 2
        // gives 7; stored 7 with enabled and sensor 1 gives 6. A sensor of 0 changes nothing.
        if (sensor < 0 || sensor > 127) {
            return -50;
        }
        long oldId = Binder.clearCallingIdentity();
        try {
            int sensorState = this.mEdmStorageProvider.getInt(adminUid, KNOX_STATE, "sensorDisabled");
            int disabledState = sensorState;
            if (disabled) {
                disabledState |= sensor;
            } else {
                disabledState &= ~sensor;
            }
            // The write is skipped when no bit changes, but the settings app is still closed.
            if (disabledState != sensorState)
                this.mEdmStorageProvider.putInt(adminUid, KNOX_STATE, "sensorDisabled", disabledState);
            closeSettingsApp();
        } catch (SettingNotFoundException e) {
            this.mPersistenceCause = e;
            Binder.restoreCallingIdentity(oldId);
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            Binder.restoreCallingIdentity(oldId);
            return -1;
        }
        Binder.restoreCallingIdentity(oldId);
        return 0;
    }


    @Override
    public int setSettingsEnabledItems(boolean enabled, int navigation) {
        int adminUid = enforceProKioskPermission();
        // The range 0..7 allows three bits, merged into the stored mask the same way as sensors.
        // Example: stored 3 with enabled false and navigation 1 gives 2.
        if (navigation < 0 || navigation > 7) {
            Log.w(LOG_TAG, "setSettingsEnabledItems() failed - Invalid Settings type " + navigation);
            return -50;
        }
        long oldId = Binder.clearCallingIdentity();
        if (!getEDM().getRestrictionPolicy().isSettingsChangesAllowed(false)) {
            Log.w(LOG_TAG, "setPowerSavingMode() - eSDK Settings Change is disabled");
            Binder.restoreCallingIdentity(oldId);
            return -7;
        } else {
            try {
                int items = this.mEdmStorageProvider.getInt(adminUid, KNOX_STATE, "sealedModeSettingsState");
                int navigationState = items;
                if (enabled) {
                    navigationState |= navigation;
                } else {
                    navigationState &= ~navigation;
                }
                // Storage is written and the settings app is closed only when the mask actually
                // changes.
                if (navigationState != items) {
                    this.mEdmStorageProvider.putInt(adminUid, KNOX_STATE, "sealedModeSettingsState", navigationState);
                    closeSettingsApp();
                }
            } catch (SettingNotFoundException e) {
                this.mPersistenceCause = e;
                Binder.restoreCallingIdentity(oldId);
                return -1;
            } catch (Exception e2) {
                e2.printStackTrace();
                Binder.restoreCallingIdentity(oldId);
                return -1;
            }
        }
        Binder.restoreCallingIdentity(oldId);
        return 0;
    }


    @Override
    public int setSettingsHiddenState(boolean hidden, int settingsType) {
        int adminUid = enforceSettingPermission();
        // The range 0..8191 allows thirteen bits. Example: stored 1 with hidden true and
        // settingsType 128 gives 129.
        if (settingsType < 0 || settingsType > 8191) {
            Log.w(LOG_TAG, "setSettingsHiddenState() failed - Invalid Settings type " + settingsType);
            return -50;
        }
        long oldId = Binder.clearCallingIdentity();
        try {
            int state = this.mEdmStorageProvider.getInt(adminUid, KNOX_STATE, KNOX_SETTINGS_FLAG);
            int statee = state;
            if (hidden) {
                statee |= settingsType;
            } else {
                statee &= ~settingsType;
            }
            if (statee != state) {
                this.mEdmStorageProvider.putInt(adminUid, KNOX_STATE, KNOX_SETTINGS_FLAG, statee);
                closeSettingsApp();

                // To globally enable or disable Quick Panel Button
                if (this.mSystemUiCallbacks != null) {
                    for (Integer i : this.mSystemUiCallbacks.keySet()) {
                        IKnoxCustomManagerSystemUiCallback callback = this.mSystemUiCallbacks.get(i);
                        if (callback != null) {
                            // The quick panel state is read back after the new mask is stored, so
                            // every callback gets the updated bit 128.
                            if ((getSettingsHiddenState() & 128) == 128) {
                                callback.setQuickPanelButtonUsers(false);
                            } else {
                                callback.setQuickPanelButtonUsers(true);
                            }
                        }
                    }
                } else {
                    Log.e(LOG_TAG, "mSystemUiCallback is not available in setSettingsHiddenState");
                }

            }
        } catch (SettingNotFoundException e) {
            this.mPersistenceCause = e;
            Binder.restoreCallingIdentity(oldId);
            return -1;
        } catch (Exception e2) {
            e2.printStackTrace();
            Binder.restoreCallingIdentity(oldId);
            return -1;
        }
        Binder.restoreCallingIdentity(oldId);
        return 0;
    }


    @Override
    public int setShowIMEWithHardKeyboard(int enabled) {
        Log.d(LOG_TAG, "setShowIMEWithHardKeyboard(" + enabled + ")");
        enforceCustomDexPermission();
        long oldId = Binder.clearCallingIdentity();
        // Only 0 and 1 are accepted. Other values return -50 before anything is written.
        if (enabled != 1 && enabled != 0) {
            Binder.restoreCallingIdentity(oldId);
            return -50;
        }
        int ret = -1;
        try {
            Settings.Secure.putInt(this.mContext.getContentResolver(), "show_ime_with_hard_keyboard", enabled);
            ret = 0;
        } catch (Exception e) {
            Log.w(LOG_TAG, "setShowIMEWithHardKeyboard() failed" + e);
        }
        Binder.restoreCallingIdentity(oldId);
        return ret;
    }


    @Override
    public int setShuttingDownAnimation(ParcelFileDescriptor animationFd, ParcelFileDescriptor soundFd) {
        enforceSystemPermission();
        long oldId = Binder.clearCallingIdentity();
        // The support check comes before the descriptor check, so an unsupported device returns -6
        // even when the descriptors are null.
        if (!checkSupportForBootingAndShuttingDownAnimation()) {
            Binder.restoreCallingIdentity(oldId);
            return -6;
        }
        if (animationFd == null || soundFd == null) {
            Binder.restoreCallingIdentity(oldId);
            return -50;
        }
        int ret = 0;
        try {
            File directory = existedOrCreatedB2BDirectory();
            if (directory == null) {
                Binder.restoreCallingIdentity(oldId);
                return -1;
            }
            setPermission(directory);
            // The info file is deleted and recreated on every call, so it never keeps entries from
            // a previous call.
            File infoFile = new File(java.lang.System.getProperty("program.root", "") + B2B_SHUTTING_DOWN_INFO_PATH);
            try {
                if (infoFile.exists()) {
                    deleteExistingFile(infoFile);
                }
                infoFile.createNewFile();
                setPermission(infoFile);
            } catch (IOException e) {
                Log.e(LOG_TAG, e.getMessage());
                Binder.restoreCallingIdentity(oldId);
                return -1;
            }
            // The steps are short-circuited in order: animation path, sound path, animation copy,
            // sound copy. The first failure returns -1 and skips the rest. Files written before
            // that step are left in place.
            if (!writePathToFile(infoFile, B2B_SHUTTING_DOWN_ANIMATION_PATH)
                    || !writePathToFile(infoFile, B2B_SHUTTING_DOWN_SOUND_PATH)
                    || !fileCopy(animationFd, java.lang.System.getProperty("program.root", "") + B2B_SHUTTING_DOWN_ANIMATION_PATH)
                    || !fileCopy(soundFd, java.lang.System.getProperty("program.root", "") + B2B_SHUTTING_DOWN_SOUND_PATH)) {
                Binder.restoreCallingIdentity(oldId);
                return -1;
            }
            // The directory and info file get wider access only after all four steps succeed.
            setPermissionWorldExecutable(directory);
            setPermissionWorldReadable(infoFile);
        } catch (Exception e) {
            Log.w(LOG_TAG, "setShuttingDownAnimation() failed" + e);
            ret = -1;
        }
        Binder.restoreCallingIdentity(oldId);
        return ret;
    }


    @Override
    public int setStatusBarClockState(boolean enabled) {
        int adminUid = enforceProKioskOrSystemPermission();
        // The stored value is 2 when enabled and 3 when disabled, not a boolean.
        int state = enabled ? 2 : 3;
        int ret = -6;
        long oldId = Binder.clearCallingIdentity();
        try {
            // The state is stored before the status bar service is looked up. If that service is
            // absent, the value stays stored but the call returns -6.
            this.mEdmStorageProvider.putInt(adminUid, KNOX_STATE, KNOX_STATUSBAR_CLOCK_VAR, state);
            IStatusBarService svc = IStatusBarService.Stub.asInterface(ServiceManager.checkService("statusbar"));
            if (svc != null) {
                if (enabled) {
                    // -8388609 is the bitwise complement of 8388608, so this clears exactly the
                    // bit the else branch sets and leaves the other mask bits alone.
                    this.mFlag &= -8388609;
                } else {
                    this.mFlag |= 8388608;
                }
                svc.disable(this.mFlag, this.mToken, this.mKey);
                ret = 0;
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "setStatusBarClockState() failed - persistence problem " + e);
            ret = -1;
        }
        Binder.restoreCallingIdentity(oldId);
        return ret;
    }


    @Override
    public int setStatusBarIconsState(boolean enabled) {
        int adminUid = enforceProKioskOrSystemPermission();
        int state = enabled ? 2 : 3;
        long oldId = Binder.clearCallingIdentity();
        int ret = -1;
        try {
            this.mEdmStorageProvider.putInt(adminUid, KNOX_STATE, KNOX_STATUSBAR_ICONS_VAR, state);

            if (this.mSystemUiCallbacks != null) {
                for (Integer i : this.mSystemUiCallbacks.keySet()) {
                    IKnoxCustomManagerSystemUiCallback callback = this.mSystemUiCallbacks.get(i);
                    if (callback != null) {
                        callback.setStatusBarIconsState(enabled);
                    }
                }
                // Returns 0 whenever the callback map exists, even if it is empty. When the map is
                // null the value is already stored but the call returns -1.
                ret = 0;
            } else {
                Log.e(LOG_TAG, "mSystemUiCallback is not available in setStatusBarIconsState");
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "setStatusBarIconsState() failed - persistence problem " + e);
        }
        Binder.restoreCallingIdentity(oldId);
        return ret;
    }


    @Override
    public int setStatusBarMode(int mode) {
        return setStatusBarModeLocal(mode, enforceProKioskOrSystemPermission());
    }


    @Override
    public int setStatusBarNotificationsState(boolean enabled) {
        int adminUid = enforceProKioskOrSystemPermission();
        long oldId = Binder.clearCallingIdentity();
        long token = Binder.clearCallingIdentity();
        if (!getEDM().getRestrictionPolicy().isStatusBarExpansionAllowed()) {
            Log.w(LOG_TAG, "setPowerSavingMode() - eSDK StatusBar Expansion is disabled");
            Binder.restoreCallingIdentity(token);
            Binder.restoreCallingIdentity(oldId);
            return -7;
        }
        Binder.restoreCallingIdentity(token);
        int ret = -1;
        try {
            this.mEdmStorageProvider.putBoolean(adminUid, KNOX_STATE, KNOX_STATUSBAR_NOTIFICATION_VAR, enabled);
            IStatusBarService svc = IStatusBarService.Stub.asInterface(ServiceManager.checkService("statusbar"));
            if (svc != null) {
                if (enabled) {
                    // -196609 is the bitwise complement of 196608, so this clears the same two
                    // bits the else branch sets and no others.
                    this.mFlag &= -196609;
                } else {
                    this.mFlag |= 196608;
                }
                svc.disable(this.mFlag, this.mToken, this.mKey);
            }
            if (this.mSystemUiCallbacks != null) {
                for (Integer i : this.mSystemUiCallbacks.keySet()) {
                    IKnoxCustomManagerSystemUiCallback callback = this.mSystemUiCallbacks.get(i);
                    if (callback != null) {
                        callback.setStatusBarNotificationsState(enabled);
                    }
                }
                ret = 0;
            } else {
                Log.e(LOG_TAG, "mSystemUiCallback is not available in setStatusBarNotificationsState");
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "setStatusBarNotificationsState() failed - persistence problem " + e);
        }
        Binder.restoreCallingIdentity(oldId);
        return ret;
    }


    @Override
    public int setStatusBarText(String text, int color, int size) {
        int adminUid = enforceSystemPermission();
        int ret = -1;
        long oldId = Binder.clearCallingIdentity();
        // The colour is checked before the size, so a call with both invalid returns -41. Valid
        // colours are 0 to 3.
        if (!(color == 0 || color == 1 || color == 2 || color == 3)) {
            try {
                Binder.restoreCallingIdentity(oldId);
                return -41;
            } catch (Exception e) {
                this.mPersistenceCause = e;
                Binder.restoreCallingIdentity(oldId);
                return -1;
            }
        } else if (size == 0 || (size >= 4 && size <= 32)) {
            try {
                // Text, colour and size are all stored before any callback runs. A storage
                // exception leaves ret at -1.
                this.mEdmStorageProvider.putString(adminUid, KNOX_STATE, KNOX_STATUSBAR_TEXT_STATUSBAR_TEXT_VAR, text);
                this.mEdmStorageProvider.putInt(adminUid, KNOX_STATE, KNOX_STATUSBAR_TEXT_VAR, color);
                this.mEdmStorageProvider.putInt(adminUid, KNOX_STATE, "statusBarTextSize", size);

                if (this.mSystemUiCallbacks != null) {
                    for (Integer i : this.mSystemUiCallbacks.keySet()) {
                        IKnoxCustomManagerSystemUiCallback callback = this.mSystemUiCallbacks.get(i);
                        if (callback != null) {
                            callback.setStatusBarTextInfo(text, color, size, 0);
                        }
                    }
                    ret = 0;
                } else {
                    Log.e(LOG_TAG, "mSystemUiCallback is not available in setStatusBarText");
                }
            } catch (Exception e) {
                this.mPersistenceCause = e;
            }
            Binder.restoreCallingIdentity(oldId);
            return ret;
        } else {
            try {
                Binder.restoreCallingIdentity(oldId);
                return -50;
            } catch (Exception e2) {
                this.mPersistenceCause = e2;
                Binder.restoreCallingIdentity(oldId);
                return -1;
            }
        }
    }


    @Override
    public int setStatusBarTextScrollWidth(String text, int color, int size, int period) {
        int adminUid = enforceSystemPermission();
        int ret = -1;
        long oldId = Binder.clearCallingIdentity();
        // The checks run in order of colour (-41), then size (-50), then period (-51). The first
        // failing check decides the result.
        if (!(color == 0 || color == 1 || color == 2 || color == 3)) {
            try {
                Binder.restoreCallingIdentity(oldId);
                return -41;
            } catch (Exception e) {
                this.mPersistenceCause = e;
                Binder.restoreCallingIdentity(oldId);
                return -1;
            }
        } else if (size == 0 || (size >= 4 && size <= 32)) {
            // A period of 0 is accepted along with 10 to 320. Example: 9 returns -51, while 10
            // passes.
            if (period == 0 || (period >= 10 && period <= 320)) {
                try {
                    this.mEdmStorageProvider.putString(adminUid, KNOX_STATE, KNOX_STATUSBAR_TEXT_STATUSBAR_TEXT_VAR, text);
                    this.mEdmStorageProvider.putInt(adminUid, KNOX_STATE, KNOX_STATUSBAR_TEXT_VAR, color);
                    this.mEdmStorageProvider.putInt(adminUid, KNOX_STATE, "statusBarTextSize", size);
                    this.mEdmStorageProvider.putInt(adminUid, KNOX_STATE, "statusBarTextScroll", period);
                    if (this.mSystemUiCallbacks != null) {
                        for (Integer i : this.mSystemUiCallbacks.keySet()) {
                            IKnoxCustomManagerSystemUiCallback callback = this.mSystemUiCallbacks.get(i);
                            if (callback != null) {
                                callback.setStatusBarTextInfo(text, color, size, period);
                            }
                        }
                        ret = 0;
                    }
                } catch (Exception e) {
                    this.mPersistenceCause = e;
                }
                Binder.restoreCallingIdentity(oldId);
                return ret;
            }
            try {
                Binder.restoreCallingIdentity(oldId);
                return -51;
            } catch (Exception e2) {
                this.mPersistenceCause = e2;
                Binder.restoreCallingIdentity(oldId);
                return -1;
            }
        } else {
            try {
                Binder.restoreCallingIdentity(oldId);
                return -50;
            } catch (Exception e3) {
                this.mPersistenceCause = e3;
                Binder.restoreCallingIdentity(oldId);
                return -1;
            }
        }
    }


    @Override
    public int setStayAwakeState(boolean enabled) {
        enforceSettingPermission();
        long oldId = Binder.clearCallingIdentity();
        int ret = -1;
        try {
            // 3 turns stay-awake on and 0 turns it off; no other value is written.
            Settings.Global.putInt(this.mContext.getContentResolver(), "stay_on_while_plugged_in", enabled ? 3 : 0);
            ret = 0;
        } catch (Exception e) {
            Log.w(LOG_TAG, "setStayAwakeState() failed" + e);
        }
        Binder.restoreCallingIdentity(oldId);
        return ret;
    }


    @Override
    public int setSystemLocale(String language, String country) {
        enforceSettingPermission();
        int ret = -44;
        // An empty or null language returns -44 without clearing the calling identity.
        if (!TextUtils.isEmpty(language)) {
            Locale locale = null;
            long oldId = Binder.clearCallingIdentity();
            try {
                if (TextUtils.isEmpty(country)) {
                    locale = new Locale(language);
                } else if (country.contains("#")) {
                    // Country given as "region#script"
                    StringTokenizer tokenizer = new StringTokenizer(country, "#");
                    // For a country such as "US#Latn", the region is "US" and the script is
                    // "Latn". Text with no token after "#" makes the second nextToken throw, and
                    // the catch below returns -44.
                    String region = tokenizer.nextToken();
                    String script = tokenizer.nextToken();
                    locale = new Locale.Builder().setLanguage(language).setScript(script).setRegion(region).build();
                } else {
                    locale = new Locale(language, country);
                }
                if (locale == null) {
                    Binder.restoreCallingIdentity(oldId);
                    return -44;
                } else {
                    boolean isLocaleValid = false;
                    Locale[] localeList = Locale.getAvailableLocales();
                    int length = localeList.length;
                    // The locale must equal an available locale exactly, including region and
                    // script. Otherwise the call returns -44 and the locale is left unchanged.
                    for (int i = 0; i < length; i++) {
                        if (localeList[i].equals(locale))
                            isLocaleValid = true;
                    }
                    if (!isLocaleValid) {
                        Binder.restoreCallingIdentity(oldId);
                        return -44;
                    } else {
                        LocalePicker.updateLocale(locale);
                        closeSettingsApp();
                        Binder.restoreCallingIdentity(oldId);
                        ret = 0;
                    }
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "setSystemLocale() failed" + e);
                Binder.restoreCallingIdentity(oldId);
                ret = -44;
            }
        }
        return ret;
    }


    @Override
    public int setSystemRingtone(int ringtoneType, String ringtoneTitle) {
        enforceSystemPermission();
        int type = -34;
        // Only types 1 to 4 are mapped to a ringtone type value. Any other type returns -34 before
        // the identity is cleared.
        switch (ringtoneType) {
            case 1:
                type = 1;
                break;
            case 2:
                type = 128;
                break;
            case 3:
                type = 2;
                break;
            case 4:
                type = 256;
                break;
        }
        if (type == -34) {
            return -34;
        } else {
            long oldId = Binder.clearCallingIdentity();
            RingtoneManager ringtoneManager = new RingtoneManager(this.mContext);
            if (ringtoneTitle == null) {
                Binder.restoreCallingIdentity(oldId);
                return -35;
            }
            boolean isValid = false;
            try {
                // An empty title clears the default for this type. A null title instead returns
                // -35.
                if (ringtoneTitle.length() == 0) {
                    RingtoneManager.setActualDefaultRingtoneUri(this.mContext, type, null);
                    isValid = true;
                } else {
                    ringtoneManager.setType(type);
                    int count = ringtoneManager.getCursor().getCount();
                    // The titles are compared exactly, case included, and the loop stops at the
                    // first match. If no title matches, the call returns -35 and the default is
                    // left unchanged.
                    for (int i = 0; i < count && !isValid; i++) {
                        if (ringtoneManager.getRingtone(i).getTitle(this.mContext).equals(ringtoneTitle)) {
                            Uri uri = ringtoneManager.getRingtoneUri(i);
                            RingtoneManager.setActualDefaultRingtoneUri(this.mContext, type, uri);
                            isValid = true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "setSystemRingtone() failed" + e);
            }
            Binder.restoreCallingIdentity(oldId);
            return isValid ? 0 : -35;
        }
    }


    public int setSystemSoundsEnabledState(int enablePolicy, int soundFilter) {
        enforceSystemPermission();
        if (enablePolicy != 1 && enablePolicy != 0) {
            return -43;
        }
        if (soundFilter < 0 || soundFilter > 63) {
            Log.w("KnoxCustomManagerService", "setSystemSoundsEnabledState() failed - Invalid System Sounds type " + soundFilter);
            return -50;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            if ((soundFilter & 1) == 1) {
                Settings.System.putInt(this.mContext.getContentResolver(), "dtmf_tone", enablePolicy == 1 ? 1 : 0);
            }
            if ((soundFilter & 2) == 2) {
                Settings.System.putInt(this.mContext.getContentResolver(), "sound_effects_enabled", enablePolicy == 1 ? 1 : 0);
            }
            if ((soundFilter & 4) == 4) {
                Settings.System.putInt(this.mContext.getContentResolver(), "lockscreen_sounds_enabled", enablePolicy == 1 ? 1 : 0);
            }
            if ((soundFilter & 8) == 8) {
                Settings.System.putInt(this.mContext.getContentResolver(), "haptic_feedback_enabled", enablePolicy == 1 ? 1 : 0);
            }
            if ((soundFilter & 16) == 16) {
                Settings.System.putInt(this.mContext.getContentResolver(), "sip_key_feedback_sound", enablePolicy == 1 ? 1 : 0);
            }
            if ((soundFilter & 32) == 32) {
                Settings.System.putInt(this.mContext.getContentResolver(), "spen_feedback_sound", enablePolicy == 1 ? 1 : 0);
                String path = null;
                ContentResolver contentResolver = this.mContext.getContentResolver();
                if (enablePolicy == 1) {
                    path = "/system/media/audio/ui/Pen_att_noti1.ogg,/system/media/audio/ui/Pen_det_noti1.ogg";
                }
                Settings.System.putString(contentResolver, "pen_detachment_notification", path);
            }
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


    public int setSystemSoundsSilent() {
        enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        try {
            Settings.System.putInt(this.mContext.getContentResolver(), "dtmf_tone", 0);
            Settings.System.putInt(this.mContext.getContentResolver(), "sound_effects_enabled", 0);
            Settings.System.putInt(this.mContext.getContentResolver(), "lockscreen_sounds_enabled", 0);
            Settings.System.putInt(this.mContext.getContentResolver(), "haptic_feedback_enabled", 0);
            Settings.System.putInt(this.mContext.getContentResolver(), "sip_key_feedback_sound", 0);
            Settings.System.putString(this.mContext.getContentResolver(), "pen_detachment_notification", null);
            return 0;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setSystemSoundsSilent() failed" + e);
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


    public int setToastEnabledState(boolean enabledState) {
        int uid = enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putBoolean(uid, "KNOX_CUSTOM", "toastEnabledState", enabledState);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


    public int setToastGravity(int gravity, int xOffset, int yOffset) {
        int uid = enforceSystemPermission();
        // Reject bits that are not Gravity flags
        if ((0xee7fff00 & gravity) != 0) {
            return -50;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putInt(uid, "KNOX_CUSTOM", "toastGravity", gravity);
            this.mEdmStorageProvider.putInt(uid, "KNOX_CUSTOM", "toastGravityXOffset", xOffset);
            this.mEdmStorageProvider.putInt(uid, "KNOX_CUSTOM", "toastGravityYOffset", yOffset);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


    public int setToastGravityEnabledState(boolean enabledState) {
        int uid = enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putBoolean(uid, "KNOX_CUSTOM", "toastGravityEnabledState", enabledState);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


    public int setToastShowPackageNameState(boolean enabled) {
        int uid = enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putBoolean(uid, "KNOX_CUSTOM", "toastShowPackageNameState", enabled);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


    public int setTorchOnVolumeButtonsState(boolean enabledState) {
        enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        try {
            Settings.System.putInt(this.mContext.getContentResolver(), "torchlight_enable", enabledState ? 1 : 0);
            return 0;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setTorchOnVolumeButtonsState() failed" + e);
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


    public int setUnlockSimOnBootState(boolean state) {
        int uid = enforceSystemPermission();
        if (!this.mContext.getPackageManager().hasSystemFeature("android.hardware.telephony")) {
            return -6;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putBoolean(uid, "KNOX_CUSTOM", "simUnlockOnBoot", state);
            if (this.mSystemUiCallbacks == null) {
                Log.e("KnoxCustomManagerService", "mSystemUiCallback is not available in setUnlockSimOnBootState");
                return -1;
            }
            for (Integer keyUid : this.mSystemUiCallbacks.keySet()) {
                IKnoxCustomManagerSystemUiCallback callback = this.mSystemUiCallbacks.get(keyUid);
                if (callback != null) {
                    callback.setUnlockSimOnBootState(state);
                }
            }
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


    public int setUnlockSimPin(String pin) {
        int uid = enforceSystemPermission();
        if (!this.mContext.getPackageManager().hasSystemFeature("android.hardware.telephony")) {
            return -6;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            if (pin.length() < 4) {
                return -50;
            } else if (!pin.matches("[0-9]+")) {
                return -50;
            } else {
                this.mEdmStorageProvider.putString(uid, "KNOX_CUSTOM", "simUnlockPin", pin);
                if (this.mSystemUiCallbacks == null) {
                    Log.e("KnoxCustomManagerService", "mSystemUiCallback is not available in setUnlockSimPin");
                    return -1;
                }
                for (Integer keyUid : this.mSystemUiCallbacks.keySet()) {
                    IKnoxCustomManagerSystemUiCallback callback = this.mSystemUiCallbacks.get(keyUid);
                    if (callback != null) {
                        callback.setUnlockSimPin(pin);
                    }
                }
                return 0;
            }
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


    public int setUsbConnectionType(int connectionType) {
        // Refuse when the container policy disables USB access
        try {
            int containerId = UserHandle.getCallingUserId();
            int ownerUid = new EdmStorageProvider(this.mContext).getMUMContainerOwnerUid(containerId);
            EnterpriseKnoxManager emc = EnterpriseKnoxManager.getInstance();
            ContextInfo contextInfo = new ContextInfo(ownerUid, containerId);
            KnoxContainerManager kcm = emc.getKnoxContainerManager(this.mContext, contextInfo);
            if (kcm != null) {
                ContainerConfigurationPolicy ccp = kcm.getContainerConfigurationPolicy();
                if (ccp != null && !ccp.isUsbAccessEnabled()) {
                    return -7;
                }
            }
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setUsbConnectionType() failed - eSDK policy failed " + e);
        }
        int uid = enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        String currentFunction;
        if (connectionType < 0 || connectionType > 4) {
            Binder.restoreCallingIdentity(ident);
            return -43;
        }
        try {
            this.mEdmStorageProvider.putInt(uid, "KNOX_CUSTOM", "usbConnectionType", connectionType);
            UsbManager usbManager = (UsbManager) this.mContext.getSystemService("usb");
            if (usbManager != null) {
                switch (connectionType) {
                    case 1:
                        currentFunction = "mtp";
                        break;
                    case 2:
                        currentFunction = "ptp";
                        break;
                    case 3:
                        currentFunction = "midi";
                        break;
                    case 4:
                        currentFunction = "sec_charging";
                        break;
                    default:
                        currentFunction = "mtp";
                        break;
                }
                usbManager.setCurrentFunction(currentFunction, true);
            }
            closeSettingsApp();
            return 0;
        } catch (Exception e2) {
            this.mPersistenceCause = e2;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


    public int setUsbDeviceDefaultPackage(UsbDevice device, String packageName, int applicationUid) {
        // Refuse when the container policy disables USB access
        try {
            int containerId = UserHandle.getCallingUserId();
            int ownerUid = new EdmStorageProvider(this.mContext).getMUMContainerOwnerUid(containerId);
            EnterpriseKnoxManager emc = EnterpriseKnoxManager.getInstance();
            ContextInfo contextInfo = new ContextInfo(ownerUid, containerId);
            KnoxContainerManager kcm = emc.getKnoxContainerManager(this.mContext, contextInfo);
            if (kcm != null) {
                ContainerConfigurationPolicy ccp = kcm.getContainerConfigurationPolicy();
                if (ccp != null && !ccp.isUsbAccessEnabled()) {
                    return -7;
                }
            }
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setUsbDeviceDefaultPackage() failed - eSDK policy failed " + e);
        }
        enforceSettingPermission();
        if (!(packageName == null || checkPackageName(packageName))) {
            return -33;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            if (device == null) {
                Log.w("KnoxCustomManagerService", "setUsbDeviceDefaultPackage() failed - USB device not specified ");
                return -47;
            } else if (applicationUid <= 0) {
                Log.w("KnoxCustomManagerService", "setUsbDeviceDefaultPackage() failed - Application UID not specified ");
                return -46;
            } else {
                IUsbManager service = IUsbManager.Stub.asInterface(ServiceManager.getService("usb"));
                service.setDevicePackage(device, packageName, UserHandle.myUserId());
                service.grantDevicePermission(device, applicationUid);
                return 0;
            }
        } catch (Exception e2) {
            Log.w("KnoxCustomManagerService", "setUsbDeviceDefaultPackage() failed - permission problem " + e2);
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


    public int setUsbMassStorageState(boolean enable) {
        return setUsbMassStorageStateLocal(enable, enforceSystemPermission());
    }


    public int setUsbNetAddresses(String address, String gateway) {
        return setUsbNetAddressesLocal(address, gateway, enforceSystemPermission());
    }


    public int setUsbNetState(boolean enableUsbTethering) {
        return setUsbNetStateLocal(enableUsbTethering, enforceSystemPermission());
    }


    public int setUserInactivityTimeout(int timeout) {
        enforceSystemPermission();
        if (timeout >= 2147483) {
            return -45;
        }
        if (timeout < 0) {
            return -45;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            Settings.System.putInt(this.mContext.getContentResolver(), "user_activity_timeout", timeout * 1000);
            Intent intent = new Intent("android.settings.SCREENTIMEOUT_CHANGED");
            this.mContext.sendBroadcastAsUser(intent, UserHandle.OWNER);
            return 0;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setUserInactivityTimeout() failed" + e);
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


    public int setVibrationIntensity(int feedbackType, int intensity) {
        enforceSystemPermission();
        if (intensity < 0 || intensity > 5) {
            return -50;
        }
        long ident = Binder.clearCallingIdentity();
        int status = -6;
        try {
            switch (feedbackType) {
                case 0:
                    Settings.System.putInt(this.mContext.getContentResolver(), "VIB_RECVCALL_MAGNITUDE", intensity);
                    status = 0;
                    break;
                case 1:
                    Settings.System.putInt(this.mContext.getContentResolver(), "SEM_VIBRATION_NOTIFICATION_INTENSITY", intensity);
                    status = 0;
                    break;
                case 2:
                    Settings.System.putInt(this.mContext.getContentResolver(), "VIB_FEEDBACK_MAGNITUDE", intensity);
                    status = 0;
                    break;
                default:
                    status = -43;
                    break;
            }
            closeSettingsApp();
            return status;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setVibrationIntensity() failed " + e);
            return status;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


    public int setVolumeButtonRotationState(boolean enabledState) {
        int uid = enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putBoolean(uid, "KNOX_CUSTOM", "volumeButtonRotationState", enabledState);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


    public int setVolumeControlStream(int streamType) {
        int uid = enforceSystemPermission();
        int status = -6;
        long ident = Binder.clearCallingIdentity();
        if (streamType < 0 || streamType > 4) {
            Binder.restoreCallingIdentity(ident);
            return -50;
        } else if (((AudioManager) this.mContext.getSystemService("audio")) != null) {
            try {
                this.mEdmStorageProvider.putInt(uid, "KNOX_CUSTOM", "volumeControlStream", streamType);
                status = 0;
                return status;
            } catch (Exception e) {
                this.mPersistenceCause = e;
                status = -1;
                return status;
            } finally {
                Binder.restoreCallingIdentity(ident);
            }
        } else {
            Binder.restoreCallingIdentity(ident);
            return -6;
        }
    }


    public int setVolumeKeyAppState(boolean appstate) {
        int uid = enforceProKioskPermission();
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putBoolean(uid, "KNOX_CUSTOM", "volumeKeyAppState", appstate);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


    public int setVolumeKeyAppsList(List<String> package_names) {
        int uid = enforceProKioskPermission();
        String packageNames = null;
        if (package_names != null && package_names.size() > 0) {
            if (package_names.contains(null)) {
                return -50;
            }
            // Package names are stored space separated
            packageNames = "";
            for (int i = 0; i < package_names.size(); i++) {
                String packageName = package_names.get(i);
                if (i > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(packageNames);
                    stringBuilder.append(" ");
                    packageNames = stringBuilder.toString();
                }
                if (packageName.matches("(?i)^[a-z][a-z0-9_]*(\\.[a-z0-9_]+)+[a-z0-9_]$")) {
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(packageNames);
                    stringBuilder2.append(packageName);
                    packageNames = stringBuilder2.toString();
                } else {
                    return -50;
                }
            }
        }
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putString(uid, "KNOX_CUSTOM", "volumeKeyAppsList", packageNames);
            return 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
            return -1;
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }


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
                    IKnoxCustomManagerSystemUiCallback cb = this.mSystemUiCallbacks.get(key);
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
                    mSecWifi.setWifiApConfiguration((WifiConfiguration) msg.obj);
                } else {
                    mSecWifi.startTetheredHotspot(null);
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
                mSecWifi.stopSoftAp();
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
}
