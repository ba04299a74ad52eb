package com.android.server.sepunion;

import android.os.Bundle;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/** A service that the OEM's system service host (sepunion) creates, runs through boot and user changes, and dumps. */
public interface AbsSemSystemService {
    void onCreate(Bundle extra);

    void onStart();

    void onBootPhase(int phase);

    void onStartUser(int userId);

    void onUnlockUser(int userId);

    void onSwitchUser(int userId);

    void onStopUser(int userId);

    void onCleanupUser(int userId);

    void onDestroy();

    /** The sub-service that handles the given command, or null. */
    AbsSemSystemService getSemSystemService(String cmd);

    void dump(FileDescriptor fd, PrintWriter pw, String[] args);
}
