/*
 * Boots the program with two parts and checks the secret store's save, read and remove cycle for
 * one alias.
 */
package com.android.server.locksettings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.crypto.SecretKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Part001Core;
import start.Part001Ui;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class SyntheticPasswordSecretTest {
    /** A fresh 256-bit AES secret is saved in the TIMA keystore, read back, and removed. */
    @Test
    public void savesReadsAndRemovesSecret() {
        Start.boot(RuntimeEnvironment.getApplication(), new Part001Core(), new Part001Ui());
        SyntheticPasswordSecret secrets = SyntheticPasswordSecret.getInstance();
        // The key returned here is the one stored, so its bytes must match a later read of the
        // same alias.
        SecretKey key = secrets.generateAndSaveSecretKey("sp_handle_10");
        assertEquals(32, key.getEncoded().length);
        assertArrayEquals(key.getEncoded(), secrets.getSecretKey("sp_handle_10").getEncoded());
        // After removal the alias reads as null, just like an alias that was never saved.
        secrets.removeSecretKey("sp_handle_10");
        assertNull(secrets.getSecretKey("sp_handle_10"));
        assertNull(secrets.getSecretKey("never_saved"));
    }
}
