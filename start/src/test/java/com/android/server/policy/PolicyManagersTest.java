package com.android.server.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.input.InputManager;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.Display;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;

import com.android.server.policy.keyguard.SemKeyguardServiceDelegate;
import com.samsung.android.rune.CoreRune;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import start.Part001Ui;
import start.Start;

/** The OEM policy's sub-managers as the OEM PhoneWindowManager drives them: force-touch nav keys, one-handed mode, the desktop display. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PolicyManagersTest.InputDispatcher.class)
public class PolicyManagersTest {
    /** The host's input dispatcher: keeps the keys injected into it. */
    @Implements(value = InputManager.class, isInAndroidSdk = false)
    public static class InputDispatcher extends ShadowInputManager {
        static final List<String> KEYS = new ArrayList<>();

        @Implementation
        @Override
        protected boolean injectInputEvent(InputEvent event, int mode) {
            KeyEvent key = (KeyEvent) event;
            KEYS.add(key.getKeyCode() + (key.getAction() == KeyEvent.ACTION_DOWN ? "+" : "-"));
            return true;
        }
    }

    private static final int RECENTS = KeyEvent.KEYCODE_APP_SWITCH;
    private static final int HOME = KeyEvent.KEYCODE_HOME;
    private static final int BACK = KeyEvent.KEYCODE_BACK;
    private Context mContext;
    private Part001Ui mPart;
    private SamsungPhoneWindowManager mPolicy;
    private boolean mNavBarVisible;

    @Before
    public void boot() {
        mContext = RuntimeEnvironment.getApplication();
        InputDispatcher.KEYS.clear();
        CoreRune.FW_NAVBAR_FORCE_TOUCH = true;
        Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        Settings.Secure.putInt(mContext.getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE, 1);
        mPart = new Part001Ui();
        Start.boot(mContext, mPart);
        mPolicy = mPart.samsungPolicy;
        mPart.policyHost.mNavigationBar = (SemWindowState) Proxy.newProxyInstance(SemWindowState.class.getClassLoader(),
                new Class<?>[] {SemWindowState.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isVisibleLw": return mNavBarVisible;
                        case "getFrameLw": return new Rect(0, 2512, 1440, 2560);
                        default: return method.getReturnType() == boolean.class ? false : null;
                    }
                });
        ShadowLooper.idleMainLooper();
    }

    @After
    public void featureOff() {
        CoreRune.FW_NAVBAR_FORCE_TOUCH = false;
    }

    private void forceTouch(float x, float y) {
        mPolicy.notifyBeforeQuickAccess(5, x, y);
        mPolicy.notifyBeforeQuickAccess(6, x, y);
        ShadowLooper.idleMainLooper();
    }

    /** A hard press on the hidden bar's zone gives the key of its third: recents | home | back (swapped by the order setting). */
    @Test
    public void forceTouchNavigationKeys() {
        mPolicy.mNavBarForceTouchPolicy.setInitialDisplaySize(1440, 2560, 1440, 2560);
        forceTouch(100, 2550);
        forceTouch(720, 2550);
        forceTouch(1400, 2550);
        assertEquals(List.of(RECENTS + "+", RECENTS + "-", HOME + "+", HOME + "-", BACK + "+", BACK + "-"), InputDispatcher.KEYS);
        InputDispatcher.KEYS.clear();
        Settings.Global.putInt(mContext.getContentResolver(), "navigationbar_key_order", 1);
        forceTouch(100, 2550);
        // above the bar's zone, or with the bar shown (it takes the touch itself): nothing
        forceTouch(100, 2000);
        mNavBarVisible = true;
        forceTouch(100, 2550);
        assertEquals(List.of(BACK + "+", BACK + "-"), InputDispatcher.KEYS);
        // a display shown letterboxed (another aspect ratio than the panel's) ignores presses
        mNavBarVisible = false;
        InputDispatcher.KEYS.clear();
        mPolicy.mNavBarForceTouchPolicy.setInitialDisplaySize(1080, 2220, 1440, 2560);
        forceTouch(100, 2550);
        assertTrue(InputDispatcher.KEYS.isEmpty());
    }

    /** One-handed mode: started by the home key only when set so; turning the setting off hides it. */
    @Test
    public void oneHandedMode() {
        assertFalse(mPolicy.toggleOneHandOpByHomeKey());
        Settings.System.putIntForUser(mContext.getContentResolver(), "any_screen_enabled", 1, UserHandle.USER_CURRENT);
        Settings.System.putIntForUser(mContext.getContentResolver(), "one_handed_op_wakeup_type", 1, UserHandle.USER_CURRENT);
        mPolicy.updateSettings();
        assertTrue(mPolicy.toggleOneHandOpByHomeKey());
        ShadowLooper.idleMainLooper();
        Intent started = lastStartedService();
        assertEquals("com.sec.android.easyonehand", started.getComponent().getPackageName());
        assertTrue(started.getBooleanExtra("StartByHomeKey", false));

        mPolicy.systemBooted();
        Settings.System.putIntForUser(mContext.getContentResolver(), "any_screen_enabled", 0, UserHandle.USER_CURRENT);
        mPolicy.updateSettings();
        ShadowLooper.idleMainLooper();
        assertTrue(lastStartedService().getBooleanExtra("ForceHide", false));
    }

    private Intent lastStartedService() {
        Intent last = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            last = i;
        }
        return last;
    }

    /** The desktop (DeX) display 2 gets its own bar policy: a bottom navigation bar inset; DeX mode binds the DeX keyguard once. */
    @Test
    public void desktopDisplayPolicy() {
        MultiDisplayPolicyManager dex = mPart.multiDisplayPolicy;
        ShadowDisplayManager.addDisplay("w1920dp-h1080dp");
        int id = ShadowDisplayManager.addDisplay("w1920dp-h1080dp");
        assertEquals(2, id);
        Display display = mContext.getSystemService(DisplayManager.class).getDisplay(id);
        dex.onDisplayAdded(display);
        ShadowLooper.idleMainLooper();
        assertTrue(dex.hasMultiDisplayPolicy(2));
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, dex.adjustSystemUiVisibilityLw(View.SYSTEM_UI_FLAG_LOW_PROFILE, 2));
        Rect insets = new Rect();
        dex.getNonDecorInsetsLw(1920, 1080, 0, null, insets, 2);
        assertEquals(0, insets.top);
        assertTrue(insets.bottom > 0);
        Rect untouched = new Rect(1, 2, 3, 4);
        dex.getNonDecorInsetsLw(1920, 1080, 0, null, untouched, 5);
        assertEquals(new Rect(1, 2, 3, 4), untouched);

        dex.onDexModeChangedLw(2);
        assertTrue(SemKeyguardServiceDelegate.isDexServiceBound());
        dex.onDexModeChangedLw(2);
        assertEquals(2, dex.getDexModeTi());
        dex.onDexModeChangedLw(0);
        assertFalse(SemKeyguardServiceDelegate.isDexServiceBound());

        dex.onDisplayRemoved(2);
        assertFalse(dex.hasMultiDisplayPolicy(2));
    }
}
