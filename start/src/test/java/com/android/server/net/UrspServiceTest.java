package com.android.server.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.IUrspManager;
import android.os.SemNetworkManagementService;
import android.os.ServiceManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import start.Hosts001Ui;
import start.Part001Ui;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class UrspServiceTest {
    private static final int APP = 10170;
    private Context mContext;
    private IUrspManager mUrsp;
    private File mPolicy;

    @Before
    public void boot() {
        mContext = RuntimeEnvironment.getApplication();
        mPolicy = new File(System.getProperty("program.root"), "data/system/ursp_policy.xml");
        mPolicy.getParentFile().mkdirs();
        mPolicy.delete();
        Hosts001Ui.install(mContext, "com.samsung.android.fast", 10160);
        Hosts001Ui.install(mContext, "app.bank", APP);
        Start.boot(mContext, new Part001Ui());
        mUrsp = IUrspManager.Stub.asInterface(ServiceManager.getService("ursp"));
    }

    /** A mobile-data-only rule reaches netd, is written to the policy file and goes with the app. */
    @Test
    public void mobileDataOnlyRuleIsAppliedPersistedAndDropped() throws Exception {
        assertArrayEquals(new int[] {10160}, mUrsp.getAllUrspBlackListUidsRule(0));
        mUrsp.setUrspRule(0, true, APP);
        Hosts001Ui.idle();
        assertTrue(mUrsp.isUrspRuleEnabled(0, APP));
        assertTrue(SemNetworkManagementService.isMdoUid(APP));
        String policy = new String(Files.readAllBytes(mPolicy.toPath()));
        assertTrue(policy, policy.contains("<mdo-uid-policy uid=\"10170\" policy=\"true\" />"));
        assertTrue(policy, policy.contains("<mdo-blacklist-policy uid=\"10160\" policy=\"true\" />"));

        mContext.sendBroadcast(new Intent(Intent.ACTION_UID_REMOVED).putExtra(Intent.EXTRA_UID, APP));
        Hosts001Ui.idle();
        assertFalse(mUrsp.isUrspRuleEnabled(0, APP));
        assertFalse(SemNetworkManagementService.isMdoUid(APP));
    }

    /** Factory reset drops every rule and brings the blacklist back to its default. */
    @Test
    public void factoryResetKeepsOnlyDefaultBlacklist() throws Exception {
        mUrsp.setUrspRule(0, true, APP);
        mUrsp.setUrspBlackListUidRule(0, true, 10180);
        mUrsp.factoryReset(0);
        Hosts001Ui.idle();
        assertArrayEquals(new int[0], mUrsp.getAllUrspRule(0));
        assertArrayEquals(new int[] {10160}, mUrsp.getAllUrspBlackListUidsRule(0));
        assertFalse(mUrsp.getUrspMode(0));
    }

    /** The FOC rule type has no core of its own: it keeps nothing; only KT's FOC keys are known. */
    @Test
    public void focKeepsNothingAndOperatorKeysAreKtOnly() throws Exception {
        mUrsp.setUrspRule(1, true, APP);
        assertFalse(mUrsp.isUrspRuleEnabled(1, APP));
        assertEquals("PLACEHOLDER_IV_2", mUrsp.getServerInfo(1, "KT", "getUsernameIV"));
        assertNull(mUrsp.getServerInfo(0, "KT", "getUsernameIV"));
        assertNull(mUrsp.getServerInfo(1, "SKT", "getJsonBodyKey"));
    }
}
