/*
 * Builds the hardware power hooks with both constructor arguments null and checks what they answer
 * to the calls the power manager makes: the sandman request flag comes back unchanged, and neither
 * sleep path is taken over.
 */
package com.android.server.power;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The power hooks as PowerManagerService calls them. */
@RunWith(RobolectricTestRunner.class)
public class HwPowerManagerServiceTest {
    @Test
    public void sandmanFlagPassesThroughAndSleepIsNotTakenOver() {
        HwPowerManagerService hooks = new HwPowerManagerService(null, null);
        assertTrue(hooks.scheduleSandmanLocked(true));
        assertFalse(hooks.scheduleSandmanLocked(false));
        assertFalse(hooks.goToSleepNoUpdateLocked());
        assertFalse(hooks.reallyGoToSleepNoUpdateLocked());
    }
}
