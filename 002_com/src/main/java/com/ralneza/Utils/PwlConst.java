/*
 * Holds the shared constants of a power-logging program: intent action names, log file names,
 * kernel file paths, config ids, thresholds, bit flags, preference keys and log tags, grouped into
 * nested classes by topic. Nearly every field is a compile-time constant, which Java copies into
 * each caller's compiled code, so changing one means rebuilding those callers as well. Some values
 * are computed when their class is first initialized: the version tag, the versioned file names,
 * the external-storage folder, the device property and the app data folder. A handful of non-final
 * static fields (flags and XML folders) act as process-wide settings that any code can change at
 * run time.
 */
package com.ralneza.Utils;

import android.os.Environment;
import android.os.SystemProperties;

import java.io.File;

public final class PwlConst {

    /**
     * Base of the brand-config id range. BRANDCONFIG ids 512 to 516 are this base plus 0 to 4,
     * which keeps them clear of the connection-type range that starts at 256.
     */
    public static final int BRANDCONFIG_BASE = 512;
    /**
     * Base of the connection-type range. CONNECTIONTYPE.MOBILE is 256 + 1 = 257 and WIFI is 256 +
     * 2 = 258, both below BRANDCONFIG_BASE, so the two id families do not overlap.
     */
    public static final int CONNECTIONTYPE_BASE = 256;
    /**
     * Base for the on/off values. With it at 0, ONOFF.OFF and ONOFF.ON equal their offsets, 0 and
     * 1.
     */
    public static final int ONOFF_BASE = 0;
    /**
     * Not final, so it is neither inlined nor fixed and can be reassigned. LOG_VERSION_TAG below
     * is built from it only once, when this class is initialized, so a later assignment leaves the
     * tag, and every file name already derived from it, unchanged.
     */
    public static int PWL_VERSION = 7002011;
    public static String LOG_VERSION_TAG = '@' + String.valueOf(PWL_VERSION);
    /**
     * Process-wide flag with no initializer. It starts false until some code sets it.
     */
    public static boolean REALTIME_UPLOAD_WHEN_ISSUE_HAPPEN;

    /**
     * Alarm time of day, 23:50:01, plus a narrow window around it. The time is written both as
     * separate fields and as packed HHMMSS numbers.
     */
    public static final class ALARMTIME {

        public static final int HOUR = 23;
        public static final int MINUTE = 50;
        public static final int SECOND = 1;
        /**
         * Packed as hour × 10000 + minute × 100 + second: 23 × 10000 + 50 × 100 + 1 = 235001, the
         * same instant as HOUR, MINUTE and SECOND above.
         */
        public static final int FORMER_BOUND = 235001;
        /**
         * Same packing for 23:50:05. The two bounds span five seconds, 23:50:01 through 23:50:05
         * when both ends count.
         */
        public static final int LATTER_BOUND = 235005;
        /**
         * Taking a number modulo 1000000 keeps its last six decimal digits, the width of the
         * packed bounds. For example, 91235003 % 1000000 = 235003, which lies between FORMER_BOUND
         * and LATTER_BOUND.
         */
        public static final int MODULO = 1000000;
    }

    /**
     * Brand-config ids numbered from BRANDCONFIG_BASE. These are keys, not threshold values: the
     * same-named fields in PROJECT_CONFIG_ID and THRESHOLDUNIT hold different numbers.
     */
    public static final class BRANDCONFIG {

        /**
         * Equals 512 + 0. The following ids step by one up to 516 = 512 + 4, so the next free id
         * in this range is 517.
         */
        public static final int BAT_TEMP_THRESHOLD = 512;
        public static final int HIGH_CONSUMPTION_PER_TIME_SLOT = 513;
        public static final int BRAND_CHARGING_STATE = 514;
        public static final int BIG_CURRENT_CHARGE_THRESHOLD = 515;
        public static final int BIG_CURRENT_DISCHARGE_THRESHOLD = 516;
    }

    public static final class BRIGHTNESS {

        /**
         * Stored as a double so it keeps the fraction 0.65. The int on the next line carries the
         * same "ForOneHour" suffix.
         */
        public static final double BrightnessConsumptionForOneHour = 0.65D;
        public static final int BrightnessConsumptionBaseForOneHour = 160;
    }

    public static final class CALLSTATE {

        /**
         * Call-state codes, each "C" followed by 1 or 0.
         */
        public static final String INCALL = "C1";
        public static final String OUTCALL = "C0";
    }

    public static final class COLUMNNAMES {

        /**
         * Header row of comma-separated column names. This one ends with a comma, and
         * String.split(",") drops the empty trailing field, so it yields five names: Mobile/WiFi,
         * Time, AppIndex, tx and rx.
         */
        public static final String DATA_STATUS = "Mobile/WiFi,Time,AppIndex,tx,rx,";
        public static final String APP_TABLE = "UID-PKGNAME,Index";
        /**
         * The literal "..." is part of the header text, so splitting on commas returns it as a
         * fourth column name after PID_CPU_usage.
         */
        public static final String PID_STATUS = "UID,PID_index,PID_CPU_usage,...";
        public static final String PID_APP_TABLE = "PID-PKGNAME,Index";
        public static final String WAKEUP_APP_TABLE = "PKGNAME,Index";
        public static final String OOMERROR = "Time,BatteryStat_size";
    }

    public static final class CONNECTIONTYPE {

        /**
         * Equals CONNECTIONTYPE_BASE + 1; WIFI below is the base + 2.
         */
        public static final int MOBILE = 257;
        public static final int WIFI = 258;
    }

    public static final class CURRENTSTATE {

        /**
         * Sign of the current. Only 1 and -1 have short string forms ("CP" and "CN"); UNKNOWN (0)
         * has none.
         */
        public static final int CHARGING_POSITIVE = 1;
        public static final int CHARGING_NEGATIVE = -1;
        public static final int UNKNOWN = 0;
        public static final String STR_CHARGING_POSITIVE = "CP";
        public static final String STR_CHARGING_NEGATIVE = "CN";
    }

    public static final class CopyToInternalStorage {

        /**
         * Blank final assigned once in the static block below. It is not a compile-time constant,
         * so reading it initializes this class and runs the Environment call at that moment.
         */
        public static final String PATH;

        static {
            StringBuilder builder = new StringBuilder();
            // Joins the external storage directory and "Powerlog" with the platform separator. If
            // that directory is /sdcard, PATH becomes "/sdcard/Powerlog", with no trailing
            // separator, so callers add one before a file name.
            builder.append(Environment.getExternalStorageDirectory());
            builder.append(File.separator);
            builder.append("Powerlog");
            PATH = builder.toString();
        }
    }

    public static final class DATAUNIT {

        /**
         * Both factors are 1024. Dividing a byte count by KILOBYTE and then by MEGABYTE gives
         * megabytes: 3145728 / 1024 / 1024 = 3.
         */
        public static final int KILOBYTE = 1024;
        public static final int MEGABYTE = 1024;
    }

    /**
     * Declared static but not final, unlike the sibling holders, so it can be subclassed.
     */
    public static class DEBUG {
        /**
         * Mutable switch with no initializer, so it reads false until code sets it.
         */
        public static boolean DBG;
    }

    public static final class DEVICESTATUS {

        /**
         * Record-type prefixes. Several begin with "B" ("B", "BN", "BC", "BCN", "BigR"), and "BC"
         * is itself a prefix of "BCN". A reader that matches with startsWith must therefore try
         * the longer codes first, or a "BCN" record is taken for "B" or "BC".
         */
        public static final String RECORDTYPE_CPUCLUSTER = "CC";
        public static final String RECORDTYPE_CPUTEMP = "T";
        public static final String RECORDTYPE_CPUFREQ = "CF";
        public static final String RECORDTYPE_BLPRECISION = "B";
        public static final String RECORDTYPE_BLNOPRECISION = "BN";
        public static final String RECORDTYPE_CURRENT = "R";
        public static final String RECORDTYPE_SIGNAL = "S";
        public static final String RECORDTYPE_BIG_CURRENT = "BigR";
        public static final String RECORDTYPE_BLPCOMSUPTION = "BC";
        public static final String RECORDTYPE_BLNPCOMSUPTION = "BCN";
    }

