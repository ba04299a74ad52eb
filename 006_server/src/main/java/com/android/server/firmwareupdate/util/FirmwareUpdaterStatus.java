package com.android.server.firmwareupdate.util;

/** AOSP like update statuses provided by the firmware updater. */
public enum FirmwareUpdaterStatus {
    /**
     * Indices run from 0 to 5 with no gaps. get returns null for any other value, unlike the
     * update engine enums, which fall back to UNKNOWN.
     */
    IDLE(0, "Idle"),
    ERROR(1, "Error"),
    RUNNING(2, "Running"),
    PAUSED(3, "Paused"),
    SLOT_SWITCH_REQUIRED(4, "Updated. Slot switch required"),
    REBOOT_REQUIRED(5, "Updated. Reboot required");

    private final int index;
    private final String description;

    FirmwareUpdaterStatus(int index, String description) {
        this.index = index;
        this.description = description;
    }

    public int getIndex() {
        return index;
    }

    public String getDescription() {
        return description;
    }

    /** Find a {@link FirmwareUpdaterStatus} from a numeric index. Returns null if provided index isn't found. */
    public static FirmwareUpdaterStatus get(int index) {
        for (FirmwareUpdaterStatus state : values())
            if (index == state.getIndex())
                return state;

        return null;
    }

    /**
     * Returns the description rather than the constant name.
     */
    @Override
    public String toString() {
        return description;
    }
}
