/*
 * Exposes the TV platform's PVR (recording, time-shift and playback) controls as a Binder service
 * by forwarding each ITvPvr call to one PvrManager obtained from the TvManager singleton. The only
 * shared state is that manager reference, set once in the constructor and used by every method
 * afterwards. Each method wraps its single call in a try block that catches TvCommonException,
 * prints the stack trace and returns a fixed failure value: -1 for int results, false for
 * booleans, null for objects, and nothing for void methods. Enum results from the manager cross
 * the interface as their ordinal, and the speed setter turns an int back into an enum constant.
 */
package com.android.server.tv;

import android.content.Context;
import android.os.RemoteException;

import com.mstar.android.tv.ITvPvr;
import com.mstar.android.tvapi.common.PvrManager;
import com.mstar.android.tvapi.common.TvManager;
import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.common.vo.CaptureThumbnailResult;
import com.mstar.android.tvapi.common.vo.PvrFileInfo;
import com.mstar.android.tvapi.common.vo.PvrPlaybackSpeed;
import com.mstar.android.tvapi.common.vo.VideoWindowType;

/**
 * Extending ITvPvr.Stub makes this object the receiving side of Binder calls, so each overridden
 * method runs in the service process on behalf of a remote client and reports failure through its
 * return value rather than an exception.
 */
public class TvPvrClient extends ITvPvr.Stub {

    private static final String TAG = "TvPvrClient";

    /**
     * Filled only by the constructor; if TvManager.getInstance() returns null there, this field
     * keeps its null value.
     */
    private PvrManager pvrManager = null;

    public TvPvrClient(Context context) {

        // getInstance() is called twice, once for the null test and once for the lookup, so the
        // guard relies on both calls returning the same singleton.
        if (null != TvManager.getInstance()) {
            pvrManager = TvManager.getInstance().getPvrManager();
        }

    }

