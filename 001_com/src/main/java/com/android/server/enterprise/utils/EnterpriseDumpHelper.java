package com.android.server.enterprise.utils;

import android.content.ContentValues;
import android.content.Context;

import com.android.server.enterprise.storage.EdmStorageProvider;

import java.io.PrintWriter;

/** Prints a policy's rows of enterprise.db for dumpsys. */
public class EnterpriseDumpHelper {
    private final EdmStorageProvider mStorage;

    public EnterpriseDumpHelper(Context context) {
        mStorage = new EdmStorageProvider(context);
    }

    /** Prints each row of the table with the admin it belongs to and the given columns. */
    public void dumpTable(PrintWriter pw, String table, String[] columns) {
        String[] withAdmin = new String[columns.length + 1];
        withAdmin[0] = "adminUid";
        System.arraycopy(columns, 0, withAdmin, 1, columns.length);
        pw.println(table + ":");
        for (ContentValues row : mStorage.getValuesList(table, withAdmin, null)) {
            StringBuilder line = new StringBuilder("  ");
            for (String column : withAdmin) {
                line.append(column).append('=').append(row.get(column)).append(' ');
            }
            pw.println(line.toString().trim());
        }
    }
}
