package com.android.server.wm;

/**
 * The resident process entry, registered as oneplus_process_resident (feature 93). The host calls
 * nothing on it beyond creating it.
 */
public class OpProcessResident {
}
