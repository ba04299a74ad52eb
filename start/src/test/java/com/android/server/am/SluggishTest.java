package com.android.server.am;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sluggish launch log ("dumpsys activity slginfo"): launches stamped with meminfo and vmstat. */
@RunWith(RobolectricTestRunner.class)
public class SluggishTest {
    private static String command(String cmd) {
        StringWriter out = new StringWriter();
        SluggishInfo.executeCommand(new PrintWriter(out, true), cmd);
        return out.toString();
    }

    @Test
    public void launchesAreLoggedWithMemoryStateUpToTheBound() throws Exception {
        String root = RuntimeEnvironment.getApplication().getFilesDir() + "/root";
        System.setProperty("program.root", root);
        new File(root + "/proc").mkdirs();
        Files.write(new File(root + "/proc/meminfo").toPath(), ("MemTotal: 3800000 kB\nMemFree: 120000 kB\n"
                + "MemAvailable: 1500000 kB\nCached: 700000 kB\n").getBytes());
        Files.write(new File(root + "/proc/vmstat").toPath(), "pgpgin 10\npgpgout 20\npswpin 3\npswpout 4\n".getBytes());
        assertTrue(command("slginfo_ENABLE=true").contains("change ENABLE:true"));
        command("slginfo_CLEAR");
        SluggishInfo.refreshDHAStatForSluggishInfo(12, 5, 3, 20);
        for (int i = 0; i < 3; i++) {
            SluggishInfo.addStartLaunchLog("com.example/.Main" + i);
        }
        SluggishInfo.addEndLaunchLog("com.example/.Main2");
        String dump = "";
        for (int i = 0; i < 500 && !dump.contains("com.example/.Main2"); i++) {
            Thread.sleep(20);
            StringWriter out = new StringWriter();
            SluggishInfo.dump(new PrintWriter(out, true));
            dump = out.toString();
        }
        assertTrue(dump, dump.contains("com.example/.Main0") && dump.contains("120000"));
        // the bound: with at most 2 entries only the newest stay
        assertTrue(command("slginfo_MAXIMUM_LOG_COUNT=2").contains("change MAXIMUM_LOG_COUNT:2"));
        SluggishInfo.addStartLaunchLog("com.example/.Last");
        for (int i = 0; i < 500 && !dump.contains(".Last"); i++) {
            Thread.sleep(20);
            StringWriter out = new StringWriter();
            SluggishInfo.dump(new PrintWriter(out, true));
            dump = out.toString();
        }
        assertFalse(dump, dump.contains("com.example/.Main0"));
        assertTrue(command("slginfo_MAXIMUM_LOG_COUNT=x").contains("unknown value : x"));
        assertTrue(command("slginfo_BOGUS=1").contains("unknown command"));
        assertFalse(command("slginfo_CLEAR").contains("com.example/.Last"));
        command("slginfo_MAXIMUM_LOG_COUNT=50");
        command("slginfo_ENABLE=false");
        assertEquals(false, SluggishInfo.ENABLE);
    }
}
