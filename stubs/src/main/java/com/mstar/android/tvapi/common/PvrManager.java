/*
 * Stand-in for com.mstar.android.tvapi.common.PvrManager, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). The chip's recorder and player of recordings: keeps what is recording or playing.
 */
package com.mstar.android.tvapi.common;

import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.common.vo.CaptureThumbnailResult;
import com.mstar.android.tvapi.common.vo.EnumPvrStatus;
import com.mstar.android.tvapi.common.vo.PvrFileInfo;
import com.mstar.android.tvapi.common.vo.PvrPlaybackSpeed.EnumPvrPlaybackSpeed;
import com.mstar.android.tvapi.common.vo.VideoWindowType;

public class PvrManager {
    private final com.mstar.android.tvapi.common.TvState mState = new com.mstar.android.tvapi.common.TvState();
    private static final PvrManager sInstance = new PvrManager();

    /**
     * The listener is stored but never called, so no USB, format or playback events reach it.
     */
    public void setOnPvrEventListener(OnPvrEventListener listener) {
        mState.set("OnPvrEventListener", listener);
    }

    public interface OnPvrEventListener {
        boolean onPvrNotifyUsbInserted(PvrManager obj, int what, int arg1, int arg2);
        boolean onPvrNotifyUsbRemoved(PvrManager obj, int what, int arg1, int arg2);
        boolean onPvrNotifyFormatFinished(PvrManager obj, int what, int arg1, int arg2);
        boolean onPvrNotifyPlaybackStop(PvrManager obj, int what, int arg1, int arg2);
        boolean onPvrNotifyPlaybackBegin(PvrManager obj, int what, int arg1, int arg2);
    }

    public static PvrManager getInstance() {
        return sInstance;
    }

    public boolean assignThumbnailFileInfoHandler(String path) throws TvCommonException {
        mState.set("ThumbnailFileInfoHandler", path);
        return true;
    }

    public CaptureThumbnailResult captureThumbnail() throws TvCommonException {
        return mState.get("CaptureThumbnail", new CaptureThumbnailResult());
    }

    /**
     * The short device number is stored as an int under UsbDeviceIndex, the key getUsbDeviceIndex
     * reads.
     */
    public boolean changeDevice(short device) throws TvCommonException {
        mState.set("UsbDeviceIndex", (int) device); return true;
    }

    public int checkUsbSpeed() throws TvCommonException {
        return mState.get("UsbSpeed", 0);
    }

    public void clearMetadata() throws TvCommonException {
        mState.set("clearMetadata", new Object[] {});
    }

    public boolean createMetadata(String mountPath) throws TvCommonException {
        mState.set("Metadata", mountPath);
        return true;
    }

    /**
     * Only jumpPlaybackTime writes the PlaybackTime key, so the time does not advance during
     * playback.
     */
    public int getCurPlaybackTimeInSecond() throws TvCommonException {
        return mState.get("PlaybackTime", 0);
    }

    public String getCurPlaybackingFileName() throws TvCommonException {
        return mState.get("PlaybackingFileName", "");
    }

    public int getCurRecordTimeInSecond() throws TvCommonException {
        return mState.get("RecordTime", 0);
    }

    public String getCurRecordingFileName() throws TvCommonException {
        return mState.get("RecordingFileName", "");
    }

    public String getFileEventName(String path) throws TvCommonException {
        return mState.get("FileEventName", "", path);
    }

    public int getFileLcn(int index) throws TvCommonException {
        return mState.get("FileLcn", 0, index);
    }

    public String getFileServiceName(String path) throws TvCommonException {
        return mState.get("FileServiceName", "", path);
    }

    public int getMetadataSortKey() throws TvCommonException {
        return mState.get("MetadataSortKey", 0);
    }

    public EnumPvrPlaybackSpeed getPlaybackSpeed() throws TvCommonException {
        return mState.get("PlaybackSpeed", EnumPvrPlaybackSpeed.E_PVR_PLAYBACK_SPEED_1X);
    }

