/*
 * Maps numeric update_engine error codes to named constants with readable descriptions. get(int)
 * scans the constants for a matching code and falls back to UNKNOWN, so an unlisted code such as 2
 * gives UNKNOWN rather than null. toString() returns the description, and isErrorCodeSuccess
 * treats two of the codes as success.
 */
package com.android.server.firmwareupdate.util;

/**
 * Update engine error code.
 */
public enum UpdateEngineError {
    SUCCESS(0, "Success"),
    ERROR(1, "General error"),
    FILESYSTEM_COPIER_ERROR(4, "Error while copying in file system"),
    POST_INSTALL_RUNNER_ERROR(5, "Error running post-install hooks"),
    PAYLOAD_MISMATCHED_TYPE_ERROR(6, "Mismatch in payload"),
    INSTALL_DEVICE_OPEN_ERROR(7, "Error opening device"),
    KERNEL_DEVICE_OPEN_ERROR(8, "Error opening kernel device"),
    DOWNLOAD_TRANSFER_ERROR(9, "Error fetching the payload"),
    PAYLOAD_HASH_MISMATCH_ERROR(10, "Mismatch in payload hash"),
    PAYLOAD_SIZE_MISMATCH_ERROR(11, "Mismatch in payload size"),
    DOWNLOAD_PAYLOAD_VERIFICATION_ERROR(12, "Error verifying payload signatures"),
    PAYLOAD_TIMESTAMP_ERROR(51, "Error verifying pyaload timestamp, downgrade not allowed"),
    UPDATED_BUT_NOT_ACTIVE(52, "Device updated but new slot is not set as active"),
    NOT_ENOUGH_SPACE(60, "Not enough space left in the device"),
    DEVICE_CORRUPTED(61,"Device is corrupted and no further updates may be applied"),
    /**
     * Codes are not in ascending order. Lookup compares each index in turn, so the order of the
     * constants does not affect the result.
     */
    USER_CANCELLED(48, "Update cancelled by user"),
    UNKNOWN(999, "Unknown error")
    ;

    private final int index;
    private final String description;

    UpdateEngineError(int index, String description) {
        this.index = index;
        this.description = description;
    }

    public int getIndex() {
        return index;
    }

    public String getDescription() {
        return description;
    }

    public static UpdateEngineError get(int index) {
        for (UpdateEngineError error : values())
            if (error.getIndex() == index)
                return error;

        return UNKNOWN;
    }

    /** Test if the provided error code represents a successful operation into the update_engine world. */
    public static boolean isErrorCodeSuccess(UpdateEngineError errorCode) {
        // UPDATED_BUT_NOT_ACTIVE counts as success alongside SUCCESS, even though the new slot was
        // not set active. A null argument returns false.
        return errorCode == SUCCESS || errorCode == UPDATED_BUT_NOT_ACTIVE;
    }

    @Override
    public String toString() {
        return description;
    }
}
