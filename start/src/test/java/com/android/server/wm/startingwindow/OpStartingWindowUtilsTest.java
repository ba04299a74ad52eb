/*
 * Covers two OpStartingWindowUtils checks. The first is the snapshot-splash lists, read from a
 * JSON online config stored in Settings.Global before the start boots. The second is the bitmap
 * check, which samples the middle third of a snapshot to tell an all-black one from a usable one.
 */
package com.android.server.wm.startingwindow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Part003Amwm;
import start.Start;

/** Job 36: the splash-snapshot policy (online lists) and the black-snapshot check. */
@RunWith(RobolectricTestRunner.class)
public class OpStartingWindowUtilsTest {
    @Test
    public void onlineListsDecideTheSnapshotSplash() {
        Context context = RuntimeEnvironment.getApplication();
        // The config is written before Start.boot, so it is already in the settings when the parts
        // boot; each entry has a list name and its values.
        Settings.Global.putString(context.getContentResolver(), "op_online_config_OpStartingWindow",
                "[{\"name\":\"white_third_app_list\",\"value\":[\"com.chat\"]},"
                + "{\"name\":\"black_token_list\",\"value\":[\"token1\"]}]");
        Start.boot(context, new Part003Amwm());

        // Only packages on the white list get the snapshot splash.
        assertTrue(OpStartingWindowUtils.supportSnapshotSplash("com.chat"));
        assertFalse(OpStartingWindowUtils.supportSnapshotSplash("com.other"));
        assertTrue(OpStartingWindowUtils.isSplashBlackTokenStartFromLauncher("token1"));
        assertFalse(OpStartingWindowUtils.isSplashBlackTokenStartFromLauncher("token2"));
        assertTrue(OpStartingWindowUtils.isSplashBlackTokenStartFromLauncher("")); // no token: blocked
    }

    @Test
    public void anAllBlackSnapshotIsInvalid() {
        // A width of 90 makes the middle third the columns 30 to 59.
        Bitmap bitmap = Bitmap.createBitmap(90, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        assertFalse(OpStartingWindowUtils.checkBitmapValid(bitmap));
        bitmap.setPixel(29, 0, Color.WHITE); // a sample (x 29, 31 ... 59; y 0, 10 ...) of the middle third is light
        assertTrue(OpStartingWindowUtils.checkBitmapValid(bitmap));
        bitmap.eraseColor(Color.BLACK);
        bitmap.setPixel(10, 0, Color.WHITE); // outside the middle third: not sampled
        assertFalse(OpStartingWindowUtils.checkBitmapValid(bitmap));
        // A null bitmap is reported as invalid.
        assertFalse(OpStartingWindowUtils.checkBitmapValid(null));
    }
}
