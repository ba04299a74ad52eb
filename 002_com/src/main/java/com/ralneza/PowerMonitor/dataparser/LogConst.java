/*
 * Gathers the shared constants the log parser reads: separators and path pieces, section titles,
 * positions of fields within records, short tag strings, date patterns, millisecond units,
 * thresholds, and lookup sets and maps that turn short codes into names. Apart from the enum
 * accessor there is no logic here, only values fixed when the class loads. Each nested class
 * groups related values. Several index classes give the same number to different fields, because
 * each field belongs to a different record layout. The sets and maps are built once, each by an
 * anonymous subclass with an instance initializer, and every reader shares that same instance.
 */
package com.ralneza.PowerMonitor.dataparser;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import com.ralneza.Utils.PwlConst;

public class LogConst {
	public static final class SYMBOLS {
		public static final char ASTERISK = '*';
		public static final char NUMBER_SIGN = '#';
		/**
		 * Read from the JVM system properties when the class loads, so the value follows the
		 * running platform instead of being hard-coded.
		 */
		public static final String FILESPLIT = System.getProperty("file.separator");
		public static final String PATHSPLIT = System.getProperty("path.separator");
		public static final String PARENTHESES_L = "(",PARENTHESES_R = ")";
		/**
		 * The bar is escaped with a backslash because String.split takes a regular expression, and
		 * a bare "|" there would match the empty string between every pair of characters.
		 */
		public static final String VERTICAL_BAR = "\\|";
		public static final String LINE = "\n";
		public static final String SEMICOLON = ";";
		public static final String COMMA = ",";
	}
	public static class PATHNAME {
		/**
		 * Holds the same property value as SYMBOLS.FILESPLIT, so the relative folder names below
		 * end with the platform separator and can be appended straight onto a base path.
		 */
		public static final String 	SEPARATOR = System.getProperty("file.separator");
		public static final String	PWL_PATH = PwlConst.PATHNAME.APP_DIR;
		public static final String PWD_PATH = "/data/data/com.ralneza.PowerDetective/";
		public static final String	NOW_PATH = "files" + SEPARATOR,
									HISTORY_PATH = "pmix" + SEPARATOR,
									MA_PATH = "ma" + SEPARATOR;
		/**
		 * The two booleans have opposite values, so a method that takes one boolean flag can be
		 * passed either name and read clearly at the call.
		 */
		public static final boolean	IS_DIR = true,IS_ZIP = false;
	}
	public static class TAG {
		public static final String	LOG_PARSER = "LogParser",
									PROCESS_TIME = "LogProcessTime";
	}

	public static class ERROR_CODE {
		public static final int CODE_NET_ERROE = 1;
		public static final String MSG_NET_ERROE = "NetError";
	}

	/**
	 * Each constant carries a short message string that getValue returns; the message text is
	 * separate from the constant name and differs from it in case and spelling.
	 */
	public static enum ERROR {
		NORMAL("Good"),ERROR("error"),NET_ERROE("Neterror"),WL_ERROE("WLerror"),HP_ERROE("HPerror"),BG_ERROE("BGerror"),TOP_ERROE("Toperror")
		,WARNING_ERROE("Warningerror"),BAT_ERROE("Baterror");

		private final String msg;

		/**
		 * Enum constructors are implicitly private; the message is set once here and never
		 * changes.
		 */
		ERROR(String msg) {
			this.msg = msg;
		}

		public String getValue() {
			return msg;
		}
	}

