package com.android.server.system.cpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;

import com.android.server.Board;
import com.android.server.HardwareUtils;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class CPUServiceImplTest {
    private static final String ZONE = "/sys/class/thermal/thermal_zone0/";
    private ICPUService cpu;

    @Before
    public void boot() throws Exception {
        Board.root();
        for (String core : new String[] {"cpu0", "cpu1", "cpu2", "cpu3"}) {
            Board.file("/sys/devices/system/cpu/" + core + "/online", "1\n");
        }
        Board.file("/sys/devices/system/cpu/cpufreq/policy0/scaling_governor", "ondemand\n");
        Board.file(ZONE + "temp", "45123\n");
        Board.file(ZONE + "trip_point_0_temp", "85000\n");
        Board.file(ZONE + "trip_point_1_temp", "95000\n");
        Board.boot();
        cpu = ICPUService.Stub.asInterface(Board.binder(ICPUService.class.getName()));
    }

    @Test
    public void coresAndFilesUnderTheCpuDirectory() throws Exception {
        assertEquals(4, cpu.getNumberOfCores());
        assertEquals("ondemand", cpu.readFile("/sys/devices/system/cpu/cpufreq/policy0/scaling_governor")
                .getString(CPUServiceImpl.ID_READ_VALUE));
        assertTrue(cpu.writeFile("/sys/devices/system/cpu/cpu1/online", "0").isEmpty());
        assertEquals("0", Board.read("/sys/devices/system/cpu/cpu1/online"));
    }

    @Test
    public void filesOutsideTheCpuDirectoryAreRefused() throws Exception {
        Board.file("/etc/passwd", "root\n");
        Bundle outside = cpu.readFile("/sys/devices/system/cpu/../../../etc/passwd");
        assertEquals("File '/sys/devices/system/cpu/../../../etc/passwd' does not exist.",
                outside.getString(CPUServiceImpl.ID_EXCEPTION_FILE));
        assertTrue(cpu.writeFile("/sys/devices/system/cpu/cpu9/online", "1").containsKey(CPUServiceImpl.ID_EXCEPTION_FILE));
    }

    @Test
    public void temperaturesInDegreesWithOneDecimal() throws Exception {
        assertEquals(45.1f, cpu.getCurrentTemperature(false).getFloat(CPUServiceImpl.ID_TEMPERATURE), 0f);
        assertEquals(85.0f, cpu.getHotTemperature(false).getFloat(CPUServiceImpl.ID_TEMPERATURE), 0f);
        assertEquals(90.5f, cpu.setHotTemperature(90.5f, false).getFloat(CPUServiceImpl.ID_TEMPERATURE), 0f);
        assertEquals("90500", Board.read(ZONE + "trip_point_0_temp"));
        assertEquals(99.0f, cpu.setCriticalTemperature(99f, true).getFloat(CPUServiceImpl.ID_TEMPERATURE), 0f);
        new File(HardwareUtils.path(ZONE + "temp")).delete();
        assertTrue(cpu.getCurrentTemperature(false).containsKey(CPUServiceImpl.ID_EXCEPTION_FILE));
    }

    @Test
    public void listenersGetTheTemperature() throws Exception {
        BlockingQueue<Float> temps = new ArrayBlockingQueue<>(10);
        ICPUTemperatureListener listener = new ICPUTemperatureListener.Stub() {
            @Override
            public void onTemperatureUpdate(float temp) {
                temps.add(temp);
            }
        };
        cpu.requestTemperatureUpdates(listener, 1000, false);
        assertEquals(45.1f, temps.poll(5, TimeUnit.SECONDS), 0f);
        cpu.temperatureCallbackFinished(listener, false);
        cpu.removeUpdates(listener, false);
        assertThrows(IllegalArgumentException.class, () -> cpu.requestTemperatureUpdates(null, 1000, false));
    }

    @Test
    public void aZeroIntervalKeepsTheUpdatesComing() throws Exception {
        BlockingQueue<Float> temps = new ArrayBlockingQueue<>(100);
        ICPUTemperatureListener listener = new ICPUTemperatureListener.Stub() {
            @Override
            public void onTemperatureUpdate(float temp) {
                temps.offer(temp);
            }
        };
        cpu.requestTemperatureUpdates(listener, 0, false);
        assertEquals(45.1f, temps.poll(5, TimeUnit.SECONDS), 0f);
        assertEquals(45.1f, temps.poll(5, TimeUnit.SECONDS), 0f);
        cpu.removeUpdates(listener, false);
    }

    @Test
    public void otherCallerNeedsTheTemperaturePermission() throws Exception {
        ShadowBinder.setCallingUid(Binder.getCallingUid() + 1);
        assertThrows(SecurityException.class, () -> cpu.getCurrentTemperature(true));
        Board.grant("com.digi.android.permission.CPU_TEMPERATURE");
        assertEquals(45.1f, cpu.getCurrentTemperature(true).getFloat(CPUServiceImpl.ID_TEMPERATURE), 0f);
        assertFalse(cpu.getCurrentTemperature(true).containsKey(CPUServiceImpl.ID_EXCEPTION_IO));
    }
}
