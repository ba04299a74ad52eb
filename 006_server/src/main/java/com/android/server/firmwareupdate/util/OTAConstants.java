package com.android.server.firmwareupdate.util;

/**
 * Centralized place of constants to work with the OTA package layout.
 */
public interface OTAConstants {
    /** Directory to move the full package to, if streaming update is not enabled. */
    String OTA_PACKAGE_DIR = "/data/ota_package";

    /** Partial URI prefix for local file URLs. */
    public final static String FILE_URI_PREFIX = "file://";

    /** Payload's binary file name usually found in a A/B update package. */
    public final static String PAYLOAD_BINARY_FILE_NAME = "payload.bin";

    /** Payload's metadata file name usually found in a A/B update package. */
    public final static String PAYLOAD_METADATA_FILE_NAME = "payload_metadata.bin";

    /** Payload's properties file name usually found in a A/B update package. */
    public final static String PAYLOAD_PROPERTIES_FILE_NAME = "payload_properties.txt";

    /** Care map file name usually found in a A/B update package. */
    public final static String CARE_MAP_FILE_NAME = "care_map.txt";

    /** Metadata file name usually found in a A/B update package. */
    public final static String METADATA_FILE_NAME = "metadata";

    /** Compatibility zip file name usually found in a A/B update package. */
    public final static String COMPATIBILITY_ZIP_FILE_NAME = "compatibility.zip";

    //--------------------------------------------------------
    //-------------------- JSON DESCRIPTOR -------------------
    //--------------------------------------------------------

    /** Field name within JSON update descriptor */
    public final static String OTA_DESCRIPTOR_NAME = "name";

    /** Field URL within JSON update descriptor */
    public final static String OTA_DESCRIPTOR_URL = "url";

    /** Field install type within JSON update descriptor */
    public final static String OTA_DESCRIPTOR_INSTALL_TYPE = "ab_install_type";

    /** Field A/B configuration within JSON update descriptor */
    public final static String OTA_DESCRIPTOR_AB_CONFIG = "ab_config";

    /** Field switch slot value within JSON update descriptor A/B configuration section */
    public final static String OTA_DESCRIPTOR_AB_SWITCH_SLOT = "force_switch_slot";

    /** Field verify payload metadata within JSON update descriptor A/B configuration section */
    public final static String OTA_DESCRIPTOR_AB_VERIFY_METADATA = "verify_payload_metadata";

    /** Field property files within JSON update descriptor A/B configuration section */
    public final static String OTA_DESCRIPTOR_AB_PROPERTY_FILES = "property_files";

    /** Field filename within a property file part of JSON update descriptor A/B configuration section */
    public final static String OTA_DESCRIPTOR_AB_FILENAME = "filename";

    /** Field offset within a property file inside JSON update descriptor A/B configuration section */
    public final static String OTA_DESCRIPTOR_AB_OFFSET = "offset";

    /** Field size within a property file inside JSON update descriptor A/B configuration section */
    public final static String OTA_DESCRIPTOR_AB_SIZE = "size";

    /** Authorization token for an A/B update in the JSON update descriptor A/B configuration section */
    public final static String OTA_DESCRIPTOR_AB_AUTHORIZATION = "authorization";
}
