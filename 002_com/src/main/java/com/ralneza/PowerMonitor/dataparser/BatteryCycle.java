/*
 * Splits a time-ordered list of PowerCalculatorInfo records into sections, each returned as an
 * array of record times in milliseconds; every method throws IllegalArgumentException on a null or
 * empty list. A record counts as charged when a charging flag is set or its battery level is above
 * the previous record's. The three section splitters keep an open-section index start, with -1
 * meaning none is open, beside an index i counted by hand.
 */
package com.ralneza.PowerMonitor.dataparser;

import java.util.ArrayList;
import java.util.List;

public class BatteryCycle {
	
	/**
	 * Adds [previous record time, record time] for each record after the first that is flagged as
	 * a new boot; a one-record list gives an empty result.
	 */
	public static List<long[]> getUnPoweroffCycleSections(List<PowerCalculatorInfo> list) {
		if(null == list || list.isEmpty()) {
			throw new IllegalArgumentException("List is null or empty.");
		}
		List<long[]> result = new ArrayList<long[]>();
		int listSize = list.size();
		
		for(int i = 1;i < listSize;i++) {
			if(list.get(i).isBootNew()) {
				long start = list.get(i - 1).getRecordTime().getTime();
				long stop = list.get(i).getRecordTime().getTime();
				long[] times = {start,stop};
				result.add(times);
			}
		}
		
		return result;
	}
	
	public static List<long[]> getAllCycleSections(List<PowerCalculatorInfo> list) {
		if(null == list || list.isEmpty()) {
			throw new IllegalArgumentException("List is null or empty.");
		}
		List<long[]> result = new ArrayList<long[]>();
		int listSize = list.size();
		int start = 0;
		
		for(int i = 0;i < listSize;i++) {
			 // Only the last pass acts, so the result is one array holding every record's time in
			 // list order.
			 if(i == listSize - 1) {
				long startTime = list.get(start).getRecordTime().getTime();
				long stopTime = list.get(i).getRecordTime().getTime();
				int count = i - start + 1;	

				long[] times = new long[count];
				int timesIndex = 0;
				for (int j = start;j <= i;j++) {
					times[timesIndex++] = list.get(j).getRecordTime().getTime();
				}
				result.add(times);
				Debug.Log("CycleAPI.getDailyCycleSections(): Add times = " 
						+ LogUtils.date2String(startTime) + "->" + LogUtils.date2String(stopTime));
				start = i;
			}
		}
		return result;
	}

	/**
	 * Charged records open or extend a section, which closes after three uncharged records in a
	 * row, on an uncharged new-boot record, or at the last record. A section still open after the
	 * loop keeps every time to the end, and the first record only seeds previousInfo.
	 */
	public static List<long[]> getChargeCycleSections(List<PowerCalculatorInfo> list) {
		if(null == list || list.isEmpty()) {
			throw new IllegalArgumentException("List is null or empty.");
		}
		List<long[]> result = new ArrayList<long[]>();
		int listSize = list.size();
		
		int start = -1;
		int i = 0;
		PowerCalculatorInfo previousInfo = null;
		int unChargedCount = 0;
		for(PowerCalculatorInfo currentInfo : list) {
			if(previousInfo != null) {
			boolean isCurrentCharged = currentInfo.isCharging()
					|| currentInfo.isACCharging()
					|| currentInfo.isUSBCharging()
					|| currentInfo.getBatteryLevel() > previousInfo.getBatteryLevel();
			boolean isCurrentScreenOn = currentInfo.getBrightnessConsumption() > 0;
			boolean isCurrentSleep = currentInfo.isSleep();
			boolean isCurrentBootNew = currentInfo.isBootNew();

			if(!isCurrentCharged) {
				if(start != -1) {
					// close the section after more than 2 uncharged records, at the end or on a new boot
					if(++unChargedCount > 2 || i == listSize - 1 || isCurrentBootNew) {
						// Steps back to the last charged record, then one forward unless that is
						// the last index, so the first uncharged record is kept. Example: charged
						// at 3 to 5, uncharged at 6 to 8; at 8 the count is 3, end = 5, then 6, so
						// records 3 to 6.
						int end = i - unChargedCount;
						if(end < listSize - 1) {
							end++;
						}	
						long startTime = list.get(start).getRecordTime().getTime();
						long stopTime = list.get(end).getRecordTime().getTime();
						int count = end - start + 1;						
						long[] times = new long[count];
						int timesIndex = 0;
						for (int j = start;j <= end;j++) {
							times[timesIndex++] = list.get(j).getRecordTime().getTime();
						}
						result.add(times);
						Debug.Log("CycleAPI.getChargeCycleSections(): Add times = " 
								+ LogUtils.date2String(startTime) + "->" + LogUtils.date2String(stopTime));
						start = -1;
					}						
				} 
			} else {
				unChargedCount = 0;
				if(start == -1) {
					start = i;
				}
			}
			}
			i++;
			previousInfo = currentInfo;
		}
		if(start != -1) {
			long[] times = new long[listSize - start];
			for (int j = start;j < listSize;j++) {
				times[j - start] = list.get(j).getRecordTime().getTime();
			}
			result.add(times);
		}
		return result;
	}

