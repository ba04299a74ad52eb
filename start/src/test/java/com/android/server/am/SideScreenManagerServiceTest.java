package com.android.server.am;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.ActivityOptions;
import android.app.SemActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;

import com.android.server.wm.WmHostsMw;
import com.samsung.android.multiwindow.ISideScreenEventListener;
import com.samsung.android.multiwindow.SideScreenCoreState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import start.Hosts001Ui;
import start.Part001Core;
import start.Part001Ui;
import start.Start;

/** The activity manager's side screen (job 41) over the window manager's (001_com wm), on a 720x1520 portrait display. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-port-xhdpi")
public class SideScreenManagerServiceTest {
    private SideScreenManagerService mSideScreen;
    private ActivityStackSupervisor mSupervisor;
    private final List<String> mEvents = new ArrayList<>();

    @Before
    public void setUp() {
        SideScreenCoreState.SLIDEOVER_DEFAULT = false;
        Context context = WmHostsMw.oemDevice(RuntimeEnvironment.getApplication());
        Part001Core core = new Part001Core();
        Start.boot(context, core, new Part001Ui());
        mSideScreen = core.sideScreen;
        mSupervisor = SemActivityManagerService.of(mSideScreen.mService).mStackSupervisor;
    }

    /** Shows the side screen at once, as the OEM activity manager's binder call does (for the window manager's tests). */
    public static void show(SideScreenManagerService sideScreen) {
        sideScreen.showSideScreen(false);
        Hosts001Ui.idle();
    }

    private ActivityStack stack(int windowingMode, int activityType) {
        ActivityStack stack = mSupervisor.getDefaultDisplay().getOrCreateStack(windowingMode, activityType, true);
        TaskRecord task = new TaskRecord(mSupervisor.nextTaskId(), activityType);
        task.addActivity(new ActivityRecord());
        task.reparent(stack, true, 0, false, false, "test");
        return stack;
    }

    /** Job 41: shown, the side screen docks at the right edge and the app beside it gives way; hidden, the app fills the display. */
    @Test
    public void showDocksAndHideUndocksTheSideScreen() {
        ActivityStack app = stack(1, 1);
        ActivityStack recents = stack(100, ActivityStackSupervisor.ACTIVITY_TYPE_SIDE_SCREEN_RECENTS);
        mSideScreen.registerEventListener(new ISideScreenEventListener.Stub() {
            @Override
            public void onSideScreenModeChanged(int mode) {
                mEvents.add("mode " + mode);
            }

            @Override
            public void onSideScreenVisibilityChanged(boolean visible) {
                mEvents.add("visible " + visible);
            }

            @Override
            public void onSideScreenWindowsDrawn(int windowingMode) {
                mEvents.add("drawn " + windowingMode);
            }
        });

        mSideScreen.showSideScreen(false);
        Hosts001Ui.idle();
        // a third of the width plus the 3 px outline: 243 px at the right
        assertEquals(new Rect(477, 0, 720, 1520), recents.getBounds());
        assertEquals(new Rect(0, 0, 477, 1520), app.getBounds());
        assertEquals(1, mSupervisor.getDefaultDisplay().getSideScreenDockingMode());

        mSideScreen.hideSideScreen(false);
        Hosts001Ui.idle();
        assertEquals(new Rect(720, 0, 963, 1520), recents.getBounds());
        assertTrue(app.getBounds().isEmpty());
        assertEquals(List.of("mode 1", "visible true", "mode 0", "visible false"), mEvents);
    }

    /** The base display's size, turned unless the display is in portrait (1); an unknown display leaves the bounds. */
    @Test
    public void baseDisplayBoundsFollowTheOrientation() throws Exception {
        WmHostsMw.baseDisplaySize(mSideScreen.mService.mWindowManager, 1080, 2280);
        Rect bounds = new Rect();
        mSupervisor.getDefaultDisplay().getConfiguration().orientation = 2;
        mSideScreen.getBaseDisplayBounds(0, bounds);
        assertEquals(new Rect(0, 0, 2280, 1080), bounds);
        mSupervisor.getDefaultDisplay().getConfiguration().orientation = 1;
        mSideScreen.getBaseDisplayBounds(0, bounds);
        assertEquals(new Rect(0, 0, 1080, 2280), bounds);
        mSideScreen.getBaseDisplayBounds(7, bounds);
        assertEquals(new Rect(0, 0, 1080, 2280), bounds);
    }

    /** A multi-launch gives each intent options in its side-screen mode, the caller's options to the last. */
    @Test
    public void multiLaunchOptionsFollowTheCallersModes() {
        ActivityOptions caller = ActivityOptions.makeBasic();
        SemActivityOptions.of(caller).setMultiLaunchSideScreenModes(new int[] {100, 101});
        SafeActivityOptions callerOptions = new SafeActivityOptions(caller);
        Intent[] intents = {new Intent("a"), new Intent("b")};

        SafeActivityOptions[] options = mSideScreen.makeMultiLaunchActivityOptions(intents, callerOptions);
        assertEquals(100, options[0].getOptions(mSupervisor).getLaunchWindowingMode());
        assertSame(callerOptions, options[1]);
        assertEquals(101, caller.getLaunchWindowingMode());

        assertNull(mSideScreen.makeMultiLaunchActivityOptions(intents, null));
        assertNull(mSideScreen.makeMultiLaunchActivityOptions(intents, new SafeActivityOptions(ActivityOptions.makeBasic())));
        try {
            mSideScreen.makeMultiLaunchActivityOptions(new Intent[] {new Intent("a")}, callerOptions);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /** A side-screen task moved to a mode that has a stack trades places with its top task; a task outside the side screen stays. */
    @Test
    public void subWindowSwapMovesTasksBetweenSideScreenModes() {
        ActivityStack app = stack(1, 1);
        ActivityStack primary = stack(100, 1);
        ActivityStack secondary = stack(101, 1);
        int primaryTask = primary.topTask().taskId;

        mSideScreen.swapTaskWindowingModeFromSubWindowHandler(secondary.topTask().taskId, 100);
        Hosts001Ui.idle();
        assertEquals(101, mSupervisor.anyTaskForIdLocked(primaryTask).getWindowingMode());
        assertEquals(100, secondary.getWindowingMode());

        mSideScreen.swapTaskWindowingModeFromSubWindowHandler(app.topTask().taskId, 100);
        Hosts001Ui.idle();
        assertEquals(1, app.getWindowingMode());
    }
}
