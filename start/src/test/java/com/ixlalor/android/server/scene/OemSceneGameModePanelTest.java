package com.ixlalor.android.server.scene;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.OemFrameworkResources;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job 48: the game-mode message window, made by the scene controller at boot and shown while game mode is on. */
@RunWith(RobolectricTestRunner.class)
public class OemSceneGameModePanelTest {
    private final Context mContext = new OemFrameworkResources.Device(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        freshRoot();
        start.Host003Rest.install(mContext);
        set(OemSceneModeController.class, "sInstance", null);
    }

    @Test
    public void gameModeShowsTheMessageAndItFades() throws Exception {
        OemSceneModeController scene = OemSceneModeController.getInstance(mContext);
        scene.bootComplete(); // makes the panel
        scene.startMonitorPassive();
        OemSceneGameModePanel panel = (OemSceneGameModePanel) com.ixlalor.android.server.Hosts003Rest.getQuietly(scene, "mGameModePanel");
        // the window manager as the panel uses it: which windows come and go
        java.util.List<String> windows = new java.util.ArrayList<>();
        android.view.WindowManager real = panel.getWindowManager();
        set(panel, "mWManager", java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {android.view.WindowManager.class}, (p, m, a) -> {
                    if (m.getName().equals("addView")) {
                        windows.add("+" + ((android.view.WindowManager.LayoutParams) a[1]).getTitle());
                    } else if (m.getName().equals("removeView") || m.getName().equals("removeViewImmediate")) {
                        windows.add("-");
                    }
                    return m.invoke(real, a);
                }));
        Settings.System.putInt(mContext.getContentResolver(), "game_mode_status", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+GameModeMsg", windows.get(0)); // the message window came up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // shown 2 s, then faded out
        assertEquals(java.util.List.of("+GameModeMsg", "-"), windows);
        assertFalse(panel.isGameModeUIShowing());
        panel.silentShow(true);
        assertEquals("1", Settings.System.getStringForUser(mContext.getContentResolver(), "esport_mode_enable_trigger",
                UserHandle.USER_CURRENT));
    }
}