    public static final class DetectionLevel {

        public static final String BATTERY = "battery";
        /**
         * The value is "abnormal", which matches INT_ABNORMAL by word, not the field name
         * HIGH_CONSUMPTION.
         */
        public static final String HIGH_CONSUMPTION = "abnormal";
        public static final String INTERRUPT = "interrupt";
        public static final String KWAKELOCK = "kwakelock";
        public static final String STANDBY = "standby";
        public static final String THERMAL = "thermal";
        public static final String WARNING = "warning";
        public static final String QXDM = "QXDM";
        public static final String NOTIFY_TYPE = "notifyType";
        /**
         * The int levels are powers of two (1, 2, 4), so they combine into one mask. For example,
         * INT_WARNING | INT_THERMAL = 1 | 4 = 5, and (mask & INT_ABNORMAL) != 0 tests one level.
         */
        public static final int INT_WARNING = 1;
        public static final int INT_ABNORMAL = 2;
        public static final int INT_THERMAL = 4;
    }

    public static final class EVENTACTION {

        /**
         * The first three are standard Android broadcast actions. The rest are app-defined and
         * match a broadcast only by the exact same string, so renaming one breaks delivery unless
         * sender and receiver change together.
         */
        public static final String INTENT_PHONE_STATE = "android.intent.action.PHONE_STATE";
        public static final String INTENT_NEW_OUTGOING_CALL = "android.intent.action.NEW_OUTGOING_CALL";
        public static final String INTENT_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
        public static final String INTENT_AP_TOP = "com.fihtdc.ActivityResume";
        public static final String INTENT_WAKE_UP_ALARM = "com.fihtdc.PowerLog.WakeUp_Alarm";
        public static final String C2DM_ACCOUNT_MISSING = "fihtdc.intent.action.powerlog.C2DM_ACCOUNT_MISSING";
        public static final String ACTION_GPS_LOCATION = "com.fihtdc.location.getlocation";
        public static final String ACTION_RECEIVE_SMS = "com.ralneza.receive.sms";
        public static final String ACTION_SEND_SMS = "com.ralneza.send.sms";
        public static final String ACTION_RECEIVE_MMS = "com.ralneza.receive.mms";
        public static final String ACTION_SEND_MMS = "com.ralneza.send.mms";
        public static final String ACTION_SEND_SOS = "com.fihtdc.sendmylocation.sos";
        public static final String ACTION_NOTIFICATION_ALARM = "com.fihtdc.WatchAppSet.notification.alarm.action";
        public static final String ACTION_CORE_UPDATE = "com.ralneza.core.update";
        public static final String ACTION_WELLNESS_UPDATE = "com.fihtdc.wellness.update";
        public static final String ACTION_CPULOADING = "com.fihtdc.Powerlog.CPULOADING";
        public static final String ACTION_ENG_VIEW_COUNT = "fihtdc.intent.action.powerlog.ENG_VIEW_COUNT";
        public static final String ACTION_ENG_VIEW_QXDM = "fihtdc.intent.action.powerlog.ENG_VIEW_QXDM";
        /**
         * Unlike most actions here, this is a bare upper-case word with no dotted prefix, as are
         * ACTION_P2R below and the R2P names in ITEMACTIONCTL.
         */
        public static final String ACTION_MESSAGEHISTORY = "BROADCAST_TO_UPDATE_MESSAGEHISTORY";
        public static final String ACTION_FRAMEWORK_WIFI_NOTIFY = "com.fihtdc.Powerlog.PWL_WIFI_UPDATE_ENABLE";
        public static final String ACTION_P2R = "P2R_ALARM";
        public static final String ACTION_BAM_NOTIFICATION_EVENT = "com.ralneza.action.powersaving.ACTION_BAM_NOTIFICATION_EVENT";
        public static final String ACTION_BAM_STATUS = "com.ralneza.action.powersaving.ACTION_BAM_STATUS";
        public static final String ACTION_PAROLED_CHAGNED = "com.ralneza.action.paroled.changed";
    }

    public static final class EVENTTYPE {

        /**
         * Intent-extra keys and event texts. OVER_VOLTAGE and WEAK_CHARGER share their names with
         * the short codes "OV" and "CS" in SEPARATOR.
         */
        public static final String EXTRA_GPS = "isGPS";
        public static final String EXTRA_CORE = "Core";
        public static final String OVER_VOLTAGE = "Over voltage";
        public static final String WEAK_CHARGER = "Unspecified failure";
    }

    public static final class FILENAME {

        /**
         * Versioned file name. Each blank final here is assigned exactly once in the static block
         * below, as base name + LOG_VERSION_TAG + extension. The compiler rejects the class if one
         * is left unassigned or assigned twice, so a new name needs both a field and an entry in
         * the block.
         */
        public static final String DATA_STATUS_NAME;

        public static final String PID_STATUS_NAME;
        public static final String DEVICE_STATUS_NAME;
        public static final String CPU_FREQUSAGE_NAME;
        public static final String BATTERY_USAGE_NAME;
        public static final String EVENT_NAME;
        public static final String TOPAP_NAME;
        public static final String CPU_FREQ_TABLE_NAME;
        public static final String TOPAPP_LIST_TABLE;
        public static final String APP_TABLE_NAME;
        public static final String PID_APP_TABLE_NAME;
        public static final String TOPAPP_LIST;
        public static final String POWER_CALCULATOR_TABLE;
        public static final String POWER_CALCULATOR_ERR;
        public static final String POWER_CALCULATOR_DIFF_TABLE;
        public static final String PWR_WHITELIST;
        public static final String POWER_CALCULATOR_ABNORMAL_NAME;
        public static final String STANDBY_FILE_NAME;
        public static final String KNOWN_SUSPECT;
        public static final String WAKELOCK_RECOVERY_FILE;
        public static final String WARNING_KW_WAKELOCK_RECOVERY_FILE;
        public static final String STANDBY_KW_WAKELOCK_RECOVERY_FILE;
        public static final String STANDBY_INTERRUPT_RECOVERY_FILE;
        public static final String STAND_BY_LOG;
        public static final String DOZE_WHITE_LIST;
        public static final String MA_NAME;
        public static final String MA_TABLE_NAME;
        public static final String OOM_ERROR_NAME;
        public static final String WAKE_UP_DB_FILE_NAME;
        public static final String GPS_LOCATING_TABLE_NAME;
        public static final String GPS_DURATION_TABLE_NAME;
        public static final String GPS_LOCATING_FILE_NAME;
        public static final String GPS_DURATION_FILE_NAME;
        public static final String FORECE_STOP_PROCESS_DB_FILE_NAME;
        public static final String FORECE_STOP_PROCESS_PM_DB_FILE_NAME;
        public static final String PROCESS_MONITOR_DB_FILE_NAME;
        public static final String MOTION_TIME_DB_FILE_NAME;
        public static final String BATTERY_STATS_ERROR_NAME;
        public static final String BOOT_DROP_NAME;
        public static final String WAKEUP_APP_INDEX_TABLE_NAME;
        public static final String WHITE_LIST;
        public static final String WAKELOCK_SCREEN_OFF;
        public static final String ALL_TBL;
        public static final String DETAIL_ALARM;
        public static final String PACK_REASON;
        public static final String DEBUG_LOG;
        /**
         * Fixed name with no version tag. Unlike the names set in the static block, it is a
         * compile-time constant.
         */
        public static final String LOGGING_CONTROL_NAME = "LoggingControl.xml";
        public static final String POWER_SAVING_DEFAULT_EXTERNAL_CFG_FILE = "PowerSavingG3Cfg.xml";
        public static final String PROJECT_CONFIG_NAME = "PMProjectCfgFile.xml";
        public static final String STATSD_NAME;
        public static final String ML_DB_FILE_NAME;
        public static final String ML_APPUSAGE_FILE_NAME;
        public static final String ML_ONEHOT_FILE_NAME;
        public static final String THERMAL_LOG;
        public static final String HIGH_POWER_LOG;
        public static final String BATTERY_DROP_LOG;
        public static final String PS_SERVICE_RESTART_TIME_DB_FILE_NAME;
        /**
         * The debug record names are also unversioned, and each uses the ".dbg" extension.
         */
        public static final String DEBUG_ALARM_RECORD = "alarm.dbg";
        public static final String DEBUG_KERNEL_WAKELOCK = "kernelWakeLock.dbg";
        public static final String DEBUG_USER_WAKELOCK = "userWakeLock.dbg";
        public static final String ALERT_NAME = "Alert.log";

