package com.android.server.enterprise.storage;

/** One column of a table in a schema read by TableCallback. */
public class Column {
    public final String mName;
    public final String mType;
    public final String mDefault;
    public final boolean mPrimaryKey;

    public Column(String name, String type, String defaultValue, boolean primaryKey) {
        mName = name;
        mType = type == null ? "TEXT" : type;
        mDefault = defaultValue;
        mPrimaryKey = primaryKey;
    }

    /** The column as CREATE TABLE / ALTER TABLE ADD COLUMN declare it. */
    public String getSQLDeclaration() {
        String sql = mName + " " + mType;
        if (mDefault != null) {
            sql += " DEFAULT " + (mType.startsWith("INT") ? mDefault : "'" + mDefault.replace("'", "''") + "'");
        }
        return sql;
    }
}
