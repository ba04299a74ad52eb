package com.android.server.wm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

import start.Hosts001Ui;
import start.Part001Ui;
import start.Start;

/**
 * App-declared starting windows (OEM meta-data com.samsung.android.startingwindow.*), as the OEM
 * window manager asks for them when it adds a starting window for an activity.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomStartingWindowControllerTest {
    private static final String PKG = "com.example.start";
    private static final ComponentName MAIN = new ComponentName(PKG, PKG + ".Main");
    private Context mContext;
    private Part001Ui mPart;
    private CustomStartingWindowController mController;

    @Before
    public void boot() throws Exception {
        // what an earlier test of this run saved
        File saved = dir("mStartingWindowPath");
        if (saved.exists()) {
            try (java.util.stream.Stream<java.nio.file.Path> paths = java.nio.file.Files.walk(saved.toPath())) {
                paths.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
        mContext = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        mPart = new Part001Ui();
        Start.boot(mContext, mPart);
        mController = mPart.samsungWindowManager.mCustomStartingWindowController;
        // the boot's restore thread makes the folder, then reads it
        for (int i = 0; i < 500 && !saved.exists(); i++) {
            Thread.sleep(20);
        }
        restoreDone();
    }

    /** Waits until no thread runs the controller's code: init's restore thread writes again each xml that it reads. */
    private static void restoreDone() throws InterruptedException {
        String name = CustomStartingWindowController.class.getName();
        for (int i = 0; i < 500 && Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream)
                .anyMatch(f -> f.getClassName().equals(name) || f.getClassName().startsWith(name + "$")); i++) {
            Thread.sleep(20);
        }
    }

    /** The controller's folder below program.root, read when the class was loaded (perhaps by an earlier test). */
    private static File dir(String field) throws Exception {
        java.lang.reflect.Field f = CustomStartingWindowController.class.getDeclaredField(field);
        f.setAccessible(true);
        return (File) f.get(null);
    }

    private static Bundle layouts(int layout, int reverse) {
        Bundle meta = new Bundle();
        meta.putInt("com.samsung.android.startingwindow.LAYOUT_RESID", layout);
        meta.putInt("com.samsung.android.startingwindow.REVERSE_LAYOUT_RESID", reverse);
        return meta;
    }

    /** Reverse orientations take the reverse layout; a layout the app asked for at run time wins; it survives a restart only while the app is installed. */
    @Test
    public void layoutByOrientationAndRequestedContentView() throws Exception {
        String key = mController.addCustomStartingWindowData(MAIN, layouts(0x7f0b0001, 0x7f0b0002), 0);
        assertEquals(MAIN.flattenToString(), key);
        assertEquals(0x7f0b0001, mController.getCustomStartingWindowLayoutResId(key, 1, 0));
        assertEquals(0x7f0b0002, mController.getCustomStartingWindowLayoutResId(key, 2, 0));
        assertEquals(0, mController.getCustomStartingWindowLayoutResId(key, 1, 10));

        mController.addRequestedContentViewResId(PKG, 0x7f0b0003);
        assertEquals(0x7f0b0003, mController.getCustomStartingWindowLayoutResId(key, 1, 0));
        File saved = new File(dir("mStartingWindowPath"), PKG + ".xml");
        assertTrue(saved.exists());
        File stale = new File(saved.getParentFile(), "com.example.removed.xml");
        Files.write(stale.toPath(), Files.readAllBytes(saved.toPath()));

        Hosts001Ui.install(mContext, PKG, 10070);
        CustomStartingWindowController restarted = new CustomStartingWindowController();
        restarted.init(mPart.samsungWindowManager);
        for (int i = 0; i < 500 && stale.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse("the xml of an app that is gone is deleted", stale.exists());
        String again = restarted.addCustomStartingWindowData(MAIN, layouts(0x7f0b0001, 0), 0);
        for (int i = 0; i < 500 && restarted.getCustomStartingWindowLayoutResId(again, 1, 0) != 0x7f0b0003; i++) {
            Thread.sleep(20);
        }
        assertEquals(0x7f0b0003, restarted.getCustomStartingWindowLayoutResId(again, 1, 0));
        restoreDone();

        restarted.removeRequestedContentViewResId(PKG);
        assertFalse(saved.exists());
        assertEquals(0x7f0b0001, restarted.getCustomStartingWindowLayoutResId(again, 1, 0));
    }

    /** The image an app hands over is stored under /data/custom_image/<user>/<component> and read back; keys leading outside are refused. */
    @Test
    public void customImageIsConfinedToItsDirectory() throws Exception {
        Bundle meta = layouts(0x7f0b0001, 0);
        meta.putString("com.samsung.android.startingwindow.IMAGE_PATH", "auto");
        File png = new File(mContext.getCacheDir(), "splash.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileInputStream in = new FileInputStream(png)) {
            assertTrue(mController.setImageForCustomStartingWindow("{" + MAIN.flattenToString() + "}", meta, 0, in.getFD(), 0));
        }
        File stored = new File(dir("mCustomImageSystemPath"),
                "0/" + PKG + "/" + PKG + ".Main/CustomStartingWindowImage.jpg");
        assertTrue(stored.exists());
        Bitmap image = mController.getImageForCustomStartingWindow(MAIN.flattenToString(), 0, 0);
        assertNotNull(image);
        assertEquals(16, image.getHeight());
        // an image larger than one read is stored whole
        Files.write(png.toPath(), new byte[3 << 19], java.nio.file.StandardOpenOption.APPEND);
        try (FileInputStream in = new FileInputStream(png)) {
            assertTrue(mController.setImageForCustomStartingWindow("{" + MAIN.flattenToString() + "}", meta, 0, in.getFD(), 0));
        }
        assertEquals(png.length(), stored.length());

        File outside = new File(dir("mCustomImageSystemPath").getParentFile(), "evil/CustomStartingWindowImage.jpg");
        try (FileInputStream in = new FileInputStream(png)) {
            assertFalse(mController.setImageForCustomStartingWindow("{../../evil}", meta, 0, in.getFD(), 0));
        }
        assertFalse(outside.exists());
        // no descriptor: the stored image is removed
        assertTrue(mController.setImageForCustomStartingWindow("{" + MAIN.flattenToString() + "}", meta, 0, null, 0));
        assertFalse(stored.exists());
        // an app without image meta-data is refused
        assertFalse(mController.setImageForCustomStartingWindow("{" + MAIN.flattenToString() + "}", layouts(1, 0), 0, null, 0));
    }
}