	/**
	 * Unlike getChargeCycleSections, any uncharged record, any new-boot record and the last record
	 * each close the open section at once, and a section starts one record before the first
	 * charged one, or at 0.
	 */
	public static List<long[]> getChargeCycleSectionsWithoutBoot(List<PowerCalculatorInfo> list) {
		if(null == list || list.isEmpty()) {
			throw new IllegalArgumentException("List is null or empty.");
		}
		List<long[]> result = new ArrayList<long[]>();
		int listSize = list.size();
		
		int start = -1;
		int i = 0;
		int unChargedCount = 0;
		PowerCalculatorInfo previousInfo = null;
		for(PowerCalculatorInfo currentInfo : list) {
			// The first record is compared with itself, so its battery level alone never makes it
			// charged.
			if(previousInfo == null) {
				previousInfo = currentInfo;
			} 
			boolean isCurrentCharged = currentInfo.isCharging()
					|| currentInfo.isACCharging()
					|| currentInfo.isUSBCharging()
					|| currentInfo.getBatteryLevel() > previousInfo.getBatteryLevel();

			boolean isCurrentScreenOn = currentInfo.getBrightnessConsumption() > 0;
			boolean isCurrentSleep = currentInfo.isSleep();
			boolean isCurrentBootNew = currentInfo.isBootNew();

			if(!isCurrentCharged || isCurrentBootNew || i == listSize - 1) {
				if(start != -1) {
					// Every charged record resets unChargedCount, so it is 0 here and end is i -
					// 1, leaving out the closing record even when it is last and charged. Example:
					// charged at 2 and 3, uncharged at 4 gives records 1 to 3.
					int end = i - (unChargedCount + 1);
					long startTime = list.get(start).getRecordTime().getTime();
					long stopTime = list.get(end).getRecordTime().getTime();
					int count = end - start + 1;						
					long[] times = new long[count];
					int timesIndex = 0;
					for (int j = start;j <= end;j++) {
						times[timesIndex++] = list.get(j).getRecordTime().getTime();
					}
					result.add(times);
					Debug.Log("CycleAPI.getChargeCycleSectionsWithoutBoot(): Add times = " 
							+ LogUtils.date2String(startTime) + "->" + LogUtils.date2String(stopTime));
					start = -1;
					unChargedCount++;
				}
			} else {
					if(start == -1) {
						start = i - 1;
						if(start < 0) {
							start = 0;
						}
					}
					unChargedCount = 0;
			}
			i++;
			previousInfo = currentInfo;
		}
		return result;
	}
	
	/**
	 * Collects sections of records that are neither charged nor new-boot, each starting one record
	 * before the first such record and ending at the record before the one that closes it.
	 */
	public static List<long[]> getUnChargedCycleSections(List<PowerCalculatorInfo> list) {
		if(null == list || list.isEmpty()) {
			throw new IllegalArgumentException("List is null or empty.");
		}
		List<long[]> result = new ArrayList<long[]>();
		int listSize = list.size();

		int start = -1;
		int i = 0;
		PowerCalculatorInfo previousInfo = null;
		int unChargedCount = 0;
		for(PowerCalculatorInfo currentInfo : list) {
			if(previousInfo == null) {
				previousInfo = currentInfo;
			}
			boolean isCurrentCharged = currentInfo.isCharging()
					|| currentInfo.isACCharging()
					|| currentInfo.isUSBCharging()
					|| currentInfo.getBatteryLevel() > previousInfo.getBatteryLevel();
			boolean isCurrentScreenOn = currentInfo.getBrightnessConsumption() > 0;
			boolean isCurrentSleep = currentInfo.isSleep();
			boolean isCurrentBootNew = currentInfo.isBootNew();
			
			boolean isUnChargedSection = !isCurrentCharged 
					&& !isCurrentScreenOn
					&& !isCurrentSleep
					&& !isCurrentBootNew;
			// For a record that is neither charged nor new-boot, isUnChargedSection equals screen
			// off and not asleep, so the first clause is false and screen or sleep state alone
			// does not close a section.
			if((!isCurrentScreenOn && !isUnChargedSection && !isCurrentSleep) || isCurrentCharged || isCurrentBootNew  || i == listSize - 1) {
				if(start != -1) {
					int end = i - (unChargedCount + 1);
					long startTime = list.get(start).getRecordTime().getTime();
					long stopTime = list.get(end).getRecordTime().getTime();
					int count = end - start + 1;
					// sections with a single record are skipped
					if(end - start < 1) {
						// continue skips the loop tail, so i and previousInfo are advanced here;
						// this case arises only when record 0 opened the section and record 1
						// closes it.
						unChargedCount++;
						start = -1;
						i++;
						previousInfo = currentInfo;
						continue;
					}	
					long[] times = new long[count];
					int timesIndex = 0;
					for (int j = start;j <= end;j++) {
						times[timesIndex++] = list.get(j).getRecordTime().getTime();
					}
					result.add(times);
					Debug.Log("CycleAPI.getBatteryCycleSections(): Add times = " 
							+ LogUtils.date2String(startTime) + "->" + LogUtils.date2String(stopTime));
					start = -1;
					unChargedCount++;
				}						
			} else {
					if(start == -1) {
						start = i - 1;
						if(start < 0) {
							start = 0;
						}
					}
					unChargedCount = 0;
			}
			i++;
			previousInfo = currentInfo;
		}
		return result;
	}
}
