package com.android.server.pwm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.android.server.Board;
import com.android.server.HardwareUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PWMServiceImplTest {
    private static final String CHIP = "/sys/class/pwm/pwmchip0/";
    private IPWMService pwm;

    @Before
    public void boot() throws Exception {
        Board.root();
        Board.file("/proc/device-tree/compatible", "digi,ccimx8x\0");
        Board.file(CHIP + "npwm", "2\n");
        Board.file(CHIP + "export", "");
        Board.file(CHIP + "unexport", "");
        for (String f : new String[] {"period", "duty_cycle", "enable"}) {
            Board.file(CHIP + "pwm0/" + f, "0\n");
        }
        Board.file(CHIP + "pwm0/polarity", "normal\n");
        Board.file("/sys/class/leds/pwm1/brightness", "0\n");
        Board.boot();
        pwm = IPWMService.Stub.asInterface(Board.binder(IPWMService.class.getName()));
    }

    @Test
    public void drivesASysfsChannel() throws Exception {
        assertArrayEquals(new int[] {0}, pwm.listPWMChips());
        assertArrayEquals(new int[] {0, 1}, pwm.listChannels(0));
        assertTrue(pwm.isChannelValid(0, 1));
        assertTrue(pwm.createPWMChannel(0, 0).isEmpty());
        assertTrue(pwm.setPeriod(0, 0, PWMServiceImpl.freqToPeriod(1000)).isEmpty());
        assertTrue(pwm.setDutyCycle(0, 0, 250000).isEmpty());
        assertTrue(pwm.setPolarity(0, 0, "inversed").isEmpty());
        assertTrue(pwm.enableChannel(0, 0, true).isEmpty());
        assertEquals(1000000, pwm.getPeriod(0, 0).getLong(PWMServiceImpl.ID_DATA));
        assertEquals(250000, pwm.getDutyCycle(0, 0).getLong(PWMServiceImpl.ID_DATA));
        assertEquals("inversed", pwm.getPolarity(0, 0).getString(PWMServiceImpl.ID_DATA));
        assertTrue(pwm.isChannelEnabled(0, 0).getBoolean(PWMServiceImpl.ID_DATA));
        assertEquals("1", Board.read(CHIP + "pwm0/enable"));
    }

    @Test
    public void periodAndChannelRulesComeBackAsExceptions() throws Exception {
        assertEquals(6, code(pwm.enableChannel(0, 0, true)));
        assertEquals(6, code(pwm.setDutyCycle(0, 0, 10)));
        assertEquals(7, code(pwm.setPeriod(0, 0, 500)));
        assertTrue(pwm.setPeriod(0, 0, 2000000).isEmpty());
        pwm.enableChannel(0, 0, true);
        assertEquals(8, code(pwm.setPeriod(0, 0, 1000000)));
        assertEquals(1, code(pwm.getPeriod(3, 0)));
        assertEquals(2, code(pwm.getPeriod(0, 2)));
        assertEquals(2, code(pwm.createPWMChannel(0, 1)));
        assertEquals("1", Board.read(CHIP + "unexport"));
        assertFalse(pwm.isChannelValid(0, 2));
    }

    @Test
    public void legacyLedChipOfTheCC6() throws Exception {
        Board.file("/proc/device-tree/compatible", "digi,ccimx6\0");
        assertArrayEquals(new int[] {PWMServiceImpl.LEGACY_LEDS_CHIP}, pwm.listPWMChips());
        assertArrayEquals(new int[] {1}, pwm.listChannels(PWMServiceImpl.LEGACY_LEDS_CHIP));
        assertEquals(47619, pwm.getPeriod(PWMServiceImpl.LEGACY_LEDS_CHIP, 1).getLong(PWMServiceImpl.ID_DATA));
        assertTrue(pwm.setDutyCycle(PWMServiceImpl.LEGACY_LEDS_CHIP, 1, 23809).isEmpty());
        assertEquals("46", Board.read("/sys/class/leds/pwm1/brightness"));
        assertEquals(22857, pwm.getDutyCycle(PWMServiceImpl.LEGACY_LEDS_CHIP, 1).getLong(PWMServiceImpl.ID_DATA));
        assertEquals(5, code(pwm.setPeriod(PWMServiceImpl.LEGACY_LEDS_CHIP, 1, 47619)));
        assertEquals(7, code(pwm.setPeriod(0, 0, 1000000)));
    }

    @Test
    public void valueTheDeviceRefusesComesBackAsException() throws Exception {
        Path period = Paths.get(HardwareUtils.path(CHIP + "pwm0/period"));
        Files.delete(period);
        Files.createSymbolicLink(period, Paths.get("/dev/full"));
        assertEquals(4, code(pwm.setPeriod(0, 0, 2000000)));
    }

    private static int code(Bundle result) {
        result.setClassLoader(PWMExceptionImpl.class.getClassLoader());
        return result.getParcelable(PWMServiceImpl.ID_EXCEPTION, PWMExceptionImpl.class).getCode();
    }
}