        static {
            // Each name starts from a fresh StringBuilder. Reusing one without clearing it would
            // chain every earlier name into the next.
            StringBuilder builder = new StringBuilder();
            builder.append("datastatus");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            DATA_STATUS_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("PIDStatus");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            PID_STATUS_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("devstatus");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            DEVICE_STATUS_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("cpufrequsage");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            CPU_FREQUSAGE_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("event");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            EVENT_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("topapTable");
            builder.append(LOG_VERSION_TAG);
            builder.append(".tbl");
            TOPAP_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("cpuFreqTable");
            builder.append(LOG_VERSION_TAG);
            builder.append(".tbl");
            CPU_FREQ_TABLE_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("cpuLoadingTable");
            builder.append(LOG_VERSION_TAG);
            builder.append(".tbl");
            TOPAPP_LIST_TABLE = builder.toString();
            builder = new StringBuilder();
            builder.append("AppTable");
            builder.append(LOG_VERSION_TAG);
            builder.append(".tbl");
            APP_TABLE_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("PIDTable");
            builder.append(LOG_VERSION_TAG);
            builder.append(".tbl");
            PID_APP_TABLE_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("cpuLoading");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            TOPAPP_LIST = builder.toString();
            builder = new StringBuilder();
            builder.append("PowerCalculator");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            POWER_CALCULATOR_TABLE = builder.toString();
            builder = new StringBuilder();
            builder.append("PwCaErr");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            POWER_CALCULATOR_ERR = builder.toString();
            builder = new StringBuilder();
            builder.append("diffPowerCalculator");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            POWER_CALCULATOR_DIFF_TABLE = builder.toString();
            builder = new StringBuilder();
            builder.append("PwrWhitelist");
            builder.append(LOG_VERSION_TAG);
            builder.append(".txt");
            // One of the few versioned names that ends in ".txt".
            PWR_WHITELIST = builder.toString();
            builder = new StringBuilder();
            builder.append("abnormalNotify");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            POWER_CALCULATOR_ABNORMAL_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("standby");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            STANDBY_FILE_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("knownsuspect");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            KNOWN_SUSPECT = builder.toString();
            builder = new StringBuilder();
            builder.append("wakelock_recovery");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            WAKELOCK_RECOVERY_FILE = builder.toString();
            builder = new StringBuilder();
            builder.append("warning_kw_wakelock_recovery");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            WARNING_KW_WAKELOCK_RECOVERY_FILE = builder.toString();
            builder = new StringBuilder();
            builder.append("standby_kw_wakelock_recovery");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            STANDBY_KW_WAKELOCK_RECOVERY_FILE = builder.toString();
            builder = new StringBuilder();
            builder.append("standby_interrupt_recovery");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            STANDBY_INTERRUPT_RECOVERY_FILE = builder.toString();
            builder = new StringBuilder();
            builder.append("mobileAssistant");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            MA_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("mobileAssistantTable");
            builder.append(LOG_VERSION_TAG);
            builder.append(".tbl");
            MA_TABLE_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("batteryUsage");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            BATTERY_USAGE_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("OOMError");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            OOM_ERROR_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("batteryStatsError");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            BATTERY_STATS_ERROR_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("BootDrop");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            BOOT_DROP_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("WakeUpTable");
            builder.append(LOG_VERSION_TAG);
            builder.append(".tbl");
            WAKEUP_APP_INDEX_TABLE_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("DozeWhiteList");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            DOZE_WHITE_LIST = builder.toString();
            builder = new StringBuilder();
            builder.append("WhiteList");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            WHITE_LIST = builder.toString();
            builder = new StringBuilder();
            builder.append("WakeUpDB");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            WAKE_UP_DB_FILE_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("BAMKilledDB");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            FORECE_STOP_PROCESS_DB_FILE_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("BGTriggerKilledDB");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            FORECE_STOP_PROCESS_PM_DB_FILE_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("BGSelfTriggerDB");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            PROCESS_MONITOR_DB_FILE_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("MotionTimeDB");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            MOTION_TIME_DB_FILE_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("PsRestartTimeDB");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            PS_SERVICE_RESTART_TIME_DB_FILE_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("GPSLocating");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            GPS_LOCATING_FILE_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("GPSLocatingTable");
            builder.append(LOG_VERSION_TAG);
            builder.append(".tbl");
            GPS_LOCATING_TABLE_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("WakelockInScreenOff");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            WAKELOCK_SCREEN_OFF = builder.toString();
            builder = new StringBuilder();
            builder.append("All");
            builder.append(LOG_VERSION_TAG);
            builder.append(".tbl");
            ALL_TBL = builder.toString();
            builder = new StringBuilder();
            builder.append("DetailAlarm");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            DETAIL_ALARM = builder.toString();
            builder = new StringBuilder();
            builder.append("PackReason");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            PACK_REASON = builder.toString();
            builder = new StringBuilder();
            builder.append("DebugLog");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            DEBUG_LOG = builder.toString();
            builder = new StringBuilder();
            builder.append("GPSDuration");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            GPS_DURATION_FILE_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("GPSDurationTable");
            builder.append(LOG_VERSION_TAG);
            builder.append(".tbl");
            GPS_DURATION_TABLE_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("statsd");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            STATSD_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("ml");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            ML_DB_FILE_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("appusage");
            builder.append(LOG_VERSION_TAG);
            builder.append(".csv");
            // The ml names mix extensions: ML_DB_FILE_NAME ends in ".log", while this name and
            // ML_ONEHOT_FILE_NAME end in ".csv".
            ML_APPUSAGE_FILE_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("onehot");
            builder.append(LOG_VERSION_TAG);
            builder.append(".csv");
            ML_ONEHOT_FILE_NAME = builder.toString();
            builder = new StringBuilder();
            builder.append("thermal");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            THERMAL_LOG = builder.toString();
            builder = new StringBuilder();
            builder.append("highPower");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            HIGH_POWER_LOG = builder.toString();
            builder = new StringBuilder();
            builder.append("batteryDrop");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            BATTERY_DROP_LOG = builder.toString();
            builder = new StringBuilder();
            builder.append("standBy");
            builder.append(LOG_VERSION_TAG);
            builder.append(".log");
            STAND_BY_LOG = builder.toString();
        }
    }

    public static final class GLANCE {

        public static final String EXTRA_GLANCE = "Glance";
        /**
         * Intent action strings. The EXTRA_ fields are extra keys, which a receiver must read back
         * with the identical string.
         */
        public static final String ACT_GLANCE_ENABLED = "android.app.action.GLANCE_ENABLED";
        public static final String ACT_GLANCE_DISABLED = "android.app.action.GLANCE_DISABLED";
        public static final String EXTRA_CALENDAR = "extra_calendar";
        public static final String EXTRA_ALARM = "extra_alarm";
        public static final String EXTRA_MISSED_CALL = "extra_missed_call";
        public static final String EXTRA_UNREAD_MESSAGE = "extra_unread_message";
        public static final String EXTRA_UNREAD_MAIL = "extra_unread_mail";
        public static final String EXTRA_GLANCE_TIME_OUT = "extra_glance_time_out";
    }

    public static final class ITEMACTIONCTL {

