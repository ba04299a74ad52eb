/*
 * Stand-in for the host's "recovery" service, which writes the bootloader control block (BCB)
 * that tells recovery what to do on the next boot; the misc partition and the uncrypt daemon are not
 * rebuilt. The BCB is the file /cache/recovery/command under the root that program.root names
 * (unset on the device). A reboot into recovery goes through the PowerManager. Packages need no
 * uncrypting and space is always there.
 */
package com.android.server.recoverysystem;

import android.content.Context;
import android.content.IntentSender;
import android.os.IRecoverySystem;
import android.os.IRecoverySystemProgressListener;
import android.os.PowerManager;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class RecoveryService extends IRecoverySystem.Stub {
    /** Name under which the service is published. */
    public static final String NAME = "recovery";

    private final Context context;

    public RecoveryService(Context context) {
        this.context = context;
    }

    private static File command() {
        return new File(System.getProperty("program.root", "") + "/cache/recovery/command");
    }

    @Override
    public boolean allocateSpaceForUpdate(String packageFile) {
        return true;
    }

    @Override
    public boolean uncrypt(String packageFile, IRecoverySystemProgressListener listener) throws RemoteException {
        if (listener != null) {
            listener.onProgress(100);
        }
        return true;
    }

    @Override
    public boolean setupBcb(String command) {
        try {
            command().getParentFile().mkdirs();
            Files.write(command().toPath(), command.getBytes());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean clearBcb() {
        return !command().exists() || command().delete();
    }

    @Override
    public void rebootRecoveryWithCommand(String command) {
        if (setupBcb(command)) {
            context.getSystemService(PowerManager.class).reboot(PowerManager.REBOOT_RECOVERY);
        }
    }

    @Override
    public boolean requestLskf(String packageName, IntentSender sender) {
        return false;
    }

    @Override
    public boolean clearLskf(String packageName) {
        return false;
    }

    @Override
    public boolean isLskfCaptured(String packageName) {
        return false;
    }

    @Override
    public int rebootWithLskfAssumeSlotSwitch(String packageName, String reason) {
        return 1;
    }

    @Override
    public int rebootWithLskf(String packageName, String reason, boolean slotSwitch) {
        return 1;
    }
}
