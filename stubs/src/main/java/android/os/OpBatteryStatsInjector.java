/*
 * Stand-in for the OEM framework's battery-stats helper: the latest daily battery record (the file
 * /data/system/latest_daily_proto.bin below program.root), the screen brightness that the stats note
 * (Settings.System.SCREEN_BRIGHTNESS as the system context sees it), and the scrubbing of personal
 * strings out of stats lines.
 */
package android.os;

import android.app.ActivityThread;
import android.provider.Settings;
import android.util.proto.ProtoOutputStream;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;

public final class OpBatteryStatsInjector {
    private OpBatteryStatsInjector() {
    }

    /** Writes the latest daily record as text to pw or as bytes (field 1) to proto; false if none. */
    public static boolean dumpLatestDailyInfo(PrintWriter pw, int flags, ProtoOutputStream proto) {
        File file = new File(System.getProperty("program.root", "") + "/data/system/latest_daily_proto.bin");
        byte[] data;
        try {
            data = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return false;
        }
        if (data.length == 0) {
            return false;
        }
        if (proto != null) {
            proto.write(1L << 32 | 1, data);
            proto.flush();
        }
        if (pw != null) {
            pw.println("latest daily record: " + data.length + " bytes");
        }
        return true;
    }

    public static int getScreenBrightness() {
        return Settings.System.getInt(ActivityThread.currentApplication().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    /** With scrub on, keeps the first keep characters of str and masks the rest with '*'. */
    public static String getScrubPIIStr(String str, boolean scrub, int keep) {
        if (!scrub || str == null || str.length() <= keep) {
            return str;
        }
        return str.substring(0, keep) + "*".repeat(str.length() - keep);
    }
}
