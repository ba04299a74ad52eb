package com.samsung.android.knox.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;

import com.android.server.enterprise.EnterpriseDeviceManagerServiceTest;
import com.samsung.android.knox.IEnterpriseDeviceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;

import start.Part001Enterprise;
import start.Part001Vendor;
import start.Start;

/** The knox custom service as the start brings it up, called through its contract by an admin. */
@RunWith(RobolectricTestRunner.class)
public class KnoxCustomManagerServiceTest {
    private static final int ADMIN_UID = 10077;
    private IKnoxCustomManager mService;
    private File mRoot;

    /** A binder of another process, so calls go through the Proxy. */
    private static IBinder remote(IBinder local) {
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }

    @Before
    public void setUp() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        mRoot = Files.createTempDirectory("kcms").toFile();
        System.setProperty("program.root", mRoot.getPath());
        // the device's first boot, before its setup completes: the service makes its settings row then
        Start.boot(context, new Part001Enterprise(), new Part001Vendor());
        Settings.Secure.putInt(context.getContentResolver(), "user_setup_complete", 1);
        EnterpriseDeviceManagerServiceTest.install(context, "com.example.mdm", ADMIN_UID,
                "com.samsung.android.knox.permission.KNOX_CUSTOM_SYSTEM", "com.samsung.android.knox.permission.KNOX_CUSTOM_SETTING");
        assertTrue(IEnterpriseDeviceManager.Stub.asInterface(ServiceManager.getService("enterprise_policy"))
                .activateAdminForUser(new ComponentName("com.example.mdm", ".Admin"), true, 0));
        ShadowBinder.setCallingUid(ADMIN_UID);
        mService = IKnoxCustomManager.Stub.asInterface(remote(ServiceManager.getService("knoxcustom")));
    }

    @Test
    public void statusBarTextIsKeptAndPushedToSystemUi() throws Exception {
        List<String> pushed = new ArrayList<>();
        mService.registerSystemUiCallback(new IKnoxCustomManagerSystemUiCallback.Stub() {
            public void setStatusBarTextInfo(String text, int style, int size, int scrollWidth) { pushed.add(text + "/" + style + "/" + size); }
            public void setStatusBarIconsState(boolean enabled) {}
            public void setStatusBarNotificationsState(boolean enabled) {}
            public void setQuickPanelButtons(int buttons) { pushed.add("buttons " + buttons); }
            public void setQuickPanelItems(String items) {}
            public void setQuickPanelEditMode(int mode) {}
            public void setQuickPanelButtonUsers(boolean visible) {}
            public void setLockScreenHiddenItems(int items) {}
            public void setLockScreenOverrideMode(int mode) {}
            public void setUnlockSimPin(String pin) {}
            public void setUnlockSimOnBootState(boolean state) {}
            public void setVolumePanelEnabledState(boolean state) {}
            public void setHideNotificationMessages(int messages) {}
            public void setBatteryLevelColourItem(StatusbarIconItem item) {}
            public void setScreenOffOnStatusBarDoubleTapState(boolean state) {}
        });
        assertEquals(0, mService.setStatusBarText("Shop 12", 1, 10));
        assertEquals("Shop 12", mService.getStatusBarText());
        assertEquals(1, mService.getStatusBarTextStyle());
        // colour outside 0..3 is refused before the size is looked at
        assertEquals(-41, mService.setStatusBarText("x", 4, 99));
        assertEquals(0, mService.setQuickPanelButtons(5));
        assertTrue(pushed.contains("Shop 12/1/10"));
        assertTrue(pushed.contains("buttons 5"));
    }

    /** Buttons are stored as booleans and read back as ints: both must mean the same. */
    @Test
    public void quickPanelButtonsReadBackAsSet() throws Exception {
        for (int buttons : new int[] {0, 2, 5, 7}) {
            assertEquals(0, mService.setQuickPanelButtons(buttons));
            assertEquals(buttons, mService.getQuickPanelButtons());
        }
        assertEquals(-50, mService.setQuickPanelButtons(8));
    }

    @Test
    public void powerDialogItemsAreKeptUpToFive() throws Exception {
        List<PowerItem> items = new ArrayList<>();
        items.add(new PowerItem(1, "Call desk", 0, new Intent("com.example.CALL"), PowerItem.INTENT_ACTION_BROADCAST));
        assertEquals(0, mService.setPowerDialogCustomItems(items));
        List<PowerItem> back = mService.getPowerDialogCustomItems();
        assertEquals("Call desk", back.get(0).getText());
        assertEquals("com.example.CALL", back.get(0).getIntent().getAction());
        for (int i = 0; i < 5; i++) {
            items.add(new PowerItem(i + 2, "x", 0, null, PowerItem.INTENT_ACTION_BROADCAST));
        }
        assertEquals(-51, mService.setPowerDialogCustomItems(items));
    }

    @Test
    public void autoStartUpAndWifiStateAreKept() throws Exception {
        assertEquals(0, mService.setForceAutoStartUpState(1));
        assertEquals(1, mService.getForceAutoStartUpState());
        assertEquals("1", Files.readString(new File(mRoot, "efs/knoxcustom/KnoxCustomAutoStartUp.txt").toPath()));
        assertEquals(-43, mService.setForceAutoStartUpState(2));
        assertFalse(mService.getWifiState());
    }

    /** The bit masks an admin never set start empty: each setter merges into the stored mask. */
    @Test
    public void hiddenItemMasksStartEmpty() throws Exception {
        assertEquals(0, mService.setSensorDisabled(true, 5));
        assertEquals(0, mService.setSensorDisabled(false, 1));
        assertEquals(4, mService.getSensorDisabled());
        assertEquals(0, mService.setSettingsHiddenState(true, 128));
        assertEquals(128, mService.getSettingsHiddenState());
        assertEquals(0, mService.setLockScreenHiddenItems(true, 2));
    }

    /** Showing one of two hidden lock-screen items keeps the other hidden. */
    @Test
    public void showingOneHiddenLockScreenItemKeepsTheOther() throws Exception {
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "lock_application_shortcut", "1;a;1;b");
        assertEquals(0, mService.setLockScreenHiddenItems(true, 2 | 4));
        assertEquals(2 | 4, mService.getLockScreenHiddenItems() & (2 | 4));
        assertEquals(0, mService.setLockScreenHiddenItems(false, 2));
        assertEquals(4, mService.getLockScreenHiddenItems() & (2 | 4));
    }

    @Test
    public void callersWithoutTheAdminPermissionAreRefused() throws Exception {
        ShadowBinder.setCallingUid(10099);
        try {
            mService.setStatusBarText("x", 1, 10);
            fail("a caller that is no admin changed the status bar");
        } catch (SecurityException expected) {
        }
    }
}