	/**
	 * Section title strings; BATTERY and BATTERY2 are distinct keys, and LOG_PARSER has the same
	 * text as TAG.LOG_PARSER.
	 */
	public static class TITLE {
		public static final String
				DEVICE = "Device",
				CALL = "Call",
				DATE_CONNECTION = "DataConnection",
				SMS = "SMS",
				GPS = "GPS",
				BATTERY = "BatteryUsage",
				BATTERY2 = "BatteryUsage2",
				SIGNAL = "Signal",
				NETWORK = "Network",
				TEMP = "Temp",
				READ_FILE = "ReadFile",
				ALARM = "Alarm",
				NOTIFICATION = "Notification",
				TAG = "TAG",
				WAKE = "Wake",
				APM = "APM",
				SIM = "SIM",
				PID = "PidUsage",
				CORE = "Core",
				PROCESS_TIME = "ProcessTime",
				POWER_USAGE = "PowerUsage",
				TOP = "TopApp",
				LOG_PARSER = "LogParser",
				CPU = "CPU",
				VOLTAGE = "Voltage",
				POWER_CALCULATOR = "PowerCalculator",
				WHITELIST = "WhiteList",
				BRIGHTNESS = "Brightness",
				DOZE_STATE = "DozeState",
				PA_TEMPRTATURE = "PATemp",
				MOMENT_BATTERY_TEMP = "MomentBTemp",
				ABNORMAL = "Abnormal",
				USED_MEMORY = "UsedMemory",
				WAKEUPDB = "WakeUpDB",
				DEVICE_TIME = "DeviceTime",
				WELLNESS = "Wellness",
				APR = "APRParser",
				POWER_SAVER = "PowerSaver",
				SOS = "SOS",
				BIG_CURRENT ="BigCurrent",
				CHARGING_CURRENT = "ChargingCurrent",
				PMIC_TEMPRTATURE = "PMICTemp",
				TOTAL_MEMORY = "TotalMemory";
	}

	/**
	 * RECORD_TIME and APP_INDEX share slot 0, and POWER and TOTAL_POWER share slot 1, because they
	 * name fields of different record kinds. TLENGTH equals LENGTH_MIN, which is 2.
	 */
	public static final class BATTERY_USAGE_INDEX {
		public static final int
				RECORD_TIME = 0,
				APP_INDEX = 0,
				POWER = 1, TOTAL_POWER =  1,
				TIME1 = 2,
				TIME2 = 3,
				TIME3 = 4,
				LENGTH_MIN = 2,
				TLENGTH = LENGTH_MIN;
	}




	/**
	 * Date(0) is the epoch instant. Date is mutable, and this single instance is shared by every
	 * reference to the field.
	 */
	public static final Date NEW_DATE = new Date(0);

	/**
	 * The patterns use date-format letters, where HH is a 24-hour hour, MM is month and mm is
	 * minute.
	 */
	public static class DATE_SET {
		public static final String
				DATE_FORMAT = "HH:mm",
				DATE_FORMAT_L = "MM/dd HH:mm",
				DATE_FORMAT_M = "M/d",
				DATE_FORMAT_XL = "yyyy-MM-dd",
				DATE_FORMAT_STANDARD = "yyyy-MM-dd HH:mm:ss",
				DATE_FORMAT_STANDARD_YMD = "yyyy-MM-dd 00:00:00",
				DATE_FORMAT_XXL = "yyyyMMddHHmmss",
				DATE_FORMAT_XXXL = "yyyy/MM/dd HH:mm",
				DATE_FORMAT_XXXLL = "yyyyMMddHHmm",
				DATE_FORMAT_SS = "HH:mm:ss",
				DATE_FORMAT_YMD = "yyyyMMdd";
		/**
		 * Casting the first factor to long makes the whole chain long arithmetic. MILLI_HOUR is
		 * 3,600,000 and MILLI_DAY is 86,400,000. MILLI_MONTH counts 30 days, which is
		 * 2,592,000,000 and would overflow int, whose maximum is 2,147,483,647.
		 */
		public static final long
				MILLI_SECOND = (long) 1000,
				MILLI_MIN = MILLI_SECOND * 60,
				MILLI_HOUR =  MILLI_MIN * 60,
				MILLI_DAY = MILLI_HOUR * 24,
				MILLI_MONTH = MILLI_DAY * 30;
	}

	public static class FILENAME {
		/**
		 * The TYPE_ values are file extensions without the leading dot; the rest are base file
		 * names.
		 */
		public static final String
				TYPE_ZIP = "zip",
				TYPE_LOG = "log",
				TYPE_TXT = "txt",
				TYPE_TBL = "tbl",
				CPU_APP = "cpuLoadingTable",
				CPU_Loading = "cpuLoading",
				EVENT_APP = "topapTable",
				BOOT_DROP = "BootDrop",
				POWER_CALCULATOR = "PowerCalculator",
				WHITE_APP = "WhiteList",
				DOZE_WHITE_APP = "DozeWhiteList",
				BAT_USAGE = "batteryUsage",
				BAT_APP = "batteryAppIndex",
				ERROR_LOG = "parserError",
				EVENT_STATUS = "event",
				DEV_STATUS = "devstatus",
				DATA_STATUS = "datastatus",
				APP_TABLE = "AppTable",
				DATA_APP = "dataAppTable",
				MA_PARSER_TIME = "parser_time",
				WAKEUP_APP = "WakeUpTable",
				PID_STATUS = "PIDStatus",
				ABNORMAL_NOTIFY = "abnormalNotify",
				WAKEUP_DB = "WakeUpDB",
				PID_APP = "PIDTable";
	}

