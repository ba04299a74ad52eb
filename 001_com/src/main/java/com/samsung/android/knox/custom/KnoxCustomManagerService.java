package com.samsung.android.knox.custom;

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
            File customBootDir = new File("/efs/knoxcustom");
            File bootFlagFile = new File("/efs/knoxcustom/KnoxCustomBootEnable.txt");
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
            chars[i * 2] = (char) HEX_CHARS[(buf[i] & 240) >>> 4];
            chars[(i * 2) + 1] = (char) HEX_CHARS[buf[i] & 15];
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
                    int i = Integer.parseInt(n);
                    if (i < 0 || i > 255) {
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
        boolean z = true;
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
            z = false;
        }
        return z;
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
}
