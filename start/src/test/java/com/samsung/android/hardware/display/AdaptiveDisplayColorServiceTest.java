package com.samsung.android.hardware.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Part001Enterprise;
import start.Part001Vendor;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class AdaptiveDisplayColorServiceTest {
    /**
     * The start brings up the mDNIe manager the service drives; the service itself reads its
     * configuration from the OEM framework resources, which the host lacks: it goes up to that call.
     */
    @Test
    public void startsUpToTheOemFrameworkResources() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = Files.createTempDirectory("mdnie").toFile();
        System.setProperty("program.root", root.getPath());
        new File(root, "sys/class/mdnie/mdnie").mkdirs();
        Start.boot(context, new Part001Enterprise(), new Part001Vendor());

        SemMdnieManager mdnie = (SemMdnieManager) context.getSystemService("mDNIe");
        assertTrue(mdnie.setContentMode(9));
        assertEquals("9", Files.readString(new File(root, "sys/class/mdnie/mdnie/scenario").toPath()));
        try {
            new AdaptiveDisplayColorService(context);
            fail("the OEM configuration resource was found");
        } catch (Resources.NotFoundException expected) {
            assertTrue(expected.getMessage().contains("0x1120079"));
        }
    }
}
