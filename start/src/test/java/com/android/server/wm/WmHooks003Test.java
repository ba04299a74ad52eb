package com.android.server.wm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.res.OemFrameworkResources;
import android.graphics.Matrix;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.view.Display;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.android.server.am.AmHosts003;
import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Part003Amwm;
import start.Start;

/** Jobs 31-32: rotation animations; the activity task manager / display content hooks. */
@RunWith(RobolectricTestRunner.class)
public class WmHooks003Test {
    private static ActivityRecord activity() throws ReflectiveOperationException {
        return (ActivityRecord) AmHosts003.unsafe().allocateInstance(ActivityRecord.class);
    }

    /** What DisplayContent.setFocusedApp and ATMS.setResumedActivityUncheckLocked do with the hooks. */
    private static void resume(DisplayContent dc, ActivityRecord r, ActivityOptions options) {
        IOpDisplayContent opDc = (IOpDisplayContent) OneplusContextStub.queryInterface(EStubType.oneplus_displaycontent);
        opDc.setFocusedApp(r);
        dc.mFocusedApp = r;
        ActivityRecordExt.of(r).mPendingOptionsFromNewActivityRecord = options;
        ((IOpActivityTaskManagerService) OneplusContextStub.queryInterface(
                EStubType.oneplus_activitytaskmanagerservice)).setResumedActivityUncheckLocked(r);
    }

    @Test
    public void aDraftReplyResumeGetsTheDraftTransition() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Part003Amwm part = new Part003Amwm();
        Start.boot(context, part);
        WindowManagerService wms = WmHosts003.wms(part.atm, false);
        DisplayContent dc = (DisplayContent) AmHosts003.unsafe().allocateInstance(DisplayContent.class);
        Display display = context.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
        IOpDisplayContent opDc = (IOpDisplayContent) OneplusContextStub.queryInterface(EStubType.oneplus_displaycontent);
        opDc.init(wms, display, dc);
        ((IOpActivityTaskManagerService) OneplusContextStub.queryInterface(
                EStubType.oneplus_activitytaskmanagerservice)).setWindowManager(wms);

        Bundle draft = new Bundle();
        draft.putString("android:activity.packageName", "OP_EXTRA_REMOTE_INPUT_DRAFT");
        ActivityRecord reply = activity();
        resume(dc, reply, ActivityOptions.fromBundle(draft));
        assertEquals(8, opDc.handleAppTransitionReady());

        ActivityRecord next = activity();
        resume(dc, next, null);
        assertEquals(-1, opDc.handleAppTransitionReady());
        assertSame(reply, OpDisplayContent.getPrevFocusedApp());
    }

    /** The translation of the animation's transformation at a time of its run. */
    private static float[] offsetAt(Animation a, long time) {
        Transformation t = new Transformation();
        a.getTransformation(time, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        return new float[] {m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y]};
    }

    @Test
    public void rotationAnimationsAreLoadedForTheFinalSize() {
        Context context = RuntimeEnvironment.getApplication();
        // the OEM framework's 90/180/270 degree animations (0x0501003c..41)
        Start.boot(new OemFrameworkResources.Device(context), new Part003Amwm());
        IOpScreenRotationImprovement rotation = (IOpScreenRotationImprovement) OneplusContextStub.queryInterface(
                EStubType.oneplus_screenrotationimprovement);
        Animation enter = rotation.loadAnimation(0, true, 1080, 2400);
        assertTrue(enter.isInitialized());
        // to landscape 2400x1080: the layers are moved by the size difference, 1320
        Animation enter90 = rotation.loadAnimation(1, true, 2400, 1080);
        enter90.setStartTime(0);
        assertArrayEquals(new float[] {1320, 1320}, offsetAt(enter90, enter90.getDuration()), 0.5f);
        Animation exit90 = rotation.loadAnimation(1, false, 2400, 1080);
        exit90.setStartTime(0);
        assertArrayEquals(new float[] {-1320, 1320}, offsetAt(exit90, 0), 0.5f);
        Animation enter270 = rotation.loadAnimation(3, true, 2400, 1080);
        enter270.setStartTime(0);
        assertArrayEquals(new float[] {-1320, -1320}, offsetAt(enter270, enter270.getDuration()), 0.5f);
    }
}
