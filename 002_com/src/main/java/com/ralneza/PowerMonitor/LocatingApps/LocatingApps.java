/*
 * Appends one line per call to a locating log, listing apps that used the queried app ops since
 * the last record. getLocatingApps asks AppOpsManager for those ops, and getAppIndex turns each
 * qualifying package into a number. That number comes from a static table shared by all instances
 * and persisted to an index file. writeLocatingApps writes the current time followed by those
 * numbers; the constructor's two times set the timestamp and the cutoff for recent use.
 */
package com.ralneza.PowerMonitor.LocatingApps;

import android.app.AppOpsManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralneza.Utils.FileOperateManager;
import com.ralneza.Utils.FileOperator;
import com.ralneza.Utils.PwlConst;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

public class LocatingApps {
	private static final String TAG = "LocationgApps";
    /**
     * Static, so every instance in the process shares one map and counter, and the file is parsed
     * only while the shared map is empty.
     */
    private static HashMap<String, Integer> mLocatingAppIndexMap = new HashMap<String, Integer>(0);
    private static int app_index_count = 0;

    private final String APPTABLE_COLUMN_NAMES = "PKGNAME,Index";
    private final String OUTFRAME_SPLITER = ";";
    private final String RECORD_SPLITER = "|";
    private final String INSIDE_RECORD_SPLITER = ",";

    /**
     * Parallel arrays for replace: each package prefix in TEXTS maps to the digit at the same
     * position in SYMBOLS.
     */
    private static final String[] SYMBOLS = {"0","1","2","3"};
    private static final String[] TEXTS = {"com.fihtdc.","com.google.android.","com.android.","com.ralneza."};

    private long mCurrentTime;
    private long mLastRecordTime;
    private FileOperator mAppIndexFileOp;
    private Context mContext;


    public LocatingApps(Context context,long currentTime,long LastRecordTime) {
        mAppIndexFileOp = FileOperateManager.getFileOperateManager().getFileOperator
                (PwlConst.PATHNAME.APP_DIR + "files/",PwlConst.FILENAME.GPS_LOCATING_TABLE_NAME,true);
        mContext = context;
        mCurrentTime = currentTime;
        mLastRecordTime = LastRecordTime;
    }

    /**
     * Returns index strings for packages having any queried op entry that is running or was last
     * used after mLastRecordTime. A null result from getPackagesForOps gives an empty set. The set
     * holds each index once even when several entries match, and its iteration order is
     * unspecified.
     */
    private HashSet<String> getLocatingApps() {
        AppOpsManager aOMgr = (AppOpsManager) mContext.getSystemService(
                Context.APP_OPS_SERVICE);
        // app op codes to query
        int[] ops = {41, 42, 0, 1, 58};
        HashSet<String> locatingApps = new HashSet<String>(0);
        List<AppOpsManager.PackageOps> operations = aOMgr.getPackagesForOps(ops);
        if(operations == null){
            return locatingApps;
        }

        for(AppOpsManager.PackageOps op : operations){
            String packageName = op.getPackageName();
            List<AppOpsManager.OpEntry> entries = op.getOps();
            for(AppOpsManager.OpEntry entry : entries){
                SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
                if(entry.isRunning() || entry.getTime() > mLastRecordTime) {
                    locatingApps.add(String.valueOf(getAppIndex(packageName)));
                }
            }
        }
        return locatingApps;
    }

