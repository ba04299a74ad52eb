/*
 * Maps the numeric status codes reported by android.os.UpdateEngine to named constants with
 * readable descriptions. get(int) scans for a matching code and returns UNKNOWN for any unmatched
 * code, such as 12, and toString() returns the description.
 */
package com.android.server.firmwareupdate.util;

/** Update engine AOSP statuses provided by the {@link android.os.UpdateEngine}. */
public enum UpdateEngineStatus {
    IDLE(0, "Idle"),
    CHECKING_FOR_UPDATE(1, "Checking for updates"),
    UPDATE_AVAILABLE(2, "Update available"),
    DOWNLOADING(3, "Downloading update"),
    VERIFYING(4, "Verifying update"),
    FINALIZING(5, "Finalizing update"),
    UPDATED_NEED_REBOOT(6, "Update applied, reboot is required"),
    REPORTING_ERROR_EVENT(7, "Reporting error"),
    ATTEMPTING_ROLLBACK(8, "Attempting to rollback the update"),
    DISABLED(9, "Update engine is disabled"),
    NEED_PERMISSION_TO_UPDATE(10, "Permissions required to update"),
    CLEANUP_PREVIOUS_UPDATE(11, "Cleaning up previous update"),
    /**
     * UNKNOWN uses 999, which keeps it outside the 0 to 11 range of the other statuses. Calling
     * get(999) also returns it.
     */
    UNKNOWN(999, "Unknown")
    ;

    private final int index;
    private final String description;

    UpdateEngineStatus(int index, String description) {
        this.index = index;
        this.description = description;
    }

    public int getIndex() {
        return index;
    }

    public String getDescription() {
        return description;
    }

    public static UpdateEngineStatus get(int index) {
        for (UpdateEngineStatus status : values())
            if (status.getIndex() == index)
                return status;

        return UNKNOWN;
    }

    @Override
    public String toString() {
        return description;
    }
}
