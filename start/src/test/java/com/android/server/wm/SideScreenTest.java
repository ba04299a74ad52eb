package com.android.server.wm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.server.LocalServices;
import com.android.server.am.ActivityRecord;
import com.android.server.am.ActivityStack;
import com.android.server.am.ActivityStackSupervisor;
import com.android.server.am.CoreStateController;
import com.android.server.am.SemActivityManagerService;
import com.android.server.am.SideScreenManagerService;
import com.android.server.am.SideScreenManagerServiceTest;
import com.android.server.am.TaskRecord;
import com.samsung.android.multiwindow.IMultiWindowManager;
import com.samsung.android.multiwindow.SideScreenCoreState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import start.Hosts001Ui;
import start.Part001Core;
import start.Part001Ui;
import start.Start;

/** The window manager's side screen (job 64) and its drags, on a 720x1520 portrait display. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-port-xhdpi")
public class SideScreenTest {
    private SideScreenManagerService mActivitySide;
    private SideScreenManagerInternal mSideScreen;
    private WindowManagerService mWms;
    private ActivityStackSupervisor mSupervisor;
    private final List<Integer> mDockSides = new ArrayList<>();
    private WindowState mWindow;

    @Before
    public void setUp() throws Exception {
        SideScreenCoreState.SLIDEOVER_DEFAULT = false;
        Context context = WmHostsMw.oemDevice(RuntimeEnvironment.getApplication());
        Part001Core core = new Part001Core();
        Part001Ui ui = new Part001Ui();
        Start.boot(context, core, ui);
        mActivitySide = core.sideScreen;
        mWms = mActivitySide.mService.mWindowManager;
        mSupervisor = SemActivityManagerService.of(mActivitySide.mService).mStackSupervisor;
        mSideScreen = ui.multiWindowInternal.mSideScreenInternal;
        ui.multiWindowInternal.setMultiWindowManagerService((IMultiWindowManager) Proxy.newProxyInstance(
                IMultiWindowManager.class.getClassLoader(), new Class<?>[] {IMultiWindowManager.class}, (p, m, a) -> {
                    if (m.getName().equals("notifySideScreenDockSideChanged")) {
                        mDockSides.add((Integer) a[0]);
                    }
                    return null;
                }));
        mWindow = WmHostsMw.window(mWms.getDefaultDisplayContentLocked());
    }

    private ActivityStack stack(int windowingMode, int activityType) {
        ActivityStack stack = mSupervisor.getDefaultDisplay().getOrCreateStack(windowingMode, activityType, true);
        TaskRecord task = new TaskRecord(mSupervisor.nextTaskId(), activityType);
        task.addActivity(new ActivityRecord());
        task.reparent(stack, true, 0, false, false, "test");
        return stack;
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Hosts001Ui.idle();
    }

    /** Drags from (x, y) by (dx, dy), then lifts. */
    private static void drag(SideScreenPositioner positioner, int x, int y, int dx, int dy) {
        long now = SystemClock.uptimeMillis();
        positioner.handleMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        positioner.handleMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Job 64: the side screen's bounds and its stacks' bounds for each dock side; a switch is told to the multi-window service. */
    @Test
    public void boundsFollowTheDockSide() {
        assertEquals(new Rect(477, 0, 720, 1520), mSideScreen.getSideScreenBounds(true));
        assertEquals(new Rect(720, 0, 963, 1520), mSideScreen.getSideScreenBounds(false));
        assertEquals(new Rect(477, 0, 720, 1520), mSideScreen.getSideScreenStackBounds(100, true));
        stack(101, 1);
        // two stacks: halves 16 px apart, the primary on top
        assertEquals(new Rect(477, 0, 720, 752), mSideScreen.getSideScreenStackBounds(100, true));
        assertEquals(new Rect(477, 768, 720, 1520), mSideScreen.getSideScreenStackBounds(101, true));

        mSideScreen.showSideScreen();
        mSideScreen.switchDockSide();
        assertEquals(1, mSideScreen.getDockSide());
        assertEquals(new Rect(0, 1011, 720, 1520), mSideScreen.getSideScreenBounds(true));
        assertEquals(new Rect(0, 1011, 352, 1520), mSideScreen.getSideScreenStackBounds(100, true));
        mSideScreen.hideSideScreen();
        // hidden, it goes back to the side of the display's orientation
        assertEquals(0, mSideScreen.getDockSide());
        idleFor(0);
        assertEquals(List.of(1, 0), mDockSides);
    }

    /** Stacks beside the side screen: cut at its edge while it is undocked (a fullscreen one keeps the display), kept out while docked. */
    @Test
    public void otherStacksGiveWayToTheSideScreen() {
        Rect fullscreen = new Rect(0, 0, 720, 1520);
        mSideScreen.calculateOppositeStackBounds(1, fullscreen);
        assertTrue(fullscreen.isEmpty());
        Rect freeform = new Rect(300, 200, 700, 600);
        mSideScreen.calculateOppositeStackBounds(5, freeform);
        assertEquals(new Rect(300, 200, 720, 600), freeform);

        mSideScreen.setSideScreenDocked(true);
        fullscreen.set(0, 0, 720, 1520);
        mSideScreen.calculateOppositeStackBounds(1, fullscreen);
        assertEquals(new Rect(0, 0, 477, 1520), fullscreen);
        freeform.set(300, 200, 700, 600);
        mSideScreen.calculateOppositeStackBounds(5, freeform);
        assertEquals(new Rect(300, 200, 477, 600), freeform);
    }

    /** Slide-over: a drag of the side screen's task across the dock axis docks it past 100 px, else it slides back. */
    @Test
    public void slideOverDragDocksPastOneHundredPixels() {
        ActivityStack app = stack(1, 1);
        ActivityStack recents = stack(100, ActivityStackSupervisor.ACTIVITY_TYPE_SIDE_SCREEN_RECENTS);
        SideScreenManagerServiceTest.show(mActivitySide);
        mActivitySide.setSideScreenMode(0);
        Hosts001Ui.idle();
        assertTrue(app.getBounds().isEmpty());
        TaskStack sideStack = recents.getWindowContainerController().mContainer;

        SideScreenStackPositioner positioner = SideScreenStackPositioner.create(mWms, 0);
        positioner.startDrag(mWindow, sideStack, null, 600, 700);
        drag(positioner, 600, 700, 0, 100);
        idleFor(500);
        assertTrue(app.getBounds().isEmpty());
        assertEquals(new Rect(477, 0, 720, 1520), recents.getBounds());

        positioner = SideScreenStackPositioner.create(mWms, 0);
        positioner.startDrag(mWindow, sideStack, null, 600, 700);
        drag(positioner, 600, 700, 0, 101);
        idleFor(500);
        assertEquals(new Rect(0, 0, 477, 1520), app.getBounds());
    }

    /** Slide-over: a drag down past where the side screen rests at the bottom moves it there, docked. */
    @Test
    public void slideOverDragSwitchesTheDockSide() {
        ActivityStack app = stack(1, 1);
        ActivityStack recents = stack(100, ActivityStackSupervisor.ACTIVITY_TYPE_SIDE_SCREEN_RECENTS);
        SideScreenManagerServiceTest.show(mActivitySide);
        mActivitySide.setSideScreenMode(0);
        SideScreenStackPositioner positioner = SideScreenStackPositioner.create(mWms, 0);
        positioner.startDrag(mWindow, recents.getWindowContainerController().mContainer, null, 600, 100);
        drag(positioner, 600, 100, 0, 1012);
        idleFor(500);
        assertEquals(1, mSideScreen.getDockSide());
        assertEquals(new Rect(0, 1011, 720, 1520), recents.getBounds());
        assertEquals(new Rect(0, 0, 720, 1011), app.getBounds());
    }

    /** Fixed mode: a docking drag of 300 px ends in the docked mode, or in slide-over when the core state makes it the default. */
    @Test
    public void dockingDragEndsInTheDefaultMode() {
        ActivityStack app = stack(1, 1);
        ActivityStack recents = stack(100, ActivityStackSupervisor.ACTIVITY_TYPE_SIDE_SCREEN_RECENTS);
        SideScreenManagerServiceTest.show(mActivitySide);
        TaskStack sideStack = recents.getWindowContainerController().mContainer;

        SideScreenStackPositioner positioner = SideScreenStackPositioner.create(mWms, 1);
        positioner.startDrag(mWindow, sideStack, null, 600, 700);
        drag(positioner, 600, 700, 0, 400);
        idleFor(500);
        // docked: the display split in halves
        assertEquals(new Rect(0, 0, 360, 1520), app.getBounds());

        mActivitySide.setSideScreenMode(1);
        LocalServices.getService(CoreStateController.class).setVolatileState(SideScreenCoreState.class,
                SideScreenCoreState.KEY_SLIDEOVER_DEFAULT, Boolean.TYPE, true, 0, true, false);
        Hosts001Ui.idle();
        positioner = SideScreenStackPositioner.create(mWms, 1);
        positioner.startDrag(mWindow, sideStack, null, 600, 700);
        drag(positioner, 600, 700, 0, 400);
        idleFor(500);
        assertTrue(app.getBounds().isEmpty());
        SideScreenCoreState.SLIDEOVER_DEFAULT = false;
    }
}
