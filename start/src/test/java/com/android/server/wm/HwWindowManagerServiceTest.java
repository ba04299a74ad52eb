/*
 * Calls the window and display manager hooks, each built with a null argument, and checks that
 * they leave the caller's values alone and report no floating window.
 */
package com.android.server.wm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Point;

import com.android.server.display.HwDisplayManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The window and display hooks as WMS and DMS call them. */
@RunWith(RobolectricTestRunner.class)
public class HwWindowManagerServiceTest {
    @Test
    public void windowAndDisplayHooksLeaveTheHostsValues() {
        HwWindowManagerService wm = new HwWindowManagerService(null);
        Point size = new Point(1080, 1920);
        // The hook gets the point to fill in, and it must come back unchanged as 1080x1920.
        wm.getOrigDisplaySize(0, size);
        assertEquals(new Point(1080, 1920), size);
        assertFalse(wm.hasFloatingWindow("com.a"));
        new HwDisplayManagerService(null).resizePrimaryDisplay(720, 1280);
    }
}
