package com.android.server.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IVoIPInterface;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;

import com.samsung.android.cover.CoverState;
import com.samsung.android.knox.SemPersonaManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import start.Hosts001Ui;
import start.Part001Ui;
import start.Start;

/** OEM window policy hooks called as the OEM PhoneWindowManager calls them: power key, screenshot, cover, multi-window layers. */
@RunWith(RobolectricTestRunner.class)
public class SamsungPolicyHooksTest {
    private static final ComponentName SCREENSHOT =
            new ComponentName("com.android.systemui", "com.android.systemui.screenshot.TakeScreenshotService");
    private Context mContext;
    private Part001Ui mPart;
    private SamsungPhoneWindowManager mPolicy;
    private final List<Integer> mShots = new ArrayList<>();
    private boolean mReply = true;

    @Before
    public void boot() {
        mContext = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        shadowOf(mContext.getPackageManager()).setSystemFeature("com.sec.feature.cover.sview", true);
        // the host framework's persona manager
        Start.addManager("persona", new SemPersonaManager(mContext));
        // systemui's screenshot service: takes the shot and answers when done
        Messenger screenshot = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                mShots.add(msg.what);
                if (mReply) {
                    try {
                        msg.replyTo.send(Message.obtain());
                    } catch (RemoteException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(SCREENSHOT), SCREENSHOT, screenshot.getBinder());
        mPart = new Part001Ui();
        // the OEM framework's screenshot-chord switch (bool 17956978) is on; its mobile keyboard is 360 px high
        Start.boot(Hosts001Ui.oemFramework(mContext, 17956978, true, 17105270, 360), mPart);
        mPolicy = mPart.samsungPolicy;
        ShadowLooper.idleMainLooper();
    }

    /**
     * Volume down and power together (screen on) take a shot at once and swallow both keys; a shot binds systemui's
     * screenshot service and unbinds when it answers; at most 3 wait, the rest are dropped until the 10 s timeout frees them.
     */
    @Test
    public void screenshot() throws Exception {
        Field checked = SemKeyCombinationManager.class.getDeclaredField("mScreenShotChordEnableChecked");
        checked.setAccessible(true);
        checked.set(null, false); // read once a process: this test's framework answers
        mPart.policyHost.mScreenOnFully = true;
        long now = SystemClock.uptimeMillis();
        KeyEvent volumeDown = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 0);
        KeyEvent power = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER, 0);
        mPolicy.interceptKeyBeforeQueueing(volumeDown, 0x20000000);
        assertEquals(now + 150, mPolicy.mKeyCombinationPolicy.getKeyCombinationTimeout(0));
        mPolicy.interceptKeyBeforeQueueing(power, 0x20000000);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(1), mShots);
        assertTrue(mPolicy.mKeyCombinationPolicy.isConsumedKeyCombination(volumeDown)
                && mPolicy.mKeyCombinationPolicy.isConsumedKeyCombination(power));
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());

        mReply = false;
        for (int i = 0; i < 4; i++) {
            mPolicy.takeScreenshot(1, false);
        }
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(1, 1, 1, 1), mShots);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(4, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        mPolicy.takeScreenshot(1, false);
        ShadowLooper.idleMainLooper();
        assertEquals(5, mShots.size());
    }

    /** The power key hangs up a VoIP call when "power ends call" is set and the screen was on; multi-press actions. */
    @Test
    public void powerKey() throws Exception {
        List<String> voip = new ArrayList<>();
        Binder voipBinder = new Binder();
        IVoIPInterface inCall = (IVoIPInterface) Proxy.newProxyInstance(IVoIPInterface.class.getClassLoader(),
                new Class<?>[] {IVoIPInterface.class}, (proxy, method, args) -> {
                    voip.add(method.getName());
                    switch (method.getName()) {
                        case "isVoIPIdle": return false;
                        case "hangupVoIPCall": return true;
                        case "asBinder": return voipBinder;
                        default: return method.getReturnType() == boolean.class ? false : null;
                    }
                });
        voipBinder.attachInterface(inCall, IVoIPInterface.DESCRIPTOR);
        ServiceManager.addService("voip", voipBinder);
        KeyEvent power = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_POWER);

        mPart.policyHost.mIncallPowerBehavior = 2;
        mPart.policyHost.mBeganFromNonInteractive = true;
        assertFalse(mPolicy.powerPress(power, true));
        mPart.policyHost.mBeganFromNonInteractive = false;
        assertTrue(mPolicy.powerPress(power, true));
        assertTrue(voip.contains("hangupVoIPCall"));
        mPart.policyHost.mIncallPowerBehavior = 1;
        voip.clear();
        assertFalse(mPolicy.powerPress(power, true));
        assertFalse(voip.contains("hangupVoIPCall"));

        assertTrue(mPolicy.powerMultiPressAction(201));
        assertTrue(mPolicy.powerMultiPressAction(104));
        assertFalse(mPolicy.powerMultiPressAction(105));
        assertFalse(mPolicy.powerMultiPressAction(7));
    }

    /** A window as the host window manager hands it to the policy: its type and cover mode; hide/show calls are noted. */
    private static SemWindowState window(int type, int coverMode, List<String> calls) {
        android.view.WindowManager.LayoutParams attrs = new android.view.WindowManager.LayoutParams(type);
        return (SemWindowState) Proxy.newProxyInstance(SemWindowState.class.getClassLoader(),
                new Class<?>[] {SemWindowState.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getAttrs": return attrs;
                        case "getBaseType": return type;
                        case "getCoverMode": return coverMode;
                        case "isDefaultDisplay": return true;
                        case "hideLw": case "showLw": calls.add(method.getName() + " " + type); return true;
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        case "toString": return "Window{" + type + "}";
                        default: break;
                    }
                    Class<?> r = method.getReturnType();
                    return r == boolean.class ? false : r == int.class ? 0 : null;
                });
    }

    /** A closed view cover holds portrait and hides what lies below the keyguard layer, showing cover windows; open, rotation and windows are Android's again. */
    @Test
    public void viewCover() {
        List<String> calls = new ArrayList<>();
        SemWindowState app = window(1, 0, calls);
        SemWindowState toast = window(2005, 0, calls);
        SemWindowState coverApp = window(1, 1, calls);
        assertTrue(mPolicy.setCoverSwitchState(new CoverState(CoverState.SWITCH_STATE_COVER_CLOSE, 8, true)));
        assertTrue(mPolicy.isForceHideByViewCover());
        assertEquals(mPart.policyHost.mPortraitRotation, mPolicy.rotationForOrientationLw(0, 1));
        assertTrue(mPolicy.applyForceHidePolicyLw(app, null));
        assertTrue(mPolicy.applyForceHidePolicyLw(toast, null));
        assertTrue(mPolicy.applyForceHidePolicyLw(coverApp, null));
        assertEquals(List.of("hideLw 1", "showLw 2005", "showLw 1"), calls);

        mPolicy.setCoverSwitchState(new CoverState(CoverState.SWITCH_STATE_COVER_OPEN, 8, true));
        assertFalse(mPolicy.isForceHideByViewCover());
        assertEquals(-1, mPolicy.rotationForOrientationLw(0, 1));
        assertFalse(mPolicy.applyForceHidePolicyLw(app, null));
    }

    /**
     * A mobile keyboard attached after boot reconfigures the 1080x2400 display, whose size hands the policy the
     * keyboard's height: the height left at rotation 0 loses it; detached, it is the display's again.
     */
    @Test
    public void mobileKeyboardAttachedAfterBoot() {
        Settings.Secure.putInt(mContext.getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE, 1);
        mPolicy.notifyMobileKeyboardCoverChanged(false, false);
        ShadowLooper.idleMainLooper();
        assertEquals(2040, mPolicy.getNonDecorDisplayHeight(0, 2352, 2400));
        mPolicy.notifyMobileKeyboardCoverChanged(false, true);
        ShadowLooper.idleMainLooper();
        assertEquals(2400, mPolicy.getNonDecorDisplayHeight(0, 2352, 2400));
    }

    /** OEM multi-window window types and their layers. */
    @Test
    public void multiWindowLayers() {
        assertEquals(21, MultiWindowManagerPolicy.windowTypeToLayerLw(2602));
        for (int divider : new int[] {2603, 2605, 2607, 2608, 2611, 2615}) {
            assertEquals(2, MultiWindowManagerPolicy.windowTypeToLayerLw(divider));
        }
        assertEquals(3, MultiWindowManagerPolicy.windowTypeToLayerLw(2604));
        assertEquals(11, MultiWindowManagerPolicy.windowTypeToLayerLw(2606));
        assertEquals(-1, MultiWindowManagerPolicy.windowTypeToLayerLw(2000));
        assertTrue(MultiWindowManagerPolicy.isDividerFamily(2605));
        assertFalse(MultiWindowManagerPolicy.isDividerFamily(2611));
    }

    /** Haptic feedback: OEM patterns by effect, off when the user turned haptics off unless asked always; system keys of a named keyboard give feedback. */
    @Test
    public void hapticFeedback() {
        android.os.Vibrator vibrator = mContext.getSystemService(android.os.Vibrator.class);
        shadowOf(vibrator).setHasVibrator(true);
        Settings.System.putIntForUser(mContext.getContentResolver(), "haptic_feedback_enabled", 1, android.os.UserHandle.USER_CURRENT);
        assertTrue(mPolicy.performHapticFeedbackLw(null, 0, false));
        assertEquals(50025, android.os.SemVibrationEffect.getLastIndex());
        assertTrue(mPolicy.performHapticFeedbackLw(null, 3, false));
        assertEquals(50026, android.os.SemVibrationEffect.getLastIndex());
        assertTrue(mPolicy.performHapticFeedbackLw(null, 50500, false));
        assertFalse(mPolicy.performHapticFeedbackLw(null, 7, false));

        Settings.System.putIntForUser(mContext.getContentResolver(), "haptic_feedback_enabled", 0, android.os.UserHandle.USER_CURRENT);
        assertFalse(mPolicy.performHapticFeedbackLw(null, 0, false));
        assertTrue(mPolicy.performHapticFeedbackLw(null, 0, true));
        shadowOf(vibrator).setHasVibrator(false);
        assertFalse(mPolicy.performHapticFeedbackLw(null, 0, true));
    }
}
