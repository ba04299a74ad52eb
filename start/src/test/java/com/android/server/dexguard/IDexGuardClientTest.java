/*
 * Boots the program with Part008 before each test and checks the client's device configuration. An
 * editor from deviceConfig() collects update, remove and clearAll calls that take effect only on
 * commit(). After the commit, the getters, dumpModule(s) and output() read the committed values.
 * The second test starts with clearAll(), so output() sees only the keys it sets itself.
 */
package com.android.server.dexguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Part008;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class IDexGuardClientTest {
    @Before
    public void boot() {
        // Runs before each test so the client finds the services it reads from.
        Start.boot(RuntimeEnvironment.getApplication(), new Part008());
    }

    @Test
    public void moduleDumpQueriesReadWhatWasCommitted() {
        // One editor carries all three updates, and commit() writes them together and returns true
        // on success; the module list is stored as a JSON array string.
        assertTrue(IDexGuardClient.deviceConfig().update("device.code", "D42")
                .update("base.versionCode", 7).update("xm.moduleList", "[\"a\",\"\",\"b\"]").commit());
        assertEquals("D42", IDexGuardClient.getDeviceCode());
        assertEquals(7, IDexGuardClient.getRomVersion());
        // The empty entry in the stored array is dropped, so three stored strings yield two
        // modules.
        assertEquals(List.of("a", "b"), IDexGuardClient.getXModulesList());
        // Keys never set read back as null for strings and 0 for numbers.
        assertNull(IDexGuardClient.getDeviceIp());
        assertEquals(0, IDexGuardClient.getXModuleLastUpdate());
        Map<String, JSONObject> mods = IDexGuardClient.dumpModules(new String[] {"xm", "missing", "device"});
        // Unknown names are skipped and the map keeps the request order, so "missing" leaves two
        // entries in xm, device order.
        assertEquals(List.of("xm", "device"), List.copyOf(mods.keySet()));
        // A single unknown module dumps as an empty JSON object rather than null.
        assertEquals(0, IDexGuardClient.dumpModule("missing").length());
    }

    @Test
    public void deviceConfigCommitRemoveClearAndOutput() {
        // Updating dpi to null after 320 keeps the key with an empty value, which output() reports
        // as ""; remove() is what drops a key.
        IDexGuardClient.Config config = IDexGuardClient.deviceConfig().clearAll().update("dpi", 320).update("dpi", null);
        assertTrue(config.commit());
        assertEquals(Map.of("dpi", ""), IDexGuardClient.deviceConfig().output());
        assertTrue(IDexGuardClient.deviceConfig().update("device.code", "X").remove("dpi").commit());
        // Filtering by the device module leaves only device.code.
        assertEquals(Map.of("device.code", "X"), IDexGuardClient.deviceConfig().output(List.of("device")));
        assertTrue(IDexGuardClient.deviceConfig().clearAll().commit());
        assertTrue(IDexGuardClient.deviceConfig().output().isEmpty());
        // invoke returns null for both an empty and an unknown name.
        assertNull(IDexGuardClient.invoke("", new Bundle()));
        assertNull(IDexGuardClient.invoke("unknown", new Bundle()));
    }
}
