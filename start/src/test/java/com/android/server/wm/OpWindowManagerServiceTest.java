package com.android.server.wm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.ServiceManager;
import android.provider.Settings;
import android.view.IOpWindowManager;
import android.view.IOpWindowStateObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import start.Part003Amwm;
import start.Start;

/** Job 30: the OEM window manager binder service. */
@RunWith(RobolectricTestRunner.class)
public class OpWindowManagerServiceTest {
    @Test
    public void observersGetWindowStatesAndOnlineConfigFillsLists() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Global.putString(context.getContentResolver(), "op_online_config_Window_Manager_Config",
                "[{\"name\":\"op_force_nav_gesture_fullscreen_app_config\",\"value\":[\"com.game\"]}]");
        Start.boot(context, new Part003Amwm());

        IOpWindowManager wm = IOpWindowManager.Stub.asInterface(
                ServiceManager.getService("oneplus_windowmanagerservice"));
        ArrayBlockingQueue<Bundle> got = new ArrayBlockingQueue<>(1);
        wm.registerOpWindowStateObserver(new IOpWindowStateObserver.Stub() {
            @Override
            public void onWindowStateChange(Bundle winStateInfo) {
                got.add(winStateInfo);
            }
        });
        Bundle state = new Bundle();
        state.putString("pkg", "com.app");
        wm.notifyWindowStateChange(state);
        assertEquals("com.app", got.poll(5, TimeUnit.SECONDS).getString("pkg"));

        OpWindowManagerService service = OpWindowManagerService.getInstance();
        assertTrue(service.isInNavGestureFullscreenList("com.game"));
        assertFalse(service.isInNavGestureFullscreenList("com.other"));
    }

    /** An app without REAL_GET_TASKS is refused a task's packages and window state changes. */
    @Test
    public void anAppIsRefusedATasksPackages() throws Exception {
        Start.boot(RuntimeEnvironment.getApplication(), new Part003Amwm());
        IOpWindowManager wm = IOpWindowManager.Stub.asInterface(ServiceManager.getService("oneplus_windowmanagerservice"));
        ShadowBinder.setCallingPid(4321);
        ShadowBinder.setCallingUid(10077);
        assertThrows(SecurityException.class, () -> wm.getTaskPkgList(1));
        assertThrows(SecurityException.class, () -> wm.notifyWindowStateChange(new Bundle())); // nor may it forge a window state
    }
}