        /**
         * Action names. Most are dotted, while R2P_STOP_MONITOR and R2P_THRESHOLD_ASSIGNMENT are
         * plain upper-case words.
         */
        public static final String DMC_NEW_VALUE_SET = "com.fihtdc.action.DMC.NewValueSet";
        public static final String DMC_REQUEST_VALUE = "com.fihtdc.action.DMC.Request.ReportValue";
        public static final String DMC_REPORT_VALUE = "com.fihtdc.action.AP.intent.DMC.ReportValue";
        public static final String C2DM_RETRY = "com.fihtdc.C2DMProxy.intent.RETRY";
        public static final String C2DM_REGISTERATION = "com.fihtdc.C2DMProxy.intent.REGISTRATION";
        public static final String LOG_CONTROL = "com.fihtdc.C2DMProxy.intent.POWER_LOG.LOGCONTROL";
        public static final String R2P_STOP_MONITOR = "R2P_STOP_MONITOR";
        public static final String STOP_POWERLOG = "fihtdc.intent.action.stopPwl";
        public static final String R2P_THRESHOLD_ASSIGNMENT = "R2P_THRESHOLD_ASSIGNMENT";

    }

    public static final class LOGGINGITEMS {

        /**
         * Read once from the system property ro.product.device when LOGGINGITEMS is first
         * initialized, with "default" when the property is unset. It is not a compile-time
         * constant, so reading it initializes this class. SystemProperties is a platform-internal
         * class that is not part of the public SDK.
         */
        public static final String BRAND = SystemProperties.get("ro.product.device", "default");
        /**
         * Fixed key strings. Several equal constants elsewhere in this file, such as
         * "BatteryUsage" in LOGGINGRECORD and "PowerLog" in TAG, so a comparison by value cannot
         * tell which constant supplied a string.
         */
        public static final String CURRENT = "Current";
        public static final String VOLTAGE = "Voltage";
        public static final String BIG_CURRENT = "BigCurrent";
        public static final String CPU_TEMP = "CPUtemp";
        public static final String GPS_STATE = "GPSState";
        public static final String NFC_STATE = "NFCState";
        public static final String BATTERY_LIFE = "BatteryLife";
        public static final String BATTERY_CURRENT = "BatteryCurrent";
        public static final String BATTERY_USAGE = "BatteryUsage";
        public static final String BATTERY_TEMP = "Batterytemp";
        public static final String BATTERY_HEALTH = "BatteryHealth";
        public static final String PACK_FREQ = "Packfreq";
        public static final String POWERLOG = "PowerLog";
        public static final String WIFI_STATE = "WifiState";
        public static final String SOFTAP_STATE = "SoftApState";
        public static final String BT_STATE = "BTState";
        public static final String BT_TETHERING = "BTTethering";
        public static final String CPU_FREQUSAGE = "CPUFreqUsage";
        public static final String CPU_INTERRUPT = "CPUInterrupt";
        public static final String ONOFF = "Onoff";
        public static final String BRIGHTNESS = "Brightness";
        public static final String BRIGHTNESS_NP = "BrightnessNP";
        public static final String TOPAP = "TopAP";
        public static final String UPLOAD_TIME = "UploadTime";
        public static final String SYSTEM_LOGGING = "SystemLogging";
        public static final String REALTIME_ALERT = "RealTimeAlert";
        public static final String CHARGING = "Charging";
        public static final String PLUGGED = "Plugged";
        public static final String REDUCE_INFO = "ReduceInfo";
        public static final String SCREEN_STATE = "ScreenState";
        public static final String VOICECALL_STATE = "VoiceCallState";
        public static final String NET_DATA = "NetData";
        public static final String PWR_CHARGING_REC = "PwrChargingRec";
        public static final String PMIX_KEEP_DAY = "PmixKeepDay";
        public static final String PWR_RT_CAL = "PwrRTCal";
        public static final String GET_TOP_APP_MEM_INFO_DELAY = "GetTopAppMemInfoDelay";
        public static final String POWER_MIX_DEVELOPER_MODE = "PowerMixDeveloperMode";
        public static final String SIGNAL_STRENGTH = "SignalStrength";
        public static final String EMERGENCY_UPLOAD = "EmergencyUpload";
        /**
         * The field name and its value differ: the key string is "SystemLogRotate".
         */
        public static final String SYSTEM_LOGGIMG_ROTATE_COUNT = "SystemLogRotate";
        public static final String CPU_TEMP_VIRTUAL_FILE = "CpuTempVirtualFile";


    }

    public static final class LOGGINGRECORD {

        /**
         * Record names. POWER_CALCULATOR, BATTERY_USAGE and BRIGHTNESS_NP have the same text as
         * fields in TAG or LOGGINGITEMS.
         */
        public static final String POWER_CALCULATOR = "PowerCalculator";
        public static final String BATTERY_USAGE = "BatteryUsage";
        public static final String DATA_BATTERY_USAGE = "DataBatteryUsage";
        public static final String BRIGHTNESS_NP = "BrightnessNP";
        public static final String BRIGHTNESS_P = "BrightnessP";
        public static final String DATA_STATE = "DataState";
        public static final String DEVICE_STATE = "DeviceState";
        public static final String CPU_STATE = "CpuState";
        public static final String EVENT_STATE = "EventState";
        public static final String WAKEUP = "Wakeup";
        public static final String STATSD_STATE = "StatsdState";
    }

    public static final class LOGKEEPDAYS {

        /**
         * Keep-day counts: 6 for zip files and 14 for pmix files.
         */
        public static final int ZIP_KEEP_DAYS = 6;
        public static final int PMIX_KEEP_DAYS = 14;
    }

    public static final class LogToFile {

        public static final String Key = "PowerMonitor.debug.tofile";
        /**
         * Mutable switch with no initializer, so it reads false until code sets it.
         */
        public static boolean ToFile;
    }

    public static final class MTK_VIRTUALFILES {

        /**
         * Alternative set of kernel file paths. It shares BATTERY_LEVEL with VIRTUALFILES but
         * reads CPU temperature from thermal_zone1 instead of thermal_zone0, and names different
         * current files.
         */
        public static final String BATTERY_LEVEL = "/sys/class/power_supply/battery/capacity";
        public static final String CURRENT_SCREEN_BRIGHTNESS = "";
        public static final String CPU_TEMP = "/sys/class/thermal/thermal_zone1/temp";
        public static final String BATTERY_CUR = "/sys/devices/platform/battery/FG_Battery_CurrentConsumption";
        public static final String CHARGING_CUR = "/sys/class/power_supply/battery/BatteryAverageCurrent";
    }

    public static final class NETWORKCALLSTATE {

        /**
         * Small codes in which two pairs share a value: INT_WLAN and INT_WEAK are both 1, and
         * INT_MOBILE and INT_ACTIVE are both 2. The meaning of a stored 1 or 2 therefore depends
         * on the field it was written to.
         */
        public static final int INT_WLAN = 1;
        public static final int INT_MOBILE = 2;
        public static final int INT_ACTIVE = 2;
        public static final int INT_CALL = 3;
        public static final int INT_ON = 4;
        public static final int INT_WEAK = 1;
    }

    public static final class NETWORKTYPE {

        /**
         * Upper-case network names as strings. CONNECTIONTYPE holds the int ids, 257 and 258.
         */
        public static final String WIFI = "WIFI";
        public static final String MOBILE = "MOBILE";
    }

    public static final class NEWDEFINEDUID {

        /**
         * Shares its field name with NEWPACKAGENAME.STREAMING, which holds the label "Streaming".
         */
        public static final int STREAMING = 100000;
    }

    public static final class NEWPACKAGENAME {

        public static final String STREAMING = "Streaming";
    }

    public static final class NOTIFYACTION {

