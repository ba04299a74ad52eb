/*
 * Checks the OIMC scene functions by firing rules through the OIMC engine and then querying the
 * observers and static gate methods they switch. The registry's system-ready step runs once per
 * process, guarded by a static flag. Each test uses the run helper to send an action of 1, which
 * starts a function, or 2, which stops it. It asserts each gate both before and after, so the
 * final stop also proves the gates are lifted.
 */
package com.ixlalor.android.server.scene;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Process;

import com.ixlalor.core.oimc.IOIMCServiceManager;
import com.ixlalor.core.oimc.OIMCRule;
import com.ixlalor.core.oimc.OIMCServiceManager;
import com.ixlalor.server.OIMCManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 4, 47, 49, 56, 59 and 61: the OIMC scene actions registered at system ready and driven by the
 * OIMC engine as the scene's rules fire: game and zen mode observers, activity, vibration and
 * floating-window gates.
 */
@RunWith(RobolectricTestRunner.class)
public class OemSceneTest {
    private final Application mContext = RuntimeEnvironment.getApplication();
    /**
     * Static so it survives across test instances: JUnit creates a new instance for each test
     * method, but the registry setup must run once per process.
     */
    private static boolean sReady;

    @Before
    public void setUp() throws Exception {
        freshRoot();
        start.Host003Rest.install(mContext); // the host's lights and battery
        if (!sReady) { // the registry's systemReady (feature 67), once per process as on the device
            OIMCManager.systemReady(mContext);
            sReady = true;
        }
    }

    private static void run(String func, int action) {
        IOIMCServiceManager engine = OIMCServiceManager.getService();
        // Each rule carries the function name, the action, a single "Test" argument and 0, and is
        // run globally by the engine.
        engine.runRuleGlobal(new OIMCRule(func, action, new String[] {"Test"}, 0));
    }

    @Test
    public void actionsAreRegisteredWithTheEngine() {
        IOIMCServiceManager engine = OIMCServiceManager.getService();
        run("GameModeObserver", 1);
        assertEquals(1, engine.getRemoteFuncStatus("GameModeObserver")); // registered and started
        run("GameModeObserver", 2);
        assertEquals(2, engine.getRemoteFuncStatus("GameModeObserver"));
        // A function that was never registered reports status 0.
        assertEquals(0, engine.getRemoteFuncStatus("NoSuchFunction"));
    }

    @Test
    public void gameAndZenModeFollowTheirRules() {
        run("GameModeObserver", 1);
        assertTrue(GameModeObserver.getInstance().isGameModeOn());
        run("GameModeObserver", 2);
        assertFalse(GameModeObserver.getInstance().isGameModeOn());
        List<Boolean> heard = new ArrayList<>();
        // The observer passes a boolean to each callback on every change, and the list collects
        // those values in order.
        ZenModeObserver.getInstance().addCallback(heard::add);
        run("ZenModeObserver", 1);
        assertTrue(ZenModeObserver.getInstance().isZenModeOn());
        assertTrue(ZenModeObserver.getInstance().shouldBlockNotifSound("com.chat"));
        run("ZenModeObserver", 2);
        // One callback per transition: true when the function starts and false when it stops.
        assertEquals(List.of(true, false), heard);
    }

    @Test
    public void zenWhiteListGatesActivitiesVibrationAndFloatingWindows() {
        ActivityInfo chat = new ActivityInfo();
        chat.packageName = "com.chat";
        chat.name = "com.chat.Main";
        ActivityInfo dialer = new ActivityInfo();
        dialer.packageName = "com.android.dialer";
        // No gate is active before the rules run, so an ordinary activity may start.
        assertTrue(OemSceneActivityController.canActivityGo(chat));
        run("AllowWhiteActivity", 1);
        run("AllowWhiteVibration", 1);
        run("FloatingWindowController", 1);
        assertFalse(OemSceneActivityController.canActivityGo(chat));
        assertTrue(OemSceneActivityController.canActivityGo(dialer)); // on the zen white list
        // A null activity is let through even while the white list gate is on.
        assertTrue(OemSceneActivityController.canActivityGo(null));
        assertFalse(OemSceneVibrationController.canVibrationGo(mContext, "com.chat"));
        assertTrue(OemSceneVibrationController.canVibrationGo(mContext, "com.android.dialer"));
        // Picture-in-picture is refused for an app uid but still allowed for the system uid.
        assertFalse(OemSceneFloatingWindowController.canEnterPictureInPicture("com.chat", 10100));
        assertTrue(OemSceneFloatingWindowController.canEnterPictureInPicture("com.chat", Process.SYSTEM_UID));
        run("AllowWhiteActivity", 2);
        run("AllowWhiteVibration", 2);
        run("FloatingWindowController", 2);
        // Stopping the three functions lifts every gate that was checked above.
        assertTrue(OemSceneActivityController.canActivityGo(chat));
        assertTrue(OemSceneVibrationController.canVibrationGo(mContext, "com.chat"));
        assertTrue(OemSceneFloatingWindowController.canEnterPictureInPicture("com.chat", 10100));
    }
}
