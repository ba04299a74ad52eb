/*
 * Reads service restart records (service name and time) from a content provider in its constructor
 * and joins them into one text block that writeToFile saves to a file. Rows with the same time
 * that come one after another share a line. clearDBTable deletes provider rows separately and does
 * not change the text already built.
 */
package com.ralneza.PowerMonitor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;

import java.util.ArrayList;
import java.util.List;

public class PsRestartTimeInfoLogGenerator {

    private static final String TAG = "PsRestartTime";

    private static final String DB_PATH = "content://com.ralneza.powersaving.g3.wakeupprovider/service_restart";
    private static final String SERVICE_NAME = "service_name";
    private static final String TIME = "time";

    /**
     * Filled only by the constructor, in cursor order.
     */
    private List<RestartTimeInfomation> mRestartTimeInfomations;
    private String mDataContent;

    /**
     * One row with nulls replaced by empty strings.
     */
    class RestartTimeInfomation {
        public String mServiceName = "";
        public String mTime = "";

        public RestartTimeInfomation(
                String serviceName, String time) {
            this.mServiceName = serviceName;
            this.mTime = time;
        }

        /**
         * Produces "time,serviceName", the start of each output line.
         */
        public String getFormateString() {
            return String.format("%s%s%s",
                    mTime,
                    ",",
                    mServiceName);
        }
    }

    public PsRestartTimeInfoLogGenerator(Context context) {

        mRestartTimeInfomations = new ArrayList<RestartTimeInfomation>();
        mDataContent = "";

        Cursor infoLogCursor = null;
        try {
            infoLogCursor = context.getContentResolver().query(
                    Uri.parse(DB_PATH),
                    new String[]{
                            SERVICE_NAME,
                            TIME},
                    null,
                    null,
                    null);

            // A null cursor or no rows leaves the list, and so the output text, empty.
            if (infoLogCursor != null && infoLogCursor.moveToFirst()) {
                int serviceNameIndex = infoLogCursor.getColumnIndex(SERVICE_NAME);
                int timeIndex = infoLogCursor.getColumnIndex(TIME);

                String serviceName;
                String time;

                do {
                    serviceName = infoLogCursor.getString(serviceNameIndex);
                    // Null becomes empty so that equals in generateFileContent never sees null.
                    serviceName = (TextUtils.isEmpty(serviceName)) ? "" : serviceName;
                    time = infoLogCursor.getString(timeIndex);
                    time = (TextUtils.isEmpty(time)) ? "" : time;
                    mRestartTimeInfomations.add(new RestartTimeInfomation(serviceName, time));
                    Log.i(TAG, "serviceName: " + serviceName + ", time: " + time);
                } while (infoLogCursor.moveToNext());
            }
        } catch (Exception e) {
            // Failures are only printed; rows read before the failure are kept and the text is
            // still generated.
            e.printStackTrace();
        } finally {
            if (infoLogCursor != null) {
                try {
                    infoLogCursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        generateFileContent();
    }

    /**
     * Joins service names of consecutive records sharing a time with ':' after a single "time,"
     * prefix. For example (t1,A), (t1,B), (t2,C) give "t1,A:B", a newline, then "t2,C".
     */
    private void generateFileContent() {
        String dataContent = "";
        String perLineTime = "";
        for (RestartTimeInfomation infomation: mRestartTimeInfomations) {
            if (dataContent.equals("")) {
                dataContent = infomation.getFormateString();
                perLineTime = infomation.mTime;
            } else {
                if (infomation.mTime.equals(perLineTime)) {
                    dataContent = dataContent + ":" + infomation.mServiceName;
                } else {
                    dataContent =
                        dataContent + "\n" + infomation.getFormateString();
                    perLineTime = infomation.mTime;
                }
            }
        }

        mDataContent = dataContent;
    }

    /**
     * Deletes provider rows with no selection and logs the returned count; errors are printed, not
     * thrown.
     */
    public void clearDBTable(Context context) {
        try {
            int deleteCnt =
                context.getContentResolver().delete(
                        Uri.parse(DB_PATH), null, null);
            Log.i(TAG, "deleteCnt = " + deleteCnt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the text built at construction, so rows added or deleted later do not affect it.
     */
    public void writeToFile() {
        PwlUtils.writeToFile(PwlConst.PATHNAME.APP_DIR + "files/",
                PwlConst.FILENAME.PS_SERVICE_RESTART_TIME_DB_FILE_NAME, false, mDataContent);
    }
}
