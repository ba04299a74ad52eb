package com.ralneza.Utils;

import static org.junit.Assert.assertEquals;

import com.ralneza.PowerMonitor.DeviceFiles;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device files the app reads when the device has no project config. */
@RunWith(RobolectricTestRunner.class)
public class ProjectConfigManagerTest {
    @Test
    public void withoutAProjectConfigTheBatteryLevelComesFromTheDeviceFileBelowTheRoot() throws Exception {
        File level = new File(System.getProperty("program.root"), "sys/class/power_supply/battery/capacity");
        level.getParentFile().mkdirs();
        Files.writeString(level.toPath(), "64\n");
        new File(PwlConst.PATHNAME.PROJECT_XML_PATH, "PMProjectCfgFile.xml").delete();
        ProjectConfigManager.getInstance().ClearConfigList();
        try {
            assertEquals(64, DeviceFiles.getIntValueByFile(ProjectConfigManager.getInstance().GetItemValueByConfigList(3)));
        } finally {
            ProjectConfigManager.getInstance().ClearConfigList();
        }
    }
}