	/**
	 * Each package-name prefix has a one-character code of the same name. The codes run '0' to
	 * '3', but not in the order the prefixes are declared.
	 */
	public static final class PACKAGE_NAME_HEAD {
		public static final String
				FIHTDC = "com.fihtdc.",
				ENENWELL = "com.ralneza.",
				ANDROID = "com.android.",
				GOOGLE_ANDROID = "com.google.android.";
		public static final char
				CODE_FIHTDC = '0',
				CODE_GOOGLE_ANDROID = '1',
				CODE_ANDROID = '2',
				CODE_ENENWELL = '3';
	}

	public static final class APP_TYPE {
		public static final String
				COM = "Com",
				CPU = "Cpu",
				BAT = "Bat",
				HW = "HW",
				SYS = "Sys",
				TOP = "Top",
				DROP = "Drop",
				WHITELIST = "WhiteList",
				UID = "uid",
				TEMP = "Temp",
				PID = "Pid",
				DATA = "Data",
				WAKEUP = "WakeUp";
	}

	/**
	 * Twenty-four consecutive positions from 0 to 23, with BASE and CPU_TEMP_BOOT both at 0.
	 */
	public static final class LineSequence {
		public static final int
				BASE = 0,
				CPU_TEMP_BOOT = 0,
				CPU_TEMP = 1,
				SUB_CPU_TEMP = 2,
				BATTERY_TEMP_BOOT = 3,
				BATTERY_TEMP = 4,
				USB_CHARGING = 5,
				AC_CHARGING = 6,
				USING = 7,
				STANDBY_SLEEP = 8,
				STANDBY_AWAKE = 9,
				BOOT = 10,
				MEMORY_USAGE = 11,
				POLATION = 12,
				GPS = 13,
				GPS_LOCATING = 14,
				WIFI_ON = 15,
				WIFI = 16,
				WEAK_WIFI = 17,
				MOBILE_ON = 18,
				MOBILE = 19,
				WEAK_MOBILE = 20,
				CALL = 21,
				WEAK_SIGNAL = 22,
				BLUETOOTH_ON = 23;
	}

	public static final class PC_BOOT_INDEX {
		public static final int
				RECORD_TIME = 0,
				TAG = 1,
				BATTERY_LEVEL = 2,
				BATTERY_TEMPERATURE = 3,
				CPU_TEMPERATURE = 4,
				LENGTH = 5;
	}

	/**
	 * No constant here names index 16, but LENGTH is 23, one past DOZE_STATE, so a full record of
	 * this layout still counts that slot.
	 */
	public static final class PC_INDEX {
		public static final int
				RECORD_TIME = 0,
				ELAPSED_TIME = 1,
				BRIGHTNESS_CONSUMPTION = 2,
				CPU_TEMPERATURE = 3,
				LOCK_NAME = 4,
				WIFI_DATA_THROUGHPUT = 5,
				MOBILE_DATA_THROUGHPUT = 6,
				EXPECTED_TOTAL_CONSUMPTION = 7,
				BATTERY_LEVEL = 8,
				BATTERY_TEMPERATURE = 9,
				POWER_SAVING_STATE = 10,
				GPS_STATE = 11,
				SIGNAL_STRENGTH = 12,
				DATA_CONNECTION_TIME = 13,
				UNKNOWN = 14,
				CALL_TIMES = 15,
				CALL_STATE = 17,
				WIFI_STATE = 18,
				MOBILE_STATE = 19,
				BLUETOOTH_STATE = 20,
				USED_MEMORY = 21,
				DOZE_STATE = 22,
				LENGTH = 23;
	}

