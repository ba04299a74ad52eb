/*
 * Stand-in for the engineer-mode JNI library: the persist partition it reads and writes is the
 * directory /mnt/vendor/persist/engineermode below program.root. Data item ID is the file "<ID>";
 * the product-line test result is the file "ENG_RESULT"; partitions are writable (write protection
 * off) while the file "wp_disabled" holds "1".
 */
package com.android.server.engineer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public final class OneplusEngineerNative {
    private OneplusEngineerNative() {
    }

    static File dir() {
        return new File(System.getProperty("program.root", "") + "/mnt/vendor/persist/engineermode");
    }

    /** True while write protection is off. */
    public static boolean nativeGetPartionWriteProtectState() {
        try {
            return "1".equals(new String(Files.readAllBytes(new File(dir(), "wp_disabled").toPath())).trim());
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean nativeSaveEngineerData(int id, byte[] data, int length) {
        dir().mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir(), Integer.toString(id)))) {
            out.write(data, 0, length);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static byte[] nativeGetProductLineTestResult() {
        try {
            return Files.readAllBytes(new File(dir(), "ENG_RESULT").toPath());
        } catch (IOException e) {
            return null;
        }
    }
}
