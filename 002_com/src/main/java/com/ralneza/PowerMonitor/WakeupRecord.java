/*
 * Records wakeup-alarm broadcasts and turns the waking package name into a small integer index for
 * FactorStorage. Each received intent's package, date and type extras are compared with the
 * previous accepted triple, and exact repeats are dropped. The index step runs only when the
 * "PwrRTCal" logging item is on and the type contains "WAKEUP". The package-to-index map is held
 * in memory and persisted to an index table file shaped as a "PKGNAME,Index;" header followed by
 * "name,index|" records. The constructor loads the map, getAppIndex appends new entries, and
 * unregisterReceiver drops the map so the next lookup reloads it from the file.
 */
package com.ralneza.PowerMonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.ralneza.Utils.FactorStorage;
import com.ralneza.Utils.FileOperateManager;
import com.ralneza.Utils.FileOperator;
import com.ralneza.Utils.ItemloggingManager;
import com.ralneza.Utils.PwlConst;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class WakeupRecord implements iRecord {
	public final String KEY_APP_NAME = "package";
	public final String KEY_DATE_TIME = "date";
	public final String KEY_TYPE = "type";
	
	/**
	 * Extras of the most recently received intent, overwritten on every updateRecord call.
	 */
	private String app_name, date_time, type;
	
	private Context mContext = null;
	
	/**
	 * Last accepted package/date/type, compared in updateRecord so an intent identical to the
	 * previous one is ignored.
	 */
	private String mLastPackage = "";
	private String mLastDate = "";
	private String mLastType = "";
	
	public final String LOG_TAG = "WakeupRecord";
	
    // For write App Index Hash Map
    private HashMap<String,Integer> mAppIndexMap            = null;

    private final String PWL_PATH                           = PwlConst.PATHNAME.APP_DIR + "files/";

    //Record App Index to File ,Instead of recording the string of package name directly!
    private final String WAKEUP_APP_INDEX_TABLE_NAME        = PwlConst.FILENAME.WAKEUP_APP_INDEX_TABLE_NAME;
    private FileOperator mAppIndexFileOp;
    private File appIndexFile;
    /**
     * The semicolon ends the header, the pipe ends each record, and the comma separates a package
     * name from its index.
     */
    private final String OUTFRAME_SPLITER                   = ";";
    private final String RECORD_SPLITER                     = "|";
    private final String INSIDE_RECORD_SPLITER              = ",";


    /**
     * Returns a 1-based index for the package, assigning and persisting a new one on first sight,
     * e.g. with three entries a new package gets 4 and "pkg,4|" is appended to the file.
     */
    private int getAppIndex(String key){

        int appIndex = -1;
        // The map is null after unregisterReceiver, so it is rebuilt from the file here.
        if(mAppIndexMap == null){
            Log.d(LOG_TAG, "[getAppIndex] mAppIndexMap == null here,we need to re-init");
            initAPIndexHashMapFromFile();
        }
        // Rewrites the whole table if the file vanished while the map still holds entries, so the
        // record appended below follows a header.
        if(recreateAppIndexMapFile() ){
            Log.d(LOG_TAG, "[getAppIndex] recreateAppIndexFile !!");
        }
        if(!mAppIndexMap.containsKey(key)){
            if(PwlConst.DEBUG.DBG) Log.d(LOG_TAG, "[getAppIndex] key = " + key + "   not in table,so write!!");
            if( null == mAppIndexFileOp ){
                mAppIndexFileOp = FileOperateManager.getFileOperateManager().getFileOperator(
                        PWL_PATH,WAKEUP_APP_INDEX_TABLE_NAME, true);
            }

            // The next index is size+1, which follows the highest stored index only while the
            // loaded indexes run 1..n with no gaps.
            appIndex = mAppIndexMap.size();
            appIndex ++;
            mAppIndexMap.put(key,appIndex);
            // Index 1 means the map was empty, so the header line is written before the first
            // record.
            if(appIndex == 1){
                // First Time to write to file!
                String fristline = "PKGNAME" + INSIDE_RECORD_SPLITER + "Index" + OUTFRAME_SPLITER ;
                writeDataIndexMapTable(mAppIndexFileOp,fristline);
            }
            String s = key + INSIDE_RECORD_SPLITER + appIndex + RECORD_SPLITER;
            writeDataIndexMapTable(mAppIndexFileOp,s);

        }
        if(PwlConst.DEBUG.DBG) {
            Log.d(LOG_TAG, "[getAppIndex] key : " + key + " getAppIndex : " + mAppIndexMap.get(key));
        }
        return mAppIndexMap.get(key);
    }
    /**
     * A file that exists but fails to parse is deleted and replaced by an empty map, so indexes
     * start again from 1.
     */
    private void initAPIndexHashMapFromFile(){

        if(appIndexFile == null){
            appIndexFile = new File(PWL_PATH,WAKEUP_APP_INDEX_TABLE_NAME);
        }
        //if AppIndex File exists
        if(appIndexFile.exists()){
            Log.i(LOG_TAG, "[initAPIndexHashMapFromFile] AppIndexFile exists! do map init!");
            if( null == mAppIndexFileOp ){
                mAppIndexFileOp = FileOperateManager.getFileOperateManager().getFileOperator(
                        PWL_PATH,WAKEUP_APP_INDEX_TABLE_NAME, true);
            }
            // get data Index Map Table from File!
            mAppIndexMap = initDataIndexMapFromFile(mAppIndexFileOp);
            if(null == mAppIndexMap){
                   Log.i(LOG_TAG, "[initAPIndexHashMapFromFile] AppIndexFile exists! do map init![AppIndexMap create from file fail]");
                   appIndexFile.delete();
                   mAppIndexMap = new HashMap<String, Integer>();
            }else{
                   Log.i(LOG_TAG, "[initAPIndexHashMapFromFile]AppIndexFile exists! do map init![AppIndexMap create from file sucucess!!]");
            }

        }//AppIndex File not  exists
        else
        {
            Log.i(LOG_TAG, "[initAPIndexHashMapFromFile] AppIndexFile not exists! do map init!");
            mAppIndexMap = new HashMap<String, Integer>();
        }
    }
    /**
     * Reads the whole file, takes the text after the first semicolon, and splits it into
     * "name,index" records, e.g. "PKGNAME,Index;a.b,1|c.d,2|" gives {a.b=1, c.d=2}. Any exception
     * returns null, including a header-only file, where split drops the trailing empty part and
     * index 1 is out of bounds.
     */
    private HashMap<String, Integer> initDataIndexMapFromFile(FileOperator FileOp) {
        if( FileOp == null ){
            if(PwlConst.DEBUG.DBG) Log.d(LOG_TAG, "[initDataIndexMapFromFile] ,FileOp == null so return!!" );
            return null;
        }
        int app_index_count = 0 ;
        HashMap<String, Integer> tmpmap  = new HashMap<String, Integer>();
        try {

            if(PwlConst.DEBUG.DBG)  Log.d(LOG_TAG, "[initDataIndexMapFromFile]" );

            String rawdata = FileOp.readFile();
            String[] splitedRawData = rawdata.split(OUTFRAME_SPLITER);
            if(PwlConst.DEBUG.DBG)  Log.d(LOG_TAG, "[initDataIndexMapFromFile] splitedRawData[1] : " + splitedRawData[1]);
            // StringTokenizer is used because String.split treats "|" as a regex alternation and
            // would split between every character.
            StringTokenizer recordSpliter  = new StringTokenizer(splitedRawData[1],RECORD_SPLITER);
            String singleIndexInfo = "";
            while (recordSpliter.hasMoreTokens()) {
                singleIndexInfo = recordSpliter.nextToken();
                if(PwlConst.DEBUG.DBG)  Log.d(LOG_TAG, "[initDataIndexMapFromFile] singleIndexInfo : " + singleIndexInfo);
                String[] tmpStr = singleIndexInfo.split(INSIDE_RECORD_SPLITER);
                if(PwlConst.DEBUG.DBG)  Log.d(LOG_TAG, "[initDataIndexMapFromFile] tmpStr[0] : " + tmpStr[0] + " , " + "tmpStr[1] : " + tmpStr[1]);
                // Put into map
                tmpmap.put(tmpStr[0],Integer.parseInt(tmpStr[1]));

                app_index_count ++ ;
            }

            FileOp.finishReadFile();

            return tmpmap;

        } catch (Exception e) {
            Log.d(LOG_TAG, "[initDataIndexMapFromFile] Exception  fail! , Stop at app_index_count : " + app_index_count);
            tmpmap.clear();
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Appends one line and flushes; finishWriteFile runs in finally even after a failed write, and
     * a null operator is skipped.
     */
    private void writeDataIndexMapTable(FileOperator FileOp,String line){

        try{
            if( FileOp == null ){
                if(PwlConst.DEBUG.DBG) Log.d(LOG_TAG, "[writeDataIndexMapTable]  ,FileOp == null so return!!" );
                return;
            }
            FileOp.writeFile(line);
            FileOp.flushWriteBuffer();
            if(PwlConst.DEBUG.DBG)  Log.d(LOG_TAG, "[writeDataIndexMapTable]  ,write sucuess!! record:" + line );

        }catch(Exception e)
        {
            if(PwlConst.DEBUG.DBG)  Log.d(LOG_TAG, "[writeDataIndexMapTable]  ,write fail!! record:" + line );
            e.printStackTrace();
        }
        finally{
            if( null != FileOp ){
                FileOp.finishWriteFile();
            }
        }
    }

    /**
     * Returns true only when the file is missing and the map is non-empty. The rebuilt file lists
     * entries in HashMap iteration order, which is harmless because each record carries its own
     * index.
     */
    public boolean recreateAppIndexMapFile()
    {

        if(mAppIndexMap == null ){
            return false;
        }
        if(appIndexFile == null){
            appIndexFile = new File(PWL_PATH,WAKEUP_APP_INDEX_TABLE_NAME);
        }
        if(!appIndexFile.exists() && mAppIndexMap.size() > 0){
            try{
                // A failed createNewFile is only logged, and the write below still goes through
                // the file operator.
                appIndexFile.createNewFile();
            }catch(Exception e)
            {
                e.printStackTrace();
            }
            String s = "";
            String fristline = "PKGNAME" + INSIDE_RECORD_SPLITER + "Index" + OUTFRAME_SPLITER ;
            s += fristline;

            Iterator iter = mAppIndexMap.entrySet().iterator();

            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry) iter.next();
                s += entry.getKey() + INSIDE_RECORD_SPLITER + entry.getValue() + RECORD_SPLITER;
                Log.i(LOG_TAG, "[recreateAppIndexMapFile] key : " + entry.getKey() + "getAppIndex : " + entry.getValue());
            }
            mAppIndexFileOp.writeFile(s);
            mAppIndexFileOp.flushWriteBuffer();
            mAppIndexFileOp.finishWriteFile();
            return true;
        }
        return false;
    }
	/**
	 * Opens the file operator and loads any existing index table before broadcasts can arrive.
	 */
	public WakeupRecord(Context context) {
		if(PwlConst.DEBUG.DBG) Log.d(LOG_TAG, "WakeupRecord constructor");
		
		mContext = context;
        mAppIndexFileOp = FileOperateManager.getFileOperateManager().getFileOperator(
                PWL_PATH,WAKEUP_APP_INDEX_TABLE_NAME, true);
        appIndexFile = new File(PWL_PATH,WAKEUP_APP_INDEX_TABLE_NAME);
        initAPIndexHashMapFromFile();
	}
	
	@Override
	public void registerReceiver(Context context) {
		if(PwlConst.DEBUG.DBG) Log.d(LOG_TAG, "registerReceiver");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fihtdc.PowerLog.WakeUp_Alarm");
		context.registerReceiver(mWakeupRecordReceiver, intentFilter);
	}
	
	@Override
	public void unregisterReceiver(Context context) {
		if(PwlConst.DEBUG.DBG) Log.d(LOG_TAG, "unregisterReceiver");
		// Cached file state is cleared here, and getAppIndex reloads it lazily after the receiver
		// is registered again.
		context.unregisterReceiver(mWakeupRecordReceiver);
        mAppIndexFileOp = null;
        appIndexFile = null;
        mAppIndexMap = null;
	}
	
	private final BroadcastReceiver mWakeupRecordReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctx, Intent it) {
			// Intents without an action are ignored.
			if (it == null || it.getAction() == null)
				return;
			
			if (it.getAction()
                    .equals("com.fihtdc.PowerLog.WakeUp_Alarm")) {
				if(PwlConst.DEBUG.DBG) Log.d(LOG_TAG, "mWakeupRecordReceiver onReceive()");
				updateRecord(it);
			}
		}	
	};
	/**
	 * All three extras must be present. A triple equal to the previous one is dropped before any
	 * indexing.
	 */
	public void updateRecord(Intent it) {
		app_name = it.getStringExtra(KEY_APP_NAME);
		date_time = it.getStringExtra(KEY_DATE_TIME);
		type = it.getStringExtra(KEY_TYPE);
		
		if(app_name == null || date_time == null || type == null) {
			Log.e(LOG_TAG, "receive intent err");
			return;
		}
		
		// The last values are updated before the logging-state check, so duplicates are suppressed
		// even while the index path is off.
		if(mLastPackage.equals(app_name) && mLastDate.equals(date_time) && mLastType.equals(type)) {
			if(PwlConst.DEBUG.DBG) Log.d(LOG_TAG, "intent is the same, do not record");
			return;
		} else {
			mLastPackage = app_name;
			mLastDate = date_time;
			mLastType = type;
		}

        // Record wakeup frequency by app index
        if((ItemloggingManager.getInstance().GetLoggingItemState("PwrRTCal"))
            == 1
            && type.contains("WAKEUP")){
            int wakeup_index = getAppIndex(mLastPackage);
            FactorStorage.getInstance().setWakeupPackage(String.valueOf(wakeup_index), true);
        }

		if(PwlConst.DEBUG.DBG) {
			String s = "updateRecord" + ", time: " + date_time + ", app: " + app_name
            + ", type: " + type;
			Log.d(LOG_TAG, s);
		}
	}
}