        public static final String SYSTEM_LOGGING_NOTIFY = "fihtdc.intent.action.powerlog.SYSTEMLOGGINGNOTIFY";
        public static final String POWER_CALCULATOR_NOTIFY = "fihtdc.intent.action.powerlog.POWERCALCULATORNOTIFY";
        public static final String CURRENT_NOTIFY = "fihtdc.intent.action.powerlog.CURRENTNOTIFY";
        public static final String BIG_CURRENT_NOTIFY = "fihtdc.intent.action.powerlog.BIGCURRENTNOTIFY";
        public static final String CPU_TEMP_NOTIFY = "fihtdc.intent.action.powerlog.CPUTEMPNOTIFY";
        public static final String BRIGHTNESS_NOTIFY = "fihtdc.intent.action.powerlog.BRIGHTNESSNOTIFY";
        public static final String BRIGHTNESSNP_NOTIFY = "fihtdc.intent.action.powerlog.BRIGHTNESSNPNOTIFY";
        public static final String NET_DATA_NOTIFY = "fihtdc.intent.action.powerlog.NETDATANOTIFY";
        public static final String PWL_FINAL_CHECK_NOTIFY = "fihtdc.intent.action.powerlog.PWLFINALCHECKNOTIFY";
        public static final String PWL_FINAL_ALARM_NOTIFY = "fihtdc.intent.action.powerlog.PWLFINALALARMNOTIFY";
        public static final String ALARM_UPLOAD_NOTIFY = "fihtdc.intent.action.powerlog.ALARMCOLLECTORNOTIFY";
        public static final String PWL_FINAL_UPLOAD_NOTIFY = "fihtdc.intent.action.powerlog.PWLFINALUPLOADNOTIFY";
        public static final String PWR_CHARGING_REC_NOTIFY = "fihtdc.intent.action.powerlog.PWRCHARGINGRECNOTIFY";
        public static final String CPU_FREQUSAGE_NOTIFY = "fihtdc.intent.action.powerlog.CPUFREQUSAGENOTIFY";
        public static final String COLLECTOR_NOTIFY = "fihtdc.intent.action.powerlog.COLLECTORNOTIFY";
        public static final String SIGNAL_STRENGTH_NOTIFY = "fihtdc.intent.action.powerlog.SIGNALSTRENGTHNOTIFY";
        public static final String LOGGING_ITEM_CHANGED = "fihtdc.intent.action.powerlog.LOGGINGITEMCHANGED";
        public static final String BOOT_CORRECTION = "fihtdc.intent.action.powerlog.BOOT_CORRECTION";
        public static final String UPDATE_TOTAL_BYTES = "com.fihtdc.PowerMonitor.ACTION_UPDATE_TOTAL_BYTES";
    }

    public static final class Notification {

        public static final int PL_MODE = 76937;
    }

    public static final class ONOFF {

        /**
         * Numeric form of the on/off switch. ONOFFPROP holds the lower-case string forms, "on" and
         * "off".
         */
        public static final int OFF = 0;
        public static final int ON = 1;
    }

    public static final class ONOFFPROP {

        public static final String ON = "on";
        public static final String OFF = "off";
    }

    public static final class PATHNAME {

        /**
         * The app's data folder: "/data/data/com.ralneza.PowerMonitor/" on the device, or the one
         * the host gives the app elsewhere (under Robolectric). Every path of the app's own files
         * starts with it; it is first here, so that the paths below see it set.
         */
        public static final String APP_DIR = appDir();

        /**
         * Asks the hidden ActivityThread for the current Application, and returns the fixed path
         * if none exists yet. getDataDir() gives a File whose path has no trailing slash, so "/"
         * is appended to match the fallback. That lets every path below add a bare folder name
         * such as "files/". getDataDir needs API level 24 or later.
         */
        private static String appDir() {
            android.app.Application app = android.app.ActivityThread.currentApplication();
            return app == null ? "/data/data/com.ralneza.PowerMonitor/" : app.getDataDir().getPath() + "/";
        }

        /**
         * PWL_PATH and LOGGING_ITEM_PATH resolve to the same folder, APP_DIR + "files/". With the
         * fallback, that is "/data/data/com.ralneza.PowerMonitor/files/".
         */
        public static final String PWL_PATH = APP_DIR + "files/";
        public static final String LOGGING_ITEM_PATH = APP_DIR + "files/";
        /**
         * Absolute path outside APP_DIR, so it does not change with the app's data folder.
         */
        public static final String UPLOAD_PATH = "/data/CPUFreq/";
        public static final String PWL_LOG = APP_DIR + "logs/";
        public static final String PWL_TEMP = APP_DIR + "temp/";
        public static final String PWL_ZIP = APP_DIR + "zip/";
        public static final String PWL_PMIX = APP_DIR + "pmix/";
        public static final String PWL_ML = APP_DIR + "ml/";
        public static final String PWL_MA = APP_DIR + "ma/";
        /**
         * Not final. Both folders start as "/system/etc/" and can be reassigned at run time, but a
         * path string built from them earlier keeps the old folder. For example, "/system/etc/" +
         * "LoggingControl.xml" gives "/system/etc/LoggingControl.xml".
         */
        public static String LOGGING_XML_PATH = "/system/etc/";
        public static String PROJECT_XML_PATH = "/system/etc/";
    }

    public static final class POWERSAVINGCONST {

        public static final String POWER_SAVING = "powersaving_db_main";
        public static final String NTF_ITEM_EXTRA_PW = "PW";
        public static final String NTF_ITEM_EXTRA_ENABLE = "Enable";

        public static final String LOW_POWER_MODE = "powersaving_db_lpm";
        public static final String PERIODIC_WAKEUP = "powersaving_db_periodic_wakeup";
        public static final String PERIODIC_WAKEUP_WHITE_LIST = "powersaving_db_pw_white_list";
        public static final String QXDM_ENABLE = "qxdmlog";
        public static final String QXDM_ENABLE_ON_BOOT = "qxdmlog_boot";
        public static final String BACK_MANAGER_SETTINGS = "original_bms_settings";
        public static final String SMART_SWITCH = "powersaving_db_ss";
        public static final String CPU_POLICY = "powersaving_db_cpu_policy";
        public static final String DATA_CONNECTION = "powersaving_db_data_connection";
        /**
         * MOBILE_ENABLE1 to MOBILE_ENABLE3 add a trailing digit to this key; the first key has
         * none.
         */
        public static final String MOBILE_ENABLE = "mobile_data";
        public static final String MOBILE_ENABLE1 = "mobile_data1";
        public static final String MOBILE_ENABLE2 = "mobile_data2";
        public static final String MOBILE_ENABLE3 = "mobile_data3";
        /**
         * -1 lies outside the enabled value 1, so it can mark a setting that holds neither.
         */
        public static final int GLANCE_ENABLED_IS_NOT_DEFINED = -1;
        public static final int GLANCE_ENABLED = 1;
        public static final String SCREEN_POLICY = "powersaving_db_screen_policy";
        public static final String DOZE_ENABLED = "doze_enabled";

        // bit flags
        public static final int INT_POWERSAVING = 128;
        /**
         * Each flag is one distinct bit: QXDM 1, LOW_POWER 2, SMART_SWITCH 4, DC 8, ALARM 16,
         * SCREEN 32 and CPU 64. INT_POWERSAVING above is 128 = 1 << 7, so all eight fit in the low
         * byte. OR flags together to build a mask, for example LOW_POWER | DC = 10, and test one
         * with (mask & flag) != 0.
         */
        public static final int INT_POWERSAVING_QXDM = 1;
        public static final int INT_POWERSAVING_LOW_POWER = 1 << 1;
        public static final int INT_POWERSAVING_SMART_SWITCH = 1 << 2;
        public static final int INT_POWERSAVING_DC = 1 << 3;
        public static final int INT_POWERSAVING_ALARM = 1 << 4;
        /**
         * CPU (1 << 6) is declared before SCREEN (1 << 5). The order of the lines does not matter;
         * what matters is that no two flags share a bit.
         */
        public static final int INT_POWERSAVING_CPU = 1 << 6;
        public static final int INT_POWERSAVING_SCREEN = 1 << 5;

