/*
 * Notification points for resource and state changes, keyed by uid, pid or package name, with
 * dumpsysOMM for output and schedulePerformPoll to ask for a poll. Most resources come as start
 * and stop pairs, and audio, video, camera and flashlight also have a reset that takes no
 * arguments.
 */
package com.android.server.am;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * The app usage registry as the host (AMS, sensor, audio, camera, GPS and notification services) and
 * OpAppRecordInjector call it; AppRecordManagerService implements it.
 */
public interface IOpAppRecord {
    void noteStartSensor(int uid, int sensor);
    void noteStopSensor(int uid, int sensor);
    /**
     * Audio and video each have two overloads, one with uid and pid and one with uid alone, so a
     * caller without a pid can still report.
     */
    void noteStartAudio(int uid, int pid);
    void noteStopAudio(int uid, int pid);
    void noteStartAudio(int uid);
    void noteStopAudio(int uid);
    void noteResetAudio();
    void noteStartVideo(int uid, int pid);
    void noteStopVideo(int uid, int pid);
    void noteStartVideo(int uid);
    void noteStopVideo(int uid);
    void noteResetVideo();
    void noteStartCamera(int uid);
    void noteStopCamera(int uid);
    void noteResetCamera();
    void noteFlashlightOn(int uid);
    void noteFlashlightOff(int uid);
    void noteResetFlashlight();
    /**
     * Only the vibrator start carries a duration in milliseconds; its stop takes the uid alone.
     */
    void noteVibratorOn(int uid, long durationMillis);
    void noteVibratorOff(int uid);
    /**
     * GPS calls name the package and provider rather than a uid, and notePauseGps below also has a
     * uid overload with the same provider and pause flag.
     */
    void noteStartGps(String packageName, String providerName, long intervalMs);
    void noteStopGps(String packageName, String providerName);
    void notePauseGps(String packageName, String providerName, boolean pause);
    void notePSSChanged(int uid, int pid);
    void notePredctionAppChanged(String packageName, boolean isPredctionApp);
    void noteHighUsedAppChanged(ArrayList<String> highResult, boolean isHighUsedApp);
    void dumpsysOMM(String cmd, PrintWriter pw);
    void notePauseGps(int uid, String providerName, boolean pause);
    void schedulePerformPoll();
    void noteStartTraffic(int uid, String pkgName);
    void noteStopTraffic(int uid, String pkgName);
    void noteFreezeStateChange(int uid, boolean isFreeze);
    void noteFrontPackageChanged(String packageName, int uid, int pid, String lastPackageName, int luid, int lpid);
    void noteUserLockAppChanged(String packageName, int userid, boolean isUserLock);
    void noteNotificationChanged(String packageName, int uid, int pid, boolean isNoClear);
    void noteFloatWindowChange(String packageName, int uid, int pid, boolean hasFloatWin);
    void noteBluetoothConnectedChanged(String packageName, boolean isConnected);
    void noteRfcommSocketToServiceRecord(int uid, int pid);
}
