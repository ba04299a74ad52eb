package com.android.server.wm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.view.Display;
import android.view.animation.Animation;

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

    @Test
    public void rotationAnimationsAreLoadedForTheFinalSize() {
        Context context = RuntimeEnvironment.getApplication();
        Start.boot(context, new Part003Amwm());
        IOpScreenRotationImprovement rotation = (IOpScreenRotationImprovement) OneplusContextStub.queryInterface(
                EStubType.oneplus_screenrotationimprovement);
        Animation enter = rotation.loadAnimation(0, true, 1080, 2400);
        assertTrue(enter.isInitialized());
        // 90/180/270 degree animations are OEM framework resources (0x0501003c..41), absent from the host
        assertThrows(Resources.NotFoundException.class, () -> rotation.loadAnimation(1, true, 2400, 1080));
    }
}
