/*
 * Holds the shared constants of the engineer service package: numeric action codes, system
 * property keys, file and sysfs paths, component and intent names, regex patterns and small status
 * codes. None of it has state or behaviour. Every field is a static final compile-time constant,
 * so the Java compiler copies each value into the classes that read it, and changing one means
 * recompiling those classes. The fields have no access modifier, so only code in this package can
 * name them, even though the class itself is public.
 */
package com.android.server.engineer;

public class OneplusEngineerConstant {

    /**
     * Action codes form one integer namespace, and every value listed here is distinct. Most come
     * as a get code followed by its set code one higher. The first six are six-digit values
     * starting at 100001. The rest are seven-digit values starting at 1000008, with numbers
     * skipped between groups, so any new code should be checked against every value in this file.
     */
    static final int ACTION_GET_DOWNLOAD_STATUS = 100001;
    static final int ACTION_GET_SERIAL_PORT_STATE = 100002;
    static final int ACTION_SET_SERIAL_PORT_STATE = 100003;
    static final int ACTION_GET_EMMC_HEALTH_INFO = 100004;
    static final int ACTION_GET_BACKCOVER_COLOR_ID = 100005;
    static final int ACTION_SET_BACKCOVER_COLOR_ID = 100006;
    static final int ACTION_GET_CARRIER_VERSION = 1000008;
    static final int ACTION_SET_CARRIER_VERSION = 1000009;
    static final int ACTION_GET_REGION_NETLOCK = 1000010;
    static final int ACTION_SET_REGION_NETLOCK = 1000011;
    static final int ACTION_GET_TELCEL_SIMLOCK = 1000012;
    static final int ACTION_SET_TELCEL_SIMLOCK = 1000013;
    static final int ACTION_GET_TELCEL_SIMLOCK_UNLOCK_TIMES = 1000014;
    static final int ACTION_SET_TELCEL_SIMLOCK_UNLOCK_TIMES = 1000015;
    static final int ACTION_GET_SINGLEDOUBLE_CARE = 1000016;
    static final int ACTION_SET_SINGLEDOUBLE_CARE = 1000017;
    static final int ACTION_GET_SERIAL_NO_FROM_NVRAM = 1000018;
    static final int ACTION_SAVE_SERIAL_NO_TO_NVRAM = 1000019;
    static final int ACTION_GET_ENCRYPT_IMEI_FROM_NVRAM = 1000022;
    static final int ACTION_GET_CARRIER_VERSION_FROM_NVRAM = 1000023;
    static final int ACTION_SAVE_CARRIER_VERSION_TO_NVRAM = 1000024;
    static final int ACTION_GET_CALIBRATION_STATUS_FROM_NVRAM = 1000025;
    static final int ACTION_GET_OEM_PRODUCT_INFO_FROM_NVRAM = 1000026;
    static final int ACTION_GET_SIM_OPERATOR_SWITCH = 1000027;
    static final int ACTION_SET_SIM_OPERATOR_SWITCH = 1000028;
    static final int ACTION_GET_BOOT_IMG_WATERMARK = 1000029;
    static final int ACTION_GET_DEVICELOCK_STATUS = 1000033;
    static final int ACTION_SET_DEVICELOCK_STATUS = 1000034;
    static final int ACTION_GET_DEVICELOCK_IMSI = 1000035;
    static final int ACTION_SET_DEVICELOCK_IMSI = 1000036;
    static final int ACTION_GET_DEVICELOCK_DAYS = 1000037;
    static final int ACTION_SET_DEVICELOCK_DAYS = 1000038;
    static final int ACTION_GET_DEVICELOCK_LAST_BIND_TIME = 1000039;
    static final int ACTION_SET_DEVICELOCK_LAST_BIND_TIME = 1000040;
    static final int ACTION_GET_DEVICELOCK_ICCID = 1000041;
    static final int ACTION_SET_DEVICELOCK_ICCID = 1000042;
    static final int ACTION_GET_DEVICELOCK_FIRST_BIND_TIME = 1000043;
    static final int ACTION_SET_DEVICELOCK_FIRST_BIND_TIME = 1000044;
    static final int ACTION_GET_DEVICELOCK_UNLOCK_TIME = 1000045;
    static final int ACTION_SET_DEVICELOCK_UNLOCK_TIME = 1000046;

    /**
     * A separate run from 1000055 to 1000059. Here the download mode flag and the serial number
     * pairs put the set code first and the get code one higher.
     */
    static final int ACTION_FASTBOOT_UNLOCK = 1000055;
    static final int ACTION_SET_DOWNLOAD_MODE_FLAG = 1000056;
    static final int ACTION_GET_DOWNLOAD_MODE_FLAG = 1000057;
    static final int ACTION_SET_OEM_SERIAL_NO = 1000058;
    static final int ACTION_GET_OEM_SERIAL_NO = 1000059;

