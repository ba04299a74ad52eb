/*
 * Measures how much GPS time each app used between two samples and appends it to a duration log.
 * getLocatingApps takes a per-uid snapshot of cumulative GPS milliseconds from the battery stats
 * usage list. diffLocatingApps subtracts an earlier snapshot, and getLocatingAppsString turns the
 * result into one timestamped record that writeLocatingApps appends. Package names are stored as
 * small integers by getAppIndex, which keeps a map loaded from an index table file and appends
 * each newly seen package to that file.
 */
package com.ralneza.PowerMonitor.LocatingApps;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.android.internal.os.BatterySipper;
import com.ralneza.Utils.FactorStorage;
import com.ralneza.Utils.FileOperateManager;
import com.ralneza.Utils.FileOperator;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class DurationApps {
    private static final String TAG = "DurationApps";

    private boolean DBG = PwlConst.DEBUG.DBG;

    private Context mContext;
    private FileOperator mAppIndexFileOp;
    /**
     * Maps package name to index and is filled from the table file only while empty, so after the
     * first load the map, not the file, decides whether a package is new.
     */
    private HashMap<String, Integer> mLocatingAppIndexMap;
    private int mAppIndexCount = 0;

    /**
     * The index table reads as a header then records, e.g. "PKGNAME,Index;a,1|b,2|": ';' ends the
     * header, '|' ends each record and ',' separates name from index.
     */
    private final String APPTABLE_COLUMN_NAMES = "PKGNAME,Index";
    private final String OUTFRAME_SPLITER = ";";
    private final String RECORD_SPLITER = "|";
    private final String INSIDE_RECORD_SPLITER = ",";


    public DurationApps(Context context) {
        mContext = context;
        mAppIndexFileOp = FileOperateManager.getFileOperateManager().getFileOperator
                (PwlConst.PATHNAME.APP_DIR + "files/",PwlConst.FILENAME.GPS_DURATION_TABLE_NAME,true);
        mLocatingAppIndexMap = new HashMap<String, Integer>();
    }

    /**
     * Returns the stored number for a package, or assigns and persists the next one if it is
     * unseen. If loading throws, the map is cleared, the file is truncated by opening a
     * PrintWriter on it, and numbering restarts at 1, so indexes given out earlier no longer match
     * the table.
     */
    private int getAppIndex(String packageName) {
        if(DBG) Log.d(TAG,"getAppIndex!!");
        try {
            loadIndex();
        } catch (Exception e) {
            mLocatingAppIndexMap.clear();
            try {
                PrintWriter writer = new PrintWriter(new File(PwlConst.PATHNAME.APP_DIR + "files/", PwlConst.FILENAME.GPS_DURATION_TABLE_NAME));
                writer.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            mAppIndexCount = 0;
            Log.i(TAG, "clear getAppIndex!!, clear file, index = " + 0);
            e.printStackTrace();
        }
        if(!mLocatingAppIndexMap.containsKey(packageName)) {
            // Clamps the counter to the map size so a new index follows the entries actually held,
            // e.g. a counter of 5 with 3 entries gives index 4.
            if (mAppIndexCount > mLocatingAppIndexMap.size())
                mAppIndexCount = mLocatingAppIndexMap.size();
            mLocatingAppIndexMap.put(packageName, ++mAppIndexCount);

            // The header is written only with index 1, which is the case when the file is empty or
            // was just truncated.
            if(mAppIndexCount == 1) {
                mAppIndexFileOp.writeFile(APPTABLE_COLUMN_NAMES + OUTFRAME_SPLITER);
            }
            mAppIndexFileOp.writeFile(packageName + INSIDE_RECORD_SPLITER +
                            mAppIndexCount + RECORD_SPLITER);
            mAppIndexFileOp.flushWriteBuffer();
            mAppIndexFileOp.finishWriteFile();
        }

        if(DBG) Log.d(TAG,"key : " + packageName + ",getAppIndex : " + mLocatingAppIndexMap.get(packageName));
        return  mLocatingAppIndexMap.get(packageName);
    }

    /**
     * Parses only the text after the first ';'. A header-only file has no element [1], and a
     * record without a ',' or with a non-numeric index also throws; getAppIndex then resets the
     * table.
     */
    private void loadIndex(){
      if(mLocatingAppIndexMap.size() == 0 && mAppIndexFileOp.isFileExist())
      {
          if(DBG) Log.d(TAG,"loadIndex!");
          mAppIndexCount = 0;
          mLocatingAppIndexMap.clear();
          String[] splitedRawData = mAppIndexFileOp.readFile().split(OUTFRAME_SPLITER);
          if(DBG) Log.d(TAG,"splitedRawData[1] : "+ splitedRawData[1]);
          StringTokenizer st = new StringTokenizer(splitedRawData[1], RECORD_SPLITER);
          while (st.hasMoreTokens()) {
              String singleIndexInfo = st.nextToken();
              if(DBG) Log.d(TAG,"singleIndexInfo : "+ singleIndexInfo );
              String []tmpStr = singleIndexInfo.split(INSIDE_RECORD_SPLITER);

              if(DBG) Log.d(TAG,"tmpStr[0] : "+ tmpStr[0] +" , tmpStr[1] : "+ tmpStr[1]);
              mLocatingAppIndexMap.put(tmpStr[0],Integer.parseInt(tmpStr[1]));
              mAppIndexCount++;
          }
          mAppIndexFileOp.finishReadFile();
      }
    }

    /**
     * For each uid, subtracts the earlier GPS time (0 if the uid is absent there) and keeps only
     * positive results, e.g. 9000 ms now and 5000 ms before gives 4000. Uids found only in the
     * earlier snapshot are ignored, and a null argument yields an empty result.
     */
    public SparseArray<GPSUsageInfo> diffLocatingApps(SparseArray<GPSUsageInfo> locatingApps,
                                               SparseArray<GPSUsageInfo> locatingAppsLast) {
        if(DBG) Log.i(TAG, "diffLocatingApps");
        SparseArray<GPSUsageInfo> diffGPSUsageInfo = new SparseArray<GPSUsageInfo>();
        if(locatingAppsLast!=null && locatingApps!=null) {
            int size = locatingApps.size();
            for(int i = 0; i < size; i++) {
                int key = locatingApps.keyAt(i);
                GPSUsageInfo temp = locatingApps.valueAt(i);
                String packageName = temp.getPackageName();
                GPSUsageInfo temp_last = locatingAppsLast.get(key);
                long lastTime = 0;
                if(temp_last != null) {
                    lastTime = temp_last.getGPSTimeMs();
                }
                if(temp.getGPSTimeMs() - lastTime > 0) {
                    diffGPSUsageInfo.put(key, new GPSUsageInfo(packageName, temp.getGPSTimeMs() - lastTime));
                }
            }
        }

        if(DBG) {
            final int N = diffGPSUsageInfo.size();
            Log.i(TAG, "diffGPSUsageInfo size = " + N);
            for(int i=0; i < N; i++) {
                GPSUsageInfo temp = diffGPSUsageInfo.valueAt(i);
                Log.i(TAG, "diffGPSUsageInfo " + temp);
            }
        }
        return diffGPSUsageInfo;
    }

    /**
     * Keeps APP entries with GPS time above zero whose uid resolves to a non-empty package name; a
     * repeated uid keeps the later entry.
     */
    public SparseArray<GPSUsageInfo> getLocatingApps() {
        if(DBG) Log.i(TAG, "getLocatingApps");
        SparseArray<GPSUsageInfo> locatingApps = new SparseArray<GPSUsageInfo>();

        List<BatterySipper> usageList = FactorStorage.getInstance().
                getBatteryStatHelper(mContext).getUsageList();
        final int N = usageList.size();
        for (int i = 0; i < N; i++) {
            BatterySipper sipper = usageList.get(i);
            switch (sipper.drainType) {
                case APP:
                    if (sipper.gpsTimeMs > 0) {
                        String packageName = PwlUtils.getKeyByUid(mContext,
                                sipper.getUid());
                        if (!TextUtils.isEmpty(packageName)) {
                            locatingApps.put(sipper.getUid(), new GPSUsageInfo(packageName, sipper.gpsTimeMs));
                        }
                    }
                    break;
            }
        }
        if(DBG) {
            final int M = locatingApps.size();
            Log.i(TAG, "GPSUsageInfo size = " + M);
            for(int i=0; i < M; i++) {
                GPSUsageInfo temp = locatingApps.valueAt(i);
                Log.i(TAG, "GPSUsageInfo " + temp);
            }
        }
        return locatingApps;
    }

    /**
     * Formats time|index,minutes|...|; with minutes rounded to two places, e.g. 90000 ms gives
     * 90000/1000/60 = 1.5. Each index lookup may append a new package to the table file. A null or
     * empty array gives an empty string.
     */
    public String getLocatingAppsString(SparseArray<GPSUsageInfo> locatingApps, String time) {
        StringBuilder sb = new StringBuilder();
        if(locatingApps != null) {
            if(locatingApps.size() > 0) {
                sb.append(time+"|");
                int N = locatingApps.size();
                for(int i = 0; i < N; i++) {
                    GPSUsageInfo temp = locatingApps.valueAt(i);
                    sb.append(getAppIndex(temp.getPackageName()) + ",");
                    // GPS time in minutes
                    sb.append(PwlUtils.getRoundedFloat(temp.getGPSTimeMs() / 1000.0F
                            / 60.0F, 2) + "|");
                }
                sb.append(";");
            }
        }


        if(DBG) Log.i(TAG, "getLocatingAppsString = " + sb.toString());
        return sb.toString();
    }

    /**
     * Empty strings are skipped, so an empty result from getLocatingAppsString writes nothing.
     */
    public void writeLocatingApps(String locatingAppsString) {
        if(!TextUtils.isEmpty(locatingAppsString)) {
            PwlUtils.writeToFile(PwlConst.PATHNAME.APP_DIR + "files/",
                    PwlConst.FILENAME.GPS_DURATION_FILE_NAME, true, locatingAppsString);
        }
    }

    /**
     * Holds a package name and GPS milliseconds, used both for cumulative snapshots and for
     * per-interval differences.
     */
    public static class GPSUsageInfo {
        private String mPackageName;
        private long mGPSTimeMs;


        GPSUsageInfo(String packageName, long gpsTimeMs) {
            mPackageName = packageName;
            mGPSTimeMs = gpsTimeMs;
        }
        public long getGPSTimeMs() {
            return mGPSTimeMs;
        }
        public String getPackageName() {
            return mPackageName;
        }
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("mPackageName = "+mPackageName);
            sb.append(",mGPSTimeMs = "+mGPSTimeMs);
            return sb.toString();
        }
    }
}
