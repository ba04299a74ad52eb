/*
 * Collects per-package alarm counts by running the dumpsys alarm command and parsing its Alarm
 * Stats section into a map keyed by package@version, each holding alarm name to Record counts. A
 * static cache keeps the latest snapshot: registerReceiver fills it when it is empty and hands it
 * to FactorStorage, and the public getAlarmDumpInfo merges a fresh dump over it. Callers compare
 * two snapshots with getDiffRecords, then turn the deltas into index:wake:nonwake strings through
 * updateTable and getAlarmList, or into readable log text through the string builders and
 * writeLog. isParole runs the same command to read a single standby parole flag.
 */
package com.ralneza.PowerMonitor;

import static com.ralneza.Utils.PwlConst.DEBUG.DBG;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralneza.PowerMonitor.dataparser.utils.ArrayUtils;
import com.ralneza.Utils.AllTable;
import com.ralneza.Utils.FactorStorage;
import com.ralneza.Utils.FileOperator;
import com.ralneza.Utils.PwlConst.LogToFile;
import com.ralneza.Utils.PwlUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import com.ralneza.Utils.PwlConst;

public class AlarmRecord implements iRecord {
	private static final String TAG = "AlarmRecord";
	/**
	 * Latest parsed snapshot, shared by registerReceiver and the public getAlarmDumpInfo; each
	 * refresh replaces it with a copy of itself that the new dump was merged over, so it must stay
	 * a LinkedHashMap for the clone cast in the parser.
	 */
	private static Map<String, Map<String, Record>> mAlarmRecords = new LinkedHashMap<String, Map<String, Record>>();
	/**
	 * Counts for one alarm; getNonWakeTimes treats wakeTimes as part of alarmTimes, so wake 3 and
	 * alarm 5 print as "3:2".
	 */
	public static class Record{
		public int wakeTimes;
		public int alarmTimes;
		
		public int getNonWakeTimes(){
			return alarmTimes-wakeTimes;
		}
		
		@Override
		public String toString(){
			StringBuilder sb = new StringBuilder();
			sb.append(wakeTimes);
			sb.append(":");
			sb.append(getNonWakeTimes());
			return sb.toString();
		}
	}
	
	/**
	 * Refreshes the static cache with a new dump and returns it; packages missing from this dump
	 * keep their earlier counts.
	 */
	public static Map<String, Map<String, Record>> getAlarmDumpInfo(
            Context context) {
        mAlarmRecords = getAlarmDumpInfo(context, mAlarmRecords);
        return mAlarmRecords;
    }
	
