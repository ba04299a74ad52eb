package com.android.server.wm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.ServiceManager;
import android.provider.Settings;
import android.view.IOpWindowManager;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Part003Amwm;
import start.Start;

/** Job 38: which apps get quick reply (the user's IM list), and the lists apps ask for. */
@RunWith(RobolectricTestRunner.class)
public class OpQuickReplyTest {
    @Test
    public void theUsersImListDecidesQuickReply() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Settings.System.putString(context.getContentResolver(), "op_quickreply_im_list", "com.whatsapp;com.tencent.mm");
        Start.boot(context, new Part003Amwm());
        IOpQuickReply quickReply = (IOpQuickReply) OneplusContextStub.queryInterface(EStubType.oneplus_quickreply);

        assertTrue(quickReply.isQuickReplyIM("com.whatsapp"));
        assertTrue(quickReply.isQuickReplyIM("123:com.tencent.mm")); // a task affinity names the package after ':'
        assertFalse(quickReply.isQuickReplyIM("com.instagram.android")); // an IM app the user did not enable
        assertFalse(quickReply.isQuickReplyIM("com.example.notes")); // not an IM app
        assertTrue(quickReply.isQuickReplyIM("com.android.systemui")); // system support packages always

        IOpWindowManager wm = IOpWindowManager.Stub.asInterface(ServiceManager.getService("oneplus_windowmanagerservice"));
        assertTrue(wm.getQuickReplyList(0).contains("com.whatsapp"));
        Settings.System.putInt(context.getContentResolver(), "op_quickreply_ime_adjust", 0);
        quickReply.systemReady(); // reads the settings again, as their observer does
        assertNull(wm.getQuickReplyList(1)); // IME list only while the IME adjustment is on
    }
}
