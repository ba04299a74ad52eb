package com.android.server.enterprise.storage;

/** Column lists of enterprise.db tables that several readers share. */
public final class EdmStorageDefs {
    /** FirewallHostnames: each admin's firewall host names and the addresses they resolved to. */
    public static final String[] FIREWALL_HOSTNAMES_COLUMNS = {"adminUid", "hostName", "ipAddress"};

    private EdmStorageDefs() {
    }
}
