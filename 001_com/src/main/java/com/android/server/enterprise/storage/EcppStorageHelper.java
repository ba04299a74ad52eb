/*
 * Keeps a per-container password policy database in one shared SQLiteOpenHelper at schema version
 * 8, stored under the path given by the program.root system property. Callers get it through
 * getInstance, and the first database access creates or migrates the file. A new file gets the
 * base PASSWORD_POLICY table in onCreate and then the same step-by-step migration that onUpgrade
 * applies to older files, so both reach one schema. The read helpers are dbExist, getDataByFields
 * (rows copied into string-valued ContentValues) and two select overloads that hand back an open
 * cursor, or null when no row matches.
 */
package com.android.server.enterprise.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class EcppStorageHelper extends SQLiteOpenHelper {
    private static final String TAG = "EcppStorageHelper";
    /**
     * The single shared helper, created lazily and guarded by the class lock in getInstance.
     */
    private static EcppStorageHelper mInstance = null;
    private Context mContext;

    /**
     * Only the first call builds the helper, so the context and errorHandler given on any later
     * call are ignored and the existing instance is returned.
     */
    static EcppStorageHelper getInstance(Context context, DatabaseErrorHandler errorHandler) {
        EcppStorageHelper ecppStorageHelper;
        synchronized (EcppStorageHelper.class) {
            if (mInstance == null) {
                mInstance = new EcppStorageHelper(context, errorHandler);
            }
            ecppStorageHelper = mInstance;
        }
        return ecppStorageHelper;
    }

    private EcppStorageHelper(Context context, DatabaseErrorHandler errorHandler) {
        // With program.root unset, the default empty string makes the path start at
        // /data/system/... The version 8 here must equal the highest step in onUpgrade, because
        // SQLiteOpenHelper calls onUpgrade only when the stored version is lower.
        super(context, System.getProperty("program.root", "") + "/data/system/container/databases/ecpp.enterprise.db", null, 8, errorHandler);
        this.mContext = context;
    }

    /**
     * whereClause is raw SQL with no bound arguments, and null matches every row. Any exception is
     * logged and gives false, so false means either no matching row or a failed query. The
     * database is opened for writing, so this call can trigger onCreate or onUpgrade.
     */
    public boolean dbExist(String tableName, String whereClause) {
        boolean exists = false;
        try {
            Cursor cursor = getWritableDatabase().query(tableName, null, whereClause, null, null, null, null, null);
            if (cursor != null) {
                exists = cursor.getCount() > 0;
                cursor.close();
            }
        } catch (SQLiteException e) {
            Log.w(TAG, "could not execute dbExist() ");
        } catch (Exception e) {
            Log.w(TAG, "could not execute dbExist()");
        }
        return exists;
    }

    /**
     * Each name in fieldNames becomes a "name= ?" term, and the terms are joined by AND, so
     * {"componentName","passwordContainerID"} gives "componentName= ? AND passwordContainerID= ?".
     * The two arrays are bound by position, so they need the same length. If either array is null,
     * every row is returned. A null columns array returns all columns, and every value is read
     * with getString.
     */
    ArrayList<ContentValues> getDataByFields(String tableName, String[] fieldNames, String[] fieldValues, String[] columns) {
        // Opening the database sits outside the try, so a failure to open reaches the caller
        // instead of producing an empty list.
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<ContentValues> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            String selection = null;
            String[] selectionArgs = null;
            if (fieldNames != null && fieldValues != null) {
                // An empty fieldNames array leaves the buffer empty, lastIndexOf returns -1 and
                // substring throws; the catch below then returns an empty list.
                StringBuffer buffer = new StringBuffer();
                for (String field : fieldNames) {
                    buffer.append(field + "= ? AND ");
                }
                // Drop the trailing " AND " joiner
                selection = buffer.substring(0, buffer.lastIndexOf(" AND "));
                selectionArgs = fieldValues;
            }
            cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                int row = 0;
                while (cursor.moveToNext()) {
                    // row always indexes the ContentValues just appended, so the inner loop fills
                    // the current row.
                    result.add(new ContentValues());
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        result.get(row).put(cursor.getColumnName(i), cursor.getString(i));
                    }
                    row++;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "could not execute getDataByFields");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * A new database file gets the tables of the current version (8), as onUpgrade leaves an older
     * file. onUpgrade runs only for a file that already has a lower version.
     */
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate ContainerPasswordPolicy-DPM db");
        db.execSQL("CREATE TABLE IF NOT EXISTS PASSWORD_POLICY( componentName TEXT, passwordContainerID INTEGER NOT NULL,"
                + " passwordQuality INTEGER UNSIGNED DEFAULT 0, passwordMinimumLength INTEGER UNSIGNED DEFAULT 0,"
                + " passwordMinimumLetters INTEGER UNSIGNED DEFAULT 1, passwordMinimumLowerCase INTEGER UNSIGNED DEFAULT 0,"
                + " passwordMinimumUpperCase INTEGER UNSIGNED DEFAULT 0, passwordMinimumNonLetter INTEGER UNSIGNED DEFAULT 1,"
                + " passwordMinimumNumeric INTEGER UNSIGNED DEFAULT 1, allowSimplePassword INTEGER UNSIGNED DEFAULT 1,"
                + " passwordVisible INTEGER UNSIGNED DEFAULT 1 );");
        // Starting from old version 1 runs every step, so a fresh file gets all later columns and
        // tables.
        onUpgrade(db, 1, 8);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding this with only a log replaces the default behaviour, which throws on
        // downgrade, so opening a newer file does not fail and its schema is left unchanged.
        Log.w(TAG, "Downgrading not supported");
    }

    /**
     * Each "oldVersion < N" block adds what version N introduced, and the blocks run in order.
     * Opening a version 3 file, for example, runs only the blocks for 4, 5, 6, 7 and 8. Exceptions
     * are caught and logged rather than rethrown, so SQLiteOpenHelper still records newVersion for
     * the file.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("onUpgrade ContainerPasswordPolicy-DPM DB Helper from version ");
        stringBuilder.append(oldVersion);
        stringBuilder.append(" to version ");
        stringBuilder.append(newVersion);
        Log.d(TAG, stringBuilder.toString());
        // A failing PASSWORD_POLICY step stops the remaining upgrade steps
        try {
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE PASSWORD_POLICY ADD COLUMN passwordMinimumSymbols INTEGER UNSIGNED DEFAULT 1; ");
                db.execSQL("ALTER TABLE PASSWORD_POLICY ADD COLUMN passwordHistory INTEGER UNSIGNED DEFAULT 0; ");
                db.execSQL("ALTER TABLE PASSWORD_POLICY ADD COLUMN passwordExpirationDate INTEGER UNSIGNED DEFAULT 0; ");
                db.execSQL("ALTER TABLE PASSWORD_POLICY ADD COLUMN maximumFailedPasswordsForWipe INTEGER UNSIGNED DEFAULT 0; ");
            }
            if (oldVersion < 3) {
                db.execSQL("ALTER TABLE PASSWORD_POLICY ADD COLUMN allowWifi INTEGER UNSIGNED DEFAULT 1; ");
                db.execSQL("ALTER TABLE PASSWORD_POLICY ADD COLUMN allowTextMessaging INTEGER UNSIGNED DEFAULT 1; ");
                db.execSQL("ALTER TABLE PASSWORD_POLICY ADD COLUMN allowInternetSharing INTEGER UNSIGNED DEFAULT 1; ");
                db.execSQL("ALTER TABLE PASSWORD_POLICY ADD COLUMN allowBluetoothMode INTEGER UNSIGNED DEFAULT 2; ");
                db.execSQL("ALTER TABLE PASSWORD_POLICY ADD COLUMN allowDesktopSync INTEGER UNSIGNED DEFAULT 1; ");
                db.execSQL("ALTER TABLE PASSWORD_POLICY ADD COLUMN allowIrDA INTEGER UNSIGNED DEFAULT 1; ");
                db.execSQL("ALTER TABLE PASSWORD_POLICY ADD COLUMN allowStorageCard INTEGER UNSIGNED DEFAULT 1; ");
                db.execSQL("ALTER TABLE PASSWORD_POLICY ADD COLUMN allowPOPIMAPEmail INTEGER UNSIGNED DEFAULT 1; ");
            }
            if (oldVersion < 4) {
                db.execSQL("ALTER TABLE PASSWORD_POLICY ADD COLUMN maximumTimeToLockPassword INTEGER UNSIGNED DEFAULT 0; ");
                db.execSQL("ALTER TABLE PASSWORD_POLICY ADD COLUMN passwordExpirationTimeout INTEGER UNSIGNED DEFAULT 0; ");
            }
            if (oldVersion < 5) {
                db.execSQL("ALTER TABLE PASSWORD_POLICY ADD COLUMN allowCamera INTEGER UNSIGNED DEFAULT 1; ");
                db.execSQL("ALTER TABLE PASSWORD_POLICY ADD COLUMN allowBrowser INTEGER UNSIGNED DEFAULT 1; ");
                // This CREATE TABLE has no IF NOT EXISTS, so it fails when the table already
                // exists. Its own catch logs that failure and lets the steps for versions 6 to 8
                // still run.
                try {
                    db.execSQL("CREATE TABLE PASSWORD_HISTORY( _index INTEGER PRIMARY KEY AUTOINCREMENT, containerID INTEGER NOT NULL, oldPasswordHashValue BLOB NOT NULL );");
                } catch (SQLException ex) {
                    StringBuilder stringBuilder3 = new StringBuilder();
                    stringBuilder3.append("PASSWORD_HISTORY upgrade failed  EX: ");
                    stringBuilder3.append(ex);
                    Log.w(TAG, stringBuilder3.toString());
                } catch (Exception ex) {
                    StringBuilder stringBuilder4 = new StringBuilder();
                    stringBuilder4.append("PASSWORD_HISTORY upgrade failed  EX: ");
                    stringBuilder4.append(ex);
                    Log.w(TAG, stringBuilder4.toString());
                }
            }
            if (oldVersion < 6) {
                try {
                    // The table is created with its base columns, and the next three statements
                    // add more columns. If those columns already exist, the ALTER statements
                    // throw, and the catch below keeps the version 7 and 8 steps running.
                    db.execSQL("CREATE TABLE IF NOT EXISTS ACTIVE_PASSWORD_STATE( containerid INTEGER NOT NULL, quality INTEGER UNSIGNED DEFAULT 0, length INTEGER UNSIGNED DEFAULT 0, uppercase INTEGER UNSIGNED DEFAULT 0, lowercase INTEGER UNSIGNED DEFAULT 0, letters INTEGER UNSIGNED DEFAULT 0, numeric INTEGER UNSIGNED DEFAULT 0, nonletters INTEGER UNSIGNED DEFAULT 0, symbols INTEGER UNSIGNED DEFAULT 0, simplepassword INTEGER UNSIGNED DEFAULT 0 );");
                    db.execSQL("ALTER TABLE ACTIVE_PASSWORD_STATE ADD COLUMN charactersequencelength INTEGER UNSIGNED DEFAULT 0; ");
                    db.execSQL("ALTER TABLE ACTIVE_PASSWORD_STATE ADD COLUMN digitsequencelength INTEGER UNSIGNED DEFAULT 0; ");
                    db.execSQL("ALTER TABLE ACTIVE_PASSWORD_STATE ADD COLUMN MaximumCharacteroccurrences INTEGER UNSIGNED DEFAULT 0; ");
                } catch (SQLException ex) {
                    StringBuilder stringBuilder32 = new StringBuilder();
                    stringBuilder32.append("ACTIVE_PASSWORD_STATEupgrade failed  EX: ");
                    stringBuilder32.append(ex);
                    Log.w(TAG, stringBuilder32.toString());
                } catch (Exception ex) {
                    StringBuilder stringBuilder42 = new StringBuilder();
                    stringBuilder42.append("ACTIVE_PASSWORD_STATEupgrade failed  EX: ");
                    stringBuilder42.append(ex);
                    Log.w(TAG, stringBuilder42.toString());
                }
            }
            if (oldVersion < 7) {
                // The version 7 and 8 steps have no catch of their own, so an error here ends the
                // upgrade through the outer catch.
                db.execSQL("ALTER TABLE PASSWORD_POLICY ADD COLUMN maximumFailedPasswordsForDisable INTEGER UNSIGNED DEFAULT 0; ");
            }
            if (oldVersion < 8) {
                db.execSQL("ALTER TABLE PASSWORD_POLICY ADD COLUMN maximumTimeToUnmount INTEGER UNSIGNED DEFAULT 0; ");
            }
        } catch (SQLException ex) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("PASSWORD_POLICY upgrade failed  SQLException: ");
            stringBuilder.append(ex);
            Log.w(TAG, stringBuilder.toString());
        } catch (Exception ex) {
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("PASSWORD_POLICY upgrade failed  EX: ");
            stringBuilder2.append(ex);
            Log.w(TAG, stringBuilder2.toString());
        }
    }

    /**
     * Returns a cursor over result_column alone, filtered by search_column = search_value with the
     * value bound as an argument. An empty search_column selects every row. A null search_column
     * throws at the length check. When a cursor is returned, the caller owns it and must close it.
     */
    Cursor select(String search_table, String search_column, String search_value, String result_column, String order_by) {
        Cursor cursor;
        SQLiteDatabase db = getReadableDatabase();
        String[] searchArg = new String[]{result_column};
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(search_column);
        queryBuilder.append("=? ");
        String queryString = queryBuilder.toString();
        // The "column=? " string is built before this check, and it is not used when search_column
        // is empty.
        if (search_column.length() == 0) {
            cursor = db.query(search_table, searchArg, null, null, null, null, order_by, null);
        } else {
            cursor = db.query(search_table, searchArg, queryString, new String[]{search_value}, null, null, order_by, null);
        }
        // A cursor with no rows is closed here, so the caller only has to tell null apart from a
        // cursor that has rows.
        if (cursor != null) {
            if (!cursor.isClosed() && cursor.getCount() > 0) {
                return cursor;
            }
            cursor.close();
        }
        return null;
    }

    /**
     * selection is raw SQL with no bound arguments. The cursor follows the same contract as the
     * other select: it is returned open only when it has rows, and otherwise null is returned.
     */
    Cursor select(String search_table, String[] columns, String selection, String order_by) {
        Cursor cursor = getReadableDatabase().query(search_table, columns, selection, null, null, null, order_by, null);
        if (cursor != null) {
            if (!cursor.isClosed() && cursor.getCount() > 0) {
                return cursor;
            }
            cursor.close();
        }
        return null;
    }
}
