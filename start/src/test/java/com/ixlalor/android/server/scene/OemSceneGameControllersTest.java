/*
 * Runs the game and zen scene controllers through OIMCManager with the host's outer services
 * replaced. A shadow AudioManager reports which uids play audio, and a shadow ActivityManager
 * hands out a proxy that records killUid calls in KILLED. fakeService registers a recording
 * colour-display binder. setUp clears the three controller singletons, registers the scene
 * functions and forces GameMode to 0, and tearDown forces it to 0 again. Each test then flips
 * GameMode or runs a rule and reads back what the controllers did.
 */
package com.ixlalor.android.server.scene;

import static com.ixlalor.android.server.Hosts003Rest.fakeService;
import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.get;
import static com.ixlalor.android.server.Hosts003Rest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.app.IActivityManager;
import android.media.AudioManager;
import android.os.UserHandle;
import android.provider.Settings;

import com.android.server.OnePlusUtil;
import com.ixlalor.core.oimc.OIMCRule;
import com.ixlalor.core.oimc.OIMCServiceManager;
import com.ixlalor.display.IOneplusColorDisplay;
import com.ixlalor.server.OIMCManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Jobs 50, 52 and 60: what the game and zen scenes do to the display, audio apps and the linear motor. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OemSceneGameControllersTest.AudioHal.class, OemSceneGameControllersTest.HostAms.class})
public class OemSceneGameControllersTest {
    private final Application mContext = RuntimeEnvironment.getApplication();
    // Static because the shadow's proxy handler runs without a test instance; setUp clears it so
    // entries from one test do not reach the next.
    static final List<String> KILLED = new ArrayList<>();

    /** The audio HAL's answer to "get_uid": the uids playing audio. */
    @Implements(AudioManager.class)
    public static class AudioHal extends org.robolectric.shadows.ShadowAudioManager {
        @Implementation
        protected String getParameters(String keys) {
            // Answers colon-separated uids for the get_uid key only; any other key gets null.
            return "get_uid".equals(keys) ? "10123:1000:1010200" : null;
        }
    }

    /** The host's activity manager as the system server calls it: killUid is noted. */
    @Implements(ActivityManager.class)
    public static class HostAms extends start.HostActivityManager {
        @Implementation
        protected static IActivityManager getService() {
            return (IActivityManager) java.lang.reflect.Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                    new Class<?>[] {IActivityManager.class}, (p, m, a) -> {
                        // Only killUid is recorded, as its first two arguments joined by a slash;
                        // every call, killUid included, returns null.
                        if (m.getName().equals("killUid")) {
                            KILLED.add(a[0] + "/" + a[1]);
                        }
                        return null;
                    });
        }
    }

    @Before
    public void setUp() throws Exception {
        freshRoot();
        KILLED.clear();
        start.Host003Rest.install(mContext); // the host's lights and battery
        set(OemSceneAdModeController.class, "sInstance", null);
        set(OemSceneAudioController.class, "sInstance", null);
        set(OemSceneXLinearVibrationMotorController.class, "sInstance", null);
        OIMCManager.systemReady(mContext); // registers the scene functions and their boot rules
        // Puts GameMode at 0 after registration, so each test starts with the mode off.
        OIMCManager.notifyModeChange("GameMode", 0, 0);
    }

    @After
    public void tearDown() {
        OIMCManager.notifyModeChange("GameMode", 0, 0);
    }

    @Test
    public void gameModeTurnsTheAdDisplayModeOnWhenItsSettingIs() throws Exception {
        List<String> calls = new ArrayList<>();
        fakeService("oneplus_colordisplay_service", IOneplusColorDisplay.class, (p, m, a) -> {
            calls.add(m.getName() + (a == null ? "" : java.util.Arrays.toString(a)));
            return null;
        });
        OIMCManager.notifyModeChange("GameMode", 1, 0);
        // With op_game_mode_ad_enable at its default, entering game mode makes no call on the
        // colour-display binder.
        assertEquals(List.of(), calls); // off by default
        OIMCManager.notifyModeChange("GameMode", 0, 0);
        Settings.System.putIntForUser(mContext.getContentResolver(), "op_game_mode_ad_enable", 1, UserHandle.USER_CURRENT);
        // the settings provider tells the controller's observer (Robolectric does not for USER_ALL observers)
        ((android.database.ContentObserver) get(OemSceneAdModeController.getInstance(mContext), "mAdModeObserver"))
                .onChange(false);
        OIMCManager.notifyModeChange("GameMode", 1, 0);
        assertEquals(List.of("setActiveModesId[12]"), calls);
        OIMCManager.notifyModeChange("GameMode", 0, 0);
        // Leaving game mode adds resumeColorMode after the earlier setActiveModesId call.
        assertEquals(List.of("setActiveModesId[12]", "resumeColorMode"), calls);
    }

    @Test
    public void zenModeKillsTheAppsPlayingAudio() {
        OIMCServiceManager.getService().runRuleGlobal(new OIMCRule("AudioProcessesController", 1, new String[] {"Test"}, 0));
        // 1010200 splits into user 10 and app id 10200 (10 * 100000 + 10200), and 10123 into user
        // 0 and app id 10123, which gives the appId/user entries recorded.
        assertEquals(List.of("10123/0", "10200/10"), KILLED); // app uids only (appId/user); system's 1000 is kept
    }

    @Test
    public void gameModeSetsTheListedGamesHapticMode() throws Exception {
        OemSceneXLinearVibrationMotorController motor = OemSceneXLinearVibrationMotorController.getInstance(mContext);
        HapticEffect effect = new HapticEffect(0, 0); // as the registry's systemReady makes it
        OemSceneXLinearVibrationMotorController.setHapticEffect(effect);
        // The second AwinicConfig argument, 2, is the mode expected back from the effect once game
        // mode starts with com.game in front.
        motor.getSupportList().put("com.game", new OemSceneXLinearVibrationMotorController.AwinicConfig("com.game", 2, 0));
        OnePlusUtil.OnePlusFrontMonitor.getInstance().setFront("Main", "com.game", 10120, 120);
        OIMCManager.notifyModeChange("GameMode", 1, 0);
        short[] mode = new short[1];
        // getParameter fills the one-element array with the value stored for CMD_SET_MODE.
        effect.getParameter(new int[] {HapticEffect.CMD_SET_MODE, 0}, mode);
        assertTrue(effect.getEnabled());
        assertEquals(2, mode[0]);
        effect.setVolume(-6f); // music at -6 dB
        int[] volume = new int[1];
        effect.getParameter(new int[] {HapticEffect.CMD_SET_VOLUME, 0}, volume);
        // The -6 dB passed to setVolume is read back as 2052 under CMD_SET_VOLUME.
        assertEquals(2052, volume[0]);
        OIMCManager.notifyModeChange("GameMode", 0, 0);
        // Leaving game mode disables the effect and sets its mode back to 0.
        effect.getParameter(new int[] {HapticEffect.CMD_SET_MODE, 0}, mode);
        assertFalse(effect.getEnabled());
        assertEquals(0, mode[0]);
    }
}
