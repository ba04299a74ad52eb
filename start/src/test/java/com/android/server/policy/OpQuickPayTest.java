package com.android.server.policy;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.OemFrameworkResources;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 100: quick pay's keys as the phone window policy hands them over (F2 starts it when the user enabled it). */
@RunWith(RobolectricTestRunner.class)
public class OpQuickPayTest {
    private static final int MSG_OEM_START_QUICK_PAY = 1;
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshRoot();
    }

    private static KeyEvent down(int code) {
        return new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0);
    }

    @Test
    public void quickPayKeys() throws Exception {
        OpQuickPay pay = new OpQuickPay();
        pay.initOpQuickPay(new OemFrameworkResources.Device(mContext), new Handler(Looper.getMainLooper()), 0);
        Handler quickPay = (Handler) get(pay, "mOpQuickPayHandler");
        pay.updateSettings(mContext.getContentResolver());
        assertEquals(0, pay.interceptKeyBeforeQueueing(down(KeyEvent.KEYCODE_F2), true, true, null, null));
        assertFalse(quickPay.hasMessages(MSG_OEM_START_QUICK_PAY)); // not enabled: consumed, nothing started
        Settings.Secure.putInt(mContext.getContentResolver(), "op_quickpay_enable", 1);
        pay.updateSettings(mContext.getContentResolver());
        CountDownLatch hold = new CountDownLatch(1); // holds the quick pay thread so the start stays queued
        quickPay.post(() -> { try { hold.await(); } catch (InterruptedException e) { } });
        assertEquals(0, pay.interceptKeyBeforeQueueing(down(KeyEvent.KEYCODE_F2), true, true, null, null));
        assertTrue(quickPay.hasMessages(MSG_OEM_START_QUICK_PAY)); // quick pay starts on its thread
        hold.countDown();
        assertEquals(0, pay.interceptKeyBeforeQueueing(down(KeyEvent.KEYCODE_F3), true, true, null, null));
        assertEquals(-1, pay.interceptKeyBeforeQueueing(down(KeyEvent.KEYCODE_VOLUME_UP), true, true, null, null));
    }
}
