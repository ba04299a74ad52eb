package com.android.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Base64;

import com.samsung.android.service.EngineeringMode.EngineeringModeManager;
import com.samsung.android.service.EngineeringMode.IEngineeringModeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import start.HostLocalSockets;
import start.Part001Core;
import start.Start;

/** Engineering mode: tokens bound to this device grant modes; the AT command drives the ESS calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostLocalSockets.class, HostLocalSockets.Accepted.class})
public class EngineeringModeServiceTest {
    private Part001Core mPart;
    private IEngineeringModeService mEm;
    private String mToken;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        System.setProperty("program.root", context.getFilesDir() + "/root");
        mPart = new Part001Core();
        HostLocalSockets.BOUND.clear();
        Start.boot(context, mPart);
        mEm = IEngineeringModeService.Stub.asInterface(ServiceManager.getService("EngineeringModeService"));
        ShadowBinder.setCallingPid(Process.myPid());
        ShadowBinder.setCallingUid(1000);
        mEm.removeToken();
        mToken = "EMTOKEN;id=" + new String(mEm.getID()) + ";modes=1_2;expiry=20991231";
    }

    /** Leaves this boot's socket servers waiting in accept() (see HostLocalSockets). */
    @After
    public void tearDown() throws Exception {
        HostLocalSockets.settle("DeviceRootKeyService", "EngineeringModeServiceSocket");
    }

    @Test
    public void installedTokenGrantsItsModes() {
        assertEquals(15, mEm.getVersion());
        assertEquals(0, mEm.isTokenInstalled());
        assertEquals(0, mEm.installToken(mToken.getBytes()));
        assertEquals(1, mEm.isTokenInstalled());
        assertEquals("NM", SystemProperties.get("security.em.tstate"));
        assertEquals("20991231", mEm.getExpiryDate());
        assertEquals(1, mEm.getStatus(2));
        assertEquals(1, mEm.getStatus(1, "com.sec.android.app.servicemodeapp"));
        assertEquals(0, mEm.getStatus(5));
        EngineeringModeService service = (EngineeringModeService) ServiceManager.getService("EngineeringModeService");
        service.setVersion(20);
        try {
            assertArrayEquals(new int[] {1, 2}, mEm.getModes());
            assertEquals(2, mEm.getNumOfModes());
            assertEquals(1, mEm.getStatus(2));
            assertEquals(2, mEm.getTUC(2));
            assertArrayEquals(mToken.getBytes(), mEm.getToken());
        } finally {
            service.setVersion(15);
        }
        assertEquals(0, mEm.removeToken());
        assertEquals("NT", SystemProperties.get("security.em.tstate"));
        assertEquals(0, mEm.getStatus(2));
    }

    /** One packet to the "EngineeringModeServiceSocket" (a connection each); the reply's bytes. */
    private static byte[] send(byte... packet) throws Exception {
        try (SocketChannel socket = HostLocalSockets.connect("EngineeringModeServiceSocket")) {
            socket.write(ByteBuffer.wrap(packet));
            ByteBuffer reply = ByteBuffer.allocate(512);
            socket.read(reply);
            return java.util.Arrays.copyOf(reply.array(), reply.position());
        }
    }

    @Test
    public void socketSetsThePersistStatusFromTheToken() throws Exception {
        assertEquals(0, mEm.installToken(mToken.getBytes()));
        EngineeringModeService service = (EngineeringModeService) ServiceManager.getService("EngineeringModeService");
        service.setVersion(20);
        try {
            // version 1, command 0 (set persist status): one int item (type 0, length 4) = 1, little-endian
            assertArrayEquals(new byte[] {1, 0, 0, 1, 0, 0, 4, 0, 1, 0, 0, 0}, send((byte) 1, (byte) 0, (byte) 0));
            assertEquals("OK,2,1_2", Files.readString(Path.of(System.getProperty("program.root"), "efs/vaultkeeper/EMT_2")));
            // rules: another version or an unknown command is answered with -1
            assertArrayEquals(new byte[] {-1}, send((byte) 2, (byte) 0, (byte) 0));
            assertArrayEquals(new byte[] {-1}, send((byte) 1, (byte) 1, (byte) 0));
        } finally {
            service.setVersion(15);
        }
    }

    @Test
    public void tokensForOtherDevicesAndOtherCallersAreRefused() {
        assertEquals(-1100, mEm.installToken("EMTOKEN;id=00;modes=1;expiry=20991231".getBytes()));
        assertEquals(0, mEm.isTokenInstalled());
        ShadowBinder.setCallingUid(10123);
        assertEquals(-1300, mEm.installToken(mToken.getBytes()));
        assertArrayEquals(EngineeringModeManager.ERRORBYTE_NO_PERMISSION, mEm.getID());
        assertEquals(-1300, mEm.getNumOfModes());
        ShadowBinder.setCallingUid(1000);
        assertEquals(-1000, mEm.getNumOfModes());
        assertArrayEquals(EngineeringModeManager.ERRORINTARR_NOT_SUPPORTED, mEm.getModes());
    }

    @Test
    public void atCommandRunsTheEssCalls() {
        IWorkOnAt at = mPart.atCommands.get("ENGMODES");
        assertEquals("1,NG", at.processCmd("1,0,0"));
        String pubKey = Base64.encodeToString(new byte[] {1, 2, 3}, Base64.NO_WRAP);
        String reply = at.processCmd("0,1," + pubKey);
        assertTrue(reply, reply.startsWith("0,OK,ESSREQ;id=" + new String(mEm.getID()) + ";prefix=type=1;cert=010203"));
        String iv = Base64.encodeToString(new byte[16], Base64.NO_WRAP);
        String etoken = Base64.encodeToString(mToken.getBytes(), Base64.NO_WRAP);
        assertEquals("0,OK,OK", at.processCmd("0,2," + iv + ":" + etoken));
        assertEquals("1,OK", at.processCmd("1,0,0"));
        assertTrue(at.processCmd("0,0,2").startsWith("0,OK,ESSDEL;"));
        assertEquals("1,NG", at.processCmd("1,0,0"));
        // rules: ITL calls need EM 2.0, a bad parameter and an unknown command are refused
        assertEquals("0,NG (NOT SUPPORTED)", at.processCmd("0,3," + pubKey));
        assertEquals("0,NG (INVALID_PARAM)", at.processCmd("0,2,notbase64"));
        assertEquals("2,NG (INVALID_PARAM)", at.processCmd("2,0,0"));
        assertEquals("0,NG (EXCEPTION)", at.processCmd("0,0"));
    }

    private static int tokenStateBroadcasts(Application app) {
        int n = 0;
        for (Intent i : new ArrayList<>(shadowOf(app).getBroadcastIntents())) { // the boot's threads may send meanwhile
            if ("com.android.server.em.EM_SYNC_TOKEN_STATE".equals(i.getAction()) && i.hasExtra("ts")) {
                n++;
            }
        }
        return n;
    }

    /** Job 24: after boot the server date is dropped daily and the token state is sent every 15 min. */
    @Test
    public void bootSchedulesTheSyncAlarms() {
        Application app = RuntimeEnvironment.getApplication();
        // deliver the boot broadcasts Start.boot sent
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        Map<String, ShadowAlarmManager.ScheduledAlarm> byAction = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (a.operation != null) {
                byAction.put(shadowOf(a.operation).getSavedIntent().getAction(), a);
            }
        }
        ShadowAlarmManager.ScheduledAlarm date = byAction.get("com.android.server.em.EM_SYNC_SERVER_DATE");
        ShadowAlarmManager.ScheduledAlarm state = byAction.get("com.android.server.em.EM_SYNC_TOKEN_STATE_TIMER");
        assertEquals(AlarmManager.INTERVAL_DAY, date.getIntervalMs());
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, state.getIntervalMs());
        assertEquals(AlarmManager.ELAPSED_REALTIME, state.getType());

        // the boot sent the token state once; each timer alarm sends it again
        int sent = tokenStateBroadcasts(app);
        assertTrue(sent >= 1);
        alarms.fireAlarm(state);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent + 1, tokenStateBroadcasts(app));

        // no server time without a token, nor without a network
        assertEquals(-1000, mEm.getServerTime());
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(0, mEm.installToken(mToken.getBytes()));
        assertEquals(-1000, mEm.getServerTime());
    }
}
