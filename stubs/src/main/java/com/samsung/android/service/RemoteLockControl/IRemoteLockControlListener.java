package com.samsung.android.service.RemoteLockControl;

/** Stand-in for the OEM remote lock control framework's listener: the lock was cleared with the passcode on the device. */
public interface IRemoteLockControlListener {
    void onUnlockedByPasscode();
}