	public static final class POWER_CALCULATOR {
		public static final String
				TAG_BOOT = "BOOT",
				TAG_NEW = "NEW";
		/**
		 * A record length of 13, set apart from PC_INDEX.LENGTH, which is 23.
		 */
		public static final int DATA_LENGTH = 13;
		public static final float SLEEP_THRESHOLD = (float) 0.9;
	}

	public static final class Threshold {
		/**
		 * 600,000 equals 10 * DATE_SET.MILLI_MIN.
		 */
		public static final long WAKELOCK_TIME_MIN = 600000;
		public static final float
								PK_BATTERY_USAGE_1 = (float) 0.3,
								PK_BATTERY_USAGE_2 = (float) 0.4,
								PK_SCREEN_ON_RATE = (float) .18,
								DATA_USAGE_FREQ = (float) .85,
								GPS_FREQ = (float) .45;
		/**
		 * FILE_SIZE works out to 3,500,000 and stays within int range.
		 */
		public static final int
								PK_CPU_LOADING = 50,
								STANDBY_POWER_USAGE = 1,
								BATTERY_FAST_DROP = 7,
								BATTERY_ABN_TEMP = 10,
				                ALARM_COUNT = 150,
								FILE_SIZE = 3500 * 1000;
		/**
		 * The L suffix makes the product long: 1024 * 1024 * 50 = 52,428,800.
		 */
		public static final long PK_NETWORK_THROUGHPUT = 1024L * 1024 * 50;
	}

	public static final class VersionControl {
		/**
		 * ADD_PID_USAGE and ADD_WAKEUP_TABLE hold the same value, so any numeric comparison
		 * against one gives the same result as against the other.
		 */
		public static final int
				ADD_PID_USAGE = 5010001,
				ADD_WAKEUP_TABLE = 5010001,
				ADD_GPS2_STATE = 6002002,
				ADD_CPU_TEMP_LIST = 6004001;
	}

	public static final class ABNORMAL_NOTIFY {
		public static final int
								CODE_USER = 0,
								CODE_KERNEL = 1;
		/**
		 * These are the same characters as SYMBOLS.ASTERISK and SYMBOLS.NUMBER_SIGN, and each one
		 * is paired by name with the DECODE_ text below.
		 */
		public static final char
								CODE_MOBILE = '*',
								CODE_WIFI = '#';
		public static final String
								DECODE_MOBILE = "Mobile",
								DECODE_WIFI = "Wifi";
		public static final String 
								CASE_DATA_USAGE_FREQ= "data_usage_freq",
								CASE_GPS_FREQ= "gps_freq",
								CASE_DEVICE= "device",
								CASE_BATTERY= "battery",
								CASE_STANDBY_POWER_USAGE= "standby_power_usage",
								CASE_WAKEUP= "wakeup",
								CASE_ABNORMAL= "abnormal",
								CASE_INTERRUPT= "interrupt",
								CASE_CHARGING_SHORTAGE= "charging_shortage",
								CASE_WARNING= "warning",
								CASE_THERMAL = "thermal",
								CASE_OVER_VOLTAGE = "over_voltage",
								CASE_CHARGING_RESTRICTION = "charging_restriction",
								CASE_KERNEL_WAKELOCK = "kwakelock",
								TAG_KERNEL_WAKELOCK = "[kw]",
								TAG_IRQ_COUNT = "[irc]",
								TAG_KERNEL_WAKELOCK_COUNT = "[kwc]",
								TAG_KERNEL_WAKELOCK_TIME = "[kwt]",
								TAG_USER_WAKELOCK = "[uw]",
								TAG_USER_WAKELOCK_TIME = "[uwt]",
								TAG_END = "END",
								GARBAGE_KW = "[kw]",
								GARBAGE_EMPTY = "empty,",
								GARBAGE_END = "END\n",
								TYPE_KERNEL_WAKELOCK_COUNT = "Kernel_Wakelock_Count",
								TYPE_KERNEL_WAKELOCK_TIME = "Kernel_Wakelock_Time",
								TYPE_USER_WAKELOCK_TIME = "User_Wakelock_Time",
								TYPE_IRQ_COUNT = "IRQ_Count",
								TYPE_ABN = "Abn",
								TYPE_THROUGHPUT = "Throughput",
								TYPE_RUNNING_SERVICE = "Running_Service",
								AUDIO_FOCUS= "AudioFocus",
								NULL= "null";
	}