    private void loadIndex(){
        if(mLocatingAppIndexMap.size() == 0 && mAppIndexFileOp.isFileExist())
        {
            if(PwlConst.DEBUG.DBG) Log.d(TAG,"loadIndex!");
            app_index_count = 0;
            mLocatingAppIndexMap.clear();
            String[] splitedRawData = mAppIndexFileOp.readFile().split(OUTFRAME_SPLITER);
            if(PwlConst.DEBUG.DBG) Log.d(TAG,"splitedRawData[1] : "+ splitedRawData[1]);
            StringTokenizer st = new StringTokenizer(splitedRawData[1], RECORD_SPLITER);
            while (st.hasMoreTokens()) {
                String singleIndexInfo = st.nextToken();
                if(PwlConst.DEBUG.DBG) Log.d(TAG,"singleIndexInfo : "+ singleIndexInfo );
                String []tmpStr = singleIndexInfo.split(INSIDE_RECORD_SPLITER);

                if(PwlConst.DEBUG.DBG) Log.d(TAG,"tmpStr[0] : "+ tmpStr[0] +" , tmpStr[1] : "+ tmpStr[1]);
                mLocatingAppIndexMap.put(tmpStr[0],Integer.parseInt(tmpStr[1]));
                app_index_count++;
            }
            mAppIndexFileOp.finishReadFile();
        }
    }

    /**
     * Looks up or assigns the same way as the duration index, but on the locating table file. Any
     * load failure truncates that file and restarts numbering at 1, and the counter is clamped to
     * the map size before each new assignment.
     */
    public int getAppIndex(String packageName) {
        if(PwlConst.DEBUG.DBG) Log.d(TAG,"getAppIndex!!");
        try {
            loadIndex();
        } catch (Exception e) {
            mLocatingAppIndexMap.clear();
            try {
                PrintWriter writer = new PrintWriter(new File(PwlConst.PATHNAME.APP_DIR + "files/", PwlConst.FILENAME.GPS_LOCATING_TABLE_NAME));
                writer.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            app_index_count = 0;
            Log.i(TAG, "clear getAppIndex!!, clear file, index = " + 0);
            e.printStackTrace();
        }
        if(!mLocatingAppIndexMap.containsKey(packageName)) {
            if (app_index_count > mLocatingAppIndexMap.size())
                app_index_count = mLocatingAppIndexMap.size();
            mLocatingAppIndexMap.put(packageName, ++app_index_count);

            if(app_index_count == 1) {
                mAppIndexFileOp.writeFile(APPTABLE_COLUMN_NAMES + OUTFRAME_SPLITER);
            }
            mAppIndexFileOp.writeFile(packageName + INSIDE_RECORD_SPLITER +
                            app_index_count + RECORD_SPLITER);

            mAppIndexFileOp.flushWriteBuffer();
            mAppIndexFileOp.finishWriteFile();
        }

        if(PwlConst.DEBUG.DBG) Log.d(TAG,"key : " + packageName + ",getAppIndex : " + mLocatingAppIndexMap.get(packageName));
        return  mLocatingAppIndexMap.get(packageName);
    }

    /**
     * Applies each source/target pair in turn with String.replace, which replaces every
     * occurrence, e.g. "com.android.phone" becomes "2phone". Arrays of different lengths return
     * the input unchanged.
     */
    private String replace(String str,String[] sources, String[] targets){
        if(sources.length != targets.length) {
            Log.i(TAG, "replace, sources.length != destinations.length," +
                    " return original string");
            return str;
        }
        for(int i=0;i<sources.length;i++){
            str = str.replace(sources[i], targets[i]);
        }
        return str;
    }

    /**
     * Builds time,index,...,\n with the time in yyyyMMddHHmmss taken from mCurrentTime. With no
     * apps the line is the time followed by two commas.
     */
    public void writeLocatingApps() {
        FileOperator mFileOp = FileOperateManager.getFileOperateManager().getFileOperator(PwlConst.PATHNAME.APP_DIR + "files/",
                PwlConst.FILENAME.GPS_LOCATING_FILE_NAME,true);
        Date curDate = new Date(mCurrentTime);
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
        String locatingRawApps = TextUtils.join(",",getLocatingApps());
        StringBuilder sb = new StringBuilder();
        sb.append(sf.format(curDate));
        sb.append(",");
        sb.append(locatingRawApps);
        sb.append(",");
        sb.append("\n");
        // The whole line passes through replace before writeFileImmediate writes it.
        mFileOp.writeFileImmediate(replace(sb.toString(), TEXTS, SYMBOLS));
    }
}
