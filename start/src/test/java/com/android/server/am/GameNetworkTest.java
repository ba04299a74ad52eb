package com.android.server.am;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.ServiceManager;

import com.android.server.FgThread;
import com.android.server.OnePlusUtil;

import org.codeaurora.internal.IExtTelephony;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @Test
    public void specialGamesSilence5gAndNameTheLowLatencyApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AmHosts003.setStatic(OnePlusUtil.OnePlusFrontMonitor.class, "sInstance", null); // no earlier listeners
        AmHosts003.setStatic(OpSilent5G.class, "sInstance", null);
        AmHosts003.setStatic(OnePlusDuallteManager.class, "mOnePlusDuallteManager", null);
        List<String> calls = new ArrayList<>();
        ServiceManager.addService("extphone", IExtTelephony.Stub.of((key, b) -> calls.add(key + "=" + b.get(
                key.equals("setNrSilenceMode") ? "enable" : key))));
        Start.boot(context, new Part003Amwm());
        OnePlusDuallteManager.sEnable = true; // the project's dual-LTE switch (an OEM framework bool)

        front("Home", "com.launcher", 10001);
        front("Game", "com.tencent.tmgp.sgame", 10002);
        front("Game2", "com.tencent.tmgp.pubgm", 10003); // game to game: no 5G change
        front("Home", "com.launcher", 10001);

        assertEquals(List.of("setLLMPackageName=com.launcher", "setLLMPackageName=com.tencent.tmgp.sgame",
                "setNrSilenceMode=true", "setLLMPackageName=com.tencent.tmgp.pubgm",
                "setLLMPackageName=com.launcher", "setNrSilenceMode=false"), calls);
    }
}