	public static final class DATA_STATUS_INDEX {
		/**
		 * TX and TYPE share slot 1, and RECORD_TIME and APP_INDEX share slot 0. TLENGTH works out
		 * to 3 - 1 = 2.
		 */
		public static final int
								RECORD_TIME = 0,
								APP_INDEX = 0,
								RX = 2,
								TX = 1,
								TYPE = 1,
								LENGTH = 3,
								TLENGTH = LENGTH - 1;
	}

	public static final class EVENT_STATUS_TAG {
		/**
		 * Tags are matched as whole strings, so "GL" and "GLA", or "C" and "CR", are distinct keys
		 * and not prefixes of one another.
		 */
		public static final String
								AC_CHARGING = "AC",
								SIM = "SIM",
								USB_CHARGING = "UC",
								TOTAL_MEMORY = "TM",
								CHARGING = "C",
								CORE = "Core",
								APP = "A",
								HOTSPOT = "H",
								GLANCE_MODE_SWITCH = "GL",
								GLANCE_MODE = "GLA",
								DOUBLE_TAP_SWITCH = "DT",
				                NFC = "N",
								GPS = "GPS",
				                WEL = "Wel",
								APM = "APM",
				                ABN_CHG_CR = "CR",
								ABN_CHG_CS = "CS",
								ABN_CHG_OV = "OV",
								BMS = "BMS",
								BAT = "BAT",
								SMS = "SMS",PA = "PA",PMIC = "PMIC",NOTI="NOTI",
								SOS = "SOS",
								RECEIVE_SMS = "RCVSMS",
								SEND_SMS = "SNDSMS",
								MMS = "MMS",
								RECEIVE_MMS = "RCVMMS",
								SEND_MMS = "SNDMMS";
	}

	public static final class EVENT_STATUS_INDEX {
		/**
		 * The battery fields run from BAT_FCC at 9 to BAT_TECHNOLOGY at 12. BAT_LENGTH is LENGTH +
		 * 10 = 13, one past the last battery field. LENGTH_WITH_MEMINFO is 4.
		 */
		public static final int
								RECORD_TIME = 0,
								APP_INDEX = 2,
								TAG = 1,
								TOTAL_MEMORY = 2,
								CURRENT = 2,
								BAT_VOLTAGE = 3,
								MEM_USAGE = 3,
								BAT_TEMP = 6,
								BAT_HEALTH = 8,
								BAT_FCC = 9,
								BAT_CC = 9+1,
								BAT_DC = 9+1+1,
								BAT_TECHNOLOGY = 9+1+1+1,
								LENGTH = 3,
								STATE = 2,
								BAT_LENGTH = LENGTH+10,
								LENGTH_WITH_MEMINFO = LENGTH+1,
								COUNT = 2,
								TEMP = 2;
	}

	public static final class CPU_LOADING {
		public static final String
								GARBAGE = "time,percent%index|";
	}

	public static final class PID_USAGE_INDEX {
		/**
		 * TLENGTH works out to 2 - 1 = 1.
		 */
		public static final int
								RECORD_TIME = 0,
								UID_INDEX = 0,
								PID_INDEX = 0,
								PID_CPU_USAGE = 1,
								LENGTH_MIN = 2,
								TLENGTH = LENGTH_MIN - 1;
	}






	public static final class DEVICE_STATUS_INDEX {
		public static final int
								RECORD_TIME = 0,
								TAG = 1,
								VALUE = 2,
								LENGTH = TAG + VALUE;
	}

	public static final class DEVICE_STATUS_TAG {
		public static final String
								BIG_CURRENT = "BigR",
				                BRIGHTNESS = "B";
	}

	public static final class DATA_STATUS {
		public static final String
								MOBILE = "M",
				                MOBILE_CHARGING = "MC",
				                MOBILE_EMPTY = "ME",
				                WIFI = "W",
				                WIFI_CHARGING = "WC",
								WIFI_EMPTY = "WE",
				                ROOT = "root",
				                GARBAGE = "Mobile/WiFi,Time,AppIndex,tx,rx,DA_Change_count;",
				                ANDROID_OS = "Android OS",
				                ERROR = "ERROR",
								GARBAGE2 = "Mobile/WiFi,Time,AppIndex,tx,rx,;";
	}

