package com.ixlalor.android.server.scene;

import static com.ixlalor.android.server.Hosts003Rest.deviceFile;
import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.readDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.media.AudioAttributes;
import android.os.BatteryManager;
import android.os.BatteryManagerInternal;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;

import com.android.server.LocalServices;
import com.android.server.lights.LightsManager;
import com.ixlalor.android.scene.IOnePlusSceneCallBlock;
import com.ixlalor.core.oimc.IOIMCServiceManager;
import com.ixlalor.core.oimc.OIMCRule;
import com.ixlalor.core.oimc.OIMCServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Host003Rest;

/**
 * Jobs 51, 53, 54, 55, 57 and 58: the answer-without-UI rule, the game auto-brightness block, the call
 * blocker binder, the zen notification-light gate, the touch-panel game switch and key blocking.
 */
@RunWith(RobolectricTestRunner.class)
public class OemSceneRulesTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshRoot();
        Host003Rest.install(mContext);
        // singletons an earlier test may have made with its own host services
        com.ixlalor.android.server.Hosts003Rest.set(OemSceneAnswerWithoutUIController.class, "instance", null);
        com.ixlalor.android.server.Hosts003Rest.set(OemSceneLightsController.class, "sInstance", null);
        com.ixlalor.android.server.Hosts003Rest.set(OemSceneAutoBrightnessController.class, "sInstance", null);
        com.ixlalor.android.server.Hosts003Rest.set(OemSceneTouchPanelController.class, "sInstance", null);
    }

    @Test
    public void answerWithoutUiRuleFollowsItsSetting() {
        OemSceneAnswerWithoutUIController controller = OemSceneAnswerWithoutUIController.getInstance(mContext);
        assertEquals(2, Settings.Global.getInt(mContext.getContentResolver(), "op_oimc_func_answer_without_ui", 0));
        IOIMCServiceManager engine = OIMCServiceManager.getService();
        Settings.System.putIntForUser(mContext.getContentResolver(), "game_mode_answer_no_incallui", 1, android.os.UserHandle.USER_CURRENT);
        controller.addOrRemoveRule(ActivityManager.getCurrentUser());
        assertTrue(GameModeObserver.getInstance().isAnswerCallBySpeaker(mContext));
        // the rule is the user's: entering game mode starts the function (none registered here)
        engine.notifyModeChange("GameMode", 1, 0);
        engine.notifyModeChange("GameMode", 0, 0);
        Settings.System.putIntForUser(mContext.getContentResolver(), "game_mode_answer_no_incallui", 0, android.os.UserHandle.USER_CURRENT);
        controller.addOrRemoveRule(ActivityManager.getCurrentUser());
        assertFalse(GameModeObserver.getInstance().isAnswerCallBySpeaker(mContext));
    }

    @Test
    public void gameModeTurnsAutoBrightnessOffAndRestoresIt() {
        Settings.System.putIntForUser(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, android.os.UserHandle.USER_CURRENT);
        OemSceneAutoBrightnessController brightness = OemSceneAutoBrightnessController.getInstance(mContext);
        brightness.onStart(new String[0]);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getIntForUser(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1, android.os.UserHandle.USER_CURRENT));
        brightness.onStop(new String[0]);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getIntForUser(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1, android.os.UserHandle.USER_CURRENT));
        brightness.onStop(new String[0]); // nothing to restore any more
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getIntForUser(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1, android.os.UserHandle.USER_CURRENT));
    }

    @Test
    public void zenModeKeepsTheNotificationLightOffUnlessCharging() {
        OemSceneLightsController lights = OemSceneLightsController.getInstance(mContext);
        Host003Rest.Light notification = (Host003Rest.Light) LocalServices.getService(LightsManager.class)
                .getLight(LightsManager.LIGHT_ID_NOTIFICATIONS);
        notification.setColor(0xff00ff00);
        lights.getZenModeLedController().onStart(new String[0]);
        assertFalse(notification.on); // zen mode starts with the light off
        assertFalse(OemSceneLightsController.canSetLights(LightsManager.LIGHT_ID_NOTIFICATIONS, 0, 0));
        assertTrue(OemSceneLightsController.canSetLights(LightsManager.LIGHT_ID_BATTERY, 1, 0));
        Host003Rest.Battery battery = (Host003Rest.Battery) LocalServices.getService(BatteryManagerInternal.class);
        battery.plugType = BatteryManager.BATTERY_PLUGGED_USB;
        assertTrue(OemSceneLightsController.canSetLights(LightsManager.LIGHT_ID_NOTIFICATIONS, 0, 0));
        assertFalse(OemSceneLightsController.canSetLights(LightsManager.LIGHT_ID_NOTIFICATIONS, 1, 0)); // flashing
        lights.getZenModeLedController().onStop(new String[0]);
        battery.plugType = 0;
        assertTrue(OemSceneLightsController.canSetLights(LightsManager.LIGHT_ID_NOTIFICATIONS, 1, 0));
    }

    @Test
    public void touchPanelGameSwitch() throws Exception {
        deviceFile("/proc/touchpanel/game_switch_enable", "0");
        OemSceneTouchPanelController panel = OemSceneTouchPanelController.getInstance();
        panel.onStart(new String[0]);
        assertEquals("1", readDevice("/proc/touchpanel/game_switch_enable").trim());
        assertEquals("1", SystemProperties.get("vendor.sys.op.game"));
        panel.onStop(new String[0]);
        assertEquals("0", readDevice("/proc/touchpanel/game_switch_enable").trim());
        assertEquals("0", SystemProperties.get("vendor.sys.op.game"));
    }

    @Test
    public void keyBlockingBlocksAndRecoversScreenGestures() {
        // the phone window policy registers itself at init (feature 10) as the gesture block listener
        com.android.server.policy.OpPhoneWindowManager policy = new com.android.server.policy.OpPhoneWindowManager();
        OemSceneButtonController keys = OemSceneButtonController.getInstance(mContext);
        keys.registerGestureButtonBlockListener(policy);
        org.robolectric.shadows.ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID);
        String[] allNavKeys = {
            OemSceneButtonController.makeParam("keyBlock", "187", "ALL"), // app switch
            OemSceneButtonController.makeParam("keyBlock", "4", "ALL"), // back
            OemSceneButtonController.makeParam("keyBlock", "3", "ALL"), // home
        };
        keys.onStart(allNavKeys);
        assertTrue(policy.getGestureButtonBlockStatus());
        assertEquals("1", SystemProperties.get("persist.sys.osbc.operated"));
        assertFalse(policy.isGestureButtonRegion(10, 10)); // a blocked gesture area is no gesture area
        keys.onStop(allNavKeys);
        assertFalse(policy.getGestureButtonBlockStatus());
        assertEquals("0", SystemProperties.get("persist.sys.osbc.operated"));
        keys.onConfig(String.join(";", allNavKeys)); // the same keys sent as a config rule
        assertTrue(policy.getGestureButtonBlockStatus());
        keys.onStop(allNavKeys);
        keys.onStart(new String[] {OemSceneButtonController.makeParam("keyBlock", "4", "ALL")}); // back only
        assertFalse(policy.getGestureButtonBlockStatus());
        keys.onStop(new String[0]);
    }

    @Test
    public void callBlockerBinderAnswersNothingUntilItsSceneIsOn() throws Exception {
        OnePlusSceneCallBlockService service = new OnePlusSceneCallBlockService();
        service.publish();
        IOnePlusSceneCallBlock block = IOnePlusSceneCallBlock.Stub.asInterface(ServiceManager.getService("opscenecallblock"));
        AudioAttributes ring = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build();
        assertFalse(block.isMutedByCallBlocker("com.chat", ring));
        service.systemReady(mContext);
        org.robolectric.shadows.ShadowBinder.setCallingUid(10999); // a uid with no package name
        assertFalse(block.isMutedByCallBlocker("OpNotification", ring));
        assertFalse(block.isBlockDisplayOverApp(2038, "com.chat"));
    }
}
