package com.android.server.wm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AppOpsManager;
import android.app.AppOpsManagerExt;
import android.content.Context;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Part003Amwm;
import start.Start;

/** Job 37: which apps the app locker locks, and the passed list that a confirmed credential fills. */
@RunWith(RobolectricTestRunner.class)
public class OpAppLockerTest {
    @Test
    public void lockedAppsPassUntilTheScreenLocksAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Part003Amwm part = new Part003Amwm();
        Start.boot(context, part);
        WmHosts003.wms(part.atm, true);
        IOpAppLocker locker = (IOpAppLocker) OneplusContextStub.queryInterface(EStubType.oneplus_applocker);
        AppOpsManagerExt.setMode(context.getSystemService(AppOpsManager.class), 1001, 10070, "com.bank",
                AppOpsManager.MODE_ALLOWED); // the user locked the app

        assertTrue(locker.isAppLocked("com.bank", 10070));
        assertFalse(locker.isAppLocked("com.other", 10071));
        locker.addAppLockerPassedPackage("com.bank0"); // credential confirmed for user 0
        assertFalse(locker.isAppLocked("com.bank", 10070));
        locker.setKeyguardDone(false); // screen locked: every app is locked again
        assertTrue(locker.isAppLocked("com.bank", 10070));

        WmHosts003.wms(part.atm, false); // no secure keyguard: the locker is off
        assertFalse(locker.isAppLocked("com.bank", 10070));
    }
}
