/*
 * Turns a time-ordered list of PowerCalculatorInfo records into chart points for battery level,
 * temperatures, memory and radio activity. parse() runs countLocked(), which walks each record
 * together with the one before it. The check* methods classify the pair into a BatteryStatus and a
 * set of flags, and the results go into one PowerPoint per pair in the shared table, plus
 * midpoints where a status lasted a single point. getTimeList() and getValueList() then read the
 * table under the same lock into parallel arrays whose indexes line up.
 */
package com.ralneza.PowerMonitor.dataparser;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Instances are stateful: the table only grows, and once an exception has set the error flag,
 * parse() does nothing on this instance.
 */
public class LogParser {

	/**
	 * Mixes record states (USING, SLEEP, BOOT and so on) with series names. The ordinal of each
	 * constant picks the row in getValueList's values array, so adding or reordering constants
	 * moves rows.
	 */
	public enum BatteryStatus {
		CPU_TEMP, SUB_CPU_TEMP, CT_BOOT, BATTERY_TEMP, BT_BOOT, USB_CHARGING, AC_CHARGING, USING, SLEEP, AWAKE, BOOT, MEMORY_USAGE, POLATION, GPS, GPS_LOCATING, WIFI, MOBILE, WEAK_MOBILE, CALL, WEAK_SIGNAL, MOBILE_ON, BLUETOOTH_ON, WIFI_ON, WEAK_WIFI;

		public int getIndex() {
			return this.ordinal();
		}
	}

	/**
	 * One chart sample. Most of its numbers are 0/1 flags, or 0/1/2 for the *On and weakWifi
	 * fields, taken from the check* methods, while level, temperatures and memory are readings.
	 */
	public static class PowerPoint implements Cloneable
	{	
		private double time = 0;
		private BatteryStatus status = BatteryStatus.SLEEP;
		private double level = 0;
		private double cpuTemp = 0;

		private double cpuSubTemp = 0;		
		private double batTemp = 0;
		private int memUsage = 0;
		private double wifi = 0;
		private double mobile = 0;
		private double gps = 0;
		private double gpsLocating = 0;
		/**
		 * 0 for points built from records, 1 for midpoints made by Interpolation.
		 */
		private double polation = 0;
		private double call = 0;
		private double weakSignal = 0;
		private double weakMobile = 0;

		/**
		 * 1 when the previous record already had the state, 2 when only the current one does, 0
		 * otherwise, as returned by the tri-state checks.
		 */
		private int weakWifi = 0;
		private int wifiOn =0;
		private int mobileOn=0;
		private int callOn = 0;
		private int bluetoothOn = 0;		

		public double getBatTemp() {
			return batTemp;
		}

		public int getBluetoothOn() {
			return bluetoothOn;
		}

		public double getCall() {
			return call;
		}

		public int getCallOn() {
			return callOn;
		}

		public double getCpuTemp() {
			return cpuTemp;
		}

		public double getGps() {
			return gps;
		}

		public double getGpsLocating() {
			return gpsLocating;
		}

		public double getLevel() {
			return level;
		}

		public int getMemUsage() {
			return memUsage;
		}

		public double getMobile() {
			return mobile;
		}

		public int getMobileOn() {
			return mobileOn;
		}

		public double getPolation() {
			return polation;
		}

		public BatteryStatus getStatus() {
			return status;
		}

		public double getSubCpuTemp() {
			return cpuSubTemp;
		}

		public double getTime() {
			return time;
		}

		public double getWeakMobile() {
			return weakMobile;
		}

		public double getWeakSignal() {
			return weakSignal;
		}

		public int getWeakWifi() {
			return weakWifi;
		}

		public double getWifi() {
			return wifi;
		}

		public int getWifiOn() {
			return wifiOn;
		}

		public PowerPoint()
		{
			this.time = 0;
			this.status = BatteryStatus.SLEEP;
			this.level = 0;
			this.cpuTemp = 0;
			this.cpuSubTemp = 0;
			this.batTemp = 0;
			this.memUsage = 0;
			this.wifi = 0;
			this.mobile = 0;
			this.gps = 0;
			this.polation = 0;
			this.call = 0;
			this.weakWifi = 0;
			this.wifiOn = 0;
			this.mobileOn = 0;
			this.callOn = 0;
			this.bluetoothOn = 0;
		}