    /**
     * Returns the ordinal of the enum result, its position in declaration order, which is zero or
     * more, so -1 on exception never matches a valid result.
     */
    @Override
    public int startRecord() throws RemoteException {
        try {
            return pvrManager.startRecord().ordinal();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public void stopRecord() throws RemoteException {
        try {
            pvrManager.stopRecord();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void pauseRecord() throws RemoteException {
        try {
            pvrManager.pauseRecord();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resumeRecord() throws RemoteException {
        try {
            pvrManager.resumeRecord();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike startRecord, this result is already an int from the manager and is passed through
     * unchanged. A -1 here may mean either the caught exception or a value the manager itself
     * returned.
     */
    @Override
    public int startAlwaysTimeShiftRecord() throws RemoteException {
        try {
            return pvrManager.startAlwaysTimeShiftRecord();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int stopAlwaysTimeShiftRecord() throws RemoteException {
        try {
            return pvrManager.stopAlwaysTimeShiftRecord();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int pauseAlwaysTimeShiftRecord() throws RemoteException {
        try {
            return pvrManager.pauseAlwaysTimeShiftRecord();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int startAlwaysTimeShiftPlayback() throws RemoteException {
        try {
            return pvrManager.startAlwaysTimeShiftPlayback();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public void stopAlwaysTimeShiftPlayback() throws RemoteException {
        try {
            pvrManager.stopAlwaysTimeShiftPlayback();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    /**
     * The ready flag goes to the manager unchanged; the enum result is sent back as its ordinal,
     * with -1 meaning the manager threw.
     */
    @Override
    public int pauseAlwaysTimeShiftPlayback(boolean ready) throws RemoteException {
        try {
            return pvrManager.pauseAlwaysTimeShiftPlayback(ready).ordinal();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * False is returned both when playback is not paused and when the query throws, so callers
     * cannot tell the two apart from this value.
     */
    @Override
    public boolean isAlwaysTimeShiftPlaybackPaused() throws RemoteException {
        try {
            return pvrManager.isAlwaysTimeShiftPlaybackPaused();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isAlwaysTimeShiftRecording() throws RemoteException {
        try {
            return pvrManager.isAlwaysTimeShiftRecording();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The full file path goes to the manager as given, with no check made here. The status is
     * reported as an enum ordinal, or -1 when the manager throws.
     */
    @Override
    public int startPlayback(String pvrFileFullPath) throws RemoteException {
        try {
            return pvrManager.startPlayback(pvrFileFullPath).ordinal();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Void setter: a failure is printed and swallowed, so the caller gets no signal;
     * isAlwaysTimeShift can be queried afterwards to see the resulting state.
     */
    @Override
    public void setAlwaysTimeShift(boolean enable) throws RemoteException {
        try {
            pvrManager.setAlwaysTimeShift(enable);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isAlwaysTimeShift() throws RemoteException {
        try {
            return pvrManager.isAlwaysTimeShift();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void pausePlayback() throws RemoteException {
        try {
            pvrManager.pausePlayback();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resumePlayback() throws RemoteException {
        try {
            pvrManager.resumePlayback();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopPlayback() throws RemoteException {
        try {
            pvrManager.stopPlayback();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stepInPlayback() throws RemoteException {
        try {
            pvrManager.stepInPlayback();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startPlaybackLoop(int abLoopBeginTime, int abLoopEndTime) throws RemoteException {
        try {
            pvrManager.startPlaybackLoop(abLoopBeginTime, abLoopEndTime);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopPlaybackLoop() throws RemoteException {
        try {
            pvrManager.stopPlaybackLoop();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPlaybackSpeed(int speed) throws RemoteException {
        try {
            // Maps the int back to an enum constant by position, the inverse of getPlaybackSpeed's
            // ordinal; for example 0 selects the first declared constant. A negative or too-large
            // value raises ArrayIndexOutOfBoundsException, which this catch does not handle, so it
            // propagates out of the method.
            pvrManager.setPlaybackSpeed(PvrPlaybackSpeed.EnumPvrPlaybackSpeed.values()[speed]);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    /**
     * The ordinal returned here is the same index setPlaybackSpeed accepts, so a value read here
     * can be passed back to restore the speed.
     */
    @Override
    public int getPlaybackSpeed() throws RemoteException {
        try {
            return pvrManager.getPlaybackSpeed().ordinal();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * The seek offset is passed in seconds as given; false covers both a refused jump and a thrown
     * exception.
     */
    @Override
    public boolean jumpPlaybackTime(int seekTimeInSeconds) throws RemoteException {
        try {

            return pvrManager.jumpPlaybackTime(seekTimeInSeconds);
        } catch (TvCommonException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Time-shift recording start and playback start both report an enum ordinal, or -1 when the
     * manager throws.
     */
    @Override
    public int startTimeShiftRecord() throws RemoteException {
        try {
            return pvrManager.startTimeShiftRecord().ordinal();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public void stopTimeShiftRecord() throws RemoteException {
        try {
            pvrManager.stopTimeShiftRecord();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int startTimeShiftPlayback() throws RemoteException {
        try {
            return pvrManager.startTimeShiftPlayback().ordinal();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public void stopTimeShiftPlayback() throws RemoteException {
        try {
            pvrManager.stopTimeShiftPlayback();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    /**
     * Distinct from stopTimeShiftRecord and stopTimeShiftPlayback; this forwards to the manager's
     * own stopTimeShift call with no ordering enforced here.
     */
    @Override
    public void stopTimeShift() throws RemoteException {
        try {
            pvrManager.stopTimeShift();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes through the manager's boolean result; false also stands for a caught exception.
     */
    @Override
    public boolean stopPvr() throws RemoteException {
        try {
            return pvrManager.stopPvr();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isRecording() throws RemoteException {
        try {
            return pvrManager.isRecording();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isPlaybacking() throws RemoteException {
        try {
            return pvrManager.isPlaybacking();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isTimeShiftRecording() throws RemoteException {
        try {
            return pvrManager.isTimeShiftRecording();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isPlaybackPaused() throws RemoteException {
        try {
            return pvrManager.isPlaybackPaused();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isRecordPaused() throws RemoteException {
        try {
            return pvrManager.isRecordPaused();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The window object and the two dimensions are forwarded without validation; any failure is
     * only printed.
     */
    @Override
    public void setPlaybackWindow(VideoWindowType window, int width, int height)
            throws RemoteException {
        try {
            pvrManager.setPlaybackWindow(window, width, height);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null when the manager throws, so callers must treat null as "no name available".
     */
    @Override
    public String getCurRecordingFileName() throws RemoteException {
        try {
            return pvrManager.getCurRecordingFileName();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getCurPlaybackingFileName() throws RemoteException {
        try {
            return pvrManager.getCurPlaybackingFileName();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Elapsed time in seconds as reported by the manager, or -1 on exception, which a caller can
     * distinguish from a non-negative position.
     */
    @Override
    public int getCurPlaybackTimeInSecond() throws RemoteException {
        try {
            return pvrManager.getCurPlaybackTimeInSecond();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int getCurRecordTimeInSecond() throws RemoteException {
        try {
            return pvrManager.getCurRecordTimeInSecond();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * The thumbnail index is not range-checked here; any out-of-range handling happens in the
     * manager.
     */
    @Override
    public boolean jumpToThumbnail(int thumbnailIndex) throws RemoteException {
        try {
            return pvrManager.jumpToThumbnail(thumbnailIndex);
        } catch (TvCommonException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The size argument is in kilobytes, as its name states, and is passed on as a long without
     * conversion.
     */
    @Override
    public void setTimeShiftFileSize(long timeShiftFileSizeInKb) throws RemoteException {
        try {
            pvrManager.setTimeShiftFileSize(timeShiftFileSizeInKb);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    /**
     * The result object is returned to the remote caller as produced by the manager, or null when
     * capture throws.
     */
    @Override
    public CaptureThumbnailResult captureThumbnail() throws RemoteException {
        try {
            return pvrManager.captureThumbnail();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * USB query methods in this group each return the manager's int directly, with -1 substituted
     * when the manager throws.
     */
    @Override
    public int checkUsbSpeed() throws RemoteException {
        try {
            return pvrManager.checkUsbSpeed();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int getUsbPartitionNumber() throws RemoteException {
        try {
            return pvrManager.getUsbPartitionNumber();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int getUsbDeviceNumber() throws RemoteException {
        try {
            return pvrManager.getUsbDeviceNumber();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int getUsbDeviceIndex() throws RemoteException {
        try {
            return pvrManager.getUsbDeviceIndex();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int getPvrFileNumber() throws RemoteException {
        try {
            return pvrManager.getPvrFileNumber();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Both the file index and the sort key are forwarded unchanged; null means the lookup threw.
     */
    @Override
    public PvrFileInfo getPvrFileInfo(int index, int nSortKey) throws RemoteException {
        try {
            return pvrManager.getPvrFileInfo(index, nSortKey);
        } catch (TvCommonException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getFileLcn(int index) throws RemoteException {
        try {
            return pvrManager.getFileLcn(index);
        } catch (TvCommonException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public String getFileServiceName(String path) throws RemoteException {
        try {
            return pvrManager.getFileServiceName(path);
        } catch (TvCommonException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getFileEventName(String path) throws RemoteException {
        try {
            return pvrManager.getFileEventName(path);
        } catch (TvCommonException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Forwards the recording path and returns the manager's success flag, or false on exception;
     * the thumbnail count and per-index getters below are separate calls with no link enforced
     * here.
     */
    @Override
    public boolean assignThumbnailFileInfoHandler(String path) throws RemoteException {
        try {
            return pvrManager.assignThumbnailFileInfoHandler(path);
        } catch (TvCommonException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int getThumbnailNumber() throws RemoteException {
        try {
            return pvrManager.getThumbnailNumber();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Null on exception; the index is passed straight to the manager.
     */
    @Override
    public String getThumbnailPath(int index) throws RemoteException {
        try {
            return pvrManager.getThumbnailPath(index);
        } catch (TvCommonException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getThumbnailDisplay(int index) throws RemoteException {
        try {
            return pvrManager.getThumbnailDisplay(index);
        } catch (TvCommonException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean changeDevice(int nDevice) throws RemoteException {
        try {
            // The narrowing cast keeps only the low 16 bits, so 1 stays 1, while 65537 becomes 1
            // and 40000 becomes -25536 before reaching the manager.
            return pvrManager.changeDevice((short) nDevice);
        } catch (TvCommonException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean setPvrParams(String strMountPath, int fsType) throws RemoteException {
        try {
            // fsType is narrowed to short the same way as in changeDevice; the mount path string
            // is forwarded unchanged.
            return pvrManager.setPvrParams(strMountPath, (short) fsType);
        } catch (TvCommonException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Duration for the named recorded file from the manager, or -1 when the call throws.
     */
    @Override
    public int getRecordedFileDurationTime(String pathName) throws RemoteException {
        try {
            return pvrManager.getRecordedFileDurationTime(pathName);
        } catch (TvCommonException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int getMetadataSortKey() throws RemoteException {
        try {
            return pvrManager.getMetadataSortKey();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Sort key and ascending flag are set through two separate calls; each failure is printed and
     * ignored without affecting the other.
     */
    @Override
    public void setMetadataSortKey(int nSortKey) throws RemoteException {
        try {
            pvrManager.setMetadataSortKey(nSortKey);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMetadataSortAscending(boolean bIsAscend) throws RemoteException {
        try {
            pvrManager.setMetadataSortAscending(bIsAscend);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the manager's result for building metadata at the given mount path, or false if it
     * throws.
     */
    @Override
    public boolean createMetadata(String strMountPath) throws RemoteException {
        try {
            return pvrManager.createMetadata(strMountPath);
        } catch (TvCommonException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Void forward; a thrown TvCommonException is printed and not reported to the caller.
     */
    @Override
    public void clearMetadata() throws RemoteException {
        try {
            pvrManager.clearMetadata();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null here means the manager threw, not necessarily that no path is configured.
     */
    @Override
    public String getPvrMountPath() throws RemoteException {
        try {
            return pvrManager.getPvrMountPath();
        } catch (TvCommonException e) {
            e.printStackTrace();
            return null;
        }
    }

}
