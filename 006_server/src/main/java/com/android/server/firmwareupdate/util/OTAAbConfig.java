/*
 * Holds the A/B section of an update descriptor: a slot-switch flag, a payload-metadata
 * verification flag, the property files and an optional authorization token. All four are set once
 * in the constructor and read through getters, and the class is Serializable so it can be written
 * into a parcel as one object.
 */
package com.android.server.firmwareupdate.util;

import java.io.Serializable;
import java.util.Optional;

/**
 * Immutable A/B config section representation.
 */
public class OTAAbConfig implements Serializable {
    private static final long serialVersionUID = 31044L;

    private final boolean forceSwitchSlot;
    private final boolean verifyPayloadMetadata;
    private final OTAPackageFile[] propertyFiles;
    private final String authorization;

    public OTAAbConfig(boolean forceSwitchSlot, boolean verifyPayloadMetadata, OTAPackageFile[] propertyFiles, String authorization) {
        this.forceSwitchSlot = forceSwitchSlot;
        this.verifyPayloadMetadata = verifyPayloadMetadata;
        this.propertyFiles = propertyFiles;
        this.authorization = authorization;
    }

    public boolean getForceSwitchSlot() {
        return forceSwitchSlot;
    }

    public boolean getVerifyPayloadMetadata() {
        return verifyPayloadMetadata;
    }

    public OTAPackageFile[] getPropertyFiles() {
        return propertyFiles;
    }

    /**
     * A null token becomes Optional.empty(), so callers test for presence instead of null; an
     * empty string still gives a present Optional.
     */
    public Optional<String> getAuthorization() {
        if (authorization == null) {
            return Optional.empty();
        }

        return Optional.of(authorization);
    }
}