	/**
	 * Starts from a shallow copy of allAlarmRecords, so the argument map itself is not modified:
	 * any package not seen in this dump keeps its previous per-alarm map, while each package found
	 * is replaced whole. On any exception the copy is returned with whatever packages were parsed
	 * before the failure.
	 */
	private static Map<String, Map<String, Record>> getAlarmDumpInfo(Context context, Map<String, Map<String, Record>> allAlarmRecords) {
		Log.i(TAG, "getAlarmDumpInfo()");
		if(DBG)
			Log.i(TAG, "==================dumpsys alarm begin==================");
		Map<String, Map<String, Record>> resultAlarmRecord = (LinkedHashMap<String, Map<String, Record>>)((LinkedHashMap<String, Map<String, Record>>) allAlarmRecords).clone();
		String line = null;
		Process p=null;
		BufferedReader input = null;
		try {  
			p = Runtime.getRuntime().exec("dumpsys alarm");
            
            // stderr is drained on its own thread so the child process cannot stall on a full
            // error pipe while stdout is read here.
            StreamGobbler errorGobbler = new  StreamGobbler(p.getErrorStream(), "ERROR");            
            errorGobbler.start();                  
    		
    		input = new BufferedReader(new InputStreamReader(p.getInputStream()));

    		String tempPkg=null;
    		// Skips everything before the Alarm Stats heading; the heading line stays in line and
    		// is examined first by the parsing loop below.
    		while(true){
    			line = input.readLine();
    			if(line.contains("Alarm Stats:")){	// start
    				break;
    			}    			
    		}
    		
			Map<String, Record> perRecord;
			// the current line is examined first; the next one is read at the end of each step
    		while( line != null  ){		
    			
    			// An interrupt ends parsing early, and the loop then falls through to waitFor.
    			if(Thread.currentThread().isInterrupted()){
    				break;
    			}
    			
	    		// A package header: after dropping a leading *ACTIVE* marker it must split into
	    		// exactly five tokens, otherwise it is skipped like any other line.
	    		if(line.contains("wakeups:")){	// start
	    			
	    			String bgTemp = line;
	    			String[] temp = line.trim().split("\\s+");
	    			if(temp[0].equals("*ACTIVE*")){
	    				bgTemp = line.trim().substring(temp[0].length());
	    				temp = bgTemp.trim().split("\\s+");
	    			}
	    			
	    			if(temp.length==5){
	    				// The package name is the text after the header's first colon up to the
	    				// next whitespace; appending the app version makes each installed version
	    				// of a package a separate key.
	    				tempPkg = bgTemp.split(":")[1].split("\\s+")[0];
	    				tempPkg += "@" + PwlUtils.getVersionByPkg(context, tempPkg);
						// A fresh per-package map for each header, so alarm entries are attributed
						// only to the most recent header above them.
						perRecord = new LinkedHashMap<String, Record>();
	    			}
	    			else {
	    				line = input.readLine();
	    				if(line!=null)
	    					if(DBG) Log.i(TAG, line);
	    				continue;
	    			}
    			}
    			else {
    				line = input.readLine();
    				if(line!=null)
    					if(DBG) Log.i(TAG, line);
    				continue;
    			}
    			
    			// Advances past the header; on end of stream the outer loop test exits, and on
    			// interrupt continue leads to the interrupt check at the top.
    			line = input.readLine();
    			if(line!=null)
    				if(DBG) Log.i(TAG, line);
    			if(line==null || Thread.currentThread().isInterrupted())
    				continue;

				// Consumes the package's alarm entries, each a count line containing "alarms,
				// last" followed by a name line. The first line without that text ends the block
				// and stays in line, so the outer loop examines it as a possible next header
				// without reading again.
				while(line!=null){
					if(line.contains("alarms, last")){
						
						String[] temp = line.trim().split("\\s+");
						String alarmTmp = line;
						if(temp[0].equals("*ACTIVE*")){
							alarmTmp = line.trim().substring(temp[0].length());
							temp = alarmTmp.trim().split("\\s+");
						}
						// By token position after stripping *ACTIVE*: token 3 is the total alarm
						// count and token 1 the wake count.
						int alarmTimes = Integer.valueOf(temp[3]);
						int wakeTimes = Integer.valueOf(temp[1]);
						
						// get action
						line = input.readLine();
						if(line!=null){
							if(DBG) Log.i(TAG, line);
							// The name is the text between the first and second colon of the
							// following line; if that line lacks "alarm" the counts just read are
							// dropped, and a repeated name overwrites the earlier Record.
							if(line.contains("alarm")){
								String alarmName = line.split(":")[1];
								Record record = new Record();
								record.wakeTimes = wakeTimes;
								record.alarmTimes = alarmTimes;
								perRecord.put(alarmName, record);											
							}
						}
						line = input.readLine();
						if(line!=null)
							if(DBG) Log.i(TAG, line);
					}
					else
						break;
				}
				
				// A header with no parsed alarms does not overwrite the entry carried over from
				// the previous snapshot.
				if(!perRecord.isEmpty())
					resultAlarmRecord.put(tempPkg, perRecord);    			
    		}

            int exitVal = p.waitFor();
            if(DBG) Log.i(TAG, "Process exitValue: " + exitVal);			
		} 
		catch(Exception e){
			// line holds the last text read, which points to the input being handled when the
			// failure happened.
			if(!(TextUtils.isEmpty(line)))
				Log.i(TAG, "error line: " + line);
			e.printStackTrace();
		}
		finally{
			PwlUtils.closeSilently(input);
		}
		
		if(DBG)
			Log.i(TAG, "==================dumpsys alarm end==================");
		return resultAlarmRecord;
	}
	