		/**
		 * A field-by-field copy. Every field is a primitive or an enum constant, so the copy
		 * shares no mutable state with the original, and because the class implements Cloneable,
		 * super.clone does not throw here.
		 */
		@Override
		public Object clone() {
			PowerPoint pp = null;
			try {
				pp = (PowerPoint) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return pp;
		}

		public void setBatTemp(double batTemp) {
			this.batTemp = batTemp;
		}

		public void setBluetoothOn(int bluetoothOn) {
			this.bluetoothOn = bluetoothOn;
		}

		public void setCall(double call) {
			this.call = call;
		}

		public void setCallOn(int callOn) {
			this.callOn = callOn;
		}

		public void setCpuTemp(double cpuTemp) {
			this.cpuTemp = cpuTemp;
		}

		public void setGps(double gps) {
			this.gps = gps;
		}

		public void setGpsLocating(double gpsLocating) {
			this.gpsLocating = gpsLocating;
		}

		public void setLevel(double level) {
			this.level = level;
		}

		public void setMemUsage(int memUsage) {
			this.memUsage = memUsage;
		}

		public void setMobile(double mobile) {
			this.mobile = mobile;
		}

		public void setMobileOn(int mobileOn) {
			this.mobileOn = mobileOn;
		}

		public void setPolation(double polation) {
			this.polation = polation;
		}

		public void setStatus(BatteryStatus status) {
			this.status = status;
		}

		public void setSubCpuTemp(double subCpuTemp) {
			this.cpuSubTemp = subCpuTemp;
		}

		public void setTime(double time) {
			this.time = time;
		}

		public void setWeakMobile(double weakMobile) {
			this.weakMobile = weakMobile;
		}

		public void setWeakSignal(double weakSignal) {
			this.weakSignal = weakSignal;
		}

		public void setWeakWifi(int weakWifi) {
			this.weakWifi = weakWifi;
		}

		public void setWifi(double wifi) {
			this.wifi = wifi;
		}

		public void setWifiOn(int wifiOn) {
			this.wifiOn = wifiOn;
		}		
	}

	/**
	 * Stored as given by the constructor and read only by countLocked(); the no-argument
	 * constructor leaves it null, which makes the first parse() throw and set the error flag.
	 */
	private ArrayList<PowerCalculatorInfo> pcInfoList;
	/**
	 * Points in chart order, including midpoints; it is never cleared, so every successful parse()
	 * appends another full pass.
	 */
	private List<PowerPoint> table;

	/**
	 * Once true it is never reset, so it disables count() for the life of the instance.
	 */
	private boolean isPowerCalculatorError = false;


	public LogParser(){

		this.table = new LinkedList<PowerPoint>();
		this.isPowerCalculatorError = false;
	}

	public LogParser(ArrayList<PowerCalculatorInfo> pcInfoList){

		this.pcInfoList = pcInfoList;
		this.table = new LinkedList<PowerPoint>();
		this.isPowerCalculatorError = false;
	}

	/**
	 * Makes a midpoint between a new point (pointA) and the point before it (pointB). Measured
	 * values are averaged, while status and radio flags come from pointB, so the midpoint extends
	 * the earlier status up to halfway.
	 */
	private PowerPoint Interpolation(PowerPoint pointA, PowerPoint pointB) {

		PowerPoint pointC = new PowerPoint();
		// The time offset is cut to a whole number toward zero: times 1000 and 2001 give 1000 +
		// (long) 500.5 = 1500.
		double timeC = pointB.getTime() + (long) ((pointA.getTime() - pointB.getTime()) * 0.5);
		pointC.setTime(timeC);

		double levelC = pointB.getLevel() + (pointA.getLevel() - pointB.getLevel()) * 0.5;
		pointC.setLevel(levelC);

		pointC.setStatus(pointB.getStatus());

		double cpuTempC = pointB.getCpuTemp() + (pointA.getCpuTemp() - pointB.getCpuTemp()) * 0.5;
		pointC.setCpuTemp(cpuTempC);

		double subCpuTempC = pointB.getSubCpuTemp() + (pointA.getSubCpuTemp() - pointB.getSubCpuTemp()) * 0.5;
		pointC.setSubCpuTemp(subCpuTempC);

		double batTempC = pointB.getBatTemp() + (pointA.getBatTemp() - pointB.getBatTemp()) * 0.5;
		pointC.setBatTemp(batTempC);

		// Memory stays an int and the half difference is cut the same way: 10 and 15 give 10 +
		// (int) 2.5 = 12.
		int memUsageC = pointB.getMemUsage() + (int)(((double)(pointA.getMemUsage() - pointB.getMemUsage())) * 0.5);
		pointC.setMemUsage(memUsageC);

		// Marks the point as interpolated, so the POLATION series shows 1 here.
		pointC.setPolation(1);

		pointC.setGps(pointB.getGps());
		pointC.setGpsLocating(pointB.getGpsLocating());
		pointC.setWifiOn(pointB.getWifiOn());
		pointC.setWifi(pointB.getWifi());
		pointC.setWeakWifi(pointB.getWeakWifi());
		pointC.setMobileOn(pointB.getMobileOn());
		pointC.setMobile(pointB.getMobile());
		pointC.setWeakMobile(pointB.getWeakMobile());
		pointC.setCall(pointB.getCall());
		pointC.setWeakSignal(pointB.getWeakSignal());
		pointC.setBluetoothOn(pointB.getBluetoothOn());

		return pointC;

	}

