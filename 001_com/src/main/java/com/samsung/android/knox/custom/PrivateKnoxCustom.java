package com.samsung.android.knox.custom;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Settings of the knox custom API that the boot loader reads from the efs partition: the forced
 * auto start-up (power on when a charger is connected) is the file AUTO_START_UP_FILE, "1" on.
 */
public class PrivateKnoxCustom {
    static final String AUTO_START_UP_FILE = "/efs/knoxcustom/KnoxCustomAutoStartUp.txt";

    private PrivateKnoxCustom() {
    }

    public static PrivateKnoxCustom getInstance(Context context) {
        return new PrivateKnoxCustom();
    }

    private static File autoStartUpFile() {
        return new File(System.getProperty("program.root", "") + AUTO_START_UP_FILE);
    }

    public boolean isKnoxCustomAutoStartUpEnabled() throws IOException {
        File file = autoStartUpFile();
        return file.exists() && "1".equals(new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).trim());
    }

    public void setKnoxCustomAutoStartUp(boolean enabled) throws IOException {
        File file = autoStartUpFile();
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), (enabled ? "1" : "0").getBytes(StandardCharsets.US_ASCII));
    }
}
