package com.ixlalor.server;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.get;
import static com.ixlalor.android.server.Hosts003Rest.set;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.HandlerThread;
import android.os.Process;
import android.os.ServiceManager;

import com.android.server.OnePlusUtil;
import com.ixlalor.frontmonitor.IFrontListener;
import com.ixlalor.os.IOnePlusService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.List;

import start.Part003Amwm;
import start.Part003Rest;
import start.Start;

/** Job 6: a client holding REAL_GET_TASKS hears each front activity through "opservice" until it unregisters. */
@RunWith(RobolectricTestRunner.class)
public class OpFrontMonitorServiceTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshRoot();
        set(OnePlusUtil.OnePlusFrontMonitor.class, "sInstance", null);
        // an exception in an earlier boot's listener may have ended the listener thread
        set(Class.forName("com.android.server.am.AppRecordListenerManager"), "sIntance", null);
    }

    @Test
    public void listenerHearsFrontActivitiesUntilItUnregisters() throws Exception {
        Start.boot(new android.content.res.OemFrameworkResources.Device(mContext), new Part003Rest(), new Part003Amwm());
        IOnePlusService service = IOnePlusService.Stub.asInterface(ServiceManager.getService("opservice"));
        List<String> heard = new ArrayList<>();
        IFrontListener listener = new IFrontListener.Stub() {
            @Override
            public void frontActivityChange(String actName, String appName, int uid, int pid) {
                heard.add(appName + "/" + actName);
            }
        };
        ShadowBinder.setCallingPid(4321); // the client's process
        ShadowBinder.setCallingUid(10100); // an app without REAL_GET_TASKS is refused
        service.registerFrontActivityListener(listener);
        front("com.game", "Play");
        assertEquals(List.of(), heard);
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        service.registerFrontActivityListener(listener);
        front("com.mail", "Inbox");
        assertEquals(List.of("com.mail/Inbox"), heard);
        service.unregisterFrontActivityListener(listener);
        front("com.game", "Play");
        assertEquals(List.of("com.mail/Inbox"), heard);
    }

    /** The activity manager resumes an activity; the listeners are told on the app record's thread. */
    private static void front(String pkg, String activity) throws Exception {
        OnePlusUtil.OnePlusFrontMonitor.getInstance().setFront(activity, pkg, 10120, 120);
        java.lang.reflect.Method records = Class.forName("com.android.server.am.AppRecordListenerManager")
                .getDeclaredMethod("getInstance");
        records.setAccessible(true);
        shadowOf(((HandlerThread) get(records.invoke(null), "mThread")).getLooper()).idle();
    }
}
