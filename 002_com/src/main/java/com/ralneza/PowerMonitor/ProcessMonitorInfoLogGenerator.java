/*
 * Reads process-monitor rows from a content provider, turns each row into a record, and packs the
 * records into one text block for a file. The constructor does all the reading: it queries the
 * provider and splits each row's intent_info column into component package, class and category. It
 * stores a ProcessMonitorInfomation per row, then calls generateFileContent to build mDataContent.
 * writeToFile only writes that prebuilt text, so rows added after construction are not included.
 * clearDBTable deletes provider rows without touching mDataContent.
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

public class ProcessMonitorInfoLogGenerator {

    private static final String TAG = "ProcessMonitor";

    /**
     * Provider URI shared by the query in the constructor and the delete in clearDBTable; the
     * column-name constants below are the columns requested from it.
     */
    private static final String DB_PATH = "content://com.ralneza.powersaving.g3.ProcessMonitorProvider/ProcessMonitor";
    private static final String TIME = "time";
    private static final String SCREEN_ON = "screen_on";
    private static final String CALLER_NAME = "caller_name";
    private static final String CALLEE_NAME = "callee_name";
    private static final String HOSTING_TYPE = "hosting_type";
    private static final String INTENT_ACTION = "intent_action";
    private static final String INTENT_INFO = "intent_info";

    /**
     * Rows in cursor order, filled only by the constructor and read by generateFileContent.
     */
    private List<ProcessMonitorInfomation> mProcessMonitorInfomations;
    /**
     * Text built once by generateFileContent; stays empty if the query failed or returned no rows.
     */
    private String mDataContent;

    /**
     * One provider row after null values were replaced by empty strings; the fields must be
     * non-null because getInfoString calls equals on them.
     */
    class ProcessMonitorInfomation {

        public String mTime = "";
        public String mScreenOn = "";
        public String mCallerName = "";
        public String mCalleeName = "";
        public String mHostingType = "";
        public String mIntentAction = "";
        public String mCmpPkg = "";
        public String mCmpClass = "";
        public String mCategory = "";

        public ProcessMonitorInfomation(
                String time, String screenOn, String callerName, String calleeName,
                String hostingType, String intentActon, String cmpPkg, String cmpClass,
                String category) {
            this.mTime = time;
            this.mScreenOn = screenOn;
            this.mCallerName = callerName;
            this.mCalleeName = calleeName;
            this.mHostingType = hostingType;
            this.mIntentAction = intentActon;
            this.mCmpPkg = cmpPkg;
            this.mCmpClass = cmpClass;
            this.mCategory = category;
        }

        /**
         * Builds the row's encoded form without the time: screen state as 1 or 0, then seven
         * fields, each replaced by AllTable's value for it or left empty when the field is empty.
         * All are joined by ':', so there are always seven separators; for example screenOn "true"
         * with only a caller set gives "1:", the caller's table value, then "::::::".
         */
        public String getInfoString() {

            String screenOnPercentName = "";
            String callerTablePerName = "";
            String calleeTablePerName = "";
            String hostingTablePerName = "";
            String intentActionTablePerName = "";
            String cmpPkgTablePerName = "";
            String cmpClassTablePerName = "";
            String categoryTablePerName = "";

            // Anything other than exactly "true", including an empty value, encodes as 0.
            screenOnPercentName = mScreenOn.equals("true") ? "1" : "0";
            AllTable allTable = AllTable.getInstance();

            // Empty fields skip the lookup and keep their position as an empty slot between
            // colons.
            if (mCallerName.equals("")) {
                callerTablePerName = "";
            } else {
                callerTablePerName = allTable.get(mCallerName);
            }

            if (mCalleeName.equals("")) {
                calleeTablePerName = "";
            } else {
                calleeTablePerName = allTable.get(mCalleeName);
            }

            if (mHostingType.equals("")) {
                hostingTablePerName = "";
            } else {
                hostingTablePerName = allTable.get(mHostingType);
            }

            if (mIntentAction.equals("")) {
                intentActionTablePerName = "";
            } else {
                intentActionTablePerName = allTable.get(mIntentAction);
            }

            if (mCmpPkg.equals("")) {
                cmpPkgTablePerName = "";
            } else {
                cmpPkgTablePerName = allTable.get(mCmpPkg);
            }

            if (mCmpClass.equals("")) {
                cmpClassTablePerName = "";
            } else {
                cmpClassTablePerName = allTable.get(mCmpClass);
            }

            if (mCategory.equals("")) {
                categoryTablePerName = "";
            } else {
                categoryTablePerName = allTable.get(mCategory);
            }

            return String.format(
                    "%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s",
                    screenOnPercentName, ":",
                    callerTablePerName, ":",
                    calleeTablePerName, ":",
                    hostingTablePerName, ":",
                    intentActionTablePerName, ":",
                    cmpPkgTablePerName, ":",
                    cmpClassTablePerName, ":",
                    categoryTablePerName
            );

        }
    }

    public ProcessMonitorInfoLogGenerator(Context context) {

        mProcessMonitorInfomations = new ArrayList<ProcessMonitorInfomation>();
        mDataContent = "";

        Cursor infoLogCursor = null;
        try {
            // Queries every row with no selection and the provider's default order; that order
            // decides which rows share a line in generateFileContent.
            infoLogCursor = context.getContentResolver().query(
                    Uri.parse(DB_PATH),
                    new String[]{
                            CALLER_NAME,
                            CALLEE_NAME,
                            HOSTING_TYPE,
                            INTENT_ACTION,
                            INTENT_INFO,
                            SCREEN_ON,
                            TIME},
                    null,
                    null,
                    null);

            // A null cursor or an empty result leaves the list empty, so mDataContent ends up
            // empty.
            if (infoLogCursor != null && infoLogCursor.moveToFirst()) {

                int callerNameIndex = infoLogCursor.getColumnIndex(CALLER_NAME);
                int calleeNameIndex = infoLogCursor.getColumnIndex(CALLEE_NAME);
                int hostingTypeIndex = infoLogCursor.getColumnIndex(HOSTING_TYPE);
                int intentActionIndex = infoLogCursor.getColumnIndex(INTENT_ACTION);
                int intentInfoIndex = infoLogCursor.getColumnIndex(INTENT_INFO);
                int screenOnIndex = infoLogCursor.getColumnIndex(SCREEN_ON);
                int timeIndex = infoLogCursor.getColumnIndex(TIME);

                String callerName;
                String calleeName;
                String hostingType;
                String intentAction;
                String intentInfo;
                String screenOn;
                String time;

                // Declared outside the loop but assigned on every path of each iteration, so no
                // value carries over from the previous row.
                String cmpPkg = "";
                String cmpClass = "";
                String category = "";


                do {
                    time = infoLogCursor.getString(timeIndex);
                    // Null values become empty strings here because getInfoString and
                    // generateFileContent call equals on these fields.
                    time = (TextUtils.isEmpty(time)) == true ? "" : time;
                    screenOn = infoLogCursor.getString(screenOnIndex);
                    screenOn = (TextUtils.isEmpty(screenOn)) == true ? "" : screenOn;
                    callerName = infoLogCursor.getString(callerNameIndex);
                    callerName = (TextUtils.isEmpty(callerName)) == true ? "" : callerName;
                    calleeName = infoLogCursor.getString(calleeNameIndex);
                    calleeName = (TextUtils.isEmpty(calleeName)) == true ? "" : calleeName;
                    hostingType = infoLogCursor.getString(hostingTypeIndex);
                    hostingType = (TextUtils.isEmpty(hostingType)) == true ? "" : hostingType;
                    intentAction = infoLogCursor.getString(intentActionIndex);
                    intentAction = (TextUtils.isEmpty(intentAction)) == true ? "" : intentAction;
                    intentInfo = infoLogCursor.getString(intentInfoIndex);

                    // intent_info is read as two comma-separated key=value parts, component then
                    // category; any other number of parts leaves all three fields empty.
                    if (TextUtils.isEmpty(intentInfo)) {
                        cmpPkg = "";
                        cmpClass = "";
                        category = "";
                    } else {
                        String[] intentInfoList = intentInfo.split(",");

                        if (intentInfoList.length == 2) {
                            String[] cmpNameList;

                            cmpPkg = "";
                            cmpClass = "";
                            // The value after '=' is used only when at least two characters follow
                            // it; with no '=' the index is -1 and the whole part is used if it has
                            // two or more characters. For example "cmp=pkg/cls" gives index 3 and
                            // length 11 > 5, so "pkg/cls" is split into package and class.
                            int index = intentInfoList[0].indexOf('=');
                            if (intentInfoList[0].length() > index + 2) {
                                cmpNameList = intentInfoList[0].substring(index + 1).split("/");
                                // A value without '/' counts as a class with no package; three or
                                // more pieces leave both empty.
                                if (cmpNameList.length == 2) {
                                    cmpPkg = cmpNameList[0];
                                    cmpClass = cmpNameList[1];
                                } else if (cmpNameList.length == 1) {
                                    cmpPkg = "";
                                    cmpClass = cmpNameList[0];
                                }
                            }

                            index = intentInfoList[1].indexOf('=');
                            // Same two-character rule: "cat=ab" (length 6 > 5) yields "ab", while
                            // "cat=a" yields an empty category.
                            if (intentInfoList[1].length() > index + 2) {
                                category = intentInfoList[1].substring(index + 1);
                            } else {
                                category = "";
                            }
                        } else {
                            cmpPkg = "";
                            cmpClass = "";
                            category = "";
                        }
                    }

                    Log.i(TAG, "time: " + time + ", screenOn : " + screenOn
                            + ", callerName: " + callerName + ", calleeName: " + calleeName
                            + ", hostingType: " + hostingType + ", intentAction: " + intentAction
                            + ", cmpPkg: " + cmpPkg + ", cmpClass: " + cmpClass
                            + ", category: " + category);
                    mProcessMonitorInfomations.add(
                            new ProcessMonitorInfomation(
                                    time, screenOn, callerName, calleeName, hostingType,
                                    intentAction, cmpPkg, cmpClass, category));
                } while (infoLogCursor.moveToNext());
            }
        } catch (Exception e) {
            // Any failure, even partway through the rows, is only printed; rows already added are
            // kept and generateFileContent still runs.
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
     * Groups runs of consecutive records with equal time onto one line as "time,info|info",
     * starting a new line when the time changes. For example times t1, t1, t2 give "t1,A|B", a
     * newline, then "t2,C". Equal times that are not adjacent get separate lines, since only the
     * previous line's time is compared.
     */
    private void generateFileContent() {
        String dataContent = "";
        String perLineTime = "";
        for (ProcessMonitorInfomation infomation : mProcessMonitorInfomations) {
            // An empty accumulator marks the first record; after it the text is never empty
            // because each line holds a comma.
            if (dataContent.equals("")) {
                dataContent = infomation.mTime + "," + infomation.getInfoString();
                perLineTime = infomation.mTime;
            } else {
                if (infomation.mTime.equals(perLineTime)) {
                    dataContent = dataContent + "|" + infomation.getInfoString();
                } else {
                    dataContent = dataContent + "\n" + infomation.mTime + "," + infomation.getInfoString();
                    perLineTime = infomation.mTime;
                }
            }
        }

        mDataContent = dataContent;
    }

    /**
     * Deletes provider rows with no selection and logs the count returned; errors are printed, not
     * thrown, and mDataContent is unchanged.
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
     * Writes the text built at construction to the process-monitor file under APP_DIR plus
     * "files/", passing false as PwlUtils' flag argument.
     */
    public void writeToFile() {
        PwlUtils.writeToFile(PwlConst.PATHNAME.APP_DIR + "files/",
                PwlConst.FILENAME.PROCESS_MONITOR_DB_FILE_NAME, false, mDataContent);
    }
}
