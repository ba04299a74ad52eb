package com.android.server.am;

/**
 * The OEM app error dialog entry, registered as oneplus_apperror_dialog (feature 0). The host calls
 * nothing on it beyond creating it.
 */
public class OpAppErrorDialog {
}