        /**
         * One letter per flag, eight in all and each distinct, so the flags can be told apart in
         * text. The screen flag uses "B" and the CPU flag uses "C".
         */
        public static final String STR_POWERSAVING = "P";
        public static final String STR_POWERSAVING_QXDM = "Q";
        public static final String STR_POWERSAVING_LOW_POWER_MODE = "L";
        public static final String STR_POWERSAVING_SMART_SWITCH = "S";
        public static final String STR_POWERSAVING_DC = "D";
        public static final String STR_POWERSAVING_ALARM = "A";
        public static final String STR_POWERSAVING_CPU_POLICY = "C";
        public static final String STR_POWERSAVING_SCREEN_POLICY = "B";
    }

    public static final class PROJECT_CONFIG_ID {

        /**
         * Consecutive ids from 0x00 to 0x16 (0 to 22) with no gaps, so they can index an array of
         * MAX entries.
         */
        public static final int VF_BRIGHTNESS = 0x00;
        public static final int VF_CPU_TEMP = 0x01;
        public static final int VF_BATTERY_CUR = 0x02;
        public static final int VF_BATTERY_LEVEL = 0x03;
        public static final int VF_BATTERY_CHARG_FULL_DESIGN = 0x04;
        public static final int VF_BATTERY_CHARG_FULL = 0x05;
        public static final int VF_BATTERY_CYCLE_COUNT = 0x06;
        public static final int VF_BATTERY_CHARGING_CUR = 0x07;
        public static final int VF_SENSER_PA_TEMP = 0x08;
        public static final int VF_SENSER_PMIC_TEMP = 0x09;
        /**
         * Same name as BRANDCONFIG.BAT_TEMP_THRESHOLD (512) but a different number, 10. The two
         * numberings must not be mixed.
         */
        public static final int BAT_TEMP_THRESHOLD = 0x0A;
        public static final int HIGH_CONSUMPTION_PER_TIME_SLOT = 0x0B;
        public static final int BIG_CURRENT_CHARGE_THRESHOLD = 0x0C;
        public static final int BIG_CURRENT_DISCHARGE_THRESHOLD = 0x0D;
        public static final int VF_CPU_TEMP_SUB = 0x0E;
        public static final int CURRENT_CHARGING_SYMBOL = 0x0F;
        public static final int VF_OVER_VOLTAGE = 0x10;
        public static final int VF_POWER_SHORTAGE = 0x11;
        public static final int VF_SYSTEM_LEVEL = 0x12;
        public static final int SKIP_CPU_INTERRUPT = 0x13;
        public static final int CPU_INTERRUPT_THRESHOLD = 0x14;
        public static final int SHIPPING = 0x15;
        public static final int VF_OTG_STATUS = 0x16;
        /**
         * Equals 0x17 = 23: one past the last id and the count of ids. A new id takes 0x17, and
         * MAX must then move to 0x18 so arrays sized by MAX still fit every id.
         */
        public static final int MAX = 0x17;
    }

    public static final class PROJECT_CONFIG_ITEM {

        /**
         * One item name per PROJECT_CONFIG_ID entry, in the same order, 23 in all, plus VF_ERROR,
         * which has no id.
         */
        public static final String VF_ERROR = "ERROR";
        public static final String VF_BRIGHTNESS = "VF_BRIGHTNESS";
        public static final String VF_CPU_TEMP = "VF_CPU_TEMP";
        public static final String VF_BATTERY_CUR = "VF_BATTERY_CUR";
        public static final String VF_BATTERY_LEVEL = "VF_BATTERY_LEVEL";
        public static final String VF_BATTERY_CHARG_FULL_DESIGN = "VF_BATTERY_CHARG_FULL_DESIGN";
        public static final String VF_BATTERY_CHARG_FULL = "VF_BATTERY_CHARG_FULL";
        public static final String VF_BATTERY_CYCLE_COUNT = "VF_BATTERY_CYCLE_COUNT";
        public static final String VF_BATTERY_CHARGING_CUR = "VF_BATTERY_CHARGING_CUR";
        public static final String VF_SENSER_PA_TEMP = "VF_SENSER_PA_TEMP";
        public static final String VF_SENSER_PMIC_TEMP = "VF_SENSER_PMIC_TEMP";
        public static final String BAT_TEMP_THRESHOLD = "BAT_TEMP_THRESHOLD";
        public static final String HIGH_CONSUMPTION_PER_TIME_SLOT = "HIGH_CONSUMPTION_PER_TIME_SLOT";
        public static final String BIG_CURRENT_CHARGE_THRESHOLD = "BIG_CURRENT_CHARGE_THRESHOLD";
        public static final String BIG_CURRENT_DISCHARGE_THRESHOLD = "BIG_CURRENT_DISCHARGE_THRESHOLD";
        public static final String VF_CPU_TEMP_SUB = "VF_CPU_TEMP_SUB";
        /**
         * The field name and its value differ: the string is "CURRENT_CHARGING", not
         * "CURRENT_CHARGING_SYMBOL".
         */
        public static final String CURRENT_CHARGING_SYMBOL = "CURRENT_CHARGING";
        public static final String VF_OVER_VOLTAGE = "VF_OVER_VOLTAGE";
        public static final String VF_POWER_SHORTAGE = "VF_POWER_SHORTAGE";
        public static final String VF_SYSTEM_LEVEL = "VF_SYSTEM_LEVEL";
        public static final String SKIP_CPU_INTERRUPT = "SKIP_CPU_INTERRUPT";
        public static final String CPU_INTERRUPT_THRESHOLD = "CPU_INTERRUPT_THRESHOLD";
        public static final String SHIPPING = "SHIPPING";
        public static final String VF_OTG_STATUS = "VF_OTG_STATUS";
    }

    public static final class PackPeriod {

        /**
         * Period lengths in descending order: 120, 60, 30 and 14.
         */
        public static final int PERIOD_NEW_DEVICE = 120;
        public static final int PERIOD_OS_UPGRADE = 60;
        public static final int PERIOD_MP_UPGRADE = 30;
        public static final int PERIOD_MR_UPGRADE = 14;
    }

    public final static class Permission {

        public static final class RequestCode {

            /**
             * Request codes 3100 and 3200 are distinct from each other and from the Type values
             * 3000 and 3001, so a result callback can tell requests apart by code alone.
             */
            public static final int SYSTEM_ALERT_WINDOW = 3100;
            public static final int SETTING_INFO = 3200;
        }

        public static final class Item {

            /**
             * Standard Android permission names. They must match the platform strings exactly to
             * be recognized.
             */
            public static final String SYSTEM_ALERT_WINDOW = "android.permission.SYSTEM_ALERT_WINDOW";
            public static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
            public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
        }

        public static final class Type {

            public static final int SYSTEM_ALERT_WINDOW = 3000;
            public static final int WRITE_SETTINGS = 3001;
        }

    }

    public static final class SENDMESSAGE {

        public static final int NOTIFY_RECORD_SENSOR_TEMP = 2001;
    }

    public static final class SEPARATOR {

        /**
         * Separator strings. "|" and "*" are special in regular expressions, so passing
         * VERTICALBAR or STAR to String.split needs Pattern.quote. Plain split("|") splits between
         * every character.
         */
        public static final String UNDERLINE = "_";
        public static final String DASH = "-";
        public static final String SPACE = " ";
        public static final String COMMA = ",";
        public static final String SEMICOLON = ";";
        public static final String COLON = ":";
        public static final String VERTICALBAR = "|";
        public static final String POUND = "#";
        /**
         * Short codes that share their names with EVENTTYPE.OVER_VOLTAGE and
         * EVENTTYPE.WEAK_CHARGER.
         */
        public static final String OVER_VOLTAGE = "OV";
        public static final String WEAK_CHARGER = "CS";
        public static final String CHARGING_LEVEL = "CR";
        public static final String NEWLINE = "\n";
        /**
         * Each *_SIGN digit pairs with the *_HEADER prefix below it. No header is a prefix of
         * another, so a package name starts with at most one of them; for example,
         * "com.android.phone" matches only ANDROID_HEADER and maps to "2".
         */
        public static final String ANDROID_SIGN = "2";
        public static final String ANDROID_HEADER = "com.android.";
        public static final String FIHAPP_SIGN = "0";
        public static final String FIHAPP_HEADER = "com.fihtdc.";
        public static final String GMS_SIGN = "1";
        public static final String GMS_HEADER = "com.google.android.";
        public static final String RALNEZA_SIGN = "3";
        public static final String RALNEZA_HEADER = "com.ralneza.";
        public static final String STAR = "*";
        public static final String AT = "@";
    }

