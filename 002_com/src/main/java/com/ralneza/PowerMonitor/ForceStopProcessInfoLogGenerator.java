/*
 * Reads every package-name and time row from a content provider when constructed, then folds those
 * rows into one text block in which rows with the same time share a line. Each line holds the
 * time, a comma and the AllTable lookup for the first package, followed by colon-joined lookups
 * for the next packages with that time. The text is built once in the constructor, so writeToFile
 * writes that snapshot. clearDBTable deletes the provider rows without touching the cached text.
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

public class ForceStopProcessInfoLogGenerator {

    private static final String TAG = "ForceStopProcess";

    private static final String DB_PATH = "content://com.ralneza.powersaving.g3.ForceStopAppListProvider/package";

    private final static String PKG_NAME = "pkg_name";
    private final static String TIME = "time";

    private List<StopProcessInfomation> mStopProcessInfomations;

    private String mDataContent;

    public ForceStopProcessInfoLogGenerator(Context context) {

        mStopProcessInfomations = new ArrayList<StopProcessInfomation>();

        mDataContent = "";

        Cursor c = null;
        // Any failure while querying or reading is caught and printed. The list then keeps
        // whatever rows were read before the failure, possibly none.
        try {
            c = context.getContentResolver().query(Uri.parse(DB_PATH),
                    new String[]{PKG_NAME,TIME}, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    // Column indices are looked up once, before the loop, because the projection
                    // is fixed for every row.
                    final int pkgName_index = c.getColumnIndex(PKG_NAME);
                    final int time_index = c.getColumnIndex(TIME);
                    do {
                        String pkgName = c.getString(pkgName_index);
                        // Null or empty values become "", so every entry holds non-null strings.
                        // generateFileContent relies on this when it calls equals on mTime.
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
            // The close runs in its own try, so an error while closing cannot escape the
            // constructor.
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        generateMappingTable();
        // This must run after the cursor loop, since it reads the filled list into mDataContent.
        generateFileContent();
    }

    private void generateMappingTable() {
    }

    /**
     * One provider row: the raw package name and its time string.
     */
    class StopProcessInfomation
    {
        public String mPkgName = "";
        public String mTime = "";

        public StopProcessInfomation(String pkg,String time) {
            mPkgName = pkg;
            mTime = time;
        }

        /**
         * For time "100" and a lookup result L, this returns "100,L".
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

        // Grouping only merges rows that are adjacent in cursor order. Rows
        // (a,100),(b,100),(c,200) give "100,A:B\n200,C", where A, B and C are the lookup results.
        // Equal times that are separated by another time start a new line.
        for ( StopProcessInfomation aStopProcessInfomation : mStopProcessInfomations ) {
            // An empty output marks the first row. Every formatted string contains the comma, so
            // output is non-empty from then on.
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

        // An empty list leaves the content as "".
        mDataContent = output;
    }

    public void clearDBTable(Context context)
    {
        try {
            // A null selection deletes all rows. The count is logged and failures are printed.
            int deleteCnt = context.getContentResolver().delete(Uri.parse(DB_PATH), null, null);
            Log.i(TAG, "deleteCnt = " + deleteCnt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void writeToFile() {
        // Writes the text built at construction into the files/ folder under APP_DIR.
        PwlUtils.writeToFile(PwlConst.PATHNAME.APP_DIR + "files/",
                             PwlConst.FILENAME.FORECE_STOP_PROCESS_DB_FILE_NAME,
                             false, mDataContent);
    }
}
