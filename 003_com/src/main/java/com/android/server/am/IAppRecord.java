/*
 * Declares the callbacks through which code in this package reports per-app events: traffic, GPS,
 * camera, audio, video, sensors, process and uid state, memory size, freeze state, and which
 * package or activity is in front. Twenty of its twenty-five methods take a boolean, in most cases
 * an active flag.
 */
package com.android.server.am;

/**
 * Package-private, so only classes in com.android.server.am can implement or call it.
 */
interface  IAppRecord{
    void noteTrafficChanged(int uid, String pkgName, boolean active);
    void noteTrafficHighChanged(int uid, String pkgName, boolean active);
    void noteGpsChanged(int uid, String pkgName, boolean active);
    void noteCameraChanged(int uid, boolean active);
    void noteVideoChanged(int uid, boolean active);
    /**
     * Video and audio each have a second overload that also takes an int value.
     */
    void noteVideoChanged(int uid, int value, boolean active);
    void noteAudioChanged(int uid, boolean active);
    void noteAudioChanged(int uid, int value, boolean active);
    void noteFlashlightChanged(int uid, boolean active);
    void noteSensorChanged(int uid, boolean active);
    void noteRegPSensorChanged(int uid, boolean active);
    void noteVibratorChanged(int uid, boolean active);
    void noteProcStateChanged(int uid, int procState);
    void notePSSChanged(int pid, int pss);
    void noteUidStateChanged(int uid, int procState);
    void notePredctionAppChanged(String pkgName, boolean active);
    void noteHighUsedAppChanged(String pkgName, boolean active);
    void noteFreezeStateChange(int uid, boolean isFreezed);
    void noteBluetoothConnectedChanged(String packageName, boolean active);
    void noteProcessStateChanged(int pid,int uid, String procName, String packageName ,boolean isForeGroundChanaged, int curProcState, int USEENBALE);
    void noteFloatWindowChange(String pkgName, int uid, int pid,  boolean active);
    void noteNotificationChanged(String pkgName, int uid, int pid,  boolean active);
    void noteFrontPackageChanged(String frontPackName, int uid, int pid, String processName, int reason, int flags);
    void noteFrontActivityChanged(String activtiyName, String packageName, int uid, int pid );
    void noteUserLockAppChanged(String pkgName, int uid, boolean active);
}
