package com.android.server.wm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.AppOpsManagerExt;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.UserHandle;
import android.provider.Settings;

import com.android.server.am.AmHosts003;
import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import start.Part003Amwm;
import start.Start;

/** Job 34: game mode follows the resumed app (OEM app op 1004). */
@RunWith(RobolectricTestRunner.class)
public class OnePlusSceneManagerTest {
    private static ActivityRecord activity(String pkg, int uid) throws ReflectiveOperationException {
        ActivityRecord r = (ActivityRecord) AmHosts003.unsafe().allocateInstance(ActivityRecord.class);
        ActivityInfo info = new ActivityInfo();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.uid = uid;
        info.packageName = pkg;
        AmHosts003.set(r, "info", info);
        AmHosts003.set(r, "packageName", pkg);
        AmHosts003.set(r, "mFullConfiguration", new Configuration());
        return r;
    }

    /** The setting the game tool box reads, for the current user. */
    private static String gameMode(Context context) {
        return Settings.System.getStringForUser(context.getContentResolver(), "game_mode_status", UserHandle.USER_CURRENT);
    }

    @Test
    public void gameModeFollowsTheResumedApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Part003Amwm part = new Part003Amwm();
        Start.boot(context, part);
        IOnePlusSceneManager scene = (IOnePlusSceneManager) OneplusContextStub.queryInterface(EStubType.oneplus_scenemode);
        Task root = (Task) AmHosts003.unsafe().allocateInstance(Task.class);
        AmHosts003.set(root, "mAtmService", part.atm);
        scene.initOemSceneModeActivityStack(root, part.atm.mTaskSupervisor); // as the OEM root task did
        AppOpsManagerExt.setMode(context.getSystemService(AppOpsManager.class), 1004, 10080, "com.game",
                AppOpsManager.MODE_ALLOWED); // the user listed the game

        scene.startEvaluateGameMode(null, activity("com.game", 10080));
        shadowOf(part.atm.mH.getLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("1", gameMode(context));

        scene.startEvaluateGameMode(null, activity("com.mail", 10081));
        shadowOf(part.atm.mH.getLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0", gameMode(context));
        assertNull(ShadowToast.getTextOfLatestToast());

        // the user took the game off the list while it was in game mode: back to it, game mode ends with a toast
        AppOpsManagerExt.setMode(context.getSystemService(AppOpsManager.class), 1004, 10080, "com.game",
                AppOpsManager.MODE_IGNORED);
        scene.startEvaluateGameMode(null, activity("com.game", 10080));
        shadowOf(part.atm.mH.getLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0", gameMode(context));
        assertEquals(context.getString(com.ixlalor.R.string.esport_mode_exit_by_escape), ShadowToast.getTextOfLatestToast());
    }
}
