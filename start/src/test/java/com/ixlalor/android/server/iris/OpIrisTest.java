package com.ixlalor.android.server.iris;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.OemFrameworkResources;
import android.os.PowerManager;
import android.os.ServiceManager;
import android.provider.Settings;

import com.android.server.OnePlusUtil;

import com.ixlalor.iris.IOnePlusIris;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.StringReader;
import java.time.Duration;

import start.Part003Rest;
import start.Start;

/** Jobs 31, 32 and 34: the iris binder, the chip commands and the whitelist (seeded from the raw resource) that turns MEMC on. */
@RunWith(RobolectricTestRunner.class)
public class OpIrisTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshRoot();
    }

    @Test
    public void irisBinderSetsAndReadsChipCommands() throws Exception {
        OpIrisService service = new OpIrisService(mContext); // the device has the iris chip (feature 292)
        service.publish(mContext);
        service.systemReady(mContext);
        IOnePlusIris iris = IOnePlusIris.Stub.asInterface(ServiceManager.getService("op_iris_service"));
        iris.setIrisCommand("258-1");
        assertEquals(1, iris.getIrisCommand(258));
        iris.setIrisCommand("258-0");
        assertEquals(0, iris.getIrisCommand(258));
        iris.setIrisCommand("x-1"); // not a command: ignored
        assertEquals(0, iris.getIrisCommand(258));
        // the chip's whitelist came from the raw resource: YouTube runs smooth MEMC, a video app
        assertEquals("0", iris.getMemcRateMap().get("com.google.android.youtube"));
        assertEquals("1", iris.getMemcAppTypeMap().get("com.google.android.youtube"));
    }

    /** A user's switch hands the chip the user's settings: with video MEMC on, the whitelist's video app turns it on. */
    @Test
    public void theWhitelistsVideoAppTurnsMemcOn() throws Exception {
        Start.boot(new OemFrameworkResources.Device(mContext), new Part003Rest());
        IOnePlusIris iris = IOnePlusIris.Stub.asInterface(ServiceManager.getService("op_iris_service"));
        Settings.System.putIntForUser(mContext.getContentResolver(), "op_iris_video_memc_status", 1, 0);
        iris.userSwitch(0);
        ShadowLooper.idleMainLooper();
        OnePlusUtil.OnePlusFrontMonitor.getInstance().setFront("com.google.android.apps.youtube.app.watchwhile.WatchWhileActivity",
                "com.google.android.youtube", 10120, 120); // the activity manager: the app resumed
        iris.postDisplayModeChange(1); // the display settles in FHD 60 Hz, where MEMC may run
        shadowOf(OpIrisCommandThread.get().getLooper()).idleFor(Duration.ofMillis(100)); // the chip's switch delay
        assertEquals(40, iris.getIrisCommand(258)); // the activity's MEMC command
    }

    /** The host's battery saver, turned on, reaches the iris chip manager (which keeps MEMC off while it is on). */
    @Test
    public void theHostsBatterySaverReachesTheIrisManager() throws Exception {
        Start.boot(new OemFrameworkResources.Device(mContext), new Part003Rest());
        IOnePlusIris iris = IOnePlusIris.Stub.asInterface(ServiceManager.getService("op_iris_service"));
        iris.userSwitch(0);
        ShadowLooper.idleMainLooper();
        shadowOf(mContext.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        mContext.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertTrue((Boolean) get(get(iris, "mIrisManager"), "mBatterySaverEnable"));
    }

    @Test
    public void whitelistParserReadsEachKind() {
        OpIrisWhiteListBean bean = new OpIrisWhiteListBean();
        new OpIrisWhiteListParser(bean).parseInput(new StringReader("<whitelist><version>7</version>"
                + "<memcPackage ultimate=\"120\" appType=\"game\">com.game</memcPackage>"
                + "<sdr2hdr type=\"2\" appType=\"video\">com.video</sdr2hdr></whitelist>"));
        assertEquals(7, bean.getVersion());
        assertTrue(bean.getMemcPackages().contains("com.game"));
        assertEquals("120", bean.getMemcRateMap().get("com.game"));
        assertTrue(bean.getSdr2HdrPackages().contains("com.video"));
        new OpIrisWhiteListParser(bean).parseInput(new StringReader("<whitelist><version>x</version>")); // bad: no throw
        new OpIrisWhiteListParser(bean).parseInput((java.io.Reader) null);
    }

    @Test
    public void whitelistManagerSeedsFromTheRawResource() {
        OpIrisWhiteListManager manager = new OpIrisWhiteListManager(mContext);
        assertEquals(1, manager.getIrisWhiteListBean().getVersion());
        assertTrue(manager.getIrisWhiteListBean().getSdr2HdrPackages().contains("com.google.android.youtube"));
    }

    /** An online whitelist that names no timing keeps timing V2 on. */
    @Test
    public void onlineWhitelistWithoutTimingKeepsTimingV2() {
        OpIrisWhiteListManager manager = new OpIrisWhiteListManager(mContext);
        manager.onBootComplete();
        Settings.Global.putString(mContext.getContentResolver(), "op_online_config_IrisWhiteListConfig",
                "[{\"version\":\"2\",\"sdr2hdr\":[],\"memcPackage\":[],\"memcActivity\":[],\"DualMemcActivity\":[]}]");
        ShadowLooper.idleMainLooper();
        assertEquals(2, manager.getIrisWhiteListBean().getVersion());
        assertTrue(manager.getIrisWhiteListBean().getTimmingV2());
    }

    /** An online whitelist without one of its lists still fills the others. */
    @Test
    public void onlineWhitelistWithoutAListFillsTheOthers() {
        OpIrisWhiteListManager manager = new OpIrisWhiteListManager(mContext);
        manager.onBootComplete();
        Settings.Global.putString(mContext.getContentResolver(), "op_online_config_IrisWhiteListConfig",
                "[{\"version\":\"2\",\"memcPackage\":[{\"pkg\":\"com.game\",\"ultimate\":\"120\",\"appType\":\"2\"}]}]");
        ShadowLooper.idleMainLooper();
        assertEquals("120", manager.getIrisWhiteListBean().getMemcRateMap().get("com.game"));
    }
}
