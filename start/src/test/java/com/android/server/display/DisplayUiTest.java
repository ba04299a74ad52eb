package com.android.server.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.SemApplicationInfo;
import android.hardware.input.InputManager;
import android.media.SemRemoteDisplay;
import android.os.IPermissionMonitor;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.InputEvent;
import android.view.MagnificationSpec;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.Surface;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowInputManager;

import start.Hosts001Ui;

/** The display manager's OEM helpers, called as the display manager and the magnifier call them. */
@RunWith(RobolectricTestRunner.class)
public class DisplayUiTest {
    private static void features(String xml) throws Exception {
        File f = new File(System.getProperty("program.root"), "system/etc/floating_feature.xml");
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            w.write("<SecFloatingFeatureSet>" + xml + "</SecFloatingFeatureSet>");
        }
    }

    /** A screen capture by an app is reported to the permission monitor once a minute per process. */
    @Test
    public void screenCaptureIsReportedOncePerProcessAndMinute() throws Exception {
        features("<SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_APP_PERMISSION_MONITOR>TRUE</SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_APP_PERMISSION_MONITOR>");
        List<String> reports = new ArrayList<>();
        ServiceManager.addService("permission.monitor", new IPermissionMonitor.Stub() {
            @Override
            public void sendAPMNotification(int uid, int pid, int flag) {
                reports.add(uid + "/" + pid + "/" + flag);
            }
        });
        AppPermissionMonitorDisplay apm = new AppPermissionMonitorDisplay();
        apm.sendNotificationForAppPermissionMonitor(300, 10123);
        apm.sendNotificationForAppPermissionMonitor(300, 10123);
        apm.sendNotificationForAppPermissionMonitor(301, 10123);
        apm.sendNotificationForAppPermissionMonitor(302, 1000);
        assertEquals("[10123/300/1048576, 10123/301/1048576]", reports.toString());
    }

    /** APM apps run only in the users of their white list; untrusted apps in none; system uids everywhere. */
    @Test
    public void whiteListRules() {
        AppPermissionMonitorDisplay apm = new AppPermissionMonitorDisplay();
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = "app.apm";
        ai.uid = 10150;
        ai.seInfo = "default:apm";
        SemApplicationInfo.setApmWL("app.apm", "10,15");
        assertEquals(15, apm.isWhitelistedAppInUser(ai, 15));
        assertEquals(-1, apm.isWhitelistedAppInUser(ai, 11));
        ai.seInfo = "untrusted";
        assertEquals(-1, apm.isWhitelistedAppInUser(ai, 15));
        ai.uid = 1000;
        assertEquals(15, apm.isWhitelistedAppInUser(ai, 15));
        assertEquals(0, apm.isEnforcedInUser(ai, 0));
    }

    /** The zoom window follows the focus point: centred, pinned at the left edge, clipped at the right. */
    @Test
    public void magnifierWindowGeometry() {
        Hosts001Ui.displayService();
        MagnifierDisplayPolicy policy = new MagnifierDisplayPolicy(RuntimeEnvironment.getApplication());
        policy.updateSettings(100, 100, 2.0f);
        policy.checkUpdateDisplayInfo();
        int width = policy.getDefaultDisplayInfo().logicalWidth;
        MagnificationSpec spec = new MagnificationSpec();
        spec.offsetX = width / 2;
        spec.offsetY = 300;
        MagnifierDisplayPolicy.DisplayInfo info = policy.getDisplayInfo(spec);
        assertEquals(width / 2 - 25, info.getSurfaceCropRect().left);
        assertEquals(width / 2 - 50, info.getAbsOffset().x);
        assertEquals(-width / 2, info.getSurfaceOffset().x);
        spec.offsetX = 10;
        info = policy.getDisplayInfo(spec);
        assertTrue(info.getSurfaceCropRect().left == 0 && info.getAbsOffset().x == 0 && info.getSurfaceOffset().x == 0);
        spec.offsetX = width - 10;
        info = policy.getDisplayInfo(spec);
        assertEquals(width - 50, info.getSurfaceCropRect().left);
        assertEquals(width - 100, info.getAbsOffset().x);
        assertEquals(-width, info.getSurfaceOffset().x);
        assertTrue(policy.getWidth() == 100 && policy.getHeight() == 100);
    }

    /** The overlay magnifier hands its surface to the accessibility side and tears it down with the display. */
    @Test
    public void magnifierSurfacesFollowDisplay() {
        Hosts001Ui.displayService();
        MagnifierDisplayPolicy policy = new MagnifierDisplayPolicy(RuntimeEnvironment.getApplication());
        policy.updateSettings(100, 100, 2.0f);
        List<String> events = new ArrayList<>();
        MagnifierSurfaceControl magnifier = new MagnifierSurfaceControl(RuntimeEnvironment.getApplication(),
                new MagnifierSurfaceControl.Listener() {
                    @Override
                    public void onChangeSurface(Surface surface) {
                        events.add("change");
                    }

                    @Override
                    public void onCreateSurface(Surface surface, int mode, int displayId) {
                        events.add("create " + (surface != null) + " " + displayId);
                    }
                }, new Handler(Looper.getMainLooper()), policy, 0);
        magnifier.create();
        MagnificationSpec spec = new MagnificationSpec();
        spec.offsetX = 100;
        spec.offsetY = 100;
        spec.scale = 2.0f;
        magnifier.updateMagnificationSpec(spec);
        magnifier.updateMagnificationSpec(null);
        magnifier.onDisplayRemoved(0);
        assertEquals("[create true 0]", events.toString());
    }

    /** The host's input dispatcher as the WFD test plays it: it keeps what is injected. */
    @Implements(InputManager.class)
    public static class InjectedInput extends ShadowInputManager {
        static final List<InputEvent> EVENTS = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected boolean injectInputEvent(InputEvent event, int mode) {
            EVENTS.add(event);
            return true;
        }
    }

    private static Object touch(int id, float x, float y) throws Exception {
        Constructor<?> c = Class.forName(WFDUibcManager.class.getName() + "$TouchPointer").getDeclaredConstructor();
        c.setAccessible(true);
        Object p = c.newInstance();
        for (String[] f : new String[][] {{"id", "" + id}, {"x", "" + x}, {"y", "" + y}}) {
            Field field = p.getClass().getDeclaredField(f[0]);
            field.setAccessible(true);
            if (f[0].equals("id")) {
                field.setInt(p, id);
            } else {
                field.setFloat(p, Float.parseFloat(f[1]));
            }
        }
        return p;
    }

    /** A touch from the sink (side sync) lands on the primary display at its relative position. */
    @Test
    @Config(shadows = InjectedInput.class)
    public void sinkTouchIsInjectedOnPrimaryDisplay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowDisplayManager.addDisplay("w960dp-h540dp", Display.TYPE_WIFI);
        Settings.System.putIntForUser(context.getContentResolver(), "sidesync_source_connect", 1, UserHandle.USER_CURRENT);
        DisplayMetrics primary = new DisplayMetrics();
        context.getSystemService(WindowManager.class).getDefaultDisplay().getRealMetrics(primary);
        WFDUibcManager uibc = new WFDUibcManager(context);
        uibc.setUIBCNegotiagedResolution(1920, 1080);
        uibc.start();
        Object dispatcher = SemRemoteDisplay.getUIBCDispatcher();
        Object pointers = Array.newInstance(Class.forName(WFDUibcManager.class.getName() + "$TouchPointer"), 1);
        Array.set(pointers, 0, touch(0, 5000, 2500));
        Method add = dispatcher.getClass().getSuperclass().getDeclaredMethod("addTouchEvent", int.class, int.class, pointers.getClass());
        add.setAccessible(true);
        add.invoke(dispatcher, 0, 1, pointers);
        for (int i = 0; i < 500 && InjectedInput.EVENTS.isEmpty(); i++) {
            Thread.sleep(20);
        }
        uibc.stop();
        MotionEvent down = (MotionEvent) InjectedInput.EVENTS.get(0);
        assertEquals(MotionEvent.ACTION_DOWN, down.getAction());
        assertEquals(primary.widthPixels / 2f, down.getX(), 1f);
        assertEquals(primary.heightPixels / 4f, down.getY(), 1f);
        assertEquals(null, SemRemoteDisplay.getUIBCDispatcher());
    }
}
