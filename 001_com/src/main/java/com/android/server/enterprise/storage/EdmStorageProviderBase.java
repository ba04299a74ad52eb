/*
 * Opens enterprise.db through one helper shared by every provider built on the same application
 * context, and wraps its row operations. The helper's onCreate and onUpgrade both run
 * createOrUpdate, which reads the schema resource and, for each table, creates it when absent or
 * adds the columns it lacks. The where method turns a ContentValues of conditions into an
 * AND-joined clause with bound arguments, which query, update and delete use. put chains a query
 * with an update or an insert, and reset closes the shared helper so the next constructor opens a
 * new one.
 */
package com.android.server.enterprise.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** The plain row operations on enterprise.db, and its helper that creates the schema's tables. */
public class EdmStorageProviderBase {
    private static final String TAG = "EdmStorageProviderBase";
    static final String DATABASE_NAME = "enterprise.db";
    static final int DATABASE_VERSION = 1;
    static final String SCHEMA = "/com/android/server/enterprise/storage/enterprise_db.xml";

    /**
     * The shared helper and the application context it was made with; both are read and written
     * under the class lock, in the constructor and in reset.
     */
    private static EdmDbHelper sHelper;
    private static Context sHelperContext;

    public final EdmDbHelper mEdmDbHelper;
    protected final Context mContext;

    /** The helper of enterprise.db: creates the schema's tables, and adds missing columns on upgrade. */
    public static class EdmDbHelper extends SQLiteOpenHelper {
        EdmDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createOrUpdate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            createOrUpdate(db);
        }

        private void createOrUpdate(SQLiteDatabase db) {
            new TableCallback() {
                @Override
                public void onTableFound(Table table) {
                    // Looks the table up in sqlite_master, because CREATE TABLE on an existing
                    // table would throw.
                    Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                            new String[] {table.mTableName});
                    boolean exists = c.moveToFirst();
                    c.close();
                    if (!exists) {
                        String keys = table.buildPrimaryKeys();
                        db.execSQL("CREATE TABLE " + table.mTableName + " (" + table.buildTableColumns()
                                + (keys != null ? ", PRIMARY KEY (" + keys + ")" : "") + ")");
                        return;
                    }
                    // LIMIT 1 is enough because only the column names are read, and a cursor
                    // reports them even when the table has no rows.
                    Cursor cols = db.rawQuery("SELECT * FROM " + table.mTableName + " LIMIT 1", null);
                    List<String> names = java.util.Arrays.asList(cols.getColumnNames());
                    cols.close();
                    // Columns are only ever added; a column that is in the database but not in the
                    // schema stays as it is.
                    for (Column column : table.getMissingColumns(names)) {
                        db.execSQL("ALTER TABLE " + table.mTableName + " ADD COLUMN " + column.getSQLDeclaration());
                    }
                }
            }.readSchema(SCHEMA);
        }
    }

    public EdmStorageProviderBase(Context context) {
        mContext = context;
        // Providers made from different activity or service contexts of one application thus share
        // a single helper; the given context is used only when there is no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (EdmStorageProviderBase.class) {
            if (sHelper == null || sHelperContext != app) {
                sHelper = new EdmDbHelper(app);
                sHelperContext = app;
            }
            mEdmDbHelper = sHelper;
        }
    }

    /** Closes enterprise.db and forgets it (a new provider opens it again). */
    public static synchronized void reset() {
        if (sHelper != null) {
            sHelper.close();
            sHelper = null;
        }
    }

    /**
     * Joins one condition per key with AND, in keySet order, and returns null for a null or empty
     * cv so the caller matches every row. For example {adminUid=5, enabled=true, name=null} gives
     * "adminUid=? AND enabled=? AND name IS NULL" with args ["5", "1"]. A key containing "?" is
     * used as a raw clause with its value as the one argument. A value of "#SelectClause#" appends
     * the key as a literal clause with no argument.
     */
    static String where(ContentValues cv, List<String> args) {
        if (cv == null || cv.size() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String key : cv.keySet()) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            Object v = cv.get(key);
            if ("#SelectClause#".equals(v)) {
                sb.append(key);
            } else if (key.contains("?")) {
                sb.append(key);
                args.add(String.valueOf(v));
            } else if (v == null) {
                sb.append(key).append(" IS NULL");
            } else {
                sb.append(key).append("=?");
                args.add(v instanceof Boolean ? (((Boolean) v) ? "1" : "0") : String.valueOf(v));
            }
        }
        return sb.toString();
    }

    SQLiteDatabase rdb() {
        return mEdmDbHelper.getReadableDatabase();
    }

    SQLiteDatabase wdb() {
        return mEdmDbHelper.getWritableDatabase();
    }

    Cursor query(String table, String[] columns, ContentValues whereCv, String orderBy) {
        List<String> args = new ArrayList<>();
        String where = where(whereCv, args);
        return rdb().query(table, columns, where, args.toArray(new String[0]), null, null, orderBy);
    }

    /** The rows matching where; the caller closes the cursor. */
    public Cursor getCursor(String table, String[] columns, ContentValues where, String orderBy) {
        return query(table, columns, where, orderBy);
    }

    /**
     * Answers -1 both when SQLiteDatabase.insert reports failure and when it throws.
     */
    public long insert(String table, ContentValues values) {
        try {
            return wdb().insert(table, null, values);
        } catch (Exception e) {
            Log.e(TAG, "insert " + table, e);
            return -1;
        }
    }

    /**
     * A thrown error also gives -1, so callers should test for a result above 0 rather than for
     * non-zero.
     */
    public int update(String table, ContentValues values, ContentValues where) {
        List<String> args = new ArrayList<>();
        try {
            return wdb().update(table, values, where(where, args), args.toArray(new String[0]));
        } catch (Exception e) {
            Log.e(TAG, "update " + table, e);
            return -1;
        }
    }

    public int delete(String table, ContentValues where) {
        List<String> args = new ArrayList<>();
        try {
            return wdb().delete(table, where(where, args), args.toArray(new String[0]));
        } catch (Exception e) {
            Log.e(TAG, "delete " + table, e);
            return -1;
        }
    }

    /** Updates the rows matching where, or inserts values plus where when none matches. */
    public boolean put(String table, ContentValues values, ContentValues where) {
        // With a null or empty where there is nothing to match, so put goes straight to insert.
        if (where != null && where.size() > 0) {
            try (Cursor c = query(table, null, where, null)) {
                if (c.getCount() > 0) {
                    // Matching rows that the update then leaves unchanged in count (0 rows) make
                    // put answer false.
                    return update(table, values, where) > 0;
                }
            } catch (Exception e) {
                Log.e(TAG, "put " + table, e);
                return false;
            }
        }
        // The where values are added to the new row so that the same where finds it next time; on
        // a shared key the where value replaces the one in values.
        ContentValues all = new ContentValues(values);
        if (where != null) {
            all.putAll(where);
        }
        return insert(table, all) != -1;
    }
}
