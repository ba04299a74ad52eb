package com.android.server.firmwareupdate.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the information required to download and setup a new OTA package. Supports parcelable.
 */
public class OTAPackageDescriptor implements Parcelable, OTAConstants {
    /** Package's name, general identifier */
    private String firmwareName;

    /** Firmware's URL to retrieve from */
    private String url;

    /** Install type to use, streaming or non-streaming */
    private FirmwareInstallType installType;

    /** A/B install configuration */
    private OTAAbConfig abConfig;

    /** Raw wellformed/valid JSON used to create the descriptor */
    private String rawJson;

    /** Constructs an OTA package descriptor from a wellformed/valid JSON string */
    public static OTAPackageDescriptor fromJson(String json) throws JSONException {
        OTAPackageDescriptor otaDescriptor = new OTAPackageDescriptor();

        // Name, url, install type, the A/B section and both of its booleans are required; a
        // missing or mistyped field throws JSONException.
        JSONObject jsonRoot = new JSONObject(json);
        otaDescriptor.firmwareName = jsonRoot.getString(OTA_DESCRIPTOR_NAME);
        otaDescriptor.url = jsonRoot.getString(OTA_DESCRIPTOR_URL);
        // An unknown value yields null here, which is rejected just below.
        otaDescriptor.installType = FirmwareInstallType.get(jsonRoot.getString(OTA_DESCRIPTOR_INSTALL_TYPE));
        if (otaDescriptor.installType == null) {
            throw new JSONException("Invalid install type. Expected either " + FirmwareInstallType.NON_STREAMING.getJsonValue() + " or " +
                    FirmwareInstallType.STREAMING.getJsonValue() + ". Got " + jsonRoot.getString(OTA_DESCRIPTOR_INSTALL_TYPE));
        }

        JSONObject jsonAB = jsonRoot.getJSONObject(OTA_DESCRIPTOR_AB_CONFIG);
        boolean forceSwitchSlot = jsonAB.getBoolean(OTA_DESCRIPTOR_AB_SWITCH_SLOT);
        boolean verifyPayloadMetadata = jsonAB.getBoolean(OTA_DESCRIPTOR_AB_VERIFY_METADATA);

        // Optional A/B property files give the filename, offset and size of files inside the package.
        ArrayList<OTAPackageFile> propertyFiles = new ArrayList<>();
        // When property files are absent the array stays empty, never null, so getPropertyFile
        // still works.
        if (jsonAB.has(OTA_DESCRIPTOR_AB_PROPERTY_FILES)) {
            JSONArray propertyFilesJson = jsonAB.getJSONArray(OTA_DESCRIPTOR_AB_PROPERTY_FILES);
            for (int i = 0; i < propertyFilesJson.length(); i++) {
                JSONObject jsonPropertyFile = propertyFilesJson.getJSONObject(i);
                propertyFiles.add(new OTAPackageFile(jsonPropertyFile.getString(OTA_DESCRIPTOR_AB_FILENAME),
                        jsonPropertyFile.getLong(OTA_DESCRIPTOR_AB_OFFSET), jsonPropertyFile.getLong(OTA_DESCRIPTOR_AB_SIZE)));
            }
        }

        // Retrieve the optional authorization token
        String authorization = jsonAB.optString(OTA_DESCRIPTOR_AB_AUTHORIZATION, null);
        // The optString fallback leaves a missing token null, which the config then exposes as an
        // empty Optional.
        otaDescriptor.abConfig = new OTAAbConfig(forceSwitchSlot, verifyPayloadMetadata, propertyFiles.toArray(new OTAPackageFile[0]), authorization);

        otaDescriptor.rawJson = json;

        return otaDescriptor;
    }

    /** Used by the {@link OTAPackageDescriptor#fromJson(String)} static factory method */
    protected OTAPackageDescriptor() {}

    /** Parcelable constructor */
    protected OTAPackageDescriptor(Parcel in) {
        // The read order must match writeToParcel field for field: name, url, install type index,
        // A/B config, raw JSON.
        firmwareName = in.readString();
        url = in.readString();
        // An index with no matching type leaves installType null.
        installType = FirmwareInstallType.get(in.readInt());
        abConfig = (OTAAbConfig) in.readSerializable();
        rawJson = in.readString();
    }

    /** Constructs an OTA package descriptor with a name, an url to retrieve the update from, and its install type. */
    public OTAPackageDescriptor(String name, String url, FirmwareInstallType installType) {
        this.firmwareName = name;
        this.url = url;
        this.installType = installType;
    }

    /** Returns the OTA package name */
    public String getName() { return firmwareName;  }

    /** Returns the OTA package URL */
    public String getUrl() {
        return url;
    }

    /** Returns the original JSON object used to built this object */
    public String getRawJson() { return rawJson; }

    /** Returns the OTA package install type */
    public FirmwareInstallType getInstallType() {
        return installType;
    }

    /** Returns the A/B install configuration */
    public OTAAbConfig getAbConfig() { return abConfig; }

    /** If the install type is non-streaming, we just grab the full update package file. Needless to say it must contain the update binary. */
    public File getUpdatePackageFile() throws IOException {
        if (installType != FirmwareInstallType.NON_STREAMING)
            throw new IOException("Expected non-streaming install type");

        if (!url.startsWith(FILE_URI_PREFIX))
            throw new IOException("URL is expected to start with " + FILE_URI_PREFIX);

        return new File(url.substring(FILE_URI_PREFIX.length()));
    }

    /** Returns an optional package file property */
    public Optional<OTAPackageFile> getPropertyFile(String filename) {
        // Requires an A/B config, so use it only on descriptors from fromJson or a Parcel.
        // Filenames match exactly and case-sensitively, and the first match wins.
        return Arrays.stream(abConfig.getPropertyFiles()).filter(file -> filename.equals(file.getFilename())).findFirst();
    }

    public static final Creator<OTAPackageDescriptor> CREATOR = new Creator<OTAPackageDescriptor>() {
        @Override
        public OTAPackageDescriptor createFromParcel(Parcel in) {
            return new OTAPackageDescriptor(in);
        }

        @Override
        public OTAPackageDescriptor[] newArray(int size) {
            return new OTAPackageDescriptor[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firmwareName);
        dest.writeString(url);
        // installType must be non-null here; its index is mapped back through
        // FirmwareInstallType.get when read.
        dest.writeInt(installType.getIndex());
        dest.writeSerializable(abConfig);
        dest.writeString(rawJson);
    }
}
