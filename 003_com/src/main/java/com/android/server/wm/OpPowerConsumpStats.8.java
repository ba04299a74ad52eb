package com.android.server.wm;
import android.util.AtomicFile;
import android.util.Slog;
import android.util.SparseArray;
import android.util.Xml;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import org.xmlpull.v1.XmlSerializer;

public class OpPowerConsumpStats implements IOpPowerConsumpStats{
    private static final String ENDLINE = System.getProperty("line.separator");
    /**
     * If this is null, persistToDisk writes nothing, even for history files.
     */
    private AtomicFile mPersistData = null; //xml file
    private AtomicFile mBaseData = null; // xml file

    private boolean mNewVersionFirstReport = false;
    private DecimalFormat mDf = new DecimalFormat("0.00");
    private SparseArray<BaseRecordPoint> mBaseEventList = new SparseArray();
    /**
     * SimpleDateFormat is not thread-safe. These shared static instances must not be used by two
     * threads at once. Both format in the default time zone, so history files are split by local
     * day.
     */
    private static final SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private long mResetCleanTimeStamp = 0L;
    private long mGetResultTimeStamp = 0L;
    private int mMaxHistoryDayCount = 10;
    private int mMaxCountOfDay = 50;
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    // descending by capacity drop
    Comparator<CapConsumption> mCapDropCptor = new Comparator<CapConsumption>() {
        @Override
        public int compare(CapConsumption a, CapConsumption b) {
            // Arguments are swapped for descending order. compare avoids the overflow that
            // subtraction could cause. Collections.sort is stable, so ties keep the map's
            // iteration order.
            return Integer.compare(b.mAccDrop, a.mAccDrop);
        }
    };
    // descending by running time
    Comparator<CapConsumption> mCapRunCptor = new Comparator<CapConsumption>() {
        @Override
        public int compare(CapConsumption a, CapConsumption b) {
            return Long.compare(b.mAccRunningMs, a.mAccRunningMs);
        }
    };
    // descending by average current
    Comparator<CapConsumption> mCapAcCptor = new Comparator<CapConsumption>() {
        @Override
        public int compare(CapConsumption a, CapConsumption b) {
            return Double.compare(b.mAccAverageCurrent, a.mAccAverageCurrent);
        }
    };

    /**
     * Each id matches its ordinal, and the bucket loop below relies on ordinal(). fromValue
     * returns null for an unknown id.
     */
    public enum NetworkType {
		WIFI(0),
		CELLULAR(1),
		NO_NETWORK(2);
		private int id;
		private NetworkType(int id){
			this.id = id;
		}

		public static NetworkType fromValue(int v){
		    for (NetworkType app : NetworkType.values()) {
			    if (app.id == v) return app;
			}
			return null;
		}
	}

	public enum PersistType{
	    LOCAL_FOLDER,
	    HISTORY_FOLDER,
	}

