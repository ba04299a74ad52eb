/* Stand-in for the cloud connector library (com.android.com.digi.connector), see CloudConnector: receives the firmware files the server sends to a target. */
package com.android.com.digi.connector.android.firmware;

import com.android.com.digi.connector.core.facilities.firmware.FirmwareTarget;

import java.io.File;

public interface IAndroidFirmwareImplementation {
    int firmwareUpdateStart(FirmwareTarget target, int size, String fileName);

    boolean dataChunkReceived(byte[] dataChunk);

    int dataChunkDownloadComplete(byte[] dataChunk);

    boolean fileReceived(File file);

    void firmwareDownloadAbort(int reasonCode);

    void firmwareUpdateError();

    String getTargetVersion(int target);

    void resetTarget(int target);
}
