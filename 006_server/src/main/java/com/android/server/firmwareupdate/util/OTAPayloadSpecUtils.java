/*
 * Builds UpdateEngine payload specs from an A/B OTA package. forNonStreaming checks the zip
 * through ZipFile and reads the property lines, then dataOffset reopens the file raw and walks the
 * zip central directory to find where the payload's bytes begin. forStreaming takes URL, offset
 * and size as given and only reads a properties file already on disk. Both paths share
 * readProperties, and dataOffset relies on the little-endian readers readInt and readShort.
 */
package com.android.server.firmwareupdate.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Builds the payload specs that {@link android.os.UpdateEngine#applyPayload} takes from an A/B OTA
 * package: where the payload is (URL, offset, size) and the properties of payload_properties.txt.
 */
public final class OTAPayloadSpecUtils implements OTAConstants {

    /**
     * Fixed sizes from the zip format of the local header, the central header and the end record;
     * the name, extra and comment fields after each header vary and are added on top.
     */
    private static final int LOCAL_HEADER_SIZE = 30;
    private static final int CENTRAL_HEADER_SIZE = 46;
    private static final int END_SIZE = 22;
    private static final int END_SIGNATURE = 0x06054b50;
    private static final int CENTRAL_SIGNATURE = 0x02014b50;

    private OTAPayloadSpecUtils() {
    }

    /**
     * Spec of a whole package on this device. The payload is read in place from the zip, so its
     * entry must be stored uncompressed.
     */
    public static OTAPayloadSpec forNonStreaming(File packageFile) throws IOException {
        List<String> properties;
        long size;
        try (ZipFile zip = new ZipFile(packageFile)) {
            ZipEntry payload = zip.getEntry(PAYLOAD_BINARY_FILE_NAME);
            ZipEntry propertiesEntry = zip.getEntry(PAYLOAD_PROPERTIES_FILE_NAME);
            if (payload == null || propertiesEntry == null) {
                throw new IOException("Invalid package: " + (payload == null ? PAYLOAD_BINARY_FILE_NAME
                        : PAYLOAD_PROPERTIES_FILE_NAME) + " not found");
            }
            // The spec points at raw bytes inside the package, so a deflated entry would hand over
            // compressed data; for a stored entry the compressed size read below is exactly the
            // payload's length.
            if (payload.getMethod() != ZipEntry.STORED) {
                throw new IOException(PAYLOAD_BINARY_FILE_NAME + " must be stored uncompressed");
            }
            size = payload.getCompressedSize();
            // Read while the ZipFile is still open, because closing the zip closes this stream
            // too.
            properties = readProperties(zip.getInputStream(propertiesEntry));
        }
        return OTAPayloadSpec.newBuilder()
                .url(FILE_URI_PREFIX + packageFile.getAbsolutePath())
                .offset(dataOffset(packageFile, PAYLOAD_BINARY_FILE_NAME))
                .size(size)
                .properties(properties)
                .build();
    }

    /** Spec of a payload that UpdateEngine fetches from {@code url}, with the properties already downloaded. */
    public static OTAPayloadSpec forStreaming(String url, long offset, long size, File propertiesFile)
            throws IOException {
        return OTAPayloadSpec.newBuilder()
                .url(url)
                .offset(offset)
                .size(size)
                .properties(readProperties(new FileInputStream(propertiesFile)))
                .build();
    }

    private static List<String> readProperties(InputStream in) throws IOException {
        List<String> properties = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are trimmed and blank ones dropped, so the lines " a=1 " and "" yield just
                // ["a=1"], and an empty file yields an empty list.
                if (!line.trim().isEmpty()) {
                    properties.add(line.trim());
                }
            }
        }
        return properties;
    }

    /** Offset of an entry's data in the zip: its local header's offset from the central directory, plus that header. */
    private static long dataOffset(File zipFile, String name) throws IOException {
        try (RandomAccessFile zip = new RandomAccessFile(zipFile, "r")) {
            long end = zip.length() - END_SIZE;
            // The end record is the last 22 bytes unless a zip comment follows it, so the scan
            // steps back one byte at a time; a file shorter than 22 bytes starts below zero and
            // fails at once.
            while (end >= 0 && readInt(zip, end) != END_SIGNATURE) {
                end--;
            }
            if (end < 0) {
                throw new IOException("Invalid package: no zip directory");
            }
            int entries = readShort(zip, end + 10);
            // Masked so the 32-bit directory offset is read as unsigned.
            long pos = readInt(zip, end + 16) & 0xffffffffL;
            for (int i = 0; i < entries && readInt(zip, pos) == CENTRAL_SIGNATURE; i++) {
                int nameLength = readShort(zip, pos + 28);
                byte[] entryName = new byte[nameLength];
                zip.seek(pos + CENTRAL_HEADER_SIZE);
                zip.readFully(entryName);
                if (name.equals(new String(entryName, StandardCharsets.UTF_8))) {
                    // The lengths come from the local header because its extra field can differ
                    // from the central copy; a local header at 1000 with an 11-byte name and a
                    // 28-byte extra field puts the data at 1000 + 30 + 11 + 28 = 1069.
                    long header = readInt(zip, pos + 42) & 0xffffffffL;
                    return header + LOCAL_HEADER_SIZE + readShort(zip, header + 26) + readShort(zip, header + 28);
                }
                pos += CENTRAL_HEADER_SIZE + nameLength + readShort(zip, pos + 30) + readShort(zip, pos + 32);
            }
            throw new IOException("Invalid package: " + name + " not found");
        }
    }

    private static int readInt(RandomAccessFile file, long pos) throws IOException {
        file.seek(pos);
        // Zip fields are little-endian while RandomAccessFile reads big-endian, hence the byte
        // swap.
        return Integer.reverseBytes(file.readInt());
    }

    private static int readShort(RandomAccessFile file, long pos) throws IOException {
        file.seek(pos);
        return Short.reverseBytes(file.readShort()) & 0xffff;
    }
}
