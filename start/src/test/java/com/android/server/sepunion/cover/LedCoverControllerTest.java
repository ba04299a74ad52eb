/*
 * Drives the LED cover controller directly on the main looper. Setup writes a floating-feature XML
 * that declares LED cover support and clears the power node path under program.root. Attach and
 * detach post their work to the looper, so each call is followed by idling it before the power
 * node and the controller's state are checked.
 */
package com.android.server.sepunion.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The LED cover as the cover manager drives it, over the power node the test makes. */
@RunWith(RobolectricTestRunner.class)
public class LedCoverControllerTest {
    private File mPower;
    private LedCoverController mController;
    private File mFeatures;

    @Before
    public void setUp() throws Exception {
        // Kept in a field so a test can delete it and run the controller as if the device had no
        // LED cover support.
        mFeatures = new File(System.getProperty("program.root"), "system/etc/floating_feature.xml");
        File features = mFeatures;
        features.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(features)) {
            w.write("<SecFloatingFeatureSet><SEC_FLOATING_FEATURE_COVER_CONFIG_LED_COVER>LSI</SEC_FLOATING_FEATURE_COVER_CONFIG_LED_COVER></SecFloatingFeatureSet>");
        }
        mPower = new File(System.getProperty("program.root"), "sys/class/sec/ledcover/cover_pwr");
        mPower.getParentFile().mkdirs();
        // Deleting the node before each test lets a test treat its absence as proof that nothing
        // was powered.
        mPower.delete();
        mController = new LedCoverController(Looper.getMainLooper(), RuntimeEnvironment.getApplication());
    }

    /** An LED cover (mode 7) is powered on attach and off on detach; data goes only to a powered cover. */
    @Test
    public void powersCoverOnAttachAndOffOnDetach() throws Exception {
        // Before any attach the cover is unpowered, so sending the clock command reports false.
        assertFalse(mController.sendDataToLedCover(LedCoverController.LED_COMMAND_CLOCK, "12:05".getBytes()));
        // The test treats mode 7 as the LED cover. The power node is only written once the looper
        // runs.
        mController.updateLedCoverAttachStateLocked(true, 7, 3);
        ShadowLooper.idleMainLooper();
        assertEquals("val_on", new String(Files.readAllBytes(mPower.toPath())));
        assertTrue(mController.isCoverAttached() && mController.isCoverPowered());
        assertTrue(mController.sendDataToLedCover(LedCoverController.LED_COMMAND_CLOCK, "12:05".getBytes()));

        mController.updateLedCoverAttachStateLocked(false, 7, 3);
        ShadowLooper.idleMainLooper();
        assertEquals("val_off", new String(Files.readAllBytes(mPower.toPath())));
        assertFalse(mController.isCoverPowered());
    }

    /** Other cover modes count as detached; without LED cover support nothing is powered. */
    @Test
    public void otherModesAndUnsupportedDevicesStayOff() throws Exception {
        mController.updateLedCoverAttachStateLocked(true, 8, 3);
        ShadowLooper.idleMainLooper();
        // Mode 8 leaves the controller detached and never creates the power node.
        assertFalse(mController.isCoverAttached() || mPower.exists());
        // With the feature file gone, even mode 7 is not treated as attached.
        mFeatures.delete();
        mController.updateLedCoverAttachStateLocked(true, 7, 3);
        ShadowLooper.idleMainLooper();
        assertFalse(mController.isCoverAttached() || mPower.exists());
    }
}
