package com.android.server.firmwareupdate.util;

import java.io.Serializable;

/**
 * Immutable OTA package file entity holding filename, offset and size from a remote structured update package.
 * Used by a streaming update.
 */
public class OTAPackageFile implements Serializable {
    /**
     * Serialized inside OTAAbConfig when a descriptor is parceled, so keep this UID while the
     * fields stay the same.
     */
    private static final long serialVersionUID = 31043L;

    private final String filename;
    private final long offset;
    private final long size;

    /**
     * Values are stored as given, with no range check.
     */
    public OTAPackageFile(String filename, long offset, long size) {
        this.filename = filename;
        this.offset = offset;
        this.size = size;
    }

    public String getFilename() {
        return filename;
    }

    public long getOffset() {
        return offset;
    }

    public long getSize() {
        return size;
    }
}
