/*
 * Stand-in for ITvPvr, the TV-chip vendor's binder interface of PVR (the vendor
 * framework is not rebuilt). It declares the methods the project's service implements; Stub
 * hands out the local object, as a binder in the same process does.
 */
package com.mstar.android.tv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.mstar.android.tvapi.common.vo.CaptureThumbnailResult;
import com.mstar.android.tvapi.common.vo.PvrFileInfo;
import com.mstar.android.tvapi.common.vo.VideoWindowType;

public interface ITvPvr extends IInterface {
    int startRecord() throws RemoteException;

    void stopRecord() throws RemoteException;

    void pauseRecord() throws RemoteException;

    void resumeRecord() throws RemoteException;

    int startAlwaysTimeShiftRecord() throws RemoteException;

    int stopAlwaysTimeShiftRecord() throws RemoteException;

    int pauseAlwaysTimeShiftRecord() throws RemoteException;

    int startAlwaysTimeShiftPlayback() throws RemoteException;

    void stopAlwaysTimeShiftPlayback() throws RemoteException;

    int pauseAlwaysTimeShiftPlayback(boolean ready) throws RemoteException;

    boolean isAlwaysTimeShiftPlaybackPaused() throws RemoteException;

    boolean isAlwaysTimeShiftRecording() throws RemoteException;

    int startPlayback(String pvrFileFullPath) throws RemoteException;

    void setAlwaysTimeShift(boolean enable) throws RemoteException;

    boolean isAlwaysTimeShift() throws RemoteException;

    void pausePlayback() throws RemoteException;

    void resumePlayback() throws RemoteException;

    void stopPlayback() throws RemoteException;

    void stepInPlayback() throws RemoteException;

    void startPlaybackLoop(int abLoopBeginTime, int abLoopEndTime) throws RemoteException;

    void stopPlaybackLoop() throws RemoteException;

    void setPlaybackSpeed(int speed) throws RemoteException;

    int getPlaybackSpeed() throws RemoteException;

    boolean jumpPlaybackTime(int seekTimeInSeconds) throws RemoteException;

    int startTimeShiftRecord() throws RemoteException;

    void stopTimeShiftRecord() throws RemoteException;

    int startTimeShiftPlayback() throws RemoteException;

    void stopTimeShiftPlayback() throws RemoteException;

    void stopTimeShift() throws RemoteException;

    boolean stopPvr() throws RemoteException;

    boolean isRecording() throws RemoteException;

    boolean isPlaybacking() throws RemoteException;

    boolean isTimeShiftRecording() throws RemoteException;

    boolean isPlaybackPaused() throws RemoteException;

    boolean isRecordPaused() throws RemoteException;

    void setPlaybackWindow(VideoWindowType window, int width, int height) throws RemoteException;

    String getCurRecordingFileName() throws RemoteException;

    String getCurPlaybackingFileName() throws RemoteException;

    int getCurPlaybackTimeInSecond() throws RemoteException;

    int getCurRecordTimeInSecond() throws RemoteException;

    boolean jumpToThumbnail(int thumbnailIndex) throws RemoteException;

    void setTimeShiftFileSize(long timeShiftFileSizeInKb) throws RemoteException;

    CaptureThumbnailResult captureThumbnail() throws RemoteException;

    int checkUsbSpeed() throws RemoteException;

    int getUsbPartitionNumber() throws RemoteException;

    int getUsbDeviceNumber() throws RemoteException;

    int getUsbDeviceIndex() throws RemoteException;

    int getPvrFileNumber() throws RemoteException;

    PvrFileInfo getPvrFileInfo(int index, int nSortKey) throws RemoteException;

    int getFileLcn(int index) throws RemoteException;

    String getFileServiceName(String path) throws RemoteException;

    String getFileEventName(String path) throws RemoteException;

    boolean assignThumbnailFileInfoHandler(String path) throws RemoteException;

    int getThumbnailNumber() throws RemoteException;

    String getThumbnailPath(int index) throws RemoteException;

    String getThumbnailDisplay(int index) throws RemoteException;

    boolean changeDevice(int nDevice) throws RemoteException;

    boolean setPvrParams(String strMountPath, int fsType) throws RemoteException;

    int getRecordedFileDurationTime(String pathName) throws RemoteException;

    int getMetadataSortKey() throws RemoteException;

    void setMetadataSortKey(int nSortKey) throws RemoteException;

    void setMetadataSortAscending(boolean bIsAscend) throws RemoteException;

    boolean createMetadata(String strMountPath) throws RemoteException;

    void clearMetadata() throws RemoteException;

    String getPvrMountPath() throws RemoteException;

    /**
     * This Stub has no onTransact override, unlike an AIDL-generated Stub. Recording or playback
     * calls sent over binder from another process are left to Binder's default handling instead of
     * reaching these methods.
     */
    abstract class Stub extends Binder implements ITvPvr {
        private static final String DESCRIPTOR = "com.mstar.android.tv.ITvPvr";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * This stub makes no Proxy when queryLocalInterface finds no local ITvPvr, unlike
         * AIDL-generated code, so a binder from another process gives null rather than a usable
         * interface.
         */
        public static ITvPvr asInterface(IBinder obj) {
            return obj == null ? null : (ITvPvr) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