    /**
     * These ints live apart from the action codes; the two issue types are consecutive, 101 and
     * 102.
     */
    static final int PARTION_PROTECT_NOTIFICAITON_ID = 10000;
    static final int WRITE_PROTECT_NEED_RESET_ISSUE_TYPE = 101;
    static final int WRITE_PROTECT_RESET_DONE_ISSUE_TYPE = 102;

    /**
     * Fixed lengths for two stored fields; the product info length of 128 is eight times the
     * factory number length of 16.
     */
    static final int NVRAM_OEM_PRODUCT_INFO_LENGTH = 128;

    static final int NVRAM_FACTORY_NUMBER_INFO_LENGTH = 16;

    static final String OEM_FACTORY_NO_PROPERTY = "oem.eng.factory.no";

    static final String USB_CHARGE_SWITCH_PROPERTY =
            "sys.usb.config.meta";
    /**
     * Keys with the vendor prefix and the persist prefix follow the Android property naming
     * convention; persist keys keep their value across reboots.
     */
    static final String PROP_RESET_ATM_PROPERTY = "vendor.oem.quit.atm";
    static final String ATM_MODEM_MODE_PROPERTY = "persist.vendor.atm.mdmode";
    static final String ATM_MODEM_MODE_NORMAL = "normal";
    /**
     * Both strings share the text before the colon and differ only in TRUE or FALSE after it, so
     * each must be used as one whole token.
     */
    static final String SERIAL_PORT_SWITCH_ENABLE = "ENABLE_UART:TRUE";
    static final String SERIAL_PORT_SWITCH_DISABLE = "ENABLE_UART:FALSE";
    static final int WATCH_DOG_IC_TEST_MARK = 0x53;
    static final String WATCH_DOG_IC_TEST_PATH = "/proc/ldmp_wdt_test";
    static final String WATCH_DOG_IC_TEST_PASS = "PASS";
    static final String WATCH_DOG_IC_TEST_FAIL = "FAILED";
    /**
     * After Java escapes are applied, this holds a quoted key, a colon, a tab character and a
     * quoted value. Text that uses a space instead of the tab will not equal it.
     */
    static final String DOWNLOAD_MODE_PRODUCTION_LOGIN_MODE =
            "\"login_mode\":\t\"production\"";
    static final String PROPERTY_DOWNLOAD_MODE_FLAG = "sys.oem.production.login.mode";
    /**
     * When applied with String.matches, the whole value must be exactly eight hex digits in either
     * case, so "0a1B2c3D" matches while seven or nine digits, or a "0x" prefix, do not.
     */
    static final String BACK_COVER_COLOR_ID_REG_STRING = "[a-f0-9A-F]{8}";
    static final String BACK_COVER_COLOR_ID_PROP = "ro.hw.phone.color";
    /**
     * The serial number has both a persist property key here and a file path further down, so the
     * two are separate stores.
     */
    static final String OEM_SERIAL_NO_PROPERTY = "persist.sys.oneplus.serialno";
    /**
     * When applied with String.matches, this accepts exactly fifteen uppercase letters from A to
     * J, e.g. "ABCDEFGHIJABCDE"; lowercase letters, digits or K to Z fail.
     */
    static final String OEM_SERIAL_NO_REG_STRING = "[A-J]{15}";
    static final int CE_CMD_GOOGLE_ATTESTATION_WRITE = 3;
    static final int CE_CMD_GOOGLE_ATTESTATION_VERIFY = 4;

    /**
     * Nodes under /sys/class/power_supply/battery are kernel sysfs files read as text, not system
     * properties.
     */
    static final String BATTERY_LEVEL_NODE = "/sys/class/power_supply/battery/capacity";
    static final String BATTERY_HW_STATUS_NODE = "/sys/class/power_supply/battery/short_c_hw_status";
    static final String BATTERY_IC_OTP_STATUS_NODE = "/sys/class/power_supply/battery/short_ic_otp_status";
    static final int ERR_HW_ERR                             = 6;
    static final int ERR_IC_ERR                             = 7;
    static final int CRICAL_TYPE_BATTERY_STATUS = 70;

    static final String SIM_STATE_PROPERTY = "gsm.sim.state";
    /**
     * The class and method are held only as strings, so nothing in this file links against that
     * class at compile time.
     */
    static final String COLOR_OS_TELEPHONY_MANAGER_CLASS_NAME =
            "android.telephony.ColorOSTelephonyManager";
    static final String COLOR_OS_TELEPHONY_MANAGER_GET_DEFAULT = "getDefault";

    static final String SERVER_IP_PATH = "/mnt/vendor/persist/engineermode/server_ip";
    static final String EXTRA_ADB_ADDRESS = "server_address";
    /**
     * Three distinct marks, 0 to 2, with zero as the not-tested value.
     */
    static final int ENGINEER_MODE_TEST_MARK_NOT_TEST = 0;
    static final int ENGINEER_MODE_TEST_MARK_PASS = 1;
    static final int ENGINEER_MODE_TEST_MARK_FAIL = 2;