	/**
	 * True when the current record reports AC charging, or when its level is above the previous
	 * one without USB charging; 50 then 52 with no USB gives true. Called from checkBatteryStatus
	 * only after checkUSBCharging was false, so there the USB test always passes.
	 */
	private boolean checkACCharging(PowerCalculatorInfo pc1,
			PowerCalculatorInfo pc2) {

		int volumeOffset = pc1.getBatteryLevel() - pc2.getBatteryLevel();
		boolean acCharging = pc1.isACCharging();
		boolean usbCharging = pc1.isUSBCharging();

		if(acCharging)
			return true;
		else if(volumeOffset > 0 && !usbCharging)
			return true;
		else
			return false;
	}

	/**
	 * In checkBatteryStatus this is reached only after checkUsing found brightness not above 0, so
	 * a value of exactly 0 gives AWAKE and a negative one falls through to SLEEP.
	 */
	private boolean checkAwake(PowerCalculatorInfo pc1,
			PowerCalculatorInfo pc2) {

		if(pc1.getBrightnessConsumption() == 0)
			return true;
		else
			return false;
	}

	/**
	 * The order of tests sets the priority: a new boot wins over USB charging, USB over AC, AC
	 * over sleep, then using and awake, with SLEEP as the fallback.
	 */
	private BatteryStatus checkBatteryStatus(PowerCalculatorInfo pc1,
			PowerCalculatorInfo pc2) {

		if (checkBoot(pc1, pc2))
			return BatteryStatus.BOOT;
		else if (checkUSBCharging(pc1, pc2)) 
			return BatteryStatus.USB_CHARGING;
		else if(checkACCharging(pc1, pc2))
			return BatteryStatus.AC_CHARGING;
		else if(checkSleep(pc1, pc2))
			return BatteryStatus.SLEEP;
		else if(checkUsing(pc1, pc2))
			return BatteryStatus.USING;
		else if (checkAwake(pc1, pc2))
			return BatteryStatus.AWAKE;
		else
			return BatteryStatus.SLEEP;

	}

	/**
	 * Tri-state check of Bluetooth. It returns 1 when the previous record had it on, 2 when only
	 * the current one does, and 0 when neither does or the records are too far apart.
	 */
	private int checkBluetoothOn(PowerCalculatorInfo pc1, PowerCalculatorInfo pc2) 
	{
		// Records more than 3,600,000 apart in getTime() units (one hour in milliseconds) are
		// treated as unrelated, so the flag is 0. The same guard opens most checks below.
		Long gap = Math.abs(pc1.getRecordTime().getTime() - pc2.getRecordTime().getTime());
		if(gap.longValue() > 3600000)
			return 0;

		// A radio counts as on only when both its state flag and its on flag are set.
		boolean current = pc1.isBluetoothState() && pc1.isBluetoothOn();
		boolean last = pc2.isBluetoothState() && pc2.isBluetoothOn();

		if(last)
			return 1;
		else if(!last && current)
			return 2;
		else 
			return 0;
	}

	private boolean checkBoot(PowerCalculatorInfo pc1,
			PowerCalculatorInfo pc2) {

		if (pc1.isBootNew())
			return true;
		else
			return false;
	}

	/**
	 * Returns 1 if the current record shows a call, either directly or by carrying on a call from
	 * the previous record, else 0.
	 */
	private int checkCall(PowerCalculatorInfo pc1, PowerCalculatorInfo pc2) {		

		Long gap = Math.abs(pc1.getRecordTime().getTime() - pc2.getRecordTime().getTime());
		if(gap.longValue() > 3600000)
			return 0;

		if(pc1.getCallTimes() != null){

			String lastStr = null;

			// The first entry starting with C1 decides at once. An entry starting with C0 decides
			// only when the previous record ended in a call, otherwise the scan goes on.
			for(int idx = 0; idx < pc1.getCallTimes().length; idx++)
			{
				lastStr = pc1.getCallTimes()[idx];

				if(lastStr.startsWith("C1"))
					return 1;
				else if(lastStr.startsWith("C0")){
					if(pc2.isLastCall())
						return 1;
				}
			} // End of for

			// Here lastStr is the final entry. An empty array leaves it null and the method
			// returns 0; an empty final entry means the previous record's call state carries over.
			if("".equals(lastStr)){

				boolean ret = pc2.isLastCall();
				pc1.setLastCall(ret); // In order to record last state for next looping in main parser

				if(ret)
					return 1;
				else
					return 0;

			} // End of inner if

		}// End of outer if

		return 0;
	}

