package com.android.server.engineer;

import android.content.Context;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.os.ResultReceiver;
import android.os.ServiceManager;
import android.os.ShellCallback;
import android.os.SystemProperties;
import android.util.Slog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Binder service "engineer": the factory and engineer-mode shell ("cmd engineer --query_...").
 * Commands listed in the property "persist.sys.engineer.blacklist" (comma list) are refused.
 */
public class OneplusEngineerService extends Binder {
    private static final String TAG = "OneplusEngineerService";

    private final Context mContext;
    private boolean mSystemReady;
    private int mBootPhase;

    public OneplusEngineerService(Context context) {
        mContext = context;
    }

    public void publish(Context context) {
        ServiceManager.addService("engineer", this);
    }

    public void systemReady() {
        mSystemReady = true;
    }

    public void onBootPhase(int phase) {
        mBootPhase = Math.max(mBootPhase, phase);
        Slog.d(TAG, "boot phase " + phase);
    }

    @Override
    public void onShellCommand(FileDescriptor in, FileDescriptor out, FileDescriptor err, String[] args,
            ShellCallback callback, ResultReceiver resultReceiver) {
        new OneplusEngineerShell(this, mContext).exec(this, in, out, err, args, callback, resultReceiver);
    }

    boolean isShellCommandInBlackListInternal(String cmd) {
        String list = SystemProperties.get("persist.sys.engineer.blacklist", "");
        return !list.isEmpty() && Arrays.asList(list.split(",")).contains(cmd);
    }

    /** The download status the flashing tool left on the persist partition, or null. */
    String getDownloadStatusInternal() {
        try {
            return new String(Files.readAllBytes(new File(OneplusEngineerNative.dir(), "download_status").toPath())).trim();
        } catch (IOException e) {
            return null;
        }
    }

    /** Turns write protection back on; false when the state cannot be written. */
    boolean resetWriteProtectStateInternal() {
        try (FileWriter writer = new FileWriter(new File(OneplusEngineerNative.dir(), "wp_disabled"))) {
            writer.write("0");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The battery level in percent from the battery node, or -1 when unreadable. */
    int getBatteryLevel() {
        try {
            return Integer.parseInt(new String(Files.readAllBytes(new File(System.getProperty("program.root", "")
                    + "/sys/class/power_supply/battery/capacity").toPath())).trim());
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }
}