    public static final class SettingsGlobalKey {

        /**
         * Two fixed field labels, "File" and "Key", in title case.
         */
        public static final String FILE = "File";
        public static final String KEY = "Key";
    }

    public static final class SharedPrefsKeys {

        //PREFS
        public static final String PREFS_NAME = "POWER_LOG_PREFERENCE";
        /**
         * SharedPreferences stores values under these exact strings. Renaming a file or key leaves
         * earlier values under the old name, where the new one does not find them.
         */
        public static final String PREFS_ALERT_NAME = "ALERT_PREFERENCE";

        public static final String PREFS_KEY_FLOAT_VIEW_SHOW_QXDM = "FLOAT_VIEW_SHOW_QXDM";
        /**
         * The value "FLOAT_VIEW_SHOW_CONST" differs from the field name. Keep the string as it is
         * so values already stored under it are still found.
         */
        public static final String PREFS_KEY_FLOAT_VIEW_SHOW_COUNT = "FLOAT_VIEW_SHOW_CONST";
        public static final String PREFS_KEY_IS_FIRST_QUERY_PERMISSION = "is_first_query_permission";
        public static final String PREFS_KEY_IS_FLASHLIGHT_ON="is_flashlight_on";
        public static final String PREFS_KEY_IS_TORCH_ON="is_torch_on";
        public static final String PREFS_KEY_TIME_CHANGE = "time_change";
        public static final String PREFS_KEY_PERIOD_ID = "PERIOD_ID";
        public static final String PREFS_KEY_LAST_PC_TIME = "LAST_PC_TIME";
        public static final String PREFS_KEY_BUILD_ID = "BUILD_ID";
        public static final String PREFS_KEY_SINF_RECORD_TIME = "sinf_record_time";

        public static final String PREFS_KEY_STAND_BY_POWER_FREQ = "stand_by_power_freq";

        public static final String PREFS_KEY_PACKFREQ_SET_BY_SERVER = "PACKFREQ_SET_BY_SERVER";
        public static final String PREFS_KEY_STATSD_CONFIG_VERSION = "statsd_config_version";
        public static final String PREFS_KEY_STATSD_CONFIG_SET = "statsd_config_set";

        public static final String PREFS_KEY_ALERT_TYPE = "alert_type";
        public static final String PREFS_KEY_WAKELOCK_PACKAGE = "wakelock_package";
        public static final String PREFS_KEY_AUDIO_FOCUS_PACKAGE = "audio_focus_package";
        public static final String PREFS_KEY_NON_AUDIO_FOCUS_TIMES = "non_audio_focus_times";

        public static final String PREFS_KEY_IS_CMCC_PM_LAUNCHED = "is_cmcc_pm_launched";
        public static final String PREFS_KEY_STATSD_CONDITION_CONFIG_SET = "statsd_condition_config_set";
    }

    public static final class StandByPowerFreq {

        /**
         * TIME_1 to TIME_3 are successive multiples of TIME_DIFF: 7 × 1 = 7, 7 × 2 = 14 and 7 × 3
         * = 21.
         */
        public static final int TIME_1 = 7;
        public static final int TIME_2 = 14;
        public static final int TIME_3 = 21;
        public static final int TIME_DIFF = 7;
        public static final int ABNORMAL_COUNT = 2;

    }

    public static final class TAG {

        /**
         * Log tag strings. The bracketed ones such as "[kwc]" are short markers, and BBS_LOGID is
         * a digit string.
         */
        public static final String ITEM_CTL_RECEIVER = "ItemControlReceiver";
        public static final String ITEM_LOGGING_MANAGER = "ItemloggingManager";
        public static final String DATA_ENABLER = "BackgroundDataEnabler";
        public static final String DAILY_COLLECTOR = "DailyCollector";
        public static final String POWER_CALCULATOR = "PowerCalculator";
        public static final String EVENT_RECORD = "EventRecord";
        public static final String CPU_FREQUSAGE_RECORD = "CPUFreqUsageRecord";
        public static final String DEVICE_STATUS_RECORD = "DeviceStatusRecord";
        public static final String DATA_BATTERY_USAGE_RECORD = "DataBatteryUsageRecord";
        public static final String BATTERY_CURRENT_CORRECTION = "BatteryCurrentCorrection";
        public static final String BRIGHTNESS_STATUS_RECORD_P = "BrightnessStatusRecordP";
        public static final String BRIGHTNESS_STATUS_RECORD_NP = "BrightnessStatusRecordNP";
        public static final String NETWORK_STATE_RECEIVER = "NetworkStateReceiver";
        public static final String WAKEUP_RECORD = "WakeupRecord";
        public static final String CONFIG_MANAGER = "ConfigManager";
        public static final String KERNEL_WAKELOCK_COUNT_TAG = "[kwc]";
        public static final String KERNEL_WAKELOCK_TIME_TAG = "[kwt]";
        public static final String USER_WAKELOCK_TIME_TAG = "[uwt]";
        public static final String BBS_LOGID = "19";
        public static final String POWERLOG = "PowerLog";
        public static final String FLOAT_VIEW_SERVICE = "FloatViewService";
        public static final String CPU_INTERRUPT_COUNT_TAG = "[irc]";
        public static final String SHUTDOWNRECEIVER = "ShutdownReceiver";
        public static final String UPLOAD_CHECK_SERVICE_TAG = "UploadCheckService";
        public static final String PWL_UTILS = "PwlUtils";
        public static final String PWL_SYSTEM_LOGGER = "PwlSystemLogger";
        public static final String FACTOR_STORAGE = "FactorStorage"; // This tag must be max 23 character lenght or less
        public static final String DISPLAY_SUSPECT = "DisplaySuspectInfo"; // This tag must be max 23 character lenght or less
        public static final String PWL_ENG_MENU = "PwlEngMenu";
        public static final String AUDIO_FOCUS = "AudioFocus";
        public static final String COPY_TO_APR_NOT_SUCCESS_TAG = "CopyToAprNotSuccess";
        public static final String GPS = "GpsStatustReceiver";
    }

    public static final class THRESHOLDUNIT {

