package com.android.server.ivvi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IIvviCoreManager;
import android.os.ServiceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The core's 200 ms poll reading the board's files, as the start boots it. */
@RunWith(RobolectricTestRunner.class)
public class IvviBoardPollTest {
    @Rule
    public TemporaryFolder mRoot = new TemporaryFolder();
    private Application mContext;
    private IIvviCoreManager mCore;

    @Before
    public void boot() {
        System.setProperty("program.root", mRoot.getRoot().getPath());
        mContext = RuntimeEnvironment.getApplication();
        new IvviHost(mContext);
        mCore = IIvviCoreManager.Stub.asInterface(ServiceManager.getService("ivviCoreService"));
    }

    /** What the board reports now in its file {@code name}. */
    private void board(String name, byte[] value) throws Exception {
        File file = new File(mRoot.getRoot(), "sys/class/ivvi/board/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), value);
    }

    /** Lets the core's own threads (200 ms poll, 1 s target timer) run, as on the machine, up to 20 s. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private Intent broadcast(String action, int errCode) {
        for (Intent intent : new ArrayList<>(shadowOf(mContext).getBroadcastIntents())) { // the poll thread may broadcast meanwhile
            if (action.equals(intent.getAction()) && intent.getIntExtra("ivviErrCode", errCode) == errCode) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void theBoardsDragIsTheCurrentDragAndTheRunsResult() throws Exception {
        assertTrue(mCore.ivviStart());
        board("drag", "9".getBytes());
        assertEquals(9, mCore.getCurrentDrag(), 0);
        waitFor(() -> mCore.getAllResult()[0] == 9);
    }

    @Test
    public void aKeyHeldOnTheKeypadSetsTheDrag() throws Exception {
        assertTrue(mCore.ivviStart());
        board("key", "18".getBytes());
        waitFor(() -> IvviBoard.ivviGetRelDrag_native() == 8);
    }

    /** A board that needs service (status -4) is reported once, and the poll goes on reading the board. */
    @Test
    public void theBoardsServiceFaultIsReportedAndThePollGoesOn() throws Exception {
        board("status", "-4".getBytes());
        waitFor(() -> broadcast("android.intent.ivvicore.ERROR_NO", 4) != null);
        board("status", "0".getBytes());
        assertTrue(mCore.ivviStart());
        board("key", "18".getBytes());
        waitFor(() -> IvviBoard.ivviGetRelDrag_native() == 8);
    }

    @Test
    public void aCardOnTheReaderLogsIn() throws Exception {
        board("nfc_id", new byte[] {3, 7, 8, 9});
        waitFor(() -> broadcast("android.intent.ivvicore.NFC_ID", 0) != null);
        Intent login = broadcast("android.intent.ivvicore.NFC_ID", 0);
        assertArrayEquals(new byte[] {7, 8, 9}, login.getByteArrayExtra("nfcid"));
    }

    @Test
    public void cadenceAndDragBurnKcalUpToTheTarget() throws Exception {
        // about 0.2 kcal a second: reached beyond the 5 s after a start in which a stop is refused
        assertTrue(mCore.ivviTargetKcalSet(1.5));
        assertEquals(3, mCore.getCurrRunningState());
        board("drag", "9".getBytes());
        board("rpm", "120".getBytes());
        waitFor(() -> mCore.getCurrRunningState() == 0);
        assertTrue(mCore.getDepleteTotalKcal() >= 1.5);
        assertTrue(broadcast("android.intent.ivvicore.ERROR_NO", 110) != null);
    }

    /** Riding (drag and cadence moving) restarts the idle count: a ride near its limit leaves the screen on after it. */
    @Test
    public void ridingResetsTheIdleCountSoTheScreenStaysOnAfterARide() throws Exception {
        IvviCoreManagerService core = (IvviCoreManagerService) ServiceManager.getService("ivviCoreService");
        assertTrue(mCore.ivviStart());
        board("drag", "9".getBytes());
        board("rpm", "120".getBytes());
        ReflectionHelpers.setField(core, "lockApp", 1490); // 2 s of idling before the screen blanks
        waitFor(() -> (int) ReflectionHelpers.getField(core, "lockApp") == 0);
        board("rpm", "0".getBytes());
        waitFor(() -> (int) ReflectionHelpers.getField(core, "lockApp") >= 15); // 3 s idle after the ride
        assertFalse(core.isBlack);
    }
}
