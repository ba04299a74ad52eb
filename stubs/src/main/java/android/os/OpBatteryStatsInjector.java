/*
 * Stand-in for the OEM framework's battery-stats helper: the latest daily battery record (the file
 * /data/system/latest_daily_proto.bin below program.root), the battery-stats brightness bin (0..4)
 * of the screen brightness (Settings.System.SCREEN_BRIGHTNESS as the system context sees it), and the
 * scrubbing of personal strings out of stats lines.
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

    /** The brightness bin (BatteryStats.NUM_SCREEN_BRIGHTNESS_BINS of them) of the screen brightness. */
    public static int getScreenBrightness() {
        int brightness = Settings.System.getInt(ActivityThread.currentApplication().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 0);
        return Math.min(BatteryStats.NUM_SCREEN_BRIGHTNESS_BINS - 1,
                brightness * BatteryStats.NUM_SCREEN_BRIGHTNESS_BINS / 256);
    }

    /** With scrub on, keeps the first keep characters of str and masks the rest with '*'. */
    public static String getScrubPIIStr(String str, boolean scrub, int keep) {
        if (!scrub || str == null || str.length() <= keep) {
            return str;
        }
        return str.substring(0, keep) + "*".repeat(str.length() - keep);
    }
}