	private int checkCallOn(PowerCalculatorInfo pc1,
			PowerCalculatorInfo pc2) {
		return 0;
	}

	/**
	 * Returns 1.0 when GPS was active in the current record. Which fields are read depends on the
	 * log version in the LogConfig singleton.
	 */
	private double checkGPS(PowerCalculatorInfo pc1, PowerCalculatorInfo pc2) 
	{
		Long gap = Math.abs(pc1.getRecordTime().getTime() - pc2.getRecordTime().getTime());
		if(gap.longValue() > 3600000)
			return 0;

		boolean state;

		// Older logs pack two digits into gpsState: the tens part marks GPS in use, so a state of
		// 10 counts as active.
		if(LogConfig.getInstance().logVersion < 6002002) { // Old log 
			state = (pc1.getGpsState() / 10) > 0;
		}
		else { // New log

			// Newer logs count GPS as active if either the state or the GPS time is positive.
			state = pc1.getGpsState() > 0 || pc1.getGpsTime() > 0;
		}

		if(state)
			return 1.0d;
		else
			return 0.0d;
	}

	/**
	 * Same gap guard and version split as checkGPS, but it asks whether GPS was locating. In old
	 * logs both digits must be nonzero: 11 gives 1.0, 10 gives 0.0.
	 */
	public static double checkGPSLocating(PowerCalculatorInfo pc1, PowerCalculatorInfo pc2) 
	{
		Long gap = Math.abs(pc1.getRecordTime().getTime() - pc2.getRecordTime().getTime());
		if(gap.longValue() > 3600000)
			return 0;

		boolean state;

		if(LogConfig.getInstance().logVersion < 6002002) // Old log
			state = (pc1.getGpsState() % 10) > 0 && (pc1.getGpsState() / 10) > 0;
		else // New Log
			state = pc1.getGpsTime() > 0;

		if(state)
			return 1.0d;
		else
			return 0.0d;
	}

	/**
	 * Wi-Fi takes precedence: a record with any Wi-Fi throughput reports 0 for mobile even if
	 * mobile bytes also moved.
	 */
	private double checkMobileData(PowerCalculatorInfo pc1, PowerCalculatorInfo pc2) {

		Long gap = Math.abs(pc1.getRecordTime().getTime() - pc2.getRecordTime().getTime());
		if(gap.longValue() > 3600000)
			return 0;

		if(pc1.getWifiDataThroughput() > 0)
			return 0;
		else if(pc1.getMobileDataThroughput() > 0)
			return 1;
		else	
			return 0;		
	}

	/**
	 * Tri-state check of the mobile radio, with the same 1/2/0 meaning as checkBluetoothOn.
	 */
	private int checkMobileOn(PowerCalculatorInfo pc1, PowerCalculatorInfo pc2) 
	{
		Long gap = Math.abs(pc1.getRecordTime().getTime() - pc2.getRecordTime().getTime());
		if(gap.longValue() > 3600000)
			return 0;

		boolean current = pc1.isMobileState() && pc1.isMobileOn();
		boolean last = pc2.isMobileState() && pc2.isMobileOn();

		if(last)
			return 1;
		else if(!last && current)
			return 2;
		else 
			return 0;
	}

	private int checkSignal(PowerCalculatorInfo pc1,
			PowerCalculatorInfo pc2) {
		return 0;
	}

	/**
	 * Reads only the current record; pc2 is unused.
	 */
	private boolean checkSleep(PowerCalculatorInfo pc1, PowerCalculatorInfo pc2) 
	{
		if(pc1.isSleep())
			return true;
		else
			return false;
	}

	/**
	 * Decides USB charging from the current record's flag alone; the level difference is computed
	 * but not used.
	 */
	private boolean checkUSBCharging(
			PowerCalculatorInfo pc1, PowerCalculatorInfo pc2) {

		int volumeOffset = pc1.getBatteryLevel() - pc2.getBatteryLevel();
		if (pc1.isUSBCharging())
			return true;
		else
			return false;
	}

