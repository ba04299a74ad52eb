/*
 * Reads and writes enterprise.db rows through the base class's query, insert, update, put and
 * delete. It adds helpers keyed by admin, by column values, or by the admins of one user.
 * Per-admin methods turn an admin uid and container id into a LUID and match it in the adminUid
 * column. The AsUser methods first list every LUID in the ADMIN table, keep those whose uid falls
 * in the user, then filter rows by them. getValuesList and getCount log errors and return empty or
 * 0; the per-admin getInt and getBoolean throw SettingNotFoundException instead.
 */
package com.android.server.enterprise.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.UserHandle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The storage of the enterprise policies: enterprise.db, whose schema (enterprise_db.xml beside this
 * class) it owns. Policy values are kept per admin, in each table's adminUid column; an admin of a
 * container is stored under its LUID (container id in the upper 32 bits, see translateToAdminLUID).
 */
public class EdmStorageProvider extends EdmStorageProviderBase {
    private static final String TAG = "EdmStorageProvider";
    /**
     * The name/value table behind putGenericValue and getGenericValue.
     */
    static final String GENERIC_TABLE = "generic";

    public EdmStorageProvider(Context context) {
        super(context);
    }

    // ---- admin ids -------------------------------------------------------------------------

    public static long translateToAdminLUID(int adminUid, int containerId) {
        // Example: admin uid 10123 in container 2 gives (2 << 32) | 10123 = 8589944715. A zero
        // admin uid, or a container id of 0 or less, keeps the plain uid as the LUID.
        if (adminUid != 0 && containerId > 0) {
            return ((long) containerId << 32) | (adminUid & 0xffffffffL);
        }
        return adminUid;
    }

    public static int getAdminUidFromLUID(long luid) {
        // The mask keeps the low 32 bits: a plain-uid LUID returns the uid itself, and 8589944715
        // returns 10123.
        return (int) (luid & 0xffffffffL);
    }

    public static int getContainerIdFromLUID(long luid) {
        // An unsigned shift, so a plain non-negative uid gives container 0 and 8589944715 gives 2.
        return (int) (luid >>> 32);
    }

    // ---- where clauses ---------------------------------------------------------------------


    private static ContentValues fields(String[] columns, String[] values) {
        ContentValues cv = new ContentValues();
        // values is read at the same index as columns and must be at least as long; null columns
        // give an empty where.
        if (columns != null) {
            for (int i = 0; i < columns.length; i++) {
                cv.put(columns[i], values[i]);
            }
        }
        return cv;
    }

