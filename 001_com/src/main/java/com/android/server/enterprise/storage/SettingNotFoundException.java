package com.android.server.enterprise.storage;

/** Thrown when enterprise.db holds no value for the asked admin, table and column. */
public class SettingNotFoundException extends Exception {
    public SettingNotFoundException(String msg) {
        super(msg);
    }
}