	/**
	 * Any positive brightness consumption counts as the screen being in use.
	 */
	private boolean checkUsing(PowerCalculatorInfo pc1,
			PowerCalculatorInfo pc2) {

		if (pc1.getBrightnessConsumption() > 0)
			return true;
		else
			return false;
	}

	/**
	 * Returns 1 if any key of the current record's data connection map equals an entry of
	 * LogConst.WeakDataConMap. countLocked calls it only when checkMobileData returned 1.
	 */
	private double checkWeakMobile(PowerCalculatorInfo pc1,
			PowerCalculatorInfo pc2) {

		Long gap = Math.abs(pc1.getRecordTime().getTime() - pc2.getRecordTime().getTime());
		if(gap.longValue() > 3600000)
			return 0;

		if(pc1.getDataConnectionTime() != null){
			Set<String> keys = pc1.getDataConnectionTime().keySet();
			for(String key : keys){
				for(String weakCon : LogConst.WeakDataConMap){
					if(key.equals(weakCon))
						return 1;					
				}
			} // End of outer for loop			
		} // End of if

		return 0;
	}

	/**
	 * Returns 1 when either of the first two signal strength entries is positive, 0 when the array
	 * is null or the gap guard applies.
	 */
	private double checkWeakSignal(PowerCalculatorInfo pc1,
			PowerCalculatorInfo pc2) {

		Long gap = Math.abs(pc1.getRecordTime().getTime() - pc2.getRecordTime().getTime());
		if(gap.longValue() > 3600000)
			return 0;

		if(pc1.getSignalStrength() != null){

			if(pc1.getSignalStrength()[0] > 0 
					|| pc1.getSignalStrength()[1] > 0)
				return 1;
			else			
				return 0;
		}
		else
			return 0;
	}

	/**
	 * Tri-state check of weak Wi-Fi. A record counts only when Wi-Fi is enabled, active and weak
	 * at once.
	 */
	private int checkWeakWifi(PowerCalculatorInfo pc1, PowerCalculatorInfo pc2) 
	{
		Long gap = Math.abs(pc1.getRecordTime().getTime() - pc2.getRecordTime().getTime());
		if(gap.longValue() > 3600000)
			return 0;

		boolean current = pc1.isWifiState() && pc1.isWifiActive() && pc1.isWifiWeak();
		boolean last = pc2.isWifiState() && pc2.isWifiActive() && pc2.isWifiWeak();

		if(last)
			return 1;
		else if(!last && current)
			return 2;
		else 
			return 0;
	}

	/**
	 * Returns 1.0 for any positive Wi-Fi throughput in the current record.
	 */
	private double checkWifiData(PowerCalculatorInfo pc1, PowerCalculatorInfo pc2) {

		Long gap = Math.abs(pc1.getRecordTime().getTime() - pc2.getRecordTime().getTime());
		if(gap.longValue() > 3600000)
			return 0;

		if(pc1.getWifiDataThroughput() > 0)
			return 1.0d;
		else
			return 0;
	}

	/**
	 * Tri-state check of Wi-Fi being on, with the same 1/2/0 meaning as checkBluetoothOn.
	 */
	private int checkWifiOn(PowerCalculatorInfo pc1, PowerCalculatorInfo pc2) 
	{
		Long gap = Math.abs(pc1.getRecordTime().getTime() - pc2.getRecordTime().getTime());
		if(gap.longValue() > 3600000)
			return 0;

		boolean current = pc1.isWifiState() && pc1.isWifiOn();
		boolean last = pc2.isWifiState() && pc2.isWifiOn();

		if(last)
			return 1;
		else if(!last && current)
			return 2;
		else 
			return 0;
	}

	/**
	 * Runs the pass only while no earlier pass has failed. An exception sets the flag for good,
	 * logs it, and leaves in the table whatever points were added before the failure.
	 */
	private void count() {

		try {
			if(!this.isPowerCalculatorError)
				countLocked();

		} catch(Exception e){
			this.isPowerCalculatorError = true;
			e.printStackTrace();
			LogUtils.writeErrorLog("count()", e);
		}

	}

