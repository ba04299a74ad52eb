/*
 * Opens the legacy container database as a process-wide singleton and creates it on first use.
 * onCreate lays out its three tables; with version 1 and an empty onUpgrade, the schema stays as
 * it was first created.
 */
package com.android.server.enterprise.storage;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The legacy container database (program.root/data/system/container/databases/container.db, beside
 * the old password database): the container packages, the containers' state and the certificates
 * of their packages, with the columns ContainerStorageProvider reads.
 */
public class ContainerStorageHelper extends SQLiteOpenHelper {
    private static ContainerStorageHelper sInstance;

    private ContainerStorageHelper(Context context, DatabaseErrorHandler errorHandler) {
        // When the program.root property is unset the prefix is empty, and the path is absolute
        // under /data/system/container/databases.
        super(context, System.getProperty("program.root", "") + "/data/system/container/databases/" + ContainerDBConstants.DATABASE_NAME,
                null, 1, errorHandler);
    }

    /**
     * Only the first call's context and error handler are used; later calls ignore their
     * arguments.
     */
    public static synchronized ContainerStorageHelper getInstance(Context context, DatabaseErrorHandler errorHandler) {
        if (sInstance == null) {
            sInstance = new ContainerStorageHelper(context, errorHandler);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per container package: the container, its admin uid, the package, its original
        // signature, its installation source and its app uid.
        db.execSQL("CREATE TABLE " + ContainerDBConstants.CONTAINER_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "containerid INTEGER, admin_uid INTEGER, packages TEXT, original_signature TEXT, installation_source TEXT, "
                + "app_uid INTEGER)");
        // One row per container, with its active state, password, lock and type settings and the
        // recorded firmware version.
        db.execSQL("CREATE TABLE " + ContainerDBConstants.CONTAINER_TABLE_ACTIVESTATUS_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "containerid INTEGER, activestatus INTEGER, password TEXT, passwordstatus INTEGER, email TEXT, name TEXT, "
                + "securitytext TEXT, securityicon TEXT, androidid TEXT, failedpasswordattempts INTEGER, locktype INTEGER, "
                + "containertype INTEGER, containerLockOnScreenLock INTEGER, containerPwdVerfyOnModeChange INTEGER, "
                + "deviceFirmwareVersion TEXT)");
        // For each container package, its original signature and the time a new one was created.
        db.execSQL("CREATE TABLE " + ContainerDBConstants.CERTIFICATE_MANAGER_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "containerid INTEGER, packages TEXT, orig_signature TEXT, new_signature_creationtime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
