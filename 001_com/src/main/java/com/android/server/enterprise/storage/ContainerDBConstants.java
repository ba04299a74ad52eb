/*
 * Names the legacy container database and its tables, for ContainerStorageHelper and for clients
 * that reach the container table through a content URI.
 */
package com.android.server.enterprise.storage;

import android.net.Uri;

/** The legacy (knox 1) container database: its authority, tables and the container table's address. */
public final class ContainerDBConstants {
    public static final String AUTHORITY = "com.sec.knox.containeragent.provider";
    public static final String DATABASE_NAME = "container.db";
    public static final String CONTAINER_TABLE_NAME = "container";
    public static final String CONTAINER_TABLE_ACTIVESTATUS_NAME = "containeractivestatus";
    public static final String CERTIFICATE_MANAGER_TABLE_NAME = "certificatemanager";
    public static final Uri CONTAINER_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CONTAINER_TABLE_NAME);

    private ContainerDBConstants() {
    }
}