	/**
	 * Produces one "index:wake:nonwake" string per package in the diff, where index is
	 * allPkgTable's value for the package@version key, as built by updateTable. Totals are summed
	 * over the package's alarms, and packages whose two totals are both zero or below are left
	 * out. E.g. alarms {wake 1, alarm 4} and {wake 0, alarm 2} with index 7 give "7:1:5".
	 */
	public static List<String> getAlarmList(Map<String, Integer> allPkgTable, Map<String, Map<String, Record>> diffAlarmRecord){
		
		List<String> alarmList = new ArrayList<String>();
		Iterator<Map.Entry<String, Map<String, Record>>> iter;
		iter = diffAlarmRecord.entrySet().iterator();
		while(iter.hasNext()){
			Entry<String, Map<String, Record>> entry = iter.next();
			int wakeTimes = getTotalWakeTimes(entry.getValue());
			int nonwakeTimes = getTotalNonWakeTimes(entry.getValue());
			
			if(wakeTimes<=0&&nonwakeTimes<=0)
				continue;
			
			StringBuilder sb = new StringBuilder();
			sb.append("");
			sb.append(allPkgTable.get(entry.getKey()));
			sb.append(":");
			sb.append(wakeTimes);
			sb.append(":");
			sb.append(nonwakeTimes);
			alarmList.add(sb.toString());
		}
		
		if(DBG) {
			Log.i(TAG, "dump alarmList");
			PwlUtils.printList(alarmList);
		}

		return alarmList;	
	}
	
	/**
	 * Computes what changed between two snapshots, walking the packages of the new one. A package
	 * absent before is copied whole (the same inner map), an alarm absent before is copied as is,
	 * and an alarm seen in both is stored as the difference of its counts. Packages only in the
	 * old snapshot are dropped, and a null snapshot on either side logs an error and yields an
	 * empty map.
	 */
	public static Map<String, Map<String, Record>> getDiffRecords(Map<String, Map<String, Record>> oldAlarmRecords, Map<String, Map<String, Record>> newAlarmRecords) {
		Map<String, Map<String, Record>> diffAlarmRecord = new LinkedHashMap<String, Map<String, Record>>();
		
		if(oldAlarmRecords == null || newAlarmRecords == null) {
			StringBuilder sb = new StringBuilder();
			sb.append("diff error, return empty diffAlarmRecord, oldRecords:");
			sb.append(oldAlarmRecords);
			sb.append(",newRecords:");
			sb.append(newAlarmRecords);
			Log.e(TAG, sb.toString());
			return diffAlarmRecord;
		}
		
		Iterator<Map.Entry<String, Map<String, Record>>> iter;
		Iterator<Map.Entry<String, Record>> record_iter;
		
		iter = newAlarmRecords.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, Map<String, Record>> entry = iter.next();
			Map<String, Record> oldAlarmRecord = oldAlarmRecords.get(entry.getKey());
			Map<String, Record> newAlarmRecord = entry.getValue();
			
			if (oldAlarmRecord == null)
				diffAlarmRecord.put(entry.getKey(), newAlarmRecord);
			else {
				Map<String, Record> diffRecord = new LinkedHashMap<String, Record>();
				for(record_iter=newAlarmRecord.entrySet().iterator();record_iter.hasNext();){
	    			Entry<String, Record> record_entry = record_iter.next();
	    			Record oldRecord = oldAlarmRecord.get(record_entry.getKey());
	    			if(oldRecord==null){
	    				diffRecord.put(record_entry.getKey(), record_entry.getValue());
	    			}
	    			else{
	    				// E.g. old wake 3/alarm 5 and new wake 4/alarm 9 give a delta of wake 1,
	    				// alarm 4, so 3 non-wake firings; the delta is kept only when either count
	    				// grew.
	    				Record temp = new Record();
	    				temp.alarmTimes = record_entry.getValue().alarmTimes-oldRecord.alarmTimes;
	    				temp.wakeTimes = record_entry.getValue().wakeTimes-oldRecord.wakeTimes;
	    				if(temp.alarmTimes>0||temp.wakeTimes>0)
	    					diffRecord.put(record_entry.getKey(), temp);
	    			}    			
	    		}				
				
				// A package whose alarms are all unchanged is omitted entirely.
				if(diffRecord.size()>0)
					diffAlarmRecord.put(entry.getKey(), diffRecord);

			}
		}
		
