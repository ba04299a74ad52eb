/* Stand-in for the cloud connector library (com.android.com.digi.connector), see CloudConnector: the device's file system as the server reaches it. */
package com.android.com.digi.connector.facilities.messaging;

import com.android.com.digi.connector.IPlatformCustomization;

public abstract class FileSystemManager {
    public FileSystemManager(IPlatformCustomization platformCustomization) {
    }

    public abstract boolean isSymbolicLink(String path);

    public abstract boolean fileExists(String path);

    public abstract boolean canRead(String path);

    public abstract boolean canWrite(String path);

    public abstract boolean removeFile(String path) throws Exception;

    public abstract long getFileSize(String path);

    public abstract void addDataToFile(String path, byte[] data, int offset, boolean isLast, boolean truncate) throws Exception;

    public abstract boolean createFile(String path) throws Exception;

    public abstract byte[] getByteArrayFromFile(String path) throws Exception;

    public abstract int readFileChunk(String path, byte[] buffer, int offset, int chunkLength, boolean last) throws Exception;

    public abstract String[] listFiles(String path);

    public abstract boolean isDirectory(String path);

    public abstract long getLastModified(String path);

    public abstract String getName(String path);

    public abstract boolean enoughStorageSizeAvailable(String path, int length);
}