        /**
         * Thresholds of mixed types: the double fields keep fractions such as 20.5, while the int
         * fields hold whole numbers.
         */
        public static final int CONSUMPTION_TOLERANCE = 3;
        public static final int CPU_USAGE_TOP = 10;
        public static final int CPU_USAGE_PERCENT = 20;
        public static final int CPU_USAGE_CONSUMPTION_PER_RECORD = 15;
        public static final int HIGH_CONSUMPTION_PER_RECORD = 30;
        public static final int HIGH_CONSUMPTION_PER_RECORD_ADJUST = 3;
        public static final int HIGH_CONSUMPTION_THRESHOLD_PER_RECORD = 90;
        public static final int BASIC_CONSUMPTION_PER_HOUR = 6;
        /**
         * Same name as BRANDCONFIG.HIGH_CONSUMPTION_PER_TIME_SLOT (513) and
         * PROJECT_CONFIG_ID.HIGH_CONSUMPTION_PER_TIME_SLOT (0x0B). Those two are ids; this one is
         * the value 140.
         */
        public static final int HIGH_CONSUMPTION_PER_TIME_SLOT = 140;
        public static final double USER_WAKE_LOCK_TIME = 10.0D;
        /**
         * The charger-specific temperatures equal this base plus a margin: 43 +
         * BAT_TEMP_USB_THRESHOLD (1.0) = 44 = BAT_TEMP_USB, and 43 + BAT_TEMP_AC_THRESHOLD (2.0) =
         * 45 = BAT_TEMP_AC. Change them together to keep those sums true.
         */
        public static final double BAT_TEMP = 43D;
        public static final double BAT_TEMP_USB_THRESHOLD = 1.0D;
        public static final double BAT_TEMP_AC_THRESHOLD = 2.0D;
        public static final double BAT_TEMP_USB = 44D;
        public static final double BAT_TEMP_AC = 45D;
        public static final double BATTERY_HIGH_TEMP = 60D;
        public static final double BATTERY_LOW_TEMP = 0D;
        public static final int BATTERY_NOT_CONNECT_WELL_TEMP = -128;
        public static final int BATTERY_DROP_TEMP_THRESHOLD = 10;
        public static final int BATTERY_DROP_THRESHOLD = 7;
        /**
         * Same name as PROJECT_CONFIG_ID.CPU_INTERRUPT_THRESHOLD (0x14), which is an id, while
         * this field holds the value 200.
         */
        public static final int CPU_INTERRUPT_THRESHOLD = 200;
        public static final long DATA_TRANSMIT = 1L;
        public static final int CPU_USAGE_RECORDS_THRESHOLD = 6;
        public static final int MAX_CPU_USAGE_RECORDS = 1;
        public static final int BATTERY_RESET_INIT_CHARGING_LEVEL = 20;
        /**
         * Two unplug levels, 80 and 90, both above the initial charging level of 20.
         */
        public static final int BATTERY_RESET_UNPLUG_LEVEL_1 = 80;
        public static final int BATTERY_RESET_UNPLUG_LEVEL_2 = 90;
        public static final int ZIP_FOLDER_LIMIT = 2;
        public static final int KERNEL_SUSPEND_COUNT_THRESHOLD = 10;
        public static final int THERMAL_NOTIFY_THRESHHOLD = 2;
        public static final int NORMALIZED_TIME_BARRIER = 20;
        public static final int VKY_BATTERY_CAPACITY = 2050;
        /**
         * Equals 4 × 1024 × 1024 = 4194304.
         */
        public static final int BATTERY_STATS_MAX_SIZE = 4194304;
        /**
         * The standby figures are doubles so that SIM keeps its fraction: 20.5, against 6.0 with
         * no SIM and 4.0 for APM.
         */
        public static final double STANDBY_RECORD_NO_SIM = 6.0D;
        public static final double STANDBY_RECORD_APM = 4.0D;
        public static final double STANDBY_RECORD_SIM = 20.5D;
    }

    public static final class TIMEPERIODUNIT {

        /**
         * Period counts: DEVICES_STATUS, BRIGHTNESS_STATUS and CONSUMPTION_CAL are 2, CPU_LOADING,
         * DATA_STATUS and CPU_STATUS are 10, and DATA_BATTERY_REMAIN_PERIOD is the largest at 30.
         */
        public static final int DEVICES_STATUS = 2;
        public static final int BRIGHTNESS_STATUS = 2;
        public static final int CPU_LOADING = 10;
        public static final int CONSUMPTION_CAL = 2;
        public static final int POWER_CALCULATOR = 3;
        public static final int DETECT_SYSTEM_SLEEP = 4;
        public static final int DATA_STATUS = 10;
        public static final int CPU_STATUS = 10;
        public static final int DATA_BATTERY_REMAIN_PERIOD = 30;
    }

    public static final class TIMEUNIT {

        /**
         * Each value is how many of the named unit make the next larger one: 1000 ms per second,
         * 60 seconds per minute, 60 minutes per hour, 24 hours per day. Their product, 86,400,000
         * ms per day, fits in an int, but times 25 days it exceeds Integer.MAX_VALUE
         * (2,147,483,647), so widen to long before multiplying.
         */
        public static final int MILLISECOND = 1000;
        public static final int SECOND = 60;
        public static final int MINUTE = 60;
        public static final int HOUR = 24;
    }

    public static final class TimeChangeFeature {
        /**
         * Mutable switch that starts true, unlike DEBUG.DBG and LogToFile.ToFile, which start
         * false.
         */
        public static boolean Enable = true;
    }

    public static final class UPLOADACTION {

        public static final String PWL_C2DM_PREFERENCE = "PWL_C2DM_PREFERENCE";
        public static final String PWL_C2DM_REGISTRATION = "PWL_C2DM_REGISTRATION";
        /**
         * The value drops the PWL_ prefix of the field name: the string is "PD_CLEAR_LOG".
         */
        public static final String PWL_PD_CLEAR_LOG = "PD_CLEAR_LOG";
        public static final String PUSH_POWER_LOG = "POWER_LOG";
    }

    public static final class VIRTUALFILES {

        /**
         * Kernel file paths read as text. Opening one fails on a device that lacks that file;
         * MTK_VIRTUALFILES lists other paths for some of the same readings.
         */
        public static final String CURRENT_SCREEN_BRIGHTNESS = "/sys/class/leds/lcd-backlight/brightness";
        public static final String CPU_TEMP = "/sys/class/thermal/thermal_zone0/temp";
        public static final String BATTERY_LEVEL = "/sys/class/power_supply/battery/capacity";
        public static final String READ_BATTERY_LEVEL = "/sys/class/power_supply/battery/device/real_cap";
        public static final String BATTERY_CUR = "/sys/class/power_supply/battery/current_now";
        public static final String CHARGING_CUR = "/sys/class/power_supply/battery/input_current_max";
        public static final String CPU_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";
        public static final String CHARG_FULL_DESIGN="/sys/class/power_supply/battery/charge_full_design";
        public static final String CHARG_FULL="/sys/class/power_supply/battery/charge_full";
        public static final String CYCLE_COUNT="/sys/class/power_supply/battery/cycle_count";
        /**
         * The only path here under /proc; the others are under /sys.
         */
        public static final String DEVICE_SLEEP_TIME="/proc/powerlog";
        public static final String OTG_STATUS="/sys/class/power_supply/battery/device/otg_status";
    }

    public static final class ValueType {
        /**
         * The same text that Boolean.toString produces. Boolean.parseBoolean reads it back,
         * ignoring case and returning false for any other string.
         */
        public static final String TRUE = "true";
        public static final String FALSE = "false";
    }

    public static final class WarningCaseThreshold {
        /**
         * Fractions stored as float. 0.8f is not exact in binary, so 0.8f × 24 (PERIOD_THRESHOLD)
         * comes out near 19.2 rather than exactly 19.2, while 0.5f × 24 is exactly 12.
         */
        public static final float WARNING_PERIOD_PERCENT = 0.8f;
        public static final int PERIOD_THRESHOLD = 24;
        public static final float GPS_PERIOD_PERCENT = 0.5f;
    }

    public static final class WeightTables {

        /**
         * Weights stored as doubles: 1 for CPU temperature and 10 for each throughput kind.
         */
        public static final double CPU_TEMP = 1D;
        public static final double WIFI_THROUGHPUT = 10D;
        public static final double MOBILE_THROUGHPUT = 10D;
    }

    //statsd
    public static final class STATSD {

        /**
         * Shares its simple name with PwlConst.TAG. Inside STATSD, TAG means this class, so code
         * elsewhere must write STATSD.TAG to reach it. Each code is three letters and distinct.
         */
        public static final class TAG {
            public static final String AUDIO_STATE_CHANGED = "ASC";
            public static final String MOBILE_CONNECTION_STATE = "MCS";
            public static final String WIFI_SCAN_STATE = "WSC";
            public static final String BLE_SCAN_STATE = "BSC";
            public static final String BLUETOOTH_CONNECTION_STATE = "BCS";
            public static final String PHONE_SIGNAL_STRENGTH = "PSS";
            public static final String MOBILE_RADIO_POWER_STATE = "MRP";
            public static final String WIFI_RADIO_POWER_STATE = "WRP";
            public static final String WIFI_SIGNAL_STRENGTH = "WSS";
        }
    }

}
