/*
 * Shared string and integer constants naming the bridged data providers, message codes and
 * preference keys.
 */
package com.android.server.bridge.util;

public class BridgeConstants {

    public static final String SHORTCUTS_PROVIDER = "RemoteShortcuts";

    /**
     * DbObserver compares provider names against these with equals, so the exact spelling matters.
     */
    public static final String CONTACTS_STR = "Contacts";
    public static final String CALENDAR_STR = "Calendar";
    public static final String NOTIFICATIONS_STR = "Notifications";
    public static final String CLIPBOARD_STR = "Clipboard";
    public static final String CALLLOG_STR = "CallLog";
    public static final String BOOKMARKS_STR = "Bookmarks";

    /**
     * Numeric counterparts of the register-callback and provider names; the values 1 to 3 must
     * stay distinct.
     */
    public static final int REGISTERCALLBACK = 1;
    public static final int CONTACTS = 2;
    public static final int CALENDAR = 3;

    public static final String ALL_PROVIDERS = "ALL_PROVIDERS";

    public static final String FIRST_TIME_EXEC = "FIRST_TIME";
    /**
     * Holds the same value as CONTACTS_STR, so either constant matches the same provider name.
     */
    public static final String CONTACTS_PROVIDER = "Contacts";

    /**
     * DO NOT remove or change the value for any PREF_*
     */
    protected static String PREF_NAME = "DB_BRIDGE_INIT_SYNC";
    public static final String PROVIDER_PREFS = "PROVIDER_PREFS";
    public static final String FIRST_TIME_PREF = "FIRST_TIME_PREF";
    public static final String SYNCER_PREFS = "SYNCER_PREFS";

    public static final String CONTACTS_RAW_TABLE = "RAW_CONTACTS";
    public static final String CONTACTS_DATA_TABLE = "DATA_CONTACTS";
    public static final String CONTACTS_GROUPS_TABLE = "GROUPS_CONTACTS";

}