	public static final class GLA_STATE {
		/**
		 * Each flag is a distinct power of two, so flags can be combined with | and tested with &.
		 * All seven together sum to 127, the largest positive byte. CHK_SWITCH is 2|4|8|16|32 =
		 * 62, which leaves out GLANCE and TAP_WAKE.
		 */
		public static final byte GLANCE 			= 1,
								 MISSING_CALL		= 2,
								 UNREAD_MAIL		= 4,
								 UNREAD_MESSAGE		= 8,
								 ALARM				= 16,
								 CALENDAR			= 32,
								 TAP_WAKE			= 64,
								 CHK_SWITCH			= (byte) (MISSING_CALL | UNREAD_MAIL | UNREAD_MESSAGE | ALARM | CALENDAR);

	}

	public static final class GLA_INDEX {
		public static final int
								RECORD_TIME = 0,
                                TAG = 1,
								GLA_SWITCH = 2,
								GLA_TIME_OUT = 3;
		/**
		 * GLA_LENGTH is one past the last index, which is 4.
		 */
		public static final int GLA_LENGTH = GLA_TIME_OUT + 1;
	}

	public static final class WAKEUP_DB_TAG {
		public static final String
									CALL_DATA = "Data",
									CALL_TYPE_TBL = "TTbl",
									PACKAGE_NAME_TBL = "PTbl";
	}

	public static final class BatType {
		public static final String
								COM = "Com",
								PID = "Pid",
								APP = "Bat",
								SYS = "Sys";
	}

	/**
	 * The field is final, but the HashSet itself can still be changed. The capacity argument is
	 * only an initial size; the set grows to hold all four adds.
	 */
	public static final Set<String>
			FIH_PACKAGE_HEAD = new HashSet<String>(3) {
				{
					add(LogConst.PACKAGE_NAME_HEAD.FIHTDC);
					add("com.fih.");
					add("com.tools.runin");
					add("com.ralneza.");
				}
			},
			SELF_PACKAGE = new HashSet<String>(8) {
				{
					add("com.fihtdc.powerdetective");
					add("com.fihtdc.PowerDetective");
					add("com.fihtdc.PowerMonitor");
					add("com.fihtdc.power.uid.shared");
					add("com.ralneza.powerdetective");
					add("com.ralneza.PowerDetective");
					add("com.ralneza.PowerMonitor");
					add("com.ralneza.power.uid.shared");
				}
			};

    public static final class WHITE_LIST_TAG {
		public static final String
				BAM_WHITE_LIST = "B",
				DOZE_WHITE_LIST = "D";
    }


	/**
	 * Keys must match exactly: "E" gives EDGE, while "E0", "EA", "EB" and "EH" are separate
	 * entries. Any key not listed gets null from get.
	 */
	public static final Map<String, String>
			DataConMap = new HashMap<String, String>() {
				{
					put("N", "NONE");
					put("G", "GPRS");
					put("E", "EDGE");
					put("U", "UMTS");
					put("C", "CDMA");
					put("E0", "EVDO_0");
					put("EA", "EVDO_A");
					put("R", "1xRTT");
					put("HD", "HSDPA");
					put("HU", "HSUPA");
					put("H", "HSPA");
					put("I", "IDEN");
					put("EB", "EVDO_B");
					put("L", "LTE");
					put("EH", "EHRPD");
					put("HS", "HSPAP");
					put("O", "OTHER");
				}
			};
	/**
	 * Holds values from DataConMap, so a code is translated first and then tested. For example,
	 * "G" becomes GPRS, which is in this set, while "L" becomes LTE, which is not.
	 */
	public static final Set<String>
			WeakDataConMap = new HashSet<String>() {
				{
					add("NONE");
					add("GPRS");
					add("EDGE");
					add("OTHER");
				}
			};

	public static final class STATE {
		/**
		 * These are bit flags like GLA_STATE, so one byte can hold WEAK, ACTIVE and ON together;
		 * all three make 7.
		 */
		public static final byte
				WEAK = 1,
				ACTIVE = 2,
				ON = 4;
	}

