package com.android.server.ivvi;

import android.util.Log;

import java.io.IOException;

/** Runs a shell command line (through su when asRoot), waiting for it to end. */
public final class ShellUtils {
    private static final String TAG = "ShellUtils";

    private ShellUtils() {
    }

    /** Returns the command's exit code, or -1 when it could not run. */
    public static int execCommand(String command, boolean asRoot) {
        try {
            Process process = new ProcessBuilder(asRoot ? "su" : "sh", "-c", command).redirectErrorStream(true).start();
            process.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
            return process.waitFor();
        } catch (IOException e) {
            Log.e(TAG, "cannot run " + command, e);
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