    static final String ENGINEERMODE_PACKAGE_NAME =
            "com.ixlalor.factorymode";
    static final String MMI_PACKAGE_NAME = "com.oem.autotest";
    static final String MMI_SERVER_CLASS_NAME =
            "com.oem.autotest.connector.AutoTestServer";
    static final String MMI_SERVER_START_BROADCAST_ACTION =
            "oneplus.intent.action.START_OPPO_AT_SERVER";
    static final String MMI_SERVER_STOP_BROADCAST_ACTION =
            "oneplus.intent.action.STOP_OPPO_AT_SERVER";

    static final String MASTER_CLEAR_CLASS_NAME =
            "com.ixlalor.factorymode.manualtest.MasterClear";
    static final String POWER_OFF_CLASS_NAME =
            "com.ixlalor.factorymode.PowerOff";
    static final String MODEL_TEST_INTENT_BASE =
            "com.oppo.engineermode.manualtest.modeltest.ModelTest";
    static final String EXTRA_MODEL_TEST_NUMBER = "modeltest_key";
    static final String ACTION_ENGINEERMODE_ORDER =
            "com.oem.engineermode.EngineerModeMain";
    static final String EXTRA_ENGINEERMODE_ORDER = "order";

    static final String SWITCH_PRODUCTION_MODE_CLASS =
            "com.ixlalor.factorymode.assistant.SwitchProductionMode";
    static final String DETECT_MASTER_CLEAR_RESULT_CLASS =
            "com.ixlalor.factorymode.DetectMasterClearResult";

    static final String MASTER_CLEAR_RESULT_PROP =
            "sys.masterclear.result";
    static final String SHOW_PRODUCTION_MESSAGE_CLASS =
            "com.ixlalor.factorymode.ShowRemoteMessage";
    static final String SWITCH_WIFI_MMI_CLASS =
            "com.ixlalor.factorymode.assistant.SwitchWifiMMI";
    static final String WIFI_MMI_CLASS =
            "com.ixlalor.factorymode.wifitest.WifiAdbHelper";
    static final String SMART_COVER_UI_CLASS =
            "com.ixlalor.factorymode.assistant.SmartCoverUIService";

    /**
     * Four distinct item kinds numbered 1 to 4; a new kind needs a value outside this range.
     */
    static final int TYPE_ENGINEER_ACTIVITY_ITEM = 1;
    static final int TYPE_ENGINEER_SERVICE_ITEM = 2;
    static final int TYPE_ENGINEER_SHELL_COMMAND_ITEM = 3;
    static final int TYPE_ENGINEER_ORDER_ITEM = 4;

    /**
     * Four related property keys share one vendor prefix and differ only in the final segment: ip,
     * port, retry and channel.
     */
    static final String DIAG_SOCKET_IP_ADDRESS_PROPERTY =
            "vendor.oem.diag.socket.ip";
    static final String DIAG_SOCKET_PORT_PROPERTY =
            "vendor.oem.diag.socket.port";
    static final String DIAG_SOCKET_RETRY_PROPERTY =
            "vendor.oem.diag.socket.retry";
    static final String DIAG_SOCKET_CHANNEL_PROPERTY =
            "vendor.oem.diag.socket.channel";
    /**
     * Command names kept as plain strings beside the properties they go with.
     */
    static final String START_DIAG_SOCKET_SERVER = "startDiagSocket";
    static final String STOP_DIAG_SOCKET_SERVER = "stopDiagSocket";
    static final String OEM_COMPONENT_SAFE_PERMISSION =  "oem.permission.OEM_COMPONENT_SAFE";
    /**
     * Two property keys for the same kind of value, one with the vendor prefix and one without,
     * plus a default string for when neither gives a value.
     */
    static final String MTK_PCBA_PROPERTY =
            "vendor.gsm.serial";
    static final String PCBA_PROPERTY = "gsm.serial"; // PCB Assembly
    static final String PCBA_UNKNOWN_DEFAULT = "UNKNOWN";
    /**
     * Keys starting with "ro." are read-only system properties under the Android convention, so
     * these can only be read.
     */
    static final String SERIAL_NO_PROPERTY = "ro.serialno";
    static final String BUILD_RELEASE_TYPE_PROPERTY =
            "ro.build.release_type";
    static final String OEM_SERIAL_NO_PATH =
            "/mnt/vendor/persist/engineermode/oem_serial_no";
    static final String LOG_KIT_SWITCH_ON_BROADCAST = "com.oem.oemlogkit.getLog";
    static final String LOG_KIT_PACKAGE_NAME = "com.oem.oemlogkit";
    static final String OEM_LOG_SERVER = "oemlogkit";

    static final String DEVICE_CALIBRATION_SERVICE
            = "com.ixlalor.factorymode.devicecalibrationdata.DeviceDataDetectService";

    static final String PROP_ENGINEER_ADB_FLAG = "vendor.oppo.engineer.adb.flag";
    static final String PROP_ENGINEER_ADB_ADDRESS = "vendor.oppo.engineer.adb.address";
    /**
     * Held as the string "3", not an int, so it must be compared as text.
     */
    static final String SWITCH_BY_MASTER_CLEAR_THROUGH_WIFI = "3";
}