    private static ContentValues cv(Map<String, ?> map) {
        ContentValues cv = new ContentValues();
        if (map != null) {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                // Each value is put in its string form; a null stays null.
                cv.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        return cv;
    }

    private static ContentValues admin(long adminLuid) {
        ContentValues cv = new ContentValues();
        // Put as a long so that a LUID above 32 bits keeps its container part.
        cv.put("adminUid", adminLuid);
        return cv;
    }




    private static ContentValues row(Cursor c) {
        ContentValues cv = new ContentValues();
        // Copies every column of the current row under the cursor's column names.
        DatabaseUtils.cursorRowToContentValues(c, cv);
        return cv;
    }

    // ---- generic rows ----------------------------------------------------------------------

    /** The first row matching where, with the one column; null when none. */
    public ContentValues getValue(String table, String column, ContentValues where) {
        // Only the first row is returned, in whatever order the query yields it; an error inside
        // getValuesList also ends here as null.
        List<ContentValues> list = getValuesList(table, new String[] {column}, where);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<ContentValues> getValues(String table, String[] columns, ContentValues where) {
        return getValuesList(table, columns, where);
    }

    public List<ContentValues> getValuesList(String table, String[] columns, ContentValues where) {
        List<ContentValues> list = new ArrayList<>();
        try (Cursor c = query(table, columns, where, null)) {
            while (c.moveToNext()) {
                list.add(row(c));
            }
        } catch (Exception e) {
            // A failure is logged, and the rows read before it are still returned.
            Log.e(TAG, "getValuesList " + table, e);
        }
        return list;
    }

    public ArrayList<ContentValues> getDataByFields(String table, String[] whereColumns, String[] whereValues, String[] columns) {
        return new ArrayList<>(getValuesList(table, columns, fields(whereColumns, whereValues)));
    }

    public int getCount(String table, ContentValues where) {
        // Counts rows without reading them; an error counts as 0, which putValues reads as an
        // empty table.
        try (Cursor c = query(table, null, where, null)) {
            return c.getCount();
        } catch (Exception e) {
            Log.e(TAG, "getCount " + table, e);
            return 0;
        }
    }



    /** Same as update, with the where given as column names to values. */
    public int update(String table, ContentValues values, Map<String, String> where) {
        ContentValues cv = new ContentValues();
        for (Map.Entry<String, String> e : where.entrySet()) {
            cv.put(e.getKey(), e.getValue());
        }
        return update(table, values, cv);
    }


    public boolean deleteDataByFields(String table, String[] columns, String[] values) {
        // Succeeds when delete reports 0 or more rows, so deleting nothing still returns true.
        return delete(table, fields(columns, values)) >= 0;
    }

    /** Updates the rows matching where, or inserts values plus where when none matches. */
    public boolean putValues(String table, ContentValues values, ContentValues where) {
        return put(table, values, where);
    }

    /**
     * Puts a row: the row with the same primary key is updated, else inserted. A table without a
     * primary key holds one row, which is updated, or inserted when the table is empty.
     */
    public boolean putValues(String table, ContentValues values) {
        ContentValues key = new ContentValues();
        try (Cursor c = rdb().rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                String column = c.getString(c.getColumnIndexOrThrow("name"));
                if (c.getInt(c.getColumnIndexOrThrow("pk")) > 0 && values.containsKey(column)) {
                    key.put(column, values.getAsString(column));
                }
            }
        }
        // With no usable key and rows present, every row is updated, so the table is handled as a
        // single-row table.
        if (key.size() == 0 && getCount(table, null) > 0) {
            return update(table, values, (ContentValues) null) > 0;
        }
        // A keyless empty table gets an insert; otherwise put updates the row matching the key or
        // inserts one. Example: values {id=5, x=1} with primary key id update or insert the row
        // where id is 5.
        return key.size() == 0 ? insert(table, values) != -1 : put(table, values, key);
    }


    /** Inserts a row, unless an equal row is there already. */
    public boolean putValuesNoUpdate(String table, ContentValues values) {
        // The whole values set is the where, so only a row equal in every given column counts as
        // present; in that case nothing is written and true is returned.
        if (getCount(table, values) > 0) {
            return true;
        }
        return insert(table, values) != -1;
    }

    public boolean putDataByFields(String table, String[] columns, String[] values, ContentValues cv) {
        return putValues(table, cv, fields(columns, values));
    }

    public int removeByFields(String table, Map<String, ?> where) {
        ContentValues cv = new ContentValues();
        for (Map.Entry<String, ?> e : where.entrySet()) {
            cv.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
        }
        return delete(table, cv);
    }

    /** Deletes the rows matching where whose admin lives in the given user. */
    public int removeByFieldsAsUser(String table, int containerId, Map<String, ?> where, int userId) {
        List<String> args = new ArrayList<>();
        try {
            // selectionAsUser fills args in the order of its placeholders; -1 marks a failed
            // delete.
            return wdb().delete(table, selectionAsUser(where, containerId, userId, args), args.toArray(new String[0]));
        } catch (RuntimeException e) {
            Log.e(TAG, "removeByFieldsAsUser " + table, e);
            return -1;
        }
    }

    /** where, and an admin (adminUid) of the user (and of the container, when one is given). */
    private String selectionAsUser(Map<String, ?> where, int containerId, int userId, List<String> args) {
        // The where clause is built before the admin LUIDs are added to args, which matches its
        // place ahead of the IN list in the returned string.
        String w = where(cv(where), args);
        StringBuilder in = new StringBuilder();
        for (long luid : getAdminLUidListAsUser(userId)) {
            // A container id above 0 keeps only that container's admins; 0 or less keeps every
            // admin of the user.
            if (containerId > 0 && getContainerIdFromLUID(luid) != containerId) {
                continue;
            }
            in.append(in.length() > 0 ? "," : "").append('?');
            args.add(String.valueOf(luid));
        }
        // When the user has no admin the list is empty, and SQLite's IN () then matches no row.
        return (w != null ? "(" + w + ") AND " : "") + "adminUid IN (" + in + ")";
    }

    public boolean removeByAdminAndField(String table, int adminUid, String column, String value) {
        ContentValues cv = admin(adminUid);
        cv.put(column, value);
        // Unlike deleteDataByFields, this needs at least one deleted row to return true; the admin
        // uid is used as the LUID directly.
        return delete(table, cv) > 0;
    }

    /** The admin whose row holds value in column, or -1. */
    public int getAdminByField(String table, String column, String value) {
        ContentValues cv = new ContentValues();
        cv.put(column, value);
        ContentValues v = getValue(table, "adminUid", cv);
        // The stored LUID is cut to its admin uid, so any container part is dropped.
        return v == null || v.getAsLong("adminUid") == null ? -1 : getAdminUidFromLUID(v.getAsLong("adminUid"));
    }

    // ---- one value of one admin ------------------------------------------------------------

    private Object getObject(long adminLuid, String table, String column) throws SettingNotFoundException {
        try (Cursor c = query(table, new String[] {column}, admin(adminLuid), null)) {
            // A NULL value is handled like a missing row: both end in SettingNotFoundException.
            if (c.moveToFirst() && !c.isNull(0)) {
                // The storage type sets the Java type: Long, byte[], or String for text and reals.
                switch (c.getType(0)) {
                    case Cursor.FIELD_TYPE_INTEGER: return c.getLong(0);
                    case Cursor.FIELD_TYPE_BLOB: return c.getBlob(0);
                    default: return c.getString(0);
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "get " + table + "." + column, e);
        }
        // Reached when there is no row, the value is NULL, or an error was logged.
        throw new SettingNotFoundException(table + "." + column + " of " + adminLuid);
    }

    private boolean putObject(long adminLuid, String table, String column, ContentValues values) {
        return putValues(table, values, admin(adminLuid));
    }

    public int getInt(int adminUid, String table, String column) throws SettingNotFoundException {
        return getInt(adminUid, 0, table, column);
    }

    public int getInt(int adminUid, int containerId, String table, String column) throws SettingNotFoundException {
        Object v = getObject(translateToAdminLUID(adminUid, containerId), table, column);
        // Integers that come back as Long are narrowed; text is parsed, so a non-numeric value
        // throws NumberFormatException.
        return v instanceof Long ? ((Long) v).intValue() : Integer.parseInt(v.toString());
    }

    public boolean getBoolean(int adminUid, String table, String column) throws SettingNotFoundException {
        // The admin uid is widened to a LUID with no container part.
        Object v = getObject(adminUid, table, column);
        // Example: the stored number 1, "TRUE" or "1" give true; 0, "false" or "yes" give false.
        return v instanceof Long ? (Long) v != 0 : "true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString());
    }

    public String getString(int adminUid, String table, String column) {
        return getString(adminUid, 0, table, column);
    }

    public String getString(int adminUid, int containerId, String table, String column) {
        try {
            // A missing value gives null instead of an exception; a number comes back in its
            // decimal form.
            return String.valueOf(getObject(translateToAdminLUID(adminUid, containerId), table, column));
        } catch (SettingNotFoundException e) {
            return null;
        }
    }

    /** The int column of the first row matching where; -1 when there is none. */
    public int getInt(String table, String column, ContentValues where) {
        ContentValues v = getValue(table, column, where);
        // A NULL value also gives -1.
        return v == null || v.getAsInteger(column) == null ? -1 : v.getAsInteger(column);
    }

    /** The boolean column of the first row matching where; false when none. */
    public boolean getBoolean(String table, String column, ContentValues where) {
        String v = getString(table, column, where);
        // Only "1" or "true" in any case count; a missing row gives null and so false.
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    /** The column of the first row matching where; null when none. */
    public String getString(String table, String column, ContentValues where) {
        ContentValues v = getValue(table, column, where);
        return v == null ? null : v.getAsString(column);
    }

    /** The resultColumn of the first row whose column holds value; null when none. */
    public String getString(String table, String column, String value, String resultColumn) {
        ContentValues where = new ContentValues();
        where.put(column, value);
        ContentValues v = getValue(table, resultColumn, where);
        return v == null ? null : v.getAsString(resultColumn);
    }

    public byte[] getBlob(int adminUid, String table, String column) {
        try {
            Object v = getObject(adminUid, table, column);
            // A value stored as text or as a number gives null, the same as a missing one.
            return v instanceof byte[] ? (byte[]) v : null;
        } catch (SettingNotFoundException e) {
            return null;
        }
    }

    public boolean putInt(int adminUid, String table, String column, int value) {
        return putInt(adminUid, 0, table, column, value);
    }

    public boolean putInt(int adminUid, int containerId, String table, String column, int value) {
        ContentValues cv = new ContentValues();
        cv.put(column, value);
        // putValues with the admin where updates this admin's row or inserts a new one that
        // carries adminUid.
        return putObject(translateToAdminLUID(adminUid, containerId), table, column, cv);
    }

    public boolean putBoolean(int adminUid, String table, String column, boolean value) {
        return putBoolean(adminUid, 0, table, column, value);
    }

    public boolean putBoolean(int adminUid, int containerId, String table, String column, boolean value) {
        ContentValues cv = new ContentValues();
        cv.put(column, value);
        return putObject(translateToAdminLUID(adminUid, containerId), table, column, cv);
    }

    public boolean putString(int adminUid, String table, String column, String value) {
        ContentValues cv = new ContentValues();
        cv.put(column, value);
        // No container variant: the plain uid is used as the LUID.
        return putObject(adminUid, table, column, cv);
    }

    public boolean updateBlob(int adminUid, String table, String column, byte[] value) {
        ContentValues cv = new ContentValues();
        cv.put(column, value);
        return putObject(adminUid, table, column, cv);
    }

    // ---- one column of many rows -----------------------------------------------------------

    private List<String> getColumn(String table, String column, ContentValues where) {
        List<String> list = new ArrayList<>();
        for (ContentValues cv : getValuesList(table, new String[] {column}, where)) {
            list.add(cv.getAsString(column));
        }
        return list;
    }

    public ArrayList<Integer> getIntList(String table, String column) {
        return getIntList(table, column, null);
    }

    public ArrayList<Integer> getIntList(String table, String column, ContentValues where) {
        ArrayList<Integer> list = new ArrayList<>();
        for (String s : getColumn(table, column, where)) {
            if (s != null) {
                // Parsed as a long and then narrowed, so a LUID column yields its admin uid:
                // "8589944715" gives 10123.
                list.add((int) Long.parseLong(s));
            }
        }
        return list;
    }

    public ArrayList<Long> getLongList(String table, String column, ContentValues where) {
        ArrayList<Long> list = new ArrayList<>();
        for (String s : getColumn(table, column, where)) {
            if (s != null) {
                list.add(Long.parseLong(s));
            }
        }
        return list;
    }

    public ArrayList<String> getStringList(String table, String column, ContentValues where) {
        return new ArrayList<>(getColumn(table, column, where));
    }

    /** The column's values of the admins in the given user (and container, when one is given). */
    public ArrayList<Integer> getIntListAsUser(int containerId, String table, String column, int userId) {
        ArrayList<Integer> list = new ArrayList<>();
        // Each admin is read on its own through getInt, which rebuilds the LUID from its two
        // parts.
        for (long luid : getAdminLUidListAsUser(userId)) {
            if (containerId > 0 && getContainerIdFromLUID(luid) != containerId) {
                continue;
            }
            try {
                // An admin without a value is skipped, so the list can be shorter than the admin
                // list.
                list.add(getInt(getAdminUidFromLUID(luid), getContainerIdFromLUID(luid), table, column));
            } catch (SettingNotFoundException e) {
                // this admin has no value
            }
        }
        return list;
    }

    public ArrayList<Boolean> getBooleanListAsUser(int containerId, String table, String column, int userId) {
        ArrayList<Boolean> list = new ArrayList<>();
        for (Integer v : getIntListAsUser(containerId, table, column, userId)) {
            // Any non-zero value counts as true.
            list.add(v != 0);
        }
        return list;
    }

    /** The rows of the admins in the given user matching where; the caller closes the cursor. */
    public Cursor getStringListAsUser(String table, int containerId, String[] columns, Map<String, ?> where,
            String orderBy, int userId) {
        List<String> args = new ArrayList<>();
        String sel = selectionAsUser(where, containerId, userId, args);
        // Placeholders and args both come from selectionAsUser, so the where values and the LUIDs
        // bind in order.
        return rdb().query(table, columns, sel, args.toArray(new String[0]), null, null, orderBy);
    }

    // ---- admins and containers -------------------------------------------------------------

    public ArrayList<Long> getAdminLUidList() {
        // The LUID of every admin in the ADMIN table, container admins included.
        return getLongList("ADMIN", "adminUid", null);
    }

    /** The admins (LUIDs) whose uid lies in the given user. */
    public ArrayList<Long> getAdminLUidListAsUser(int userId) {
        ArrayList<Long> list = new ArrayList<>();
        for (long luid : getAdminLUidList()) {
            // Only the low 32-bit uid decides the user, so a container admin is kept when its uid
            // lies in the user.
            if (UserHandle.getUserId(getAdminUidFromLUID(luid)) == userId) {
                list.add(luid);
            }
        }
        return list;
    }

    /** A where clause (a key with the value "#SelectClause#") that keeps the admins of the given container and user. */
    public static String getAdminLUIDWhereIn(int containerId, int userId) {
        // Example: container 2 and user 10 keep ADMIN rows with containerID 2 whose masked uid,
        // divided by PER_USER_RANGE in integer division, is 10. Both ints are concatenated into
        // the SQL rather than bound.
        return "adminUid IN (SELECT adminUid FROM ADMIN WHERE containerID=" + containerId
                + " AND (adminUid & 4294967295) / " + UserHandle.PER_USER_RANGE + "=" + userId + ")";
    }

    public String getPackageNameForUid(int adminUid) {
        // The uid is matched directly as the adminUid value, so only an admin row stored under a
        // plain uid is found.
        ContentValues v = getValue("ADMIN", "adminName", admin(adminUid));
        return v == null ? null : v.getAsString("adminName");
    }

    /** The uid of the admin that owns the given container, or -1. */
    public int getContainerOwnerUid(int containerId) {
        ContentValues cv = new ContentValues();
        cv.put("containerID", containerId);
        // Gives the first matching row's admin, with its container part removed.
        ContentValues v = getValue("CONTAINER", "adminUid", cv);
        return v == null || v.getAsLong("adminUid") == null ? -1 : getAdminUidFromLUID(v.getAsLong("adminUid"));
    }

    /** The uid of the admin that created the given user (a multi-user container), or -1. */
    public int getMUMContainerOwnerUid(int userId) {
        ContentValues cv = new ContentValues();
        cv.put("containerID", userId);
        // The same lookup as getContainerOwnerUid, done on the MUMCONTAINER table with the user id
        // as containerID.
        ContentValues v = getValue("MUMCONTAINER", "adminUid", cv);
        return v == null || v.getAsLong("adminUid") == null ? -1 : getAdminUidFromLUID(v.getAsLong("adminUid"));
    }

    // ---- generic values --------------------------------------------------------------------

    public boolean putGenericValue(String name, String value) {
        ContentValues where = new ContentValues();
        where.put("name", name);
        ContentValues cv = new ContentValues();
        cv.put("value", value);
        // Keyed by name: an existing name has its value replaced, and a new name is inserted
        // together with its value.
        return putValues(GENERIC_TABLE, cv, where);
    }

    public String getGenericValue(String name) {
        ContentValues where = new ContentValues();
        where.put("name", name);
        ContentValues v = getValue(GENERIC_TABLE, "value", where);
        return v == null ? null : v.getAsString("value");
    }
}
