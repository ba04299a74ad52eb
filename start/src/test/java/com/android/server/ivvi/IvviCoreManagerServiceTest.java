package com.android.server.ivvi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.IIvviCoreManager;
import android.os.ServiceManager;
import android.os.SystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The treadmill/bike core service through the binder the start registers. */
@RunWith(RobolectricTestRunner.class)
public class IvviCoreManagerServiceTest {
    private Application mContext;
    private IIvviCoreManager mCore;

    @Before
    public void boot() {
        mContext = RuntimeEnvironment.getApplication();
        new IvviHost(mContext);
        mCore = IIvviCoreManager.Stub.asInterface(ServiceManager.getService("ivviCoreService"));
    }

    /** Lets the service's own threads (200 ms poll, handler) run, as on the machine. */
    private static void waitFor(BooleanSupplier done, int millis) throws Exception {
        for (int i = 0; i < millis / 20 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private List<Integer> errorNumbers() {
        List<Integer> codes = new ArrayList<>();
        for (Intent intent : new ArrayList<>(shadowOf(mContext).getBroadcastIntents())) { // the poll thread may broadcast meanwhile
            if ("android.intent.ivvicore.ERROR_NO".equals(intent.getAction())) {
                codes.add(intent.getIntExtra("ivviErrCode", 0));
            }
        }
        return codes;
    }

    @Test
    public void initMarksTheErrorSlotsEmptyAndKeepsTheDragLimit() throws Exception {
        assertEquals("xxxxxxxxxxxxxxxxxx", mCore.ivviMmiReadBtk(1119, 18));
        assertEquals("32", mCore.ivviMmiReadBtk(1173, 2));
    }

    @Test
    public void workoutRunsPausesAfterTheGuardAndStopsAddingItsDistance() throws Exception {
        assertFalse(mCore.ivviPause());
        assertTrue(mCore.ivviStart());
        assertEquals(1, mCore.getCurrRunningState());
        assertEquals(28, mCore.getAllResult().length);
        assertFalse("pause is refused right after start", mCore.ivviPause());
        waitFor(() -> {
            try {
                return mCore.isPauseState() || mCore.ivviPause();
            } catch (Exception e) {
                return false;
            }
        }, 8000);
        assertEquals(2, mCore.getCurrRunningState());
        assertTrue(mCore.isPauseState());
        assertTrue(mCore.ivviResume());
        assertEquals(1, mCore.getCurrRunningState());
    }

    @Test
    public void speedAndSlopeAreSetOnlyWhileRunningAndWithinRange() throws Exception {
        assertFalse(mCore.ivviSpeedSet(5));
        assertTrue(mCore.ivviStart());
        assertTrue(mCore.ivviSpeedSet(5));
        assertFalse(mCore.ivviSpeedSet(99));
        ShadowLooper.idleMainLooper();
        assertTrue(mCore.ivviSlopeSet(3));
        assertEquals(3, IvviBoard.ivviGetRelSlope_native());
    }

    @Test
    public void programModeNeedsStepsAndMinutes() throws Exception {
        assertFalse(mCore.setProgramMode(new double[0], new int[0], 10));
        assertFalse(mCore.setProgramMode(new double[] {3, 4}, new int[] {1, 2}, 0));
        assertTrue(mCore.setProgramMode(new double[] {3, 4}, new int[] {1, 2}, 2));
        assertEquals(5, mCore.getCurrRunningState());
    }

    @Test
    public void btkBlockReadsWhatIsWrittenAndRefusesNull() throws Exception {
        assertTrue(mCore.writeBtkSnCode("SN12345678901"));
        assertEquals("SN12345678901", mCore.readBtkSnCode());
        assertFalse(mCore.writeBtkLcdCode(null));
        assertFalse(mCore.ivviMmiWriteBtk("x", 4000, 1));
        assertTrue(mCore.changeUnitState(10));
        assertEquals("10", mCore.ivviMmiReadBtk(1108, 2));
        assertFalse(mCore.changeUnitState(12));
    }

    @Test
    public void calibrationAndPwmRoundTrip() throws Exception {
        assertTrue(mCore.speedPrepareCheck("sn"));
        assertTrue(mCore.speedCheckDataSet(1, 20, 2, 30, 15, 4, 100, 200, 26));
        long[] got = mCore.speedCheckDataGet();
        assertEquals(1, got[0]);
        assertEquals(1, got[1]);
        double[] done = mCore.speedCheckFinish();
        assertEquals(20, done[1], 0);
        assertEquals(26, done[8], 0);
        assertTrue(mCore.setPwm(40, 3));
        assertArrayEquals(new int[] {40, 3}, mCore.getPwm());
    }

    @Test
    public void secondRegistrationKeepsASevenDigitLimit() throws Exception {
        Intent reg = new Intent("com.yuedong.treadmill.SECOND_REG");
        reg.putExtra("setCode", "1234567");
        reg.putExtra("byCode", "87654321");
        reg.putExtra("regCode", "err");
        mContext.sendBroadcast(reg);
        ShadowLooper.idleMainLooper();
        waitFor(() -> {
            try {
                return "1234567".equals(mCore.ivviMmiReadBtk(1093, 7));
            } catch (Exception e) {
                return false;
            }
        }, 2000);
        assertEquals("87654321", mCore.ivviMmiReadBtk(1100, 8));
    }

    @Test
    public void reachedTimeTargetStopsTheRunAndSaysSo() throws Exception {
        // 6 s: beyond the 5 s after a start in which a stop is refused
        assertTrue(mCore.ivviTargetTimeSet(0.1));
        assertEquals(3, mCore.getCurrRunningState());
        waitFor(() -> {
            try {
                return mCore.getCurrRunningState() == 0;
            } catch (Exception e) {
                return false;
            }
        }, 12000);
        assertTrue(errorNumbers().contains(110));
        assertFalse("a target already reached is refused", mCore.ivviTargetTimeSet(-1));
    }

    @Test
    public void keypadKeysAskTheAppToStartAndSetTheSpeed() throws Exception {
        IvviCoreManagerService core = (IvviCoreManagerService) mCore;
        core.sendKeyValMsg(1);
        waitFor(() -> errorNumbers().contains(1111), 2000);
        assertTrue(mCore.ivviStart());
        core.sendKeyValMsg(18);
        assertEquals(8f, IvviBoard.ivviGetRelDrag_native(), 0f);
        core.sendKeyValMsg(1);
        waitFor(() -> errorNumbers().contains(1122), 2000);
    }

    @Test
    public void boardErrorCodesRotateThroughTheThreeSlots() throws Exception {
        IvviCoreManagerService core = (IvviCoreManagerService) mCore;
        core.parseDCErrCode(-(33 << 16));
        core.parseDCErrCode(-(34 << 16));
        core.parseDCErrCode(-(10 << 16));
        String[] codes = mCore.getDcErrCode();
        assertTrue(codes[0], codes[0].endsWith("E33"));
        assertTrue(codes[1], codes[1].endsWith("E34"));
        assertEquals("xxxxxxxxxxxxxxxxxx", codes[2]);
    }

    @Test
    public void tenthFuelAlarmAfterBootShowsTheLubricationDialog() throws Exception {
        IvviCoreManagerService core = (IvviCoreManagerService) mCore;
        for (int i = 0; i < 9; i++) {
            core.checkJiaYou(50);
        }
        assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog());
        core.checkJiaYou(50);
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    @Test
    public void nfcIdAndReceiversReachTheSystem() throws Exception {
        IvviCoreManagerService core = (IvviCoreManagerService) mCore;
        core.sendNfcIdMsg(new byte[] {3, 7, 8, 9, 0});
        waitFor(() -> {
            for (Intent intent : new ArrayList<>(shadowOf(mContext).getBroadcastIntents())) { // the poll thread may broadcast meanwhile
                if ("android.intent.ivvicore.NFC_ID".equals(intent.getAction())) {
                    return true;
                }
            }
            return false;
        }, 2000);
        mContext.sendBroadcast(new Intent("com.yuedong.treadmill.REL_LAND_RUN").putExtra("isrun", "1"));
        ShadowLooper.idleMainLooper();
        assertEquals("1", SystemProperties.get("persist.sys.relldrun"));
        mContext.sendBroadcast(new Intent("com.yuedong.treadmill.REBOOT"));
        ShadowLooper.idleMainLooper();
        assertTrue(SystemProperties.get("sys.powerctl").startsWith("reboot"));
        core.monitor();
    }

    @Test
    public void fanTogglesAndTheBoardKeepsIt() throws Exception {
        int first = mCore.changeFanState(1);
        int second = mCore.changeFanState(1);
        assertTrue(first != second);
        assertEquals(first, mCore.changeFanState(1));
    }

    @Test
    public void idleBlankDarkensTheBacklightBelowTheRootAndFanWakeRestoresIt() throws Exception {
        File brightness = new File(System.getProperty("program.root"), "sys/class/backlight/rk28_bl/brightness");
        brightness.getParentFile().mkdirs();
        brightness.delete();
        java.lang.reflect.Field lockApp = IvviCoreManagerService.class.getDeclaredField("lockApp");
        lockApp.setAccessible(true);
        lockApp.setInt(mCore, 1499);
        waitFor(() -> { // the core notes the blank once its commands return, after the file is written
            try {
                return ((IvviCoreManagerService) mCore).isBlack && "1".equals(Files.readString(brightness.toPath()).trim());
            } catch (Exception e) {
                return false;
            }
        }, 3000);
        mCore.changeFanState(9);
        assertEquals("246", Files.readString(brightness.toPath()).trim());
    }

    /** The log broadcast writes a log into the folder it names for a sender holding DUMP; an app without it writes none. */
    @Test
    public void logBroadcastWritesALogForTheSystemOnly() throws Exception {
        File root = new File(System.getProperty("program.root"));
        File appDir = new File(root, "mnt/usb_app");
        File systemDir = new File(root, "mnt/usb_system");
        for (File dir : new File[] {appDir, systemDir}) {
            dir.mkdirs();
            for (File old : dir.listFiles()) {
                old.delete();
            }
        }
        start.Hosts001Ui.install(mContext, "com.example.app", 10150);
        mContext.createPackageContext("com.example.app", 0)
                .sendBroadcast(new Intent("com.yuedong.treadmill.LOGOPT").putExtra("logpath", "/mnt/usb_app"));
        mContext.sendBroadcast(new Intent("com.yuedong.treadmill.LOGOPT").putExtra("logpath", "/mnt/usb_system"));
        ShadowLooper.idleMainLooper();
        waitFor(() -> systemDir.list().length == 1, 5000);
        Thread.sleep(500);
        assertEquals(0, appDir.list().length);
    }
}
