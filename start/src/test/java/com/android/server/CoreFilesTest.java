/*
 * Tests two file-backed helpers against a root directory under the app's files directory:
 * CscParser reading a customer XML by dotted paths, and DirEncryptPrefs keeping the SD card
 * encryption state of each card in a preference file. setUp points program.root at that directory
 * before each test, so the files the test writes and reads are the ones the helpers use.
 */
package com.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.samsung.android.security.SemSdCardEncryptionPolicy;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The carrier's customer.xml lookup and the SD card encryption preferences in /efs. */
@RunWith(RobolectricTestRunner.class)
public class CoreFilesTest {
    private Application mContext;
    private String mRoot;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mRoot = mContext.getFilesDir() + "/root";
        // DirEncryptPrefs resolves its file under this root, as the later reads of
        // efs/sec_efs/SDCardEncryption.Pref show.
        System.setProperty("program.root", mRoot);
    }

    @Test
    public void customerXmlIsLookedUpByDottedPath() throws Exception {
        File xml = new File(mRoot + "/customer.xml");
        xml.getParentFile().mkdirs();
        // Two NetworkInfo siblings: a dotted get returns the first Mcc (208), and searchList
        // counts both of them.
        Files.write(xml.toPath(), ("<CustomerData><GeneralInfo><Region>EUR</Region><SalesCode>XEF</SalesCode>"
                + "<NetworkInfo><Mcc>208</Mcc></NetworkInfo><NetworkInfo><Mcc>206</Mcc></NetworkInfo></GeneralInfo>"
                + "</CustomerData>").getBytes());
        CscParser csc = CscParser.getCustomerInstance();
        assertTrue(csc.load(xml.getPath()));
        assertEquals("EUR", csc.get(CscParser.KEY_REGION));
        assertEquals("XEF", csc.get("GeneralInfo.SalesCode"));
        assertEquals("208", csc.get("GeneralInfo.NetworkInfo.Mcc"));
        assertEquals(2, csc.searchList(csc.search("GeneralInfo"), "NetworkInfo").getLength());
        // A missing leaf gives null rather than an exception.
        assertNull(csc.get("GeneralInfo.Missing"));
        // Loading a file that does not exist returns false.
        assertFalse(csc.load(mRoot + "/nothing.xml"));
    }

    @Test
    public void sdCardEncryptionStatesAreKeptPerCard() throws Exception {
        // Only the directory is created; the preference file is missing, so haveEncPrefs starts
        // out false.
        new File(mRoot + "/efs/sec_efs").mkdirs();
        DirEncryptPrefs prefs = DirEncryptPrefs.getPreferences(mContext);
        assertFalse(prefs.haveEncPrefs());
        assertTrue(prefs.savePrefs(card(1, "AAAA-1111", 1)));
        assertTrue(prefs.savePrefs(card(1, "BBBB-2222", 0)));
        List<String> lines = Files.readAllLines(new File(mRoot + "/efs/sec_efs/SDCardEncryption.Pref").toPath());
        // The first line holds "MDM " followed by the policy of the last saved card.
        assertEquals("MDM 1", lines.get(0));
        assertEquals(1, prefs.restorePrefs("AAAA-1111").mEncryptState);
        // a changed state moves the card to the end; 1 and 3 count as the same state
        assertTrue(prefs.savePrefs(card(1, "AAAA-1111", 2)));
        // The lines are now "MDM 1", "BBBB-2222 0", "AAAA-1111 2", so the re-saved card sits at
        // index 2.
        assertEquals("AAAA-1111 2", Files.readAllLines(new File(mRoot + "/efs/sec_efs/SDCardEncryption.Pref").toPath()).get(2));
        assertTrue(prefs.savePrefs(card(2, "BBBB-2222", 2)));
        // Saving any card with policy 2 rewrites the header to "MDM 2".
        assertEquals("MDM 2", Files.readAllLines(new File(mRoot + "/efs/sec_efs/SDCardEncryption.Pref").toPath()).get(0));
        SemSdCardEncryptionPolicy unknown = prefs.restorePrefs("CCCC-3333");
        // An unknown card gets the default state 3 and no UUID.
        assertEquals(3, unknown.mEncryptState);
        assertNull(unknown.mCurrentUUID);
        for (int i = 0; i < 55; i++) {
            prefs.savePrefs(card(2, "CARD-" + i, 1));
        }
        // Two cards plus 55 new ones make 57 saves, yet the file holds only 51 lines: the header
        // and 50 card lines.
        assertEquals(51, Files.readAllLines(new File(mRoot + "/efs/sec_efs/SDCardEncryption.Pref").toPath()).size());
        prefs.clearPrefs("CARD-54");
        // After clearPrefs, the card falls back to the default state 3.
        assertEquals(3, prefs.restorePrefs("CARD-54").mEncryptState);
    }

    /**
     * Builds a policy with only the three fields these preferences store.
     */
    private static SemSdCardEncryptionPolicy card(int policy, String uuid, int state) {
        SemSdCardEncryptionPolicy p = new SemSdCardEncryptionPolicy();
        p.mIsPolicy = policy;
        p.mCurrentUUID = uuid;
        p.mEncryptState = state;
        return p;
    }
}
