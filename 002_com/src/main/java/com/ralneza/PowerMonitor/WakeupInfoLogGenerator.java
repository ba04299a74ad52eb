/*
 * Builds a compact text snapshot of the wakeup provider's package table. The constructor queries
 * the content URI for six columns and turns each row into a WakupInfomation. generateMappingTable
 * then gives integer indexes to the distinct package names and call types, and generateFileContent
 * builds three labelled lines: the package table, the call-type table and the data records written
 * with those indexes. The order matters, because getFormateString looks its indexes up in the
 * maps. writeToFile hands the finished text to FileOperateManager under WAKE_UP_DB_FILE_NAME. If
 * the query yields nothing, the list stays empty and the output holds only the three prefixes.
 */
package com.ralneza.PowerMonitor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ralneza.Utils.FileOperateManager;
import com.ralneza.Utils.PwlConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WakeupInfoLogGenerator {

    /**
     * Filled in provider row order by the constructor; that order is kept in the Data section.
     */
    private List<WakupInfomation> mWakeupInformaitons = new ArrayList<WakupInfomation>();

    /**
     * One provider row; its strings are never null, because the constructor replaces null or empty
     * values with "".
     */
    class WakupInfomation {
        public String mPkgName = "";
        public String mCallPkgName = "";
        public String mCallType = "";
        public int mCallNum = 0;
        public int mIsforbidden = 0;
        public int mForbidNum = 0;

        public WakupInfomation(String pkgName, String callPkgName, String callType,
                               int callNum, int isforbidden, int forbidNum) {
            mPkgName = pkgName;
            mCallPkgName = callPkgName;
            mCallType = callType;
            mCallNum = callNum;
            mIsforbidden = isforbidden;
            mForbidNum = forbidNum;
        }

        /**
         * Produces "pkgIdx,callPkgIdx,typeIdx,callNum,isForbidden,forbidNum|". Example: with a→0,
         * b→1 and type t→0, the row (a, b, t, 3, 1, 2) gives "0,1,0,3,1,2|". The indexes come only
         * from the maps built in generateMappingTable.
         */
        public String getFormateString() {
            Integer indexPkgName = mIndexPkgNameMapping.get(mPkgName);
            Integer indexCallPkgName = mIndexPkgNameMapping.get(mCallPkgName);
            Integer indexCallType = mIndexCallTypeMapping.get(mCallType);

            return String.format("%d" + "," +
                            "%d" + "," +
                            "%d" + "," +
                            "%d" + "," +
                            "%d" + "," +
                            "%d" + "|",
                    indexPkgName.intValue(), // the index of pkg_name
                    indexCallPkgName.intValue(), // the index of call_pkg_name
                    indexCallType.intValue(), // the index of call_type
                    mCallNum, // call_num
                    mIsforbidden, // is_forbidden
                    mForbidNum // forbid_num
                );
        }
    }

    // block of data for WakePackage
    private String mDataContent;

    // <pkg_name, index of map>
    private Map<String, Integer> mIndexPkgNameMapping;

    // <call_type, index of map>
    private Map<String, Integer> mIndexCallTypeMapping;

    // content URI of the wakeup provider
    private static final String DB_PATH = "content://com.ralneza.powersaving.g3.wakeupprovider/package";

    // column of table
    private static final String PKG_NAME = "pkg_name";
    private static final String CALL_PKG_NAME = "call_pkg_name";
    private static final String CALL_TYPE = "call_type";
    private static final String CALL_NUM = "call_num";
    private static final String IS_FORBIDDEN = "is_forbidden";
    private static final String FORBID_NUM = "forbid_num";


    /**
     * Each line starts with one of these labels, so a reader can tell the two tables and the data
     * apart.
     */
    private static final String PREFIX_INDEX_PKG_NAME_MAPPING_TABLE = "PTbl:";
    private static final String PREFIX_INDEX_CALL_TYPE_MAPPING_TABLE = "TTbl:";
    private static final String PREFIX_WAKEUP_INFORMATION_CONTENT = "Data:";

    public WakeupInfoLogGenerator(Context context) {
        mIndexPkgNameMapping = new HashMap<String, Integer>();
        mIndexCallTypeMapping = new HashMap<String, Integer>();
        mDataContent = "";

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Uri.parse(DB_PATH),
                    new String[] {PKG_NAME, CALL_PKG_NAME, CALL_TYPE,
                            CALL_NUM, IS_FORBIDDEN, FORBID_NUM}, null, null, null);

            // moveToFirst is false for an empty result, so no rows are added and the loop body
            // never runs.
            if (cursor != null && cursor.moveToFirst()) {
                int pkgNameIndex = cursor.getColumnIndex(PKG_NAME);
                int callPkgNameIndex = cursor.getColumnIndex(CALL_PKG_NAME);
                int callTypeIndex = cursor.getColumnIndex(CALL_TYPE);
                int callNumIndex = cursor.getColumnIndex(CALL_NUM);
                int isForbiddenIndex = cursor.getColumnIndex(IS_FORBIDDEN);
                int forbidNumIndex = cursor.getColumnIndex(FORBID_NUM);

                do {
                    String pkgName = cursor.getString(pkgNameIndex);
                    // A null or empty name becomes "", so all such rows share a single index in
                    // the package table.
                    if (TextUtils.isEmpty(pkgName)) {
                        pkgName = "";
                    }

                    String callPkgName = cursor.getString(callPkgNameIndex);
                    if (TextUtils.isEmpty(callPkgName)) {
                        callPkgName = "";
                    }

                    String callType = cursor.getString(callTypeIndex);
                    if (TextUtils.isEmpty(callType)) {
                        callType = "";
                    }

                    int callNum = cursor.getInt(callNumIndex);

                    int isForbidden = cursor.getInt(isForbiddenIndex);
                    int forbidNum = cursor.getInt(forbidNumIndex);

                    mWakeupInformaitons.add(
                            new WakupInfomation(pkgName, callPkgName, callType, callNum,
                                    isForbidden, forbidNum));

                } while (cursor.moveToNext());

            }
        } catch(Exception e) {
            // Rows read before the exception stay in the list, and the constructor still goes on
            // to build the content from them.
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Must come before generateFileContent, since formatting each row needs both maps filled.
        generateMappingTable();
        generateFileContent();
    }

    private void generateFileContent() {
        String dataStringContent = "";
        // Records are concatenated without a separator beyond the trailing "|" in each one.
        for (WakupInfomation wakupInfomation : mWakeupInformaitons) {
            dataStringContent += wakupInfomation.getFormateString();
        }
        String pkgNameMappingTable = mappingTableToString(mIndexPkgNameMapping);
        String callTypeMappingTable = mappingTableToString(mIndexCallTypeMapping);

        // Example result: "PTbl:a,0|b,1|\nTTbl:t,0|\nData:0,1,0,3,1,2|". The table entries follow
        // HashMap order, so readers must pair names by index, not by position.
        mDataContent = PREFIX_INDEX_PKG_NAME_MAPPING_TABLE + pkgNameMappingTable +
                "\n" +
                PREFIX_INDEX_CALL_TYPE_MAPPING_TABLE + callTypeMappingTable +
                "\n" +
                PREFIX_WAKEUP_INFORMATION_CONTENT + dataStringContent;
    }

    /**
     * Produces "key,value|", for example "com.x,3|".
     */
    private String generateMapEntryFormateString(String mapKey, Integer mapValue) {
        return String.format(
                "%s" +
                        "," +
                        "%d" +
                        "|",
                mapKey,
                mapValue
        );
    }

    /**
     * Package names and caller names share one index space, counted from 0 in first-seen order,
     * with each row's package checked before its caller. Example: rows (a, b) and (b, c) give a=0,
     * b=1, c=2. Call types then restart at 0 in their own map.
     */
    private void generateMappingTable() {
        int mappingIndex = 0;

        for (WakupInfomation wakeupInfomation : mWakeupInformaitons) {
            if (mIndexPkgNameMapping.get(wakeupInfomation.mPkgName) == null) {
                mIndexPkgNameMapping.put(wakeupInfomation.mPkgName, mappingIndex);
                mappingIndex++;
            }

            if (mIndexPkgNameMapping.get(wakeupInfomation.mCallPkgName) == null) {
                mIndexPkgNameMapping.put(wakeupInfomation.mCallPkgName, mappingIndex);
                mappingIndex++;
            }
        }
        mappingIndex = 0;
        for (WakupInfomation wakeupInfomation : mWakeupInformaitons) {
            if (mIndexCallTypeMapping.get(wakeupInfomation.mCallType) == null) {
                mIndexCallTypeMapping.put(wakeupInfomation.mCallType, mappingIndex);
                mappingIndex++;
            }
        }
    }

    /**
     * Concatenates every entry as "key,value|" in the map's iteration order; an empty map yields
     * "".
     */
    private String mappingTableToString(Map<String, Integer> map) {
        String mappingTableString = "";
        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            Integer value = (Integer) entry.getValue();
            mappingTableString += generateMapEntryFormateString(key, value);
        }
        return mappingTableString;
    }

    /**
     * Writes mDataContent as the constructor built it; the content is not refreshed here, so it
     * reflects the provider only at construction time.
     */
    public void writeToFile() {
        FileOperateManager.getFileOperateManager().getFileOperator(
                PwlConst.PATHNAME.APP_DIR + "files/",
                PwlConst.FILENAME.WAKE_UP_DB_FILE_NAME,
                false
        ).writeFileImmediate(mDataContent);
    }
}
