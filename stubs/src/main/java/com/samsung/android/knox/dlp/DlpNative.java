/*
 * Stand-in for the native library libdlp_sdk (the DLP file-protection layer of the kernel and file
 * system, not rebuilt): the DLP state of each container in /data/system/dlp/<containerId> below the
 * program root (lock=true|false, expiry=<seconds>, extensions=<list>), and the file-based-encryption
 * mode in /data/system/dlp/fbe. Each call returns 1 on success and 0 on failure (a negative
 * container id, a null or empty extension list, a file error).
 */
package com.samsung.android.knox.dlp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public final class DlpNative {
    private DlpNative() {
    }

    private static File dir() {
        return new File(System.getProperty("program.root", "") + "/data/system/dlp");
    }

    /** The stored DLP state of a container (empty when none). */
    public static synchronized Properties state(int containerId) {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(new File(dir(), String.valueOf(containerId)))) {
            p.load(in);
        } catch (Exception e) {
            // no state yet
        }
        return p;
    }

    private static synchronized int set(int containerId, String key, String value) {
        if (containerId < 0 || value == null || value.isEmpty()) {
            return 0;
        }
        Properties p = state(containerId);
        p.setProperty(key, value);
        dir().mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir(), String.valueOf(containerId)))) {
            p.store(out, "DLP state of container " + containerId);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int Native_Dlp_LockDLP(int containerId) {
        return set(containerId, "lock", "true");
    }

    public static int Native_Dlp_UnlockDLP(int containerId) {
        return set(containerId, "lock", "false");
    }

    public static int Native_Dlp_SetDLPExpiry(int containerId, int expiryTime) {
        return expiryTime < 0 ? 0 : set(containerId, "expiry", String.valueOf(expiryTime));
    }

    public static int Native_Dlp_SetDLPExtension(int containerId, String extension) {
        return set(containerId, "extensions", extension);
    }

    public static synchronized int Native_Dlp_SetFBE() {
        dir().mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir(), "fbe"))) {
            out.write('1');
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }
}
