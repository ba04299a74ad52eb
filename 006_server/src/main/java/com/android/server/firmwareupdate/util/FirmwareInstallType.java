package com.android.server.firmwareupdate.util;

/**
 * Supported install types
 */
public enum FirmwareInstallType {
    /**
     * The index is what a Parcel carries and the JSON value is what descriptors carry, so changing
     * either breaks reading of existing data.
     */
    NON_STREAMING(0, "Non streaming update", "NON_STREAMING"),
    STREAMING(1, "Streaming update", "STREAMING");

    private final int index;
    private final String description;
    private final String jsonValue;

    FirmwareInstallType(int index, String description, String jsonValue) {
        this.index = index;
        this.description = description;
        this.jsonValue = jsonValue;
    }

    public int getIndex() {
        return index;
    }

    public String getDescription() {
        return description;
    }

    public String getJsonValue() {
        return jsonValue;
    }

    /** Find a {@link FirmwareInstallType} from a numeric index. Returns null if provided index isn't found. */
    public static FirmwareInstallType get(int index) {
        for (FirmwareInstallType installType : values())
            if (installType.getIndex() == index)
                return installType;

        return null;
    }

    /** Find a {@link FirmwareInstallType} from the JSON value. Returns null if provided value isn't found. */
    public static FirmwareInstallType get(String jsonValue) {
        // Matching ignores case, so "streaming" also selects STREAMING; a null argument matches
        // nothing and yields null.
        for (FirmwareInstallType installType : values())
            if (installType.getJsonValue().equalsIgnoreCase(jsonValue))
                return installType;

        return null;
    }

    /**
     * Returns the description, not the constant name, so valueOf(toString()) does not round-trip.
     */
    @Override
    public String toString() {
        return description;
    }
}
