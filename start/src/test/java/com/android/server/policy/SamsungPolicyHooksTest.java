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

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
        Start.boot(mContext, mPart);
        mPolicy = mPart.samsungPolicy;
        ShadowLooper.idleMainLooper();
    }

    /** A shot binds systemui's screenshot service and unbinds when it answers; at most 3 wait, the rest are dropped until the 10 s timeout frees them. */
    @Test
    public void screenshot() {
        mPolicy.takeScreenshot(1, false);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(1), mShots);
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

    /** A closed view cover holds the screen in portrait; an open one leaves rotation to Android. */
    @Test
    public void viewCoverHoldsPortrait() {
        assertTrue(mPolicy.setCoverSwitchState(new CoverState(CoverState.SWITCH_STATE_COVER_CLOSE, 8, true)));
        assertEquals(mPart.policyHost.mPortraitRotation, mPolicy.rotationForOrientationLw(0, 1));
        mPolicy.setCoverSwitchState(new CoverState(CoverState.SWITCH_STATE_COVER_OPEN, 8, true));
        assertEquals(-1, mPolicy.rotationForOrientationLw(0, 1));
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
}
