/*
 * Keeps staged fingerprint blobs in EDM database tables, keyed by admin UID, package and ISA
 * package, and moves them through a commit or rollback cycle. writeFingerPrint overwrites an
 * existing row only when its fpDirty is 3, refuses any other existing row, and inserts new rows
 * with fpNewRow=1. updateFingerPrint refuses rows whose fpDirty is 3. commitFingerPrint copies
 * fpCurrent into fpBaseLined and drops rows flagged 3 in EnterpriseIslFpTable, while
 * rollbackFingerPrint deletes the new rows and resets the staging columns of the rest. All methods
 * share one EdmStorageProvider held by a lazily built singleton.
 */
package com.android.server.enterprise.storage;

import android.os.Build;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Debug;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EdmIntegrityStorageHelper {
    /**
     * Tag for the entry debug logs of the read, commit, rollback, clear and listing methods;
     * failures are logged under TAG instead.
     */
    static final String mTAG = "EDM";
    /**
     * Gates most logging, so release builds stay quiet; the per-row logs in getPackageListfromDB
     * and getAdminISAMapFromDB are not gated.
     */
    private static final boolean DBG = Build.IS_DEBUGGABLE;

    private static final String TAG = "EdmIntegrityStorageHelper";
    /**
     * Supplies both the database helper for raw SQL and the getDataByFields lookups used by the
     * write and update paths.
     */
    private EdmStorageProvider mEdmStorageProvider;

    private EdmIntegrityStorageHelper(Context context) {
        mEdmStorageProvider = new EdmStorageProvider(context);
    }

    /**
     * Synchronized on the class so that concurrent first calls build only one instance; the
     * context from the first call is kept and later contexts are ignored.
     */
    synchronized static EdmIntegrityStorageHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new EdmIntegrityStorageHelper(context);
        }
        return mInstance;
    }

    static EdmIntegrityStorageHelper mInstance = null;

    /**
     * Stages a fingerprint for the row keyed by the adminUid, packageName and isaPackageName
     * values inside cvalues. If matching rows exist, the fpDirty of the last one decides: only 3
     * lets the row be overwritten in place, and any other value returns false without writing.
     * With no match, or an update that changed nothing, the values are inserted with fpNewRow=1 so
     * that rollbackFingerPrint can delete them. Any exception, including unboxing a null fpDirty,
     * yields false.
     */
    boolean writeFingerPrint(String tableName, ContentValues cvalues) {
        SQLiteDatabase sqLiteDatabase = null;
        long id = -1;
        boolean success = false;
        try {
            sqLiteDatabase = mEdmStorageProvider.mEdmDbHelper.getWritableDatabase();

            String searchFields[] = {
                    "adminUid",
                    "packageName",
                    "isaPackageName"};

            String searchValues[] = {cvalues.getAsString("adminUid"),
                    cvalues.getAsString("packageName"),
                    cvalues.getAsString("isaPackageName")};


            StringBuffer queryBuf = new StringBuffer();
            for (String c : searchFields) {
                queryBuf.append(c + "= ? AND ");
            }
            // Drops the trailing separator: the loop leaves "adminUid= ? AND packageName= ? AND
            // isaPackageName= ? AND ", and this keeps everything before the last " AND ".
            String selection = queryBuf.substring(0, queryBuf.lastIndexOf(" AND "));

            ArrayList<ContentValues> list = mEdmStorageProvider.getDataByFields(tableName,
                    searchFields,
                    searchValues,
                    new String[]{"fpDirty"});

            if (list != null && list.size() > 0) {
                int fpDirty = 0;
                for (ContentValues cvals : list) {
                    fpDirty = cvals.getAsInteger("fpDirty");
                    if (DBG) {
                        Log.d(TAG, "Trying to update a Item marked " + fpDirty);
                    }
                }
                // An existing row may only be overwritten when it is marked for delete
                if (fpDirty != 3) {
                    return false;
                }
                // Uses the same three-key selection as the lookup, so searchValues fills the
                // placeholders in the same order.
                id = sqLiteDatabase.update(tableName, cvalues, selection, searchValues);
                if (id > 0) {
                    return true;
                }
            }
            // Also reached when the update above changed no row, so cvalues is then inserted as a
            // fresh row.
            cvalues.put("fpNewRow", 1);
            id = sqLiteDatabase.insert(tableName, null, cvalues);
            if (id != -1) {
                success = true;
            }
        } catch (Exception e) {
            if (DBG) {
                Log.e(TAG,"could not execute writeFingerPrint" + e);
            }
        }
        return success;
    }

    /**
     * Writes cvalues over the rows matching fields=values, unless the last matching row with a
     * non-null fpDirty has it set to 3. Returns true only when at least one row changed; null
     * fields or values skip the update and give false, as does any exception. Unlike
     * writeFingerPrint it never inserts and never sets fpNewRow.
     */
    boolean updateFingerPrint(String tableName, String fields[], String values[], ContentValues cvalues) {
        boolean success = false;
        int rowsUpdated = 0;
        try {
            SQLiteDatabase sqLiteDatabase = mEdmStorageProvider.mEdmDbHelper.getWritableDatabase();
            {
                int fpDirty = 0;

                StringBuffer queryBuf = new StringBuffer();
                ArrayList<ContentValues> list = mEdmStorageProvider.getDataByFields(tableName,
                        fields,
                        values,
                        new String[]{"fpDirty"});

                if (list != null) {
                    for (ContentValues cvals : list) {
                        Integer a = cvals.getAsInteger("fpDirty");
                        if (a != null) {
                            fpDirty = a.intValue();
                        }
                    }

                    if (fpDirty == 3) {
                        if (DBG) {
                            Log.d(TAG, "Trying to update a Item marked for delete");
                        }
                        return false;
                    }
                }

                if (fields != null) {
                    if (values != null) {
                        for (String f : fields) {
                            queryBuf.append(f + "= ? AND ");
                        }

                        // Example: fields {"adminUid","packageName"} gives "adminUid= ? AND
                        // packageName= ?", bound in order to values; an empty fields array makes
                        // lastIndexOf return -1, so substring throws and the method returns false.
                        String selectionArg = queryBuf.substring(0, queryBuf.lastIndexOf(" AND "));
                        rowsUpdated = sqLiteDatabase.update(tableName, cvalues, selectionArg, values);
                    }
                }
            }
            if (rowsUpdated > 0) {
                success = true;
            }
        } catch (Exception e) {
            if (DBG) {
                Log.e(TAG, "could not execute updateFingerPrint" + e);
            }
        }
        return success;
    }

    /**
     * Returns the blob in column row[0] of the first row matching fields=values, or null when
     * nothing matches or the query fails. If either fields or values is null, the whole table is
     * queried and the first row is used. The database is opened before the try, so a failure there
     * reaches the caller instead of returning null.
     */
    byte[] readFingerPrint(String tableName, String fields[], String values[], String row[]) {
        byte[] info = null;
        SQLiteDatabase sqLiteDatabase = mEdmStorageProvider.mEdmDbHelper.getReadableDatabase();
        if (DBG) {
            Log.d(mTAG, "readFingerPrint....");
        }

        String selection = null;
        Cursor cursor = null;
        int columnIndex = -1;
        try {
            if (fields != null && values != null) {
                StringBuffer sb = new StringBuffer();
                for (String field : fields) {
                    sb.append(field + "= ? AND ");
                }
                selection = sb.substring(0, sb.lastIndexOf(" AND "));
            } else {
                // Keeps the query consistent: with no WHERE clause there must be no bound
                // arguments.
                values = null;
            }

            cursor = sqLiteDatabase.query(tableName,
                    row, selection, values,
                    null, null, null);

            if (cursor != null) {
                if (cursor.moveToNext()) {
                    columnIndex = cursor.getColumnIndexOrThrow(row[0]);
                    info = cursor.getBlob(columnIndex);
                }
            }
        } catch (Exception e) {
            if (DBG) {
                Log.w(TAG,"could not execute readFingerPrint");
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * Makes staged fingerprints permanent for one admin and ISA package: rows flagged 1 or 2 get
     * fpCurrent copied into fpBaseLined, and rows flagged 3 are removed. The two statements run
     * separately, so a failure in the second leaves the first applied; any exception returns
     * false. The UID is bound as a string.
     */
    public boolean commitFingerPrint(int adminUid, String isaPkgName) {
        if (DBG) {
            Log.d(mTAG, "commitFingerPrint....");
        }

        SQLiteDatabase sqLiteDatabase = mEdmStorageProvider.mEdmDbHelper.getWritableDatabase();
        try {
            String queryStr;
            queryStr = "UPDATE EnterpriseIslFpTable SET fpBaseLined = fpCurrent"
                + " WHERE isaPackageName = ? AND adminUid = ?"
                + " AND (fpDirty = 1 OR fpDirty = 2)";

            sqLiteDatabase.execSQL(queryStr, new Object[] {isaPkgName, String.valueOf(adminUid)});

            queryStr = "DELETE FROM EnterpriseIslFpTable"
                + " WHERE isaPackageName = ? AND adminUid = ?"
                + "  AND  fpDirty=3";
            sqLiteDatabase.execSQL(queryStr, new Object[] {isaPkgName, String.valueOf(adminUid)});
        } catch (Exception e) {
            if (DBG) {
                Log.w(TAG, "EnterpriseIslFpTablebaselineFingerPrint commit failed  EX: " + e);
            }
            return false;
        }
        return true;
    }

    /**
     * Discards staged changes for one admin and ISA package. Rows added since the last commit
     * (fpNewRow=1) are deleted first; this must come before the reset below, which sets fpNewRow
     * to 0, or those rows would survive looking like committed ones. The remaining rows keep
     * fpBaseLined but lose fpCurrent and their dirty flag.
     */
    public boolean rollbackFingerPrint(int adminUid, String isaPkgName) {
        if (DBG) {
            Log.d(mTAG, "rollbackFingerPrint....");
        }

        SQLiteDatabase sqLiteDatabase = mEdmStorageProvider.mEdmDbHelper.getWritableDatabase();
        try {
            String queryStr;

            queryStr = "DELETE FROM EnterpriseIslFpTable"
                + " WHERE isaPackageName = ? AND adminUid = ?"
                + " AND fpNewRow=1";
            sqLiteDatabase.execSQL(queryStr, new Object[] {isaPkgName, String.valueOf(adminUid)});

            queryStr = "UPDATE EnterpriseIslFpTable"
                + " SET fpCurrent = NULL ,fpDirty = 0,fpNewRow=0"
                + " WHERE isaPackageName = ? AND adminUid = ?";
            sqLiteDatabase.execSQL(queryStr, new Object[] {isaPkgName, String.valueOf(adminUid)});
        } catch (Exception e) {
            if (DBG) {
                Log.w(TAG, "EnterpriseIslFpTableclearFingerPrint failed  EX: " + e);
            }
            return false;
        }
        return true;
    }

    /**
     * Resets fpCurrent, fpDirty and fpNewRow on every row of the admin and ISA package, like the
     * second step of rollbackFingerPrint but without deleting new rows, which therefore stay and
     * are no longer marked new.
     */
    public boolean clearFingerPrint(int adminUid, String isaPkgName) {
        if (DBG) {
            Log.d(mTAG, "clearFingerPrint....");
        }

        SQLiteDatabase sqLiteDatabase = mEdmStorageProvider.mEdmDbHelper.getWritableDatabase();
        try {
            String queryStr;

            queryStr = "UPDATE EnterpriseIslFpTable"
                + " SET fpCurrent = NULL ,fpDirty=0 , fpNewRow=0"
                + " WHERE isaPackageName = ? AND adminUid = ? ";
            sqLiteDatabase.execSQL(queryStr, new Object[] {isaPkgName, String.valueOf(adminUid)});

        } catch (Exception e) {
            if (DBG) {
                Log.w(TAG, "EnterpriseIslFpTableclearFingerPrint failed  EX: " + e);
            }
            return false;
        }
        return true;
    }

    /**
     * Lists the string in column rowName[0] for each matching row, in query order and with
     * duplicates kept. Returns an empty list when nothing matches and null when the cursor is null
     * or the query throws.
     */
    public List<String> getPackageListfromDB(String tableName, String[] rowName, String fields[], String values[]) {
        if (DBG) {
            Log.d(mTAG, "getPackageListfromDB....");
        }

        Cursor packageRows = null;
        ArrayList<String> packageList = new ArrayList<String>();

        SQLiteDatabase sqLiteDatabase = mEdmStorageProvider.mEdmDbHelper.getWritableDatabase();
        try {
            String queryWhereClause = null;
            String[] queryCriteria = null;
            int i;
            if ((fields != null) && (values != null)) {
                StringBuffer queryBuf = new StringBuffer();

                for (String column : fields) {
                    queryBuf.append(column + "= ? AND ");
                }
                queryCriteria = values;
                // Example: fields {"adminUid"} gives "adminUid= ? AND packageName NOT IN (
                // 'prebaseLine' , 'system' )". Without fields and values there is no WHERE clause,
                // so those rows are listed as well.
                queryWhereClause = queryBuf.substring(0, queryBuf.lastIndexOf(" AND "));
                // Add condition to exclude special rows
                queryWhereClause += " AND packageName NOT IN ( 'prebaseLine' , 'system' )";
            }
            packageRows = sqLiteDatabase.query(tableName, rowName, queryWhereClause, queryCriteria,
                null, null, null);
            if (packageRows != null) {
                while (packageRows.moveToNext()) {
                    i = packageRows.getColumnIndexOrThrow(rowName[0]);
                    String pkgName = packageRows.getString(i);
                    packageList.add(pkgName);
                    Log.d(TAG, " getPackageListfromDB retreived Package Name = " + pkgName);
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            if (DBG) {
                Log.w(TAG,"could not execute getPackageListfromDB");
            }
            return null;
        } finally {
            if (packageRows != null) {
                packageRows.close();
            }
        }
        return packageList;
    }

    /**
     * Maps the integer in column rowName[0] to the string in rowName[1] across distinct rows of
     * the whole table; when one UID appears with several ISA packages, the row read last wins. The
     * result is a read-only view, and null is returned if the cursor is null or anything throws,
     * including a rowName with fewer than two names.
     */
    public final Map<Integer, String> getAdminISAMapFromDB(String tableName, String[] rowName) {
        Map<Integer, String> adminISAMap = null;
        if (DBG) {
            Log.d(mTAG, "getAdminISAMapFromDB....");
        }

        Cursor admintableRows = null;
        SQLiteDatabase sqLiteDatabase = mEdmStorageProvider.mEdmDbHelper.getWritableDatabase();
        adminISAMap = new HashMap<Integer, String>();
        try {
            // The leading true requests DISTINCT, so repeated combinations of the requested
            // columns are read only once.
            admintableRows = sqLiteDatabase.query(true, tableName,
                rowName, null, null, null, null, null, null);
            int i;
            if (admintableRows != null) {
                while (admintableRows.moveToNext()) {
                    {
                        i = admintableRows.getColumnIndexOrThrow(rowName[0]);
                        int uid = admintableRows.getInt(i);
                        i = admintableRows.getColumnIndexOrThrow(rowName[1]);
                        String isaPkgName = admintableRows.getString(i);

                        adminISAMap.put(uid, isaPkgName);
                        Log.d(TAG, "retreived Admin id = " + uid + " For ISA = " + isaPkgName);
                    }
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            if (DBG) {
                Log.w(TAG, "could not execute getAdminISAMapFromDB");
            }
            return null;
        } finally {
            if (admintableRows != null) {
                admintableRows.close();
            }
        }
        return Collections.unmodifiableMap(adminISAMap);
    }

}
