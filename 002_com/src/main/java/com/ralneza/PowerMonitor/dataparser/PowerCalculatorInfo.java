/*
 * Holds one parsed power-log record: a timestamp plus battery, CPU-temperature, throughput, GPS,
 * wakeup, signal, data-connection, call, radio-state, memory and doze values. The array
 * constructors and setPCInfo take a record already split into string fields and convert each field
 * in place, while setBootInfo reads the shorter boot-record layout and marks the object as a boot
 * entry. Parsing depends on LogConfig's logVersion, which selects older or newer field formats. A
 * field that fails to parse keeps its earlier value, so callers get partial data rather than an
 * exception for bad numbers. Records sort by timestamp through compareTo.
 */
package com.ralneza.PowerMonitor.dataparser;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public class PowerCalculatorInfo implements Comparable <PowerCalculatorInfo>, Cloneable {

	private Date			mRecordTime;

	private int				mElapsedTime;
	private int				mBatteryLevel;
	private float			mBatteryTemperature;
	private int				mCpuTemperature;
	/**
	 * Per-sensor CPU temperatures from the newer colon-separated format; the first entry is also
	 * stored in mCpuTemperature.
	 */
	private int				mCpuTempList[] = null;
	private long			mWifiDataThroughput;
	private long			mMobileDataThroughput;
	private float			mExpectedTotalConsumption;
	private float			mBrightnessConsumption;
	private int				mGpsState;
	private int				mGpsTime;
	private String			mPowerSavingState = "";
	private String			mLockName = "";
	private int				mSleepTime;
	/**
	 * Entries from inside the parentheses of field 4; the first entry is read as the sleep time.
	 */
	private String[]		mWakeupList = null;
	private int[]			mSignalStrength = null;
	private HashMap<String, Integer>
							mDataConnectionTime = null;
	private String[]		mCallTimes = null;
	/**
	 * The four state bytes stay -1 when the record does not report them, which the is...State()
	 * methods test for.
	 */
	private byte			mCallState;
	private byte			mWifiState;
	private byte			mMobileState;
	private byte			mBluetoothState;
	private int				mUsedMem;
	private String[]		mDozeStateList = null;

	private final int		MILLISEC = 1000;

	private boolean			isBootNew;
	private boolean			isLastCall;
	private boolean			isCharging;
	private boolean			isUSBCharging;
	private boolean			isACCharging;
	private boolean			isSleep;

	/**
	 * Starts with state bytes at -1 and flags false, then applies init() so every value field
	 * holds its empty default.
	 */
	public PowerCalculatorInfo() {
		super();
		mCallState = Byte.parseByte("-1");
		mWifiState = Byte.parseByte("-1");
		mMobileState = Byte.parseByte("-1");
		mBluetoothState = Byte.parseByte("-1");

		isLastCall = false;
		isCharging = false;
		isUSBCharging = false;
		isACCharging = false;
		isSleep = false;

		init();
	}

	/**
	 * Parses the record using its own elapsed-time field (index 1), since no previous timestamp is
	 * given.
	 */
	public PowerCalculatorInfo(String strValues[]) {
		super();
		mCallState = Byte.parseByte("-1");
		mWifiState = Byte.parseByte("-1");
		mMobileState = Byte.parseByte("-1");
		mBluetoothState = Byte.parseByte("-1");

		isLastCall = false;
		isCharging = false;
		isUSBCharging = false;
		isACCharging = false;
		isSleep = false;

		setPCInfo(strValues, null);
	}


	/**
	 * Passing the previous record's time makes the elapsed time the gap between the two timestamps
	 * instead of field 1.
	 */
	public PowerCalculatorInfo(String strValues[], Date oldTime) {
		super();
		mCallState = Byte.parseByte("-1");
		mWifiState = Byte.parseByte("-1");
		mMobileState = Byte.parseByte("-1");
		mBluetoothState = Byte.parseByte("-1");

		isLastCall = false;
		isCharging = false;
		isUSBCharging = false;
		isACCharging = false;
		isSleep = false;

		setPCInfo(strValues, oldTime);
	}

	/**
	 * init() leaves the four state bytes and the charging and sleep flags unchanged, so a cleared
	 * object can still report them.
	 */
	public void clear() {
		init();
	}

	@Override
	public PowerCalculatorInfo clone() {
		PowerCalculatorInfo pci = null;
		try {
			pci = (PowerCalculatorInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			System.out.println("Cloning not allowed.");
			return this;
		}

		pci.mRecordTime = (Date) mRecordTime.clone();
		pci.mCallTimes = mCallTimes != null ? Arrays.copyOf(mCallTimes, mCallTimes.length) : null;
		pci.mDataConnectionTime = mDataConnectionTime != null ? (HashMap<String, Integer>)mDataConnectionTime.clone() : null;
		pci.mSignalStrength = mSignalStrength != null ? Arrays.copyOf(mSignalStrength, mSignalStrength.length) : null;
		return pci;
	}

	@Override
	public int compareTo(PowerCalculatorInfo pc) {
		if (mRecordTime.getTime() > pc.getRecordTime().getTime())
			return 1;
		else if (mRecordTime.getTime() == pc.getRecordTime().getTime())
			return 0;
		else
			return -1;
	}

	public int getBatteryLevel() {
		return mBatteryLevel;
	}

	public float getBatteryTemperature() {
		return mBatteryTemperature;
	}

	public float getBrightnessConsumption() {
		return mBrightnessConsumption;
	}

	public String[] getCallTimes() {
		return mCallTimes;
	}

	public int[] getCpuTempList() {
		return mCpuTempList;
	}

	public int getCpuTemperature() {
		return mCpuTemperature;
	}

	public HashMap<String, Integer> getDataConnectionTime() {
		return mDataConnectionTime;
	}

	public String[] getDozeStateList() {
		return mDozeStateList;
	}

	public int getElapsedTime() {
		return mElapsedTime;
	}

	public float getExpectedTotalConsumption() {
		return mExpectedTotalConsumption;
	}

	/**
	 * Example: expected total 120.0 with brightness 30.0 gives 90.0.
	 */
	public float getExpectedTotalConsumptionWithoutBrightness() {
		return mExpectedTotalConsumption - mBrightnessConsumption;
	}

	public int getGpsState() {
		return mGpsState;
	}

	public int getGpsTime() {
		return mGpsTime;
	}

	public String getLockName() {
		return mLockName;
	}

	public long getMobileDataThroughput() {
		return mMobileDataThroughput;
	}

	public String getPowerSavingState() {
		return mPowerSavingState;
	}

	public Date getRecordTime() {
		return mRecordTime;
	}

	public int[] getSignalStrength() {
		return mSignalStrength;
	}

	public int getSleepTime() {
		return mSleepTime;
	}

	public int getUsedMem() {
		return mUsedMem;
	}

	public String[] getWakeupList() {
		return mWakeupList;
	}

	public long getWifiDataThroughput() {
		return mWifiDataThroughput;
	}

	public void init() {
		// The record time is set to the shared LogConst.NEW_DATE object itself, not a copy of it.
		mRecordTime = LogConst.NEW_DATE;
		mElapsedTime = 0;
		mBrightnessConsumption = 0;
		mCpuTemperature = 0;
		mCpuTempList = null;
		mLockName = "";
		mSleepTime = 0;
		mWakeupList = null;
		mWifiDataThroughput = 0;
		mMobileDataThroughput = 0;
		mExpectedTotalConsumption = 0;
		mBatteryLevel = 0;
		mBatteryTemperature = 0;
		mPowerSavingState = "";
		mGpsState = 0;
		mGpsTime = 0;
		mSignalStrength = null;
		mDataConnectionTime = null;
		mCallTimes = null;
		isBootNew = false;
		isLastCall = false;
		mUsedMem = 0;
		mDozeStateList = null;
	}

	public boolean isACCharging() {
		return isACCharging;
	}

	public boolean isBluetoothOn() {
		return (mBluetoothState == 1) ? true : false;
	}

	public boolean isBluetoothState() {
		// Only tells whether the field was present; the on/off value comes from isBluetoothOn().
		return (mBluetoothState != -1) ? true : false;
	}

	public boolean isBootNew() {
		return isBootNew;
	}

	// State bytes: bit 0 = weak, bit 1 = active, bit 2 = on
	public boolean isCallActive() {
		return ((mCallState & 2) == 2) ? true : false;
	}

	public boolean isCallOn() {
		return ((mCallState & 4) == 4) ? true : false;
	}

	public boolean isCallState() {
		return (mCallState != -1) ? true : false;
	}

	public boolean isCallWeak() {
		return ((mCallState & 1) == 1) ? true : false;
	}

	public boolean isCharging() {
        // Derived from the two charger flags; the isCharging field set in the constructors is not
        // read here.
        return (isACCharging || isUSBCharging);
    }

	public boolean isLastCall() {
		return isLastCall;
	}

	public boolean isMobileActive() {
		return ((mMobileState & 2) == 2) ? true : false;
	}

	public boolean isMobileOn() {
		return ((mMobileState & 4) == 4) ? true : false;
	}

	public boolean isMobileState() {
		return (mMobileState != -1) ? true : false;
	}

	public boolean isMobileWeak() {
		return ((mMobileState & 1) == 1) ? true : false;
	}

	public boolean isSleep() {
		return isSleep;
	}

	public boolean isUSBCharging() {
		return isUSBCharging;
	}

	public boolean isWifiActive() {
		return ((mWifiState & 2) == 2) ? true : false;
	}

	public boolean isWifiOn() {
		return ((mWifiState & 4) == 4) ? true : false;
	}

	public boolean isWifiState() {
		return (mWifiState != -1) ? true : false;
	}

	public boolean isWifiWeak() {
		return ((mWifiState & 1) == 1) ? true : false;
	}

	public void resetSignalStrength() {
		if (mSignalStrength != null) mSignalStrength = null;
	}

	public void resetWakeupList() {
		if (mWakeupList != null) mWakeupList = null;
	}

	public void setACCharging(boolean isACCharging) {
		this.isACCharging = isACCharging;
	}

	/**
	 * Boot records put battery level at index 2, battery temperature at index 3 and CPU
	 * temperature at index 4, and they have no elapsed-time field.
	 */
	public void setBootInfo(String strBootInfo[]) {
		mRecordTime = LogUtils.timeFormat(strBootInfo[0]);
		try {
			mBatteryLevel = LogUtils.fastParseInt(strBootInfo[2]);
		} catch (NumberFormatException e) {
		}

		try {
			mBatteryTemperature = LogUtils.fastParseFloat(strBootInfo[3]);
			// The hundreds digit carries the charger type
			int chgType = (int) (mBatteryTemperature/100);
			// Other types leave both flags as they were, and neither flag is ever reset to false
			// by parsing.
			switch (chgType) {
			case 1:
				isUSBCharging = true;
				break;
			case 2:
				isACCharging = true;
				break;
			}
			mBatteryTemperature = mBatteryTemperature % 100;
		} catch (NumberFormatException e) {
		}

		if (LogConfig.getInstance().logVersion < 6004001) {
			try {
				mCpuTemperature = LogUtils.fastParseInt(strBootInfo[4]);
				// Values above 150 are read as tenths of a degree, so 450 becomes 45.
				if (mCpuTemperature > 150) mCpuTemperature /= 10;
			} catch (NumberFormatException e) {
			}
		} else {
			String tempList[] = strBootInfo[4].split(":");
			if (tempList.length > 0) {
				try {
					float tempFloat = LogUtils.fastParseFloat(tempList[0]);
					// A value of 1 or less is read as a fraction and scaled, so 0.45 becomes 45.
					if (tempFloat <= 1) {
						mCpuTemperature = (int) (tempFloat * 100);
					} else {
						mCpuTemperature = LogUtils.fastParseInt(tempList[0]);
						if (mCpuTemperature > 150) mCpuTemperature /= 10;
					}
				} catch (NumberFormatException e) {
				}

				int tempListLen = tempList.length;
				mCpuTempList = new int[tempListLen];
				for (int i = 0; i < tempListLen; i++) {
					// These parses are outside any try block, so a non-numeric entry throws
					// NumberFormatException out of the method.
					float tempFloat = LogUtils.fastParseFloat(tempList[i]);
					if (tempFloat <= 1) {
						mCpuTempList[i] = (int) (tempFloat * 100);
					} else {
						mCpuTempList[i] = LogUtils.fastParseInt(tempList[i]);
						if (mCpuTempList[i] > 150) mCpuTempList[i] /= 10;
					}
				}
			}
		}

		// setPCInfo resets this flag to false, so it stays true only until a regular record is
		// parsed into this object.
		isBootNew = true;
	}

	public void setGpsState(int state) {
		mGpsState = state;
	}

	public void setGpsTime(int gpsTime) {
		mGpsTime = gpsTime;
	}

	public void setLastCall(boolean isLastCall) {
		this.isLastCall = isLastCall;
	}

	public void setMobileDataThroughput(long mobileDataThroughput) {
		mMobileDataThroughput = mobileDataThroughput;
	}

	/**
	 * Fields 0 through 11 are read without checking the array length, so strValues needs at least
	 * 12 elements. Fields from index 12 on are optional and are applied only when the array is
	 * long enough.
	 */
	public void setPCInfo(String strValues[], Date oldTime) {
		mRecordTime = LogUtils.timeFormat(strValues[0]);

		if (oldTime != null) {
			try {
				// Whole seconds between the two timestamps. Example: 10:00:30 after 10:00:00 gives
				// 30000 ms / 1000 = 30.
				mElapsedTime = (int) ((mRecordTime.getTime() - oldTime.getTime()) / MILLISEC);
			} catch (NumberFormatException e) {
			}
		} else {
			try {
				mElapsedTime = LogUtils.fastParseInt(strValues[1]);
			} catch (NumberFormatException e) {
			}
		}

		try {
			mBrightnessConsumption = LogUtils.fastParseFloat(strValues[2]);
		} catch (NumberFormatException e) {
		}

		// Same CPU temperature rules as setBootInfo, applied to field 3.
		if (LogConfig.getInstance().logVersion < 6004001) {
			try {
				mCpuTemperature = LogUtils.fastParseInt(strValues[3]);
				if (mCpuTemperature > 150) mCpuTemperature /= 10;
			} catch (NumberFormatException e) {
			}
		} else {
			String tempList[] = strValues[3].split(":");
			if (tempList.length > 0) {
				try {
					float tempFloat = LogUtils.fastParseFloat(tempList[0]);
					if (tempFloat <= 1) {
						mCpuTemperature = (int) (tempFloat * 100);
					} else {
						mCpuTemperature = LogUtils.fastParseInt(tempList[0]);
						if (mCpuTemperature > 150) mCpuTemperature /= 10;
					}
				} catch (NumberFormatException e) {
				}

				int tempListLen = tempList.length;
				mCpuTempList = new int[tempListLen];
				for (int i = 0; i < tempListLen; i++) {
					float tempFloat = LogUtils.fastParseFloat(tempList[i]);
					if (tempFloat <= 1) {
						mCpuTempList[i] = (int) (tempFloat * 100);
					} else {
						mCpuTempList[i] = LogUtils.fastParseInt(tempList[i]);
						if (mCpuTempList[i] > 150) mCpuTempList[i] /= 10;
					}
				}
			}
		}

		try {
			mWifiDataThroughput = Long.parseLong(strValues[5]);
		} catch (NumberFormatException e) {
		}

		try {
			mMobileDataThroughput = Long.parseLong(strValues[6]);
		} catch (NumberFormatException e) {
		}

		try {
			mExpectedTotalConsumption = LogUtils.fastParseFloat(strValues[7]);
		} catch (NumberFormatException e) {
		}

		try {
			mBatteryLevel = LogUtils.fastParseInt(strValues[8]);
		} catch (NumberFormatException e) {
		}

		try {
			mBatteryTemperature = LogUtils.fastParseFloat(strValues[9]);
			// The hundreds digit carries the charger type
			int chgType = (int) (mBatteryTemperature/100);
			switch (chgType) {
			case 1:
				isUSBCharging = true;
				break;
			case 2:
				isACCharging = true;
				break;
			}
			mBatteryTemperature = mBatteryTemperature % 100;
		} catch (NumberFormatException e) {
		}

		// Older logs hold only a GPS state integer in field 11. Newer logs hold "state:time", and
		// both values are skipped unless there are exactly two parts.
		if (LogConfig.getInstance().logVersion < 6002002) {
			try {
				mGpsState = LogUtils.fastParseInt(strValues[11]);
			} catch (NumberFormatException e) {
			}
		} else {
			String[] gpsInfo = strValues[11].split(":");
			if (gpsInfo.length == 2) {
				try {
					mGpsState = LogUtils.fastParseInt(gpsInfo[0]);
				} catch (NumberFormatException e) {
				}

				try {
					mGpsTime = LogUtils.fastParseInt(gpsInfo[1]);
				} catch (NumberFormatException e) {
				}
			}
		}

		// Field 4 looks like "lock(sleep;entry;...)". Example: "name(120;a;b)" gives lock name
		// "name", list ["120","a","b"] and a sleep time of 120.
		if (strValues.length > 4) {
			String tempArray = strValues[4];
			if (tempArray.length() > 0 && tempArray != null) {
				int left = tempArray.indexOf("(");
				int right = tempArray.indexOf(")");
				if (left != -1 && right != -1) {
					mWakeupList = tempArray.substring(left + 1, right)
										   .split(";");
					mLockName = tempArray.substring(0, left);

					if (mWakeupList.length > 0 && mWakeupList != null) {
						try {
							mSleepTime = LogUtils.fastParseInt(mWakeupList[0]);
						} catch (NumberFormatException e) {
							mSleepTime = 0;
						}
					}

					for (int i = 0, n = mWakeupList.length; i < n; i++) {
						// Older logs store access-point names in an encoded form that
						// LogHelper.restoreApName converts back.
						if (LogConfig.getInstance().logVersion < 5010001)
							mWakeupList[i] = LogHelper.restoreApName(mWakeupList[i]);
					}
				}
			}
		}

		// The record counts as sleep when a lock is named and sleep time covers at least 90% of
		// elapsed time. Example: 540 / 600 = 0.9 sets isSleep.
		if ((mLockName.length() > 0) && (mSleepTime > 0)) {
			if ((float)mSleepTime / mElapsedTime >= 0.9f)
				isSleep = true;
		}

		if (strValues.length > 12) {
			String tempArray = strValues[12];
			if (tempArray.length() > 0 && tempArray != null &&
				!tempArray.equals("NULL")) {
				String[] tempList = tempArray.split(":");
				if (tempList != null && tempList.length >= 1) {
					// Up to five colon-separated levels are stored, and slots without a parsable
					// token stay 0.
					mSignalStrength = new int[5];
					for (int i = 0, n = tempList.length; i < n; i++) {
						try {
							mSignalStrength[i] = LogUtils.fastParseInt(tempList[i]);
						} catch (NumberFormatException e) {
						}
					}
				} else mSignalStrength = null;
			}
		}

		if (strValues.length > 13) {
			String tempArray = strValues[13];
			if (tempArray.length() > 0 && tempArray != null &&
				!tempArray.equals("NULL")) {

				// Entries are a type name immediately followed by its time in digits
				mDataConnectionTime = new HashMap<String, Integer>();
				int idx = 0;
				char ch;
				String tempStr;
				int idx0 = 0, idx1 = 0, len = tempArray.length();
				Integer time = 0;

				// Example: "ab12cd3" yields key "ab" with 12 and key "cd" with 3. Each key is then
				// translated through LogConst.DataConMap and dropped if unmapped or if its time is
				// zero.
				while (idx0 < len) {
					ch = tempArray.charAt(idx0);
					if (ch >= '0' && ch <= '9') {
						idx1 = idx0;
						tempStr = tempArray.substring(idx, idx0);
						// Consumes the full digit run, stopping at the end of the string so charAt
						// is not called past it.
						while (tempArray.charAt(idx0) >= '0' && tempArray.charAt(idx0) <= '9') {
							idx0++;
							if (idx0 >= tempArray.length()) break;
						}
						try {
							time = LogUtils.fastParseInt(tempArray.substring(idx1, idx0));
							idx = idx0;
							if (time > 0 && tempStr != null) {
								tempStr = LogConst.DataConMap.get(tempStr);
								if (tempStr != null) {
									mDataConnectionTime.put(tempStr, time);
								}
							}
						} catch (NumberFormatException e) {
							// On a bad number the key start moves back to the digit run, so that
							// text becomes part of the next key.
							idx = idx1;
						}
					}
					idx0++;
				}
			}

		}

		// Field 15 is "(entry;entry;...)", or "-1" when absent. isLastCall becomes true when the
		// final entry starts with "C1".
		if (strValues.length > 15) {
			String tempArray = strValues[15];
			if (tempArray.length() > 0 && tempArray != null &&
				!tempArray.equals("-1")) {

			 	int left = tempArray.indexOf("(");
			 	int right = tempArray.indexOf(")");
			 	String tempStr = null;

			 	if (left != -1 && right != -1) {
			 		tempStr = tempArray.substring(left + 1, right);
			 	}

				if (tempStr != null) {
					String[] callList = tempStr.split(";");
					if (callList != null && callList.length >= 1) {
						mCallTimes = new String[callList.length];
						for (int i = 0, n = callList.length; i < n; i++) {
							mCallTimes[i] = callList[i];
						}
						if (mCallTimes[mCallTimes.length - 1].startsWith("C1")) isLastCall = true;
					}
				} else mCallTimes = null;
			}
		}

		if (strValues.length > 10)
			mPowerSavingState = strValues[10];

		if (strValues.length > 17)
			try {
				mCallState = Byte.parseByte(strValues[17]);
			} catch (NumberFormatException e) {
				;
			}

		if (strValues.length > 18)
			try {
				mWifiState = Byte.parseByte(strValues[18]);
			} catch (NumberFormatException e) {
				;
			}

		if (strValues.length > 19)
			try {
				mMobileState = Byte.parseByte(strValues[19]);
			} catch (NumberFormatException e) {
				;
			}

		// Only a two-character value is used, and its second digit becomes the state. Example:
		// "01" gives 1, so isBluetoothOn() is true.
		if (strValues.length > 20) {
			String tempStr = strValues[20];
			try {
				if (tempStr.length() == 2) {
					mBluetoothState = (byte)(tempStr.charAt(1) - '0');
				}
			} catch (Exception e) { ; }
		}

		if (strValues.length > 21) {
			try {
				mUsedMem = LogUtils.fastParseInt(strValues[21]);
			} catch (Exception e) {
				;
			}
		}

		// The record's timestamp string is put in front of the entries in parentheses. Example:
		// "x(a;b)" gives [strValues[0], "a", "b"].
		if (strValues.length > 22) {
			String tempArray = strValues[22];
			if (tempArray.length() > 0 && tempArray != null) {
				int left = tempArray.indexOf("(");
				int right = tempArray.indexOf(")");
				if (left != -1 && right != -1) {
					StringBuilder builder = new StringBuilder();
					builder.append(strValues[0]).append(";")
						   .append(tempArray.substring(left + 1, right));
					mDozeStateList = builder.toString().split(";");
				}
			}
		}

		isBootNew = false;
	}

	public void setSimplePCInfo(String strValues[]) {

	}

	public void setSleep(boolean isSleep) {
		this.isSleep = isSleep;
	}

	public void setUSBCharging(boolean isUSBCharging) {
		this.isUSBCharging = isUSBCharging;
	}

	public void setWifiDataThroughput(long wifiDataThroughput) {
		mWifiDataThroughput = wifiDataThroughput;
	}
}
