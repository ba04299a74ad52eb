/*
 * Snapshots the package-name and time rows from a content provider at construction and turns them
 * into a cached text block, one line per run of equal times. Each line is the time, a comma and
 * the AllTable lookup for the first package, with the lookups for later packages of the same time
 * joined by colons. writeToFile logs that block and then writes it out. clearDBTable removes the
 * provider rows but leaves the cached text as it is.
 */
package com.ralneza.PowerMonitor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ralneza.Utils.AllTable;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;

import java.util.ArrayList;
import java.util.List;

public class ForceStopProcessInfoLogGenerator_PM {

    private static final String TAG = "ForceStopProcess_PM";

    private static final String DB_PATH = "content://com.ralneza.powersaving.g3.ProcessMonitorProvider/ProcessWasForcestopped";

    private final static String PKG_NAME = "pkg_name";
    private final static String TIME = "time";

    private List<StopProcessInfomation> mStopProcessInfomations;

    private String mDataContent;

    public ForceStopProcessInfoLogGenerator_PM(Context context) {

        mStopProcessInfomations = new ArrayList<StopProcessInfomation>();

        mDataContent = "";

        Cursor c = null;
        // Exceptions from the query or from reading rows are caught and printed. Rows read before
        // the failure stay in the list.
        try {
            c = context.getContentResolver().query(Uri.parse(DB_PATH),
                    new String[]{PKG_NAME,TIME}, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    // Both indices are resolved once, before the loop, because every row has the
                    // same projection.
                    final int pkgName_index = c.getColumnIndex(PKG_NAME);
                    final int time_index = c.getColumnIndex(TIME);
                    do {
                        String pkgName = c.getString(pkgName_index);
                        // Null or empty columns are stored as "", so the equals comparison in
                        // generateFileContent never sees null.
                        pkgName = (TextUtils.isEmpty(pkgName)? "" : pkgName);

                        String time = c.getString(time_index);
                        time = (TextUtils.isEmpty(time)? "" : time);

                        mStopProcessInfomations.add(new StopProcessInfomation(pkgName,time));

                        Log.i(TAG, "pkgName : " + pkgName + ", time: " + time);

                      } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing is guarded separately, so a close error is printed rather than thrown out of
            // the constructor.
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs only after all rows are collected, so mDataContent reflects the whole snapshot.
        generateFileContent();
    }

    class StopProcessInfomation
    {
        public String mPkgName = "";
        public String mTime = "";

        public StopProcessInfomation(String pkg,String time) {
            mPkgName = pkg;
            mTime = time;
        }

        /**
         * Time "5" with lookup result P yields "5,P".
         */
        public String getFormateString() {
            String pkg = AllTable.getInstance().get(mPkgName);
            return String.format("%s%s%s", mTime, ",", pkg);
        }

        public String getPkgNameIndex() {
            return AllTable.getInstance().get(mPkgName);
        }
    }

    private void generateFileContent() {
        String output = "";
        String preTime = "";

        // Only consecutive rows with equal times are merged. Rows (x,5),(y,5),(z,7) produce
        // "5,X:Y\n7,Z", where X, Y and Z are the lookup results.
        for ( StopProcessInfomation aStopProcessInfomation : mStopProcessInfomations ) {
            // Output is empty only before the first row, because each formatted string includes a
            // comma.
            if (output.equals("")) {
                output = aStopProcessInfomation.getFormateString();
                preTime = aStopProcessInfomation.mTime;
            } else {
                if ( aStopProcessInfomation.mTime.equals(preTime) ) {
                    output = output + ":" + aStopProcessInfomation.getPkgNameIndex();
                } else {
                    output = output + "\n" + aStopProcessInfomation.getFormateString();
                    preTime = aStopProcessInfomation.mTime;
                }
            }
        }

        // With no rows, the stored content is "".
        mDataContent = output;
    }

    public void clearDBTable(Context context)
    {
        try {
            // Passing no selection deletes every row. The deleted count is logged and exceptions
            // are printed.
            int deleteCnt = context.getContentResolver().delete(Uri.parse(DB_PATH), null, null);
            Log.i(TAG, "deleteCnt = " + deleteCnt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void writeToFile() {
        // Logs the full text before writing it to the files/ folder under APP_DIR.
        Log.i(TAG, "mDataContent = " + mDataContent);
        PwlUtils.writeToFile(PwlConst.PATHNAME.APP_DIR + "files/",
                             PwlConst.FILENAME.FORECE_STOP_PROCESS_PM_DB_FILE_NAME,
                             false, mDataContent);
    }
}
