/*
 * Holds the in-memory results of parsing device power logs. There are static lookup tables that
 * map an index string to an AppInfo, and one static list per record kind, all but one of them a
 * SortedList that keeps records in compareTo order as add() inserts them. Constructors such as
 * BatteryUsageLog, CpuLog and UidLog.parsePidLog resolve indexes through getBatApp, getCpuApp and
 * getPidApp and skip entries they cannot find, so those tables must be filled first. Getters hand
 * out the live collections, and clear() empties every one of them while holding the class lock.
 * AbnormalInfo turns a collected AbnormalLog into a report and picks a power-killer app; the other
 * nested classes are per-record value types.
 */
package com.ralneza.PowerMonitor.dataparser;

import static com.ralneza.PowerMonitor.dataparser.LogConst.NEW_DATE;

import com.ralneza.PowerMonitor.dataparser.LogConst.ERROR;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LogProfile {
	// ---------------------------------------------

	private static HashMap<String, AppInfo> topApp  = new HashMap<String, AppInfo>();

	private static HashMap<String, AppInfo> dataApp  = new HashMap<String, AppInfo>(); // key=index, value=AppInfo
	private static HashMap<String, AppInfo> cpuApp  = new HashMap<String, AppInfo>(); // key=index, value=AppInfo
	private static HashMap<String, AppInfo> batApp  = new HashMap<String, AppInfo>(); // key=index, value=AppInfo
	private static HashMap<String, AppInfo> wakeUpApp  = new HashMap<String, AppInfo>(); // key=index, value=AppInfo
	private static HashMap<String, AppInfo> pidApp  = new HashMap<String, AppInfo>(); // key=index, value=AppInfo
	private static HashMap<String, AppInfo> whiteListApp  = new HashMap<String, AppInfo>(); // key=index, value=AppInfo

	/**
	 * One list per record kind. Most elements extend BaseLog and sort oldest first. AbnormalLog
	 * sorts by descending start time, AbnormalInfo by descending end time, and WakeUpDBLog and
	 * WhiteListInfo by name.
	 */
	private static ArrayList<DataLog> dataLogList;
	private static ArrayList<TopLog> topLogList;
	private static ArrayList<AbnormalLog> abnormalLogList;
	private static ArrayList<AbnormalInfo> abnormalInfoList;
	private static ArrayList<CpuLog> cpuLogList;
	private static ArrayList<DataConnectionLog> dataConnectionLogList;
	private static ArrayList<SignalStrengthLog> signalStrengthLogList;
	private static ArrayList<PowerSaverLog> powerSaverLogList;
	private static ArrayList<BatteryUsageLog> batteryUsageLogList;
	private static ArrayList<BatteryUsageLog2> batteryUsageLogList2;
	private static ArrayList<WhiteListInfo> whiteListInfoList;
	private static ArrayList<WhiteListInfo> dozeWhiteListInfoList;
	private static ArrayList<MemUsageLog> memUsageLogList;
	private static ArrayList<WakeUpDBLog> wakeUpDBLogList;
	private static ArrayList<DozeStateLog> dozeStateLogList;
	private static ArrayList<CallLog> callLogList;
	private static ArrayList<VoltageLog> voltageLogList;
	private static ArrayList<MomentBTempLog> momentBTempLogList;
	private static ArrayList<BrightnessLog> brightnessLogList;
	private static ArrayList<BigCurrentLog> bigCurrentLogList;
	private static ArrayList<ChargingCurrentLog> chargingCurrentLogList;
	private static ArrayList<PATempLog> paTempLogList;
	private static ArrayList<PMICTempLog> pmicTempLogList;
	private static ArrayList<PowerCalculatorInfo> pcInfoList;
	private static ArrayList<UidLog> pidLogList;
	private static ArrayList<SOSLog> sosLogList;
	private static ArrayList<NotificationLog> notiLogList;
	private static ArrayList<SMSLog> smsLogList;
	private static ArrayList<WellnessLog> welLogList;
	private static ArrayList<GPSLog> gpsLogList;
	private static ArrayList<APMLog> apmLogList;
	private static ArrayList<SIMLog> simLogList;
	private static ArrayList<CoreLog> coreLogList;
	private static ArrayList<TotalMemoryLog> totalMemoryLogList;

	/**
	 * Maps a tag code to its event list. The keys are fixed by the static block, and
	 * getTagLogList(String) returns null for any key not registered there.
	 */
	private static HashMap<String,ArrayList<TagLog>> mTagLogMap;

	// ---------------------------------------------

	static {
		// Capacity 0 only sizes the backing array, and ensureSize can grow it before a bulk load.
		// clear() empties these lists instead of replacing them, so references handed out by the
		// getters stay valid after a clear.
		dataLogList = new SortedList<DataLog>(0);
		topLogList = new SortedList<TopLog>(0);
		abnormalLogList = new SortedList<AbnormalLog>(0);
		abnormalInfoList = new SortedList<AbnormalInfo>(0);
		cpuLogList = new SortedList<CpuLog>(0);
		dataConnectionLogList = new SortedList<DataConnectionLog>(0);
		signalStrengthLogList = new SortedList<SignalStrengthLog>(0);
		powerSaverLogList = new SortedList<PowerSaverLog>(0);
		batteryUsageLogList = new SortedList<BatteryUsageLog>(0);
		batteryUsageLogList2 = new SortedList<BatteryUsageLog2>(0);
		whiteListInfoList = new SortedList<WhiteListInfo>(0);
		dozeWhiteListInfoList = new SortedList<WhiteListInfo>(0);
		memUsageLogList = new SortedList<MemUsageLog>(0);
		wakeUpDBLogList = new SortedList<WakeUpDBLog>(0);
		dozeStateLogList = new SortedList<DozeStateLog>(0);
		callLogList = new SortedList<CallLog>(0);
		voltageLogList = new SortedList<VoltageLog>(0);
		momentBTempLogList = new SortedList<MomentBTempLog>(0);
		brightnessLogList = new SortedList<BrightnessLog>(0);
		bigCurrentLogList = new SortedList<BigCurrentLog>(0);
		chargingCurrentLogList = new SortedList<ChargingCurrentLog>(0);
		paTempLogList = new SortedList<PATempLog>(0);
		pmicTempLogList = new SortedList<PMICTempLog>(0);
		// The only list not created as a SortedList, so its entries stay in the order they were
		// added.
		pcInfoList = new ArrayList<PowerCalculatorInfo>(0);
		pidLogList = new SortedList<UidLog>(0);
		sosLogList = new SortedList<SOSLog>(0);
		notiLogList = new SortedList<NotificationLog>(0);
		smsLogList = new SortedList<SMSLog>(0);
		welLogList = new SortedList<WellnessLog>(0);
		gpsLogList = new SortedList<GPSLog>(0);
		apmLogList = new SortedList<APMLog>(0);
		simLogList = new SortedList<SIMLog>(0);
		coreLogList = new SortedList<CoreLog>(0);
		totalMemoryLogList = new SortedList<TotalMemoryLog>(0);
		// LinkedHashMap preserves insertion ordering
		mTagLogMap = new LinkedHashMap<String, ArrayList<TagLog>>();

		// Fifteen tags are registered. Their order here is the order in which getTagLogList()
		// concatenates the per-tag lists.
		mTagLogMap.put("BMS",  new ArrayList<TagLog>(0));
		mTagLogMap.put("GL",  new ArrayList<TagLog>(0));
		mTagLogMap.put("DT", new ArrayList<TagLog>(0));
		mTagLogMap.put("GLA",  new ArrayList<TagLog>(0));
		mTagLogMap.put("H",  new ArrayList<TagLog>(0));
		mTagLogMap.put("N",  new ArrayList<TagLog>(0));
		mTagLogMap.put("MMS",  new ArrayList<TagLog>(0));
		mTagLogMap.put("OV",  new ArrayList<TagLog>(0));
		mTagLogMap.put("CS",  new ArrayList<TagLog>(0));
		mTagLogMap.put("CR",  new ArrayList<TagLog>(0));
		mTagLogMap.put("BAT",  new ArrayList<TagLog>(0));
		mTagLogMap.put("RCVSMS",  new ArrayList<TagLog>(0));
		mTagLogMap.put("RCVMMS",  new ArrayList<TagLog>(0));
		mTagLogMap.put("SNDSMS",  new ArrayList<TagLog>(0));
		mTagLogMap.put("SNDMMS",  new ArrayList<TagLog>(0));
	}

	// ---------------------------------------------

	public static void ensureSize(ArrayList<?> arrayList, int size) {
		// Only reserves capacity. Size and contents are unchanged, and a size at or below the
		// current capacity has no effect.
		arrayList.ensureCapacity(size);
	}

	public static void clear() {
		// Only other code that also synchronizes on LogProfile.class is held off while this runs;
		// the getters in this class take no lock.
		synchronized(LogProfile.class) {

			// The AppInfo tables are emptied first. HashMap has no trimToSize, so their bucket
			// arrays keep their current size.
			topApp.clear();
			dataApp.clear();
			cpuApp.clear();
			batApp.clear();
			wakeUpApp.clear();
			pidApp.clear();
			whiteListApp.clear();

			// All 34 record lists are emptied, including pcInfoList and the doze and whitelist
			// lists.
			dataLogList.clear();
			topLogList.clear();
			abnormalLogList.clear();
			abnormalInfoList.clear();
			cpuLogList.clear();
			dataConnectionLogList.clear();
			signalStrengthLogList.clear();
			powerSaverLogList.clear();
			batteryUsageLogList.clear();
			batteryUsageLogList2.clear();
			voltageLogList.clear();
			momentBTempLogList.clear();
			brightnessLogList.clear();
			bigCurrentLogList.clear();
			chargingCurrentLogList.clear();
			paTempLogList.clear();
			pmicTempLogList.clear();
			callLogList.clear();
			pcInfoList.clear();
			pidLogList.clear();
			sosLogList.clear();
			notiLogList.clear();
			smsLogList.clear();
			welLogList.clear();
			gpsLogList.clear();
			apmLogList.clear();
			simLogList.clear();
			coreLogList.clear();
			memUsageLogList.clear();
			wakeUpDBLogList.clear();
			dozeStateLogList.clear();
			totalMemoryLogList.clear();
			whiteListInfoList.clear();
			dozeWhiteListInfoList.clear();

			// freed
			dataLogList.trimToSize();
			topLogList.trimToSize();
			abnormalLogList.trimToSize();
			abnormalInfoList.trimToSize();
			cpuLogList.trimToSize();
			dataConnectionLogList.trimToSize();
			signalStrengthLogList.trimToSize();
			powerSaverLogList.trimToSize();
			batteryUsageLogList.trimToSize();
			batteryUsageLogList2.trimToSize();
			whiteListInfoList.trimToSize();
			dozeWhiteListInfoList.trimToSize();
			memUsageLogList.trimToSize();
			totalMemoryLogList.trimToSize();
			wakeUpDBLogList.trimToSize();
			dozeStateLogList.trimToSize();
			voltageLogList.trimToSize();
			momentBTempLogList.trimToSize();
			brightnessLogList.trimToSize();
			bigCurrentLogList.trimToSize();
			chargingCurrentLogList.trimToSize();
			paTempLogList.trimToSize();
			pmicTempLogList.trimToSize();
			callLogList.trimToSize();
			pcInfoList.trimToSize();
			pidLogList.trimToSize();
			sosLogList.trimToSize();
			notiLogList.trimToSize();
			smsLogList.trimToSize();
			welLogList.trimToSize();
			gpsLogList.trimToSize();
			apmLogList.trimToSize();
			simLogList.trimToSize();
			coreLogList.trimToSize();

			// Tag lists are emptied and trimmed, but their keys remain, so getTagLogList(key)
			// still returns a list, now empty, for each registered tag.
			if(!mTagLogMap.isEmpty()) {
				for(ArrayList<TagLog> list: mTagLogMap.values()) {
					list.clear();
					list.trimToSize();
				}
			}
		}
	}

	// ---------------------------------------------

	public static HashMap<String, AppInfo> getBatApp() {
		// The getters return the live static collections, not copies, so a caller that adds to or
		// clears one changes the shared state directly.
		return batApp;
	}

	public static ArrayList<APMLog> getAPMLogList() {
		return apmLogList;
	}

	public static ArrayList<AbnormalInfo> getAbnormalInfoList() {
		return abnormalInfoList;
	}

	public static ArrayList<AbnormalLog> getAbnormalLogList() {
		return abnormalLogList;
	}

	public static ArrayList<BatteryUsageLog> getBatteryUsageLogList() {
		return batteryUsageLogList;
	}

	public static ArrayList<BatteryUsageLog2> getBatteryUsageLogList2() {
		return batteryUsageLogList2;
	}

	public static ArrayList<BigCurrentLog> getBigCurrentLogList() {
		return bigCurrentLogList;
	}

	public static ArrayList<BrightnessLog> getBrightnessLogList() {
		return brightnessLogList;
	}

	public static ArrayList<CallLog> getCallLogList() {
		return callLogList;
	}

	public static ArrayList<ChargingCurrentLog> getChargingCurrentLogList() {
		return chargingCurrentLogList;
	}

	public static ArrayList<CoreLog> getCoreLogList() {
		return coreLogList;
	}

	public static HashMap<String, AppInfo> getCpuApp() {
		return cpuApp;
	}

	public static ArrayList<CpuLog> getCpuLogList() {
		return cpuLogList;
	}

	public static HashMap<String, AppInfo> getDataApp() {
		return dataApp;
	}

	public static ArrayList<DataConnectionLog> getDataConnectionLogList() {
		return dataConnectionLogList;
	}

	public static ArrayList<DataLog> getDataLogList() {
		return dataLogList;
	}

	public static ArrayList<DozeStateLog> getDozeStateLogList() {
		return dozeStateLogList;
	}

	public static ArrayList<WhiteListInfo> getDozeWhiteListInfoList() {
		return dozeWhiteListInfoList;
	}

	public static ArrayList<GPSLog> getGPSLogList() {
		return gpsLogList;
	}

	public static ArrayList<MemUsageLog> getMemUsageLogList() {
		return memUsageLogList;
	}

	public static ArrayList<MomentBTempLog> getMomentBTempLogList() {
		return momentBTempLogList;
	}

	public static ArrayList<NotificationLog> getNotificationLogList() {
		return notiLogList;
	}

	public static ArrayList<PATempLog> getPATempLogList() {
		return paTempLogList;
	}

	public static ArrayList<PMICTempLog> getPMICTempLogList() {
		return pmicTempLogList;
	}

	public static ArrayList<PowerCalculatorInfo> getPcInfoList() {
		return pcInfoList;
	}

	public static HashMap<String, AppInfo> getPidApp() {
		return pidApp;
	}

	public static ArrayList<UidLog> getPidLogList() {
		return pidLogList;
	}

	public static ArrayList<PowerSaverLog> getPowerSaverLogList() {
		return powerSaverLogList;
	}

	public static ArrayList<SIMLog> getSIMLogList() {
		return simLogList;
	}

	public static ArrayList<SMSLog> getSMSLogList() {
		return smsLogList;
	}

	public static ArrayList<SOSLog> getSOSLogList() {
		return sosLogList;
	}

	public static ArrayList<SignalStrengthLog> getSignalStrengthLogList() {
		return signalStrengthLogList;
	}

	public static ArrayList<TagLog> getTagLogList() {
		// Builds a new list on each call by appending each tag's list in registration order. The
		// result is grouped by tag, not sorted by time, and changing it leaves the stored lists
		// alone, though the TagLog elements themselves are shared.
		ArrayList<TagLog> result = new ArrayList<TagLog>();

		for(ArrayList<TagLog> list: mTagLogMap.values()) {
			result.addAll(list);
		}
		return result;
	}

	public static ArrayList<TagLog> getTagLogList(String key) {
		// Returns the stored list itself, or null when key was not registered in the static block.
		return mTagLogMap.get(key);
	}

	public static HashMap<String, AppInfo> getTopApp() {
		return topApp;
	}

	public static ArrayList<TopLog> getTopLogList() {
		return topLogList;
	}

	public static ArrayList<TotalMemoryLog> getTotalMemoryLogList() {
		return totalMemoryLogList;
	}

	public static ArrayList<VoltageLog> getVoltageLogList() {
		return voltageLogList;
	}

	public static HashMap<String, AppInfo> getWakeUpApp() {
		return wakeUpApp;
	}

	public static ArrayList<WakeUpDBLog> getWakeUpDBLogList() {
		return wakeUpDBLogList;
	}

	public static ArrayList<WellnessLog> getWellnessLogList() {
		return welLogList;
	}

	public static HashMap<String, AppInfo> getWhiteListApp() {
		return whiteListApp;
	}

	public static ArrayList<WhiteListInfo> getWhiteListInfoList() {
		return whiteListInfoList;
	}

	// ---------------------------------------------

	public static class AbnormalChargingTagLog extends TagLog<Boolean> {

		/**
		 * Only the exact string "1" gives true and any other flag gives false; a null flag throws
		 * NullPointerException from equals. The result goes into value, and status stays "None".
		 */
		public AbnormalChargingTagLog(String tag, Date recordTime, String flag) {
			this.tag = tag;
			this.recordTime = recordTime;

			if(flag.equals("1")) {
				this.value = true;
			} else {
				this.value = false;
			}
		}
	}

	/**
	 * Report built either from an AbnormalLog or from a single measurement over a span. If a time
	 * is the NEW_DATE sentinel or the span exceeds 48 hours, error becomes ERROR and the
	 * constructor returns with most fields unset.
	 */
	public static class AbnormalInfo extends BaseInfo
	implements Comparable<AbnormalInfo> {
		/**
		 * compareTo and toString dereference these. The Date-based constructors assign them only
		 * after the span checks pass.
		 */
		private Date startTime;
		private Date endTime;
		/**
		 * Selects which analysis runs. "abnormal" and "thermal" drive the power-killer search and
		 * network totals, and "battery" drives initBatteryCase. getPowerKiller returns the
		 * matching field for "wakeup" and "data_usage_freq". "warning", "kwakelock" and
		 * "interrupt" decide which AbnormalLog collections are copied.
		 */
		private String caseType;
		private Double value;

		/**
		 * Every constructor creates this before any early return, so getTotalNetworkInfo never
		 * returns null. Its counters are filled only by initTotalNetwork.
		 */
		private NetworkInfo totalNetworkInfo;
		/**
		 * One AppInfo shared by the totals of every AbnormalInfo, so changing its name or type
		 * changes all of them.
		 */
		private static final AppInfo TOTAL_NETWORK;
		static {
			TOTAL_NETWORK = new AppInfo("Total Network");
			TOTAL_NETWORK.setType("Data");
		}

		private AppInfo abnTemp = null; // Temperature Abnormal
		private AppInfo fastDrop = null; // Battery Fast drop

		/**
		 * Only the AbnormalLog constructor assigns appList. initBatteryCase, getBGThroughput and
		 * getBGservice iterate it, so they need an instance built that way.
		 */
		private List<AdvAppInfo> appList;
		/**
		 * Copied only for case types "warning" and "kwakelock" and null otherwise; interruptSet is
		 * copied only for "interrupt".
		 */
		private Map<String, LinkedHashSet<WakelockInfo>> wakelockMap;
		private Set<UsageInfo<Integer>> interruptSet;

		/**
		 * Set by the AbnormalLog constructor or by setTempStatus; the temperature getters
		 * dereference it directly.
		 */
		private TempStatus tempStatus;
		private List<CpuLog> cpuList;
		private HashMap<String, NetworkInfo> networkList;
		private HashMap<String, TopInfo> topList;

		private HashMap<String, BatteryUsageInfo2> batteryList;
		/**
		 * The constructor fills at most one of batteryUsageNo1, cpuLoadingNo1 and dataUsageNo1,
		 * because checkPowerKiller stops at the first check that succeeds. wakeUpFrequently and
		 * dataUsageFrequently are filled only by their own constructors.
		 */
		private AdvAppInfo batteryUsageNo1 = null;
		private AdvAppInfo cpuLoadingNo1 = null;
		private AdvAppInfo dataUsageNo1 = null;
		private AdvAppInfo wakeUpFrequently = null;
		private AdvAppInfo dataUsageFrequently = null;

		private PowerCalculatorInfo startPc = null; // power calculator
		private PowerCalculatorInfo endPc = null;

		private boolean audioFocus = false;

		// ---------------------------------------------

		@Override
		public String toString() {
			// Formats both ends with LogUtils.sdfSTD, so startTime and endTime must be set.
			final String START_STR = LogUtils.sdfSTD.format(startTime);
			final String END_STR = LogUtils.sdfSTD.format(endTime);

			StringBuilder builder = new StringBuilder();
			builder.append("caseType=").append(caseType)
			.append(" startTime=").append(START_STR)
			.append(" endTime=").append(END_STR);

			return builder.toString();
		}

		// power killer against users

		public static final AppInfo ANDROID_SYSTEM =  new AppInfo("Android system");
		static {
			// Static initializers run in textual order, so the type is set before
			// ADV_ANDROID_SYSTEM below wraps this instance.
			ANDROID_SYSTEM.setType("Bat");
		}

		/**
		 * Fallback result of getPowerKiller. getPowerKiller compares the battery candidate to
		 * ANDROID_SYSTEM with AppInfo.equals (name, type and version), not identity.
		 */
		public static final AdvAppInfo ADV_ANDROID_SYSTEM =  new AdvAppInfo(ANDROID_SYSTEM);

		/**
		 * Validates the span, then copies the AbnormalLog's collections by reference. After that
		 * it runs the power-killer search, the battery-case analysis and the network totals, in
		 * that order. The copies must come first because those steps read the copied fields.
		 */
		public AbnormalInfo(AbnormalLog abnormalLog) {

			totalNetworkInfo = new NetworkInfo(TOTAL_NETWORK);

			startTime = abnormalLog.getStartTime();
			endTime = abnormalLog.getEndTime();

			// Identity comparison: only the shared NEW_DATE sentinel, an unset time, is rejected,
			// and an equal but distinct Date passes. On this and the next early return caseType
			// stays null, so check getError() before calling any method that tests caseType.
			if(startTime == NEW_DATE || endTime == NEW_DATE) {
				this.error = ERROR.ERROR;
				return;
			}

			// reject spans longer than 48 hours
			if(endTime.getTime() - startTime.getTime() > 1000*60*60*48) {
				this.error = ERROR.ERROR;
				return;
			}

			caseType = abnormalLog.getCaseType();

			appList = abnormalLog.getAppList();

			// special CaseType
			if(caseType.equals("warning") || caseType.equals("kwakelock")) {
				wakelockMap = abnormalLog.getWakelockMap();
			}

			if(caseType.equals("interrupt")) {
				interruptSet = abnormalLog.getInterruptSet();
			}

			cpuList = abnormalLog.getCpuList();
			networkList = abnormalLog.getNetworkList();
			topList = abnormalLog.getTopList();
			tempStatus = abnormalLog.getTempStatus();
			batteryList = abnormalLog.getBatteryList();

			startPc = abnormalLog.getStartPc();
			endPc = abnormalLog.getEndPc();

			// The search works only for "abnormal" and "thermal" and the battery analysis only for
			// "battery", so for one case type at most one of them does anything. initBatteryCase
			// may set ERROR and return, and initTotalNetwork and the audioFocus copy still run
			// after it.
			checkPowerKiller();
			initBatteryCase();

			initTotalNetwork();
			audioFocus = abnormalLog.getAudioFocus();
		}

		/**
		 * Takes its times from two power-calculator snapshots, which must both be non-null, and
		 * wraps the given NetworkInfo as dataUsageFrequently. appList, tempStatus and the other
		 * AbnormalLog collections stay null on this path.
		 */
		public AbnormalInfo(String caseType, NetworkInfo networkInfo, PowerCalculatorInfo startPc, PowerCalculatorInfo endPc) {

			totalNetworkInfo = new NetworkInfo(TOTAL_NETWORK);

			// The snapshots are read for their times but stored only after both checks pass. A
			// rejected instance therefore returns -1 from the battery level and temperature
			// getters.
			this.startPc = null;        this.endPc = null;       startTime = startPc.getRecordTime();        endTime = endPc.getRecordTime();         if(startTime == NEW_DATE || endTime == NEW_DATE) {
				this.error = ERROR.ERROR;
				return;
			}

			// reject spans longer than 48 hours
			if(endTime.getTime() - startTime.getTime() > 1000*60*60*48) {
				this.error = ERROR.ERROR;
				return;
			}

			this.caseType = caseType;
			this.startPc = startPc;       this.endPc = endPc;
			dataUsageFrequently = new AdvAppInfo(networkInfo.getAppInfo());
			dataUsageFrequently.setNetworkInfo(networkInfo);
		}

		/**
		 * Same validation as the network variant. The given WakeUpInfo becomes wakeUpFrequently,
		 * which getPowerKiller returns for case type "wakeup".
		 */
		public AbnormalInfo(String caseType, WakeUpInfo wakeUpInfo, PowerCalculatorInfo startPc, PowerCalculatorInfo endPc) {

			totalNetworkInfo = new NetworkInfo(TOTAL_NETWORK);

			this.startPc = null;        this.endPc = null;       startTime = startPc.getRecordTime();        endTime = endPc.getRecordTime();         if(startTime == NEW_DATE || endTime == NEW_DATE) {
				this.error = ERROR.ERROR;
				return;
			}

			// Same 172,800,000 ms limit as the other constructors.
			if(endTime.getTime() - startTime.getTime() > 1000*60*60*48) {
				this.error = ERROR.ERROR;
				return;
			}

			this.caseType = caseType;
			this.startPc = startPc;       this.endPc = endPc;
			wakeUpFrequently = new AdvAppInfo(wakeUpInfo.getAppInfo());
			wakeUpFrequently.setWakeUpInfo(wakeUpInfo);
		}

		/**
		 * Records one measured value over the span between two snapshots. Like the snapshots,
		 * value is stored only when the checks pass, so a rejected instance returns null from
		 * getValue.
		 */
		public AbnormalInfo(String caseType, Double value, PowerCalculatorInfo startPc, PowerCalculatorInfo endPc) {

			totalNetworkInfo = new NetworkInfo(TOTAL_NETWORK);

			this.startPc = null;        this.endPc = null;        this.value = null;         startTime = startPc.getRecordTime();        endTime = endPc.getRecordTime();         if(startTime == NEW_DATE || endTime == NEW_DATE) {
				this.error = ERROR.ERROR;
				return;
			}

			if(endTime.getTime() - startTime.getTime() > 1000*60*60*48) {
				this.error = ERROR.ERROR;
				return;
			}

			this.caseType = caseType;
			this.startPc = startPc;
			this.endPc = endPc;
			this.value = value;
		}

		/**
		 * No snapshots here, so the battery getters return -1. startTime and endTime are assigned
		 * only after the checks, so a rejected instance has null times and must not be sorted or
		 * printed.
		 */
		public AbnormalInfo(String caseType, Double value, Date startTime, Date endTime) {

			totalNetworkInfo = new NetworkInfo(TOTAL_NETWORK);

			startPc = null;
			endPc = null;
			this.value = null;

			if(startTime == NEW_DATE || endTime == NEW_DATE) {
				this.error = ERROR.ERROR;
				return;
			}

			if(endTime.getTime() - startTime.getTime() > 1000*60*60*48) {
				this.error = ERROR.ERROR;
				return;
			}

			this.caseType = caseType;
			this.value = value;
			this.startTime = startTime;     this.endTime = endTime;
		}

		/**
		 * Case-type-only variant: value stays null and, as above, the times are kept only when the
		 * span is valid.
		 */
		public AbnormalInfo(String caseType, Date startTime, Date endTime) {

			totalNetworkInfo = new NetworkInfo(TOTAL_NETWORK);

			startPc = null;            endPc = null;            value = null;

			if(startTime == NEW_DATE || endTime == NEW_DATE) {
				this.error = ERROR.ERROR;
				return;
			}

			if(endTime.getTime() - startTime.getTime() > 1000*60*60*48) {
				this.error = ERROR.ERROR;
				return;
			}

			this.caseType = caseType;
			this.startTime = startTime;  this.endTime = endTime;
		}

		// ---------------------------------------------

		/*
		BatteryInfo: These Apps should stop running in background.
					(Power Killer against Users)
		*/

		// 1. Battery Killer
		private boolean checkBatteryUsage() {
			// Condition1. first entry of the battery usage list, percent >= 30%
			// Condition2. app.name.indexOf(".")!=-1
			// Condition3. app screen on time >= 18% of the interval
			// Condition4. percent >= 40% bypasses Condition3
			if(!caseType.equals("abnormal")
			&& !caseType.equals("thermal")) {
				return false;
			}

			// Battery Usage Statistics: integrated
			if(batteryList == null || batteryList.size()==0) { // check size ==0
				return false;
			}

			// Takes the first entry in the map's iteration order and treats it as the top
			// consumer, so the map must yield that entry first; a LinkedHashMap filled largest
			// first does this.
			BatteryUsageInfo2 batteryMax = (BatteryUsageInfo2)batteryList.values().toArray()[0];

			if(batteryMax==null || batteryMax.getName()==null) {
				return false;
			}

			// percent is a fraction here, with 0.30f meaning 30%. A name without a dot fails, so
			// "a.b" can pass while "Screen" cannot. From here on percent is at least 0.30.
			if(batteryMax.getName().indexOf(".")==-1 || batteryMax.getPercent() < 0.30f) {
				return false;
			}

			// get screen on time from topList
			if(topList != null) {
				TopInfo topInfo = topList.get(batteryMax.getName());

				if(topInfo != null) {

					// This is the length of the whole span in milliseconds, and screenOnRate is
					// the app's foreground time divided by it. Example: a 1-hour span (3,600,000
					// ms) with 720,000 ms of top time gives 0.2, which meets 0.18. A zero span
					// with no top time gives NaN, which fails this test and falls to the 40%
					// branch.
					long screenOnTime = endTime.getTime() - startTime.getTime();
					long screenOnTimeTop = topInfo.getScreenOnTime();

					float screenOnRate = (float)screenOnTimeTop / (float)screenOnTime;

					if(screenOnRate >= 0.18f) {
						batteryUsageNo1 = new AdvAppInfo(batteryMax.getAppInfo());
						batteryUsageNo1.setBatteryUsageInfo(batteryMax);
						batteryUsageNo1.setTopInfo(topInfo);

						NetworkInfo network = networkList.get(batteryUsageNo1.getName());
						if(network != null) {
							batteryUsageNo1.setNetworkInfo(network);
						}

						Debug.Log("Abnormal", "batteryUsageNo1: "+batteryUsageNo1
						          +" percent="+batteryMax.getPercent()+" screenOnRate="+screenOnRate);

						return true;

						// Condition4. percent >= 40% bypasses Condition3
					} else if(batteryMax.getPercent() >= 0.40f) {
						// Example: percent 0.45 with screenOnRate 0.10 still selects the app here,
						// while percent 0.35 with the same rate returns false.
						batteryUsageNo1 = new AdvAppInfo(batteryMax.getAppInfo());
						batteryUsageNo1.setBatteryUsageInfo(batteryMax);
						batteryUsageNo1.setTopInfo(topInfo);

						NetworkInfo network = networkList.get(batteryUsageNo1.getName());
						if(network != null) {
							batteryUsageNo1.setNetworkInfo(network);
						}

						Debug.Log("Abnormal", "batteryUsageNo1: "+batteryUsageNo1
						          +" percent="+batteryMax.getPercent()+" screenOnRate="+screenOnRate);

						return true;

					} else {
						return false;
					}

				} else { // can't find from top statistics/log
					// No top record for the app, so screen time cannot be checked and the percent
					// alone decides; the earlier check already guaranteed at least 0.30.
					if(batteryMax.getPercent() >= 0.30f) {
						batteryUsageNo1 = new AdvAppInfo(batteryMax.getAppInfo());
						batteryUsageNo1.setBatteryUsageInfo(batteryMax);

						NetworkInfo network = networkList.get(batteryUsageNo1.getName());
						if(network != null) {
							batteryUsageNo1.setNetworkInfo(network);
						}

						Debug.Log("Abnormal", "batteryUsageNo1: "+batteryUsageNo1
						          +" percent="+batteryMax.getPercent());

						return true; // final result
					} else {
						return false; // final result
					}
				}

				// topList == null
			} else if(batteryMax.getPercent() >= 0.30f) {
				// Same result as the missing-top-entry branch: only the percent, already at least
				// 0.30, is used.
				batteryUsageNo1 = new AdvAppInfo(batteryMax.getAppInfo());
				batteryUsageNo1.setBatteryUsageInfo(batteryMax);

				NetworkInfo network = networkList.get(batteryUsageNo1.getName());
				if(network != null) {
					batteryUsageNo1.setNetworkInfo(network);
				}

				Debug.Log("Abnormal", "batteryUsageNo1: "+batteryUsageNo1
				          +" percent="+batteryMax.getPercent());

				return true; // final result
			} else {
				return false; // final result
			}
		}

		// 2. CPU Killer: app with the highest average cpu loading
		private boolean checkCpuLoading() {
			// Runs only for "thermal", and checkPowerKiller calls it last, after the battery and
			// data checks have failed.
			if(!caseType.equals("thermal")) {
				return false;
			}

			if(cpuList == null || cpuList.size()==0) {
				return false;
			}

			// number of counted samples
			float totalCpuCount = 0f;

			// condition. if(app.name.indexOf(".")==-1) FILTER

			Map<String, ApCount> freqMap = new HashMap<String, ApCount>();

			// Each CpuLog is one sample and only its first CpuInfo is counted, so each sample's
			// getCpuList() must be non-empty. Names without a dot are skipped before counting, so
			// totalCpuCount covers only the samples that reach the map.
			for(CpuLog cpuLog:  cpuList) {
				List<CpuInfo> cpuInfoList = cpuLog.getCpuList();

				CpuInfo cpuInfo = cpuInfoList.get(0);

				AppInfo appInfo = cpuInfo.getAppInfo();

				// NAME is captured before the rename below, so the map key keeps the original
				// name. The rename changes the AppInfo shared with the cpuApp table, and with it
				// every record holding that instance.
				final String NAME = appInfo.getName();

				// condition for other.pkg
				if(NAME.indexOf(".")==-1) { // Android System ...
					continue;
				}

				if(NAME.contains("kworker")) { // unify PID
					appInfo.setName("system");

				} else if(NAME.equals("system_server")
				          && NAME.startsWith("kworker")){
					appInfo.setName("system/Android OS");
				}

				// Per name, accumulates the sample count and the summed loading; the next loop
				// turns these into averages.
				if(freqMap.containsKey(NAME)) {
					ApCount apCount = freqMap.get(NAME);
					apCount.count     += 1;
					apCount.loading += cpuInfo.getLoading();
				} else {
					ApCount apCount = new ApCount();
					apCount.appInfo = appInfo;
					apCount.count = 1;

					apCount.loading = cpuInfo.getLoading();
					freqMap.put(NAME, apCount);
				}

				totalCpuCount += 1f;
			} // for

			ApCount cpuMax = null; // loading max

			for(ApCount apCount: freqMap.values()) {
				// freq is the app's share of counted samples: 3 of 12 samples gives 0.25.
				apCount.freq = (float)apCount.count / totalCpuCount;

				// Picks the highest average loading, and on a tie keeps whichever came first in
				// HashMap order. Example: one sample of 90 beats three samples of 40 (sum 120).
				if(cpuMax == null) {
					cpuMax = apCount;
				} else if((float)apCount.loading / apCount.count > (float)cpuMax.loading / cpuMax.count) {
					cpuMax = apCount; // higher loading
				}
			}

			// condition. average cpuLoading > 50%
			if(cpuMax != null) {
				// Replaces the sum with the average, truncated to int: 200 over 3 samples gives
				// 66. The test below is strict, so an average of exactly 50 does not qualify.
				cpuMax.loading = (int)((float)cpuMax.loading / (float)cpuMax.count);

				final float CPU_LOADING_THRESHOLD = 50f;

				if(cpuMax.loading > CPU_LOADING_THRESHOLD) {
					cpuLoadingNo1 = new AdvAppInfo(cpuMax.appInfo);

					NetworkInfo network = networkList.get(cpuLoadingNo1.getName());
					if(network != null) {
						cpuLoadingNo1.setNetworkInfo(network);
					}

					Debug.Log("Abnormal", "cpuLoadingNo1: "+cpuLoadingNo1);

					return true;
				}
			}

			return false;
		}

		// 3. Data Usage
		private boolean checkDataUsage() {
			// Runs only for "thermal". Like checkBatteryUsage, it takes the first entry in the
			// map's iteration order as the candidate.
			if(!caseType.equals("thermal")) {
				return false;
			}

			// Data Usage Statistics
			if(networkList == null || networkList.size()==0) {
				return false;
			}

			NetworkInfo networkMax = (NetworkInfo)networkList.values().toArray()[0];

			if(networkMax==null || networkMax.getName()==null) {
				return false;
			}

			// condition. if(app.name.indexOf(".")==-1) FILTER
			if(networkMax.getName().indexOf(".")==-1) {
				return false;
			}

			// condition. total data usage >= 50MB
			if(networkMax.getTotal() >= 50*1024*1024) { // 50MB bytes
				dataUsageNo1 = new AdvAppInfo(networkMax.getAppInfo());
				dataUsageNo1.setNetworkInfo(networkMax);
			} else {
				return false;
			}

			Debug.Log("Abnormal", "dataUsageNo1: "+dataUsageNo1);

			return true;
		}

		// ---------------------------------------------

		private void checkPowerKiller() { // get resultset
			// Tries battery share, then data volume, then CPU loading, and stops at the first that
			// succeeds. For "abnormal" only the battery check can succeed, because the other two
			// require "thermal".
			if(!caseType.equals("abnormal")
			&& !caseType.equals("thermal")) {
				return;
			}

			Debug.Log("Abnormal", "checkPowerKiller("+caseType+","+LogUtils.date2String(startTime)+","+LogUtils.date2String(endTime)+")");

			if(checkBatteryUsage()) { // condition1
				return;
			}

			if(checkDataUsage()) { // condition2
				return;
			}

			checkCpuLoading(); // condition3
		}

		/**
		 * Scans appList for "Abn" entries whose name is a marker letter followed by a digit or
		 * sign, such as "T+12" or "B-3". The change itself is computed from the two snapshots, not
		 * read from the name. Any failed check sets ERROR and ends the scan. A passing entry sets
		 * abnTemp or fastDrop, and a later matching entry can overwrite it.
		 */
		private void initBatteryCase() {
			// parse to get batteryCase
			if(!caseType.equals("battery")) {
				return;
			}

			for(AdvAppInfo app: this.appList) {
				if(!app.getType().equals("Abn")) {
					continue;
				}

				String name = app.getName();

				if(name.length()<=1) {
					continue;
				}

				if(!((name.charAt(1)>='0' && name.charAt(1)<='9')
				|| name.charAt(1)=='+' || name.charAt(1)=='-')) {
					continue;
				}

				char firstChar = name.charAt(0);

				if(firstChar == 'T') { // temperature
					try{
						if(endPc.isBootNew() || startPc.isBootNew()) {
							this.error = ERROR.ERROR;
							return;
						}

						// reject durations longer than 5 minutes
						if(!endPc.isBootNew() && !startPc.isBootNew()
						&& endPc.getRecordTime().getTime()-startPc.getRecordTime().getTime() > 1000*60*5) {
							this.error = ERROR.ERROR;
							return;
						}

						// End minus start, tested by absolute value, so a fall of 10 counts like a
						// rise. The span limit above is 300,000 ms (five minutes). Example: 31.0
						// to 42.5 gives 11.5 and is stored as the name "11.5"; 31.0 to 38.0 gives
						// 7.0 and the entry is skipped.
						float deltaTemp = endPc.getBatteryTemperature() - startPc.getBatteryTemperature(); //dec

						// delta > 10C
						if(Math.abs(deltaTemp) < 10f) {
							continue;
						}

						abnTemp = new AppInfo(String.valueOf(deltaTemp));
						abnTemp.setType("Temp");

					} catch(Exception e) {
						// Any runtime failure, such as a null snapshot, clears the result and
						// marks the instance as an error instead of propagating.
						this.abnTemp = null;

						this.error = ERROR.ERROR;
						return;
					}

				} else if(firstChar == 'B') { // battery level
					try{
						if(endPc.isBootNew() || startPc.isBootNew()) {
							this.error = ERROR.ERROR;
							return;
						}

						// deltaLevel is negative when the level fell. For spans over five minutes,
						// minute truncates (10.5 minutes gives 10) and dropPerMinute flips the
						// sign. Example: 80 to 60 over 10 minutes gives 2 per minute and passes,
						// while 80 to 72 gives 0.8 and sets ERROR. Spans of five minutes or less
						// skip the rate test.
						float deltaLevel = endPc.getBatteryLevel() - startPc.getBatteryLevel(); //dec

						// avg < 1 drop per minute over more than 5 minutes
						if(!endPc.isBootNew() && !startPc.isBootNew()) {
							long deltaTime = endPc.getRecordTime().getTime()-startPc.getRecordTime().getTime();

							// deltaTime > 5-minute
							if(deltaTime > 1000*60*5) {
								long minute = deltaTime/(1000*60);
								float dropPerMinute = (deltaLevel/minute)*(-1);

								if(dropPerMinute <= 1) {
									this.error = ERROR.ERROR;
									return;
								}
							}
						}

						// only detect super fast drop
						if(Math.abs(deltaLevel) < 7f) { // delta > 7%
							continue;
						}

						// String.valueOf on the float gives names such as "-20.0"; a change of -5
						// was already skipped by the 7-point threshold.
						fastDrop = new AppInfo(String.valueOf(deltaLevel));
						fastDrop.setType("Drop");

					} catch(Exception e) {
						// As in the temperature branch, any exception clears the result and marks
						// the whole instance as an error.
						this.fastDrop = null;

						this.error = ERROR.ERROR;
						return;
					}
				}
			}
		}

		/**
		 * Adds the four counters of each entry in networkList to totalNetworkInfo. The totals
		 * start at zero in a fresh NetworkInfo, so one call per instance gives the plain sum.
		 */
		private void initTotalNetwork() {
			if(caseType.equals("abnormal")
			|| caseType.equals("thermal")) {

				if(networkList == null || networkList.size() <= 0) {
					return ;
				}

				for(NetworkInfo networkInfo: networkList.values()) {
					long m_tx = networkInfo.getM_tx();
					long w_tx = networkInfo.getW_tx();
					long m_rx = networkInfo.getM_rx();
					long w_rx = networkInfo.getW_rx();

					long important_m_tx = totalNetworkInfo.getM_tx();
					long important_w_tx = totalNetworkInfo.getW_tx();
					long important_m_rx = totalNetworkInfo.getM_rx();
					long important_w_rx = totalNetworkInfo.getW_rx();

					totalNetworkInfo.setM_rx(m_rx + important_m_rx);
					totalNetworkInfo.setM_tx(m_tx + important_m_tx);
					totalNetworkInfo.setW_rx(w_rx + important_w_rx);
					totalNetworkInfo.setW_tx(w_tx + important_w_tx);
				}

				totalNetworkInfo.setFreq(1f); // always 100 percent
			}
		}

		// ---------------------------------------------

		@Override
		public int compareTo(AbnormalInfo log) {
			// Orders by end time, latest first: an instance ending later returns -1 and goes ahead
			// in a SortedList. Both sides need endTime set.
			if(this.endTime.getTime() > log.endTime.getTime()) {
				return -1;
			} else if(this.endTime.getTime() == log.endTime.getTime()) {
				return 0;
			} else {
				return 1;
			}
		}

		// ---------------------------------------------

		public String getAbnTemp() {
			// Returns the signed temperature change as text, such as "11.5", or null when no
			// temperature case was found.
			if(abnTemp == null) {
				return null;
			}

			return abnTemp.getName();
		}

		public AppInfo getAbnTempAppInfo() {
			return abnTemp;
		}

		public boolean getAudioFocus() {
			return audioFocus;
		}

		/**
		 * Keeps appList entries of type "Throughput", in appList order. getBGservice returns these
		 * plus the "Running_Service" entries.
		 */
		public List<AdvAppInfo> getBGThroughput() {
			List<AdvAppInfo> bgThpt = new ArrayList<AdvAppInfo>();

			for(AdvAppInfo appInfo: this.appList) {
				if(appInfo.getType().equals("Throughput")) {
					bgThpt.add(appInfo);
				}
			}

			return bgThpt;
		}

		public List<AdvAppInfo> getBGservice() {
			List<AdvAppInfo> bgService = new ArrayList<AdvAppInfo>();

			for(AdvAppInfo appInfo: this.appList) {
				if(appInfo.getType().equals("Running_Service")
				|| appInfo.getType().equals("Throughput")) {
					bgService.add(appInfo);
				}
			}

			return bgService;
		}

		public int getBatteryLevelEnd() {
			// -1 means no snapshot was stored. That holds for the Date-based constructors and for
			// any rejected instance, whose snapshots are never kept.
			if(endPc == null) {
				return -1;
			}

			return endPc.getBatteryLevel();
		}

		public int getBatteryLevelStart() {
			if(startPc == null) {
				return -1;
			}

			return startPc.getBatteryLevel();
		}

		/**
		 * These read tempStatus directly. The AbnormalLog constructor always supplies one, because
		 * AbnormalLog.setTempStatus ignores null; other constructors leave it null until
		 * setTempStatus is called.
		 */
		public float getBatteryTempAvg() {
			return tempStatus.getBatTempAvg();
		}
		public float getBatteryTempMax() {
			return tempStatus.getBatTempMax();
		}
		public float getBatteryTempMin() {
			return tempStatus.getBatTempMin();
		}

		public float getBatteryTemperatureEnd() {
			if(endPc == null) {
				return -1;
			}

			return endPc.getBatteryTemperature();
		}

		public float getBatteryTemperatureStart() {
			if(startPc == null) {
				return -1;
			}

			return startPc.getBatteryTemperature();
		}

		public List<CpuLog> getCPUInfo() {
			return cpuList;
		}

		public String getCaseType() {
			return caseType;
		}

		public float getCpuTempAvg() {
			return tempStatus.getCpuTempAvg();
		}
		public float getCpuTempMax() {
			return tempStatus.getCpuTempMax();
		}
		public float getCpuTempMin() {
			return tempStatus.getCpuTempMin();
		}

		public PowerCalculatorInfo getEndPc() {
			return endPc;
		}

		public Date getEndTime() {
			return endTime;
		}

		public String getFastDrop() {
			if(fastDrop == null) {
				return null;
			}

			return fastDrop.getName();
		}

		public AppInfo getFastDropAppInfo() {
			return fastDrop;
		}

		public Set<UsageInfo<Integer>> getInterruptCountSet() {
			return interruptSet;
		}

		public Set<WakelockInfo> getKernelWakelockCountSet() {
			// Looks the set up by wakelock type and returns null when no wakelock of that type was
			// added. wakelockMap is null unless the case type was "warning" or "kwakelock".
			return wakelockMap.get("Kernel_Wakelock_Count");
		}

		public Set<WakelockInfo> getKernelWakelockTimeSet() {
			return wakelockMap.get("Kernel_Wakelock_Time");
		}

		public HashMap<String, NetworkInfo> getNetworkInfoList() { // Data Usage
			return networkList;
		}

		/**
		 * Picks by case type. For "abnormal" and "thermal" the battery candidate wins unless it is
		 * missing or equals ANDROID_SYSTEM; then the data candidate is used, then the CPU one.
		 * With no candidate at all, ADV_ANDROID_SYSTEM is returned. If the battery candidate
		 * equals ANDROID_SYSTEM and nothing else exists, that candidate is kept. Other case types
		 * return null.
		 */
		public AdvAppInfo getPowerKiller() {
			AdvAppInfo powerKiller = null;

			if(caseType.equals("wakeup")) {
				powerKiller = wakeUpFrequently;

			} else if(caseType.equals("data_usage_freq")) {
				powerKiller = dataUsageFrequently;

			} else if(caseType.equals("abnormal")
			          || caseType.equals("thermal")) {

				final AdvAppInfo batteryNo1 = batteryUsageNo1;
				final AdvAppInfo dataNo1 = dataUsageNo1;
				final AdvAppInfo cpuNo1 = cpuLoadingNo1;

				powerKiller = batteryNo1;

				if(batteryNo1==null || batteryNo1.getAppInfo().equals(ANDROID_SYSTEM)) {
					if(dataNo1!=null) {
						powerKiller = dataNo1;
					} else if(cpuNo1!=null) {
						powerKiller = cpuNo1;
					} else if(powerKiller==null) {
						powerKiller = ADV_ANDROID_SYSTEM;
					}
				}
			}

			return powerKiller;
		}

		public PowerCalculatorInfo getStartPc() {
			return startPc;
		}

		public Date getStartTime() {
			return startTime;
		}

		public TempStatus getTempStatus() {
			return tempStatus;
		}

		public NetworkInfo getTotalNetworkInfo() {
			return totalNetworkInfo;
		}

		public Set<WakelockInfo> getUserWakelockTimeSet() {
			return wakelockMap.get("User_Wakelock_Time");
		}

		public Double getValue() {
			return value;
		}

		public Map<String, LinkedHashSet<WakelockInfo>> getWakelockMap() {
			return wakelockMap;
		}

		// ---------------------------------------------


		public void setCaseType(String caseType) {
			this.caseType = caseType;
		}

		public void setEndPc(PowerCalculatorInfo endPc) {
			this.endPc = endPc;
		}

		public void setNetworkList(HashMap<String, NetworkInfo> networkList) {
			this.networkList = networkList;
		}

		public void setStartPc(PowerCalculatorInfo startPc) {
			this.startPc = startPc;
		}

		public void setTempStatus(TempStatus tempStatus) {
			this.tempStatus = tempStatus;
		}
		// ---------------------------------------------

		// used for criteria of check power killer
		private static class ApCount {
			public AppInfo appInfo = null;
			public int count = -1;      // sample count
			public int loading = -1;    // cpu loading
			public float freq = -1;     // share of samples
			public long traffic = -1;   // internet data

			@Override
			public String toString() {
				StringBuilder builder = new StringBuilder();
				builder.append("appInfo=[").append(appInfo)
				.append("] loading=").append(loading)
				.append(" freq=").append(freq);

				return builder.toString();
			}
		}
	}

	/**
	 * Mutable collector a parser fills for one abnormal event before AbnormalInfo wraps it.
	 * Collections start empty and non-null. startTime and endTime start as the NEW_DATE sentinel
	 * that AbnormalInfo rejects, so both must be set before conversion.
	 */
	public static class AbnormalLog implements Comparable<AbnormalLog> {
		private PowerCalculatorInfo endPc = null;

		// for merge
		private Date startTime = NEW_DATE;
		private Date endTime = NEW_DATE;

		// for display
		private String caseType = "";
		private int batteryTemp = -1;
		private int cpuTemp = -1;
		private float brightness=Float.MAX_VALUE;
		private float power=Float.MAX_VALUE;
		private List<AdvAppInfo> appList = new ArrayList<AdvAppInfo>(0);

		private Map<String, LinkedHashSet<WakelockInfo>> wakelockMap = new LinkedHashMap<String, LinkedHashSet<WakelockInfo>>();
		private Set<UsageInfo<Integer>> interruptSet = new LinkedHashSet<UsageInfo<Integer>>();

		private TempStatus tempStatus = new TempStatus();
		private List<CpuLog> cpuList = new ArrayList<CpuLog>(0);
		private HashMap<String, NetworkInfo> networkList = new HashMap<String, NetworkInfo>(0);
		private HashMap<String, TopInfo> topList = new HashMap<String, TopInfo>(0);
		private HashMap<String, BatteryUsageInfo2> batteryList = new HashMap<String, BatteryUsageInfo2>(0);

		private PowerCalculatorInfo startPc = null; // power calculator

		// condition detect
		private boolean audioFocus = false;

		// ---------------------------------------------

		public AbnormalLog() {  }

		@Override
		public int compareTo(AbnormalLog log) {
			if(this.startTime.getTime() > log.startTime.getTime()) {
				return -1;
			} else if(this.startTime.getTime() == log.startTime.getTime()) {
				return 0;
			} else {
				return 1;
			}
		}

		// ---------------------------------------------

		@Override
		public String toString() {
			final String START_STR = LogUtils.sdfSTD.format(startTime);
			final String END_STR = LogUtils.sdfSTD.format(endTime);

			StringBuilder builder = new StringBuilder();
			builder.append("caseType=").append(caseType)
			.append(" startTime=").append(START_STR)
			.append(" endTime=").append(END_STR)
			.append(" appList=").append(appList.toString())
			.append(" wakelockMap=").append(wakelockMap.toString());

			return builder.toString();
		}

		// ---------------------------------------------

		public List<AdvAppInfo> getAppList() {
			return appList;
		}

		public boolean getAudioFocus() {
			return audioFocus;
		}

		public HashMap<String, BatteryUsageInfo2> getBatteryList() {
			return batteryList;
		}

		public int getBatteryTemp() {
			return batteryTemp;
		}

		public float getBrightness() {
			return this.brightness;
		}

		public String getCaseType() {
			return caseType;
		}

		public List<CpuLog> getCpuList() {
			return cpuList;
		}

		public int getCpuTemp() {
			return cpuTemp;
		}

		public PowerCalculatorInfo getEndPc() {
			return endPc;
		}

		public Date getEndTime() {
			return endTime;
		}

		public Set<UsageInfo<Integer>> getInterruptSet() {
			return interruptSet;
		}

		public HashMap<String, NetworkInfo> getNetworkList() {
			return networkList;
		}

		public float getPower() {
			return this.power;
		}

		public PowerCalculatorInfo getStartPc() {
			return startPc;
		}

		public Date getStartTime() {
			return startTime;
		}

		public TempStatus getTempStatus() {
			return tempStatus;
		}

		public HashMap<String, TopInfo> getTopList() {
			return topList;
		}

		public Map<String, LinkedHashSet<WakelockInfo>> getWakelockMap() {
			return wakelockMap;
		}

		// ---------------------------------------------

		public void putInterruptInfo(UsageInfo<Integer> interruptInfo) {
			interruptSet.add(interruptInfo);
		}

		public void putWakelockInfo(WakelockInfo wakelockInfo) {
			// Groups wakelocks by type string into insertion-ordered sets, and the first of a type
			// creates its set. AbnormalInfo reads "Kernel_Wakelock_Count", "Kernel_Wakelock_Time"
			// and "User_Wakelock_Time". WakelockInfo uses Object identity for equality, so two
			// instances with the same content are both kept.
			final String TYPE = wakelockInfo.getType();

			if(wakelockMap.containsKey(TYPE)) {
				wakelockMap.get(TYPE).add(wakelockInfo);
			} else {
				wakelockMap.put(TYPE, new LinkedHashSet<WakelockInfo>());
				wakelockMap.get(TYPE).add(wakelockInfo);
			}
		}

		// ---------------------------------------------

		public void setAudioFocus(boolean audioFocus) {
			this.audioFocus = audioFocus;
		}

		public void setBatteryList(HashMap<String, BatteryUsageInfo2> batteryList) {
			this.batteryList = batteryList;
		}

		public void setBatteryTemp(int batteryTemp) {
			this.batteryTemp = batteryTemp;
		}

		public void setBrightness(float brightness) {
			this.brightness = brightness;
		}

		public void setCaseType(String caseType) {
			this.caseType = caseType;
		}

		public void setCpuList(List<CpuLog> cpuList) {
			this.cpuList = cpuList;
		}

		public void setCpuTemp(int cpuTemp) {
			this.cpuTemp = cpuTemp;
		}

		public void setEndPc(PowerCalculatorInfo endPc) {
			this.endPc = endPc;
		}

		public void setEndTime(Date endTime) {
			this.endTime = endTime;
		}

		public void setNetworkList(HashMap<String, NetworkInfo> networkList) {
			this.networkList = networkList;
		}

		public void setPower(float power) {
			this.power = power;
		}

		public void setStartPc(PowerCalculatorInfo startPc) {
			this.startPc = startPc;
		}

		public void setStartTime(Date startTime) {
			this.startTime = startTime;
		}

		public void setTempStatus(TempStatus tempStatus) {
			// Ignoring null keeps tempStatus non-null for AbnormalInfo's temperature getters.
			if(tempStatus == null) {
				return;
			}

			this.tempStatus = tempStatus;
		}

		public void setTopList(HashMap<String, TopInfo> topList) {
			this.topList = topList;
		}

	}

	/**
	 * An AppInfo plus per-source details. Each detail stays null until its setter runs, which
	 * AbnormalInfo does for the source that selected the app.
	 */
	public static class AdvAppInfo extends BaseInfo implements Comparable<AdvAppInfo> {
		private BatteryUsageInfo2 BatteryUsageInfo = null;
		private NetworkInfo networkInfo = null;
		private WakeUpInfo wakeUpInfo;
		private TopInfo topInfo = null;

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("appInfo[").append(this.appInfo)
			.append("] topInfo[").append(this.topInfo)
			.append("] networkInfo[").append(networkInfo)
			.append("] wakeUpInfo[").append(wakeUpInfo)
			.append("]");

			return builder.toString();
		}

		// needed by creating a new AdvAppInfo
		public AdvAppInfo() { }
		public AdvAppInfo(AppInfo appInfo) {
			super(appInfo);
		}

		@Override
		public int compareTo(AdvAppInfo item) {
			try {
				if(item != null) {
					if(appInfo.getType().equals("Bat") && item.appInfo.getType().equals("Bat")) {
						return this.BatteryUsageInfo.compareTo(item.BatteryUsageInfo);
					} else if(appInfo.getType().equals("Cpu") && item.appInfo.getType().equals("Cpu")) {
						return 0;
					} else if(appInfo.getType().equals("Data") && item.appInfo.getType().equals("Data")) {
						return this.networkInfo.compareTo(item.networkInfo);
					} else if(appInfo.getType().equals("WakeUp") && item.appInfo.getType().equals("WakeUp")) {
						return this.wakeUpInfo.compareTo(item.wakeUpInfo);
					}
				}
			} catch(Exception e) {
				// treated as equal
			}

			return 0;
		}

		// setters and getters
		public BatteryUsageInfo2 getBatteryUsageInfo() {
			return this.BatteryUsageInfo;
		}
		public NetworkInfo getNetworkInfo() {
			return this.networkInfo;
		}
		public long getScreenOnTime() {
			// Returns 0 when no TopInfo was attached.
			if(topInfo!=null) {
				return topInfo.getScreenOnTime();
			}
			return 0;
		}
		public TopInfo getTopInfo() {
			return this.topInfo;
		}

		public WakeUpInfo getWakeUpInfo() {
			return this.wakeUpInfo;
		}

		public void setBatteryUsageInfo(BatteryUsageInfo2 BatteryUsageInfo) {
			this.BatteryUsageInfo = BatteryUsageInfo;
		}

		public void setNetworkInfo(NetworkInfo networkInfo) {
			this.networkInfo = networkInfo;
		}

		public void setTopInfo(TopInfo topInfo) {
			this.topInfo = topInfo;
		}

		public void setWakeUpInfo(WakeUpInfo wakeUpInfo) {
			this.wakeUpInfo = wakeUpInfo;
		}

	}

	/**
	 * Name, type and version take part in equality; appIndex and throughputType do not.
	 */
	public static class AppInfo implements Cloneable {
		private String appIndex = null;
		private String type = null;
		private String name = null;
		private String version = null;
		private String throughputType = null;

		public AppInfo() { }
		/**
		 * Names are trimmed on the way in, so a null name throws NullPointerException. The
		 * no-argument constructor leaves every field null.
		 */
		public AppInfo(String nameParam) {
			name = nameParam.trim();
		}
		public AppInfo(String nameParam, String versionParam, String typeParam) {
			name = nameParam.trim();
			version = versionParam;
			type = typeParam;
		}

		// ---------------------------------------------

		@Override
		public boolean equals(Object obj) {
			if(!(obj instanceof AppInfo))
				return false;
			if(obj == this)
				return true;

			final AppInfo rhs = (AppInfo)obj;
			// Joins name, type and version into one string per side, with null fields appended as
			// the text "null". Two AppInfo with the same three values are equal.
			final String KEY = new StringBuilder().append(this.name)
			        .append(this.type).append(this.version).toString();
			final String RHS_KEY = new StringBuilder().append(rhs.name)
			        .append(rhs.type).append(rhs.version).toString();

			return (KEY.equals(RHS_KEY));
		}

		@Override
		public int hashCode() {
			// Uses the length of the same joined string, so equal objects get equal hash codes.
			// Example: "Android system", "Bat" and a null version join to 21 characters.
			StringBuilder builder = new StringBuilder();
			builder.append(this.name)
			.append(this.type).append(this.version);

			return builder.toString().length();
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("type=").append(this.type)
			.append(" name=").append(this.name)
			.append(" version=").append(this.version)
			.append(" throughputType=").append(this.throughputType);

			return builder.toString();
		}

		// ---------------------------------------------

		public String getAppIndex() {
			return appIndex;
		}

		public String getName() {
			return name;
		}

		public String getThroughputType() {
			return throughputType;
		}

		public String getType() { // e.g. Abn, Cpu, Data...
			return type;
		}

		public String getVersion() {
			return version;
		}

		public void setAppIndex(String appIndex) {
			this.appIndex = appIndex;
		}

		public void setName(String name) {
			// Trims like the constructors, so a null name throws NullPointerException.
			this.name = name.trim();
		}

		public void setThroughputType(String throughputType) {
			this.throughputType = throughputType;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setVersion(String version) {
			this.version = version;
		}

	}

	public static class BMSTagLog extends TagLog<Boolean> {

		/**
		 * Sets status, not value, which stays null: "T" maps to ON, "F" to OFF and anything else
		 * to "Non-Exist".
		 */
		public BMSTagLog(Date recordTime, String flag) {
			this.tag = "BMS";
			this.recordTime = recordTime;

			if(flag.equals("T")) {
				this.status = "ON";
			} else if(flag.equals("F")) {
				this.status = "OFF";
			} else {
				this.status = "Non-Exist";
			}
		}
	}

	/**
	 * Base for the info types: one AppInfo plus an ERROR state that starts as NORMAL. The
	 * no-argument constructor supplies an empty AppInfo, which the String-based WakeUpInfo
	 * constructors rely on. Subclasses that declare their own appInfo field hide this one and
	 * override the accessors that must see theirs.
	 */
	public static class BaseInfo {
		protected AppInfo appInfo;
		protected ERROR error = ERROR.NORMAL;

		public BaseInfo() { this.appInfo = new AppInfo(); }
		public BaseInfo(AppInfo appInfo) {
			this.appInfo = appInfo;
		}

		// ---------------------------------------------

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("appInfo=").append(appInfo)
			.append(" error=").append(error);

			return builder.toString();
		}

		// ---------------------------------------------

		public AppInfo getAppInfo() {
			return appInfo;
		}

		public ERROR getError() {
			return error;
		}

		public String getName() {
			// Reads the AppInfo field directly, so appInfo must be non-null.
			return this.appInfo.name;
		}

		public String getType() {
			return this.appInfo.type;
		}

		public String getVersion() {
			return this.appInfo.version;
		}

		public void setAppInfo(AppInfo appInfo) {
			this.appInfo = appInfo;
		}

		public void setError(ERROR error) {
			this.error = error;
		}

		/**
		 * Writes the field directly, so unlike AppInfo.setName the name is not trimmed.
		 */
		public void setName(String name) {
			this.appInfo.name = name;
		}

		public void setType(String type) {
			this.appInfo.type = type;
		}

		public void setVersion(String version) {
			this.appInfo.version = version;
		}
	}

	/**
	 * Base for time-stamped records. recordTime starts as the NEW_DATE sentinel, and compareTo
	 * orders oldest first by milliseconds, the order SortedList keeps for most record lists.
	 */
	public static class BaseLog implements Comparable<BaseLog> {
		protected Date recordTime = NEW_DATE;

		public Date getRecordTime() {
			return recordTime;
		}

		public void setRecordTime(Date recordTime) {
			this.recordTime = recordTime;
		}

		@Override
		public int compareTo(BaseLog item) {

			if(this.recordTime.getTime() > item.recordTime.getTime()) {
				return 1;
			} else if(this.recordTime.getTime() == item.recordTime.getTime()) {
				return 0;
			} else {
				return -1;
			}
		}
	}

	public static class BatteryInfo {

		private int designCapacity = -1;
		private int cycleCountFirst = -1;
		private int cycleCountFinal = -1;
		private int FCCMin = -1;
		private int FCCAvg = -1;
		private int FCCMax = -1;
		private String health = null;
		private String technology = null;
		private Date time = null;

		// ---------------------------------------------
		/**
		 *  NOTICE: DesignCapacity R/W unit may be uAH or mAH
		 * @param rawDesignCapacity: uAH or mAH
		 * @param fccMin: same unit as rawDesignCapacity
		 * @param fccAvg: same unit as rawDesignCapacity
		 * @param fccMax: same unit as rawDesignCapacity
		 */
		public BatteryInfo(Date time, int rawDesignCapacity,
		                   int cycleCountFirst, int cycleCountFinal, int fccMin, int fccAvg, int fccMax, String health, String technology) {
			this.time = time; // null or any date

			// uAH values are scaled down to mAH
			final int DIVIDE = (rawDesignCapacity>1000000 ? 1000:1);
			// The divisor is chosen from the design capacity alone and also applied to the three
			// FCC values, with integer division. 3,000,000 becomes 3000 and an FCC of 2,850,500
			// becomes 2850, while a raw 3000 is kept as is.
			this.designCapacity = rawDesignCapacity / DIVIDE; // mAH

			this.cycleCountFirst = cycleCountFirst;
			this.cycleCountFinal = cycleCountFinal;

			this.FCCMin = fccMin / DIVIDE;
			this.FCCAvg = fccAvg / DIVIDE;
			this.FCCMax = fccMax / DIVIDE;

			this.health = health;
			this.technology = technology;
		}

		// ---------------------------------------------
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("designCapacity=").append(designCapacity)
			.append(" cycleCountFirst=").append(cycleCountFirst)
			.append(" cycleCountFinal=").append(cycleCountFinal)
			.append(" FCCMin=").append(FCCMin)
			.append(" FCCAvg=").append(FCCAvg)
			.append(" FCCMax=").append(FCCMax)
			.append(" health=").append(health)
			.append(" technology=").append(technology);

			return builder.toString();
		}

		// ---------------------------------------------

		public int getCycleCountFinal() { return cycleCountFinal; }
		public int getCycleCountFirst() { return cycleCountFirst; }
		public int getDesignCapacity() { return designCapacity; }

		public int getFCCAvg() { return FCCAvg; }
		public int getFCCMax() { return FCCMax; }
		public int getFCCMin() { return FCCMin; }
		public String getHealth() { return health; }

		public String getTechnology() { return technology; }
		public Date getTime() { return time; }

		public void setCycleCountFinal(int cycleCountFinal) { this.cycleCountFinal = cycleCountFinal; }
		public void setCycleCountFirst(int cycleCountFirst) { this.cycleCountFirst = cycleCountFirst; }
		public void setDesignCapacity(int designCapacity) { this.designCapacity = designCapacity; }

		public void setFCCAvg(int FCCAvg) { this.FCCAvg = FCCAvg; }
		public void setFCCMax(int FCCMax) { this.FCCMax = FCCMax; }
		public void setFCCMin(int FCCMin) { this.FCCMin = FCCMin; }
		public void setHealth(String health) { this.health = health; }

		public void setTechnology(String technology) { this.technology = technology; }
	}

	public static class BatteryInfoTagLog extends TagLog<HashMap<Integer, String>> {

		public BatteryInfoTagLog(Date recordTime, String[] dataLine) {
			this.tag = "BAT";
			this.recordTime = recordTime;
			this.value = new HashMap<Integer, String>();

			// data fields start at index 3
			for(int i=3; i<dataLine.length;i++) {
				String dataString = dataLine[i];

				// Keys keep the original column index, so field i is read with value.get(i). Empty
				// columns get no key and read as null.
				if(!dataString.isEmpty()) {
					this.value.put(i, dataString);
				}
			}
		}
	} // BatteryInfoTagLog

	public static class BatteryUsageInfo extends BaseInfo implements Comparable<BatteryUsageInfo> {
		private double power; // mAh
		private float percent; // %

		// ---------------------------------------------

		public BatteryUsageInfo(AppInfo appInfo, double power, float percent) {
			super(appInfo);

			this.power = power;
			this.percent = percent;
		}

		@Override
		public int compareTo(BatteryUsageInfo item) {
			if(this.percent > item.percent) {
				return 1;
			} else if(this.percent == item.percent) {
				return 0;
			} else {
				return -1;
			}
		}

		@Override
		public String toString() {

			StringBuilder builder = new StringBuilder();
			builder.append("appInfo=[").append(this.appInfo)
			.append("] power=").append(this.power)
			.append(" percent=").append(this.percent);

			return builder.toString();
		}

		// getter and setter

		public float getPercent() { return percent; }

		public double getPower() { return power; }

		public void setPercent(float percent) { this.percent = percent; }

		/**
		 * Takes a long, so fractional power cannot be set through this setter.
		 */
		public void setPower(long power) { this.power = power; }
	}

	public static class BatteryUsageInfo2 extends BaseInfo implements Comparable<BatteryUsageInfo2> {
		private double power; // mAh
		private float percent; // %

		private int count; // total count
		private float freq;

		/**
		 * Three generic times, -1 until set. The named getters are aliases: time1 for component-on
		 * and total CPU time, time2 for component-signal and foreground time, time3 for partial
		 * wakelock time.
		 */
		private long time1, time2, time3;

		// ---------------------------------------------

		public BatteryUsageInfo2() {
			this.power = 0.0; // init value
			this.percent = 0.0f; // init value
			this.count = 0;
			this.freq = 0.0f;

			this.time1 = -1; // init value
			this.time2 = -1; // init value
			this.time3 = -1; // init value
		}

		public BatteryUsageInfo2(AppInfo appInfo, double power, int count) {
			super(appInfo);
			this.power = power; // init value
			this.percent = 0.0f; // init value
			this.count = count;
			this.freq = 0.0f;

			this.time1 = -1; // init value
			this.time2 = -1; // init value
			this.time3 = -1; // init value
		}

		@Override
		public int compareTo(BatteryUsageInfo2 item) {
			if(this.percent > item.percent) {
				return 1;
			} else if(this.percent == item.percent) {
				return 0;
			} else {
				return -1;
			}
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("appInfo=").append(this.appInfo)
			.append(" power=").append(this.power)
			.append(" percent=").append(this.percent)
			.append(" freq=").append(this.freq)
			.append(" time1=").append(this.time1)
			.append(" time2=").append(this.time2)
			.append(" time3=").append(this.time3);

			return builder.toString();
		}

		// getter and setter
		public long getComponentOnTime() { return this.time1; }
		public long getComponentSignalTime() { return this.time2; }
		public int getCount() { return count; }

		public long getForegroundTime() { return this.time2; }
		public float getFreq() { return freq; }
		public long getPartialWakelockTime() { return this.time3; }
		public float getPercent() { return percent; }
		public double getPower() { return power; }

		public long getTime1() { return time1; }
		public long getTime2() { return time2; }
		public long getTime3() { return time3; }

		public long getTotalCpuTime() { return this.time1; }
		public void setCount(int count) { this.count = count; }

		public void setFreq(float freq) { this.freq = freq; }
		public void setPercent(float percent) { this.percent = percent; }
		public void setPower(double power) { this.power = power; }

		public void setTime1(long time1) { this.time1 = time1; }
		public void setTime2(long time2) { this.time2 = time2; }
		public void setTime3(long time3) { this.time3 = time3; }
	}

	// # parse Battery Usage Statistics
	public static class BatteryUsageLog extends BaseLog { // for parse
		private double power = -1; // mAh
		private List<BatteryUsageInfo> BatteryList = null;

		// ---------------------------------------------

		public BatteryUsageLog(String[][] dataLine) {
			if(dataLine.length < 2 || dataLine[0].length<2) {
				return;
			}

			this.recordTime = LogUtils.timeFormat(dataLine[0][0]);

			try {
				// An unparsable total leaves power at -1.
				this.power = Double.parseDouble(dataLine[0][1]);
			} catch (NumberFormatException e) {
			}

			final int CORE_SIZE = dataLine.length - 1; // 1 -> title

			this.BatteryList = new ArrayList<BatteryUsageInfo>(CORE_SIZE);

			for(int i=1; i<dataLine.length; i++) {
				if(dataLine[i].length<2) {
					continue;
				}

				final String index = dataLine[i][0];
				final AppInfo appInfo = LogProfile.getBatApp().get(index);

				if(appInfo != null) {
					double percent = 0;
					float percent2 = 0.0f;

					try {
						percent = Double.parseDouble(dataLine[i][1]);
					} catch (NumberFormatException e) {
						percent = 0L;
					}

					if(dataLine[i].length>=3) {
						try {
							percent2 = Float.parseFloat(dataLine[i][2]);
						} catch (NumberFormatException e) {
							percent2 = 0.0f;
						}
					}

					// The second cell becomes BatteryUsageInfo's power and the optional third cell
					// its percent; bad text gives 0 for either.
					BatteryUsageInfo batteryLogInfo = new BatteryUsageInfo(appInfo, percent, percent2);
					this.BatteryList.add(batteryLogInfo);

				} else {
					Debug.LogE("BatteryUsage", "new BatteryLog() BatApp is nulll");
				}

			}

		}

		// getter / setter
		public List<BatteryUsageInfo> getBatteryList() {
			return BatteryList;
		}
		public double getPower() {
			return power;
		}

		public void setBatteryList(List<BatteryUsageInfo> batteryList) {
			BatteryList = batteryList;
		}
		public void setPower(double power) {
			this.power = power;
		}

		// common method: toString()
		@Override
		public String toString() {
			final String RECORD_TIME_STR = LogUtils.sdfSTD.format(recordTime);

			StringBuilder builder = new StringBuilder();
			builder.append("recordTime=").append(RECORD_TIME_STR)
			.append(" power=").append(power)
			.append(" BatteryList=").append(BatteryList);

			return builder.toString();
		}

	}

	// v2 battery
	public static class BatteryUsageLog2 extends BaseInfo
	implements Comparable<BatteryUsageLog2> {
		/**
		 * Hides BaseInfo's appInfo. getAppInfo, getName, setAppInfo and setName are overridden to
		 * use this field, while BaseInfo's getType, getVersion and their setters still act on the
		 * inherited AppInfo.
		 */
		private AppInfo appInfo; // key
		private Date recordTime; // lastTime

		private double power; // mAh
		private long time1, time2, time3; // millisec

		{
			// Runs before either constructor body, so every instance starts with zero power and
			// times.
			power = 0.0;
			time1 = 0;    time2 = 0;    time3 = 0;
		}


		// ---------------------------------------------

		@Override
		public int compareTo(BatteryUsageLog2 item) {
			// Orders by recordTime, oldest first; both sides need a non-null recordTime.
			if(this.recordTime.getTime() > item.recordTime.getTime()) {
				return 1;
			} else if(this.recordTime.getTime() == item.recordTime.getTime()) {
				return 0;
			} else {
				return -1;
			}
		}

		@Override
		public String toString() {
			final String RECORD_TIME_STR = LogUtils.sdfSTD.format(recordTime);

			StringBuilder builder = new StringBuilder();
			builder.append("recordTime=").append(RECORD_TIME_STR)
			.append(" appInfo[").append(appInfo).append("]")
			.append(" time1=").append(time1)
			.append(" time2=").append(time2)
			.append(" time3=").append(time3);

			return builder.toString();
		}

		// ---------------------------------------------

		public BatteryUsageLog2(Date recordTime) {
			// Leaves appInfo null, so getName throws until setAppInfo is called.
			this.recordTime = recordTime;
			this.appInfo = null;
		}

		public BatteryUsageLog2(Date recordTime, AppInfo appInfo) {
			this.recordTime = recordTime;
			this.appInfo = appInfo;
		}

		// getter / setter
		@Override
		public AppInfo getAppInfo() {
			return appInfo;
		}
		@Override
		public String getName() {
			return appInfo.getName();
		}
		public double getPower() {
			return power;
		}
		public Date getRecordTime() {
			return recordTime;
		}
		public long getTime1() {
			return time1;
		}

		public long getTime2() {
			return time2;
		}

		public long getTime3() {
			return time3;
		}

		@Override
		public void setAppInfo(AppInfo appInfo) {

			this.appInfo = appInfo;
		}
		@Override
		public void setName(String name) {
			this.appInfo.setName(name);
		}

		public void setPower(double power) {
			this.power = power;
		}
		public void setRecordTime(Date recordTime) {
			this.recordTime = recordTime;
		}

		public void setTime1(long time1) {
			this.time1 = time1;
		}

		public void setTime2(long time2) {
			this.time2 = time2;
		}

		public void setTime3(long time3) {
			this.time3 = time3;
		}

	}

	public static class BigCurrentLog extends BaseLog {
		private int current = -1;

		public BigCurrentLog(Date recordTime, int current) {
			this.recordTime = recordTime;
			this.current = current;
		}

		public int getCurrent() {
			return current;
		}

		public void setCurrent(int current) {
			this.current = current;
		}

		@Override
		public String toString() {
			final String RECORD_TIME_STR = LogUtils.sdfSTD.format(recordTime);

			StringBuilder builder = new StringBuilder();
			builder.append("recordTime=").append(RECORD_TIME_STR)
			.append(" current=").append(current);

			return builder.toString();
		}
	}

	public static class BrightnessLog extends BaseLog {
		private int level = -1;

		public BrightnessLog(Date recordTime, int level) {
			this.recordTime = recordTime;
			this.level = level;
		}

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		@Override
		public String toString() {
			final String RECORD_TIME_STR = LogUtils.sdfSTD.format(recordTime);

			StringBuilder builder = new StringBuilder();
			builder.append("recordTime=").append(RECORD_TIME_STR)
			.append(" level=").append(level);

			return builder.toString();
		}
	}

	public static class CallLog extends BaseLog {
		private int state = -1; // 1="C1", 0="C0"

		/**
		 * Splits dataLine on colons: the state code before the first one, the time after it. The
		 * time is prefixed with the first eight characters of dateString and parsed by
		 * LogUtils.timeFormat. With no time part the constructor returns early, leaving state -1
		 * and recordTime at NEW_DATE; "C1:" also returns early, because split drops trailing empty
		 * strings. A dateString shorter than eight characters throws
		 * StringIndexOutOfBoundsException.
		 */
		public CallLog(String dataLine, String dateString) {
			String[] dataArray = dataLine.split(":");

			if(dataArray.length<2) {
				return;
			}

			String stateString = dataArray[0];
			this.state = -1;

			if(stateString.equals("C1")) {
				this.state = 1;
			} else if(stateString.equals("C0")) {
				this.state = 0;
			}

			final String DATE = dateString.substring(0,8);

			final String TIME = dataArray[1];

			StringBuilder builder = new StringBuilder();
			builder.append(DATE)
			.append(TIME);

			this.recordTime = LogUtils.timeFormat(builder.toString());
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		@Override
		public String toString() {

			final String RECORD_TIME_STR = LogUtils.sdfSTD.format(recordTime);

			StringBuilder builder = new StringBuilder();
			builder.append("recordTime=").append(RECORD_TIME_STR)
			.append(" state=").append(state);

			return builder.toString();
		}

	}

	public static class ChargingCurrentLog extends BaseLog {
		private String type = "";
		private int current = -1;    // unit: mA

		public ChargingCurrentLog(Date recordTime, String type, int current) {
			this.recordTime = recordTime;
			this.type = type;

			// divide 10 or 1000 depending on the raw unit
			final int DIVIDE = (current>=100000 ? 1000:10);
			// Example: a raw 1,500,000 is divided by 1000 and a raw 15,000 by 10, both giving
			// 1500. 99,999 is below the switch point and becomes 9999.
			this.current = current/DIVIDE;
		}

		public int getCurrent() {
			return current;
		}

		public String getType() {
			return type;
		}

		public void setCurrent(int current) {
			this.current = current;
		}

		public void setType(String type) {
			this.type = type;
		}

		@Override
		public String toString() {
			final String RECORD_TIME_STR = LogUtils.sdfSTD.format(recordTime);

			StringBuilder builder = new StringBuilder();
			builder.append("recordTime=").append(RECORD_TIME_STR)
			.append(" current=").append(current);

			return builder.toString();
		}
	}

	public static class CoreLog extends BaseLog {
		private int count = -1;

		public CoreLog(Date recordTime, int count) {
			this.recordTime = recordTime;
			this.count = count;
		}

		public int getCount() {
			return count;
		}

		@Override
		public String toString() {
			final String RECORD_TIME_STR = LogUtils.sdfSTD.format(recordTime);

			StringBuilder builder = new StringBuilder();
			builder.append("recordTime=").append(RECORD_TIME_STR)
			.append(" count=").append(count);

			return builder.toString();
		}
	}

	public static class CountLog extends TagLog<Integer> {

		public CountLog(String tag, Date recordTime, String dataString) {
			this.tag = tag;
			this.recordTime = recordTime;

			// A non-numeric string leaves value null, so getValue returns null rather than 0.
			try {
				this.value = Integer.parseInt(dataString);
			} catch (NumberFormatException e) {
			}
		}
	}

	// # parse CPU Usage
	public static class CpuInfo extends BaseInfo {
		private int loading = -1; // %

		// ---------------------------------------------

		public CpuInfo() { }
		public CpuInfo(AppInfo appParam) {
			this.appInfo = appParam;
		}

		public CpuInfo(AppInfo appParam, int loadingParam) {
			this.appInfo = appParam;
			this.loading = loadingParam;
		}

		@Override
		public String toString() {

			StringBuilder builder = new StringBuilder();
			builder.append("appInfo=").append(this.appInfo)
			.append(" loading=").append(this.loading);

			return builder.toString();
		}

		// getter / setter

		public int getLoading() {
			return loading;
		}
		public void setLoading(int loading) {
			this.loading = loading;
		}

	}

	// # parse CPU Usage
	public static class CpuLog extends BaseLog {
		private List<CpuInfo> cpuList = null;

		public CpuLog() {
			this.cpuList = new ArrayList<CpuInfo>(6);
		}

		/**
		 * dataLine[0] is the time. Each later cell is split on "%" into a loading and a cpuApp
		 * index, so "42%7" gives loading 42 for index 7. Cells such as "42%", with nothing after
		 * the sign, are skipped, and unknown indexes are logged and skipped. A non-integer loading
		 * is stored as -1.
		 */
		public CpuLog(String[] dataLine) {
			this.recordTime = LogUtils.timeFormat(dataLine[0]);
			this.cpuList = new ArrayList<CpuInfo>(6);

			for(int i=1; i<dataLine.length; ++i) {
				final String[] line = dataLine[i].split("%");

				if(line.length<2) {
					continue;
				}

				final String NAME = line[1];
				final String STR_LOADING = line[0];
				final AppInfo appInfo = LogProfile.getCpuApp().get(NAME);

				if(appInfo != null) {
					CpuInfo cpuInfo = new CpuInfo(appInfo);

					int loading = -1;
					try {
						loading = Integer.parseInt(STR_LOADING);
					} catch(NumberFormatException ex) {
						loading = -1;
					}

					cpuInfo.setLoading(loading);
					this.cpuList.add(cpuInfo);
				} else {
					Debug.LogE("CPU", "new CpuLog() CpuApp is nulll");
				}
			}
		}

		// getter and setter
		public List<CpuInfo> getCpuList() {
			return cpuList;
		}

		@Override
		public String toString() {
			final String RECORD_TIME_STR = LogUtils.sdfSTD.format(recordTime);

			StringBuilder builder = new StringBuilder();
			builder.append("recordTime=").append(RECORD_TIME_STR)
			.append(" cpuList=").append(this.cpuList);

			return builder.toString();
		}

	}

	// # parse Data Connect Time
	public static class DataConnectionLog extends BaseLog {
		private HashMap<String, Integer> dataConnectionTime = null;

		public DataConnectionLog(Date recordTime, HashMap<String, Integer> dataConnectionTime) {
			this.recordTime = recordTime;
			this.dataConnectionTime = dataConnectionTime;
		}

		public HashMap<String, Integer> getDataConnectionTime() {
			return dataConnectionTime;
		}
		public void setDataConnectionTime(HashMap<String, Integer> dataConnectionTime) {
			this.dataConnectionTime = dataConnectionTime;
		}
	}

	// # parse Data Usage
	public static class DataLog extends BaseInfo
	implements Comparable<DataLog> {

		/**
		 * DataLog is not a BaseLog, so it carries its own recordTime and orders oldest first by
		 * it. Its type field is separate from the AppInfo's type, and getType and setType are
		 * overridden to use it.
		 */
		private Date recordTime = NEW_DATE;
		private String type = "";
		private long m_rx = 0; // mobile - receive
		private long m_tx = 0; // mobile - transmit
		private long w_rx = 0;// wlan
		private long w_tx = 0; // wlan

		// ---------------------------------------------

		public DataLog() {
			this.appInfo = null;
			this.type = "";
		}

		public DataLog(Date recordTime) {
			this.recordTime = recordTime;
			this.appInfo = null;
			this.type = "";
		}

		public DataLog(Date recordTime, AppInfo appInfo, String type) {
			this.recordTime = recordTime;
			this.appInfo = appInfo;
			this.type = type;
		}

		// Override
		@Override
		public int compareTo(DataLog item) {

			if(this.recordTime.getTime() > item.recordTime.getTime()) {
				return 1;
			} else if(this.recordTime.getTime() == item.recordTime.getTime()) {
				return 0;
			} else {
				return -1;
			}
		}

		// Getter and Setter
		@Override
		public AppInfo getAppInfo() {
			return this.appInfo;
		}

		public long getM_rx() {
			return m_rx;
		}

		public long getM_tx() {
			return m_tx;
		}

		public Date getRecordTime() {
			return recordTime;
		}
		@Override
		public String getType() {
			return type;
		}

		public long getW_rx() {
			return w_rx;
		}

		public long getW_tx() {
			return w_tx;
		}

		@Override
		public void setAppInfo(AppInfo appInfo) {
			this.appInfo = appInfo;
		}

		public void setM_rx(long m_rx) {
			this.m_rx = m_rx;
		}

		public void setM_tx(long m_tx) {
			this.m_tx = m_tx;
		}

		public void setRecordTime(Date recordTime) {
			this.recordTime = recordTime;
		}

		@Override
		public void setType(String type) {
			this.type = type;
		}

		public void setW_rx(long w_rx) {
			this.w_rx = w_rx;
		}

		public void setW_tx(long w_tx) {
			this.w_tx = w_tx;
		}

	}

	public static class DoubleTapTagLog extends TagLog<Boolean> {

		/**
		 * Status-only like BMSTagLog: "T" is ON, "F" is OFF and anything else is "Not-Exist";
		 * value stays null.
		 */
		public DoubleTapTagLog(Date recordTime, String flag) {
			this.tag = "DT";
			this.recordTime = recordTime;

			if(flag.equals("T")) {
				this.status = "ON";
			} else if(flag.equals("F")) {
				this.status = "OFF";
			} else {
				this.status = "Not-Exist";
			}
		}
	}

	// # parse DOZE
	public static class DozeStateLog implements Comparable<DozeStateLog> {
		private Boolean mLightDoze = false;
		private Boolean mDeepDoze = false;
		private Date mDozeRecordTime = NEW_DATE;
		private Boolean mIsMaintenance = null;

		/**
		 * Only the string "1" counts as true for each flag. This constructor leaves isMaintenance
		 * null, which is distinct from an explicit "0" (false).
		 */
		public DozeStateLog(String lightDoze, String deepDoze, Date recordTime ) {
			mLightDoze = lightDoze.equals("1");
			mDeepDoze = deepDoze.equals("1");
			mDozeRecordTime = recordTime;
		}

		public DozeStateLog(String lightDoze, String deepDoze, Date recordTime ,String isMaintenance) {
			mLightDoze = lightDoze.equals("1");
			mDeepDoze = deepDoze.equals("1");
			mDozeRecordTime = recordTime;
			mIsMaintenance = isMaintenance.equals("1");
		}

		@Override
		public int compareTo(DozeStateLog item) {
			if(this.mDozeRecordTime.getTime() > item.mDozeRecordTime.getTime()) {
				return 1;
			} else if(this.mDozeRecordTime.getTime() == item.mDozeRecordTime.getTime()) {
				return 0;
			} else {
				return -1;
			}
		}

		public Date getRecordTime() {
			return mDozeRecordTime;
		}

		public Boolean isDeepDoze() {
			return mDeepDoze;
		}

		public Boolean isInDoze() {
			return mLightDoze||mDeepDoze;
		}

		public Boolean isLightDoze() {
			return mLightDoze;
		}

		public Boolean isMaintenance() {
			return mIsMaintenance;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();

			builder.append("isLightDoze=").append(mLightDoze).append(", ")
			       .append("isDeepDozee=").append(mDeepDoze).append(", ")
			       .append("RecordTime=").append(mDozeRecordTime).append(", ")
			       .append("isMaintenance=").append(mIsMaintenance);

			return builder.toString();
		}
	}

	public static class GLATagLog extends TagLog<HashMap<Integer, String>> {
		private String glacneSwitch = "ON";

		public String byteData = null;

		/**
		 * Placeholder form: byteData is "X" and every key the getters read maps to an empty
		 * string, so they return "" rather than null. getGlanceSwitch returns the switch text
		 * given here; the other constructor leaves it at "ON".
		 */
		public GLATagLog(Date recordTime, String glanceSwitch) {
			this.recordTime = recordTime;
			this.byteData = "X";
			this.glacneSwitch = glanceSwitch;
			this.value = new HashMap<Integer, String>();
			this.value.put(1, "");
			this.value.put(2, "");
			this.value.put(4, "");
			this.value.put(8, "");
			this.value.put(16, "");
			this.value.put(32, "");
			this.value.put(64, "");
			this.value.put(3, "");
		}

		public GLATagLog(Date recordTime, String[] dataLine) {
			this.tag = "GLA";
			this.recordTime = recordTime;
			this.value = new HashMap<Integer, String>();

			// Fields are read only when the line has exactly four cells; otherwise value stays
			// empty and every getter returns null.
			if(dataLine.length==4) {
				if(!dataLine[2].isEmpty()) {
					// bit flags: 1=glance displayed, 2..64=notification switches
					Byte GLA = Byte.parseByte(dataLine[2]);
					// Mask 0x3E keeps only bits 0x02 to 0x20, so the displayed flag and 0x40 are
					// dropped. Example: "35" is 0x23, so byteData is "34", key 1 is Displayed,
					// keys 2 and 32 are ON, and 4, 8, 16 and 64 are OFF. parseByte accepts -128 to
					// 127 and throws NumberFormatException outside that range.
					byteData = String.valueOf((byte)(GLA&0x3E));
					this.value.put(1, (GLA & 0x01) == 0x01 ? "Displayed" : "Undisplayed");
					this.value.put(2, (GLA & 0x02) == 0x02 ? "ON" : "OFF");
					this.value.put(4, (GLA & 0x04) == 0x04 ? "ON" : "OFF");
					this.value.put(8, (GLA & 0x08) == 0x08 ? "ON" : "OFF");
					this.value.put(16, (GLA & 0x10) == 0x10 ? "ON" : "OFF");
					this.value.put(32, (GLA & 0x20) == 0x20 ? "ON" : "OFF");
					this.value.put(64, (GLA & 0x40) == 0x40 ? "ON" : "OFF");
				}

				if(!dataLine[3].isEmpty()) {
					// Round-trips through Integer, so leading zeros and a plus sign are dropped
					// ("007" becomes "7"); non-numeric text throws NumberFormatException.
					this.value.put(3, String.valueOf(Integer.valueOf(dataLine[3])));
				}
			}
		}

		public String getAlarm() {
			return this.value.get(16);
		}

		public String getByteData() {
			return byteData;
		}

		public String getCalender() {
			return this.value.get(32);
		}

		public String getGlaTimeOut() {
			return this.value.get(3);
		}

		public String getGlance() {
			return this.value.get(1);
		}

		public String getGlanceSwitch() {
			return this.glacneSwitch;
		}

		public String getMissCall() {
			return this.value.get(2);
		}

		public String getTapWake() {
			return this.value.get(64);
		}

		public String getUnreadMail() {
			return this.value.get(4);
		}

		public String getUnreadMessgae() {
			return this.value.get(8);
		}
	}

	public static class GPSLog extends BaseLog {
		private int count = 0;

		public GPSLog(Date recordTime, int count) {
			this.recordTime = recordTime;
			this.count = count;
		}

		public int getCount() {
			return count;
		}

		@Override
		public String toString() {
			final String RECORD_TIME_STR = LogUtils.sdfSTD.format(recordTime);

			StringBuilder builder = new StringBuilder();
			builder.append("recordTime=").append(RECORD_TIME_STR)
			.append(" count=").append(count);

			return builder.toString();
		}
	}

	public static class GlanceTagLog extends TagLog<Boolean> {

		public GlanceTagLog(Date recordTime, String flag) {
			this.tag = "GL";
			this.recordTime = recordTime;

			if(flag.equals("T")) {
				this.status = "ON";
			} else if(flag.equals("F")) {
				this.status = "OFF";
			} else {
				this.status = "Not-Exist";
			}
		}
	}

	public static class HotspotTagLog extends TagLog<Boolean> {
		/**
		 * Sets a Boolean value rather than a status; only "T" is true, and NFCTagLog works the
		 * same way. MMSTagLog differs: only "A" is true.
		 */
		public HotspotTagLog(Date recordTime, String flag) {
			this.tag = "H";
			this.recordTime = recordTime;

			if(flag.equals("T")) {
				this.value = true;
			} else {
				this.value = false;
			}
		}
	}

	public static class MMSTagLog extends TagLog<Boolean> {
		public MMSTagLog(Date recordTime, String flag) {
			this.tag = "MMS";
			this.recordTime = recordTime;

			if(flag.equals("A")) { // mms active
				this.value = true;
			} else {
				this.value = false;
			}
		}
	}

	// # parse Memory Usage
	public static class MemInfo extends BaseInfo
	implements Comparable<MemInfo> {
		private int memUsage = 0;

		// ---------------------------------------------

		public MemInfo() { }

		public MemInfo(AppInfo appParam) {
			this.appInfo = appParam;
		}
		public MemInfo(AppInfo appParam, int memUsageParam) {
			this.appInfo = appParam;
			this.memUsage = memUsageParam;
		}

		@Override
		public int compareTo(MemInfo item) {
			if(this.memUsage > item.memUsage) {
				return -1;
			} else if(this.memUsage == item.memUsage) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public String toString() {

			StringBuilder builder = new StringBuilder();
			builder.append("appInfo=").append(this.appInfo)
			.append(" memUsage=").append(this.memUsage);

			return builder.toString();
		}

		// getter / setter

		public int getMemUsage() {
			return memUsage;
		}
		public void setMemUsage(int memUsage) {
			this.memUsage = memUsage;
		}

	}

	// # parse Memory Usage
	public static class MemUsageLog extends BaseLog {
		private MemInfo app = new MemInfo();
		private int memUsage = 0;

		// ---------------------------------------------

		public MemUsageLog(MemInfo app, Date recordTime, int memUsage) {
			this.recordTime = recordTime;
			this.app = app;
			this.memUsage = memUsage;
		}

		@Override
		public String toString() {
			final String TIME = LogUtils.date2String(this.recordTime);
			final String PACKAGE_NAME = this.app.getName();

			StringBuilder builder = new StringBuilder();
			builder.append("time=").append(TIME)
			.append(" app=").append(PACKAGE_NAME)
			.append(" memUsage=").append(this.memUsage);

			return builder.toString();
		}

		// getter / setter

		public MemInfo getApp() {
			return app;
		}
		public int getMemUsage() {
			return memUsage;
		}

		public String getPackageName() {
			return this.app.getName();
		}

		public void setApp(MemInfo app) {
			this.app = app;
		}
		public void setMemUsage(int memUsage) {
			this.memUsage = memUsage;
		}

	}

	public static class MemUsageStatus {
		private int maxUsage = -1;
		private int minUsage = -1;
		private double avgUsage = -1;

		// ---------------------------------------------

		public MemUsageStatus() { }

		public MemUsageStatus(double avgUsage, int maxUsage, int minUsage) {
			this.maxUsage = maxUsage;
			this.minUsage = minUsage;
			this.avgUsage = avgUsage;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("avgUsage=").append(avgUsage)
			.append(", maxUsage=").append(maxUsage)
			.append(", minUsage=").append(minUsage);

			return builder.toString();
		}

		// getter / setter

		public double getAvgUsage() {
			return avgUsage;
		}
		public int getMaxUsage() {
			return maxUsage;
		}
		public int getMinUsage() {
			return minUsage;
		}
	}

	public static class MomentBTempLog extends BaseLog {
		private float temperature = -1L;
		public MomentBTempLog(Date recordTime, float temperature) {
			this.recordTime = recordTime;
			this.temperature = temperature;
		}

		public float getTemperature() {
			return temperature;
		}

		public void setTemperature(float temperature) {
			this.temperature = temperature;
		}

		@Override
		public String toString() {
			final String RECORD_TIME_STR = LogUtils.sdfSTD.format(recordTime);

			StringBuilder builder = new StringBuilder();
			builder.append("recordTime=").append(RECORD_TIME_STR)
			.append(" temperature=").append(temperature);

			return builder.toString();
		}
	}

	public static class NFCTagLog extends TagLog<Boolean> {

		public NFCTagLog(Date recordTime, String flag) {
			this.tag = "N";
			this.recordTime = recordTime;

			if(flag.equals("T")) {
				this.value = true;
			} else {
				this.value = false;
			}
		}
	}

	// # Parse Data Usage
	public static class NetworkInfo extends BaseInfo
	implements Comparable<NetworkInfo> {
		/**
		 * Four byte counters split by bearer and direction. getTotal, getRx and getTx sum them,
		 * and compareTo orders by getTotal, smallest first.
		 */
		private long m_tx = 0; // mobile - transmit
		private long m_rx = 0; // mobile - receive
		private long w_tx = 0; // wlan - transmit
		private long w_rx = 0;// wlan - receive

		private float freq = 0.0f;
		private int count = 0;

		// ---------------------------------------------

		@Override
		public int compareTo(NetworkInfo item) {
			if(this.getTotal() > item.getTotal()) {
				return 1;
			} else if(this.getTotal() == item.getTotal()) {
				return 0;
			} else {
				return -1;
			}
		}

		// ---------------------------------------------

		public NetworkInfo() { }

		public NetworkInfo(AppInfo appInfo) {
			super(appInfo);
			this.appInfo = appInfo;
			this.count = 0;
		}

		// getter / setter

		@Override
		public AppInfo getAppInfo() {
			return appInfo;
		}
		public int getCount() {
			return count;
		}
		public float getFreq() {
			return freq;
		}
		public long getM_rx() {
			return m_rx;
		}
		public long getM_tx() {
			return m_tx;
		}

		public long getRx() {
			return m_rx + w_rx;
		}
		public long getTotal() {
			return m_tx + m_rx + w_tx + w_rx;
		}
		public long getTx() {
			return m_tx + w_tx;
		}

		@Override
		public String getVersion() {
			return this.appInfo.getVersion();
		}
		public long getW_rx() {
			return w_rx;
		}
		public long getW_tx() {
			return w_tx;
		}

		@Override
		public void setAppInfo(AppInfo appInfo) {
			this.appInfo = appInfo;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public void setFreq(float freq) {
			this.freq = freq;
		}
		public void setM_rx(long m_rx) {
			this.m_rx = m_rx;
		}
		public void setM_tx(long m_tx) {
			this.m_tx = m_tx;
		}

		public void setW_rx(long w_rx) {
			this.w_rx = w_rx;
		}

		public void setW_tx(long w_tx) {
			this.w_tx = w_tx;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();

			builder.append("appInfo=[").append(this.appInfo)
			.append("] tx=").append(this.m_tx + this.w_tx)
			.append(" rx=").append(this.m_rx + this.w_rx)
			.append(" total:").append(this.getTotal())
			.append(" freq:").append(this.freq);


			return builder.toString();
		}
	}

	public static class NotificationLog extends BaseLog {
		private int count = 0;

		public NotificationLog(Date recordTime, int count) {
			this.recordTime = recordTime;
			this.count = count;
		}

		public int getCount() {
			return count;
		}

		@Override
		public String toString() {
			final String RECORD_TIME_STR = LogUtils.sdfSTD.format(recordTime);

			StringBuilder builder = new StringBuilder();
			builder.append("recordTime=").append(RECORD_TIME_STR)
			.append(" count=").append(count);

			return builder.toString();
		}
	}

	public static class PATempLog extends BaseLog {
		private String temp = "";

		/**
		 * The temperature is kept as raw text, unparsed, here and in PMICTempLog.
		 */
		public PATempLog(Date recordTime, String temp) {
			this.recordTime = recordTime;
			this.temp = temp;
		}

		public String getTemp() {
			return temp;
		}

		@Override
		public String toString() {
			final String RECORD_TIME_STR = LogUtils.sdfSTD.format(recordTime);

			StringBuilder builder = new StringBuilder();
			builder.append("recordTime=").append(RECORD_TIME_STR)
			.append(" temp=").append(temp);

			return builder.toString();
		}

	}

	public static class PMICTempLog extends BaseLog {
		private String temp = "";

		public PMICTempLog(Date recordTime, String temp) {
			this.recordTime = recordTime;
			this.temp = temp;
		}

		public String getTemp() {
			return temp;
		}

		@Override
		public String toString() {
			final String RECORD_TIME_STR = LogUtils.sdfSTD.format(recordTime);

			StringBuilder builder = new StringBuilder();
			builder.append("recordTime=").append(RECORD_TIME_STR)
			.append(" temp=").append(temp);

			return builder.toString();
		}

	}

	public static class PidInfo extends BaseInfo implements Comparable<PidInfo> {

		private long cpuUsage = 0;

		public PidInfo(AppInfo appInfo) {
			this.appInfo = appInfo;
		}

		@Override
		public int compareTo(PidInfo item) {
			if (this.cpuUsage < item.cpuUsage) {
				return 1;
			} else if (this.cpuUsage == item.cpuUsage) {
				return 0;
			} else {
				return -1;
			}
		}

		@Override
		public AppInfo getAppInfo() {
			return appInfo;
		}

		public long getCpuUsage() {
			return cpuUsage;
		}

		@Override
		public void setAppInfo(AppInfo appInfo) {
			this.appInfo = appInfo;
		}

		public void setCpuUsage(long cpuUsage) {
			this.cpuUsage = cpuUsage;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("appInfo=").append(this.appInfo)
					.append(" cpuUsage=").append(this.cpuUsage);

			return builder.toString();
		}
	}

	// # parse Power Saver
	public static class PowerSaverLog extends BaseLog { // for parse
		private HashMap<String, String> powerSaverStatus = null;

		/**
		 * Reads dataLine as character pairs: characters 0 and 1, then 2 and 3, and so on. Each key
		 * character is translated through LogConst.PowerSaverMap; pairs with an unknown key are
		 * dropped, and a later pair with the same translated key overwrites the earlier one. An
		 * empty or odd-length line leaves powerSaverStatus null.
		 */
		public PowerSaverLog(Date recordTime, String dataLine) {
			this.recordTime = recordTime;

			if(dataLine.length()%2 == 0
			&& dataLine.length()>0) { // key/value character pairs
				// initial for parser
				this.powerSaverStatus = new LinkedHashMap<String, String>(8);

				// parse power saver by map
				for(int i=0; i<dataLine.length(); i+=2) {
					final char key = dataLine.charAt(i);
					final char value = dataLine.charAt(i+1);

					final String keyStr = LogConst.PowerSaverMap.get(String.valueOf(key));

					if(keyStr != null) {
						this.powerSaverStatus.put(keyStr, String.valueOf(value));
					}
				}
			}

		}

		// getter / setter
		public String getPowerSaverInfo() {
			// Returns "" rather than null when nothing was parsed or the key is absent;
			// getQXDMInfo does the same for "QXDM".
			if(this.powerSaverStatus == null) {
				return "";
			}

			String powerSaverInfo = this.powerSaverStatus.get("Powersaving");

			if(powerSaverInfo == null) {
				powerSaverInfo = "";
			}

			return powerSaverInfo;
		}

		/**
		 * Unlike the two lookups, this returns null when the line was empty or of odd length.
		 */
		public HashMap<String, String> getPowerSaverStatus() {
			return this.powerSaverStatus;
		}

		public String getQXDMInfo() {
			if(this.powerSaverStatus == null) {
				return "";
			}

			String QXDMInfo = this.powerSaverStatus.get("QXDM");

			if(QXDMInfo == null) {
				QXDMInfo = "";
			}

			return QXDMInfo;
		}

		@Override
		public String toString() {
			final String RECORD_TIME_STR = LogUtils.sdfSTD.format(recordTime);

			StringBuilder builder = new StringBuilder();
			builder.append("recordTime=").append(RECORD_TIME_STR)
			.append(" powerSaverStatus=").append(this.powerSaverStatus);

			return builder.toString();
		}
	}

	/** Airplane mode turned on or off at recordTime (event log tag APM, T or F). */
	public static class APMLog extends BaseLog {
		private boolean on;

		public APMLog(Date recordTime, boolean on) {
			this.recordTime = recordTime;
			this.on = on;
		}

		public boolean isOn() {
			return on;
		}
	}

	public static class SIMLog extends BaseLog {
		private int state = -1;

		public SIMLog(Date recordTime, int state) {
			this.recordTime = recordTime;
			this.state = state;
		}

		public int getState() {
			return state;
		}

		@Override
		public String toString() {
			final String RECORD_TIME_STR = LogUtils.sdfSTD.format(recordTime);

			StringBuilder builder = new StringBuilder();
			builder.append("recordTime=").append(RECORD_TIME_STR)
			.append(" state=").append(state);

			return builder.toString();
		}
	}

	public static class SMSLog extends BaseLog {
		private int count = 0;

		public SMSLog(Date recordTime, int count) {
			this.recordTime = recordTime;
			this.count = count;
		}

		public int getCount() {
			return count;
		}

		@Override
		public String toString() {
			final String RECORD_TIME_STR = LogUtils.sdfSTD.format(recordTime);

			StringBuilder builder = new StringBuilder();
			builder.append("recordTime=").append(RECORD_TIME_STR)
			.append(" count=").append(count);

			return builder.toString();
		}
	}

	public static class SOSLog extends BaseLog {
		private int count = 0;

		public SOSLog(Date recordTime, int count) {
			this.recordTime = recordTime;
			this.count = count;
		}

		public int getCount() {
			return count;
		}

		@Override
		public String toString() {
			final String RECORD_TIME_STR = LogUtils.sdfSTD.format(recordTime);

			StringBuilder builder = new StringBuilder();
			builder.append("recordTime=").append(RECORD_TIME_STR)
			.append(" count=").append(count);

			return builder.toString();
		}
	}

	public static class ScreenOffDuration {
		public int startIndex;
		public int endIndex;
		public float descLevelHr; // drop %/hr

		public long startTime; // record
		public long endTime; // record
		public long timeDiff; // millisec

		/**
		 * Covers the stretch between two indexes of a power-calculator list, and both indexes must
		 * be valid for it. The times come from those two entries, and the drop rate is computed
		 * once, here, from the same list.
		 */
		public ScreenOffDuration(int startIndex, int endIndex, ArrayList<PowerCalculatorInfo> lessPcList) {
			this.startIndex = startIndex;
			this.endIndex = endIndex;

			this.startTime = lessPcList.get(startIndex).getRecordTime().getTime();
			this.endTime = lessPcList.get(endIndex).getRecordTime().getTime();

			this.timeDiff = endTime - startTime; // millisec
			this.descLevelHr = getDescLevelHr(lessPcList);
		}

		private float getDescLevelHr(ArrayList<PowerCalculatorInfo> lessPcList) {
			int startLevel = lessPcList.get(startIndex).getBatteryLevel();
			int endLevel = lessPcList.get(endIndex).getBatteryLevel();

			float result = 0;

			if(startLevel!=-1 && endLevel!=-1) {
				// Level drop per hour: 80 to 74 over 7,200,000 ms gives 6 / 2.0 = 3.0, and a rise
				// gives a negative rate. A level of -1 at either end leaves 0. A timeDiff of 0
				// gives infinity, or NaN when the levels are equal.
				result = (float)((startLevel - endLevel) / ((double)timeDiff/(double)(1000*60*60)));
			}

			return getRoundedFloat(result, 2);
		}

		private float getRoundedFloat(float value, int decimalPlace){
			// Rounds through the float's shortest decimal text, then parses back: 2.345f becomes
			// 2.35 with HALF_UP and 3.14159f becomes 3.14. Text BigDecimal cannot read, such as
			// "Infinity" or "NaN", prints a stack trace and comes back unrounded.
			String result = Float.toString(value);

			try {
				BigDecimal bd = new BigDecimal(result);
				bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);

				result = bd.toString();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return Float.parseFloat(result);
		}

	}

	// # parse SignalStrength
	public static class SignalStrengthLog extends BaseLog { // for parse
		/**
		 * Replaced by whatever array the constructor receives, held by reference, so a caller's
		 * later changes to it show here.
		 */
		private int[] signalStrength = new int[5]; // array size=5: index=0~4

		public SignalStrengthLog(Date recordTime, int[] signalStrength) {
			this.recordTime = recordTime;
			this.signalStrength = signalStrength;
		}

		// getter / setter

		public int[] getSignalStrength() {
			return signalStrength;
		}

		public void setSignalStrength(int[] signalStrength) {
			this.signalStrength = signalStrength;
		}

	}

	/**
	 * Keeps elements in compareTo order when filled through add or addDistinct, which find the
	 * slot by binary search and then shift the array. Inherited inserters such as add(int, E),
	 * addAll and set are not overridden and do not keep the order. The list must already be sorted
	 * for binarySearch to give correct slots.
	 */
	public static class SortedList<E extends Comparable<? super E>> extends ArrayList<E> {
		public SortedList(int size) {
			super(size);
		}

		@Override
		public boolean add(E e) {
			// binarySearch returns the index of some equal element, which may be any of several,
			// or -(insertion point) - 1 when none exists. Example: searching 5 in [1, 3, 7]
			// returns -3, giving slot 2. For an equal element found at i, the new one goes to i +
			// 1, after that element but not necessarily after every equal one.
			int idx = Collections.binarySearch(this, e);
			if (idx < 0)
				idx = -idx - 1; // insertion point
			else if (get(idx).compareTo(e) == 0)
				// insert after the equal element
				idx = idx+1;

			super.add(idx, e);
			return true;
		}

		public boolean addDistinct(E e) {
			// Skips the insert when an element comparing equal is present, but returns true either
			// way, so the result does not tell whether anything was added. Equality here means
			// compareTo == 0: for WhiteListInfo, two entries with the same name count as
			// duplicates.
			int idx = Collections.binarySearch(this, e);
			if (idx < 0)
				idx = -idx - 1; // insertion point
			else if (get(idx).compareTo(e) == 0)
				return true;

			super.add(idx, e);
			return true;
		}
	}

	/**
	 * Base of the tag event records kept in mTagLogMap: a tag code, a typed value and a status
	 * that starts as "None". Some subclasses fill only value and others only status.
	 */
	public static abstract class TagLog<T> extends BaseLog {

		protected String tag;
		protected T value;
		protected String status = "None";

		// ---------------------------------------------

		public TagLog() { }

		public TagLog(String tag, T value) {
			this.tag = tag;
			this.value = value;
		}

		@Override
		public String toString() {
			final String RECORD_TIME_STR = LogUtils.sdfSTD.format(recordTime);

			StringBuilder builder = new StringBuilder();
			builder.append("recordTime=").append(RECORD_TIME_STR)
			.append(" tag=").append(tag)
			.append(" value=").append(value);

			return builder.toString();
		}

		// getter / setter

		public String getStatus() {
			return status;
		}

		public String getTag() {
			return tag;
		}

		public T getValue() {
			return value;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public void setValue(T value) {
			this.value = value;
		}
	}

	/**
	 * Every reading is -1 when built with the no-argument constructor, which AbnormalLog holds
	 * until a real status is set.
	 */
	public static class TempStatus { // temperature statistics
		private float batTempAvg = -1;
		private float batTempMax = -1;
		private float batTempMin = -1;

		private float cpuTempAvg = -1;
		private float cpuTempMin = -1;
		private float cpuTempMax = -1;

		private float subCpuTempAvg = -1;
		private float subCpuTempMin = -1;
		private float subCpuTempMax = -1;

		// ---------------------------------------------

		public TempStatus() { }

		/**
		 * Arguments come as avg, min, max for each group, which differs from the field order of
		 * the battery group.
		 */
		public TempStatus(float batTempAvg, float batTempMin, float batTempMax,
		                  float cpuTempAvg, float cpuTempMin, float cpuTempMax,
		                  float subCpuTempAvg, float subCpuTempMin, float subCpuTempMax) {
			this.batTempAvg = batTempAvg;
			this.batTempMin = batTempMin;
			this.batTempMax = batTempMax;

			this.cpuTempAvg = cpuTempAvg;
			this.cpuTempMin = cpuTempMin;
			this.cpuTempMax = cpuTempMax;

			this.subCpuTempAvg = subCpuTempAvg;
			this.subCpuTempMin = subCpuTempMin;
			this.subCpuTempMax = subCpuTempMax;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("batTempAvg=").append(batTempAvg)
			.append(" batTempMin=").append(batTempMin)
			.append(" batTempMax=").append(batTempMax)
			.append(" cpuTempAvg=").append(cpuTempAvg)
			.append(" cpuTempMin=").append(cpuTempMin)
			.append(" cpuTempMax=").append(cpuTempMax);

			return builder.toString();
		}

		// getter and setter
		public float getBatTempAvg() { return this.batTempAvg; }

		public float getBatTempMax() { return this.batTempMax; }
		public float getBatTempMin() { return this.batTempMin; }
		public float getCpuTempAvg() { return this.cpuTempAvg; }
		public float getCpuTempMax() { return this.cpuTempMax; }
		public float getCpuTempMin() { return this.cpuTempMin; }
		public float getSubCpuTempAvg() { return this.subCpuTempAvg; }
		public float getSubCpuTempMax() { return this.subCpuTempMax; }
		public float getSubCpuTempMin() { return this.subCpuTempMin; }

		public void setBatTempAvg(float batTempAvg) { this.batTempAvg = batTempAvg;	}
		public void setBatTempMax(float batTempMax) { this.batTempMax = batTempMax;	}
		public void setBatTempMin(float batTempMin) { this.batTempMin = batTempMin;	}
		public void setCpuTempAvg(float cpuTempAvg) { this.cpuTempAvg = cpuTempAvg;	}
		public void setCpuTempMax(float cpuTempMax) { this.cpuTempMax = cpuTempMax;	}
		public void setCpuTempMin(float cpuTempMin) { this.cpuTempMin = cpuTempMin;	}
		public void setSubCpuTempAvg(float subCpuTempAvg) { this.subCpuTempAvg = subCpuTempAvg; }
		public void setSubCpuTempMax(float subCpuTempMax) { this.subCpuTempMax = subCpuTempMax; }
		public void setSubCpuTempMin(float subCpuTempMin) { this.subCpuTempMin = subCpuTempMin; }
	}

	// # parse Top Usage
	public static class TopInfo extends BaseInfo
	implements Comparable<TopInfo>, Cloneable {
		private int count = 0;
		private long screenOnTime = 0; // millisec

		// ---------------------------------------------

		@Override
		public int compareTo(TopInfo item) {
			if(this.screenOnTime > item.screenOnTime) {
				return 1;
			} else if(this.screenOnTime == item.screenOnTime) {
				return 0;
			} else {
				return -1;
			}
		}


		// ---------------------------------------------

		public TopInfo() { }
		public TopInfo(AppInfo appParam) {
			this.appInfo = appParam;
		}
		public TopInfo(AppInfo appParam, int countParam) {
			this.appInfo = appParam;
			this.count = countParam;
			this.screenOnTime = 0;
		}
		public TopInfo(AppInfo appParam, int countParam, long screenOnTime) {
			this.appInfo = appParam;
			this.count = countParam;
			this.screenOnTime = screenOnTime;
		}

		@Override
		public String toString() {

			StringBuilder builder = new StringBuilder();
			builder.append("appInfo=").append(this.appInfo)
			.append(" count=").append(this.count)
			.append(" screenOnTime=").append(this.screenOnTime);

			return builder.toString();
		}

		public int getCount() {
			return count;
		}
		public long getScreenOnTime() { return screenOnTime; }

		public void setCount(int count) {
			this.count = count;
		}
		public void setScreenOnTime(long screenOnTime) { this.screenOnTime = screenOnTime; }

	}

	// # parse Top Usage
	public static class TopLog extends BaseLog {
		private TopInfo app = new TopInfo();

		// ---------------------------------------------

		public TopLog(Date recordTime, TopInfo app) {
			this.recordTime = recordTime;
			this.app = app;
		}

		@Override
		public String toString() {
			final String TIME = LogUtils.date2String(this.recordTime);

			StringBuilder builder = new StringBuilder();
			builder.append("time=").append(TIME)
			.append(" app=").append(this.app);

			return builder.toString();
		}

		// getter / setter

		public TopInfo getApp() {
			return app;
		}

		public void setApp(TopInfo app) {
			this.app = app;
		}

	}

	public static class TotalMemoryLog extends  BaseLog {
		private int totalMemory = 0;

		public TotalMemoryLog(Date recordTime, int totalMemory) {
			this.recordTime = recordTime;
			this.totalMemory = totalMemory;
		}

		public int getTotalMemory() {
			return totalMemory;
		}

		@Override
		public String toString() {
			final String RECORD_TIME_STR = LogUtils.sdfSTD.format(recordTime);

			StringBuilder builder = new StringBuilder();
			builder.append("recordTime=").append(RECORD_TIME_STR)
					.append(" totalMemory=").append(totalMemory);

			return builder.toString();
		}
	}

	public static class UidLog extends BaseLog {

		private final String uidIndex;
		private HashMap<String, PidInfo> pidInfoMap;

		public UidLog(Date recordTime, String uidIndex) {
			this.recordTime = recordTime;
			this.uidIndex = uidIndex;
			this.pidInfoMap = new HashMap<String, PidInfo>();
		}

		/**
		 * Copies the time and uid index but starts with an empty pid map, ready to be filled by
		 * parsePidLog.
		 */
		public UidLog(UidLog log) {
			this.recordTime = log.recordTime;
			this.uidIndex = log.uidIndex;
			this.pidInfoMap = new HashMap<String, PidInfo>();
		}

		public HashMap<String, PidInfo> getPidInfoMap() {
			return pidInfoMap;
		}

		public String getUidIndex() {
			return uidIndex;
		}

		/**
		 * Cells from index 1 are "pid:usage" pairs, and a cell without a colon throws
		 * ArrayIndexOutOfBoundsException. Indexes missing from pidApp are skipped silently, bad
		 * usage text becomes -1, and a repeated pid index overwrites the earlier entry.
		 */
		public void parsePidLog(String[] dataLine) {
			for (int i = 1, max = dataLine.length; i < max; i++ ) {
				String data[] = dataLine[i].split(":");
				String pidIndex = data[0];
				String cpuUsage = data[1];
				AppInfo appInfo = LogProfile.getPidApp().get(pidIndex);

				if (appInfo != null) {
					PidInfo pidLogInfo = new PidInfo(appInfo);
					long usage = -1;

					try {
						usage = Long.parseLong(cpuUsage);
					}
					catch(Exception ex)
					{ usage = -1; }


					pidLogInfo.setCpuUsage(usage);
					pidInfoMap.put(pidIndex, pidLogInfo);
				}
			}
		}

		public void sortPidInfoMap() {
			// Replaces the map with the result of LogHelper.sortByValues, cast to HashMap; that
			// result must be a HashMap or subclass, or the cast throws ClassCastException.
			this.pidInfoMap = (HashMap<String, PidInfo>)LogHelper.sortByValues(pidInfoMap);
		}

		@Override
		public String toString() {
			final String RECORD_TIME_STR = LogUtils.sdfSTD.format(recordTime);

			StringBuilder builder = new StringBuilder();
			builder.append("recordTime=").append(RECORD_TIME_STR)
			.append(" uidIndex=").append(this.uidIndex)
			.append(" pidLogMap=").append(this.pidInfoMap);

			return builder.toString();
		}
	}

	public static class UsageInfo<T extends Number>
	extends BaseInfo implements Comparable<UsageInfo<?>> {
		/**
		 * Kept so callers can learn the value's type at runtime, since T is erased.
		 */
		protected final Class<T> classType;
		protected T value = null; // Double, Integer

		public UsageInfo(Class<T> classType) {
			this.classType = classType;
		}

		@Override
		public int compareTo(UsageInfo<?> item) {
			if(this.value.doubleValue() > item.value.doubleValue()) {
				return 1;
			} else if(this.value.doubleValue() == item.value.doubleValue()) {
				return 0;
			} else {
				return -1;
			}
		}

		@Override
		public String toString() {

			StringBuilder builder = new StringBuilder();
			builder.append("appInfo[").append(this.appInfo)
			.append("] value=").append(this.value);

			return builder.toString();
		}

		// ---------------------------------------------

		public Class<T> getClassType() {
			return this.classType;
		}

		public T getValue() {
			return this.value;
		}

		/**
		 * After erasure the cast checks only against Number: a non-Number throws
		 * ClassCastException here. A Double stored in a UsageInfo<Integer> is accepted and fails
		 * later where getValue's result is used as Integer.
		 */
		public void setValue(Object value) {
			this.value = (T) value;
		}

	}

	// # Voltage_Log
	public static class VoltageLog extends BaseLog {
		private float voltage = -1;

		public VoltageLog(Date recordTime, float voltage) {
			this.recordTime = recordTime;
			this.voltage = voltage;
		}

		public float getVoltage() {
			return voltage;
		}
		public void setVoltage(float voltage) {
			this.voltage = voltage;
		}

		@Override
		public String toString() {
			final String RECORD_TIME_STR = LogUtils.sdfSTD.format(recordTime);

			StringBuilder builder = new StringBuilder();
			builder.append("recordTime=").append(RECORD_TIME_STR)
			.append(" voltage=").append(voltage);

			return builder.toString();
		}

	}

	public static class WakeUpDBLog implements Comparable<WakeUpDBLog> {

		// ---------------------------------------------

		private String callee = new String();
		private String caller = new String();
		private String callType = new String();
		private int callNum;
		private String isForbidden = new String();
		private int forbidNum;

		// ---------------------------------------------

		public WakeUpDBLog() {
			this.callee = "N/A";
			this.caller = "N/A";
			this.callType = "N/A";
			this.callNum = -1;
			this.isForbidden = "N/A";
			this.forbidNum = -1;
		}

		/**
		 * isForbidden becomes "True" only for 1 and "False" for any other number.
		 */
		public WakeUpDBLog(String callee, String caller, String callType, int callNum, int isForbidden, int forbiddenNum) {
			this.callee = callee;
			this.caller = caller;
			this.callType = callType;
			this.callNum = callNum;
			this.isForbidden = isForbidden==1? "True":"False";
			this.forbidNum = forbiddenNum;
		}

		// Override
		@Override
		public int compareTo(WakeUpDBLog wakeupDBLog) {
			// Orders by callee with String.compareTo; a null callee throws NullPointerException.
			return this.getCallee().compareTo(wakeupDBLog.getCallee());
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("callee=").append(this.callee)
			.append(", caller=").append(this.caller)
			.append(", callType=").append(this.callType)
			.append(", callNum=").append(this.callNum)
			.append(", isForbidden=").append(this.isForbidden)
			.append(", forbidNum=").append(this.forbidNum);

			return builder.toString();
		}

		// Getter and Setter
		public int getCallNum() {
			return callNum;
		}
		public String getCallType() {
			return callType;
		}

		public String getCallee() {
			return callee;
		}

		public String getCaller() {
			return caller;
		}

		public int getForbidNum() {
			return forbidNum;
		}

		public String getIsForbidden() {
			return isForbidden;
		}

	}

	public static class WakeUpInfo extends BaseInfo
	implements Comparable<WakeUpInfo> {
		private int count = 0; // total
		private int nonWakeupCount = 0;
		private float countHr = 0.0f;
		private long time = 0L;

		private int orderBy = 0; // 0=countHr, 1=count,

		// ---------------------------------------------

		@Override
		public int compareTo(WakeUpInfo item) {
			// orderBy total count
			if(this.orderBy==1) {
				// Totals include non-wakeup counts: 5 + 3 = 8 against 6 + 1 = 7 returns 1.
				if(this.count+this.nonWakeupCount > item.count+item.nonWakeupCount) {
					return 1;
				} else if(this.count+this.nonWakeupCount == item.count+item.nonWakeupCount) {
					return 0;
				} else {
					return -1;
				}

				// orderBy countHr
			} else {
				if(this.countHr > item.countHr) {
					return 1;
				} else if(this.countHr == item.countHr) {
					return 0;
				} else {
					return -1;
				}
			}
		}

		// in ------------------------------------------

		public WakeUpInfo(AppInfo appParam, int count, int noneWakeCountParam) {
			this.appInfo = appParam;
			this.count = count;
			this.nonWakeupCount = noneWakeCountParam;

			orderBy = 1;
		}

		/**
		 * Relies on the empty AppInfo from BaseInfo's implicit no-argument constructor. Setting
		 * type "WakeUp" lets AdvAppInfo.compareTo compare two such entries.
		 */
		public WakeUpInfo(String name, int countParam, int nonCountParam) {
			this.appInfo.setName(name);
			this.appInfo.setType("WakeUp");
			this.count = countParam;
			this.nonWakeupCount = nonCountParam;

			orderBy = 1;
		}

		/**
		 * Time-based form: countHr, the per-hour rate, becomes the sort key because orderBy is 0.
		 */
		public WakeUpInfo(String name, long timeParam, int countParam, float countHr) {
			this.appInfo.setName(name);
			this.appInfo.setType("WakeUp");
			this.time = timeParam;
			this.count = countParam;
			this.countHr = countHr;

			orderBy = 0;
		}

		// out ------------------------------------------

		public int getCount() {
			return count;
		}

		public float getCountHr() {
			return countHr;
		}

		public int getNonWakeupCount() {
			return nonWakeupCount;
		}

		public long getTime() {
			return this.time;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public void setCountHr(float countHr) {
			this.countHr = countHr;
		}

		public void setNonWakeupCount(int nonWakeupCount) {
			this.nonWakeupCount = nonWakeupCount;
		}

		public void setTime(long time) {
			this.time = time;
		}

		@Override
		public String toString() {

			StringBuilder builder = new StringBuilder();
			builder.append("appInfo=").append(this.appInfo)
			.append(" count=").append(this.count)
			.append(" nonWakeupCount=").append(nonWakeupCount)
			.append(" countHr=").append(countHr);

			return builder.toString();
		}

	}

	/**
	 * A UsageInfo fixed to Long values with an optional lock name; AbnormalLog.putWakelockInfo
	 * groups these by type.
	 */
	public static class WakelockInfo
	extends UsageInfo<Long> {
		private String lockName = null;

		// ---------------------------------------------

		public WakelockInfo() {
			super(Long.class);
		}

		@Override
		public String toString() {

			final String LOCK_NAME_STR = (this.lockName != null
					                              ? new StringBuilder().append(" lockName=").append(this.lockName).toString()
					                              : "");

			StringBuilder builder = new StringBuilder();
			builder.append("appInfo[").append(this.appInfo)
			.append("] value=").append(this.value)
			.append(LOCK_NAME_STR);

			return builder.toString();
		}

		// ---------------------------------------------

		public String getLockName() {
			return lockName;
		}

		public void setLockName(String lockName) {
			this.lockName = lockName;
		}

	}

	public static class WellnessLog extends BaseLog {
		private int count = 0;

		public WellnessLog(Date recordTime, int count) {
			this.recordTime = recordTime;
			this.count = count;
		}

		public int getCount() {
			return count;
		}

		@Override
		public Date getRecordTime() {
			return this.recordTime;
		}

		@Override
		public String toString() {
			final String RECORD_TIME_STR = LogUtils.sdfSTD.format(recordTime);

			StringBuilder builder = new StringBuilder();
			builder.append("recordTime=").append(RECORD_TIME_STR)
			.append(" count=").append(count);

			return builder.toString();
		}
	}

	public static class WhiteListInfo extends BaseInfo
	implements Comparable<WhiteListInfo> {
		/**
		 * Hides BaseInfo's appInfo as BatteryUsageLog2 does. getName, getType, toString and
		 * compareTo read this field, so it must be set before they are called.
		 */
		private AppInfo appInfo;

		public WhiteListInfo() {
			this.appInfo = null;
		}
		public WhiteListInfo(AppInfo appInfo) {
			this.appInfo = appInfo;
		}

		@Override
		public int compareTo(WhiteListInfo item) {
			// Orders by app name, so addDistinct on the whitelist lists treats two entries with
			// the same name as one.
			return this.getName().compareTo(item.getName());
		}

		@Override
		public AppInfo getAppInfo () {
			return this.appInfo;
		}

		@Override
		public String getName() {
			return this.appInfo.getName();
		}
		@Override
		public String getType() {
			return this.appInfo.getType();
		}

		@Override
		public void setAppInfo(AppInfo appInfo) {
			this.appInfo = appInfo;
		}

		@Override
		public void setName(String name) {
			this.appInfo.setName(name);
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			// Renders as name:type.
			builder.append(this.appInfo.getName())
			.append(":").append(this.appInfo.getType());
			return builder.toString();
		}

	}
}
