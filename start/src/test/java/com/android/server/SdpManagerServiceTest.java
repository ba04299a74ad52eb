/*
 * Boots the UI part and drives the legacy-token methods of the "sdp" service directly against
 * per-user files under the program root. These methods check whether a token exists, read it,
 * derive a 32-byte master key from it, write a new master key, and remove the token. Each step
 * depends on the token file that the test writes partway through.
 */
package com.android.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import start.Part001Ui;
import start.Start;

/** The SDP service's legacy reset token, as enterprise identity migrates it ("sdp"). */
@RunWith(RobolectricTestRunner.class)
public class SdpManagerServiceTest {
    @Test
    public void legacyTokenMigration() throws Exception {
        Start.boot(RuntimeEnvironment.getApplication(), new Part001Ui());
        SdpManagerService sdp = (SdpManagerService) ServiceManager.getService("sdp");
        // Before the token file is written, there is no token and the trusted getter returns null.
        assertFalse(sdp.hasLegacyToken(0));
        assertNull(sdp.getResetTokenViaTrusted(0));

        File dir = new File(System.getProperty("program.root"), "data/system/users/0");
        dir.mkdirs();
        byte[] token = {1, 2, 3, 4};
        Files.write(new File(dir, "sdp_legacy_token").toPath(), token);
        assertTrue(sdp.hasLegacyToken(0));
        // The token read back and the raw token give the same 32-byte key. A one-byte token gives
        // null, and changing the last argument from 1 to 2 changes the key.
        byte[] key = sdp.getLegacyMasterKey(sdp.getResetTokenViaTrusted(0), 0, 1);
        assertEquals(32, key.length);
        assertArrayEquals(key, sdp.getLegacyMasterKey(token, 0, 1));
        assertNull(sdp.getLegacyMasterKey(new byte[] {9}, 0, 1));
        assertFalse(java.util.Arrays.equals(key, sdp.getLegacyMasterKey(token, 0, 2)));

        // Empty input is refused; a two-byte input succeeds and writes a master-key file of 12 +
        // 32 + 16 = 60 bytes.
        assertFalse(sdp.generationalShift(new byte[0], key, 0));
        assertTrue(sdp.generationalShift(new byte[] {7, 7}, key, 0));
        assertEquals(12 + 32 + 16, new File(dir, "sdp_master_key").length());
        // Removal is true only while the token file exists, so a second removal is false.
        assertTrue(sdp.removeLegacyToken(0));
        assertFalse(sdp.hasLegacyToken(0) || sdp.removeLegacyToken(0));
    }
}