	/**
	 * Writes one snapshot as XML, either to the fixed local file or to a per-day history file. The
	 * capConsumption entries are sorted by orderType. Nothing is written if either the target file
	 * or the data is null.
	 */
	private void persistToDisk(StatisticalData statisticalData, PersistType persistType, IOpPowerConsumpStats.OrderType orderType) {
	    myLog("persistToDisk order by " + orderType + ", persistType: " + persistType);

		if(mPersistData == null) {
			Slog.e("OPCS", "persistToDisk mStatisticalData is null, return");
			return ;
		}

		if(statisticalData == null) {
			Slog.e("OPCS", "persistToDisk data is null, return");
			return ;
		}

	    AtomicFile localPersistData = null;
        switch(persistType){
		    case LOCAL_FOLDER:
			    localPersistData = mPersistData;
			    break;
		    case HISTORY_FOLDER:
			    try{
			        String fileName = genFileName();
				    // genFileName returns null only when mMaxHistoryDayCount is 0, and that check
				    // happens after it has pruned the folder.
				    if(fileName == null) {//history-save is disabled
					    Slog.w("OPCS", "history-saving is disabled, do nothing");
					    return;
				    }
				    localPersistData = new AtomicFile(
					    new File("/data/system/power-history", fileName));

			    } catch(Exception e){
					Slog.e("OPCS", "Prepare History-File Exception:" + e.getMessage());
					e.printStackTrace();
					return;
				}
				break;
			default:
			    break;
		}

		XmlSerializer out = Xml.newSerializer();
		FileOutputStream fos = null;
		try {
			fos = localPersistData.startWrite();
			BufferedOutputStream bos = new BufferedOutputStream(fos);

			out.setOutput(bos, StandardCharsets.UTF_8.name());
			out.startDocument(null, true);
			out.text(ENDLINE);
			out.startTag(null, "OPCS");

			out.attribute(null,"os_version",statisticalData.osVersion);

			out.attribute(null, "realStartTime", Long.toString(statisticalData.realStartTime));
			out.attribute(null, "realEndTime", Long.toString(statisticalData.realEndTime));
			out.attribute(null, "duration", Long.toString(statisticalData.duration));
            // This records the current flag value only. This method never changes it.
            out.attribute(null, "firstReport", Boolean.toString(mNewVersionFirstReport));
			out.text(ENDLINE);

        		//old
			out.startTag(null, "oldTotalDischarge");
			out.attribute(null, "count", Integer.toString(statisticalData.totalDischarge));
			out.endTag(null, "oldTotalDischarge");
  		    out.text(ENDLINE);

        		//new
			out.startTag(null, "totalDischarge");
			// The integer count above and this two-decimal value are both written.
			// DecimalFormat("0.00") uses the default locale's symbols, so 3.5 gives "3.50", or
			// "3,50" where a comma is the decimal separator.
			out.attribute(null, "count", mDf.format(statisticalData.accurateTotalDischarge));
			out.endTag(null, "totalDischarge");
  		    out.text(ENDLINE);

			out.startTag(null, "totalDischargeDuration");
			out.attribute(null, "duration", Long.toString(statisticalData.totalDischargeDuration));
			out.endTag(null, "totalDischargeDuration");
  		    out.text(ENDLINE);

			out.startTag(null, "totalChargeDuration");
			out.attribute(null, "duration", Long.toString(statisticalData.totalChargeDuration));
			out.endTag(null, "totalChargeDuration");
  		    out.text(ENDLINE);

        		//old
			out.startTag(null, "oldScreenOnDischarge");
			out.attribute(null, "count", Integer.toString(statisticalData.screenOnDischarge));
			out.endTag(null, "oldScreenOnDischarge");
  		    out.text(ENDLINE);

        		//new
			out.startTag(null, "screenOnDischarge");
			out.attribute(null, "count", mDf.format(statisticalData.accurateScreenOnDischarge));
			out.endTag(null, "screenOnDischarge");
  		    out.text(ENDLINE);

			out.startTag(null, "totalScreenOnDuration");
			out.attribute(null, "duration", Long.toString(statisticalData.totalScreenOnDuration));
			out.endTag(null, "totalScreenOnDuration");
  		    out.text(ENDLINE);

			out.startTag(null, "screenOnDischargeDuration");
			out.attribute(null, "duration", Long.toString(statisticalData.screenOnDischargeDuration));
			out.endTag(null, "screenOnDischargeDuration");
   		    out.text(ENDLINE);

			out.startTag(null, "screenOnChargeDuration");
			out.attribute(null, "duration", Long.toString(statisticalData.screenOnChargeDuration));
			out.endTag(null, "screenOnChargeDuration");
  		    out.text(ENDLINE);

        		//old
			out.startTag(null, "oldScreenOffDischarge");
			out.attribute(null, "count", Integer.toString(statisticalData.screenOffDischarge));
			out.endTag(null, "oldScreenOffDischarge");
  		    out.text(ENDLINE);

        		//new
			out.startTag(null, "screenOffDischarge");
			out.attribute(null, "count", mDf.format(statisticalData.accurateScreenOffDischarge));
			out.endTag(null, "screenOffDischarge");
  		    out.text(ENDLINE);

			out.startTag(null, "totalScreenOffDuration");
			out.attribute(null, "duration", Long.toString(statisticalData.totalScreenOffDuration));
			out.endTag(null, "totalScreenOffDuration");
  		    out.text(ENDLINE);

			out.startTag(null, "screenOffDischargeDuration");
			out.attribute(null, "duration", Long.toString(statisticalData.screenOffDischargeDuration));
			out.endTag(null, "screenOffDischargeDuration");
   		    out.text(ENDLINE);

			out.startTag(null, "screenOffChargeDuration");
			out.attribute(null, "duration", Long.toString(statisticalData.screenOffChargeDuration));
			out.endTag(null, "screenOffChargeDuration");
  		    out.text(ENDLINE);

            // -1 is the default passed to readIntFromFile, and it is written as is.
            int fullCharge = readIntFromFile("/sys/class/power_supply/bms/charge_full", -1);
            out.startTag(null, "capacity");
			out.attribute(null, "charge_full", Integer.toString(fullCharge));
			out.endTag(null, "capacity");
  		    out.text(ENDLINE);

			DozeFragment df = null;
			// seq is the position in the list, so it restarts at 0 for each fragment type.
			for(int i = 0; i < statisticalData.dozeFragment.size(); i++) {
				df = statisticalData.dozeFragment.get(i);
				out.startTag(null, "dozeFragment");
				out.attribute(null, "seq", Integer.toString(i));
				out.attribute(null, "relativeBeginTime", Long.toString(df.relativeBeginTime));
				out.attribute(null, "relativeEndTime", Long.toString(df.relativeEndTime));
				out.attribute(null, "duration", Long.toString(df.duration));
				out.attribute(null, "realBeginTime", Long.toString(df.realBeginTime));
				out.attribute(null, "beginPowerLevel", Integer.toString(df.beginPowerLevel));
				out.attribute(null, "endPowerLevel", Integer.toString(df.endPowerLevel));
				out.attribute(null,"exitReason", df.exitReason);
				out.endTag(null, "dozeFragment");
  		        out.text(ENDLINE);
			}
			ChargeFragment cf = null;
			for(int i = 0; i < statisticalData.chargeFragment.size(); i++) {
				cf = statisticalData.chargeFragment.get(i);
				out.startTag(null, "chargeFragment");
				out.attribute(null, "seq", Integer.toString(i));
				out.attribute(null, "relativeBeginTime", Long.toString(cf.relativeBeginTime));
				out.attribute(null, "relativeEndTime", Long.toString(cf.relativeEndTime));
				out.attribute(null, "duration", Long.toString(cf.duration));
				out.attribute(null, "realBeginTime", Long.toString(cf.realBeginTime));
				out.attribute(null, "beginPowerLevel", Integer.toString(cf.beginPowerLevel));
				out.attribute(null, "endPowerLevel", Integer.toString(cf.endPowerLevel));
				out.attribute(null, "screenOnDuration", Long.toString(cf.screenOnDuration));
				out.attribute(null, "firstFullTimeToRelativeBeginTime",Long.toString(cf.firstFullTimeToRelativeBeginTime));
				out.attribute(null,"plugType",cf.plugType);

				out.endTag(null, "chargeFragment");
  		        out.text(ENDLINE);
			}

			String err = null;
			for(int i = 0; i < statisticalData.errlist.size(); i++) {
				err = statisticalData.errlist.get(i);
				out.startTag(null, "errlist");
				out.attribute(null, "seq", Integer.toString(i));
				out.attribute(null, "des", err);
				out.endTag(null, "errlist");
  		        out.text(ENDLINE);
			}

            TimerEntry te = null;
            for (String name: statisticalData.kernelWakeLocks.keySet()) {
                te = statisticalData.kernelWakeLocks.get(name);
                // Timers with zero time are not written, even when their count is nonzero.
                if (te.mTime == 0)
                    continue;
                out.startTag(null, "kernelWakeLocks");
			    out.attribute(null, "name", te.mName);
				out.attribute(null, "time", Long.toString(te.mTime));
				out.attribute(null, "count", Integer.toString(te.mCount));
				out.endTag(null, "kernelWakeLocks");
                out.text(ENDLINE);
            }

            te = null;
            for (String name: statisticalData.kernelWakeupReasons.keySet()) {
                te = statisticalData.kernelWakeupReasons.get(name);
                // Same rule as kernel wake locks: zero-time entries are skipped.
                if (te.mTime == 0)
                    continue;

                out.startTag(null, "kernelWakeupReasons");
			    out.attribute(null, "name", te.mName);
				out.attribute(null, "time", Long.toString(te.mTime));
				out.attribute(null, "count", Integer.toString(te.mCount));
				out.endTag(null, "kernelWakeupReasons");
                out.text(ENDLINE);
            }

            CapConsumption targetCC = null;
            String targetPkgName = "";
            Iterator<Map.Entry<String, CapConsumption>> iterator = null;
            ArrayList<CapConsumption> tempCapList = new ArrayList<CapConsumption>();

            iterator = statisticalData.capConsumptionList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, CapConsumption> entry =  (Map.Entry<String, CapConsumption>)iterator.next();
                targetPkgName = entry.getKey();
                targetCC = entry.getValue();
                // keep only apps that ran or were touched
                if (targetCC.mAccRunningMs > 0) {
                    // (ms + 500) / 1000 is long division, so it rounds to the nearest whole second
                    // (1499 gives 1, 1500 gives 2) before the double division. Running times under
                    // 500 ms give 0, so the average becomes Infinity, or NaN when the drop is also
                    // 0, instead of throwing.
                    double hrs = (targetCC.mAccRunningMs + 500) / 1000 / 3.6E06;
                    // The average is stored on the map's own entry, and the BY_AC sort below
                    // depends on it. Entries kept only for touches are not recomputed here.
                    targetCC.mAccAverageCurrent =  (targetCC.mAccDrop / hrs);

                    tempCapList.add(targetCC);
                } else if (targetCC.mAccGapTouchCount > 0) {
                    tempCapList.add(targetCC);
                }
            }

            int capDropSummary = 0;
            long capRuningMsSummary = 0;
            boolean overflow = false;
            if (tempCapList.size() > 0) {
                // order by
                switch (orderType) {
                case BY_DROP:
                    Collections.sort(tempCapList, mCapDropCptor);
                    break;
                case BY_RUN:
                    Collections.sort(tempCapList, mCapRunCptor);
                    break;
                case BY_AC:
                    Collections.sort(tempCapList, mCapAcCptor);
                    break;
                default:
                    break;
                }

                for (int i = 0; i < tempCapList.size(); i++) {
                    // The per-day cap applies only to history files, and it runs after sorting, so
                    // the top mMaxCountOfDay entries in the chosen order are kept. The break comes
                    // before the sums, so capStatistics covers only the written entries, while
                    // total_count covers all candidates.
                    if(persistType == PersistType.HISTORY_FOLDER){
                        if(i >= mMaxCountOfDay) {
                            myLog("reach up the maximum record-size of day: " + mMaxCountOfDay);
                            overflow = true;
                            break;
                        }
                    }

                    targetCC = tempCapList.get(i);

                    out.startTag(null, "capConsumption");
                    out.attribute(null, "pkgName", targetCC.mPkgName);
				    out.attribute(null, "versionCode", Integer.toString(targetCC.mVersionCode));
				    out.attribute(null, "gapTouchCount", Integer.toString(targetCC.mAccGapTouchCount));
				    out.attribute(null, "gapTouchMs", Long.toString(targetCC.mAccGapTouchMs));
				    out.attribute(null, "drop", Integer.toString(targetCC.mAccDrop));
				    out.attribute(null, "run", Long.toString(targetCC.mAccRunningMs));

				    capDropSummary += targetCC.mAccDrop;
				    capRuningMsSummary += targetCC.mAccRunningMs;

                    // j: network type, k: brightness level
                    for (int j = 0; j <= NetworkType.NO_NETWORK.ordinal(); j++) {
                     	for (int k = 0; k < 5; k++) {
                   	        long topRunningMs = 0;
                	        int capacityDrop = 0;

                            // Buckets are keyed by brightness level plus network ordinal times 5,
                            // which gives keys 0 to 14. For example, cellular (1) at level 3 is
                            // key 8 and is written as M_R3 and M_C3. A missing bucket writes
                            // zeros, so every capConsumption tag carries all 30 attributes.
                            CapSummary target = (CapSummary) targetCC.mCapSummaryStats.get(k + j*5);
                   	        if (target != null) {
                      	        topRunningMs = target.mTopRunningMs;
                      	        capacityDrop = target.mCapacityDrop;
                   	        }

			                String prefix = "";
                   	        if (j == NetworkType.WIFI.ordinal()) {
                                prefix = "W_";
                           	} else if (j == NetworkType.CELLULAR.ordinal()) {
                                prefix = "M_";
                           	} else {
                                prefix = "N_";
                            }
                            out.attribute(null, prefix + "R" + Integer.toString(k), Long.toString(topRunningMs));
                  	        out.attribute(null, prefix + "C" + Integer.toString(k), Long.toString(capacityDrop));
               			}
            		}

                    out.endTag(null, "capConsumption");
                    out.text(ENDLINE);
                } //[end]for
            } //[end]if

            // record statistics
            if(persistType == PersistType.HISTORY_FOLDER){
                out.startTag(null, "capInfo");
			    // The format version is fixed at 2 and written only for history files.
			    out.attribute(null, "version", Integer.toString(2));
		        out.attribute(null, "max_day", Integer.toString(mMaxHistoryDayCount));
			    out.attribute(null, "max_count", Integer.toString(mMaxCountOfDay));
			    out.attribute(null, "total_count", Integer.toString(tempCapList.size()));
		        out.attribute(null, "overflow", Boolean.toString(overflow));
			    out.endTag(null, "capInfo");
		        out.text(ENDLINE);
                myLog("[Cap] [capInfo]: [2 " +
                      mMaxHistoryDayCount + " " +
                      mMaxCountOfDay + " " +
                      tempCapList.size() + " " +
                      overflow + "]");
			}

			out.startTag(null, "capStatistics");
            out.attribute(null, "drop", Integer.toString(capDropSummary));
            out.attribute(null, "run", Long.toString(capRuningMsSummary));
			out.endTag(null, "capStatistics");
		    out.text(ENDLINE);
            myLog("[Cap] [capStatistics]: [" + capDropSummary + " " + capRuningMsSummary + " (" + formatTimeMs(capRuningMsSummary) + ")]");

            out.startTag(null, "qCommand");
            // A timestamp that was never set is 0, so it formats as the epoch in local time.
            String dateStart = FULL_DATE_FORMAT.format(new Date(mResetCleanTimeStamp));
            out.attribute(null, "resetClean", dateStart);
            String dateEnd = FULL_DATE_FORMAT.format(new Date(mGetResultTimeStamp));
            out.attribute(null, "getResult", dateEnd);
			out.endTag(null, "qCommand");
		    out.text(ENDLINE);
		    myLog("[Cap] [qCommand]: [" + dateStart + ", " + dateEnd + "]");

			out.endTag(null, "OPCS");
		    out.text(ENDLINE);
		    out.endDocument();

			fos.close();
			localPersistData.finishWrite(fos);
		} catch (Exception e) {
		    Slog.e("OPCS", "persistToDisk Exception e:" + e);
			e.printStackTrace();
			if (fos != null) {
			    // failWrite drops the partial new file, so the previous contents stay in place. If
			    // startWrite itself throws, fos is still null and nothing needs undoing.
			    localPersistData.failWrite(fos);
			}
		}

	}

	/**
	 * Rewrites the whole base event list as XML. Nothing is written if mBaseData is null.
	 */
	private void persistBaseDataToDisk() {
		myLog("persistBaseDataToDisk");

		if(mBaseData == null) {
			Slog.e("OPCS", "persistBaseDataToDisk mBaseData is null, return");
			return ;
		}

		XmlSerializer out = Xml.newSerializer();
		FileOutputStream fos = null;
		try {
			fos = mBaseData.startWrite();
			BufferedOutputStream bos = new BufferedOutputStream(fos);

			out.setOutput(bos,StandardCharsets.UTF_8.name());
			out.startDocument(null, true);
			out.text(ENDLINE);

			BaseRecordPoint b = null;
            // SparseArray.valueAt walks the entries in ascending key order, so events are written
            // in key order.
            for (int i = 0; i < mBaseEventList.size(); i++) {
                b = mBaseEventList.valueAt(i);
				out.startTag(null, "BaseEvent");
				out.attribute(null, "totalSeq", Integer.toString(b.totalSeq));
				out.attribute(null, "typeSeq", Integer.toString(b.typeSeq));
				out.attribute(null, "eventType", b.eventType);
				out.attribute(null, "relativeTime", Long.toString(b.relativeTime));
				out.attribute(null, "realTime", Long.toString(b.realTime));
				out.attribute(null, "screenState", Boolean.toString(b.screenState));
				out.attribute(null, "plugState", Boolean.toString(b.plugState));
			    out.attribute(null, "idleState", Boolean.toString(b.idleState));
                out.attribute(null, "powerlevelState", Integer.toString(b.powerlevelState));
			    out.attribute(null, "frontPkg", b.frontPkg);
				out.attribute(null, "description", b.description);
				out.endTag(null, "BaseEvent");
				out.text(ENDLINE);
			}
			out.text(ENDLINE);

			out.endDocument();
			fos.close();
			mBaseData.finishWrite(fos);
		} catch (Exception e) {
		    Slog.e("OPCS", "persistBaseDataToDisk Exception e:" + e);
			e.printStackTrace();
			if (fos != null) {
			    mBaseData.failWrite(fos);
			}
		}

	}

	/**
	 * Returns today's history file name and removes the oldest files so the folder stays within
	 * mMaxHistoryDayCount days. It creates the folder if it is missing.
	 */
	private String genFileName(){
	    boolean sameDayFlag = false;
		String datePostFix = DATE_FORMAT.format(new Date(System.currentTimeMillis()));
		String newFileName = "consumptionDetector_statistcal_data_" + datePostFix + ".xml";

        File theDir = new File("/data/system/power-history");
		if (!theDir.exists()) {
			theDir.mkdir();
	    }

		File[] sortedByDate = theDir.listFiles(new FilenameFilter(){
			@Override
		    public boolean accept(File dir, String name){
	            // Any name containing the prefix matches, so files with extra suffixes also count
	            // toward the limit and can be deleted.
	            if(name.contains("consumptionDetector_statistcal_data") ){
					return true;
				} else {
				    return false;
				}
			}
		});

		// listFiles returns null if the directory is missing or unreadable. In that case pruning
		// is skipped, but a file name is still returned.
		if(sortedByDate != null){
			if(sortedByDate.length > 1){
				// Names differ only in the yyyy-MM-dd suffix, so name order is date order and
				// index 0 is the oldest file.
				Arrays.sort(sortedByDate, new Comparator<File>(){
					@Override
		            public int compare(File object1, File object2){
						return (object1.getName().compareTo(object2.getName()));
	                }
		        });
			}

			for(int i = 0; i < sortedByDate.length; i++) {
				if(!sameDayFlag){
					if(sortedByDate[i].getName().equals(newFileName)){
					    sameDayFlag = true;
					}
				}

				myLog("[" + i + "]: " + sortedByDate[i]);
			}

			myLog("sameDayFlag: " + sameDayFlag);
			// Pruning starts only once the file count reaches the limit.
			if( sortedByDate.length > 0 && sortedByDate.length >= mMaxHistoryDayCount) {
				int deleteCount = 0;
				if(mMaxHistoryDayCount != 0) {
					deleteCount = (sortedByDate.length - mMaxHistoryDayCount);
					if(sameDayFlag){// if it exists, needn't create a new one
					    deleteCount = deleteCount - 1;
					}
				} else{ //only one file is kept
					// With a limit of 0, deleteCount is length - 1, so the inclusive loop below
					// removes every matching file. The method then returns null and no history
					// file is written.
					deleteCount = sortedByDate.length - 1;
				}

				myLog("deleteCount: " + deleteCount);
				// Deletes deleteCount + 1 of the oldest files, since the bound is inclusive. With
				// a limit of 10 and 10 files and none for today, deleteCount is 0 and one file
				// goes, leaving 9 plus the new one. If today's file already exists, deleteCount is
				// -1 and nothing is deleted, because today's file will be overwritten.
				for(int i = 0; i <= deleteCount; i++) {
					if(sortedByDate[i] != null){
						myLog("delete [" + i + "] " + sortedByDate[i]);
						sortedByDate[i].delete();
					}
				}
			}
		}

		if(mMaxHistoryDayCount != 0){
		    return newFileName;
		}else{
		    return null;
		}
	}

}
