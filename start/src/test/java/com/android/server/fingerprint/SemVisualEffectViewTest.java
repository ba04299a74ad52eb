/*
 * Writes a fake sensor position node under program.root, starts the fingerprint visual effect view
 * and checks the window it adds. The window must have full display width, a height taken from two
 * of the node's values, a set window type and Samsung flags. The test then checks that stop
 * removes the window again.
 */
package com.android.server.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.SemWindowManagerLayoutParams;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class SemVisualEffectViewTest {
    /** The effect window sits over the in-display sensor, sized from the sensor's position node. */
    @Test
    public void effectWindowIsSizedFromSensorPosition() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The node is written before start is called, since the window size is derived from it.
        // The first and fourth values, 10 and 8, are the ones the height check below converts from
        // millimetres.
        File position = new File(System.getProperty("program.root"), "sys/class/fingerprint/fingerprint/position");
        position.getParentFile().mkdirs();
        Files.write(position.toPath(), "10,0,0,8,0,0,0,0\n".getBytes());
        WindowManager wm = context.getSystemService(WindowManager.class);
        SemVisualEffectView effect = new SemVisualEffectView(context);
        effect.start(view -> { });
        // Idling runs the main looper so the window is added before the checks.
        ShadowLooper.idleMainLooper();

        List<View> views = ((ShadowWindowManagerImpl) shadowOf(wm)).getViews();
        assertTrue(views.contains(effect));
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) effect.getLayoutParams();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        float mm10 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10, context.getResources().getDisplayMetrics());
        float mm8 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 8, context.getResources().getDisplayMetrics());
        assertEquals(size.x, lp.width);
        // Each millimetre length is truncated to whole pixels first. For example, a 480 px wide
        // display with 10 mm as 63 px and 8 mm as 50 px expects 240 + 63 + 25 = 328.
        assertEquals((int) (size.x / 2 + (float) (int) mm10 + (int) mm8 / 2.0f), lp.height);
        assertEquals(2227, lp.type);
        assertEquals(262144, SemWindowManagerLayoutParams.samsungFlags(lp));

        effect.stop();
        assertTrue(!((ShadowWindowManagerImpl) shadowOf(wm)).getViews().contains(effect));
    }
}
