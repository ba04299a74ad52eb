/*
 * Stores Knox VPN data in a SQLite database whose tables come from an XML schema resource, and
 * offers generic insert, query, update, delete and upsert calls keyed by column-name/value arrays.
 * When the database is created or upgraded, each schema table is created if it is missing, or
 * given any missing columns if it exists. Foreign keys are switched on in onConfigure so that the
 * cascading foreign key written by createTable takes effect. The row methods build "field=? AND
 * ..." clauses from the arrays, so whereValues must line up one-to-one with whereFields.
 * putDataByFields merges containerID into adminUid before writing.
 */
package com.android.server.enterprise.vpn.knoxvpn.storage;

import android.os.Build;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Debug;
import android.util.Log;

import com.android.server.enterprise.storage.Column;
import com.android.server.enterprise.storage.Table;
import com.android.server.enterprise.storage.TableCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class VpnStorageHelper extends SQLiteOpenHelper {
    /**
     * Turns on debug logging and also decides downgrade handling in onDowngrade.
     */
    private static final boolean DBG = Build.IS_DEBUGGABLE;
    private static final String TAG = "KnoxVpn.StorageHelper";
    /** The knox VPN tables (the schema resource beside this class). */
    private static final String SCHEMA = "/com/android/server/enterprise/vpn/knoxvpn/storage/knox_vpn_db.xml";
    private Context mContext = null;

    public VpnStorageHelper(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
        this.mContext = context;
    }

    /**
     * Runs on every open, before onCreate/onUpgrade. If enabling foreign keys fails, the error is
     * only logged and the database opens without them, so the ON DELETE/UPDATE CASCADE clauses
     * from createTable would not fire.
     */
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        try {
            db.setForeignKeyConstraintsEnabled(true);
        } catch (Exception ex) {
            Log.w(TAG, "Foreign Key Config failed", ex);
        }
    }

    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate is called ..");
        doTablesCreationOrUpdate(db);
    }

    /**
     * Upgrades reuse the create path: tables and columns are only added, never dropped or changed,
     * so the same code serves any old version.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (DBG) {
            Log.d(TAG, "onUpgrade from : " + oldVersion + " to : " + newVersion);
        }
        doTablesCreationOrUpdate(db);
    }

    /**
     * The SQLiteOpenHelper default throws on a downgrade; here that only happens on non-debuggable
     * builds, while debuggable builds accept the lower version and keep the schema as it is.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (!DBG) {
            super.onDowngrade(db, oldVersion, newVersion);
        }
    }

    public void doTablesCreationOrUpdate(SQLiteDatabase db) {
        if (DBG) {
            Log.d(TAG, "doTableCreationOrUpdate Starting + " + System.currentTimeMillis());
        }
        try {
            // Creates each missing table, or adds missing columns to an existing one
            new TableCallback() {
                public void onTableFound(Table table) {
                    String tableName = null;
                    try {
                        tableName = table.mTableName;
                        if (VpnStorageHelper.isTableExists(db, tableName)) {
                            // preTableUpdate always returns false, so the missing-column step
                            // always runs for an existing table.
                            if (!VpnStorageHelper.preTableUpdate(db, table)) {
                                ArrayList<Column> missingColumns = VpnStorageHelper.getMissingColumns(db, tableName, table);
                                Iterator<Column> iterator = missingColumns.iterator();
                                while (iterator.hasNext()) {
                                    // SQLite's ADD COLUMN appends one column per statement, so
                                    // each missing column gets its own ALTER TABLE.
                                    db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s;", new Object[]{tableName, iterator.next().getSQLDeclaration()}));
                                }
                                if (VpnStorageHelper.DBG) {
                                    Log.d(VpnStorageHelper.TAG, String.format("onTableFound Altered Table %s with Columns %d", new Object[]{tableName, Integer.valueOf(missingColumns.size())}));
                                }
                            }
                            return;
                        }
                        VpnStorageHelper.preTableCreate(db, table);
                        VpnStorageHelper.createTable(db, table);
                        VpnStorageHelper.postTableCreate(db, table);
                    } catch (Exception ex) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("Table ");
                        stringBuilder.append(tableName);
                        stringBuilder.append(" creation/update EX:");
                        Log.w(VpnStorageHelper.TAG, stringBuilder.toString(), ex);
                    }
                }
            }.readSchema(SCHEMA);
        } catch (Exception ex) {
            Log.w(TAG, "doTableCreationOrUpdate EX:", ex);
        }
        if (DBG) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("doTableCreationOrUpdate Done + ");
            stringBuilder.append(System.currentTimeMillis());
            Log.d(TAG, stringBuilder.toString());
        }
    }

    /**
     * Checks for a table by running a query that can never return rows; any SQL error, such as "no
     * such table", yields false. A null database, a null name or a name that is blank after
     * trimming also yields false.
     */
    private static boolean isTableExists(SQLiteDatabase db, String tableName) {
        boolean ret = false;
        if (db == null || tableName == null) {
            return false;
        }
        String table = tableName.trim();
        if (table.length() > 0) {
            try {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("SELECT 1 FROM ");
                stringBuilder.append(table);
                stringBuilder.append(" WHERE 1=0");
                db.execSQL(stringBuilder.toString());
                ret = true;
            } catch (Exception ex) {
                return false;
            }
        }
        return ret;
    }

    /**
     * Column names come from the cursor's metadata, which is filled even when the table has no
     * rows, so LIMIT 1 is enough. Table.getMissingColumns compares them with the schema's columns.
     */
    private static ArrayList<Column> getMissingColumns(SQLiteDatabase db, String tableName, Table table) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT * FROM ");
        stringBuilder.append(tableName);
        stringBuilder.append(" LIMIT 1");
        Cursor cursor = db.rawQuery(stringBuilder.toString(), null);
        ArrayList<Column> missingColumns = table.getMissingColumns(Arrays.asList(cursor.getColumnNames()));
        cursor.close();
        return missingColumns;
    }

    private static void createTable(SQLiteDatabase db, Table table) {
        // The statement is built in pieces and closed after the optional clauses, e.g. "CREATE
        // TABLE t (<columns>, PRIMARY KEY (<keys>), FOREIGN KEY (...) REFERENCES ...);".
        String sql = String.format("CREATE TABLE %s (%s", new Object[]{table.mTableName, table.buildTableColumns()});
        String primaryKeys = table.buildPrimaryKeys();
        if (primaryKeys != null) {
            sql = String.format("%s, PRIMARY KEY (%s)", new Object[]{sql, primaryKeys});
        }
        // The foreign key clause is added only when the referenced table, the referenced key and
        // the local key name are all set.
        if (table.mForeignReferTable != null && table.mForeignReferKey != null && table.mForeignKeyName != null) {
            sql = String.format("%s, FOREIGN KEY (%s) REFERENCES %s(%s) ON DELETE CASCADE ON UPDATE CASCADE", new Object[]{sql, table.mForeignKeyName, table.mForeignReferTable, table.mForeignReferKey});
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(sql);
        stringBuilder.append(");");
        db.execSQL(stringBuilder.toString());
        if (DBG) {
            Log.d(TAG, String.format("onTableFound Created Table %s with Columns %d", new Object[]{table.mTableName, Integer.valueOf(table.mColumns.size())}));
        }
    }

    private static void preTableCreate(SQLiteDatabase db, Table table) {
    }

    private static void postTableCreate(SQLiteDatabase db, Table table) {
    }

    private static boolean preTableUpdate(SQLiteDatabase db, Table table) {
        return false;
    }

    // Puts the container id into the upper 32 bits of the admin uid
    static long translateToAdminLUID(long adminUid, long containerId) {
        if (adminUid != 0 && containerId > 0) {
            return (containerId << 32) | adminUid;
        }
        return adminUid;
    }

    /**
     * Changes the caller's ContentValues in place: when both keys are present and readable as
     * integers, containerID is removed and adminUid is replaced by the combined long. Otherwise
     * the values are left as they are.
     */
    private void convertAdminIdToLUID(ContentValues value) {
        boolean containIdentifier = value.containsKey("containerID");
        if (value.containsKey("adminUid") && containIdentifier && value.getAsInteger("containerID") != null && value.getAsInteger("adminUid") != null) {
            int containerId = value.getAsInteger("containerID").intValue();
            int rawUid = value.getAsInteger("adminUid").intValue();
            value.remove("containerID");
            value.remove("adminUid");
            value.put("adminUid", Long.valueOf(translateToAdminLUID((long) rawUid, (long) containerId)));
        }
    }

    /**
     * Writes the values as given, without the adminUid conversion done by putDataByFields. Returns
     * true only when SQLite reports a row id rather than -1. Any exception is logged and reported
     * as false.
     */
    public boolean insert(String tableName, ContentValues values) {
        boolean inserted = false;
        try {
            if (getWritableDatabase().insert(tableName, null, values) != -1) {
                inserted = true;
            }
            return inserted;
        } catch (Exception e) {
            Log.w(TAG, "insert operation failed");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns every matching row as a ContentValues, with each column read through getString, so
     * values come back as strings. If either where array is null, no filter is applied and all
     * rows are read. Errors are logged and whatever rows were already collected are returned.
     */
    public ArrayList<ContentValues> getDataByFields(String tableName, String[] whereFields, String[] whereValues, String[] items) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<ContentValues> data = new ArrayList<>();
        String whereStatement = null;
        String[] values = null;
        Cursor cursor = null;
        try {
            if (whereFields != null && whereValues != null) {
                StringBuffer where = new StringBuffer();
                for (String entry : whereFields) {
                    where.append(entry + "= ? AND ");
                }
                // Drops the trailing " AND ": for fields {a, b}, "a= ? AND b= ? AND " becomes "a=
                // ? AND b= ?".
                whereStatement = where.substring(0, where.lastIndexOf(" AND "));
                values = whereValues;
            }
            cursor = db.query(tableName, items, whereStatement, values, null, null, null);
            if (cursor != null) {
                int i = 0;
                while (cursor.moveToNext()) {
                    data.add(new ContentValues());
                    for (int j = 0; j < cursor.getColumnCount(); j++) {
                        data.get(i).put(cursor.getColumnName(j), cursor.getString(j));
                    }
                    i++;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "could not execute getDataByFields");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Same clause building as getDataByFields. With either where array null, every row in the
     * table is deleted. Returns true only if at least one row was removed.
     */
    public boolean deleteDataByFields(String tableName, String[] whereFields, String[] whereValues) {
        String whereStatement = null;
        String[] values = null;
        try {
            if (whereFields != null && whereValues != null) {
                StringBuffer where = new StringBuffer();
                for (String entry : whereFields) {
                    where.append(entry + "= ? AND ");
                }
                whereStatement = where.substring(0, where.lastIndexOf(" AND "));
                values = whereValues;
            }
            if (getWritableDatabase().delete(tableName, whereStatement, values) > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.w(TAG, "could not execute deleteDataByFields");
            return false;
        }
    }

    /**
     * whereFields must be non-null; a null array ends in the catch and returns false. An empty
     * array leaves the clause null, so every row is deleted. Fields are joined as "a=? AND b=?".
     */
    public boolean delete(String tableName, String[] whereFields, String[] whereValues) {
        boolean deleted = false;
        try {
            SQLiteDatabase db = getWritableDatabase();
            StringBuilder where = null;
            for (int i = 0; i < whereFields.length; i++) {
                if (where == null) {
                    where = new StringBuilder();
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(whereFields[i]);
                    stringBuilder.append("=?");
                    where.append(stringBuilder.toString());
                } else {
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(" AND ");
                    stringBuilder2.append(whereFields[i]);
                    stringBuilder2.append("=?");
                    where.append(stringBuilder2.toString());
                }
            }
            if (db.delete(tableName, where != null ? where.toString() : null, whereValues) > 0) {
                deleted = true;
            }
            return deleted;
        } catch (Exception e) {
            Log.w(TAG, "delete operation failed");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same clause rules as delete: whereFields must be non-null, and an empty array updates every
     * row. Returns true only when at least one row changed.
     */
    public boolean update(String tableName, ContentValues values, String[] whereFields, String[] whereValues) {
        boolean updated = false;
        try {
            SQLiteDatabase db = getWritableDatabase();
            StringBuilder where = null;
            for (int i = 0; i < whereFields.length; i++) {
                if (where == null) {
                    where = new StringBuilder();
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(whereFields[i]);
                    stringBuilder.append("=?");
                    where.append(stringBuilder.toString());
                } else {
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(" AND ");
                    stringBuilder2.append(whereFields[i]);
                    stringBuilder2.append("=?");
                    where.append(stringBuilder2.toString());
                }
            }
            if (db.update(tableName, values, where != null ? where.toString() : null, whereValues) > 0) {
                updated = true;
            }
            return updated;
        } catch (Exception e) {
            Log.w(TAG, "update operation failed");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The query overloads synchronize on this helper and hand back an open Cursor, which the
     * caller must close.
     */
    public Cursor query(String tableName) {
        Cursor query;
        synchronized (this) {
            query = query(tableName, null, null, null);
        }
        return query;
    }

    public Cursor query(String tableName, String[] columns) {
        Cursor query;
        synchronized (this) {
            query = query(tableName, columns, null, null);
        }
        return query;
    }

    /**
     * A null whereFields means no filter. If the query throws, the error is logged and null is
     * returned, so callers must check for null.
     */
    public Cursor query(String tableName, String[] columns, String[] whereFields, String[] whereValues) {
        Cursor cursor;
        synchronized (this) {
            Cursor cursor2 = null;
            try {
                SQLiteDatabase db = getReadableDatabase();
                StringBuilder where = null;
                if (whereFields != null) {
                    for (int i = 0; i < whereFields.length; i++) {
                        if (where == null) {
                            where = new StringBuilder();
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append(whereFields[i]);
                            stringBuilder.append("=?");
                            where.append(stringBuilder.toString());
                        } else {
                            StringBuilder stringBuilder2 = new StringBuilder();
                            stringBuilder2.append(" AND ");
                            stringBuilder2.append(whereFields[i]);
                            stringBuilder2.append("=?");
                            where.append(stringBuilder2.toString());
                        }
                    }
                }
                cursor = db.query(tableName, columns, where != null ? where.toString() : null, whereValues, null, null, null, null);
            } catch (Exception ex) {
                Log.e(TAG, "Failed on query");
                cursor = cursor2;
                if (cursor2 != null) {
                    cursor2.close();
                    cursor = null;
                    ex.printStackTrace();
                }
            }
        }
        return cursor;
    }

    /**
     * Works as an upsert. The adminUid/containerID merge happens first, so both the update and any
     * insert use the converted values. With either where array null, the row is always inserted.
     */
    public boolean putDataByFields(String tableName, String[] whereFields, String[] whereValues, ContentValues itemValues) {
        StringBuffer where;
        try {
            SQLiteDatabase db = getWritableDatabase();
            convertAdminIdToLUID(itemValues);
            long newRow;
            if (whereFields == null || whereValues == null) {
                newRow = db.insert(tableName, null, itemValues);
                if (newRow != -1) {
                    return true;
                }
                return false;
            }
            where = new StringBuffer();
            int fieldsLength = whereFields.length;
            for (int index = 0; index < fieldsLength; index++) {
                where.append(whereFields[index] + "= ? AND ");
            }
            // Tries to update the matching rows first. Only when no row matched does it insert a
            // new row with the same values. For fields {a, b}, the clause is "a= ? AND b= ?".
            if (db.update(tableName, itemValues, where.substring(0, where.lastIndexOf(" AND ")), whereValues) > 0) {
                return true;
            }
            newRow = db.insert(tableName, null, itemValues);
            if (newRow != -1) {
                return true;
            }
            return false;
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("could not execute putDataByFields");
            stringBuilder.append(e);
            // Logs the exception by appending it to the message text.
            Log.e(TAG, stringBuilder.toString());
            return false;
        }
    }
}