		return diffAlarmRecord;
	}

	/**
	 * Joins the package's alarms as "name:wake:nonwake" separated by "|", then trims the trailing
	 * separator; with translate each name is replaced by its AllTable lookup. A null or empty map
	 * gives the empty string, and {x: wake 2, alarm 5} gives "x:2:3".
	 */
	private static String getString(Map<String, Record> alarmRecord, boolean translate) {
		synchronized(AlarmRecord.class) {
			String result = "";
			if(alarmRecord!=null) {
				String tmp;
				Iterator<Map.Entry<String, Record>> alarkRecord_iter = alarmRecord.entrySet().iterator();
				while (alarkRecord_iter.hasNext()) {
					Entry<String, Record> entry = alarkRecord_iter.next();
	    			if(translate){
	    				AllTable allTable = AllTable.getInstance();
	    				tmp = new StringBuilder().append(result).append(allTable.get(entry.getKey())).append(":").append(entry.getValue().wakeTimes).append(":").append(entry.getValue().getNonWakeTimes()).toString();
	    			}
	    			else
	    				tmp = new StringBuilder().append(result).append(entry.getKey()).append(":").append(entry.getValue().wakeTimes).append(":").append(entry.getValue().getNonWakeTimes()).toString();
	
					result = new StringBuilder().append(tmp).append("|").toString();
				}
				if(!TextUtils.isEmpty(result)) 
					result = result.substring(0,result.length()-1);
			}
			return result;
		}
	}
	
	/**
	 * Wraps getString's result as "pkg[...]", translating the package through AllTable when asked;
	 * a package with no entry or no alarms yields the empty string, which getTotalPackageString
	 * skips.
	 */
	public static String getStringByPkg(Map<String, Map<String, Record>> permRecords, String pkg, boolean translate) {
		synchronized(AlarmRecord.class) {
			String tmpResult = getString(permRecords.get(pkg), translate);
			String result;
			if (!TextUtils.isEmpty(tmpResult)) {
				if(translate)
					result = new StringBuilder().append(AllTable.getInstance().get(pkg)).append("[").append(tmpResult).append("]").toString();
				else
					result = new StringBuilder().append(pkg).append("[").append(tmpResult).append("]").toString();
			} else {
				result = "";
			}
			return result;
		}
	}
	
	/**
	 * Sums alarmTimes over every alarm and subtracts the summed wakeTimes, which equals the sum of
	 * each Record's getNonWakeTimes; the map must not be null.
	 */
	public static int getTotalNonWakeTimes(Map<String, Record> alarmRecord){
		int wakeTimes = getTotalWakeTimes(alarmRecord);
		int totalNonWakeTimes = 0;
		
		Iterator<Map.Entry<String, Record>> alarkRecord_iter = alarmRecord
				.entrySet().iterator();
		while (alarkRecord_iter.hasNext()) {
			Entry<String, Record> entry = alarkRecord_iter.next();
			totalNonWakeTimes += entry.getValue().alarmTimes;
		}
		
		return totalNonWakeTimes-wakeTimes;
	}
	
	/**
	 * Joins the non-empty per-package strings with commas and removes the last comma, giving e.g.
	 * "p1[a:1:0],p2[b:0:2]".
	 */
	public static String getTotalPackageString(Map<String, Map<String, Record>> records, boolean translate) {
		synchronized(AlarmRecord.class) {
			String result = "";
			Iterator<Map.Entry<String, Map<String, Record>>> permRecords_iter;
			permRecords_iter = records.entrySet().iterator();
			while (permRecords_iter.hasNext()) {
				Entry<String, Map<String, Record>> entry = permRecords_iter.next();
				String tmpstring = getStringByPkg(records, entry.getKey(), translate);
				if (!TextUtils.isEmpty(tmpstring)) {
					result = new StringBuilder().append(result).append(tmpstring).toString();
					result = new StringBuilder().append(result).append(",").toString();
				}
			}
			if(!TextUtils.isEmpty(result)) 
				result = result.substring(0,result.length()-1);
			return result;
		}
	}
	
	/**
	 * An empty map gives 0; the map must not be null.
	 */
	public static int getTotalWakeTimes(Map<String, Record> alarmRecord){
		int totalWakeTimes = 0;
		Iterator<Map.Entry<String, Record>> alarkRecord_iter = alarmRecord
				.entrySet().iterator();
		while (alarkRecord_iter.hasNext()) {
			Entry<String, Record> entry = alarkRecord_iter.next();
			totalWakeTimes += entry.getValue().wakeTimes;
		}
		
		return totalWakeTimes;
	}
	
	/**
	 * Runs dumpsys alarm again, finds the "App Standby Parole:" line and parses the text after its
	 * first colon. Boolean.valueOf is true only for "true" in any letter case, so any other text,
	 * a missing value or an exception leaves the result false.
	 */
	public static boolean isParole(){
		boolean isOk = false;
		Process p=null;
		BufferedReader input = null;
		String line = null;

		try {  
			p = Runtime.getRuntime().exec("dumpsys alarm");
            
            StreamGobbler errorGobbler = new  StreamGobbler(p.getErrorStream(), "ERROR");            
            errorGobbler.start();                  
    		
    		input = new BufferedReader(new InputStreamReader(p.getInputStream()));
    		
    		while(true){
    			line = input.readLine();
    			if(line.contains("App Standby Parole:")){	// start
    				break;
    			}    			
    		}
    		
    		String[] seperate = TextUtils.split(line, ":");
    		if(ArrayUtils.size(seperate)>1){
    			isOk = Boolean.valueOf(seperate[1].trim());
    		}    		    			

    		// Drains the rest of stdout so the process can finish before waitFor.
    		while( (line=input.readLine()) != null  ){}
    		
    		int exitVal = p.waitFor();
    		if(DBG) Log.i(TAG, "isParole, Process exitValue: " + exitVal);
		} 
		catch(Exception e){
			if(!(TextUtils.isEmpty(line)))
				Log.i(TAG, "error line: " + line);
			e.printStackTrace();
		}
		finally{
			PwlUtils.closeSilently(input);
		}
		return isOk;
	}
	
	/**
	 * Loads the stored package-to-index table and gives each unseen package the next index, table
	 * size plus one, putting that number into newTable before the full table grows. E.g. with 3
	 * stored packages, two new ones get 4 and 5. Only the new pairs are written, each as
	 * "pkg,index|", and the write is flushed and finished before the full table is returned for
	 * getAlarmList.
	 */
	public static Map<String, Integer> updateTable(FileOperator mFileOper, Map<String, Map<String, Record>> allPkgAlarmRecords) {
		Map<String, Integer> allPkgTable = PwlUtils.getTable(mFileOper, "PKGNAME,Index;");
		Map<String, Integer> newTable = new LinkedHashMap<String, Integer>();
		Iterator<Map.Entry<String, Map<String, Record>>> iter = allPkgAlarmRecords.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String, Map<String, Record>> entry = iter.next();
			if (!allPkgTable.containsKey(entry.getKey())) {
				newTable.put(entry.getKey(),
						allPkgTable.size() + 1);
				allPkgTable.put(entry.getKey(),
						allPkgTable.size() + 1);
			}
		}
		
		Iterator<Map.Entry<String, Integer>> table_iter = newTable.entrySet().iterator();
		while (table_iter.hasNext()) {
			Map.Entry<String, Integer> table_etry = table_iter.next();
			String sRecords = new StringBuilder().append(table_etry.getKey()).append(",")
					.append(table_etry.getValue()).append("|").toString();
			mFileOper.writeFile(sRecords);
			
			if(DBG) Log.i(TAG, "updateInterruptTable, sRecords = " + sRecords);
		}
		mFileOper.flushWriteBuffer();
		mFileOper.finishWriteFile();
		
		return allPkgTable;
	}
	
	/**
	 * Prefixes a yyyyMMddHHmmss timestamp and a comma and ends with a newline. Depending on
	 * LogToFile.ToFile, the line is appended to alarm.dbg under the app's files directory or sent
	 * to logcat. The class lock serializes log writes made through this class.
	 */
	public static void writeLog(String result){
		synchronized(AlarmRecord.class) {
		    DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		    String dateStr = df.format(new Date());
			result = new StringBuilder().append(dateStr).append(",").append(result).append("\n").toString();
			if(LogToFile.ToFile){		
			    String filedir = PwlConst.PATHNAME.APP_DIR + "files/";    		
			    PwlUtils.writeToFile(filedir, "alarm.dbg", true, result);
			}
			else{
				Log.i(TAG, result);
			}
		}
	}
	
	/**
	 * Appends the untranslated text of every package in records after result, but only when
	 * records is non-empty.
	 */
	public static void writeLog(Map<String, Map<String, Record>> records, String result){
		synchronized(AlarmRecord.class) {
			String totalString = getTotalPackageString(records,false);
			if(records.size()>0)
				result = new StringBuilder().append(result).append(",").append(totalString).toString();
			writeLog(result);
		}
	}
	
	/**
	 * Reads a stream to its end on its own thread, logging each line prefixed with type and ">",
	 * and closes the reader when done.
	 */
	private static class StreamGobbler extends Thread
	{
	    InputStream is;
	    String type;
	    BufferedReader br;
	    
	    public StreamGobbler(InputStream is, String type)
	    {
	        this.is = is;
	        this.type = type;
	        br = null;
	    }
	    
	    public void run()
	    {
	        try
	        {
	            br = new BufferedReader(new InputStreamReader(is));
	            String line=null;
	            while ( (line = br.readLine()) != null)
	            	Log.e(TAG, new StringBuilder().append(type).append(">").append(line).toString());
	        } 
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
	        finally{
	        	PwlUtils.closeSilently(br);
	        }
	    }
	}

	/**
	 * Takes a first snapshot only while the cache is still empty, so later registrations reuse it,
	 * then shares the cache with FactorStorage; failures are logged and leave the previous cache
	 * in place.
	 */
	@Override
	public void registerReceiver(Context context) {
		Log.i(TAG, "registerReceiver");
		try{
			if(mAlarmRecords.isEmpty())
				mAlarmRecords = getAlarmDumpInfo(context, mAlarmRecords);
			if(DBG) AlarmRecord.writeLog(mAlarmRecords,"init");
			FactorStorage.getInstance().setAlarmRecord(mAlarmRecords);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Clears only FactorStorage's reference; the static cache is kept for the next registration.
	 */
	@Override
	public void unregisterReceiver(Context context) {
		FactorStorage.getInstance().setAlarmRecord(null);		
	}
}
