package com.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IVoIPCallbackInterface;
import android.os.IVoIPInterface;
import android.os.ServiceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import start.Part001Core;
import start.Start;

/** VoIP: call sessions of VoIP apps, their states as phone call states, and the controls passed to the app. */
@RunWith(RobolectricTestRunner.class)
public class VoIPInterfaceManagerTest {
    private Application mContext;
    private IVoIPInterface mVoip;
    private final List<String> mControls = new ArrayList<>();

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        Start.boot(mContext, new Part001Core());
        mVoip = IVoIPInterface.Stub.asInterface(ServiceManager.getService("voip"));
        ShadowBinder.setCallingUid(1000);
    }

    private IVoIPCallbackInterface client() {
        return new IVoIPCallbackInterface.Stub() {
            public boolean answerVoIPCall() {
                return mControls.add("answer");
            }

            public boolean hangupVoIPCall() {
                return mControls.add("hangup");
            }

            public boolean holdVoIPCall() {
                return mControls.add("hold");
            }

            public boolean resumeVoIPCall() {
                return mControls.add("resume");
            }

            public boolean muteVoIPCall() {
                return mControls.add("mute");
            }

            public boolean moveVoIPToTop() {
                return mControls.add("top");
            }
        };
    }

    @Test
    public void sessionStatesAndControls() throws Exception {
        assertTrue(mVoip.createCallSession("com.example.voip", "com.example.voip.CALL", "1000", client()));
        assertEquals(1, mVoip.getSessionCount());
        assertTrue(mVoip.isVoIPIdle());
        assertTrue(mVoip.setVoIPIncoming("com.example.voip", "5551234"));
        assertTrue(mVoip.isVoIPIncoming());
        assertEquals(5, mVoip.getState());
        assertTrue(mVoip.answerVoIPCall());
        assertTrue(mVoip.setVoIPActive("com.example.voip", "5551234"));
        assertTrue(mVoip.isVoIPActivated());
        assertEquals(1, mVoip.getActiveFgCallState());
        assertEquals("1000", mVoip.getCurrentVoIPNumber());
        assertEquals("5551234", mVoip.getCurrentRemoteCallNumber());
        assertTrue(mVoip.holdVoIPCall());
        assertTrue(mVoip.setVoIPHolding("com.example.voip", "5551234"));
        assertEquals(2, mVoip.getState());
        assertTrue(mVoip.resumeVoIPCall());
        assertEquals("[answer, hold, resume]", mControls.toString());
        assertTrue(mVoip.setVoIPDisconnected("com.example.voip", "5551234"));
        assertFalse(mVoip.isVoIPActivated());
        assertTrue(mVoip.destroyCallSession("com.example.voip"));
        assertEquals(0, mVoip.getState());
        assertEquals(0, mVoip.getSessionCount());
        // rules: no session, no answer; an unknown app may not register
        assertFalse(mVoip.answerVoIPCall());
        assertFalse(mVoip.setVoIPActive("com.example.unknown", "1"));
        ShadowBinder.setCallingUid(10500);
        try {
            mVoip.createCallSession("com.example.voip", "com.example.voip.CALL", "1000", client());
            fail("an app without the VoIP permission may not register");
        } catch (SecurityException expected) {
            // enforceCallingPermission
        }
    }

    @Test
    public void missedCallsAreAnnounced() throws Exception {
        mVoip.notifyMissedCallforVoIP("Ann", "5550000", "mobile", 1000L);
        Intent missed = null;
        for (Intent i : new ArrayList<>(shadowOf(mContext).getBroadcastIntents())) { // the boot's threads may send meanwhile
            if (i.hasExtra("callerNumber") || (i.getAction() != null && i.getAction().contains("MISSED"))) {
                missed = i;
            }
        }
        assertTrue(String.valueOf(shadowOf(mContext).getBroadcastIntents()), missed != null);
    }
}
