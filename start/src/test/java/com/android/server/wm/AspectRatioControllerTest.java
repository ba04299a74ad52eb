package com.android.server.wm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Insets;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.WindowManager;

import android.view.WindowManagerPolicyConstants;
import com.samsung.android.game.GamePkgData;
import com.samsung.android.game.GamePkgDataHelper;
import com.samsung.android.view.ConventionalModeBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import start.HostServices;
import start.Hosts001Ui;
import start.Part001Ui;
import start.Start;

/**
 * Per-app maximum aspect ratio (OEM "full screen apps"), as the OEM window manager asks it when an
 * activity starts (updateMaxAspectRatioIfNeeded) and lays a window out (adjustAspectRatioFrameLocked).
 * Display 1440x2960 (2.0556), centre margin 60: the boot tells the controller the display's initial size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1440dp-h2960dp-mdpi")
public class AspectRatioControllerTest {
    private Part001Ui mPart;
    private AspectRatioController mController;

    @Before
    public void boot() throws Exception {
        // what an earlier test of this run saved
        File saved = new File(System.getProperty("program.root"), "data/system/conventionalmode");
        if (saved.exists()) {
            try (java.util.stream.Stream<java.nio.file.Path> paths = java.nio.file.Files.walk(saved.toPath())) {
                paths.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
        Context context = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        mPart = new Part001Ui();
        // the OEM framework's dimens: conventional-mode bar limit 100 px, hint text 40 px (1440x2960, base density),
        // centre margin 60 px
        Start.boot(Hosts001Ui.oemFramework(context, 17105001, 100, 17106080, 40, 17104944, 60), mPart);
        mController = mPart.samsungWindowManager.getAspectRatioController();
        mPart.policyHost.mStatusBarHeightForRotation[0] = 84;
    }

    @After
    public void forgetGames() {
        GamePkgDataHelper.getInstance().removeGamePkgData("com.example.game");
    }

    private static ActivityInfo activity(String pkg, int uid, int targetSdk, float appRatio, float activityRatio) {
        ActivityInfo a = new ActivityInfo();
        a.applicationInfo = new ApplicationInfo();
        a.applicationInfo.packageName = pkg;
        a.applicationInfo.uid = uid;
        a.applicationInfo.targetSdkVersion = targetSdk;
        a.applicationInfo.maxAspectRatio = appRatio;
        a.resizeMode = ActivityInfo.RESIZE_MODE_UNRESIZEABLE;
        a.setMaxAspectRatio(activityRatio);
        return a;
    }

    /** The first matching case decides: old apps get 1.86, apps that fit or target O+ none, own ratios stay, games get theirs. */
    @Test
    public void maxAspectRatioByCase() {
        assertEquals(1.86f, mController.updateMaxAspectRatioIfNeeded(activity("com.example.legacy", 10040, 25, 0f, 0f)), 0f);
        assertEquals(0f, mController.updateMaxAspectRatioIfNeeded(activity("com.example.modern", 10041, 26, 0f, 0f)), 0f);
        assertEquals(0f, mController.updateMaxAspectRatioIfNeeded(activity("com.example.tall", 10042, 25, 2.1f, 0f)), 0f);
        assertEquals(1.9f, mController.updateMaxAspectRatioIfNeeded(activity("com.example.own", 10043, 25, 1.9f, 1.9f)), 0f);
        assertEquals(0f, mController.updateMaxAspectRatioIfNeeded(activity("android", 1000, 25, 0f, 0f)), 0f);
        GamePkgDataHelper.getInstance().putGamePkgData(new GamePkgData("com.example.game", 1.78f, true));
        assertEquals(1.78f, mController.updateMaxAspectRatioIfNeeded(activity("com.example.game", 10050, 25, 0f, 0f)), 0f);
        assertTrue(mController.needsBlackBackground("com.example.game"));
        assertFalse(mController.needsBlackBackground("com.example.legacy"));
    }

    /** The user's full-screen choice wins over the game ratio and is saved 2 s later, per user; a new controller reads it back. */
    @Test
    public void userChoiceIsSavedAndRestored() throws Exception {
        GamePkgDataHelper.getInstance().putGamePkgData(new GamePkgData("com.example.game", 1.78f, false));
        // the writer's first pass saves what is queued at once; later ones wait for the handler
        java.lang.reflect.Field writer = AspectRatioController.class.getDeclaredField("mLazyAspectRatioWriterThread");
        writer.setAccessible(true);
        Thread thread = (Thread) writer.get(mController);
        for (int i = 0; i < 500 && thread.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(20);
        }
        mController.setMaxAspectPackage("com.example.game", 10050, true, false);
        assertEquals(0f, mController.updateMaxAspectRatioIfNeeded(activity("com.example.game", 10050, 25, 0f, 0f)), 0f);
        // another user keeps the game ratio
        assertEquals(1.78f, mController.updateMaxAspectRatioIfNeeded(activity("com.example.game", 1010050, 25, 0f, 0f)), 0f);
        File saved = new File(System.getProperty("program.root"), "data/system/conventionalmode/0/PackageMap");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse("saved only 2 s after the last change", saved.exists());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (int i = 0; i < 500 && !saved.exists(); i++) {
            Thread.sleep(20);
        }
        assertTrue(saved.exists());
        Thread.sleep(100);
        AspectRatioController restored = new AspectRatioController();
        restored.init(mPart.samsungWindowManager);
        mPart.initialDisplaySize(restored);
        assertEquals(0f, restored.updateMaxAspectRatioIfNeeded(activity("com.example.game", 10050, 25, 0f, 0f)), 0f);
        // turning it off again gives the game ratio back
        restored.setMaxAspectPackage("com.example.game", 10050, false, false);
        assertEquals(1.78f, restored.updateMaxAspectRatioIfNeeded(activity("com.example.game", 10050, 25, 0f, 0f)), 0f);
    }

    /**
     * On the host's configuration change the OEM window manager's bar hint takes the text size of the initial
     * resolution and base density, scaled to the base size (1080 / 1440 * 40), and 6 dp padding; bars under the
     * limit are not drawn.
     */
    @Test
    public void conventionalModeBarInfo() throws Exception {
        Context context = mPart.samsungWindowManager.mContext;
        WindowManagerService wms = HostServices.wms(context, mPart.policyHost);
        DisplayContent display = wms.getDefaultDisplayContentLocked();
        WmHostsMw.set(display, "mInitialDisplayWidth", 1440);
        WmHostsMw.set(display, "mInitialDisplayHeight", 2960);
        WmHostsMw.baseDisplaySize(wms, 1080, 2220);
        WmHostsMw.set(display, "mBaseDisplayDensity", 480);
        RuntimeEnvironment.getApplication().onConfigurationChanged(context.getResources().getConfiguration());
        ConventionalModeBar.Info info = new ConventionalModeBar.Info();
        mController.getConventionalModeInfo(info, new Rect(0, 0, 0, 126));
        assertEquals(new Rect(0, 0, 0, 126), info.barSizes);
        assertEquals(30, info.textSize);
        assertEquals(6, info.paddingSize); // 6 dp at 160 dpi
        mController.getConventionalModeInfo(info, new Rect(0, 0, 0, 84));
        assertTrue(info.barSizes.isEmpty());

        // on a display with a cutout no bar is drawn
        display.getDisplayInfo().displayCutout = new DisplayCutout(Insets.of(0, 84, 0, 0), null, new Rect(620, 0, 820, 84), null, null);
        RuntimeEnvironment.getApplication().onConfigurationChanged(context.getResources().getConfiguration());
        mController.getConventionalModeInfo(info, new Rect(0, 0, 0, 126));
        assertEquals(new Rect(), info.barSizes);
    }

    private Rect layout(WmWindows.Win w, Rect frame) {
        mController.adjustAspectRatioFrameLocked(WmWindows.window(w), frame);
        return frame;
    }

    /** Frames of letterboxed apps: at the edge opposite the navigation bar when 1.86, else centred (raised by half the status bar, or at the margin when full screen). */
    @Test
    public void framesFollowTheNavigationBar() {
        WmWindows.Win navBar = new WmWindows.Win();
        mPart.policyHost.mNavigationBar = WmWindows.window(navBar);

        WmWindows.Win app = new WmWindows.Win();
        app.displayInfo = WmWindows.display(1440, 2960, 0);
        assertEquals(new Rect(0, 0, 1440, 2678), layout(app, new Rect(0, 0, 1440, 2678)));
        assertFalse(app.centerAlign);
        assertEquals(new Rect(0, 158, 1440, 2718), layout(app, new Rect(0, 0, 1440, 2560)));
        assertTrue(app.centerAlign);
        WmWindows.Win fullscreen = new WmWindows.Win();
        fullscreen.displayInfo = app.displayInfo;
        fullscreen.attrs.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        assertEquals(new Rect(0, 60, 1440, 2620), layout(fullscreen, new Rect(0, 0, 1440, 2560)));

        WmWindows.Win landscape = new WmWindows.Win();
        landscape.displayInfo = WmWindows.display(2960, 1440, 1);
        mPart.policyHost.mNavigationBarPosition = WindowManagerPolicyConstants.NAV_BAR_RIGHT;
        assertEquals(new Rect(0, 0, 2678, 1440), layout(landscape, new Rect(0, 0, 2678, 1440)));
        mPart.policyHost.mNavigationBarPosition = WindowManagerPolicyConstants.NAV_BAR_LEFT;
        assertEquals(new Rect(282, 0, 2960, 1440), layout(landscape, new Rect(0, 0, 2678, 1440)));

        // a system window is centred whatever the bar does
        WmWindows.Win system = new WmWindows.Win();
        system.baseType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        system.displayInfo = landscape.displayInfo;
        assertEquals(new Rect(141, 0, 2819, 1440), layout(system, new Rect(0, 0, 2678, 1440)));
        assertTrue(system.centerAlign);

        // with the navigation bar hidden an app keeps its frame
        navBar.visible = false;
        WmWindows.Win hidden = new WmWindows.Win();
        hidden.displayInfo = app.displayInfo;
        assertEquals(new Rect(0, 0, 1440, 2560), layout(hidden, new Rect(0, 0, 1440, 2560)));
        assertFalse(hidden.centerAlign);
    }
}
