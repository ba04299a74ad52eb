package com.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.IPersonaFileHandler;
import android.os.ServiceManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Part001Core;
import start.Start;

/** Knox container storage: CE and DE partitions whose keys the key protector keeps. */
@RunWith(RobolectricTestRunner.class)
public class KnoxFileHandlerTest {
    private String mRoot;
    private IPersonaFileHandler mFiles;

    @Before
    public void setUp() {
        Application context = RuntimeEnvironment.getApplication();
        mRoot = context.getFilesDir() + "/root";
        System.setProperty("program.root", mRoot);
        Start.boot(context, new Part001Core());
        mFiles = IPersonaFileHandler.Stub.asInterface(ServiceManager.getService("KnoxFileHandler"));
    }

    @Test
    public void containerStorageIsCreatedMountedAndRemoved() throws Exception {
        int both = KnoxFileHandler.FLAG_STORAGE_CE | KnoxFileHandler.FLAG_STORAGE_DE;
        assertTrue(mFiles.createPartition(150, "container secret", true, 0));
        assertTrue(new File(mRoot + "/data/knox/150/ce").isDirectory());
        assertTrue(new File(mRoot + "/data/knox/150/de").isDirectory());
        assertNotNull(KeyProtector.getInstance().releaseMinor("ecryptfsKey150", 150));
        assertNotNull(KeyProtector.getInstance().releaseMinor("ecryptfsKeyDe150", 150));
        assertFalse(mFiles.isMounted(150));
        assertTrue(mFiles.mountFS(150, null, true, 0, false, both));
        assertTrue(mFiles.isMounted(150));
        assertTrue(mFiles.unmount(150));
        assertFalse(mFiles.isMounted(150));
        assertTrue(mFiles.mount(150, null, true, 0));
        // rules: clearing the legacy keys keeps the partitions; without a key a mount fails
        assertTrue(mFiles.clearLegacyEncryptionKey(150, true, KnoxFileHandler.FLAG_STORAGE_DE));
        assertNull(KeyProtector.getInstance().releaseMinor("ecryptfsKeyDe150", 150));
        assertTrue(new File(mRoot + "/data/knox/150/de").isDirectory());
        assertFalse(mFiles.mountFS(150, null, true, 0, false, both));
        assertTrue(mFiles.removePartition(150, true, both));
        assertFalse(new File(mRoot + "/data/knox/150/ce").exists());
        assertFalse(mFiles.mount(150, null, true, 0));
        assertTrue(mFiles.isEncrypted(150));
    }

    @Test
    public void partitionKeysAreBoundAtFirstMount() {
        EnterprisePartitionManager epm = EnterprisePartitionManager.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(epm.mount(151, "a2V5", false, 1));
        assertTrue(epm.createPartition(151, 1));
        assertTrue(epm.mount(151, "a2V5", false, 1));
        assertFalse(epm.mount(151, "b3Ro", false, 1));
        assertTrue(epm.mount(151, "b3Ro", true, 1));
        assertTrue(epm.sendDLPCommand(3, 2, 151, 60));
        assertFalse(epm.sendDLPCommand(3, 2, 151));
        assertEquals(true, epm.removePartition(151, 1));
    }
}
