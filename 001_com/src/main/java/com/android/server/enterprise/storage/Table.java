package com.android.server.enterprise.storage;

import java.util.ArrayList;
import java.util.List;

/** One table of a schema read by TableCallback. */
public class Table {
    public final String mTableName;
    public final ArrayList<Column> mColumns = new ArrayList<>();
    public String mForeignKeyName;
    public String mForeignReferTable;
    public String mForeignReferKey;

    public Table(String tableName) {
        mTableName = tableName;
    }

    /** The column declarations, comma separated. */
    public String buildTableColumns() {
        StringBuilder sb = new StringBuilder();
        for (Column column : mColumns) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(column.getSQLDeclaration());
        }
        return sb.toString();
    }

    /** The primary key columns, comma separated, or null when the table has none. */
    public String buildPrimaryKeys() {
        StringBuilder sb = new StringBuilder();
        for (Column column : mColumns) {
            if (column.mPrimaryKey) {
                sb.append(sb.length() > 0 ? ", " : "").append(column.mName);
            }
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    /** The columns of this table that are not among the given existing column names. */
    public ArrayList<Column> getMissingColumns(List<String> existing) {
        ArrayList<Column> missing = new ArrayList<>();
        for (Column column : mColumns) {
            if (!existing.contains(column.mName)) {
                missing.add(column);
            }
        }
        return missing;
    }
}