	/**
	 * Records are read in pairs, each with its predecessor, so N records give N-1 measured points
	 * plus midpoints. Each point takes time, level, temperatures and memory from the earlier
	 * record of its pair, while status and flags come from the check* calls.
	 */
	private void countLocked() {

		// Holds the same lock as getTimeList() and getValueList(), so readers never iterate the
		// table while it is being filled.
		synchronized (this)
		{
			PowerPoint point_a = null;
			PowerPoint point_b = null;
			PowerCalculatorInfo powButtonPc1 = null;
			PowerCalculatorInfo powButtonPc2 = null;
			BatteryStatus status = null;
			int counter = 0;

			for(PowerCalculatorInfo pc1 : pcInfoList)
			{
				powButtonPc1 = pc1; 

				// The first record only seeds the previous-record slot and produces no point.
				if((powButtonPc2) == null)
				{
					powButtonPc2 = powButtonPc1;
					continue;
				}

				BatteryStatus s;

				s = this.checkBatteryStatus(powButtonPc1, powButtonPc2);
				double gps = checkGPS(powButtonPc1, powButtonPc2);
				double gpsLocating = checkGPSLocating(powButtonPc1, powButtonPc2);
				double wifiData = checkWifiData(powButtonPc1, powButtonPc2);
				int wifiOn = checkWifiOn(powButtonPc1, powButtonPc2);
				double mobileData = checkMobileData(powButtonPc1, powButtonPc2);
				// Weak mobile is only looked up when mobile data was detected; otherwise it is 0.
				double weakMobile = (mobileData == 1) ? checkWeakMobile(powButtonPc1, powButtonPc2) : 0;
				double call = checkCall(powButtonPc1, powButtonPc2);
				int mobileOn = checkMobileOn(powButtonPc1, powButtonPc2);
				double weakSignal = checkWeakSignal(powButtonPc1, powButtonPc2);
				int bluetoothOn = checkBluetoothOn(powButtonPc1, powButtonPc2);
				int weakWifi = checkWeakWifi(powButtonPc1, powButtonPc2);

				// point_b is the new point for this pair, and point_a holds the previous measured
				// point, never a midpoint.
				point_b = new PowerPoint();
				point_b.setTime(powButtonPc2.getRecordTime().getTime());
				point_b.setLevel(powButtonPc2.getBatteryLevel());
				point_b.setStatus(s);				
				point_b.setCpuTemp(powButtonPc2.getCpuTemperature());

				// The second entry of the CPU temperature list is the sub CPU reading; with fewer
				// than two entries it is set to Double.MAX_VALUE.
				int[] cpuTempList = powButtonPc2.getCpuTempList();
				if(cpuTempList != null && cpuTempList.length > 1)
					point_b.setSubCpuTemp(cpuTempList[1]);
				else
					point_b.setSubCpuTemp(Double.MAX_VALUE);

				point_b.setBatTemp(powButtonPc2.getBatteryTemperature());
				point_b.setMemUsage(powButtonPc2.getUsedMem());
				point_b.setGps(gps);
				point_b.setGpsLocating(gpsLocating);
				point_b.setWifiOn(wifiOn);
				point_b.setWifi(wifiData);
				point_b.setWeakWifi(weakWifi);
				point_b.setMobileOn(mobileOn);
				point_b.setMobile(mobileData);
				point_b.setWeakMobile(weakMobile);
				point_b.setCall(call);
				point_b.setWeakSignal(weakSignal);
				point_b.setBluetoothOn(bluetoothOn);

				// On the first pair both trackers are seeded from the new point, so no status
				// change can be seen there.
				if(point_a == null)
					point_a = point_b;

				if(status == null)
					status = s;

				// counter is the number of points added since the last status change, and it is
				// always at least 1 here.
				if(s != status)
				{
					/// Interpolation ///////////////////
					switch(counter)
					{
					case 0:
						//NONE
						break;
					// The previous status lasted a single point, so a midpoint between it and the
					// new point goes in before the new point. With statuses SLEEP, USING, SLEEP
					// each change gets a midpoint carrying the earlier status.
					case 1:
						PowerPoint pointC = null;
						pointC = Interpolation(point_b, point_a);
						table.add(pointC);

						counter = 0;
						status = s;							
						break;
					// A previous status that covered two or more points only resets the tracking
					// and gets no midpoint.
					case 2:
						//NONE
						counter = 0;
						status = s;
						break;
					default:
						counter = 0;
						status = s;
						break;
					}
					/////////////////////////////////////
				}

				/// Debug purpose ///////////////////////
				StringBuilder builder = new StringBuilder();
				builder.append(LogUtils.date2String(powButtonPc2.getRecordTime()));
				builder.append(" status: ");
				builder.append(s);
				builder.append(" wifi: ");
				builder.append(wifiData);
				builder.append(" mobile: ");
				builder.append(mobileData);
				builder.append(" gps: ");
				builder.append(gps);
				builder.append(" gpsLocating: ");
				builder.append(gpsLocating);
				builder.append(" weakMobile: ");
				builder.append(weakMobile);
				builder.append(" call: ");
				builder.append(call);
				builder.append(" mobileOn: ");
				builder.append(mobileOn);
				builder.append(" wifiOn: ");
				builder.append(wifiOn);
				builder.append(" memUsage: ");
				builder.append(powButtonPc2.getUsedMem());

				Debug.Log("LogParser", builder.toString());

				//////////////////////////////////////////////////
				table.add(point_b);

				// Shifts the pair window: the current record becomes the previous one for the next
				// step.
				powButtonPc2 = powButtonPc1 ;
				counter++;
				point_a = point_b;	

			}

		}
	}

