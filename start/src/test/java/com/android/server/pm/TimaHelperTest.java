package com.android.server.pm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.security.KeyStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Part001Core;
import start.Part001Ui;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class TimaHelperTest {
    @Before
    public void boot() {
        Start.boot(RuntimeEnvironment.getApplication(), new Part001Core(), new Part001Ui());
    }

    /** A user's key is kept in the TIMA keystore under the user's password and read back only by that user. */
    @Test
    public void keepsKeysPerUser() {
        TimaHelper tima = TimaHelper.getInstance();
        assertEquals("3.0", tima.getTimaVersion());
        assertTrue(tima.isTimaAvailable());
        byte[] key = {1, 2, 3, 4};
        assertTrue(tima.setEntry(10, "fsKey", key));
        assertTrue(tima.checkEntry(10, "fsKey"));
        assertArrayEquals(key, tima.getEntry(10, "fsKey"));
        assertNull(tima.getEntry(11, "fsKey"));
        tima.deleteEntry(10, "fsKey");
        assertFalse(tima.checkEntry(10, "fsKey"));
    }

    /** Migration copies the user's known keys to the FIPS store; nothing to copy gives false. */
    @Test
    public void migratesUserKeysToFips() throws Exception {
        TimaHelper tima = TimaHelper.getInstance();
        assertFalse(tima.migrateToFips30(12));
        assertTrue(tima.setEntry(12, "ecryptfsKey12", new byte[] {9, 9}));
        assertTrue(tima.migrateToFips30(12));
        KeyStore fips = KeyStore.getInstance("FipsTimaKeyStore");
        fips.load(null);
        assertTrue(fips.isKeyEntry("ecryptfsKey12"));
    }
}
