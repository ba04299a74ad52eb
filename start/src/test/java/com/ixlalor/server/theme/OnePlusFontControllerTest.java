package com.ixlalor.server.theme;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.get;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.IActivityManager;
import android.content.res.Configuration;
import android.content.res.OnePlusExtraConfiguration;
import android.content.res.OpConfiguration;
import android.os.HandlerThread;
import android.os.Process;
import android.os.ServiceManager;

import com.android.server.am.IOpFontController;
import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;
import com.ixlalor.os.IOnePlusService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import start.Part003Rest;
import start.Start;

/** Job 10: a system caller's font choice goes into the configuration the activity manager pushes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OnePlusFontControllerTest.HostAms.class)
public class OnePlusFontControllerTest {
    private final Application mContext = RuntimeEnvironment.getApplication();
    static final List<Configuration> PUSHED = new ArrayList<>();

    /** The host's activity manager: its configuration, and the ones pushed to it. */
    @Implements(ActivityManager.class)
    public static class HostAms extends start.HostActivityManager {
        @Implementation
        protected static IActivityManager getService() {
            return (IActivityManager) java.lang.reflect.Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                    new Class<?>[] {IActivityManager.class}, (p, m, a) -> {
                        if (m.getName().equals("getConfiguration")) {
                            return new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
                        }
                        if (m.getName().equals("updateConfiguration")) {
                            PUSHED.add((Configuration) a[0]);
                            return true;
                        }
                        return m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
                    });
        }
    }

    @Before
    public void setUp() throws Exception {
        freshRoot();
        PUSHED.clear();
    }

    @Test
    public void systemCallerChangesTheUsersFont() throws Exception {
        Start.boot(new android.content.res.OemFrameworkResources.Device(mContext), new Part003Rest()); // opservice's systemReady starts font control
        IOpFontController fonts = (IOpFontController) OneplusContextStub.queryInterface(EStubType.oneplus_font_controller);
        shadowOf(((HandlerThread) get(fonts, "mHandlerThread")).getLooper()).idle(); // the font restored at boot
        PUSHED.clear();
        IOnePlusService service = IOnePlusService.Stub.asInterface(ServiceManager.getService("opservice"));
        ShadowBinder.setCallingUid(10100);
        service.changeFont(0, 3); // an app may not
        assertEquals(0, PUSHED.size());
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        service.changeFont(10, 3);
        assertEquals(1, PUSHED.size());
        OnePlusExtraConfiguration extra = OpConfiguration.getExtraConfiguration(PUSHED.get(0));
        assertEquals(10, extra.mFontUserId);
        assertEquals(3, extra.mFontID);
        assertEquals(Set.of(3), fonts.getFontIDsForUser(10));
    }
}