	/**
	 * Times of every table point, midpoints included, in table order, so index i matches index i
	 * of each getValueList array.
	 */
	public double[] getTimeList() {

		synchronized (this)
		{
			double[] timeList = new double[table.size()];
			int idx = 0;
			ListIterator<PowerPoint> listIterator = table.listIterator();

			while (listIterator.hasNext()) {
				PowerPoint pp = listIterator.next();
				timeList[idx] = pp.getTime();
				idx++;
			}

			return timeList;
		}
	}

	/**
	 * Builds one array per series, each as long as the table, and returns them in a fixed order of
	 * 24 positions.
	 */
	public List<double[]> getValueList() {

		synchronized (this)
		{
			List<double[]> valueList = new ArrayList<double[]>(BatteryStatus.values().length);
			// Rows are indexed by BatteryStatus ordinal and columns by table position.
			double[][] values = new double[BatteryStatus.values().length][table.size()];
			ListIterator<PowerPoint> listIterator = table.listIterator();

			BatteryStatus currentStatus = null;
			BatteryStatus previousStatus = null;
			double cpuTemp = 0;
			double subCpuTemp = 0;
			double batTemp = 0;
			double level = 0;
			double polation = 0;
			double gps = 0;
			double gpsLocating = 0;
			int wifiOn = 0;
			double wifi = 0;			
			int weakWifi = 0;
			int mobileOn = 0;
			double mobile = 0;
			double weakMobile = 0;			
			double call = 0;
			double weakSignal = 0;
			int bluetoothOn = 0;
			int memUsage = 0;

			int idx = 0;

			while (listIterator.hasNext()) {

				PowerPoint pp = listIterator.next();
				currentStatus = pp.getStatus();
				level = pp.getLevel();
				cpuTemp = pp.getCpuTemp();
				subCpuTemp = pp.getSubCpuTemp();
				batTemp = pp.getBatTemp();
				memUsage = pp.getMemUsage();
				polation = pp.getPolation();
				gps = pp.getGps();
				gpsLocating = pp.getGpsLocating();
				wifiOn = pp.getWifiOn();
				wifi = pp.getWifi();				
				weakWifi = pp.getWeakWifi();
				mobileOn = pp.getMobileOn();
				mobile = pp.getMobile();
				weakMobile = pp.getWeakMobile();				
				call = pp.getCall();
				weakSignal = pp.getWeakSignal();
				bluetoothOn = pp.getBluetoothOn();

				// The status series and the two boot temperature series start as Double.MAX_VALUE
				// at every index and get a real value only where their status applies.
				values[BatteryStatus.USING.getIndex()][idx] = Double.MAX_VALUE;
				values[BatteryStatus.SLEEP.getIndex()][idx] = Double.MAX_VALUE;
				values[BatteryStatus.AWAKE.getIndex()][idx] = Double.MAX_VALUE;

				values[BatteryStatus.USB_CHARGING.getIndex()][idx] = Double.MAX_VALUE;
				values[BatteryStatus.AC_CHARGING.getIndex()][idx] = Double.MAX_VALUE;
				values[BatteryStatus.BOOT.getIndex()][idx] = Double.MAX_VALUE;

				values[BatteryStatus.POLATION.getIndex()][idx] = polation;

				values[BatteryStatus.CPU_TEMP.getIndex()][idx] = cpuTemp;				
				values[BatteryStatus.SUB_CPU_TEMP.getIndex()][idx] = subCpuTemp;
				values[BatteryStatus.CT_BOOT.getIndex()][idx] = Double.MAX_VALUE;

				values[BatteryStatus.BATTERY_TEMP.getIndex()][idx] = batTemp;
				values[BatteryStatus.BT_BOOT.getIndex()][idx] = Double.MAX_VALUE;

				values[BatteryStatus.MEMORY_USAGE.getIndex()][idx] = (double) memUsage;
				values[BatteryStatus.GPS.getIndex()][idx] = gps;
				values[BatteryStatus.GPS_LOCATING.getIndex()][idx] = gpsLocating;
				values[BatteryStatus.WIFI_ON.getIndex()][idx] = (double) wifiOn;
				values[BatteryStatus.WIFI.getIndex()][idx] = wifi;
				values[BatteryStatus.WEAK_WIFI.getIndex()][idx] = (double) weakWifi;
				values[BatteryStatus.MOBILE_ON.getIndex()][idx] = (double) mobileOn;
				values[BatteryStatus.MOBILE.getIndex()][idx] = mobile;
				values[BatteryStatus.WEAK_MOBILE.getIndex()][idx] = weakMobile;				
				values[BatteryStatus.CALL.getIndex()][idx] = call;
				values[BatteryStatus.WEAK_SIGNAL.getIndex()][idx] = weakSignal;
				values[BatteryStatus.BLUETOOTH_ON.getIndex()][idx] = (double) bluetoothOn;

				//for Battery Level///////////////////////////////
				if (previousStatus == null) {
					previousStatus = currentStatus;
				}

				if (currentStatus != previousStatus) {

					// also end the previous status series at this point so the lines join
					values[previousStatus.getIndex()][idx] = level;

					// On leaving BOOT the boot temperature series also get values at this index,
					// so they end at the junction too.
					if (BatteryStatus.BOOT.equals(previousStatus)) {
						values[BatteryStatus.CT_BOOT.getIndex()][idx] = cpuTemp;
						values[BatteryStatus.BT_BOOT.getIndex()][idx] = batTemp;
					}

					previousStatus = currentStatus;
				}
				// BOOT points also copy CPU and battery temperature into CT_BOOT and BT_BOOT.
				values[currentStatus.getIndex()][idx] = level;

				if (BatteryStatus.BOOT.equals(currentStatus)) {
					values[BatteryStatus.CT_BOOT.getIndex()][idx] = cpuTemp;
					values[BatteryStatus.BT_BOOT.getIndex()][idx] = batTemp;
				}
				////////////////////////////////////////////

				idx++;
			}

			// Callers read by list position, not by ordinal. Positions 5 to 14 match the ordinals,
			// the others do not: CT_BOOT has ordinal 2 but is at position 0, and WIFI_ON has
			// ordinal 22 but is at position 15.
			valueList.add(0, values[BatteryStatus.CT_BOOT.getIndex()]);
			valueList.add(1, values[BatteryStatus.CPU_TEMP.getIndex()]);
			valueList.add(2, values[BatteryStatus.SUB_CPU_TEMP.getIndex()]);
			valueList.add(3, values[BatteryStatus.BT_BOOT.getIndex()]);
			valueList.add(4, values[BatteryStatus.BATTERY_TEMP.getIndex()]);
			valueList.add(5, values[BatteryStatus.USB_CHARGING.getIndex()]);
			valueList.add(6, values[BatteryStatus.AC_CHARGING.getIndex()]);
			valueList.add(7, values[BatteryStatus.USING.getIndex()]);
			valueList.add(8, values[BatteryStatus.SLEEP.getIndex()]);
			valueList.add(9, values[BatteryStatus.AWAKE.getIndex()]);
			valueList.add(10, values[BatteryStatus.BOOT.getIndex()]);
			valueList.add(11, values[BatteryStatus.MEMORY_USAGE.getIndex()]);
			valueList.add(12, values[BatteryStatus.POLATION.getIndex()]);
			valueList.add(13, values[BatteryStatus.GPS.getIndex()]);
			valueList.add(14, values[BatteryStatus.GPS_LOCATING.getIndex()]);
			valueList.add(15, values[BatteryStatus.WIFI_ON.getIndex()]);
			valueList.add(16, values[BatteryStatus.WIFI.getIndex()]);
			valueList.add(17, values[BatteryStatus.WEAK_WIFI.getIndex()]);
			valueList.add(18, values[BatteryStatus.MOBILE_ON.getIndex()]);
			valueList.add(19, values[BatteryStatus.MOBILE.getIndex()]);
			valueList.add(20, values[BatteryStatus.WEAK_MOBILE.getIndex()]);
			valueList.add(21, values[BatteryStatus.CALL.getIndex()]);
			valueList.add(22, values[BatteryStatus.WEAK_SIGNAL.getIndex()]);
			valueList.add(23, values[BatteryStatus.BLUETOOTH_ON.getIndex()]);

			return valueList;
		}
	}

	/**
	 * Runs count() and logs the time it took; reading the results is left to getTimeList() and
	 * getValueList().
	 */
	public void parse() {
		long start = System.currentTimeMillis();

		count();

		long end = System.currentTimeMillis();
		Debug.Log("ProcessTime", "---" + "LogParser Process Time: " + (end - start) + "ms" + "---");
	}
}
