/*
 * Checks under Robolectric how the package manager hooks answer when called as the package manager
 * calls them. A scan mask counts when it has the fast-scan or first-boot flag, and other masks do
 * not. Installation results and uid package lists come back unchanged, while the share-app,
 * settings, permission and shell-command hooks return fixed defaults.
 */
package com.android.server.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.server.pm.permission.HwPermissionManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The PMS hooks as PMS calls them. */
@RunWith(RobolectricTestRunner.class)
public class HwPackageManagerServiceTest {
    @Test
    public void scanFlagsAndPassThroughs() {
        HwPackageManagerService hooks = new HwPackageManagerService(null, null);
        assertTrue(hooks.isFirstBootOrUpdateOrScanFast(HwPackageManagerService.SCAN_FAST_COMMAND | 1));
        assertTrue(hooks.isFirstBootOrUpdateOrScanFast(HwPackageManagerService.SCAN_FIRST_BOOT));
        // A mask of only bits 18 and 21 must give false, so the check looks for particular flags
        // rather than any set bit.
        assertFalse(hooks.isFirstBootOrUpdateOrScanFast(1 << 18 | 1 << 21));
        assertEquals(-110, hooks.getInstallationResult("p", -110));
        String[] names = {"a"};
        // assertSame requires the very array that was passed in, not an equal copy.
        assertSame(names, hooks.filterGetPackagesForUid(names));
        assertFalse(hooks.installShareApp("/data/app.apk"));
        assertEquals(0, HwSettings.getFirstAvailableUid());
        assertTrue(new HwPermissionManagerService().isAllowed(true, null));
        assertEquals(-1, new HwPackageManagerShellCommand(null, null).onCommand("list"));
    }
}
