package com.android.server.am;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.ServiceManager;

import com.android.server.FgThread;
import com.android.server.OnePlusUtil;

import org.codeaurora.internal.IExtTelephony;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

import start.Part003Amwm;
import start.Start;

/** Jobs 22-23: a game in front turns 5G silence on and tells the low-latency controller. */
@RunWith(RobolectricTestRunner.class)
public class GameNetworkTest {
    /** The activity manager's front-app report, as the resumed activity changes. */
    private static void front(String activity, String pkg, int uid) {
        OnePlusUtil.OnePlusFrontMonitor.getInstance().setFront(activity, pkg, uid, uid - 9900);
        shadowOf(FgThread.get().getLooper()).idle();
    }

    /** Boots the start with the telephony extension recording its calls in calls. */
    private static void boot(Context context, List<String> calls) throws Exception {
        AmHosts003.setStatic(OnePlusUtil.OnePlusFrontMonitor.class, "sInstance", null); // no earlier listeners
        AmHosts003.setStatic(OpSilent5G.class, "sInstance", null);
        AmHosts003.setStatic(OnePlusDuallteManager.class, "mOnePlusDuallteManager", null);
        ServiceManager.addService("extphone", IExtTelephony.Stub.of((key, b) -> calls.add(key + "=" + b.get(
                key.equals("setNrSilenceMode") ? "enable" : key))));
        Start.boot(context, new Part003Amwm());
        OnePlusDuallteManager.sEnable = true; // the project's dual-LTE switch (an OEM framework bool)
    }

    @Test
    public void specialGamesSilence5gAndNameTheLowLatencyApp() throws Exception {
        List<String> calls = new ArrayList<>();
        boot(RuntimeEnvironment.getApplication(), calls);

        front("Home", "com.launcher", 10001);
        front("Game", "com.tencent.tmgp.sgame", 10002);
        front("Game2", "com.tencent.tmgp.pubgm", 10003); // game to game: no 5G change
        front("Home", "com.launcher", 10001);

        assertEquals(List.of("setLLMPackageName=com.launcher", "setLLMPackageName=com.tencent.tmgp.sgame",
                "setNrSilenceMode=true", "setLLMPackageName=com.tencent.tmgp.pubgm",
                "setLLMPackageName=com.launcher", "setNrSilenceMode=false"), calls);
    }

    @Test
    public void anAppsDebugCommandsAreDropped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> calls = new ArrayList<>();
        boot(context, calls);
        ShadowProcess.setUid(10050); // an app, which holds no DUMP
        context.sendBroadcast(new Intent("com.S5G.action.debug").putExtra("code", "addPkg")
                .putExtra("pkg", "com.example.game"));
        context.sendBroadcast(new Intent("com.Duallte.action.debug").putExtra("code", "dumpTest"));
        ShadowProcess.setUid(Process.SYSTEM_UID);
        shadowOf(Looper.getMainLooper()).idle();

        front("Home", "com.launcher", 10001);
        front("Game", "com.example.game", 10002);
        assertEquals(List.of("setLLMPackageName=com.launcher", "setLLMPackageName=com.example.game"), calls);
    }
}
