/*
 * Stand-in for the update_engine daemon ("android.os.UpdateEngineService"), which applies A/B OTA
 * payloads; the daemon and the partitions are not rebuilt. applyPayload fetches the payload
 * (file:// or http(s) with a range request), checks that it is one ("CrAU" magic and the given size)
 * and reports DOWNLOADING, VERIFYING and FINALIZING to the bound callback, then UPDATED_NEED_REBOOT
 * and success, or UPDATED_BUT_NOT_ACTIVE when the properties hold SWITCH_SLOT_ON_REBOOT=0. A fetch
 * error ends with DOWNLOAD_TRANSFER_ERROR, a payload that is none with PAYLOAD_MISMATCHED_TYPE_ERROR,
 * a cancel with USER_CANCELLED.
 */
package com.android.server.update;

import android.os.IUpdateEngine;
import android.os.IUpdateEngineCallback;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.UpdateEngine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Unlike the real update_engine, suspend, resume and the slot-switch setters do nothing here, and
 * applyPayloadFd throws. verifyPayloadApplicable only checks that the metadata file exists; the
 * real daemon checks the metadata against the running build. cleanupSuccessfulUpdate never reports
 * back to its callback, while the real daemon does.
 */
public class UpdateEngineService extends IUpdateEngine.Stub {
    /** Name under which the daemon is published. */
    public static final String NAME = "android.os.UpdateEngineService";
    private static final byte[] MAGIC = {'C', 'r', 'A', 'U'};
    /** update_engine's error code of a cancelled update, which UpdateEngine.ErrorCodeConstants does not name. */
    private static final int USER_CANCELLED = 48;

    private volatile IUpdateEngineCallback callback;
    private volatile boolean cancelled;

    @Override
    public void applyPayload(String url, long offset, long size, String[] properties) {
        cancelled = false;
        boolean switchSlot = !Arrays.asList(properties).contains("SWITCH_SLOT_ON_REBOOT=0");
        new Thread(() -> apply(url, offset, size, switchSlot), "update_engine").start();
    }

    private void apply(String url, long offset, long size, boolean switchSlot) {
        int result;
        try {
            status(UpdateEngine.UpdateStatusConstants.DOWNLOADING, 0f);
            byte[] payload = fetch(url, offset, size);
            status(UpdateEngine.UpdateStatusConstants.DOWNLOADING, 1f);
            status(UpdateEngine.UpdateStatusConstants.VERIFYING, 0f);
            if (payload.length != size || !Arrays.equals(Arrays.copyOf(payload, MAGIC.length), MAGIC)) {
                result = UpdateEngine.ErrorCodeConstants.PAYLOAD_MISMATCHED_TYPE_ERROR;
            } else if (cancelled) {
                result = USER_CANCELLED;
            } else {
                status(UpdateEngine.UpdateStatusConstants.VERIFYING, 1f);
                status(UpdateEngine.UpdateStatusConstants.FINALIZING, 1f);
                status(UpdateEngine.UpdateStatusConstants.UPDATED_NEED_REBOOT, 1f);
                result = switchSlot ? UpdateEngine.ErrorCodeConstants.SUCCESS
                        : UpdateEngine.ErrorCodeConstants.UPDATED_BUT_NOT_ACTIVE;
            }
        } catch (IOException | RuntimeException e) {
            result = UpdateEngine.ErrorCodeConstants.DOWNLOAD_TRANSFER_ERROR;
        }
        IUpdateEngineCallback c = callback;
        if (c != null) {
            try {
                c.onPayloadApplicationComplete(result);
            } catch (RemoteException e) {
                callback = null;
            }
        }
    }

    private static byte[] fetch(String url, long offset, long size) throws IOException {
        if (url.startsWith("file://")) {
            try (RandomAccessFile file = new RandomAccessFile(new File(url.substring("file://".length())), "r")) {
                byte[] data = new byte[(int) Math.max(0, Math.min(size, file.length() - offset))];
                file.seek(offset);
                file.readFully(data);
                return data;
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Range", "bytes=" + offset + "-" + (offset + size - 1));
        if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private void status(int status, float percent) {
        IUpdateEngineCallback c = callback;
        if (c != null) {
            try {
                c.onStatusUpdate(status, percent);
            } catch (RemoteException e) {
                callback = null;
            }
        }
    }

    @Override
    public void applyPayloadFd(ParcelFileDescriptor pfd, long offset, long size, String[] properties) {
        throw new UnsupportedOperationException("applyPayloadFd");
    }

    @Override
    public boolean bind(IUpdateEngineCallback c) {
        callback = c;
        return true;
    }

    @Override
    public boolean unbind(IUpdateEngineCallback c) {
        if (callback != null && callback.asBinder() == c.asBinder()) {
            callback = null;
        }
        return true;
    }

    @Override
    public void suspend() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void cancel() {
        // This only sets a flag, which apply reads once after the fetch. A fetch already running
        // is not stopped, unlike in the real daemon.
        cancelled = true;
    }

    @Override
    public void resetStatus() {
        status(UpdateEngine.UpdateStatusConstants.IDLE, 0f);
    }

    @Override
    public void setShouldSwitchSlotOnReboot(String metadataFilename) {
    }

    @Override
    public void resetShouldSwitchSlotOnReboot() {
    }

    @Override
    public boolean verifyPayloadApplicable(String metadataFilename) {
        return new File(metadataFilename).isFile();
    }

    @Override
    public long allocateSpaceForPayload(String metadataFilename, String[] headerKeyValuePairs) {
        return 0;
    }

    @Override
    public void cleanupSuccessfulUpdate(IUpdateEngineCallback c) {
    }
}