	public static final Map<String, String>
			PowerSaverMap = new HashMap<String, String>() {
				{
					put("P", "Powersaving");
					put("C", "Cpupolicy");
					put("B", "Screenpolicy");
					put("A", "Periodicwakeup");
					put("D", "Dataconnection");
					put("S", "Smartswitch");
					put("L","Lowpowermode");
					put("Q", "QXDM");
				}
			};

	public static final class POWER_SAVER_ITEM {
		public static final String
				SWITCH = "Smartswitch",
				WAKEUP = "Periodicwakeup",
				LOW = "Lowpowermode",
				DATA = "Dataconnection",
				POWERSAVING = "Powersaving",
				CPU = "Cpupolicy",
				SCREEN = "Screenpolicy",
				QXDM = "QXDM";
	}

	public static final class ChargeCapacityType {
		public static final String
				FCCMax = "FCC_Max",
				FCCMin = "FCC_Min",
				FCCAvg = "FCC_Avg",
				DCC = "DCC",
				CASE = "FCC",
				CycleCountFirst = "CC_First",
				CycleCountFinal = "CC_Final";
	}

	public static final Set<String>
								BATTERY_COMPONENT = new HashSet<String>() {
									{
										add("Voice calls");
										add("Screen");
										add("Cell standby");
										add("WLAN");
										add("Phone idle");
										add("Flashlight");
										add("Bluetooth");
										add("bluetooth");
										add("wifi");
									}
								},
								BATTERY_SYSTEM = new HashSet<String>() {
									{
										add("tethering");
										add("root");
										add("graphics");
										add("input");
										add("log");
										add("compass");
										add("mountd");
										add("abd");
										add("install");
										add("dhcp");
										add("sdcard_rw");
										add("sdcard_pics");
										add("sdcard_av");
										add("sdcard_all");
										add("vpn");
										add("keystore");
										add("usb");
										add("drm");
										add("mdnsr");
										add("media_rw");
										add("mtp");
										add("drmprc");
										add("sdcard_r");
										add("shell");
										add("cache");
										add("diag");
										//bluetooth
										add("net_bt_admin");
										add("net_bt");
										//network
										add("inet");
										add("net_raw");
										add("net_admin");
										add("net_bw_stats");
										add("net_bw_acct");
										add("net_bt_stack");
										//qcom
										add("qcom_diag");
										add("qcom_thermal");
										//android framework
										add("misc");
										//system core
										add("package_info");
										add("logd");
										add("shared_relro");
										//other
										add("camera");
										add("gps");
										add("nfc");
										add("fm_radio");
										add("audio");
										add("media");
										add("radio");
										add("loop_radio");
										add("media_arm");
										// Adding a name that is already in a set leaves one entry,
										// so the set holds "fm_radio" once.
										add("fm_radio");
									}
								},
								BATTERY_UNKNOWN = new HashSet<String>(){
									{
										add("nobody");
										add("unused1");
										add("unused2");
										add("removeduid");
										add("clat");
									}
								};

	public static final Map<String, String>
								BATTERY_STRING_ID = new HashMap<String, String>() {
									{
										put("Voice calls","power_phone");
										put("Screen","power_screen");
										put("Cell standby","power_cell");
										put("WLAN","power_wifi");
										put("Phone idle","power_idle");
										put("Bluetooth","power_bluetooth");
										put("Flashlight","power_flashlight");
										put("Android OS", "process_kernel_label");
									}
								};

	public static final Map<String, String>
							BATTERY_STRING_CONVERT = new HashMap<String, String>() {
								{
									put("radio","Radio");
									put("nfc","NFC");
									put("media","Media");
								}
							};

	public static final Set<String>
			WHITE_LIST = new HashSet<String>() {
				{
					add("com.google.android.gms");
					add("android");
					add("Android OS");
				}
			};

	public static final Map<String,String>
							BatteryHealthMap = new HashMap<String, String>() {
								{								  //BATTERY_HEALTH_
							put("1","UNKNOWN");
							put("2","GOOD");//BatteryManager.BATTERY_HEALTH_GOOD
							put("3","OVERHEAT");
							put("4","DEAD");
							put("5","OVER_VOLTAGE");
							put("6","UNSPECIFIED_FAILURE");
						}};

}