    public void setPlaybackSpeed(EnumPvrPlaybackSpeed speed) throws TvCommonException {
        mState.set("PlaybackSpeed", speed);
    }

    public PvrFileInfo getPvrFileInfo(int index, int sortKey) throws TvCommonException {
        return mState.get("PvrFileInfo", new PvrFileInfo(), index, sortKey);
    }

    public int getPvrFileNumber() throws TvCommonException {
        return mState.get("PvrFileNumber", 0);
    }

    public String getPvrMountPath() throws TvCommonException {
        return mState.get("PvrMountPath", "");
    }

    public int getRecordedFileDurationTime(String path) throws TvCommonException {
        return mState.get("RecordedFileDurationTime", 0, path);
    }

    public String getThumbnailDisplay(int index) throws TvCommonException {
        return mState.get("ThumbnailDisplay", "", index);
    }

    public int getThumbnailNumber() throws TvCommonException {
        return mState.get("ThumbnailNumber", 0);
    }

    public String getThumbnailPath(int index) throws TvCommonException {
        return mState.get("ThumbnailPath", "", index);
    }

    public int getUsbDeviceIndex() throws TvCommonException {
        return mState.get("UsbDeviceIndex", 0);
    }

    public int getUsbDeviceNumber() throws TvCommonException {
        return mState.get("UsbDeviceNumber", 0);
    }

    public int getUsbPartitionNumber() throws TvCommonException {
        return mState.get("UsbPartitionNumber", 0);
    }

    public boolean isAlwaysTimeShift() throws TvCommonException {
        return mState.get("AlwaysTimeShift", false);
    }

    public boolean isAlwaysTimeShiftPlaybackPaused() throws TvCommonException {
        return mState.get("AlwaysTimeShiftPlaybackPaused", false);
    }

    public boolean isAlwaysTimeShiftRecording() throws TvCommonException {
        return mState.get("AlwaysTimeShiftRecording", false);
    }

    public boolean isPlaybackPaused() throws TvCommonException {
        return mState.get("PlaybackPaused", false);
    }

    public boolean isPlaybacking() throws TvCommonException {
        return mState.get("Playbacking", false);
    }

    public boolean isRecordPaused() throws TvCommonException {
        return mState.get("RecordPaused", false);
    }

    public boolean isRecording() throws TvCommonException {
        return mState.get("Recording", false);
    }

    public boolean isTimeShiftRecording() throws TvCommonException {
        return mState.get("TimeShiftRecording", false);
    }

    public boolean jumpPlaybackTime(int seconds) throws TvCommonException {
        mState.set("PlaybackTime", seconds);
        return true;
    }

    public boolean jumpToThumbnail(int index) throws TvCommonException {
        mState.set("Thumbnail", index);
        return true;
    }

    /**
     * The ready argument is stored directly as the paused flag, and E_SUCCESS is always returned.
     */
    public EnumPvrStatus pauseAlwaysTimeShiftPlayback(boolean ready) throws TvCommonException {
        mState.set("AlwaysTimeShiftPlaybackPaused", ready); return EnumPvrStatus.E_SUCCESS;
    }

    /**
     * Pausing only clears the recording flag, the same as stopAlwaysTimeShiftRecord. The int
     * result is E_SUCCESS.ordinal().
     */
    public int pauseAlwaysTimeShiftRecord() throws TvCommonException {
        mState.set("AlwaysTimeShiftRecording", false); return EnumPvrStatus.E_SUCCESS.ordinal();
    }

    public void pausePlayback() throws TvCommonException {
        mState.set("PlaybackPaused", true);
    }

    public void pauseRecord() throws TvCommonException {
        mState.set("RecordPaused", true);
    }

    public void resumePlayback() throws TvCommonException {
        mState.set("PlaybackPaused", false);
    }

    public void resumeRecord() throws TvCommonException {
        mState.set("RecordPaused", false);
    }

    public void setAlwaysTimeShift(boolean enable) throws TvCommonException {
        mState.set("AlwaysTimeShift", enable);
    }

