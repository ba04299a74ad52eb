package com.android.server.wm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.OemFrameworkResources;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.android.server.am.ActivityRecord;
import com.android.server.am.ActivityStackSupervisor;
import com.android.server.am.SemActivityManagerService;
import com.android.server.am.TaskRecord;
import com.android.server.policy.SemWindowState;
import com.samsung.android.multiwindow.IMultiWindowManager;
import com.samsung.android.multiwindow.MultiWindowManager.MetaKeyBoundsChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import start.HostServices;
import start.Part001Ui;
import start.Start;

/** The window manager's freeform (job 62) and multi-window facade (job 63), on a 720x1520 portrait display. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-port-xhdpi")
public class MultiWindowTest {
    private MultiWindowManagerInternal mMultiWindow;
    private WindowManagerService mWms;
    private DisplayContent mDisplay;
    private Context mContext;
    private final List<String> mEvents = new ArrayList<>();

    @Before
    public void setUp() {
        mContext = new OemFrameworkResources.Device(RuntimeEnvironment.getApplication());
        Part001Ui ui = new Part001Ui();
        Start.boot(mContext, ui);
        mMultiWindow = ui.multiWindowInternal;
        mWms = HostServices.wms(mContext, ui.policyHost);
        mDisplay = mWms.getDefaultDisplayContentLocked();
        mMultiWindow.setMultiWindowManagerService((IMultiWindowManager) Proxy.newProxyInstance(
                IMultiWindowManager.class.getClassLoader(), new Class<?>[] {IMultiWindowManager.class}, (p, m, a) -> {
                    mEvents.add(m.getName() + " " + a[0]);
                    return null;
                }));
    }

    private static SemWindowState window(IBinder token, int windowingMode) {
        return (SemWindowState) Proxy.newProxyInstance(SemWindowState.class.getClassLoader(),
                new Class<?>[] {SemWindowState.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getAppToken":
                            return WmHostsMw.appToken(token);
                        case "getWindowingMode":
                            return windowingMode;
                        default:
                            return null;
                    }
                });
    }

    /** Job 62: a freeform window's alpha is kept for its task within [0.1, 1]; other values are ignored. */
    @Test
    public void freeformAlphaStaysWithinRange() throws Exception {
        IBinder token = WmHostsMw.activity(WmHostsMw.task(7, 5, new Rect(100, 100, 500, 400), mDisplay));
        FreeformWindowController freeform = mMultiWindow.getFreeformWindowController();
        freeform.setFreeformAlpha(token, 0.5f);
        assertEquals(0.5f, freeform.getFreeformAlpha(token), 0f);
        freeform.setFreeformAlpha(token, 0.05f);
        freeform.setFreeformAlpha(token, 1.5f);
        assertEquals(0.5f, freeform.getFreeformAlpha(token), 0f);
        freeform.setFreeformAlpha(token, 0.1f);
        assertEquals(0.1f, freeform.getFreeformAlpha(token), 0f);
        assertEquals(1f, freeform.getFreeformAlpha(new Binder()), 0f);
    }

    /**
     * Meta keys on a DeX freeform window, as the window policy asks (job 63's facade): left puts it on the left half,
     * then the right half, then back where it was, or to the default DeX size when nothing was saved; up on a floating
     * window gives none, down minimizes.
     */
    @Test
    public void metaKeysMoveADexWindowBetweenHalves() throws Exception {
        Task task = WmHostsMw.task(8, 5, new Rect(100, 100, 500, 400), mDisplay);
        SemWindowState window = window(WmHostsMw.activity(task), 5);
        assertSame(MetaKeyBoundsChecker.sInvalidBounds, mMultiWindow.getLaunchBoundsForMetaKeyEvent(window, 21));

        SemDisplayContent.of(mDisplay).mDexMode = true;
        int width = mDisplay.getDisplayInfo().appWidth;
        int height = mDisplay.getDisplayInfo().appHeight;
        Rect left = mMultiWindow.getLaunchBoundsForMetaKeyEvent(window, 21);
        assertEquals(new Rect(0, 0, width / 2, height), left);
        task.getConfiguration().windowConfiguration.setBounds(left);
        Rect right = mMultiWindow.getLaunchBoundsForMetaKeyEvent(window, 21);
        assertEquals(new Rect(width / 2, 0, width, height), right);
        task.getConfiguration().windowConfiguration.setBounds(right);
        assertEquals(new Rect(100, 100, 500, 400), mMultiWindow.getLaunchBoundsForMetaKeyEvent(window, 21));
        // on the right half with no bounds saved: the framework's default DeX window (640x480), centred
        SemWindowState halved = window(WmHostsMw.activity(WmHostsMw.task(10, 5, right, mDisplay)), 5);
        assertEquals(new Rect((width - 640) / 2, (height - 480) / 2, (width + 640) / 2, (height + 480) / 2),
                mMultiWindow.getLaunchBoundsForMetaKeyEvent(halved, 21));

        assertNull(mMultiWindow.getLaunchBoundsForMetaKeyEvent(window, 19));
        assertSame(MetaKeyBoundsChecker.sMinimizeBounds, mMultiWindow.getLaunchBoundsForMetaKeyEvent(window, 20));
    }

    /** Job 62: minimizing shrinks the window to a fifth and fades it out in 250 ms, into the minimize container's centre. */
    @Test
    public void minimizeAnimationEndsInTheMinimizeContainer() throws Exception {
        Rect frame = new Rect(100, 100, 500, 400);
        Task task = WmHostsMw.task(9, 5, frame, mDisplay);
        FreeformWindowController freeform = mMultiWindow.getFreeformWindowController();
        freeform.reportMinimizeContainerBounds(new Rect(600, 1400, 700, 1500));
        Animation a = freeform.loadMinimizeAnimationLocked(task, frame, null);
        a.initialize(400, 300, 720, 1520);
        a.setStartTime(0);
        Transformation t = new Transformation();
        a.getTransformation(125, t);
        assertTrue(t.getAlpha() > 0f);
        a.getTransformation(250, t);
        assertEquals(0f, t.getAlpha(), 0.001f);
        float[] centre = {200, 150};
        t.getMatrix().mapPoints(centre);
        assertEquals(650f, centre[0] + frame.left, 1f);
        assertEquals(1450f, centre[1] + frame.top, 1f);
        float[] corner = {0, 0};
        t.getMatrix().mapPoints(corner);
        assertEquals(0.2f * 200f, centre[0] - corner[0], 1f);
        assertEquals(List.of("notifyFreefromWindowAnimationEnd 9"), mEvents);
    }

    /** Job 63: the docked stack's bounds at a third, half and two thirds of a portrait display; expanded unless minimized. */
    @Test
    public void dockedBoundsAndDockState() {
        int divider = SemDisplayContent.getDockedDividerController(mDisplay).getContentWidth();
        Rect bounds = new Rect();
        mMultiWindow.getSpecificTargetDockedBounds(1, bounds);
        assertEquals(new Rect(0, 0, 720, 1520 / 3 - divider / 2), bounds);
        mMultiWindow.getSpecificTargetDockedBounds(0, bounds);
        assertEquals(new Rect(0, 0, 720, 1520 / 2 - divider / 2), bounds);
        mMultiWindow.getSpecificTargetDockedBounds(2, bounds);
        assertEquals(new Rect(0, 0, 720, 1520 * 2 / 3 - divider / 2), bounds);

        assertFalse(mMultiWindow.isExpandedDockedStackLocked());
        ActivityStackSupervisor supervisor = SemActivityManagerService.of(HostServices.ams(mContext)).mStackSupervisor;
        TaskRecord docked = new TaskRecord(supervisor.nextTaskId(), 1);
        docked.addActivity(new ActivityRecord());
        docked.reparent(supervisor.getDefaultDisplay().getOrCreateStack(3, 1, true), true, 0, false, false, "test");
        supervisor.ensureActivitiesVisibleLocked(null, 0, true);
        assertTrue(mMultiWindow.isExpandedDockedStackLocked());
        SemDisplayContent.of(mDisplay).mDividerControllerLocked.setMinimizedDockedStack(true, false);
        assertTrue(mMultiWindow.isMinimizedDock());
        assertFalse(mMultiWindow.isExpandedDockedStackLocked());
    }
}