    public void setMetadataSortAscending(boolean ascending) throws TvCommonException {
        mState.set("MetadataSortAscending", ascending);
    }

    public void setMetadataSortKey(int key) throws TvCommonException {
        mState.set("MetadataSortKey", key);
    }

    /**
     * width and height are ignored; only the window is kept.
     */
    public void setPlaybackWindow(VideoWindowType window, int width, int height) throws TvCommonException {
        mState.set("PlaybackWindow", window);
    }

    /**
     * fsType is ignored. Only the mount path is stored, and getPvrMountPath reads it.
     */
    public boolean setPvrParams(String mountPath, short fsType) throws TvCommonException {
        mState.set("PvrMountPath", mountPath); return true;
    }

    public void setTimeShiftFileSize(long kilobytes) throws TvCommonException {
        mState.set("TimeShiftFileSize", kilobytes);
    }

    public int startAlwaysTimeShiftPlayback() throws TvCommonException {
        mState.set("AlwaysTimeShiftPlaybackPaused", false); return EnumPvrStatus.E_SUCCESS.ordinal();
    }

    public int startAlwaysTimeShiftRecord() throws TvCommonException {
        mState.set("AlwaysTimeShiftRecording", true); return EnumPvrStatus.E_SUCCESS.ordinal();
    }

    /**
     * No file is opened or checked: any path gives E_SUCCESS and becomes the current playback file
     * name.
     */
    public EnumPvrStatus startPlayback(String path) throws TvCommonException {
        mState.set("Playbacking", true); mState.set("PlaybackingFileName", path); mState.set("PlaybackPaused", false); return EnumPvrStatus.E_SUCCESS;
    }

    public void startPlaybackLoop(int begin, int end) throws TvCommonException {
        mState.set("startPlaybackLoop", new Object[] {begin, end});
    }

    /**
     * No recording file name is set, so this call leaves getCurRecordingFileName unchanged.
     */
    public EnumPvrStatus startRecord() throws TvCommonException {
        mState.set("Recording", true); mState.set("RecordPaused", false); return EnumPvrStatus.E_SUCCESS;
    }

    public EnumPvrStatus startTimeShiftPlayback() throws TvCommonException {
        mState.set("Playbacking", true); return EnumPvrStatus.E_SUCCESS;
    }

    public EnumPvrStatus startTimeShiftRecord() throws TvCommonException {
        mState.set("TimeShiftRecording", true); return EnumPvrStatus.E_SUCCESS;
    }

    public void stepInPlayback() throws TvCommonException {
        mState.set("stepInPlayback", new Object[] {});
    }

    public void stopAlwaysTimeShiftPlayback() throws TvCommonException {
        mState.set("AlwaysTimeShiftPlaybackPaused", false);
    }

    public int stopAlwaysTimeShiftRecord() throws TvCommonException {
        mState.set("AlwaysTimeShiftRecording", false); return EnumPvrStatus.E_SUCCESS.ordinal();
    }

    public void stopPlayback() throws TvCommonException {
        mState.set("Playbacking", false); mState.set("PlaybackingFileName", "");
    }

    public void stopPlaybackLoop() throws TvCommonException {
        mState.set("stopPlaybackLoop", new Object[] {});
    }

    /**
     * Only the recording, playback and time-shift flags are cleared. The paused flags and the
     * always-time-shift flags keep their values.
     */
    public boolean stopPvr() throws TvCommonException {
        mState.set("Recording", false); mState.set("Playbacking", false); mState.set("TimeShiftRecording", false); return true;
    }

    public void stopRecord() throws TvCommonException {
        mState.set("Recording", false);
    }

    public void stopTimeShift() throws TvCommonException {
        mState.set("TimeShiftRecording", false); mState.set("Playbacking", false);
    }

    public void stopTimeShiftPlayback() throws TvCommonException {
        mState.set("Playbacking", false);
    }

    public void stopTimeShiftRecord() throws TvCommonException {
        mState.set("TimeShiftRecording", false);
    }
}
